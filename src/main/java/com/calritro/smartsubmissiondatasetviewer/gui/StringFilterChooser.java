package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class enables users to indicate whether or not the
 * column filter must be based on unique values
 */
public class StringFilterChooser {
	
	private JRadioButton uniqueValuesRadioButton;
	private JRadioButton searchTermRadioButton;
	private boolean userCancelled = false;

	/**
	 * The constructor
	 */
	public StringFilterChooser() {
		uniqueValuesRadioButton = new JRadioButton("Filter using unique column values");
		searchTermRadioButton = new JRadioButton("Filter using user-provided search terms");
		// The group keeps exactly one option selected, so a false result from
		// isSelectByUniqueValues means search terms were chosen.
		ButtonGroup bg = new ButtonGroup();
		bg.add(uniqueValuesRadioButton);
		bg.add(searchTermRadioButton);
		// HTML tooltip text allows the line break.
		String ttt = "<html>A list of the unique values in the column will be made<br/>" +
				"and the user will pick one or more values from this list for filtering</html>";
		uniqueValuesRadioButton.setToolTipText(ttt);
		ttt = "<html>The user will provide search terms for filtering</html>";
		searchTermRadioButton.setToolTipText(ttt);
		// Unique values is the default if the user just presses OK.
		uniqueValuesRadioButton.setSelected(true);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(uniqueValuesRadioButton, BorderLayout.NORTH);
		panel.add(searchTermRadioButton, BorderLayout.SOUTH);
		// Blocks in the constructor until the dialog closes. Any result other than OK, including
		// closing the window, is treated as cancel.
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, null, JOptionPane.OK_CANCEL_OPTION);
		if (option != JOptionPane.OK_OPTION) {
			userCancelled = true;
		}
	}
	
	public static void main(String[] args) {
		StringFilterChooser chooser = new StringFilterChooser();
		if (!chooser.isUserCancelled()) {
			System.out.println("uniqueValues = " + chooser.isSelectByUniqueValues());
		}
		
	}

	/**
	 * Get whether users want to filter using unique column values
	 * 
	 * @return a boolean indicating whether users want to filter using unique column values
	 */
	public boolean isSelectByUniqueValues() {
		// Still answers after a cancel; check isUserCancelled first.
		return uniqueValuesRadioButton.isSelected();
	}

	/**
	 * Return "true" if the user pressed the cancel button after selecting
	 * a value.  If the user cancelled the selection process, "true" will
	 * be returned
	 * @return "true" if the user pressed the Cancel button or closed the dialog, "false" otherwise
	 */
	public boolean isUserCancelled() {
		return userCancelled;
	}
	
}
