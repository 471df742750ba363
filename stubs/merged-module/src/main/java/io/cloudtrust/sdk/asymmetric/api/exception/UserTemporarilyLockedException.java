package io.cloudtrust.sdk.asymmetric.api.exception;

public class UserTemporarilyLockedException extends AsymmetricSDKException {
    public UserTemporarilyLockedException(String message) {
        super(message);
    }
}
