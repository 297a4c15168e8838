/*
 * A SAX handler that records the standard name, standard version and define version while a
 * define.xml is parsed; callers read them through the getters afterwards. It matches on localName
 * and namespace URI, so it expects a namespace-aware parser. For define 2.1, a Standard element of
 * type IG overrides the values taken from MetaDataVersion.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DefineXMLFastDefaultHandler extends DefaultHandler {

	static Logger logger = Logger.getLogger("MYLOGGER");
	private String standardName;
	private String standardVersion;
	private String defineVersion;
	private String defineNamespace = "http://www.cdisc.org/ns/def/v2.0";
	private String define21Namespace = "http://www.cdisc.org/ns/def/v2.1";
	// MetaDataVersion is an ODM element (ODM 1.2 for define 1.0, ODM 1.3 for 2.0 and 2.1)
	private String odmNamespacePrefix = "http://www.cdisc.org/ns/odm/";

	private OptionsProperties props;

	@Override
	public void startDocument() {
		// The define version from the shared options decides the namespace for the MetaDataVersion
		// attributes. A value of 1 switches to the v1.0 namespace, and any other value keeps v2.0.
		props = OptionsProperties.getInstance();
		logger.debug("Starting DefineXMLFastDefaultHandler - props.getDefineVersion = " + props.getDefineVersion());
		if (props.getDefineVersion() == 1) {
			defineNamespace = "http://www.cdisc.org/ns/def/v1.0";
		}
	}

	@Override
	public void startElement(String nsURI, String localName, String qName, Attributes attrs)
			throws SAXException {

		if (localName.equals("ODM")) {

		} else if (localName.equals("MetaDataVersion") && nsURI.startsWith(odmNamespacePrefix)) {

			standardName = attrs.getValue(defineNamespace, "StandardName");
			standardVersion = attrs.getValue(defineNamespace, "StandardVersion");
			// This attribute is read by its qualified name, so it is found only when the document
			// uses the def prefix.
			defineVersion = attrs.getValue("def:DefineVersion");
			logger.debug("Standard from define.xml 2.0 = " + standardName + " - standard version = " + standardVersion);
			logger.debug("Define.xml has version = " + defineVersion);
		} else if (localName.equals("Standard") && nsURI.equals(define21Namespace)) {
			String standardType = attrs.getValue("Type");
			String name = attrs.getValue("Name");
			String version = attrs.getValue("Version");
			logger.debug("Standard element - standardType = " + standardType + " - name = " + name + " - version = " + version);
			if ((standardType != null)) {
				// Only IG standards named SDTMIG, SENDIG or ADaMIG are kept, and a later matching
				// Standard element replaces an earlier one.
				if ( standardType.equals("IG") && (name.equals("SDTMIG") || name.equals("SENDIG") || (name.equals("ADaMIG")))) {
					standardName = name;
					standardVersion = version;
					logger.debug("DefineXMLFastDefaultHandler: registering IG Name = " + standardName + " - version = " + standardVersion);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

	}

	/**
	 * This stays null until the parse reaches a MetaDataVersion or a matching Standard element.
	 */
	public String getStandardName() {
		return standardName;
	}



	public String getStandardVersion() {
		return standardVersion;
	}

	public String getDefineVersion() {
		return defineVersion;
	}

}
