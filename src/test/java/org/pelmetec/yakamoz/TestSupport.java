package org.pelmetec.yakamoz;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.pelmetec.yakamoz.common.ConfigContainer;

/**
 * Helpers of the tests: the working directory holds config.xml, the device
 * file of the receiver's stand-in and the scripts.
 */
public class TestSupport {

    /**
     * Relative paths resolve against the working directory of the test JVM.
     */
    public static final File CONFIG = new File("config.xml");
    public static final File DEVICE = new File("igorusb");
    /**
     * Absolute, so addScript hands the container an absolute script path.
     */
    public static final File SCRIPTS = new File("scripts").getAbsoluteFile();

    static {
        // The stand-in reads the file from its beginning in a new JVM: codes of an earlier run go.
        DEVICE.delete();
        write(DEVICE, "", false);
    }

    /** Removes config.xml, so that the next container starts from the default tree, and plugs the receiver in. */
    public static void reset() {
        CONFIG.delete();
        // Appending nothing creates the file if a test deleted it and keeps any codes already
        // written.
        write(DEVICE, "", true);
    }

    /** Presses a key of the remote control. */
    public static void press(int code) {
        // One code per line, appended after the codes already there.
        write(DEVICE, code + "\n", true);
    }

    public static void write(File file, String text, boolean append) {
        // Checked errors are wrapped as unchecked, so the static initializer and lambdas can call
        // this.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes an executable script that leaves the file NAME.done beside it, and adds it. */
    public static long addScript(ConfigContainer container, String name) throws Exception {
        File script = new File(SCRIPTS, name);
        SCRIPTS.mkdirs();
        // $0 is the script's own path, so the marker is NAME.done beside it, which ran() checks.
        write(script, "#!/bin/sh\ntouch \"$0.done\"\n", false);
        script.setExecutable(true);
        // A marker left from an earlier run would make ran() true before the script runs.
        new File(script + ".done").delete();
        // Script ids are the clock's milliseconds.
        Thread.sleep(2);
        return container.addScript(name, "Runs " + name, script.getPath());
    }

    public static boolean ran(String name) {
        return new File(SCRIPTS, name + ".done").exists();
    }

    public static Yakamoz start() {
        Yakamoz yakamoz = new Yakamoz();
        yakamoz.run();
        return yakamoz;
    }

    /** Quits the daemon, hides every window and waits for the daemon's loop to end. */
    public static void stop(Yakamoz yakamoz) throws Exception {
        yakamoz.closeDaemon();
        // Hidden, not disposed: windows that stay displayable keep the event dispatch thread up,
        // which the daemon's last dispose() waits for.
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.setVisible(false);
            }
            return null;
        });
        awaitDaemonEnd(yakamoz);
    }

    public static void awaitDaemonEnd(Yakamoz yakamoz) throws Exception {
        // Reads a private field by name. Renaming it makes this throw NoSuchFieldException.
        Field executor = Yakamoz.class.getDeclaredField("m_daemonExecutor");
        executor.setAccessible(true);
        // awaitTermination returns true only after a shutdown and the end of every task. Without
        // closeDaemon this waits the full 10 s and fails.
        assertTrue(((ExecutorService) executor.get(yakamoz)).awaitTermination(10, TimeUnit.SECONDS));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 10 s. An exception from the condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Runs the call on the event dispatch thread and hands on its result or failure. */
    public static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // Callable.call can only throw an Exception or an Error, so this cast covers every
            // other cause.
            throw (Exception) e.getCause();
        }
    }

    /** Waits for a shown component of the type, with the text if it isn't null. */
    public static <T extends Component> T showing(Class<T> type, String text) throws Exception {
        // An array holder, because a lambda can only capture effectively final locals.
        Object[] found = new Object[1];
        waitFor(() -> edt(() -> {
            for (Window window : Window.getWindows()) {
                // The first match wins. Later windows never overwrite it.
                if (found[0] == null && window.isShowing()) {
                    found[0] = find(window, type, text);
                }
            }
            return found[0] != null;
        }));
        // Lets the events that the window posted when it was shown run first.
        edt(() -> null);
        return type.cast(found[0]);
    }

    public static <T extends Component> T find(Component component, Class<T> type, String text) {
        // A null text matches any component of the type.
        if (type.isInstance(component) && (text == null || text.equals(textOf(component)))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(Component component) {
        try {
            // String.valueOf turns a null text into "null", so it matches the text "null".
            // Components without getText give null and never match a text.
            return String.valueOf(component.getClass().getMethod("getText").invoke(component));
        } catch (Exception e) {
            return null;
        }
    }
}
