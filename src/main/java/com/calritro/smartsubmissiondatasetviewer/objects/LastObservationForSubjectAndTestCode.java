/*
 * Carries one observation for a subject and test code as plain strings, with no parsing or
 * comparison done here. The constructor fixes the subject, test code, observation datetime and
 * cell counter. The first exposure datetime stays null and the reference-equality flag stays false
 * until a caller sets them. Every field also has a setter, so callers can overwrite a held
 * observation in place.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

/**
 * Holds the last observation datetime for a certain USUBJID and a certain TESTCD 
 */
public class LastObservationForSubjectAndTestCode {

	
	private String usubjid = null;
	
	private String testCode = null;
	
	private String observationDateTime = null;
	
	/**
	 * Only filled through setFirstExposureDateTime; the constructor leaves it null.
	 */
	private String firstExposureDateTime = null;
	
	private int cellCounter;
	
	/**
	 * Stays false until a caller decides that the observation datetime matches its reference
	 * datetime; nothing in this class computes it.
	 */
	private boolean observationDateTimeIsEqualReferenceDateTime = false;
	
	public LastObservationForSubjectAndTestCode(String usubjid, String testCode, String observationDateTime, int cellCounter){
		
		this.usubjid = usubjid;
		this.testCode = testCode;
		this.observationDateTime = observationDateTime;
		this.cellCounter = cellCounter;
		
	}

	public String getUsubjid() {
		return usubjid;
	}

	public void setUsubjid(String usubjid) {
		this.usubjid = usubjid;
	}

	public String getTestCode() {
		return testCode;
	}

	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}

	public String getObservationDateTime() {
		return observationDateTime;
	}

	public void setObservationDateTime(String observationDateTime) {
		this.observationDateTime = observationDateTime;
	}

	public int getCellCounter() {
		return cellCounter;
	}

	public void setCellCounter(int cellCounter) {
		this.cellCounter = cellCounter;
	}

	public boolean isObservationDateTimeIsEqualReferenceDateTime() {
		return observationDateTimeIsEqualReferenceDateTime;
	}

	public void setObservationDateTimeIsEqualReferenceDateTime(boolean observationDateTimeIsEqualReferenceDateTime) {
		this.observationDateTimeIsEqualReferenceDateTime = observationDateTimeIsEqualReferenceDateTime;
	}

	public String getFirstExposureDateTime() {
		return firstExposureDateTime;
	}

	public void setFirstExposureDateTime(String firstExposureDateTime) {
		this.firstExposureDateTime = firstExposureDateTime;
	}
	
	
	
}
