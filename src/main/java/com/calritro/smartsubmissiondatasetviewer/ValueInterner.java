package com.calritro.smartsubmissiondatasetviewer;

/**
 * Interns dataset values while a file is read, so that the many repeated values of a dataset
 * (coded values, study identifiers, dates...) share one String instance. Values of coded variables
 * are always interned; other values only when they are not longer than the maximum string length
 * for interning. It counts the strings it was given and the strings it interned.
 */
public class ValueInterner {

	private int maxStringLengthForInterning = 0;
	private long numStringsInterned = 0;
	private long numStringsTotal = 0;

	public void setMaxStringLengthForInterning(int maxStringLengthForInterning) {
		this.maxStringLengthForInterning = maxStringLengthForInterning;
	}

	/**
	 * Returns the interned instance of the value, or the value itself when it is not interned. A
	 * null value is returned as is and not counted.
	 */
	public String doIntern(String value, boolean isCoded) {
		if (value == null) {
			return null;
		}
		numStringsTotal++;
		if (isCoded || value.length() <= maxStringLengthForInterning) {
			numStringsInterned++;
			return value.intern();
		}
		return value;
	}

	public long getNumStringsInterned() {
		return numStringsInterned;
	}

	public long getNumStringsTotal() {
		return numStringsTotal;
	}
}
