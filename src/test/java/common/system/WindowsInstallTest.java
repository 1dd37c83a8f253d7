/*
 * Runs one full install with os.name set to Windows, with the registry and link helper writing
 * under a temporary root through system properties. It then checks the registry values, the
 * shortcuts, the install log and how the file-association tool was called. The restart that
 * follows must detect the install and offer to remove it; answering quit exits with 0.
 */
package common.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.util.IoHelper;
import common.util.OsVersion;

import emo.inl.eioxpack.Wizard;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.Future;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new install on Windows, on the ShellLink stand-in, in a JVM of its own: os.name is set before
 * OsVersion loads, once the graphics, fonts and processes have loaded under the real name.
 */
public class WindowsInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void runAsOnWindows() throws Exception {
        // Each call makes its classes initialise now, while os.name is still the real one.
        new JLabel("x").getFontMetrics(new JLabel().getFont());
        new ProcessBuilder("true").start().waitFor();
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        System.setProperty("os.name", "Windows 10");
        // Fails early if OsVersion had already loaded with the real name.
        assertTrue(OsVersion.IS_WINDOWS);
    }

    @Before
    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void installWritesTheRegistryAndTheShortcutsAndIsSeenAtTheNextStart() throws Exception {
        File root = tmp.getRoot();
        // These system properties stay set for the rest of the JVM.
        System.setProperty("shelllink.root", root.getPath());
        System.setProperty("shelllink.registry", root + "/registry.properties");
        File programFiles = new File(root, "Program Files");
        String path = programFiles + "/Evermore/EIOffice";
        File infoDir = new File(programFiles, "eioXpack/5F1B2C3D-0000-4000-8000-000000000001");
        // the Office and RTF association tool, recording how it is called
        File nativeDir = new File(Wizard.WORKING_DIR, "native");
        nativeDir.mkdirs();
        File misc = new File(nativeDir, "Misc.exe");
        // A shell script named Misc.exe that appends its first argument to Misc.exe.calls, one
        // line per call.
        java.nio.file.Files.write(misc.toPath(), "#!/bin/sh\necho \"$1\" >> \"$0.calls\"\n".getBytes());
        misc.setExecutable(true);
        try {
            Wizard.install(path).dispose();
            // Exactly two calls, -SetLink before -SetLinkRtf.
            assertEquals(java.util.Arrays.asList("-SetLink", "-SetLinkRtf"),
                    java.nio.file.Files.readAllLines(new File(nativeDir, "Misc.exe.calls").toPath()));
        } finally {
            // The native folder sits in the package folder, so it is removed even when the install
            // fails.
            IoHelper.deltree(nativeDir, null);
        }
        assertTrue(new File(path, "bin/app.sh").exists());
        ShellLink registry = new ShellLink();
        assertEquals(path, registry.GetEvermoreRegValue("install_dir"));
        // The eioXpack value points at the info folder under Program Files.
        assertEquals(infoDir.getPath(), registry.GetEvermoreRegValue("eioXpack"));
        File link = new File(root, "Desktop/Application.lnk");
        assertTrue(link.exists());
        assertTrue(new File(root, "Start Menu/Programs/Application/Application.lnk").exists());
        String log = new String(java.nio.file.Files.readAllBytes(new File(infoDir, "disposelog.xml").toPath()), "UTF-8");
        // The desktop link's path must appear in the install log.
        assertTrue(log.contains(link.getPath()));

        // installed by this installer: the checker offers to remove it first
        Future<String> question = Wizard.answer(Wizard.TEXTS.getString("FeedbackDialog.quit"));
        // Exit is trapped, and the Exit that ends restart is swallowed.
        Wizard.trapExit();
        try {
            Wizard.restart();
        } catch (Wizard.Exit exit) {
        }
        assertTrue(question.get().contains(Wizard.TEXTS.getString("FeedbackDialog.message")));
        // Quit on the removal offer exits with 0.
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
    }
}
