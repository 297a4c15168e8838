package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.special.DayDurationTimeSpanChart;
import com.calritro.smartsubmissiondatasetviewer.special.TimeSpanChart;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.xml.datatype.DatatypeFactory;

import org.apache.log4j.Logger;

/**
 * Menu bar for CDISC tables. Builds time span charts from selected table rows and
 * offers helper routines for date handling, value lookup, uniqueness checks and
 * text escaping.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

	private Vector<CDISCVariableDefinition> cdiscVariables;
	private JFrame parentFrame;
	private Vector<String> usubjidVector ;

	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	static Logger logger = Logger.getLogger("MYLOGGER");




	/**
	 * this creates a time span chart graph for the plot feature
	 * @param table the CDISC table in which the data is rendered
	 */
	private void createTimeSpanChartMenu(JTable table) {
		// Exactly three columns must be selected: a start column, an end column and a topic
		// column.
		if (table.getSelectedColumnCount() != 3) {
			String message = "<html>Please select values from exactly 3 columns<br/>a --STDTC or --STDY column, an --ENDTC or --ENDY column,"
					+ "<br/>and third column containing the topic, e.g. --TERM or --TRT</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		int startDateTimeColumn = -1;
		int endDateTimeColumn = -1;
		int topicColumn = -1;
		int usubjidColumn = -1;
		// If several selected columns match a suffix, the last one wins.
		for (int columnIndex : table.getSelectedColumns()) {
			if (table.getColumnName(columnIndex).endsWith("STDTC")
					|| table.getColumnName(columnIndex).endsWith("STDY")) {
				startDateTimeColumn = columnIndex;
			}
			if (table.getColumnName(columnIndex).endsWith("ENDTC")
					|| table.getColumnName(columnIndex).endsWith("ENDY")) {
				endDateTimeColumn = columnIndex;
			}
		}
		// USUBJID does not need to be selected. The first column with exactly that name is used.
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		if (startDateTimeColumn < 0) {
			JOptionPane.showMessageDialog(new JFrame(),
					"No --STDTC or --STDY column was selected", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (endDateTimeColumn < 0) {
			JOptionPane.showMessageDialog(new JFrame(),
					"No --ENDTC pr --ENDY column was selected", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (usubjidColumn < 0) {
			JOptionPane.showMessageDialog(new JFrame(),
					"This table does not seem to have a USUBJID column", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The topic is the first selected column that matches none of the four start or end
		// suffixes.
		for (int columnIndex: table.getSelectedColumns()) {
			String columnName = table.getColumnName(columnIndex);
			if (!columnName.endsWith("STDTC") && !columnName.endsWith("ENDTC")
					&& !columnName.endsWith("STDY")
					&& !columnName.endsWith("ENDY")) {
				topicColumn = columnIndex;
				break;
			}
		}
		if (startDateTimeColumn < 0 || endDateTimeColumn < 0 || usubjidColumn < 0 || topicColumn < 0) {
			logger.error("incorrect choice for TimespanPlot: usubjidColumn = " +
				usubjidColumn + " - topicColumn = " + topicColumn + 
				" - startDateTimeColumn = " + startDateTimeColumn + "- endDateTimeColumn = " +
				endDateTimeColumn);
		}
		// don't allow regular Start Dates with --ENDY or --STDY with regular End Dates
		if (table.getColumnName(startDateTimeColumn).endsWith("STDTC") && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
			createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
			return;
		}
		if (table.getColumnName(startDateTimeColumn).endsWith("STDY")  && table.getColumnName(endDateTimeColumn).endsWith("ENDTC")) {
			createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
			return;
		}
		boolean isDayDurationTimeSpanChart = false;
		// Day columns on both sides give a duration chart. Date columns on both sides give a date
		// chart.
		if (table.getColumnName(startDateTimeColumn).endsWith("STDY")  && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
			isDayDurationTimeSpanChart = true;
		}
		if (!isDayDurationTimeSpanChart) {
			// case 1: dates
			TimeSpanChart chart = new TimeSpanChart();
			for (int row : table.getSelectedRows()) {
				String topicName = table.getValueAt(row, topicColumn).toString();
				String usubjid = table.getValueAt(row, usubjidColumn).toString();
				String startDateTime = table.getValueAt(row, startDateTimeColumn).toString();
				Object endDateTimeObject = table.getValueAt(row, endDateTimeColumn);
				String endDateTime = null;
				boolean isOngoing = false;
				/*
			  If there is a start date but no end date, go to DM and take the value in
			  RFENDTC as endDateTime and mark the time span as ongoing.
				 */
				if (endDateTimeObject == null || table.getValueAt(row, endDateTimeColumn).toString() == null || table.getValueAt(
						row, endDateTimeColumn).toString().trim().length() <= 0) {
					endDateTime = getValueFromDMTable(usubjid, "RFENDTC");
					if (endDateTime == null) {
						String message = "<html>No Reference End DateTime could be found in DM for subject " + usubjid + " and topic " + 
						topicName + "<br/>No timespan can be displayed for this subject-topic combination</html>";
						JOptionPane.showMessageDialog(new JFrame(),
							message, "Warning",
							JOptionPane.WARNING_MESSAGE);
					}
					// Ongoing is set even when RFENDTC was not found. That row is then dropped by
					// the null check below.
					isOngoing = true;
				} else {
					endDateTime = table.getValueAt(row, endDateTimeColumn).toString().trim();
				}

				// Rows whose end could not be determined are left out of the chart.
				if (startDateTime != null && endDateTime != null && usubjid != null) {
					chart.addTimeSpan(usubjid, startDateTime, endDateTime, topicName, isOngoing);
				}
			}
			chart.initPlot();
		} else {
			// case 2: durations
			DayDurationTimeSpanChart chart = new DayDurationTimeSpanChart();
			for (int row : table.getSelectedRows()) {
				String topicName = table.getValueAt(row, topicColumn).toString();
				String usubjid = table.getValueAt(row, usubjidColumn).toString();
				Object startDayAsObject = table.getValueAt(row, startDateTimeColumn);
				if (startDayAsObject != null) {
					Integer startDayAsInteger = new Integer(startDayAsObject.toString());
					if (isValidInteger(startDayAsInteger)) {
						int startDay = startDayAsInteger.intValue();
						// Every path that reaches addTimeSpan either assigns endDay or skips the
						// row, so this placeholder is never plotted.
						int endDay = -999999;
						Object endDayAsObject = table.getValueAt(row, endDateTimeColumn);
						boolean ongoing = false;
						if (endDayAsObject != null && endDayAsObject.toString() != null && 
								isValidInteger(new Integer(endDayAsObject.toString()))) {
							endDay = new Integer(endDayAsObject.toString());
						} else if (endDayAsObject == null || endDayAsObject.toString() == null ||
								endDayAsObject.toString().trim().equals("")) {
							// replace end day duration with days between reference start date and 
							// reference end date
							String referenceStartDateAsString = getValueFromDMTable(table.getValueAt(row, usubjidColumn).toString(), "RFSTDTC");
							String referenceEndDateAsString = getValueFromDMTable(table.getValueAt(row, usubjidColumn).toString(), "RFENDTC");
							// An ongoing day-based span ends at the subject's reference span
							// length, RFENDTC minus RFSTDTC in days.
							try {
								// A null from daysBetween makes intValue throw. The catch below
								// then skips the row.
								Integer endDayInteger = daysBetween(referenceStartDateAsString, referenceEndDateAsString);
								endDay = endDayInteger.intValue();
								ongoing = true;
							} catch (Exception e) {
								logger.error("Cannot calculate a reference end DY from reference start date and reference end date");
								logger.error("usubjid = " + usubjid +
									" - referenceStartDateAsString = " + referenceStartDateAsString +
									" - referenceEndDateAsString = " + referenceEndDateAsString);
								continue;
							}
						} else {
							String message = "Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer";
							JOptionPane.showMessageDialog(new JFrame(),
									message, "Error",
									JOptionPane.ERROR_MESSAGE);
							continue;
						}
						chart.addTimeSpan(usubjid, startDay, endDay, topicName, ongoing);
					} else {
						String message = "Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer";
						JOptionPane.showMessageDialog(new JFrame(),
								message, "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			chart.initPlot();
		}
	}



	/**
	 * Shows an error dialog for a start/end column combination that cannot be plotted.
	 */
	private void createIllegalColumnCombinationForTimeSpanChart(JTable table,
			int startDateTimeColumn, int endDateTimeColumn) {
		String startColumnName = table.getColumnName(startDateTimeColumn);
		String endColumnName = table.getColumnName(endDateTimeColumn);
		String message =  "<html>Combination of columns <font color=\"blue\">" + startColumnName + "</font> and <font color=\"blue\">" +  endColumnName + "</font> is not allowed for this plot</html>";
		JOptionPane.showMessageDialog(new JFrame(),
				message, "Error",
				JOptionPane.ERROR_MESSAGE);
	}



	/**
	 * Returns false only for null, since intValue on a non-null Integer does not throw.
	 */
	private boolean isValidInteger(Integer myInteger) {
		try {
			myInteger.intValue();
		} catch (Exception e) {
			return false;
		}
	    return true;
	}



	/**
	 * Returns d1 minus d2 in whole days, positive when d1 is later, or null when either string
	 * does not parse as yyyy-MM-dd. Parsing reads from the start of the string, so a time part
	 * after the date is ignored.
	 */
	public Integer daysBetween(String d1, String d2) {
        Calendar day1 = GregorianCalendar.getInstance();
        Calendar day2 = GregorianCalendar.getInstance();
	    SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat(
		"yyyy-MM-dd");
	    Date date1;
	    Date date2;
	    try {
	        date1 = ISO8601DATEFORMAT.parse(d1);
	        date2 = ISO8601DATEFORMAT.parse(d2);
	    } catch (Exception e) {
			logger.warn("Error parsing date = " + d1 + " or date = " + d2);
	    	return null;
	    }
	    day1.setTime(date1);
	    day2.setTime(date2);
        Calendar dayOne = (Calendar) day1.clone(),
                dayTwo = (Calendar) day2.clone();
        
        int beforeAfterFactor = 1;
        
        if (date1.before(date2)) {
        	beforeAfterFactor = -1;
        }

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
        	// Same year, so the day-of-year difference already carries the sign. Example:
        	// 2020-03-01 minus 2020-02-01 gives 61 - 32 = 29.
        	return new Integer(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
        	if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
              // swap them
              	Calendar temp = dayOne;
              	dayOne = dayTwo;
              	dayTwo = temp;
        	}     
            int extraDays = 0;
            // Captured before the loop, because the loop moves dayOne back year by year and would
            // change this value.
            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            // Example: d1 = 2021-01-02 and d2 = 2020-12-31. Stepping back one year adds 366 days
            // for 2020, so the result is 366 - 366 + 2 = 2.
            int daysDiffAbs =  extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays ;
        	return new Integer(beforeAfterFactor * daysDiffAbs);
        }
    }



	/**
	 * Accepts the XML Schema lexical date and time forms. Returns null when the string cannot be
	 * converted.
	 */
	private Date getDateFromISO8601String(String s) {
		Date d = null;
		try {
			d = DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
		} catch (Exception e) {
			System.out.println("ERROR: could not convert String = " + s + " to a Date object");
		}
		return d;
	}



	/**
	 * @return an array of unique values for USUBJID
	 */
	private String[] getUniqueSelectedUsubjIds(int usubjIdColumn, JTable table) {
		// One entry per selected row, in selection order. Duplicates are removed by
		// getUniqueStringValues.
		String[] selectedUsubjId = new String[table.getSelectedRowCount()];
		int counter = 0;
		for (int selectedRow: table.getSelectedRows()) {
			selectedUsubjId[counter] =
				table.getValueAt(selectedRow, usubjIdColumn).toString();
			counter++;
		}
		String[] uniqueSubjectIds = getUniqueStringValues(selectedUsubjId);
		return uniqueSubjectIds;
	}



	/**
	 * Keeps the first occurrence of each value and preserves input order.
	 */
	private String[] getUniqueStringValues(String[]sArray) {
		Vector<String> v = new Vector<String>();
		for (String s: sArray) {
			v.add(s);
		}
		Vector<String> uVector = new Vector<String>();
		for (String s: v) {
			if (!isInVector(uVector, s)) {
				uVector.add(s);
			}
		}
		String[] uniqueString = new String[uVector.size()];
		for (int i = 0; i < uVector.size(); i++) {
			uniqueString[i] = uVector.elementAt(i);
		}
		return uniqueString;
	}



	/**
	 * Matches view column names exactly. Returns null when no column has that name.
	 */
	private String getTableValueAt(JTable table, int row, String columnName) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			if (table.getColumnName(col).equals(columnName)) {
				return table.getValueAt(row, col).toString();
			}
		}
		return null;
	}



	private String getTableModelValueAt(TableModel model, int row, String columnName) {
		for (int col = 0; col < model.getColumnCount(); col++) {
			if (model.getColumnName(col).equals(columnName)) {
				return model.getValueAt(row, col).toString();
			}
		}
		return null;
	}



	/**
	 * When scrolling down, the target rectangle is offset rows past row, so row ends up offset
	 * rows above the visible edge. Example: row 50 with offset 5 scrolls to row 55. Rows up to
	 * offset scroll to themselves.
	 */
	private void scrollToRowInJTable(JTable table, int row, int offset) {
		if (row <= offset) {
			table.scrollRectToVisible(new Rectangle(table.getCellRect(row, 0,
				true)));
		} else {
			table.scrollRectToVisible(new Rectangle(table.getCellRect(row + offset, 0,
					true)));
		}
	}



	/**
	 * Reads every model row in model order, with column given as a model index. Null cells are
	 * skipped.
	 */
	private Vector<String> getUniqueValuesFromTableModel(TableModel model, int column)
	{
		Vector<String> uniqueValues = new Vector<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, column) != null && model.getValueAt(i, column).toString() != null
				&& !isInVector(uniqueValues, model.getValueAt(i, column).toString())) {
				uniqueValues.add(model.getValueAt(i, column).toString());
			}
		}
		return uniqueValues;
	}


	/**
	 * Reads only the rows the view currently shows, in view order, with column given as a view
	 * index.
	 */
	private Vector<String> getUniqueValuesFromTableView(JTable table, int column)
	{
		Vector<String> uniqueValues = new Vector<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getValueAt(i, column) != null && table.getValueAt(i, column).toString() != null
				&& !isInVector(uniqueValues, table.getValueAt(i, column).toString())) {
				uniqueValues.add(table.getValueAt(i, column).toString());
			}
		}
		return uniqueValues;
	}

	
	/**
	 * Returns false for a null or empty vector or a null string. Null entries in the vector never
	 * match.
	 */
	private boolean isInVector(Vector<String> v, String s) {
		boolean isInVector = false;
		if (v == null || v.size() == 0 || s == null) {
			return isInVector;
		}
		for (String vs: v) {
			if (vs == null || s == null) {
				continue;
			}
			if (vs.equals(s)) {
				isInVector = true;
				break;
			}
		}
		return isInVector;
	}

	
	/**
	 * Returns true when all elements are equal, and also for an empty or one-element array.
	 * Elements must not be null.
	 */
	private boolean isOnlyStringInArray(String[] s) {
		for (int i = 0; i < s.length - 1; i++) {
			for (int j = i+1; j < s.length; j++) {
				 if (!s[i].equals(s[j])) {
					 return false;
				 }
			}
		}
		return true;
	}
	
	
	/**
	 * Accepts anything Double can parse, including exponents, NaN and Infinity.
	 */
	private boolean isNumber(String s) {
		try {
			new Double(s).doubleValue();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	

	/**
	 * Compares only the common prefix of both strings, as digits with T, - and : removed. Example:
	 * 2020-05 against 2020-05-17 compares 202005 with 202005, which are equal with different
	 * lengths, so the result is 0. Prefixes that include minutes exceed the int range; parsing
	 * then fails and 0 is returned.
	 */
	private int comparePartialDates(String partialDate, String referencePartialDate) {
		int minStringLength = Math.min(partialDate.length(), referencePartialDate.length());
		String partialDateShort = partialDate.substring(0, minStringLength);
		String referencePartialDateShort = referencePartialDate.substring(0, minStringLength);
		if (referencePartialDate.length() == 10 && partialDate.length() > 10) {
			if (partialDate.substring(0, 10).equals(partialDate)) {
				return -1;
			}
		}
		// strip off all occurrences of "T", "-" and ":" from this and compare
		String partialDateShortForInteger = partialDateShort.replace("T", "");
		partialDateShortForInteger = partialDateShortForInteger.replaceAll("-", "");
		partialDateShortForInteger = partialDateShortForInteger.replaceAll(":", "");
		String referencePartialDateShortForInteger = referencePartialDateShort.replace("T", "");
		referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll("-", "");
		referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll(":", "");
		try {
			int partialDateShortInt = Integer.parseInt(partialDateShortForInteger);
			int referencePartialDateInt = Integer.parseInt(referencePartialDateShortForInteger);
			if (partialDateShortInt < referencePartialDateInt) {
				return -1;
			} else if (partialDateShortInt > referencePartialDateInt){
				return 1;
			} else if (partialDate.length() != referencePartialDate.length()) {
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			System.out.println("One of " + referencePartialDateShortForInteger + " or " + 
					partialDateShortForInteger + " is not a valid integer");
			return 0;
		}
	}

	
	public void setUsubjidVector(Vector<String> usubjidVector) {
		this.usubjidVector = usubjidVector;
	}


	public void setParentFrame(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	
	public void setSdtmVariables(Vector<CDISCVariableDefinition> sdtmVariables) {
		this.cdiscVariables = sdtmVariables;
	}

	
	private void printRowFilterDescriptions (int index) {
		RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(index);
		for (String s: list.getDescriptions()) {
			logger.debug(s);
		}
	}


    private String replaceSpecialChars(String s) {
		// The ampersand is replaced first so that the entities added below are not escaped a
		// second time.
		s = s.replace("&", "&amp;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replace("\"", "&quot;");
		s = s.replace("'", "&apos;");
	    return s;
    }


}
