/*
 * Lets the user build an ordered list of sort columns from the given names. The available names
 * sit on the left, the chosen ones on the right, and buttons add, remove and reorder them.
 * getSelectedColumns creates all widgets and registers this object as the listener for the four
 * buttons, so actionPerformed works only on the fields set by that call. It returns the right-hand
 * list in its displayed order on OK, or null otherwise. main shows the dialog with sample column
 * names.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class CDISCColumnSelector implements ActionListener
{
	private Vector<String> columnNames;
	/**
	 * Rebuilt on every getSelectedColumns call, so earlier results are never reused.
	 */
	private Vector<String> selectedColumns;
	private JList columnNamesList;
	private JButton addButton;
	private JList selectedColumnsList;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private int numRowsVisible = 10;
	static Logger logger = Logger.getLogger("MYLOGGER");

	public CDISCColumnSelector(Vector<String> columnNames)
	{
		this.columnNames = columnNames;
	}

	public Vector<String> getSelectedColumns()
	{
		selectedColumns = new Vector<String>();

		columnNamesList = new JList(columnNames);
		columnNamesList.setVisibleRowCount(numRowsVisible);
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.setLayout(gbl);
		JScrollPane sp1 = new JScrollPane(columnNamesList);
		panel.add(sp1, gbc);
		addButton = new JButton("Add >>");
		addButton.addActionListener(this);
		JPanel addPanel = new JPanel();
		addPanel.add(addButton, BorderLayout.CENTER);
		gbc.gridx++;
		panel.add(addPanel, gbc);
		// The right-hand list starts empty on each call, and its model is a DefaultListModel,
		// which actionPerformed casts to.
		selectedColumnsList = new JList(new DefaultListModel());
		selectedColumnsList.setVisibleRowCount(numRowsVisible);
		JScrollPane sp2 = new JScrollPane(selectedColumnsList);
		gbc.gridx++;
		panel.add(sp2, gbc);
		removeButton = new JButton("Remove");
		removeButton.addActionListener(this);
		moveUpButton = new JButton("Move up");
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton("Move down");
		moveDownButton.addActionListener(this);
		JPanel movePanel = new JPanel();
		GridBagLayout gbl_movePanel = new GridBagLayout();
		GridBagConstraints gbc_movePanel = new GridBagConstraints();
		movePanel.setLayout(gbl_movePanel);
		gbc_movePanel.gridx = 0;
		gbc_movePanel.gridy = 0;
		gbc_movePanel.anchor = GridBagConstraints.CENTER;
		gbc_movePanel.insets = new Insets(5, 5, 5, 5);
		movePanel.add(removeButton, gbc_movePanel);
		gbc_movePanel.gridy++;
		movePanel.add(moveUpButton, gbc_movePanel);
		gbc_movePanel.gridy++;
		movePanel.add(moveDownButton, gbc_movePanel);
		gbc.gridx++;
		panel.add(movePanel, gbc);

		String[] choices = new String[2];
		choices[0] = "OK";
		choices[1] = "Cancel";
		JOptionPane pane = new JOptionPane();
		JFrame codeListMappingFrame = new JFrame();
		String title = "Select the columns to be used for sorting";
		// The return value is the index of the chosen option: 0 for "OK", 1 for "Cancel", and -1
		// if the window is closed; the focused default is "Cancel".
		int returnValue = pane.showOptionDialog(codeListMappingFrame, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				choices, choices[1]);

		// Only "OK" (index 0) produces a result; both Cancel and closing the window return null.
		if (returnValue == 0)
		{
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			selectedColumns.clear();
			for (int i = 0; i < listModel.size(); i++)
			{
				selectedColumns.add(listModel.elementAt(i).toString());
			}
			return selectedColumns;
		}
		else
		{
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == addButton)
		{
			Object[] selections = columnNamesList.getSelectedValues();
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			// A snapshot of the names already chosen, used to skip duplicates; for example with
			// [USUBJID] present, adding USUBJID and VSSEQ appends only VSSEQ.
			Vector<String> elementsPresent = new Vector<String>();
			for (int i = 0; i < listModel.getSize(); i++)
			{
				elementsPresent.add(listModel.elementAt(i).toString());
			}
			for (Object o : selections)
			{
				boolean isAlreadyPresent = false;
				for (String s : elementsPresent)
				{
					if (s.equals(o.toString()))
					{
						isAlreadyPresent = true;
						break;
					}
				}
				if (isAlreadyPresent == false)
					listModel.add(listModel.getSize(), o.toString());
			}
		}
		else if (e.getSource() == removeButton)
		{
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			for (Object o : selectedColumnsList.getSelectedValues())
			{
				// Removes by value, taking out the first entry equal to each selected value.
				listModel.removeElement(o);
			}
		}
		else if (e.getSource() == moveUpButton)
		{
			// Reordering needs exactly one selected item; none or several triggers a warning
			// instead.
			if (selectedColumnsList.getSelectedValues().length != 1)
			{
				generateSingleSelectionMessage();
				return;
			}
			int selectedIndex = selectedColumnsList.getSelectedIndex();
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			// Row 0 cannot move up, so nothing happens; otherwise, for example, row 2 swaps with
			// row 1 and the selection follows to row 1.
			if (selectedIndex > 0)
			{
				swapElements(listModel, selectedIndex, selectedIndex - 1);
				selectedColumnsList.setSelectedIndex(selectedIndex - 1);
			}
		}
		else if (e.getSource() == moveDownButton)
		{
			if (selectedColumnsList.getSelectedValues().length != 1)
			{
				generateSingleSelectionMessage();
				return;
			}
			int selectedIndex = selectedColumnsList.getSelectedIndex();
			DefaultListModel listModel = (DefaultListModel) selectedColumnsList.getModel();
			// The last row cannot move down; the bound is size minus one.
			if (selectedIndex < (listModel.size() - 1))
			{
				swapElements(listModel, selectedIndex, selectedIndex + 1);
				selectedColumnsList.setSelectedIndex(selectedIndex + 1);
			}
		}
	}

	private void generateSingleSelectionMessage()
	{
		String message = "Please select a single item from the list";
		JOptionPane.showMessageDialog(new JFrame(), message);
	}

	/**
	 * Swaps two positions in place through a temporary value; both indices must be valid for the
	 * model.
	 */
	private void swapElements(DefaultListModel listModel, int pos1, int pos2)
	{
		Object tmp = listModel.getElementAt(pos1);
		listModel.set(pos1, listModel.getElementAt(pos2));
		listModel.set(pos2, tmp);
	}

	public static void main(String args[])
	{
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("STUDYID");
		columnNames.add("DOMAIN");
		columnNames.add("USUBJID");
		columnNames.add("VSSEQ");
		columnNames.add("VSSPID");
		columnNames.add("VSTESTCD");
		columnNames.add("VSTEST");
		columnNames.add("VSORRES");
		columnNames.add("VSORRESU");
		columnNames.add("VSSTRESN");
		columnNames.add("VSSTRESU");

		CDISCColumnSelector sel = new CDISCColumnSelector(columnNames);
		sel.getSelectedColumns();
	}

}
