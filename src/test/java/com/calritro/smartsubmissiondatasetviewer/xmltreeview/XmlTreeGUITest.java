/*
 * Drives the define.xml View button and the API buttons of a single GUI that is built once on the
 * event thread and shared by all tests. A local Python server on a free port serves the API calls.
 * click presses a button on the event thread while a helper thread answers each modal JOptionPane
 * it opens, one step per dialog. The pick step rewrites the picker's list entry to the test port
 * before selecting it. Because the GUI's state carries over between tests, the cancelling test
 * records the current define path and source count before it acts.
 */
package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import static com.calritro.smartsubmissiondatasetviewer.corevalidation.CoreValidationTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.gui.GUI;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

/**
 * The main window's define.xml View (stylesheet path) and the API buttons, driven by clicking the
 * buttons and answering the dialogs. The API tests use the stand-in server of stubs/webservices
 * and the shipped APICallList.txt, whose port the picker's list entry is edited to.
 */
public class XmlTreeGUITest {

	private static Process server;
	private static int port;
	private static GUI gui;

	@BeforeClass
	public static void setUp() throws Exception {
		// Takes a free port from the OS and releases it for the server to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// inheritIO sends the server's output to the test output.
		server = new ProcessBuilder("python3", "stubs/webservices/server.py", "--port", "" + port).inheritIO().start();
		// Tries to connect up to 100 times, 100 ms apart; after about 10 seconds the loop just
		// ends and the tests go on.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		// The GUI is built on the event thread; tests run in no fixed order and all share this
		// window.
		SwingUtilities.invokeAndWait(() -> {
			gui = new GUI();
			gui.createGUI();
		});
	}

	@AfterClass
	public static void tearDown() {
		// Stops the server and disposes every window left open, including the dialogs.
		server.destroy();
		for (Window w : Window.getWindows()) w.dispose();
	}

	/**
	 * Reads a private GUI field of the shared window; renaming the field in GUI makes this throw.
	 */
	private static Object field(String name) throws Exception {
		Field f = GUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gui);
	}

	/**
	 * Clicks the button on the event thread while a helper thread answers the modal dialogs it
	 * opens, one step per dialog.
	 */
	@SafeVarargs
	private static void click(String button, Consumer<JOptionPane>... steps) throws Exception {
		// For each step the helper polls every 100 ms for a showing dialog that holds a
		// JOptionPane, runs the step on the event thread, and then waits until that pane is gone
		// before it looks for the next one.
		Thread answerer = new Thread(() -> {
			for (Consumer<JOptionPane> step : steps) {
				JOptionPane pane = null;
				while (pane == null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					for (Window w : Window.getWindows()) {
						// If several dialogs are showing, the pane from the last one found is
						// used.
						if (w instanceof JDialog && w.isShowing()) pane = find((JDialog) w, JOptionPane.class);
					}
				}
				final JOptionPane p = pane;
				SwingUtilities.invokeLater(() -> step.accept(p));
				while (p.isShowing()) Thread.yield();
			}
		});
		answerer.start();
		AbstractButton b = (AbstractButton) field(button);
		// invokeAndWait returns only once the click handler has finished, which happens after the
		// modal dialogs it opened are answered.
		SwingUtilities.invokeAndWait(() -> b.doClick());
		// Waits at most 5 seconds for the helper; a helper still waiting for a dialog that never
		// came is left running.
		answerer.join(5000);
	}

	/**
	 * Sets the pane's value to OK_OPTION, which closes the dialog as if OK had been pressed.
	 */
	private static Consumer<JOptionPane> ok = p -> p.setValue(JOptionPane.OK_OPTION);

	/** Selects the picker's entry containing the text, pointed at the test server's port. */
	private static Consumer<JOptionPane> pick(String text) {
		// Every entry containing the text has :8765/ replaced with the test port, and the last
		// matching entry stays selected before OK is set.
		return p -> {
			JList<?> list = find(p, JList.class);
			DefaultListModel<String> model = (DefaultListModel<String>) list.getModel();
			for (int i = 0; i < model.size(); i++) {
				if (model.get(i).contains(text)) {
					model.set(i, model.get(i).replace(":8765/", ":" + port + "/"));
					list.setSelectedIndex(i);
				}
			}
			p.setValue(JOptionPane.OK_OPTION);
		};
	}

	@Test
	public void viewWithStylesheetWritesTheHtmlOfTheDefine() throws Exception {
		// The define is copied to a fresh folder so that the stylesheet written beside it is the
		// one the define names.
		File dir = Files.createTempDirectory("xmltree").toFile();
		File define = new File(dir, "define.xml");
		Files.copy(new File(getClass().getResource("/samples/define.xml").toURI()).toPath(), define.toPath());
		// the define refers to define2-1.xsl beside it
		Files.write(new File(dir, "define2-1.xsl").toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
				+ " xmlns:odm=\"http://www.cdisc.org/ns/odm/v1.3\"><xsl:template match=\"/\"><html><body>"
				+ "<xsl:for-each select=\"//odm:ItemGroupDef\"><p><xsl:value-of select=\"@Name\"/></p></xsl:for-each>"
				+ "</body></html></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		// Deleted first, so the file read below can only be output from this run.
		File html = new File("temp/html.html");
		html.delete();
		// Set on the event thread for the window and in the shared options as well.
		SwingUtilities.invokeAndWait(() -> gui.setDefineFile(define));
		OptionsProperties.getInstance().setDefineFile(define);

		// "View": keep the preselected browser view, then accept the stylesheet the define names
		click("viewDefineButton", ok, ok);

		String text = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		// The stylesheet writes one paragraph per ItemGroupDef name, so DM and AE must be defined
		// in the sample define.
		assertTrue(text, text.contains("<p>DM</p>") && text.contains("<p>AE</p>"));
	}

	@Test
	public void getAndAddFromAPIThenStartLoadsDefineAndDatasets() throws Exception {
		// Each API button opens a first dialog that is accepted and then the picker, whose entry
		// is pointed at the test server.
		click("defineFromAPIButton", ok, pick("/DefineXML"));
		click("addSourceFromAPIButton", ok, pick("ae.json"));
		click("addSourceFromAPIButton", ok, pick("dm.json"));

		// The define field holds the picked URL with the test port in it.
		assertEquals("http://127.0.0.1:" + port + "/files/DefineXML/define.xml", ((JTextField) field("defineTextField")).getText());
		assertEquals(2, ((DefaultListModel<?>) field("sourceDataListModel")).size());

		// No steps are given, so the helper thread ends at once and the button is simply clicked.
		click("startButton");
		SmartSubmissionDatasetViewerCreator viewer = (SmartSubmissionDatasetViewerCreator) field("viewer");
		// Polls up to 300 times, 100 ms apart, about 30 seconds, for the viewer to finish loading.
		for (int i = 0; i < 300 && !viewer.isCreationFinished(); i++) Thread.sleep(100);
		// The define fetched from the URL is stored as temp/define.xml and becomes the define file
		// in the options.
		assertEquals(new File("temp/define.xml").getAbsoluteFile(), OptionsProperties.getInstance().getDefineFile().getAbsoluteFile());
		// DM, added after AE, is named after the dataset (not its sourceSystem) and so is loaded first
		assertEquals("[DM.json, AE.json]", viewer.getSubmissionFiles().stream().map(File::getName).collect(Collectors.toList()).toString());
		assertEquals(2, viewer.getNumFilesLoaded());
	}

	@Test
	public void cancellingThePickerChangesNothing() throws Exception {
		JTextField defineTextField = (JTextField) field("defineTextField");
		DefaultListModel<?> sources = (DefaultListModel<?>) field("sourceDataListModel");
		String define = defineTextField.getText();
		int size = sources.size();
		// CLOSED_OPTION closes the picker as if the dialog had been dismissed without a choice.
		Consumer<JOptionPane> close = p -> p.setValue(JOptionPane.CLOSED_OPTION);

		click("defineFromAPIButton", ok, close);
		click("addSourceFromAPIButton", ok, close);

		// Compared with the values read before the clicks, so the test holds whatever earlier
		// tests left in the shared window.
		assertEquals(define, defineTextField.getText());
		assertEquals(size, sources.size());
	}
}
