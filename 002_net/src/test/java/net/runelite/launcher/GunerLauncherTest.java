/*
 * Runs GunerLauncher in its own JVM on the test class path. From the client's printed lines it
 * checks that the patched jar started with the caller's argument ahead of the defaults and with
 * its patches in effect.
 */
package net.runelite.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

class GunerLauncherTest
{
	@Test
	void startsThePatchedClientWithTheDefaultsAfterTheUsersArguments() throws Exception
	{
		Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-D" + GunerLauncher.CLIENT_JAR + "=" + System.getProperty(GunerLauncher.CLIENT_JAR),
			"-cp", System.getProperty("java.class.path"), GunerLauncher.class.getName(), "--world=301")
			.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Stdout is read to its end before waitFor, so a full pipe cannot stall the child; stderr
		// is discarded so it cannot fill up either.
		List<String> out = new String(launcher.getInputStream().readAllBytes()).lines().toList();

		assertEquals(0, launcher.waitFor());
		// --world=301 comes first, then the --rsa default, since the caller gave no --rsa.
		assertEquals("Arguments: --world=301 --rsa=" + GunerDefaults.RSA, out.get(0).substring(0, out.get(0).indexOf(" --port")));
		assertTrue(out.get(0).endsWith(" --noupdate"), out.get(0));
		assertTrue(out.containsAll(List.of("Config tabs: Configuration, Profiles", "Box price: (hidden)",
			"World switch button y: -2000", "Login screen: 1 (Login)")), String.join("\n", out));
	}
}
