package ch.hin.hinac2.backend;

import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;

import java.util.function.Consumer;

import javafx.stage.Stage;

/**
 * What the SDK service asks of the user interface.
 */
public interface CTSdkUIHandler {

	void bringMainWindowToFrontAndExecuteOnFXThread(Consumer<Stage> action);

	/**
	 * Opens a link of the SDK's, for the profile or, when null, the configured environment.
	 */
	void handleCTSdkLink(AuthenticationProfile profile, String link);
}
