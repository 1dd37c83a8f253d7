/*
 * Drives the new-install panels and checks that bad input keeps the user on the same panel. Each
 * test starts the wizard, or jumps to the target panel, and enters an invalid value. It registers
 * Wizard.answer before pressing Next, so the dialog that Next opens gets answered and its text
 * captured. That text is then compared with the frame's language pack, and the current panel must
 * be unchanged.
 */
package emo.inl.eioxpack.gui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;

import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The checks the new-install panels make before they let the user on. */
public class NewInstallChecksTest {

    @Before
    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void licenceNotAcceptedKeepsNextLocked() throws Exception {
        DisposerFrame frame = Wizard.start();
        // The first Next leaves the welcome panel; without accepting the licence, Next is
        // disabled, so the second click leaves LicencePanel showing.
        Wizard.next(frame);
        assertFalse(frame.getNextButton().isEnabled());
        Wizard.next(frame);
        assertTrue(Wizard.panel(frame) instanceof LicencePanel);
    }

    @Test
    public void emptyOrLongUserNameIsRefused() throws Exception {
        DisposerFrame frame = Wizard.startToTargetPanel();
        Wizard.onEdt(() -> {
            // Prev steps back from the target panel to UserInfoPanel.
            frame.getPrevButton().doClick();
            return null;
        });
        UserInfoPanel user = (UserInfoPanel) Wizard.panel(frame);
        // Both a blank name and a 30-character name must be refused with the same message.
        for (String name : new String[] { " ", "abcdefghijklmnopqrstuvwxyz1234" }) {
            Wizard.type(user.getUserTextField(), name);
            assertRefused(frame, "UserInfoPanel.message");
            assertTrue(Wizard.panel(frame) instanceof UserInfoPanel);
        }
    }

    @Test
    public void targetPathChecks() throws Exception {
        DisposerFrame frame = Wizard.startToTargetPanel();
        // A path containing a space is refused as a bad folder.
        Wizard.setPath(frame, "/tmp/a b");
        assertRefused(frame, "TargetPanel.errordir");
        // root may write almost anywhere, but not in a process folder
        Wizard.setPath(frame, "/proc/1/app");
        assertRefused(frame, "TargetPanel.notwritable");
        Wizard.setPath(frame, "/root/app");
        // Answering "No" to the root-path warning keeps the wizard on TargetPanel.
        Future<String> question = Wizard.answer("No");
        Wizard.next(frame);
        assertTrue(question.get().contains(frame.langpack.getString("TargetPanel.rootPathWarning")));
        assertTrue(Wizard.panel(frame) instanceof TargetPanel);
    }

    @Test
    public void notEnoughFreeSpaceIsRefused() throws Exception {
        DisposerFrame frame = Wizard.startToTargetPanel();
        // /proc has no free space
        Wizard.setPath(frame, "/proc/app");
        // This Next passes the target panel; the Next inside assertRefused then fails on
        // ModeSelectNewTypePanel.
        Wizard.next(frame);
        assertRefused(frame, "PacksPanel.notEnoughSpace");
        assertTrue(Wizard.panel(frame) instanceof ModeSelectNewTypePanel);
    }

    /** Next shows the error of that key and stays. */
    private static void assertRefused(DisposerFrame frame, String key) throws Exception {
        Object panel = Wizard.panel(frame);
        Future<String> error = Wizard.answer("OK");
        Wizard.next(frame);
        // The dialog text is trimmed before comparing, so surrounding whitespace does not matter.
        assertEquals(frame.langpack.getString(key), error.get().trim());
        assertEquals(panel, Wizard.panel(frame));
    }
}
