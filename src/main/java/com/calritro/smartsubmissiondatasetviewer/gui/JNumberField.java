package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text field for a decimal number: a keystroke that would leave text that is not (the start of)
 * a number, such as a second decimal point, is rejected with a beep.
 */
public class JNumberField extends JTextField {

	public JNumberField(int columns) {
		setColumns(columns);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evtKey) {
				char c = evtKey.getKeyChar();
				// Backspace and Delete also produce keyTyped events; keyPressed tests them.
				if (c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE)
					testEdit(evtKey, getSelectionStart(), getSelectionEnd(), "" + c);
			}

			@Override
			public void keyPressed(KeyEvent evtKey) {
				int start = getSelectionStart();
				int end = getSelectionEnd();
				// Without a selection, Backspace removes the character before the caret and Delete
				// the one after it.
				if (evtKey.getKeyCode() == KeyEvent.VK_BACK_SPACE)
					testEdit(evtKey, start == end ? Math.max(0, start - 1) : start, end, "");
				else if (evtKey.getKeyCode() == KeyEvent.VK_DELETE)
					testEdit(evtKey, start, start == end ? Math.min(getText().length(), end + 1) : end, "");
			}
		});
	}

	/**
	 * Rejects the keystroke when putting inserted in place of the text from start to end would
	 * leave text that is not (the start of) a number.
	 */
	private void testEdit(KeyEvent evtKey, int start, int end, String inserted) {
		String s = getText().substring(0, start) + inserted + getText().substring(end);
		if (!s.matches("[+-]?(\\.|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d*)?)?")) {
			evtKey.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Empty text, a bare sign or a bare point reads as 0, and an exponent marker without digits
	 * is left out, so "2e" reads as 2.
	 */
	public double getDoubleValue() {
		String s = getText().trim().replaceFirst("[eE][+-]?$", "");
		if (s.matches("[+-]?\\.?"))
			s = "0";
		return Double.parseDouble(s);
	}
}
