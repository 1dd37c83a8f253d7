package common.data;

import java.io.Serializable;
import java.util.List;

/**
 * A pack of files, as described in instdata.info.
 */
public class Pack implements Serializable {

	/**
	 * Fixed, so stored pack data stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;

	/** Identifies the content of the pack archive. */
	public String sid;

	public String name;

	public String description;

	/** List of OsConstraint; null or empty matches every system. */
	public List osConstraints;

	public boolean preselected;

	public boolean typical;

	public boolean minimum;

	/** The files are read from their source paths rather than from the pack stream. */
	public boolean loose;

	/** The size of the pack's files in bytes. */
	public long nbytes;

	/** Formats a byte count, e.g. 1536 gives "1.5 KB". */
	public static String toByteUnitsString(int bytes) {
		// Example: 1048576 gives "1.0 MB". GB is the largest unit, and int max gives "2.0 GB".
		if (bytes < 1024)
			return bytes + " bytes";
		String[] units = { "KB", "MB", "GB" };
		double value = bytes / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Uses the default locale, so the decimal mark may be a comma.
		return String.format("%.1f %s", value, units[unit]);
	}
}
