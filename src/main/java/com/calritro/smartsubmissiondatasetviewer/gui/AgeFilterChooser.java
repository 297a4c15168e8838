/*
 * Asks for a minimum age, a maximum age and a unit in a dialog that the constructor itself shows
 * modally. Callers construct the object, check isUserCancelled, and then read the values through
 * the getters, which query the widgets' state after the dialog has closed.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AgeFilterChooser
{

	private JPanel panel = new JPanel();

	private JIntegerField minValueField = new JIntegerField(10);
	private JIntegerField maxValueField = new JIntegerField(10);
	private JLabel minValueLabel = new JLabel(" Minimum");
	private JLabel maxValueLabel = new JLabel(" Maximum");
	private JRadioButton yearsUnitRadioButton = new JRadioButton("Years");
	private JRadioButton monthsUnitRadioButton = new JRadioButton("Months");
	private JRadioButton weeksUnitRadioButton = new JRadioButton("Weeks");
	private JRadioButton daysRadioButton = new JRadioButton("Days");
	private JRadioButton hoursRadioButton = new JRadioButton("Hours");
	private JCheckBox applyToAllTablesCheckBox = new JCheckBox("Apply to all tables");
	/**
	 * Set to true when the dialog ends with anything other than OK, including closing the window.
	 */
	private boolean userCancelled = false;

	public boolean isUserCancelled()
	{
		return userCancelled;
	}

	/**
	 * The group keeps exactly one unit selected, and the constructor preselects Years.
	 */
	private ButtonGroup bg = new ButtonGroup();

	public AgeFilterChooser()
	{
		bg.add(yearsUnitRadioButton);
		bg.add(monthsUnitRadioButton);
		bg.add(weeksUnitRadioButton);
		bg.add(daysRadioButton);
		bg.add(hoursRadioButton);
		yearsUnitRadioButton.setSelected(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		panel.add(minValueField, gbc);
		gbc.gridx++;
		panel.add(minValueLabel, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(maxValueField, gbc);
		gbc.gridx++;
		panel.add(maxValueLabel, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		// From here on each component spans both columns, so the radio buttons and the checkbox
		// sit on full-width rows.
		gbc.gridwidth = 2;

		panel.add(yearsUnitRadioButton, gbc);
		gbc.gridy++;
		panel.add(monthsUnitRadioButton, gbc);
		gbc.gridy++;
		panel.add(weeksUnitRadioButton, gbc);
		gbc.gridy++;
		panel.add(daysRadioButton, gbc);
		gbc.gridy++;
		panel.add(hoursRadioButton, gbc);
		gbc.gridy++;
		panel.add(applyToAllTablesCheckBox, gbc);

		// Blocking call: the constructor returns only after the user confirms or cancels.
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, "Age Selection", JOptionPane.OK_CANCEL_OPTION);
		if (option != JOptionPane.OK_OPTION)
		{
			userCancelled = true;
		}
	}

	public int getMinAge()
	{
		return minValueField.getIntValue();
	}

	public int getMaxAge()
	{
		int maxAge = maxValueField.getIntValue();
		// A maximum of 0 becomes 9999999, which turns 0 into "no upper limit"; for example a range
		// of 18 to 0 becomes 18 to 9999999.
		if (maxAge == 0)
		{
			maxAge = 9999999;
		}
		return maxAge;
	}

	/**
	 * Checks the other units first and falls back to "Years", which is also the preselected
	 * default.
	 */
	public String getAgeUnit()
	{
		if (monthsUnitRadioButton.isSelected())
		{
			return "Months";
		} else if (weeksUnitRadioButton.isSelected())
		{
			return "Weeks";
		} else if (daysRadioButton.isSelected())
		{
			return "Days";
		}
		else if (hoursRadioButton.isSelected())
		{
			return "Hours";
		}
		else
		{
			return "Years";
		}

	}

	public boolean isApplyToAllTables()
	{
		return applyToAllTablesCheckBox.isSelected();
	}

}
