package emo.inl.eioxpack;

import common.appsole.PreFinishConfig;
import common.data.LangPack;
import common.util.IoHelper;

import emo.inl.eioxpack.dispose.GUIDisposer;
import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;
import emo.inl.eioxpack.gui.panels.DisposePanel;
import emo.inl.eioxpack.gui.panels.TargetPanel;
import emo.inl.eioxpack.gui.panels.UserInfoPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStreamReader;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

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

    /** The package folder the tests run in; a test may point user.dir elsewhere. */
    public static final String WORKING_DIR = System.getProperty("user.dir");

    /** The English texts. */
    public static final LangPack TEXTS = new LangPack();

    static {
        try {
            TEXTS.load(new InputStreamReader(Wizard.class.getResourceAsStream("/langpacks/en.properties"), "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Removes what an install leaves at fixed paths and in HOME (target/home, set by the pom). */
    public static void clean() {
        // Refuses unless HOME is target/home, since it deletes HOME entirely.
        if (!HOME.getPath().endsWith("target/home"))
            throw new IllegalStateException("HOME must be target/home");
        // Drops any exit trap and restores a user.dir a test changed.
        System.setSecurityManager(null);
        System.setProperty("user.dir", WORKING_DIR);
        // After this, frame() finds only the frame of the next run.
        for (Window window : Window.getWindows())
            window.dispose();
        IoHelper.deltree(INFO_DIR, null);
        // Fixed paths outside the build folder, so the tests need write access to /etc.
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
            // isDisplayable skips frames that are already disposed.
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
        // Exceptions are carried back and rethrown as they are; invokeAndWait would wrap them in
        // InvocationTargetException.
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

    /** Starts a new install and walks it to TargetPanel: licence accepted, names given. */
    public static DisposerFrame startToTargetPanel() throws Exception {
        DisposerFrame frame = start();
        next(frame);
        // The radio button is found by its text in the frame's current language pack.
        click(find(frame, JRadioButton.class, frame.langpack.getString("LicencePanel.agree")));
        next(frame);
        UserInfoPanel user = (UserInfoPanel) panel(frame);
        type(user.getUserTextField(), "alice");
        type(user.getCompanyTextField(), "acme");
        next(frame);
        return frame;
    }

    /** Installs the typical packs into path, as a user does; returns the wizard at its finish. */
    public static DisposerFrame install(String path) throws Exception {
        DisposerFrame frame = startToTargetPanel();
        setPath(frame, path);
        // The steps after TargetPanel follow the panel list of a new install.
        next(frame);
        next(frame);
        DisposePanel dispose = (DisposePanel) panel(frame);
        // Waits until DisposePanel lets Next leave it.
        waitFor(dispose::isValidated);
        next(frame);
        next(frame);
        waitFor(() -> frame.getQuitButton().isEnabled());
        return frame;
    }

    /** Starts the wizard again, with the static state a new run of the program starts with. */
    public static DisposerFrame restart() throws Exception {
        // These are static, so a second start in the same JVM would otherwise keep the first run's
        // values.
        PreFinishConfig.setLinkCache(null);
        PreFinishConfig.setWriteLink(false);
        PreFinishConfig.setFileInFlag(0);
        PreFinishConfig.setFileUnFlag(0);
        return start();
    }

    /** Sets the install path on the shown TargetPanel, on the event thread. */
    public static void setPath(DisposerFrame frame, String path) throws Exception {
        onEdt(() -> {
            ((TargetPanel) panel(frame)).setPath(path);
            return null;
        });
    }

    /** Sets the text of a field, on the event thread. */
    public static void type(JTextComponent field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Leaves the current panel through Next, on the event thread; an exit ends the call. */
    public static void next(DisposerFrame frame) throws Exception {
        onEdt(() -> {
            try {
                // navigateNext is called directly, so the enabled state of the Next button is not
                // checked.
                frame.navigateNext();
            } catch (Exit exit) {
            }
            return null;
        });
    }

    /** Clicks a button, on the event thread; an exit it asks for ends the click (see trapExit). */
    public static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            try {
                button.doClick();
            } catch (Exit exit) {
            }
            return null;
        });
    }

    /** The first component of a type under root whose text is text (any text when null). */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            // Depth-first, in component order; the first match wins.
            if (type.isInstance(child) && (text == null || text.equals(text(child))))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String text(Component c) {
        if (c instanceof AbstractButton)
            return ((AbstractButton) c).getText();
        if (c instanceof JLabel)
            return ((JLabel) c).getText();
        return c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
    }

    /**
     * Answers the next modal dialog (within 30 s) with the button of that text; the future gives
     * the texts the dialog showed.
     */
    public static Future<String> answer(String button) {
        return CompletableFuture.supplyAsync(() -> {
            // 600 tries 50 ms apart give the 30 s.
            for (int i = 0; i < 600; i++) {
                for (Window window : Window.getWindows()) {
                    AbstractButton b;
                    if (window instanceof JDialog && window.isShowing()
                            && (b = find((Container) window, AbstractButton.class, button)) != null) {
                        String shown = texts((Container) window);
                        // as a user would: JOptionPane resets its value once it is shown
                        sleep(300);
                        // Clicked later on the event thread, since this code runs on a pool
                        // thread.
                        SwingUtilities.invokeLater(b::doClick);
                        return shown;
                    }
                }
                sleep(50);
            }
            // Fails the future, which surfaces at get().
            throw new AssertionError("no dialog with " + button);
        });
    }

    private static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
        for (Component child : root.getComponents()) {
            // Button labels are left out, so the result holds only the dialog's own texts.
            if (!(child instanceof AbstractButton) && text(child) != null)
                sb.append(text(child)).append('\n');
            if (child instanceof Container)
                sb.append(texts((Container) child));
        }
        return sb.toString();
    }

    /** The code of the first exit asked for since trapExit, null when none. */
    public static volatile Integer exitCode;

    /**
     * Thrown by System.exit once trapExit has run. An Error, so that, like a real exit, it ends the
     * code that asked for it rather than its catch (Exception) blocks.
     */
    public static class Exit extends Error {
        Exit(int status) {
            super("exit " + status);
        }
    }

    /** Turns System.exit into an Exit that records the code; clean() undoes it. */
    public static void trapExit() {
        // Reset so that exitCode reports only exits asked for from now on.
        exitCode = null;
        System.setSecurityManager(new SecurityManager() {
            // Everything else is allowed, so the manager blocks nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // the first exit is the one a real run ends with
                if (exitCode == null)
                    exitCode = status;
                // Thrown on every exit, not only the first.
                throw new Exit(status);
            }
        });
    }

    /** Waits up to 30 s for a condition. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 600 checks 50 ms apart. The condition is read once more after the loop.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            sleep(50);
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
