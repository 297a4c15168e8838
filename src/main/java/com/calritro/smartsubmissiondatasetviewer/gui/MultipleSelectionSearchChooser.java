package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog to pick one or more values from a list. A search field narrows the
 * list to the values containing its text (case-insensitive); values picked before
 * narrowing stay picked. A check box turns the selection into a negation
 * (NOT IN). The constructor blocks until OK or Cancel.
 */
public class MultipleSelectionSearchChooser implements DocumentListener, ListSelectionListener {

	private Vector<String> values;
	private DefaultListModel<String> listModel = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(listModel);
	private JTextField searchField = new JTextField(20);
	private JCheckBox negationCheckBox = new JCheckBox("Exclude selected values");
	private Set<String> selected = new LinkedHashSet<String>();
	private boolean updating = false;
	private boolean userCancelled = false;

	/**
	 * @param values the values to choose from
	 * @param title the name of the variable, shown above the list
	 */
	public MultipleSelectionSearchChooser(Vector<String> values, String title) {
		this.values = values;
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setVisibleRowCount(15);
		list.addListSelectionListener(this);
		searchField.getDocument().addDocumentListener(this);
		refreshList();

		JPanel searchPanel = new JPanel(new BorderLayout());
		searchPanel.add(new JLabel("Search: "), BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(new JLabel("Select one or more values of " + title), BorderLayout.NORTH);
		northPanel.add(searchPanel, BorderLayout.SOUTH);
		panel.add(northPanel, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.add(negationCheckBox, BorderLayout.SOUTH);
		// Anything but OK, including closing the window, counts as cancelled.
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel, title,
				JOptionPane.OK_CANCEL_OPTION);
		if (option != JOptionPane.OK_OPTION) {
			userCancelled = true;
		}
	}

	/**
	 * Shows the values that contain the search text and reselects the picked ones.
	 */
	private void refreshList() {
		updating = true;
		String searchText = searchField.getText().toLowerCase();
		listModel.clear();
		for (String value : values) {
			if (value != null && value.toLowerCase().contains(searchText))
				listModel.addElement(value);
		}
		for (int i = 0; i < listModel.size(); i++) {
			if (selected.contains(listModel.get(i)))
				list.addSelectionInterval(i, i);
		}
		updating = false;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (updating)
			return;
		for (int i = 0; i < listModel.size(); i++) {
			if (list.isSelectedIndex(i))
				selected.add(listModel.get(i));
			else
				selected.remove(listModel.get(i));
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		refreshList();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		refreshList();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		refreshList();
	}

	/**
	 * @return the picked values in list order, or null if the user cancelled
	 */
	public Vector<String> getSelectedValues() {
		if (userCancelled)
			return null;
		Vector<String> result = new Vector<String>();
		for (String value : values) {
			if (selected.contains(value) && !result.contains(value))
				result.add(value);
		}
		return result;
	}

	public boolean isNegationFilter() {
		return negationCheckBox.isSelected();
	}
}
