package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableValueComparator;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Menu bar for the dataset tables, one per tab. It sorts and filters the table of the selected tab
 * and keeps that tab's filter history and descriptions.
 */
public class SDTMTableMenuBar extends JMenuBar implements ActionListener {

    private Vector<SDTMVariableDefinition> sdtmVariables;
    private Vector<JTable> tableVector;

    /**
     * This one formatter is shared by the partial-date filter's formatting and its row parsing.
     */
    private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Overwritten by each filter builder. It holds the most recently built filter, which may be
     * compound.
     */
    private RowFilter<Object, Object> filter;

    /**
     * All three per-tab vectors are indexed by the tab index and must have one entry per entry in
     * tableVector.
     */
    private Vector<RowFilter<Object, Object>> rowFilterVector; // holds the current, accumulated filter for each tab
    private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector; // the filters applied so far, for each tab
    private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector; // describes the current, accumulated filterlist to the user, for a specific table

    static Logger logger = Logger.getLogger("MYLOGGER");

    /**
     * Lets the user pick columns and their sort directions, then re-sorts the table with the tab's
     * current filter kept.
     */
    private void createSortingDialog(JTable table, int selectedTableIndex) {
        // get a Vector of all ColumnNames

        Vector<String> columnNames = new Vector<String>();

        for (int i = 0; i < table.getColumnCount(); i++) {
            columnNames.add(table.getColumnName(i));
        }

        SDTMColumnSelector sdtmColumnSelector = new SDTMColumnSelector(columnNames);
        Vector<String> selectedColumnsForSorting = sdtmColumnSelector.getSelectedColumns();


        // Cancelling or choosing no columns leaves the table unchanged.
        if (selectedColumnsForSorting == null || selectedColumnsForSorting.size() <= 0) {

            return;

        } else {
            Vector<ColumnSortObject> sortsVector = new Vector<ColumnSortObject>();

            for (String s : selectedColumnsForSorting) {
                sortsVector.add(new ColumnSortObject(s));
            }

            SDTMColumnSortChooser ch = new SDTMColumnSortChooser(sortsVector);
            sortsVector = ch.getSortsVector();

            TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());

            // Every column uses SDTMVariableValueComparator instead of the sorter's default
            // comparison.
            for (int i = 0; i < table.getColumnCount(); i++) {
                sorter.setComparator(i, new SDTMVariableValueComparator());
            }


            // get the current rowFilter
            RowFilter<Object, Object> filter = rowFilterVector.elementAt(selectedTableIndex);
            sorter.setRowFilter(filter);

            table.setRowSorter(sorter);

            // If the chooser returns no sorts, the sorter is still installed, so rows are only
            // filtered, in model order.
            if (sortsVector != null && sortsVector.size() > 0) {
                List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();

                for (ColumnSortObject o : sortsVector) {

                    String columnName = o.getColumnName();
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        if (table.getColumnName(i).equals(columnName)) {
                            // SortKey needs model indices, while the name match is done on view
                            // columns. The order of sortsVector sets key precedence, with the
                            // first entry as the primary sort.
                            int realIndex = table.convertColumnIndexToModel(i);

                            if (o.isSortAscending()) {
                                sortKeys.add(new RowSorter.SortKey(realIndex, SortOrder.ASCENDING));
                            } else {
                                sortKeys.add(new RowSorter.SortKey(realIndex, SortOrder.DESCENDING));
                            }
                        }
                    }
                }

                sorter.setSortKeys(sortKeys);

                logger.info("Finished auto-sorting using multiple columns");
            }
        }
    }

    private void unsortTable(JTable table) {
        // Clears the sort order but keeps the sorter and its filter. The table must already have a
        // row sorter.
        table.getRowSorter().setSortKeys(null);
    }

    /**
     * Asks for one column and then opens the filter dialog that fits that column's SDTM
     * definition: code list values or its data type.
     */
    private void createColumnFiltering(int selectedTabIndex) {
        logger.debug("Method createColumnFiltering entered");
        JTable table = tableVector.elementAt(selectedTabIndex);

        Vector<String> columnNames = new Vector<String>();

        for (int i = 0; i < table.getColumnCount(); i++) {
            columnNames.add(table.getColumnName(i));
        }

        JList columnNamesList = new JList(columnNames);
        columnNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnNamesList.setVisibleRowCount(10);

        JScrollPane sp = new JScrollPane(columnNamesList);

        int option = JOptionPane.showConfirmDialog(new JFrame(),
                sp, "Select a variable", JOptionPane.OK_CANCEL_OPTION);

        if (option != JOptionPane.OK_OPTION) {
            return;
        }

        // This is a view index. Each filter builder converts it to a model index itself.
        int selectedColumn = columnNamesList.getSelectedIndex(); // necessary for computing the MODEL_COLUMN

        // The result is -1 when OK is pressed with nothing selected.
        if (columnNamesList.getSelectedIndex() < 0) {
            return;
        }

        String selectedVariable = columnNames.elementAt(columnNamesList.getSelectedIndex());



        logger.debug("Selected variable = " + selectedVariable);

        // find the corresponding SDTMVariableDefinition for this column
        SDTMVariableDefinition defForColumn = null;

        // A definition matches only if its domain equals the table's name and its name equals the
        // column name. With no match, no filter is offered.
        for (SDTMVariableDefinition def : SDTMTableMenuBar.this.sdtmVariables) {
            if (table.getName().equals(def.getSdtmDomain()) && selectedVariable.equals(def.getName())) {
                defForColumn = def;
                break;
            }

        }

        if (defForColumn == null) {
            return;
        }

        Vector<String> selectedValues = null;

        // Code lists that are not external offer their enumerated values for multiple selection.
        // For external code lists no filter is created.
        if (defForColumn.isHasCodeList() && !defForColumn.isHasExternalCodeList()) {
            Vector<String> enumeratedValues = defForColumn.getEnumerationValues();

            // Sorts the vector returned by the definition in place.
            Collections.sort(enumeratedValues);

            logger.debug("# of enumerated values from codelist = " + enumeratedValues.size());

            MultipleSelectionSearchChooser mChooser = new MultipleSelectionSearchChooser(enumeratedValues, selectedVariable);
            selectedValues = mChooser.getSelectedValues();
            boolean isNegation = mChooser.isNegationFilter();

            // An empty or cancelled selection adds no filter.
            if (selectedValues == null || selectedValues.size() == 0) {
                return;
            }

            createRowFilterForSelections(table, selectedTabIndex, selectedColumn, isNegation, selectedValues);

        } else if (defForColumn.isHasCodeList() && defForColumn.isHasExternalCodeList()) {

            // external code lists are not handled
        } else {
            /** handle all cases where datatype is not related to an enumerated list **/
            if (defForColumn.getDataType().equals("integer")) {
                createIntegerFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("float")) {
                createNumberFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("date")) {
                // Date and datetime share the date filter. Datetimes are compared by their date
                // part.
                createDateFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("datetime")) {
                createDateFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("partialDate")) {
                createPartialDateTimeFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("text") || defForColumn.getDataType().equals("string")) {
                createStringFilter(table, selectedTabIndex, selectedColumn);
            } else {
                // Data type names are matched case-sensitively, so any other spelling ends up
                // here.
                String message = "No filter for datatype '" + defForColumn.getDataType() + "' has been developed yet";
                JOptionPane.showMessageDialog(new JFrame(), message);
            }
        }
    }

    private void createStringFilter(JTable table, int selectedTabIndex, int column) {
        StringFilterChooser chooser = new StringFilterChooser();

        boolean selectByUniqueValues = chooser.isSelectByUniqueValues();

        // convert this column index to a model column index, since items will be selected by means of unique values
        int columnFromModel = table.convertColumnIndexToModel(column);


        if (selectByUniqueValues) {

            Vector<String> uniqueValues = getUniqueValuesFromTableModel(table.getModel(), columnFromModel);

            Collections.sort(uniqueValues);

            MultipleSelectionSearchChooser mChooser = new MultipleSelectionSearchChooser(uniqueValues, table.getColumnName(column));
            Vector<String> selectedValues = mChooser.getSelectedValues();
            boolean isNegation = mChooser.isNegationFilter();

            if (selectedValues == null || selectedValues.size() == 0) {
                return;
            }

            createRowFilterForSelections(table, selectedTabIndex, column, isNegation, selectedValues);

        } else {
            // Only filtering by unique values is available. Other choices just show a warning.
            String message = "Not implemented yet!";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
        }


    }

    /**
     * Filters the column by a date range against values that may be a year, a year-month, or a
     * full date.
     */
    private void createPartialDateTimeFilter(JTable table, int selectedTabIndex, int column) {

        DateFilterChooser chooser = new DateFilterChooser();

        if (chooser.isUserCancelled()) {
            return;
        }

        final Date startDate = chooser.getStartDate();
        final Date endDate = chooser.getEndDate();

        final String startDateIsoString = ISO8601DATEFORMAT_DATE.format(startDate);
        final String endDateIsoString = ISO8601DATEFORMAT_DATE.format(endDate);

        // Fixed positions in the "yyyy-MM-dd" text. "2010-03-07" gives year 2010, month 3 and day
        // 7.
        final String startYearString = startDateIsoString.substring(0, 4);
        final int startYear = new Integer(startYearString);

        final String startMonthString = startDateIsoString.substring(5, 7);
        final int startMonth = new Integer(startMonthString);

        final String startDayString = startDateIsoString.substring(8, 10);
        final int startDay = new Integer(startDayString);

        final String endYearString = endDateIsoString.substring(0, 4);
        final int endYear = new Integer(endYearString);

        final String endMonthString = endDateIsoString.substring(5, 7);
        final int endMonth = new Integer(endMonthString);

        final String endDayString = endDateIsoString.substring(8, 10);
        final int endDay = new Integer(endDayString);

        final String columnName = table.getColumnName(column);
        final int filterColumnModel = table.convertColumnIndexToModel(column);

        RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

        filter = new RowFilter<Object, Object>() {

            @Override
            public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
                // Assumes every cell in this column is either an SDTMVariableASCIIValue or null.
                SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
                String partialDateString;

                if (value != null && value.toString() != null && value.toString().length() > 0) {
                    partialDateString = value.toString();
                    if (partialDateString.length() == 4) {
                        // A year-only value is kept if its year lies in the range, inclusive.
                        // "2010" matches a range starting 2010-06-15.
                        int actualYear = new Integer(partialDateString);

                        if (actualYear >= startYear && actualYear <= endYear) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (partialDateString.length() == 7) {
                        int actualYear = new Integer(partialDateString.substring(0, 4));
                        int actualMonth = new Integer(partialDateString.substring(5, 7));

                        if (actualYear >= startYear && actualYear <= endYear) {
                            if (actualYear > startYear && actualYear < endYear) {
                                return true;
                            } else if (actualYear == startYear) { // the starting year, which may also be the end year
                                // Month precision ignores the day. With the range 2010-03-15 to
                                // 2011-02-01, "2010-03" and "2011-02" are kept and "2010-02" is
                                // dropped. When the start and end years are the same, the end
                                // month is also checked, so "2010-07" fails for 2010-03 to
                                // 2010-06.
                                if (actualMonth >= startMonth && (actualYear != endYear || actualMonth <= endMonth)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else if (actualYear == endYear) {
                                // This is reached only when the end year is later than the start
                                // year, so only the end month bounds it.
                                if (actualMonth <= endMonth) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }

                    } else if (partialDateString.length() == 10) {
                        Date actualDate = null;

                        try {
                            actualDate = ISO8601DATEFORMAT_DATE.parse(partialDateString);

                            int compareStartDate = actualDate.compareTo(startDate);
                            int compareEndDate = actualDate.compareTo(endDate);

                            // A full date equal to either bound is kept, because only a strictly
                            // earlier or later result excludes it.
                            if (compareStartDate < 0 || compareEndDate > 0) {
                                return false;
                            } else {
                                return true;
                            }

                        } catch (ParseException e) {
                            logger.error("date " + partialDateString + " is not a valid date");
                            return false;
                        }
                    } else {
                        // Any other length, such as a datetime or an empty part, is excluded from
                        // the partial-date filter.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        };

        // Each new filter is ANDed with the tab's accumulated filter, so filters only ever narrow
        // the current subset. A null entry means the tab has no filter yet.
        if (rowFilterVector.elementAt(selectedTabIndex) != null) {
            // apply the filter to the filtered subset on top of the current filter, by forming an AND filter of the current + the filter

            List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
            RowFilter<Object, Object> compoundRowFilter = null;

            try {

                filters.add(rowFilterVector.elementAt(selectedTabIndex));
                filters.add(filter);
                compoundRowFilter = RowFilter.andFilter(filters);
            } catch (Exception e) {
                // If the compound filter cannot be built, nothing on the tab changes.
                return;
            }

            filter = compoundRowFilter;
        }

        // The combined filter is stored before its result is known. Lines 384-385 put the previous
        // filter back if it matches no rows.
        rowFilterVector.setElementAt(filter, selectedTabIndex);


        // A fresh sorter carries no sort keys or custom comparators, so a sort set up earlier on
        // this tab is not kept after filtering.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);
        // This is read after the filter is set, so it is the filtered row count.
        int numRowsResult = sorter.getViewRowCount();

        logger.debug("filter numRowsResult = " + numRowsResult);

        if (numRowsResult == 0) {
            // there are no resulting rows for the current filter

            String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            sorter.setRowFilter(oldFilter);
            rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
        } else {
            // there are resulting rows for the current filter
            rowFilterStackVector.elementAt(selectedTabIndex).add(filter);

            String description = columnName + " " + chooser.getFilterDescription();


            rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);

        }

        // Here the descriptions are printed whether or not the filter was kept.
        printRowFilterDescriptions(selectedTabIndex);
    }

    /**
     * Filters the column to dates strictly between the chosen start and end.
     */
    private void createDateFilter(JTable table, int selectedTabIndex, int column) {

        DateFilterChooser chooser = new DateFilterChooser();

        if (chooser.isUserCancelled()) {
            return;
        }

        final Date startDate = chooser.getStartDate();
        final Date endDate = chooser.getEndDate();


        SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");


        final String columnName = table.getColumnName(column);
        final int filterColumnModel = table.convertColumnIndexToModel(column);


        RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);


        filter = new RowFilter<Object, Object>() {

            @Override
            public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
                SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
                if (value == null || value.toString() == null) {
                    return false;
                } else {
                    Date dt = null;
                    try {
                        // The pattern "yyyy-MM-dd" parses only the leading date, so a datetime
                        // such as "2010-03-07T10:15" is compared by its date part alone. Text that
                        // does not start with a date is logged and the row is excluded.
                        dt = ISO8601DATEFORMAT.parse(value.toString());


                        // Both bounds are exclusive here. If the start is 2010-01-01 00:00, a row
                        // holding "2010-01-01" is dropped, because before() is strict.
                        if (startDate.before(dt) && endDate.after(dt)) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (ParseException e) {
                        logger.error("Invalid date = " + value.toString());
                        return false;
                    }

                }
            }
        };

        if (rowFilterVector.elementAt(selectedTabIndex) != null) {
            // apply the filter to the filtered subset on top of the current filter, by forming an AND filter of the current + the filter

            List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
            RowFilter<Object, Object> compoundRowFilter = null;

            try {

                filters.add(rowFilterVector.elementAt(selectedTabIndex));
                filters.add(filter);
                compoundRowFilter = RowFilter.andFilter(filters);
            } catch (Exception e) {
                return;
            }

            filter = compoundRowFilter;
        }

        rowFilterVector.setElementAt(filter, selectedTabIndex);


        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);

        int numRowsResult = sorter.getViewRowCount();

        logger.debug("filter numRowsResult = " + numRowsResult);

        if (numRowsResult == 0) {
            // there are no resulting rows for the current filter

            String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            sorter.setRowFilter(oldFilter);
            rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
        } else {


            // there are resulting rows for the current filter
            rowFilterStackVector.elementAt(selectedTabIndex).add(filter);

            String description = columnName + " " + chooser.getFilterDescription();


            rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);

            printRowFilterDescriptions(selectedTabIndex);
        }
    }

    /**
     * Filters integer values by an exact value or an inclusive range, either of which may be
     * negated.
     */
    private void createIntegerFilter(JTable table, int selectedTabIndex, int column) {

        final IntegerFilterChooser chooser = new IntegerFilterChooser();

        if (chooser.isCancelled()) {
            return;
        }

        final int minValue = chooser.getMinValue();
        final int maxValue = chooser.getMaxValue();

        final boolean isNegationFilter = chooser.isNegation();

        final String varName = table.getColumnName(column);



        final int filterColumnModel = table.convertColumnIndexToModel(column);


        RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);


        filter = new RowFilter<Object, Object>() {

            @Override
            public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
                SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
                if (value == null || value.toString() == null) {
                    return false;
                } else {
                    // The chooser is asked on every row, so the mode and bounds come from its
                    // current state at filtering time.
                    if (!chooser.isRange()) {
                        int selectedIntValue = chooser.getExactValue();
                        try {
                            int realValue = new Integer(value.toString());

                            if (!isNegationFilter) {


                                if (selectedIntValue == realValue) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (selectedIntValue != realValue) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }


                        } catch (NumberFormatException nfe) {
                            logger.error("Integer filter: value " + value.toString() + " is not a valid integer");
                            return false;
                        }

                    } else {
                        int minSelectedValue = chooser.getMinValue();
                        int maxSelectedValue = chooser.getMaxValue();

                        try {
                            int realValue = new Integer(value.toString());

                            if (!isNegationFilter) {


                                if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                // A negated range drops values inside the inclusive bounds. For
                                // 3..5 it keeps 2 and 6 and drops 4. Text that is not an integer
                                // is dropped in both modes.
                                if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }

                        } catch (NumberFormatException nfe) {
                            logger.error("Integer filter: value " + value.toString() + " is not a valid integer");
                            return false;
                        }
                    }
                }
            }
        };

        if (rowFilterVector.elementAt(selectedTabIndex) != null) {
            // apply the filter to the filtered subset on top of the current filter, by forming an AND filter of the current + the filter

            List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
            RowFilter<Object, Object> compoundRowFilter = null;

            try {

                filters.add(rowFilterVector.elementAt(selectedTabIndex));
                filters.add(filter);
                compoundRowFilter = RowFilter.andFilter(filters);
            } catch (Exception e) {
                return;
            }

            filter = compoundRowFilter;
        }

        rowFilterVector.setElementAt(filter, selectedTabIndex);


        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);

        int numRowsResult = sorter.getViewRowCount();

        if (numRowsResult == 0) {
            // there are no resulting rows for the current filter

            String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            sorter.setRowFilter(oldFilter);
            rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
        } else {
            // there are resulting rows for the current filter
            rowFilterStackVector.elementAt(selectedTabIndex).add(filter);

            // The description is appended directly after the name, with no separator.
            String description = varName + chooser.getFilterDescription();

            rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);

            printRowFilterDescriptions(selectedTabIndex);
        }
    }
}
