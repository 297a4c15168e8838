package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * Display a list of topic variables to choose from
 *
 */
public class TopicVariableChooser  {
	/**
	 * topics displayed to choose from
	 */
	private Vector<String> topicsVector;
	/**
	 * selected topics
	 */
	private Vector<String> selectedTopicsVector;
	/**
	 * name of the topic selected (called with).
	 */
	private String topicsName;
	/**
	 * for display
	 */
	private JList list;
	/** CheckBox for negation */
	private JCheckBox negationFilterCheckBox = new JCheckBox("Exclude selected items");
	/** upper panel */
	private JPanel panel = new JPanel();
	static Logger logger = Logger.getLogger("MYLOGGER");
	/**
	 * Constructor
	 * @param topicsVector
	 */
	public TopicVariableChooser(Vector<String> topicsVector, String topicsName) {
		// The vector is shown as given. It must be non-null, since its size is read when the
		// dialog opens.
		this.topicsVector = topicsVector;
		this.topicsName = topicsName;
	}
	/**
	 * @return the topics selected (empty if the dialog was cancelled)
	 */
	public Vector<String> getSelectedTopics() {
		selectedTopicsVector = new Vector<String> ();
		list = new JList(topicsVector);
		// Caps the visible height at 20 rows: 5 topics show 5 rows, while 50 show 20 with
		// scrolling.
		int numRowsToShow = topicsVector.size(); if(numRowsToShow>20) numRowsToShow=20;
		list.setVisibleRowCount(numRowsToShow);
		JScrollPane sp = new JScrollPane(list);
		panel.setLayout(new BorderLayout());
		panel.add(sp,BorderLayout.NORTH);
		panel.add(negationFilterCheckBox, BorderLayout.SOUTH);
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, "Select "+topicsName, JOptionPane.OK_CANCEL_OPTION);
		// Cancel or closing leaves the fresh vector empty, so the caller cannot tell a cancel from
		// an empty selection.
		if(option==JOptionPane.OK_OPTION){
			Object[] selectedObjects = list.getSelectedValues();
			for(int i=0; i<selectedObjects.length; i++) {
				String s = (String)selectedObjects[i];
				selectedTopicsVector.add(s);
			}
		}
		return  selectedTopicsVector;
	}
	
	/**
	 * @return the indexes selected, or null if the dialog was cancelled
	 */
	public int[] getSelectedIndexes() {
		// This variant shows only the list, without the negation checkbox, at a fixed 20 rows.
		// Cancel returns null, while OK with nothing selected returns an empty array.
		JList list = new JList(topicsVector);
		list.setVisibleRowCount(20);
		JScrollPane sp = new JScrollPane(list);
		int option = JOptionPane.showConfirmDialog(new JFrame(), sp, "Select "+topicsName, JOptionPane.OK_CANCEL_OPTION);
		if(option==JOptionPane.OK_OPTION){
			int[] selectedIndexes = list.getSelectedIndices();
			return selectedIndexes;
		}
		else return null;
	}
	/**
	 * Is negation requested
	 */
	public boolean isNegationFilter() {
		// The checkbox is shown only by getSelectedTopics, so this value is meaningful only after
		// that dialog.
		return negationFilterCheckBox.isSelected();
	}

}
