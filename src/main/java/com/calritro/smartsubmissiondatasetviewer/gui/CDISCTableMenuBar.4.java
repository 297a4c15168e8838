package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The menu bar of the CDISC dataset tables
 * 
 */
public class CDISCTableMenuBar
        extends JMenuBar
        implements ActionListener
{
    /**
     * Indexed by tab position; rowFilterVector, rowFilterStackVector and
     * rowFilterDescriptionListVector use the same index.
     */
    private Vector<JTable> tableVector; 
    private JTabbedPane tabbedPane;

    private Vector<String> usubjidVector;
    private RowFilter<Object, Object> filter;
    /**
     * A null entry means that table has no row filter.
     */
    private Vector<RowFilter<Object, Object>> rowFilterVector;
    private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector; 
    private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
    
    private OptionsProperties options;

    /**
     * Width given to a column that is made visible again after being hidden.
     */
    private int defaultColumnWidth = 75;
    /**
     * Hidden columns are shrunk to this width, not removed. A column at or below this width counts
     * as hidden when it is redisplayed.
     */
    private int hiddenColumnWidth = 5;


    /**
     * Change the column order of a given dataset
     * @param tableIndex Zero-based index of the table/dataset for the column order to be changed
     */
    private void changeColumnOrder(int tableIndex)
    {
        JTable table = (JTable)tableVector.elementAt(tableIndex);
        TableColumnModel tcm = table.getColumnModel();
        int numColumnsToMove = tcm.getSelectedColumnCount();
        if (numColumnsToMove == 0)
        {
            String message = "<html>Please select a column first" +
            		"<br/>(right click a column header)";
            JOptionPane.showMessageDialog(new JFrame(), message,
                    "Warning", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Only the first selected column is moved; this is a view index, and the list below is
        // built in view order without it.
        int columnToMove = tcm.getSelectedColumns()[0];
        ArrayList<String> otherColumnNames = new ArrayList<String>();
        ArrayList<Integer> otherColumnIndexes = new ArrayList<Integer>();
        for (int i = 0; i < tcm.getColumnCount(); i++)
        {
            boolean isSelectedColumn = false;
            if (i == columnToMove)
                isSelectedColumn = true;

            if (!isSelectedColumn)
            {
                otherColumnNames.add(table.getColumnName(i));
                otherColumnIndexes.add(i);
            }
        }
        Vector<String> otherColumnNamesVector = new Vector<String>();
        otherColumnNamesVector.addAll(otherColumnNames);
        JList<String> columnsList = new JList<String>(otherColumnNamesVector);
        columnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(columnsList);
        sp.setPreferredSize(new Dimension(250,80));
        
        JRadioButton beforeButton = new JRadioButton("Before");
        beforeButton.setSelected(true);
        JRadioButton afterRadioButton = new JRadioButton("After");
        ButtonGroup bg = new ButtonGroup();
        bg.add(beforeButton);
        bg.add(afterRadioButton);
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout());
        dialogPanel.add(beforeButton, BorderLayout.NORTH);
        dialogPanel.add(afterRadioButton, BorderLayout.CENTER);
        dialogPanel.add(sp, BorderLayout.SOUTH);
        // The dialog blocks. The radio buttons and the list are read after it closes, however it
        // was closed.
        JOptionPane.showMessageDialog(new JFrame(),
                dialogPanel, "Select where to move to",
                JOptionPane.QUESTION_MESSAGE);
        int selectedColumnToMoveTo = columnsList.getSelectedIndex();
        // No target column chosen
        if (selectedColumnToMoveTo < 0)
            return;
        boolean isLastColumn = false;
        if (afterRadioButton.isSelected())
        {
            // The last list entry has index getColumnCount()-2, so it cannot take k+1 here; the
            // column is placed before that entry and the two are swapped below. Example: with 5
            // columns, "After" on entry 3 takes the else branch, while entries 0 to 2 become
            // targets 1 to 3.
            if (selectedColumnToMoveTo < tcm.getColumnCount() -2)
            {
                selectedColumnToMoveTo++;
            }
            else // Selected column is last column
            {
                isLastColumn = true;
            }
        }
        // moveColumn takes the column out before inserting it, so an index into the list of the
        // other columns is already the target view index: "Before" entry k lands at k, "After"
        // entry k at k+1.
        tcm.moveColumn(columnToMove, selectedColumnToMoveTo);
        if (isLastColumn)
        {
            // Swaps the two rightmost columns, leaving the moved column at the far right.
            tcm.moveColumn(table.getColumnCount() -1, table.getColumnCount()-2);
        }
    }

    
    /**
     * For a given dataset, hide columns that have not been selected
     * @param tableIndex Zero-based index of the table/dataset to be altered
     */
    private void hideDisplayColumns(int tableIndex)
    {
        JTable table = (JTable)tableVector.elementAt(tableIndex);
        TableModel model = table.getModel();
        final Vector<JCheckBox> columnSelectionCheckBoxes = new Vector<JCheckBox>();
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            String columnName = model.getColumnName(i);
            columnSelectionCheckBoxes.add(new JCheckBox(columnName));
        }

        final DefaultListModel<JCheckBox> listModel = new DefaultListModel<JCheckBox>();
        final JCheckBoxList checkBoxList = new JCheckBoxList(listModel);
        JScrollPane sp = new JScrollPane(checkBoxList);
        for (JCheckBox checkBox : columnSelectionCheckBoxes)
        {
            listModel.addElement(checkBox);
        }

        JButton displayAllButton = new JButton("Display all");
        displayAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                for (JCheckBox cb : columnSelectionCheckBoxes)
                {
                    cb.setSelected(true);
                    cb.setVisible(true);
                }
                checkBoxList.revalidate();
                checkBoxList.doLayout();
                // The size is checked first because an empty list would give -1.
                int lastIndex = checkBoxList.getModel().getSize() - 1;
                if (lastIndex >= 0)
                    checkBoxList.ensureIndexIsVisible(lastIndex);
                checkBoxList.ensureIndexIsVisible(0);
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(sp, BorderLayout.NORTH);
        panel.add(displayAllButton, BorderLayout.SOUTH);

        // Column widths are changed only on OK.
        int option = JOptionPane.showConfirmDialog(
                new JFrame(), panel, "Select columns to be visible",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.OK_OPTION)
            return;

        int[] selectedIndices = checkBoxList.getSelectedIndices();
        TableColumnModel tcModel = table.getColumnModel();

        for (int i = 0; i < tcModel.getColumnCount(); i++)
        {
            TableColumn tc = tcModel.getColumn(i);
            boolean mustDisplayColumn = false;
            for (int j = 0; j < selectedIndices.length; j++)
            {
                int columnToDisplay = selectedIndices[j];
                // The check box list holds the columns in model order
                if (tc.getModelIndex() == columnToDisplay)
                {
                    mustDisplayColumn = true;
                    break;
                }
            }
            if (!mustDisplayColumn)
            {
                tc.setMinWidth(hiddenColumnWidth);
                tc.setPreferredWidth(hiddenColumnWidth);
            }
            else
            {    
                // Displayed columns wider than the hidden width keep their current width.
                if (tc.getWidth() <= hiddenColumnWidth)
                {    
                    tc.setMinWidth(defaultColumnWidth);
                    tc.setPreferredWidth(defaultColumnWidth);
                }    
            }    
        }
        doLayout();
    }

    
    /**
     * Create a multiple selection dialog to select one or several items from a list
     * @param choicesVector The list from which the user has to choose from
     * @return A Vector of string values, i.e. the selected items from choicesVector (as strings)
     */
    private Vector<String> getMultipleSelections(Vector<String> choicesVector)
    {
        @SuppressWarnings("unused")
        Vector<String> selectedItemsVector = new Vector<String>();
        // Items must be non-null Strings, because filterList casts and upper-cases each one.
        final JList list = new JList(choicesVector);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(10);
        JScrollPane sp = new JScrollPane(list);
        
        JLabel label = new JLabel("Select one or several items");
        final JTextField searchTextField = new JTextField(15);
        searchTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                    filter();
            }
            public void removeUpdate(DocumentEvent e)
            {
                    filter();
            }
            public void changedUpdate(DocumentEvent e)
            {
                // Plain text components don't fire these events.
            }
            private void filter()
            {
                String filter = searchTextField.getText();
                // Each keystroke replaces the whole selection with the entries matching the text,
                // which drops any picks made by hand.
                filterList(list, filter);
            }
        });
        
        JLabel searchLabel = new JLabel("Search:");
        JPanel searchPanel = new JPanel();
        searchPanel.add(searchLabel);
        searchPanel.add(searchTextField);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        panel.add(sp, BorderLayout.CENTER);
        panel.add(searchPanel, BorderLayout.SOUTH);
        
        int option = JOptionPane.showConfirmDialog(new JFrame(),
                panel, null, JOptionPane.OK_CANCEL_OPTION);
        // Cancel returns null. OK with nothing selected returns an empty Vector.
        if (option != JOptionPane.OK_OPTION)
            return null;
        else
            return new Vector<String>(list.getSelectedValuesList());
    } 


    /**
     * Selects all list entries that start with the given search text
     * (case-insensitive)
     * @param list List of string values
     * @param filter A filter for the list values
     */
    public void filterList(JList list, String filter)
    {
        list.clearSelection();
        String[] values = new String[list.getModel().getSize()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = (String) list.getModel().getElementAt(i);
        }
        for (int i = 0; i < values.length; i++)
        {
            String s = values[i];
            // Case is folded with toUpperCase in the default locale.
            if (s.toUpperCase().startsWith(filter.toUpperCase()))
                list.addSelectionInterval(i, i);
        }
        // getSelectedIndex gives the first match. With no match it is -1, and JList then leaves
        // the scroll position unchanged.
        list.ensureIndexIsVisible(list.getSelectedIndex());
    }


    /**
     * Creates table row filters based on the user subject identifier
     * selection.
     * The USUBJIDs of the rows selected in the current table are preselected
     * in a chooser dialog. The filter is applied to the selected tab,
     * or to all tables if the user chooses so.
     * If an existing filter is present, then the filter is "AND-connected"
     * to the existing one.
     * @param selectedTabIndex Zero-based index of selected tab
     */
    private void createUsubjidFiltering(int selectedTabIndex)
    {
        // No subject list means there is nothing to offer in the chooser, so no filter is created.
        if (usubjidVector == null || usubjidVector.size() == 0)
        {
            String message = "Please load the DM dataset first";
            JOptionPane.showMessageDialog(new JFrame(), message);
            return;
            
        }
        JTable currentTable = (JTable)tableVector.elementAt(selectedTabIndex);
        int[] selectedRows = currentTable.getSelectedRows();
        Vector<String> selectedUsubjIdVector = new Vector<String>();
        for (int i = 0; i < selectedRows.length; i++)
        {
            String selectedUsubjId = getTableValueAt(currentTable,
                    selectedRows[i], "USUBJID");
            // Rows without a USUBJID value are skipped. isInVector keeps each id only once, in the
            // order it was first selected.
            if (selectedUsubjId == null)
                continue;
            if (!isInVector(selectedUsubjIdVector, selectedUsubjId))
                selectedUsubjIdVector.add(selectedUsubjId);
        }

        // This is a model index found by name. It stays -1, and the in-view list stays null, when
        // the table has no USUBJID column.
        int usubjIdColumn = -1;
        for (int i = 0; i < currentTable.getModel().getColumnCount(); i++)
        {
            if (currentTable.getModel().getColumnName(i).equals("USUBJID"))
            {
                usubjIdColumn = i;
                break;
            }
        }
        Vector<String> currentSubjectsInViewVector = null;
        if (usubjIdColumn > -1)
        {
            currentSubjectsInViewVector = getUniqueValuesFromTableView(
                    currentTable, usubjIdColumn);
        }
        
        UsubjIdChooser chooser = new UsubjIdChooser(usubjidVector,
                currentSubjectsInViewVector, selectedUsubjIdVector);
        Vector<String> newSelectedUsubjIdVector = chooser.getSelectedUsubjIds();
        boolean isNegation = chooser.isNegationFilter();
        // A cancelled or empty choice leaves all filters as they are.
        if (newSelectedUsubjIdVector == null || newSelectedUsubjIdVector.size() == 0)
            return;
        boolean applyToAllDatasets = chooser.isApplyToAllDatasets();

        if (applyToAllDatasets)
        {
            for (int i = 0; i < tabbedPane.getTabCount(); i++)
            {
                // For all datasets, empty results are not reported, and tables without a USUBJID
                // column are skipped.
                createUsubjidFilteringForTable(i, newSelectedUsubjIdVector, isNegation, false);
            }
        }
        else
        {
            createUsubjidFilteringForTable(selectedTabIndex, newSelectedUsubjIdVector, isNegation, true);
        }
        // Stored whether or not the single-table filter was rolled back for returning no rows.
        options.setCurrentlyFilteredSubjectsVector(newSelectedUsubjIdVector);
    }


    /**
     * Add a USUBJID filter to a table
     * @param tableIndex Zero-based index of the table/dataset to be filtered
     * @param selectedUsubjIdVector A Vector of String values holding the
     * selected subject identifiers
     * @param isNegation Boolean value expressing if the returned filter
     * shall be seen with a negating sense. True means that the
     * filter shall be seen with a negating sense, otherwise the filter shall be
     * seen in its positively sense
     * @param reportWhenEmpty Boolean value that expresses whether or not a
     * warning message dialog shall be displayed when the selected
     * filter does not return resulting rows.
     */
    private void createUsubjidFilteringForTable(int tableIndex,
            Vector<String> selectedUsubjIdVector, boolean isNegation,
            boolean reportWhenEmpty)
    {
        JTable selectedTable = (JTable) tableVector.elementAt(tableIndex);
        
        int filterColumn = -1;
        for (int i = 0; i < selectedTable.getColumnCount(); i++)
        {
            if (selectedTable.getColumnName(i).equals("USUBJID"))
            {
                filterColumn = i;
                break;
            }
        }
        if (filterColumn < 0)
            return;
        
        // RowFilter entries are read by model index, while the search above walks view columns, so
        // the index must be converted before use.
        final int filterColumnModel = selectedTable.convertColumnIndexToModel(filterColumn);
        
        // Kept so that the previous filter can be restored when the new one leaves no rows; null
        // means the table had no filter.
        RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(tableIndex);
        filter = new RowFilter<Object,Object>()
        {
            // Values in the USUBJID column must be SDTMVariableASCIIValue, or the cast throws. A
            // null value or null text never matches: the plain filter drops such rows and the
            // negated filter keeps them.
            public boolean include(Entry entry)
            {
                SDTMVariableASCIIValue value = 
                        (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
                if (!isNegation)
                {
                    if (value != null)
                        if (value.toString() != null)
                            if (isInVector(selectedUsubjIdVector, value.toString()))
                                return true;
                    return false;
                }
                else
                {
                    if (value != null)
                    {
                        if (value.toString() != null)
                        {
                            if (isInVector(selectedUsubjIdVector, value.toString()))
                                return false;
                        }
                    }
                    return true;
                }
            }
        };
        
        // A null entry means the table has no filter yet. Otherwise the new filter is AND-combined
        // with the existing one, so repeated calls keep narrowing the rows.
        if (rowFilterVector.elementAt(tableIndex) != null)
        {
            List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
            RowFilter<Object,Object> compoundRowFilter = null;
            try
            {
                filters.add((RowFilter<Object,Object>) rowFilterVector.elementAt(tableIndex));
                filters.add(filter);
                compoundRowFilter = RowFilter.andFilter(filters);
            }
            catch (Exception ex)
            {
                // On failure the table is left as it was: no filter is stored and the sorter is
                // not replaced.
                return;
            } 
            filter = compoundRowFilter;
        }

        rowFilterVector.setElementAt(filter, tableIndex);
        // A fresh sorter replaces the table's current one, so earlier sort keys are not carried
        // over.
        @SuppressWarnings("unchecked")
        TableRowSorter<TableModel> sorter =
            new TableRowSorter<TableModel>((TableModel) selectedTable.getModel());
        sorter.setRowFilter(filter);
        selectedTable.setRowSorter(sorter);
        
        // setRowFilter re-sorts at once, so this count already reflects the new filter.
        int numRowsResult = sorter.getViewRowCount();
        if (numRowsResult == 0 && reportWhenEmpty)
        {
            // Tab positions and table indexes are taken to be the same.
            String tabName = tabbedPane.getComponent(tableIndex).getName(); 
            String message = new StringBuilder("<html>Table ").append(tabName)
                .append(":<br/>Selection does not provide any results<br/>")
                .append("Previous selection is displayed</html>").toString(); 
            JOptionPane.showMessageDialog(new JFrame(), message,
                    "Warning", JOptionPane.WARNING_MESSAGE);
            // This rollback happens only in the single-table case; with all datasets an empty
            // result is kept, and the table shows no rows.
            sorter.setRowFilter(oldFilter);
            rowFilterVector.setElementAt(oldFilter, tableIndex);
        }
        else
        {
            // Only a filter that is kept goes onto the stack and gets a description. The stack
            // list for this table must already exist.
            rowFilterStackVector.elementAt(tableIndex).add(filter);
            // With ids "01-001" and "01-002" this gives "USUBJID IN [01-001,01-002]". A single id
            // gives "USUBJID = 01-001". Negation uses NOT IN and != instead.
            String description = "USUBJID";
            if (selectedUsubjIdVector.size() > 1)
            {
                if (!isNegation)
                {
                    description = new StringBuilder(description)
                            .append(" IN [").toString();
                }
                else
                {
                    description = new StringBuilder(description)
                            .append(" NOT IN [").toString();
                }
                for (String s : selectedUsubjIdVector)
                {
                    description = new StringBuilder(description)
                        .append(s).append(",").toString();
                }
                // Drops the comma after the last id.
                description = description.substring(0, description.length() -1);
                description = new StringBuilder(description).append("]").toString();
            }
            else if (selectedUsubjIdVector.size() == 1)
            {
                if (!isNegation)
                {
                    description = new StringBuilder(description).append(" = ")
                        .append(selectedUsubjIdVector.elementAt(0)).toString();
                }
                else
                {
                    description = new StringBuilder(description).append(" != ")
                        .append(selectedUsubjIdVector.elementAt(0)).toString();
                }
            }
            rowFilterDescriptionListVector.get(tableIndex).addFilterDescription(description);
            printRowFilterDescriptions(tableIndex);
        }
    }

}
