package com.calritro.xpt2datasetxml;

import static org.junit.Assert.*;

import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.gui.GUI;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.xpt2datasetjson.XPT2DatasetJSON_Main;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives both XPT converters through their GUIs, the way their mains and the viewer's GUI.main
 * join them. Test data: src/test/resources/xpt (sample define.xml and vs.xpt) and xpt/odd (a
 * define.xml with other ItemRef order, a variable left out, no def:leaf, no CreationDateTime,
 * SignificantDigits 0, and a 3-row vs.xpt whose last 80-byte block ends in blank padding).
 */
public class XptConvertersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File res(String name) throws Exception {
		return new File(XptConvertersTest.class.getResource("/xpt/" + name).toURI());
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void setText(Object gui, String name, String text) throws Exception {
		JTextComponent c = (JTextComponent) field(gui, name);
		SwingUtilities.invokeAndWait(() -> c.setText(text));
	}

	private static void click(Object gui, String name) throws Exception {
		AbstractButton b = (AbstractButton) field(gui, name);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/** selects a button without firing its action (the user option shows a modal warning) */
	private static void select(Object gui, String name) throws Exception {
		AbstractButton b = (AbstractButton) field(gui, name);
		SwingUtilities.invokeAndWait(() -> b.setSelected(true));
	}

	/** fills the GUI of a converter main and points it at the define.xml and an output folder */
	private Object fill(Object main, File define, File xptFolder) throws Exception {
		Object gui = field(main, "gui");
		setText(gui, "defineTextField", define.getAbsolutePath());
		setText(gui, "newDirectoryTextField", tmp.getRoot().getAbsolutePath() + "/out");
		if (xptFolder != null) {
			select(gui, "xptFilesFromUserRadioButton");
			setText(gui, "xptFileLocationTextField", xptFolder.getAbsolutePath());
		}
		return gui;
	}

	/** runs main.init() on its own thread, as the mains do, presses Start and waits for the run */
	private void convert(AbstractButton start, AbstractButton done, Runnable init) throws Exception {
		Thread t = new Thread(init);
		t.start();
		Thread.sleep(700);
		SwingUtilities.invokeAndWait(() -> start.doClick());
		for (int i = 0; i < 100 && !done.isEnabled(); i++) Thread.sleep(200);
		Thread.sleep(1000); // the JSON main's poll after Start must not block the GUI again
		assertTrue("Done is enabled after the conversion", done.isEnabled());
		SwingUtilities.invokeAndWait(() -> done.doClick());
		t.join(5000);
		assertFalse("init() returns once Done is pressed", t.isAlive());
	}

	private JSONObject jsonOf(String define, String xptFolder) throws Exception {
		XPT2DatasetJSON_Main main = new XPT2DatasetJSON_Main();
		Object gui = fill(main, res(define), xptFolder == null ? null : res(xptFolder));
		// as GUI.main does after the viewer's first question
		convert((AbstractButton) field(gui, "startButton"), (AbstractButton) field(gui, "doneButton"), () -> {
			main.init();
			while (!main.isReady()) {
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		assertEquals(new File(tmp.getRoot(), "out/define.xml"), main.getDefineXMLFileForDatasetJSON());
		return new JSONObject(new String(Files.readAllBytes(new File(tmp.getRoot(), "out/vs.json").toPath()), "UTF-8"));
	}

	/** the first showing component of the type that passes the test, waited for up to 20 s */
	private static <T> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				List<T> found = new ArrayList<>();
				if (w.isShowing()) find(w, found, type);
				for (T c : found) if (test.test(c)) return c;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The viewer's first question starts the converter; its Done opens the viewer with the copy. */
	@Test
	public void xptToDatasetJSONFromTheViewersFirstQuestion() throws Exception {
		OptionsProperties.getInstance().setSkipXPTQuestion(false);
		int type = OptionsProperties.getInstance().getDataFileType();
		Thread viewer = new Thread(() -> GUI.main(new String[0]));
		viewer.start();
		JRadioButton toJSON = waitFor(JRadioButton.class, b -> b.getText().contains("transform these"));
		SwingUtilities.invokeAndWait(() -> {
			toJSON.setSelected(true);
			SwingUtilities.getWindowAncestor(toJSON).dispose();
		});
		Window converter = SwingUtilities.getWindowAncestor(waitFor(JButton.class, b -> b.getText().equals("Start conversion")));
		List<JTextField> fields = new ArrayList<>(); // define.xml, XPT folder, output folder
		find(converter, fields, JTextField.class);
		String define = res("define.xml").getAbsolutePath();
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText(define);
			fields.get(2).setText(tmp.getRoot().getAbsolutePath() + "/out");
		});
		List<JButton> buttons = new ArrayList<>();
		find(converter, buttons, JButton.class);
		convert(buttons.stream().filter(b -> b.getText().startsWith("Start")).findFirst().get(),
				buttons.stream().filter(b -> b.getText().startsWith("Done")).findFirst().get(), () -> {});
		String copyPath = new File(tmp.getRoot(), "out/define.xml").getAbsolutePath();
		JTextField copyField = waitFor(JTextField.class, f -> f.getText().equals(copyPath));
		SwingUtilities.getWindowAncestor(copyField).dispose();
		viewer.join(5000);
		// GUI.main keeps the converted define.xml in a static field; later starts in this JVM must not see it
		Field handed = GUI.class.getDeclaredField("defineXMLFileForDatasetXMLJSON");
		handed.setAccessible(true);
		handed.set(null, null);
		OptionsProperties.getInstance().setDataFileType(type);

		JSONObject o = new JSONObject(new String(Files.readAllBytes(new File(tmp.getRoot(), "out/vs.json").toPath()), "UTF-8"));
		assertEquals("[[\"S1\",\"S1-001\",\"SYSBP\",120],[\"S1\",\"S1-001\",\"TEMP\",36.65],"
				+ "[\"S1\",\"S1-002\",\"WEIGHT\",-2.5],[\"S1\",\"S1-002\",\"HEIGHT\",null]]", o.getJSONArray("rows").toString());
		assertEquals(4, o.getInt("records"));
		assertEquals("MDV.1", o.getString("metaDataVersionOID"));
		String copy = new String(Files.readAllBytes(new File(tmp.getRoot(), "out/define.xml").toPath()), "UTF-8");
		assertTrue(copy, copy.contains("xlink:href=\"vs.json\""));
	}

	/** header without CreationDateTime, record count, padding, column order, rounding, def:title */
	@Test
	public void datasetJSONFollowsTheDefineColumnsAndCountsOnlyRealRecords() throws Exception {
		JSONObject o = jsonOf("odd/define.xml", "odd");
		JSONArray cols = o.getJSONArray("columns");
		assertEquals("USUBJID", cols.getJSONObject(0).getString("name"));
		assertEquals("STUDYID", cols.getJSONObject(2).getString("name"));
		assertEquals("[[\"S1-001\",10,\"S1\"],[\"S1-002\",100,\"S1\"],[\"S1-003\",0,\"S1\"]]", o.getJSONArray("rows").toString());
		assertEquals(3, o.getInt("records"));
		String copy = new String(Files.readAllBytes(new File(tmp.getRoot(), "out/define.xml").toPath()), "UTF-8");
		assertTrue(copy, copy.contains("xlink:href=\"VS.json\">\n<def:title>VS.json</def:title>"));
	}

	/** a define.xml without datasets: after its warning the window still answers (no init() on the EDT) */
	@Test
	public void datasetJSONWindowAnswersAfterADefineWithoutDatasets() throws Exception {
		File define = tmp.newFile("define.xml");
		Files.write(define.toPath(), new String(Files.readAllBytes(res("define.xml").toPath()), "UTF-8")
				.replaceAll("(?s)<ItemGroupDef.*</ItemGroupDef>", "").getBytes("UTF-8"));
		XPT2DatasetJSON_Main main = new XPT2DatasetJSON_Main();
		Object gui = fill(main, define, null);
		new Thread(main::init).start();
		Thread.sleep(700);
		AbstractButton start = (AbstractButton) field(gui, "startButton");
		SwingUtilities.invokeLater(start::doClick);
		Window warning = SwingUtilities.getWindowAncestor(waitFor(JOptionPane.class, p -> true));
		SwingUtilities.invokeLater(warning::dispose);
		for (int i = 0; i < 50 && (warning.isShowing() || !start.isEnabled()); i++) Thread.sleep(100);
		CountDownLatch answered = new CountDownLatch(1);
		SwingUtilities.invokeLater(answered::countDown);
		assertTrue("the window answers after the warning", answered.await(5, TimeUnit.SECONDS));
		click(gui, "doneButton");
	}

	private String xmlOf(String define, String xptFolder, String xptField) throws Exception {
		XPT2DatasetXML_Main main = new XPT2DatasetXML_Main();
		Object gui = fill(main, res(define), xptFolder == null ? null : res(xptFolder));
		select(gui, "define_2_1_CheckBox");
		if (xptField != null) setText(gui, "xptFileLocationTextField", res(xptField).getAbsolutePath());
		convert((AbstractButton) field(gui, "startButton"), (AbstractButton) field(gui, "doneButton"), () -> main.init());
		assertTrue("the log shows in the window", ((JTextComponent) field(gui, "logTextPane")).getText().contains("***** Done! *****"));
		return new String(Files.readAllBytes(new File(tmp.getRoot(), "out/vs.xml").toPath()), "UTF-8");
	}

	/** the viewer loads vs.xml with the XPT values; the XPT folder field is ignored in define mode */
	@Test
	public void xptToDatasetXMLLoadsInTheViewer() throws Exception {
		String xml = xmlOf("define.xml", null, "odd");
		assertTrue(xml, xml.contains("<ClinicalData StudyOID=\"ST.TEST\" MetaDataVersionOID=\"MDV.1\">"));
		OptionsProperties props = OptionsProperties.getInstance();
		int type = props.getDataFileType();
		props.setDataFileType(props.XMLTYPE);
		SmartSubmissionDatasetViewerCreator viewer = new SmartSubmissionDatasetViewerCreator();
		viewer.setDefineFile(new File(tmp.getRoot(), "out/define.xml"));
		viewer.setProgressBarFileLoad(new JProgressBar());
		viewer.setProgressBarValidation(new JProgressBar());
		viewer.setSubmissionFiles(new Vector<File>(Arrays.asList(new File(tmp.getRoot(), "out/vs.xml"))));
		viewer.createSmartSDTMViewer();
		List<JTable> tables = new ArrayList<>();
		for (Window w : Window.getWindows()) if (w.isShowing()) find(w, tables, JTable.class);
		viewer.closeWindow();
		props.setDataFileType(type);
		JTable vs = tables.stream().filter(t -> "VS".equals(t.getName())).findFirst().get();
		StringBuilder cells = new StringBuilder();
		for (int r = 0; r < vs.getModel().getRowCount(); r++) {
			for (String c : new String[] { "USUBJID", "VSTESTCD", "VSSTRESN" }) {
				cells.append(vs.getModel().getValueAt(r, ((AbstractTableModel) vs.getModel()).findColumn(c))).append(' ');
			}
		}
		assertEquals("S1-001 SYSBP 120 S1-001 TEMP 36.65 S1-002 WEIGHT -2.5 S1-002 HEIGHT null ", cells.toString());
	}

	@Test
	public void datasetXMLSkipsPaddingAndVariablesTheDefineLacks() throws Exception {
		String xml = xmlOf("odd/define.xml", "odd", null);
		assertEquals(3, xml.split("<ItemGroupData ").length - 1);
		assertFalse(xml, xml.contains("ItemOID=\"null\""));
		assertTrue(xml, xml.contains("<ItemData ItemOID=\"IT.VS.VSSTRESN\" Value=\"100\"/>"));
	}

	/** SignificantDigits 0 keeps values of 1E7 and more whole; a line break in a text value stays valid JSON */
	@Test
	public void wholeNumberRoundingKeepsLargeValues() throws Exception {
		JSONObject o = jsonOf("odd/define.xml", "big");
		assertEquals("[[\"S1-001\",12345679,\"S1\"],[\"S1-002\\nA\",98765432,\"S1\"]]", o.getJSONArray("rows").toString());
		String xml = xmlOf("odd/define.xml", "big", null);
		assertTrue(xml, xml.contains("<ItemData ItemOID=\"IT.VS.VSSTRESN\" Value=\"12345679\"/>"));
	}

	/** output into the define.xml folder itself: define.xml (longer than a read buffer) and the other files keep their content */
	@Test
	public void outputIntoTheDefineFolderKeepsItsFiles() throws Exception {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < 300; i++) items.append("<ItemDef OID=\"IT.X" + i + "\" Name=\"X" + i + "\" DataType=\"text\" Length=\"8\"/>\n");
		String define = new String(Files.readAllBytes(res("define.xml").toPath()), "UTF-8").replace("</MetaDataVersion>", items + "</MetaDataVersion>");
		for (int k = 0; k < 2; k++) {
			File study = tmp.newFolder("study" + k);
			Files.write(new File(study, "define.xml").toPath(), define.getBytes("UTF-8"));
			Files.copy(res("vs.xpt").toPath(), new File(study, "vs.xpt").toPath());
			File note = new File(study, "notes.txt");
			Files.write(note.toPath(), "kept".getBytes("UTF-8"));
			Object main = k == 0 ? new XPT2DatasetJSON_Main() : new XPT2DatasetXML_Main();
			Object gui = fill(main, new File(study, "define.xml"), study);
			setText(gui, "newDirectoryTextField", study.getAbsolutePath());
			if (k == 1) select(gui, "define_2_1_CheckBox");
			convert((AbstractButton) field(gui, "startButton"), (AbstractButton) field(gui, "doneButton"), k == 0
					? () -> ((XPT2DatasetJSON_Main) main).init() : () -> ((XPT2DatasetXML_Main) main).init());
			assertEquals("kept", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
			String copy = new String(Files.readAllBytes(new File(study, "define.xml").toPath()), "UTF-8");
			assertTrue(copy, copy.contains("IT.X299") && copy.trim().endsWith("</ODM>"));
		}
	}

	/** Start with a define.xml that does not exist: after the error the Dataset-XML window takes a new Start */
	@Test
	public void datasetXMLStartsAgainAfterAMissingDefine() throws Exception {
		XPT2DatasetXML_Main main = new XPT2DatasetXML_Main();
		Object gui = fill(main, new File(tmp.getRoot(), "missing.xml"), null);
		select(gui, "define_2_1_CheckBox");
		AbstractButton start = (AbstractButton) field(gui, "startButton");
		Thread t = new Thread(main::init);
		t.start();
		Thread.sleep(700);
		SwingUtilities.invokeAndWait(start::doClick);
		for (int k = 0; k < 2; k++) { // the poll in init() and startConversion() each report the missing file
			Window error = SwingUtilities.getWindowAncestor(waitFor(JOptionPane.class, p -> true));
			SwingUtilities.invokeAndWait(error::dispose);
		}
		for (int i = 0; i < 50 && !start.isEnabled(); i++) Thread.sleep(100);
		assertTrue("Start is enabled again", start.isEnabled());
		setText(gui, "defineTextField", res("define.xml").getAbsolutePath());
		convert(start, (AbstractButton) field(gui, "doneButton"), () -> {});
		t.join(5000);
		assertFalse("init() returns after the conversion", t.isAlive());
		assertTrue(new File(tmp.getRoot(), "out/vs.xml").exists());
	}

	/** answers the next file chooser dialog with the given file, from another thread */
	private static void answerChooser(File f) {
		new Thread(() -> {
			try {
				JFileChooser c = waitFor(JFileChooser.class, x -> true);
				SwingUtilities.invokeLater(() -> {
					c.setSelectedFile(f);
					c.approveSelection();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	private static <T> void find(java.awt.Container c, List<T> found, Class<T> type) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			else if (k instanceof java.awt.Container) find((java.awt.Container) k, found, type);
		}
	}

	/**
	 * Both Dataset-XML GUIs: browsing define.xml keeps the chosen XPT folder, output Browse fills
	 * its field, and "read from define.xml" means no XPT folder.
	 */
	@Test
	public void datasetXMLGuiFolderChoices() throws Exception {
		Path out = tmp.newFolder("chosen").toPath();
		for (int k = 0; k < 2; k++) {
			Object gui = k == 0 ? new com.calritro.xpt2datasetxmljson.gui.XPT2DatasetXML_GUI()
					: new com.calritro.xpt2datasetxml.gui.XPT2DatasetXML_GUI();
			try {
				select(gui, "xptFilesFromUserRadioButton");
				setText(gui, "xptFileLocationTextField", res("odd").getAbsolutePath());
				answerChooser(res("define.xml"));
				click(gui, "defineBrowseButton");
				assertEquals(res("odd").getAbsolutePath(), ((JTextComponent) field(gui, "xptFileLocationTextField")).getText());
				answerChooser(out.toFile());
				click(gui, "newDirectoryButton");
				assertEquals(out.toString(), ((JTextComponent) field(gui, "newDirectoryTextField")).getText());
				select(gui, "xptFilesFromDefineRadioButton");
				assertNull(gui.getClass().getMethod("getXPTDirectory").invoke(gui));
			} finally {
				((Window) field(gui, "frame")).dispose();
			}
		}
	}
}
