/*
 * Immutable pairing of a HIN ID with its credentials. The nested Credentials holds the public and
 * private keys as Base64 strings, set once; nothing here decodes or checks them.
 */
package ch.hin.hinac2.identity;

/**
 * A legacy HIN identity and its key pair.
 */
public class Identity {

    private final String hinId;
    private final Credentials credentials;

    public Identity(String hinId, Credentials credentials) {
        this.hinId = hinId;
        this.credentials = credentials;
    }

    public String getHinId() {
        return hinId;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    /**
     * Static nested class, so Credentials can be built without an enclosing Identity.
     */
    public static class Credentials {

        private final String publicKeyBase64;
        private final String privateKeyBase64;

        public Credentials(String publicKeyBase64, String privateKeyBase64) {
            this.publicKeyBase64 = publicKeyBase64;
            this.privateKeyBase64 = privateKeyBase64;
        }

        public String getPublicKeyBase64() {
            return publicKeyBase64;
        }

        public String getPrivateKeyBase64() {
            return privateKeyBase64;
        }
    }
}
