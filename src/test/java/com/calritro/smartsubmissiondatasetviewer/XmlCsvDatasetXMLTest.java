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
 * Dataset-XML files (-xml) in the viewer: tables through TableCreatorXML and SAXTableCreator,
 * SUPPAE merged back into AE.
 */
public class XmlCsvDatasetXMLTest {

	private OptionsProperties options = OptionsProperties.getInstance();

	@After
	public void resetOptions() {
		options.setShowRecordNumberInFirstColumn(false);
		options.setMoveSuppQualRecordsBackToParentDataset(false);
	}

	/** Record numbers come from data:ItemGroupDataSeq, which needs the namespace-aware parser. */
	@Test
	public void viewerShowsDatasetXMLWithRecordNumbersAndSuppAEMerged() throws Exception {
		options.setShowRecordNumberInFirstColumn(true);
		options.setMoveSuppQualRecordsBackToParentDataset(true);
		HashMap<String, JTable> tables = XmlCsvViewerSupport.view(options.XMLTYPE, "/samples/supp/define.xml",
				"/xmlcsv/dm.xml", "/samples/ae.xml", "/xmlcsv/suppae.xml");

		JTable dm = tables.get("DM");
		assertEquals(2, dm.getModel().getRowCount());
		assertEquals("Rec.#", dm.getModel().getColumnName(0));
		assertEquals("2", cell(dm, 1, "Rec.#"));
		assertEquals("M", cell(dm, 1, "SEX"));

		JTable ae = tables.get("AE");
		assertEquals(2, ae.getModel().getRowCount());
		assertEquals("1", cell(ae, 0, "Rec.#"));
		assertEquals("NAUSEA", cell(ae, 1, "AETERM"));
		assertNull(cell(ae, 1, "AESTDTC"));
		// SUPPAE's QVAL in the AETRTEM column of the AE row named by IDVAR/IDVARVAL
		assertEquals("Y", cell(ae, 0, "AETRTEM"));
		assertNull(cell(ae, 1, "AETRTEM"));
		assertEquals(1, tables.get("SUPPAE").getModel().getRowCount());
	}
}
