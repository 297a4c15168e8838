/*
 * Asks the user, in a modal dialog, whether to open existing Dataset-JSON or CSV data in the
 * viewer or to convert XPT files to Dataset-JSON. The constructor builds the two radio buttons,
 * shows the dialog and returns only after it closes. The caller then asks isTransformXPT2JSON
 * which path was chosen.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ChoiceFunctionalityChooser implements ActionListener {
	private JLabel whatDoYouWantLabel = new JLabel("What do you want to do?");
	private JRadioButton useViewerRadioButton;
	private JRadioButton transformXPT2XMLRadioButton;
	private JRadioButton transformXPT2JSONRadioButton;
	private JPanel panel;
	
	public ChoiceFunctionalityChooser() {
		whatDoYouWantLabel.setForeground(Color.blue);
		String useViewLabelText = "<html>I do already have datasets in the <font color=\"red\">modern Dataset-JSON 1.1</font> format<br/>"+
		"or am using <font color=\"red\">simple CSV files</font>,<br/>"+
		"and want to start inspecting and analyzing them<br/>using the <font color=\"blue\">Smart Submission Dataset Viewer</font></html>";
		useViewerRadioButton = new JRadioButton(useViewLabelText);
		String transformXPT2JSONLabelText = "<html>I am still using the <font color=\"red\">outdated XPT format</font> for my datasets,"
				+"<br/>and want to <font color=\"blue\">transform these to the modern Dataset-JSON 1.1 format</font></html>";
		transformXPT2JSONRadioButton = new JRadioButton(transformXPT2JSONLabelText);
		ButtonGroup bg = new ButtonGroup();
		bg.add(useViewerRadioButton);
		bg.add(transformXPT2JSONRadioButton);
		// Viewing is preselected, so closing the dialog without touching the buttons counts as
		// choosing the viewer.
		useViewerRadioButton.setSelected(true);
		JPanel radioButtonsPanel = new JPanel();
		radioButtonsPanel.setLayout(new BorderLayout());
		radioButtonsPanel.add(useViewerRadioButton,BorderLayout.NORTH);
		radioButtonsPanel.add(transformXPT2JSONRadioButton,BorderLayout.CENTER);
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		radioButtonsPanel.setBorder(border);
		panel = new JPanel();
		BorderLayout bl = new BorderLayout();
		bl.setVgap(10);
		panel.setLayout(bl);
		panel.add(whatDoYouWantLabel, BorderLayout.NORTH);
		panel.add(radioButtonsPanel, BorderLayout.SOUTH);
		
		// Blocks until the dialog is dismissed. It has only an OK button, so the radio selection
		// is the whole answer, whether the user presses OK or closes the window.
		JOptionPane.showMessageDialog(new JFrame(), panel,"", JOptionPane.QUESTION_MESSAGE);
	}
	
	/**
	 * True only when the XPT-to-JSON option was selected at the moment the dialog closed.
	 */
	public boolean isTransformXPT2JSON() {
		return transformXPT2JSONRadioButton.isSelected();
	} 
	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
