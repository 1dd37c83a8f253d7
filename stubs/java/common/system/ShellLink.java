/*
 * STAND-IN: this class stands in for the Windows native library (registry, special folders and
 * .lnk files) that the product loads on Windows. It calls no native code: it keeps its
 * "registry" in a properties file (system property
 * "shelllink.registry", default <java.io.tmpdir>/shelllink-registry.properties) and its special
 * folders under a root folder (system property "shelllink.root", default
 * <java.io.tmpdir>/shelllink-root), so that the Windows code paths can run anywhere.
 */
package common.system;

import common.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Stand-in for the Windows native library: registry values, special folders and shell links.
 * Writes return 1 on success, 0 on failure; values read back are those written, "" when absent.
 */
public class ShellLink {

	private File registry = new File(System.getProperty("shelllink.registry",
			new File(System.getProperty("java.io.tmpdir"), "shelllink-registry.properties").getPath()));

	private File root = new File(System.getProperty("shelllink.root",
			new File(System.getProperty("java.io.tmpdir"), "shelllink-root").getPath()));

	public ShellLink() throws Exception {
	}

	/** 1 when the registry holds any value, else 0. */
	public int ReadEvermoreRegKey() {
		return load().isEmpty() ? 0 : 1;
	}

	/** The stored value of name, "" when absent. */
	public String GetEvermoreRegValue(String name) {
		return load().getProperty(name, "");
	}

	/** Stores the eight values of an install under the names they are read back by. */
	public int WriteEvermoreReg(String version, String installPath, String javaHome, String jreVersion, String msFileLinked, String eioXpackInfoDir, String installSource, String rtfFileLinked) {
		Properties values = load();
		values.setProperty("eio_version", version);
		values.setProperty("install_dir", installPath);
		values.setProperty("java_home", javaHome);
		values.setProperty("jre_version", jreVersion);
		values.setProperty("MsFileLinked", msFileLinked);
		values.setProperty("eioXpack", eioXpackInfoDir);
		values.setProperty("installSource", installSource);
		values.setProperty("RtfFileLinked", rtfFileLinked);
		return store(values);
	}

	/** <root>/Windows/Fonts, created when missing; "" when it cannot be. */
	public String GetSystemFontsDir() {
		return folder("Windows/Fonts");
	}

	/** <root>/Windows/System32, created when missing; "" when it cannot be. */
	public String GetSystemDir() {
		return folder("Windows/System32");
	}

	/** <root>/Program Files, created when missing; "" when it cannot be. */
	public String GetProgramFilesDir() {
		return folder("Program Files");
	}

	public int WriteRegMsFileLinked(String flag) {
		Properties values = load();
		values.setProperty("MsFileLinked", flag);
		return store(values);
	}

	/** Stores the "fontFile,fontName" value under "SystemLink". */
	public int SetSystemLinkFont(String fontValue) {
		Properties values = load();
		values.setProperty("SystemLink", fontValue);
		return store(values);
	}

	/**
	 * The folder of a link type: 1 programs, 2 start menu, 3 desktop, 4 startup; created when
	 * missing. "" for another type or when it cannot be created.
	 */
	public String GetLinkDir(int type) {
		switch (type) {
		case 1:
			return folder("Start Menu/Programs");
		case 2:
			return folder("Start Menu");
		case 3:
			return folder("Desktop");
		case 4:
			return folder("Start Menu/Programs/Startup");
		default:
			return "";
		}
	}

	/**
	 * Writes a link at path as a small text file (target, arguments, working folder, icon and its
	 * index, description), creating its folders.
	 */
	public int SaveLink(String path, String target, String arguments, String workingDirectory, String iconPath, int iconIndex, String description) {
		try {
			File file = new File(path);
			file.getAbsoluteFile().getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			out.println("target=" + target);
			out.println("arguments=" + arguments);
			out.println("workingDirectory=" + workingDirectory);
			out.println("icon=" + iconPath + "," + iconIndex);
			out.println("description=" + description);
			out.close();
			return 1;
		} catch (IOException e) {
			Log.writelog(e);
			return 0;
		}
	}

	private String folder(String relative) {
		File dir = new File(root, relative.replace('/', File.separatorChar));
		return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : "";
	}

	private Properties load() {
		Properties values = new Properties();
		if (registry.exists()) {
			try {
				InputStream in = new FileInputStream(registry);
				values.load(in);
				in.close();
			} catch (IOException e) {
				Log.writelog(e);
			}
		}
		return values;
	}

	private int store(Properties values) {
		try {
			registry.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(registry);
			values.store(out, "ShellLink stand-in registry");
			out.close();
			return 1;
		} catch (IOException e) {
			Log.writelog(e);
			return 0;
		}
	}
}
