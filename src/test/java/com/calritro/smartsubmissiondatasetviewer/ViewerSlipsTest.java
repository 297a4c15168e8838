/*
 * Checks the define.xml metadata steps and the cell information the viewer builds on. SAX and
 * VTDDefineParser runs read sample define files, and some tests first rewrite a sample into a
 * temporary file to get a variant the samples lack. A table helper builds JTables of
 * SDTMVariableASCIIValue cells for the exposure date generator. Every test shares the
 * OptionsProperties singleton, so each one sets the define version or flags it needs before
 * parsing, and the SUPP merge flag is reset in a finally block.
 */
package com.calritro.smartsubmissiondatasetviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * Metadata and cell-information steps the viewer rests on.
 */
public class ViewerSlipsTest {

	/**
	 * The singleton is the same object the parsers and generator read, so any value set here stays
	 * set for later tests in the same JVM.
	 */
	static OptionsProperties props = OptionsProperties.getInstance();

	/**
	 * Parses the sample with DefineXMLFastDefaultHandler and returns the version that handler
	 * recorded.
	 */
	private String defineVersionOf(String sample) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX report namespace URIs and local names rather than prefixed
		// names, so the handler is fed as in the other parse below.
		spf.setNamespaceAware(true);
		DefineXMLFastDefaultHandler handler = new DefineXMLFastDefaultHandler();
		// ViewerCreatorTest.sample resolves a sample path to a File; the tests below also call
		// toPath on what it returns.
		spf.newSAXParser().parse(ViewerCreatorTest.sample(sample), handler);
		return handler.getDefineVersion();
	}

	/** MetaDataVersion is an ODM element, so the define version is found for 1.0, 2.0 and 2.1. */
	@Test
	public void detectsTheDefineVersion() throws Exception {
		assertEquals("2.1.0", defineVersionOf("define.xml"));
		assertEquals("2.0.0", defineVersionOf("define20/define.xml"));
		assertEquals("1.0.0", defineVersionOf("define10/define.xml"));
	}

	/** A define.xml 1.0 gives its standard name and version from the def 1.0 namespace. */
	@Test
	public void readsTheStandardOfADefine10() throws Exception {
		props.setDefineVersion(props.define_version_1);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		DefineXMLFastDefaultHandler handler = new DefineXMLFastDefaultHandler();
		spf.newSAXParser().parse(ViewerCreatorTest.sample("define10/define.xml"), handler);
		// Name and version are joined with one space, so the expected "SDTM-IG 3.2" checks both
		// getters in one assertion.
		assertEquals("SDTM-IG 3.2", handler.getStandardName() + " " + handler.getStandardVersion());
	}

	/** Every variable of a dataset gets the dataset's class, and a where clause keeps all its RangeChecks. */
	@Test
	public void laterVariablesAndRangeChecksAreRead() throws Exception {
		// The whole sample is read as UTF-8 text so it can be edited as a string and written back
		// out.
		String define = new String(Files.readAllBytes(ViewerCreatorTest.sample("supp/define.xml").toPath()), "UTF-8");
		// A second RangeCheck with IDVAR EQ AESEQ is inserted straight after the one whose
		// CheckValue is AETRTEM, so that where clause should hold two checks; if the marker text
		// were absent, replace would change nothing and the count would be 1.
		define = define.replace("<CheckValue>AETRTEM</CheckValue></RangeCheck>", "<CheckValue>AETRTEM</CheckValue></RangeCheck>"
				+ "<RangeCheck SoftHard=\"Soft\" def:ItemOID=\"IT.SUPPAE.IDVAR\" Comparator=\"EQ\"><CheckValue>AESEQ</CheckValue></RangeCheck>");
		// The edited text goes to a temporary file because VTDDefineParser takes a File.
		File f = File.createTempFile("define", ".xml");
		Files.write(f.toPath(), define.getBytes("UTF-8"));
		props.setDefineVersion(props.define_version_2_1);
		String found = "";
		// One pass over all parsed definitions builds a single string, so a second AETERM would
		// add another "EVENTS; " and fail the comparison.
		for (CDISCVariableDefinition def : new VTDDefineParser(f).parseDefineFile()) {
			if (def.getName().equals("AETERM")) found += def.getDefClass() + "; ";
			// Only the where clause of the first value list item of QVAL is counted; get(0) throws
			// if QVAL has no value list items.
			if (def.getName().equals("QVAL")) found += def.getValueList().getValueListItemVector().get(0).getWhereClause().getRangeChecksVector().size();
		}
		assertEquals("EVENTS; 2", found);
	}

	/** A SUPP variable joins its parent also when the parent's variables come last. */
	@Test
	public void nonStandardVariableJoinsAParentListedLast() throws Exception {
		String define = new String(Files.readAllBytes(ViewerCreatorTest.sample("supp/define.xml").toPath()), "UTF-8");
		// The search text includes the sample's three-space indent, so the cut starts at the
		// beginning of the AE block's line.
		int aeStart = define.indexOf("   <ItemGroupDef OID=\"IG.AE\"");
		// The end offset covers the closing tag plus one line feed ("</ItemGroupDef>\n" is 16
		// characters), so the removed block leaves no stray line behind.
		int aeEnd = define.indexOf("</ItemGroupDef>", aeStart) + "</ItemGroupDef>\n".length();
		String ae = define.substring(aeStart, aeEnd);
		// With AE removed, the SUPPAE group's end is looked for in the shortened text.
		define = define.substring(0, aeStart) + define.substring(aeEnd);
		int suppEnd = define.indexOf("</ItemGroupDef>", define.indexOf("IG.SUPPAE")) + "</ItemGroupDef>\n".length();
		// AE is put back directly after the SUPPAE group, so the parent's variables now come after
		// its supplemental qualifiers.
		define = define.substring(0, suppEnd) + ae + define.substring(suppEnd);
		File f = File.createTempFile("define", ".xml");
		Files.write(f.toPath(), define.getBytes("UTF-8"));
		props.setDefineVersion(props.define_version_2_1);
		// The merge option is what makes the parser attach SUPP variables to their parent; the
		// finally block turns it off again for the other tests.
		props.setMoveSuppQualRecordsBackToParentDataset(true);
		try {
			Vector<CDISCVariableDefinition> defs = new VTDDefineParser(f).parseDefineFile();
			// The merged qualifier is expected as the very last definition, carrying the parent's
			// dataset OID instead of the SUPPAE one.
			CDISCVariableDefinition last = defs.lastElement();
			assertEquals("AETRTEM", last.getName());
			assertEquals("IG.AE", last.getDatasetOID());
		} finally {
			props.setMoveSuppQualRecordsBackToParentDataset(false);
		}
	}

	/**
	 * Builds a named table whose model matches the viewer's layout: column 0 is "Rec.#", followed
	 * by the given columns, and every cell is an SDTMVariableASCIIValue.
	 */
	private static JTable table(String name, String[] columns, String[]... rows) {
		Vector<String> names = new Vector<String>();
		names.add("Rec.#");
		for (String c : columns) names.add(c);
		Vector<Vector<SDTMVariableASCIIValue>> data = new Vector<Vector<SDTMVariableASCIIValue>>();
		for (int r = 0; r < rows.length; r++) {
			Vector<SDTMVariableASCIIValue> row = new Vector<SDTMVariableASCIIValue>();
			// Record numbers are 1-based strings: the first row gets "1".
			row.add(new SDTMVariableASCIIValue("" + (r + 1)));
			for (String v : rows[r]) row.add(new SDTMVariableASCIIValue(v));
			data.add(row);
		}
		JTable table = new JTable(new DefaultTableModel(data, names));
		// The name is the domain, which is how XmlCsvViewerSupport.collect keys the viewer's own
		// tables.
		table.setName(name);
		return table;
	}

	/** USUBJID is found by name, not at column 2, which holds DOMAIN after the record number. */
	@Test
	public void exposureDatesFollowTheUsubjidColumn() {
		// Clears subject information left on the shared singleton by earlier tests.
		props.setSubjectInformationHashMap(null);
		JTable dm = table("DM", new String[] {"STUDYID", "DOMAIN", "USUBJID"}, new String[] {"S1", "DM", "S1-001"});
		// Both EX records belong to one subject, and the second has both the earlier start and the
		// later end, so the expected texts show the minimum start and maximum end rather than the
		// first or last row.
		JTable ex = table("EX", new String[] {"STUDYID", "DOMAIN", "USUBJID", "EXSTDTC", "EXENDTC"},
				new String[] {"S1", "EX", "S1-001", "2024-01-15", "2024-01-20"},
				new String[] {"S1", "EX", "S1-001", "2024-01-10T08:30", "2024-01-25"});
		ShowDateOfFirstLastExposureGenerator generator = new ShowDateOfFirstLastExposureGenerator(dm, ex);
		generator.createDateOfFirstLastExposureDM(generator.DATEOFFIRSTANDLASTEXPOSURE);
		// Column 3 is USUBJID (0 Rec.#, 1 STUDYID, 2 DOMAIN), so the comments are read from the DM
		// subject cell.
		Vector<String> comments = ((SDTMVariableASCIIValue) dm.getModel().getValueAt(0, 3)).getComments();
		assertEquals(2, comments.size());
		// Each comment is also the assertion message so a failure shows the actual text; the
		// expected start has seconds appended to the EX value's hours and minutes.
		assertTrue(comments.get(0), comments.get(0).startsWith("First date of study treatment exposure = 2024-01-10T08:30:00"));
		assertTrue(comments.get(1), comments.get(1).startsWith("Last date of study treatment exposure = 2024-01-25:"));
	}
}
