/*
 * Holds one code list value, its NCI code and a flag marking it as an extended value.
 */
package com.calritro.smartsubmissiondatasetviewer;

public class CodeListItem {

	private String codeListItemValue;
	/**
	 * Items start as non-extended, and only setExtendedValue changes this.
	 */
	private boolean isExtendedValue = false;
	private String nciCode;

	public CodeListItem(String codeListItemValue) {
		this.codeListItemValue = codeListItemValue;
	}

	public String getCodeListItemValue() {
		return codeListItemValue;
	}

	public void setCodeListItemValue(String codeListItemValue) {
		this.codeListItemValue = codeListItemValue;
	}

	public boolean isExtendedValue() {
		return isExtendedValue;
	}

	public void setExtendedValue(boolean isExtendedValue) {
		this.isExtendedValue = isExtendedValue;
	}

	public String getNciCode() {
		return nciCode;
	}

	public void setNciCode(String nciCode) {
		this.nciCode = nciCode;
	}


}
