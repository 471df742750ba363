/*
 * Derives a display version and a user agent naming the client, OS and architecture from one fixed
 * version string.
 */
package ch.hin.hinac2;

import ch.hin.hinac2.utils.OSHelper;

public class Version {

    private static final String VERSION = "4.0.2-0";

    private Version() {}

    public static String getVersion() {
        return VERSION;
    }

    public static String getDisplayVersion() {
        // Drops everything from the first dash on, so "4.0.2-0" displays as "4.0.2"; a version
        // without a dash is returned whole.
        int dashPos = VERSION.indexOf("-");
        return dashPos == -1 ? VERSION : VERSION.substring(0, dashPos);
    }

    public static String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append("AC2");
        builder.append("/");
        builder.append(getVersion());
        builder.append(" ");
        builder.append("(");
        builder.append(OSHelper.getOSName());
        builder.append(" ");
        builder.append(OSHelper.getOSVersion());
        builder.append("; ");
        builder.append(OSHelper.getArchitecture());
        builder.append(")");
        return builder.toString();
    }

    /**
     * Matches the "AC2/" prefix that getUserAgent writes; a null argument throws.
     */
    public static boolean isUserAgentHINClient(String singleUserAgent) {
        return singleUserAgent.startsWith("AC2/");
    }
}
