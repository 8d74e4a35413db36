/*
 * Shows one solver run as a tab, with a console, result text areas and rows of buttons that feed
 * the run's outcome into further runs. The constructor builds the widgets and creates the output
 * object from either the input or an earlier output, handing it this panel. It then fills the
 * settings area from that output on the event thread. Other code writes into the text areas
 * through the getters, and set_solved unlocks the fixation and auto buttons once the run is
 * satisfiable. Each button turns the output's course or student fixations into rule lines or
 * repeated fix runs on the parent, which also receives every tab rename, close request and
 * exception.
 */
package galsanix;

import java.util.LinkedList;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

/**
 * Both fields are final, so a tab keeps one parent and one output object for its whole life.
 */
public class GUI_Panel_Berechnung extends javax.swing.JPanel {

	/**
	 * Owner of this tab: it receives rules, fix runs, auto starts, renames, close requests and
	 * exceptions, and it answers the solver and format settings queried through this panel.
	 */
	private final GUI_Panel_Eingabe parent;
	/**
	 * The single output object for this tab, set at construction. It is shared with the parent
	 * through get_ausgabe and the auto buttons, which write the CPU and thread counts into it
	 * before handing it over.
	 */
	private final D_Ausgabe da;

	/**
	 * Creates new form GUI_Panel_Berechnung
	 *
	 * @throws UserException
	 */
	@SuppressWarnings("OverridableMethodCallInConstructor")
	public GUI_Panel_Berechnung(GUI_Panel_Eingabe parent, D_Eingabe de, D_Ausgabe da_old) throws UserException {
		// Must run first, because the caret, fonts, spinner and text areas used below and handed
		// out later are only created here.
		initComponents();

		// With ALWAYS_UPDATE the caret follows document changes made from any thread, not only the
		// event thread, so the console keeps scrolling to the newest text.
		DefaultCaret caret = (DefaultCaret) textConsole.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		
		this.buttonFix.setFont(Static.FONT_DEFAULT_SMALLER);
		this.buttonFixPercent.setFont(Static.FONT_DEFAULT_SMALLER);
		this.buttonFixMulti.setFont(Static.FONT_DEFAULT_SMALLER);
		this.buttonFix50.setFont(Static.FONT_DEFAULT_SMALLER);
		this.buttonFix60.setFont(Static.FONT_DEFAULT_SMALLER);
		this.buttonFix70.setFont(Static.FONT_DEFAULT_SMALLER);
		this.buttonFix80.setFont(Static.FONT_DEFAULT_SMALLER);

		this.parent = parent;
		// Without an earlier output a fresh one is built from the input; with one, the new output
		// is built from the old one. Either way the output receives this panel before the
		// constructor has finished.
		da = (da_old == null)
				? new D_Ausgabe(de, this)
				: new D_Ausgabe(da_old, this);

		// Deferred to the event thread; the output's fields are read when the task runs, so the
		// settings area shows their values at that moment, not at construction.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// One line per setting, then a blank line and the rules text held by the output.
				textEinstellungen.setText(
						"Schienen = " + da.maxSchienen + "\n"
						+"GK-Umwahlen-Max. = "+da.gkUmwahlenMax+"\n"
						+"LK-Umwahlen-Max. = "+da.lkUmwahlenMax+"\n"
						+"GK-Kursdiff.-Max. = "+da.gkKursdifferenz + "\n"
						+"LK-Kursdiff.-Max. = "+da.lkKursdifferenz + "\n"
						+"Max. SuS je Kurs = "+ da.maxSuSGlobal +"\n"
						+"CPUs = " + da.autoCPUs + "\n"
						+"\n"
						+"Regeln:\n" + da.regelnFenster + "\n"
				);
			}
		});


		
		// This replaces the model's default of 2 with the count stored in the output. The handlers
		// of the three Auto buttons cast the value back to `Integer`, so the value set here must be an
		// `int`/`Integer`.
		spinnerAutoCPUs.setValue(da.autoCPUs);
	}

	/**
	 * Called with the run's result. Every fixation and auto button starts disabled and here takes
	 * the state of sat, so an unsatisfiable run leaves them all unusable. The tab is renamed as
	 * well: id 3 with sat false gives B3_UNSAT.
	 */
	void set_solved(int id, boolean sat){
		buttonFix.setEnabled(sat);
		buttonFixPercent.setEnabled(sat);
		buttonFixMulti.setEnabled(sat);
		buttonFix50.setEnabled(sat);
		buttonFix60.setEnabled(sat);
		buttonFix70.setEnabled(sat);
		buttonFix80.setEnabled(sat);
		buttonFix90.setEnabled(sat);
		buttonFixS5_To_40.setEnabled(sat);
		buttonFixS40x8.setEnabled(sat);
		buttonFixS30x8.setEnabled(sat);
		buttonFixS20x8.setEnabled(sat);
		buttonFixS10_To_80.setEnabled(sat);
		buttonAutoKS.setEnabled(sat);
		buttonAutoK.setEnabled(sat);
		buttonAutoS.setEnabled(sat);
		buttonFixS90x8.setEnabled(sat);
		parent.set_rename_tab(this, "B"+id+"_"+(sat ? "SAT" : "UNSAT"));
	}

	D_Ausgabe get_ausgabe(){ return da; }

	/**
	 * The getters return the live text areas, so whatever a caller writes appears directly in this
	 * tab.
	 */
	JTextArea get_text_console(){ return textConsole; }
	JTextArea get_text_schiene(){ return this.textSchienen; }

	/**
	 * Order matters: the output is marked terminated before the parent is asked to close this tab.
	 */
	void set_terminate(){ da.set_process_terminated(); parent.set_close_child_tab(this); }
	/**
	 * Debug text goes to the parent, not to this tab's console.
	 */
	void set_debug(String s){ parent.set_debug(s); }

	JTextArea get_text_umwahlen(){ return textUmwahlen; }

	JTextArea get_text_faecher() { return textFaecher; }

	JTextArea get_text_fach_schueler() { return textFachSchueler; }

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textConsole = new javax.swing.JTextArea();
        jPanel8 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        textSchienen = new javax.swing.JTextArea();
        jScrollPane2 = new javax.swing.JScrollPane();
        textUmwahlen = new javax.swing.JTextArea();
        jScrollPane4 = new javax.swing.JScrollPane();
        textFaecher = new javax.swing.JTextArea();
        jPanel9 = new javax.swing.JPanel();
        jScrollPane7 = new javax.swing.JScrollPane();
        textEinstellungen = new javax.swing.JTextArea();
        jScrollPane5 = new javax.swing.JScrollPane();
        textFachSchueler = new javax.swing.JTextArea();
        jScrollPane6 = new javax.swing.JScrollPane();
        textKurswechsler = new javax.swing.JTextArea();
        jPanel4 = new javax.swing.JPanel();
        buttonKillClose = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        // Zero minimum and preferred width with a near-unlimited maximum: in the BoxLayout row the
        // filler takes all spare width, pushing the label and buttons to the right edge. The other
        // two button rows start with the same kind of filler.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        jLabel2 = new javax.swing.JLabel();
        buttonFix = new javax.swing.JButton();
        buttonFixPercent = new javax.swing.JButton();
        buttonFixMulti = new javax.swing.JButton();
        buttonFix90 = new javax.swing.JButton();
        buttonFix80 = new javax.swing.JButton();
        buttonFix70 = new javax.swing.JButton();
        buttonFix60 = new javax.swing.JButton();
        buttonFix50 = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        jLabel1 = new javax.swing.JLabel();
        buttonFixS10_To_80 = new javax.swing.JButton();
        buttonFixS5_To_40 = new javax.swing.JButton();
        buttonFixS40x8 = new javax.swing.JButton();
        buttonFixS30x8 = new javax.swing.JButton();
        buttonFixS20x8 = new javax.swing.JButton();
        buttonFixS90x8 = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        spinnerAutoCPUs = new javax.swing.JSpinner();
        buttonAutoKS = new javax.swing.JButton();
        buttonAutoK = new javax.swing.JButton();
        buttonAutoS = new javax.swing.JButton();

        // Two regions: the controls at the top (NORTH), and the console with the result areas
        // filling the rest (CENTER).
        setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder("Konsole"));

        textConsole.setColumns(20);
        textConsole.setFont(Static.FONT_DEFAULT);
        // Only the console wraps long lines; the result areas keep each line whole and scroll
        // sideways instead.
        textConsole.setLineWrap(true);
        textConsole.setRows(6);
        jScrollPane1.setViewportView(textConsole);

        // As NORTH of its panel the console gets its preferred height of six rows, and the result
        // grid takes the remaining space.
        jPanel2.add(jScrollPane1, java.awt.BorderLayout.NORTH);

        // Two equal rows, each holding three text areas.
        jPanel8.setLayout(new java.awt.GridLayout(2, 1));

        // Four columns are requested, but with a nonzero row count GridLayout derives the columns
        // from the component count. With three areas added that is (3 + 1 - 1) / 1 = 3 equal
        // columns.
        jPanel3.setLayout(new java.awt.GridLayout(1, 4));

        jScrollPane3.setBorder(javax.swing.BorderFactory.createTitledBorder("Schiene --> Kurs"));

        textSchienen.setColumns(20);
        textSchienen.setFont(Static.FONT_DEFAULT);
        textSchienen.setRows(5);
        jScrollPane3.setViewportView(textSchienen);

        jPanel3.add(jScrollPane3);

        jScrollPane2.setBorder(javax.swing.BorderFactory.createTitledBorder("Nicht erhaltene Fachwahlen"));

        textUmwahlen.setColumns(20);
        textUmwahlen.setFont(Static.FONT_DEFAULT);
        textUmwahlen.setRows(5);
        jScrollPane2.setViewportView(textUmwahlen);

        jPanel3.add(jScrollPane2);

        jScrollPane4.setBorder(javax.swing.BorderFactory.createTitledBorder("Fächer (Kursdifferenzen)"));

        textFaecher.setColumns(20);
        textFaecher.setFont(Static.FONT_DEFAULT);
        textFaecher.setRows(5);
        jScrollPane4.setViewportView(textFaecher);

        jPanel3.add(jScrollPane4);

        jPanel8.add(jPanel3);

        // Zero columns lets the single row take one column per component, here three.
        jPanel9.setLayout(new java.awt.GridLayout(1, 0));

        jScrollPane7.setBorder(javax.swing.BorderFactory.createTitledBorder("Einstellungen"));

        textEinstellungen.setColumns(20);
        textEinstellungen.setFont(Static.FONT_DEFAULT);
        textEinstellungen.setRows(5);
        jScrollPane7.setViewportView(textEinstellungen);

        jPanel9.add(jScrollPane7);

        jScrollPane5.setBorder(javax.swing.BorderFactory.createTitledBorder("Kurs --> SchülerInnen"));

        textFachSchueler.setColumns(20);
        textFachSchueler.setFont(Static.FONT_DEFAULT);
        textFachSchueler.setRows(5);
        jScrollPane5.setViewportView(textFachSchueler);

        jPanel9.add(jScrollPane5);

        jScrollPane6.setBorder(javax.swing.BorderFactory.createTitledBorder("Kurswechsler"));

        textKurswechsler.setColumns(20);
        textKurswechsler.setFont(Static.FONT_DEFAULT);
        textKurswechsler.setRows(5);
        jScrollPane6.setViewportView(textKurswechsler);

        jPanel9.add(jScrollPane6);

        jPanel8.add(jPanel9);

        jPanel2.add(jPanel8, java.awt.BorderLayout.CENTER);

        add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        buttonKillClose.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonKillClose.setText("Kill Solver / Tab Schließen");
        buttonKillClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonKillCloseActionPerformed(evt);
            }
        });
        // The kill button stays at the left of the control area while the three button rows fill
        // the center.
        jPanel4.add(buttonKillClose, java.awt.BorderLayout.WEST);

        // Three rows: course fixation, student fixation, then auto optimisation.
        jPanel5.setLayout(new java.awt.GridLayout(3, 0));

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.LINE_AXIS));
        jPanel1.add(filler1);

        jLabel2.setText("Kursfixierung (in %): ");
        jPanel1.add(jLabel2);

        buttonFix.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFix.setText("FIX");
        // Starts disabled; set_solved enables it, with the other fixation and auto buttons, only
        // for a satisfiable result.
        buttonFix.setEnabled(false);
        buttonFix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFix);

        buttonFixPercent.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixPercent.setText("100, 90, 80, 70");
        buttonFixPercent.setEnabled(false);
        buttonFixPercent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixPercentActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFixPercent);

        buttonFixMulti.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixMulti.setText("100, 90, ..., 30");
        buttonFixMulti.setEnabled(false);
        buttonFixMulti.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixMultiActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFixMulti);

        buttonFix90.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFix90.setText("90x8");
        buttonFix90.setEnabled(false);
        buttonFix90.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFix90ActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFix90);

        buttonFix80.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFix80.setText("80x8");
        buttonFix80.setEnabled(false);
        buttonFix80.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFix80ActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFix80);

        buttonFix70.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFix70.setText("70x8");
        buttonFix70.setEnabled(false);
        buttonFix70.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFix70ActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFix70);

        buttonFix60.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFix60.setText("60x8");
        buttonFix60.setEnabled(false);
        buttonFix60.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFix60ActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFix60);

        buttonFix50.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFix50.setText("50x8");
        buttonFix50.setEnabled(false);
        buttonFix50.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFix50ActionPerformed(evt);
            }
        });
        jPanel1.add(buttonFix50);

        jPanel5.add(jPanel1);

        jPanel6.setLayout(new javax.swing.BoxLayout(jPanel6, javax.swing.BoxLayout.LINE_AXIS));
        jPanel6.add(filler2);

        jLabel1.setText("Schülerfixierung (in %): ");
        jPanel6.add(jLabel1);

        buttonFixS10_To_80.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixS10_To_80.setText("10, 20, ..., 80");
        buttonFixS10_To_80.setEnabled(false);
        buttonFixS10_To_80.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixS10_To_80ActionPerformed(evt);
            }
        });
        jPanel6.add(buttonFixS10_To_80);

        buttonFixS5_To_40.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixS5_To_40.setText("5, 10, ..., 40");
        buttonFixS5_To_40.setEnabled(false);
        buttonFixS5_To_40.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixS5_To_40ActionPerformed(evt);
            }
        });
        jPanel6.add(buttonFixS5_To_40);

        buttonFixS40x8.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixS40x8.setText("40x8");
        buttonFixS40x8.setEnabled(false);
        buttonFixS40x8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixS40x8ActionPerformed(evt);
            }
        });
        jPanel6.add(buttonFixS40x8);

        buttonFixS30x8.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixS30x8.setText("30x8");
        buttonFixS30x8.setEnabled(false);
        buttonFixS30x8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixS30x8ActionPerformed(evt);
            }
        });
        jPanel6.add(buttonFixS30x8);

        buttonFixS20x8.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixS20x8.setText("20x8");
        buttonFixS20x8.setEnabled(false);
        buttonFixS20x8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixS20x8ActionPerformed(evt);
            }
        });
        jPanel6.add(buttonFixS20x8);

        buttonFixS90x8.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonFixS90x8.setText("90x8");
        buttonFixS90x8.setEnabled(false);
        buttonFixS90x8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFixS90x8ActionPerformed(evt);
            }
        });
        jPanel6.add(buttonFixS90x8);

        jPanel5.add(jPanel6);

        jPanel7.setLayout(new javax.swing.BoxLayout(jPanel7, javax.swing.BoxLayout.LINE_AXIS));
        jPanel7.add(filler3);

        jLabel3.setText("Auto-Optimierung (GK-KD): ");
        jPanel7.add(jLabel3);

        jLabel4.setText("Paralle Rechnungen: ");
        jPanel7.add(jLabel4);

        // Starts at 2 and allows 1 to 256 in steps of 1. All four arguments are int, so the model
        // holds Integer values.
        spinnerAutoCPUs.setModel(new javax.swing.SpinnerNumberModel(2, 1, 256, 1));
        // Caps the spinner's size so the BoxLayout row does not stretch it across the spare width.
        spinnerAutoCPUs.setMaximumSize(new java.awt.Dimension(56, 20));
        spinnerAutoCPUs.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerAutoCPUsStateChanged(evt);
            }
        });
        jPanel7.add(spinnerAutoCPUs);

        buttonAutoKS.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonAutoKS.setText("KS");
        buttonAutoKS.setEnabled(false);
        buttonAutoKS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAutoKSActionPerformed(evt);
            }
        });
        jPanel7.add(buttonAutoKS);

        buttonAutoK.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonAutoK.setText("K");
        buttonAutoK.setEnabled(false);
        buttonAutoK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAutoKActionPerformed(evt);
            }
        });
        jPanel7.add(buttonAutoK);

        buttonAutoS.setFont(Static.FONT_DEFAULT_SMALLER);
        buttonAutoS.setText("S");
        buttonAutoS.setEnabled(false);
        buttonAutoS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAutoSActionPerformed(evt);
            }
        });
        jPanel7.add(buttonAutoS);

        jPanel5.add(jPanel7);

        jPanel4.add(jPanel5, java.awt.BorderLayout.CENTER);

        add(jPanel4, java.awt.BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonKillCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonKillCloseActionPerformed
		// System.gc only requests a collection after the tab has been released; the JVM may ignore
		// the request.
		set_terminate();
		System.gc();
    }//GEN-LAST:event_buttonKillCloseActionPerformed

    private void buttonFixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixActionPerformed
		// Adds a header line, then one rule per course fixation from the output, in list order; an
		// empty list leaves only the header.
		parent.set_add_regel("\n---- Kursfixierungen ----");
		LinkedList<String> data = da.get_fixierungen_kurs_in_schiene();

		for (String s : data) {
			parent.set_add_regel(s);
		}
    }//GEN-LAST:event_buttonFixActionPerformed

    private void buttonFixPercentActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixPercentActionPerformed
        // Four course-fixation runs at falling shares, 100 down to 70 in steps of 10. Each call
        // reads the fixations anew from the output.
        this.runFixKurs(100);
		this.runFixKurs(90);
		this.runFixKurs(80);
		this.runFixKurs(70);
    }//GEN-LAST:event_buttonFixPercentActionPerformed

    private void buttonFixMultiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixMultiActionPerformed
        // Eight runs from 100 down to 30 percent in steps of 10.
        this.runFixKurs(100);
		this.runFixKurs(90);
		this.runFixKurs(80);
		this.runFixKurs(70);
		this.runFixKurs(60);
		this.runFixKurs(50);
		this.runFixKurs(40);
		this.runFixKurs(30);
    }//GEN-LAST:event_buttonFixMultiActionPerformed

    private void buttonFix70ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFix70ActionPerformed
		// Eight identical runs at 70 percent. runFixKurs catches its own exceptions, so a failure
		// in one run is reported to the parent and the remaining runs still start.
		this.runFixKurs(70);
		this.runFixKurs(70);
		this.runFixKurs(70);
		this.runFixKurs(70);
		this.runFixKurs(70);
		this.runFixKurs(70);
		this.runFixKurs(70);
		this.runFixKurs(70);
    }//GEN-LAST:event_buttonFix70ActionPerformed

    private void buttonFix60ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFix60ActionPerformed
		// Eight identical course-fixation runs at 60 percent, each with a fresh list from the
		// output.
		this.runFixKurs(60);
		this.runFixKurs(60);
		this.runFixKurs(60);
		this.runFixKurs(60);
		this.runFixKurs(60);
		this.runFixKurs(60);
		this.runFixKurs(60);
		this.runFixKurs(60);
    }//GEN-LAST:event_buttonFix60ActionPerformed

    private void buttonFix50ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFix50ActionPerformed
		// Eight identical course-fixation runs at 50 percent.
		this.runFixKurs(50);
		this.runFixKurs(50);
		this.runFixKurs(50);
		this.runFixKurs(50);
		this.runFixKurs(50);
		this.runFixKurs(50);
		this.runFixKurs(50);
		this.runFixKurs(50);
    }//GEN-LAST:event_buttonFix50ActionPerformed

    private void buttonFix80ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFix80ActionPerformed
		// Eight identical course-fixation runs at 80 percent.
		this.runFixKurs(80);
		this.runFixKurs(80);
		this.runFixKurs(80);
		this.runFixKurs(80);
		this.runFixKurs(80);
		this.runFixKurs(80);
		this.runFixKurs(80);
		this.runFixKurs(80);
    }//GEN-LAST:event_buttonFix80ActionPerformed

    private void buttonFix90ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFix90ActionPerformed
		// Eight identical course-fixation runs at 90 percent.
		this.runFixKurs(90);
		this.runFixKurs(90);
		this.runFixKurs(90);
		this.runFixKurs(90);
		this.runFixKurs(90);
		this.runFixKurs(90);
		this.runFixKurs(90);
		this.runFixKurs(90);
    }//GEN-LAST:event_buttonFix90ActionPerformed

    /**
     * Eight student-fixation runs at rising shares, 5 to 40 percent in steps of 5.
     */
    private void buttonFixS5_To_40ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixS5_To_40ActionPerformed
		// Each call catches and reports its own failure, so a failed step does not stop the later,
		// larger shares.
		this.runFixSuS(5);
		this.runFixSuS(10);
		this.runFixSuS(15);
		this.runFixSuS(20);
		this.runFixSuS(25);
		this.runFixSuS(30);
		this.runFixSuS(35);
		this.runFixSuS(40);
    }//GEN-LAST:event_buttonFixS5_To_40ActionPerformed

    private void buttonFixS40x8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixS40x8ActionPerformed
		// Eight identical student-fixation runs at 40 percent, each with a fresh list from the
		// output.
		this.runFixSuS(40);
		this.runFixSuS(40);
		this.runFixSuS(40);
		this.runFixSuS(40);
		this.runFixSuS(40);
		this.runFixSuS(40);
		this.runFixSuS(40);
		this.runFixSuS(40);
    }//GEN-LAST:event_buttonFixS40x8ActionPerformed

    private void buttonFixS30x8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixS30x8ActionPerformed
		// Eight identical student-fixation runs at 30 percent.
		this.runFixSuS(30);
		this.runFixSuS(30);
		this.runFixSuS(30);
		this.runFixSuS(30);
		this.runFixSuS(30);
		this.runFixSuS(30);
		this.runFixSuS(30);
		this.runFixSuS(30);
    }//GEN-LAST:event_buttonFixS30x8ActionPerformed

    private void buttonFixS20x8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixS20x8ActionPerformed
		// Eight identical student-fixation runs at 20 percent.
		this.runFixSuS(20);
		this.runFixSuS(20);
		this.runFixSuS(20);
		this.runFixSuS(20);
		this.runFixSuS(20);
		this.runFixSuS(20);
		this.runFixSuS(20);
		this.runFixSuS(20);
    }//GEN-LAST:event_buttonFixS20x8ActionPerformed

    private void buttonFixS10_To_80ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixS10_To_80ActionPerformed
		// Eight runs rising from 10 to 80 percent in steps of 10.
		this.runFixSuS(10);
		this.runFixSuS(20);
		this.runFixSuS(30);
		this.runFixSuS(40);
		this.runFixSuS(50);
		this.runFixSuS(60);
		this.runFixSuS(70);
		this.runFixSuS(80);
    }//GEN-LAST:event_buttonFixS10_To_80ActionPerformed

    private void buttonAutoKSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAutoKSActionPerformed
        // Copies the spinner's current value and the parent's thread count into the output before
        // the parent starts the auto run, so the run sees the settings of this click. The KS
        // button passes type 2.
        da.autoCPUs = (Integer)spinnerAutoCPUs.getValue();
		da.autoThreads = parent.get_cpu_threads();
		this.parent.autoStartType(da, 2);
    }//GEN-LAST:event_buttonAutoKSActionPerformed

    private void buttonAutoKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAutoKActionPerformed
        // Same preparation as the KS button; the K button passes type 3.
        da.autoCPUs = (Integer)spinnerAutoCPUs.getValue();
		da.autoThreads = parent.get_cpu_threads();
		this.parent.autoStartType(da, 3);
    }//GEN-LAST:event_buttonAutoKActionPerformed

    private void buttonAutoSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAutoSActionPerformed
        // Same preparation as the KS button; the S button passes type 4.
        da.autoCPUs = (Integer)spinnerAutoCPUs.getValue();
		da.autoThreads = parent.get_cpu_threads();
		this.parent.autoStartType(da, 4);
    }//GEN-LAST:event_buttonAutoSActionPerformed

    private void buttonFixS90x8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFixS90x8ActionPerformed
		// Eight identical student-fixation runs at 90 percent.
		this.runFixSuS(90);
		this.runFixSuS(90);
		this.runFixSuS(90);
		this.runFixSuS(90);
		this.runFixSuS(90);
		this.runFixSuS(90);
		this.runFixSuS(90);
		this.runFixSuS(90);
    }//GEN-LAST:event_buttonFixS90x8ActionPerformed

    private void spinnerAutoCPUsStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spinnerAutoCPUsStateChanged
        
    }//GEN-LAST:event_spinnerAutoCPUsStateChanged

	/**
	 * Reads the course fixations from the output and asks the parent to start a fix run with the
	 * given share. Any exception, including one from reading the list, goes to the parent instead
	 * of leaving the button handler, which lets the multi-run buttons keep going.
	 */
	private void runFixKurs(int percent){
		try {
			LinkedList<String> listFixierungen = da.get_fixierungen_kurs_in_schiene();
			parent.set_run_fix(percent, listFixierungen);
		} catch (Exception ex) {
			parent.handle_exception(ex);
		}
	}

	/**
	 * Same as runFixKurs, but with the output's student fixations.
	 */
	private void runFixSuS(int percent){
		try {
			LinkedList<String> listFixierungen = da.get_fixierungen_schueler_in_kurs();
			parent.set_run_fix(percent, listFixierungen);
		} catch (Exception ex) {
			parent.handle_exception(ex);
		}
	}

	/**
	 * Both states are read from the output on each call, so they follow its current result.
	 */
	boolean isSAT() { return da.isSAT(); }

	boolean isUNSAT(){ return da.isUNSAT(); }

	/**
	 * Lets holders of this panel report errors through the parent.
	 */
	void handle_exception(Exception ex) {
		this.parent.handle_exception(ex);
	}

	JTextArea get_text_kurswechsler() {
		return this.textKurswechsler;
	}

	/**
	 * Forwarders to the parent, read at call time, so changes made there after this tab opened are
	 * seen here.
	 */
	boolean is_format_1_checked() { return parent.is_format_1_checked(); }
	boolean is_format_2_checked() { return parent.is_format_2_checked(); }
	boolean is_format_3_checked() { return parent.is_format_3_checked(); }
	boolean is_format_4_checked() { return parent.is_format_4_checked(); }
	String get_path_to_cryptominisat() { return parent.get_path_to_cryptominisat(); }
	String get_path_to_plingeling() { return parent.get_path_to_plingeling(); }
	int get_solver_type(){ return parent.get_solver_type(); }
	int get_cpu_threads() { return parent.get_cpu_threads(); }
	JTextArea get_text_einstellungen() { return this.textEinstellungen; }


	// Variablendeklaration - nicht modifizieren//GEN-BEGIN:variables
	private javax.swing.JButton buttonAutoKS;
	private javax.swing.JButton buttonAutoS;
	private javax.swing.JButton buttonAutoK;
	private javax.swing.JButton buttonFix;
	private javax.swing.JButton buttonFix50;
	private javax.swing.JButton buttonFix60;
	private javax.swing.JButton buttonFix70;
	private javax.swing.JButton buttonFix80;
	private javax.swing.JButton buttonFix90;
	private javax.swing.JButton buttonFixMulti;
	private javax.swing.JButton buttonFixPercent;
	private javax.swing.JButton buttonFixS10_To_80;
	private javax.swing.JButton buttonFixS20x8;
	private javax.swing.JButton buttonFixS30x8;
	private javax.swing.JButton buttonFixS40x8;
	private javax.swing.JButton buttonFixS5_To_40;
	private javax.swing.JButton buttonFixS90x8;
	private javax.swing.JButton buttonKillClose;
	private javax.swing.Box.Filler filler1;
	private javax.swing.Box.Filler filler2;
	private javax.swing.Box.Filler filler3;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JScrollPane jScrollPane5;
	private javax.swing.JScrollPane jScrollPane6;
	private javax.swing.JScrollPane jScrollPane7;
	/**
	 * On each auto click its value is copied into the output's autoCPUs; the constructor seeds it
	 * from that same field.
	 */
	private javax.swing.JSpinner spinnerAutoCPUs;
	private javax.swing.JTextArea textConsole;
	private javax.swing.JTextArea textEinstellungen;
	private javax.swing.JTextArea textFachSchueler;
	private javax.swing.JTextArea textFaecher;
	private javax.swing.JTextArea textKurswechsler;
	private javax.swing.JTextArea textSchienen;
	private javax.swing.JTextArea textUmwahlen;
	// Ende Variablendeklaration//GEN-END:variables
}
