/*
 * Reads one Dataset-JSON file with Jackson's streaming parser and turns it into a read-only Swing
 * JTable whose cells are SDTMVariableASCIIValue objects, each paired with its variable definition.
 * The constructor picks test-code or category filters from the shared OptionsProperties by file
 * name. createTable then matches the JSON "itemGroupOID", "columns" and "rows" members against the
 * supplied variable definitions, serializes embedded objects, writes data-URI images to a temp
 * folder, and filters rows. For TA, DM/ADSL and TV datasets it builds lookup maps and stores them
 * back in the options singleton, then validates the rows with DataChecker before wrapping them in
 * a table. setProgressBarValidation has to be called before createTable, and getUsubjidVector
 * reflects DM/ADSL data only after createTable has run.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.utils.CopyActionTableCell;
import com.calritro.smartsubmissiondatasetviewer.webservices.CDISCCTWebService;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCWebViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.MedLinePlusLOINCWebservice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

/**
 * Class to create a Table from a JSON dataset, coming from Dataset-JSON
 */
public class TableCreatorJSON {

	/**
	 * The Dataset-JSON file being read; its name without the extension, upper-cased, also selects
	 * which filter entries from the options apply.
	 */
	private File f;
	/**
	 * Variable definitions for all datasets; each is kept for this table only when its dataset OID
	 * equals datasetOID, both for the column names and for domainSdtmVariables.
	 */
	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	// Vector with the CDISCVariableDefinition objects of the current dataset
	private Vector<CDISCVariableDefinition> domainSdtmVariables = new Vector<CDISCVariableDefinition>();
	// Vector of USUBJIDs (as found in DM domain)
	private Vector<String> usubjidVector;
	/**
	 * One inner vector per accepted row, in file order; handed as-is to DefaultTableModel, so
	 * cells display through SDTMVariableASCIIValue.toString().
	 */
	private Vector<Vector<SDTMVariableASCIIValue>> data;
	/**
	 * Filled when the "columns" array starts, with an optional leading "Rec.#"; getColumnNumber
	 * indexes into it, and those indexes line up with rowData because the record cell is also
	 * inserted at position 0 when that option is on.
	 */
	private Vector<String> columnNames;
	/**
	 * Starts as the map already held by the options and is replaced only when the dataset name is
	 * DM or ADSL.
	 */
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	/**
	 * VISITNUM to VISIT lookup, built only for a TV dataset.
	 */
	private HashMap<String, String> visitNumVisitNameHashMap;
	private TrialArmCodeTrialArmName trialArmCodeTrialArmNames = null;
	private JTable simpleTable;
	// application options
	private OptionsProperties options;
	
	// ItemGroup OID as found for dataset in itemGroupDef, e.g. LB, VS
	private String datasetOID;
	
	// the dataset name as found in the JSON
	private String datasetName;
	
	// since json field sourceSystem is not unique, just keep track
	// of it once we find it
	private boolean nextIsSourceSystemName = false;
	
	// json name for variable, so that we won't step on toes in metadata
	private boolean nextIsVariableName = false;
	
	// for filtering test codes
	private boolean useTestCodeFiltering = false;
	/**
	 * Checked only in the else branch after test-code filtering, so when both filters are
	 * configured for a dataset only the test-code filter applies.
	 */
	private boolean userTestCategoryFiltering = false;
	/**
	 * Allowed values for the --TESTCD column; null or empty means every row is kept.
	 */
	private Vector<String> allowedTestCodes = null;
	/**
	 * Allowed values for the --CAT column; null or empty means every row is kept.
	 */
	private Vector<String> allowedCategoryCodes = null;
	/**
	 * Row position of the --TESTCD column, or -1 when none is found, in which case no row is
	 * excluded by test code.
	 */
	private int testCodeColumn = -1;
	/**
	 * Row position of the --CAT column, or -1 when none is found, in which case no row is excluded
	 * by category.
	 */
	private int catCodeColumn = -1;
	
	// JFrame-related Components
	private JProgressBar progressBarFileLoad;
	/**
	 * Passed to DataChecker inside createTable, so it must be set beforehand to have any effect.
	 */
	private JProgressBar progressBarValidation;
	
	/**
	 * Set once an "itemOID" equal to ITEMGROUPDATASEQ is seen; from then on the first value of
	 * every row is read as a sequence number and dropped.
	 */
	private boolean hasItemGroupDataSeq = false;
	
	// items related to JSON processing
	private JsonFactory jsonFactory;
	/**
	 * Single streaming parser over the file; every read happens inside createTable, and nested
	 * helpers advance this same cursor.
	 */
	private JsonParser jsonParser;
	
	/** The Log4j Logger instance. */
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Constructor when all the main parameters are passed.
	 * @param f the input file
	 * @param cdiscVariableDefinitions the CDISCVariableDefinition Vector object
	 * @param usubjidVector the Vector object of the USUBJID values (from DM domain)
	 */
	public TableCreatorJSON(File f, Vector<CDISCVariableDefinition> cdiscVariableDefinitions,
			Vector<String> usubjidVector) {
		this.f = f;
		this.cdiscVariableDefinitions = cdiscVariableDefinitions;
		this.usubjidVector = usubjidVector;
		// Derives the dataset name used for filter lookup, e.g. "lb.json" gives "LB"; a name
		// without a dot keeps its original case.
		String datasetFromFileName = f.getName();
		int dot = datasetFromFileName.lastIndexOf('.');
		if (dot > -1) {
			datasetFromFileName = datasetFromFileName.substring(0, dot)
					.toUpperCase();
		}
		
		// Shared singleton, so maps stored into it by createTable are visible to every other user
		// of the options.
		this.options = OptionsProperties.getInstance();
		this.subjectInformationHashMap = this.options
				.getSubjectInformationHashMap();
		Vector<DatasetTestCode> datasetTestCodeVector = this.options
				.getDatasetCodesVector();
		Vector<DatasetCategoryCode> datasetCategoryVector = this.options
				.getDatasetCategoriesVector();
		// Scans every configured entry; when several entries match the dataset and carry codes,
		// the last one wins.
		if (datasetTestCodeVector != null) {
			for (DatasetTestCode code : datasetTestCodeVector) {
				String datasetTestCodeName = code.getDatasetName();
				if (datasetTestCodeName.equals(datasetFromFileName)) {
					// if there is a valid vector of test codes, then we would
					// want to keep them
					if (code.getTestCodes() != null) {
						this.allowedTestCodes = code.getTestCodes();
						this.useTestCodeFiltering = true;
						for (String s : code.getTestCodes()) {
						}
					}
				}
			}
		}
		// Same matching as for test codes, but against the configured category lists.
		if (datasetCategoryVector != null) {
			for (DatasetCategoryCode code : datasetCategoryVector) {
				String datasetTestCodeName = code.getDatasetName();
				if (datasetTestCodeName.equals(datasetFromFileName)) {
					// if there is a valid vector of category codes, then we would
					// want to keep them
					if (code.getCategoryCodes() != null) {
						this.allowedCategoryCodes = code.getCategoryCodes();
						this.userTestCategoryFiltering = true;
					}
				}
			}
		}
	}
	
	/**
	 * Method to create a JTable from a JSON file
	 * @return a JTable with the content of the JSON file
	 */
	public JTable createTable(){
		
		// A new factory and parser are made on each call; an unreadable file yields null, so
		// callers must handle a null table.
		this.jsonFactory = new JsonFactory();
		
		try {
			this.jsonParser = jsonFactory.createParser(this.f);
		}
		catch (IOException ioe){
			logger.error("Could not parse JSON file = " +  this.f.getAbsolutePath());
			return null;
		}
		
		// Rows and column names restart empty on every call.
		data = new Vector<Vector<SDTMVariableASCIIValue>>();
		this.columnNames = new Vector<String>();
		int numRows = 0;

		
		// Once the rows array is reached this stays true, so the row loop below reads tokens
		// through to the end of the input, and only START_ARRAY tokens there begin a row.
		boolean isItemData = false;
		try{
			// getCurrentName returns the member name both on the FIELD_NAME token and on the value
			// that follows it, and getValueAsString returns null for non-scalar tokens, so each
			// check below tests for null first.
			while ((this.jsonParser.nextToken()) != null){
				String fieldName = this.jsonParser.getCurrentName();
				String fieldValue = this.jsonParser.getValueAsString();
				if ((fieldName != null) && (fieldName.equals("sourceSystem"))){
					// the source system comes early on in the file
					this.nextIsSourceSystemName = true;
				}
				else if ((fieldName != null) && (fieldName.equals("itemOID")) && (fieldValue != null) && (fieldValue.equals("ITEMGROUPDATASEQ"))){
					// turn on support for ITEMGROUPDATASEQ
					this.hasItemGroupDataSeq = true;
				}

				if ((fieldName != null && fieldName.equals("itemGroupData"))){
					// nothing to do for the container itself
				}
				else if (fieldName != null && fieldName.equals("itemGroupOID")){
					// this is a dataset OID, means a new dataset
					this.jsonParser.nextToken();
					this.datasetOID = this.jsonParser.getValueAsString();
					// The OID must be known before "columns" and "rows" are reached; otherwise no
					// definitions match and both the column list and domainSdtmVariables stay
					// empty.
					createDomainSdtmVariables();
					logger.info("Starting on dataset with ItemGroupOID = " + this.datasetOID);
				}
				else if (fieldName != null && fieldName.equals("name") && this.jsonParser.getParsingContext().getParent().inRoot()
						&& !this.nextIsVariableName){
					// this is the datasetName
					this.jsonParser.nextToken();
					this.datasetName = this.jsonParser.getValueAsString();
					logger.debug("Found dataset name in JSON = " + this.datasetName);
				}
				else if (fieldName != null && fieldName.equals("name") && this.nextIsVariableName){
					// this is a variable name, designed to pass any conditionals
					;
				}
				else if (fieldName != null && fieldName.equals("columns") && 
					this.jsonParser.currentToken() == JsonToken.START_ARRAY){
					logger.debug("Starting adding columns from Define-XML for dataset = " + this.datasetOID +
							" with Name = " + this.datasetName);
					// it starts here, add first column Rec. #
					if (this.options.isShowRecordNumberInFirstColumn()){
						this.columnNames.add("Rec.#");
					}
					for (CDISCVariableDefinition def: this.cdiscVariableDefinitions){
						if (def.getDatasetOID().equals(this.datasetOID)){
							this.columnNames.add(def.getName());
							logger.debug("Added column = " + def.getName());
						}
					}
				}
				else if (fieldName != null && fieldName.equals("rows") && 
					this.jsonParser.currentToken() == JsonToken.START_ARRAY){
					// start of rows, time to consume rows, one at a time
					isItemData = true;
					// Depending the conditions, we may need to identify
					// the testcd column
					if (this.useTestCodeFiltering) {
						// Looks for a name of exactly eight characters ending in TESTCD, e.g.
						// "LBTESTCD" matches and "TESTCD" does not; the index counts "Rec.#" when
						// present, matching the final rowData layout.
						for (int i = 0; i < this.columnNames.size(); i++) {
							if (this.columnNames.get(i).endsWith("TESTCD")
									&& columnNames.get(i).length() == 8) {
								this.testCodeColumn = i;
								break;
							}
						}
					} else if (this.userTestCategoryFiltering){
						// Looks for a five-character name ending in CAT, e.g. "LBCAT" matches and
						// "LBSCAT" does not.
						for (int i = 0; i < this.columnNames.size(); i++) {
							if (this.columnNames.get(i).endsWith("CAT")
									&& columnNames.get(i).length() == 5) {
								this.catCodeColumn = i;
								break;
							}
						}
					}
					// Each START_ARRAY inside "rows" is one record; its values are read until the
					// matching END_ARRAY.
					while (isItemData && ((this.jsonParser.nextToken()) != null)){
						if (this.jsonParser.getCurrentToken() == JsonToken.START_ARRAY){
							numRows++;
							// numRows counts every record read, including those later filtered
							// out, so the log shows progress through the file.
							if (numRows % 1000 == 0){
								logger.info("# of rows read = " + numRows);
							}
							// Holds the serialized form of the last embedded object in this row,
							// later searched for a FHIR narrative.
							String embeddedObjectString = null;
							
							Vector<SDTMVariableASCIIValue> rowData = new Vector<SDTMVariableASCIIValue>();
							// Position of the value within the JSON row, counting the sequence
							// value when present; it selects the matching definition.
							int index = 0;
							while (this.jsonParser.nextToken() != JsonToken.END_ARRAY) {
								String value = null;
								// Rebuilds the object as JSON text token by token: depth counts
								// nested objects only, every scalar gets a trailing comma, and
								// that comma is removed before each closing bracket. For
								// {"a":1,"b":"x"} the result is {, "a": 1, "b": "x", } separated
								// by newlines.
								if (this.jsonParser.getCurrentToken() == JsonToken.START_OBJECT){
									// assume this is the embedded object to
									// check for FHIR Narrative
									embeddedObjectString = "{";
									int depth = 1;
									while (depth != 0){
										this.jsonParser.nextToken();
										if  (this.jsonParser.currentToken() == JsonToken.START_OBJECT){
											embeddedObjectString += "\n{";
											depth++;
											continue;
										}
										else if(this.jsonParser.currentToken() == JsonToken.END_OBJECT){
											if (embeddedObjectString.endsWith(",")){
												embeddedObjectString = embeddedObjectString.substring(0,embeddedObjectString.length()-1);
											}
											embeddedObjectString += "\n},";
											depth--;
											continue;
										}
										else if  (this.jsonParser.currentToken() == JsonToken.START_ARRAY){
											if (embeddedObjectString.endsWith(",")){
												embeddedObjectString = embeddedObjectString.substring(0,embeddedObjectString.length()-1);
											}
											embeddedObjectString += "\n[";
										}
										else if(this.jsonParser.currentToken() == JsonToken.END_ARRAY){
											if (embeddedObjectString.endsWith(",")){
												embeddedObjectString = embeddedObjectString.substring(0,embeddedObjectString.length()-1);
											}
											embeddedObjectString += "\n],";
										}
										else if (this.jsonParser.currentToken() == JsonToken.FIELD_NAME){
											if (this.jsonParser.getCurrentName() != null){
												embeddedObjectString += "\n\"" + this.jsonParser.getCurrentName() + "\": ";
											}
										}
										else if (this.jsonParser.currentToken() == JsonToken.VALUE_STRING){
											// Re-escapes the decoded string so quotes and control
											// characters stay valid JSON; this is why quotes
											// inside the FHIR XHTML appear as backslash-quote in
											// the serialized text.
											embeddedObjectString += "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(this.jsonParser.getValueAsString())) + "\",";
										}
										else if (this.jsonParser.currentToken() == JsonToken.VALUE_NUMBER_INT){
											embeddedObjectString += this.jsonParser.getValueAsInt() + ",";
										}
										else if (this.jsonParser.currentToken() == JsonToken.VALUE_NUMBER_FLOAT){
											// Goes through a double, so 1.50 is written as 1.5.
											embeddedObjectString += this.jsonParser.getValueAsDouble() + ",";
										}
										else if (this.jsonParser.currentToken() == JsonToken.VALUE_TRUE || this.jsonParser.currentToken() == JsonToken.VALUE_FALSE || this.jsonParser.currentToken() == JsonToken.VALUE_NULL){
											// getText yields the literal true, false or null.
											embeddedObjectString += this.jsonParser.getText() + ",";
										}
									}
									// let's clean up the end
									if (embeddedObjectString.endsWith(",")){
										embeddedObjectString = embeddedObjectString.substring(0,embeddedObjectString.length()-1);
									}
									EmbeddedObjectWriter writer = new EmbeddedObjectWriter();
									// The cell shows the configured display prefix followed by the
									// string EmbeddedObjectWriter returns for the serialized
									// object.
									value = this.options.getEmbeddedJSONObjectDisplayString() + writer.getFileName(embeddedObjectString, "json");
								}
								else if (this.jsonParser.getCurrentToken() == JsonToken.VALUE_STRING){
									// Strings and numbers keep their text as read; booleans and
									// JSON nulls in a row leave value null.
									value = this.jsonParser.getValueAsString();
								}	
								else if (this.jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT){
									value = this.jsonParser.getValueAsString();
								}	
								else if (this.jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT){
									value = this.jsonParser.getValueAsString();
								}
								if (value == null){
									// An empty string replaces null so the image check below can
									// call startsWith safely, and the cell shows blank.
									value = "";
								}
								// Check for embedded image objects
								// data:image/jpeg;base64,
								if (value.startsWith("data:image/") && value.indexOf(";") > -1){
									// get the image format
									String imageFormat = value.substring(11);
									imageFormat = imageFormat.substring(0,imageFormat.indexOf(";"));
									// extract the Base64 string
									String base64String = value.substring(value.indexOf("base64,") + 7);
									logger.debug("Found embedded image of type = " + imageFormat);
									logger.debug("Base64 string = " + base64String);
									// create the image
									byte[] image = null;
									try {
										// Invalid Base64 only logs an error; image stays null and
										// nothing is written, but the cell still becomes an IMAGE
										// reference.
										image = Base64.getDecoder().decode(base64String);
									} catch (IllegalArgumentException iae) {
										logger.error("Embedded image data is not valid Base64");
									}
									UUID uuid = UUID.randomUUID();
									// A random UUID names the file inside a "temp" folder relative
									// to the working directory, with the image format as
									// extension.
									String path = "temp/" + uuid.toString() + "." + imageFormat;
									File file = new File(path);
									try {
										// The canonical parent must be the temp folder itself, so
										// a format such as "png/../x" resolves elsewhere and is
										// only logged; a missing temp folder makes
										// FileOutputStream throw, which ends in the catch below.
										if (!isDirectlyInFolder(file, new File("temp"))) {
											logger.error("Embedded image format not usable as file extension = " + imageFormat);
										}
										else if (image != null) {
											try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
												  outputStream.write(image);
											}
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
									// The cell text is replaced by "IMAGE " plus the UUID, the
									// prefix the cell popup uses to recognize images.
									value = "IMAGE " + uuid.toString();
								}
								// The sequence number has no column: it is skipped.
								if (this.hasItemGroupDataSeq && index == 0){
									index++;
									continue;
								}
								// Pairs each value with the definition at the same position; a row
								// with more values than definitions throws from elementAt, which
								// is not caught here.
								SDTMVariableASCIIValue asc = new SDTMVariableASCIIValue(value);
								if (this.hasItemGroupDataSeq){
									asc.setCDISCVariableDefinition(domainSdtmVariables.elementAt(index-1));
								}
								else {
									asc.setCDISCVariableDefinition(domainSdtmVariables.elementAt(index));
								}
								rowData.add(asc);
								index++;
							}
							// Pads short rows with null-valued cells, e.g. eight values against
							// ten definitions add two blanks, so every row has a cell per column.
							for (int i = rowData.size();i < domainSdtmVariables.size();i++){
								// last columns may not appear, hence set as blank and add to rowData
								SDTMVariableASCIIValue asc = new SDTMVariableASCIIValue(null);
								asc.setCDISCVariableDefinition(domainSdtmVariables.elementAt(i));
								rowData.add(asc);
							}
							
							// The record number is numRows, so with rows 1 to 3 read and row 2
							// filtered out the table shows 1 and 3.
							if (this.options.isShowRecordNumberInFirstColumn()){
								CDISCVariableDefinition recordNumberVariableDef = new CDISCVariableDefinition();
								recordNumberVariableDef.setOid("ITEMGROUPDATASEQ");
								recordNumberVariableDef.setName("ITEMGROUPDATASEQ");
								recordNumberVariableDef.setDefLabel("Record Identifier");
								recordNumberVariableDef.setDataType("integer");
								String rowNumberAsString = null;
								rowNumberAsString = "" + numRows;
								SDTMVariableASCIIValue rowSeq = new SDTMVariableASCIIValue(rowNumberAsString);
								rowSeq.setSequenceNumber(numRows);
								rowSeq.setCDISCVariableDefinition(recordNumberVariableDef);
								rowData.insertElementAt(rowSeq, 0);
							}
							else rowData.elementAt(0).setSequenceNumber(numRows);
							
							// Attaches the FHIR narrative from the row's embedded object as a
							// comment on the USUBJID cell when the option asks for it.
							for (int i = 0; i < rowData.size(); i++){
								SDTMVariableASCIIValue asc = rowData.elementAt(i);
								if (asc.getSdtmVariableDefinition().getName().equals("USUBJID") && embeddedObjectString != null &&
									embeddedObjectString.length() > 0){
									if (this.options.isShowFHIRSource() == true){
										String narrative = getFHIRNarrativeJSON(embeddedObjectString);
										if ((narrative != null) && (narrative.length() > 0)){
											asc.addComment(narrative);
										}
									}
								}
							}
															
							// A row is dropped only when a filter list is non-empty, the filter
							// column was found, and the cell text is not in the list; every other
							// case keeps the row.
							boolean doExclude = false;
							if (this.useTestCodeFiltering) {
								if ((this.allowedTestCodes == null)
										|| (this.allowedTestCodes != null) && 
										(this.allowedTestCodes.size() == 0)) {
									// do nothing
								} else if (this.testCodeColumn > -1) {
									SDTMVariableASCIIValue val = rowData
											.elementAt(this.testCodeColumn);
									if (!this.allowedTestCodes.contains(val
											.toString())) {
										doExclude = true;
									}
								}

								if (!doExclude){
									data.add(rowData);
								}
							} else if (this.userTestCategoryFiltering) {
								if ((this.allowedCategoryCodes == null)
										|| (this.allowedCategoryCodes != null)
										&& (this.allowedCategoryCodes.size() == 0)) {
									// do nothing
								} else if (this.catCodeColumn > -1) {
									SDTMVariableASCIIValue val = rowData
											.elementAt(this.catCodeColumn);
									if (!this.allowedCategoryCodes
											.contains(val.toString())) {
										doExclude = true;
									}
								}

								if (!doExclude){
									data.add(rowData);
								}
							} else {
								data.add(rowData);
							}
							
						}
					}
				}
				
			}
		}
		catch (IOException ioe){
			logger.error("JSON Parsing error = " +  ioe.getLocalizedMessage());
			return null;
		}
		
		// Special processing for Trial Arms (TA) dataset
		if (this.datasetName != null && this.datasetName.equals("TA")){
			// Stored in the shared options so other code can map arm codes to arm names.
			this.trialArmCodeTrialArmNames = createTrialArmCodeTrialArmNames();
			this.options
					.setTrialArmCodeTrialArmNames(trialArmCodeTrialArmNames);
		}
		logger.debug("datasetOID = " + this.datasetOID + " - datasetName = " + this.datasetName);
		if (this.datasetName != null && (this.datasetName.equals("DM") || this.datasetName.equals("ADSL"))) {
			logger.debug("will now create createSubjectInformationHashMap");
			// Builds per-subject information from the rows just read and replaces the map in the
			// shared options.
			this.subjectInformationHashMap = createSubjectInformationHashMap();
			this.options
					.setSubjectInformationHashMap(subjectInformationHashMap);
		}
		
		// Special processing for Trial Visits (TV) dataset
		if (this.datasetName != null && this.datasetName.equals("TV")) {
			// Stored in the shared options so other code can map visit numbers to visit names.
			this.visitNumVisitNameHashMap = createVisitNumVisitNameHashMap();
			this.options
					.setVisitNumVisitNameHashMap(visitNumVisitNameHashMap);
		}
		
		// Runs validation over the finished rows with the dataset name, the validation progress
		// bar and any known USUBJIDs.
		DataChecker checker = new DataChecker();
		checker.setDatasetName(this.datasetName);
		checker.setProgressBarValidation(progressBarValidation);

		if (this.usubjidVector != null) {
			checker.setUsubjidVector(this.usubjidVector);
		}

		checker.checkDataRowVector(this.data, this.data.size(),
				this.columnNames);

		// populate table model object with data and col. names
		DefaultTableModel jsonTableModel = new DefaultTableModel(this.data,
					this.columnNames);

		
		
		// Overrides the editability check so no cell can be edited.
		simpleTable = new JTable(jsonTableModel) {

			@Override
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return false; // Disallow the editing of any cell
			}

		};

		// register the CopyClipboard object for copy-and-paste
		simpleTable.registerKeyboardAction(
				new CopyActionTableCell(),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
				JComponent.WHEN_FOCUSED);

		// For DM or ADSL the USUBJID list gathered by the checker replaces the one passed in, and
		// getUsubjidVector returns it afterwards.
		if (datasetName != null && (datasetName.equals("DM") || datasetName.equals("ADSL"))) {
			this.usubjidVector = checker.getUsubjidVector();
		}

		logger.debug("Starting adding table = " + this.datasetName);
		// The table is named after the dataset; the name is null when the JSON had no top-level
		// "name".
		this.simpleTable.setName(this.datasetName);

		if (this.datasetName != null && (this.datasetName.equals("DM") || this.datasetName.equals("ADSL"))) {
			this.usubjidVector = checker.getUsubjidVector();
		}
		// Applies further table settings based on the variable definitions.
		TableAdditionalProperties tableProps = new TableAdditionalProperties();
		tableProps.setAdditionalProperties(simpleTable,
				cdiscVariableDefinitions);

		this.simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		return this.simpleTable;
	}

	/**
	 * Method to handle Mouse Click on JTable header
	 * @param me the MouseEvent instance to process
	 * @param table the JTable on which the mouse click is performed
	 */
	private void tableHeaderMouseClicked(MouseEvent me, JTable table) {
		// A right click on a header selects every row in the clicked column; columnAtPoint returns
		// -1 outside any column, which is ignored.
		if (SwingUtilities.isRightMouseButton(me)) {
			int index = table.columnAtPoint(me.getPoint());
			if (index >= 0) {
				table.setRowSelectionInterval(0, table.getRowCount() - 1);
				table.setColumnSelectionInterval(index, index);
			}
		}
	}
	
	/**
	 * Method to handle Mouse Click on JTable cell
	 * @param me the MouseEvent instance to process
	 * @param table the JTable on which the mouse click is performed
	 */
	private void tableCellMouseClicked(MouseEvent me, JTable table) {
		// Both indexes come from the click point and are resolved against the table's current
		// layout.
		final int row = table.rowAtPoint(me.getPoint());
		final int col = table.columnAtPoint(me.getPoint());

		// Only the right button (BUTTON3) opens the popup; an empty cell returns before any menu
		// is built.
		if (me.getButton() == MouseEvent.BUTTON3) {

			final SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) table
					.getValueAt(row, col);
			if (value == null) {
				return;
			}
			JPopupMenu popupMenu = new JPopupMenu();

			// Copies the cell's displayed text to the system clipboard, the same text Ctrl-C
			// copies.
			JMenuItem copyClipboardItem = new JMenuItem("Copy (CTRL-C)");
			popupMenu.add(copyClipboardItem);
			copyClipboardItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					StringSelection selection = new StringSelection(value.toString());
					Clipboard clipboard = Toolkit.getDefaultToolkit()
							.getSystemClipboard();
					clipboard.setContents(selection, selection);
				}
			});

			// The extra entries depend on the column name suffix, checked in order LOINC, TESTCD,
			// RESU, and then an IMAGE value; only the first matching branch adds items.
			if (value.getSdtmVariableDefinition().getName()
					.endsWith("LOINC")
					&& this.options.isUseMedLinePlusLOINCWebservices()) {
				JMenuItem showNLMInfoItem = new JMenuItem(
						"Show MedlinePlus Connect LOINC Information");
				popupMenu.add(showNLMInfoItem);
				showNLMInfoItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						MedLinePlusLOINCWebservice service = new MedLinePlusLOINCWebservice();
						service.getLOINCInformation(value.toString());
					}
				});
				JMenuItem showLOINCDetailsMenuItem = new JMenuItem(
						"Show LOINC details (LOINC website)");
				showLOINCDetailsMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						LOINCWebViewer viewer = new LOINCWebViewer();
						viewer.showLOINCInformation(value.toString());
					}
				});
				popupMenu.add(showLOINCDetailsMenuItem);
			} else if (value.getSdtmVariableDefinition().getName()
					.endsWith("TESTCD")
					&& this.options.isUseCDISCCTWebServices()) {
				JMenuItem showTESTCDDefinitionItem = new JMenuItem(
						"Show TESTCD Definition");
				popupMenu.add(showTESTCDDefinitionItem);
				showTESTCDDefinitionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The code list is the part after the last dot of the associated code
						// list, e.g. "CL.LBTESTCD" gives "LBTESTCD"; without one the variable name
						// is used.
						String codeList = null;
						if (value.getSdtmVariableDefinition().isHasCodeList()){
							codeList = value.getSdtmVariableDefinition().getAssociatedCodeList();
						}
						if ((codeList != null) && codeList.contains(".")) {
							codeList = codeList.substring(codeList
									.lastIndexOf(".") + 1);
						}
						if (codeList == null){
							codeList = value.getSdtmVariableDefinition().getName();
						}
						CDISCCTWebService service = new CDISCCTWebService();
						String cdiscDefinition = null;
						String nciCode = null;
						if (codeList != null){
							 // The NCI code is looked up first and used to fetch the definition;
							 // only when none is found is the definition fetched by test code
							 // directly.
							 nciCode = service.getNCICodeFromTestCode(value.toString(),codeList);
							if (nciCode != null){
								cdiscDefinition = service.getCDISCDefinitionFromNCICode(nciCode);
							}
							else {
								cdiscDefinition = service.getCDISCDefinitionFromTestCode(value.toString(),codeList);
							}
						}
						showCDISCDefinition(nciCode,cdiscDefinition,value.toString());
					}
				});

			} else if (this.options.isUseCDISCCTUCUMWebServices()
					&& value.getSdtmVariableDefinition().getName()
							.endsWith("RESU") && value != null && value.toString() != null) {
				JMenuItem ucumLookupMenuItem = new JMenuItem(
						"Show corresponding UCUM unit");
				popupMenu.add(ucumLookupMenuItem);
				ucumLookupMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// first check if value is a valid CDISC Unit
						String message = null;
						CDISCCTWebService service = new CDISCCTWebService();
						// The service answers with the text "true" or "false"; only "true"
						// triggers the UCUM lookup.
						String isValidCDISCUnit = service.isValidCDISCUnit(value.toString());
						String ucumUnit = null;
						if (isValidCDISCUnit.equals("true")){
							ucumUnit = service.getUCUMFromCDISCUnit(value.toString());
						}
						// Any answer other than "false", including one that is not "true", falls
						// to the else branch, where a null ucumUnit produces the no-match message.
						if (isValidCDISCUnit.equals("false")) {
							// Invalid CDISC Unit
							message = "<html><font color=\"red\">"
									+ value.toString()
									+ "</font> is <b>not</b> a valid unit from the 2014-06-26 [UNIT] list</html>";
							JOptionPane.showMessageDialog(new JFrame(),
									message, "Warning",
									JOptionPane.WARNING_MESSAGE);
						} else {
							if (ucumUnit == null){//no match found
								message = "<html>No corresponding UCUM unit is know for CDISC Unit <font color= \"blue\">" +
											value.toString() + "</font></html>";
								JOptionPane.showMessageDialog(new JFrame(),
										message);
							}
							else if (ucumUnit != null){
								message = "<html>The corresponding UCUM notation for CDISC Unit <font color=\"green\">" +
											value.toString() + "</font> is:" +
											"<br/><center><span style='color:red;font-size:1.5em;'>" +
											ucumUnit + "</span></center></html>";
								JOptionPane.showMessageDialog(new JFrame(), message);											
							}
						}
					}
				});
			}
			else if (value.toString().startsWith("IMAGE ")){
				JMenuItem showImageItem = new JMenuItem("Display Image");
				popupMenu.add(showImageItem);
			}
			popupMenu.show(table, me.getX(), me.getY());
		}

	}
	
	/**
	 * Method to show a CDISC definition in a JFrame
	 * @param nciCode the NCI code found (or null) for the TESTCD CT value
	 * @param text the definition found (or null) for the TESTCD CT value
	 * @param title the title of the JFrame to show
	 */
	private void showCDISCDefinition(String nciCode, String text, String title){
		// A new window is opened on every call; the frame title is the looked-up value.
		JFrame frame = new JFrame(title);
		StyleContext context = new StyleContext();
		StyledDocument document = new DefaultStyledDocument(context);

		// One shared default style is mutated between inserts, so each foreground change applies
		// to the text inserted after it.
		Style style = context.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(style, 14);
		StyleConstants.setSpaceAbove(style, 4);
		StyleConstants.setSpaceBelow(style, 4);
		String cdiscDefTitle = "CDISC Definition:\n\n";
		String noCDISCDefinition = "No CDISC Definition found";
		String nciCodeLine = "\n\nNCI Code: ";
		
		// Write out the text first

		StyleConstants.setForeground(style, Color.red);
		try {
			if ((text != null) && (text.trim().length() > 0)){
				document.insertString(document.getLength(),
						cdiscDefTitle, style);
				// Switches to black for the definition body and the NCI code line that follows.
				StyleConstants.setForeground(style, Color.black);
				document.insertString(document.getLength(),
					text, style);
				// The NCI code line is shown only together with a non-blank definition.
				if ((nciCode != null) && (nciCode.length() > 0)){
					document.insertString(document.getLength(),
							nciCodeLine + nciCode, style);
				}
				
			}
			else {
				document.insertString(document.getLength(),
						noCDISCDefinition, style);
			}
		} catch (BadLocationException badLocationException) {
			logger.error("When showing CDISC Definition");
		}
		

		// Read-only pane inside a scroll pane, so long definitions can scroll in the fixed 300 by
		// 300 window.
		JTextPane textPane = new JTextPane(document);
		textPane.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(textPane);
		frame.add(scrollPane, BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setVisible(true);
	}
	
	/**
	 * Checks whether a file is located directly in the given folder
	 * @param file the file to check
	 * @param folder the folder the file is expected in
	 * @return true if the file's parent folder is the given folder
	 * @throws IOException if a path cannot be resolved
	 */
	private boolean isDirectlyInFolder(File file, File folder) throws IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links before comparing, and a
		// file at the file-system root has no parent, giving false.
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(folder.getCanonicalFile());
	}

	/**
	 * Method to populate the domainSdtmVariables vector
	 */
	private void createDomainSdtmVariables() {
		// Appends matching definitions in their original order, which must be the order of the
		// values in each JSON row because values are paired by position; it is the same order used
		// for the column names.
		for (CDISCVariableDefinition var : cdiscVariableDefinitions) {
			if (var.getDatasetOID().equals(this.datasetOID)) {
				domainSdtmVariables.add(var);
			}
		}
	}

	/**
	 * Method used to create TrialArmCodeTrialArmName
	 * @return a TrialArmCodeTrialArmName instance
	 */
	private TrialArmCodeTrialArmName createTrialArmCodeTrialArmNames() {

		// Expects both ARMCD and ARM columns; each row with non-null values for both adds one
		// code/name pair.
		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();
		int trialArmCodeColumn = getColumnNumber("ARMCD");
		int trialArmNameColumn = getColumnNumber("ARM");

		for (Vector<SDTMVariableASCIIValue> rowData : this.data) {
			String armcd = null;
			String arm = null;
			SDTMVariableASCIIValue armcdVal = rowData.get(trialArmCodeColumn);
			if (armcdVal != null) {
				armcd = armcdVal.toString();
			}
			SDTMVariableASCIIValue armVal = rowData.get(trialArmNameColumn);
			if (armVal != null) {
				arm = armVal.toString();
			}
			new TrialArmCodeTrialArmName();
			if ((armcd != null) && (arm != null)) {
				tactan.setTrialArmCodeTrialArmName(armcd, arm);
			}
		}
		// return the populated arm code / arm name pairs
		return tactan;
	}
	
	/**
	 * Method used to create HashMap<String, String>, with key VISITNUM and value VISIT
	 * @return a HashMap
	 */
	private HashMap<String, String> createVisitNumVisitNameHashMap () {
		// format is <VISITNUM, VISIT>
		// expecting only TV, minimal unique values between VISIT and VISITNUM so can use two indices
		HashMap<String, String> visitNumVisitNameHashMap = new HashMap<String,String>();
		// Both lookups return -1 for a missing column, which leads to the warning branch and an
		// empty map.
		int visitNumColumn = getColumnNumber("VISITNUM");
		int visitNameColumn = getColumnNumber("VISIT");
		if ((visitNumColumn >= 0) && (visitNameColumn >= 0)) {
			for (Vector<SDTMVariableASCIIValue> rowData : this.data) {
			  String visitNum = null;
			  String visitName = null;
			  SDTMVariableASCIIValue visitNumVal = rowData.get(visitNumColumn);
			  SDTMVariableASCIIValue visitNameVal = rowData.get(visitNameColumn);
			  if (visitNumVal != null) {
			      visitNum = visitNumVal.toString();
				}
			  if (visitNameVal != null){
				  visitName = visitNameVal.toString();
			  }
			  if (visitNum != null){
				  // A later row with the same VISITNUM replaces the earlier name; a null VISIT is
				  // stored as the value.
				  visitNumVisitNameHashMap.put(visitNum, visitName);
			  }
		  }
		}
		else {
			if (visitNumColumn < 0){
				logger.warn("VISITNUM column in TV is missing");
			}
			if (visitNameColumn < 0){
				logger.warn("VISIT column in TV is missing");
			}
		}
		return visitNumVisitNameHashMap;

	}

	/**
	 * Method to create and populate  a HashMap of SubjectInformation objects
	 * @return populated HashMap 
	 */
	private HashMap<String, SubjectInformation> createSubjectInformationHashMap() {
		HashMap<String, SubjectInformation> map = new HashMap<String, SubjectInformation>();
		// Columns other than USUBJID and RFSTDTC are optional, and each is read only when its
		// index is not -1.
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
		
		// Without USUBJID an empty map is returned; RFSTDTC is required only when the selected
		// standard is SDTM or SEND.
		if (usubjidColumn < 0) {
			logger.error("USUBJID column could not be found in DM or ADSL dataset");
			return map;
		} else if ((rfstdtcColumn < 0)
				&& (this.options.getSelectedStandard().equals("SDTM") || this.options
						.getSelectedStandard().equals("SEND"))) {
			logger.error("RFSTDTC column not found in DM dataset");
			return map;
		}
		
		int actarmcdColumn = getColumnNumber("ACTARMCD");

		for (Vector<SDTMVariableASCIIValue> rowData : this.data) {
			String usubjid = null;
			String rfstdtc = null;
			String rfxstdtc = null;
			String rfendtc = null;
			String rfxendtc = null;
			String rficdtc = null;
			String actarmcd = null;
			String ageAsString = null;
			String ageUnit = null;
			String subjectSex = null;
			String subjectId = null;
			SDTMVariableASCIIValue usubidVal = rowData.get(usubjidColumn);
			if (usubidVal != null) {
				usubjid = usubidVal.toString();
			}
			if (rfstdtcColumn > -1) {
				SDTMVariableASCIIValue rfstdtcVal = rowData.get(rfstdtcColumn);
				if (rfstdtcVal != null) {
					rfstdtc = rfstdtcVal.toString();
				}
			}
			if (rfxstdtcColumn > -1) {
				SDTMVariableASCIIValue rfxstdtcVal = rowData
						.get(rfxstdtcColumn);
				if (rfxstdtcVal != null) {
					rfxstdtc = rfxstdtcVal.toString();
				}
			}
			// The subject record is created from USUBJID, RFSTDTC and RFXSTDTC, each possibly
			// null.
			SubjectInformation si = new SubjectInformation(usubjid, rfstdtc,
					rfxstdtc);
			if (actarmcdColumn > -1) {
				SDTMVariableASCIIValue actarmcdVal = rowData
						.get(actarmcdColumn);
				if (actarmcdVal != null) {
					actarmcd = actarmcdVal.toString();
				}
				si.setActArmCD(actarmcd);
			}
			if (sexColumn > -1) {
				subjectSex = rowData.get(sexColumn).toString();
				si.setSubjectSex(subjectSex);
			}
			// Converts AGE and AGEU to an ISO 8601 duration: 45 YEARS gives "P45Y", 12 HOURS gives
			// "PT12H", and -3 DAYS gives "-P3D"; any other unit leaves the age unset.
			if (ageColumn > -1 && ageUnitColumn > -1) {
				ageAsString = rowData.get(ageColumn).toString();
				ageUnit = rowData.get(ageUnitColumn).toString();
				if (ageAsString != null && ageUnit != null) {
					String ageAsDuration = "P";
					// we have a valid value
					if (ageAsString != null && ageUnit != null) {
						if (ageAsString.startsWith("-")) {
							// negative duration
							ageAsDuration = "-P";
							ageAsString = ageAsString.substring(1);
						}
						if (ageUnit.equals("HOURS")) {
							ageAsDuration += "T";
						}
						if (ageUnit.equals("HOURS")) {
							ageAsDuration += ageAsString + "H";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("DAYS")) {
							ageAsDuration += ageAsString + "D";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("MONTHS")) {
							ageAsDuration += ageAsString + "M";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("WEEKS")) {
							ageAsDuration += ageAsString + "W";
							si.setAgeAtStudyStart(ageAsDuration);
						} else if (ageUnit.equals("YEARS")) {
							ageAsDuration += ageAsString + "Y";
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

			// Keyed by USUBJID, so a duplicate subject keeps only the last row, and a null USUBJID
			// becomes a null key.
			map.put(usubjid, si);
		}
		return map;
	}
	
	/**
	 * Method to extract the FHIR information between <div> tags, considered the "Narrative" section
	 * @param fhirAsString a String with FHIR as JSON
	 * @return a clean, partial FHIR rendering in HTML format as String
	 */
	private String getFHIRNarrativeJSON (String fhirAsString){
		// keep only the first <div>...</div> section of the FHIR resource
		
		if((fhirAsString == null ) || (fhirAsString.trim().length() == 0)){
			// nothing to extract
			return null;
		}
		// Keeps text from the first "<div" up to the first "</div>" and closes it again; with
		// nested divs, anything after the first inner closing tag is cut.
		int startIndex = fhirAsString.indexOf("<div");
		if (startIndex > -1){
			fhirAsString = fhirAsString.substring(startIndex);
		}
		int endIndex = fhirAsString.indexOf("</div>");
		if (endIndex > -1){
			// When no "<div" is present the whole serialized object is kept, and it still gets the
			// heading below, so the result is never empty.
			fhirAsString = fhirAsString.substring(0,endIndex) + "</div>";
		}

		// remove the XHTML namespace declaration (its quotes are escaped in the serialized object)
		fhirAsString = fhirAsString.replace("<div xmlns=\\\"http://www.w3.org/1999/xhtml\\\">", "<div>");

		// Prefixes a red heading so the narrative stands out when shown as a cell comment.
		fhirAsString = "<h3><font color=\"red\">FHIR record:</font></h3>" + fhirAsString;
		return fhirAsString;
	}

	/**
	 * Get columnNumber by passing the variable name
	 * @param columnName variable name to lookup
	 * @return the column index, or -1 if not found
	 */
	public int getColumnNumber (String columnName){
		// Returns the first exact, case-sensitive match; indexes include "Rec.#" when shown, so
		// they address rowData directly.
		int colNum = -1;
		for (int i=0; i < columnNames.size();i++){
			if (columnNames.elementAt(i).equals(columnName)) {
				return i;
			}
		}
		return colNum;
	}
	
	/**
	 * @return the usubjidVector
	 */
	public Vector<String> getUsubjidVector() {
		// The vector passed to the constructor, unless createTable replaced it with the one
		// collected from a DM or ADSL dataset.
		return this.usubjidVector;
	}

	/**
	 * @param progressBarFileLoad
	 *            the progressBarFileLoad to set
	 */
	public void setProgressBarFileLoad(JProgressBar progressBarFileLoad) {
		this.progressBarFileLoad = progressBarFileLoad;
	}

	/**
	 * @param progressBarValidation
	 *            the progressBarValidation to set
	 */
	public void setProgressBarValidation(JProgressBar progressBarValidation) {
		// Must be called before createTable, which hands this bar to DataChecker.
		this.progressBarValidation = progressBarValidation;
	}
	


}
