package net.runelite.client.plugins.loottracker;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LootTrackerPanel extends JPanel
{
	private final JLabel overallGpLabel = new JLabel();
	private long overallGp;
	private boolean grouped;

	public LootTrackerPanel()
	{
		add(overallGpLabel);
	}

	public void addBox(LootTrackerBox box)
	{
		add(box);
		overallGp += box.getTotalPrice();
		overallGpLabel.setText(String.format("Total value: %,d gp", overallGp));
	}

	/**
	 * Only sets the flag; RuneLite's panel also rebuilds its boxes.
	 */
	private void changeGrouping(boolean group)
	{
		grouped = group;
	}

	public boolean isGrouped()
	{
		return grouped;
	}

	public JLabel getOverallGpLabel()
	{
		return overallGpLabel;
	}
}
