package com.calritro.smartsubmissiondatasetviewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Finds the stylesheet a define.xml refers to in its xml-stylesheet processing instruction
 * (before the root element). The href is resolved against the define.xml's folder.
 */
public class XMLProcessingInstructionRetriever {

	static Logger logger = Logger.getLogger("MYLOGGER");

	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*([\"'])(.*?)\\1");

	private File xmlFile;

	public XMLProcessingInstructionRetriever(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	/**
	 * Returns the stylesheet file of the first xml-stylesheet instruction, or null when there is none
	 * or the file cannot be read.
	 */
	public File getStylesheetFile() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = new FileInputStream(xmlFile)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				while (reader.hasNext()) {
					int event = reader.next();
					if (event == XMLStreamConstants.START_ELEMENT) return null;
					if (event == XMLStreamConstants.PROCESSING_INSTRUCTION && "xml-stylesheet".equals(reader.getPITarget())) {
						Matcher m = HREF.matcher(reader.getPIData());
						if (!m.find()) return null;
						File stylesheet = new File(m.group(2));
						if (!stylesheet.isAbsolute()) stylesheet = new File(xmlFile.getAbsoluteFile().getParentFile(), m.group(2));
						return stylesheet;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			logger.error("Cannot read the processing instructions of " + xmlFile + ": " + e.getMessage());
		}
		return null;
	}
}
