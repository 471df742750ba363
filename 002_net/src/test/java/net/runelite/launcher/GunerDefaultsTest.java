/*
 * Checks that GunerDefaults.apply keeps the caller's arguments in front and appends, in a fixed
 * order, each default whose key is absent, ending with --noupdate. It also checks that applying it
 * a second time changes nothing.
 */
package net.runelite.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class GunerDefaultsTest
{
	@Test
	void keepsTheCallersKeysAndAppendsTheMissingDefaultsInOrder()
	{
		// --rsa with no value still counts as present, while --portal does not stand for --port,
		// so the --port default is still appended.
		String[] out = GunerDefaults.apply(new String[]{"--portal=5", "--rsa", "--client_name=Mine"});

		assertArrayEquals(new String[]{"--portal=5", "--rsa", "--client_name=Mine",
			"--port=43594",
			"--jav_config=" + GunerDefaults.JAV_CONFIG,
			"--world_client_port=443",
			"--varp_count=15000",
			"--bootstrap_url=" + GunerDefaults.BOOTSTRAP,
			"--bootstrap_sig_url=" + GunerDefaults.BOOTSTRAP_SIG,
			"--noupdate"}, out);
	}

	@Test
	void applyingTwiceChangesNothing()
	{
		String[] once = GunerDefaults.apply(new String[0]);
		String[] twice = GunerDefaults.apply(once);

		assertArrayEquals(once, twice);
		assertEquals(1, Arrays.stream(twice).filter("--noupdate"::equals).count());
	}
}
