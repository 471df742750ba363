/*
 * Holds the process-wide services in one static instance that setInstance stores and instance()
 * returns. The constructor takes every service the platform build creates, but keeps only the
 * configuration and the SDK service, which are all the getters give back.
 */
package ch.hin.hinac2;

import ch.hin.hinac2.backend.CTSdkService;
import ch.hin.hinac2.backend.CredMapperService;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.identity.IdentityManagerImpl;
import ch.hin.hinac2.registration.RegistrationManagerImpl;
import ch.hin.hinac2.session.InMemorySessionStore;
import ch.hin.hinac2.statuschecks.StatusChecksImpl;
import ch.hin.hinac2.system.AutostartProvider;
import ch.hin.hinac2.system.ClientIdentityProvider;
import ch.hin.hinac2.system.RuntimePropertiesImpl;
import ch.hin.hinac2.system.VersionProvider;
import ch.hin.hinac2.update.UpdateManagerImpl;
import ch.hin.hinac2.utils.WindowHelper;

/**
 * The client's services, as the platform build wires them.
 */
public class ServiceLocator {

    /**
     * volatile, so an instance stored on one thread is seen by readers on others, such as the
     * virtual threads the application starts.
     */
    private static volatile ServiceLocator instance;

    private final Configuration configuration;
    private final CTSdkService ctSdkService;

    /**
     * Only configuration and ctSdkService are stored; all other arguments are accepted and
     * dropped.
     */
    public ServiceLocator(Configuration configuration, RuntimePropertiesImpl runtimeProperties, ClientIdentityProvider clientIdentityProvider,
            IdentityManagerImpl identityManager, RegistrationManagerImpl registrationManager, UpdateManagerImpl updateManager,
            CredMapperService credMapperService, InMemorySessionStore sessionStore, WindowHelper windowHelper, StatusChecksImpl statusChecks,
            AutostartProvider autostartProvider, VersionProvider versionProvider, CTSdkService ctSdkService) {
        this.configuration = configuration;
        this.ctSdkService = ctSdkService;
    }

    /**
     * Null until setInstance has been called.
     */
    public static ServiceLocator instance() {
        return instance;
    }

    public static void setInstance(ServiceLocator serviceLocator) {
        instance = serviceLocator;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public CTSdkService getCtSdkService() {
        return ctSdkService;
    }
}
