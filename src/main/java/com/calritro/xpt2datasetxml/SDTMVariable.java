/*
 * Holds the metadata of one variable in a dataset. The OID, name and owning dataset name are fixed
 * at construction. Type, length, precision, label, key sequence and display format are set
 * afterwards, and string fields that are never set stay null.
 */
package com.calritro.xpt2datasetxml;

public class SDTMVariable {
	private String oid;
	private String name;
	private String datasetName;
	/**
	 * null means no length has been set, which keeps it distinct from a length of zero.
	 */
	private Integer length=null;
	private boolean isNumeric=false;
	/**
	 * -1 means no significant digits have been recorded. Any real count is zero or more.
	 */
	private int significantDigits=-1;
	private String label;
	private String dataType;
	private String keySequence;
	private String displayFormat;

	
	public SDTMVariable(String oid, String name, String datasetName) {
		this.oid = oid;
		this.name = name;
		this.datasetName = datasetName;
	}
	

	public String getOid() {
		return oid;
	}
	public String getName() {
		return name;
	}

	public boolean isNumeric() {
		return isNumeric;
	}

	public void setNumeric(boolean isNumeric) {
		this.isNumeric = isNumeric;
	}

	public int getSignificantDigits() {
		return significantDigits;
	}


	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}


	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getKeySequence() {
		return keySequence;
	}

	public void setKeySequence(String keySequence) {
		this.keySequence = keySequence;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}
	
}
