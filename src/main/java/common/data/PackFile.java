package common.data;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * One file or folder of a pack, as stored in the pack stream.
 */
public class PackFile implements Serializable {

	/**
	 * Fixed, so a stored pack stream stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** The target path, with variables such as $INSTALL_PATH. */
	public String targetPath;

	public long length;

	public long mtime = -1;

	public boolean isDirectory;

	/** 0 keep, 1 delete and replace, 4 replace when older, other values replace. */
	public int override = 2;

	public boolean needCreateDir = true;

	public List osConstraints;

	/** The bytes are in an earlier pack at offsetInPreviousPack. */
	public boolean backReference;

	public int previousPackNumber;

	public long offsetInPreviousPack;

	/** The source file of a loose pack. */
	public String sourcePath;

	public List osConstraints() {
		return osConstraints;
	}

	public boolean isBackReference() {
		return backReference;
	}

	public long length() {
		return length;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	/** The target's folder, which must exist unless folders may be created. */
	public String getParentTargetDir() {
		// Null when targetPath has no folder part.
		return new File(targetPath).getParent();
	}

	public boolean isNeedCreateDir() {
		return needCreateDir;
	}

	public int override() {
		return override;
	}

	public long lastModified() {
		return mtime;
	}
}
