/*
 * Runs the client as AccessClient.beforeStart wires it into ServiceLocator, against the real
 * configuration folder in the user's home, which is emptied once before all tests, with a JavaFX
 * toolkit for the main window. Calls that touch the window's table or JavaFX properties go through
 * onFx, on the FX thread. A fresh AccessClient calling beforeStart again acts as a restart and
 * reads back what the previous one stored.
 */
package ch.hin.hinac2.macos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.hinac2.HINEnv;
import ch.hin.hinac2.ServiceLocator;
import ch.hin.hinac2.config.JSONConfiguration;
import ch.hin.hinac2.config.beans.CTSdkMigrationState;
import ch.hin.hinac2.identity.Identity;
import ch.hin.hinac2.protocol.CTSdkUrlParameters;
import ch.hin.hinac2.protocol.HINAuthHandler;
import ch.hin.hinac2.ui.MainWindow;
import ch.hin.hinac2.utils.OSHelper;

import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client as AccessClient wires it, on a fresh configuration folder, under a display.
 */
class AccessClientTest {

    /**
     * Each use passes PIN.clone(), so whatever the callee does to its array leaves this one
     * intact.
     */
    private static final char[] PIN = "482915".toCharArray();

    @BeforeAll
    static void startFx() throws Exception {
        if (Files.exists(OSHelper.getConfigDirectory())) {
            // Deletes in reverse path order, so a folder's files go before the folder, as
            // File.delete removes only empty directories.
            try (var files = Files.walk(OSHelper.getConfigDirectory())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        // Platform.startup may run once per JVM; a second call throws IllegalStateException, which
        // is why this sits in @BeforeAll.
        Platform.startup(() -> { });
    }

    /**
     * Runs work on the FX thread and waits up to 10 s. A thrown failure comes back as
     * ExecutionException, and a hang ends in TimeoutException.
     */
    private static <T> T onFx(Callable<T> work) throws Exception {
        var task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    void profilesShowWithTheirSessionState() throws Exception {
        var client = new AccessClient();
        client.beforeStart();
        var service = ServiceLocator.instance().getCtSdkService();
        var window = new MainWindow(service, ServiceLocator.instance().getConfiguration());
        @SuppressWarnings("unchecked")
        TableView<AuthenticationProfile> table = onFx(() -> {
            var stage = new Stage();
            window.show(stage);
            return (TableView<AuthenticationProfile>) stage.getScene().lookup("#profiles");
        });
        var handler = new HINAuthHandler(service, client, ServiceLocator.instance().getConfiguration());
        var uri = URI.create("hinac2://auth?userId=u1&environment=PROD&registrationUsername=alice&cdata=c&challenge=x");
        // Reads column 2 of row 0, the first profile's session state, as text; it is called
        // through onFx.
        Callable<String> session = () -> table.getColumns().get(2).getCellObservableValue(0).getValue().toString();

        // The first auth link with a PIN registers alice's profile as logged out; the same link a
        // second time logs her in.
        onFx(() -> {
            handler.handle(uri, PIN.clone());
            return null;
        });
        assertEquals("alice", table.getItems().get(0).username());
        assertEquals("Logged out", onFx(session));
        onFx(() -> {
            handler.handle(uri, PIN.clone());
            return null;
        });
        assertEquals("Logged in", onFx(session));
        onFx(() -> {
            service.logout(table.getItems().get(0));
            return null;
        });
        assertEquals("Logged out", onFx(session));

        // Migrating bob from stored credentials adds a second profile that already has a session.
        service.migrateProfile(CTSdkUrlParameters.parse(URI.create("hinac2://auth?userId=u2&environment=PROD&registrationUsername=bob")),
                PIN.clone(), new Identity("bob@hin", new Identity.Credentials("cHVibGlj", "cHJpdmF0ZQ==")), "bob");
        var bob = service.getProfiles().get(1);
        assertTrue(onFx(() -> service.profileSessionExistsProperty(bob).get()));

        // A second AccessClient reads both profiles back from the folder.
        new AccessClient().beforeStart();
        var restarted = ServiceLocator.instance().getCtSdkService();
        assertEquals(2, restarted.getProfiles().size());
        // Removing bob leaves alice alone at index 0.
        restarted.removeProfile(bob);
        assertEquals("alice", restarted.getProfiles().get(0).username());
        assertEquals(1, restarted.getProfiles().size());
    }

    @Test
    void migrationCheckWithoutServerKeepsTheStoredState() throws Exception {
        // With no server the check keeps LEGACY, and a fresh JSONConfiguration proves it by
        // reading the file from disk.
        new AccessClient().beforeStart();
        ServiceLocator.instance().getCtSdkService().checkHinMigration();
        assertEquals(CTSdkMigrationState.LEGACY, new JSONConfiguration().getConfig().getMigrated(HINEnv.PROD));

        new AccessClient().beforeStart();
        var service = ServiceLocator.instance().getCtSdkService();
        var configuration = ServiceLocator.instance().getConfiguration();
        // MIGRATED is saved first, so the check starts from it, and migratedProperty follows.
        configuration.getConfig().setMigrated(HINEnv.PROD, CTSdkMigrationState.MIGRATED);
        configuration.save();
        service.checkHinMigration();
        assertTrue(onFx(service.migratedProperty()::get));
        assertEquals(CTSdkMigrationState.MIGRATED, new JSONConfiguration().getConfig().getMigrated(HINEnv.PROD));

        // LEGACY is set in memory only, yet the file reads LEGACY after the check, so
        // checkHinMigration writes the state it settles on.
        configuration.getConfig().setMigrated(HINEnv.PROD, CTSdkMigrationState.LEGACY);
        service.checkHinMigration();
        assertFalse(onFx(service.migratedProperty()::get));
        assertEquals(CTSdkMigrationState.LEGACY, new JSONConfiguration().getConfig().getMigrated(HINEnv.PROD));
    }
}
