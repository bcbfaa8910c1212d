// Stand-in for the Bukkit API: a flat YAML configuration with defaults, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Keys are flat: a dotted key is a single key here, while Bukkit reads dots as a path into nested
 * sections.
 */
public class YamlConfiguration {

	private Map<Object, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	public class Options {

		/** With true, save also writes each default whose key holds no value of its own. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	/** The file's values, or an empty configuration when there is no file. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try {
				config.load(file);
			} catch (IOException | InvalidConfigurationException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public Options options() {
		return new Options();
	}

	public void addDefault(String key, Object value) {
		defaults.put(key, value);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	private Object get(String key) {
		Object value = values.get(key);
		return value != null ? value : defaults.get(key);
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String key) {
		List<String> list = new ArrayList<>();
		Object value = get(key);
		if (value instanceof List) {
			for (Object entry : (List<?>) value) {
				// Every entry becomes text here, a null entry as "null"; Bukkit keeps only strings
				// and primitive wrappers.
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	/** Replaces the values with the file's and keeps the defaults; on failure the old values stay. */
	public void load(File file) throws IOException, InvalidConfigurationException {
		Object loaded;
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			loaded = new Yaml().load(reader);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if (loaded != null && !(loaded instanceof Map)) {
			throw new InvalidConfigurationException(file + " holds no map of keys");
		}
		values = loaded == null ? new LinkedHashMap<>() : new LinkedHashMap<Object, Object>((Map<?, ?>) loaded);
	}

	/** Writes the values in block style, creating missing folders. */
	public void save(File file) throws IOException {
		Map<Object, Object> out = new LinkedHashMap<>(values);
		if (copyDefaults) {
			defaults.forEach(out::putIfAbsent);
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(out, writer);
		}
	}
}
