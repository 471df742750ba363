package io.cloudtrust.sdk.asymmetric.api.exception;

public class UnknownCredentialException extends AsymmetricSDKException {
    public UnknownCredentialException(String message) {
        super(message);
    }
}
