/*
 * Tests the CDISC Library client, the CT version chooser, the library information attached to a
 * variable, and the discrepancy checks, all against the HTTP server that WebStandIn starts once
 * per class. Before each test, setUp puts the shared options back to a known state: an API key,
 * SDTMIG 3.3, Define-XML 2.1, an empty codelist cache, and library tooltips and CT checks switched
 * on. The variable helper builds a definition and runs the three library steps in a fixed order:
 * add information, check the variable, then check the codelist. The discrepancies helper turns the
 * result into text the assertions compare.
 */
package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.CodeListItem;
import com.calritro.smartsubmissiondatasetviewer.gui.CDISCLibraryCTVersionChooser;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.webservices.WebStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Options › CDISC Library against the stand-in server.
 */
public class WebCDISCLibraryTest {

	/**
	 * Options live in one singleton that the client and definitions read, so setUp must run before
	 * each test to undo changes made by earlier tests.
	 */
	private static OptionsProperties options = OptionsProperties.getInstance();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Started once for the class; every test here talks to this server.
		WebStandIn.start();
	}

	@Before
	public void setUp() {
		options.setCdiscLibraryAPIKey("stand-in-api-key");
		options.setCdiscImplementationGuide("SDTMIG");
		options.setCdiscImplementationGuideVersion("3.3");
		options.setDefineVersion(options.define_version_2_1);
		// Cached codelists would otherwise answer for a CT version fetched by an earlier test.
		options.getCdiscLibraryCodeLists().clear();
		options.setShowCDISCLibraryToolTipsOnVariables(true);
		options.setCheckCDISCCTCDISCLibrary(true);
	}

	@Test
	public void testConnectionNeedsKey() {
		// The same client call gives 200 with the key set in setUp and 401 once the key is null.
		assertEquals(200, new BasicCDISCLibraryClient().testConnection());
		options.setCdiscLibraryAPIKey(null);
		assertEquals(401, new BasicCDISCLibraryClient().testConnection());
	}

	/** The chooser lists the CT versions of the preselected model (SEND here), not those of SDTM. */
	@Test
	public void chooserListsCTVersionsOfPreselectedModel() {
		options.setCdiscImplementationGuide("SENDIG");
		final ArrayList<String> listed = new ArrayList<String>();
		// The timer fires on the event thread every 300 ms. The assertions come after the
		// chooser's constructor, so the test depends on the timer reading the list, choosing an
		// entry and closing the dialog before that constructor returns.
		Timer timer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JList<?> versions = findVersionsList((Container) w);
					for (int i = 0; i < versions.getModel().getSize(); i++) {
						listed.add((String) versions.getModel().getElementAt(i));
					}
					// An entry is selected before the dialog is disposed, so getSelectedCTVersion
					// has a value to return.
					versions.setSelectedIndex(0);
					w.dispose();
					((Timer) e.getSource()).stop();
				}
			}
		});
		// The timer has to be running before the chooser opens its dialog.
		timer.start();
		CDISCLibraryCTVersionChooser chooser = new CDISCLibraryCTVersionChooser();
		assertEquals("[sendct-2023-12-15]", listed.toString());
		assertEquals("sendct-2023-12-15", chooser.getSelectedCTVersion());
	}

	/**
	 * Depth-first search for the first non-empty JList whose first entry contains "ct-", skipping
	 * any other lists; it returns null when there is none, and the caller then throws on getModel.
	 */
	private static JList<?> findVersionsList(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JList && ((JList<?>) child).getModel().getSize() > 0
					&& String.valueOf(((JList<?>) child).getModel().getElementAt(0)).contains("ct-")) {
				return (JList<?>) child;
			}
			if (child instanceof Container) {
				JList<?> found = findVersionsList((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a DM/AE-style definition with the given codelist values. The three calls below run in
	 * this order so each later check has the library information fetched by the first.
	 */
	private static CDISCVariableDefinition variable(String domain, String name, String label, String nciCode, String... items) {
		CDISCVariableDefinition def = new CDISCVariableDefinition();
		def.setDomain(domain);
		def.setDatasetName(domain);
		def.setName(name);
		def.setDefLabel(label);
		def.setAssociatedCodeListNCICode(nciCode);
		Vector<CodeListItem> codeListItems = new Vector<CodeListItem>();
		for (String item : items) {
			codeListItems.add(new CodeListItem(item));
		}
		def.setCodeListItems(codeListItems);
		def.addCDISCLibraryInformation();
		def.checkCDISCVariableAgainstCDISCLibrary();
		def.checkAgainstCDISCLibraryCodeListInformation();
		return def;
	}

	/**
	 * Writes one line per discrepancy as "description / expected"; an expected value of null
	 * prints as "null".
	 */
	private static String discrepancies(CDISCVariableDefinition def) {
		String s = "";
		for (CDISCVariableCDISCLibraryDiscrepancy d : def.getCDISCLibraryDiscrepancyList()) {
			s += d.getDiscrepancyDescription() + " / " + d.getExpectedValue() + "\n";
		}
		return s;
	}

	/** The define's CT version is a bare date, the chooser's a package id: both name the same package. */
	@Test
	public void libraryInformationAndDiscrepanciesOnVariable() {
		// Both passes assert the same text, which names sdtmct-2023-12-15, so a bare date and a
		// package id must resolve to the same package.
		for (String ctVersion : new String[] { "2023-12-15", "sdtmct-2023-12-15" }) {
			options.setCdiscCTVersion(ctVersion);
			// The cache is emptied between passes so the second form is looked up on its own
			// instead of being served from the first pass.
			options.getCdiscLibraryCodeLists().clear();
			CDISCVariableDefinition def = variable("DM", "SEX", "Gender", "C66731", "F", "M", "X");
			String tip = def.getCDISCVariableToolTip();
			assertTrue(tip, tip.contains("CDISC Library information:") && tip.contains("<b>Core</b>: Req"));
			assertEquals("Incorrect Label 'Gender' / Sex\n"
					+ "Required variable set as non-mandatory / Define.xml Mandatory='Yes'\n"
					+ "Define.xml codeList C66731 contains the value: [X] that could not be found in the CDISC Library CodeList version sdtmct-2023-12-15 and that was not defined as an extended value in the define.xml / null\n",
					discrepancies(def));
		}
	}

	/** In Define-XML 2.1 each codelist is checked against its own CT version, also when another version is cached. */
	@Test
	public void codeListIsCheckedAgainstItsOwnCTVersion() {
		// The options name the 2023-12-15 package, but each definition carries its own codelist
		// version. Only the 2023-09-29 pass adds a line, so UNDIFFERENTIATED is accepted in one
		// version and reported in the other.
		options.setCdiscCTVersion("sdtmct-2023-12-15");
		String found = "";
		for (String version : new String[] { "2023-12-15", "2023-09-29" }) {
			CDISCVariableDefinition def = new CDISCVariableDefinition();
			def.setName("SEX");
			def.setAssociatedCodeListNCICode("C66731");
			def.setAssociatedCodeListVersion(version);
			Vector<CodeListItem> codeListItems = new Vector<CodeListItem>();
			codeListItems.add(new CodeListItem("UNDIFFERENTIATED"));
			def.setCodeListItems(codeListItems);
			def.checkAgainstCDISCLibraryCodeListInformation();
			found += discrepancies(def);
		}
		assertEquals("Define.xml codeList C66731 contains the value: [UNDIFFERENTIATED] that could not be found in the CDISC Library CodeList version sdtmct-2023-09-29 and that was not defined as an extended value in the define.xml / null\n", found);
	}

	/** A variable label is kept whole where the XML parser hands its text over in pieces. */
	@Test
	public void variableLabelKeepsItsSpaces() {
		CDISCLibraryVariableDefinition variable = new CDISCLibraryVariableDefinition();
		CDISCLibraryCDISCVariableXMLParser parser = new CDISCLibraryCDISCVariableXMLParser(
				"<datasetVariable><name>LBTEST</name><label>Lab Test &amp; Examination Name</label></datasetVariable>");
		parser.setCDISCLibraryVariableDefinition(variable);
		parser.parse();
		assertEquals("Lab Test & Examination Name", variable.getLabel());
	}

	/** A codelist the library does not have (404) gives no discrepancy and no failure. */
	@Test
	public void unknownCodeListIsSkipped() {
		options.setCdiscCTVersion("sdtmct-2023-12-15");
		// C99999 still yields the wrong-codelist discrepancy, with C66731 as the expected code,
		// but no value discrepancy, because the unknown codelist is skipped.
		CDISCVariableDefinition def = variable("DM", "SEX", "Sex", "C99999", "F", "M");
		assertEquals("Incorrect CDISC/NCI codelist assigned:C99999 / C66731\n"
				+ "Required variable set as non-mandatory / Define.xml Mandatory='Yes'\n", discrepancies(def));
	}

	/** A variable the IG lacks is taken from the model's GeneralObservations class. */
	@Test
	public void modelClassFallback() {
		// No codelist code and no items, so only the variable lookup matters here.
		CDISCVariableDefinition def = variable("AE", "AESTDTC", "Start Date/Time of Adverse Event", null);
		assertEquals("Start Date/Time of Observation", def.getCDISCLibraryVariableDefinition().getLabel());
	}
}
