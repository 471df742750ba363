/*
 * Pins Version to the build's CIVersion and checks the user agent: "AC2/", then the display
 * version with a "-0" suffix, then OS name, version and architecture from the system properties.
 */
package ch.hin.hinac2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.hinac2.version.CIVersion;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void versionsAndUserAgent() {
        assertEquals(CIVersion.VERSION, Version.getVersion());
        assertEquals("4.0.2", Version.getDisplayVersion());
        assertEquals("AC2/4.0.2-0 (" + System.getProperty("os.name") + " " + System.getProperty("os.version") + "; "
                + System.getProperty("os.arch") + ")", Version.getUserAgent());
        assertTrue(Version.isUserAgentHINClient(Version.getUserAgent()));
        // A lowercase product token that also lacks the platform part must not count as the
        // client.
        assertFalse(Version.isUserAgentHINClient("ac2/4.0.2-0"));
    }
}
