import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import net.runelite.client.config.ConfigItem;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.plugins.config.TopLevelConfigPanel;
import net.runelite.client.plugins.loottracker.LootTrackerBox;
import net.runelite.client.plugins.loottracker.LootTrackerConfig;
import net.runelite.client.plugins.loottracker.LootTrackerItem;
import net.runelite.client.plugins.loottracker.LootTrackerPanel;

/**
 * Stand-in for the game client jar that GunerPatches changes, which no registry serves: only the
 * shapes the patches look for, and a main that prints what a user would see of them.
 */
public class client
{
	private static final String[] LOGIN_SCREENS = {"Welcome", "Login", "Authenticator"};

	/** The login index, stored times the inverse of getLoginIndex's multiplier. */
	static int loginState;

	public static int getLoginIndex()
	{
		return loginState * -1640531527;
	}

	static void placeWorldButton(JButton button)
	{
		int y = 463;
		button.setLocation(20, y);
	}

	public static void main(String[] args) throws Exception
	{
		System.out.println("Arguments: " + String.join(" ", args));
		new PluginManager().loadPlugins();
		System.out.println("Config tabs: " + String.join(", ", new TopLevelConfigPanel().getTabs()));

		LootTrackerPanel panel = new LootTrackerPanel();
		LootTrackerBox box = new LootTrackerBox("Goblin");
		box.addKill(List.of(new LootTrackerItem("Bones", 1, 150), new LootTrackerItem("Coins", 25, 1)));
		panel.addBox(box);
		System.out.println("Loot tracker grouped: " + panel.isGrouped());
		print("Loot tracker total", panel.getOverallGpLabel());
		print("Box header", box.getSubTitleLabel());
		System.out.println("Box header tooltip: " + box.getSubTitleLabel().getToolTipText());
		print("Box price", box.getPriceLabel());
		box.getItemToolTips().forEach(tip -> System.out.println("Item tooltip: " + tip));
		LootTrackerConfig config = (LootTrackerConfig) Proxy.newProxyInstance(client.class.getClassLoader(),
			new Class<?>[]{LootTrackerConfig.class}, InvocationHandler::invokeDefault);
		Method[] items = LootTrackerConfig.class.getDeclaredMethods();
		Arrays.sort(items, Comparator.comparing(Method::getName));
		for (Method item : items)
		{
			ConfigItem configItem = item.getAnnotation(ConfigItem.class);
			if (!configItem.hidden())
			{
				System.out.println("Loot tracker option: " + configItem.name() + " = " + item.invoke(config));
			}
		}

		JButton worldButton = new JButton("World switch");
		placeWorldButton(worldButton);
		System.out.println("World switch button y: " + worldButton.getY());
		int index = getLoginIndex();
		System.out.println("Login screen: " + index + " (" + LOGIN_SCREENS[index] + ")");
	}

	private static void print(String what, JLabel label)
	{
		System.out.println(what + ": " + (label.isVisible() ? label.getText() : "(hidden)"));
	}
}
