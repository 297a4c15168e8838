package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;

/**
 * A small viewer for the menu bar tests: tables built like the table creators build them
 * ("Rec.#" first, SDTMVariableASCIIValue cells, table named after the dataset, one tab each),
 * joined to CDISCTableMenuBar the way the viewer creator joins it, or the samples loaded
 * through the viewer creator itself (load). Modal JOptionPane dialogs
 * are answered from a driver thread: plain text messages are recorded and closed, the others
 * are handed to the queued answers in order (closed as cancelled when none is queued).
 */
public class MenuBarTestSupport {

	final JFrame frame = new JFrame();
	final JTabbedPane tabs = new JTabbedPane();
	final Vector<JTable> tables = new Vector<JTable>();
	final Vector<CDISCVariableDefinition> defs = new Vector<CDISCVariableDefinition>();
	final HashMap<String, SubjectInformation> subjects = new HashMap<String, SubjectInformation>();
	final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	final LinkedBlockingQueue<Consumer<JOptionPane>> answers = new LinkedBlockingQueue<Consumer<JOptionPane>>();
	CDISCTableMenuBar bar;
	private volatile boolean running = true;
	private final List<JOptionPane> seen = Collections.synchronizedList(new ArrayList<JOptionPane>());

	JTable addTable(String name, String[] columns, String[][] rows) {
		Vector<String> names = new Vector<String>();
		names.add("Rec.#");
		for (String c : columns)
			names.add(c);
		Vector<Vector<SDTMVariableASCIIValue>> data = new Vector<Vector<SDTMVariableASCIIValue>>();
		for (int r = 0; r < rows.length; r++) {
			Vector<SDTMVariableASCIIValue> row = new Vector<SDTMVariableASCIIValue>();
			SDTMVariableASCIIValue rec = new SDTMVariableASCIIValue("" + (r + 1));
			rec.setSequenceNumber(r + 1);
			CDISCVariableDefinition recDef = new CDISCVariableDefinition();
			recDef.setName("ITEMGROUPDATASEQ");
			recDef.setDataType("integer");
			rec.setCDISCVariableDefinition(recDef);
			row.add(rec);
			for (int c = 0; c < columns.length; c++) {
				SDTMVariableASCIIValue value = new SDTMVariableASCIIValue(rows[r][c]);
				CDISCVariableDefinition def = new CDISCVariableDefinition();
				def.setName(columns[c]);
				def.setDataType("text");
				value.setCDISCVariableDefinition(def);
				row.add(value);
			}
			data.add(row);
		}
		JTable table = new JTable(new DefaultTableModel(data, names));
		table.setName(name);
		tables.add(table);
		tabs.addTab(name, new JScrollPane(table));
		return table;
	}

	void def(String dataset, String name, String dataType) {
		CDISCVariableDefinition def = new CDISCVariableDefinition();
		def.setDatasetName(dataset);
		def.setName(name);
		def.setDataType(dataType);
		defs.add(def);
	}

	void start() throws Exception {
		OptionsProperties.getInstance().setSubjectInformationHashMap(subjects);
		SwingUtilities.invokeAndWait(() -> {
			frame.add(tabs);
			bar = new CDISCTableMenuBar(null);
			bar.setTabbedPane(tabs);
			bar.setTableVector(tables);
			bar.setParentFrame(frame);
			bar.setSdtmVariables(defs);
			bar.setUsubjidVector(new Vector<String>(new java.util.TreeSet<String>(subjects.keySet())));
			bar.createMenuBar();
			frame.setJMenuBar(bar);
			frame.pack();
		});
		Thread driver = new Thread(this::drive);
		driver.setDaemon(true);
		driver.start();
	}

	/**
	 * Loads the sample files (define.xml first) through the viewer creator as GUI.startViewer
	 * does, and drives the menu bar of its window from then on. Returns the window's tabs.
	 */
	JTabbedPane load(String define, String... files) throws Exception {
		OptionsProperties props = OptionsProperties.getInstance();
		props.setDataFileType(props.JSONTYPE);
		props.setDefineFile(sample(define));
		props.setDefineVersion(props.define_version_2_1);
		SmartSubmissionDatasetViewerCreator creator = new SmartSubmissionDatasetViewerCreator();
		creator.setDefineFile(sample(define));
		Vector<File> data = new Vector<File>();
		for (String f : files)
			data.add(sample(f));
		creator.setSubmissionFiles(data);
		creator.createSmartSDTMViewer();
		for (Window w : Window.getWindows()) {
			if (w != frame && w.isShowing() && w instanceof JFrame && ((JFrame) w).getJMenuBar() instanceof CDISCTableMenuBar) {
				bar = (CDISCTableMenuBar) ((JFrame) w).getJMenuBar();
				return find(((JFrame) w).getContentPane(), JTabbedPane.class, 0);
			}
		}
		throw new AssertionError("no viewer window");
	}

	private static File sample(String name) throws Exception {
		return new File(MenuBarTestSupport.class.getResource("/samples/" + name).toURI());
	}

	void stop() {
		running = false;
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private void drive() {
		while (running) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				JOptionPane pane = find((Container) w, JOptionPane.class, 0);
				if (pane == null || seen.contains(pane))
					continue;
				seen.add(pane);
				messages.add(text(pane.getMessage()));
				boolean plain = pane.getMessage() instanceof String && pane.getOptions() == null
						&& pane.getOptionType() == JOptionPane.DEFAULT_OPTION;
				Consumer<JOptionPane> answer = plain ? null : answers.poll();
				SwingUtilities.invokeLater(() -> {
					if (answer != null)
						answer.accept(pane);
					else
						pane.setValue(JOptionPane.CLOSED_OPTION);
				});
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static String text(Object message) {
		if (message instanceof Container) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; find((Container) message, JLabel.class, i) != null; i++)
				sb.append(find((Container) message, JLabel.class, i).getText()).append(' ');
			return sb.toString();
		}
		return String.valueOf(message);
	}

	/** Clicks the menu item whose text contains item, in the menu whose text contains menu. */
	void click(String menu, String item) throws Exception {
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu jmenu = bar.getMenu(m);
			if (jmenu == null || !jmenu.getText().contains(menu))
				continue;
			JMenuItem found = findItem(jmenu, item);
			if (found != null) {
				SwingUtilities.invokeAndWait(() -> found.doClick(0));
				return;
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	private static JMenuItem findItem(JMenu menu, String item) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem sub = findItem((JMenu) c, item);
				if (sub != null)
					return sub;
			}
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().contains(item))
				return (JMenuItem) c;
		}
		return null;
	}

	/** Queues an answer for the next dialog that is not a plain message. */
	void answer(Consumer<JOptionPane> answer) {
		answers.add(answer);
	}

	/** Presses the option at index (0 = OK / Yes / the first button). */
	static void press(JOptionPane pane, int index) {
		pane.setValue(pane.getOptions() != null ? pane.getOptions()[index] : Integer.valueOf(index));
	}

	/** The index-th component of the given type in c, depth first, or null. */
	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> type, int index) {
		List<T> all = new ArrayList<T>();
		collect(c, type, all);
		return index < all.size() ? all.get(index) : null;
	}

	@SuppressWarnings("unchecked")
	private static <T> void collect(Container c, Class<T> type, List<T> all) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				all.add((T) child);
			if (child instanceof Container)
				collect((Container) child, type, all);
		}
	}

	/** Clicks the button with the given text in the dialog's message. */
	static void click(JOptionPane pane, String text) {
		for (int i = 0; find((Container) pane.getMessage(), javax.swing.JButton.class, i) != null; i++)
			if (text.equals(find((Container) pane.getMessage(), javax.swing.JButton.class, i).getText()))
				find((Container) pane.getMessage(), javax.swing.JButton.class, i).doClick();
	}

	String lastMessage() {
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}
}
