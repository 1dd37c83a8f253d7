/*
 * Installs, modifies or uninstalls packs while reporting progress to a GUI handler, and records
 * installed files in a dispose log keyed by pack id. The constructor must run first: it makes sure
 * the pack data can be read, asking for a source path until it can, and then counts the progress
 * total. run() picks the flow from idata's new-install flag and SharedAttr.disposeMode.
 * installPacks reads each selected pack's serialized stream in a fixed order: a header object, a
 * file count, PackFile records followed by their bytes, then parsable, executable and update-check
 * sections. Each pack's written paths are gathered in disposeNewPacksFilesMap, which feeds the
 * dispose log and rollbackInstalledFiles, while the static cancelWhenInstalling flag lets other
 * code request the quit dialog mid-copy.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.DelEioOtherFile;
import common.appsole.EIOPersonLocalInfo;
import common.data.DisposeData;
import common.data.GUIDisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.ui.AbstractUIProgressHandler;
import common.ui.SelectPathDialog;
import common.util.ExecutableFile;
import common.util.FileExecutor;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsConstraint;
import common.util.ParsableFile;
import common.util.ScriptParser;
import common.util.UpdateCheck;

import emo.inl.eioxpack.gui.DisposerFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

public class GUIPacksDisposer extends PacksDisposer {
	/**
	 * Set from outside this class; checked before each pack file and each Jre entry, and reset to
	 * false right after, so one request opens the quit dialog once.
	 */
	public static boolean cancelWhenInstalling = false;

	/**
	 * Becomes true only when installPacks reaches its end without an exception.
	 */
	public static boolean disposeFinished = false;

	public static boolean whenUnzipJre = false;

	private DisposerFrame parent;

	private GUIDisposeData idata;

	private AbstractUIProgressHandler handler;

	/**
	 * Maps a pack id to the absolute paths written for it in this run; it becomes the dispose log
	 * on a new install, is merged into the log in mode 1, and is read by rollback.
	 */
	private Map disposeNewPacksFilesMap;

	/**
	 * Holds the current pack's paths only after Cancel in the locked-file dialog, because those
	 * paths are not yet in disposeNewPacksFilesMap.
	 */
	public List installingPackFilesList;

	/**
	 * Progress total passed to handler.startAction, computed once in the constructor.
	 */
	private int allInstallFiles;

	private SelectPathDialog selectPathDlg;

	public GUIPacksDisposer(DisposerFrame parent, GUIDisposeData idata,
			AbstractUIProgressHandler handler) {
		super(idata);
		this.idata = idata;
		// installPacks reads localized pack names from this map, so it is loaded here if absent.
		if (idata.packsLangMap == null)
			idata.loadPacksLang();
		this.parent = parent;
		this.handler = handler;
		this.disposeNewPacksFilesMap = new HashMap();
		this.installingPackFilesList = new ArrayList();
		// mode 3 is uninstall, which needs no install data
		if (SharedAttr.disposeMode != 3) {
			// May block on a path dialog and loop until the pack data verifies.
			verifyInstData();
		}
		// selectPathDlg is only set by selectInstData, so it exists only if verification failed at
		// least once.
		if (selectPathDlg != null) {
			selectPathDlg.dispose();
		}
		// 统计需要处理的文件个数
		allInstallFiles = countProgresssFiles();
	}

	@Override
	void installPacks() {
		try {
			FileOutputStream out = null;
			ArrayList parsables = new ArrayList();
			ArrayList executables = new ArrayList();
			ArrayList updatechecks = new ArrayList();
			List packs = idata.selectedPacks;
			int npacks = packs.size();

			final List[] customActions = getCustomActions();
			// Listeners are called once before all packs, before and after each pack, and once
			// after all packs.
			informInstallerListeners(customActions, 7, idata, new Integer(npacks), handler);
			for (int i = 0; i < npacks; i++) {
				Pack pack = (Pack) packs.get(i);
				String id = pack.id;
				informInstallerListeners(customActions, 5, pack, new Integer(npacks), handler);
				ObjectInputStream objIn = new ObjectInputStream(getPackAsStream(id));

				// The pack header object is read only to move the stream to the file count.
				objIn.readObject();

				int nfiles = objIn.readInt();

				List packsFilesList = new ArrayList();

				// language
				String stepname = pack.name;
				// Falls back to pack.name when no non-empty localized name exists for the pack id.
				if (idata.packsLangMap != null && pack.id != null
						&& !pack.id.equals("")) {
					String name = idata.packsLangMap.getString(pack.id);
					if (name != null && !name.equals("")) {
						stepname = name;
					}
				}

				for (int j = 0; j < nfiles; j++) {
					/* Cancelled by the specific operation */
					if (cancelWhenInstalling) {
						parent.showQuitDialog(packsFilesList, "whenDispose");
					}
					cancelWhenInstalling = false;

					PackFile pf = (PackFile) objIn.readObject();
					// Bytes are skipped only when they sit in this stream. A back reference keeps
					// its data in an earlier pack, a loose pack in its source file.
					boolean bytesInStream = pf.isBackReference() == false && pack.loose == false;
					// Files for another OS are skipped, but their bytes must still be consumed or
					// every later readObject would read file data.
					if (OsConstraint.oneMatchesCurrentSystem(pf
							.osConstraints()) == false) {
						if (bytesInStream)
							objIn.skip(pf.length());
						continue;
					}

					// Variables from vs are substituted into the stored target path.
					String path = IoHelper.translatePath(pf.getTargetPath(), vs);
					File pathFile = new File(path);
					File dest = pathFile;
					Log.writelog(dest.toString());
					handler.progress(path, stepname);
					// For a plain file it is the parent directory that must exist.
					if (!pf.isDirectory())
						dest = pathFile.getParentFile();

					// If path does not exist, If it needs to be created, then
					// create.
					if (!dest.exists() || dest.isFile()) {
						File parentTarget = new File(pf
								.getParentTargetDir());
						if ((!parentTarget.exists() || parentTarget.isFile())
								&& pf.isNeedCreateDir() == false) {
							// Skip the file when its directories must not be created.
							if (bytesInStream)
								objIn.skip(pf.length());
							continue;
						}
						// The last customActions list holds file listeners; when there are any,
						// directory creation goes through mkDirsWithEnhancement instead of a plain
						// mkdirs.
						List fileListeners = customActions[customActions.length - 1];
						if (fileListeners != null && fileListeners.size() > 0) {
							mkDirsWithEnhancement(dest, pf, customActions);
						} else if (dest.mkdirs() == false) {
							String msg = "Could not create directory\n"
									+ dest.getPath();
							handler
									.emitError("Error creating directories",
											"Could not create directory\n"
													+ dest.getPath());
							Log.writelog(msg);
							handler.stopAction();
							// A directory that cannot be created ends the whole program with
							// status -1.
							Housekeeper.getInstance().shutDown(-1);
						}
					}

					// If it is not a directory, you have to write it.
					if (pf.isDirectory() == false) {
						informInstallerListeners(customActions, 1, pathFile, pf, null);

						// Override codes: 0 keeps the existing file, 4 replaces it only if it is
						// older than the pack file (e.g. 1000 < 2000 means overwrite), other
						// values overwrite, and 1 skips this check and deletes it in the loop
						// below.
						if (pathFile.exists() && pf.override() != 1) {
							boolean overwritefile = false;
							if (pf.override() != 0) {
								if (pf.override() == 1) {
									overwritefile = true;
								} else if (pf.override() == 4) {
									// Update files which are older than the
									// Packfile
									overwritefile = (pathFile.lastModified() < pf
											.lastModified());
								} else {
									overwritefile = true;
								}
							}
							if (!overwritefile) {
								// consume the file's bytes so the stream stays in step
								if (bytesInStream)
									objIn.skip(pf.length());
								continue;
							}
						}

						// In mode 1, when the old installed version contains "SP", existing files
						// whose path contains either name are kept, yet still recorded so they
						// remain in the dispose log.
						if (SharedAttr.disposeMode == 1) {
							String installedEioVersion = ((EIOPersonLocalInfo) idata.localInfo)
									.getOldInstallVersion();
							// keep the old SP jar and template file
							if (installedEioVersion.contains("SP")) {
								if ((pathFile.exists()
										&& path
												.contains("Yozo_Office.jar"))
										|| (pathFile.exists() && path
												.contains("Normal.eit"))) {
									if (bytesInStream)
										objIn.skip(pf.length());
									packsFilesList.add(path);
									continue;
								}
							}
						}

						/* If the file is locked, try to delete it */
						boolean bIgnoreFile = false;
						// With override 1 the old file is deleted first; if that fails, Retry
						// repeats the delete, Ignore consumes the bytes and skips the file, and
						// Cancel rolls back and exits with status 0.
						while (pathFile.exists()
								&& pf.override() == 1
								&& pathFile.delete() == false) {
							Object[] button = {
									idata.langpackMap
											.getString("DisposePanel.retry"),
									idata.langpackMap
											.getString("DisposePanel.ignore"),
									idata.langpackMap
											.getString("installer.cancel") };
							int answer = JOptionPane
									.showOptionDialog(null,
											pathFile.toString()
													+ idata.langpackMap
															.getString("DisposePanel.lockContent"),
											idata.langpackMap
													.getString("DisposePanel.lockTitle"),
											JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null, button, null);
							if (answer == JOptionPane.YES_OPTION)
								continue;
							if (answer == JOptionPane.NO_OPTION) {
								if (bytesInStream)
									objIn.skip(pf.length());
								bIgnoreFile = true;
								break;
							} else if (answer == JOptionPane.CANCEL_OPTION) {
								installingPackFilesList = packsFilesList;
								rollbackInstalledFiles();
								Housekeeper.getInstance()
										.shutDown(0);
							}
						}

						if (bIgnoreFile) {
							continue;
						}

						out = new FileOutputStream(pathFile);

						// Copy file
						int bufferSize = 5120;
						byte buffer[] = new byte[bufferSize];
						long bytesCopied = 0;
						int bytesInBuffer;
						InputStream pis = objIn;
						// Bytes come from an earlier pack for a back reference, from the source
						// file for a loose pack, and otherwise straight from objIn.
						if (pf.isBackReference()) {
							InputStream is = getPackAsStream(pf.previousPackNumber);
							pis = new ObjectInputStream(is);
							is.skip(pf.offsetInPreviousPack - 4);
						} else if (((Pack) packs.get(i)).loose) {
							pis = new FileInputStream(
									pf.sourcePath);
						}
						while (bytesCopied < pf.length()) {
							int maxBytes = (int) Math.min(pf.length()
									- bytesCopied, bufferSize);
							bytesInBuffer = pis.read(buffer, 0,
									maxBytes);
							// A stream that ends early throws, which reaches the catch below and
							// shuts the program down.
							if (bytesInBuffer == -1) {
								throw new IOException(
										"Unexpected end of stream");
							}
							out.write(buffer, 0, bytesInBuffer);
							bytesCopied += bytesInBuffer;
						}

						out.close();
						// objIn is still needed for the next records, so only a separately opened
						// stream is closed.
						if (pis != objIn)
							pis.close();
						// write installed pack' file path to list, for
						// rollback and modify.
						packsFilesList.add(pathFile.getAbsolutePath());
						// A negative timestamp leaves the time the file was written.
						if (pf.lastModified() >= 0)
							pathFile.setLastModified(pf.lastModified());
						informInstallerListeners(customActions,
								2,
								pathFile, pf, null);
					}
				}// end for packfiles

				// record the installed files of this pack for the dispose log
				disposeNewPacksFilesMap.put(id, packsFilesList);
				// process Parsables

				int numParsables = objIn.readInt();
				for (int k = 0; k < numParsables; k++) {
					ParsableFile pf = (ParsableFile) objIn.readObject();
					pf.path = IoHelper.translatePath(pf.path, vs);
					parsables.add(pf);
				}
				// process executables
				int numExecutables = objIn.readInt();
				for (int k = 0; k < numExecutables; k++) {
					ExecutableFile ef = (ExecutableFile) objIn.readObject();
					ef.path = IoHelper.translatePath(ef.path, vs);
					// Each argument gets the same variable substitution as the executable's path.
					if(ef.argList!=null&&!ef.argList.isEmpty())
					{
						String arg = null;
						for(int j=0;j<ef.argList.size();j++)
						{
							arg = (String)ef.argList.get(j);
							arg = IoHelper.translatePath(arg,vs);
							ef.argList.set(j, arg);
						}
					}
					executables.add(ef);
				}

				// process UpdateChecks
				int numUpdateChecks = objIn.readInt();
				for (int k = 0; k < numUpdateChecks; k++) {
					UpdateCheck uc = (UpdateCheck) objIn.readObject();
					updatechecks.add(uc);
				}

				objIn.close();
				informInstallerListeners(customActions, 6, packs.get(i), new Integer(i), handler);
			}// end for packs

			// Parsing and execution wait until every pack is written so they see all the files; a
			// nonzero execution result is reported but the install still finishes.
			ScriptParser parser = new ScriptParser(parsables, vs);
			parser.parseFiles();
			FileExecutor executor = new FileExecutor(executables);
			if (executor.executeFiles(0, handler) != 0) {
				handler.emitError("File execution failed",
						"The installation was not completed");
			}

			informInstallerListeners(customActions, 8, idata, handler, null);
			// when new install, unzip Jre.zip to installPath
			if (idata.isNewInstallMode()) {
				unzipJreToInstallPath();
			}
			disposeFinished = true;
		} catch (Exception err) {
			handler.emitError("An error occured", err.toString());
			Log.writelog(err);
			Housekeeper.getInstance().shutDown(-1);
		}
	}

	/**
	 * Mode 3 deletes every file in the dispose log in one batch; other modes delete, per pack id
	 * in uninstallPacksIdforModify, the files logged for that pack. Both end by removing empty
	 * directories under the install path.
	 */
	private void uninstallPacks() {
		if (SharedAttr.disposeMode == 3) {
			ArrayList files = IoHelper.getDisposeLogFilesList(idata);
			handler.startAction("destroy", files.size());
			IoHelper.delDisposeLogPacks(handler, files);

			File dir = new File(idata.getInstallPath());
			try {
				IoHelper.cleanupEmptyDirs(dir, null);
			} catch (Exception e) {
				Log.writelog(e);
			}
			handler.stopAction();
		} else {
			try {
				final List[] listeners = getUninstallerListenerLists();
				Iterator it = idata.uninstallPacksIdforModify.iterator();
				while (it.hasNext()) {
					String id = (String) it.next();
					ArrayList files = (ArrayList) idata.disposeLogPacksFilesMap.get(id);
					int size = files.size();

					// Per-pack listeners hear before and after the files of a pack, and per-file
					// listeners before and after each file.
					informUninstallerListeners(listeners[0],
							1, files, handler);
					for (int i = 0; i < size; i++) {
						File file = new File((String) files.get(i));
						informUninstallerListeners(listeners[1],
								3, file, handler);

						// keep the SP jar and template file
						if (((EIOPersonLocalInfo) idata.localInfo)
								.getOldInstallVersion().contains("SP")
								&& (file.getAbsolutePath().contains(
										"Yozo_Office.jar")
								|| file.getAbsolutePath()
										.contains("EIONormal.eit"))) {
							informUninstallerListeners(listeners[1], 4, file, handler);
							handler.progress(file.getAbsolutePath(), "");
							continue;
						}

						// A failed delete is logged only when the file is still there.
						if (file.delete() == false && file.exists())
							Log.writelog(file.getAbsoluteFile() + " failed");
						informUninstallerListeners(listeners[1],
								4, file, handler);
						handler.progress(file.getAbsolutePath(), "");
					}
					informUninstallerListeners(listeners[0],
							2, files, handler);
				}
				File dir = new File(idata.getInstallPath());
				IoHelper.cleanupEmptyDirs(dir, null);
			} catch (Exception e) {
				Log.writelog(e);
			}
		}

	}

	@Override
	public void run() {
		if (idata.isNewInstallMode()) {
			Log.writelog("allInstallFiles is " + allInstallFiles);
			handler.startAction("Installing componet ",
					allInstallFiles);
			installPacks();
			// On a new install the log holds exactly the files written in this run.
			idata.disposeLogPacksFilesMap = disposeNewPacksFilesMap;
			idata.writeDisposeLogPacksFile();
			handler.stopAction();	
			try {
				// A failure here is only logged; the install itself is already finished.
				copyDisposeJarForModify();
			} catch (Exception e) {
				Log.writelog(e);
			}
		} else {
			switch (SharedAttr.disposeMode) {
			case 1:
				/** **** must uninstall old groupPacks first ******** */
				handler.startAction("Installing componet ",
						allInstallFiles);
				if (idata.uninstallPacksIdforModify != null) {
					uninstallPacks();
				}

				/** *** then install selected packs ******* */
				handler.startAction("Installing componet ",
						allInstallFiles);
				installPacks();
				// 先去掉已删除（卸载)的包和文件
				if (idata.uninstallPacksIdforModify != null) {
					// Removed ids are dropped before putAll, so a pack that is both removed and
					// installed again keeps its new file list.
					Iterator it = idata.uninstallPacksIdforModify.iterator();
					while (it.hasNext()) {
						String id =  (String) it.next();
						if (idata.disposeLogPacksFilesMap.containsKey(id)) {
							idata.disposeLogPacksFilesMap.remove(id);
						}
					}
				}
				// Delete Eio extra file
				DelEioOtherFile.initModifyMode(idata, disposeNewPacksFilesMap);
				// disposelog.pack中保存安装Pack文件信息，把旧包和新包一起保存
				idata.disposeLogPacksFilesMap.putAll(disposeNewPacksFilesMap);
				// rewrite disposeLogPacks File
				idata.writeDisposeLogPacksFile();

				handler.stopAction();
				break;
			case 2:
				handler.startAction("Installing componet ",
						allInstallFiles);
				installPacks();
				// rewrite disposeLogPacks File
				idata.writeDisposeLogPacksFile();
				handler.stopAction();
				break;
			case 3:
				DelEioOtherFile.handleGnomePref(idata);
				uninstallPacks();
				DelEioOtherFile.handleDeskLink(idata);
				// Delete EIOXPACK_INFO_DIR
				IoHelper.delGUIDFile(idata, idata.variables.getProperty("EIOXPACK_INFO_DIR"));
				break;
			default:
				break;
			}
		}
		// clear idata after useage
		idata.disposeLogIdPacksMap = null;
		idata.disposeLogPacksIdList = null;

		parent.skipPanelFlag = false;
	}

	private void verifyInstData() {
		// Each failed check asks for a new source and rebuilds instDataDir as the source plus
		// "instdata", then verifies again.
		while (verifyPacks() == false) {
			selectInstData();
		}
	}

	private void selectInstData() {
		selectPathDlg = new SelectPathDialog(installSource, idata);
		installSource = selectPathDlg.getInstallSource();
		instDataDir = installSource.concat(File.separator).concat("instdata");
	}

	public Map getDisposeNewPacksFilesMap() {
		return disposeNewPacksFilesMap;
	}

	// return installingPack FilesList for rollback
	public List getInstalledPacksFilesList() {
		return installingPackFilesList;
	}

	// rollback has installed packs
	public void rollbackInstalledFiles() {
		try {
			if (!disposeNewPacksFilesMap.isEmpty()) {
				Iterator it = disposeNewPacksFilesMap.values().iterator();
				while (it.hasNext()) {
					List fileList = (List) it.next();
					Iterator listIt = fileList.iterator();
					while (listIt.hasNext()) {
						String name = (String) listIt.next();
						File f = new File(name);
						if (f.delete() == false) {
							Log.writelog(name + " delete failed!");
						}

					}
				}
			}

			if (!installingPackFilesList.isEmpty()) {
				Iterator listIt = installingPackFilesList.iterator();
				while (listIt.hasNext()) {
					String name = (String) listIt.next();
					File f = new File(name);
					if (f.delete() == false) {
						Log.writelog(name + " delete failed!");
					}
				}
			}
			File dir = new File(idata.getInstallPath());
			IoHelper.cleanupEmptyDirs(dir, null);
		} catch (Exception e) {
			Log.writelog(e);
		}

	}

	// 统计需要处理的文件个数
	private int countProgresssFiles() {
		File jreSrc = new File(DisposeData.getCurrentPath(), "Jre.zip");
		int zipSize = 0;
		int installFiles = 0;
		int uninstallFileNumberforModify = 0;
		try {
			if (idata.isNewInstallMode() && jreSrc.exists()) {
				ZipFile zippy = new ZipFile(jreSrc);
				zipSize = zippy.size();
				zippy.close();
			}

			if (SharedAttr.disposeMode == 1 && idata.uninstallPacksIdforModify != null) {
				int packsSize = idata.uninstallPacksIdforModify.size();
				List packsId = idata.uninstallPacksIdforModify;
				for (int i = 0; i < packsSize; i++) {
					String uninstallPackId = (String) packsId.get(i);
					ArrayList files = (ArrayList) idata.disposeLogPacksFilesMap
							.get(uninstallPackId);
					uninstallFileNumberforModify += files.size();
				}
			}

			if (SharedAttr.disposeMode == 3) {
				ArrayList files = IoHelper.getDisposeLogFilesList(idata);
				return files.size();
			}

			List packs = idata.selectedPacks;
			int npacks = packs.size();

			for (int i = 0; i < npacks; i++) {
				Pack pack = (Pack) packs.get(i);
				ObjectInputStream objIn = new ObjectInputStream(
						getPackAsStream(pack.id));
				objIn.readObject();
				// The count includes files later skipped for another OS, so the total can exceed
				// the files written.
				installFiles += objIn.readInt();
				objIn.close();
			}

		} catch (Exception e) {
			Log.writelog(e.getMessage());
			// An unreadable pack ends the program with status -1.
			Housekeeper.getInstance().shutDown(-1);
		}

		return zipSize + installFiles + uninstallFileNumberforModify;
	}
	/*
	 * ================ unzip jre from Jre.zip ==================
	 */
	private void unzipJreToInstallPath() {
		File jreSrc = new File(DisposeData.getCurrentPath(), "Jre.zip");
		if (!jreSrc.exists()) {
			return;
		}
		File jreDst = new File(idata.getInstallPath());
		try (ZipFile zippy = new ZipFile(jreSrc)) {
			Enumeration all = zippy.entries();
			while (all.hasMoreElements()) {
				if (cancelWhenInstalling) {
					parent.showQuitDialog(null, "delJre");
				}
				cancelWhenInstalling = false;
				ZipEntry entry = (ZipEntry) all.nextElement();
				String zipName = entry.getName();
				File entryFile = new File(jreDst, zipName);
				// Entries whose canonical path falls outside the install path are logged and
				// skipped, but still count toward progress.
				if (!isInsideDir(jreDst, entryFile)) {
					Log.writelog(zipName + " is outside " + jreDst);
					handler.progress(zipName, "Jre");
					continue;
				}
				// Names ending in "/" are directory entries and are only created.
				if (zipName.endsWith("/")) {
					entryFile.mkdirs();
					handler.progress(zipName, "Jre");
					continue;
				}
				InputStream in = zippy.getInputStream(entry);

				if (!entryFile.exists()) {	// when not exist, copy it
					try (FileOutputStream out = new FileOutputStream(entryFile)) {
						IoHelper.copyFile(in, out);
					}
				}

				handler.progress(zipName, "Jre");
			}
			zippy.close();

		} catch (Exception e1) {
			Log.writelog(e1);
		}

	}

	/**
	 * Compares canonical paths; the separator added to the prefix keeps "/opt/app2/x" from
	 * counting as inside "/opt/app".
	 */
	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String target = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
}
