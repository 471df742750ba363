package net.runelite.client.plugins.loottracker;

import net.runelite.client.config.ConfigItem;

public interface LootTrackerConfig
{
	/**
	 * A plain string here; RuneLite's config returns a price-type enum constant.
	 */
	@ConfigItem(name = "Price type")
	default String priceType()
	{
		return "Grand Exchange";
	}

	@ConfigItem(name = "Show price type")
	default boolean showPriceType()
	{
		return true;
	}

	@ConfigItem(name = "NPC kill chat message")
	default boolean npcKillChatMessage()
	{
		return true;
	}

	@ConfigItem(name = "PvP kill chat message")
	default boolean pvpKillChatMessage()
	{
		return true;
	}

	@ConfigItem(name = "Show raids loot value")
	default boolean showRaidsLootValue()
	{
		return true;
	}

	@ConfigItem(name = "Show ignored items")
	default boolean showIgnoredItems()
	{
		return false;
	}
}
