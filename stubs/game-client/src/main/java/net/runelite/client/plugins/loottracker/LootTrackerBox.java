package net.runelite.client.plugins.loottracker;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LootTrackerBox extends JPanel
{
	private final JLabel priceLabel = new JLabel();
	private final JLabel subTitleLabel = new JLabel();
	private final List<LootTrackerItem> items = new ArrayList<>();
	private int kills;

	public LootTrackerBox(String title)
	{
		add(new JLabel(title));
		add(subTitleLabel);
		add(priceLabel);
	}

	public void addKill(List<LootTrackerItem> drops)
	{
		kills++;
		items.addAll(drops);
		rebuild();
	}

	public long getKills()
	{
		return kills;
	}

	public long getTotalPrice()
	{
		return items.stream().mapToLong(item -> item.price() * item.quantity()).sum();
	}

	void rebuild()
	{
		long killCount = getKills();
		subTitleLabel.setText(killCount > 1 ? "x " + killCount : "");
		subTitleLabel.setToolTipText(String.format("%,d gp per kill", getTotalPrice() / killCount));
		priceLabel.setText(String.format("%,d gp", getTotalPrice()));
	}

	static String buildToolTip(LootTrackerItem item)
	{
		return item.name() + " x " + item.quantity() + " (" + String.format("%,d", item.price() * item.quantity()) + " gp)";
	}

	public List<String> getItemToolTips()
	{
		return items.stream().map(LootTrackerBox::buildToolTip).toList();
	}

	public JLabel getPriceLabel()
	{
		return priceLabel;
	}

	public JLabel getSubTitleLabel()
	{
		return subTitleLabel;
	}
}
