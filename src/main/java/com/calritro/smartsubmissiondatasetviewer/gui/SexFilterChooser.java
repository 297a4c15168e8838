package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class enables users to select one or more subject sexes as a
 * selection filter
 */
public class SexFilterChooser {
	
	private boolean userCancelled = false;
	private JList sexList;
	private JPanel panel;
	private Vector<String> selectedSubjectSexes;
	private JCheckBox applyToAllTablesCheckBox;
	private String[] sexes = new String[] {"F - Female", "M - Male", "U - Unknown", "Undifferentiated"};
	/**
	 * Parallel to sexes: the code at each index is returned for the label at that index, e.g.
	 * "Undifferentiated" gives "UNDIFFERENTIATED". Both arrays must keep the same length and
	 * order.
	 */
	private String[] sexCodes = new String[] {"F", "M", "U", "UNDIFFERENTIATED"};		

	/**
	 * The constructor
	 */
	public SexFilterChooser() {
		panel = new JPanel();
		applyToAllTablesCheckBox = new JCheckBox("Apply to all tables");
		sexList = new JList(sexes);
		panel.setLayout(new BorderLayout());
		panel.add(sexList, BorderLayout.CENTER);
		panel.add(applyToAllTablesCheckBox, BorderLayout.SOUTH);
		// The dialog is modal and shown from the constructor, so the choices are made by the time
		// construction returns. Closing the window also counts as cancel.
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, "Select Subject Sexes", JOptionPane.OK_CANCEL_OPTION);
		if (option != JOptionPane.OK_OPTION) {
			userCancelled = true;
		}
	}
	
	/**
	 * Return "true" if the user pressed the cancel button after selecting
	 * a value.  If the user cancelled the selection process, "true" will
	 * be returned
	 * @return "true" if the user pressed the Cancel button, "false" otherwise
	 */
	public boolean isUserCancelled() {
		return userCancelled;
	}

	/**
	 * Get the codes of the sexes selected by the user
	 * 
	 * @return a Vector of strings with the user-selected values
	 */
	public Vector<String> getSelectedSubjectSexes () {
		// Reads the list even after a cancel, so callers check isUserCancelled first. No selection
		// gives an empty vector.
		selectedSubjectSexes = new Vector<String>();
		int[] selectedIndexes = sexList.getSelectedIndices();
		for (int index: selectedIndexes) {
			selectedSubjectSexes.add(sexCodes[index]);
		}
		return selectedSubjectSexes;
	}
	
	/**
	 * Get whether the user selected the "applyToAllTables" option
	 * 
	 * @return a boolean indicating whether the selected filter should be applied
	 * 	to all tables that have a SEX column
	 * 
	 */
	public boolean isApplyToAllTables() {
		return applyToAllTablesCheckBox.isSelected();
	}

}
