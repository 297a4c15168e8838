package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Keeps filter state per tab of tabbedPane. Each per-tab vector is indexed by the tab index, so
 * all of them must stay aligned with the tabs.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

  /**
   * Shared by createPartialDateTimeFilter to format the chosen bounds and to parse complete dates
   * in the cells.
   */
  private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
  private JTabbedPane tabbedPane;
  /**
   * Holds the filter most recently built by any of the create methods. It is reassigned on every
   * call, and the anonymous filters do not read it.
   */
  private RowFilter<Object,Object> filter;

  // Each table has its own filter
  private Vector<RowFilter<Object,Object>> rowFilterVector;
  // Each table has its own stack of filters
  private Vector<List<RowFilter<Object,Object>>> rowFilterStackVector;
  // Each table has its own list with filter descriptions
  private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
  /**
   * Looked up by name, so it shares configuration with every other user of "MYLOGGER".
   */
  static Logger logger = Logger.getLogger("MYLOGGER");

  /**
   * Creates a row filter for a column that contains a listing of
   * selection values (e.g. M/F).
   *
   * @param table The table (JTable) to which the filter will be applied.
   * @param selectedTabIndex The selected tab, which specifies the datadefinition table.
   * @param isNegation The filter criterion is negated (e.g. NOT IN ...).
   * @param column The index (view) of the column that contains the values.
   * @param selectedValues The selected values.
   */
  private void createRowFilterForSelections(
      final JTable table,
      final int selectedTabIndex,
      int column,
      final boolean isNegation,
      final Vector<String> selectedValues) {

    String columnName = table.getColumnName(column);
    // Important: we need to transform the filter column to the model column
    // because of the column reordering option in the table.
    final int filterColumnModel = table.convertColumnIndexToModel(column);

    // Store the old filter in case the new one returns 0 rows
    final RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

    // For this filter, we first need to take into account if a filter has already
    // been entered for the column. If so, we apply a RowFilter.andFilter
    filter = new RowFilter<Object, Object>() {
          @Override
      public boolean include(RowFilter.Entry entry) {
        SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
        if (isNegation == false) {
          // Rows whose cell is null, or whose text is null, never match. They are hidden by the
          // plain filter and shown by the negated one, unlike the other filter types, which always
          // hide them.
          if (value != null && value.toString() != null && isInVector(selectedValues, value.toString())) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          if (value != null && value.toString() != null && isInVector(selectedValues, value.toString())) {
            return false;
          }
          else {
            return true;
          }
        }
      }
    };

    // Filters accumulate per tab: the stored filter is combined with the new one, so every earlier
    // criterion still applies. rowFilterVector, rowFilterStackVector and
    // rowFilterDescriptionListVector must all have an element at selectedTabIndex, and the stack
    // element must be a non-null list.
    if (rowFilterVector.elementAt(selectedTabIndex) != null) {
      List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
      RowFilter<Object,Object> compoundRowFilter = null;
      try {
        filters.add(rowFilterVector.elementAt(selectedTabIndex));
        filters.add(filter);
        compoundRowFilter = RowFilter.andFilter(filters);
      }
      catch(Exception e) {
        return;
      }
      filter = compoundRowFilter;
    }

    // now store the column filter
    rowFilterVector.setElementAt(filter,selectedTabIndex);

    @SuppressWarnings("unchecked")
    TableRowSorter<TableModel> sorter = new TableRowSorter ( table.getModel() );
    sorter.setRowFilter(filter);
    table.setRowSorter(sorter);

    int numRowsResult = sorter.getViewRowCount();
    if (numRowsResult == 0) {
      // The tab's component name is used as the table name in the warning.
      String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
      String message = "<html>Table " + tabName + ":<br/>" + "Selection does not provide any results<br/>" +
          "Previous selection is displayed</html>";
          JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
              JOptionPane.WARNING_MESSAGE);
      // Set the previous filter:
      sorter.setRowFilter(oldFilter);
      rowFilterVector.setElementAt(oldFilter,selectedTabIndex);
    }
    else {
      // Each stack entry is the cumulative filter after that step, not the single criterion. After
      // three filters the last entry is and(and(f1, f2), f3). Empty results are never pushed.
      this.rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
      // Add the filter to the list
      String description = columnName;
      if (selectedValues.size() > 1) {
        if (isNegation == false) {
          description += " IN [";
        }
        else {
          description += " NOT IN [";
        }
        for (String s:selectedValues) {
          description += s + ",";
        }
        // Only reached with two or more values, so there is always a trailing comma to drop. For
        // example, M and F on SEX give "SEX IN [M,F]". With no selected values the description is
        // just the column name.
        description = description.substring(0,description.length()-1);
        description += "]";
      }
      else if (selectedValues.size() == 1) {
        if (isNegation == false) {
          description += " = " + selectedValues.elementAt(0);
        }
        else {
          description += " != " + selectedValues.elementAt(0);
        }
      }
      rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
      printRowFilterDescriptions(selectedTabIndex);
    }

  }

  /**
   * This method creates a filter based on a selected date / time range.
   * @param table The table to which the filter will be applied.
   * @param selectedTabIndex The index of the selected tab.
   * @param column
   */
  private void createDateFilter(
      JTable table,
      final int selectedTabIndex,
      int column) {

    DateFilterChooser chooser = new DateFilterChooser();
    if (chooser.isUserCancelled()) {
      return;
    }
    // Get the entered start date / end date
    final Date startDate = chooser.getStartDate();
    final Date endDate = chooser.getEndDate();

    // Each filter instance gets its own format object, which its include method uses for every
    // row.
    final SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");

    String columnName = table.getColumnName(column);
    // Important: we need to transform the filter column to the model column
    // because of the column reordering option in the table.
    final int filterColumnModel = table.convertColumnIndexToModel(column);

    // Keep the old filter in memory
    final RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

    // For this filter, we first need to take into account if a filter has already
    // been entered for the column. If so, we apply a RowFilter.andFilter
    filter = new RowFilter<Object, Object>() {
          @Override
      public boolean include(RowFilter.Entry entry) {
        // Retrieve the entry value, which is stored as an SDTMVariableASCIIValue
        SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
        if (value != null && value.toString() != null) {
          Date dt = null;
          try {
            // The filter runs again whenever the sorter re-filters, so an unparseable cell is
            // logged and hidden on every pass.
            dt = ISO8601DATEFORMAT.parse(value.toString());
          } catch (ParseException e) {
            logger.error("Invalid date = " + value.toString());
            return false;
          }
          // Both bounds are exclusive in this filter: a row whose date equals startDate or endDate
          // is hidden.
          if (startDate.before(dt) && endDate.after(dt)) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          return false;
        }
      }
    };

    if (rowFilterVector.elementAt(selectedTabIndex) != null) {
      List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
      RowFilter<Object,Object> compoundRowFilter = null;
      try {
        filters.add(rowFilterVector.elementAt(selectedTabIndex));
        filters.add(filter);
        compoundRowFilter = RowFilter.andFilter(filters);
      }
      catch(Exception e) {
        return;
      }
      filter = compoundRowFilter;
    }

    // now store the column filter
    rowFilterVector.setElementAt(filter,selectedTabIndex);

    @SuppressWarnings("unchecked")
    TableRowSorter<TableModel> sorter = new TableRowSorter ( table.getModel() );
    sorter.setRowFilter(filter);
    table.setRowSorter(sorter);

    int numRowsResult = sorter.getViewRowCount();
    if (numRowsResult == 0) {
      String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
      String message = "<html>Table " + tabName + ":<br/>" + "Selection does not provide any results<br/>" +
          "Previous selection is displayed</html>";
          JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
              JOptionPane.WARNING_MESSAGE);
      // Set the previous filter:
      sorter.setRowFilter(oldFilter);
      rowFilterVector.setElementAt(oldFilter,selectedTabIndex);
    }
    else {
      this.rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
      // Add the filter description to the list
      String description = columnName + " " + chooser.getFilterDescription();
      rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
      printRowFilterDescriptions(selectedTabIndex);
    }
  }

  /**
   * This method creates a date/time filter.
   *
   * @param table The table to which the filter will be applied.
   * @param selectedTabIndex The index of the selected tab.
   * @param column
   */
  private void createPartialDateTimeFilter(
      JTable table,
      final int selectedTabIndex,
      int column) {

    DateFilterChooser chooser = new DateFilterChooser();
    if (chooser.isUserCancelled()) {
      return;
    }
    // Get the entered start date / end date
    final Date startDate = chooser.getStartDate();
    final Date endDate = chooser.getEndDate();

    // Split the start and end dates into year, month and day
    String startDateIsoString = ISO8601DATEFORMAT_DATE.format(startDate);
    String endDateIsoString = ISO8601DATEFORMAT_DATE.format(endDate);

    // The offsets follow the "yyyy-MM-dd" pattern of ISO8601DATEFORMAT_DATE: [0,4) is the year,
    // [5,7) the month and [8,10) the day. For example, "2011-04-09" gives year 2011 and month 4,
    // since Integer parses "04" as 4. Changing the pattern breaks these offsets.
    String startYearString = startDateIsoString.substring(0, 4);
    final int startYear = (new Integer(startYearString)).intValue();
    String startMonthString = startDateIsoString.substring(5, 7);
    final int startMonth = (new Integer(startMonthString)).intValue();
    String startDayString = startDateIsoString.substring(8, 10);
    (new Integer(startDayString)).intValue();

    String endYearString = endDateIsoString.substring(0, 4);
    final int endYear = (new Integer(endYearString)).intValue();
    String endMonthString = endDateIsoString.substring(5, 7);
    final int endMonth = (new Integer(endMonthString)).intValue();
    String endDayString = endDateIsoString.substring(8, 10);
    (new Integer(endDayString)).intValue();

    String columnName = table.getColumnName(column);
    // Important: we need to transform the filter column to the model column
    // because of the column reordering option in the table.
    final int filterColumnModel = table.convertColumnIndexToModel(column);

    // Keep the old filter in memory
    final RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

    // For this filter, we first need to take into account if a filter has already
    // been entered for the column. If so, we apply a RowFilter.andFilter
    filter = new RowFilter<Object, Object>() {
          @Override
      public boolean include(RowFilter.Entry entry) {
        // Retrieve the entry value, which is stored as an SDTMVariableASCIIValue

        SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
        if (value != null && value.toString() != null && value.toString().length() > 0) {
          // The length tells whether the date is partial or complete
          String partialDateString = value.toString();
          if (partialDateString.length() == 4) {
            // A year-only value is compared against the years of the bounds alone. "2010" matches
            // any range that starts or ends in 2010.
            int actualYear = new Integer(partialDateString).intValue();
            if (actualYear >= startYear && actualYear <= endYear) {
              return true;
            }
            else {
              return false;
            }
          }
          else if (partialDateString.length() == 7) {
            // The value is taken as "yyyy-MM". For example, with a range of 2010-03-15 to
            // 2012-06-01: "2010-02" is hidden, "2010-03" and "2011-11" are shown, and "2012-07" is
            // hidden. The day of the range bounds plays no part.
            int actualYear = new Integer(partialDateString.substring(0, 4)).intValue();
            int actualMonth = new Integer(partialDateString.substring(5, 7)).intValue();

            // y1 = startYear, y2 = endYear; y* = actualYear
            // m* = month
            // Case:
            // y*<y1 -> false (not visible)
            // y*>y2 -> false
            // y1<y*<y2 (not=y1 and not=y2) -> true (visible)
            // y1=y*<y2: true when m*>=m1  [m* = actual month; m1 = start month]
            // y1<y*=y2: true when m*<=m2
            // y1=y*=y2: true when m1<=m*<=m2

            // Case 1:
            if (actualYear > endYear || actualYear < startYear) {
              return false;
            }
            // From this point we know that y1<=y*<=y2
            // Case 2:
            else if (actualYear > startYear && actualYear < endYear) {
              return true;
            }
            // From this point we know that (y*=y1 and y*<=y2) or (y*>=y1 and y*=y2)
            else {
              // Case 3: y*=y1 (with y1<y2 or y1=y2)
              if (actualYear == startYear) {
                // If actualMonth < startMonth, return false;
                // if actualMonth == startMonth, return true;
                // If actualMonth > startMonth, return true;
                // When y*=y2 as well, the month must not exceed the end month.
                if (actualMonth >= startMonth && (actualYear < endYear || actualMonth <= endMonth)) {
                  return true;
                }
                else {
                  return false;
                }
              }
              // Case 4: y1<y*=y2
              else if (actualYear == endYear) {
                // If actualMonth > endMonth, return false;
                // if actualMonth == endMonth, return true;
                // If actualMonth < endMonth, return true;
                if (actualMonth <=endMonth) {
                  return true;
                }
                else {
                  return false;
                }
              }
              else {
                return false;
              }
            }
          }
          // Complete date, assumed to be in ISO 8601 format yyyy-MM-dd
          else if (partialDateString.length() == 10) {
            Date actualDate = null;
            try {
              actualDate = ISO8601DATEFORMAT_DATE.parse(partialDateString);
            }
            catch (ParseException e) {
              logger.error("date " + partialDateString + " is not a valid date");
              return false;
            }

            // A complete date is parsed at midnight and both bounds are inclusive here, because
            // compareTo returns 0 for equal dates.
            int compareStartDate = actualDate.compareTo(startDate);
            int compareEndDate = actualDate.compareTo(endDate);

            if (compareStartDate < 0 || compareEndDate > 0) {
              return false;
            }
            else {
              return true;
            }
          }
          else {
            return false;
          }
        }
        else {
          return false;
        }
      }
    };

    if (rowFilterVector.elementAt(selectedTabIndex) != null) {
      List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
      RowFilter<Object,Object> compoundRowFilter = null;
      try {
        filters.add(rowFilterVector.elementAt(selectedTabIndex));
        filters.add(filter);
        compoundRowFilter = RowFilter.andFilter(filters);
      }
      catch(Exception e) {
        return;
      }
      filter = compoundRowFilter;
    }

    // now store the column filter
    rowFilterVector.setElementAt(filter,selectedTabIndex);

    @SuppressWarnings("unchecked")
    TableRowSorter<TableModel> sorter = new TableRowSorter ( table.getModel() );
    sorter.setRowFilter(filter);
    table.setRowSorter(sorter);

    int numRowsResult = sorter.getViewRowCount();
    if (numRowsResult == 0) {
      String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
      String message = "<html>Table " + tabName + ":<br/>" + "Selection does not provide any results<br/>" +
          "Previous selection is displayed</html>";
          // This call sits outside the else, so the descriptions are printed even after an empty
          // result has been rolled back.
          JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
              JOptionPane.WARNING_MESSAGE);
      // Set the previous filter:
      sorter.setRowFilter(oldFilter);
      rowFilterVector.setElementAt(oldFilter,selectedTabIndex);
    }
    else {
      this.rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
      // Add the filter description to the list
      String description = columnName + " " + chooser.getFilterDescription();
      rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
    }
    printRowFilterDescriptions(selectedTabIndex);
  }


  /**
   * This method creates a filter based on a selected integer range.
   * @param table
   */
  private void createIntegerFilter(
      JTable table,
      final int selectedTabIndex,
      int column) {

    IntegerFilterChooser chooser = new IntegerFilterChooser();
    if (chooser.isCancelled()) {
      return;
    }

    // The bounds are read again inside the filter, so these values are not kept.
    chooser.getMinValue();
    chooser.getMaxValue();
    final boolean isNegationFilter = chooser.isNegation();
    String varName = table.getColumnName(column);
    // Important: we need to transform the filter column to the model column
    // because of the column reordering option in the table.
    final int filterColumnModel = table.convertColumnIndexToModel(column);

    // Keep the old filter temporarily
    final RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

    // For this filter, we first need to take into account if a filter has already
    // been entered for the column. If so, we apply a RowFilter.andFilter
    filter = new RowFilter<Object, Object>() {
          @Override
      public boolean include(RowFilter.Entry entry) {
        // Retrieve the entry value, which is stored as an SDTMVariableASCIIValue
        SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
        if (value != null && value.toString() != null) {
          // In the case of a single value, the exact value is compared.
          if (chooser.isRange() == false) {
          int selectedIntValue = chooser.getExactValue();
            int realValue = 0;
            try {
              // new Integer rejects empty text, surrounding spaces and decimals such as "3.0", so
              // those rows are hidden.
              realValue = (new Integer(value.toString())).intValue();
            } catch (NumberFormatException nfe) {
              logger.error("Integer filter: value " + value.toString() + " is not a valid integer");
              return false;
            }
            if (isNegationFilter == false) {
              if (selectedIntValue == realValue) {
                return true;
              }
              else {
                return false;
              }
            }
            else {
              if (selectedIntValue != realValue) {
                return true;
              }
              else {
                return false;
              }
            }
          }
          // In the case of range filter, the situation is:
          // $test >= selectedMinIntValue && $test <= selectedMaxIntValue
          else {
            // The range bounds are inclusive.
            int minSelectedValue = chooser.getMinValue();
            int maxSelectedValue = chooser.getMaxValue();

            int realValue = 0;
            try {
              realValue = (new Integer(value.toString())).intValue();
            } catch (NumberFormatException nfe) {
              logger.error("Integer filter: value " + value.toString() + " is not a valid integer");
              return false;
            }
            if (isNegationFilter == false) {
              // Both ends are inclusive. With min 1 and max 5, the values 1 and 5 are shown, and
              // the negated filter shows only values outside 1 to 5.
              if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                return true;
              }
              else {
                return false;
              }
            }
            else {
              if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                return false;
              }
              else {
                return true;
              }
            }
          }
        }
        else {
          return false;
        }
      }
    };


    if (rowFilterVector.elementAt(selectedTabIndex) != null) {
      List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
      RowFilter<Object,Object> compoundRowFilter = null;
      try {
        filters.add(rowFilterVector.elementAt(selectedTabIndex));
        filters.add(filter);
        compoundRowFilter = RowFilter.andFilter(filters);
      }
      catch(Exception e) {
        return;
      }
      // Assign the right filter to the 'filter' variable
      filter = compoundRowFilter;
    }

    rowFilterVector.setElementAt(filter,selectedTabIndex);

    @SuppressWarnings("unchecked")
    TableRowSorter<TableModel> sorter = new TableRowSorter ( table.getModel() );
    sorter.setRowFilter(filter);
    table.setRowSorter(sorter);

    int numRowsResult = sorter.getViewRowCount();
    if (numRowsResult == 0) {
      String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
      String message = "<html>Table " + tabName + ":<br/>" + "Selection does not provide any results<br/>" +
          "Previous selection is displayed</html>";
          JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
              JOptionPane.WARNING_MESSAGE);
      // Set the previous filter:
      sorter.setRowFilter(oldFilter);
      rowFilterVector.setElementAt(oldFilter,selectedTabIndex);
    }
    else {
      this.rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
      // The chooser's description is appended directly after the name with no separator, unlike
      // the date filters, which insert a space.
      String description = varName + chooser.getFilterDescription();
      this.rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
      printRowFilterDescriptions(selectedTabIndex);
    }
  }

  /**
   * This method creates a filter based on a selected float range.
   * @param table
   */
  private void createNumberFilter(
      JTable table,
      final int selectedTabIndex,
      int column) {

    FloatFilterChooser chooser = new FloatFilterChooser();
    if (chooser.isCancelled()) {
      return;
    }

    String varName = table.getColumnName(column);
    // Important: we need to transform the filter column to the model column
    // because of the column reordering option in the table.
    final int filterColumnModel = table.convertColumnIndexToModel(column);

    // Keep the old filter temporarily
    final RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

    // For this filter, we first need to take into consideration if a filter
    // was already entered for the column.
    filter = new RowFilter<Object, Object>() {
          @Override
          public boolean include(RowFilter.Entry entry) {
            // Retrieve the entry value, which is stored as an SDTMVariableASCIIValue
            SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
            // Read per entry, so a change on the chooser is seen the next time the sorter filters.
            boolean isNegationFilter = chooser.isNegation();

            if (value != null && value.toString() != null) {
              // In the case of a single value, the exact value is compared.
              if (chooser.isRange() == false) {
                // The values are compared with == on doubles, so "1" and "1.0" both match an exact
                // value of 1.0.
                double selectedIntValue = chooser.getExactValue();
                double realValue = 0;
                try {
                  realValue = (new Double(value.toString())).doubleValue();
                } catch (NumberFormatException nfe) {
                  logger.error("Number filter: value " + value.toString() + " is not a valid floating point number");
                  return false;
                }
                if (isNegationFilter == false) {
                  if (selectedIntValue == realValue) {
                    return true;
                  }
                  else {
                    return false;
                  }
                }
                else {
                  if (selectedIntValue != realValue) {
                    return true;
                  }
                  else {
                    return false;
                  }
                }
              }
              // In the case of range filter, the situation is:
              // $test >= selectedMinIntValue && $test <= selectedMaxIntValue
              else {
                // The inclusive flags decide whether each bound belongs to the range.
                double minSelectedValue = chooser.getMinValue();
                double maxSelectedValue = chooser.getMaxValue();
                boolean minInclusive = chooser.isMinInclusive();
                boolean maxInclusive = chooser.isMaxInclusive();

                double realValue = 0;
                try {
                  realValue = (new Double(value.toString())).doubleValue();
                } catch (NumberFormatException nfe) {
                  logger.error("Integer filter: value " + value.toString() + " is not a valid integer");
                  return false;
                }
                // Normal case (the entered criterion for inclusion)
                // minvalue <= value <= maxValue
                if (isNegationFilter == false) {
                  // The four branches cover every combination of bound inclusivity. For example,
                  // min 1 exclusive and max 5 inclusive gives (1, 5]: 1 is hidden and 5 is shown.
                  // The negated branches below show exactly the complement.
                  if (minInclusive == true && maxInclusive == true) {
                    if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                      return true;
                    }
                    else {
                      return false;
                    }
                  }
                  else if (minInclusive == false && maxInclusive == true) {
                    if (realValue > minSelectedValue && realValue <= maxSelectedValue) {
                      return true;
                    }
                    else {
                      return false;
                    }
                  }
                  else if (minInclusive == true && maxInclusive == false) {
                    if (realValue >= minSelectedValue && realValue < maxSelectedValue) {
                      return true;
                    }
                    else {
                      return false;
                    }
                  }
                  else {
                    if (realValue > minSelectedValue && realValue < maxSelectedValue) {
                      return true;
                    }
                    else {
                      return false;
                    }
                  }
                }
                // Negation case (criterion for exclusion)
                // value < minValue or value > maxValue
                else {
                  if (minInclusive == true && maxInclusive == true) {
                    if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                      return false;
                    }
                    else {
                      return true;
                    }
                  }
                  else if (minInclusive == false && maxInclusive == true) {
                    if (realValue > minSelectedValue && realValue <= maxSelectedValue) {
                      return false;
                    }
                    else {
                      return true;
                    }
                  }
                  else if (minInclusive == true && maxInclusive == false) {
                    if (realValue >= minSelectedValue && realValue < maxSelectedValue) {
                      return false;
                    }
                    else {
                      return true;
                    }
                  }
                  else {
                    if (realValue > minSelectedValue && realValue < maxSelectedValue) {
                      return false;
                    }
                    else {
                      return true;
                    }
                  }
                }
              }
            }
            else {
              return false;
            }
          }
        };

        if (rowFilterVector.elementAt(selectedTabIndex) != null) {
          List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
          RowFilter<Object,Object> compoundRowFilter = null;
          try {
            filters.add(rowFilterVector.elementAt(selectedTabIndex));
            filters.add(filter);
            compoundRowFilter = RowFilter.andFilter(filters);
          }
          catch(Exception e) {
            return;
          }
          // Assign the right filter to the 'filter' variable
          filter = compoundRowFilter;
        }

        rowFilterVector.setElementAt(filter,selectedTabIndex);

        @SuppressWarnings("unchecked")
        TableRowSorter<TableModel> sorter = new TableRowSorter ( table.getModel() );
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);

        int numRowsResult = sorter.getViewRowCount();
        if (numRowsResult == 0) {
          String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
          String message = "<html>Table " + tabName + ":<br/>" + "Selection does not provide any results<br/>" +
              "Previous selection is displayed</html>";
              JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
                  JOptionPane.WARNING_MESSAGE);
          // Set the previous filter:
          sorter.setRowFilter(oldFilter);
          rowFilterVector.setElementAt(oldFilter,selectedTabIndex);
        }
        else {
          this.rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
          String description = varName + chooser.getFilterDescription();
          this.rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
          printRowFilterDescriptions(selectedTabIndex);
        }
  }

  private void copySingleCellToClipboard(JTable tbl) {
    if (tbl.getSelectedRowCount() > 1 || tbl.getSelectedColumnCount() > 1) {
      JOptionPane.showMessageDialog(new JFrame("Warning"),
          "Please select a single cell",
          "Warning",
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    int row = tbl.getSelectedRow();
    int col = tbl.getSelectedColumn();
    // getSelectedRow and getSelectedColumn return -1 when nothing is selected.
    if (row < 0 || col < 0)
      return;

    // Copies the text the renderer shows rather than the model value, so the clipboard gets the
    // cell as displayed. Renderers that are not JLabels copy nothing.
    TableCellRenderer renderer = tbl.getCellRenderer(row, col);
    Component comp = tbl.prepareRenderer(renderer, row, col);
    if (comp instanceof JLabel) {
      String toCopy = ((JLabel)comp).getText();
      StringSelection selection = new StringSelection(toCopy);
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // StringSelection is also a ClipboardOwner, so it serves as its own owner.
      clipboard.setContents(selection, selection);
    }
  }

  private void resetColumnsOrder(JTable table) {
    TableModel model = table.getModel();
    TableColumnModel tcm = table.getColumnModel();
    // The loop stops one short because, once the first n-1 columns are in model order, the last
    // remaining column is necessarily at the end.
    for (int i = 0; i < model.getColumnCount()-1; i++) {
      // getColumnIndex looks columns up by identifier, which by default is the header value. With
      // duplicate names the first match is used, and a name that is not in the column model makes
      // it throw IllegalArgumentException.
      int location = tcm.getColumnIndex(model.getColumnName(i));
      tcm.moveColumn(location,i);
    }
  }

}
