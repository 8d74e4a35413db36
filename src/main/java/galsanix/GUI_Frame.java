/*
 * Builds the main Swing window: a tabbed pane whose first tab holds the two solver command fields,
 * the import button and a read-only message area, and whose second tab holds the instructions
 * panel. The import button asks for a directory and passes it to a new GUI_Panel_Eingabe, which is
 * appended as a further tab and selected. Child panels call back into the frame to append
 * messages, report exceptions, close their own tab and read the solver paths. The paths are read
 * from the text fields each time they are asked for, not captured at import.
 */
package galsanix;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Hauptfenster: ein Register "Willkommen" mit den Pfaden zu den SAT-Solvern, dem Import eines
 * Export-Ordners und den Meldungen, ein Register "Anleitung" und je importiertem Ordner ein
 * weiteres Register.
 */
public class GUI_Frame extends javax.swing.JFrame {

    public GUI_Frame() {
        // Creates and lays out all components; title, size and visibility are not set here, so the
        // caller must set them.
        initComponents();
    }

    /**
     * Zeigt den Startbildschirm für Static.SPLASH_TIME Millisekunden und schließt ihn dann.
     */
    static void show_splash() {
        // The sleep further down blocks whichever thread calls this method for the whole splash
        // time.
        JWindow splash = new JWindow();
        // One grid row per title line, four in total.
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridLayout(4, 1));
        panel.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.GRAY, 2));
        for (String line : new String[]{Static.TITLE_1, Static.TITLE_2, Static.TITLE_3, Static.TITLE_4}) {
            javax.swing.JLabel label = new javax.swing.JLabel(line, javax.swing.SwingConstants.CENTER);
            label.setFont(Static.FONT_DEFAULT);
            panel.add(label);
        }
        splash.add(panel);
        splash.setBounds(Static.get_screen_x(0.4), Static.get_screen_y(0.3), Static.get_screen_w(0.4), Static.get_screen_h(0.3));
        splash.setVisible(true);
        try {
            Thread.sleep(Static.SPLASH_TIME);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the caller can still see it; the splash is disposed
            // either way.
            Thread.currentThread().interrupt();
        }
        splash.dispose();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        tabMain = new javax.swing.JTabbedPane();
        panelWillkommen = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        textCryptominisat = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        textPlingeling = new javax.swing.JTextField();
        jButtonImport = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        textDebug = new javax.swing.JTextArea();
        panelAnleitung = new GUI_Panel_Anleitung();

        panelWillkommen.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("SAT-Solver und Export-Ordner"));
        // Zero rows means any number of rows with two columns, so each label sits beside its field
        // and the import button starts a third row.
        jPanel1.setLayout(new java.awt.GridLayout(0, 2));

        jLabel1.setFont(Static.FONT_DEFAULT);
        jLabel1.setText("Pfad zu CryptoMiniSat:");
        jPanel1.add(jLabel1);

        textCryptominisat.setFont(Static.FONT_DEFAULT);
        // The defaults are bare command names; TestHilfe.frame replaces the Plingeling one with an
        // absolute path.
        textCryptominisat.setText("cryptominisat5");
        jPanel1.add(textCryptominisat);

        jLabel2.setFont(Static.FONT_DEFAULT);
        jLabel2.setText("Pfad zu Plingeling:");
        jPanel1.add(jLabel2);

        textPlingeling.setFont(Static.FONT_DEFAULT);
        textPlingeling.setText("plingeling");
        jPanel1.add(textPlingeling);

        jButtonImport.setFont(Static.FONT_DEFAULT);
        jButtonImport.setText("Export-Ordner importieren");
        jButtonImport.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonImport);

        panelWillkommen.add(jPanel1, java.awt.BorderLayout.NORTH);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder("Meldungen"));

        // Read-only for the user; set_debug is the only method here that adds text.
        textDebug.setEditable(false);
        textDebug.setColumns(20);
        textDebug.setFont(Static.FONT_DEFAULT);
        textDebug.setRows(5);
        jScrollPane1.setViewportView(textDebug);

        panelWillkommen.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Tab order matters: StartTest expects "Willkommen" at index 0 and "Anleitung" at 1, and
        // each imported folder is appended after them.
        tabMain.addTab("Willkommen", panelWillkommen);
        tabMain.addTab("Anleitung", panelAnleitung);

        getContentPane().add(tabMain, java.awt.BorderLayout.CENTER);
    }

    /**
     * Fragt nach einem Export-Ordner und öffnet ihn in einem neuen Register. Ein
     * Fehler beim Import wird gemeldet und öffnet kein Register.
     */
    private void jButtonImportActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Export-Ordner wählen");
        // Cancel or closing the chooser leaves the tabs untouched.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File folder = chooser.getSelectedFile();
        try {
            // Any exception while building the panel goes to handle_exception before addTab runs,
            // so a failed import adds no tab, as EingabeTest checks for a missing Kurse.txt and
            // duplicate course names.
            GUI_Panel_Eingabe p = new GUI_Panel_Eingabe(this, folder, Static.TYPE_KURS42);
            tabMain.addTab(p.get_tab_description(), p);
            tabMain.setSelectedComponent(p);
        } catch (Exception ex) {
            handle_exception(ex);
        }
    }

    void set_debug(String s) {
        // The newline is added here, so callers pass a single message without one.
        textDebug.append(s + "\n");
    }

    /**
     * Wird auch vom Thread des Solvers aufgerufen, daher erscheint der Dialog über den
     * Event-Thread.
     */
    void handle_exception(Exception ex) {
        // The full stack trace goes to standard error, while the dialog shows only getMessage,
        // which for a UserException is the German text meant for the user.
        ex.printStackTrace();
        // Queuing the modal dialog lets the caller return at once; on the event thread itself the
        // dialog appears only after the current event finishes.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(GUI_Frame.this, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    void set_close_child_tab(Component c) {
        tabMain.remove(c);
    }

    String get_path_to_cryptominisat() {
        // Read on every call, so a changed path applies to the next calculation without a new
        // import; BerechnungTest relies on this.
        return textCryptominisat.getText();
    }

    String get_path_to_plingeling() {
        return textPlingeling.getText();
    }

    // Variablendeklaration
    private javax.swing.JButton jButtonImport;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private GUI_Panel_Anleitung panelAnleitung;
    private javax.swing.JPanel panelWillkommen;
    /**
     * TestHilfe reaches tabMain, textCryptominisat, textPlingeling and jButtonImport by their
     * field names through reflection, so renaming any of them breaks the tests.
     */
    private javax.swing.JTabbedPane tabMain;
    private javax.swing.JTextField textCryptominisat;
    private javax.swing.JTextArea textDebug;
    private javax.swing.JTextField textPlingeling;
    // Ende Variablendeklaration
}
