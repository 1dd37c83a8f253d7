/*
 * Welcome page: draws a background image and a wrapped, read-only welcome text whose position
 * depends on the locale. When the language changes it re-applies the text, the font and the
 * position. It needs no input, so it always reports validated and only moves focus to Next when
 * activated.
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

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Represents the first panel. <br>
 * 
 **/
public class HelloPanel extends EioxPanel
{
    private JTextArea welcomeInfo;
    
    public HelloPanel(DisposerFrame parent, GUIDisposeData idata)
    {
        super(parent, idata);
        this.setLayout(null);
        setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        ImageIcon backgroundImage = null;
        
        try {
            ResourceManager rm = ResourceManager.getInstance();
            
            try {
                // Tries the bare key first and then the .png key. Errors are logged and printed,
                // leaving a null image.
                backgroundImage = rm.getImageIconResource("Installer.image.1");
            } catch (Exception e) {
                backgroundImage = rm.getImageIconResource("Installer.image.1.png");
            }
        } catch (Exception e) {
            Log.writelog(e.getMessage());
            e.printStackTrace();
        }
        
        JLabel backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        this.add(backgroundLabel);

        welcomeInfo = TextAreaFactory.create(parent.langpack.getString("HelloPanel.welcome"));
        welcomeInfo.setLineWrap(true);
        welcomeInfo.setFocusable(false);
        welcomeInfo.setEditable(false);
        welcomeInfo.setWrapStyleWord(true);
        welcomeInfo.setOpaque(false);
        // Must run after welcomeInfo is created, and needs idata.localeName to be set.
        locatePos();
        backgroundLabel.add(welcomeInfo);
        
    }
    
    /**
     * reinitialize the GUIText when any language is selected.
     **/
    @Override
    public void reInitGUIText()
    {
        welcomeInfo.setText(parent.langpack.getString("HelloPanel.welcome"));
        // The font is replaced only when idata reports a font change; the position is always
        // recomputed for the new locale.
        if (idata.isFontChanged()) welcomeInfo.setFont(DefaultFont.getFont());
        locatePos();
    }
    
    @Override
    public void panelActivate()
    {
        parent.getNextButton().requestFocus();
    }
    
    /**
     * Indicates whether the panel has been validated or not.
     * 
     * @return The validation state.
     **/
    @Override
    public boolean isValidated()
    {
        return true;
    }
    
    /**
     * en and fr get a 400-wide box from x 195, zh_TW a 330-wide box from x 250, and every other
     * locale a 320-wide box from x 270. All boxes are 100 high at y 160.
     */
    private void locatePos()
    {
        
        if (idata.localeName.equals("en") || idata.localeName.equals("fr"))
        {
            welcomeInfo.setBounds(195, 160, 400, 100);
        }
        else if (idata.localeName.equals("zh_TW"))
        {
            welcomeInfo.setBounds(250, 160, 330, 100);
        }
        else
        {
            welcomeInfo.setBounds(270, 160, 320, 100);
        }
        
    }
}
