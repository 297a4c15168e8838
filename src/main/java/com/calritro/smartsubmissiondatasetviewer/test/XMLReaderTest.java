/*
 * Sets up log4j output, parses a define file with VTDDefineParser into variable definitions, and
 * logs their count and each dataset name. It then streams a dataset XML file through a SAX parser
 * whose content handler is an SDTMXMLDefaultHandler holding those definitions. createLogger runs
 * first so that the debug and info calls reach both the file and the console. A parse failure
 * prints only the exception type.
 */
package com.calritro.smartsubmissiondatasetviewer.test;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SDTMXMLDefaultHandler;
import com.calritro.smartsubmissiondatasetviewer.VTDDefineParser;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Small test program to test the XML reader
 */
public class XMLReaderTest {
	
	/**
	 * log4j returns the same logger for the same name, so appenders added here also receive
	 * messages from other classes that ask for MYLOGGER.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");
	private Level defaultLevel = Level.DEBUG;

	public XMLReaderTest(){
		
		System.out.println("Starting");
		createLogger();
		
		//ADAMStuff
		String fileNameDefine = "C:\\CDISC_SDTM_XML_Standard\\Files_from_LZZT_Trial_2013_ADaM\\define.xml";
		String fileName = "C:\\CDISC_SDTM_XML_Standard\\Files_from_LZZT_Trial_2013_ADaM\\ADLBC.xml";
		
		VTDDefineParser defineParser = new VTDDefineParser(new File(fileNameDefine));
		Vector<CDISCVariableDefinition> sdtmVariableDefinitions = defineParser.parseDefineFile();
		logger.debug("# of SDTM Variable definitions = " + sdtmVariableDefinitions.size());
		
		for (CDISCVariableDefinition def : sdtmVariableDefinitions){
			logger.info(def.getDatasetName());
		}
		
			SAXParserFactory sfactory = SAXParserFactory.newInstance();
			try {

					SAXParser parser = sfactory.newSAXParser();
					XMLReader xmlparser = parser.getXMLReader();
					
					SDTMXMLDefaultHandler handler = new SDTMXMLDefaultHandler();
					// The handler gets the definitions before parse starts, because it receives
					// its element callbacks during the parse call.
					handler.setSdtmVariables(sdtmVariableDefinitions);
					
					xmlparser.setContentHandler(handler);
					xmlparser.parse(new InputSource(fileName));
					
			} catch (ParserConfigurationException pe) {
				System.out.println("ParserConfigurationException");
			} catch (SAXException se) {
				System.out.println("SAXException");
			} catch (IOException ioe) {
				System.out.println("IO Exception");
			}
		System.out.println("Done");
	}
	
	public static void main(String[] args) {
		XMLReaderTest test = new XMLReaderTest();
	}
	
	private void createLogger(){
		Calendar rightNow = Calendar.getInstance();
		
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");
		
		//create log file
		FileAppender file_appender = null;
		//second parameter indicates if file has to be kept or overwritten
		String logfileName = "SmartSDTMViewer_LOG_";
		// Calendar.MONTH counts from 0, so 1 is added and January prints as 1. No field is
		// zero-padded, so minute 5 prints as 5, not 05.
		logfileName += rightNow.get(Calendar.YEAR) + "_" + (rightNow.get(Calendar.MONTH) + 1) + 
				"_" + rightNow.get(Calendar.DAY_OF_MONTH);
		logfileName += "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "-" + rightNow.get(Calendar.MINUTE) + "-" + rightNow.get(Calendar.SECOND);
		logfileName += ".txt";
		//append path for log files
		logfileName = "logs" + File.separator + logfileName;
		System.out.println("logging goes to: " + logfileName);
		try {
			// Passing false overwrites any existing file of the same name instead of appending to
			// it.
			file_appender = new FileAppender(layout, logfileName, false);
		} catch (Exception e) {
			System.out.println("ERROR: Cannot create log file " + logfileName);
		}
	
		logger.addAppender(file_appender);

		// Both appenders share one layout, so file and console lines look alike: ISO 8601 time, a
		// level padded to five characters, then the message.
		logger.addAppender(new ConsoleAppender(layout, "System.out"));
		
		// DEBUG lets the definition count, which is logged at debug level, through along with the
		// info lines.
		logger.setLevel(defaultLevel);
	}
}
