/*
 * Helpers shared by the GUI tests. They write a small export folder of five UTF-8 files, run code
 * on the Swing event thread, and read private fields by name. They also press buttons without
 * blocking on modal dialogs and poll for up to a minute for windows, dialogs and run results.
 * Dialogs are found by searching every showing window rather than through stored references. The
 * import and calculation helpers call these in a fixed order: click, wait for the dialog, answer
 * it, then wait for the new tab.
 */
package galsanix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Schreibt den kleinen Export-Ordner der Tests, bedient die Dialoge des Imports und wartet auf das
 * Ende einer Berechnung.
 */
final class TestHilfe {

    /**
     * Five courses, each line semicolon-separated with every field quoted, after a header line.
     */
    static final String[] KURSE = {
        "\"Nummer\";\"Fach\";\"Kursbezeichnung\";\"Lehrkraft\";\"Stunden\";\"Jahrgang\";\"Kursart\"",
        "\"1\";\"D\";\"D-LK1\";\"MUE\";\"5\";\"Q1\";\"LK\"",
        "\"2\";\"M\";\"M-GK1\";\"SCH\";\"3\";\"Q1\";\"GK\"",
        "\"3\";\"M\";\"M-GK2\";\"BRA\";\"3\";\"Q1\";\"GK\"",
        "\"4\";\"E\";\"E-GK1\";\"KOC\";\"3\";\"Q1\";\"GK\"",
        "\"5\";\"BI\";\"BI-GK1\";\"WEB\";\"3\";\"Q1\";\"GK\""};
    static final String[] SCHUELER = {
        "\"Nummer\";\"Jahrgang\";\"Geschlecht\";\"Klasse\";\"Status\";\"Name\";\"Vorname\";\"Rufname\";\"Geburtsdatum\"",
        "\"1\";\"Q1\";\"w\";\"Q1\";\"A\";\"Adam\";\"Anna\";\"Anna\";\"01.01.2007\"",
        "\"2\";\"Q1\";\"m\";\"Q1\";\"A\";\"Berg\";\"Ben\";\"Ben\";\"02.02.2007\"",
        "\"3\";\"Q1\";\"w\";\"Q1\";\"A\";\"Cramer\";\"Clara\";\"Clara\";\"03.03.2007\"",
        "\"4\";\"Q1\";\"m\";\"Q1\";\"A\";\"Dorn\";\"David\";\"David\";\"04.04.2007\"",
        "\"5\";\"Q1\";\"w\";\"Q1\";\"A\";\"Eck\";\"Emma\";\"Emma\";\"05.05.2007\""};
    /**
     * Student key in the form Name;Vorname;Geburtsdatum;Geschlecht, as used in the result files
     * and in error messages.
     */
    static final String ANNA = "Adam;Anna;01.01.2007;w";
    /** Schüler, Fach, Kursart der Wahl und Kurs der alten Belegung. */
    static final String[][] WAHLEN = {
        {ANNA, "D", "LK1", "D-LK1"}, {ANNA, "M", "GKS", "M-GK1"}, {ANNA, "E", "GKM", "E-GK1"},
        {"Berg;Ben;02.02.2007;m", "D", "LK1", "D-LK1"}, {"Berg;Ben;02.02.2007;m", "M", "AB3", "M-GK2"},
        {"Berg;Ben;02.02.2007;m", "BI", "GKS", "BI-GK1"},
        {"Cramer;Clara;03.03.2007;w", "M", "GKS", "M-GK1"}, {"Cramer;Clara;03.03.2007;w", "E", "GKS", "E-GK1"},
        {"Cramer;Clara;03.03.2007;w", "BI", "AB4", "BI-GK1"},
        {"Dorn;David;04.04.2007;m", "D", "LK1", "D-LK1"}, {"Dorn;David;04.04.2007;m", "M", "GKM", "M-GK2"},
        {"Eck;Emma;05.05.2007;w", "M", "GKS", "M-GK2"}, {"Eck;Emma;05.05.2007;w", "E", "GKS", "E-GK1"}};
    /**
     * Schienen are 0-based and D-LK1 appears twice, so it occupies Schienen 0 and 1.
     */
    static final String[] BLOCKPLAN = {
        "\"Schiene\";\"Kursbezeichnung\";\"Fixiert\"",
        "\"0\";\"D-LK1\";\"1\"", "\"1\";\"D-LK1\";\"1\"", "\"2\";\"M-GK1\";\"1\"",
        "\"2\";\"M-GK2\";\"1\"", "\"3\";\"E-GK1\";\"1\"", "\"4\";\"BI-GK1\";\"1\""};

    private TestHilfe() {
    }

    /** Legt den Export-Ordner mit den fünf Dateien in dir an. */
    static File ordner(File dir) throws Exception {
        // One extra slot for the header line in each array.
        String[] wahlen = new String[WAHLEN.length + 1];
        String[] belegung = new String[WAHLEN.length + 1];
        wahlen[0] = "\"Name\";\"Vorname\";\"Geburtsdatum\";\"Geschlecht\";\"Fach\";\"Kursart\"";
        belegung[0] = "\"Name\";\"Vorname\";\"Geburtsdatum\";\"Geschlecht\";\"Kursbezeichnung\"";
        for (int i = 0; i < WAHLEN.length; i++) {
            // "Adam;Anna;01.01.2007;w" becomes "\"Adam\";\"Anna\";\"01.01.2007\";\"w\"".
            String s = "\"" + WAHLEN[i][0].replace(";", "\";\"") + "\"";
            wahlen[i + 1] = s + ";\"" + WAHLEN[i][1] + "\";\"" + WAHLEN[i][2] + "\"";
            belegung[i + 1] = s + ";\"" + WAHLEN[i][3] + "\"";
        }
        schreibe(dir, "Kurse.txt", KURSE);
        schreibe(dir, "Schueler.txt", SCHUELER);
        schreibe(dir, "Fachwahlen.txt", wahlen);
        schreibe(dir, "Kursbelegung.txt", belegung);
        schreibe(dir, "Blockplan.txt", BLOCKPLAN);
        return dir;
    }

    static void schreibe(File dir, String name, String... zeilen) throws Exception {
        // Files.write ends each line with the platform line separator and writes UTF-8 without a
        // BOM.
        Files.write(new File(dir, name).toPath(), Arrays.asList(zeilen), StandardCharsets.UTF_8);
    }

    static <T> T edt(Callable<T> c) throws Exception {
        // On the event thread the call runs directly, since invokeAndWait cannot be called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        // One-element arrays carry the result and the exception out of the lambda, and the
        // exception is rethrown on the calling thread.
        Object[] r = new Object[1];
        Exception[] ex = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                ex[0] = e;
            }
        });
        if (ex[0] != null) {
            throw ex[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    @SuppressWarnings("unchecked")
    static <T> T feld(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the exact runtime class, and it throws
        // NoSuchFieldException when a field is renamed.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Das Hauptfenster, mit dem absoluten Pfad des Plingeling-Ersatzes. */
    static GUI_Frame frame() throws Exception {
        return edt(() -> {
            GUI_Frame f = new GUI_Frame();
            ((JTextField) feld(f, "textPlingeling")).setText(new File("stubs/plingeling").getAbsolutePath());
            f.setBounds(0, 0, 1200, 800);
            f.setVisible(true);
            return f;
        });
    }

    static JTabbedPane tabs(Object o) throws Exception {
        // A frame holds its tabs in tabMain; any other object is treated as an import panel with
        // tabBerechnung.
        return feld(o, o instanceof GUI_Frame ? "tabMain" : "tabBerechnung");
    }

    static String text(Object o, String name) throws Exception {
        return edt(() -> ((JTextArea) feld(o, name)).getText());
    }

    /** Drückt den Knopf, ohne auf einen modalen Dialog zu warten, den er öffnet. */
    static void klick(Object o, String name) throws Exception {
        JButton b = feld(o, name);
        // invokeLater keeps the test thread free if the click opens a modal dialog. The empty edt
        // call returns once the click has been handled, or once a modal dialog's event loop has
        // started.
        SwingUtilities.invokeLater(b::doClick);
        edt(() -> null);
    }

    /** Wartet höchstens 60 s, bis c etwas anderes als null oder false liefert. */
    static <T> T warte(Callable<T> c) throws Exception {
        long ende = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < ende) {
            T t = edt(c);
            // Polling repeats every 20 ms on the event thread until c returns something other than
            // null or false.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Zeitlimit überschritten");
    }

    static <T extends Component> T sichtbar(Class<T> typ) {
        for (Window w : Window.getWindows()) {
            // Only showing windows are searched, depth first, and the first match is returned.
            T t = w.isShowing() ? suche(w, typ) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static <T extends Component> T suche(Component c, Class<T> typ) {
        if (typ.isInstance(c)) {
            return typ.cast(c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T t = suche(k, typ);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Importiert über den Knopf des Fensters und beantwortet die Frage nach den Fixierungen mit
     * "Ja" oder "Nein". Liefert das neue Register oder null, wenn ein Fehler gemeldet wird.
     */
    static GUI_Panel_Eingabe importiere(GUI_Frame f, File ordner, boolean ja) throws Exception {
        int vorher = edt(() -> tabs(f).getTabCount());
        klick(f, "jButtonImport");
        // The chooser only appears after the click, so it is polled for.
        JFileChooser fc = warte(() -> sichtbar(JFileChooser.class));
        edt(() -> {
            fc.setSelectedFile(ordner);
            fc.approveSelection();
            return null;
        });
        JOptionPane op = warte(() -> sichtbar(JOptionPane.class));
        // A question dialog means the import asks whether to keep the fixings; any other type is
        // an error dialog, which stays open for fehler to read.
        if (op.getMessageType() != JOptionPane.QUESTION_MESSAGE) {
            return null;
        }
        edt(() -> {
            // Setting the value closes the question dialog as if the button had been pressed.
            op.setValue(ja ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION);
            return null;
        });
        // A new tab is recognized by the count rising above its value before the click.
        return warte(() -> tabs(f).getTabCount() > vorher ? (GUI_Panel_Eingabe) tabs(f).getSelectedComponent() : null);
    }

    /** Liest die gezeigte Fehlermeldung und schließt sie. */
    static String fehler() throws Exception {
        JOptionPane op = warte(() -> sichtbar(JOptionPane.class));
        return edt(() -> {
            // Setting OK closes the dialog; the string concatenation also handles a message that
            // is not a String.
            op.setValue(JOptionPane.OK_OPTION);
            return "" + op.getMessage();
        });
    }

    /** Ersetzt die Regeln des Registers. */
    static void regeln(GUI_Panel_Eingabe p, String... zeilen) throws Exception {
        edt(() -> {
            ((JTextArea) feld(p, "textRegeln")).setText(String.join("\n", zeilen));
            return null;
        });
    }

    /** Drückt "Berechne!" und wartet, bis der Lauf SAT oder UNSAT meldet. */
    static GUI_Panel_Berechnung berechne(GUI_Panel_Eingabe p) throws Exception {
        klick(p, "jButtonBerechne");
        // This assumes the new run tab is already selected once the click has been handled.
        return ende(p, edt(() -> (GUI_Panel_Berechnung) tabs(p).getSelectedComponent()));
    }

    static GUI_Panel_Berechnung ende(GUI_Panel_Eingabe p, GUI_Panel_Berechnung b) throws Exception {
        // endsWith("SAT") matches both SAT and UNSAT, so the wait ends with either result.
        warte(() -> titel(p, b).endsWith("SAT"));
        return b;
    }

    static String titel(GUI_Panel_Eingabe p, GUI_Panel_Berechnung b) throws Exception {
        return edt(() -> tabs(p).getTitleAt(tabs(p).indexOfComponent(b)));
    }

    /** Nummer n eines Laufs mit dem Titel "B<n>_...". */
    static int nummer(GUI_Panel_Eingabe p, GUI_Panel_Berechnung b) throws Exception {
        String t = titel(p, b);
        // "B12_SAT" gives 12.
        return Integer.parseInt(t.substring(1, t.indexOf('_')));
    }

    /** Der Ergebnisordner B_<n>_<format> des Laufs. */
    static File ergebnis(File ordner, int n, String format) {
        return new File(ordner, "B_" + Static.fill_zero(5, "" + n) + "_" + format);
    }
}
