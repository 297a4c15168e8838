package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.utils.RequestFocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Provide a simple JPanel where users can enter a record number
 *
 */
@SuppressWarnings("serial")
public class SearchRecordInTablePanel extends JPanel {
	
	private JTable table;

	static Logger logger = Logger.getLogger("MYLOGGER");
	final JIntegerField intField;

	/**
	 * The constructor
	 */
	public SearchRecordInTablePanel() {
		
		JLabel findRecordNumberLabel = new JLabel("Find record number: ");
		intField  = new JIntegerField(8);
		
		add(findRecordNumberLabel);
		add(intField);
		// Attached as an ancestor listener, so it reacts when the panel is added to a displayed
		// dialog.
		intField.addAncestorListener(new RequestFocusListener());

	}

	/**
	 * Get the entered record number.
	 * 
	 * @return an int with the record (row) number
	 */
	public int getRecordNumber () {
		// No check against the table's row count happens here; callers must validate the number.
		return intField.getIntValue();
	}
}
