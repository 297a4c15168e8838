/*
 * Pairs a dataset name with its test codes, keeping the given vector by reference so later changes
 * to it stay visible through the getter.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import java.util.Vector;

public class DatasetTestCode {
	
	private String datasetName;
	
	private Vector<String> testCodes;
	
	public DatasetTestCode(String datasetName, Vector<String> testCodes) {
		
		this.datasetName = datasetName;
		this.testCodes = testCodes;
		
	}

	public String getDatasetName() {
		return datasetName;
	}

	public Vector<String> getTestCodes() {
		return testCodes;
	}  
	
	

}
