package ch.hin.hinac2.backend;

/**
 * Told when the profiles or the SDK warning change.
 */
public interface CTSdkListener {

	void onProfilesUpdated();
}
