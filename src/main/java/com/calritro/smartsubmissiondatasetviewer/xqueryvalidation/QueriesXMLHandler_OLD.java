/*
 * SAX handler that turns a rule file into a list of XQueryCDISCObject entries. Attributes of each
 * sdsrule go into fields at its start tag, and characters gathers the text of ruledescription,
 * domain and rulexquery into one buffer. endElement moves that buffer into the matching field.
 * When sdsrule closes, one object is filled from the fields and appended. Because the callbacks
 * share these fields, a handler parses one document at a time.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QueriesXMLHandler_OLD extends DefaultHandler{

	private Vector<XQueryCDISCObject> queryObjectVector;
	private XQueryCDISCObject queryObject;
	private String id;
	private String originator;
	private String standard;
	private String lastUpdate;
	private String ruleDescription;
	private boolean requiresDomainOrDataset;
	private Vector<String> domains = new Vector<String>();
	private String xQuery = null;
	private String value;
	
	static Logger logger = Logger.getLogger("MYLOGGER");


    // Parser calls this for each element in a document
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts)
    throws SAXException {
    	if(qName.equals("sdsrules")){
    		System.out.println("Element sdsrules: creating vector with XQueryCDISCObjects");
    		queryObjectVector = new Vector<XQueryCDISCObject>();
    	}
    	else if(qName.equals("sdsrule")){
    		queryObject = new XQueryCDISCObject();
    		// A fresh list per rule is needed because setDomains receives this list itself when
    		// the rule closes.
    		domains = new Vector<String>();
    		ruleDescription = null;
    		xQuery = null;
    		id = atts.getValue("id");
    		originator = atts.getValue("originator");
    		standard = atts.getValue("standard");
    		lastUpdate = atts.getValue("last-update");
    		// The flag is true only for the exact attribute value Yes; absence or any other value
    		// leaves it false.
    		if((atts.getValue("requiresDomainOrDataset") != null) && (atts.getValue("requiresDomainOrDataset").equals("Yes"))){
    			requiresDomainOrDataset = true;
    		}else{
    			requiresDomainOrDataset = false;
    		}
    	}
    	else if(qName.equals("ruledescription")){
    		value = new String();
    	}
    	else if(qName.equals("domain")){
    		value = new String();
    	}
    	else if(qName.equals("rulexquery")){
    		// Each text element clears the buffer at its start, so its value holds only its own
    		// text.
    		value = new String();
    	}
    }

    // Parser calls this for the end of each element in a document
    public void endElement(String namespaceURI, String localName,
            String qName)
    throws SAXException
    {
    	if(qName.equals("sdsrules")){
    	}else{
    		 if(qName.equals("sdsrule")){
    			queryObject = new XQueryCDISCObject();
    			logger.debug("XQuery id = " + id);
    			queryObject.setId(id);
    			queryObject.setOriginator(originator);
    			queryObject.setDomains(domains);
    			queryObject.setLastUpdate(lastUpdate);
    			queryObject.setRuleDescription(ruleDescription);
    			queryObject.setStandard(standard);
    			queryObject.setxQuery(xQuery);
    			// The list is created at the sdsrules start tag, so a rule outside that element
    			// would have no list to join.
    			queryObjectVector.add(queryObject);
    		 } else if(qName.equals("ruledescription")){
    			ruleDescription = value;
    		 } else if(qName.equals("domain")){
    			 domains.add(new String(value));
    		 } else if(qName.equals("rulexquery")){
    			 xQuery = value;
    		 }
	   	 }
    } 
    
    public void characters(char ch[], int start , int length){ 
    	// Text can arrive in several chunks for one element, so it is appended, not assigned.
    	value += new String(ch, start, length);
    }

	/**
	 * Returns null if the document had no sdsrules element.
	 */
	public Vector<XQueryCDISCObject> getQueryObjectVector() {
		return queryObjectVector;
	}
   
      
}
