package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * One label instance paints every cell of the table, so an empty cell clears the text and tooltip.
 */
public class ValidationTableCellRenderer extends JLabel implements
		TableCellRenderer {

	private OptionsProperties props = OptionsProperties.getInstance();
	static Logger logger = Logger.getLogger("MYLOGGER") ;
	
	private int tooltiptextSplitThreshold = 80;
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if ( value != null ) {
		setText(value.toString());
		
		// Handle the tooltips
		setToolTipText(formatToolTipText(value.toString()));
		}
		else {
			setText(null);
			setToolTipText(null);
		}
		
		return this;
	}
	// Try to split the string on words
	// This is only considered when the string is at least tooltiptextSplitThreshold characters
	private String formatToolTipText( String ttt ) {
		
		// Text shorter than 80 characters is returned as plain text. Text of exactly 80 skips the
		// loop and gets the html wrapper with no line break.
		if ( ttt.length() < tooltiptextSplitThreshold )
			return ttt;
		
		int splitIndex = -1;
		String newToolTipText = "<html>";
		while ( ttt.length() > tooltiptextSplitThreshold ) {
			splitIndex = -1;
			// Loop from the threshold down to 0 and break if a whitespace is encountered.
			for ( int i=tooltiptextSplitThreshold ; i > -1 ; i-- ) {
				char c = ttt.charAt( i );
				if ( c == ' ' ) {
					splitIndex = i;
					break;
				}
			}
			// Cut the text before the whitespace off as one line
			if ( splitIndex > 0 ) {
				newToolTipText += (ttt.substring(0, splitIndex )) + "<br/>";
				// The space stays at the start of the remainder, so a space found at index 0 later
				// means no further split. Example: 100 characters with a space at index 75 give a
				// 75-character line, then the space plus 24 characters.
				ttt = ttt.substring( splitIndex );
			} else {
				// No whitespace to split on, keep the rest as one line
				break;
			}
		}
		// Add all text 
		newToolTipText+=ttt + "</html>";
	
		return newToolTipText;
	}
}
