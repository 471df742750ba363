/*
 * macOS entry point of the access client, built on the shared AccessClientApp life cycle.
 * beforeStart builds the configuration, credential, identity, registration, update, status and SDK
 * services, connects them, and publishes them as the global ServiceLocator instance. start adds
 * macOS desktop hooks: an open-URI handler tied to hinAuthHandler, and a quit handler that records
 * the pending quit response and then exits JavaFX. isRunningPrivileged asks a macOS detector on
 * each call.
 */
package ch.hin.hinac2.macos;

import ch.hin.hinac2.AccessClientApp;
import ch.hin.hinac2.ServiceLocator;
import ch.hin.hinac2.Version;
import ch.hin.hinac2.backend.CTSdkServiceImpl;
import ch.hin.hinac2.backend.CredMapperService;
import ch.hin.hinac2.backend.CredMapperServiceImpl;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.config.JSONConfiguration;
import ch.hin.hinac2.config.beans.Config;
import ch.hin.hinac2.identity.IdentityManagerImpl;
import ch.hin.hinac2.macos.identity.KeychainCredentialStorage;
import ch.hin.hinac2.macos.system.MacAutostartProvider;
import ch.hin.hinac2.macos.system.MacClientIdentityProvider;
import ch.hin.hinac2.macos.system.MacPrivilegedExecutionDetector;
import ch.hin.hinac2.macos.system.MacVersionProvider;
import ch.hin.hinac2.macos.update.MacUpdateServiceInvoker;
import ch.hin.hinac2.macos.utils.MacCodeSigningVerifier;
import ch.hin.hinac2.macos.utils.MacWindowHelper;
import ch.hin.hinac2.registration.RegistrationManagerImpl;
import ch.hin.hinac2.session.InMemorySessionStore;
import ch.hin.hinac2.statuschecks.StatusChecksImpl;
import ch.hin.hinac2.system.RuntimePropertiesImpl;
import ch.hin.hinac2.update.UpdateManagerImpl;
import ch.hin.hinac2.utils.OSHelper;

import java.awt.Desktop;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * macOS implementation of the HIN Access Client.
 */
public class AccessClient extends AccessClientApp {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessClient.class);

    @Override
    public void start(Stage stage) throws Exception {
        // The shared start-up runs first, and the URI handler below is built from
        // this.hinAuthHandler as it stands after that call.
        super.start(stage);

        var uriHandler = new URIHandler(this.hinAuthHandler);
        var desktop = Desktop.getDesktop();
        // The open-URI handler is registered only when the desktop reports APP_OPEN_URI support;
        // otherwise URI open events are not routed to it.
        if (desktop.isSupported(Desktop.Action.APP_OPEN_URI)) {
            desktop.setOpenURIHandler(uriHandler);
        }
        // The QuitResponse is kept in pendingQuitResponse instead of being answered here, so the
        // quit stays open while JavaFX exits; a second quit request arriving meanwhile is ignored
        // and the first response is kept.
        desktop.setQuitHandler((quitEvent, quitResponse) -> {
            if (this.pendingQuitResponse != null) {
                // a quit is already in progress
                return;
            }
            this.pendingQuitResponse = quitResponse;
            Platform.exit();
        });
    }

    @Override
    protected void beforeStart() throws Exception {
        try {
            // Emulation only produces a warning; start-up continues either way.
            if (OSHelper.getEmulationState() == OSHelper.EmulationState.EMULATED) {
                LOGGER.warn("HIN Client running in emulated (Rosetta) mode, please use a native build instead");
            }

            Configuration configuration = new JSONConfiguration();
            var runtimeProperties = new RuntimePropertiesImpl(OSHelper.getRuntimeDirectory());
            var clientIdentityProvider = new MacClientIdentityProvider();
            var credentialStorage = new KeychainCredentialStorage();
            Config configData = configuration.getConfig();
            // The TLS trust setting comes from the configured HIN environment.
            CredMapperService credMapperService = new CredMapperServiceImpl(clientIdentityProvider, configData.getHINEnv().isTLSTrustDisabled());
            var inMemorySessionStore = new InMemorySessionStore();
            // One credMapperService and one inMemorySessionStore are shared by the identity
            // manager, registration manager, update manager and locator.
            var identityManager = new IdentityManagerImpl(configuration, runtimeProperties, this, credMapperService, inMemorySessionStore, credentialStorage);
            var registrationManager = new RegistrationManagerImpl(identityManager, credMapperService);
            var ctSdkService = new CTSdkServiceImpl(configuration, this);
            // The supplier is set after ctSdkService exists, because credMapperService has to be
            // created earlier for other services and the method reference binds to this
            // ctSdkService instance.
            credMapperService.setSecurityModuleMissingSupplier(ctSdkService::securityModuleMissing);
            var serviceLocator = new ServiceLocator(configuration, runtimeProperties, clientIdentityProvider, identityManager, registrationManager,
                    new UpdateManagerImpl(configuration, runtimeProperties, new MacCodeSigningVerifier(), new MacUpdateServiceInvoker(), Version.getVersion(), credMapperService),
                    credMapperService, inMemorySessionStore, new MacWindowHelper(), new StatusChecksImpl(runtimeProperties), new MacAutostartProvider(),
                    new MacVersionProvider(), ctSdkService);
            ServiceLocator.setInstance(serviceLocator);
        } catch (Exception ex) {
            LOGGER.error("macOS Client initialization failed", ex);
            throw ex;
        }
    }

    @Override
    protected boolean isRunningPrivileged() {
        return new MacPrivilegedExecutionDetector().isPrivileged();
    }
}
