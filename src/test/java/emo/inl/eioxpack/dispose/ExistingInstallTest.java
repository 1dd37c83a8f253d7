/*
 * Runs modify, repair and uninstall end to end through the GUI. Before each test a typical install
 * is made into a temporary folder, with Desktop and Templates folders created under Wizard.HOME
 * first so the install writes shortcuts and templates there. choose restarts the wizard, checks it
 * opened in existing-install mode on the modify-type panel and clicks one radio; finish waits for
 * the disposal, steps to FinishPanel and quits with exit trapped. Each test then checks the
 * install path, the dispose log, the home folders and mimeapps.list.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.panels.DisposePanel;
import emo.inl.eioxpack.gui.panels.FinishPanel;
import emo.inl.eioxpack.gui.panels.ModeSelectModifyTypePanel;
import emo.inl.eioxpack.gui.panels.PacksPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Future;

import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Modify, repair and uninstall of a typical install, each run as a user does. */
public class ExistingInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path;

    private File desktop;

    private File templates;

    @Before
    public void install() throws Exception {
        Wizard.clean();
        // These folders must exist before the install so it places files in them that later tests
        // expect kept or removed.
        desktop = new File(Wizard.HOME, "Desktop");
        templates = new File(Wizard.HOME, "Templates");
        desktop.mkdirs();
        templates.mkdirs();
        path = tmp.getRoot() + "/app";
        Wizard.install(path).dispose();
    }

    @After
    public void clean() {
        Wizard.clean();
    }

    /** Starts again, chooses the mode of that radio and goes on. */
    private DisposerFrame choose(String radioKey) throws Exception {
        DisposerFrame frame = Wizard.restart();
        // A restart after an install must not open in new-install mode.
        assertFalse(frame.disposedata.isNewInstallMode());
        assertTrue(Wizard.panel(frame) instanceof ModeSelectModifyTypePanel);
        Wizard.click(Wizard.find(frame, JRadioButton.class, frame.langpack.getString(radioKey)));
        Wizard.next(frame);
        return frame;
    }

    /** Waits for the disposal, then finishes and quits with 0. */
    private void finish(DisposerFrame frame) throws Exception {
        Wizard.waitFor(((DisposePanel) Wizard.panel(frame))::isValidated);
        Wizard.next(frame);
        assertTrue(Wizard.panel(frame) instanceof FinishPanel);
        // Quit is enabled only some time after FinishPanel shows, hence the wait before the click.
        Wizard.waitFor(() -> frame.getQuitButton().isEnabled());
        // Trapping exit lets the click's exit code be read from Wizard.exitCode.
        Wizard.trapExit();
        Wizard.click(frame.getQuitButton());
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
    }

    @Test
    public void modifyRemovesOneApplicationAndAddsAnother() throws Exception {
        DisposerFrame frame = choose("ModeSelectModifyTypePanel.modificationRadio");
        assertTrue(Wizard.panel(frame) instanceof PacksPanel);
        JTable table = Wizard.find(Wizard.panel(frame), JTable.class, null);
        // Row 1 (data1) starts ticked because it is installed; row 4 (data4) starts unticked
        // because the typical install left it out.
        assertEquals(Boolean.TRUE, table.getValueAt(1, 0));
        assertEquals(Boolean.FALSE, table.getValueAt(4, 0));
        Wizard.onEdt(() -> {
            // Unticks data1 and ticks data4 on the event dispatch thread, as a user edit would.
            table.setValueAt(Boolean.FALSE, 1, 0);
            table.setValueAt(Boolean.TRUE, 4, 0);
            return null;
        });
        Wizard.next(frame);
        finish(frame);

        // The files of data1, calc.sh and its spreadsheet template, are gone, while data4's pdf.sh
        // is written.
        assertFalse(new File(path, "bin/calc.sh").exists());
        assertFalse(new File(path, "Templates/DefaultTemplate/MsSpreadsheet.eit").exists());
        assertTrue(new File(path, "bin/pdf.sh").exists());
        String log = NewInstallTest.read(new File(Wizard.INFO_DIR, "disposelog.xml"));
        // The rewritten log lists the kept packs plus data4, drops data1 and records the new
        // file's full path.
        for (String id : new String[] { "core", "data2", "data3", "data4" })
            assertTrue(id, log.contains("id=\"" + id + "\""));
        assertFalse(log.contains("id=\"data1\""));
        assertTrue(log.contains(path + "/bin/pdf.sh"));
        // Removing data1 also removes its desktop file, its home template and its mimeapps entry,
        // while the other applications' entries remain.
        assertFalse(new File(desktop, "yozo-calc.desktop").exists());
        assertFalse(new File(templates, "Yozo Spreadsheet.xls").exists());
        assertTrue(new File(desktop, "yozo-writer.desktop").exists());
        assertTrue(new File(desktop, "yozo-pdf.desktop").exists());
        String mimeapps = NewInstallTest.read(new File(Wizard.HOME, ".local/share/applications/mimeapps.list"));
        assertFalse(mimeapps.contains("yozo-calc.desktop"));
        assertTrue(mimeapps.contains("yozo-writer.desktop"));
    }

    @Test
    public void repairPutsBackADeletedFile() throws Exception {
        File calc = new File(path, "bin/calc.sh");
        // Deleting one installed file gives repair something to restore.
        calc.delete();
        // The log is read before the repair so it can be compared afterwards.
        String log = NewInstallTest.read(new File(Wizard.INFO_DIR, "disposelog.xml"));
        DisposerFrame frame = choose("ModeSelectModifyTypePanel.repairRadio");
        assertTrue(Wizard.panel(frame) instanceof DisposePanel);
        finish(frame);

        assertTrue(calc.exists());
        // Repair restores the file and leaves the dispose log byte for byte the same.
        assertEquals(log, NewInstallTest.read(new File(Wizard.INFO_DIR, "disposelog.xml")));
    }

    @Test
    public void repairOfAServicePackShowsTheNoticeAndEnds() throws Exception {
        // Rewrites the info file with the same path and info folder but a version ending in SP1,
        // which makes repair show a notice instead.
        Files.write(Wizard.INFO_FILE.toPath(), Arrays.asList(path, "2.0.0.1.SP1", Wizard.INFO_DIR.getPath()));
        Wizard.trapExit();
        // The answer is armed before the dialog appears; the future yields the dialog's text once
        // OK is pressed.
        Future<String> notice = Wizard.answer("OK");
        DisposerFrame frame = choose("ModeSelectModifyTypePanel.repairRadio");
        assertTrue(notice.get().contains(frame.langpack.getString("ModeSelectModifyTypePanel.repairWarning")));
        // After the notice the program exits with code 0.
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
    }

    @Test
    public void uninstallRemovesTheInstall() throws Exception {
        DisposerFrame frame = choose("ModeSelectModifyTypePanel.delRadio");
        assertTrue(Wizard.panel(frame) instanceof DisposePanel);
        finish(frame);

        // Uninstall removes the install folder, the info folder and file, every shortcut and
        // template in home, the autostart entry and every matching mimeapps entry.
        assertFalse(new File(path).exists());
        assertFalse(Wizard.INFO_DIR.exists());
        assertFalse(Wizard.INFO_FILE.exists());
        assertEquals(0, desktop.list().length);
        assertEquals(0, templates.list().length);
        assertFalse(new File(Wizard.HOME, ".config/autostart/yozo-daemon.desktop").exists());
        String mimeapps = NewInstallTest.read(new File(Wizard.HOME, ".local/share/applications/mimeapps.list"));
        assertFalse(mimeapps.contains("yozo-"));
    }
}
