package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SAXTableCreator;
import com.calritro.smartsubmissiondatasetviewer.SDTMTableCellRenderer;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class CDISCTableMenuBar extends JMenuBar implements
ActionListener {

    private Vector<CDISCVariableDefinition> cdiscVariables;
    private Vector<JTable> tableVector;
    private JTabbedPane tabbedPane;
    private OptionsProperties options;
    static Logger logger = Logger.getLogger("MYLOGGER");

    /**
     * Finds and highlights the parent record(s) of the single comment row selected in a tab whose
     * title starts with "CO". Relies on tableVector holding the table of tab i at index i;
     * changeTabOrder keeps that alignment.
     */
    private void findCommentParentRecord() 
    {
    	logger.info("looking for parent of CO record");
    	int selectedIndex = tabbedPane.getSelectedIndex();
    	JTable selectedTable = (JTable) tableVector.elementAt(selectedIndex);

    	String tabName = tabbedPane.getTitleAt(selectedIndex);
    	if(tabName.startsWith("CO") == false)
    	{
    		showInvalidCOSelection();
    		return;
    	}

    	// clean relationships in all loaded tables
    	Enumeration<JTable> tableElements = tableVector.elements();
    	while(tableElements.hasMoreElements())
    	{
    		JTable table = tableElements.nextElement();
    		// Relationship flags are reset in every loaded table first, so only the parents of the
    		// current comment stay highlighted.
    		cleanRelationShipsSuppqual(table.getModel());
    	}

    	int[] selectedRows = selectedTable.getSelectedRows();

    	// check whether multiple records are selected so user knows what to do
    	if(selectedRows.length != 1)
    	{
    		showInvalidCOSelection();
    		return;
    	}

    	int row = selectedRows[0];

    	String studyId =  getTableValueAt(selectedTable, row, "STUDYID");
    	String usubjId = getTableValueAt(selectedTable, row, "USUBJID");

    	String rdomain = getTableValueAt(selectedTable, row, "RDOMAIN");

    	String idvar =  getTableValueAt(selectedTable, row, "IDVAR");
    	String idvarval =  getTableValueAt(selectedTable, row, "IDVARVAL");

    	Vector<String> invisibleResultRows =  new Vector<>();

    	// A null RDOMAIN is handled like RDOMAIN "DM": the parent is looked up in the tab titled
    	// exactly "DM" by STUDYID and USUBJID only.
    	if(rdomain == null || rdomain.equals("DM"))
    	{
    		if(rdomain == null)
    		{
    			String message = "Comment is unrelated to any specific domain or record - looking for a record in DM";
        		JOptionPane.showMessageDialog(new JFrame(), message);
    		}

    		JTable demograpicsTable = null;
    		int demographicsTableTabIndex = -1;

    		// look for DM table
    		for (int i = 0; i < tabbedPane.getTabCount(); i++)
    		{
                // get the tab title
                String tabTitleon = tabbedPane.getTitleAt(i);
                if (tabTitleon.equals("DM"))
                {
                	demograpicsTable = (JTable) tableVector.elementAt(i);
                	demographicsTableTabIndex = i;
                	break;
                }
    		}
    		if(demograpicsTable != null)
    		{
    			findCommentParentRecordInDM(demograpicsTable, studyId, usubjId);
    			tabbedPane.setSelectedIndex(demographicsTableTabIndex);
    		}
    		 else
    		 {
 			String message = "DM Dataset has not been loaded";
 			JOptionPane.showMessageDialog(new JFrame(), message,
                                      "WARNING", JOptionPane.WARNING_MESSAGE);
    		 }
    		return;
    	}


    	// IDVAR is not specified
    	if(idvar == null)
    	{
    		// all records of the subject in the domain given by RDOMAIN are related
    		JTable relatedDomainTable = null;
    		String relatedDataset = null;

    		int relatedTabIndex = -1;

			// look for table specified in rdomain
			for (int i = 0; i < tabbedPane.getTabCount(); i++)
			{
	            // get the tab title
	            String tabTitleon = tabbedPane.getTitleAt(i);
	            if (tabTitleon.equals(rdomain))
	            {
	            	relatedDomainTable = (JTable) tableVector.elementAt(i);
	            	relatedDataset  = tabbedPane.getTitleAt(i);
	            	relatedTabIndex = i;
	            	break;
	            }
			}

			if(relatedDomainTable == null)
			{
            	String message = rdomain + " Dataset has not been loaded";

            	JOptionPane.showMessageDialog(new JFrame(), message,
                                          "WARNING", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			int firstRecordNum = -1;
			int numRecords = 0;

			for(int i = 0; i < relatedDomainTable.getModel().getRowCount(); i++)
			{
				TableModel model =  (TableModel) relatedDomainTable.getModel();
				String studyIdParent = getTableModelValueAt(model, i, "STUDYID");
				String usubjIdParent = getTableModelValueAt(model, i, "USUBJID");

				String domainParent = getTableModelValueAt(model, i, "DOMAIN");
				if(studyId.equals(studyIdParent) && rdomain.equals(domainParent)&& usubjId.equals(usubjIdParent))
				{
					numRecords++;
					if(numRecords == 1)
					{
						// keep in memory where the first record is located
						firstRecordNum = i;
					}

					for(int col = 0; col < model.getColumnCount(); col++)
					{
						// Every cell value must be an SDTMVariableASCIIValue or this cast throws.
						// The flagged value is written back through setValueAt so the model sees
						// the change.
						SDTMVariableASCIIValue val =  (SDTMVariableASCIIValue) model.getValueAt(i, col);
						val.setIsInRelationShip(true);
						model.setValueAt(val, i, col);
					}
					// select and scroll to the row in the view
					
					int rowInView = relatedDomainTable.convertRowIndexToView(i);
					if(rowInView > -1)
					{
						scrollToRowInJTable(relatedDomainTable, rowInView, 30);
						relatedDomainTable.setRowSelectionInterval(rowInView, rowInView);
					}
					 else
					 {
						// row is filtered out of the current view
						invisibleResultRows.add(i+"");
						logger.debug("Sorry: row is currently not visible");
					 }

				}
			}
			
			relatedDomainTable.updateUI();

			// Only the count dialog can be switched off in the options; the hidden-rows warning is
			// always shown.
			if(options.isSkipParentRecordDialog() == false)
			{
				String message = numRecords + " records found in Dataset " + relatedDataset + " for the selected comment";
				JOptionPane.showMessageDialog(new JFrame(), message);
			}
			if(invisibleResultRows.size() > 0)
			{
				String message = invisibleResultRows.size()
							+ " result rows are current not visible in table "
							+ relatedDataset;
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			tabbedPane.setSelectedIndex(relatedTabIndex);
	    	return;
    	}
    	

    	logger.info("CO: looping over all tables - general case - RDOMAIN = " + rdomain);

		// here we are in a more general case
    	// we need to loop over all loaded data sets

		int relatedTabIndex = -1;
		// General case: only the first tab whose title starts with RDOMAIN is searched. The loop
		// stops there even with zero matches, and then no count dialog appears.
		for (int i =0; i < tableVector.size(); i++)
		{
			// Hidden rows are counted per table, so the list is reset for each tab.
			invisibleResultRows.clear();
			JTable table = (JTable) tableVector.elementAt(i);
			TableModel model = (TableModel) table.getModel();

	        String datasetName = tabbedPane.getTitleAt(i);
	        if(datasetName.startsWith(rdomain))
	        {
	        	logger.info("Searching in table = " + datasetName);
	        }
	         else
	         {
	        	 continue;
	         }

	        int numResultsInTable = 0;
	        int firstRecord = -1;

	        for(int j = 0; j < model.getRowCount(); j++)
			{
				String studyIdParent = getTableModelValueAt(model, j, "STUDYID");
				String usubjidParent = getTableModelValueAt(model, j, "USUBJID");

				String domainParent = getTableModelValueAt(model, j, "DOMAIN");

				// get value in idvar for the table at hand
				// e.g. LBSEQ
				
				String idvarvalParent = getTableModelValueAt(model, j, idvar);
				
				if(studyId.equals(studyIdParent) && rdomain.equals(domainParent)&& usubjId.equals(usubjidParent)
						&& idvarvalParent.equals(idvarval))
				{
					// yes - we have a valid related comment
					numResultsInTable++;
					
					if(numResultsInTable ==1)
					{
						// keep in memory where the first record is located
						firstRecord = j;
					}
					
					for(int col = 0; col < model.getColumnCount(); col++)
					{
						SDTMVariableASCIIValue val =  (SDTMVariableASCIIValue) model.getValueAt(j, col);
						val.setIsInRelationShip(true);
						model.setValueAt(val, j, col);
					}
					
					// select and scroll to the row in the view
					
					int rowInView = table.convertRowIndexToView(j);
					if(rowInView > -1)
					{
						scrollToRowInJTable(table, rowInView, 30);						
						table.setRowSelectionInterval(rowInView, rowInView);
					}
					 else
					 {
						// row is filtered out of the current view
						invisibleResultRows.add(j+"");
						logger.debug("Sorry: row is currently not visible");
					 }	 
				}
			}
			if(numResultsInTable > 0)
			{
				// we have a successful search in this table
				// show msg
				
				String message = numResultsInTable + " records found in "
							+ datasetName + " Dataset for the selected comment";
				JOptionPane.showMessageDialog(new JFrame(), message);
				
				if(invisibleResultRows.size() > 0)
				{
					message = invisibleResultRows.size()
								+ " result rows are current not visible in table "
								+ datasetName;
					JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
				}
			}
			relatedTabIndex = i;
			table.updateUI();
			break; // out of loop
		}
		
		if(relatedTabIndex > -1)
		{
			tabbedPane.setSelectedIndex(relatedTabIndex);
		}
		 else
		 {
			// loop ended without doing anything
			// parent dataset has not been loaded - show user message
			String message = "<html>Parent dataset <font color=\"blue\">"
					+ rdomain + "</font> is currently not loaded</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
		 }
	}

    /**
	 * Find the relevant record in the DM dataset table.
	 * It should be uniquely identified by USUBJID and STUDYID.
	 * 
	 * @param demographicsTable
	 * @param studyId
	 * @param usubjId
	 */
    
	private void findCommentParentRecordInDM(JTable demographicsTable, String studyId, String usubjId) {

		int firstRecordNum = -1;
		int numRecords = 0;
		TableModel model =  demographicsTable.getModel();

		Vector<String> invisibleResultRows =  new Vector<>();

		for(int i = 0; i < model.getRowCount(); i++)
		{
			String studyIdParent = getTableModelValueAt(model, i, "STUDYID");
			String usubjIdParent = getTableModelValueAt(model, i, "USUBJID");

			String domainParent = getTableModelValueAt(model, i, "DOMAIN");
			if(studyId.equals(studyIdParent) && usubjId.equals(usubjIdParent) && domainParent.equals("DM"))
			{
				numRecords++;
				if(numRecords == 1)
				{
					// keep in memory where the first record is located
					firstRecordNum = i;
				}

				for(int col = 0; col < model.getColumnCount(); col++)
				{
					SDTMVariableASCIIValue val =  (SDTMVariableASCIIValue) model.getValueAt(i, col);
					val.setIsInRelationShip(true);
					model.setValueAt(val, i, col);
				}
				// select and scroll to the row in the view

				int rowInView = demographicsTable.convertRowIndexToView(i);
				if(rowInView > -1)
				{
					scrollToRowInJTable(demographicsTable, rowInView, 30);
					demographicsTable.setRowSelectionInterval(rowInView, rowInView);
				}
				 else
				 {
					// row is filtered out of the current view
					invisibleResultRows.add(i+"");
					logger.debug("Sorry: row is currently not visible");
				 }

			}
		}
		demographicsTable.updateUI();
		String message = numRecords + " records found in DM for the selected comment";
		JOptionPane.showMessageDialog(new JFrame(), message);
		if(invisibleResultRows.size() > 0)
		{
			message = invisibleResultRows.size()
						+ " result rows are current not visible in table DM";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Returns null when no "DM" tab exists, the column is missing, or no row has the given
	 * USUBJID. The first matching row wins.
	 */
	private String getValueFromDMTable(String usubjid, String columnName)
	{
		JTable demographicsTable = null;
		for (int i = 0; i < tabbedPane.getTabCount(); i++)
		{
            // get the tab title
            String tabTitleon = tabbedPane.getTitleAt(i);
            if (tabTitleon.equals("DM"))
            {
            	demographicsTable = (JTable) tableVector.elementAt(i);
            	break;
            }
		}
		
		if(demographicsTable == null)
		{
			String message = "<html>" + columnName + " could not be retrieved<br/>" +
					"Please load the DM dataset first</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return(null);
		}
		
		TableModel model = demographicsTable.getModel();
		int requestColumnIndex = -1;
		for (int i = 0; i < demographicsTable.getColumnCount(); i++)
		{
			if(demographicsTable.getColumnName(i).equals(columnName))
			{
				requestColumnIndex = i;
				break;
			}
		}
		
		if(requestColumnIndex < 0)
		{
			String message = "The DM table does not contain a column '" + columnName + "'";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return(null);
		}

		int usubjidColumnIndex = -1;
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			if(model.getColumnName(i).equals("USUBJID"))
			{
				usubjidColumnIndex = i;
				break;
			}
		}

		for(int i = 0; i < model.getRowCount(); i++)
		{
			if(model.getValueAt(i, usubjidColumnIndex).toString().equals(usubjid) == true)
			{
				return(model.getValueAt(i, requestColumnIndex).toString());
			}
		}
		
		return(null);
	}

	/**
	 * Works on view indices, so only rows visible through the sorter are reset. The TableModel
	 * overload reaches every row.
	 */
	private void cleanRelationShipsSuppqual(JTable table) {
		for(int row = 0; row < table.getRowCount(); row++)
		{
			for(int col = 0; col < table.getColumnCount(); col++)
			{
				SDTMVariableASCIIValue val =  (SDTMVariableASCIIValue) table.getValueAt(row, col);
				val.setIsInRelationShip(false);
				table.setValueAt(val, row, col);
			}
		}
		table.updateUI();
		
	}

	private void cleanRelationShipsSuppqual(TableModel model) {
		for(int row = 0; row < model.getRowCount(); row++)
		{
			for(int col = 0; col < model.getColumnCount(); col++)
			{
				SDTMVariableASCIIValue val =  (SDTMVariableASCIIValue) model.getValueAt(row, col);
				val.setIsInRelationShip(false);
				model.setValueAt(val, row, col);
			}
		}
	}
	
    private void searchInTable(JTable selectedTable) {

    	SearchPanel sp = new SearchPanel(selectedTable);
		JOptionPane.showMessageDialog(new JFrame(), sp,
				"Search", JOptionPane.INFORMATION_MESSAGE);
		
	}
    
    private void searchRecordInTable(JTable selectedTable) {

    	SearchRecordInTablePanel panel = new SearchRecordInTablePanel();
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel,
				"Search Record by record number", JOptionPane.OK_CANCEL_OPTION);
		if(option != JOptionPane.OK_OPTION) return;
		
		// The user enters a 1-based record number; record 1 is model row 0.
		int recordNumberToFind = panel.getRecordNumber() - 1;
		
		selectedTable.getSelectionModel().clearSelection();
		TableModel model = (TableModel) selectedTable.getModel();
		
		boolean rowFound = false;
		try
		{
			// Probes the row. An index outside the model throws, and the catch turns that into the
			// "could not be found" message.
			model.getValueAt(recordNumberToFind, 0);
			rowFound = true;
			
			int rowInView = selectedTable.convertRowIndexToView(recordNumberToFind);
			
			logger.debug("rowInView = " + rowInView);
			
			// A row that exists but is filtered out keeps rowFound true, so only the "not in the
			// current view" warning appears.
			if(rowInView > -1)
			{
				scrollToRowInJTable(selectedTable, rowInView, 30);
				selectedTable.setRowSelectionInterval(rowInView, rowInView);
				// Selects all columns so the whole record is highlighted.
				selectedTable.setColumnSelectionInterval(0, selectedTable.getColumnCount() -1);
				rowFound = true;
			}
			 else
			 {
			 	String message = 
			 	"<html>Row " + (recordNumberToFind + 1) + " is not in the current view.<br/>" +
			 	 "It was probably filtered out before.</html>";

				JOptionPane.showMessageDialog(new JFrame(), message,
						"Warning", JOptionPane.WARNING_MESSAGE);
			 }
		}
		catch(Exception e)
		{
			rowFound = false;
		}
		
		
		 if(rowFound == false)
		 {
			 String message = "<html>Record with record number <font color=\"blue\">"
			 +(recordNumberToFind + 1)+
			 "</font> could not be found in this table view</html>";
			 
			JOptionPane.showMessageDialog(new JFrame(), message,
						"Warning", JOptionPane.WARNING_MESSAGE);
		}
    }


	private void changeOptionsSettings() 
	{
		TableOptionsSettingsPanel tableSettings = new TableOptionsSettingsPanel();
		int option = JOptionPane.showConfirmDialog(new JFrame(),
				tableSettings, "Table settings", JOptionPane.OK_CANCEL_OPTION);
		
		if(option == JOptionPane.OK_OPTION)
		{
			tableSettings.changeSettings();
			
			int selectedFontSize = tableSettings.getNewFontSize();
			if(selectedFontSize != options.getTableFontSize())
			{
				options.setTableFontSize(tableSettings.getNewFontSize());
				
				// now set new font size for the renderer
				
				Enumeration<JTable> enumeration =  tableVector.elements();
				while(enumeration.hasMoreElements())
				{
					JTable t = enumeration.nextElement();
					TableColumnModel tcm = t.getColumnModel();
					for (int j = 0; j < t.getColumnCount(); j++) 
					{
						 TableColumn column = tcm.getColumn(j);
						 // Every column must use an SDTMTableCellRenderer or this cast throws.
						 SDTMTableCellRenderer  renderer =  (SDTMTableCellRenderer) column.getCellRenderer();
						 renderer.setFontSize(selectedFontSize);

					}
					JTableHeader header = t.getTableHeader();
					header.setFont(new Font("Arial", Font.PLAIN, selectedFontSize));
					
					// row height follows the font size
					t.setRowHeight(4*selectedFontSize/3);
					t.updateUI();
				}
			}
		}
	}
    /**
     * Reorders tabs by the titles the user arranges. Rebuilds tableVector in the same order so tab
     * i still maps to table i.
     */
    private void changeTabOrder()
    {
    	int numTabs = tabbedPane.getTabCount();
    	String[] tabNames =  new String[numTabs];
    	for (int i = 0; i < numTabs; i++)
    	{
    		tabNames[i] = tabbedPane.getTitleAt(i);
    	}
    	
    	TabbedPaneOrderSelector selector = new TabbedPaneOrderSelector(tabNames);
    	
    	String[] newTabOrder = selector.getNewOrder();
    	if(newTabOrder == null) return; // canceled by user - nothing to do here
    	
    	Component[] oldTabs = new Component[numTabs];
    	for (int i = 0; i < tabbedPane.getTabCount(); i++)
    	{
           // get the Component we need

        	oldTabs[i] = tabbedPane.getComponentAt(i);
    	}
    	
    	// now set correct order: create a Vector for the new order
    	// and then replace old vector
    	Vector<JTable> tableVectorNew =  new Vector<JTable>();;    	
    	for(String newtabName : newTabOrder )
    	{
         	for(int j =0; j < tabNames.length; j++)
        	{
         		if(newtabName.equals(tabNames[j]))
         		{
         			// JTabbedPane.add with a component that is already a tab removes it from its
         			// old position first. Adding in the new order therefore leaves the tabs in
         			// that order.
         			tabbedPane.add(newtabName, oldTabs[j]);
         			tableVectorNew.add(tableVector.elementAt(j));
         		}
          	}
    	}
    	tableVector = tableVectorNew;
    }
    
    
	public void exportDataSetAsTextFile() {
		
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = (JTable) tableVector.elementAt(selectedTab);

		TableModel tableModel  = null;
		
		// The model is cast according to the data file type. Export reads the model, so it
		// includes rows filtered out of the view, in model column order.
		if(options.getDataFileType() == options.XMLTYPE)
		{
			tableModel  =  (SAXTableCreator) table.getModel();
		}
		 else if(options.getDataFileType() == options.JSONTYPE
				   ||
				 options.getDataFileType() == options.CSVTYPE)
		{
			tableModel  =  (DefaultTableModel) table.getModel();
		}
		int nRow = tableModel.getRowCount();
		int nCol = tableModel.getColumnCount();
		
		String[][] tableData =  new String[nRow][nCol];
		
		for(int i = 0; i < nRow; i++)
		{
			for(int j = 0; j < nCol; j++)
			{
				tableData[i][j] = ((SDTMVariableASCIIValue) tableModel.getValueAt(i, j)).toString(); 
			}
		}

		String variableNames[] = new String[tableModel.getColumnCount()];
		String[] variableLabels = new String[tableModel.getColumnCount()];
		
		for(int i = 0; i < tableModel.getColumnCount(); i++)
		{
			variableNames[i] = tableModel.getColumnName(i);
		}
		
		for(int i =0; i < variableNames.length; i++)
		{
			// Labels come from the first definition with the same name. Columns without a
			// definition keep a null label, which writeTextFile writes as an empty field.
			for(CDISCVariableDefinition def: cdiscVariables)
			{
				if(def.getName().equals(variableNames[i]))
				{
					variableLabels[i] = def.getDefLabel();
					break;
				}
			}
		}
		
		TextFileExportDialog dialog = new TextFileExportDialog();
		boolean addVariableNames = dialog.isAddVariableNames();
		boolean addVariableLabels = dialog.isAddVariableLabels();
		String textQualifier = dialog.getTextQualifier();
		String delimiter = dialog.getDelimiter();
		
		String csvFileLocation = dialog.getFileLocation();

		writeTextFile(tableData, csvFileLocation, delimiter, addVariableNames, addVariableLabels, textQualifier,
				variableNames, variableLabels);
		
	}

	/**
	 * Writes an optional name header, an optional label header, then one line per row, fields
	 * joined by the delimiter. If the file exists, it is written only after the user answers Yes.
	 */
	private void writeTextFile(String[][] tableData, String textFileLocation,
			String delimiter, boolean addVariableNames, boolean addVariableLabels, String textQuailifer,
			String[] variableNames, String[] variableLabels)
	{
		File f =  new File(textFileLocation);
		if(f.exists())
		{
			String message = "File " + f.getName() +  " already exists - Overwrite?";

			int option = JOptionPane.showConfirmDialog(new JFrame("File already exists"),
					message, "Warning", JOptionPane.YES_NO_OPTION );
			if(option != JOptionPane.YES_OPTION) return;
		}

		FileWriter fstream = null;
		try
		{
		     fstream = new FileWriter(textFileLocation);
		 }
		 catch (Exception e)
		 {
			 // If the file cannot be opened, the export stops with only a log entry and no dialog.
			 logger.error("Could not create a stream for file = " + textFileLocation);
			 return;
		 }
		BufferedWriter out = new BufferedWriter(fstream);
		
		String line = "";
		
		if(addVariableNames)
		{
			for(int i = 0; i < variableNames.length; i++)
			{
				// Variable names are written without any quoting.
				line += variableNames[i];
				if(i != variableNames.length - 1)
				{
					line += delimiter;
				}
			}
			writeLineToBufferedWriter(out, line);
		}
	
		if(addVariableLabels)
		{
			line = "";
			for(int i = 0; i < variableLabels.length; i++)
			{
				String label = variableLabels[i];
				if(label == null) label = "";

				// For labels both wrappings can apply. With delimiter "," and qualifier "\"", the
				// label a,b c becomes "'a,b c'".
				if(label.contains(delimiter)) // must be escaped
				{
					label = "'" + label + "'";
				}
				// The qualifier is applied only to labels longer than one character that contain a
				// space.
				if(textQuailifer != null && label.length() > 1 && label.contains(" "))
				{
					label = textQuailifer + label + textQuailifer;
				}
				
				line += label;
				if(i != variableLabels.length - 1)
				{
					line += delimiter;
				}
			}
			writeLineToBufferedWriter(out, line);
		}
		
		for(int i = 0 ;i < tableData.length; i++)
		{
			String[] rowData = tableData[i];
			
			line = "";
			for(int j = 0; j < rowData.length; j++)
			{
				String text = rowData[j];
				if(text == null) text ="";
				
				// For data values the delimiter rule takes precedence. With delimiter "," and
				// qualifier "\"", a,b c becomes 'a,b c' and a b becomes "a b".
				if(text.contains(delimiter)) // must be escaped
				{
					text = "'" + text + "'";
				}
				else if(textQuailifer != null && text.contains(" ")) // escape spaces
				{
					text = textQuailifer + text + textQuailifer;
				}
				
				line += text;
				
				if(j != rowData.length -1)
				{
					line += delimiter;
				}
			}
			writeLineToBufferedWriter(out, line);
		}			

		try
		{
		// Closing flushes the buffered text. The success message is shown only if close does not
		// throw.
		out.close();

		String message = "Data successfully written to file " + f.getName();
	
		JOptionPane.showMessageDialog(new JFrame(), message);
		}
		catch(IOException ioe)
		{
			logger.error("Could not close BufferedWriter");
		}
	}
}
