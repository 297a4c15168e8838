/*
 * Loads one delimited text dataset into a read-only Swing JTable. Its columns are the variable
 * definitions whose dataset name equals the file name, upper-cased and without extension. The
 * constructor reads the test code and category filter lists for that dataset from the
 * OptionsProperties singleton. createTable then builds the column list, splits each line into a
 * row, and drops rows whose test code or category is not allowed. For TA, DM/ADSL and TV it also
 * builds lookup maps and stores them back into the options for other datasets to use. Rows pass
 * through a DataChecker before the table model is built, and getColumnNumber relies on the column
 * names that createTable fills.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.utils.CopyActionTableCell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

public class TableCreatorCSV {

	private File file;
	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	/**
	 * The record-number definition, if enabled, and then this dataset's definitions, in column
	 * order; createDomainSdtmVariables appends to it on each createTable call and never clears it.
	 */
	private Vector<CDISCVariableDefinition> domainCDISCVariables = new Vector<CDISCVariableDefinition>();
	/**
	 * Handed to the DataChecker; for DM or ADSL it is replaced by the checker's vector after the
	 * table is built, and getUsubjidVector returns it.
	 */
	private Vector<String> usubjidVector;
	/**
	 * Kept rows only, each with one value per entry of domainCDISCVariables, so row and column
	 * indexes line up with columnNames.
	 */
	private Vector<Vector<SDTMVariableASCIIValue>> data;
	private Vector<String> columnNames;
	private HashMap<String, SubjectInformation> subjectInformationMap;
	private HashMap<String, String> visitNumVisitNameHashMap;
	private TrialArmCodeTrialArmName trialArmCodeTrialArmNames=null;
	private String datasetName;
	private JTable simpleTable;
	/**
	 * Set by the constructor only when a test code entry for this dataset has a non-null list;
	 * allowedTestCodes is null unless this is true.
	 */
	private boolean useTestCodeFiltering=false;
	/**
	 * Same rule as useTestCodeFiltering, but for category entries and allowedCategoryCodes.
	 */
	private boolean userTestCategoryFiltering=false;
	private Vector<String> allowedTestCodes=null;
	private Vector<String> allowedCategoryCodes=null;
	/**
	 * Indexes into columnNames found by createTable; -1 means no matching column, which turns the
	 * filter off.
	 */
	private int testCodeColumn=-1;
	private int catCodeColumn=-1;

	/**
	 * Compared by identity in createTable to give the record-number column its "Rec.#" header;
	 * null when the option is off.
	 */
	private CDISCVariableDefinition recordNumberVariableDef;

	private JProgressBar progressBarFileLoad;
	private JProgressBar progressBarValidation;

	private OptionsProperties options;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public TableCreatorCSV(File file, Vector<CDISCVariableDefinition> cdiscVariableDefinitions, Vector<String> usubjidVector) {
		// This is the dataset being loaded
		this.file=file;

		// These are the CDISC variable definitions for all the datasets
		this.cdiscVariableDefinitions = cdiscVariableDefinitions;

		this.usubjidVector = usubjidVector;

		// The dataset name is the file name up to its last dot, upper-cased, so "lb.csv" gives
		// "LB"; a name without a dot is kept as is and is not upper-cased.
		String datasetFromFileName = file.getName();
		int dot = datasetFromFileName.lastIndexOf('.');
		if (dot > -1) {
			datasetFromFileName = datasetFromFileName.substring(0,dot).toUpperCase();
		}
		logger.debug("datasetFromFileName = "+datasetFromFileName);
		datasetName = datasetFromFileName;

		options = OptionsProperties.getInstance();

		// Starts as the map already held in the options; createTable replaces it when this dataset
		// is DM or ADSL.
		this.subjectInformationMap = options.getSubjectInformationHashMap();

		Vector<DatasetTestCode> datasetTestCodeVector = options.getDatasetCodesVector();

		Vector<DatasetCategoryCode> datasetCategoryVector = options.getDatasetCategoriesVector();

		logger.debug("options.isUseTESTCDFilter() = "+options.isUseTESTCDFilter());

		logger.debug("datasetTestCodeVector = "+datasetTestCodeVector);
		if (datasetTestCodeVector!=null) {
			logger.debug("datasetTestCodeVector size = "+datasetTestCodeVector.size());
			for (DatasetTestCode code:datasetTestCodeVector) {
				String datasetTestCodeName = code.getDatasetName();
				logger.debug("datasetTestCodeName = "+datasetTestCodeName);
				logger.debug("code.getTestCodes() = "+code.getTestCodes());
				// The match is exact against the upper-cased name. If several entries match with
				// non-null lists, the last one's list wins.
				if ( datasetTestCodeName.equals(datasetFromFileName) && code.getTestCodes()!=null) {
					this.allowedTestCodes = code.getTestCodes();
					this.useTestCodeFiltering=true;
					for (String testCode:code.getTestCodes()) {
						logger.debug("Dataset = "+datasetTestCodeName+" - allowed code = "+testCode);
					}
				}
			}
		}

		logger.debug("datasetCategoryVector = "+datasetCategoryVector);
		if (datasetCategoryVector!=null) {
			logger.debug("datasetCategoryVector size = "+datasetCategoryVector.size());
			for (DatasetCategoryCode code:datasetCategoryVector) {
				logger.debug("code = "+code);
				String datasetTestCodeName = code.getDatasetName();
				logger.debug("datasetTestCodeName = "+datasetTestCodeName);
				logger.debug("code.getCategoryCodes() = "+code.getCategoryCodes());
				// Same matching as for test codes; both filters can be switched on, but
				// createTable applies the test code filter first.
				if ( datasetTestCodeName.equals(datasetFromFileName) && code.getCategoryCodes()!=null) {
					this.allowedCategoryCodes = code.getCategoryCodes();
					this.userTestCategoryFiltering=true;
					for (String testCode:code.getCategoryCodes()) {
						logger.debug("Dataset = "+datasetTestCodeName+" - allowed code = "+testCode);
					}
				}
			}
		}

		logger.debug("Allowed Test codes = "+allowedTestCodes);
		logger.debug("Allowed Categories = "+allowedCategoryCodes);

	}

	/**
	 * Returns the table, or null if the file cannot be read. Columns must exist before reading,
	 * because each field is placed by its position among domainCDISCVariables.
	 */
	public JTable createTable() {
		createDomainSdtmVariables();
		// The record-number definition, when present, is the first one and gets the "Rec.#" header.
		columnNames = new Vector<String>();
		for (CDISCVariableDefinition def:domainCDISCVariables) {
			if (def==recordNumberVariableDef) {
				columnNames.add("Rec.#");
			}
			else {
				columnNames.add(def.getName());
			}
		}
		// Only one filter column is searched. With test code filtering on, catCodeColumn stays -1,
		// so the category filter is never applied. A test code column is an 8-character name
		// ending in TESTCD, for example "LBTESTCD". A category column is a 5-character name ending
		// in CAT, for example "LBCAT".
		if (useTestCodeFiltering) {
			for (int i=0;i<columnNames.size();i++) {
				if (columnNames.get(i).endsWith("TESTCD") && columnNames.get(i).length()==8) {
					testCodeColumn = i;
					break;
				}
			}
		}
		else if (userTestCategoryFiltering) {
			for (int i=0;i<columnNames.size();i++) {
				if (columnNames.get(i).endsWith("CAT") && columnNames.get(i).length()==5) {
					catCodeColumn = i;
					break;
				}
			}
		}

		data = new Vector<Vector<SDTMVariableASCIIValue>>();
		// With the record-number column in place, file field k goes to column k+1 and column 0
		// holds the record number.
		int firstValueColumn = 0;
		if (recordNumberVariableDef!=null) {
			firstValueColumn = 1;
		}
		int numLinesRead = 0;
		int numRecords = 0;
		// FileReader decodes the file with the platform default charset.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine())!=null) {
				numLinesRead++;
				// Header lines are skipped by position, as in SuppQualCSVParser.
				if (options.isCsvFirstLineAreVariableNames() && numLinesRead==1) {
					continue;
				}
				if (options.isCsvSecondLineAreVariableLabels() && numLinesRead==2) {
					continue;
				}
				// Blank lines are skipped before numRecords is raised. Filtered-out rows are still
				// counted, so the kept rows' record numbers can have gaps: if record 2 is
				// excluded, the table shows 1, 3, 4.
				if (line.trim().length()==0) {
					continue;
				}
				numRecords++;
				Vector<String> recordStringData;
				// Quote-aware splitting keeps delimiters inside double quotes and strips the
				// surrounding quotes; the simple split does neither.
				if (options.isCsvStringsInSingleOrDoubleQuotes()) {
					recordStringData = splitRecordWithSingleOrDoubleQuotes(line, options.getCsvFieldDelimiter());
				}
				else {
					recordStringData = splitRecordSimple(line, options.getCsvFieldDelimiter());
				}
				// Example: 12 fields with 10 dataset variables plus the record-number column gives
				// 12 > 11, a warning, and field 12 is dropped.
				if (recordStringData.size()>domainCDISCVariables.size()-firstValueColumn) {
					logger.warn("Record "+numRecords+" of "+file.getName()+" has "+recordStringData.size()+" fields for "+(domainCDISCVariables.size()-firstValueColumn)+" variables - extra fields are not read");
				}
				// Values are matched to the variables by position; missing trailing values
				// become empty cells.
				Vector<SDTMVariableASCIIValue> rowData = new Vector<SDTMVariableASCIIValue>();
				for (int i=0;i<domainCDISCVariables.size();i++) {
					String value = null;
					if (i<firstValueColumn) {
						value = ""+numRecords;
					}
					else if (i-firstValueColumn<recordStringData.size()) {
						value = recordStringData.elementAt(i-firstValueColumn);
					}
					SDTMVariableASCIIValue asc = new SDTMVariableASCIIValue(value);
					asc.setCDISCVariableDefinition(domainCDISCVariables.elementAt(i));
					// Only the first cell of each row carries the record's sequence number.
					if (i == 0) {
						asc.setSequenceNumber(numRecords);
					}
					rowData.add(asc);
				}
				// A test code or category filter only keeps rows with an allowed value; an empty
				// list or a missing column keeps every row.
				boolean doExclude = false;
				// An empty allowed list, or a column that was not found, turns filtering off.
				// Otherwise the cell's text must appear in the list exactly, case included.
				if (useTestCodeFiltering && allowedTestCodes.size()>0 && testCodeColumn>-1) {
					doExclude = !allowedTestCodes.contains(rowData.elementAt(testCodeColumn).toString());
				}
				else if (userTestCategoryFiltering && allowedCategoryCodes.size()>0 && catCodeColumn>-1) {
					doExclude = !allowedCategoryCodes.contains(rowData.elementAt(catCodeColumn).toString());
				}
				if (!doExclude) {
					data.add(rowData);
				}
			}
		} catch (IOException ioe) {
			logger.error("Could not read CSV file = "+file.getAbsolutePath()+" - "+ioe.getMessage());
			return null;
		}
		logger.debug("CSV file "+file.getName()+" - # of rows = "+data.size()+" - # of columns = "+columnNames.size());

		// Special processing for Trial Arms (TA) dataset
		if (datasetName.equals("TA")) {
			trialArmCodeTrialArmNames = createTrialArmCodeTrialArmNames();
			options.setTrialArmCodeTrialArmNames(trialArmCodeTrialArmNames);
		}
		// The subject map for DM or ADSL replaces the map in the options, so it reflects whichever
		// of the two was loaded last.
		if (datasetName.equals("DM") || datasetName.equals("ADSL")) {
			subjectInformationMap = createSubjectInformationHashMap();
			options.setSubjectInformationHashMap(subjectInformationMap);
		}
		// Special processing for Trial Visits (TV) dataset
		if (datasetName.equals("TV")) {
			visitNumVisitNameHashMap = createVisitNumVisitNameHashMap();
			options.setVisitNumVisitNameHashMap(visitNumVisitNameHashMap);
		}

		// The progress bars are null unless their setters were called before createTable.
		DataChecker checker = new DataChecker();
		checker.setDatasetName(datasetName);
		checker.setProgressBarFileLoad(progressBarFileLoad);
		checker.setProgressBarValidation(progressBarValidation);
		if (usubjidVector!=null) {
			checker.setUsubjidVector(usubjidVector);
		}
		// The checker gets the same row vectors that go into the table model below.
		checker.checkDataRowVector(data, data.size(), columnNames);

		DefaultTableModel csvTableModel = new DefaultTableModel(data, columnNames);
		simpleTable = new JTable(csvTableModel) {
			@Override
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return false; // Disallow the editing of any cell
			}
		};
		// Ctrl+C on the focused table runs CopyActionTableCell.
		simpleTable.registerKeyboardAction(new CopyActionTableCell(),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
				JComponent.WHEN_FOCUSED);
		simpleTable.setName(datasetName);

		// For DM or ADSL, the USUBJIDs gathered by the checker are handed on to the other datasets.
		if (datasetName.equals("DM") || datasetName.equals("ADSL")) {
			usubjidVector = checker.getUsubjidVector();
		}
		// The table receives all variable definitions, not just this dataset's.
		TableAdditionalProperties tableProps = new TableAdditionalProperties();
		tableProps.setAdditionalProperties(simpleTable, cdiscVariableDefinitions);
		simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		return simpleTable;
	}

	/**
	 * Column order is the record-number definition first, if the option is on, then the matching
	 * definitions in the order they are given. The dataset name must match exactly.
	 */
	private void createDomainSdtmVariables() {
		if (options.isShowRecordNumberInFirstColumn()) {
			logger.debug("Adding CDISCVariableDefinition for record number column");
			recordNumberVariableDef = new CDISCVariableDefinition(); 
			this.recordNumberVariableDef.setOid("ITEMGROUPDATASEQ");
			this.recordNumberVariableDef.setName("ITEMGROUPDATASEQ");
			this.recordNumberVariableDef.setDataType("integer");
			this.recordNumberVariableDef.setDefLabel("Record Identifier");
			domainCDISCVariables.add(this.recordNumberVariableDef);
		}
		logger.debug("looking for SDTM variables for dataset = "+datasetName);
		for (CDISCVariableDefinition cdiscVariable:cdiscVariableDefinitions) {
			if (cdiscVariable.getDatasetName().equals(datasetName)) {
				domainCDISCVariables.add(cdiscVariable);
			}
		}
		logger.debug("Total # of CDISCVariableDefinition|s created = "+domainCDISCVariables.size());
	}

	/**
	 * The delimiter is used as a regular expression. "|" is escaped because a bare "|" means
	 * alternation. Without a limit, split drops trailing empty values: "A,B,," gives ["A","B"],
	 * and createTable then leaves the last two cells empty. Each value is trimmed.
	 */
	private Vector<String> splitRecordSimple(String line, String delimiter) {

		if (delimiter.equals("|")) {
			delimiter="\\|";
		}
		String[] parts = line.split(delimiter);
		Vector<String> v = new Vector<String>();

		for (int i=0;i<parts.length;i++) {
			parts[i] = parts[i].trim();
			v.add(parts[i]);
		}
		return v;

	}

	/**
	 * The lookahead accepts a delimiter only if an even number of double quotes follows it up to
	 * the end of the line, which means it lies outside double quotes. Example: a,"b,c",d splits
	 * into a, "b,c" and d, and the middle value becomes b,c. Single quotes do not protect a
	 * delimiter and are only stripped. Delimiters other than comma, semicolon and pipe are used as
	 * plain regular expressions.
	 */
	public Vector<String> splitRecordWithSingleOrDoubleQuotes(String line, String delimiter) {
		String regex = delimiter;
		if (delimiter.equals(",")) {
			regex = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"; 
		}
		else if (delimiter.equals(";")) {
			regex = ";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
		}
		else if (delimiter.equals("|")) {
			regex = "\\|(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
		}
		// A limit of -1 keeps trailing empty values
		String[] parts = line.split(regex,-1); 
		logger.debug("# parts = "+parts.length);
		Vector<String> v = new Vector<String>();

		for (int i=0;i<parts.length;i++) {
			// Quotes are stripped before trimming, so a value with spaces outside its quotes keeps
			// them.
			if (parts[i].startsWith("\"") && parts[i].endsWith("\"")) {
				parts[i] = parts[i].substring(1,parts[i].length()-1);
			}
			else if (parts[i].startsWith("'") && parts[i].endsWith("'")) {
				parts[i] = parts[i].substring(1,parts[i].length()-1);
			}
			parts[i] = parts[i].trim();
			v.add(parts[i]);
		}
		return v;

	}

	/**
	 * Opens a small window with the definition text under a red heading, followed by the NCI code
	 * if one is given.
	 */
	private void showCDISCDefinition(String nciCode, String text, String title) {
		JFrame frame = new JFrame(title);

		StyleContext context = new StyleContext();
		StyledDocument document = new DefaultStyledDocument(context);
		Style style = context.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(style, 14);
		StyleConstants.setSpaceAbove(style, 4);
		StyleConstants.setSpaceBelow(style, 4);

		String cdiscDefTitle = "CDISC Definition:\n\n";
		String noCDISCDefinition = "No CDISC Definition found";
		String nciCodeLine = "\n\nNCI Code: ";

		// The single style is recoloured between inserts, so the heading is inserted in red and
		// the text in black. The "no definition" message keeps the red colour.
		StyleConstants.setForeground(style, Color.red);
		try {
			if (text != null && text.trim().length()>0) {
				document.insertString(document.getLength(),cdiscDefTitle, style);
				StyleConstants.setForeground(style, Color.black);
				document.insertString(document.getLength(),text, style);
				if (nciCode != null && nciCode.length()>0) {
					document.insertString(document.getLength(),nciCodeLine+nciCode, style);
				}
			}
			else {
				document.insertString(document.getLength(),noCDISCDefinition, style);
			}
		} catch (BadLocationException badLocationException) {
			logger.error("When showing CDISC Definition");
		}
		JTextPane textPane = new JTextPane(document);
		textPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textPane);
		frame.add(scrollPane, BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setVisible(true);

	}

	/**
	 * Builds one SubjectInformation per kept row, keyed by USUBJID. A later row with the same
	 * USUBJID replaces the earlier one.
	 */
	private HashMap<String, SubjectInformation> createSubjectInformationHashMap() {
		HashMap<String, SubjectInformation> map = new HashMap<String, SubjectInformation>();

		int usubjidColumn = getColumnNumber("USUBJID");
		int rfstdtcColumn = getColumnNumber("RFSTDTC");
		int rfxstdtcColumn = getColumnNumber("RFXSTDTC");
		int rfendtcColumn = getColumnNumber("RFENDTC");
		int rfxendtcColumn = getColumnNumber("RFXENDTC");
		int rficdtcColumn = getColumnNumber("RFICDTC");
		int ageColumn = getColumnNumber("AGE");
		int ageUnitColumn = getColumnNumber("AGEU");
		int sexColumn = getColumnNumber("SEX");
		int subjecIdColumn = getColumnNumber("SUBJID");
		logger.debug("DM sex column = "+sexColumn);
		// Without USUBJID an empty map is returned, and createTable stores that empty map in the
		// options.
		if (usubjidColumn<0) {
			logger.error("USUBJID column could not be found in DM or ADSL dataset");
			return map;
		}
		// RFSTDTC is required only for the SDTM and SEND standards; with any other standard, rows
		// are read without it.
		if (rfstdtcColumn<0 && ( options.getSelectedStandard().equals("SDTM") ||  options.getSelectedStandard().equals("SEND") ) ) {
			logger.error("RFSTDTC column not found in DM dataset");
			return map;
		}

		int actarmcdColumn = getColumnNumber("ACTARMCD");
		logger.debug("ACTARMCD column = "+actarmcdColumn);

		for (Vector<SDTMVariableASCIIValue> rowData:data) {		
			String usubjid = null;
			String rfstdtc = null;
			String rfxstdtc = null;
			String rfendtc = null;
			String rfxendtc = null;
			String rficdtc = null;
			String actarmcd = null;
			String ageAsString = null;
			String ageUnit = null;
			String subjectSex=null;
			String subjectId = null;


			SDTMVariableASCIIValue usubidVal = rowData.get(usubjidColumn);
			if (usubidVal!=null) {
				usubjid = usubidVal.toString();
			}
			if (rfstdtcColumn>-1) {
				SDTMVariableASCIIValue rfstdtcVal = rowData.get(rfstdtcColumn);
				if (rfstdtcVal!=null) {
					rfstdtc = rfstdtcVal.toString();
				}
			}
			if (rfxstdtcColumn>-1) {
				SDTMVariableASCIIValue rfxstdtcVal = rowData.get(rfxstdtcColumn);
				if (rfxstdtcVal!=null) {
					rfxstdtc = rfxstdtcVal.toString();
				}
			}
			SubjectInformation si = new SubjectInformation(usubjid,rfstdtc,rfxstdtc);
			// Arm, sex, subject id and the reference dates are set only when their columns exist;
			// missing columns leave those fields unset.
			if (actarmcdColumn>-1) {
				SDTMVariableASCIIValue actarmcdVal = rowData.get(actarmcdColumn);
				if (actarmcdVal!=null) {
					actarmcd = actarmcdVal.toString();
				}
				logger.debug("usubjid = "+usubjid+" - ACTARMCD = "+actarmcd);
				si.setActArmCD(actarmcd);
			}
			if (sexColumn>-1) {
				subjectSex = rowData.get(sexColumn).toString();
				si.setSubjectSex(subjectSex);
			}
			// Age becomes an ISO 8601 duration and needs both AGE and AGEU. Examples: 45 YEARS
			// gives "P45Y", 36 HOURS gives "PT36H", -3 DAYS gives "-P3D". Any other unit leaves
			// the age unset.
			if (ageColumn>-1 && ageUnitColumn>-1) {
				ageAsString = rowData.get(ageColumn).toString();
				ageUnit = rowData.get(ageUnitColumn).toString();
				if (ageAsString!=null && ageUnit!=null) {
					String ageAsDuration = "P";
					if (ageAsString!=null && ageUnit!=null) {
						// The minus sign is moved before the "P", so the number itself stays
						// unsigned.
						if (ageAsString.startsWith("-")) {
							ageAsDuration = "-P";
							ageAsString = ageAsString.substring(1);
						}
						// Hours are a time part in ISO 8601 durations and need the "T" separator
						// before the number.
						if (ageUnit.equals("HOURS")) {
							ageAsDuration=ageAsDuration+"T";
						}
						if (ageUnit.equals("HOURS")) {
							ageAsDuration=ageAsDuration+ageAsString+"H";
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if (ageUnit.equals("DAYS")) {
							ageAsDuration=ageAsDuration+ageAsString+"D";
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if (ageUnit.equals("MONTHS")) {
							ageAsDuration=ageAsDuration+ageAsString+"M";
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if (ageUnit.equals("WEEKS")) {
							ageAsDuration=ageAsDuration+ageAsString+"W";
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if (ageUnit.equals("YEARS")) {
							ageAsDuration=ageAsDuration+ageAsString+"Y";
							si.setAgeAtStudyStart(ageAsDuration);
						}
					}
				}
			}
			if (subjecIdColumn>-1) {
				subjectId = rowData.get(subjecIdColumn).toString();
				si.setSubjectId(subjectId);				
			}
			if (rfendtcColumn>-1) {
				rfendtc = rowData.get(rfendtcColumn).toString();
				si.setRfendtc(rfendtc);				
			}
			if (rfxendtcColumn>-1) {
				rfxendtc = rowData.get(rfxendtcColumn).toString();
				si.setRfxendtc(rfxendtc);				
			}
			if (rficdtcColumn>-1) {
				rficdtc = rowData.get(rficdtcColumn).toString();
				si.setRficdtc(rficdtc);				
			}
			// A null USUBJID becomes a null key, which HashMap accepts.
			map.put(usubjid, si);
		}
		return map;
	}

	/**
	 * Collects ARMCD and ARM pairs from the kept rows. Only rows where both values are non-null
	 * are passed on, and TrialArmCodeTrialArmName decides how repeated codes are stored.
	 */
	private TrialArmCodeTrialArmName createTrialArmCodeTrialArmNames() {
		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();

		int trialArmCodeColumn = getColumnNumber("ARMCD");
		int trialArmNameColumn = getColumnNumber("ARM");
		for (Vector<SDTMVariableASCIIValue> rowData:data) {		
			String armcd = null;
			String arm = null;
			SDTMVariableASCIIValue armcdVal = rowData.get(trialArmCodeColumn);
			if (armcdVal!=null) {
				armcd = armcdVal.toString();
			}
			SDTMVariableASCIIValue armVal = rowData.get(trialArmNameColumn);
			if (armVal!=null) {
				arm = armVal.toString();
			}
			TrialArmCodeTrialArmName ttactan = new TrialArmCodeTrialArmName();
			if (armcd!=null && arm!=null) {
				tactan.setTrialArmCodeTrialArmName(armcd, arm);
			}
		}
		return tactan;
	}

	/**
	 * Maps VISITNUM text to VISIT text. Both columns are required, or an empty map is returned
	 * after a warning for each missing one.
	 */
	private HashMap<String, String> createVisitNumVisitNameHashMap() {		
		HashMap<String, String> visitNumVisitNameHashMap = new HashMap<String, String>();
		int visitNumColumn = getColumnNumber("VISITNUM");
		int visitNameColumn = getColumnNumber("VISIT");
		if (visitNumColumn<0 || visitNameColumn<0) {
			if (visitNumColumn<0) {
				logger.warn("VISITNUM column in TV is missing");
			}
			if (visitNameColumn<0) {
				logger.warn("VISIT column in TV is missing");
			}
			return visitNumVisitNameHashMap;
		}
		for (Vector<SDTMVariableASCIIValue> rowData:data) {
			String visitNum = null;
			String visitName = null;
			SDTMVariableASCIIValue visitNumVal = rowData.get(visitNumColumn);
			SDTMVariableASCIIValue visitNameVal = rowData.get(visitNameColumn);
			if (visitNumVal!=null) {
				visitNum = visitNumVal.toString();
			}
			if (visitNameVal!=null) {
				visitName = visitNameVal.toString();
			}
			// A row only needs a visit number. A null name is stored as is, and a repeated number
			// keeps the last row's name.
			if (visitNum!=null) {
				logger.debug("Adding TV-VISITNUM-VISIT pair = "+visitNum+" - "+visitName);
				visitNumVisitNameHashMap.put(visitNum, visitName);
			}
		}
		return visitNumVisitNameHashMap;
	}


	/**
	 * Returns the first exact, case-sensitive match in columnNames, or -1. The record-number
	 * column is named "Rec.#" here, so "ITEMGROUPDATASEQ" never matches it.
	 */
	public int getColumnNumber(String columnName) {
		int colNum = -1;
		for (int i=0;i<columnNames.size();i++) {
			if (columnNames.elementAt(i).equals(columnName)) {
				return i;
			}
		}
		return colNum;
	}

	/**
	 * Must be set before createTable, which hands it to the DataChecker.
	 */
	public void setProgressBarFileLoad(JProgressBar progressBarFileLoad) {
		this.progressBarFileLoad = progressBarFileLoad;
	}

	public void setProgressBarValidation(JProgressBar progressBarValidation) {
		this.progressBarValidation = progressBarValidation;
	}

	/**
	 * After createTable for DM or ADSL, this is the checker's vector; for other datasets, it is
	 * the vector passed to the constructor.
	 */
	public Vector<String> getUsubjidVector() {
		return usubjidVector;
	}

}
