/*
 * Holds one rule finding: rule ID, record number, message, dataset, variable, severity, and
 * optional involved-variable names and values. Objects are built with the three-argument
 * constructor or empty and then filled by setters, as RuleViolationXMLHandler does; fields never
 * set stay null and recordNumber stays 0.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RuleViolation {
	
	private String ruleID; 
	private int recordNumber; 
	private String ruleViolationMessage;
	private String datasetName;
	private String variable;
	private String severity;
	
	private Vector<String> variablesInvolved;
	
	private String executability;
	private ArrayList<String> variableValues;

	static Logger logger = Logger.getLogger("MYLOGGER");

	public RuleViolation(String ruleID, int recordNumber, String ruleValidationMessage) {
		super();
		this.ruleID = ruleID;
		this.recordNumber = recordNumber;
		this.ruleViolationMessage = ruleValidationMessage;
	}
	
	/**
	 * For setter-based filling; recordNumber defaults to 0 until set.
	 */
	public RuleViolation() {
	}
	
	public String getRuleID() {
		return ruleID;
	}
	public void setRuleID(String ruleID) {
		this.ruleID = ruleID;
	}
	public int getRecordNumber() {
		return recordNumber;
	}
	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}
	public String getRuleViolationMessage() {
		return ruleViolationMessage;
	}
	public void setRuleViolationMessage(String ruleViolationMessage) {
		this.ruleViolationMessage = ruleViolationMessage;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}
	
	
	
	public Vector<String> getVariablesInvolved() {
		return variablesInvolved;
	}

	public void setVariablesInvolved(Vector<String> variablesInvolved) {
		this.variablesInvolved = variablesInvolved;
	}
	
	/**
	 * Joins the involved variables with commas and no spaces, e.g. [USUBJID, AESTDTC] gives
	 * "USUBJID,AESTDTC"; null or empty gives "". The comma added after the last name is cut off at
	 * the end.
	 */
	public String getVariablesInvolvedAsSingleString() {
		String returnString = "";
		
		if (variablesInvolved == null) {
			return "";
		}
		
		for(String s : variablesInvolved) {
			returnString+= s + ",";
		}
		if (returnString.endsWith(",")) {
			returnString = returnString.substring(0, returnString.length()-1);
		}
		return returnString;
	}

	public String getExecutability() {
		return executability;
	}

	/**
	 * Every value is logged at debug level before being stored.
	 */
	public void setExecutability(String executability) {
		logger.debug("RuleValidation got executability = "+ executability);
		this.executability = executability;
	}

	public ArrayList<String> getVariableValues() {
		return variableValues;
	}

	public void setVariableValues(ArrayList<String> variableValues) {
		this.variableValues = variableValues;
	}
	
	


}
