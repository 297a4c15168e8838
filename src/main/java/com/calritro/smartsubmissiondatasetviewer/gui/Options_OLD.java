/*
 * Holds viewer settings with no logic of its own. These cover check switches, sorting, study OID
 * handling, the selected standard, string interning, subject filtering, define version, XML
 * parsing, caching and table font size. Each field is read and written through a getter and setter
 * pair that does no validation, so any value set is returned unchanged. The field initialisers
 * supply the defaults, such as SDTM as the standard, study OID checking on and a font size of 12.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.util.Vector;

import org.apache.log4j.Logger;

public class Options_OLD {
	
	// checks section
	private boolean checkDataTypeCorrectness = false;
	private boolean checkUsubjidSequenceCombination = false;
	private boolean checkUniqueUsubjidInDM = false;
	
	/**
	 * These check switches, like the two above, start false, so no such check runs until a setter
	 * turns it on.
	 */
	private boolean checkValuesAgainstReferenceRanges = false;
	private boolean checkAgeFromBirthday = false;
	private boolean checkUsubjidVersusDM = false;
	private boolean checkValueAgainstCodeList = false;

	// other section
	private boolean sortByUsubjidSeq = false;  // default: false
	/**
	 * Unlike the other checks, study OID checking starts enabled, while skipping incompatible
	 * datasets starts disabled.
	 */
	private boolean checkStudyOID = true;
	private boolean skipStudyOIDIncompatibleDataSets = false;
	/**
	 * Record marking starts on and sorting starts off; both are changed only through their
	 * setters.
	 */
	private boolean markRecordsWithComment = true;
	private String selectedStandard = "SDTM";  // default: SDTM

	private boolean doStringInterning = true;  // default: true
	/**
	 * Paired with doStringInterning; the limit starts at 0 and is stored without any range check,
	 * so negative values are accepted as given.
	 */
	private int maxStringLengthStringInterning = 0;  // default: 0
	
	/**
	 * Starts as an empty vector rather than null, and the getter hands out this same instance, so
	 * callers who add subjects change the stored filter directly.
	 */
	private Vector<String> currentlyFilteredSubjectsVector = new Vector<String>();
	private boolean applySubjectFilterOnLoading = false;
	/**
	 * The filter title and the define study OID both start null, so readers must allow for null
	 * until a setter runs.
	 */
	private String filterTitle = null;
	
	private String defineStudyOID = null;
	
	/**
	 * The define version starts at 1 and accepts any int.
	 */
	private int defineVersion = 1;
	
	private boolean useVTDXML = false; 
	private boolean useDataCaching = false; 
	/**
	 * The font size defaults to 12 and is not bounded by the setter.
	 */
	private int tableFontSize = 12;  
	   
	static Logger logger = Logger.getLogger("MYLOGGER");

	
	/*
	 * getters and setters
	 */
	public boolean isCheckDataTypeCorrectness() {
		return checkDataTypeCorrectness;
	}
	public void setCheckDataTypeCorrectness(boolean checkDataTypeCorrectness) {
		this.checkDataTypeCorrectness = checkDataTypeCorrectness;
	}
	
	public boolean isCheckUsubjidSequenceCombination() {
		return checkUsubjidSequenceCombination;
	}
	public void setCheckUsubjidSequenceCombination(boolean checkUsubjidSequenceCombination) {
		this.checkUsubjidSequenceCombination = checkUsubjidSequenceCombination;
	}
	public boolean isCheckUniqueUsubjidInDM() {
		return checkUniqueUsubjidInDM;
	}
	public void setCheckUniqueUsubjidInDM(boolean checkUniqueUsubjidInDM) {
		this.checkUniqueUsubjidInDM = checkUniqueUsubjidInDM;
	}
	public boolean isCheckValuesAgainstReferenceRanges() {
		return checkValuesAgainstReferenceRanges;
	}
	public void setCheckValuesAgainstReferenceRanges(
			boolean checkValuesAgainstReferenceRanges) {
		this.checkValuesAgainstReferenceRanges = checkValuesAgainstReferenceRanges;
	}
	public boolean isCheckAgeFromBirthday() {
		return checkAgeFromBirthday;
	}
	public void setCheckAgeFromBirthday(boolean checkAgeFromBirthday) {
		this.checkAgeFromBirthday = checkAgeFromBirthday;
	}
	public boolean isUseVTDXML() {
		return useVTDXML;
	}
	public void setUseVTDXML(boolean useVTDXML) {
		this.useVTDXML = useVTDXML;
	}
	public boolean isCheckUsubjidVersusDM() {
		return checkUsubjidVersusDM;
	}
	public void setCheckUsubjidVersusDM(boolean checkUsubjidVersusDM) {
		this.checkUsubjidVersusDM = checkUsubjidVersusDM;
	}
	public boolean isCheckValueAgainstCodeList() {
		return checkValueAgainstCodeList;
	}
	public void setCheckValueAgainstCodeList(boolean checkValueAgainstCodeList) {
		this.checkValueAgainstCodeList = checkValueAgainstCodeList;
	}
	public boolean isSortByUsubjidSeq() {
		return sortByUsubjidSeq;
	}
	public void setSortByUsubjidSeq(boolean sortByUsubjidSeq) {
		this.sortByUsubjidSeq = sortByUsubjidSeq;
	}
	public boolean isUseDataCaching() {
		return useDataCaching;
	}
	public void setUseDataCaching(boolean useDataCaching) {
		this.useDataCaching = useDataCaching;
	}
	public boolean isMarkRecordsWithComment() {
		return markRecordsWithComment;
	}
	public void setMarkRecordsWithComment(boolean markRecordsWithComment) {
		this.markRecordsWithComment = markRecordsWithComment;
	}
	public int getDefineVersion() {
		return defineVersion;
	}
	public void setDefineVersion(int defineVersion) {
		this.defineVersion = defineVersion;
	}
	public String getSelectedStandard() {
		return selectedStandard;
	}
	public void setSelectedStandard(String selectedStandard) {
		this.selectedStandard = selectedStandard;
	}
	public int getTableFontSize() {
		return tableFontSize;
	}
	public void setTableFontSize(int tableFontSize) {
		this.tableFontSize = tableFontSize;
	}
	public boolean isDoStringInterning() {
		return doStringInterning;
	}
	public void setDoStringInterning(boolean doStringInterning) {
		this.doStringInterning = doStringInterning;
	}
	public int getMaxStringLengthStringInterning() {
		return maxStringLengthStringInterning;
	}
	public void setMaxStringLengthStringInterning(int maxStringLengthStringInterning) {
		this.maxStringLengthStringInterning = maxStringLengthStringInterning;
	}

	public Vector<String> getCurrentlyFilteredSubjectsVector() {
		return currentlyFilteredSubjectsVector;
	}

	/**
	 * Stores the given vector itself rather than a copy; passing null replaces the empty default,
	 * and the getter then returns null.
	 */
	public void setCurrentlyFilteredSubjectsVector(
			Vector<String> currentlySelectedSubjectsVector) {
		this.currentlyFilteredSubjectsVector = currentlySelectedSubjectsVector;
	}

	public boolean isApplySubjectFilterOnLoading() {
		return applySubjectFilterOnLoading;
	}

	public void setApplySubjectFilterOnLoading(boolean applySubjectFilterOnLoading) {
		this.applySubjectFilterOnLoading = applySubjectFilterOnLoading;
	}

	public String getFilterTitle() {
		return filterTitle;
	}

	public void setFilterTitle(String filterTitle) {
		this.filterTitle = filterTitle;
	}
	public boolean isCheckStudyOID() {
		return checkStudyOID;
	}
	public void setCheckStudyOID(boolean checkStudyOID) {
		this.checkStudyOID = checkStudyOID;
	}
	public String getDefineStudyOID() {
		return defineStudyOID;
	}
	/**
	 * Stored as given; null is allowed and is the initial value.
	 */
	public void setDefineStudyOID(String defineStudyOID) {
		this.defineStudyOID = defineStudyOID;
	}

	public boolean isSkipStudyOIDIncompatibleDataSets() {
		return skipStudyOIDIncompatibleDataSets;
	}

	public void setSkipStudyOIDIncompatibleDataSets(
			boolean skipStudyOIDIncompatibleDataSets) {
		this.skipStudyOIDIncompatibleDataSets = skipStudyOIDIncompatibleDataSets;
	}
	
}
