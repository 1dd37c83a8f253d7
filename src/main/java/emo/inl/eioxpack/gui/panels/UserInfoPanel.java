/*
 * Collects a user name and a company name in two text fields drawn over a background image.
 * `isValidated` shows an error dialog and refocuses the user field when either value is missing or
 * too long. `TargetPanel.panelActivate` reads both fields through the getters, so the field
 * objects must exist when that panel activates. The focus handlers make Enter go to Next while a
 * field has focus, and clear text selection in both fields.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.util.DefaultFont;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class UserInfoPanel extends EioxPanel implements FocusListener {
    private JTextField userTextField;
    private JTextField companyTextField;
    private JLabel explainLabel;
    private JLabel userLabel;
    private JLabel companyLabel;

    public UserInfoPanel(DisposerFrame parent, GUIDisposeData idata) {
        super(parent, idata);
        setLayout(null);
        this.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

        ImageIcon backgroundImage = null;
		// Falls back from the key without an extension to ".png"; if both fail, the stack trace is
		// printed and the label gets a null icon.
		try {
			ResourceManager rm = ResourceManager.getInstance();
			try {
				backgroundImage = rm.getImageIconResource("Installer.image.3");				
			} catch (Exception e) {				
				backgroundImage = rm.getImageIconResource("Installer.image.3.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JLabel backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
        add(backgroundLabel);

        explainLabel = LabelFactory.create(parent.langpack.getString("UserInfoPanel.explain"));
        explainLabel.setHorizontalAlignment(SwingConstants.LEFT);
        explainLabel.setBounds(300, 150, 400, 30);
        backgroundLabel.add(explainLabel);

        userLabel = LabelFactory.create(parent.langpack.getString("UserInfoPanel.username"));
        userLabel.setHorizontalAlignment(SwingConstants.LEFT);
        userLabel.setBounds(300, 180, 400, 30);
        userLabel.setFont(DefaultFont.getFont());
        backgroundLabel.add(userLabel);

        userTextField = new JTextField(40);
        userTextField.addFocusListener(this);
        userTextField.setHorizontalAlignment(SwingConstants.LEFT);
        userTextField.setBounds(300, 210, 200, 25);
        backgroundLabel.add(userTextField);
        companyLabel = LabelFactory.create(parent.langpack.getString("UserInfoPanel.companyname"));
        companyLabel.setHorizontalAlignment(SwingConstants.LEFT);
        companyLabel.setBounds(300, 240, 400, 30);
        backgroundLabel.add(companyLabel);

        companyTextField = new JTextField(40);
        companyTextField.addFocusListener(this);
        companyTextField.setHorizontalAlignment(SwingConstants.LEFT);
        companyTextField.setBounds(300, 270, 200, 25);
        backgroundLabel.add(companyTextField);
    }

    /**
     * Read by `TargetPanel` to copy the typed user name into the shared user info.
     */
    public JTextField getUserTextField() {
        return userTextField;
    }

    public JTextField getCompanyTextField() {
        return companyTextField;
    }

    @Override
    public boolean isValidated() {
        // Both names are required and must be shorter than 30 characters.
        if (userTextField.getText().trim().length() == 0 || companyTextField.getText().trim().length() == 0
                || userTextField.getText().length() >= 30 || companyTextField.getText().length() >= 30) {
            JOptionPane.showMessageDialog(this, idata.langpackMap.getString("UserInfoPanel.message"),
                    idata.langpackMap.getString("installer.error"), JOptionPane.ERROR_MESSAGE);
            // Focus always returns to the user field, even when only the company name failed.
            userTextField.requestFocus();
            return false;
        } else {
            return true;

        }
    }

    @Override
    public void panelActivate() {
        // Moving the selection start to the selection end clears any highlight, so the user field
        // gains focus with no text selected.
        userTextField.setSelectionStart(userTextField.getSelectionEnd());
        userTextField.requestFocus();
        companyTextField.setSelectionStart(companyTextField.getSelectionEnd());
    }

    // Implementation of FocusListener interface
    @Override
    public void focusGained(FocusEvent e) {
        // Set default button
        Object o = e.getSource();
        if (o instanceof JTextField) {
            // Any field gaining focus makes Next the default button, so Enter advances the
            // installer.
            parent.getRootPane().setDefaultButton(parent.getNextButton());
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        Object o = e.getSource();

        if (o instanceof JTextField) {
            // Leaving either field clears the selection in both fields.
            userTextField.setSelectionStart(userTextField.getSelectionEnd());
            companyTextField.setSelectionStart(companyTextField.getSelectionEnd());
        }
    }

    @Override
    public void reInitGUIText() {
        explainLabel.setText(parent.langpack.getString("UserInfoPanel.explain"));
        userLabel.setText(parent.langpack.getString("UserInfoPanel.username"));
        companyLabel.setText(parent.langpack.getString("UserInfoPanel.companyname"));

        // Fonts are reapplied only when `idata` reports a font change; the two text fields keep
        // their current font.
        if (idata.isFontChanged()) {
            explainLabel.setFont(DefaultFont.getFont());
            userLabel.setFont(DefaultFont.getFont());
            companyLabel.setFont(DefaultFont.getFont());
        }
    }
}
