/*
 * Pairs a subject id with a sequence value kept as text, so two records can be compared for a
 * repeated id-and-sequence combination. The comparison is exact string equality on both parts, so
 * "1" and "01" count as different sequences.
 */
package com.calritro.smartsubmissiondatasetviewer;

import org.apache.log4j.Logger;

public class UsubjidSequenceNumber {

	private String usubjid;
	private String seq;
	private int sequenceNumber;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	public UsubjidSequenceNumber (String usubjid, String seq) {
		this.usubjid = usubjid;
		this.seq = seq;
	}
	
	public boolean isDuplicateCombination (UsubjidSequenceNumber anotherUsubjidSequenceNumber) {
		boolean isDuplicateCombination = true; // intially set to true before checking
		
		if (anotherUsubjidSequenceNumber.getUsubjid().equals(this.usubjid) && 
				anotherUsubjidSequenceNumber.getSequenceNumberAsString().equals(this.seq)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when s cannot be parsed as an int, for example "1.5", a value outside int
	 * range, or null.
	 */
	private boolean isInteger(String s) {
		boolean isInteger = true; // intially set to true before checking
		Integer myInt = null;
		try {
			myInt = new Integer(s);
			int testing = myInt.intValue();
		} catch (NumberFormatException nfe) {
			return false;
		}
		return isInteger;
	}

	/**
	 * Throws NumberFormatException for text that isInteger would reject.
	 */
	private int getIntegerValue(String s) {
		int i = new Integer(s);
		return i;
	}
	
	public String getUsubjid() {
		return usubjid;
	}
	
	public String getSequenceNumberAsString () {
		return this.seq;
	}
	
}
