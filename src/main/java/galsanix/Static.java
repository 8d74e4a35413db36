/*
 * Holds program-wide constants and helpers: the window title, two input type codes, warning and
 * normal colours, button labels, fonts scaled to the screen height, and functions for
 * screen-relative sizes and positions, opening a web page and zero-padding strings.
 */
package galsanix;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class Static {
    
    final static String TITLE_1 = "bar_Kurs42_To_CNF_2020_06_18a";
    final static String TITLE_2 = "by Max Mustermann";
    final static String TITLE_3 = "kontakt@schule.example";
    final static String TITLE_4 = "Licence: CC0 / MIT";    
    final static String TITLE = TITLE_1 + " (" + TITLE_2 +  ") (" + TITLE_3 + ") (" + TITLE_4 + ")";    
    /**
     * Not final, so other code may change it at run time.
     */
    static long SPLASH_TIME = 4000;
    
    final static int TYPE_KURS42 = 1;
    final static int TYPE_WUNSCHWAHL = 2;
    
    final static Color COLOR_WARNUNG = new Color(255, 160, 122);
    final static Color COLOR_OKAY = Color.WHITE;
    
    /**
     * These fixed-size fonts stay in use if the static block below throws.
     */
    static Font FONT_DEFAULT = new Font("", Font.PLAIN, 12);
    static Font FONT_DEFAULT_SMALLER = new Font("", Font.PLAIN, 9);   
    /**
     * Declared above the static block, so it is already set when the block runs, since static
     * initialisers run in text order.
     */
    static String FONT_NAME = "Colibri";
    static double FONT_FAKTOR = 1.0;
    
    static {
        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();   
            final int fontSize1 = d.height / 90;
            final int fontSize2 = fontSize1 * 3 / 4;
            FONT_DEFAULT = new Font(FONT_NAME, Font.PLAIN, fontSize1);
            FONT_DEFAULT_SMALLER = new Font(FONT_NAME, Font.PLAIN, fontSize2);  
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    final static String BUTTON_FIX_KURS_50x8 = "50x8";
    final static String BUTTON_FIX_KURS_60x8 = "60x8";
    final static String BUTTON_FIX_KURS_70x8 = "70x8";
    final static String BUTTON_FIX_KURS_80x8 = "80x8";
    final static String BUTTON_FIX_KURS_100_To_30 = "100, 90, ..., 30";
    final static String BUTTON_FIX_KURS_100_To_70 = "100, 90, 80, 70";
    final static String BUTTON_FIX_KURS = "FIX";
    final static String BUTTON_FIX_KURS_90x8 = "90x8";
    
    final static String BUTTON_FIX_SUS_40x8 = "40x8";
    final static String BUTTON_FIX_SUS_30x8 = "30x8";
    final static String BUTTON_FIX_SUS_20x8 = "20x8";
    final static String BUTTON_FIX_SUS_10_To_80 = "10, 20, ..., 80";
    final static String BUTTON_FIX_SUS_5_To_40 = "5, 10, ..., 40";
    
    final static String BUTTON_AUTO_SEARCH_KS = "KS";
    final static String BUTTON_AUTO_SEARCH_K = "K";
    final static String BUTTON_AUTO_SEARCH_S = "S";
    

    /**
     * Returns the given fraction of screen width, truncated toward zero.
     */
    static int get_screen_w(double percent) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        return (int) (d.width * percent);
    }
    
    /**
     * X offset that centres a window of the given width fraction: 1920 wide at 0.8 gives 1920 *
     * 0.5 * 0.2 = 192.
     */
    static int get_screen_x(double percent) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        return (int) (d.width * 0.5 * (1.0 - percent));
    }    

    /**
     * Returns the given fraction of screen height, truncated toward zero.
     */
    static int get_screen_h(double percent) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        return (int) (d.height * percent);
    }    
    
    /**
     * Y offset that centres a window of the given height fraction, computed like get_screen_x.
     */
    static int get_screen_y(double percent) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        return (int) (d.height * 0.5 * (1.0 - percent));
    } 
  
    
    /**
     * The string goes through URL then URI, so a malformed address throws before any browser is
     * opened.
     */
    static void open_webpage(String urlString) 
            throws MalformedURLException, URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URL(urlString).toURI());
    }
    
    /**
     * Example: a 1920 x 1080 screen at 0.8 gives a 1536 x 864 rectangle at (192, 108).
     */
    static Rectangle get_centered_rectangle(double percent) {
        Dimension dim1 = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dim2 = new Dimension((int) (dim1.width * percent), (int)(dim1.height * percent));

        int x = (int) ((dim1.getWidth() - dim2.width) / 2);
        int y = (int) ((dim1.getHeight() - dim2.height) / 2);

        return new Rectangle(x, y, dim2.width, dim2.height);
    }
    
    /**
     * Left-pads with zeros up to length: ("7", 3) gives "007"; a string already that long or
     * longer is returned unchanged.
     */
    static String fill_zero(int length, String s) {
        while (s.length() < length) {
            s = "0" + s;
        }
        return s;
    }
    
}
