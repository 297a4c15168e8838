/*
 * Holds one dataset's OID, name and SAS transport file, fixed at construction, plus a label set
 * afterwards and the variables added to it, kept in call order. getSDTMVariableVector returns the
 * field itself, so changes made through it change this dataset.
 */
package com.calritro.xpt2datasetxml;

import java.io.File;
import java.util.Vector;

public class DataSet {

	private String oid;
	private String name;
	private String label;
	private File sasXPTFile;
	private Vector<SDTMVariable> sdtmVariableVector = new Vector<SDTMVariable>();
	
	public DataSet(String oid, String name, File sasFile) {
		this.oid = oid;
		this.name = name;
		this.sasXPTFile = sasFile;
	}

	public String getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public File getSasXPTFile() {
		return sasXPTFile;
	}

	public void addSDTMVariable(SDTMVariable var) {
		sdtmVariableVector.add(var);
	}
	
	public Vector<SDTMVariable> getSDTMVariableVector(){
		return sdtmVariableVector;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
}
