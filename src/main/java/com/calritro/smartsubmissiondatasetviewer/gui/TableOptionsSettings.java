package com.calritro.smartsubmissiondatasetviewer.gui;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**********************************************************************************************************************
 * Defines the tabbed pane that will be displayed as an interface to click
 * settings for tabbed pane options, such as for table information
 * 
 * 
 **********************************************************************************************************************/

public class TableOptionsSettings extends JTabbedPane{
	/**
	 * Neither tab gets a title here, and the tabs are empty panels.
	 */
	private JPanel tableAppearancePanel;
	private JPanel tableDetailsTable;
	private OptionsProperties props = OptionsProperties.getInstance();
	private int tableFontSize = 10;

	/********************** CONSTRUCTORS *******************/
	public TableOptionsSettings(){
		this.initPanels();
		this.add(tableAppearancePanel);
		this.add(tableDetailsTable);
	}

	/**
	 * Intentionally empty, so calling it leaves the stored options unchanged.
	 */
	public void changeSettings(){
		//no settings to change in the output
	}

	/**
	 * Always 10; nothing in this class changes it.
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
	}

	private void initTableDetailsPanel(){
		this.tableDetailsTable = new JPanel();
	}

	public static void main(String[] args) {
	}

}
