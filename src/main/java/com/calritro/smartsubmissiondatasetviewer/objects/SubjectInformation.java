/*
 * Holds the reference and exposure date values, actual arm code, age, sex and subject id for one
 * subject, all as plain strings with no parsing or checking. A caller builds it with either
 * constructor and fills the rest through setters; any field never set stays null, and the two real
 * exposure date-times are separate from rfxstdtc and rfxendtc, changed only through their own
 * setters.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

public class SubjectInformation {
	
	private String usubjid;
	private String rfstdtc;
	private String rfxstdtc;
	/**
	 * Starts null and is only filled by setRealFirstExposureDateTime; it is never derived from
	 * rfxstdtc here.
	 */
	private String realFirstExposureDateTime;
	/**
	 * Starts null and is only filled by setRealLastExposureDateTime; it is never derived from
	 * rfxendtc here.
	 */
	private String realLastExposureDateTime;
	private String rfendtc;
	private String rfxendtc;
	private String rficdtc;
	private String actArmCD;
	private String ageAtStudyStart;
	private String subjectSex;
	private String subjectId;
	
	/**
	 * Creates an empty record; every field, including those not assigned here, is null until its
	 * setter is called.
	 */
	public SubjectInformation() {
		this.realFirstExposureDateTime = null;
		this.realLastExposureDateTime = null;
		this.actArmCD = null;
	}
	
	/**
	 * Fills only the subject key and the two start dates; end dates, rficdtc, arm, age, sex and
	 * subject id stay null until set.
	 */
	public SubjectInformation(String usubjid, String rfstdtc, String rfxstdtc) {
		this.realFirstExposureDateTime = null;
		this.realLastExposureDateTime = null;
		this.actArmCD = null;
		this.usubjid = usubjid;
		this.rfstdtc = rfstdtc;
		this.rfxstdtc = rfxstdtc;		
	}

	public String getUsubjid() {
		return usubjid;
	}

	public void setUsubjid(String usubjid) {
		this.usubjid = usubjid;
	}

	public String getRfstdtc() {
		return rfstdtc;
	}

	public void setRfstdtc(String rfstdtc) {
		this.rfstdtc = rfstdtc;
	}

	public String getRfxstdtc() {
		return rfxstdtc;
	}

	public void setRfxstdtc(String rfxstdtc) {
		this.rfxstdtc = rfxstdtc;
	}

	public String getRealFirstExposureDateTime() {
		return realFirstExposureDateTime;
	}

	public void setRealFirstExposureDateTime(String realFirstExposureDateTime) {
		this.realFirstExposureDateTime = realFirstExposureDateTime;
	}

	public String getRealLastExposureDateTime() {
		return realLastExposureDateTime;
	}

	public void setRealLastExposureDateTime(String realLastExposureDateTime) {
		this.realLastExposureDateTime = realLastExposureDateTime;
	}

	public String getActArmCD() {
		return actArmCD;
	}

	public void setActArmCD(String actArmCD) {
		this.actArmCD = actArmCD;
	}

	public String getAgeAtStudyStart() {
		return ageAtStudyStart;
	}

	public void setAgeAtStudyStart(String ageAtStudyStart) {
		this.ageAtStudyStart = ageAtStudyStart;
	}

	public String getSubjectSex() {
		return subjectSex;
	}

	public void setSubjectSex(String subjectSex) {
		this.subjectSex = subjectSex;
	}

	public String getRfendtc() {
		return rfendtc;
	}

	public void setRfendtc(String rfendtc) {
		this.rfendtc = rfendtc;
	}

	public String getRfxendtc() {
		return rfxendtc;
	}

	public void setRfxendtc(String rfxendtc) {
		this.rfxendtc = rfxendtc;
	}

	public String getRficdtc() {
		return rficdtc;
	}

	public void setRficdtc(String rficdtc) {
		this.rficdtc = rficdtc;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

}
