/*
 * Streams a Dataset-JSON document with Jackson and turns its column metadata into
 * CDISCVariableDefinition objects plus one CDISCDatasetDefinition, appended to vectors the caller
 * supplies. One constructor opens the file, and the other wraps a single NDJSON metadata line as
 * UTF-8 bytes while still using the file for paths and names. getDatasetJSONMetaData walks the
 * tokens in order: an itemOID field starts a new current variable, which later name, label,
 * dataType and length fields fill. A name or label seen before any itemOID describes the dataset.
 * That call closes the stream, so each instance supports one read.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DatasetJSONMetadataRetriever {

	private File datasetJSONFile;
	private JsonFactory jsonFactory;
	private JsonParser jsonParser;
	private InputStream is;
	private OptionsProperties options;
	/**
	 * This variable receives attributes until the next itemOID arrives. While it is null no column
	 * has been seen yet, so name and label go to the dataset.
	 */
	private CDISCVariableDefinition currentVariableDefinition;
	private String studyOID;
	private String metaDataVersionOID;

	// attributes specifically for dataset metadata from Dataset-JSON
	private String datasetName;
	private String datasetLabel;
	/**
	 * Only the string constructor sets this flag. It makes the end of parsing produce the dataset
	 * definition, since an NDJSON metadata line has no rows field.
	 */
	private boolean readFromNDJSONString = false;

	static Logger				logger					= Logger.getLogger ("MYLOGGER");

	public DatasetJSONMetadataRetriever(File datasetJSONFile) {
		this.datasetJSONFile = datasetJSONFile;
		try {
			is = new FileInputStream(datasetJSONFile);
		} catch	(FileNotFoundException fnf) {
			// If opening fails, the stream stays null, and getDatasetJSONMetaData later logs and
			// returns without adding anything.
			logger.error("File could not be opened. File = " + datasetJSONFile.getAbsolutePath() + " : " + fnf.getMessage());
		}
	}

	public DatasetJSONMetadataRetriever(String ndDatasetString, File datasetJSONFile) {
		this.datasetJSONFile = datasetJSONFile;
		this.readFromNDJSONString = true;
		try {
			is = new ByteArrayInputStream(ndDatasetString.getBytes(StandardCharsets.UTF_8));
		} catch	(Exception e) {

		}
	}

	public void getDatasetJSONMetaData(Vector<CDISCVariableDefinition> cdiscVariableDefinitions, Vector<CDISCDatasetDefinition> cdiscDatasetDefinitions) {

		jsonFactory = new JsonFactory();

		String itemGroupOID = null;
		if (is == null) {
			logger.error("No InputStream available for file = " + datasetJSONFile.getAbsolutePath());
			return;
		}
		try {
			jsonParser = jsonFactory.createParser(is);

		} catch (IOException ioe) {
			return;
		}

		try {
			while (jsonParser.nextToken() != null) {
				String fieldName = jsonParser.getCurrentName();
				String fieldValue = jsonParser.getValueAsString();

				// An itemGroupOID field is read by stepping the parser straight onto its value
				// token.
				if (fieldName != null && (fieldName.equals("itemGroupOID"))) {
					// get the next token which contains the value of this attribute
					jsonParser.nextToken();
					itemGroupOID = jsonParser.getValueAsString();
					logger.debug("trying to get metadata from JSON for itemGroupOID = " + itemGroupOID);
				}

				// Tokens whose text equals the field name are skipped, which passes over the name
				// token itself so each attribute is handled once, on its value. A value literally
				// equal to its name, such as "name": "name", is skipped as well.
				if (fieldName != null && fieldValue != null && !fieldName.equals(fieldValue)) {

					if (fieldName.equals("studyOID")) {
						studyOID = fieldValue;
					}

					if (fieldName.equals("metaDataVersionOID")) {
						metaDataVersionOID = fieldValue;
					}

					if (currentVariableDefinition == null && fieldName.equals("name")) {
						this.datasetName = fieldValue;
					}
					if (currentVariableDefinition == null && fieldName.equals("label")) {
						datasetLabel = fieldValue;
					}

					if (fieldName.equals("itemOID")) {
						currentVariableDefinition = new CDISCVariableDefinition();
						currentVariableDefinition.setOid(fieldValue);
						logger.debug("setting variable definition from JSON for variable with OID = " + currentVariableDefinition.getOid());
						currentVariableDefinition.setDatasetFileLocation(datasetJSONFile.getAbsolutePath());
						currentVariableDefinition.setDatasetOID(itemGroupOID);
						currentVariableDefinition.setDatasetName(datasetName);

						// prevent adding ITEMGROUPDATASEQ
						if (!fieldValue.equals("ITEMGROUPDATASEQ")) {
							// ITEMGROUPDATASEQ is left out of the vector but still becomes the
							// current variable, so the attributes that follow it go to an
							// uncollected object.
							cdiscVariableDefinitions.add(currentVariableDefinition);
						}
					} else if (currentVariableDefinition != null && fieldName.equals("name")) {
						currentVariableDefinition.setName(fieldValue);
					} else if (currentVariableDefinition != null && fieldName.equals("label")) {
						currentVariableDefinition.setDefLabel(fieldValue);
					} else if (fieldName.equals("dataType")) {
						String type = fieldValue;
						// A Dataset-JSON "string" type is stored as "text", and other type names
						// pass through unchanged, so "integer" stays "integer".
						if(fieldValue.equals("string")) {
							// map string to text
							type = "text";
						}
						currentVariableDefinition.setDataType(type);
					} else if (fieldName.equals("length")) {
						// A length that is not an integer is reported and stored as 0, so "8"
						// gives 8 but "8.5" gives 0.
						int length = 0;
						try {
							length = new Integer(fieldValue);
						} catch (Exception e) {
							System.out.println("ERROR: invalid value for Length = " + fieldValue);
						}
						currentVariableDefinition.setLength(length);
					}

				}

				// at the end of attributes for this dataset, collect the common values in a CDISCDatasetDefinition object
				if (fieldName != null && fieldName.equals("rows")) {

					// Reaching the rows field ends the metadata section: the dataset definition is
					// built, and the method returns before any row data is parsed.
					CDISCDatasetDefinition datasetDefinition = new CDISCDatasetDefinition(itemGroupOID);

					datasetDefinition.setDatasetFileLocation(datasetJSONFile.getAbsolutePath());

					String datasetFileName = datasetJSONFile.getName();
					datasetDefinition.setDatasetFileName(datasetFileName);
					// The dataset and domain name is the file name up to ".json", upper-cased, so
					// "ae.json" gives "AE". A name without ".json" makes substring throw; the
					// outer catch prints it, and no dataset definition is added.
					String datasetName = datasetFileName.substring(0, datasetFileName.indexOf(".json")).toUpperCase();
					datasetDefinition.setDatasetName(datasetName);

					datasetDefinition.setDatasetLabel(datasetLabel);

					datasetDefinition.setDomain(datasetName);
					logger.debug("Adding datasetDefinition for dataset with itemGroupOID = " + itemGroupOID + " to Vector");

					cdiscDatasetDefinitions.add(datasetDefinition);

					is.close();
					return;
				}
			}

			// a single NDJSON metadata line has no rows, so collect the dataset values at the end of parsing
			logger.debug("Adding additional metadata information at end of parsing single NDJSON line ...");
			// This code runs when the tokens run out without a rows field. When the instance was
			// built from a file, nothing is added in that case.
			if (readFromNDJSONString) {

				CDISCDatasetDefinition datasetDefinition = new CDISCDatasetDefinition(itemGroupOID);

				datasetDefinition.setDatasetFileLocation(datasetJSONFile.getAbsolutePath());

				String datasetFileName = datasetJSONFile.getName();
				datasetDefinition.setDatasetFileName(datasetFileName);
				// This uses the same derivation but cuts at ".ndjson", so "ae.ndjson" gives "AE".
				String datasetName = datasetFileName.substring(0, datasetFileName.indexOf(".ndjson")).toUpperCase();
				datasetDefinition.setDatasetName(datasetName);

				datasetDefinition.setDatasetLabel(datasetLabel);

				datasetDefinition.setDomain(datasetName);
				logger.debug("Adding datasetDefinition for dataset with itemGroupOID = " + itemGroupOID + " to Vector");

				cdiscDatasetDefinitions.add(datasetDefinition);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// close the InputStream
			is.close();
		} catch (IOException ioe) {
			logger.error("InputStream for file could not be closed. File = " + datasetJSONFile.getAbsolutePath());
		}
	}

	/**
	 * Reads one fixed file and prints each collected variable definition to standard output.
	 */
	public static void main(String[] args) {
		DatasetJSONMetadataRetriever retriever = new DatasetJSONMetadataRetriever(new File("D:\\MetaDataSubmissionGuide_2_0_JSON_Files\\ae.json"));
		Vector<CDISCVariableDefinition> variableDefinitions = new Vector<CDISCVariableDefinition>();
		Vector<CDISCDatasetDefinition> datasetDefinitions = new Vector<CDISCDatasetDefinition>();

		retriever.getDatasetJSONMetaData(variableDefinitions, datasetDefinitions);
		System.out.println( "# of variable definitions = " + variableDefinitions.size());
		for (CDISCVariableDefinition def : variableDefinitions) {
			System.out.println( "OID = " + def.getOid());
			System.out.println( "with dataset name = " + def.getDatasetName());
			System.out.println( "with dataset location = " + def.getDatasetFileLocation());
			System.out.println( "name = " + def.getName());
			System.out.println( "label = " + def.getDefLabel());
			System.out.println( "data type = " + def.getDataType());
			System.out.println( "length = " + def.getLength());
		}
	}

}
