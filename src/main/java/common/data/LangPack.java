package common.data;

import java.util.Properties;

/**
 * A loaded language pack: the texts of one locale by key.
 */
public class LangPack extends Properties {

	private static final long serialVersionUID = 1L;

	/** Returns the text of a key, null when the key is absent. */
	public String getString(String key) {
		// Also falls back to the defaults of the Properties, if any.
		return getProperty(key);
	}
}
