package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Menu bar that builds and undoes row filters on the loaded tables. The vectors below are parallel
 * and indexed by tab index, so tableVector, rowFilterVector, rowFilterStackVector and
 * rowFilterDescriptionListVector must keep the same size and order as the tabs.
 */
public class CDISCTableMenuBar
		extends JMenuBar
		implements ActionListener {
	private Vector<JTable>  tableVector;
	private JTabbedPane tabbedPane;
	private JFrame parentFrame;
	private Vector<String> topicVariableValueVector;
	private Vector<String> categoryVariableValueVector;
	@SuppressWarnings("rawtypes")
	private RowFilter<Object, Object> filter;
	@SuppressWarnings("rawtypes")
	private Vector<RowFilter<Object, Object>> rowFilterVector;
	@SuppressWarnings("rawtypes")
	private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector;
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	private OptionsProperties options;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Create an extra filter on an actual arm.
	 * 
	 * @param warnForNoSubjects If true then it gives a warning messages if the current dataset doesn't have a USUBJID variable column.
	 * If false then it doesn't give a warning message.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createActualArmFiltering(int selectedTableIndex, final Vector<String> selectedArmCodes, boolean warnForNoSubjects) {
		RowFilter<Object, Object> compoundRowFilter;
		
		JTable table = tableVector.elementAt(selectedTableIndex);
		// Find out where USUBJID is in the table
		int usubjidColumn = -1;
		for (int i=0; i<table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if (usubjidColumn < 0) {
			if (warnForNoSubjects) {
				String message = "The current dataset does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		
		// Captured before anything is replaced so it can be restored if the new selection leaves
		// no rows.
		RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTableIndex);
		// RowFilter entries are indexed by model column, and the user may have reordered view
		// columns, so the view index found above must be converted.
		final int filterColumnModel = table.convertColumnIndexToModel(usubjidColumn);
		
		// Create filter
		filter=new RowFilter<Object, Object>() {
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				String usubjid = value.toString();
				String actArmForUsubjid = null;
				// Looked up per row by the USUBJID string. Rows whose subject has no ACTARMCD are
				// excluded.
				SubjectInformation si = subjectInformationHashMap.get(usubjid);
				actArmForUsubjid = si.getActArmCD();
				if (actArmForUsubjid != null && isInVector(selectedArmCodes, actArmForUsubjid)) {
					return true;
				}
				return false;
			}
		};
		
		// AND the new condition onto the existing filter, so each step narrows the previous result
		// instead of replacing it.
		if (rowFilterVector.elementAt(selectedTableIndex) != null) {
			List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
			try {
				filters.add(rowFilterVector.elementAt(selectedTableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception e) {
				// On failure nothing is stored, and the table keeps its current sorter.
				return;
			}
			filter = compoundRowFilter;
		}
		
		// Stored before the row count is known. The zero-row branch below puts oldFilter back.
		rowFilterVector.setElementAt(filter, selectedTableIndex);
		
		// A fresh sorter on the model is installed each time, so sort keys set on the previous
		// sorter are not carried over.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
		// setRowFilter applies the filter at once, so this count already reflects the new
		// selection.
		int numRowsResult = sorter.getViewRowCount();
		if (numRowsResult == 0) {
			// The tab component's name serves as the table name shown to the user.
			String tabName = tabbedPane.getComponent(selectedTableIndex).getName();
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {
			// Only selections that leave rows are pushed, and a description is added with each
			// push. This keeps the stack and the description list the same length, which undo
			// relies on.
			rowFilterStackVector.elementAt(selectedTableIndex).add(filter);
			String description = "ACTARMCD";
			
			if (selectedArmCodes.size() > 1) {
				description += " IN [";
				for (String s : selectedArmCodes) {
					description += s + ",";
				}
				// Drops the trailing comma. For example, codes A and B give "ACTARMCD IN [A,B]".
				description = description.substring(0, description.length()-1);
				description += "]";
			} else if (selectedArmCodes.size() == 1) {
				// A single code gives "ACTARMCD = A". An empty selection leaves just "ACTARMCD".
				description += " = " + selectedArmCodes.elementAt(0);
			}
			
			rowFilterDescriptionListVector.get(selectedTableIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTableIndex);
		}
	}
	
	/**
	 * Create a category filter: displays a chooser dialog with the category values
	 * and creates a row filter from the selected values.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createCategoryFiltering(int selectedTableIndex) {
		
		RowFilter<Object, Object> compoundRowFilter;
		JTable table = tableVector.elementAt(selectedTableIndex);
		RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTableIndex);
		int column = -1;
		
		for (int i=0; i<table.getColumnCount(); i++) {
			// Following condition is to prevent that column like LOCCAT (location category) is also picked up
			if (table.getColumnName(i).endsWith("CAT") && table.getColumnName(i).length() == 5)
			{
				column = i;
				break;
			}
		}

		if (column < 0)
		{
			String message = "The current dataset does not have a category (--CAT) variable column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;

		}
		
		// Taken from the view index before it is converted to the model index below.
		String columnName = table.getColumnName(column);
		
		column = table.convertColumnIndexToModel(column);
		categoryVariableValueVector = getUniqueValuesFromTableModel(table.getModel(), column);
		
		TopicVariableChooser chooser = new TopicVariableChooser(categoryVariableValueVector, table.getModel().getColumnName(column));
		Vector<String> selectedCategories = chooser.getSelectedTopics();
		boolean isNegation = chooser.isNegationFilter();
		
		// A cancelled or empty choice leaves the table and all stored filters untouched.
		if (selectedCategories == null || selectedCategories.size() == 0) {
			return;
		}
		final int filterColumnModel = column;
		
		// Create filter
		filter=new RowFilter<Object, Object>() {
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				// In the negation case, rows with a null value are kept. In the inclusion case
				// they are dropped.
				if (isNegation == false) {
					if (value != null && value.toString()!= null && isInVector(selectedCategories, value.toString())) {
						return true;
					}
					return false;
				}
				// Else it is a negation filter ('is not in' filter)
				else {
					if (value != null && value.toString()!= null && isInVector(selectedCategories, value.toString())) {
						return false;
					}
					return true;
				}
			}
		};
		
		if (rowFilterVector.elementAt(selectedTableIndex) != null) {
			logger.debug("There is already a filter for this table");
			List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
			try {
				filters.add(rowFilterVector.elementAt(selectedTableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception e) {
				return;
			}
			filter = compoundRowFilter;
		}
		
		rowFilterVector.setElementAt(filter, selectedTableIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if (numRowsResult == 0) {
			String tabName = tabbedPane.getComponent(selectedTableIndex).getName();
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} 
		else {
			rowFilterStackVector.elementAt(selectedTableIndex).add(filter);
			String description = columnName;
			if (selectedCategories.size() > 1) {
				if (isNegation == false) {
					description += " IN [";
				}
				else {
					description += " NOT IN [";
				}
				for (String s : selectedCategories) {
					description += s + ",";
				}
				// For example, "LBCAT NOT IN [A,B]". With one value the operator is "=" or "!=".
				description = description.substring(0, description.length()-1);
				description += "]";
			} else if (selectedCategories.size() == 1) {
				if (isNegation == false) {
					description += " = " + selectedCategories.elementAt(0);
				}
				else {
					description += " != " + selectedCategories.elementAt(0);
				}
			}

			rowFilterDescriptionListVector.get(selectedTableIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTableIndex);
		}
	}
	
	/**
	 * Create a topic variable filter: lets the user select topic values
	 * and creates a row filter from the selected values.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createTopicVariableFiltering(int selectedTableIndex) {
		RowFilter<Object, Object> compoundRowFilter;
		JTable table = tableVector.elementAt(selectedTableIndex);
		RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTableIndex);
		int column = -1;
		for (int i=0; i<table.getColumnCount(); i++) {
			// The length tests allow only a two-letter prefix, as in LBTESTCD (8), AETERM (6) and
			// EXTRT (5). QNAM is matched by its exact name.
			if ((table.getColumnName(i).endsWith("TESTCD") && table.getColumnName(i).length() == 8) ||
				(table.getColumnName(i).endsWith("TERM") && table.getColumnName(i).length() == 6 ) ||
				(table.getColumnName(i).endsWith("TRT")) && table.getColumnName(i).length() == 5 ||
				 table.getColumnName(i).equals("QNAM"))
				{
				column = i;
				break;
			}
		}
		
		if (column < 0) {
			String message = "The current dataset does not have a topic variable column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String columnName = table.getColumnName(column);
		column = table.convertColumnIndexToModel(column);
		logger.debug("Filtering on column = " + column);
		topicVariableValueVector = getUniqueValuesFromTableModel(table.getModel(), column);
		// Sorted so the choice list is alphabetical. Category values are not sorted.
		Collections.sort(topicVariableValueVector);
		
		Vector<String> selectedTopics = getMultipleSelections(topicVariableValueVector);
		if (selectedTopics == null || selectedTopics.size() == 0) {
			return;
		}
		final int filterColumnModel = column;
		
		// Create filter
		filter=new RowFilter<Object, Object>() {
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				if (value != null && value.toString()!= null && isInVector(selectedTopics, value.toString())) {
					return true;
				}
				return false;
			}
		};
		
		if (rowFilterVector.elementAt(selectedTableIndex) != null) {
			logger.debug("There is already a filter for this table");
			List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
			try {
				filters.add(rowFilterVector.elementAt(selectedTableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception e) {
				return;
			}
			filter = compoundRowFilter;
		}
		
		rowFilterVector.setElementAt(filter, selectedTableIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if (numRowsResult == 0) {
			String tabName = tabbedPane.getComponent(selectedTableIndex).getName();
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTableIndex).add(filter);
			String description = columnName;
			if (selectedTopics.size() > 1) {
				description += " IN [";
				for (String s : selectedTopics) {
					description += s + ",";
				}
				description = description.substring(0, description.length()-1);
				description += "]";
			} else if (selectedTopics.size() == 1) {
				description += " = " + selectedTopics.elementAt(0);
			}
			rowFilterDescriptionListVector.get(selectedTableIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTableIndex);
		}
	}
	
	/**
	 * Show pop-up displaying two options:
	 * - Remove filtering on all (currently loaded) datasets
	 * or
	 * - Remove filtering on the currently visible dataset. Any existing filters are removed.
	 */
	private void removeFiltering() {
		String message= "Remove filtering on all datasets?";
		Object[] dialogOptions = {
				"Yes, remove on all datasets",
				"No, remove on current dataset only"
		};
		// YES_OPTION is the first button (all datasets) and NO_OPTION is the second (current
		// only), which is also the default. Closing the dialog returns neither, so nothing is
		// removed.
		int option = JOptionPane.showOptionDialog(new JFrame(), 
	            message, "Remove filtering", 
	            JOptionPane.YES_NO_CANCEL_OPTION,
	            JOptionPane.QUESTION_MESSAGE, null,
	            dialogOptions, dialogOptions[1]);
		
		if (option == JOptionPane.YES_OPTION) { // Remove filtering on ALL datasets
			for (int i=0; i<tabbedPane.getTabCount(); i++) {
				removeFiltering(i);
				tabbedPane.setToolTipTextAt(i, null);
			}
			
			// The subject selection and the window title are cleared in both branches, even when
			// only one table is reset.
			options.getCurrentlyFilteredSubjectsVector().clear();
			// Remove description from viewer title
			parentFrame.setTitle(null);
			options.setFilterTitle(null);
			
			// Remove filter descriptions from all filter description lists
			for (int i=0; i<rowFilterDescriptionListVector.size(); i++) {
				RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(i);
				list.removeAll();
				printRowFilterDescriptions(i);
			}
			
		}
		else if (option == JOptionPane.NO_OPTION) { // Remove filtering from current view only
			int selectedIndex = tabbedPane.getSelectedIndex();
			removeFiltering(selectedIndex);
			
			options.getCurrentlyFilteredSubjectsVector().clear();
			// Remove description from viewer title
			parentFrame.setTitle(null);
			tabbedPane.setToolTipTextAt(selectedIndex, null);
			options.setFilterTitle(null);
			
			// Remove filter descriptions from current filter description list
			rowFilterDescriptionListVector.get(selectedIndex).removeAll();
			rowFilterDescriptionListVector.get(selectedIndex).getDescriptions();
		}
	}
	
	/**
	 * Remove last filter added to the currently selected table.
	 * For an AGE, SEX or ACTARMCD filter, asks whether to also undo it on the
	 * other tables that have it as their last filter.
	 */
	@SuppressWarnings("unchecked")
	private void removeLastAddedRowFilter() {
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTabIndex);
		
		// Check whether there are already filters present
		ArrayList<RowFilter<Object,Object>> filterList = (ArrayList<RowFilter<Object, Object>>)rowFilterStackVector.elementAt(selectedTabIndex);
		logger.debug("# of filters sofar = " + filterList.size());
		// Checked first because the last description is read by index below, which needs at least
		// one entry.
		if (filterList.size() == 0) {
			String message = "<html>No filters are present (anymore).<br/>Table is in its original state.</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		// Check whether the last filter is a subject selection (other tables can have it as well)
		RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		String[] descriptions = list.getDescriptions();
		String lastDescription = descriptions[descriptions.length-1];
		int option = JOptionPane.NO_OPTION;
		// Only subject-level filters, recognised by the prefix of their description, may have been
		// applied to several tables at once, so only these are offered for multi-table undo.
		if (lastDescription.startsWith("AGE") || lastDescription.startsWith("SEX") || lastDescription.startsWith("ACTARMCD")) {
			// Count how many times this last description occurs as last description in the tables' filters
			int countFilters = 0;
			for (int i=0; i<rowFilterDescriptionListVector.size(); i++) {
				RowFilterDescriptionList descList = rowFilterDescriptionListVector.elementAt(i);
				String[] filterDescriptionsForThisTable = descList.getDescriptions();
			
				if (filterDescriptionsForThisTable != null && 
						filterDescriptionsForThisTable.length > 0 && 
						filterDescriptionsForThisTable[filterDescriptionsForThisTable.length - 1].equals(lastDescription)) {
					countFilters++;
				}
			}
			logger.debug("# of filters = " + countFilters + "  for filter = " + lastDescription);
			
			if (countFilters > 0) {
				String message = "<html>The last applied filter<br/>" +
						"<font color=\"blue\">" + lastDescription + "</font><br/>" +
						"was also applied as the last filter in " +
						"<font color=\"red\">" + (countFilters - 1) + "</font>" + " more tables<br/><br/>" +
						"Do you want to also undo this filter on the other tables?";
				// Cancel or closing the dialog yields neither YES nor NO, so no filter is removed.
				option = JOptionPane.showConfirmDialog(new JFrame(), message, "Undo last applied filter", JOptionPane.YES_NO_CANCEL_OPTION);
			}
			if (option == JOptionPane.YES_OPTION) {
				// Remove this filter from all tables that have this filter as last filter
				for (int i=0; i<rowFilterDescriptionListVector.size(); i++) {
					RowFilterDescriptionList descList = rowFilterDescriptionListVector.elementAt(i);
					String[] filterDescriptionsForThisTable = descList.getDescriptions();
					if (filterDescriptionsForThisTable != null && 
							filterDescriptionsForThisTable.length > 0 && 
							filterDescriptionsForThisTable[filterDescriptionsForThisTable.length - 1].equals(lastDescription)) {
						// Messages are off so that no per-table confirmation appears during the
						// bulk undo.
						this.removeLastAddedRowFilter(i, false);
					}
				}
			}
			else if (option == JOptionPane.NO_OPTION) {
				// Remove this filter from only the current table
				removeLastAddedRowFilter(selectedTabIndex, true);
			}
		}
		else {
			// Remove this filter from only the current table
			removeLastAddedRowFilter(selectedTabIndex, true);
		}
	}
	
	/**
	 * Remove last filter added to a given table.
	 * This version of the method is called from removeLastAddedRowFilter().
	 */
	@SuppressWarnings("unchecked")
	private void removeLastAddedRowFilter(int selectedTabIndex, boolean showMessages) {
		ArrayList<RowFilter<Object,Object>> filterList = (ArrayList<RowFilter<Object, Object>>)rowFilterStackVector.elementAt(selectedTabIndex);
		JTable table = tableVector.elementAt(selectedTabIndex);
		
		logger.debug("# of filters sofar = " + filterList.size());
		if (showMessages == true && filterList.size() == 0) {
			String message = "<html>No filters are present (anymore).<br/>Table " + 
					table.getName() + " is in its original state.</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		
		// Ask confirmation to remove last filter from this table
		RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		String[] descriptions = list.getDescriptions();
		// Assumes the description list is as long as the filter stack, which the create methods
		// maintain.
		String lastDescription = descriptions[descriptions.length-1];
		
		if (showMessages == true) {
			String message = "<html>The last added filter<br/>" + replaceSpecialChars(lastDescription) + "<br/>will be removed from table " +
				table.getName();
			int option = JOptionPane.showConfirmDialog(new JFrame(), message, "Remove last added filter", JOptionPane.OK_CANCEL_OPTION);
			if (option != JOptionPane.OK_OPTION) {
				return;
			}
		}
		
		// Pops the top of the stack. What remains on top is the combined filter from one step
		// earlier.
		filterList.remove(filterList.get(filterList.size()-1));
		logger.debug("# of filters after removal last one = " + filterList.size());

		// The stack is now empty. removeFiltering also clears the descriptions, so the last
		// description is not removed separately here.
		if (filterList.size() == 0) {
			removeFiltering(selectedTabIndex);
			if (showMessages == true) {
				String message = "<html>The last applicable filter has been removed.<br/>Table " + 
						table.getName() + " is again in its original state.</html>";
				JOptionPane.showMessageDialog(new JFrame(), message);
			}
			return;
		}
		
		if (filterList != null && filterList.size() > 0) {
			// Because each stack element is already a full AND chain, reinstalling the new top
			// restores every earlier condition.
			RowFilter<Object,Object> filter = filterList.get(filterList.size()-1);
			rowFilterVector.setElementAt(filter, selectedTabIndex);
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
			sorter.setRowFilter(filter);
			table.setRowSorter(sorter);
			// Removed only on this path, which keeps the descriptions the same length as the
			// stack.
			rowFilterDescriptionListVector.get(selectedTabIndex).removeLastFilterDescription();
		}

		printRowFilterDescriptions(selectedTabIndex);
	}
	
	/**
	 * Resets one table to show all rows and clears its stored filter, stack and descriptions. Tab
	 * tooltip, window title and subject selection are left to the caller.
	 */
	private void removeFiltering(int tableIndex) {
		JTable selectedTable = tableVector.elementAt(tableIndex);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(null);
		selectedTable.setRowSorter(sorter);
		rowFilterVector.setElementAt(null, tableIndex);
		// Keep the filter stack in step with the removed filter
		rowFilterStackVector.elementAt(tableIndex).clear();
		// Reset rowFilterDescriptionList belonging to this selectedTable
		rowFilterDescriptionListVector.elementAt(tableIndex).removeAll();
	}
	
	/**
	 * Show all active filters (i.e. descriptions of the implemented filters) on current table.
	 */
	private void showFilters() {
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		
		// Check whether there is a filter present
		RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		String[] filterDescriptions = list.getDescriptions();
		
		if (filterDescriptions != null && filterDescriptions.length != 0) {
			String message = "<html>The following filter is currently implemented:<br/>";
			for (int i=0; i<filterDescriptions.length; i++) {
				// The first condition is shown as WHERE and the rest as AND, matching how the
				// filters were combined.
				if (i == 0)
					message += "<font color=\"blue\">WHERE</font> " + replaceSpecialChars(filterDescriptions[i]) + "<br/>";
				else
					message += "<font color=\"red\">AND</font> " + replaceSpecialChars(filterDescriptions[i]) + "<br/>";
			}
			
			JOptionPane.showMessageDialog(null, message);
		}
		else {
			String message = "No filters are currently implemented";
			JOptionPane.showMessageDialog(null, message);
		}
	}
	
	/**
	 * View the previous visited table.
	 */
	private void viewPreviousSelectedTable() 
	{
		// If previous table index = -1 then there was no selected table previously and nothing happens
		if (options.getPreviousTableIndex() > -1) 
		{
			// Exchange current and previous table
			int index = tabbedPane.getSelectedIndex();
			// Swapping current and previous means that repeated use toggles between the same two
			// tables.
			tabbedPane.setSelectedIndex(options.getPreviousTableIndex());
			options.setCurrentTableIndex(options.getPreviousTableIndex());
			options.setPreviousTableIndex(index);
		}
	}
}
