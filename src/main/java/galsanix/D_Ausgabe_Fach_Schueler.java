/*
 * Lists, for one subject type, each of its courses with the students placed in it. The constructor
 * sorts a copy of all students. It then walks each course of the subject and adds a line for each
 * student whose course variable is true. toString concatenates the lines, and compareTo puts LK
 * subjects first and then orders by fachart.
 */
package galsanix;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class D_Ausgabe_Fach_Schueler implements Comparable<D_Ausgabe_Fach_Schueler> {
    private final D_FachArt fach_art;
    private final LinkedList<String> listOut;

    D_Ausgabe_Fach_Schueler(D_FachArt dfa, D_Ausgabe da) {
        fach_art = dfa;

        listOut = new LinkedList<>();

        //SuS alphabetisch sortieren!
        LinkedList<D_Schueler> listS = new LinkedList<>(da.listS);
        Collections.sort(listS, new Comparator<D_Schueler>() {
            @Override
            public int compare(D_Schueler o1, D_Schueler o2) {
                int cmpN = o1.name.compareTo(o2.name);
                if (cmpN != 0) return cmpN;
                int cmpV = o1.vorname.compareTo(o2.vorname);
                if (cmpV != 0) return cmpV;
                return Integer.compare(o1.sIndex, o2.sIndex);
            }
        });

        for (D_Kurs dk : dfa.listK) {
            listOut.addLast("\n" + dk.name + "\n");
            for (D_Schueler ds : listS) {
                // Students with no entry for this course are skipped, so get never yields null
                // here to be unboxed into an int.
                if (da.mapSchuelerInKurs.get(ds).containsKey(dk)) {
                    int varFK = da.mapSchuelerInKurs.get(ds).get(dk);
                    if (da.isTrue(varFK)) {

                        String line = "" + ds.key + ", " + ds.getKursArt(dk);
                        //Bei LKs: geh alle weiteren LKs des Schuelers durch
                        if (dk.isLK()) {
                            for (D_Kurs dk2 : da.mapSchuelerInKurs.get(ds).keySet()) {
                                if (dk2.isLK() && dk2 != dk) {
                                    if (da.isTrue(da.mapSchuelerInKurs.get(ds).get(dk2))) {
                                        line += " (" + dk2.name + ")";
                                    }
                                }
                            }
                        }
                        listOut.addLast("    " + line + "\n");
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : listOut) sb.append(line);
        return sb.toString();
    }

    @Override
    public int compareTo(D_Ausgabe_Fach_Schueler o) {
        if (fach_art.isLK() && !o.fach_art.isLK()) return -1;
        if (!fach_art.isLK() && o.fach_art.isLK()) return 1;
        return fach_art.fachart.compareTo(o.fach_art.fachart);
    }
}
