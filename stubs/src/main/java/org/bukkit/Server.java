package org.bukkit;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/*
 * Stand-in for the game server, not the real one. It loads the plug-in named by plugin.yml on its class path,
 * enables it, then routes each line typed at its console: "addquote Bob, hi" is the console's command,
 * "Alice: /quote 1" is player Alice's, "op Alice" makes Alice an op, and "stop" (or the end of input) disables
 * the plug-in. What the console and each player are sent, and the "Minecraft" log, are printed to its output.
 */
public class Server {
	private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+): /(.*)");
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Logger log = Logger.getLogger("Minecraft");
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final File pluginsFolder;
	private final PrintStream out;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println(record.getLevel() + ": " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	// With the argument "permissions", the Permissions plugin is installed too.
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		server.start(Arrays.asList(args).contains("permissions"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.type(line);
		}
		server.stop();
	}

	public void start(boolean withPermissions) throws Exception {
		if (withPermissions) {
			enable(new Permissions(), new PluginDescriptionFile(Map.of("name", "Permissions", "version", "2.7")));
		}
		PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(Server.class.getResourceAsStream("/plugin.yml")));
		enable((JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance(), description);
	}

	private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.initialize(this, description, new File(pluginsFolder, description.getName()));
		pluginManager.addPlugin(plugin);
		plugin.onEnable();
	}

	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	public void type(String line) {
		line = line.trim();
		Matcher playerLine = PLAYER_LINE.matcher(line);
		if (playerLine.matches()) {
			dispatch(player(playerLine.group(1)), playerLine.group(2));
		} else if (line.startsWith("op ")) {
			String name = line.substring(3).trim();
			player(name).setOp(true);
			console.sendMessage("Made " + name + " an op");
		} else if (!line.isEmpty()) {
			dispatch(console, line);
		}
	}

	// The command goes to the plugin that declares it; when that returns false, the sender gets its usage.
	private void dispatch(CommandSender sender, String text) {
		String[] words = text.split(" ");
		String label = words[0].toLowerCase();
		for (Plugin plugin : pluginManager.getPlugins()) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(label);
			if (command != null) {
				if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(String.valueOf(command.get("usage")));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(this, n));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void show(String to, String message) {
		out.println("to " + to + ": " + message);
	}

	public void broadcast(String message) {
		console.sendMessage(message);
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
	}
}
