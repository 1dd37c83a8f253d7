/*
 * Starts each test from a fresh install into a temporary folder, made by the full wizard walk,
 * then starts the wizard again to check what the start does. Dialog answers are queued as
 * background futures and System.exit is trapped, so a test can read what the last answered dialog
 * showed and the first exit code. Assertions then check which installed files survive. Answers
 * must be queued before the restart, because the dialogs appear during it.
 */
package common.appsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The checks the start makes: an earlier release installed, the application running. */
public class StartupChecksTest {

    /**
     * Holds the install folder and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path;

    private Process running;

    @Before
    public void install() throws Exception {
        // Cleaned first too, in case an earlier test left info files, HOME contents or windows
        // behind.
        Wizard.clean();
        // the folders of the desktop links and templates that the finish step makes
        new File(Wizard.HOME, "Desktop").mkdirs();
        new File(Wizard.HOME, "Templates").mkdirs();
        path = tmp.getRoot() + "/app";
        // The finished frame is disposed, so frame() later finds only the frame of the restart.
        Wizard.install(path).dispose();
    }

    @After
    public void clean() {
        // Ends the process started by runTheApplication, if any.
        if (running != null)
            running.destroy();
        Wizard.clean();
    }

    /** Makes the install look like the previous release's: its info file under the "1.31Linux" key. */
    private void makePreviousRelease() {
        Wizard.OLD_INFO_FILE.getParentFile().mkdirs();
        // renameTo returns false on failure, hence the assert.
        assertTrue(Wizard.INFO_FILE.renameTo(Wizard.OLD_INFO_FILE));
    }

    /** Starts, answering the dialogs in turn; returns what the last one showed. */
    private String startAnswering(String... buttons) throws Exception {
        Future<String> shown = null;
        // Each future waits for a dialog with its own button text, so several answers cover
        // successive dialogs; at least one button must be given, or shown stays null.
        for (String button : buttons)
            shown = Wizard.answer(button);
        // Trapped before the restart, so an exit during the start ends restart with Exit instead
        // of the JVM.
        Wizard.trapExit();
        try {
            // The Exit error is swallowed here; its code is already in exitCode.
            Wizard.restart();
        } catch (Wizard.Exit exit) {
        }
        // Blocks up to 30 s and fails if no dialog with that button appeared.
        return shown.get();
    }

    @Test
    public void thePreviousReleaseIsUninstalledWhenTheUserAsks() throws Exception {
        makePreviousRelease();
        // what the finish step wrote outside the packs, and so the install folder
        File[] finishStep = { new File(Wizard.HOME, "Desktop/yozo-calc.desktop"),
                new File(Wizard.HOME, "Templates/Yozo Spreadsheet.xls"), new File(path, "Config/install.property"),
                new File(path) };
        for (File file : finishStep)
            assertTrue(file.getPath(), file.exists());
        // Uninstall on the feedback dialog, then OK on the message that follows.
        String finish = startAnswering(Wizard.TEXTS.getString("FeedbackDialog.uninstall"), "OK");
        assertTrue(finish.contains(Wizard.TEXTS.getString("AutoUninstall.finish")));
        // The exit after the automatic uninstall uses status -1.
        assertEquals(Integer.valueOf(-1), Wizard.exitCode);
        // the logged files and the folders they leave empty
        assertFalse(new File(path, "bin").exists());
        assertFalse(new File(path, "Templates").exists());
        // The info folder of this install goes too.
        assertFalse(Wizard.INFO_DIR.exists());
        assertFalse(Wizard.OLD_INFO_FILE.exists());
        for (File file : finishStep)
            assertFalse(file.getPath(), file.exists());
    }

    @Test
    public void quitLeavesThePreviousRelease() throws Exception {
        makePreviousRelease();
        // Quit exits 0 and removes nothing.
        startAnswering(Wizard.TEXTS.getString("FeedbackDialog.quit"));
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
        assertTrue(new File(path, "bin/app.sh").exists());
    }

    @Test
    public void anInstallInfoIniBesideTheJarSaysTheProductIsInstalled() throws Exception {
        makePreviousRelease();
        File source = tmp.newFolder("source");
        // user.dir points at this folder; clean() sets it back.
        Files.write(new File(source, "InstallInfo.ini").toPath(), Arrays.asList("[property]", "version_code=2.0.0.1"));
        System.setProperty("user.dir", source.getPath());
        String message = startAnswering("OK");
        assertTrue(message.contains(Wizard.TEXTS.getString("installer.hasInstalled.message")));
        assertEquals(Integer.valueOf(-1), Wizard.exitCode);
        assertTrue(new File(path, "bin/app.sh").exists());
    }

    /** Runs a process whose command line names the application. */
    private void runTheApplication() throws Exception {
        // exec -a sets argv[0], so the command line names the application while the process just
        // sleeps.
        running = new ProcessBuilder("bash", "-c", "exec -a Yozo_Office.bin sleep 60").start();
        // Waits until the running check sees the process, so the start cannot race its launch.
        Wizard.waitFor(() -> UserConfigInfo.getInstance().isEIORunning());
    }

    @Test
    public void theStartEndsWhileTheApplicationRuns() throws Exception {
        runTheApplication();
        String warning = startAnswering("OK");
        assertTrue(warning.contains(Wizard.TEXTS.getString("installer.isEIORuning.message")));
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
    }

    @Test
    public void anExistingInstallStopsAtDisposePanelWhileTheApplicationRuns() throws Exception {
        // Restarted before the process exists, so only the check made on Next meets it.
        DisposerFrame frame = Wizard.restart();
        runTheApplication();
        // The answer is queued and exit trapped before Next, which shows the warning and exits 0.
        Future<String> warning = Wizard.answer("OK");
        Wizard.trapExit();
        Wizard.next(frame);
        assertTrue(warning.get().contains(Wizard.TEXTS.getString("uninstaller.quit.eio.info")));
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
        assertTrue(new File(path, "bin/app.sh").exists());
    }
}
