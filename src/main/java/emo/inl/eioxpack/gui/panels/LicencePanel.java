/*
 * Licence page: loads the licence text for the current locale, shows it in a scrolling area, and
 * gates Next on an agree/disagree radio pair. Clicks go through actionPerformed, which locks or
 * unlocks Next to match the selection. Up and Down keys on either radio are bound to select agree
 * or disagree directly, with the same effect on Next. isValidated reports agreement, and
 * reInitGUIText reloads the licence and labels when the language changes.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.ui.TextAreaFactory;
import common.util.DefaultFont;
import common.util.Log;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Represents the licence dialog. <br>
 * 
 **/
public class LicencePanel extends EioxPanel implements ActionListener
{
    
    /**
     * The licence text.
     **/
    private String licence;
    
    /**
     * The text area.
     **/
    private JTextArea textArea;
    
    /**
     * The agree radio button.
     **/
    private JRadioButton yesRadio;
    
    /**
     * The disagree radio button.
     **/
    private JRadioButton noRadio;
    
    /**
     * The scroller which contain the text area.
     **/
    private JScrollPane scroller;
    
    /**
     * Own final reference to the frame, used by the anonymous key listeners and by reInitGUIText.
     */
    private final DisposerFrame parent;
    
    private JTextArea infoArea;
    
    /**
     * The constructor.
     * 
     * @param parent The parent frame.
     * @param idata The installation data.
     **/
    public LicencePanel(DisposerFrame parent, GUIDisposeData idata)
    {
        super(parent, idata);
        this.parent = parent;
        ButtonGroup grp;
        this.setLayout(null);
        setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        ImageIcon backgroundImage = null;
        
        try {
            ResourceManager rm = ResourceManager.getInstance();
            
            try {
                backgroundImage = rm.getImageIconResource("Installer.image.2");
            } catch (Exception e) {
                backgroundImage = rm.getImageIconResource("Installer.image.2.png");
            }
        } catch (Exception e) {
            Log.writelog(e.getMessage());
            e.printStackTrace();
        }
        
        JLabel backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        this.add(backgroundLabel);
        
        // The licence text area
        this.loadLicence(idata);
        // loadLicence must run first because the text area is built from the licence field. Caret
        // position 0 keeps the view at the top.
        textArea = new JTextArea(licence);
        textArea.setCaretPosition(0);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(DefaultFont.getFont());
        scroller = new JScrollPane(textArea);
        scroller.setAlignmentX(LEFT_ALIGNMENT);
        scroller.setBounds(220, 160, 360, 180);
        backgroundLabel.add(scroller);
        
        infoArea = TextAreaFactory.create(parent.langpack.getString("LicencePanel.info"));
        infoArea.setLineWrap(true);
        infoArea.setEditable(false);
        infoArea.setFocusable(false);
        infoArea.setOpaque(false);
        infoArea.setBounds(35, 160, 180, 40);
        infoArea.setWrapStyleWord(true);
        backgroundLabel.add(infoArea);
        
        // The "Agree'radio button
        grp = new ButtonGroup();
        // Disagree starts selected and agree does not; the ButtonGroup keeps them exclusive, so
        // Next begins locked.
        yesRadio = new JRadioButton(parent.langpack.getString("LicencePanel.agree"), false);
        grp.add(yesRadio);
        yesRadio.setBounds(50, 200, 150, 30);
        yesRadio.setHorizontalAlignment(SwingConstants.LEFT);
        yesRadio.setBackground(Color.white);
        backgroundLabel.add(yesRadio);
        
        yesRadio.addActionListener(this);
        
        // The "Disagree" radio button
        noRadio = new JRadioButton(parent.langpack.getString("LicencePanel.notagree"), true);
        grp.add(noRadio);
        noRadio.setBounds(50, 240, 150, 30);
        noRadio.setHorizontalAlignment(SwingConstants.LEFT);
        noRadio.setBackground(Color.white);
        backgroundLabel.add(noRadio);
        noRadio.addActionListener(this);
        
        // Down on agree selects disagree, moves focus there and locks Next.
        yesRadio.registerKeyboardAction(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent evt)
            {
                noRadio.setSelected(true);
                noRadio.requestFocus(true);
                parent.lockNextButton();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
        
        // Up on agree re-selects agree, makes Next the default button and unlocks it.
        yesRadio.registerKeyboardAction(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent evt)
            {
                yesRadio.setSelected(true);
                parent.getRootPane().setDefaultButton(parent.getNextButton());//this is used of keyboard controling the JButton Next.
                parent.unlockNextButton();
                yesRadio.requestFocus(true);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
        
        // Down on disagree keeps disagree selected and Next locked.
        noRadio.registerKeyboardAction(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent evt)
            {
                noRadio.setSelected(true);
                noRadio.requestFocus(true);
                parent.lockNextButton();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
        
        // Up on disagree selects agree and unlocks Next, mirroring the Up binding on agree.
        noRadio.registerKeyboardAction(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent evt)
            {
                yesRadio.setSelected(true);
                parent.getRootPane().setDefaultButton(parent.getNextButton());
                parent.unlockNextButton();
                yesRadio.requestFocus(true);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
    }
    
    /**
     * Loads the licence text.
     * 
     * @param idata The installation data.
     **/
    private void loadLicence(GUIDisposeData idata)
    {
        try {
            // For example, localeName zh_TW looks for /i18nresources/license/licence.zh_TW and
            // falls back to licence.en when that resource is absent. Any exception leaves a fixed
            // error text in place.
            String licensePath = "/i18nresources/license/licence." + idata.localeName;
            if (this.getClass().getResource(licensePath) == null)
            {
                licensePath = "/i18nresources/license/licence.en";
            }
            licence = ResourceManager.getInstance().getTextResource(licensePath);
        } catch (Exception err) {
            Log.writelog(err.getMessage());
            licence = "Error : could not load the licence text !";
        }
    }
    
    /***
     * Unlocks the next button only while the licence is accepted.
     ***/
    public void actionPerformed(ActionEvent e)
    {
        
        // Both radios share this listener, so every click re-derives the Next state from the agree
        // selection.
        if (yesRadio.isSelected())
        {
            parent.unlockNextButton();
        }
        else
        {
            parent.lockNextButton();
        }
    }
    
    /**
     * Indicates wether the panel has been vlaidated or not.
     * 
     * @return The validation state.
     **/
    @Override
    public boolean isValidated()
    {
        // Agreement is the only condition for leaving this page.
        return (yesRadio.isSelected());
    }
    
    @Override
    public void panelActivate()
    {
        // Locks Next only when agree is not selected, so returning to this page after agreeing
        // keeps Next usable.
        if (!yesRadio.isSelected())
        {
            parent.lockNextButton();
        }
        noRadio.requestFocus();
        parent.getRootPane().setDefaultButton(parent.getNextButton());//lets Enter trigger the next button
    }
    
    @Override
    public void panelDeactivate()
    {
        parent.getNextButton().requestFocus();
    }
    
    /**
     * reinitialize the GUIText when any language is selected.
     **/
    @Override
    public void reInitGUIText()
    {
        // Chooses the locale through parent.disposedata rather than idata, then resets the caret
        // to the top of the new text.
        this.loadLicence(parent.disposedata);
        textArea.setText(licence);
        textArea.setCaretPosition(0);
        infoArea.setText(parent.langpack.getString("LicencePanel.info"));
        yesRadio.setText(parent.langpack.getString("LicencePanel.agree"));
        noRadio.setText(parent.langpack.getString("LicencePanel.notagree"));
        // Fonts are replaced only when idata reports a font change; the texts are always reloaded.
        if (idata.isFontChanged())
        {
            textArea.setFont(DefaultFont.getFont());
            infoArea.setFont(DefaultFont.getFont());
            yesRadio.setFont(DefaultFont.getFont());
            noRadio.setFont(DefaultFont.getFont());
        }
    }
}
