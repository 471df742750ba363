/*
 * Opens error dialogs from any thread: both entry points hand their dialog to runOnFxThread, which
 * runs it at once on the FX thread or queues it with runLater. showErrorDialog shows a plain alert
 * and returns. showExceptionDialog collects all stack traces into one string on the calling
 * thread, shows them in a read-only expandable text area, and copies them to the system clipboard
 * when the copy button is pressed. Strings for that button come from the configured language, so a
 * ServiceLocator instance must exist by the time the dialog runs.
 */
package ch.hin.hinac2.utils;

import ch.hin.hinac2.ServiceLocator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

/**
 * Error dialogs that any thread may open; they show on the JavaFX thread.
 */
public final class ErrorMessageHelper {

    private ErrorMessageHelper() {
    }

    public static void showErrorDialog(String message) {
        runOnFxThread(() -> new Alert(AlertType.ERROR, message).show());
    }

    /**
     * Shows the message and the exceptions' stack traces, with a button labelled with the text of
     * copyKey that copies the traces to the clipboard.
     */
    public static void showExceptionDialog(String message, List<? extends Throwable> exceptions, String copyKey) {
        var traces = new StringWriter();
        // Traces are written on the calling thread, before any hop, in list order; an empty list
        // gives empty details.
        exceptions.forEach(exception -> exception.printStackTrace(new PrintWriter(traces)));
        runOnFxThread(() -> {
            // Loaded when the dialog runs, not when it is requested.
            var strings = I18NUtil.loadStrings(ServiceLocator.instance().getConfiguration().getConfig());
            var copy = new ButtonType(strings.getString(copyKey), ButtonData.LEFT);
            var alert = new Alert(AlertType.ERROR, message, copy, ButtonType.CLOSE);
            var details = new TextArea(traces.toString());
            details.setEditable(false);
            alert.getDialogPane().setExpandableContent(details);
            // Only the copy button copies; Close or closing the window does nothing. When called
            // on the FX thread, the caller blocks until the dialog closes.
            alert.showAndWait().filter(copy::equals).ifPresent(button -> {
                var content = new ClipboardContent();
                content.putString(traces.toString());
                Clipboard.getSystemClipboard().setContent(content);
            });
        });
    }

    /**
     * On the FX thread the dialog runs before this returns; from any other thread it runs later,
     * and this returns at once.
     */
    private static void runOnFxThread(Runnable dialog) {
        if (Platform.isFxApplicationThread()) {
            dialog.run();
        } else {
            Platform.runLater(dialog);
        }
    }
}
