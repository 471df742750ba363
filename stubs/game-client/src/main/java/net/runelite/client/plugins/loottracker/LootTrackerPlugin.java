package net.runelite.client.plugins.loottracker;

import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;

/**
 * Empty: RuneLite's plugin tracks drops and adds a sidebar panel.
 */
@PluginDescriptor(name = "Loot Tracker")
public class LootTrackerPlugin extends Plugin
{
}
