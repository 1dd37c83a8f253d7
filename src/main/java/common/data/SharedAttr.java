package common.data;

/**
 * State shared between the wizard panels and the disposer.
 */
public class SharedAttr {

	/** 1 modify, 2 repair, 3 uninstall, 4 typical, 5 minimum, 6 custom. */
	public static int disposeMode;
}
