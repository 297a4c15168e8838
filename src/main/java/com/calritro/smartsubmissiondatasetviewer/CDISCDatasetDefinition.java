/*
 * Holds the metadata of one dataset, keyed by the OID passed to the constructor. Every member is a
 * plain getter or setter except the file name, which is derived and cached on first read.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.io.File;

public class CDISCDatasetDefinition {

	private String itemGroupDefOID;
	private String datasetName;
	private String datasetLabel;
	private String datasetStructure;
	private String datasetClass;
	private String datasetFileLocation;
	private String datasetFileName;
	private String domain;
	private String standardOID;


	public CDISCDatasetDefinition(String itemGroupDefOID) {
		this.itemGroupDefOID = itemGroupDefOID;
	}

	public String getItemGroupDefOID() {
		return itemGroupDefOID;
	}

	public void setItemGroupDefOID(String itemGroupDefOID) {
		this.itemGroupDefOID = itemGroupDefOID;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getDatasetFileLocation() {
		return datasetFileLocation;
	}

	public void setDatasetFileLocation(String datasetFileLocation) {
		this.datasetFileLocation = datasetFileLocation;
	}

	/**
	 * Returns an XML file name. It uses the stored name if there is one, else the last path
	 * element of the location, else the dataset name plus ".xml". In the first two cases an ".xpt"
	 * or ".XPT" ending is swapped for ".xml".
	 */
	public String getDatasetFileName() {

		if (datasetFileName != null) {
			if ( (datasetFileName.endsWith(".xpt")) || (datasetFileName.endsWith(".XPT"))){
				// The converted name is written back to the field, so later calls return it
				// unchanged. For example "ae.xpt" becomes "ae.xml", while a mixed-case ".Xpt"
				// ending is left as is.
				datasetFileName = datasetFileName.substring(0, datasetFileName.length() - 4) + ".xml";
			}
			return datasetFileName;
		} else {
			if (datasetFileLocation != null) {
				File f = new File(datasetFileLocation);
			    String fileName = f.getName();
			    // Because the name is cached here, a location set after the first call no longer
			    // affects the returned name.
			    datasetFileName = fileName;
			    if ( (datasetFileName.endsWith(".xpt")) || (datasetFileName.endsWith(".XPT"))){
			    	datasetFileName = datasetFileName.substring(0, datasetFileName.length() - 4) + ".xml";
			    }
			} else {
				datasetFileName = datasetName + ".xml";
			}
			return datasetFileName;
		}
	}

	public void setDatasetFileName(String datasetFileName) {
		this.datasetFileName = datasetFileName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getStandardOID() {
		return standardOID;
	}

	public void setStandardOID(String standardOID) {
		this.standardOID = standardOID;
	}

	public String getDatasetLabel() {
		return datasetLabel;
	}

	public void setDatasetLabel(String datasetLabel) {
		this.datasetLabel = datasetLabel;
	}

	public String getDatasetStructure() {
		return datasetStructure;
	}

	public void setDatasetStructure(String datasetStructure) {
		this.datasetStructure = datasetStructure;
	}

	public String getDatasetClass() {
		return datasetClass;
	}

	public void setDatasetClass(String datasetClass) {
		this.datasetClass = datasetClass;
	}

}
