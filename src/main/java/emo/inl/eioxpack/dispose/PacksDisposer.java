package emo.inl.eioxpack.dispose;

import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.data.SharedAttr;
import common.event.InstallerListener;
import common.event.UninstallerListener;
import common.system.Housekeeper;
import common.ui.AbstractUIProgressHandler;
import common.util.IoHelper;
import common.util.Log;
import common.util.VariableSubstitutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * 
 * 功能说明：卸载器 
 * 类: PacksDisposer
 * 功能描述: 安装器 -安装线程
 *
 */
public abstract class PacksDisposer extends Thread {
	
	/** 安装信息模板. */
	protected DisposeData idata;

	/** 安装文件源路径. */
	protected String installSource;

	/** 安装配置数据详细目录.  */
	protected String instDataDir;

	/** 变量处理工具类. */
	protected VariableSubstitutor vs;

	/** 构造函数. */
	public PacksDisposer(DisposeData idata) {
		// Pack archives are looked up under the instdata folder of the install source, e.g. source
		// "/opt/app" gives "/opt/app/instdata".
		this.idata = idata;
		installSource = idata.localInfo.getInstallSource();
		instDataDir = this.installSource.concat(File.separator).concat("instdata");
		vs = new VariableSubstitutor(idata.getVariables());

	}

	/** 构造函数. */
	public PacksDisposer() {

	}

	/**
	 * 验证包.
	 * 
	 * @return 包是否经过验证.
	 */
	protected boolean verifyPacks() {

		List packs = idata.selectedPacks;
		int npacks = packs.size();
		for (int i = 0; i < npacks; i++) {

			// Look if the pack is available.
			Pack pack = (Pack) packs.get(i);
			// Yields null when a web directory URL is set, so verification then fails for every
			// selected pack.
			InputStream in = getPackAsStream(pack.id);

			// If not available, abort installation.
			if (in == null) {
				return false;
			}

			// Get the ID of the file.
			String sid = getInstDataPackSid(in);
			if (sid == null) {
				return false;
			}

			// New installation: the sid of the selected pack must equal the
			// read sid.
			// Update installation: if the pack is recorded in the disposelog
			// file, its recorded sid must equal the read sid; otherwise the
			// sid of the selected pack must equal it.

			if (idata.isNewInstallMode()) {
				if (!pack.sid.equals(sid))
					return false;
			} else {

				// In update mode the sid is only checked for these two dispose modes; for any
				// other mode every pack passes.
				if (SharedAttr.disposeMode == 1 || SharedAttr.disposeMode == 2) {
					// A pack already recorded in the disposelog must match its recorded sid rather
					// than the sid of the selected pack.
					String sidOfInstalledPack = (String) idata.disposeLogPacksSidMap.get(pack.id);
					if (sidOfInstalledPack == null) {
						if (!pack.sid.equals(sid))
							return false;
					} else {
						if (!sidOfInstalledPack.equals(sid))
							return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * 获取实例包.
	 * 
	 * @param in
	 *            输入流.
	 * @return 实例包.
	 */
	protected String getInstDataPackSid(InputStream in) {
		try (in) {
			ObjectInputStream objIn = new ObjectInputStream(in);
			// The first serialized object in the pack entry must be the sid string; a read error
			// or a non-String object gives null.
			String sid = (String) objIn.readObject();
			objIn.close();
			return (sid);
		} catch (Exception e) {
			Log.writelog(e);
		}
		return (null);
	}

	/**
	 * 实例包作为流返回, 从实例数据目录中读取; 设置了web路径时返回null.
	 * 
	 * @param id
	 *            包的id值.
	 * @return 当成功时返回输入流.
	 */
	protected InputStream getPackAsStream(String id) {
		ZipInputStream in = null;
		String webDirURL = idata.info.getWebDirURL();
		if (webDirURL == null) {

			File file = new File(instDataDir, id);
			try {
				in = new ZipInputStream(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				Log.writelog(e.getMessage());
				return null;
			}

			try {
				// 取得指定条目,并覆位流指针,以便下次使用
				in.getNextEntry();
			} catch (IOException e) {
				Log.writelog(e.getMessage());
				try {
					in.close();
				} catch (IOException ce) {
				}
				return null;
			}
		}
		return (in);
	}

	/**
	 * 实例包作为流返回 1. Packed: jar包中/packs/packxx
	 * 
	 * @param packIndex
	 *            索引.
	 * @return 输入流.
	 * @throws Exception
	 *             异常.
	 */
	protected InputStream getPackAsStream(int packIndex) throws Exception {

		InputStream in = null;
		String webDirURL = idata.info.getWebDirURL();
		// Only the local case loads "/packs/pack<index>" from the classpath; with a web directory
		// URL this returns null.
		if (webDirURL == null) { // normal or packed
			in = GUIPacksDisposer.class.getResourceAsStream("/packs/pack" + packIndex);
		}
		return (in);
	}

	/**
	 * 复制修改其他包时需要的卸载器.
	 * 
	 * @throws Exception
	 *             异常.
	 */
	protected void copyDisposeJarForModify() throws Exception {
		File info = new File(idata.variables
				.getProperty("EIOXPACK_INFO_DIR"));

		// Failing to create the info directory ends the JVM with -1 before any copy is attempted.
		if (!info.exists())
			if (!info.mkdirs()) {
				Log.writelog("mkdir error, dir: " + info.getAbsolutePath());
				System.out.println("mkdir error, dir: " + info.getAbsolutePath());
				System.exit(-1);
			}

		File inFile = new File(DisposeData.getCurrentPath(), "dispose.jar");
		File outFile = new File(info.getAbsolutePath(), "dispose.jar");

		IoHelper.copyFile(inFile, outFile, "755");
	}

	/**
	 * 获取定制程序配置项
	 * 
	 * @return 定制程序列表, 最后一项为文件侦听器列表
	 */
	protected List[] getCustomActions() {
		String[] listenerNames = DisposeData.CUSTOM_ACTION_TYPES;
		// One slot per custom action type plus a trailing slot for file listeners only; that slot
		// stays null when slot 0 is empty.
		List[] retval = new List[listenerNames.length + 1];
		int i;
		for (i = 0; i < listenerNames.length; i++) {
			// Slot 0 entries must be InstallerListener instances, because they are cast when
			// filtering below.
			retval[i] = (List) idata.customData.get(listenerNames[i]);
			if (retval[i] == null)
				retval[i] = new ArrayList();
		}

		// Create the additional custom action list.
		// It only includes actions which implement the FileListener interface.
		if (retval[0].size() > 0) { // if some listeners were read..
			i = retval.length - 1; // this is an additional list, so it is placed at the end of the array:
			retval[i] = new ArrayList();
			Iterator iter = retval[0].iterator();
			while (iter.hasNext()) {
				InstallerListener li = (InstallerListener) iter.next();
				if (li.isFileListener())
					retval[i].add(li);
			}
			return retval;
		}

		else
			return retval;
	}

	/**
	 * 告诉installerlistener 以前计划好了的方法.
	 * 
	 * @param customActions
	 *            定制程序列表.
	 * @param action
	 *            事件类型.
	 * @param param1
	 *            第一个参数.
	 * @param param2
	 *            第二个参数.
	 * @param param3
	 *            第三个参数.
	 * @throws Exception
	 *             异常.
	 */
	protected void informInstallerListeners(List[] customActions, int action, Object param1, Object param2, Object param3)
			throws Exception {
		List listener = null;
		// Directory and file events (1 to 4) go only to the file listener list; pack-level events
		// (5 to 8) go to every listener in slot 0.
		switch (action) {
		case 3:
		case 4:
		case 1:
		case 2:
			listener = customActions[customActions.length - 1];
			break;
		default:
			listener = customActions[0];
			break;
		}
		// The file listener slot is null when there are no listeners, so a null list means there
		// is nothing to notify.
		if (listener == null)
			return;
		Iterator iter = listener.iterator();
		while (iter.hasNext()) {
			InstallerListener installerListener = (InstallerListener) iter.next();
			switch (action) {
			case 3:
				installerListener.beforeDir((File) param1, (PackFile) param2);
				break;
			case 4:
				installerListener.afterDir((File) param1, (PackFile) param2);
				break;
			case 1:
				installerListener.beforeFile((File) param1, (PackFile) param2);
				break;
			case 2:
				installerListener.afterFile((File) param1, (PackFile) param2);
				break;
			case 5:
				installerListener.beforePack((Pack) param1, (Integer) param2, (AbstractUIProgressHandler) param3);
				break;
			case 6:
				installerListener.afterPack((Pack) param1, (Integer) param2, (AbstractUIProgressHandler) param3);
				break;
			case 7:
				installerListener.beforePacks((DisposeData) param1, (Integer) param2, (AbstractUIProgressHandler) param3);
				break;
			case 8:
				installerListener.afterPacks((DisposeData) param1, (AbstractUIProgressHandler) param2);
				break;
			}
		}
	}

	/** The installer.*/
	abstract void installPacks();

	/**
	 * Creates the directories as well as all parent directories. If a hook is
	 * given, it will be called for each parent directory and the directory
	 * itself, if it could be created.
	 * 
	 * @param dest
	 *            the directory to create
	 * @param pf
	 *            The pack file, required by the file listeners.
	 * @param customActions
	 *            Actions called for the created directory
	 * @return the success state of the operation
	 * @throws Exception
	 *             Passes on custom action exceptions.
	 * 
	 * 创建该路径所有父路径
	 */
	protected boolean mkDirsWithEnhancement(File dest, PackFile pf, List[] customActions) throws Exception {
		String path = "unknown";
		if (dest != null)
			path = dest.getAbsolutePath(); // for error output.
		if (dest != null && !dest.exists() && dest.getParentFile() != null) {
			// beforeDir fires only when the parent already exists; missing parents get their own
			// events from the recursive call.
			if (dest.getParentFile().exists())
				informInstallerListeners(customActions, 3, dest, pf, null);
			if (!dest.mkdir()) {
				// The first mkdir fails when parents are missing: create them recursively, then
				// retry once.
				mkDirsWithEnhancement(dest.getParentFile(), pf, customActions);
				if (!dest.mkdir())
					dest = null;
			}
			if (dest != null)
				informInstallerListeners(customActions, 4, dest, pf, null);
		}
		// A directory that could not be created ends the process through the housekeeper.
		// Otherwise this returns true.
		if (dest == null) {
			Log.writelog("Could not create directory\n" + path);
			Housekeeper.getInstance().shutDown(-1);
		}
		return true;
	}

	/**
	 * 调用的方法.
	 * 
	 * @param listeners
	 *            卸载器侦听器.
	 * @param action
	 *            事件类型.
	 * @param param
	 *            参数.
	 * @param handler
	 *            处理器.
	 */
	protected void informUninstallerListeners(List listeners, int action, Object param, AbstractUIProgressHandler handler) {
		Iterator iter = listeners.iterator();
		UninstallerListener uninstallerListener = null;
		while (iter.hasNext()) {
			// Each listener fails on its own: its error is reported and the remaining listeners
			// still run.
			try {
				uninstallerListener = (UninstallerListener) iter.next();
				switch (action) {
				case 1:
					uninstallerListener.beforeDeletion((List) param, handler);
					break;
				case 2:
					uninstallerListener.afterDeletion((List) param, handler);
					break;
				case 3:
					uninstallerListener.beforeDelete((File) param, handler);
					break;
				case 4:
					uninstallerListener.afterDelete((File) param, handler);
					break;
				}
			} catch (Throwable e) {
				handler.emitError("Skipping custom action because exception caught during " + uninstallerListener.getClass().getName(), e.toString());
			}
		}
	}

	/**
	 * 获取定制卸载器类.
	 * 
	 * @return 定制卸载器类.
	 * @throws Exception
	 *             异常.
	 */
	protected List[] getUninstallerListenerLists() throws Exception {
		// Index 0 holds every uninstaller listener and index 1 only the file listeners. With no
		// resource, both lists are empty.
		ArrayList[] uninstaller = new ArrayList[] { new ArrayList(), new ArrayList() };
		InputStream in = GUIPacksDisposer.class.getResourceAsStream("/uninstallerListeners");
		if (in == null)
			return uninstaller;
		ObjectInputStream objIn = new ObjectInputStream(in);
		// The resource holds a serialized list of class names; each class needs a public no-arg
		// constructor.
		List listeners = (List) objIn.readObject();
		objIn.close();
		Iterator iter = listeners.iterator();
		while (iter != null && iter.hasNext()) {
			Class clazz = Class.forName((String) iter.next());
			UninstallerListener ul = (UninstallerListener) clazz.newInstance();
     		if( ul.isFileListener() ) uninstaller[1].add(ul);
     		uninstaller[0].add(ul);
		}
		return uninstaller;
	}

}
