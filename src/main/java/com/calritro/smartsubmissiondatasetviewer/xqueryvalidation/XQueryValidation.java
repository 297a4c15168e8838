/*
 * Runs one validation XQuery through Saxon's XQJ interface against a Define-XML file and turns the
 * messages the query returns into RuleViolation objects. runXQuery binds the file's directory and
 * name, plus defineversion and the MedDRA directory when they are wanted. It then runs the query
 * either once or, when the query declares domain or datasetname, once per name in the list passed
 * earlier to setLoadedDatasets. Each returned item is trimmed and appended to messageBuffer,
 * wrapped in a <messages> root and parsed with RuleViolationXMLHandler. runXQueryOnFile does the
 * same for a query read from a file, but binds only base and define and runs it once.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import com.saxonica.xqj.SaxonXQDataSource;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;

import net.sf.saxon.Configuration;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/* XQueryValidation is used to execute XQueries (via Saxon) on a Define-XML file
 * and to collect the returned messages as rule violations.
 */

public class XQueryValidation {
	private File queriesXMLFile;
	/**
	 * Collects the trimmed result items of the latest run and is replaced at the start of each
	 * run, so getMessages shows only that run and needs a run to have happened first.
	 */
	private StringBuffer messageBuffer;
	private  Vector<String> selectedRules;
	private String messagesAsXML;
	private Vector<XQueryCDISCObject> queriesVector;	
	private Vector<String> loadedDatasets;
	/**
	 * Optional progress and error log shown to the user; it stays null with the no-argument
	 * constructor, and every append is guarded by a null check.
	 */
	private JTextArea ta = null;
	static Logger logger = Logger.getLogger("MYLOGGER");
	/**
	 * Shared settings singleton, read on each run for the Define-XML version and the MedDRA
	 * directory.
	 */
	private OptionsProperties props = OptionsProperties.getInstance();
	
	public XQueryValidation() {

	}
	
	public XQueryValidation(JTextArea ta) {
		this.ta = ta;
	}
	
	public void setUserSelectedRules(Vector<String> selectedRules) 
	{
		this.selectedRules = selectedRules;
	}
	
	public String getMessages() {
		return messageBuffer.toString();
	}
	
		
	/**
	 * Returns null when the rule fails to compile, run or read, or when the collected messages
	 * don't parse, so callers can tell a broken rule from one that found nothing; the timing goes
	 * to standard output.
	 */
	public Vector<RuleViolation> runXQuery(XQueryForValidation xqV, File defineXMLFile) 
	{
		long start = System.currentTimeMillis();
		
		String xqueryString;
		xqueryString = xqV.getXQueryString();
		System.out.println("Running XQuery = \n" + xqueryString);
		messageBuffer = new StringBuffer("");
		
		// define-XML attributes
		String fileAsURI = null;
		try {
			fileAsURI = defineXMLFile.toURI().toURL().toString();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
				
		XQDataSource xqjd = new SaxonXQDataSource(new Configuration());
		boolean isCorrectXQueryRule = true;
		try {			
			XQConnection xqjc = xqjd.getConnection();
			XQResultSequence result = null;
			int numErrorsWarnings = 0;
			try {			
				XQPreparedExpression exp = xqjc.prepareExpression(xqueryString);
				// Splits the URL at its last slash: for file:/study/define.xml, base becomes
				// file:/study/ once the slash is added, and define becomes define.xml, so the
				// query gets the directory and the file name separately.
				String base = fileAsURI.substring(0,fileAsURI.lastIndexOf('/'));
				
				base = base + "/";
				String define = fileAsURI.substring(fileAsURI.lastIndexOf('/')+1);
				// these external variables are needed in the XQueries, that check the define-XML itself
				exp.bindObject(new QName("base"), base, null);
				exp.bindObject(new QName("define"), define, null);
				
				// Any setting other than 2.1 is passed to the query as the string 2.0. Saxon refuses
				// a binding the query doesn't declare, so only rules declaring defineversion get it.
				if (Arrays.asList(exp.getAllExternalVariables()).contains(new QName("defineversion"))) {
					if (props.getDefineVersion()==props.define_version_2_1) {
						exp.bindObject(new QName("defineversion"), "2.1", null);	
					}
					else {
						exp.bindObject(new QName("defineversion"), "2.0", null);
					}
				}
				// get MedDRA directory, if needed by query
				if (xqV.isRequiresMedDRA() && props.getMedDRADirectory()!=null) {
					URI medDRAURL = props.getMedDRADirectory().toURI();
					String medDRAURLString = medDRAURL.toString();
					// Forces a trailing slash so that appending a file name to meddrabase gives a
					// path inside the directory.
					if (!medDRAURLString.endsWith("/")) {
						medDRAURLString = medDRAURLString + "/";
					}
					logger.debug("medDRAURLString = " + medDRAURLString);
					exp.bindObject(new QName("meddrabase"), medDRAURLString, null);	
				}
				
				// check, if external variables "domain" or "datasetname" are used in the query. If not, query is only run once
				QName [] externalvars = exp.getAllExternalVariables();
				boolean allowSingleDatasetValidation = false;
				boolean usesExternalDomain = false;
				boolean usesExternalDataset = false;
		
				for (QName qn:externalvars) {
					logger.debug("externalvars = " + qn.getLocalPart());
					if (qn.getLocalPart().equals("domain")) {
						usesExternalDomain = true;
						allowSingleDatasetValidation = true;
					}
					else if (qn.getLocalPart().equals("datasetname")) {
						usesExternalDataset = true;
						allowSingleDatasetValidation = true;
					}
				}
	
				logger.debug("allowSingleDatasetValidation = " + allowSingleDatasetValidation);
				
				// Single-run mode counts and appends every item; a failure while iterating marks
				// the rule incorrect, so the partial messages are never parsed.
				if (allowSingleDatasetValidation==false) {			
/*------------ Run the query ------------------------------------------------------------------*/

					result = exp.executeQuery();
					if (result != null) {
						try {
							while (result.next ()) {
								numErrorsWarnings++;
								logger.info("treating message # " + numErrorsWarnings);
								String message = result.getItemAsString(null);
								logger.info("message = " + message);
								messageBuffer = messageBuffer.append(message.trim());
							} 
						}
						catch (Exception e) {
							logger.error("Exception executing query or reading result from XQuery validation for xquery = " + xqueryString);
							if (ta!=null) {
								ta.append("\nERROR executing Rule " + xqV.getId() + ". Please see log file for details.");
							}
							e.printStackTrace();
							isCorrectXQueryRule = false;
						}
					}
				}//end of treatment, if there is no domain or datasetname in the xquery
				else { //for domain or dataset knowledge - the xquery needs to be run for every domain/dataset in the define/dataset file pair
						logger.debug("loadedDatasets = " + loadedDatasets);
						// Requires setLoadedDatasets to have been called. Each name is bound as it
						// is to domain and/or datasetname, and the same prepared expression runs
						// again with the new binding.
						for (String datasetname:loadedDatasets) {
							logger.debug("Executing rule for individual domain/dataset = " + datasetname);
							long startTime = System.currentTimeMillis();
							if (ta!=null) {
								ta.append("\nTreating dataset/domain = " + datasetname);
								ta.setCaretPosition(ta.getDocument().getLength());
							}
							if (usesExternalDomain) {
								exp.bindObject(new QName("domain"), datasetname,null);
							}
							if (usesExternalDataset) {
								exp.bindObject(new QName("datasetname"), datasetname ,null);
							}	
/*------------ Run the query for each dataset -----------------------------------------------------*/
							XQResultSequence singleResult = exp.executeQuery();
							if (singleResult !=null) {
								try {
									while (singleResult.next ()) {
										numErrorsWarnings++;
										String message = singleResult.getItemAsString(null);
										logger.info(message);
										messageBuffer = messageBuffer.append(message.trim());
									}
								}
								catch (Exception e) {
									// A read failure on one dataset is logged as a warning; the
									// loop goes on, but the rule is no longer correct.
									logger.warn("Exception reading result from XQuery validation for xquery = " + xqueryString);
									isCorrectXQueryRule = false;
								}		
							}
							long endTime = System.currentTimeMillis();
							logger.debug("XQuery took = " + (endTime-startTime) + " milliseconds");
						}
					}
			}// end of running the query for each dataset, if relevant
			catch (XQException xqe) {
				logger.error("Other XQuery Error for XQuery rule = " + xqueryString);
				if (ta!=null) {
					ta.append("\nERROR compiling Rule " + xqV.getId() + ". Please see log file for details.");
					ta.setCaretPosition(ta.getDocument().getLength());
				}
				isCorrectXQueryRule = false;
			}
			catch (Exception e) {
				logger.error("Other XQuery Error for XQuery rule = " + xqueryString);
				e.printStackTrace();
				if (ta!=null) {
					ta.append("\nERROR executing Rule " + xqV.getId() + ". Please see log file for details");
					ta.setCaretPosition(ta.getDocument().getLength());
				}
				isCorrectXQueryRule = false;
			}// end of catching errors
			if (isCorrectXQueryRule) {
				logger.info("Number of error and warnings = " + numErrorsWarnings);
			}
			
/*------------ Finished running the query  --------------------------------------------------------*/
							
			xqjc.close();
		}
		catch(Exception e) {
			// Catches a failure of getConnection; isCorrectXQueryRule is still true then, so the
			// empty buffer is parsed as <messages></messages>.
			e.printStackTrace();
		}
		
		// Wrapping everything in one root makes the joined message fragments a single well-formed
		// document for SAX; two fragments <m/><m/> reach the parser as
		// <messages><m/><m/></messages>.
		messagesAsXML = "<messages>" + messageBuffer.toString().trim() + "</messages>";
		logger.debug("messagesAsXML = " + messagesAsXML);
		
/*------------ end of reading all results   -------------------------------------------------------*/
		
		long finish = System.currentTimeMillis();
		long timeElapsed = finish - start;
		System.out.println("Time needed for XQuery = " + timeElapsed);
		Vector<RuleViolation> ruleViolationVector = null;
		if (isCorrectXQueryRule) {
			ruleViolationVector = getRuleViolationVectorFromMessages(messagesAsXML);
		}
		return ruleViolationVector;
	}

	// This function is used for testing XQuery on a file
	public Vector<RuleViolation> runXQueryOnFile(File xQueryFile, File defineXMLFile) {
		System.out.println("Starting XQuery from file = " + xQueryFile.getAbsolutePath());
		long start = System.currentTimeMillis();
		String fileAsURI = null;
		String fileAsExternalForm = null;
		// Unlike runXQuery, this binds only base and define and runs once. Errors are only
		// printed, and whatever was read before a failure is still parsed, so the result is null
		// only when parsing fails.
		messageBuffer  = new StringBuffer("");
		
		try {
			fileAsURI = defineXMLFile.toURI().toURL().toString();
			fileAsExternalForm = defineXMLFile.toURI().toURL().toExternalForm();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		XQDataSource xqjd = new SaxonXQDataSource(new Configuration());
		InputStream inputStream = null;
		XQConnection xqjc = null;
		try {
			inputStream = new FileInputStream(xQueryFile);
			xqjc = xqjd.getConnection();
			// The query text is read straight from the stream, which the finally block closes
			// after the connection.
			XQPreparedExpression exp = xqjc.prepareExpression(inputStream);
			String base = fileAsURI.substring(0,fileAsURI.lastIndexOf('/'));
			base = base + "/";
			String define = fileAsURI.substring(fileAsURI.lastIndexOf('/')+1);
			// these external variables are needed in the XQueries, that check the define-XML itself
			exp.bindObject(new QName("base"), base, null);
			exp.bindObject(new QName("define"), define, null);
			
			XQResultSequence result = exp.executeQuery();
			int numResults = 0;
			int numErrorsWarnings = 0;
			
			while (result.next ()) {
				numResults++;
				numErrorsWarnings++;
				// the XQueries return an XML message, so that message is read as string
				String message = result.getItemAsString(null);
				logger.info("XQuery message = " + message);
				// add the message to a global StringBuffer	
			
				messageBuffer = messageBuffer.append(message.trim());
			}
			System.out.println("Number of results = " + numResults);
			logger.debug("Number of error and warnings = " + numErrorsWarnings);
			logger.debug("messageBuffer = " + messageBuffer.toString());
			xqjc.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (xqjc != null) xqjc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long finish = System.currentTimeMillis();
		long timeElapsed = finish - start;
		System.out.println("Time needed for XQuery = " + timeElapsed + " ms");
		
		String messagesAsXML = "<messages>" + messageBuffer.toString().trim() + "</messages>";
		Vector<RuleViolation> ruleViolationVector = getRuleViolationVectorFromMessages(messagesAsXML);
		return ruleViolationVector;
	}
	
	/**
	 * Parses the wrapped messages with RuleViolationXMLHandler and returns its vector; any parser
	 * or handler exception gives null, the same value runXQuery uses for a failed rule.
	 */
	private Vector<RuleViolation> getRuleViolationVectorFromMessages(String messagesAsXML) {
		SAXParserFactory sfactory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = sfactory.newSAXParser();
			RuleViolationXMLHandler handler = new RuleViolationXMLHandler();
			parser.parse ( new InputSource ( new StringReader (messagesAsXML)), handler );
			Vector<RuleViolation> ruleViolationVector = handler.getRuleViolationVector();
			return ruleViolationVector;
		}
		catch(Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Runs a single rule file against a local Define-XML file and prints the rule ID, record
	 * number and message of each violation.
	 */
	public static void main(String [] args) {
		XQueryValidation validation = new XQueryValidation();
		File xqueryFile = new File ("Validation_Rules_XQuery/SDTM_Rule_CDISC_TESTCD_not_OTHER.xq");
		File defineFile = new File ("C:\\Smart_Submission_Dataset_Testfiles\\Files_from_LZZT_Pilot_2013_Dataset-XML_with_errors\\define_2_0.xml");
		Vector<RuleViolation> ruleViolationVector = validation.runXQueryOnFile(xqueryFile, defineFile);
		System.out.println("ruleViolationVector = " + ruleViolationVector);
		for (RuleViolation v:ruleViolationVector){
			System.out.println(v.getRuleID() + " " + v.getRecordNumber() + " "  + v.getRuleViolationMessage());
		}
	}
	
	public File getQueriesXMLFile() {
		return queriesXMLFile;
	}

	public void setQueriesXMLFile(File queriesXMLFile) {
		this.queriesXMLFile = queriesXMLFile;
	}

	/**
	 * Must be set before runXQuery gets a query that declares domain or datasetname; the list is
	 * used as given.
	 */
	public void setLoadedDatasets(Vector<String> loadedDatasets) {
		this.loadedDatasets = loadedDatasets;
	}

	/**
	 * Holds the wrapped XML from the last runXQuery; runXQueryOnFile builds its own local copy and
	 * leaves this field unchanged.
	 */
	public String getMessagesAsXML() {
		return messagesAsXML;
	}
}
