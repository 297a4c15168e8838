/*
 * Builds the main Swing window where the user picks a standard, a dataset source type, a
 * define.xml, the data files and the CORE validation options, then starts either a dataset load
 * into a viewer or a CORE-only validation run. Every choice is copied into the shared
 * OptionsProperties singleton held in props, which the viewer, loader and validator read. On
 * Start, actionPerformed either copies the ordered files into CORE_files and runs a COREValidator
 * on its own thread, or calls startViewer. startViewer hands the ordered file list to a
 * SmartSubmissionDatasetViewerCreator and starts a SmartSDTMViewerLoader thread, while a
 * SwingWorker Task polls progress. The constructor reads properties, sets up logging, loads the
 * CORE rule lists and empties temp; main then calls createGUI and applies the program arguments,
 * which needs the list and buttons created by createGUI.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.DefineXMLFastDefaultHandler;
import com.calritro.smartsubmissiondatasetviewer.PropertiesReader;
import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.StylesheetFileFromUserDialog;
import com.calritro.smartsubmissiondatasetviewer.StylesheetFromDefineXMLDialog;
import com.calritro.smartsubmissiondatasetviewer.XMLProcessingInstructionRetriever;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CDISCCORERuleSetSelectorPanel;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CORERuleDefinition;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CORERulesFileReader;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CORERulesSelector;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.COREValidationReportHTML;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.COREValidationTable;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.COREValidator;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.RuleViolation;
import com.calritro.smartsubmissiondatasetviewer.utils.HtmlViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.DatasetJSONRetrievalService;
import com.calritro.smartsubmissiondatasetviewer.xmltreeview.XmlTreeView;
import com.calritro.xpt2datasetjson.XPT2DatasetJSON_Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.xml.sax.SAXException;

/**
 * Main window of the Smart Submission Dataset Viewer.<br>
 * Lets the user select the standard, the define.xml and the dataset files,
 * set the CORE validation options and start loading the datasets into the viewer.
 */

public class GUI implements ActionListener, PropertyChangeListener {

	/**
	 * Static logger shared by this class, its inner classes and the worker threads; createLogger
	 * attaches the file and console appenders and sets its level during construction.
	 */
	static Logger logger = 	Logger.getLogger("MYLOGGER");	
	
	/**
	 * Level applied first in createLogger; a valid level name from the properties file replaces it
	 * afterwards.
	 */
	private Level defaultLevel = Level.INFO;
	private String applicationDir;
	/**
	 * Relative path, so temp is resolved against the process working directory, not
	 * applicationDir. API downloads of define.xml and datasets are written here, and
	 * cleanUpTempDir empties it at construction and at each Start.
	 */
	private File tempDir = new File("temp");
	/**
	 * Standard name set through setCDISCModel; createGUI preselects it in the combo box only when
	 * it equals one of the standards entries.
	 */
	private String cdiscModel = null;
	/**
	 * Divisor for turning maxMemory bytes into the megabytes that are logged, e.g. 2,048,000,000
	 * bytes / 1024000 = 2000.
	 */
	private int mb = 1024000;
	
	/**
	 * Column count of the define.xml text field; after pack its laid-out width also sets the width
	 * of the data file list.
	 */
	private int textfieldWidth = 50;
	
	private JFrame frame=new JFrame("Smart Submission Dataset Viewer");
	private JPanel mainPanel;
	private JPanel startButtonPanel;
	private JPanel adamDatePresentationPanel = new JPanel();
	private JPanel browseRemoveClearPanel = new JPanel();
	private GridBagLayout gbl = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();

	private JLabel standardLabel = new JLabel("Standard: ");
	/**
	 * Combo box entries; updateSelectedStandard only copies SDTM, SEND and ADaM into props, so
	 * choosing "Other tabular" leaves the earlier standard in props.
	 */
	private String[] standards = {"SDTM", "SEND", "ADaM", "Other tabular"};
	
	private JLabel defineLabel = new JLabel("Define.xml: ");
	private JLabel sourceDataLabel = new JLabel("Dataset-JSON data files: ");
	private JLabel progressLabel = new JLabel("Progress: ");
	private JLabel progressLabelFileLoad = new JLabel();
	private JLabel progressLabelValidation = new JLabel();
	private JLabel progressLabelCDISCLibrary = new JLabel();
	private JLabel logLabel = new JLabel("Log: ");
	private JLabel defineVersionLabel = new JLabel("Define.xml version: ");
	/**
	 * Text of the CORE progress label, which is enabled together with the rest of the CORE
	 * section.
	 */
	private String externalValidationProgressText = "CORE validation progress:";
	private JLabel coreValidationProgressLabel = new JLabel(externalValidationProgressText);
	private JLabel useDefineXMLLabelForDatasetJSONLabel = new JLabel("Dataset-JSON metadata:");

	private JComboBox standardComboBox;
	private JTextField defineTextField = new JTextField(textfieldWidth);

	/**
	 * Shows the entries of sourceDataListModel: absolute file paths or API strings, which are
	 * resolved into temp files at Start.
	 */
	private JList<String> sourceDataList;
	/**
	 * The model decides whether Remove, Clear and Start are enabled; each element added to it also
	 * starts a file type check through the list data listener set up in createGUI.
	 */
	private DefaultListModel<String> sourceDataListModel = new DefaultListModel<String>();
	private JScrollPane sourceDataScrollPane = new JScrollPane();
	private JProgressBar progressBarFileLoad = new JProgressBar(0, 100);
	private JProgressBar progressBarValidation = new JProgressBar(0, 100);
	/**
	 * Bar that the viewer receives for CORE progress and that the COREValidator updates in a
	 * CORE-only run.
	 */
	private JProgressBar progressBarExternalValidation = new JProgressBar(0, 100);
	private JProgressBar progressBarCDISCLibrary = new JProgressBar(0, 100);
	
	private JCheckBox showRecordNumberInFirstColumnCheckBox = new JCheckBox("Show record number in first column");
	private JCheckBox moveSuppQualCheckBox = new JCheckBox("Bring SUPPQUAL data back to original dataset");
	private JCheckBox useTypedItemDataCheckBox = new JCheckBox("Use TYPED ItemData (ItemDataString, ItemDataDate, ...)");
	private JCheckBox coreValidationCheckBox = new JCheckBox("<html>Perform CORE validation on datasets</html>");
	private JCheckBox coreCreateShowReportCheckBox = new JCheckBox("Create and show Validation report table");
	private JCheckBox coreOnlyValidationCheckBox = new JCheckBox("<html><u>Only</u> perform CORE validation<br/>DO NOT display datasets themselves</html>");
	private JCheckBox coreValidationExcelReportCheckBox = new JCheckBox("Also generate Excel report");
	private JCheckBox showCOREViolationsInDatasetCheckBox = new JCheckBox("Show CORE violations in dataset table in viewer");
	
	private JRadioButton defineVersion1RadioButton = new JRadioButton("1.0");
	private JRadioButton defineVersion2RadioButton = new JRadioButton("2.0");
	private JRadioButton defineVersion21RadioButton = new JRadioButton("2.1");
	private JRadioButton adamDateAsIntegerRadioButton = new JRadioButton("Display ADaM dates/datetimes as integer");
	private JRadioButton adamDateAsISO8601RadioButton = new JRadioButton("Display ADaM dates/datetimes as ISO-8601");

	/**
	 * Part of the source type button group but never added to a panel, so it can only be selected
	 * through setDatasetXMLFormat (the -xml argument); startViewer also falls back to the XML type
	 * when none of the shown buttons is selected.
	 */
	private JRadioButton datasetXMLRadioButton = new JRadioButton("Dataset-XML");
	private JRadioButton datasetJSONRadioButton = new JRadioButton("Dataset-JSON 1.1");
	private JRadioButton datasetNDJSONRadioButton = new JRadioButton("Dataset-NDJSON");
	private JRadioButton csvFileRadioButton = new JRadioButton("CSV Files");
	/**
	 * The pair below decides whether Dataset-JSON and NDJSON files take their metadata from
	 * define.xml or from the files themselves; choosing internal metadata disables the define.xml
	 * fields and CORE validation.
	 */
	private JRadioButton useDefineXMLMetaDataDatasetJSONRadioButton = new JRadioButton("Use define.xml for metadata");
	private JRadioButton useDatasetJSONInternalMetaDataRadioButton = new JRadioButton("Use Dataset-JSON internal metadata");

	private JButton optionsButton = new JButton("Options");
	private JButton defineBrowseButton = new JButton("Browse");
	private JButton defineFromAPIButton = new JButton("Get from API");
	private JButton viewDefineButton = new JButton("View");
	private JButton addSourceDataButton = new JButton("Add");
	private JButton addSourceFromAPIButton = new JButton("Add from API");
	private JButton changeValidationRuleSetButton = new JButton("Change Validation Ruleset");
	private JButton removeSourceDataButton = new JButton("Remove");
	private JButton clearSourceDataButton = new JButton("Clear");
	private JButton startButton = new JButton("Start");
	private JButton interruptButton = new JButton("Interrupt");
	private JButton coreRulesSelectionButton = new JButton("Validation Rules Selections");
	private JButton medDRAFilesDirectoryButton = new JButton("MedDRA Files Directory");
	private JButton whoDrugFilesDirectoryButton = new JButton("WHODrug Files Directory");
	
	/**
	 * Code list filters of the last viewer, copied back by the loader after a load and passed to
	 * the next viewer so the filters survive a new load; startViewer resets it to null when a
	 * different define.xml is used.
	 */
	private JTabbedPane codeFilterTabbedPane = null;
	
	/**
	 * Scratch tooltip text, reused for the record number check box.
	 */
	private String ttt = "";

	/**
	 * define.xml chosen in this window; props keeps its own define file, which Start sets from the
	 * text field, so the two can differ until Start.
	 */
	private File defineFile;
	/**
	 * Static so main can store the define.xml produced by the XPT conversion before a GUI field is
	 * set from it.
	 */
	private static File defineXMLFileForDatasetXMLJSON;
	/**
	 * define.xml of the previous Start; startViewer compares it with defineFile to decide whether
	 * the code filters and subject filter belong to another study.
	 */
	private File lastDefineFileUsed = null;
	/**
	 * Start folder for the file choosers, taken from props' last used directory the first time a
	 * chooser opens.
	 */
	private File currentDirectory = null;
	
	/**
	 * Background poller created anew for each viewer load; its done method resets the Start and
	 * Interrupt buttons and the cursors.
	 */
	private Task task;
	/**
	 * Viewer kept across Starts so new files can be combined into an open window; cleanUp sets it
	 * back to null.
	 */
	private SmartSubmissionDatasetViewerCreator viewer;
	private SmartSDTMViewerLoader loader;
	/**
	 * Number of files handed to the viewer in the last Start, shown in the "n/m files read"
	 * progress text.
	 */
	private int numFilesToLoad = 0;
	private boolean COREInstalled = false;
	/**
	 * Shared options singleton; the viewer and other classes read the same instance, so every
	 * setter here changes their behaviour too.
	 */
	private OptionsProperties props;
	
	private String adamNoticeISO8601DisplayNote = "<html>Please note that this feature solely relies on the following conventions:<br/>"
			+ "- ADaM numeric date variable names end with 'DT'<br/>"
			+ "- ADaM numeric time variable names end with 'TM'<br/>"
			+ "- ADaM numeric datetime variable names end with 'DTM'<br/>"
			+ "- the base for date and datetime numeric variables is January 1st 1960<br/>"
			+ "- numeric dates are expressed as number of days since the base date<br/>"
			+ "- numeric datetimes are expressed as number of seconds since the base date at 00:00:00<br/>"
			+ "- numeric times are expressed as number of seconds since midnight (00:00:00)<br/>"
			+ "</html>";

	private String oufOfMemoryMessage =  "<html>Error: insufficient amount of memory available.<br/>"
			+ "If possible, please increase the allowed amount of memory usage.<br/>"
			+ "You can always use a <font color=\"blue\">filter</font> when loading datasets with very large number of data,<br/>"
			+ "or reduce the number of datasets that you want to work with simultaneously.</html>";
	
	/**
	 * Reads the properties file; createLogger needs it for the log path and level, so it is read
	 * before createLogger runs.
	 */
	private PropertiesReader propertiesReader;

	// Fields used to store the CORE rules
	private ArrayList<CORERuleDefinition> cdiscCoreRuleDefinitions;
	/**
	 * Rules from custom_rules.json; stays null when that file is not found, which the dataset
	 * specialization rule selection checks before use.
	 */
	private ArrayList<CORERuleDefinition> datasetSpecializationCoreRuleDefinitions;
	
	// This stores the selected rules for currently selected ruleset
	private ArrayList<String> selectedCoreRulesById = new ArrayList<String>();
	
	/**
	 * volatile because the CORE thread and the loader thread clear it while the event thread reads
	 * it on each Start click.
	 */
	volatile boolean hasLoadingRunning = false;
	
	/**
	 * This creates an instance of the class GUI.<br>
	 */

	public GUI() {
		// props comes first because the tooltip delay is read from it; the setting is in seconds
		// and Swing wants milliseconds, so 10 becomes 10000.
		props = OptionsProperties.getInstance();
		ToolTipManager.sharedInstance().setDismissDelay(props.getToolTipDisplaySeconds()*1000);
		propertiesReader = new PropertiesReader();
		propertiesReader.readProperties();
		System.out.println("props.isSkipXPTQuestion() = " + props.isSkipXPTQuestion());
		System.out.println("Will now to create a logger");
		// createLogger also works out applicationDir itself, since it runs before the lines below
		// do the same.
		createLogger();
		System.out.println("logger created");
		
		// A value of -1 or lower from the properties file leaves the default in props.
		if (propertiesReader.getMinmemorynecessary()>-1) props.setMinMemoryNecessary(propertiesReader.getMinmemorynecessary());

		Runtime runtime = Runtime.getRuntime();

		// Integer megabytes of the maximum heap, only used for the log.
		int maxHeap = (int) (runtime.maxMemory()/mb);
		logger.debug("Max. heap (memory) reserved = " + maxHeap + "MB");
		
		props.setCdiscLibraryAPIKey(propertiesReader.getCdiscLibraryAPIKey());


		props.setUseVTDXML(false);
		// Determining the application directory
		File jarDir = SmartSubmissionDatasetViewerCreator.classFolder();
		this.applicationDir = jarDir.getAbsolutePath();
		// Removes a trailing separator plus "bin" (4 characters), so "/opt/viewer/bin" becomes
		// "/opt/viewer"; the next line adds the trailing slash, giving "/opt/viewer/", which all
		// later folder names are appended to.
		if (applicationDir.endsWith(File.separator + "bin")) applicationDir = applicationDir.substring(0, applicationDir.length()-4);
		if (!applicationDir.endsWith("/") && !applicationDir.endsWith("\\")) applicationDir = applicationDir + "/";
		logger.debug("applicationDir = " + applicationDir);
		// The Python engine folder is tried first, then core-windows; when neither holds
		// rules_list.json the CDISC rule list stays null.
		File cdiscRulesJSONFile = new File(this.applicationDir + "cdisc-rules-engine/rules_list.json");
		if (!cdiscRulesJSONFile.exists()) {
			cdiscRulesJSONFile = new File(this.applicationDir + "core-windows/rules_list.json");
		}
		if (!cdiscRulesJSONFile.exists()) {
			logger.warn("No file rules_list.json with all the CORE rules could be found!");
			cdiscRulesJSONFile = null;
		}
		// Check if the cdiscRulesJSONFile is available
		if (cdiscRulesJSONFile != null && cdiscRulesJSONFile.exists()) {
			logger.info("Reading CDISC CORE rules list from file = " + cdiscRulesJSONFile.getAbsolutePath());
			CORERulesFileReader reader = new CORERulesFileReader(cdiscRulesJSONFile);
			cdiscCoreRuleDefinitions = reader.getCORERules();
			// The rules are sorted on RuleID
			if (cdiscCoreRuleDefinitions.size() > 0) {
				// Sorted with String.compareTo on the rule IDs, so the order is lexicographic: an
				// ID ending in 10 comes before one ending in 9 if the prefixes are equal.
				Collections.sort(cdiscCoreRuleDefinitions, new Comparator<CORERuleDefinition>() {
					public int compare(CORERuleDefinition c1, CORERuleDefinition c2) {
						return (c1.getCoreId().compareTo(c2.getCoreId()));
					}
				});
			}
			// The CDISC rules are the default rule definitions in props; performRuleSetSelection
			// swaps them for the dataset specialization rules when that set is chosen.
			props.setCoreRuleDefinitions(cdiscCoreRuleDefinitions);
		}
		// Same folder order as for rules_list.json.
		File customDatasetSpecializationsJSONFile = new File(this.applicationDir + "cdisc-rules-engine/custom_rules.json");
		if (!customDatasetSpecializationsJSONFile.exists()) {
			customDatasetSpecializationsJSONFile = new File(this.applicationDir + "core-windows/custom_rules.json");
		}
		if (!customDatasetSpecializationsJSONFile.exists()) {
			logger.warn("No file custom_rules.json with all the Dataset-Specializations CORE rules could be found!");
			customDatasetSpecializationsJSONFile = null;
		}
		// Check if the datasetSpecializationsJSONFile is available
		if (customDatasetSpecializationsJSONFile!= null && customDatasetSpecializationsJSONFile.exists()) {
			logger.info("Reading Dataset-Specialization CORE rules list from file = " + customDatasetSpecializationsJSONFile.getAbsolutePath());
			CORERulesFileReader reader = new CORERulesFileReader(customDatasetSpecializationsJSONFile);
			// Unlike the CDISC list this one is not sorted; the rules selection later filters it
			// by domain prefix.
			datasetSpecializationCoreRuleDefinitions = reader.getCORERules();
			logger.debug("GUI - datasetSpecializationCoreRuleDefinitions = " + datasetSpecializationCoreRuleDefinitions);
		}
		// Also creates temp when it is missing, so later downloads have a folder to write into.
		cleanUpTempDir();
	}
	
	/**
	 * This creates various Swing elements like JLabel, JTextField, JButton ... and places these Swing elements
	 * on the GUI. The elements are layed out according to the layout of class GridBagLayout.<br>
	 * 
	 */
	public void createGUI() {

		// Raw combo box over the standards array; its action listener is only added further down,
		// after the preselection.
		standardComboBox = new JComboBox(standards);
		// Now check if the SDTM/SEND model was set as a program argument to the application
		if (cdiscModel != null) {
			for (String s: standards) {
				if (s.equals(this.cdiscModel)) {
					standardComboBox.setSelectedItem(cdiscModel);
					break;
				}
			}
		}
		
		this.mainPanel = new JPanel();
		mainPanel.setLayout(gbl);
		// gbc is one shared constraints object: each row resets gridx to 0 and increments gridy,
		// and gridwidth stays in effect for later adds until it is set again.
		this.gbc.gridx = 0;
		this.gbc.gridy = 0;
		this.gbc.anchor = GridBagConstraints.WEST;
		this.gbc.insets = new Insets(8, 5, 3, 5); // Add some space around the components
		mainPanel.add(standardLabel, gbc);
		this.gbc.gridx++;
		mainPanel.add(standardComboBox, gbc);
		this.gbc.gridx++;
		mainPanel.add(optionsButton, gbc);
		
		// ADaM date display choice: ISO-8601 is the default, and clicking it shows the conventions
		// note again each time.
		adamDatePresentationPanel.add(adamDateAsISO8601RadioButton);
		adamDatePresentationPanel.add(adamDateAsIntegerRadioButton);
		ButtonGroup adamDatePresentationButtonGroup = new ButtonGroup();
		adamDatePresentationButtonGroup.add(adamDateAsIntegerRadioButton);
		adamDatePresentationButtonGroup.add(adamDateAsISO8601RadioButton);
		adamDateAsISO8601RadioButton.setToolTipText(adamNoticeISO8601DisplayNote);
		ToolTipManager.sharedInstance().registerComponent(adamDateAsISO8601RadioButton);
		
		adamDateAsISO8601RadioButton.setSelected(true);
		
		adamDateAsISO8601RadioButton.addActionListener(this);
		adamDateAsIntegerRadioButton.addActionListener(this);
		
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 2;
		mainPanel.add(adamDatePresentationPanel, gbc);
		// Hidden until ADaM is chosen in the standard combo box; actionPerformed toggles it and
		// repacks the frame.
		adamDatePresentationPanel.setVisible(false);
		
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		final JLabel label = new JLabel("Dataset source type:");
		mainPanel.add(label,gbc);
		JPanel datasourceTypePanel = new JPanel();
		datasourceTypePanel.add(datasetJSONRadioButton);
		datasourceTypePanel.add(datasetNDJSONRadioButton);
		datasourceTypePanel.add(csvFileRadioButton);
		// Dataset-JSON is the default source type; the button group also holds the hidden
		// Dataset-XML button.
		datasetJSONRadioButton.setSelected(true);
		final ButtonGroup datasetTypeButtonGroup = new ButtonGroup();
		datasetTypeButtonGroup.add(datasetXMLRadioButton);
		datasetTypeButtonGroup.add(datasetJSONRadioButton);
		datasetTypeButtonGroup.add(datasetNDJSONRadioButton);
		datasetTypeButtonGroup.add(csvFileRadioButton);
		this.gbc.gridx++;
		mainPanel.add(datasourceTypePanel,gbc);

		datasetJSONRadioButton.addActionListener(this);
		datasetNDJSONRadioButton.addActionListener(this);
		csvFileRadioButton.addActionListener(this);
		
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		mainPanel.add(useDefineXMLLabelForDatasetJSONLabel,gbc);

		JPanel useDefineMetadataPanel = new JPanel();
		useDefineMetadataPanel.add(useDefineXMLMetaDataDatasetJSONRadioButton);
		useDefineMetadataPanel.add(useDatasetJSONInternalMetaDataRadioButton);
		ButtonGroup bg = new ButtonGroup();
		bg.add(useDefineXMLMetaDataDatasetJSONRadioButton);
		bg.add(useDatasetJSONInternalMetaDataRadioButton);
		// define.xml metadata is the default; the internal metadata choice disables the define.xml
		// fields and CORE validation.
		useDefineXMLMetaDataDatasetJSONRadioButton.setSelected(true);
		this.gbc.gridx++;
		mainPanel.add(useDefineMetadataPanel,gbc);
		useDefineXMLMetaDataDatasetJSONRadioButton.addActionListener(this);
		useDatasetJSONInternalMetaDataRadioButton.addActionListener(this);
		
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 1;
		this.mainPanel.add(defineLabel,gbc);
		this.gbc.gridx++;
		this.mainPanel.add(defineTextField,gbc);
		
		this.gbc.gridx++;
		JPanel defineLoadPanel = new JPanel();
		defineLoadPanel.add(defineBrowseButton);
		defineLoadPanel.add(defineFromAPIButton);
		this.mainPanel.add(defineLoadPanel,gbc);

		this.gbc.gridx++;
		// If neither of the define versions is set, we will set define v.2.1 as the default
		if (!this.defineVersion1RadioButton.isSelected() && !this.defineVersion2RadioButton.isSelected() && !this.defineVersion21RadioButton.isSelected()) {
			defineVersion21RadioButton.setSelected(true);
		}
		ButtonGroup defineVersionButtonGroup = new ButtonGroup();
		defineVersionButtonGroup.add(defineVersion1RadioButton);
		defineVersionButtonGroup.add(defineVersion2RadioButton);
		defineVersionButtonGroup.add(defineVersion21RadioButton);

		defineVersion1RadioButton.addActionListener(this);
		defineVersion2RadioButton.addActionListener(this);
		defineVersion21RadioButton.addActionListener(this);

		

		JPanel defineVersionPanel = new JPanel(); 
		defineVersionPanel.add(defineVersion21RadioButton);
		defineVersionPanel.add(defineVersion2RadioButton);
		defineVersionPanel.add(defineVersion1RadioButton);
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.mainPanel.add(defineVersionLabel,gbc);
		this.gbc.gridx++;
		this.mainPanel.add(defineVersionPanel,gbc);
		
		viewDefineButton.setToolTipText("View the define.xml in Browser");
		viewDefineButton.addActionListener(this);
		this.gbc.gridx++;
		this.mainPanel.add(viewDefineButton,gbc);

		this.gbc.gridx = 0;
		this.gbc.gridy++;
		// The minimum width keeps this label from shrinking next to the large list.
		sourceDataLabel.setMinimumSize(new Dimension(300, 20));
		sourceDataLabel.setToolTipText("CDISC Dataset-JSON 1.1 files with SDTM/SEND/ADaM submission data");
		this.mainPanel.add(sourceDataLabel,gbc);
		this.gbc.gridx++;

		// JList of the data files, with a TransferHandler for Drag-and-Drop
		sourceDataList = new JList<String>(sourceDataListModel);
		// 15 visible rows; the scroll pane's height is set to 200 pixels after pack.
		sourceDataList.setVisibleRowCount(15);
		sourceDataScrollPane.setViewportView(sourceDataList);

		// Adding a ListDataListener to sourceDataListModel
		sourceDataListModel.addListDataListener(new ListDataListener() {
			@Override
			public void intervalRemoved(ListDataEvent evt) {
			}
			@Override
			public void intervalAdded(ListDataEvent evt) {
				logger.debug("JList content added");
				checkSourceDataListFileTypes();
			}
			@Override
			public void contentsChanged(ListDataEvent evt) {
			}
		});

		// Drop handler that only accepts file lists, e.g. files dragged from the system file
		// browser; text or other flavors are refused.
		TransferHandler handler = new TransferHandler() {
			public boolean canImport(TransferHandler.TransferSupport info) {
				// we only import FileList
				if (!info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					return false;
				}
				return true;
			}

			@SuppressWarnings("unchecked")
			public boolean importData(TransferHandler.TransferSupport info) {
				// Pastes are refused; only real drops add files.
				if (!info.isDrop()) {
					return false;
				}
				// Check for FileList flavor
				if (!info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					displayDropLocation("List doesn't accept a drop of this type.");
					return false;
				}

				// Get the fileList that is being dropped.
				Transferable t = info.getTransferable();
				List<File> data;
				try {
					// Any failure reading the dropped list returns false and nothing is added.
					data = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
				} catch (Exception e) { return false; }

				// Perform the actual import.
				File file;
				// Each dropped path is added as is, with no duplicate or extension check; the list
				// data listener then asks about a source type mismatch.
				for (Iterator<File> it = data.iterator(); it.hasNext(); ) {
					file = it.next();
                    sourceDataListModel.addElement(file.getAbsolutePath());
				}
				// Drops do not go through actionPerformed and its status pass, so the buttons are
				// enabled here; Start becomes enabled even when no define.xml has been chosen yet.
				removeSourceDataButton.setEnabled(true);
				clearSourceDataButton.setEnabled(true);
				startButton.setEnabled(true);
				return true;
			}

			private void displayDropLocation(String string) {
				logger.warn(string);
			}
		};

		sourceDataList.setTransferHandler(handler);

		this.mainPanel.add(sourceDataScrollPane,gbc);

		
		this.gbc.gridx++;

		// The Add, Add from API, Remove and Clear buttons sit in their own grid with separate
		// constraints gbc2, so the shared gbc is not disturbed.
		browseRemoveClearPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.insets = new Insets(0, 5, 5, 10);
		JLabel dragAndDropLabel = new JLabel();
		String dragAndDropLabelText = "<html>For adding files, you can use drag-and-drop,<br/>" + "or use the 'Add' button</html>";
		dragAndDropLabel.setText(dragAndDropLabelText);
		dragAndDropLabel.setForeground(Color.blue);
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.gridwidth = 2;
		browseRemoveClearPanel.add(dragAndDropLabel,gbc2);
		gbc2.gridx = 0;
		gbc2.gridy++;
		gbc2.gridwidth = 1;
		browseRemoveClearPanel.add(addSourceDataButton,gbc2);
		gbc2.gridx++;
		browseRemoveClearPanel.add(addSourceFromAPIButton,gbc2);
		gbc2.gridx = 0;
		gbc2.gridy++;
		gbc2.gridwidth = 1;
		browseRemoveClearPanel.add(removeSourceDataButton,gbc2);
		gbc2.gridx = 0;
		gbc2.gridy++;
		gbc2.gridwidth = 1;
		browseRemoveClearPanel.add(clearSourceDataButton,gbc2);
		// Remove and Clear only make sense with entries; drops, setSubmissionFiles and the status
		// pass in actionPerformed enable them again.
		removeSourceDataButton.setEnabled(false);
		clearSourceDataButton.setEnabled(false);
		mainPanel.add(browseRemoveClearPanel,gbc);
		
		ttt = "<html>First column contains the record number</html>";
		this.showRecordNumberInFirstColumnCheckBox.setToolTipText(ttt);

		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 2;
		this.mainPanel.add(showRecordNumberInFirstColumnCheckBox,gbc);

		// Disabled and not placed on any panel, so its state only comes from setUseTypedItemData
		// (the -dt argument); Start copies it into props.
		this.useTypedItemDataCheckBox.setEnabled(false);

		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 2;
		moveSuppQualCheckBox.setEnabled(true);
		moveSuppQualCheckBox.addActionListener(this);
		this.mainPanel.add(moveSuppQualCheckBox,gbc);
		

		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 1;
		this.mainPanel.add(progressLabel,gbc);
		this.gbc.gridx++;
		
		progressBarFileLoad.setStringPainted(true);
		progressBarValidation.setStringPainted(true);

		progressBarCDISCLibrary.setStringPainted(true);

		JPanel progressPanel = new JPanel();
		// Zero rows means rows are added as needed; the two columns pair each progress bar with
		// its text label.
		GridLayout progressPanelLayout = new GridLayout(0,2);
		progressPanelLayout.setHgap(10);
		progressPanelLayout.setVgap(5);
		progressPanel.setLayout(progressPanelLayout);
		progressPanel.add(progressBarFileLoad);
		progressLabelFileLoad.setText("0/0 files read");
		progressPanel.add(progressLabelFileLoad);
		progressPanel.add(progressBarValidation);
		progressLabelValidation.setText("% validation done");
		progressPanel.add(progressLabelValidation);
		
		progressPanel.add(progressBarCDISCLibrary);
		progressLabelCDISCLibrary.setText("CDISC Library");
		progressPanel.add(progressLabelCDISCLibrary);
		// The CDISC Library bar stays disabled until the Options dialog turns on CDISC Library
		// tooltips.
		progressLabelCDISCLibrary.setEnabled(false);
		progressBarCDISCLibrary.setEnabled(false);

		this.mainPanel.add(progressPanel,gbc);
		

		JPanel externalValidationPanel = new JPanel();
		// Three columns, filled row by row in the order the components are added below.
		GridLayout gl = new GridLayout(0,3);
		gl.setHgap(10);
		gl.setVgap(5);
		externalValidationPanel.setLayout(gl);

		coreValidationCheckBox.addActionListener(this);
		externalValidationPanel.add(coreValidationCheckBox);

		// Enabled only while the CORE check box is selected.
		changeValidationRuleSetButton.setEnabled(false);
		changeValidationRuleSetButton.addActionListener(this);
		externalValidationPanel.add(changeValidationRuleSetButton);
		
		coreRulesSelectionButton.addActionListener(this);
		externalValidationPanel.add(coreRulesSelectionButton);
		
		showCOREViolationsInDatasetCheckBox.setToolTipText("<html>Cells in the data tables for which there is a CORE violation will be highlighted</html>");
		showCOREViolationsInDatasetCheckBox.setEnabled(false);
		showCOREViolationsInDatasetCheckBox.addActionListener(this);

		externalValidationPanel.add(showCOREViolationsInDatasetCheckBox);

		coreOnlyValidationCheckBox.addActionListener(this);
		
		String validationOnlyCheckBox = "<html>Only perform validation on the datasets,<br/>"
									+ "without actually displaying the datasets themselves.<br/>"
									+ "This saves memory and executes faster, <br/>"
									+ "but comes at the price of a lesser user experience</html>";
		coreOnlyValidationCheckBox.setToolTipText(validationOnlyCheckBox);
		// The CORE sub-options start disabled; enableCoreValidationSection turns them on when CORE
		// validation is selected.
		coreOnlyValidationCheckBox.setEnabled(false);

		externalValidationPanel.add(coreOnlyValidationCheckBox);
		coreCreateShowReportCheckBox.setEnabled(false);

		coreCreateShowReportCheckBox.addActionListener(this);
		externalValidationPanel.add(coreCreateShowReportCheckBox);
		
		// Add check box for additionally generating the Excel report
		coreValidationExcelReportCheckBox.setEnabled(false);
		externalValidationPanel.add(coreValidationExcelReportCheckBox);

		coreRulesSelectionButton.setEnabled(false);

		// Add a button that allows selecting the directory with the MedDRA files
		String medDRATooltipText = "<html>Only need in case validation tests are performed against MedDRA libraries.<br/>" + 
				                   "Allows the user to define a directory where the MedDRA (.asc) files are located.</html>";
		medDRAFilesDirectoryButton.addActionListener(this);
		externalValidationPanel.add(medDRAFilesDirectoryButton);
		medDRAFilesDirectoryButton.setEnabled(false);
		medDRAFilesDirectoryButton.setToolTipText(medDRATooltipText);

		// Add a button that allows selecting the directory with the WHODrug files
		whoDrugFilesDirectoryButton.addActionListener(this);
		String whoDrugToolTipText = "<html>Only need in case validation tests are performed against WHODrug libraries.<br/>" + 
                                    "Allows the user to define a directory where the WHODrug files are located.</html>";
		whoDrugFilesDirectoryButton.setToolTipText(whoDrugToolTipText);
		whoDrugFilesDirectoryButton.setEnabled(false);
		externalValidationPanel.add(whoDrugFilesDirectoryButton);
		

		coreValidationProgressLabel.setEnabled(false);
		// Adding a label for the progress of the validation with the CORE libraries
		externalValidationPanel.add(coreValidationProgressLabel);

		progressBarExternalValidation.setEnabled(false);
		// Adding a second progress bar for progress on validation using CORE libraries
		progressBarExternalValidation.setStringPainted(true);
		externalValidationPanel.add(progressBarExternalValidation);

		// Full-width separator spanning three grid columns, the same width as the CORE panel
		// below.
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 3;
		JSeparator separator1 = new JSeparator(JSeparator.HORIZONTAL);
		separator1.setPreferredSize(new Dimension(800,5));
		this.mainPanel.add(separator1,gbc);

		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 3;
		this.mainPanel.add(externalValidationPanel,gbc);
		this.gbc.gridwidth = 1;
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		startButtonPanel = new JPanel();
		startButtonPanel.add(startButton);
		startButtonPanel.add(interruptButton);
		JSeparator separator2 = new JSeparator(JSeparator.HORIZONTAL);
		separator2.setPreferredSize(new Dimension(800,5));
		this.gbc.gridx = 0;
		this.gbc.gridy++;
		this.gbc.gridwidth = 3;
		mainPanel.add(separator2,gbc);
		this.gbc.gridy++;
		this.mainPanel.add(startButtonPanel,gbc);
		startButton.setEnabled(false);
		interruptButton.setEnabled(false);
		
		// pack first, so the define.xml text field has its laid-out width when it is read below.
		frame.add(mainPanel);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Uses the real width of the text field after pack, so the file list lines up with it; 200
		// pixels is the list height.
		int preferredWidth = this.defineTextField.getWidth();
		sourceDataScrollPane.setPreferredSize(new Dimension(preferredWidth, 200));

		// Adding the actionListener to the ClickButtons
		standardComboBox.addActionListener(this);
		optionsButton.addActionListener(this);
		addSourceDataButton.addActionListener(this);
		addSourceFromAPIButton.addActionListener(this);
		removeSourceDataButton.addActionListener(this);
		clearSourceDataButton.addActionListener(this);
		defineBrowseButton.addActionListener(this);
		defineFromAPIButton.addActionListener(this);
		startButton.addActionListener(this);
		interruptButton.addActionListener(this);

		// Files added through setSubmissionFiles before this point already count, so the buttons
		// are enabled for them.
		if (sourceDataListModel.size()>0) {
			removeSourceDataButton.setEnabled(true);
			clearSourceDataButton.setEnabled(true);
			startButton.setEnabled(true);
		}

		// Only insertUpdate acts: each insert whose full text names an existing file sets
		// defineFile and reads the version from it. Typing a path therefore checks it once it is
		// complete, and deleting text leaves defineFile as it was.
		this.defineTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				logger.debug("define.xml choice remove update");
			}
			public void insertUpdate(DocumentEvent e) {
				logger.debug("define.xml choice insert update");
				File f = new File(defineTextField.getText().trim());
				if (f.exists()) {
					defineFile = f;
					checkDefineVersion(f);
				}
			}
			public void changedUpdate(DocumentEvent e) {
				logger.debug("define.xml choice change update");
			}
		});

		// Replaces the dispose setting set earlier, so closing this window ends the application.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		logger.debug("Frame size = " + frame.size());
		// Dataset-JSON is selected by default, so this only disables CORE when that default was
		// changed before the window became visible.
		if (!datasetJSONRadioButton.isSelected()) {
			enableCoreValidationCheckBoxes(false);
		}
		System.out.println("GUI window should now be visible");
	}
	
	/**
	 * Reads the IG name and version from define.xml when props has none, then enables the CORE
	 * section only for define.xml 2.1.
	 */
	private void enableCOREValidationChoices() {
		
		if (props.getCdiscImplementationGuideVersion() == null) retrieveIGNameAndVersionFromDefineXML();
		
		// Check the define.xml version - if v.2.1, enable the CORE validation section
		if (defineVersion21RadioButton.isSelected()) {
			enableCoreValidationSection(true);
		}
		else {
			coreValidationExcelReportCheckBox.isSelected();
		}
	}
	
	/**
	 * This method gets triggered when a button is pressed.
	 * @param e ActionEvent
	 */
	
	public void actionPerformed(ActionEvent e) {

		// Version buttons update props at once; Start sets the version from the buttons again
		// anyway.
		if (e.getSource()==defineVersion1RadioButton) {
			if (defineVersion1RadioButton.isSelected()) {
				props.setDefineVersion(props.define_version_1);
			}
		}

		else if (e.getSource()==defineVersion2RadioButton) {
			if (defineVersion2RadioButton.isSelected()) {
				props.setDefineVersion(props.define_version_2_0);
			}
		}
		
		else if (e.getSource()==defineVersion21RadioButton) {
			if (defineVersion21RadioButton.isSelected()) {
				props.setDefineVersion(props.define_version_2_1);
			}
		}
				
		
		// A new if chain, so events from the version buttons also reach the branches below and the
		// status pass at the end.
		if (e.getSource()==standardComboBox) {
			updateSelectedStandard();
			
			// SUPPQUAL merging is disabled for ADaM and the date display choice appears; the pack
			// below resizes the frame for the shown or hidden panel.
			if (standardComboBox.getSelectedItem().toString().equals("ADaM")) {
				adamDatePresentationPanel.setVisible(true);
				moveSuppQualCheckBox.setEnabled(false);
			}
			else {
				adamDatePresentationPanel.setVisible(false);
				moveSuppQualCheckBox.setEnabled(true);
			}
			frame.pack();
			// Only enable these if CORE validation is selected
			if (coreValidationCheckBox.isSelected()) enableCOREValidationChoices();
		}
		else if (e.getSource()==adamDateAsISO8601RadioButton) {
			JOptionPane.showMessageDialog(new JFrame(), adamNoticeISO8601DisplayNote);
		}
		else if (e.getSource()==defineBrowseButton) {
			// Setting the text also fires the text field listener, which runs checkDefineVersion;
			// then the IG name and version are read for the CORE rule filter.
			this.defineFile = getXMLFile("define.xml File");
			if (this.defineFile != null) {
				defineTextField.setText(this.defineFile.getAbsolutePath());
				props.setDefineFile(this.defineFile);
				retrieveIGNameAndVersionFromDefineXML();
			}
		}

		else if (e.getSource()==defineFromAPIButton) {

			// The API string goes into the text field but names no local file, so the field
			// listener ignores it; the fetched XML is saved as temp/define.xml and used as the
			// define file.
			boolean doContinue = showAPIUsageMessage();
			if (!doContinue) return;
			String apiString = getAPIStringFromFile(true);
			logger.debug("apiString = " + apiString);
			if (apiString == null) return;

			defineTextField.setText(apiString);
			DatasetJSONRetrievalService service = new DatasetJSONRetrievalService();

			String xml = service.getDatasetXMLString(apiString);
			logger.debug("define.xml = \n" + xml);
			if (xml != null && xml.trim().length()>0) {
				File defineXMLFile = new File(tempDir.getAbsolutePath() + File.separator + "define.xml");
				writeJsonStringToFile(xml, defineXMLFile);
				props.setDefineFile(defineXMLFile);
				this.defineFile = defineXMLFile;
				logger.debug("defineFile location = " + props.getDefineFile().getAbsolutePath() + " - size = " + props.getDefineFile().length());
			}
		}

		else if (e.getSource() == datasetJSONRadioButton || e.getSource() == datasetNDJSONRadioButton) {
			// CORE validation stays possible for Dataset-JSON only; NDJSON disables it.
			if (e.getSource() == datasetJSONRadioButton) props.setDataFileType(props.JSONTYPE);
			else if (e.getSource() == datasetNDJSONRadioButton) props.setDataFileType(props.NDJSONTYPE);
			enableCoreValidationCheckBoxes(datasetJSONRadioButton.isSelected());
			sourceDataLabel.setText("Dataset-JSON data files:");
			if (e.getSource() == datasetNDJSONRadioButton) sourceDataLabel.setText("Dataset-NDJSON data files:");
			// Each switch to JSON or NDJSON resets the metadata choice to define.xml and enables
			// the define.xml fields again.
			this.useDefineXMLMetaDataDatasetJSONRadioButton.setSelected(true);
			enableDefineXMLFields(this.useDefineXMLMetaDataDatasetJSONRadioButton.isSelected());
			enableDatasetJSONMetaDataChoice(true);
			frame.pack();
		}
		
		else if (e.getSource() == csvFileRadioButton) {
			// Opens the delimiter dialog and copies its settings into props when it closes,
			// whether the user pressed OK or closed it.
			props.setDataFileType(props.CSVTYPE);
			enableCoreValidationCheckBoxes(false);
			CSVDelimiterChoicePanel csvPanel = new CSVDelimiterChoicePanel();
			JOptionPane.showMessageDialog(new JFrame("CSV properties"), csvPanel);
			props.setCsvFieldDelimiter(csvPanel.getDelimiter());
			props.setCsvFirstLineAreVariableNames(csvPanel.isFirstLineAreColumnNames());
			props.setCsvSecondLineAreVariableLabels(csvPanel.isSecondLineAreVariableLabels());
			props.setCsvStringsInSingleOrDoubleQuotes(csvPanel.isStringsInSingleOrDoubleQuotes());
			
			sourceDataLabel.setText("CSV data files:");
			enableDatasetJSONMetaDataChoice(false);
			// CSV always needs define.xml metadata, so the define.xml fields are enabled and the
			// internal metadata choice is disabled.
			enableDefineXMLFields(true);
		}

		
		else if (e.getSource()==useDefineXMLMetaDataDatasetJSONRadioButton || e.getSource()==useDatasetJSONInternalMetaDataRadioButton) {
			// With internal metadata the define.xml fields, SUPPQUAL merging and CORE validation
			// are disabled, because those need define.xml.
			enableDefineXMLFields(!this.useDatasetJSONInternalMetaDataRadioButton.isSelected());
			this.moveSuppQualCheckBox.setEnabled(!this.useDatasetJSONInternalMetaDataRadioButton.isSelected());
			if (this.useDatasetJSONInternalMetaDataRadioButton.isSelected()) {
				moveSuppQualCheckBox.setSelected(false);
				props.setMoveSuppQualRecordsBackToParentDataset(false);
				// When using internal metadata in the Dataset-JSON files, we cannot do CORE validation
				enableCoreValidationCheckBoxes(false);
			}
			if (this.useDefineXMLMetaDataDatasetJSONRadioButton.isSelected()) {
				enableCoreValidationCheckBoxes(true);
			}
			props.setUseDatasetJSONInternalMetadata(this.useDatasetJSONInternalMetaDataRadioButton.isSelected());
		}
		
		else if (e.getSource()==addSourceDataButton) {
			File[] submissionDataFiles = null;
			// The chooser follows the selected source type; each chosen file is added by absolute
			// path and triggers the type check.
			if (datasetXMLRadioButton.isSelected()) {
				submissionDataFiles = getXMLFiles("Dataset-XML Files");
			}
			else if (datasetJSONRadioButton.isSelected()) {
				submissionDataFiles = getJSONFiles("Dataset-JSON Files");
			}
			else if (datasetNDJSONRadioButton.isSelected()) {
				submissionDataFiles = getJSONFiles("Dataset-NDJSON Files");
			}
			else if (csvFileRadioButton.isSelected()) {
				submissionDataFiles = getCSVFiles("CSV Files");
			}
			
			if (submissionDataFiles != null && submissionDataFiles.length>0) {
				for (File f: submissionDataFiles) {
					logger.debug("User adds file = " + f.getAbsolutePath());
					sourceDataListModel.addElement(f.getAbsolutePath());
				}
			}
			if (coreValidationCheckBox.isSelected()) {
			}
		}
		else if (e.getSource()==addSourceFromAPIButton) {

			boolean doContinue = showAPIUsageMessage();
			if (!doContinue) return;
			String apiString = getAPIStringFromFile(false);
			// The API string is kept as a list entry; getSubmissionFilesInCorrectOrder downloads
			// it into temp at Start.
			if (apiString != null) sourceDataListModel.addElement(apiString);
		}		
		else if (e.getSource()==removeSourceDataButton) {
			// removeElement removes only the first equal entry, so one removal per selected value.
			Object[] selectedFiles = sourceDataList.getSelectedValues();
			for (Object o: selectedFiles) {
				sourceDataListModel.removeElement(o);
			}
			if (coreValidationCheckBox.isSelected()) {
			}
		}
		else if (e.getSource()==clearSourceDataButton) {
			sourceDataListModel.clear();
			if (coreValidationCheckBox.isSelected()) {
			}
		}
		else if (e.getSource()==interruptButton) {
			// Both get a stop request; the viewer's stopLoading ends its loop, which in turn ends
			// the Task polling.
			if (loader != null) loader.stopLoading();
			if (viewer != null) viewer.stopLoading();
		}
		else if (e.getSource()==startButton) {
			// hasLoadingRunning is set in startViewer (and for a CORE-only run) and cleared when loading ends or a check
			// fails. A second Start in the meantime is refused.
			if (hasLoadingRunning) {
				String message = "A loading process is already running";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);				
				return;
			}

			// Temp is cleared before the define.xml is read, so a define.xml fetched earlier
			// through "Get from API" is gone; an http or https text is downloaded again below.
			cleanUpTempDir();
			
			// The text field is only used while it is enabled; with internal Dataset-JSON metadata
			// it is disabled and props keeps its earlier define file.
			if (defineTextField.isEnabled() && defineTextField.getText().trim().length()>0) {
				String defineFileLocation = defineTextField.getText().trim();
				if (defineFileLocation.startsWith("http://") || defineFileLocation.startsWith("https://")) {
					DatasetJSONRetrievalService service = new DatasetJSONRetrievalService();

					String xml = service.getDatasetXMLString(defineFileLocation);
					if (xml != null && xml.trim().length()>0) {
						File defineXMLFile = new File(tempDir.getAbsolutePath() + File.separator + "define.xml");
						writeJsonStringToFile(xml, defineXMLFile);
						props.setDefineFile(defineXMLFile);
						this.defineFile = defineXMLFile;
					}
				}
				else props.setDefineFile(new File(defineFileLocation));
			}
			// Version from the radio buttons, with 1.0 when neither 2.0 nor 2.1 is selected.
			if (defineVersion2RadioButton.isSelected()) {
				props.setDefineVersion(props.define_version_2_0);
			}
			else if (defineVersion21RadioButton.isSelected()) {
				props.setDefineVersion(props.define_version_2_1);
			}
			else {
				props.setDefineVersion(props.define_version_1);
			}
			if (this.datasetJSONRadioButton.isSelected()) {
				props.setUseDatasetJSONInternalMetadata(useDatasetJSONInternalMetaDataRadioButton.isSelected());
			}
			// The ISO-8601 ADaM date display only applies when the ADaM standard is selected; for
			// any other standard it is switched off.
			if (standardComboBox.getSelectedItem().toString().equals("ADaM") && this.adamDateAsISO8601RadioButton.isSelected()) {
				logger.debug("Setting display ADaM dates as ISO-8601 to TRUE");
				props.setDisplayADaMDatesAsISO8601(true);
			}
			else {
				props.setDisplayADaMDatesAsISO8601(false);
			}
			props.setUseTypedItemData(useTypedItemDataCheckBox.isSelected());

			logger.debug("# of filtered subjects = " + props.getCurrentlyFilteredSubjectsVector().size());

			// Reset the SubjectInformationHashMap
			props.setSubjectInformationHashMap(null);
						
			props.setShowRecordNumberInFirstColumn(showRecordNumberInFirstColumnCheckBox.isSelected());
			// A selected but disabled check box counts as off, e.g. CORE checked while the source
			// type is NDJSON.
			props.setPerformCOREValidation(this.coreValidationCheckBox.isEnabled() && this.coreValidationCheckBox.isSelected());
			props.setShowCOREViolationsInDataset(this.showCOREViolationsInDatasetCheckBox.isEnabled() && this.showCOREViolationsInDatasetCheckBox.isSelected());
			
			// If CORE violations are to be shown in the dataset views, we need to also ensure that the record number column is displayed
			if (this.showCOREViolationsInDatasetCheckBox.isEnabled() && this.showCOREViolationsInDatasetCheckBox.isSelected()) {
				// The record number column is forced on, even when the user did not tick that box,
				// so violations can be tied to records.
				props.setShowRecordNumberInFirstColumn(true);
			}

			props.setCreateCOREExcelReport(this.coreValidationExcelReportCheckBox.isEnabled() && this.coreValidationExcelReportCheckBox.isSelected());

			// Check what type of action is to be taken: view the datasets, or only execute the validation
			if (this.coreOnlyValidationCheckBox.isEnabled() && this.coreOnlyValidationCheckBox.isSelected()) {
				// CORE-only mode: CSV input is refused before anything is copied. No viewer is
				// created; hasLoadingRunning is set while the validator runs. The files are copied
				// into CORE_files under applicationDir, the validator runs there, and the
				// reports land in CORE_Results.
				if (this.csvFileRadioButton.isSelected()) {
					String message = "CORE does currently not support input of CSV files";
					JOptionPane.showMessageDialog(new JFrame(), message, "No CORE support for CSV", JOptionPane.WARNING_MESSAGE);				
					return;
				}

				// go through all the files and copy to "CORE_files"
				File coreFilesDirectory = new File(applicationDir + "CORE_files");
				if (!coreFilesDirectory.exists() || !coreFilesDirectory.isDirectory()) {
					boolean coreFilesDirCreated = coreFilesDirectory.mkdirs();
					logger.debug("coreFilesDirCreated = " + coreFilesDirCreated);
				}
				// Delete all files from the CORE_files directory
				File[] allContents = coreFilesDirectory.listFiles();
				if (allContents != null) {
					for (File f : allContents) {
						f.delete();
					}
				}
				// Create a list of the submission files in the correct order
				Vector<File> submissionFiles = getSubmissionFilesInCorrectOrder();
				logger.debug("Starting copying files to CORE_files directory - # of files = " + submissionFiles);
				for (File f: submissionFiles) {
					Path originalPath = Paths.get(f.getAbsolutePath());
					String originalFileName = f.getName();
					logger.debug("Copying file = " + f.getAbsolutePath() + " with Path = " + originalPath);
	                // Only the file name is kept, so two files with the same name from different
	                // folders end up as one copy, the later one replacing the earlier.
	                Path copied = Paths.get(coreFilesDirectory.getAbsolutePath() + File.separatorChar + originalFileName);
	                logger.debug("to Path = " + copied);
	                try {
	                    Files.copy(originalPath, copied, StandardCopyOption.REPLACE_EXISTING);
	                }
	                catch (Exception ePath) {
	                	logger.error("Could not copy file = " + f.getName() + " to CORE_files directory");
	                }
				}
				// The CORE_files directory is filled - now is the time to execute the COREValidator, on a
				// thread of its own (as SmartSDTMViewerLoader does) so that the window keeps answering and
				// the progress bar moves while the engine runs; Start is disabled until the run ends
				hasLoadingRunning = true;
				startButton.setEnabled(false);
				// The two report choices are read here on the event thread and captured as final
				// values for the validator thread.
				final boolean createExcelReport = this.coreValidationExcelReportCheckBox.isSelected();
				final boolean createShowReport = this.coreCreateShowReportCheckBox.isSelected();
				new Thread(() -> {
					// The file count is given to the validator for its progress;
					// validateUsingProcessBuilder blocks this thread until the engine is finished.
					COREValidator validator = new COREValidator(submissionFiles.size());
					validator.setProgressBarValidation(progressBarExternalValidation);
					validator.validateUsingProcessBuilder();
					Vector<RuleViolation> ruleViolationVectorOverall = validator.getCoreRuleViolations();
					logger.info("# of CORE issues found = " + ruleViolationVectorOverall.size());
					try {
						// Dialogs, the result table and the Start button are handled back on the
						// event thread, and the validator thread waits until that is done.
						SwingUtilities.invokeAndWait(() -> {
							String message = "The validation report (JSON) can be found in the folder 'CORE_Results'";
							if (createExcelReport) {
								message = "The validation reports (JSON and Excel) can be found in the folder 'CORE_Results'";
							}
							JOptionPane.showMessageDialog(new JFrame(), message, "CORE validation reports", JOptionPane.INFORMATION_MESSAGE);
				
							if (createShowReport) {
								// We will show the CORE validation issues in a new window as a JTable
								showCOREValidationResultsAsJTable(ruleViolationVectorOverall);
							}
							hasLoadingRunning = false;
							startButton.setEnabled(true);
						});
					} catch (Exception ex) {
						logger.error("Could not show the CORE validation results: " + ex.getMessage());
					}
				}, "CORE validation").start();
				// the final status pass below would enable Start again
				return;
			}
			else {
				// All other Start cases load the datasets into a viewer, with CORE validation
				// inside the viewer when selected.
				startViewer();
			}
		}
		else if (e.getSource()==optionsButton) {
			// Options are only written back on OK; the CDISC Library bar follows the tooltip
			// option either way.
			OptionsTabbedPane op = new OptionsTabbedPane();
			int option = JOptionPane.showConfirmDialog(new JFrame(), op, "Options", JOptionPane.OK_CANCEL_OPTION);
			if (option==JOptionPane.OK_OPTION) {
				op.updateOptions();
			}
			progressBarCDISCLibrary.setEnabled(props.isShowCDISCLibraryToolTipsOnVariables());
			progressLabelCDISCLibrary.setEnabled(props.isShowCDISCLibraryToolTipsOnVariables());
		}
		else if (e.getSource()==moveSuppQualCheckBox) {
			// Turning the merge on also shows the ValueList requirements once per tick.
			props.setMoveSuppQualRecordsBackToParentDataset(this.moveSuppQualCheckBox.isSelected());
			if (moveSuppQualCheckBox.isSelected()) {
				showMoveSuppQualMessage();
			}
		}
		else if (e.getSource()==viewDefineButton) {
			if (defineTextField.getText().trim().length()==0) {
				String message = "No define.xml file has been selected yet";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);				
				return;
			}

			// props' define file is preferred; the text field is the fallback when props has none
			// or it no longer exists.
			File defineFile = this.props.getDefineFile();
			if (defineFile == null || !defineFile.exists()) defineFile = new File(defineTextField.getText());
			if (!defineFile.exists()) {
				String message = "define.xml does not exist";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);				
				return;
			}

			// True means the source tree view; false means an HTML rendering in the browser
			// through a stylesheet.
			boolean showTreeView = this.askUserWhichView();
			if (showTreeView) {
				XmlTreeView view = new XmlTreeView();
				view.setXMLFile(defineFile);
				view.showDialog();
			}
			
			else {
				// Determine if the define.xml file has a reference to a stylesheet
				XMLProcessingInstructionRetriever retriever = new XMLProcessingInstructionRetriever(defineFile);
				// Stylesheet referenced by define.xml, or null when there is none; the user is
				// then asked for one, and a null result ends the view.
				File stylesheetFile = retriever.getStylesheetFile();
				if (stylesheetFile != null) {
					logger.debug("Stylesheet file from define.xml = " + stylesheetFile.getAbsolutePath());
				}
				if (stylesheetFile == null) {
					logger.warn("Define.xml file at = " + defineFile.getAbsolutePath() + " does not reference a stylesheet");
					stylesheetFile = getStylesheetFileFromUser(defineFile);
				}
				else {
					StylesheetFromDefineXMLDialog dialog = new StylesheetFromDefineXMLDialog(defineFile, stylesheetFile);
					stylesheetFile = dialog.getStylesheetFile();
				}
				if (stylesheetFile == null) return;
				
				// The HTML goes to temp/html.html, relative to the working directory like temp
				// itself, and is replaced on each view.
				File htmlFile = new File("temp/html.html");
				try {
					TransformerFactory f = TransformerFactory.newInstance();
					Transformer t = f.newTransformer(new StreamSource(stylesheetFile));
					Source s = new StreamSource(defineFile);
					Result r = new StreamResult(htmlFile);
					t.transform(s, r);
				}
				catch (Exception ex) {
					// Only this transformer error gets its own dialog. Any other error is
					// printed; in both cases the view stops.
					if (ex.getMessage()!= null && ex.getMessage().startsWith("XSLT 1.0 compatibility mode is not available in this configuration")) {
						logger.error(ex.getMessage());
						String message = "Please update your Saxon libraries to at least version Saxon-HE 9.8.0.7";
						JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);				
						return;
					}
					ex.printStackTrace();
					return;
				}
				// When the desktop browse action is not supported the HTML is written but not
				// opened.
				if (Desktop.isDesktopSupported()) {
					Desktop desktop = Desktop.getDesktop();
					try {
						URI uri = htmlFile.toURI();
						desktop.browse(uri);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		// CORE validation, which requires the datasets to come in JSON, is requested
		else if (e.getSource()==coreValidationCheckBox) {
			if (coreValidationCheckBox.isSelected()) {
				// Check if CORE is installed by calling the isCOREInstalled() method
				if (!isCOREInstalled()) {
					String message = "<html>CDISC CORE does not seem to be installed.<br/>"
							       + "Depending on whether you have Python installed,<br/> or are on Windows, Ubuntu-Linux, or Mac,<br/>"
							       + "please install CORE in one of the following folders:<br/>"
							       + "- cdisc-rules-engine (Python)<br/>"
							       + "- core-windows (Windows)<br/>"
							       + "- core-ubuntu-latest (Ubuntu Linux)<br/>"
							       + "- core-mac (Mac)</html>";
					JOptionPane.showMessageDialog(new JFrame(), message, "CORE installed?", JOptionPane.WARNING_MESSAGE);				
					this.coreValidationCheckBox.setSelected(false);
					return;
				}

				// A define.xml is needed because the IG name and version for the rule filter come
				// from it.
				if (this.defineTextField.getText().trim().length() == 0) {
					logger.debug("No define.xml has been selected - no validation rules selection is possible");
					String message = "Please select a define.xml first!";
					JOptionPane.showMessageDialog(new JFrame(), message);
					coreValidationCheckBox.setSelected(false);
					return;
				}
				// Call the rules selection
				props.setSelectedCORERulesById(null);
				performRuleSetSelection();
			}
			// props follows the box, including the case where it was unticked above.
			props.setPerformCOREValidation(this.coreValidationCheckBox.isSelected());
			// Enable the remaining core checkboxes
			enableCoreValidationSection(coreValidationCheckBox.isSelected());
			// The change rule set button is only enabled when CORE validation is selected
			changeValidationRuleSetButton.setEnabled(coreValidationCheckBox.isSelected());

			if (coreValidationCheckBox.isSelected()) {
				// define.xml 1.0 cannot be validated with CORE; the box is unticked and the return
				// skips the status pass.
				if (defineVersion1RadioButton.isSelected()) {
					String message = "Validation with CORE only works for define.xml 2.0/2.1";
					JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);				
					this.coreValidationCheckBox.setSelected(false);
					this.progressBarExternalValidation.setEnabled(false);
					this.coreRulesSelectionButton.setEnabled(false);
					this.coreValidationProgressLabel.setEnabled(false);
					return;
				}
			}
			// When CORE validation is requested, we also automatically set the 'coreCreateShowReportCheckBox' to true
			if (coreValidationCheckBox.isSelected()) {

				// May read the IG name and version from define.xml, and enables the CORE section
				// again when the version is 2.1.
				enableCOREValidationChoices();
				// Showing the report is the default whenever CORE validation is turned on.
				this.coreCreateShowReportCheckBox.setSelected(true);
			}
		}

		// Requesting the change of rule set
		else if (e.getSource()==changeValidationRuleSetButton) {
			performRuleSetSelection();
		}

		else if (e.getSource()==coreValidationExcelReportCheckBox) {
			props.setCreateCOREExcelReport(this.coreValidationExcelReportCheckBox.isSelected());
		}

		
		// User indicated that currently only a CORE validation should be executed
		else if (e.getSource()==coreOnlyValidationCheckBox) {
			// CORE-only mode always shows the report table and cannot highlight violations in
			// dataset tables, since no tables are shown.
			if (this.coreOnlyValidationCheckBox.isSelected()) {
				this.coreCreateShowReportCheckBox.setEnabled(true);
				this.coreCreateShowReportCheckBox.setSelected(true);
				this.showCOREViolationsInDatasetCheckBox.setSelected(false);
				this.showCOREViolationsInDatasetCheckBox.setEnabled(false);
			}
			else {
				this.showCOREViolationsInDatasetCheckBox.setEnabled(true);
			}
		}

		// User indicated whether to show the CORE report
		else if (e.getSource()==coreCreateShowReportCheckBox) {
			// While CORE-only is ticked the report box cannot be unticked; the click is reverted.
			if (!coreCreateShowReportCheckBox.isSelected() && coreOnlyValidationCheckBox.isSelected()) {
				coreCreateShowReportCheckBox.setSelected(true);
			}				
		}

		// User indicates that validation results should be shown in the view
		else if (e.getSource()==showCOREViolationsInDatasetCheckBox) {
			// Highlighting needs the record number column, so it is ticked as well; Start also
			// forces it in props.
			if (this.showCOREViolationsInDatasetCheckBox.isSelected()) {
				this.showRecordNumberInFirstColumnCheckBox.setSelected(true);
			}				
		}

		// User clicked the CORE rules selection button
		else if (e.getSource()==coreRulesSelectionButton) {
			if (this.defineTextField.getText().trim().length() == 0) {
				logger.debug("No define.xml has been selected - no validation rules selection is possible");
				String message = "Please select a define.xml first!";
				JOptionPane.showMessageDialog(new JFrame(), message);
				return;
			}
			JRadioButton onlyApplicableRulesRadioButton = new JRadioButton();
			JRadioButton allRulesRadioButton = new JRadioButton("Show all rules");
			
			// The IG name and version come from props, filled by
			// retrieveIGNameAndVersionFromDefineXML, and may be null when define.xml has not been
			// read.
			String onlyApplicableRadioButtonText = "<html>Only show rules for current<br/>" + props.getCdiscImplementationGuide() + " version " + props.getCdiscImplementationGuideVersion() + "</html>";
			onlyApplicableRulesRadioButton.setText(onlyApplicableRadioButtonText);
			ButtonGroup bg = new ButtonGroup();
			bg.add(onlyApplicableRulesRadioButton);
			bg.add(allRulesRadioButton);
			// The scope choice is remembered in props and offered again next time.
			if (props.isOnlyShowApplicableCORERulesForIGandVersion()) onlyApplicableRulesRadioButton.setSelected(true);
			else allRulesRadioButton.setSelected(true);
			
			JPanel p = new JPanel();
			p.setLayout(new GridLayout(2,1));
			p.add(onlyApplicableRulesRadioButton);
			p.add(allRulesRadioButton);
			JOptionPane.showMessageDialog(new JFrame(), p, "", JOptionPane.QUESTION_MESSAGE);
			props.setOnlyShowApplicableCORERulesForIGandVersion(onlyApplicableRulesRadioButton.isSelected());
			logger.info("Now presenting a list of rules to the user");
			CORERulesSelector selector = null;
			// NOTE: Need to filter the CORE rules based on the datasets to be able to show (only those applicable)
			if (this.props.isUseDatasetSpecializationsCORE()) {
				// join: rules selection on the set of available Dataset-Specialization rules, and on the domains for distinct datasets
				ArrayList<String> domains = new ArrayList<String>();
				ListModel<String> m = this.sourceDataList.getModel();
				for (int i=0; i<m.getSize(); i++) {
					// Example of the domain list: DM.json gives DM (names of two characters or
					// fewer stay as they are), LBCH.json gives LB, SUPPAE.json, RELREC.json and
					// names starting with AP are skipped. Entries that are not existing files,
					// such as API strings, are skipped too.
					String fullFilePath = m.getElementAt(i);
					File f = new File(fullFilePath);
					if (f.exists()) {
						String fileName = f.getName();
						int dotIndex = fileName.lastIndexOf(".");
						String fileNameNoSuffix = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
						String datasetName = fileNameNoSuffix.toUpperCase();

						logger.debug("datasetName = " + datasetName);
						
						if (datasetName.startsWith("SUPP") || datasetName.equals("RELREC") || datasetName.startsWith("AP")) {
							// do not use
						}
						else {
							String domain = datasetName;
							if (datasetName.length()>2) domain = datasetName.substring(0, 2);
							if (!domains.contains(domain)) {
								domains.add(domain);
							}
						}
					}
				}
				
				logger.debug("domains = " + domains);
				if (this.datasetSpecializationCoreRuleDefinitions == null) {
					String message = "No Dataset-Specialization CORE rules are available";
					JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}
				logger.debug("starting selecting on domains for DSS rules - # rules available = " + this.datasetSpecializationCoreRuleDefinitions.size());
				
				// Go through all DSS rules
				ArrayList<CORERuleDefinition> filteredCoreRules = new ArrayList<CORERuleDefinition>();
				for (CORERuleDefinition rule: this.datasetSpecializationCoreRuleDefinitions) {

					String ruleID = rule.getCoreId();
					logger.debug("Checking rule ID = " + ruleID);
					for (String domain: domains) {
						// A rule is kept when its ID starts with DSS_, the domain and an
						// underscore, so DSS_LB_001 is kept for domain LB. Domains are distinct,
						// so a rule is added at most once.
						if (ruleID.startsWith("DSS_" + domain + "_")) {
							filteredCoreRules.add(rule);
						}
					}
				}
				logger.debug("# of filtered rules = " + filteredCoreRules.size());
				
				// The filtered list is used for this selection only; the field keeps the full
				// set of Dataset-Specialization rules for later selections.
				selector = new CORERulesSelector(filteredCoreRules);
			}
			else if (!this.props.isUseLocalRulesCORE()) {
				selector = new CORERulesSelector(cdiscCoreRuleDefinitions);
			}			
			// The selection is kept in selectedCoreRulesById; the green button and tooltip show
			// how many rules were chosen.
			selectedCoreRulesById = selector.getSelectedCORERulesById();
			if (selectedCoreRulesById.size()>0) {
				coreRulesSelectionButton.setBackground(Color.green);
				coreRulesSelectionButton.setToolTipText(selectedCoreRulesById.size() + " rules selected");
			}
			else {
				coreRulesSelectionButton.setBackground(null);
				coreRulesSelectionButton.setToolTipText("No rules selected");
			}
		}
		
		// User clicked the button for selecting the directory with MedDRA files
		else if (e.getSource()==medDRAFilesDirectoryButton) {
			// Both directory choosers open in the folder saved in props and store the new folder
			// only on approval.
			JFileChooser chooser = new JFileChooser(props.getMedDRADirectory());
			chooser.setDialogTitle("Directory with MedDRA .asc files");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
				
			int returnVal = chooser.showOpenDialog(new JFrame());
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				props.setMedDRADirectory(chooser.getSelectedFile());
			}
		}

		// User clicked the button for selecting the directory with WHODrug directory
		else if (e.getSource()==whoDrugFilesDirectoryButton) {
			JFileChooser chooser = new JFileChooser(props.getWhoDrugDirectory());
			chooser.setDialogTitle("Directory with WHODrug files");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
				
			int returnVal = chooser.showOpenDialog(new JFrame());
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				props.setWhoDrugDirectory(chooser.getSelectedFile());
			}
		}

		// User selected Dataset-JSON as data source type
		else if (e.getSource()==datasetJSONRadioButton) {
			sourceDataLabel.setText("Dataset-JSON data files");
			this.coreValidationCheckBox.setSelected(false);
			this.coreValidationCheckBox.setEnabled(true);
			enableCoreValidationSection(false);
		}

		// User selected Dataset-NDJSON as data source type
		else if (e.getSource()==datasetNDJSONRadioButton) {
			sourceDataLabel.setText("Dataset-NDJSON data files");
			this.coreValidationCheckBox.setSelected(false);
			this.coreValidationCheckBox.setEnabled(true);
			enableCoreValidationSection(false);
		}
		
		else if (e.getSource()==this.csvFileRadioButton) {
			sourceDataLabel.setText("CSV data files");
			this.coreValidationCheckBox.setEnabled(false);
			this.coreValidationCheckBox.setSelected(false);
			enableCoreValidationSection(false);
		}
		
		// Status pass reached by every branch that does not return: Remove and Clear follow
		// whether the list has entries.
		if (this.sourceDataListModel.getSize()>0) {
			removeSourceDataButton.setEnabled(true);
			clearSourceDataButton.setEnabled(true);
		}
		else {
			removeSourceDataButton.setEnabled(false);
			clearSourceDataButton.setEnabled(false);
		}
		// Start needs data files plus either a non-empty define.xml text (not checked for
		// existence here) or internal Dataset-JSON metadata; checkReadyForStart applies the same
		// rule.
		if (defineTextField.getText()!= null && defineTextField.getText().length()>0 && this.sourceDataListModel.getSize()>0) startButton.setEnabled(true);
		else if (this.sourceDataListModel.getSize()>0 && this.useDatasetJSONInternalMetaDataRadioButton.isSelected()) startButton.setEnabled(true);		
		else startButton.setEnabled(false);
		// We will call checkReadyForStart() just to be sure we leave the correct status of the Start-button
		checkReadyForStart();
	}
	
	/**
	 * Returns true only for OK; Cancel and closing the dialog stop the API action.
	 */
	private boolean showAPIUsageMessage() {
		String message = "<html>This API call (RESTful Web Service) feature is currently for demonstration purpose only.<br/>"
				       + "It allows the demonstration of retrieving SDTM from the ExampleCo demo repository.<br/>"
				       + "<font color=\"blue\">IMPORTANT REMARK!</font> The demonstrated API is <font color=\"red\">NOT</font> the one CDISC is currently developing as a standard!<br/>"
				       + "<br/>"
				       + "In this early implementation, most used API call strings are read from the file <font color=\"blue\">APICallList.txt</font>,<br/>"
				       + "which you can of course edit and/or extend.<br/>"
				       + "<br/>In case you DO already have an SDTM/SEND/ADaM repository with an API that supports Dataset-JSON format,<br/>"
				       + "you can of course exchange the content of this file with your own 'most-used' API call strings.<html>";
		
		int option = JOptionPane.showConfirmDialog(new JFrame(), message, "API call", JOptionPane.OK_CANCEL_OPTION);
		if (option==JOptionPane.OK_OPTION) return true;
		else return false;
	}
	
	
	/**
	 * Three rule sets: dataset specializations, local rule files or the CDISC/FDA list. The panel
	 * is read after its dialog closes, and the choice goes into props together with the rule
	 * definitions used later. Local rules leave the rule definitions in props unchanged.
	 */
	private void performRuleSetSelection() {
		CDISCCORERuleSetSelectorPanel coreSetSelectionPanel = new CDISCCORERuleSetSelectorPanel();
		JOptionPane.showMessageDialog(new JFrame(), coreSetSelectionPanel);
		if (coreSetSelectionPanel.isUseDatasetSpecializationsCORE()) {
			this.props.setUseDatasetSpecializationsCORE(true);
			this.props.setUseLocalRulesCORE(false);
			this.props.setCoreRuleDefinitions(datasetSpecializationCoreRuleDefinitions);
			coreRulesSelectionButton.setText("<html>SDTM Dataset Specializations<br/>Validation Rules Selection</html>");
			coreRulesSelectionButton.setToolTipText("");		
			coreRulesSelectionButton.setBackground(null);
			coreRulesSelectionButton.setEnabled(true);
		}
		else if (coreSetSelectionPanel.isUseLocalRules()) {
			this.props.setUseDatasetSpecializationsCORE(false);
			this.props.setUseLocalRulesCORE(true);
			// Asks for one local YAML or JSON rule file and stores the chosen list in props.
			getLocalCORERuleFiles();
			coreRulesSelectionButton.setText("Local Rules Selection");
			coreRulesSelectionButton.setToolTipText("");		
			coreRulesSelectionButton.setBackground(null);
			// Local rules need no rule selection, and there is no rules selector for them.
			coreRulesSelectionButton.setEnabled(false);
		}
		else {
			this.props.setUseDatasetSpecializationsCORE(false);
			this.props.setUseLocalRulesCORE(false);
			this.props.setCoreRuleDefinitions(cdiscCoreRuleDefinitions);
			coreRulesSelectionButton.setText("<html>CDISC/FDA<br/>Validation Rules Selection</html>");
			coreRulesSelectionButton.setToolTipText("");		
			coreRulesSelectionButton.setBackground(null);
			coreRulesSelectionButton.setEnabled(true);
		}
	}
	
	/**
	 * Switches the whole CORE sub-section and the perform flag in props; when local rules are
	 * active the rule selection button stays disabled even when enabling.
	 */
	private void enableCoreValidationSection(boolean enable) {
		this.coreOnlyValidationCheckBox.setEnabled(enable);
		this.progressBarExternalValidation.setEnabled(enable);
		this.coreCreateShowReportCheckBox.setEnabled(enable);
		props.setPerformCOREValidation(enable);
		coreValidationProgressLabel.setEnabled(enable);
		medDRAFilesDirectoryButton.setEnabled(enable);
		whoDrugFilesDirectoryButton.setEnabled(enable);
		// Need to disable the rules selection button when we use local rules
		coreRulesSelectionButton.setEnabled(enable);
		if (props.isUseLocalRulesCORE()) coreRulesSelectionButton.setEnabled(false);

		this.showCOREViolationsInDatasetCheckBox.setEnabled(enable);
		this.coreValidationExcelReportCheckBox.setEnabled(enable);
	}
	
	/**
	 * One switch for every define.xml control, used when metadata comes from the Dataset-JSON
	 * files and for CSV, which always needs define.xml.
	 */
	private void enableDefineXMLFields(boolean enableDefineXML) {
		defineLabel.setEnabled(enableDefineXML);
		defineTextField.setEnabled(enableDefineXML);
		defineBrowseButton.setEnabled(enableDefineXML);
		defineFromAPIButton.setEnabled(enableDefineXML);
		defineVersionLabel.setEnabled(enableDefineXML);
		defineVersion1RadioButton.setEnabled(enableDefineXML);
		defineVersion2RadioButton.setEnabled(enableDefineXML);
		defineVersion21RadioButton.setEnabled(enableDefineXML);
		viewDefineButton.setEnabled(enableDefineXML);
	}

	/**
	 * Browser view is preselected, so closing the dialog without a choice also means the browser;
	 * returns true only for the tree view.
	 */
	private boolean askUserWhichView() {
		boolean showAsTree = true;
		
		JRadioButton showInBrowserRadioButton = new JRadioButton("Show define.xml in the browser using the stylesheet");
		String ttt = "<html>The system will try to retrieve the stylesheet referenced by the define.xml."
				   + "<br/>If no stylesheet is referenced, or cannot be found, you can still select one from your local system."
				   + "<br/>"
				   + "</html>";
		showInBrowserRadioButton.setToolTipText(ttt);
		JRadioButton showAsTreeRadioButton = new JRadioButton("Show define.xml source XML");
		ttt = "<html>The system will show the define.xml as a tree."
				   + "<br/>This is extremely useful for navigation "
				   + "<br/> and quickly finding specific pieces of information in the source."
				   + "</html>";
		showAsTreeRadioButton.setToolTipText(ttt);
		ButtonGroup bg = new ButtonGroup();
		bg.add(showInBrowserRadioButton);
		bg.add(showAsTreeRadioButton);
		showInBrowserRadioButton.setSelected(true);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		panel.add(showInBrowserRadioButton);
		panel.add(showAsTreeRadioButton);
		
		JOptionPane.showMessageDialog(new JFrame(), panel, "View define.xml", JOptionPane.QUESTION_MESSAGE);
		if (showInBrowserRadioButton.isSelected()) return false;
		else return true;
	}

	/**
	 * Same decision as the end of actionPerformed, for callers outside it such as setDefineFile
	 * and setSubmissionFiles.
	 */
	private void checkReadyForStart() {
		if (defineTextField.getText()!= null && defineTextField.getText().length()>0 && this.sourceDataListModel.getSize()>0) startButton.setEnabled(true);
		else if (this.sourceDataListModel.getSize()>0 && this.useDatasetJSONInternalMetaDataRadioButton.isSelected()) startButton.setEnabled(true);
		else startButton.setEnabled(false);
	}


	/**
	 * This shows a JFileChooser dialog box so the user can interactively select the location and name of an xml file.
	 * @param fileType description of the file type in the file filter
	 * @return inputFile XML File
	 */

	private File getXMLFile(String fileType) {

		// Returns null on cancel or when the typed name does not exist; a valid choice is
		// remembered in currentDirectory and in props.
		File xmlInputFile = null;
		if (currentDirectory == null) currentDirectory =  this.props.getLastDirectoryUsed();
		logger.debug("currentDirectory = " + currentDirectory);
		JFileChooser filechooser = new JFileChooser(currentDirectory);
		FileFilter filefilter = new ExtensionFilter(fileType, new String[] {".xml"});
		filechooser.setAcceptAllFileFilterUsed(false);
		filechooser.addChoosableFileFilter(filefilter);
		// The parent of this chooser is a new hidden frame, so the dialog is not tied to the main
		// window.
		int status = filechooser.showOpenDialog(new JFrame("ODM File Chooser"));
		if (status == JFileChooser.APPROVE_OPTION) {
			xmlInputFile = filechooser.getSelectedFile();
			if (!xmlInputFile.exists()) {
				String message = "File " + xmlInputFile + " does not exist !";
				JOptionPane.showMessageDialog(new JFrame(), message, "ERROR", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			else {
				currentDirectory = xmlInputFile.getAbsoluteFile();
				props.setLastDirectoryUsed(currentDirectory);
			}
		}
		return xmlInputFile;
	}
	
	/**
	 * This shows a JFileChooser dialog box so the user can interactively select one or more xml or zip files.
	 * @param fileType description of the file type in the file filter
	 * @return the selected files
	 */

	private File[] getXMLFiles(String fileType) {

		// The dialog's return value is not checked; the chosen files are read back, and the parent
		// of the first one becomes the next start folder.
		File[] xmlFiles = null;
		if (currentDirectory == null) currentDirectory =  this.props.getLastDirectoryUsed();
		JFileChooser filechooser = new JFileChooser(currentDirectory);
		FileFilter filefilter = new ExtensionFilter(fileType, new String[] {".xml", ".zip"});
		filechooser.setAcceptAllFileFilterUsed(false);
		filechooser.addChoosableFileFilter(filefilter);
		filechooser.setMultiSelectionEnabled(true);
		filechooser.showOpenDialog(new JFrame());
		xmlFiles = filechooser.getSelectedFiles();
		if (xmlFiles != null && xmlFiles.length>0) {
			currentDirectory = xmlFiles[0].getParentFile();
			props.setLastDirectoryUsed(currentDirectory);
		}
		return xmlFiles;
	}
	
	/**
	 * This shows a JFileChooser dialog box so the user can interactively select one or more JSON (or NDJSON) files.
	 * @param fileType description of the file type in the file filter
	 * @return the selected files
	 */

	private File[] getJSONFiles(String fileType) {

		File[] jsonFiles = null;
		if (currentDirectory == null) currentDirectory =  this.props.getLastDirectoryUsed();
		JFileChooser filechooser = new JFileChooser(currentDirectory);
		FileFilter filefilter = new ExtensionFilter(fileType, new String[] {".json"});
		// props' data file type, set by the source type buttons, decides between a .json filter
		// and a .ndjson filter.
		if (props.getDataFileType() == props.NDJSONTYPE) {
			filefilter = new ExtensionFilter(fileType, new String[] {".ndjson"});
		}
		filechooser.setAcceptAllFileFilterUsed(false);
		filechooser.addChoosableFileFilter(filefilter);
		filechooser.setMultiSelectionEnabled(true);
		filechooser.showOpenDialog(new JFrame());
		jsonFiles = filechooser.getSelectedFiles();
		if (jsonFiles != null && jsonFiles.length>0) {
			currentDirectory = jsonFiles[0].getParentFile();
			props.setLastDirectoryUsed(currentDirectory);
		}
		return jsonFiles;
	}

	/**
	 * This shows a JFileChooser dialog box so the user can interactively select one or more CSV files.
	 * @param fileType description of the file type in the file filter
	 * @return the selected files
	 */

	private File[] getCSVFiles(String fileType) {

		File[] csvFiles = null;
		if (currentDirectory == null) currentDirectory =  this.props.getLastDirectoryUsed();
		JFileChooser filechooser = new JFileChooser(currentDirectory);
		FileFilter filefilter = new ExtensionFilter(fileType, new String[] {".csv", ".txt"});
		// Unlike the other choosers the all-files filter stays available, since delimited data may
		// use other extensions.
		filechooser.setAcceptAllFileFilterUsed(true);
		filechooser.addChoosableFileFilter(filefilter);
		filechooser.setMultiSelectionEnabled(true);
		filechooser.showOpenDialog(new JFrame());
		csvFiles = filechooser.getSelectedFiles();
		if (csvFiles != null && csvFiles.length>0) {
			currentDirectory = csvFiles[0].getParentFile();
			props.setLastDirectoryUsed(currentDirectory);
		}
		return csvFiles;
	}
	
	/**
	 * Only SDTM, SEND and ADaM are copied into props; any other entry leaves the earlier standard.
	 */
	private void updateSelectedStandard() {

		if (standardComboBox.getSelectedItem().toString().equals("SDTM")) {
			props.setSelectedStandard("SDTM");
		}
		else if (standardComboBox.getSelectedItem().toString().equals("SEND")) {
			props.setSelectedStandard("SEND");
		}
		else if (standardComboBox.getSelectedItem().toString().equals("ADaM")) {
			props.setSelectedStandard("ADaM");
		}
	}

	private Vector<File> getSubmissionFilesInCorrectOrder() {
		// Works on a snapshot of the list; API entries are downloaded first, then all entries are
		// sorted into the load order.
		Object[] objects = this.sourceDataListModel.toArray();
		ArrayList<String> jsonSources = new ArrayList<String>();
		for (int i=0; i<objects.length; i++) {
			jsonSources.add(objects[i].toString());
		}
		ArrayList<String> submissionFilesAsString = new ArrayList<String>();
		
		for (int i=0; i<jsonSources.size(); i++) {
			String jsonSource = jsonSources.get(i);
			logger.info("Submission file = " + jsonSource);
			// The downloaded JSON is saved in temp under its dataset name, so it is handled like a
			// local file afterwards.
			if (jsonSource.startsWith("http://") || jsonSource.startsWith("https://")) {
				DatasetJSONRetrievalService service = new DatasetJSONRetrievalService();
				String json = service.getDatasetJSONString(jsonSource);
				logger.debug("json = " + json);
				if (json != null) {
					// Each downloaded string counts as one dataset, so the single-file branch
					// below always runs.
					int numDatasets = 1; // In general only one dataset per JSON String
					// If only 1 dataset in the json string, will need to write the json string to a file
					if (numDatasets == 1) {
						String datasetName = getDataSetNameFromDatasetJSON(json);
						System.out.println("datasetName = " + datasetName);
						// With dataset name AE from the JSON and a source ending in "?a=1&b=2",
						// the file is temp/AE_a=1_b=2.json; a source with ".../subject/01" and no
						// query gives temp/AE_subject_01.json.
						if (jsonSource.indexOf("?")!=-1) {
							String queryParams = jsonSource.substring(jsonSource.indexOf("?")+1);
							queryParams = queryParams.replace("?", "_");
							queryParams = queryParams.replace("&", "_");
							datasetName += "_" + queryParams;
						}
						else if (jsonSource.contains("/subject/")) {
							String extra = jsonSource.substring(jsonSource.indexOf("/subject/"));
							extra = extra.replace("/", "_");
							datasetName += extra;
						}
						File f = new File("temp/" + datasetName + ".json");
						// The name comes from downloaded content and could hold path parts such as
						// ".." that lead out of temp; such entries are logged and skipped.
						if (!isInsideTempDir(f)) {
							logger.error("Dataset file location is outside the temp directory: " + f.getAbsolutePath());
							continue;
						}
						logger.debug("New dataset file = " + f.getAbsolutePath());

						writeJsonStringToFile(json, f);
						submissionFilesAsString.add(f.getAbsolutePath());
					}
				}
			}
			else {
				submissionFilesAsString.add(jsonSource);
			}
		}
		// Index into submissionFilesAsString of the one DM, SE, RELREC, CO or EX file picked; -1
		// means none, which no loop index equals.
		int indexDM = -1;
		int indexSE = -1;
		int indexRELREC = -1;
		int indexCO = -1;
		int indexEX = -1;
		Vector<Integer> trialDesignFilesIndexes = new Vector<Integer>();
		Vector<Integer> suppqualFilesIndexes = new Vector<Integer>();

		logger.info("Rearranging order of submission files");
		Vector<File> submissionFiles = new Vector<File>();
		
		// We will sort based on the starting characters in the file names, as this is what tells us what type of files they are!
		// Determine files with names starting with 'TA', 'TD', 'TE', 'TI', 'TM', TS', TV' or 'TX' => these are trial design files and should be sorted before the DM-like files
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			String fileNameUppercase = f.getName().toUpperCase();
			// Matched on the first two letters of the upper-cased name only, so any name starting
			// with TE, TS and so on counts as trial design; files that do not exist are dropped in
			// every loop.
			if (f.exists() && (fileNameUppercase.startsWith("TA") || fileNameUppercase.startsWith("TD") || fileNameUppercase.startsWith("TE") || fileNameUppercase.startsWith("TI") || fileNameUppercase.startsWith("TM") || fileNameUppercase.startsWith("TS") || fileNameUppercase.startsWith("TV") || fileNameUppercase.startsWith("TX"))) {
				trialDesignFilesIndexes.add(new Integer(i));
				submissionFiles.add(f);
			}
		}
		logger.debug("# of TrialDesign files = " + submissionFiles.size());
		
		// find indexes for the DM / DM-like files and add these to the list of the output format
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			logger.debug("Checking on file = " + f.getAbsolutePath() + " - file exists = " + f.exists());
			if (f.exists()) {
				// NOTE that on Mac files may be both .json and .JSON
				if (f.exists() && (props.getSelectedStandard().equals("SDTM") || props.getSelectedStandard().equals("SEND")) && f.getName().toUpperCase().startsWith("DM")) {
					submissionFiles.add(f);
					indexDM = i;
					break;
				}
				else if (f.exists() && props.getSelectedStandard().equals("ADaM") && f.getName().toUpperCase().startsWith("ADSL")) {
					submissionFiles.add(f);
					indexDM = i;
					break;
				}
			}
		}
		logger.debug("indexDM = " + indexDM);
		
		// Find the SUPP (or SUPP-like) files - these are added at the end of the files list
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			// SUPP files are only collected here; they are appended after all other files at the
			// end.
			if (f.exists() && f.getName().toUpperCase().startsWith("SUPP")) {
				suppqualFilesIndexes.add(new Integer(i));
			}
		}
		
		// find indexes for the SE - SE is the Subject Elements file
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			// Only for SDTM and SEND; the first file whose name starts with SE becomes the subject
			// elements file.
			if (f.exists() && (props.getSelectedStandard().equals("SDTM") || props.getSelectedStandard().equals("SEND")) && f.getName().toUpperCase().startsWith("SE")) {
				submissionFiles.add(f);
				indexSE = i;
				break;
			}
		}

		// find indexes for the RELREC - Relationship dataset
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			if (f.exists() && f.getName().toUpperCase().startsWith("RELREC")) {
				submissionFiles.add(f);
				indexRELREC = i;
				break;
			}
		}

		// find indexes for the CO - Comments file
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			if (f.exists() && f.getName().toUpperCase().startsWith("CO")) {
				submissionFiles.add(f);
				indexCO = i;
				break;
			}
		}
		
		// check if we will do any comparison between EX.EXSTDTC values and SE.SESTDTC values
		// if so, we need to determine the index of the EX file and add the EX file at this position
		if (props.isHighlightLastObservationExposure() && props.isTrustRFXENDTC()) {
			for (int i=0; i<submissionFilesAsString.size(); i++) {
				String submissionFileString = submissionFilesAsString.get(i);
				File f = new File(submissionFileString);
				if (f.exists() && f.getName().toUpperCase().startsWith("EX")) {
					submissionFiles.add(f);
					indexEX = i;
					break;
				}
			}
		}

		// add all other files: neither DM, SE, RELREC, CO, EX, trial design nor SUPPQUAL files
		for (int i=0; i<submissionFilesAsString.size(); i++) {
			String submissionFileString = submissionFilesAsString.get(i);
			File f = new File(submissionFileString);
			// Everything not already placed and not a SUPP file keeps its list order here.
			if (f.exists() && i != indexDM && i != indexRELREC && i!= indexCO && i != indexSE  && i != indexEX && !isInIndexVector(trialDesignFilesIndexes, i) && !isInIndexVector(suppqualFilesIndexes, i)) {
				submissionFiles.add(f);
			}
		}

		// Now add the SUPPQUAL files
		for (Integer ii: suppqualFilesIndexes) {
			String submissionFileString = submissionFilesAsString.get(ii);
			File f = new File(submissionFileString);
			if (f.exists()) {
				submissionFiles.add(f);
			}
		}
		logger.info("# of submission files = " + submissionFiles.size());
		return submissionFiles;
	}
	
	private void startViewer() {

		// The data type in props is set from the buttons at each Start, so a selection made
		// without an action event, e.g. through setSelected, is still used.
		if (datasetJSONRadioButton.isSelected()) {
			logger.debug("Switching to JSON datatype");
			props.setDataFileType(props.JSONTYPE);
		}
		else if (datasetNDJSONRadioButton.isSelected()) {
			logger.debug("Switching to NDJSON datatype");
			props.setDataFileType(props.NDJSONTYPE);
		}
		else if (csvFileRadioButton.isSelected()) {
			logger.debug("Switching to CSV datatype");
			props.setDataFileType(props.CSVTYPE);
		}
		else props.setDataFileType(props.XMLTYPE);

		logger.debug("Selected Standard = " + props.getSelectedStandard());
		// A new viewer is used when there is none or it holds nothing; otherwise the user chooses
		// how to treat the open window.
		if (viewer == null || viewer.isEmpty()) {
			viewer = new SmartSubmissionDatasetViewerCreator();
		}
		else {
			// First ask the user if he does want to combine existing datasets OR that he wants to
			// close current window and start visualizing new data
			String title = "A window with dataset tables already exists";
			WindowDataSetChooser ch = new WindowDataSetChooser();
			int option = JOptionPane.showConfirmDialog(new JFrame(), ch, title, JOptionPane.OK_CANCEL_OPTION);
			if (option != JOptionPane.OK_OPTION) return;
			int selection = ch.getSelection();
			// Combining closes the window but keeps the viewer and its loaded files; already
			// loaded files are then dropped from the new list further down.
			if (selection == WindowDataSetChooser.COMBINE_DATASETS) {
				viewer.closeWindow();	
			}
			else if (selection == WindowDataSetChooser.CLOSE_EXISTING_WINDOW) {
				// Closing the existing window frees the old viewer's data before a new viewer is
				// made.
				viewer.cleanUp();
				viewer.closeWindow();
				viewer = new SmartSubmissionDatasetViewerCreator();
			}
			else {
				// Any other choice starts a new viewer and leaves the old window open.
				viewer = new SmartSubmissionDatasetViewerCreator();
			}
		}
		logger.debug("define file = " + this.defineFile);
		logger.debug("lastDefineFileUsed = " + this.lastDefineFileUsed);
		// Only counts as a new define.xml when both files are known and their absolute paths
		// differ; the code filters are dropped, and the subject filter is kept unless the user
		// picks the first option.
		if (lastDefineFileUsed != null && this.defineFile != null && !lastDefineFileUsed.getAbsolutePath().equals(this.defineFile.getAbsolutePath())) {
			codeFilterTabbedPane = null;
			if (props.getCurrentlyFilteredSubjectsVector().size()>0) {
				String message = "<html>You seem to load a new define.xml file<br/>Do you want to <font color=\"blue\">clear</font> the current Subjects filter?";
				String[] opts = new String[]{"Yes, clear the Subjects filter", "No, keep the old Subjects filter"};
				int selectedOption = JOptionPane.showOptionDialog(new JFrame(), message, "Clear Subject filters?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, opts, opts[1]);
				if (selectedOption==0) {
					props.setCurrentlyFilteredSubjectsVector(new Vector<String>());
				}
			}
		}
		
		// Pass the code filter tabbedPane on to the SmartSubmissionDatasetViewerCreator
		viewer.setCodeFilterTabbedPane(codeFilterTabbedPane);
		
		// Set before the checks below; each early return clears it, and checkFileListPlausibility
		// clears it when the user declines.
		hasLoadingRunning = true;
		
		
		
		// If there is an already active filtered subjects list, we ask whether this filter should be applied while loading
		boolean applySubjectFilterOnLoading = false;
		if (props.getCurrentlyFilteredSubjectsVector().size()>0) {
			String message = "<html>You currently have a Subject filter applied"
					       + "<br/>resulting in <font color=\"blue\">" + props.getCurrentlyFilteredSubjectsVector().size() + "</font> Subjects" 
					       + "<br/>Do you want to apply this filter to all files being loaded?"; 
			int option = JOptionPane.showConfirmDialog(new JFrame(), message, "", JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION) applySubjectFilterOnLoading = true;
		}
		logger.debug("applySubjectFilterOnLoading = " + applySubjectFilterOnLoading);
		// The answer goes into props so the viewer applies the subject filter to every file it
		// loads.
		props.setApplySubjectFilterOnLoading(applySubjectFilterOnLoading);
		
		// On an early return below, the status pass in actionPerformed enables Start again.
		startButton.setEnabled(false);
		interruptButton.setEnabled(true);

		// A define.xml file will ideally always be available, except for Dataset-JSON files with self-explaining metadata
		String message = null;

		// The viewer updates these bars itself while it loads and validates.
		viewer.setProgressBarFileLoad(progressBarFileLoad);
		viewer.setProgressBarValidation(progressBarValidation);
		viewer.setProgressBarExternalValidation(progressBarExternalValidation);
		viewer.setProgressBarCDISCLibrary(progressBarCDISCLibrary);
		
		// Setting to always show the progress on the Console window
		viewer.setShowExternalValidationProgressConsole(true);
		
		// Only Dataset-JSON or NDJSON with internal metadata can do without a define.xml.
		boolean needsDefineXMLFile = true;
		if (datasetJSONRadioButton.isSelected() && this.useDatasetJSONInternalMetaDataRadioButton.isSelected()) needsDefineXMLFile = false;
		if (datasetNDJSONRadioButton.isSelected() && this.useDatasetJSONInternalMetaDataRadioButton.isSelected()) needsDefineXMLFile = false;
		if (needsDefineXMLFile) {
			// The define file from props, set at Start from the text field or an API download.
			File defineFile = props.getDefineFile();
			if (defineFile==null) {
				message = "You haven't provided a define.xml file!";
				JOptionPane.showMessageDialog(new JFrame(), message, "No define.xml", JOptionPane.WARNING_MESSAGE);
				hasLoadingRunning = false;
				return;
			}
			logger.info("Using define.xml file = " + defineFile.getAbsolutePath() + " exists = " + defineFile.exists());
			if (!defineFile.exists()) {
				message = "Given define.xml file does not exist";
				hasLoadingRunning = false;
				JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			else {
				viewer.setDefineFile(defineFile);
			}
		}

		logger.debug("sourceDataListModel size = " + sourceDataListModel.size());
		int numberOfFilesToProcess = this.sourceDataListModel.getSize();

		// API entries are downloaded at this point, on the event thread, before the loader starts.
		Vector<File> submissionFiles = getSubmissionFilesInCorrectOrder();
		
		boolean isPlausibleFileList = checkFileListPlausibility(submissionFiles, props.getSelectedStandard());
		if (!isPlausibleFileList) return;
		
		// Before continuing we will check if there are files already loaded - if so, then remove these files from the current list of files to be loaded
		if (viewer.getSubmissionFiles() != null && viewer.getSubmissionFiles().size()>0) {
			// Get the existing files
			logger.debug("# of already loaded files = " + viewer.getSubmissionFiles().size());
			Vector<File> alreadyLoadedFiles = viewer.getSubmissionFiles();
			
			// Remove from the list the alreadyLoadedFiles - this can be done by iterating them based on the file path
			Vector<File> newSubmissionFiles = new Vector<File>();
			for (File f: submissionFiles) {
				boolean fileIsAlreadyLoaded = false;
				for (File exFile: alreadyLoadedFiles) {
					if (f.getAbsolutePath().equals(exFile.getAbsolutePath())) {
						logger.debug("Removing file = " + f.getName() + " as it is already present");
						fileIsAlreadyLoaded = true;
						break; // breaking out of the inner loop
					}
				}
				if (!fileIsAlreadyLoaded) newSubmissionFiles.add(f);				
			}
			submissionFiles = newSubmissionFiles;
		}

		// We will store the currently used directory to 'props'
		for (File f: submissionFiles) {
			this.props.setLastDirectoryUsed(f.getParentFile());
		}

		viewer.setSubmissionFiles(submissionFiles);
		
		mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		startButtonPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Counts only the new files, which is the total shown in the progress text.
		this.numFilesToLoad = submissionFiles.size();
		logger.info("# of files to load = " + this.numFilesToLoad);
		for (File f: submissionFiles) {
			logger.debug(f.getAbsolutePath() + " - length = " + f.length());	
		}

		
		progressLabelFileLoad.setText("0/" + this.numFilesToLoad + " files read");

		// The Task polls the viewer once a second for the progress text; its done method resets
		// the buttons and cursors when the viewer reports it is finished.
		task = new Task();
		task.addPropertyChangeListener(this);

		task.execute();
		
		// The loader thread builds the viewer; an out of memory error while starting it closes the
		// viewer, cancels the Task and tells the user.
		loader = new SmartSDTMViewerLoader();
		try {
			loader.start();
		} catch (java.lang.OutOfMemoryError m) {
			logger.error("OUT OF MEMORY ERROR IN XPATHEXECUTOR_VTD");
			loader.stop();
			loader = null;
			viewer.cleanUp();
			viewer.closeWindow();
			System.gc();
			JOptionPane.showMessageDialog(new JFrame(), oufOfMemoryMessage, "Error", JOptionPane.ERROR_MESSAGE);
			task.cancel(true);
			logger.debug("Out of memory - viewer = " + viewer);
		}
		logger.debug("SmartSDTMViewerLoader thread has started");
		
		// We set lastDefineFileUsed
		this.lastDefineFileUsed = this.defineFile;
	}
	
	/**
	 * Linear search over the index list, e.g. [2, 5] with 5 gives true.
	 */
	private boolean isInIndexVector(Vector<Integer> integerVector, int i) {
		for (Integer iInteger: integerVector) {
			int myInt = iInteger.intValue();
			if (myInt == i) return true;
		}
		return false;
	}
	
	/**
	 * This method enables or disables the features for CORE validation
	 *
	 */
	private void enableCoreValidationCheckBoxes(boolean enableCOREValidation) {
		
		// Enabling only turns the main CORE box on; its sub-options follow when the user ticks it.
		// Disabling also unticks and disables every sub-option.
		if (enableCOREValidation) {
			coreValidationCheckBox.setEnabled(true);
		}
		else {
			coreValidationCheckBox.setSelected(false);
			coreValidationCheckBox.setEnabled(false);
			
			coreCreateShowReportCheckBox.setSelected(false);
			coreCreateShowReportCheckBox.setEnabled(false);
			showCOREViolationsInDatasetCheckBox.setEnabled(false);
			coreOnlyValidationCheckBox.setSelected(false);
			coreOnlyValidationCheckBox.setEnabled(false);
			coreValidationExcelReportCheckBox.setSelected(false);
			coreValidationExcelReportCheckBox.setEnabled(false);
		}
	}
	
	/**
	 * The metadata source choice only applies to Dataset-JSON and NDJSON, so CSV disables it.
	 */
	private void enableDatasetJSONMetaDataChoice(boolean enable) {
		useDatasetJSONInternalMetaDataRadioButton.setEnabled(enable);
		useDefineXMLMetaDataDatasetJSONRadioButton.setEnabled(enable);
		useDefineXMLLabelForDatasetJSONLabel.setEnabled(enable);
	}
    
	private void createLogger() {
		System.out.println("Trying to create a logger");
		// Determining the application directory
		File jarDir = SmartSubmissionDatasetViewerCreator.classFolder();
		// Same application folder as in the constructor, needed here because createLogger runs
		// before the constructor works it out.
		this.applicationDir = jarDir.getAbsolutePath();
		if (applicationDir.endsWith(File.separator + "bin")) applicationDir = applicationDir.substring(0, applicationDir.length()-4);
		if (!applicationDir.endsWith("/") && !applicationDir.endsWith("\\")) applicationDir = applicationDir + "/";
		// Logged before any appender is attached below, so this line does not reach the log file.
		logger.debug("applicationDir = " + applicationDir);

		// mkdir creates only the last folder; when that fails the user is told and no appenders or
		// level are set.
		File logDirectory = new File(applicationDir + "logs");
		if (!logDirectory.exists()) {
			boolean logDirectoryCreated = logDirectory.mkdir();
			System.out.println("Tried to create /logs directory - success = " + logDirectoryCreated);
			if (!logDirectoryCreated) {
				// Big problem meaning that we cannot log anything - showing popup
				String message = "/logs directory does not exist and could not be created";
				JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);				
				return;
			}
		}

		
		Calendar rightNow = Calendar.getInstance();
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");
		FileAppender file_appender  = null;
		
		String logfileName = "Smart_Submission_Dataset_Viewer_LOG_";
		// Name from year, 1-based month and day, then hour-minute-second, with no zero padding, so
		// single digits stay one character.
		logfileName += rightNow.get(Calendar.YEAR) + "_" + (rightNow.get(Calendar.MONTH) + 1) + "_" + rightNow.get(Calendar.DAY_OF_MONTH);
		logfileName += "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "-" + rightNow.get(Calendar.MINUTE) + "-" + rightNow.get(Calendar.SECOND);
		logfileName += ".txt";
		// A log path from the properties file replaces the logs folder under applicationDir.
		if (propertiesReader.getLoggingFilePath() != null) logfileName = propertiesReader.getLoggingFilePath() + File.separator + logfileName;
		else logfileName = applicationDir + File.separator + "logs" + File.separator + logfileName;

		System.out.println("logging goes to: " + logfileName);
		
		// append is false, so a file with the same name is overwritten; a failure only means no
		// file logging.
		try {file_appender = new FileAppender(layout, logfileName, false);}
		catch (Exception e) {
			System.out.println("ERROR: Cannot create log file " + logfileName);
		}
		if (file_appender != null) {logger.addAppender(file_appender);System.out.println("Added logger FileAppender - file = " +logfileName);}
		try {logger.addAppender(new ConsoleAppender(layout, ConsoleAppender.SYSTEM_OUT));}
		catch (Exception ee) {
			System.out.println("Adding ConsoleAppender failed");
		}
		
		// The default level is set first; a recognised level name from the properties file
		// replaces it, and an unknown one is reported and ignored.
		logger.setLevel(defaultLevel);
		
		String logLevel = propertiesReader.getLogLevel();
		
		System.out.println("GUI: logLevel from properties.dat = " + logLevel);
		System.out.println("logger = " + logger);
		if (logger != null && logLevel != null && logLevel.length()>0) {
			if (logLevel.equals("ALL")) {logger.setLevel(Level.ALL);System.out.println("changing logging level to \"ALL\"");}
			else if (logLevel.equals("DEBUG")) {logger.setLevel(Level.DEBUG);System.out.println("changing logging level to \"DEBUG\"");}
			else if (logLevel.equals("INFO")) {logger.setLevel(Level.INFO);System.out.println("changing logging level to \"INFO\"");}
			else if (logLevel.equals("WARN")) {logger.setLevel(Level.WARN);System.out.println("changing logging level to \"WARN\"");}
			else if (logLevel.equals("ERROR")) {logger.setLevel(Level.ERROR);System.out.println("changing logging level to \"ERROR\"");}
			else if (logLevel.equals("FATAL")) {logger.setLevel(Level.FATAL);System.out.println("changing logging level to \"FATAL\"");}
			else if (logLevel.equals("OFF")) {logger.setLevel(Level.OFF);System.out.println("changing logging level to \"OFF\"");}
			else System.out.println("Invalid logging level = " + logLevel);		
		}	
	}
	
	/**
	 * Resets the load bar and drops the viewer reference so the next Start makes a new viewer.
	 */
	private void cleanUp() {
		this.progressBarFileLoad.setValue(0);
		viewer = null;
	}

	/**
	 * Reads the Define-XML version from the file with a SAX handler and selects the matching
	 * button: "2.1.0" gives 2.1, "2.0.0" gives 2.0, any other value gives 1.0, and no value or a
	 * parse failure leaves the buttons as they are. setSelected fires no action event, so props
	 * gets the version only at Start.
	 */
	private void checkDefineVersion(File df) {
		DefineXMLFastDefaultHandler handler = new DefineXMLFastDefaultHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is switched on so the handler can match Define-XML namespaced
		// elements and attributes.
		spf.setNamespaceAware(true);
		SAXParser saxParser = null;
		String defineVersion = null;
		try {
			// Do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException = " + e.getMessage());
		} catch (SAXException e) {
			logger.error("SAXException = " + e.getMessage());
		}
		if (saxParser != null) {
			try {
				saxParser.parse(df, handler);	
				defineVersion = handler.getDefineVersion();
			} catch (SAXException e) {
				logger.error("SAXException = " + e);
			} catch (IOException e) {
			   logger.error("SAX IOException = " + e);
			}
		}
		if (defineVersion != null) {
			if (defineVersion.equals("2.1.0")) {
				this.defineVersion21RadioButton.setSelected(true);
			}
			else if (defineVersion.equals("2.0.0")) {
				this.defineVersion2RadioButton.setSelected(true);
			}
			else {
				this.defineVersion1RadioButton.setSelected(true);
			}
		}		
	}

	/**
	 * Same SAX setup as checkDefineVersion, but reads the standard name and version into props;
	 * uses this.defineFile and does nothing when it is null or parsing fails.
	 */
	private void retrieveIGNameAndVersionFromDefineXML() {
		DefineXMLFastDefaultHandler handler = new DefineXMLFastDefaultHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser saxParser = null;
		try {
			// Do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException = " + e.getMessage());
		} catch (SAXException e) {
			logger.error("SAXException = " + e.getMessage());
		}
		if (saxParser != null && this.defineFile != null) {
			try {
				saxParser.parse(this.defineFile, handler);
				String standardName = handler.getStandardName();
				this.props.setCdiscImplementationGuide(standardName);
				String igVersion = handler.getStandardVersion();
				logger.debug("igName = " + standardName + " - igVersion = " + igVersion);
				this.props.setCdiscImplementationGuideVersion(igVersion);
			} catch (SAXException e) {
				logger.error("SAXException = " + e);
			} catch (IOException e) {
			   logger.error("SAX IOException = " + e);
			}
		}
	}

	/**
	 * Background poller for one viewer load: it refreshes the progress text once a second until
	 * the viewer reports it is finished, then done runs on the event thread.
	 */
	class Task extends SwingWorker<Void, Void> {
		/*
		 * Main task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {
			int progress = viewer.getNumFilesLoaded();
			// The loop only ends when the viewer says creation is finished; an interrupted sleep
			// is ignored and polling goes on.
			while (!viewer.isCreationFinished()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				progress = viewer.getNumFilesLoaded();
				String text = progress + "/" + numFilesToLoad + " files read";
				// The name of the file being loaded is added when the viewer reports one, e.g.
				// "3/7 files read - current: AE.json".
				if (viewer.getCurrentFileLoading() != null) {
					text += " - current: " + viewer.getCurrentFileLoading().getName();
				}
				progressLabelFileLoad.setText(text);
			}
			
			return null;
		}
		/*
		 * Executed in event dispatching thread
		 */

		@Override
		public void done() {
			// Runs after doInBackground returns or after cancellation; it beeps and hands the
			// controls back to the user.
			Toolkit.getDefaultToolkit().beep();
			startButton.setEnabled(true);
			interruptButton.setEnabled(false);
			mainPanel.setCursor(Cursor.getDefaultCursor());
			startButtonPanel.setCursor(Cursor.getDefaultCursor());
			logger.info("Done");
		}
	}

	/**
	 * Only "progress" events from a Task move the file-load bar; other property changes are
	 * ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressBarFileLoad.setValue(progress);
		}
	}

	/**
	 * lastDefineFileUsed is set to the same file, so the first Start with it does not count as a
	 * define.xml change; props gets the file from the text field at Start.
	 */
	public void setDefineXMLFileForDatasetXMLJSON(File defineXMLFileForDatasetXMLJSON) {
		this.defineTextField.setText(defineXMLFileForDatasetXMLJSON.getAbsolutePath());
		this.lastDefineFileUsed = defineXMLFileForDatasetXMLJSON;
		currentDirectory =  defineXMLFileForDatasetXMLJSON.getParentFile();
		this.defineFile = defineXMLFileForDatasetXMLJSON;
	}
	
	public void showTestDialog() {
		JOptionPane.showMessageDialog(new JFrame(), "test");
	}

	public static void main(String[] args) {
		// English locale for all dialogs and formats, whatever the system locale.
		Locale.setDefault(Locale.ENGLISH);
		GUI gui = new GUI();
		boolean skipXPTQuestion = false;
		boolean isDatasetJSON = false;
		System.out.println("Starting the Smart Submission Dataset Viewer");
		String startDatasetJSONFileLocation = null;
		// First pass over the arguments: -noxpt or any argument ending in .json skips the XPT
		// question, and the last .json argument becomes the start file.
		for (String s: args) {
			System.out.println("Argument = " + s);
			if (s.equals("-noxpt")) {
				skipXPTQuestion = true;
			}
			else if (s.endsWith(".json")) {
				skipXPTQuestion = true;
				isDatasetJSON = true;
				startDatasetJSONFileLocation = s;
			}
		}
		
		// The XPT conversion question is asked only when neither the arguments nor props say to
		// skip it.
		if (!skipXPTQuestion && !gui.props.isSkipXPTQuestion()) {
			System.out.println("Starting asking about XPT transformation");
			ChoiceFunctionalityChooser chooser = new ChoiceFunctionalityChooser();
			if (chooser.isTransformXPT2JSON()) {
				XPT2DatasetJSON_Main main = new XPT2DatasetJSON_Main();
				main.init();
				// Wait until the XPT to Dataset-JSON transformation is ready
				while (!main.isReady()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				defineXMLFileForDatasetXMLJSON = main.getDefineXMLFileForDatasetJSON();
				isDatasetJSON = true;
			}
		}
		else {
			System.out.println("Skipping dialog for asking about XPT transformation");
		}
		
		logger.info("Starting generating the GUI");
		logger.debug("isDatasetJSON = " + isDatasetJSON);
		gui.createGUI();
		// setSelected on the JSON button fires no action event, so only its selection changes
		// here.
		if (isDatasetJSON) gui.setDatasetJSONFormat();
		
		// For a start .json file, define.xml files next to it are found by name: containing DEFINE
		// and ending in .XML, in any letter case.
		if (startDatasetJSONFileLocation != null) {
			Vector<File> startJSONFiles = new Vector<File>();
			startJSONFiles.add(new File(startDatasetJSONFileLocation));
			gui.setSubmissionFiles(startJSONFiles);
			// Look for define.xml files in the folder of the given Dataset-JSON file
			Vector<File> defineFiles = new Vector<File>();
			File parentFolder = new File(startDatasetJSONFileLocation).getAbsoluteFile().getParentFile();
			File[] files = parentFolder.listFiles();
			// listFiles returns null when the folder cannot be read; an empty array keeps the loop
			// working.
			if (files == null) files = new File[0];
			for (File f: files) {
				if (f.getName().toUpperCase().contains("DEFINE") && f.getName().toUpperCase().endsWith(".XML")) {
					defineFiles.add(f);
				}
			}
			// One candidate is used directly; with several the user must pick one, and with none
			// no define.xml is set.
			if (defineFiles.size() == 1) {
				gui.setDefineFile(defineFiles.elementAt(0));
			}
			else if (defineFiles.size() > 1) {
				// Let the user select one of the define.xml files
				DefaultListModel<String> model = new DefaultListModel<String>();
				JList<String> list = new JList<String>(model);
				for (int i=0; i<defineFiles.size(); i++) {
					File f = defineFiles.get(i);
					model.add(i, f.getName());
				}
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				JScrollPane listScroller = new JScrollPane(list);
				// Ask again until a define.xml has been selected
				int selectedIndex = -1;
				// The list dialog is shown again until an entry is selected, since closing it
				// without a choice leaves the index at -1.
				while (selectedIndex < 0) {
					JOptionPane.showMessageDialog(new JFrame(), listScroller, "Select a Define-XML", JOptionPane.QUESTION_MESSAGE);
					selectedIndex = list.getSelectedIndex();
				}
				File selectedDefineFile = defineFiles.get(selectedIndex);
				defineFiles.clear();
				defineFiles.add(selectedDefineFile);
				gui.setDefineFile(defineFiles.elementAt(0));
			}
		}
		
		// A define.xml from the XPT conversion replaces one found next to a start .json file.
		if (defineXMLFileForDatasetXMLJSON != null) {
			gui.setDefineXMLFileForDatasetXMLJSON(defineXMLFileForDatasetXMLJSON);
		}
		System.out.println("Instance of class GUI created - not shown yet");
		
		boolean hasDefineFilesArgument = false;
		boolean hasSDSXMLFilesArgument = false;
		boolean hasModelArgument = false;
		Vector<File> sdsXMLFiles = new Vector<File>();
		System.out.println("# of program arguments = " + args.length);
		// Second pass: an option token clears the value flags, and later plain tokens go to the
		// option that was last given. For "-f AE.json DM.json -m SDTM", both files are added and
		// the model is SDTM; several -df values leave the last one.
		for (String s: args) {
			System.out.println("Program argument = " + s);
			// A new option resets the expectation of option values
			if (s.startsWith("-")) {
				hasDefineFilesArgument = false;
				hasSDSXMLFilesArgument = false;
				hasModelArgument = false;
			}
			// Option tokens are tested first, so a value can never be read as an option.
			if (s.equals("-df")) hasDefineFilesArgument = true;
			else if (s.equals("-f")) hasSDSXMLFilesArgument = true;
			else if (s.equals("-d1")) gui.setDefineVersion("1.0");
			else if (s.equals("-d21")) gui.setDefineVersion("2.1");
			else if (s.equals("-m")) hasModelArgument = true;
			else if (s.equals("-dt")) gui.setUseTypedItemData(true);
			else if (s.equals("-xml")) gui.setDatasetXMLFormat();
			else if (s.equals("-json")) {
				System.out.println("Program argument JSON");
				gui.setDatasetJSONFormat();
			}
			else if (s.equals("-csv")) gui.setCSVFormat();
			else if (s.equals("-jsonmetadata")) gui.setDatasetJSONMetadata();
			else if (hasDefineFilesArgument) gui.setDefineFile(new File(s));
			else if (hasSDSXMLFilesArgument) {
				System.out.println("Adding dataset file to list = " + s);
				sdsXMLFiles.add(new File(s));
			}
			else if (hasModelArgument) {
				// Only SDTM, SEND and ADaM are accepted as models; anything else is reported and
				// ignored.
				if (!s.equals("SDTM") && !s.equals("SEND") && !s.equals("ADaM")) {
					System.out.println("WARNING: Invalid CDISC Model = " + s);
				}
				else {
					System.out.println("Setting CDISC model = " + s);
					gui.setCDISCModel(s);
				}
			}
		}
		// Files are added after all arguments are read, and after createGUI, since
		// setSubmissionFiles needs the list and its buttons.
		if (sdsXMLFiles.size() > 0) {
			gui.setSubmissionFiles(sdsXMLFiles);
		}
	}

	public JFrame getFrame() {
		return this.frame;
	}

	/**
	 * The field is cleared first, so the full path arrives in one insert and the field listener
	 * sets defineFile and the version from it.
	 */
	public void setDefineFile(File defineFile) {
		this.defineTextField.setText(null);
		this.defineTextField.setText(defineFile.getAbsolutePath());
		this.defineFile = defineFile;
		props.setLastDirectoryUsed(defineFile.getParentFile());
		checkReadyForStart();
	}

	/**
	 * "1.0" and "2.1" select those versions and any other text selects 2.0; no action event fires,
	 * so props gets the version at Start.
	 */
	public void setDefineVersion(String defineVersion) {
		System.out.println("Setting define.xml version = '" + defineVersion + "'");
		if (defineVersion.equals("1.0")) {
			this.defineVersion1RadioButton.setSelected(true);
		}
		else if (defineVersion.equals("2.1")) {
			this.defineVersion21RadioButton.setSelected(true);
		}
		else {
			this.defineVersion2RadioButton.setSelected(true);
		}
	}

	/**
	 * Needs createGUI to have run, since it uses sourceDataList and the buttons; each added path
	 * also triggers the file type check.
	 */
	public void setSubmissionFiles(Vector<File> sdsXMLFiles) {
		System.out.println("method setSubmissionFiles: # of Dataset-XML files to be added = " + sdsXMLFiles.size());
		for (File f: sdsXMLFiles) {
			// A .json start argument that is also a -f value is listed once.
			if (!sourceDataListModel.contains(f.getAbsolutePath())) sourceDataListModel.addElement(f.getAbsolutePath());
		}
		if (sourceDataList.getModel().getSize() > 0) {
			removeSourceDataButton.setEnabled(true);
			clearSourceDataButton.setEnabled(true);
		}
		checkReadyForStart();
	}

	/**
	 * Before createGUI the model is only stored for the preselection; after it, selecting the item
	 * runs the combo listener as a user change would.
	 */
	public void setCDISCModel(String cdiscModel) {
		this.cdiscModel = cdiscModel;
		// After createGUI the combo's listener exists and brings the choice into props.
		if (standardComboBox != null) standardComboBox.setSelectedItem(cdiscModel);
	}

	/**
	 * Sets the only source of the typed ItemData choice, which Start copies into props.
	 */
	public void setUseTypedItemData(boolean useTypedItemData) {
		this.useTypedItemDataCheckBox.setSelected(useTypedItemData);
	}

	/**
	 * Selects the hidden Dataset-XML button without an action event, so the label and props change
	 * only when startViewer reads the buttons.
	 */
	public void setDatasetXMLFormat() {
		this.datasetXMLRadioButton.setSelected(true);
	}

	public void setDatasetJSONFormat() {
		this.datasetJSONRadioButton.setSelected(true);
	}

	/**
	 * Same effect as choosing internal metadata in the window: define.xml fields and SUPPQUAL
	 * merging are disabled and props is updated at once.
	 */
	public void setDatasetJSONMetadata() {
		logger.debug("parameter used to have metadata read from Dataset-JSON files");
		this.useDatasetJSONInternalMetaDataRadioButton.setSelected(true);
		props.setUseDatasetJSONInternalMetadata(true);
		enableDatasetJSONMetaDataChoice(true);
		enableDefineXMLFields(false);
		this.moveSuppQualCheckBox.setEnabled(false);
	}

	public void setCSVFormat() {
		// A click, so that the CSV panel asks for the delimiter as when the user picks CSV.
		this.csvFileRadioButton.doClick();
	}

	/**
	 * Informational only; merging is already switched on in props before this dialog appears.
	 */
	private void showMoveSuppQualMessage() {
		String message = "<html>This feature requires that a <font color=\"blue\">ValueList</font> is attached in the define.xml<br/>"
				       + " to your Supplemental Qualifier <font color=\"blue\">QVAL</font> definition (better) or  <font color=\"blue\">QNAM</font> definition (Define-XML v.1.0 style).<br/>"
				       + "This ValueList must then contain a list of the non-standard variables that you want to bring back to the parent domain.<br/>"
				       + "Also remark that bringing back non-standard variables to the parent domain may be somewhat time-consuming,<br/>"
				       + "especially when the files contain a large amount of records.<br/>"
				       + "<br/>"
				       + "For your convenience, the original SUPPQUAL dataset is also displayed.<br/>"
				       + "<br/>"
				       + "Of course it is always better that your Dataset-JSON files do already have the non-standard variables<br/>"
				       + "included in the parent domain (with Role='SUPPLEMENTAL QUALIFIER' or 'Non-Standard xxx' <br/>"
				       + "where 'xxx' is either 'Identifier' or 'Qualifier' or 'Timing') in the define.xml.<br/>"
				       + "Unfortunately, this is however currently not allowed by the regulatory authorities.</html>";
		JOptionPane.showMessageDialog(new JFrame(), message);
	}

	/**
	 * Thread that builds the viewer for one Start; createSmartSDTMViewer blocks it until loading
	 * is done, while the Task polls progress.
	 */
	private class SmartSDTMViewerLoader extends Thread {
		public void run() {
			// Runs only when both CORE boxes are ticked; it shows the viewer's validation messages
			// instead of building tables.
			if (coreValidationCheckBox.isSelected() && coreOnlyValidationCheckBox.isSelected()) {
				Vector<String> datasets2Query = new Vector<String>();
				Vector<File> submissionFiles = getSubmissionFilesInCorrectOrder();
				for (File f: submissionFiles) {
					String fileName = f.getName();
					String datasetName = fileName.substring(0, fileName.indexOf(".xml"));
					logger.debug("XQuery will be run for dataset = " + datasetName);
					datasets2Query.add(datasetName);
				}
				// Show the validation results of the viewer
				try {
					showValidationResults();
				}
				catch (java.lang.OutOfMemoryError m) {
					logger.error("OUT OF MEMORY ERROR");
					logger.error("Insufficient amount of memory available");
					viewer.cleanUp();
					viewer.closeWindow();
					System.gc();
					JOptionPane.showMessageDialog(new JFrame(), oufOfMemoryMessage, "Error", JOptionPane.ERROR_MESSAGE);
				}
				
				makeGUIAvailableAgain();
				return;					
			}
			
			try {
				// Builds and shows the dataset tables, loading the files handed over in
				// startViewer; this call returns when loading is finished or stopped.
				viewer.createSmartSDTMViewer();
				startButton.setEnabled(true);
				interruptButton.setEnabled(false);
				mainPanel.setCursor(Cursor.getDefaultCursor());
				startButtonPanel.setCursor(Cursor.getDefaultCursor());
				logger.info("SmartSDTMViewerLoader done");
				hasLoadingRunning = false;
				
				// We will now copy the codeFilterTabbedPane from the viewer, to this GUI class - this is needed
				// in case the user wants to open a completely new dataset and wants to keep the code list filters
				codeFilterTabbedPane = viewer.getCodeFilterTabbedPane();
								
				// Finally here we have the opportunity to also show the CORE validations
				// Only when user did check the check-box
				if (coreValidationCheckBox.isSelected() && coreCreateShowReportCheckBox.isSelected() && viewer.getRuleViolationVectorOverall() != null) {
					showCOREValidationResultsAsJTable(viewer.getRuleViolationVectorOverall());
				}
				
			} catch (java.lang.OutOfMemoryError m) {
				logger.error("OUT OF MEMORY ERROR");
				logger.error("Insufficient amount of memory available");
				viewer.cleanUp();
				viewer.closeWindow();
				System.gc();
				JOptionPane.showMessageDialog(new JFrame(), oufOfMemoryMessage, "Error", JOptionPane.ERROR_MESSAGE);
				makeGUIAvailableAgain();
				return;		
			}
		}
		/**
		 * Restores the cursors and buttons and clears the running flag, so a new Start is
		 * accepted.
		 */
		private void makeGUIAvailableAgain() {
			mainPanel.setCursor(Cursor.getDefaultCursor());
			startButtonPanel.setCursor(Cursor.getDefaultCursor());
			startButton.setEnabled(true);
			interruptButton.setEnabled(false);
			hasLoadingRunning = false;
		}
		
		
		// Shows the validation messages collected by the viewer as a table, or a message when there are none
		private void showValidationResults() {
			// If number of rules to validate is zero, we will skip the following
			if (viewer.getTotalNumberOfRulesToValidate()==0) return;
			
			// The messages are wrapped in a messages element; removing it and trimming leaves an
			// empty string exactly when there are no messages.
			String xml = viewer.getRuleViolationXMLOverall();
			xml = xml.replace("<messages>", "");
			xml = xml.replace("</messages>", "");
			xml = xml.trim();
			if (xml.length()==0) {
				String message = "<html><font color=\"blue\">Open Rules for CDISC Standards</font> validation:<br/> Number of rules applied: <font color=\"green\">" + viewer.getTotalNumberOfRulesToValidate() + "</font><br/>"
						       + "Result: No deviations found</html>";
				JOptionPane.showMessageDialog(new JFrame(), message);
			}
			else {
				// Build the XML
				SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
				String datetimestamp = null;

				datetimestamp = dateFormatLocal.format(new Date());
				xml = "<XQueryValidationMessages CreationDateTime=\"" + datetimestamp + "\">" + xml + "</XQueryValidationMessages>";
				System.out.println(xml);
				XQueryValidationTable xqTable = new XQueryValidationTable();
				xqTable.setValidationResultXML(xml);
				xqTable.create();
			}
		}
		
		/**
		 * Forwards the stop request to the viewer, which does the actual stopping.
		 */
		public void stopLoading() {
			if (viewer != null) viewer.stopLoading();
			logger.debug("loader was interrupted");
		}
	}
	
	// This method will show the validation results in HTML format
	private void showCOREValidationResultsAsHTML() {

		// Shows the issues and the rule list from applicationDir/CORE_Results/validation_report.json in two tabs.
		// The window is the screen width minus 300 pixels wide, so 1620 on a 1920-pixel screen,
		// 700 high, and placed 300 pixels from the left.
		COREValidationReportHTML report = new COREValidationReportHTML(new File(applicationDir + "CORE_Results/validation_report.json"));
		String html_issues = report.createIssuesReportHTML();
		// One HtmlViewer builds both panes, each placed in its own scroll pane.
		HtmlViewer viewer = new HtmlViewer();
		JEditorPane htmlPane_issues = viewer.showHTML(html_issues);
		JScrollPane scrollPane_issues = new JScrollPane(htmlPane_issues);
		
		String html_rules = report.createRulesReport();
		JEditorPane htmlPane_rules = viewer.showHTML(html_rules);
		JScrollPane scrollpane_rules = new JScrollPane(htmlPane_rules);
		
		JTabbedPane tp = new JTabbedPane();
		tp.addTab("CORE results", scrollPane_issues);
		tp.addTab("Core rules", scrollpane_rules);
		
		JFrame f = new JFrame();
		f.add(tp);
		
		f.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int frameWidth = screenSize.width - 300;
		f.setSize(new Dimension(frameWidth, 700));
		f.setLocation(300,0);

		f.setVisible(true);
		
	}
	
	// This method will show the validation results as a JTable
	private void showCOREValidationResultsAsJTable(Vector<RuleViolation> ruleViolationVector) {
		
		logger.info("Starting displaying CORE validation results - # of violations = " + ruleViolationVector.size());
		String coreRulesUsed = "";
		// With local rules the count line stays empty; otherwise no selection, a full selection or
		// missing definitions read as "All ... available CORE rules", e.g. with 250 definitions
		// and 40 selected the text is "40 selected CORE rules were used for validation."
		if (!props.isUseLocalRulesCORE()) {
			if (props.getSelectedCORERulesById() == null || props.getSelectedCORERulesById().size()==0 || props.getCoreRuleDefinitions() == null || props.getSelectedCORERulesById().size() == props.getCoreRuleDefinitions().size()) {
				coreRulesUsed = "All " + (props.getCoreRuleDefinitions() == null ? "" : props.getCoreRuleDefinitions().size() + " ") + "available CORE rules were used for validation.";
			}
			else {
				coreRulesUsed = props.getSelectedCORERulesById().size() + " selected CORE rules were used for validation.";
			}
		}
		// No violations: one message, plus the Excel location when that report was requested, and
		// no table.
		if (ruleViolationVector.size()==0) {
			String message = "<html><font color=\"blue\">No CORE violations were found for the current set of datasets.</font><br/>";
			message += coreRulesUsed;
			message += "</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			
			// Show some message in case an XLSX report was also requested
			if (props.isCreateCOREExcelReport()) {
				message = "<html>The XLSX (Excel) CORE Validation Report can be found in the folder <font color=\"blue\">CORE_Results</font></html>";
				JOptionPane.showMessageDialog(new JFrame(), message);
			}
			return;
		}
		// Check if the user wants to show Excel now
		String message = "<html><font color=\"blue\">" + ruleViolationVector.size() + " CORE violations were found for the current set of datasets.</font><br/>";
		message += coreRulesUsed;
		message += "</html>";
		// The count message only appears here when an Excel report was requested; otherwise the
		// table below is shown directly.
		if (props.isCreateCOREExcelReport()) {
			JOptionPane.showMessageDialog(new JFrame(), message);

			JPanel excelResultsPanel = new JPanel();
			message = "<html>The XLSX CORE (Excel) Validation Report can be found in the folder <font color=\"blue\">CORE_Results</font></html>";
			JCheckBox showExcelNowCheckBox = new JCheckBox("Show Excel files now");
			excelResultsPanel.setLayout(new BorderLayout());
			excelResultsPanel.add(new JLabel(message), BorderLayout.NORTH);
			excelResultsPanel.add(showExcelNowCheckBox, BorderLayout.CENTER);
			JOptionPane.showMessageDialog(new JFrame(), excelResultsPanel);
			// Opens the report with the system's default program for xlsx files.
			if (showExcelNowCheckBox.isSelected()) {
				// Fixed report location, under applicationDir.
				File excelFile = new File(applicationDir + "CORE_Results/validation_report.xlsx");
				logger.debug("excelFile = " + excelFile.getAbsolutePath());
				showExcel(excelFile);
			}
		}

		// The table window is shown whenever there is at least one violation.
		COREValidationTable table = new COREValidationTable();
		table.setCoreRuleViolations(ruleViolationVector);
		table.create();		
	}
	
	/**
	 * Method checks if file list is plausible.
	 * At this moment, only checks if file list contains other than SDTM/SEND files, but the viewer was set to SDTM/SEND
	 * @param files Vector with File objects
	 * @param selectedStandard the currently selected standard
	 * @return false if the user does not confirm a suspicious file list
	 */
	private boolean checkFileListPlausibility(Vector<File> files, String selectedStandard) {
		// Only SDTM and SEND are checked: names starting with AD count as ADaM, so two such files
		// trigger the warning. Declining clears the running flag so Start can be used again.
		boolean isPlausible = true;
		if (selectedStandard.equals("SDTM") || selectedStandard.equals("SEND")) {
			int numADamFiles = 0;
			for (File f: files) {
				if (f.getName().toUpperCase().startsWith("AD")) numADamFiles++;
			}
			if (numADamFiles>0) {
				String message = "<html>You have <font color=\"blue\">" + numADamFiles + "</font> files in the list of data files that seem to be ADaM files<br/>"
						       + "but you have selected <font color=\"green\">"  + selectedStandard + "</font> as the CDISC standard<br/>"
						       + "Are you sure your choice is correct?";
				int option = JOptionPane.showConfirmDialog(new JFrame(), message, "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (option == JOptionPane.YES_OPTION) {
					isPlausible = true;
				}
				else {
					hasLoadingRunning = false;
					return false;
				}
			}
		}
		
		return isPlausible;
	}
	
	/**
	 * Method that gets called when no stylesheet is referenced from the define.xml
	 * @return File for the stylesheet selected by the user
	 */
	private File getStylesheetFileFromUser(File defineFile) {
		// The dialog asks the user for a stylesheet for this define.xml; null means no choice.
		StylesheetFileFromUserDialog sf;
		sf = new StylesheetFileFromUserDialog(defineFile);
		return sf.getStylesheetFile();
	}
	
	private String getAPIStringFromFile(boolean isDefineOnly) {
		// The flag tells the selector whether a define.xml call or a dataset call is wanted.
		APIStringSelector sel = new APIStringSelector(isDefineOnly);
		String apiString = sel.getAPIString();
		logger.debug("apiString from file = " + apiString);
		return apiString;
	}
	
	/**
	 * Opens the file with the system's default program; any failure, including a missing file or
	 * no desktop support, gives a warning with the reason.
	 */
	private void showExcel(File excelFile) {
        try{
            Desktop.getDesktop().open(excelFile);
        }catch(Exception ex){
        	logger.debug("Excel file with validation report could not be opened");
        	String message = "<html>Excel file " + excelFile.getAbsolutePath() + "<br/>"
        			       + "could not be opened. Reason: <br/>"
        			       + ex.getMessage() + "</html>";
        	JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);				
        }
	}
		
	/**
	 * Reads the value of the first "name" key outside the Dataset-JSON 1.1 "sourceSystem" object,
	 * up to the next comma, without a JSON parser. Example: '"name": "DM", "label": ...' is sliced to '"name": "DM"'. Dropping
	 * the 7 characters of '"name":' leaves ' "DM"', and trimming and removing the quotes gives DM.
	 * Returns null when the key is absent.
	 */
	private String getDataSetNameFromDatasetJSON(String json) {
		String datasetName = null;
		int indexForName = json.indexOf("\"name\":");
		int indexForSourceSystem = json.indexOf("\"sourceSystem\"");
		// When the first "name" key lies between the "sourceSystem" key and the next closing
		// brace, it belongs to that object, so the search starts again after that brace.
		if (indexForSourceSystem>=0 && indexForSourceSystem<indexForName && indexForName<json.indexOf("}", indexForSourceSystem)) {
			indexForName = json.indexOf("\"name\":", json.indexOf("}", indexForSourceSystem));
		}
		if (indexForName<0) return null;
		int indexForComma = json.indexOf(",", indexForName);
		logger.debug("indexForName = " + indexForName + " - indexForComma = " + indexForComma);
		datasetName = json.substring(indexForName, indexForComma);
		datasetName = datasetName.substring(7).trim();
		if (datasetName.startsWith("\"")) datasetName = datasetName.substring(1);
		if (datasetName.endsWith("\"")) datasetName = datasetName.substring(0, datasetName.length()-1);
		return datasetName;
	}
	
	/**
	 * Lets the user pick one YAML or JSON rule file; a cancelled dialog or another extension
	 * leaves an empty list, which still replaces the local rule files in props.
	 */
	private void getLocalCORERuleFiles() {
 
		JFileChooser fc = new JFileChooser(props.getLastDirectoryWithLocalCORERules());
		// only show yaml and json files
		fc.addChoosableFileFilter(new FileNameExtensionFilter("YAML CORE rule files", "yaml"));
		fc.addChoosableFileFilter(new FileNameExtensionFilter("JSON CORE rule files", "json"));

		fc.showOpenDialog(new JFrame());

		ArrayList<File> selectedCOREDefinitionFiles = new ArrayList<File>();
		File selectedFile = fc.getSelectedFile();
		boolean isYamlOrJsonFile = false;
		if (selectedFile != null) {
			String fileName = selectedFile.getName();
			if (fileName.toLowerCase().endsWith(".yaml") || fileName.toLowerCase().endsWith(".json")) isYamlOrJsonFile = true;
		}
		if (selectedFile != null && isYamlOrJsonFile) {
			selectedCOREDefinitionFiles.add(selectedFile);
		}
		logger.debug("# of selected YAML/JSON files with CORE rules = " + selectedCOREDefinitionFiles.size());
		props.setLocalCOREYAMLJSONFiles(selectedCOREDefinitionFiles);
	}
	
	// Method for checking what types of files are in the source list - this method is triggered when elements are added to the list model
	private void checkSourceDataListFileTypes() {
		
		// Scans the whole list on every addition; at most one question is asked, with NDJSON
		// before CSV and CSV before JSON.
		boolean hasJSONFiles = false;
		boolean hasNDJONFiles = false;
		boolean hasCSVFiles = false;
		for (int i=0; i<this.sourceDataListModel.size(); i++) {
			String filePath = this.sourceDataListModel.get(i);
			// ".ndjson" names do not end with ".json", so NDJSON and JSON files are counted apart;
			// ".txt" files cause no question.
			if (filePath.toLowerCase().endsWith(".ndjson")) hasNDJONFiles = true;
			if (filePath.toLowerCase().endsWith(".json")) hasJSONFiles = true;
			if (filePath.toLowerCase().endsWith(".csv")) hasCSVFiles = true;
			else if (filePath.toLowerCase().endsWith(".txt")) {}
		}
		
		if (hasNDJONFiles && !this.datasetNDJSONRadioButton.isSelected()) {
			String message = "<html>You seem to have NDJSON files in your list<br/>"
						   + "Do you want me to change the <font color=\"blue\">Data Source Type</font> to <font color=\"blue\">Dataset-NDJSON</font>?</html>";
			int option = JOptionPane.showConfirmDialog(new JFrame(), message, "Data type mismatch", JOptionPane.YES_NO_OPTION);
			if (option==JOptionPane.YES_OPTION) {
				// setSelected fires no action event, so the label and CORE controls stay
				// unchanged; startViewer still reads the new type from the buttons at Start.
				datasetNDJSONRadioButton.setSelected(true);
			}
		}
		else if (hasCSVFiles && !this.csvFileRadioButton.isSelected()) {
			String message = "<html>You seem to have CSV files in your list<br/>"
					       + "Do you want me to change the <font color=\"blue\">Data Source Type</font> to <font color=\"blue\">CSV files</font>?</html>";
			int option = JOptionPane.showConfirmDialog(new JFrame(), message, "Data type mismatch", JOptionPane.YES_NO_OPTION);
			if (option==JOptionPane.YES_OPTION) {
				csvFileRadioButton.setSelected(true);
			}
		}
		else if (hasJSONFiles && !this.datasetJSONRadioButton.isSelected()) {
			String message = "<html>You seem to have Dataset-JSON files in your list<br/>"
					       + "Do you want me to change the <font color=\"blue\">Data Source Type</font> to <font color=\"blue\">Dataset-JSON 1.1</font>?</html>";
			int option = JOptionPane.showConfirmDialog(new JFrame(), message, "Data type mismatch", JOptionPane.YES_NO_OPTION);
			if (option==JOptionPane.YES_OPTION) {
				datasetJSONRadioButton.setSelected(true);
			}
		}
	}
	
	/**
	 * Returning the reference to the main Panel of the application
	 * @return the main panel
	 */
	public JPanel getMainPanel() {
		return this.mainPanel;
	}
	
	/**
	 * Writes the whole string to the file, replacing any content, in the platform's default
	 * encoding; write errors are logged and the writer is always closed.
	 */
	private void writeJsonStringToFile(String json, File f) {
	    BufferedWriter out = null;
		try  
		{
		    out = new BufferedWriter(new FileWriter(f));
		    out.write(json);
		} catch (IOException e) {
			logger.error("Could not write JSON string to file = " + f.getAbsolutePath());
		} finally {
		    try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Both paths are made canonical, so ".." parts and links are resolved first: temp/../x.json is
	 * outside. Path.startsWith compares whole name parts, so a sibling folder named temp2 does not
	 * count as inside temp.
	 */
	private boolean isInsideTempDir(File f) {
		try {
			Path base = tempDir.getCanonicalFile().toPath();
			return f.getCanonicalFile().toPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes only the entries directly inside temp, ignoring failures; File.delete does not
	 * remove a non-empty subdirectory. A missing temp is created. This runs at
	 * construction and before every start, so a define.xml or dataset fetched earlier into temp is
	 * gone afterwards.
	 */
	private void cleanUpTempDir() {
		if (!tempDir.exists()) tempDir.mkdirs();
		if (!tempDir.exists() || !tempDir.isDirectory()) return;
		// Clearing all existing files
		File[] files = tempDir.listFiles();
		for (File f: files) {
			f.delete();
		}
	}
	
	/**
	 * Checks folders under applicationDir, where the rule lists are read from too. Returns false
	 * when none of the four folders exists, or when cdisc-rules-engine exists without core.py. A
	 * missing core.exe is only logged, and the Ubuntu and Mac folders count as installed once they
	 * exist.
	 */
	private boolean isCOREInstalled() {
		
		// Check if one of the CORE subfolders exists
		File corePythonFolder = new File(applicationDir + "cdisc-rules-engine");
		File coreUbuntuFolder = new File(applicationDir + "core-ubuntu-latest");
		File coreWindowsFolder = new File(applicationDir + "core-windows");
		File coreMacFolder = new File(applicationDir + "core-mac");
	
		// None of the four engine folders under applicationDir means CORE is not installed.
		if (!corePythonFolder.exists() && !coreWindowsFolder.exists() && !coreUbuntuFolder.exists() && !coreMacFolder.exists()) {
			logger.warn("None of the CORE folders found");
			return false;
		}
		
		// Checking if the cdisc-rules-engine folder has the main python file core.py
		if (corePythonFolder.exists()) {
			File pythonExe = new File(applicationDir + "cdisc-rules-engine/core.py");
			if (!pythonExe.exists()) {
				logger.warn("No file 'core.py' could be found in the Python-CORE folder 'cdisc-rules-engine'");
				return false;
			}
		}
		// Checking if the core-windows folder has the main exe file core.exe
		if (coreWindowsFolder.exists()) {
			File windowsExe = new File(applicationDir + "core-windows/core.exe");
			if (!windowsExe.exists()) {
				logger.warn("No file 'core.exe' could be found in the Windows-CORE folder 'core-windows'");
			}
		}

		if (coreUbuntuFolder.exists()) {

		}

		if (coreMacFolder.exists()) {

		}
		
		return true;
		
	}

	
}
