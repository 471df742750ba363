package io.cloudtrust.sdk.asymmetric.api.exception;

public class NotInitializedException extends AsymmetricSDKException {
    public NotInitializedException(String message) {
        super(message);
    }
}
