/*
 * Starts the program through Starter.main and checks the main window it shows. Also runs
 * galsanix.Test.main and checks the UTF-8 text it prints.
 */
package galsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class StartTest {

    @Test
    public void startZeigtFensterMitWillkommenUndAnleitung() throws Exception {
        // A short splash keeps the test fast; the static value stays changed for later tests in
        // the same JVM.
        Static.SPLASH_TIME = 10;
        Starter.main(new String[0]);
        // Starter.main may return before the window is visible, so the frame list is polled.
        GUI_Frame f = TestHilfe.warte(() -> {
            for (Frame fr : Frame.getFrames()) {
                if (fr instanceof GUI_Frame && fr.isVisible()) {
                    return (GUI_Frame) fr;
                }
            }
            return null;
        });
        JTabbedPane tabs = TestHilfe.tabs(f);
        assertEquals(Static.TITLE, f.getTitle());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Willkommen", tabs.getTitleAt(0));
        assertEquals("Anleitung", tabs.getTitleAt(1));
        f.dispose();
    }

    @Test
    public void testMainZeigtUtf8AlsIsoGelesen() throws Exception {
        PrintStream alt = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured as UTF-8 and always restored in the finally block.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            galsanix.Test.main(new String[0]);
        } finally {
            System.setOut(alt);
        }
        String[] zeilen = out.toString(StandardCharsets.UTF_8).split("\\r?\\n");
        assertEquals("Ü (1)", zeilen[0]);
        assertTrue(zeilen[1].endsWith("(2)"));
    }
}
