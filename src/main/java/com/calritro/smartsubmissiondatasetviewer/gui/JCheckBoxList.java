package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list of checkboxes. A click on a row toggles its box, and the ticked rows are the list's
 * selection: getSelectedIndices returns the indices of the boxes that are ticked. The list repaints
 * whenever a box added to its model is ticked or unticked, also from code (Select all/none).
 */
public class JCheckBoxList extends JList<JCheckBox> {

	public JCheckBoxList(ListModel<JCheckBox> model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ListCellRenderer<JCheckBox>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox checkBox,
					int index, boolean isSelected, boolean cellHasFocus) {
				checkBox.setBackground(list.getBackground());
				checkBox.setEnabled(list.isEnabled());
				checkBox.setFont(list.getFont());
				checkBox.setFocusPainted(false);
				checkBox.setBorderPainted(cellHasFocus);
				return checkBox;
			}
		});
		final ItemListener repainter = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				repaint();
			}
		};
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
					getModel().getElementAt(i).addItemListener(repainter);
				}
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
			}
		});
		for (int i = 0; i < model.getSize(); i++) {
			model.getElementAt(i).addItemListener(repainter);
		}
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
					JCheckBox checkBox = getModel().getElementAt(index);
					checkBox.setSelected(!checkBox.isSelected());
				}
			}
		});
	}

	/**
	 * The indices of the ticked rows, in ascending order.
	 */
	@Override
	public int[] getSelectedIndices() {
		ArrayList<Integer> ticked = new ArrayList<Integer>();
		for (int i = 0; i < getModel().getSize(); i++) {
			if (getModel().getElementAt(i).isSelected()) {
				ticked.add(i);
			}
		}
		int[] indices = new int[ticked.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = ticked.get(i);
		}
		return indices;
	}
}
