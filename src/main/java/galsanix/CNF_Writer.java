package galsanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Klasse zum direkten schreiben einer CNF-Datei.
 * WICHTIG: Genutzte Variablen sind ab dem Index 1
 *
 */
public class CNF_Writer {

    /**
     * Highest variable number handed out so far; close() writes it into the header, so every
     * variable must come from c_new_var().
     */
    private int c_vars = 0;
    /**
     * Count of clause lines written; only c_1, c_2 and c_3 raise it, so any other write to bw1
     * would make the header wrong.
     */
    private int c_clauses = 0;
    private File folder = null;
    private String filename = null;
    private BufferedWriter bw1 = null;

    /**
     * reset() forces variable 1 true with a unit clause, so the literal -1 is always false and can
     * serve as padding.
     */
    private final int varTRUE = 1;
    private final int varFALSE = -1;


    CNF_Writer() {
    }


    /**
     * Wird benötigt bevor der CNF_Writer genutzt werden kann.
     * Hier werden die Klauseln in eine Temporäre Datei geschrieben und in {@link #close()} mit der passenden Header-Zeile
     * in eine richtige .cnf - Datei geschrieben.
     *
     * @param folder
     * @param filename
     * @throws IOException
     */
    void reset(File folder, String filename) throws IOException {
        /*
         * Hinweis: c_vars bei 1 starten, da wir immer eine Variable brauchen die wir auf wahr setzen, um damit mit einfachen Unit-Klauseln neue Klauseln anzuhaengen
         * c_clauses: 0 ist richtig!
         */
        this.c_vars = 1;
        this.c_clauses = 0;

        this.folder = folder;
        this.filename = filename;

        // Clauses go to a temporary file first because the header counts are only final in
        // close().
        bw1 = new BufferedWriter(new FileWriter(new File(folder, filename + ".tmp")));
        bw1.write("c Diese Datei wurde erstellt vom Programm 'GalsaNix'");
        bw1.newLine();

        /* Variable 1 auf wahr setzen: -1 dient damit als konstant falsch (z.B. als Fuelleingang) */
        c_1(varTRUE);
    }

    /**
     * Wird benötigt, nachdem der CNF_Writer nicht mehr benötigt wird.
     * Passende Header-Zeile wird in die .cnf - Datei geschrieben, danach der Inhalt der temporären Datei.
     *
     * @throws IOException
     */
    void close() throws IOException {
        // Closing flushes the buffered clauses; the temp file must be complete before it is copied
        // below.
        bw1.close();
        try (BufferedWriter bw2 = new BufferedWriter(new FileWriter(new File(folder, filename + ".cnf")))) {
            String header = "p cnf " + c_vars + " " + c_clauses; /* <Anzahl Variablen> <Anzahl Klauseln> !! Ich starte bei 1! */
            bw2.write(header);
            bw2.newLine();
            try (BufferedReader br2 = new BufferedReader(new FileReader(new File(folder, filename + ".tmp")))) {
                while (br2.ready()) {
                    bw2.write(br2.readLine());
                    bw2.newLine();
                }
            }
        }
    }

    /**
     * liesst .sol - Datei ein und schreibt in einem boolean - Array den Erfüllungszustand der Variablen!
     * Die erste Zeile muss SAT sein, die zweite enthaelt die Belegung.
     *
     * @return boolean - Array (Index = Variable, true = erfuellt)
     */
    boolean[] readSOL() throws IOException, UserException {
        // Sized c_vars + 1 so the index equals the variable number; index 0 stays unused. A
        // literal above c_vars in the .sol file throws ArrayIndexOutOfBoundsException.
        boolean[] tAss = new boolean[c_vars + 1];

        try (BufferedReader br = new BufferedReader(new FileReader(new File(folder, filename + ".sol")))) {
            /* erste Zeile muss unbedingt SAT sein */
            String firstLine = br.readLine();
            if (!firstLine.equals("SAT")) {
                throw new UserException("Fehler beim Lesen der SOL-Datei. Erste Zeile nicht SAT.");
            }
            /* naechste Zeile kommt die Belegung */
            String[] split = br.readLine().split("\\s+");
            for (int j = 0; j < split.length; j++) {
                int k = Integer.parseInt(split[j].trim());
                // Negative literals and the terminating 0 leave the entry false.
                if (k > 0)
                    tAss[k] = true;
            }
        }
        return tAss;
    }

    /**
     * Numbers are handed out row by row, e.g. right after reset, nHor=2 and nVer=3 give
     * [[2,3,4],[5,6,7]].
     */
    int[][] c_new_vars_matrix(int nHor, int nVer) {
        int[][] x = new int[nHor][nVer];
        for (int h = 0; h < nHor; h++) {
            for (int v = 0; v < nVer; v++) {
                x[h][v] = c_new_var();
            }
        }
        return x;
    }

    int[] c_new_vars_array(int nVer) {
        int[] x = new int[nVer];
        for (int v = 0; v < nVer; v++) {
            x[v] = c_new_var();
        }
        return x;
    }

    /**
     * generiert eine neue Var, die in keine Klausel vorkommt!
     */
    int c_new_var() {
        // Numbers are never reused; after reset the first new variable is 2.
        c_vars++;
        return c_vars;
    }


    void c_1(int x) throws IOException {
        c_clauses++;

        // Every clause line ends with 0, as the cnf format requires.
        bw1.write(x + " 0");
        bw1.newLine();
    }

    void c_2(int x, int y) throws IOException {
        c_clauses++;

        bw1.write(x + " " + y + " 0");
        bw1.newLine();
    }

    void c_3(int x, int y, int z) throws IOException {
        c_clauses++;

        bw1.write(x + "  " + y + " " + z + " 0");
        bw1.newLine();
    }


    /**
     * x => y is written as the clause (NOT x OR y).
     */
    void c_implies(int x, int y) throws IOException {
        c_2(-x, y);
    }

    void c_equal(int x, int y) throws IOException {
        c_2(-x, y);
        c_2(x, -y);
    }

    /*
     * Generiert erst das OR der ersten beiden Listenelemente und haengt das Ergebnis hinten an,
     * bis nur noch eine Variable uebrig ist, die dem OR aller Listenelemente entspricht.
     */
    int c_new_var_list_OR(LinkedList<Integer> list) throws IOException {
        // The passed list is consumed. Pairs are taken queue-style, so [a,b,c] gives d=OR(a,b),
        // then OR(c,d). A single element is returned without a new variable; an empty list makes
        // pollFirst return null, which fails on unboxing.
        while (list.size() >= 2) {
            int x = list.pollFirst();
            int y = list.pollFirst();
            int z = c_new_var_OR(x, y);
            list.addLast(z);
        }
		/* hier ist die Liste nur noch ein Element lang, naemlich z */
        return list.pollFirst();
    }

    /*
    * Ziel: Neue Variable erzeugen, die genau dann wahr ist, wenn x oder y wahr ist
    * neue Klauseln:  ( x => z ) AND (y => z) AND (x or y or NOT z)
    * Diese drei zusammen ergeben ( x or y ) <=> z
    * */
    int c_new_var_OR(int x, int y) throws IOException {
        int z = c_new_var();

        c_2(-x, z); /* x => z ist immer vorausgesetzt */
        c_2(-y, z); /* y => z ist immer vorausgesetzt */
        c_3(x, y, -z); /* z => (x or y) */

        return z;
    }

    /*
     * Ziel: Neue Variable erzeugen, die genau dann wahr ist, wenn sowohl x als auch y wahr sind
     */
    int c_new_var_AND(int x, int y) throws IOException {
        int z = c_new_var();

        c_2(x, -z); /* z => x  ist immer vorausgesetzt */
        c_2(y, -z); /* z => y  ist immer vorausgesetzt */
        c_3(-x, -y, z); /* nur (x and y) => z  ist vorausgesetzt*/

        return z;
    }

    /*
     * Ziel: Es ist genau eine der Variablen aus list wahr.
     * Es wird eine ODER-Baumstruktur erstellt, welche sicher macht, dass hoechstens ein x wahr sein darf.
     * Die Wurzel w (ODER aller x'e) wird anschliessend auf wahr gesetzt, also ist mindestens ein x wahr.
     */
    void c_exactly_one(int[] tVars) throws IOException {
        // Copied into a fresh list because c_at_most_one_tree empties the list it gets.
        LinkedList<Integer> tInt = new LinkedList<Integer>();
        for (int i = 0; i < tVars.length; i++) {
            tInt.addLast(tVars[i]);
        }
        c_exactly_one(tInt);
    }

    void c_exactly_one(LinkedList<Integer> tInt) throws IOException {
        int w = c_at_most_one_tree(tInt);

        // With an empty array w is -1, so this adds the clause "-1 0" against the unit clause "1
        // 0": exactly one of nothing is unsatisfiable.
        c_1(w); 			/* unbedingt wahr! */
    }

    /*
     * HILFSMETHODE von c_exactly_one:
     * Es wird eine ODER-Baumstruktur erstellt, welche sicher macht, dass nur höchstens ein x wahr sein darf.
     * Rueckgabe: Variable w mit w <=> (ODER aller Variablen aus list). Leere Liste ergibt falsch.
     */
    int c_at_most_one_tree(LinkedList<Integer> tInt) throws IOException {
        // The padding false gives an empty list a result literal without adding clauses.
        if (tInt.isEmpty()) {
            tInt.addLast(varFALSE);
        }

        while (tInt.size() >= 2) {
            int x = tInt.pollFirst();
            int y = tInt.pollFirst();
            int z = c_new_var();

            // Each z is the OR of a whole subtree, so "not both" at a higher level forbids two
            // true variables in different subtrees. Example: [a,b,c,d] gives not(a,b), not(c,d),
            // z1=a|b, z2=c|d, not(z1,z2).
            c_not_both(x, y);
            c_z_equals_x_or_y(x, y, z);

            tInt.addLast(z);
        }
		/* hier ist die Liste nur noch ein Element lang, naemlich z */
        return tInt.pollFirst();
    }

    /*
     * Es sind nie x und y wahr.
     * NOT (x and y) = NOT x OR NOT y  ===  ( NOT x or NOT y )
     */
    void c_not_both(int x, int y) throws IOException {
        c_2(-x, -y);
    }

    /*
     * Nur wenn x und y beide NICHT wahr sind, dann ist auch z NICHT WAHR, d.h. z <=> (x or y).
     * Klauseln:
     *   x => z
     *   y => z
     *   z => (x or y)
     */
    void c_z_equals_x_or_y(int x, int y, int z) throws IOException {
		/* x => z */
        c_2(-x, z);

		/* y => z */
        c_2(-y, z);

		/* z => (x o. y) */
        c_3(x, y, -z);
    }


    /*
     * Dieses Teil erzeugt ein bitonisches Sortiernetzwerk.
     *
     * Ziel: neue Variablen in sortierter Reihenfolge (wahre Variablen zuerst).
     *
     * Input: list kann beliebig viele Variablen enthalten.
     * Output: sortiertes Array (Laenge auf Zweierpotenz aufgefuellt). */

    int[] c_sort(LinkedList<Integer> list) throws IOException {
        int[] input = new int[list.size()];
        for (int i = 0; i < input.length; i++) {
            input[i] = list.get(i);
        }
        return c_bitonic_sort(input);
    }

    /*
     * Setzt bereits sortiertes Array sort mit maximal m wahr.
     */
    void c_at_most_NETWORK_already_sorted(int[] sort, int m) throws IOException {
        // The true values are at the front, so making every position from m on false allows at
        // most m true. If m is at least the length, nothing is added.
        for (int i = m; i < sort.length; i++) {
            c_1(-sort[i]);
        }
    }

    /*
     * Setzt tInt unter Benutzung der Sortierung mit maximal m wahr.
     */
    void c_at_most_NETWORK(LinkedList<Integer> tInt, int m) throws IOException {
        if (m >= tInt.size()) return; /* da brauche ich also gar nichts machen */
        if (m < 0) { c_1(varFALSE); return; } /* weniger als 0 wahr geht nicht: unerfuellbar */
        int[] input = new int[tInt.size()];
        for (int i = 0; i < input.length; i++) {
            input[i] = tInt.get(i);
        }

        int[] sort = c_bitonic_sort(input);
        for (int i = m; i < sort.length; i++) {
            c_1(-sort[i]); /* also nur maximal m Stueck wahr */
        }
    }

    void c_at_least_NETWORK_already_sorted(int[] sort, int m) throws IOException {
        // m larger than sort.length forces varFALSE true, which is unsatisfiable.
        for (int i = 0; i < m; i++) {
            c_1(i < sort.length ? sort[i] : varFALSE);
        }
    }

    void c_at_least_NETWORK(LinkedList<Integer> tInt, int m) throws IOException {
        // A minimum of zero or less holds anyway, so no clauses are needed.
        if (m <= 0) {
            System.out.println("c_at_least_NETWORK: minimum = " + m);
            return;
        }
        /* umdrehen: maximal #SK-m viele koennen erfuellt werden (also genau #SK-m mind. nicht) */
        LinkedList<Integer> tReverse = new LinkedList<Integer>();
        // At least m of n true equals at most n-m of the negations true, e.g. n=5 and m=2 means at
        // most 3 negations true.
        for (int i : tInt) {
            tReverse.addLast(-i);
        }
        c_at_most_NETWORK(tReverse, tInt.size() - m);
    }

    private int[] c_bitonic_sort(int[] input) throws IOException {
        /*
         * WICHTIG: Bitonic-Sort funktioniert nur bei Eingaengen, deren Anzahl eine Zweierpotenz ist.
         * Sonst werden einfach leere Hilfseingaenge (mit -1, also falsch) angehaengt!
         */

        int k = 1;
        // k is the smallest power of two that is at least the length. Length 5 gives 8 with three
        // -1 pads; length 0 gives [-1].
        while (k < input.length) {
            k *= 2;
        }
        int[] output = new int[k];
        for (int i = 0; i < k; i++) {
            output[i] = i < input.length ? input[i] : varFALSE;
        }
        c_bitonic_sort_power_two(output);
        return output;
    }

    private void c_bitonic_sort_power_two(int[] output) throws IOException {
        // For length 8 the stages are: stairs 2 spiral; stairs 4 spiral, diff 2; stairs 8 spiral,
        // diff 4, diff 2.
        for (int stairs = 2; stairs <= output.length; stairs *= 2) {
            c_bitonic_sort_spiral(output, stairs);
            for (int diff = stairs / 2; diff >= 2; diff /= 2) {
                c_bitonic_sort_difference(output, diff);
            }
        }
    }

    private void c_bitonic_sort_spiral(int[] output, int stairs) throws IOException {
        for (int start = 0; start < output.length; start += stairs) {
            int end = start + stairs - 1;
            // Pairs each position with its mirror inside a block of size stairs.
            for (int i1 = start, i2 = end; i1 < i2; i1++, i2--) { /* i2 ist spiegelverkehrt zu i1 zu betrachten! */
                c_bitonic_comparator(output, i1, i2);
            }
        }
    }

    private void c_bitonic_sort_difference(int[] output, int diff) throws IOException {
        int e_diff = diff / 2;
        for (int start = 0; start < output.length; start += diff) {
            for (int n = 0; n < e_diff; n++) {
                // Compares positions e_diff apart inside each block of size diff.
                c_bitonic_comparator(output, start + n, start + n + e_diff);
            }
        }
    }

    private void c_bitonic_comparator(int[] output, int i1, int i2) throws IOException {
        if (i1 >= i2) System.out.println("ERROR INDEX SHOULD BE SMALLER!!!");
        int old1 = output[i1];
        int old2 = output[i2];
        // OR goes to the lower index and AND to the higher one, so true values move forward. Each
        // comparator adds 2 new variables and 6 clauses, and the array now holds these new
        // variables.
        output[i1] = c_new_var_OR(old1, old2);
        output[i2] = c_new_var_AND(old1, old2);
    }

}
