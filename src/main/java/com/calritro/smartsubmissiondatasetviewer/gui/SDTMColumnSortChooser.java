package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

/**
 * This class presents a window to indicate for each column whether
 * it needs to be sorted ascending or descending
 */
public class SDTMColumnSortChooser {

	private Vector<ColumnSortObject> sortsVector;

	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * The constructor
	 * @param sortsVector the (initial) list of columns with whether to sort ascending or descending
	 */
	public SDTMColumnSortChooser(Vector<ColumnSortObject> sortsVector) {
		this.sortsVector = sortsVector;
	}
	
	/**
	 * For each column, indicate whether sorting must be descending or ascending
	 * @return the updated list of columns, or null if the user cancelled
	 */
	public Vector<ColumnSortObject> getSortsVector() {

		JPanel panel = new JPanel();
		JLabel columnLabel = new JLabel("Column");
		JLabel ascendingLabel = new JLabel("Sort ascending");
		JLabel descendingLabel = new JLabel("Sort descending");
		
		// Zero rows lets GridLayout add as many rows as needed with three columns. Components must
		// therefore be added as label, ascending, descending for each row.
		panel.setLayout(new GridLayout(0, 3));
		panel.add(columnLabel);
		panel.add(ascendingLabel);
		panel.add(descendingLabel);
		
		JRadioButton[] ascendingRadioButtons = new JRadioButton[sortsVector.size()];
		JRadioButton[] descendingRadioButtons = new JRadioButton[sortsVector.size()];
		for (int i=0; i<sortsVector.size(); i++) {
			JLabel label = new JLabel(sortsVector.elementAt(i).getColumnName());
			ascendingRadioButtons[i] = new JRadioButton();
			descendingRadioButtons[i] = new JRadioButton();
			
			// One group per column keeps exactly one of its two buttons selected. Ascending is
			// preselected whatever the incoming objects hold.
			ButtonGroup bg = new ButtonGroup();
			bg.add(ascendingRadioButtons[i]);
			bg.add(descendingRadioButtons[i]);
			ascendingRadioButtons[i].setSelected(true);
			
			panel.add(label);
			panel.add(ascendingRadioButtons[i]);
			panel.add(descendingRadioButtons[i]);
		}
		
        String title = "For each column, select whether sorting must be ascending or descending";
		String[] choices = { "OK", "Cancel"};
		JOptionPane j = new JOptionPane();
		int returnValue = JOptionPane.showOptionDialog(null, panel, title,
				JOptionPane.OK_CANCEL_OPTION,
		        JOptionPane.QUESTION_MESSAGE,
		        null,
		        choices,
		        choices[1]);
		// YES_OPTION is 0, the index of "OK" in choices. Cancel and closing the window both end up
		// in the else branch.
		if (returnValue == JOptionPane.YES_OPTION) {
			// user selected "OK" instead of "Cancel"
			for (int i=0; i<sortsVector.size(); i++) {
				// Updates the passed-in objects in place, so the returned vector is the one given
				// to the constructor.
				sortsVector.elementAt(i).setSortAscending(ascendingRadioButtons[i].isSelected());
			}
		} else {
			// user selected "Cancel"
			sortsVector = null;
		}

		return sortsVector;
	}
	
}
