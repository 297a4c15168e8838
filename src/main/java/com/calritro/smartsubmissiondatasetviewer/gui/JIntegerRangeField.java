package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Text field that accepts only digits, spaces and dashes, so it can hold numbers separated by
 * single spaces, each with an optional range dash, and with negative numbers if allowed. It
 * filters its own keystrokes through its key, caret and focus listeners. A rejected key is
 * consumed and the field beeps.
 */
public class JIntegerRangeField extends JTextField implements KeyListener, CaretListener, FocusListener {

	public static int BYTE_TYPE = 0;
	
	public static int SHORT_TYPE = 1;
	
	public static int INT_TYPE = 2;
	
	public static int INTEGER_TYPE = 3;
	
	public static int LONG_TYPE = 4;
	

	private boolean dotAllReady = false;         //Indicates if a dot was already typed
	private int dotPosition = 0;                 //Position of the dot if there is one
	private boolean eAllReady = false;           //Indicates if a 'e' or 'E' was already typed
	private int ePosition = 0;                   //Position of 'e' if there is one
	private boolean firstSignAllReady = false;   //Indicates if the first sign was already typed
	private int firstSignPosition = 0;           //Position of the first sign
	private boolean secondSignAllReady = false;  //Indicates if the second sign was already typed
	private int secondSignPosition = 0;          //Position of the second sign
	private boolean valueAllRight = false;       //Indicator that the input is a valid value
	private boolean NotANumber = false;          //Indicator for unvalid value
	private boolean usedRemoveKey = false;       //Storing if a remove key was pressed
	private boolean fieldEmpty = true;           //Indicates if the field was modified
	private boolean allowNegativeNumbers = false;
	
	
	/**
	 * Columns only sets the preferred width and has no effect on what can be typed.
	 */
	public JIntegerRangeField(int Columns) {
		super();
		this.setColumns(Columns);            //Number of columns
		this.addKeyListener(this);           //Add KeyListener for the input
		this.addCaretListener(this);         //Add CaretListener for pressing mousebuttons in the field
		this.addFocusListener(this);         //Add FocusListener to select the content on focus
	}
	
	
	public JIntegerRangeField() {
		super();
		this.addKeyListener(this);           //Add KeyListener for the input
		this.addCaretListener(this);         //Add CaretListener for pressing mousebuttons in the field
		this.addFocusListener(this);         //Add FocusListener to select the content on focus
	}	

	/*****************************************************************************************
	 * KeyListener methods
	 ****************************************************************************************/
	
	public void keyTyped(KeyEvent evtKey) {
		testKeyTyped(evtKey);
	}

	public void keyPressed(KeyEvent evtKey) {
		testKeyPressed(evtKey);
	}

	public void keyReleased(KeyEvent evtKey) {

	}

	/****************************************************************************************/

	/*****************************************************************************************
	 * Caretlistener methods
	 ****************************************************************************************/
	public void caretUpdate(CaretEvent evtCaret) {
		testCaretUpdate(evtCaret);
	}
	/****************************************************************************************/

	/****************************************************************************************
	 * Focus listener methods
	 ****************************************************************************************/
	public void focusGained(FocusEvent evtFocus) {
		// Selecting everything on focus means the first typed key replaces the whole content.
		this.selectAll();
	}

	public void focusLost(FocusEvent evtFocus) {
	}	
	/****************************************************************************************/

	/*****************************************************************************************
	 * Keyboard Handlers
	 ****************************************************************************************/

	/*
	* This function tests every event KeyTyped which was invoked by a pressed key.
	* Depending on this key an specific action will be used to test this key. If the
	* key pressed was a weird key then the key will be rejected.
	*/

	private void testKeyTyped(KeyEvent evtKey) {

		// Digits always pass, space and dash have their own tests, and every other character is
		// rejected. Backspace and Delete also reach this method as typed characters, so the
		// usedRemoveKey flag set in keyPressed lets exactly one of them through and is then
		// cleared.
		char kChar = evtKey.getKeyChar(); //Gets out which key was pressed

		//Checks if the input is one of the chars of the following list
		//'0' - '9', blank, dash 
		if (('0' <= kChar && kChar <= '9') || (kChar == '-') || (kChar == ' ')) { //If this is true the key was pressed

			//This is for numbers
			if ('0' <= kChar && kChar <= '9') { //A number key was pressed

				valueAllRight = true; //Input is okay
			
			} else { // not a number but one of the other listed above

				switch (kChar) {

				case ' ':
					blankTest(evtKey); //Space-bar was pressed to test it
					break;
				
				case '-':
					dashTest(evtKey); //Dash was pressed to test it
					break;
				
				default:
					errorInput(evtKey); //The input will be false if no case fits
				}
			}
		} else {
			if (usedRemoveKey) //A remove key was pressed before
				usedRemoveKey = false;
			else
				errorInput(evtKey); //The input will be rejected
		}
		// Symbol positions are only shifted for an accepted digit, because spaces and dashes never
		// move the tracked positions.
		if (valueAllRight) //If the input is okay we check character position
			testSymbolPosition();
	}

	/****************************************************************************************/

	/*
	* Depending on the special key specific methods will be invoked to work with this key.
	*/

	private void testKeyPressed(KeyEvent evtKey) {

		char kChar = evtKey.getKeyChar(); //Gets out which key was pressed
		// keyPressed arrives before the text changes, so the removal handlers below see the text
		// as it was before the key took effect.
		int kCode = evtKey.getKeyCode(); //Gets format of the key (arrow key etc)

		//No error for numbers or dash or space basically you can type this keys because they
		//are displayed as ' ' = space or '-' = dash
		if (('0' <= kChar && kChar <= '9') || (kChar == '-') || (kChar == ' ')) { //They were pressed

			//Just write down the number or dash or space because the typed test was okay
			if (('0' <= kChar && kChar <= '9') || (kChar == '-') || (kChar == ' ')) { //They are right
				

			} else {
				errorInput(evtKey); //Invoke to reject the input
			}
		} else {
			//If one of the following keys were pressed it will be accepted
			//backspace, delete key, shift-key, end-key, arrow left, arrow right, pos1

			//If the pressed key is one of the keys checked below then the input is ok

			if (!(kCode == KeyEvent.VK_BACK_SPACE) && !(kCode == KeyEvent.VK_DELETE)
			&& !(kCode == KeyEvent.VK_SHIFT) && !(kCode == KeyEvent.VK_END)
			&& !(kCode == KeyEvent.VK_LEFT) && !(kCode == KeyEvent.VK_RIGHT)
			&& !(kCode == KeyEvent.VK_HOME))
				errorInput(evtKey); //None of the keys above are typed so it is rejected
			else {
				// Only Backspace, Delete and Home need extra work. Shift, End, Left and Right are
				// accepted as they are.
				switch (kCode) { //One of the keys above is pressed and there has to be an available method

					//Just like the errorInput here some special methods to work with the remove keys are used

					case KeyEvent.VK_BACK_SPACE:
						backSpace(evtKey); // So here it will deleted after cancellation conditions
						break;
		
					case KeyEvent.VK_DELETE:
						delKey(evtKey); // Same here delete keys will be executed after some tests
						break;
		
					case KeyEvent.VK_HOME:
						this.setCaretPosition(0); //You will be able to move around with pos1
						break;
				}
			}
		}
	}

	/****************************************************************************************/

	private void testCaretUpdate(CaretEvent evtCaret) {

		// A selection that does not start at 0 is widened to the whole text. Any selection that
		// reaches a removal key therefore leads to a full reset of the tracking fields.
		StringBuffer tempStringBuf = new StringBuffer(this.getText());

		//This tests if you selected something and release the mousebutton
		if (getSelectionStart() != getSelectionEnd() && getSelectionStart() != 0
			&& getSelectionStart() < getSelectionEnd()) {

			//Here select all only for display...does not affect the data
			selectAll();
		}

		//If the first Field is completely empty then the signs will be reseted
		if (tempStringBuf.length() == 0) {
			// An empty field means nothing is tracked any more, so every flag returns to its start
			// value.
			resetParameters();
		}
	}

	/****************************************************************************************/

	//If a blankTest is invoked then we test if the text field is empty or if the text
	//ends with a space or a dash
	private void blankTest(KeyEvent evtKey) {

		//If the text in this textfield is empty then you cannot start with an emty field
		//so it will be rejected
		if (this.getText().length() == 0)
			errorInput(evtKey);

		//A space can only be set on a number so we check if previously a space has occoured
		//to prevent of wrong calculations
		if (this.getText().endsWith(" "))
			errorInput(evtKey);

		//A space cannot be set right after a dash sign to prohibit a wrong notation
		if (this.getText().endsWith("-"))
			errorInput(evtKey);
	}

/****************************************************************************************/

	//If a dashTest was invoked then the dash will be tested against the last entered number
	private void dashTest(KeyEvent evtKey) {
	  
		String s = this.getText();
		// String.split drops trailing empty strings, so "12 " gives ["12"] and "12 -3" gives
		// ["12", "-3"]. lastPart is the number the dash would be added to.
		String[] parts = s.split(" ");
		
		String lastPart = parts.length > 0 ? parts[parts.length-1] : "";
		
		//Without negative numbers a dash may not start a number
		if (!allowNegativeNumbers) {
		  
		  
  		//If the field is empty then the input will be rejected
  		//It will use the errorInput method to do this.
  		if (this.getText().length() == 0)
  			errorInput(evtKey);
  
  		//If a space at the end exists then this is not allowed
  		if (this.getText().endsWith(" ")) 
  			errorInput(evtKey);
  		
		}
		
		//After a space a new number starts, so no further checks are needed
		if (s.endsWith(" ")) return;
		
		// Two dashes in a row, as in "5--", are never accepted.
		if (allowNegativeNumbers && lastPart.endsWith("-")) 
        errorInput(evtKey);  
		
		if (allowNegativeNumbers){
		  //A dash may only occour at the beginning of a number! Once
		  //Check at most once if our number is preceeded by a dash
  		int count = 0;
  		// Counts the dashes already in the current number. A leading minus may be followed by one
  		// range dash ("-3-" is allowed, "-3-5-" is not). A number without a leading minus may hold
  		// only one dash ("3-5-" is rejected).
  		for (int i=0; i<lastPart.length(); i++){
  		  if (lastPart.charAt(i)=='-'){
  		    count++;
  		  }
  		}
  		if (lastPart.startsWith("-") && count>1){
          errorInput(evtKey);              
  		}else if (!lastPart.startsWith("-") && count>0){
            errorInput(evtKey);  		  
  		}
		}else{
		  // Without negative numbers a dash can only follow digits and may appear once per number,
		  // as in "12-15".
		  if (lastPart.contains("-")){
              errorInput(evtKey);  		    
		  }
		}

	}

  /****************************************************************************************/

	/*
	* If the remove was pushed then some tests will be performed
	* if this KeyEvent was ok then the input will be deleted but
	* if one of the tests did not fit then the key will be rejected
	*/

	private void backSpace(KeyEvent evtKey) {

		// Snapshot of the text before the deletion happens. All positions below refer to this
		// snapshot.
		StringBuffer tempStringBuf = new StringBuffer(this.getText());
		// Set before any check so that the typed event for Backspace is not rejected. errorInput
		// clears it again if the removal is refused.
		usedRemoveKey = true;

		// Nothing lies left of the caret and nothing is selected, so there is nothing to remove.
		if (getCaretPosition() == 0 && getSelectionStart() == getSelectionEnd()){ //If the cursor is set at the start then the remove key wont work
			errorInput(evtKey);
		} else if (getSelectionStart() != getSelectionEnd())
			//if a part of the text is selected then all
			resetParameters();
		else if (getCaretPosition() > 0) { //see if the cursor is set after a number
			// Removing a digit placed before a tracked symbol moves that symbol one position to
			// the left.
			if ('0' <= tempStringBuf.charAt(getCaretPosition() -1)
			&& tempStringBuf.charAt(getCaretPosition() - 1) <= '9') {
				if (tempStringBuf.length() > getCaretPosition()
				&& (firstSignPosition == getCaretPosition() - 2    //If there is a first sign replace the cursor back
				|| dotPosition == getCaretPosition() - 2)          //If there is a dot replace the cursor back
				&& ePosition == getCaretPosition())                //If there is an 'e' then the cursor will be replaced

					errorInput(evtKey);
				else if (tempStringBuf.length() > 0 && getCaretPosition() < tempStringBuf.length()) {

					//The simple remove test will be checked
					if (getCaretPosition() < dotPosition
					|| tempStringBuf.charAt(getCaretPosition())== '.')
						dotPosition--;

					if (getCaretPosition() < ePosition
					|| tempStringBuf.charAt(getCaretPosition())== 'e'
					|| tempStringBuf.charAt(getCaretPosition())== 'E') {
						ePosition--;

						if (secondSignAllReady)
							secondSignPosition--;
					}
				}
			} else {

			//Depending on which sign was pressed the test will be done

				switch (tempStringBuf.charAt(getCaretPosition() - 1)) {
		
					case '.':
						dotRemove(evtKey); //Invoke the method for removing a dot
						break;
					case 'e':
						eRemove(evtKey); //Invoke the method for removing an 'e'
						break;
					case 'E':
						eRemove(evtKey); //Invoke the method for removing an 'E'
						break;
				}
			}
			
		}
		if (getCaretPosition() == tempStringBuf.length() && getCaretPosition() == 0)
			resetParameters();

		// Removing a leading dash or space shifts every tracked position down by one. charAt(0) is
		// reached only when the caret is past 0, so the text is not empty there.
		if (getCaretPosition() != 0                          //If the cursor is right after the first sign
			&& (tempStringBuf.charAt(0) == '-' || tempStringBuf.charAt(0) == ' ')
			&& getCaretPosition() == 1) {                      

			if (dotAllReady)                       //If a dot exists the position will be decreased
			dotPosition--;

			if (eAllReady) {                       //If an 'e' exists its position will be decreased
			ePosition--;                     
				if (secondSignAllReady)            //if a second sign exists its position will be decreased
				secondSignPosition--;
			}
		}
	}

	/****************************************************************************************/

	/*
	* For delete keys a similar method to back space will be invoked.
	*/

	private void delKey(KeyEvent evtKey) {

		// Snapshot of the text before the Delete key takes effect.
		StringBuffer tempStringBuf = new StringBuffer(this.getText());
		usedRemoveKey = true;

		// With the caret at the end and nothing selected there is no character to delete.
		if (getCaretPosition() == tempStringBuf.length()   //The cursor has to be in between digits
			&& getSelectionStart() == getSelectionEnd())
			errorInput(evtKey);
		else {
			if (getSelectionStart() != getSelectionEnd()) //You can select something for erasing
				resetParameters();                          //Invoke reset to replace all parameters
			else {                                        //to work from the new scratch
				if (getCaretPosition() >= 0) {              //The cursor has to be set on the right place
					// charAt(getCaretPosition()) is in range here because the caret is known to be
					// before the end.
					if ('0' <= tempStringBuf.charAt(getCaretPosition())
					&& tempStringBuf.charAt(getCaretPosition()) <= '9') {
					}
					else {

						//Depending on which sign was pressed the test will be done

						switch (tempStringBuf.charAt(getCaretPosition())) {

							case '.':
								dotRemove(evtKey);      //Invoke the method for removing a dot
								break;
							
							case 'e':
								eRemove(evtKey);        //Invoke the method for removing an 'e'
								break;
							
							case 'E':
								eRemove(evtKey);        //Invoke the method for removing an 'E'
								break;
						}
					}
				}
			}
			// Deleting the only character empties the field, so tracking starts over.
			if (getCaretPosition() == 0 && tempStringBuf.length() == 1)
				resetParameters();

			//Depending on which sign is at the start the signs will be rejected or not
			if (getCaretPosition() == 0
			&& (tempStringBuf.charAt(getCaretPosition()) == '+'
			|| tempStringBuf.charAt(getCaretPosition()) == '-'))
				firstSignAllReady = false;

			//Depending on the right positions the times a sign was typed will be decreased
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

	/****************************************************************************************/

	private void dotRemove(KeyEvent evtKey) {

		//After you have removed a dot it will have now the defaults

		dotAllReady = false;
		dotPosition = 0;
	}

	/****************************************************************************************/

	private void eRemove(KeyEvent evtKey) {

		//if there is no second sign you are able to remove an 'e'
		if (!secondSignAllReady) {
			// An 'e' can only be removed while no second sign follows it. Otherwise the key is
			// rejected.
			eAllReady = false;
			ePosition = 0;
		} else
			errorInput(evtKey);
	}

	/****************************************************************************************/

/*
* This case will be controlled if a right sequence was typed after
* this first right test the cursor will be reposioned and the internal
* positons will be shifted right.
*/

	private void testSymbolPosition() {

		// Inserting a character before a tracked symbol moves that symbol one position to the
		// right.
		StringBuffer tempStringBuf = new StringBuffer(this.getText());

		//If the character after the cursor is a dot, e oder E then the position of the
		//object will be shifted
		if (tempStringBuf.length() > 0 && getCaretPosition() < tempStringBuf.length()) {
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

		//After everything is complete the input will be set on false again
		valueAllRight = false;
	}

	/****************************************************************************************/

	public int getIntValue() {
		Integer temp;
		String s = new String(this.getText());
		// An empty field reads as 0.
		if (s.equals(""))
			s = new String("0");
		
		// Integer.valueOf also accepts a leading '+', but it is stripped here first. "-7" gives
		// -7, while text like "3-5", "1 2" or a value beyond the int range makes Integer.valueOf
		// throw NumberFormatException.
		if (s.startsWith("+"))
			s = s.substring(1, s.length());
	  temp = Integer.valueOf(s);

		return temp;
	}

	/****************************************************************************************/

	/*
	* Depending on if a number was typed this method will return
	* a true or false
	*/

	public boolean isFieldEmpty() { //Sets the field empty or not

		StringBuffer tempStringBuf = new StringBuffer(this.getText());

		if (tempStringBuf.length() != 0) //the textfield contains text so it is not empty
			fieldEmpty = false;
		else
			fieldEmpty = true;
		
		// Side effect: calling this also clears the NotANumber flag.
		NotANumber = false; //Reset the not-a-number indicator

		return fieldEmpty;
	}



	/****************************************************************************************/

	public void errorInput(KeyEvent evtKey) { //An incorrect input will be rejected

		// Consuming the event keeps the text component from inserting or deleting the character.
		evtKey.consume(); //The keyevent will be consumed to to make it not available
		evtKey.consume(); //as output and is it is consumed as input
		validate();
		// A refused removal must not let the next typed character through, so the flag is cleared.
		usedRemoveKey = false;

		Toolkit.getDefaultToolkit().beep(); //If there is an error!
	}

	/****************************************************************************************/
	/**
	 * Clears the content of the field and resets its parameters, beeping as a warning.
	 */
	public void noValidField() {

		Toolkit.getDefaultToolkit().beep(); //If there is no input
		// Tracking is reset before the text is cleared. allowNegativeNumbers is left as
		// configured.
		resetParameters();
		this.setText(""); // the field cleaned up
		Toolkit.getDefaultToolkit().beep(); //If there is no input

	}

	/****************************************************************************************/

	public void resetParameters() { //The class and its class members will be reseted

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
	 * Only the dash test reads this setting. It takes effect from the next typed dash.
	 */
	public void setAllowNegativeNumbers(boolean allowNegativeNumbers) {
    this.allowNegativeNumbers = allowNegativeNumbers;
  }	
}
