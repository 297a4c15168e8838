package com.calritro.smartsubmissiondatasetviewer.objects;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;

import java.util.Vector;

/**
 * This class serves as a container class to represent a ValueList object.
 *
 */

public class ValueList {
	
	/**
	 * This stays null until the setter is called. The setter keeps the caller's vector itself, not
	 * a copy.
	 */
	private Vector<CDISCVariableDefinition> valueListItemVector;

	public ValueList() {
	}

	public Vector<CDISCVariableDefinition> getValueListItemVector() {
		return valueListItemVector;
	}

	public void setValueListItemVector(
			Vector<CDISCVariableDefinition> valueListItemVector) {
		this.valueListItemVector = valueListItemVector;
	}
	
}
