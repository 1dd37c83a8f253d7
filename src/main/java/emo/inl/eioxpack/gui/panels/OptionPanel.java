/*
 * Builds the options page of the dispose wizard: a titled group with three exclusive choices for
 * file association and a shortcut checkbox, placed over a background image with absolute
 * coordinates. The constructor creates the components, calls locatePos to position them and only
 * then attaches them, while reInitGUIText re-reads every string and calls locatePos again because
 * sizes depend on text. panelActivate builds separateFlag from SharedAttr.disposeMode and the
 * selected packs, then picks the default choice and hides the shortcut option when no flag bit is
 * set. Callers read the result through getAssociateState, getShortcutsCheckbox and
 * getSeparateFlag.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.data.Pack;
import common.data.SharedAttr;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.ui.TextAreaFactory;
import common.util.DefaultFont;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Opt 페이지.
 * 
 */
public class OptionPanel extends EioxPanel
{
	/**
	 * A plain label used as a container: its titled border frames the association choices, and the
	 * children added to it are placed in its own coordinates.
	 */
	private JLabel titleLabel;
	private JTextArea explain;
	private JRadioButton noRbn, allRbn, partRbn;
	private JCheckBox shortcusCheckbox;
	private JLabel fileSep, optionSep;
	private JSeparator fileSeparator, optionSeparator;
	private TitledBorder border;
	/**
	 * Created once up front so locatePos can add it in the "en" branch or remove it in the other
	 * branch on any call.
	 */
	private JLabel partAccessory = new JLabel();
	/**
	 * Bit set built only by OR in panelActivate and never cleared in this class, so bits from
	 * earlier activations stay set.
	 */
	private int separateFlag = 0;
	
	public OptionPanel(DisposerFrame parent, GUIDisposeData idata)
	{
		super(parent, idata);
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

		ImageIcon backgroundImage = null;
		// The key without an extension is tried first, then the ".png" key; if both fail the trace
		// is printed and a null icon goes to LabelFactory.create.
		try
		{
			ResourceManager rm = ResourceManager.getInstance();
			try
			{
				backgroundImage = rm.getImageIconResource("Installer.image.0");
			}
			catch (Exception e)
			{
				backgroundImage = rm.getImageIconResource("Installer.image.0.png");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JLabel backgroundLabel = LabelFactory.create(backgroundImage);
		backgroundLabel.setBounds(0,  0, parent.getFrameWidth(), parent.getInsPanelHeight());
		add(backgroundLabel);

		titleLabel = new JLabel();
		// Kept in a field so reInitGUIText can change the title without building a new border.
		border = BorderFactory.createTitledBorder(parent.langpack.getString("OptionPanel.borderTitle"));
		titleLabel.setBorder(border);
		
		explain = TextAreaFactory.create(parent.langpack.getString("OptionPanel.explain"));
		explain.setLineWrap(true);
		explain.setFocusable(false);
		explain.setEditable(false);

		// open file
		fileSep = new JLabel(parent.langpack.getString("OptionPanel.fileSep"));
		fileSeparator = new JSeparator();

		
		// associate files
		ButtonGroup group = new ButtonGroup();
		// Only allRbn starts selected, and the group allows one selection at a time, so
		// getAssociateState returns 1 until the user or panelActivate changes it.
		noRbn = new JRadioButton(parent.langpack.getString("OptionPanel.noChange"), false);
		noRbn.setBackground(Color.white);
		noRbn.setHorizontalAlignment(SwingConstants.LEFT);
		group.add(noRbn);
		allRbn = new JRadioButton(parent.langpack.getString("OptionPanel.integration"), true);
		allRbn.setBackground(Color.white);
		allRbn.setHorizontalAlignment(SwingConstants.LEFT);
		group.add(allRbn);
		partRbn = new JRadioButton(parent.langpack.getString("OptionPanel.part"), false);
		partRbn.setBackground(Color.white);
		partRbn.setHorizontalAlignment(SwingConstants.LEFT);
		group.add(partRbn);

		// apply shortcuts to selected files
		optionSep = new JLabel(parent.langpack.getString("OptionPanel.optionSep"));
		optionSeparator = new JSeparator();

		shortcusCheckbox = new JCheckBox(parent.langpack.getString("OptionPanel.Shortcut"), true);
		shortcusCheckbox.setBackground(Color.white);
		shortcusCheckbox.setHorizontalAlignment(SwingConstants.LEFT);

		// locatePos reads the labels' preferred sizes, so it must run after their texts are set.
		locatePos();

		// explain sits directly on the background, so its bounds (30, 140) are relative to the
		// whole panel and not to titleLabel.
		backgroundLabel.add(explain);

		titleLabel.add(fileSep);
		titleLabel.add(fileSeparator);
		titleLabel.add(allRbn);
		titleLabel.add(partRbn);
		titleLabel.add(noRbn);

		// optional shortcut
		if (!idata.getGuiPrefs().isBidiGui)
		{	
			titleLabel.add(optionSep);
			titleLabel.add(optionSeparator);
			titleLabel.add(shortcusCheckbox);
		}

		backgroundLabel.add(titleLabel);
	}

	/**
	 * Returns the separate flag.
	 * 
	 * @return the separate flag
	 */
	public int getSeparateFlag()
	{
		return separateFlag;
	}

	/**
	 * Returns the associate state.
	 * 
	 * @return the associate state
	 */
	public int getAssociateState()
	{
		// Maps the selection to 0 for no change and 1 for all; any other state gives 2.
		if (noRbn.isSelected())
		{
			return 0;
		}
		else if (allRbn.isSelected())
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

	/**
	 * Returns the shortcuts checkbox.
	 */
	public JCheckBox getShortcutsCheckbox()
	{
		return shortcusCheckbox;
	}

	/**
	 * Panel activated.
	 */
	@Override
	public void panelActivate()
	{
		// Modes 4 and 5 set bits 1, 2 and 4 (7). Mode 6 sets one bit per known pack id, ignoring
		// case and any other id: selecting data1 and data4 gives 1 | 16 = 17.
		if (SharedAttr.disposeMode == 4 || SharedAttr.disposeMode == 5)
		{
			separateFlag |= 7;
		}
		else if (SharedAttr.disposeMode == 6)
		{
			for (int i = idata.selectedPacks.size() - 1; i >= 0; i--)
			{
				String packID = ((Pack)idata.selectedPacks.get(i)).id;
				if (packID.equalsIgnoreCase("data1"))
				{
					separateFlag |= 1;
				}
				else if (packID.equalsIgnoreCase("data2"))
				{
					separateFlag |= 2;
				}
				else if (packID.equalsIgnoreCase("data3"))
				{
					separateFlag |= 4;
				}
				else if (packID.equalsIgnoreCase("data4"))
				{
					separateFlag |= 16;
				}
			}
		}
		// With no bits set, the partial choice is disabled and the shortcut option is hidden and
		// unchecked, so getShortcutsCheckbox then reports false. Otherwise the partial choice is
		// selected, replacing whatever was chosen before.
		if (separateFlag == 0)
		{
			allRbn.requestFocus();
			partRbn.setEnabled(false);
			optionSep.setVisible(false);
			optionSeparator.setVisible(false);
			shortcusCheckbox.setVisible(false);
			shortcusCheckbox.setSelected(false);
		}
		else
		{
			partRbn.requestFocus();
			partRbn.setSelected(true);
		}
	}

	@Override
	public void reInitGUIText()
	{
		explain.setText(parent.langpack.getString("OptionPanel.explain"));

		border.setTitle(parent.langpack.getString("OptionPanel.borderTitle"));
		fileSep.setText(parent.langpack.getString("OptionPanel.fileSep"));
		
		noRbn.setText(parent.langpack.getString("OptionPanel.noChange"));
		allRbn.setText(parent.langpack.getString("OptionPanel.integration"));
		partRbn.setText(parent.langpack.getString("OptionPanel.part"));
		optionSep.setText(parent.langpack.getString("OptionPanel.optionSep"));
		shortcusCheckbox.setText(parent.langpack.getString("OptionPanel.Shortcut"));

		// New strings change preferred widths, so the layout is recomputed after all texts are
		// set.
		locatePos();

		if (idata.isFontChanged())
		{
			explain.setFont(DefaultFont.getFont());
			noRbn.setFont(DefaultFont.getFont());
			allRbn.setFont(DefaultFont.getFont());
			partRbn.setFont(DefaultFont.getFont());
			shortcusCheckbox.setFont(DefaultFont.getFont());
		}
	}

	private void locatePos()
	{
		explain.setBounds(30, 140, 200, 20);

		// The separator begins 5 pixels past the label text and ends 20 pixels before titleLabel's
		// 550-pixel width. For example, a 95-pixel label gives sepTextW 100 and leftSep 120, so
		// the separator is 410 wide. A 15-pixel-high label puts it at y 20 + 10 = 30, near the
		// text's middle.
		int sepTextW = (int)fileSep.getPreferredSize().getWidth() + 5;
		fileSep.setBounds(20, 20, sepTextW, 20);
		int sepTextH = (int)fileSep.getPreferredSize().getHeight();
		int leftSep = 20 + sepTextW;
		fileSeparator.setBounds(leftSep, 20 + sepTextH * 2 / 3, 550 - leftSep - 20, 20);
		allRbn.setBounds(20, 40, 450, 20);
		partRbn.setBounds(20, 60, 520, 20);

		// Only "en" (any case) gets the extra accessory row at y 80. This pushes noRbn to 100 and
		// the shortcut section to 125/145 and makes the group 180 high instead of 160.
		if (idata.localeName.equalsIgnoreCase("en"))
		{
			titleLabel.setBounds(30, 160, 550, 180);
			
			// The one accessory label is re-texted on every call, including each call from
			// reInitGUIText; adding it again leaves a single copy.
			partAccessory.setText(parent.langpack.getString("OptionPanel.part.accessory"));
			partAccessory.setBounds(42, 80, 250, 20);
			titleLabel.add(partAccessory);

			noRbn.setBounds(20, 100, 450, 20);
			
			sepTextW = (int)optionSep.getPreferredSize().getWidth() + 5;
			optionSep.setBounds(20, 125, sepTextW, 20);
			sepTextH = (int)optionSep.getPreferredSize().getHeight();
			leftSep = 20 + sepTextW;
			optionSeparator.setBounds(leftSep, 125 + sepTextH * 2 / 3, 550 - leftSep - 20, 20);

			shortcusCheckbox.setBounds(20, 145, 400, 20);
		}
		else
		{
			titleLabel.setBounds(30, 160, 550, 160);
			// Drops an accessory row added by an earlier call; if the label is not a child,
			// nothing happens.
			titleLabel.remove(partAccessory);
			
			noRbn.setBounds(20, 80, 450, 20);
			
			sepTextW = (int)optionSep.getPreferredSize().getWidth() + 5;
			optionSep.setBounds(20, 105, sepTextW, 20);
			sepTextH = (int)optionSep.getPreferredSize().getHeight();
			leftSep = 20 + sepTextW;
			optionSeparator.setBounds(leftSep, 105 + sepTextH * 2 / 3, 550 - leftSep - 20, 20);

			shortcusCheckbox.setBounds(20, 125, 400, 20);
		}
	}
}
