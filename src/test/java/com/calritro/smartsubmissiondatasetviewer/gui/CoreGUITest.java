/*
 * Drives the CORE part of the main window through reflection on GUI's private fields and methods,
 * using the engine that CoreValidationTest installs. One GUI is created for the class and its
 * frame is disposed at the end. startOnlyValidation loads define and data files, ticks the CORE
 * boxes, clicks Start on the event thread, closes and records every option-pane dialog, and waits
 * for the "CORE validation" thread to end. It stores the state at the moment Start returned in
 * static fields. Options are kept in the shared singleton, so each test sets the rule definitions
 * and selection it needs first.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import static org.junit.Assert.*;

import com.calritro.smartsubmissiondatasetviewer.corevalidation.CORERulesFileReader;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.CoreValidationTest;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CORE section of the main window, with the stand-in engine under the application folder.
 */
public class CoreGUITest {

	static GUI gui;
	static OptionsProperties props = OptionsProperties.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		// The engine must be in place before the GUI is built so isCOREInstalled can find it.
		CoreValidationTest.installStandInEngine();
		gui = new GUI();
		gui.createGUI();
	}

	@AfterClass
	public static void tearDown() {
		gui.getFrame().dispose();
	}

	/**
	 * getDeclaredField looks only at GUI's own fields; setAccessible opens private ones.
	 */
	static Object field(String name) throws Exception {
		Field f = GUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gui);
	}

	/**
	 * The parameter types must match the declared signature exactly, or getDeclaredMethod throws.
	 */
	static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = GUI.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(gui, args);
	}

	@Test
	public void engineIsFoundUnderTheApplicationFolder() throws Exception {
		assertEquals(Boolean.TRUE, call("isCOREInstalled", new Class<?>[0]));
	}

	/**
	 * Both fields are written by startOnlyValidation as soon as the Start click returns, before
	 * the run ends.
	 */
	static int shownWhenStartReturned;
	static boolean startEnabledWhenStartReturned;

	/**
	 * Only-validation + Start (on the event thread) with the samples, as the user starts it, up to
	 * the end of the run: returns the messages of the dialogs it shows (closed here, their check
	 * boxes ticked).
	 */
	static ArrayList<String> startOnlyValidation(String... samples) throws Exception {
		Vector<File> files = new Vector<File>();
		// Sample paths are relative to the working directory.
		for (String s : samples) files.add(new File("src/test/resources/samples/" + s));
		((JTextField) field("defineTextField")).setText(new File("src/test/resources/samples/define.xml").getAbsolutePath());
		((DefaultListModel<?>) field("sourceDataListModel")).clear();
		gui.setSubmissionFiles(files);
		// Each box is enabled before it is ticked, so it is in a state a user could reach.
		for (String box : new String[] {"coreValidationCheckBox", "coreOnlyValidationCheckBox", "coreCreateShowReportCheckBox"}) {
			((JCheckBox) field(box)).setEnabled(true);
			((JCheckBox) field(box)).setSelected(true);
		}
		props.setUseDatasetSpecializationsCORE(false);
		props.setUseLocalRulesCORE(false);
		final ArrayList<String> shown = new ArrayList<String>();
		// While the run is going the handler returns false to keep closing dialogs; once running
		// is false the next dialog it sees ends its thread.
		final boolean[] running = {true};
		CoreValidationTest.onDialog(d -> {
			if (!running[0]) return true;
			JOptionPane pane = CoreValidationTest.find(d, JOptionPane.class);
			// Dialogs without an option pane are left open and checked again on the next poll.
			if (pane == null) return false;
			shown.add(pane.getMessage().toString());
			JCheckBox box = CoreValidationTest.find(pane, JCheckBox.class);
			// Any check box in the pane is ticked before the dialog is closed.
			if (box != null) box.setSelected(true);
			d.dispose();
			return false;
		});
		// The click runs on the event thread, and invokeAndWait returns when the click handler
		// returns.
		SwingUtilities.invokeAndWait(((JButton) field("startButton"))::doClick);
		shownWhenStartReturned = shown.size();
		startEnabledWhenStartReturned = ((JButton) field("startButton")).isEnabled();
		// Waits for every live thread named "CORE validation"; if it has already ended it is not
		// listed and there is nothing to wait for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("CORE validation")) t.join();
		}
		running[0] = false;
		return shown;
	}

	/**
	 * The chooser handler is registered before the click so it is already polling when the chooser
	 * appears. Every button whose text starts with buttonText is clicked.
	 */
	static void saveThrough(JFrame frame, String buttonText, File target) {
		CoreValidationTest.onDialog(d -> {
			JFileChooser fc = CoreValidationTest.find(d.getContentPane(), JFileChooser.class);
			if (fc == null) return false;
			fc.setSelectedFile(target);
			fc.approveSelection();
			return true;
		});
		for (AbstractButton b : CoreValidationTest.allButtons(frame.getContentPane())) {
			if (b.getText().startsWith(buttonText)) b.doClick();
		}
	}

	/**
	 * Returns the last showing JFrame, in getFrames order, whose content holds a JTable, or null
	 * if none does.
	 */
	static JFrame violationsFrame() {
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f instanceof JFrame && CoreValidationTest.find(((JFrame) f).getContentPane(), JTable.class) != null) frame = (JFrame) f;
		}
		return frame;
	}

	@Test
	public void onlyValidationShowsTheViolationsTableSavedAsJSONAndCSV() throws Exception {
		props.setCoreRuleDefinitions(new CORERulesFileReader(new File(CoreValidationTest.appDir, "cdisc-rules-engine/rules_list.json")).getCORERules());
		props.setSelectedCORERulesById(new ArrayList<String>(Arrays.asList("CORE-000001", "CORE-000003")));
		startOnlyValidation("ae.json", "dm.json");
		JFrame frame = violationsFrame();
		TableModel model = CoreValidationTest.find(frame.getContentPane(), JTable.class).getModel();
		// With the two selected rules, one violation is expected, with columns rule, dataset,
		// variable, record and message.
		assertEquals(1, model.getRowCount());
		assertEquals("CORE-000001", model.getValueAt(0, 0));
		assertEquals("AE", model.getValueAt(0, 1));
		assertEquals("AESTDTC", model.getValueAt(0, 2));
		// The record column holds an Integer, so it is compared with the boxed 2.
		assertEquals(2, model.getValueAt(0, 3));
		assertEquals("AESTDTC is not populated", model.getValueAt(0, 4));

		File dir = Files.createTempDirectory("coregt").toFile();
		File json = new File(dir, "report.json");
		File csv = new File(dir, "report.csv");
		saveThrough(frame, "Store the JSON report", json);
		saveThrough(frame, "Store messages to file as CSV", csv);
		frame.dispose();
		assertTrue(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).contains("\"core_id\": \"CORE-000001\""));
		// The CSV uses semicolons, quotes the strings and leaves the record number unquoted.
		assertTrue(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)
				.contains("\"CORE-000001\";\"AE\";\"AESTDTC\";2;\"AESTDTC is not populated\""));
	}

	@Test
	public void noViolationsSaysSoAlsoWithoutARulesList() throws Exception {
		// With no rule definitions the no-violations message must still be shown.
		props.setCoreRuleDefinitions(null);
		props.setSelectedCORERulesById(null);
		ArrayList<String> shown = startOnlyValidation("dm.json");
		assertTrue(shown.toString(), shown.toString().contains("No CORE violations were found"));
	}

	@Test
	public void onlyValidationLeavesTheWindowAnsweringMovesTheBarAndDisablesStartUntilItEnds() throws Exception {
		props.setCoreRuleDefinitions(null);
		props.setSelectedCORERulesById(null);
		JProgressBar bar = (JProgressBar) field("progressBarExternalValidation");
		AtomicInteger beforeResults = new AtomicInteger();
		// The listener keeps the highest bar value seen while no dialog is showing, so values
		// reached after the results dialog opens are not counted.
		bar.addChangeListener(e -> {
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return;
			beforeResults.accumulateAndGet(bar.getValue(), Math::max);
		});
		startOnlyValidation("dm.json");
		// No dialog had appeared when Start returned, so the run continues off the event thread.
		assertEquals(0, shownWhenStartReturned);
		assertTrue(beforeResults.get() > 1);
		assertFalse(startEnabledWhenStartReturned);
		// Start is enabled again once the validation thread has ended.
		assertTrue(((JButton) field("startButton")).isEnabled());
	}

	@Test
	public void excelReportIsWrittenAndShowExcelIsFollowedByTheTable() throws Exception {
		props.setCoreRuleDefinitions(null);
		props.setSelectedCORERulesById(null);
		JCheckBox excel = (JCheckBox) field("coreValidationExcelReportCheckBox");
		excel.setEnabled(true);
		excel.setSelected(true);
		startOnlyValidation("ae.json");
		// Unticked again so later tests do not write the Excel report.
		excel.setSelected(false);
		violationsFrame().dispose();
		// An xlsx file is a zip archive; the first sheet's XML is searched for the strings written
		// as inline text.
		try (ZipFile z = new ZipFile(new File(CoreValidationTest.appDir, "CORE_Results/validation_report.xlsx"))) {
			String sheet = new String(z.getInputStream(z.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(sheet, sheet.contains("<t>CORE-000001</t>") && sheet.contains("<t>AESTDTC is not populated</t>"));
		}
	}

	@Test
	public void aChosenMedDRAFolderReportsAnAEDECODNotInItsPtAsc() throws Exception {
		props.setCoreRuleDefinitions(null);
		props.setSelectedCORERulesById(null);
		((JButton) field("medDRAFilesDirectoryButton")).setEnabled(true);
		// Choosing the folder goes through the file chooser of the main window's button.
		saveThrough(gui.getFrame(), "MedDRA Files Directory", new File("src/test/resources/meddra").getAbsoluteFile());
		// The data file is found from the samples folder up one level, in the meddra folder.
		startOnlyValidation("../meddra/ae.json");
		JFrame frame = violationsFrame();
		TableModel model = CoreValidationTest.find(frame.getContentPane(), JTable.class).getModel();
		frame.dispose();
		assertEquals(1, model.getRowCount());
		assertEquals("CORE-000008", model.getValueAt(0, 0));
		assertEquals("AEDECOD", model.getValueAt(0, 2));
		assertEquals(2, model.getValueAt(0, 3));
	}

	/** Rules selection button with the sample as the only data file: the rule IDs it offers (dialog closed). */
	static ArrayList<String> offeredRules(String sample) throws Exception {
		((JTextField) field("defineTextField")).setText(new File("src/test/resources/samples/define.xml").getAbsolutePath());
		((DefaultListModel<?>) field("sourceDataListModel")).clear();
		// The sample becomes the only data file; the list model was cleared first.
		gui.setSubmissionFiles(new Vector<File>(Arrays.asList(new File("src/test/resources/samples/" + sample))));
		JButton button = (JButton) field("coreRulesSelectionButton");
		button.setEnabled(true);
		final ArrayList<String> offered = new ArrayList<String>();
		// Dialogs without the rule list get OK clicked and polling continues; the list dialog's
		// entry texts are recorded before it is closed.
		CoreValidationTest.onDialog(d -> {
			JCheckBoxList list = CoreValidationTest.find(d.getContentPane(), JCheckBoxList.class);
			if (list == null) {
				for (AbstractButton b : CoreValidationTest.allButtons(d.getContentPane())) {
					if (b.getText().equals("OK")) b.doClick();
				}
				return false;
			}
			for (int i = 0; i < list.getModel().getSize(); i++) offered.add(list.getModel().getElementAt(i).getText());
			d.dispose();
			return true;
		});
		// The click runs on the event thread and returns once the handler has closed the list
		// dialog.
		SwingUtilities.invokeAndWait(button::doClick);
		return offered;
	}

	@Test
	public void datasetSpecializationSelectionKeepsTheRulesOfOtherDomains() throws Exception {
		props.setUseDatasetSpecializationsCORE(true);
		props.setOnlyShowApplicableCORERulesForIGandVersion(false);
		props.setSelectedCORERulesById(null);
		// Each sample offers only the specialization rule of its own domain.
		assertEquals(Arrays.asList("DSS_AE_1"), offeredRules("ae.json"));
		assertEquals(Arrays.asList("DSS_DM_1"), offeredRules("dm.json"));
		// Turned off again for the other tests.
		props.setUseDatasetSpecializationsCORE(false);
	}

	@Test
	public void localRulesDisableTheRulesSelection() throws Exception {
		JButton button = (JButton) field("coreRulesSelectionButton");
		button.setEnabled(true);
		// Choose "Own custom data quality rule(s)", then cancel the file chooser.
		CoreValidationTest.onDialog(d -> {
			// Picks the "Own custom" option and presses OK, then registers a second handler for
			// the file chooser that follows, which cancels it.
			for (AbstractButton b : CoreValidationTest.allButtons(d.getContentPane())) {
				if (b.getText().startsWith("Own custom")) {
					b.doClick();
					for (AbstractButton ok : CoreValidationTest.allButtons(d.getContentPane())) {
						if (ok.getText().equals("OK")) ok.doClick();
					}
					CoreValidationTest.onDialog(d2 -> {
						JFileChooser fc = CoreValidationTest.find(d2.getContentPane(), JFileChooser.class);
						if (fc == null) return false;
						fc.cancelSelection();
						return true;
					});
					return true;
				}
			}
			return false;
		});
		// Called through reflection on the test thread; it returns after the dialogs the handlers
		// closed.
		call("performRuleSetSelection", new Class<?>[0]);
		assertTrue(props.isUseLocalRulesCORE());
		assertFalse(button.isEnabled());
		// Turned off again so later tests can use the rules selection.
		props.setUseLocalRulesCORE(false);
	}
}
