package common.data;

import common.appsole.ILocalInfo;
import common.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Everything the disposer knows about the product and the current run.
 */
public class DisposeData {

	/** Keys of customData; the index is CustomData.type, slot 0 holds InstallerListener objects. */
	public static final String[] CUSTOM_ACTION_TYPES = { "installerListeners", "uninstallerListeners",
			"uninstallerLibs", "uninstallerJars" };

	public Info info;

	public Properties variables = new Properties();

	public ILocalInfo localInfo;

	public LangPack langpackMap;

	public boolean shortcutsCheckSelected;

	/** Bits of the applications to integrate: 1 calc, 2 impress, 4 writer, 0x10 pdf. */
	public int separateFlag;

	/** 0 no change, 1 associate every application, 2 only those of separateFlag. */
	public int associateState;

	public List selectedPacks = new ArrayList();

	public List availablePacks = new ArrayList();

	public List allPacks = new ArrayList();

	public Map allPacksSidMap = new HashMap();

	public List customDataList;

	public List repModDelTypePanelList;

	public List newInsTypePanelList;

	public List minimumPacksIdList = new ArrayList();

	public List typicalPacksIdList = new ArrayList();

	public List disposeLogPacksIdList;

	public Map disposeLogPacksSidMap = new HashMap();

	/** Pack id to the list of its installed file paths. */
	public Map disposeLogPacksFilesMap = new HashMap();

	public Map disposeLogIdPacksMap = new HashMap();

	public long disposedPacksSize;

	/** Custom actions by CUSTOM_ACTION_TYPES key. */
	public Map customData = new HashMap();

	private GUIPrefs guiPrefs;

	private String installPath;

	private String appVersion;

	/**
	 * A run counts as a new install until set otherwise.
	 */
	private boolean newInstallMode = true;

	private boolean autoUninstallMode;

	/** The folder holding the running dispose.jar, or the working folder when not run from a jar. */
	public static String getCurrentPath() {
		try {
			// From a jar the location is the jar file. From a class folder, or when it cannot be
			// read, user.dir is returned.
			File location = new File(DisposeData.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (location.isFile())
				return location.getParent();
		} catch (Exception e) {
			Log.writelog(e);
		}
		return System.getProperty("user.dir");
	}

	public GUIPrefs getGuiPrefs() {
		return guiPrefs;
	}

	public void setGuiPrefs(GUIPrefs guiPrefs) {
		this.guiPrefs = guiPrefs;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
		// Also stored as INSTALL_PATH, the name used in PackFile target paths. A null path changes
		// the field but leaves the old variable.
		setVariable("INSTALL_PATH", installPath);
	}

	/** The version from InstallInfo.ini when one was read, else the product's. */
	public String getAppVersion() {
		// info must be set when no version was read.
		return appVersion != null ? appVersion : info.getAppVersion();
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isNewInstallMode() {
		return newInstallMode;
	}

	public void setNewInstallMode(boolean newInstallMode) {
		this.newInstallMode = newInstallMode;
	}

	public boolean isAutoUninstallMode() {
		return autoUninstallMode;
	}

	public void setAutoUninstallMode(boolean autoUninstallMode) {
		this.autoUninstallMode = autoUninstallMode;
	}

	public String getVariable(String name) {
		return variables.getProperty(name);
	}

	public void setVariable(String name, String value) {
		// Null values are ignored because Properties rejects them.
		if (value != null)
			variables.setProperty(name, value);
	}

	public Properties getVariables() {
		return variables;
	}

	/** Returns the index of the pack with this id, -1 when none. */
	public int findPacksListIndexWithId(List packs, String id) {
		for (int i = 0; i < packs.size(); i++) {
			// The first exact, case-sensitive match wins, unlike the case-blind match in
			// DelEioOtherFile.
			if (((Pack) packs.get(i)).id.equals(id))
				return i;
		}
		return -1;
	}
}
