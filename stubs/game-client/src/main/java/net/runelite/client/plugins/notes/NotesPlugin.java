package net.runelite.client.plugins.notes;

import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;

/**
 * Empty: RuneLite's plugin adds a notes sidebar panel.
 */
@PluginDescriptor(name = "Notes")
public class NotesPlugin extends Plugin
{
}
