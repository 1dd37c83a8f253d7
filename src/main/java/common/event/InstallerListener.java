/*
 * Custom action kept in DisposeData.customData under "installerListeners". Its hooks cover the
 * whole run, each pack, and each folder and file, which also get the PackFile being written. It
 * receives the folder and file events only when isFileListener returns true.
 */
package common.event;

import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.ui.AbstractUIProgressHandler;

import java.io.File;

/**
 * A custom action called while packs are installed.
 */
public interface InstallerListener {

	/** Whether the listener wants the file and folder events. */
	boolean isFileListener();

	void beforePacks(DisposeData idata, Integer npacks, AbstractUIProgressHandler handler) throws Exception;

	void beforePack(Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception;

	void beforeDir(File dir, PackFile pf) throws Exception;

	void afterDir(File dir, PackFile pf) throws Exception;

	void beforeFile(File file, PackFile pf) throws Exception;

	void afterFile(File file, PackFile pf) throws Exception;

	void afterPack(Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception;

	void afterPacks(DisposeData idata, AbstractUIProgressHandler handler) throws Exception;
}
