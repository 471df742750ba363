package io.cloudtrust.sdk.asymmetric.api.exception;

public class InvalidPinComplexityException extends InvalidPinException {
    public InvalidPinComplexityException(String message) {
        super(message);
    }
}
