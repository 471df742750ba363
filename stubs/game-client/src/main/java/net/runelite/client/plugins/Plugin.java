package net.runelite.client.plugins;

public abstract class Plugin
{
	/**
	 * Public here, while the library declares startUp protected.
	 */
	public void startUp() throws Exception
	{
	}
}
