/*
 * Reads a define.xml chosen in the GUI and turns each dataset it describes into a Dataset-JSON
 * file built from the matching SAS XPT file. main applies any -loglevel= argument and calls init,
 * which creates the logger once and then blocks, polling the GUI until Start or Done is pressed.
 * startConversion parses define.xml into a DefineXMLProperties holding datasets, their variables
 * and value-list variables. It also copies the files next to define.xml into the output directory
 * and stores the ODM root attributes in fields. generateJSONFiles then runs a SwingWorker that
 * reads those fields and that metadata to write one JSON file per dataset and finally resets the
 * GUI. logTextPane is only assigned in createLogger, so startConversion depends on init having run
 * first.
 */
package com.calritro.xpt2datasetjson;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.xpt2datasetxml.DOMReader;
import com.calritro.xpt2datasetxml.DataSet;
import com.calritro.xpt2datasetxml.DefineXMLCopier;
import com.calritro.xpt2datasetxml.DefineXMLProperties;
import com.calritro.xpt2datasetxml.ODMNamespaceContext;
import com.calritro.xpt2datasetxml.SDTMVariable;
import com.calritro.xpt2datasetxml.ValueListSet;
import com.calritro.xpt2datasetxml.swingappender.SwingAppender;
import com.calritro.xpt2datasetxmljson.gui.XPT2DatasetJSON_GUI;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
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

public class XPT2DatasetJSON_Main {

	/**
	 * The define.xml picked in the GUI; init clears it and startConversion reads it again. Its
	 * parent directory is the source of copied files, of relative def:leaf paths and of
	 * significantdigits.txt.
	 */
	private File defineFile = null;
	/**
	 * The define.xml path inside the output directory; the worker only uses its parent directory
	 * to decide where the JSON files go.
	 */
	private File defineXMLFileForDatasetJSON = null;
	/**
	 * The parsed define.xml; every XPath lookup in startConversion evaluates against this
	 * document.
	 */
	private Document defineDOMDoc;
	/**
	 * Maps the odm and def prefixes used in the XPath expressions; its versions are set before the
	 * first lookup so the prefixes resolve for the chosen Define-XML version.
	 */
	private ODMNamespaceContext context;
	private XPath xpath;
	private DefineXMLProperties defProps;
	/**
	 * Only used as the ODMVersion attribute in getXMLHeader.
	 */
	private String odmVersion = "1.3.1";
	private XPT2DatasetJSON_GUI gui;
	private String logLevelUser = null;
	/**
	 * The fields from here on hold the ODM root attributes; DOM getAttribute returns an empty
	 * string for a missing attribute, so the header writer tests their trimmed length rather than
	 * null alone.
	 */
	private String fileOID = null;
	private String creationDateTime = null;
    private String asOfDateTime = null;
	/**
	 * Written as datasetJSONVersion into the header of every generated file.
	 */
	private String datasetJSONVersion = "1.1.0";
	private String originator = null;
	/**
	 * In the JSON header this is checked only against null, so an ODM element without SourceSystem
	 * still yields a sourceSystem object whose name is empty.
	 */
	private String sourceSystem = null;
	private String sourceSystemVersion = null;

	/**
	 * Relative path under logs, built from the local date and time in createLogger.
	 */
	private String logfileName;

	/**
	 * Static, so its appenders outlive any one instance; hasLoggerCreated keeps init from adding a
	 * second set of appenders when it runs again.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");
	private JTextPane logTextPane;

	/**
	 * Set at the end of createLogger; init only creates the logger while this is false.
	 */
	private boolean hasLoggerCreated = false;

	/**
	 * The worker started by the most recent generateJSONFiles call.
	 */
	private SwingWorker worker;

	/**
	 * Shared singleton holding the chosen Define-XML version; later code compares it with ==
	 * against the constants of the same instance.
	 */
	OptionsProperties options = OptionsProperties.getInstance();

	/**
	 * Creates the application and its GUI.
	 *
	 */
	public XPT2DatasetJSON_Main() {
		// The GUI gets a back reference to this object so its buttons can reach the conversion
		// code.
		this.gui = new XPT2DatasetJSON_GUI();

		gui.setParent(this);

	}

	/**
	 *
	 * @param logLevelUser
	 *            the log level for the Log4j Logger
	 */
	private void setLogLevelUser(String logLevelUser) {
		// Only read inside createLogger, so it must be set before init for the level to take
		// effect.
		this.logLevelUser = logLevelUser;
	}

	/**
	 * Creates the logger on the first call, clears the previous define.xml, then blocks the
	 * calling thread in the polling loop below.
	 */
	public void init() {

		if (logger == null || hasLoggerCreated == false) {
			createLogger();
		}

		// start new process
		defineFile = null;
		// Polls the GUI every 500 ms until Start is pressed and either a define.xml file or an
		// output directory is set, or until Done is pressed. Either file is enough to leave the
		// loop, so startConversion() must check the other itself. A small conversion may already
		// be finished (and the start flag cleared) before the next poll; Done still ends the wait.
		while (!gui.isReady() && !(gui.isStartButtonPressed() == true && (gui.getDefineFile() != null || gui
				.getOutputDirectory() != null))) {
			try {
				// Sleeps the caller's thread (main's thread when started from main), not the Swing
				// event thread, so the GUI stays responsive while polling.
				Thread.currentThread().sleep(500);
			} catch (InterruptedException ie) {
				System.out.println("Thread sleep was interrupted");
			}
		}

	}

	/**
	 * Reads the GUI settings, builds the metadata model from define.xml and starts background
	 * generation. Most structural errors end with gui.reset() and an early return, so Start can be
	 * pressed again.
	 */
	public void startConversion() {

		this.defineFile = gui.getDefineFile();

		String defineVersionGUI = gui.getDefineVersion();
		logger.info("Starting conversion - Define-XML version from GUI = " + defineVersionGUI);
		// Strings other than 1.0, 2.0 and 2.1 leave the previously stored version unchanged.
		if (defineVersionGUI.equals("1.0")) {
			options.setDefineVersion(options.define_version_1);
		} else if (defineVersionGUI.equals("2.0")) {
			options.setDefineVersion(options.define_version_2_0);
		} else if (defineVersionGUI.equals("2.1")) {
			options.setDefineVersion(options.define_version_2_1);
		}

		// When no XPT directory is given, each dataset's XPT file is located through its def:leaf
		// link instead.
		File xptFileDirectory = gui.getXPTDirectory();
		logger.debug("xptFileDirectory from GUI = " + xptFileDirectory);

		// Reached when Start was pressed without both a define.xml file and an output directory;
		// nothing is converted.
		if (gui.getOutputDirectory() == null || defineFile == null) {
			return;
		}

		logger.info("Starting reading define.xml file = " + defineFile.getAbsolutePath());

		// Needs logTextPane, which createLogger assigns during init.
		logTextPane.setText("Starting reading define.xml file = " + defineFile.getAbsolutePath());

		// the define.xml file to be created
		this.defineXMLFileForDatasetJSON = new File(gui.getOutputDirectory() + "/" + defineFile.getName());

		// copy the other files next to define.xml and create its subfolders in the output directory

		File[] directoryListing = defineFile.getParentFile().listFiles();

		if (directoryListing != null) {

			String destinationPathBase = gui.getOutputDirectory().getAbsolutePath();

			for (File child : directoryListing) {

				// skip define.xml itself
				if (child.getAbsolutePath().equals(defineFile.getAbsolutePath())) {
					continue;
				}

				// skip SAS XPT files
				if (child.getName().endsWith(".xpt") || child.getName().endsWith(".XPT")) {
					continue;
				}

				// create folders
				if (child.isDirectory()) {
					String separator = File.separator;
					logger.debug("found input folder = " + child.getName());
					logger.debug("parent folder name = " + child.getParent() + " - separator char = " + separator);
					String subFolderName = destinationPathBase + separator + child.getName();
					logger.info("Checking whether subfolder = " + subFolderName + " already exists or must be created");

					File newFolder = new File(subFolderName);

					logger.debug("Subfolder = " + subFolderName + " already exists = " + newFolder.exists());
					if (!newFolder.exists()) {
						logger.info("Creating subfolder = " + subFolderName);
						newFolder.mkdir();
					}

				} else { // copy files
					// copyFile skips the copy when source and target resolve to the same file, for
					// example when the output directory is the define.xml directory.
					String destinationPath = destinationPathBase + "/" + child.getName();
					try {
						copyFile(child, new File(destinationPath));
					} catch (IOException e) {
						// A failed copy is only logged; the conversion continues with the
						// remaining files.
						logger.error("Copy file to new directory failed, file = " + child.getAbsolutePath());
					}
				}

			}
		}

		// Parse the define.xml file
		// Get a DOM Document object
		DOMReader reader = new DOMReader();
		this.defineDOMDoc = reader.getDOMDocument(this.defineFile);
		// get root ODM namespace from define.xml document
		String odmNameSpace = defineDOMDoc.getDocumentElement().getNamespaceURI();
		logger.info("define.xml document has namespace = " + odmNameSpace);

		// create xPath
		XPathFactory factory = XPathFactory.newInstance();
		this.xpath = factory.newXPath();
		this.context = new ODMNamespaceContext();
		this.xpath.setNamespaceContext(context);

		logger.debug("Define-XML version from GUI is: " + defineVersionGUI);

		// For version 1.0 the context keeps whatever versions it starts with.
		if (defineVersionGUI.equals("2.0")) {
			// ODM version 1.3
			context.setOdmVersion("1.3");
			context.setDefineVersion("2.0");
		} else if (defineVersionGUI.equals("2.1")) {
			// ODM version 1.3
			context.setOdmVersion("1.3");
			context.setDefineVersion("2.1");
		}

		String xpathExpression = "/odm:ODM";
		Node odmNode = null;
		try {
			// With XPathConstants.NODE the result is the first matching node, or null when the
			// root is not odm:ODM, which leads to the final else branch.
			odmNode = (Node) this.xpath.evaluate(xpathExpression, defineDOMDoc, XPathConstants.NODE);
		} catch (XPathException xpe) {
			catchXPathExpressionException(xpathExpression);
		}

		if (odmNode != null) {

			// FileOID
			this.fileOID = ((Element) odmNode).getAttribute("FileOID");
			// CreationDateTime
			this.creationDateTime = ((Element) odmNode).getAttribute("CreationDateTime");

			// AsOfDateTime
			this.asOfDateTime = ((Element) odmNode).getAttribute("AsOfDateTime");

			this.originator = ((Element) odmNode).getAttribute("Originator");
			this.sourceSystem = ((Element) odmNode).getAttribute("SourceSystem");
			this.sourceSystemVersion = ((Element) odmNode).getAttribute("SourceSystemVersion");

			// Get Study OID
			xpathExpression = "//odm:Study[1]";
			Node studyNode = null;
			String studyOID = null;
			Node metaDataVersionNode = null;
			String metaDataVersionOID = null;
			try {
				// An absent Study leaves studyOID null and the conversion continues; only a Study
				// without OID stops it.
				studyNode = (Node) this.xpath.evaluate(xpathExpression, defineDOMDoc, XPathConstants.NODE);
			} catch (XPathException xpe) {
				catchXPathExpressionException(xpathExpression);
			}
			if (studyNode != null) {
				if (studyNode.getAttributes().getNamedItem("OID") == null) {
					logger.error("No Study element found in define.xml");
					gui.reset();
					return;
				}

				studyOID = studyNode.getAttributes().getNamedItem("OID").getNodeValue();

			}

			// Get MetaDataVersion OID
			xpathExpression = "//odm:MetaDataVersion[1]";
			try {
				// Unlike Study, a missing MetaDataVersion stops the conversion.
				metaDataVersionNode = (Node) this.xpath.evaluate(xpathExpression, defineDOMDoc, XPathConstants.NODE);
			} catch (XPathException xpe) {
				catchXPathExpressionException(xpathExpression);
			}
			if (metaDataVersionNode != null) {

				if (metaDataVersionNode.getAttributes().getNamedItem("OID") == null) {
					logger.error("No MetaDataVersion element found in define.xml");
					gui.reset();
					return;
				}
				metaDataVersionOID = metaDataVersionNode.getAttributes().getNamedItem("OID").getNodeValue();
			} else {
				logger.error("No MetaDataVersion element found in define.xml");
				gui.reset();
				return;
			}
			// getAttribute is looked up by the qualified name as written in the file, so the
			// prefix must literally be def.
			String defineVersionFromMetaDataVersion = ((Element) metaDataVersionNode).getAttribute("def:DefineVersion");
			logger.debug("Define-XML version from MetaDataVersion element = " + defineVersionFromMetaDataVersion);

			// Check for correct Define-XML version
			if (!defineVersionFromMetaDataVersion.startsWith(defineVersionGUI)) {
				// stop in the case the define version does not correspond
				// to the one provided by the user
				String message = "<html>"
						+ "The define.xml file does not seem to be of version "+defineVersionGUI+".<br/>"
						+ "The version provided in the define.xml file itself is: "+defineVersionFromMetaDataVersion+"."
						+ "</html>";
				JOptionPane.showMessageDialog(new JFrame(), message,
						"Incorrect Define-XML version", JOptionPane.WARNING_MESSAGE);

				gui.reset();
				return;
			}

			logger.info("Study-OID = " + studyOID + " - MetaDataVersion-OID = " + metaDataVersionOID);
			// Only constructed after all checks pass; everything collected below is added to this
			// object, which the worker reads.
			this.defProps = new DefineXMLProperties(studyOID, metaDataVersionOID);

			// Loop through ItemGroupDef elements
			xpathExpression = "//odm:ItemGroupDef";
			NodeList itemGroupDefNodeList = null;
			try {
				itemGroupDefNodeList = (NodeList) this.xpath.evaluate(xpathExpression, defineDOMDoc,
						XPathConstants.NODESET);
			} catch (XPathException xpe) {
				catchXPathExpressionException(xpathExpression);
			}

			// A NODESET result is never null on success; an empty list means the version's
			// namespace did not match any ItemGroupDef.
			logger.info("define.xml: # of ItemGroupDef elements = " + itemGroupDefNodeList.getLength());
			if (itemGroupDefNodeList.getLength() < 1) {
				logger.error("This file does not seem to be a valid define.xml v."+defineVersionGUI+" file");
				logger.warn("Are you sure you selected the correct version of define.xml?");
				String message = "<html>No Datasets seem to have been defined in this define.xml!<br/>"
						+ "Are you sure you selected the correct version of define.xml?</html>";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
						JOptionPane.WARNING_MESSAGE);
				
				// Start is enabled again; its button runs the next conversion itself.
				gui.reset();
				return;
			}

			// Each ItemGroupDef becomes a DataSet only if its XPT file is found and exists.
			for (int i = 0; i < itemGroupDefNodeList.getLength(); i++) {

				Node itemGroupDefNode = itemGroupDefNodeList.item(i);

				String itemGroupOID = null, itemGroupName = null, fileLocation = null, itemGroupDefLabel = null;
				String archiveLocationID = null;
				if (itemGroupDefNode.getAttributes().getNamedItem("OID") != null) {
					itemGroupOID = itemGroupDefNode.getAttributes().getNamedItem("OID").getNodeValue();
				}
				if (itemGroupDefNode.getAttributes().getNamedItem("Name") != null) {
					itemGroupName = itemGroupDefNode.getAttributes().getNamedItem("Name").getNodeValue();
				}

				/*
				 * <def:leaf ID="LF.AE"
				 * xlink:href="C:\DatasetJSON\Test1\nc\tabulations\AE.xpt">
				 */
				Node defLeafNode = null;
				NodeList leafNodes = ((Element) itemGroupDefNode).getElementsByTagName("leaf");

				if (leafNodes != null && leafNodes.getLength() > 0) {
					defLeafNode = leafNodes.item(0);

					String href = ((Element) defLeafNode).getAttribute("xlink:href");
					logger.debug("def:leaf/@xlink:href for file = " + href);
					try {
						File f = new File(href);
						fileLocation = f.getName();
					} catch (Exception e) {
						logger.warn("Contents of def:leaf/xlink:href do not seem to represent an existing file. Found: "
								+ href);
					}
				}

				// ArchiveLocationID
				if (itemGroupDefNode.getAttributes().getNamedItemNS(context.getNamespaceURI("def"), "ArchiveLocationID") != null) {
					archiveLocationID = itemGroupDefNode.getAttributes()
							.getNamedItemNS(context.getNamespaceURI("def"), "ArchiveLocationID").getNodeValue();
				}

				logger.debug("ItemGroupDef: OID = " + itemGroupOID + " - Name = " + itemGroupName + " - ArchiveLocationID = "
						+ archiveLocationID);

				logger.debug("Looking for def:leaf with ID = " + archiveLocationID);
				// Find linked dataset (SAS XPT file)
				String sasFileLocation = null;
				File sas4JSONFile = null;
				logger.debug("xptFileDirectory = " + xptFileDirectory);

				// Two ways to find the XPT file: match by dataset Name in the chosen directory, or
				// resolve the def:leaf link.
				if (xptFileDirectory != null) {
					// Search for the corresponding file
					for (File f : xptFileDirectory.listFiles()) {
						if (f.getName().endsWith(".xpt") || f.getName().endsWith(".XPT")) {
							// The regex drops only the last extension, e.g. ae.xpt gives ae, which
							// matches Name AE case-insensitively; the first match wins.
							String fileNameWithoutExtension = f.getName().replaceFirst("[.][^.]+$", "");
							if (fileNameWithoutExtension.toUpperCase().equals(itemGroupName.toUpperCase())) {
								sas4JSONFile = f;
								logger.info("Detected SAS XPT file = " + sas4JSONFile.getAbsolutePath());
								break;
							}
						}
					}

				} else {

					if (archiveLocationID == null) {
						logger.warn("PROBLEM: No ArchiveLocationID given for define.xml ItemGroupDef with OID = "
								+ itemGroupOID + " und Name = " + itemGroupName);
						logger.warn("PROBLEM: Cannot transform for Domain = " + itemGroupName);
						continue;
					}

					// With XPathConstants.STRING a missing leaf yields an empty string, not null,
					// which the trim check below catches.
					xpathExpression = "//def:leaf[@ID='" + archiveLocationID + "']/@xlink:href";
					try {
						sasFileLocation = (String) xpath.evaluate(xpathExpression, defineDOMDoc,
								XPathConstants.STRING);

					} catch (XPathExpressionException xpe) {
						logger.error("Invalid XPath expression = " + xpathExpression);
					}

					logger.debug("File location from def:leaf/@xlink:href = " + sasFileLocation);
					if (sasFileLocation == null || sasFileLocation.trim().length() == 0) {
						logger.warn("No def:leaf/@xlink:href found for ArchiveLocationID = " + archiveLocationID);
						continue;
					}
					// resolve the file location relative to the define.xml directory
					sasFileLocation = defineFile.getParentFile().toString() + File.separator + sasFileLocation;
					logger.debug("sasFileLocation as string = " + sasFileLocation);

					try {
						// Creating a File does not touch the disk; existence is tested further
						// down.
						sas4JSONFile = new File(sasFileLocation);
					} catch (Exception e) {
						logger.error("No file for location = " + sasFileLocation);
						continue;
					}

					logger.debug("file size = " + sas4JSONFile.length());

				}

				if (sas4JSONFile == null) {
					logger.warn("No SAS XPT files could be found for dataset with Name: " + itemGroupName);

				} else {

				if (sas4JSONFile.exists()) {
						// Only datasets whose XPT file exists reach defProps, so the worker's
						// dataset list never holds a missing file.
						DataSet ds = new DataSet(itemGroupOID, itemGroupName, sas4JSONFile);

						String datasetLabel = null;
						
						// Reference comparison with the constant stored by setDefineVersion at the
						// start of this method.
						if (options.getDefineVersion() == options.define_version_1) {
							datasetLabel = ((Element) itemGroupDefNode).getAttribute("def:Label");
						} else { // define-XML v.2.0 and v.2.1
							// Relative to the ItemGroupDef node; STRING gives an empty label when
							// no Description exists.
							xpathExpression = "./odm:Description/odm:TranslatedText[1]/text()";
							try {
								datasetLabel = (String) this.xpath.evaluate(xpathExpression, itemGroupDefNode, XPathConstants.STRING);

							} catch (XPathExpressionException xpe) {
								logger.error("Invalid XPath expression = " + xpathExpression);
							}
						}

						
						ds.setLabel(datasetLabel);

						defProps.addDataSet(ds);

						// Loop through ItemRef elements
						NodeList itemGroupDefChildren = itemGroupDefNode.getChildNodes();

						// getChildNodes also returns text nodes; the node-name test keeps only
						// ItemRef elements, in document order, which later becomes the column
						// order.
						for (int j = 0; j < itemGroupDefChildren.getLength(); j++) {

							Node itemGroupDefChildNode = itemGroupDefChildren.item(j);

							if (itemGroupDefChildNode.getNodeName().equals("ItemRef")) {
								String itemOID = null;
								if (itemGroupDefChildNode.getAttributes().getNamedItem("ItemOID") != null) {
									itemOID = itemGroupDefChildNode.getAttributes().getNamedItem("ItemOID")
											.getNodeValue();
								}
								String keySequence = null;
								if (itemGroupDefChildNode.getAttributes().getNamedItem("KeySequence") != null) {
									keySequence = itemGroupDefChildNode.getAttributes().getNamedItem("KeySequence")
											.getNodeValue();
								}

								// ItemRefs without ItemOID contribute no variable.
								if (itemOID == null || itemOID.trim().length() <= 0) {
									continue;
								}

								// Find corresponding ItemDef Node with OID
								Node itemDefNode = null;
								xpathExpression = "//odm:ItemDef[@OID='" + itemOID + "']";

								try {
									itemDefNode = (Node) this.xpath.evaluate(xpathExpression, defineDOMDoc,
											XPathConstants.NODE);

								} catch (XPathExpressionException xpe) {
									catchXPathExpressionException(xpathExpression);
								}

								if (itemDefNode != null) {

									String itemName = null;
									if (itemDefNode.getAttributes().getNamedItem("Name") != null) {
										itemName = itemDefNode.getAttributes().getNamedItem("Name").getNodeValue();
									}
									if (itemName == null || itemName.trim().length() == 0) {
										logger.error("ItemDef with OID =  does not have a valid Name attribute");
									}
									

									// A variable is added only when both OID and Name are
									// non-blank; otherwise the ItemRef is dropped after logging.
									if (itemOID != null && itemName != null && itemOID.trim().length() > 0 && itemName.trim().length() > 0) {
										// The third argument is the upper-cased dataset Name,
										// tying the variable to its dataset.
										SDTMVariable var = new SDTMVariable(itemOID, itemName,
												itemGroupName.toUpperCase());

										if (keySequence != null) {
											var.setKeySequence(keySequence);
										}

										// DataType
										if (itemDefNode.getAttributes().getNamedItem("DataType") != null) {
											var.setDataType(itemDefNode.getAttributes().getNamedItem("DataType")
													.getNodeValue());
										}
										// length
										if (itemDefNode.getAttributes().getNamedItem("Length") != null) {
											// A non-numeric Length throws NumberFormatException
											// here, which this method does not catch.
											var.setLength(new Integer(itemDefNode.getAttributes().getNamedItem("Length")
													.getNodeValue()));
										}

										// Define numeric variables based on the DataType
										if (itemDefNode.getAttributes().getNamedItem("DataType") != null
												&& itemDefNode.getAttributes().getNamedItem("DataType")
														.getNodeValue().equals("integer")) {
											// Only integer and float count as numeric; every other
											// DataType, including dates, stays non-numeric.
											var.setNumeric(true);
										} else if (itemDefNode.getAttributes().getNamedItem("DataType") != null
												&& itemDefNode.getAttributes().getNamedItem("DataType")
														.getNodeValue().equals("float")) {
											var.setNumeric(true);

											// Define-XML v2 may define a SignificantDigits attribute
											if (itemDefNode.getAttributes().getNamedItem("SignificantDigits") != null) {
												String significantDigitsString = itemDefNode.getAttributes().getNamedItem(
														"SignificantDigits").getNodeValue();

												logger.debug("Variable = " + var.getName()
														+ " - significantDigitsString = " + significantDigitsString);
												// Stays -1 when the attribute cannot be parsed, and
												// -1 is still stored on the variable.
												int significantDigits = -1;
												try {
													significantDigits = new Integer(significantDigitsString);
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
										

										// Label: for Define-XML v1.0 the Label is in the
										// def:Label attribute
										if (options.getDefineVersion() == options.define_version_1 && itemDefNode.getAttributes().getNamedItem("def:Label") != null) {
											var.setLabel(itemDefNode.getAttributes().getNamedItem("def:Label")
													.getNodeValue());
											// For Define-XML v2.0 and v2.1, the Label
											// is in the Description element.
										} else { 
											xpathExpression = "./odm:Description/odm:TranslatedText[1]/text()";

											String varLabel = null;
											try {
												varLabel = (String) this.xpath.evaluate(xpathExpression, itemDefNode, XPathConstants.STRING);
												
												// remove newlines within the Label
												varLabel = varLabel.replace("\n", " ");

												// replace double blanks by single blank
												varLabel = varLabel.replace("  ", " ");
											} catch (XPathException xpe) {

												logger.error("Invalid XPath expression = " + xpathExpression);
											}

											var.setLabel(varLabel);

										}

										// def:DisplayFormat
										if (itemDefNode.getAttributes().getNamedItem("def:DisplayFormat") != null) {
											var.setDisplayFormat(itemDefNode.getAttributes()
													.getNamedItem("def:DisplayFormat").getNodeValue());
										}

										// Add variable to the data set
										ds.addSDTMVariable(var);
									}
								} else {
									logger.error("No ItemDef found with OID = " + itemOID);
								}

							} // end if-clause checking if this child node is an
								// ItemRef element

						}

					} else {
						// The dataset is skipped and is not added to defProps.
						logger.warn("SAS XPT file cannot be found at: " + sas4JSONFile.getAbsolutePath());
					}
				}

			}
			// --------------------------------------------------------------------------
			// Loop through ValueListDef elements
			// --------------------------------------------------------------------------
			xpathExpression = "//def:ValueListDef";
			NodeList valueListDefNodes = null;
			try {
				valueListDefNodes = (NodeList) this.xpath.evaluate(xpathExpression, defineDOMDoc,
						XPathConstants.NODESET);

			} catch (XPathExpressionException xpe) {
				catchXPathExpressionException(xpathExpression);
			}

			if (valueListDefNodes != null) {
				for (int i = 0; i < valueListDefNodes.getLength(); i++) {

					Node valueListDefNode = valueListDefNodes.item(i);
					String valueListOID = ((Element) valueListDefNode).getAttribute("OID");

					ValueListSet vls = new ValueListSet(valueListOID);

					defProps.addValueListSet(vls);

					// Loop through ItemRef elements
					NodeList valueListDefChildNodes = valueListDefNode.getChildNodes();

					for (int j = 0; j < valueListDefChildNodes.getLength(); j++) {
						Node valueListDefChildNode = valueListDefChildNodes.item(j);
						// The node-type check excludes text and comment children before the
						// ItemRef name test.
						if (valueListDefChildNode.getNodeType() == Node.ELEMENT_NODE
								&& valueListDefChildNode.getNodeName().equals("ItemRef")) {
							String itemOID = ((Element) valueListDefChildNode).getAttribute("ItemOID");
							if (itemOID != null && itemOID.length() > 0) {
								xpathExpression = "//odm:ItemDef[@OID='" + itemOID + "']";
								Node itemDefNode = null;
								try {
									itemDefNode = (Node) this.xpath.evaluate(xpathExpression, defineDOMDoc,
											XPathConstants.NODE);

								} catch (XPathExpressionException xpe) {
									catchXPathExpressionException(xpathExpression);
								}
								if (itemDefNode != null) {
									String name = ((Element) itemDefNode).getAttribute("Name");

									// No dataset name is passed, because a value list is not bound
									// to one dataset here.
									SDTMVariable var = new SDTMVariable(itemOID, name, null);
									// length
									if (itemDefNode.getAttributes().getNamedItem("Length") != null) {
										var.setLength(new Integer(itemDefNode.getAttributes().getNamedItem("Length")
												.getNodeValue()));
									}

									String dataType = ((Element) itemDefNode).getAttribute("DataType");

									// Define numeric variables based on the DataType
									if ((dataType != null && dataType.equals("integer")) || dataType.equals("float")) {

										var.setNumeric(true);

										if (dataType.equals("float")) {
											String significantDigitsString = ((Element) itemDefNode)
													.getAttribute("SignificantDigits");

											int significantDigits = -1;
											try {
												// A missing SignificantDigits gives an empty string,
												// which throws; significant digits are then left
												// unset rather than set to -1 as in the dataset
												// path.
												significantDigits = new Integer(significantDigitsString);
												var.setSignificantDigits(significantDigits);
											} catch (Exception e) {
												logger.error(significantDigitsString
														+ " is not a valid value for a SignificantDigits attribute for ItemDef with OID "
														+ itemOID);
											}
										
										}
									}

									// Added even when neither Length nor DataType is present.
									vls.addSDTMVariable(var);
								}

							}

						}
					}
				}
			}
			// end ValueListDef elements

			// Copy define.xml to target folder

			DefineXMLCopier copier = new DefineXMLCopier(this.defineFile, gui.getOutputDirectory());
			// The copier writes the define.xml into the output directory in its Dataset-JSON mode.
			copier.setForDatasetJSON(true);
			// do the actual copy and transformation
			copier.copyDefineXML();

			logger.info("Finished reading define.xml file");

			// generate the Dataset-JSON files; Start and Done stay disabled until the worker's reset()
			gui.block();
			// Returns as soon as the worker is started, so the log line below appears before any
			// JSON file is finished.
			generateJSONFiles();

			logger.info("JSON files generated");

		} else {

			// No gui.reset() happens in this branch.
			String message = "The define.xml file does not seem to be a valid Define-XML file for the given version!";
			logger.error(message);
			logger.error("Stopping the process");
		}

	}

	// This method generates Dataset-JSON files from the SAS XPT data sets
	private void generateJSONFiles() {

		// doInBackground runs off the event thread and writes one JSON file per dataset; the
		// anonymous worker reads this object's fields, so they must stay unchanged until it ends.
		this.worker = new SwingWorker<Void, String>() {
			@Override
			protected Void doInBackground() throws Exception {

				logger.info("Starting generating JSON files");
				String studyOID = defProps.getStudyOID();
				String metaDataVersionOID = defProps.getMetaDataVersionOID();

				String xmlHeaderString = getXMLHeader(defProps);

				Vector<DataSet> dataSetVector = defProps.getDataSetVector();

				PrintWriter writer;

				// Counters are cleared so the totals logged at the end cover this run only.
				defProps.setNumErrors(0);
				defProps.setNumWarnings(0);

				// for all data sets from define.xml do

				Hashtable<String, Integer> significantDigitsHashTable = getSignificantDigitsFromFile(defineFile);

				// significantDigitsHashTable is null when significantdigits.txt is absent, and the
				// converter receives it as is.
				for (int i = 0; i < dataSetVector.size(); i++) {
					DataSet ds = dataSetVector.elementAt(i);
					String datasetLabel = ds.getLabel();
					File sasFile = ds.getSasXPTFile();
					if (sasFile == null) {
						logger.warn("No SAS XPT file for domain = " + ds.getName());
					} else {

						// The JSON file goes next to the output define.xml, e.g. AE.XPT gives
						// out/AE.json and ae.v2.dat gives out/ae.json; a name without a dot stays
						// as the bare name, a path relative to the working directory.
						String jsonFileAsString = sasFile.getName();

						// take name portion and detach filename extension
						if (jsonFileAsString.endsWith(".xpt")) {
							jsonFileAsString = defineXMLFileForDatasetJSON.getParent() + "/"
									+ jsonFileAsString.substring(0, jsonFileAsString.indexOf(".xpt")) + ".json";
						} else if (jsonFileAsString.endsWith(".XPT")) {
							jsonFileAsString = defineXMLFileForDatasetJSON.getParent() + "/"
									+ jsonFileAsString.substring(0, jsonFileAsString.indexOf(".XPT")) + ".json";
						} else if (jsonFileAsString.contains(".")) {
							jsonFileAsString = defineXMLFileForDatasetJSON.getParent() + "/"
									+ jsonFileAsString.substring(0, jsonFileAsString.indexOf(".")) + ".json";
						}

						// detect Trial Design data sets
						boolean isTrialDesignFile = false;
						// Decided by name prefix only, e.g. ta.xpt and tests.xpt both count; the
						// flag is only logged.
						if (sasFile.getName().toUpperCase().startsWith("TI")
								|| sasFile.getName().toUpperCase().startsWith("TE")
								|| sasFile.getName().toUpperCase().startsWith("TA")
								|| sasFile.getName().toUpperCase().startsWith("TS")
								|| sasFile.getName().toUpperCase().startsWith("TV")) {
							isTrialDesignFile = true;
						}

						logger.info("Starting reading file = " + sasFile);
						logger.info("Data set is a Trial Design data set = " + isTrialDesignFile);

						logger.info("JSON file will be generated at = " + jsonFileAsString);

						logger.info("Starting generating JSON");

						File jsonFile = new File(jsonFileAsString);
						writer = null;
						try {
							// Creates or truncates the file and encodes it as UTF-8.
							writer = new PrintWriter(jsonFile, "UTF-8");

							// Each optional field supplies its own leading comma, so with only
							// fileOID the header reads {"datasetJSONVersion": "1.1.0", "fileOID":
							// "X"; the creation time comes first and carries its own trailing
							// comma.
							String jsonHeader = "{";

							if (creationDateTime != null && creationDateTime.trim().length() > 0) {
								jsonHeader += "\n\"datasetJSONCreationDateTime\": \""+creationDateTime+"\",";
							}
							jsonHeader += "\n\"datasetJSONVersion\": \""+datasetJSONVersion+"\"";
							if (fileOID != null && fileOID.trim().length() > 0) {
								jsonHeader += ",\n\"fileOID\": \""+fileOID+"\"";
							}
							if (originator != null && originator.trim().length() > 0) {
								jsonHeader += ",\n\"originator\": \""+originator+"\"";
							}
							if (sourceSystem != null) {
								jsonHeader += ",\n\"sourceSystem\": {\n\"name\": \""+sourceSystem+"\", \"version\": \""
										+sourceSystemVersion+"\"}";
							}

							writer.print(jsonHeader);

							// structure Dataset-JSON datasets

							String defineFileURL = fileToURL(defineFile).toString();

							// The leading comma continues the header object written above.
							String clinicalOrReferenceDataAsString = ",\"studyOID\": \"" + defProps.getStudyOID() + "\",\n "
									+ "\"metaDataVersionOID\": " + "\"" + defProps.getMetaDataVersionOID() + "\","
									+ "\"metaDataRef\": \"" + defineFileURL + "\",";

							clinicalOrReferenceDataAsString += "\n\"itemGroupOID\": \"" + ds.getOid() + "\",";

							writer.print(clinicalOrReferenceDataAsString);
							// The rows are converted into a buffer first, so that "records" can be
							// written with their count before the columns.
							StringWriter rowsWriter = new StringWriter();
							// The converter writes rows into the buffer, using value lists, the
							// external significant-digit table and rounding.
							SAS2JSONConverter converter = new SAS2JSONConverter(sasFile, ds, defProps.getValueListSetVector(),
									new PrintWriter(rowsWriter));
							converter.setDefineXMLProperties(defProps);
							converter.setSignificantDigitsHashTable(significantDigitsHashTable);
							converter.setDoRound(true);

							converter.convert();

							// The record count is only known after convert(), which is why the
							// rows were buffered.
							writer.println("\"records\": " + converter.getNumRecords() + ", " + "\"name\": \"" + ds.getName() + "\", " + "\"label\": \""
									+ datasetLabel + "\", ");

							writer.print("\"columns\": [");

							Vector<SDTMVariable> variables = ds.getSDTMVariableVector();
							// A comma follows every column except the last, keeping the JSON array
							// valid.
							for (int j = 0; j < variables.size(); j++) {
								SDTMVariable var = variables.elementAt(j);
								String varOID = var.getOid();
								String varName = var.getName();
								String varLabel = var.getLabel();

								String varDataType = var.getDataType();
								String varDataTypeJSON = jsonDataType(varDataType);

								Integer varLength = var.getLength();
								String keySequence = var.getKeySequence();
								String displayFormat = var.getDisplayFormat();
								
								writer.print("\n{\"itemOID\": \"" + varOID + "\", " + "\"name\": \"" + varName + "\", "
										+ "\"label\": \"" + varLabel + "\", " + "\"dataType\": \"" + varDataTypeJSON
										+ "\"");
								// add length for text/string and integer/float
								// data types
								if ((varDataType.equals("string") || var.getDataType().equals("text") || 
										var.getDataType().equals("integer") || var.getDataType().equals("float")) && 
										varLength != null) {
									writer.print(", \"length\": " + varLength);
								}

								// optional column properties displayFormat and keySequence
								if (displayFormat != null && displayFormat.trim().length() > 0) {
									writer.print(", \"displayFormat\": \"" + displayFormat+"\"");
								}
								if (keySequence != null && keySequence.trim().length() > 0) {
									// Written unquoted, so the KeySequence value appears as a JSON
									// number.
									writer.print(", \"keySequence\": " + keySequence);
								}

								writer.print("}");

								if (j < variables.size() - 1) {
									writer.print(",");
								}
							}
							writer.println("],");
							writer.print("\"rows\": [");
							// Appends the buffered rows after the columns, so the file order is
							// header, records, columns, rows.
							writer.print(rowsWriter.toString());

							writer.println("\n}");

							logger.info("Starting writing generated JSON to file = " + jsonFile.getName());

							writer.flush();

						} catch (Exception e) {
							// Any failure is counted and logged for this dataset only; the loop
							// moves on to the next one.
							e.printStackTrace();
							defProps.setNumErrors(defProps.getNumErrors() + 1);
							logger.error("Conversion failed for file = " + sasFile + " - " + e.getMessage());
						} finally {
							// Runs even when conversion threw; the error is logged and counted, and
							// the loop goes on with the next dataset.
							logger.info("Finished writing to JSON file = " + jsonFile.getName());
							
							if (writer != null) {
								writer.close();
							}

						}

						// The counter is the dataset's position in the list, so datasets skipped
						// earlier still advance it.
						logger.info("Number of generated Dataset-JSON files = " + (i + 1) + "/" + dataSetVector.size());
						System.gc();
					}
				}
				logger.info("***** Done! *****");
				logger.info("Number of errors = " + defProps.getNumErrors());
				logger.info("Number of warnings = " + defProps.getNumWarnings());
				if (defProps.getNumErrors() + defProps.getNumWarnings() > 0) {
					logger.info("Please inspect the log file for further details");
				}

				// Runs on the worker thread once all datasets are processed, enabling Start and
				// Done again.
				gui.reset();
				
				return null;
			}

			@Override
			protected void process(List<String> chunks) {

				// Here we receive the chunks from publish()
				for (String chunk : chunks) {
					logger.debug("Publishing chunk = " + chunk);
					logTextPane.setText(chunk + "\n");

				}
			}

			@Override
			protected void done() {
				logger.info("DONE! ");

			}
		};

		// execute in swing worker
		worker.execute();

	}

	/**
	 * Only logs; each caller then continues with whatever null result it holds.
	 */
	private void catchXPathExpressionException(String xpathExpression) {
		logger.error("XPathException for XPath = " + xpathExpression);
	}

	// map define.xml data types to JSON data types
	private String jsonDataType(String defineDataType) {

		// Maps Define-XML types to Dataset-JSON types: text and all date or time types become
		// string, integer and float keep their names, and any other value, e.g. boolean, falls
		// back to string.
		if (defineDataType.equals("text")) {
			return "string";
		} else if (defineDataType.equals("date")||defineDataType.equals("datetime")||defineDataType.equals("time")||
		 defineDataType.equals("partialDate")||defineDataType.equals("partialTime")||defineDataType.equals("partialDatetime")||
		 defineDataType.equals("incompleteDatetime")||defineDataType.equals("durationDatetime")||defineDataType.equals("intervalDatetime")) {
			return "string";
		}  else if (defineDataType.equals("integer")) {
			return "integer";
		} else if (defineDataType.equals("float")) {
			return "float";
		}

		return "string"; // default
	}

	/**
	 * Reads optional per-test-code significant digits from significantdigits.txt in the define.xml
	 * folder; returns null when the file does not exist.
	 */
	private Hashtable<String, Integer> getSignificantDigitsFromFile(File defineFile) {

		String defineDirectory = defineFile.getParent();
		
		File significantsDigitsFile = new File(defineDirectory+File.separator+"significantdigits.txt");
		
		if (!significantsDigitsFile.exists()) {
			return null;
		}

		Hashtable<String, Integer> hm = new Hashtable<String, Integer>();

		// open the file significantdigits.txt
		try (FileInputStream fstream = new FileInputStream(significantsDigitsFile)) {
			// the input stream
			DataInputStream in = new DataInputStream(fstream);
			// reads the character input file
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;
			// as long as there are lines to parse
			while ((strLine = br.readLine()) != null) {
				System.out.println(strLine);
				// each line: test code, followed by the significant digits, separated by blanks
				String[] sArray = strLine.split(" ");
				if (sArray != null && sArray.length >= 2) {
					String testCode = sArray[0];
					String signDigits = null;
					for (int j=1; j<sArray.length; j++) {
						if (sArray[j] != null && !sArray[j].trim().equals("")) {
							signDigits = sArray[j];
							break;
						}
					}
					if (testCode != null && signDigits != null) {
						logger.info("Adding test code = " + testCode+" - Sign.Digits = "+signDigits
								+" to HashMap from external file");
						// A non-numeric value throws here, which ends reading at the catch below;
						// entries read before it stay in the table.
						hm.put(testCode, new Integer(signDigits));
					}
				}
			}
			// The try-with-resources statement also closes the underlying file stream.
			in.close();
		
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}

		return hm;
	}

	/**
	 * Builds an ODM start tag with the study OID as FileOID and the current local time as
	 * CreationDateTime.
	 */
	private String getXMLHeader(DefineXMLProperties defProps) {

		String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xmlHeader += "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" ";
		xmlHeader += "xmlns:data=\"http://www.cdisc.org/ns/Dataset-XML/v1.0\" ";

		xmlHeader += "FileOID=\"" + defProps.getStudyOID() + "\" ";
		xmlHeader += "ODMVersion=\"" + odmVersion + "\" ";
		xmlHeader += "FileType=\"Snapshot\" ";
		xmlHeader += "data:DatasetXMLVersion=\"1.0.0\" ";

		// Seconds precision with no time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String nowAsString = df.format(new Date());
		xmlHeader += "CreationDateTime=\"" + nowAsString + "\" ";

		xmlHeader += ">";

		return xmlHeader;
	}

	/**
	 * Copies one file by channel transfer; a missing source is ignored silently.
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {
		if (!sourceFile.exists()) {
			return;
		}
		// Without this check, opening the output stream would truncate the source before it is
		// read.
		if (sourceFile.getCanonicalFile().equals(destFile.getCanonicalFile())) {
			return;
		}
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		try (FileChannel source = new FileInputStream(sourceFile).getChannel();
				FileChannel destination = new FileOutputStream(destFile).getChannel()) {
			destination.transferFrom(source, 0, source.size());
		}

	}

	/**
	 * Sets up file, console and GUI appenders with one layout and picks the log level.
	 */
	private void createLogger() {
		// create Logger
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");

		FileAppender file_appender = null;
		this.logfileName = "XPT2SDTMXML_LOG_";

		// generate new logfile
		Calendar rightNow = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; numbers are not zero-padded, so March gives
		// 3.
		this.logfileName += rightNow.get(Calendar.YEAR) + "_" + (rightNow.get(Calendar.MONTH) + 1) + "_"
				+ rightNow.get(Calendar.DAY_OF_MONTH);
		this.logfileName += "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "-" + rightNow.get(Calendar.MINUTE) + "-"
				+ rightNow.get(Calendar.SECOND);
		this.logfileName += ".txt";
		this.logfileName = "logs" + File.separator + this.logfileName;
		System.out.println("logging goes to: " + this.logfileName);

		try {
			file_appender = new FileAppender(layout, this.logfileName, false);
		} catch (Exception e) {
			// The conversion still runs; console and GUI logging are added regardless.
			System.out.println("ERROR: Cannot create log file " + this.logfileName);

		}
		logger.addAppender(file_appender);
		logger.addAppender(new ConsoleAppender(layout, "System.out"));
		// The only place logTextPane is set, which is why init must run before startConversion.
		logTextPane = gui.getTextPane();
		SwingAppender swingAppender = new SwingAppender();
		swingAppender.setLayout(layout);
		swingAppender.setTextArea(logTextPane);

		logger.addAppender(swingAppender);

		// DEBUG unless logLevelUser names a known level; matching is case-sensitive, so info
		// leaves DEBUG in place.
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
		this.hasLoggerCreated = true;

	}

	public boolean isReady() {
		return gui.isReady();
	}

	public File getDefineXMLFileForDatasetJSON() {
		return this.defineXMLFileForDatasetJSON;
	}
	
	/**
	 * Converts a {@code File} to a {@code URL}.
	 * 
	 * @param file the file
	 * @return a URL pointing to the file.
	 */
	private URL fileToURL(File file) {
	   // Returns the result of toURI().toURL(), which percent-encodes, e.g. a space in a folder
	   // name becomes %20; the first URL is only printed.
	   URL url = null;
	   try {
	      url = new URL("file://"+file.getPath());
	      System.out.println(url);
	      url = file.toURI().toURL();
	      System.out.println(url);
	   }
	   catch (MalformedURLException e) { 
		   e.printStackTrace();
	   }	
	   return url;
	}

	/**
	 * The main()-method for XPT2DatasetJSON_Main
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Building the object creates the GUI; arguments are then applied and init blocks until
		// the GUI signals Start or Done.
		XPT2DatasetJSON_Main main = new XPT2DatasetJSON_Main();

		if (args.length > 0) {

			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith("-loglevel=")) {

					// Drops the ten characters of -loglevel=, so -loglevel=INFO gives INFO; when
					// the flag is repeated the last one wins.
					String logLevel = args[i].substring(10);
					System.out.println("trying to run with loglevel = " + logLevel);
					main.setLogLevelUser(logLevel);

				}
			}
		}
		
		// Has to come after the log level is set, since createLogger reads it.
		main.init();
	}

}
