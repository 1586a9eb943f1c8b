/*
 * Checks the freshly opened window: its title, its four buttons, its ready status, and that
 * clicking with no script shows an error without starting any worker thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class IpTvManagerTest {

    @Test
    void laFinestraSiApreConLeQuattroAzioni() throws Exception {
        Finestra f = Finestra.apri();
        assertEquals("IP-Tv.Solution - Gestione applicazione", f.frame.getTitle());
        for (String testo : new String[]{Finestra.INSTALLA, Finestra.RIPARA, Finestra.AGGIORNA,
                Finestra.DISINSTALLA}) {
            f.bottone(testo);
        }
        assertEquals("Pronta. Selezionare un'azione.", f.stato());
    }

    @Test
    void senzaScriptMostraUnErroreENonAvviaNulla() throws Exception {
        Finestra f = Finestra.apri();
        f.clicca(Finestra.INSTALLA);
        assertTrue(Finestra.dialogo().startsWith("Script non trovato"));
        // An empty task on the event thread waits until the events queued before it, including the
        // click handling, have run.
        SwingUtilities.invokeAndWait(() -> { });
        // No thread name begins with iptv-action-, so the click started no action worker.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("iptv-action-")));
        assertEquals("Pronta. Selezionare un'azione.", f.stato());
    }
}
