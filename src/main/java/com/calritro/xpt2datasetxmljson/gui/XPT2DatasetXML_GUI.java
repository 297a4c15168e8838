/*
 * Builds a Swing window that collects the inputs for turning SAS XPT files into Dataset-XML: a
 * define.xml file and its version, whether XPT locations come from define.xml or from a user
 * folder, an output directory and a zip option. The constructor lays out and shows the window, and
 * actionPerformed handles every button and radio click, filling default paths and setting two
 * flags. Callers read the start flag, then fetch inputs through getters that show a dialog and
 * return null on bad input. They call block and reset around the work, and isReady turns true once
 * Done closes the window.
 */
package com.calritro.xpt2datasetxmljson.gui;

import com.calritro.smartsubmissiondatasetviewer.gui.ExtensionFilter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Registered as the listener of every button and radio button, so one actionPerformed tells events
 * apart by comparing the event source with each field.
 */
public class XPT2DatasetXML_GUI implements ActionListener {

    static Logger logger = Logger.getLogger("MYLOGGER");
    /**
     * Field initializers run top to bottom, so this is already 60 when the text fields below use
     * it as their column count.
     */
    private int textfieldWidth = 60;
    private JTextPane logTextPane = new JTextPane();
    private JButton defineBrowseButton = new JButton("Browse");
    private JTextField defineTextField = new JTextField(textfieldWidth);
    private JRadioButton xptFilesFromDefineRadioButton = new JRadioButton("XPT file locations are read from the define.xml file (preferred)");
    private JRadioButton xptFilesFromUserRadioButton = new JRadioButton("XPT file locations are provided by the user");
    private JTextField xptFileLocationTextField = new JTextField(textfieldWidth);
    private JButton xptBrowseButton = new JButton("Browse");
    /**
     * Set only by the XPT Browse button to fill the text field; getXPTDirectory reads the text
     * field, so a typed path counts too.
     */
    private File xptFilesDirectory;

    private JTextField newDirectoryTextField = new JTextField(textfieldWidth);
    private JButton newDirectoryButton = new JButton("Browse");

    private JLabel defineLabel = new JLabel("define.xml location:");
    private JLabel newDirectoryLabel = new JLabel("Dataset-XML output location:");
    private JLabel logLabel = new JLabel("Log: ");
    private JButton startButton = new JButton("Start conversion");

    private GridBagLayout gbl = new GridBagLayout();
    private GridBagConstraints gbc = new GridBagConstraints();
    private JPanel mainPanel = new JPanel();
    private JPanel defineVersionPanel = new JPanel();
    private JLabel defineVersionLabel = new JLabel("define.xml version: ");
    /**
     * Grouped in a ButtonGroup in the constructor, so these check boxes act like radio buttons and
     * exactly one version stays selected.
     */
    private JCheckBox define_1_CheckBox = new JCheckBox("1.0");
    private JCheckBox define_2_CheckBox = new JCheckBox("2.0");
    private JCheckBox define_2_1_CheckBox = new JCheckBox("2.1");
    private JCheckBox zipDatasetXMLFileCheckBox = new JCheckBox("Compress (zip) generated Dataset-XML files");

    private JButton doneButton = new JButton("Done!");
    private JFrame frame = new JFrame();
    private File defineFile;
    /**
     * Starts null so the first define.xml chooser opens in the default folder; getXMLFile then
     * stores the chosen file, and JFileChooser opens in that file's parent folder.
     */
    private File currentDirectory = null; 
    /**
     * Volatile so that a thread other than the Swing event thread sees the value the handlers
     * write; true after Start, cleared by block, reset and a failing getDefineFile.
     */
    private volatile boolean startButtonPressed = false;
    /**
     * Set only by the Done button and never cleared, so once true it stays true.
     */
    private volatile boolean isReady = false;


    public XPT2DatasetXML_GUI(){

        mainPanel.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);

        // The same constraints object is reused for every add; GridBagLayout copies it on each
        // add, so changing gridx and gridy afterwards does not move earlier components.
        gbc.gridx = 0; gbc.gridy = 0;
        // define.xml version
        ButtonGroup bg = new ButtonGroup();
        // The ButtonGroup lets only one version box be selected at a time.
        bg.add(define_1_CheckBox);
        bg.add(define_2_CheckBox);
        bg.add(define_2_1_CheckBox);
        defineVersionPanel.add(defineVersionLabel);
        defineVersionPanel.add(define_1_CheckBox);
        defineVersionPanel.add(define_2_CheckBox);
        defineVersionPanel.add(define_2_1_CheckBox);
        // 2.0 is the default here and also the fallback in getDefineVersion.
        define_2_CheckBox.setSelected(true);
        mainPanel.add(defineVersionPanel, gbc);

        // define.xml section
        gbc.gridy++;
        mainPanel.add(defineLabel, gbc);
        gbc.gridx = 0; gbc.gridy++;
        mainPanel.add(defineTextField, gbc);
        gbc.gridx++;
        mainPanel.add(defineBrowseButton, gbc);
        defineBrowseButton.addActionListener( this );
        
        // XPT file locations for transformation
        ButtonGroup bgXPT = new ButtonGroup();
        bgXPT.add(xptFilesFromDefineRadioButton);
        bgXPT.add(xptFilesFromUserRadioButton);
        // The define.xml option starts selected, which matches the XPT field and its Browse button
        // starting disabled below.
        xptFilesFromDefineRadioButton.setSelected(true);
        xptFilesFromDefineRadioButton.addActionListener(this);
        xptFilesFromUserRadioButton.addActionListener(this);
        gbc.gridx = 0; gbc.gridy++;
        mainPanel.add(xptFilesFromDefineRadioButton, gbc);
        gbc.gridx++;
        mainPanel.add(xptFilesFromUserRadioButton, gbc);
        gbc.gridx = 0; gbc.gridy++;
        xptFileLocationTextField.setEnabled(false);
        xptFileLocationTextField.setToolTipText("Directory where the XPT files are located");
        xptBrowseButton.setEnabled(false);
        xptBrowseButton.setToolTipText("Select the directory where the XPT files are located");
        mainPanel.add(xptFileLocationTextField, gbc);
        gbc.gridx++;
        mainPanel.add(xptBrowseButton, gbc);
        xptBrowseButton.addActionListener( this );

        // new directory where files will be saved
        gbc.gridx = 0; gbc.gridy++;
        mainPanel.add(newDirectoryLabel, gbc);
        gbc.gridy++;
        mainPanel.add(newDirectoryTextField, gbc);
        gbc.gridx++;
        mainPanel.add(newDirectoryButton, gbc);
        newDirectoryButton.addActionListener( this );

        // Zip option
        gbc.gridx = 0; gbc.gridy++;
        mainPanel.add(zipDatasetXMLFileCheckBox, gbc);

        // start button
        gbc.gridx = 0; gbc.gridy++; gbc.gridwidth = 2;
        mainPanel.add(startButton, gbc);
        startButton.addActionListener( this );

        // log textField section
        gbc.gridx = 0; gbc.gridy++; gbc.gridwidth = 2;
        mainPanel.add(logLabel, gbc);
        gbc.gridy++;
        logTextPane.setEditable(false);
        JScrollPane sp = new JScrollPane(logTextPane);
        sp.setPreferredSize(new Dimension(600,300));
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        mainPanel.add(sp, gbc);

        // done button
        doneButton.addActionListener( this );
        // Done stays disabled until reset runs, so the window cannot be closed through Done before
        // a conversion has finished.
        doneButton.setEnabled(false);
        JPanel donePanel = new JPanel();
        donePanel.add(doneButton);
        gbc.gridx = 0;  gbc.gridy++;  gbc.gridwidth = 2;
        mainPanel.add(donePanel, gbc);

        // Show the GUI
        frame.add(mainPanel);
        frame.setSize(new Dimension(950, 550));
        frame.setTitle("CDISC Submission SAS-XPT to Dataset-XML Converter");
        frame.pack();
        frame.setResizable(false);
        // Closing the window ends the whole JVM, while Done only disposes the frame and sets
        // isReady.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        
    }

    public void actionPerformed(ActionEvent e) {

        if( e.getSource() == defineBrowseButton ) {
            defineFile = getXMLFile("define.xml File");
            if( defineFile != null ) {
                defineTextField.setText(defineFile.getAbsolutePath());
                // Fills a blank XPT location with the define.xml directory; a folder the user
                // already chose is kept.
                if (defineFile.exists() && xptFileLocationTextField.getText().trim().length()==0) xptFileLocationTextField.setText(defineFile.getParent());
                String directory = defineFile.getParent();
                if (newDirectoryTextField.getText()==null || newDirectoryTextField.getText().trim().length()==0)
                    newDirectoryTextField.setText(directory + "_SMART");
            }
        } else if (e.getSource() == xptFilesFromDefineRadioButton || e.getSource() == xptFilesFromUserRadioButton) {
            // The XPT path field and its Browse button are usable only while the user-provided
            // option is selected.
            xptFileLocationTextField.setEnabled(xptFilesFromUserRadioButton.isSelected());
            xptBrowseButton.setEnabled(xptFilesFromUserRadioButton.isSelected());
            if (xptFilesFromUserRadioButton.isSelected()) {
                String message = "<html>Please remark that this may lead to a<br/>mismatch between the define.xml and the XPT files</html>";
                JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }  else if( e.getSource() == xptBrowseButton ) {
            xptFilesDirectory = getXPTFilesDirectory();
            if( xptFilesDirectory != null ) {
                // A chosen path that is not an existing directory leaves the field unchanged and
                // shows an error.
                if (xptFilesDirectory.isDirectory() && xptFilesDirectory.exists()) xptFileLocationTextField.setText(xptFilesDirectory.getAbsolutePath());
                else {
                    String message = "The directory does not exist or is not a valid directory!";
                    JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if( e.getSource() == newDirectoryButton ) {
            // Starts in the define.xml folder once a define.xml has been chosen, and otherwise in
            // the chooser's default folder.
            JFileChooser chooser = defineFile != null ? new JFileChooser(defineFile.getParentFile()) : new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int status = chooser.showOpenDialog(new JFrame("Directory where Dataset-XML files will be stored"));
            // Cancelling the dialog leaves the current output path as it is.
            if (status == JFileChooser.APPROVE_OPTION) newDirectoryTextField.setText(chooser.getSelectedFile().getAbsolutePath());
        } else if( e.getSource() == startButton ) {
            // Only raises the flag; the conversion itself is not run from this handler.
            startButtonPressed = true;
        } else if( e.getSource() == doneButton ) {
            // The flag is set before dispose, so anyone reading isReady sees true as the window
            // goes away.
            isReady = true;
            frame.dispose();
        }
    }

    public JTextPane getTextPane() {
        return logTextPane;
    }

    /**
     * Builds the file from the text field, not from the last chooser result, so a path the user
     * typed is honoured as well.
     */
    public File getDefineFile() {

        // return the selected file
        File defineFile = new File(defineTextField.getText());

        if( defineFile == null ) {
            String message = "No define.xml file was selected!";
            showErrorMessage(message);
            startButtonPressed = false;
            return null;
        } else if( !defineFile.exists() ) {
            String message = "define.xml file " +defineFile.getName() + " does not exist";
            showErrorMessage(message);
            // Clearing the flag makes isStartButtonPressed report false until Start is pressed
            // again after the error.
            startButtonPressed = false;
            return null;
        }

        return defineFile;

    }

    /**
     * Returns null when the define.xml option is selected, or when the field is blank or does not
     * name an existing directory. null tells the caller to take the XPT locations from define.xml.
     */
    public File getXPTDirectory() {
        if (xptFilesFromDefineRadioButton.isSelected()) return null;
        String xptFileLocation = xptFileLocationTextField.getText();
        if (xptFileLocation == null || xptFileLocation.trim().length()<1) return null;   // use XPT files from define.xml
        else {
            File xptFile = new File(xptFileLocation);
            // A path that is a plain file or does not exist gets a warning, and the method falls
            // back to the define.xml locations by returning null.
            if (xptFile.exists() && xptFile.isDirectory()) return xptFile;
            else {
                String message = "<html>This is not a valid directory or the directory does not exist.<br/>XPT file locations will be taken from the define.xml</html>";
                JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
    }

    /**
     * Disables Start and Done and clears the start flag, so a second press is not seen while a
     * conversion runs.
     */
    public void block() {
        startButton.setEnabled(false);
        startButtonPressed = false;
        doneButton.setEnabled(false);
    }

    /**
     * Re-enables Start, enables Done for the first time, and clears the flag so only a fresh press
     * starts another run.
     */
    public void reset() {
        System.out.println("resetting ...");
        startButton.setEnabled(true);
        startButtonPressed = false;
        doneButton.setEnabled(true);
    }


    private void showErrorMessage(String message) {
        // A null parent makes the dialog use a default frame, while the other dialogs here pass a
        // new JFrame.
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private File getXPTFilesDirectory() {

        File xptDir = null;

        // Create a file chooser
        final JFileChooser chooser = new JFileChooser();
        // This chooser always opens in the process working folder, not in the define.xml folder.
        chooser.setCurrentDirectory( new File(".") );

        // Restrict to directories only
        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

        // Create the dialog
        int status = chooser.showOpenDialog( new JFrame("Directory with XPT files") );

        // Retrieve file
        if( status == JFileChooser.APPROVE_OPTION ) {
            xptDir = chooser.getSelectedFile();
        }

        return xptDir;
    }
    
    /**
     * Popup a JFileChooser to retrieve a XML file
     * @param fileType  A String that describes the type of XML file to retrieve
     * @return  The specified file of type <code>File</code>
     */
    private File getXMLFile(String fileType) {

        File xmlInputFile;
        xmlInputFile = null;
        JFileChooser filechooser = new JFileChooser( currentDirectory );
        
        // Adds an .xml filter to the chooser for the given file type.
        FileFilter filefilter = new ExtensionFilter( fileType, new String[] {".xml"} );
        filechooser.addChoosableFileFilter( filefilter );
        int status = filechooser.showOpenDialog(new JFrame("ODM File Chooser"));
        if (status == JFileChooser.APPROVE_OPTION) {

            xmlInputFile = filechooser.getSelectedFile();
            // A missing file returns null without updating currentDirectory, so the next chooser
            // opens where this one did.
            if( !xmlInputFile.exists() ) {
                String message = "File " + xmlInputFile + " does not exist !";
                JOptionPane.showMessageDialog(new JFrame(), message, "ERROR", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            // Remembering the chosen file lets the next define.xml chooser open in its folder.
            currentDirectory = xmlInputFile.getAbsoluteFile();
        }
        
        return xmlInputFile;
    }    

    public boolean isReady() {
        return isReady;
    }

    /**
     * Indicates if the start button was pressed
     * @return true if the start button was pressed
     */
    public boolean isStartButtonPressed() {
        return startButtonPressed;
    }

    /**
     * Checks 1.0 first and then 2.1; with neither selected the result is 2.0, the constructor's
     * default.
     */
    public String getDefineVersion() {
        if (define_1_CheckBox.isSelected()) return "1.0";
        else if (define_2_1_CheckBox.isSelected()) return "2.1";
        return "2.0";
    }

    /**
     * Returns the output directory named in the text field, creating it when missing; a blank
     * field or a failed creation gives a warning dialog and null.
     */
    public File getOutputDirectory() {
        String outputDirectoryName = newDirectoryTextField.getText();
        if (newDirectoryTextField.getText().trim().length()==0) {
            String message = "Please provide an output directory!";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        File outputDirectory = new File(outputDirectoryName);
        if (! outputDirectory.exists()) {
            // mkdirs creates every missing parent too: with only /out present, /out/a/b creates
            // both a and b, and returns false if any level cannot be made.
            boolean success = (new File(outputDirectoryName)).mkdirs();
            if (success) return outputDirectory;
            else {
                String message = "<html>Directory: " + outputDirectory + "<br/>cannot be created!";
                JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
                return null;
            }
        } else return outputDirectory;
    }

    /**
     * Reads the check box when called, so the value is whatever is ticked at that moment.
     */
    public boolean isZipOptionSelected() {
        return zipDatasetXMLFileCheckBox.isSelected();
    }
}
