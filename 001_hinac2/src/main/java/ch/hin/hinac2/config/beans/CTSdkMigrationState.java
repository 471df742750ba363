package ch.hin.hinac2.config.beans;

/**
 * An environment's login: the legacy one, or the SDK's once migrated.
 */
public enum CTSdkMigrationState {
    LEGACY,
    MIGRATED;

    public boolean useSdk() {
        return this == MIGRATED;
    }
}
