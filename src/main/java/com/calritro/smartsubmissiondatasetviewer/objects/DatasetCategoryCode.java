/*
 * Pairs a dataset name with its category codes, keeping the given vector by reference so later
 * changes to it stay visible through the getter.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import java.util.Vector;

public class DatasetCategoryCode {
	
	private String datasetName;
	
	private Vector<String> categoryCodes;
	
	public DatasetCategoryCode(String datasetName, Vector<String> categoryCodes) {
		
		this.datasetName = datasetName;
		this.categoryCodes = categoryCodes;
		
	}

	public String getDatasetName() {
		return datasetName;
	}

	public Vector<String> getCategoryCodes() {
		return categoryCodes;
	}  
	
	

}
