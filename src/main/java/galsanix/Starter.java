/*
 * Shows the splash screen on the calling thread, then builds the main window on the Swing event
 * thread, centred at 80 percent of the screen, and exits the program when it closes.
 */
package galsanix;

import java.awt.EventQueue;

import javax.swing.JFrame;

public class Starter {

    public static void main(String[] args) {
        
        GUI_Frame.show_splash();
        
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JFrame f = new GUI_Frame();
                f.setBounds(Static.get_centered_rectangle(0.8));
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.setTitle(Static.TITLE);
                f.setVisible(true);                
                f.requestFocusInWindow();
            }
        });        
    }
}
