/*
 * Swing panel that edits one D_Eingabe and launches calculations on it, each shown as a
 * GUI_Panel_Berechnung tab. Spinners write limits straight into the D_Eingabe as they change. Four
 * chained combo boxes build rule lines of the form a#b#c#d, where each level's choices are filled
 * from the level above. A finished line is appended to the rules text area and the chain resets to
 * its first level. Auto runs start groups of tabs that share one list in mapAutoPB.
 * autoCheckCalculation, triggered by every tab rename, either starts a new round on a satisfiable
 * result or retries an unsatisfiable run with a lower fixing percentage.
 */
package galsanix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;

/**
 * One instance owns one D_Eingabe and is the only place that adds tabs to tabBerechnung. The
 * non-private methods that calculation panels can reach are synchronized on this panel, so tab
 * changes and mapAutoPB updates from those callers happen one at a time.
 */
public class GUI_Panel_Eingabe extends javax.swing.JPanel {

	
	/**
	 * Always the first entry added at every combo level. DefaultComboBoxModel auto-selects the
	 * first element added to an empty model, which fires the combo's action handler. With this
	 * entry first, that handler sees "----" and stops instead of acting on a real choice. Choosing
	 * it by hand stops the chain in the same way.
	 */
	static final String COMBO_LEER="----";
	
	/**
	 * Level-1 labels. Their exact text is written into the rule lines appended to textRegeln, so
	 * changing a label changes the rule text. The same applies to every level's constants below.
	 */
	static final String COMBO_1_FACHART="Fach-Art";
	static final String COMBO_1_KURS="Kurs";
	static final String COMBO_1_KURSART="Kurs-Art";
	static final String COMBO_1_LKS_ALLEIN="LKs allein von Schiene";
	static final String COMBO_1_LKS="LKs von Schiene";
	static final String COMBO_1_SCHUELER="SchülerIn";
	static final String COMBO_1_SCHIENE="Schiene";
	static final String COMBO_1_GKS_NICHT_VON_SCHIENE="GKs nicht von Schiene";
	static final String COMBO_1_LKS_NICHT_VON_SCHIENE="LKs nicht von Schiene";
	static final String COMBO_1_FIXIERE="Fixiere";
	
	/**
	 * Level-2 options, offered only under COMBO_1_FIXIERE. COMBO_2_FIXIERE_SCHIENE has the same
	 * text as COMBO_1_SCHIENE. The handlers never confuse them, because every level-2 test is
	 * paired with a check of the level-1 value.
	 */
	static final String COMBO_2_FIXIERE_TEILNEHMER="Teilnehmer";
	static final String COMBO_2_FIXIERE_TEILNEHMER_FACHART_KURSART="Teilnehmer der Fachart mit Kursart";
	static final String COMBO_2_FIXIERE_TEILNEHMER_KURS_KURSART="Teilnehmer des Kurses mit Kursart";
	static final String COMBO_2_FIXIERE_SCHIENE="Schiene";
	static final String COMBO_2_FIXIERE_SCHIENE_UND_TEILNEHMER="Schiene und Teilnehmer";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SUMME="max. Kurswechsel (Summe aller SuS)";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_PRO="max. Kurswechsel (je SchülerIn)";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SCHUELER="max. Kurswechsel (bestimmte SchülerIn)";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME="max. Abitur-Kurswechsel (Summe aller SuS)";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME_2ER="max. 2er-Abitur-Kurswechsel (Summe aller SuS)";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_PRO="max. Abitur-Kurswechsel (je SchülerIn)";
	static final String COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SCHUELER="max. Abitur-Kurswechsel (bestimmte SchülerIn)";
	
	/**
	 * Level-3 options. comboRegel2ActionPerformed decides which subset is offered for a given
	 * level-1 and level-2 pair, and comboRegel3ActionPerformed decides what level 4 then lists.
	 */
	static final String COMBO_3_FIXIERE_DER_KURSART="der Kursart";
	static final String COMBO_3_FIXIERE_DER_FACHART="der Fachart";
	static final String COMBO_3_FIXIERE_DES_KURSES="des Kurses";
	static final String COMBO_3_FIXIERE_ALLER="aller";
	
	static final String COMBO_3_ALLEIN_IN_SCHIENE="allein in Schiene";
	static final String COMBO_3_ALLEIN_IN_SCHIENE_OPT="allein in Schiene (SuS optimal)";
	static final String COMBO_3_IN_SCHIENE="in Schiene";
	static final String COMBO_3_IN_SCHIENE_OPT="in Schiene (SuS optimal)";
	static final String COMBO_3_UNBEDINGT="unbedingt zusammen mit";
	static final String COMBO_3_NIEMALS="niemals zusammen mit";
	static final String COMBO_3_MAXIMAL="maximale Anzahl pro Schiene";
	static final String COMBO_3_MAX_SUS="maximale Anzahl an Schülern";
	static final String COMBO_3_KURS_MIN_SUS="min. SuS (ignoriert Kursdifferenzen)";
	static final String COMBO_3_KURS_MAX_SUS="max. SuS (ignoriert Kursdifferenzen)";
	static final String COMBO_3_FACHART_GARANTIE="hat garantiert die Fach-Art";
	static final String COMBO_3_SCHIENEN="Schienenanzahl ist";
	static final String COMBO_3_BIS="bis Schiene";
	static final String COMBO_3_MIN_SUS_SCHIENE="SuS mindestens";
	static final String COMBO_3_MAX_SUS_SCHIENE="SuS hoechstens";
	static final String COMBO_3_MAX_KURS_DIF="max. Kursdif. (ignoriert globale Kursdifferenz)";
	static final String COMBO_3_SUS_FIXIERT_IN_KURS="fixiert in Kurs";
	static final String COMBO_3_SUS_NICHT_IN_KURS="nicht in Kurs";
	static final String COMBO_3_SUS_HAT_NICHT_FACHART="hat nicht Fach-Art";
	static final String COMBO_3_SUS_HAT_DEFINITIV_FACHART="hat definitiv Fach-Art";
	static final String COMBO_3_SUS_NICHT_ZUSAMMEN_MIT_SUS="nicht zusammen mit SchülerIn";
	static final String COMBO_3_SUS_MAX_NICHTWAHLEN="max. Nichtwahlen";
	static final String COMBO_3_FA_NICHT_MIT_KURS="niemals zusammen mit Kurs";
	static final String COMBO_3_FA_NICHT_MIT_FACHART="niemals zusammen mit Fach-Art";
	static final String COMBO_3_SCHIENE_MAX_KURSE="max. Kursanzahl";
	static final String COMBO_3_NICHT_IN_SCHIENE="nicht in Schiene";
	static final String COMBO_3_FA_KEINE_UMWAHL="muss gewählt werden";
	static final String COMBO_3_KURS_VERBIETE_SUS_MIT_KURSART="verbiete SuS mit Kursart";
	static final String COMBO_3_KURS_HAT_GLEICHE_SUS="hat gleiche Schülermenge mit Kurs";
	
	/**
	 * Course-type codes offered at level 4 by three different level-3 choices. COMBO_4_FIXIERE_GKs
	 * and COMBO_4_FIXIERE_LKs are offered only under COMBO_3_FIXIERE_ALLER.
	 */
	static final String COMBO_4_FIXIERE_GKM="GKM";
	static final String COMBO_4_FIXIERE_GKS="GKS";
	static final String COMBO_4_FIXIERE_AB3="AB3";
	static final String COMBO_4_FIXIERE_AB4="AB4";
	static final String COMBO_4_FIXIERE_PJK="PJK";
	static final String COMBO_4_FIXIERE_VTF="VTF";
	static final String COMBO_4_FIXIERE_ZK="ZK";
	static final String COMBO_4_FIXIERE_GKs="GKs";
	static final String COMBO_4_FIXIERE_LKs="LKs";
	
	
	
	
	/**
	 * The single input object for this panel. The constructor loads it from the folder, the
	 * spinners and radio buttons write into it, and set_run passes it to every manually started
	 * calculation.
	 */
	private final D_Eingabe de=new D_Eingabe();
	/**
	 * Receives exceptions, debug text, tab-close requests and solver paths from this panel.
	 */
	private final GUI_Frame parent;
	
	/**
	 * Typed handles on the four combo models, taken in the constructor after initComponents has
	 * created the combos. The cascade handlers add and remove entries only through these handles.
	 */
	private final DefaultComboBoxModel<String> model1;
	private final DefaultComboBoxModel<String> model2;
	private final DefaultComboBoxModel<String> model3;
	private final DefaultComboBoxModel<String> model4;

	
	
	// Auto-Berechnung -> alle Berechnungen derselben Gruppe
	private final HashMap<GUI_Panel_Berechnung,LinkedList<GUI_Panel_Berechnung>> mapAutoPB=new HashMap<GUI_Panel_Berechnung,LinkedList<GUI_Panel_Berechnung>>();

	
	
	 
	 
	
    /**
     * initComponents must come first, because the lines after it use the widgets it creates. The
     * D_Eingabe is given its parent, its text areas and its folder before the Schienen spinner is
     * set. Setting the spinner fires spinnerSchienenStateChanged, which reads back from de.
     */
    public GUI_Panel_Eingabe(GUI_Frame parent,File folder,int type) throws UserException, IOException {
        initComponents();
        this.parent=parent;
        
        de.set_parent(parent);
        de.set_text_area_statistics(textStatistics);
        de.set_text_area_regeln(textRegeln);
        // Loads the input from the folder. A UserException or IOException here leaves the
        // constructor, and no panel is returned.
        de.set_kurs42_folder(folder,type);
        // Copies the loaded count into the spinner. The change listener fires only if the value
        // differs from the current model value, which starts at 12. When it fires, it writes the
        // value back into de and colours the editor.
        spinnerSchienen.setValue(de.get_schienen());
        
        model1=(DefaultComboBoxModel<String>)comboRegel1.getModel();
        model2=(DefaultComboBoxModel<String>)comboRegel2.getModel();
        model3=(DefaultComboBoxModel<String>)comboRegel3.getModel();
        model4=(DefaultComboBoxModel<String>)comboRegel4.getModel();
        // Only level 1 gets fixed entries. Levels 2 to 4 start empty and are filled by the action
        // handlers as choices are made. Adding COMBO_LEER first makes it the initial selection.
        model1.addElement(COMBO_LEER);
        model1.addElement(COMBO_1_FACHART);
        model1.addElement(COMBO_1_KURS);
        model1.addElement(COMBO_1_KURSART);
        model1.addElement(COMBO_1_LKS_ALLEIN);
        model1.addElement(COMBO_1_LKS);
        model1.addElement(COMBO_1_LKS_NICHT_VON_SCHIENE);
        model1.addElement(COMBO_1_GKS_NICHT_VON_SCHIENE);
        model1.addElement(COMBO_1_SCHUELER);
        model1.addElement(COMBO_1_SCHIENE);
        model1.addElement(COMBO_1_FIXIERE);
        // Hides the Fach-Art sort label and radio buttons. The user therefore cannot switch the
        // sort from this panel, and the radio selection stays at "nicht".
        jPanel11.setVisible(false);
        jPanel12.setVisible(false);
        // Twelve visible rows, so level 1's eleven entries fit without scrolling.
        comboRegel1.setMaximumRowCount(12);
        comboRegel2.setMaximumRowCount(12);
        comboRegel3.setMaximumRowCount(12);
        comboRegel4.setMaximumRowCount(12);
    }
    
    
    
    
        
    @SuppressWarnings("unchecked")
    private void initComponents() {
		
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel2 = new javax.swing.JPanel();
        jPanel25 = new javax.swing.JPanel();
        jButtonTabSchliessen = new javax.swing.JButton();
        jButtonStopAuto = new javax.swing.JButton();
        jPanel15 = new javax.swing.JPanel();
        jPanel20 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        textStatistics = new javax.swing.JTextArea();
        jPanel5 = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        spinnerSchienen = new javax.swing.JSpinner();
        jPanel13 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        spinnerMaxGkUmwahlen = new javax.swing.JSpinner();
        jPanel10 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        spinnerMaxLkUmwahlen = new javax.swing.JSpinner();
        jPanel7 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        spinnerGkKursdifferenzMax = new javax.swing.JSpinner();
        jPanel8 = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        spinnerLkKursdifferenzMax = new javax.swing.JSpinner();
        jPanel22 = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        spinnerMaxSuS = new javax.swing.JSpinner();
        jPanel14 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        jPanel12 = new javax.swing.JPanel();
        radioFachartSortNicht = new javax.swing.JRadioButton();
        radioFachartSortKleinerGleich = new javax.swing.JRadioButton();
        radioFachartSortKleiner = new javax.swing.JRadioButton();
        jPanel16 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textRegeln = new javax.swing.JTextArea();
        jPanel19 = new javax.swing.JPanel();
        comboRegel1 = new javax.swing.JComboBox<>();
        comboRegel2 = new javax.swing.JComboBox<>();
        comboRegel3 = new javax.swing.JComboBox<>();
        comboRegel4 = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        tabBerechnung = new javax.swing.JTabbedPane();
        jPanel21 = new javax.swing.JPanel();
        jButtonBerechne = new javax.swing.JButton();
        jPanel24 = new javax.swing.JPanel();
        jPanel18 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        spinnerThreads = new javax.swing.JSpinner();
        radioCrypto = new javax.swing.JRadioButton();
        radioPlingeling = new javax.swing.JRadioButton();
        jPanel23 = new javax.swing.JPanel();
        format1 = new javax.swing.JCheckBox();
        format2 = new javax.swing.JCheckBox();
        format3 = new javax.swing.JCheckBox();
        format4 = new javax.swing.JCheckBox();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Definitionen"));
        setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel25.setLayout(new java.awt.BorderLayout());

        jButtonTabSchliessen.setFont(Static.FONT_DEFAULT);
        jButtonTabSchliessen.setText("TAB SCHLIESSEN");
        jButtonTabSchliessen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTabSchliessenActionPerformed(evt);
            }
        });
        jPanel25.add(jButtonTabSchliessen, java.awt.BorderLayout.WEST);

        jButtonStopAuto.setFont(Static.FONT_DEFAULT);
        jButtonStopAuto.setText("Stoppe alle Auto-Berechnungen");
        jButtonStopAuto.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStopAutoActionPerformed(evt);
            }
        });
        jPanel25.add(jButtonStopAuto, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel25, java.awt.BorderLayout.CENTER);

        add(jPanel2, java.awt.BorderLayout.NORTH);

        jPanel15.setLayout(new java.awt.GridLayout(2, 1));

        jPanel20.setLayout(new java.awt.GridLayout(1, 2));

        jScrollPane2.setBorder(javax.swing.BorderFactory.createTitledBorder("Statistik"));

        textStatistics.setColumns(20);
        textStatistics.setFont(Static.FONT_DEFAULT);
        textStatistics.setRows(5);
        jScrollPane2.setViewportView(textStatistics);

        jPanel20.add(jScrollPane2);

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Maximalwerte"));
        jPanel5.setLayout(new java.awt.GridLayout(0, 1));

        jPanel17.setLayout(new java.awt.GridLayout(1, 2));
        jPanel5.add(jPanel17);

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        jPanel4.setLayout(new java.awt.GridLayout(1, 2));

        jLabel1.setFont(Static.FONT_DEFAULT);
        jLabel1.setText("Schienen-Max:");
        jPanel4.add(jLabel1);

        spinnerSchienen.setFont(Static.FONT_DEFAULT);
        // Initial 12, range 1 to 20, step 1. The constructor then replaces the value with the
        // count loaded into de.
        spinnerSchienen.setModel(new javax.swing.SpinnerNumberModel(12, 1, 20, 1));
        spinnerSchienen.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerSchienen.setDoubleBuffered(true);
        spinnerSchienen.setRequestFocusEnabled(false);
        // The listener is attached here, before the constructor calls setValue, so that setValue
        // call already reaches spinnerSchienenStateChanged.
        spinnerSchienen.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerSchienenStateChanged(evt);
            }
        });
        jPanel4.add(spinnerSchienen);

        jPanel5.add(jPanel4);

        jPanel13.setLayout(new java.awt.GridLayout(1, 2));
        jPanel5.add(jPanel13);

        jPanel6.setLayout(new java.awt.GridLayout(1, 2));

        jLabel3.setFont(Static.FONT_DEFAULT);
        jLabel3.setText("GK-Umwahlen-Max:");
        jPanel6.add(jLabel3);

        spinnerMaxGkUmwahlen.setFont(Static.FONT_DEFAULT);
        // Range 0 to 99, starting at 0. The same model shape is used for the LK change limit
        // below.
        spinnerMaxGkUmwahlen.setModel(new javax.swing.SpinnerNumberModel(0, 0, 99, 1));
        spinnerMaxGkUmwahlen.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerMaxGkUmwahlen.setDoubleBuffered(true);
        spinnerMaxGkUmwahlen.setRequestFocusEnabled(false);
        spinnerMaxGkUmwahlen.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerMaxGkUmwahlenStateChanged(evt);
            }
        });
        jPanel6.add(spinnerMaxGkUmwahlen);

        jPanel5.add(jPanel6);

        jPanel10.setLayout(new java.awt.GridLayout(1, 2));

        jLabel4.setFont(Static.FONT_DEFAULT);
        jLabel4.setText("LK-Umwahlen-Max:");
        jPanel10.add(jLabel4);

        spinnerMaxLkUmwahlen.setFont(Static.FONT_DEFAULT);
        spinnerMaxLkUmwahlen.setModel(new javax.swing.SpinnerNumberModel(0, 0, 99, 1));
        spinnerMaxLkUmwahlen.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerMaxLkUmwahlen.setDoubleBuffered(true);
        spinnerMaxLkUmwahlen.setRequestFocusEnabled(false);
        spinnerMaxLkUmwahlen.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerMaxLkUmwahlenStateChanged(evt);
            }
        });
        jPanel10.add(spinnerMaxLkUmwahlen);

        jPanel5.add(jPanel10);

        jPanel7.setLayout(new java.awt.GridLayout(1, 2));
        jPanel5.add(jPanel7);

        jPanel9.setLayout(new java.awt.GridLayout(1, 2));

        jLabel6.setFont(Static.FONT_DEFAULT);
        jLabel6.setText("GK-Kursdif.-Max:");
        jPanel9.add(jLabel6);

        spinnerGkKursdifferenzMax.setFont(Static.FONT_DEFAULT);
        // Range 1 to 99, starting at 20, for both course-difference limits. The value reaches de
        // only when the spinner changes, through its handler.
        spinnerGkKursdifferenzMax.setModel(new javax.swing.SpinnerNumberModel(20, 1, 99, 1));
        spinnerGkKursdifferenzMax.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerGkKursdifferenzMax.setDoubleBuffered(true);
        spinnerGkKursdifferenzMax.setRequestFocusEnabled(false);
        spinnerGkKursdifferenzMax.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerGkKursdifferenzMaxStateChanged(evt);
            }
        });
        jPanel9.add(spinnerGkKursdifferenzMax);

        jPanel5.add(jPanel9);

        jPanel8.setLayout(new java.awt.GridLayout(1, 2));

        jLabel10.setFont(Static.FONT_DEFAULT);
        jLabel10.setText("LK-Kursdif.-Max:");
        jPanel8.add(jLabel10);

        spinnerLkKursdifferenzMax.setFont(Static.FONT_DEFAULT);
        spinnerLkKursdifferenzMax.setModel(new javax.swing.SpinnerNumberModel(20, 1, 99, 1));
        spinnerLkKursdifferenzMax.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerLkKursdifferenzMax.setDoubleBuffered(true);
        spinnerLkKursdifferenzMax.setRequestFocusEnabled(false);
        spinnerLkKursdifferenzMax.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerLkKursdifferenzMaxStateChanged(evt);
            }
        });
        jPanel8.add(spinnerLkKursdifferenzMax);

        jPanel5.add(jPanel8);

        jPanel22.setLayout(new java.awt.GridLayout(1, 2));

        jLabel12.setFont(Static.FONT_DEFAULT);
        jLabel12.setText("Max. SuS je Kurs:");
        jPanel22.add(jLabel12);

        spinnerMaxSuS.setFont(Static.FONT_DEFAULT);
        // Range 1 to 99, starting at 35, for the global students-per-course maximum.
        spinnerMaxSuS.setModel(new javax.swing.SpinnerNumberModel(35, 1, 99, 1));
        spinnerMaxSuS.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerMaxSuS.setDoubleBuffered(true);
        spinnerMaxSuS.setRequestFocusEnabled(false);
        spinnerMaxSuS.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerMaxSuSStateChanged(evt);
            }
        });
        jPanel22.add(spinnerMaxSuS);

        jPanel5.add(jPanel22);

        jPanel14.setLayout(new java.awt.GridLayout(1, 2));
        jPanel5.add(jPanel14);

        jPanel11.setLayout(new java.awt.GridLayout(1, 1));

        jLabel11.setFont(Static.FONT_DEFAULT);
        jLabel11.setText("GK-FachArt lexikografisch sortieren:");
        jPanel11.add(jLabel11);

        jPanel5.add(jPanel11);

        jPanel12.setLayout(new java.awt.GridLayout(1, 2));

        buttonGroup1.add(radioFachartSortNicht);
        radioFachartSortNicht.setFont(Static.FONT_DEFAULT);
        // The selection is set before the change listener is added, so building the panel does not
        // call set_update_fachart_sort.
        radioFachartSortNicht.setSelected(true);
        radioFachartSortNicht.setText("nicht");
        radioFachartSortNicht.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioFachartSortNichtStateChanged(evt);
            }
        });
        jPanel12.add(radioFachartSortNicht);

        buttonGroup1.add(radioFachartSortKleinerGleich);
        radioFachartSortKleinerGleich.setFont(Static.FONT_DEFAULT);
        radioFachartSortKleinerGleich.setText("<=");
        radioFachartSortKleinerGleich.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioFachartSortKleinerGleichStateChanged(evt);
            }
        });
        jPanel12.add(radioFachartSortKleinerGleich);

        buttonGroup1.add(radioFachartSortKleiner);
        radioFachartSortKleiner.setFont(Static.FONT_DEFAULT);
        radioFachartSortKleiner.setText("<");
        radioFachartSortKleiner.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioFachartSortKleinerStateChanged(evt);
            }
        });
        jPanel12.add(radioFachartSortKleiner);

        jPanel5.add(jPanel12);

        jPanel16.setLayout(new java.awt.GridLayout(1, 2));
        jPanel5.add(jPanel16);

        jPanel20.add(jPanel5);

        jPanel15.add(jPanel20);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Regeln"));
        jPanel1.setLayout(new java.awt.BorderLayout());

        textRegeln.setColumns(20);
        textRegeln.setFont(Static.FONT_DEFAULT);
        textRegeln.setRows(5);
        jScrollPane1.setViewportView(textRegeln);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel19.setLayout(new java.awt.GridLayout(0, 1));

        comboRegel1.setFont(Static.FONT_DEFAULT);
        comboRegel1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboRegel1ActionPerformed(evt);
            }
        });
        jPanel19.add(comboRegel1);

        comboRegel2.setFont(Static.FONT_DEFAULT);
        comboRegel2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboRegel2ActionPerformed(evt);
            }
        });
        jPanel19.add(comboRegel2);

        comboRegel3.setFont(Static.FONT_DEFAULT);
        comboRegel3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboRegel3ActionPerformed(evt);
            }
        });
        jPanel19.add(comboRegel3);

        comboRegel4.setFont(Static.FONT_DEFAULT);
        comboRegel4.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboRegel4ActionPerformed(evt);
            }
        });
        jPanel19.add(comboRegel4);

        jPanel1.add(jPanel19, java.awt.BorderLayout.PAGE_START);

        jPanel15.add(jPanel1);

        add(jPanel15, java.awt.BorderLayout.WEST);

        jPanel3.setLayout(new java.awt.BorderLayout());

        tabBerechnung.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        jPanel3.add(tabBerechnung, java.awt.BorderLayout.CENTER);

        jPanel21.setLayout(new java.awt.BorderLayout());

        jButtonBerechne.setFont(Static.FONT_DEFAULT);
        jButtonBerechne.setText("Berechne!");
        jButtonBerechne.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBerechneActionPerformed(evt);
            }
        });
        jPanel21.add(jButtonBerechne, java.awt.BorderLayout.SOUTH);

        jPanel24.setLayout(new java.awt.BorderLayout());

        jPanel18.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel2.setFont(Static.FONT_DEFAULT);
        jLabel2.setText("Threads:");
        jPanel18.add(jLabel2);

        spinnerThreads.setFont(Static.FONT_DEFAULT);
        // Range 1 to 128, starting at 1. get_cpu_threads reads this value directly when it is
        // needed, so the empty change handler does not have to store it anywhere.
        spinnerThreads.setModel(new javax.swing.SpinnerNumberModel(1, 1, 128, 1));
        spinnerThreads.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        spinnerThreads.setDoubleBuffered(true);
        spinnerThreads.setRequestFocusEnabled(false);
        spinnerThreads.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spinnerThreadsStateChanged(evt);
            }
        });
        jPanel18.add(spinnerThreads);

        // Both solver buttons share buttonGroup2, so exactly one stays selected. get_solver_type
        // maps this button to 1 and the other to 2.
        buttonGroup2.add(radioCrypto);
        radioCrypto.setFont(Static.FONT_DEFAULT);
        radioCrypto.setSelected(true);
        radioCrypto.setText("CryptoMiniSat");
        radioCrypto.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioCryptoStateChanged(evt);
            }
        });
        jPanel18.add(radioCrypto);

        buttonGroup2.add(radioPlingeling);
        radioPlingeling.setFont(Static.FONT_DEFAULT);
        radioPlingeling.setText("Plingeling");
        radioPlingeling.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioPlingelingStateChanged(evt);
            }
        });
        jPanel18.add(radioPlingeling);

        // The four format checkboxes are in no ButtonGroup, so any combination, including none,
        // can be selected. They have no listeners and are read only through the
        // is_format_*_checked methods.
        jPanel23.setBorder(javax.swing.BorderFactory.createTitledBorder("Ausgabeformat"));
        jPanel23.setLayout(new java.awt.GridLayout(1, 0));

        format1.setText("Alt");
        jPanel23.add(format1);

        format2.setText("Alt+BOM");
        jPanel23.add(format2);

        format3.setText("Neu");
        jPanel23.add(format3);

        // The fourth format is the only one preselected.
        format4.setSelected(true);
        format4.setText("Neu+BOM");
        jPanel23.add(format4);

        jPanel18.add(jPanel23);

        jPanel24.add(jPanel18, java.awt.BorderLayout.CENTER);

        jPanel21.add(jPanel24, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel21, java.awt.BorderLayout.NORTH);

        add(jPanel3, java.awt.BorderLayout.CENTER);
    }

    
    
    
    
    
	/**
	 * Stores the new count in de first, so that the comparison below uses the value just set. Only
	 * the editor's text-field background changes. The value is kept even when it is flagged.
	 */
	private void spinnerSchienenStateChanged(javax.swing.event.ChangeEvent evt) {
		int schienen=(Integer)spinnerSchienen.getValue();
		de.set_schienen(schienen);
		// Warning colour when the count is below what de.get_fach_fachwahlen() returns. For
		// example, 8 against 10 turns it to the warning colour, and 10 against 10 turns it to the
		// okay colour.
		if(schienen<de.get_fach_fachwahlen()) {
			spinnerSchienen.getEditor().getComponent(0).setBackground(Static.COLOR_WARNUNG);
		} else {
			spinnerSchienen.getEditor().getComponent(0).setBackground(Static.COLOR_OKAY);
		}
	}
    
    
	/**
	 * Starts a manual run with no extra rules. A UserException from building the calculation is
	 * passed to the parent frame, so no tab is added.
	 */
	private void jButtonBerechneActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			set_run("");
		} catch (UserException ex) {
			parent.handle_exception(ex);
		}
	}


	/**
	 * Terminates every child calculation before asking the parent to remove this panel's own tab.
	 */
	private void jButtonTabSchliessenActionPerformed(java.awt.event.ActionEvent evt) {
		set_kill_all_children();
		parent.set_close_child_tab(this);
	}
	
	/**
	 * Writes the spinner value straight into de on every change. No other state is touched.
	 */
	private void spinnerMaxGkUmwahlenStateChanged(javax.swing.event.ChangeEvent evt) {
		int max=(Integer)spinnerMaxGkUmwahlen.getValue();
		de.set_max_gk_umwahlen(max);
	}


	private void spinnerMaxLkUmwahlenStateChanged(javax.swing.event.ChangeEvent evt) {
		int max=(Integer)spinnerMaxLkUmwahlen.getValue();
		de.set_max_lk_umwahlen(max);
	}


	/**
	 * Both solver radios route here, and set_update_solver_type stores nothing. The solver choice
	 * takes effect only when get_solver_type is read.
	 */
	private void radioCryptoStateChanged(javax.swing.event.ChangeEvent evt) {
		set_update_solver_type();
	}
	
	
	private void radioPlingelingStateChanged(javax.swing.event.ChangeEvent evt) {
		
		set_update_solver_type();
	}


	private void spinnerGkKursdifferenzMaxStateChanged(ChangeEvent evt) {
		int max=(Integer)spinnerGkKursdifferenzMax.getValue();
		de.set_gk_kursdifferenz(max);
	}


	/**
	 * Level-1 change: levels 2 to 4 are emptied first, then level 2 is filled for the new choice.
	 * Every branch adds COMBO_LEER before its data entries. For COMBO_LEER itself, no branch
	 * matches, so the lower levels stay empty.
	 */
	private void comboRegel1ActionPerformed(ActionEvent evt) {
		
		// Emptying a model sets its selection to null and fires that combo's handler. This is why
		// each lower handler returns early on null.
		model2.removeAllElements();
		model3.removeAllElements();
		model4.removeAllElements();
		Object o1=model1.getSelectedItem();
		// Null arrives here when the model is reset from outside.
		if(o1==null) { return; }
		
		if(o1.equals(COMBO_1_FACHART)) {
			model2.addElement(COMBO_LEER);
			// Offers each Fach-Art by its name. The same name is later looked up through
			// de.get_fachart_mit_namen in the Maximal branch of level 3.
			for(D_FachArt dfa:de.get_facharten()) {
				model2.addElement(dfa.fachart);
			}
		}
		
		if(o1.equals(COMBO_1_KURS)) {
			model2.addElement(COMBO_LEER);
			for (D_Kurs dk:de.get_kurse()) {
				model2.addElement(dk.name);
			}
		}
		
		// A TreeSet both removes duplicates and sorts. For example, courses with types GKS, LK and
		// GKS give the entries LK and GKS once each, in string order.
		if(o1.equals(COMBO_1_KURSART)) {
			TreeSet<String> set=new TreeSet<String>();
			for(D_Kurs dk:de.get_kurse()) {
				set.add(dk.art);
			}
			model2.addElement(COMBO_LEER);
			for(String art:set) {
				model2.addElement(art);
			}
		}
		
		// All four "LKs/GKs … Schiene" kinds start from a band number between 1 and
		// de.get_schienen(). Level 3 then asks for the end band.
		if(o1.equals(COMBO_1_LKS_ALLEIN) || o1.equals(COMBO_1_LKS)
				|| o1.equals(COMBO_1_LKS_NICHT_VON_SCHIENE) || o1.equals(COMBO_1_GKS_NICHT_VON_SCHIENE)) {
			model2.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model2.addElement(""+s);
			}
		}
		
		if(o1.equals(COMBO_1_SCHUELER)) {
			model2.addElement(COMBO_LEER);
			for (D_Schueler ds:de.get_schueler()) {
				model2.addElement(ds.key);
			}
		}
		
		if(o1.equals(COMBO_1_SCHIENE)) {
			model2.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model2.addElement(""+s);
			}
		}
		
		// Fixiere offers its fixed sub-kinds instead of data. Each one selects a different level-3
		// list in comboRegel2ActionPerformed.
		if(o1.equals(COMBO_1_FIXIERE)) {
			model2.addElement(COMBO_LEER);
			model2.addElement(COMBO_2_FIXIERE_TEILNEHMER);
			model2.addElement(COMBO_2_FIXIERE_TEILNEHMER_FACHART_KURSART);
			model2.addElement(COMBO_2_FIXIERE_TEILNEHMER_KURS_KURSART);
			model2.addElement(COMBO_2_FIXIERE_SCHIENE);
			model2.addElement(COMBO_2_FIXIERE_SCHIENE_UND_TEILNEHMER);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SUMME);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_PRO);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SCHUELER);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME_2ER);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_PRO);
			model2.addElement(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SCHUELER);
		}
	}
	
	
	/**
	 * Level-2 change: levels 3 and 4 are cleared, and level 3 is filled according to the level-1
	 * and level-2 pair. For the non-Fixiere kinds, level 3 is filled only after a real level-2
	 * value (not COMBO_LEER) is chosen.
	 */
	private void comboRegel2ActionPerformed(ActionEvent evt) {
 
		model3.removeAllElements();
		model4.removeAllElements();
		Object o1=model1.getSelectedItem();
		Object o2=model2.getSelectedItem();
		// Null comes from the clear done by comboRegel1ActionPerformed. Returning here keeps that
		// clear from refilling level 3.
		if(o2==null) { return; }
		
		// Fach-Art has the longest list of constraints. Here the level-2 value is a Fach-Art name,
		// and level 4 later supplies the parameter.
		if(o1.equals(COMBO_1_FACHART) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_ALLEIN_IN_SCHIENE);
			model3.addElement(COMBO_3_ALLEIN_IN_SCHIENE_OPT);
			model3.addElement(COMBO_3_IN_SCHIENE);
			model3.addElement(COMBO_3_IN_SCHIENE_OPT);
			model3.addElement(COMBO_3_NICHT_IN_SCHIENE);
			model3.addElement(COMBO_3_MAXIMAL);
			model3.addElement(COMBO_3_MAX_SUS);
			model3.addElement(COMBO_3_MAX_KURS_DIF);
			model3.addElement(COMBO_3_FA_NICHT_MIT_KURS);
			model3.addElement(COMBO_3_FA_NICHT_MIT_FACHART);
			model3.addElement(COMBO_3_FA_KEINE_UMWAHL);
		}
		
		if(o1.equals(COMBO_1_KURS) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_ALLEIN_IN_SCHIENE);
			model3.addElement(COMBO_3_IN_SCHIENE);
			model3.addElement(COMBO_3_NICHT_IN_SCHIENE);
			model3.addElement(COMBO_3_UNBEDINGT);
			model3.addElement(COMBO_3_NIEMALS);
			model3.addElement(COMBO_3_KURS_MIN_SUS);
			model3.addElement(COMBO_3_KURS_MAX_SUS);
			model3.addElement(COMBO_3_SCHIENEN);
			model3.addElement(COMBO_3_KURS_VERBIETE_SUS_MIT_KURSART);
			model3.addElement(COMBO_3_KURS_HAT_GLEICHE_SUS);
		}
		
		if(o1.equals(COMBO_1_KURSART) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_ALLEIN_IN_SCHIENE);
			model3.addElement(COMBO_3_IN_SCHIENE);
		}
		
		if(o1.equals(COMBO_1_LKS_ALLEIN) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_BIS);
		}
		
		if(o1.equals(COMBO_1_LKS) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_BIS);
		}
		
		if(o1.equals(COMBO_1_LKS_NICHT_VON_SCHIENE) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_BIS);
		}
		
		if(o1.equals(COMBO_1_GKS_NICHT_VON_SCHIENE) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_BIS);
		}
		
		if(o1.equals(COMBO_1_SCHUELER) && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_SUS_FIXIERT_IN_KURS);
			model3.addElement(COMBO_3_SUS_NICHT_IN_KURS);
			model3.addElement(COMBO_3_SUS_NICHT_ZUSAMMEN_MIT_SUS);
			model3.addElement(COMBO_3_SUS_HAT_NICHT_FACHART);
			model3.addElement(COMBO_3_SUS_HAT_DEFINITIV_FACHART);
			model3.addElement(COMBO_3_SUS_MAX_NICHTWAHLEN);
		}
		
		if(o1.equals(COMBO_1_SCHIENE)  && !o2.equals(COMBO_LEER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_MIN_SUS_SCHIENE);
			model3.addElement(COMBO_3_MAX_SUS_SCHIENE);
			model3.addElement(COMBO_3_SCHIENE_MAX_KURSE);
		}
		
		// Under Fixiere, level 2 holds a sub-kind, so the tests compare o2 with a constant instead
		// of excluding COMBO_LEER.
		if(o1.equals(COMBO_1_FIXIERE) && o2.equals(COMBO_2_FIXIERE_TEILNEHMER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_FIXIERE_ALLER);
			model3.addElement(COMBO_3_FIXIERE_DER_KURSART);
			model3.addElement(COMBO_3_FIXIERE_DER_FACHART);
			model3.addElement(COMBO_3_FIXIERE_DES_KURSES);
		}
		
		if(o1.equals(COMBO_1_FIXIERE) && o2.equals(COMBO_2_FIXIERE_SCHIENE)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_FIXIERE_ALLER);
			model3.addElement(COMBO_3_FIXIERE_DER_FACHART);
			model3.addElement(COMBO_3_FIXIERE_DES_KURSES);
		}
		
		if(o1.equals(COMBO_1_FIXIERE) && o2.equals(COMBO_2_FIXIERE_SCHIENE_UND_TEILNEHMER)) {
			model3.addElement(COMBO_LEER);
			model3.addElement(COMBO_3_FIXIERE_ALLER);
			model3.addElement(COMBO_3_FIXIERE_DER_FACHART);
			model3.addElement(COMBO_3_FIXIERE_DES_KURSES);
		}
		
		// For these two sub-kinds level 3 becomes data (Fach-Art or course names).
		// comboRegel3ActionPerformed therefore keys its level-4 list on o2 for them.
		if(o1.equals(COMBO_1_FIXIERE) && o2.equals(COMBO_2_FIXIERE_TEILNEHMER_FACHART_KURSART)) {
			model3.addElement(COMBO_LEER);
			for(D_FachArt dfa:de.get_facharten()) {
				model3.addElement(dfa.fachart);
			}
		}
		
		if(o1.equals(COMBO_1_FIXIERE) && o2.equals(COMBO_2_FIXIERE_TEILNEHMER_KURS_KURSART)) {
			model3.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model3.addElement(dk.name);
			}
		}
		
		// Limits summed over all students run from 0 to three times the number of students. For
		// example, 20 students give the entries 0 to 60, which is 61 numbers.
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SUMME) 
				|| o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME))) {
			model3.addElement(COMBO_LEER);
			int sus=de.get_schueler().size();
			for(int i=0;i<=sus*3;++i) {
				model3.addElement(""+i);
			}
		}
		
		// This summed limit stops at the number of students. For example, 20 students give 0 to
		// 20.
		if(o1.equals(COMBO_1_FIXIERE) && o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME_2ER)) {
			model3.addElement(COMBO_LEER);
			int sus=de.get_schueler().size();
			for(int i=0;i<=sus;++i) {
				model3.addElement(""+i);
			}
		}
		
		// Per-student limits run from 0 up to the current number of bands, taken from de when the
		// list is built.
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_PRO)
				|| o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_PRO) )) {
			model3.addElement(COMBO_LEER);
			for(int i=0;i<=de.get_schienen();++i) {
				model3.addElement(""+i);
			}
		}
		
		// For the sub-kinds that apply to one student, level 3 lists the students by key, and
		// level 4 then asks for the limit.
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SCHUELER)
				|| o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SCHUELER) )) {
			model3.addElement(COMBO_LEER);
			for(D_Schueler ds:de.get_schueler()) {
				model3.addElement(ds.key);
			}
		}
	}

	
	/**
	 * Level-3 change: level 4 is cleared and then filled according to o1 and o3, or o2 where level
	 * 3 holds data. A few kinds are complete at level 3. They append their rule line with "-" as
	 * the fourth field and reset the chain.
	 */
	private void comboRegel3ActionPerformed(ActionEvent evt) {
		
		model4.removeAllElements();
		Object o1=model1.getSelectedItem();
		Object o2=model2.getSelectedItem();
		Object o3=model3.getSelectedItem();
		// o1 and o2 are read without a null check. This relies on level 3 being filled only after
		// both have real values.
		if(o3==null) { return; }
		
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_ALLEIN_IN_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_ALLEIN_IN_SCHIENE_OPT)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_IN_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_IN_SCHIENE_OPT)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_ALLEIN_IN_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_IN_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_UNBEDINGT)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_KURS_HAT_GLEICHE_SUS)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_NIEMALS)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_KURSART) && (o3.equals(COMBO_3_IN_SCHIENE) || o3.equals(COMBO_3_ALLEIN_IN_SCHIENE))) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		// Offers 1 up to one less than the number of courses in the chosen Fach-Art. For example,
		// 4 courses give 1, 2 and 3. A Fach-Art with one course leaves only "----".
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_MAXIMAL)) {
			model4.addElement(COMBO_LEER);
			D_FachArt dfa=de.get_fachart_mit_namen(""+o2);
			int anzahl=dfa.listK.size();
			for(int i=1;i<=anzahl-1;++i) {
				model4.addElement(""+i);
			}
		}
		// The end band starts at the band chosen at level 2. For example, start 3 with 5 bands
		// offers 3, 4 and 5. The parse works because level 2 held only numbers here once
		// COMBO_LEER was excluded.
		if(o1.equals(COMBO_1_LKS_ALLEIN) && o3.equals(COMBO_3_BIS)) {
			model4.addElement(COMBO_LEER);
			int s1=Integer.parseInt(o2+"");
			for(int s2=s1;s2<=de.get_schienen();++s2) {
				model4.addElement(""+s2);
			}
		}
		if(o1.equals(COMBO_1_LKS) && o3.equals(COMBO_3_BIS)) {
			model4.addElement(COMBO_LEER);
			int s1=Integer.parseInt(o2+"");
			for(int s2=s1;s2<=de.get_schienen();++s2) {
				model4.addElement(""+s2);
			}
		}
		if(o1.equals(COMBO_1_LKS_NICHT_VON_SCHIENE) && o3.equals(COMBO_3_BIS)) {
			model4.addElement(COMBO_LEER);
			int s1=Integer.parseInt(o2+"");
			for(int s2=s1;s2<=de.get_schienen();++s2) {
				model4.addElement(""+s2);
			}
		}
		if(o1.equals(COMBO_1_GKS_NICHT_VON_SCHIENE) && o3.equals(COMBO_3_BIS)) {
			model4.addElement(COMBO_LEER);
			int s1=Integer.parseInt(o2+"");
			for(int s2=s1;s2<=de.get_schienen();++s2) {
				model4.addElement(""+s2);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_MAX_SUS)) {
			model4.addElement(COMBO_LEER);
			for(int i=1;i<=40;++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_KURS_MAX_SUS)) {
			model4.addElement(COMBO_LEER);
			for(int i=0;i<=40;++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_KURS_MIN_SUS)) {
			model4.addElement(COMBO_LEER);
			for(int i=1;i<=40;++i) {
				model4.addElement(""+i);
			}
		}
		// Lists the Fach-Arten from the entry of the student whose key equals the level-2 value.
		// If no key matches, only "----" is added.
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_FACHART_GARANTIE)) {
			model4.addElement(COMBO_LEER);
			for(D_Schueler ds:de.get_schueler()) {
				if(ds.key.equals(o2)) {
					for(D_FachArt df:ds.listFA) {
						model4.addElement(""+df.fachart);
					}
				}
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_SCHIENEN)) {
			model4.addElement(COMBO_LEER);
			for(int i=1;i<=de.get_schienen();++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_SUS_FIXIERT_IN_KURS)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_SUS_NICHT_IN_KURS)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_SUS_HAT_NICHT_FACHART)) {
			model4.addElement(COMBO_LEER);
			for(D_FachArt df:de.get_facharten()) {
				model4.addElement(df.fachart);
			}
		}
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_SUS_HAT_DEFINITIV_FACHART)) {
			model4.addElement(COMBO_LEER);
			for(D_FachArt df:de.get_facharten()) {
				model4.addElement(df.fachart);
			}
		}
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_SUS_MAX_NICHTWAHLEN)) {
			model4.addElement(COMBO_LEER);
			for(int i=0;i<=20;++i) {
				model4.addElement(""+i);
			}
		}
		// The minimum per band runs from 1 to the number of students. The maximum below runs from
		// 0 to one less than that number. For example, 25 students give 1 to 25 and 0 to 24.
		if(o1.equals(COMBO_1_SCHIENE) && o3.equals(COMBO_3_MIN_SUS_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			int sus=de.get_schueler().size();
			for(int i=1;i<=sus;++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_SCHIENE) && o3.equals(COMBO_3_MAX_SUS_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			int sus=de.get_schueler().size();
			for(int i=0;i<sus;++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_MAX_KURS_DIF)) {
			model4.addElement(COMBO_LEER);
			for(int i=1;i<=40;++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_SCHUELER) && o3.equals(COMBO_3_SUS_NICHT_ZUSAMMEN_MIT_SUS)) {
			model4.addElement(COMBO_LEER);
			for(D_Schueler ds:de.get_schueler()) {
				model4.addElement(ds.key);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_FA_NICHT_MIT_KURS)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_FA_NICHT_MIT_FACHART)) {
			model4.addElement(COMBO_LEER);
			for(D_FachArt dfa:de.get_facharten()) {
				model4.addElement(dfa.fachart);
			}
		}
		if(o1.equals(COMBO_1_SCHIENE) && o3.equals(COMBO_3_SCHIENE_MAX_KURSE)) {
			model4.addElement(COMBO_LEER);
			for(int i=0;i<=10;++i) {
				model4.addElement(""+i);
			}
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_NICHT_IN_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_NICHT_IN_SCHIENE)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
		// This constraint needs no parameter. The line gets "-" as its fourth field, and selecting
		// COMBO_LEER at level 1 clears levels 2 to 4 through comboRegel1's handler. The later
		// tests still read the local o1 to o3, and none of them matches this kind.
		if(o1.equals(COMBO_1_FACHART) && o3.equals(COMBO_3_FA_KEINE_UMWAHL)) {
			String line=o1+"#"+o2+"#"+o3+"#-";
			model1.setSelectedItem(COMBO_LEER);
			textRegeln.append(line+"\n");
		}
		// The fixed set of course-type codes. The same seven codes are offered for the course-type
		// ban under COMBO_1_KURS and for the two Fixiere sub-kinds that have data at level 3.
		if(o1.equals(COMBO_1_FIXIERE) && o3.equals(COMBO_3_FIXIERE_DER_KURSART)) {
			model4.addElement(COMBO_LEER);
			model4.addElement(COMBO_4_FIXIERE_GKM);
			model4.addElement(COMBO_4_FIXIERE_GKS);
			model4.addElement(COMBO_4_FIXIERE_AB3);
			model4.addElement(COMBO_4_FIXIERE_AB4);
			model4.addElement(COMBO_4_FIXIERE_PJK);
			model4.addElement(COMBO_4_FIXIERE_VTF);
			model4.addElement(COMBO_4_FIXIERE_ZK);
		}
		if(o1.equals(COMBO_1_FIXIERE) && o3.equals(COMBO_3_FIXIERE_DER_FACHART)) {
			model4.addElement(COMBO_LEER);
			for(D_FachArt fa:de.get_facharten()) {
				model4.addElement(fa.fachart);
			}
		}
		if(o1.equals(COMBO_1_FIXIERE) && o3.equals(COMBO_3_FIXIERE_DES_KURSES)) {
			model4.addElement(COMBO_LEER);
			for(D_Kurs dk:de.get_kurse()) {
				model4.addElement(dk.name);
			}
		}
		if(o1.equals(COMBO_1_FIXIERE) && o3.equals(COMBO_3_FIXIERE_ALLER)) {
			model4.addElement(COMBO_LEER);
			model4.addElement(COMBO_4_FIXIERE_GKs);
			model4.addElement(COMBO_4_FIXIERE_LKs);
		}
		if(o1.equals(COMBO_1_KURS) && o3.equals(COMBO_3_KURS_VERBIETE_SUS_MIT_KURSART)) {
			model4.addElement(COMBO_LEER);
			model4.addElement(COMBO_4_FIXIERE_GKM);
			model4.addElement(COMBO_4_FIXIERE_GKS);
			model4.addElement(COMBO_4_FIXIERE_AB3);
			model4.addElement(COMBO_4_FIXIERE_AB4);
			model4.addElement(COMBO_4_FIXIERE_PJK);
			model4.addElement(COMBO_4_FIXIERE_VTF);
			model4.addElement(COMBO_4_FIXIERE_ZK);
		}
		// Keyed on o2, because under these Fixiere kinds o3 holds a Fach-Art or course name rather
		// than a fixed option. Until one is chosen, level 4 stays empty.
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_TEILNEHMER_FACHART_KURSART)
				|| o2.equals(COMBO_2_FIXIERE_TEILNEHMER_KURS_KURSART)) && !o3.equals(COMBO_LEER)) {
			model4.addElement(COMBO_LEER);
			model4.addElement(COMBO_4_FIXIERE_GKM);
			model4.addElement(COMBO_4_FIXIERE_GKS);
			model4.addElement(COMBO_4_FIXIERE_AB3);
			model4.addElement(COMBO_4_FIXIERE_AB4);
			model4.addElement(COMBO_4_FIXIERE_PJK);
			model4.addElement(COMBO_4_FIXIERE_VTF);
			model4.addElement(COMBO_4_FIXIERE_ZK);
		}
		// Summed limits are complete once a number is chosen. They are written with "-" as the
		// fourth field, as for the other parameter-free kinds.
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SUMME) ||
				o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME) || 
				    o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SUMME_2ER)) && !o3.equals(COMBO_LEER)) {
			String line=o1+"#"+o2+"#"+o3+"#-";
			model1.setSelectedItem(COMBO_LEER);
			textRegeln.append(line+"\n");
		}
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_PRO)
				|| o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_PRO)) && !o3.equals(COMBO_LEER)) {
			String line=o1+"#"+o2+"#"+o3+"#-";
			model1.setSelectedItem(COMBO_LEER);
			textRegeln.append(line+"\n");
		}
		// Once a student key is picked, level 4 asks for the limit, from 1 up to the current
		// number of bands.
		if(o1.equals(COMBO_1_FIXIERE) && (o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_SCHUELER)
				|| o2.equals(COMBO_2_FIXIERE_SUS_MAX_KURSWECHSEL_AB_SCHUELER)) && !o3.equals(COMBO_LEER)) {
			model4.addElement(COMBO_LEER);
			for(int s=1;s<=de.get_schienen();++s) {
				model4.addElement(""+s);
			}
		}
	}
    
	
	/**
	 * Level-4 choice: this completes a four-field rule line. The line is appended to the rules
	 * area, and level 1 is reset, which empties levels 2 to 4 for the next rule.
	 */
	private void comboRegel4ActionPerformed(ActionEvent evt) {
		
		Object o1=model1.getSelectedItem();
		Object o2=model2.getSelectedItem();
		Object o3=model3.getSelectedItem();
		Object o4=model4.getSelectedItem();
		if(o4==null) { return; }
		// The auto-selected placeholder, and the reset that empties this model, both end here
		// without writing a line.
		if(o4.equals(COMBO_LEER)) { return; }

		// Fields are joined with '#' and no escaping. A name that contains '#' therefore adds
		// extra fields to the line.
		String line=o1+"#"+o2+"#"+o3+"#"+o4;
		model1.setSelectedItem(COMBO_LEER);
		textRegeln.append(line+"\n");
	}


	/**
	 * Nothing is stored. get_cpu_threads reads the spinner on demand.
	 */
	private void spinnerThreadsStateChanged(javax.swing.event.ChangeEvent evt) {
		
	}
	
	
	private void spinnerLkKursdifferenzMaxStateChanged(ChangeEvent evt) {
		int max=(Integer)spinnerLkKursdifferenzMax.getValue();
		de.set_lk_kursdifferenz(max);
	}


	private void radioFachartSortNichtStateChanged(ChangeEvent evt) {
		set_update_fachart_sort();
	}

	private void radioFachartSortKleinerGleichStateChanged(ChangeEvent evt) {
		set_update_fachart_sort();
	}

	private void radioFachartSortKleinerStateChanged(ChangeEvent evt) {
		set_update_fachart_sort();
	}

	
	private void jButtonStopAutoActionPerformed(ActionEvent evt) {
		autoStopAll();
	}
	
	
	/**
	 * Writes the global students-per-course maximum into de on each change.
	 */
	private void spinnerMaxSuSStateChanged(ChangeEvent evt) {
		int max=(Integer)spinnerMaxSuS.getValue();
		de.set_max_sus_global(max);
	}

	
	
	
	
	/**
	 * Delegates to de. The text describes this panel's input.
	 */
	synchronized String get_tab_description() {
		return de.get_tab_description();
	}



	/**
	 * Walks the tabs from last to first. Each tab is a GUI_Panel_Berechnung, because this class
	 * adds no other kind, so the cast holds. This method does not remove any tabs.
	 */
	synchronized void set_kill_all_children() {
		for(int i=tabBerechnung.getTabCount()-1;i>=0;--i) {
			Component c=tabBerechnung.getComponentAt(i);
			((GUI_Panel_Berechnung)c).set_terminate();
		}
	}



	/**
	 * Removing a component that is not a tab here has no effect.
	 */
	synchronized void set_close_child_tab(Component c) {
		tabBerechnung.remove(c);
	}



	/**
	 * A negative index means the component is no longer a tab. The auto check still runs then,
	 * because a calculation can report a result after its tab was closed.
	 */
	synchronized void set_rename_tab(Component c, String name) {
		int index=tabBerechnung.indexOfComponent(c);
		if(index>=0) {
			tabBerechnung.setTitleAt(index,name);
		}
		// Every rename is the point where auto groups react to a finished calculation. Panels
		// outside mapAutoPB are ignored there.
		autoCheckCalculation((GUI_Panel_Berechnung)c);
	}



	synchronized void set_update_solver_type() {
		
	}


	/**
	 * Maps the selected radio to a sort code: 0 for "nicht", 1 for "<=" and 2 for "<". Button
	 * change events also fire on rollover and press, so this can run repeatedly. Writing the same
	 * code again does no harm.
	 */
	synchronized void set_update_fachart_sort() {
		
		if(radioFachartSortNicht.isSelected()) {
			de.set_fachart_sort(0);
		}
		if(radioFachartSortKleinerGleich.isSelected()) {
			de.set_fachart_sort(1);
		}
		if(radioFachartSortKleiner.isSelected()) {
			de.set_fachart_sort(2);
		}
	}



	synchronized void set_debug(String string) {
		parent.set_debug(string);
	}



	/**
	 * Appends one rule line in the same way the combo chain does, so such lines look the same in
	 * the rules area as combo-built ones.
	 */
	synchronized void set_add_regel(String line) {
		textRegeln.append(line+"\n");
	}



	/**
	 * Keeps a random subset of about percent percent of the fixings and runs with them as extra
	 * rules. The caller's list is copied and left unchanged.
	 */
	synchronized void set_run_fix(int percent, LinkedList<String> listFixierungen) throws UserException {
		
		// Removals stop as soon as size*100 ≤ total*percent. For example, 10 fixings at 35 percent
		// stop at 3 kept (300 ≤ 350). Percent 100 or more keeps all of them, and 0 keeps none.
		LinkedList<String> list2=new LinkedList<String>(listFixierungen);
		
		// zufaellig Fixierungen entfernen, bis nur noch 'percent' Prozent uebrig sind
		while(list2.size()*100>listFixierungen.size()*percent) {
			// Uniform index in [0, size). The loop only runs while the list is non-empty, because
			// size 0 fails the test.
			int index=(int)(Math.random()*list2.size());
			list2.remove(index);
		}
		
		// Each kept line is preceded by a newline, so the string starts with "\n" unless the list
		// is empty. An empty list gives an empty string.
		String extraRegeln="";
		for (String line:list2) {
			extraRegeln=extraRegeln+"\n"+line;
		}
		set_run(extraRegeln);
	}

	
	
	
	
	
	/**
	 * The extra rules are stored in the shared de before the panel is built. A later run
	 * overwrites them.
	 */
	synchronized void set_run(String extraRegeln) throws UserException {

		de.set_regeln_extra(extraRegeln);
		
		// Manual runs pass de and no D_Ausgabe. The auto paths below do the reverse.
		GUI_Panel_Berechnung p=new GUI_Panel_Berechnung(this,de,null);
		
		tabBerechnung.addTab(p.get_ausgabe().get_tab_description(), p);
		// Only manual runs switch to their new tab. Auto tabs are added in the background.
		tabBerechnung.setSelectedComponent(p);
	}


	
	
	
	
	
	/**
	 * Starts one new auto group of autoCPUs panels from a result. Type 2 alternates course-fixing
	 * and free runs, type 3 uses course-fixing only, and type 4 uses free only. Other types start
	 * nothing.
	 */
	synchronized void autoStartType(D_Ausgabe da,int type) {
	
		// A GK course difference of 1 or less ends the chain of rounds. The caller gets no new
		// group.
		if(da.gkKursdifferenz<=1) { return; } 
		
		int cpus=da.autoCPUs;
		// Spreads the start percentages evenly. For example, 4 CPUs give a step of 25, so runs
		// start at 100, 75, 50 and 25. More than 100 CPUs would give 0, which is raised to 1.
		int dif=100/cpus;
		if(dif<1) { dif=1; }

		try {
			// One list shared by the whole group. Each panel is mapped to it, so any member can
			// reach its siblings.
			LinkedList<GUI_Panel_Berechnung> listPB=new LinkedList<GUI_Panel_Berechnung>();
			
			// c counts started panels and j counts pairs. With 3 CPUs (step 33): fix 100, free
			// 100, fix 67, then the inner test breaks. With 4: fix and free at 100, then fix and
			// free at 75.
			if(type==2) {
				int c=0;
				for(int j=0;c<cpus;++c,++j) {
					
					autoStartTab(da,type,true,100-j*dif,1,listPB);
					
					if((++c)>=cpus)break;
					
					autoStartTab(da,type,false,100-j*dif,1,listPB);
				}
				return;
			}
			
			
			// Type 3: every panel fixes courses, starting at 100, 100-dif and so on. Stepping 1
			// makes later retries drop by one percent each.
			if(type==3) {
				for(int c=0;c<cpus;++c) {
					autoStartTab(da,type,true,100-c*dif,1,listPB);
				}
				return;
			}
			
			if(type==4) {
				for(int c=0;c<cpus;++c) {
					autoStartTab(da,type,false,100-c*dif,1,listPB);
				}
			}

			
		} catch (Exception ex) {
			// Any failure while building panels is reported, and the panels already added stay in
			// their group.
			handle_exception(ex);
			return;
		}
		
	}

	
	/**
	 * Writes the auto settings into da and then builds one panel from it. Callers reuse the same
	 * da for several panels, so each panel is built right after its own values are written.
	 */
	synchronized void autoStartTab(D_Ausgabe da,int type,boolean fixK,int percent,int stepping,
			LinkedList<GUI_Panel_Berechnung> listPB) throws UserException {
		
		da.autoType=type;
		da.autoTypeKursFix=fixK;
		da.autoFixPercent=percent;
		da.autoFixStepping=stepping;
		
		// Auto panels get no D_Eingabe and work from the D_Ausgabe.
		GUI_Panel_Berechnung p=new GUI_Panel_Berechnung(this,null,da);

		listPB.addLast(p);
		// Every member key points to the same list, which is what autoCheckCalculation and
		// autoStopAll rely on.
		mapAutoPB.put(p, listPB);
		tabBerechnung.addTab(p.get_ausgabe().get_tab_description(), p);		
	}
	
	
	
	
	/**
	 * Splits the threads into a kurs-fixing half and a free half. For example, threads 5 gives n1
	 * 3 and n2 2. Each half starts at 100, 99, 98 … with the half's size as stepping. Retries from
	 * autoCheckCalculation then drop by that stepping, so the runs of a half cover 100, 99, 98, 97
	 * … between them without repeats. autoType is set to 2, because both halves together mix
	 * kurs- and student-fixing runs, and the thread count becomes autoCPUs for the next rounds.
	 */
	synchronized void autoStartCalculation(D_Ausgabe da,int threads) {
		
		if(da.gkKursdifferenz<=1) { return; } 

		try {
			// All panels of the first round go into this one list. A single satisfiable result
			// therefore ends the whole round.
			LinkedList<GUI_Panel_Berechnung> listPB=new LinkedList<GUI_Panel_Berechnung>();
			
			int n2=threads/2,n1=threads-n2;
			da.autoCPUs=threads;
			
			for(int i=0;i<n1;++i) {
				da.autoTypeKursFix=true;
				da.autoType=2;
				da.autoFixPercent=100-i;
				da.autoFixStepping=n1;
				// da has just been changed, so this panel gets this half's kurs-fix flag and
				// percentage.
				GUI_Panel_Berechnung p=new GUI_Panel_Berechnung(this,null,da);
				listPB.addLast(p);
				mapAutoPB.put(p, listPB);
				tabBerechnung.addTab(p.get_ausgabe().get_tab_description(), p);
			}
			
			for(int i=0;i<n2;++i) {
				da.autoTypeKursFix=false;
				da.autoType=2;
				da.autoFixPercent=100-i;
				da.autoFixStepping=n2;
				GUI_Panel_Berechnung p=new GUI_Panel_Berechnung(this,null,da);
				listPB.addLast(p);
				mapAutoPB.put(p, listPB);
				tabBerechnung.addTab(p.get_ausgabe().get_tab_description(), p);
			}
			
		} catch (UserException e) { handle_exception(e); }
		
		
	}
	

	

	
	/**
	 * Runs after every tab rename and acts only on panels that belong to an auto group in
	 * mapAutoPB. On a satisfiable result the whole group is removed and a new round starts from
	 * that panel's D_Ausgabe. On an unsatisfiable result only that panel is replaced, by one that
	 * fixes fewer entries. Any exception is reported through handle_exception.
	 */
	synchronized void autoCheckCalculation(GUI_Panel_Berechnung p) {
		
		try {

			// Manual runs, and panels already removed from a group, stop here. After a stop, a
			// rename no longer starts anything.
			if(!mapAutoPB.containsKey(p)) {
				return;
			}
			
			// loesbar: restliche Berechnungen der Gruppe beenden und neu starten
			if(p.isSAT()) {
				// Every member, including p, leaves the map. Later renames of the terminated
				// siblings then find nothing. p itself is not terminated, because it has already
				// finished with a result.
				LinkedList<GUI_Panel_Berechnung> list=mapAutoPB.get(p);
				for(GUI_Panel_Berechnung p2:list) {
					mapAutoPB.remove(p2);
					if(p2!=p) {
						p2.set_terminate();
					}
				}
				// The next round is built from the satisfiable panel's own output and its
				// autoType. autoStartType returns without starting anything once the GK difference
				// is 1 or less.
				D_Ausgabe da=p.get_ausgabe();
				autoStartType(da,da.autoType);
			}
			// unloesbar: mit weniger fixierten Anteilen erneut versuchen
			if(p.isUNSAT()) {
				// p stays in mapAutoPB here, and its group list is looked up through p below to
				// attach the replacement. Removing p from the map before that lookup would make
				// listPB null, and the retry would end in the reported exception.
				p.set_terminate();
				
				D_Ausgabe old=p.get_ausgabe();

				// The retry starts from the output that p itself started from, with p's auto
				// settings copied onto it.
				D_Ausgabe da=p.get_ausgabe().daParent;
				da.autoTypeKursFix=old.autoTypeKursFix;
				// The percentage drops by the group stepping. For example, 98 with stepping 3
				// becomes 95, and 2 with stepping 3 becomes -1, which ends that line of retries.
				da.autoFixPercent=old.autoFixPercent-old.autoFixStepping;
				da.autoFixStepping=old.autoFixStepping;
				da.autoType=old.autoType;
				
				// When the percentage is negative no replacement is made, so the group is left
				// with one fewer running panel.
				if(da.autoFixPercent>=0) {
					GUI_Panel_Berechnung p2=new GUI_Panel_Berechnung(this,null,da);
					LinkedList<GUI_Panel_Berechnung> listPB=mapAutoPB.get(p);
					listPB.addLast(p2);
					mapAutoPB.put(p2, listPB);
					tabBerechnung.addTab(p2.get_ausgabe().get_tab_description(), p2);
				}
			}
			
			
		} catch (Exception e) {
			handle_exception(e);
		}
	}
	
	
	
	/**
	 * The keys are copied first, because removing entries while iterating the live key set would
	 * throw ConcurrentModificationException. Manual runs are not in the map and keep running.
	 */
	synchronized void autoStopAll() {
		LinkedList<GUI_Panel_Berechnung> list=new LinkedList<GUI_Panel_Berechnung>(mapAutoPB.keySet());
		for(GUI_Panel_Berechnung key:list) {
			mapAutoPB.remove(key);
			key.set_terminate();
		}
	}

	
	
	
	
	/**
	 * Reports through the parent frame, like the other error paths in this panel.
	 */
	synchronized void handle_exception(Exception ex) {
		parent.handle_exception(ex);
	}
	

	
	
	/**
	 * Reads the checkbox at call time. Each format has its own independent check.
	 */
	boolean is_format_1_checked() {
		return format1.isSelected();
	}

	
	boolean is_format_2_checked() {
		return format2.isSelected();
	}
	
	boolean is_format_3_checked() {
		return format3.isSelected();
	}
	
	boolean is_format_4_checked() {
		return format4.isSelected();
	}


	



	/**
	 * Passes the path through from the parent frame. This panel stores no paths of its own.
	 */
	String get_path_to_cryptominisat() {
		return parent.get_path_to_cryptominisat();
	}

	

	
	String get_path_to_plingeling() {
		return parent.get_path_to_plingeling();
	}
	
	
	
	/**
	 * Code 1 for the first solver button, 2 otherwise. Since buttonGroup2 always has one
	 * selection, 2 means the second button.
	 */
	int get_solver_type() {
		return radioCrypto.isSelected()?1:2;
	}
	
	
	/**
	 * Cast to Integer matches the spinner's SpinnerNumberModel, whose values are Integers between
	 * 1 and 128.
	 */
	int get_cpu_threads() {
		return (Integer)spinnerThreads.getValue();
	}
	
	
	
   
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JComboBox<String> comboRegel1;
    private javax.swing.JComboBox<String> comboRegel2;
    private javax.swing.JComboBox<String> comboRegel3;
    private javax.swing.JComboBox<String> comboRegel4;
    private javax.swing.JCheckBox format1;
    private javax.swing.JCheckBox format2;
    private javax.swing.JCheckBox format3;
    private javax.swing.JCheckBox format4;
    private javax.swing.JButton jButtonTabSchliessen;
    private javax.swing.JButton jButtonBerechne;
    private javax.swing.JButton jButtonStopAuto;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel21;
    private javax.swing.JPanel jPanel22;
    private javax.swing.JPanel jPanel23;
    private javax.swing.JPanel jPanel24;
    private javax.swing.JPanel jPanel25;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JRadioButton radioFachartSortNicht;
    private javax.swing.JRadioButton radioFachartSortKleinerGleich;
    private javax.swing.JRadioButton radioFachartSortKleiner;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JRadioButton radioCrypto;
    private javax.swing.JRadioButton radioPlingeling;
    private javax.swing.JSpinner spinnerGkKursdifferenzMax;
    private javax.swing.JSpinner spinnerLkKursdifferenzMax;
    private javax.swing.JSpinner spinnerMaxGkUmwahlen;
    private javax.swing.JSpinner spinnerMaxLkUmwahlen;
    private javax.swing.JSpinner spinnerMaxSuS;
    private javax.swing.JSpinner spinnerSchienen;
    private javax.swing.JSpinner spinnerThreads;
    /**
     * Holds only GUI_Panel_Berechnung tabs, added by set_run and the auto methods.
     */
    private javax.swing.JTabbedPane tabBerechnung;
    /**
     * Collects the rule lines built by the combo chain and by set_add_regel. It is also passed to
     * de in the constructor.
     */
    private javax.swing.JTextArea textRegeln;
    /**
     * Passed to de in the constructor for de's statistics output. This panel itself never writes
     * to it.
     */
    private javax.swing.JTextArea textStatistics;
    
}
