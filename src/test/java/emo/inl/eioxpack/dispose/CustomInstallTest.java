/*
 * Drives the wizard through a custom install: it sets the target path, picks the custom radio on
 * the mode panel, then edits the pack table before going on to the dispose step. The selection and
 * the byte total shown on PacksPanel are checked first, then the files and the log the disposal
 * writes. Wizard.clean runs before and after each test so every run starts and ends in the same
 * state.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import common.data.Pack;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.panels.DisposePanel;
import emo.inl.eioxpack.gui.panels.PacksPanel;

import java.io.File;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A custom install: only the packs ticked on PacksPanel are installed. */
public class CustomInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void customInstallsOnlyTheTickedPacks() throws Exception {
        // The install target sits under the per-test temporary folder, which TemporaryFolder
        // deletes after the test.
        String path = tmp.getRoot() + "/app";
        DisposerFrame frame = Wizard.startToTargetPanel();
        Wizard.setPath(frame, path);
        Wizard.next(frame);
        Wizard.click(Wizard.find(frame, JRadioButton.class, frame.langpack.getString("ModeSelectNewTypePanel.customRadio")));
        Wizard.next(frame);
        PacksPanel packs = (PacksPanel) Wizard.panel(frame);
        JTable table = Wizard.find(packs, JTable.class, null);
        // rows follow the packs: core, data1, data2, data3, data4, help
        Wizard.onEdt(() -> {
            // Unticks row 2 (data2) and ticks row 4 (data4) on the event dispatch thread, where
            // Swing expects component changes to run.
            table.setValueAt(Boolean.FALSE, 2, 0);
            table.setValueAt(Boolean.TRUE, 4, 0);
            return null;
        });
        // Sums the sizes of the selected packs; the PacksPanel label must show this same total,
        // formatted by Pack.toByteUnitsString after narrowing to int.
        long bytes = 0;
        for (Iterator it = frame.disposedata.selectedPacks.iterator(); it.hasNext();)
            bytes += ((Pack) it.next()).nbytes;
        // One pack unticked and one ticked keep the count at five.
        assertEquals(5, frame.disposedata.selectedPacks.size());
        assertNotNull(Wizard.find(packs, JLabel.class, Pack.toByteUnitsString((int) bytes)));

        Wizard.next(frame);
        DisposePanel dispose = (DisposePanel) Wizard.panel(frame);
        // waitFor holds the test until DisposePanel reports itself validated, so the file checks
        // below see the finished disposal.
        Wizard.waitFor(dispose::isValidated);
        // calc.sh of data1 and pdf.sh of data4 are written, while impress.sh, from the unticked
        // data2, is not.
        assertTrue(new File(path, "bin/pdf.sh").exists());
        assertTrue(new File(path, "bin/calc.sh").exists());
        assertFalse(new File(path, "bin/impress.sh").exists());
        // The log records packs as id="..." attributes, so matching that text tells which packs
        // were logged.
        String log = NewInstallTest.read(new File(Wizard.INFO_DIR, "disposelog.xml"));
        assertTrue(log.contains("id=\"data4\""));
        assertFalse(log.contains("id=\"data2\""));
    }
}
