/*
 * Represents one student read from an input row and writes that student's clauses through
 * CNF_Writer. The constructor cleans the row, builds a semicolon-joined key and rejects names with
 * outer spaces; listFW starts empty and is what the rule methods and lookups read.
 * regel_nicht_gewaehlte_kurse forbids every course outside the student's choices, and
 * regel_fachwahlen puts each chosen subject into exactly one rail and exactly one of its courses,
 * linking the student's course variable in mSK to the course's rail variable in mKS. compareTo
 * orders students by adjusted surname, then first name, then index.
 */
package galsanix;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class D_Schueler implements Comparable<D_Schueler>{

    final int sIndex;
    final String name;
    final String vorname;
    final String geburtsdatum;
    final String geschlecht;
    final String key;
    final LinkedList<D_Fachwahlen> listFW;
    final LinkedList<D_FachArt> listFA;

    public D_Schueler(int sIndex, String[] data) throws UserException {

        this.listFW = new LinkedList<D_Fachwahlen>();
        this.listFA = new LinkedList<D_FachArt>();

        // Trimming runs before quote removal, so spaces inside quotes survive and are caught by
        // the checks below.
        final String regDoubleQuotes = "^\"|\"$";
        for (int i = 0; i < data.length; i++) {
            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
        }
        
        this.sIndex = sIndex;
        // Cells 5, 6, 8 and 2 are read, so the row needs at least nine cells or an index exception
        // is thrown.
        this.name = data[5];
        this.vorname = data[6];
        this.geburtsdatum = data[8];
        this.geschlecht = data[2];
        
        this.key = name + ";" + vorname + ";" + geburtsdatum + ";" + geschlecht;

        // Example: the cell "\" Anna\"" is trimmed unchanged, then loses its quotes to become "
        // Anna", which fails this test and throws UserException.
        if ( ! this.vorname.trim().equals(this.vorname) ) {
            System.out.println("'" + this.vorname + "'");
            System.out.println("'" + this.vorname.trim() + "'");
            throw new UserException("Schüler '" + this.key + "' hat Leerzeichen (vorne oder hinten) im Vornamen!");
        }
        if ( ! this.name.trim().equals(this.name) ) {
            throw new UserException("Schüler '" + this.key + "' hat Leerzeichen (vorne oder hinten) im Nachnamen!");
        }
        if ( ! this.geburtsdatum.trim().equals(this.geburtsdatum) ) {
            throw new UserException("Schüler '" + this.key + "' hat Leerzeichen (vorne oder hinten) im Geburtsdatum!");
        }
        if ( ! this.geschlecht.trim().equals(this.geschlecht) ) {
            throw new UserException("Schüler '" + this.key + "' hat Leerzeichen (vorne oder hinten) im Geschlecht!");
        }
        
    }

    /**
     * True as soon as any chosen subject has a fachart equal to the course's fachart.
     */
    boolean hatFachwahl(D_Kurs dk) {
        for (D_Fachwahlen dfw : this.listFW) {
            if (dfw.fachart.equals(dk.fachart)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getKursArt, every subject with a matching fachart is checked, not only the first one.
     */
    boolean isKursart(D_Kurs dk, String sKursart) {
        for (D_Fachwahlen dfw : this.listFW) {
            if (dfw.fachart.equals(dk.fachart)) {
                if (dfw.isKursart(sKursart)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A course with no matching subject yields "???" from getKursArt and so counts as not Abitur.
     */
    boolean isAbitur(D_Kurs dk) {
        String kursArt = this.getKursArt(dk);
        return kursArt.equals("AB3") || kursArt.equals("AB4");
    }

    /**
     * Returns the Kursart of the first matching subject, or the marker "???" when none matches.
     */
    String getKursArt(D_Kurs dk) {
        for (D_Fachwahlen dfw : this.listFW) {
            if (dfw.fachart.equals(dk.fachart)) {
                return dfw.kursArt;
            }
        }
        return "???";
    }

    /**
     * For every course index in this student's row of mSK, a unit clause sets the variable false
     * unless some chosen subject lists a course with that index.
     */
    void regel_nicht_gewaehlte_kurse(CNF_Writer cnf, int[][] mSK) throws IOException {
        for (int iK = 0; iK < mSK[sIndex].length; iK++) {
            boolean gefunden = false;
            for (D_Fachwahlen df : this.listFW) {
                for (D_Kurs dk : df.listK) {
                    if (dk.kIndex == iK) {
                        gefunden = true;
                    }
                }
            }
            if (!gefunden) {
                cnf.c_1(-mSK[sIndex][iK]);
            }
        }
    }

    /**
     * mKS must have at least one row, and its first row's length is taken as the rail count for
     * all courses.
     */
    void regel_fachwahlen(CNF_Writer cnf, int[][] mSK, int[][] mKS) throws IOException {

        final int schienen = mKS[0].length;
        HashMap<D_Fachwahlen, int[]> mapFachSchiene = new HashMap<D_Fachwahlen, int[]>();
        
        // Each subject gets its own fresh set of rail variables, exactly one of which may be true.
        for (D_Fachwahlen df : this.listFW) {
            int[] schienenVars = cnf.c_new_vars_array(schienen);
            mapFachSchiene.put(df, schienenVars);
            cnf.c_exactly_one(schienenVars);                                          
        }

        
        // Per rail, at most one subject may use it; e.g. three subjects and eight rails give three
        // exactly-one groups of eight and eight at-most-one groups of three.
        for (int s = 0; s < schienen; s++) {
            LinkedList<Integer> spalte = new LinkedList<Integer>();
            for (D_Fachwahlen df : this.listFW) {
                spalte.addLast(mapFachSchiene.get(df)[s]);
            }
            cnf.c_at_most_one_tree(spalte);
        }

        
        
        // The student attends exactly one of the listed courses of each chosen subject.
        for (D_Fachwahlen df : this.listFW) {
            LinkedList<Integer> list = new LinkedList<Integer>();
            for (D_Kurs dk : df.listK) {
                list.addLast(mSK[sIndex][dk.kIndex]);
            }
            cnf.c_exactly_one(list);
        }

        // The two clauses read: subject in rail s and student in course imply course in rail s,
        // and the reverse, so a taken course's rail always equals its subject's rail.
        for (D_Fachwahlen df : this.listFW) {
            final int[] fachSchiene = mapFachSchiene.get(df);
                        
            for (D_Kurs dk : df.listK) {
                for (int s = 0; s < schienen; s++) {
                    cnf.c_3(
                            -fachSchiene[s], 
                            -mSK[sIndex][dk.kIndex],
                             mKS[dk.kIndex][s]
                    );
                    cnf.c_3(
                            -mKS[dk.kIndex][s],
                            -mSK[sIndex][dk.kIndex],
                             fachSchiene[s]
                    );
                }
            }
        }
    }

    /**
     * Only surnames pass through substitute; ties fall to first name, then to sIndex, so two
     * students compare equal only with the same index.
     */
    @Override
    public int compareTo(D_Schueler o) {
        
        final String name1 = substitute(name);
        final String name2 = substitute(o.name);
        
        final int cmpN = name1.compareTo(name2);
        if (cmpN != 0) return cmpN;
        
        final int cmpV = vorname.compareTo(o.vorname);
        if (cmpV != 0) return cmpV;
        
        return Integer.compare(sIndex, o.sIndex);
    }        
    
    /**
     * Example: "Šimek" compares as "Simek", and "van Berg" or "Von Berg" compares as "Berg"; the
     * prefix check ignores case.
     */
    private String substitute(String name) {
        if (name.startsWith("Š")) {
            return "S" + name.substring(1);
        } else if (name.toLowerCase().startsWith("von ") || name.toLowerCase().startsWith("van ")) {
            return name.substring(4);
        } else {
            return name;
        }
    }    
}
