/*
 * Runs validation XQueries through BaseX's command API against a Define-XML file and turns the
 * returned message XML into RuleViolation objects. runXQuery and runXQueryOnFile both end in
 * runXQueryString. It binds base, define, defineversion, the stored API key and, for MedDRA rules,
 * meddrabase, then executes the query once in a fresh Context. Rules that need a domain or dataset
 * are handed to runXQueryStringForSingleDatasets, which repeats the whole binding for each name
 * from loadedDatasets. The response text is appended to messageBuffer, wrapped in a <messages>
 * root and parsed with RuleViolationXMLHandler; a failed run other than an authentication error
 * gives null.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.xml.sax.InputSource;

public class XQueryValidationBaseX {
	private File queriesXMLFile;
	private StringBuffer messageBuffer;
	private  Vector<String> selectedRules;
	private String messagesAsXML;
	private Vector<XQueryCDISCObject> queriesVector;	
	private Vector<String> loadedDatasets;
	private final static String DRIVER = "org.basex.api.xqj.BXQDataSource";
	private JTextArea ta = null;
	static Logger logger = Logger.getLogger("MYLOGGER");
	private OptionsProperties props = OptionsProperties.getInstance();
	// CDISC Library products query; the API key is bound as external variable
	private static String cdiscLibraryXQueryString = "(: "
			+ "apikey is  passed from external "
			+ ":)\r\n"
			+ "declare variable $apikey external; \r\n"
			+ "let $response := http:send-request(\r\n"
			+ "<http:request method='get' href='https://api.library.cdisc.org/api/mdr/products'>\r\n"
			+ "   \t<http:header name=\"api-key\" value=\"{$apikey}\"/>  \r\n"
			+ "</http:request>)\r\n"
			+ "return $response";
	/**
	 * Read once when the object is built, so a key changed in the options later is seen only by
	 * runXQueryStringForSingleDatasets, which asks props on every pass.
	 */
	private String apikey = props.getCdiscLibraryAPIKey();
	
	public XQueryValidationBaseX() {
	}
	
	public XQueryValidationBaseX(JTextArea ta) {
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
	 * xqV may be null, as runXQueryOnFile passes it; then neither the MedDRA binding nor
	 * per-dataset mode applies. Unlike the Saxon class, defineversion is bound here whether or not
	 * the query declares it.
	 */
	public Vector<RuleViolation> runXQueryString(XQueryForValidation xqV, String xQueryString, File defineXMLFile) {
		messageBuffer  = new StringBuffer("");
		boolean isCorrectXQueryRule = true;

		// define-XML attributes
		
		String fileAsURI = null;
		try {
			fileAsURI = defineXMLFile.toURI().toURL().toString();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		// For file:/study/define.xml, base becomes file:/study/ and define becomes define.xml.
		String base = fileAsURI.substring(0,fileAsURI.lastIndexOf('/'));
		
		base = base + "/";
		String define = fileAsURI.substring(fileAsURI.lastIndexOf('/')+1);
		long start = System.currentTimeMillis();
		System.out.println("Trying using BaseX XQuery");
			// Opened before it is known whether the query runs here; the per-dataset branch closes
			// it before delegating, and every other path closes it in the finally block.
			Context context = new Context();
			
		org.basex.core.cmd.XQuery xq = new org.basex.core.cmd.XQuery(xQueryString);
		// these external variables are needed in the XQueries, that check the define-XML itself
			xq.bind("base", base);
		xq.bind("define", define);
		if (props.getDefineVersion()==props.define_version_2_1) {
			xq.bind("defineversion", "2.1");
		}
		else {
			xq.bind("defineversion", "2.0");
		}
		
		// A null key leaves apikey unbound.
		if (apikey !=null) {
			xq.bind("apikey", apikey);
		}
		if (xqV!= null && xqV.isRequiresMedDRA()) {
			if (props.getMedDRADirectory() !=null) {
				logger.debug("Trying to use MedDRA from directory = " + props.getMedDRADirectory());
				URI medDRAURL = props.getMedDRADirectory().toURI();
				String medDRAURLString = medDRAURL.toString();
				if (!medDRAURLString.endsWith("/")) {
					medDRAURLString = medDRAURLString + "/";
				}
				logger.debug("medDRAURLString = " + medDRAURLString);
				xq.bind("meddrabase", medDRAURLString);
			}
		}
		
/*------------ Run the query ------------------------------------------------------------------*/

		Vector<RuleViolation> ruleViolationVector = null;
		if (xqV != null) {
			logger.debug("xqV.isRequiresDomainOrDataset() = " + xqV.isRequiresDomainOrDataset());
		}
		// If the rule requires a dataset or domain to run the validation, then the rule is run for each dataset to be validated
		if (xqV != null && xqV.isRequiresDomainOrDataset()) {

			// Everything bound above is discarded: the delegate rebuilds the query and its
			// bindings for each dataset and returns its own result directly.
			context.close();
			return runXQueryStringForSingleDatasets(xqV, xQueryString, defineXMLFile);
		}
		String response = "";
			try {
				response = xq.execute(context);
				System.out.println("response = \n" + response);
			} catch (BaseXException e) {
				System.out.println("XQuery execution failed - message = " + e.getMessage());
				logger.error("XQuery execution failed - message = " + e.getMessage());
				// An authentication failure becomes an <error> element and the rule still counts
				// as correct, so the error reaches the handler as a message; any other failure
				// makes the method return null.
				if (e.getMessage().contains("Not authenticated")) {
					response = "<error>Authentication error</error>";
				}
				else {
					isCorrectXQueryRule = false;
				}
			} finally {
				context.close();
			}

/*------------ end of reading all results   -------------------------------------------------------*/
		
		long finish = System.currentTimeMillis();
		long timeElapsed = finish - start;
		System.out.println("Time used = " + timeElapsed + " ms");
		// add the message to a global StringBuffer	
		messageBuffer.append(response);
		
		// After a failure the response is still empty, which gives <messages></messages>, but the
		// flag keeps it from being parsed.
		messagesAsXML = "<messages>" + messageBuffer.toString().trim() + "</messages>";
		logger.debug("messagesAsXML = " + messagesAsXML);
		if (isCorrectXQueryRule) {
			ruleViolationVector = getRuleViolationVectorFromMessages(messagesAsXML);
		}
		logger.debug("ruleViolationVector = " + ruleViolationVector);
		return ruleViolationVector;
	}

	/**
	 * Runs the rule once for each entry of loadedDatasets, which must be set first. Each dataset
	 * gets a fresh Context and query with every variable bound again. If any run failed, null is
	 * returned, as runXQueryString does.
	 */
	public Vector<RuleViolation> runXQueryStringForSingleDatasets(XQueryForValidation xqV, String xQueryString, File defineXMLFile) {
		messageBuffer  = new StringBuffer("");
		boolean isCorrectXQueryRule = true;

		// define-XML attributes
		
		String fileAsURI = null;
		try {
			fileAsURI = defineXMLFile.toURI().toURL().toString();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		String base = fileAsURI.substring(0,fileAsURI.lastIndexOf('/'));
		
		base = base + "/";
		String define = fileAsURI.substring(fileAsURI.lastIndexOf('/')+1);
		long start = System.currentTimeMillis();
		
		// If the rule requires a dataset or domain to run the validation, then the rule is run for each dataset to be validated
		for (String datasetName:loadedDatasets) {
			logger.info("Treating dataset = " + datasetName);
			Context context = new Context();

				org.basex.core.cmd.XQuery xq = new org.basex.core.cmd.XQuery(xQueryString);
			// these external variables are needed in the XQueries, that check the define-XML itself
				xq.bind("base", base);
			xq.bind("define", define);
			if (props.getDefineVersion()==props.define_version_2_1) {
				xq.bind("defineversion", "2.1");
			}
			else {
				xq.bind("defineversion", "2.0");
			}
			
			// Reads the key from props on every pass rather than using the apikey field.
			if (props.getCdiscLibraryAPIKey() !=null) {
				xq.bind("apikey", props.getCdiscLibraryAPIKey());
			}
			if (xqV!= null && xqV.isRequiresMedDRA()) {
				if (props.getMedDRADirectory() !=null) {
					logger.debug("Trying to use MedDRA from directory = " + props.getMedDRADirectory());
					URI medDRAURL = props.getMedDRADirectory().toURI();
					String medDRAURLString = medDRAURL.toString();
					if (!medDRAURLString.endsWith("/")) {
						medDRAURLString = medDRAURLString + "/";
					}
					logger.debug("medDRAURLString = " + medDRAURLString);
					xq.bind("meddrabase", medDRAURLString);
				}
			}

/*------------ Run the query ------------------------------------------------------------------*/
			xq.bind("datasetname", datasetName.toUpperCase());
			
			String response = "";
				try {
					response = xq.execute(context);
					System.out.println("response = \n" + response);
				} catch (BaseXException e) {
					System.out.println("XQuery execution failed - message = " + e.getMessage());
					logger.error("XQuery execution failed - message = " + e.getMessage());
					if (e.getMessage().contains("Not authenticated")) {
						response = "<error>Authentication error</error>";
					}
					else {
						// One failing dataset does not stop the loop: its empty response is
						// appended and the later datasets still run, but the flag blocks parsing
						// at the end.
						isCorrectXQueryRule = false;
					}
				} finally {
					context.close();
				}
			long finish = System.currentTimeMillis();
			// start is taken once before the loop, so each printed time is cumulative: after
			// datasets taking 2 s and 3 s, the second print shows about 5000 ms.
			long timeElapsed = finish - start;
			System.out.println("Time used = " + timeElapsed + " ms");
			// add the message to a global StringBuffer	
			messageBuffer.append(response);
		}
		
		messagesAsXML = "<messages>" + messageBuffer.toString().trim() + "</messages>";
		logger.debug("messagesAsXML = " + messagesAsXML);
		Vector<RuleViolation> ruleViolationVector = null;
		if (isCorrectXQueryRule) {
			ruleViolationVector = getRuleViolationVectorFromMessages(messagesAsXML);
		}
		logger.debug("ruleViolationVector = " + ruleViolationVector);
		return ruleViolationVector;
	}
	
	/**
	 * Uses the rule's own query text, so MedDRA and per-dataset handling follow the rule's flags.
	 */
	public Vector<RuleViolation> runXQuery(XQueryForValidation xqV, File defineXMLFile) {
		String xqueryString = null;
		xqueryString = xqV.getXQueryString();
		return runXQueryString(xqV, xqueryString, defineXMLFile);
	}
	
	// This function is used for testing XQuery on a file
	public Vector<RuleViolation> runXQueryOnFile(File xQueryFile, File defineXMLFile) {
		System.out.println("BaseX XQuery - Starting XQuery from file " + xQueryFile.getAbsolutePath());
		// Passing null for the rule means the query from the file always runs once and without
		// meddrabase.
		return runXQueryString(null, readXQueryFromFile(xQueryFile), defineXMLFile);
	}
	
	/**
	 * Any parse failure, such as a response that isn't well-formed XML, returns null.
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
	 * Rebuilds the file text line by line, adding the platform line separator after every line
	 * including the last; returns null when the file is missing or can't be read.
	 */
	private String readXQueryFromFile(File f) {
		String query = "";
        BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        String ls = System.getProperty("line.separator");
        try {
			while( ( line = reader.readLine() ) != null ) {
            stringBuilder.append( line );
            stringBuilder.append( ls );
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        query = stringBuilder.toString();
		return query;
	}
	
	public File getQueriesXMLFile() {
		return queriesXMLFile;
	}

	public void setQueriesXMLFile(File queriesXMLFile) {
		this.queriesXMLFile = queriesXMLFile;
	}

	/**
	 * Used only by runXQueryStringForSingleDatasets, which iterates the vector as given.
	 */
	public void setLoadedDatasets(Vector<String> loadedDatasets) {
		this.loadedDatasets = loadedDatasets;
	}

	/**
	 * Both run methods set this to the wrapped messages of the last run, even when parsing was
	 * skipped.
	 */
	public String getMessagesAsXML() {
		return messagesAsXML;
	}
}
