/*
 * Builds the contents of an options dialog as seven tabs of checkboxes, spinners and labels, and
 * moves their state to and from the shared OptionsProperties singleton. The constructor first
 * creates and lays out every control, then loads selections from the options, then calls
 * adaptForChosenStandard, and last forces off the define.xml-dependent checks for dataset-JSON
 * with internal metadata, so each later step overrides the earlier ones. While the pane is open,
 * actionPerformed enforces dependencies between boxes, warns when a feature's dataset is not among
 * the files passed to setListedFiles, and tests the CDISC Library connection. Checkbox changes
 * reach the options only when updateOptions is called, apart from the few values that
 * actionPerformed writes straight away.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.BasicCDISCLibraryClient;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

/**
 * The pane registers itself as the ActionListener of many of its own checkboxes, so one
 * actionPerformed handles all of them and tells them apart by comparing the event source with each
 * field.
 */
public class OptionsTabbedPane extends JTabbedPane implements ActionListener{

    /**
     * The singleton is read in the constructor and written in updateOptions; actionPerformed also
     * writes the trust flag, the chosen CT version and the cleared code-list cache directly, so
     * those take effect even if updateOptions is never called.
     */
    private OptionsProperties options = OptionsProperties.getInstance();
    
    //Checkboxes
    JCheckBox checkStudyOIDCheckBox = new JCheckBox("Check Study OID against define.xml");
    /**
     * Apart from the Study OID box, which its field initializer builds, every checkbox is assigned
     * in the constructor, so these fields are null until the constructor has reached them.
     */
    JCheckBox checkDataTypeCorrectnessCheckBox;
    JCheckBox checkUsubjidSequenceCombinationCheckBox;
    JCheckBox checkUniqueUsubjidInDMCheckBox;
    JCheckBox checkValuesAgainstReferenceRangesCheckBox;
    JCheckBox checkAgeFromBirthdayCheckBox;
    JCheckBox checkUsubjidVersusDMCheckBox;
    JCheckBox checkValueAgainstCodeListCheckBox;
    JCheckBox checkVisitVisitNumCheckBox;
    JCheckBox checkDYValueCheckBox;
    JCheckBox checkSTRESCSTRESNRelationshipCheckBox;
    JCheckBox checkStatOrresRelationshipCheckBox;

    /**
     * Filtering, sorting, caching and web-service options; the plain and the extended LOINC lookup
     * boxes are kept mutually exclusive by actionPerformed.
     */
    JCheckBox sortByUsubjidSeqCheckbox;
    JCheckBox useDataCachingCheckBox;
    JCheckBox useTESTCDFilterCheckBox;
    JCheckBox useLOINCWebservicesCheckBox;
    JCheckBox useExtendedLOINCWebservicesCheckBox;
    JCheckBox useMedLinePlusLOINCWebservicesCheckBox;
    JCheckBox checkUCUMUnitNecessityCheckBox;
    JCheckBox useCDISCCTWebServicesCheckBox; 
    JCheckBox useCDISCCTWebServicesTestName4TestCodeCheckbox;
    JCheckBox useCDISCCTUCUMWebServicesCheckBox;
    JCheckBox useNLMUCUMConversionValidationCheckBox;
    JCheckBox useUNITWebServicesCheckBox;
    JCheckBox useVSPOSWebServicesCheckBox;
    JCheckBox useSTRESCWebServicesCheckBox;

    /**
     * Smart-feature boxes; several of them cause actionPerformed to warn when the dataset they
     * depend on has not been loaded.
     */
    JCheckBox showDateOfFirstExposureDMCheckBox;
    JCheckBox showDateOfLastExposureDMCheckBox;
    JCheckBox showTestNameOnTestCodeCheckBox;
    JCheckBox showArmNameOnArmCodeCheckBox;
    
    JCheckBox showAgeCheckBox;
    JCheckBox showSexCheckBox;
    JCheckBox showFHIRSourceCheckBox;
    JCheckBox showAuditRecordsCheckBox;     
    
    JCheckBox showDYOnDTCCheckBox;
    JCheckBox showEpochOnDTCCheckBox;
    JCheckBox showVisitNameOnVisitNumCheckBox;
    JCheckBox showVisitPlannedDayOnVisitNumCheckBox;
    JCheckBox highlightLastObservationExposureCheckBox;

    JIntegerField toolTipDisplaySecondsField;
    /**
     * Tooltip display time in seconds, limited by its model to 5 through 100 in steps of 1;
     * updateOptions reads it back as text and parses it.
     */
    JSpinner toolTipDisplaySecondsSpinner;
        
    /**
     * Master switch for the CDISC Library features; the three boxes below it are enabled only
     * while it is selected and a connection test has passed.
     */
    JCheckBox showCDISCLibraryToolTipsOnVariablesCheckBox;
    JCheckBox checkVariablesUsingCDISCLibraryCheckBox;               //apply rulesbook for variable chechks
    JCheckBox checkCDISCCTCDISCLibraryCheckBox;               //apply rulesbook for CDISC-CT checks
    JCheckBox createCDISCLibraryReportCheckBox;               //Create CDISC Library report
    
    /**
     * Shown only while the --TESTCD/--CAT filter box is selected, both at construction and
     * whenever that box is toggled.
     */
    private MinFileSizeForFilteringSuggestionSpinnerPanel minFileSizeForFilteringSuggestionSpinnerPanel;
    /**
     * Stays null until setListedFiles is called; isLoadedFile treats null as no files loaded, so
     * every dataset warning in actionPerformed fires in that state.
     */
    private File[] listedFiles;
    /**
     * Version last returned by the CT version chooser; it stays null when the user picked none.
     */
    private String selectedCTVersion;
    
    /**
     * Boxes that add subject details from DM as tooltips on USUBJID cells.
     */
    JCheckBox showActArmCdOnUsubjidCheckBox;
    JCheckBox showSubjectIdOnUsubjidCheckBox;
    
    
    /**
     * One static logger, fetched by name, is shared by every instance of this pane.
     */
    static Logger logger = Logger.getLogger("MYLOGGER");
    

    
    /**
     * Every control must exist before the loading block near the end calls setSelected on it, and
     * adaptForChosenStandard and the JSON block must run after loading so that their forced
     * deselections override the saved values.
     */
    public OptionsTabbedPane(){

	//Validation Panel
	
	String checkBoxText;
	String checkBoxToolTip;	

	// The Study OID box got its label from its field initializer, so only its tooltip is set here.
	checkBoxText = "Checks whether the Study OID of the datasets corresponds to the Study OID given in the define.xml";
	checkStudyOIDCheckBox.setToolTipText(checkBoxText);

	checkBoxText = "Check dataType correctness";
	checkBoxToolTip = "Checks whether the value is of the correct datatype";
	checkDataTypeCorrectnessCheckBox = new JCheckBox(checkBoxText);
	checkDataTypeCorrectnessCheckBox.setToolTipText(checkBoxToolTip);

	// Swing renders a label or tooltip that starts with html as HTML, which allows the red warning
	// text and the line breaks.
	checkBoxText = "<html>Check uniqueness of USUBJID/SEQ combinatons - <font color=\"red\">COMPUTING INTENSIVE</font></html>";
	checkBoxToolTip = "<html>Using this option may considerably slow down loading of the files";
	checkBoxToolTip = checkBoxToolTip + "</html>";
	checkUsubjidSequenceCombinationCheckBox = new JCheckBox(checkBoxText);
	checkUsubjidSequenceCombinationCheckBox.setToolTipText(checkBoxToolTip);

	checkBoxText = "Check uniqueness of USUBJID in DM/ADSL dataset";
	checkUniqueUsubjidInDMCheckBox = new JCheckBox(checkBoxText);
	checkUniqueUsubjidInDMCheckBox.setToolTipText(checkBoxToolTip);

	checkBoxText = "Check values against reference range";
	checkBoxToolTip = "Checks values --STRESN against reference range --STNRHI/STNRLO";
	checkValuesAgainstReferenceRangesCheckBox = new JCheckBox(checkBoxText);
	checkValuesAgainstReferenceRangesCheckBox.setToolTipText(checkBoxToolTip);

	checkBoxText = "Check age from birthdate and reference start date";
	checkBoxToolTip = "Checks the age in DM from the birthdate (DM-BRTHDTH) and reference start date (DM-RFSTDTC)";
	checkAgeFromBirthdayCheckBox = new JCheckBox(checkBoxText);
	checkAgeFromBirthdayCheckBox.setToolTipText(checkBoxToolTip);

	checkBoxText = "Check USUBJID versus DM/ADSL dataset";
	checkBoxToolTip = "<html>Checks whether USUBJID is present in the DM or ASDL dataset<br/>(requires DM/ADSL to be loaded)</html>";
	checkUsubjidVersusDMCheckBox = new JCheckBox(checkBoxText);
	checkUsubjidVersusDMCheckBox.setToolTipText(checkBoxToolTip);

	checkBoxText = "Check values against codelist";
	checkBoxToolTip = "Checks the value against its associated codelist";
	checkValueAgainstCodeListCheckBox = new JCheckBox(checkBoxText);
	checkValueAgainstCodeListCheckBox.setToolTipText(checkBoxToolTip);

	checkBoxText = "Check VISITNUM/VISIT against TV";
	checkBoxToolTip = "<html>Checks the VISITNUM/VISIT values against those in the TV dataset<br/>(requires TV to be loaded)</html>";
	checkVisitVisitNumCheckBox = new JCheckBox(checkBoxText);
	checkVisitVisitNumCheckBox.setToolTipText(checkBoxToolTip);

	checkDYValueCheckBox = new JCheckBox ("Check --DY values");
	checkBoxToolTip = "<html>Checks the value of the --DY variables<br/>(requires DM/ADSL to be loaded)</html>";
	checkDYValueCheckBox.setToolTipText(checkBoxToolTip);
	
	checkSTRESCSTRESNRelationshipCheckBox = new JCheckBox ("Check --STRESN/--STRESC relationship for FINDINGS datasets");
	checkBoxToolTip = "<html>Check the rules regarding --STRESN and --STRESC variable values in FINDINGS datasets:<br/>" 
		+ "When --STRESC is populated and the value is a number,<br/>then this number must be copied into --STRESN</html>";	
	checkSTRESCSTRESNRelationshipCheckBox.setToolTipText(checkBoxToolTip);

	
	checkStatOrresRelationshipCheckBox = new JCheckBox ("Check --ORRES/--STAT/--REASND/--DRVFL relationship for FINDINGS datasets");
	checkBoxToolTip = "<html>Check the rules regarding --ORRES/--STAT/--BLFL relationship for FINDINGS datasets:<br/>" 
		+ "When --STAT is 'NOT DONE', --ORRES must be null<br/>" 
		+ "When --REASND is populated, --ORRES must be null<br/>" 
		+ "When --ORRES is populated, --STAT must be null<br/>" 
		+ "When --ORRES is populated, --REASND mus be mull<br/></html>";	
	checkStatOrresRelationshipCheckBox.setToolTipText(checkBoxToolTip);

	// Zero rows with one column makes the grid add one row per component; for example, the twelve
	// validation boxes give twelve rows. GridLayout stores only row, column and gap settings, so
	// this single instance lays out all seven panels.
	GridLayout gl = new GridLayout(0,1); //variable number of rows, one column
	
	JPanel validationPanel = new JPanel();
	validationPanel.setLayout(gl);
	
	// The order of these add calls, not the order in which the boxes were built, sets the order of
	// the rows on the tab.
	validationPanel.add(checkStudyOIDCheckBox);
	validationPanel.add(checkUniqueUsubjidInDMCheckBox);
	validationPanel.add(checkUsubjidVersusDMCheckBox);
	validationPanel.add(checkDataTypeCorrectnessCheckBox);
	validationPanel.add(checkAgeFromBirthdayCheckBox);
	validationPanel.add(checkValuesAgainstReferenceRangesCheckBox);
	validationPanel.add(checkVisitVisitNumCheckBox);
	validationPanel.add(checkValueAgainstCodeListCheckBox);
	validationPanel.add(checkDYValueCheckBox);
	validationPanel.add(checkSTRESCSTRESNRelationshipCheckBox);
	validationPanel.add(checkStatOrresRelationshipCheckBox);
	validationPanel.add(checkUsubjidSequenceCombinationCheckBox);

	// Each addTab appends at the end, so tab order follows the order of these calls: Validation,
	// Filtering & Sorting, Web Services, Smart Features, USUBJID Smart Features, CDISC Library
	// features, Advanced.
	this.addTab("Validation", validationPanel);
	
	//Filtering & Sorting Panel
	
	checkBoxText = "Allow filters on --TESTCD / --CAT when loading files";
	checkBoxToolTip = "Requires CodeLists for --TESTCD and/or --CAT in the define.xml";
	useTESTCDFilterCheckBox = new JCheckBox(checkBoxText);
	useTESTCDFilterCheckBox.setToolTipText(checkBoxToolTip);
	// Toggling this box shows or hides the minimum-file-size spinner panel in actionPerformed.
	useTESTCDFilterCheckBox.addActionListener(this);


	// create is called on the panel before it is added to the tab below.
	minFileSizeForFilteringSuggestionSpinnerPanel = new MinFileSizeForFilteringSuggestionSpinnerPanel();
	minFileSizeForFilteringSuggestionSpinnerPanel.create();

	checkBoxText = "Sort tables automatically by USUBJID and --SEQ";
	checkBoxToolTip = "Sorts the tables automatically by USUBJID and --SEQ in ascending order";
	
	// For ADaM only the label and tooltip drop --SEQ; the same box and option are still used.
	// Because equals is called on the returned standard, a null standard would throw
	// NullPointerException here.
	if (options.getSelectedStandard().equals("ADaM")){
	    checkBoxText = "Sort tables automatically by USUBJID";
	    checkBoxToolTip = "Sorts the tables automatically by USUBJID in ascending order";
	}
	sortByUsubjidSeqCheckbox = new JCheckBox(checkBoxText);
	sortByUsubjidSeqCheckbox.setToolTipText(checkBoxToolTip);


	JPanel filteringSortingPanel = new JPanel();
	filteringSortingPanel.setLayout(gl);
	filteringSortingPanel.add(useTESTCDFilterCheckBox);
	filteringSortingPanel.add(minFileSizeForFilteringSuggestionSpinnerPanel);
	filteringSortingPanel.add(sortByUsubjidSeqCheckbox);

	this.addTab("Filtering & Sorting", filteringSortingPanel);


	//Web Services Panel
	
	checkBoxText = "Use LOINC lookup web services for --LOINC variables";
	checkBoxToolTip = "<html>Use Examplesoft LOINC lookup web services for --LOINC variables.<br/>When checked, and the user hovers the mouse over a LOINC code,<br/>"
		            + "the LOINC code is submitted to the Examplesoft Web Service,<br/>"
		            + "returning additional information (LOINC short and common name, UCUM units)<br/>"
		            + "which is displayed as a tooltip.</html>";
	useLOINCWebservicesCheckBox = new JCheckBox(checkBoxText);
	useLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
	// Selecting this box clears the extended LOINC box in actionPerformed.
	useLOINCWebservicesCheckBox.addActionListener(this);


	checkBoxText = "Use extended LOINC lookup web services for --LOINC variables";
	checkBoxToolTip = "<html>Use Examplesoft extended LOINC lookup web services for --LOINC variables.<br/>When checked, and the user hovers the mouse over a LOINC code,<br/>"
		            + "the LOINC code is submitted to the Examplesoft Web Service,<br/>"
		            + "returning extended additional information: "
		            + " (LOINC short and common name, UCUM units)<br/>"
		            + "<ul><li>LOINC short name</li>"
		            + "<li>LOINC common name</li>"
		            + "<li>Analyte (component/compound): The substance or entity being measured or observed</li>"
		            + "<li>Property: The characteristic or attribute of the analyte</li>"
		            + "<li>Time aspect: The interval of time over which an observation was made</li>"
		            + "<li>System/Specimen: The specimen or thing upon which the observation was made</li>"
		            + "<li>Scale: How the observation value is quantified or expressed: quantitative, ordinal, nominal</li>"
		            + "<li>Method (when applicable): A high-level classification of how the observation was made. <br/>Only needed when the technique affects the clinical interpretation of the results</li></ul>"
		            + "which is displayed as a tooltip.</html>";
	useExtendedLOINCWebservicesCheckBox = new JCheckBox(checkBoxText);
	useExtendedLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
	// Selecting this box clears the plain LOINC box in actionPerformed.
	useExtendedLOINCWebservicesCheckBox.addActionListener(this);

	useMedLinePlusLOINCWebservicesCheckBox = new JCheckBox();
	checkBoxText = "Use MedlinePlus Connect LOINC lookup web services for --LOINC variables";
	useMedLinePlusLOINCWebservicesCheckBox.setText(checkBoxText);
	checkBoxToolTip = "<html>When checked, and the user right-clicks a LOINC code,<br/>"
		+"the system connects to the MedlinePlus Connect web service," 
		+"<br/>returning a URL with extended information about the given test."
		+"<br/>This URL is then opened in a new browser window.</html>";
	useMedLinePlusLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
	useMedLinePlusLOINCWebservicesCheckBox.addActionListener(this);
	
	
	checkUCUMUnitNecessityCheckBox = new JCheckBox();
	checkBoxText = "Check necessity for Unit from LOINC code and example UCUM unit";
	checkUCUMUnitNecessityCheckBox.setText(checkBoxText);
	checkBoxToolTip = "<html>Use RESTful web services to check whether a unit is required<br/>"
		+"for the current test, based on the LOINC code and the example UCUM unit."
		+"<br/>If a unit is required, and no unit is provided in --ORRESU or --STRESU,"
		+"<br/>the corresponding cell will be marked with a warning.</html>";
	checkUCUMUnitNecessityCheckBox.setToolTipText(checkBoxToolTip);
	checkUCUMUnitNecessityCheckBox.addActionListener(this);

	
	checkBoxToolTip = "<html>Use Examplesoft CDISC-CT lookup web services for --TESTCD variables.<br/>"
		+ "When checked, and the user hovers the mouse over a --TESTCD code," 
		+ "<br/>the value is submitted to the Examplesoft Web Service,"
		+ "<br/>returning additional information (Test name and NCI code) which is displayed as a tooltip."
		+ "<br/>When right-clicking the cell in the viewer, the CDISC definition is looked up through the service" 
		+ "<br/>and displayed in a separate window.</html>";
	useCDISCCTWebServicesCheckBox = new JCheckBox();
	checkBoxText = "Use CDISC-CT lookup web services for --TESTCD variables";
	useCDISCCTWebServicesCheckBox.setText(checkBoxText);
	useCDISCCTWebServicesCheckBox.setToolTipText(checkBoxToolTip);
	useCDISCCTWebServicesCheckBox.addActionListener(this);
	
	checkBoxToolTip = "<html>Use Examplesoft CDISC-CT lookup web services for validation of --TEST for --TESTCD.<br/>"; 
	useCDISCCTWebServicesTestName4TestCodeCheckbox = new JCheckBox();
	checkBoxText = "Use CDISC-CT lookup web services for validation of --TEST variables";
	useCDISCCTWebServicesTestName4TestCodeCheckbox.setText(checkBoxText);
	useCDISCCTWebServicesTestName4TestCodeCheckbox.setToolTipText(checkBoxToolTip);
	useCDISCCTWebServicesTestName4TestCodeCheckbox.addActionListener(this);

	
    
	checkBoxToolTip = "<html>Use Examplesoft CDISC-CT lookup web services for --RESU variables.<br/>"
		+ "When checked, and the user right-clicks a --RESU cell (e.g. --ORRESU, --STRESU)," 
		+ "<br/>the value is submitted to the Examplesoft Web Service,"
		+ "<br/>returning additional information (UCUM notation) which is displayed in a message box.</html>";
	useCDISCCTUCUMWebServicesCheckBox = new JCheckBox();
	checkBoxText = "Use CDISC-CT to UCUM lookup webservices for --RESU variables";
	useCDISCCTUCUMWebServicesCheckBox.setText(checkBoxText);
	useCDISCCTUCUMWebServicesCheckBox.setToolTipText(checkBoxToolTip);
	useCDISCCTUCUMWebServicesCheckBox.addActionListener(this);

	checkBoxToolTip = "<html>Use NLM UCUM RESTful web services<br/>(https://ucum.nlm.nih.gov/ucum-service.html)<br/>"
			+ "to validate --ORRES to --STRESN conversions"
			+ "<br/>(requires --ORRESU and --STRESU in UCUM notation).</html>";
	checkBoxText = "Use NLM UCUM RESTful web services for --STRESN validation";
	useNLMUCUMConversionValidationCheckBox = new JCheckBox();
	useNLMUCUMConversionValidationCheckBox.setText(checkBoxText);
	useNLMUCUMConversionValidationCheckBox.setToolTipText(checkBoxToolTip);
	useNLMUCUMConversionValidationCheckBox.addActionListener(this);
	
	checkBoxText = "Check correctness of unit for given --TESTCD (currently limited to VS)";
	useUNITWebServicesCheckBox = new JCheckBox(checkBoxText);
	
	checkBoxToolTip = "<html>When checked, the value for the unit (--ORRESU, --STRESU)"
		+ "<br/>will be checked for the given value of --TESTCD"
		+ "<br/>using a web service.</html>";
	useUNITWebServicesCheckBox.setToolTipText(checkBoxToolTip);
	useUNITWebServicesCheckBox.addActionListener(this);
	
	checkBoxText = "Check correctness of VSPOS for given VSTESTCD";
	useVSPOSWebServicesCheckBox = new JCheckBox(checkBoxText);
	
	checkBoxToolTip = "<html>When checked, the value for VSPOS"
		+ "<br/>will be checked for the given value of VSTESTCD"
		+ "<br/>using a web service.</html>";
	useVSPOSWebServicesCheckBox.setToolTipText(checkBoxToolTip);
	useVSPOSWebServicesCheckBox.addActionListener(this);

	checkBoxText = "Check correctness of standardized result for given --TESTCD";
	checkBoxToolTip = "<html>When checked, the value for the standardized result (--STRESC,CVFARS)"
		+ "<br/>will be checked for the given value of VSTESTCD"
		+ "<br/>using a web service.<"
		+ "<br/><font color=\"blue\">Currently only implemented for VSSTRESC, RSSTRESC and CVFARS.</font></html>";
	useSTRESCWebServicesCheckBox = new JCheckBox();
	useSTRESCWebServicesCheckBox.setText(checkBoxText);
	useSTRESCWebServicesCheckBox.setToolTipText(checkBoxToolTip);
	
	
	// This panel lists the CDISC-CT and UCUM boxes first, although the LOINC boxes were built
	// first.
	JPanel webServicesPanel = new JPanel();
	webServicesPanel.setLayout(gl);
	webServicesPanel.add(useCDISCCTWebServicesCheckBox);
	webServicesPanel.add(useCDISCCTWebServicesTestName4TestCodeCheckbox);
	webServicesPanel.add(useCDISCCTUCUMWebServicesCheckBox);
	webServicesPanel.add(useNLMUCUMConversionValidationCheckBox);	
	webServicesPanel.add(useLOINCWebservicesCheckBox);
	webServicesPanel.add(useExtendedLOINCWebservicesCheckBox);
	webServicesPanel.add(useMedLinePlusLOINCWebservicesCheckBox);
	webServicesPanel.add(checkUCUMUnitNecessityCheckBox);
	webServicesPanel.add(useUNITWebServicesCheckBox);
	webServicesPanel.add(useVSPOSWebServicesCheckBox);
	webServicesPanel.add(useSTRESCWebServicesCheckBox);

	this.addTab("Web Services", webServicesPanel);

	
	//Smart Features Panel
	
	checkBoxText = "Retrieve and show date of first study treatment exposure in DM";
	checkBoxToolTip = "<html>Shows the date of first study treatment exposure (retrieved from EXSTDTC)"
		+ "<br/>as a tooltip on USUBJID in the DM dataset<br/>(requires EX dataset to be loaded)</html>";
	showDateOfFirstExposureDMCheckBox = new JCheckBox(checkBoxText);
	showDateOfFirstExposureDMCheckBox.setToolTipText(checkBoxToolTip);
	// Selecting this box, and likewise the last-exposure box, makes actionPerformed check that a
	// file named EX is loaded.
	showDateOfFirstExposureDMCheckBox.addActionListener(this);
	
	checkBoxText = "Retrieve and show date of last study treatment exposure in DM";
	checkBoxToolTip = "<html>Shows the date of last study treatment exposure (retrieved from EXENDTC)"
		+ "<br/>as a tooltip on USUBJID in the DM dataset<br/>(requires EX dataset to be loaded)</html>";
	showDateOfLastExposureDMCheckBox = new JCheckBox(checkBoxText);
	showDateOfLastExposureDMCheckBox.setToolTipText(checkBoxToolTip);
	showDateOfLastExposureDMCheckBox.addActionListener(this);

	checkBoxText = "Retrieve and show Test Name from define.xml on Test Code";
	checkBoxToolTip = "<html>Shows the test name on each test code"
		+ "<br/>as a tooltip on the --TESTCD value."
		+ "<br/>The test name is retrieved from the define.xml"
		+ "<br/>(requires NCI codes to be provided on both --TESTCD and --TEST"
		+ "<br/>in the associated define.xml codelists)</html>";
	showTestNameOnTestCodeCheckBox = new JCheckBox(checkBoxText);
	showTestNameOnTestCodeCheckBox.setToolTipText(checkBoxToolTip);
	showTestNameOnTestCodeCheckBox.addActionListener(this);

	checkBoxText = "Retrieve and show Trial Arm Name from Trial Arm Code";
	checkBoxToolTip = "<html>Shows the arm name "
		+ "<br/>as a tooltip on the ARMCD value."
		+ "<br/>The arm name is retrieved from the TA dataset"
		+ "<br/>(requires the TA dataset to be loaded)</html>";	
	showArmNameOnArmCodeCheckBox = new JCheckBox(checkBoxText);
	showArmNameOnArmCodeCheckBox.setToolTipText(checkBoxToolTip);
	// Selecting this box makes actionPerformed check that a file named TA is loaded.
	showArmNameOnArmCodeCheckBox.addActionListener(this);

	checkBoxText = "Derive and show --DY value on --DTC";
	checkBoxToolTip = "<html>Shows the (derived from DM-RFSTDTC) calculated Study Day (--DY) on --DTC cells"
		+ "<br/>(requires the DM/ADSL dataset to be loaded)</html>";
	showDYOnDTCCheckBox = new JCheckBox(checkBoxText);
	showDYOnDTCCheckBox.setToolTipText(checkBoxToolTip);
	// Selecting this box makes actionPerformed check that a file named DM is loaded.
	showDYOnDTCCheckBox.addActionListener(this);

	checkBoxText = "Derive and show Study Element and Epoch on --DTC";
	checkBoxToolTip = "<html>Shows the study element code (ETCD) and name (ELEMENT)"
		+ "<br/>and the study epoch (EPOCH),"
		+ "<br/>calculated from the information in the SE (Subject Elements) dataset,"
		+ "<br/>as a tooltip on --DTC cells"
		+ "<br/>(requires the SE dataset to be loaded)</html>";
	showEpochOnDTCCheckBox = new JCheckBox(checkBoxText);
	showEpochOnDTCCheckBox.setToolTipText(checkBoxToolTip);
		
	checkBoxText = "Retrieve and show VISIT name on VISITNUM";
	checkBoxToolTip = "<html>Retrieves the Visit Name from the TV dataset and shows it on VISITNUM</html>";
	showVisitNameOnVisitNumCheckBox = new JCheckBox(checkBoxText);
	showVisitNameOnVisitNumCheckBox.setToolTipText(checkBoxToolTip);
	
	
	checkBoxText = "Retrieve and show Planned Study Day of Visit (VISITDY) on VISITNUM";
	checkBoxToolTip = "<html>Retrieves the Planned Study Day of the Visit (VISITDY) from the TV dataset and shows it on VISITNUM</html>";
	showVisitPlannedDayOnVisitNumCheckBox = new JCheckBox(checkBoxText);
	showVisitPlannedDayOnVisitNumCheckBox.setToolTipText(checkBoxToolTip);
	
	checkBoxText = "Derive and Highlight Last Obervation records before first Exposure (baseline flag)";
	checkBoxToolTip = "<html>Derives whether a record is a 'last observation before first exposure' record"
		+ "<br/>(which is typically a baseline flag, corresponding to --BLFL/--\u2013LOBXFL)" 
		+ "<br/>based on USUBJID, --TESTCD, --DTC and DM-RFXSTDTC</html>";
	highlightLastObservationExposureCheckBox = new JCheckBox(checkBoxText);
	highlightLastObservationExposureCheckBox.setToolTipText(checkBoxToolTip);
	// Selecting this box opens a modal panel in actionPerformed that asks whether the reference
	// exposure start date can be relied on.
	highlightLastObservationExposureCheckBox.addActionListener(this);

	showAuditRecordsCheckBox = new JCheckBox("Show Audit Records");
	showAuditRecordsCheckBox.setToolTipText("<html>Show Audit Record on record or data point level</html>");

	JPanel smartFeaturesPanel = new JPanel();
	smartFeaturesPanel.setLayout(gl);
	smartFeaturesPanel.add(showDateOfFirstExposureDMCheckBox);
	smartFeaturesPanel.add(showDateOfLastExposureDMCheckBox);
	smartFeaturesPanel.add(showTestNameOnTestCodeCheckBox);
	smartFeaturesPanel.add(showArmNameOnArmCodeCheckBox);
	smartFeaturesPanel.add(showDYOnDTCCheckBox);
	smartFeaturesPanel.add(showEpochOnDTCCheckBox);
	smartFeaturesPanel.add(showVisitNameOnVisitNumCheckBox);
	smartFeaturesPanel.add(showVisitPlannedDayOnVisitNumCheckBox);
	smartFeaturesPanel.add(highlightLastObservationExposureCheckBox);
	smartFeaturesPanel.add(showAuditRecordsCheckBox);

	this.addTab("Smart Features", smartFeaturesPanel);

	//USUBJID Smart Features Panel
	
	JPanel usubjidSmartFeaturesPanel = new JPanel();
	usubjidSmartFeaturesPanel.setLayout(gl);
	
	showActArmCdOnUsubjidCheckBox = new JCheckBox("Show ACTARMCD on each USUBJID");
	checkBoxToolTip = "<html>Displays the actual arm code (ACTARMCD) on each USUBJID cell as a tooltip"
		+ "<br/>(equires that DM is loaded and that ACTARMCD in DM is present and populated)</html>";
	showActArmCdOnUsubjidCheckBox.setToolTipText(checkBoxToolTip);
		
	checkBoxText = "Show Subject Age on each USUBJID";
	showAgeCheckBox = new JCheckBox(checkBoxText);
	checkBoxToolTip = "<html>Displays the subject's age on each USUBJID cell as a tooltip</html>";
	showAgeCheckBox.setToolTipText(checkBoxToolTip);
	
	checkBoxText = "Show Subject Sex on each USUBJID";
	checkBoxToolTip = "<html>Displays the subject's sex on each USUBJID cell as a tooltip</html>";
	showSexCheckBox = new JCheckBox(checkBoxText);
	showSexCheckBox.setToolTipText(checkBoxToolTip);

	
	showFHIRSourceCheckBox = new JCheckBox("Show FHIR Source Record on USUBJID");
	checkBoxToolTip = "<html>Displays the embedded FHIR source EHR record on each USUBJID cell as a tooltip"
		+ "<br/>when a FHIR source record is present</html>";
	showFHIRSourceCheckBox.setToolTipText(checkBoxToolTip);
	
	showSubjectIdOnUsubjidCheckBox = new JCheckBox("Show DM-SUBJID on each USUBJID");
	checkBoxToolTip = "<html>Displays the subjects SUBJID from the DM dataset on each cell as a tooltip."
		+ "<br/>Useful for the case of multiple screenings</html>";

	showSubjectIdOnUsubjidCheckBox.setToolTipText(checkBoxToolTip);

	usubjidSmartFeaturesPanel.add(showActArmCdOnUsubjidCheckBox);
	usubjidSmartFeaturesPanel.add(showAgeCheckBox);
	usubjidSmartFeaturesPanel.add(showSexCheckBox);
	usubjidSmartFeaturesPanel.add(showFHIRSourceCheckBox);
	usubjidSmartFeaturesPanel.add(showSubjectIdOnUsubjidCheckBox);
	// The label fills one more grid row on this tab and carries no option.
	usubjidSmartFeaturesPanel.add(new JLabel("<html><font color=\"red\">Your smart feature could come here ...</font></html>"));

	this.addTab("USUBJID Smart Features", usubjidSmartFeaturesPanel);

	//ActionListener where necessary
	showEpochOnDTCCheckBox.addActionListener(this);
	// Selecting either visit box makes actionPerformed check that a file named TV is loaded;
	// selecting the epoch box checks for both SE and TA.
	showVisitNameOnVisitNumCheckBox.addActionListener(this);
	showVisitPlannedDayOnVisitNumCheckBox.addActionListener(this);
	
	
	//CDISC Library features Panel
	
	JPanel cdiscLibraryPanel = new JPanel();
	cdiscLibraryPanel.setLayout(gl);
	
	showCDISCLibraryToolTipsOnVariablesCheckBox = new JCheckBox("Show Variable Information from CDISC Library");
	checkBoxToolTip = "<html>Load and display the CDISC Library information as a tooltip on the column header"
		+ "<br/>(requires a CDISC Library account and passkey)</html>";
	showCDISCLibraryToolTipsOnVariablesCheckBox.setToolTipText(checkBoxToolTip);
	showCDISCLibraryToolTipsOnVariablesCheckBox.addActionListener(this);
	
	cdiscLibraryPanel.add(showCDISCLibraryToolTipsOnVariablesCheckBox);

	checkVariablesUsingCDISCLibraryCheckBox = new JCheckBox("Check Variables against CDISC Library");
	checkBoxToolTip = "<html>Check the variable properties against the CDISC Library information"
		+ "<br/>(requires a CDISC Library account and passkey)</html>";
	checkVariablesUsingCDISCLibraryCheckBox.setToolTipText(checkBoxToolTip);
	checkVariablesUsingCDISCLibraryCheckBox.addActionListener(this);
	// This box and the codelist box start disabled; the loading block enables them when the saved
	// master option is on.
	checkVariablesUsingCDISCLibraryCheckBox.setEnabled(false);
	cdiscLibraryPanel.add(checkVariablesUsingCDISCLibraryCheckBox);
	
	checkCDISCCTCDISCLibraryCheckBox = new JCheckBox("Check Codelists against CDISC Library");
	checkBoxToolTip = "<html>Check the codelist entries against the CDISC Library information"
		+ "<br/>(requires a CDISC Library account and passkey)</html>";
	
	checkCDISCCTCDISCLibraryCheckBox.setToolTipText(checkBoxToolTip);
	checkCDISCCTCDISCLibraryCheckBox.setEnabled(false);
	cdiscLibraryPanel.add(checkCDISCCTCDISCLibraryCheckBox);

	// Selecting this box makes actionPerformed test the connection and ask for a CT version, and
	// it also keeps the report box in step.
	checkCDISCCTCDISCLibraryCheckBox.addActionListener(this);

	createCDISCLibraryReportCheckBox = new JCheckBox("Create CDISC Library Conformance Report");
	checkBoxText = "<html>Create a report containing conformance issues with the contents of the CDISC Library</html>";
	createCDISCLibraryReportCheckBox.setToolTipText(checkBoxText);
	// Enabled further down only when the master box is restored as selected.
	createCDISCLibraryReportCheckBox.setEnabled(false);
	cdiscLibraryPanel.add(createCDISCLibraryReportCheckBox);
	
	
	
	this.addTab("CDISC Library features", cdiscLibraryPanel);
	
	
	//Advanced Panel
	
	//Tooltip display time
	
	JLabel toolTipDisplaySecondsLabel = new JLabel("Tooltips display time (seconds)");
	
	// Arguments are value, minimum 5, maximum 100 and step 1; a saved value outside 5 to 100 makes
	// SpinnerNumberModel reject it with IllegalArgumentException.
	SpinnerModel spModel = new SpinnerNumberModel(options.getToolTipDisplaySeconds(), 5, 100, 1);
	toolTipDisplaySecondsSpinner = new JSpinner(spModel);
	// The text field of DefaultEditor cannot be edited, so the value changes only through the
	// arrow buttons and always stays inside the model's range.
	toolTipDisplaySecondsSpinner.setEditor(new JSpinner.DefaultEditor(toolTipDisplaySecondsSpinner));

	useDataCachingCheckBox = new JCheckBox ("Use data caching for very large tables");
	checkBoxToolTip = "<html>Use data caching for very large tables.<br/>";
	checkBoxToolTip = checkBoxToolTip + "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
	checkBoxToolTip = checkBoxToolTip + "Only use when absolutely necessary, i.e. when low memory availability</html>";
	useDataCachingCheckBox.setToolTipText(checkBoxToolTip);
	useDataCachingCheckBox.addActionListener(this);
	// The box is disabled, so the user cannot toggle it and its warning in actionPerformed does
	// not appear, but its saved value is still restored and written back.
	useDataCachingCheckBox.setEnabled(false);
	
	
	
	JPanel advancedFeaturesPanel = new JPanel();
	advancedFeaturesPanel.setLayout(gl);
	advancedFeaturesPanel.add(toolTipDisplaySecondsLabel);
	advancedFeaturesPanel.add(toolTipDisplaySecondsSpinner);
	advancedFeaturesPanel.add(useDataCachingCheckBox);
	
	
	this.addTab("Advanced", advancedFeaturesPanel);
	
	// setSelected changes a box's state without firing an ActionEvent, so restoring saved values
	// here raises none of the warnings, dialogs or connection tests in actionPerformed.
	checkStudyOIDCheckBox.setSelected(options.isCheckStudyOID());
	checkUniqueUsubjidInDMCheckBox.setSelected(options.isCheckUniqueUsubjidInDM());
	checkUsubjidSequenceCombinationCheckBox.setSelected(options.isCheckUsubjidSequenceCombination());
	checkDataTypeCorrectnessCheckBox.setSelected(options.isCheckDataTypeCorrectness());
	checkValuesAgainstReferenceRangesCheckBox.setSelected(options.isCheckValuesAgainstReferenceRanges());
	checkAgeFromBirthdayCheckBox.setSelected(options.isCheckAgeFromBirthday());
	checkUsubjidVersusDMCheckBox.setSelected(options.isCheckUsubjidVersusDM());
	checkValueAgainstCodeListCheckBox.setSelected(options.isCheckValueAgainstCodeList());
	checkVisitVisitNumCheckBox.setSelected(options.isCheckVisitVisitNum());
	checkDYValueCheckBox.setSelected(options.isCheckDYValues());
	checkSTRESCSTRESNRelationshipCheckBox.setSelected(options.isCheckSTRESNSTRESCRelationship());
	checkStatOrresRelationshipCheckBox.setSelected(options.isCheckStatOrresRelationship());
	checkUsubjidSequenceCombinationCheckBox.setSelected(options.isCheckUsubjidSequenceCombination());
	sortByUsubjidSeqCheckbox.setSelected(options.isSortByUsubjidSeq());
	useDataCachingCheckBox.setSelected(options.isUseDataCaching());
	useTESTCDFilterCheckBox.setSelected(options.isUseTESTCDFilter());
	
	// Matches the spinner panel's visibility to the restored filter option, as actionPerformed
	// does when the box is toggled.
	minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(options.isUseTESTCDFilter());
	
	
	useCDISCCTWebServicesCheckBox.setSelected(options.isUseCDISCCTWebServices());
	useCDISCCTWebServicesTestName4TestCodeCheckbox.setSelected(options.isUseCDISCCTWebServicesTestName4TestCode());
	useCDISCCTUCUMWebServicesCheckBox.setSelected(options.isUseCDISCCTUCUMWebServices());
	useNLMUCUMConversionValidationCheckBox.setSelected(options.isUseNLMUCUMConversionValidation());
	useLOINCWebservicesCheckBox.setSelected(options.isUseLOINCWebservices());
	useExtendedLOINCWebservicesCheckBox.setSelected(options.isUseExtendedLOINCWebservices());
	useMedLinePlusLOINCWebservicesCheckBox.setSelected(options.isUseMedLinePlusLOINCWebservices());
	checkUCUMUnitNecessityCheckBox.setSelected(options.isCheckUCUMUnitNecessity());
	useUNITWebServicesCheckBox.setSelected(options.isUseUNITWebServices());
	useVSPOSWebServicesCheckBox.setSelected(options.isUseVSPOSWebServices());
	useSTRESCWebServicesCheckBox.setSelected(options.isUseSTRESCWebServices());
	
	showDateOfFirstExposureDMCheckBox.setSelected(options.isShowDateOfFirstExposureDM());
	showDateOfLastExposureDMCheckBox.setSelected(options.isShowDateOfLastExposureDM());
	showTestNameOnTestCodeCheckBox.setSelected(options.isShowTestNameOnTestCode());
	showArmNameOnArmCodeCheckBox.setSelected(options.isShowArmNameOnArmCode());
	showDYOnDTCCheckBox.setSelected(options.isShowDYOnDTC());
	showEpochOnDTCCheckBox.setSelected(options.isShowEpochOnDTC());
	showVisitNameOnVisitNumCheckBox.setSelected(options.isShowVisitNameOnVisitNum());
	showVisitPlannedDayOnVisitNumCheckBox.setSelected(options.isShowVisitPlannedDayOnVisitNum());
	highlightLastObservationExposureCheckBox.setSelected(options.isHighlightLastObservationExposure());
	
	showActArmCdOnUsubjidCheckBox.setSelected(options.isShowActArmCDOnUsubjectId());
	showAgeCheckBox.setSelected(options.isShowAgeOnUsubjId());
	showSexCheckBox.setSelected(options.isShowSexOnUsubjId());
	showFHIRSourceCheckBox.setSelected(options.isShowFHIRSource());
	showSubjectIdOnUsubjidCheckBox.setSelected(options.isShowSubjectIdOnUsubjId());
	showAuditRecordsCheckBox.setSelected(options.isShowAuditRecords());
	
	showCDISCLibraryToolTipsOnVariablesCheckBox.setSelected(options.isShowCDISCLibraryToolTipsOnVariables());
	// The two dependent boxes are enabled from the saved master option without a connection test;
	// the test only runs when the user toggles a box.
	checkVariablesUsingCDISCLibraryCheckBox.setEnabled(options.isShowCDISCLibraryToolTipsOnVariables());
	checkVariablesUsingCDISCLibraryCheckBox.setSelected(options.isCheckVariablesUsingCDISCLibrary());
	checkCDISCCTCDISCLibraryCheckBox.setEnabled(options.isShowCDISCLibraryToolTipsOnVariables());
	checkCDISCCTCDISCLibraryCheckBox.setSelected(options.isCheckCDISCCTCDISCLibrary());
	
	createCDISCLibraryReportCheckBox.setSelected(options.isCreateCDISCLibraryReport());
	
	// The report box follows the restored master box; when the master box is off it stays disabled
	// from construction.
	if (showCDISCLibraryToolTipsOnVariablesCheckBox.isSelected()) {
	    createCDISCLibraryReportCheckBox.setEnabled(true);
	}
	// Runs after loading, so under ADaM the saved selections of the boxes it covers are
	// overwritten with false.
	adaptForChosenStandard();
		
	
	
	//Modifications if dataset-JSON is used and internal metadata are detected
	
	logger.debug("options.getDataFileType() = " + options.getDataFileType() + " - options.isUseDatasetJSONInternalMetadata() = " + options.isUseDatasetJSONInternalMetadata());
	
	// Runs last, so these four boxes stay off and disabled even when the saved options or
	// adaptForChosenStandard would leave them on; updateOptions will then write false for them.
	if (options.getDataFileType() == options.JSONTYPE && options.isUseDatasetJSONInternalMetadata()){
	    //No studyOID
	    checkStudyOIDCheckBox.setSelected(false);
	    checkStudyOIDCheckBox.setEnabled(false);
	    //No DataTypeCorrectnessCheck
	    checkDataTypeCorrectnessCheckBox.setSelected(false);
	    checkDataTypeCorrectnessCheckBox.setEnabled(false);
	    //No codelist
	    checkValueAgainstCodeListCheckBox.setSelected(false);
	    checkValueAgainstCodeListCheckBox.setEnabled(false);
	    showTestNameOnTestCodeCheckBox.setSelected(false);
	    showTestNameOnTestCodeCheckBox.setEnabled(false);
	}
     }
    
	
    //ActionListener
    
    @Override
    public void actionPerformed(ActionEvent e) {
	//Warning for data caching
	
	if ((e.getSource() == useDataCachingCheckBox)&&(useDataCachingCheckBox.isSelected())){
	    // The warning appears only when the box is being selected; deselecting it shows nothing.
	    String message = "<html>Use data caching for extremely large tables only.<br/>";
	    message = message + "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
	    message = message + "Only use when absolutely necessary, i.e. when low memory availability</html>";
	    JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    
	}else if ((e.getSource() == useLOINCWebservicesCheckBox)&&(useLOINCWebservicesCheckBox.isSelected())){
	    
	    // Only a selection clears the other box, and because setSelected fires no ActionEvent this
	    // does not start another round; deselecting either box leaves the other as it is, so both
	    // can be off but never both on.
	    useExtendedLOINCWebservicesCheckBox.setSelected(false);
	    
	} else if ((e.getSource() == useExtendedLOINCWebservicesCheckBox)&&(useExtendedLOINCWebservicesCheckBox.isSelected())){
	    
	    useLOINCWebservicesCheckBox.setSelected(false);
	    	    
	} else if (e.getSource() == useTESTCDFilterCheckBox){
	    
	    // Follows the box in both directions, unlike the dependency branches below, which react
	    // only to selection.
	    minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(useTESTCDFilterCheckBox.isSelected());
	    
	} else if (e.getSource() == showEpochOnDTCCheckBox && showEpochOnDTCCheckBox.isSelected()){

	    // Warns when either file is missing; for example, with only SE.xml listed the TA check
	    // fails and the warning appears. The selection itself stays in place, as it does for every
	    // dataset warning below.
	    if (!isLoadedFile("SE") || !isLoadedFile("TA")){
		String message = "<html>This requires the <font color=\"red\">SE and/or the TA datasets</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == showArmNameOnArmCodeCheckBox && showArmNameOnArmCodeCheckBox.isSelected()){

	    // Only a file whose name, without an .xml or .XML ending, is exactly TA counts as loaded.
	    if (!isLoadedFile("TA")){
		String message = "<html>This requires the <font color=\"red\">TA dataset</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == showVisitNameOnVisitNumCheckBox && showVisitNameOnVisitNumCheckBox.isSelected()){

	    // Same check as the planned-day branch below; both visit features need a TV file.
	    if (!isLoadedFile("TV")){
		String message = "<html>This requires the <font color=\"red\">TV dataset</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == showVisitPlannedDayOnVisitNumCheckBox && showVisitPlannedDayOnVisitNumCheckBox.isSelected()){

	    if (!isLoadedFile("TV")){
		String message = "<html>This requires the <font color=\"red\">TV dataset</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == showDateOfFirstExposureDMCheckBox && showDateOfFirstExposureDMCheckBox.isSelected()){

	    // Same check for the first-exposure and the last-exposure boxes.
	    if (!isLoadedFile("EX")){
		String message = "<html>This requires the <font color=\"red\">EX dataset</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == showDateOfLastExposureDMCheckBox && showDateOfLastExposureDMCheckBox.isSelected()){

	    if (!isLoadedFile("EX")){
		String message = "<html>This requires the <font color=\"red\">EX dataset</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == showDYOnDTCCheckBox && showDYOnDTCCheckBox.isSelected()){

	    // Looks only for a file named DM.
	    if (!isLoadedFile("DM")){
		String message = "<html>This requires the <font color=\"red\">DM dataset</font> to be loaded</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }

	} else if (e.getSource() == highlightLastObservationExposureCheckBox){

	    // Nothing happens on deselection. On selection the modal dialog returns only after it is
	    // dismissed, and the panel's answer is then stored directly in the options.
	    if (highlightLastObservationExposureCheckBox.isSelected()){
		
		TrustRFXSTDTCPanel panel = new TrustRFXSTDTCPanel();
		JOptionPane.showMessageDialog(new JFrame(), panel);
		options.setTrustRFXENDTC(panel.trustRFXSTDTC());
		// When the answer is no, the first-exposure display is turned on as well. setSelected
		// fires no ActionEvent, so the EX check of that box is not run.
		if (!panel.trustRFXSTDTC()) showDateOfFirstExposureDMCheckBox.setSelected(true);
		
	    }	    

	} else if (e.getSource() == showCDISCLibraryToolTipsOnVariablesCheckBox) {
	    // With no API key there is a key warning and then the connection warning from
	    // disableCDISCLibraryCheckBoxes; with a key a live connection test runs inside this
	    // handler, and only a pass enables the three dependent boxes.
	    if (showCDISCLibraryToolTipsOnVariablesCheckBox.isSelected()) {
		if (options.getCdiscLibraryAPIKey() == null) {
		    String message = "<html>No CDISC Library API key<br/>could be found in the properties.dat file.<br/><br/>CDISC Library API features cannot be used.</html>";
		    JOptionPane.showMessageDialog(new JFrame(), message, "CDISC Library", JOptionPane.WARNING_MESSAGE);
		    disableCDISCLibraryCheckBoxes();
		} else {
		    if (!isCDISCLibraryEnabled()) {
			disableCDISCLibraryCheckBoxes();
		    } else {
			checkVariablesUsingCDISCLibraryCheckBox.setEnabled(true); 
			checkCDISCCTCDISCLibraryCheckBox.setEnabled(true);
			createCDISCLibraryReportCheckBox.setEnabled(true);
		    }
		}
	    }	  
	    // Also runs after disableCDISCLibraryCheckBoxes has just deselected the master box, so the
	    // dependent boxes always end up cleared and disabled whenever the master box is off after
	    // this branch.
	    if (!showCDISCLibraryToolTipsOnVariablesCheckBox.isSelected()) {
		checkVariablesUsingCDISCLibraryCheckBox.setSelected(false);
		checkVariablesUsingCDISCLibraryCheckBox.setEnabled(false);
		checkCDISCCTCDISCLibraryCheckBox.setSelected(false);
		checkCDISCCTCDISCLibraryCheckBox.setEnabled(false);
		createCDISCLibraryReportCheckBox.setSelected(false);
		createCDISCLibraryReportCheckBox.setEnabled(false);
	    }
		
	} else if (e.getSource() == showCDISCLibraryToolTipsOnVariablesCheckBox) {
	    if (showCDISCLibraryToolTipsOnVariablesCheckBox.isSelected()) {
		if (options.getCdiscLibraryAPIKey() == null) {
		    String message = "<html>No CDISC Library API key<br/>could be found in the properties.dat file.<br/><br/>CDISC Library API features cannot be used.</html>";
		    JOptionPane.showMessageDialog(new JFrame(), message, "CDISC Library", JOptionPane.WARNING_MESSAGE);
		    disableCDISCLibraryCheckBoxes();
		} else {
		    if (!isCDISCLibraryEnabled()) {
			disableCDISCLibraryCheckBoxes();
		    } else {
			if (checkCDISCCTCDISCLibraryCheckBox.isSelected()) {
			    createCDISCLibraryReportCheckBox.setSelected(true);
			}
		    }
		}
	    } else {
		createCDISCLibraryReportCheckBox.setSelected(false);
	    }

	} else if (e.getSource() == checkCDISCCTCDISCLibraryCheckBox) {
	    // Only a selection starts the key check, the connection test and the version chooser; a
	    // deselection goes straight to the report update below.
	    if (checkCDISCCTCDISCLibraryCheckBox.isSelected()) {
		if (options.getCdiscLibraryAPIKey() == null) {
		    String message = "<html>No CDISC Library API key<br/>could be found in the properties.dat file.<br/><br/>CDISC Library API features cannot be used.</html>";
		    JOptionPane.showMessageDialog(new JFrame(), message, "CDISC Library", JOptionPane.WARNING_MESSAGE);
		    disableCDISCLibraryCheckBoxes();
		} else {
		    if (!isCDISCLibraryEnabled()) {
			disableCDISCLibraryCheckBoxes();
		    } else {
			// A null version means no version was chosen. The user is warned and the box is
			// cleared only when the chooser reports that the library is enabled; otherwise nothing
			// is shown here and the selection stays.
			CDISCLibraryCTVersionChooser chooser = new CDISCLibraryCTVersionChooser();
			selectedCTVersion = chooser.getSelectedCTVersion();
			
			logger.debug("selectedCTVersion = " + selectedCTVersion);
			
			if (selectedCTVersion == null) {
			    if (chooser.isCdiscLibraryEnabled()) {
				String message = "You did not select a CDISC-CT version!";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
				checkCDISCCTCDISCLibraryCheckBox.setSelected(false);
			    } 
			} else {
			    logger.debug("Setting CDISC CT-version to = " + selectedCTVersion);
			    // Stored immediately rather than in updateOptions, and the cached library code
			    // lists are emptied so that entries from a previously chosen version are not
			    // reused.
			    options.setCdiscCTVersion(selectedCTVersion);
			    //Reset CDISC library code lists
			    options.getCdiscLibraryCodeLists().clear();
			}
		    }
		}		
	    }
	    
	    
	    // The report box is selected exactly when both the master box and the codelist box are on;
	    // for example, master on with codelists switched off clears the report.
	    if (showCDISCLibraryToolTipsOnVariablesCheckBox.isSelected() && checkCDISCCTCDISCLibraryCheckBox.isSelected()) {
		createCDISCLibraryReportCheckBox.setSelected(true);
	    } else { 
		createCDISCLibraryReportCheckBox.setSelected(false);
	    }
	    
	    		
	}
    }
   
    
    /**
     * Stores the caller's array reference as it is. Call this before the user toggles boxes, or
     * isLoadedFile finds no files and every dataset warning fires.
     */
    public void setListedFiles(File[] listedFiles) {
	this.listedFiles = listedFiles;
    }

    
    /**
     * Copies the state of each checkbox and both spinners into the options singleton; until this
     * is called, changes in the pane apart from those written by actionPerformed do not reach the
     * options.
     */
    public void updateOptions(){
        
	logger.debug("updating options ...");
	
	//Validation
        options.setCheckStudyOID(checkStudyOIDCheckBox.isSelected());
        options.setCheckDataTypeCorrectness(checkDataTypeCorrectnessCheckBox.isSelected());
        options.setCheckUniqueUsubjidInDM(checkUniqueUsubjidInDMCheckBox.isSelected());
        options.setCheckUsubjidSequenceCombination(checkUsubjidSequenceCombinationCheckBox.isSelected());
        options.setCheckValuesAgainstReferenceRanges(checkValuesAgainstReferenceRangesCheckBox.isSelected());
        options.setCheckAgeFromBirthday(checkAgeFromBirthdayCheckBox.isSelected());
        options.setCheckUsubjidVersusDM(checkUsubjidVersusDMCheckBox.isSelected());
        options.setCheckValueAgainstCodeList(checkValueAgainstCodeListCheckBox.isSelected());
        options.setCheckVisitVisitNum(checkVisitVisitNumCheckBox.isSelected());
        options.setCheckDYValues(checkDYValueCheckBox.isSelected());
        options.setCheckSTRESNSTRESCRelationship(checkSTRESCSTRESNRelationshipCheckBox.isSelected());
        options.setCheckStatOrresRelationship(checkStatOrresRelationshipCheckBox.isSelected());
	
	//Filtering & Sorting
	options.setSortByUsubjidSeq(sortByUsubjidSeqCheckbox.isSelected());
	options.setUseDataCaching(useDataCachingCheckBox.isSelected());
	options.setUseTESTCDFilter(useTESTCDFilterCheckBox.isSelected());
	
	
	options.setUseCDISCCTWebServices(useCDISCCTWebServicesCheckBox.isSelected());
	options.setUseCDISCCTWebServicesTestName4TestCode(useCDISCCTWebServicesTestName4TestCodeCheckbox.isSelected());
	options.setUseCDISCCTUCUMWebServices(useCDISCCTUCUMWebServicesCheckBox.isSelected());
	options.setUseNLMUCUMConversionValidation(useNLMUCUMConversionValidationCheckBox.isSelected());
	options.setUseLOINCWebservices(useLOINCWebservicesCheckBox.isSelected());
	options.setUseExtendedLOINCWebservices(useExtendedLOINCWebservicesCheckBox.isSelected());
	options.setUseMedLinePlusLOINCWebservices(useMedLinePlusLOINCWebservicesCheckBox.isSelected());
	options.setCheckUCUMUnitNecessity(checkUCUMUnitNecessityCheckBox.isSelected());
	options.setUseUNITWebServices(useUNITWebServicesCheckBox.isSelected());
	options.setUseVSPOSWebServices(useVSPOSWebServicesCheckBox.isSelected());
	options.setUseSTRESCWebServices(useSTRESCWebServicesCheckBox.isSelected());
	
	options.setShowDateOfFirstExposureDM(showDateOfFirstExposureDMCheckBox.isSelected());
	options.setShowDateOfLastExposureDM(showDateOfLastExposureDMCheckBox.isSelected());
	options.setShowTestNameOnTestCode(showTestNameOnTestCodeCheckBox.isSelected());
	options.setShowArmNameOnArmCode(showArmNameOnArmCodeCheckBox.isSelected());
	options.setShowDYOnDTC(showDYOnDTCCheckBox.isSelected());
	options.setShowEpochOnDTC(showEpochOnDTCCheckBox.isSelected());
	options.setShowVisitNameOnVisitNum(showVisitNameOnVisitNumCheckBox.isSelected());
	options.setShowVisitPlannedDayOnVisitNum(showVisitPlannedDayOnVisitNumCheckBox.isSelected());
	options.setHighlightLastObservationExposure(highlightLastObservationExposureCheckBox.isSelected());
	
	
	//Minimum file size for filtering
	options.setFileSizeForFilteringSuggestion(minFileSizeForFilteringSuggestionSpinnerPanel.getSelectedFileSizeForFilteringSuggestion());
	
	//Tooltip display time
	options.setToolTipDisplaySeconds(new Integer(toolTipDisplaySecondsSpinner.getValue().toString()));
	
	//USUBJID Smart Features
	
	options.setShowActArmCDOnUsubjectId(showActArmCdOnUsubjidCheckBox.isSelected());
        options.setShowAgeOnUsubjId(showAgeCheckBox.isSelected());
        options.setShowSexOnUsubjId(showSexCheckBox.isSelected());
        options.setShowFHIRSource(showFHIRSourceCheckBox.isSelected());
        options.setShowSubjectIdOnUsubjId(showSubjectIdOnUsubjidCheckBox.isSelected());
        options.setShowAuditRecords(showAuditRecordsCheckBox.isSelected());
        
        // CDISC Library Features
        
        options.setShowCDISCLibraryToolTipsOnVariables(showCDISCLibraryToolTipsOnVariablesCheckBox.isSelected());
        options.setCheckVariablesUsingCDISCLibraryCheck(checkVariablesUsingCDISCLibraryCheckBox.isSelected());
        options.setCheckCDISCCTCDISCLibrary(checkCDISCCTCDISCLibraryCheckBox.isSelected());
	options.setCreateCDISCLibraryReport(createCDISCLibraryReportCheckBox.isSelected());
	
    }

    /**
     * Under ADaM each listed box is deselected and disabled; otherwise the boxes are only
     * re-enabled and none is reselected, so a box cleared by an earlier ADaM pass stays off until
     * the user selects it again. The four JSON-related boxes are handled by the constructor after
     * this method runs, not here.
     */
    public void adaptForChosenStandard(){
	
	//Setting selected and enabled to false for ADaM standard
	
	String standard = options.getSelectedStandard();

	// As in the constructor, a null standard would throw NullPointerException on this equals call.
	if (standard.equals("ADaM")){

	    checkAgeFromBirthdayCheckBox.setSelected(false);
	    checkAgeFromBirthdayCheckBox.setEnabled(false);
	    checkDYValueCheckBox.setSelected(false);
	    checkDYValueCheckBox.setEnabled(false);
	    checkValuesAgainstReferenceRangesCheckBox.setSelected(false);
	    checkValuesAgainstReferenceRangesCheckBox.setEnabled(false);
	    checkSTRESCSTRESNRelationshipCheckBox.setSelected(false);
	    checkSTRESCSTRESNRelationshipCheckBox.setEnabled(false);
	    checkStatOrresRelationshipCheckBox.setSelected(false);
	    checkStatOrresRelationshipCheckBox.setEnabled(false);
	    checkUsubjidSequenceCombinationCheckBox.setSelected(false);
	    checkUsubjidSequenceCombinationCheckBox.setEnabled(false);
	    useCDISCCTUCUMWebServicesCheckBox.setSelected(false);
	    useCDISCCTUCUMWebServicesCheckBox.setEnabled(false);
	    useNLMUCUMConversionValidationCheckBox.setSelected(false);
	    useNLMUCUMConversionValidationCheckBox.setEnabled(false);
	    useUNITWebServicesCheckBox.setSelected(false);
	    useUNITWebServicesCheckBox.setEnabled(false);
	    useVSPOSWebServicesCheckBox.setSelected(false);
	    useVSPOSWebServicesCheckBox.setEnabled(false);
	    useSTRESCWebServicesCheckBox.setSelected(false);
	    useSTRESCWebServicesCheckBox.setEnabled(false);
	    showDateOfFirstExposureDMCheckBox.setSelected(false);
	    showDateOfFirstExposureDMCheckBox.setEnabled(false);
	    showDateOfLastExposureDMCheckBox.setSelected(false);
	    showDateOfLastExposureDMCheckBox.setEnabled(false);
	    showTestNameOnTestCodeCheckBox.setSelected(false);
	    showTestNameOnTestCodeCheckBox.setEnabled(false);
	    showArmNameOnArmCodeCheckBox.setSelected(false);
	    showArmNameOnArmCodeCheckBox.setEnabled(false);

	    // Under ADaM the whole USUBJID tab is switched off and disabled, along with the DTC and
	    // VISITNUM features below.
	    showActArmCdOnUsubjidCheckBox.setSelected(false);
	    showActArmCdOnUsubjidCheckBox.setEnabled(false);
	    showAgeCheckBox.setSelected(false);
	    showAgeCheckBox.setEnabled(false);
	    showSexCheckBox.setSelected(false);
	    showSexCheckBox.setEnabled(false);
	    showFHIRSourceCheckBox.setSelected(false);
	    showFHIRSourceCheckBox.setEnabled(false);
	    showSubjectIdOnUsubjidCheckBox.setSelected(false);
	    showSubjectIdOnUsubjidCheckBox.setEnabled(false);

	    showDYOnDTCCheckBox.setSelected(false);
	    showDYOnDTCCheckBox.setEnabled(false);
	    showEpochOnDTCCheckBox.setSelected(false);
	    showEpochOnDTCCheckBox.setEnabled(false);
	    showVisitNameOnVisitNumCheckBox.setSelected(false);
	    showVisitNameOnVisitNumCheckBox.setEnabled(false);
	    showVisitPlannedDayOnVisitNumCheckBox.setSelected(false);
	    showVisitPlannedDayOnVisitNumCheckBox.setEnabled(false);
	    highlightLastObservationExposureCheckBox.setSelected(false);
	    highlightLastObservationExposureCheckBox.setEnabled(false);
	    
	}
	
	else{
	    
	    // Enable only; each box keeps whatever selection it had when this branch runs.
	    checkAgeFromBirthdayCheckBox.setEnabled(true);
	    checkDYValueCheckBox.setEnabled(true);
	    checkValuesAgainstReferenceRangesCheckBox.setEnabled(true);
	    checkSTRESCSTRESNRelationshipCheckBox.setEnabled(true);
	    checkStatOrresRelationshipCheckBox.setEnabled(true);
	    checkUsubjidSequenceCombinationCheckBox.setEnabled(true);
	    useCDISCCTUCUMWebServicesCheckBox.setEnabled(true);
	    useNLMUCUMConversionValidationCheckBox.setEnabled(true);
	    useUNITWebServicesCheckBox.setEnabled(true);
	    useVSPOSWebServicesCheckBox.setEnabled(true);
	    useSTRESCWebServicesCheckBox.setEnabled(true);
	    
	    showDateOfFirstExposureDMCheckBox.setEnabled(true);
	    showDateOfLastExposureDMCheckBox.setEnabled(true);
	    showTestNameOnTestCodeCheckBox.setEnabled(true);
	    showActArmCdOnUsubjidCheckBox.setEnabled(true);
	    showArmNameOnArmCodeCheckBox.setEnabled(true);

	    showAgeCheckBox.setEnabled(true);
	    showSexCheckBox.setEnabled(true);
	    showFHIRSourceCheckBox.setEnabled(true);
	    showSubjectIdOnUsubjidCheckBox.setEnabled(true);

	    showDYOnDTCCheckBox.setEnabled(true);
	    showEpochOnDTCCheckBox.setEnabled(true);
	    showVisitNameOnVisitNumCheckBox.setEnabled(true);
	    showVisitPlannedDayOnVisitNumCheckBox.setEnabled(true);
	    highlightLastObservationExposureCheckBox.setEnabled(true);
	    
	}
	
	
	
	
    }
    
    /**
     * Decides whether a dataset is loaded by file name alone. An .xml or .XML ending (four
     * characters) is removed, and the rest must equal the short name exactly, including case. For
     * example, "SE.xml" matches "SE", while "se.xml", "SE.Xml" and "SE.json" do not.
     */
    private boolean isLoadedFile(String fileShortName){
	
	// Returned unchanged when listedFiles is null, empty or has no match.
	boolean isLoadedFile = false;
	
	if (listedFiles != null){
	    for (File f : listedFiles) {

		String fileName = f.getName();
		if (fileName.endsWith(".xml") || fileName.endsWith(".XML")){
		    fileName = fileName.substring(0, fileName.length()-4);
		}
		if (fileName.equals(fileShortName)){
		    // Returns on the first match, so duplicate names make no difference.
		    return true;
		}
	    }
	}
	
	
	return isLoadedFile;
    }

    /**
     * Always shows the connection warning, even right after the missing-key warning, so that path
     * shows two dialogs. It clears and disables all four library boxes including the master box,
     * and no code in this class enables the master box again, so it stays locked for the life of
     * this pane.
     */
    private void disableCDISCLibraryCheckBoxes() {
	
	String message = "No correct connection to the CDISC Libary could be established";
	JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	showCDISCLibraryToolTipsOnVariablesCheckBox.setSelected(false);
	showCDISCLibraryToolTipsOnVariablesCheckBox.setEnabled(false);
	checkVariablesUsingCDISCLibraryCheckBox.setSelected(false);
	checkVariablesUsingCDISCLibraryCheckBox.setEnabled(false);
	checkCDISCCTCDISCLibraryCheckBox.setSelected(false);
	checkCDISCCTCDISCLibraryCheckBox.setEnabled(false);
	createCDISCLibraryReportCheckBox.setSelected(false);
	createCDISCLibraryReportCheckBox.setEnabled(false);
    }
    
    private boolean isCDISCLibraryEnabled() {
	
	// A new client is created for each test, and the test runs synchronously inside whichever
	// event handler calls this method.
	BasicCDISCLibraryClient cl = new BasicCDISCLibraryClient();
	int responseCode = cl.testConnection(); //Preliminary connection test
	
	
	// Only HTTP 200 counts as a working connection; for example, 401 is logged and returns false,
	// and -1 also logs the separate message about no connection or the server being down.
	if (responseCode != 200) {
	    logger.warn("CDISC Library test connection HTTP Response Code = " + responseCode);
	    if (responseCode == -1) {
		logger.warn("No internet connection or CDISC Library server down");
	    }	
	    return false;
	}
	
	return true;
    }
    
}
