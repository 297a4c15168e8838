package com.calritro.smartsubmissiondatasetviewer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * This class is used to parse a JSON document containing SUPPQUALIFIER records and push
 * the record into the parent table
 *
 */
public class SuppQualJSONParser {
	
	/**
	 * Call order: construct with the filled parent table, call setSdtmVariables and setIsDMDomain,
	 * then parse. domainVariables is dereferenced at the start of parse.
	 */
	private JsonFactory jsonFactory;
	private JsonParser jsonParser;
	private Vector<CDISCVariableDefinition> domainVariables;
	private Vector<CDISCVariableDefinition> suppqualVariables;
	private DefaultTableModel parentTableModel;
	
	private boolean isDMDomain = false;
	private String usubjid = null;
	private String idvar = null;
	private String idvarval = null;
	private String qnam = null;
	private String qlabel = null;
	private String rdomain = null;
	private String qval = null;
	private HashMap<String, String> varNameOIDMap;
	private int numCols = -1;
	private int numRecords = -1;
	private int elementCount = 0;
	
	private boolean useStringInterning = false;
	private ValueInterner interner = new ValueInterner();
	
	HashMap<String, int[]> firstLastIndexForSubjectParentTableHashMap;
	
	private OptionsProperties options;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * The constructor used to parse a JSON document containing SUPPQUALIFIER records 
	 * @param parentTableModel - the TableModel corresponding to the JTable containing the parent domain data. This class will
	 * read each SUPPQUAL record and push the appropriate field value onto the right TableCell in the JTable
	 */
	public SuppQualJSONParser(DefaultTableModel parentTableModel) {
		logger.debug("New SuppQualJSONParser started");
		options = OptionsProperties.getInstance();
		this.parentTableModel = parentTableModel;
		this.firstLastIndexForSubjectParentTableHashMap = new HashMap<String, int[]>();
	    // build the HashMap that maps each USUBJID to the first and last indices of the parent records containing that particular USUBJID
		this.populateFirstLastIndexForSubjectParentTableHashMap();
		this.useStringInterning = options.isDoStringInterning();
		this.interner.setMaxStringLengthForInterning(options.getMaxStringLengthStringInterning());
	}
	
	/**
	 * A method that will actually invoke the JSON parser and parse the JSON document containing the SUPPQUAL elements
	 * @param is the InputStream corresponding to the JSON file
	 */
	public void parse(InputStream is)  {
		this.numCols = parentTableModel.getColumnCount();
		this.numRecords = parentTableModel.getRowCount();
		logger.debug("# columns in parent table = " + this.numCols + " - # of variables for parent table = " + this.domainVariables.size());
		this.jsonFactory = new JsonFactory();
		try {
			this.jsonParser = jsonFactory.createParser(is);
		} catch (IOException ioe) {
			logger.error("Could not parse JSON SUPPQUAL input stream");
			return;
		}
		
		try {

			while (jsonParser.nextToken() != null)  {
				this.elementCount++;
				// Every 1000 elements parsed, warn if we are getting low on memory
				if (this.elementCount % 1000 == 0) {
					if (this.getFreeMemory() < options.getMinMemoryNecessary()) {
						logger.warn("INSUFFICIENT MEMORY");
					}
				}
				String fieldName = jsonParser.getCurrentName();
				
				// The field name is compared case-insensitively. Each ITEMGROUPDATA field clears
				// the per-record fields.
				if (fieldName != null && fieldName.toUpperCase().equals("ITEMGROUPDATA")) {
					this.usubjid = null;
					this.idvar = null;
					this.idvarval = null;
					this.qnam = null;
					this.qval = null;
					this.qlabel = null;
					continue;
				} else if (fieldName != null && fieldName.equals("columns")) {
					logger.debug("SuppQualJSONParser column definitions ...");
					// the column definitions are read but not used
					if (jsonParser.currentToken() == JsonToken.START_ARRAY)  {
						// The column definitions are only skipped over; field positions in rows
						// are fixed, not taken from them.
						while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
							JsonToken metadataToken = jsonParser.currentToken();
							if (metadataToken == JsonToken.START_OBJECT) {
								continue;
							} else if (metadataToken == JsonToken.FIELD_NAME) {
								String metadataName = this.jsonParser.getCurrentName();
							} else if (metadataToken == JsonToken.VALUE_STRING) {
								String metadataValue = this.jsonParser.getValueAsString();
							}
							
						}
					}
				} else if (fieldName != null && fieldName.equals("rows")) {
					int numSuppQualAdded = 0;
					if (jsonParser.currentToken() == JsonToken.START_ARRAY)  {
						while (jsonParser.nextToken() != JsonToken.END_ARRAY && (jsonParser.currentToken() != null && jsonParser.currentToken() != JsonToken.END_OBJECT)) {
							if (jsonParser.currentToken() == JsonToken.START_ARRAY)  {
								// here's the beginning of a new SUPPQUALIFIER record
								this.idvar = null;
								this.idvarval = null;
								this.qnam = null;
								this.qval = null;
								this.qlabel = null;
								// field 0 is skipped; fields 1 to 7 are: RDOMAIN, USUBJID, IDVAR, IDVARVAL, QNAM, QLABEL, QVAL
								int fieldNum = 0;
								int arrayDepth = 1;
								while (jsonParser.nextToken() != null) {
									JsonToken token = jsonParser.getCurrentToken();
									// An END_OBJECT at record level ends reading of all remaining
									// rows, not just the current record.
									if (token == JsonToken.END_OBJECT) {
										break;
									} else if (token == JsonToken.START_ARRAY) {
										// A nested array restarts the position count, so each
										// inner array is read as its own record.
										fieldNum = 0;
										arrayDepth++;
									}
									// Only string and null values advance the position, so a
									// number or boolean at the top level of a record does not
									// shift the following fields. A null still takes its slot and
									// stores null.
									if (token == JsonToken.VALUE_STRING || token == JsonToken.VALUE_NULL) {
										String value = null;
										if (token == JsonToken.VALUE_STRING) {
											value = this.jsonParser.getValueAsString();
										}
										if (fieldNum == 1) {
											this.rdomain = value;
										} else if (fieldNum == 2) {
											this.usubjid = value;
										} else if (fieldNum == 3) {
											this.idvar = value;
										} else if (fieldNum == 4) {
											this.idvarval = value;
										} else if (fieldNum == 5) {
											this.qnam = value;
										} else if (fieldNum == 6) {
											this.qlabel = value;
										} else if (fieldNum == 7) {
											this.qval = value;
										}
										fieldNum++;
									} else if (token == JsonToken.START_OBJECT) {
										// An embedded object: serialize it and refer to it by file name
										if (this.jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
											String embeddedObjectString = "{";
											// depth counts open objects only; the loop stops when
											// the outer object's closing brace is reached. Each
											// closing bracket first drops a trailing comma from
											// the previous value and then writes its own comma,
											// which is removed after the loop for the outermost
											// one.
											int depth = 1;
											while (depth != 0)  {
												this.jsonParser.nextToken();
												if (this.jsonParser.currentToken() == JsonToken.START_OBJECT) {
													embeddedObjectString += "\n" + "{";
													depth ++;
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.END_OBJECT) {
													if (embeddedObjectString.endsWith(",")) {
														embeddedObjectString = embeddedObjectString.substring(0, embeddedObjectString.length() - 1);
													}
													embeddedObjectString += "\n" + "},";
													depth --;
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.START_ARRAY) {
													if (embeddedObjectString.endsWith(",")) {
														embeddedObjectString = embeddedObjectString.substring(0, embeddedObjectString.length() - 1);
													}
													embeddedObjectString += "\n" + "[";
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.END_ARRAY) {
													if (embeddedObjectString.endsWith(",")) {
														embeddedObjectString = embeddedObjectString.substring(0, embeddedObjectString.length() - 1);
													}
													embeddedObjectString += "\n" + "],";
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.FIELD_NAME) {
													if (this.jsonParser.getCurrentName() != null) {
														embeddedObjectString += "\n" + "\"" + this.jsonParser.getCurrentName() + "\": ";
													}
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.VALUE_STRING) {
													embeddedObjectString += "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(this.jsonParser.getValueAsString())) + "\",";
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.VALUE_NUMBER_INT) {
													embeddedObjectString += this.jsonParser.getValueAsInt() + ",";
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.VALUE_NUMBER_FLOAT)  {
													embeddedObjectString += this.jsonParser.getValueAsDouble() + ",";
													continue;
												} else if (this.jsonParser.currentToken() == JsonToken.VALUE_TRUE || this.jsonParser.currentToken() == JsonToken.VALUE_FALSE || this.jsonParser.currentToken() == JsonToken.VALUE_NULL) {
													embeddedObjectString += this.jsonParser.getText() + ",";
													continue;
												}
											}
											if (embeddedObjectString.endsWith(",")) {
												embeddedObjectString = embeddedObjectString.substring(0, embeddedObjectString.length() - 1);
											}
											EmbeddedObjectWriter writer = new EmbeddedObjectWriter();
											String fileNameEmbeddedObject = writer.getFileName(embeddedObjectString, "json");
											// The embedded object becomes the value only in the
											// QVAL position; in any other position it only
											// advances the count.
											if (fieldNum == 7) {
												this.qval = options.getEmbeddedJSONObjectDisplayString() + fileNameEmbeddedObject;
											}
											fieldNum++;
										}
									} else if (token == JsonToken.END_ARRAY) {
										// end of SUPPQUAL child record
										this.createSuppQual(usubjid, idvar, idvarval, qnam, qlabel, qval);
										numSuppQualAdded++;
										if (numSuppQualAdded % 1000 == 0) {
											logger.info("Number of SUPPQUAL records brought back to parent dataset = " + numSuppQualAdded);
										}
										if (--arrayDepth == 0) {
											break;
										}

									}
								}
							} 
						}
					}
				}
				
			}
			logger.debug("SUPPQualJSONParser at end of JSON document");
		} catch (IOException ioe) {
			// An I/O error ends parsing, but records already pushed stay in the parent table and
			// the interning statistics below are still logged.
			ioe.printStackTrace();
		}
		logger.debug("# of strings interned = " + this.interner.getNumStringsInterned() + " / " + this.interner.getNumStringsTotal());
		if (this.interner.getNumStringsTotal() > 0) {
			// 100.0 forces floating-point division. Example: 250 interned of 1000 gives 25.0. The
			// guard above avoids dividing by zero.
			logger.debug("String interning percentage = " + ((100.0 * this.interner.getNumStringsInterned()) / this.interner.getNumStringsTotal())); 
		}
	}
	
	private int getFreeMemory() {
		// calculate available memory in MB
		int mb = 1024000;
		Runtime runtime = Runtime.getRuntime();
		long usedMemory = ( runtime.totalMemory() - runtime.freeMemory() ) / mb;
		long freeMemory = runtime.freeMemory() / mb;   
		long totalMemory = runtime.totalMemory() / mb;            
		long maxAvailableMemory = runtime.maxMemory() / mb;
		return (int) (maxAvailableMemory - usedMemory);

	}
	
	private void populateFirstLastIndexForSubjectParentTableHashMap() {
		String previousUsubjid = null;
		for (int i = 0; i < this.parentTableModel.getRowCount(); i++) {
			// Column 2 is fixed here, while createSuppQual looks the USUBJID column up by name.
			String usubjid = this.parentTableModel.getValueAt(i, 2).toString();
			if (usubjid == null) {
				logger.error("null USUBJID found in record # = " + i);
			} else {
				if (this.firstLastIndexForSubjectParentTableHashMap.get(usubjid) == null) {
					int[] firstLastIndex = new int[2];
					firstLastIndex[0] = i;
					firstLastIndex[1] = -1;
					this.firstLastIndexForSubjectParentTableHashMap.put(usubjid, firstLastIndex);
				}
				// Rows are expected grouped by USUBJID. If a subject appears again later, its
				// first index is kept and its last index moves to the end of the later block. The
				// range then also covers other subjects' rows, which the USUBJID comparison in
				// createSuppQual skips. Example: rows A,A,B gives A=[0,1], B=[2,2].
				if (previousUsubjid != null && !usubjid.equals(previousUsubjid)) {
					// this is a new subject, so set the last index for the previous subject in the HashMap
					int firstIndexPreviousUsubjid = this.firstLastIndexForSubjectParentTableHashMap.get(previousUsubjid)[0];
					int[] newFirstLastIndex = new int[2];
					newFirstLastIndex[0] = firstIndexPreviousUsubjid;
					newFirstLastIndex[1] = i - 1;
					this.firstLastIndexForSubjectParentTableHashMap.put(previousUsubjid, newFirstLastIndex);
				}
				previousUsubjid = usubjid;
			}
		}
		// Without this return, an empty table would read row -1 below.
		if (this.parentTableModel.getRowCount() == 0) {
			return;
		}
		// don't forget the last USUBJID!
		String lastUsubjid = this.parentTableModel.getValueAt(this.parentTableModel.getRowCount() - 1, 2).toString();
		int[] lastUsubjidFirstLastIndex = this.firstLastIndexForSubjectParentTableHashMap.get(lastUsubjid);
		lastUsubjidFirstLastIndex[1] = this.parentTableModel.getRowCount() - 1;
		this.firstLastIndexForSubjectParentTableHashMap.put(lastUsubjid, lastUsubjidFirstLastIndex);
	}
	
	private void createSuppQual(String usubjid, String idvar, String idvarval, String qnam, String qlabel, String qval) {
		int startRecord = 0;
		int endRecord = this.numRecords;
		int[] firstLast = this.firstLastIndexForSubjectParentTableHashMap.get(usubjid);
		// Fall back to scanning every row when the subject is not in the index or its range was
		// never closed (last index still -1).
		if (firstLast != null && (firstLast.length > 1) && (firstLast[0] <= firstLast[1])) {
			// now we have to iterate through records from [firstLast[0], firstLast[1]]
			startRecord = firstLast[0];
			endRecord = firstLast[1] + 1;
		}
		// isCoded is not reset between parent rows, so once set it stays true for the rest of this
		// call.
		boolean isCoded = false;
		int usubjidColumn = 2;
		// Default to column 2 when no header is named USUBJID.
		for (int i = 0; i < this.parentTableModel.getColumnCount(); i++) {
			if (this.parentTableModel.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		// Choose the record in the parent table to push the SUPPQUAL data into:
		// by USUBJID and, except for DM, also by IDVAR/IDVARVAL
		for (int i = startRecord; i < endRecord; i++) {
			String usubjidParent = this.parentTableModel.getValueAt(i, usubjidColumn).toString();
			if (usubjidParent != null && usubjid != null && usubjidParent.equals(usubjid)) {
				// DM rows are matched by USUBJID alone, so every row of that subject receives the
				// value. Other domains also need both IDVAR and IDVARVAL; a record with either one
				// null is not pushed.
				if (this.isDMDomain) {
					// This works for DM records only
					// If we are showing the record number in first column, we must not look at the 0th element
					int startCol = 0;
					if (options.isShowRecordNumberInFirstColumn()) {
						startCol = 1;
					}
					for (int j = startCol; j < this.parentTableModel.getColumnCount(); j++) {
						// Column j maps to domainVariables index j-1 when the record-number column
						// is shown, so domainVariables must follow the table's column order.
						int indexDomainVariable = j;
						if (options.isShowRecordNumberInFirstColumn()) {
							indexDomainVariable = j - 1;
						}
						// In DM the target column is found by variable definition name, not by the
						// column header.
						if (this.domainVariables.elementAt(indexDomainVariable).getName().equals(qnam)) {
							if ( this.domainVariables.elementAt(indexDomainVariable).getDomain() == null && rdomain != null) {
								this.domainVariables.elementAt(indexDomainVariable).setDomain(this.rdomain);
							} else if (this.domainVariables.elementAt(indexDomainVariable).getDomain() != null) {
								// check if the domain name found here matches RDOMAIN
								if (!this.rdomain.equals(this.domainVariables.elementAt(indexDomainVariable).getDomain())) {
									logger.warn("SUPPQUAL variable " + qnam + " - expected parent domain = " + this.domainVariables.elementAt(indexDomainVariable).getDomain() + 
											" - found RDOMAIN = " + this.rdomain);
								}
							}
							// check if qnam is coded
							if (this.domainVariables.elementAt(indexDomainVariable).isHasCodeList()) {
								isCoded = true;
							}
							if (this.useStringInterning) {
								// Interning happens after isCoded is known, because the interner
								// receives it.
								qval = this.interner.doIntern(qval, isCoded);
							}

							SDTMVariableASCIIValue val = new SDTMVariableASCIIValue(qval);
							val.setCDISCVariableDefinition(this.domainVariables.elementAt(indexDomainVariable));
							this.parentTableModel.setValueAt(val, i, j);

							// Only the first matching column receives the value.
							break;
						}
					}
				} else {
					if (idvar != null && idvarval != null) {
						// locate the column containing the variable named idvar
						int selectionColumn = -1;
						// Column 0 is included in this search, unlike the qnam search below.
						for (int ii = 0; ii < this.parentTableModel.getColumnCount(); ii++) {
							if (this.parentTableModel.getColumnName(ii).equals(idvar)) {
								selectionColumn = ii;
								break;
							}
						}

						if (selectionColumn > -1) {
							// Compared by string form, so the cell's toString must equal IDVARVAL
							// exactly.
							if (this.parentTableModel.getValueAt(i, selectionColumn).toString() != null && this.parentTableModel.getValueAt(i, selectionColumn).toString().equals(idvarval)) {
								// we have a match, so we can add the qual value to the correct parent table cell
								// If we are showing the record number in first column, we must not look at the 0th element
								int startCol = 0;
								if (options.isShowRecordNumberInFirstColumn()) {
									startCol = 1;
								}

								for (int j = startCol; j < this.parentTableModel.getColumnCount(); j++) {
									if (this.parentTableModel.getColumnName(j).equals(qnam)) {
										int indexDomainVariable = j;
										if (options.isShowRecordNumberInFirstColumn()) {
											indexDomainVariable = j - 1;
										}
										if ( this.domainVariables.elementAt(indexDomainVariable).getDomain() == null && rdomain != null) {
											this.domainVariables.elementAt(indexDomainVariable).setDomain(this.rdomain);
										} else if (this.domainVariables.elementAt(indexDomainVariable).getDomain() != null) {
											// check if the domain name found here matches RDOMAIN
											if (!this.rdomain.equals(this.domainVariables.elementAt(indexDomainVariable).getDomain())) {
												logger.warn("SUPPQUAL variable " + qnam + " - expected parent domain = " + this.domainVariables.elementAt(indexDomainVariable).getDomain() + 
														" - found RDOMAIN = " + this.rdomain);
											}
										}
										// The dataset name is filled or checked against RDOMAIN in
										// the same way as the domain; this happens only in the
										// non-DM branch.
										if ( this.domainVariables.elementAt(indexDomainVariable).getDatasetName() == null && rdomain != null) {
											this.domainVariables.elementAt(indexDomainVariable).setDatasetName(this.rdomain);
										} else if (this.domainVariables.elementAt(indexDomainVariable).getDatasetName() != null) {
											// check if the dataset name found here matches RDOMAIN
											if (!this.rdomain.equals(this.domainVariables.elementAt(indexDomainVariable).getDatasetName())) {
												logger.warn("SUPPQUAL variable " + qnam + " - expected parent datasetname = " + this.domainVariables.elementAt(indexDomainVariable).getDatasetName() + 
														" - found RDOMAIN = " + this.rdomain);
											}
										}
										// check if qnam is coded
										if (this.domainVariables.elementAt(indexDomainVariable).isHasCodeList()) {
											isCoded = true;
										}
										if (this.useStringInterning) {
											qval = this.interner.doIntern(qval, isCoded);
										}

										SDTMVariableASCIIValue val = new SDTMVariableASCIIValue(qval);
										val.setCDISCVariableDefinition(this.domainVariables.elementAt(indexDomainVariable));
										logger.debug("Adding SUPPQUAL value to parent domain: row = " + i + " - col = " + j);
										this.parentTableModel.setValueAt(val, i, j);

										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A method to set the SDTM variable definition
	 * @param domainVariables A Vector of CDISCVariableDefinition for the SDTM variable definition of a domain read from the Define.xml
	 */
	public void setSdtmVariables(Vector<CDISCVariableDefinition> domainVariables) {
		this.domainVariables = domainVariables;
	}
	
	/**
	 * A method to set the SUPPQUALIFIER definition
	 * @param suppqualVariables A Vector of CDISCVariableDefinition for the SUPPQUALIFIER variable definition for a domain read from the Define.xml
	 */
	public void setSuppqualVariables(Vector<CDISCVariableDefinition> suppqualVariables) {
		this.suppqualVariables = suppqualVariables;
	}
	
	/**
	 * A method to indicate if the domain is the demographics domain (DM)
	 * @param isDMDomain A boolean indicating if the domain is DM or not
	 */
	public void setIsDMDomain(boolean isDMDomain) {
		this.isDMDomain = isDMDomain;
	}

}
