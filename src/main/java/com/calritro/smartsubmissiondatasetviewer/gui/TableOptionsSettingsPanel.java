package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**********************************************************************************************************************
 * Defines the tabbed pane that will be displayed as an interface to click settings for tabbed pane options, such as for table information, general settings, etc.
 * The tabs defined here are the ones belonging to Table options.  
 * Class has as only goal to prepare the GUI info needed for the capture of settings,
 * it is the responsibility of the caller to show the dialog and give a chance to the use
 * to set and change data, and to retrieve it. 
 * 
 **********************************************************************************************************************/

public class TableOptionsSettingsPanel extends JTabbedPane implements ActionListener{
	private JPanel tableAppearancePanel; // panel for table font settings, etc
	private JPanel tableDetailsTable; // panel for handling details of table output and filtering
	JFontSizeChooser fontSizeChooser;
	private JCheckBox skipParentRecordDialogCheckBox; //checkbox to display skip parent record dialog or not (click "yes" or "no" automatically
	private OptionsProperties props = OptionsProperties.getInstance();
	private int tableFontSize = 10;
	/**
	 * Field initializers run in order before the constructor body. props is set first, so this
	 * read works and the value is ready when initPanels builds the font chooser.
	 */
	private int previousTableFontSize = props.getTableFontSize();
	private int newFontSize;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	
	/********************** CONSTRUCTORS *******************/
	public TableOptionsSettingsPanel(){
		// Must run before the add calls; the panels are null until initialized.
		this.initPanels();
		this.add("Appearance", tableAppearancePanel);
		this.add("Details", tableDetailsTable);
	}

	//method to change values in props
	public void changeSettings(){
		logger.debug("setting option skipParentRecordDialog to = "+skipParentRecordDialogCheckBox.isSelected());
		props.setSkipParentRecordDialog(skipParentRecordDialogCheckBox.isSelected());
	}

	/**
	 * Returns the initial value 10, not the chooser's value; use getNewFontSize() for that.
	 */
	public int getTableFontSize(){
		return this.tableFontSize;
	}

	/************ private methods ***************/
	private void initPanels(){
		initTableAppearancePanel();
		initTableDetailsPanel();
	}

	private void initTableAppearancePanel(){
		this.tableAppearancePanel=new JPanel();
		//table font size 
		fontSizeChooser = new JFontSizeChooser(previousTableFontSize);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		this.tableAppearancePanel.setLayout(gbl);
		this.tableAppearancePanel.add(new JLabel("Table font size: "), gbc);
		gbc.gridx++;
		this.tableAppearancePanel.add(fontSizeChooser, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
	}

	private void initTableDetailsPanel(){
		this.tableDetailsTable = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		this.tableDetailsTable.setLayout(gbl);
		skipParentRecordDialogCheckBox = new JCheckBox("Skip Dialog for Parent Records Results");
		this.tableDetailsTable.add(skipParentRecordDialogCheckBox, gbc);
		// Starts from the stored property so that changeSettings() writes back an unchanged value
		// if the user does nothing.
		skipParentRecordDialogCheckBox.setSelected(props.isSkipParentRecordDialog());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	
	public int getNewFontSize(){
		// Reads the chooser each time it is called, so it reflects the value at the moment of the
		// call.
		this.newFontSize = fontSizeChooser.getSelectedFontSize();
		return this.newFontSize;
	}
}
