/*
 * Loads an NDJSON dataset file into a read-only Swing table. The constructor runs first and sets
 * up optional row filtering from user-chosen test codes or categories. createTable reads the file
 * line by line. The first line is a JSON object holding the dataset OID and name, and that OID
 * picks the variable definitions that become the columns. Each later line is a JSON array of
 * values that becomes one row. After reading, TA, DM/ADSL and TV datasets feed lookup maps that
 * are stored back into the shared options, the rows are handed to a DataChecker, and the table is
 * built from the fields the private helpers read.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.utils.CopyActionTableCell;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class TableCreatorNDJSON {
	private File f;
	private String datasetOID = null;
	private String datasetName = null;
	private BufferedReader reader;
	/**
	 * All variable definitions passed in. Only those whose dataset OID matches the header line's
	 * OID are used, and they are copied in order into domainSdtmVariables.
	 */
	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	private Vector<CDISCVariableDefinition> domainSdtmVariables = new Vector<CDISCVariableDefinition>();
	private Vector<String> usubjidVector;
	private Vector<Vector<SDTMVariableASCIIValue>> data;
	private Vector<String> columnNames;
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	private HashMap<String, String> visitNumVisitNameHashMap;

	private TrialArmCodeTrialArmName trialArmCodeTrialArmNames = null;
	private JTable simpleTable;
	private JProgressBar progressBarFileLoad;
	private JProgressBar progressBarValidation;
	private OptionsProperties options;
	private boolean useTestCodeFiltering = false;
	private boolean userTestCategoryFiltering = false;
	private Vector<String> allowedTestCodes = null;
	private Vector<String> allowedCategoryCodes = null;
	/**
	 * Stay -1 until createTable finds a matching column. While -1, no filtering is applied even if
	 * filtering is switched on.
	 */
	private int testCodeColumn = -1;
	private int catCodeColumn = -1;

	private JsonFactory jsonFactory;
	private JsonParser jsonParser;

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Derives the dataset name from the file name, for example "lb.ndjson" becomes "LB". A name
	 * with no dot is kept as it is and is not upper-cased. That name is then matched against the
	 * user's per-dataset test-code and category lists from the shared options.
	 */
	public TableCreatorNDJSON(File f, Vector<CDISCVariableDefinition> cdiscVariableDefinitions, Vector<String> usubjidVector) {
		this.f = f;
		this.cdiscVariableDefinitions = cdiscVariableDefinitions;
		this.usubjidVector = usubjidVector;
		
		String datasetFromFileName = f.getName();
		int dot = datasetFromFileName.lastIndexOf('.');
		if (dot > -1) {
			datasetFromFileName = datasetFromFileName.substring(0, dot)
				.toUpperCase();
		}
		options = OptionsProperties.getInstance();
		subjectInformationHashMap = options.getSubjectInformationHashMap();
		
		// Check if user supplied TESTCD codes and categories need to be used
		Vector<DatasetTestCode> datasetTestCodeVector = options.getDatasetCodesVector();
		Vector<DatasetCategoryCode> datasetCategoryVector = options.getDatasetCategoriesVector();

		if (datasetTestCodeVector != null) {
			// If several entries name the same dataset, the loop keeps going, so the last matching
			// entry's codes win.
			for (DatasetTestCode code : datasetTestCodeVector) {
				String datasetTestCodeName = code.getDatasetName();
				
				if (datasetTestCodeName.equals(datasetFromFileName)) {
					if (code.getTestCodes() != null) {
						allowedTestCodes = code.getTestCodes();
						useTestCodeFiltering = true;
						
						for (String s : code.getTestCodes()) {
						}
					}
				}
			}
		}
		// Category filtering is set up separately here, but createTable consults it only when
		// test-code filtering is off.
		if (datasetCategoryVector != null) {
			for (DatasetCategoryCode code : datasetCategoryVector) {
				String datasetTestCodeName = code.getDatasetName();
				if (datasetTestCodeName.equals(datasetFromFileName)) {
					if (code.getCategoryCodes() != null) {
						allowedCategoryCodes = code.getCategoryCodes();
						userTestCategoryFiltering = true;
						for (String s : code.getCategoryCodes()) {
						}
					}
				}
			}
		}
	}

	
	public JTable createTable() {
		JTable jsonDataTable = new JTable();
		jsonFactory = new JsonFactory();
		// Creating a parser on the file only confirms it can be opened, and the parser is closed
		// at once. The actual parsing happens line by line below, with a new parser for each line.
		try {
			jsonParser = jsonFactory.createParser(f);
			jsonParser.close();
		} catch (IOException ioe) {
			logger.error("Could not parse JSON file = " + f.getAbsolutePath());
			return null;
		}
		data = new Vector<Vector<SDTMVariableASCIIValue>>();
		columnNames = new Vector<String>();
		int numRows = 0;
		try {
			reader = new BufferedReader(new FileReader(f));
			String line = reader.readLine();
			while (line != null) { // the first row holds the dataset OID and name,
									// the following rows hold the record values
				System.out.println(line);
				if (numRows == 0) {
					try {
						jsonParser = jsonFactory.createParser(line);
						jsonParser.nextToken();
						// Scans the header object's tokens until both itemGroupOID and a top-level
						// name have been read, or the tokens run out.
						if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
							while (jsonParser.nextToken() != null) {
								if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME
										&& jsonParser.getCurrentName().equals(
												"itemGroupOID")) {
									jsonParser.nextToken();
									datasetOID = jsonParser.getValueAsString();
									if (datasetName != null) {
										break; // break loop once both values have been caught.
									}
								} else if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME
										&& jsonParser.getCurrentName().equals(
												"name") && jsonParser.getParsingContext().getParent().inRoot()) {
									jsonParser.nextToken();
									datasetName = jsonParser
											.getValueAsString();
									if (datasetOID != null) {
										break; // break loop once both values have been caught.
									}
								}
							}
						}
					} catch (IOException ioe) {
						logger.error("Could not parse JSON line = " + line);
						return null;
					}

					// This must follow the header parse, because it filters the definitions by the
					// datasetOID just read.
					createDomainSdtmVariables();

					for (CDISCVariableDefinition definition : domainSdtmVariables) {
					}

					logger.debug("Starting adding columns from Define-XML for dataset = "
									+ datasetOID + " and Name = " + datasetName);
					if (options.isShowRecordNumberInFirstColumn()) {
						columnNames.add("Rec.#");
					}
					// Columns use the same OID filter and order as domainSdtmVariables. Column i
					// therefore matches definition i, or definition i-1 when the record-number
					// column comes first.
					for (CDISCVariableDefinition def : cdiscVariableDefinitions) {
						if (def.getDatasetOID().equals(datasetOID)) {
							columnNames.add(def.getName());
							logger.debug("Added column = " + def.getName());
						}
					}
					// need to find TESTCD and CAT columns, (assume they are
					// variables with name ending with !TESTCD!, or ending with
					// !CAT!)
					if (useTestCodeFiltering) {
						for (int i = 0; i < columnNames.size(); i++) {
							// The length test keeps only an eight-character name ending in TESTCD,
							// such as "LBTESTCD". That lets the same prefixed name be found for
							// any two-letter domain.
							if (columnNames.get(i).endsWith("TESTCD") && columnNames.get(i).length() == 8) {
								testCodeColumn = i;
								break;
							}
						}
					} else if (userTestCategoryFiltering) {
						for (int i = 0; i < columnNames.size(); i++) {
							// Same idea for categories: a five-character name such as "LBCAT" is
							// matched, while longer names ending in CAT are skipped.
							if (columnNames.get(i).endsWith("CAT") && columnNames.get(i).length() == 5) {
								catCodeColumn = i;
								break;
							}
						}
					}
				} else {
					Vector<SDTMVariableASCIIValue> rowData = new Vector<SDTMVariableASCIIValue>();
					// The record number is numRows, which also counts the header line, so the
					// first data line shows 1. It gets a synthetic integer definition because it
					// has no entry in the dataset's definitions.
					if (options.isShowRecordNumberInFirstColumn()) {
						SDTMVariableASCIIValue asc = new SDTMVariableASCIIValue(
								new Integer(numRows).toString());
						CDISCVariableDefinition d = new CDISCVariableDefinition();
						d.setDatasetOID(datasetOID);
						d.setName("ITEMGROUPDATASEQ");
						d.setDataType("integer");
						d.setDefLabel("Record Number");
						asc.setCDISCVariableDefinition(d);
						rowData.add(asc);
					}
					try {
						jsonParser = jsonFactory.createParser(line);
						jsonParser.nextToken(); // skip to start of array
						int numValues = 0;
						if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
							jsonParser.nextToken();
							// Walks the array up to its closing bracket. A JSON null yields the
							// text "null" and is stored as an empty string. Each value takes the
							// definition at the same position, so a line must hold no more values
							// than the dataset has definitions.
							while (jsonParser.getCurrentToken() != JsonToken.END_ARRAY) {
								String value = jsonParser.getText();
								if (value == null || value.equals("null")) {
									value = "";
								}
								SDTMVariableASCIIValue asc = new SDTMVariableASCIIValue(
										value);

								asc.setCDISCVariableDefinition(domainSdtmVariables.elementAt(numValues));
								rowData.add(asc);
								numValues++;
								jsonParser.nextToken(); // move to next value
							}
						}
					} catch (IOException ioe) {
						logger.error("Could not parse JSON line = " + line);
						return null;
					}
					int numDomainVariables = domainSdtmVariables.size();
					if (options.isShowRecordNumberInFirstColumn()) {
						numDomainVariables++;
					}
					
					// Pads short lines up to the column count with null values, keeping each row
					// rectangular for the table model. Example: with three definitions, the record
					// column on and two values read, rowData has size 3, so i=3 is padded with
					// definition index 2.
					for (int i = rowData.size(); i < columnNames.size(); i++) {
						SDTMVariableASCIIValue asc = new SDTMVariableASCIIValue(
								null);
						CDISCVariableDefinition def = null;
						if (!options.isShowRecordNumberInFirstColumn()) {
							def = domainSdtmVariables.elementAt(i);
						} else {
							def = domainSdtmVariables.elementAt(i - 1);
						}
						asc.setCDISCVariableDefinition(def);
						rowData.add(asc);
					}
					// Element 0 is the record-number cell when that column is shown, and the first
					// data value otherwise. Either way it carries the line's position in the file.
					rowData.elementAt(0).setSequenceNumber(numRows);
					// filter records based on user entered TESTCD or CAT values
					// (note that only one or the other could be entered ,e so
					// they are mutually exclusive)
					boolean doExclude = false;
					// Test-code filtering takes precedence over category filtering. A row is
					// dropped only when the list is non-empty, the column was found, and the
					// cell's text is not in the list. Otherwise the row is kept.
					if (useTestCodeFiltering) {
						
						if (allowedTestCodes != null && allowedTestCodes.size() > 0 && testCodeColumn > -1) {
							SDTMVariableASCIIValue val = rowData.elementAt(testCodeColumn);
							if (allowedTestCodes.contains(val.toString())) {
								// keep record
							} else {
								doExclude = true;
							}
						}
						if (!doExclude) {
							data.add(rowData);
						}
					} else if (userTestCategoryFiltering) {
						
						if (allowedCategoryCodes != null && allowedCategoryCodes.size() > 0 && catCodeColumn > -1) {
							SDTMVariableASCIIValue val = rowData.elementAt(catCodeColumn);
							if (allowedCategoryCodes.contains(val.toString())) {
								// keep record
							} else {
								doExclude = true;
							}
						}
						if (!doExclude) {
							data.add(rowData);
						}
					} else {
						data.add(rowData);
					}
				}
				// Counts every line read, including the header and rows that were filtered out.
				// Record numbers and sequence numbers therefore follow file positions, not table
				// positions.
				numRows++;
				if (numRows % 1000 == 0) {
					logger.info("Number of rows read = " + numRows);
				}

				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Could not read file = " + f.getAbsolutePath());
			return null;
		} finally {
			// The finally block closes the reader on every path out of the loop, including the
			// early returns on a parse failure.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("Could not close file = " + f.getAbsolutePath());
				}
			}
		}
		
		// need to check for TA domain and create hashmap holding arm code and
		// arm name
		if (datasetName.equals("TA")) {
			trialArmCodeTrialArmNames = createTrialArmCodeTrialArmNames();
			options.setTrialArmCodeTrialArmNames(trialArmCodeTrialArmNames);
		}
		// need to check for DM or ADSL domain and create hashmap holding
		// subject information RFSTDTC, RFXSTDTC and assigned treatment
		if (datasetName.equals("DM") || datasetName.equals("ADSL")) {
			subjectInformationHashMap = createSubjectInformationHashMap();
			options.setSubjectInformationHashMap(subjectInformationHashMap);
		} // need to check for TV domain and create hashmap holding visit number and visit name map	
		if (datasetName.equals("TV")) {
			visitNumVisitNameHashMap = createVisitNumVisitNameHashMap();
			options.setVisitNumVisitNameHashMap(visitNumVisitNameHashMap);
		}
		
		DataChecker checker = new DataChecker();
		checker.setDatasetName(datasetName);
		checker.setProgressBarValidation(progressBarValidation);
		if (usubjidVector != null) {
			checker.setUsubjidVector(usubjidVector);
		}
		// Validation sees only the rows kept after filtering, together with the same column names
		// that the table model uses.
		checker.checkDataRowVector(data, data.size(), columnNames);

		logger.debug("# of rows in table = " + data.size());
		logger.debug("columnNames = " + columnNames);
		logger.debug("# of columns = " + columnNames.size());
		DefaultTableModel jsonTableModel = new DefaultTableModel(data,
				columnNames);
		simpleTable = new JTable(jsonTableModel) {
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return false; // Disallow the editing of any cell
			}
		};
		// Ctrl+C triggers the cell-copy action, but only while the table itself has focus.
		simpleTable.registerKeyboardAction(new CopyActionTableCell(),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
				JComponent.WHEN_FOCUSED);

		simpleTable.setName(datasetName);
		
		// get usubjidVector 
		if (datasetName.equals("DM") || datasetName.equals("ADSL")) {
			// For DM or ADSL, the subject ids collected by the checker replace the vector given to
			// the constructor. getUsubjidVector returns these ids after createTable has run.
			usubjidVector = checker.getUsubjidVector();
		}
		
		simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		TableAdditionalProperties tableProps;
		tableProps = new TableAdditionalProperties();
		tableProps.setAdditionalProperties(simpleTable,
				cdiscVariableDefinitions);
		return simpleTable;
	}

	
	private void createDomainSdtmVariables() {
		for (CDISCVariableDefinition definition : cdiscVariableDefinitions) {
			if (definition.getDatasetOID().equals(datasetOID)) {
				domainSdtmVariables.add(definition);
			}
		}
	}
	
	/**
	 * Builds the arm code to arm name pairs from the loaded TA rows. Both ARMCD and ARM columns
	 * must exist, since a missing column gives index -1 to rowData.get. A row is recorded only
	 * when both its code and its name are non-null.
	 */
	private TrialArmCodeTrialArmName createTrialArmCodeTrialArmNames () {
		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();
		String armcd = null;
		String arm = null;
		int trialArmCodeColumn = getColumnNumber("ARMCD");
		int trialArmNameColumn = getColumnNumber("ARM");
		for (Vector<SDTMVariableASCIIValue> rowData : data) {
			armcd = null;
			arm = null;
			SDTMVariableASCIIValue armcdVal = rowData.get(trialArmCodeColumn);
			if (armcdVal != null) {
				armcd = armcdVal.toString();
			}
			SDTMVariableASCIIValue armVal = rowData.get(trialArmNameColumn);
			if (armVal != null) {
				arm = armVal.toString();
			}
			
			TrialArmCodeTrialArmName t = new TrialArmCodeTrialArmName();
			if (armcd != null && arm != null) {
				tactan.setTrialArmCodeTrialArmName(armcd, arm);
			}
		}
		return tactan;
	}

	
	/**
	 * Maps each VISITNUM text to its VISIT text. If a visit number repeats, the later row
	 * overwrites the earlier one, and the visit name may be null. If either column is missing, a
	 * warning is logged and an empty map is returned.
	 */
	private HashMap<String, String> createVisitNumVisitNameHashMap () {
		HashMap<String, String> visitNumVisitNameHashMap = new HashMap<String, String>();

		int visitNumColumn = getColumnNumber("VISITNUM");
		int visitNameColumn = getColumnNumber("VISIT");
		String visitNum, visitName;

		if (visitNumColumn >= 0 && visitNameColumn >= 0) {
			for (Vector<SDTMVariableASCIIValue> rowData : data) {
				visitNum = null;
				visitName = null;
				SDTMVariableASCIIValue visitNumVal = rowData.get(visitNumColumn);
				SDTMVariableASCIIValue visitNameVal = rowData.get(visitNameColumn);
				if (visitNumVal != null) {
					visitNum = visitNumVal.toString();
				}
				if (visitNameVal != null) {
					visitName = visitNameVal.toString();
				}
				if (visitNum != null) {
					logger.debug("Adding TV-VISITNUM-VISIT pair = " + 
							visitNum + " - " + visitName);
					visitNumVisitNameHashMap.put(visitNum, visitName);
				}
			}
		} else {
			if (visitNumColumn < 0) {
				logger.warn("VISITNUM column in TV is missing");
			}
			if (visitNameColumn < 0) {
				logger.warn("VISIT column in TV is missing");
			}
		}
		return visitNumVisitNameHashMap;
	}
	
	/**
	 * Builds one SubjectInformation per row, keyed by USUBJID, from the loaded DM or ADSL rows. A
	 * repeated USUBJID keeps the last row. The map comes back empty when USUBJID is missing, or
	 * when RFSTDTC is missing under SDTM or SEND. For other standards, RFSTDTC may be absent and
	 * is then left null.
	 */
	private HashMap<String, SubjectInformation> createSubjectInformationHashMap () {
		HashMap<String, SubjectInformation> subjectInformationHashMap = new HashMap<String, SubjectInformation>();
		
		// for each row in DM get USUBJID, RFSTDTC, RFXSTDTC, ACTARMCD
		// columns and add to hashMap
		
		// the assigned treatment is taken from the ACTARMCD values
		
		String usubjid, rfstdtc, rfxstdtc, actarmcd, rfendtc, rfxendtc, rficdtc, ageAsString, ageUnit, subjectSex, subjectId; 
		
		int usubjidColumn = getColumnNumber("USUBJID");
		int rfstdtcColumn = getColumnNumber("RFSTDTC");
		int rfxstdtcColumn = getColumnNumber("RFXSTDTC");
		int rfendtcColumn = getColumnNumber("RFENDTC");
		int rfxendtcColumn = getColumnNumber("RFXENDTC");
		int rficdtcColumn = getColumnNumber("RFICDTC");
		int ageColumn = getColumnNumber("AGE");
		int ageUnitColumn = getColumnNumber("AGEU");
		int sexColumn = getColumnNumber("SEX");
		int subjectIdColumn = getColumnNumber("SUBJID");
		
		if (usubjidColumn < 0) {
			logger.error("USUBJID column could not be found in DM or ADSL dataset");
			return subjectInformationHashMap;
		}
		if (rfstdtcColumn < 0 && (options.getSelectedStandard().equals("SDTM") || 
				options.getSelectedStandard().equals("SEND"))) {
			logger.error("RFSTDTC column not found in DM dataset");
			return subjectInformationHashMap;
		}
		
		int actarmcdColumn = getColumnNumber("ACTARMCD");

		for (Vector<SDTMVariableASCIIValue> rowData : data) {
			usubjid = null;
			rfstdtc = null;
			rfxstdtc = null;
			rfendtc = null;
			rfxendtc = null;
			rficdtc = null;
			actarmcd = null;
			ageAsString = null;
			ageUnit = null;
			subjectSex = null;
			subjectId = null;

			SDTMVariableASCIIValue usubidVal = rowData.get(usubjidColumn);
			if (usubidVal != null) {
				usubjid = usubidVal.toString();
			}
			// RFSTDTC may be missing for standards other than SDTM and SEND
			if (rfstdtcColumn > -1) {
				SDTMVariableASCIIValue rfstdtcVal = rowData.get(rfstdtcColumn);
				if (rfstdtcVal != null) {
					rfstdtc = rfstdtcVal.toString();
				}
			}
			if (rfxstdtcColumn > -1) {
				SDTMVariableASCIIValue rfxstdtcVal = rowData.get(rfxstdtcColumn);
				if (rfxstdtcVal != null) {
					rfxstdtc = rfxstdtcVal.toString();
				}
			}

			SubjectInformation si = new SubjectInformation (usubjid, rfstdtc, rfxstdtc);
			if (actarmcdColumn > -1) {
				SDTMVariableASCIIValue actarmcdVal = rowData.get(actarmcdColumn);
				if (actarmcdVal != null) {
					actarmcd = actarmcdVal.toString();
				}
				si.setActArmCD(actarmcd);
			}
			if (sexColumn > -1 ) {
				subjectSex = rowData.get(sexColumn).toString();
				si.setSubjectSex(subjectSex);
			}
			// Age is stored as an ISO 8601 duration built from AGE and AGEU. Example: "45" with
			// "YEARS" gives "P45Y", and "-3" with "HOURS" gives "-PT3H". For any other unit, no
			// age is set.
			if (ageColumn > -1 && ageUnitColumn > -1) {
				ageAsString = rowData.get(ageColumn).toString();
				ageUnit = rowData.get(ageUnitColumn).toString();
				if (ageAsString != null && ageUnit != null) {
					String ageAsDuration = "P"; // need 'P' for 'Period' before any value in ISO8601 code
					if (ageAsString != null && ageUnit != null) {
						if (ageAsString.startsWith("-")) {
							ageAsDuration = "-P";
							ageAsString = ageAsString.substring(1);
						}
						if (ageUnit.equals("HOURS")) {
							// need 'T' if HOURS are present to be ISO8601 compliant
							ageAsDuration = ageAsDuration + "T"; 
						}
						// need to know what ageAsString is; e.g., Y, D, Months, W, etc. as per ISO8601
						if (ageUnit.equals("HOURS")) {
							ageAsDuration = ageAsDuration + ageAsString + "H";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("DAYS")) {
							ageAsDuration = ageAsDuration + ageAsString + "D";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("MONTHS")) {
							ageAsDuration = ageAsDuration + ageAsString + "M";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("WEEKS")) {
							ageAsDuration = ageAsDuration + ageAsString + "W";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("YEARS")) {
							ageAsDuration = ageAsDuration + ageAsString + "Y";
							si.setAgeAtStudyStart(ageAsDuration);
						}
					}				
				}
			}
			if (subjectIdColumn > -1) {
				subjectId = rowData.get(subjectIdColumn).toString();
				si.setSubjectId(subjectId);
			}
			if (rfendtcColumn > -1) {
				rfendtc = rowData.get(rfendtcColumn).toString();
				si.setRfendtc(rfendtc);
			}
			if (rfxendtcColumn > -1) {
				rfxendtc = rowData.get(rfxendtcColumn).toString();
				si.setRfxendtc(rfxendtc);
			}
			if (rficdtcColumn > -1) {
				rficdtc = rowData.get(rficdtcColumn).toString();
				si.setRficdtc(rficdtc);
			}
			
			// Putting each row in the map replaces any earlier entry that has the same USUBJID.
			subjectInformationHashMap.put(usubjid, si);
		}

		return subjectInformationHashMap;
		
	}
	
	/**
	 * Returns the index of the first exact, case-sensitive match in columnNames, or -1 if there is
	 * none. Indexes include the record-number column when it is shown, so they line up with row
	 * positions.
	 */
	private int getColumnNumber (String columnName) {
		int colNum = -1;
		for (int i = 0; i < columnNames.size(); i++) {
			if (columnNames.elementAt(i).equals(columnName)){
				return i;
			}
		}
		return colNum;
	}
	
	public Vector<String> getUsubjidVector() {
		return usubjidVector;
	}

	
	public void setProgressBarFileLoad(JProgressBar progressBarFileLoad) {
		this.progressBarFileLoad = progressBarFileLoad;
	}

	
	public void setProgressBarValidation(JProgressBar progressBarValidation) {
		this.progressBarValidation = progressBarValidation;
	}
}
