/*
 * Tells the user that a dataset's Study OID differs from the define.xml one and offers four
 * choices in a modal dialog. The constructor builds the buttons, shows the message and turns the
 * selection into two flags. The caller reads those flags afterwards. One choice also switches off
 * the Study OID check in the options object returned by OptionsProperties.getInstance().
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class IncompatibleStudyOIDDialog {
	private JRadioButton skipDataSetRadioButton;
	private JRadioButton skipAllIncompatibleDataSetsRadioButton;
	private JRadioButton loadDataSetAnyWayRadioButton;
	private JRadioButton loadDataSetAnyWayDoNotCheckAgainRadioButton;
	private boolean loadDataSet = false;
	private boolean stopLoadingIncompatibleDataSets = false;
	private OptionsProperties options = OptionsProperties.getInstance();

	/**
	 * The three strings are inserted unescaped into the HTML label, so any markup they contain is
	 * rendered.
	 */
	public IncompatibleStudyOIDDialog(String datasetName, String defineStudyOID, String datasetStudyOID) {
		initialize();
		
		String message = "<html>The Study OID <font color=\"green\">"+datasetStudyOID+"</font>"+
				" of the dataset: <font color=\"red\">"+datasetName+"</font><br/>" +
				"does not correspond to the Study OID from the define.xml file: "+
				"<font color=\"blue\">"+defineStudyOID+"</font><br/>"+
			"Do you want to skip loading this dataset?</html>";
		JLabel messageLabel = new JLabel(message);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(messageLabel);
		panel.add(skipDataSetRadioButton);
		panel.add(skipAllIncompatibleDataSetsRadioButton);
		panel.add(loadDataSetAnyWayRadioButton);
		panel.add(loadDataSetAnyWayDoNotCheckAgainRadioButton);
		
		// Blocks until the dialog is dismissed. The flags below are set only after that, from
		// whichever button is selected then.
		JOptionPane.showMessageDialog(null, panel);
		if (skipDataSetRadioButton.isSelected()) {
			loadDataSet = false;
		} else if (skipAllIncompatibleDataSetsRadioButton.isSelected()){
			loadDataSet = false;
			// Only the flag is set here; skipping later datasets is left to whoever reads
			// isStopLoadingIncompatibleDataSets.
			stopLoadingIncompatibleDataSets = true;
		} else if (loadDataSetAnyWayRadioButton.isSelected()) {
			loadDataSet = true;
		} else if (loadDataSetAnyWayDoNotCheckAgainRadioButton.isSelected()) {
			loadDataSet = true;
			// This changes the shared options object, not just this dialog's result.
			options.setCheckStudyOID(false);
		}
	}

	private void initialize() {
		skipDataSetRadioButton = new JRadioButton("Skip dataset");
		// Skipping is preselected, so dismissing the dialog unchanged skips the dataset.
		skipDataSetRadioButton.setSelected(true);
		String text = "<html>Skip all datasets where Study OID<br/>does not correspond to Study OID of define.xml</html>";
		skipAllIncompatibleDataSetsRadioButton = new JRadioButton(text);
		loadDataSetAnyWayRadioButton = new JRadioButton("Load dataset anyway");
		text = "Load dataset anyway and do not check Study OID anymore";
		loadDataSetAnyWayDoNotCheckAgainRadioButton = new JRadioButton(text);
		ButtonGroup bg = new ButtonGroup();
		bg.add(skipDataSetRadioButton);
		bg.add(skipAllIncompatibleDataSetsRadioButton);
		bg.add(loadDataSetAnyWayRadioButton);
		bg.add(loadDataSetAnyWayDoNotCheckAgainRadioButton);
	}

	/**
	 * Shows the dialog with sample names for a manual look.
	 */
	public static void main(String [] args) {
		IncompatibleStudyOIDDialog iod = new IncompatibleStudyOIDDialog("XY", "A","B");
	}

	public boolean isLoadDataSet() {
		return loadDataSet;
	}

	public boolean isStopLoadingIncompatibleDataSets() {
		return stopLoadingIncompatibleDataSets;
	}

}
