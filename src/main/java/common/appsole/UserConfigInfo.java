/*
 * Provides a process-wide singleton that holds the user and company names, a shared static
 * language, and Linux helpers for running processes and cdkey files. Each detection method runs
 * "pgrep -f <pattern>" and counts any output line as a match; any exception yields false.
 * isEIORunning(installPath) also kills matched processes unless the program's close marker file
 * exists under installPath/System. The cdkey methods write or move Key.store under
 * installPath/Config.
 */
package common.appsole;

import common.util.IoHelper;
import common.util.Log;
import common.util.ParseIniFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UserConfigInfo {
	
	/**
	 * Created eagerly at class load; getInstance always returns this one object.
	 */
	private final static UserConfigInfo INSTANCE = new UserConfigInfo();
	
	private String userName = "";
	
	private String companyName = "";
	
	/**
	 * Public and static, so every caller shares and can overwrite the same value.
	 */
	public static String language = "";
	
	private UserConfigInfo(){
		
	}
	
	public void setUserName(String name){
		userName = name;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public void setCompanyName(String name){
		companyName = name;
	}
	
	public String getCompanyName(){
		return companyName;
	}
	
	public static UserConfigInfo getInstance(){
		
		return INSTANCE;
	}	

	public boolean isEIOFileConvertRunning(){
		String lineIn = "";

		try {
						// pgrep prints one process id per line, so a non-null first line means at
						// least one process matched.
						DataInputStream in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Convert.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
		} catch (Exception e) {
			return false; 
		}
		return false;

	}
	
	/**
	 * Checks five patterns in order and returns true at the first one with output.
	 */
	public boolean isEIORunning() {
		String lineIn = "";

		try {
						DataInputStream in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Office.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
						in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Calc.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
						in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Writer.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
						in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Impress.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
						in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Pdf.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
		} catch (Exception e) {
			return false; 
		}
		return false;
	}
	
	// 对每个找到的进程:若对应的close标记文件存在则视为正在运行,否则结束该进程
	public boolean isEIORunning(String installPath) {
		// The checks run in a fixed order, each pattern paired with its marker: Office with close,
		// Calc with close0, Writer with close1, Impress with close2, and Pdf with closepdf.
		String lineIn = "";

		try {
					DataInputStream in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Office.bin").getInputStream()));
					while ((lineIn = in.readLine()) != null) {
						// The marker is checked per matched process, so true is returned only when
						// a process matched and its marker exists.
						if(new File(installPath+"/System/close").exists()){
							in.close();
							return true;
						}
						// lineIn is a process id; waitFor blocks until the kill command exits. For
						// example, output 1234 and 1240 without a marker runs "kill 1234" then
						// "kill 1240" before the next pattern.
						Runtime.getRuntime().exec("kill "+lineIn).waitFor();
					}
					in.close();
					in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Calc.bin").getInputStream()));
					while ((lineIn = in.readLine()) != null) {						
						if(new File(installPath+"/System/close0").exists()){
							in.close();
							return true;
						}
						Runtime.getRuntime().exec("kill "+lineIn).waitFor();
					}
					in.close();
					in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Writer.bin").getInputStream()));
					while ((lineIn = in.readLine()) != null) {						
						if(new File(installPath+"/System/close1").exists()){
							in.close();
							return true;
						}
						Runtime.getRuntime().exec("kill "+lineIn).waitFor();
					}
					in.close();
					in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Impress.bin").getInputStream()));
					while ((lineIn = in.readLine()) != null) {						
						if(new File(installPath+"/System/close2").exists()){
							in.close();
							return true;
						}
						Runtime.getRuntime().exec("kill "+lineIn).waitFor();
					}
					in.close();
					in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f Yozo_Pdf.bin").getInputStream()));
					while ((lineIn = in.readLine()) != null) {						
						if(new File(installPath+"/System/closepdf").exists()){
							in.close();
							return true;
						}
						Runtime.getRuntime().exec("kill "+lineIn).waitFor();
					}
					in.close();
		} catch (Exception e) {
			return false;
		}
		return false;
		
	}
	
	
	public boolean isEIOReaderRunning(){
		String lineIn = "";

		try {
						DataInputStream in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f EIOReader.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
		} catch (Exception e) {
			return false; 
		}
		return false;
	}
	public boolean isScienceStarunning(){
		String lineIn = "";

		try {
						DataInputStream in = new DataInputStream (new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f ProScience.bin").getInputStream()));
						if ((lineIn = in.readLine()) != null) {							
							in.close();
							return true;
						}
						in.close();
		} catch (Exception e) {
			return false; 
		}
		return false;
	}
	
	public void noCdkeyInstall(String installPath){
		//读取安装信息中的defcdkey值,存在时写入Key.store
		ParseIniFile parseFile = new ParseIniFile
		(installPath.concat(File.separator).concat("Config").concat(File.separator)
				+ "InstallInfo.ini", "1");			
		// The file read is installPath/Config/InstallInfo.ini.
		parseFile.readIniFile();		
		String isCdkeyValue = parseFile.getValue("property", "defcdkey");
		// "-1" is treated as no key; any other value overwrites Key.store with "The install cdkey
		// is :" followed by the value, and write errors are only logged.
		if (!isCdkeyValue.equals("-1")) {
			File file = new File(installPath.concat(File.separator).concat("Config")
					.concat(File.separator)+"Key.store");
			try {
				FileWriter fw = new FileWriter(file);
				fw.write("The install cdkey is :" + isCdkeyValue);
				fw.flush();
				fw.close();
			} catch (IOException e) {
				Log.writelog(e);
				e.printStackTrace();
			}
		}
	}
	//将用户目录下的临时Key.store移到安装目录的Config下
	public void setAutoUnstallCdkey(String installPath){
		// The temporary file sits directly in the user's home directory.
		File tmpCdkeyFile = new File(System.getProperty("user.home") +
				File.separator+"Key.store");
		File desCdkeyFile = new File(installPath.concat(File.separator).concat("Config")
				.concat(File.separator)+"Key.store");		
		if(tmpCdkeyFile.exists()){
			try {
				IoHelper.copyFile(tmpCdkeyFile, desCdkeyFile);
				// The delete runs only after a successful copy; a copy error leaves the temporary
				// file in place and is only logged.
				tmpCdkeyFile.delete();				
			} catch (IOException e) {
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
