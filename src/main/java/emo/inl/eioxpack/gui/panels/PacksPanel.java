package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.util.DefaultFont;
import common.util.IoHelper;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.PacksPanelBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Packs Page.
 * 
 */
public class PacksPanel extends PacksPanelBase
{
	JLabel backgroundLabel;

	private JLabel infoLabel;

	private JLabel leftSpaceLabel;

	private JLabel leftFreeSpaceLabel;

	private Border lineBorder;

	/**
	 * The constructor.
	 * 
	 * @param parent
	 *            The parent.
	 * @param idata
	 *            The installation data.
	 */
	public PacksPanel(DisposerFrame parent, GUIDisposeData idata)
	{
		super(parent, idata);
	}

	/**
	 * Creates a panel with a standard layout.
	 */
	@Override
	protected void createNormalLayout()
	{
		// setting
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

		ImageIcon backgroundImage = null;
		try
		{
			ResourceManager rm = ResourceManager.getInstance();

			try
			{
				backgroundImage = rm.getImageIconResource("Installer.image.5");
			}
			catch (Exception e)
			{
				backgroundImage = rm.getImageIconResource("Installer.image.5.png");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// info label
		backgroundLabel = LabelFactory.create(backgroundImage);
		backgroundLabel.setBounds(0,  0, parent.getFrameWidth(), parent.getInsPanelHeight());
		this.add(backgroundLabel);

		infoLabel = LabelFactory.create(parent.langpack.getString("PacksPanel.info"), SwingConstants.TRAILING);

		infoLabel.setFocusable(false);
		backgroundLabel.add(infoLabel);

		infoLabel.setHorizontalAlignment(SwingConstants.LEFT);

		// + Table (+ Table panel (+ Table header panel))
		tableScroller = new JScrollPane();
		// The table is placed by locateTablePos() and not by the width argument. Passing null
		// layout and constraints skips the GridBag registration.
		packsTable = createPacksTable(300, tableScroller, null, null);

		// + Info panel
		if (dependenciesExist)
		{
			// + Dependency area
			dependencyArea = createTextArea("PacksPanel.dependencyList", null, null, null);
		}

		// + Description panel + Description area
		descriptionArea = createTextArea("PacksPanel.description", null, null, null);

		leftSpaceLabel = LabelFactory.create(parent.langpack.getString("PacksPanel.space"));

		leftSpaceLabel.setHorizontalAlignment(SwingConstants.LEFT);
		backgroundLabel.add(leftSpaceLabel);

		spaceLabel = new JLabel();

		locateNormalPos();

		backgroundLabel.add(spaceLabel);

		// The free-space labels are created only when IoHelper reports getFreeSpace as supported.
		// Otherwise leftFreeSpaceLabel and freeSpaceLabel stay null, which is why later code
		// checks for null.
		if (IoHelper.supported("getFreeSpace"))
		{
			// This rigid area goes onto the panel itself, which has a null layout, so it takes up
			// no visible space.
			add(Box.createRigidArea(new Dimension(0, 3)));

			leftFreeSpaceLabel = LabelFactory.create(parent.langpack.getString("PacksPanel.freespace"));
			freeSpaceLabel = new JLabel();

			locateFreeComPos();

			leftFreeSpaceLabel.setHorizontalAlignment(SwingConstants.LEFT);
			backgroundLabel.add(leftFreeSpaceLabel);

			backgroundLabel.add(freeSpaceLabel);
		}
	}

	/**
	 * Creates the packs table.
	 * 
	 * @param width
	 *            The width of the table panel.
	 * @param scroller
	 *            The scroller to use.
	 * @param layout
	 *            The layout used for layout.
	 * @param constraints
	 *            The constraints used for layout.
	 * @return The table.
	 */
	@Override
	protected JTable createPacksTable(int width, JScrollPane scroller, GridBagLayout layout, GridBagConstraints constraints)
	{
		// Creates the table
		final JTable table = new JTable();

		// Sets its properties
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setBackground(Color.white);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The panel listens to selection so it can react when a pack row is picked. Single
		// selection means one row at a time.
		table.getSelectionModel().addListSelectionListener(this);
		table.setShowGrid(false);

		scroller.setViewportView(table);
		scroller.setAlignmentX(Component.LEFT_ALIGNMENT);
		scroller.getViewport().setBackground(Color.white);

		if ((layout != null) && (constraints != null))
		{
			layout.addLayoutComponent(scroller, constraints);
		}

		scroller.setBorder(BorderFactory.createLineBorder(Color.gray));

		locateTablePos();

		// backgroundLabel must already exist at this point. The method is therefore only usable
		// after createNormalLayout has built the label.
		backgroundLabel.add(scroller);

		// this actionlistener is added to the table. When the table gets focus
		// and receives the tab key event, it takes the focus from the
		// table(because the table is limited size and placed in a viewport)
		// and sends it to the next accesible component.
		table.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Object o = evt.getSource();

				if (o instanceof JTable)
				{
					parent.getPrevButton().requestFocus();
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), JComponent.WHEN_FOCUSED);

		// When the enter key is pressed in the table,
		// with this kayboardAction, we go to next window
		table.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Object o = evt.getSource();

				if (o instanceof JTable)
				{
					parent.navigateNext();
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

		return table;
	}

	/**
	 * Creates a text area that will be placed in the info panel.
	 * 
	 * @param msgid
	 *            The message id of the title of the text area.
	 * @param scroller
	 *            The scroller to use.
	 * @param layout
	 *            The layout used for layout.
	 * @param constraints
	 *            The constraints used for layout.
	 */
	@Override
	protected JTextArea createTextArea(String msgid, JScrollPane scroller, GridBagLayout layout, GridBagConstraints constraints)
	{
		JTextArea area = new JTextArea();
		area.setMargin(new Insets(2, 2, 2, 2));
		area.setAlignmentX(LEFT_ALIGNMENT);
		area.setCaretPosition(0);
		area.setEditable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);

		lineBorder = BorderFactory.createLineBorder(Color.gray);
		TitledBorder description = BorderFactory.createTitledBorder(lineBorder, parent.langpack.getString(msgid));

		area.setBorder(description);
		// With dependencies, the dependency area (made first) takes the upper half of the space
		// and the description area the lower half.
		if (dependenciesExist)
			area.setBounds(330, dependencyArea == null ? 250 : 290, 250, 40);
		else
			area.setBounds(330, 250, 250, 80);

		if ((layout != null) && (constraints != null))
		{
			if (scroller != null)
			{
				layout.addLayoutComponent(scroller, constraints);
			}
			else
			{
				layout.addLayoutComponent(area, constraints);
			}
		}

		// With a scroller, the area is shown inside the scroller's viewport and the scroller is
		// added in its place. Without one, the area is added to the background directly.
		if (scroller != null)
		{
			scroller.setViewportView(area);

			backgroundLabel.add(scroller);
		}
		else
		{
			backgroundLabel.add(area);
		}

		return area;
	}

	@Override
	public void reInitGUIText()
	{
		infoLabel.setText(parent.langpack.getString("PacksPanel.info"));

		// The border is rebuilt with the stored lineBorder because the title text is baked in when
		// the titled border is created. lineBorder holds whichever line border createTextArea made
		// last.
		descriptionArea.setBorder(BorderFactory.createTitledBorder(lineBorder, parent.langpack.getString("PacksPanel.description")));
		if (dependencyArea != null)
		{
			dependencyArea.setBorder(BorderFactory.createTitledBorder(lineBorder, parent.langpack.getString("PacksPanel.dependencyList")));
		}

		// the free space label only exists when free space can be queried
		if (leftFreeSpaceLabel != null)
		{
			leftFreeSpaceLabel.setText(parent.langpack.getString("PacksPanel.freespace"));
		}
		leftSpaceLabel.setText(parent.langpack.getString("PacksPanel.space"));

		locateNormalPos();
		locateTablePos();

		// This uses the same check as construction, which keeps locateFreeComPos from touching
		// labels that were never created.
		if (IoHelper.supported("getFreeSpace"))
		{
			locateFreeComPos();
		}

		if (idata.isFontChanged())
		{
			infoLabel.setFont(DefaultFont.getFont());
			if (leftFreeSpaceLabel != null)
			{
				leftFreeSpaceLabel.setFont(DefaultFont.getFont());
			}
			leftSpaceLabel.setFont(DefaultFont.getFont());
			packsTable.setFont(DefaultFont.getFont());
			descriptionArea.setFont(DefaultFont.getFont());
		}
	}

	private void locateTablePos()
	{
		// table
		if (idata.localeName.equals("en") || idata.localeName.equals("ja"))
		{
			tableScroller.setBounds(10, 190, 310, 140);
		}
		else
		{
			tableScroller.setBounds(40, 190, 270, 140);
		}
	}

	private void locateNormalPos()
	{
		if (idata.localeName.equals("en") || idata.localeName.equals("ja"))
		{
			infoLabel.setBounds(10, 160, 280, 30);
			leftSpaceLabel.setBounds(330, 190, 200, 30);
			spaceLabel.setBounds(528, 190, 72, 30);
		}
		else
		{
			infoLabel.setBounds(40, 160, 280, 30);
			leftSpaceLabel.setBounds(340, 190, 150, 30);
			spaceLabel.setBounds(490, 190, 150, 30);
		}
	}

	private void locateFreeComPos()
	{
		if (idata.localeName.equals("en") || idata.localeName.equals("ja"))
		{
			leftFreeSpaceLabel.setBounds(330, 210, 200, 30);
			freeSpaceLabel.setBounds(530, 210, 150, 30);
		}
		else
		{
			leftFreeSpaceLabel.setBounds(340, 210, 150, 30);
			freeSpaceLabel.setBounds(490, 210, 150, 30);
		}
	}
}
