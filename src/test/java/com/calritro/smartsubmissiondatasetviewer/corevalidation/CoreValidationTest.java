/*
 * Tests the CORE JSON report readers, the rule tooltip, the reporting of a failed run and the rule
 * selector dialog. installStandInEngine copies stubs/cdisc-rules-engine into cdisc-rules-engine
 * under the class folder; the rule tests here and CoreGUITest read rules_list.json from that copy.
 * Tests that open a dialog register an onDialog handler first, because the call that shows the
 * dialog does not return until the handler closes it. find and allButtons are depth-first
 * component searches that CoreGUITest also uses.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import static org.junit.Assert.*;

import com.calritro.smartsubmissiondatasetviewer.gui.JCheckBoxList;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CORE report readers, the rule tooltip and the rule selector. installStandInEngine puts the
 * stand-in engine (stubs/cdisc-rules-engine) where COREValidator looks for it: cdisc-rules-engine/
 * under the application (class) folder.
 */
public class CoreValidationTest {

	/**
	 * Set by installStandInEngine; CoreGUITest reads it to find the engine folder and its output.
	 */
	public static File appDir;
	static OptionsProperties props = OptionsProperties.getInstance();

	@BeforeClass
	public static void installStandInEngine() throws Exception {
		// The system class loader's "." resource is the class folder root, used as the application
		// folder.
		appDir = new File(ClassLoader.getSystemClassLoader().getResource(".").getPath());
		File engine = new File(appDir, "cdisc-rules-engine");
		engine.mkdirs();
		// The source folder is relative to the working directory; listFiles returns null if it is
		// absent.
		for (File f : new File("stubs/cdisc-rules-engine").listFiles()) {
			// REPLACE_EXISTING lets repeated runs overwrite the files copied by an earlier run.
			Files.copy(f.toPath(), new File(engine, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the action on a daemon thread that waits for the first dialog matching the test. */
	public static void onDialog(Predicate<JDialog> action) {
		// Polls every 100 ms for up to 20 s. Each showing JDialog is passed to the action on the
		// event thread. The thread ends when the action returns true, when invokeAndWait throws,
		// or when time runs out; false keeps it polling, and the same dialog may be offered again.
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// A one-element array carries the result out of the lambda, since a lambda
						// cannot assign a local variable.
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
		// A daemon thread does not keep the JVM alive if no matching dialog ever appears.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns the first match in component order, going deep into each child before moving to the
	 * next one; the container itself is never returned.
	 */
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

	/**
	 * An AbstractButton is itself a Container, so buttons are searched for nested buttons as well.
	 */
	public static ArrayList<AbstractButton> allButtons(Container c) {
		ArrayList<AbstractButton> list = new ArrayList<AbstractButton>();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) list.add((AbstractButton) child);
			if (child instanceof Container) list.addAll(allButtons((Container) child));
		}
		return list;
	}

	@Test
	public void extendedReportGivesSeverityAndValues() throws Exception {
		File report = File.createTempFile("corevt", ".json");
		// Rule R1 has two error rows and R2 has one; R2's executability and severity are JSON
		// null.
		Files.write(report.toPath(), ("{\"results_data\": [{\"id\": \"R1\", \"executability\": \"fully executable\","
				+ " \"execution_status\": \"success\", \"severity\": \"warning\", \"results\": [{\"domain\": \"AE\","
				+ " \"executionStatus\": \"success\", \"message\": \"AETERM is null\", \"variables\": [\"AETERM\"],"
				+ " \"errors\": [{\"value\": {\"AETERM\": \"\", \"AEDECOD\": \"HEADACHE\"}, \"row\": 4}, {\"value\": {\"AETERM\": \"B\"}, \"row\": 5}]}]},"
				+ " {\"id\": \"R2\", \"executability\": null, \"execution_status\": \"success\", \"severity\": null, \"results\": [{\"domain\": \"AE\","
				+ " \"executionStatus\": \"success\", \"message\": \"AESEQ is X\", \"variables\": [\"AESEQ\"],"
				+ " \"errors\": [{\"value\": {\"AESEQ\": \"3\"}, \"row\": 3}]}]}]}").getBytes(StandardCharsets.UTF_8));
		Vector<RuleViolation> v = new COREValidationJSONReportReader().getCORERuleViolationsExtended(report);
		// each row keeps its own values, and a rule with null fields is still read
		assertEquals(3, v.size());
		assertEquals(4, v.get(0).getRecordNumber());
		assertEquals("warning", v.get(0).getSeverity());
		// The empty AETERM string comes back as "AETERM: null", and the values keep the order of
		// the JSON object's keys.
		assertEquals(Arrays.asList("AETERM: null", "AEDECOD: HEADACHE"), v.get(0).getVariableValues());
		assertEquals(Arrays.asList("AETERM: B"), v.get(1).getVariableValues());
		assertEquals(Arrays.asList("AESEQ: 3"), v.get(2).getVariableValues());
	}

	@Test
	public void compactReportWithANullRowAndAMissingReport() throws Exception {
		File report = File.createTempFile("corevt", ".json");
		// The first detail has a null row and a null severity; the second is the complete one the
		// assertions check.
		Files.write(report.toPath(), ("{\"Issue_Summary\": [{\"core_id\": \"R1\", \"dataset\": \"dm.json\", \"issues\": 2}],"
				+ " \"Issue_Details\": [{\"core_id\": \"R1\", \"message\": \"m\", \"dataset\": \"dm.json\", \"row\": null, \"severity\": null},"
				+ " {\"core_id\": \"R1\", \"message\": \"m\", \"dataset\": \"dm.json\", \"row\": 3, \"severity\": \"error\"}],"
				+ " \"Rules_Report\": []}").getBytes(StandardCharsets.UTF_8));
		Vector<RuleViolation> v = new COREValidationJSONReportReader().getCORERuleViolationsCompact(report);
		assertEquals(2, v.size());
		// The dataset "dm.json" is reported as "DM".
		assertEquals("DM", v.get(1).getDatasetName());
		assertEquals(3, v.get(1).getRecordNumber());
		assertEquals("error", v.get(1).getSeverity());

		// A missing report is reported in a dialog and gives an empty list.
		onDialog(d -> { d.dispose(); return true; });
		// The handler registered just above disposes the dialog the reader shows for the missing
		// file, so this call can return.
		v = new COREValidationJSONReportReader().getCORERuleViolationsCompact(new File(report.getPath() + ".missing"));
		assertNotNull(v);
		assertEquals(0, v.size());
	}

	@Test
	public void tooltipLeavesTheDescriptionUnchanged() {
		CORERuleDefinition def = new CORERuleDefinition();
		String description = "The start date/time of the adverse event (AESTDTC) should be populated in every record.";
		def.setDescription(description);
		// The assertions check that toHTML adds line breaks without changing the stored
		// description.
		assertTrue(def.toHTML().contains("<br/>"));
		assertEquals(description, def.getDescription());
	}

	/** A run that fails before CORE starts (no define.xml chosen) is shown in the CORE messages. */
	@Test
	public void aFailedRunIsShownToTheUser() {
		// The current define file is saved so the finally block can restore it for the other
		// tests.
		File define = props.getDefineFile();
		// With both options off, the missing define file is what makes the run fail.
		props.setUseDatasetJSONInternalMetadata(false);
		props.setCreateCOREExtendedJSONReport(false);
		props.setDefineFile(null);
		StringBuffer shown = new StringBuffer();
		// Every dialog is closed, and the text of any JTextArea is appended; the handler stops at
		// the first dialog without one, so message dialogs do not end the watch.
		onDialog(d -> {
			javax.swing.JTextArea messages = find(d.getContentPane(), javax.swing.JTextArea.class);
			if (messages != null) shown.append(messages.getText());
			d.dispose();
			return messages == null;
		});
		try {
			COREValidator validator = new COREValidator(1);
			validator.setProgressBarValidation(new javax.swing.JProgressBar());
			validator.validateUsingProcessBuilder();
		} finally {
			props.setDefineFile(define);
		}
		assertTrue(shown.toString(), shown.toString().contains("CORE validation failed"));
	}

	/** The filter on one sensitivity unselects the rules of other sensitivities. */
	@Test
	public void sensitivityFilterKeepsOnlyRulesOfTheChosenSensitivity() {
		// Reads the rules from the copy of the engine made in installStandInEngine.
		ArrayList<CORERuleDefinition> rules = new CORERulesFileReader(new File(appDir, "cdisc-rules-engine/rules_list.json")).getCORERules();
		// Only the first rule is given Dataset sensitivity; ticking the record filter below should
		// then leave only the second rule selected.
		rules.get(0).setSensitivity("Dataset");
		props.setOnlyShowApplicableCORERulesForIGandVersion(false);
		props.setSelectedCORERulesById(new ArrayList<String>(Arrays.asList(rules.get(0).getCoreId(), rules.get(1).getCoreId())));
		// This handler waits for the dialog that holds a CORERulesFilterPanel, ticks record
		// sensitivity and presses OK.
		onDialog(d -> {
			CORERulesFilterPanel filter = find(d.getContentPane(), CORERulesFilterPanel.class);
			if (filter == null) return false;
			filter.recordSensitivityCheckBox.setSelected(true);
			for (AbstractButton b : allButtons(d.getContentPane())) {
				if (b.getText().equals("OK")) b.doClick();
			}
			return true;
		});
		// This handler waits for the selector list; pressing Filter opens the filter dialog, which
		// the first handler answers, and OK then closes the selector.
		onDialog(d -> {
			if (find(d.getContentPane(), JCheckBoxList.class) == null) return false;
			for (String text : new String[] {"Filter", "OK"}) {
				for (AbstractButton b : allButtons(d.getContentPane())) {
					if (b.getText().equals(text)) b.doClick();
				}
			}
			return true;
		});
		// Constructing the selector shows its dialog; the selection is read after both handlers
		// have closed it.
		assertEquals(Arrays.asList(rules.get(1).getCoreId()), new CORERulesSelector(rules).getSelectedCORERulesById());
	}

	@Test
	public void aClickedRuleIsTheSelection() {
		ArrayList<CORERuleDefinition> rules = new CORERulesFileReader(new File(appDir, "cdisc-rules-engine/rules_list.json")).getCORERules();
		props.setOnlyShowApplicableCORERulesForIGandVersion(false);
		// Without a prior selection, the click below must produce the whole selection.
		props.setSelectedCORERulesById(null);
		onDialog(d -> {
			JCheckBoxList list = find(d.getContentPane(), JCheckBoxList.class);
			if (list == null) return false;
			// The press lands 5 px inside the bounds of list row 2, so it picks the rule at index
			// 2.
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
