/*
 * Collects the local machine facts an installer needs and writes the application's registry entry.
 * Those facts are the system, font and program-files directories, the previous install's path,
 * version and source, and the eioXpack GUID path. On Windows every lookup goes through the
 * ShellLink native helper that init creates, so init must run before any build or registry method.
 * Elsewhere fixed Unix paths and installinfo.cfg text files are read instead. Each build method
 * fills a private field that its matching getter returns, so a getter yields null (or "" for
 * installSource) until its builder has run.
 */
package common.appsole;

import common.data.DisposeData;
import common.system.Housekeeper;
import common.system.ShellLink;
import common.util.Log;
import common.util.OsVersion;
import common.util.ParseIniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class EIOPersonLocalInfo implements ILocalInfo {
	
	/**
	 * ReadEvermoreRegKey must return exactly this value for the key to count as present; any other
	 * result means absent.
	 */
	private final static int EVERMORE_KEY_EXISTS = 0x01;
	/**
	 * modifyRegMsFileLinkedFlag collapses any native result to either this value or
	 * REG_WRITE_UNSUCCESS.
	 */
	private final static int REG_WRITE_SUCCESS 	 = 0x01;
	private final static int REG_WRITE_UNSUCCESS = 0x00;	
	/**
	 * Both linked flags are written as "0" by setRegInfo; only modifyRegMsFileLinkedFlag can
	 * change the MS flag later.
	 */
	private final static String RTF_FILE_UNLINKED = "0";	
	private final static String MS_FILE_UNLINKED = "0";
	/**
	 * Written verbatim as the JRE version field by setRegInfo.
	 */
	private final static String JRE_VERSION = "1.5.0_01";
	
	private DisposeData disposedata;
	/**
	 * Stays null off Windows unless getMydll creates it, so methods that call it without an OS
	 * check need Windows.
	 */
	private ShellLink mydll;
	private String defaultInstallPath;
	private String programFileDir;	
	private String systemFontsDir;	
	private String systemDir;
	/**
	 * Starts empty so setRegInfo passes "" rather than null when buildInstalledSource has not run.
	 */
	private String installSource = "";
	private String eioXpackGuidPath;
	private String installedEioGuidPath;
	private String installedPath;
	private String oldEioVersion;
	private String newEioVersion;
	
	/**
	 * The cast means any argument other than a DisposeData throws ClassCastException; disposedata
	 * is needed by setRegInfo, buildDefaultInstallPath, buildEioXpackGuidPath and buildAppVersion.
	 */
	public void init(Object obj) {
		disposedata = (DisposeData) obj;	
		if(OsVersion.IS_WINDOWS){
			loadShellLinkDll();
		}		
	}
	
	public boolean hasEvermoreRegKey(){
		return mydll.ReadEvermoreRegKey() == EVERMORE_KEY_EXISTS;
	}
	
	/**
	 * Any non-empty registry value named "eioXpack" counts as an eioXpack install; an empty string
	 * gives false.
	 */
	public boolean isInstalledByEioXpack(){
		String rtn = mydll.GetEvermoreRegValue("eioXpack");
		return rtn.length() > 0 ;
	}
	
	public String getInstalledPath(){
		return installedPath;
	}
	
	public void buildInstalledPath(){
		if(OsVersion.IS_WINDOWS){
			installedPath = mydll.GetEvermoreRegValue("install_dir");	
			oldEioVersion = mydll.GetEvermoreRegValue("eio_version");
			
		}	
		else{
			try{
				File installInfo = new File("/etc/Evermore/EIOffice/installinfo.cfg");
				if(installInfo.exists()){
					BufferedReader reader = new BufferedReader(new FileReader(installInfo));
					installedPath = reader.readLine();
					oldEioVersion = reader.readLine();
					reader.close();
				}
			}catch(Exception e){
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public String getOldInstallVersion(){
		return oldEioVersion;
	}
	
	/**
	 * Creating the native helper is fatal on failure here: the error is logged and the process
	 * shuts down with -1, unlike getMydll.
	 */
	private void loadShellLinkDll() {
		if (OsVersion.IS_WINDOWS) {
			try {
				mydll = new ShellLink();
			} catch (Exception e) {
				Log.writelog(e.getMessage());
				Housekeeper.getInstance().shutDown(-1);
			}
		}
	}
	
	//write EIOPerson Registry
	public boolean setRegInfo() {
		String sVersion = disposedata.getAppVersion();
		String sInstallPath = disposedata.getInstallPath();
		// The Java home is the install path plus "Jre", e.g. C:\App gives C:\App\Jre on Windows.
		String sJavahome = sInstallPath == null ? null : sInstallPath.concat(File.separator).concat("Jre");
		String sJreVersion = JRE_VERSION;
		String sMsFileLinked = MS_FILE_UNLINKED;
		String sRtfFileLinked = RTF_FILE_UNLINKED;		
		String sEioXpackInfoDir = eioXpackGuidPath;
		String sInstallSource = installSource;
		
		// sJavahome is null only when sInstallPath is, and sMsFileLinked is a constant, so this
		// check in effect rejects a missing version or install path.
		if(sVersion == null || sInstallPath==null || sJavahome ==null || sMsFileLinked==null){
			String err = "writeEvermoreReg error, values error!\n"
					+ "sVersion="+sVersion+"\n"
					+ "sInstallPath="+sInstallPath+"\n"
					+ "sJavahome="+sJavahome+"\n"
					+ "sJreVersion="+sJreVersion+"\n"
					+ "sMsFileLinked="+sMsFileLinked+"\n";
			Log.writelog(err);
			return false;		
		}
		
		Log.writelog("write EIOffice Reg. EIOffice version :" + sVersion
				+ " InstallPath :" + sInstallPath 
				+ " InstallSource :" + installSource);
		
		// The native call takes the eight values in this order; only a result equal to
		// REG_WRITE_SUCCESS is reported as true.
		int rtn = mydll.WriteEvermoreReg(sVersion,sInstallPath,sJavahome, sJreVersion,sMsFileLinked,sEioXpackInfoDir,sInstallSource,sRtfFileLinked);		
		return rtn == REG_WRITE_SUCCESS;		
	}
	
	public void buildSystemFontsPath(){		
		
		if (OsVersion.IS_WINDOWS) {
			// An empty string from the native call is treated as fatal and ends the process with
			// -1.
			systemFontsDir = mydll.GetSystemFontsDir();			
			if(systemFontsDir.equals("")){
				Log.writelog("could not get system font dir through windows native library");
				Housekeeper.getInstance().shutDown(-1);				
			}
		} else {
			systemFontsDir = "/usr/X11R6/lib/X11/fonts/TrueType";			
		}
		
	}

	@Override
	public void buildSystemDir() {
		if (OsVersion.IS_WINDOWS) {
			systemDir = mydll.GetSystemDir();
			if(systemDir.equals("")){
				Log.writelog("could not get system  dir through windows native library");
				Housekeeper.getInstance().shutDown(-1);			
			}
		} else {
			systemDir = "/usr/lib";
		}
		
	}
	
	public void buildProgramFilesDir(){
		if (OsVersion.IS_WINDOWS) {
			programFileDir = mydll.GetProgramFilesDir();			
			if(programFileDir.equals("")){
				Log.writelog("could not get system ProgramFiles through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		} else {
			programFileDir = "/usr/local" ;
		}		
	}
	
	/**
	 * Builds programFileDir first if needed. The app name "EIOPerson" maps to a fixed "EIOffice"
	 * folder; any other name uses itself. For example, with "/usr/local" and app "Foo", the result
	 * is /usr/local/<vendor folder>/Foo.
	 */
	public void buildDefaultInstallPath(){
		if(programFileDir==null){
			buildProgramFilesDir();			
		}
		if(disposedata.info.getAppName().equals("EIOPerson"))
			defaultInstallPath = programFileDir.concat(File.separator).concat("Evermore")
				.concat(File.separator).concat("EIOffice");
		else
			defaultInstallPath = programFileDir.concat(File.separator).concat("Evermore")
			.concat(File.separator).concat( disposedata.info.getAppName());		
	}
	
	/**
	 * Windows takes the "installSource" registry value, falling back to the current path when it
	 * is empty. Elsewhere the fourth line of installinfo.cfg is used, or the current path when the
	 * file is missing; a file with fewer than four lines leaves installSource null.
	 */
	public void buildInstalledSource(){
		if(OsVersion.IS_WINDOWS){
			installSource = mydll.GetEvermoreRegValue("installSource");
			if(installSource.equals("")){
				installSource = DisposeData.getCurrentPath();				
			}			
		}
		else{
			try{
				File installInfo = new File("/etc/Evermore/EIOPerson/installinfo.cfg");
				if(installInfo.exists()){
					BufferedReader reader = new BufferedReader( new FileReader(installInfo));
					reader.readLine();
					reader.readLine();
					reader.readLine();
					installSource = reader.readLine();
					reader.close();
				}else{
					installSource = DisposeData.getCurrentPath();
				}
				
			}catch(Exception e){
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public String getInstallSource() {
		return installSource;
	}
	
	/**
	 * Builds programFileDir if needed. The result is <programFileDir or /etc>/eioXpack/<serialId>;
	 * for example, serial "A1" on Linux gives /etc/eioXpack/A1.
	 */
	public void buildEioXpackGuidPath(){		
		if(OsVersion.IS_WINDOWS){
			if(programFileDir==null){
				buildProgramFilesDir();			
			}	
			eioXpackGuidPath = programFileDir.concat(File.separator).concat("eioXpack")
							.concat(File.separator).concat(disposedata.info.getSerialId());
		}else
			eioXpackGuidPath = "/etc".concat(File.separator).concat("eioXpack")
			.concat(File.separator).concat(disposedata.info.getSerialId());
	}
	
	public String getSystemFontsPath(){
		return systemFontsDir;
	}

	public int modifyRegMsFileLinkedFlag(String flag) {
		int rtn = mydll.WriteRegMsFileLinked(flag);
		// Maps any native result other than 1 to 0.
		return  rtn == REG_WRITE_SUCCESS ? REG_WRITE_SUCCESS : REG_WRITE_UNSUCCESS;
	}
		
	public static void main(String[] args) {
		
	}	
	
	/**
	 * Lazily creates the helper on any OS; a construction failure is only logged, and null is
	 * returned.
	 */
	public ShellLink getMydll() {
		if (mydll == null) {
			try {
				mydll = new ShellLink();
			} catch (Exception e) {
				Log.writelog(e.getMessage());
			}
		}
		return mydll;
	}
	
	public String getDefaultInstallPath() {
		return defaultInstallPath;
	}

	public String getProgramFileDir() {
		return programFileDir;
	}

	public String getSystemFontsDir() {
		return systemFontsDir;
	}

	public String getSystemDir() {
		return systemDir;
	}

	public String getEioXpackGuidPath() {
		return eioXpackGuidPath;
	}
	
	/**
	 * Reads MsFileLinked from the [property] section of InstallInfo.ini in the current directory.
	 * A value of "-1" yields true; otherwise only "1" yields true, so "0" gives false.
	 */
	public static boolean getIfMsFileLinked(){
		ParseIniFile parseFile = new ParseIniFile(DisposeData.getCurrentPath()
				.concat(File.separator)
				+ "InstallInfo.ini", "1");
		parseFile.readIniFile();
		String sMsFileLinked = parseFile.getValue("property", "MsFileLinked");
		if (!sMsFileLinked.equals("-1"))
			return sMsFileLinked.equals("1");
		else
			return true;
	}
	
	/**
	 * Windows reads the "eioXpack" registry value; elsewhere the third line of installinfo.cfg is
	 * used, and try-with-resources closes the reader. A missing file is logged and the field stays
	 * unchanged.
	 */
	public void setInstalledEioGuidPath(){
		if(OsVersion.IS_WINDOWS){
			installedEioGuidPath = mydll.GetEvermoreRegValue("eioXpack");			
		}
		else{
			try(BufferedReader reader = new BufferedReader( new FileReader("/etc/Evermore/EIOPerson/installinfo.cfg"))){
				reader.readLine();
				reader.readLine();
				installedEioGuidPath = reader.readLine();
			}catch(Exception e){
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public String getInstalledEioGuidPath() {
		return installedEioGuidPath;
	}
	
	/**
	 * Pushes version_code from InstallInfo.ini into DisposeData, which is where setRegInfo later
	 * reads the version.
	 */
	public void buildAppVersion() {
		ParseIniFile parseFile = new ParseIniFile(DisposeData.getCurrentPath().concat(File.separator) + "InstallInfo.ini", "1");
		parseFile.readIniFile();
		newEioVersion = parseFile.getValue("property", "version_code");
		disposedata.setAppVersion(newEioVersion);
	}
	
	public String getNewInstallVersion() {
		return newEioVersion;
	}
	
	public int getAppType() {
		return 4;
	}
}
