package ch.hin.hinac2.backend;

import io.cloudtrust.sdk.asymmetric.api.exception.SecureEnclaveNotAvailableException;
import io.cloudtrust.sdk.asymmetric.api.exception.TpmNotAvailableException;
import io.cloudtrust.sdk.asymmetric.api.exception.UserTemporarilyLockedException;

/**
 * How lasting an SDK failure is.
 */
public enum SdkFailure {
	/** Explained by a locked user: it passes. */
	TRANSIENT,
	/** No security module, or the SDK's native part can't load. */
	PERMANENT,
	UNKNOWN;

	public static SdkFailure classify(Throwable failure) {
		return switch (failure) {
		case TpmNotAvailableException __ -> PERMANENT;
		case SecureEnclaveNotAvailableException __ -> PERMANENT;
		case LinkageError __ -> PERMANENT;
		case UserTemporarilyLockedException __ -> TRANSIENT;
		case null, default -> UNKNOWN;
		};
	}
}
