/*
 * Decides at installer start whether an earlier installation blocks this one, ending the process
 * through Housekeeper.shutDown when it does. init stores the DisposeData and, on Linux, exits
 * early if office processes are running. doVesionChecker then asks EIOPersonLocalInfo on Windows
 * (registry key, then eioXpack marker), or tests the install-info file named in the install info
 * map on Linux. An install made through eioXpack on Windows, or any detected install on Linux,
 * goes to AutoUninstall. A Windows install without the marker gets a warning and exit.
 */
package common.appsole;

import common.data.DisposeData;
import common.system.Housekeeper;
import common.ui.FeedbackDialog;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.dispose.AutoUninstallerDialog;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

public class EIOPersonVersionChecker implements IVersionChecker {
	private DisposeData disposedata;
	public static String installedPath;
	private String installInfoFile;	
	private EIOPersonLocalInfo linfo;	
	private boolean installedByEioXpack = false; 
	private boolean hasEIOPersonInstalled = false;
	
	/**
	 * The argument is not kept; disposedata stays null until init is called.
	 */
	public EIOPersonVersionChecker(DisposeData disposedata) {
		
	}
	
	public EIOPersonVersionChecker() {
		
	}

	/**
	 * Must run before doVesionChecker, which reads disposedata.localInfo, info and langpackMap.
	 */
	public void init(Object obj) {
		disposedata = (DisposeData) obj;
		checkIsEIOPersonRunning();
		
	}
	
	/**
	 * Only acts on Linux: any matching office process gives a warning and a shutdown with code 0.
	 */
	private void checkIsEIOPersonRunning(){
		Log.writelog("check  that EIOPerson is running now");
		// 检测Evermore EI Person是否已在运行
		if (OsVersion.IS_LINUX) {
			if (UserConfigInfo.getInstance().isEIORunning()) {
				showWarningMessage(disposedata.langpackMap
						.getString("installer.isEIORuning.message"));
				Housekeeper.getInstance().shutDown(0);
			}
		}			
		
	}
	
	@Override
	public void doVesionChecker() {
		if (OsVersion.IS_WINDOWS) {
			// Requires init to have placed an EIOPersonLocalInfo in disposedata.localInfo, or the
			// cast throws.
			linfo = (EIOPersonLocalInfo) disposedata.localInfo;
			if (linfo == null) {
				Log.writelog("EIOPersonVersionChecker verifyEioVersion(),EIOReaderLocalInfo null pointer,Error.");
				Housekeeper.getInstance().shutDown(-1);				
			}
			hasEIOPersonInstalled = linfo.hasEvermoreRegKey();		
			if(hasEIOPersonInstalled)
			{
				Log.writelog("EIOPerson is installed.");
				// The eioXpack marker is only checked when the registry key exists, so
				// installedByEioXpack stays false otherwise.
				installedByEioXpack = linfo.isInstalledByEioXpack();
			}
				
		}

		if (OsVersion.IS_LINUX) {
			Map infoMap = disposedata.info.getInstallInfoMap();
			// The map value under "1.31Linux" is the path whose existence marks an installation.
			installInfoFile = (String) infoMap.get("1.31Linux");		
			hasEIOPersonInstalled = new File(installInfoFile).exists();
			if(hasEIOPersonInstalled)
			{				
				Log.writelog("EIOPerson is installed.");
				AutoUninstall();				
			}
		}

		if (OsVersion.IS_WINDOWS) {
			// 已由本安装程序安装,自动卸载后退出
			if (hasEIOPersonInstalled && installedByEioXpack) {
				AutoUninstall();
				Housekeeper.getInstance().shutDown(-1);				
			}

			// 已经安装,但不是由本安装程序安装,则提示并退出
			if (hasEIOPersonInstalled && !installedByEioXpack) {
				showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));
				Housekeeper.getInstance().shutDown(-1);				
			}
		}	
	}
	
	
	// 当前路径下没有InstallInfo.ini时,根据卸载日志询问用户是否自动卸载已安装的版本
	private void AutoUninstall() {
		File installInfoIni = new File(DisposeData.getCurrentPath()
				.concat(File.separator) + "InstallInfo.ini");
		
		// InstallInfo.ini beside the installer skips the uninstall offer and gives only a warning
		// and exit.
		if(!installInfoIni.exists()){
			File disposeLog  = new File(disposedata.variables.getProperty("EIOXPACK_INFO_DIR")
						.concat(File.separator)+"disposelog.xml");			
			if(disposeLog.exists()){
				// Result 0 rechecks running processes and then uninstalls; 1 exits with code 0;
				// any other result falls through to the finish message and exit -1.
				int res = FeedbackDialog.showFeedbackDialog(disposedata);
				if(res==0){
					Log.writelog("start uninstall EIOPerson.");					
					checkIsEIOPersonRunning();
					AutoUninstallerDialog autoUninstallerDialog = new AutoUninstallerDialog(disposedata);	
					autoUninstallerDialog.autoUninstaller();
					}
				if(res==1){
					Housekeeper.getInstance().shutDown(0);					
				}			
			}	
			// Reached whether or not disposelog.xml exists, so every path without InstallInfo.ini
			// ends with this message and shutdown -1.
			showWarningMessage(disposedata.langpackMap.getString("AutoUninstall.finish"));
			Housekeeper.getInstance().shutDown(-1);			
		}else{
			showWarningMessage(disposedata.langpackMap.getString("installer.hasInstalled.message"));
			Housekeeper.getInstance().shutDown(-1);			
		}
		
	}
	
	/**
	 * Every warning uses the same "installer.hasInstalled.title" caption, whatever the message.
	 */
	private void showWarningMessage(String message) {
		JOptionPane
				.showMessageDialog(
						null,
						message,
						disposedata.langpackMap
								.getString("installer.hasInstalled.title"),
						JOptionPane.WARNING_MESSAGE);
	}
}
