package ch.hin.hinac2.ui;

import ch.hin.hinac2.ServiceLocator;
import ch.hin.hinac2.utils.I18NUtil;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

public final class SdkMigrationHelper {

    private SdkMigrationHelper() {
    }

    /**
     * Tells the user that the environment is back on the legacy login.
     */
    public static void rollbackMigration() {
        var strings = I18NUtil.loadStrings(ServiceLocator.instance().getConfiguration().getConfig());
        new Alert(AlertType.INFORMATION, strings.getString("migration.rollback")).show();
    }
}
