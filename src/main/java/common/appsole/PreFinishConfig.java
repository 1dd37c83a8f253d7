/*
 * Runs the installer's final configuration steps after files are copied, and reverses some of them
 * on uninstall, branching on OsVersion between Windows and Linux. The constructor caches the
 * install path, app type and checkbox states from the shared DisposeData, and outside code then
 * calls the public steps: doPreFinishConfig, installinfo, propertyInfo, the copy methods,
 * executeScript and createShortcutsForLin. Those steps write files, run native executables or
 * shell commands, and in many places log I/O failures instead of propagating them. The static
 * linkList, writeLink, fileInFlag and fileUnFlag are shared by all instances and are set through
 * the static setters. Linux shortcut and template steps append "key=path" entries to linkList, and
 * writeLink then saves them to System/.link under the install path.
 */
package common.appsole;

import common.data.DisposeData;
import common.data.Info;
import common.data.SharedAttr;
import common.util.FileExecutor;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.dispose.ShortcutCreator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class PreFinishConfig {

	/**
	 * Source of the install path, app type, GUI preferences, separate-install flags and named
	 * variables that every step reads.
	 */
	private DisposeData idata;
	/**
	 * Chooses between the -SetLink and -UnLink arguments in windowsMsFileLink; fileUnLink clears
	 * it so the same method performs removal.
	 */
	private boolean msCheckSelected;
	/**
	 * Plays the same role for the RTF arguments in windowsRtfFileLink.
	 */
	private boolean rtfCheckSelected;
	/**
	 * Gates only the desktop-entry copies in createShortcutsForLin; templates are created whether
	 * or not it is set.
	 */
	private boolean shortcutCheckSelected;
	/**
	 * Filled by createDeskLink from IoHelper.getDesktop; a null result skips every desktop copy.
	 */
	private String desktop;
	/**
	 * Filled by createNewTempalte from IoHelper.getTemplatePos; null skips all template copies.
	 */
	private String templatePos = null;
	private String installPath;
	private int appType;
	
	/**
	 * Static cache of created files as "prefix=path" strings: a0 for autostart, d1 to d4 for
	 * desktop entries, t0 to t3 for templates. It stays null until a Linux shortcut step or
	 * setLinkCache creates it.
	 */
	private static ArrayList<String> linkList;
	/**
	 * fileInFlag is a bit mask used in place of idata.separateFlag when that is 0. fileUnFlag,
	 * when nonzero in disposeMode 1, makes doPreFinishConfig call delLoneLink and is passed to it.
	 */
	private static int fileUnFlag=0,fileInFlag=0;
	/**
	 * Set whenever an entry is added to linkList and read at the end of createShortcutsForLin.
	 * Being static, it stays set across instances until setWriteLink clears it.
	 */
	private static boolean writeLink=false;

	/**
	 * 构造函数
	 * 
	 * @param idata
	 */
	public PreFinishConfig(DisposeData idata) {
		this.idata = idata;
		// Copied once, so later changes to idata's install path or app type are not seen by this
		// instance.
		this.installPath = idata.getInstallPath();
		this.appType = idata.localInfo.getAppType();
		// Null GUI preferences are allowed here and leave all three flags on.
		if (idata.getGuiPrefs() != null) {
			// Bidi GUI forces desktop shortcuts on regardless of the user's checkbox.
			msCheckSelected = true;
			rtfCheckSelected = true;
			shortcutCheckSelected = idata.getGuiPrefs().isBidiGui ? true:idata.shortcutsCheckSelected;
		}
		else{
			// Without GUI preferences every association and shortcut flag is on.
			msCheckSelected = true;
			rtfCheckSelected = true;
			shortcutCheckSelected = true;
		}
	}

	/**
	 * 完成安装的最后配置
	 */
	public void doPreFinishConfig() {
		// Built on every platform but used only in the Windows branch.
		JrePluginConfig jpc = new JrePluginConfig(idata);
		if (OsVersion.IS_WINDOWS) {
			// 创建快捷方式
			createShortcutsForWin();
			// This branch needs getGuiPrefs to be non-null, unlike the constructor.
			if (idata.getGuiPrefs().isBidiGui) {
				// Fonts are installed before the SystemLink value names them.
				configBidiFonts(true);
				setBidiSystemLinkFont();
			}
			// AppletCfg.exe is taken from the native folder beside the installer's current path,
			// not from the install path.
			String command = DisposeData.getCurrentPath() + File.separator
					+ "native" + File.separator + "AppletCfg.exe";
			jpc.configPluginWin(true, command);
		}
		else if (OsVersion.IS_LINUX) {
			// On Linux this comments out one Listen line in the print server config; see
			// replaceStrForCups.
			replaceStrForCups();
		}
		// A new install sets file associations. Otherwise, in disposeMode 1 with a nonzero
		// fileUnFlag, only the associations of the components named in that mask are removed.
		if(idata.isNewInstallMode())
			fileLink();
		else {
			// 子集分离默认安装模式
			if(SharedAttr.disposeMode==1 && fileUnFlag!=0)
				delLoneLink();
		}
	}

	/**
	 * 记录安装信息：Windows下写注册表；其他系统下写安装信息文件
	 * （安装路径、版本、GUID路径、当前路径）。
	 */
	public void installinfo(DisposeData idata) {
		if (OsVersion.IS_WINDOWS) {
			// On Windows the install information goes to the registry through localInfo; a false
			// result is only logged.
			ILocalInfo linfo = idata.localInfo;
			boolean regInfo = linfo.setRegInfo();
			if (!regInfo) {
				Log.writelog("writeReg error!");
			}
		}else {
			Info info = idata.info;
			// The map key chooses the info file path by version string: exactly "1.24" uses the
			// "1.24Linux" key, and any other version uses "1.37Linux".
			Map map = info.getInstallInfoMap();
			String infoFileName = "";
			String installpathFileName124 = "/usr/share/installpath";
			if (info.getAppVersion().equals("1.24")) {
				infoFileName = (String) map.get("1.24Linux");
			} else {
				infoFileName = (String) map.get("1.37Linux");
			}
			// A missing map entry is only logged.
			if (infoFileName == null) {
				Log.writelog("ConfigInstallerListener.afterPacks, infoFileName of "
								+ OsVersion.OS_NAME
								+ "not found from installInfoMap");
			}
			File infoFile = new File(infoFileName);

			String parentPath = infoFile.getParent();
			// A bare file name with no directory part has no parent, and the method returns
			// without writing anything.
			if (parentPath == null) {
				System.out.println(infoFile.getPath()+ "===null,create it");
				return;
			}

			File pFile = new File(parentPath);

			// Missing parent directories are created; the method stops if mkdirs fails.
			if ((!pFile.exists()) && (!pFile.mkdirs())) {
				System.out.println(infoFile.getPath()+ "create failed" );
				return;
			}
			try {
				// Version 1.24 writes only the install path, and writes it to the fixed
				// /usr/share/installpath rather than to infoFile.
				if (info.getAppVersion().equals("1.24")) {
					Log.writelog("write 1.24 installinfo.");
					FileWriter fwPath = new FileWriter(installpathFileName124);
					fwPath.write(this.installPath);
					fwPath.flush();
					fwPath.close();
				} else {
					Log.writelog("write 1.3 installinfo.cfg.Yozo Office installpath :"
									+ this.installPath
									+ " Yozo Office Version : "
									+ idata.getAppVersion());
					// Overwrites infoFile in the platform default charset. It holds four
					// newline-separated lines (install path, app version, GUID path, current
					// path), plus a fifth when appType is 4.
					FileWriter fwInfo = new FileWriter(infoFile);
					fwInfo.write(this.installPath);
					fwInfo.write("\n");
					fwInfo.write(idata.getAppVersion());
					fwInfo.write("\n");
					fwInfo.write(idata.localInfo.getEioXpackGuidPath());
					fwInfo.write("\n");
					fwInfo.write(DisposeData.getCurrentPath());

					if (appType == 4) {
						fwInfo.write("\n");
						// buildPersonTag is random on each call, so running this again writes a
						// different tag.
						fwInfo.write(buildPersonTag());
					}

					fwInfo.flush();
					fwInfo.close();
				}
			} catch (Exception e) {
				Log.writelog(e.getMessage());
			}
		}

	}
	
	/**
	 * 安装的时候，如果Key.store存在，删除之；
	 * 同时删除用户配置目录下的BarData和system.dll。
	 */
	public void delCDKeyFile(){
		try {
			// Removes Key.store from the install Config folder; the result of delete is not
			// checked.
			File f = new File(installPath + File.separator + "Config"
					+ File.separator + "Key.store");
			if (f.exists()) {
				f.delete();
			}
			// BarData and system.dll live under the user's home config folder and are removed
			// through IoHelper.deltree; any exception is logged.
			File BarData = new File(System.getProperty("user.home")
					+ File.separator + "Yozo_Office" + File.separator
					+ "UserConfig" + File.separator + "BarData");
			if (BarData.exists()){
				IoHelper.deltree(BarData, null);
			}
			
			File eiosystemDll = new File(System.getProperty("user.home") + File.separator + "Yozo_Office" + File.separator
					+ "UserConfig" + File.separator + "system.dll");
			if (eiosystemDll.exists()) {
				IoHelper.deltree(eiosystemDll, null);
			}
		} catch (Exception ex) {
			Log.writelog(ex);
		}
	}
	

	/**
	 * 配置系统文件：install.property，使用该文件来记录安装路径及用户名、公司名
	 * */
	public void propertyInfo(DisposeData idata) {
		File file = null;
		// Any version other than "1.24" keeps install.property under Config; 1.24 keeps it under
		// system.
		if (!idata.getAppVersion().equals("1.24")) {
			file = new File(installPath + File.separator + "Config"
					+ File.separator + "install.property");

		} else {
			file = new File(installPath + File.separator + "system"
					+ File.separator + "install.property");
		}

		String parentPath = file.getParent();
		File pFile = new File(parentPath);

		if ((!pFile.exists()) && (!pFile.mkdirs())) {
			System.out.println(file.getPath() + "create failed");
			return;
		}

		Log.writelog("write install.property. Install path :" + installPath + " User name :"
						+ UserConfigInfo.getInstance().getUserName()
						+ " Company name :"
						+ UserConfigInfo.getInstance().getCompanyName());
		try {
			OutputStreamWriter osw = null;
			// Windows writes UTF-8; other systems use the platform default charset.
			if (OsVersion.IS_WINDOWS)
				osw = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			else 
				osw = new OutputStreamWriter(new FileOutputStream(file));
			// Layout: the install path, then "/EIO_Binders" for 1.24 only, then two identity lines
			// with no trailing newline. For example, version 1.37 with appType 1 gives three
			// lines: path, user name, company name.
			osw.write(installPath);
			osw.write("\n");
			if (idata.getAppVersion().equals("1.24")) {
				osw.write("/EIO_Binders");
				osw.write("\n");
			}
			// appType 4 writes the fixed value "evermore" for both identity lines instead of the
			// UserConfigInfo values.
			if (appType == 4) {
				osw.write("evermore");
				osw.write("\n");
				osw.write("evermore");
			} else {

				osw.write(UserConfigInfo.getInstance().getUserName());
				osw.write("\n");
				osw.write(UserConfigInfo.getInstance().getCompanyName());
			}
			osw.flush();

			osw.close();
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	/**
	 * 复制config.eni和InstallInfo.ini到install/Config文件夹中
	 */
	public void eniInfo(DisposeData idata) {
		try {
			// Each file is copied only if it exists beside the installer. The log line below is
			// written even when InstallInfo.ini is absent.
			String currentPath = DisposeData.getCurrentPath();
			File src = new File(currentPath + File.separator + "config.eni");
			if (src.exists()) {
				File dest = new File(installPath + File.separator + "Config"
						+ File.separator + "config.eni");
				IoHelper.copyFile(src, dest);
			}
			// 复制InstallInfo.ini
			src = new File(currentPath + File.separator + "InstallInfo.ini");
			if (src.exists()) {
				File dest = new File(installPath + File.separator + "Config"
						+ File.separator + "InstallInfo.ini");
				IoHelper.copyFile(src, dest);
			}
			Log.writelog("Copy " + currentPath + File.separator
					+ "InstallInfo.ini" + " to " + installPath + File.separator
					+ "Config" + File.separator + "InstallInfo.ini");
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	/** 
	 * 反初始化EIO
	 * 1.取消插件配置
	 * 2.删除文件关联
	 */
	public void undoPreFinishConfig() {
		// Linux only unconfigures the plugin. Windows first removes file associations, then turns
		// the plugin off, then uninstalls the bidi fonts when the GUI is bidi.
		JrePluginConfig jpc = new JrePluginConfig(idata);
		if (OsVersion.IS_LINUX)
			jpc.unConfigPlugin();
		else if (OsVersion.IS_WINDOWS) {
			fileUnLink();
			String command = DisposeData.getCurrentPath() + File.separator
					+ "native" + File.separator + "AppletCfg.exe";
			jpc.configPluginWin(false, command);
			if (idata.getGuiPrefs().isBidiGui) {
				configBidiFonts(false);
			}
		}
	}
	private void createShortcutsForWin() {
		// Windows shortcut creation is handed entirely to ShortcutCreator.
		ShortcutCreator sc = new ShortcutCreator(idata);
		sc.doCreateShortcuts();
	}

	/**
	 * 建立Lnk文件
	 */
	public void createShortcutsForLin() {
		// Menu entries and the autostart entry are made only in new install mode; desktop links
		// and templates depend on the separate flags below.
		if(idata.isNewInstallMode()){
			// The release must be detected before is_redhat and is_turbo are read.
			OsVersion.initRelease();
			// appType 8 skips the redhat branch and falls through to the turbo check or the XDG
			// menu check.
			if (OsVersion.is_redhat&&appType!=8) {
				createRedhatLink();
			}else if(OsVersion.is_turbo){
				createTurbo10Link();
			}else {
				File file=new File("/etc/xdg/menus/applications.menu");
				File gfile=new File("/etc/xdg/menus/gnome-applications.menu");
				File kfile=new File("/etc/xdg/menus/kde-applications.menu");
				// The menu and directory files are written only when none of the three standard
				// menu files exists and /etc/xdg does.
				if(!file.exists()&&!gfile.exists()&&!kfile.exists()){
					file=new File("/etc/xdg");
					if(file.exists()){
						createMenu();
						createDir();
					}
				}
			}
			
			// HOME must be set here; the root user's home skips the autostart entry.
			String homeP = System.getenv("HOME");
			if (!homeP.equalsIgnoreCase("/root")) {
				File autoDir = new File(homeP + "/.config/autostart");
				if (!autoDir.exists())
					autoDir.mkdirs();
				try {
					String target=homeP + "/.config/autostart/yozo-daemon.desktop";
					// Copies the daemon desktop entry with mode 0777 and records it as "a0" so it
					// can be removed later.
					IoHelper.copyFile(new File(installPath+ "/System/yozo-daemon.desktop"), new File(target),"0777");
					// cache *.link
					if(linkList==null)
						linkList=new ArrayList<String>();
					linkList.add("a0=".concat(target));
					writeLink=true;
				} catch (IOException eio) {
					Log.writelog("create yozo-Daemon.desktop, failed!");
				}
			}
		}
		
		// Desktop links and templates run when either mask is nonzero. linkList is created first
		// because createDeskLink and createNewTempalte add to it without a null check.
		if(idata.separateFlag!=0||fileInFlag!=0){
			if(linkList==null)
				linkList=new ArrayList<String>();
			if (shortcutCheckSelected)
				createDeskLink();
			createNewTempalte();
		}
		
		// create .link file
		File linkFile = new File(installPath + "/System/.link");
		if (!linkFile.exists()) {
			try {
				if (linkFile.createNewFile()) {
					IoHelper.chmod(linkFile, "666");
				}
			} catch (IOException ei) {
				Log.writelog("create .link file, launch a IOException.");
			}
		}
		// writeLink stays set from earlier calls too, since it is static.
		if(writeLink)
			writeLink();
	}

	/**
	 * create menu link on turbolinux applnk
	 */
	private void createTurbo10Link() {
		File office = new File("/usr/share/applnk/Office");
		// The symlinks are made only when the Office applnk folder exists. Each ln runs without
		// waiting, and its exit status is not read.
		if (office.exists()) {
			try {
				Runtime.getRuntime()
						.exec("ln -s /usr/share/applications/yozo.desktop "
								+ "/usr/share/applnk/Office/");
				Runtime
						.getRuntime()
						.exec(
								"ln -s /usr/share/applications/yozouninstall.desktop "
										+ "/usr/share/applnk/Office/");
				// The file-convert entry is linked only if its desktop file exists.
				if (new File("/usr/share/applications/yozofileconvert.desktop").exists())
					Runtime
					.getRuntime()
					.exec(
							"ln -s /usr/share/applications/yozofileconvert.desktop "
									+ "/usr/share/applnk/Office/");
			} catch (IOException ex) {
				Log
						.writelog("when create menu link on Turbolinux, yield IOException");
			}
		}
	}

	/**
	 * create menu link on redhat linux.
	 */
	private void createRedhatLink() {
		try {
			// Unlike the turbo variant, the target folder is not checked; ln failures are not
			// observed because the processes are not awaited.
			Runtime.getRuntime().exec(
					"ln -s /usr/share/applications/yozo.desktop"
							+ " /usr/share/applnk-redhat/Office/");
			Runtime.getRuntime().exec(
					"ln -s /usr/share/applications/yozouninstall.desktop"
							+ " /usr/share/applnk-redhat/Office/");
			if (new File("/usr/share/applications/yozofileconvert.desktop").exists())
			Runtime.getRuntime().exec(
					"ln -s /usr/share/applications/yozofileconvert.desktop"
							+ " /usr/share/applnk-redhat/Office/");
		} catch (IOException ex) {
			Log
					.writelog("when create menu link on redhat linux, yield IOException");
		}
	}

	/**
	 * create .menu by appType for redflag linux.
	 */
	private void createMenu() {
		StringBuilder sb = new StringBuilder();
		sb.append("<Menu>\n");
		sb.append("<Name>Applications</Name>\n");
		sb.append("<Menu>\n");
		String menuName;
		// appType chooses the merged menu file and which desktop entries it lists. Each branch
		// shares the closing tags appended below.
		if (appType == 8) {
			sb.append("<Name>ScienceStar</Name>\n");
			sb.append("<Directory>sciencestar.directory</Directory>\n");
			sb.append("<Include>\n");
			sb.append("<Filename>sciencestar.desktop</Filename>\n");
			sb.append("<Filename>sciencestar-uninstall.desktop</Filename>\n");
			menuName = "/etc/xdg/menus/applications-merged/sciencestar.menu";
		} else if (appType == 2) {
			menuName = "/etc/xdg/menus/applications-merged/eioreader.menu";
		} else {
			sb.append("<Name>Yozo Office</Name>\n");
			sb.append("<Directory>yozo_Office.directory</Directory>\n");
			sb.append("<Include>\n");
			sb.append("<Filename>yozo.desktop</Filename>\n");
			sb.append("<Filename>yozouninstall.desktop</Filename>\n");
			sb.append("<Filename>yozofileconvert.desktop</Filename>\n");
			menuName = "/etc/xdg/menus/applications-merged/yozo_Office.menu";
		}
		sb.append("</Include>\n");
		sb.append("</Menu>\n");
		sb.append("</Menu>");

		try {
			// FileWriter overwrites the menu file; a missing applications-merged folder ends up as
			// a logged IOException.
			BufferedWriter out = new BufferedWriter(new FileWriter(menuName));
			out.write(sb.toString());
			out.close();
		} catch (IOException ex) {
			Log.writelog("when write .menu on redflag linux, yield IOException.");
		}
	}

	/**
	 * create .directory by appType for redflag linux.
	 */
	private void createDir() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Desktop Entry]\n");
		String dirName;
		if (appType == 8) {
			sb.append("Name=ScienceStar\n");
			// The zh_CN name comes from the language pack key uninstaller.applnk.info.
			sb.append("Name[zh_CN]="
					+ idata.langpackMap
							.getString("uninstaller.applnk.info") + "\n");
			sb.append("Icon=/usr/share/sciencestaricon/science.png\n");
			dirName = "/usr/share/desktop-directories/sciencestar.directory";
		} else if (appType == 2) {
			dirName = "/usr/share/desktop-directories/eioreader.directory";
		} else {
			sb.append("Name=Yozo Office 2013\n");
			sb.append("Name[zh_CN]="
					+ idata.langpackMap
							.getString("uninstaller.applnk.info") + "\n");
			sb.append("Icon=/usr/share/yozofileicon/yozoicon.png\n");
			dirName = "/usr/share/desktop-directories/yozo_Office.directory";
		}
		sb.append("Type=Directory");

		try {
			// Overwrites the .directory file; failures are only logged.
			BufferedWriter out = new BufferedWriter(new FileWriter(dirName));
			out.write(sb.toString());
			out.close();
		} catch (IOException ex) {
			Log
					.writelog("when write .directory on redflag linux, yield IOException.");
		}
	}
	
	/**
	 * creating desktop link.
	 * 各快捷方式按标志位分别判断
	 */
	private void createDeskLink() {
		desktop = IoHelper.getDesktop();
		if (desktop != null) {
			try {

				// A nonzero separateFlag wins over fileInFlag. For example, separateFlag 0 and
				// fileInFlag 5 (bits 0x1 and 0x4) copy the calc and writer entries and cache d1
				// and d3.
				int linkflag=idata.separateFlag==0?fileInFlag:idata.separateFlag;
				
				// Copies run in the bit order 0x1, 0x4, 0x2, 0x10. An IOException stops the rest,
				// but entries already added stay in linkList.
				if ((linkflag & 1) == 1) {
					String src = "/System/yozo-calc.desktop";
					String fullTarget=desktop + "/yozo-calc.desktop";
					IoHelper.copyFile(new File(installPath+ src), new File(fullTarget),"0777");
					// cache *.link
					linkList.add("d1=".concat(fullTarget));
					writeLink=true;
				}
				if ((linkflag & 4) == 4) {
					String src = "/System/yozo-writer.desktop";
					String fullTarget=desktop + "/yozo-writer.desktop";
					IoHelper.copyFile(new File(installPath+ src), new File(fullTarget),"0777");
					// cache *.link
					linkList.add("d3=".concat(fullTarget));
					writeLink=true;
				}
				if ((linkflag & 2) == 2) {
					String src = "/System/yozo-impress.desktop";
					String fullTarget=desktop + "/yozo-impress.desktop";
					IoHelper.copyFile(new File(installPath+ src), new File(fullTarget),"0777");
					// cache *.link
					linkList.add("d2=".concat(fullTarget));
					writeLink=true;
				}
				if((linkflag&0x10)==0x10){
					String src = "/System/yozo-pdf.desktop";
					String fullTarget=desktop + "/yozo-pdf.desktop";
					IoHelper.copyFile(new File(installPath+ src), new File(fullTarget),"0777");
					// cache *.link
					linkList.add("d4=".concat(fullTarget));
					writeLink=true;
				}
				Log.writelog("create DesktopLink");
			} catch (IOException ex) {
				Log.writelog("copy $install/System/shortcut to Desktop, failed!");
			}
		}
	}

	/**
	 * 安装文件关联
	 */
	private void fileLink() {
		if (OsVersion.IS_LINUX) {
			// appType 8 uses its own associate class; every other Linux appType loads the external
			// jar.
			if (appType == 8)
				ScienceStarAssociate.installLink();
			else {
				replaceStrForFileLink();
			}
		} else if (OsVersion.IS_WINDOWS) {
			// Only appType 1 or 4 sets the MS and RTF links through Misc.exe, following the check
			// flags. Associate.exe -install runs for every appType.
			if (appType == 1 || appType == 4) {
				String exeCommand = DisposeData.getCurrentPath()
						+ File.separator + "native" + File.separator
						+ "Misc.exe";

				windowsMsFileLink(exeCommand);
				windowsRtfFileLink(exeCommand);
			}
			String exeCommand = DisposeData.getCurrentPath() + File.separator
					+ "native" + File.separator + "Associate.exe";
			windowsEioFileLink(true, exeCommand);
		}
	}

	/**
	 * 卸载文件关联
	 */
	private void fileUnLink() {
		if (appType == 1 || appType == 4) {
			String exeCommand = DisposeData.getCurrentPath() + File.separator
					+ "native" + File.separator + "Misc.exe";
			// Clearing the flags switches the shared link methods to their unlink arguments; the
			// flags stay false on this instance afterwards.
			msCheckSelected = false;
			windowsMsFileLink(exeCommand);
			rtfCheckSelected = false;
			windowsRtfFileLink(exeCommand);
		}
		String exeCommand = DisposeData.getCurrentPath() + File.separator
				+ "native" + File.separator + "Associate.exe";
		windowsEioFileLink(false, exeCommand);
	}

	private void windowsEioFileLink(boolean bEioFileLinked, String command) {
		// Output buffer required by executeCommand; its contents are not read afterwards.
		String[] output = new String[2];
		FileExecutor fe = new FileExecutor();

		// Only the uninstall branch catches exceptions from executeCommand.
		if (!bEioFileLinked) {
			try {
				File commandFile = new File(command);
				if (commandFile.exists()) {
					String[] uninstallParams = { command, "-uninstall" };
					fe.executeCommand(uninstallParams, output);
				} else {
					System.out.println(command + " not exists!");
					Log.writelog(command + " not exitst!");
				}

			} catch (Exception e) {
				Log.writelog(e.getMessage());
			}
		} else {
			File commandFile = new File(command);
			if (commandFile.exists()) {
				String[] installParams = { command, "-install" };
				fe.executeCommand(installParams, output);
			} else {
				System.out.println(command + " not exists!");
				Log.writelog(command + " not exitst!");
			}
		}

	}

	private void configBidiFonts(boolean bInstallFont) {
		String command = DisposeData.getCurrentPath() + File.separator
				+ "native" + File.separator + "Associate.exe";
		String[] output = new String[2];
		FileExecutor fe = new FileExecutor();
		// Same structure as windowsEioFileLink, but with the -installfont and -uninstallfont
		// arguments to Associate.exe.
		if (!bInstallFont) {
			try {
				File commandFile = new File(command);
				if (commandFile.exists()) {
					String[] uninstallParams = { command, "-uninstallfont" };
					fe.executeCommand(uninstallParams, output);
				} else {
					System.out.println(command + " not exists!");
					Log.writelog(command + " not exitst!");
				}

			} catch (Exception e) {
				Log.writelog(e.getMessage());
			}
		} else {
			File commandFile = new File(command);
			if (commandFile.exists()) {
				String[] installParams = { command, "-installfont" };
				fe.executeCommand(installParams, output);
			} else {
				System.out.println(command + " not exists!");
				Log.writelog(command + " not exitst!");
			}
		}

	}

	private void setBidiSystemLinkFont() {
		// The registry value is "file,name"; for example, fontFile "x.ttf" and fontName "X" give
		// "x.ttf,X".
		String fontValue = idata.getGuiPrefs().fontFile + ","
				+ idata.getGuiPrefs().fontName;
		// This cast requires localInfo to be an EIOPersonLocalInfo.
		EIOPersonLocalInfo linfo = (EIOPersonLocalInfo) idata.localInfo;
		int ret = linfo.getMydll().SetSystemLinkFont(fontValue);
		// A return value of 1 is treated as success; any other value is logged as a failure.
		if (ret == 1) {
			Log
					.writelog("Set "
							+ fontValue
							+ " to HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\FontLink\\SystemLink Sucessfully!");
		} else
			Log
					.writelog("Set "
							+ fontValue
							+ " to HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\FontLink\\SystemLink failed!");
	}

	private void windowsMsFileLink(String command) {
		String[] output = new String[2];
		FileExecutor fe = new FileExecutor();

		File commandFile = new File(command);
		// When Misc.exe is missing, nothing runs and only a log entry is written.
		if (commandFile.exists()) {

			if (msCheckSelected) {
				String[] installParams = { command, "-SetLink" };
				fe.executeCommand(installParams, output);
			} else {
				String[] uninstallParams = { command, "-UnLink" };
				fe.executeCommand(uninstallParams, output);
			}
		} else {
			System.out.println(command + " not exists!");
			Log.writelog(command + " not exitst!");
			return;
		}

	}

	private void windowsRtfFileLink(String command) {
		String[] output = new String[2];
		FileExecutor fe = new FileExecutor();

		File commandFile = new File(command);
		// Same pattern as windowsMsFileLink, with the RTF-specific arguments.
		if (commandFile.exists()) {

			if (rtfCheckSelected) {
				String[] installParams = { command, "-SetLinkRtf" };
				fe.executeCommand(installParams, output);
			} else {
				String[] uninstallParams = { command, "-UnLinkRtf" };
				fe.executeCommand(uninstallParams, output);
			}
		} else {
			System.out.println(command + " not exists!");
			Log.writelog(command + " not exitst!");
			return;
		}

	}
	
	/**
	 * Add execute property.
	 */
	public void executeScript() {
		if (OsVersion.IS_LINUX) {
			// Creates an empty appdata file with mode 666 if it is missing.
			File appdata = new File(installPath + "/System/appdata");
			if (!appdata.exists()) {
				try {
					if (appdata.createNewFile()) {
						IoHelper.chmod(appdata, "666");
					}
				} catch (IOException ex) {
					Log.writelog("create appdata file, launch a IOException.");
				}
			}
			File updateMimeF = new File(installPath.concat("/System/.update-mime-database"));
			if (updateMimeF.exists()) {
				try {
					// Makes the mime update helper executable (555) when present.
					IoHelper.chmod(updateMimeF, "555");
				} catch (IOException ex) {
					Log
							.writelog("append execute property to update-mime-database, launch a IOException.");
				}
			}
			// 进行可执行权限添加:
			String jre = installPath + "/Jre/bin";
			String command = "chmod -R 555 " + jre;
			try {
				// Each process is awaited, so the steps stay ordered: Jre/bin becomes executable
				// before deployApplet runs. Exit codes are not checked.
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor();
				File file = new File(DisposeData.getCurrentPath()+ File.separator + "linkscript");
				if (file.exists()) {
					// The link script runs from beside the installer, not from the install path.
					process = Runtime.getRuntime().exec("sh " + file.toString());// 运行脚本
					process.waitFor();
				}
				//处理applet
				File deployApplet = new File(installPath+ "/Jre/bin/deployApplet");
				if (deployApplet.exists()) {
					// deployApplet is run non-interactively with its default setting.
					command = installPath+ "/Jre/bin/deployApplet -nogui -default";
					process = Runtime.getRuntime().exec(command);
					process.waitFor();
				}
			} catch (IOException ex) {
				Log.writelog(ex);
			} catch (InterruptedException ei) {
				Log.writelog(ei);
			}
		}
	}
	
	/**
	 * 通过加载外部jar包实现File Associate
	 * 该jar包位于$install/Mimelnk文件夹，故要等文件复制到安装目录后再进行该操作
	 */
	private void replaceStrForFileLink() {
		// The jar is loaded from the install path, so this works only after files are copied
		// there.
		String clName = "file:".concat(installPath)
				.concat("/Mimelnk/fileAssociate.jar");
		try {
			boolean isUOF = false;
			// isUOF is true when the version string contains "ZH".
			if(idata.getAppVersion().contains("ZH"))
				isUOF=true;
			URLClassLoader cl = new URLClassLoader(new URL[] { new URL(clName) });
			Class cls = cl.loadClass("FileAssociate");
			Method method = cls.getMethod("installLink", new Class[]{String.class,int.class,int.class,boolean.class });
			// Method.invoke ignores the receiver for a static method, so the String passed here is
			// used only if installLink is static. Any failure is caught and logged below.
			method.invoke("installLink", installPath, idata.associateState,idata.separateFlag,isUOF);
			// Closing the loader releases the jar file.
			cl.close();
		} catch (Exception ex) {
			Log.writelog("installing when file associate, yield exception");
		}
	}
	
	/**
	 * 安装后将native文件复制到guid目录下
	 */
	public void copyNativeFiles() {
		String nativeDir = DisposeData.getCurrentPath() + File.separator
				+ "native";
		if (OsVersion.IS_WINDOWS) {

			File srcFile = new File(nativeDir);
			Log.writelog("begin to copy native files to GUID directory!");
			// mkdir creates only the last folder, so EIOXPACK_INFO_DIR itself must already exist.
			File dstFile = new File(idata
					.getVariable("EIOXPACK_INFO_DIR"), "native");
			if (!dstFile.exists() && !dstFile.mkdir()) {
				Log.writelog("create dir " + dstFile.getAbsolutePath()
						+ "failed!");
				return;
			}
			IoHelper.copyDir(srcFile, dstFile);
			
			// eins.dll is placed one level above the info directory, not inside native.
			File eioXpack=new File(idata.getVariable("EIOXPACK_INFO_DIR")).getParentFile();
			File einsDllFrom = new File(nativeDir, "eins.dll");
			File einsDllTo = new File(eioXpack.getAbsolutePath(), "eins.dll");
			try {
				IoHelper.copyFile(einsDllFrom, einsDllTo);
			} catch (IOException e) {
				Log.writelog(e);
			}
		}

		// The setup launcher is named by platform and is copied with mode 755 only if it exists.
		String setup = OsVersion.IS_WINDOWS?"setup.exe":"setup";
		File setupFrom = new File(DisposeData.getCurrentPath(), setup);
		File setupTo = new File( 
				idata.getVariable("EIOXPACK_INFO_DIR"), setup);

		try {
			if (setupFrom.exists())
				IoHelper.copyFile(setupFrom, setupTo,"755");
		} catch (IOException e) {
			Log.writelog(e);
		}
		if(OsVersion.IS_LINUX){

			// Linux also copies setup.sh with mode 755 when present.
			File scriptFrom = new File(DisposeData.getCurrentPath(),"setup.sh");
			File scriptTo = new File(
					idata.getVariable("EIOXPACK_INFO_DIR"), "setup.sh");

			try {
				if (OsVersion.IS_LINUX && scriptFrom.exists())
					IoHelper.copyFile(scriptFrom, scriptTo,"755");
			} catch (IOException e) {
				Log.writelog(e);
			}
		
	}
}
	/**
	 * copy instdata from the current path to GUID/instdata
	 */
	public void copyInstDataToGUID() {
		// Copies with no existence check; what happens with a missing source depends on
		// IoHelper.copyDir.
		File instDataFrom = new File(DisposeData.getCurrentPath(), "instdata");
		File instDataTo = new File(
				idata.getVariable("EIOXPACK_INFO_DIR"), "instdata");
		IoHelper.copyDir(instDataFrom, instDataTo);

	}

	
	/**
	 * copy linkscript from the current path to the GUID directory (non-Windows only)
	 */
	public void copyScriptToGUID() {
		try {
			// Skipped on Windows; the script is copied only if it exists.
			if(!OsVersion.IS_WINDOWS){
				File scriptFrom=new File(DisposeData.getCurrentPath()+ File.separator+ "linkscript");
				if(scriptFrom.exists()){
					File scriptTo=new File(idata.getVariable("EIOXPACK_INFO_DIR")+ File.separator
							+ "linkscript");
					if (scriptFrom.exists())
						IoHelper.copyFile(scriptFrom, scriptTo);
				}
			}	
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	/**
	 * 将启动图片复制到安装目录的System下
	 */
	public void copyPicToInstallPath() {
		try {
			File startPic;
			// 根据不同操作系统，复制为不同格式的启动图片
			File picTo;
			// Windows uses the BMP start image, and other systems use the JPG.
			if (OsVersion.IS_WINDOWS) {
				startPic = new File(DisposeData.getCurrentPath()
						+ File.separator + "start.bmp");
				picTo = new File(installPath + File.separator + "System"
						+ File.separator + "start.bmp");
			} else {
				startPic = new File(DisposeData.getCurrentPath()
						+ File.separator + "start.jpg");
				picTo = new File(installPath + File.separator + "System"
						+ File.separator + "start.jpg");
			}

			// Each picture is optional. One IOException stops the remaining copies.
			if (startPic.exists())
				IoHelper.copyFile(startPic, picTo);
			// 复制picture.jpg
			startPic = new File(DisposeData.getCurrentPath() + File.separator
					+ "picture.jpg");
			if (startPic.exists())
				IoHelper
						.copyFile(startPic, new File(installPath + File.separator
								+ "System" + File.separator + "picture.jpg"));

			// 复制startss.jpg
			startPic = new File(DisposeData.getCurrentPath() + File.separator
					+ "startss.jpg");
			if (startPic.exists())
				IoHelper
						.copyFile(startPic, new File(installPath + File.separator
								+ "System" + File.separator + "startss.jpg"));

			// 复制startpg.jpg
			startPic = new File(DisposeData.getCurrentPath() + File.separator
					+ "startpg.jpg");
			if (startPic.exists())
				IoHelper
						.copyFile(startPic, new File(installPath + File.separator
								+ "System" + File.separator + "startpg.jpg"));
			// 复制startwp.jpg
			startPic = new File(DisposeData.getCurrentPath() + File.separator
					+ "startwp.jpg");
			if (startPic.exists())
				IoHelper
						.copyFile(startPic, new File(installPath + File.separator
								+ "System" + File.separator + "startwp.jpg"));
			// 复制startpdf.jpg
			startPic = new File(DisposeData.getCurrentPath() + File.separator
					+ "startpdf.jpg");
			if (startPic.exists())
				IoHelper.copyFile(startPic, new File(installPath + File.separator
						+ "System" + File.separator + "startpdf.jpg"));
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	/**
	 * change permissions of the Jre/bin files
	 * 
	 */
	public void changeFilePermissions() {
		try {
			File jre = new File(installPath + File.separator + "Jre"
					+ File.separator + "bin");
			// An interrupted waitFor is caught by the Exception handler below along with I/O
			// errors.
			if (jre.exists()) {
				// Unlike executeScript, which sets 555, this keeps the JRE binaries writable by
				// their owner only.
				Process process = Runtime.getRuntime().exec(
						"chmod -R 755 " + jre);
				process.waitFor();
			}
		} catch (Exception e) {
			Log.writelog(e);
		}
	}

	/**
	 * replace some string in to the specific conf file.(only linux use
	 * it)<br>
	 * conf file: /etc/cups/cupsd.conf
	 */
	private void replaceStrForCups() {
		try {
			File cupsFile = new File("/etc/cups/cupsd.conf");
			String beReplaceString = "Listen /var/run/cups/cups.sock";
			if (cupsFile.exists()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new FileInputStream(cupsFile)));
				String txt;
				StringBuffer sb = new StringBuffer();
				String line;
				// Reading line by line rewrites every line ending as "\n", with one after the last
				// line.
				while ((line = in.readLine()) != null) {
					sb.append(line);
					sb.append("\n");
				}
				in.close();

				txt = sb.toString();
				// The line is commented out only if it occurs and no commented copy exists
				// anywhere. replaceAll treats the text as a regex, so "." matches any character;
				// for example, "Listen /var/run/cups/cups.sock" becomes "#Listen
				// /var/run/cups/cups.sock".
				if (txt.contains(beReplaceString)
						&& !txt.contains("#" + beReplaceString))
					txt = txt.replaceAll(beReplaceString, "#"
							+ beReplaceString);

				// The file is rewritten in the default charset even when nothing was replaced.
				BufferedWriter out = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(cupsFile)));
				out.write(txt);
				out.close();
			}
		} catch (IOException e) {
			Log.writelog(e);
		}
	}

	private String buildPersonTag() {
		String formatted = "";
		String id = "";
		// The default-locale NumberFormat may insert grouping separators, so only the last
		// character of each formatted value is kept.
		NumberFormat formatter = NumberFormat.getInstance();
		Random random = new Random();
		// 取10个随机数的末位数字组成标识
		for (int i = 0; i < 10; i++) {
			// nextInt can be negative; the last character is still the final digit, as in "-12"
			// giving "2".
			formatted = formatter.format(random.nextInt());
			id = id + formatted.substring(formatted.length() - 1);
		}

		String releaseName = OsVersion.getReleaseName();

		// Example: a release name R and digits 0123456789 give "LR_0123456789".
		return "L" + releaseName + "_" + id;
	}
	
	
	/**
	 * execute the Yozo daemon script
	 */
	public void executeDaemon(){
		
		// Does nothing unless the daemon script is installed.
		File daemonFile=new File("/usr/bin/yozoDaemon.sh");
		Process process;
		if(daemonFile.exists()){
			try {
				String home=System.getenv("HOME");
				if(home!=null){
					// The user name is the last segment of HOME; for example, "/home/u" gives "u",
					// and the script runs as that user via sudo.
					String name = home.substring(home.lastIndexOf('/') + 1, home.length());
					process = Runtime.getRuntime().exec("sudo -u "+name+" "+daemonFile.getAbsolutePath());
				}
				 else 
					process = Runtime.getRuntime().exec(daemonFile.getAbsolutePath());
				process.waitFor();
			} catch (IOException eio) {
				Log.writelog(eio);
			} catch (InterruptedException ein) {
				Log.writelog(ein);
			}
		}
	}
	
	/**
	 * eios 文件卸载
	 * 
	 */
	private void fileUnLinkStar() {
		// Removes only the Associate.exe association, without the Misc.exe MS and RTF steps of
		// fileUnLink.
		String command = DisposeData.getCurrentPath() + File.separator
				+ "native" + File.separator + "Associate.exe";
		windowsEioFileLink(false, command);
	}
	
	/**
	 * 创建用户模板.
	 */
	private void createNewTempalte() {
		templatePos = IoHelper.getTemplatePos();
		if (templatePos != null) {
			try {
				// 判断locale,确定模板命名
				String localeN = idata.getVariable("defaultLang");
				int localeFlag = 0;
				if (localeN.equalsIgnoreCase("zh_CN"))
					localeFlag = 1;
				else if (localeN.equalsIgnoreCase("zh_TW"))
					localeFlag = 2;
				
				// Only a new install copies Normal.eit as the new-binder template, cached as t0.
				if(idata.isNewInstallMode()){
					String src = "/Templates/DefaultTemplate/Normal.eit";
					File srcFile = new File(installPath + src);
					if (srcFile.exists()) {
						String dest = "";
						switch (localeFlag) {
							case 1:
								dest = templatePos + "/永中Office文件.eio";
								break;
							case 2:
								dest = templatePos + "/Yozo Office 檔案.eio";
								break;
							default:
								dest = templatePos + "/Yozo Office Binder.eio";
								break;
						}
						IoHelper.copyFile(srcFile, new File(dest), "0666");
						// cache *.link
						linkList.add("t0=".concat(dest));
						writeLink=true;
					}
				}

				// copy隐藏模板
				int templateFlag=idata.separateFlag==0?fileInFlag:idata.separateFlag;
				if ((templateFlag & 4) == 4) {
					String src = "/Templates/DefaultTemplate/MsNormal.eit";
					File srcFile = new File(installPath + src);
					if (srcFile.exists()) {
						String dest = "";
						switch (localeFlag) {
							case 1:
								dest = templatePos + "/永中文字.doc";
								break;
							case 2:
								dest = templatePos + "/Yozo 文書.doc";
								break;
							default:
								dest = templatePos + "/Yozo Document.doc";
								break;
						}
						// Templates are copied with mode 0666 and cached so uninstall can find
						// them.
						IoHelper.copyFile(srcFile, new File(dest), "0666");
						// cache *.link
						linkList.add("t3=".concat(dest));
						writeLink=true;
					}
				}
				if ((templateFlag & 1) == 1) {
					String src = "/Templates/DefaultTemplate/MsSpreadsheet.eit";
					File srcFile = new File(installPath + src);
					if (srcFile.exists()) {
						String dest = "";
						switch (localeFlag) {
							case 1:
								dest = templatePos + "/永中表格.xls";
								break;
							case 2:
								dest = templatePos + "/Yozo 表格.xls";
								break;
							default:
								dest = templatePos + "/Yozo Spreadsheet.xls";
								break;
						}
						IoHelper.copyFile(srcFile, new File(dest), "0666");
						// cache *.link
						linkList.add("t1=".concat(dest));
						writeLink=true;
					}
				}
				if ((templateFlag & 2) == 2) {
					String src = "/Templates/DefaultTemplate/MsPresentation.eit";
					File srcFile = new File(installPath + src);
					if (srcFile.exists()) {
						String dest = "";
						switch (localeFlag) {
							case 1:
								dest = templatePos + "/永中简报.ppt";
								break;
							case 2:
								dest = templatePos + "/Yozo 簡報.ppt";
								break;
							default:
								dest = templatePos + "/Yozo Presentation.ppt";
								break;
						}
						IoHelper.copyFile(srcFile, new File(dest), "0666");
						// cache *.link
						linkList.add("t2=".concat(dest));
						writeLink=true;
					}
				}
				// An IOException skips the remaining templates; entries already cached stay.
				Log.writelog("create templates");
			} catch (IOException ex) {
				Log.writelog("copy templates, failed!");
			}
		}
	}

	/**
	 * 卸载时删除拆散应用程序的文件关联 调用ClassLoader
	 */
	private void delLoneLink() {
		String clName = "file:".concat(installPath)
				.concat("/Mimelnk/fileAssociate.jar");
		try {
			URLClassLoader cl = new URLClassLoader(new URL[] { new URL(clName) });
			Class cls = cl.loadClass("FileAssociate");
			// The same jar is loaded as in replaceStrForFileLink, with fileUnFlag as the component
			// mask; a failure is only logged.
			Method method = cls.getMethod("delLoneLink", new Class[]{String.class,int.class });
			method.invoke("delLoneLink", installPath, fileUnFlag);
			cl.close();
		} catch (Exception ex) {
			Log.writelog("deling lone application file associate, yield exception");
		}
	}
	/*	===============	set	=====================	*/

	public static void setFileUnFlag(int flag) {
		// Static setters affect every instance, so they must run before doPreFinishConfig or
		// createShortcutsForLin read the values.
		PreFinishConfig.fileUnFlag = flag;
	}

	public static void setFileInFlag(int flag) {
		PreFinishConfig.fileInFlag = flag;
	}

	public static void setWriteLink(boolean writeLink) {
		PreFinishConfig.writeLink = writeLink;
	}

	public static void setLinkCache(ArrayList<String> linkList) {
		// Stores the caller's list object itself; later adds through this class go into that same
		// list.
		PreFinishConfig.linkList = linkList;
	}
	
	/**
	 *  记录此次安装所建立的快捷方式（包括desktop link,自定义文件模板）对应的文件
	 */
	private void writeLink(){
		try{
			File linkFile=new File(installPath+ "/System/.link");
			// An existing file with an empty cache is deleted, so no stale entries remain.
			if(linkFile.exists()&&linkList.size()==0){
				linkFile.delete();
				return;
			}
			// Overwrites the file in UTF-8 on every platform, while the separator between entries
			// follows the platform.
			BufferedWriter out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(linkFile),"UTF-8"));
			String separator=System.getProperty("line.separator");
			int lst=linkList.size()-1;
			// Loop writes entries joined by the platform line separator with none after the last;
			// it assumes linkList is non-empty. An empty list returns early only when the file
			// exists, so an empty list with no file reaches get(0) and throws
			// IndexOutOfBoundsException, which is not caught here.
			for(int i=0;;i++){
				out.write(linkList.get(i));
	            if(i== lst)
	            	break;
	            out.write(separator);
			}
			out.close();
		}catch (FileNotFoundException enf) {
			  enf.printStackTrace();
		 } catch (UnsupportedEncodingException ne) {
			  ne.printStackTrace();
		 } catch (IOException eio) {
			  eio.printStackTrace();
		 }
	}
}
