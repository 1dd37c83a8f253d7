/*
 * Runs a typical new install through the wizard and checks what it writes: pack files, dispose
 * log, info file, install.property, shortcuts, templates and mimeapps entries, then quits with
 * code 0. A second test reaches the dispose step, marks the install failed and checks that the
 * finish step shows the failure text. read is shared by the other dispose tests to load a whole
 * file as UTF-8.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.panels.DisposePanel;
import emo.inl.eioxpack.gui.panels.FinishPanel;
import emo.inl.eioxpack.gui.panels.OptionPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A typical new install, run as a user does, from HelloPanel to Quit. */
public class NewInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void typicalInstallWritesThePacksTheLogAndTheFinishStep() throws Exception {
        File desktop = new File(Wizard.HOME, "Desktop");
        File templates = new File(Wizard.HOME, "Templates");
        desktop.mkdirs();
        templates.mkdirs();
        String path = tmp.getRoot() + "/app";
        // install walks every panel up to FinishPanel; the panel just before it is OptionPanel.
        DisposerFrame frame = Wizard.install(path);
        assertTrue(Wizard.panel(frame) instanceof FinishPanel);
        assertTrue(frame.disposedata.getPrePanel() instanceof OptionPanel);

        for (String file : new String[] { "bin/app.sh", "bin/calc.sh", "bin/impress.sh", "bin/writer.sh",
                "Mimelnk/fileAssociate.jar", "System/.link", "System/appdata" })
            assertTrue(file, new File(path, file).exists());
        // pdf.sh belongs to data4, which a typical install leaves out, as the log check below also
        // shows.
        assertFalse(new File(path, "bin/pdf.sh").exists());
        String log = read(new File(Wizard.INFO_DIR, "disposelog.xml"));
        for (String id : new String[] { "core", "data1", "data2", "data3", "help" })
            assertTrue(id, log.contains("id=\"" + id + "\""));
        assertFalse(log.contains("data4"));
        assertTrue(new File(Wizard.INFO_DIR, "dispose.jar").exists());
        // The info file holds three lines in order: install path, version and info folder.
        List<String> info = Files.readAllLines(Wizard.INFO_FILE.toPath());
        assertEquals(path, info.get(0));
        assertEquals("2.0.0.1", info.get(1));
        assertEquals(Wizard.INFO_DIR.getPath(), info.get(2));
        assertEquals(path, Files.readAllLines(new File(path, "Config/install.property").toPath()).get(0));
        assertTrue(new File(desktop, "yozo-calc.desktop").exists());
        // System/.link records the desktop shortcut by its full path under the d1 key.
        assertTrue(read(new File(path, "System/.link")).contains("d1=" + desktop + "/yozo-calc.desktop"));
        assertEquals(4, templates.list().length);
        // the option panel preselects "part": the installed applications' types only
        String mimeapps = read(new File(Wizard.HOME, ".local/share/applications/mimeapps.list"));
        // The leading "=" checks that the desktop file is a value on a mime type line, since
        // mimeapps.list maps type=desktop-file.
        assertTrue(mimeapps.contains("=yozo-writer.desktop"));
        assertFalse(mimeapps.contains("yozo-pdf.desktop"));

        Wizard.trapExit();
        Wizard.click(frame.getQuitButton());
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
    }

    @Test
    public void aFailedInstallEndsOnTheFailureMessage() throws Exception {
        DisposerFrame frame = Wizard.startToTargetPanel();
        Wizard.setPath(frame, tmp.getRoot() + "/app");
        Wizard.next(frame);
        // The first next reaches ModeSelectNewTypePanel and the second passes it with its default
        // mode to DisposePanel.
        Wizard.next(frame);
        DisposePanel dispose = (DisposePanel) Wizard.panel(frame);
        Wizard.waitFor(dispose::isValidated);
        // as DisposePanel.emitError records a failure the disposer reports
        frame.disposedata.installSuccess = false;
        Wizard.next(frame);
        // Two more steps pass OptionPanel and reach FinishPanel, which then shows the failure
        // text.
        Wizard.next(frame);
        assertNotNull(Wizard.find(frame, JLabel.class, Wizard.TEXTS.getString("FinishPanel.fail")));
        Wizard.waitFor(() -> frame.getQuitButton().isEnabled());
    }

    /**
     * Reads the whole file as UTF-8 text; a missing file throws and fails the calling test.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
