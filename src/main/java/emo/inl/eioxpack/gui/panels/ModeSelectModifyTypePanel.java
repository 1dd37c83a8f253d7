/*
 * Shows a wizard step over a background image where the user picks one of three radio buttons,
 * each with a wrapped explanation text, and stores the pick in the shared static
 * SharedAttr.disposeMode as 1 (modify), 2 (repair) or 3 (delete). Mouse or mnemonic clicks go
 * through actionPerformed. Up and Down arrow bindings move the selection and set the mode
 * themselves. When repair is chosen, isValidated inspects the previously installed version string
 * before the wizard moves on. panelActivate refocuses whichever button is selected and makes Next
 * the Enter-key default.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.EIOPersonLocalInfo;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.ui.LabelFactory;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ModeSelectModifyTypePanel extends EioxPanel implements ActionListener {
	/**
	 * The three radios share one ButtonGroup built in init, so at most one of them is selected at
	 * a time.
	 */
	private JRadioButton modificationRadio;
	private JRadioButton repairRadio;
	private JRadioButton delRadio;

	public ModeSelectModifyTypePanel(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		init();
	}

	public void init() {
		// With a null layout every child needs explicit bounds; the widgets are added to the
		// background label rather than the panel, so they paint on top of the image.
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
		ImageIcon backgroundImage = new ImageIcon(this.getClass().getResource("/res/Installer.image.5"));
		JLabel backgroundLabel = LabelFactory.create(backgroundImage);
		backgroundLabel.setBounds(0, 0, backgroundImage.getIconWidth(), backgroundImage.getIconHeight());
		add(backgroundLabel);

		// Read-only, non-focusable, transparent text areas serve as wrapping labels, so Tab and
		// the arrow keys only ever reach the radio buttons.
		JTextArea textArea = new JTextArea(parent.langpack.getString("ModeSelectModifyTypePanel.info"));
		textArea.setBounds(50, 140, 520, 35);
		textArea.setLineWrap(true);
		textArea.setFocusable(false);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setOpaque(false);
		backgroundLabel.add(textArea);

		ButtonGroup group = new ButtonGroup();
		modificationRadio = new JRadioButton(parent.langpack.getString("ModeSelectModifyTypePanel.modificationRadio"),
				false);
		modificationRadio.setBounds(50, 170, 150, 30);
		modificationRadio.setHorizontalAlignment(SwingConstants.LEFT);
		modificationRadio.setOpaque(false);
		modificationRadio.setMnemonic(KeyEvent.VK_M);
		group.add(modificationRadio);
		backgroundLabel.add(modificationRadio);
		modificationRadio.addActionListener(this);

		JTextArea modificationExplain = new JTextArea(
				parent.langpack.getString("ModeSelectModifyTypePanel.modificationExplain"));
		modificationExplain.setLineWrap(true);
		modificationExplain.setFocusable(false);
		modificationExplain.setEditable(false);
		modificationExplain.setWrapStyleWord(true);
		modificationExplain.setOpaque(false);
		modificationExplain.setBounds(70, 195, 500, 30);
		backgroundLabel.add(modificationExplain);

		// The bounds of the repair and delete rows are set further down, once the locale is known.
		repairRadio = new JRadioButton(parent.langpack.getString("ModeSelectModifyTypePanel.repairRadio"), false);
		repairRadio.setHorizontalAlignment(SwingConstants.LEFT);
		repairRadio.setOpaque(false);
		repairRadio.setMnemonic(KeyEvent.VK_E);
		group.add(repairRadio);
		backgroundLabel.add(repairRadio);
		repairRadio.addActionListener(this);

		JTextArea repairExplain = new JTextArea(parent.langpack.getString("ModeSelectModifyTypePanel.repairExplain"));
		repairExplain.setLineWrap(true);
		repairExplain.setFocusable(false);
		repairExplain.setEditable(false);
		repairExplain.setWrapStyleWord(true);
		repairExplain.setOpaque(false);
		backgroundLabel.add(repairExplain);

		// Delete starts selected, which is why the mode below is preset to 3.
		delRadio = new JRadioButton(parent.langpack.getString("ModeSelectModifyTypePanel.delRadio"), true);
		delRadio.setHorizontalAlignment(SwingConstants.LEFT);
		delRadio.setOpaque(false);
		delRadio.requestFocus();
		delRadio.setMnemonic(KeyEvent.VK_R);
		group.add(delRadio);
		backgroundLabel.add(delRadio);
		delRadio.addActionListener(this);

		JTextArea delExplain = new JTextArea(parent.langpack.getString("ModeSelectModifyTypePanel.delExplain"));
		delExplain.setLineWrap(true);
		delExplain.setFocusable(false);
		delExplain.setEditable(false);
		delExplain.setWrapStyleWord(true);
		delExplain.setOpaque(false);
		backgroundLabel.add(delExplain);

		// Without this, the mode would stay unset if the user pressed Next without touching a
		// radio, because constructing a selected button fires no action event.
		SharedAttr.disposeMode = 3; // the delete radio is selected by default

		// English gets its own layout
		if (idata.localeName.equalsIgnoreCase("en")) {
			// English rows sit 15 px lower than other locales (repair at y=235 instead of 220,
			// delete at 285 instead of 270), leaving room for longer explanation text.
			repairRadio.setBounds(50, 235, 150, 30);
			repairExplain.setBounds(70, 260, 500, 30);
			delRadio.setBounds(50, 285, 150, 30);
			delExplain.setBounds(70, 310, 500, 30);
		} else {
			repairRadio.setBounds(50, 220, 150, 30);
			repairExplain.setBounds(70, 245, 500, 30);
			delRadio.setBounds(50, 270, 150, 30);
			delExplain.setBounds(70, 295, 500, 30);
		}

		// The arrow bindings only fire while their button has focus, and they do not wrap: Down on
		// delete and Up on modify are unbound. Each binding sets disposeMode itself because
		// setSelected fires no ActionEvent, so actionPerformed is not called.
		modificationRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				repairRadio.setSelected(true);
				repairRadio.requestFocus(true);
				SharedAttr.disposeMode = 2; // repair
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);

		repairRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delRadio.setSelected(true);
				delRadio.requestFocus(true);
				SharedAttr.disposeMode = 3; // delete
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);

		repairRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				modificationRadio.setSelected(true);
				modificationRadio.requestFocus(true);
				SharedAttr.disposeMode = 1; // modify
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);

		delRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				repairRadio.setSelected(true);
				repairRadio.requestFocus(true);
				SharedAttr.disposeMode = 2; // repair
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);

	}

	@Override
	public void panelActivate() {
		if (modificationRadio.isSelected())
			modificationRadio.requestFocus();

		if (repairRadio.isSelected())
			repairRadio.requestFocus();

		if (delRadio.isSelected())
			delRadio.requestFocus();

		// Enter now advances the wizard, whichever radio has focus.
		parent.getRootPane().setDefaultButton(parent.getNextButton());

	}

	/**
	 * Reads the group state instead of the event source, so any click recomputes the mode from
	 * whichever button ends up selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (modificationRadio.isSelected()) {
			SharedAttr.disposeMode = 1;

		}
		if (repairRadio.isSelected()) {
			SharedAttr.disposeMode = 2;

		}
		if (delRadio.isSelected()) {
			SharedAttr.disposeMode = 3;

		}
	}

	@Override
	public boolean isValidated() {

		// Returns true in both branches; the repair branch can end the process before returning.
		if (repairRadio.isSelected()) {
			String installedEioVersion = ((EIOPersonLocalInfo) (idata.localInfo)).getOldInstallVersion();
			// The installed version is split on dots. StringTokenizer skips empty segments, so
			// "1..2" yields two tokens. Unused slots of the 8-element array stay null, which the
			// loop below tests for. Example: "1.2.3.4.SP1" gives parts[4] = "SP1".
			StringTokenizer token = new StringTokenizer(installedEioVersion, ".");
			int index = 0;
			String[] parts = new String[8];
			while (token.hasMoreTokens()) {
				parts[index] = token.nextToken().trim();
				index++;
			}
			// Only the fifth segment onward is checked. In the "1.2.3.4.SP1" example, index 4
			// matches, so the warning is shown and shutDown(0) is requested.
			for (int i = 4; i < parts.length; i++) {
				if (parts[i] != null && parts[i].contains("SP")) {
					super.emitNotification(parent.langpack.getString("ModeSelectModifyTypePanel.repairWarning"));
					Housekeeper.getInstance().shutDown(0);
				}
			}

			return true;
		} else {
			return true;
		}

	}
}
