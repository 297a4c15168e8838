package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog that lets the user reorder a list of names with Move up / Move down buttons.
 */
public class TabbedPaneOrderSelector implements ActionListener {
	private String[] names; //contains list of names 
	private String[] namesInNewOrder; //contains list of names in new order after moving up/down
	private JList namesList;
	private DefaultListModel namesListModel;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JPanel panel;
	private JPanel movePanel; //panel for "move" buttons
	private int numRowsVisible = 10; //number of rows visible in the resulting "names" list
	private String dialogTitle = ""; //String for title of dialog
	
	/*****************CONSTRUCTOR ********************/
	public TabbedPaneOrderSelector(String[] names){
		this.names = names;
	}

	//return the list of names in the new order
	public String[] getNewOrder (){
		namesListModel = new DefaultListModel();
	  namesList = new JList(namesListModel);
		for(String s: names){
			namesListModel.add(namesListModel.getSize(), s);
		}
		// Set numRowsVisible and dialogTitle before calling this; they are read only here.
		namesList.setVisibleRowCount(numRowsVisible);
		namesList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		moveUpButton = new JButton("Move up");
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton("Move down");
		moveDownButton.addActionListener(this);
		JScrollPane sp = new JScrollPane(namesList);
		//panel to manage layout
		panel = new JPanel();
		movePanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.setLayout(gbl);
		panel.add(sp, gbc);
		movePanel.setLayout(new GridLayout(2, 1));
		movePanel.add(moveUpButton);
		movePanel.add(moveDownButton);
		gbc.gridx++;
		panel.add(movePanel, gbc);
		Object[] options = { "OK", "Cancel" };
		new JOptionPane();
		// Cancel is the default button. Cancel (1) and closing the window (-1) both return null.
		int returnValue = JOptionPane.showOptionDialog(null, panel, dialogTitle,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[1]);
		if (returnValue == 0) { //OK pressed, return the list as chosen by the user
			namesInNewOrder = new String[namesListModel.size()];
			for(int i = 0; i<namesListModel.size();i++){
				namesInNewOrder[i] = namesListModel.elementAt(i).toString();
			}
			return namesInNewOrder;
		} else{ //Cancel pressed -> return null
			return null; 
		}
		
	}
	

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.moveUpButton) {
			// Moves only the lowest selected index, even if an interval is selected. The check ">
			// 0" also skips the case of no selection (-1).
			int selectedIndex = namesList.getSelectedIndex();
			DefaultListModel model = (DefaultListModel) namesList.getModel();
			if (selectedIndex > 0) {
				swapElements(model, selectedIndex, selectedIndex - 1);
				// The selection follows the moved item, so repeated clicks keep moving the same
				// name.
				namesList.setSelectedIndex(selectedIndex - 1);
			}
		} else if (e.getSource() == this.moveDownButton) {
			int selectedIndex = namesList.getSelectedIndex();
			DefaultListModel model = (DefaultListModel) namesList.getModel();
			// The item is never moved past the last position.
			if (selectedIndex >= 0 && selectedIndex < model.size() - 1) {
				swapElements(model, selectedIndex, selectedIndex + 1);
				namesList.setSelectedIndex(selectedIndex + 1);
			}
		}
	}

	private void swapElements(DefaultListModel listModel, int pos1, int pos2) {
		Object tmp = listModel.getElementAt(pos1);
		listModel.set(pos1, listModel.getElementAt(pos2));
		listModel.set(pos2, tmp);
	}
	
	/******SETTERS ************/
	//sets the number of rows visible in the jlist that displays the items to be ordered
	public void setNumRowsVisible(int numRowsVisible){
		this.numRowsVisible = numRowsVisible;
	}
	
	public void setDialogTitle(String dialogTitle){
		this.dialogTitle = dialogTitle;
	}

}
