package common.data;

import java.io.Serializable;
import java.util.List;

/**
 * A custom action of the product, as listed in dispose.info.
 */
public class CustomData implements Serializable {

	/**
	 * Fixed, so stored data stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** Index into DisposeData.CUSTOM_ACTION_TYPES. */
	public int type;

	public String listenerName;

	public Object contents;

	public List osConstraints;
}
