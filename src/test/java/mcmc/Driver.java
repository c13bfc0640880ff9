package mcmc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test: answers a dialog once it shows, finds components and
 * reads private fields.
 */
public class Driver {

    static {
        new File(System.getenv("BROWSER_LOG")).delete();
    }

    /** Disposes the windows a test left open. */
    public static void closeAll() {
        for (Window w : Window.getWindows()) if (w.isShowing()) w.dispose();
    }

    /** Runs answer on the event thread once a window with this title shows. */
    public static void when(final String title, final Consumer<Window> answer) {
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Window w = window(title);
                if (w != null) {
                    SwingUtilities.invokeLater(() -> answer.accept(w));
                    return;
                }
                pause(30);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Answers a JOptionPane dialog: types input (when not null) and chooses value. */
    public static void answer(String title, final String input, final Object value) {
        when(title, w -> {
            JOptionPane pane = find(w, JOptionPane.class);
            if (input != null) pane.setInputValue(input);
            pane.setValue(value);
        });
    }

    /** Answers a JOptionPane dialog with value; its message goes into the holder returned. */
    public static String[] told(String title, final Object value) {
        final String[] message = new String[1];
        when(title, w -> {
            JOptionPane pane = find(w, JOptionPane.class);
            message[0] = String.valueOf(pane.getMessage());
            pane.setValue(value);
        });
        return message;
    }

    /** Answers a file dialog with these files. */
    public static void choose(String title, final File... files) {
        when(title, w -> {
            JFileChooser chooser = find(w, JFileChooser.class);
            if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
            else chooser.setSelectedFile(files[0]);
            chooser.approveSelection();
        });
    }

    /** Presses the button with this text once a window with this title shows. */
    public static void press(String title, final String text) {
        when(title, w -> button(w, text).doClick());
    }

    public static JButton button(Component c, String text) {
        return find(c, JButton.class, b -> text.equals(b.getText()));
    }

    /** Waits for the browser stand-in to report an address matching regex, and returns it. */
    public static String browsed(String regex) throws Exception {
        File log = new File(System.getenv("BROWSER_LOG"));
        for (int i = 0; i < 200; i++, pause(50)) {
            if (log.exists()) for (String line : read(log).split("\n")) {
                if (line.matches(regex)) return line;
            }
        }
        return null;
    }

    public static Window window(String title) {
        for (Window w : Window.getWindows()) {
            String t = w instanceof Dialog ? ((Dialog) w).getTitle()
                    : w instanceof Frame ? ((Frame) w).getTitle() : null;
            if (w.isShowing() && title.equals(t)) return w;
        }
        return null;
    }

    /** Waits until a window with this title shows. */
    public static Window waitFor(String title) {
        for (int i = 0; i < 400 && window(title) == null; i++) pause(25);
        return window(title);
    }

    public static <T> T find(Component c, Class<T> type) {
        return find(c, type, any -> true);
    }

    /** The first component in c, c included, of this type that passes test. */
    public static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs r on the event thread and waits for it. */
    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static File write(String name, String text) throws Exception {
        File f = new File("target/test-files", name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
