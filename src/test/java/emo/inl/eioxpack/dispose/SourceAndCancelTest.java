package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.ui.SelectPathDialog;

import emo.inl.eioxpack.Wizard;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.panels.DisposePanel;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Where the packs are read from, and Quit while they are written. */
public class SourceAndCancelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path;

    private DisposerFrame frame;

    @Before
    public void clean() {
        Wizard.clean();
        path = tmp.getRoot() + "/app";
    }

    @After
    public void cleanAfter() {
        Wizard.clean();
    }

    /** Walks a typical install to ModeSelectNewTypePanel. */
    private void toModeSelect() throws Exception {
        frame = Wizard.startToTargetPanel();
        Wizard.setPath(frame, path);
        Wizard.next(frame);
    }

    /** Goes on to DisposePanel without waiting, since the packs' source may be asked for. */
    private CompletableFuture<Void> toDisposePanel() {
        // Runs on another thread because next blocks while the source dialog is open, and this
        // thread has to answer it.
        return CompletableFuture.runAsync(() -> {
            try {
                Wizard.next(frame);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Answers the shown source dialog with a folder and the button of that key. */
    private static void select(String folder, String buttonKey) throws Exception {
        // Polls until a dialog is showing, since it appears only once the asynchronous next
        // reaches it.
        Wizard.waitFor(() -> dialog() != null);
        SelectPathDialog dialog = dialog();
        Wizard.type(Wizard.find(dialog, JTextField.class, null), folder);
        Wizard.click(Wizard.find(dialog, JButton.class, Wizard.TEXTS.getString(buttonKey)));
    }

    private static SelectPathDialog dialog() {
        // A closed dialog can still be listed, so only a showing one counts.
        for (Window window : Window.getWindows())
            if (window instanceof SelectPathDialog && window.isShowing())
                return (SelectPathDialog) window;
        return null;
    }

    @Test
    public void theSourceIsAskedForUntilItsPacksVerify() throws Exception {
        // a source whose data1 archive holds another pack
        File wrong = tmp.newFolder("wrong", "instdata");
        for (File pack : new File(Wizard.WORKING_DIR, "instdata").listFiles())
            Files.copy(pack.toPath(), new File(wrong, pack.getName()).toPath());
        // The data1 archive is replaced by data2's, so this source must fail verification.
        Files.copy(new File(wrong, "data2").toPath(), new File(wrong, "data1").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // user.dir points at an empty folder, so no packs are found there and the source dialog is
        // shown.
        System.setProperty("user.dir", tmp.newFolder("empty").getPath());
        toModeSelect();
        CompletableFuture<Void> next = toDisposePanel();
        // The first folder fails to verify and the dialog must come back; the working folder then
        // succeeds.
        select(wrong.getParent(), "SelectPathDialog.ok");
        select(Wizard.WORKING_DIR, "SelectPathDialog.ok");
        next.get();
        Wizard.waitFor(((DisposePanel) Wizard.panel(frame))::isValidated);
        assertTrue(new File(path, "bin/calc.sh").exists());
    }

    @Test
    public void cancelInTheSourceDialogEndsWithZero() throws Exception {
        System.setProperty("user.dir", tmp.newFolder("empty").getPath());
        toModeSelect();
        Wizard.trapExit();
        CompletableFuture<Void> next = toDisposePanel();
        select(tmp.getRoot().getPath(), "SelectPathDialog.cancel");
        // Cancel exits with 0 at once, while next is still waiting.
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
        // a real exit ends here; the test lets the install go on to leave no dialog open
        select(Wizard.WORKING_DIR, "SelectPathDialog.ok");
        next.get();
    }

    /**
     * Quits while the disposer waits to write the first file of data2, a named pipe that a reader
     * opens once Quit is clicked; core and data1 are written by then. Returns the question.
     */
    private String quitWhileWriting(String answer) throws Exception {
        File pipe = new File(path, "bin/impress.sh");
        pipe.getParentFile().mkdirs();
        // A named pipe blocks the write of data2's first file until a reader opens it, holding the
        // install at a known point. This needs mkfifo on the system.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        toModeSelect();
        Future<String> question = Wizard.answer(answer);
        Wizard.trapExit();
        Wizard.next(frame);
        // data1's template existing is taken as the sign that core and data1 are written and the
        // writer has reached the pipe.
        Wizard.waitFor(() -> new File(path, "Templates/DefaultTemplate/MsSpreadsheet.eit").exists());
        Wizard.click(frame.getQuitButton());
        // Opening the pipe after Quit lets the pending write go through, so the question can be
        // answered and the disposer can go on.
        RandomAccessFile reader = new RandomAccessFile(pipe, "rw");
        String asked = question.get();
        reader.close();
        return asked;
    }

    @Test
    public void yesToQuitWhileWritingRemovesTheWrittenFiles() throws Exception {
        String question = quitWhileWriting("Yes");
        // Yes rolls back, removing the files of core and data1 written before Quit.
        assertTrue(question.contains(Wizard.TEXTS.getString("installer.quit.rollback")));
        Wizard.waitFor(() -> Wizard.exitCode != null);
        assertEquals(Integer.valueOf(0), Wizard.exitCode);
        assertFalse(new File(path, "bin/app.sh").exists());
        assertFalse(new File(path, "bin/calc.sh").exists());
        assertFalse(new File(path, "Templates").exists());
    }

    @Test
    public void noToQuitWhileWritingLetsTheInstallFinish() throws Exception {
        quitWhileWriting("No");
        Wizard.waitFor(((DisposePanel) Wizard.panel(frame))::isValidated);
        // No lets the install go on with no exit, so files after the pipe are written.
        assertEquals(null, Wizard.exitCode);
        assertTrue(new File(path, "bin/writer.sh").exists());
    }
}
