package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMTableCellRenderer;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class SDTMTableMenuBar extends JMenuBar implements ActionListener {

	/**
	 * Parallel to the tabs of tabbedPane, in the same order.
	 */
	private Vector<JTable> tableVector;


	private JTabbedPane tabbedPane;

	
	private OptionsProperties options;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	
	/**
	 * Search for a record in the related parent domain for this supplemental qualifier row.
	 */
	private int findSuppQualParentRecordSingleTable(JTable suppqualTable, JTable table, String datasetName) {
		int row = suppqualTable.getSelectedRow();

		String studyId = getTableValueAt(suppqualTable, row, "STUDYID");
		String rdomain = getTableValueAt(suppqualTable, row, "RDOMAIN");   
		String usubjid = getTableValueAt(suppqualTable, row, "USUBJID");
		String idvar =   getTableValueAt(suppqualTable, row, "IDVAR");
		String idvarval = getTableValueAt(suppqualTable, row, "IDVARVAL");
		
		
		int numParentRecords = 0;

			TableModel model = table.getModel();

			// to keep track of rows in the result set that are invisible in this tabbleView
			Vector<String> invisibleResultRow = new Vector<String>();


			// loop over all rows in the current table
			for (int i=0; i<model.getRowCount(); i++) {
				String studyIdParent = getTableModelValueAt(model, i, "STUDYID");
				String domainParent = getTableModelValueAt(model, i, "DOMAIN");    
				String usubjidParent = getTableModelValueAt(model, i, "USUBJID");
				String idvarvalParent = getTableModelValueAt(model, i, idvar);            


				// first check studyID, rdomain and usubjid
				if (studyId.equals(studyIdParent) && rdomain.equals(domainParent) && usubjid.equals(usubjidParent)) {
					// if idvar is null and rdomain is DM, the subject's record itself is the parent

					if (idvar == null && rdomain.equals("DM")) {
						numParentRecords++;
						
						// column name (idvar) is null: highlight this row
						for (int col=0; col<model.getColumnCount(); col++) {
							SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(i, col);
							val.setIsInRelationShip(true);	
							model.setValueAt(val, i, col);
						}

						// convertRowIndexToView returns -1 when the sorter filters the row out.
						// Such a row is still counted and flagged, but it can only be reported in
						// the warning below.
						int rowInView = table.convertRowIndexToView(i);
						if (rowInView > -1) {	
							scrollToRowInJTable(table, rowInView, 30);
							// setRowSelectionInterval replaces the selection. With several
							// matches, only the last visible one stays selected and the view ends
							// scrolled to it.
							table.setRowSelectionInterval(rowInView, rowInView);   
						} else {
							invisibleResultRow.add(i + "");
							logger.debug("Sorry: row is currently not visible");
						}
		
						// otherwise, check whether idvarval in the parent table is equal to idvarval as well
					} else if (idvarval != null && idvarval.equals(idvarvalParent)) {
						numParentRecords++;

						// highlight this row
						for (int col=0; col<model.getColumnCount(); col++) {
							SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(i, col);
							val.setIsInRelationShip(true);	
							model.setValueAt(val, i, col);
						}

						int rowInView = table.convertRowIndexToView(i);
						if (rowInView > -1) {
							scrollToRowInJTable(table, rowInView, 30);
							table.setRowSelectionInterval(rowInView, rowInView);
						} else {
							invisibleResultRow.add(i + "");
							logger.debug("Sorry: row is currently not visible");
						}
						
					} 
				}
			}

			// No dialog for zero matches, and none when the options ask to skip it.
			if (numParentRecords > 0 && !options.isSkipParentRecordDialog()) {
				String message = numParentRecords + " parent records for this supplemental qualifier were found in dataset " + datasetName;
				JOptionPane.showMessageDialog(
						new JFrame(),
						message);		
			}
			
			// give a warning message if there are some rows that are currently not visible
			if (invisibleResultRow.size() > 0) {
				String message = invisibleResultRow.size()  + " result rows are current not visible in table " + datasetName;
				JOptionPane.showMessageDialog(
						new JFrame(),
						message, "Warning", JOptionPane.WARNING_MESSAGE);		
			}
			
			
			table.updateUI();
			return numParentRecords;
		}

	
	
	/**
	 * Locate the parent record for the current comment record.
	 * If RDOMAIN is null or DM, then use the demographics domain.
	 * Else use the table with the record from the domain coded
	 * in RDOMAIN.
	 * Try to check as much as possible of USUBJID, IDVAR, and
	 * IDVARVAL (if available) to match the parent record and 
	 * mark matching record(s). 
	 */
	private void findCommentParentRecord() {
		logger.info("looking for parent of CO record");
		int selectedIndex = tabbedPane.getSelectedIndex();
		// tableVector and the tabs share indexes: element i must be the table shown in tab i.
		// Every lookup by tab index here relies on this, and changeTabOrder rebuilds the vector to
		// keep it true.
		JTable selectedTable = tableVector.elementAt(selectedIndex);
		String tabName = tabbedPane.getTitleAt(selectedIndex);
		// Only tabs whose title starts with "CO" hold comment records.
		if (!tabName.startsWith("CO")) {
			showInvalidCOSelection();
			return;
		}
		
		// clean previously highlighted rows and table cells
		for (JTable table : tableVector) {
			cleanRelationShipsSuppqual(table.getModel());
		}
		
		
		// exactly one row must be selected
		int[] selectedRows = selectedTable.getSelectedRows();
		// Zero or several selected rows are rejected, because a parent is looked up for one
		// comment.
		if (selectedRows.length != 1) {
			showInvalidCOSelection();
			return;
		}
		int row = selectedRows[0];
		String studyId = getTableValueAt(selectedTable, row, "STUDYID");
		String usubjId = getTableValueAt(selectedTable, row, "USUBJID");
		String rdomain = getTableValueAt(selectedTable, row, "RDOMAIN");
		String idvar   = getTableValueAt(selectedTable, row, "IDVAR");
		String idvarval = getTableValueAt(selectedTable, row, "IDVARVAL");
		
		// to keep track of rows in the result set that are invisible in this tabbleView
		Vector<String> invisibleResultRows = new Vector<String>();

		// A comment on a domain other than DM: with no IDVAR, the parent is looked up in the tab
		// whose title equals RDOMAIN exactly; otherwise in the first tab whose title starts with
		// RDOMAIN.
		if (rdomain != null && !rdomain.equals("DM")) {
			// this case is in case of a comment in another domain
			if (idvar == null) {
				// Filled in only when a tab title equals RDOMAIN exactly; used in the dialog texts
				// below.
				String datasetName = null;
				JTable relatedDomainTable = null;
				int relatedTabIndex = -1;
				for (int i=0; i<tabbedPane.getTabCount(); i++) {
					if (tabbedPane.getTitleAt(i).equals(rdomain)) {
						relatedDomainTable = tableVector.elementAt(i);
						datasetName = tabbedPane.getTitleAt(i);
						relatedTabIndex = i;
						break;
					}
				}


				// if table has not been loaded, show a message box and return
				if (relatedDomainTable == null) {
					String message = rdomain + " Dataset has not been loaded";
					JOptionPane.showMessageDialog(
							new JFrame(),
							message, "WARNING", JOptionPane.WARNING_MESSAGE);
					return;
				}

				int firstRecordNum = -1;
				int numRecords = 0;
				for (int i=0; i<relatedDomainTable.getRowCount(); i++) {
					TableModel model = relatedDomainTable.getModel();
					String studyIdParent = getTableModelValueAt(model, i, "STUDYID");
					String usubjIdParent = getTableModelValueAt(model, i, "USUBJID");
					String domainParent = getTableModelValueAt(model, i, "DOMAIN");
					
					

					if (studyId.equals(studyIdParent)  && rdomain.equals(domainParent) && usubjId.equals(usubjIdParent)) {
						// a matching parent is found: highlight
						numRecords++;
						if (numRecords==1) {
							firstRecordNum = i;
						}
						// highlight rows and columns
						for (int col=0; col<model.getColumnCount(); col++) {
							SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(i, col);
							val.setIsInRelationShip(true);	
							model.setValueAt(val, i, col);
						}
						int rowInView = relatedDomainTable.convertRowIndexToView(i);
						if (rowInView > -1) {	
							scrollToRowInJTable(relatedDomainTable, rowInView, 30);
							relatedDomainTable.setRowSelectionInterval(rowInView, rowInView);   

						} else {
							invisibleResultRows.add(i + "");
							logger.debug("Sorry: row is currently not visible");
						}
					}
				}

				relatedDomainTable.updateUI();

				// Shown even when numRecords is 0, unless the option suppresses it.
				if (!options.isSkipParentRecordDialog()) {
					String message = numRecords + " records found in Dataset " + datasetName + " for the selected comment";
					JOptionPane.showMessageDialog(
							new JFrame(),
							message);
				}
				
				if (invisibleResultRows.size() > 0) {
					String message = invisibleResultRows.size()  + " result rows are current not visible in table " + datasetName;
					JOptionPane.showMessageDialog(
							new JFrame(),
							message, "Warning", JOptionPane.WARNING_MESSAGE);		
				}
				
				// Switches to the related tab only after the dialogs are dismissed.
				tabbedPane.setSelectedIndex(relatedTabIndex);
				return;
			}

			logger.info("CO: looping over all tables - general case - RDOMAIN = " +  rdomain );

			int relatedTabIndex = -1;
			// loop over all tables to find rdomain
			for (int i=0; i<tableVector.size(); i++) {
				// Reset for each table, although the break below stops after the first table
				// searched.
				invisibleResultRows.clear();
				JTable table = tableVector.elementAt(i);
				TableModel model = table.getModel();

				String datasetName = tabbedPane.getTitleAt(i);

				// tabbed name starts with DOMAIN name
				if (datasetName.startsWith(rdomain)) {
					logger.info("Searching in table = " + datasetName);


					int numResultsInTable = 0; // count the number of result records in the table
					int firstRecord = -1;
					for (int j=0; j<model.getRowCount(); j++) {

						String studyIdParent = getTableModelValueAt(model, j, "STUDYID");
						String usubjidParent = getTableModelValueAt(model, j, "USUBJID");
						String domainParent = getTableModelValueAt(model, j, "DOMAIN");
						String idvarvalParent = getTableModelValueAt(model, j, idvar);

						// if this record fulfills the criteria, then highlight this row
						if (studyId.equals(studyIdParent) && rdomain.equals(domainParent) && usubjId.equals(usubjidParent) && idvarvalParent.equals(idvarval)) {

							numResultsInTable++;
							
							if (numResultsInTable==1) {
								firstRecord = j;
							}
							// highlight rows and columns

							for (int col=0; col<model.getColumnCount(); col++) {
								SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(j, col);
								val.setIsInRelationShip(true);	
								model.setValueAt(val, j, col);
							}

							int rowInView = table.convertRowIndexToView(j);
							if (rowInView > -1) {
								scrollToRowInJTable(table, rowInView, 30);
								table.setRowSelectionInterval(rowInView, rowInView);   

							} else {
								invisibleResultRows.add(j + "");
								logger.debug("Sorry: row is currently not visible");
							}
						}
					} // for j

					// if a matching record was found - show a message box to notify the user about this
					if (numResultsInTable>0) {
						String message = numResultsInTable + " records found in " + datasetName + " Dataset for the selected comment";
						JOptionPane.showMessageDialog(
								new JFrame(),
								message);

						if (invisibleResultRows.size() > 0) {
							message = invisibleResultRows.size()  + " result rows are current not visible in table " + datasetName;
							JOptionPane.showMessageDialog(
									new JFrame(),
									message, "Warning", JOptionPane.WARNING_MESSAGE);		
						}
					}

					// The tab counts as found even with zero matches. The "not loaded" warning
					// only appears when no tab title starts with RDOMAIN.
					relatedTabIndex = i;

					table.updateUI();
					break;
				} // if (datasetName.startsWith(rdomain)) 
			} // for table

			if (relatedTabIndex > -1) {
				tabbedPane.setSelectedIndex(relatedTabIndex);	
			} else {
				String message = "<html>Parent dataset <font color=\"blue\">" + rdomain + "</font> is currently not loaded</html>";
				JOptionPane.showMessageDialog(
						new JFrame(),
						message, "Warning", JOptionPane.WARNING_MESSAGE);		
			}
			return;
		}

		// RDOMAIN is null or DM: look for the record in DM
		if (rdomain == null) {
			String message = "Comment is unrelated to any specific domain or record - looking for a record in DM";
			JOptionPane.showMessageDialog(
					new JFrame(), message);
		}

		JTable demograpicsTable = null;
		int demographicsTableTabIndex = -1;
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getTitleAt(i).equals("DM")) {
				demograpicsTable = tableVector.elementAt(i);
				demographicsTableTabIndex = i;
				break;
			}
		}

		if (demograpicsTable != null) {
			findCommentParentRecordInDM(demograpicsTable, studyId, usubjId);
			tabbedPane.setSelectedIndex(demographicsTableTabIndex);
		} else {
			String message = "DM Dataset has not been loaded";
			JOptionPane.showMessageDialog(
					new JFrame(),
					message, "WARNING", JOptionPane.WARNING_MESSAGE);
		}
		
	}




	
	

	private void findCommentParentRecordInDM(JTable demographicsTable, String studyId, String usubjId) {

			int firstRecordNum = -1;
			int numRecords = 0;
			TableModel model = demographicsTable.getModel();

			// to keep track of rows in the result set that are invisible in this tabbleView
			Vector<String> invisibleResultRows = new Vector<String>();

			for (int i=0; i<model.getRowCount(); i++) {
				String studyIdParent = getTableModelValueAt(model, i, "STUDYID");
				String usubjIdParent = getTableModelValueAt(model, i, "USUBJID");
				String domainParent = getTableModelValueAt(model, i, "DOMAIN");
				// DOMAIN is dereferenced here, so every DM row must carry it.
				if (studyId.equals(studyIdParent) && usubjId.equals(usubjIdParent) && domainParent.equals("DM")) {             	 
					numRecords++;
					if (numRecords==1) {
						firstRecordNum = i;
					}
					// highlight rows and columns
					for (int col=0; col<model.getColumnCount(); col++) {
						SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(i, col);
						val.setIsInRelationShip(true);	
						model.setValueAt(val, i, col);
					}
					int rowInView = demographicsTable.convertRowIndexToView(i);
					if (rowInView > -1) {
						scrollToRowInJTable(demographicsTable, rowInView, 30);
						demographicsTable.setRowSelectionInterval(rowInView, rowInView);
					} else {
						invisibleResultRows.add(i + "");
						logger.debug("Sorry: row is currently not visible");
					}
				}
			}
			demographicsTable.updateUI();
			// The count is always shown, including 0; the skip option is not consulted here.
			String message = numRecords + " records found in DM for the selected comment";
			JOptionPane.showMessageDialog(
					new JFrame(),
					message);		

			// give a warning message if there are some rows that are currently not visible
			if (invisibleResultRows.size() > 0) {
				message = invisibleResultRows.size()  + " result rows are current not visible in table DM" ;
				JOptionPane.showMessageDialog(
						new JFrame(),
						message, "Warning", JOptionPane.WARNING_MESSAGE);		
			}

		}
	
	/**
	 * Retrieve a value from the demographics table.
	 * Parameters: 
	 * @param usubjid, the unique subject identifier to find the row,
	 * @param columnName, the name of the column
	 * @return the value of the column in a string
	 */
	private String getValueFromDMTable(String usubjid, String columnName) {
		JTable demographicsTable = null;
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getTitleAt(i).equals("DM")) {
				demographicsTable = tableVector.elementAt(i);
				break;            			
			}
		}
		
		if (demographicsTable == null) {
			String message = "<html>" + columnName + " could not be retrieved<br/>"
			+ "Please load the DM dataset first</html>";
			JOptionPane.showMessageDialog(
					new JFrame(),
					message, "Warning", JOptionPane.WARNING_MESSAGE);		
			return null;
		}
		
		TableModel model = demographicsTable.getModel();
		
		// find the column with column name ...
		int requestColumnIndex = -1;
		for (int i=0; i<demographicsTable.getColumnCount(); i++) {
			if (demographicsTable.getColumnName(i).equals(columnName)) {
				requestColumnIndex = i;
				break;
			}
		}
		if (requestColumnIndex<0) {
			String message = "The DM table does not contain a column '" + columnName + "'";
			JOptionPane.showMessageDialog(
					new JFrame(),
					message, "Warning", JOptionPane.WARNING_MESSAGE);		
			return null;
		}
		
		// retrieve the requested information
		int usubjidColumnIndex = -1;
		for (int i=0; i<model.getColumnCount(); i++) {
			if (model.getColumnName(i).equals("USUBJID")) {
				usubjidColumnIndex = i;
				break;
			}
		}
		
		for (int i=0; i<model.getRowCount(); i++) {
			if (model.getValueAt(i, usubjidColumnIndex).toString().equals(usubjid)) {
				return model.getValueAt(i, requestColumnIndex).toString();
			}
		}
		return null;
	}

	
	/**
	 * Remove highlighting from supplemental qualifier records 
	 */
	private void cleanRelationShipsSuppqual(JTable table) {
		// JTable.getRowCount counts only rows the sorter shows, so filtered-out rows keep their
		// flag. The TableModel overload covers every row.
		for (int row=0; row < table.getRowCount(); row++) {
			for (int col=0; col<table.getColumnCount(); col++) {
				SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)table.getValueAt(row, col);
				val.setIsInRelationShip(false);	
				table.setValueAt(val, row, col);
			}
		}
		table.updateUI();
	}
	
	/**
	 * Remove highlighting from supplemental qualifier records 
	 * 
	 * @param model - the table model containing the supplemental qualifier records
	 */
	private void cleanRelationShipsSuppqual(TableModel model) {
		for (int row=0; row < model.getRowCount(); row++) {
			for (int col=0; col<model.getColumnCount(); col++) {
				SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(row, col);
				val.setIsInRelationShip(false);	
				model.setValueAt(val, row, col);
			}
		}
	}


	
	private void searchInTable(JTable selectedTable) {
		SearchPanel sp = new SearchPanel(selectedTable);
		JOptionPane.showMessageDialog(
				new JFrame(),  sp, "Search", JOptionPane.INFORMATION_MESSAGE);
		
	}
	
	
	private void searchRecordInTable(JTable selectedTable) {
		SearchRecordInTablePanel panel = new SearchRecordInTablePanel();
		int option = JOptionPane.showConfirmDialog(
				new JFrame(),  panel, "Search Record by record number", JOptionPane.OK_CANCEL_OPTION);

		// Cancel or closing the dialog leaves the table untouched.
		if (option != JOptionPane.OK_OPTION) return;
		
		
		int recordNumberToFind = panel.getRecordNumber();
		
		// The selection is cleared first, so a miss leaves nothing selected.
		selectedTable.getSelectionModel().clearSelection();
		TableModel model = selectedTable.getModel();
		
		boolean rowFound = false;
		// find a row with a sequence number equal to recordNumberToFind
		for (int i=0; i<model.getRowCount(); i++) {

			// get the sequence number from the first column
			SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)model.getValueAt(i, 0);

			// find the row with sequence == recordNumberToFind
			if (value.getSequenceNumber() == recordNumberToFind) {
				int rowInView = selectedTable.convertRowIndexToView(i);
				
				if (rowInView > -1) {
					scrollToRowInJTable(selectedTable, rowInView, 30);
					selectedTable.setRowSelectionInterval(rowInView, rowInView);   
					selectedTable.setColumnSelectionInterval(0, selectedTable.getColumnCount()-1);
					rowFound = true;
				}
				break;
				 
			}
		}
		
		if (!rowFound) {
			String message = "<html>Record with record number <font color=\"blue\">" + recordNumberToFind + 
					"</font> could not be found in this table view</html>";
			JOptionPane.showMessageDialog(
            		new JFrame(),
            		message, "Warning", JOptionPane.WARNING_MESSAGE);
		}
		
	}
	
	
	private void changeOptionsSettings() {
		TableOptionsSettingsPanel tableSettings = new TableOptionsSettingsPanel();
		int option = JOptionPane.showConfirmDialog(
				new JFrame(),  tableSettings, "Table settings", JOptionPane.OK_CANCEL_OPTION);

		if (option != JOptionPane.OK_OPTION) return;
		
		tableSettings.changeSettings(); // update options
		
		// changeSettings has already applied the other options. When only those changed, the
		// tables need no update.
		if (tableSettings.getNewFontSize() == options.getTableFontSize()) return;
		
		// change font size
		int selectedFontSize = tableSettings.getNewFontSize();
		logger.debug("new font size = " + selectedFontSize);
		
		options.setTableFontSize(tableSettings.getNewFontSize());
		// loop over all tables to apply the new settings
		for (JTable t : tableVector) {
			TableColumnModel tcm = t.getColumnModel();

			// loop over all columns
			for (int j=0; j<t.getColumnCount(); j++) {
				TableColumn column =  tcm.getColumn(j);
				// TableColumn.getCellRenderer returns null when no renderer was set on the column,
				// so every column must have an SDTMTableCellRenderer installed explicitly.
				SDTMTableCellRenderer renderer = (SDTMTableCellRenderer) column.getCellRenderer();
				// apply new font size
				renderer.setFontSize(selectedFontSize);
			} // for j
			
			JTableHeader header = t.getTableHeader();
			
			// set font size in the header
			header.setFont(new java.awt.Font("Arial", Font.PLAIN, selectedFontSize));
			
			// Large font size requires higher row height
			t.setRowHeight(selectedFontSize*4/3);
			
			t.updateUI();
		}
		
		
	}
	
	
	private void changeTabOrder() {
		int numTabs = tabbedPane.getTabCount();
		String [] tabNames = new String[numTabs];
		
		for (int i=0; i<numTabs; i++) {
			tabNames[i] = tabbedPane.getTitleAt(i);
		}
		
		TabbedPaneOrderSelector selector = new TabbedPaneOrderSelector(tabNames);
		String [] newTabOrder = selector.getNewOrder();
		
		// no new order chosen
		if (newTabOrder == null) {
			return;
		}
		
		logger.debug("starting reordering tabs on user request");
		
		Component [] oldTabs = new Component[numTabs];
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			// Components are captured by their old index first, because each add below shifts the
			// indexes of the remaining tabs.
			oldTabs[i] = tabbedPane.getComponentAt(i);
		}
		
		Vector<JTable> tableVectorNew = new Vector<JTable>();
		// loop over all tabs in the new order; re-adding a tab moves it to the end
		for (String newtabName : newTabOrder) {
			for (int j=0; j<tabNames.length; j++) {
				if (newtabName.equals(tabNames[j])) {
					
					// newtab has been found: add this tab
					tabbedPane.add(newtabName, oldTabs[j]);
					
					tableVectorNew.add(tableVector.elementAt(j));
				}
			}
		}
		// Replacing the vector keeps index i matched to tab i after the move. Without it, every
		// lookup by tab index would reach the wrong table.
		tableVector = tableVectorNew;
		
	}
}
