package org.bukkit.command;

/* Stand-in for Bukkit's CommandSender: whoever types a command, told things by sendMessage. */
public interface CommandSender {
	void sendMessage(String message);
}
