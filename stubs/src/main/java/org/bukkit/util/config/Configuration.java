package org.bukkit.util.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/* Stand-in for Bukkit's Configuration: a YAML file, read and written with SnakeYAML, whose values are reached by dotted paths such as "3.author". */
public class Configuration {
	private final File file;
	private Map<String, Object> root = new LinkedHashMap<String, Object>();

	public Configuration(File file) {
		this.file = file;
	}

	public void load() {
		if (!file.exists()) {
			return;
		}
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			if (data instanceof Map) {
				root = withStringKeys((Map<?, ?>) data);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	// YAML reads a hand-written "3:" as a number; every key is kept as a string such as "3".
	private static Map<String, Object> withStringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()), value instanceof Map ? withStringKeys((Map<?, ?>) value) : value);
		}
		return result;
	}

	// Every path with its value, such as "3.author" -> "Bob".
	public Map<String, Object> getAll() {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		addAll("", root, all);
		return all;
	}

	@SuppressWarnings("unchecked")
	private static void addAll(String prefix, Map<String, Object> map, Map<String, Object> all) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() instanceof Map) {
				addAll(prefix + entry.getKey() + ".", (Map<String, Object>) entry.getValue(), all);
			} else {
				all.put(prefix + entry.getKey(), entry.getValue());
			}
		}
	}

	// A copy, so the caller may remove keys while it walks the list.
	public List<String> getKeys() {
		return new ArrayList<String>(root.keySet());
	}

	public String getString(String path) {
		Map<String, Object> parent = parent(path, false);
		Object value = parent == null ? null : parent.get(last(path));
		return value == null ? null : value.toString();
	}

	public void setProperty(String path, Object value) {
		parent(path, true).put(last(path), value);
	}

	public void removeProperty(String path) {
		Map<String, Object> parent = parent(path, false);
		if (parent != null) {
			parent.remove(last(path));
		}
	}

	public void save() {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			if (!root.isEmpty()) {
				new Yaml(options).dump(root, writer);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	// The map that holds the last part of the path, made along the way when create is set; null where a part is missing.
	@SuppressWarnings("unchecked")
	private Map<String, Object> parent(String path, boolean create) {
		Map<String, Object> map = root;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1 && map != null; i++) {
			Object next = map.get(parts[i]);
			if (!(next instanceof Map) && create) {
				next = new LinkedHashMap<String, Object>();
				map.put(parts[i], next);
			}
			map = next instanceof Map ? (Map<String, Object>) next : null;
		}
		return map;
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}
}
