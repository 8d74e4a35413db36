/*
 * Parses one Fachwahlen row: columns 0 to 3 identify the student and form sKey, the key D_Eingabe
 * uses to find the student in mapS, and columns 4 and 5 give subject and course type. The
 * constructor strips quotes from the caller's array in place.
 */
package galsanix;

import java.util.LinkedList;

public class D_Fachwahlen {

    final String name;
    final String vorname;
    final String geburtsdatum;
    final String geschlecht;
    final String sKey;
    final String fach;
    final String art;
    final String fachart;
    final String kursArt;

    final LinkedList<D_Kurs> listK = new LinkedList<>();

    public D_Fachwahlen(String[] data) {
        String regDoubleQuotes = "^\"|\"$";
        for (int i = 0; i < data.length; ++i) {
            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
        }
        this.name = data[0];
        this.vorname = data[1];
        this.geburtsdatum = data[2];
        this.geschlecht = data[3];
        this.sKey = name + ";" + vorname + ";" + geburtsdatum + ";" + geschlecht;
        this.fach = data[4];
        this.art = convertArt(data[5]);
        this.fachart = fach + ";" + art;
        this.kursArt = data[5];
    }

    @Override
    public String toString() {
        return "Wahl:" + fachart;
    }

    /**
     * Maps LK1 and LK2 to "LK" and GKM, GKS, AB3 and AB4 to "GK", so fachart matches the
     * "fach;art" key built from courses. Any other code passes through unchanged, while kursArt
     * keeps the raw code for isKursart.
     */
    private String convertArt(String s) {
        if (s.equals("LK1")) {
            return "LK";
        }
        if (s.equals("LK2")) {
            return "LK";
        }
        if (s.equals("GKM")) {
            return "GK";
        }
        if (s.equals("GKS")) {
            return "GK";
        }
        if (s.equals("AB3")) {
            return "GK";
        }
        if (s.equals("AB4")) {
            return "GK";
        }
        return s;
    }

    boolean isKursart(String sKursart) {
        return this.kursArt.equals(sKursart);
    }
}
