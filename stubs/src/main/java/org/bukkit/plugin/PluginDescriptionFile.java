package org.bukkit.plugin;

import java.util.Map;

/* Stand-in for Bukkit's PluginDescriptionFile: a plugin's plugin.yml, read as a map. */
public class PluginDescriptionFile {
	private final Map<String, Object> map;

	/**
	 * No required keys are checked here; Bukkit rejects a description lacking name, main or
	 * version.
	 */
	public PluginDescriptionFile(Map<String, Object> map) {
		this.map = map;
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getMain() {
		return (String) map.get("main");
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	public String getFullName() {
		return getName() + " v" + getVersion();
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
	}
}
