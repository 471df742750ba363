package io.cloudtrust.sdk.asymmetric.api.exception;

public class SecureEnclaveNotAvailableException extends AsymmetricSDKException {
    public SecureEnclaveNotAvailableException(String message) {
        super(message);
    }
}
