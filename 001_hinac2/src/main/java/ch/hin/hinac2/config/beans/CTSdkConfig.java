/*
 * Loads the SDK settings with Gson from the ctsdk.json resource beside this class, read as UTF-8;
 * the record component names must match the JSON keys for values to be filled.
 */
package ch.hin.hinac2.config.beans;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK settings shipped with the client (ctsdk.json). Links hold the placeholder "&lt;username&gt;".
 */
public record CTSdkConfig(Map<String, String> loginLink, Map<String, String> migrationLink, long refreshSessionCacheSec,
        long loginRefreshProfileDelayMs, int migrationCheckTimeout, URI statusCheckUri, long requestFocusDelayMs) {

    /**
     * Reads the resource anew on each call; the reader is closed whether or not parsing succeeds.
     */
    public static CTSdkConfig readConfig() throws IOException {
        try (Reader in = new InputStreamReader(CTSdkConfig.class.getResourceAsStream("ctsdk.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, CTSdkConfig.class);
        }
    }
}
