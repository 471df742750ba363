package io.cloudtrust.sdk.asymmetric.api.exception;

public class TpmNotAvailableException extends AsymmetricSDKException {
    public TpmNotAvailableException(String message) {
        super(message);
    }
}
