/*
 * Reads a define.xml chosen in a Swing window, builds dataset and variable metadata from it, and
 * writes one Dataset-XML file for each SAS transport file it can locate. init() sets up logging
 * once, polls the GUI every 500 ms until Start is pressed, blocks the GUI and calls
 * startConversion(). startConversion() copies define.xml and its non-XPT siblings to the output
 * directory, parses the DOM and fills a DefineXMLProperties with DataSet and ValueListSet objects.
 * generateXMLFiles() then wraps each converter run in an ODM header and a ClinicalData or
 * ReferenceData element, optionally zips the result and resets the GUI. The fields defineFile,
 * defineDOMDoc, xpath, context and defProps carry state between these steps, so generateXMLFiles()
 * only works after startConversion() has filled them.
 */
package com.calritro.xpt2datasetxml;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.utils.FileZipper;
import com.calritro.xpt2datasetxml.sas2xml.SAS2XMLConverter;
import com.calritro.xpt2datasetxml.swingappender.SwingAppender;
import com.calritro.xpt2datasetxmljson.gui.XPT2DatasetXML_GUI;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance owns one GUI window; the per-run fields below are reassigned on every Start, so a
 * later run does not reuse the DOM or defProps of an earlier one.
 */
public class XPT2DatasetXML_Main {

	/**
	 * Sets up the UI and triggers Define.XML reading and SAS transport file transformation.
	 */

	private File defineFile = null;
	/**
	 * Path of the define.xml copy in the output directory; its parent directory is where
	 * generateXMLFiles() places every generated .xml file.
	 */
	private File defineXMLFileForDatasetXML = null;
	private Document defineDOMDoc; // the parsed DOM Doc object
	/**
	 * Shared with xpath; the define version set on it in startConversion() decides which namespace
	 * URI the def prefix resolves to, and so which ArchiveLocationID attribute is found.
	 */
	private ODMNamespaceContext context;
	private XPath xpath;
	/**
	 * Collects the datasets, value lists and error and warning counts of one run;
	 * generateXMLFiles() reads it and hands it to each converter.
	 */
	private DefineXMLProperties defProps;
	private String odmVersion = "1.3.1";
	private XPT2DatasetXML_GUI gui;
	/**
	 * Read only by createLogger(), so main() must set it before the first init(); strings other
	 * than the listed Log4j level names leave the level at DEBUG.
	 */
	private String logLevelUser = null;
	private String logfileName;
	/**
	 * Static and looked up by name, so every instance writes to the same Log4j logger.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");
	private JTextPane logTextPane;
	/**
	 * Guards createLogger() so that init(), which is re-entered after a rejected define file, does
	 * not attach its appenders a second time.
	 */
	private boolean hasLoggerCreated = false;
	/**
	 * Singleton options; startConversion() writes the chosen define version into it before reading
	 * the file.
	 */
	OptionsProperties options = OptionsProperties.getInstance();

	/**
	 * The GUI exists from construction, but no appenders are attached until init() runs
	 * createLogger().
	 */
	public XPT2DatasetXML_Main() {
		gui = new XPT2DatasetXML_GUI();
	}

	/**
	 * Called from main() while parsing the command line, before init().
	 */
	private void setLogLevelUser(String logLevelUser) {
		this.logLevelUser = logLevelUser;
	}

	/**
	 * Creates the logger once, waits for the GUI, blocks it, then converts. It is also re-entered
	 * from startConversion() when define.xml is missing or has no ItemGroupDef.
	 */
	public void init() {

		/*
		 * Initialize Log4j logs
		 */
		if ((logger == null) || (!hasLoggerCreated)) {
			// Needs the GUI built in the constructor, because the Swing appender writes into the
			// GUI's text pane.
			createLogger();
		}

		// Cleared so that each run takes its define file from the GUI's current selection.
		defineFile = null;

		/*
		 * waits until event on GUI is triggered, e.g. Start button is pressed
		 */
		while (!gui.isStartButtonPressed()
				|| ((gui.getDefineFile() == null)
						&& (gui.getOutputDirectory() == null))) {

			// The loop exits once Start is pressed and at least one of define file or output
			// directory is set; Start with neither keeps polling, while Start with only an output
			// directory exits and leaves startConversion() to handle the missing define file.
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				// An interruption is only reported, and polling goes on.
				System.out.println("Thread sleep was interrupted");
			}
		}

		// Called after Start is seen and before startConversion() reads the GUI's selections.
		gui.block();

		// proceed...
		startConversion();
	}

	/**
	 * Reads define.xml into the DOM, builds one DataSet per ItemGroupDef whose XPT file is found
	 * and one ValueListSet per ValueListDef, then generates the output files; it re-enters init()
	 * instead when define.xml is missing or has no ItemGroupDef.
	 */
	public void startConversion() {

		int listIndex;

		// Read again here because init() only checked that a define file or an output directory
		// exists.
		this.defineFile = gui.getDefineFile();
		// Start was pressed with an output directory but no existing define.xml: wait for a new
		// Start, as for a define.xml without ItemGroupDef below.
		if (defineFile == null) {
			gui.reset();
			this.init();
			return;
		}
		// Compared against "1.0", "2.0" and "2.1"; any other string leaves the stored define
		// version unchanged.
		String defineVersionGUI = gui.getDefineVersion();

		// set define version
		if (defineVersionGUI.equals("1.0"))
			options.setDefineVersion(options.define_version_1);
		else if (defineVersionGUI.equals("2.0"))
			options.setDefineVersion(options.define_version_2_0);
		else if (defineVersionGUI.equals("2.1"))
			options.setDefineVersion(options.define_version_2_1);

		// A null XPT directory selects the ArchiveLocationID path below; a non-null one switches
		// to matching file names.
		File xptFileDirectory = gui.getXPTDirectory();

		logger.info("Starting reading define.xml file = "
				+ defineFile.getAbsolutePath());

		/*
		 * Copy the define.xml file into the output directory
		 */
		DefineXMLCopier copier = new DefineXMLCopier(defineFile,
				gui.getOutputDirectory());
		// The zip choice must reach the copier before copyDefineXML() runs.
		copier.setZipOptionSelected(gui.isZipOptionSelected());
		copier.copyDefineXML();

		// Its parent is the output directory, which generateXMLFiles() uses as the target for
		// every dataset file.
		this.defineXMLFileForDatasetXML = new File(gui.getOutputDirectory()
				+ "/" + defineFile.getName());

		// copy other "non-core" files (like stylesheets) to the output directory if such files exist
		File[] directoryListing = defineFile.getParentFile().listFiles();
		// listFiles() returns null when the parent is not a readable directory, in which case
		// nothing extra is copied.
		if (directoryListing != null) {
			for (File child : directoryListing) {
				// Every sibling except define.xml itself and files ending exactly in .xpt or .XPT
				// is copied, so a name such as dm.Xpt would be copied as well.
				if ((!child.getAbsolutePath()
						.equals(defineFile.getAbsolutePath()))
						&& (!child.getName().endsWith(".xpt"))
						&& (!child.getName().endsWith(".XPT"))) {
					String destinationPath = gui.getOutputDirectory() + "/"
							+ child.getName();
					try {
						// copyFile() returns without copying when source and target are the same
						// canonical file, so choosing the define directory as output directory
						// copies nothing.
						copyFile(child, new File(destinationPath));
					} catch (IOException e) {
						// A failed copy is logged and the remaining siblings are still copied.
						logger.error("Copy file to new directory failed, file = "
								+ child.getAbsolutePath());
					}
				}
			}
		}
		/*
		 * Instantiate DOMReader
		 */

		DOMReader reader = new DOMReader();

		// Every XPath query in this method runs against this one DOM.
		this.defineDOMDoc = reader.getDOMDocument(defineFile);

		xpath = XPathFactory.newInstance().newXPath();
		context = new ODMNamespaceContext();
		xpath.setNamespaceContext(context);

		// Add schema and namespace info depending on define version
		if (defineVersionGUI.equals("2.0")) {
			// For "1.0" neither branch runs and the context keeps its own defaults.
			context.setOdmVersion("1.3");
			context.setDefineVersion("2.0");
		} else if (defineVersionGUI.equals("2.1")) {
			context.setOdmVersion("1.3");
			context.setDefineVersion("2.1");
		}

		NodeList itemGroupDefNodeList = null;
		Node itemGroupDefNode = null;
		NodeList itemGroupDefChildren = null;
		Node itemGroupDefChildNode = null;
		Node itemDefNode = null;
		String xpathExpression = "";
		String studyOID = null;
		String metaDataVersionOID = null;
		Node studyNode = null;
		Node metaDataVersionNode = null;
		NodeList valueListDefNodes = null;

		/*
		 * <Study> OID
		 */
		xpathExpression = "//odm:Study[1]";
		try {
			// With NODE the result is the first match in document order, or null when none exists.
			studyNode = (Node) xpath.evaluate(xpathExpression, defineDOMDoc,
					XPathConstants.NODE);
		} catch (XPathException xpe) {
			catchXPathExpressionException(xpathExpression);
		}

		// Without a Study element or its OID, studyOID stays null and the log line below prints it
		// as "null".
		if (studyNode != null) {
			if (studyNode.getAttributes().getNamedItem("OID") != null) {
				studyOID = studyNode.getAttributes().getNamedItem("OID")
						.getNodeValue();
			} else
				logger.error("No Study element found in define.xml");
		}

		/*
		 * <MetaDataVersion> OID
		 */
		xpathExpression = "//odm:MetaDataVersion[1]";
		try {
			metaDataVersionNode = (Node) xpath.evaluate(xpathExpression,
					defineDOMDoc, XPathConstants.NODE);
		} catch (XPathException xpe) {
			catchXPathExpressionException(xpathExpression);
		}

		if (metaDataVersionNode != null) {
			if (metaDataVersionNode.getAttributes().getNamedItem("OID") != null) {
				metaDataVersionOID = metaDataVersionNode.getAttributes()
						.getNamedItem("OID").getNodeValue();
			} else
				logger.error("No MetaDataVersion element found in define.xml");
		}

		logger.info("Study-OID = " + studyOID + " - MetaDataVersion-OID = "
				+ metaDataVersionOID);

		// instantiate DefineXMLProperties and pass these parameters
		this.defProps = new DefineXMLProperties(studyOID, metaDataVersionOID);

		/*
		 * <ItemGroupDef>
		 */
		xpathExpression = "//odm:ItemGroupDef";
		itemGroupDefNodeList = null;
		try {
			// The node set is in document order, and datasets are added to defProps in that order.
			itemGroupDefNodeList = (NodeList) xpath.evaluate(xpathExpression,
					defineDOMDoc, XPathConstants.NODESET);
		} catch (XPathException xpe) {
			catchXPathExpressionException(xpathExpression);
		}
		logger.info("define.xml: # of ItemGroupDef elements = "
				+ itemGroupDefNodeList.getLength());

		// With no ItemGroupDef the GUI is reset and init() waits for a new Start; the return after
		// init() stops the rest of this run from continuing with an empty dataset list.
		if (itemGroupDefNodeList.getLength() < 1) {
			logger.error("This file does not seem to be a valid define.xml v."
					+ defineVersionGUI + " file");
			logger.warn("Are you sure you selected the correct version of define.xml?");
			gui.reset();
			this.init();
			return;
		}

		// Each ItemGroupDef yields at most one DataSet; groups whose XPT file cannot be located
		// are skipped with a warning.
		for (listIndex = 0; listIndex < itemGroupDefNodeList.getLength(); listIndex++) {

			itemGroupDefNode = itemGroupDefNodeList.item(listIndex);

			String itemGroupOID = null;
			String itemGroupName = null;
			String archiveLocationID = null;

			if (itemGroupDefNode.getAttributes().getNamedItem("OID") != null)
				itemGroupOID = itemGroupDefNode.getAttributes()
						.getNamedItem("OID").getNodeValue();
			if (itemGroupDefNode.getAttributes().getNamedItem("Name") != null)
				itemGroupName = itemGroupDefNode.getAttributes()
						.getNamedItem("Name").getNodeValue();
			// The attribute is looked up by the def namespace URI from the context, so it depends
			// on the version set above.
			if (itemGroupDefNode
					.getAttributes()
					.getNamedItemNS(context.getNamespaceURI("def"),
							"ArchiveLocationID") != null)
				archiveLocationID = itemGroupDefNode
						.getAttributes()
						.getNamedItemNS(context.getNamespaceURI("def"),
								"ArchiveLocationID").getNodeValue();
			/*
			 * Extract SAS XPT filename in the order of listed (!) ItemGroupDef OIDs
			 */
			String sasFileLocation = null;
			File sasXMLFile = null;

			if (xptFileDirectory != null) {
				// get SAS transport file that matches the name

				for (File f : xptFileDirectory.listFiles()) {
					// The first XPT file whose base name equals the group Name, ignoring case,
					// wins; for example dm.XPT matches Name="DM".
					if (f.getName().endsWith(".xpt")
							|| f.getName().endsWith(".XPT")) {
						// remove file extension
						String fileNameWithoutExtension = f.getName()
								.replaceFirst("[.][^.]+$", "");
						if (fileNameWithoutExtension.toUpperCase().equals(
								itemGroupName.toUpperCase())) {
							sasXMLFile = f;
							logger.info("Detected SAS XPT file = "
									+ sasXMLFile.getAbsolutePath());
							break;
						}
					}
				}

			} else {
				// Without an XPT directory the file can only be found through the group's
				// ArchiveLocationID and its def:leaf.
				if (archiveLocationID == null) {
					logger.warn("PROBLEM: No ArchiveLocationID given for define.xml ItemGroupDef with OID = "
							+ itemGroupOID + " und Name = " + itemGroupName);
					logger.warn("PROBLEM: Cannot transform for Domain = "
							+ itemGroupName);
					continue;
				}

				// The href of the def:leaf whose ID equals the ArchiveLocationID holds the file
				// path relative to define.xml.
				xpathExpression = "//def:leaf[@ID='" + archiveLocationID
						+ "']/@xlink:href";

				try {
					// With STRING the result is an empty string when no leaf matches, which the
					// blank check below catches.
					sasFileLocation = (String) xpath.evaluate(xpathExpression,
							defineDOMDoc, XPathConstants.STRING);

				} catch (XPathExpressionException xpe) {
					catchXPathExpressionException(xpathExpression);

				}
				if (sasFileLocation == null
						|| sasFileLocation.trim().length() == 0) {
					logger.warn("PROBLEM: No def:leaf found for ArchiveLocationID = "
							+ archiveLocationID);
					logger.warn("PROBLEM: Cannot transform for Domain = "
							+ itemGroupName);
					continue;
				}
				// The href is resolved against define.xml's directory; define.xml in /s with href
				// dm.xpt gives /s/dm.xpt.
				sasFileLocation = defineFile.getParentFile().toString()
						+ File.separator + sasFileLocation;
				logger.debug("sasFileLocation as string = " + sasFileLocation);

				try {
					// Constructing a File does not check the path; existence is checked further
					// down.
					sasXMLFile = new File(sasFileLocation);

				} catch (Exception e) {
					logger.error("No file for location = " + sasFileLocation);
					continue;
				}
				logger.debug("file size = " + sasXMLFile.length());
			}

			/*
			 * get <ItemDef> childnodes
			 */

			if (sasXMLFile == null) {
				// On the directory path this means no XPT file name matched the group Name.
				logger.warn("No SAS XPT files could be found for dataset with name: "
						+ itemGroupName);
				continue;
			} else if (!sasXMLFile.exists()) {
				logger.warn("SAS XPT file cannot be found at: "
						+ sasXMLFile.getAbsolutePath());
				continue;
			}

			String itemOID;
			SDTMVariable var;

			// create data set
			DataSet ds = new DataSet(itemGroupOID, itemGroupName, sasXMLFile);
			// The dataset is registered before its variables are read, so a group without usable
			// ItemRefs is still registered.
			defProps.addDataSet(ds);

			itemGroupDefChildren = itemGroupDefNode.getChildNodes();
			for (int j = 0; j < itemGroupDefChildren.getLength(); j++) {
				itemGroupDefChildNode = itemGroupDefChildren.item(j);

				// Only child elements named ItemRef are used; text and whitespace nodes never
				// match this name.
				if (itemGroupDefChildNode.getNodeName().equals("ItemRef")) {

					itemOID = null;

					if (itemGroupDefChildNode.getAttributes().getNamedItem(
							"ItemOID") != null)
						itemOID = itemGroupDefChildNode.getAttributes()
								.getNamedItem("ItemOID").getNodeValue();
					else
						continue;
					if ((itemOID == null) || (itemOID.trim().length() <= 0))
						continue;

					itemDefNode = null;
					// Each ItemRef triggers a search of the whole document for its ItemDef.
					xpathExpression = "//odm:ItemDef[@OID='" + itemOID + "']";

					try {
						itemDefNode = (Node) xpath.evaluate(xpathExpression,
								defineDOMDoc, XPathConstants.NODE);
					} catch (XPathExpressionException xpe) {
						catchXPathExpressionException(xpathExpression);

					}

					// An ItemRef without a matching ItemDef is logged and adds no variable.
					if (itemDefNode != null) {
						String itemName = null;
						if (itemDefNode.getAttributes().getNamedItem("Name") != null)
							itemName = itemDefNode.getAttributes().getNamedItem(
									"Name").getNodeValue();

						if ((itemName == null) || (itemName.trim().length() == 0))
							logger.error("ItemDef with OID = " + itemOID
									+ " does not have a valid Name attribute");

						// A blank Name, already logged above, skips the variable.
						if (itemOID == null || itemName == null
								|| itemOID.trim().length() <= 0
								|| itemName.trim().length() <= 0)
							continue;
						else {
							// The domain is stored upper-cased, matching the case-insensitive file
							// match above.
							var = new SDTMVariable(itemOID, itemName,
									itemGroupName.toUpperCase());

							// A non-numeric Length throws NumberFormatException, which is not
							// caught in this method.
							if (itemDefNode.getAttributes().getNamedItem(
									"Length") != null)
								var.setLength(new Integer(itemDefNode
										.getAttributes().getNamedItem("Length")
										.getNodeValue()));

							// set Numeric property
							if (itemDefNode.getAttributes().getNamedItem(
									"DataType") != null
									&& itemDefNode.getAttributes()
											.getNamedItem("DataType")
											.getNodeValue().equals("integer")) {
								// Both integer and float mark the variable as numeric; any other
								// DataType leaves the SDTMVariable default.
								var.setNumeric(true);
							} else if (itemDefNode.getAttributes().getNamedItem(
									"DataType") != null
									&& itemDefNode.getAttributes()
											.getNamedItem("DataType")
											.getNodeValue().equals("float")) {
								var.setNumeric(true);

								// get number of significant digits
								if (itemDefNode.getAttributes().getNamedItem(
										"SignificantDigits") != null) {
									String significantDigitsString = itemDefNode
											.getAttributes()
											.getNamedItem("SignificantDigits")
											.getNodeValue();
									logger.debug("Variable = " + var.getName()
											+ " - significantDigitsString = "
											+ significantDigitsString);
									// Stays -1 when the attribute does not parse and is still set
									// on the variable; for example SignificantDigits="2.5" results
									// in -1.
									int significantDigits = -1;
									try {
										significantDigits = new Integer(
												significantDigitsString);
									} catch (Exception e) {
										logger.error(significantDigitsString
												+ " is not a valid value for a SignificantDigits attribute for ItemDef with OID "
												+ itemOID);
									}

									var.setSignificantDigits(significantDigits);
									logger.debug("Variable = " + var.getName()
											+ " - SignificantDigits set to  = "
											+ var.getSignificantDigits());
								}
							}

							ds.addSDTMVariable(var);
						}
					} else
						logger.error("No ItemDef found with OID = " + itemOID);
				}

			}

		} // end of loop over all <ItemGroupDef>

		// Look further for <ValueListDef>s
		xpathExpression = "//def:ValueListDef";
		valueListDefNodes = null;
		try {
			valueListDefNodes = (NodeList) xpath.evaluate(xpathExpression,
					defineDOMDoc, XPathConstants.NODESET);
		} catch (XPathExpressionException xpe) {
			catchXPathExpressionException(xpathExpression);
		}

		// Value-list variables get a null domain, since a ValueListDef is not tied to one
		// ItemGroupDef.
		if (valueListDefNodes != null) {
			for (int i = 0; i < valueListDefNodes.getLength(); i++) {

				Node valueListDefNode = valueListDefNodes.item(i);
				// getAttribute() returns an empty string when OID is absent, so such a set is
				// created with an empty OID.
				String valueListOID = ((Element) valueListDefNode)
						.getAttribute("OID");

				ValueListSet vls = new ValueListSet(valueListOID);
				defProps.addValueListSet(vls);

				NodeList valueListDefChildNodes = valueListDefNode
						.getChildNodes();
				for (int j = 0; j < valueListDefChildNodes.getLength(); j++) {

					Node valueListDefChildNode = valueListDefChildNodes.item(j);
					if (valueListDefChildNode.getNodeType() == Node.ELEMENT_NODE) {
						if (valueListDefChildNode.getNodeName().equals(
								"ItemRef")) {
							// An absent ItemOID comes back as an empty string and is skipped.
							String itemOID = ((Element) valueListDefChildNode)
									.getAttribute("ItemOID");
							if (itemOID == null || itemOID.length() <= 0)
								continue;

							xpathExpression = "//odm:ItemDef[@OID='" + itemOID
									+ "']";
							itemDefNode = null;
							try {
								itemDefNode = (Node) xpath.evaluate(
										xpathExpression, defineDOMDoc,
										XPathConstants.NODE);
							} catch (XPathExpressionException xpe) {
								catchXPathExpressionException(xpathExpression);
							}
							if (itemDefNode != null) {

								// now we can create the SDTMVariable

								String name = ((Element) itemDefNode)
										.getAttribute("Name");
								SDTMVariable var = new SDTMVariable(itemOID,
										name, null);

								if (itemDefNode.getAttributes().getNamedItem(
										"Length") != null)
									var.setLength(new Integer(itemDefNode
											.getAttributes().getNamedItem(
													"Length").getNodeValue()));

								String dataType = ((Element) itemDefNode)
										.getAttribute("DataType");

								if (dataType != null && dataType.equals("integer")
										|| dataType.equals("float")) {
									// Numeric value-list variables are treated like the group
									// variables above.
									var.setNumeric(true);

									if (dataType.equals("float")) {
										// get significant digits
										String significantDigitsString = ((Element) itemDefNode)
												.getAttribute("SignificantDigits");
										// Unlike the group path, setSignificantDigits() is only
										// called when parsing succeeds; an absent attribute reads
										// as an empty string, fails to parse and is logged.
										int significantDigits = -1;
										try {
											significantDigits = new Integer(
													significantDigitsString);
											var.setSignificantDigits(significantDigits);
										} catch (Exception e) {
											logger.error(significantDigitsString
													+ " is not a valid value for a SignificantDigits attribute for ItemDef with OID "
													+ itemOID);
										}
									}
								}

								// Each found ItemDef adds one variable to the set it is listed in.
								vls.addSDTMVariable(var);
							}
						}
					}
				}
			}
		}

		logger.info("Finished reading define.xml file");

		// generate Dataset-XML for each dataset
		this.generateXMLFiles();
		logger.debug("XML files generated");
	}

	/**
	 * Writes one Dataset-XML file per registered DataSet into the output directory, counts
	 * failures in defProps, optionally zips each file and finally resets the GUI.
	 */
	private void generateXMLFiles() {

		int i;
		DataSet ds;

		// get Study and Metadata Version OID
		String studyOID = defProps.getStudyOID();
		String metaDataVersionOID = defProps.getMetaDataVersionOID();

		// generate ODM
		String xmlheader = getXMLHeader(defProps);

		Vector<DataSet> dataSetVector = defProps.getDataSetVector();
		File sasFile = null;

		// Reset before the loop; this method adds one error for each failed conversion and each
		// failed zip.
		defProps.setNumErrors(0);
		defProps.setNumWarnings(0);

		// Null when no significantdigits.txt exists next to define.xml; it is passed to each
		// converter as it is.
		Hashtable<String, Integer> significantDigitsHashTable = getSignificantDigitsFromFile(defineFile);

		for (i = 0; i < dataSetVector.size(); i++) {
			ds = dataSetVector.elementAt(i);

			// get file with data
			sasFile = ds.getSasXPTFile();
			if (sasFile == null) {
				logger.warn("No SAS XPT file for domain = " + ds.getName());
				continue;
			}
			// The output name swaps the extension for .xml in the output directory; dm.xpt becomes
			// <outdir>/dm.xml, and any other name is cut at its first dot, so ae.v2.dat becomes
			// ae.xml.
			String xmlFileAsString = sasFile.getName();

			// replace the file extension by ".xml" in the output directory
			if (xmlFileAsString.endsWith(".xpt"))
				xmlFileAsString = defineXMLFileForDatasetXML.getParent()
						+ "/"
						+ xmlFileAsString.substring(0,
								xmlFileAsString.indexOf(".xpt")) + ".xml";
			else if (xmlFileAsString.endsWith(".XPT"))
				xmlFileAsString = defineXMLFileForDatasetXML.getParent()
						+ "/"
						+ xmlFileAsString.substring(0,
								xmlFileAsString.indexOf(".XPT")) + ".xml";
			else if (xmlFileAsString.contains("."))
				xmlFileAsString = defineXMLFileForDatasetXML.getParent()
						+ "/"
						+ xmlFileAsString.substring(0,
								xmlFileAsString.indexOf(".")) + ".xml";

			boolean isTrialDesignFile = false;
			// The upper-cased file name prefix alone decides the wrapper; ts.xpt gets
			// ReferenceData, dm.xpt gets ClinicalData.
			if (sasFile.getName().toUpperCase().startsWith("TI")
					|| sasFile.getName().toUpperCase().startsWith("TE")
					|| sasFile.getName().toUpperCase().startsWith("TA")
					|| sasFile.getName().toUpperCase().startsWith("TS")
					|| sasFile.getName().toUpperCase().startsWith("TV")) {
				isTrialDesignFile = true;
			}

			logger.info("Starting reading file = " + sasFile);
			logger.info("Data set is a Trial Design data set = "
					+ isTrialDesignFile);
			logger.info("XML file will be generated at = " + xmlFileAsString);
			logger.info("Starting generating XML");

			// generate XML
			File xmlFile = new File(xmlFileAsString);
			PrintWriter writer = null;
			boolean conversionFailed = false;
			try {
				// Opening a PrintWriter on a file truncates any existing file of that name.
				writer = new PrintWriter(xmlFile, "UTF-8");
				writer.println(xmlheader);

				// The opening element chosen here must match the closing element written after
				// convert().
				String clinicalOrReferenceDataAsString = "<ClinicalData StudyOID=\""
						+ defProps.getStudyOID()
						+ "\" "
						+ "MetaDataVersionOID=\""
						+ defProps.getMetaDataVersionOID() + "\">";

				if (isTrialDesignFile) {
					clinicalOrReferenceDataAsString = "<ReferenceData StudyOID=\""
							+ defProps.getStudyOID()
							+ "\" "
							+ "MetaDataVersionOID=\""
							+ defProps.getMetaDataVersionOID() + "\">";
				}

				writer.println(clinicalOrReferenceDataAsString);

				// The converter writes its rows into the same writer, between the opening and
				// closing elements.
				SAS2XMLConverter converter = new SAS2XMLConverter(sasFile, ds,
						defProps.getValueListSetVector(), writer);
				converter.setDefineXMLProperties(defProps);
				converter.setSignificantDigitsHashTable(significantDigitsHashTable);
				converter.setDoRound(true);
				converter.convert();

				if (!isTrialDesignFile)
					writer.println("</ClinicalData></ODM>");
				else
					writer.println("</ReferenceData></ODM>");

				logger.info("Starting writing generated XML to file = "
						+ xmlFile.getName());
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
				conversionFailed = true;
				defProps.setNumErrors(defProps.getNumErrors() + 1);
				logger.error("Conversion failed for file = " + sasFile
						+ " - " + e.getMessage());
			} finally {
				logger.info("Finished writing to XML file = "
						+ xmlFile.getName());
				// Closed in finally so the file handle is released whether or not conversion
				// succeeded.
				if (writer != null) {
					writer.close();
				}
			}

			/*
			 * If zip option was selected, zip Dataset-XML file
			 */
			if (gui.isZipOptionSelected() && !conversionFailed) {
				logger.info("Zipping Dataset-XML file = " + xmlFile.getName());

				String xmlFileFullPath = xmlFile.getAbsolutePath();
				String zippedFilePath = xmlFileFullPath + ".zip";

				File zippedFile = new File(zippedFilePath);
				logger.info("Will zip to = " + zippedFile.getAbsolutePath());
				logger.info("Current file size = " + zippedFile.length());

				// delete old zip file
				if (zippedFile.exists() || (zippedFile.length() > 0)) {
					boolean fileDeleted = zippedFile.delete();
					logger.info("Deleted = " + fileDeleted
							+ " - existing file = " + zippedFilePath);
				}

				FileZipper zipper = new FileZipper(xmlFile, zippedFile);
				zippedFile = zipper.zipSingleFile();

				// A null result from zipSingleFile() is counted as one error and the plain XML
				// file is kept.
				if (zippedFile == null) {
					defProps.setNumErrors(defProps.getNumErrors() + 1);
					logger.error("Zipping failed for file = " + xmlFile.getName());
				} else {
					logger.info("Created zipped file = " + zippedFile.getName()
							+ " - size = " + zippedFile.length());
					// delete original file
					if (zippedFile.exists() && (zippedFile.length() > 0)) {
						xmlFile.delete();
					}
				}
			}

			// The count uses the loop index, so datasets skipped above are counted too.
			logger.info("Number of generated Dataset-XML files = " + (i + 1)
					+ "/" + dataSetVector.size());
			System.gc();

		}

		logger.info("***** Done! *****");

		logger.info("Number of errors = " + defProps.getNumErrors());
		logger.info("Number of warnings = " + defProps.getNumWarnings());

		if ((defProps.getNumErrors() + defProps.getNumWarnings()) > 0) {
			logger.info("Please inspect the log file for further details");
		}

		// Called once after all datasets; this method does not re-enter init().
		gui.reset();
	}

	/*
	 * Generate generic error message for instantiation of XPath expressions
	 */
	private void catchXPathExpressionException(String xpathExpression) {
		// Only logs, so the caller continues with whatever its result variable held before the
		// failed evaluate(), usually null.
		logger.error("XPathException for XPath = " + xpathExpression);
	}

	/*
	 * Get significant digits from external file name "significantdigits.txt" in Define.xml folder
	 * Format is: one code/value pair per line, separated by spaces, e.g.:
	 * 
	 * VSORRES 2
	 */
	private Hashtable<String, Integer> getSignificantDigitsFromFile(
			File defineFile) {
		// Returns null when the file is absent; when reading fails part way it returns the pairs
		// read so far.
		String defineDirectory = defineFile.getParent();
		File significantsDigitsFile = new File(defineDirectory
				+ File.separator + "significantdigits.txt");

		if (significantsDigitsFile.exists()) {
			Hashtable<String, Integer> hm = new Hashtable<String, Integer>();
			// Open the file
			try (FileInputStream fstream = new FileInputStream(significantsDigitsFile)) {
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				// Read File Line By Line
				while ((strLine = br.readLine()) != null) {
					// Print the content on the console
					System.out.println(strLine);
					// Split on single spaces; "VSORRES  2" gives VSORRES, an empty token and 2,
					// and the loop below takes the first non-blank token after the code, so the
					// value is 2.
					String[] sArray = strLine.split(" ");
					if ((sArray != null) && (sArray.length >= 2)) {
						String testCode = sArray[0];

						String signDigits = null;
						for (int j = 1; j < sArray.length; j++) {
							if ((sArray[j] != null)
									&& !(sArray[j].trim().equals(""))) {
								signDigits = sArray[j];
								break;
							}
						}

						if (testCode != null && signDigits != null) {
							// insert into HashMap
							logger.info("Adding test code = " + testCode
									+ " - Sign.Digits = " + signDigits
									+ " to HashMap from external file");
							// A value that is not an integer throws here, which ends reading at
							// that line through the catch below.
							hm.put(testCode, new Integer(signDigits));
						}
					}
				}
				// Close the input stream
				in.close();
				return hm;
			} catch (Exception e) {// Catch exception if any
				System.err.println("Error: " + e.getMessage());
			}

			return hm;
		}
		return null;
	}

	/**
	 * Built once per run, so every file of the run carries the same CreationDateTime, formatted as
	 * local time without a zone offset.
	 */
	private String getXMLHeader(DefineXMLProperties defProps) {
		String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

		xmlHeader += "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" ";
		xmlHeader += "xmlns:data=\"http://www.cdisc.org/ns/Dataset-XML/v1.0\" ";
		xmlHeader += "FileOID=\"" + defProps.getStudyOID() + "\" ";
		xmlHeader += "ODMVersion=\"1.3.1\" ";

		xmlHeader += "FileType=\"Snapshot\" ";
		xmlHeader += "data:DatasetXMLVersion=\"1.0.0\" ";
		/*
		 * get current timestamp
		 */
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String nowAsString = df.format(new Date());
		xmlHeader += "CreationDateTime=\"" + nowAsString + "\" ";

		xmlHeader += ">";

		return xmlHeader;
	}

	/*
	 * Copies a file
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {
		if (!sourceFile.exists()) {
			return;
		}
		// Comparing canonical files stops a file from being copied onto itself, which would
		// truncate it.
		if (sourceFile.getCanonicalFile().equals(destFile.getCanonicalFile())) {
			return;
		}
		if (!destFile.exists()) {
			destFile.createNewFile();
		}
		try (FileChannel source = new FileInputStream(sourceFile).getChannel();
				FileChannel destination = new FileOutputStream(destFile).getChannel()) {
			// Both channels are closed by try-with-resources; the FileOutputStream has already
			// truncated the target, so it ends up exactly as long as the source.
			destination.transferFrom(source, 0, source.size());
		}
	}

	/*
	 * Helper functions
	 */

	private void createLogger() {
		// create Logger and File Appender for Log4j
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");
		FileAppender file_appender = null;
		logfileName = "XPT2SDTMXML_LOG_";
		Calendar rightNow = Calendar.getInstance();
		// The date and time parts are not zero-padded, so 9:05:07 becomes 9-5-7 in the name.
		logfileName += rightNow.get(Calendar.YEAR) + "_"
				+ (rightNow.get(Calendar.MONTH) + 1) + "_"
				+ rightNow.get(Calendar.DAY_OF_MONTH);
		logfileName += "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "-"
				+ rightNow.get(Calendar.MINUTE) + "-"
				+ rightNow.get(Calendar.SECOND);
		logfileName += ".txt";
		// The logs directory is relative to the process's working directory.
		logfileName = "logs" + File.separator + logfileName;
		System.out.println("logging goes to: " + logfileName);

		try {
			// The last argument false overwrites rather than appends.
			file_appender = new FileAppender(layout, logfileName, false);
		} catch (Exception e) {
			System.out.println("ERROR: Cannot create log file " + logfileName);
		}

		logger.addAppender(file_appender);
		// add appender to Log4j logger
		logger.addAppender(new ConsoleAppender(layout, "System.out"));
		// Log output also appears in the GUI, which is why the GUI must exist before this runs.
		logTextPane = gui.getTextPane();
		SwingAppender swingAppender = new SwingAppender();
		swingAppender.setLayout(layout);
		swingAppender.setTextArea(logTextPane);
		logger.addAppender(swingAppender);
		// DEBUG is the default; a recognised user level replaces it, and any other string keeps
		// DEBUG.
		logger.setLevel(Level.DEBUG);

		if (logLevelUser != null) {
			if (logLevelUser.equals("INFO")) {
				logger.setLevel(Level.INFO);
			} else if (logLevelUser.equals("WARN")) {
				logger.setLevel(Level.WARN);
			} else if (logLevelUser.equals("DEBUG")) {
				logger.setLevel(Level.DEBUG);
			} else if (logLevelUser.equals("ERROR")) {
				logger.setLevel(Level.ERROR);
			} else if (logLevelUser.equals("FATAL")) {
				logger.setLevel(Level.FATAL);
			} else if (logLevelUser.equals("ALL")) {
				logger.setLevel(Level.ALL);
			} else if (logLevelUser.equals("TRACE")) {
				logger.setLevel(Level.TRACE);
			} else if (logLevelUser.equals("ALL")) {
				logger.setLevel(Level.ALL);
			}
		}

		// created once
		this.hasLoggerCreated = true;
	}

	/**
	 * Delegates to the GUI.
	 */
	public boolean isReady() {
		return this.gui.isReady();
	}

	/**
	 * Null until startConversion() has run.
	 */
	public File getDefineXMLFileForDatasetXML() {
		return defineXMLFileForDatasetXML;
	}

	/*
	 * main method for standalone execution
	 */
	public static void main(String[] args) {
		// Building the instance opens the GUI before any argument is read.
		XPT2DatasetXML_Main main = new XPT2DatasetXML_Main();

		if (args.length > 0) {

			for (int i = 0; i < args.length; i++) {
				// The prefix -loglevel= is ten characters, so substring(10) turns -loglevel=INFO
				// into INFO; when the flag is repeated, the last one wins.
				if (args[i].startsWith("-loglevel=")) {
					String logLevel = args[i].substring(10);
					System.out.println("trying to run with loglevel = "
							+ logLevel);
					// set log level

					main.setLogLevelUser(logLevel);
				}
			}
		}

		// Runs on the main thread and blocks there in init()'s polling loop until Start is
		// pressed.
		main.init();
	}
}
