// Stand-in for the product's own file association library (fileAssociate.jar).
// The packager compiles this file and places the jar in the sample payload as
// $INSTALL_PATH/Mimelnk/fileAssociate.jar, where PreFinishConfig loads it by reflection.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Associates file types with the applications' desktop entries in the
 * [Default Applications] section of $HOME/.local/share/applications/mimeapps.list.
 */
@SuppressWarnings("unchecked")
public class FileAssociate {

	private static final String SECTION = "[Default Applications]";

	/** Application bits, as in DisposeData.separateFlag: calc, impress, writer, pdf. */
	private static final int[] BITS = { 1, 2, 4, 0x10 };

	private static final String[] DESKTOPS = { "yozo-calc.desktop", "yozo-impress.desktop",
			"yozo-writer.desktop", "yozo-pdf.desktop" };

	private static final String[][] MIMES = {
			{ "application/vnd.ms-excel", "application/vnd.oasis.opendocument.spreadsheet" },
			{ "application/vnd.ms-powerpoint", "application/vnd.oasis.opendocument.presentation" },
			{ "application/msword", "application/vnd.oasis.opendocument.text" },
			{ "application/pdf" } };

	/** The UOF type of each office application; the pdf application has none. */
	private static final String[] UOF_MIMES = { "application/x-uof-spreadsheet",
			"application/x-uof-presentation", "application/x-uof-text", null };

	/**
	 * Associates the applications' file types. associateState 0 changes nothing, 1 associates
	 * every application, 2 only those whose bit is set in separateFlag; isUOF adds the UOF types.
	 * installPath is not needed by this stand-in.
	 */
	public static void installLink(String installPath, int associateState, int separateFlag,
			boolean isUOF) throws IOException {
		if (associateState == 0)
			return;
		Map links = new TreeMap();
		for (int i = 0; i < BITS.length; i++) {
			if (associateState != 1 && (separateFlag & BITS[i]) == 0)
				continue;
			for (int j = 0; j < MIMES[i].length; j++)
				links.put(MIMES[i][j], DESKTOPS[i]);
			if (isUOF && UOF_MIMES[i] != null)
				links.put(UOF_MIMES[i], DESKTOPS[i]);
		}
		rewrite(links, new ArrayList());
	}

	/** Removes the associations of the applications whose bit is set in flag. */
	public static void delLoneLink(String installPath, int flag) throws IOException {
		List desktops = new ArrayList();
		for (int i = 0; i < BITS.length; i++) {
			if ((flag & BITS[i]) != 0)
				desktops.add(DESKTOPS[i]);
		}
		rewrite(new TreeMap(), desktops);
	}

	/**
	 * Rewrites the [Default Applications] section: drops the lines whose mime type is a key of
	 * links or whose application is in dropped, then appends one line per entry of links.
	 */
	private static void rewrite(Map links, List dropped) throws IOException {
		File file = new File(System.getenv("HOME"), ".local/share/applications/mimeapps.list");
		List lines = new ArrayList();
		if (file.exists())
			lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		int start = lines.indexOf(SECTION);
		if (start < 0) {
			lines.add(SECTION);
			start = lines.size() - 1;
		}
		int end = start + 1;
		while (end < lines.size() && !((String) lines.get(end)).startsWith("["))
			end++;
		for (int i = end - 1; i > start; i--) {
			String line = (String) lines.get(i);
			int eq = line.indexOf('=');
			if (eq < 0)
				continue;
			String mime = line.substring(0, eq).trim();
			String app = line.substring(eq + 1).trim();
			if (links.containsKey(mime) || dropped.contains(app)) {
				lines.remove(i);
				end--;
			}
		}
		List added = new ArrayList();
		for (Object o : links.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			added.add(e.getKey() + "=" + e.getValue());
		}
		// new lines go after the section's last line, before any blank lines
		while (end > start + 1 && ((String) lines.get(end - 1)).trim().isEmpty())
			end--;
		lines.addAll(end, added);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}
}
