package common.ui;

/**
 * Shows the progress of a disposal.
 */
public interface AbstractUIProgressHandler {

	/** Starts an action of max steps. */
	void startAction(String name, int max);

	/** Moves one step on, showing the file and the pack. */
	void progress(String msg, String packName);

	/**
	 * Ends the action begun by startAction.
	 */
	void stopAction();

	void emitError(String title, String msg);
}
