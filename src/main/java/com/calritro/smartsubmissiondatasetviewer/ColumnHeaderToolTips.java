package com.calritro.smartsubmissiondatasetviewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Listener for a JTableHeader that shows a per-column tooltip, wrapped into lines of about 50
 * characters.
 */
public class ColumnHeaderToolTips extends MouseMotionAdapter {
	// Current column whose tooltip is being displayed.
	// This variable is used to minimize the calls to setToolTipText().
	private TableColumn curCol;

	// Maps TableColumn objects to tooltip strings.
	private Map<TableColumn, String> tips = new HashMap<TableColumn, String>();

	// Threshold in terms of max numer of characters for tooltip texts per line.
	// Used to process tooltip text further if needed.
	private int tooltiptextSplitThreshold = 50;


	static Logger		logger		= Logger.getLogger ("MYLOGGER");

	/**
	 * A null tooltip removes the column's entry.
	 */
	public void setToolTip(TableColumn col, String tooltip) {

		if (tooltip == null) {
			tips.remove(col);

		} else {
			tips.put(col, tooltip);
		}
	}

	@Override
	public void mouseMoved(MouseEvent evt) {

		// The header that raised the event.
		JTableHeader header = (JTableHeader) evt.getSource();

		// Get the column index at the event location.
		JTable table = header.getTable();

		TableColumnModel colModel = table.getColumnModel();

		// Gives -1 past the last column. col then stays null, and the lookup clears the tooltip.
		int vColIndex = colModel.getColumnIndexAtX(evt.getX());

		TableColumn col = null;
		if (vColIndex >= 0) {
			col = colModel.getColumn(vColIndex);
		}

		// If the cursor has moved to a different column, get that column's tooltip.
		if (col != curCol) {

			String ttt = tips.get(col);

			header.setToolTipText(formatToolTipText(ttt));

			curCol = col;

		}
	}

	public String getToolTip(TableColumn col) {

		String unformattedTip = tips.get(col);

		return unformattedTip;

	}

	/**
	 * Returns the text as is if it is null, shorter than 50 characters, or already starts with
	 * "<html>". Otherwise it breaks at the last space at or before index 50, joins the pieces with
	 * "<br/>" and wraps the result in html.
	 */
	private String formatToolTipText(String ttt) {

		if (ttt == null) {
			return ttt;
		}

		if (ttt.length() < tooltiptextSplitThreshold) {
			return ttt;
		}

		String newToolTipText = "<html>";

		boolean alreadyHasHTML = false;

		if (ttt.startsWith("<html>")) {
			alreadyHasHTML = true;
			newToolTipText = "<html>";
		}

		if (alreadyHasHTML) {
			return ttt;
		}

		while (ttt.length() > tooltiptextSplitThreshold) {

			int splitIndex = -1;

			// The loop condition keeps the length above 50, so charAt(50) is in range.
			for (int i = tooltiptextSplitThreshold; i >= 0; i--) {
				char c = ttt.charAt(i);

				if (c == ' ') {
					splitIndex = i;
					break;
				}
			}

			// A space only at index 0, or no space at all, ends the wrapping. The rest is appended
			// unbroken.
			if (splitIndex > 0) {
				newToolTipText+= ttt.substring(0, splitIndex) + "<br/>";
				ttt = ttt.substring(splitIndex);
			} else {
				// no usable space left to split at
				break;
			}

		}

		newToolTipText+= ttt;

		if (!alreadyHasHTML) {
			newToolTipText+= "</html>";
		}

		return newToolTipText;

	}

}
