/*
 * Builds one course-assignment record from a split input row: each cell is cleaned, the first four
 * cells form a semicolon-joined person key and the fifth cell is the course name.
 */
package galsanix;

import java.util.LinkedList;

public class D_Kursbelegung {    
    
    final String name;
    final String vorname;
    final String geburtsdatum;
    final String geschlecht;
    final String sKey;
    final String sKursname;
    final LinkedList<D_Kurs> listK;
    
    public D_Kursbelegung(String[] data) {
        this.listK = new LinkedList<D_Kurs>();
        
        // The pattern removes at most one double quote at the start and one at the end, so
        // "\"Meier\"" becomes Meier; the caller's array is changed in place, and a row with fewer
        // than five cells throws.
        final String regDoubleQuotes = "^\"|\"$";        
        for (int i = 0; i < data.length; i++) {
            data[i] = data[i].trim().replaceAll(regDoubleQuotes, "");
        }
        
        this.name = data[0];                
        this.vorname = data[1];
        this.geburtsdatum = data[2];
        this.geschlecht = data[3];
        
        // The key uses the same field order as D_Schueler.key, so equal people yield equal
        // strings.
        this.sKey = name + ";" + vorname + ";" + geburtsdatum + ";" + geschlecht;        
        this.sKursname = data[4];
        
    }     

    @Override
    public String toString() {
        return "Kursbelegung:" + this.sKey + " --> " + this.sKursname;
    }
    
    
    
}
