package io.cloudtrust.sdk.asymmetric.api.exception;

public class AsymmetricSDKException extends Exception {
    public AsymmetricSDKException(String message) {
        super(message);
    }

    public AsymmetricSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
