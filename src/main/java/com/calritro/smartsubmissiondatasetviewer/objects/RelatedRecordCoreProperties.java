/*
 * Collects the display fields of one related record and renders them as an HTML table header and a
 * matching data row for a tooltip. Every field starts null and is filled through setters. defClass
 * must be set before either render method is called, because both call equals on it. Header and
 * row build their columns in the same order: study, dataset, subject, the domain's sequence
 * number, a topic column chosen by class, visit, the domain datetime and two class-dependent
 * columns. The two methods must therefore be changed together to keep the cells aligned.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

/**
 * Objects of this class are created, if a relationship is established between two records. The content is used to show core properties or enriched properties in TOOLTIPS for the parent / child
 */
public class RelatedRecordCoreProperties {
	
	
	private String datasetName;
	private String studyId;
	private String domain;
	private String usubjid;
	/**
	 * The render methods compare this with the exact uppercase strings INTERVENTIONS, EVENTS and
	 * FINDINGS.
	 */
	private String defClass;
	private String sequenceNumber;
	private String visitName;
	private String visitNum;
	private String visitDy;
	/**
	 * dtc, stdtc and endtc fill the columns headed by the domain prefix plus DTC, STDTC and ENDTC,
	 * and are shown as given without reformatting.
	 */
	private String dtc;
	private String stdtc;
	private String endtc;
	private String term;
	private String trt;
	private String testcd;
	private String testName;
	private String orres;
	private String orresu;
	private String stresc;
	private String stresu;
	
	public String getDatasetName() {
		return datasetName;
	}
	
	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}
	
	public String getUsubjid() {
		return usubjid;
	}
	
	public void setUsubjid(String usubjid) {
		this.usubjid = usubjid;
	}
	
	public String getDefClass() {
		return defClass;
	}

	public void setDefClass(String defClass) {
		this.defClass = defClass;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getVisitName() {
		return visitName;
	}
	
	public void setVisitName(String visitName) {
		this.visitName = visitName;
	}
	
	public String getVisitNum() {
		return visitNum;
	}
	
	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}
	
	public String getVisitDy() {
		return visitDy;
	}
	
	public void setVisitDy(String visitDy) {
		this.visitDy = visitDy;
	}
	
	public String getDtc() {
		return dtc;
	}
	
	public void setDtc(String dtc) {
		this.dtc = dtc;
	}
	
	public String getStdtc() {
		return stdtc;
	}
	
	public void setStdtc(String stdtc) {
		this.stdtc = stdtc;
	}
	
	public String getEndtc() {
		return endtc;
	}
	
	public void setEndtc(String endtc) {
		this.endtc = endtc;
	}
	
	public String getTerm() {
		return term;
	}
	
	public void setTerm(String term) {
		this.term = term;
	}
	
	public String getTrt() {
		return trt;
	}
	
	public void setTrt(String trt) {
		this.trt = trt;
	}
	
	public String getTestcd() {
		return testcd;
	}
	
	public void setTestcd(String testcd) {
		this.testcd = testcd;
	}
	
	public String getOrres() {
		return orres;
	}
	
	public void setOrres(String orres) {
		this.orres = orres;
	}
	
	public String getOrresu() {
		return orresu;
	}
	
	public void setOrresu(String orresu) {
		this.orresu = orresu;
	}
	
	public String getStresc() {
		return stresc;
	}
	
	public void setStresc(String stresc) {
		this.stresc = stresc;
	}
	
	public String getStresu() {
		return stresu;
	}
	
	public void setStresu(String stresu) {
		this.stresu = stresu;
	}
	
	/**
	 * Column titles are built from the domain prefix. For domain LB and class FINDINGS the header
	 * reads Study ID, Dataset, Subject ID, LBSEQ, LBTESTCD/TEST, VISITNUM/VISIT, LBDTC,
	 * LBORRES/LBORRESU and LBSTRESC/LBSTRESU.
	 */
	public String getHTMLRowHeader() {
		
		String htmlRowHeader = "<tr>";
		htmlRowHeader += "<td><b>Study ID</b></td>";
		htmlRowHeader += "<td><b>Dataset</b></td>";
		htmlRowHeader += "<td><b>Subject ID</b></td>";
		htmlRowHeader += "<td><b>" + domain + "SEQ" + "</b></td>";
		
		if (defClass.equals("INTERVENTIONS")) {
			htmlRowHeader += "<td><b>" + domain + "TRT" + "</b></td>";
		} else if (defClass.equals("EVENTS")) {
			htmlRowHeader += "<td><b>" + domain + "TERM" + "</b></td>";
		} else if (defClass.equals("FINDINGS")) {
			htmlRowHeader += "<td><b>" + domain + "TESTCD/" + "<br/>" + "TEST"+ "</b></td>";
		} else {
			htmlRowHeader += "<td/>";
		}
		
		htmlRowHeader += "<td><b>VISITNUM/<br/>VISIT</b></td>";
		htmlRowHeader += "<td><b>" + domain + "DTC" + "</b></td>";
		// The last two header cells are always opened and closed; for other classes they stay
		// empty.
		htmlRowHeader += "<td><b>";
		if (defClass.equals("INTERVENTIONS") || defClass.equals("EVENTS")) {
			htmlRowHeader += domain + "STDTC";
		} else if (defClass.equals("FINDINGS")) {
			htmlRowHeader += domain + "ORRES/<br/>" +domain + "ORRESU";
		}
		htmlRowHeader += "</b></td>";
		htmlRowHeader += "<td><b>";
		if (defClass.equals("INTERVENTIONS") || defClass.equals("EVENTS")) {
			htmlRowHeader += domain + "ENDTC";
		} else if (defClass.equals("FINDINGS")) {
			htmlRowHeader += domain + "STRESC/<br/>" +domain + "STRESU";
		}
		htmlRowHeader += "</b></td>";
		htmlRowHeader += "</tr>";
		
		return htmlRowHeader;
	}

	/**
	 * The first four cells concatenate their fields without null checks, so an unset value shows
	 * as the text null.
	 */
	public String getHTMLRow() {
		String htmlRow = "<tr>";
		htmlRow += "<td>" + this.studyId + "</td>";
		htmlRow += "<td>" + this.datasetName + "</td>";
		htmlRow += "<td>" + this.usubjid + "</td>";
		htmlRow += "<td>" + this.sequenceNumber + "</td>";
		
		if (defClass.equals("INTERVENTIONS")) {
			htmlRow += "<td>";
			if (trt != null) htmlRow += this.trt;
			htmlRow += "</td>";
		} else if (defClass.equals("EVENTS")) {
			htmlRow += "<td>";
			if (term != null) htmlRow += this.term;
			htmlRow += "</td>";
		} else if (defClass.equals("FINDINGS")) {
			htmlRow += "<td>";
			// Only the first value of each pair is checked. A set testcd with a null testName
			// prints (null), and the same holds for visitName, orresu and stresu.
			if (testcd != null) htmlRow += this.testcd + "<br/>(" + this.testName + ")";
			htmlRow += "</td>";
			
		} else {
			htmlRow += "<td/>";
		}
		
		htmlRow += "<td>";
		if (visitNum != null) htmlRow += this.visitNum + "<br/>(" + this.visitName + ")";
		htmlRow += "</td>";
		htmlRow += "<td>";
		if (dtc != null) htmlRow += this.dtc;
		htmlRow += "</td>";
		// For INTERVENTIONS and EVENTS these two cells carry the start and end datetimes. For
		// FINDINGS they carry the original and standard results, each with its unit beneath.
		if (defClass.equals("INTERVENTIONS") || defClass.equals("EVENTS")) {
			htmlRow += "<td>";
			if (stdtc != null) htmlRow += this.stdtc;
			htmlRow += "</td>";
		} else if (defClass.equals("FINDINGS")) {
			htmlRow += "<td>";
			if (orres != null) htmlRow += this.orres + "<br/>" + this.orresu;
			htmlRow += "</td>";
		}
		if (defClass.equals("INTERVENTIONS") || defClass.equals("EVENTS")) {
			htmlRow += "<td>";
			if (endtc != null) htmlRow += this.endtc;
			htmlRow += "</td>";
		} else if (defClass.equals("FINDINGS")) {
			htmlRow += "<td>";
			if (stresc != null) htmlRow += this.stresc + "<br/>" + this.stresu;
			htmlRow += "</td>";
		}
		
		htmlRow += "</tr>";
		
		return htmlRow;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	
	
	
	
	

}
