/*
 * Builds the wizard window from the panel class names that the dispose data lists for its mode,
 * creating each panel by reflection into disposedata.panels and then showing panel 0 from the
 * constructor. Navigation moves by index through that list, kept in disposedata.curPanelNumber,
 * and skips the packs panel outside modes 1 and 6. Next asks the current panel to validate before
 * it moves. Every button and the language chooser report to this one listener. install hands the
 * run to a GUIPacksDisposer, which calls back into showQuitDialog; skipPanelFlag marks that phase
 * and changes what Quit does.
 */
package emo.inl.eioxpack.gui;

import common.data.GUIDisposeData;
import common.data.LangPack;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.ui.AbstractUIProgressHandler;
import common.ui.ButtonFactory;
import common.ui.IconsDatabase;
import common.ui.ResourceManager;
import common.util.DefaultFont;
import common.util.Log;

import emo.inl.eioxpack.dispose.GUIPacksDisposer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The wizard window: the panels of the current mode above, a language chooser and the Prev, Next
 * and Quit buttons below. It shows itself from the constructor, on the first panel.
 */
public class DisposerFrame extends JFrame implements ActionListener {

    /**
     * Compared with each panel's simple class name in isPassedOver, so a packs panel class with
     * another name would never be skipped.
     */
    private static final String PACKS_PANEL = "PacksPanel";

    /**
     * Replaced on every language change, and panels read it through their parent frame, so they
     * see the new pack.
     */
    public LangPack langpack;

    public IconsDatabase icons;

    /**
     * Shared with every panel and the disposer; it holds the panel list, the current index and the
     * mode flags this frame reads.
     */
    public GUIDisposeData disposedata;

    /** Set while the disposal runs; the disposer clears it when done. */
    public boolean skipPanelFlag;

    private JPanel panelsContainer;

    private JComboBox langChooser;

    private JButton prevButton;

    private JButton nextButton;

    private JButton quitButton;

    /**
     * Null until install runs; showQuitDialog dereferences it, so it must only be reached after
     * install.
     */
    private GUIPacksDisposer disposer;

    public DisposerFrame(String title, GUIDisposeData disposedata) {
        super(title);
        this.disposedata = disposedata;
        langpack = disposedata.langpackMap;

        icons = new IconsDatabase();
        try {
            icons.put("information", ResourceManager.getInstance().getImageIconResource("information.png"));
        } catch (Exception e) {
            Log.writelog(e);
        }

        // The mode picks which list of names to build; each name must be a class in
        // emo.inl.eioxpack.gui.panels with a (DisposerFrame, GUIDisposeData) constructor.
        List names = disposedata.isNewInstallMode() ? disposedata.newInsTypePanelList : disposedata.repModDelTypePanelList;
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            try {
                // Panels are appended in list order, so their indices are the wizard steps; they
                // get this frame before its buttons exist, so a panel constructor must not call
                // the lock or unlock methods.
                disposedata.panels.add(Class.forName("emo.inl.eioxpack.gui.panels." + name)
                        .getConstructor(DisposerFrame.class, GUIDisposeData.class)
                        .newInstance(this, disposedata));
            } catch (Exception e) {
                Log.writelog("could not create the panel " + name);
                Log.writelog(e);
                // One failing panel aborts the whole frame rather than leaving a gap in the step
                // list.
                throw new IllegalStateException("could not create the panel " + name, e);
            }
        }

        // No layout manager, so this preferred size is what pack() uses for the panel area.
        panelsContainer = new JPanel(null);
        panelsContainer.setPreferredSize(new Dimension(getFrameWidth(), getInsPanelHeight()));

        langChooser = new JComboBox(disposedata.getLangpackNameList().toArray());
        // Selected before the listener is added, so this first selection does not trigger
        // changeLanguage.
        langChooser.setSelectedItem(disposedata.localeName);
        langChooser.setFont(DefaultFont.getFont());
        langChooser.addActionListener(this);
        prevButton = ButtonFactory.createButton(langpack.getString("installer.prev"), disposedata.getButtonsHColor());
        prevButton.addActionListener(this);
        nextButton = ButtonFactory.createButton(langpack.getString("installer.next"), disposedata.getButtonsHColor());
        nextButton.addActionListener(this);
        quitButton = ButtonFactory.createButton(langpack.getString("installer.quit"), disposedata.getButtonsHColor());
        quitButton.addActionListener(this);

        JPanel langPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        langPanel.add(langChooser);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(prevButton);
        buttonsPanel.add(nextButton);
        buttonsPanel.add(quitButton);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(langPanel, BorderLayout.WEST);
        bottom.add(buttonsPanel, BorderLayout.EAST);

        getContentPane().add(panelsContainer, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);

        // The window does not close by itself; windowClosing decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // the same as the Quit button, whose listeners change on the finish panel
                quitButton.doClick();
            }
        });
        setResizable(false);
        pack();
        // Passing null centres the packed window on the screen.
        setLocationRelativeTo(null);
        setVisible(true);

        // Called after setVisible, so the first panel activates with the frame on screen;
        // showPanel also sets the first button states.
        showPanel(0);
    }

    public int getFrameWidth() {
        return disposedata.getGuiPrefs().width;
    }

    /** The height of the panel area. */
    public int getInsPanelHeight() {
        return disposedata.getGuiPrefs().height;
    }

    public JButton getNextButton() {
        return nextButton;
    }

    public JButton getPrevButton() {
        return prevButton;
    }

    public JButton getQuitButton() {
        return quitButton;
    }

    public void setQuitButtonText(String text) {
        quitButton.setText(text);
    }

    public void lockNextButton() {
        nextButton.setEnabled(false);
    }

    public void unlockNextButton() {
        nextButton.setEnabled(true);
    }

    public void lockPrevButton() {
        prevButton.setEnabled(false);
    }

    /** Disables Prev and Next, e.g. while the disposal runs. */
    public void hideButton() {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /** Leaves the current panel, when it validates, for the next one. */
    public void navigateNext() {
        // Searches forward for a panel that is not passed over; for example, from index 2 with the
        // packs panel at 3 in mode 0, the search ends at 4.
        int index = disposedata.curPanelNumber + 1;
        while (index < disposedata.panels.size() && isPassedOver(index)) {
            index++;
        }
        // No later panel, so Next does nothing and the current panel is not validated.
        if (index >= disposedata.panels.size()) {
            return;
        }
        EioxPanel current = (EioxPanel) disposedata.panels.get(disposedata.curPanelNumber);
        // isValidated may show dialogs, such as the free-space error, so it is asked only once a
        // target panel exists.
        if (!current.isValidated()) {
            return;
        }
        // The old panel is deactivated before the new one activates.
        current.panelDeactivate();
        showPanel(index);
    }

    /** Goes back to the previous panel. */
    private void navigatePrevious() {
        // Searches backward the same way; going back never asks the current panel to validate.
        int index = disposedata.curPanelNumber - 1;
        while (index >= 0 && isPassedOver(index)) {
            index--;
        }
        if (index < 0) {
            return;
        }
        ((EioxPanel) disposedata.panels.get(disposedata.curPanelNumber)).panelDeactivate();
        showPanel(index);
    }

    /** The packs panel is shown only to modify (1) or for a custom install (6). */
    private boolean isPassedOver(int index) {
        // Depends on the global SharedAttr.disposeMode, so any mode value other than 1 or 6 hides
        // the packs panel in both directions.
        return disposedata.panels.get(index).getClass().getSimpleName().equals(PACKS_PANEL)
                && SharedAttr.disposeMode != 1 && SharedAttr.disposeMode != 6;
    }

    private void showPanel(int index) {
        EioxPanel panel = (EioxPanel) disposedata.panels.get(index);
        // The container holds only the shown panel.
        panelsContainer.removeAll();
        panelsContainer.add(panel);
        panelsContainer.revalidate();
        panelsContainer.repaint();
        // Stored before panelActivate, so the panel already counts as current when it activates.
        disposedata.curPanelNumber = index;
        // Next is off on the last index; with 5 panels, index 4 disables it.
        nextButton.setEnabled(index < disposedata.panels.size() - 1);
        // Prev stays off while isBeingDispose is set, so the run cannot be stepped back over.
        prevButton.setEnabled(index > 0 && !disposedata.isBeingDispose);
        // Called last, so the panel can override the button states just set, for example through
        // lockNextButton.
        panel.panelActivate();
    }

    public Dimension getPanelsContainerSize() {
        return new Dimension(getFrameWidth(), getInsPanelHeight());
    }

    /** Starts the disposal, reporting to handler. */
    public void install(AbstractUIProgressHandler handler) {
        // Set before the disposer starts, so from now on a Quit click only requests cancellation.
        skipPanelFlag = true;
        lockPrevButton();
        // A new disposer on each call; showQuitDialog works on the latest one.
        disposer = new GUIPacksDisposer(this, disposedata, handler);
        disposer.start();
    }

    /**
     * Called from the disposer thread when the user asked to stop. On yes, removes what the
     * disposal wrote (files, when not null, being the files of the pack being written) and ends
     * the run; on no, returns and the disposal goes on.
     *
     * @param when "whenDispose" or "delJre"
     */
    public void showQuitDialog(List packFiles, String when) {
        // A one-element array lets the Runnable hand the answer back to the calling thread.
        final int[] answer = new int[1];
        Runnable ask = new Runnable() {
            public void run() {
                answer[0] = JOptionPane.showConfirmDialog(DisposerFrame.this, langpack.getString("installer.quit.rollback"),
                        langpack.getString("installer.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            }
        };
        // invokeAndWait throws when called on the event thread, so there the dialog is shown
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (Exception e) {
                Log.writelog(e);
                // If the dialog could not be shown, the disposal goes on as if the answer were no.
                return;
            }
        }
        // Closing the dialog yields CLOSED_OPTION, which counts as no.
        if (answer[0] != JOptionPane.YES_OPTION) {
            return;
        }
        Log.writelog("disposal stopped by the user (" + when + ")");
        if (packFiles != null) {
            // Gives the disposer the files of the pack in progress, so the rollback covers them
            // too.
            disposer.installingPackFilesList = packFiles;
        }
        disposer.rollbackInstalledFiles();
        // Ends with status 0 even after a rollback.
        Housekeeper.getInstance().shutDown(0);
    }

    /** The buttons and the language chooser. */
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the identity of the event source; any other source is ignored.
        Object source = e.getSource();
        if (source == nextButton) {
            navigateNext();
        } else if (source == prevButton) {
            navigatePrevious();
        } else if (source == quitButton) {
            quit();
        } else if (source == langChooser) {
            changeLanguage((String) langChooser.getSelectedItem());
        }
    }

    /**
     * During the disposal asks the disposer to stop; before it, asks for confirmation and ends
     * the run. Once bCanClose is cleared (finish panel) the finish panel handles Quit.
     */
    private void quit() {
        // While the disposal runs, Quit only raises the static cancel request; the window stays
        // open and nothing stops here.
        if (skipPanelFlag) {
            GUIPacksDisposer.cancelWhenInstalling = true;
        } else if (disposedata.bCanClose) {
            int answer = JOptionPane.showConfirmDialog(this, langpack.getString("installer.quit.message"),
                    langpack.getString("installer.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                Housekeeper.getInstance().shutDown(0);
            }
        }
    }

    /** Shows the texts of another language pack. */
    private void changeLanguage(String localeName) {
        // Choosing the language already shown changes nothing.
        if (localeName.equals(disposedata.localeName)) {
            return;
        }
        disposedata.localeName = localeName;
        // Loads the texts into disposedata first; the frame then takes the new pack object from
        // there.
        disposedata.loadLangPack();
        // Pack texts are reloaded only if something loaded them before, such as the packs panel
        // constructor.
        if (disposedata.packsLangMap != null) {
            disposedata.loadPacksLang();
        }
        // Prepares the font for the new locale; isFontChanged then tells whether the widgets need
        // it.
        DefaultFont.prepareDefaultFont(disposedata);
        langpack = disposedata.langpackMap;

        setTitle(langpack.getString("installer.title"));
        prevButton.setText(langpack.getString("installer.prev"));
        nextButton.setText(langpack.getString("installer.next"));
        // the finish panel has set its own Quit text
        quitButton.setText(langpack.getString(disposedata.bCanClose ? "installer.quit" : "FinishPanel.done"));
        if (disposedata.isFontChanged()) {
            langChooser.setFont(DefaultFont.getFont());
            prevButton.setFont(DefaultFont.getFont());
            nextButton.setFont(DefaultFont.getFont());
            quitButton.setFont(DefaultFont.getFont());
        }
        // Each panel refreshes its own texts.
        for (Iterator it = disposedata.panels.iterator(); it.hasNext();) {
            ((EioxPanel) it.next()).reInitGUIText();
        }
        // Texts of another length change preferred sizes, so the layout is recomputed.
        getContentPane().validate();
        repaint();
    }
}
