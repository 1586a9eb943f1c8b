/*
 * Shows a small Swing window whose four buttons each run a Windows batch script with the word
 * install, repair, update or uninstall as its argument, then report the outcome. A click looks for
 * the script in two desktop folders, deletes the old log, starts the script without waiting on it,
 * and polls the log on a worker thread until an end marker appears or 15 seconds pass. The last
 * log lines then go into a dialog and into the status area, which createUI stores in a static
 * field so the worker can reach it. A completed install also starts the installed executable.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * IP-Tv.Solution — Gestione applicazione (v1.9)
 * Dopo l'installazione apre automaticamente l'app principale.
 */
public class IpTvManager {

    private static final String VERSION  = "1.9";
    /**
     * Primary script folder, Desktop\Progetto TV\windows-app under the user's home, joined with
     * the platform separator.
     */
    private static final String BASE     = System.getProperty("user.home")
            + File.separator + "Desktop" + File.separator + "Progetto TV" + File.separator + "windows-app";
    private static final String SCRIPT   = BASE + File.separator + "Gestisci-IpTvSolution.bat";
    /**
     * The log sits in the Progetto TV folder, one level above BASE. This class only deletes and
     * reads it, so its content must come from the script.
     */
    private static final String LOG      = System.getProperty("user.home")
            + File.separator + "Desktop" + File.separator + "Progetto TV" + File.separator
            + "gestione-iptv-esito.txt";
    /**
     * Checked and started by apriAppAuto after an install. This path does not depend on BASE.
     */
    private static final String APP_EXE  = System.getProperty("user.home")
            + File.separator + "AppData" + File.separator + "Local"
            + File.separator + "IpTvSolution" + File.separator + "IpTvSolution.exe";

    /**
     * Set once by createUI on the event thread. It is null until then, so the worker checks it
     * before use.
     */
    private static JTextArea statusArea;

    public static void main(String[] args) {
        // Avvio GUI — l'installazione avviene solo su click esplicito.
        SwingUtilities.invokeLater(IpTvManager::createUI);
        // A non-daemon thread that sleeps forever keeps the JVM running on its own. The process
        // ends through the frame's EXIT_ON_CLOSE.
        Thread keepAlive = new Thread(() -> {
            while (true) {
                try { Thread.sleep(60000); } catch (InterruptedException ignored) { }
            }
        });
        keepAlive.setDaemon(false);
        keepAlive.start();
    }

    private static void createUI() {
        JFrame frame = new JFrame("IP-Tv.Solution - Gestione applicazione");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(460, 390);
        frame.setLocationRelativeTo(null);
        frame.setResizable(false);

        JPanel main = new JPanel();
        // Every child uses LEFT_ALIGNMENT because BoxLayout places children by their alignmentX,
        // and mixed values would shift them against each other.
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setBorder(BorderFactory.createEmptyBorder(18, 20, 16, 20));
        main.setBackground(new Color(20, 20, 26));

        JLabel title = new JLabel("IP-Tv.Solution  v" + VERSION);
        title.setFont(new Font("Segoe UI", Font.BOLD, 20));
        title.setForeground(Color.WHITE);
        title.setAlignmentX(Component.LEFT_ALIGNMENT);
        main.add(title);

        JLabel desc = new JLabel("Scegli l'azione da eseguire:");
        desc.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        desc.setForeground(new Color(160, 160, 168));
        desc.setAlignmentX(Component.LEFT_ALIGNMENT);
        main.add(Box.createVerticalStrut(4));
        main.add(desc);
        main.add(Box.createVerticalStrut(16));

        // The last argument is the action word handed to the script. It is also used in the
        // messages, in the worker's thread name and in the install check.
        main.add(button("Installa / Aggiorna l'applicazione", new Color(52, 199, 89), "install"));
        main.add(Box.createVerticalStrut(8));
        main.add(button("Ripara i file (senza perdere le impostazioni)", new Color(255, 149, 0), "repair"));
        main.add(Box.createVerticalStrut(8));
        main.add(button("Aggiorna all'ultima versione disponibile", new Color(88, 86, 214), "update"));
        main.add(Box.createVerticalStrut(8));
        main.add(button("Disinstalla l'applicazione", new Color(255, 59, 48), "uninstall"));

        main.add(Box.createVerticalStrut(16));

        JTextArea status = new JTextArea(3, 34);
        status.setEditable(false);
        status.setLineWrap(true);
        status.setWrapStyleWord(true);
        status.setText("Pronta. Selezionare un'azione.");
        status.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        status.setBackground(new Color(11, 11, 15));
        status.setForeground(new Color(160, 160, 168));
        status.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        status.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Published here for the worker, whose updates come back through invokeLater.
        statusArea = status;
        main.add(status);
        main.add(Box.createVerticalStrut(8));

        JLabel logLabel = new JLabel("Esito dettagliato: Desktop\\gestione-iptv-esito.txt");
        logLabel.setFont(new Font("Segoe UI", Font.ITALIC, 10));
        logLabel.setForeground(new Color(110, 110, 120));
        logLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        main.add(logLabel);

        frame.setContentPane(main);
        frame.setVisible(true);
    }

    private static JButton button(String text, Color color, String action) {
        JButton btn = new JButton(text);
        btn.setAlignmentX(Component.LEFT_ALIGNMENT);
        // BoxLayout stretches components up to their maximum size, so this caps each button at 400
        // by 44.
        btn.setMaximumSize(new Dimension(400, 44));
        btn.setFont(new Font("Segoe UI", Font.BOLD, 13));
        btn.setBackground(new Color(28, 28, 36));
        btn.setForeground(Color.WHITE);
        btn.setFocusPainted(false);
        btn.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(color, 2),
                BorderFactory.createEmptyBorder(8, 12, 8, 12)));
        // Each click runs runAction on the event thread. Only the script search happens there; the
        // rest moves to a worker.
        btn.addActionListener(e -> runAction(action));
        return btn;
    }

    private static void runAction(String action) {
        // Null means neither folder held a matching .bat file. The dialog then names BASE and
        // nothing is run.
        String script = findScript();
        if (script == null) {
            JOptionPane.showMessageDialog(null,
                    "Script non trovato in nessuna posizione conosciuta:\n"
                            + BASE + File.separator + " (cercato anche in Desktop\\windows-app)",
                    "Errore", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Thread worker = new Thread(() -> {
            try {
                if (statusArea != null) {
                    SwingUtilities.invokeLater(() ->
                            statusArea.setText("Esecuzione di '" + action + "' in corso..."));
                }
                // The path is quoted so a folder name with a space, such as "Progetto TV", stays
                // one argument for cmd. The process is not awaited; the end of the run is read
                // from the log marker instead, so the last run's log, marker and all, is deleted
                // first.
                Files.deleteIfExists(Paths.get(LOG));
                new ProcessBuilder("cmd.exe", "/c", "call", "\"" + script + "\"", action).start();
                // This blocks only the worker, not the UI, for about 15 seconds at most.
                boolean finito = attendeFine(15);
                String esito = leggiEsito();
                // For a finished repair, msg reads "Operazione 'repair' completata." followed by
                // the log tail and the log path.
                String msg = "Operazione '" + action + "' "
                        + (finito ? "completata." : "non terminata entro 15 secondi.")
                        + "\n\n" + esito + "\n\nLog completo:\n" + LOG;
                // The result dialog appears once the wait ends, whether the marker was seen or the
                // time ran out; only a run that reached the marker is reported as completed.
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(null, msg, "IP-Tv.Solution - Esito operazione",
                            finito ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
                    if (statusArea != null) {
                        statusArea.setText((finito ? "Completato: " : "Non terminato: ") + action);
                    }
                    // Only a completed "install" launches the app. The call sits inside
                    // invokeLater, so its dialogs also show on the event thread.
                    if (finito && "install".equals(action)) {
                        apriAppAuto();
                    }
                });
            } catch (Exception ex) {
                // Reached when deleting the log or starting cmd throws. The status area then keeps
                // its "in corso" text.
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                        "Errore durante l'azione: " + ex.getMessage(), "Errore",
                        JOptionPane.ERROR_MESSAGE));
            }
        }, "iptv-action-" + action);
        // A daemon thread, so a pending wait alone does not hold the JVM open.
        worker.setDaemon(true);
        worker.start();
    }

    private static void apriAppAuto() {
        try {
            File exe = new File(APP_EXE);
            // A missing executable is reported in a warning rather than treated as an error.
            if (exe.exists()) {
                new ProcessBuilder(exe.getAbsolutePath()).start();
            } else {
                JOptionPane.showMessageDialog(null,
                        "App installata ma eseguibile non trovato:\n" + APP_EXE,
                        "Avvio app", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            // Reached when the process cannot be started. The dialog is shown directly because
            // this runs on the event thread.
            JOptionPane.showMessageDialog(null,
                    "App installata. Impossibile avviarla automaticamente: " + e.getMessage(),
                    "Avvio app", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Polls the log every 500 ms until it contains "=== FINE ===", the time runs out or the thread
     * is interrupted. maxSeconds 15 allows at most 30 polls, about 15 s. Returns whether the
     * marker was seen.
     */
    private static boolean attendeFine(int maxSeconds) {
        // Counts completed half-second sleeps, not elapsed time, so the time spent reading the
        // file adds to the real wait.
        int waited = 0;
        while (waited < maxSeconds * 2) {
            try {
                // A missing or unreadable log, as right after the delete, throws here and is
                // ignored until the next poll.
                String testo = new String(Files.readAllBytes(Paths.get(LOG)), StandardCharsets.UTF_8);
                if (testo.contains("=== FINE ===")) return true;
            } catch (Exception ignored) { }
            // An interrupt ends the wait early and counts as not finished.
            try { Thread.sleep(500); waited++; } catch (InterruptedException e) { break; }
        }
        return false;
    }

    private static String leggiEsito() {
        try {
            List<String> lines = Files.readAllLines(Paths.get(LOG), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            for (int i = Math.max(0, lines.size() - 8); i < lines.size(); i++) {
                sb.append(lines.get(i)).append('\n');
            }
            // trim drops the final newline and any blank edges.
            return sb.toString().trim();
        } catch (Exception e) {
            // Returned when the log is missing or unreadable, for example after a timeout before
            // the script wrote anything.
            return "(log non ancora disponibile)";
        }
    }

    private static String findScript() {
        // Folders are tried in this order: BASE first, then Desktop\windows-app.
        for (String base : new String[]{
                BASE,
                System.getProperty("user.home") + File.separator + "Desktop"
                        + File.separator + "windows-app"
        }) {
            File dir = new File(base);
            if (!dir.isDirectory()) continue;
            // The filter matches .bat in any letter case. listFiles returns null on an I/O error,
            // which the next check handles.
            File[] batFiles = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".bat"));
            if (batFiles == null) continue;
            // Reset for each folder, so any hit in the first folder, including a fallback, wins
            // over a match in the second.
            String fallback = null;
            for (File f : batFiles) {
                if (!f.isFile()) continue;
                String n = f.getName().toLowerCase();
                // A name containing gestis is returned at once. Otherwise the first name
                // containing iptvsolution is kept, in listing order, which the platform does not
                // fix.
                if (n.contains("gestis")) return f.getAbsolutePath();
                if (n.contains("iptvsolution") && fallback == null) fallback = f.getAbsolutePath();
            }
            if (fallback != null) return fallback;
        }
        return null;
    }
}
