/*
 * Turns the CDISC Library list of CT packages into a list of version ids. parse() builds a DOM
 * from the XML string, keeps each href that sits in a "packages" element and starts with the
 * package path, and stores the last path segment of each one. Parsing errors are logged, and the
 * list keeps whatever had been added before the failure.
 */
package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the CDISC Library list of CT packages. Each package is linked as
 * "/mdr/ct/packages/&lt;id&gt;"; the ids (e.g. "sdtmct-2023-12-15") are the CT versions.
 */
public class CDISCLibraryCDISCCTVersionsXMLParser 
{
	private String xml;
	private ArrayList<String> ctVersions = new ArrayList<String>();
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public CDISCLibraryCDISCCTVersionsXMLParser(String xml)
	{
		this.xml = xml;
	}
	
	/**
	 * Each call appends to the same list and nothing clears it, so a second call adds every id
	 * again.
	 */
	public void parse()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes parse throw. That error is caught below and leaves the list empty.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			NodeList hrefs = document.getElementsByTagName("href");
			for (int i = 0; i < hrefs.getLength(); i++)
			{
				Node parent = hrefs.item(i).getParentNode();
				String href = hrefs.item(i).getTextContent().trim();
				// For example, "/mdr/ct/packages/sdtmct-2023-12-15" yields "sdtmct-2023-12-15".
				if (parent instanceof Element && ((Element) parent).getTagName().equals("packages") && href.startsWith("/mdr/ct/packages/"))
					ctVersions.add(href.substring(href.lastIndexOf('/') + 1));
			}
		} catch (Exception e)
		{
			logger.error("Parsing Error = " + e.getMessage());
		}
	}
	
	/**
	 * This is the live list itself, so callers see later parse() results in it.
	 */
	public ArrayList<String> getCTVersions()
	{
		return ctVersions;
	}
}
