/*
 * Asks the user, in a modal message dialog, which of two selected table columns is the x-axis, and
 * whether to put the topic values in the title. isLeftSelectedColumnIsXAxis first collects the
 * distinct values, across the selected rows, of the first column whose name ends in TESTCD, TERM
 * or TRT. It then shows two radio buttons plus, when values exist, a check box. The check box is a
 * field, so isUseSingleTopicVariableValueInTitle reports its state after that dialog has run.
 */
package com.calritro.smartsubmissiondatasetviewer.special;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class XAxisColumnChooser implements ActionListener {

	static Logger logger = Logger.getLogger("MYLOGGER");

	private int[] selectedColumns;

	private JTable table;

	private String[] topicVariableValues ;

	private boolean useSingleTopicVariableValueInTitle = false;

	private JCheckBox topicVariableInTitleCheckBox = new JCheckBox();


	/**
	 * selectedColumns must hold at least two column indices; only the first two are offered.
	 */
	public XAxisColumnChooser(int[] selectedColumns, JTable table) {
		super();
		this.selectedColumns = selectedColumns;
		this.table = table;		
	}

	/**
	 * @return true if left column is used as x-axis. If the right column is x-axis
	 * then it return false
	 */
	public boolean isLeftSelectedColumnIsXAxis() {

		topicVariableValues = getTopicVariableValues();
		logger.debug("topicVariableValues = "+(topicVariableValues == null ? 0 : topicVariableValues.length));
		// Both buttons sit in one ButtonGroup with the first preselected, so exactly one is
		// selected when the dialog closes, and the method returns true only when it is the first
		// column.
		JRadioButton rb1 = new JRadioButton(table.getColumnName(this.selectedColumns[0]));
		JRadioButton rb2 = new JRadioButton(table.getColumnName(this.selectedColumns[1])); 
		rb1.setSelected(true);

		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1);
		bg.add(rb2);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(0, 1));
		JLabel label = new JLabel("<html>Which column is meant to be plotted<br/>as the X-axis?<html>");
		panel.add(label);

		panel.add(rb1);
		panel.add(rb2);
		if (topicVariableValues != null && topicVariableValues.length > 0) {
			String checkBoxLabel =  "<html>Use topic variable value <font color=\"blue\">" ;
			// Values are joined with trailing spaces, e.g. SYSBP and DIABP give "Use topic
			// variable value SYSBP DIABP in title".
			for (String s : topicVariableValues) {
				checkBoxLabel += s + " ";
			}
			checkBoxLabel += "</font> in title</html>";
			topicVariableInTitleCheckBox.setText(checkBoxLabel);
			panel.add(topicVariableInTitleCheckBox);
		}

		JOptionPane.showMessageDialog(null, panel);
		if (rb1.isSelected()) {
			return true;
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

	}

	/**
	 * Keeps the first occurrence of each string in its original order, comparing with equals
	 * against everything kept so far.
	 */
	private Vector<String> getUniqueVectorStringValues(Vector<String> v) {
		Vector<String> n = new Vector<String>();
		for (String s : v) {
			if (!isInVector(n, s)) {
				n.add(s);
			}
		}
		return n;
	}

	private boolean isInVector(Vector<String> v, String s) {
		// A null string is never reported as present.
		if (v == null || v.size() == 0|| s == null) {
			return false;
		}
		for (String vs : v) {
			if (vs.equals(s)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * looks for a *TESTCD or *TERM or *TRT and if found
	 * it gets the selected values
	 * @return an array with all unique values for either a selected
	 * *TESTCD or *TERM or *TRT. If these variables are not found then
	 * it returns null
	 */
	public String[] getTopicVariableValues() {
		String topicVariable = null;
		int topicVariableColumn = -1;
		// Column order decides: the first name matching any suffix wins, so a table with VSTESTCD
		// before EXTRT uses VSTESTCD.
		for (int i = 0; i < this.table.getColumnCount(); i++) {
			String columnName = table.getColumnName(i);
			if (columnName.endsWith("TESTCD") || columnName.endsWith("TERM") || columnName.endsWith("TRT")) {
				topicVariable = columnName;
				topicVariableColumn = i;
				break;
			}
		}
		logger.debug("topic variable = "+topicVariable+ " - column = "+topicVariableColumn);
		if (topicVariable == null) {
			return null;
		}
		Vector<String> topicVariableValues = new Vector<String>();
		// Selected rows with values SYSBP, SYSBP, DIABP yield {"SYSBP", "DIABP"}; with no rows
		// selected the result is an empty array rather than null.
		for (int row : table.getSelectedRows()) {
			topicVariableValues.add((String) this.table.getValueAt(row, topicVariableColumn).toString());
		}
		logger.debug("topicVariableValues size = "+topicVariableValues.size());
		Vector<String> topicUniqueVariableValues = getUniqueVectorStringValues(topicVariableValues);
		String[] topicUniqueVariableValuesString = new String[topicUniqueVariableValues.size()]; 
		for (int i = 0; i < topicUniqueVariableValues.size(); i++) {
			topicUniqueVariableValuesString[i] = topicUniqueVariableValues.elementAt(i);
		}
		return topicUniqueVariableValuesString;
	}

	public boolean isUseSingleTopicVariableValueInTitle() {
		if (topicVariableInTitleCheckBox != null && topicVariableInTitleCheckBox.isSelected() == true) {
			return true;
		}
		return false;
	}


}
