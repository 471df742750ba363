package net.runelite.client.plugins.gunerlogin;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;

/**
 * Takes the client past its welcome screen, to the login index that login.properties (written
 * beside this class by GunerPatches.writeLoginIndexInfo) says where to store.
 */
@PluginDescriptor(name = "Guner Login")
public class GunerLoginPlugin extends Plugin
{
	/** The screen after the welcome screen. */
	private static final int LOGIN_SCREEN = 1;

	@Override
	public void startUp() throws Exception
	{
		Properties info = new Properties();
		try (InputStream in = GunerLoginPlugin.class.getResourceAsStream("login.properties"))
		{
			if (in == null)
			{
				return;
			}
			info.load(in);
		}
		Field field = Class.forName(info.getProperty("owner"), true, GunerLoginPlugin.class.getClassLoader())
			.getDeclaredField(info.getProperty("field"));
		field.setAccessible(true);
		field.setInt(null, LOGIN_SCREEN * inverse(Integer.parseInt(info.getProperty("multiplier"))));
	}

	/**
	 * The inverse of an odd int modulo 2^32 (Newton's iteration: 3 correct bits, doubled four times).
	 */
	static int inverse(int odd)
	{
		int x = odd;
		for (int i = 0; i < 4; i++)
		{
			x *= 2 - odd * x;
		}
		return x;
	}
}
