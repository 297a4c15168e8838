/*
 * Collects what is known about one define document. The study and metadata version OIDs are fixed
 * at construction. Datasets and value list sets are appended in call order. The error and warning
 * counts start at zero and are replaced, not incremented, by their setters. Both vector getters
 * return the fields themselves.
 */
package com.calritro.xpt2datasetxml;

import java.util.Vector;

public class DefineXMLProperties {

	private String studyOID;
	private String metaDataVersionOID;
	private Vector<DataSet> dataSetVector = new Vector<DataSet>();
	private Vector<ValueListSet> valueListSetVector = new Vector<ValueListSet>();
	private int numErrors=0;
	private int numWarnings=0;

	public DefineXMLProperties(String studyOID, String metaDataVersionOID) {
		this.studyOID = studyOID;
		this.metaDataVersionOID = metaDataVersionOID;
	}

	public String getStudyOID() {
		return studyOID;
	}

	public String getMetaDataVersionOID() {
		return metaDataVersionOID;
	}

	public void addDataSet(DataSet ds) {
		dataSetVector.add(ds);
	}
	
	public Vector<DataSet> getDataSetVector(){
		return dataSetVector;
	}

	public void addValueListSet(ValueListSet vls) {
		valueListSetVector.add(vls);
	}
	
	public Vector<ValueListSet> getValueListSetVector(){
		return valueListSetVector;
	}

	public int getNumErrors() {
		return numErrors;
	}

	public void setNumErrors(int numErrors) {
		this.numErrors = numErrors;
	}

	public int getNumWarnings() {
		return numWarnings;
	}

	public void setNumWarnings(int numWarnings) {
		this.numWarnings = numWarnings;
	}



}
