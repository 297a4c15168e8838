/*
 * Finds the metadata line of an NDJSON dataset file and hands its parsing to
 * DatasetJSONMetadataRetriever through that class's string constructor. getDatasetJSONMetaData
 * reads the file as UTF-8, line by line, passes on the first line that opens a JSON object, then
 * stops. The caller's vectors receive whatever that delegate adds.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DatasetNDJSONMetadataRetriever {

	private File datasetJSONFile;
	private BufferedReader reader;
	private JsonFactory jsonFactory;
	private JsonParser jsonParser;

	static Logger				logger					= Logger.getLogger ("MYLOGGER");

	public DatasetNDJSONMetadataRetriever(File datasetJSONFile) {
		this.datasetJSONFile = datasetJSONFile;
		jsonFactory = new JsonFactory();
	}

	public void getDatasetJSONMetaData(Vector<CDISCVariableDefinition> cdiscVariableDefinitions, Vector<CDISCDatasetDefinition> cdiscDatasetDefinitions) {

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.datasetJSONFile), StandardCharsets.UTF_8));

			String line = reader.readLine();

			// Lines whose first token is not an object start, such as blank lines or array lines,
			// are skipped. If no line qualifies, nothing is added.
			while (line != null) {

				logger.debug("DatasetNDJSONMetadataRetriever - line = " + line);

				boolean isMetaDataJSONLine = isJsonObject(line);

				logger.debug("isMetaDataJSONLine = " + isMetaDataJSONLine);

				if (isMetaDataJSONLine) {
					DatasetJSONMetadataRetriever retr = new DatasetJSONMetadataRetriever(line, datasetJSONFile);
					retr.getDatasetJSONMetaData(cdiscVariableDefinitions, cdiscDatasetDefinitions);

					logger.debug("Number of cdiscVariableDefinitions from NDJSON first line = " + cdiscVariableDefinitions.size());

					// only the metadata line is needed, so return as soon as it has been processed
					return;
				}

				line = reader.readLine();
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// The finally block closes the reader both after the early return and after an I/O
			// error.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}


	}

	/**
	 * Only the first token is checked, so a line that begins with { and breaks later still returns
	 * true.
	 */
	public boolean isJsonObject(String s) {
		// test whether passed line is a valid JSON and starts with {

		try {
			jsonParser = jsonFactory.createParser(s);
			jsonParser.nextToken();
			logger.debug("jsonParser.currentToken() = " + jsonParser.currentToken());
			if (jsonParser.currentToken() != JsonToken.START_OBJECT) {
				return false;
			}

		} catch (IOException ioe) {
			logger.error("Could not parse string = " + s);
			return false;
		}

		return true;
	}




}
