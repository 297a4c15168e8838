package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel containing three options for users to choose wehn they open an existing SASFilesChooser (file chosser for SAS files)
 * Option 1 is to add the datasets to the existing window
 * Option 2 is to close the exisitng windown and open a new one containing additionally loaded datasets only.
 * Option 3 is tosimply open a second window
 *
 */
public class WindowDataSetChooser extends JPanel {
	private JRadioButton combineDataSetsRadioButton = new JRadioButton ("Keep existing window and add newly provided datasets");
	private JRadioButton closeExistingWindowRadioButton = new JRadioButton("Close existing window first");
	private JRadioButton keepBothWindowsRadioButton = new JRadioButton("Keep existing window open and create a new one (discouraged)");
	private ButtonGroup bg= new ButtonGroup();
	
	/**
	 * These values are what getSelection returns. They are not final, so reassigning one changes
	 * both the result and any comparison against it.
	 */
	protected static int COMBINE_DATASETS = 0;
	protected static int CLOSE_EXISTING_WINDOW = 1;
	protected static int KEEP_WINDOWS = 2 ;
	
	/**
	 * constructor
	 */
	public WindowDataSetChooser () {
		bg.add(combineDataSetsRadioButton);
		bg.add(closeExistingWindowRadioButton);
		bg.add(keepBothWindowsRadioButton);
		// Combine is preselected, and the group keeps one button selected through user clicks.
		// getSelection therefore returns -1 only if the group's selection is cleared in code.
		combineDataSetsRadioButton.setSelected(true);
		GridLayout gl = new GridLayout(0,1);
		this.setLayout(gl);
		this.add(combineDataSetsRadioButton);
		this.add(closeExistingWindowRadioButton);
		this.add(keepBothWindowsRadioButton);
	}
	
	/**
	 * getSelection returns as a value between 0 and 2, which corresponds to the label above
	 * @return the selection
	 */
	public int getSelection() {
		if(combineDataSetsRadioButton.isSelected()) return COMBINE_DATASETS;
		else if(closeExistingWindowRadioButton.isSelected()) return CLOSE_EXISTING_WINDOW;
		else if(keepBothWindowsRadioButton.isSelected()) return KEEP_WINDOWS;
		else return -1; //this shpuldn't happen
	}
	
	public static void main (String[] args) {}

	
}
