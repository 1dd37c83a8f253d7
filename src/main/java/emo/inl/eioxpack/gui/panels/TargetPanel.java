/*
 * Lets the user pick the install folder and checks it before the installer moves on. A read-only
 * text area shows the current path, taken from `idata`. The browse button opens a directories-only
 * chooser, and the chosen folder is extended to end with a fixed parent folder and an app-specific
 * subfolder. When the panel is left, `validated` checks the path; only then does `isValidated`
 * write it back into `idata`. `panelActivate` copies the user and company names from the preceding
 * `UserInfoPanel` into the shared `UserConfigInfo` singleton.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.UserConfigInfo;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.ui.ButtonFactory;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.util.DefaultFont;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.n3.nanoxml.XMLElement;

public class TargetPanel extends EioxPanel implements FocusListener,
        ActionListener {

    private JButton browseButton;

    private DisposerFrame parent;

    private JTextArea dirArea;
    private JLabel backgroundLabel;

    /**
     * Chooser internals and the listeners attached to them, found anew on each browse and reset to
     * null once the dialog closes.
     */
    JTextField textFiled;
    JButton okBtn;
    KeyListener textFieldKeyListener;
    ActionListener okListener;

    protected static String defaultInstallDir = null;

    /**
     * Shared singleton that `panelActivate` fills with the names typed on the previous panel.
     */
    UserConfigInfo userInfo = UserConfigInfo.getInstance();

    private JLabel infoLabel;

    /**
     * Created in `createDirArea` and reused by `reInitGUIText` to rebuild the titled border after
     * a language change.
     */
    private Border etchedBorder;

    public TargetPanel(DisposerFrame parent, GUIDisposeData idata) {
        super(parent, idata);
        this.parent = parent;
        setLayout(null);
        setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        ImageIcon backgroundImage = null;
        try {
            ResourceManager rm = ResourceManager.getInstance();
            // Tries the resource key without an extension first, then with ".png"; if both throw,
            // the error is logged and the label is built with a null icon.
            try {
				backgroundImage = rm.getImageIconResource("Installer.image.4");
			} catch (Exception e) {
				backgroundImage = rm.getImageIconResource("Installer.image.4.png");
			}

        } catch (Exception e) {
            Log.writelog(e.getMessage());
        }

        backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent
                .getInsPanelHeight());
        add(backgroundLabel);

        infoLabel = LabelFactory.create(parent.langpack
                .getString("TargetPanel.info"), SwingConstants.TRAILING);
        infoLabel.setBounds(220, 160, 290, 30);
        infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // Controls are added to the background label, not the panel, so they sit on top of the
        // image.
        backgroundLabel.add(infoLabel);

        String path = idata.getInstallPath();

        dirArea = createDirArea("TargetPanel.dirinfo");
        dirArea.setText(path);

        browseButton = ButtonFactory
                .createButton(parent.langpack.getString("TargetPanel.browse"),
                        idata.getButtonsHColor());
        browseButton.setFont(DefaultFont.getFont());
        browseButton.setBounds(480, 170, 95, 22);
        browseButton.addActionListener(this);
        browseButton.addFocusListener(this);
        browseButton.setMnemonic('R');
        backgroundLabel.add(browseButton);
        backgroundLabel.add(dirArea);
    }

    /**
     * Builds a read-only, transparent, word-wrapping area whose titled border text comes from the
     * language pack under `msgId`; as a side effect it stores the etched border in `etchedBorder`.
     */
    protected JTextArea createDirArea(String msgId) {
        JTextArea area = new JTextArea();
        area.setAlignmentX(LEFT_ALIGNMENT);
        area.setEditable(false);
        area.setOpaque(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setFont(common.util.DefaultFont.getFont());
        etchedBorder = BorderFactory.createEtchedBorder();
        Border description = BorderFactory.createTitledBorder(etchedBorder,
                parent.langpack.getString(msgId));
        area.setBorder(description);
        
        area.setBounds(220, 205, 360, 50);
        return area;
    }

    /**
     * Show a dialog to choose a new install path.
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
        final Object source = e.getSource();
        if (source == browseButton) {
            // Changes the look-and-feel default for every later chooser: a cancel text containing
            // "(c)" in any case loses its last three characters, so "Cancel(C)" becomes "Cancel".
            String cancelButtonText = (String) UIManager.get("FileChooser.cancelButtonText") ;
                if (cancelButtonText.toLowerCase().indexOf("(c)") != -1) {
                    UIManager.put("FileChooser.cancelButtonText", cancelButtonText.substring(0, cancelButtonText.length() - 3)) ;
                }

            final JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(parent.langpack.getString("installer.title"));
            if (OsVersion.IS_LINUX) {
                // Opens the chooser at the part of the current path before the last "/Acmesoft",
                // or at the path itself when it has no such segment.
                int cut = this.dirArea.getText().lastIndexOf("/Acmesoft");
                final File selectpath = new File(cut == -1 ? this.dirArea.getText()
                        : this.dirArea.getText().substring(0, cut));
                if (selectpath.exists()) {
                    fc.setCurrentDirectory(selectpath);
                }
                else {
                    fc.setCurrentDirectory(new File("/usr/local"));
                }
            }

            // On Windows the chooser opens at the folder above the current path, so "C:\A\B" opens
            // at "C:\A".
            if (OsVersion.IS_WINDOWS) {
                fc.setCurrentDirectory(new File(this.dirArea.getText()
                        .substring(0, this.dirArea.getText().lastIndexOf("\\"))));
            }

            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Reach into the chooser's internal panels for its approve button and file name field.
            Component[] co = fc.getComponents();
            // Takes the approve button by fixed child positions inside the chooser's fourth child
            // panel.
            Component[] components = ((JPanel) co[3]).getComponents();
            Component[] buttons = ((JPanel) components[3])
                    .getComponents();
            if (okBtn == null) {
                okBtn = (JButton) (buttons[0]);
            }

            if (textFiled == null) {
                findComp(co);
            }

            if (textFiled != null) {
                // After each key release the approve button is enabled only while the file name
                // field holds text, so an emptied field cannot be approved.
                textFieldKeyListener = new KeyListener() {
                    public void keyTyped(KeyEvent e) {
                    }

                    public void keyPressed(KeyEvent e) {
                    }

                    public void keyReleased(KeyEvent e) {
                        if (textFiled.getText().length() == 0) {
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setEnabled(true);
                        }
                    }
                };
                textFiled.addKeyListener(textFieldKeyListener);

                if (OsVersion.IS_WINDOWS) {
                    // On Windows a name that does not exist shows an error, selects the typed text
                    // and makes the chooser visible again if it has closed.
                    okListener = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (!(new File(textFiled.getText())).exists()) {
                                emitError(parent.langpack
                                        .getString("installer.error"),
                                        parent.langpack
                                        .getString("TargetPanel.dirNotExist"));
                                textFiled.selectAll();
                                if (!fc.isVisible()) {
                                    fc.setVisible(true);
                                }
                                return;
                            }
                        }
                    };
                    okBtn.addActionListener(okListener);
                }
            }

            // Hide the file type row of the chooser.
            Component[] fileType = ((JPanel) co[3])
                    .getComponents();
            Component[] component = ((JPanel) fileType[2])
                    .getComponents();
            component[0].setVisible(false);
            component[1].setVisible(false);

            // Blocks until the dialog closes; the approve button shows the localized "select"
            // text.
            int result = fc.showDialog(this, parent.langpack
                    .getString("TargetPanel.select"));
            if (result == JFileChooser.APPROVE_OPTION) {
                String path = fc.getSelectedFile().getAbsolutePath();
                // App type 8 and app types 1 or 4 each pick their own fixed subfolder; any other
                // type uses the app name. For a chosen "/opt" the result is "/opt/<parent>/<sub>";
                // for "/opt/<parent>" only "/<sub>" is added; a path already ending in both is
                // left unchanged.
                int appType = idata.localInfo.getAppType();
                String subPath = idata.info.getAppName();
                if (appType == 8) {
                    subPath = "ProScience";
                } else if (appType == 1 ||
                        appType == 4) {
                    subPath = "Acme_Suite";
                }
                if (!path.endsWith("Acmesoft" + File.separator + subPath)) {
                    if (path.endsWith("Acmesoft")) {
                        path += File.separator + subPath;
                    } else {
                        path += File.separator + "Acmesoft" + File.separator + subPath;
                    }
                }
                dirArea.setText(path);
                // Focus and the default button move to Next, so Enter then advances the installer.
                parent.getNextButton().requestFocus();
                parent.getRootPane().setDefaultButton(parent.getNextButton());
            }
            // A new chooser is built on every click, so listeners and references are dropped here
            // and the next browse looks up the new chooser's parts.
            if (textFiled != null) {
                textFiled.removeKeyListener(textFieldKeyListener);
                textFieldKeyListener = null;
                textFiled = null;
                if (OsVersion.IS_WINDOWS) {
                    okBtn.removeActionListener(okListener);
                    okListener = null;
                }
                okBtn = null;
            }
        }
        // let parent DisposerFrame handles other actions, e.g., buttons
        else if (parent instanceof ActionListener) {
            parent.actionPerformed(e);
        }
    }

    /**
     * Depth-first search that descends only into `JPanel` children and keeps the first
     * `JTextField` it meets; the null checks end the search once a field is found.
     */
    void findComp(Component[] comp) {
        if (textFiled != null) {
            return;
        }
        for (int i = 0; i < comp.length; i++) {
            if (textFiled != null) {
                return;
            }
            if (comp[i] instanceof JPanel) {
                Component[] co = ((JPanel) (comp[i])).getComponents();
                findComp(co);
            } else if (comp[i] instanceof JTextField) {
                textFiled = (JTextField) (comp[i]);
            }
        }

    }

    /**
     * Returns the install path.
     *
     * @return the install path
     */
    public String getPath() {
        return dirArea.getText();
    }

    /**
     * Sets the install path.
     *
     * @param path the new install path
     */
    public void setPath(String path) {
        dirArea.setText(path);
    }

    /**
     * Called when the panel becomes active.
     */
    @Override
    public void panelActivate() {
        // `SharedAttr.disposeMode` is set to 4 for every app type except 8 and 1; for those two it
        // keeps its current value.
        if (idata.localInfo.getAppType() != 8 && idata.localInfo
                .getAppType() != 1) {
            SharedAttr.disposeMode = 4;
        }
        // For every app name except "EIOPerson", the previous panel is cast to `UserInfoPanel` and
        // its two fields are copied into the shared user info.
        if (!(idata.info.getAppName().equals("EIOPerson"))) {
            UserInfoPanel user = (UserInfoPanel) idata.getPrePanel();
            userInfo.setUserName(user.getUserTextField().getText());
            userInfo.setCompanyName(user.getCompanyTextField().getText());
        }
        super.panelActivate();
        // Tab order runs Quit → Browse → Prev.
        parent.getQuitButton().setNextFocusableComponent(browseButton);
        browseButton.setNextFocusableComponent(parent.getPrevButton());
        parent.getRootPane().setDefaultButton(parent.getNextButton());
        parent.getNextButton().requestFocus();
    }

    /**
     * Checks the chosen path and, if it is acceptable, stores it as the
     * install path.
     */
    @Override
    public boolean isValidated() {
        // The install path in `idata` changes only when every check passes.
        if (!validated()) {
            return false;
        }
        // Set the install path
        idata.setInstallPath(getPath());

        return true;
    }

    /**
     * Runs three checks in order: white space (Linux only), writability, then the root-path
     * question. The first check that fails shows its own message and returns false.
     */
    public boolean validated() {
        String chosenPath = getPath();

        // On Linux the path must not contain white space.
        if (OsVersion.IS_LINUX) {
            if (chosenPath.indexOf(" ") != -1) {
                emitError(parent.langpack.getString("installer.error"), parent
                        .langpack.getString("TargetPanel.errordir"));
                return false;
            }
        }

        // Checks the nearest existing folder, not the full path, which may not exist yet.
        if (!isWriteable()) {
            emitError(parent.langpack.getString("installer.error"),
                    getI18nStringForClass("notwritable", "TargetPanel"));
            return false;
        }

        // A plain substring test, so "/rootfs/x" also triggers the question. Only a yes lets the path
        // through.
        if (chosenPath.contains("/root")) {
            int answer = askQuestion(parent.langpack.getString("installer.warning"),
                    parent.langpack.getString("TargetPanel.rootPathWarning"),
                    37);
            if (answer != ANSWER_YES) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void makeXMLData(XMLElement panelRoot) {
    }


    /**
     * Returns whether the currently set path is writeable or not. The check is
     * OS specific.
     *
     * @return Is writeable?
     */
    public boolean isWriteable() {
        // A null result means no usable existing parent, which counts as not writable.
        final File existParent = common.util.IoHelper.existingParent(new File(this
                .getPath()));
        if (existParent == null) {
            return false;
        }

        if (OsVersion.IS_WINDOWS) {
            // Not every time one has the right to create an empty file in an
            // existing parent dir.
            try {
                // Creating a real file in the folder is the test on Windows. The file is only
                // marked for removal when the JVM exits, so it stays in the folder until then.
                final File tmpFile = File.createTempFile("0510WrTe", ".tmp",
                        existParent);
                tmpFile.deleteOnExit();

                return true;
            } catch (IOException e) {
                Log.writelog(e.toString());
                return false;
            }
        } else { // for *NIX and MAC
            // Elsewhere only the folder's write permission flag is read.
            return existParent.canWrite();
        }
    }

    // Implementation of FocusListener interface
    @Override
    public void focusGained(FocusEvent e) {
        // Set default button
        Object o = e.getSource();
        // While Browse has focus, Enter triggers Browse instead of Next.
        if (o == browseButton) {
            parent.getRootPane().setDefaultButton(browseButton);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void reInitGUIText() {
        infoLabel.setText(parent.langpack.getString("TargetPanel.info"));
        dirArea.setBorder(BorderFactory.createTitledBorder(etchedBorder, parent.langpack
                .getString("TargetPanel.dirinfo")));
        browseButton.setText(parent.langpack.getString("TargetPanel.browse"));

        if (idata.isFontChanged()) {
            infoLabel.setFont(DefaultFont.getFont());
            browseButton.setFont(DefaultFont.getFont());
        }
    }
}
