/*
 * Fills in client launch arguments: apply copies the given argv into a new list, appends a
 * --key=value entry for each setting the caller has not already passed, adds --noupdate if it is
 * absent, and returns a new array, leaving the input array unchanged.
 */
package net.runelite.launcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launcher defaults appended to the client argv so the client uses the server's RSA key,
 * jav_config, bootstrap and branding unless the caller already set them.
 */
public final class GunerDefaults
{
	public static final String NAME = "SampleScape";
	public static final String HOST = "play.game-server.example";
	public static final String JAV_CONFIG = "https://" + HOST + "/jav_config.ws";

	public static final String RSA = "cc134a7da53b637ebc4c6494b2dbf6a4281e73e31aef7f3065f6deed26d0e25229cae1e142a3c2f8b30d0e9544935a85d6b56929a9f73e995f1387abc492b0eaec5dfc8ea8bd31da05e2070c1a573d717f8f83fa28a2089f2c21e18b650b095f4b608aba9303fc50839fa2f9d20ef86d4a83ee7050d8edd481bcf14dcddef403";

	public static final String BOOTSTRAP_COMMIT = "44526f62e56303fbdff98438ef680537bc943c13";
	public static final String BOOTSTRAP =
		"https://raw.githubusercontent.com/runelite/static.runelite.net/" + BOOTSTRAP_COMMIT + "/bootstrap.json";
	public static final String BOOTSTRAP_SIG = BOOTSTRAP + ".sha256";

	private GunerDefaults()
	{
	}

	/**
	 * Defaults are checked in order against the growing list; for example, args {"--port=1"} keeps
	 * port 1 and gains the other seven keyed defaults plus --noupdate.
	 */
	public static String[] apply(String[] args)
	{
		List<String> out = new ArrayList<>(Arrays.asList(args));

		add(out, "rsa", RSA);
		add(out, "port", "43594");
		add(out, "jav_config", JAV_CONFIG);
		add(out, "world_client_port", "443");
		add(out, "client_name", NAME);
		add(out, "varp_count", "15000");
		add(out, "bootstrap_url", BOOTSTRAP);
		add(out, "bootstrap_sig_url", BOOTSTRAP_SIG);

		if (!out.contains("--noupdate"))
		{
			out.add("--noupdate");
		}

		return out.toArray(new String[0]);
	}

	private static void add(List<String> out, String key, String value)
	{
		for (String arg : out)
		{
			// Matches the bare flag or the --key= form, but not a longer key sharing the prefix,
			// such as --port2; with empty args every default is appended.
			if (arg.equals("--" + key) || arg.startsWith("--" + key + "="))
			{
				return; // never override settings already given
			}
		}
		out.add("--" + key + "=" + value);
	}
}
