/*
 * Wraps the asymmetric credential SDK for the desktop client. It initializes the SDK, retries
 * after failures and turns a failure into a warning state. It lists, registers, migrates,
 * authenticates and removes profiles, and keeps each profile's session state and the migration
 * state as JavaFX boolean properties. Changes to profiles or to the warning are pushed to weakly
 * held listeners through profilesUpdated. A session property is first set to the expected value
 * and later re-read from the SDK on a virtual thread. Migration state comes from the stored
 * configuration or a per-environment HTTP mode endpoint, and once stored as MIGRATED it is not
 * queried again.
 */
package ch.hin.hinac2.backend;

import ch.hin.hinac2.HINEnv;
import ch.hin.hinac2.ServiceLocator;
import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.config.ConfigurationException;
import ch.hin.hinac2.config.beans.CTSdkConfig;
import ch.hin.hinac2.config.beans.CTSdkMigrationState;
import ch.hin.hinac2.identity.Identity;
import ch.hin.hinac2.protocol.CTSdkUrlParameters;
import ch.hin.hinac2.ui.AlertBuilder;
import ch.hin.hinac2.ui.SdkMigrationHelper;
import ch.hin.hinac2.utils.ErrorMessageHelper;
import ch.hin.hinac2.utils.I18NUtil;
import ch.hin.hinac2.utils.LocalTimeSource;
import ch.hin.hinac2.utils.OSHelper;
import ch.hin.hinac2.utils.SystemTimeSource;

import io.cloudtrust.sdk.asymmetric.AsymmetricCredentialSdk;
import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;
import io.cloudtrust.sdk.asymmetric.api.exception.AsymmetricSDKException;
import io.cloudtrust.sdk.asymmetric.api.exception.ExpiredCredentialException;
import io.cloudtrust.sdk.asymmetric.api.exception.InvalidPinComplexityException;
import io.cloudtrust.sdk.asymmetric.api.exception.InvalidPinException;
import io.cloudtrust.sdk.asymmetric.api.exception.NotInitializedException;
import io.cloudtrust.sdk.asymmetric.api.exception.ProfileAlreadyExistException;
import io.cloudtrust.sdk.asymmetric.api.exception.ProfileNotFoundException;
import io.cloudtrust.sdk.asymmetric.api.exception.SecureEnclaveNotAvailableException;
import io.cloudtrust.sdk.asymmetric.api.exception.TpmNotAvailableException;
import io.cloudtrust.sdk.asymmetric.api.exception.UnknownCredentialException;
import io.cloudtrust.sdk.asymmetric.api.exception.UserTemporarilyLockedException;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CTSdkServiceImpl implements CTSdkService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CTSdkServiceImpl.class);
	/**
	 * Minimum gap in milliseconds between two BACKGROUND initialization attempts; USER_REQUEST
	 * retries are not throttled.
	 */
	static final long RETRY_INITIALIZATION_INTERVAL_MS = 5_000;

	/**
	 * Lets the constructor take the SDK initialization step as a parameter; the public constructor
	 * passes initSdk.
	 */
	@FunctionalInterface
	interface SdkInitializer {
		void initialize() throws AsymmetricSDKException;
	}

	/**
	 * Invoked only for USER_REQUEST retry failures and from reportUnsupportedDevice; the public
	 * constructor passes showInitializationError.
	 */
	@FunctionalInterface
	interface InitializationErrorReporter {
		void report(Configuration configuration, CTSdkUIHandler uiHandler, Throwable failure);
	}	

	/**
	 * Used to convert Environment to a url
	 */
	private enum ClientCtSdkEnvironment {
		/**
		 * Constant names must match HINEnv names, since MigrationCheck resolves them with
		 * valueOf(hinEnv.toString()); a HINEnv without a match throws IllegalArgumentException,
		 * which run catches as a RuntimeException.
		 */
		HINID_STAGING("idp-staging.dev.vendor.example", "idrealm"),
		DEV("idp-int.id.dev.example", "idrealm-dev"),
		LAB("idp-pp.id.lab.example", "idrealm-lab"),
		TEST("idp-int.id.test.example", "idrealm-test"),
		INT("idp-int.id.test.example", "idrealm-test"),
		PREPROD("idp-pp.id.pre.example", "idrealm-pre"),
		PROD("idp.id.prod.example", "idrealm");

		private final String baseUri;

		ClientCtSdkEnvironment(final String host, final String realm) {
			// Relative paths are appended to this string unchanged, so they must start with a
			// slash.
			this.baseUri = "https://" + host + "/auth/realms/" + realm;
		}

		private URL getUrl(String relative) throws MalformedURLException, URISyntaxException {
			return new URI(baseUri + relative).toURL();
		}

		public URL getModeUrl() throws MalformedURLException, URISyntaxException {
			return getUrl("/asymmetric/v1/mode");
		}
	}

	static {
		// Registers the exception resolver once, when the class is loaded.
		initializeExceptionLabel();
	}

	public static void initializeExceptionLabel() {
		// Maps known SDK exceptions to i18n keys; the default branch yields null, so any other
		// exception gives an empty Optional. TPM and Secure Enclave failures share one key.
		I18NUtil.addExceptionResolver(ex -> Optional.ofNullable(switch (ex) {
		case ProfileNotFoundException __ -> "error.ctsdk_profile_not_found";
		case ExpiredCredentialException __ -> "error.ctsdk_expired_credentials";
		case InvalidPinComplexityException __ -> "error.ctsdk_invalid_pin_complexity";
		case InvalidPinException __ -> "error.ctsdk_invalid_pin_exception";
		case ProfileAlreadyExistException __ -> "error.ctsdk_profile_already_exists";
		case UnknownCredentialException __ -> "error.ctsdk_unknown_credential_exception";
		case UserTemporarilyLockedException __ -> "error.ctsdk_user_temporarily_locked";
		case TpmNotAvailableException __ -> "error.ctsdk_no_tpm";
		case SecureEnclaveNotAvailableException __ -> "error.ctsdk_no_tpm";
		default -> null;
		}));
	}

	private final CTSdkUIHandler uiHandler;
	private final SdkInitializer sdkInitializer;
	private final InitializationErrorReporter errorReporter;
	private final LocalTimeSource timeSource;
	private final CTSdkConfig ctSdkConfig;

	/**
	 * Weak references keep a listener from being held alive by this service alone; cleared
	 * references are purged in profilesUpdated.
	 */
	private final List<WeakReference<CTSdkListener>> listeners = new ArrayList<>();

	/**
	 * Starts false; the listener added in the constructor reacts to its changes.
	 */
	private final BooleanProperty migrated = new SimpleBooleanProperty(false);
	/**
	 * Concurrent because refreshSession, which calls computeIfAbsent, also runs on virtual
	 * threads.
	 */
	private final Map<String, BooleanProperty> profileSessionConnected = new ConcurrentHashMap<>();
	/**
	 * Time of the last SDK fetch in refreshSessions; it is set before the fetch, so a failed fetch
	 * still starts a cache window.
	 */
	private long lastSessionRefresh = 0;

	/**
	 * Null means the last attempt succeeded; retrySdkUsage then skips re-initialization.
	 */
	private Throwable initializationFailure = null;
	/**
	 * Zero means no attempt yet, which disables the throttle on the first call.
	 */
	private long lastInitializationAttempt = 0;
	/**
	 * Start of the current failure streak, used by failureIsPermanent; reset to zero on success.
	 */
	private long firstInitializationFailure = 0;
	private SdkWarning sdkWarning = SdkWarning.NONE;
	/**
	 * Ensures reportUnsupportedDevice shows its dialog at most once per instance.
	 */
	private boolean unsupportedDeviceReported = false;

	/**
	 * Handles migration specific tasks
	 */
	private final MigrationCheck migrationCheck = new MigrationCheck();

	public CTSdkServiceImpl(final Configuration config, final CTSdkUIHandler uiHandler) throws IOException {
		this(config, uiHandler, CTSdkServiceImpl::initSdk, CTSdkServiceImpl::showInitializationError,
				new SystemTimeSource());
	}

	CTSdkServiceImpl(Configuration config, CTSdkUIHandler uiHandler, SdkInitializer sdkInitializer,
			InitializationErrorReporter errorReporter, LocalTimeSource timeSource) throws IOException {
		// Read first, since initializeSdk may notify listeners and later calls use the links,
		// delays and timeouts held here.
		ctSdkConfig = CTSdkConfig.readConfig();

		this.uiHandler = uiHandler;
		this.sdkInitializer = sdkInitializer;
		this.errorReporter = errorReporter;
		this.timeSource = timeSource;
		// Rolls back only on a true-to-false change, so neither the initial false nor a
		// false-to-true change triggers it.
		this.migrated.addListener((__, oldVal, newVal) -> {
			if (oldVal.booleanValue() && !newVal.booleanValue()) {
				SdkMigrationHelper.rollbackMigration();
			}
		});
		// Runs as BACKGROUND: with no prior attempt the throttle does not apply, and a failure
		// only sets the warning instead of showing a dialog.
		initializeSdk(config, RetryTrigger.BACKGROUND);
	}

	private static void initSdk() throws AsymmetricSDKException {
		// The SDK keeps its state under the OS-specific configuration directory.
		AsymmetricCredentialSdk.init(OSHelper.getConfigDirectory().toString());
	}

	private static void showInitializationError(Configuration config, CTSdkUIHandler uiHandler, Throwable failure) {
		// The dialog is built on the FX thread after the main window is brought to the front.
		uiHandler.bringMainWindowToFrontAndExecuteOnFXThread(
				stage -> AlertBuilder.errorAlert(stage, I18NUtil.loadStrings(config.getConfig()))
						.exception(failure, "error.startup_error").show(true));
	}

	@Override
	public boolean retrySdkUsage(Configuration config, RetryTrigger trigger) {
		if (initializationFailure == null) {
			return true;
		}
		return initializeSdk(config, trigger);
	}

	/**
	 * Synchronized so that concurrent retries cannot interleave their updates of the attempt and
	 * failure fields.
	 */
	private synchronized boolean initializeSdk(Configuration config, RetryTrigger trigger) {
		var now = timeSource.getTime();
		var retry = lastInitializationAttempt > 0;
		// Example: after a failed attempt at 10000 ms, a background retry at 13000 ms is skipped
		// (3000 < 5000), while one at 15000 ms runs.
		if (trigger == RetryTrigger.BACKGROUND && retry
				&& now - lastInitializationAttempt < RETRY_INITIALIZATION_INTERVAL_MS) {
			LOGGER.debug("Skipping SDK initialization retry, the last attempt is too recent");
			// The warning is still re-evaluated when skipped, so an UNKNOWN failure can become
			// DEVICE_UNSUPPORTED as time passes without a new attempt.
			if (initializationFailure != null) {
				propagateWarning(warningFor(config));
			}
			return false;
		}
		lastInitializationAttempt = now;
		// Cleared before the call so that a success leaves it null.
		initializationFailure = null;
		try {
			sdkInitializer.initialize();
		} catch (Exception | LinkageError e) {
			LOGGER.error("Caught error during initialization", e);
			initializationFailure = e;
		}
		if (initializationFailure != null) {
			// Only the first failure of a streak is stored; later failures keep the original start
			// time.
			if (firstInitializationFailure == 0) {
				firstInitializationFailure = now;
			}
			LOGGER.info("Sdk initialization failed, classified as {}", SdkFailure.classify(initializationFailure));
			propagateWarning(warningFor(config));
			// Only explicit user retries show an error dialog; background failures surface only
			// through the warning.
			if (trigger == RetryTrigger.USER_REQUEST) {
				errorReporter.report(config, uiHandler, initializationFailure);
			}
			return false;
		}
		firstInitializationFailure = 0;
		propagateWarning(SdkWarning.NONE);
		// After a success that followed an earlier attempt, listeners are told to reload profiles;
		// the constructor's first success does not notify them.
		if (retry) {
			LOGGER.info("SDK initialization succeeded on retry");
			profilesUpdated();
		}
		return true;
	}

	/**
	 * While sdk profiles are known to exist, they are reported as hidden; otherwise
	 * the device is reported unsupported only once the failure is considered
	 * permanent.
	 */
	private SdkWarning warningFor(Configuration config) {
		// A persisted flag from getProfiles: if profiles existed before, the failure is reported
		// as hidden profiles whatever its classification.
		if (config.getConfig().isSdkProfilesKnown()) {
			return SdkWarning.PROFILES_HIDDEN;
		}
		return failureIsPermanent() ? SdkWarning.DEVICE_UNSUPPORTED : SdkWarning.NONE;
	}

	/**
	 * Definitely broken, or an unclassified failure that has lasted for too long.
	 */
	private boolean failureIsPermanent() {
		return switch (SdkFailure.classify(initializationFailure)) {
		case TRANSIENT -> false;
		case PERMANENT -> true;
		// An unclassified failure counts as permanent once the time since
		// firstInitializationFailure reaches the grace period.
		case UNKNOWN -> timeSource.getTime() - firstInitializationFailure >= UNCLASSIFIED_FAILURE_GRACE.toMillis();
		};
	}

	private void propagateWarning(SdkWarning warning) {
		// Listeners are notified only on an actual change, so repeated throttled retries do not
		// spam them.
		if (sdkWarning == warning) {
			return;
		}
		LOGGER.info("Sdk warning: {} -> {}", sdkWarning, warning);
		sdkWarning = warning;
		profilesUpdated();
	}

	@Override
	public SdkWarning sdkWarning() {
		return sdkWarning;
	}

	@Override
	public synchronized void reportUnsupportedDevice(Configuration config) {
		if (unsupportedDeviceReported || sdkWarning != SdkWarning.DEVICE_UNSUPPORTED) {
			// already reported, or the device is not considered unsupported
			return;
		}
		unsupportedDeviceReported = true;
		LOGGER.info("Reporting an unusable device, the failure cannot be blamed on a locked session");
		errorReporter.report(config, uiHandler, initializationFailure);
	}

	@Override
	public boolean checkHinMigration() {
		// Runs the migration check on the calling thread, including its HTTP request. Off the FX
		// thread the property is set through runLater, so the value returned here can still be the
		// previous one.
		migrationCheck.run();
		return migratedProperty().get();
	}

	public static boolean profileMatches(final CTSdkUrlParameters authUrlParsed, final AuthenticationProfile profile) {
		// Matches on userId only; the environment is not compared.
		return authUrlParsed.userId().equals(profile.userId());
	}

	@Override
	public void addListener(final CTSdkListener listener) {
		synchronized (listeners) {
			listeners.add(new WeakReference<>(listener));
		}
	}

	private void profilesUpdated() {
		// Listeners run on the caller's thread while the lock is held, which may be the FX thread
		// or a virtual thread.
		synchronized (listeners) { // purge GCed listeners before notifying
			listeners.removeIf(ref -> ref.get() == null);
			listeners.stream().map(Reference<CTSdkListener>::get).filter(Objects::nonNull)
					.forEach(CTSdkListener::onProfilesUpdated);
		}
	}

	private String findUsername(final CTSdkUrlParameters authUrlParsed) throws AsymmetricSDKException {
		// The fallback string is only used in the authentication log line.
		return getProfile(authUrlParsed).map(AuthenticationProfile::username).orElse("Not found");
	}

	@Override
	public Optional<AuthenticationProfile> getProfile(CTSdkUrlParameters authUrlParsed) throws AsymmetricSDKException {
		// The first matching profile wins; NotInitializedException gives an empty result, while
		// other SDK exceptions propagate.
		try {
			return AsymmetricCredentialSdk.getSdk().getProfiles().stream()
					.filter(profile -> CTSdkServiceImpl.profileMatches(authUrlParsed, profile)).findFirst();
		} catch (NotInitializedException e) {
			LOGGER.warn("Sdk not initialized");
			return Optional.empty();
		}
	}

	private List<AuthenticationProfile> getProfiles(final HINEnv env) throws AsymmetricSDKException {
		// HINEnv.valueOf throws IllegalArgumentException for a profile environment that names no
		// HINEnv constant.
		return AsymmetricCredentialSdk.getSdk().getProfiles().stream()
				.filter(profile -> HINEnv.valueOf(profile.environment()) == env).toList();
	}

	@Override
	public List<AuthenticationProfile> getProfiles() {
		try {
			var profiles = AsymmetricCredentialSdk.getSdk().getProfiles();
			// Persists whether the SDK returned any profiles, which warningFor later reads; on an
			// SDK error the flag is left unchanged.
			rememberProfilesKnown(!profiles.isEmpty());
			return profiles;
		} catch (AsymmetricSDKException e) {
			LOGGER.warn("Sdk error", e);
			return List.of();
		}
	}

	private void rememberProfilesKnown(boolean profilesKnown) {
		var config = ServiceLocator.instance().getConfiguration();
		// Saves only when the flag flips, so repeated listings do not rewrite the configuration.
		if (config.getConfig().isSdkProfilesKnown() == profilesKnown) {
			return; // no change
		}
		LOGGER.info("Sdk profiles known: {}", profilesKnown);
		config.getConfig().setSdkProfilesKnown(profilesKnown);
		try {
			config.save();
		} catch (ConfigurationException e) {
			LOGGER.warn("Unable to save whether the sdk has profiles", e);
		}
	}

	@Override
	public void removeProfile(AuthenticationProfile profile) {
		// A failed logout does not stop the removal.
		try {
			logout(profile);
		} catch (AsymmetricSDKException e) {
			LOGGER.info("Unable to log out during removal", e);
		}
		try {
			AsymmetricCredentialSdk.getSdk().removeProfile(profile.profileId());
			// Drops the cached session property so that a new profile with the same id starts from
			// false.
			profileSessionConnected.remove(profile.profileId());
			var config = ServiceLocator.instance().getConfiguration();
			config.getConfig().removeLastLogin(profile.profileId());
			config.save();
		} catch (AsymmetricSDKException e) {
			// An SDK failure is rethrown unchecked, and listeners are then not notified.
			throw new CTSdkRuntimeException("Unexpected error when removing profiles", e);
		} catch (ConfigurationException e) {
			// ignore
		}
		profilesUpdated();
	}

	@Override
	public void authenticate(final CTSdkUrlParameters authUrlParsed, final char[] password)
			throws AsymmetricSDKException {
		// findUsername costs an extra SDK profile lookup, made only when info logging is on.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Authenticating username {} [{}] (userId: {})", findUsername(authUrlParsed),
					authUrlParsed.environment(), authUrlParsed.userId());
		}
		AsymmetricCredentialSdk.getSdk().authenticate(authUrlParsed.cdata(), authUrlParsed.userId(),
				authUrlParsed.challenge(), password, authUrlParsed.environment());
		// The caller's password array is overwritten with zero characters once the SDK call has
		// returned.
		Arrays.fill(password, '\0');
		// Records the last login and marks the session as open.
		getProfile(authUrlParsed).ifPresent(this::onLogin);
	}

	@Override
	public void register(CTSdkUrlParameters authUrlParsed, char[] password, String confirmation)
			throws AsymmetricSDKException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Registering username {} [{}] (userId: {})", authUrlParsed.registrationUsername(),
					authUrlParsed.environment(), authUrlParsed.userId());
		}
		AsymmetricCredentialSdk.getSdk().register(authUrlParsed.cdata(), authUrlParsed.userId(),
				authUrlParsed.registrationUsername(), authUrlParsed.challenge(), password, confirmation,
				authUrlParsed.environment());
		Arrays.fill(password, '\0');
		// Unlike authenticate and migrateProfile, registration only notifies listeners and records
		// no login.
		profilesUpdated();
	}

	@Override
	public void migrateProfile(CTSdkUrlParameters authUrlParsed, char[] pin, Identity identity, String confirmation)
			throws AsymmetricSDKException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Migrating hinId {} -> username {} [{}] (userId: {})", identity.getHinId(),
					authUrlParsed.registrationUsername(), authUrlParsed.environment(), authUrlParsed.userId());
		}
		// The legacy identity's key pair is handed to the SDK as Base64 strings.
		final String publicKeyBase64 = identity.getCredentials().getPublicKeyBase64();
		final String privateKeyBase64 = identity.getCredentials().getPrivateKeyBase64();
		AsymmetricCredentialSdk.getSdk().migrate(authUrlParsed.cdata(), authUrlParsed.userId(),
				authUrlParsed.registrationUsername(), publicKeyBase64, privateKeyBase64, authUrlParsed.challenge(), pin,
				confirmation, authUrlParsed.environment());
		Arrays.fill(pin, '\0');
		getProfile(authUrlParsed).ifPresent(this::onLogin);
	}

	@Override
	public BooleanProperty migratedProperty() {
		return migrated;
	}

	@Override
	public BooleanProperty profileSessionExistsProperty(AuthenticationProfile profile) {
		return getProfileSessionConnectedProperty(profile);
	}

	private void onLogin(final AuthenticationProfile profile) {
		try {
			Configuration config = ServiceLocator.instance().getConfiguration();
			// The last login time is keyed by profileId; a failed save shows a dialog, and the
			// finally block still notifies and refreshes.
			config.getConfig().setLastLogin(profile.profileId(), new Date());
			config.save();
		} catch (ConfigurationException ex) {
			ErrorMessageHelper.showErrorDialog(ex.getMessage());
		} finally {
			profilesUpdated();
			waitAndRefreshSession(profile, true);
		}
	}

	@Override
	public void logout(final AuthenticationProfile profile) throws AsymmetricSDKException {
		// After closing, the session property is set to false at once and verified later.
		AsymmetricCredentialSdk.getSdk().closeSessions(profile.profileId());
		waitAndRefreshSession(profile, false);
	}

	@Override
	public void promptLogin(AuthenticationProfile profile) {
		final var env = getEnvOrDefaultOf(profile);
		// Links are keyed by environment string and the <username> placeholder is replaced; a null
		// profile uses the configured environment.
		final var link = ctSdkConfig.loginLink().get(env);
		if (link != null) {
			uiHandler.handleCTSdkLink(profile, link.replace("<username>", profile.username()));
		} else {
			LOGGER.info("No link for env {}", env);
		}
	}

	@Override
	public void promptMigration(final ch.hin.hinac2.config.beans.Identity identity) {
		// A null profile is passed to the UI handler, since the migration link belongs to a legacy
		// identity.
		uiHandler.handleCTSdkLink(null,
				ctSdkConfig.migrationLink().get(identity.getEnvironment()).replace("<username>", identity.getHinId()));
	}

	private static String getEnvOrDefaultOf(AuthenticationProfile profile) {
		if (profile != null) {
			return profile.environment();
		}
		return ServiceLocator.instance().getConfiguration().getConfig().getEnvironment();
	}

	/**
	 * @return true if a session change was detected; false if none was, or if no
	 *         refetch was done due to the cache
	 */
	@Override
	public boolean refreshSessions(HINEnv env) {
		// Example: with refreshSessionCacheSec at 30, a call within 30000 ms of the previous fetch
		// returns false without touching the SDK.
		if (timeSource.getTime() - lastSessionRefresh < Duration
				.ofSeconds(ctSdkConfig.refreshSessionCacheSec()).toMillis()) {
			return false;
		}
		lastSessionRefresh = timeSource.getTime();
		try {
			// toList forces a refresh of every profile before contains is checked; an anyMatch
			// would stop at the first change.
			return getProfiles(env).stream().map(this::refreshSession).toList().contains(Boolean.TRUE);
		} catch (AsymmetricSDKException e) {
			LOGGER.info("Status of session failed", e);
			return false;
		}

	}

	private void waitAndRefreshSession(final AuthenticationProfile profile, final boolean shouldExist) {
		// set the expected state now, then re-read the actual state from the sdk after a
		// delay
		propagateProfileSession(profile, shouldExist);
		// If interrupted during the delay, the thread ends with a runtime exception and skips the
		// refresh.
		Thread.ofVirtual().start(() -> {
			try {
				Thread.sleep(ctSdkConfig.loginRefreshProfileDelayMs());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CTSdkRuntimeException("Unable to check sessions", e);
			}
			refreshSession(profile);
		});
	}

	private void propagateProfileSession(AuthenticationProfile profile, boolean exists) {
		Runnable script = () -> getProfileSessionConnectedProperty(profile).set(exists);

		// Off the FX thread the update is queued, so it lands after the method returns.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(script);
		} else {
			script.run();
		}
	}

	private BooleanProperty getProfileSessionConnectedProperty(AuthenticationProfile profile) {
		if (profile != null) {
			// One property per profileId, created lazily as false; a null profile gets a fresh
			// property that is never stored.
			return profileSessionConnected.computeIfAbsent(profile.profileId(), x -> new SimpleBooleanProperty(false));
		}
		return new SimpleBooleanProperty();
	}

	/**
	 * @return true if a change was detected
	 */
	private Boolean refreshSession(AuthenticationProfile profile) {
		try {
			boolean exists = AsymmetricCredentialSdk.getSdk().hasOpenedSessions(profile.profileId());
			// Compared with the property's current value before the new value is applied.
			boolean changed = getProfileSessionConnectedProperty(profile).get() != exists;
			propagateProfileSession(profile, exists);
			return changed;
		} catch (AsymmetricSDKException e) {
			LOGGER.info("Status of session failed", e);
			return false;
		}
	}

	@Override
	public URI getMonitoringUri() {
		return ctSdkConfig.statusCheckUri();
	}

	@Override
	public long getRequestFocusDelayMs() {
		return ctSdkConfig.requestFocusDelayMs();
	}

	private class MigrationCheck {
		/**
		 * Forces a save and a propagation on the first run even when nothing changed, so the
		 * migrated property gets its initial value.
		 */
		private boolean firstCheck = true;

		public void run() {
			try {
				var configuration = ServiceLocator.instance().getConfiguration();
				var config = configuration.getConfig();
				var hinEnv = config.getHINEnv();
				// A stored MIGRATED state short-circuits the check, with no network request.
				if (config.getMigrated(hinEnv) == CTSdkMigrationState.MIGRATED) {
					propagateMigrated(true);
					return; // already migrated, this is now final no matter what we may find in the
							// future now
				}
				// Falls back from the endpoint response to the stored state, then to LEGACY; for
				// example, an unreachable endpoint with nothing stored yields LEGACY.
				var envStatus = getEnvStatus(ClientCtSdkEnvironment.valueOf(hinEnv.toString()).getModeUrl()).or(() -> Optional.ofNullable(config.getMigrated(hinEnv)))
						.orElse(CTSdkMigrationState.LEGACY);
				if (envStatus != config.getMigrated(hinEnv) || firstCheck) {
					config.setMigrated(hinEnv, envStatus);
					configuration.save();
					firstCheck = false;
					propagateMigrated(envStatus.useSdk());
				}
			} catch (MalformedURLException | URISyntaxException e) {
				LOGGER.warn("Configuration issue: unable to create migration detection url", e);
				ErrorMessageHelper.showExceptionDialog(
						"Configuration issue: unable to create migration detection url", List.of(e),
						"common.copyToClipboard");
			} catch (RuntimeException | ConfigurationException e) {
				LOGGER.error("Unable to check migration url", e);
			}
		}

		private Optional<CTSdkMigrationState> getEnvStatus(final URL url) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				// HttpURLConnection takes both timeouts in milliseconds.
				conn.setConnectTimeout(ctSdkConfig.migrationCheckTimeout());
				conn.setReadTimeout(ctSdkConfig.migrationCheckTimeout());
				// The body is decoded with the platform charset and stripped, and must equal a
				// CTSdkMigrationState name; otherwise valueOf throws and an empty result is
				// returned. An HTTP error status makes getInputStream throw an IOException, with
				// the same result.
				final String read = new String(conn.getInputStream().readAllBytes()).strip();
				final var status = CTSdkMigrationState.valueOf(read);
				LOGGER.info("Received response ->{}<- --> {}", read, status);
				return Optional.of(status);
			} catch (RuntimeException | IOException e) {
				LOGGER.warn("Unable to check migration", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return Optional.empty();
		}

		private void propagateMigrated(boolean migrated) {
			LOGGER.info("Migration status change detected: {}", migrated);
			// Applied directly on the FX thread and queued otherwise, so the property is only ever
			// changed on the FX thread.
			if (Platform.isFxApplicationThread()) {
				CTSdkServiceImpl.this.migrated.set(migrated);
			} else {
				Platform.runLater(() -> CTSdkServiceImpl.this.migrated.set(migrated));
			}
		}
	}
}
