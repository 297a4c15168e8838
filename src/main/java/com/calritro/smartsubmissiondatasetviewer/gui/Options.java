/*
 * Holds the viewer's settings as plain mutable fields with defaults: which data checks run, study
 * OID handling, string interning, a subject filter, the define version and the table font size.
 * Each field has a getter and a setter that return or store the value with no checks, so any range
 * or null rules must be kept by the callers. Nothing here loads or saves settings, and an instance
 * keeps them only while it is referenced.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.util.Vector;

import org.apache.log4j.Logger;

public class Options {

	private boolean checkDataTypeCorrectness = false;
	private boolean checkUsubjidSequenceCombination = false;
	private boolean checkUniqueUsubjidInDM = false;
	private boolean checkValuesAgainstReferenceRanges = false;
	private boolean checkAgeFromBirthday = false;
	private boolean checkUsubjidVersusDM = false;
	private boolean checkValueAgainstCodeList = false;
	/**
	 * Has no initializer, so it starts false like the other check flags.
	 */
	private boolean getSuppQualRecordsBackToParentDataset; // not included in
															// Options GUI
	private boolean sortByUsubjidSeq = false;
	/**
	 * Starts true, as do markRecordsWithComment and doStringInterning; every other boolean here
	 * starts false.
	 */
	private boolean checkStudyOID = true;
	private boolean skipStudyOIDIncompatibleDataSets = false;
	private boolean markRecordsWithComment = true;
	/**
	 * A free-form string; the setter accepts any name, null included.
	 */
	private String selectedStandard = "SDTM";
	private boolean doStringInterning = true;
	/**
	 * Starts at 0 and is stored as given by the setter, negative values included.
	 */
	private int maxStringLengthStringInterning = 0; // characters
	/**
	 * Starts as an empty vector rather than null, so it can be iterated before any filter is set.
	 */
	private Vector<String> currentlyFilteredSubjectsVector = new Vector<String>();
	private boolean applySubjectFilterOnLoading = false;
	/**
	 * This field and defineStudyOID both stay null until they are set, so readers must handle
	 * null.
	 */
	private String filterTitle = null;
	private String defineStudyOID = null;
	/**
	 * Starts at 1; the setter accepts any int.
	 */
	private int defineVersion = 1;
	private boolean useVTDXML = false;
	private boolean useDataCaching = false;
	/**
	 * Point size that starts at 12; the setter does not reject zero or negative sizes.
	 */
	private int tableFontSize = 12;

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Leaves every field at its declared default.
	 */
	public Options() {
	}

	public boolean isCheckDataTypeCorrectness() {
		return checkDataTypeCorrectness;
	}

	public void setCheckDataTypeCorrectness(boolean checkDataTypeCorrectness) {
		this.checkDataTypeCorrectness = checkDataTypeCorrectness;
	}

	public boolean isCheckUsubjidSequenceCombination() {
		return checkUsubjidSequenceCombination;
	}

	public void setCheckUsubjidSequenceCombination(
			boolean checkUsubjidSequenceCombination) {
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

	/**
	 * No lower or upper bound is applied to the stored length.
	 */
	public void setMaxStringLengthStringInterning(
			int maxStringLengthStringInterning) {
		this.maxStringLengthStringInterning = maxStringLengthStringInterning;
	}

	/**
	 * Returns the stored vector itself, so changes the caller makes to it alter these options
	 * directly.
	 */
	public Vector<String> getCurrentlyFilteredSubjectsVector() {
		return currentlyFilteredSubjectsVector;
	}

	/**
	 * Stores the given reference without copying. Passing null replaces the empty default, and
	 * later getter calls then return null.
	 */
	public void setCurrentlyFilteredSubjectsVector(
			Vector<String> currentlySelectedSubjectsVector) {
		this.currentlyFilteredSubjectsVector = currentlySelectedSubjectsVector;
	}

	public boolean isApplySubjectFilterOnLoading() {
		return applySubjectFilterOnLoading;
	}

	public void setApplySubjectFilterOnLoading(
			boolean applySubjectFilterOnLoading) {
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

	public boolean isGetSuppQualRecordsBackToParentDataset() {
		return getSuppQualRecordsBackToParentDataset;
	}

	public void setGetSuppQualRecordsBackToParentDataset(
			boolean getSuppQualRecordsBackToParentDataset) {
		this.getSuppQualRecordsBackToParentDataset = getSuppQualRecordsBackToParentDataset;
	}

}
