package net.runelite.client.plugins.loottracker;

/**
 * One price only; RuneLite's item keeps exchange and alchemy prices.
 */
public record LootTrackerItem(String name, int quantity, long price)
{
}
