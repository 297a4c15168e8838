package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Menu bar that builds row filters for the dataset tables, stacks them per tab and records a
 * readable description for each.
 */
public class SDTMTableMenuBar extends JMenuBar 
														 implements ActionListener{

	/**
	 * These vectors run in parallel and are indexed by tab index, so they must grow and shrink
	 * together with the tabs.
	 */
	private Vector <JTable> tableVector;
	private JTabbedPane tabbedPane;
	private Vector <String> usubjidVector;
	private RowFilter<Object,Object> filter;
	private Vector <RowFilter<Object,Object>> rowFilterVector;
	private Vector <List <RowFilter<Object,Object>>> rowFilterStackVector;
	private Vector <RowFilterDescriptionList> rowFilterDescriptionListVector;
	private OptionsProperties options;
    static Logger logger = Logger.getLogger("MYLOGGER");	
    
	/**
	 * Adds a numeric filter on the given view column, either an exact value or a min/max range,
	 * optionally negated.
	 */
	private void createNumberFilter (JTable table, int selectedTabIndex, int column) {
		FloatFilterChooser chooser = new FloatFilterChooser ();
		
		// Cancelling the chooser leaves the filter state untouched.
		if (chooser.isCancelled()) return;
		
		String varName = table.getColumnName(column);
		// RowFilter entries are read by model index, so the view column must be converted in case
		// the user has reordered columns.
		final int filterColumnModel = table.convertColumnIndexToModel(column);
		RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);
		filter  =  new RowFilter<Object,Object>() {
			public boolean include(RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				final boolean isNegationFilter = chooser.isNegation();
				// A null cell or null text is always excluded, even for a negation filter, so NOT
				// never brings back empty cells.
				if (value != null) {
					if (value.toString() == null) return false;
				} else return false;
				
				if (!chooser.isRange()) {
					final double selectedIntValue = chooser.getExactValue();	
					double realValue;
					try {
						realValue = new Double(value.toString()).intValue();
						if (!isNegationFilter) {
							if (selectedIntValue == realValue) return true;
							else return false;
						} else {
							if (selectedIntValue != realValue) return true;
							else return false;
						}	
					} catch (NumberFormatException nfe) {
						logger.error("Number filter: value "+value.toString()+" is not a valid floating point number");
						return false;
					}
				} else {
					final double minSelectedValue = chooser.getMinValue();
					final double maxSelectedValue = chooser.getMaxValue();
					final boolean minInclusive = chooser.isMinInclusive();
					final boolean maxInclusive = chooser.isMaxInclusive();
					double realValue;
					try {
						// Values that do not parse as numbers are logged and excluded from the
						// result.
						realValue = new Double(value.toString());
						if (!isNegationFilter) {
							// The inclusive flags choose between >= and > at each end; e.g. min 1
							// exclusive and max 5 inclusive keeps 5 but drops 1.
							if (minInclusive && maxInclusive) {
								if (realValue >= minSelectedValue && realValue <= maxSelectedValue) return true;
								else return false;
							} else if (!minInclusive && maxInclusive) {
								if (realValue > minSelectedValue && realValue <= maxSelectedValue) return true;
								else return false;
							} else if (minInclusive && !maxInclusive) {
								if (realValue >= minSelectedValue && realValue < maxSelectedValue) return true;
								else return false;
							} else {
								if (realValue > minSelectedValue && realValue < maxSelectedValue) return true;
								else return false;
							}
						} else {
							if (minInclusive && maxInclusive) {
								if (realValue >= minSelectedValue && realValue <= maxSelectedValue) return false;
								else return true;
							} else if (!minInclusive && maxInclusive) {
								if (realValue > minSelectedValue && realValue <= maxSelectedValue) return false;
								else return true;
							} else if (minInclusive && !maxInclusive) {
								if (realValue >= minSelectedValue && realValue < maxSelectedValue) return false;
								else return true;
							} else {
								if (realValue > minSelectedValue && realValue < maxSelectedValue) return false;
								else return true;
							}							
						}	
					} catch (NumberFormatException nfe) {
						logger.error("Integer filter: value "+value.toString()+" is not a valid integer");
						return false;
					}
				}
			}				
		};	
		
        // A filter already on this tab is ANDed with the new one, so each successive filter
        // narrows the rows further and never widens them.
        if (rowFilterVector.elementAt(selectedTabIndex) != null) {
			List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
			RowFilter<Object,Object> compoundRowFilter = null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object,Object>andFilter(filters);
			} catch (Exception e) {
				return;
			}
			filter = compoundRowFilter;
        }
        
        rowFilterVector.setElementAt(filter, selectedTabIndex);
        TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if (numRowsResult == 0) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(),
			    message, "Warning", JOptionPane.WARNING_MESSAGE);
			// On an empty result the sorter and the per-tab filter go back to the previous filter;
			// a null previous filter means all rows show again.
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			// The filter stack and the description list only grow when a filter actually leaves
			// rows, so both stay in step with rowFilterVector.
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter); 
			
			String description = varName+chooser.getFilterDescription();
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	/**
	 * Adds a filter that keeps rows whose column text is in selectedValues, or, when isNegation is
	 * set, rows whose text is not.
	 */
	private void createRowFilterForSelections (JTable table, int selectedTabIndex, int column, 
																	final boolean isNegation, 
																	final Vector <String> selectedValues) {	

		String columnName = table.getColumnName(column);
		final int filterColumnModel = table.convertColumnIndexToModel(column);
		RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);
		filter  =  new RowFilter<Object,Object>() {
			public boolean include(RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				if (!isNegation) {
					if (value != null) {
						if (value.toString() == null) return false;
					} else return false;
					if (isInVector (selectedValues, value.toString())) return true;
					else return false;
				} else {
					if (value != null) {
						if (value.toString() == null) return false;
					} else return false;
					if (isInVector (selectedValues, value.toString())) return false;				
					else return true;
				}
			}				
		};	
		
        if (rowFilterVector.elementAt(selectedTabIndex) != null) {
			List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
			RowFilter<Object,Object> compoundRowFilter = null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object,Object>andFilter(filters);
			} catch (Exception e) {
				return;
			}
			filter = compoundRowFilter;
        }
        
        rowFilterVector.setElementAt(filter, selectedTabIndex);
        TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
	    logger.debug("filter numRowsResult = "+numRowsResult);
        
		if (numRowsResult == 0) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(),
			    message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter); 
			
			String description = columnName;
			if (selectedValues.size() > 1) {
				if (!isNegation) description+= " IN [";
				else  description+= " NOT IN [";
			    for (String s : selectedValues) {
		        	description+= s+",";
		        }
		        // This drops the trailing comma; e.g. AETERM with [A, B] gives "AETERM IN [A,B]".
		        // With no values the description is just the column name.
		        description = description.substring(0, description.length()-1);
		        description+= "]";
			} else if (selectedValues.size() == 1) {
				if (!isNegation) description+= " = "+selectedValues.elementAt(0);
				else description+= " != "+selectedValues.elementAt(0);
			}
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}	
	}
	
	/**
	 * Shows a multi-select list with a search field and returns the chosen strings, or null if the
	 * dialog was not confirmed.
	 */
	private Vector <String> getMultipleSelections (Vector <String> choicesVector) {
		Vector <String> selectedValuesVector = new Vector <String> ();
		
		final JList list=new JList(choicesVector);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(10);
        JScrollPane sp=new JScrollPane(list);
		JLabel label=new JLabel("Select one or several items");
		final JTextField searchTextField = new JTextField(15);
		
		searchTextField.getDocument().addDocumentListener(new DocumentListener() {
		    public void insertUpdate(DocumentEvent e) {
		        filter();
		    }
		    public void removeUpdate(DocumentEvent e) {
		        filter();
		    }
		    public void changedUpdate(DocumentEvent e) {
		    }
		    private void filter() {
		        String filter = searchTextField.getText();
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
		                                           panel,
		                                           null,JOptionPane.OK_CANCEL_OPTION);
		// Callers get null on cancel and must check for it before use.
		if (option != JOptionPane.OK_OPTION)
		   return null; 
		
		for (Object o : list.getSelectedValuesList()) {
			selectedValuesVector.add((String) o);
		}
		return selectedValuesVector;	
	}
	
	/**
	 * Replaces the selection with every item whose text starts with the filter text, ignoring
	 * case; an empty filter selects every item.
	 */
	public void filterList(JList list, String filter) {
	    list.clearSelection();
	    String[] values = new String[list.getModel().getSize()];
	    for(int i=0; i<values.length; i++){
	        values[i] = (String)list.getModel().getElementAt(i);
	    }
	    for(int i=0; i<values.length; i++){
	        String s = values[i];
	        if(s.toUpperCase().startsWith(filter.toUpperCase())){
	            list.addSelectionInterval(i, i);
	      }
	    }
	    list.ensureIndexIsVisible(list.getSelectedIndex());
	}
	
	/**
	 * Filters by subject using the USUBJIDs of the selected rows as the preselection, on this tab
	 * or on all tabs.
	 */
	private void createUsubjidFiltering (int selectedTabIndex) {
		// The full subject list comes from the DM dataset, so nothing can be offered until it has
		// been loaded.
		if (usubjidVector == null || usubjidVector.size() == 0) {
      		String message = "Please load the DM dataset first";
			JOptionPane.showMessageDialog(new JFrame(),message);
			return;
		}
		
		JTable currentTable = tableVector.elementAt(selectedTabIndex);
		int[] selectedRows = currentTable.getSelectedRows();
		logger.debug ("# of selected rows for filtering = "+selectedRows.length);
		Vector <String> selectedUsubjIdVector = new Vector <String> ();
		for (int i=0; i < selectedRows.length; i++) {
			String selectedUsubjId = getTableValueAt (currentTable, selectedRows[i], "USUBJID");
			// Rows without a USUBJID are skipped and duplicates are dropped, so each subject is
			// preselected once.
			if (selectedUsubjId != null && !isInVector(selectedUsubjIdVector, selectedUsubjId)) selectedUsubjIdVector.add(selectedUsubjId);
		}
		
		int usubjIdColumn = -1;
		
		// The match is on model column names; when there is no USUBJID column the chooser gets
		// null for the subjects in view.
		for (int i=0; i<currentTable.getModel().getColumnCount(); i++) {
			if (currentTable.getModel().getColumnName(i).equals("USUBJID")) {
				usubjIdColumn = i;
				break;
			}
		}
		Vector <String> currentSubjectsInViewVector = null;
		if (usubjIdColumn > -1) {
			currentSubjectsInViewVector = getUniqueValuesFromTableView (currentTable, usubjIdColumn);	
		}
		
		UsubjIdChooser chooser = new UsubjIdChooser (usubjidVector, currentSubjectsInViewVector, selectedUsubjIdVector);
		Vector <String> newSelectedUsubjIdVector = chooser.getSelectedUsubjIds();
		final boolean isNegation = chooser.isNegationFilter();
		// An empty or cancelled choice applies no filter and leaves the recorded subjects
		// unchanged.
		if (newSelectedUsubjIdVector == null || newSelectedUsubjIdVector.size() == 0) return;
		
		boolean applyToAllDatasets = chooser.isApplyToAllDatasets();
		
		if (applyToAllDatasets) {
			// Tabs without a USUBJID column return early in createUsubjidFilteringForTable and
			// keep their filters.
			for (int i=0; i < tabbedPane.getTabCount(); i++) {
				createUsubjidFilteringForTable (i, newSelectedUsubjIdVector, isNegation, false);
			}
		} else {
			createUsubjidFilteringForTable (selectedTabIndex, newSelectedUsubjIdVector, isNegation, true);
		}
		// The chosen IDs are recorded whether the filter was a negation or not.
		options.setCurrentlyFilteredSubjectsVector(newSelectedUsubjIdVector);
	}
	
	/**
	 * Adds a USUBJID filter to one table, looking up the column by its view name.
	 */
	private void createUsubjidFilteringForTable (int tableIndex, final Vector<String> selectedUsubjIdVector,
													final boolean isNegation, boolean reportWhenEmpty) {
		JTable selectedTable = tableVector.elementAt(tableIndex);
      	int j;
      	int filterColumn = -1;
      	for (j=0; j<selectedTable.getColumnCount(); j++) {
      		String columnName = selectedTable.getColumnName(j);
      		if (columnName.equals("USUBJID")) {
      			filterColumn = j;
      			break;
      		}
      	}
      	// A table without a USUBJID column is left unfiltered.
      	if (filterColumn < 0) return;
			  
      	final int filterColumnModel = selectedTable.convertColumnIndexToModel(filterColumn);
		RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(tableIndex);
		filter = new RowFilter<Object,Object>() {
			public boolean include(RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				if (!isNegation) {
					if (value != null) {
						if (value.toString() == null) return false;
					} else return false;
					if (isInVector (selectedUsubjIdVector, value.toString())) return true;
					else return false;
				} else {
					if (value != null) {
						if (value.toString() == null) return false;
					} else return false;
					if (isInVector (selectedUsubjIdVector, value.toString())) return false;				
					else return true;
				}
			}				
		};	
		
        if (rowFilterVector.elementAt(tableIndex) != null) {
			List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
			RowFilter<Object,Object> compoundRowFilter = null;
			try {
				filters.add(rowFilterVector.elementAt(tableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object,Object>andFilter(filters);
			} catch (Exception e) {
				return;
			}
			filter = compoundRowFilter;
        }
        
        rowFilterVector.setElementAt(filter, tableIndex);
        TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
        sorter.setRowFilter(filter);
        selectedTable.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		// When reportWhenEmpty is false, as for the all-datasets case, an empty result is kept and
		// pushed instead of being rolled back, so that table then shows no rows.
		if (numRowsResult == 0 && reportWhenEmpty) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(),
			    message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, tableIndex);
		} else {
			rowFilterStackVector.elementAt(tableIndex).add(filter); 
			
			String description = "USUBJID";
			if (selectedUsubjIdVector.size() > 1) {
				if (!isNegation) description+= " IN [";
				else  description+= " NOT IN [";
			    for (String s : selectedUsubjIdVector) {
		        	description+= s+",";
		        }
		        description = description.substring(0, description.length()-1);
		        description+= "]";
			} else if (selectedUsubjIdVector.size() == 1) {
				if (!isNegation) description+= " = "+selectedUsubjIdVector.elementAt(0);
				else description+= " != "+selectedUsubjIdVector.elementAt(0);
			}
			logger.debug ("rowFilterDescriptionListVector = "+rowFilterDescriptionListVector);
			logger.debug ("filters for current table "+rowFilterDescriptionListVector.get(tableIndex));
			rowFilterDescriptionListVector.get(tableIndex).addFilterDescription(description);
			printRowFilterDescriptions(tableIndex);
		}	
	}	
};
