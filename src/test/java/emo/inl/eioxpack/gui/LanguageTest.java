/*
 * Checks that choosing a language in the wizard's combo box relabels the frame and every panel
 * listed in PANEL_KEYS. The test starts the wizard and loads the zh_CN pack from the classpath. It
 * selects zh_CN and then en, and after each switch it compares the frame title, the Next and Quit
 * texts, one text per panel and the licence against the expected pack. Wizard.clean runs before
 * and after each test, so no wizard is left over between tests.
 */
package emo.inl.eioxpack.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import common.data.LangPack;
import common.ui.ResourceManager;

import emo.inl.eioxpack.Wizard;

import java.awt.Component;
import java.io.InputStreamReader;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Switching the wizard's language changes the texts of the frame and of every panel. */
public class LanguageTest {

    /** A text each panel shows, by panel. */
    private static final String[][] PANEL_KEYS = { { "HelloPanel", "HelloPanel.welcome" },
            { "LicencePanel", "LicencePanel.info" }, { "UserInfoPanel", "UserInfoPanel.explain" },
            { "TargetPanel", "TargetPanel.info" }, { "ModeSelectNewTypePanel", "ModeSelectNewTypePanel.info" },
            { "PacksPanel", "PacksPanel.info" }, { "DisposePanel", "DisposePanel.tip" },
            { "OptionPanel", "OptionPanel.explain" } };

    @Before
    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void switchingToChineseAndBackChangesEveryText() throws Exception {
        DisposerFrame frame = Wizard.start();
        LangPack zh = new LangPack();
        // The pack is decoded as UTF-8 so its Chinese texts match what the frame shows; the
        // English expectations come from Wizard.TEXTS instead.
        zh.load(new InputStreamReader(getClass().getResourceAsStream("/langpacks/zh_CN.properties"), "UTF-8"));
        choose(frame, "zh_CN");
        assertTexts(frame, zh, "zh_CN");
        choose(frame, "en");
        assertTexts(frame, Wizard.TEXTS, "en");
    }

    private static void choose(DisposerFrame frame, String language) throws Exception {
        // The selection runs through Wizard.onEdt, and the lambda returns null because the helper
        // takes a value-returning task.
        Wizard.onEdt(() -> {
            Wizard.find(frame, JComboBox.class, null).setSelectedItem(language);
            return null;
        });
    }

    private static void assertTexts(DisposerFrame frame, LangPack texts, String language) throws Exception {
        assertEquals(texts.getString("installer.title"), frame.getTitle());
        assertEquals(texts.getString("installer.next"), frame.getNextButton().getText());
        assertEquals(texts.getString("installer.quit"), frame.getQuitButton().getText());
        for (String[] panelKey : PANEL_KEYS) {
            EioxPanel panel = panel(frame, panelKey[0]);
            // The key is the assertion message, so a failure names the text that no component of
            // that panel showed.
            assertNotNull(panelKey[1], Wizard.find(panel, Component.class, texts.getString(panelKey[1])));
        }
        // The licence file is chosen by language suffix, e.g. "en" reads
        // /i18nresources/license/licence.en.
        String licence = ResourceManager.getInstance().getTextResource("/i18nresources/license/licence." + language);
        assertNotNull(Wizard.find(panel(frame, "LicencePanel"), Component.class, licence));
    }

    private static EioxPanel panel(DisposerFrame frame, String name) {
        for (Object panel : frame.disposedata.panels)
            if (panel.getClass().getSimpleName().equals(name))
                return (EioxPanel) panel;
        // An unknown panel name fails the test with that name as its message.
        throw new AssertionError(name);
    }
}
