package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerListener;

/* Stand-in for Bukkit's PluginManager: the stand-in server's loaded plugins and registered listeners. */
public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Collection<Plugin> getPlugins() {
		return plugins.values();
	}

	/**
	 * Type, priority and plugin are ignored, and nothing is ever called on the listener, unlike
	 * Bukkit.
	 */
	public void registerEvent(Event.Type type, PlayerListener listener, Event.Priority priority, Plugin plugin) {
		listeners.add(listener);
	}
}
