/*
 * Parses one CDISC Library dataset-variable XML string with a namespace-aware SAX parser. The work
 * is handed to CDISCLibraryCDISCVariableXMLHandler, which copies name, label, simple data type,
 * core, code list href and the code list NCI code into the CDISCLibraryVariableDefinition given
 * here. The XML is fixed at construction, and the definition must be set before parse() is called.
 * Failures during setup or parsing are only logged, so parse() always returns normally and may
 * leave the definition partly filled.
 */
package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class parses a CDISC Library CDISC Variable XML.
 */
public class CDISCLibraryCDISCVariableXMLParser 
{	
	//Contains the XML that needs to be parsed
	private String xml;		
	/**
	 * This is the object that parse() fills. If it stays null, parsing still runs, but the handler
	 * only logs the code list NCI code it finds.
	 */
	private CDISCLibraryVariableDefinition cdiscLibraryVariableDefinition;
	static Logger logger = Logger.getLogger("MYLOGGER");
	private OptionsProperties props = OptionsProperties.getInstance();

	public CDISCLibraryCDISCVariableXMLParser(String xml)
	{
		this.xml = xml;
	}
	
	public void setCDISCLibraryVariableDefinition(CDISCLibraryVariableDefinition cdiscLibraryVariableDefinition)
	{
		this.cdiscLibraryVariableDefinition = cdiscLibraryVariableDefinition;
	}
	
	public void parse()
	{
		CDISCLibraryCDISCVariableXMLHandler handler = new CDISCLibraryCDISCVariableXMLHandler();
		handler.setCDISCLibraryVariableDefinition(cdiscLibraryVariableDefinition);
		SAXParserFactory spf = SAXParserFactory.newInstance();
	    // The handler matches elements on localName. SAX reports an empty localName when namespace
	    // processing is off, and then no element would match.
	    spf.setNamespaceAware(true);  
	    
	    //Reject DOCTYPE declarations to prevent external entity resolution
	    try
	    {
	    	// If the factory rejects this feature, the error is logged and the parser is built
	    	// without it.
	    	spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (Exception e)
	    {
	    	logger.error("Could not disable DOCTYPE declarations = " + e.getMessage());
	    }
	    
	    SAXParser saxParser = null;
	    
		try 
		{
			saxParser = spf.newSAXParser();
		} catch (ParserConfigurationException e) 
		{
			logger.error("ParserConfigurationException = " + e.getMessage());
		} catch (SAXException e) 
		{
			logger.error("SAXException = " + e.getMessage());
		}
		
		// saxParser is still null when creation failed above, and in that case nothing is parsed.
		if (saxParser != null) 
		{
			try
			{
				// Any exception, such as one for malformed XML or a DOCTYPE, ends the parse and is
				// only logged. Values already written to the definition stay in place.
				saxParser.parse(new InputSource(new StringReader(xml)), handler);
	        } catch (Exception e)
	        {
	        	logger.error("Parsing Error = " + e.getMessage());
	        }
		}		
	}
	
	/**
	 * This runs without a definition, so the visible result is log output only. For example, the
	 * codelist href "/mdr/root/ct/sdtmct/codelists/C66731" is split on "/" and its last segment
	 * gives the NCI code C66731.
	 */
	public static void main(String[] args)
	{
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><datasetVariable><ordinal>19</ordinal><name>SEX</name><label>Sex</label><description>Sex of the subject.</description><role>Record Qualifier</role><simpleDatatype>Char</simpleDatatype><core>Req</core><_links><self><href>/mdr/sdtmig/3-2/datasets/DM/variables/SEX</href><title>Sex</title><type>SDTM Dataset Variable</type></self><codelist><href>/mdr/root/ct/sdtmct/codelists/C66731</href><title>Version-agnostic anchor resource for codelist C66731</title><type>Root Value Domain</type></codelist><modelDatasetVariable><href>/mdr/sdtm/1-4/datasets/DM/variables/SEX</href><title>Sex</title><type>SDTM Dataset Variable</type></modelDatasetVariable><parentProduct><href>/mdr/sdtmig/3-2</href><title>Study Data Tabulation Model Implementation Guide: Human Clinical Trials Version 3.2 (Final)</title><type>Implementation Guide</type></parentProduct><parentDataset><href>/mdr/sdtmig/3-2/datasets/DM</href><title>Demographics</title><type>SDTM Dataset</type></parentDataset><rootItem><href>/mdr/root/sdtmig/datasets/DM/variables/SEX</href><title>Version-agnostic anchor resource for SDTMIG variable DM.SEX</title><type>Root Data Element</type></rootItem><priorVersion><href>/mdr/sdtmig/3-1-3/datasets/DM/variables/SEX</href><title>Sex</title><type>SDTM Dataset Variable</type></priorVersion></_links></datasetVariable>";
		
		CDISCLibraryCDISCVariableXMLParser parser = new CDISCLibraryCDISCVariableXMLParser(xml);
		parser.parse();
	}

}
