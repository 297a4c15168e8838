package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.utils.RequestFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Provide a simple JPanel where users can find and highlight cells
 * containing a user-provided search string
 *
 */
@SuppressWarnings("serial")
public class SearchPanel extends JPanel {
	
	private JTable table;

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * The constructor
	 * @param table the JTable in which the search will take place
	 */
	public SearchPanel(JTable table) {
		this.table = table;
		
		JLabel searchLabel = new JLabel("Search for:");
		final JTextField textField = new JTextField(30);
		textField.addAncestorListener(new RequestFocusListener());
		final JCheckBox matchCaseCheckBox = new JCheckBox("Match case");
		final JCheckBox wholeWordsCheckbox = new JCheckBox("Whole words only");
		JButton searchButton = new JButton("Search");
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text is trimmed, so surrounding spaces are never searched for.
				findAndHighLight(textField.getText().trim(), true,
						matchCaseCheckBox.isSelected(), wholeWordsCheckbox.isSelected());
			}
		});
		JButton findNextButton = new JButton("Find Next");
		findNextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findAndHighLight(textField.getText().trim(), false,
						matchCaseCheckBox.isSelected(), wholeWordsCheckbox.isSelected());
			}
		});
		
		add(searchLabel);
		add(textField);
		add(searchButton);
		add(findNextButton);
		add(matchCaseCheckBox);
		add(wholeWordsCheckbox);		
	}
	
	/**
	 * Find the string in the JTable and highlight it (if found)
	 * @param searchString the search string
	 * @param fromStart whether the search starts from the first cell (if true),
	 * 	or from the previously selected cell (if false)
	 * @param matchCase whether the search is case-sensitive or not
	 * @param wholeWord whether the search is whole-word only or not
	 */
	private void findAndHighLight(String searchString, boolean fromStart,
			boolean matchCase, boolean wholeWord) {
	
		int selectedRow = table.getSelectedRow();
		int selectedColumn = table.getSelectedColumn();
		
		int hitRow = -1;
		int hitColumn = -1;

		// Starts at the top-left cell when asked to or when nothing is selected. Otherwise it
		// starts at the cell right after the current selection, so Find Next skips the previous
		// hit.
		if (fromStart || (selectedRow < 0 && selectedColumn < 0)) {
			selectedRow = 0;
			selectedColumn = 0;
		} else {
			// If the selection is in the last column, the rest of that row is empty and the search
			// continues at column 0 of the next row.
			selectedColumn++;
		}
		
		boolean isStringFound = false;
		
		if (!matchCase){
			// only lower case is used for searching and comparisons
			searchString = searchString.toLowerCase();
		}
		
		// The scan runs row by row to the end of the table and does not wrap. Find Next past the
		// last hit therefore reports "Nothing found".
		for (int i=selectedRow; i<table.getRowCount(); i++) {
			for (int j=selectedColumn; j<table.getColumnCount(); j++) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) table.getValueAt(i, j);		
				String content = value.toString();
				
				if (content != null && !content.isEmpty()) {

					if (!matchCase){
						// only lower case is used for searching and comparisons
						content = content.toLowerCase();
					}
					
					if (wholeWord){
						if (content.equals(searchString)) {
							hitRow = i;
							hitColumn = j;
							isStringFound = true;
							break;
						} else {
							// Pattern.quote makes regex characters in the search text literal. \b
							// requires a word boundary on each side, e.g. "mg" matches "10 mg/dL"
							// but not "mgdl".
							if (content.matches(".*\\b" + Pattern.quote(searchString) + "\\b.*")) {
								hitRow = i;
								hitColumn = j;
								isStringFound = true;
								break;
							}
						}
					} else {
						// An empty search string matches the first non-empty cell reached.
						if (content.contains(searchString)) {
							hitRow = i;
							hitColumn = j;
							isStringFound = true;
							break;
						}
					}
				}
			}
			if (isStringFound) {
				break;
			}
			// After the first scanned row, every later row starts at column 0.
			if (i >= selectedRow) {
				selectedColumn = 0;
			}
		}

		if (hitRow >= 0 && hitColumn >= 0) {
			table.setRowSelectionInterval(hitRow, hitRow);
			table.setColumnSelectionInterval(hitColumn, hitColumn);
			table.scrollRectToVisible(table.getCellRect(hitRow, hitColumn, true));
			selectedRow = hitRow;
			selectedColumn = hitColumn;
		} else {
			String message = "Nothing found";
			JOptionPane.showMessageDialog(new JFrame(), message);
		}

	}
}
