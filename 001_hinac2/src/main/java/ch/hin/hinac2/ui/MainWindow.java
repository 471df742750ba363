/*
 * Shows the SDK profiles in a table with username, environment and a session column bound to the
 * service's per-profile session property, so that cell follows session changes without a reload. A
 * warning bar with a retry button appears only while the service reports a warning. The login,
 * logout and remove buttons call the service with the selected row and show any failure in an
 * error alert. The constructor builds the controls and registers the window as listener; show then
 * lays them out, loads the data and shows the stage. onProfilesUpdated reloads on the FX thread,
 * and each time the stage gains focus the sessions of the configured environment are refreshed.
 */
package ch.hin.hinac2.ui;

import ch.hin.hinac2.backend.CTSdkListener;
import ch.hin.hinac2.backend.CTSdkService;
import ch.hin.hinac2.backend.CTSdkService.RetryTrigger;
import ch.hin.hinac2.backend.CTSdkService.SdkWarning;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.utils.I18NUtil;

import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;
import io.cloudtrust.sdk.asymmetric.api.exception.AsymmetricSDKException;

import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The main window: the SDK profiles, their session state, and the SDK warning.
 */
public class MainWindow implements CTSdkListener {

    /**
     * Like a Consumer, but may throw AsymmetricSDKException, so service methods that throw can be
     * passed as method references.
     */
    @FunctionalInterface
    private interface ProfileAction {
        void run(AuthenticationProfile profile) throws AsymmetricSDKException;
    }

    private final CTSdkService ctSdkService;
    private final Configuration configuration;
    private final ResourceBundle strings;
    private final TableView<AuthenticationProfile> profiles = new TableView<>();
    private final Label warning = new Label();
    private final HBox warningBar;

    public MainWindow(CTSdkService ctSdkService, Configuration configuration) {
        this.ctSdkService = ctSdkService;
        this.configuration = configuration;
        this.strings = I18NUtil.loadStrings(configuration.getConfig());
        var retry = new Button(strings.getString("main.retry"));
        // Retry passes the configuration and marks the attempt as a user request.
        retry.setOnAction(e -> ctSdkService.retrySdkUsage(configuration, RetryTrigger.USER_REQUEST));
        // Built in the constructor, not in show, because reload uses it and listener callbacks may
        // arrive as soon as the constructor has registered.
        warningBar = new HBox(10, warning, retry);
        profiles.setId("profiles");
        profiles.getColumns().setAll(List.of(
                column("main.username", profile -> new SimpleStringProperty(profile.username())),
                column("main.environment", profile -> new SimpleStringProperty(profile.environment())),
                column("main.session", profile -> Bindings.when(ctSdkService.profileSessionExistsProperty(profile))
                        .then(strings.getString("main.session_open")).otherwise(strings.getString("main.session_closed")))));
        // Registered last, so a callback finds the table and the warning bar already built.
        ctSdkService.addListener(this);
    }

    public void show(Stage stage) {
        // Each button passes the selected profile to the matching service method.
        var actions = new HBox(10, button("main.login", ctSdkService::promptLogin), button("main.logout", ctSdkService::logout),
                button("main.remove", ctSdkService::removeProfile));
        var root = new VBox(10, warningBar, profiles, actions);
        root.setPadding(new Insets(10));
        // Only gaining focus triggers a refresh, and the environment is read from the
        // configuration anew each time.
        stage.focusedProperty().addListener((observable, wasFocused, focused) -> {
            if (focused) {
                ctSdkService.refreshSessions(configuration.getConfig().getHINEnv());
            }
        });
        stage.setTitle(strings.getString("main.title"));
        stage.setScene(new Scene(root, 560, 360));
        // Loaded before the stage is shown, so the first frame already has the profiles and the
        // warning.
        reload();
        stage.show();
    }

    @Override
    public void onProfilesUpdated() {
        // reload touches controls, which must happen on the FX thread; calls from other threads
        // are queued with runLater.
        if (Platform.isFxApplicationThread()) {
            reload();
        } else {
            Platform.runLater(this::reload);
        }
    }

    private void reload() {
        profiles.getItems().setAll(ctSdkService.getProfiles());
        var sdkWarning = ctSdkService.sdkWarning();
        // Hiding alone would still reserve space; setManaged(false) also drops the bar from the
        // layout.
        warningBar.setVisible(sdkWarning != SdkWarning.NONE);
        warningBar.setManaged(sdkWarning != SdkWarning.NONE);
        // The string key is built from the constant name, so DEVICE_UNSUPPORTED reads
        // "warning.DEVICE_UNSUPPORTED".
        warning.setText(sdkWarning == SdkWarning.NONE ? "" : strings.getString("warning." + sdkWarning));
        if (sdkWarning == SdkWarning.DEVICE_UNSUPPORTED) {
            // Reported on every reload while this warning holds, not just the first time.
            ctSdkService.reportUnsupportedDevice(configuration);
        }
    }

    private TableColumn<AuthenticationProfile, String> column(String key,
            Function<AuthenticationProfile, ObservableValue<String>> value) {
        var column = new TableColumn<AuthenticationProfile, String>(strings.getString(key));
        column.setCellValueFactory(cell -> value.apply(cell.getValue()));
        return column;
    }

    private Button button(String key, ProfileAction action) {
        var button = new Button(strings.getString(key));
        // Disabled while no row is selected, so the action gets a non-null profile when clicked.
        button.disableProperty().bind(profiles.getSelectionModel().selectedItemProperty().isNull());
        button.setOnAction(e -> {
            try {
                // Failures are shown in a non-blocking alert owned by the window; the table is not
                // reloaded here.
                action.run(profiles.getSelectionModel().getSelectedItem());
            } catch (AsymmetricSDKException | RuntimeException ex) {
                AlertBuilder.errorAlert((Stage) profiles.getScene().getWindow(), strings).exception(ex, "error.ctsdk_failed").show(false);
            }
        });
        return button;
    }
}
