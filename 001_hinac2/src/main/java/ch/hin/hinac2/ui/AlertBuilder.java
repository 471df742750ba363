/*
 * Wraps an error Alert owned by a stage: errorAlert creates it, exception sets its text from the
 * resource bundle and the failure, and show displays it. Calls chain, ending with show.
 */
package ch.hin.hinac2.ui;

import ch.hin.hinac2.utils.I18NUtil;

import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Stage;

/**
 * Builds a dialog on the JavaFX thread.
 */
public final class AlertBuilder {

    private final Alert alert;
    private final ResourceBundle strings;

    private AlertBuilder(Alert alert, Stage owner, ResourceBundle strings) {
        this.alert = alert;
        this.strings = strings;
        alert.initOwner(owner);
    }

    public static AlertBuilder errorAlert(Stage owner, ResourceBundle strings) {
        return new AlertBuilder(new Alert(AlertType.ERROR), owner, strings);
    }

    /**
     * The text of key, then the failure's own text.
     */
    public AlertBuilder exception(Throwable failure, String key) {
        // getString throws MissingResourceException for an unknown key. With a key text "Login
        // failed" and a failure text "timeout", the content is "Login failed", a blank line, then
        // "timeout".
        alert.setContentText(strings.getString(key) + "\n\n" + I18NUtil.exceptionText(strings, failure));
        return this;
    }

    /**
     * true blocks in showAndWait until the alert closes; false returns at once.
     */
    public void show(boolean wait) {
        if (wait) {
            alert.showAndWait();
        } else {
            alert.show();
        }
    }
}
