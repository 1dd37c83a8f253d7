package common.appsole;

import common.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Associates *.eios files (application/x-eios) with sciencestar.desktop in the user's
 * mimeapps.list.
 */
public class ScienceStarAssociate {

	private static final String SECTION = "[Default Applications]";

	private static final String MIME_TYPE = "application/x-eios";

	private static final String ENTRY = MIME_TYPE + "=sciencestar.desktop";

	/**
	 * Writes the association into the [Default Applications] section of
	 * $HOME/.local/share/applications/mimeapps.list, creating the file and the section when
	 * missing and replacing an existing line for the type.
	 */
	public static void installLink() {
		File file = new File(System.getenv("HOME") + "/.local/share/applications/mimeapps.list");
		try {
			List lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList();
			int section = -1;
			// Only the first [Default Applications] section is used.
			for (int i = 0; i < lines.size() && section < 0; i++)
				if (((String) lines.get(i)).trim().equals(SECTION))
					section = i;
			if (section < 0) {
				// With no such section, the header and entry are appended at the end of the file.
				lines.add(SECTION);
				lines.add(ENTRY);
			} else {
				int i = section + 1;
				// The search stops at the next section header, so a line for the type in another
				// section is left alone.
				while (i < lines.size() && !((String) lines.get(i)).trim().startsWith("[")
						&& !((String) lines.get(i)).trim().startsWith(MIME_TYPE + "="))
					i++;
				// An existing line is overwritten in place; otherwise the entry goes first in the
				// section.
				if (i < lines.size() && ((String) lines.get(i)).trim().startsWith(MIME_TYPE + "="))
					lines.set(i, ENTRY);
				else
					lines.add(section + 1, ENTRY);
			}
			// The folder may be missing when the file was.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.writelog(e);
		}
	}
}
