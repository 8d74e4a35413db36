/*
 * Loads a Kurs42 export folder of five text files into course, student and subject-choice objects,
 * writes statistics and optional rules into two Swing text areas, and afterwards holds the limits
 * and options set through its setters. set_kurs42_folder starts load_kurs42_folder, which reads
 * every file through readFileAsTable, builds the D_Kurs and D_Schueler arrays, groups both under
 * D_FachArt entries in mapFA and attaches each Fachwahl to its student and fach-art. The parent
 * frame and both text areas must be set before loading, because loading writes to them. mapFA and
 * mapS are never cleared here, so loading a second folder into the same instance adds to the first
 * folder's entries.
 */
package galsanix;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class D_Eingabe {

    private final Charset CHAR_SET_UTF_8 = StandardCharsets.UTF_8;

    /**
     * Largest number of subject choices any student has; stays 12 until a load replaces it with
     * the top key of the choice-count histogram.
     */
    private int maxFachwahlen = 12;
    /**
     * Number of Schienen; a load first sets it to maxFachwahlen and then raises it to the highest
     * 1-based Schiene found in Blockplan.txt.
     */
    private int maxSchienen = 12;
    private File folder = null;
    private JTextArea taStatistics = null;
    private JTextArea taRegeln = null;
    private GUI_Frame parent = null;
    /**
     * Raw rows of the five export files with the header line removed, each row padded or cut to
     * the header's column count.
     */
    private String tKurse[][] = null;
    private String tSchueler[][] = null;
    private String tFachwahlen[][] = null;
    private String tKursbelegung[][] = null;
    private String tBlockplan[][] = null;
    /**
     * Overwritten by every readFileAsTable call: 2 when the header line contains a double quote,
     * otherwise 1. After a load it describes Blockplan.txt, the last file read.
     */
    private int kurs42_header_format = 1; // version of export header format
    /**
     * Also overwritten per file: ";" unless the header line holds more commas than semicolons.
     */
    private String kurs42_header_separator = ";"; // ";" OR ","
    private final Charset kurs42_encoding = CHAR_SET_UTF_8;
    private D_Kurs dKurse[] = null;
    private D_Schueler dSchueler[] = null;
    /**
     * Keyed by "fach;art", so get_facharten returns fach-arten in that key's string order. Entries
     * are created only while reading courses, so each one has at least one course in listK.
     */
    private final TreeMap<String, D_FachArt> mapFA = new TreeMap<>();
    /**
     * Students keyed by D_Schueler.key; a later student with an equal key replaces the earlier one
     * here, while both stay in dSchueler.
     */
    private final TreeMap<String, D_Schueler> mapS = new TreeMap<>();
    private int gkUmwahlenMax = 0;
    private int lkUmwahlenMax = 0;
    private int gkKursdifferenz = 20;
    private int lkKursdifferenz = 20;
    private int maxSuSGlobal = 35;
    private String regelnExtra = "";

    private int gkFachartSort = 0;

    void set_schienen(int schienen) {
        this.maxSchienen = schienen;
    }

    void set_parent(GUI_Frame parent) {
        this.parent = parent;
    }

    void set_text_area_statistics(JTextArea textAreaStatistics) {
        this.taStatistics = textAreaStatistics;
    }

    void set_text_area_regeln(JTextArea textAreaRegeln) {
        this.taRegeln = textAreaRegeln;
    }

    /**
     * Only Static.TYPE_KURS42 parses the folder; any other type just records it. The parent and
     * both text areas must be set beforehand, because loading writes to them.
     */
    void set_kurs42_folder(File folder, int type) throws UserException, IOException {
        this.folder = folder;
        if (type == Static.TYPE_KURS42) {
            load_kurs42_folder();
        }
    }

    private void load_kurs42_folder() throws UserException, IOException {
        // All five files are checked before any is read, so a missing file aborts the load without
        // touching the tables.
        File fileKurse = new File(folder, "Kurse.txt");
        File fileSchueler = new File(folder, "Schueler.txt");
        File fileFachwahlen = new File(folder, "Fachwahlen.txt");
        File fileKursbelegung = new File(folder, "Kursbelegung.txt");
        File fileBlockplan = new File(folder, "Blockplan.txt");
        if (!fileKurse.exists()) {
            throw new UserException("Die Datei '" + fileKurse + "' existiert nicht!");
        }
        if (!fileSchueler.exists()) {
            throw new UserException("Die Datei '" + fileSchueler + "' existiert nicht!");
        }
        if (!fileFachwahlen.exists()) {
            throw new UserException("Die Datei '" + fileFachwahlen + "' existiert nicht!");
        }
        if (!fileKursbelegung.exists()) {
            throw new UserException("Die Datei '" + fileKursbelegung + "' existiert nicht!");
        }
        if (!fileBlockplan.exists()) {
            throw new UserException("Die Datei '" + fileBlockplan + "' existiert nicht!");
        }

        taStatistics.append("Lese: " + fileKurse + "\n");
        taStatistics.append("Lese: " + fileSchueler + "\n");
        taStatistics.append("Lese: " + fileFachwahlen + "\n");
        taStatistics.append("Lese: " + fileKursbelegung + "\n");
        taStatistics.append("Lese: " + fileBlockplan + "\n\n");

        // Read order matters: each call overwrites the header format and separator, which
        // therefore end up describing Blockplan.txt.
        tKurse = readFileAsTable(parent, fileKurse);
        tSchueler = readFileAsTable(parent, fileSchueler);
        tFachwahlen = readFileAsTable(parent, fileFachwahlen);
        tKursbelegung = readFileAsTable(parent, fileKursbelegung);
        tBlockplan = readFileAsTable(parent, fileBlockplan);
        taStatistics.append("Header-Format: " + kurs42_header_format + (kurs42_header_format == 1 ? " (ALT!)" : " (NEU!)") + "\n");
        taStatistics.append("Header-Seperator: \"" + kurs42_header_separator + "\"\n");
        taStatistics.append("Encoding: " + kurs42_encoding + "\n");
        taStatistics.append("HINWEIS: Bei falscher Darstellung von Umlauten, bitte in Kurs42 die Textdatei-Exportkodierung auf UTF-8 umstellen und die Daten erneut exportieren!\n");
        taStatistics.append("\n\n");
        taStatistics.append("Kurse = " + tKurse.length + "\n");
        taStatistics.append("Schüler = " + tSchueler.length + "\n");
        // Integer division followed by /10. keeps one truncated decimal: 95 choices over 10
        // students gives 950/10 = 95, shown as 9.5.
        double schnitt = (tFachwahlen.length * 10) / tSchueler.length;
        taStatistics.append("Fachwahlen = " + tFachwahlen.length + " [" + (schnitt / 10.) + " Fachwahlen pro Schüler]\n");

        dKurse = new D_Kurs[tKurse.length];
        int iK = 0;
        // Courses are built in file order, so kIndex equals the array position. Each new name is
        // compared with every earlier course, and any repeated name aborts the load.
        for (String dataKurs[] : tKurse) {
            D_Kurs dk = new D_Kurs(iK, dataKurs);
            dKurse[iK] = dk;

            for (int jK = 0; jK < iK; ++jK) {
                if (dKurse[jK].name.equals(dk.name)) {
                    throw new UserException("Laden der Daten verweigert, da zwei Kurse gleich heißen! (" + dk.name + ")");
                }
            }

            // The fach-art is created when first seen and each course is appended, so listK keeps
            // file order; getOptMaxSuS depends on that order for its remainder split.
            if (!mapFA.containsKey(dk.fachart)) {
                D_FachArt dfa = new D_FachArt(dk.fach, dk.art);
                mapFA.put(dfa.fachart, dfa);
            }
            D_FachArt dfa = mapFA.get(dk.fachart);
            dfa.listK.addLast(dk);
            dk.dfa = dfa;
            ++iK;
        }
        dSchueler = new D_Schueler[tSchueler.length];
        int iS = 0;
        for (String dataSchueler[] : tSchueler) {
            D_Schueler ds = new D_Schueler(iS, dataSchueler);
            dSchueler[iS] = ds;
            mapS.put(ds.key, ds);
            ++iS;
        }
        // Each Fachwahl must name a loaded student or loading stops. A choice whose fach-art has
        // no course is only reported through set_debug and dropped, so it is added to neither
        // list.
        for (String dataFachwahl[] : tFachwahlen) {
            D_Fachwahlen dfw = new D_Fachwahlen(dataFachwahl);
            D_Schueler ds = mapS.get(dfw.sKey);
            if (ds == null) {
                // Fachwahlen ohne zugehörige Schüler
                throw new UserException("Kann Fachwahl (" + dfw.fachart + ") nicht dem Schüler (" + dfw.sKey + ") zuordnen!");
            }
            D_FachArt dfa = mapFA.get(dfw.fachart);
            if (dfa == null) {
                parent.set_debug("Zur Fachwahl (" + dfw.fachart + ") existiert kein Kurs! (" + dfw.sKey + ")");
                continue;
            }
            dfa.listS.addLast(ds);
            ds.listFA.addLast(dfa);
            ds.listFW.addLast(dfw);
        }
        // histoA counts students per number of attached choices and histoS keeps those students,
        // both keyed by that number, so the statistics print counts in ascending order. Only
        // students in mapS are counted.
        TreeMap<Integer, Integer> histoA = new TreeMap<>();
        TreeMap<Integer, TreeSet<D_Schueler>> histoS = new TreeMap<>();
        for (D_Schueler ds : mapS.values()) {
            int anzahl = ds.listFA.size();

            if (!histoA.containsKey(anzahl)) {
                histoA.put(anzahl, 1);
                TreeSet<D_Schueler> ts = new TreeSet<>();
                ts.add(ds);
                histoS.put(anzahl, ts);
            } else {
                histoA.put(anzahl, histoA.get(anzahl) + 1);
                histoS.get(anzahl).add(ds);
            }
        }

        for (int anzahl : histoA.keySet()) {
            taStatistics.append("  " + anzahl + " Fachwahlen haben " + histoA.get(anzahl) + " Schüler, z.B. " + histoS.get(anzahl).first().key + "\n");
        }
        taStatistics.append("\n\n");

        // Average students per course with one truncated decimal: 47 choices over 2 courses gives
        // 470/2 = 235, shown as 23.5. kursAnzahl cannot be zero, because every fach-art is created
        // together with its first course. LK fach-arten are printed in this loop and all others in
        // the next.
        for (D_FachArt dfa : get_facharten()) {
            if (dfa.isLK()) {
                int kursAnzahl = dfa.listK.size();
                double avg = (dfa.listS.size() * 10) / kursAnzahl / 10.;
                taStatistics.append("  " + dfa.fachart + " Wahlen =  " + dfa.listS.size() + " = " + avg + " * " + kursAnzahl + " \n");
            }
        }

        taStatistics.append("\n\n");

        for (D_FachArt dfa : get_facharten()) {
            if (!dfa.isLK()) {
                int kursAnzahl = dfa.listK.size();
                double avg = (dfa.listS.size() * 10) / kursAnzahl / 10.;
                taStatistics.append("  " + dfa.fachart + " Wahlen =  " + dfa.listS.size() + " = " + avg + " * " + kursAnzahl + " \n");
            }
        }

        for (int anzahl : histoA.keySet()) {
            taStatistics.append("\n" + anzahl + " Fachwahlen:\n");
            for (D_Schueler ds : histoS.get(anzahl)) {
                taStatistics.append("    " + ds.key + "\n");
            }
        }

        // The top key of histoA is the largest choice count. It becomes the starting Schiene
        // count, which Blockplan rows can only raise.
        maxFachwahlen = histoA.lastKey();
        maxSchienen = maxFachwahlen;
        // Blockplan.txt was already required above, so this block runs on every successful load.
        if (fileBlockplan.exists()) {
            int dialogResult = JOptionPane.showConfirmDialog(parent, "Sollen aus Kurs42 alle Kurse/Teilnehmer als Regeln fixiert werden?", "Regeln automatisch erstellen?x", JOptionPane.YES_NO_OPTION);
            boolean fixTK = (dialogResult == JOptionPane.YES_OPTION);

            HashMap<String, Integer> mapKursnameSchienen = new HashMap<>();
            TreeSet<D_Eingabe_Blockplan> set = new TreeSet<>();
            // Each Blockplan row holds a zero-based Schiene in column 0 and a course name in
            // column 1, and quotes are stripped in place first. For example, Schiene "2" becomes
            // 3, which lifts maxSchienen to at least 3.
            for (String[] dataBlockung : tBlockplan) {
                String regDoubleQuotes = "^\"|\"$";
                for (int i = 0; i < dataBlockung.length; ++i) {
                    dataBlockung[i] = dataBlockung[i].trim().replaceAll(regDoubleQuotes, "");
                }
                int schiene = Integer.parseInt(dataBlockung[0]) + 1;
                maxSchienen = Math.max(schiene, maxSchienen);
                String kursName = dataBlockung[1];
                // Counts rows per course name, so a course listed in several Schienen ends with a
                // count above one.
                if (!mapKursnameSchienen.containsKey(kursName)) {
                    mapKursnameSchienen.put(kursName, 0);
                }
                mapKursnameSchienen.put(kursName, mapKursnameSchienen.get(kursName) + 1);

                // The set compares only the LK flag and the name, so repeated rows of one course
                // collapse into one entry and LK courses sort first.
                set.add(new D_Eingabe_Blockplan(kursName, schiene));
            }

            // Only after a yes answer is one fixing rule written per distinct course, LK courses
            // first, as "#"-separated fields.
            for (D_Eingabe_Blockplan deb : set) {
                if (fixTK) {
                    taRegeln.append("Fixiere#Schiene und Teilnehmer#des Kurses#" + deb.kursName + "\n");
                }

            }

            // A course in more than one Blockplan row gets a rule stating its Schienen count:
            // three rows yield "Kurs#name#Schienenanzahl ist#3". HashMap iteration gives these
            // lines no fixed order.
            for (String kursName : mapKursnameSchienen.keySet()) {
                int anzahl = mapKursnameSchienen.get(kursName);
                if (anzahl > 1) {
                    taRegeln.append("Kurs#" + kursName + "#" + "Schienenanzahl ist" + "#" + (anzahl) + "\n");
                }

            }
        }
        taStatistics.setCaretPosition(0); // Reset der Ansicht auf den Anfang
    }

    String get_tab_description() {
        return folder.toString();
    }

    /**
     * The first line is the header. It is consumed, decides the header format and separator, and
     * fixes the column count, and it never appears in the table. For the header "a;b,c;d" there
     * are 3 semicolon fields against 2 comma fields, so ";" is used with 3 columns; equal counts
     * also pick ";".
     */
    private String[][] readFileAsTable(Component parent, File file) throws FileNotFoundException, IOException {
        String table[][];
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), kurs42_encoding))) {
            // erstes Zeile bestimmt Anzahl Felder
            String first_line = br.readLine();
            kurs42_header_format = first_line.contains("\"") ? 2 : 1;
            // Seperator Fallunterscheidung
            int columns1 = 1;
            for (int i = 0; i < first_line.length(); ++i) {
                if (first_line.charAt(i) == ';') {
                    ++columns1;
                }
            }
            int columns2 = 1;
            for (int i = 0; i < first_line.length(); ++i) {
                if (first_line.charAt(i) == ',') {
                    ++columns2;
                }
            }
            int columns = columns1;
            kurs42_header_separator = ";";
            if (columns2 > columns1) {
                columns = columns2;
                kurs42_header_separator = ",";
            }

            // erzeuge temporäre Liste an Zeilen
            LinkedList<String> liste = new LinkedList<>();
            // Blank and whitespace-only lines are skipped. A line containing a byte-order mark is
            // only logged and stays unchanged.
            while (br.ready()) {
                String line = br.readLine();
                if (line.contains("\uFEFF")) {
                    System.out.println("BOM FOUND AT " + file + ": " + line);
                }
                if (!line.trim().isEmpty()) {
                    liste.addLast(line);
                }
            }

            // erzeuge finales Datenmodell
            table = new String[liste.size()][columns];
            for (int i = 0; i < table.length; ++i) {
                // split takes a regex, which ";" and "," match literally, and it drops trailing
                // empty cells. Short rows are therefore padded with empty strings, and cells
                // beyond the header's count are discarded.
                String[] zellen = liste.pollFirst().split(kurs42_header_separator);
                for (int j = 0; j < columns; ++j) {
                    table[i][j] = j < zellen.length ? zellen[j] : "";
                }
            }
        }
        return table;
    }

    int get_schienen() {
        return maxSchienen;
    }

    /**
     * Returns a new list on each call, sorted by course name with kIndex as tie-break; changing
     * the list leaves dKurse unchanged.
     */
    LinkedList<D_Kurs> get_kurse() {
        LinkedList<D_Kurs> list = new LinkedList<>();
        for (D_Kurs dk : dKurse) {
            list.addLast(dk);
        }
        Collections.sort(list, new Comparator<D_Kurs>() {
            @Override
            public int compare(D_Kurs o1, D_Kurs o2) {
                int cmp1 = o1.name.compareTo(o2.name);
                if (cmp1 != 0) {
                    return cmp1;
                }
                return Integer.compare(o1.kIndex, o2.kIndex);
            }

        });
        return list;
    }

    void set_fachart_sort(int type) {
        this.gkFachartSort = type;
    }

    void set_max_gk_umwahlen(int max) {
        this.gkUmwahlenMax = max;
    }

    void set_max_lk_umwahlen(int max) {
        this.lkUmwahlenMax = max;
    }

    /**
     * Sorts by surname, then first name, then sIndex. In the surname a leading "Š" is read as "S"
     * and a leading "von " or "van " in any case is ignored, so "von Berg" sorts as "Berg".
     * String.compareTo compares char values, so case and umlauts follow Unicode order rather than
     * German collation.
     */
    LinkedList<D_Schueler> get_schueler() {
        LinkedList<D_Schueler> list = new LinkedList<>();
        for (D_Schueler ds : dSchueler) {
            list.addLast(ds);
        }
        Collections.sort(list, new Comparator<D_Schueler>() {
            @Override
            public int compare(D_Schueler o1, D_Schueler o2) {
                String name1 = substitute(o1.name);
                String name2 = substitute(o2.name);
                int cmpN = name1.compareTo(name2);
                if (cmpN != 0) {
                    return cmpN;
                }
                int cmpV = o1.vorname.compareTo(o2.vorname);
                if (cmpV != 0) {
                    return cmpV;
                }

                return Integer.compare(o1.sIndex, o2.sIndex);
            }

            private String substitute(String name) {
                if (name.startsWith("Š")) {
                    return "S" + name.substring(1);
                } else if (name.toLowerCase().startsWith("von ") || name.toLowerCase().startsWith("van ")) {
                    return name.substring(4);
                }
                return name;
            }
        });
        return list;
    }

    int get_gk_umwahlen_max() {
        return gkUmwahlenMax;
    }

    int get_lk_umwahlen_max() {
        return lkUmwahlenMax;
    }

    LinkedList<D_FachArt> get_facharten() {
        LinkedList<D_FachArt> list = new LinkedList<>();
        for (D_FachArt dfa : mapFA.values()) {
            list.addLast(dfa);
        }
        return list;
    }

    void set_gk_kursdifferenz(int max) {
        this.gkKursdifferenz = max;
    }

    int get_gk_kursdifferenz() {
        return gkKursdifferenz;
    }

    void set_lk_kursdifferenz(int max) {
        this.lkKursdifferenz = max;
    }

    int get_lk_kursdifferenz() {
        return lkKursdifferenz;
    }

    void set_max_sus_global(int max) {
        this.maxSuSGlobal = max;
    }

    int get_max_sus_global() {
        return maxSuSGlobal;
    }

    D_FachArt get_fachart_mit_namen(String name) {
        return mapFA.get(name);
    }

    File get_kurs42_folder() {
        return folder;
    }

    int get_gk_fachart_sort() {
        return gkFachartSort;
    }

    int get_header_format() {
        return kurs42_header_format;
    }

    String get_header_separator() {
        return kurs42_header_separator;
    }

    Charset get_kurs42_encoding() {
        return kurs42_encoding;
    }

    String[][] get_kurs42_blockplan() {
        return tBlockplan;
    }

    String[][] get_kurs42_kursbelegung() {
        return tKursbelegung;
    }

    Charset get_encoding() {
        return kurs42_encoding;
    }

    int get_fach_fachwahlen() {
        return maxFachwahlen;
    }

    void set_regeln_extra(String text) {
         this.regelnExtra = text;
    }
    
    String get_regeln_extra() {
        return regelnExtra;
    }
    
     String get_regeln_fenster() {
        return taRegeln.getText();
    }
     
     
     /**
      * Splits the rules area and then regelnExtra into lines at LF or CRLF, and each line into
      * fields at "#". An empty text still adds one entry holding a single empty field, because
      * String.split returns the whole input when nothing matches.
      */
     LinkedList<String[]> get_regeln_und_extra_regeln() {
         LinkedList<String[]> lines = new LinkedList<>();
         for (String line : taRegeln.getText().split("\\r?\\n")) {
             String temp[] = line.split("#");
             lines.addLast(temp);
         }
         
         for (String line : regelnExtra.split("\\r?\\n")) {
             String temp[] = line.split("#");
             lines.addLast(temp);
         }
         return lines;
     }
    
}
