/*
 * Builds a read-only view of an HTML string and passes activated links to the desktop browser; the
 * caller places the returned pane.
 */
package com.calritro.smartsubmissiondatasetviewer.utils;

import java.awt.Desktop;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;

/**
 * Shows an HTML string in a read-only editor pane. Clicked links open in the system browser.
 */
public class HtmlViewer {

	static Logger logger = Logger.getLogger("MYLOGGER");

	public JEditorPane showHTML(String html) {
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		pane.setEditorKit(new HTMLEditorKit());
		pane.setText(html);
		// Puts the caret at the start, so a surrounding scroll pane opens at the top of the
		// document.
		pane.setCaretPosition(0);
		pane.addHyperlinkListener(e -> {
			// Reacts only to clicks, not to hovering; a link that has no URL is ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
				try {
					Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (Exception ex) {
					logger.warn("Cannot open link " + e.getURL() + ": " + ex.getMessage());
				}
			}
		});
		return pane;
	}
}
