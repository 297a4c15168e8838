package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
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
 * Menu bar that stacks row filters on the dataset tables. The per-table vectors (tableVector,
 * rowFilterVector, rowFilterStackVector, rowFilterDescriptionListVector) are all indexed by tab
 * position, so they must stay the same length and in the same order as the tabs.
 */
public class SDTMTableMenuBar extends JMenuBar implements ActionListener {

	private Vector<JTable> tableVector;
	private JTabbedPane tabbedPane;
	private JFrame parentFrame;
	private Vector<String> topicVariableValueVector;
	private Vector<String> categoryVariableValueVector;
	private RowFilter<Object,Object> filter;
	/**
	 * Holds the filter currently installed on each table, or null when the table is unfiltered.
	 * Each new filter is ANDed onto this one, so the entry is always the full compound filter.
	 */
	private Vector<RowFilter<Object,Object>> rowFilterVector;
	/**
	 * Holds one compound filter per successful filtering step, and each entry is kept in step with
	 * one description in rowFilterDescriptionListVector. Undo pops the top entry and reinstalls
	 * the new top entry.
	 */
	private Vector<List<RowFilter<Object,Object>>> rowFilterStackVector;
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	private HashMap<String,SubjectInformation> subjectInformationHashMap;

	private OptionsProperties options;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Asks for actual arm codes and filters either the selected table or every table on USUBJID.
	 * If TA data is absent, it takes arm codes from DM, or from ADSL under ADaM.
	 */
	private void createActualArmFiltering () {

		TrialArmCodeTrialArmName tactan = options.getTrialArmCodeTrialArmNames();
		if (tactan==null || tactan.getSize()==0) {
			String tName = "DM";
			if (options.getSelectedStandard().equals("ADaM")) {
				tName = "ADSL";
			}
			String message = "<html>The TA ('Trial Arms') table is currently not loaded.<br/>It will be attempted"
					+" to retrieve Arm Codes and Arm Names from the "+tName+" table</html>";
			JOptionPane.showMessageDialog(new JFrame(), message,"TA missing",JOptionPane.WARNING_MESSAGE);
			tactan = getTrialArmCodeTrialArmNameFromDM ();
		}
		if (tactan==null) return;

		Vector<String> trialArmCodeNames = tactan.getTrialArmCodesAsString();
		ActualArmFilterChooser chooser = new ActualArmFilterChooser (trialArmCodeNames);
		Vector<String> selectedArmCodes = chooser.getSelectedArms();

		if (selectedArmCodes==null || selectedArmCodes.size()==0) return;

		boolean applyToAllTables = chooser.isApplyToAllDatasets();

		logger.debug("selected arms = "+selectedArmCodes);
		logger.debug("applyToAllTables = "+applyToAllTables);

		if (applyToAllTables==true) {
			for (int i=0;i<tableVector.size();i++) {
				// Passing false skips silently over tables with no USUBJID column, so a run over
				// all tables shows no warning per table.
				createActualArmFiltering (i,selectedArmCodes,false);
			}
		} else {
			createActualArmFiltering (tabbedPane.getSelectedIndex(),selectedArmCodes,true);
		}
	}
		
	/**
	 * Keeps rows whose subject's ACTARMCD is one of selectedArmCodes. The subject is looked up by
	 * USUBJID in subjectInformationHashMap.
	 */
	private void createActualArmFiltering (int selectedTableIndex, Vector<String> selectedArmCodes, boolean warnForNoSubjects) {

		JTable table = (JTable)tableVector.elementAt(selectedTableIndex);

		int usubjidColumn = -1;
		for (int i=0;i<table.getColumnCount();i++) {
			if (table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		if (usubjidColumn<0) {
			if (warnForNoSubjects) {
				String message = "The current dataset does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			}
			return;
		}

		// This is captured before the new filter is installed, so that a selection giving zero
		// rows can be reverted.
		final RowFilter<Object,Object> oldFilter = (RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex);
		// RowFilter.Entry works in model coordinates, so the view column index must be converted
		// first. The user may have reordered the columns.
		final int filterColumnModel = table.convertColumnIndexToModel(usubjidColumn);

		this.filter = new RowFilter<Object, Object>() {
			public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				String usubjid = value.toString();
				String actArmForUsubjid = null;
				SubjectInformation si = (SubjectInformation)subjectInformationHashMap.get(usubjid);
				actArmForUsubjid = si.getActArmCD();

				if (actArmForUsubjid!=null &&isInVector(selectedArmCodes,actArmForUsubjid)) return true;
				else return false;
			}
		};

		// The new filter is ANDed with the existing compound filter, so filters narrow the result
		// step by step. If building the filter fails, the method returns and the table is left
		// unchanged.
		if ((RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex)!=null) {
			List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
			RowFilter<Object,Object> compoundRowFilter = null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object,Object>andFilter(filters);
			} catch (Exception e) {
				return;
			}
			filter = compoundRowFilter;
		}

		rowFilterVector.setElementAt(filter, selectedTableIndex);

		// A new sorter replaces the old one each time, which also resets any sort order the user
		// had set.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);

		int numRowsResult = sorter.getViewRowCount();
		logger.debug("numRowsResult = "+numRowsResult);
		// On an empty result, the old filter goes back into the sorter and into rowFilterVector.
		// The stack and the descriptions are not touched, so undo stays consistent.
		if (numRowsResult==0) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {
			this.rowFilterStackVector.elementAt(selectedTableIndex).add(filter);

			// Builds, for example, "ACTARMCD IN [A,B]" from codes A and B (the trailing comma is
			// cut off), or "ACTARMCD = A" for a single code. removeLastAddedRowFilter looks for
			// this prefix.
			String description = "ACTARMCD";
			if (selectedArmCodes.size()>1) {
				description +=" IN [";
				for (String s:selectedArmCodes) {
					description += s+",";
				}
				description = description.substring(0,description.length()-1);
				description +="]";
			}
			else if (selectedArmCodes.size()==1) {
				description +=" = "+selectedArmCodes.elementAt(0);
			}
			this.rowFilterDescriptionListVector.get(selectedTableIndex).addFilterDescription(description);

			printRowFilterDescriptions (selectedTableIndex);
		}
	}

	/**
	 * Filters on the first --CAT column in view order. The column name must be exactly 5
	 * characters ending in "CAT", for example AECAT.
	 */
	private void createCategoryFiltering (int selectedTableIndex) {

		JTable table = (JTable)tableVector.elementAt(selectedTableIndex);
		final RowFilter<Object,Object> oldFilter = (RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex);

		int column = -1;
		for (int i=0;i<table.getColumnCount();i++) {
			if (table.getColumnName(i).endsWith("CAT") && table.getColumnName(i).length()==5) {
				column = i;
				break;
			}
		}
		if (column < 0) {
			String message = "The current dataset does not have a category (--CAT) variable column";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			return;		
		}

		String columnName = table.getColumnName(column);
		column = table.convertColumnIndexToModel(column);

		logger.debug("Filtering on column = "+column);				

		categoryVariableValueVector = getUniqueValuesFromTableModel (table.getModel(),column);
		TopicVariableChooser chooser = new TopicVariableChooser (this.categoryVariableValueVector,table.getModel().getColumnName(column));
		Vector<String> selectedCategories = chooser.getSelectedTopics();
		// When negation is chosen, rows whose value is null are kept. Without negation, they are
		// dropped.
		final boolean isNegation = chooser.isNegationFilter();

		if (selectedCategories==null || selectedCategories.size()==0) return;

		final int filterColumnModel = column;
		this.filter = new RowFilter<Object, Object>() {
			public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				if (isNegation==false) {
					if (value!=null && value.toString()!=null && isInVector(selectedCategories,value.toString())) return true;
					else return false;
				} else {
					if (value!=null && value.toString()!=null && isInVector(selectedCategories,value.toString())) return false;
					else return true;
				}
			}
		};

		if ((RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex)!=null) {
			logger.debug("There is already a filter for this table");
			List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
			RowFilter<Object,Object> compoundRowFilter = null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object,Object>andFilter(filters);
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
		if (numRowsResult==0) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {

			this.rowFilterStackVector.elementAt(selectedTableIndex).add(filter);
			// Gives, for example, "AECAT NOT IN [X,Y]" or "AECAT != X" when negated.
			String description = columnName;
			if (selectedCategories.size()>1) {
				if (isNegation==false)
					description +=" IN [";
				else
					description +=" NOT IN [";
				for (String s:selectedCategories) {
					description += s+",";
				}
				description = description.substring(0,description.length()-1);
				description +="]";
			}
			else if (selectedCategories.size()==1) {
				if (isNegation==false)
					description +=" = "+selectedCategories.elementAt(0);
				else
					description +=" != "+selectedCategories.elementAt(0);
			}
			this.rowFilterDescriptionListVector.get(selectedTableIndex).addFilterDescription(description);

			printRowFilterDescriptions (selectedTableIndex);
		}
	}

	/**
	 * Filters on the first topic column in view order. That column is an 8-character --TESTCD, a
	 * 6-character --TERM, a 5-character --TRT, or QNAM, for example LBTESTCD, AETERM or EXTRT.
	 */
	private void createTopicVariableFiltering (int selectedTableIndex){

		JTable table = (JTable)tableVector.elementAt(selectedTableIndex);
		final RowFilter<Object,Object> oldFilter = (RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex);

		int column = -1;
		for (int i=0;i<table.getColumnCount();i++) {
			if ((table.getColumnName(i).endsWith("TESTCD") && table.getColumnName(i).length()==8) ||
					(table.getColumnName(i).endsWith("TERM") && table.getColumnName(i).length()==6) ||
					(table.getColumnName(i).endsWith("TRT") && table.getColumnName(i).length()==5) ||
					table.getColumnName(i).equals("QNAM")){
				column = i;
				break;
			}
		}
		if (column < 0) {
			String message = "The current dataset does not have a topic variable column";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			return;		
		}

		String columnName = table.getColumnName(column);
		column = table.convertColumnIndexToModel(column);
		logger.debug("Filtering on column = "+column);				

		topicVariableValueVector = getUniqueValuesFromTableModel (table.getModel(),column);

		// The values are sorted only so the selection list is ordered. The filter itself does not
		// depend on the order.
		Collections.sort(topicVariableValueVector);

		Vector<String> selectedTopics = getMultipleSelections (topicVariableValueVector);

		if (selectedTopics==null || selectedTopics.size()==0) return;

		final int filterColumnModel = column;
		this.filter = new RowFilter<Object, Object>() {
			public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				if (value!=null && value.toString()!=null && isInVector(selectedTopics,value.toString())) return true;
				else return false;
			}
		};

		if ((RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex)!=null) {
			logger.debug("There is already a filter for this table");
			List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
			RowFilter<Object,Object> compoundRowFilter = null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTableIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.<Object,Object>andFilter(filters);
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
		if (numRowsResult==0) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {
			this.rowFilterStackVector.elementAt(selectedTableIndex).add(filter);
			String description = columnName;
			if (selectedTopics.size()>1) {
				description +=" IN [";
				for (String s:selectedTopics) {
					description += s+",";
				}
				description = description.substring(0,description.length()-1);
				description +="]";
			}
			else if (selectedTopics.size()==1) {
				description +=" = "+selectedTopics.elementAt(0);
			}
			this.rowFilterDescriptionListVector.get(selectedTableIndex).addFilterDescription(description);

			printRowFilterDescriptions (selectedTableIndex);
		}

	}

	/**
	 * The first button maps to YES_OPTION and the second to NO_OPTION. The second button is the
	 * default. Closing the dialog matches neither branch, so nothing changes.
	 */
	private void removeFiltering () {
		String message = "Remove filtering on all datasets?";
		Object[] dialogOptions = {"Yes, remove on all datasets","No, remove on current dataset only"};
		int option = JOptionPane.showOptionDialog(
				new JFrame(),
				message,
				"Remove filtering",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				dialogOptions,
				dialogOptions[1]
		);
		
		if (option==JOptionPane.YES_OPTION) {
			for (int i=0;i<tabbedPane.getTabCount();i++) {
				removeFiltering (i);
				tabbedPane.setToolTipTextAt(i, null);
			}
			// Both branches also clear the filtered-subject list and the filter title, even when
			// only one table is reset.
			this.options.getCurrentlyFilteredSubjectsVector().clear();
			this.parentFrame.setTitle(null);
			this.options.setFilterTitle(null);
			for (int i=0;i<this.rowFilterDescriptionListVector.size();i++) {
				RowFilterDescriptionList list = this.rowFilterDescriptionListVector.elementAt(i);
				list.removeAll();
				printRowFilterDescriptions(i);
			}
			
		} else if (option==JOptionPane.NO_OPTION) {
			int selectedTabIndex = tabbedPane.getSelectedIndex();
			removeFiltering (selectedTabIndex);
			this.options.getCurrentlyFilteredSubjectsVector().clear();
			this.parentFrame.setTitle(null);
			tabbedPane.setToolTipTextAt(selectedTabIndex, null);
			this.options.setFilterTitle(null);
			this.rowFilterDescriptionListVector.get(selectedTabIndex).removeAll();
			this.rowFilterDescriptionListVector.get(selectedTabIndex).getDescriptions();
		}
	}

	/**
	 * Undoes the last filter on the current tab. Filters described as AGE, SEX or ACTARMCD are
	 * ones that may have been applied across tables, so the user is offered to undo them
	 * everywhere they are the last filter.
	 */
	private void removeLastAddedRowFilter () {
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		JTable table = (JTable)tableVector.elementAt(selectedTabIndex);

		ArrayList<RowFilter<Object,Object>> filterList = (ArrayList<RowFilter<Object,Object>>)this.rowFilterStackVector.elementAt(selectedTabIndex);
		logger.debug("# of filters sofar = "+filterList.size());
		if (filterList.size()==0) {
			String message = "<html>No filters are present (anymore).<br/>Table is in its original state.</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}

		RowFilterDescriptionList list = (RowFilterDescriptionList)rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		String[] descriptions = list.getDescriptions();
		String lastDescription = descriptions[descriptions.length-1];
		// Any other filter is undone only on the current table, after the confirmation inside the
		// two-argument overload.
		if (!lastDescription.startsWith("AGE") && !lastDescription.startsWith("SEX") && !lastDescription.startsWith("ACTARMCD")) {
			removeLastAddedRowFilter (selectedTabIndex,true);
			return;
		}

		int countFilters = 0;
		for (int i=0;i<rowFilterDescriptionListVector.size();i++) {
			RowFilterDescriptionList descList = (RowFilterDescriptionList)rowFilterDescriptionListVector.elementAt(i);
			String[] filterDescriptionsForThisTable = descList.getDescriptions();
			if (filterDescriptionsForThisTable!=null && filterDescriptionsForThisTable.length>0) {				
				// The current table always matches its own last description, so countFilters is at
				// least 1. That is why the message reports countFilters-1 other tables.
				if (filterDescriptionsForThisTable[filterDescriptionsForThisTable.length-1].equals(lastDescription)) {
					countFilters++;
				}
			}
		}
			
		logger.debug("# of filters = "+countFilters+"  for filter = "+lastDescription);
		// without confirmation the filter is undone on the current table only
		int option = JOptionPane.NO_OPTION;
		if (countFilters>0) {
			String message = "<html>The last applied filter<br/><font color=\"blue\">"+lastDescription+
					"</font><br/>"+
					"was also applied as the last filter in "+
					"<font color=\"red\">"+(countFilters-1)+"</font> more tables<br/><br/>"+
					"Do you want to also undo this filter on the other tables?";
			option = JOptionPane.showConfirmDialog(new JFrame(),message,"Undo last applied filter",JOptionPane.YES_NO_CANCEL_OPTION) ;
		}
		// Cancel or closing the dialog matches neither branch, so no filter is removed.
		if (option==JOptionPane.YES_OPTION) {
			for (int i=0;i<rowFilterDescriptionListVector.size();i++) {
				RowFilterDescriptionList descList = (RowFilterDescriptionList)rowFilterDescriptionListVector.elementAt(i);
				String[] filterDescriptionsForThisTable = descList.getDescriptions();
				if (filterDescriptionsForThisTable!=null && filterDescriptionsForThisTable.length>0) {				
					if (filterDescriptionsForThisTable[filterDescriptionsForThisTable.length-1].equals(lastDescription)) {
						// Messages are suppressed so that undoing on many tables does not show one
						// dialog per table. Only tables whose last description matches are
						// visited, so their description lists are never empty here.
						removeLastAddedRowFilter (i,false);
					}
				}
			}
		}
		else if (option==JOptionPane.NO_OPTION) {
			removeLastAddedRowFilter (selectedTabIndex,true);
		}		
	}

	/**
	 * Pops the top compound filter and reinstalls the one beneath it. When the stack becomes
	 * empty, the table is fully reset instead.
	 */
	private void removeLastAddedRowFilter (int selectedTabIndex, boolean showMessages) {
		ArrayList<RowFilter<Object,Object>> filterList = (ArrayList<RowFilter<Object,Object>>)this.rowFilterStackVector.elementAt(selectedTabIndex);
		JTable table = (JTable)tableVector.elementAt(selectedTabIndex);
		logger.debug("# of filters sofar = "+filterList.size());
		if (showMessages==true && filterList.size()==0) {
			String message = "<html>No filters are present (anymore).<br/>Table "+table.getName()+" is in its original state.</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		RowFilterDescriptionList list = (RowFilterDescriptionList)rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		String[] descriptions = list.getDescriptions();
		String lastDescription = descriptions[descriptions.length-1];
		if (showMessages==true) {
			String message = "<html>The last added filter<br/>"+replaceSpecialChars(lastDescription)+"<br/>"+
					"will be removed from table "+table.getName();
			int option = JOptionPane.showConfirmDialog(new JFrame(),message,"Remove last added filter",JOptionPane.OK_CANCEL_OPTION) ;
			if (option!=JOptionPane.OK_OPTION) return;
		}
		// Removes the top entry. The same filter object can sit lower in the stack only if it was
		// added twice, and since remove(Object) deletes the first match, the wrong position could
		// be removed in that case.
		filterList.remove(filterList.get(filterList.size()-1));
		logger.debug("# of filters after removal last one = "+filterList.size());
		if (filterList.size()==0) {
			// removeFiltering also clears all descriptions, so removeLastFilterDescription is only
			// needed in the branch where filters remain.
			removeFiltering (selectedTabIndex);
			if (showMessages==true) {
				String message = "<html>The last applicable filter has been removed.<br/>Table "+table.getName()+" is again in its original state.</html>";
				JOptionPane.showMessageDialog(new JFrame(), message);		
			}
			return;
		}
		else if (filterList!=null && filterList.size()>0) {
			RowFilter<Object,Object> filter = (RowFilter<Object,Object>)filterList.get(filterList.size()-1);
			rowFilterVector.setElementAt(filter, selectedTabIndex);
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
			sorter.setRowFilter(filter);
			table.setRowSorter(sorter);
			rowFilterDescriptionListVector.get(selectedTabIndex).removeLastFilterDescription();
		}
		printRowFilterDescriptions (selectedTabIndex);
	}

	/**
	 * Puts in a sorter with no filter, clears the current filter and clears the descriptions for
	 * this table. It does not touch rowFilterStackVector.
	 */
	private void removeFiltering (int tableIndex) {
		JTable selectedTable = (JTable)tableVector.elementAt(tableIndex);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(null);
		selectedTable.setRowSorter(sorter);
		rowFilterVector.setElementAt(null, tableIndex);
		rowFilterDescriptionListVector.elementAt(tableIndex).removeAll();
	}

}
