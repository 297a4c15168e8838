/*
 * Collects text/CSV export settings in a modal dialog that the constructor shows itself, so the
 * constructor does not return until the user presses OK or Cancel. Callers then check
 * isDialogCancelled and read the choices through the getters. The getters query the Swing widgets
 * directly rather than values copied when the dialog closes. The class listens to its own Browse
 * button and quote check boxes: browsing writes the chosen path into the text field that
 * getFileLocation later returns, and the two quote boxes are kept mutually exclusive so
 * getTextQualifier sees at most one of them.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * For export to text/CSV file
 *
 */
public class TextFileExportDialog implements ActionListener {
	
	private JCheckBox variableNamesLineCheckBox = new JCheckBox("Add line with variable names at top");
	private JCheckBox variableLabelsLineCheckBox = new JCheckBox("Add line with variable labels at top");
	private JLabel delimiterLabel = new JLabel("Field delimiter: ");
	private JComboBox delimiterComboBox;
	private JCheckBox singleQuotationMarksCheckBox = new JCheckBox ("put single quotes around strings with spaces or the delimiter");
	private JCheckBox doubleQuotationMarksCheckBox = new JCheckBox ("put double quotes around strings with spaces or the delimiter");
	
	private JLabel csvFileLabel = new JLabel("Text File:");
	private JTextField fileLocationTextField = new JTextField (50);
	private JButton browseButton = new JButton ("Browse");
	private String fileLocation = null;
	/**
	 * Parallel to delimitersView: the combo box shows delimitersView and getDelimiter uses the
	 * selected index to pick the entry here, so both arrays must keep the same length and order.
	 */
	private String[] delimiters = {",", ";", "|"};
	private String[] delimitersView = {" , - comma"," ; - semicolon"," | - bar"};
	/**
	 * Set when the confirm dialog ends with anything other than OK, including closing it with the
	 * window control.
	 */
	private boolean dialogCancelled = false;
	/**
	 * constructor
	 */
	public TextFileExportDialog () {
		browseButton.addActionListener(this);
		GridBagLayout gbl= new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel();
		panel.setLayout(gbl);

		// Check boxes span two columns so they line up above the file field and Browse button,
		// which share the last row.
		gbc.gridx = 0; gbc.gridy=0; gbc.anchor=GridBagConstraints.ABOVE_BASELINE_LEADING;
		gbc.gridwidth=2;
		panel.add(variableNamesLineCheckBox,gbc);

		gbc.gridy++;
		panel.add(variableLabelsLineCheckBox,gbc);
		
		delimiterComboBox=new JComboBox(delimitersView);
		JPanel delimiterPanel = new JPanel();
		delimiterPanel.setLayout(new GridLayout(1,2));
		delimiterPanel.add(delimiterLabel);
		delimiterPanel.add(delimiterComboBox);
		
		gbc.gridy++;
		panel.add(delimiterPanel, gbc);
		
		gbc.gridx=0; gbc.gridy++; gbc.gridwidth=2;
		singleQuotationMarksCheckBox.addActionListener(this);
		panel.add(singleQuotationMarksCheckBox, gbc);
		
		gbc.gridx=0; gbc.gridy++; gbc.gridwidth=2;
		doubleQuotationMarksCheckBox.addActionListener(this);
		panel.add(doubleQuotationMarksCheckBox, gbc);
		
		gbc.gridx=0; gbc.gridy++; gbc.gridwidth=2;
		panel.add(csvFileLabel, gbc);
		gbc.gridx=0; gbc.gridy++; gbc.gridwidth=1;
		panel.add(fileLocationTextField, gbc);

		gbc.gridx++;
		panel.add(browseButton, gbc);
		
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, "Text file Export",
				JOptionPane.OK_CANCEL_OPTION);
		
		// OK_OPTION is "0"
		if(option != JOptionPane.OK_OPTION) {
			dialogCancelled = true;
			return;
		}
		
	}
	/**
	 * for ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == browseButton) {
			File csvFile = null;
			JFileChooser filechooser = new JFileChooser();
			FileFilter filefilter = new ExtensionFilter("text Files (.csv,.txt,.dat)", new String[]{".csv",".txt",".dat"});
			filechooser.addChoosableFileFilter(filefilter);
			// A cancelled chooser leaves whatever path is already in the text field unchanged.
			int status = filechooser.showOpenDialog(new JFrame("ODM File Chooser"));
			if( status == JFileChooser.APPROVE_OPTION ) {
				csvFile = filechooser.getSelectedFile();
				fileLocationTextField.setText(csvFile.getAbsolutePath());
			} 
		}
		// make sure not both quotation mark options can be specified
		else if(e.getSource() == singleQuotationMarksCheckBox && singleQuotationMarksCheckBox.isSelected()) {
			// Unchecking a box also fires this listener, but the isSelected test skips that case,
			// so clearing one box never touches the other.
			doubleQuotationMarksCheckBox.setSelected(false);
		}
		else if(e.getSource() == doubleQuotationMarksCheckBox && doubleQuotationMarksCheckBox.isSelected()) {
			singleQuotationMarksCheckBox.setSelected(false);
		}

	}
	
	public static void main(String[] arg) {
		new TextFileExportDialog();
	}
	/**
	 * @return the fileLocation
	 */
	public String getFileLocation() {
		// Reads the text field, not the fileLocation field, so a path typed by hand and one set by
		// Browse are treated alike; surrounding spaces are dropped.
		return fileLocationTextField.getText().trim();
	}
	/**
	 * @param fileLocation the fileLocation to set
	 */
	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}
	/**
	 * @return the dialogCancelled
	 */
	public boolean isDialogCancelled() {
		return dialogCancelled;
	}
	/**
	 * @return the addVariableNames
	 */
	public boolean isAddVariableNames() {
		return variableNamesLineCheckBox.isSelected();
	}
	/**
	 * @return the addVariableLabels
	 */
	public boolean isAddVariableLabels() {
		return variableLabelsLineCheckBox.isSelected();
	}
	/**
	 * @return the delimiter
	 * 
	 */
	public String getDelimiter() {
		int selectedIndex = delimiterComboBox.getSelectedIndex();
		// For example, picking " ; - semicolon" gives index 1 and returns ";"; the combo box
		// starts on index 0, so comma is the default.
		return delimiters[selectedIndex];
	}
	/**
	 * @return the textQualifier
	 */
	public String getTextQualifier() {
		// Null means no quoting was requested; the single-quote box is checked first, though
		// actionPerformed keeps both boxes from being selected together.
		if(singleQuotationMarksCheckBox.isSelected()) return "'";
		else if(doubleQuotationMarksCheckBox.isSelected()) return "\"";
		else return null;
	}

}
