package common.ui;

import common.util.DefaultFont;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Makes the labels of the wizard, in the default font.
 */
public class LabelFactory {

	/** A label showing an image; image may be null. */
	public static JLabel create(ImageIcon image) {
		return withFont(new JLabel(image));
	}

	public static JLabel create(String text) {
		return withFont(new JLabel(text));
	}

	public static JLabel create(String text, int horizontalAlignment) {
		return withFont(new JLabel(text, horizontalAlignment));
	}

	public static JLabel create(String text, Icon image, int horizontalAlignment) {
		return withFont(new JLabel(text, image, horizontalAlignment));
	}

	/**
	 * Every factory method goes through here, so the font is read when the label is made; later
	 * font changes do not reach earlier labels.
	 */
	private static JLabel withFont(JLabel label) {
		label.setFont(DefaultFont.getFont());
		return label;
	}
}
