package net.runelite.client.plugins.devtools;

import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;

/**
 * Empty: RuneLite's plugin adds a tools panel and overlays.
 */
@PluginDescriptor(name = "Developer Tools", developerPlugin = true)
public class DevToolsPlugin extends Plugin
{
}
