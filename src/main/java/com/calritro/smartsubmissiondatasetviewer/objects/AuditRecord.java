/*
 * Holds one audit entry attached either to a record or to a single data point, as chosen by the
 * level passed to the constructor, and renders it as an HTML fragment. Values arrive as strings
 * through setters. toString writes a red heading, then one blue-labelled line for each field that
 * has a value, and passes the timestamp through dateTimeToHumanString, which returns the raw
 * string when formatting throws or yields nothing.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class AuditRecord {
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Level codes. toString compares against the literals 0 and 1, so changing these values would
	 * change which label is shown.
	 */
	public static short ITEMGROUPDATALEVEL = 0;
	public static short ITEMDATALEVEL = 1;
	
	/**
	 * The -1 default is always replaced by the constructor argument.
	 */
	private short level = -1; 
	
	private String userRef;
	private String locationRef;
	private String dateTimeStamp;
	private String reasonForChange;
	private String sourceID;
	
	public AuditRecord(short level) {
		
		this.level = level;
		
	}

	public short getLevel() {
		return level;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public String getUserRef() {
		return userRef;
	}

	public void setUserRef(String userRef) {
		this.userRef = userRef;
	}

	public String getLocationRef() {
		return locationRef;
	}

	public void setLocationRef(String locationRef) {
		this.locationRef = locationRef;
	}

	public String getDateTimeStamp() {
		return dateTimeStamp;
	}

	public void setDateTimeStamp(String dateTimeStamp) {
		logger.debug("Auditrecord datetimestamp = " + dateTimeStamp);
		this.dateTimeStamp = dateTimeStamp;
	}

	public String getReasonForChange() {
		return reasonForChange;
	}

	public void setReasonForChange(String reasonForChange) {
		this.reasonForChange = reasonForChange;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}
	
	@Override
	public String toString() {
		String text = "<div>";
		
		text += "<br/><font color=\"red\">" + "Audit Record:"  + "</font><br/>";
		// A level other than 0 or 1 produces no level line at all.
		if (level == 0) text += "<font color=\"blue\">Level:</font> Record<br/>";
		if (level == 1) text += "<font color=\"blue\">Level:</font> Data point<br/>";
		// User and location are skipped when blank after trimming, but the later fields only need
		// a non-zero length, so a reason made only of spaces still prints.
		if (userRef != null && userRef.trim().length() > 0) text += "<font color=\"blue\">User:</font> " + userRef + "<br/>";
		if (locationRef != null && locationRef.trim().length() > 0) text += "<font color=\"blue\">Location:</font> " + locationRef + "<br/>";
		if(dateTimeStamp != null && dateTimeStamp.length() > 0) text += "<font color=\"blue\">Timestamp:</font> " + dateTimeToHumanString(dateTimeStamp) + "<br/>";
		if (reasonForChange != null && reasonForChange.length() > 0) text += "<font color=\"blue\">Reason for change:</font><br/>    " + reasonForChange + "<br/>";
		if (sourceID != null && sourceID.length() > 0) text += "<font color=\"blue\">Source ID:</font> " + sourceID + "<br/>";
		text += "</div>";
		return text;
		
	}
	
	private String dateTimeToHumanString(String datetime) {
		SimpleDateFormat dateFormatLocal = null;
		String datetimeHuman = null;
		dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		try {
			datetimeHuman = dateFormatLocal.format(datetime);
		}catch(IllegalArgumentException iea) {
			return datetime;
		}
		if (datetimeHuman != null && datetimeHuman.length() > 0) return datetimeHuman;
		return datetime;
	}

	
}
