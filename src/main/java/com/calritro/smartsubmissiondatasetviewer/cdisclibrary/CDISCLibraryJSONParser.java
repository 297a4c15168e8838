package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import com.calritro.smartsubmissiondatasetviewer.utils.ToolTipFormatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.json.Json;
import javax.json.stream.JsonParser;

import org.apache.log4j.Logger;

/**
 * This is a JSON parser for CDISC Library JSON.
 * <br><br>
 * We use the Parsing API which is an event-based model similar to SAX parser for XML. It doesn't build a model or object hierarchy of the parsed data but instead provides 
 * iterator-based access to the parsed data with events for each JSON array, object and value in the data stream.
 */ 
public class CDISCLibraryJSONParser 
{	
	//This is a dummy string for unit tests. In reality, one needs to pass in a string to the 'parse' method for the parser to work
	private static String testString = "{\"hits\":[{\"core\":\"Required\",\"product\":\"SENDIG v3.1\",\"domain\":\"LB\",\"name\":\"LBTESTCD\",\"description\":\"Short name of the measurement, test, or examination described in LBTEST. It can be used as a column name when converting a dataset from a vertical to a horizontal format. The value in LBTESTCD cannot be longer than 8 characters, nor can it start with a number (e.g., \\\"1TEST\\\" is not valid). LBTESTCD cannot contain characters other than letters, numbers, or underscores. Examples: ALT, LDH.\",\"datasetStructure\":\"One record per test per specimen per observation time per subject or pool\",\"href\":\"/mdr/sendig/3-1/datasets/LB/variables/LBTESTCD\",\"label\":\"Lab Test or Examination Short Name\",\"type\":\"SDTM Dataset Variable\",\"class\":\"Findings\",\"uiHref\":\"/mdr/ui/sendig/3-1/datasets/LB\",\"simpleDatatype\":\"Char\"}],\"totalHits\":1}";
	/**
	 * Never reset. A second call to parse() appends to the earlier HTML and overwrites fields in
	 * the same definition.
	 */
	private String htmlString = "";
    static Logger logger = Logger.getLogger("MYLOGGER");
    private CDISCLibraryVariableDefinition def = new CDISCLibraryVariableDefinition();
    /**
     * Keys listed here are left out of both the HTML and the definition.
     */
    private ArrayList<String> excludedKeys;
    private ToolTipFormatter formatter = new ToolTipFormatter();

	public CDISCLibraryJSONParser()
	{
		//Build the excluded keys to not show
		excludedKeys = new ArrayList<>(Arrays.asList("uiHref"));	
		// Long values are split by the formatter at a threshold of 100.
		formatter.setTooltiptextSplitThreshold(100);
	}
	
	/**
	 * This method processes the JSON returned from the database query
	 * 
	 * @param jsonString the JSON string
	 */
	public void parse(String jsonString)
	{
		// Holds the last key seen. Strings inside an array are read under the array's key.
		String keyName = null;
		
		JsonParser parser = Json.createParser(new StringReader(jsonString));
		
		while (parser.hasNext())
	    {
			JsonParser.Event event = parser.next();
			
			// Only string values are used. Numbers such as totalHits and all structure events are
			// skipped.
			switch (event)
			{
				case KEY_NAME:
					keyName = parser.getString();
				break;
			
				case VALUE_STRING:
					logger.debug("keyName = " + keyName + " - value = " + parser.getString());		
					
					String value = parser.getString();
					
					if ((keyName != null) && (value != null))
					{
						if (!excludedKeys.contains(keyName))
						{
							//Split long tool tip text						
							value = formatter.formatToolTipText(value);
							// Line breaks from the formatter become HTML breaks for the tooltip.
							value = value.replaceAll("\n","<br/>");
							
							htmlString = htmlString + "<br/><b>" + keyName + "</b>: " + value;
							
							// The definition receives the formatted value, which may contain
							// "<br/>", not the raw string. With several hits, the last hit's
							// values win.
							if (keyName.equals("core"))
							{
								def.setCore(value);
								// continue just moves to the next event. Keys not matched below,
								// such as product or datasetStructure, appear only in the HTML.
								continue;
							}
							if (keyName.equals("domain"))
							{
								def.setDomain(value);
								continue;
							}
							if (keyName.equals("name"))
							{
								def.setName(value);
								continue;
							}
							if (keyName.equals("description"))
							{
								def.setDescription(value);
								continue;
							}
							if (keyName.equals("label"))
							{
								def.setLabel(value);
								continue;
							}
							if (keyName.equals("type"))
							{
								def.setType(value);
								continue;
							}
							if (keyName.equals("class"))
							{
								def.setVarClass(value);
								continue;
							}
							if (keyName.equals("href"))
							{
								def.setHref(value);
								continue;
							}
							if (keyName.equals("simpleDatatype"))
							{
								def.setSimpleDataType(value);
								continue;
							}									
						}
					}
					
				break;
				
				default:
				break;
	    	}
	    }	
	}
	
	public String getHtmlString()
	{
		return htmlString;
	}
	
	public CDISCLibraryVariableDefinition getCDISCLibraryVariableDefinition()
	{
		return def;
	}
	
	public static void main(String[] args)
	{
		CDISCLibraryJSONParser parser = new CDISCLibraryJSONParser();
		parser.parse(testString);
	}
}
