/*
 * Serializable holder of the product's name, version, serial id, web folder URL, Java version and
 * a map of info file paths. DisposeData.getAppVersion falls back to this version when no other was
 * read, and DelEioOtherFile.delFile takes the "1.37Linux" entry of the map.
 */
package common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * General information about the product being disposed.
 */
public class Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;

	private String appVersion;

	private String serialId;

	private String webDirURL;

	private String javaVersion;

	/** Info file paths by release key, e.g. "1.37Linux". */
	private HashMap installInfoMap = new HashMap();

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getWebDirURL() {
		return webDirURL;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	/**
	 * Returns the stored map itself, so entries put through it stay in this Info and are
	 * serialized with it.
	 */
	public Map getInstallInfoMap() {
		return installInfoMap;
	}
}
