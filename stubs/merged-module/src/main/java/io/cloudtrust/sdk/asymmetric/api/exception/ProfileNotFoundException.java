package io.cloudtrust.sdk.asymmetric.api.exception;

public class ProfileNotFoundException extends AsymmetricSDKException {
    public ProfileNotFoundException(String message) {
        super(message);
    }
}
