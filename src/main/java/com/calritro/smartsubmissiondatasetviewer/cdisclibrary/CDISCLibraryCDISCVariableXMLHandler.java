package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class processes CDISC Library Dataset Variable XML obtained from CDISC Library's database query
 *
 */
public class CDISCLibraryCDISCVariableXMLHandler extends DefaultHandler 
{
	/**
	 * May be null. Elements are still read and the NCI code is still computed, but nothing is
	 * stored.
	 */
	private CDISCLibraryVariableDefinition cdiscLibraryVariableDefinition; 
	static Logger logger = Logger.getLogger("MYLOGGER");		
	private String textContent;
	/**
	 * True only between the start and end of a codelist element. This keeps the other href
	 * elements in the links (self, parentProduct and so on) from being read as the codelist
	 * reference.
	 */
	private boolean isCodeListElement = false;
	private String nciCode;
	
	/**
	 * Document prolog. Called at document start. 
	 */		
	@Override
	public void startDocument() throws SAXException {}

	/**
	 * Document termination. Called at document end.
	 */		
	@Override
	public void endDocument() throws SAXException {}
	
	/**
	 * Handle SAX2 startElement() event.
	 * At start element, clear text content.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
	throws SAXException 
	{
		// Matching on localName relies on a namespace-aware parser, which the parser class
		// enables. Without it, localName can be empty and nothing would match.
		if (localName.equals("codelist"))
			isCodeListElement = true;
		
		//Always clear text content
		textContent = "";
	}

	/**
	 * Handle SAX2 endElement() event
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) 
	throws SAXException 
	{
	    textContent = textContent.trim();
	    
	    // Elements are matched by local name wherever they appear, so a later element with the
	    // same name overwrites the earlier value.
	    if (localName.equals("name"))
        {
        	if (cdiscLibraryVariableDefinition != null)
        	{
        		cdiscLibraryVariableDefinition.setName(textContent);
        		logger.info("Variable name = " + textContent);
        	}
        }
	    else if (localName.equals("label"))
	    {
	    	if (cdiscLibraryVariableDefinition != null)
	    		cdiscLibraryVariableDefinition.setLabel(textContent);
	    }
	    else if (localName.equals("simpleDatatype"))
	    {
	    	if (cdiscLibraryVariableDefinition != null)
	    		cdiscLibraryVariableDefinition.setSimpleDataType(textContent);
	    }
	    else if (localName.equals("core"))
	    {
	    	if (cdiscLibraryVariableDefinition != null)
	    		cdiscLibraryVariableDefinition.setCore(textContent);
	    }
	    	
        if (localName.equals("href") && isCodeListElement)
        {
        	logger.debug("Now trying to get the NCI code - cdiscLibraryVariableDefinition = " + cdiscLibraryVariableDefinition);        	
        	String codeListRef = textContent;
        	
    		if (cdiscLibraryVariableDefinition != null)
            	cdiscLibraryVariableDefinition.setCodeListHRef(textContent);
            
    		String[] codeListRefs = codeListRef.split("/");
    		
    		// The NCI code is the last path segment, e.g. "/mdr/root/ct/sdtmct/codelists/C66731"
    		// gives "C66731".
    		nciCode = codeListRefs[codeListRefs.length - 1];
        	
    	    if (nciCode == null)
    	    	logger.info("No associated codelist");
    	    else
        		logger.info("Associated Codelist NCI code = " + nciCode);
    	    
    	    if (cdiscLibraryVariableDefinition != null)
    	    	cdiscLibraryVariableDefinition.setCodeListNCICode(nciCode);     	    
        }	    
	    
        // Resetting the flag here is required; otherwise every later href would be taken as a
        // codelist reference.
        if (localName.equals("codelist"))
        	isCodeListElement = false;
        
	}
	
	/** 
	 * Handle SAX2 Characters() event
	 */	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		// SAX can deliver one text node in several chunks, so the chunks are appended untrimmed
		// and the whole text is trimmed at the end element. The text is reset at each start
		// element.
		textContent = textContent + new String(ch, start, length);
	}  	
	
	public void setCDISCLibraryVariableDefinition(CDISCLibraryVariableDefinition cdiscLibraryVariableDefinition)
	{
		this.cdiscLibraryVariableDefinition = cdiscLibraryVariableDefinition;
	}	

}
