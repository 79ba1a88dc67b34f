package org.bukkit.permissions;

/* Stand-in for Bukkit's Permission: a named permission, held by ops (see Player.hasPermission). */
public class Permission {
	private final String name;

	public Permission(String name) {
		this.name = name;
	}
}
