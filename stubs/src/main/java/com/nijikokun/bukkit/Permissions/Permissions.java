package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

/* Stand-in for the Permissions plugin: a plugin named "Permissions" that hands out its PermissionHandler. */
public class Permissions extends JavaPlugin {
	private final PermissionHandler handler = new PermissionHandler();

	public PermissionHandler getHandler() {
		return handler;
	}
}
