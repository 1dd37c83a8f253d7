package common.data;

import java.io.Serializable;

/**
 * The look of the wizard, as stored in guidata.info.
 */
public class GUIPrefs implements Serializable {

	/**
	 * Fixed, so a stored guidata.info stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int width;

	public int height;

	public boolean isBidiGui;

	public String fontFile;

	public String fontName;
}
