package emo.inl.eioxpack.gui;

import common.data.GUIDisposeData;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.n3.nanoxml.XMLElement;

/**
 * Base of the wizard panels. The subclasses override the activation, validation and text
 * methods; the defaults here do nothing and always validate.
 */
public class EioxPanel extends JPanel {

    /** askQuestion answers. */
    protected static final int ANSWER_YES = 47;

    /**
     * askQuestion returns 47 or 48, never a JOptionPane code, so callers must compare against
     * these constants.
     */
    private static final int ANSWER_NO = 48;

    protected DisposerFrame parent;

    protected GUIDisposeData idata;

    public EioxPanel(DisposerFrame parent, GUIDisposeData idata) {
        this.parent = parent;
        this.idata = idata;
    }

    /** Whether the wizard may leave this panel with Next. */
    public boolean isValidated() {
        return true;
    }

    /** Called each time the panel is shown. */
    public void panelActivate() {
    }

    /** Called when the panel is left. */
    public void panelDeactivate() {
    }

    /** Called after the language changed, to show the texts of the new language pack. */
    public void reInitGUIText() {
    }

    public void makeXMLData(XMLElement panelRoot) {
    }

    public void emitError(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void emitNotification(String message) {
        JOptionPane.showMessageDialog(this, message, parent.langpack.getString("installer.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Asks a question.
     *
     * @param choices 37: yes or no (the only choice set used)
     * @return ANSWER_YES or ANSWER_NO
     */
    public int askQuestion(String title, String question, int choices) {
        // choices is ignored and the dialog is always yes/no. Closing it counts as no.
        int answer = JOptionPane.showConfirmDialog(this, question, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        return answer == JOptionPane.YES_OPTION ? ANSWER_YES : ANSWER_NO;
    }

    /** Returns the text of the key className.subkey. */
    public String getI18nStringForClass(String subkey, String className) {
        // Subkey "info" with className "TargetPanel" reads the key "TargetPanel.info".
        return parent.langpack.getString(className + "." + subkey);
    }
}
