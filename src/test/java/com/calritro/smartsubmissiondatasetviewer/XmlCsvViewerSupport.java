package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Starts the viewer as GUI's Start does for the chosen data file type (-xml, -csv), with
 * define.xml and data files from the test resources, and hands back the tables of its window.
 */
class XmlCsvViewerSupport {

	private static File file(String path) throws Exception {
		return new File(XmlCsvViewerSupport.class.getResource(path).toURI());
	}

	static HashMap<String, JTable> view(int dataFileType, String define, String... files) throws Exception {
		OptionsProperties props = OptionsProperties.getInstance();
		props.setDataFileType(dataFileType);
		props.setDefineVersion(props.define_version_2_1);
		SmartSubmissionDatasetViewerCreator viewer = new SmartSubmissionDatasetViewerCreator();
		viewer.setDefineFile(file(define));
		viewer.setProgressBarFileLoad(new JProgressBar());
		viewer.setProgressBarValidation(new JProgressBar());
		Vector<File> submissionFiles = new Vector<File>();
		for (String f : files) submissionFiles.add(file(f));
		viewer.setSubmissionFiles(submissionFiles);
		// a message of the viewer (e.g. "Creating the viewer failed") is closed, so a fault fails
		// the test instead of blocking it
		Thread closer = new Thread(() -> {
			while (!viewer.isCreationFinished()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) SwingUtilities.invokeLater(w::dispose);
				}
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
			}
		});
		closer.setDaemon(true);
		closer.start();
		viewer.createSmartSDTMViewer();
		HashMap<String, JTable> tables = new HashMap<String, JTable>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) collect(w, tables);
		}
		viewer.closeWindow();
		return tables;
	}

	private static void collect(Container c, HashMap<String, JTable> tables) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable && child.getName() != null) tables.put(child.getName(), (JTable) child);
			else if (child instanceof Container) collect((Container) child, tables);
		}
	}

	static String cell(JTable table, int row, String column) {
		AbstractTableModel model = (AbstractTableModel) table.getModel();
		return ((SDTMVariableASCIIValue) model.getValueAt(row, model.findColumn(column))).toString();
	}
}
