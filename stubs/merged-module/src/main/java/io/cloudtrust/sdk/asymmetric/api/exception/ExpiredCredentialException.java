package io.cloudtrust.sdk.asymmetric.api.exception;

public class ExpiredCredentialException extends AsymmetricSDKException {
    public ExpiredCredentialException(String message) {
        super(message);
    }
}
