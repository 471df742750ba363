package ch.hin.hinac2.backend;

import ch.hin.hinac2.HINEnv;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.identity.Identity;
import ch.hin.hinac2.protocol.CTSdkUrlParameters;

import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;
import io.cloudtrust.sdk.asymmetric.api.exception.AsymmetricSDKException;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;

/**
 * Contract for the CloudTrust SDK layer: profile lookup, registration, migration, login, logout
 * and session state. Secrets are passed as char arrays, not Strings.
 */
public interface CTSdkService {

    /**
     * Client-wide state from sdkWarning(); NONE stands for no failure, so callers compare against
     * it rather than checking for null.
     */
    enum SdkWarning {
        NONE, // No known critical errors or warnings
        PROFILES_HIDDEN, // Profiles cannot be displayed
        DEVICE_UNSUPPORTED // This device is not supported
    }

    /**
     * Grace period in which an unclassified failure is treated as a warning.
     */
    public static final Duration UNCLASSIFIED_FAILURE_GRACE = Duration.ofSeconds(30);

    /**
     * Triggers of the failure retry, which can be either a background job or
     * a user initiated interaction.
     */
    enum RetryTrigger {BACKGROUND, USER_REQUEST};

    /**
     * Retries a previously failed SDK usage.
     * @param currentCfg Current configuration
     * @param retryCause Occasion for the retry
     * @return true if a retry was triggered
     */
    boolean retrySdkUsage(Configuration currentCfg, RetryTrigger retryCause);

    /**
     * @return Client wide sdk failure or NONE
     */
    SdkWarning sdkWarning();

    /** true if the device is reported as unsupported */
    default boolean securityModuleMissing() {
        // Only DEVICE_UNSUPPORTED maps to true; PROFILES_HIDDEN is a warning but does not count as
        // a missing security module.
        return sdkWarning() == SdkWarning.DEVICE_UNSUPPORTED;
    }

    void reportUnsupportedDevice(Configuration newCfg);

    void addListener(CTSdkListener newListener);

    /**
     * @return CloudTrust SDK auth profiles
     */
    List<AuthenticationProfile> getProfiles();

    /**
     * Register a single profile
     *
     * @param sdkProfile           CloudTrust SDK profile parameters
     * @param secret               as required/configured for CTSDK
     * @param username             of the account
     * @throws AsymmetricSDKException SDK errors
     */
    void register(CTSdkUrlParameters sdkProfile, char[] secret, String username) throws AsymmetricSDKException;

    /**
     * Migrate a single profile
     *
     * @param sdkProfile           CloudTrust SDK profile parameters
     * @param secret               as required/configured for CTSDK
     * @param hinBackendProfile    HIN identity of the profile
     * @param username             of the account
     * @throws AsymmetricSDKException SDK errors
     */
    void migrateProfile(CTSdkUrlParameters sdkProfile, char[] secret, Identity hinBackendProfile,
                        String username) throws AsymmetricSDKException;

    /**
     * Look up the authentication profile for the requested parameters
     *
     * @param urlParameters of the parsed authentication profile url
     * @return Optional of authentication profile
     * @throws AsymmetricSDKException SDK errors
     */
    Optional<AuthenticationProfile> getProfile(CTSdkUrlParameters urlParameters) throws AsymmetricSDKException;

    /**
     * Authenticate a single profile
     *
     * @param validatedProfile     profile parameters
     * @param secret               as required/configured for CTSDK
     * @throws AsymmetricSDKException SDK errors
     */
    void authenticate(final CTSdkUrlParameters validatedProfile, final char[] secret) throws AsymmetricSDKException;

    /**
     * Remove a profile
     *
     * @param profile CloudTrust SDK authentication profile
     */
    void removeProfile(AuthenticationProfile profile);

    boolean checkHinMigration();

    /**
     * JavaFX properties, so views can bind to migration and per-profile session state instead of
     * polling.
     */
    BooleanProperty migratedProperty();

    BooleanProperty profileSessionExistsProperty(AuthenticationProfile profile);

    /**
     * Prompt the user for a migration
     *
     * @param hinProfile Hin profile
     */
    void promptMigration(ch.hin.hinac2.config.beans.Identity hinProfile);

    /**
     * Prompt the user for a login
     *
     * @param authenticationProfile CloudTrust SDK authentication profile
     */
    void promptLogin(AuthenticationProfile authenticationProfile);

    boolean refreshSessions(HINEnv env);

    /**
     * Unlike removeProfile, logging out can fail with an SDK error that the caller has to handle.
     */
    void logout(AuthenticationProfile authenticationProfile) throws AsymmetricSDKException;

    /**
     * @return the monitoring API URI endpoint
     */
    URI getMonitoringUri();

    long getRequestFocusDelayMs();
}
