/*
 * Drives SmartSubmissionDatasetViewerCreator end to end on sample files and inspects the viewer
 * window it opens. The OptionsProperties singleton is shared with the code under test: setUp
 * resets its option flags, and each test turns on the options it checks before calling load. load
 * configures the viewer, runs creation on the test thread, then finds the window's tabbed pane on
 * the event dispatch thread. A Swing timer closes any dialog the loading opens and keeps its text,
 * so tests can assert on dialog messages.
 */
package com.calritro.smartsubmissiondatasetviewer;

import static com.calritro.smartsubmissiondatasetviewer.corevalidation.CoreValidationTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCVariableCDISCLibraryDiscrepancy;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CORERulesFileReader;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CoreValidationTest;
import com.calritro.smartsubmissiondatasetviewer.gui.CDISCTableMenuBar;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.webservices.WebStandIn;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The viewer creator loading the samples the way GUI.startViewer and its loader thread drive it.
 */
public class ViewerCreatorTest {

	/**
	 * One instance for all tests, so a setting a test changes stays for later tests unless setUp
	 * resets it or the test restores it.
	 */
	static OptionsProperties props = OptionsProperties.getInstance();
	/** Messages of the dialogs the code under test opened; each dialog is closed. */
	static List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Runs on the event dispatch thread every 200 ms from setUp until tearDown.
	 */
	private javax.swing.Timer dialogCloser;
	private SmartSubmissionDatasetViewerCreator viewer;

	@Before
	public void setUp() {
		// Cleared so a test sees only the dialog messages of its own run.
		messages.clear();
		props.setShowRecordNumberInFirstColumn(false);
		props.setMoveSuppQualRecordsBackToParentDataset(false);
		props.setUseDatasetJSONInternalMetadata(false);
		props.setPerformCOREValidation(false);
		props.setShowCOREViolationsInDataset(false);
		props.setShowCDISCLibraryToolTipsOnVariables(false);
		props.setCheckVariablesUsingCDISCLibraryCheck(false);
		props.setCreateCDISCLibraryReport(false);
		// Set to null so that a filled map after load can only come from this test's loading.
		props.setSubjectInformationHashMap(null);
		props.setShowDYOnDTC(false);
		// Every showing JDialog is disposed, so a dialog opened during loading is closed without a
		// user. Its JOptionPane message is kept, or "" when the dialog holds no option pane.
		dialogCloser = new javax.swing.Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = find((JDialog) w, JOptionPane.class);
					messages.add(pane == null ? "" : String.valueOf(pane.getMessage()));
					w.dispose();
				}
			}
		});
		dialogCloser.start();
	}

	@After
	public void tearDown() {
		dialogCloser.stop();
		// JUnit 4 creates a new instance for each test, so viewer is null unless this test reached
		// load.
		if (viewer != null) viewer.closeWindow();
	}

	static File sample(String path) throws Exception {
		// Resolves the file from the test classpath; a missing sample makes getResource return
		// null, so the test fails here.
		return new File(ViewerCreatorTest.class.getResource("/samples/" + path).toURI());
	}

	/** Loads the files as GUI.startViewer does and returns the viewer window's tabs. */
	JTabbedPane load(int dataFileType, File define, File... files) throws Exception {
		// The file type tells the creator how to read the data files, for example JSONTYPE or
		// NDJSONTYPE.
		props.setDataFileType(dataFileType);
		props.setDefineFile(define);
		// Define version 2.1 is used for every test, with or without a define file.
		props.setDefineVersion(props.define_version_2_1);
		viewer = new SmartSubmissionDatasetViewerCreator();
		viewer.setCodeFilterTabbedPane(null);
		// With no define, only the submission files are given, as in the internal-metadata test.
		if (define != null) viewer.setDefineFile(define);
		Vector<File> v = new Vector<File>();
		for (File f : files) v.add(f);
		viewer.setSubmissionFiles(v);
		// Together with the check after the call, this shows that createSmartSDTMViewer finishes
		// its work before it returns on this thread.
		assertTrue(!viewer.isCreationFinished());
		viewer.createSmartSDTMViewer();
		assertTrue(viewer.isCreationFinished());
		// A one-element array, because the lambda can only capture effectively final locals.
		final JTabbedPane[] tabs = new JTabbedPane[1];
		// Swing components are read on the event dispatch thread. The viewer window is the showing
		// JFrame whose menu bar is a CDISCTableMenuBar; if several match, the last one in
		// Window.getWindows() order wins.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getJMenuBar() instanceof CDISCTableMenuBar) {
					tabs[0] = find(((JFrame) w).getContentPane(), JTabbedPane.class);
				}
			}
		});
		// The failure text carries the collected dialog messages, which usually hold the reason no
		// window appeared.
		assertNotNull("no viewer window; messages = " + messages, tabs[0]);
		return tabs[0];
	}

	static JTable table(JTabbedPane tabs, String title) {
		// Each tab holds a JScrollPane around a JTable. A missing title gives indexOfTab -1, and
		// getComponentAt then throws.
		return (JTable) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab(title))).getViewport().getView();
	}

	/**
	 * Columns are matched by model name, not view position. The method returns null only when no
	 * column has the name; a null cell value comes back as the text "null".
	 */
	static String cell(JTable table, int row, String column) {
		TableModel m = table.getModel();
		for (int c = 0; c < m.getColumnCount(); c++) {
			if (m.getColumnName(c).equals(column)) return String.valueOf(m.getValueAt(row, c));
		}
		return null;
	}

	@Test
	public void loadsDefineDMAndAEIntoOneWindow() throws Exception {
		// Two data files give two tabs in the order the files were given, DM then AE. DM also
		// fills the subject information map, which must contain S1-002.
		JTabbedPane tabs = load(props.JSONTYPE, sample("define.xml"), sample("dm.json"), sample("ae.json"));
		assertEquals(2, tabs.getTabCount());
		assertEquals("DM", tabs.getTitleAt(0));
		assertEquals("AE", tabs.getTitleAt(1));
		JTable ae = table(tabs, "AE");
		assertEquals(2, table(tabs, "DM").getRowCount());
		assertEquals(2, ae.getRowCount());
		assertEquals("HEADACHE", cell(ae, 0, "AETERM"));
		assertTrue(ae.getColumnModel().getColumn(0).getCellRenderer() instanceof SDTMTableCellRenderer);
		assertEquals(2, viewer.getSubmissionFiles().size());
		assertEquals(2, viewer.getNumFilesLoaded());
		assertTrue(props.getSubjectInformationHashMap().containsKey("S1-002"));
	}

	/** The standard ITEMGROUPDATASEQ first column is skipped, not mapped to variable -1. */
	@Test
	public void loadsFilesWithItemGroupDataSeq() throws Exception {
		// The seq samples carry the ITEMGROUPDATASEQ column first. USUBJID and AETERM must still
		// line up with their own values.
		JTabbedPane tabs = load(props.JSONTYPE, sample("seq/define.xml"), sample("seq/dm.json"), sample("seq/ae.json"));
		JTable ae = table(tabs, "AE");
		assertEquals(2, ae.getRowCount());
		assertEquals("S1-001", cell(ae, 0, "USUBJID"));
		assertEquals("HEADACHE", cell(ae, 0, "AETERM"));
	}

	@Test
	public void loadsWithInternalMetadataWithoutDefine() throws Exception {
		// Without a define file, the tables and their columns come from each file's own metadata.
		props.setUseDatasetJSONInternalMetadata(true);
		JTabbedPane tabs = load(props.JSONTYPE, null, sample("dm.json"), sample("ae.json"));
		assertEquals(2, tabs.getTabCount());
		assertEquals("NAUSEA", cell(table(tabs, "AE"), 1, "AETERM"));
	}

	@Test
	public void mergesSuppaeBackIntoAE() throws Exception {
		props.setMoveSuppQualRecordsBackToParentDataset(true);
		// Four files give three tabs. AE row 0 must get AETRTEM "Y" from SUPPAE, and row 1 must
		// stay without a value.
		JTabbedPane tabs = load(props.JSONTYPE, sample("supp/define.xml"), sample("supp/dm.json"), sample("supp/ae.json"), sample("supp/suppae.json"));
		assertEquals(3, tabs.getTabCount());
		JTable ae = table(tabs, "AE");
		assertEquals("Y", cell(ae, 0, "AETRTEM"));
		String other = cell(ae, 1, "AETRTEM");
		assertTrue(other, other == null || other.isEmpty());
	}

	/** The chosen cell information is added to the tables loaded after DM. */
	@Test
	public void studyDayIsShownOnTheDates() throws Exception {
		// With this option, AESTDTC cells carry the study day as a comment. The expected text is
		// exactly "[AESTDY = 6]" for row 0.
		props.setShowDYOnDTC(true);
		JTable ae = table(load(props.JSONTYPE, sample("define.xml"), sample("dm.json"), sample("ae.json")), "AE");
		int column = ae.getColumnModel().getColumnIndex("AESTDTC");
		assertEquals("[AESTDY = 6]", ((SDTMVariableASCIIValue) ae.getModel().getValueAt(0, column)).getComments().toString());
	}

	/** The NDJSON record-number cell has a named definition, so its popup menu opens. */
	@Test
	public void ndjsonRecordNumberCellOpensItsPopup() throws Exception {
		// With the record number column on, "Rec.#" holds the 1-based record number, "1" for row
		// 0.
		props.setShowRecordNumberInFirstColumn(true);
		JTabbedPane tabs = load(props.NDJSONTYPE, sample("define.xml"), sample("ae.ndjson"));
		final JTable ae = table(tabs, "AE");
		assertEquals(2, ae.getRowCount());
		assertEquals("1", cell(ae, 0, "Rec.#"));
		// A right-button release with popupTrigger true is passed straight to each listener on the
		// EDT. The test passes if no listener throws, since invokeAndWait rethrows wrapped in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = ae.getCellRect(0, 0, true);
			MouseEvent click = new MouseEvent(ae, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3);
			for (MouseListener l : ae.getMouseListeners()) l.mouseReleased(click);
		});
	}

	/** The dataset name is the header's own "name", before or after itemGroupOID, not the one of sourceSystem. */
	@Test
	public void ndjsonDatasetNameIsTheHeadersName() throws Exception {
		// The DM header has a nested "name" inside sourceSystem that comes before itemGroupOID,
		// and its own "name" last. The tab title must be "DM", not "hand".
		File dir = Files.createTempDirectory("ndjson").toFile();
		File dm = new File(dir, "dm.ndjson");
		Files.write(dm.toPath(), ("{\"sourceSystem\": {\"name\": \"hand\", \"version\": \"1\"}, \"itemGroupOID\": \"IG.DM\", \"records\": 1, \"name\": \"DM\"}\n"
				+ "[\"STUDY1\", \"DM\", \"S1-001\", \"2024-01-10\", 34, \"YEARS\", \"F\"]\n").getBytes("UTF-8"));
		File ae = new File(dir, "ae.ndjson");
		// The AE header is rewritten so "name" comes before itemGroupOID. This covers the opposite
		// key order from DM.
		Files.write(ae.toPath(), new String(Files.readAllBytes(sample("ae.ndjson").toPath()), "UTF-8")
				.replace("\"itemGroupOID\": \"IG.AE\", \"records\": 2, \"name\": \"AE\"", "\"name\": \"AE\", \"records\": 2, \"itemGroupOID\": \"IG.AE\"").getBytes("UTF-8"));
		JTabbedPane tabs = load(props.NDJSONTYPE, sample("define.xml"), dm, ae);
		assertEquals("DM", tabs.getTitleAt(0));
		assertEquals("AE", tabs.getTitleAt(1));
		assertEquals("NAUSEA", cell(table(tabs, "AE"), 1, "AETERM"));
	}

	/** A Dataset-JSON whose "name" comes before itemGroupOID keeps its dataset name. */
	@Test
	public void jsonDatasetNameBeforeItemGroupOID() throws Exception {
		// Same key-order check for Dataset-JSON: "name" is moved before itemGroupOID and must
		// still give the tab title and correct cell values.
		File dm = new File(Files.createTempDirectory("json").toFile(), "dm.json");
		Files.write(dm.toPath(), new String(Files.readAllBytes(sample("dm.json").toPath()), "UTF-8")
				.replace("\"itemGroupOID\": \"IG.DM\", \"records\": 2, \"name\": \"DM\"", "\"name\": \"DM\", \"records\": 2, \"itemGroupOID\": \"IG.DM\"").getBytes("UTF-8"));
		JTabbedPane tabs = load(props.JSONTYPE, sample("define.xml"), dm);
		assertEquals("DM", tabs.getTitleAt(0));
		assertEquals("M", cell(table(tabs, "DM"), 1, "SEX"));
	}

	/** Under ADaM an ADSL without RFSTDTC loads and gives its subject information. */
	@Test
	public void adslWithoutRfstdtcLoadsUnderADaM() throws Exception {
		File dir = Files.createTempDirectory("adam").toFile();
		File define = new File(dir, "define.xml");
		// Removes DM's RFSTDTC ItemRef from the define. The two RFSTDTC values are cut from the
		// data rows, and the dataset is renamed ADSL.
		Files.write(define.toPath(), new String(Files.readAllBytes(sample("define.xml").toPath()), "UTF-8")
				.replace("<ItemRef ItemOID=\"IT.DM.RFSTDTC\" OrderNumber=\"4\" Mandatory=\"No\" Role=\"Record Qualifier\"/>", "").getBytes("UTF-8"));
		File adsl = new File(dir, "adsl.json");
		Files.write(adsl.toPath(), new String(Files.readAllBytes(sample("dm.json").toPath()), "UTF-8")
				.replace("\"name\": \"DM\"", "\"name\": \"ADSL\"").replace(", \"2024-01-10\"", "").replace(", \"2024-01-12\"", "").getBytes("UTF-8"));
		// setUp does not reset the standard, so the finally block puts SDTM back even if an
		// assertion fails.
		props.setSelectedStandard("ADaM");
		try {
			JTable table = table(load(props.JSONTYPE, define, adsl), "ADSL");
			assertEquals(2, table.getRowCount());
			assertEquals("P51Y", props.getSubjectInformationHashMap().get("S1-002").getAgeAtStudyStart());
		} finally {
			props.setSelectedStandard("SDTM");
		}
	}

	/** An embedded JSON object is written to temp and marked the way the cell popup looks for. */
	@Test
	public void embeddedObjectIsMarkedForTheNarrativePopup() throws Exception {
		// Embedded objects are written under the relative "temp" directory, so it must exist in
		// the working directory.
		new File("temp").mkdirs();
		File dir = Files.createTempDirectory("viewer").toFile();
		// AETERM of row 0 becomes a JSON object. Its cell must show the display string followed by
		// the name of a file in temp holding that object.
		String ae = new String(Files.readAllBytes(sample("ae.json").toPath()), "UTF-8")
				.replace("\"HEADACHE\"", "{\"resourceType\": \"Observation\", \"text\": {\"div\": \"<div>Headache</div>\"}}");
		File aeFile = new File(dir, "ae.json");
		Files.write(aeFile.toPath(), ae.getBytes("UTF-8"));
		JTable table = table(load(props.JSONTYPE, sample("define.xml"), aeFile), "AE");
		String value = cell(table, 0, "AETERM");
		assertTrue(value, value.startsWith(props.getEmbeddedJSONObjectDisplayString()));
		String fileName = value.substring(props.getEmbeddedJSONObjectDisplayString().length()).trim();
		assertTrue(new String(Files.readAllBytes(new File("temp", fileName).toPath()), "UTF-8").contains("Observation"));
	}

	/** Embedded objects holding true, null and quoted text are written as valid JSON, in a data cell and in a merged QVAL. */
	@Test
	public void embeddedObjectsAreWrittenAsValidJSON() throws Exception {
		new File("temp").mkdirs();
		File dir = Files.createTempDirectory("viewer").toFile();
		// After Java unescaping, the div attribute holds JSON-escaped quotes, \". Parsed back, the
		// div must start with plain quotes around the namespace, and "active" and "note" must keep
		// true and null.
		String object = "{\"resourceType\": \"Observation\", \"active\": true, \"note\": null, \"text\": {\"div\": \"<div xmlns=\\\"http://www.w3.org/1999/xhtml\\\">Headache</div>\"}}";
		File aeFile = new File(dir, "ae.json");
		Files.write(aeFile.toPath(), new String(Files.readAllBytes(sample("supp/ae.json").toPath()), "UTF-8").replace("\"HEADACHE\"", object).getBytes("UTF-8"));
		File suppFile = new File(dir, "suppae.json");
		// The object replaces each "Y" that ends a SUPPAE data row. After merging, the AETRTEM
		// cell is checked the same way as AETERM.
		Files.write(suppFile.toPath(), new String(Files.readAllBytes(sample("supp/suppae.json").toPath()), "UTF-8").replace("\"Y\"]", object + "]").getBytes("UTF-8"));
		props.setMoveSuppQualRecordsBackToParentDataset(true);
		JTable ae = table(load(props.JSONTYPE, sample("supp/define.xml"), sample("supp/dm.json"), aeFile, suppFile), "AE");
		for (String column : new String[] {"AETERM", "AETRTEM"}) {
			String fileName = cell(ae, 0, column).substring(props.getEmbeddedJSONObjectDisplayString().length()).trim();
			JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("temp", fileName).toPath()), "UTF-8"));
			assertTrue(column, json.getBoolean("active") && json.isNull("note")
					&& json.getJSONObject("text").getString("div").startsWith("<div xmlns=\"http://www.w3.org/1999/xhtml\">"));
		}
	}

	/** With CORE validation on, the engine's violations are kept and shown on their cells. */
	@Test
	public void coreViolationsGoOnTheirCells() throws Exception {
		CoreValidationTest.installStandInEngine();
		// The classpath root directory, under which the rules list is read from
		// cdisc-rules-engine/rules_list.json.
		File appDir = new File(ClassLoader.getSystemClassLoader().getResource(".").getPath());
		props.setCdiscImplementationGuide("SDTMIG");
		props.setCdiscImplementationGuideVersion("3.3");
		props.setUseDatasetSpecializationsCORE(false);
		props.setUseLocalRulesCORE(false);
		props.setCreateCOREExtendedJSONReport(false);
		props.setCoreRuleDefinitions(new CORERulesFileReader(new File(appDir, "cdisc-rules-engine/rules_list.json")).getCORERules());
		// Only CORE-000001 is selected. The run must report exactly one violation overall, shown
		// on AESTDTC of AE row 1 and not on row 0.
		props.setSelectedCORERulesById(new ArrayList<String>(Arrays.asList("CORE-000001")));
		props.setPerformCOREValidation(true);
		props.setShowCOREViolationsInDataset(true);
		props.setShowRecordNumberInFirstColumn(true);
		JTable ae = table(load(props.JSONTYPE, sample("define.xml"), sample("dm.json"), sample("ae.json")), "AE");
		assertEquals(messages.toString(), 1, viewer.getRuleViolationVectorOverall().size());
		int column = ae.getColumnModel().getColumnIndex("AESTDTC");
		String message = ((SDTMVariableASCIIValue) ae.getModel().getValueAt(1, column)).getErrorWarningMessage();
		assertTrue(message, message.startsWith("CORE violation CORE-000001"));
		assertEquals(null, ((SDTMVariableASCIIValue) ae.getModel().getValueAt(0, column)).getErrorWarningMessage());
	}

	/** With the CDISC Library options on, the variables of the loaded datasets carry the library information. */
	@Test
	public void cdiscLibraryInformationIsAddedToTheVariables() throws Exception {
		WebStandIn.start();
		props.setCdiscLibraryAPIKey("stand-in-api-key");
		props.setShowCDISCLibraryToolTipsOnVariables(true);
		props.setCheckVariablesUsingCDISCLibraryCheck(true);
		JTable dm = table(load(props.JSONTYPE, sample("define.xml"), sample("dm.json")), "DM");
		CDISCVariableDefinition sex = ((SDTMVariableASCIIValue) dm.getModel().getValueAt(0, dm.getColumnModel().getColumnIndex("SEX"))).getSdtmVariableDefinition();
		String tip = sex.getCDISCVariableToolTip();
		assertTrue(tip, tip.contains("CDISC Library information:") && tip.contains("Discrepancies with CDISC Library:"));
	}

	/** With the report option on, the run's discrepancies (and no earlier ones) are written to CDISCLibrary_Results. */
	@Test
	public void cdiscLibraryReportIsWritten() throws Exception {
		WebStandIn.start();
		File dir = Files.createTempDirectory("report").toFile();
		File define = new File(dir, "define.xml");
		// Two changes give two kinds of discrepancy: the DM SEX label becomes "Gender", and a code
		// "X" is added to the SEX codelist.
		Files.write(define.toPath(), new String(Files.readAllBytes(sample("define.xml").toPath()), "UTF-8")
				.replace("\">Sex</TranslatedText></Description>", "\">Gender</TranslatedText></Description>")
				.replace("<Alias Context=\"nci:ExtCodeID\" Name=\"C66731\"/>", "<CodeListItem CodedValue=\"X\"/><Alias Context=\"nci:ExtCodeID\" Name=\"C66731\"/>").getBytes("UTF-8"));
		File report = new File(new File(ClassLoader.getSystemClassLoader().getResource(".").getPath()), "CDISCLibrary_Results/cdisclibrary_report.xml");
		// Deleted first, so the file read below can only come from this run.
		report.delete();
		// An empty discrepancy is left from before the run. The report must not contain it as an
		// empty CDISCLibraryDiscrepancy element.
		props.getCdiscLibraryDiscrepancies().add(new CDISCVariableCDISCLibraryDiscrepancy());
		props.setCdiscLibraryAPIKey("stand-in-api-key");
		props.setShowCDISCLibraryToolTipsOnVariables(true);
		props.setCheckVariablesUsingCDISCLibraryCheck(true);
		props.setCheckCDISCCTCDISCLibrary(true);
		props.setCreateCDISCLibraryReport(true);
		load(props.JSONTYPE, define, sample("dm.json"));
		String xml = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<VariableName>SEX</VariableName><DiscrepancyDescription>Incorrect Label 'Gender'</DiscrepancyDescription><ExpectedValue>Sex</ExpectedValue>")
				&& xml.contains("the value: [X] that could not be found") && xml.endsWith("</CDISCLibraryDiscrepancies>\n") && !xml.contains("<CDISCLibraryDiscrepancy></CDISCLibraryDiscrepancy>"));
		// split returns one more piece than the number of separators, because the report ends
		// after the last element. For example, 2 opening tags give 3 pieces, so n = 2, and a
		// dialog must name that count and the report file.
		int n = xml.split("<CDISCLibraryDiscrepancy>").length - 1;
		assertTrue(messages.toString(), messages.toString().contains(n + " CDISC Library discrepancies") && messages.toString().contains("cdisclibrary_report.xml"));
	}
}
