package org.bukkit.command;

import org.bukkit.Server;

/* Stand-in for Bukkit's ConsoleCommandSender: the stand-in server's console. */
public class ConsoleCommandSender implements CommandSender {
	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public void sendMessage(String message) {
		server.show("Console", message);
	}
}
