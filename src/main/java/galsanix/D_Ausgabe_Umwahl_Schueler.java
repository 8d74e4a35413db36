/*
 * Builds the line saying that a student lacks a subject type. For a non-LK subject this is one
 * plain sentence. For an LK subject the line also names each other LK subject, either as also
 * missing or through the courses of it the student is placed in. compareTo puts LK entries first
 * and then orders by student.
 */
package galsanix;

import java.util.LinkedList;

public class D_Ausgabe_Umwahl_Schueler implements Comparable<D_Ausgabe_Umwahl_Schueler> {
    private final D_Schueler ds;
    final D_FachArt fach_art;
    private final LinkedList<String> listOut;

    D_Ausgabe_Umwahl_Schueler(D_Schueler ds, D_FachArt dfa, D_Ausgabe da) {
        this.ds = ds;
        fach_art = dfa;

        listOut = new LinkedList<>();
        if (!dfa.isLK()) {
            listOut.addLast(ds.key + " hat nicht " + dfa.fachart + "!\n");
        } else {
            // The line grows piece by piece and gets its closing "!" only after all other LK
            // subjects have been checked.
            String line = ds.key + " hat nicht " + dfa.fachart + "";
            for (D_FachArt dfa2 : da.mapSchuelerHatNichtFach.get(ds).keySet()) {
                if (dfa2.isLK() && dfa2 != dfa) {
                    int varU = da.mapSchuelerHatNichtFach.get(ds).get(dfa2);
                    if (da.isTrue(varU)) { //auch nicht!
                        line += ", auch nicht " + dfa2.fachart;
                    } else {
                        // When the other LK is not marked as missing, each of its courses whose
                        // variable is true for this student is named after "aber".
                        for (D_Kurs dk : dfa2.listK) {
                            if (da.isTrue(da.mapSchuelerInKurs.get(ds).get(dk))) {
                                line += ", aber " + dk.name; //und besucht stattdessen
                            }
                        }
                    }
                }
            }
            listOut.addLast(line + "!\n");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : listOut) sb.append(line);
        return sb.toString();
    }

    @Override
    public int compareTo(D_Ausgabe_Umwahl_Schueler o) {
        if (fach_art.isLK() && !o.fach_art.isLK()) return -1;
        if (!fach_art.isLK() && o.fach_art.isLK()) return 1;

        //nach SuS sortieren
        int cmpN = ds.name.compareTo(o.ds.name);
        if (cmpN != 0) return cmpN;
        int cmpV = ds.vorname.compareTo(o.ds.vorname);
        if (cmpV != 0) return cmpV;
        return Integer.compare(ds.sIndex, o.ds.sIndex);
    }
}
