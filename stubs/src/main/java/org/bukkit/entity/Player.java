package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

/* Stand-in for Bukkit's Player: a named player of the stand-in server; ops hold every permission. */
public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private boolean op;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean hasPermission(Permission permission) {
		return op;
	}

	public void chat(String message) {
		server.broadcast("<" + name + "> " + message);
	}

	public void sendMessage(String message) {
		server.show(name, message);
	}
}
