/*
 * Offers three radio buttons, stacked one per row, for picking which rule set a validation should
 * use, with the CDISC rule set preselected. The two getters report the other two choices; the
 * first button has no getter, so its state shows only as both getters returning false.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CDISCCORERuleSetSelectorPanel extends JPanel {

	private JRadioButton cdiscRulesRadioButton = new JRadioButton(
			"CDISC Ruleset");
	private JRadioButton datasetSpecializationsRadioButton = new JRadioButton(
			"CDISC Dataset Specializations Ruleset (custom rules)");
	private JRadioButton ownLocalRulesRadioButton = new JRadioButton(
			"Own custom data quality rule(s)");

	public CDISCCORERuleSetSelectorPanel() {
		// One radio button per row
		setLayout(new GridLayout(0, 1));
		// Grouping lets only one of the three buttons be selected at a time, so at most one getter
		// returns true.
		ButtonGroup bg = new ButtonGroup();

		// Add radio buttons in button group
		bg.add(cdiscRulesRadioButton);
		bg.add(datasetSpecializationsRadioButton);
		bg.add(ownLocalRulesRadioButton);
		// Preselecting gives a choice before any click; a click within the group moves the
		// selection but cannot clear it.
		cdiscRulesRadioButton.setSelected(true);

		cdiscRulesRadioButton.setToolTipText("<html>Use the by CDISC publised CORE rules</html>");
		String datasetSpecializationsToolTip = "<html>Use the rules derived from the <font color=\"blue\">" + "CDISC Dataset Specializations"
				+ "</font>" + "</html>";
		datasetSpecializationsRadioButton.setToolTipText(datasetSpecializationsToolTip);
		String ownLocalRulesToolTipText = "<html>Use one or more of your own local/custom CORE rules.<br/>You will be prompted to select one or more local rules in YAML or JSON format" +
				"<br/>from one of more directories on your system.</html>";
		ownLocalRulesRadioButton.setToolTipText(ownLocalRulesToolTipText);
		this.add(cdiscRulesRadioButton);
		this.add(datasetSpecializationsRadioButton);
		this.add(ownLocalRulesRadioButton);
	

	}

	public boolean isUseDatasetSpecializationsCORE() {
		return datasetSpecializationsRadioButton.isSelected();
	}
	
	public boolean isUseLocalRules() {
		return ownLocalRulesRadioButton.isSelected();
	}

}
