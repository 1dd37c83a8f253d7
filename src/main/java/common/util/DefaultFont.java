package common.util;

import common.data.GUIDisposeData;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * The font of the wizard's texts, chosen for the shown language.
 */
public class DefaultFont {

	/** Chinese text a font must show to be used for the zh locales. */
	private static final String CHINESE_SAMPLE = "\u5b89\u88c5\u7a0b\u5e8f";

	private static Font font = new Font("Dialog", Font.PLAIN, 12);

	/** The current default font; plain 12pt Dialog until prepareDefaultFont picks another. */
	public static Font getFont() {
		return font;
	}

	/**
	 * Picks the font for idata.localeName: for the zh locales one that can show Chinese (Dialog
	 * when it can, else the first installed family that can), else Dialog. Records in idata whether
	 * the font changed.
	 */
	public static void prepareDefaultFont(GUIDisposeData idata) {
		Font newFont = new Font("Dialog", Font.PLAIN, 12);
		// canDisplayUpTo returns -1 when every character shows; any other value means Dialog lacks
		// a glyph, so the installed families are searched.
		if (idata.localeName != null && idata.localeName.startsWith("zh")
				&& newFont.canDisplayUpTo(CHINESE_SAMPLE) != -1) {
			String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < families.length; i++) {
				Font candidate = new Font(families[i], Font.PLAIN, 12);
				if (candidate.canDisplayUpTo(CHINESE_SAMPLE) == -1) {
					newFont = candidate;
					break;
				}
			}
		}
		// Compared with Font.equals, so a second call for the same locale records false.
		Font previous = font;
		font = newFont;
		idata.setFontChanged(!newFont.equals(previous));
	}
}
