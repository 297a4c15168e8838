/*
 * Keeps filter descriptions in the order they were added and removes the most recent one first,
 * like a stack of applied filters.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import java.util.ArrayDeque;

import org.apache.log4j.Logger;

public class RowFilterDescriptionList {
	
	private String description;
	
	private ArrayDeque<String> descriptionList = new ArrayDeque<String>();
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public void addFilterDescription(String desc) {
		this.descriptionList.add(desc);
	}
	
	public void removeLastFilterDescription() {
		// Throws NoSuchElementException when no description is held.
		this.descriptionList.removeLast();
	}
	
	public String[] getDescriptions() {
		
		// Returns a fresh array in insertion order and logs each entry.
		String [] descriptions = descriptionList.toArray(new String[0]);
		for (String s : descriptions) logger.debug(s);
		return descriptions;
		
	}

	public void removeAll() {
		this.descriptionList.clear();
		
	}
	
}
