package common.data;

/**
 * One shortcut to create, read from the shortcut spec.
 */
public class ShortcutData implements Cloneable {

	public String name;

	public String subgroup;

	public String description;

	public String target;

	public String commandLine;

	public String iconFile;

	public int iconIndex;

	public String workingDirectory;

	/** 1 applications or program group, 2 start menu, 3 desktop, 4 startup. */
	public int type;

	public boolean addToGroup;

	public Object clone() {
		try {
			// Copies field by field. The fields are Strings, ints and booleans, so the clone
			// shares nothing mutable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
