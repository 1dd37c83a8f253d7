/*
 * Shows the wizard step for a fresh install, offering typical, minimum or custom radios that set
 * SharedAttr.disposeMode to 4, 5 or 6. For typical and minimum it sums the byte sizes of the packs
 * listed in the matching id list of idata, adds a fixed 125350394-byte margin, and shows that next
 * to the free space of the install path. For custom it hides these space labels. The bytes field
 * is state shared between showDisposePacksSpace, which writes it, and isValidated, which reads it,
 * so validation always uses the total of the last typical or minimum mode displayed. reInitGUIText
 * refreshes all static texts, and the fonts too when idata reports a font change.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.data.Pack;
import common.data.SharedAttr;
import common.ui.LabelFactory;
import common.util.DefaultFont;
import common.util.IoHelper;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ModeSelectNewTypePanel extends EioxPanel implements ActionListener {
	private JRadioButton typicalRadio;
	private JRadioButton minimumRadio;
	private JRadioButton customRadio;
	private JLabel spaceLabelContent;
	private JLabel freeSpaceLabelContent;
	private JLabel spaceLabel;
	private JLabel freeSpaceLabel;
	/**
	 * Last free-space reading for the install path; a negative value means it could not be
	 * determined.
	 */
	private long freeBytes;
	/**
	 * Sum of pack sizes for the most recently shown typical or minimum list, without the margin;
	 * switching to custom leaves the old sum in place.
	 */
	private int bytes;
	private JTextArea textArea;
	private JTextArea typicalExplain;
	private JTextArea minimumExplain;
	private JTextArea customExplain;

	public ModeSelectNewTypePanel(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		init();
	}

	public void init() {
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
		ImageIcon backgroundImage = new ImageIcon(this.getClass().getResource("/res/Installer.image.3"));
		JLabel backgroundLabel = LabelFactory.create(backgroundImage);
		backgroundLabel.setBounds(0, 0, backgroundImage.getIconWidth(), backgroundImage.getIconHeight());
		add(backgroundLabel);

		textArea = new JTextArea(parent.langpack.getString("ModeSelectNewTypePanel.info"));
		textArea.setBounds(50, 160, 500, 30);
		textArea.setLineWrap(true);
		textArea.setFocusable(false);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setOpaque(false);
		backgroundLabel.add(textArea);

		ButtonGroup group = new ButtonGroup();
		// Typical starts selected, matching the default that panelActivate sets again each time
		// the panel is shown.
		typicalRadio = new JRadioButton(parent.langpack.getString("ModeSelectNewTypePanel.typicalRadio"), true);
		typicalRadio.setBounds(50, 180, 150, 25);
		typicalRadio.setHorizontalAlignment(SwingConstants.LEFT);
		typicalRadio.setBackground(Color.white);
		typicalRadio.setMnemonic(KeyEvent.VK_T);
		group.add(typicalRadio);
		backgroundLabel.add(typicalRadio);
		typicalRadio.addActionListener(this);

		typicalExplain = new JTextArea(parent.langpack.getString("ModeSelectNewTypePanel.typicalExplain"));
		typicalExplain.setLineWrap(true);
		typicalExplain.setFocusable(false);
		typicalExplain.setEditable(false);
		typicalExplain.setWrapStyleWord(true);
		typicalExplain.setOpaque(false);
		typicalExplain.setBounds(70, 205, 500, 30);
		backgroundLabel.add(typicalExplain);

		minimumRadio = new JRadioButton(parent.langpack.getString("ModeSelectNewTypePanel.minimumRadio"), false);
		minimumRadio.setBounds(50, 235, 150, 25);
		minimumRadio.setHorizontalAlignment(SwingConstants.LEFT);
		minimumRadio.setBackground(Color.white);
		minimumRadio.setMnemonic(KeyEvent.VK_C);
		group.add(minimumRadio);
		backgroundLabel.add(minimumRadio);
		minimumRadio.addActionListener(this);

		minimumExplain = new JTextArea(parent.langpack.getString("ModeSelectNewTypePanel.minimumExplain"));
		minimumExplain.setLineWrap(true);
		minimumExplain.setFocusable(false);
		minimumExplain.setEditable(false);
		minimumExplain.setWrapStyleWord(true);
		minimumExplain.setOpaque(false);
		minimumExplain.setBounds(70, 260, 500, 30);
		backgroundLabel.add(minimumExplain);

		customRadio = new JRadioButton(parent.langpack.getString("ModeSelectNewTypePanel.customRadio"), false);
		customRadio.setBounds(50, 290, 150, 25);
		customRadio.setHorizontalAlignment(SwingConstants.LEFT);
		customRadio.setBackground(Color.white);
		customRadio.setMnemonic(KeyEvent.VK_U);
		group.add(customRadio);
		backgroundLabel.add(customRadio);
		customRadio.addActionListener(this);

		customExplain = new JTextArea(parent.langpack.getString("ModeSelectNewTypePanel.customExplain"));
		customExplain.setLineWrap(true);
		customExplain.setFocusable(false);
		customExplain.setEditable(false);
		customExplain.setWrapStyleWord(true);
		customExplain.setOpaque(false);
		customExplain.setBounds(70, 315, 500, 30);
		backgroundLabel.add(customExplain);

		spaceLabel = new JLabel(parent.langpack.getString("PacksPanel.space"));
		spaceLabel.setBounds(360, 180, 130, 30);
		backgroundLabel.add(spaceLabel);
		// Empty until showSpacePanel fills in the required and free sizes.
		spaceLabelContent = new JLabel("");
		spaceLabelContent.setBounds(500, 180, 100, 30);
		backgroundLabel.add(spaceLabelContent);

		freeSpaceLabel = new JLabel(parent.langpack.getString("PacksPanel.freespace"));
		freeSpaceLabel.setBounds(360, 230, 130, 30);
		backgroundLabel.add(freeSpaceLabel);
		freeSpaceLabelContent = new JLabel("");
		freeSpaceLabelContent.setBounds(500, 230, 100, 30);
		backgroundLabel.add(freeSpaceLabelContent);

		// Arrow navigation works as on the modify panel and does not wrap. Each binding also
		// refreshes the space labels, because setSelected does not trigger actionPerformed.
		typicalRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimumRadio.setSelected(true);
				minimumRadio.requestFocus(true);
				showSpacePanel("minimum");
				SharedAttr.disposeMode = 5; // minimum
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);

		minimumRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				customRadio.setSelected(true);
				customRadio.requestFocus(true);
				showSpacePanel("custom");
				SharedAttr.disposeMode = 6;// custom
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);

		minimumRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				typicalRadio.setSelected(true);
				typicalRadio.requestFocus(true);
				showSpacePanel("typical");
				SharedAttr.disposeMode = 4; // typical
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);

		customRadio.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimumRadio.setSelected(true);
				minimumRadio.requestFocus(true);
				showSpacePanel("minimum");
				SharedAttr.disposeMode = 5;// minimum
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);

	}

	@Override
	public boolean isValidated() {
		// Custom mode skips the check, and so does a platform where getFreeSpace is unsupported.
		// An unknown free space (negative) is also let through. Example: bytes = 100,000,000 gives
		// a threshold of 225,350,394, so 200,000,000 free bytes fails. Free space exactly equal to
		// the threshold also fails, because the test is <=.
		if (!customRadio.isSelected()) {
			if (IoHelper.supported("getFreeSpace")) {
				freeBytes = IoHelper
						.getFreeSpace(IoHelper.existingParent(new File(idata.getInstallPath())).getAbsolutePath());
				// fixed extra space is needed on top of the packs
				if (freeBytes >= 0L && freeBytes <= bytes + 125350394) {
					// not enough space message
					JOptionPane.showMessageDialog(this, parent.langpack.getString("PacksPanel.notEnoughSpace"),
							parent.langpack.getString("installer.error"), JOptionPane.ERROR_MESSAGE);
					// Refreshes the free-space label so the user sees the figure the check just
					// used.
					showFreeSpace();
					return false;
				}

			}

		}

		return true;
	}

	@Override
	public void panelActivate() {
		// Each activation resets the choice to typical and recomputes the space labels, whatever
		// was selected before.
		typicalRadio.setSelected(true);
		typicalRadio.requestFocus();
		parent.getRootPane().setDefaultButton(parent.getNextButton());

		SharedAttr.disposeMode = 4; // default is typical
		showSpacePanel("typical");

	}

	/**
	 * Show the required size of packs
	 * 
	 */

	private void showDisposePacksSpace(List disposePacksIdList) {
		// Entries are cast to String pack ids. Ids not found in availablePacks (index -1) are
		// skipped. bytes is zeroed first, so repeated calls do not accumulate.
		Iterator iter = disposePacksIdList.iterator();
		bytes = 0;
		while (iter.hasNext()) {
			int index = idata.findPacksListIndexWithId(idata.availablePacks, (String) iter.next());
			if (index != -1) {
				Pack pack = (Pack) idata.availablePacks.get(index);
				bytes += pack.nbytes;
			}

		}

		// The displayed requirement includes the same fixed margin that isValidated compares
		// against.
		spaceLabelContent.setText(Pack.toByteUnitsString(bytes + 125350394));
	}

	private void showFreeSpace() {

		// Nothing changes when free space cannot be queried; the null test covers a call made
		// before the label exists.
		if (IoHelper.supported("getFreeSpace") && freeSpaceLabelContent != null) {
			String msg = null;

			freeBytes = IoHelper
					.getFreeSpace(IoHelper.existingParent(new File(idata.getInstallPath())).getAbsolutePath());
			// Example: 3,000,000,000 free bytes exceeds 2,147,483,647, so fixed text is shown
			// instead of a truncated cast.
			if (freeBytes > Integer.MAX_VALUE) {
				// toByteUnitsString only takes an int
				msg = " > 2 GB";
			} else if (freeBytes < 0) {
				// A negative reading is shown as the localized "not ascertainable" text.
				msg = parent.langpack.getString("PacksPanel.notAscertainable");
			} else {
				msg = Pack.toByteUnitsString((int) freeBytes);
			}

			freeSpaceLabelContent.setText(msg);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Like the modify panel, this reads the group state, then updates both the mode and the
		// space display for the selected button.
		if (typicalRadio.isSelected()) {
			SharedAttr.disposeMode = 4;
			showSpacePanel("typical");
		}
		if (minimumRadio.isSelected()) {
			SharedAttr.disposeMode = 5;
			showSpacePanel("minimum");
		}
		if (customRadio.isSelected()) {
			SharedAttr.disposeMode = 6;
			showSpacePanel("custom");
		}
	}

	/**
	 * Hides or shows the captions and their values together, so custom mode shows no stale
	 * figures.
	 */
	private void setSpaceLabelsVisible(boolean visible) {
		spaceLabel.setVisible(visible);
		freeSpaceLabel.setVisible(visible);
		spaceLabelContent.setVisible(visible);
		freeSpaceLabelContent.setVisible(visible);
	}

	private void showSpacePanel(String mode) {
		// Any mode string other than these three leaves the labels as they are.
		if (mode.equals("typical")) {
			showDisposePacksSpace(idata.typicalPacksIdList);
			showFreeSpace();
			setSpaceLabelsVisible(true);
		}
		if (mode.equals("minimum")) {
			showDisposePacksSpace(idata.minimumPacksIdList);
			showFreeSpace();
			setSpaceLabelsVisible(true);
		}
		if (mode.equals("custom")) {
			setSpaceLabelsVisible(false);
		}
	}

	@Override
	public void reInitGUIText() {
		// 重新初始化语言包中的文本
		textArea.setText(parent.langpack.getString("ModeSelectNewTypePanel.info"));
		typicalExplain.setText(parent.langpack.getString("ModeSelectNewTypePanel.typicalExplain"));
		minimumExplain.setText(parent.langpack.getString("ModeSelectNewTypePanel.minimumExplain"));
		customExplain.setText(parent.langpack.getString("ModeSelectNewTypePanel.customExplain"));
		typicalRadio.setText(parent.langpack.getString("ModeSelectNewTypePanel.typicalRadio"));
		minimumRadio.setText(parent.langpack.getString("ModeSelectNewTypePanel.minimumRadio"));
		customRadio.setText(parent.langpack.getString("ModeSelectNewTypePanel.customRadio"));
		spaceLabel.setText(parent.langpack.getString("PacksPanel.space"));
		freeSpaceLabel.setText(parent.langpack.getString("PacksPanel.freespace"));

		// The space value labels keep their current font; only the captions, radios and
		// explanation texts are switched to DefaultFont.
		if (idata.isFontChanged()) {

			textArea.setFont(DefaultFont.getFont());
			typicalExplain.setFont(DefaultFont.getFont());
			minimumExplain.setFont(DefaultFont.getFont());
			customExplain.setFont(DefaultFont.getFont());

			typicalRadio.setFont(DefaultFont.getFont());
			minimumRadio.setFont(DefaultFont.getFont());
			customRadio.setFont(DefaultFont.getFont());
			spaceLabel.setFont(DefaultFont.getFont());
			freeSpaceLabel.setFont(DefaultFont.getFont());

		}
	}
}
