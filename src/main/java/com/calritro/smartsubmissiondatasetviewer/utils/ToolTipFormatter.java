package com.calritro.smartsubmissiondatasetviewer.utils;

/**
 * Formats the tooltip so that it does not exceed a certain threshold.
 * A <br/> is inserted after the last word before the threshold.
 */
public class ToolTipFormatter {
	
	private int tooltiptextSplitThreshold = 100;
	
	public String formatToolTipText(String ttt){
		if (ttt == null){
			return ttt;
		} else if (tooltiptextSplitThreshold < 1){
			return ttt;
		}
		
		// Shorter texts pass unchanged; the threshold is the longest line before a break is
		// inserted.
		if (ttt.length() < tooltiptextSplitThreshold){
			return ttt;
		}
		
		String newToolTipText = "";
		//check if the string already includes html - remove if any
		boolean alreadyHasHTML = false;
		if (ttt.startsWith("<html>")){
			alreadyHasHTML = true;
			newToolTipText = "<html>";
			// The six-character html prefix is dropped so it is neither counted nor split, and is
			// put back in front.
			ttt = ttt.substring(6);
		}
		
		while (ttt.length() > tooltiptextSplitThreshold){
			int splitIndex = -1;
			// Scans back from the threshold for the last blank, which starts the next line:
			// threshold 10 turns "aaaa bbbbbb cc" into "aaaa<br/> bbbbbb cc".
			for (int i = tooltiptextSplitThreshold; i >= 0; i--){
				char c = ttt.charAt(i);
				if (c == ' '){		
					splitIndex = i;
					break;
				}
			}
			
			//no blank found => can't really insert any split so just break up string somewhere
			if (splitIndex <= 0){
				splitIndex = tooltiptextSplitThreshold;
			}
			newToolTipText += ttt.substring(0, splitIndex) + "<br/>";
			ttt = ttt.substring(splitIndex);
		}
		newToolTipText += ttt;
		return newToolTipText;
	}
	
	public void setTooltiptextSplitThreshold(int tooltiptextSplitThreshold) {
		this.tooltiptextSplitThreshold = tooltiptextSplitThreshold;
	}

}
