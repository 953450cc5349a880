/*
 * Builds a two-tab Swing window that collects the paths of a reference ontology, a second ontology
 * and an output file, and optionally a background ontology and a background mapping, along with
 * tuning values. It passes these to either Mapper.perform or BackgroundKnowledgeMapper.perform.
 * The path fields are disabled and unfocusable, so only the file-chooser helpers fill them. Those
 * helpers loop until an existing input file or an accepted output file is picked, or the user
 * cancels. Each slider copies its value divided by 100 into a text field, and the background
 * checkbox turns the two background Select buttons on and off. The Perform button checks the
 * fields in a fixed order, runs one mapping, and then either exits or clears the output path for
 * another run.
 */
package ie.lorrivan.rdf;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

/**
 * Main window of the tool. The constructor builds every component first and then installs new
 * spinner models, raises the threshold slider's maximum and selects both extrinsic checkboxes, so
 * those values override what initComponents set.
 */
public class OntologyMappingDialog extends JFrame {
    
    //BEGIN AUTO-GENERATED VARIABLES
    private JPanel BackgroundMappingPanel;
    private JPanel BackgroundOntologyPanel;
    private JPanel LowerPanel;
    private JPanel OntologyAPanel;
    private JPanel OutputFilePanel;
    private JButton PerformButton;
    private JPanel ReferenceOntologyPanel;
    private JButton SelectBackgroundMapping;
    private JButton SelectBackgroundOntology;
    private JButton SelectOntology;
    private JButton SelectOutputFile;
    private JButton SelectReferenceOntology;
    private JPanel UpperPanel;
    private JPanel advanced;
    /**
     * The five filename text fields change only through the Select handlers, and an empty string
     * means nothing has been chosen yet. PerformButtonActionPerformed reads them directly.
     */
    private JTextField backgroundMappingFilenameTextField;
    private JTextField backgroundOntologyFilenameTextField;
    private JPanel basic;
    private JCheckBox continuousExtrinsicCheckBox;
    /**
     * The extrinsic threshold slider keeps the JSlider default range of 0 to 100, so its value
     * divided by 100 spans 0.0 to 1.0.
     */
    private JSlider extrinsicThresholdSlider;
    private JTextField extrinsicThresholdTextField;
    /**
     * Both iteration spinners get SpinnerNumberModel instances with Integer values in the
     * constructor, so getValue returns an Integer, which the casts in PerformButtonActionPerformed
     * depend on.
     */
    private JSpinner innerIterationsSpinner;
    private JButton aboutButton;
    private JCheckBox useDomainCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JTabbedPane jTabbedPane1;
    private JTextField ontologyFilenameTextField;
    private JSpinner outerIterationsSpinner;
    private JTextField outputFilenameTextField;
    private JTextField referenceOntologyFilenameTextField;
    /**
     * The constructor raises this slider's maximum to 200, so the threshold passed on as value /
     * 100 ranges from 0.0 to 2.0.
     */
    private JSlider thresholdSlider;
    private JTextField thresholdTextField;
    private JCheckBox useBackgroundMappingCheckBox;
    /**
     * These models stay reachable after being installed on the spinners. Each allows 0 or more, in
     * steps of 1, with no upper bound.
     */
    SpinnerNumberModel innerIterationsSpinnerModel;
    SpinnerNumberModel outerIterationsSpinnerModel;
    //END AUTO-GENERATED VARIABLES
        
    /** Creates new form OntologyMappingDialog */
    public OntologyMappingDialog() {
        // initComponents has to run first, because the lines below use the spinners, slider and
        // checkboxes it creates.
        initComponents();
        
        // define the iterations as number models.
        innerIterationsSpinnerModel = new SpinnerNumberModel(new Integer(1), new Integer(0), null, new Integer(1)); 
        // Outer iterations start at 5 and inner at 1. Both models have a minimum of 0 and a null
        // maximum, so the spinners accept any non-negative Integer.
        outerIterationsSpinnerModel = new SpinnerNumberModel(new Integer(5), new Integer(0), null, new Integer(1));
        // Installing the models replaces the default models the spinners were created with, and
        // the spinners show the new starting values at once.
        innerIterationsSpinner.setModel(innerIterationsSpinnerModel);
        outerIterationsSpinner.setModel(outerIterationsSpinnerModel);
        
        // set up the slider
        thresholdSlider.setMaximum(200); // 2 decimal places
        // Raising the slider maximum above keeps its value at 30, so the preset text 0.3 still
        // matches. Both extrinsic checkboxes start selected, which means continuous features are
        // on (sent as false after negation) and domain/range features are used.
        useDomainCheckBox.setSelected(true);
        continuousExtrinsicCheckBox.setSelected(true);
                
        // set title
        setTitle("dam\u00b2");
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Every component is created before any layout work, so the add calls below can refer to
        // any of them. The order of those add calls sets the left-to-right order inside each
        // GridLayout row.
        jTabbedPane1 = new javax.swing.JTabbedPane();
        basic = new javax.swing.JPanel();
        UpperPanel = new javax.swing.JPanel();
        OntologyAPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        ontologyFilenameTextField = new javax.swing.JTextField();
        SelectOntology = new javax.swing.JButton();
        ReferenceOntologyPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        referenceOntologyFilenameTextField = new javax.swing.JTextField();
        SelectReferenceOntology = new javax.swing.JButton();
        OutputFilePanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        outputFilenameTextField = new javax.swing.JTextField();
        SelectOutputFile = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        LowerPanel = new javax.swing.JPanel();
        BackgroundOntologyPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        backgroundOntologyFilenameTextField = new javax.swing.JTextField();
        SelectBackgroundOntology = new javax.swing.JButton();
        BackgroundMappingPanel = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        backgroundMappingFilenameTextField = new javax.swing.JTextField();
        SelectBackgroundMapping = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        useBackgroundMappingCheckBox = new javax.swing.JCheckBox();
        jPanel8 = new javax.swing.JPanel();
        PerformButton = new javax.swing.JButton();
        jPanel13 = new javax.swing.JPanel();
        advanced = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        innerIterationsSpinner = new javax.swing.JSpinner();
        jLabel6 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        outerIterationsSpinner = new javax.swing.JSpinner();
        jLabel7 = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        thresholdSlider = new javax.swing.JSlider();
        thresholdTextField = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        jPanel12 = new javax.swing.JPanel();
        extrinsicThresholdSlider = new javax.swing.JSlider();
        extrinsicThresholdTextField = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        continuousExtrinsicCheckBox = new javax.swing.JCheckBox();
        useDomainCheckBox = new javax.swing.JCheckBox();
        aboutButton = new javax.swing.JButton();

        // Closing the window ends the JVM, the same result as answering No after a mapping.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // The Basic tab has the row of three file pickers on top (NORTH) and, below it, the
        // background row and the Perform button, with 20-pixel vertical gaps.
        basic.setLayout(new java.awt.BorderLayout(0, 20));

        // One row of three columns: ontology, reference ontology and output file. Each is a label
        // above a text field, with a Select button at the east edge.
        UpperPanel.setLayout(new java.awt.GridLayout(1, 3, 20, 10));

        OntologyAPanel.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Ontology");
        OntologyAPanel.add(jLabel1, java.awt.BorderLayout.NORTH);

        jPanel5.setLayout(new java.awt.BorderLayout());

        // Disabling and unfocusing the field stops typing, so the path can only come from
        // selectInputFile through the Select button.
        ontologyFilenameTextField.setEnabled(false);
        ontologyFilenameTextField.setFocusable(false);
        ontologyFilenameTextField.setPreferredSize(new java.awt.Dimension(150, 19));
        ontologyFilenameTextField.setRequestFocusEnabled(false);
        jPanel5.add(ontologyFilenameTextField, java.awt.BorderLayout.CENTER);

        SelectOntology.setText("Select");
        SelectOntology.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectOntologyActionPerformed(evt);
            }
        });

        jPanel5.add(SelectOntology, java.awt.BorderLayout.EAST);

        OntologyAPanel.add(jPanel5, java.awt.BorderLayout.CENTER);

        UpperPanel.add(OntologyAPanel);

        ReferenceOntologyPanel.setLayout(new java.awt.BorderLayout());

        jLabel2.setText("Reference Ontology");
        ReferenceOntologyPanel.add(jLabel2, java.awt.BorderLayout.NORTH);

        jPanel4.setLayout(new java.awt.BorderLayout());

        referenceOntologyFilenameTextField.setEnabled(false);
        referenceOntologyFilenameTextField.setFocusable(false);
        referenceOntologyFilenameTextField.setPreferredSize(new java.awt.Dimension(150, 19));
        jPanel4.add(referenceOntologyFilenameTextField, java.awt.BorderLayout.CENTER);

        SelectReferenceOntology.setText("Select");
        SelectReferenceOntology.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectReferenceOntologyActionPerformed(evt);
            }
        });

        jPanel4.add(SelectReferenceOntology, java.awt.BorderLayout.EAST);

        ReferenceOntologyPanel.add(jPanel4, java.awt.BorderLayout.CENTER);

        UpperPanel.add(ReferenceOntologyPanel);

        OutputFilePanel.setLayout(new java.awt.BorderLayout());

        jLabel5.setText("Output File");
        OutputFilePanel.add(jLabel5, java.awt.BorderLayout.NORTH);

        jPanel3.setLayout(new java.awt.BorderLayout());

        outputFilenameTextField.setEnabled(false);
        outputFilenameTextField.setFocusable(false);
        outputFilenameTextField.setPreferredSize(new java.awt.Dimension(150, 19));
        jPanel3.add(outputFilenameTextField, java.awt.BorderLayout.CENTER);

        SelectOutputFile.setText("Select");
        SelectOutputFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectOutputFileActionPerformed(evt);
            }
        });

        jPanel3.add(SelectOutputFile, java.awt.BorderLayout.EAST);

        OutputFilePanel.add(jPanel3, java.awt.BorderLayout.CENTER);

        UpperPanel.add(OutputFilePanel);

        basic.add(UpperPanel, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.BorderLayout(0, 20));

        // The second row mirrors the first: background ontology, background mapping, and the
        // checkbox that enables them. BorderLayout.SOUTH pushes the checkbox to the bottom of its
        // cell.
        LowerPanel.setLayout(new java.awt.GridLayout(1, 3, 20, 0));

        BackgroundOntologyPanel.setLayout(new java.awt.BorderLayout());

        jLabel3.setText("Background Ontology");
        BackgroundOntologyPanel.add(jLabel3, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        backgroundOntologyFilenameTextField.setEnabled(false);
        backgroundOntologyFilenameTextField.setFocusable(false);
        backgroundOntologyFilenameTextField.setPreferredSize(new java.awt.Dimension(150, 19));
        jPanel2.add(backgroundOntologyFilenameTextField, java.awt.BorderLayout.CENTER);

        SelectBackgroundOntology.setText("Select");
        // Both background Select buttons start disabled to match the unchecked checkbox. Only
        // useBackgroundMappingCheckBoxActionPerformed toggles them.
        SelectBackgroundOntology.setEnabled(false);
        SelectBackgroundOntology.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectBackgroundOntologyActionPerformed(evt);
            }
        });

        jPanel2.add(SelectBackgroundOntology, java.awt.BorderLayout.EAST);

        BackgroundOntologyPanel.add(jPanel2, java.awt.BorderLayout.CENTER);

        LowerPanel.add(BackgroundOntologyPanel);

        BackgroundMappingPanel.setLayout(new java.awt.BorderLayout());

        jLabel4.setText("Background Mapping");
        BackgroundMappingPanel.add(jLabel4, java.awt.BorderLayout.NORTH);

        jPanel6.setLayout(new java.awt.BorderLayout());

        backgroundMappingFilenameTextField.setEnabled(false);
        backgroundMappingFilenameTextField.setFocusable(false);
        backgroundMappingFilenameTextField.setPreferredSize(new java.awt.Dimension(150, 19));
        jPanel6.add(backgroundMappingFilenameTextField, java.awt.BorderLayout.CENTER);

        SelectBackgroundMapping.setText("Select");
        SelectBackgroundMapping.setEnabled(false);
        SelectBackgroundMapping.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectBackgroundMappingActionPerformed(evt);
            }
        });

        jPanel6.add(SelectBackgroundMapping, java.awt.BorderLayout.EAST);

        BackgroundMappingPanel.add(jPanel6, java.awt.BorderLayout.CENTER);

        LowerPanel.add(BackgroundMappingPanel);

        jPanel7.setLayout(new java.awt.BorderLayout());

        useBackgroundMappingCheckBox.setText("Use Background Mapping");
        useBackgroundMappingCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useBackgroundMappingCheckBoxActionPerformed(evt);
            }
        });

        jPanel7.add(useBackgroundMappingCheckBox, java.awt.BorderLayout.SOUTH);

        LowerPanel.add(jPanel7);

        jPanel1.add(LowerPanel, java.awt.BorderLayout.NORTH);

        PerformButton.setText("Perform Mapping");
        PerformButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PerformButtonActionPerformed(evt);
            }
        });

        // jPanel8 keeps the JPanel default FlowLayout, so the button keeps its preferred size
        // instead of stretching across the CENTER region.
        jPanel8.add(PerformButton);

        jPanel1.add(jPanel8, java.awt.BorderLayout.CENTER);

        basic.add(jPanel1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Basic", basic);

        jPanel13.setLayout(new java.awt.BorderLayout());

        // The Advanced tab has six rows, one per setting: inner iterations, outer iterations,
        // output threshold, extrinsic threshold and the two checkboxes.
        advanced.setLayout(new java.awt.GridLayout(6, 1));

        jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        innerIterationsSpinner.setToolTipText("Between inner iterations, a one-to-one mapping is not forced.");
        innerIterationsSpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        innerIterationsSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        jPanel9.add(innerIterationsSpinner);

        jLabel6.setText("Iterations (inner)");
        jLabel6.setToolTipText("Between inner iterations, a one-to-one mapping is not forced.");
        jPanel9.add(jLabel6);

        advanced.add(jPanel9);

        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        outerIterationsSpinner.setToolTipText("Between outer interations, a one-to-one mapping is enforced according to the selected mode.");
        outerIterationsSpinner.setOpaque(false);
        outerIterationsSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        jPanel10.add(outerIterationsSpinner);

        jLabel7.setText("Iterations (outer)");
        jLabel7.setToolTipText("Between outer interations, a one-to-one mapping is enforced according to the selected mode.");
        jPanel10.add(jLabel7);

        advanced.add(jPanel10);

        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        thresholdSlider.setMajorTickSpacing(50);
        thresholdSlider.setMinorTickSpacing(10);
        thresholdSlider.setPaintTicks(true);
        // The value is set before the change listener is attached, so no event fires here. That is
        // why the text field below is filled with the matching 0.3 by hand.
        thresholdSlider.setValue(30);
        thresholdSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                thresholdSliderStateChanged(evt);
            }
        });

        jPanel11.add(thresholdSlider);

        thresholdTextField.setText("0.3");
        thresholdTextField.setEnabled(false);
        thresholdTextField.setFocusable(false);
        thresholdTextField.setPreferredSize(new java.awt.Dimension(45, 19));
        jPanel11.add(thresholdTextField);

        jLabel8.setText("Threshold for output");
        jPanel11.add(jLabel8);

        advanced.add(jPanel11);

        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        extrinsicThresholdSlider.setMajorTickSpacing(50);
        extrinsicThresholdSlider.setMinorTickSpacing(10);
        extrinsicThresholdSlider.setPaintTicks(true);
        // Value 20 corresponds to 0.2, so the text field is preset below. As with the other
        // slider, the listener is attached afterwards.
        extrinsicThresholdSlider.setValue(20);
        extrinsicThresholdSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                extrinsicThresholdSliderStateChanged(evt);
            }
        });

        jPanel12.add(extrinsicThresholdSlider);

        extrinsicThresholdTextField.setText(".2");
        extrinsicThresholdTextField.setEnabled(false);
        extrinsicThresholdTextField.setPreferredSize(new java.awt.Dimension(45, 19));
        jPanel12.add(extrinsicThresholdTextField);

        jLabel9.setText("Threshold for extrinsic features");
        jPanel12.add(jLabel9);

        advanced.add(jPanel12);

        continuousExtrinsicCheckBox.setText("Continuous extrinsic features");
        advanced.add(continuousExtrinsicCheckBox);

        useDomainCheckBox.setText("Use domain/range as extrinsic features");
        advanced.add(useDomainCheckBox);

        // The settings grid is pinned to the west, and the about button in CENTER takes the
        // remaining space.
        jPanel13.add(advanced, java.awt.BorderLayout.WEST);

        // The icon is loaded from a classpath path starting at the root, so the image must be
        // packaged under that path.
        aboutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/lorrivan/rdf/dam2-small.gif")));
        aboutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutButtonActionPerformed(evt);
            }
        });

        jPanel13.add(aboutButton, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Advanced", jPanel13);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        // pack sizes the frame to its components' preferred sizes, including the 150- and 45-pixel
        // field widths set above.
        pack();
    }//GEN-END:initComponents

    /**
     * Shows a fixed information message about the tool and reads or changes no state.
     */
    private void aboutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutButtonActionPerformed
    	JOptionPane.showMessageDialog(
    		        this, 
    		        "dam\u00b2\nDublin-Amsterdam-Mapper\n\u00a9 2005 Jane Doe\n" +
    		        "Please visit http://projects.example/dam2/", 
    		        "dam\u00b2", 
    		        JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_aboutButtonActionPerformed

    /**
     * Reads all five paths up front. The first required path that is missing triggers an error
     * dialog and an early return. The checks run in this order: reference ontology, ontology,
     * output file, then background ontology and background mapping, but the last two only when the
     * background box is checked.
     */
    private void PerformButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PerformButtonActionPerformed
        String filenameA = referenceOntologyFilenameTextField.getText();
        String filenameB = ontologyFilenameTextField.getText();
        String filenameBg = backgroundOntologyFilenameTextField.getText();
        String filenameBgKnowledge = backgroundMappingFilenameTextField.getText();
        String outfilename = outputFilenameTextField.getText();
        
        // Only emptiness is checked here. Existence was checked by selectInputFile when the file
        // was chosen.
        if (filenameA.length() == 0) {
            JOptionPane.showMessageDialog(
            		    this, 
            		    "Please select a reference ontology.", 
            		    "No ontology selected", 
            		    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (filenameB.length() == 0) {
            JOptionPane.showMessageDialog(
                    this, 
                    "Please select an ontology.", 
                    "No ontology selected", 
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (outfilename.length() == 0) {
            JOptionPane.showMessageDialog(
                    this, 
                    "Please select an output file.", 
                    "No output file selected", 
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The checkbox, not whether background paths are filled in, decides which mapper runs.
        // Background paths left in the fields are ignored while it is unchecked.
        if (this.useBackgroundMappingCheckBox.isSelected()) {
            // we use a background mapping
            if (filenameBg.length() == 0) {
                JOptionPane.showMessageDialog(
                        this, 
                        "Please select a background ontology.", 
                        "No ontology selected", 
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (filenameBgKnowledge.length() == 0) {
                JOptionPane.showMessageDialog(
                        this, 
                        "Please select a background reference mapping.", 
                        "No mapping selected", 
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            try {
                // This call takes the ontology path (B) before the reference path (A), while
                // Mapper.perform below takes A first, so keep each order when editing. Each path
                // is also passed as a file URI made absolute by File.toURI. The threshold is the
                // slider value / 100, so 30 gives 0.3 and 200 gives 2.0, and the continuous
                // checkbox is negated before it is passed.
                BackgroundKnowledgeMapper.perform(filenameB, filenameA, filenameBg,
                        filenameBgKnowledge, (new File(filenameB)).toURI().toString(), 
                       (new File(filenameA)).toURI().toString(), 
                       (new File(filenameBg)).toURI().toString(),
                       thresholdSlider.getValue() / 100.0, // scales 0..1
                       false, 
                       outfilename, 
                       BackgroundKnowledgeMapper.HUNGARIAN_MODE,
                       ((Integer)innerIterationsSpinner.getValue()).intValue(), 
                       ((Integer)outerIterationsSpinner.getValue()).intValue(),
                       ! continuousExtrinsicCheckBox.isSelected(),
                       extrinsicThresholdSlider.getValue() / 100.0, // scales 0..1
                       1.0, 
                       useDomainCheckBox.isSelected());
            } catch (Exception e) {
                // A failure is printed to the console and shown in a dialog whose title is the
                // exception text. Execution then falls through to the another-mapping prompt.
                e.printStackTrace();
                JOptionPane.showMessageDialog(
                        this, 
                        "Mapping could not be performed.\n" +
                        "The reason: " + e.toString() +
                        "\nPlease see console for details.", 
                        e.toString(), 
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // no background mapping requested
            try {
                // Uses the same settings as the background branch but without the background
                // ontology and mapping. Here the reference ontology path and its URI come first.
                Mapper.perform(filenameA, filenameB,
                        (new File(filenameA)).toURI().toString(),
                        (new File(filenameB)).toURI().toString(),
                        thresholdSlider.getValue() / 100.0, // scales 0..1
                        false, 
                        outfilename, 
                        Mapper.HUNGARIAN_MODE,
                        ((Integer)innerIterationsSpinner.getValue()).intValue(), 
                        ((Integer)outerIterationsSpinner.getValue()).intValue(),
                        ! continuousExtrinsicCheckBox.isSelected(),
                        extrinsicThresholdSlider.getValue() / 100.0, // scales 0..1
                        1.0, 
                        useDomainCheckBox.isSelected());
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(
                        this, 
                        "Mapping could not be performed.\n" +
                        "The reason: " + e.toString() +
                        "\nPlease see console for details.", 
                        e.toString(), 
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        // This prompt appears after both success and failure. Only an explicit No exits; Yes or
        // closing the dialog keeps the window open.
        int yesno = JOptionPane.showConfirmDialog(
                this, 
                "Do you want to perform another mapping?", 
                "Another mapping?", 
                JOptionPane.YES_NO_OPTION);
        // System.exit ends the whole JVM. Otherwise the output path is cleared, so the next run
        // stops at the output-file check until a new file is chosen, while the other paths are
        // kept.
        if (yesno == JOptionPane.NO_OPTION) {
        	System.exit(0);
        }
        // clear file name.
        outputFilenameTextField.setText("");
    }//GEN-LAST:event_PerformButtonActionPerformed

    /**
     * Copies the extrinsic slider into its text field as value / 100, for example 35 becomes 0.35
     * through Double.toString. This is for display only, since PerformButtonActionPerformed reads
     * the slider, not the text.
     */
    private void extrinsicThresholdSliderStateChanged(ChangeEvent evt) {//GEN-FIRST:event_extrinsicThresholdSliderStateChanged
        int slv = extrinsicThresholdSlider.getValue();
        double v = slv / 100.0;
        String vs = (new Double(v)).toString();
        extrinsicThresholdTextField.setText(vs);
    }//GEN-LAST:event_extrinsicThresholdSliderStateChanged

    /**
     * Does the same for the output threshold. With the 200 maximum, a slider value of 150 shows
     * 1.5.
     */
    private void thresholdSliderStateChanged(ChangeEvent evt) {//GEN-FIRST:event_thresholdSliderStateChanged
        int slv = thresholdSlider.getValue();
        double v = slv / 100.0;
        String vs = (new Double(v)).toString();
        thresholdTextField.setText(vs);
    }//GEN-LAST:event_thresholdSliderStateChanged

    /**
     * Keeps both background Select buttons in step with the checkbox. Their text fields keep any
     * earlier path while the buttons are disabled.
     */
    private void useBackgroundMappingCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useBackgroundMappingCheckBoxActionPerformed
        if (useBackgroundMappingCheckBox.isSelected()) {
            SelectBackgroundOntology.setEnabled(true);
            SelectBackgroundMapping.setEnabled(true);
        } else {
            SelectBackgroundOntology.setEnabled(false);
            SelectBackgroundMapping.setEnabled(false);
        }
    }//GEN-LAST:event_useBackgroundMappingCheckBoxActionPerformed

    /**
     * The field gets either a newly chosen existing file or, on cancel, its own current text, so
     * cancelling leaves it unchanged.
     */
    private void SelectBackgroundMappingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SelectBackgroundMappingActionPerformed
        backgroundMappingFilenameTextField.setText(selectInputFile(
                backgroundMappingFilenameTextField.getText()));
    }//GEN-LAST:event_SelectBackgroundMappingActionPerformed

    private void SelectBackgroundOntologyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SelectBackgroundOntologyActionPerformed
        backgroundOntologyFilenameTextField.setText(selectInputFile(
                backgroundOntologyFilenameTextField.getText()));
    }//GEN-LAST:event_SelectBackgroundOntologyActionPerformed

    // Force file extension.
    private void SelectOutputFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SelectOutputFileActionPerformed
        // On cancel, selectOutputFile returns the previous text. The extension step is skipped for
        // an empty result so a blank field stays blank. For example, out becomes out.rdf, while
        // Result.RDF is kept because the check ignores case.
        String outfilename = selectOutputFile(outputFilenameTextField.getText());
        if (outfilename.length() > 0 && ! outfilename.toLowerCase().endsWith(".rdf")) {
            outfilename += ".rdf";
        }
        outputFilenameTextField.setText(outfilename);
    }//GEN-LAST:event_SelectOutputFileActionPerformed

    /**
     * Fills the reference ontology field, whose path goes first to Mapper.perform and second to
     * BackgroundKnowledgeMapper.perform.
     */
    private void SelectReferenceOntologyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SelectReferenceOntologyActionPerformed
        referenceOntologyFilenameTextField.setText(selectInputFile(
                referenceOntologyFilenameTextField.getText()));
    }//GEN-LAST:event_SelectReferenceOntologyActionPerformed

    /**
     * Fills the ontology field, the second path for Mapper.perform and the first for
     * BackgroundKnowledgeMapper.perform.
     */
    private void SelectOntologyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SelectOntologyActionPerformed        
        ontologyFilenameTextField.setText(selectInputFile(
                ontologyFilenameTextField.getText()));
    }//GEN-LAST:event_SelectOntologyActionPerformed

    /**
     * Builds and shows the window on the event dispatch thread, so the constructor's component
     * setup also runs on that thread, as Swing requires.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new OntologyMappingDialog().setVisible(true);
            }
        });
    }
    
    // we only select read files.
    private String selectInputFile(String filename) {
        // Each pass opens a new chooser that starts at the current path and uses an OWLFilter. An
        // approved but nonexistent file shows an error and reopens the chooser. Cancel or close
        // ends the loop with file still null, and the original filename is returned unchanged.
        File file = null;
        int returnVal = JFileChooser.APPROVE_OPTION;
        // The loop keeps going only while no acceptable file has been found and the last chooser
        // was approved.
        while (file == null && returnVal == JFileChooser.APPROVE_OPTION) {
            JFileChooser fc = new JFileChooser(new File(filename));
            fc.setFileFilter(new OWLFilter());
            returnVal = fc.showDialog(this, "Select");
            if (returnVal == JFileChooser.APPROVE_OPTION) {
            	file = fc.getSelectedFile();
            	// A name typed into the chooser need not exist, which is why existence is checked
            	// here.
            	if (! file.exists()) {
                    JOptionPane.showMessageDialog(
                            this, 
                            "The selected file does not exist.\n" +
                            "Please make another selection.", 
                            "Error", 
                            JOptionPane.ERROR_MESSAGE);
                    file = null;
            	}
            }       
        }
        // A non-null file here was approved and exists, and its toString gives the path the
        // chooser produced.
        if (file != null) {
            return file.toString();
        }
        return filename;
    }
    
    // we only select write files.
    private String selectOutputFile(String filename) {
        // Works like the selectInputFile loop, but an existing file needs overwrite confirmation.
        // Answering No clears the choice and reopens the chooser, while Yes or closing the confirm
        // dialog keeps the file. A name that does not exist yet is accepted as it is.
        File file = null;
        int returnVal = JFileChooser.APPROVE_OPTION;
        while (file == null && returnVal == JFileChooser.APPROVE_OPTION) {
            JFileChooser fc = new JFileChooser(new File(filename));
            fc.setFileFilter(new OWLFilter());
            returnVal = fc.showDialog(this, "Select");
            if (returnVal == JFileChooser.APPROVE_OPTION) {
            	file = fc.getSelectedFile();
            	if (file.exists()) {
                    int newReturnVal = JOptionPane.showConfirmDialog(
                            this, 
                            "The selected file already exists.\n" +
                            "Do you want to overwrite the existing file?", 
                            "Warning",
                            JOptionPane.YES_NO_OPTION);
                    if (newReturnVal == JOptionPane.NO_OPTION) {
                        file = null;
                    }
                }
            }       
        }
        // A cancel at any point returns the previous path, so the caller's field is not blanked.
        if (file == null) {
            return filename;
        } 
        return file.toString();
    }
    
}
