/*
 * Checks the web service options against a local Python server that WebStandIn starts once for the
 * class. Each test switches on options in the shared OptionsProperties and then reads results in
 * one of two ways. A cell is rendered through SDTMTableCellRenderer to read its tool tip, or a
 * one-row dataset is run through DataChecker to read the warnings written into its cells.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.DataChecker;
import com.calritro.smartsubmissiondatasetviewer.SDTMTableCellRenderer;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Options › Web Services against the stand-in server.
 */
public class WebServicesTest {

	private static OptionsProperties options = OptionsProperties.getInstance();

	/**
	 * Runs before any test so the service URL properties point at the local server; calling start
	 * from several classes starts only one server.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		WebStandIn.start();
	}

	/**
	 * The definition carries only a name, which is all the renderer and checker get to identify
	 * the variable.
	 */
	private static SDTMVariableASCIIValue cell(String name, String value) {
		CDISCVariableDefinition def = new CDISCVariableDefinition();
		def.setName(name);
		SDTMVariableASCIIValue v = new SDTMVariableASCIIValue(value);
		v.setCDISCVariableDefinition(def);
		return v;
	}

	/**
	 * Renders the value at row 0, column 0 of a throwaway 1×1 table, unselected and without focus,
	 * and returns the tool tip the renderer set.
	 */
	private static String toolTip(SDTMVariableASCIIValue value) {
		JTable table = new JTable(1, 1);
		return ((JComponent) new SDTMTableCellRenderer().getTableCellRendererComponent(table, value, false, false, 0, 0)).getToolTipText();
	}

	/** Checks one row with DataChecker and returns its cells. */
	private static Vector<SDTMVariableASCIIValue> check(String[] names, String[] values) {
		Vector<String> columns = new Vector<String>();
		Vector<SDTMVariableASCIIValue> row = new Vector<SDTMVariableASCIIValue>();
		for (int i = 0; i < names.length; i++) {
			columns.add(names[i]);
			row.add(cell(names[i], values[i]));
		}
		Vector<Vector<SDTMVariableASCIIValue>> data = new Vector<Vector<SDTMVariableASCIIValue>>();
		data.add(row);
		DataChecker checker = new DataChecker();
		// The dataset name is the first two letters of the first variable, for example VSTESTCD
		// gives VS and LBTESTCD gives LB; names and values must be the same length.
		checker.setDatasetName(names[0].substring(0, 2));
		checker.setProgressBarValidation(new JProgressBar());
		// Checks one row against the column names; the checker writes its messages into the cell
		// objects, which is why the row itself is returned.
		checker.checkDataRowVector(data, 1, columns);
		return row;
	}

	@Test
	public void testCodeCellShowsTestNameAndNCICode() {
		options.setUseCDISCCTWebServices(true);
		// With the CT lookup on, the tool tip of a test code cell is expected to carry the test
		// name and its NCI code.
		String tip = toolTip(cell("VSTESTCD", "SYSBP"));
		assertTrue(tip, tip.contains("Systolic Blood Pressure") && tip.contains("NCI: C25298"));
	}

	@Test
	public void wrongTestNameAndUnitAreCellWarnings() {
		options.setUseCDISCCTWebServicesTestName4TestCode(true);
		options.setUseUNITWebServices(true);
		Vector<SDTMVariableASCIIValue> row = check(new String[] { "VSTESTCD", "VSTEST", "VSORRESU" },
				new String[] { "SYSBP", "Systolic BP", "cm" });
		// The warnings are attached to the VSTEST and VSORRESU cells, not to the VSTESTCD cell
		// they are checked against.
		assertEquals("WARNING: Expected Test Name is 'Systolic Blood Pressure'", row.get(1).getErrorWarningMessage());
		assertEquals("WARNING: unit 'cm' is not a valid UNIT for Test Code 'SYSBP'", row.get(2).getErrorWarningMessage());
		// With the expected test name and a unit accepted for SYSBP, both cells are left without a
		// message.
		row = check(new String[] { "VSTESTCD", "VSTEST", "VSORRESU" }, new String[] { "SYSBP", "Systolic Blood Pressure", "mmHg" });
		assertNull(row.get(1).getErrorWarningMessage());
		assertNull(row.get(2).getErrorWarningMessage());
	}

	@Test
	public void loincCellShowsLOINCProperties() {
		options.setUseExtendedLOINCWebservices(true);
		String tip = toolTip(cell("LBLOINC", "2345-7"));
		assertTrue(tip, tip.contains("Glucose [Mass/volume] in Serum or Plasma") && tip.contains("MCnc (Mass concentration)")
				&& tip.contains("Example UCUM Units:</font> mg/dL"));
		// A code the server does not know still yields a tool tip, one that states the code is
		// invalid.
		assertTrue(toolTip(cell("LBLOINC", "9999-9")).contains("Invalid LOINC Code: 9999-9"));
	}

	@Test
	public void ucumFlagsStresnNotMatchingOrres() {
		options.setUseNLMUCUMConversionValidation(true);
		String[] names = { "LBTESTCD", "LBORRES", "LBORRESU", "LBSTRESN", "LBSTRESU" };
		// 100 mg/dL equals 1000 mg/L, which is 1 g/L, so a LBSTRESN of 2 is reported with the
		// expected value 1.0.
		Vector<SDTMVariableASCIIValue> row = check(names, new String[] { "GLUC", "100", "mg/dL", "2", "g/L" });
		assertTrue(row.get(3).getErrorWarningMessage(), row.get(3).getErrorWarningMessage().startsWith("ERROR: Invalid conversion: expected: 1.0"));
		row = check(names, new String[] { "GLUC", "100", "mg/dL", "1", "g/L" });
		assertNull(row.get(3).getErrorWarningMessage());
		// Units that cannot be converted into each other are not compared.
		row = check(names, new String[] { "GLUC", "100", "mg/dL", "5.5", "mmol/L" });
		assertNull(row.get(3).getErrorWarningMessage());
	}

	@Test
	public void medlinePlusLookupReachesStandIn() {
		// The returned page URL must start with the local server's address, which shows the lookup
		// used the overridden service URL.
		String page = new MedLinePlusLOINCWebservice().getLOINCInformation("2345-7");
		assertTrue(page, page.startsWith("http://127.0.0.1:") && page.endsWith("/medlineplus/2345-7.html"));
		// An unknown code yields null rather than a page.
		assertNull(new MedLinePlusLOINCWebservice().getLOINCInformation("0000-0"));
	}
}
