package common.ui;

import common.data.DisposeData;

import javax.swing.JOptionPane;

/**
 * Tells that a previous version is installed and asks whether to uninstall it or to quit.
 */
public class FeedbackDialog {

	/**
	 * Asks the question in a modal dialog.
	 *
	 * @return 0 to uninstall the old version, 1 to quit (also when the dialog is closed)
	 */
	public static int showFeedbackDialog(DisposeData data) {
		String[] options = { data.langpackMap.getString("FeedbackDialog.uninstall"),
				data.langpackMap.getString("FeedbackDialog.quit") };
		int res = JOptionPane.showOptionDialog(null, data.langpackMap.getString("FeedbackDialog.message"),
				data.langpackMap.getString("installer.title"), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// showOptionDialog returns -1 when the dialog is closed; that value and any index other
		// than 0 count as quit.
		return res == 0 ? 0 : 1;
	}
}
