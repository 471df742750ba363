/*
 * Starts the client and lets the SDK service act on the user interface. start runs the platform
 * hook, logs a warning when running privileged, and takes the configuration and SDK service from
 * the ServiceLocator to build the authentication handler and the main window. A virtual thread
 * runs the migration check while the window is built and shown. As the SDK's UI handler, it raises
 * the main stage after a delay and runs an action on the FX thread, and it passes SDK links to
 * HostServices. stop completes a quit response if one is pending.
 */
package ch.hin.hinac2;

import ch.hin.hinac2.backend.CTSdkUIHandler;
import ch.hin.hinac2.protocol.HINAuthHandler;
import ch.hin.hinac2.ui.MainWindow;

import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;

import java.awt.desktop.QuitResponse;
import java.util.function.Consumer;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's JavaFX application; a platform build wires its services in beforeStart().
 */
public abstract class AccessClientApp extends Application implements CTSdkUIHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessClientApp.class);

    protected HINAuthHandler hinAuthHandler;
    /**
     * volatile, so a response stored by another thread is seen by stop, which runs on the FX
     * thread.
     */
    protected volatile QuitResponse pendingQuitResponse;

    private Stage mainStage;
    /** Kept here, since the SDK service holds its listeners weakly. */
    private MainWindow mainWindow;

    @Override
    public void start(Stage stage) throws Exception {
        // Runs before ServiceLocator.instance() is read below, so whatever the subclass prepares
        // there is in place when the services are looked up.
        beforeStart();
        if (isRunningPrivileged()) {
            LOGGER.warn("HIN Client running with administrator privileges, please start it as a normal user");
        }
        var services = ServiceLocator.instance();
        mainStage = stage;
        hinAuthHandler = new HINAuthHandler(services.getCtSdkService(), this, services.getConfiguration());
        // Runs on its own virtual thread, so start goes on to build and show the window without
        // waiting for the check.
        Thread.ofVirtual().start(services.getCtSdkService()::checkHinMigration);
        mainWindow = new MainWindow(services.getCtSdkService(), services.getConfiguration());
        mainWindow.show(stage);
    }

    @Override
    public void stop() {
        // Null when no quit is pending; then stop does nothing.
        if (pendingQuitResponse != null) {
            pendingQuitResponse.performQuit();
        }
    }

    protected abstract void beforeStart() throws Exception;

    protected abstract boolean isRunningPrivileged();

    @Override
    public void bringMainWindowToFrontAndExecuteOnFXThread(Consumer<Stage> action) {
        // The delay is read once, on the calling thread, before the wait starts.
        long delay = ServiceLocator.instance().getCtSdkService().getRequestFocusDelayMs();
        // The wait happens on a virtual thread, so the FX thread keeps handling events meanwhile.
        Thread.ofVirtual().start(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the window is still raised, only earlier than the
                // full delay.
                Thread.currentThread().interrupt();
            }
            Platform.runLater(() -> {
                // A minimized or hidden stage is restored and shown before it is raised and
                // focused, so the action gets a visible stage it can use as owner.
                mainStage.setIconified(false);
                mainStage.show();
                mainStage.toFront();
                mainStage.requestFocus();
                action.accept(mainStage);
            });
        });
    }

    @Override
    public void handleCTSdkLink(AuthenticationProfile profile, String link) {
        // The profile is not used; the link is opened as given.
        getHostServices().showDocument(link);
    }
}
