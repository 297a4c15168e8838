package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text field for a decimal number: typed characters other than digits, a sign,
 * a decimal point or an exponent marker are rejected with a beep.
 */
public class JNumberField extends JTextField {

	public JNumberField(int columns) {
		setColumns(columns);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evtKey) {
				char c = evtKey.getKeyChar();
				if (!((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == 'e'
						|| c == 'E' || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE)) {
					evtKey.consume();
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});
	}

	/**
	 * Empty text reads as 0. Text that is not a number throws NumberFormatException.
	 */
	public double getDoubleValue() {
		String s = getText().trim();
		if (s.equals(""))
			s = "0";
		return Double.parseDouble(s);
	}
}
