package common.event;

import common.ui.AbstractUIProgressHandler;

import java.io.File;
import java.util.List;

/**
 * A custom action called while packs are removed.
 */
public interface UninstallerListener {

	/** Whether the listener wants the events of each file. */
	boolean isFileListener() throws Exception;

	/**
	 * The deletion events get the whole list; the single-file events are the ones isFileListener
	 * asks about.
	 */
	void beforeDeletion(List files, AbstractUIProgressHandler handler) throws Exception;

	void beforeDelete(File file, AbstractUIProgressHandler handler) throws Exception;

	void afterDelete(File file, AbstractUIProgressHandler handler) throws Exception;

	void afterDeletion(List files, AbstractUIProgressHandler handler) throws Exception;
}
