package net.runelite.client.plugins.loottracker;

/**
 * Loot tracker texts without value figures.
 */
public final class GunerLootText
{
	private GunerLootText()
	{
	}

	/**
	 * Takes the place of LootTrackerBox.buildToolTip.
	 */
	public static String tooltip(LootTrackerItem item)
	{
		return item.name() + " x " + item.quantity();
	}
}
