package com.calritro.smartsubmissiondatasetviewer.objects;

import org.apache.log4j.Logger;

/**
 * Objects of this class are stored in the RELREC dataset. The connection between this objects, the parent records and the rec records is created by the studyId, the domain (can be several domains or be RELREC again), USUBJID, the IDVAR (can be variable names like XXSEQ, empty -> parent record is the subject record, 
 * or RELCODE in case link is taken from RELREC), the IDVARVAL (LBSEQ value, visit name in SV, empty -> parent record is the subject record or RELCODE value in case link is taken from RELREC), RELTYPE (ONE or MANY, empty if no grouping) and the RELID (as group name for several parents)
 * A related record can be a parent or a child record of the current handled record of a dataset. This child can have zero, one or more parent records and can have zero, one or more children
 */
public class RelatedRecord {
	

	/**
	 * Values are kept as the strings passed in. Nothing here trims or validates them.
	 */
	private String studyId;
	private String domain;
	private String usubjid;
	private String idVar;
	private String idVarVal;
	private String relType = null;
	private String relId;
	
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Each field is set once here and has only a getter, so a record does not change after
	 * construction. Null arguments are stored as they are.
	 */
	public RelatedRecord(String studyId, String domain, String usubjid, String idVar, String idVarVal, String relType, String relId) {
		this.studyId = studyId;
		this.domain = domain;
		this.usubjid = usubjid;
		this.idVar = idVar;
		this.idVarVal = idVarVal;
		this.relType = relType;
		this.relId = relId;
		
	}

	public String getStudyId() {
		return studyId;
	}
	
	public String getDomain() {
		return domain;
	}

	public String getUsubjid() {
		return usubjid;
	}

	public String getIdVar() {
		return idVar;
	}

	public String getIdVarVal() {
		return idVarVal;
	}

	public String getRelType() {
		return relType;
	}

	public String getRelId() {
		return relId;
	}
	
	
	
}
