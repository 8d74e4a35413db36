/*
 * Parses one Kurse row, taking key from column 0, subject from 1, name from 2, teacher from 3 and
 * type from 6. It also stores the Schiene range chosen in two combo-box models. From that range it
 * emits solver constraints that place the course in exactly one allowed Schiene. It also bounds
 * the course's student count around an even share.
 */
package galsanix;

import java.io.IOException;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;

public final class D_Kurs {

    final int kIndex;
    final String key;
    final String fach;
    final String art;
    final String name;
    final String lehrkraft;
    final String fachart;
    int schienen_anzahl = 1;
    DefaultComboBoxModel<Integer> schieneMin = new DefaultComboBoxModel<>();
    DefaultComboBoxModel<Integer> schieneMax = new DefaultComboBoxModel<>();
    D_FachArt dfa = null;

    public D_Kurs(int index, String[] data) {
        String regDoubleQuotes = "^\"|\"$";
        for (int i = 0; i < data.length; ++i) {
            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
        }
        this.kIndex = index;
        this.key = data[0];
        this.fach = data[1];
        this.art = data[6];
        this.name = data[2];
        this.lehrkraft = data[3];
        this.fachart = fach + ";" + art;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Offers Schienen 1 to last in both models. When any LK exists, LK courses default to Schienen
     * 1 to 2 and all others to 3 to last; without LK every course defaults to 1 to last.
     */
    void resetSchienen(int last, boolean existLK) {
        schieneMin.removeAllElements();
        schieneMax.removeAllElements();
        for (int i = 1; i <= last; ++i) {
            schieneMin.addElement(i);
            schieneMax.addElement(i);
        }
        if (existLK) {
            if (isLK()) {
                schieneMin.setSelectedItem(1);
                schieneMax.setSelectedItem(2);
            } else {
                schieneMin.setSelectedItem(3);
                schieneMax.setSelectedItem(last);
            }
        } else {
            schieneMin.setSelectedItem(1);
            schieneMax.setSelectedItem(last);
        }
    }

    int getSchieneMin() {
        return (Integer) schieneMin.getSelectedItem();
    }

    int getSchieneMax() {
        return (Integer) schieneMax.getSelectedItem();
    }

    /**
     * mKS[kIndex][j] is the course's variable for Schiene j. The selected 1-based bounds are made
     * zero-based, so a range of 3 to 5 keeps j = 2..4. Variables outside the range go negated to
     * cnf.c_1, and the kept ones go to cnf.c_exactly_one.
     */
    void regel_genau_eine_schiene(CNF_Writer cnf, int[][] mKS) throws IOException {
        int schienen = mKS[kIndex].length;
        int min = ((Integer) schieneMin.getSelectedItem()) - 1;
        int max = ((Integer) schieneMax.getSelectedItem()) - 1;
        LinkedList<Integer> list = new LinkedList<>();
        for (int j = 0; j < schienen; ++j) {
            if (j >= min && j <= max) {
                list.addLast(mKS[kIndex][j]);
            } else {
                cnf.c_1(-mKS[kIndex][j]);
            }
        }
        cnf.c_exactly_one(list);
    }

    void regel_kursgroessen(CNF_Writer cnf, int mSK[][]) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Collects the student variables for which ds.hatFachwahl(this) holds. The share is their
     * count divided by n, plus one when i is below the remainder. With 23 students, n = 3 and i =
     * 0 the share is 8. With avgDifMin and avgDifMax of 2 that gives bounds 6 to 10 for the two
     * NETWORK calls.
     */
    void regel_kursgroessen(CNF_Writer cnf, int[][] mSK, D_Schueler[] dSchueler, Integer avgDifMin, Integer avgDifMax, int i, int n) throws IOException {
        LinkedList<Integer> vars = new LinkedList<>();
        for (D_Schueler ds : dSchueler) {
            if (ds.hatFachwahl(this)) {
                vars.addLast(mSK[ds.sIndex][kIndex]);
            }
        }

        int optSuS = vars.size() / n;
        int restSuS = vars.size() % n;
        if (i < restSuS) {
            ++optSuS;
        }

        int min = optSuS - avgDifMin;
        int max = optSuS + avgDifMax;
        cnf.c_at_least_NETWORK(vars, min);
        cnf.c_at_most_NETWORK(vars, max);
    }

    boolean isLK() {
        return art.equals("LK");
    }
}
