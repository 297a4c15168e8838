package com.calritro.smartsubmissiondatasetviewer;

import static com.calritro.smartsubmissiondatasetviewer.XmlCsvViewerSupport.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.HashMap;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * CSV files (-csv) in the viewer through TableCreatorCSV, with the settings of the CSV panel.
 */
public class XmlCsvCSVTest {

	private OptionsProperties options = OptionsProperties.getInstance();

	@After
	public void resetOptions() {
		options.setShowRecordNumberInFirstColumn(false);
		options.setCsvFieldDelimiter(null);
		options.setCsvFirstLineAreVariableNames(false);
		options.setCsvStringsInSingleOrDoubleQuotes(false);
		options.setMoveSuppQualRecordsBackToParentDataset(false);
	}

	@Test
	public void viewerShowsCSVTablesWithRecordNumbers() throws Exception {
		options.setShowRecordNumberInFirstColumn(true);
		options.setCsvFieldDelimiter(";");
		options.setCsvFirstLineAreVariableNames(true);
		options.setCsvStringsInSingleOrDoubleQuotes(true);
		HashMap<String, JTable> tables = XmlCsvViewerSupport.view(options.CSVTYPE, "/samples/define.xml",
				"/xmlcsv/dm.csv", "/xmlcsv/ae.csv");

		JTable dm = tables.get("DM");
		assertEquals(2, dm.getModel().getRowCount());
		assertEquals("2", cell(dm, 1, "Rec.#"));
		assertEquals("M", cell(dm, 1, "SEX"));
		assertEquals("P51Y", options.getSubjectInformationHashMap().get("S1-002").getAgeAtStudyStart());

		JTable ae = tables.get("AE");
		assertEquals(7, ae.getModel().getColumnCount());
		assertEquals("1", cell(ae, 0, "Rec.#"));
		// a quoted value keeps its delimiter
		assertEquals("HEADACHE; MILD", cell(ae, 0, "AETERM"));
		// the short second record is padded with an empty AESTDTC cell
		assertNull(cell(ae, 1, "AESTDTC"));
	}

	/** A SUPPAE record whose IDVAR is not an AE column is passed over; the records after it are still merged. */
	@Test
	public void suppAERecordsAfterAnUnknownIdvarAreMerged() throws Exception {
		options.setCsvFieldDelimiter(";");
		options.setCsvFirstLineAreVariableNames(true);
		options.setCsvStringsInSingleOrDoubleQuotes(true);
		options.setMoveSuppQualRecordsBackToParentDataset(true);
		HashMap<String, JTable> tables = XmlCsvViewerSupport.view(options.CSVTYPE, "/samples/supp/define.xml",
				"/xmlcsv/dm.csv", "/xmlcsv/ae.csv", "/xmlcsv/suppae.csv");
		assertEquals("Y", cell(tables.get("AE"), 0, "AETRTEM"));
		assertNull(cell(tables.get("AE"), 1, "AETRTEM"));
	}
}
