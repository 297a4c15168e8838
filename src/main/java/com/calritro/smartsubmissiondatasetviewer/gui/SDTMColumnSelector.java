package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * This class enables users to select the columns from an SDTM dataset
 * that will be used for sorting the data.
 */
public class SDTMColumnSelector implements ActionListener{
	
	private Vector<String> columnNames;
	private Vector<String> selectedColumns;
	private JList columnNamesList;
	private JButton addButton;
	private JList selectedColumnsList;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	/**
	 * Height, in rows, of both lists before they scroll.
	 */
	private int numRowsVisible = 10;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * The constructor
	 * @param columnNames a vector with the names of the columns as
	 * 	present in the dataset
	 */
	public SDTMColumnSelector(Vector<String> columnNames) {
		this.columnNames = columnNames;
	}
	
	/**
	 * Do the actual selection process, using a simple graphical
	 * user interface
	 * 
	 * @return a vector with the names of the selected columns,
	 * in the order selected by the user
	 */
	public Vector<String> getSelectedColumns () {

		// A new vector is made on each call, so a vector returned earlier is not changed by a
		// later selection.
		selectedColumns = new Vector<String>();
		
		columnNamesList = new JList(columnNames);
		columnNamesList.setVisibleRowCount(numRowsVisible);
		
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.setLayout(gbl);
		
		JScrollPane sp1 = new JScrollPane(columnNamesList);
		panel.add(sp1, gbc);
		addButton = new JButton("Add >>");
		addButton.addActionListener(this);
		JPanel addPanel = new JPanel();
		addPanel.add(addButton, BorderLayout.CENTER);
		gbc.gridx++;
		panel.add(addPanel, gbc);
		
		// A DefaultListModel is required: actionPerformed and the OK branch cast the model to it
		// to add, remove and reorder entries.
		selectedColumnsList = new JList(new DefaultListModel());
		selectedColumnsList.setVisibleRowCount(numRowsVisible);
		JScrollPane sp2 = new JScrollPane(selectedColumnsList);
		gbc.gridx++;
		panel.add(sp2, gbc);
		
		removeButton = new JButton("Remove");
		removeButton.addActionListener(this);
		moveUpButton = new JButton("Move up");
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton("Move down");
		moveDownButton.addActionListener(this);
		JPanel movePanel = new JPanel();
		GridBagLayout gbl_movePanel = new GridBagLayout();
		GridBagConstraints gbc_movePanel = new GridBagConstraints();
		movePanel.setLayout(gbl_movePanel);
		gbc_movePanel.gridx = 0;
		gbc_movePanel.gridy = 0;
		gbc_movePanel.anchor = GridBagConstraints.CENTER;
		gbc_movePanel.insets = new Insets(5, 5, 5, 5);
		
		movePanel.add(removeButton, gbc_movePanel);
		gbc_movePanel.gridy++;
		movePanel.add(moveUpButton, gbc_movePanel);
		gbc_movePanel.gridy++;
		movePanel.add(moveDownButton, gbc_movePanel);
		
		gbc.gridx++;
		panel.add(movePanel, gbc);
		
        String[] choices = { "OK", "Cancel"};
        JOptionPane j = new JOptionPane();
        JFrame codeListMappingFrame = new JFrame();
        String title = "Select the columns to be used for sorting";
		// Blocks until the dialog closes. With a custom options array the result is the index of
		// the chosen button, so 0 means "OK". Cancel gives 1 and closing the window gives
		// CLOSED_OPTION (-1), and both return null. choices[1] makes Cancel the initially focused
		// button.
		int returnValue = JOptionPane.showOptionDialog(codeListMappingFrame, panel, title,
				JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                choices,
                choices[1]);
        if (returnValue == 0) {
        	// retrieve the selected columns, in the order selected by the user
        	DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			selectedColumns.clear();
			for (int i=0; i<listModel.size(); i++) {
				selectedColumns.add(listModel.elementAt(i).toString());
			}
        	return selectedColumns;
        } else {
        	return null;
        }
		
	}
	
	/**
	 * Perform the data selection process
	 * @param e The event received from the user
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Relies on the lists and buttons created in getSelectedColumns.
		if (e.getSource() == addButton) {
			
			// Selected values come back in list order, not click order, and are appended to the
			// end of the right-hand list in that order. Names already present are skipped, so each
			// column appears at most once.
			Object[] selections = columnNamesList.getSelectedValues();
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			
			// get list of elements already added to the selected columns
			Vector<String> elementsPresent = new Vector<String>();
			for (int i=0; i<listModel.getSize(); i++) {
				elementsPresent.add(listModel.elementAt(i).toString());
			}
			
			for (Object o:selections) {
				
				// Check if this element was already added to the selected columns.
				// If so, don't add it again....
				boolean isAlreadyPresent = false;
				for (String s:elementsPresent) {
					if (s.equals(o.toString())) {
						isAlreadyPresent = true;
						break;
					}
				}
				
				if (!isAlreadyPresent) {
					listModel.add(listModel.getSize(), o.toString());
				}
				
			}
		} else if (e.getSource() == removeButton) {
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			for (Object o:selectedColumnsList.getSelectedValues()) {
				// removeElement drops the first equal entry. Add never inserts duplicates, so that
				// is the selected entry.
				listModel.removeElement(o);
			}

		} else if (e.getSource() == moveUpButton) {
			// Moving needs exactly one selected entry. With none or several selected, a message is
			// shown and nothing changes.
			if (selectedColumnsList.getSelectedValues().length != 1) {
				generateSingleSelectionMessage();
				return;
			}
			int selectedIndex = selectedColumnsList.getSelectedIndex();
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			// The first entry cannot move up, so the click is ignored.
			if (selectedIndex > 0) {
				swapElements(listModel, selectedIndex, selectedIndex-1);
				// Reselecting the moved entry lets repeated clicks keep moving the same column.
				selectedColumnsList.setSelectedIndex(selectedIndex-1);
			}
		} else if (e.getSource() == moveDownButton) {
			if (selectedColumnsList.getSelectedValues().length != 1) {
				generateSingleSelectionMessage();
				return;
			}
			int selectedIndex = selectedColumnsList.getSelectedIndex();
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			// The last entry cannot move down.
			if (selectedIndex < listModel.size()-1) {
				swapElements(listModel, selectedIndex, selectedIndex+1);
				selectedColumnsList.setSelectedIndex(selectedIndex+1);
			}
		}
	}
	
	/**
	 * Generate an error message stating that a single
	 * column must be selected.  This method is used
	 * for the "move up" and "move down" buttons, as only
	 * one selected column can be moved at a time
	 */
	private void generateSingleSelectionMessage() {
		String message = "Please select a single item from the list";
		JOptionPane.showMessageDialog(new JFrame(), message);
		return;
	}
	
	/**
	 * Swap the position of two elements in a list
	 * 
	 * @param listModel the list model
	 * @param pos1 the first element
	 * @param pos2 the second element
	 */
	private void swapElements(DefaultListModel listModel, int pos1, int pos2) {
		// Both positions must be valid indexes of listModel; callers check the bounds first.
		Object tmp = listModel.getElementAt(pos1);
		listModel.set(pos1, listModel.getElementAt(pos2));
		listModel.set(pos2, tmp);
	}
	
	/**
	 * This method is only used during class development
	 * @param args
	 */
	public static void main(String[] args) {
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("STUDYID");
		columnNames.add("DOMAIN");
		columnNames.add("USUBJID");
		columnNames.add("VSSEQ");
		columnNames.add("VSSPID");
		columnNames.add("VSTESTCD");
		columnNames.add("VSTEST");
		columnNames.add("VSORRES");
		columnNames.add("VSORRESU");
		columnNames.add("VSSTRESN");
		columnNames.add("VSSTRESU");
		SDTMColumnSelector sel = new SDTMColumnSelector(columnNames);
		sel.getSelectedColumns(); 
		
	}
}
