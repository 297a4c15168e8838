/*
 * Shows a panel where the user picks how a delimited text file is laid out: the field delimiter,
 * whether strings may be double-quoted, and whether the first two lines hold variable names and
 * labels. The constructor builds the widgets and presets them from the stored options. While the
 * panel is shown, the radio-button listener turns the custom-delimiter text field on and off.
 * Afterwards the caller reads the choices through the getters; this class only reads the options
 * and never writes back to them.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class CSVDelimiterChoicePanel extends JPanel implements ActionListener {
	private JLabel titleLabel = new JLabel();
	private JLabel delimiterLabel = new JLabel("Field Delimiter:");
	private JRadioButton verticalBarRadioButton = new JRadioButton("Vertical bar (|)");
	private JRadioButton commaRadioButton = new JRadioButton("Comma (,)");
	private JRadioButton semiColonRadioButton = new JRadioButton("Semicolon (;)");
	private JRadioButton tabRadioButton = new JRadioButton("Tab-delimited");
	private JRadioButton otherDelimiterRadioButton = new JRadioButton("Other delimiter: ");
	private JCheckBox stringsInSingleOrDoubleQuotesCheckBox = new JCheckBox("Strings are, or can be, embedded in double quotes");
	private JCheckBox firstLineAreColumnNamesCheckBox = new JCheckBox("First line contains variable names");;
	private JCheckBox secondLineAreVariableLabelsCheckBox = new JCheckBox("Second line contains variable labels");
	private JTextField otherDelimiterTextField = new JTextField(1);
	static Logger logger = Logger.getLogger("MYLOGGER");
	/**
	 * Read only in the constructor, to preset the widgets.
	 */
	private OptionsProperties options = OptionsProperties.getInstance();

	public CSVDelimiterChoicePanel() {

		JPanel delimiterPanel = new JPanel();
		delimiterPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 5, 3, 5);

		JPanel titlePanel = new JPanel();
		titlePanel.add(titleLabel);

		delimiterPanel.add(delimiterLabel, gbc);
		// Vertical bar is the default, and it stays selected when the stored delimiter is null or
		// empty.
		verticalBarRadioButton.setSelected(true);
        gbc.gridy++;
        delimiterPanel.add(verticalBarRadioButton, gbc);
        gbc.gridx++;
        delimiterPanel.add(commaRadioButton, gbc);
        gbc.gridx++;
        delimiterPanel.add(semiColonRadioButton, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        delimiterPanel.add(tabRadioButton, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        delimiterPanel.add(otherDelimiterRadioButton, gbc);
        gbc.gridx++;
        delimiterPanel.add(otherDelimiterTextField, gbc);
        // The custom field stays disabled until "Other" is chosen, either by a click handled in
        // actionPerformed or by the preload at the end of the constructor.
        otherDelimiterTextField.setEnabled(false);


        JPanel stringsInQuotesPanel = new JPanel();
        stringsInQuotesPanel.setLayout(new GridLayout(3,0));
        stringsInSingleOrDoubleQuotesCheckBox.setToolTipText("Strings are always, or only when necessary, embedded in double quotes");
        stringsInQuotesPanel.add(stringsInSingleOrDoubleQuotesCheckBox);
        firstLineAreColumnNamesCheckBox.setToolTipText("First line contains the variable names");
        stringsInQuotesPanel.add(firstLineAreColumnNamesCheckBox);
        secondLineAreVariableLabelsCheckBox.setToolTipText("Second line contains the variable labels");
        stringsInQuotesPanel.add(secondLineAreVariableLabelsCheckBox);
        // These replace the tooltips set a few lines above, so the define.xml wording is what the
        // user sees on the two line checkboxes.
        firstLineAreColumnNamesCheckBox.setToolTipText("<html>First line with variable names will be skipped,<br/> metadata is read from the define.xml</html>");
        secondLineAreVariableLabelsCheckBox.setToolTipText("<html>Second line with variable labels will be skipped,<br/> metadata is read from the define.xml</html>");
        otherDelimiterTextField.setEnabled(false);


		setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the title, delimiter and
		// checkbox panels each take the rest of their row and stack in one column.
		gbc.gridwidth = 0;
		add(titlePanel, gbc);
        gbc.gridy++;
        add(delimiterPanel, gbc);
        gbc.gridy++;
        add(stringsInQuotesPanel, gbc);
        
        // The group keeps exactly one delimiter selected once any is chosen; getDelimiter relies
        // on that to pick its single result.
        ButtonGroup bg = new ButtonGroup();
        bg.add(verticalBarRadioButton);
        bg.add(commaRadioButton);
        bg.add(semiColonRadioButton);
        bg.add(tabRadioButton);
        bg.add(otherDelimiterRadioButton);

        verticalBarRadioButton.addActionListener(this);
        commaRadioButton.addActionListener(this);
        semiColonRadioButton.addActionListener(this);
        tabRadioButton.addActionListener(this);
        otherDelimiterRadioButton.addActionListener(this);
        
        if (options.isCsvStringsInSingleOrDoubleQuotes()) {
        	stringsInSingleOrDoubleQuotesCheckBox.setSelected(true);
        }
        if (options.isCsvSecondLineAreVariableLabels()) {
        	secondLineAreVariableLabelsCheckBox.setSelected(true);
        }
        if (options.isCsvFirstLineAreVariableNames()) {
        	firstLineAreColumnNamesCheckBox.setSelected(true);
        }
        // Maps the stored delimiter back to a button: "," selects Comma, "\t" selects Tab, and an
        // unlisted value such as "#" selects Other and puts "#" in the text field. setSelected
        // fires no ActionEvent, so the field has to be enabled here rather than by
        // actionPerformed.
        if (options.getCsvFieldDelimiter()!=null && options.getCsvFieldDelimiter().length()>0) {
        	if (options.getCsvFieldDelimiter().equals("|")) {
        		verticalBarRadioButton.setSelected(true);
        	} else if (options.getCsvFieldDelimiter().equals(",")) {
        		commaRadioButton.setSelected(true);
        	} else if (options.getCsvFieldDelimiter().equals(";")) {
        		semiColonRadioButton.setSelected(true);
        	} else if (options.getCsvFieldDelimiter().equals("\t")) {
        		tabRadioButton.setSelected(true);
        	} else {
        		// other
        		otherDelimiterRadioButton.setSelected(true);
        		otherDelimiterTextField.setEnabled(true);
        		otherDelimiterTextField.setText(options.getCsvFieldDelimiter());
        	}
        }
	}

	/**
	 * Opens the panel alone in a frame for a manual look at the layout.
	 */
	public static void main(String [] args) {
		CSVDelimiterChoicePanel panel = new CSVDelimiterChoicePanel();
		JFrame f = new JFrame();
		f.add(panel);
		f.pack();
		f.setVisible(true);
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==otherDelimiterRadioButton) {
			otherDelimiterTextField.setEnabled(true);
		} else if (e.getSource()==verticalBarRadioButton || e.getSource()==commaRadioButton || e.getSource() == semiColonRadioButton || e.getSource() == tabRadioButton) {
			otherDelimiterTextField.setText("");
			otherDelimiterTextField.setEnabled(false);
		}
	}

	/**
	 * Each fixed choice returns its one-character string. "Other" returns the field text trimmed,
	 * so " ; " gives ";", and a field holding only spaces gives "". The method returns null only
	 * when none of the five buttons is selected.
	 */
	public String getDelimiter() {
		if (verticalBarRadioButton.isSelected()) {
			return "|";
		} else if (commaRadioButton.isSelected()) {
			return ",";
		} else if (semiColonRadioButton.isSelected()) {
			return ";";
		} else if (tabRadioButton.isSelected()) {
			return "\t";
		} else if (otherDelimiterRadioButton.isSelected()) {
			return otherDelimiterTextField.getText().trim();
		}
		return null;

	}
	public boolean isFirstLineAreColumnNames() {
		return firstLineAreColumnNamesCheckBox.isSelected();
	}
	public boolean isSecondLineAreVariableLabels() {
		return secondLineAreVariableLabelsCheckBox.isSelected();
	}
	public boolean isStringsInSingleOrDoubleQuotes() {
		return stringsInSingleOrDoubleQuotesCheckBox.isSelected();
	}

}
