/*
 * An unchecked exception that wraps a cause with a message.
 */
package ch.hin.hinac2.backend;

public class CTSdkRuntimeException extends RuntimeException {

	public CTSdkRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
