/*
 * Unlike RuneLite, which injects plugins with Guice, starts enabled ones later and allows
 * developer plugins in developer mode, this stub starts each non-developer plugin at once.
 */
package net.runelite.client.plugins;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginManager
{
	/**
	 * Starts every plugin class of the client jar, but developer plugins.
	 */
	public List<Plugin> loadPlugins() throws Exception
	{
		List<Plugin> started = new ArrayList<>();
		for (Class<?> type : pluginClasses())
		{
			PluginDescriptor descriptor = type.getAnnotation(PluginDescriptor.class);
			if (descriptor.developerPlugin())
			{
				continue;
			}
			Plugin plugin = (Plugin) type.getDeclaredConstructor().newInstance();
			plugin.startUp();
			System.out.println("Plugin started: " + descriptor.name());
			started.add(plugin);
		}
		return started;
	}

	private static List<Class<?>> pluginClasses() throws Exception
	{
		File jar = new File(PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> plugins = new ArrayList<>();
		try (JarFile file = new JarFile(jar))
		{
			for (JarEntry entry : file.stream().sorted((a, b) -> a.getName().compareTo(b.getName())).toList())
			{
				String name = entry.getName();
				if (!name.startsWith("net/runelite/client/plugins/") || !name.endsWith(".class"))
				{
					continue;
				}
				Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
					PluginManager.class.getClassLoader());
				if (Plugin.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())
					&& type.isAnnotationPresent(PluginDescriptor.class))
				{
					plugins.add(type);
				}
			}
		}
		return plugins;
	}
}
