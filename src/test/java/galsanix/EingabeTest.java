/*
 * Checks importing the export folder written by TestHilfe: the statistics, the rules created by
 * answering "Ja", the Schienen count set on import, the error messages for broken folders, and
 * building a rule from the four combo boxes. Each test uses a fresh frame, and the broken-folder
 * test confirms that failed imports add no tab.
 */
package galsanix;

import static galsanix.TestHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EingabeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GUI_Frame f;

    @Before
    public void start() throws Exception {
        f = frame();
    }

    @After
    public void schliesse() {
        f.dispose();
    }

    @Test
    public void importMitJaFixiertKurseUndSchienenanzahl() throws Exception {
        GUI_Panel_Eingabe p = importiere(f, ordner(tmp.newFolder()), true);
        String statistik = text(p, "textStatistics");
        assertTrue(statistik.contains("Kurse = 5\n"));
        assertTrue(statistik.contains("Schüler = 5\n"));
        String regeln = text(p, "textRegeln");
        for (String kurs : new String[]{"D-LK1", "M-GK1", "M-GK2", "E-GK1", "BI-GK1"}) {
            assertTrue(kurs, regeln.contains("Fixiere#Schiene und Teilnehmer#des Kurses#" + kurs + "\n"));
        }
        // Answering "Ja" fixes each of the five courses exactly once.
        assertEquals(5, regeln.split("Fixiere#").length - 1);
        // BLOCKPLAN puts D-LK1 into Schienen 0 and 1, which becomes a Schienenanzahl rule of 2.
        assertTrue(regeln.contains("Kurs#D-LK1#Schienenanzahl ist#2\n"));
        // Der Blockplan nutzt die Schienen 0 bis 4, also 5 Schienen bei höchstens 3 Wahlen.
        assertEquals(5, edt(() -> ((JSpinner) feld(p, "spinnerSchienen")).getValue()));
    }

    @Test
    public void importMitNeinFixiertNichtsUndNimmtMeisteWahlen() throws Exception {
        File dir = ordner(tmp.newFolder());
        // This Blockplan only uses Schienen 0 to 2; the spinner is expected at 3, which is also
        // the most choices any student has (Anna, Ben and Clara have three).
        schreibe(dir, "Blockplan.txt", BLOCKPLAN[0], BLOCKPLAN[1], BLOCKPLAN[3]);
        GUI_Panel_Eingabe p = importiere(f, dir, false);
        assertFalse(text(p, "textRegeln").contains("Fixiere#"));
        assertEquals(3, edt(() -> ((JSpinner) feld(p, "spinnerSchienen")).getValue()));
    }

    @Test
    public void fehlerhafteOrdnerMeldenUndOeffnenKeinRegister() throws Exception {
        File ohneKurse = ordner(tmp.newFolder());
        new File(ohneKurse, "Kurse.txt").delete();
        assertNull(importiere(f, ohneKurse, true));
        assertEquals("Die Datei '" + new File(ohneKurse, "Kurse.txt") + "' existiert nicht!", fehler());

        File doppelt = ordner(tmp.newFolder());
        // The added line repeats the name M-GK1 under another number, which must be refused.
        schreibe(doppelt, "Kurse.txt", KURSE[0], KURSE[1], KURSE[2], KURSE[2].replace("\"2\"", "\"6\""));
        assertNull(importiere(f, doppelt, true));
        assertEquals("Laden der Daten verweigert, da zwei Kurse gleich heißen! (M-GK1)", fehler());

        File unbekannt = ordner(tmp.newFolder());
        // Zoe is not in Schueler.txt, so her choice cannot be assigned; the message lists the
        // choice as M;GK.
        schreibe(unbekannt, "Fachwahlen.txt", "Name;Vorname;Geburtsdatum;Geschlecht;Fach;Kursart",
                "Zorn;Zoe;06.06.2007;w;M;GKS");
        assertNull(importiere(f, unbekannt, true));
        assertEquals("Kann Fachwahl (M;GK) nicht dem Schüler (Zorn;Zoe;06.06.2007;w) zuordnen!", fehler());

        File leerzeichen = ordner(tmp.newFolder());
        // Adds a leading space to Anna's first name only, not to her Rufname.
        schreibe(leerzeichen, "Schueler.txt", SCHUELER[0], SCHUELER[1].replace("\"Anna\";\"Anna\"", "\" Anna\";\"Anna\""));
        assertNull(importiere(f, leerzeichen, true));
        assertTrue(fehler().endsWith("hat Leerzeichen (vorne oder hinten) im Vornamen!"));

        // Only "Willkommen" and "Anleitung" remain, since none of the four imports added a tab.
        assertEquals(2, (int) edt(() -> tabs(f).getTabCount()));
    }

    @Test
    public void regelAusVierAuswahllistenZusammensetzen() throws Exception {
        GUI_Panel_Eingabe p = importiere(f, ordner(tmp.newFolder()), false);
        regeln(p);
        waehle(p, "Kurs", "M-GK2", "in Schiene", "2");
        // The completed rule is written as one line ending in a newline, and the first combo box
        // is reset to "----".
        assertEquals("Kurs#M-GK2#in Schiene#2\n", text(p, "textRegeln"));
        assertEquals("----", edt(() -> ((JComboBox<?>) feld(p, "comboRegel1")).getSelectedItem()));
        // With only three parts chosen, the fourth part is written as "-".
        waehle(p, "Fach-Art", "BI;GK", "muss gewählt werden");
        assertTrue(text(p, "textRegeln").endsWith("\nFach-Art#BI;GK#muss gewählt werden#-\n"));
    }

    private static void waehle(GUI_Panel_Eingabe p, String... werte) throws Exception {
        for (int i = 0; i < werte.length; i++) {
            JComboBox<?> c = feld(p, "comboRegel" + (i + 1));
            String w = werte[i];
            // Each box is set in its own event-thread call, in order from comboRegel1 upward.
            edt(() -> {
                c.setSelectedItem(w);
                return null;
            });
        }
    }
}
