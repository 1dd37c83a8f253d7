package common.ui;

import common.data.DisposeData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.ImageIcon;

/**
 * Loads the images and texts packed with the program. One instance, made by create.
 */
public class ResourceManager {

	private static ResourceManager instance;

	private ResourceManager() {
	}

	/** Makes the instance; called once the language pack is loaded. */
	public static void create(DisposeData data) {
		// data is not kept, and each call replaces any instance made before.
		instance = new ResourceManager();
	}

	/** The instance, null before create. */
	public static ResourceManager getInstance() {
		return instance;
	}

	/**
	 * Loads the image /res/&lt;key&gt;.
	 *
	 * @throws Exception when there is no such resource (callers then try key + ".png")
	 */
	public ImageIcon getImageIconResource(String key) throws Exception {
		// The leading slash makes the path absolute on the classpath rather than relative to the
		// package common.ui.
		URL url = ResourceManager.class.getResource("/res/" + key);
		if (url == null)
			throw new Exception("resource not found: /res/" + key);
		return new ImageIcon(url);
	}

	/**
	 * Reads a text resource, UTF-8.
	 *
	 * @param path the full classpath path, e.g. "/i18nresources/license/licence.en"
	 * @throws Exception when there is no such resource or it cannot be read
	 */
	public String getTextResource(String path) throws Exception {
		InputStream in = ResourceManager.class.getResourceAsStream(path);
		if (in == null)
			throw new Exception("resource not found: " + path);
		try {
			// The whole resource is read into memory; the finally closes the stream also when
			// reading fails.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
