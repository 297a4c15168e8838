package com.calritro.smartsubmissiondatasetviewer.datasetjson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple Dataset-JSON file tester to determine which type of Dataset-JSON
 * is used, ND-JSON or regular Dataset-JSON format
 *
 */
public class DatasetJSONTypeTester {

	private File jsonFile;
	private BufferedReader reader;
	
	public DatasetJSONTypeTester(File f) {
		this.jsonFile=f;
	}
	
	public boolean isNDJSON() {
		boolean isNDJSONFile = false;
		String line;
		try {
			this.reader = new BufferedReader( new FileReader( this.jsonFile ));
			// Only the first line decides. A first line containing "rows": marks regular
			// Dataset-JSON. Otherwise it must parse as a complete JSON object, as each ND-JSON
			// line does, so a pretty-printed file starting with a lone "{" counts as not ND-JSON.
			line = reader.readLine(); 
			// An empty file gives a null line; the exception is caught below and false is
			// returned.
			int lineLength = line.length();
			System.out.println("Line = " + line );
			System.out.println("Line length = " + lineLength );
			if ( line.contains("\"rows\":") ) {
				return false;
			} else {
				// Next check if this is JSON, if not, return false.
				try {
					JSONObject  jsonObject= new JSONObject( line );	
					System.out.println("JSON Object: " + jsonObject );
					// We get here only when this is an ND-JSON file having JSON objects per line.
					return true;

				} catch( JSONException e ) {
					return false;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( this.reader != null ) {
				try {
					this.reader.close();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}
		
		return isNDJSONFile;
	}
	
	public static void main( String args[] ) {
		File jsonFile = new File("D:\\CDISC_Standards\\Dataset-JSON_1-1\\Example_files_Github_updated\\sdtm\\cm.ndjson");
		DatasetJSONTypeTester tester = new DatasetJSONTypeTester( jsonFile );
		boolean isNDJSONFile = tester.isNDJSON();
		System.out.println( "isNDJSONFile = " + isNDJSONFile );
		
	}
}
