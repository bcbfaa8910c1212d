/*
 * Serves as the plugin entry point and holds all shared state in static fields: the settings, the
 * banned-word and blocked-link lists, and the chat messages read by the command and the chat
 * listener. onEnable stores the instance, registers the listener and the command, then loads
 * config.yml and language.yml. loadWords and languageLoad fill in missing keys with defaults, save
 * the files and copy the values into the fields. reloadList re-reads both files without writing
 * them. Message and prefix values have every "&" turned into "§". Settings are stored as strings
 * and parsed into booleans and numbers.
 */
package de.telvaria.main;

import de.telvaria.CMDs.CMD_chatfilter;
import de.telvaria.Events.Chat_Event;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Set in onEnable, and used by the chat listener as the owner of its scheduled cooldown tasks.
	 */
	public static Plugin plugin;
	// read by the chat threads while commands and reloads change them on the main thread
	public static List<String> bannedWords = new CopyOnWriteArrayList<String>();
	public static List<String> blockedLinks = new CopyOnWriteArrayList<String>();
	public static String Prefix = "§7[§6ChatFilter§7] ";
	/**
	 * usePerm chooses between permission nodes (true) and operator status (false) as the access
	 * check in the command and the listener.
	 */
	public static boolean usePerm = true, blockLinks = false, getNotifications = false, blockCaps = false;
	/**
	 * A share of all characters, spaces included, that the uppercase count must exceed before a
	 * message is cancelled. At 0.5, more than half must be capitals.
	 */
	public static double procent = 0.5;
	public static boolean antiSpam = true;
	/**
	 * The chat listener multiplies this by 20 ticks to get the cooldown, so 1 gives a wait of
	 * about one second between messages.
	 */
	public static int messagesPerSecond = 1;

	/**
	 * Used only until languageLoad replaces it with the converted value from language.yml.
	 */
	public static String postLink = "&cYou're not permitted to do that!";
	public static String blackWord = "&cThat word is blacklisted!";
	public static String upperCases = "&cPlease don't write with caps!";
	public static String notification = "&cThe player &7%PLAYER% &ctried to send a Chat message:";
	public static String noPerms = "&cYou don't have Permission to do that!";
	public static String reloadList = "&2The list was successfully reloaded!";
	public static String addWord = "&cYou added a word to the blacklist!";
	public static String removeWord = "&cYou removed a word from the blacklist!";
	public static String alreadyAtBL = "&cThis word is already at the Blacklist!";
	public static String notAtBL = "&cThis word is not at the Blacklist!";
	public static String noSpam = "&cPlease don't Spam! Wait a moment before sending another message.";

	/**
	 * These are loaded once when the class loads, before onEnable runs. A file that is missing or
	 * cannot be read gives an empty configuration. The paths are relative to the server's working
	 * directory.
	 */
	public static File germanFile = new File("plugins//ChatFilter//language//german.yml");
	public static YamlConfiguration germanCfg = YamlConfiguration.loadConfiguration(germanFile);
	public static File languageFile = new File("plugins//ChatFilter//language//language.yml");
	public static YamlConfiguration languageCfg = YamlConfiguration.loadConfiguration(languageFile);
	public static File file = new File("plugins//ChatFilter//config//config.yml");
	public static YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

	@Override
	public void onEnable() {
		System.out.println("ChatFilter enabled! " + ChatColor.GRAY + "by Tobrin");
		plugin = this;
		// Settings load before messages. Both fill the static fields that the listener reads on
		// chat threads.
		onInit();
		loadWords();
		languageLoad();
	}

	@Override
	public void onDisable() {
		System.out.println("ChatFilter disabled! " + ChatColor.GRAY + "by Tobrin");
	}

	private void onInit() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new Chat_Event(), this);
		getCommand("chatfilter").setExecutor(new CMD_chatfilter());
		// CMD_chatfilter has no fields, so separate instances for the executor and the completer
		// act the same.
		getCommand("chatfilter").setTabCompleter(new CMD_chatfilter());
	}

	private void languageLoad() {
		// A new file starts empty, so every default below is copied into it and saved.
		if (!languageFile.exists()) {
			try {
				languageFile.createNewFile();
			} catch (IOException e) {
			}
		} else {
			try {
				languageCfg.load(languageFile);
			} catch (IOException | InvalidConfigurationException e) {
				// a language.yml that does not load is not overwritten; the field messages stay in use
				e.printStackTrace();
				return;
			}
		}

		// With copyDefaults(true), only missing keys are written. For example, a file that holds
		// just noPerms keeps its own text and gains the other ten keys.
		languageCfg.addDefault("postLink", "&cYou are not permitted to do that!");
		languageCfg.addDefault("blackWord", "&cThat word is blacklisted!");
		languageCfg.addDefault("upperCases", "&cPlease do not write with caps!");
		languageCfg.addDefault("notification", "&cThe player &7%PLAYER% &ctried to send a Chat message:");
		languageCfg.addDefault("noPerms", "&cYou do not have Permission to do that!");
		languageCfg.addDefault("reloadList", "&2The list was successfully reloaded!");
		languageCfg.addDefault("addWord", "&cYou added a word to the blacklist!");
		languageCfg.addDefault("removeWord", "&cYou removed a word from the blacklist!");
		languageCfg.addDefault("alreadyAtBL", "&cThis word is already at the Blacklist!");
		languageCfg.addDefault("notAtBL", "&cThis word is not at the Blacklist!");
		languageCfg.addDefault("noSpam", "&cPlease don't Spam! Wait a moment before sending another message.");
		languageCfg.options().copyDefaults(true);
		try {
			languageCfg.save(languageFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every "&" is replaced, including one meant as a plain character in the text.
		postLink = languageCfg.getString("postLink").replace("&", "§");
		blackWord = languageCfg.getString("blackWord").replace("&", "§");
		upperCases = languageCfg.getString("upperCases").replace("&", "§");
		notification = languageCfg.getString("notification").replace("&", "§");
		noPerms = languageCfg.getString("noPerms").replace("&", "§");
		reloadList = languageCfg.getString("reloadList").replace("&", "§");
		addWord = languageCfg.getString("addWord").replace("&", "§");
		removeWord = languageCfg.getString("removeWord").replace("&", "§");
		alreadyAtBL = languageCfg.getString("alreadyAtBL").replace("&", "§");
		notAtBL = languageCfg.getString("notAtBL").replace("&", "§");
		noSpam = languageCfg.getString("noSpam").replace("&", "§");

		// german.yml is only filled with its missing keys and saved. Nothing here copies its
		// values into the message fields.
		germanCfg.addDefault("postLink", "&cDu darfst keine Links versenden!");
		germanCfg.addDefault("blackWord", "&cDieses Wort ist auf der Blacklist!");
		germanCfg.addDefault("upperCases", "&cBitte schreibe nicht in Großbuchstaben!");
		germanCfg.addDefault("notification", "&cDer Spieler &7%PLAYER% &chat versucht eine Nachricht zu schreiben:");
		germanCfg.addDefault("noPerms", "&cDu hast dafür keine Rechte!");
		germanCfg.addDefault("reloadList", "&2Die Liste wurd erfolgreich neu geladen!");
		germanCfg.addDefault("addWord", "&cDu hast ein Wort zur Blacklist hinzugefügt!");
		germanCfg.addDefault("removeWord", "&cDu hast ein Wort von der Blacklist gelöscht!");
		germanCfg.addDefault("alreadyAtBL", "&cDieses Wort ist bereits auf der Blacklist!");
		germanCfg.addDefault("notAtBL", "&cDieses Wort ist nicht auf der Blacklist!");
		germanCfg.addDefault("noSpam",
				"&cBitte nicht Spammen, warte einen Moment bis du eine weitere Nachricht verschickst.");
		germanCfg.options().copyDefaults(true);
		try {
			germanCfg.save(germanFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once from onEnable. On first start it seeds the lists, so those seeded entries become
	 * the defaults saved to config.yml.
	 */
	public static void loadWords() {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
			// On first start the lists are empty, so this seed word and the link fragments from
			// links() become the only entries.
			bannedWords.add("bad-word");
			links();
		} else {
			try {
				cfg.load(file);
			} catch (IOException | InvalidConfigurationException e) {
				// a config.yml that does not load is not overwritten; the field defaults stay in use
				e.printStackTrace();
				return;
			}
		}

		cfg.addDefault("Prefix", "&7[&6ChatFilter&7] ");
		// Settings are stored as strings. Boolean.valueOf gives true only for "true" in any case,
		// and false for anything else.
		cfg.addDefault("getNotifications", "true");
		cfg.addDefault("BlockUppercase", "true");
		cfg.addDefault("ProcentOfUppercase", "0.5");
		cfg.addDefault("BlockLinks", "true");
		cfg.addDefault("antiSpam", "true");
		cfg.addDefault("messagesPerSecond", "1");
		// On a later start these lists are still empty here, so a config.yml without these keys
		// gains empty lists.
		cfg.addDefault("BlockedLinks", blockedLinks);
		cfg.addDefault("BannedWords", bannedWords);
		cfg.options().copyDefaults(true);
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On first start the lists already hold the seeded entries, which are also the defaults
		// read here, so the saved copy is read first and the lists are cleared before refilling.
		List<String> words = cfg.getStringList("BannedWords"), links = cfg.getStringList("BlockedLinks");
		bannedWords.clear();
		bannedWords.addAll(words);
		blockedLinks.clear();
		blockedLinks.addAll(links);
		Prefix = cfg.getString("Prefix").replace("&", "§");
		blockLinks = Boolean.valueOf(cfg.getString("BlockLinks"));
		getNotifications = Boolean.valueOf(cfg.getString("getNotifications"));
		blockCaps = Boolean.valueOf(cfg.getString("BlockUppercase"));
		// A value that is not a number throws NumberFormatException out of this method. The fields
		// after it then keep their old values.
		procent = Double.valueOf(cfg.getString("ProcentOfUppercase"));
		antiSpam = Boolean.valueOf(cfg.getString("antiSpam"));
		messagesPerSecond = Integer.valueOf(cfg.getString("messagesPerSecond"));
		// These lines are console output only. Nothing reads them.
		System.out.println("Please ignore");
		System.out.println("Debug: Banned Words: " + bannedWords.toString());
		System.out.println("Debug: Banned Links: " + blockedLinks.toString());
		System.out.println("Debug: Block Links: " + blockLinks);
		System.out.println("Debug: Block Uppercases: " + blockCaps);
		System.out.println("Debug: Procent of Uppercases: " + procent);
	}

	/**
	 * The whole cfg object is saved, not just this key, so hand edits made to config.yml since the
	 * last load or reload are overwritten.
	 */
	public static void setList() {
		cfg.set("BannedWords", bannedWords);
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chat words are matched against these by substring. For example, ".me" also matches any word
	 * that merely contains ".me".
	 */
	private static void links() {
		blockedLinks.add(".de");
		blockedLinks.add(".com");
		blockedLinks.add(".xxx");
		blockedLinks.add(".at");
		blockedLinks.add(".eu");
		blockedLinks.add(".org");
		blockedLinks.add(".me");
		blockedLinks.add("www.");
		blockedLinks.add("https");
		blockedLinks.add("http");

	}

	/** False when a file does not load; the old values then stay in use. */
	public static boolean reloadList() {
		// config.yml is loaded first. If language.yml then fails, cfg already holds the new file
		// while every field keeps its old value.
		try {
			cfg.load(file);
			languageCfg.load(languageFile);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		bannedWords.clear();
		bannedWords.addAll(cfg.getStringList("BannedWords"));
		blockedLinks.clear();
		blockedLinks.addAll(cfg.getStringList("BlockedLinks"));
		// Parsing follows the same rules as loadWords, so a bad number also throws here, partway
		// through the updates.
		Prefix = cfg.getString("Prefix").replace("&", "§");
		blockLinks = Boolean.valueOf(cfg.getString("BlockLinks"));
		getNotifications = Boolean.valueOf(cfg.getString("getNotifications"));
		blockCaps = Boolean.valueOf(cfg.getString("BlockUppercase"));
		procent = Double.valueOf(cfg.getString("ProcentOfUppercase"));
		antiSpam = Boolean.valueOf(cfg.getString("antiSpam"));
		messagesPerSecond = Integer.valueOf(cfg.getString("messagesPerSecond"));

		// Messages are converted the same way as in languageLoad, but language.yml is not
		// rewritten with defaults.
		postLink = languageCfg.getString("postLink").replace("&", "§");
		blackWord = languageCfg.getString("blackWord").replace("&", "§");
		upperCases = languageCfg.getString("upperCases").replace("&", "§");
		notification = languageCfg.getString("notification").replace("&", "§");
		noPerms = languageCfg.getString("noPerms").replace("&", "§");
		reloadList = languageCfg.getString("reloadList").replace("&", "§");
		addWord = languageCfg.getString("addWord").replace("&", "§");
		removeWord = languageCfg.getString("removeWord").replace("&", "§");
		alreadyAtBL = languageCfg.getString("alreadyAtBL").replace("&", "§");
		notAtBL = languageCfg.getString("notAtBL").replace("&", "§");
		noSpam = languageCfg.getString("noSpam").replace("&", "§");
		return true;
	}
}
