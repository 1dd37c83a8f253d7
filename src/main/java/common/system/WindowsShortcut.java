package common.system;

import java.io.File;
import java.io.IOException;

/**
 * A Windows shell link, written through ShellLink: <base folder of the type>[/<group>]/<name>.lnk.
 */
public class WindowsShortcut extends Shortcut {

	private ShellLink link;

	private String basePath;

	private String linkName;

	/**
	 * Starts as "" so getFileName works without setProgramGroup; a null group throws there.
	 */
	private String group = "";

	private String arguments;

	private String description;

	private String targetPath;

	private String workingDirectory;

	private String iconPath;

	private int iconIndex;

	/** Sets the link type (1 programs, 2 start menu, 3 desktop, 4 startup) and name. */
	public void initialize(int type, String name) throws Exception {
		// The ShellLink must exist before setLinkType asks it for the folder.
		link = new ShellLink();
		setLinkType(type);
		setLinkName(name);
	}

	public void setLinkName(String name) {
		linkName = name;
	}

	/** Chooses the base folder: 1 programs, 2 start menu, 3 desktop, 4 startup. */
	public void setLinkType(int type) throws Exception {
		String path = link.GetLinkDir(type);
		// An empty folder means no folder for this type; the earlier base path is kept.
		if (path.equals(""))
			throw new IllegalArgumentException("no folder for link type " + type);
		basePath = path;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTargetPath(String path) {
		targetPath = path;
	}

	public void setWorkingDirectory(String dir) {
		workingDirectory = dir;
	}

	public void setIconLocation(String path, int index) {
		iconPath = path;
		iconIndex = index;
	}

	/** Puts the link in this folder under the base folder; "" puts it in the base folder. */
	public void setProgramGroup(String group) {
		this.group = group;
	}

	/** Writes the link at getFileName(), creating its folders. */
	public void save() throws Exception {
		// SaveLink reports success as 1; any other result becomes an IOException.
		if (link.SaveLink(getFileName(), targetPath, arguments, workingDirectory, iconPath, iconIndex, description) != 1)
			throw new IOException("could not write " + getFileName());
	}

	/** The path of the link file. */
	public String getFileName() {
		// Example: base B, group "G" and name "N" give B/G/N.lnk; group "" gives B/N.lnk.
		File folder = group.equals("") ? new File(basePath) : new File(basePath, group);
		return new File(folder, linkName + ".lnk").getPath();
	}

	/** The base folder of the link type. */
	public String getBasePath() throws Exception {
		return basePath;
	}
}
