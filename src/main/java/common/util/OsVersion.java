/*
 * The three constants are fixed from os.name when the class loads. The distribution flags start
 * false, and only initRelease sets them, so they stay false until it or getReleaseName runs.
 */
package common.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The operating system the disposer runs on.
 */
public class OsVersion {

	public static final String OS_NAME = System.getProperty("os.name");

	public static final boolean IS_WINDOWS = OS_NAME.startsWith("Windows");

	public static final boolean IS_LINUX = OS_NAME.toLowerCase().contains("linux");

	public static boolean is_redhat;

	public static boolean is_turbo;

	private static String releaseName = "";

	/** Reads the distribution from /etc/os-release. */
	public static void initRelease() {
		try {
			BufferedReader in = new BufferedReader(new FileReader("/etc/os-release"));
			String line;
			while ((line = in.readLine()) != null) {
				// Takes the text after the first '=', drops the quotes and lowercases it; for
				// example, ID_LIKE="rhel fedora" gives rhel fedora and sets is_redhat.
				String value = line.substring(line.indexOf('=') + 1).replace("\"", "").toLowerCase();
				if (line.startsWith("ID=")) {
					releaseName = value;
					is_turbo = value.contains("turbo");
				}
				if (line.startsWith("ID=") || line.startsWith("ID_LIKE="))
					is_redhat |= value.contains("rhel") || value.contains("redhat");
			}
			in.close();
		} catch (Exception e) {
			Log.writelog(e);
		}
	}

	/** The distribution id, e.g. "debian". */
	public static String getReleaseName() {
		// An os-release file with no ID line leaves the name empty, so the file is read again on
		// every call.
		if (releaseName.length() == 0)
			initRelease();
		return releaseName;
	}
}
