/*
 * Starts the wizard with no earlier install and checks the first screen: the frame shows,
 * new-install mode is on, the title comes from the language pack and HelloPanel is current.
 * Wizard.clean runs before and after so no install from another test is seen.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.panels.HelloPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GUIDisposerTest {

    @Before
    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void startOpensTheWizardAtHelloPanel() throws Exception {
        DisposerFrame frame = Wizard.start();

        assertTrue(frame.isShowing());
        assertTrue(frame.disposedata.isNewInstallMode());
        assertEquals(frame.disposedata.langpackMap.getString("installer.title"), frame.getTitle());
        assertTrue(Wizard.panel(frame) instanceof HelloPanel);
        // Closes the window the test opened.
        frame.dispose();
    }
}
