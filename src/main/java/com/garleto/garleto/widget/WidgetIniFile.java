package com.garleto.garleto.widget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Windows-style INI file ("[section]" lines, "key=value" lines, ';' or '#' comments) kept in
 * memory in file order. The file is read (UTF-8) when the object is made, and created empty
 * when missing. Every set or remove writes the whole file back at once, so nothing needs a save
 * call; comments are not kept.
 * Values read from the file are Strings. A value given to set is kept as the same object until
 * the file is read again, e.g. set(..., 5L) then get gives a Long; it is written with toString.
 * get, set and remove may be called from any thread.
 */
public class WidgetIniFile {

	/** Sections in file order, then in the order they were added. */
	public Map<String, Section> sections = new LinkedHashMap<String, Section>();

	private File file;
	private String lineSeparator = System.getProperty("line.separator", "\n");

	public WidgetIniFile(File file) {
		this.file = file;
		if (file.exists())
			load();
		else
			save();
	}

	public void setLineSeparator(String separator) {
		lineSeparator = separator;
	}

	public int GetSectionsCount() {
		return sections.size();
	}

	/**
	 * Null when the section does not exist.
	 */
	public synchronized Section get(String section) {
		return sections.get(section);
	}

	/**
	 * Null when the section or key does not exist.
	 */
	public Object get(String section, String key) {
		return get(section, key, null);
	}

	/**
	 * defaultValue when the section or key does not exist.
	 */
	public synchronized Object get(String section, String key, Object defaultValue) {
		Section sec = sections.get(section);
		if (sec == null || !sec.values.containsKey(key)) return defaultValue;
		return sec.values.get(key);
	}

	/**
	 * Adds or replaces the value, creating the section if needed, and writes the file. A new key
	 * goes to the end of its section; a replaced one keeps its place.
	 */
	public synchronized void set(String section, String key, Object value) {
		Section sec = sections.get(section);
		if (sec == null) {
			sec = new Section(section);
			sections.put(section, sec);
		}
		sec.values.put(key, value == null ? "" : value);
		save();
	}

	/**
	 * Removes the key if present and writes the file.
	 */
	public synchronized void remove(String section, String key) {
		Section sec = sections.get(section);
		if (sec != null && sec.values.containsKey(key)) {
			sec.values.remove(key);
			save();
		}
	}

	private void load() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			Section current = null;
			String line;
			boolean first = true;
			while ((line = reader.readLine()) != null) {
				if (first && line.length() > 0 && line.charAt(0) == '\uFEFF')
					line = line.substring(1);
				first = false;
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					current = sections.get(name);
					if (current == null) {
						current = new Section(name);
						sections.put(name, current);
					}
					continue;
				}
				int pos = line.indexOf('=');
				if (current == null || pos <= 0) continue;
				current.values.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void save() {
		Writer writer = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) parent.mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			for (Section sec : sections.values()) {
				writer.write("[" + sec.name + "]" + lineSeparator);
				for (Map.Entry<String, Object> e : sec.values.entrySet())
					writer.write(e.getKey() + "=" + e.getValue() + lineSeparator);
				writer.write(lineSeparator);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One section's keys and values in order.
	 */
	public static class Section {
		private final String name;
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		Section(String name) {
			this.name = name;
		}

		public int GetKeysCount() {
			return values.size();
		}

		/**
		 * The live, ordered map of this section.
		 */
		public Map<String, Object> getValues() {
			return values;
		}

		public Object get(String key) {
			return values.get(key);
		}

		/**
		 * The value as an int; 0 when missing or not a number.
		 */
		public int getInteger(String key) {
			Object v = values.get(key);
			if (v instanceof Number) return ((Number) v).intValue();
			if (v == null) return 0;
			try {
				return Integer.parseInt(v.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * True for "1", "true", "yes" or "on" (any case) and for a non-zero number.
		 */
		public boolean getBoolean(String key) {
			Object v = values.get(key);
			if (v == null) return false;
			if (v instanceof Boolean) return (Boolean) v;
			if (v instanceof Number) return ((Number) v).intValue() != 0;
			String s = v.toString().trim();
			return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")
					|| s.equalsIgnoreCase("on");
		}
	}
}
