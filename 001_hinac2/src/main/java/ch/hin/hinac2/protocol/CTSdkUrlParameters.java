/*
 * Splits an authentication URI's raw query into name-value pairs and builds the record from five
 * names. userId and environment are required; the other three are null when absent.
 */
package ch.hin.hinac2.protocol;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of an authentication URI.
 */
public record CTSdkUrlParameters(String userId, String environment, String cdata, String challenge,
        String registrationUsername) {

    /**
     * Reads the query parameters of the same names.
     */
    public static CTSdkUrlParameters parse(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            // Only values are URL-decoded, names are compared raw; a pair without '=' or starting
            // with '=' is skipped, and a repeated name keeps its last value. For
            // "userId=a%40b&environment=PROD", userId is "a@b".
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        if (query.get("userId") == null || query.get("environment") == null) {
            throw new IllegalArgumentException("Not an authentication URI: " + uri);
        }
        return new CTSdkUrlParameters(query.get("userId"), query.get("environment"), query.get("cdata"),
                query.get("challenge"), query.get("registrationUsername"));
    }
}
