/*
 * Collects a numeric filter in a modal OK/Cancel dialog: either one exact value or a
 * minimum-maximum range, each bound optionally exclusive, with an option to negate the whole
 * condition. The constructor builds and shows the dialog and records a cancel. The radio listener
 * switches which fields are editable and tracks range mode while the dialog is open. Afterwards
 * the caller checks isCancelled, then reads the values, flags and a readable description from the
 * live widgets.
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

public class FloatFilterChooser implements ActionListener {
	static Logger logger = Logger.getLogger("MYLOGGER");
	private boolean minInclusive = true;
	private boolean maxInclusive = true;
	private int minValue = 0;
	private int maxValue = 0;
	private boolean cancelled = false;

	/**
	 * Changed only by actionPerformed. It starts false to match the preselected exact mode.
	 */
	private boolean range = false;
	private JPanel panel = new JPanel();
	
	private JNumberField exactValueField = new JNumberField(10);
	private JNumberField minValueField = new JNumberField(10); 
	private JNumberField maxValueField = new JNumberField(10); 

	private JLabel minValueLabel = new JLabel(" Minimum");
	private JLabel maxValueLabel = new JLabel(" Maximum");
	private JRadioButton exactRadioButton = new JRadioButton("Exact number value: ");
	private JRadioButton minMaxRadioButton = new JRadioButton("Minimum-Maximum number value: ");
	private ButtonGroup bg = new ButtonGroup();
	private JCheckBox exclusiveMinCheckBox = new JCheckBox("Exclusive");
	private JCheckBox exclusiveMaxCheckBox = new JCheckBox("Exclusive");
	
	private JCheckBox negationCheckBox = new JCheckBox("Exclude selected range/value");
	
	public FloatFilterChooser() {
		bg.add(exactRadioButton);
		bg.add(minMaxRadioButton);
		// Exact mode is the starting state, so every range widget starts disabled until
		// actionPerformed enables it.
		exactRadioButton.setSelected(true);
		exactValueField.setEnabled(true);
		minValueField.setEnabled(false);
		minValueLabel.setEnabled(false);
		maxValueField.setEnabled(false);
		maxValueLabel.setEnabled(false);
		exclusiveMinCheckBox.setEnabled(false);
		exclusiveMaxCheckBox.setEnabled(false);
		String ttt = "Excluding the value itself";
		exclusiveMinCheckBox.setToolTipText(ttt);
		exclusiveMaxCheckBox.setToolTipText(ttt);
		exactRadioButton.addActionListener(this);
		minMaxRadioButton.addActionListener(this);

		// Grid rows from top to bottom: the exact radio button, the exact field, the range radio
		// button, the minimum field with its label and Exclusive box, the maximum row laid out the
		// same way, and the negation box across three columns.
		GridBagLayout gbl = new GridBagLayout();

		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridwidth = 3;
		panel.add(exactRadioButton, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
		exactValueField.setText("0");
		panel.add(exactValueField, gbc);
		gbc.gridy++;
		gbc.gridwidth = 3;
		panel.add(minMaxRadioButton, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
		panel.add(minValueField, gbc);
		minValueField.setText("0");
		gbc.gridx++;
		panel.add(minValueLabel, gbc);
		gbc.gridx++;
		panel.add(exclusiveMinCheckBox, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(maxValueField, gbc);
		maxValueField.setText("0");
		gbc.gridx++;
		panel.add(maxValueLabel, gbc);
		gbc.gridx++;
		panel.add(exclusiveMaxCheckBox, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 3;
		panel.add(negationCheckBox, gbc);
		panel.setVisible(true);
		// Blocks until the user answers. Any result other than OK, including closing the window,
		// marks the filter cancelled, and the getters still report whatever the widgets hold.
		int option = JOptionPane.showConfirmDialog(null, 
				panel, null,
				JOptionPane.OK_CANCEL_OPTION);
		if (option!=JOptionPane.OK_OPTION) {
			cancelled = true;
			return;
		}
	}

	/**
	 * Inclusive is the inverse of the Exclusive checkbox, so an untouched box means the bound
	 * itself matches.
	 */
	public boolean isMinInclusive() {
		return !exclusiveMinCheckBox.isSelected();
	}
	public boolean isMaxInclusive() {
		return !exclusiveMaxCheckBox.isSelected();
	}
	public double getMinValue() {
		return minValueField.getDoubleValue();
	}
	public double getMaxValue() {
		return maxValueField.getDoubleValue();
	}
	
	public double getExactValue() {
		return exactValueField.getDoubleValue();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		exactValueField.setEnabled(exactRadioButton.isSelected());
		minValueField.setEnabled(!exactRadioButton.isSelected());
		minValueLabel.setEnabled(!exactRadioButton.isSelected());
		maxValueField.setEnabled(!exactRadioButton.isSelected());
		maxValueLabel.setEnabled(!exactRadioButton.isSelected());
		exclusiveMinCheckBox.setEnabled(!exactRadioButton.isSelected());
		exclusiveMaxCheckBox.setEnabled(!exactRadioButton.isSelected());
		range = minMaxRadioButton.isSelected();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isRange() {
		return range;
	}
	
	/**
	 * Builds the condition text from the widget state. With an exact value of 3 it gives " = 3.0",
	 * or " != 3.0" when negated. For a range of 1 to 5 with only the minimum exclusive, it gives "
	 * > 1.0 and <= 5.0".
	 */
	public String getFilterDescription() {
		String description = "";
		boolean isNegation = negationCheckBox.isSelected();
		if (exactRadioButton.isSelected()) {
			if (!isNegation) {
				description += " = "+exactValueField.getDoubleValue();
			} else {
				description += " != "+exactValueField.getDoubleValue();
			}
		} else {
			String smallerThan = " <= ";
			String largerThan  = " >= ";
			if (!isNegation) {
				if (exclusiveMinCheckBox.isSelected()) {largerThan = " > ";}
				if (exclusiveMaxCheckBox.isSelected()) {smallerThan = " < ";}
				description += largerThan+minValueField.getDoubleValue();
				description += " and"+smallerThan+  maxValueField.getDoubleValue();
			} else {
				// Negation writes the complement, so each operator flips its inclusiveness. For a
				// range of 1 to 5 with only the maximum exclusive, this gives " < 1.0 or >= 5.0".
				if (!exclusiveMinCheckBox.isSelected()) {smallerThan = " < ";}
				if (!exclusiveMaxCheckBox.isSelected()) {largerThan = " > ";}
				description += smallerThan+minValueField.getDoubleValue();
				description += " or"+largerThan+  maxValueField.getDoubleValue();
			}
		}
		return description;
	}

	public boolean isNegation() {
		return negationCheckBox.isSelected();
	}
	
}
