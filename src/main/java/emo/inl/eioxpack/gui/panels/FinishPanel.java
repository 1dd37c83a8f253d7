/*
 * Final wizard page: shows success or failure text depending on idata.installSuccess, runs the
 * closing configuration on a background thread, and wires Quit to shut the process down. In
 * disposeMode 3 it undoes pre-finish configuration and deletes leftover files and empty
 * directories. Meanwhile the calling thread polls the worker every 500 ms before re-enabling Quit.
 * In the other modes it disables Quit and gathers the option choices. It then shows a warning
 * dialog while the worker creates shortcuts, writes install info and runs scripts; when done, the
 * worker closes the dialog and enables Quit.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.DelEioOtherFile;
import common.appsole.PreFinishConfig;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.ui.DialogFactory;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.ui.TextAreaFactory;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;
import common.util.VariableSubstitutor;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Represents the finish panel.
 **/

public class FinishPanel extends EioxPanel
{
    /**
     * Assigned in every constructor call, so it refers to the most recently created FinishPanel.
     */
    public static FinishPanel instance;
    
    private JPanel centerPanel;
    
    /**
     * The variable substitutor.
     **/
    private VariableSubstitutor vs;
    
    private JLabel backgroundLabel;
    
    /**
     * Kept from the constructor to load the warning icon in panelActivate. If getInstance threw,
     * it stays null; that later load then fails inside its catch and warnImg stays null.
     */
    private ResourceManager rm;
    
    private ImageIcon warnImg;
    
    /**
     * Static and shared by all instances. It is built in panelActivate before the worker starts,
     * so the worker's invokeLater always finds it set.
     */
    private static DialogFactory dialog;
    
    /**
     * The constructor.
     * 
     * @param parent The parent frame.
     * @param idata The installation data.
     **/
    public FinishPanel(DisposerFrame parent, GUIDisposeData idata)
    {
        super(parent, idata);
        instance = this;
        this.setLayout(null);
        setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        ImageIcon backgroundImage = null;
        
        try {
            rm = ResourceManager.getInstance();
            
            try {
                backgroundImage = rm.getImageIconResource("Installer.image.0");
            } catch (Exception e) {
                backgroundImage = rm.getImageIconResource("Installer.image.0.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        this.add(backgroundLabel);
    }
    
    /**
     * Indicates whether the panel has been validated or not.
     * 
     * @return true if the panel has been validated, false otherwise.
     **/
    @Override
    public boolean isValidated()
    {
        // Always true: nothing on this page needs user input.
        return (true);
    }
    
    /**
     * Called when the panel becomes active.
     **/
    @Override
    public void panelActivate()
    {
        idata.bCanClose = false;
        parent.setQuitButtonText(parent.langpack.getString("FinishPanel.done"));
        
        // DisposePanel.emitError clears installSuccess. Only while it is still true is the success
        // text shown, worded for install or for modify mode.
        if (idata.installSuccess == true)
        {
            String successText;
            if (idata.isNewInstallMode())
            {
                successText = parent.langpack.getString("FinishPanel.installSuccess");
            }
            else
            {
                successText = parent.langpack.getString("FinishPanel.ModifySuccess");
            }
            
            // Read-only, unfocusable and transparent, so it reads as a wrapped label over the
            // background image.
            JTextArea successArea = TextAreaFactory.create(successText);
            
            successArea.setLineWrap(true);
            successArea.setFocusable(false);
            successArea.setEditable(false);
            successArea.setWrapStyleWord(true);
            successArea.setOpaque(false);
            successArea.setBounds(280, 180, 300, 60);
            parent.getQuitButton().setFocusable(true);
            backgroundLabel.add(successArea);
        }
        else
        {
            // The failure message goes in a transparent panel spanning the frame width, together
            // with the information icon.
            centerPanel = new JPanel();
            centerPanel.setOpaque(false);
            centerPanel.setBounds(0, 180, parent.getFrameWidth(), 60);
            backgroundLabel.add(centerPanel);
            centerPanel
            .add(LabelFactory.create(parent.langpack.getString("FinishPanel.fail"), parent.icons.getImageIcon("information"), SwingConstants.TRAILING));
        }
        // mode 3: uninstall
        if (SharedAttr.disposeMode == 3)
        {
            // Order: undo the pre-finish config, delete the other files, then remove empty
            // directories under the install path. A cleanup failure is printed, and the completion
            // log line is still written.
            Thread th = new Thread()
            {
                @Override
                public void run()
                {
                    PreFinishConfig pfc = new PreFinishConfig(idata);
                    pfc.undoPreFinishConfig();
                    DelEioOtherFile.delFile(idata);
                    
                    try {
                        IoHelper.cleanupEmptyDirs(new File(idata.getInstallPath()), null);
                    } catch (Exception e) {
                        e
                                .printStackTrace();
                    }
                    Log
                            .writelog("Uninstallation has completed successfully.");
                }
            };
            th.start();
            
            // Waits here on the calling thread, checking every 500 ms, so panelActivate returns
            // only after the uninstall work ends. An interrupt is logged and the loop keeps
            // waiting.
            while (th.isAlive() == true)
            {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.writelog(e);
                }
            }
            // DisposePanel disabled Quit at the end of the uninstall; it ends the run from here.
            parent.getQuitButton().setEnabled(true);
        }
        else
        {
            // Quit stays disabled until the configuration worker enables it.
            parent.getQuitButton().setEnabled(false);
            
            try {
                warnImg = rm.getImageIconResource("warning.png");
            } catch (Exception e) {
                e
                        .printStackTrace();
            }
            
            dialog = new DialogFactory(this, parent.langpack.getString("installer.warning"), parent.langpack.getString("FinishPanel.configure"), 1, 3, warnImg, parent.langpack, parent.disposedata);
            
            // Modes 1 and 2 force the shortcuts choice on. When the GTK icon cache tool exists,
            // they also rebuild the hicolor icon cache and wait for it, ignoring any failure.
            if (SharedAttr.disposeMode == 1 || SharedAttr.disposeMode == 2)
            {
                idata.shortcutsCheckSelected = true;
                if (new File("/usr/bin/gtk-update-icon-cache").exists())
                {
                    try {
                        Process process = Runtime.getRuntime().exec("/usr/bin/gtk-update-icon-cache -f /usr/share/icons/hicolor");
                        process.waitFor();
                    } catch (Exception e) {
                    }
                }
            }
            else
            {
                // In other modes with appType 1 or 4, the choices come from the preceding panel.
                // That panel must be an OptionPanel, or the cast throws ClassCastException.
                int appType = idata.localInfo.getAppType();
                if (appType == 1 || appType == 4)
                {
                    OptionPanel optionPanel = (OptionPanel) idata.getPrePanel();
                    idata.separateFlag = optionPanel.getSeparateFlag();
                    idata.associateState = optionPanel.getAssociateState();
                    idata.shortcutsCheckSelected = optionPanel.getShortcutsCheckbox().isSelected();
                }
                
            }
            Thread th = new Thread()
            {
                @Override
                public void run()
                {
                    PreFinishConfig pfc = new PreFinishConfig(idata);
                    // appType 2 changes file permissions and pauses two seconds instead of
                    // creating shortcuts. Other app types create shortcuts, but only on Linux.
                    int appType = idata.localInfo.getAppType();
                    if (appType != 2)
                    {
                        if (OsVersion.IS_LINUX)
                        {
                            pfc.createShortcutsForLin();
                        }
                    }
                    else
                    {
                        pfc.changeFilePermissions();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e
                                    .printStackTrace();
                            Log.writelog(e);
                        }
                    }
                    // In new-install mode, the steps run in order: install and property info, then
                    // the eni info unless the app version string is exactly 1.24, then the file
                    // copies and the CD key removal. The daemons are started only after all of
                    // these.
                    if (idata.isNewInstallMode())
                    {
                        pfc.installinfo(idata);
                        pfc.propertyInfo(idata);
                        if (!idata.info.getAppVersion().equals("1.24"))
                        {
                            pfc.eniInfo(idata);
                        }
                        pfc.copyNativeFiles();
                        pfc.copyScriptToGUID();
                        pfc.copyPicToInstallPath();
                        pfc.delCDKeyFile();

                        //to execute daemons of EIO and EIODirector.
                        pfc.executeDaemon();
                    }
                    // Scripts and the pre-finish config run for every app type except 2, always
                    // after the new-install steps.
                    if (appType != 2)
                    {
                        pfc.executeScript();
                        pfc.doPreFinishConfig();
                    }
                    // Quit is enabled only after every step finishes, so the user cannot leave
                    // during configuration. The notice is closed on the Swing thread, which
                    // reaches it only once the notice is shown.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dialog.dispose();
                        }
                    });
                    parent.getQuitButton().setEnabled(true);
                    Log
                            .writelog("Installation has completed successfully.");
                }
            };
            th.start();
            // Shown after the thread starts; the worker's close waits for this call on the Swing
            // thread.
            dialog.setVisible(true);
            this.repaint();
        }
        
        // On Quit in auto-uninstall mode, the Jre folder is deleted from the previously installed
        // path when that path differs from the current install path. Deletion errors are printed
        // and logged, then Housekeeper shuts down with status 0.
        parent.getQuitButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (idata.isAutoUninstallMode())
                {
                    if (!idata.localInfo.getInstalledPath().equals(idata.getInstallPath()))
                    {//remove the JRE left in the previously installed path.
                        // Built as the previously installed path, then the platform separator,
                        // then Jre.
                        File jre = new File(idata.localInfo.getInstalledPath().concat(File.separator).concat("Jre"));
                        if (jre.exists())
                        {
                            try {
                                IoHelper.deltree(jre, null);
                            } catch (Exception e1) {
                                e1
                                        .printStackTrace();
                                Log
                                        .writelog(e1);
                            }
                        }
                    }
                }
                Housekeeper.getInstance().shutDown(0);
            }
        });
    }
    
    /**
     * Translates a relative path to a local system and absolute form.
     * 
     * @param destination The path to translate.
     * 
     * @return The translated path.
     **/
    private String translatePath(String destination)
    {
        // Substitute the variables
        destination = vs.substitute(destination, null);
        
        // Convert the file separator characters
        return destination.replace('/', File.separatorChar);
    }

}
