package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel for entering record numbers and ranges, separated by single blanks.
 */
public class RecordNumberSelector extends JPanel
{
	String labelText = "<html>You can enter record numbers, separated by blanks,<br/>and/or record number ranges (<font color=\"red\">this will remove other existing filters</font>)<br/>e.g. <font color=\"blue\">3 9 22-30 40 68-77</font>.<br/></html>";
	JIntegerRangeField entryField = new JIntegerRangeField(50);
	JLabel titleLabel = new JLabel(labelText);
	ArrayList<Integer> recordNumbersList = new ArrayList<Integer>();
	ArrayList<NumberRange> recordNumberRangeList = new ArrayList<NumberRange>();
	
	public RecordNumberSelector()
	{
		super();
		this.setLayout(new BorderLayout());
		
		// add components
		this.add(titleLabel, BorderLayout.NORTH);
		this.add(entryField, BorderLayout.CENTER);

		this.setVisible(true);
	}

	public static void main(String[] args)
	{
		RecordNumberSelector selector = new RecordNumberSelector();
		JOptionPane.showMessageDialog(new JFrame(), selector);
	}
	
	// get all individual record numbers that were entered
	public ArrayList<Integer> getRecordNumbersList()
	{
		recordNumbersList.clear();
		// split input
		for(String s :  this.entryField.getText().split(" "))
		{
			// Tokens with "-" are left to getRecordNumberRangeList. Double blanks give empty
			// tokens, which fail to parse and are skipped.
			if(!s.contains("-"))
			{
				try
				{
					// unparsable parts are skipped
					Integer number = new Integer(s);
					number.intValue();
					recordNumbersList.add(number);
				}
				catch (Exception e) {}
			}
		}
		// The list is a field and is refilled from the current input on each call.
		return recordNumbersList;
	}
	
	//  get the record number range
	public ArrayList<NumberRange> getRecordNumberRangeList()
	{
		recordNumberRangeList.clear();
		// split input
		for(String s :  this.entryField.getText().split(" "))
		{
			if(s.contains("-"))
			{
				String[] numbers = s.split("-");
				// "22-30" gives two parts. "5-" gives one part and "1-2-3" gives three, so both
				// are skipped. "-5" gives an empty first part, which fails to parse. The order of
				// first and last is not checked here.
				if(numbers.length == 2)
				{
					try
					{
						int first = new Integer(numbers[0]);
						int last = new Integer(numbers[1]);
						NumberRange range = new NumberRange(first, last);
						recordNumberRangeList.add(range);
					}
					catch (Exception e) {}
				}
			}
		}
		// Like the numbers list, this is refilled on each call.
		return recordNumberRangeList;
	}

}
