package com.calritro.xpt2datasetxml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

//reads file into a W3C DOM document
public class DOMReader {

	private File xmlFile;
	
	private Document doc = null;
	
	/**
	 * Parses the file namespace-aware. Returns null if the parser cannot be configured, the file
	 * cannot be read or the XML is not well-formed. In each case a message is printed to standard
	 * output instead of throwing.
	 */
	public Document getDOMDocument(File xmlFile)
	{

	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    
		factory.setNamespaceAware(true);
		Document doc = null;
		
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
			// Using factory get an instance of document builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			doc = docBuilder.parse(xmlFile);

		} catch (ParserConfigurationException pce) {
			System.out.println("ERROR: ParserConfigurationException");
		} catch (IOException ioe) {
			System.out.println("ERROR: could not read file: "+xmlFile.getAbsolutePath());
		} catch (SAXException se) {
			System.out.println("ERROR: SAXException when parsing file: "+xmlFile.getAbsolutePath());
		}
		
		return doc;
		
	}
	
}
