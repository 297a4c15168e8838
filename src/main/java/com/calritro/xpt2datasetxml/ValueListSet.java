/*
 * Groups variables under a value list OID, keeping them in the order they were added.
 * getSDTMVariableVector returns the field itself.
 */
package com.calritro.xpt2datasetxml;

import java.util.Vector;

public class ValueListSet {

	private String oid;
	private Vector<SDTMVariable> sdtmVariableVector = new Vector<SDTMVariable>();
	
	public ValueListSet(String oid) {
		this.oid = oid;
	}

	public String getOid() {
		return oid;
	}

	public void addSDTMVariable(SDTMVariable var) {
		sdtmVariableVector.add(var);
	}
	
	public Vector<SDTMVariable> getSDTMVariableVector(){
		return sdtmVariableVector;
	}

}
