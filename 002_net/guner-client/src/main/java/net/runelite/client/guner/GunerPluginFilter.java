package net.runelite.client.guner;

import java.util.Set;
import net.runelite.client.plugins.PluginDescriptor;

/**
 * Decides, in place of PluginManager's developer plugin check, which plugins stay unloaded.
 */
public final class GunerPluginFilter
{
	private static final Set<String> ALLOWED = Set.of("Guner Login", "Loot Tracker");

	private GunerPluginFilter()
	{
	}

	public static boolean skip(PluginDescriptor descriptor)
	{
		return descriptor.developerPlugin() || !ALLOWED.contains(descriptor.name());
	}
}
