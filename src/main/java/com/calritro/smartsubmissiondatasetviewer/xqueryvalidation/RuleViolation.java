/*
 * Plain holder for one rule-check finding: rule id, record number, severity, message, dataset,
 * variable and a list of involved variables. Values come in through the three-argument constructor
 * or the setters and are read back by the getters. getVariablesInvolvedAsSingleString joins the
 * list for display.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.util.Vector;

import org.apache.log4j.Logger;

public class RuleViolation {

	private String ruleID;
	/**
	 * RuleViolationXMLHandler stores -1 here when the record number is missing or not an integer.
	 */
	private int recordNumber;
	private String severity;
	private String ruleViolationMessage;
	private String datasetName;
	private String variable;
	private Vector<String> variablesInvolved;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Severity, dataset, variable and variablesInvolved stay null with this constructor.
	 */
	public RuleViolation(String ruleID,  int recordNumber, String ruleValidationMessage) {
		super();
		this.ruleID = ruleID;
		this.recordNumber = recordNumber;
		this.ruleViolationMessage = ruleValidationMessage;
	}
	
	public RuleViolation(){
		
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
	 * Joins the entries with commas and trims the final one, so a list of AESEV and AETERM gives
	 * AESEV,AETERM.
	 */
	public String getVariablesInvolvedAsSingleString(){		
		String returnString = "";		
		
		// A null list and an empty list both give an empty string.
		if(variablesInvolved == null){
			return "";
		}
		
		for (String s : variablesInvolved) {
			returnString += s + ",";
		}
		
		if(returnString.endsWith(",")){
			returnString = returnString.substring(0, (returnString.length() -1 ));
		}
		
		return returnString;
	}
	
	
}
