import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The manager's real window, driven as a user would: the tests click its buttons and read and
 * close the dialogs that appear. The main frame is never closed, since EXIT_ON_CLOSE would end
 * the test JVM.
 */
final class Finestra {

    static final Path HOME = Paths.get(System.getProperty("user.home"));
    static final Path PROGETTO = HOME.resolve("Desktop").resolve("Progetto TV");
    static final Path APP = HOME.resolve("AppData").resolve("Local").resolve("IpTvSolution");

    static final String INSTALLA = "Installa / Aggiorna l'applicazione";
    static final String RIPARA = "Ripara i file (senza perdere le impostazioni)";
    static final String AGGIORNA = "Aggiorna all'ultima versione disponibile";
    static final String DISINSTALLA = "Disinstalla l'applicazione";

    final JFrame frame;

    private Finestra(JFrame frame) {
        this.frame = frame;
    }

    /** Empties the test home, disposes the windows of earlier tests and starts the program. */
    static Finestra apri() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
        if (Files.exists(HOME)) {
            try (Stream<Path> files = Files.walk(HOME)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(HOME);
        IpTvManager.main(new String[0]);
        return new Finestra(attende(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame && w.isShowing()) return (JFrame) w;
            }
            return null;
        }));
    }

    /** Copies a file of stubs/windows-app to the given path. */
    static void copia(String stub, Path dest) throws IOException {
        Files.createDirectories(dest.getParent());
        Files.copy(Paths.get("stubs", "windows-app", stub), dest, StandardCopyOption.COPY_ATTRIBUTES);
    }

    JButton bottone(String testo) {
        JButton b = trova(frame.getContentPane(), JButton.class, testo);
        if (b == null) fail("Nessun pulsante \"" + testo + "\"");
        return b;
    }

    void clicca(String testo) {
        JButton b = bottone(testo);
        SwingUtilities.invokeLater(b::doClick);
    }

    String stato() {
        return trova(frame.getContentPane(), JTextArea.class, null).getText();
    }

    /** Waits for the next message dialog, closes it and returns its message. */
    static String dialogo() throws Exception {
        JOptionPane pane = attende(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane p = trova(((JDialog) w).getContentPane(), JOptionPane.class, null);
                    if (p != null) return p;
                }
            }
            return null;
        });
        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
        attende(() -> pane.isShowing() ? null : pane);
        return String.valueOf(pane.getMessage());
    }

    /**
     * Asks the supplier on the event thread, where the window is built, every 50 ms for up to 30 s,
     * until it gives something other than null.
     */
    static <T> T attende(Supplier<T> esito) throws Exception {
        AtomicReference<T> t = new AtomicReference<>();
        for (int i = 0; i < 600; i++) {
            SwingUtilities.invokeAndWait(() -> t.set(esito.get()));
            if (t.get() != null) return t.get();
            Thread.sleep(50);
        }
        return fail("Tempo scaduto");
    }

    private static <T extends Component> T trova(Container c, Class<T> tipo, String testo) {
        for (Component figlio : c.getComponents()) {
            if (tipo.isInstance(figlio)
                    && (testo == null || testo.equals(((JButton) figlio).getText()))) {
                return tipo.cast(figlio);
            }
            if (figlio instanceof Container) {
                T t = trova((Container) figlio, tipo, testo);
                if (t != null) return t;
            }
        }
        return null;
    }
}
