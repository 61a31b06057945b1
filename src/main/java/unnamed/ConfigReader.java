package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import phone.Midlet;

/**
 * Reads a /res/ ini file of key=value lines, all at once in the constructor. Blank lines and lines
 * starting with #, ; or [ are skipped. A missing file reads as an empty table; nothing here throws.
 */
public final class ConfigReader {
	/**
	 * Keys and values are stored trimmed. A later line with the same key replaces an earlier one.
	 */
	private Hashtable values = new Hashtable();

	public ConfigReader(String fileName) {
		try {
			InputStream in = Midlet.getResourceStream("/res/" + fileName);
			if (in == null) {
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			// Lines are split at \n only; trim removes the \r of a \r\n line end.
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				start = end + 1;
				int eq = line.indexOf('=');
				// Only the first = splits a line, so a value may itself contain =.
				if (line.length() == 0 || eq == -1 || line.charAt(0) == '#' || line.charAt(0) == ';' || line.charAt(0) == '[') {
					continue;
				}
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			// Keys read before a failure stay in the table.
			e.printStackTrace();
		}
	}

	/**
	 * The value as a number, e.g. "-6"; def when the key is missing or not a number.
	 */
	public int getInt(String key, int def) {
		String value = getString(key);
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The value text, or null when the key is missing.
	 */
	public String getString(String key) {
		return (String) values.get(key);
	}

	/**
	 * Splits "en, de" into {"en", "de"}; empty entries are dropped and an empty list gives null.
	 */
	public static String[] parseList(String list) {
		Vector entries = new Vector();
		int start = 0;
		// The <= lets a final empty entry after a trailing comma be checked and dropped. An empty
		// string gives null, and "a,,b" gives {"a", "b"}.
		while (start <= list.length()) {
			int end = list.indexOf(',', start);
			if (end == -1) {
				end = list.length();
			}
			String entry = list.substring(start, end).trim();
			if (entry.length() > 0) {
				entries.addElement(entry);
			}
			start = end + 1;
		}
		if (entries.size() == 0) {
			return null;
		}
		String[] result = new String[entries.size()];
		entries.copyInto(result);
		return result;
	}
}
