/*
 * Swing action that copies the displayed text of one selected table cell to the system clipboard.
 * It acts only when the event source is a JTable. A selection spanning more than one row or column
 * shows a warning dialog instead. If the cell's renderer component is not a JLabel, nothing is
 * copied.
 */
package com.calritro.smartsubmissiondatasetviewer.utils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * A simple function so that a single cell can be copied to the clipboard
 */
public class CopyActionTableCell extends AbstractAction {
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	@Override
	public void actionPerformed(ActionEvent e) {
		final JTable tbl;
		Component comp = null;
		String toCopy = "";
		
		if (e.getSource() instanceof JTable){
			tbl = (JTable)e.getSource();
		} else {
			return;
		}
		
		
		if (tbl.getSelectedRowCount() > 1 || tbl.getSelectedColumnCount() > 1){
			JFrame warningFrame = new JFrame("Warning");
			JOptionPane.showMessageDialog(warningFrame, "Please select a single cell", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		final int row = tbl.getSelectedRow();
		final int col = tbl.getSelectedColumn();
		// getSelectedRow and getSelectedColumn return -1 when nothing is selected, so this check
		// skips empty selections.
		if (row >= 0 && col >= 0){
			
			TableCellRenderer renderer = tbl.getCellRenderer(row, col);
			
			// prepareRenderer returns the component as it is drawn, so the copied text is what the
			// cell shows, which can differ from the model value.
			comp = tbl.prepareRenderer(renderer, row, col);
			
			if (comp instanceof JLabel){
				toCopy = ((JLabel)comp).getText();
				logger.debug("Copying to clipboard - text = " + toCopy);
				StringSelection selection = new StringSelection(toCopy);
				final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// The selection is passed as both the contents and the clipboard owner.
				clipboard.setContents(selection, selection);
			}
			
		}
		
	}

}
