/*
 * Builds and shows a Swing window where the user picks a define.xml file and its version, chooses
 * whether XPT locations come from that file or from a directory, sets an output directory and a
 * zip option, and watches a log pane. All button clicks go through actionPerformed, which fills
 * text fields and sets two volatile flags. Code outside the class reads the choices through the
 * public getters and learns of Start and Done only by reading isStartButtonPressed and isReady.
 * block and reset switch the buttons off and on around a conversion and clear the start flag each
 * time.
 */
package com.calritro.xpt2datasetxml.gui;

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
 * A single listener serves every button; actionPerformed tells them apart by comparing the event
 * source with each field by reference.
 */
public class XPT2DatasetXML_GUI implements ActionListener {

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Field initializers run in textual order, so this is already 60 when the text fields below
	 * are built with it as their column count.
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
	 * Holds the last directory picked with the XPT Browse button; getXPTDirectory reads the text
	 * field instead, so typed paths count too.
	 */
	private File xptFilesDirectory;
	
	private JTextField newDirectoryTextField = new JTextField(textfieldWidth);
	
	private JButton newDirectoryButton = new JButton("Browse");

	private JLabel defineLabel = new JLabel("define.xml location:");
	
	private JLabel newDirectoryLabel = new JLabel("Dataset.XML output location:");
	
	private JLabel logLabel = new JLabel("Log: ");

	private JButton startButton = new JButton("Start conversion");
	
	private GridBagLayout gbl = new GridBagLayout();
	
	private GridBagConstraints gbc = new GridBagConstraints();
	
	private JPanel mainPanel = new JPanel();
	
	private JPanel defineVersionPanel = new JPanel();
	
	private JLabel defineVersionLabel = new JLabel("define.xml version: ");
	
	/**
	 * The three version boxes share a ButtonGroup in the constructor, so at most one is selected
	 * and they act like radio buttons.
	 */
	private JCheckBox define_1_CheckBox = new JCheckBox("1.0");
	
	private JCheckBox define_2_CheckBox = new JCheckBox("2.0");

	private JCheckBox define_2_1_CheckBox = new JCheckBox("2.1");
	
	private JCheckBox zipDatasetXMLFileCheckBox = new JCheckBox("Compress (zip) generated Dataset-XML files");
	
	private JButton doneButton = new JButton("Done!");
	
	private JFrame frame = new JFrame();
	
	/**
	 * Set by the define Browse button and null after a cancel or a missing file; it only seeds the
	 * output folder and the output chooser's start folder, while getDefineFile reads the text
	 * field again.
	 */
	private File defineFile;
	
	/**
	 * the last selected XML file, used as start location of the file chooser
	 */
	private File currentDirectory = null;

	/**
	 * Set by the Start button and cleared by block, reset and a failed getDefineFile, so one press
	 * leads to at most one run.
	 */
	private volatile boolean startButtonPressed = false;
	
	/**
	 * Set only by the Done button and never cleared.
	 */
	private volatile boolean isReady = false;
	
	public XPT2DatasetXML_GUI(){
				
		mainPanel.setLayout(gbl);
		
		// Every cell stretches both ways, hugs the left edge and keeps a 5 pixel margin.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		// One constraints object is reused for all cells; GridBagLayout copies the constraints on
		// each add, so changing gridx and gridy afterwards does not move components already
		// placed.
		gbc.gridx = 0;
		gbc.gridy = 0;

		// define version selection panel
		ButtonGroup bg = new ButtonGroup();
		bg.add(define_1_CheckBox);
		bg.add(define_2_CheckBox);
		bg.add(define_2_1_CheckBox);
		defineVersionPanel.add(defineVersionLabel);
		defineVersionPanel.add(define_1_CheckBox);
		defineVersionPanel.add(define_2_CheckBox);
		defineVersionPanel.add(define_2_1_CheckBox);
		define_2_CheckBox.setSelected(true);	
		mainPanel.add(defineVersionPanel, gbc);
		
		// define label
		gbc.gridy++;
		mainPanel.add(defineLabel, gbc);
		// define text field
		gbc.gridx = 0;
		gbc.gridy++;
		mainPanel.add(defineTextField, gbc);
		// browse define
		gbc.gridx++;
		mainPanel.add(defineBrowseButton, gbc);
		defineBrowseButton.addActionListener(this);

		// XPT file location selection
		ButtonGroup bgXPT = new ButtonGroup();
		bgXPT.add(xptFilesFromDefineRadioButton);
		bgXPT.add(xptFilesFromUserRadioButton);
		// The define.xml option starts selected, which is why the XPT field and its Browse button
		// are disabled just below.
		xptFilesFromDefineRadioButton.setSelected(true);
		xptFilesFromDefineRadioButton.addActionListener(this);
		xptFilesFromUserRadioButton.addActionListener(this);
		gbc.gridx = 0;
		gbc.gridy++;
		mainPanel.add(xptFilesFromDefineRadioButton, gbc);
		gbc.gridx++;
		mainPanel.add(xptFilesFromUserRadioButton, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		xptFileLocationTextField.setEnabled(false);
		xptFileLocationTextField.setToolTipText("Directory where the XPT files are located");
		xptBrowseButton.setEnabled(false);
		xptBrowseButton.setToolTipText("Select the directory where the XPT files are located");
		mainPanel.add(xptFileLocationTextField, gbc);
		gbc.gridx++;
		mainPanel.add(xptBrowseButton, gbc);
		xptBrowseButton.addActionListener(this);

		// target dataset-XML label
		gbc.gridx = 0;
		gbc.gridy++;
		mainPanel.add(newDirectoryLabel, gbc);
		// target dataset-XML field
		gbc.gridy++;
		mainPanel.add(newDirectoryTextField, gbc);
		// target dataset-XML browse
		gbc.gridx++;
		mainPanel.add(newDirectoryButton, gbc);
		newDirectoryButton.addActionListener(this);

        // option panel
        gbc.gridx = 0;
        gbc.gridy++;
        mainPanel.add(zipDatasetXMLFileCheckBox, gbc);

		// go button
		gbc.gridx = 0;
		gbc.gridy++;
		// gridwidth is never set back to 1, so this row and every row after it span both columns.
		gbc.gridwidth = 2;
		mainPanel.add(startButton, gbc);
		startButton.addActionListener(this);

		// log
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		mainPanel.add(logLabel, gbc);
		gbc.gridy++;
		logTextPane.setEditable(false);
		JScrollPane sp = new JScrollPane(logTextPane);
		sp.setPreferredSize(new Dimension(600, 300));
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		mainPanel.add(sp, gbc);

		// done button
		doneButton.addActionListener(this);
		// Done stays disabled until reset enables it after a conversion.
		doneButton.setEnabled(false);
		JPanel donePanel = new JPanel();
		donePanel.add(doneButton);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		mainPanel.add(donePanel, gbc);	
		
		frame.add(mainPanel);
		frame.setSize(new Dimension(950, 550));
		frame.setTitle("CDISC Submission SAS-XPT to XML Converter");
		frame.pack();
		frame.setResizable(false);
		// Closing the window ends the whole JVM, whereas Done only disposes the frame so the
		// caller can still read isReady.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == defineBrowseButton){
			defineFile = getXMLFile("define.xml File");
			if (defineFile != null ){
				defineTextField.setText(defineFile.getAbsolutePath());
				// default location of XPT files
				if (defineFile.exists() && xptFileLocationTextField.getText().trim().length() == 0){
					// By default the XPT files are looked for in the folder of the define.xml
					// file; a folder the user already chose is kept.
					xptFileLocationTextField.setText(defineFile.getParent());	
				}
				// if no output directory is given yet
				String directory = defineFile.getParent();
				// The output folder is only prefilled when blank, by appending _SMART to the
				// define file's parent path; for a define.xml in /data/study it becomes
				// /data/study_SMART.
				if ((newDirectoryTextField.getText() == null) || (newDirectoryTextField.getText().trim().length() == 0)){
					newDirectoryTextField.setText(directory + "_SMART");
				}
			}
		} else if ((e.getSource() == xptFilesFromDefineRadioButton) ||
				(e.getSource() == xptFilesFromUserRadioButton)) {
			// Field and button are usable only while the user option is selected, and switching to
			// it warns that the files may not match the define.xml.
			xptFileLocationTextField.setEnabled(xptFilesFromUserRadioButton.isSelected());
			xptBrowseButton.setEnabled(xptFilesFromUserRadioButton.isSelected());
			if (xptFilesFromUserRadioButton.isSelected() == true){
				String message = "<html>Please remark that this may lead to a<br/>mismatch between the define.xml and the XPT files</html>";
	     		JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			
		} else if (e.getSource() == xptBrowseButton){
			xptFilesDirectory = getXPTFilesDirectory();
			if (xptFilesDirectory != null){
				// A cancelled chooser returns null and changes nothing; a chosen path that is not
				// an existing directory gets an error and leaves the field as it was.
				if (xptFilesDirectory.isDirectory() && xptFilesDirectory.exists()){
					xptFileLocationTextField.setText(xptFilesDirectory.getAbsolutePath());
				} else {
					String message = "The directory does not exist or is not a valid directory!";
					JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (e.getSource() == newDirectoryButton){
			// The output chooser opens in the define.xml folder when one was chosen, otherwise in
			// the default folder.
			JFileChooser chooser = (defineFile != null) ? new JFileChooser(defineFile.getParentFile()) : new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int status = chooser.showOpenDialog(null);
			if (status == JFileChooser.APPROVE_OPTION){
				newDirectoryTextField.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		} else if (e.getSource() == startButton){
			// Only raises the flag; the conversion is started by whoever reads
			// isStartButtonPressed.
			startButtonPressed = true;
		} else if (e.getSource() == doneButton){
			isReady = true;
			// Disposing instead of exiting leaves the JVM running so the caller can act on
			// isReady.
			frame.dispose();
		}
	}

    public JTextPane getTextPane(){
        return logTextPane;
    }
    
	// get the define.xml file
    public File getDefineFile(){
    	// The path comes from the text field, so a hand-typed path works; if the file is missing
    	// an error is shown and the start flag is cleared, so the user must press Start again.
    	File defineFile = new File(defineTextField.getText());
       	if (defineFile == null){
       		String message = "No define.xml file was selected!";
       		showErrorMessage(message);
       		startButtonPressed = false;
        	return null;
    	} else if (defineFile.exists() == false){
    		String message = "define.xml file " + defineFile.getName() + " does not exist";
    		showErrorMessage(message);
    		startButtonPressed = false;
        	return null;
       	}
    	return defineFile;
	}
    
	public File getXPTDirectory(){
		// Null, for the define.xml option, empty input or an invalid directory, means the XPT
		// locations come from define.xml.
		if (xptFilesFromDefineRadioButton.isSelected()){
			return null;
		}
		String xptFileLocation = xptFileLocationTextField.getText();
		if ((xptFileLocation == null) || (xptFileLocation.trim().length() < 1)){
			return null;
		}
       	File xptFile = new File(xptFileLocation);
       	if (xptFile.exists() && xptFile.isDirectory()){
       		return xptFile;
       	} else {
			// An invalid directory does not stop the run: after the warning null is returned, the
			// same as the define.xml option.
			String message = "<html>This is not a valid directory or the directory does not exist.<br/>XPT file locations will be taken from the define.xml</html>";
     		JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
       		return null;
       	}
	}

	/**
	 * Called around a run: Start and Done are disabled and the pending start flag is cleared so
	 * the same press is not seen twice.
	 */
	public void block(){
		startButton.setEnabled(false);
		startButtonPressed = false;
		doneButton.setEnabled(false);
	}
	
	/**
	 * Enables Start again for a new run and Done for closing, and clears any Start press made
	 * while blocked.
	 */
	public void reset(){
System.out.println("resetting ...");
		startButton.setEnabled(true);
		startButtonPressed = false;
		doneButton.setEnabled(true);
	}
	
	private void showErrorMessage(String message){
       	JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Unlike the output chooser, this one always starts in the working directory; a cancel returns
	 * null.
	 */
	private File getXPTFilesDirectory(){
		File xptDir = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			 
		int status = chooser.showOpenDialog(null);
				 
		if ( status == JFileChooser.APPROVE_OPTION ) {
			xptDir = chooser.getSelectedFile();
		}
		return xptDir;
	}

	private File getXMLFile(String fileType){
		File xmlInputFile = null;
		// With no earlier choice the chooser uses its default folder; after one it is given the
		// last chosen file and opens in that file's folder.
		JFileChooser filechooser = new JFileChooser(currentDirectory);
		// The .xml filter is added as a choice beside the default one, so other files can still be
		// picked.
		FileFilter filefilter = new ExtensionFilter(fileType, new String[] {".xml"});
		filechooser.addChoosableFileFilter(filefilter);
		int status = filechooser.showOpenDialog(null);
		if (status == JFileChooser.APPROVE_OPTION){
			xmlInputFile = filechooser.getSelectedFile();
			// A typed name that does not exist gives an error and null, and currentDirectory keeps
			// its old value.
			if (xmlInputFile.exists() == false){
				String message = "File " + xmlInputFile + " does not exist !";
		     	JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// Remembered so the next define.xml chooser starts where the user last was.
			currentDirectory = xmlInputFile.getAbsoluteFile();
		}
		return xmlInputFile;
	}

	public boolean isReady(){
		return isReady;
	}
	
	public boolean isStartButtonPressed(){
		return startButtonPressed;
	}

	/**
	 * 1.0 and 2.1 are checked first; if neither is selected the result is 2.0, which is also the
	 * box selected at start.
	 */
	public String getDefineVersion(){
		if(define_1_CheckBox.isSelected()) return "1.0";
		if(define_2_1_CheckBox.isSelected()) return "2.1";
		return "2.0";
	}
	
	public File getOutputDirectory(){
		String outputDirectoryName = newDirectoryTextField.getText();
		// A blank field gives a warning and null, so the caller has no output directory.
		if (newDirectoryTextField.getText().trim().length() == 0){
			String message = "Please provide an output directory!";
     		JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		File outputDirectory = new File (outputDirectoryName);
		// A missing directory is created along with any missing parents; if mkdirs fails a warning
		// is shown and null returned.
		if (outputDirectory.exists()==false){
			boolean success = (new File(outputDirectoryName)).mkdirs();
			if (!success){
				String message = "<html>Directory: " + outputDirectory + "<br/>" +
						"cannot be created!";
	     		JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
				return null;
			}
		}
		return outputDirectory;
	}

	/**
	 * Read straight from the checkbox each time, so a change made before the run starts is picked
	 * up.
	 */
	public boolean isZipOptionSelected(){
		return zipDatasetXMLFileCheckBox.isSelected();
	}
}
