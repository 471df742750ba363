/*
 * Holds the stored settings that Gson reads from and writes to JSON; the field initializers give
 * the values a new configuration starts with.
 */
package ch.hin.hinac2.config.beans;

import ch.hin.hinac2.HINEnv;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored configuration's values.
 */
public class Config {

    private boolean sdkProfilesKnown;
    /**
     * Keyed by profile id; each value is epoch milliseconds from Date.getTime.
     */
    private Map<String, Long> lastLogins = new HashMap<>();
    private String environment;
    /**
     * An environment with no entry has never had its migration state stored.
     */
    private Map<HINEnv, CTSdkMigrationState> migrated = new HashMap<>();
    private String language = "en";

    public boolean isSdkProfilesKnown() {
        return sdkProfilesKnown;
    }

    public void setSdkProfilesKnown(boolean sdkProfilesKnown) {
        this.sdkProfilesKnown = sdkProfilesKnown;
    }

    public void setLastLogin(String profileId, Date lastLogin) {
        // lastLogin must not be null, since getTime is called on it; a repeated profile id
        // replaces the earlier time.
        lastLogins.put(profileId, lastLogin.getTime());
    }

    public void removeLastLogin(String profileId) {
        lastLogins.remove(profileId);
    }

    /**
     * @return the name of the configured HINEnv, PROD when none is set
     */
    public String getEnvironment() {
        return environment == null ? HINEnv.PROD.name() : environment;
    }

    public HINEnv getHINEnv() {
        // valueOf throws IllegalArgumentException when the stored name matches no constant, for
        // example "prod" in lower case.
        return HINEnv.valueOf(getEnvironment());
    }

    /**
     * @return the stored migration state, null for an environment never checked
     */
    public CTSdkMigrationState getMigrated(HINEnv env) {
        return migrated.get(env);
    }

    public void setMigrated(HINEnv env, CTSdkMigrationState state) {
        migrated.put(env, state);
    }

    public String getLanguage() {
        return language;
    }
}
