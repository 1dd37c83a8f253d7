/*
 * Shell link whose fields are set and then written by save. In WindowsShortcut, initialize must
 * run before setLinkType, since it creates the ShellLink that supplies the base folder.
 * getFileName joins that folder, the group and the name.
 */
package common.system;

/**
 * A shortcut (shell link) of the product: set its fields, then save it.
 */
public abstract class Shortcut {
	public abstract void initialize(int type, String name) throws Exception;
	public abstract void setLinkName(String name);
	public abstract void setLinkType(int type) throws Exception;
	public abstract void setArguments(String arguments);
	public abstract void setDescription(String description);
	public abstract void setTargetPath(String path);
	public abstract void setWorkingDirectory(String dir);
	public abstract void setIconLocation(String path, int index);
	public abstract void setProgramGroup(String group);
	public abstract void save() throws Exception;
	public abstract String getFileName();
	public abstract String getBasePath() throws Exception;
}
