/*
 * Builds a textual filter condition by joining the expressions of its range checks with AND.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class implements a where clause
 *
 */
public class WhereClause {

	private OptionsProperties options;

	static Logger logger = Logger.getLogger("MYLOGGER");
	
	private String whereClauseOID;
	private Vector<RangeCheck> rangeChecksVector;
	
	
	public WhereClause() {}


	public String getWhereClauseOID() {
		return whereClauseOID;
	}


	public void setWhereClauseOID(String whereClauseOID) {
		this.whereClauseOID = whereClauseOID;
	}


	public Vector<RangeCheck> getRangeChecksVector() {
		return rangeChecksVector;
	}


	public void setRangeChecksVector(Vector<RangeCheck> rcs) {
		this.rangeChecksVector = rcs;
	}

	/**
	 * Each check's expression gets " AND " appended, then the trailing five characters are cut;
	 * for checks giving "A" and "B" the text "A AND B AND " becomes "A AND B". An empty vector
	 * gives "", and setRangeChecksVector must be called first because looping over a null vector
	 * throws NullPointerException.
	 */
	public String getWhereClauseExpression() {
		String whereClauseExpression = "";
		for(RangeCheck rc : this.rangeChecksVector) {
			whereClauseExpression += rc.toStringExpression() + " AND ";
			logger.debug("whereClauseExpression in class WhereClause = "+whereClauseExpression);			
		}
		if(whereClauseExpression.endsWith(" AND ")) {
			whereClauseExpression = whereClauseExpression.substring(0, whereClauseExpression.length()-5);
		}
		logger.debug("returning whereClauseExpression in class WhereClause = "+whereClauseExpression);										
		return whereClauseExpression;		
	}

	
}
