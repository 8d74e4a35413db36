/*
 * Pairs two D_Kurs objects with one boolean flag; toString joins both courses with "und" and
 * labels the pair "unbedingt" when the flag is true, otherwise "niemals".
 */
package galsanix;

public class D_Kurs_Zusammen {
    
    final D_Kurs k1;
    final D_Kurs k2;
    final boolean zusammen;
    
    public D_Kurs_Zusammen(D_Kurs   k1, 
                           D_Kurs   k2, 
                           boolean  zusammen) {
        
        this.k1 = k1;
        this.k2 = k2;
        this.zusammen = zusammen;
    }

    @Override
    public String toString() {
        return k1.toString() + " und " + k2.toString() + " : " + (zusammen ? "unbedingt" : "niemals");
    }
    
}
