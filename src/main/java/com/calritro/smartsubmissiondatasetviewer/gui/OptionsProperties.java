/*
 * Holds the viewer's application-wide settings and shared working data in a single lazily created
 * instance reached through getInstance, because the constructor is private. Most members are
 * boolean switches for data checks, display add-ons and web service lookups, each with a plain
 * getter and setter; the only setter with a side effect is setMedDRADirectory, which also logs the
 * new path. The same instance also carries data that one part of the program fills and another
 * reads later, such as subject information, visit mappings, code lists, CORE rule choices and
 * table indexes. Collections pass by reference both ways, so a change made to a returned list is
 * seen by every other caller. The define version and data file type are int codes taken from
 * public int fields declared alongside them.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCLibraryCodeList;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCVariableCDISCLibraryDiscrepancy;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CORERuleDefinition;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DefineStandard;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TestCodeTestName;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class containing various options and properties for the GUI
 * 
 */
public class OptionsProperties {

	/**
	 * Starts false like every boolean below that has an initialiser of false or none at all; Java
	 * gives an uninitialised boolean field the value false, so only the fields set to true here
	 * are on before a setter runs.
	 */
	private boolean displayADaMDatesAsISO8601 = false;

	/**
	 * The check switches in this group start off, so none of these checks is enabled until its
	 * setter is called with true.
	 */
	private boolean checkDataTypeCorrectness = false;
	private boolean checkUsubjidSequenceCombination = false;
	private boolean checkUniqueUsubjidInDM = false;
	private boolean checkValuesAgainstReferenceRanges = false;
	private boolean checkAgeFromBirthday = false;
	private boolean checkUsubjidVersusDM = false;
	private boolean checkValueAgainstCodeList = false;
	private boolean checkVisitVisitNum = false;

	private boolean checkDYValues = false;
	/**
	 * Has no initialiser, so it starts as false like the explicitly initialised check switches
	 * around it.
	 */
	private boolean checkSTRESNSTRESCRelationship;

	private boolean checkStatOrresRelationship = false;

	private boolean sortByUsubjidSeq = false;

	/**
	 * One of the switches that starts true, so the define.xml versus dataset OID comparison is on
	 * unless turned off through setCheckStudyOID.
	 */
	private boolean checkStudyOID = true;	// define xml vs dataset OID/GUID

	private boolean skipStudyOIDIncompatibleDataSets = false;

	private boolean skipParentRecordDialog = false;

	/**
	 * Defaults to 10; setToolTipDisplaySeconds stores any int, including zero or a negative value,
	 * without checking it.
	 */
	private int toolTipDisplaySeconds = 10;

	private boolean showRecordNumberInFirstColumn = false;

	private boolean useDatasetJSONInternalMetadata = false;
	
	private boolean skipXPTQuestion = false;

	/**
	 * These display switches and showDYOnDTC, the visit and arm switches below and
	 * highlightLastObservationExposure have no initialiser, so all of them start as false.
	 */
	private boolean showDateOfFirstExposureDM;
	private boolean showDateOfLastExposureDM;

	private boolean showDYOnDTC;

	private boolean showVisitNameOnVisitNum;
	private boolean showVisitPlannedDayOnVisitNum;

	private boolean showArmNameOnArmCode;

	private boolean highlightLastObservationExposure;

	/**
	 * Starts true, unlike most switches in this class, so this option is on until
	 * setAllowMoreThanOneBaselineRecord(false) is called.
	 */
	private boolean allowMoreThanOneBaselineRecord = true;

	private boolean useTESTCDFilter = true;

	/**
	 * Of the three LOINC switches only useMedLinePlusLOINCWebservices starts true; the plain and
	 * extended ones start false.
	 */
	private boolean useLOINCWebservices = false;
	private boolean useExtendedLOINCWebservices = false;
	private boolean useMedLinePlusLOINCWebservices = true;

	/**
	 * All the UCUM, CDISC CT, unit, position and STRESC web service switches in this block start
	 * false.
	 */
	private boolean checkUCUMUnitNecessity = false;
	private boolean useCDISCCTWebServices = false;
	private boolean useCDISCCTWebServicesTestName4TestCode = false;
	private boolean useCDISCCTUCUMWebServices = false;
	private boolean useNLMUCUMConversionValidation = false;

	private boolean useUNITWebServices = false;
	private boolean useVSPOSWebServices = false;
	private boolean useSTRESCWebServices = false;

	private boolean showFHIRSource = false;
	private boolean showAuditRecords = false;

	private boolean showEpochOnDTC = false;

	private boolean showTestNameOnTestCode = false;

	/**
	 * Both trust switches start true, so their setters are only needed to turn them off.
	 */
	private boolean trustRFXSTDTC = true;
	private boolean trustRFXENDTC = true;

	private boolean markRecordsWithComment = true;		// mark comment field column(s) if not empty

	/**
	 * Defaults to "SDTM"; setSelectedStandard stores whatever String it gets, null included,
	 * without checking it against a list of standards.
	 */
	private String selectedStandard = "SDTM";

	// CDISC Library Webservices related

	private String cdiscImplementationGuide;
	/**
	 * This field and cdiscImplementationGuide have no initialiser, so both are null until their
	 * setters run, and readers must allow for null.
	 */
	private String cdiscImplementationGuideVersion;

	// CDISC Library webservices variables
	private boolean checkVariablesUsingCDISCLibraryCheck = false;
	/**
	 * The three CDISC Library check and report switches start false.
	 */
	private boolean checkCDISCCTCDISCLibrary = false;
	private boolean createCDISCLibraryReport = false;

	/**
	 * Null until setCdiscCTVersion is called.
	 */
	private String cdiscCTVersion;

	/**
	 * Holds the key as given and is null until set; it is read and written through
	 * getCdiscLibraryAPIKey and setCdiscLibraryAPIKey, whose names do not match the field name.
	 */
	private String apikey;

	/**
	 * Interning starts on, with maxStringLengthStringInterning at 0 until a setter changes it.
	 */
	private boolean doStringInterning = true;
	private int maxStringLengthStringInterning = 0;

	// whether memory problems were encountered 
	private boolean memoryProblem = false;

	/**
	 * Defaults to 3; setMinMemoryNecessary accepts any int without a range check.
	 */
	private int minMemoryNecessary = 3;	//  minimum amount of memory that needs to be available to be able to use the viewer

	// whether typed values are to be read from define.xml
	private boolean useTypedItemData = false;

	/**
	 * Both indexes start at -1, a value no zero-based index can take, and stay there until their
	 * setters store a real one.
	 */
	private int currentTableIndex = -1;
	private int previousTableIndex = -1;

	/**
	 * Defaults to 20; the setter stores any int unchecked.
	 */
	private int fileSizeForFilteringSuggestion = 20;

	private boolean moveSuppQualRecordsBackToParentDataset = false;

	private boolean showActArmCDOnUsubjectId = false;
	private boolean showAgeOnUsubjId = false;
	private boolean showSexOnUsubjId = false;
	private boolean showSubjectIdOnUsubjId = false;

	/**
	 * Null until setLastDirectoryUsed runs, so getLastDirectoryUsed returns null on first use.
	 */
	private File lastDirectoryUsed = null;

	// usubjid is key, SubjectInformation contains info from ADSL/DM
	private HashMap<String, SubjectInformation> subjectInformationHashMap;

	// hashmap of visit number keys and visit name values, used when Define.xml cannot be read
	// to show visit names on visit num
	private HashMap<String, String> visitNumVisitNameHashMap;

	/**
	 * This field, whoDrugDirectory and defineFile all start null and stay null until their setters
	 * are called.
	 */
	private File medDRADirectory = null;
	private File whoDrugDirectory = null;

	private File defineFile = null;

	// CORE validation
	private boolean performCOREValidation = false;

	/**
	 * The CORE report and violation display switches start false, as does performCOREValidation
	 * above them.
	 */
	private boolean createCOREExtendedJSONReport = false;

	private boolean createCOREExcelReport = false;

	private boolean showCOREViolationsInDataset = false;

	/**
	 * These CORE collections and the local rules directory have no initial value, so their getters
	 * return null until a setter supplies a list, unlike the CDISC Library lists further down,
	 * which start empty.
	 */
	private ArrayList<File> localCOREYAMLJSONFiles;
	private File lastDirectoryWithLocalCORERules = null;

	/**
	 * Stores the list object passed to setSelectedCORERulesById, not a copy of it.
	 */
	private ArrayList<String> selectedCORERulesById;

	private ArrayList<CORERuleDefinition> coreRuleDefinitions;

	/**
	 * Both CORE option switches start false.
	 */
	private boolean useDatasetSpecializationsCORE = false;
	private boolean useLocalRulesCORE = false;

	// CDISC Library Webservices
	private boolean cdiscLibraryEnabled = true;
	/**
	 * Starts false, while cdiscLibraryEnabled above starts true.
	 */
	private boolean showCDISCLibraryToolTipsOnVariables = false;

	// variable-level CDISC Library report
	private ArrayList<CDISCVariableCDISCLibraryDiscrepancy> cdiscLibraryDiscrepancies = new ArrayList<CDISCVariableCDISCLibraryDiscrepancy>();

	/**
	 * Starts as an empty vector, so getCurrentlyFilteredSubjectsVector returns a non-null value
	 * until the setter is handed null.
	 */
	private Vector<String> currentlyFilteredSubjectsVector = new Vector<String>();
	
	/**
	 * Starts false; filterTitle below starts null.
	 */
	private boolean applySubjectFilterOnLoading = false;
	
	private String filterTitle = null;
	
	/**
	 * Null until setDefineStudyOID stores a value.
	 */
	private String defineStudyOID = null;

	/**
	 * Both vectors start null, so readers get null until the setters run.
	 */
	private Vector<DatasetTestCode> datasetCodesVector;
	private Vector<DatasetCategoryCode> datasetCategoriesVector;

	/**
	 * Both lookup objects start null until setTestCodeTestName and setTrialArmCodeTrialArmNames
	 * store them.
	 */
	private TestCodeTestName testCodeTestName;
	private TrialArmCodeTrialArmName trialArmCodeTrialArmNames;

	// for variable check using CDISC Library
	private Vector<CDISCLibraryCodeList> cdiscLibraryCodeLists = new Vector<CDISCLibraryCodeList>();

	/**
	 * log4j hands back the same Logger for the same name, so every class that asks for "MYLOGGER"
	 * shares this logger's level and appenders.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Null until the first getInstance call creates the single instance.
	 */
	private static OptionsProperties instance = null;

	/**
	 * These three public int fields give defineVersion its possible values 1, 2 and 3; being
	 * instance fields, they are read through the singleton.
	 */
	public int define_version_1 = 1;
	public int define_version_2_0 = 2;
	public int define_version_2_1 = 3;

	/**
	 * Starts at the value of define_version_1, which is 1; this works because field initialisers
	 * run top to bottom and define_version_1 is declared above this line.
	 */
	private int defineVersion = define_version_1;	// default

	/**
	 * Both switches start false.
	 */
	private boolean useVTDXML = false;
	private boolean useDataCaching = false;

	/**
	 * Null until setStandardsList runs.
	 */
	private ArrayList<DefineStandard> standardsList;	// from define.xml

	/**
	 * Defaults to 12; setTableFontSize does not check the size it is given.
	 */
	private int tableFontSize = 12; 	// default 12

	/**
	 * Four public int codes for the data file type, with the values 0, 1, 2 and 3.
	 */
	public int XMLTYPE = 0;		// fixed constant
	public int JSONTYPE = 1;
	public int NDJSONTYPE = 2;	// newline-delimited JSON - must be read differently
	public int CSVTYPE = 3;
	
	/**
	 * Starts as JSONTYPE, 1; JSONTYPE must stay declared above this line, because Java rejects a
	 * forward reference by simple name in a field initialiser.
	 */
	private int dataFileType = JSONTYPE;		// data file type (not define type); see constants - JSON default
	
	// delimiters and settings used in CSV write -> defaults for read
	private String csvFieldDelimiter;
	/**
	 * The three CSV switches start false, and csvFieldDelimiter above has no initialiser, so it is
	 * null until setCsvFieldDelimiter runs.
	 */
	private boolean csvStringsInSingleOrDoubleQuotes = false;
	private boolean csvFirstLineAreVariableNames = false;
	private boolean csvSecondLineAreVariableLabels = false;

	/**
	 * Null until setDefineXMLUserStylesheetLocation is called.
	 */
	private String defineXMLUserStylesheetLocation = null;

	/**
	 * Starts true.
	 */
	private boolean onlyShowApplicableCORERulesForIGandVersion = true;

	/**
	 * Both display strings end with a space, and no setter is declared for either, so they keep
	 * these values.
	 */
	private String embeddedImageDisplayString = "IMAGE ";
	private String embeddedJSONObjectDisplayString = "EMBEDDED JSON ";

	/**
	 * Constructor
	 */
	private OptionsProperties() {}

	/**
	 * Get instance
	 * @return {@link OptionsProperties}
	 */
	public static OptionsProperties getInstance() {
		// The instance is built on the first call, and every later call returns that same object,
		// so every caller shares one set of values.
		if (instance == null) {
			instance = new OptionsProperties();
		}

		// Callers get a shared object rather than a copy, so a setter call in one place changes
		// what every other reader sees.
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

	public void setCheckValuesAgainstReferenceRanges(boolean checkValuesAgainstReferenceRanges) {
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

	/**
	 * The parameter name differs from the field, but the value goes straight into useDataCaching.
	 */
	public void setUseDataCaching(boolean useCaching) {
		this.useDataCaching = useCaching;
	}

	public boolean isMarkRecordsWithComment() {
		return markRecordsWithComment;
	}

	/**
	 * Writes markRecordsWithComment even though the parameter is named markCommentFields.
	 */
	public void setMarkRecordsWithComment(boolean markCommentFields) {
		this.markRecordsWithComment = markCommentFields;
	}

	public int getDefineVersion() {
		return defineVersion;
	}

	/**
	 * Accepts any int; only 1, 2 and 3 match the define version fields, and nothing here checks
	 * for another value.
	 */
	public void setDefineVersion(int defineVersion) {
		this.defineVersion = defineVersion;
	}

	public String getSelectedStandard() {
		return selectedStandard;
	}

	/**
	 * A null here replaces the "SDTM" default with null.
	 */
	public void setSelectedStandard(String selectedStandard) {
		this.selectedStandard = selectedStandard;
	}

	public int getTableFontSize() {
		return tableFontSize;
	}

	/**
	 * Stores the size as given, without a lower or upper bound.
	 */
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
	 * Stores any int, 0 and negative values included.
	 */
	public void setMaxStringLengthStringInterning(int maxStringLengthStringInterning) {
		this.maxStringLengthStringInterning = maxStringLengthStringInterning;
	}

	/**
	 * Returns the stored vector itself, so adding or removing subjects through the result changes
	 * the shared filter.
	 */
	public Vector<String> getCurrentlyFilteredSubjectsVector() {
		return currentlyFilteredSubjectsVector;
	}
	
	/**
	 * Keeps the caller's vector by reference, so later changes the caller makes to it also show up
	 * here; passing null leaves the getter returning null.
	 */
	public void setCurrentlyFilteredSubjectsVector(Vector<String> currentlySelectedSubjectsVector) {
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
	
	/**
	 * Null is accepted and is the starting value.
	 */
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
	 * Stores the OID as given, null included.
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

	public boolean isMemoryProblem() {
		return memoryProblem;
	}

	public void setMemoryProblem(boolean memoryProblem) {
		this.memoryProblem = memoryProblem;
	}

	public int getMinMemoryNecessary() {
		return minMemoryNecessary;
	}

	/**
	 * No range check, so a zero or negative minimum is stored unchanged.
	 */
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

	/**
	 * Any int is stored; -1 is the starting value.
	 */
	public void setPreviousTableIndex(int previousTableIndex) {
		this.previousTableIndex = previousTableIndex;
	}

	public int getCurrentTableIndex() {
		return currentTableIndex;
	}

	/**
	 * Any int is stored, including -1.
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
	 * Null until setDatasetCodesVector has run.
	 */
	public Vector<DatasetTestCode> getDatasetCodesVector() {
		return datasetCodesVector;
	}

	/**
	 * Keeps a reference to the caller's vector rather than a copy.
	 */
	public void setDatasetCodesVector(Vector<DatasetTestCode> datasetCodesVector) {
		this.datasetCodesVector = datasetCodesVector;
	}

	public Vector<DatasetCategoryCode> getDatasetCategoriesVector() {
		return datasetCategoriesVector;
	}

	/**
	 * Keeps a reference to the caller's vector rather than a copy.
	 */
	public void setDatasetCategoriesVector(Vector<DatasetCategoryCode> datasetCategoriesVector) {
		this.datasetCategoriesVector = datasetCategoriesVector;
	}

	public int getFileSizeForFilteringSuggestion() {
		return fileSizeForFilteringSuggestion;
	}

	/**
	 * Any int is stored; the default is 20.
	 */
	public void setFileSizeForFilteringSuggestion(int fileSizeForFilteringSuggestion) {
		this.fileSizeForFilteringSuggestion = fileSizeForFilteringSuggestion;
	}

	public boolean isUseMedLinePlusLOINCWebservices() {
		return useMedLinePlusLOINCWebservices;
	}

	public void setUseMedLinePlusLOINCWebservices(boolean useMedLinePlusLOINCWebservices) {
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

	public boolean isMoveSuppQualRecordsBackToParentDataset() {
		return moveSuppQualRecordsBackToParentDataset;
	}

	public void setMoveSuppQualRecordsBackToParentDataset(boolean moveSuppQualRecordsBackToParentDataset) {
		this.moveSuppQualRecordsBackToParentDataset = moveSuppQualRecordsBackToParentDataset;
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

	public boolean isUseCDISCCTWebServicesTestName4TestCode() {
		return useCDISCCTWebServicesTestName4TestCode;
	}

	public void setUseCDISCCTWebServicesTestName4TestCode(boolean useCDISCCTWebServicesTestName4TestCode) {
		this.useCDISCCTWebServicesTestName4TestCode = useCDISCCTWebServicesTestName4TestCode;
	}

	public boolean isShowEpochOnDTC() {
		return showEpochOnDTC;
	}

	public void setShowEpochOnDTC(boolean showEpochOnDTC) {
		this.showEpochOnDTC = showEpochOnDTC;
	}

	public boolean isCheckDYValues() {
		return checkDYValues;
	}

	public void setCheckDYValues(boolean checkDYValues) {
		this.checkDYValues = checkDYValues;
	}

	public boolean isShowVisitPlannedDayOnVisitNum() {
		return showVisitPlannedDayOnVisitNum;
	}

	public void setShowVisitPlannedDayOnVisitNum(boolean showVisitPlannedDayOnVisitNum) {
		this.showVisitPlannedDayOnVisitNum = showVisitPlannedDayOnVisitNum;
	}

	public boolean isShowTestNameOnTestCode() {
		return showTestNameOnTestCode;
	}

	public void setShowTestNameOnTestCode(boolean showTestNameOnTestCode) {
		this.showTestNameOnTestCode = showTestNameOnTestCode;
	}

	public TestCodeTestName getTestCodeTestName() {
		return testCodeTestName;
	}

	/**
	 * Replaces the shared lookup object with the one given, null included.
	 */
	public void setTestCodeTestName(TestCodeTestName testCodeTestName) {
		this.testCodeTestName = testCodeTestName;
	}

	public boolean isUseSTRESCWebServices() {
		return useSTRESCWebServices;
	}

	public void setUseSTRESCWebServices(boolean useSTRESCWebServices) {
		this.useSTRESCWebServices = useSTRESCWebServices;
	}

	public int getToolTipDisplaySeconds() {
		return toolTipDisplaySeconds;
	}

	/**
	 * Zero and negative values are stored as given.
	 */
	public void setToolTipDisplaySeconds(int toolTipDisplaySeconds) {
		this.toolTipDisplaySeconds = toolTipDisplaySeconds;
	}

	public File getMedDRADirectory() {
		return medDRADirectory;
	}

	public void setMedDRADirectory(File medDRADirectory) {
		this.medDRADirectory = medDRADirectory;
		// The argument must not be null: its absolute path is built for the debug message, so a
		// null argument throws NullPointerException after the field has already been set to null.
		OptionsProperties.logger.debug("MedDRA directory set to = " + medDRADirectory.getAbsolutePath());
	}

	public boolean isHighlightLastObservationExposure() {
		return highlightLastObservationExposure;
	}

	public void setHighlightLastObservationExposure(boolean highlightLastObservationExposure) {
		this.highlightLastObservationExposure = highlightLastObservationExposure;
	}

	public boolean isAllowMoreThanOneBaselineRecord() {
		return allowMoreThanOneBaselineRecord;
	}

	public void setAllowMoreThanOneBaselineRecord(boolean allowMoreThanOneBaselineRecord) {
		this.allowMoreThanOneBaselineRecord = allowMoreThanOneBaselineRecord;
	}

	public boolean isTrustRFXSTDTC() {
		return trustRFXSTDTC;
	}

	public void setTrustRFXSTDTC(boolean trustRFXSTDTC) {
		this.trustRFXSTDTC = trustRFXSTDTC;
	}

	public boolean isTrustRFXENDTC() {
		return trustRFXENDTC;
	}

	public void setTrustRFXENDTC(boolean trustRFXENDTC) {
		this.trustRFXENDTC = trustRFXENDTC;
	}

	public void setShowArmNameOnArmCode(boolean showArmNameOnArmCode) {
		this.showArmNameOnArmCode = showArmNameOnArmCode;
	}

	public boolean isShowArmNameOnArmCode() {
		return showArmNameOnArmCode;
	}

	public boolean isShowActArmCDOnUsubjectId() {
		return showActArmCDOnUsubjectId;
	}

	public void setShowActArmCDOnUsubjectId(boolean showActArmCDOnUsubjectId) {
		this.showActArmCDOnUsubjectId = showActArmCDOnUsubjectId;
	}

	public TrialArmCodeTrialArmName getTrialArmCodeTrialArmNames() {
		return trialArmCodeTrialArmNames;
	}

	public void setTrialArmCodeTrialArmNames(
			TrialArmCodeTrialArmName trialArmCodeTrialArmNames) {
		// Stores the reference given, null included.
		this.trialArmCodeTrialArmNames = trialArmCodeTrialArmNames;
	}

	public boolean isShowAgeOnUsubjId() {
		return showAgeOnUsubjId;
	}

	public void setShowAgeOnUsubjId(boolean showAgeOnUsubjId) {
		this.showAgeOnUsubjId = showAgeOnUsubjId;
	}

	public boolean isShowSexOnUsubjId() {
		return showSexOnUsubjId;
	}

	public void setShowSexOnUsubjId(boolean showSexOnUsubjId) {
		this.showSexOnUsubjId = showSexOnUsubjId;
	}

	public boolean isCheckSTRESNSTRESCRelationship() {
		return checkSTRESNSTRESCRelationship;
	}

	public void setCheckSTRESNSTRESCRelationship(
			boolean checkSTRESNSTRESCRelationship) {
		this.checkSTRESNSTRESCRelationship = checkSTRESNSTRESCRelationship;
	}

	public boolean isCheckStatOrresRelationship() {
		return checkStatOrresRelationship;
	}

	public void setCheckStatOrresRelationship(boolean checkStatOrresRelationship) {
		this.checkStatOrresRelationship = checkStatOrresRelationship;
	}

	public boolean isUseExtendedLOINCWebservices() {
		return useExtendedLOINCWebservices;
	}

	public void setUseExtendedLOINCWebservices(
			boolean useExtendedWebservices) {
		// The parameter is named useExtendedWebservices, but it is stored into
		// useExtendedLOINCWebservices.
		this.useExtendedLOINCWebservices = useExtendedWebservices;
	}

	public boolean isShowFHIRSource() {
		return showFHIRSource;
	}

	public void setShowFHIRSource(boolean showFHIRSource) {
		this.showFHIRSource = showFHIRSource;
	}

	public boolean isShowAuditRecords() {
		return showAuditRecords;
	}

	/**
	 * The misspelled parameter name has no effect; the value lands in showAuditRecords.
	 */
	public void setShowAuditRecords(boolean showAuditRercords) {
		this.showAuditRecords = showAuditRercords;
	}

	public boolean isUseNLMUCUMConversionValidation() {
		return useNLMUCUMConversionValidation;
	}

	public void setUseNLMUCUMConversionValidation(
			boolean useNLMUCUMConversionValidation) {
		this.useNLMUCUMConversionValidation = useNLMUCUMConversionValidation;
	}


	public boolean isShowCDISCLibraryToolTipsOnVariables() {
		return showCDISCLibraryToolTipsOnVariables;
	}


	public void setShowCDISCLibraryToolTipsOnVariables(
			boolean showCDISCLibraryToolTipsOnVariables) {
		this.showCDISCLibraryToolTipsOnVariables = showCDISCLibraryToolTipsOnVariables;
	}

	public String getCdiscImplementationGuide() {
		return cdiscImplementationGuide;
	}


	/**
	 * Null is accepted; the field starts null.
	 */
	public void setCdiscImplementationGuide(String implementationGuide) {
		this.cdiscImplementationGuide = implementationGuide;
	}


	public String getCdiscImplementationGuideVersion() {
		return cdiscImplementationGuideVersion;
	}


	public void setCdiscImplementationGuideVersion(
			String implementationGuideVersion) {
		// Null is accepted; the field starts null.
		this.cdiscImplementationGuideVersion = implementationGuideVersion;
	}


	public boolean isCheckUCUMUnitNecessity() {
		return checkUCUMUnitNecessity;
	}


	public void setCheckUCUMUnitNecessity(boolean checkUCUMUnitNecessity) {
		this.checkUCUMUnitNecessity = checkUCUMUnitNecessity;
	}


	/**
	 * Reads checkVariablesUsingCDISCLibraryCheck, which is written by
	 * setCheckVariablesUsingCDISCLibraryCheck, so the getter and setter names do not match each
	 * other.
	 */
	public boolean isCheckVariablesUsingCDISCLibrary() {
		return checkVariablesUsingCDISCLibraryCheck;
	}


	public void setCheckVariablesUsingCDISCLibraryCheck(
			boolean checkVariablesUsingCDISCLibraryCheck) {
		this.checkVariablesUsingCDISCLibraryCheck = checkVariablesUsingCDISCLibraryCheck;
	}


	public boolean isCheckCDISCCTCDISCLibrary() {
		return checkCDISCCTCDISCLibrary;
	}


	public void setCheckCDISCCTCDISCLibrary(boolean checkCDISCCTCDISCLibrary) {
		this.checkCDISCCTCDISCLibrary = checkCDISCCTCDISCLibrary;
	}


	public String getCdiscCTVersion() {
		return cdiscCTVersion;
	}


	public void setCdiscCTVersion(String cdiscCTVersion) {
		this.cdiscCTVersion = cdiscCTVersion;
	}


	/**
	 * Returns the live vector, which starts empty, so entries added through the result stay in the
	 * shared state.
	 */
	public Vector<CDISCLibraryCodeList> getCdiscLibraryCodeLists() {
		return cdiscLibraryCodeLists;
	}


	public void setCdiscLibraryCodeLists(
			Vector<CDISCLibraryCodeList> cdiscLibraryCodeLists) {
		// Replaces the shared vector with the caller's reference; passing null makes later getter
		// calls return null instead of an empty vector.
		this.cdiscLibraryCodeLists = cdiscLibraryCodeLists;
	}


	public boolean isCreateCDISCLibraryReport() {
		return createCDISCLibraryReport;
	}


	public void setCreateCDISCLibraryReport(boolean createCDISCLibraryReport) {
		this.createCDISCLibraryReport = createCDISCLibraryReport;
	}


	/**
	 * Returns the live list, which starts empty, so callers can add discrepancies to it directly.
	 */
	public ArrayList<CDISCVariableCDISCLibraryDiscrepancy> getCdiscLibraryDiscrepancies() {
		return cdiscLibraryDiscrepancies;
	}


	public void setCdiscLibraryDiscrepancies(
			ArrayList<CDISCVariableCDISCLibraryDiscrepancy> cdiscLibraryDiscrepancies) {
		// Replaces the starting empty list with the caller's list, or with null if null is passed.
		this.cdiscLibraryDiscrepancies = cdiscLibraryDiscrepancies;
	}


	public ArrayList<DefineStandard> getStandardsList() {
		return standardsList;
	}


	/**
	 * Stores the list object given, not a copy.
	 */
	public void setStandardsList(ArrayList<DefineStandard> standardsList) {
		this.standardsList = standardsList;
	}


	public void setCdiscLibraryAPIKey(String apikey) {
		// Keeps the key String exactly as passed, null included.
		this.apikey = apikey;
	}


	public String getCdiscLibraryAPIKey() {
		return apikey;
	}


	public boolean isCdiscLibraryEnabled() {
		return cdiscLibraryEnabled;
	}


	public void setCdiscLibraryEnabled(boolean enableCDISCLibrary) {
		// The field starts true, so this setter is mainly needed to turn the library off.
		this.cdiscLibraryEnabled = enableCDISCLibrary;
	}


	public HashMap<String, SubjectInformation> getSubjectInformationHashMap() {
		// Null until setSubjectInformationHashMap runs; once set, the map itself is returned, so
		// changes to it are shared.
		return subjectInformationHashMap;
	}


	public void setSubjectInformationHashMap(
			HashMap<String, SubjectInformation> subjectInformationHashMap) {
		// Keeps a reference to the caller's map rather than copying it.
		this.subjectInformationHashMap = subjectInformationHashMap;
	}

	public int getDataFileType() {
		return dataFileType;
	}

	public void setDataFileType(int dataFileType) {
		// Accepts any int; only 0 to 3 match the type code fields, and nothing here rejects
		// another value.
		this.dataFileType = dataFileType;
	}


	public String getCsvFieldDelimiter() {
		return csvFieldDelimiter;
	}


	/**
	 * Stores the delimiter as given, null or empty String included.
	 */
	public void setCsvFieldDelimiter(String csvFieldDelimiter) {
		this.csvFieldDelimiter = csvFieldDelimiter;
	}


	public boolean isCsvStringsInSingleOrDoubleQuotes() {
		return csvStringsInSingleOrDoubleQuotes;
	}


	public void setCsvStringsInSingleOrDoubleQuotes(
			boolean csvStringsInSingleOrDoubleQuotes) {
		// Stores the flag as given; it starts false.
		this.csvStringsInSingleOrDoubleQuotes = csvStringsInSingleOrDoubleQuotes;
	}


	public boolean isCsvFirstLineAreVariableNames() {
		return csvFirstLineAreVariableNames;
	}


	public void setCsvFirstLineAreVariableNames(boolean csvFirstLineAreVariableNames) {
		this.csvFirstLineAreVariableNames = csvFirstLineAreVariableNames;
	}


	public boolean isCsvSecondLineAreVariableLabels() {
		return csvSecondLineAreVariableLabels;
	}


	public void setCsvSecondLineAreVariableLabels(
			boolean csvSecondLineAreVariableLabels) {
		this.csvSecondLineAreVariableLabels = csvSecondLineAreVariableLabels;
	}

	public boolean isShowSubjectIdOnUsubjId() {
		return showSubjectIdOnUsubjId;
	}


	public void setShowSubjectIdOnUsubjId(boolean showSubjectIdOnUsubjId) {
		this.showSubjectIdOnUsubjId = showSubjectIdOnUsubjId;
	}


	public boolean isShowRecordNumberInFirstColumn() {
		return showRecordNumberInFirstColumn;
	}


	public void setShowRecordNumberInFirstColumn(
			boolean showRecordNumberInFirstColumn) {
		this.showRecordNumberInFirstColumn = showRecordNumberInFirstColumn;
	}


	public String getDefineXMLUserStylesheetLocation() {
		return defineXMLUserStylesheetLocation;
	}


	public void setDefineXMLUserStylesheetLocation(
			String defineXMLUserStylesheetLocation) {
		// Null is accepted and is the starting value.
		this.defineXMLUserStylesheetLocation = defineXMLUserStylesheetLocation;
	}


	public boolean isPerformCOREValidation() {
		return performCOREValidation;
	}


	public void setPerformCOREValidation(boolean performCORECheck) {
		// The parameter name differs from the field, but the value goes straight into
		// performCOREValidation.
		this.performCOREValidation = performCORECheck;
	}


	public boolean isCreateCOREExtendedJSONReport() {
		return createCOREExtendedJSONReport;
	}


	public void setCreateCOREExtendedJSONReport(boolean createCOREExtendedJSONReport) {
		this.createCOREExtendedJSONReport = createCOREExtendedJSONReport;
	}


	public ArrayList<CORERuleDefinition> getCoreRuleDefinitions() {
		// Null until setCoreRuleDefinitions runs; after that the stored list itself is returned.
		return coreRuleDefinitions;
	}


	public void setCoreRuleDefinitions(
			ArrayList<CORERuleDefinition> coreRuleDefinitions) {
		// Keeps the caller's list by reference.
		this.coreRuleDefinitions = coreRuleDefinitions;
	}


	public boolean isCreateCOREExcelReport() {
		return createCOREExcelReport;
	}


	public void setCreateCOREExcelReport(boolean createCOREExcelReport) {
		this.createCOREExcelReport = createCOREExcelReport;
	}


	public File getWhoDrugDirectory() {
		return whoDrugDirectory;
	}


	public void setWhoDrugDirectory(File whoDrugDirectory) {
		// Unlike setMedDRADirectory, this setter does no logging, so null is stored without any
		// exception.
		this.whoDrugDirectory = whoDrugDirectory;
	}


	public boolean isCheckVisitVisitNum() {
		return checkVisitVisitNum;
	}


	public void setCheckVisitVisitNum(boolean checkVisitVisitNum) {
		this.checkVisitVisitNum = checkVisitVisitNum;
	}


	public HashMap<String, String> getVisitNumVisitNameHashMap() {
		// Null until setVisitNumVisitNameHashMap runs; the map is returned as stored, not copied.
		return visitNumVisitNameHashMap;
	}


	public void setVisitNumVisitNameHashMap(
			HashMap<String, String> visitNumVisitNameHashMap) {
		// Keeps a reference to the caller's map.
		this.visitNumVisitNameHashMap = visitNumVisitNameHashMap;
	}


	public boolean isOnlyShowApplicableCORERulesForIGandVersion() {
		return onlyShowApplicableCORERulesForIGandVersion;
	}


	public void setOnlyShowApplicableCORERulesForIGandVersion(
			boolean onlyShowApplicableCORERulesForIGandVersion) {
		// Stores the flag as given; it starts true.
		this.onlyShowApplicableCORERulesForIGandVersion = onlyShowApplicableCORERulesForIGandVersion;
	}


	public File getDefineFile() {
		return defineFile;
	}


	public void setDefineFile(File defineFile) {
		// Null is accepted and is the starting value.
		this.defineFile = defineFile;
	}


	public File getLastDirectoryUsed() {
		return lastDirectoryUsed;
	}


	public void setLastDirectoryUsed(File lastDirectoryUsed) {
		// Null is accepted and is the starting value.
		this.lastDirectoryUsed = lastDirectoryUsed;
	}

	public boolean isUseDatasetJSONInternalMetadata() {
		return useDatasetJSONInternalMetadata;
	}


	public void setUseDatasetJSONInternalMetadata(boolean useDatasetJSONInternalMetadata) {
		this.useDatasetJSONInternalMetadata = useDatasetJSONInternalMetadata;
	}


	/**
	 * Always returns "IMAGE " with its trailing space, because no setter is declared.
	 */
	public String getEmbeddedImageDisplayString() {
		return embeddedImageDisplayString;
	}
	
	
	/**
	 * Always returns "EMBEDDED JSON " with its trailing space, because no setter is declared.
	 */
	public String getEmbeddedJSONObjectDisplayString() {
		return embeddedJSONObjectDisplayString;
	}


	public boolean isSkipXPTQuestion() {
		return skipXPTQuestion;
	}


	public void setSkipXPTQuestion(boolean skipXPTQuestion) {
		this.skipXPTQuestion = skipXPTQuestion;
	}


	public ArrayList<String> getSelectedCORERulesById() {
		// Null until setSelectedCORERulesById runs; the stored list itself is returned.
		return selectedCORERulesById;
	}


	public void setSelectedCORERulesById(ArrayList<String> selectedCORERulesById) {
		// Keeps the caller's list by reference.
		this.selectedCORERulesById = selectedCORERulesById;
	}


	public boolean isShowCOREViolationsInDataset() {
		return showCOREViolationsInDataset;
	}


	public void setShowCOREViolationsInDataset(boolean showCOREViolationsInDataset) {
		this.showCOREViolationsInDataset = showCOREViolationsInDataset;
	}


	public boolean isUseDatasetSpecializationsCORE() {
		return useDatasetSpecializationsCORE;
	}


	public void setUseDatasetSpecializationsCORE(
			boolean useDatasetSpecializationsCORE) {
		this.useDatasetSpecializationsCORE = useDatasetSpecializationsCORE;
	}

	public boolean isUseLocalRulesCORE() {
		return useLocalRulesCORE;
	}


	public void setUseLocalRulesCORE(boolean useLocalRulesCORE) {
		this.useLocalRulesCORE = useLocalRulesCORE;
	}


	public ArrayList<File> getLocalCOREYAMLJSONFiles() {
		// Null until setLocalCOREYAMLJSONFiles runs; after that the stored list itself is
		// returned.
		return localCOREYAMLJSONFiles;
	}


	public void setLocalCOREYAMLJSONFiles(ArrayList<File> localCOREYAMLJSONFiles) {
		// Keeps the caller's list rather than copying it.
		this.localCOREYAMLJSONFiles = localCOREYAMLJSONFiles;
	}

	public File getLastDirectoryWithLocalCORERules() {
		// Null until setLastDirectoryWithLocalCORERules runs.
		return lastDirectoryWithLocalCORERules;
	}


	public void setLastDirectoryWithLocalCORERules(
			File lastDirectoryWithLocalCORERules) {
		// Stores the directory as given, null included; it is kept apart from lastDirectoryUsed,
		// so each keeps its own last location.
		this.lastDirectoryWithLocalCORERules = lastDirectoryWithLocalCORERules;
	}

}
