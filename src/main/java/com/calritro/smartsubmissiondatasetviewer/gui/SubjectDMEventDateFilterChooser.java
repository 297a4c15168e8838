/*
 * Shows a modal dialog where the user picks a date/time column of the current table, a DM
 * reference date variable and whether values must fall before/on or after it. The constructor
 * builds the panel and blocks inside the confirm dialog, so the getters are only meaningful once
 * construction returns. List selections and radio clicks all go through one listener that rebuilds
 * a preview label. The getters then read the live Swing selections, not copied state.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SubjectDMEventDateFilterChooser implements ActionListener,
		ListSelectionListener {
	/**
	 * Purpose of this class: allow to select which datetime field of a 
	 * dataset to use to filter even records based on a date filter, 
	 * and filter based on which fields of subject_dm records
	 */
	private String[] dateDMOptionsChoices = new String[] {
			"RFSTDTC - Subject Reference Start Date/Time",
			"RFXSTDCT - Date/Time of First Study Treatment",
			"RFICDTC - Date/Time of Informed Consent",
			"RFENDTC - Subject Reference End Date/Time",
			"RFXENDTC - Date/Time of Last Study Treatment" };
	/**
	 * Aligned by index with dateDMOptionsChoices, so the list's selected index picks the column
	 * code returned to callers and shown in the preview.
	 */
	private String[] dateDMOptionsColumns = new String[] { "RFSTDTC",
			"RFXSTDTC", "RFICDTC", "RFENDTC", "RFXENDTC" };
	private Vector<String> dtcColumns;
	private JRadioButton beforeRadioButton = new JRadioButton(
			"Before/On");
	private JRadioButton afterRadioButton = new JRadioButton("After");
	private ButtonGroup bg = new ButtonGroup();
	private JLabel titleLabel;
	private JList dateDMOptionsList;
	private JScrollPane dateDMOptionsScrollPane;
	private JList dtcFieldsList;
	private JScrollPane dtcFieldsScrollPane;
	/**
	 * Set only by the constructor when the dialog is not closed with OK.
	 */
	private boolean userCancelled = false; // whether the user cancelled the
											// operation (with a Cancel button
											// or equivalent)
	private boolean dateAfterSelection = false; // whether the filter will be
												// "after the dm variable" or
												// "before/on the dm variable"
												// (default = before/on)
	private JLabel comparisonLabel = new JLabel("PLEASE SELECT YOUR CHOICES");

	/**
	 * The dialog is shown from here, so the object is built only after the user has closed it.
	 */
	public SubjectDMEventDateFilterChooser(Vector<String> dtcColumns) {
		this.dtcColumns = dtcColumns;
		String title = "<html>"
				+ "The filter will take one of the following DM fields as a base<br/>"
				+ "and value of the selected date/time column in the present table will be compared with it.<br/>"
				+ "One can select whether the selected date/time must be before or on the selected DM variable date/time,<br/>"
				+ "or that it must be after the selected DM variable date/time.<br/>"
				+ "<font color=\"red\">REMARK: if the datetimes are not really comparable (e.g. 2006-12-13T09 with 2006-12-13T09:08)<br/>"
				+ "they are filtered out too</font>"
				+ "</html>";
		titleLabel = new JLabel(title);
		dateDMOptionsList = new JList(dateDMOptionsChoices);
		dateDMOptionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dateDMOptionsList.setVisibleRowCount(5);
		// Both lists share this listener, so any selection change refreshes the preview label.
		dateDMOptionsList.addListSelectionListener(this);
		dateDMOptionsScrollPane = new JScrollPane(dateDMOptionsList);
		dateDMOptionsScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// This list holds the date/time columns of the current table
		dtcFieldsList = new JList(dtcColumns);
		dtcFieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dtcFieldsList.setVisibleRowCount(5);
		dtcFieldsList.addListSelectionListener(this);
		dtcFieldsScrollPane = new JScrollPane(dtcFieldsList);
		dtcFieldsScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// Grouping makes the two radio buttons mutually exclusive.
		bg.add(beforeRadioButton);
		bg.add(afterRadioButton);
		beforeRadioButton.addActionListener(this);
		afterRadioButton.addActionListener(this);
		// Before/on is the default, so isDateAfterSelection returns false unless After is clicked.
		beforeRadioButton.setSelected(true);
		// initialize gridbagconstraints stuff
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 0, 5, 0);
		// Rows span both grid columns except the radio-button row, which puts one button in each
		// column.
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(titleLabel, gbc);
		gbc.gridy++;
		panel.add(new JLabel("Date/Time variable in current table:"), gbc);
		gbc.gridy++;
		panel.add(dtcFieldsScrollPane, gbc);
		gbc.gridy++;
		panel.add(new JLabel("DM variable to compare with:"), gbc);
		gbc.gridy++;
		panel.add(dateDMOptionsScrollPane, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		panel.add(beforeRadioButton, gbc);
		gbc.gridx++;
		panel.add(afterRadioButton, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		panel.add(comparisonLabel, gbc);
		int option = JOptionPane.showConfirmDialog(null, panel,
				"Filter Options", JOptionPane.OK_CANCEL_OPTION);
		// OK_OPTION is 0; Cancel or closing the window gives a non-zero value, and both count as
		// cancelled.
		if (!(option == 0)) {
			this.userCancelled = true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		redisplayComparisonLabel();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		redisplayComparisonLabel();
	}

	/**
	 * Builds the preview only when both lists have a selection. For example, table column X, the
	 * first DM entry and After selected gives "Filter: X after RFSTDTC". The preview uses the
	 * column code, not the long description.
	 */
	private void redisplayComparisonLabel() {
		if (this.dateDMOptionsList.getSelectedIndex() >= 0
				&& this.dtcFieldsList.getSelectedIndex() >= 0) {
			String labelText = "<html>Filter: "
					+ (String) this.dtcFieldsList.getSelectedValue();
			if (this.afterRadioButton.isSelected()) {
				labelText += " <font color=\"red\">after</font> ";
			} else {
				labelText += " <font color=\"red\">before/on</font> ";
			}
			labelText += this.dateDMOptionsColumns[this.dateDMOptionsList
					.getSelectedIndex()];
			comparisonLabel.setText(labelText);
		} else {
			// Clears the initial prompt as soon as any event fires while a list is still
			// unselected.
			comparisonLabel.setText("");
		}
	}

	public boolean isUserCancelled() {
		return this.userCancelled;
	}

	/**
	 * Reads the button directly, so the answer reflects its state when the dialog closed.
	 */
	public boolean isDateAfterSelection() {
		return this.afterRadioButton.isSelected();
	}

	/**
	 * Null when no DM variable was selected.
	 */
	public String getDMVariableSelected(){
		if (this.dateDMOptionsList.getSelectedIndex() < 0)
			return null;
		// Index to code mapping: the fourth list entry returns "RFENDTC".
		return this.dateDMOptionsColumns[this.dateDMOptionsList
				.getSelectedIndex()];
	}
	
	/**
	 * JList returns null here when no table column was selected, so callers must check it
	 * alongside isUserCancelled.
	 */
	public String getCurrentTableVariableSelected(){
		return (String) this.dtcFieldsList.getSelectedValue() ;
	}
}
