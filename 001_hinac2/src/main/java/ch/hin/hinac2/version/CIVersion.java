package ch.hin.hinac2.version;

/**
 * This class is a holder of the CI version.
 */
public class CIVersion {

    public static final String VERSION = "4.0.2-0";

    /**
     * The private constructor leaves the class as a constant holder only.
     */
    private CIVersion() {
    }
}
