package com.calritro.smartsubmissiondatasetviewer.corevalidation;

/**
 * A CDISC standard name with its version, one of the standards a CORE rule applies to.
 */
public class CORERuleStandard {

	private String standardName;
	private String standardVersion;

	public CORERuleStandard(String standardName, String standardVersion) {
		this.standardName = standardName;
		this.standardVersion = standardVersion;
	}

	public String getStandardName() {
		return standardName;
	}

	public String getStandardVersion() {
		return standardVersion;
	}
}
