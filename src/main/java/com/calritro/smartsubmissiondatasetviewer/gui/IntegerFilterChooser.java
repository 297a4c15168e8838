/*
 * Asks the user for an integer filter in a modal OK/Cancel dialog. The constructor shows the
 * dialog and waits on it, so the getters are read after the user has answered. The panel offers
 * either an exact value or a minimum-maximum pair, chosen by two grouped radio buttons, plus a
 * checkbox that inverts the match. Both radio buttons route to actionPerformed, which enables only
 * the fields of the chosen mode and records whether range mode is on. The value getters parse the
 * integer fields at the moment they are called.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class IntegerFilterChooser implements ActionListener {

	// log4j Logger
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	private boolean minInclusive = true;
	private boolean maxInclusive = true;
	private int minValue=0;
	private int maxValue=0;
	private boolean cancelled = false;
	private boolean range = false;

	// JOptionPane elements
	private JPanel panel = new JPanel();
	private JIntegerField exactValueField = new JIntegerField(10);
	private JIntegerField minValueField = new JIntegerField(10);
	private JIntegerField maxValueField = new JIntegerField(10);

	private JLabel minValueLabel = new JLabel(" Minimum");
	private JLabel maxValueLabel = new JLabel(" Maximum");
	private JRadioButton exactRadioButton = new JRadioButton("Exact integer value: ");
	private JRadioButton minMaxRadioButton = new JRadioButton("Minimum-Maximum integer value: ");
	private ButtonGroup bg = new ButtonGroup();
	private JCheckBox negationCheckBox = new JCheckBox("Exclude selected range/value");	

	public IntegerFilterChooser() {
		// Grouping makes the two radio buttons exclusive. Exact mode is the starting choice, so
		// only the exact field and none of the min/max components start enabled.
		bg.add(exactRadioButton);
		bg.add(minMaxRadioButton);
		exactRadioButton.setSelected(true);
		
		exactValueField.setEnabled(true);
		minValueField.setEnabled(false);
		minValueLabel.setEnabled(false);
		maxValueField.setEnabled(false);
		maxValueLabel.setEnabled(false);
		
		// Both buttons report here, so any mode change re-runs the enabling logic in
		// actionPerformed.
		exactRadioButton.addActionListener(this);
		minMaxRadioButton.addActionListener(this);

		// create UI Layout
		GridBagLayout gbl = new GridBagLayout();

		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		// Rows stack downward by incrementing gridy. The radio buttons and the checkbox span two
		// columns, while each min/max field sits in column 0 with its label in column 1.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
				
		gbc.gridwidth = 2;
		panel.add(exactRadioButton, gbc);
		
		gbc.gridy++;
		gbc.gridwidth = 1;
		exactValueField.setText("0");  
		panel.add(exactValueField, gbc);

		gbc.gridy++;
		gbc.gridwidth = 2;
		panel.add(minMaxRadioButton, gbc);
		
		gbc.gridy++;
		gbc.gridwidth = 1;
		panel.add(minValueField, gbc);
		minValueField.setText("0");
		gbc.gridx++;
		panel.add(minValueLabel, gbc);
		
		gbc.gridy++;
		gbc.gridx = 0;				
		panel.add(maxValueField, gbc);
		maxValueField.setText("0");
		gbc.gridx++;
		panel.add(maxValueLabel, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		panel.add(negationCheckBox, gbc);

		panel.setVisible(true);

		// showConfirmDialog blocks until the dialog closes. Pressing Cancel and closing the window
		// both return something other than OK_OPTION, and both mark the chooser cancelled.
		int option = JOptionPane.showConfirmDialog(null, panel, null,
				JOptionPane.OK_CANCEL_OPTION);

		if (option != JOptionPane.OK_OPTION) {
			cancelled = true;
		}		
	}

	public boolean isMinInclusive() {
		return minInclusive;
	}

	public boolean isMaxInclusive() {
		return maxInclusive;
	}

	/**
	 * Parses the field text at call time, so an empty field reads as 0 through
	 * JIntegerField.getIntValue.
	 */
	public int getMinValue() {
		return minValueField.getIntValue();
	}

	public int getMaxValue() {
		return maxValueField.getIntValue();
	}

	public int getExactValue() {
		return exactValueField.getIntValue();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The exact field is enabled exactly when its button is selected, and the four min/max
		// components take the opposite state.
		exactValueField.setEnabled(exactRadioButton.isSelected());
		minValueField.setEnabled(!exactRadioButton.isSelected());
		minValueLabel.setEnabled(!exactRadioButton.isSelected());
		maxValueField.setEnabled(!exactRadioButton.isSelected());
		maxValueLabel.setEnabled(!exactRadioButton.isSelected());  
		// Range mode is recorded only here, so isRange stays false until a radio button fires an
		// action while min-max is selected.
		range = minMaxRadioButton.isSelected();
	}

	/**
	 *  Returns the indication of whether the user has cancelled the parameters
	 *  choosing dialog box.
	 */
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public boolean isRange(){
		return range;
	}
	
	/**
	 * Returns a description of the conditions defined by the filter
	 */
	public String getFilterDescription(){
		// Builds a condition suffix from the current mode and the negation box. An exact 5 gives "
		// = 5" or " != 5"; a range of 3 to 7 gives " >= 3 and <= 7", or " < 3 or > 7" when
		// negated.
		String description="";		
		if (exactRadioButton.isSelected()){
			if (!negationCheckBox.isSelected())				
				description+=" = " +exactValueField.getIntValue();
			else
				description+=" != " +exactValueField.getIntValue();
		}
		else {
			if (!negationCheckBox.isSelected()){
				description+=" >= " +minValueField.getIntValue();
				description+=" and <= "+maxValueField.getIntValue();
			}
			else {
				description+=" < " +minValueField.getIntValue();
				description+=" or > "+maxValueField.getIntValue();
			}
		}					
		return description;
	}

	/**
	 * Return the indication of whether the checkbox for excluding the selected range/value
	 * was selected
	 */
	public boolean isNegation(){
		return negationCheckBox.isSelected();
	}
}
