/*
 * SAX handler that collects error and warning elements into RuleViolation objects. startElement
 * builds a violation from the tag's attributes, and characters gathers text. endElement stores
 * that text as the message and appends the violation to the list returned by
 * getRuleViolationVector.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleViolationXMLHandler extends DefaultHandler{

	static Logger logger = Logger.getLogger("MYLOGGER");
	
	private StringBuffer sb = new StringBuffer();
	private Vector<RuleViolation> ruleViolationVector = new Vector<RuleViolation>();
	private RuleViolation violation;
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		// The buffer is cleared at every start tag, so a message holds only text read after the
		// latest start tag, nested ones included.
		sb = new StringBuffer();
		
		if(qName.equals("error") || qName.equals("warning")){
			violation = new RuleViolation();
			String recordNumberAsString = attributes.getValue("recordnumber");
			// Stays -1 when recordnumber is absent or not an integer, since parseInt then throws
			// NumberFormatException.
			int recordNumber = -1;
			try{
				recordNumber = Integer.parseInt(recordNumberAsString);
			}catch (NumberFormatException e) {
				// no/wrong record number
			}

			// The tag name itself, error or warning, becomes the severity.
			violation.setSeverity(qName);
			violation.setRecordNumber(recordNumber);
			violation.setRuleID(attributes.getValue("rule"));
			violation.setDatasetName(attributes.getValue("dataset"));
			violation.setVariable(attributes.getValue("variable"));
		}
				
	}
	
	
	public void endElement(String uri, String localName, String qName) {
		
		if(qName.equals("error") || qName.equals("warning")){
			violation.setRuleViolationMessage(sb.toString());
			ruleViolationVector.add(violation);
		}
	}
	
	public void characters(char[] ch, int start, int length) {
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
