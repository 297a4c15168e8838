/*
 * Text field that screens keystrokes so its text stays an optionally signed integer, and marks
 * text outside the range of a chosen primitive type. For each key, KEY_PRESSED handling runs first
 * and deals with backspace, delete, home and the arrow keys. KEY_TYPED then accepts digits and a
 * single leading sign, and consumes anything else with a beep. KEY_RELEASED re-parses the whole
 * text to tint out-of-range values. The handlers share flag and position fields recording where a
 * sign, dot or exponent sits, and insertions and removals shift them to keep step with the text.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JApplet;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class JIntegerField extends JTextField implements KeyListener
, CaretListener
, FocusListener {

	/**
	 *  Constants indicating possible ranges of values for integer fields.
	 */
	public static int BYTE_TYPE = 0; // 1 byte
	public static int SHORT_TYPE = 1; // 2 bytes
	public static int INT_TYPE = 2; // 4 bytes
	public static int INTEGER_TYPE = 3;
	public static int LONG_TYPE = 4; // As Long

	// Variables declaration for instance the JIntegerField component
	private int type = INT_TYPE;
	private String typingArea;
	private JApplet parent;

	/**
	 * Registers the field as its own key, caret and focus listener; the argument sets the
	 * preferred width in columns.
	 */
	public JIntegerField(int Columns) {
		setColumns(Columns);
		addKeyListener(this);
		addCaretListener(this);
		addFocusListener(this);
	}
	
	// Constructor of the class
	public JIntegerField() {
		addKeyListener(this);
		addCaretListener(this);
		addFocusListener(this);
	}

	/**
	 * Consuming the KEY_TYPED event is what keeps a rejected character out of the document, so
	 * character filtering happens here.
	 */
	@Override
	public void keyTyped(KeyEvent evtKey) {
		testKeyTyped(evtKey);
	}

	@Override
	public void keyPressed(KeyEvent evtKey) {
		testKeyPressed(evtKey);
	}
	
	@Override
	public void keyReleased(KeyEvent evtKey) {
		// The typed character has reached the document by now, so the range is tested on the new text.
		testType(getText());
	}
	
	@Override
	public void caretUpdate(CaretEvent evtCaret) {
		testCaretUpdate(evtCaret);
	}

	@Override
	public void focusGained(FocusEvent evtFocus) {
    	 // Selecting everything on focus lets the next keystroke replace the whole value.
    	 selectAll();
	}

	@Override
	public void focusLost(FocusEvent evtFocus) {
	}

	/**
	 * Digits are always accepted and then passed to testSymbolPosition, and a sign goes through
	 * signTest. Any other character is rejected, except the typed event that a backspace or delete
	 * may produce: usedRemoveKey lets that one through and then clears itself.
	 */
	private void testKeyTyped(KeyEvent evtKey) {
		char kChar = evtKey.getKeyChar();
		int kCode = evtKey.getKeyCode();
		if ((kChar >= '0' && kChar <= '9') || kChar == '-' || kChar == '+') {
			if (kChar >= '0' && kChar <= '9')
				valueAllRight = true;
			else
				switch (kChar) {
				case '+':
				case '-':
					signTest(evtKey);
					break;
				default:
					errorInput(evtKey);
					break;
				}
		} else {
			if (usedRemoveKey)
				usedRemoveKey = false;
			else
				errorInput(evtKey);
		}
		if (valueAllRight)
			testSymbolPosition();
	}

	/**
	 * Digits and signs pass untouched on to KEY_TYPED. Of all other keys, only backspace, delete,
	 * shift, home, end and the left/right arrows are allowed; the rest are consumed with a beep.
	 */
	private void testKeyPressed(KeyEvent evtKey) {
		char kChar = evtKey.getKeyChar();
		int kCode = evtKey.getKeyCode();
		if ((kChar >= '0' && kChar <= '9') || kChar == '-' || kChar == '+') {
			if ((kChar >= '0' && kChar <= '9') || kChar=='-' || kChar=='+'){
				// do nothing
			}
			else{
				errorInput(evtKey);
			}
		} else {
			if (!(kCode == KeyEvent.VK_BACK_SPACE || kCode == KeyEvent.VK_DELETE
					|| kCode == KeyEvent.VK_SHIFT || kCode == KeyEvent.VK_END
					|| kCode == KeyEvent.VK_LEFT || kCode == KeyEvent.VK_RIGHT 
					|| kCode == KeyEvent.VK_HOME))
				errorInput(evtKey);
			else
				switch (kCode) {
				// Key code 8 is VK_BACK_SPACE.
				case 8:
					backSpace(evtKey);
					break;
				case KeyEvent.VK_DELETE: // 127:
					delKey(evtKey);
					break;
				case KeyEvent.VK_HOME:{
						setCaretPosition(0);
					}
					break;
				default:
					break;
				}
		}
	}

	/**
	 * A selection starting after index 0 is widened to the whole text, so selecting "23" inside
	 * "1234" selects "1234". The selectAll call then starts at 0, so the caret event it fires does
	 * not widen again.
	 */
	private void testCaretUpdate(CaretEvent evtCaret) {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		if ((getSelectionStart() != getSelectionEnd()) && (getSelectionStart() != 0))
			if (getSelectionStart() < getSelectionEnd())
				selectAll();
		if (tempStringBuf.length() == 0)
			resetParameters();
	}

	private void dotTest(KeyEvent evtKey) {
		if (dotAllReady || ePosition <= getCaretPosition() + 1 && eAllReady) {
			errorInput(evtKey);
		} else {
			dotAllReady = true;
			dotPosition = getCaretPosition();
			valueAllRight = true;
		}
	}

	private void eTest(KeyEvent evtKey) {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		if (eAllReady || getCaretPosition()<=0 || !(tempStringBuf.charAt(getCaretPosition() - 1) >= '0')
				|| !(tempStringBuf.charAt(getCaretPosition() - 1) <= '9')
				|| !(dotPosition < getCaretPosition()))
			errorInput(evtKey);
		else {
			eAllReady = true;
			ePosition = getCaretPosition();
			valueAllRight = true;
		}
	}

	/**
	 * A sign is accepted only at caret 0, while no leading sign is recorded and the matching allow
	 * flag is set. For example, with negatives disallowed, '-' at caret 0 is consumed with a beep.
	 */
	private void signTest(KeyEvent evtKey) {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		if ((firstSignAllReady) || getCaretPosition() != 0) {
			errorInput(evtKey);
		} else {
			if (!allowNegativeNumbers && evtKey.getKeyChar()=='-'){
				errorInput(evtKey);
			}
			else if (!allowPositiveNumbers && evtKey.getKeyChar()=='+'){
				errorInput(evtKey);
			}
			else {
				firstSignAllReady = true;
				firstSignPosition = getCaretPosition();
				valueAllRight = true;
			}
		}
	}

	/**
	 * Runs on KEY_PRESSED, before the character is removed, so getText and the caret still
	 * describe the text as it was.
	 */
	private void backSpace(KeyEvent evtKey) {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		usedRemoveKey = true;
		// There is nothing before the caret to remove and nothing is selected, so the key is rejected.
		if (getCaretPosition() == 0 && getSelectionStart() == getSelectionEnd())
			errorInput(evtKey);
		else
			// a selected interval is being deleted
			if (getSelectionStart() != getSelectionEnd()) {
				resetParameters();
			} else {
				if (getCaretPosition() > 0) {
					if (tempStringBuf.charAt(getCaretPosition() - 1) >= '0'
							&& tempStringBuf.charAt(getCaretPosition() - 1) <= '9') {
						// The digit is kept when removing it would leave a sign or dot, two places
						// back, directly against the exponent at the caret.
						if (tempStringBuf.length() > getCaretPosition()
								&& (firstSignPosition == getCaretPosition() - 2 || dotPosition == getCaretPosition() - 2)
								&& (ePosition == getCaretPosition()))
							errorInput(evtKey);
						else
							if (tempStringBuf.length() > 0
									&& getCaretPosition() < tempStringBuf.length()) {
								// shift the recorded symbol positions after the removal
								if (getCaretPosition() < dotPosition
										|| tempStringBuf.charAt(getCaretPosition()) == '.')
									dotPosition--;
								if (getCaretPosition() < ePosition
										|| tempStringBuf.charAt(getCaretPosition()) == 'e'
										|| tempStringBuf.charAt(getCaretPosition()) == 'E') {
									ePosition--;
									if (secondSignAllReady)
										secondSignPosition--;
								}
							}
					} else {
						// Removing a sign, dot or exponent clears its recorded state through the
						// matching helper.
						switch (tempStringBuf.charAt(getCaretPosition() - 1)) {
						case '+':
						case '-':
							signRemove(evtKey);
							break;
						case '.':
							dotRemove(evtKey);
							break;
						case 'e':
						case 'E':
							eRemove(evtKey);
							break;
						default:
							break;
						}
					}
				}
			}

		// the field has been emptied, so clear the symbol state
		if ((getCaretPosition() == tempStringBuf.length())
				&& (getCaretPosition() == 0)) {
			resetParameters();
		}

		// only a leading '+' or '-' precedes the caret
		if ((getCaretPosition() != 0)
				&& (tempStringBuf.charAt(0) == '-' || tempStringBuf.charAt(0) == '+')
				&& getCaretPosition() == 1) {
			if (dotAllReady)
				dotPosition--;
			if (eAllReady) {
				ePosition--;
				if (secondSignAllReady)
					secondSignPosition--;
			}
		}
	}

	/**
	 * Like backSpace, this runs before the removal, so the character under the caret is the one
	 * about to go.
	 */
	private void delKey(KeyEvent evtKey) {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		usedRemoveKey = true;

		// There is nothing after the caret to remove and nothing is selected, so the key is rejected.
		if (getCaretPosition() == tempStringBuf.length() && getSelectionStart() == getSelectionEnd())
			errorInput(evtKey);
		else {
			// a selected interval is being deleted
			if (getSelectionStart() != getSelectionEnd())
				resetParameters();
			else {
				if (getCaretPosition() >= 0) {
					if (!(tempStringBuf.charAt(getCaretPosition()) >= '0' && tempStringBuf
							.charAt(getCaretPosition()) <= '9'))
						switch (tempStringBuf.charAt(getCaretPosition())) {
						case '+':
						case '-':
							signRemove(evtKey);
							break;
						case '.':
							dotRemove(evtKey);
							break;
						case 'e':
						case 'E':
							eRemove(evtKey);
							break;
						default:
							break;
						}
				}
			}
			// deleting the first character of the field
			if ((getCaretPosition() == 0) && (tempStringBuf.length() == 1)) {
				resetParameters();
			}
			// Removing a leading sign frees position 0 for a new sign.
			if ((getCaretPosition() == 0)
					&& (tempStringBuf.charAt(getCaretPosition()) == '+' || tempStringBuf
							.charAt(getCaretPosition()) == '-'))
				firstSignAllReady = false;
			// Symbols after the caret move one place left along with the deleted character.
			if (getCaretPosition() < dotPosition) {
				if (dotAllReady)
					dotPosition--;
				else
					errorInput(evtKey);
			}
			if (getCaretPosition() < ePosition) {
				if (eAllReady) {
					ePosition--;
					if (secondSignAllReady)
						secondSignPosition--;
				} else
					errorInput(evtKey);
			}
		}
	}

	private void dotRemove(KeyEvent evtKey) {
		dotAllReady = false;
		dotPosition = 0;
	}

	private void eRemove(KeyEvent evtKey) {
		// The exponent cannot be removed while a sign follows it; the key is refused instead.
		if (!secondSignAllReady) {
			eAllReady = false;
			ePosition = 0;
		} else
			errorInput(evtKey);
	}

	private void signRemove(KeyEvent evtKey) {
		// A sign at or before caret 1 is treated as the leading sign, and any later one as the
		// sign after the exponent.
		if (getCaretPosition() <= 1) {
			firstSignAllReady = false;
			firstSignPosition = 0;
		} else {
			secondSignAllReady = false;
			secondSignPosition = 0;
		}
	}

	/**
	 * Called before an accepted digit is inserted: a recorded dot or exponent at or after the
	 * caret moves right by one. In "12e3" with ePosition 2, typing at caret 1 moves it to 3, where
	 * 'e' ends up in "1x2e3".
	 */
	private void testSymbolPosition() {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		// shift the recorded symbol positions after an insertion
		if (tempStringBuf.length() > 0
				&& getCaretPosition() < tempStringBuf.length()) {
			if (getCaretPosition() < dotPosition
					|| tempStringBuf.charAt(getCaretPosition()) == '.')
				dotPosition++;
			if (getCaretPosition() < ePosition
					|| tempStringBuf.charAt(getCaretPosition()) == 'e'
					|| tempStringBuf.charAt(getCaretPosition()) == 'E') {
				ePosition++;
				if (secondSignAllReady)
					secondSignPosition++;
			}
		}
		// Clearing the flag makes the next keystroke be judged afresh.
		valueAllRight = false;
	}

	/**
	 * Empty text reads as 0, and a leading '+' is dropped before parsing. Integer.valueOf throws
	 * NumberFormatException for text it cannot parse, such as a lone '-' or a value beyond the int
	 * range.
	 */
	public int getIntValue() {
		String s = new String(getText());
		if (s.equals(""))
			s = "0";
		if (s.startsWith("+"))
			s = s.substring(1, s.length());
		Integer temp = Integer.valueOf(s);
		return temp.intValue();
	}

	public boolean isFieldEmpty() {
		StringBuffer tempStringBuf = new StringBuffer(getText());
		if (!(tempStringBuf.length() == 0))
			fieldEmpty = false;
		else
			fieldEmpty = true;
		NotANumber = false;
		return fieldEmpty;
	}

	/**
	 * Consuming the event stops the text component from acting on the key. Clearing usedRemoveKey
	 * means the next non-digit typed event is rejected as well.
	 */
	public void errorInput(KeyEvent evtKey) {
		evtKey.consume();
		evtKey.consume();
		validate();
		usedRemoveKey = false;
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Clears both the text and the symbol state, with a beep before and after.
	 */
	public void noValidField() {
		Toolkit.getDefaultToolkit().beep();
		resetParameters();
		setText("");
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Returns the symbol bookkeeping to its empty-field state, so a leading sign can be typed
	 * again at caret 0.
	 */
	public void resetParameters() {
		dotAllReady = false;
		dotPosition = 0;
		eAllReady = false;
		ePosition = 0;
		firstSignAllReady = false;
		secondSignPosition = 0;
		secondSignAllReady = false;
		secondSignPosition = 0;
		valueAllRight = false;
		NotANumber = false;
		usedRemoveKey = false;
		fieldEmpty = true;
	}

	/**
	 * Picks which parser testType uses. A value that none of its range branches handles, such as
	 * INTEGER_TYPE, leaves every text unmarked.
	 */
	public void setType(int type) {
	    this.type = type;
	}
	
	/**
	 * Read only by signTest when '-' is typed, so text set through setText is not checked against
	 * it.
	 */
	public void setAllowNegativeNumbers(boolean allowNegativeNumbers){
		this.allowNegativeNumbers=allowNegativeNumbers;
	}
	
	public void setAllowPositiveNumbers(boolean allowPositiveNumbers){
		this.allowPositiveNumbers=allowPositiveNumbers;
	}

	/**
	 * Called from keyReleased. Each range is tested by constructing the boxed type from the text,
	 * with NumberFormatException meaning out of range. For example, with BYTE_TYPE, "200" exceeds
	 * 127 and turns the field pink with a tooltip, while "-5" clears both. Blank text returns
	 * early and keeps the previous marking.
	 */
	private void testType(String text) {
		boolean isInRange = true;
		if (text == null || text.trim().equals(""))
			return;
		if (type == BYTE_TYPE) {
			try {
				new Byte(text);
			} catch (NumberFormatException nfe) {
				isInRange = false;

			}
		} else if (type == SHORT_TYPE) {
			try {
				new Short(text);
			} catch (NumberFormatException nfe) {
				isInRange = false;

			}
		} else if (type == INT_TYPE) {
			try {
				new Integer(text);
			} catch (NumberFormatException nfe) {
				isInRange = false;

			}
		} else if (type == INTEGER_TYPE) {
			// no range check for this type
		} else if (type == LONG_TYPE) {
			try {
				new Long(text);
			} catch (NumberFormatException nfe) {
				isInRange = false;

			}
		}
		if (!isInRange) {
			setBackground(Color.PINK);
			setToolTipText("Value out of Range");
		} else {
			setBackground(null);
			setToolTipText(null);
		}
		repaint();
	}

	/**
	 * Each ...AllReady flag records that a symbol is present, and the matching position holds its
	 * index in the text; backSpace, delKey and testSymbolPosition keep the positions in step with
	 * edits.
	 */
	private boolean dotAllReady = false;
	private int dotPosition = 0;
	private boolean eAllReady = false;
	private int ePosition = 0;
	private boolean firstSignAllReady = false;
	private int firstSignPosition = 0;
	private boolean secondSignAllReady = false;
	private int secondSignPosition = 0;
	/**
	 * Set when a typed character is accepted so keyTyped re-checks the symbol positions, and
	 * cleared right after.
	 */
	private boolean valueAllRight = false;
	private boolean NotANumber = false;
	/**
	 * Set by backspace or delete on KEY_PRESSED, so the non-digit typed event that may follow for
	 * the same key is let through once.
	 */
	private boolean usedRemoveKey = false;
	private boolean fieldEmpty = true;
	private boolean allowNegativeNumbers=true;
	private boolean allowPositiveNumbers=true;
}
