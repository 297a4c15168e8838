/*
 * Streams a JSON validation report token by token with Jackson's parser and turns each reported
 * finding into a RuleViolation. The two public readers handle two report layouts: one walks the
 * "results_data" array, the other walks "Issue_Summary" and then "Issue_Details". Both set the
 * shared jsonParser field and end with closeParser in a finally block. Both append to the single
 * ruleViolationsList field, which is created once and never cleared. A second call on the same
 * instance therefore returns the same Vector with the earlier results still in it. The main method
 * runs the first reader on one report file and prints each violation.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

// Main class for reading the validation results presented in the JSON report

public class COREValidationJSONReportReader 
{
	private JsonFactory jsonFactory ;
	private JsonParser jsonParser;
	/**
	 * Issue object being filled by the compact reader; a new one is created at each START_OBJECT
	 * inside "Issue_Details".
	 */
	private RuleViolation violation;
	/**
	 * Result of every call on this instance; nothing here reassigns or clears it, so results from
	 * successive calls add up.
	 */
	private Vector<RuleViolation> ruleViolationsList = new Vector();
	/**
	 * Variable names for the current rule or issue; it is replaced with a new Vector rather than
	 * cleared after each use.
	 */
	private Vector<String> ruleViolationVariables;
	static org.apache.log4j.Logger logger = Logger.getLogger("MYLOGGER");
	

	
	/**
	 * Rule fields (id, severity, executability, domain, message) are remembered as they are met
	 * and carried into every violation built later. One violation is built per "row" value inside
	 * a rule's "errors" array, so a rule with errors on rows 3 and 13 yields two violations
	 * sharing those fields. A field missing from one rule keeps the value from the previous rule.
	 */
	public Vector<RuleViolation> getCORERuleViolationsExtended (File jsonReportFile)
	{
		logger.info("Starting reading JSON report - file = " + jsonReportFile.getAbsolutePath());
		jsonFactory = new JsonFactory();
		
		String fieldName = null;
		String fieldValue = null;
		int numValidationErrorWarnings = 0;
		
		
		
		String ruleId = null;
		String severity = null;
		String executability = null;
		String execution_status = null;
		String domain = null;
		String validationMessage = null;
		
		String rowNumberAsString = null;
		
		boolean isInResults = false;
		
		ruleViolationVariables = new Vector();
		

	
		
		try 
		{
			jsonParser = jsonFactory.createParser (jsonReportFile);

			// Scans the whole file until the parser returns null at end of input; only the
			// "results_data" array is examined in depth.
			while (jsonParser.nextToken() != null) 
			{
					
					// On a FIELD_NAME token both calls return the field name, while on the
					// following value token getCurrentName still gives the name and
					// getValueAsString gives the value.
					fieldName = jsonParser.getCurrentName();
					fieldValue = jsonParser.getValueAsString ();
					
					
					// we are entering the "results_data" part of the JSON report
					// this part contains the list of issues
					if (fieldName != null && fieldName.equals ("results_data") && jsonParser.currentToken() == JsonToken.START_ARRAY)
					{
						logger.debug ("Found results_data");
						
						
						// This loop reads to the end of the file; it has no exit at the end of
						// "results_data", so tokens after it are scanned with the same rules.
						while (jsonParser.nextToken() != null)
						{
											
							fieldName = jsonParser.getCurrentName();
							fieldValue = jsonParser.getValueAsString ();
								
							// The inequality test skips the FIELD_NAME token, whose value equals
							// its name, so only the actual value token is taken.
							if (fieldName != null && fieldValue != null && fieldName.equals ("id") && !fieldValue.equals (fieldName))
							{
								ruleId = fieldValue;

								isInResults = false;

							}
							

							
							
							
							if (fieldName != null && fieldName.equals ("severity") && fieldValue != null && !fieldValue.equals (fieldName))
							{
								severity = fieldValue;
								
							}
							
							
							

							if (fieldName != null && fieldName.equals ("executability") && fieldValue != null && !fieldValue.equals (fieldName))
							{
								executability = fieldValue;
								
								
							}
							
							
							
							if (fieldName != null && fieldName.equals ("execution_status") && fieldValue != null && !fieldValue.equals (fieldName))
							{
								execution_status = fieldValue;

							}
							
							// isInResults is set here and reset at each "id", but nothing in this
							// method reads it.
							if (fieldName != null && fieldName.equals ("results") && jsonParser.currentToken() == JsonToken.START_ARRAY )
							{
								
								isInResults = true;

								logger.debug ("Starting results part for rule = " + ruleId);

								
							}
							
							// e.g. DM
							if (fieldName != null && fieldName.equals ("domain") &&	 fieldValue != null &&  !fieldValue.equals (fieldName) )
							{
								
								domain = fieldValue;
								
							}
							
							
						
							
							// storing all variables
							if (fieldName != null && fieldName.equals ("variables") && jsonParser.currentToken() == JsonToken.START_ARRAY )
							{
								// Copies each string in the rule's "variables" array until its
								// closing END_ARRAY; the START_ARRAY token itself is consumed by
								// the first nextToken.
								while (jsonParser.nextToken() != null)
								{	
									fieldName = jsonParser.getCurrentName();
									fieldValue = jsonParser.getValueAsString ();

									// Names starting with "$" are left out, so a list like
									// ["AETERM", "$val"] keeps only "AETERM".
									if (fieldValue != null && !fieldValue.startsWith("$"))
									{
										ruleViolationVariables.add (fieldValue);
									}

									if (jsonParser.currentToken() == JsonToken.END_ARRAY)
									{
										break;
									}
								}
							}

							
							//e.g. Variables expected from a dataset are not present in the dataset
							if (fieldName != null && fieldName.equals ("message") && fieldValue != null && 
										!fieldValue.equals (fieldName) )
							{
								validationMessage = fieldValue;

								// in the case of "rule execution error" -> no validation errors
								if (validationMessage.equals("rule execution error"))
								{
									validationMessage = null;
								}
							}
							
							
							
							// entering the "errors" section of a rule
							
							if (fieldName != null && fieldName.equals ("errors") && jsonParser.currentToken() == JsonToken.START_ARRAY )
							{
								// Tracks whether the parser is inside a "value" object of an
								// error, whose string fields hold the offending variable values.
								boolean isValueForVariable = false;
								
								ArrayList<String> variableValues = new ArrayList();
								
								while (jsonParser.nextToken() != null)
								{	
									
									fieldName = jsonParser.getCurrentName();
									fieldValue = jsonParser.getValueAsString ();

									// Both START_OBJECT and END_OBJECT of the "value" object
									// report "value" as the current name, which is what toggles
									// the flag on and off.
									if (jsonParser.currentToken() == JsonToken.START_OBJECT && "value".equals(fieldName))
									{
										isValueForVariable = true;
									}

									if (jsonParser.currentToken() == JsonToken.END_OBJECT && "value".equals(fieldName))
									{
										isValueForVariable = false;
									}
									
									
									if (jsonParser.currentToken() == JsonToken.VALUE_STRING && isValueForVariable)
									{
										
										// Blank values are shown as the text "null", so {"value":
										// {"AEDECOD": " "}} records "AEDECOD: null".
										if (fieldValue.trim().length() == 0)
										{
											fieldValue = "null";
										}
										
										String variableValue = fieldName + ": " + fieldValue;
										variableValues.add(variableValue);

									}

									
									
									// e.g. 13
									if (fieldName != null && fieldName.equals ("row") &&	 fieldValue != null &&  !fieldValue.equals (fieldName) )
									{
										
										// A row string that is not a valid integer still produces
										// a violation, with row number -1, after an error is
										// logged.
										rowNumberAsString = fieldValue;
											
										if (ruleId != null && validationMessage != null)
										{
											int rowNumber = -1;
											
											try
											{
												rowNumber = new Integer (rowNumberAsString).intValue();
											}
											
											catch (Exception e)
											{
												logger.error ("row number = " + rowNumberAsString + " cannot be converted to an integer");
											}
											
											
											logger.debug("Now starting creating new RuleViolation ...");
											
											// With two or more collected names the whole Vector is
											// attached as involved variables, with exactly one the
											// single name is set, and with none nothing is
											// attached.
											RuleViolation violation = new RuleViolation 
																	(ruleId, rowNumber, validationMessage);
											
											
											// attach the variables involved in the rule
											
											if (ruleViolationVariables.size() > 1)
											{
												violation.setVariablesInvolved (ruleViolationVariables);

											}
											
											else if (ruleViolationVariables.size() == 1)
											{
												violation.setVariable (ruleViolationVariables.elementAt(0));
											}
											
											
											else
												logger.debug ("Rule " + ruleId + " does not seem to have any variables involved");
											
											violation.setDatasetName (domain);
											
											violation.setExecutability (executability);
											
											violation.setSeverity (severity);
																
											
											// storing all values for variables that violated a rule
											
											violation.setVariableValues (variableValues);
											// A fresh list makes each violation hold only the
											// values collected since the previous row was handled.
											variableValues = new ArrayList();
											
											ruleViolationsList.add (violation);
											
									
										}
										
										

									}
									
									
									// Stops at the first END_ARRAY met, which ends this rule's
									// "errors" array.
									if (jsonParser.currentToken() == JsonToken.END_ARRAY)
									{
										break;
									}
									
									
								}

								// Starting new collections here keeps one rule's variables and
								// values from being attached to the next rule's violations.
								ruleViolationVariables = new Vector();
								variableValues = new ArrayList();
								
							}
							
							

							
							
					} // end while over results_data
				
					} // end results_data
						
					} // end while
						
				}
		
		
		 catch (Exception e)
		 {
			 // Any failure while parsing is only printed, so the caller receives whatever
			 // violations were collected up to that point.
			 e.printStackTrace();
		 }
		 finally
		 {
			 closeParser();
		 }

		logger.info("# of rule violations found = " + ruleViolationsList.size());
		
		return ruleViolationsList;
	}

	
	
	
	
	/**
	 * Each object in "Issue_Details" becomes one violation, filled field by field as its tokens
	 * arrive. "Issue_Summary" is read first only to count "dataset" entries, and a count of zero
	 * ends the read early. Only an IOException is caught; it is logged and shown in a dialog, and
	 * the list is returned. Any other exception leaves the method, with the parser still closed by
	 * the finally block.
	 */
	public Vector<RuleViolation> getCORERuleViolationsCompact (File jsonReportFile)
	{
		jsonFactory = new JsonFactory();
		
		String fieldName = null;
		String fieldValue = null;
		int numValidationErrorWarnings = 0;
		

		
		boolean isInIssueDetails = false;
		

	
		
		try 
		{
			jsonParser = jsonFactory.createParser (jsonReportFile);

			while (jsonParser.nextToken() != null) 
			{
					
					fieldName = jsonParser.getCurrentName();
					fieldValue = jsonParser.getValueAsString ();
					
					
					// check the number of validation findings
					if (fieldName != null && fieldName.equals ("Issue_Summary") && jsonParser.currentToken() == JsonToken.START_ARRAY)
					{
						// Counts the "dataset" values in the summary array, one per summary entry,
						// until the array's END_ARRAY.
						while (jsonParser.nextToken() != null)
						{
											
							fieldName = jsonParser.getCurrentName();
							fieldValue = jsonParser.getValueAsString ();
								
							if (fieldName != null && fieldValue != null && fieldName.equals ("dataset") && !fieldValue.equals (fieldName))
							{
								numValidationErrorWarnings++ ;
							}
							
							if (jsonParser.currentToken() == JsonToken.END_ARRAY)
							{
								break;
							}
							
							
						}
				
						// no issue detected (no errors nor warnings) -> no need to go further
						if (numValidationErrorWarnings == 0)
						{
							// Returning here still runs the finally block, so the parser is closed
							// even on this early exit.
							return ruleViolationsList;
						}
					}

					
					else if (fieldName != null && fieldName.equals ("Issue_Details") && jsonParser.currentToken() == JsonToken.START_ARRAY)
					{
						logger.debug ("Starting reading violation details from detailed_data");
						
						// isInIssueDetails is written but never read in this method.
						isInIssueDetails  = true;
						
						// to create a distinct RuleViolation object for each Issue Detail
						RuleViolation lastRuleViolation = new RuleViolation();
						
						// cycling through all issue details
						while (jsonParser.nextToken() != null)
						{
							
							// we met the end of Issue_Details array
							if (fieldName != null && (fieldName.equals ("Rules_Report")))
							{
	 							// fieldName here still holds the name read on the previous
	 							// iteration, so the loop ends on the token after one named
	 							// "Rules_Report".
	 							break;
							}

							if (jsonParser.currentToken() == JsonToken.START_OBJECT)
							{
								violation = new RuleViolation();
								
								ruleViolationVariables = new Vector();
								
							}
							
							else if (jsonParser.currentToken() == JsonToken.END_OBJECT)
							{
								
								// The identity test adds each violation once, even if further
								// END_OBJECT tokens arrive before the next START_OBJECT creates a
								// new one.
								if (violation != null && lastRuleViolation != null && violation != lastRuleViolation)
								{
									ruleViolationsList.add (violation);
									lastRuleViolation = violation;
								}
								
							}
							
							else if (jsonParser.currentToken() == JsonToken.START_ARRAY)
							{
							}
							
							else if (jsonParser.currentToken() == JsonToken.END_ARRAY)
							{
							}

							
							
							// The name and value are read after the token-type checks, so they
							// belong to the token just fetched at the top of the loop.
							fieldName = jsonParser.getCurrentName();
							fieldValue = jsonParser.getValueAsString ();
							
							// These locals are reset on every token and serve only to pass one
							// value to the matching setter.
							String ruleId = null;
							String ruleMessage = null;
							int recordNumber = -1;
							String datasetName = null;
							String severity = null;
							String executability = null;
							
							
							if (fieldName != null && fieldName.equals ("core_id") && fieldValue != null && !fieldValue.equals (fieldName) )
							{
								ruleId = fieldValue ;
								violation.setRuleID (ruleId);
							}
							
							if (fieldName != null && fieldName.equals ("message") && fieldValue != null && !fieldValue.equals (fieldName) )
							{
								ruleMessage = fieldValue ;
								violation.setRuleViolationMessage(ruleMessage);
							}
							
							// sth like 13
							if (fieldName != null && fieldName.equals ("row") && fieldValue != null && fieldValue.trim().length() > 0 && !fieldValue.equals (fieldName) )
							{
								try
								{
									recordNumber = new Integer(fieldValue).intValue() ;
									
									
									violation.setRecordNumber(recordNumber);

								}
								
								catch (Exception e)
								{
									logger.error ("ERROR: cannot convert row number = " + fieldValue + " to an integer");
								}
								
							}
							
							// contains the dataset name
							if (fieldName != null && fieldName.equals ("dataset") && fieldValue != null && !fieldValue.equals (fieldName) )
							{
								// The file extension is cut off and the rest upper-cased, so
								// "ae.json" becomes "AE", "dm.ndjson" becomes "DM" and "lb.xpt"
								// becomes "LB".
								datasetName = fieldValue;
								
								if (datasetName.endsWith (".json"))
								{
									datasetName = datasetName.replace(".json", "");
								}
								else if (datasetName.endsWith (".ndjson"))
								{
									datasetName = datasetName.replace(".ndjson", "");
								}
								else if (datasetName.contains("."))
								{
									int indexFirstDot = datasetName.indexOf(".");
									
									datasetName = datasetName.substring(0, indexFirstDot);
								}
								
								datasetName = datasetName.toUpperCase();

								violation.setDatasetName(datasetName);
								
							}
							
							
							// e.g. WARNING
							if (fieldName != null && fieldName.equals ("severity") && fieldValue != null && !fieldValue.equals (fieldName) )
							{
								severity = fieldValue;
								violation.setSeverity(severity);
								
							}
							
							
							// e.g. authorities
							if (fieldName != null && fieldName.equals ("executability") && fieldValue != null && !fieldValue.equals (fieldName) )
							{
								executability = fieldValue;
								violation.setExecutability(executability);

							}
							
							// e.g. AE:AEDECOD
							if (fieldName != null && fieldName.equals ("variables") )
							{
								// On the FIELD_NAME token the parser is moved on by hand to reach
								// the array, then names not starting with "$" are collected up to
								// its END_ARRAY.
								if (jsonParser.nextToken() != null && jsonParser.currentToken() == JsonToken.START_ARRAY )
								{
									while (jsonParser.nextToken() != null)
									{	
										String variableName = jsonParser.getValueAsString ();

										if (variableName != null && !variableName.startsWith("$"))
										{
											ruleViolationVariables.add (variableName);
										}

										if (jsonParser.currentToken() == JsonToken.END_ARRAY)
										{
											break;
										}
									}
								}


								// Unlike the extended reader, an empty list is still attached as
								// the involved variables, since only exactly one name goes to
								// setVariable.
								if (ruleViolationVariables.size() == 1)
								{
									violation.setVariable (ruleViolationVariables.elementAt(0));
								}
								
								
								else
								{
									violation.setVariablesInvolved (ruleViolationVariables);
								}
								
							}
							
									
						}
						
								
					}
					
					
					// check if end of Issue_Details
		 			 if ( fieldName != null &&  fieldName.equals ("Rules_Report") && jsonParser.currentToken() == JsonToken.START_ARRAY )
		 			 {
		 				 isInIssueDetails = false;
		 			 } 
							
							
							
				 } // end while
				
				}
		
		
		 catch (IOException ioe)
		 {
			 logger.error ("Could not parse JSON file = " + jsonReportFile.getAbsolutePath());
			 String message = "No validation report could be found in the folder 'CORE_Results'";
			 
			 // The dialog always names the 'CORE_Results' folder, whatever path jsonReportFile
			 // holds.
			 JOptionPane.showMessageDialog(new JFrame(), message, "Error",  JOptionPane.ERROR_MESSAGE);
			 
			 return ruleViolationsList;
		 }
		 finally
		 {
			 closeParser();
		 }

		
		
		
		logger.debug ("# of CORE validations found = " + ruleViolationsList.size());
		
		return ruleViolationsList;
	}
	
	
	

	/**
	 * Closes the parser if one was ever created; a failure to close is only logged, so it cannot
	 * replace the list being returned from the finally blocks above.
	 */
	private void closeParser ()
	{
		try
		{
			if (jsonParser != null)
			{
				jsonParser.close();
			}
		}
		catch (IOException e)
		{
			logger.error ("Could not close JSON parser");
		}
	}

	/**
	 * Reads a fixed report file with the extended reader and prints rule, row, severity, dataset,
	 * variables and message for each violation.
	 */
	public static void main (String [] args)
	{
		
		COREValidationJSONReportReader c = new COREValidationJSONReportReader();
		
		Vector<RuleViolation> v = c.getCORERuleViolationsExtended (new File ("D:\\eclipse_Kepler_2013\\workspace\\SmartSubmissionDatasetViewer\\CORE_results\\validation_report.json"));
		
		System.out.println ("# of rule violations = " + v.size());
		for (RuleViolation violation: v)
		{
			System.out.println ("Rule violation - rule = " + violation.getRuleID() + " - row = " + violation.getRecordNumber() +
					" - severity = " + violation.getSeverity() + " - dataset = " +violation.getDatasetName() + " - multiple variables = " + 
					violation.getVariablesInvolved() + " - single variable = " + violation.getVariable() + " - message = " + violation.getRuleViolationMessage());
			
			
		}
		
		

		
		System.out.println ("# of rule violations = " + v.size());
		
	}

}
