package com.calritro.xpt2datasetxml.swingappender;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that writes each log event, formatted by its layout, at the end of the
 * converter window's log pane.
 */
public class SwingAppender extends AppenderSkeleton {

	private JTextPane textPane;

	public void setTextArea(JTextPane textPane) {
		this.textPane = textPane;
	}

	@Override
	protected void append(LoggingEvent event) {
		final JTextPane pane = textPane;
		if (pane == null) {
			return;
		}
		final String message = layout != null ? layout.format(event) : event.getRenderedMessage() + "\n";
		// the pane is changed on the event dispatch thread only
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Document doc = pane.getDocument();
				try {
					doc.insertString(doc.getLength(), message, null);
					pane.setCaretPosition(doc.getLength());
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

	@Override
	public void close() {
		textPane = null;
	}
}
