/*
 * Reads the client jar into memory, applies the six patches, and writes the result beside the
 * source as a "-guner.jar" file. It then runs that jar's manifest main class in a child JVM taken
 * from this JVM's java.home. The user's arguments come first, with GunerDefaults filling in the
 * rest, and the launcher exits with the child's exit code.
 */
package net.runelite.launcher;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import net.prilavia.patch.runelite.GunerPatches;
import net.prilavia.patch.runelite.InMemoryZip;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Patches the client jar named by the system property {@value #CLIENT_JAR} and starts it with
 * {@link GunerDefaults#apply(String[])} applied to this program's arguments.
 */
public final class GunerLauncher
{
	public static final String CLIENT_JAR = "client.jar";

	private static final Logger LOGGER = LoggerFactory.getLogger(GunerLauncher.class);

	private GunerLauncher()
	{
	}

	public static void main(String[] args) throws Exception
	{
		String clientJar = System.getProperty(CLIENT_JAR);
		if (clientJar == null)
		{
			LOGGER.error("No client jar: set -D{}=<path>", CLIENT_JAR);
			// Exits with status 2 when the property is missing; System.exit does not return, so a
			// null path never reaches Path.of.
			System.exit(2);
		}
		Path source = Path.of(clientJar).toAbsolutePath();
		InMemoryZip zip = InMemoryZip.read(source);
		// addLoginPlugin must run before hideLootValues, which throws IllegalStateException on a
		// jar without the add-on classes.
		GunerPatches.INSTANCE.hideWorldButton(zip);
		GunerPatches.INSTANCE.writeLoginIndexInfo(zip);
		GunerPatches.INSTANCE.addLoginPlugin(zip);
		GunerPatches.INSTANCE.restrictPlugins(zip);
		GunerPatches.INSTANCE.removePluginHubTab(zip);
		GunerPatches.INSTANCE.hideLootValues(zip);
		// client.jar becomes client-guner.jar, and a name without .jar, such as client, also gets
		// -guner.jar appended.
		Path patched = source.resolveSibling(source.getFileName().toString().replaceFirst("(\\.jar)?$", "-guner.jar"));
		zip.write(patched);

		// Main-Class comes from the patched jar's own manifest, which InMemoryZip.read kept as an
		// ordinary entry.
		String mainClass = new Manifest(new ByteArrayInputStream(zip.get("META-INF/MANIFEST.MF")))
			.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
		List<String> command = new ArrayList<>(List.of(
			Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", patched.toString(), mainClass));
		command.addAll(Arrays.asList(GunerDefaults.apply(args)));
		LOGGER.info("Starting {}", patched);
		// inheritIO passes the child's output straight through, so whoever runs the launcher sees
		// the client's printed lines.
		System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}
