/*
 * Tests of the viewer's menu bar (CDISCTableMenuBar), run either on the four small tables built in
 * setUp or on sample files opened with MenuBarTestSupport.load. Every test first queues its dialog
 * answers with v.answer and then calls v.click. The click runs doClick through invokeAndWait, so
 * it blocks while a modal dialog is open, and the support's driver thread feeds the queued answers
 * to the non-plain dialogs in order. Plain messages are only recorded, and tests check them
 * through lastMessage or messages. The OptionsProperties singleton outlives a test, so tests that
 * change it restore it in a finally block.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.gantt.GanttCategoryDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;

/**
 * Drives the viewer's menu items (CDISCTableMenuBar) on a small viewer.
 */
public class MenuBarViewerTest {

	/**
	 * A fresh support object is built for each test, so queued answers, recorded messages and
	 * tables never carry over from one test to the next.
	 */
	private MenuBarTestSupport v;
	/**
	 * View column 0 of each table is the "Rec.#" column added by addTable, so AE's AETERM is
	 * column 5, AESTDTC 6, AESTDY 7 and AEENDY 8, and DM's USUBJID is column 3.
	 */
	private JTable dm, ae, vs;

	@Before
	public void setUp() throws Exception {
		v = new MenuBarTestSupport();
		// DM rows get record numbers 1 to 3; the RFSTDTC and RFENDTC values are the ones the
		// timespan chart test uses for an AE that has no end day.
		dm = v.addTable("DM", new String[] {"STUDYID", "DOMAIN", "USUBJID", "RFSTDTC", "AGE", "SEX", "RFENDTC"}, new String[][] {
				{"STUDY1", "DM", "S1-001", "2024-01-10", "34", "F", "2024-03-10"},
				{"STUDY1", "DM", "S1-002", "2024-01-12", "51", "M", "2024-03-12"},
				{"STUDY1", "DM", "S1-003", "2024-01-11", "40", "F", "2024-03-11"}});
		// The fourth AE row has the unparsable AESTDY "x", which the number filters leave out and
		// the timespan chart reports as a bad start day.
		ae = v.addTable("AE", new String[] {"STUDYID", "DOMAIN", "USUBJID", "AESEQ", "AETERM", "AESTDTC", "AESTDY", "AEENDY"}, new String[][] {
				{"STUDY1", "AE", "S1-001", "1", "HEADACHE", "2024-01-15", "5", "9"},
				{"STUDY1", "AE", "S1-002", "1", "NAUSEA", "2024-01-20", "8", "12"},
				{"STUDY1", "AE", "S1-001", "2", "NAUSEA", "2024-02-01", "22", "30"},
				{"STUDY1", "AE", "S1-003", "1", "RASH", "2024-01-05", "x", "3"}});
		// The first two VS rows have an empty VSDTC; only rows 2 and 3 are dated, and those are
		// the rows the scatterplot test selects.
		vs = v.addTable("VS", new String[] {"USUBJID", "VSDTC", "VSSTRESN"}, new String[][] {
				{"S1-001", "", "1"}, {"S1-001", "", "2"}, {"S1-001", "2024-01-10", "120"}, {"S1-002", "2024-01-11", "130"}});
		// The MBGRPID "G1" matches the MSGRPID of the MS table added in
		// relatedRecordsOfAnMBRecord.
		v.addTable("MB", new String[] {"STUDYID", "DOMAIN", "USUBJID", "MBGRPID"}, new String[][] {
				{"STUDY1", "MB", "S1-001", "G1"}});
		// These definitions set the dialog each variable gets: a list of values for AETERM, date
		// spinners for AESTDTC and JNumberFields for AESTDY, as the filter tests below expect.
		v.def("AE", "AETERM", "text");
		v.def("AE", "AESTDTC", "date");
		v.def("AE", "AESTDY", "float");
		// Ages are ISO 8601 durations in years here; one test later changes a subject to "P6M".
		String[][] subjects = {{"S1-001", "2024-01-10", "P34Y"}, {"S1-002", "2024-01-12", "P51Y"}, {"S1-003", "2024-01-11", "P40Y"}};
		// The subjects must be in the map before start(), which copies its sorted keys into the
		// bar's USUBJID vector.
		for (String[] s : subjects) {
			SubjectInformation si = new SubjectInformation(s[0], s[1], null);
			si.setAgeAtStudyStart(s[2]);
			v.subjects.put(s[0], si);
		}
		// AE (index 1) is selected by default, so Tools items that act on the selected tab work on
		// AE unless a test picks another tab.
		v.start();
		v.tabs.setSelectedIndex(1);
	}

	@After
	public void tearDown() {
		// stop ends the driver loop and disposes every window, including viewer windows opened by
		// load and chart frames.
		v.stop();
	}

	/**
	 * Adds each matching element to the existing selection. listIndex counts the JLists of the
	 * dialog depth first, so 1 is the second list, as used for the DM variable list.
	 */
	private static void selectInList(JOptionPane pane, int listIndex, String value) {
		JList<?> list = MenuBarTestSupport.find((Container) pane, JList.class, listIndex);
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).toString().equals(value))
				list.addSelectionInterval(i, i);
	}

	/** Filter on variable value, unique values, picking value. */
	private void valueFilter(String column, String value) throws Exception {
		// Three answers in order: the variable list, a dialog pressed with OK (the unique values
		// choice, per the method comment), then the value list.
		v.answer(p -> { selectInList(p, 0, column); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> MenuBarTestSupport.press(p, 0));
		v.answer(p -> { selectInList(p, 0, value); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "Filter on variable value");
	}

	private void recordFilter(String text) throws Exception {
		// The text uses the field's own syntax, for example "1-2" for records 1 to 2 or "99" for a
		// single record.
		v.answer(p -> { MenuBarTestSupport.find((Container) p, JIntegerRangeField.class, 0).setText(text); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "Filter on record numbers");
	}

	@Test
	public void sortTableDescending() throws Exception {
		// The sort dialog needs the variable moved into the sort keys with "Add >>" before OK;
		// selecting it alone is not enough.
		v.answer(p -> {
			selectInList(p, 0, "AESTDTC");
			MenuBarTestSupport.click(p, "Add >>");
			MenuBarTestSupport.press(p, 0);
		});
		// The second radio button of the next dialog is the one that yields descending order, as
		// the asserts show.
		v.answer(p -> { MenuBarTestSupport.find((Container) p, javax.swing.JRadioButton.class, 1).setSelected(true); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "Sort table");
		// Descending by AESTDTC puts 2024-02-01 (row 3 before sorting) first and 2024-01-05 (RASH)
		// last.
		assertEquals("2024-02-01", ae.getValueAt(0, 6).toString());
		assertEquals("2024-01-05", ae.getValueAt(3, 6).toString());
	}

	/** A float column is sorted in numeric order also when an unparsable value lies between the numbers. */
	@Test
	public void sortFloatColumnAroundAnUnparsableValue() throws Exception {
		// Each cell was given its own definition by addTable, so every row has to be set to float
		// separately.
		for (int r = 0; r < 4; r++)
			((SDTMVariableASCIIValue) ae.getModel().getValueAt(r, 8)).getSdtmVariableDefinition().setDataType("float");
		// The "x" shares row 1's float definition, so it is sorted as a float value. The AEENDY
		// values 9, x, 30 and 3 must come out as 3, 9, 30, x, with the unparsable value last.
		SDTMVariableASCIIValue x = new SDTMVariableASCIIValue("x");
		x.setCDISCVariableDefinition(((SDTMVariableASCIIValue) ae.getModel().getValueAt(1, 8)).getSdtmVariableDefinition());
		ae.getModel().setValueAt(x, 1, 8);
		v.answer(p -> {
			selectInList(p, 0, "AEENDY");
			MenuBarTestSupport.click(p, "Add >>");
			MenuBarTestSupport.press(p, 0);
		});
		v.answer(p -> MenuBarTestSupport.press(p, 0));
		v.click("Tools", "Sort table");
		assertEquals("[3, 9, 30, x]", java.util.Arrays.toString(new String[] {ae.getValueAt(0, 8).toString(),
				ae.getValueAt(1, 8).toString(), ae.getValueAt(2, 8).toString(), ae.getValueAt(3, 8).toString()}));
	}

	/** Filter on a variable with a code list (SEX in define.xml) and its undo, on the samples. */
	@Test
	public void codeListFilterAndUndoOnTheSamples() throws Exception {
		// load also points v.bar at the loaded window's menu bar, so the clicks below act on that
		// window. The view of its first tab is the sample DM table.
		JTable dmSample = (JTable) ((JScrollPane) v.load("define.xml", "dm.json", "ae.json").getComponentAt(0)).getViewport().getView();
		// Only two answers are queued here, not the three of valueFilter: a code list variable
		// goes straight from the variable list to its values.
		v.answer(p -> { selectInList(p, 0, "SEX"); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> { selectInList(p, 0, "M"); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "Filter on variable value");
		assertEquals(1, dmSample.getRowCount());
		assertEquals("S1-002", dmSample.getValueAt(0, 2).toString());
		v.answer(p -> MenuBarTestSupport.press(p, 0));
		v.click("Tools", "Undo last applied filter");
		// Undo brings back the two rows that were there before the filter.
		assertEquals(2, dmSample.getRowCount());
	}

	/** A hidden column stays 5 pixels wide also in a window wider than the table. */
	@Test
	public void hideColumnOnTheSamples() throws Exception {
		JTable dmSample = (JTable) ((JScrollPane) v.load("define.xml", "dm.json").getComponentAt(0)).getViewport().getView();
		v.answer(p -> {
			// "Display all" is a button inside the dialog's message. The seventh entry of the
			// JCheckBoxList is then unchecked, and that entry matches column 6 of the table.
			MenuBarTestSupport.click(p, "Display all");
			MenuBarTestSupport.find((Container) p, JCheckBoxList.class, 0).getModel().getElementAt(6).setSelected(false);
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Hide/Display columns");
		// Validating on the event thread makes the layout assign column widths before they are
		// read.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(dmSample).validate());
		assertEquals(5, dmSample.getColumnModel().getColumn(6).getWidth());
		assertTrue(dmSample.getColumnModel().getColumn(5).getWidth() > 5);
	}

	@Test
	public void cancelledValueFilterChangesNothing() throws Exception {
		v.answer(p -> { selectInList(p, 0, "AETERM"); MenuBarTestSupport.press(p, 0); });
		// Cancelling the second dialog ends the action, so the third answer is never used and
		// stays queued until this test's support object is discarded.
		v.answer(p -> MenuBarTestSupport.press(p, JOptionPane.CANCEL_OPTION));
		v.answer(p -> { selectInList(p, 0, "RASH"); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "Filter on variable value");
		assertEquals(4, ae.getRowCount());
	}

	@Test
	public void dateFilter() throws Exception {
		// From 2024-01-10 to 2024-01-25, the AE dates 2024-01-15 and 2024-01-20 fall inside, while
		// 2024-02-01 and 2024-01-05 do not, which gives 2 rows.
		v.answer(p -> { selectInList(p, 0, "AESTDTC"); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> {
			MenuBarTestSupport.find((Container) p, javax.swing.JSpinner.class, 0).setValue(java.sql.Date.valueOf("2024-01-10"));
			MenuBarTestSupport.find((Container) p, javax.swing.JSpinner.class, 1).setValue(java.sql.Date.valueOf("2024-01-25"));
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on variable value");
		assertEquals(2, ae.getRowCount());
	}

	@Test
	public void numberFilter() throws Exception {
		// Of the AESTDY values 5, 8, 22 and x, only 8 equals 8.0, which leaves the NAUSEA row of
		// S1-002.
		v.answer(p -> { selectInList(p, 0, "AESTDY"); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> { MenuBarTestSupport.find((Container) p, JNumberField.class, 0).setText("8.0"); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "Filter on variable value");
		assertEquals(1, ae.getRowCount());
		assertEquals("NAUSEA", ae.getValueAt(0, 5).toString());
	}

	/**
	 * Dispatching KEY_TYPED events, unlike setText, goes through the field's key handling, so
	 * characters the field refuses never reach its text.
	 */
	private static void type(JNumberField field, String keys) {
		field.setText("");
		for (char c : keys.toCharArray())
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	/** Keystrokes leaving no number are refused; a bare sign reads as 0 and "9.e" as 9. */
	@Test
	public void numberRangeFilterOfTypedBounds() throws Exception {
		v.answer(p -> { selectInList(p, 0, "AESTDY"); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> {
			// The second radio button switches to a range; JNumberField 1 holds the minimum and 2
			// the maximum.
			MenuBarTestSupport.find((Container) p, javax.swing.JRadioButton.class, 1).doClick();
			type(MenuBarTestSupport.find((Container) p, JNumberField.class, 1), "-");
			JNumberField max = MenuBarTestSupport.find((Container) p, JNumberField.class, 2);
			// Per the method comment, the refused keystrokes and the Delete at caret 0 leave a
			// maximum that reads as 9, and the bare "-" minimum reads as 0.
			type(max, "e9..e");
			max.setCaretPosition(0);
			max.dispatchEvent(new KeyEvent(max, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on variable value");
		// Between 0 and 9, AESTDY keeps 5 and 8 but drops 22 and x, which gives 2 rows.
		assertEquals(2, ae.getRowCount());
	}

	/** An excluded range is described as its complement: below the minimum or above the maximum. */
	@Test
	public void excludedRangeFiltersAreDescribedAsTheirComplement() throws Exception {
		// With an integer definition, AEENDY gets JIntegerFields instead of JNumberFields, as the
		// second answer below expects.
		v.def("AE", "AEENDY", "integer");
		v.answer(p -> { selectInList(p, 0, "AESTDY"); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> {
			MenuBarTestSupport.find((Container) p, javax.swing.JRadioButton.class, 1).doClick();
			MenuBarTestSupport.find((Container) p, JNumberField.class, 1).setText("5");
			MenuBarTestSupport.find((Container) p, JNumberField.class, 2).setText("10");
			// These checkboxes make the filter an excluded range, which is then described as "<=
			// 5.0 or > 10.0". That keeps AESTDY 5 and 22 and drops 8 and x, so 2 rows remain.
			MenuBarTestSupport.find((Container) p, javax.swing.JCheckBox.class, 0).setSelected(true);
			MenuBarTestSupport.find((Container) p, javax.swing.JCheckBox.class, 2).setSelected(true);
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on variable value");
		assertEquals(2, ae.getRowCount());
		v.answer(p -> { selectInList(p, 0, "AEENDY"); MenuBarTestSupport.press(p, 0); });
		v.answer(p -> {
			MenuBarTestSupport.find((Container) p, javax.swing.JRadioButton.class, 1).doClick();
			MenuBarTestSupport.find((Container) p, JIntegerField.class, 1).setText("10");
			MenuBarTestSupport.find((Container) p, JIntegerField.class, 2).setText("29");
			// The AEENDY values left are 9 and 30, both outside 10 to 29, so the second filter
			// keeps both rows.
			MenuBarTestSupport.find((Container) p, javax.swing.JCheckBox.class, 0).setSelected(true);
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on variable value");
		assertEquals(2, ae.getRowCount());
		v.click("Tools", "Show current filters");
		// The filter description is HTML, so the signs appear escaped and each filter line ends
		// with "<br/>".
		assertTrue(v.lastMessage(), v.lastMessage().contains("AESTDY &lt;= 5.0 or &gt; 10.0<br/>"));
		assertTrue(v.lastMessage(), v.lastMessage().contains("AEENDY &lt; 10 or &gt; 29<br/>"));
	}

	@Test
	public void recordFilterIsKeptByTheNextFilter() throws Exception {
		// Records 1 and 2 are HEADACHE and NAUSEA. NAUSEA alone would also match record 3, so a
		// single remaining row with Rec.# 2 shows that the record filter was kept.
		recordFilter("1-2");
		assertEquals(2, ae.getRowCount());
		valueFilter("AETERM", "NAUSEA");
		assertEquals(1, ae.getRowCount());
		assertEquals("2", ae.getValueAt(0, 0).toString());
	}

	/** Without the Rec.# column the record number comes from the first cell. */
	@Test
	public void recordFilterOnTheSamplesWithoutRecordNumberColumn() throws Exception {
		JTabbedPane tabs = v.load("define.xml", "dm.json", "ae.json");
		// The tab change runs on the event thread because this window was not built by the
		// support's start.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		recordFilter("2");
		JTable aeSample = (JTable) ((JScrollPane) tabs.getComponentAt(1)).getViewport().getView();
		assertEquals(1, aeSample.getRowCount());
		// The sample table has no "Rec.#" column, so USUBJID is at view column 2.
		assertEquals("S1-002", aeSample.getValueAt(0, 2).toString());
	}

	@Test
	public void recordFilterWithoutRowsKeepsFiltersAndNamesTheTab() throws Exception {
		// After the NAUSEA filter, records 2 and 3 remain. Record 99 matches none of them, so the
		// tool warns with the table's name and keeps the earlier filter.
		valueFilter("AETERM", "NAUSEA");
		recordFilter("99");
		assertTrue(v.lastMessage(), v.lastMessage().contains("Table AE:"));
		assertEquals(2, ae.getRowCount());
		v.click("Tools", "Show current filters");
		assertTrue(v.lastMessage(), v.lastMessage().contains("AETERM = NAUSEA"));
	}

	@Test
	public void dmDateFilterWithMovedUsubjidColumn() throws Exception {
		// Moving USUBJID to view column 1 means its view position no longer equals its model
		// position. AETERM remains at view column 5.
		ae.moveColumn(3, 1);
		v.answer(p -> { selectInList(p, 0, "AESTDTC"); selectInList(p, 1, "RFSTDTC - Subject Reference Start Date/Time"); MenuBarTestSupport.press(p, 0); });
		// RASH (2024-01-05) is the only AE start date earlier than its subject's RFSTDTC
		// (2024-01-11 for S1-003), and it is the one row kept.
		v.click("Tools", "BEFORE/AFTER DM date");
		assertEquals(1, ae.getRowCount());
		assertEquals("RASH", ae.getValueAt(0, 5).toString());
	}

	@Test
	public void dmDateFilterWithoutDMVariableWarns() throws Exception {
		// Only the AE variable is selected and the second list is left empty, which brings up the
		// warning.
		v.answer(p -> { selectInList(p, 0, "AESTDTC"); MenuBarTestSupport.press(p, 0); });
		v.click("Tools", "BEFORE/AFTER DM date");
		assertTrue(v.lastMessage(), v.lastMessage().startsWith("Please provide both"));
	}

	@Test
	public void usubjidFilterOnSubjectsInViewWithMovedColumn() throws Exception {
		ae.moveColumn(3, 1);
		valueFilter("AETERM", "RASH");
		v.answer(p -> {
			// In this dialog the lists and radio buttons sit inside the message component, so the
			// search starts from getMessage. The second radio button limits the choice to subjects
			// in view, and all of them are selected.
			MenuBarTestSupport.find((Container) p.getMessage(), javax.swing.JRadioButton.class, 1).doClick();
			JList<?> list = MenuBarTestSupport.find((Container) p.getMessage(), JList.class, 0);
			list.setSelectionInterval(0, list.getModel().getSize() - 1);
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on USUBJID");
		v.click("Tools", "Show current filters");
		// After the RASH filter, S1-003 is the only subject in view.
		assertTrue(v.lastMessage(), v.lastMessage().contains("S1-003"));
	}

	/** Delete removes the text selected on focus, and the digit that takes a value out of range
	 * marks the field at once. */
	@Test
	public void ageFilterIncludesTheMaximum() throws Exception {
		v.tabs.setSelectedIndex(0);
		AtomicReference<String> afterDelete = new AtomicReference<String>();
		AtomicReference<Color> outOfRange = new AtomicReference<Color>();
		v.answer(p -> {
			JIntegerField f = MenuBarTestSupport.find((Container) p, JIntegerField.class, 0);
			f.setText("99");
			// focusGained is called directly to select the field's text, as focus would; Delete
			// then empties the field.
			f.focusGained(null);
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			afterDelete.set(f.getText());
			// Typing 8 gives 2147483648, one above Integer.MAX_VALUE, so the field turns pink at
			// the key release.
			f.setText("214748364");
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '8'));
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_8, '8'));
			outOfRange.set(f.getBackground());
			// A range of 35 to 51 keeps ages 51 and 40 and drops 34; the two remaining rows show
			// that the maximum is included.
			f.setText("35");
			MenuBarTestSupport.find((Container) p, JIntegerField.class, 1).setText("51");
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on subject age");
		assertEquals("", afterDelete.get());
		assertEquals(Color.PINK, outOfRange.get());
		assertEquals(2, dm.getRowCount());
	}

	/** Delete removes the selected text; a dash after a lone blank is refused without failing. */
	@Test
	public void recordFilterOfEditedNumbers() throws Exception {
		AtomicReference<String> afterDelete = new AtomicReference<String>();
		v.answer(p -> {
			JIntegerRangeField f = MenuBarTestSupport.find((Container) p, JIntegerRangeField.class, 0);
			try {
				f.setText("3 4");
				f.selectAll();
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
				afterDelete.set(f.getText());
				f.setText(" ");
				for (char c : "-2".toCharArray())
					f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			} finally {
				// Pressing OK in finally closes the dialog even if a key event throws; otherwise
				// click would stay blocked on the open modal dialog.
				MenuBarTestSupport.press(p, 0);
			}
		});
		v.click("Tools", "Filter on record numbers");
		assertEquals("", afterDelete.get());
		assertEquals(1, ae.getRowCount());
		assertEquals("2", ae.getValueAt(0, 0).toString());
	}

	/** An age in months is compared in months; a subject missing from DM is left out by the arm filter. */
	@Test
	public void ageInMonthsAndArmFilterWithAnUnknownSubject() throws Exception {
		// An age of 6 months lies in 5 to 7 when months are chosen with the second radio button,
		// so only S1-003 remains.
		v.subjects.get("S1-003").setAgeAtStudyStart("P6M");
		v.tabs.setSelectedIndex(0);
		v.answer(p -> {
			MenuBarTestSupport.find((Container) p, JIntegerField.class, 0).setText("5");
			MenuBarTestSupport.find((Container) p, JIntegerField.class, 1).setText("7");
			MenuBarTestSupport.find((Container) p, javax.swing.JRadioButton.class, 1).setSelected(true);
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "Filter on subject age");
		assertEquals(1, dm.getRowCount());
		assertEquals("S1-003", dm.getValueAt(0, 3).toString());

		// S1-001 is the only subject in arm A, and S1-003 is removed from the subject map. The arm
		// filter should keep S1-001's two AE rows and leave out RASH.
		v.subjects.get("S1-001").setActArmCD("A");
		v.subjects.remove("S1-003");
		TrialArmCodeTrialArmName arms = new TrialArmCodeTrialArmName();
		arms.setTrialArmCodeTrialArmName("A", "Arm A");
		OptionsProperties options = OptionsProperties.getInstance();
		TrialArmCodeTrialArmName old = options.getTrialArmCodeTrialArmNames();
		options.setTrialArmCodeTrialArmNames(arms);
		try {
			v.tabs.setSelectedIndex(1);
			v.answer(p -> { selectInList(p, 0, "A"); MenuBarTestSupport.press(p, 0); });
			v.click("Tools", "Filter on subject actual arm");
			assertEquals(2, ae.getRowCount());
		} finally {
			// The singleton's arm names are put back so that later tests see the earlier setting.
			options.setTrialArmCodeTrialArmNames(old);
		}
	}

	@Test
	public void tabOrderCarriesTheFilters() throws Exception {
		// The record filter is set on AE, which is then moved up to the first tab; the assert
		// checks that the filter moved with it.
		recordFilter("1");
		v.answer(p -> {
			selectInList(p, 0, "AE");
			MenuBarTestSupport.click(p, "Move up");
			MenuBarTestSupport.press(p, 0);
		});
		v.click("Tools", "tab order");
		assertEquals("AE", v.tabs.getTitleAt(0));
		v.tabs.setSelectedIndex(0);
		v.click("Tools", "Show current filters");
		assertTrue(v.lastMessage(), v.lastMessage().contains("Row Sequence Number Filter"));
	}

	/**
	 * The file goes in a new temporary directory, so it exists afterwards only if the export
	 * writes it. option is the index pressed, for OK or cancel.
	 */
	private File export(int option) throws Exception {
		File f = new File(Files.createTempDirectory("menubar").toFile(), "ae.csv");
		v.answer(p -> {
			MenuBarTestSupport.find((Container) p, JTextField.class, 0).setText(f.getPath());
			MenuBarTestSupport.press(p, option);
		});
		v.click("File", "Export full dataset");
		return f;
	}

	@Test
	public void cancelledExportWritesNothing() throws Exception {
		assertFalse(export(JOptionPane.CANCEL_OPTION).exists());
	}

	@Test
	public void exportOfNDJSONTable() throws Exception {
		OptionsProperties options = OptionsProperties.getInstance();
		int type = options.getDataFileType();
		options.setDataFileType(options.NDJSONTYPE);
		try {
			List<String> lines = Files.readAllLines(export(JOptionPane.OK_OPTION).toPath());
			// The four lines match the four AE rows, and the last one holds RASH.
			assertEquals(4, lines.size());
			assertTrue(lines.get(3), lines.get(3).contains("RASH"));
		} finally {
			options.setDataFileType(type);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, for a showing window with a ChartPanel.
	 * It returns null on timeout, and the asserts then print the recorded messages.
	 */
	private <T> T waitForChart(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && MenuBarTestSupport.find((Container) w, ChartPanel.class, 0) != null)
					return type.cast(MenuBarTestSupport.find((Container) w, ChartPanel.class, 0).getChart().getPlot());
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void dateValueScatterPlotOfSelectedRows() throws Exception {
		// VS is tab 2. Rows 2 and 3 are the dated ones, and columns 2 and 3 are VSDTC and
		// VSSTRESN.
		v.tabs.setSelectedIndex(2);
		vs.setRowSelectionInterval(2, 3);
		vs.setColumnSelectionInterval(2, 3);
		v.click("Experimental", "Date - Value scatterplot");
		org.jfree.chart.plot.XYPlot plot = waitForChart(org.jfree.chart.plot.XYPlot.class);
		assertNotNull(v.messages.toString(), plot);
		assertEquals("VSSTRESN", plot.getRangeAxis().getLabel());
		// The two selected rows belong to S1-001 and S1-002, and the plot has two series.
		assertEquals(2, plot.getDataset().getSeriesCount());
	}

	@Test
	public void dayDurationTimespanChart() throws Exception {
		// Blanking AEENDY in row 0 gives HEADACHE no end day. The chart then uses RFENDTC minus
		// RFSTDTC for S1-001: 2024-01-10 to 2024-03-10 is 31 + 29 days, which is 60.
		ae.setValueAt(new SDTMVariableASCIIValue(""), 0, 8);
		ae.setRowSelectionInterval(0, 2);
		// Column 6 (AESTDTC) is removed from the selection, leaving AETERM, AESTDY and AEENDY.
		ae.setColumnSelectionInterval(5, 8);
		ae.removeColumnSelectionInterval(6, 6);
		v.answer(p -> MenuBarTestSupport.press(p, 0));
		v.click("Experimental", "Timespan chart");
		CategoryPlot plot = waitForChart(CategoryPlot.class);
		assertNotNull(v.messages.toString(), plot);
		GanttCategoryDataset data = (GanttCategoryDataset) plot.getDataset();
		assertEquals(30, data.getEndValue("NAUSEA", "S1-001").intValue());
		assertEquals(22, data.getStartValue("NAUSEA", "S1-001").intValue());
		assertEquals(8, data.getStartValue("NAUSEA", "S1-002").intValue());
		// no end day: RFENDTC minus RFSTDTC
		assertEquals(60, data.getEndValue("HEADACHE", "S1-001").intValue());
	}

	@Test
	public void timespanChartReportsABadStartDay() throws Exception {
		// Row 3 is RASH, whose AESTDY is "x"; the chart reports it in an HTML message rather than
		// drawing.
		ae.setRowSelectionInterval(3, 3);
		ae.setColumnSelectionInterval(5, 8);
		ae.removeColumnSelectionInterval(6, 6);
		v.click("Experimental", "Timespan chart");
		assertTrue(v.lastMessage(), v.lastMessage().startsWith("<html>") && v.lastMessage().contains(">x<"));
	}

	/** Three date columns leave no topic column: nothing is drawn and nothing fails. */
	@Test
	public void timespanChartWithoutTopicColumn() throws Exception {
		ae.setRowSelectionInterval(0, 2);
		// Columns 6 to 8 leave AETERM out of the selection.
		ae.setColumnSelectionInterval(6, 8);
		v.click("Experimental", "Timespan chart");
		assertTrue(v.messages.toString(), v.messages.isEmpty());
	}

	/** An MB record marks its MS record by the group id, and no RELREC row. */
	@Test
	public void relatedRecordsOfAnMBRecord() throws Exception {
		JTable relrec = v.addTable("RELREC", new String[] {"STUDYID", "RDOMAIN", "USUBJID", "IDVAR", "IDVARVAL", "RELTYPE", "RELID"}, new String[][] {
				{"STUDY1", "AE", "S1-002", "AESEQ", "1", "", "R1"}});
		JTable ms = v.addTable("MS", new String[] {"STUDYID", "DOMAIN", "USUBJID", "MSGRPID", "MSTESTCD"}, new String[][] {
				{"STUDY1", "MS", "S1-001", "G1", "MIC"}});
		// MB is tab 3, and tables.get(3) is also MB, because tables keeps the order of addTable
		// calls.
		v.tabs.setSelectedIndex(3);
		v.tables.get(3).setRowSelectionInterval(0, 0);
		v.click("Tools", "Show related records");
		// Column 4 of MS is MSGRPID "G1", the same group as the MB record. The RELREC row, which
		// refers to an AE record, is not marked.
		assertTrue(((SDTMVariableASCIIValue) ms.getValueAt(0, 4)).isInRelationShip());
		assertFalse(((SDTMVariableASCIIValue) relrec.getValueAt(0, 1)).isInRelationShip());
	}

	/** A SUPPQUAL record finds its parent in the dataset named by RDOMAIN, not in the first tab. */
	@Test
	public void suppqualParentInTheRdomainDataset() throws Exception {
		// AESEQ 2 of S1-001 is the second AE NAUSEA row. SUPPQUAL is tab 4 because it was added
		// after MB.
		JTable suppqual = v.addTable("SUPPQUAL", new String[] {"STUDYID", "RDOMAIN", "USUBJID", "IDVAR", "IDVARVAL", "QNAM"}, new String[][] {
				{"STUDY1", "AE", "S1-001", "AESEQ", "2", "AETRTEM"}});
		v.tabs.setSelectedIndex(4);
		suppqual.setRowSelectionInterval(0, 0);
		v.click("Tools", "parent record of SUPPQUAL");
		assertTrue(v.lastMessage(), v.lastMessage().startsWith("1 parent records") && v.lastMessage().endsWith("dataset AE"));
		// The lookup ends on the AE tab (index 1), the dataset named by RDOMAIN.
		assertEquals(1, v.tabs.getSelectedIndex());
	}

	@Test
	public void relatedRecordsOfATableWithoutReltype() throws Exception {
		// No RELREC table exists here, so the tool only shows a message.
		v.tabs.setSelectedIndex(3);
		JTable mb = v.tables.get(3);
		mb.setRowSelectionInterval(0, 0);
		v.click("Tools", "Show related records");
		assertFalse(v.messages.isEmpty());
	}

	/** An empty RDOMAIN looks in DM; an empty IDVAR takes all the subject's records of RDOMAIN. */
	@Test
	public void commentParentWithEmptyRdomainOrIdvar() throws Exception {
		JTable co = v.addTable("CO", new String[] {"STUDYID", "DOMAIN", "USUBJID", "RDOMAIN", "IDVAR", "IDVARVAL"}, new String[][] {
				{"STUDY1", "CO", "S1-002", "", "", ""}, {"STUDY1", "CO", "S1-001", "AE", "", ""}});
		// The parent lookup moves the selection to the parent's tab, so tab 4 is selected again
		// before the second lookup.
		v.tabs.setSelectedIndex(4);
		co.setRowSelectionInterval(0, 0);
		v.click("Tools", "parent record of CO");
		assertTrue(v.lastMessage(), v.lastMessage().startsWith("1 records found in DM"));
		v.tabs.setSelectedIndex(4);
		co.setRowSelectionInterval(1, 1);
		v.click("Tools", "parent record of CO");
		// S1-001 has two AE records, and both are found when IDVAR is empty.
		assertTrue(v.lastMessage(), v.lastMessage().startsWith("2 records found in Dataset AE"));
	}

	@Test
	public void comparePartialDatesOfADateTimeOnTheReferenceDay() throws Exception {
		// comparePartialDates is private, so reflection is used to call it. A date-time on the
		// reference day compares as -1 against that bare date.
		Method m = CDISCTableMenuBar.class.getDeclaredMethod("comparePartialDates", String.class, String.class);
		m.setAccessible(true);
		assertEquals(-1, m.invoke(v.bar, "2024-01-10T08:00:00", "2024-01-10"));
	}
}
