package common.ui;

import common.util.DefaultFont;

import javax.swing.JTextArea;

/**
 * Makes the text areas of the wizard.
 */
public class TextAreaFactory {

	/** A text area holding text, in the default font. */
	public static JTextArea create(String text) {
		JTextArea area = new JTextArea(text);
		// The font is read now; later font changes do not reach this area.
		area.setFont(DefaultFont.getFont());
		return area;
	}
}
