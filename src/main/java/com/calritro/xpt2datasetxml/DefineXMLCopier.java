/*
 * Copies a define XML file into an output directory by streaming it through a SAX parser into
 * DefineXMLCopyHandler, which rewrites the content as it goes. copyDefineXML builds a
 * namespace-aware parser with external entities turned off, passes the zip and JSON flags to the
 * handler, registers the handler for comments, and gives it a namespace-to-prefix map that depends
 * on the define version selected in OptionsProperties. setZipOptionSelected and setForDatasetJSON
 * must be called before copyDefineXML, because their values reach the handler only there. Failures
 * are printed rather than thrown.
 */
package com.calritro.xpt2datasetxml;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class DefineXMLCopier {

	private File defineFile;
	private File outputDirectory;
	@SuppressWarnings("unused")
	private String defineVersion;
	private OptionsProperties options;
	private boolean zipOptionSelected=false;
	private boolean isForDatasetJSON=false;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	private SAXParser saxParser;
	
	public DefineXMLCopier(File defineFile, File outputDirectory) {
		this.defineFile = defineFile;
		this.outputDirectory = outputDirectory;
		options = OptionsProperties.getInstance();
	}
	
	public void copyDefineXML() {

		//parse file with SAX and write a copy to the output directory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is required because the handler chooses element and attribute
		// prefixes by namespace URI and reads def attributes by URI.
		spf.setNamespaceAware(true);
		
		try {
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Using factory get an instance of SAX parser
			saxParser = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Without a parser nothing is parsed, so startDocument never runs and no output file
			// is created.
			return;
		} catch (SAXException e) {
			e.printStackTrace();
			return;
		}	

		// "ODM" is the root element name, so the handler writes all namespace declarations on the
		// ODM start tag.
		DefineXMLCopyHandler handler = new DefineXMLCopyHandler(defineFile, outputDirectory, "ODM");
		handler.setZipOptionSelected(this.zipOptionSelected);
	    handler.setForDatasetJSON(this.isForDatasetJSON);

		//register the handler as lexical handler so that comments are copied too
		try {
			XMLReader xmlReader = saxParser.getXMLReader();
			// If this registration fails, parsing still goes ahead, but comment() is never called
			// and comments are left out of the copy.
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",handler);
		    } catch (SAXNotRecognizedException e1) {
	        e1.printStackTrace();
	    } catch (SAXNotSupportedException e1) {
	        e1.printStackTrace();
	    } catch (SAXException e) {
	        e.printStackTrace();
	    }
	    //end lexical handler support

	    HashMap<String,String> namespacePrefixHashMap = new HashMap<String,String>();
	    
	    // The ODM namespace maps to null, so the handler writes ODM elements without a prefix and
	    // declares that namespace as the default one. If the version matches none of the three
	    // branches, only the xlink and xml entries below exist.
	    if(options.getDefineVersion()==options.define_version_1) {
	    	namespacePrefixHashMap.put("http://www.cdisc.org/ns/def/v1.0","def");
		    namespacePrefixHashMap.put("http://www.cdisc.org/ns/odm/v1.2",null);
	    } else if(options.getDefineVersion()==options.define_version_2_0) {
	    	namespacePrefixHashMap.put("http://www.cdisc.org/ns/def/v2.0","def");
		    namespacePrefixHashMap.put("http://www.cdisc.org/ns/odm/v1.3",null);
	    } else if(options.getDefineVersion()==options.define_version_2_1) {
	    	namespacePrefixHashMap.put("http://www.cdisc.org/ns/def/v2.1","def");
		    namespacePrefixHashMap.put("http://www.cdisc.org/ns/odm/v1.3",null);
	    }
	    namespacePrefixHashMap.put("http://www.w3.org/1999/xlink","xlink");
	    namespacePrefixHashMap.put("http://www.w3.org/XML/1998/namespace","xml");
	    handler.setNamespacePrefixHashMap(namespacePrefixHashMap);
	    
		try {
			// Errors are printed, not rethrown, so the caller cannot tell from this method whether
			// the copy completed. Because every write is flushed, a partly written file can remain
			// after an error.
			saxParser.parse(defineFile, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public boolean isZipOptionSelected() {
		return zipOptionSelected;
	}

	public void setZipOptionSelected(boolean zipOptionSelected) {
		this.zipOptionSelected = zipOptionSelected;
	}

	public void setForDatasetJSON(boolean isForDatasetJSON) {
		this.isForDatasetJSON = isForDatasetJSON;
	}

	
}
