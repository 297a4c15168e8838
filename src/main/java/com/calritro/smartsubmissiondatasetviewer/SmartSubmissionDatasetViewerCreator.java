package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCVariableCDISCLibraryDiscrepancy;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.COREValidator;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.RuleViolation;
import com.calritro.smartsubmissiondatasetviewer.gui.CDISCTableMenuBar;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.gui.TestCodeFilterPanel;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectElementsInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.webservices.CheckUnitNecessityFromLOINCCode;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

/**
 * The viewer: reads the metadata (define.xml, or the Dataset-JSON/NDJSON files themselves), builds
 * one table per submission file with the TableCreator of the selected file type, merges SUPP--
 * datasets back into their parents, adds the optional cell information (Show*Generator classes,
 * unit checks, CORE violations, CDISC Library information) and shows all tables as tabs of one
 * window with a CDISCTableMenuBar.
 * <p>
 * GUI drives it from its loader thread: the setters, then createSmartSDTMViewer (blocking), while
 * its progress task polls isCreationFinished, getNumFilesLoaded and getCurrentFileLoading. When
 * the user combines datasets, the same creator loads further files and shows the old and new
 * tables together.
 */
public class SmartSubmissionDatasetViewerCreator {

	private OptionsProperties props;
	private File defineFile;
	// files to load in the current run, in GUI's order
	private Vector<File> submissionFiles = new Vector<File>();
	// every file loaded so far by this viewer
	private Vector<File> loadedFiles = new Vector<File>();

	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	private Vector<CDISCDatasetDefinition> cdiscDatasetDefinitions;
	// USUBJIDs of DM (ADSL for ADaM), passed on to later files
	private Vector<String> usubjidVector;
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	private Vector<SubjectElementsInformation> subjectElementsInformationVector = new Vector<SubjectElementsInformation>();

	// table i is shown in tab i
	private Vector<JTable> tableVector = new Vector<JTable>();
	private JFrame frame;
	private JTabbedPane tabbedPane;
	private CDISCTableMenuBar menuBar;
	private JTabbedPane codeFilterTabbedPane;

	private JProgressBar progressBarFileLoad = new JProgressBar(0, 100);
	private JProgressBar progressBarValidation = new JProgressBar(0, 100);
	private JProgressBar progressBarExternalValidation = new JProgressBar(0, 100);
	private JProgressBar progressBarCDISCLibrary = new JProgressBar(0, 100);
	private boolean showExternalValidationProgressConsole = false;

	private volatile boolean creationFinished = false;
	private volatile boolean stopLoading = false;
	private volatile int numFilesLoaded = 0;
	private volatile File currentFileLoading;
	private TableCreatorXML currentXMLTableCreator;

	private Vector<RuleViolation> ruleViolationVectorOverall;
	// messages of the XQuery validation; no rules are run while creating the viewer
	private String ruleViolationXMLOverall = "<messages></messages>";
	private int totalNumberOfRulesToValidate = 0;

	static Logger logger = Logger.getLogger("MYLOGGER");

	public SmartSubmissionDatasetViewerCreator() {
		props = OptionsProperties.getInstance();
	}

	/**
	 * Loads the files set with setSubmissionFiles and shows the viewer window. Blocks until done;
	 * isCreationFinished is true afterwards, also after an error.
	 */
	public void createSmartSDTMViewer() {
		creationFinished = false;
		stopLoading = false;
		numFilesLoaded = 0;
		try {
			if (!readMetadata()) return;
			applyCodeFilters();
			addCDISCLibraryInformation();
			int numTablesBefore = tableVector.size();
			loadTables();
			if (stopLoading) {
				String message = "Loading was interrupted - " + numFilesLoaded + " of " + submissionFiles.size() + " files were loaded";
				logger.warn(message);
				JOptionPane.showMessageDialog(new JFrame(), message, "Interrupted", JOptionPane.WARNING_MESSAGE);
			}
			if (props.isPerformCOREValidation() && !stopLoading) {
				performCOREValidation(numTablesBefore);
			}
			if (props.isCreateCDISCLibraryReport() && !stopLoading) {
				writeCDISCLibraryReport();
			}
			if (tableVector.size() == 0) {
				logger.warn("No dataset could be loaded");
				if (!stopLoading) {
					JOptionPane.showMessageDialog(new JFrame(), "None of the files could be loaded", "Error", JOptionPane.ERROR_MESSAGE);
				}
				return;
			}
			runOnEventThread(new Runnable() {
				public void run() {
					showWindow();
				}
			});
		} catch (Exception e) {
			logger.error("Creating the viewer failed: " + e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(new JFrame(), "Creating the viewer failed: " + e, "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			currentFileLoading = null;
			currentXMLTableCreator = null;
			creationFinished = true;
		}
	}

	/**
	 * Reads the variable and dataset definitions: from the define.xml, or, for Dataset-JSON and
	 * NDJSON with internal metadata, from the files themselves. The
	 * definitions of earlier files are kept, so combined viewers keep working.
	 */
	private boolean readMetadata() {
		boolean isJSON = props.getDataFileType() == props.JSONTYPE;
		boolean isNDJSON = props.getDataFileType() == props.NDJSONTYPE;
		if ((isJSON || isNDJSON) && props.isUseDatasetJSONInternalMetadata()) {
			if (cdiscVariableDefinitions == null) {
				cdiscVariableDefinitions = new Vector<CDISCVariableDefinition>();
				cdiscDatasetDefinitions = new Vector<CDISCDatasetDefinition>();
			}
			for (File f : submissionFiles) {
				logger.info("Reading metadata from file = " + f.getName());
				if (isNDJSON) {
					new DatasetNDJSONMetadataRetriever(f).getDatasetJSONMetaData(cdiscVariableDefinitions, cdiscDatasetDefinitions);
				} else {
					new DatasetJSONMetadataRetriever(f).getDatasetJSONMetaData(cdiscVariableDefinitions, cdiscDatasetDefinitions);
				}
			}
			return true;
		}
		if (defineFile == null || !defineFile.exists()) {
			String message = "You haven't provided a define.xml file!";
			logger.error(message);
			JOptionPane.showMessageDialog(new JFrame(), message, "No define.xml", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		logger.info("Reading metadata from define.xml = " + defineFile.getAbsolutePath());
		VTDDefineParser parser = new VTDDefineParser(defineFile);
		Vector<CDISCVariableDefinition> definitions = parser.parseDefineFile();
		for (String message : parser.getDefineParsingMessages()) {
			logger.warn(message);
		}
		if (definitions == null || parser.getCdiscDataSetsDefinitions() == null) {
			String message = "The define.xml file " + defineFile.getName() + " could not be read";
			logger.error(message);
			JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		cdiscVariableDefinitions = definitions;
		cdiscDatasetDefinitions = parser.getCdiscDataSetsDefinitions();
		return true;
	}

	/**
	 * With the TESTCD filter option on, offers a filter panel for each file to load whose dataset
	 * has a --TESTCD or --CAT codelist, and passes the choices on to the TableCreators through
	 * OptionsProperties. Panels of an earlier run are reused with their selections.
	 */
	private void applyCodeFilters() {
		Vector<DatasetTestCode> datasetCodesVector = new Vector<DatasetTestCode>();
		Vector<DatasetCategoryCode> datasetCategoriesVector = new Vector<DatasetCategoryCode>();
		props.setDatasetCodesVector(datasetCodesVector);
		props.setDatasetCategoriesVector(datasetCategoriesVector);
		if (!props.isUseTESTCDFilter()) return;

		Vector<TestCodeFilterPanel> panels = new Vector<TestCodeFilterPanel>();
		for (File f : submissionFiles) {
			String datasetName = getDatasetNameFromFile(f);
			Vector<String> testCodes = getCodeListValues(datasetName, "TESTCD");
			Vector<String> categoryCodes = getCodeListValues(datasetName, "CAT");
			if (testCodes.size() == 0 && categoryCodes.size() == 0) continue;
			if (codeFilterTabbedPane == null) codeFilterTabbedPane = new JTabbedPane();
			TestCodeFilterPanel panel = null;
			int index = codeFilterTabbedPane.indexOfTab(datasetName);
			if (index >= 0) {
				panel = (TestCodeFilterPanel) codeFilterTabbedPane.getComponentAt(index);
			} else {
				panel = new TestCodeFilterPanel(datasetName, testCodes, categoryCodes);
				panel.create();
				codeFilterTabbedPane.addTab(datasetName, panel);
			}
			panel.setDatasetFile(f);
			panels.add(panel);
		}
		if (panels.size() == 0) return;

		JOptionPane.showMessageDialog(new JFrame(), codeFilterTabbedPane, "Filter datasets on test codes or categories", JOptionPane.PLAIN_MESSAGE);
		for (TestCodeFilterPanel panel : panels) {
			datasetCodesVector.add(new DatasetTestCode(panel.getDatasetName(), panel.getSelectedTestCodesVector()));
			datasetCategoriesVector.add(new DatasetCategoryCode(panel.getDatasetName(), panel.getSelectedCategoryCodesVector()));
		}
	}

	/**
	 * The codelist values of the variable of the dataset whose name ends with the suffix and is the
	 * dataset prefix plus the suffix (e.g. LBTESTCD, LBCAT).
	 */
	private Vector<String> getCodeListValues(String datasetName, String suffix) {
		Vector<String> values = new Vector<String>();
		String prefix = datasetName.length() > 2 ? datasetName.substring(0, 2) : datasetName;
		if (datasetName.equals("TI")) prefix = "IE";
		String datasetOID = getDatasetOID(datasetName);
		for (CDISCVariableDefinition def : cdiscVariableDefinitions) {
			if (datasetOID != null && datasetOID.equals(def.getDatasetOID()) && (prefix + suffix).equals(def.getName())
					&& def.getCodeListItems() != null) {
				for (CodeListItem item : def.getCodeListItems()) {
					if (!values.contains(item.getCodeListItemValue())) values.add(item.getCodeListItemValue());
				}
			}
		}
		return values;
	}

	/**
	 * With the CDISC Library options on, adds the library information to every variable of the
	 * datasets to load, and checks the variables and codelists against it. The discrepancies of
	 * this run are collected for the CDISC Library report.
	 */
	private void addCDISCLibraryInformation() {
		props.getCdiscLibraryDiscrepancies().clear();
		if (!props.isShowCDISCLibraryToolTipsOnVariables()) return;
		Vector<CDISCVariableDefinition> variables = new Vector<CDISCVariableDefinition>();
		for (File f : submissionFiles) {
			String datasetOID = getDatasetOID(getDatasetNameFromFile(f));
			for (CDISCVariableDefinition def : cdiscVariableDefinitions) {
				if (datasetOID != null && datasetOID.equals(def.getDatasetOID())) variables.add(def);
			}
		}
		logger.info("Getting CDISC Library information for " + variables.size() + " variables");
		for (int i = 0; i < variables.size() && !stopLoading; i++) {
			CDISCVariableDefinition def = variables.elementAt(i);
			try {
				def.addCDISCLibraryInformation();
				if (props.isCheckVariablesUsingCDISCLibrary()) def.checkCDISCVariableAgainstCDISCLibrary();
				if (props.isCheckCDISCCTCDISCLibrary()) def.checkAgainstCDISCLibraryCodeListInformation();
				if (props.isCreateCDISCLibraryReport() && def.getCDISCLibraryDiscrepancyList() != null) {
					props.getCdiscLibraryDiscrepancies().addAll(def.getCDISCLibraryDiscrepancyList());
				}
			} catch (Exception e) {
				logger.error("CDISC Library information for variable " + def.getName() + " failed: " + e);
			}
			setProgress(progressBarCDISCLibrary, (100 * (i + 1)) / variables.size());
		}
	}

	/**
	 * The class path root (the system class loader's "."), with escaped characters such as "%20"
	 * for a space decoded.
	 */
	public static File classFolder() {
		URL classFolderURL = ClassLoader.getSystemClassLoader().getResource(".");
		try {
			return new File(classFolderURL.toURI());
		} catch (URISyntaxException e) {
			return new File(classFolderURL.getPath());
		}
	}

	/**
	 * The application folder: the class folder without a trailing "bin".
	 */
	private static File applicationDir() {
		File applicationDir;
		try {
			applicationDir = classFolder();
		} catch (Exception e) {
			applicationDir = new File(System.getProperty("user.dir"));
		}
		if (applicationDir.getName().equals("bin")) applicationDir = applicationDir.getParentFile();
		return applicationDir;
	}

	/**
	 * Writes the collected CDISC Library discrepancies as one XML file into CDISCLibrary_Results in
	 * the application folder, beside CORE_Results, and tells the user where it is.
	 */
	private void writeCDISCLibraryReport() {
		File reportFile = new File(applicationDir(), "CDISCLibrary_Results/cdisclibrary_report.xml");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CDISCLibraryDiscrepancies>\n";
		for (CDISCVariableCDISCLibraryDiscrepancy discrepancy : props.getCdiscLibraryDiscrepancies()) {
			xml += discrepancy.getXML() + "\n";
		}
		xml += "</CDISCLibraryDiscrepancies>\n";
		try {
			reportFile.getParentFile().mkdirs();
			Files.write(reportFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.error("Could not write the CDISC Library report = " + reportFile.getAbsolutePath() + ": " + e);
			JOptionPane.showMessageDialog(new JFrame(), "The CDISC Library Conformance Report could not be written: " + e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int numDiscrepancies = props.getCdiscLibraryDiscrepancies().size();
		logger.info("# of CDISC Library discrepancies = " + numDiscrepancies + " - report = " + reportFile.getAbsolutePath());
		String message = "<html><font color=\"blue\">" + numDiscrepancies + " CDISC Library discrepancies were found for the current set of datasets.</font><br/>";
		message += "The CDISC Library Conformance Report <font color=\"blue\">" + reportFile.getName() + "</font> can be found in the folder <font color=\"blue\">CDISCLibrary_Results</font></html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "CDISC Library Conformance Report", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Builds the tables of the files to load, in GUI's order, and adds them with their cell
	 * information.
	 */
	private void loadTables() {
		setProgress(progressBarFileLoad, 0);
		for (File f : submissionFiles) {
			if (stopLoading) break;
			currentFileLoading = f;
			logger.info("Loading file = " + f.getAbsolutePath());
			JTable table = createTable(f);
			currentXMLTableCreator = null;
			if (stopLoading) break;
			if (table == null) {
				logger.error("No table could be created for file = " + f.getName());
				continue;
			}
			if (table.getName() == null) table.setName(getDatasetNameFromFile(f));
			addCellRenderer(table);
			addCellInformation(table);
			tableVector.add(table);
			loadedFiles.add(f);
			numFilesLoaded++;
			setProgress(progressBarFileLoad, (100 * numFilesLoaded) / submissionFiles.size());
			if (table.getName().startsWith("SUPP") && props.isMoveSuppQualRecordsBackToParentDataset()) {
				mergeSuppQual(f, table.getName());
			}
		}
		currentFileLoading = null;
	}

	private JTable createTable(File f) {
		JTable table = null;
		int type = props.getDataFileType();
		if (type == props.JSONTYPE) {
			TableCreatorJSON creator = new TableCreatorJSON(f, cdiscVariableDefinitions, usubjidVector);
			creator.setProgressBarFileLoad(progressBarFileLoad);
			creator.setProgressBarValidation(progressBarValidation);
			table = creator.createTable();
			if (isSubjectDataset(table)) usubjidVector = creator.getUsubjidVector();
		} else if (type == props.NDJSONTYPE) {
			TableCreatorNDJSON creator = new TableCreatorNDJSON(f, cdiscVariableDefinitions, usubjidVector);
			creator.setProgressBarFileLoad(progressBarFileLoad);
			creator.setProgressBarValidation(progressBarValidation);
			table = creator.createTable();
			if (isSubjectDataset(table)) usubjidVector = creator.getUsubjidVector();
		} else if (type == props.CSVTYPE) {
			TableCreatorCSV creator = new TableCreatorCSV(f, cdiscVariableDefinitions, usubjidVector);
			creator.setProgressBarFileLoad(progressBarFileLoad);
			creator.setProgressBarValidation(progressBarValidation);
			table = creator.createTable();
			if (isSubjectDataset(table)) usubjidVector = creator.getUsubjidVector();
		} else {
			TableCreatorXML creator = new TableCreatorXML(f, cdiscVariableDefinitions, usubjidVector);
			creator.setDefineFile(defineFile);
			creator.setProgressBarFileLoad(progressBarFileLoad);
			creator.setProgressBarValidation(progressBarValidation);
			currentXMLTableCreator = creator;
			table = creator.createTable();
			if (isSubjectDataset(table)) {
				usubjidVector = creator.getUsubjidVector();
				if (creator.getSubjectInformationHashMap() != null) {
					props.setSubjectInformationHashMap(creator.getSubjectInformationHashMap());
				}
			}
		}
		if (isSubjectDataset(table)) subjectInformationHashMap = props.getSubjectInformationHashMap();
		return table;
	}

	private boolean isSubjectDataset(JTable table) {
		return table != null && ("DM".equals(table.getName()) || "ADSL".equals(table.getName()));
	}

	private void addCellRenderer(JTable table) {
		SDTMTableCellRenderer renderer = new SDTMTableCellRenderer();
		renderer.setFontSize(props.getTableFontSize());
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}
	}

	/**
	 * Runs the generators chosen in the options on a new table, using the tables loaded before it
	 * (TA, TV, DM, SE, EX come first in GUI's order).
	 */
	private void addCellInformation(JTable table) {
		String name = table.getName();
		JTable taTable = getTable("TA");
		JTable tvTable = getTable("TV");
		JTable dmTable = getTable("DM");
		if (props.isShowArmNameOnArmCode() && taTable != null) {
			new ShowArmNameFromArmCodeGenerator(taTable, table);
		}
		if ((props.isShowVisitNameOnVisitNum() || props.isShowVisitPlannedDayOnVisitNum()) && tvTable != null) {
			new ShowVisitNameFromVisitNumGenerator(tvTable, table);
		}
		if (props.isShowDYOnDTC() && dmTable != null && !name.equals("DM")) {
			new ShowDYOnDTCGenerator(dmTable, table).createDYOnDTC();
		}
		if (name.equals("SE")) {
			subjectElementsInformationVector = createSubjectElementsInformation(table);
		} else if (props.isShowEpochOnDTC() && subjectElementsInformationVector.size() > 0) {
			new ShowEpochOnDTCGenerator(table, subjectElementsInformationVector).createEpochOnDTC();
		}
		if (props.isShowTestNameOnTestCode()) {
			new ShowTestNameOnTestCodeGenerator(table).createTestNameOnTestCode();
		}
		if (props.isCheckUCUMUnitNecessity()) {
			new CheckUnitNecessityFromLOINCCode(table).checkUnitNecessity();
		}
		if (name.equals("EX") && dmTable != null && (props.isShowDateOfFirstExposureDM() || props.isShowDateOfLastExposureDM())) {
			ShowDateOfFirstLastExposureGenerator generator = new ShowDateOfFirstLastExposureGenerator(dmTable, table);
			int choice = generator.DATEOFFIRSTANDLASTEXPOSURE;
			if (!props.isShowDateOfLastExposureDM()) choice = generator.DATEOFFIRSTEXPOSURE;
			else if (!props.isShowDateOfFirstExposureDM()) choice = generator.DATEOFLASTEXPOSURE;
			generator.createDateOfFirstLastExposureDM(choice);
		}
	}

	/**
	 * The subject elements (USUBJID, ETCD, ELEMENT, SESTDTC, SEENDTC, EPOCH) of the SE table, for
	 * ShowEpochOnDTCGenerator.
	 */
	private Vector<SubjectElementsInformation> createSubjectElementsInformation(JTable seTable) {
		Vector<SubjectElementsInformation> elements = new Vector<SubjectElementsInformation>();
		TableModel tm = seTable.getModel();
		int usubjidColumn = findColumn(tm, "USUBJID");
		if (usubjidColumn < 0) return elements;
		int etcdColumn = findColumn(tm, "ETCD");
		int elementColumn = findColumn(tm, "ELEMENT");
		int sestdtcColumn = findColumn(tm, "SESTDTC");
		int seendtcColumn = findColumn(tm, "SEENDTC");
		int epochColumn = findColumn(tm, "EPOCH");
		for (int i = 0; i < tm.getRowCount(); i++) {
			elements.add(new SubjectElementsInformation(getString(tm, i, usubjidColumn), getString(tm, i, etcdColumn),
					getString(tm, i, elementColumn), getString(tm, i, sestdtcColumn), getString(tm, i, seendtcColumn),
					getString(tm, i, epochColumn)));
		}
		return elements;
	}

	/**
	 * Brings the values of a SUPP-- dataset back into the QNAM columns of its parent table (the
	 * tab named after the SUPP-- dataset without "SUPP"), with the parser of the file type.
	 */
	private void mergeSuppQual(File suppFile, String suppDatasetName) {
		String parentName = suppDatasetName.substring(4);
		JTable parentTable = getTable(parentName);
		if (parentTable == null) {
			logger.warn("Parent dataset " + parentName + " of " + suppDatasetName + " is not loaded - no SUPPQUAL merge");
			return;
		}
		Vector<CDISCVariableDefinition> parentVariables = getDatasetVariables(getDatasetOID(parentName));
		Vector<CDISCVariableDefinition> suppVariables = getDatasetVariables(getDatasetOID(suppDatasetName));
		boolean isDM = parentName.equals("DM");
		logger.info("Bringing " + suppDatasetName + " back to " + parentName);
		int type = props.getDataFileType();
		try (InputStream is = new FileInputStream(suppFile)) {
			if (type == props.JSONTYPE) {
				SuppQualJSONParser parser = new SuppQualJSONParser((DefaultTableModel) parentTable.getModel());
				parser.setSdtmVariables(parentVariables);
				parser.setSuppqualVariables(suppVariables);
				parser.setIsDMDomain(isDM);
				parser.parse(is);
			} else if (type == props.CSVTYPE) {
				SuppQualCSVParser parser = new SuppQualCSVParser((DefaultTableModel) parentTable.getModel());
				parser.setSdtmVariables(parentVariables);
				parser.setSuppqualVariables(suppVariables);
				parser.setIsDMDomain(isDM);
				parser.parse(is);
			} else if (type == props.XMLTYPE) {
				SuppqualMergerHandlerXML handler = new SuppqualMergerHandlerXML((SAXTableCreator) parentTable.getModel());
				handler.setSdtmVariables(parentVariables);
				handler.setSuppqualVariables(suppVariables);
				handler.setIsDMDomain(isDM);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = spf.newSAXParser();
				saxParser.parse(is, handler);
			} else {
				logger.warn("SUPPQUAL merging is not available for this file type");
			}
		} catch (Exception e) {
			logger.error("SUPPQUAL merge of " + suppFile.getName() + " failed: " + e);
		}
		parentTable.repaint();
	}

	/**
	 * Runs the CORE validator on the Dataset-JSON files of this run (copied to CORE_files in the
	 * application folder, as GUI does for validation only) and keeps its violations. With "Show CORE violations in dataset
	 * table" on, each violation becomes the message of its cells.
	 */
	private void performCOREValidation(int firstNewTable) {
		if (props.getDataFileType() != props.JSONTYPE && props.getDataFileType() != props.NDJSONTYPE) {
			logger.warn("CORE validation is only done for Dataset-JSON files");
			return;
		}
		// CORE_files lies in the application folder, where COREValidator runs the engine
		File coreFilesDirectory = new File(applicationDir(), "CORE_files");
		coreFilesDirectory.mkdirs();
		File[] oldFiles = coreFilesDirectory.listFiles();
		if (oldFiles != null) {
			for (File f : oldFiles) f.delete();
		}
		Vector<File> filesToValidate = new Vector<File>(loadedFiles.subList(loadedFiles.size() - (tableVector.size() - firstNewTable), loadedFiles.size()));
		for (File f : filesToValidate) {
			try {
				Files.copy(f.toPath(), new File(coreFilesDirectory, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				logger.error("Could not copy file = " + f.getName() + " to CORE_files directory");
			}
		}
		if (showExternalValidationProgressConsole) System.out.println("Starting CORE validation of " + filesToValidate.size() + " files");
		COREValidator validator = new COREValidator(filesToValidate.size());
		validator.setProgressBarValidation(progressBarExternalValidation);
		validator.validateUsingProcessBuilder();
		ruleViolationVectorOverall = validator.getCoreRuleViolations();
		if (ruleViolationVectorOverall == null) return;
		logger.info("# of CORE issues found = " + ruleViolationVectorOverall.size());
		if (showExternalValidationProgressConsole) System.out.println("CORE validation done - # of issues = " + ruleViolationVectorOverall.size());
		if (props.isShowCOREViolationsInDataset()) {
			for (RuleViolation violation : ruleViolationVectorOverall) {
				addCOREViolationToTable(violation);
			}
		}
	}

	/**
	 * Puts a CORE violation on the cells of its variables in the violating record (found by the
	 * record-number column when shown, else by position). Without a variable column the
	 * record-number cell takes the message.
	 */
	private void addCOREViolationToTable(RuleViolation violation) {
		String datasetName = violation.getDatasetName();
		if (datasetName == null) return;
		if (datasetName.contains(".")) datasetName = datasetName.substring(0, datasetName.indexOf('.'));
		JTable table = getTable(datasetName.toUpperCase());
		if (table == null) return;
		TableModel tm = table.getModel();
		boolean hasRecordNumberColumn = tm.getColumnCount() > 0 && tm.getColumnName(0).equals("Rec.#");
		int row = -1;
		if (hasRecordNumberColumn) {
			for (int i = 0; i < tm.getRowCount(); i++) {
				if (String.valueOf(violation.getRecordNumber()).equals(getString(tm, i, 0))) {
					row = i;
					break;
				}
			}
		} else if (violation.getRecordNumber() > 0 && violation.getRecordNumber() <= tm.getRowCount()) {
			row = violation.getRecordNumber() - 1;
		}
		if (row < 0) return;
		Vector<String> variables = new Vector<String>();
		if (violation.getVariablesInvolved() != null) variables.addAll(violation.getVariablesInvolved());
		if (variables.size() == 0 && violation.getVariable() != null) variables.add(violation.getVariable());
		Vector<Integer> columns = new Vector<Integer>();
		for (String variable : variables) {
			int column = findColumn(tm, variable);
			if (column >= 0) columns.add(column);
		}
		if (columns.size() == 0 && hasRecordNumberColumn) columns.add(0);
		String message = "CORE violation " + violation.getRuleID() + ": " + violation.getRuleViolationMessage();
		for (int column : columns) {
			Object value = tm.getValueAt(row, column);
			if (!(value instanceof SDTMVariableASCIIValue)) continue;
			SDTMVariableASCIIValue cell = (SDTMVariableASCIIValue) value;
			String old = cell.getErrorWarningMessage();
			cell.setErrorWarningMessage(old == null || old.length() == 0 ? message : message + " | " + old);
		}
	}

	/**
	 * Shows the tables as tabs of one window and joins the menu bar.
	 */
	private void showWindow() {
		frame = new JFrame("Smart Submission Dataset Viewer" + (defineFile != null ? " - " + defineFile.getName() : ""));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		tabbedPane = new JTabbedPane();
		for (JTable table : tableVector) {
			tabbedPane.addTab(table.getName(), new JScrollPane(table));
		}
		menuBar = new CDISCTableMenuBar(this);
		menuBar.setTabbedPane(tabbedPane);
		menuBar.setTableVector(tableVector);
		menuBar.setParentFrame(frame);
		menuBar.setSdtmVariables(cdiscVariableDefinitions);
		menuBar.setUsubjidVector(usubjidVector);
		if (subjectInformationHashMap != null) props.setSubjectInformationHashMap(subjectInformationHashMap);
		menuBar.createMenuBar();
		frame.setJMenuBar(menuBar);
		tabbedPane.addChangeListener(e -> menuBar.tabbedPaneChangeEvent(e));
		menuBar.tabbedPaneChangeEvent(new ChangeEvent(tabbedPane));
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cleanUp();
			}
		});
		frame.getContentPane().add(tabbedPane);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setSize(new Dimension(screen.width * 9 / 10, screen.height * 8 / 10));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private void runOnEventThread(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeAndWait(r);
	}

	private void setProgress(final JProgressBar bar, final int value) {
		if (bar == null) return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setValue(value);
			}
		});
	}

	private JTable getTable(String name) {
		for (JTable table : tableVector) {
			if (name.equals(table.getName())) return table;
		}
		return null;
	}

	private String getDatasetOID(String datasetName) {
		if (cdiscDatasetDefinitions != null) {
			for (CDISCDatasetDefinition def : cdiscDatasetDefinitions) {
				if (datasetName.equals(def.getDatasetName())) return def.getItemGroupDefOID();
			}
		}
		return null;
	}

	/**
	 * The variables of a dataset in their column order.
	 */
	private Vector<CDISCVariableDefinition> getDatasetVariables(String datasetOID) {
		Vector<CDISCVariableDefinition> variables = new Vector<CDISCVariableDefinition>();
		for (CDISCVariableDefinition def : cdiscVariableDefinitions) {
			if (datasetOID != null && datasetOID.equals(def.getDatasetOID())) variables.add(def);
		}
		return variables;
	}

	private static String getDatasetNameFromFile(File f) {
		String name = f.getName();
		if (name.contains(".")) name = name.substring(0, name.lastIndexOf('.'));
		return name.toUpperCase();
	}

	private static int findColumn(TableModel tm, String name) {
		for (int i = 0; i < tm.getColumnCount(); i++) {
			if (tm.getColumnName(i).equals(name)) return i;
		}
		return -1;
	}

	private static String getString(TableModel tm, int row, int column) {
		if (column < 0) return null;
		Object value = tm.getValueAt(row, column);
		return value == null ? null : value.toString();
	}

	/**
	 * True while no table has been loaded, e.g. after cleanUp.
	 */
	public boolean isEmpty() {
		return tableVector.size() == 0;
	}

	public void closeWindow() {
		if (frame != null) {
			frame.dispose();
			frame = null;
		}
	}

	/**
	 * Drops the loaded tables and metadata, so the viewer is empty again.
	 */
	public void cleanUp() {
		tableVector = new Vector<JTable>();
		loadedFiles = new Vector<File>();
		cdiscVariableDefinitions = null;
		cdiscDatasetDefinitions = null;
		usubjidVector = null;
		subjectInformationHashMap = null;
		subjectElementsInformationVector = new Vector<SubjectElementsInformation>();
		if (progressBarFileLoad != null) progressBarFileLoad.setValue(0);
	}

	/**
	 * Stops loading after the current file (a Dataset-XML file stops at once).
	 */
	public void stopLoading() {
		stopLoading = true;
		TableCreatorXML creator = currentXMLTableCreator;
		if (creator != null) creator.stopLoading();
	}

	public JTabbedPane getCodeFilterTabbedPane() {
		return codeFilterTabbedPane;
	}

	public void setCodeFilterTabbedPane(JTabbedPane codeFilterTabbedPane) {
		this.codeFilterTabbedPane = codeFilterTabbedPane;
	}

	public void setProgressBarFileLoad(JProgressBar progressBarFileLoad) {
		this.progressBarFileLoad = progressBarFileLoad;
	}

	public void setProgressBarValidation(JProgressBar progressBarValidation) {
		this.progressBarValidation = progressBarValidation;
	}

	public void setProgressBarExternalValidation(JProgressBar progressBarExternalValidation) {
		this.progressBarExternalValidation = progressBarExternalValidation;
	}

	public void setProgressBarCDISCLibrary(JProgressBar progressBarCDISCLibrary) {
		this.progressBarCDISCLibrary = progressBarCDISCLibrary;
	}

	public void setShowExternalValidationProgressConsole(boolean showExternalValidationProgressConsole) {
		this.showExternalValidationProgressConsole = showExternalValidationProgressConsole;
	}

	public void setDefineFile(File defineFile) {
		this.defineFile = defineFile;
	}

	/**
	 * Every file loaded so far by this viewer.
	 */
	public Vector<File> getSubmissionFiles() {
		return loadedFiles;
	}

	/**
	 * The files the next createSmartSDTMViewer loads.
	 */
	public void setSubmissionFiles(Vector<File> submissionFiles) {
		this.submissionFiles = submissionFiles;
		// GUI's progress task starts polling before the loading starts
		this.creationFinished = false;
	}

	public boolean isCreationFinished() {
		return creationFinished;
	}

	public int getNumFilesLoaded() {
		return numFilesLoaded;
	}

	public File getCurrentFileLoading() {
		return currentFileLoading;
	}

	public Vector<RuleViolation> getRuleViolationVectorOverall() {
		return ruleViolationVectorOverall;
	}

	public String getRuleViolationXMLOverall() {
		return ruleViolationXMLOverall;
	}

	public int getTotalNumberOfRulesToValidate() {
		return totalNumberOfRulesToValidate;
	}
}
