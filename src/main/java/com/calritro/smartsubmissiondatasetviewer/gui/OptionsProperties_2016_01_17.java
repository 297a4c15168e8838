/*
 * Keeps one shared, in-memory set of viewer options: validation switches, display switches,
 * web-service switches, memory and string-interning settings, table selection indexes, subject
 * filter data and values taken from the Define. getInstance creates the single object on first
 * use, and every later call returns that same object, so a value set by one caller is read by all
 * others. Each field is reached only through a plain getter and setter pair with no checks,
 * copying or side effects. Nothing here reads or writes a file, so values last only as long as the
 * loaded class and start again from the field defaults.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;

import java.util.Vector;

import org.apache.log4j.Logger;

public class OptionsProperties_2016_01_17 {

	private boolean displayADaMDatesAsISO8601=false; // show DTC (ISO 8601) instead of SAS Dates (ADaMs)
	
	/**
	 * The data checks all start false, so no check runs until a caller switches it on with its
	 * setter.
	 */
	private boolean checkDataTypeCorrectness=false;
	private boolean checkUsubjidSequenceCombination=false;
	private boolean checkUniqueUsubjidInDM=false;
	private boolean checkValuesAgainstReferenceRanges=false;
	private boolean checkAgeFromBirthday=false;
	private boolean checkUsubjidVersusDM=false;
	private boolean checkValueAgainstCodeList=false;
	private boolean checkDYValues=false;
	
	
	
	/**
	 * Starts false, and nothing in this class sets it to true.
	 */
	private boolean sortByUsubjidSeq=false;
	
	
	private boolean checkStudyOID=true; // user option whether validation should check the studyOID between Data and Metadata
	
	private boolean skipStudyOIDIncompatibleDataSets=false; // user option whether data sets that have Study OID different from the Define should be shown
	private boolean skipParentRecordDialog=false; // user option about showing the Dialog to be asked if user wants to see the parent data as well
	
	
    /**
     * These five display flags have no initializer, so Java sets them to false just as it does for
     * the explicit false defaults around them.
     */
    private boolean showDateOfFirstExposureDM;
    private boolean showDateOfLastExposureDM;
    private boolean showDYOnDTC;
    private boolean showVisitNameOnVisitNum;
    private boolean showVisitPlannedDayOnVisitNum;
	
    /**
     * Starts true, unlike the web-service switches below, which all start false.
     */
    private boolean useTESTCDFilter=true;

	/**
	 * Each web-service flag is stored on its own; nothing in this class ties one flag to another
	 * or turns one on when another changes.
	 */
	private boolean useLOINCWebservices=false;
	private boolean useMedLinePlusLOINCWebservices=false;
	private boolean useCDISCCTWebServices=false;
	private boolean useCDISCCTWebServicesTestName4TestCode=false; // use the test name for extracting the code and deciding whether a code is shown
	private boolean useCDISCCTUCUMWebServices=false;
	private boolean useUNITWebServices=false;
	private boolean useVSPOSWebServices=false;
    private boolean showEpochOnDTC=false;

    private boolean markRecordsWithComment=true;
    /**
     * Defaults to "SDTM"; setSelectedStandard stores any string, null included, without checking
     * it against a list.
     */
    private String selectedStandard = "SDTM";
	/**
	 * Interning starts on, and the length limit starts at 0; the class only stores these values,
	 * and the setter accepts any int, negative ones included.
	 */
	private boolean doStringInterning=true;
	private int maxStringLengthStringInterning=0;
	/**
	 * The starting value of 3 is only a default; its unit is not fixed here, and
	 * setMinMemoryNecessary stores any int.
	 */
	private int minMemoryNecessary=3;
	/**
	 * Starts false; only setMemoryProblem changes it, and nothing here sets it back on its own.
	 */
	private boolean memoryProblem=false;
	private boolean useTypedItemData=false;
	/**
	 * Both indexes start at -1, which is below any valid index of a zero-based list. Neither
	 * setter updates the other field, so a caller that wants the old value in previousTableIndex
	 * must read getCurrentTableIndex and pass it to setPreviousTableIndex before it calls
	 * setCurrentTableIndex.
	 */
	private int currentTableIndex=-1; 
	private int previousTableIndex=-1; 

	/**
	 * Default of 20; the unit and the comparison that uses it lie outside this class.
	 */
	private int fileSizeForFilteringSuggestion=20;
    private boolean getSuppQualRecordsBackToParentDataset=false;
	/**
	 * Starts as an empty Vector rather than null, so callers can iterate over it before any filter
	 * has been set. The setter can still replace it with null.
	 */
	private Vector<String> currentlyFilteredSubjectsVector = new Vector<String>();
	private boolean applySubjectFilterOnLoading=false;
	/**
	 * Both strings start null and stay null until their setters are called, so readers must handle
	 * null.
	 */
	private String filterTitle = null;
	private String defineStudyOID=null;
	/**
	 * Unlike the subject vector, these two Vectors have no initializer and are null until
	 * setDatasetCodesVector or setDatasetCategoriesVector is called.
	 */
	private Vector<DatasetTestCode> datasetCodesVector;
    private Vector<DatasetCategoryCode> datasetCategoriesVector;
	
	/**
	 * Starts at 1; setDefineVersion accepts any int without a range check.
	 */
	private int defineVersion=1;
	private boolean useVTDXML = false;
	private boolean useDataCaching = false;

	/**
	 * Default font size of 12, stored without bounds.
	 */
	private int tableFontSize=12;
    /**
     * Looked up once by the name shown, when the class loads, and shared by every instance.
     */
    static  Logger logger = Logger.getLogger("MYLOGGER");



	
	/**
	 * Null until the first getInstance call, then holds the one object for the rest of the run.
	 */
	private static OptionsProperties_2016_01_17 instance=null;
	
	/**
	 * Private, so getInstance is the only way to get an object; the field initializers above
	 * supply all starting values.
	 */
	private OptionsProperties_2016_01_17()
	{
		
	}

	/**
	 * Lazily creates the object on the first call and returns the same reference on every later
	 * call. There is no reset method, so the only way back to a default is to call a setter with
	 * that value.
	 */
	public static OptionsProperties_2016_01_17 getInstance()
	{
		if (instance==null)
			instance = new OptionsProperties_2016_01_17();
		
		return instance;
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

	public void setMaxStringLengthStringInterning(
			int maxStringLengthStringInterning) {
		this.maxStringLengthStringInterning = maxStringLengthStringInterning;
	}

	/**
	 * Returns the stored Vector itself, not a copy, so changes a caller makes to it are seen by
	 * every other user of the singleton.
	 */
	public Vector<String> getCurrentlyFilteredSubjectsVector() {
		return currentlyFilteredSubjectsVector;
	}

	/**
	 * Stores the caller's Vector by reference without copying it. Later edits the caller makes to
	 * that Vector show up here, and passing null replaces the empty default.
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

	/**
	 * Returns null until setDefineStudyOID has been called.
	 */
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

	public boolean isMemoryProblem() {
		return memoryProblem;
	}

	public void setMemoryProblem(boolean memoryProblem) {
		this.memoryProblem = memoryProblem;
	}

	public int getMinMemoryNecessary() {
		return minMemoryNecessary;
	}

	public void setMinMemoryNecessary(int minMemoryNecessary) {
		this.minMemoryNecessary = minMemoryNecessary;
	}

	public boolean isUseTypedItemData() {
		return useTypedItemData;
	}

	public void setUseTypedItemData(boolean useTypedItemData) {
		this.useTypedItemData = useTypedItemData;
	}

	public boolean isShowDateOfFirstExposureDM() {
		return showDateOfFirstExposureDM;
	}

	public void setShowDateOfFirstExposureDM(boolean showDateOfFirstExposureDM) {
		this.showDateOfFirstExposureDM = showDateOfFirstExposureDM;
	}

	public boolean isShowDateOfLastExposureDM() {
		return showDateOfLastExposureDM;
	}

	public void setShowDateOfLastExposureDM(boolean showDateOfLastExposureDM) {
		this.showDateOfLastExposureDM = showDateOfLastExposureDM;
	}

	public void setShowDYOnDTC(boolean showDYOnDTC) {
		this.showDYOnDTC = showDYOnDTC;
	}

	public boolean isShowDYOnDTC() {
		return showDYOnDTC;
	}

	public int getPreviousTableIndex() {
		return previousTableIndex;
	}

	public void setPreviousTableIndex(int previousTableIndex) {
		this.previousTableIndex = previousTableIndex;
	}

	public int getCurrentTableIndex() {
		return currentTableIndex;
	}

	/**
	 * Changes only currentTableIndex; previousTableIndex keeps whatever value it was last set to.
	 */
	public void setCurrentTableIndex(int currentTableIndex) {
		this.currentTableIndex = currentTableIndex;
	}

	public boolean isSkipParentRecordDialog() {
		return skipParentRecordDialog;
	}

	public void setSkipParentRecordDialog(boolean skipParentRecordDialog) {
		this.skipParentRecordDialog = skipParentRecordDialog;
	}

	public boolean isShowVisitNameOnVisitNum() {
		return showVisitNameOnVisitNum;
	}

	public void setShowVisitNameOnVisitNum(boolean showVisitNameOnVisitNum) {
		this.showVisitNameOnVisitNum = showVisitNameOnVisitNum;
	}

	public boolean isDisplayADaMDatesAsISO8601() {
		return displayADaMDatesAsISO8601;
	}

	public void setDisplayADaMDatesAsISO8601(boolean displayADaMDatesAsISO8601) {
		this.displayADaMDatesAsISO8601 = displayADaMDatesAsISO8601;
	}

	public boolean isUseTESTCDFilter() {
		return useTESTCDFilter;
	}

	public void setUseTESTCDFilter(boolean useTESTCDFilter) {
		this.useTESTCDFilter = useTESTCDFilter;
	}


	public boolean isUseLOINCWebservices() {
		return useLOINCWebservices;
		
	}

	public void setUseLOINCWebservices(boolean useLOINCWebservices) {
		this.useLOINCWebservices = useLOINCWebservices;
	}

	/**
	 * Returns null if setDatasetCodesVector has not yet been called, and otherwise the same Vector
	 * that was passed in.
	 */
	public Vector<DatasetTestCode> getDatasetCodesVector() {
		return datasetCodesVector;
	}

	/**
	 * Keeps the caller's Vector by reference, so later changes the caller makes to it are visible
	 * through the getter.
	 */
	public void setDatasetCodesVector(Vector<DatasetTestCode> datasetCodesVector) {
		this.datasetCodesVector = datasetCodesVector;
	}

	public Vector<DatasetCategoryCode> getDatasetCategoriesVector() {
		return datasetCategoriesVector;
	}

	/**
	 * Stores by reference in the same way as setDatasetCodesVector, and null is accepted.
	 */
	public void setDatasetCategoriesVector(
			Vector<DatasetCategoryCode> datasetCategoriesVector) {
		this.datasetCategoriesVector = datasetCategoriesVector;
	}

	public int getFileSizeForFilteringSuggestion() {
		return fileSizeForFilteringSuggestion;
	}

	public void setFileSizeForFilteringSuggestion(int fileSizeForFilteringSuggestion) {
		this.fileSizeForFilteringSuggestion = fileSizeForFilteringSuggestion;
	}

	public boolean isUseMedLinePlusLOINCWebservices() {
		return useMedLinePlusLOINCWebservices;
	}

	public void setUseMedLinePlusLOINCWebservices(
			boolean useMedLinePlusLOINCWebservices) {
		this.useMedLinePlusLOINCWebservices = useMedLinePlusLOINCWebservices;
	}

	public boolean isUseCDISCCTWebServices() {
		return useCDISCCTWebServices;
	}

	public void setUseCDISCCTWebServices(boolean useCDISCCTWebServices) {
		this.useCDISCCTWebServices = useCDISCCTWebServices;
	}

	public boolean isUseCDISCCTUCUMWebServices() {
		return useCDISCCTUCUMWebServices;
	}

	public void setUseCDISCCTUCUMWebServices(boolean useCDISCCTUCUMWebServices) {
		this.useCDISCCTUCUMWebServices = useCDISCCTUCUMWebServices;
	}

	/**
	 * The field name already begins with "get", so its accessor reads
	 * isGetSuppQualRecordsBackToParentDataset.
	 */
	public boolean isGetSuppQualRecordsBackToParentDataset() {
		return getSuppQualRecordsBackToParentDataset;
	}

	public void setGetSuppQualRecordsBackToParentDataset(boolean getSuppQualRecordsBackToParentDataset) {
		this.getSuppQualRecordsBackToParentDataset = getSuppQualRecordsBackToParentDataset;
	}

	public boolean isUseUNITWebServices() {
		return useUNITWebServices;
	}

	public void setUseUNITWebServices(boolean useUNITWebServices) {
		this.useUNITWebServices = useUNITWebServices;
	}

	public boolean isUseVSPOSWebServices() {
		return useVSPOSWebServices;
	}

	public void setUseVSPOSWebServices(boolean useVSPOSWebServices) {
		this.useVSPOSWebServices = useVSPOSWebServices;
	}

	/**
	 * Stored apart from useCDISCCTWebServices; this flag can be true while that one is false, and
	 * any caller that needs both must check both.
	 */
	public boolean isUseCDISCCTWebServicesTestName4TestCode() {
		return useCDISCCTWebServicesTestName4TestCode;
	}

	public void setUseCDISCCTWebServicesTestName4TestCode(
			boolean useCDISCCTWebServicesTestName4TestCode) {
		this.useCDISCCTWebServicesTestName4TestCode = useCDISCCTWebServicesTestName4TestCode;
	}

	public boolean isShowEpochOnDTC() {
		return showEpochOnDTC;
	}

	public void setShowEpochOnDTC(boolean showEpochOnDTC) {
		this.showEpochOnDTC = showEpochOnDTC;
	}

	/**
	 * Starts false like the other data checks declared at the top of the class.
	 */
	public boolean isCheckDYValues() {
		return checkDYValues;
	}

	public void setCheckDYValues(boolean checkDYValues) {
		this.checkDYValues = checkDYValues;
	}

	public boolean isShowVisitPlannedDayOnVisitNum() {
		return showVisitPlannedDayOnVisitNum;
	}

	/**
	 * Each call just overwrites the value, so the last caller to set it wins for every reader of
	 * the singleton.
	 */
	public void setShowVisitPlannedDayOnVisitNum(boolean showVisitPlannedDayOnVisitNum) {
		this.showVisitPlannedDayOnVisitNum = showVisitPlannedDayOnVisitNum;
	}

	
}
