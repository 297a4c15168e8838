/*
 * Checks that GUI.setCSVFormat asks for the CSV field delimiter through the same
 * CSVDelimiterChoicePanel dialog that choosing CSV files opens. A helper thread waits for that
 * dialog, clicks the comma button on the event thread and closes the dialog, while the test thread
 * is blocked in setCSVFormat. The delimiter is read back from the shared OptionsProperties.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The -csv program argument (GUI.setCSVFormat) asks for the CSV delimiter in the CSV panel, as
 * picking "CSV Files" does.
 */
public class XmlCsvGUICSVOptionTest {

	/**
	 * Matches on the type alone when text is null; otherwise the component is cast to
	 * AbstractButton to compare its text, so a text should only be given for button types.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Cleared first, so a comma found afterwards can only have come from the dialog.
	 */
	@Test
	public void csvArgumentTakesDelimiterFromCSVPanel() throws Exception {
		OptionsProperties props = OptionsProperties.getInstance();
		props.setCsvFieldDelimiter(null);
		GUI gui = new GUI();
		gui.createGUI();
		// picks "Comma" in the CSV panel once it shows, then closes it
		Thread chooser = new Thread(() -> {
			// Polls up to 100 times, 100 ms apart, which gives the dialog about 10 seconds to
			// appear.
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && find((Container) w, CSVDelimiterChoicePanel.class, null) != null) {
						// The click and dispose run on the event thread because they change Swing
						// components.
						SwingUtilities.invokeLater(() -> {
							find((Container) w, AbstractButton.class, "Comma (,)").doClick();
							w.dispose();
						});
						// Stops after scheduling once, so the button is clicked in a single dialog
						// only.
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		// A daemon thread does not keep the JVM alive if the dialog never shows.
		chooser.setDaemon(true);
		chooser.start();
		// The assertion that follows relies on this call returning only after the dialog has been
		// answered and closed.
		gui.setCSVFormat();
		assertEquals(",", props.getCsvFieldDelimiter());
		gui.getFrame().dispose();
	}
}
