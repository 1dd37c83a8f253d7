package common.appsole;

/**
 * The folders and install state of a product on this system.
 */
public interface ILocalInfo {

	/** Takes the DisposeData of the run. */
	void init(Object disposeData);

	/**
	 * The build methods take and return nothing, so each works from the data passed to init.
	 */
	void buildProgramFilesDir();

	void buildDefaultInstallPath();

	void buildEioXpackGuidPath();

	void buildSystemFontsPath();

	void buildSystemDir();

	void buildInstalledPath();

	void buildInstalledSource();

	void buildAppVersion();

	String getSystemFontsDir();

	String getEioXpackGuidPath();

	String getSystemDir();

	String getDefaultInstallPath();

	String getInstalledPath();

	String getInstallSource();

	boolean setRegInfo();

	/** Fixed application type code: 1, 2, 4 or 8. */
	int getAppType();
}
