/*
 * Table cell renderer that shows each value's string as label text and as a tooltip.
 * formatToolTipText breaks long tooltips into HTML lines of at most 80 characters. Null values
 * give empty text and no tooltip.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class ValidationTableCellRenderer extends JLabel implements TableCellRenderer{

	private OptionsProperties props;
	static Logger logger = Logger.getLogger("MYLOGGER");
	private int tooltiptextSplitThreshold = 80;
	
	public ValidationTableCellRenderer(){
		super();
		props = OptionsProperties.getInstance();
	}
	
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		if(value != null){
			this.setText(value.toString());
			this.setToolTipText(formatToolTipText(value.toString()));
		} else {
			this.setText("");
			this.setToolTipText(null);
		}
		
		return this;
	}
	
	
	/**
	 * Splits the String with HTML br-Tags
	 */
	private String formatToolTipText(String ttt){
		
		// Text shorter than 80 characters is returned plain; text of exactly 80 becomes HTML with
		// no break.
		if(ttt.length() < tooltiptextSplitThreshold){
			return ttt;
		}
		
		String newToolTipText = "<html>";
		while(ttt.length() > tooltiptextSplitThreshold){
		
			int splitIndex = -1;
			
			// Searches back from index 80 for a blank. For 100 characters with a blank at 70, the
			// first line is characters 0 to 69, and the 30-character rest, which starts with the
			// blank, ends the loop.
			for (int i = tooltiptextSplitThreshold; i >= 0; i--) {
			
				char c = ttt.charAt(i);
				if(c == ' '){
					splitIndex = i;
					break;
				}
				
			}
			
			// no usable blank: break the text at the threshold
			if(splitIndex <= 0){
				splitIndex = tooltiptextSplitThreshold;
			}
			
			newToolTipText +=  ttt.substring(0, splitIndex) + "<br/>";
			ttt = ttt.substring(splitIndex);
			
		}
		
		newToolTipText += ttt + "</html>";
		
		return newToolTipText;
	}
	
	
}
