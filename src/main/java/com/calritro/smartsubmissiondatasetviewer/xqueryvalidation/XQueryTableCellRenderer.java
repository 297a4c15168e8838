package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This renderer can be used for the xquery table
 */
public class XQueryTableCellRenderer extends JLabel implements TableCellRenderer {
   private OptionsProperties props = OptionsProperties.getInstance();
   static Logger logger = Logger.getLogger("MYLOGGER");
   /**
    * Tooltips of this many characters or more are wrapped into HTML lines at spaces.
    */
   private int tooltiptextSplitThreshold = 80;
   
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column) {
      
      if (value != null) {
         setText((value).toString());
         setToolTipText(formatToolTipText(value.toString()));  
      } else {
         setText("");
         setToolTipText(null);
      } // eof if value != null
      return this;
   } // eof getTableCellRendererComponent method
   
   
   /**
    * add html text options to the tooltiptext
    * @param String containing plain tooltip text
    * @return String containing html based version of the tooltip text (including <html> element)
    */
   private String formatToolTipText(String ttt) {
      // If very short string then don't do anything, just return
      if (ttt.length() < tooltiptextSplitThreshold) {
         return ttt;
      }
      
      String newToolTipText = "<html>";
      // Each pass cuts at the last space at or before index 80. The remainder keeps that space at
      // index 0, so the splitIndex > 0 test stops it being chosen again. For example, a
      // 100-character text with a space at 75 becomes 75 characters, a <br/>, then the other 25.
      while (ttt.length() > tooltiptextSplitThreshold) {
         int splitIndex = -1;
         for (int i = tooltiptextSplitThreshold; i >= 0; i--) {
            char c = ttt.charAt(i);
            if (c == ' ') {
               splitIndex = i;
               break;
            } // eof if proper split symbol
         } // eof for
         
         if (splitIndex > 0) {
            newToolTipText += ttt.substring(0, splitIndex) + "<br/>";
            ttt = ttt.substring(splitIndex); // get rest of text;
         } else {
            // A line with no space in its first 81 characters stays unbroken.
            break; // no place to split, keep the rest on one line
         }
      } // eof while string too long
      newToolTipText += ttt + "</html>";
      return newToolTipText;
   } // eof formatToolTipText method
   
   
} // eof class
