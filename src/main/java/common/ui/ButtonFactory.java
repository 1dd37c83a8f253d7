package common.ui;

import common.util.DefaultFont;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Makes the buttons of the wizard.
 */
public class ButtonFactory {

	/** A button with the given text and background colour, in the default font. */
	public static JButton createButton(String text, Color highlight) {
		JButton button = new JButton(text);
		// The colour is set as the background, not as a hover colour.
		button.setBackground(highlight);
		button.setFont(DefaultFont.getFont());
		return button;
	}
}
