package ch.hin.hinac2;

/**
 * The HIN environments, named as CTSdkServiceImpl's SDK environments.
 */
public enum HINEnv {
    HINID_STAGING(false),
    DEV(true),
    LAB(true),
    TEST(false),
    INT(false),
    PREPROD(false),
    PROD(false);

    private final boolean tlsTrustDisabled;

    HINEnv(boolean tlsTrustDisabled) {
        this.tlsTrustDisabled = tlsTrustDisabled;
    }

    /**
     * @return true where the environment's servers are not checked against the trusted certificates
     */
    public boolean isTLSTrustDisabled() {
        return tlsTrustDisabled;
    }
}
