// Stand-in for a Bukkit server: loads plugins/*.jar, then plays the players' part from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {

	private static final List<JavaPlugin> plugins = new ArrayList<>();
	private static final CommandSender console = new CommandSender("console");

	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, ConsoleServer.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				if (!handle(line)) {
					return;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		handle("stop");
	}

	/** Loads and enables the plugin whose plugin.yml the class loader holds. */
	public static void load(ClassLoader classLoader) throws Exception {
		plugins.add(JavaPlugin.load(classLoader));
	}

	/** Runs the due tasks, then one action; false once the server stops. */
	public static boolean handle(String line) {
		// Due tasks run only when a line arrives, not on every tick as on a server, so a task
		// waits for the next line however late.
		Bukkit.getScheduler().runDueTasks();
		String[] words = line.trim().split(" ", 3);
		String action = words[0], name = words.length > 1 ? words[1] : "", rest = words.length > 2 ? words[2] : "";
		CommandSender sender = name.equals("console") && action.matches("cmd|tab") ? console : Bukkit.players.get(name);
		if (sender == null && action.matches("chat|cmd|tab|quit")) {
			System.out.println("Unknown player: " + name);
			return true;
		}
		switch (action) {
		case "join":
			Set<String> permissions = new HashSet<>(Arrays.asList(rest.split(" +")));
			Bukkit.players.put(name, new Player(name, permissions.remove("op"), permissions));
			break;
		case "chat":
			// The event fires on the same thread as the line, unlike a server, which fires it
			// asynchronously for chat a player types.
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent((Player) sender, rest);
			Bukkit.getPluginManager().callEvent(chat);
			if (!chat.isCancelled()) {
				System.out.println("<" + name + "> " + rest);
			}
			break;
		case "cmd":
		case "tab":
			// tab completes an empty word after the given ones
			String[] parts = (action.equals("tab") ? rest + " " : rest).split(" +", -1);
			String[] args = Arrays.copyOfRange(parts, 1, parts.length);
			PluginCommand command = null;
			for (JavaPlugin plugin : plugins) {
				command = command != null ? command : plugin.getCommand(parts[0]);
			}
			if (command == null) {
				System.out.println("Unknown command: " + parts[0]);
			} else if (action.equals("tab")) {
				List<String> list = command.tabComplete(sender, parts[0], args);
				// no list: the player names, as a server does
				System.out.println(list != null ? list : Bukkit.players.keySet());
			} else if (!command.execute(sender, parts[0], args)) {
				sender.sendMessage("Usage: /" + parts[0]);
			}
			break;
		case "quit":
			Bukkit.getPluginManager().callEvent(new PlayerQuitEvent((Player) sender));
			Bukkit.players.remove(name);
			break;
		case "stop":
			plugins.forEach(JavaPlugin::onDisable);
			return false;
		default:
			System.out.println("Unknown action: " + action);
		}
		return true;
	}
}
