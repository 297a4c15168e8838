/*
 * Lets the user pick subjects (USUBJID values) from a list in a modal OK/Cancel dialog. The
 * constructor stores the three caller vectors and builds the panel, but nothing is shown until
 * getSelectedUsubjIds is called. After it returns, isApplyToAllDatasets, resetFiltering and
 * isNegationFilter report the remaining check box and radio states. While the dialog is open, the
 * radio buttons handled in actionPerformed either swap the list between all subjects and the
 * current view's subjects or disable it. The type/paste option opens a second dialog that turns
 * entered IDs into list selections.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * To allow user to select USUBJID (subjects)
 * 
 *
 */
public class UsubjIdChooser 
implements ActionListener{
	/**
	 * vector containing all usubjId
	 */
	private Vector<String> usubjidVector;
	/**
	 * vector containing a subset/subset of usubjId
	 * (only that is for the current view)
	 */
	private Vector<String> usubjidFromViewVector;
	/**
	 * currently selected subject: only set if exactly one subject is selected
	 */
	private String currentlySelectedUsubjId;
	/**
	 * Must not be null: the constructor and createLayout call size() on it. It is returned as is
	 * when the currently-selected radio button is chosen.
	 */
	private Vector<String> currentlySelectedUsubjIdVector;
	/**
	 * the usubjids selected
	 */
	private Vector<String> selectedUsubjIds;
	
	private JRadioButton allSubjectsRadioButton = new JRadioButton("All Subjects");
	private JRadioButton subjectsFromViewRadioButton = new JRadioButton("Subjects from current view");
	private JRadioButton typeCopyPasteSubjectsRadioButton = new JRadioButton("Type or copy/past subject IDs");
	private JRadioButton currentlySelectedSubjectsButton;
	private JCheckBox applyToAllDatasetsCheckBox = new JCheckBox("Apply to all datasets");
	private JCheckBox negationChechBox = new JCheckBox("Exclude selected subjects");
	private JList<String> list;
	/**
	 * panel of this window
	 */
	private JPanel mainPanel;
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Constructor
	 */
	public UsubjIdChooser(Vector<String> usubjidVector, Vector<String> usubjidFromViewVector, Vector<String> currentlySelectedUsubjIdVector) { 
		this.usubjidVector = usubjidVector;
		this.usubjidFromViewVector = usubjidFromViewVector;
		this.currentlySelectedUsubjIdVector = currentlySelectedUsubjIdVector;

		// need to decide if more than one subject is selected
		if(this.currentlySelectedUsubjIdVector.size() == 1) currentlySelectedUsubjId = currentlySelectedUsubjIdVector.elementAt(0);
		
		if(currentlySelectedUsubjId != null )
			currentlySelectedSubjectsButton = new JRadioButton("<html>"+"Currently selected Subject "+ 
				"<font color=\"blue\">"+currentlySelectedUsubjId +"</font></html>");
		else
			currentlySelectedSubjectsButton = new JRadioButton("<html>All currently selected Subjects ("+
				"<font color=\"blue\">"+ currentlySelectedUsubjIdVector.size() +" Subjects)</font></html>");
		createLayout();
	}
	/**
	 * Builds the panel of this chooser
	 */
	private void createLayout() {
		// add radio buttons
		ButtonGroup bg = new ButtonGroup();
		bg.add(allSubjectsRadioButton);
		bg.add(subjectsFromViewRadioButton);
		bg.add(typeCopyPasteSubjectsRadioButton);
		bg.add(currentlySelectedSubjectsButton);
		allSubjectsRadioButton.setSelected(true);

		allSubjectsRadioButton.addActionListener(this);
		subjectsFromViewRadioButton.addActionListener(this);
		typeCopyPasteSubjectsRadioButton.addActionListener(this);
		currentlySelectedSubjectsButton.addActionListener(this);
		if(currentlySelectedUsubjIdVector.size() == 0) currentlySelectedSubjectsButton.setEnabled(false);
		// Disabling the view option when it has no entries means actionPerformed never hands a
		// null or empty vector to setListData.
		if(usubjidFromViewVector== null || usubjidFromViewVector.size() == 0) subjectsFromViewRadioButton.setEnabled(false);
		
		JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setLayout(new GridLayout(0,1));
		radioButtonPanel.add(allSubjectsRadioButton);
		radioButtonPanel.add(subjectsFromViewRadioButton);
		radioButtonPanel.add(typeCopyPasteSubjectsRadioButton);
		radioButtonPanel.add(currentlySelectedSubjectsButton);

		selectedUsubjIds = new Vector<String> ();
		list = new JList<String> (usubjidVector);
			
		list.setVisibleRowCount(20);
		JScrollPane sp = new JScrollPane(list);
		
		applyToAllDatasetsCheckBox.addActionListener(this);
		
		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new GridLayout(0,1));
		lowerPanel.add(negationChechBox);
		lowerPanel.add(applyToAllDatasetsCheckBox);
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(radioButtonPanel, BorderLayout.NORTH);
		mainPanel.add(sp, BorderLayout.CENTER);
		mainPanel.add(lowerPanel, BorderLayout.SOUTH);
	
	}
	/**
	 * for ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
			
		if (e.getSource() == allSubjectsRadioButton) {
			// Replacing the list data clears any selection, so switching between all subjects and
			// view subjects starts the selection over.
			list.setListData(usubjidVector);
			list.setEnabled(true);
		}
		else if (e.getSource() == subjectsFromViewRadioButton) {
			list.setListData(usubjidFromViewVector);
			list.setEnabled(true);
		}
		else if (e.getSource() == currentlySelectedSubjectsButton) {
			// The list is only disabled; while this option is chosen, getSelectedUsubjIds ignores
			// the list and returns the caller's vector.
			list.setEnabled(false);
		}
		else if (e.getSource() == typeCopyPasteSubjectsRadioButton) {
			// let the user type or paste subject IDs
			list.setEnabled(false);
			// If the typing dialog is cancelled, the list stays disabled, but its existing
			// selection is still what getSelectedUsubjIds returns.
			getTypedCopiedPastedSubjects();
		}
		else if(e.getSource() == applyToAllDatasetsCheckBox) {};
	}
	/**
	 * @return the usubjids selected
	 */
	public Vector<String> getSelectedUsubjIds() {
		int option = JOptionPane.showConfirmDialog(new JFrame(), mainPanel, "Select USUBJID", JOptionPane.OK_CANCEL_OPTION);
		// Cancel or closing the window gives null, which differs from the empty vector returned
		// when OK is pressed with nothing selected.
		if (option != JOptionPane.OK_OPTION) return null;
	
		if(currentlySelectedSubjectsButton.isSelected()) return currentlySelectedUsubjIdVector;
		
		Object[] selectedObjects = list.getSelectedValues();
		for(int i=0; i<selectedObjects.length; i++) {
			String s = (String)selectedObjects[i];
			selectedUsubjIds.add(s);
		}
		return selectedUsubjIds;
	}
	/**
	 * @return the applyToAllDatasets check box checked
	 */
	public boolean isApplyToAllDatasets() {
		return applyToAllDatasetsCheckBox.isSelected();
	}
	/**
	 * True whenever the All Subjects option ends up selected, which includes after a successful
	 * type/paste, since that path re-selects it.
	 */
	public boolean resetFiltering() {
		return allSubjectsRadioButton.isSelected();
	}
	public boolean isNegationFilter() {return negationChechBox.isSelected();}
	
	private void getTypedCopiedPastedSubjects() {
		int textAreaWidth = 80;
		JTextArea ta = new JTextArea(10,textAreaWidth);
		ListModel<String> lm = list.getModel();
		ArrayList<String> alreadySelectedSubjects = new ArrayList<String> ();
		
		// Rows already selected are copied into the text area, separated by spaces, so leaving
		// them in the text keeps them selected after OK.
		int[] currentlySelectedIndexes = list.getSelectedIndices();
		for (int i=0; i<currentlySelectedIndexes.length; i++) {
			alreadySelectedSubjects.add((lm.getElementAt(currentlySelectedIndexes[i])));
		}
		if(alreadySelectedSubjects.size() >0 ) {
			for(String s : alreadySelectedSubjects) {
				ta.append(s +" ");
			}
			ta.append("\n");
			int len = ta.getDocument().getLength();
			ta.setCaretPosition(len);
		}
		JScrollPane sp = new JScrollPane(ta);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		int option = JOptionPane.showConfirmDialog(new JFrame(), sp, "Add/Type subject IDs", JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION) {
			
			String text = ta.getText();
			// Line breaks become spaces and the text is split on single spaces, so S1 S2 on one
			// line and S3 on the next give three entries; trim then strips tabs or carriage
			// returns left at either end of a piece.
			text = text.replaceAll("\n", " ");
			// use trim per entry => otherwise strings with leading or tailing white spaces are not matched

			String[] subjects = text.split(" ");
			for (int i=0; i<subjects.length; i++) {
				subjects[i]=subjects[i].trim();
			}

			// split drops trailing empty pieces, so text made only of spaces and line breaks gives
			// zero entries and leaves the list untouched.
			if(subjects.length == 0) return;
			List<String> subjectsList = Arrays.asList(subjects);
			ArrayList<Integer> rowsInJListToSelectArrayList = new ArrayList<Integer>();
			// Each entered ID takes the first row with an equal value. IDs with no match are
			// skipped without notice, and an ID entered twice adds its row twice, which
			// setSelectedIndices accepts.
			for(String subject : subjectsList) {
				for (int i=0; i < lm.getSize(); i++) {
				    if(subject.equals(lm.getElementAt(i))) {
				    	rowsInJListToSelectArrayList .add(new Integer(i));
				    	break; 
				    }
				}
			}
			int[] indexes = new int[rowsInJListToSelectArrayList.size()];
			logger.debug("# of indexes for selection = " +rowsInJListToSelectArrayList.size());
			for (int i=0; i< rowsInJListToSelectArrayList.size(); i++) {
				Integer in = rowsInJListToSelectArrayList.get(i);
				indexes[i] = in;
			}
			logger.debug("integer array = " + indexes);
			// setSelected fires no action event, so the list keeps its current data and the
			// indexes found in lm still point at the right rows.
			allSubjectsRadioButton.setSelected(true);
			// Clearing first makes the entered IDs replace, rather than extend, the earlier
			// selection; the list is re-enabled because the type/paste handler disabled it.
			list.clearSelection();
			list.setEnabled(true);
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			list.setSelectedIndices(indexes);
			return;
		}
		else return ;
	}

}
