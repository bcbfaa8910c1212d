package de.telvaria;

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
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			ConsoleServer.load(ChatFilterTest.class.getClassLoader());
		} finally {
			System.setOut(out);
		}
		enabled = buffer.toString(StandardCharsets.UTF_8);
		run("join admin op", "join watcher chatfilter.notifications chatfilter.ignore.spam",
				"join alice chatfilter.ignore.spam", "join bob chatfilter.ignore.spam");
	}

	/** Hands the lines to the console server and gives what they printed. */
	static String run(String... lines) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			for (String line : lines) {
				ConsoleServer.handle(line);
			}
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	static Map<String, Object> yaml(Path path) throws IOException {
		return new Yaml().load(Files.readString(path));
	}

	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	void enableWritesEveryDefaultAndSeedsTheListsOnce() throws IOException {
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
	}
}
