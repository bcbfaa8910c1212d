/*
 * Drives the chat filter plugin through the console server. Setup wipes the plugins folder,
 * enables the plugin while capturing its output and joins four players with fixed permissions.
 * Each test feeds text lines to the server through run, then checks the captured output or the
 * YAML files on disk. In that output, "[name] text" is a message sent to a player and "<name>
 * text" is chat that got through. Players, cooldowns and files are shared across tests, so a test
 * that edits a file restores it.
 */
package de.telvaria;

import de.telvaria.main.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import standin.ConsoleServer;

/**
 * Main enabled once on a fresh working folder through the stand-in server, then driven by the
 * console server's lines; each test reads what the players were sent and the files on disk.
 */
class ChatFilterTest {

	static final Path CONFIG = Path.of("plugins/ChatFilter/config/config.yml");
	static final Path LANGUAGE = Path.of("plugins/ChatFilter/language/language.yml");
	static final String PREFIX = "§7[§6ChatFilter§7] ";
	static String enabled;

	@BeforeAll
	static void enable() throws Exception {
		// Reverse order puts a folder's contents before the folder, so each folder is empty when
		// deleted and the plugin must write every file anew.
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		enabled = printed(() -> ConsoleServer.load(ChatFilterTest.class.getClassLoader()));
		// admin is an operator and so holds every permission, and watcher receives notifications.
		// The spam bypass lets alice, bob and watcher chat repeatedly without a cooldown.
		run("join admin op", "join watcher chatfilter.notifications chatfilter.ignore.spam",
				"join alice chatfilter.ignore.spam", "join bob chatfilter.ignore.spam");
	}

	interface Action {
		void run() throws Exception;
	}

	/** Gives what the action printed. */
	static String printed(Action action) throws Exception {
		// The buffer is UTF-8 so the § signs survive, and the old stream returns in finally even
		// when the action throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	/** Hands the lines to the console server and gives what they printed. */
	static String run(String... lines) throws Exception {
		return printed(() -> Arrays.stream(lines).forEach(ConsoleServer::handle));
	}

	static Map<String, Object> yaml(Path path) throws IOException {
		return new Yaml().load(Files.readString(path));
	}

	static int count(String text, String part) {
		// part is a regular expression, and the limit -1 keeps trailing empty pieces so a match at
		// the very end still counts: "x[a]" split on \[a\] gives ["x", ""], one match.
		return text.split(part, -1).length - 1;
	}

	@Test
	void enableWritesEveryDefaultAndSeedsTheListsOnce() throws Exception {
		assertTrue(enabled.contains("ChatFilter enabled!"));
		assertTrue(enabled.contains("Debug: Banned Words: [bad-word]\n"));
		assertTrue(enabled.contains("Debug: Banned Links: [.de, .com, .xxx, .at, .eu, .org, .me, www., https, http]\n"));
		Map<String, Object> config = yaml(CONFIG);
		assertEquals(Set.of("Prefix", "getNotifications", "BlockUppercase", "ProcentOfUppercase", "BlockLinks",
				"antiSpam", "messagesPerSecond", "BlockedLinks", "BannedWords"), config.keySet());
		assertEquals(List.of("bad-word"), config.get("BannedWords"));
		Set<String> messages = Set.of("postLink", "blackWord", "upperCases", "notification", "noPerms", "reloadList",
				"addWord", "removeWord", "alreadyAtBL", "notAtBL", "noSpam");
		assertEquals(messages, yaml(LANGUAGE).keySet());
		assertEquals(messages, yaml(Path.of("plugins/ChatFilter/language/german.yml")).keySet());
		String saved = Files.readString(CONFIG);
		try {
			// The unclosed flow list makes the file unparsable; loadWords must then leave it as it
			// was, byte for byte, rather than write defaults over it.
			Files.writeString(CONFIG, "Prefix: [oops\n" + saved);
			Main.loadWords();
			assertEquals("Prefix: [oops\n" + saved, Files.readString(CONFIG));
		} finally {
			Files.writeString(CONFIG, saved);
		}
	}

	@Test
	void blacklistedWordIsCancelledAndNotified() throws Exception {
		// alice has no bypass, so nothing is echoed. She gets the reason and watcher gets two
		// notification lines, while bob gets nothing.
		String out = run("chat alice this is bad-word");
		assertTrue(out.contains("[alice] " + PREFIX + "§cThat word is blacklisted!"));
		assertTrue(out.contains("[watcher] " + PREFIX + "§cThe player §7alice §ctried to send a Chat message:"));
		assertTrue(out.contains("[watcher] " + PREFIX + "§7this is bad-word"));
		assertFalse(out.contains("[bob]") || out.contains("<alice>"));
		assertEquals("<alice> this is fine\n", run("chat alice this is fine"));
	}

	@Test
	void linkIsCancelledOnceUnlessPermitted() throws Exception {
		// Two links and a banned word must yield one reply and one notification, and the reply is
		// the link message, so the link check decides alone.
		String out = run("chat alice see www.a.de and bad-word www.b.de");
		assertEquals(1, count(out, "\\[alice\\]"));
		assertEquals(1, count(out, "\\[watcher\\] .*tried"));
		assertTrue(out.contains("[alice] " + PREFIX + "§cYou are not permitted to do that!"));
		run("join linker chatfilter.ignore.postlink chatfilter.ignore.spam");
		assertEquals("<linker> see www.example.com\n", run("chat linker see www.example.com"));
	}

	@Test
	void capitalsAreCancelledFromTheirShare() throws Exception {
		// HEllo has 2 capitals in 5 letters (40%) and Hi has 1 in 2 (50%); both must pass.
		assertEquals("<alice> HEllo\n<alice> Hi\n", run("chat alice HEllo", "chat alice Hi"));
		// HELlo has 3 in 5 (60%), which is cancelled with a reply to alice only and no
		// notification.
		assertEquals("[alice] " + PREFIX + "§cPlease do not write with caps!\n", run("chat alice HELlo"));
	}

	@Test
	void spamIsCancelledWithinTheCooldownUntilQuit() throws Exception {
		assertEquals("<carol> one\n", run("join carol", "chat carol one"));
		assertTrue(run("chat carol two").contains("[carol] " + PREFIX + "§cPlease don't Spam!"));
		// Outlasts the cooldown; the console server runs due scheduled tasks only when the next
		// line arrives.
		Thread.sleep(1100);
		assertEquals("<carol> three\n", run("chat carol three"));
		// Quitting and rejoining must clear the cooldown, though three was sent just before.
		assertEquals("<carol> four\n", run("quit carol", "join carol", "chat carol four"));
		assertEquals("<bob> five\n<bob> six\n", run("chat bob five", "chat bob six"));
	}

	@Test
	void addAndRemoveStoreTheWordAtOnce() throws Exception {
		String out = run("cmd admin chatfilter add Foo");
		assertEquals("[admin] " + PREFIX + "§cYou added a word to the blacklist!\n[admin] sound ENTITY_PLAYER_LEVELUP\n", out);
		assertEquals(List.of("bad-word", "foo"), yaml(CONFIG).get("BannedWords"));
		assertTrue(run("chat alice say FOO").contains("blacklisted"));
		assertTrue(run("cmd admin chatfilter add foo").contains("§cThis word is already at the Blacklist!"));
		assertTrue(run("cmd admin chatfilter remove FOO").contains("§cYou removed a word from the blacklist!"));
		assertEquals(List.of("bad-word"), yaml(CONFIG).get("BannedWords"));
		assertTrue(run("cmd admin chatfilter remove foo").contains("§cThis word is not at the Blacklist!"));
	}

	@Test
	void reloadTakesTheEditedFiles() throws Exception {
		String config = Files.readString(CONFIG), language = Files.readString(LANGUAGE);
		// Relies on the saved text, where BlockUppercase is the quoted string 'true' and
		// BannedWords is a block list.
		Files.writeString(CONFIG, config.replace("BlockUppercase: 'true'", "BlockUppercase: false")
				.replace("BannedWords:\n", "BannedWords:\n- zap\n"));
		Files.writeString(LANGUAGE, language.replace("&cThat word is blacklisted!", "&cNope"));
		try {
			assertTrue(run("cmd admin chatfilter reload").contains("§2The list was successfully reloaded!"));
			// An all-caps banned word must get the new word message and no caps message, which
			// shows both files were reread.
			String out = run("chat alice ZAP");
			assertTrue(out.contains("[alice] " + PREFIX + "§cNope\n") && !out.contains("caps"));
		} finally {
			Files.writeString(CONFIG, config);
			Files.writeString(LANGUAGE, language);
			run("cmd admin chatfilter reload");
		}
	}

	@Test
	void onlyManagersMayManage() throws Exception {
		assertEquals("[alice] " + PREFIX + "§cYou do not have Permission to do that!\n", run("cmd alice chatfilter reload"));
		assertEquals("[admin] " + PREFIX + "§cSyntax: /chatfilter <add/remove> <word>\n[admin] " + PREFIX
				+ "§cSyntax: /chatfilter reload\n", run("cmd admin chatfilter add a b"));
		// Empty output means the plugin sent the console nothing and the command returned true,
		// since false would print a usage line.
		assertEquals("", run("cmd console chatfilter add bar"));
	}

	@Test
	void tabCompletesSubcommandsThenTheBlacklist() throws Exception {
		// With only the command typed, the single empty argument completes to the three
		// subcommands in this order.
		assertEquals("[reload, add, remove]\n", run("tab admin chatfilter"));
		assertEquals("[bad-word]\n", run("tab admin chatfilter remove"));
	}

	@Test
	void stopDisables() throws Exception {
		assertTrue(run("stop").contains("ChatFilter disabled!"));
	}
}
