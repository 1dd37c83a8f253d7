package common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file of [section] headers and key=value lines (UTF-8). Lines starting with ';'
 * or '#' are comments.
 */
public class ParseIniFile {

	private String iniPath;

	/** Section name to a Map of key to value. */
	private Map sections = new HashMap();

	/**
	 * @param iniPath the INI file
	 * @param mode kept for the callers, which pass "1"; it has no meaning here
	 */
	public ParseIniFile(String iniPath, String mode) {
		this.iniPath = iniPath;
	}

	/** Reads the file; a missing or unreadable file leaves every value missing. */
	public void readIniFile() {
		File file = new File(iniPath);
		if (!file.exists())
			return;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			Map section = new HashMap();
			// Keys before the first header are kept under the section with the empty name.
			sections.put("", section);
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					// A repeated header reopens its section, so the keys merge; a repeated key
					// keeps the last value.
					section = (Map) sections.get(name);
					if (section == null) {
						section = new HashMap();
						sections.put(name, section);
					}
				} else if (!line.startsWith(";") && !line.startsWith("#") && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			in.close();
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	/** The value of key in section, "-1" when the file, the section or the key is missing. */
	public String getValue(String section, String key) {
		Map keys = (Map) sections.get(section);
		String value = keys == null ? null : (String) keys.get(key);
		// The returned "-1" cannot be told apart from a stored value of -1.
		return value == null ? "-1" : value;
	}
}
