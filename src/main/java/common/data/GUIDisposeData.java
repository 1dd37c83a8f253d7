package common.data;

import common.util.Log;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

/**
 * The dispose data of the graphical front end: languages, wizard panels and pack choices.
 */
public class GUIDisposeData extends DisposeData {

	/** The locale of the texts shown, one of the language pack names. */
	public String localeName;

	public LangPack packsLangMap;

	/** The wizard panels, in the order shown. */
	public List panels = new ArrayList();

	/** Index of the shown panel in panels. */
	public int curPanelNumber;

	public boolean bCanClose = true;

	public boolean installSuccess = true;

	public boolean isBeingDispose;

	/** Logged pack ids to remove in modify mode. */
	public List uninstallPacksIdforModify;

	private List langpackNameList = new ArrayList();

	private boolean fontChanged;

	private Color buttonsHColor = new Color(230, 230, 230);

	public List getLangpackNameList() {
		return langpackNameList;
	}

	/** Sets the languages and picks the JVM locale among them, else the first one. */
	public void setLangpackNameList(List langpackNameList) {
		this.langpackNameList = langpackNameList;
		Locale locale = Locale.getDefault();
		// Example: with locale zh_CN, "zh_CN" is tried before "zh". With an empty list, localeName
		// keeps its old value.
		if (langpackNameList.contains(locale.toString()))
			localeName = locale.toString();
		else if (langpackNameList.contains(locale.getLanguage()))
			localeName = locale.getLanguage();
		else if (langpackNameList.size() > 0)
			localeName = (String) langpackNameList.get(0);
	}

	/** Loads the texts of localeName. */
	public void loadLangPack() {
		// localeName must be set first, or the resource name contains "null".
		langpackMap = readLangPack("/langpacks/" + localeName + ".properties");
		setVariable("defaultLang", localeName);
	}

	/** Loads the pack names and descriptions of localeName. */
	public void loadPacksLang() {
		packsLangMap = readLangPack("/langpacks/packs_" + localeName + ".properties");
	}

	private LangPack readLangPack(String resource) {
		LangPack pack = new LangPack();
		try {
			// A missing resource gives null; the error is caught, so an empty pack is returned and
			// every getString gives null.
			InputStream in = GUIDisposeData.class.getResourceAsStream(resource);
			pack.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			Log.writelog("could not load " + resource);
		}
		return pack;
	}

	public boolean isFontChanged() {
		return fontChanged;
	}

	public void setFontChanged(boolean fontChanged) {
		this.fontChanged = fontChanged;
	}

	public Color getButtonsHColor() {
		return buttonsHColor;
	}

	/** The panel before the shown one. */
	public Object getPrePanel() {
		// Valid only when curPanelNumber > 0; on the first panel this throws.
		return panels.get(curPanelNumber - 1);
	}

	/** Selects the available packs of the typical (4) or minimum (5) list. */
	public void configSelectedPacksForNewType(int mode) {
		// Any mode but 4 uses the minimum list; the order follows availablePacks.
		List ids = mode == 4 ? typicalPacksIdList : minimumPacksIdList;
		selectedPacks.clear();
		for (Iterator it = availablePacks.iterator(); it.hasNext();) {
			Pack pack = (Pack) it.next();
			if (ids.contains(pack.id))
				selectedPacks.add(pack);
		}
	}

	/**
	 * Modify (1): the logged packs no longer selected are to be removed, and only the selected packs
	 * not yet logged are installed. Repair (2): the logged packs are installed again.
	 */
	public void configPacksForModifyType(int mode) {
		// Reset on every call, so repair leaves it empty.
		uninstallPacksIdforModify = new ArrayList();
		if (mode == 1) {
			List selectedIds = new ArrayList();
			List newPacks = new ArrayList();
			for (Iterator it = selectedPacks.iterator(); it.hasNext();) {
				Pack pack = (Pack) it.next();
				selectedIds.add(pack.id);
				// Example: logged {a, b} and selected {b, c} remove a and leave selectedPacks as
				// [c].
				if (!disposeLogPacksFilesMap.containsKey(pack.id))
					newPacks.add(pack);
			}
			for (Iterator it = disposeLogPacksFilesMap.keySet().iterator(); it.hasNext();) {
				String id = (String) it.next();
				if (!selectedIds.contains(id))
					uninstallPacksIdforModify.add(id);
			}
			// Replaced rather than cleared, so holders of the old list keep the full selection.
			selectedPacks = newPacks;
		} else {
			// Repair reinstalls every logged pack, whatever is selected.
			selectedPacks = new ArrayList(disposeLogIdPacksMap.values());
		}
	}

	/** Writes disposelog.xml in the info folder from disposeLogPacksFilesMap. */
	public void writeDisposeLogPacksFile() {
		// EIOXPACK_INFO_DIR must be set; a null path throws here, outside the try.
		File dir = new File(getVariable("EIOXPACK_INFO_DIR"));
		XMLElement root = new XMLElement("packs");
		for (Iterator it = disposeLogPacksFilesMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String id = (String) entry.getKey();
			String sid = (String) disposeLogPacksSidMap.get(id);
			XMLElement pack = new XMLElement("pack");
			pack.setAttribute("id", id);
			// The logged sid wins; otherwise the sid of the current packs is used.
			pack.setAttribute("sid", sid != null ? sid : (String) allPacksSidMap.get(id));
			for (Iterator files = ((List) entry.getValue()).iterator(); files.hasNext();) {
				XMLElement file = new XMLElement("file");
				file.setAttribute("name", (String) files.next());
				pack.addChild(file);
			}
			root.addChild(pack);
		}
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "disposelog.xml"));
			new XMLWriter(out).write(root, true);
			out.close();
		} catch (Exception e) {
			Log.writelog(e);
		}
	}
}
