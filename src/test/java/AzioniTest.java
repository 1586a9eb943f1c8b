/*
 * Drives the four action buttons of the real window through Finestra and checks the message
 * dialogs, the status text and the files that each action leaves behind. Most tests open a fresh
 * window with the script and executable copied from stubs/windows-app, click one button, then read
 * and close each dialog in the order it appears.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The four buttons, run against the stand-ins in stubs/. */
class AzioniTest {

    /**
     * The script location under Desktop/Progetto TV/windows-app that most tests fill. The
     * executable goes beside it, next to the script.
     */
    private static final Path SCRIPT = Finestra.PROGETTO.resolve("windows-app")
            .resolve("Gestisci-IpTvSolution.bat");

    /** Opens the window with the stand-in script and app in Desktop/Progetto TV/windows-app. */
    private static Finestra apriConGliStub() throws Exception {
        // The window is opened before copying, because apri empties the home directory and would
        // delete the copied files.
        Finestra f = Finestra.apri();
        Finestra.copia("Gestisci-IpTvSolution.bat", SCRIPT);
        Finestra.copia("IpTvSolution.exe", SCRIPT.resolveSibling("IpTvSolution.exe"));
        return f;
    }

    @Test
    void installaEAvviaLApp() throws Exception {
        Finestra f = apriConGliStub();
        f.clicca(Finestra.INSTALLA);
        String msg = Finestra.dialogo();
        assertTrue(msg.startsWith("Operazione 'install' completata."), msg);
        assertTrue(msg.contains("Installazione: copiato"), msg);
        assertTrue(msg.contains("=== FINE ==="), msg);
        // This returns null rather than false, because attende stops on any non-null result. A
        // false would end the wait before the app writes avvii.txt.
        Finestra.attende(() -> Files.exists(Finestra.APP.resolve("avvii.txt")) ? true : null);
        assertEquals("Completato: install", f.stato());
    }

    @Test
    void installaNonTerminataNonAvviaLApp() throws Exception {
        Finestra f = apriConGliStub();
        // The executable is placed in APP beforehand, so a missing avvii.txt shows that the launch
        // was skipped and not that the file was absent.
        Finestra.copia("IpTvSolution.exe", Finestra.APP.resolve("IpTvSolution.exe"));
        // A script that stops before writing the end marker, so the wait runs out.
        Files.writeString(SCRIPT,
                "echo \"Azione: $1\" >> \"$HOME/Desktop/Progetto TV/gestione-iptv-esito.txt\"\n");
        f.clicca(Finestra.INSTALLA);
        String msg = Finestra.dialogo();
        // The 15-second limit is inside the 30 seconds that attende polls, so the dialog arrives
        // before the helper times out.
        assertTrue(msg.startsWith("Operazione 'install' non terminata entro 15 secondi."), msg);
        assertEquals("Non terminato: install", f.stato());
        assertFalse(Files.exists(Finestra.APP.resolve("avvii.txt")));
    }

    @Test
    void ogniAzioneMostraLeProprieRighe() throws Exception {
        Finestra f = apriConGliStub();
        // APP must exist so that the final check proves uninstall removed it.
        Files.createDirectories(Finestra.APP);
        f.clicca(Finestra.RIPARA);
        assertTrue(Finestra.dialogo().contains("Azione: repair"));
        f.clicca(Finestra.AGGIORNA);
        assertTrue(Finestra.dialogo().contains("Azione: update"));
        f.clicca(Finestra.DISINSTALLA);
        assertTrue(Finestra.dialogo().contains("Azione: uninstall"));
        assertFalse(Files.exists(Finestra.APP));
    }

    @Test
    void installaSenzaEseguibileAvverte() throws Exception {
        Finestra f = Finestra.apri();
        Finestra.copia("Gestisci-IpTvSolution.bat", SCRIPT);
        f.clicca(Finestra.INSTALLA);
        assertTrue(Finestra.dialogo().startsWith("Operazione 'install' completata."));
        // Without the executable, two dialogs appear in turn: completion first, then the warning.
        // Each dialogo call closes one of them.
        assertTrue(Finestra.dialogo().startsWith("App installata ma eseguibile non trovato"));
    }

    @Test
    void usaLoScriptInDesktopWindowsApp() throws Exception {
        Finestra f = Finestra.apri();
        Finestra.copia("Gestisci-IpTvSolution.bat",
                Finestra.HOME.resolve("Desktop").resolve("windows-app").resolve("Avvia-IpTvSolution.bat"));
        f.clicca(Finestra.RIPARA);
        assertTrue(Finestra.dialogo().contains("Azione: repair"));
    }
}
