/*
 * Panel holding a spinner that picks a font size from 8 to 16 in steps of 1, preset to the
 * caller's current size and read back as an int.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

public class JFontSizeChooser extends JPanel{
	
	private JSpinner spinner = new JSpinner(new SpinnerNumberModel(12, 8, 16, 1));
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public JFontSizeChooser(int currentFontSize){
		super();
		
	    // DefaultEditor shows the value without letting the user type into it, so the size changes
	    // only through the spinner arrows.
	    spinner.setEditor(new JSpinner.DefaultEditor(spinner));
		spinner.setValue(new Integer(currentFontSize));
	    add(spinner);
	}
			
	public int getSelectedFontSize(){		
		String selectedValue=spinner.getValue().toString();
		int selectedFontSize = 12;
		try {
			selectedFontSize = new Integer(selectedValue);
		} catch (Exception e) {
			logger.error("Invalid spinner value = "+selectedValue);
		}
		return selectedFontSize;
	}
}
