package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * All SAX parsing to be done of xml file with queries is done with this class
 * 
 * The file with queries is parsed with a SAX ParserFactory and Parser
 *
 */
public class XQueryReader {
	private File xqueryXMLFile;
	private Vector<XQueryForValidation> xQueryStringVector;
	private String xqueriesTitle = null;
	private String xqueriesTableTitle = null; // Title of a particular registry
	
	/*
	 * List with file names: contains all names of the xmlfiles that are selected for this validation. 
	 * Can be used in case of running a xquery against a specific xml file. 
	 * For instance, a remote web service run only needs to load the datasets which are necessary. The xquery could specify which dataset(s) is (are) required.
	 */
	private ArrayList<String> xmlFilesForValidation; 
	
	private boolean ignoreIGVersion = false;
	
	static Logger logger = Logger.getLogger("MYLOGGER");  
	
	
	public XQueryReader(File xqueryXMLFile){
		this.xqueryXMLFile = xqueryXMLFile;
	}
	
	/**
	 * Reads xmlfile with xqueries using SAX reader and stores a Vector with Xquery string objects
	 * On failure the Vector is set to null
	 */
	public void parseXQueryFile(){
		// Assumes the file passed to the constructor is not null.
		logger.debug("Starting parsing XQuery file = " + xqueryXMLFile.getName());
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler copies the IG flag and file list now, so setIgnoreIGVersion and
		// setFilesForValidation take effect only if called before this method.
		XQueryXMLFileHandler handler = new XQueryXMLFileHandler();
		handler.setIgnoreIGVersion(ignoreIGVersion);
		// Without a file list every rule is kept, so the handler is only given one that was set.
		if (this.xmlFilesForValidation != null) handler.setXMLFilesForValidation(this.xmlFilesForValidation);
		
		try
      {
          // Do not resolve external entities
          spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          // Features must be set on the factory before newSAXParser, because they apply only to
          // parsers created afterwards.
          spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          // This is an Apache parser feature. If the factory does not support it, setFeature
          // throws an exception that is caught below, and the vector ends up null.
          spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          SAXParser parser = spf.newSAXParser();
          parser.parse(xqueryXMLFile, handler);
          
          // Save the vector with XQuery String objects
          this.xQueryStringVector = handler.getXQueryStringVector();
          
          // Save the title which defines the collection
          this.xqueriesTitle = handler.getXqueriesTitle(); // Title of list with xqueries
          logger.debug("xqueriesTitle = " + xqueriesTitle);
          this.xqueriesTableTitle = handler.getTabTitle();

      }
      catch (ParserConfigurationException e) {
         // On any failure the vector becomes null, while the titles keep their earlier values,
         // which are null before the first successful parse. Callers must check for null.
         e.printStackTrace();
         xQueryStringVector = null;
         
      } catch (SAXException e) {         
         e.printStackTrace();
         xQueryStringVector = null;
      } catch (IOException ioe) {        
         ioe.printStackTrace();
         xQueryStringVector = null;
      }
		
	}
	
	
	/**
	 * Returns a Vector with XQueryStrings
	 * @return Vector<XQueryForValidation> Vector with XQueryStrings
	 */
	public Vector<XQueryForValidation> getXQueryVector(){
	   return this.xQueryStringVector;
	}
	
	/**
	 * Returns the XQueries Title
	 * @return String XQueries Title
	 */
	public String getXQueriesTitle(){
	   return this.xqueriesTitle;
	}
	
	/**
	 * Sets the file names used for the collection of instance files to validate. A xquery related specifically to
	 * any of the files will be executed. 
	 * @param xmlFilesForValidation
	 */
	public void setFilesForValidation(ArrayList<String> xmlFilesForValidation) {
	   // Stored by reference and handed to the handler on the next parse.
	   this.xmlFilesForValidation = xmlFilesForValidation;
	}
	
	public String getXqueriesTableTitle(){
	   return this.xqueriesTableTitle;
	}

   /**
    * Sets whether the IG version should be ignored for all rules. If set to true, it means all XQueries will be considered, irrespective of what version of the implementation guide it belongs to.
    * @param ignoreIGVersion
    */
   public void setIgnoreIGVersion(boolean ignoreIGVersion) {
      this.ignoreIGVersion = ignoreIGVersion;
   }
	
}
