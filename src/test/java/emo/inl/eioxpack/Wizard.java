package emo.inl.eioxpack;

import common.util.IoHelper;

import emo.inl.eioxpack.dispose.GUIDisposer;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Frame;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Drives the wizard in tests, from target/package as the program runs: the fixed paths an
 * install writes, the start, the frame and its panels.
 */
public class Wizard {

    public static final File INFO_DIR = new File("/etc/eioXpack/5F1B2C3D-0000-4000-8000-000000000001");

    /** The "1.37Linux" info file, written at the finish. */
    public static final File INFO_FILE = new File("/etc/Evermore/EIOffice/installinfo.cfg");

    /** The "1.31Linux" info file of the previous release. */
    public static final File OLD_INFO_FILE = new File("/etc/Evermore/EIOPerson/installinfo.cfg");

    /** The HOME the tests run with. */
    public static final File HOME = new File(System.getenv("HOME"));

    /** Removes what an install leaves at fixed paths and in HOME (target/home, set by the pom). */
    public static void clean() {
        if (!HOME.getPath().endsWith("target/home"))
            throw new IllegalStateException("HOME must be target/home");
        IoHelper.deltree(INFO_DIR, null);
        INFO_FILE.delete();
        OLD_INFO_FILE.delete();
        IoHelper.deltree(HOME, null);
        HOME.mkdirs();
    }

    /** Starts the wizard as Disposer.main does and returns its frame. */
    public static DisposerFrame start() throws Exception {
        new GUIDisposer();
        return frame();
    }

    public static DisposerFrame frame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof DisposerFrame && frame.isDisplayable())
                return (DisposerFrame) frame;
        }
        return null;
    }

    public static EioxPanel panel(DisposerFrame frame) {
        return (EioxPanel) frame.disposedata.panels.get(frame.disposedata.curPanelNumber);
    }

    /** Runs on the event thread and returns the result. */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }
}
