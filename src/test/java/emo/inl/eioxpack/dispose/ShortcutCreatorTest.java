/*
 * Runs ShortcutCreator's main in a separate JVM from dispose.jar in Wizard.WORKING_DIR, passing
 * shelllink.root and shelllink.registry as system properties that point at the temporary folder.
 * It then checks the desktop and start-menu links written under that folder.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Wizard;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ShortcutCreator's test main, run from dispose.jar on the ShellLink stand-in. */
public class ShortcutCreatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainCreatesTheShortcutsOfTheSpec() throws Exception {
        File root = tmp.getRoot();
        // inheritIO shows the child's output in the test log; the run must exit with code 0.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dshelllink.root=" + root,
                "-Dshelllink.registry=" + root + "/registry.properties", "-cp", "dispose.jar",
                "emo.inl.eioxpack.dispose.ShortcutCreator").directory(new File(Wizard.WORKING_DIR)).inheritIO().start();
        assertEquals(0, run.waitFor());
        String link = NewInstallTest.read(new File(root, "Desktop/Application.lnk"));
        // The link's target keeps the $INSTALL_PATH placeholder as written, not an expanded path.
        assertTrue(link.contains("target=$INSTALL_PATH/bin/app.sh"));
        assertTrue(new File(root, "Start Menu/Programs/Application/Application.lnk").exists());
    }
}
