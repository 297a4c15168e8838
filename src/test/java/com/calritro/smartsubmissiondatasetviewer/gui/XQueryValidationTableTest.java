package com.calritro.smartsubmissiondatasetviewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.calritro.smartsubmissiondatasetviewer.xqueryvalidation.XQueryValidation;
import com.calritro.smartsubmissiondatasetviewer.xqueryvalidation.XQueryValidationTest;

/**
 * The table window shows the messages of an XQuery validation run as the main window hands them on.
 */
public class XQueryValidationTableTest {

	private JTable table;

	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	private void show(String messages) throws Exception {
		XQueryValidationTable xqTable = new XQueryValidationTable();
		xqTable.setValidationResultXML("<XQueryValidationMessages CreationDateTime=\"2024-01-01T00:00:00Z\">"
				+ messages + "</XQueryValidationMessages>");
		SwingUtilities.invokeAndWait(() -> xqTable.create());
		for (Frame f : Frame.getFrames()) if (table == null && f.isDisplayable()) table = find(f);
	}

	private static JTable find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable) return (JTable) child;
			if (child instanceof Container && find((Container) child) != null) return find((Container) child);
		}
		return null;
	}

	/** The Saxon run's messages for ae.xml appear as one row: rule, type, dataset, variable, record. */
	@Test
	public void showsValidationResults() throws Exception {
		XQueryValidation validation = new XQueryValidation();
		validation.setLoadedDatasets(XQueryValidationTest.ae());
		validation.runXQuery(XQueryValidationTest.rule("XQ-AE-1"), XQueryValidationTest.DEFINE);
		show(validation.getMessagesAsXML().replace("<messages>", "").replace("</messages>", ""));
		assertEquals(1, table.getRowCount());
		assertEquals("XQ-AE-1", table.getValueAt(0, 0));
		assertEquals("error", table.getValueAt(0, 1));
		assertEquals("AE", table.getValueAt(0, 2));
		assertEquals("AESTDTC", table.getValueAt(0, 3));
		assertEquals(2, table.getValueAt(0, 4));
	}

	/** A message with quotes and a semicolon stays one field of the CSV export. */
	@Test
	public void csvExportKeepsQuotesInsideTheirField() throws Exception {
		show("<error rule=\"R\" dataset=\"AE\">AETERM is \"X\"; not coded</error>");
		File csv = new File(Files.createTempDirectory("xqcsv").toFile(), "messages.csv");
		CoreGUITest.saveThrough((JFrame) SwingUtilities.getWindowAncestor(table), "Store messages to file as CSV", csv);
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("\"AETERM is \"\"X\"\"; not coded\""));
	}

	/** Sorting on "Record #" orders the records as numbers. */
	@Test
	public void sortsRecordNumbersNumerically() throws Exception {
		show("<error rule=\"R\" recordnumber=\"10\">a</error><error rule=\"R\" recordnumber=\"9\">b</error>");
		SwingUtilities.invokeAndWait(() -> table.getRowSorter().toggleSortOrder(4));
		assertEquals(9, table.getValueAt(0, 4));
	}

	/** A define-level message's empty Record # cell shows nothing, not the variable painted before it. */
	@Test
	public void emptyCellShowsNoText() throws Exception {
		show("<error rule=\"R\" variable=\"SEX\">a</error>");
		table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3);
		JLabel label = (JLabel) table.prepareRenderer(table.getCellRenderer(0, 4), 0, 4);
		assertNull(label.getText());
		assertNull(label.getToolTipText());
	}
}
