// Stand-in for the Bukkit API: a plugin's main class, loaded from its plugin.yml as a server does.
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

	private final Map<String, PluginCommand> commands = new HashMap<>();

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** The command of that name that plugin.yml declares, else null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	/**
	 * Reads plugin.yml from the class loader, creates the class that main names, gives it the
	 * commands that plugin.yml declares and enables it.
	 */
	public static JavaPlugin load(ClassLoader classLoader) throws Exception {
		Map<?, ?> description;
		try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, classLoader)
				.getDeclaredConstructor().newInstance();
		if (description.get("commands") instanceof Map) {
			for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
				// Only the command names are taken; aliases in plugin.yml are not registered,
				// unlike Bukkit.
				plugin.commands.put(name.toString(), new PluginCommand());
			}
		}
		plugin.onEnable();
		return plugin;
	}
}
