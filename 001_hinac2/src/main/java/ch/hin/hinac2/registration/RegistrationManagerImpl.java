package ch.hin.hinac2.registration;

import ch.hin.hinac2.backend.CredMapperService;
import ch.hin.hinac2.identity.IdentityManagerImpl;

/**
 * The legacy registration; only what this build uses.
 */
public class RegistrationManagerImpl {

    public RegistrationManagerImpl(IdentityManagerImpl identityManager, CredMapperService credMapperService) {
    }
}
