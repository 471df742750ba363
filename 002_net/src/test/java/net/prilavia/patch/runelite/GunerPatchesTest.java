/*
 * Applies each GunerPatches step to a fresh in-memory copy of the jar named by the client.jar
 * property. It then proves the effect from the lines that jar's client main prints when run in its
 * own class loader. Patches that need others get those first, and failure cases check the
 * IllegalStateException a patch throws when its target is missing or already changed.
 */
package net.prilavia.patch.runelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each patch on the stand-in client jar, read by running the patched client's main.
 */
class GunerPatchesTest
{
	private static final GunerPatches PATCHES = GunerPatches.INSTANCE;
	private static final String LOGIN_PROPERTIES = GunerPatches.PLUGIN_DIR + "login.properties";

	@TempDir
	Path dir;

	/**
	 * The jar is read anew on each call, so one test's patches never leak into another.
	 */
	private static InMemoryZip clientJar()
	{
		return InMemoryZip.read(Path.of(System.getProperty("client.jar")));
	}

	/** The lines the patched client prints. */
	private List<String> run(InMemoryZip zip) throws Exception
	{
		Path jar = Files.createTempFile(dir, "client", ".jar");
		zip.write(jar);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The parent is the platform loader, not the application loader, so every client and
		// plugin class comes from the patched jar rather than from the test class path.
		try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader()))
		{
			// System.out is swapped for the run and restored in finally, even if main throws;
			// autoflush makes each println reach the buffer.
			System.setOut(new PrintStream(printed, true));
			loader.loadClass("client").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		return printed.toString().lines().toList();
	}

	@Test
	void hideWorldButtonMovesTheButtonOffTheScreen() throws Exception
	{
		InMemoryZip zip = clientJar();

		// The patch reports one change on this jar, and the button ends at y -2000 instead of the
		// 463 that placeWorldButton sets.
		assertEquals(1, PATCHES.hideWorldButton(zip));
		assertTrue(run(zip).contains("World switch button y: -2000"));
	}

	@Test
	void theLoginPluginTakesTheClientPastTheWelcomeScreen() throws Exception
	{
		InMemoryZip zip = clientJar();
		PATCHES.writeLoginIndexInfo(zip);
		PATCHES.addLoginPlugin(zip);

		// login.properties names the static field and the multiplier getLoginIndex applies. The
		// plugin stores 1 times the multiplier's inverse, so getLoginIndex yields 1, the Login
		// screen.
		assertEquals("owner=client\nfield=loginState\nmultiplier=-1640531527\n", new String(zip.get(LOGIN_PROPERTIES)));
		// addLoginPlugin also brings in the add-on classes, GunerPluginFilter among them.
		assertTrue(zip.containsKey("net/runelite/client/guner/GunerPluginFilter.class"));
		assertTrue(run(zip).contains("Login screen: 1 (Login)"));
	}

	@Test
	void writeLoginIndexInfoLeavesAJarWithoutTheLoginIndexAsItWas() throws Exception
	{
		InMemoryZip noClient = clientJar();
		// One jar lacks client.class; the other has a client.class with no login getter, made by
		// copying in PluginManager's bytes.
		noClient.remove("client.class");
		InMemoryZip noGetter = clientJar();
		noGetter.put("client.class", noGetter.get("net/runelite/client/plugins/PluginManager.class"));

		PATCHES.writeLoginIndexInfo(noClient);
		PATCHES.writeLoginIndexInfo(noGetter);

		assertFalse(noClient.containsKey(LOGIN_PROPERTIES));
		assertFalse(noGetter.containsKey(LOGIN_PROPERTIES));
	}

	@Test
	void restrictPluginsStartsOnlyAllowedPlugins() throws Exception
	{
		InMemoryZip zip = clientJar();
		PATCHES.addLoginPlugin(zip);
		PATCHES.restrictPlugins(zip);

		List<String> out = run(zip);
		// Only the two allowed plugins start, in the jar's entry name order, which PluginManager
		// sorts.
		assertEquals(List.of("Plugin started: Guner Login", "Plugin started: Loot Tracker"),
			out.stream().filter(line -> line.startsWith("Plugin started")).toList());
		// Applying the patch again to the patched jar throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> PATCHES.restrictPlugins(zip));
	}

	@Test
	void removePluginHubTabDropsOnlyThatTab() throws Exception
	{
		InMemoryZip zip = clientJar();
		PATCHES.removePluginHubTab(zip);

		// Only the plugin hub tab disappears; the other two tabs stay, in their order.
		assertTrue(run(zip).contains("Config tabs: Configuration, Profiles"));
		zip.remove("net/runelite/client/plugins/config/TopLevelConfigPanel.class");
		// Without the panel class there is nothing to patch, and the patch throws instead of
		// skipping.
		assertThrows(IllegalStateException.class, () -> PATCHES.removePluginHubTab(zip));
	}

	@Test
	void hideLootValuesShowsKillsInsteadOfValues() throws Exception
	{
		InMemoryZip zip = clientJar();
		// Without addLoginPlugin's add-on classes in the jar, the patch throws.
		assertThrows(IllegalStateException.class, () -> PATCHES.hideLootValues(zip));
		PATCHES.addLoginPlugin(zip);
		PATCHES.hideLootValues(zip);

		List<String> out = run(zip);
		// Totals and prices are hidden, the header shows the kill count without a tooltip, item
		// tooltips show only name and quantity, and one option stays visible.
		assertTrue(out.containsAll(List.of("Loot tracker grouped: true", "Loot tracker total: (hidden)",
			"Box header: Kills: 1", "Box header tooltip: null", "Box price: (hidden)", "Item tooltip: Bones x 1",
			"Loot tracker option: Show ignored items = false")), String.join("\n", out));
		assertEquals(1, out.stream().filter(line -> line.startsWith("Loot tracker option")).count());
	}

	@Test
	void addLoginPluginRefusesAnAddOnsJarWithoutClasses() throws Exception
	{
		// An empty zip at guner/guner-client.bin, first on the loader's path, shadows the add-ons
		// resource of that name further along.
		Files.createDirectories(dir.resolve("guner"));
		new ZipOutputStream(Files.newOutputStream(dir.resolve("guner/guner-client.bin"))).close();
		List<URL> urls = new ArrayList<>(List.of(dir.toUri().toURL()));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			urls.add(Path.of(entry).toUri().toURL());
		}
		// GunerPatches and InMemoryZip are loaded again through this loader, so their resource
		// lookups find the empty zip first; the platform parent keeps the test's own copies of
		// these classes out.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()))
		{
			Class<?> patches = loader.loadClass(GunerPatches.class.getName());
			Object zip = loader.loadClass(InMemoryZip.class.getName()).getMethod("read", Path.class)
				.invoke(null, Path.of(System.getProperty("client.jar")));
			InvocationTargetException failure = assertThrows(InvocationTargetException.class,
				() -> patches.getMethod("addLoginPlugin", zip.getClass()).invoke(patches.getField("INSTANCE").get(null), zip));
			assertInstanceOf(IllegalStateException.class, failure.getCause());
		}
	}
}
