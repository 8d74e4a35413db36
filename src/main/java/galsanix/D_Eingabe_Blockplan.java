/*
 * Holds one Blockplan course with its 1-based Schiene. compareTo puts LK courses first, then
 * orders by name and ignores schiene, so a TreeSet keeps one entry per name.
 */
package galsanix;

public class D_Eingabe_Blockplan implements Comparable<D_Eingabe_Blockplan> {

    final String kursName;
    final int schiene;
    final boolean isLK;

    D_Eingabe_Blockplan(String kursName, int schiene) {
        this.kursName = kursName;
        this.schiene = schiene;
        isLK = this.kursName.contains("LK");
    }

    @Override
    public int compareTo(D_Eingabe_Blockplan o) {
        if (isLK && !o.isLK) {
            return -1;
        }
        if (!isLK && o.isLK) {
            return 1;
        }
        return kursName.compareTo(o.kursName);
    }
}
