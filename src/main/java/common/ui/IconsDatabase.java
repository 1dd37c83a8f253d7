package common.ui;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * The icons of the wizard by name.
 */
public class IconsDatabase extends HashMap {

	private static final long serialVersionUID = 1L;

	/** Returns the icon stored under key, null when there is none. */
	public ImageIcon getImageIcon(String key) {
		// A value stored under key that is not an ImageIcon throws ClassCastException here.
		return (ImageIcon) get(key);
	}
}
