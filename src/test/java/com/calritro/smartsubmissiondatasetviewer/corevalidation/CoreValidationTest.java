package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import static org.junit.Assert.*;

import com.calritro.smartsubmissiondatasetviewer.gui.JCheckBoxList;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CORE validation of the samples with the stand-in engine (stubs/cdisc-rules-engine), installed
 * where COREValidator looks for it: cdisc-rules-engine/ under the application (class) folder.
 */
public class CoreValidationTest {

	static File appDir;
	static OptionsProperties props = OptionsProperties.getInstance();

	@BeforeClass
	public static void installStandInEngine() throws Exception {
		appDir = new File(ClassLoader.getSystemClassLoader().getResource(".").getPath());
		File engine = new File(appDir, "cdisc-rules-engine");
		engine.mkdirs();
		for (File f : new File("stubs/cdisc-rules-engine").listFiles()) {
			Files.copy(f.toPath(), new File(engine, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Copies the samples into CORE_files, as the main window does, and runs the validator. */
	static Vector<RuleViolation> validate(String... samples) throws Exception {
		props.setCdiscImplementationGuide("SDTMIG");
		props.setCdiscImplementationGuideVersion("3.3");
		props.setDefineFile(new File("src/test/resources/samples/define.xml"));
		props.setDefineVersion(props.define_version_2_1);
		props.setUseDatasetJSONInternalMetadata(false);
		props.setUseDatasetSpecializationsCORE(false);
		props.setUseLocalRulesCORE(false);
		props.setCreateCOREExtendedJSONReport(false);
		props.setCoreRuleDefinitions(new CORERulesFileReader(new File(appDir, "cdisc-rules-engine/rules_list.json")).getCORERules());
		props.setSelectedCORERulesById(new ArrayList<String>(Arrays.asList("CORE-000001", "CORE-000003")));
		File coreFiles = new File(appDir, "CORE_files");
		coreFiles.mkdirs();
		for (File f : coreFiles.listFiles()) f.delete();
		for (String s : samples) {
			Files.copy(new File("src/test/resources/samples/" + s).toPath(), new File(coreFiles, s).toPath());
		}
		COREValidator validator = new COREValidator(samples.length);
		validator.setProgressBarValidation(new JProgressBar());
		validator.validateUsingProcessBuilder();
		return validator.getCoreRuleViolations();
	}

	/** Runs the action on a daemon thread that waits for the first dialog matching the test. */
	public static void onDialog(Predicate<JDialog> action) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						boolean[] done = new boolean[1];
						try {
							SwingUtilities.invokeAndWait(() -> done[0] = action.test((JDialog) w));
						} catch (Exception e) {
							return;
						}
						if (done[0]) return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void saveThrough(JFrame frame, String buttonText, File target) {
		onDialog(d -> {
			JFileChooser fc = find(d.getContentPane(), JFileChooser.class);
			if (fc == null) return false;
			fc.setSelectedFile(target);
			fc.approveSelection();
			return true;
		});
		for (AbstractButton b : allButtons(frame.getContentPane())) {
			if (b.getText().startsWith(buttonText)) b.doClick();
		}
	}

	public static ArrayList<AbstractButton> allButtons(Container c) {
		ArrayList<AbstractButton> list = new ArrayList<AbstractButton>();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) list.add((AbstractButton) child);
			if (child instanceof Container) list.addAll(allButtons((Container) child));
		}
		return list;
	}

	@Test
	public void samplesGiveTheViolationsTableAndItIsSavedAsJSONAndCSV() throws Exception {
		Vector<RuleViolation> violations = validate("ae.json", "dm.json");
		assertEquals(1, violations.size());
		assertEquals("warning", violations.get(0).getSeverity());

		COREValidationTable table = new COREValidationTable();
		table.setCoreRuleViolations(violations);
		table.create();
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f instanceof JFrame && find(((JFrame) f).getContentPane(), JTable.class) != null) frame = (JFrame) f;
		}
		TableModel model = find(frame.getContentPane(), JTable.class).getModel();
		assertEquals(1, model.getRowCount());
		assertEquals("CORE-000001", model.getValueAt(0, 0));
		assertEquals("AE", model.getValueAt(0, 1));
		assertEquals("AESTDTC", model.getValueAt(0, 2));
		assertEquals(2, model.getValueAt(0, 3));
		assertEquals("AESTDTC is not populated", model.getValueAt(0, 4));

		File dir = Files.createTempDirectory("corevt").toFile();
		File json = new File(dir, "report.json");
		File csv = new File(dir, "report.csv");
		saveThrough(frame, "Store the JSON report", json);
		saveThrough(frame, "Store messages to file as CSV", csv);
		frame.dispose();
		assertTrue(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).contains("\"core_id\": \"CORE-000001\""));
		assertTrue(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)
				.contains("\"CORE-000001\";\"AE\";\"AESTDTC\";2;\"AESTDTC is not populated\""));
	}

	@Test
	public void dataWithoutViolationsGivesAnEmptyList() throws Exception {
		assertEquals(0, validate("dm.json").size());
	}

	@Test
	public void extendedReportGivesSeverityAndValues() throws Exception {
		File report = File.createTempFile("corevt", ".json");
		Files.write(report.toPath(), ("{\"results_data\": [{\"id\": \"R1\", \"executability\": \"fully executable\","
				+ " \"execution_status\": \"success\", \"severity\": \"warning\", \"results\": [{\"domain\": \"AE\","
				+ " \"executionStatus\": \"success\", \"message\": \"AETERM is null\", \"variables\": [\"AETERM\"],"
				+ " \"errors\": [{\"value\": {\"AETERM\": \"\", \"AEDECOD\": \"HEADACHE\"}, \"row\": 4}]}]}]}").getBytes(StandardCharsets.UTF_8));
		Vector<RuleViolation> v = new COREValidationJSONReportReader().getCORERuleViolationsExtended(report);
		assertEquals(1, v.size());
		assertEquals(4, v.get(0).getRecordNumber());
		assertEquals("warning", v.get(0).getSeverity());
		assertEquals(Arrays.asList("AETERM: null", "AEDECOD: HEADACHE"), v.get(0).getVariableValues());
	}

	@Test
	public void compactReportWithANullRowAndAMissingReport() throws Exception {
		File report = File.createTempFile("corevt", ".json");
		Files.write(report.toPath(), ("{\"Issue_Summary\": [{\"core_id\": \"R1\", \"dataset\": \"dm.json\", \"issues\": 2}],"
				+ " \"Issue_Details\": [{\"core_id\": \"R1\", \"message\": \"m\", \"dataset\": \"dm.json\", \"row\": null},"
				+ " {\"core_id\": \"R1\", \"message\": \"m\", \"dataset\": \"dm.json\", \"row\": 3, \"severity\": \"error\"}],"
				+ " \"Rules_Report\": []}").getBytes(StandardCharsets.UTF_8));
		Vector<RuleViolation> v = new COREValidationJSONReportReader().getCORERuleViolationsCompact(report);
		assertEquals(2, v.size());
		assertEquals("DM", v.get(1).getDatasetName());
		assertEquals(3, v.get(1).getRecordNumber());

		// A missing report is reported in a dialog and gives an empty list.
		onDialog(d -> { d.dispose(); return true; });
		v = new COREValidationJSONReportReader().getCORERuleViolationsCompact(new File(report.getPath() + ".missing"));
		assertNotNull(v);
		assertEquals(0, v.size());
	}

	@Test
	public void tooltipLeavesTheDescriptionUnchanged() {
		CORERuleDefinition def = new CORERuleDefinition();
		String description = "The start date/time of the adverse event (AESTDTC) should be populated in every record.";
		def.setDescription(description);
		assertTrue(def.toHTML().contains("<br/>"));
		assertEquals(description, def.getDescription());
	}

	@Test
	public void aClickedRuleIsTheSelection() {
		ArrayList<CORERuleDefinition> rules = new CORERulesFileReader(new File(appDir, "cdisc-rules-engine/rules_list.json")).getCORERules();
		props.setOnlyShowApplicableCORERulesForIGandVersion(false);
		props.setSelectedCORERulesById(null);
		onDialog(d -> {
			JCheckBoxList list = find(d.getContentPane(), JCheckBoxList.class);
			if (list == null) return false;
			Rectangle r = list.getCellBounds(2, 2);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false));
			for (AbstractButton b : allButtons(d.getContentPane())) {
				if (b.getText().equals("OK")) b.doClick();
			}
			return true;
		});
		assertEquals(Arrays.asList(rules.get(2).getCoreId()), new CORERulesSelector(rules).getSelectedCORERulesById());
	}
}
