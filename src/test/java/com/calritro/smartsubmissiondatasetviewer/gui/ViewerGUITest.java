/*
 * Tests the main window by calling GUI's public setters and its main entry point, and by reading
 * private GUI fields and methods through reflection. GUI and the tests share the OptionsProperties
 * singleton, so a test that changes an option resets it in a finally block for the tests after it.
 * Windows are found again by walking the component tree, and every test disposes the frame it
 * opened.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Test;

/**
 * The main window's start arguments and buttons on the way to the viewer.
 */
public class ViewerGUITest {

	/**
	 * The same instance GUI reads and writes, so an option set here is seen by every GUI in this
	 * JVM and by later tests.
	 */
	static OptionsProperties props = OptionsProperties.getInstance();

	/**
	 * Resolves a path under /samples on the test classpath; a missing resource makes getResource
	 * return null, so toURI fails and the test errors.
	 */
	static File sample(String path) throws Exception {
		return new File(ViewerGUITest.class.getResource("/samples/" + path).toURI());
	}

	/**
	 * getDeclaredField also finds non-public fields, and setAccessible lifts the access check;
	 * renaming the field in GUI makes this throw NoSuchFieldException.
	 */
	static Object field(GUI gui, String name) throws Exception {
		Field f = GUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gui);
	}

	/**
	 * Depth-first pre-order search that returns the first component of the type passing the test,
	 * or null; a matching container is returned before its children are searched.
	 */
	static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** -m is read after createGUI: the combo and the selected standard follow it. */
	@Test
	public void modelArgumentSelectsTheStandard() throws Exception {
		GUI gui = new GUI();
		gui.createGUI();
		try {
			// The combo and the selected standard already exist once createGUI has run, so the
			// model argument can be applied to them.
			gui.setCDISCModel("SEND");
			assertEquals("SEND", props.getSelectedStandard());
		} finally {
			// Puts the shared option back to SDTM so later tests do not start with SEND selected.
			gui.setCDISCModel("SDTM");
			gui.getFrame().dispose();
		}
	}

	/** A .json start argument is listed, with the define.xml beside it. */
	@Test
	public void jsonStartArgumentOpensWithTheDefineBesideIt() throws Exception {
		final String dm = sample("dm.json").getAbsolutePath();
		// main opens its own window, which this test then has to find among all open windows.
		GUI.main(new String[] {"-noxpt", dm});
		JFrame frame = null;
		for (Window w : Window.getWindows()) {
			// Picks the showing frame whose list holds the absolute path; if several match, the
			// last one found is kept.
			if (w instanceof JFrame && w.isShowing() && find((JFrame) w, JList.class, l -> contains(l.getModel(), dm)) != null) frame = (JFrame) w;
		}
		assertNotNull("dm.json is not in the data file list", frame);
		// The expected define path is define.xml in the same samples folder as dm.json, so GUI
		// must look beside the data file.
		final String define = sample("define.xml").getAbsolutePath();
		assertNotNull(find(frame, JTextField.class, t -> t.getText().equals(define)));
		frame.dispose();
	}

	/**
	 * Compares the String.valueOf of each element, so list entries that are Files match when their
	 * path text equals the given string.
	 */
	private static boolean contains(ListModel<?> model, String s) {
		for (int i = 0; i < model.getSize(); i++) {
			if (s.equals(String.valueOf(model.getElementAt(i)))) return true;
		}
		return false;
	}

	/** temp is created; Interrupt before any load is harmless; a typed define path is the define file. */
	@Test
	public void mainWindowButtonsBeforeLoading() throws Exception {
		// Removes the files directly inside temp and then temp itself, so the assertion below
		// shows that the GUI constructor creates it.
		File temp = new File("temp");
		File[] old = temp.listFiles();
		if (old != null) for (File f : old) f.delete();
		temp.delete();
		GUI gui = new GUI();
		// Checked before createGUI, so constructing GUI on its own must create the folder.
		assertTrue(temp.isDirectory());
		gui.createGUI();
		try {
			// The Interrupt action runs with the button as its source before anything has loaded;
			// the test passes only if this throws nothing.
			gui.actionPerformed(new ActionEvent(field(gui, "interruptButton"), ActionEvent.ACTION_PERFORMED, "Interrupt"));
			File define = sample("define20/define.xml");
			((JTextField) field(gui, "defineTextField")).setText(define.getAbsolutePath());
			// No button is pressed, so the assertion depends on GUI updating defineFile while the
			// text field is edited.
			assertEquals(define.getAbsolutePath(), ((File) field(gui, "defineFile")).getAbsolutePath());
		} finally {
			gui.getFrame().dispose();
		}
	}

	/** GUI puts EX early by the answer of the RFXSTDTC question, the option DataChecker reads too. */
	@Test
	@SuppressWarnings("unchecked")
	public void exPlacementFollowsTheTrustRFXSTDTCAnswer() throws Exception {
		// Empty files are enough because only their names are ordered; the input order is ae, ex,
		// dm.
		File dir = java.nio.file.Files.createTempDirectory("order").toFile();
		Vector<File> files = new Vector<File>();
		for (String name : new String[] {"ae.json", "ex.json", "dm.json"}) {
			files.add(new File(dir, name));
			files.lastElement().createNewFile();
		}
		// With highlighting on and RFXENDTC not trusted, the ordering rule under test applies.
		props.setHighlightLastObservationExposure(true);
		props.setTrustRFXENDTC(false);
		GUI gui = new GUI();
		gui.createGUI();
		try {
			// Sets the JSON format so that files ending in .json are taken as datasets.
			gui.setDatasetJSONFormat();
			gui.setSubmissionFiles(files);
			Method order = GUI.class.getDeclaredMethod("getSubmissionFilesInCorrectOrder");
			order.setAccessible(true);
			Vector<File> ordered = (Vector<File>) order.invoke(gui);
			// Input indices 0=ae, 1=ex, 2=dm; the expected order [dm, ae, ex] puts DM first and
			// leaves EX after AE.
			assertEquals(Arrays.asList(files.get(2), files.get(0), files.get(1)), ordered);
		} finally {
			// Resets the shared options so later tests see highlighting off and RFXENDTC trusted.
			props.setHighlightLastObservationExposure(false);
			props.setTrustRFXENDTC(true);
			gui.getFrame().dispose();
		}
	}
}
