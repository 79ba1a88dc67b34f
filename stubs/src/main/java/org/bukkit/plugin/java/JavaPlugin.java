package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.config.Configuration;

/* Stand-in for Bukkit's JavaPlugin: a plugin given its server, description and data folder by the stand-in server. */
public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Configuration configuration;

	public void initialize(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	// config.yml in the data folder, read from the file where it exists.
	public Configuration getConfiguration() {
		if (configuration == null) {
			configuration = new Configuration(new File(dataFolder, "config.yml"));
			configuration.load();
		}
		return configuration;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
