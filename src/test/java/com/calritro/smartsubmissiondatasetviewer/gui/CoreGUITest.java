package com.calritro.smartsubmissiondatasetviewer.gui;

import static org.junit.Assert.*;

import com.calritro.smartsubmissiondatasetviewer.corevalidation.CoreValidationTest;
import com.calritro.smartsubmissiondatasetviewer.corevalidation.RuleViolation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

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
		CoreValidationTest.installStandInEngine();
		gui = new GUI();
	}

	static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = GUI.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(gui, args);
	}

	@Test
	public void engineIsFoundUnderTheApplicationFolder() throws Exception {
		assertEquals(Boolean.TRUE, call("isCOREInstalled", new Class<?>[0]));
	}

	@Test
	public void noViolationsSaysSoAlsoWithoutARulesList() throws Exception {
		props.setUseLocalRulesCORE(false);
		props.setCoreRuleDefinitions(null);
		props.setSelectedCORERulesById(null);
		props.setCreateCOREExcelReport(false);
		final String[] shown = new String[1];
		CoreValidationTest.onDialog(d -> {
			JOptionPane pane = CoreValidationTest.find(d, JOptionPane.class);
			if (pane == null) return false;
			shown[0] = pane.getMessage().toString();
			d.dispose();
			return true;
		});
		call("showCOREValidationResultsAsJTable", new Class<?>[] {Vector.class}, new Vector<RuleViolation>());
		assertTrue(shown[0], shown[0].contains("No CORE violations were found"));
	}

	@Test
	public void localRulesDisableTheRulesSelection() throws Exception {
		Field f = GUI.class.getDeclaredField("coreRulesSelectionButton");
		f.setAccessible(true);
		JButton button = (JButton) f.get(gui);
		button.setEnabled(true);
		// Choose "Own custom data quality rule(s)", then cancel the file chooser.
		CoreValidationTest.onDialog(d -> {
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
		call("performRuleSetSelection", new Class<?>[0]);
		assertTrue(props.isUseLocalRulesCORE());
		assertFalse(button.isEnabled());
		props.setUseLocalRulesCORE(false);
	}
}
