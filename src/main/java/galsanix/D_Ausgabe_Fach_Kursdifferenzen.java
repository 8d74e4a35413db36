/*
 * Builds the printed report for one subject type. The constructor counts, for each course, how
 * many of the subject's students are marked true for that course, keeps the spread between the
 * largest and smallest count, and stores one heading line plus one line per course. toString joins
 * these lines, and compareTo orders the reports.
 */
package galsanix;

import java.util.LinkedList;

public class D_Ausgabe_Fach_Kursdifferenzen implements Comparable<D_Ausgabe_Fach_Kursdifferenzen> {
    final D_FachArt fach_art;
    private final int kurs_differenz;
    private final LinkedList<String> listOut;

    D_Ausgabe_Fach_Kursdifferenzen(D_FachArt dfa, D_Ausgabe da) {
        fach_art = dfa;

        listOut = new LinkedList<>();

        //Kursdifferenz ausrechnen fuer spaeteres sortieren
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (D_Kurs dk : dfa.listK) {
            int summe = 0;
            for (D_Schueler ds : dfa.listS) {
                int varSK = da.mapSchuelerInKurs.get(ds).get(dk);
                if (da.isTrue(varSK)) summe++;
            }
            min = (summe < min ? summe : min);
            max = (summe > max ? summe : max);
        }
        kurs_differenz = max - min;

        listOut.addLast(dfa.fachart + " hat Kursdifferenz " + kurs_differenz + "\n");
        // The per-course counts are computed a second time here for the output lines, in the same
        // listK order as above.
        for (D_Kurs dk : dfa.listK) {
            int summe = 0;
            for (D_Schueler ds : dfa.listS) {
                int varSK = da.mapSchuelerInKurs.get(ds).get(dk);
                if (da.isTrue(varSK)) summe++;
            }
            listOut.addLast("    " + dk.name + " (" + summe + " SuS)\n");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : listOut) sb.append(line);
        return sb.toString();
    }

    @Override
    public int compareTo(D_Ausgabe_Fach_Kursdifferenzen o) {
        if (fach_art.isLK() && !o.fach_art.isLK()) return -1;
        if (!fach_art.isLK() && o.fach_art.isLK()) return 1;

        //hoehere Differenz nach oben
        if (kurs_differenz > o.kurs_differenz) return -1;
        if (kurs_differenz < o.kurs_differenz) return 1;

        return fach_art.fachart.compareTo(o.fach_art.fachart);
    }
}
