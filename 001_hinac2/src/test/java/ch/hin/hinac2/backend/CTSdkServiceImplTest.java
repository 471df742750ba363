/*
 * Drives CTSdkServiceImpl through injected fakes: an SDK starter that counts attempts and throws
 * whatever failure holds, a reporter that records each reported throwable, a clock that reads now,
 * and an in-memory configuration whose save does nothing. Each test sets failure before start(),
 * and the constructor already makes the first attempt. The tests then move now by hand to cross
 * the service's retry and warning time limits.
 */
package ch.hin.hinac2.backend;

import static ch.hin.hinac2.backend.CTSdkService.RetryTrigger.BACKGROUND;
import static ch.hin.hinac2.backend.CTSdkService.RetryTrigger.USER_REQUEST;
import static ch.hin.hinac2.backend.CTSdkService.SdkWarning.DEVICE_UNSUPPORTED;
import static ch.hin.hinac2.backend.CTSdkService.SdkWarning.NONE;
import static ch.hin.hinac2.backend.CTSdkService.SdkWarning.PROFILES_HIDDEN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.hinac2.config.Configuration;
import ch.hin.hinac2.config.beans.Config;
import ch.hin.hinac2.utils.I18NUtil;

import io.cloudtrust.sdk.asymmetric.api.exception.AsymmetricSDKException;
import io.cloudtrust.sdk.asymmetric.api.exception.InvalidPinComplexityException;
import io.cloudtrust.sdk.asymmetric.api.exception.InvalidPinException;
import io.cloudtrust.sdk.asymmetric.api.exception.TpmNotAvailableException;
import io.cloudtrust.sdk.asymmetric.api.exception.UserTemporarilyLockedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CTSdkServiceImplTest {

	private final AsymmetricSDKException unknown = new AsymmetricSDKException("down");
	private final AsymmetricSDKException noTpm = new TpmNotAvailableException("no TPM");
	private final List<Throwable> reported = new ArrayList<>();
	private final Config config = new Config();
	private final Configuration configuration = new Configuration() {
		@Override
		public Config getConfig() {
			return config;
		}

		@Override
		public void save() {
		}
	};
	private final CTSdkListener listener = () -> this.updates++;
	private AsymmetricSDKException failure;
	private long now = 1_000;
	private int attempts;
	private int updates;

	private CTSdkServiceImpl start() throws IOException {
		var service = new CTSdkServiceImpl(configuration, null, () -> {
			attempts++;
			if (failure != null) {
				throw failure;
			}
		}, (cfg, uiHandler, failed) -> reported.add(failed), () -> now);
		// The listener is added only after the constructor's first attempt, so updates counts
		// changes caused by later retries only.
		service.addListener(listener);
		return service;
	}

	@Test
	void backgroundRetriesWaitFiveSecondsAndOnlyAUserRequestReports() throws IOException {
		failure = unknown;
		var service = start();
		// At 4,999 ms after the constructor's attempt, a background retry is skipped, so attempts
		// stays 1.
		now += 4_999;
		assertFalse(service.retrySdkUsage(configuration, BACKGROUND));
		assertEquals(1, attempts);
		// At exactly 5,000 ms the background retry runs (attempt 2), yet, like the first attempt,
		// it reports nothing.
		now += 1;
		assertFalse(service.retrySdkUsage(configuration, BACKGROUND));
		assertEquals(2, attempts);
		assertTrue(reported.isEmpty());
		// A user request retries at once, with no wait after attempt 2, and it is the only kind of
		// retry that reports the failure.
		assertFalse(service.retrySdkUsage(configuration, USER_REQUEST));
		assertEquals(List.of(unknown), reported);
		failure = null;
		assertTrue(service.retrySdkUsage(configuration, USER_REQUEST));
		assertEquals(4, attempts);
	}

	@Test
	void warningsFollowHowLastingTheFailureIs() throws IOException {
		// While profiles are known, an unusable SDK hides them instead of marking the device
		// unsupported.
		config.setSdkProfilesKnown(true);
		failure = noTpm;
		var service = start();
		assertEquals(PROFILES_HIDDEN, service.sdkWarning());
		// Once no profiles are known, a missing TPM shows as an unsupported device at the next
		// user retry.
		config.setSdkProfilesKnown(false);
		service.retrySdkUsage(configuration, USER_REQUEST);
		assertEquals(DEVICE_UNSUPPORTED, service.sdkWarning());

		failure = unknown;
		service = start();
		// The service starts at 1,000 ms, so at 30,999 the unexplained failure has lasted 29,999
		// ms and still shows no warning; one millisecond later it counts as an unsupported device.
		now += 29_999;
		service.retrySdkUsage(configuration, USER_REQUEST);
		assertEquals(NONE, service.sdkWarning());
		now += 1;
		service.retrySdkUsage(configuration, USER_REQUEST);
		assertEquals(DEVICE_UNSUPPORTED, service.sdkWarning());

		// A temporary lock shows no warning, even after 60 s.
		failure = new UserTemporarilyLockedException("locked");
		service = start();
		now += 60_000;
		service.retrySdkUsage(configuration, USER_REQUEST);
		assertEquals(NONE, service.sdkWarning());
	}

	@Test
	void listenersAreToldOfWarningChangesAndOfARecovery() throws IOException {
		failure = unknown;
		var service = start();
		failure = noTpm;
		// Going from an unexplained failure to a missing TPM changes the warning, which gives one
		// notification.
		service.retrySdkUsage(configuration, USER_REQUEST);
		assertEquals(1, updates);
		failure = null;
		// Recovery gives two more notifications: one as the warning clears and one as the SDK
		// becomes usable.
		service.retrySdkUsage(configuration, USER_REQUEST);
		assertEquals(3, updates);
	}

	@Test
	void anUnsupportedDeviceIsReportedOnce() throws IOException {
		failure = unknown;
		var service = start();
		// While the failure is unexplained, there is no unsupported device to report.
		service.reportUnsupportedDevice(configuration);
		assertTrue(reported.isEmpty());
		failure = noTpm;
		// Five seconds on, the background retry may run, and it now sees the missing TPM.
		now += 5_000;
		service.retrySdkUsage(configuration, BACKGROUND);
		// Two report calls give a single report, of the TPM failure.
		service.reportUnsupportedDevice(configuration);
		service.reportUnsupportedDevice(configuration);
		assertEquals(List.of(noTpm), reported);
	}

	@Test
	void sdkFailuresShowTheirOwnText() {
		// Registers the texts for the SDK exceptions; a plain IOException keeps its own message,
		// as the last assertion shows.
		CTSdkServiceImpl.initializeExceptionLabel();
		var strings = I18NUtil.loadStrings(config);
		assertEquals(strings.getString("error.ctsdk_invalid_pin_complexity"),
				I18NUtil.exceptionText(strings, new InvalidPinComplexityException("simple")));
		assertEquals(strings.getString("error.ctsdk_invalid_pin_exception"),
				I18NUtil.exceptionText(strings, new InvalidPinException("wrong")));
		assertEquals("disk full", I18NUtil.exceptionText(strings, new IOException("disk full")));
	}
}
