/*
 * The constructor takes the configuration, runtime properties, application, credential mapper,
 * session store and credential storage, and keeps none of them.
 */
package ch.hin.hinac2.identity;

import ch.hin.hinac2.AccessClientApp;
import ch.hin.hinac2.backend.CredMapperService;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.session.InMemorySessionStore;
import ch.hin.hinac2.system.RuntimePropertiesImpl;

/**
 * The legacy identities; only what this build uses.
 */
public class IdentityManagerImpl {

    public IdentityManagerImpl(Configuration configuration, RuntimePropertiesImpl runtimeProperties, AccessClientApp app,
            CredMapperService credMapperService, InMemorySessionStore sessionStore, CredentialStorage credentialStorage) {
    }
}
