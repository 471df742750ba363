package net.runelite.client.plugins.config;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Icon stays a file name; RuneLite's tabs load and show it.
 */
public class TopLevelConfigPanel extends JPanel
{
	private final List<String> tabs = new ArrayList<>();

	public TopLevelConfigPanel()
	{
		addTab("Configuration", "config_icon.png", "Configuration");
		addTab("Profiles", "profiles_icon.png", "Profiles");
		addTab("Plugin Hub", "plugin_hub_icon.png", "Plugin Hub");
	}

	private JLabel addTab(String name, String icon, String toolTip)
	{
		JLabel tab = new JLabel(name);
		tab.setName(icon);
		tab.setToolTipText(toolTip);
		add(tab);
		tabs.add(name);
		return tab;
	}

	public List<String> getTabs()
	{
		return tabs;
	}
}
