package common.util;

import java.io.Serializable;

/**
 * A file of a pack whose variables are substituted after the install.
 */
public class ParsableFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The file that ScriptParser rewrites in place.
	 */
	public String path;
}
