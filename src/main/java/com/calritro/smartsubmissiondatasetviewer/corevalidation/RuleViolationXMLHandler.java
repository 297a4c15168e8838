/*
 * SAX handler that turns each error or warning element into a RuleViolation, collected in the
 * order their end tags appear. startElement resets the text buffer for every element and builds
 * the violation from attributes; characters appends text; endElement stores the buffer as the
 * message and adds the violation. Read results with getRuleViolationVector after parsing.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleViolationXMLHandler extends DefaultHandler {

	static Logger logger = Logger.getLogger("MYLOGGER");

	private StringBuffer sb = new StringBuffer();  
    private Vector<RuleViolation> ruleViolationVector = new Vector<RuleViolation>();
	
    
    private RuleViolation violation;
    
    @Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		
		// Reset at every start tag, so the message keeps only text after the last start tag inside
		// the element.
		sb = new StringBuffer();
    	if( qName.equals("error") || qName.equals("warning")){

    		violation = new RuleViolation();
    		
    		String recordNumberAsString = attributes.getValue("recordnumber");
    		
    		// A missing or non-numeric recordnumber leaves -1; parseInt throws
    		// NumberFormatException for null too.
    		int recordNumber = -1;
    		try {
    			recordNumber = Integer.parseInt(recordNumberAsString); 
    		}catch (NumberFormatException e) {
				// ignore
			}
    	
			// The severity is the element name itself, "error" or "warning".
			violation.setSeverity(qName);
    		
    		violation.setRecordNumber(recordNumber);
    		violation.setRuleID(attributes.getValue("rule"));
    		violation.setDatasetName(attributes.getValue("dataset"));
    		violation.setVariable(attributes.getValue("variable"));
    	}

	}

    @Override
	public void endElement(String uri, String localName, String qName) {
		
		if( qName.equals("error") || qName.equals("warning")){
    		violation.setRuleViolationMessage(sb.toString());    		
			ruleViolationVector.add(violation);
		}
	
	}
	
    @Override
	public void characters(char[] ch, int start, int length){
        try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}
        sb.append(ch, start, length);

    }

	public Vector<RuleViolation> getRuleViolationVector() {
		return ruleViolationVector;
	}
	
	
}
