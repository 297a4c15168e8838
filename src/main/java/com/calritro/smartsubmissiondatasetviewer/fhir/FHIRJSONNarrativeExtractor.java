package com.calritro.smartsubmissiondatasetviewer.fhir;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FHIRJSONNarrativeExtractor {
	
	private JsonFactory jsonFactory ;
	private JsonParser jsonParser; 
	private String fhirJson;
	private OptionsProperties props = null;
	static Logger logger = Logger.getLogger("MYLOGGER") ;
	
	public FHIRJSONNarrativeExtractor ( String fhirJsonStr ) {
		this.fhirJson = fhirJsonStr;
	}
	
	public FHIRJSONNarrativeExtractor ( File jsonFile ) {
		// Read the JSON Narrative using BufferedReader:
		// remove the <div xmlns="http://www.w3.org/1999/xhtml"> and </div> tags.
		// This won't win any beauty contest, but it works
		String fileContents="";
		try ( BufferedReader in = new BufferedReader( new FileReader( jsonFile )) ) {
		    // Lines are joined with "\n", and the XHTML wrapper tags are removed as plain text
		    // before any parsing. A narrative from this constructor therefore lacks its outer div,
		    // and every "</div>" is removed, nested ones included. On a read error the content
		    // read so far is kept.
		    String strCurrentLine;
		    while ( ( strCurrentLine = in.readLine() ) != null ) {
		    	strCurrentLine = strCurrentLine.replace( "<div xmlns=\"http://www.w3.org/1999/xhtml\">", "");
		    	strCurrentLine = strCurrentLine.replace( "</div>", "");
		    	fileContents += strCurrentLine + "\n";
		    }

		}catch( Exception e ) {
			e.printStackTrace();
		}
		fhirJson = fileContents;
	}
	
	/**
	 * This methods reads the JSON String and tries to extract the <text></text> element
	 * and the child element <div> which contains the narrative raw text.
	 * The narrative block should look like:
"text": {
    "status": "generated",
    "div": "<div xmlns=\"http://www.w3.org/1999/xhtml\"><table><tr><td>Known SUBJECT adverse reactions</td><td>",
    "highlightedText": ""
  }
Resulting in: 
       <text>
      <status value="generated"/>
      <div xmlns="http://www.w3.org/1999/xhtml">
        <table>
          <tr>
            <td>Known SUBJECT adverse reactions</td>
          </tr>
        </table>
      </div>
    </text>	 
	 */
	public String extractNarrative() {
		String fieldName, fieldValue;
		boolean textElementFound = false;
		// Streams tokens until a "div" string value follows a "text" field. Returns null when the
		// tokens run out or parsing fails.
		jsonFactory = new JsonFactory();

		try {
			jsonParser = jsonFactory.createParser ( this.fhirJson );
		} catch( IOException ioe ) {
			logger.error( "Could not parse JSON SUPPQUAL input stream" );	
			return null;
		}
		
		try {
		  do {			  
			  if ( jsonParser.nextToken() == null ) {
				  // No more tokens, so no Narrative found 
				  return null;
			  }
			  fieldName = jsonParser.getCurrentName() ;
			  fieldValue = jsonParser.getValueAsString() ;
			  System.out.println( "fieldName = " + fieldName + " - fieldValue = " + fieldValue );
			  
			  if ( logger != null ) {
					logger.debug( "fieldName = " + fieldName + " - fieldValue = " + fieldValue );
			  } else {
				  System.out.println( "fieldName = " + fieldName + " - fieldValue = " + fieldValue );
			  }
			  
			  	// narrative <text> element only found when fieldName equals "text"
			  	if ( fieldName != null && fieldName.equals("text") ) {
			  		// The flag is never reset, so once a "text" field has been seen, any later
			  		// "div" in the document also matches.
			  		textElementFound = true;
			  	}

			  // Check if div element is found and return the data
			  if ( fieldName != null && fieldValue!=null && textElementFound ) {
				  if ( fieldName.equals("div")) {
					  // On the field-name token the value can equal the name itself; the string
					  // value comes on the next token, which still reports "div" as its name. A
					  // narrative that is literally "div" is skipped as well.
					  if ( fieldValue.equals(fieldName) ) {
						  // For some reason, the fieldvalue sometimes does not contain a proper narrative
						  // but instead repeats the name of the field (div -> "div"
						  // Try again until the next div is found and test if that one is OK
						  continue;
					  } else {
						  return fieldValue;
					  }
				  }
			  }
		  } while(true);
		}catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static void main ( String args[] ) {
		File f = new File( "D:\\temp\\ffaffd2e-a1a6-4d7c-91ec-85e5fc0679c3.json" );
		FHIRJSONNarrativeExtractor htmlExtractor = new FHIRJSONNarrativeExtractor( f );
		String htmlStr = htmlExtractor.extractNarrative();
		System.out.println( "narrative = " + htmlStr );
	}
}
