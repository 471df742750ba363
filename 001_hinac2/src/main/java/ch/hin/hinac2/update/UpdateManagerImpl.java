/*
 * The constructor takes the configuration, runtime properties, code-signing verifier, update
 * invoker, version string and credential mapper, and keeps none of them.
 */
package ch.hin.hinac2.update;

import ch.hin.hinac2.backend.CredMapperService;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.system.RuntimePropertiesImpl;

/**
 * The client's updates; only what this build uses.
 */
public class UpdateManagerImpl {

    public UpdateManagerImpl(Configuration configuration, RuntimePropertiesImpl runtimeProperties, CodeSigningVerifier codeSigningVerifier,
            UpdateServiceInvoker updateServiceInvoker, String version, CredMapperService credMapperService) {
    }
}
