/*
 * Runs complete calculations on the small export folder written by TestHilfe, with cryptominisat5
 * from the default command and Plingeling from stubs/plingeling. Every test starts with a fresh
 * frame and an imported tab answered with "Nein" and with empty rules. It sets spinners, buttons
 * and rules by field name, presses "Berechne!" and waits until the run tab title ends in SAT or
 * UNSAT. It then inspects the run's text areas and the result folders B_<n>_<format> written
 * inside the input folder. After each test, all runs of the tab are stopped through
 * set_kill_all_children on the event thread before the frame is disposed.
 */
package galsanix;

import static galsanix.TestHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BerechnungTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GUI_Frame f;
    private File dir;
    private GUI_Panel_Eingabe p;

    @Before
    public void start() throws Exception {
        f = frame();
        dir = ordner(tmp.newFolder());
        // Answering "Nein" avoids the Fixiere rules, and the empty regeln call then clears the
        // rule text entirely.
        p = importiere(f, dir, false);
        regeln(p);
    }

    @After
    public void schliesse() throws Exception {
        edt(() -> {
            p.set_kill_all_children();
            return null;
        });
        f.dispose();
    }

    private void setze(Object o, String name, Object wert) throws Exception {
        edt(() -> {
            Object c = feld(o, name);
            // Spinners take the value, check boxes and radio buttons take a Boolean, and anything
            // else must be a JTextField or the cast fails.
            if (c instanceof JSpinner) {
                ((JSpinner) c).setValue(wert);
            } else if (c instanceof AbstractButton) {
                ((AbstractButton) c).setSelected((Boolean) wert);
            } else {
                ((JTextField) c).setText((String) wert);
            }
            return null;
        });
    }

    private static byte[] bytes(File ordner, String datei) throws Exception {
        return Files.readAllBytes(new File(ordner, datei).toPath());
    }

    /** Die Zeilen ohne BOM und Kopfzeile. */
    private static List<String> zeilen(File ordner, String datei) throws Exception {
        // Strips the BOM wherever it occurs and splits on CRLF only, so the checked files must use
        // CRLF line ends for the header removal below to hit a real header.
        List<String> l = new LinkedList<>(Arrays.asList(new String(bytes(ordner, datei), StandardCharsets.UTF_8)
                .replace("\uFEFF", "").split("\r\n")));
        // Arrays.asList is fixed-size, which is why the list is copied into a LinkedList before
        // the header is removed.
        l.remove(0);
        return l;
    }

    /** Schüler -> Kurse aus einer geschriebenen Kursbelegung.txt. */
    private static Map<String, Set<String>> belegung(File ordner) throws Exception {
        Map<String, Set<String>> m = new HashMap<>();
        for (String z : zeilen(ordner, "Kursbelegung.txt")) {
            String[] s = z.replace("\"", "").split(";");
            // The first four fields form the student key in the same form as ANNA; the fifth is
            // the course, and the TreeSet keeps each student's courses sorted and without
            // duplicates.
            m.computeIfAbsent(s[0] + ";" + s[1] + ";" + s[2] + ";" + s[3], k -> new TreeSet<>()).add(s[4]);
        }
        return m;
    }

    private static int zaehle(String text, String teil) {
        // The limit -1 keeps trailing empty strings, so a match at the very end counts: "A hat
        // nicht B hat nicht " split on " hat nicht " gives ["A","B",""], length 3, so 2 matches,
        // where the default split would give 1. The second argument is a regular expression.
        return text.split(teil, -1).length - 1;
    }

    /** Prüft, dass das Register anzahl Läufe hat, und wartet, bis alle nach dem ersten SAT enden. */
    private void alleSat(int anzahl) throws Exception {
        assertEquals(anzahl, (int) edt(() -> tabs(p).getTabCount()));
        // Index 0 is the run the test started itself, so only the follow-up runs from index 1 on
        // are awaited and must end with SAT.
        for (int i = 1; i < anzahl; i++) {
            int k = i;
            GUI_Panel_Berechnung r = ende(p, edt(() -> (GUI_Panel_Berechnung) tabs(p).getComponentAt(k)));
            assertTrue(titel(p, r).endsWith("_SAT"));
        }
    }

    @Test
    public void berechnungMitCryptoMiniSatSchreibtBlockplanUndKursbelegung() throws Exception {
        // Besides the rules, the three format boxes are selected so that all four result folders
        // checked at the end are written.
        regeln(p, "Kurs#E-GK1#in Schiene#2", "SchülerIn#" + ANNA + "#fixiert in Kurs#M-GK2");
        for (String box : new String[]{"format1", "format2", "format3"}) {
            setze(p, box, true);
        }
        GUI_Panel_Berechnung b = berechne(p);
        int n = nummer(p, b);
        assertEquals("B" + n + "_SAT", titel(p, b));
        File neuBom = ergebnis(dir, n, "NEU_UTF8_BOM");
        // Schienen are 0-based in the written Blockplan, so the rule "in Schiene#2" appears as
        // line "1;\"E-GK1\";1".
        assertTrue(zeilen(neuBom, "Blockplan.txt").contains("1;\"E-GK1\";1"));
        Map<String, Set<String>> belegung = belegung(neuBom);
        assertTrue(belegung.get(ANNA).contains("M-GK2"));
        Map<String, Set<String>> faecher = new HashMap<>();
        for (String[] w : WAHLEN) {
            faecher.computeIfAbsent(w[0], k -> new TreeSet<>()).add(w[1]);
        }
        // The course subject is the text before '-', so M-GK2 gives M. The set comparison checks
        // that each student has exactly their chosen subjects, and the size comparison checks that
        // no subject is taken twice; Anna with D, M and E needs three courses with prefixes D, M
        // and E.
        for (String s : faecher.keySet()) {
            List<String> kursFaecher = new LinkedList<>();
            for (String kurs : belegung.get(s)) {
                kursFaecher.add(kurs.substring(0, kurs.indexOf('-')));
            }
            assertEquals(s, faecher.get(s), new TreeSet<>(kursFaecher));
            assertEquals(s, faecher.get(s).size(), kursFaecher.size());
        }
        for (String format : new String[]{"ALT_UTF8", "ALT_UTF8_BOM", "NEU_UTF8", "NEU_UTF8_BOM"}) {
            File o = ergebnis(dir, n, format);
            for (String datei : new String[]{"Blockplan.txt", "Kursbelegung.txt", "Ergebnis_B" + Static.fill_zero(5, "" + n) + ".txt"}) {
                byte[] b3 = bytes(o, datei);
                // The bytes EF BB BF are the UTF-8 byte order mark and must start each file
                // exactly when the folder name ends in BOM.
                assertEquals(format + datei, format.endsWith("BOM"), (b3[0] & 0xFF) == 0xEF && (b3[1] & 0xFF) == 0xBB && (b3[2] & 0xFF) == 0xBF);
            }
            if (format.startsWith("ALT")) {
                // Files in the ALT formats must not quote their fields.
                assertFalse(zeilen(o, "Blockplan.txt").toString().contains("\""));
                assertFalse(zeilen(o, "Kursbelegung.txt").toString().contains("\""));
            }
        }
    }

    @Test
    public void berechnungMitPlingeling() throws Exception {
        setze(p, "radioPlingeling", true);
        GUI_Panel_Berechnung b = berechne(p);
        assertTrue(titel(p, b).endsWith("_SAT"));
        String konsole = text(b, "textConsole");
        // "s SATISFIABLE" is the standard result line of a SAT solver; the console also must not
        // mention CryptoMiniSat, which shows the other solver was used.
        assertTrue(konsole.contains("s SATISFIABLE"));
        assertFalse(konsole.contains("CryptoMiniSat"));
        assertTrue(new File(ergebnis(dir, nummer(p, b), "NEU_UTF8_BOM"), "Kursbelegung.txt").isFile());
    }

    @Test
    public void gkKursdifferenzHaeltImErgebnis() throws Exception {
        setze(p, "spinnerGkKursdifferenzMax", 1);
        GUI_Panel_Berechnung b = berechne(p);
        String faecher = text(b, "textFaecher");
        assertTrue(faecher.contains("M;GK hat Kursdifferenz"));
        for (String z : faecher.split("\n")) {
            if (z.contains(";GK hat Kursdifferenz ")) {
                // The difference is the last space-separated token of each such line, for example
                // "M;GK hat Kursdifferenz 1" gives 1.
                assertTrue(z, Integer.parseInt(z.substring(z.lastIndexOf(' ') + 1)) <= 1);
            }
        }
        // Vier von fünf Mathe-SuS in einem Kurs wären eine Differenz von 3.
        String[] fix = new String[4];
        for (int i = 0; i < 4; i++) {
            // Indices 1, 4, 6 and 10 are the math choices of Anna, Ben, Clara and David, leaving
            // only Emma for M-GK2, so the difference of 3 exceeds the limit of 1 and the run must
            // be UNSAT.
            fix[i] = "SchülerIn#" + WAHLEN[new int[]{1, 4, 6, 10}[i]][0] + "#fixiert in Kurs#M-GK1";
        }
        regeln(p, fix);
        assertTrue(titel(p, berechne(p)).endsWith("_UNSAT"));
    }

    @Test
    public void umwahlenBeiZuWenigSchienen() throws Exception {
        // With only two Schienen the test expects a solution only when GK changes are allowed: up
        // to three gives SAT with at most three " hat nicht " lines, zero gives UNSAT.
        setze(p, "spinnerSchienen", 2);
        setze(p, "spinnerMaxGkUmwahlen", 3);
        GUI_Panel_Berechnung b = berechne(p);
        assertTrue(titel(p, b).endsWith("_SAT"));
        assertTrue(zaehle(text(b, "textUmwahlen"), " hat nicht ") <= 3);
        setze(p, "spinnerMaxGkUmwahlen", 0);
        assertTrue(titel(p, berechne(p)).endsWith("_UNSAT"));
    }

    @Test
    public void widerspruechlicheRegelnUndFehler() throws Exception {
        regeln(p, "Kurs#M-GK1#in Schiene#1", "Kurs#M-GK1#nicht in Schiene#1");
        GUI_Panel_Berechnung b = berechne(p);
        int n = nummer(p, b);
        assertEquals("B" + n + "_UNSAT", titel(p, b));
        // After UNSAT, none of the buttons that start follow-up runs may be enabled, and no result
        // folder may exist.
        for (String knopf : new String[]{"buttonFix", "buttonFixPercent", "buttonFixS10_To_80", "buttonAutoKS", "buttonAutoK", "buttonAutoS"}) {
            assertFalse(knopf, edt(() -> ((AbstractButton) feld(b, knopf)).isEnabled()));
        }
        assertFalse(ergebnis(dir, n, "NEU_UTF8_BOM").exists());

        int laeufe = edt(() -> tabs(p).getTabCount());
        regeln(p, "Kurs#M-GK1#irgendwo#1");
        klick(p, "jButtonBerechne");
        // An unknown rule is reported in a dialog before any run starts, so the number of run tabs
        // stays the same.
        assertEquals("Regel unbekannt: [Kurs, M-GK1, irgendwo, 1]", fehler());
        assertEquals(laeufe, (int) edt(() -> tabs(p).getTabCount()));

        // Mehr SuS als die Fach-Art hat, ist nicht lösbar, aber kein Absturz.
        regeln(p, "Kurs#M-GK1#min. SuS (ignoriert Kursdifferenzen)#20");
        assertTrue(titel(p, berechne(p)).endsWith("_UNSAT"));
        // An unsolvable but well-formed rule still creates exactly one new run tab.
        assertEquals(laeufe + 1, (int) edt(() -> tabs(p).getTabCount()));

        regeln(p);
        setze(f, "textCryptominisat", "/gibt/es/nicht");
        klick(p, "jButtonBerechne");
        // A solver path that does not exist is reported with the path in the message; the default
        // is restored afterwards so the next run succeeds.
        assertTrue(fehler().contains("/gibt/es/nicht"));
        setze(f, "textCryptominisat", "cryptominisat5");
        assertTrue(titel(p, berechne(p)).endsWith("_SAT"));
    }

    @Test
    public void fixUebernimmtSchienenAlsRegeln() throws Exception {
        GUI_Panel_Berechnung b = berechne(p);
        klick(b, "buttonFix");
        Set<String> erwartet = new HashSet<>();
        for (String z : zeilen(ergebnis(dir, nummer(p, b), "NEU_UTF8_BOM"), "Blockplan.txt")) {
            String[] s = z.replace("\"", "").split(";");
            // The Blockplan column is 0-based and the rules are 1-based, so "0;\"D-LK1\";1"
            // becomes "Kurs#D-LK1#in Schiene#1".
            erwartet.add("Kurs#" + s[1] + "#in Schiene#" + (Integer.parseInt(s[0]) + 1));
        }
        // buttonFix appends the fixings after the separator line, so splitting there must give
        // exactly the old rules and the new block.
        String[] teile = text(p, "textRegeln").split("\n---- Kursfixierungen ----\n");
        assertEquals(2, teile.length);
        assertEquals(erwartet, new HashSet<>(Arrays.asList(teile[1].split("\n"))));
        // Comparing the line count with the set size makes sure no fixing appears twice.
        assertEquals(erwartet.size(), teile[1].split("\n").length);
    }

    @Test
    public void kursfixierungsLaeufe() throws Exception {
        GUI_Panel_Berechnung b = berechne(p);
        klick(b, "buttonFixPercent");
        // buttonFixPercent leaves five run tabs: the original run and four follow-up runs.
        alleSat(5);
        GUI_Panel_Berechnung r100 = edt(() -> (GUI_Panel_Berechnung) tabs(p).getComponentAt(1));
        // The run at index 1 must reproduce the original Blockplan line for line, ignoring order.
        assertEquals(new HashSet<>(zeilen(ergebnis(dir, nummer(p, b), "NEU_UTF8_BOM"), "Blockplan.txt")),
                new HashSet<>(zeilen(ergebnis(dir, nummer(p, r100), "NEU_UTF8_BOM"), "Blockplan.txt")));

        LinkedList<String> zehn = new LinkedList<>();
        for (int i = 0; i < 10; i++) {
            zehn.add("Zeile" + i);
        }
        edt(() -> {
            p.set_run_fix(35, zehn);
            return null;
        });
        D_Eingabe de = feld(p, "de");
        // Each added line starts with "\nZeile", and 35 % of ten lines yields three of them.
        assertEquals(3, zaehle(de.get_regeln_extra(), "\nZeile"));
    }

    @Test
    public void schuelerfixierungsLaeufe() throws Exception {
        GUI_Panel_Berechnung b = berechne(p);
        klick(b, "buttonFixS10_To_80");
        // buttonFixS10_To_80 leaves nine run tabs: the original run and eight follow-up runs.
        alleSat(9);
        // Der letzte Lauf fixiert 80 % der 13 Belegungen.
        D_Eingabe de = feld(p, "de");
        // The extra rules start with a newline, so substring(1) removes it before splitting.
        String[] extra = de.get_regeln_extra().substring(1).split("\n");
        assertEquals(10, extra.length);
        for (String z : extra) {
            // Each line fixes one student, identified by the semicolon-separated key, in one
            // course such as M-GK2.
            assertTrue(z, z.matches("SchülerIn#[^#]+;[^#]+#fixiert in Kurs#[A-Z]+-[GL]K\\d"));
        }
    }

    @Test
    public void autoOptimierungUndStopp() throws Exception {
        setze(p, "spinnerGkKursdifferenzMax", 3);
        regeln(p, "Fach-Art#M;GK#in Schiene#1");
        GUI_Panel_Berechnung b = berechne(p);
        setze(b, "spinnerAutoCPUs", 2);
        klick(b, "buttonAutoKS");
        // Waits for a SAT run whose subject report shows that a GK difference of at most 1 was
        // required.
        warte(() -> {
            for (int i = 0; i < tabs(p).getTabCount(); i++) {
                GUI_Panel_Berechnung r = (GUI_Panel_Berechnung) tabs(p).getComponentAt(i);
                if (tabs(p).getTitleAt(i).endsWith("_SAT") && text(r, "textFaecher").contains("Vorgabe: GK-Kursdifferenz <= 1\n")) {
                    return true;
                }
            }
            return false;
        });
        // The short pause gives further automatic runs time to start, so the next check can show
        // that none went on to a maximum of 0.
        Thread.sleep(500);
        int laeufe = edt(() -> {
            for (int i = 0; i < tabs(p).getTabCount(); i++) {
                String e = text(tabs(p).getComponentAt(i), "textEinstellungen");
                assertFalse(e, e.contains("GK-Kursdiff.-Max. = 0"));
            }
            return tabs(p).getTabCount();
        });
        // Starting and stopping run in one event-thread call, so no run can finish in between.
        // With two CPUs, the new click adds two tabs, and the stop button removes them again.
        int[] anzahl = edt(() -> {
            ((AbstractButton) feld(b, "buttonAutoKS")).doClick();
            int gestartet = tabs(p).getTabCount();
            ((AbstractButton) feld(p, "jButtonStopAuto")).doClick();
            return new int[]{gestartet, tabs(p).getTabCount()};
        });
        assertEquals(laeufe + 2, anzahl[0]);
        assertEquals(laeufe, anzahl[1]);
    }

    @Test
    public void autoStartMitThreadsFuehrtRundenFort() throws Exception {
        setze(p, "spinnerGkKursdifferenzMax", 3);
        GUI_Panel_Berechnung b = berechne(p);
        edt(() -> {
            // Starts the automatic search directly with five threads instead of through the
            // button.
            p.autoStartCalculation(b.get_ausgabe(), 5);
            return null;
        });
        // Die erste Runde läuft mit Kursdifferenz 2, erst die nächste mit 1.
        warte(() -> {
            for (int i = 0; i < tabs(p).getTabCount(); i++) {
                if (text(tabs(p).getComponentAt(i), "textEinstellungen").contains("GK-Kursdiff.-Max. = 1\n")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void registerSchliessen() throws Exception {
        GUI_Panel_Berechnung b = berechne(p);
        klick(b, "buttonKillClose");
        // indexOfComponent returns -1 once the run tab has been removed; the second click then
        // removes the whole import tab from the frame.
        assertEquals(-1, (int) edt(() -> tabs(p).indexOfComponent(b)));
        klick(p, "jButtonTabSchliessen");
        assertEquals(-1, (int) edt(() -> tabs(f).indexOfComponent(p)));
    }
}
