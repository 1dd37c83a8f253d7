package common.util;

import java.io.Serializable;
import java.util.List;

/**
 * A file of a pack to run after the install, with its arguments.
 */
public class ExecutableFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;

	/**
	 * Argument strings put after path; null means no arguments.
	 */
	public List argList;
}
