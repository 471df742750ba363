package io.cloudtrust.sdk.asymmetric.api.exception;

public class ProfileAlreadyExistException extends AsymmetricSDKException {
    public ProfileAlreadyExistException(String message) {
        super(message);
    }
}
