/*
 * Prints one character and its length, then the same text after encoding it as UTF-8 and decoding
 * those bytes as ISO-8859-1.
 */
package galsanix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Test {
    
    private static final Charset CHAR_SET_ISO = StandardCharsets.ISO_8859_1;
    private static final Charset CHAR_SET_UTF_8 = StandardCharsets.UTF_8;    

    public static void main(String[] args) {
        
        String line1 = "Ü";
        
        
        // "Ü" takes two bytes in UTF-8, and ISO-8859-1 turns each byte into one char, so line2 has
        // length 2.
        String line2 = new String(line1.getBytes(CHAR_SET_UTF_8), CHAR_SET_ISO);
        
        System.out.println(line1 + " (" + line1.length() + ")");
        System.out.println(line2 + " (" + line2.length() + ")");
    }
}
