package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.special.DayDurationTimeSpanChart;
import com.calritro.smartsubmissiondatasetviewer.special.PieChartPlot;
import com.calritro.smartsubmissiondatasetviewer.special.TimeSpanChart;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.xml.datatype.DatatypeFactory;

import org.apache.log4j.Logger;

public class SDTMTableMenuBar extends JMenuBar implements ActionListener {

    private Vector<SDTMVariableDefinition> sdtmVariables;
    private JFrame parentFrame;
    private Vector<String> usubjidVector;
    private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
    private HashMap<String,SubjectInformation> subjectInformationHashMap;
    static Logger logger = Logger.getLogger("MYLOGGER");

    private void createPieChart(JTable table) {
        // Counts only work for one column. Each selected row contributes one value.
        if (table.getSelectedColumnCount() != 1) {
            String message = "Please select values from a single column only";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        int selectedColumn = table.getSelectedColumn();
        String[] selectedValues = new String[table.getSelectedRowCount()];
        int[] selectedRows = table.getSelectedRows();
        for (int i=0; i<selectedRows.length; i++) {
            selectedValues[i] = table.getValueAt(selectedRows[i], selectedColumn).toString();
        }
        String[] selectedValuesUnique = getUniqueStringValues(selectedValues);
        
        int[] countInTopics = new int[selectedValuesUnique.length];
        for (int i=0; i<countInTopics.length; i++) {
            countInTopics[i] = 0;
        }
        // countInTopics[i] counts how often selectedValuesUnique[i] occurs, so both arrays stay
        // index-aligned for the chart.
        for (String s : selectedValues) {
            for (int i = 0; i<selectedValuesUnique.length; i++) {
                if (s!=null) { 
                    if (s.equals(selectedValuesUnique[i])) {
                        countInTopics[i]++;
                    }
                }
            }
        }        
        
        PieChartPlot pie = new PieChartPlot();
        pie.setChartTitle(table.getColumnName(table.getSelectedColumn()));
        pie.setItems(selectedValuesUnique);
        pie.setCounts(countInTopics);
        pie.initPlot();

    }    
    
    
    
    /**
     * Needs exactly three selected columns, one start, one end and one topic. Rows come from the
     * current row selection.
     */
    private void createTimeSpanChartMenu(JTable table) {
        if (table.getSelectedColumnCount() != 3) {
            String message = "<html>Please select values from exactly 3 columns<br/>a --STDTC or --STDY column, an --ENDTC or --ENDY column,<br/>and third column containing the topic, e.g. --TERM or --TRT</html>";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        int startDateTimeColumn=-1;
        int endDateTimeColumn=-1;
        int topicColumn=-1;
        int usubjidColumn=-1;
        int[] selectedColumns = table.getSelectedColumns();
        for (int i: selectedColumns) {
            // When several selected columns match a suffix, the last one wins.
            if (table.getColumnName(i).endsWith("STDTC") || table.getColumnName(i).endsWith("STDY")) {
                startDateTimeColumn=i;
            }
            if (table.getColumnName(i).endsWith("ENDTC") || table.getColumnName(i).endsWith("ENDY")) {
                endDateTimeColumn=i;
            }
        }
        // USUBJID is looked up among all columns, not only the selected ones. The first match is
        // used.
        for (int i=0; i<table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals("USUBJID")) {
                usubjidColumn=i;
                break;
            }            
        }
        if (startDateTimeColumn < 0) {
            JOptionPane.showMessageDialog(new JFrame(), "No --STDTC or --STDY column was selected", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (endDateTimeColumn < 0) {
            JOptionPane.showMessageDialog(new JFrame(), "No --ENDTC pr --ENDY column was selected", "Warning", JOptionPane.WARNING_MESSAGE);
            return;            
        }
        if (usubjidColumn < 0) {
            JOptionPane.showMessageDialog(new JFrame(), "This table does not seem to have a USUBJID column", "Warning", JOptionPane.WARNING_MESSAGE);
            return;              
        }
        // The topic is the first selected column that is neither a start nor an end column.
        for (int i: selectedColumns) {
            String columnName = table.getColumnName(i);
            if (columnName.endsWith("STDTC") || columnName.endsWith("ENDTC") || columnName.endsWith("STDY") || columnName.endsWith("ENDY")) {
                continue;
            }
            topicColumn = i;
            break;
        }
        if (startDateTimeColumn <0 || endDateTimeColumn < 0 || usubjidColumn < 0 || topicColumn <0) {
            logger.error("incorrect choice for TimespanPlot: usubjidColumn = " + usubjidColumn + " - topicColumn = " + topicColumn + " - startDateTimeColumn = " + startDateTimeColumn + "- endDateTimeColumn = " + endDateTimeColumn);
        }
        // Mixing a DTC column with a DY column is rejected, because the two charts take either
        // date strings or study days, not both.
        if (table.getColumnName(startDateTimeColumn).endsWith("STDTC") && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
            createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
            return;
        }
        if (table.getColumnName(startDateTimeColumn).endsWith("STDY") && table.getColumnName(endDateTimeColumn).endsWith("ENDTC")) {
            createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
            return;
        }
        boolean isDayDurationTimeSpanChart = false;
        // Only a STDY and ENDY pair selects the day-based chart. Any other accepted pair uses date
        // strings.
        if (table.getColumnName(startDateTimeColumn).endsWith("STDY") && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
            isDayDurationTimeSpanChart = true;
        }
        if (!isDayDurationTimeSpanChart) {
            TimeSpanChart chart = new TimeSpanChart();
            int[] selectedRows = table.getSelectedRows();
            for (int row : selectedRows) {
                String topicName = table.getValueAt(row,topicColumn).toString();
                String usubjid = table.getValueAt(row,usubjidColumn).toString();
                String startDateTime = table.getValueAt(row,startDateTimeColumn).toString();
                Object endDateTimeObject = table.getValueAt(row,endDateTimeColumn);
                String endDateTime = null;
                boolean isOngoing = false;
                // A missing or blank end value counts as ongoing, and the subject's RFENDTC from
                // DM stands in for it.
                if (endDateTimeObject==null || (table.getValueAt(row,endDateTimeColumn).toString() == null) || (table.getValueAt(row,endDateTimeColumn).toString().trim().length()<=0)) {
                    endDateTime = getValueFromDMTable(usubjid, "RFENDTC");
                    if (endDateTime == null) {
                        String message = "<html>No Reference End DateTime could be found in DM for subject " + usubjid + " and topic " + topicName + "<br/>No timespan can be displayed for this subject-topic combination</html>"; 
                        JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);                
                    }
                    isOngoing = true;
                } else {
                    endDateTime = table.getValueAt(row,endDateTimeColumn).toString().trim();
                }
                // A row whose RFENDTC was not found keeps endDateTime null and is left out of the
                // chart.
                if (startDateTime != null && endDateTime != null && usubjid != null) {
                    chart.addTimeSpan(usubjid, startDateTime, endDateTime, topicName, isOngoing);                
                }
            }
            chart.initPlot();
        } else {
            DayDurationTimeSpanChart chart = new DayDurationTimeSpanChart();
            int[] selectedRows = table.getSelectedRows();
            for (int row : selectedRows) {
                String topicName = table.getValueAt(row,topicColumn).toString();
                String usubjid = table.getValueAt(row,usubjidColumn).toString();
                Object startDayAsObject = table.getValueAt(row,startDateTimeColumn);
                if (startDayAsObject == null) {
                    continue;
                }
                Integer startDayAsInteger = new Integer(startDayAsObject.toString());
                if (!isValidInteger(startDayAsInteger)) {
                    String message = "Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer";
                    JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
                    continue;                    
                }
                int startDay = startDayAsInteger;                
                // Placeholder only: every path that reaches addTimeSpan either replaces it or
                // skips the row.
                int endDay = -999999;
                Object endDayAsObject = table.getValueAt(row,endDateTimeColumn);
                boolean ongoing = false;
                
                // A non-blank, numeric end day is used as is. A blank end day is derived from the
                // DM reference dates. Any other value is reported and the row is skipped.
                if (!(endDayAsObject == null || (endDayAsObject.toString() == null) ) && !endDayAsObject.toString().trim().equals("") && isValidInteger(new Integer(endDayAsObject.toString()))) {
                    endDay = new Integer(endDayAsObject.toString());
                } else if (endDayAsObject == null || (endDayAsObject.toString() == null) || endDayAsObject.toString().trim().equals("")) {
                    // no end day: the event is ongoing, so the end day is taken from the DM reference dates
                    String referenceStartDateAsString = getValueFromDMTable(table.getValueAt(row,usubjidColumn).toString(), "RFSTDTC");
                    String referenceEndDateAsString = getValueFromDMTable(table.getValueAt(row,usubjidColumn).toString(), "RFENDTC");
                    try {
                        // daysBetween returns null when a reference date does not parse. Unboxing
                        // that null throws, and the catch then skips this row.
                        Integer endDayInteger = daysBetween(referenceStartDateAsString, referenceEndDateAsString);
                        endDay = endDayInteger;
                        ongoing = true;
                    } catch (Exception e) {
                        logger.error("Cannot calculate a reference end DY from reference start date and reference end date");
                        logger.error("usubjid = " + usubjid + " - referenceStartDateAsString = " + referenceStartDateAsString + " - referenceEndDateAsString = " + referenceEndDateAsString);
                        continue;
                    }
                } else {
                    String message = "Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer";
                    JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                
                chart.addTimeSpan(usubjid, startDay, endDay, topicName, ongoing);
                                                
            }
            chart.initPlot();   
        }
        
    }

    /**
     * Reports the rejected pair of column names. It draws no chart.
     */
    private void createIllegalColumnCombinationForTimeSpanChart(JTable table, int startDateTimeColumn, int endDateTimeColumn) {
        String startColumnName = table.getColumnName(startDateTimeColumn);
        String endColumnName = table.getColumnName(endDateTimeColumn);
        String message = "<html>Combination of columns <font color=\"blue\">" + startColumnName + "</font> and <font color=\"blue\">" + endColumnName + "</font> is not allowed for this plot</html>";
        JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);        
    }

    private boolean isValidInteger(Integer myInteger) {
        try {
            myInteger.intValue();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the day difference d1 minus d2: positive when d1 is later, negative when earlier,
     * null when either string fails to parse. For example, 2021-03-01 and 2021-03-05 give 60 - 64
     * = -4.
     */
    public Integer daysBetween (String d1, String d2) {
        Calendar day1 = GregorianCalendar.getInstance();
        Calendar day2 = GregorianCalendar.getInstance();        
        Date date1;
        Date date2;
        // parse(String) reads only a leading yyyy-MM-dd, so the time part of a value like
        // 2021-01-10T08:00 is ignored. Dates are read in the default time zone.
        SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = ISO8601DATEFORMAT.parse(d1);
            date2 = ISO8601DATEFORMAT.parse(d2);            
        } catch (Exception e) {
            logger.debug("Error parsing date = " + d1 + " or date = " + d2);
            return null;
        }
        day1.setTime(date1);
        day2.setTime(date2);
        // Working copies, so the year stepping below leaves day1 and day2 unchanged.
        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2
                .clone();
        // The sign is fixed here from the original order, because the calendars may be swapped
        // below.
        int beforeAfterFactor=1;
        if (date1.before(date2)) {
            beforeAfterFactor=-1;
        }

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return new Integer(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            // Puts the later year in dayOne so the loop can step it back until the years match.
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            // Example: d1 = 2021-01-10 and d2 = 2020-12-25. One step back adds the 366 days of
            // 2020, so 366 - 360 + 10 = 16, and the factor is +1.
            int daysDiffAbs = extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays;
            return new Integer(beforeAfterFactor * daysDiffAbs);
        }
    }    

    /**
     * Returns null and prints the input when the string is not a valid XML Schema date or
     * date-time.
     */
    private Date getDateFromISO8601String(String s) {
        Date d=null;
        try {
            d = DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
        } catch (Exception e) {
            System.out.println("ERROR: could not convert String = " + s + " to a Date object");
        }
        return d;
    }

    /**
     * The result has one entry per distinct subject among the selected rows.
     */
    private String[] getUniqueSelectedUsubjIds(int usubjIdColumn, JTable table) {
        String[] selectedUsubjId = new String[table.getSelectedRowCount()];
        int[] selectedRows = table.getSelectedRows();
        int counter=0;
        for (int selectedRow : selectedRows) {
            selectedUsubjId[counter] = table.getValueAt(selectedRow, usubjIdColumn).toString();
            counter++;
        }
        String[] uniqueSubjectIds = getUniqueStringValues(selectedUsubjId);
        return uniqueSubjectIds;
    }

    /**
     * Keeps the first occurrence of each value, in input order. A null is never matched by
     * isInVector, so every null element is kept.
     */
    private String[] getUniqueStringValues(String[] sArray) {
        Vector<String> v = new Vector<String>();
        for (String s : sArray) {
            v.add(s);
        }
        Vector<String> uVector = new Vector<String>();
        for (String s : v) {
            if (!isInVector(uVector, s)) {
                uVector.add(s);
            }
        }
        String[] uniqueString = new String[uVector.size()];
        for (int i=0; i<uVector.size(); i++) {
            uniqueString[i] = uVector.elementAt(i);
        }
        return uniqueString;
    }
     
    /**
     * Uses view indices, so row counts after sorting or filtering. Takes the first column with
     * that name, or returns null when none matches.
     */
    private String getTableValueAt (JTable table, int row, String columnName) {
        for (int col = 0; col<table.getColumnCount(); col++) {
            if (table.getColumnName(col).equals(columnName)) {
                return table.getValueAt(row, col).toString();
            }
        }
        return null;
    }
    
    /**
     * Same lookup as getTableValueAt, but on model indices, independent of the view's sorting and
     * filtering.
     */
    private String getTableModelValueAt (TableModel model, int row, String columnName) {
        for (int col = 0; col<model.getColumnCount(); col++) {
            if (model.getColumnName(col).equals(columnName)) {
                return model.getValueAt(row, col).toString();
            }
        }
        return null;
    }
    
    /**
     * Scrolls past the target by offset rows, so some rows after it stay visible. Rows up to
     * offset are scrolled to directly.
     */
    private void scrollToRowInJTable(JTable table, int row, int offset) {
        if (row<=offset) {
            table.scrollRectToVisible(new Rectangle(table.getCellRect(row,0,true)));
        } else {
            table.scrollRectToVisible(new Rectangle(table.getCellRect(row+offset,0,true)));
        }
    }

    /**
     * Collects distinct non-null values over all model rows, in first-seen order.
     */
    private Vector<String> getUniqueValuesFromTableModel(TableModel model, int column) {
        Vector<String> uniqueValues = new Vector<String>();
        for ( int i=0; i<model.getRowCount(); i++) {
            if (model.getValueAt(i, column) != null) {
                if (model.getValueAt(i, column).toString() != null) {
                    if (!isInVector(uniqueValues,model.getValueAt(i, column).toString())) {
                        uniqueValues.add(model.getValueAt(i, column).toString());
                    }
                }
            }
        }
        return uniqueValues;
    }    

    /**
     * Same as getUniqueValuesFromTableModel, but over the rows the view currently shows.
     */
    private Vector<String> getUniqueValuesFromTableView(JTable table, int column) {
        Vector<String> uniqueValues = new Vector<String>();
        for ( int i=0; i<table.getRowCount(); i++) {
            if (table.getValueAt(i, column) != null) {
                if (table.getValueAt(i, column).toString() != null) {
                    if (!isInVector(uniqueValues,table.getValueAt(i, column).toString())) {
                        uniqueValues.add(table.getValueAt(i, column).toString());
                    }
                }
            }
        }
        return uniqueValues;
    }        
    
    /**
     * Returns false for a null or empty vector and for a null s. Null elements in v are skipped.
     */
    private boolean isInVector(Vector<String> v, String s) {
        if (v == null || v.size()==0 || s==null) {
            return false;
        }
        for (String vs : v) {
            if (vs != null && s != null) {
                if (vs.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when all elements are equal. This includes arrays of length 0 or 1.
     */
    private boolean isOnlyStringInArray(String[] s) {
        for (int i=0; i<s.length-1; i++) {
            for (int j=i+1; j<s.length; j++) {
                if (!s[i].equals(s[j])) {
                    return false;
                }
            }
        }
        return true;
    }    

    /**
     * Accepts anything Double parses, such as 1e3 as well as 42.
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
     * Compares only the common prefix of two ISO 8601 strings, after removing T, - and :. Example:
     * 2021-02 against 2021-03-15 compares 202102 with 202103 and gives -1.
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
        
        // Remove T, - and : to create integer which allows easy comparison of partial and full ISO8601TimeStamps        
        String partialDateShortForInteger = partialDateShort.replace("T","");
        partialDateShortForInteger = partialDateShortForInteger.replaceAll("-", "");
        partialDateShortForInteger = partialDateShortForInteger.replaceAll(":", "");

        String referencePartialDateShortForInteger = referencePartialDateShort.replace("T","");
        referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll("-", "");
        referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll(":", "");
        try {
            // More than ten digits after stripping, e.g. 202103151030, exceed the int range, so
            // the result falls to the catch below and becomes 0.
            int partialDateShortInt = Integer.parseInt(partialDateShortForInteger);
            int referencePartialDateInt = Integer.parseInt(referencePartialDateShortForInteger);
            if (partialDateShortInt < referencePartialDateInt) {
                return -1;
            } else if (partialDateShortInt > referencePartialDateInt) {
                return +1;
            } else {
                // Equal prefixes give 0 when one value is less precise than the other, e.g.
                // 2021-03 against 2021-03-15, and -1 when both have the same length.
                if (partialDate.length() != referencePartialDate.length()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        } catch (Exception e) {
            System.out.println("One of " + referencePartialDateShortForInteger + " or " + partialDateShortForInteger + " is not a valid integer");
            return 0;
        }
    }    
    public void setUsubjidVector(Vector<String> usubjidVector) {
        this.usubjidVector = usubjidVector;
    }

    public void setParentFrame(JFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public void setSdtmVariables(Vector<SDTMVariableDefinition> sdtmVariables) {
        this.sdtmVariables = sdtmVariables;
    }

    public void setSubjectInformationHashMap(HashMap<String, SubjectInformation> subjectInformationHashMap) {
        this.subjectInformationHashMap = subjectInformationHashMap;
    }

    /**
     * index must be a valid position in rowFilterDescriptionListVector.
     */
    private void printRowFilterDescriptions(int index) {
        RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(index);
        for (String s : list.getDescriptions()) {
            logger.debug(s);
        }
    }

    /**
     * Escapes only < and >, so values show literally inside html-formatted dialog text.
     */
    private String replaceSpecialChars(String s) {
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        return s;
    }
}
