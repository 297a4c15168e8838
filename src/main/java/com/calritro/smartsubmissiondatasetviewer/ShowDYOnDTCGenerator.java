package com.calritro.smartsubmissiondatasetviewer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Adds the study day (--DY) relative to the subject's RFSTDTC from the DM dataset
 * as a comment on --DTC values of the current table.
 */
public class ShowDYOnDTCGenerator {
	private JTable demographicsTable;
	private JTable currentTable;
	private Map<String,String> usubjidReferenceStartDateMap = new HashMap<String,String>();
	
	static Logger logger = Logger.getLogger("MYLOGGER");
		
	public ShowDYOnDTCGenerator(JTable demographicsTable, JTable currentTable) {
		this.demographicsTable = demographicsTable;
		this.currentTable = currentTable;
	}
	
	/**
	 * Builds a USUBJID to RFSTDTC map from DM. Then, for every --DTC cell of the current table
	 * except BRTHDTC, it adds the comment "--DY = n". It does nothing when there is no DM table.
	 */
	public void createDYOnDTC() {
		if (demographicsTable == null) {
			return;
		}
		
		int rfstdtcColumn = -1;
		int usubjidColumn = -1;

		for(int i = 0; i < demographicsTable.getColumnCount(); i ++) {

			// The match uses endsWith, so any column name ending in RFSTDTC counts. If several
			// match, the last one is used.
			if (demographicsTable.getColumnName(i).endsWith("RFSTDTC")) 
			{
				rfstdtcColumn = i;
			}			
			else if (demographicsTable.getColumnName(i).equals("USUBJID")) 
			{
				usubjidColumn = i;
			}
		}
		
		if (rfstdtcColumn < 0) {
			logger.warn("DM table has domain = " + demographicsTable.getValueAt(0, 1).toString());
			logger.warn("No RFSTDTC column found in DM dataset - cannot create first --DY from --DTC");
			return;
		}
		if (usubjidColumn < 0) {
			logger.warn("No USUBJID column found in DM dataset - cannot create first --DY from --DTC");
			return;
		}
		
		// If a USUBJID appears twice in DM, the later row's RFSTDTC replaces the earlier one.
		for (int i = 0; i < demographicsTable.getRowCount(); i ++) {
			Object usubjidValue = demographicsTable.getValueAt(i, usubjidColumn);
			Object rfstdtcValue = demographicsTable.getValueAt(i, rfstdtcColumn);
			String usubjid = usubjidValue != null ? usubjidValue.toString() : null;
			String rfstdtc = rfstdtcValue != null ? rfstdtcValue.toString() : null;
			if (usubjid != null && rfstdtc != null) {
				usubjidReferenceStartDateMap.put(usubjid,rfstdtc);
			}
		}
		usubjidColumn = -1;

		for(int i = 0; i < demographicsTable.getColumnCount(); i ++) {
			if (demographicsTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
			}
		}
		if (usubjidColumn < 0) {
			return;
		}


		
		TableModel tm = currentTable.getModel();

		for (int i = 0; i < tm.getRowCount(); i ++) {
			// The subject is reset for each row and taken from the USUBJID cell as the columns are
			// scanned from left to right. A --DTC column to the left of USUBJID is looked up with
			// a null subject, finds no reference date, and gets no comment.
			String usubjid = null;
			for (int j = 0; j < tm.getColumnCount(); j++) {
				String columnName = tm.getColumnName(j);
				
				if (columnName.equals("USUBJID")) {
					if ((SDTMVariableASCIIValue) tm.getValueAt(i, j) != null) {
						usubjid = ((SDTMVariableASCIIValue) tm.getValueAt(i, j)).toString();
					}
				}
				else if (columnName.endsWith("DTC")) { // DTC but not BRTHDTC...
					if (columnName.equals("BRTHDTC")) {
						continue;
					}
					// The prefix is cut at the first "DTC". For example, AESTDTC gives AEST, and
					// the comment reads "AESTDY = n".
					String columnNameBeforeDTC = columnName.substring(0,columnName.indexOf("DTC"));
				
					SDTMVariableASCIIValue val = ((SDTMVariableASCIIValue)tm.getValueAt(i, j));
					if (val != null && val.toString() != null && !val.toString().equals("")) {
						String valueAsString = val.toString();

						// Only values with at least a full date are used. A partial date such as
						// yyyy-MM is skipped. A longer value such as yyyy-MM-ddThh:mm is cut to
						// its first 10 characters.
						if (valueAsString.length() < 10) {
							continue;
						}
						else if (valueAsString.length() > 10) {
							valueAsString = valueAsString.substring(0, 10);
						}
						
						// RFSTDTC is not cut to 10 characters. SimpleDateFormat.parse(String)
						// reads from the start and ignores trailing text, so a time part still
						// parses.
						String referenceStartDateAsString = (String)usubjidReferenceStartDateMap.get(usubjid);

						
						if (referenceStartDateAsString != null) {
							Integer dyValue = getDYValueFromDTCValue(valueAsString, referenceStartDateAsString);

							if (dyValue != null) {
								int dayDiff = dyValue;
								// There is no study day 0. A difference of 0 becomes DY 1 and 5
								// becomes 6, while -1 stays -1.
								if (dayDiff >= 0) {
									dayDiff ++; // date difference of 0 days is NOT 0, but 1 day, so we have to always add a day for positive days...
								}
								val.addComment(columnNameBeforeDTC + "DY = "+dayDiff);

							}
						}
					}
					
				}
				
			}
		}
	}
	
	/**
	 * Returns null when either date cannot be parsed, so the caller adds no comment.
	 */
	private Integer getDYValueFromDTCValue(String actualDateAsString, String referenceDateAsString) {
		Integer dy = null;
		try {
			dy = daysBetween(actualDateAsString, referenceDateAsString);
		}
		catch(Exception e) {
			logger.error("Something went wrong when parsing date = " + actualDateAsString + " or " + referenceDateAsString);
		}
		return dy;
	}
	
	/**
	  * Calculates the number of days between two ISO8601 (yyyy-MM-dd) dates.
	  *
	  * @param d1 The first date.
	  * @param d2 The second date.
	  *
	  * @return The number of days between the two dates. Zero is returned
	  *         if the dates are the same; the value is negative if d1 is
	  *         before d2. Null is returned if a date cannot be parsed.
	  */

	  public Integer daysBetween(String d1, String d2) { 
		  // The calendars use the default time zone and locale. Both dates are parsed the same
		  // way, so only whole days matter.
		  Calendar day1 = GregorianCalendar.getInstance();
		  Calendar day2 = GregorianCalendar.getInstance();
		  Date date1;
		  Date date2;
		  SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd"); // ISO8601 date format

		  try {
			  date1 = ISO8601DATEFORMAT.parse(d1);
			  date2 = ISO8601DATEFORMAT.parse(d2);
		  }
		  catch(Exception e) {
			  logger.debug("Error parsing date = "+d1 + " or date = "+d2);
			  return null;
		  }
		  day1.setTime(date1);
		  day2.setTime(date2);
		  Calendar dayOne = (Calendar) day1.clone(),
		      dayTwo = (Calendar) day2.clone();

		  int beforeAfterFactor = 1;
		  // if date1 is before date2, make beforeAfterFactor = -1
		  if (date1.before(date2)) {
			  beforeAfterFactor = -1;
		  }

		  // Within one year the result is the difference of the day-of-year numbers. For example,
		  // day 40 minus day 10 gives 30.
		  if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR))
		  {
			  int calendarDFY = dayOne.get(Calendar.DAY_OF_YEAR);
			  int calendarDFY2 = dayTwo.get(Calendar.DAY_OF_YEAR);
			  return new Integer(calendarDFY - calendarDFY2);
		  }
		  else
		  {
			  // The dates are swapped so that dayOne is in the later year. The sign is restored
			  // later from beforeAfterFactor.
			  if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR))
			  {
				  //swap them
				  Calendar temp = dayOne;
				  dayOne = dayTwo;
				  dayTwo = temp;
			  }
			  int extraDays = 0;

			  int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

			  // dayOne steps back one year at a time and adds the length of the year it lands in,
			  // 365 or 366. For example, day 5 of one year against day 360 of the previous 365-day
			  // year gives 365 - 360 + 5 = 10.
			  while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR))
			  {
				  dayOne.add(Calendar.YEAR, -1);
				  // getActualMaximum() important for leap years
				  extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
			  }

			  int daysDiffAbs = (extraDays - dayTwo.get(Calendar.DAY_OF_YEAR)) + dayOneOriginalYearDays;

			  return new Integer(beforeAfterFactor * daysDiffAbs);
		  }
	  }
	
}
