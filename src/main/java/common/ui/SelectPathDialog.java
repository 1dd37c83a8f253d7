/*
 * Builds a message, a path field with a folder chooser, and OK and Cancel buttons. It then waits
 * in setVisible until the dialog is disposed, so a caller reads getInstallSource right after the
 * constructor returns. installSource keeps the folder passed in until OK copies the field's text
 * into it. Cancel and the close box both end through the Housekeeper's shutDown(0), so the
 * constructor only returns normally after OK.
 */
package common.ui;

import common.data.GUIDisposeData;
import common.system.Housekeeper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog, shown by its constructor, asking for the folder that holds the package data
 * (instdata) when it is missing or does not verify. OK keeps the chosen folder; Cancel or the
 * close box ends the run with 0.
 */
public class SelectPathDialog extends JDialog {

	private String installSource;

	private JTextField pathField;

	public SelectPathDialog(String installSource, GUIDisposeData idata) {
		// The owner is whichever window has focus at this moment and may be null; with no owner,
		// setLocationRelativeTo(getOwner()) centres the dialog on the screen.
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				idata.langpackMap.getString("SelectPathDialog.title"), DEFAULT_MODALITY_TYPE);
		this.installSource = installSource;
		// Closing is left entirely to the listener below. Under the JDialog default of hiding on
		// close, the close box would end the modal wait and the caller would carry on with the
		// unchanged folder.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Housekeeper.getInstance().shutDown(0);
			}
		});

		JTextArea message = TextAreaFactory.create(idata.langpackMap.getString("SelectPathDialog.message"));
		message.setRows(3);
		message.setColumns(36);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		// These settings make the text area behave as a wrapping label: it can't be edited, focus
		// traversal skips it and the panel background shows through.
		message.setEditable(false);
		message.setFocusable(false);
		message.setOpaque(false);

		pathField = new JTextField(installSource, 30);
		JButton browse = ButtonFactory.createButton(idata.langpackMap.getString("SelectPathDialog.browse"),
				idata.getButtonsHColor());
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at whatever is typed in the field, so browsing starts from the
				// current choice.
				JFileChooser chooser = new JFileChooser(pathField.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(SelectPathDialog.this) == JFileChooser.APPROVE_OPTION)
					pathField.setText(chooser.getSelectedFile().getPath());
			}
		});
		JPanel pathPanel = new JPanel(new BorderLayout(5, 5));
		pathPanel.add(pathField, BorderLayout.CENTER);
		pathPanel.add(browse, BorderLayout.EAST);

		JButton ok = ButtonFactory.createButton(idata.langpackMap.getString("SelectPathDialog.ok"),
				idata.getButtonsHColor());
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field's text is taken as it stands, even when empty. dispose() ends the
				// modal wait in the constructor.
				SelectPathDialog.this.installSource = pathField.getText();
				dispose();
			}
		});
		JButton cancel = ButtonFactory.createButton(idata.langpackMap.getString("SelectPathDialog.cancel"),
				idata.getButtonsHColor());
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Housekeeper.getInstance().shutDown(0);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(message, BorderLayout.NORTH);
		content.add(pathPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter pressed in the path field triggers OK.
		getRootPane().setDefaultButton(ok);
		// pack() sizes the dialog before it is centred, and setVisible comes last because it does
		// not return until the dialog is disposed.
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/** The folder chosen with OK (the one given when none was chosen yet). */
	public String getInstallSource() {
		return installSource;
	}
}
