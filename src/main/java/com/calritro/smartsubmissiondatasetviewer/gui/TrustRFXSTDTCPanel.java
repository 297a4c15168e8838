package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel containing an option for users to choose whether DM-RFXSTDTC is trusted 
 * as date/time of first study treatment, or the earliest exposure in EX needs to be
 * manually consulted instead
 *
 */
public class TrustRFXSTDTCPanel extends JPanel {
	private JRadioButton useRFXSTDTCRadioButton;
	private JRadioButton useFirstExposureRadioButton;
	
	/**
	 * The options are read only in the constructor, so the preselection does not follow later
	 * changes to them.
	 */
	OptionsProperties props = OptionsProperties.getInstance();
	
	/**
	 * Constructor
	 */
	public TrustRFXSTDTCPanel() {
		useRFXSTDTCRadioButton = new JRadioButton("Use (trust) DM-RFXSTDTC as date/time of first study treatment");
		useFirstExposureRadioButton = new JRadioButton("<html>Use earliest exposure record from EX for date/time of first study treatment<br/>(requires EX to be loaded)</html>");
		ButtonGroup bg = new ButtonGroup();
		bg.add(useRFXSTDTCRadioButton);
		bg.add(useFirstExposureRadioButton);
		
		// Exactly one button starts selected, chosen from the stored option, and the group keeps
		// it that way.
		if(props.isTrustRFXENDTC() ) useRFXSTDTCRadioButton.setSelected(true);
		else useFirstExposureRadioButton.setSelected(true);
		
		setLayout(new GridLayout(2,1));
		add(useRFXSTDTCRadioButton); 
		add(useFirstExposureRadioButton);
	}		
		
	/**
	 * @return true if DM-RFXSTDTC is to be trusted
	 */
	public boolean trustRFXSTDTC() {
		// Reflects the radio choice only; nothing here writes it back to OptionsProperties.
		return useRFXSTDTCRadioButton.isSelected();
	}
	
}
