/*
 * Holds a Dataset-JSON text, given directly or read whole from a file, and answers questions about
 * it by parsing it again on each call with org.json. splitToDatasets walks the top-level
 * "datasets" array and prints the first key of each entry, while countItemGroupData returns the
 * size of the top-level "rows" array. writeJSONToFile writes a string to a file, and main builds
 * an instance from a file and prints the row count.
 */
package com.calritro.smartsubmissiondatasetviewer.datasetjson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Split a Dataset-JSON file with multiple datasets inside
 * Example file: Multiple_datasets_from_API.json
 *
 */
public class DatasetJSONSplitter {

	/**
	 * Set by one of the two constructors; no parsed form is kept, so each public method parses
	 * this text from scratch.
	 */
	private String datasetJSONString;
	private File inputDatasetJSONFile;
	private String quote = "\"";
	private String comma = ",";
	
	/**
	 * The text is only stored here, so malformed JSON fails later, with a JSONException, when a
	 * method parses it.
	 */
	public DatasetJSONSplitter( String datasetJSONString) {
		this.datasetJSONString = datasetJSONString;
	}
	
	public ArrayList<String> splitToDatasets( ) {
		ArrayList<String> datasetFileList = new ArrayList<String>();
		
		JSONObject o = new JSONObject( datasetJSONString );
		// getJSONArray throws a JSONException when "datasets" is missing or is not an array.
		JSONArray dsJSONArray = o.getJSONArray("datasets");

		for(int index = 0; index < dsJSONArray.length(); index++) {
			JSONObject dsObject = dsJSONArray.getJSONObject(index);
			Iterator<String> keys = dsObject.keys();
			// JSONObject keys are unordered, so an entry with several keys yields whichever the
			// iterator gives first; an empty entry yields null.
			String dsName = keys.hasNext() ? keys.next() : null;
			System.out.println("dsName = " + dsName);
		}
		
		return datasetFileList;
	}

	/**
	 * Count the number of ItemGroupData (=records) in the Dataset-JSON
	 * @return
	 */
	public int countItemGroupData() {
		int count=0;
		System.out.println("datasetJSONString = " + datasetJSONString);
		JSONObject o = new JSONObject( datasetJSONString );
		// For {"rows":[[1,"a"],[2,"b"]]} the count is 2; a missing "rows" key throws a
		// JSONException.
		JSONArray rowsArray = o.getJSONArray("rows");
		count = rowsArray.length();
		System.out.println("# of records in Dataset-JSON from RWS = " + count);
		return count;	
	}
	
	public DatasetJSONSplitter(File inputDatasetJSONFile) {
		// load datasetJSONString with JSON String
		StringBuilder contentBuilder = new StringBuilder();
		// Lines are rejoined with "\n" whatever the file's own line endings are. On a read error
		// an UncheckedIOException is thrown.
		try (BufferedReader br = new BufferedReader(new FileReader(inputDatasetJSONFile))) {
		    String sCurrentLine;
		    while ((sCurrentLine = br.readLine()) != null) {
		        contentBuilder.append(sCurrentLine).append("\n");
		    }
		}
		catch (IOException e) {
		    e.printStackTrace();
		    throw new UncheckedIOException(e);
		}
		  
		datasetJSONString = contentBuilder.toString();
	}

	private void writeJSONToFile( String jsonString, File f ) {
		 BufferedWriter writer = null;
		        try {
		            // FileWriter replaces any existing content and uses the platform default
		            // encoding; an IOException is printed rather than passed to the caller.
		            writer = new BufferedWriter(new FileWriter( f )); 
		            writer.write( jsonString );
		        } catch (IOException e) {
		            e.printStackTrace();
		        } finally {
		            try {
		                // Closing in finally also flushes the buffered text, so the file is
		                // written even though write has no flush of its own.
		                if (writer != null) writer.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }		
	}
	
	public static void main( String args[] ) {
		
		File f = new File( "D:\\CDISC_Standards\\Dataset-JSON\\Test_files\\Multiple_datasets_from_API.json" );
		DatasetJSONSplitter splitter = new DatasetJSONSplitter( f );
		// Prints the value from countItemGroupData, which is the length of the "rows" array.
		System.out.println( "# of datasets in JSON file = " + splitter.countItemGroupData() );
	}
}
