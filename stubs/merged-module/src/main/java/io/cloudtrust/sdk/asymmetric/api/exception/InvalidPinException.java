package io.cloudtrust.sdk.asymmetric.api.exception;

public class InvalidPinException extends AsymmetricSDKException {
    public InvalidPinException(String message) {
        super(message);
    }
}
