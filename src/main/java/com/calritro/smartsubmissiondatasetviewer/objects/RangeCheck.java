/*
 * Describes one value check on a define item, made of the item's OID and name, a comparator code
 * and check values, and turns it into a readable expression. Values are appended one at a time
 * through addCheckValue into the vector created by the constructor. toStringExpression reads them
 * back to build text such as LBTESTCD IN (ALB,GLUC).
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.Vector;

import org.apache.log4j.Logger;

public class RangeCheck {
	
	private String defItemOID;
	private String defItemName;
	/**
	 * Starts at 0, the EQ code, until setComparator is called.
	 */
	private int comparator;
	private Vector<String> checkValues;
	
	/**
	 * The comparator codes are instance fields rather than static ones, so they are reached
	 * through an object. toStringExpression maps each code back to its name.
	 */
	public int EQ = 0; 
	public int NE = 1; 
	public int LT = 2; 
	public int LE = 3; 
	public int GT = 4; 
	public int GE = 5; 
	public int IN = 6;
	public int NOTIN = 7;
	
	private OptionsProperties options;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public RangeCheck() {
		checkValues = new Vector<String>();
	}
	
	public void addCheckValue(String checkValue) {
		this.checkValues.add(checkValue);
		logger.debug("RangeCheck - checkValue added = " + checkValue + " - current # of checkValues = " + checkValues.size());
	}

	public String getDefItemOID() {
		return defItemOID;
	}

	public void setDefItemOID(String defItemOID) {
		this.defItemOID = defItemOID;
	}

	public String getDefItemName() {
		return defItemName;
	}

	public void setDefItemName(String defItemName) {
		this.defItemName = defItemName;
	}

	public int getComparator() {
		return comparator;
	}

	public void setComparator(int comparator) {
		this.comparator = comparator;
	}

	public Vector<String> getCheckValues() {
		return checkValues;
	}

	public void setCheckValues(Vector<String> checkValues) {
		this.checkValues = checkValues;
	}
	
	public String toStringExpression() {
		
		String expression = defItemName + " ";
		
		// An unknown comparator code adds no name, which leaves the item name followed by two
		// spaces before the value.
		if(comparator == EQ) expression += "EQ";
		else if (comparator == NE) expression += "NE";
		else if (comparator == LT) expression += "LT";
		else if (comparator == LE) expression += "LE";
		else if (comparator == GT) expression += "GT";
		else if (comparator == GE) expression += "GE";
		else if (comparator == IN) expression += "IN";
		else if (comparator == NOTIN) expression += "NOTIN";
	
		expression += " ";
		
		logger.debug("checkValues = " + checkValues);
		
		if(comparator == IN || comparator == NOTIN) {
			//Append value with parentheses
			expression += "(";
			
			// One value needs no separator. With several values, each is followed by a comma and
			// the final comma is cut off, so A and B give (A,B).
			if (this.checkValues.size() == 1) {
				expression += this.checkValues.firstElement();
			}
			else if(this.checkValues.size() > 1) {
				
				String values = "";
				for (String s : this.checkValues) {
					
					values+= s + ",";
					
				}
				values = values.substring(0, values.length()-1);
				expression += values;
				
			}else {
				// An empty vector still yields empty parentheses, as in NAME IN ().
				logger.warn("No CheckValues found for expression = " + expression);
			}
			expression += ")";
			
		}
		else
			{
			//Append simple value
			if (this.checkValues.size() > 0) {
				// Simple comparators use only the first value; any further values are ignored.
				expression += this.checkValues.firstElement();
			}else {
				logger.warn("No CheckValues found for expression = " + expression);
			}
		}
		
		logger.debug("Expression = " + expression);
		
		return expression;
	}
	

}
