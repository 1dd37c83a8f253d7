package common.util;

import java.io.Serializable;

/**
 * An update check of a pack; read from the pack stream and otherwise unused.
 */
public class UpdateCheck implements Serializable {

	/**
	 * A fixed id keeps the stream format independent of changes to this class.
	 */
	private static final long serialVersionUID = 1L;
}
