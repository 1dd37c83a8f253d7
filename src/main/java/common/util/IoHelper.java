package common.util;

import common.data.DisposeData;
import common.ui.AbstractUIProgressHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;

import net.n3.nanoxml.XMLElement;

/**
 * File helpers of the disposer: copying, permissions, deleting, free space, path translation,
 * the user's desktop folders and the dispose log.
 */
public class IoHelper {

	/** Copies src to dst, replacing dst and creating its parent folders. */
	public static void copyFile(File src, File dst) throws IOException {
		// Made absolute first, since a bare relative name has a null parent.
		File parent = dst.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies src to dst, then gives dst the permissions (a chmod mode such as "755"). */
	public static void copyFile(File src, File dst, String permissions) throws IOException {
		copyFile(src, dst);
		chmod(dst, permissions);
	}

	/** Copies every byte of in to out and returns the count; closes neither stream. */
	public static long copyFile(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	/** Copies the tree under src into dst; failures are logged. */
	public static void copyDir(File src, File dst) {
		File[] files = src.listFiles();
		// listFiles returns null when src is not a folder or cannot be read; then dst is not
		// created.
		if (files == null) {
			Log.writelog("cannot read folder " + src);
			return;
		}
		dst.mkdirs();
		for (int i = 0; i < files.length; i++) {
			File target = new File(dst, files[i].getName());
			if (files[i].isDirectory()) {
				copyDir(files[i], target);
			} else {
				try {
					copyFile(files[i], target);
				} catch (IOException e) {
					Log.writelog(e);
				}
			}
		}
	}

	/** Runs "chmod permissions file" and waits for it; a non-zero exit throws. */
	public static void chmod(File file, String permissions) throws IOException {
		// Output is discarded so that a full pipe cannot block waitFor.
		Process process = new ProcessBuilder("chmod", permissions, file.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			if (process.waitFor() != 0)
				throw new IOException("chmod " + permissions + " " + file + " failed");
		} catch (InterruptedException e) {
			// The interrupt flag is restored before throwing, so callers can still see it.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("chmod " + file + " interrupted");
		}
	}

	/**
	 * Deletes a file or a whole tree. Symbolic links are deleted, never followed. When handler is
	 * not null, each deleted path is reported to it.
	 */
	public static void deltree(File file, AbstractUIProgressHandler handler) {
		// A symbolic link to a folder is not descended into; the delete below removes only the
		// link.
		if (isRealDir(file)) {
			File[] files = file.listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++)
					deltree(files[i], handler);
		}
		// Children go first because File.delete removes only empty folders.
		if (file.delete()) {
			if (handler != null)
				handler.progress(file.getPath(), "");
		} else if (Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
			// Logged only while the path still exists, so an already missing file stays silent.
			Log.writelog("could not delete " + file);
		}
	}

	/**
	 * Deletes the empty folders under dir, bottom-up, and dir itself when it ends empty. When
	 * handler is not null, each deleted folder is reported to it.
	 */
	public static void cleanupEmptyDirs(File dir, AbstractUIProgressHandler handler) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
			if (isRealDir(files[i]))
				cleanupEmptyDirs(files[i], handler);
		// Listed again after the recursion, because emptied subfolders are gone by now.
		String[] left = dir.list();
		if (left != null && left.length == 0 && dir.delete() && handler != null)
			handler.progress(dir.getPath(), "");
	}

	/** A folder that is not a symbolic link. */
	private static boolean isRealDir(File file) {
		return Files.isDirectory(file.toPath(), LinkOption.NOFOLLOW_LINKS);
	}

	/** Only "getFreeSpace" is supported. */
	public static boolean supported(String method) {
		return "getFreeSpace".equals(method);
	}

	/** The space usable on the partition of path, -1 when unknown. */
	public static long getFreeSpace(String path) {
		File file = new File(path);
		// A path not yet created also gives -1; existingParent yields a folder that exists.
		return file.exists() ? file.getUsableSpace() : -1;
	}

	/** The nearest existing folder that is path or above it, null when none. */
	public static File existingParent(File path) {
		File file = path.getAbsoluteFile();
		// Stops at the root; null only when not even the root is a folder.
		while (file != null && !file.isDirectory())
			file = file.getParentFile();
		return file;
	}

	/** Substitutes the variables of destination, then turns '/' into the platform separator. */
	public static String translatePath(String destination, VariableSubstitutor vs) {
		// The separator is replaced after substitution, so '/' inside variable values is converted
		// too.
		return vs.substitute(destination, null).replace('/', File.separatorChar);
	}

	/** Turns '/' and '\\' into the platform separator. */
	public static String fixSeparatorChar(String path) {
		// On Unix a backslash in a name becomes '/' as well.
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/** True when the attribute is "yes" or "true", in any case. */
	public static boolean attributeIsTrue(XMLElement element, String attribute) {
		String value = element.getAttribute(attribute);
		return value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"));
	}

	/** The user's desktop folder ($HOME/Desktop or XDG_DESKTOP_DIR), null when it does not exist. */
	public static String getDesktop() {
		return userDir("XDG_DESKTOP_DIR", "Desktop");
	}

	/** The user's templates folder ($HOME/Templates or XDG_TEMPLATES_DIR), null when it does not exist. */
	public static String getTemplatePos() {
		return userDir("XDG_TEMPLATES_DIR", "Templates");
	}

	/**
	 * The folder set for key in $HOME/.config/user-dirs.dirs (lines such as
	 * XDG_DESKTOP_DIR="$HOME/Desktop"), else $HOME/name; null when the folder does not exist.
	 */
	private static String userDir(String key, String name) {
		// When HOME is unset, string concatenation makes the path start with "null".
		String home = System.getenv("HOME");
		String path = home + File.separator + name;
		File dirs = new File(home + File.separator + ".config" + File.separator + "user-dirs.dirs");
		if (dirs.exists()) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dirs), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					// The last matching line wins; only $HOME is expanded, other variables stay as
					// written.
					if (line.startsWith(key + "=")) {
						String value = line.substring(key.length() + 1);
						// length > 1 keeps a lone quote character from giving substring(1, 0),
						// which would throw.
						if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
							value = value.substring(1, value.length() - 1);
						path = value.replace("$HOME", home);
					}
				}
				in.close();
			} catch (IOException e) {
				Log.writelog(e);
			}
		}
		return new File(path).isDirectory() ? path : null;
	}

	/** Every file name of every pack in <EIOXPACK_INFO_DIR>/disposelog.xml; empty when none. */
	public static ArrayList getDisposeLogFilesList(DisposeData idata) {
		ArrayList files = new ArrayList();
		// A null variable makes File use the bare name, relative to the working folder.
		File log = new File(idata.getVariable("EIOXPACK_INFO_DIR"), "disposelog.xml");
		if (!log.exists())
			return files;
		try {
			XMLElement root = new XMLParser(log.getPath()).getXMLTree("packs");
			for (Iterator packs = root.getChildrenNamed("pack").iterator(); packs.hasNext();) {
				XMLElement pack = (XMLElement) packs.next();
				for (Iterator it = pack.getChildrenNamed("file").iterator(); it.hasNext();)
					files.add(((XMLElement) it.next()).getAttribute("name"));
			}
		} catch (Exception e) {
			Log.writelog(e);
		}
		return files;
	}

	/**
	 * Deletes the files of the dispose log, reporting each to handler. They are taken last first,
	 * so that a folder logged before its contents (the shortcut creator logs folders so) is empty
	 * when it is reached.
	 */
	public static void delDisposeLogPacks(AbstractUIProgressHandler handler, ArrayList files) {
		for (int i = files.size() - 1; i >= 0; i--) {
			File file = new File((String) files.get(i));
			if (!file.delete() && file.exists())
				Log.writelog("could not delete " + file);
			// Reported whether or not the delete worked; handler must not be null.
			handler.progress(file.getPath(), "");
		}
	}

	/** Deletes the info folder of the install. */
	public static void delGUIDFile(DisposeData idata, String eioxpackInfoDir) {
		// idata is not used.
		deltree(new File(eioxpackInfoDir), null);
	}
}
