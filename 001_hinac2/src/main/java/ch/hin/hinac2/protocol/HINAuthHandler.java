/*
 * Turns an opened authentication URI into a login. The one-argument handle raises the main window
 * and, on the FX thread, asks for a PIN in a modal dialog owned by that window. With a PIN, the
 * URI is parsed and the SDK service either authenticates the profile it already has or registers a
 * new one. Cancelling the dialog ends the flow without any call to the service. SDK and runtime
 * failures, including an unparsable URI, are logged and shown in a non-blocking error alert over
 * the main window.
 */
package ch.hin.hinac2.protocol;

import ch.hin.hinac2.backend.CTSdkService;
import ch.hin.hinac2.backend.CTSdkUIHandler;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.ui.AlertBuilder;
import ch.hin.hinac2.utils.I18NUtil;

import io.cloudtrust.sdk.asymmetric.api.exception.AsymmetricSDKException;

import java.net.URI;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs in from an opened authentication URI: registers the profile it names, or authenticates it
 * once registered.
 */
public class HINAuthHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(HINAuthHandler.class);

    private final CTSdkService ctSdkService;
    private final CTSdkUIHandler uiHandler;
    private final Configuration configuration;

    public HINAuthHandler(CTSdkService ctSdkService, CTSdkUIHandler uiHandler, Configuration configuration) {
        this.ctSdkService = ctSdkService;
        this.uiHandler = uiHandler;
        this.configuration = configuration;
    }

    /**
     * Asks for the PIN over the main window, then logs in with it.
     */
    public void handle(URI uri) {
        // The lambda runs on the FX thread once the window is raised, so the blocking dialog and
        // the alert may be shown there.
        uiHandler.bringMainWindowToFrontAndExecuteOnFXThread(stage -> {
            var strings = I18NUtil.loadStrings(configuration.getConfig());
            try {
                var pin = askPin(stage, strings);
                if (pin.isPresent()) {
                    handle(uri, pin.get());
                }
            } catch (AsymmetricSDKException | RuntimeException e) {
                LOGGER.warn("Login from {} failed", uri, e);
                AlertBuilder.errorAlert(stage, strings).exception(e, "error.ctsdk_failed").show(false);
            }
        });
    }

    /**
     * Skips the dialog, taking the PIN from the caller. An existing profile for the parameters is
     * authenticated; otherwise one is registered with registrationUsername, which is null when the
     * URI does not carry it.
     */
    public void handle(URI uri, char[] pin) throws AsymmetricSDKException {
        var parameters = CTSdkUrlParameters.parse(uri);
        if (ctSdkService.getProfile(parameters).isPresent()) {
            ctSdkService.authenticate(parameters, pin);
        } else {
            ctSdkService.register(parameters, pin, parameters.registrationUsername());
        }
    }

    private static Optional<char[]> askPin(Stage owner, ResourceBundle strings) {
        var field = new PasswordField();
        var dialog = new Dialog<char[]>();
        dialog.initOwner(owner);
        dialog.setTitle(strings.getString("pin.title"));
        dialog.setHeaderText(strings.getString("pin.prompt"));
        dialog.getDialogPane().setContent(field);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // OK yields the typed PIN; any other button, or closing the dialog, yields null, which
        // showAndWait returns as an empty Optional.
        dialog.setResultConverter(button -> {
            if (button != ButtonType.OK) {
                return null;
            }
            // The characters are copied one by one into a new array instead of being built into a
            // String.
            var typed = field.getCharacters();
            var pin = new char[typed.length()];
            for (int i = 0; i < pin.length; i++) {
                pin[i] = typed.charAt(i);
            }
            return pin;
        });
        // Queued so the focus request runs once the dialog is on screen.
        Platform.runLater(field::requestFocus);
        var pin = dialog.showAndWait();
        // Clears the field after the dialog closes; the returned array is a separate copy and
        // still holds the PIN.
        field.clear();
        return pin;
    }
}
