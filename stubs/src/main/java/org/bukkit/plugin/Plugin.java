package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/* Stand-in for Bukkit's Plugin: what the stand-in server calls on a loaded plugin. */
public interface Plugin {
	PluginDescriptionFile getDescription();

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);

	void onEnable();

	void onDisable();
}
