/*
 * Wraps a labelled integer spinner running from 1 to 100 in steps of 1, preset from the stored
 * options. create() must run before the value is read, because the spinner exists only after that
 * call.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

public class MinFileSizeForFilteringSuggestionSpinnerPanel extends JPanel {
	private OptionsProperties options = OptionsProperties.getInstance();
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	private JSpinner spinner;
	private JLabel spinnerLabel;
	
	public void create() {
		// SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside
		// its minimum and maximum, so the stored size must already be within 1..100.
		SpinnerModel model = new SpinnerNumberModel(options.getFileSizeForFilteringSuggestion(),1,100,1);
		spinner = new JSpinner(model);
		spinnerLabel = new JLabel("Min. file size (MB) for filtering suggestion: ");
		add(spinnerLabel);
		add(spinner);
	}
	
	public int getSelectedFileSizeForFilteringSuggestion() {
		Integer selectedValue = new Integer(spinner.getValue().toString());
		return selectedValue;
	}
}
