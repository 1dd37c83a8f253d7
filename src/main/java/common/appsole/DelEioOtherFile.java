package common.appsole;

import common.data.DisposeData;
import common.data.GUIDisposeData;
import common.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Removes what the finish step left on a Linux desktop outside the packs. The links and templates
 * it made are recorded in <installPath>/System/.link as "<key>=<path>" lines: a0 autostart; d1
 * calc, d2 impress, d3 writer, d4 pdf desktop links; t0 binder, t1 calc, t2 impress, t3 writer
 * templates.
 */
public class DelEioOtherFile {

	/** Pack ids of the separable applications: calc, impress, writer, pdf. */
	private static final String[] APP_IDS = { "data1", "data2", "data3", "data4" };

	/** Bit of each application, in APP_IDS order. */
	private static final int[] APP_BITS = { 1, 2, 4, 0x10 };

	/** .link keys of each application's desktop link and template, in APP_IDS order. */
	private static final String[][] APP_KEYS = { { "d1", "t1" }, { "d2", "t2" }, { "d3", "t3" }, { "d4" } };

	/** The product's .desktop files that file associations name. */
	private static final List DESKTOP_FILES = Arrays.asList(new String[] { "yozo-calc.desktop",
			"yozo-impress.desktop", "yozo-writer.desktop", "yozo-pdf.desktop" });

	/**
	 * Deletes the files the finish step wrote outside the packs: the install info file, the
	 * Config and System files, the start pictures, and the xdg menu and .directory files.
	 */
	public static void delFile(DisposeData idata) {
		String installPath = idata.getInstallPath();
		List files = new ArrayList();
		// Absent when no info file is recorded under this key; then only the fixed files below are
		// deleted.
		String infoFile = (String) idata.info.getInstallInfoMap().get("1.37Linux");
		if (infoFile != null)
			files.add(infoFile);
		String[] own = { "Config/install.property", "Config/config.eni", "Config/InstallInfo.ini",
				"System/.link", "System/appdata", "System/start.jpg", "System/picture.jpg",
				"System/startss.jpg", "System/startpg.jpg", "System/startwp.jpg", "System/startpdf.jpg" };
		for (int i = 0; i < own.length; i++)
			files.add(installPath + "/" + own[i]);
		// named by application type, as PreFinishConfig.createMenu and createDir do
		int appType = idata.localInfo.getAppType();
		// Only codes 8 and 2 have their own names; every other code, 1 and 4 included, uses
		// yozo_Office.
		String menu = appType == 8 ? "sciencestar" : appType == 2 ? "eioreader" : "yozo_Office";
		files.add("/etc/xdg/menus/applications-merged/" + menu + ".menu");
		files.add("/usr/share/desktop-directories/" + menu + ".directory");
		// A missing file is skipped and a failed delete is only logged, so one failure never stops
		// the rest.
		for (Iterator it = files.iterator(); it.hasNext();)
			delete((String) it.next());
	}

	/**
	 * Modify mode: turns the removed packs (uninstallPacksIdforModify) and the newly installed ones
	 * (keys of newPacksFilesMap) into application bits, deletes the desktop links and templates of
	 * the removed applications, and hands PreFinishConfig the bits and the remaining .link entries.
	 */
	public static void initModifyMode(GUIDisposeData idata, Map newPacksFilesMap) {
		// Example: removing data1 and data4 gives 1 | 0x10 = 0x11. Ids match without regard to
		// case, and pack ids outside APP_IDS add no bit.
		int unFlag = appFlags(idata.uninstallPacksIdforModify);
		int inFlag = appFlags(newPacksFilesMap.keySet());
		ArrayList remaining = new ArrayList();
		for (Iterator it = readLinks(idata).iterator(); it.hasNext();) {
			String line = (String) it.next();
			// readLinks keeps only lines whose '=' comes after the first character, so the key is
			// never empty.
			String key = line.substring(0, line.indexOf('='));
			// a0 and t0 belong to no application, so they always stay in remaining.
			if (ofApps(key, unFlag))
				delete(line.substring(line.indexOf('=') + 1));
			else
				remaining.add(line);
		}
		// remaining keeps the lines of the applications that stay, in .link order, with the paths
		// of removed ones left out.
		PreFinishConfig.setFileUnFlag(unFlag);
		PreFinishConfig.setFileInFlag(inFlag);
		PreFinishConfig.setLinkCache(remaining);
		PreFinishConfig.setWriteLink(true);
	}

	/**
	 * Removes the product's .desktop files from the values of the user's mimeapps.list; a line
	 * left with no value is dropped.
	 */
	public static void handleGnomePref(DisposeData idata) {
		File file = new File(System.getenv("HOME") + "/.local/share/applications/mimeapps.list");
		if (!file.exists())
			return;
		try {
			List kept = new ArrayList();
			boolean changed = false;
			for (Iterator it = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).iterator(); it.hasNext();) {
				String line = (String) it.next();
				int eq = line.indexOf('=');
				// Lines without '=', section headers and comment lines are kept as they are.
				if (eq < 0 || line.trim().startsWith("[") || line.trim().startsWith("#")) {
					kept.add(line);
					continue;
				}
				// values are lists such as "a.desktop;b.desktop;"
				String[] names = line.substring(eq + 1).split(";");
				String value = "";
				boolean removed = false;
				for (int i = 0; i < names.length; i++) {
					String name = names[i].trim();
					if (DESKTOP_FILES.contains(name))
						removed = true;
					else if (name.length() > 0)
						value += name + ";";
				}
				// Example: "x/y=yozo-calc.desktop;gedit.desktop;" becomes "x/y=gedit.desktop;";
				// "x/y=yozo-calc.desktop;" is dropped.
				if (!removed) {
					kept.add(line);
				} else {
					changed = true;
					if (value.length() > 0)
						kept.add(line.substring(0, eq + 1) + value);
				}
			}
			// The file is rewritten only when some value changed.
			if (changed)
				Files.write(file.toPath(), kept, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	/** Deletes every file listed in .link. */
	public static void handleDeskLink(DisposeData idata) {
		// Unlike initModifyMode, every key is deleted, a0 and t0 included; .link itself stays for
		// delFile.
		for (Iterator it = readLinks(idata).iterator(); it.hasNext();) {
			String line = (String) it.next();
			delete(line.substring(line.indexOf('=') + 1));
		}
	}

	/** The "<key>=<path>" lines of <installPath>/System/.link; empty when there is none. */
	private static List readLinks(DisposeData idata) {
		List links = new ArrayList();
		File file = new File(idata.getInstallPath() + "/System/.link");
		if (!file.exists())
			return links;
		try {
			for (Iterator it = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).iterator(); it.hasNext();) {
				// A line that starts with '=' or has no '=' is dropped. On a read error the error
				// is logged and the list is empty.
				String line = ((String) it.next()).trim();
				if (line.indexOf('=') > 0)
					links.add(line);
			}
		} catch (IOException e) {
			Log.writelog(e);
		}
		return links;
	}

	/** The bits of the applications whose pack ids are among ids. */
	private static int appFlags(Collection ids) {
		int flags = 0;
		for (Iterator it = ids.iterator(); it.hasNext();) {
			String id = (String) it.next();
			for (int i = 0; i < APP_IDS.length; i++)
				if (APP_IDS[i].equalsIgnoreCase(id))
					flags |= APP_BITS[i];
		}
		return flags;
	}

	/** True when key is the desktop link or template of an application whose bit is in flags. */
	private static boolean ofApps(String key, int flags) {
		// APP_BITS and APP_KEYS must stay parallel to APP_IDS; data4 has a desktop link but no
		// template key.
		for (int i = 0; i < APP_BITS.length; i++)
			if ((flags & APP_BITS[i]) != 0 && Arrays.asList(APP_KEYS[i]).contains(key))
				return true;
		return false;
	}

	/**
	 * A path that does not exist is not an error; only a failed delete of an existing file is
	 * logged.
	 */
	private static void delete(String path) {
		File file = new File(path);
		if (file.exists() && !file.delete())
			Log.writelog("could not delete " + path);
	}
}
