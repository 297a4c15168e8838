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
 * Parses the CDISC Library XML of one codelist of a CT package: its "extensible" flag and the
 * submission values of its terms.
 */
public class CDISCLibraryCDISCCodeListXMLParser 
{
	private String xml;
	private ArrayList<String> allowedCodeListValues = new ArrayList<String>();
	private boolean extensibleCodeList = false;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * @param xml the codelist XML, may be null (parse() then finds nothing)
	 */
	public CDISCLibraryCDISCCodeListXMLParser(String xml)
	{
		this.xml = xml;
	}
	
	public void parse()
	{
		if (xml == null)
			return;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element root = document.getDocumentElement();
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("extensible"))
					extensibleCodeList = child.getTextContent().trim().equalsIgnoreCase("true");
			}
			// The codelist's own submissionValue is a child of the root; the terms' values lie deeper.
			NodeList values = root.getElementsByTagName("submissionValue");
			for (int i = 0; i < values.getLength(); i++)
			{
				if (values.item(i).getParentNode() != root)
					allowedCodeListValues.add(values.item(i).getTextContent().trim());
			}
		} catch (Exception e)
		{
			logger.error("Parsing Error = " + e.getMessage());
		}
	}
	
	/**
	 * Never null.
	 */
	public ArrayList<String> getAllowedCodeListValues()
	{
		return allowedCodeListValues;
	}
	
	public boolean isExtensibleCodeList()
	{
		return extensibleCodeList;
	}
}
