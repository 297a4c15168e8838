package com.calritro.smartsubmissiondatasetviewer.objects;

/**
 * This class serves as a container class for the element information of a single Subject: USUBJID, ETCD, ELEMENT, SESTDTC, SEENDTC and EPOCH
 *
 */

public class SubjectElementsInformation {

	/**
	 * All six values are plain strings with no parsing or format checks.
	 */
	private String usubjid;
	private String etcd;
	private String elementName;
	private String sestdtc;
	private String seendtc;
	private String epoch;
	
	/**
	 * Constructor used for instantiating SubjectElementsInformation object.
	 * @param usubjid the USUBJID.
	 * @param etcd the ETCD.
	 * @param elementName the ELEMENT name.
	 * @param sestdtc the SESTDTC.
	 * @param seendtc the SEENDTC.
	 * @param epoch the EPOCH.
	 */


	public SubjectElementsInformation(String usubjid, String etcd, String elementName, String sestdtc, String seendtc, String epoch) {
		// Values are stored as given, nulls included. With no setters, an instance cannot change
		// after construction.
		this.usubjid = usubjid;
		this.etcd = etcd;
		this.elementName = elementName;
		this.sestdtc = sestdtc;
		this.seendtc = seendtc;
		this.epoch = epoch;				
	}

	
	public String getUsubjid() {
		return usubjid;
	}

	public String getEtcd() {
		return etcd;
	}

	public String getSestdtc() {
		return sestdtc;
	}

	public String getSeendtc() {
		return seendtc;
	}

	public String getEpoch() {
		return epoch;
	}

	public String getElementName() {
		return elementName;
	}

	


}
