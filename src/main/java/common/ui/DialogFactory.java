package common.ui;

import common.data.GUIDisposeData;
import common.data.LangPack;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A "please wait" notice without buttons: an icon and a wrapped message. The close box does
 * nothing; the code that showed it disposes it. A notice disposed before it is shown stays hidden.
 */
public class DialogFactory extends JDialog {

	/** Set by dispose(); a later setVisible(true) then does nothing. */
	private volatile boolean disposed = false;

	/**
	 * @param owner a component of the owning window
	 * @param modal 1 for a modal notice
	 * @param rows the rows of the message area
	 * @param icon shown left of the message, may be null
	 */
	public DialogFactory(Component owner, String title, String message, int modal, int rows, ImageIcon icon, LangPack langpack, GUIDisposeData idata) {
		// With no window around owner, the notice has no owner. Modal 1 gives the default
		// modality; any other value is modeless.
		super(SwingUtilities.getWindowAncestor(owner), title,
				modal == 1 ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		// The title bar close does nothing; only dispose removes the notice.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		JTextArea area = TextAreaFactory.create(message);
		area.setRows(rows);
		area.setColumns(30);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);

		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (icon != null)
			content.add(LabelFactory.create(icon), BorderLayout.WEST);
		content.add(area, BorderLayout.CENTER);
		setContentPane(content);
		// Packed after the content so the size follows rows and 30 columns, then placed so
		// centring uses that size.
		pack();
		setLocationRelativeTo(owner);
	}

	/** Shows the notice unless it was already disposed. */
	@Override
	public void setVisible(boolean b) {
		// Without this check, showing after dispose would reopen the notice, and a modal one would
		// block with no way to close it.
		if (b && disposed)
			return;
		super.setVisible(b);
	}

	/** Closes the notice; may be called from any thread, before or after it is shown. */
	@Override
	public void dispose() {
		// Set before super.dispose, so a show that runs afterwards on another thread sees it.
		disposed = true;
		super.dispose();
	}
}
