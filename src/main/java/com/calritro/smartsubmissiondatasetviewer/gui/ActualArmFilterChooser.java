/*
 * Lets the user pick one or more arms from the given names in an OK/Cancel dialog that also has an
 * "Apply to all tables" checkbox. Each call to getSelectedArms builds a new list and panel. The
 * checkbox is a field, so isApplyToAllDatasets reports its state after the dialog has closed.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ActualArmFilterChooser
{
	private Vector<String> actualArmsVector;
	private JList actualArmList;
	private JPanel panel = new JPanel();
	private Vector<String> selectedSubjectArms;
	private JCheckBox applyToAllTablesCheckBox = new JCheckBox("Apply to all tables");

	public ActualArmFilterChooser(Vector<String> actualArmsVector)
	{
		this.actualArmsVector = actualArmsVector;
	}

	public Vector<String> getSelectedArms()
	{
		selectedSubjectArms = new Vector<String>();
		JList list = new JList(actualArmsVector);
		// The visible height is capped at 20 rows, e.g. 35 arms show 20 rows and the scroll pane
		// covers the rest.
		int numRowsToShow = actualArmsVector.size();
		if (numRowsToShow > 20)
		{
			numRowsToShow = 20;
		}
		list.setVisibleRowCount(numRowsToShow);
		JScrollPane sp = new JScrollPane(list);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(sp, BorderLayout.CENTER);
		panel.add(applyToAllTablesCheckBox, BorderLayout.SOUTH);

		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, "Select one or more Arms", JOptionPane.OK_CANCEL_OPTION);
		// On Cancel or when the window is closed, an empty vector is returned, not null.
		if (option == JOptionPane.OK_OPTION)
		{
			// Selected values come back in list order, not in the order they were clicked.
			Object[] selectedObjects = list.getSelectedValues();

			for (int i = 0; i < selectedObjects.length; i++)
			{
				String s = (String) selectedObjects[i];
				selectedSubjectArms.add(s);
			}
		}
		return selectedSubjectArms;
	}

	public boolean isApplyToAllDatasets()
	{
		return applyToAllTablesCheckBox.isSelected();
	}
}
