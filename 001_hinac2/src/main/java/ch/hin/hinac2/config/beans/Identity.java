/*
 * Immutable pair of a HIN ID and the name of its environment, both set once in the constructor.
 */
package ch.hin.hinac2.config.beans;

/**
 * A stored legacy HIN identity.
 */
public class Identity {

    private final String hinId;
    private final String environment;

    public Identity(String hinId, String environment) {
        this.hinId = hinId;
        this.environment = environment;
    }

    public String getHinId() {
        return hinId;
    }

    public String getEnvironment() {
        return environment;
    }
}
