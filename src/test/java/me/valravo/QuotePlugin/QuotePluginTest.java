/*
 * Each test starts a fresh Server over a temporary plugins folder, captures everything it prints,
 * and checks the plug-in's replies and its QuotePlugin/config.yml. The helpers start, type and
 * configFile share the output buffer and the server field, so start must run before type. Each
 * helper resets the buffer first, so it returns only the text its own call produced.
 */
package me.valravo.QuotePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the plug-in through the stand-in server, by lines typed at its console and by players.
public class QuotePluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	private String start(boolean withPermissions) throws Exception {
		// permissionHandler is static, so without this reset a value from an earlier start in the
		// same JVM would carry over to the next one.
		QuotePlugin.permissionHandler = null;
		output.reset();
		// Every start builds a new Server over the same folder, so a second start in one test
		// reads the config.yml the first one saved.
		server = new Server(folder.getRoot(), new PrintStream(output, true));
		server.start(withPermissions);
		return output.toString();
	}

	/**
	 * A line such as "Alice: /quote 1" is that player's command, "op Alice" makes an op, and any
	 * other line is the console's.
	 */
	private String type(String... lines) {
		output.reset();
		for (String line : lines) {
			server.type(line);
		}
		return output.toString();
	}

	private String configFile() throws Exception {
		return Files.readString(new File(folder.getRoot(), "QuotePlugin/config.yml").toPath());
	}

	@Test
	public void quotesAreWrittenAtStopAndReadBackAtNextStart() throws Exception {
		assertTrue(start(false).contains("INFO: [QuotePlugin] QuotePlugin v1.0 enabled"));
		// With no quote added yet, config.yml already exists and is empty.
		assertEquals("", configFile());
		type("addquote Bob, hello world", "op Alice", "Alice: /addquote Carol, hi there");
		// Drops the replies to the three lines so only what stop logs is compared.
		output.reset();
		server.stop();
		assertEquals("INFO: [QuotePlugin] QuotePlugin v1.0 disabled.\n", output.toString());
		// Keys are dumped as the quoted strings '1' and '2' because Configuration keeps every key
		// a string; console quotes record Console as sender.
		assertTrue(configFile().contains("'1':\n  id: 1\n  sender: Console\n  author: Bob\n  quote: hello world\n"));
		assertTrue(configFile().contains("'2':\n  id: 2\n  sender: Alice\n  author: Carol\n  quote: hi there\n"));
		start(false);
		// Players belong to the old Server, so Alice is made op again; quote 2 now comes from the
		// file.
		assertTrue(type("op Alice", "Alice: /quote 2").contains("to Console: <Alice> [Q#2][Carol]hi there\n"));
	}

	@Test
	public void permissionSetUpLogsWhetherPermissionsIsInstalled() throws Exception {
		assertTrue(start(false).contains("INFO: [QuotePlugin] Permission system not detected, defaulting to OP"));
		assertTrue(start(true).contains("INFO: [QuotePlugin] Found and will use plugin Permissions v2.7"));
	}

	@Test
	public void quoteIsSaidByThePlayer() throws Exception {
		start(false);
		// With no quotes stored, Alice chats a fixed line, which the broadcast shows first to the
		// console and then to each player.
		assertEquals("to Console: Made Alice an op\nto Console: <Alice> This isn't a quote\nto Alice: <Alice> This isn't a quote\n",
				type("op Alice", "Alice: /quote"));
		type("addquote Bob, hello world", "addquote Carol, hi there");
		assertTrue(type("Alice: /quote 2").contains("to Console: <Alice> [Q#2][Carol]hi there\n"));
		// Without an id, either stored quote may be picked, so the pattern accepts both and then
		// anything after.
		assertTrue(type("Alice: /quote").matches("to Console: <Alice> \\[Q#[12]\\]\\[(Bob|Carol)\\][^\\n]*\\n(?s).*"));
	}

	@Test
	public void quoteErrors() throws Exception {
		start(false);
		type("addquote Bob, hello world", "op Alice");
		assertTrue(type("Alice: /quote x").startsWith("to Alice: [QuotePlugin] Invalid argument\n"));
		assertTrue(type("Alice: /quote 1 2").startsWith("to Alice: [QuotePlugin] Invalid argument\n"));
		assertTrue(type("Alice: /quote 9").startsWith("to Alice: [QuotePlugin] Quote not found\n"));
		assertEquals("to Console: [QuotePlugin] You can't send quotes from console\n", type("quote 1"));
		// Bob was never made op, so he gets only the declared usage line, which the server sends
		// when onCommand returns false.
		assertEquals("to Bob: /quote [id]\n", type("Bob: /quote 1"));
	}

	@Test
	public void addQuoteTakesTheLowestFreeIdAndRejectsBadInput() throws Exception {
		start(false);
		// Ids 1 to 4 are taken and then 3 is freed; the next add fills that gap instead of taking
		// 5.
		type("addquote A, one", "addquote B, two", "addquote C, three", "addquote D, four", "deletequote 3");
		type("addquote E, five", "op Alice");
		assertTrue(type("Alice: /quote 3").contains("<Alice> [Q#3][E]five\n"));
		// The author must be followed by a comma and a space; if either is missing, the usage line
		// is sent.
		assertEquals("to Console: /addquote <author>, <quote>\n", type("addquote Bob hello"));
		assertEquals("to Console: /addquote <author>, <quote>\n", type("addquote Bob,hello"));
		assertEquals("to Bob: /addquote <author>, <quote>\n", type("Bob: /addquote Bob, hello"));
	}

	@Test
	public void deleteQuoteRemovesItFromTheFileAtOnce() throws Exception {
		start(false);
		type("addquote Bob, hello world", "addquote Carol, hi there", "op Alice");
		// Success prints nothing, and the file changes at once rather than at stop.
		assertEquals("", type("deletequote 1"));
		assertFalse(configFile().contains("hello world"));
		assertTrue(configFile().contains("hi there"));
		assertEquals("", type("Alice: /deletequote 2"));
		// Removing the last quote leaves an empty file, since save writes nothing for an empty
		// root.
		assertEquals("", configFile());
		assertTrue(type("Alice: /quote 2").startsWith("to Alice: [QuotePlugin] Quote not found\n"));
		// Unlike /quote, the errors from deletequote carry no [QuotePlugin] prefix.
		assertEquals("to Alice: Quote not found\n", type("Alice: /deletequote 2"));
		assertTrue(type("deletequote x").startsWith("to Console: Invalid argument\n"));
		assertEquals("to Bob: /deletequote <id>\n", type("Bob: /deletequote 1"));
	}
}
