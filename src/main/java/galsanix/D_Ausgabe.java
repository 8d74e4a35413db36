/*
 * Turns a course-blocking problem into a CNF formula, hands it to an external SAT solver on a
 * background thread, and turns the solver's model into rail plans, course lists, subject drops and
 * course changes. Each constructor copies its settings and then calls pre(). pre() allocates
 * literals for course-in-rail, course-with-course, student-in-course and dropped-subject, sorts
 * each course's student literals through a sorting network, and reads the rules that must act
 * first. post() then emits every clause into c_clauses as text. Worker streams that text to the
 * solver, stores the model in state and passes control to erzeuge_blockung on the Swing event
 * thread, which fills the text areas and writes Kurs42 text files. A second constructor starts a
 * follow-up run from a solved one, with a lower GK course difference and part of the earlier
 * result pinned.
 */
package galsanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Each instance owns one formula and one solver process. All literal maps are keyed by the D_Kurs,
 * D_Schueler and D_FachArt objects of the input, and a follow-up run reuses those same objects.
 */
public class D_Ausgabe {

    /**
     * Counts instances created so far; each constructor pre-increments it to get its ID, so the
     * first run gets 1.
     */
    private static int count = 0;
    /**
     * Run number passed to parent.set_solved and zero-padded into the name of the output
     * subfolder, e.g. B_00003_... for ID 3.
     */
    private final int ID;

    private final GUI_Panel_Berechnung parent;

    /**
     * Highest variable number handed out so far. Worker writes it as the variable count in the
     * DIMACS header and sizes the model array to c_vars + 1, so an array index equals a variable
     * number.
     */
    private int c_vars = 0;
    /**
     * Clause bodies as space-separated literals without the terminating 0, which Worker appends
     * when writing. Worker removes the clauses while writing them, so the list is empty after one
     * solver run.
     */
    private final LinkedList<String> c_clauses = new LinkedList<>();

    /**
     * Literal made true by a unit clause in each constructor. Because c_new_var may return a
     * negated number, it can be negative, so code only uses it and its negation and never assumes
     * a sign.
     */
    private final int varTRUE;
    /**
     * Negation of varTRUE, so it is false in every model. It pads lists to a power of two and
     * stands in for assignments a student cannot have.
     */
    private final int varFALSE;

    /**
     * Number of rails. Each course gets this many rail literals, indexed from 0; rail numbers in
     * rules are 1-based and are shifted down by one before indexing.
     */
    final int maxSchienen;

    /**
     * Caps on the total number of dropped GK and LK subject choices over all students, applied in
     * post_schueler_in_kurs to umwahlenGK and umwahlenLK.
     */
    final int gkUmwahlenMax;
    final int lkUmwahlenMax;
    /**
     * Largest allowed size difference between two courses of one subject: the GK value applies to
     * non-LK courses and the LK value to LK ones, unless a rule gives the subject its own value.
     * Each follow-up run lowers the GK value by one.
     */
    final int gkKursdifferenz;
    final int lkKursdifferenz;
    private final int gkFachArtSort;
    /**
     * Upper bound on students per course, applied to every course at the start of post2_regeln.
     */
    final int maxSuSGlobal;

    /**
     * Input courses, students and subjects. A follow-up run shares these lists and objects with
     * the run it came from, so changes to a course object, such as schienen_anzahl, are visible in
     * both.
     */
    private final LinkedList<D_Kurs> listK;
    final LinkedList<D_Schueler> listS;
    private final LinkedList<D_FachArt> listFA;

    /**
     * For each course, one literal per rail, indexed by 0-based rail; true means the course
     * occupies that rail.
     */
    private final HashMap<D_Kurs, LinkedList<Integer>> mapKursInSchiene = new HashMap<>();

    /**
     * Per student, one literal per course of each subject the student chose; courses of other
     * subjects have no entry, which several rules check with containsKey before reading.
     */
    final HashMap<D_Schueler, HashMap<D_Kurs, Integer>> mapSchuelerInKurs = new HashMap<>();

    /**
     * Per student and chosen subject, the literal that is true when the student is given no course
     * of that subject, i.e. a drop (Umwahl).
     */
    final HashMap<D_Schueler, HashMap<D_FachArt, Integer>> mapSchuelerHatNichtFach = new HashMap<>();
    /**
     * A literal for every ordered pair of courses, self pairs included. For distinct pairs it is
     * tied to whether the two courses share a rail, and rules force it true or false.
     */
    private final HashMap<D_Kurs, HashMap<D_Kurs, Integer>> mapKursMitKurs = new HashMap<>();

    /**
     * Drop literals of all non-LK subjects of all students, capped as one group by gkUmwahlenMax;
     * umwahlenLK holds the LK ones.
     */
    private final LinkedList<Integer> umwahlenGK = new LinkedList<>();
    private final LinkedList<Integer> umwahlenLK = new LinkedList<>();

    /**
     * Rule rows after splitting on '#'. Only rows of exactly four fields are processed, read as
     * [type, name, relation, value]; both rule passes trim the fields in place.
     */
    private final LinkedList<String[]> regeln = new LinkedList<>();
    /**
     * Pinning rules in rule syntax with 1-based rails, built from this run's model by
     * erzeuge_blockung and read by a follow-up run.
     */
    final LinkedList<String> outRegelnKursInSchiene = new LinkedList<>();
    /**
     * One 'SchülerIn#key#fixiert in Kurs#course' rule per student assignment in the model, built
     * by erzeuge_blockung for follow-up runs.
     */
    final LinkedList<String> outRegelnSchuelerInKurs = new LinkedList<>();

    /**
     * Courses that have a min or max student rule; post3_kursdifferenzen leaves them out of every
     * size-difference pair, in either position.
     */
    private final HashSet<D_Kurs> setKursKeineKD = new HashSet<>();
    /**
     * Per course, the student literals of its subject after the sorting network. Entry i is true
     * exactly when at least i+1 students are in the course. Its length is the subject's student
     * count padded to a power of two.
     */
    private final HashMap<D_Kurs, LinkedList<Integer>> mapKursSorted = new HashMap<>();
    /**
     * Per-subject course difference from 'max. Kursdif.' rules; it replaces the GK or LK value for
     * all course pairs of that subject.
     */
    private final HashMap<D_FachArt, Integer> mapFachArtKursdifferenz = new HashMap<>();

    /**
     * Folder whose plain files are copied as a backup and below which the result subfolders are
     * written.
     */
    private final File fileOutFolder;
    /**
     * Charset for all written files. It is compared by reference with the StandardCharsets
     * constants to build the subfolder name.
     */
    private final Charset encoding;

    /**
     * Solver model indexed by variable number, index 0 unused. It stays null if the solver printed
     * no value line, which erzeuge_blockung treats as no solution.
     */
    private boolean[] state = null;

    /**
     * Background thread running the solver. Each constructor starts it last, once all clauses
     * exist.
     */
    private final Worker worker;

    /**
     * Field separator for the Kurs42 header and data lines.
     */
    private final String kurs42_header_separator;
    /**
     * Previous rail-plan rows: column 0 is a 0-based rail number and column 1 a course name. The
     * rail-pinning rules strip quotes from these cells in place.
     */
    private final String[][] tBlockplan;
    /**
     * Previous course-assignment rows, each parsed by D_Kursbelegung into a student key and a
     * course name.
     */
    private final String[][] tKursbelegung;

    /**
     * Set by Worker when the solver prints its status line; both flags stay false if no status
     * line arrives, e.g. when the process is stopped first.
     */
    private boolean isSAT = false;
    private boolean isUNSAT = false;

    /**
     * Chance in percent that each earlier result is pinned in a follow-up run. The default -1
     * never pins, since Math.random() * 100 is never below 0; 100 always pins, since the product
     * stays below 100.
     */
    int autoFixPercent = -1;
    int autoType = 1;
    int autoCPUs = 1;
    /**
     * Thread count passed on the solver command line.
     */
    int autoThreads = 1;
    /**
     * Selects the solver executable: 1 and 2 each pick one binary. Any other value yields an empty
     * command, so starting the process fails.
     */
    int autoSolverType = 1;

    /**
     * Run this one was derived from. Its pinning lists are filled only by its erzeuge_blockung, so
     * that run must have produced a model before the follow-up constructor reads them.
     */
    D_Ausgabe daParent;
    /**
     * Raw rule text, one rule per line with '#'-separated fields. The follow-up constructor
     * re-parses it, and erzeuge_blockung copies it into the result file.
     */
    final String regelnFenster;
    /**
     * In a follow-up run, true pins random course-to-rail placements of the earlier model; false
     * pins all course assignments of randomly chosen students.
     */
    boolean autoTypeKursFix;
    int autoFixStepping = 10;

    /**
     * Builds the whole formula from the input and starts the solver at once. A UserException from
     * a rule propagates out before any process is started.
     */
    D_Ausgabe(D_Eingabe de, GUI_Panel_Berechnung parent) throws UserException {
        ID = ++count;
        this.parent = parent;

        autoTypeKursFix = true;
        autoSolverType = parent.get_solver_type();
        autoThreads = parent.get_cpu_threads();

        maxSuSGlobal = de.get_max_sus_global();

        maxSchienen = de.get_schienen();
        listK = de.get_kurse();
        listS = de.get_schueler();
        listFA = de.get_facharten();
        regeln.addAll(de.get_regeln_und_extra_regeln());
        regelnFenster = de.get_regeln_fenster();
        gkFachArtSort = de.get_gk_fachart_sort();
        gkUmwahlenMax = de.get_gk_umwahlen_max();
        lkUmwahlenMax = de.get_lk_umwahlen_max();
        gkKursdifferenz = de.get_gk_kursdifferenz();
        lkKursdifferenz = de.get_lk_kursdifferenz();

        fileOutFolder = de.get_kurs42_folder();
        kurs42_header_separator = de.get_header_separator();
        tBlockplan = de.get_kurs42_blockplan();
        tKursbelegung = de.get_kurs42_kursbelegung();
        encoding = de.get_encoding();

        // The first variable is the constant true, so later code can pad or default with varFALSE
        // without making new variables.
        varTRUE = c_new_var();
        varFALSE = -varTRUE;
        c_1(varTRUE);

        // pre must come before post: post reads the literal maps and the course rail counts that
        // pre creates and sets.
        pre();
        post();

        // The worker starts only after post, because it reads c_vars and c_clauses once, to write
        // the header and the clauses.
        worker = new Worker(parent.get_text_console());
        worker.start();
    }

    /**
     * Follow-up run: same input and settings as da, a GK course difference one lower, rules
     * re-read from the rule text, and part of da's model pinned so the solver starts near it.
     */
    public D_Ausgabe(D_Ausgabe da, GUI_Panel_Berechnung parent) throws UserException {
        ID = ++count;
        this.parent = parent;

        maxSuSGlobal = da.maxSuSGlobal;

        autoCPUs = da.autoCPUs;
        autoThreads = da.autoThreads;
        autoTypeKursFix = da.autoTypeKursFix;
        autoSolverType = da.autoSolverType;
        regelnFenster = da.regelnFenster;
        autoFixPercent = da.autoFixPercent;
        autoFixStepping = da.autoFixStepping;
        autoType = da.autoType;
        daParent = da;

        maxSchienen = da.maxSchienen;

        gkUmwahlenMax = da.gkUmwahlenMax;
        lkUmwahlenMax = da.lkUmwahlenMax;
        // When da's GK difference was 1, the new value is 0 and no stricter run is possible, so
        // this exception ends the chain with the message that the result is optimal.
        gkKursdifferenz = da.gkKursdifferenz - 1;
        if (gkKursdifferenz <= 0) throw new UserException("Optimal gelöst!");

        lkKursdifferenz = da.lkKursdifferenz;
        gkFachArtSort = da.gkFachArtSort;
        listK = da.listK;
        listS = da.listS;
        listFA = da.listFA;

        fileOutFolder = da.fileOutFolder;
        encoding = da.encoding;
        kurs42_header_separator = da.kurs42_header_separator;
        tBlockplan = da.tBlockplan;
        tKursbelegung = da.tKursbelegung;

        varTRUE = c_new_var();
        varFALSE = -varTRUE;
        c_1(varTRUE);

        int countRegeln1 = 0;
        // Rules come from the rule text, one array per line, rather than from da.regeln. Blank or
        // short lines give fewer than four fields and are skipped by both rule passes.
        for (String line : regelnFenster.split("\\r?\\n")) {
            String[] temp = line.split("#");
            regeln.addLast(temp);
            countRegeln1++;
        }

        int countRegeln2 = 0;
        if (autoTypeKursFix) {
            for (String line : daParent.outRegelnKursInSchiene) {
                // Keeps each of da's course placements with a chance of about autoFixPercent
                // percent, e.g. 30 keeps roughly three of ten.
                if (Math.random() * 100 <= autoFixPercent) {
                    regeln.addLast(line.split("#"));
                    countRegeln2++;
                }
            }
            // Reports how many rules came from the text and how many placements were pinned at
            // this percentage.
            parent.get_text_schiene().append("Auto-Fix: Regeln (" + countRegeln1 + "), Fix-Kurse (" + autoFixPercent + "% = " + countRegeln2 + ")\n\n");
        }
        else {
            // The choice is made once per student key and remembered in the map, so all
            // assignments of a chosen student are pinned together and those of an unchosen student
            // are all left free.
            TreeMap<String, Boolean> mapSchFix = new TreeMap<>();
            for (String line : daParent.outRegelnSchuelerInKurs) {
                String[] split = line.split("#");
                // Only well-formed four-field lines count; field 1 of 'SchülerIn#key#fixiert in
                // Kurs#course' is the student key, and countRegeln2 counts chosen students here.
                if (split.length == 4) {
                    String sc_name = split[1];
                    if (!mapSchFix.containsKey(sc_name)) {
                        boolean b = Math.random() * 100 <= autoFixPercent;
                        if (b) countRegeln2++;
                        mapSchFix.put(sc_name, b);
                    }
                    if (mapSchFix.get(sc_name)) {
                        regeln.addLast(line.split("#"));
                    }
                }
            }
            parent.get_text_schiene().append("Auto-Fix: Regeln (" + countRegeln1 + "), Fix-SuS (" + autoFixPercent + "% = " + countRegeln2 + " SuS)\n\n");
        }

        // Same order as in the first constructor; the pinned rules in regeln are read by
        // pre3_regeln and post2_regeln like any other rule.
        pre();
        post();

        for (int i = 0; i < countRegeln2; i++) {
            regeln.pollLast();
        }

        worker = new Worker(parent.get_text_console());
        worker.start();
    }

    /**
     * Built from the static counter, so once later runs exist it gives the number of runs created
     * so far rather than this instance's ID.
     */
    String get_tab_description() {
        return "B" + count + "_...";
    }

    // [Exactly One Variable] [Definition] [Restriction] <Helping Variable>

    private void pre() {
        // <K_i>
        pre_kurs_in_schiene();

        // <Z>
        pre_kurs_zusammen_mit_kurs();

        // Schueler und FächerArten
        // <S,K> <U>
        pre_schueler_in_kurs();
        // sorted <K>
        pre2_kursdifferenzen();

        // regelSchueler(S,K); regelSchueler(K,K)
        pre3_regeln();
    }

    /**
     * Allocates maxSchienen rail literals per course and an empty pair map for each course, which
     * pre_kurs_zusammen_mit_kurs then fills.
     */
    private void pre_kurs_in_schiene() {
        for (D_Kurs dk : listK) {
            // <Kurs-Schiene>
            LinkedList<Integer> vars = c_new_vars(maxSchienen);
            mapKursInSchiene.put(dk, vars);
            // <K,K>
            mapKursMitKurs.put(dk, new HashMap<>());
        }
    }

    /**
     * Creates a literal for every ordered pair, (A,B) and (B,A) separately and (A,A) too, so n
     * courses need n*n variables. post_kurs_zusammen_mit_kurs later makes both directions equal.
     */
    private void pre_kurs_zusammen_mit_kurs() {
        // <K,K>
        for (D_Kurs dk1 : listK) {
            for (D_Kurs dk2 : listK) {
                int varZ = c_new_var();
                mapKursMitKurs.get(dk1).put(dk2, varZ);
            }
        }
    }

    /**
     * For each student and chosen subject, allocates one drop literal and one literal per course
     * of the subject; post_schueler_in_kurs makes exactly one of them true.
     */
    private void pre_schueler_in_kurs() {
        // <S,K>   <U>       <S>
        for (D_Schueler ds : listS) {
            mapSchuelerInKurs.put(ds, new HashMap<>());
            mapSchuelerHatNichtFach.put(ds, new HashMap<>());
            // <S,K>   <U>       <S>
            for (D_FachArt dfa : ds.listFA) {
                int varU = c_new_var();
                mapSchuelerHatNichtFach.get(ds).put(dfa, varU);
                // Drop literals are split by LK so that the two global drop limits can differ.
                if (dfa.isLK()) {
                    umwahlenLK.addLast(varU);
                }
                else {
                    umwahlenGK.addLast(varU);
                }
                // <S,K>
                for (D_Kurs dk : dfa.listK) {
                    int varK = c_new_var();
                    mapSchuelerInKurs.get(ds).put(dk, varK);
                }
            }
        }
    }

    /**
     * Builds, for each course, the sorted outputs of the literals of all students of its subject,
     * so "at least k students in this course" becomes a single literal. Needs an entry in
     * mapSchuelerInKurs for each course of the subject for every student in dfa.listS.
     */
    private void pre2_kursdifferenzen() {
        // <S,K>
        for (D_FachArt dfa : listFA) {
            for (D_Kurs dk : dfa.listK) {
                LinkedList<Integer> list = new LinkedList<>();
                for (D_Schueler ds : dfa.listS) {
                    int varSK = mapSchuelerInKurs.get(ds).get(dk);
                    list.addLast(varSK);
                }
                // Sorting pads the list and overwrites it in place, so the stored list holds
                // network outputs, not the original student literals.
                c_bitonic_sort(list);
                // <K>
                mapKursSorted.put(dk, list);
            }
        }
    }

    /**
     * Handles the rules that change the setup rather than only add clauses: course min and max,
     * rail counts and per-subject course differences. They must run before post(), because
     * post_kurs_in_schiene reads schienen_anzahl and post3_kursdifferenzen reads setKursKeineKD
     * and mapFachArtKursdifferenz.
     */
    private void pre3_regeln() {
        for (D_Kurs dk : listK) {
            // Resets rail counts to 1 because course objects are shared with earlier runs; a count
            // set by a rule there would otherwise stay in force.
            dk.schienen_anzahl = 1;
        }

        // regelSchueler(S,K)
        for (String[] regel : regeln) {
            if (regel.length != 4) {
                continue;
            }
            regel[0] = regel[0].trim();
            regel[1] = regel[1].trim();
            regel[2] = regel[2].trim();
            regel[3] = regel[3].trim();

            // FORCE true
            if (regel[0].equals("Kurs")) {
                if (regel[2].equals("min. SuS (ignoriert Kursdifferenzen)")) {
                    int minSuS = Integer.parseInt(regel[3]);
                    for (D_Kurs dk : listK) {
                        if (dk.name.equals(regel[1])) {
                            LinkedList<Integer> sorted = mapKursSorted.get(dk);
                            // The first minSuS sorted outputs are forced true, so the course gets
                            // at least minSuS students. A minSuS larger than the padded list size
                            // forces varFALSE true, so the run is unsatisfiable.
                            c_force_true_below(sorted, minSuS);
                            // Exempting the course keeps post3_kursdifferenzen from linking its
                            // size to its sibling courses, so only the min or max bound applies.
                            setKursKeineKD.add(dk);
                        }
                    }
                }
            }

            // FORCE false
            if (regel[0].equals("Kurs")) {
                if (regel[2].equals("max. SuS (ignoriert Kursdifferenzen)")) {
                    int maxSuS = Integer.parseInt(regel[3]);
                    for (D_Kurs dk : listK) {
                        if (dk.name.equals(regel[1])) {
                            LinkedList<Integer> sorted = mapKursSorted.get(dk);
                            // Forces outputs from index maxSuS on to false: with maxSuS = 20,
                            // output 20 (the 21st student) is false, so the course has at most 20
                            // students.
                            c_force_false_from(sorted, maxSuS);
                            setKursKeineKD.add(dk);
                        }
                    }
                }
            }

            // Schienenanzahl
            if (regel[0].equals("Kurs") && regel[2].equals("Schienenanzahl ist")) {
                // Sets how many rails the course occupies; post_kurs_in_schiene makes exactly this
                // many of its rail literals true.
                int schienen_anzahl = Integer.parseInt(regel[3]);
                for (D_Kurs dk : listK) {
                    if (dk.name.equals(regel[1])) {
                        dk.schienen_anzahl = schienen_anzahl;
                    }
                }
            }

            // FachArt Max Kursdifferenz
            if (regel[0].equals("Fach-Art")) {
                if (regel[2].equals("max. Kursdif. (ignoriert globale Kursdifferenz)")) {
                    // Every subject with this name gets the value; a later rule for the same
                    // subject overwrites an earlier one.
                    int maxKD = Integer.parseInt(regel[3]);
                    for (D_FachArt dfa : listFA) {
                        if (dfa.fachart.equals(regel[1])) {
                            mapFachArtKursdifferenz.put(dfa, maxKD);
                        }
                    }
                }
            }
        }
    }

    /**
     * Emits all clauses. post2_regeln may throw a UserException and end construction before the
     * course-difference clauses are added.
     */
    private void post() throws UserException {
        // <K,S> <U>
        post_kurs_in_schiene();

        // <Z>
        post_kurs_zusammen_mit_kurs();

        // Schueler und FächerArten
        // <S,K> <U>
        post_schueler_in_kurs();

        // regelSchueler(S,K); regelSchueler(K,K)
        post2_regeln();

        // kursdifferenzen
        post3_kursdifferenzen();
    }

    /**
     * Each course occupies exactly schienen_anzahl rails: 0 forbids every rail, 1 uses the
     * pairwise at-most-one tree, and larger counts go through a sorting network.
     */
    private void post_kurs_in_schiene() {
        for (D_Kurs dk : mapKursInSchiene.keySet()) {
            LinkedList<Integer> list = mapKursInSchiene.get(dk);
            c_exactly_GENERIC(list, dk.schienen_anzahl);
        }
    }

    /**
     * Ties each pair literal to rail sharing. It is forced true when the courses share a rail, and
     * forced false when the course with no more rails than the other lies in a rail the other
     * lacks; with equal counts this applies in both directions. Two one-rail courses get true
     * exactly when they sit in the same rail, while two two-rail courses that share only one rail
     * have no model.
     */
    private void post_kurs_zusammen_mit_kurs() {
        // <K,K>
        for (D_Kurs dk1 : listK) {
            for (D_Kurs dk2 : listK) {
                // The kIndex test visits each unordered pair once; self pairs keep an
                // unconstrained literal.
                if (dk1.kIndex < dk2.kIndex) {
                    int varZ1 = mapKursMitKurs.get(dk1).get(dk2);
                    int varZ2 = mapKursMitKurs.get(dk2).get(dk1);
                    c_equal(varZ1, varZ2);

                    // wenn x && y => z
                    // wenn x && !y => !z wenn anzahl <=
                    // wenn !x && y => !z wenn anzahl >=

                    for (int s = 0; s < maxSchienen; s++) {
                        int x = mapKursInSchiene.get(dk1).get(s);
                        int y = mapKursInSchiene.get(dk2).get(s);

                        // x && y => varz
                        c_3(-x, -y, varZ1);

                        // x && !y => !z wenn anzahl <=
                        if (dk1.schienen_anzahl <= dk2.schienen_anzahl) {
                            c_3(-x, y, -varZ1);
                        }

                        // !x && y => !z wenn anzahl >=
                        if (dk1.schienen_anzahl >= dk2.schienen_anzahl) {
                            c_3(x, -y, -varZ1);
                        }
                    }
                }
            }
        }
    }

    private void post_schueler_in_kurs() {
        // <S,K> <U>
        for (D_Schueler ds : listS) {
            for (D_FachArt dfa : ds.listFA) {
                LinkedList<Integer> list = new LinkedList<>();
                int varU = mapSchuelerHatNichtFach.get(ds).get(dfa);
                list.addLast(varU);
                for (D_Kurs dk : dfa.listK) {
                    int varK = mapSchuelerInKurs.get(ds).get(dk);
                    list.addLast(varK);
                }
                // Exactly one of drop-or-courses: the student either drops the subject or sits in
                // exactly one course of it.
                c_exactly_one(list);
            }
        }

        // <U>
        c_at_most_GENERIC(umwahlenGK, gkUmwahlenMax);
        c_at_most_GENERIC(umwahlenLK, lkUmwahlenMax);

        // <S,K> <Z>
        for (D_Schueler ds : listS) {
            for (D_Kurs dk1 : mapSchuelerInKurs.get(ds).keySet()) {
                for (D_Kurs dk2 : mapSchuelerInKurs.get(ds).keySet()) {
                    if (dk1.kIndex < dk2.kIndex && !dk1.fachart.equals(dk2.fachart)) {
                        int x = mapSchuelerInKurs.get(ds).get(dk1);
                        int y = mapSchuelerInKurs.get(ds).get(dk2);
                        int z = mapKursMitKurs.get(dk1).get(dk2);
                        // x && y => !z
                        c_3(-x, -y, -z);
                    }
                }
            }
        }
    }

    /**
     * Caps every course at maxSuSGlobal, then dispatches each four-field rule by its type and
     * relation text. Setup rules already handled in pre3_regeln are skipped, and a rule matching
     * nothing aborts with a UserException.
     */
    private void post2_regeln() throws UserException {
        // <K> globales max. SuS
        for (D_Kurs dk : listK) {
            LinkedList<Integer> sorted = mapKursSorted.get(dk);
            // E.g. maxSuSGlobal = 25 forces sorted outputs 25 onward to false; a value at or above
            // the padded length adds no clause.
            c_force_false_from(sorted, maxSuSGlobal);
        }

        // regelSchueler(S,K); regelSchueler(K,K)
        for (String[] regel : regeln) {
            if (regel.length != 4) {
                continue;
            }
            regel[0] = regel[0].trim();
            regel[1] = regel[1].trim();
            regel[2] = regel[2].trim();
            regel[3] = regel[3].trim();

            // FORCE
            if (regel[0].equals("Kurs") && regel[2].equals("min. SuS (ignoriert Kursdifferenzen)"))
                continue;
            if (regel[0].equals("Kurs") && regel[2].equals("max. SuS (ignoriert Kursdifferenzen)"))
                continue;

            // Schienenanzahl
            if (regel[0].equals("Kurs") && regel[2].equals("Schienenanzahl ist"))
                continue;

            // FachArt Max Kursdifferenz
            if (regel[0].equals("Fach-Art") && regel[2].equals("max. Kursdif. (ignoriert globale Kursdifferenz)"))
                continue;

            // LK allein von Schiene
            if (regel[0].equals("LKs allein von Schiene") && regel[2].equals("bis Schiene")) {
                // Fields 1 and 3 are 1-based rails; after the shift, rails s1..s2 inclusive may
                // hold only LK courses and every other rail only non-LK courses.
                int s1 = Integer.parseInt(regel[1]) - 1;
                int s2 = Integer.parseInt(regel[3]) - 1;
                for (int s = 0; s < maxSchienen; s++) {
                    for (D_Kurs dk : listK) {
                        int x = mapKursInSchiene.get(dk).get(s);
                        if (s >= s1 && s <= s2) {
                            if (!dk.isLK()) {
                                c_1(-x);
                            }
                        }
                        else {
                            if (dk.isLK()) {
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            // LK von Schiene
            if (regel[0].equals("LKs von Schiene") && regel[2].equals("bis Schiene")) {
                // Restricts only LKs, which must stay inside rails s1..s2; non-LK courses are left
                // free.
                int s1 = Integer.parseInt(regel[1]) - 1;
                int s2 = Integer.parseInt(regel[3]) - 1;
                for (int s = 0; s < maxSchienen; s++) {
                    for (D_Kurs dk : listK) {
                        int x = mapKursInSchiene.get(dk).get(s);
                        if (s < s1 || s > s2) {
                            if (dk.isLK()) {
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            // LK nicht von Schiene
            if (regel[0].equals("LKs nicht von Schiene") && regel[2].equals("bis Schiene")) {
                // LKs may not use rails s1..s2 inclusive; non-LK courses are left free.
                int s1 = Integer.parseInt(regel[1]) - 1;
                int s2 = Integer.parseInt(regel[3]) - 1;
                for (int s = 0; s < maxSchienen; s++) {
                    for (D_Kurs dk : listK) {
                        int x = mapKursInSchiene.get(dk).get(s);
                        if (s >= s1 && s <= s2) {
                            if (dk.isLK()) {
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            // GK nicht von Schiene
            if (regel[0].equals("GKs nicht von Schiene") && regel[2].equals("bis Schiene")) {
                // Non-LK courses may not use rails s1..s2 inclusive; LKs are left free.
                int s1 = Integer.parseInt(regel[1]) - 1;
                int s2 = Integer.parseInt(regel[3]) - 1;
                for (int s = 0; s < maxSchienen; s++) {
                    for (D_Kurs dk : listK) {
                        int x = mapKursInSchiene.get(dk).get(s);
                        if (s >= s1 && s <= s2) {
                            if (!dk.isLK()) {
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            // Fach-Art alleine in Schiene
            if (regel[0].equals("Fach-Art") && regel[2].equals("allein in Schiene")) {
                // Every course of the subject must occupy rail s, and every other course is kept
                // out of it.
                String fachart = regel[1];
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    int x = mapKursInSchiene.get(dk).get(s);
                    if (dk.fachart.equals(fachart)) {
                        c_1(x);
                    }
                    else {
                        c_1(-x);
                    }
                }
                continue;
            }

            // Fach-Art allein in Schiene => FORCE KURSE
            if (regel[0].equals("Fach-Art") && regel[2].equals("allein in Schiene (SuS optimal)")) {
                // Same as 'allein in Schiene', plus each course of the subject is capped at the
                // size returned by getOptMaxSuS for it.
                String fachart = regel[1];
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    int x = mapKursInSchiene.get(dk).get(s);
                    if (dk.fachart.equals(fachart)) {
                        c_1(x);
                        LinkedList<Integer> sorted = mapKursSorted.get(dk);
                        int maxSuS = dk.dfa.getOptMaxSuS(dk);
                        c_force_false_from(sorted, maxSuS);
                    }
                    else {
                        c_1(-x);
                    }
                }
                continue;
            }

            // Fach-Art in Schiene
            if (regel[0].equals("Fach-Art") && regel[2].equals("in Schiene")) {
                // Every course of the subject must occupy rail s; other courses may share it.
                String fachart = regel[1];
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    int x = mapKursInSchiene.get(dk).get(s);
                    if (dk.fachart.equals(fachart)) {
                        c_1(x);
                    }
                }
                continue;
            }

            // Fach-Art in Schiene force set
            if (regel[0].equals("Fach-Art") && regel[2].equals("in Schiene (SuS optimal)")) {
                // Every course of the subject must occupy rail s and is capped at getOptMaxSuS
                // students; other courses may share the rail.
                String fachart = regel[1];
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    int x = mapKursInSchiene.get(dk).get(s);
                    if (dk.fachart.equals(fachart)) {
                        c_1(x);

                        LinkedList<Integer> sorted = mapKursSorted.get(dk);
                        int maxSuS = dk.dfa.getOptMaxSuS(dk);
                        c_force_false_from(sorted, maxSuS);
                    }
                }
                continue;
            }

            // Kurs allein in Schiene
            if (regel[0].equals("Kurs") && regel[2].equals("allein in Schiene")) {
                // Only the named course may occupy rail s; every course with that name is put
                // there, and all others are kept out.
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    int x = mapKursInSchiene.get(dk).get(s);
                    if (dk.name.equals(regel[1])) {
                        c_1(x);
                    }
                    else {
                        c_1(-x);
                    }
                }
                continue;
            }

            // Kurs in Schiene
            if (regel[0].equals("Kurs") && regel[2].equals("in Schiene")) {
                // Every course with this name must occupy rail s.
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    int x = mapKursInSchiene.get(dk).get(s);
                    if (dk.name.equals(regel[1])) {
                        c_1(x);
                    }
                }
                continue;
            }

            // Kurse zusammen
            if (regel[0].equals("Kurs") && regel[2].equals("unbedingt zusammen mit")) {
                // gibKurs throws a UserException for unknown names, which ends construction.
                D_Kurs dk1 = gibKurs(regel[1]);
                D_Kurs dk2 = gibKurs(regel[3]);
                int varKmitK = mapKursMitKurs.get(dk1).get(dk2);
                c_1(varKmitK);

                // Two courses of one subject that must be together also get a size difference of
                // at most 1 in both directions, by the same implication used in
                // post3_kursdifferenzen with difference 1: if one course has i+1 students, the
                // other has at least i.
                if (dk1.fachart.equals(dk2.fachart)) {
                    LinkedList<Integer> sorted1 = mapKursSorted.get(dk1);
                    LinkedList<Integer> sorted2 = mapKursSorted.get(dk2);
                    int kursDifferenz = 1;
                    for (int i = kursDifferenz; i < sorted1.size(); i++) {
                        int x1 = sorted1.get(i);
                        int y1 = sorted2.get(i - kursDifferenz);
                        c_2(-x1, y1);
                        int x2 = sorted2.get(i);
                        int y2 = sorted1.get(i - kursDifferenz);
                        c_2(-x2, y2);
                    }
                }
                continue;
            }

            // Kurse nicht zusammen
            if (regel[0].equals("Kurs") && regel[2].equals("niemals zusammen mit")) {
                // Since the pair literal is forced true by any shared rail, forcing it false keeps
                // the two courses in disjoint rails; every course with either name is covered.
                for (D_Kurs dk1 : listK) {
                    if (dk1.name.equals(regel[1])) {
                        for (D_Kurs dk2 : listK) {
                            if (dk2.name.equals(regel[3])) {
                                int x = mapKursMitKurs.get(dk1).get(dk2);
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            // Kurse mit gleicher Schuelermenge
            if (regel[0].equals("Kurs") && regel[2].equals("hat gleiche Schülermenge mit Kurs")) {
                for (D_Kurs dk1 : listK) {
                    if (dk1.name.equals(regel[1])) {
                        for (D_Kurs dk2 : listK) {
                            if (dk2.name.equals(regel[3])) {
                                for (D_Schueler ds : listS) {
                                    // default is FALSE
                                    int varDk1 = varFALSE;
                                    int varDk2 = varFALSE;
                                    if (mapSchuelerInKurs.get(ds).containsKey(dk1)) {
                                        varDk1 = mapSchuelerInKurs.get(ds).get(dk1);
                                    }
                                    if (mapSchuelerInKurs.get(ds).containsKey(dk2)) {
                                        varDk2 = mapSchuelerInKurs.get(ds).get(dk2);
                                    }
                                    c_equal(varDk1, varDk2);
                                }
                            }
                        }
                    }
                }
                continue;
            }

            // In each rail, at most max courses of the subject.
            if (regel[0].equals("Fach-Art") && regel[2].equals("maximale Anzahl pro Schiene")) {
                String fachart = regel[1];
                int max = Integer.parseInt(regel[3]);
                for (int s = 0; s < maxSchienen; s++) {
                    LinkedList<Integer> listAnzahl = new LinkedList<>();
                    for (D_Kurs dk : listK) {
                        if (dk.fachart.equals(fachart)) {
                            int x = mapKursInSchiene.get(dk).get(s);
                            listAnzahl.addLast(x);
                        }
                    }
                    c_at_most_GENERIC(listAnzahl, max);
                }
                continue;
            }

            // Caps each course of the subject at maxSuS students. Unlike the course max rule, it
            // leaves the courses in the size-difference constraints.
            if (regel[0].equals("Fach-Art") && regel[2].equals("maximale Anzahl an Schülern")) {
                String fachart = regel[1];
                int maxSuS = Integer.parseInt(regel[3]);
                for (D_Kurs dk : listK) {
                    if (dk.fachart.equals(fachart)) {
                        LinkedList<Integer> sorted = mapKursSorted.get(dk);
                        for (int i = maxSuS; i < sorted.size(); i++) {
                            int var = sorted.get(i);
                            c_1(-var);
                        }
                    }
                }
                continue;
            }

            // Forces the drop literal false, so the student must get a course of this subject.
            if (regel[0].equals("SchülerIn") && regel[2].equals("hat garantiert die Fach-Art")) {
                for (D_Schueler ds : listS) {
                    if (ds.key.equals(regel[1])) {
                        for (D_FachArt dfa : listFA) {
                            if (dfa.fachart.equals(regel[3])) {
                                int varU = mapSchuelerHatNichtFach.get(ds).get(dfa);
                                c_1(-varU);
                            }
                        }
                    }
                }
                continue;
            }

            // Lookup failures, including a course the student did not choose, are caught and the
            // rule is ignored, so pinned assignments that no longer fit the input do not abort the
            // run.
            if (regel[0].equals("SchülerIn") && regel[2].equals("fixiert in Kurs")) {
                try {
                    D_Schueler ds = gibSchueler(regel[1]);
                    D_Kurs dk = gibKurs(regel[3]);
                    int varSinK = mapSchuelerInKurs.get(ds).get(dk);
                    c_1(varSinK);
                } catch (Exception e) {
                    // nicht zuordenbare Fixierungen werden übergangen
                }
                continue;
            }

            // Unlike the pinning rule above, an unknown student or course ends construction with a
            // UserException.
            if (regel[0].equals("SchülerIn") && regel[2].equals("nicht in Kurs")) {
                D_Schueler ds = gibSchueler(regel[1]);
                D_Kurs dk = gibKurs(regel[3]);
                int varSinK = mapSchuelerInKurs.get(ds).get(dk);
                c_1(-varSinK);
                continue;
            }

            if (regel[0].equals("SchülerIn") && regel[2].equals("hat nicht Fach-Art")) {
                post2_schueler_fachart(regel[1], regel[3], false);
                continue;
            }

            if (regel[0].equals("SchülerIn") && regel[2].equals("hat definitiv Fach-Art")) {
                post2_schueler_fachart(regel[1], regel[3], true);
                continue;
            }

            if (regel[0].equals("SchülerIn") && regel[2].equals("max. Nichtwahlen")) {
                post2_schueler_max_nichtwahlen(regel[1], regel[3]);
                continue;
            }

            // Counts students who sit in this rail. For each student, one AND literal per course
            // the student can take (course in rail and student in course) is combined by an OR
            // tree, and at least minSuS of these per-student literals must be true.
            if (regel[0].equals("Schiene") && regel[2].equals("SuS mindestens")) {
                int schiene = Integer.parseInt(regel[1]) - 1;
                int minSuS = Integer.parseInt(regel[3]);
                // <K,S,OR> <N_S>
                LinkedList<Integer> list = new LinkedList<>();
                for (D_Schueler ds : listS) {
                    // <K,S,OR>
                    LinkedList<Integer> listOr = new LinkedList<>();
                    for (D_Kurs dk : listK) {
                        if (mapSchuelerInKurs.get(ds).containsKey(dk)) {
                            int varKursInSchiene = mapKursInSchiene.get(dk).get(schiene);
                            int varSchuelerInKurs = mapSchuelerInKurs.get(ds).get(dk);
                            // Variable <K,S,OR>
                            listOr.addLast(c_new_var_AND(varKursInSchiene, varSchuelerInKurs));
                        }
                    }
                    // Variable <N_S>
                    list.addLast(c_OR_tree(listOr));
                }
                c_at_least_GENERIC(list, minSuS);
                continue;
            }

            if (regel[0].equals("Schiene") && regel[2].equals("SuS hoechstens")) {
                int schiene = Integer.parseInt(regel[1]) - 1;
                int maxSuS = Integer.parseInt(regel[3]);
                // Same per-student rail literals as the minimum rule, capped at maxSuS.
                LinkedList<Integer> list = new LinkedList<>();
                for (D_Schueler ds : listS) {
                    LinkedList<Integer> listOr = new LinkedList<>();
                    for (D_Kurs dk : listK) {
                        if (!mapSchuelerInKurs.get(ds).containsKey(dk)) {
                            continue;
                        }
                        int varKursInSchiene = mapKursInSchiene.get(dk).get(schiene);
                        int varSchuelerInKurs = mapSchuelerInKurs.get(ds).get(dk);
                        listOr.addLast(c_new_var_AND(varKursInSchiene, varSchuelerInKurs));
                    }
                    list.addLast(c_OR_tree(listOr));
                }
                c_at_most_GENERIC(list, maxSuS);
                continue;
            }

            if (regel[0].equals("SchülerIn") && regel[2].equals("nicht zusammen mit SchülerIn")) {
                // Unknown keys show a modal dialog and the rule is skipped, so construction waits
                // until the dialog is closed.
                D_Schueler ds1 = null;
                D_Schueler ds2 = null;
                for (D_Schueler ds : listS) {
                    if (ds.key.equals(regel[1])) {
                        ds1 = ds;
                    }
                    if (ds.key.equals(regel[3])) {
                        ds2 = ds;
                    }
                }
                if (ds1 == null) {
                    JOptionPane.showMessageDialog(parent, "SchülerIn: " + regel[1] + " nicht gefunden!");
                }
                if (ds2 == null) {
                    JOptionPane.showMessageDialog(parent, "SchülerIn: " + regel[3] + " nicht gefunden!");
                }
                if (ds1 == null || ds2 == null) {
                    continue;
                }
                for (D_FachArt df1 : ds1.listFA) {
                    for (D_FachArt df2 : ds2.listFA) {
                        if (df1.fachart.equals(df2.fachart)) {
                            // For each subject both students chose that has two or more courses,
                            // they may not share a course; subjects with a single course are left
                            // free.
                            if (df1.listK.size() >= 2) {
                                for (D_Kurs dk : df1.listK) {
                                    int var1 = mapSchuelerInKurs.get(ds1).get(dk);
                                    int var2 = mapSchuelerInKurs.get(ds2).get(dk);
                                    c_not_both(var1, var2);
                                }
                            }
                        }
                    }
                }
                continue;
            }

            if (regel[0].equals("Fach-Art") && regel[2].equals("niemals zusammen mit Kurs")) {
                // Every course of the subject is kept out of every rail of the named course.
                for (D_Kurs dk1 : listK) {
                    if (dk1.fachart.equals(regel[1])) {
                        for (D_Kurs dk2 : listK) {
                            if (dk2.name.equals(regel[3])) {
                                int x = mapKursMitKurs.get(dk1).get(dk2);
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            if (regel[0].equals("Fach-Art") && regel[2].equals("niemals zusammen mit Fach-Art")) {
                // No course of the first subject may share a rail with any course of the second.
                for (D_Kurs dk1 : listK) {
                    if (dk1.fachart.equals(regel[1])) {
                        for (D_Kurs dk2 : listK) {
                            if (dk2.fachart.equals(regel[3])) {
                                int x = mapKursMitKurs.get(dk1).get(dk2);
                                c_1(-x);
                            }
                        }
                    }
                }
                continue;
            }

            // At most maxKursAnzahl courses occupy the rail.
            if (regel[0].equals("Schiene") && regel[2].equals("max. Kursanzahl")) {
                int schiene = Integer.parseInt(regel[1]) - 1;
                int maxKursAnzahl = Integer.parseInt(regel[3]);
                LinkedList<Integer> list = new LinkedList<>();
                for (D_Kurs dk : listK) {
                    int varKursInSchiene = mapKursInSchiene.get(dk).get(schiene);
                    list.addLast(varKursInSchiene);
                }
                c_at_most_GENERIC(list, maxKursAnzahl);
                continue;
            }

            if (regel[0].equals("Fach-Art") && regel[2].equals("nicht in Schiene")) {
                String fachart = regel[1];
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    if (dk.fachart.equals(fachart)) {
                        int x = mapKursInSchiene.get(dk).get(s);
                        c_1(-x);
                    }
                }
                continue;
            }

            if (regel[0].equals("Kurs") && regel[2].equals("nicht in Schiene")) {
                int s = Integer.parseInt(regel[3]) - 1;
                for (D_Kurs dk : listK) {
                    if (dk.name.equals(regel[1])) {
                        int x = mapKursInSchiene.get(dk).get(s);
                        c_1(-x);
                    }
                }
                continue;
            }

            // Forbids every student who chose this subject from dropping it.
            if (regel[0].equals("Fach-Art") && regel[2].equals("muss gewählt werden")) {
                for (D_Schueler ds : mapSchuelerHatNichtFach.keySet()) {
                    for (D_FachArt dfa : mapSchuelerHatNichtFach.get(ds).keySet()) {
                        if (dfa.fachart.equals(regel[1])) {
                            int x = mapSchuelerHatNichtFach.get(ds).get(dfa);
                            c_1(-x);
                        }
                    }
                }
                continue;
            }

            // Fixierungen "Schiene und Teilnehmer"

            boolean teilnehmerFixieren = regel[1].equals("Teilnehmer") || regel[1].equals("Schiene und Teilnehmer");
            boolean schieneFixieren = regel[1].equals("Schiene") || regel[1].equals("Schiene und Teilnehmer");

            // Fixiere Kursart
            if (regel[0].equals("Fixiere") && regel[2].equals("der Kursart")) {
                // Each previous assignment whose course kind for that student equals field 3 is
                // pinned: the student goes into the same course again.
                if (teilnehmerFixieren) {
                    for (String[] dataKursbelegung : tKursbelegung) {
                        D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
                        D_Schueler ds = gibSchueler(dkb.sKey);
                        D_Kurs dk = gibKurs(dkb.sKursname);
                        String sKursart = regel[3];
                        if (ds.isKursart(dk, sKursart)) {
                            int x = mapSchuelerInKurs.get(ds).get(dk);
                            c_1(x);
                        }
                    }
                }
                continue;
            }

            // Fixiere FachArt
            if (regel[0].equals("Fixiere") && regel[2].equals("der Fachart")) {
                if (teilnehmerFixieren) {
                    for (String[] dataKursbelegung : tKursbelegung) {
                        D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
                        D_Schueler ds = gibSchueler(dkb.sKey);
                        D_Kurs dk = gibKurs(dkb.sKursname);
                        String sFachart = regel[3];
                        if (dk.fachart.equals(sFachart)) {
                            int x = mapSchuelerInKurs.get(ds).get(dk);
                            c_1(x);
                        }
                    }
                }
                // Rail numbers from the previous plan are used as they are, because plan files
                // store 0-based rails, as erzeuge_blockung writes them.
                if (schieneFixieren) {
                    for (String[] data : tBlockplan) {
                        // After trimming, removes one leading and one trailing double quote, so
                        // quoted and unquoted plan files both parse; the cleaned cells are written
                        // back into tBlockplan.
                        String regDoubleQuotes = "^\"|\"$";
                        for (int i = 0; i < data.length; i++) {
                            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
                        }
                        int schiene = Integer.parseInt(data[0]);
                        String kursName = data[1];
                        D_Kurs dk = gibKurs(kursName);
                        if (dk.fachart.equals(regel[3])) {
                            int x = mapKursInSchiene.get(dk).get(schiene);
                            c_1(x);
                        }
                    }
                }
                continue;
            }

            // Fixiere Kurs
            if (regel[0].equals("Fixiere") && regel[2].equals("des Kurses")) {
                if (teilnehmerFixieren) {
                    // Pins every previous participant of the named course into it again.
                    for (String[] dataKursbelegung : tKursbelegung) {
                        D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
                        D_Schueler ds = gibSchueler(dkb.sKey);
                        D_Kurs dk = gibKurs(dkb.sKursname);
                        String sKursname = regel[3];
                        if (dk.name.equals(sKursname)) {
                            int x = mapSchuelerInKurs.get(ds).get(dk);
                            c_1(x);
                        }
                    }
                }
                if (schieneFixieren) {
                    for (String[] data : tBlockplan) {
                        String regDoubleQuotes = "^\"|\"$";
                        for (int i = 0; i < data.length; i++) {
                            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
                        }
                        int schiene = Integer.parseInt(data[0]);
                        String kursName = data[1];
                        D_Kurs dk = gibKurs(kursName);
                        if (dk.name.equals(regel[3])) {
                            int x = mapKursInSchiene.get(dk).get(schiene);
                            c_1(x);
                        }
                    }
                }
                continue;
            }

            // Fixiere alle LK / GK
            if (regel[0].equals("Fixiere") && regel[2].equals("aller")) {
                if (teilnehmerFixieren) {
                    for (String[] dataKursbelegung : tKursbelegung) {
                        D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
                        D_Schueler ds = gibSchueler(dkb.sKey);
                        D_Kurs dk = gibKurs(dkb.sKursname);
                        // Field 3 'LKs' selects LK courses; any other value selects non-LK
                        // courses.
                        boolean isLK = regel[3].equals("LKs");
                        if (dk.isLK() == isLK) {
                            // A listed previous assignment with no literal for the student ends
                            // construction with a message naming the student and the course.
                            if (!mapSchuelerInKurs.get(ds).containsKey(dk)) {
                                throw new UserException("Fixierungsfehler: SchülerIn '" + ds.key + "' hat nicht Fachwahl '" + dk.name + "'");
                            }
                            int x = mapSchuelerInKurs.get(ds).get(dk);
                            c_1(x);
                        }
                    }
                }
                if (schieneFixieren) {
                    for (String[] data : tBlockplan) {
                        String regDoubleQuotes = "^\"|\"$";
                        for (int i = 0; i < data.length; i++) {
                            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
                        }
                        int schiene = Integer.parseInt(data[0]);
                        String kursName = data[1];
                        D_Kurs dk = gibKurs(kursName);
                        boolean isLK = regel[3].equals("LKs");
                        if (dk.isLK() == isLK) {
                            int x = mapKursInSchiene.get(dk).get(schiene);
                            c_1(x);
                        }
                    }
                }
                continue;
            }

            // SuS mit bestimmter Kursart aus Kurs verbieten
            if (regel[0].equals("Kurs") && regel[2].equals("verbiete SuS mit Kursart")) {
                // Bars from the course every student whose course kind for it equals field 3.
                D_Kurs dk = gibKurs(regel[1]);
                String sKursart = regel[3];
                for (D_Schueler ds : mapSchuelerInKurs.keySet()) {
                    if (mapSchuelerInKurs.get(ds).containsKey(dk)) {
                        if (ds.getKursArt(dk).equals(sKursart)) {
                            int varSinK = mapSchuelerInKurs.get(ds).get(dk);
                            c_1(-varSinK);
                        }
                    }
                }
                continue;
            }

            // Fixiere E1 Teilnehmer von PRF (E1 E2)
            if (regel[0].equals("Fixiere") && regel[1].equals("Teilnehmer der Fachart mit Kursart")) {
                post2_regel_fixiere_teilnehmer_der_fachart_mit_kursart(regel[2], regel[3]);
                continue;
            }

            // Fixiere Teilnehmer von LK Chemie Grundkurs
            if (regel[0].equals("Fixiere") && regel[1].equals("Teilnehmer des Kurses mit Kursart")) {
                post2_regel_fixiere_teilnehmer_des_kurses_mit_kursart(regel[2], regel[3]);
                continue;
            }

            // Kurs-Art in Schiene
            if (regel[0].equals("Kurs-Art") && regel[2].equals("in Schiene")) {
                // Every course of the kind is put into the rail; other courses may share it.
                post2_regel_kursart_in_schiene(regel[1], regel[3], false);
                continue;
            }

            // Kurs-Art allein in Schiene
            if (regel[0].equals("Kurs-Art") && regel[2].equals("allein in Schiene")) {
                // Only courses of the kind may occupy the rail.
                post2_regel_kursart_in_schiene(regel[1], regel[3], true);
                continue;
            }

            // max. Kurswechsel (Summe aller SuS)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. Kurswechsel (Summe aller SuS)")) {
                int maxSuS = Integer.parseInt(regel[2]);
                post2_regel_fixiere_kurswechsel_summe_aller_sus(false, maxSuS);
                continue;
            }

            // max. Kurswechsel (je SchülerIn)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. Kurswechsel (je SchülerIn)")) {
                int maxSuS = Integer.parseInt(regel[2]);
                post2_regel_fixiere_kurswechsel_summe_pro_sus(false, maxSuS);
                continue;
            }

            // max. Kurswechsel (eine bestimmte SchülerIn)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. Kurswechsel (bestimmte SchülerIn)")) {
                String sName = regel[2];
                int maxSuS = Integer.parseInt(regel[3]);
                post2_regel_fixiere_kurswechsel_bestimmter_schueler(false, sName, maxSuS);
                continue;
            }

            // max. Abitur-Kurswechsel (Summe aller SuS)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. Abitur-Kurswechsel (Summe aller SuS)")) {
                int maxSuS = Integer.parseInt(regel[2]);
                post2_regel_fixiere_kurswechsel_summe_aller_sus(true, maxSuS);
                continue;
            }

            // max. 2er-Abitur-Kurswechsel (Summe aller SuS)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. 2er-Abitur-Kurswechsel (Summe aller SuS)")) {
                // Caps how many students have two or more exam-course changes.
                int maxSumme = Integer.parseInt(regel[2]);
                post2_regel_fixiere_2er_kurswechsel_summe_aller_sus(maxSumme);
                continue;
            }

            // max. Abitur-Kurswechsel (je SchülerIn)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. Abitur-Kurswechsel (je SchülerIn)")) {
                int maxSuS = Integer.parseInt(regel[2]);
                post2_regel_fixiere_kurswechsel_summe_pro_sus(true, maxSuS);
                continue;
            }

            // max. Abitur-Kurswechsel (eine bestimmte SchülerIn)
            if (regel[0].equals("Fixiere") && regel[1].equals("max. Abitur-Kurswechsel (bestimmte SchülerIn)")) {
                String sName = regel[2];
                int maxSuS = Integer.parseInt(regel[3]);
                post2_regel_fixiere_kurswechsel_bestimmter_schueler(true, sName, maxSuS);
                continue;
            }

            // throw exception if not known
            throw new UserException("Regel unbekannt: " + Arrays.toString(regel) + "");
        }
    }

    /**
     * For every ordered pair of distinct courses of a subject: if course 1 has at least i+1
     * students, course 2 has at least i+1-d, which bounds the size difference by d in both
     * directions. Example d = 2: 12 students in course 1 set output 11, which forces output 9 of
     * course 2, so it has at least 10.
     */
    private void post3_kursdifferenzen() {
        for (D_FachArt dfa : listFA) {
            for (D_Kurs dk1 : dfa.listK) {
                // Kurse ohne Kursdifferenz ignorieren
                if (setKursKeineKD.contains(dk1)) {
                    continue;
                }
                for (D_Kurs dk2 : dfa.listK) {
                    // Kurse ohne Kursdifferenz ignorieren
                    if (setKursKeineKD.contains(dk2)) {
                        continue;
                    }
                    if (dk1 != dk2) {
                        LinkedList<Integer> sorted1 = mapKursSorted.get(dk1);
                        LinkedList<Integer> sorted2 = mapKursSorted.get(dk2);
                        // Max. Differenz
                        int kursDifferenz = dk1.isLK() ? lkKursdifferenz : gkKursdifferenz;
                        // Max. Differenz pro Fachart
                        if (mapFachArtKursdifferenz.containsKey(dfa)) {
                            kursDifferenz = mapFachArtKursdifferenz.get(dfa);
                        }
                        // Differenz <= kursDifferenz
                        for (int i = kursDifferenz; i < sorted1.size(); i++) {
                            int x = sorted1.get(i);
                            int y = sorted2.get(i - kursDifferenz);
                            // IF x THEN y
                            c_2(-x, y);
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed lookup while collecting aborts the whole run with its UserException, so no run
     * starts without the limit.
     */
    private void post2_regel_fixiere_kurswechsel_bestimmter_schueler(boolean abitur, String sName, int maxKurswechsel) throws UserException {
        // Collects one change literal per previous assignment of the named student and caps how
        // many of them may be true.
        LinkedList<Integer> list = new LinkedList<>();
        for (String[] dataKursbelegung : tKursbelegung) {
            D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
            D_Schueler ds = gibSchueler(dkb.sKey);
            if (ds.key.equals(sName)) {
                D_Kurs dk = gibKurs(dkb.sKursname);
                if (abitur) {
                    if (!ds.isAbitur(dk)) {
                        continue;
                    }
                }
                // Previous assignments to courses the student can no longer take are not counted.
                if (!mapSchuelerInKurs.get(ds).containsKey(dk)) {
                    continue;
                }
                int x = gibKurswechsler(ds, dk);
                list.addLast(x);
            }
        }
        c_at_most_GENERIC(list, maxKurswechsel);
    }

    private void post2_regel_fixiere_kurswechsel_summe_pro_sus(boolean abitur, int maxKurswechsel) throws UserException {
        // Groups change literals per student and gives each student its own cap; students with no
        // counted assignment get no constraint.
        HashMap<D_Schueler, LinkedList<Integer>> mapW = new HashMap<>();
        for (String[] dataKursbelegung : tKursbelegung) {
            D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
            D_Schueler ds = gibSchueler(dkb.sKey);
            D_Kurs dk = gibKurs(dkb.sKursname);
            if (abitur) {
                if (!ds.isAbitur(dk)) {
                    continue;
                }
            }
            if (!mapSchuelerInKurs.get(ds).containsKey(dk)) {
                continue;
            }
            if (!mapW.containsKey(ds)) {
                mapW.put(ds, new LinkedList<>());
            }
            int x = gibKurswechsler(ds, dk);
            mapW.get(ds).addLast(x);
        }
        for (D_Schueler ds : mapW.keySet()) {
            c_at_most_GENERIC(mapW.get(ds), maxKurswechsel);
        }
    }

    private void post2_regel_fixiere_kurswechsel_summe_aller_sus(boolean abitur, int maxKurswechselSumme) throws UserException {
        // One cap on the sum of change literals over all students and their previous assignments.
        LinkedList<Integer> listWechsler = new LinkedList<>();
        for (String[] dataKursbelegung : tKursbelegung) {
            D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
            D_Schueler ds = gibSchueler(dkb.sKey);
            D_Kurs dk = gibKurs(dkb.sKursname);
            if (abitur) {
                if (!ds.isAbitur(dk)) {
                    continue;
                }
            }
            if (!mapSchuelerInKurs.get(ds).containsKey(dk)) {
                continue;
            }
            int x = gibKurswechsler(ds, dk);
            listWechsler.addLast(x);
        }
        c_at_most_GENERIC(listWechsler, maxKurswechselSumme);
    }

    private void post2_regel_fixiere_2er_kurswechsel_summe_aller_sus(int max2erKurswechselSumme) throws UserException {
        // Per student the change literals are sorted, and output 1 is true exactly when the
        // student has two or more exam-course changes; the number of such students is capped.
        // Students with fewer than two counted assignments cannot reach two and are left out.
        HashMap<D_Schueler, LinkedList<Integer>> mapW = new HashMap<>();
        for (String[] dataKursbelegung : tKursbelegung) {
            D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
            D_Schueler ds = gibSchueler(dkb.sKey);
            D_Kurs dk = gibKurs(dkb.sKursname);
            if (!ds.isAbitur(dk)) {
                continue;
            }
            if (!mapSchuelerInKurs.get(ds).containsKey(dk)) {
                continue;
            }
            if (!mapW.containsKey(ds)) {
                mapW.put(ds, new LinkedList<>());
            }
            int x = gibKurswechsler(ds, dk);
            mapW.get(ds).addLast(x);
        }
        LinkedList<Integer> listSumme = new LinkedList<>();
        for (D_Schueler ds : mapW.keySet()) {
            LinkedList<Integer> listV = mapW.get(ds);
            if (listV.size() >= 2) {
                c_bitonic_sort(listV);
                int x = listV.get(1);
                listSumme.addLast(x);
            }
        }
        c_at_most_GENERIC(listSumme, max2erKurswechselSumme);
    }

    private void post2_regel_kursart_in_schiene(String sKursArt, String sSchiene, boolean allein) {
        // Every course whose kind equals sKursArt is put into the rail; with allein, every other
        // course is kept out of it.
        int schiene = Integer.parseInt(sSchiene) - 1;
        for (D_Kurs dk : listK) {
            int x = mapKursInSchiene.get(dk).get(schiene);
            if (dk.art.equals(sKursArt)) {
                c_1(x);
            }
            else {
                if (allein) {
                    c_1(-x);
                }
            }
        }
    }

    private void post2_regel_fixiere_teilnehmer_der_fachart_mit_kursart(String sFachArt, String sKursArt) throws UserException {
        // Pins students whose previous course of this subject has the given kind for them into
        // that same course.
        for (String[] dataKursbelegung : tKursbelegung) {
            D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
            D_Schueler ds = gibSchueler(dkb.sKey);
            D_Kurs dk = gibKurs(dkb.sKursname);
            if (dk.fachart.equals(sFachArt)) {
                if (ds.isKursart(dk, sKursArt)) {
                    int x = mapSchuelerInKurs.get(ds).get(dk);
                    c_1(x);
                }
            }
        }
    }

    private void post2_regel_fixiere_teilnehmer_des_kurses_mit_kursart(String sKursName, String sKursArt) throws UserException {
        // Pins students whose previous course is the named one and has the given kind for them
        // into that course.
        for (String[] dataKursbelegung : tKursbelegung) {
            D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
            D_Schueler ds = gibSchueler(dkb.sKey);
            D_Kurs dk = gibKurs(dkb.sKursname);
            if (dk.name.equals(sKursName)) {
                if (ds.isKursart(dk, sKursArt)) {
                    int x = mapSchuelerInKurs.get(ds).get(dk);
                    c_1(x);
                }
            }
        }
    }

    /**
     * hatFachart false forces the drop literal true, so the subject is dropped; true forbids the
     * drop.
     */
    private void post2_schueler_fachart(String sSchueler, String sFachart, boolean hatFachart) throws UserException {
        D_Schueler ds = gibSchueler(sSchueler);
        D_FachArt dfa = gibFachart(sFachart);
        // Both checks turn an unknown student, or a subject the student did not choose, into a
        // UserException.
        if (!mapSchuelerHatNichtFach.containsKey(ds)) {
            throw new UserException("Es gibt den Schüler '" + sSchueler + "' nicht, im Mapping: mapSchuelerHatNichtFach");
        }
        if (!mapSchuelerHatNichtFach.get(ds).containsKey(dfa)) {
            throw new UserException("Es gibt die Fachart '" + sFachart + "' bei '" + sSchueler + "' nicht, im Mapping: mapSchuelerHatNichtFach");
        }
        int varU = mapSchuelerHatNichtFach.get(ds).get(dfa);
        if (hatFachart) {
            c_1(-varU);
        }
        else {
            c_1(varU);
        }
    }

    private void post2_schueler_max_nichtwahlen(String sSchueler, String sMax) throws UserException {
        // Caps how many of the student's chosen subjects may be dropped.
        int max = Integer.parseInt(sMax);
        D_Schueler ds = gibSchueler(sSchueler);
        LinkedList<Integer> list = new LinkedList<>();
        for (D_FachArt dfa : mapSchuelerHatNichtFach.get(ds).keySet()) {
            int var = mapSchuelerHatNichtFach.get(ds).get(dfa);
            list.addLast(var);
        }
        c_at_most_GENERIC(list, max);
    }

    /**
     * Linear search by key: the first match wins, and a miss throws a UserException that ends
     * whichever rule asked.
     */
    private D_Schueler gibSchueler(String sKey) throws UserException {
        for (D_Schueler ds : listS) {
            if (ds.key.equals(sKey)) {
                return ds;
            }
        }
        throw new UserException("Schüler " + sKey + " nicht gefunden!");
    }

    private D_Kurs gibKurs(String sKursName) throws UserException {
        for (D_Kurs dk : listK) {
            if (dk.name.equals(sKursName)) {
                return dk;
            }
        }
        throw new UserException("Kurs " + sKursName + " nicht gefunden!");
    }

    private D_FachArt gibFachart(String sFachart) throws UserException {
        for (D_FachArt dfa : listFA) {
            if (dfa.fachart.equals(sFachart)) {
                return dfa;
            }
        }
        throw new UserException("Fach-Art " + sFachart + " nicht gefunden!");
    }

    /**
     * Returns a literal that is true when the student sits in no course of the previous course's
     * subject taught by that course's teacher. Staying, or moving to another course with the same
     * teacher, counts as no change; dropping the subject counts as a change.
     */
    private int gibKurswechsler(D_Schueler ds, D_Kurs dkVorher) throws UserException {
        LinkedList<Integer> listOR = new LinkedList<>();
        for (D_Kurs dk : dkVorher.dfa.listK) {
            if (dk.lehrkraft.equals(dkVorher.lehrkraft)) {
                int x = mapSchuelerInKurs.get(ds).get(dk);
                listOR.addLast(x);
            }
        }
        return -c_OR_tree(listOR);
    }

    /**
     * An at_least above the list size forces varFALSE true, so the run is unsatisfiable.
     */
    private void c_force_true_below(LinkedList<Integer> list, int at_least) {
        // E.g. at_least 3 on a sorted list forces outputs 0, 1 and 2 true, so at least three
        // inputs are true.
        for (int i = 0; i < at_least; i++) {
            int x = i < list.size() ? list.get(i) : varFALSE;
            c_1(x);
        }
    }

    /**
     * On a sorted list, forcing the outputs from at_most onward false allows at most at_most true
     * inputs; an at_most at or beyond the size adds nothing.
     */
    private void c_force_false_from(LinkedList<Integer> list, int at_most) {
        for (int i = at_most; i < list.size(); i++) {
            int x = list.get(i);
            c_1(-x);
        }
    }

    /**
     * Reads a literal under the model: positive literals index state directly and negative ones
     * are inverted, since c_new_var returns negative numbers about half the time. Needs state to
     * be non-null.
     */
    boolean isTrue(int var) {
        // var kann auch negativ sein
        if (var > 0) {
            return state[var];
        }
        else {
            return !state[-var];
        }
    }

    /**
     * Runs on the Swing event thread after the solver ends. With a model it fills the result text
     * areas, builds plan and assignment lines in unquoted ALT and quoted NEU style, records
     * pinning rules for follow-up runs and writes the files for each checked format; without a
     * model it only reports failure to the parent.
     */
    private void erzeuge_blockung() {
        // Panels
        JTextArea textSchiene = parent.get_text_schiene();
        JTextArea textEinstellungen = parent.get_text_einstellungen();
        JTextArea textFaecher = parent.get_text_faecher();
        // The target values are printed even when no model exists.
        textFaecher.append("Vorgabe: GK-Kursdifferenz <= " + gkKursdifferenz + "\n");
        textFaecher.append("Vorgabe: LK-Kursdifferenz <= " + lkKursdifferenz + "\n\n");
        JTextArea textFachSchueler = parent.get_text_fach_schueler();

        // Keine Lösung vorhanden
        if (state == null) {
            parent.set_solved(ID, false);
            return;
        }

        // Output init
        String sAlt = "";
        String sNeu = "\"";
        String sSep = kurs42_header_separator;
        LinkedList<String> outErgebnis = new LinkedList<>();
        outErgebnis.addLast("");
        outErgebnis.addLast("### Regeln ###");
        outErgebnis.addLast(regelnFenster);
        outErgebnis.addLast("");
        LinkedList<String> outBlockplanAlt = new LinkedList<>();
        LinkedList<String> outBlockplanNeu = new LinkedList<>();
        outBlockplanAlt.addLast("Schiene" + sSep + "Kursbezeichnung" + sSep + "Fixiert");
        outBlockplanNeu.addLast("\"Schiene\"" + sSep + "\"Kursbezeichnung\"" + sSep + "\"Fixiert\"");

        // Warnungen Lehrer
        boolean warned = false;
        // Per rail, counts courses per teacher; '--' marks a course without a teacher and is not
        // counted. A teacher with two courses in one rail produces a warning, not a constraint.
        for (int schiene = 0; schiene < maxSchienen; schiene++) {
            TreeMap<String, Integer> mapLehrkraftAnzahl = new TreeMap<>();

            for (D_Kurs dk : listK) {
                LinkedList<Integer> list = mapKursInSchiene.get(dk);
                if (isTrue(list.get(schiene)) && !dk.lehrkraft.equals("--")) {
                    if (!mapLehrkraftAnzahl.containsKey(dk.lehrkraft)) {
                        mapLehrkraftAnzahl.put(dk.lehrkraft, 0);
                    }
                    mapLehrkraftAnzahl.put(dk.lehrkraft, mapLehrkraftAnzahl.get(dk.lehrkraft) + 1);
                }
            }

            for (String sLehrkraft : mapLehrkraftAnzahl.keySet()) {
                int countVertreten = mapLehrkraftAnzahl.get(sLehrkraft);
                if (countVertreten > 1) {
                    textSchiene.append("WARNUNG: Schiene " + (schiene + 1) + " Lehrkraft '" + sLehrkraft + "' * " + countVertreten + "\n");
                    outErgebnis.addLast("WARNUNG: Schiene " + (schiene + 1) + " Lehrkraft '" + sLehrkraft + "' * " + countVertreten + "");
                    warned = true;
                }
            }
        }
        if (warned) {
            textSchiene.append("\n");
            outErgebnis.addLast("");
        }

        // Optimale Blockung
        for (int schiene = 0; schiene < maxSchienen; schiene++) {

            // Sums student-course assignments over all courses in this rail.
            int sus = 0;

            // SuS zaehlen
            for (D_Kurs dk : listK) {
                LinkedList<Integer> list = mapKursInSchiene.get(dk);
                if (isTrue(list.get(schiene))) {
                    for (D_Schueler ds : listS) {
                        if (mapSchuelerInKurs.get(ds).containsKey(dk)) {
                            if (isTrue(mapSchuelerInKurs.get(ds).get(dk))) {
                                sus++;
                            }
                        }
                    }
                }
            }

            textSchiene.append("Schiene " + (schiene + 1) + " (" + sus + " SuS)\n");
            outErgebnis.addLast("Schiene " + (schiene + 1) + " (" + sus + " SuS)");

            for (D_Kurs dk : listK) {
                LinkedList<Integer> list = mapKursInSchiene.get(dk);
                if (!isTrue(list.get(schiene))) {
                    continue;
                }
                int susInKurs = 0;
                for (D_Schueler ds : listS) {
                    if (mapSchuelerInKurs.get(ds).containsKey(dk)) {
                        if (isTrue(mapSchuelerInKurs.get(ds).get(dk))) {
                            susInKurs++;
                        }
                    }
                }
                String sLehrkraft = dk.lehrkraft.equals("--") ? "" : ("(" + dk.lehrkraft + ")");
                textSchiene.append("    " + dk.name + " (" + susInKurs + " SuS) " + sLehrkraft + "\n");
                outErgebnis.addLast("    " + dk.name + " (" + susInKurs + " SuS) " + sLehrkraft);
                // Plan rows hold the 0-based rail and a pinned flag of 1; the ALT line leaves the
                // name unquoted, since sAlt is empty.
                outBlockplanAlt.addLast("" + schiene + sSep + sAlt + dk.name + sAlt + sSep + "1");
                outBlockplanNeu.addLast("" + schiene + sSep + sNeu + dk.name + sNeu + sSep + "1");
                // Pinning rules use 1-based rails, matching how rail rules are parsed.
                outRegelnKursInSchiene.addLast("Kurs" + "#" + dk.name + "#" + "in Schiene" + "#" + (schiene + 1));
            }

            outErgebnis.addLast("");
            textSchiene.append("\n");
        }
        outErgebnis.addLast("");
        outErgebnis.addLast("### Umwahlen ###");
        outErgebnis.addLast("");
        outErgebnis.addLast("");

        // Umwahlen (GK oder LK)
        LinkedList<D_Ausgabe_Umwahl_Schueler> listUmwahlSchueler = new LinkedList<>();
        // A true drop literal means the student got no course of that subject.
        for (D_Schueler ds : listS) {
            for (D_FachArt dfa : ds.listFA) {
                int varU = mapSchuelerHatNichtFach.get(ds).get(dfa);
                if (isTrue(varU)) {
                    D_Ausgabe_Umwahl_Schueler daus = new D_Ausgabe_Umwahl_Schueler(ds, dfa, this);
                    listUmwahlSchueler.addLast(daus);
                }
            }
        }
        Collections.sort(listUmwahlSchueler);

        // UmwahlText
        int gkUmwahlenCount = 0;
        int lkUmwahlenCount = 0;
        for (D_Ausgabe_Umwahl_Schueler daus : listUmwahlSchueler) {
            if (daus.fach_art.isLK()) {
                lkUmwahlenCount++;
            }
            else {
                gkUmwahlenCount++;
            }
        }
        JTextArea textUmwahlen = parent.get_text_umwahlen();
        textUmwahlen.append("Vorgabe: GK <= " + gkUmwahlenMax + ", LK <= " + lkUmwahlenMax + "\n");
        textUmwahlen.append("Ergebnis: GK = " + gkUmwahlenCount + ", LK = " + lkUmwahlenCount + "\n\n");

        // When the LK flag changes between neighbours in sorted order, a blank gap separates the
        // two groups.
        if (!listUmwahlSchueler.isEmpty()) {
            D_Ausgabe_Umwahl_Schueler prefU = listUmwahlSchueler.getFirst();
            for (D_Ausgabe_Umwahl_Schueler daus : listUmwahlSchueler) {
                if (prefU.fach_art.isLK() != daus.fach_art.isLK()) {
                    textUmwahlen.append("\n" + "\n");
                    outErgebnis.addLast("");
                    outErgebnis.addLast("");
                }
                textUmwahlen.append(daus.toString());
                outErgebnis.addLast(daus.toString());
                prefU = daus;
            }
        }

        // Kurswechsel
        // ALTE KURSE
        HashMap<D_Schueler, HashMap<D_FachArt, D_Kurs>> mapSFK1 = new HashMap<>();
        // Previous course per student and subject. A failed lookup stops filling the map at that
        // row and is only logged, so the report carries on with what was read.
        try {
            for (String[] dataKursbelegung : tKursbelegung) {
                D_Kursbelegung dkb = new D_Kursbelegung(dataKursbelegung);
                D_Schueler ds = gibSchueler(dkb.sKey);
                if (!mapSFK1.containsKey(ds)) {
                    mapSFK1.put(ds, new HashMap<>());
                }
                D_Kurs dk = gibKurs(dkb.sKursname);
                mapSFK1.get(ds).put(dk.dfa, dk);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            parent.set_debug(ex.getLocalizedMessage());
        }
        // NEUE KURSE
        HashMap<D_Schueler, HashMap<D_FachArt, D_Kurs>> mapSFK2 = new HashMap<>();
        LinkedList<String> outKursbelegungAlt = new LinkedList<>();
        LinkedList<String> outKursbelegungNeu = new LinkedList<>();
        outKursbelegungAlt.addLast("Name" + sSep + "Vorname" + sSep + "GebDat" + sSep + "Geschlecht" + sSep + "Kursbezeichnung");
        outKursbelegungNeu.addLast("\"Name\"" + sSep + "\"Vorname\"" + sSep + "\"GebDat\"" + sSep + "\"Geschlecht\"" + sSep + "\"Kursbezeichnung\"");
        // Both styles get one line per assignment in the model; the gender column stays unquoted
        // in NEU style too.
        for (D_Schueler ds : listS) {
            mapSFK2.put(ds, new HashMap<>());
            for (D_FachArt dfa : ds.listFA) {
                for (D_Kurs dk : dfa.listK) {
                    int x = mapSchuelerInKurs.get(ds).get(dk);
                    if (isTrue(x)) {
                        mapSFK2.get(ds).put(dfa, dk);
                        String lineAlt = "" + sAlt + ds.name + sAlt + sSep + sAlt + ds.vorname + sAlt + sSep + sAlt + ds.geburtsdatum + sAlt + sSep + ds.geschlecht + sSep + sAlt + dk.name + sAlt;
                        String lineNeu = "" + sNeu + ds.name + sNeu + sSep + sNeu + ds.vorname + sNeu + sSep + sNeu + ds.geburtsdatum + sNeu + sSep + ds.geschlecht + sSep + sNeu + dk.name + sNeu;
                        outKursbelegungAlt.addLast(lineAlt);
                        outKursbelegungNeu.addLast(lineNeu);
                        outRegelnSchuelerInKurs.addLast("SchülerIn" + "#" + ds.key + "#" + "fixiert in Kurs" + "#" + dk.name);
                    }
                }
            }
        }

        // Fächer nach Kursdifferenzen
        textFaecher.append("\n### Fächer nach Kursdifferenzen sortiert ###\n\n");
        outErgebnis.addLast("");
        outErgebnis.addLast("### Fächer nach Kursdifferenzen sortiert ###");
        outErgebnis.addLast("");
        outErgebnis.addLast("");
        LinkedList<D_Ausgabe_Fach_Kursdifferenzen> listFachArtDif = new LinkedList<>();
        for (D_FachArt dfa : listFA) {
            D_Ausgabe_Fach_Kursdifferenzen dafk = new D_Ausgabe_Fach_Kursdifferenzen(dfa, this);
            listFachArtDif.addLast(dafk);
        }
        Collections.sort(listFachArtDif);
        D_Ausgabe_Fach_Kursdifferenzen pref = listFachArtDif.getFirst();
        for (D_Ausgabe_Fach_Kursdifferenzen dafk : listFachArtDif) {
            if (pref.fach_art.isLK() != dafk.fach_art.isLK()) {
                textFaecher.append("\n" + "\n");
                outErgebnis.addLast("");
                outErgebnis.addLast("");
            }
            textFaecher.append(dafk.toString() + "\n");
            outErgebnis.addLast(dafk.toString());
            pref = dafk;
        }

        // Fächer nach Gruppen
        textFachSchueler.append("### SchülerInnen pro Kurs sortiert nach Fächern ###\n");
        LinkedList<D_Ausgabe_Fach_Schueler> listFachSchueler = new LinkedList<>();
        for (D_FachArt dfa : listFA) {
            D_Ausgabe_Fach_Schueler dafs = new D_Ausgabe_Fach_Schueler(dfa, this);
            listFachSchueler.addLast(dafs);
        }
        Collections.sort(listFachSchueler);
        for (D_Ausgabe_Fach_Schueler dafs : listFachSchueler) {
            textFachSchueler.append(dafs.toString());
        }

        JTextArea textKurswechsler = parent.get_text_kurswechsler();

        outErgebnis.addLast("");
        outErgebnis.addLast("### Differenzen aller Schüler-Kurs-Zurordnungen ###");
        outErgebnis.addLast("(in der Regel nur aussagekräftig für Q2-Blockungen)");
        outErgebnis.addLast("");
        outErgebnis.addLast("");

        textKurswechsler.append("Differenzen aller Schüler-Kurs-Zurordnungen\n");
        textKurswechsler.append("(in der Regel nur aussagekräftig für Q2-Blockungen)\n\n");
        TreeMap<Integer, LinkedList<String>> mapCountKurswechsler1 = new TreeMap<>(); // Normal
        TreeMap<Integer, LinkedList<String>> mapCountKurswechsler2 = new TreeMap<>(); // Abitur
        textKurswechsler.append("### Neue Kursbelegungen ###\n");
        outErgebnis.addLast("### Neue Kursbelegungen ###");
        // Lists subjects that have a course now but none before for the student; these are new
        // enrolments, not changes.
        for (D_Schueler ds2 : listS) {
            String line = "";
            for (D_FachArt dfa2 : mapSFK2.get(ds2).keySet()) {
                D_Kurs dk2 = mapSFK2.get(ds2).get(dfa2);
                D_Kurs dk1 = null;
                if (mapSFK1.containsKey(ds2)) {
                    if (mapSFK1.get(ds2).containsKey(dfa2)) {
                        dk1 = mapSFK1.get(ds2).get(dfa2);
                    }
                }
                if (dk1 != dk2) {
                    if (dk1 == null) {
                        line = line + ";" + dk2.name + "#" + ds2.getKursArt(dk2); // Neu
                    }
                }
            }
            if (!line.isEmpty()) {
                textKurswechsler.append("    " + ds2.key + line + "\n");
                outErgebnis.addLast("    " + ds2.key + line);
            }
        }
        textKurswechsler.append("\n");
        outErgebnis.addLast("");

        textKurswechsler.append("### Kurswechsler: Sortiert nach Schüler/in ###\n");
        outErgebnis.addLast("### Kurswechsler: Sortiert nach Schüler/in ###");
        for (D_Schueler ds2 : listS) {
            LinkedList<String> listA1 = new LinkedList<>();
            LinkedList<String> listA2 = new LinkedList<>();
            int countKW1 = 0;
            int countKW2 = 0;
            for (D_FachArt dfa2 : mapSFK2.get(ds2).keySet()) {
                D_Kurs dk2 = mapSFK2.get(ds2).get(dfa2);
                D_Kurs dk1 = null;
                if (mapSFK1.containsKey(ds2)) {
                    if (mapSFK1.get(ds2).containsKey(dfa2)) {
                        dk1 = mapSFK1.get(ds2).get(dfa2);
                    }
                }
                if (dk1 != dk2) {
                    // A change is counted only when an old course exists, differs from the new one
                    // and has a different teacher, the same teacher test gibKurswechsler uses.
                    if (dk1 != null) { // Wenn null -> neue Kursbelegung, kein Kurswechsel
                        String sLehr = dk1.lehrkraft;
                        if (!sLehr.equals(dk2.lehrkraft)) {
                            // Changes are split by whether the new course is an exam course for
                            // the student.
                            if (!ds2.isAbitur(dk2)) {
                                // normaler Kurswechsel (Alt#Neu#A)
                                listA1.addLast(dk1.name + "#" + dk2.name + "#" + ds2.getKursArt(dk2));
                                countKW1++;
                            }
                            else {
                                // Abitur Kurswechsel (Alt#Neu#A)
                                listA2.addLast(dk1.name + "#" + dk2.name + "#" + ds2.getKursArt(dk2));
                                countKW2++;
                            }
                        }
                    }
                }
            }

            // The TreeMaps group student lines by change count, ascending, for the sorted sections
            // below.
            if (!mapCountKurswechsler1.containsKey(countKW1)) {
                mapCountKurswechsler1.put(countKW1, new LinkedList<>());
            }
            if (!mapCountKurswechsler2.containsKey(countKW2)) {
                mapCountKurswechsler2.put(countKW2, new LinkedList<>());
            }

            // Line format: key;count, then old#new#kind for each change.
            String s1 = ds2.key + ";" + listA1.size();
            while (!listA1.isEmpty()) {
                s1 = s1 + ";" + listA1.pollFirst();
            }
            String s2 = ds2.key + ";" + listA2.size();
            while (!listA2.isEmpty()) {
                s2 = s2 + ";" + listA2.pollFirst();
            }

            mapCountKurswechsler1.get(countKW1).addLast(s1);
            mapCountKurswechsler2.get(countKW2).addLast(s2);

            outErgebnis.addLast("    " + s1);
            outErgebnis.addLast("    " + s2);

            textKurswechsler.append("    " + s1 + "\n");
            textKurswechsler.append("    " + s2 + "\n");

        }

        outErgebnis.addLast("");
        outErgebnis.addLast("### Normale Kurswechsler: Sortiert nach Kurswechsel-Anzahl ###");
        outErgebnis.addLast("");
        textKurswechsler.append("\n### Normale Kurswechsler: Sortiert nach Kurswechsel-Anzahl ###\n");
        int kursWechselSumme1 = 0;
        for (int c : mapCountKurswechsler1.keySet()) {
            LinkedList<String> list = mapCountKurswechsler1.get(c);
            // Each group adds count times the number of students, e.g. 3 students with 2 changes
            // add 6.
            kursWechselSumme1 += list.size() * c;
            textKurswechsler.append("" + c + " Kurswechsel haben " + list.size() + " SuS:\n");
            outErgebnis.addLast("" + c + " Kurswechsel:");
            for (String s : list) {
                outErgebnis.addLast("    " + s);
                textKurswechsler.append("    " + s + "\n");
            }
        }
        textKurswechsler.append("\nNormale Kurswechsel insgesamt: " + kursWechselSumme1 + ".\n");
        outErgebnis.addLast("\nNormale Kurswechsel insgesamt: " + kursWechselSumme1 + ".");

        outErgebnis.addLast("");
        outErgebnis.addLast("### Abitur Kurswechsler: Sortiert nach Kurswechsel-Anzahl ###");
        outErgebnis.addLast("");
        textKurswechsler.append("\n### Abitur Kurswechsler: Sortiert nach Kurswechsel-Anzahl ###\n");
        int kursWechselSumme2 = 0;
        for (int c : mapCountKurswechsler2.keySet()) {
            LinkedList<String> list = mapCountKurswechsler2.get(c);
            kursWechselSumme2 += list.size() * c;
            textKurswechsler.append("" + c + " Abitur-Kurswechsel haben " + list.size() + " SuS:\n");
            outErgebnis.addLast("" + c + " Abitur-Kurswechsel:");
            for (String s : list) {
                outErgebnis.addLast("    " + s);
                textKurswechsler.append("    " + s + "\n");
            }
        }
        textKurswechsler.append("\nAbitur Kurswechsel insgesamt: " + kursWechselSumme2 + ".\n");
        outErgebnis.addLast("\nAbitur Kurswechsel insgesamt: " + kursWechselSumme2 + ".");
        int summe = kursWechselSumme1 + kursWechselSumme2;
        textKurswechsler.append("\nSumme aller Kurswechsel = " + kursWechselSumme1 + " + " + kursWechselSumme2 + " = " + summe + ".\n");
        outErgebnis.addLast("\nSumme aller Kurswechsel = " + kursWechselSumme1 + " + " + kursWechselSumme2 + " = " + summe + ".");

        // Caret oben
        textSchiene.setCaretPosition(0);
        textFaecher.setCaretPosition(0);
        textFachSchueler.setCaretPosition(0);
        textUmwahlen.setCaretPosition(0);
        textKurswechsler.setCaretPosition(0);
        textEinstellungen.setCaretPosition(0);

        // WRITE FILES
        try {
            // Names the subfolder by encoding; only the two standard charset constants are
            // recognised by reference, anything else becomes UNKNOWN.
            String sEnc = "UNKNOWN";
            if (encoding == StandardCharsets.UTF_8) {
                sEnc = "UTF8";
            }
            if (encoding == StandardCharsets.ISO_8859_1) {
                sEnc = "ISO88591";
            }
            // Up to four output variants: ALT or NEU quoting, each with or without a BOM.
            if (parent.is_format_1_checked()) {
                set_write_kurs42_files(outBlockplanAlt, outKursbelegungAlt, outErgebnis, encoding, "ALT_" + sEnc + "", false);
            }
            if (parent.is_format_2_checked()) {
                set_write_kurs42_files(outBlockplanAlt, outKursbelegungAlt, outErgebnis, encoding, "ALT_" + sEnc + "_BOM", true);
            }
            if (parent.is_format_3_checked()) {
                set_write_kurs42_files(outBlockplanNeu, outKursbelegungNeu, outErgebnis, encoding, "NEU_" + sEnc + "", false);
            }
            if (parent.is_format_4_checked()) {
                set_write_kurs42_files(outBlockplanNeu, outKursbelegungNeu, outErgebnis, encoding, "NEU_" + sEnc + "_BOM", true);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            parent.set_debug(ex.getLocalizedMessage());
        }

        // END
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                parent.set_solved(ID, true);
            }
        });
    }

    /**
     * Writes one variant into B_<5-digit ID>_<suffix> below the output folder, after copying every
     * plain file of that folder there as a backup. Folders, including earlier result folders, are
     * not copied, and all lines end with CRLF.
     */
    private void set_write_kurs42_files(LinkedList<String> outBlockplan, LinkedList<String> outKursbelegung, LinkedList<String> outErgebnis, Charset encoding, String sEncoding, boolean withBOM) throws IOException {
        String windows_newline = "\r\n";

        // Backup Eingabedaten
        String sNumber = enlargeNumber(ID, 5);
        String subFolder = "/B_" + sNumber + "_" + sEncoding;
        File fileSubFolder = new File(fileOutFolder + subFolder);
        fileSubFolder.mkdirs();
        for (File source : fileOutFolder.listFiles()) {
            if (source.isFile()) {
                File target = new File(fileSubFolder, source.getName());
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // Write Blockplan
        String filenameBlockplan = fileOutFolder + subFolder + "/Blockplan.txt";
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filenameBlockplan), encoding))) {
            if (withBOM) {
                // The BOM is written as the character U+FEFF, so its bytes depend on the chosen
                // charset.
                bw.write("\uFEFF");
            }
            for (String line : outBlockplan) {
                bw.write(line);
                bw.write(windows_newline);
            }
        }

        // Write Kursbelegungen
        String filenameKursbelegung = fileOutFolder + subFolder + "/Kursbelegung.txt";
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filenameKursbelegung), encoding))) {
            if (withBOM) {
                bw.write("\uFEFF");
            }
            for (String line : outKursbelegung) {
                bw.write(line);
                bw.write(windows_newline);
            }
        }

        // Write Ergebnis
        String filenameErgebnis = fileOutFolder + subFolder + "/Ergebnis_B" + sNumber + ".txt";
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filenameErgebnis), encoding))) {
            if (withBOM) {
                bw.write("\uFEFF");
            }
            for (String line : outErgebnis) {
                bw.write(line);
                bw.write(windows_newline);
            }
        }
    }

    /**
     * Left-pads with zeros: 42 with size 5 gives 00042; longer numbers are returned unchanged.
     */
    private String enlargeNumber(int number, int size) {
        String s = "" + number;
        while (s.length() < size) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Clauses are stored as literal text; Worker adds the terminating 0.
     */
    private void c_1(int x) {
        c_clauses.addLast(x + "");
    }

    private void c_2(int x, int y) {
        c_clauses.addLast(x + " " + y + "");
    }

    private void c_3(int x, int y, int z) {
        c_clauses.addLast(x + "  " + y + " " + z);
    }

    /**
     * Each call takes a fresh variable number and returns its negation about half the time, which
     * randomises polarity; callers only ever use the returned literal and its negation, so meaning
     * is unaffected.
     */
    private int c_new_var() {
        c_vars++;
        if (Math.random() < 0.5) { // zufällig negieren
            return -c_vars;
        }
        return c_vars;
    }

    private LinkedList<Integer> c_new_vars(int size) {
        LinkedList<Integer> list = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            list.addLast(c_new_var());
        }
        return list;
    }

    /**
     * Tseitin OR gate: a new literal z equivalent to x OR y, defined by three clauses.
     */
    private int c_new_var_OR(int x, int y) {
        int z = c_new_var();
        // x => z
        c_2(-x, z);
        // y => z
        c_2(-y, z);
        // z => (x||y)
        c_3(x, y, -z);
        return z;
    }

    /**
     * Tseitin AND gate: a new literal z equivalent to x AND y, defined by three clauses.
     */
    private int c_new_var_AND(int x, int y) {
        int z = c_new_var();
        // z => x
        c_2(x, -z);
        // z => y
        c_2(y, -z);
        // (x&&y) => z
        c_3(-x, -y, z);
        return z;
    }

    /**
     * The at-most-one tree returns a literal equal to the OR of all inputs; forcing it true adds
     * at least one.
     */
    private void c_exactly_one(LinkedList<Integer> list) {
        c_1(c_at_most_one_tree(list));
    }

    // OR_tree: BINARY
    private int c_OR_tree(LinkedList<Integer> list) {
        // Works on a copy so the caller's list stays intact; an empty list yields varFALSE, the OR
        // of nothing.
        list = new LinkedList<Integer>(list);
        if (list.isEmpty()) {
            list.addLast(varFALSE);
        }
        // Combines the first two entries and appends the result, so n inputs need n-1 OR gates;
        // e.g. [a,b,c] gives d = a|b, then c|d.
        while (list.size() >= 2) {
            // paarweise zu einem binären Baum zusammenfassen
            int a = list.pollFirst();
            int b = list.pollFirst();
            // c == a OR b
            int c = c_new_var_OR(a, b);
            // add
            list.addLast(c);
        }
        // Wurzel des Baums
        return list.pollFirst();
    }

    // OR_tree
    private void c_at_least_one(LinkedList<Integer> list) {
        c_1(c_OR_tree(list));
    }

    /**
     * At each level of the pairwise OR tree, the two inputs of a pair may not both be true; since
     * each node equals the OR of its subtree, no two leaves anywhere can both be true. Returns the
     * root, equal to the OR of all inputs.
     */
    private int c_at_most_one_tree(LinkedList<Integer> list) {
        list = new LinkedList<Integer>(list);

        if (list.isEmpty()) {
            list.addLast(varFALSE);
        }

        while (list.size() >= 2) {
            // paarweise zu einem binären Baum zusammenfassen
            int a = list.pollFirst();
            int b = list.pollFirst();
            // x <nand> y
            c_not_both(a, b);
            // c == a OR b
            int c = c_new_var_OR(a, b);
            // add
            list.addLast(c);
        }

        // Wurzel des Baums
        return list.pollFirst();
    }

    // x == y
    private void c_equal(int x, int y) {
        // x => y
        c_2(-x, y);
        // y => x
        c_2(x, -y);
    }

    // x == y If z
    private void c_equal_IF_z(int x, int y, int z) {
        // x => y
        c_3(-x, y, -z);
        // y => x
        c_3(x, -y, -z);
    }

    // not (x and y)
    private void c_not_both(int x, int y) {
        // x => !y
        c_2(-x, -y);
    }

    // not (x and y) if z
    private void c_not_both_IF_z(int x, int y, int z) {
        // x && z => !y
        c_3(-x, -y, -z);
    }

    // z == x or y
    private void c_z_equals_x_or_y(int x, int y, int z) {
        // x => z
        c_2(-x, z);
        // y => z
        c_2(-y, z);
        // z => x or y
        c_3(x, y, -z);
    }

    /**
     * A minimum of 0 or less adds nothing, 1 needs only the OR tree, and a minimum equal to the
     * size forces every literal true. A minimum above the padded size makes the run unsatisfiable.
     */
    private void c_at_least_GENERIC(LinkedList<Integer> list, int minimum) {
        if (minimum <= 0) {
            return;
        }
        if (minimum == 1) {
            c_at_least_one(list);
            return;
        }
        if (minimum == list.size()) {
            for (int x : list) {
                c_1(x);
            }
            return;
        }
        list = new LinkedList<>(list);
        c_at_least_NETWORK(list, minimum);
    }

    /**
     * Checks in order: a maximum at or above the size adds nothing, so an empty list goes no
     * further; 1 uses the pairwise tree, 0 negates every literal, and others sort a copy and cut
     * it.
     */
    private void c_at_most_GENERIC(LinkedList<Integer> list, int maximum) {
        if (maximum >= list.size()) {
            return;
        }
        if (maximum == 1) {
            c_at_most_one_tree(list);
            return;
        }
        if (maximum == 0) {
            for (int x : list) {
                c_1(-x);
            }
            return;
        }
        list = new LinkedList<>(list);
        c_at_most_NETWORK(list, maximum);
    }

    /**
     * 0 forbids all and 1 is exactly-one; larger amounts sort a copy and pin both ends, and an
     * amount above the padded size has no model.
     */
    private void c_exactly_GENERIC(LinkedList<Integer> list, int amount) {
        if (amount == 0) {
            for (int x : list) {
                c_1(-x);
            }
            return;
        }
        if (amount == 1) {
            c_exactly_one(list);
            return;
        }
        list = new LinkedList<>(list);
        c_exactly_NETWORK(list, amount);
    }

    private void c_at_most_NETWORK(LinkedList<Integer> list, int maximum) {
        c_bitonic_sort(list);
        c_force_false_from(list, maximum);
    }

    private void c_at_least_NETWORK(LinkedList<Integer> list, int minimum) {
        c_bitonic_sort(list);
        c_force_true_below(list, minimum);
    }

    /**
     * Cuts both ends of the sorted outputs, e.g. amount 2 on four outputs leaves only [T,T,F,F].
     */
    private void c_exactly_NETWORK(LinkedList<Integer> list, int amount) {
        c_bitonic_sort(list);
        c_force_false_from(list, amount);
        c_force_true_below(list, amount);
    }

    /**
     * Pads to a power of two with varFALSE and replaces the contents in place with the network
     * outputs, true values first; callers that still need the original literals pass a copy.
     */
    private void c_bitonic_sort(LinkedList<Integer> list) {
        c_fill_False_until_power_two(list);
        c_bitonic_sort_power_two(list);
    }

    /**
     * Pads to the smallest power of two not below the size: 5 becomes 8, 1 stays 1, and an empty
     * list gets one varFALSE.
     */
    private void c_fill_False_until_power_two(LinkedList<Integer> list) {
        int size = 1;
        while (size < list.size()) {
            size *= 2;
        }
        while (list.size() < size) {
            list.addLast(varFALSE);
        }
    }

    /**
     * For each window of 2, 4, 8 and so on, a mirrored comparator pass merges the sorted halves,
     * then half-cleaners with steps from window/2 down to 2 finish the merge. Example [F,T,F,T]:
     * window 2 gives [T,F,T,F], the mirrored pass at 4 gives [T,T,F,F], and the step-2 pass keeps
     * it.
     */
    private void c_bitonic_sort_power_two(LinkedList<Integer> list) {
        // after each spiral = direction changes
        for (int window = 2; window <= list.size(); window *= 2) {

            c_bitonic_sort_spiral(list, window);

            // begin with differences
            for (int difference = window / 2; difference >= 2; difference /= 2) {

                c_bitonic_sort_difference(list, difference);
            }
        }
    }

    /**
     * Within each block of size entries, compares the first with the last, the second with the
     * second-to-last, and so on inward.
     */
    private void c_bitonic_sort_spiral(LinkedList<Integer> list, int size) {
        for (int i = 0; i < list.size(); i += size) {
            int i2 = i + size - 1;
            // maybe better in double loop than reversing 'i2'
            for (int i1 = i; i1 < i2; i1++, i2--) {
                c_bitonic_comparator(list, i1, i2);
            }
        }
    }

    /**
     * Within each block of size entries, compares each entry of the first half with the entry half
     * a block later.
     */
    private void c_bitonic_sort_difference(LinkedList<Integer> list, int size) {
        int half = size / 2;
        for (int i = 0; i < list.size(); i += size) {
            for (int j = 0; j < half; j++) {
                c_bitonic_comparator(list, i + j, i + j + half);
            }
        }
    }

    /**
     * Replaces the pair with fresh OR and AND literals; the lower index ends up true whenever
     * either input was, which moves true values to the front. Requires i1 < i2.
     */
    private void c_bitonic_comparator(LinkedList<Integer> result, int i1, int i2) {
        if (i1 >= i2) {
            parent.set_debug("D_Ausgabe: c_bitonic_comparator: " + i1 + "," + i1 + " <-- ERROR!!!");
        }

        int a = result.get(i1);
        int b = result.get(i2);

        // i1 = a|b; i2 = a&b
        result.set(i1, c_new_var_OR(a, b));
        result.set(i2, c_new_var_AND(a, b));
    }

    // ############################# INNER CLASSES #############################

    private final class Worker extends Thread {
        private final JTextArea textArea;
        private Process process = null;

        public Worker(JTextArea textArea) {
            this.textArea = textArea;
        }

        /**
         * Builds the command for the selected solver with the thread count; any other solver type
         * gives an empty list.
         */
        LinkedList<String> get_commands() {
            LinkedList<String> list = new LinkedList<>();
            if (autoSolverType == 1) {
                list.addLast(parent.get_path_to_cryptominisat());
                list.addLast("--threads=" + autoThreads);
            }
            if (autoSolverType == 2) {
                list.addLast(parent.get_path_to_plingeling());
                list.addLast("-t");
                list.addLast("" + autoThreads);
            }
            return list;
        }

        @Override
        public void run() {
            try {
                // Merges the error stream into the output, so one reader sees all solver output.
                ProcessBuilder pb = new ProcessBuilder(get_commands());
                pb.redirectErrorStream(true);
                try {
                    // A failed start, such as a wrong path or an empty command, goes to the
                    // parent, and the thread ends without a result.
                    process = pb.start();
                } catch (Exception ex) {
                    parent.handle_exception(ex);
                    return;
                }

                // CNF an den Solver schreiben und Eingabe schließen
                try (OutputStream in = process.getOutputStream()) {
                    // Header 'p cnf <variables> <clauses>' from the counters at this moment, e.g.
                    // 120 variables and 400 clauses give 'p cnf 120 400'.
                    String header = "p cnf " + c_vars + " " + c_clauses.size();
                    in.write((header + "\n").getBytes());
                    // Removes each clause as it is written, so this instance cannot feed a second
                    // run.
                    while (c_clauses.size() > 0) {
                        String line = c_clauses.pollFirst() + " 0\n";
                        in.write(line.getBytes());
                    }
                }

                // Ausgabe des Solvers lesen
                InputStream out = process.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(out, "UTF-8"));
                boolean[] result = null;
                // Reads while the process runs or buffered output remains; readLine returning null
                // at end of stream also ends the loop.
                while (process.isAlive() || br.ready()) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // Value lines such as 'v 1 -2 3 0' mark positive literals true; negatives and
                    // the closing 0 leave the default false. The array is made on the first value
                    // line only, so state stays null if none arrives, as with an unsatisfiable
                    // answer.
                    if (line.startsWith("v")) {
                        if (result == null) {
                            result = new boolean[c_vars + 1];
                        }
                        String[] split = line.split("\\s+");
                        for (int i = 1; i < split.length; i++) {
                            int k = Integer.parseInt(split[i].trim());
                            if (k > 0) {
                                result[k] = true;
                            }
                        }
                    }
                    else {
                        if (line.startsWith("s SATISFIABLE")) {
                            isSAT = true;
                        }
                        if (line.startsWith("s UNSATISFIABLE")) {
                            isUNSAT = true;
                        }
                        // Other lines go to the console on the event thread, as Swing components
                        // are updated there.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                textArea.append(line + "\n");
                            }
                        });
                    }
                }
                br.close();
                process.waitFor();

                // State ermittelt
                state = result;

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        erzeuge_blockung();
                    }
                });
            } catch (IOException | InterruptedException | NumberFormatException ex) {
                // Messages about closed streams or broken pipes, as when the process is destroyed
                // mid-run, are dropped; other failures are printed.
                if (ex.getMessage().contains("Stream closed") || ex.getMessage().contains("Stream Closed") || ex.getMessage().contains("broken pipe") || ex.getMessage().contains("Dateideskriptor")) {
                    // ignore
                }
                else {
                    ex.printStackTrace();
                }
            }
        }

        // ############################# THREAD STOP METHOD #############################

        private void terminate() {
            // Kills the solver if it has started. If reading then ends without an exception, the
            // report still runs with whatever values were read.
            if (process != null) {
                process.destroy();
            }
        }
    }

    void set_process_terminated() {
        // Stops this run's solver process.
        worker.terminate();
    }

    LinkedList<String> get_fixierungen_kurs_in_schiene() {
        // Returns the live list, which is filled only once erzeuge_blockung has run.
        return this.outRegelnKursInSchiene;
    }

    LinkedList<String> get_fixierungen_schueler_in_kurs() {
        // Returns the live list, which is filled only once erzeuge_blockung has run.
        return this.outRegelnSchuelerInKurs;
    }

    boolean isSAT() {
        return isSAT;
    }

    boolean isUNSAT() {
        return isUNSAT;
    }
}
