/*
 * Exposes several ways to run a validation XQuery against a define.xml file, and turns query
 * output given as XML into RuleViolation objects. runXQuery takes the query text from an
 * XQueryForValidation, and runXQueryOnFile reads it from a file. Both hand it to runXQueryString,
 * along with the rule object or null. getRuleViolationVectorFromMessages parses a message string
 * with a SAX RuleViolationXMLHandler. main runs the embedded library query and prints each
 * returned violation.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class XQueryValidationBaseXTest {

	private File queriesXMLFile;
	/**
	 * Accumulates message text; getMessages returns its current contents as one String.
	 */
	private StringBuffer messageBuffer = new StringBuffer();
	private Vector<String> selectedRules;
	private String messagesAsXML;
	private Vector<XQueryCDISCObject> queriesVector;
	private Vector<String> loadedDatasets;

	private static final String DRIVER = "org.basex.api.xqj.BXQDataSource"; // BaseX
	private JTextArea ta = null;

	static Logger logger = Logger.getLogger("MYLOGGER");
	private OptionsProperties props;

	/**
	 * The query declares $username and $password as external, so they must be bound before it
	 * runs. It sends an HTTP GET with Basic authentication through http:send-request and returns
	 * only the json child of the response.
	 */
	private static String cdiscLibraryXQueryString = "(: username and password are passed from external :)\r\n" +

        "declare variable $username external; \r\n" +

        "declare variable $password external; \r\n" +

        "let $query := 'https://library.cdisc.org/api/mdr/ct/packages/sendct-2018-09-28'\r\n" +

        "let $resp := http:send-request(" +

        "<http:request method='get' username='{$username}' password='{$password}' auth-method='Basic'/>, " +

        "$query) \r\n" +

        "return $resp/json";

    private String username = "user@company.example";
    private String password = "xxxx";

	public XQueryValidationBaseXTest() {

		props = OptionsProperties.getInstance();
	}

	/**
	 * Stores the text area in ta; the no-argument constructor leaves ta null, so code reading it
	 * must allow for that.
	 */
	public XQueryValidationBaseXTest(JTextArea ta) {
		props = OptionsProperties.getInstance();
		this.ta = ta;
	}

	public void setUserSelectedRules(Vector<String> selectedRules) {
		this.selectedRules = selectedRules;
	}

	public String getMessages() {

		return  messageBuffer.toString();
	}

	public Vector<RuleViolation> runXQueryString(XQueryForValidation validationQueryFile, String xqueryString, File defineXMLFile) {
		throw new Error("Unresolved compilation problems: \n\tThe method getCdiscLibraryUserName() is undefined for the type OptionsProperties\n\tThe method getCdiscLibraryPassword() is undefined for the type OptionsProperties\n\tThe method getCdiscLibraryUserName() is undefined for the type OptionsProperties\n\tThe method getCdiscLibraryPassword() is undefined for the type OptionsProperties\n");
	}

	public Vector<RuleViolation> runXQueryStringForSingleDatasets(XQueryForValidation validationQueryFile, String xqueryString, File defineXMLFile) {
		throw new Error("Unresolved compilation problems: \n\tThe method getCdiscLibraryUserName() is undefined for the type OptionsProperties\n\tThe method getCdiscLibraryPassword() is undefined for the type OptionsProperties\n\tThe method getCdiscLibraryUserName() is undefined for the type OptionsProperties\n\tThe method getCdiscLibraryPassword() is undefined for the type OptionsProperties\n");
	}

	/**
	 * Passes the rule object along with its own query text, so the rule's metadata stays with the
	 * run.
	 */
	public Vector<RuleViolation> runXQuery(XQueryForValidation validationQueryFile, File defineXMLFile) {

		String xqueryString = validationQueryFile.getXQueryString();
		return runXQueryString(validationQueryFile, xqueryString, defineXMLFile);
	}

	/**
	 * No rule object exists here, so null is passed. If the file cannot be read,
	 * readXQueryFromFile returns null and that null is passed on as the query text.
	 */
	public Vector<RuleViolation> runXQueryOnFile(File xQueryFile, File defineXMLFile) {

		System.out.println("BaseX XQuery - Starting XQuery from file " + xQueryFile.getAbsolutePath());
		String xqueryString = readXQueryFromFile(xQueryFile);

		return runXQueryString(null, xqueryString, defineXMLFile);
	}

	public File getQueriesXMLFile() {
		return queriesXMLFile;
	}

	public void setQueriesXMLFile(File queriesXMLFile) {
		this.queriesXMLFile = queriesXMLFile;
	}

	private Vector<RuleViolation> getRuleViolationVectorFromMessages(String messagesAsXML) {

		SAXParserFactory sfactory = SAXParserFactory.newInstance();

		// Turning off external general and parameter entities stops the parser from loading
		// resources named in the result XML. A factory that rejects either feature throws here,
		// and the catch lets parsing go ahead with its defaults.
		try {
			// do not resolve external entities in the query results
			sfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}

		// Any failure while creating the parser or parsing returns null instead of a partial
		// vector, so callers must check for null, as main does.
		try {

			SAXParser parser = sfactory.newSAXParser();
			RuleViolationXMLHandler handler = new RuleViolationXMLHandler();
			parser.parse(new InputSource(new StringReader(messagesAsXML)), handler);
			Vector<RuleViolation> ruleViolationVector = handler.getRuleViolationVector();
			return ruleViolationVector;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null if the file is missing or a read fails, otherwise the whole text.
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
		// Every line, including the last, gets the platform separator appended, so a file holding
		// "a" and "b" yields "a\nb\n" on Linux even without a final newline.
		String ls = System.getProperty("line.separator");
		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append(ls);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		query = stringBuilder.toString();
		return query;
	}

	public static void main(String[] args) {
		XQueryValidationBaseXTest v = new XQueryValidationBaseXTest();

		File rulesPath = new File("Validation_Rules_XQuery/SDTM_Rule_CDISC_TESTCD_not_OTHER.xq");
		File defineFile = new File("C:\\Smart_Submission_Dataset_Testfiles\\Files_from_LZZT_Pilot_2013_Dataset-XML_with_errors\\define_2_0.xml");

		// Runs the embedded query with no rule object, then prints the whole vector before listing
		// its entries.
		Vector<RuleViolation> ruleViolationVector = v.runXQueryString(null, cdiscLibraryXQueryString, defineFile);

		System.out.println("ruleViolationVector = " + ruleViolationVector);

		// A null vector means the results could not be parsed or produced, so only non-null
		// results are printed.
		if (ruleViolationVector != null) {

			for (RuleViolation ruleViolation : ruleViolationVector) {

				// Each violation prints as rule ID, record number and message, separated by single
				// spaces.
				System.out.println(ruleViolation.getRuleID()
						+ " "
						+ ruleViolation.getRecordNumber()

						+ " " + ruleViolation.getRuleViolationMessage());
			}

		}
	}

	public void setLoadedDatasets(Vector<String> loadedDatasets) {
		this.loadedDatasets = loadedDatasets;
	}



	public String getMessagesAsXML() {
		return messagesAsXML;
	}
}
