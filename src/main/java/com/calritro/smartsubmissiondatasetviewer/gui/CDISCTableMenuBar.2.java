package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.CodeListItem;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableValueComparator;
import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Menu bar of a viewer frame. Each action works on the table in the currently selected tab.
 * Per-tab state lives in vectors indexed by tab position: tables, current row filter, undo stack
 * and filter descriptions.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

	private Vector<CDISCVariableDefinition> cdiscVariables;
	private Vector<JTable> tableVector;
	private SmartSubmissionDatasetViewerCreator creator;

	private JMenuItem showRelRecMenuItem;
	private JMenuItem closeFrameMenuItem;
	private JMenuItem exportDataSetAsTextFileMenu;
	private JMenuItem exportTableViewAsTextFileMenu;
	private JMenuItem exportSelectedCellsAsTextFileMenu;

	// filter stuff
	private JMenuItem filterUsubjidMenuItem;
	private JMenuItem removeFilteringMenuItem;
	private JMenuItem filterTopicVariableMenuItem;
	private JMenuItem filterCategoryMenuItem;
	private JMenuItem filterActualArmMenuItem;
	private JMenuItem filterAgeMenuItem;
	private JMenuItem filterSexMenuItem;
	private JMenuItem filterDMEventDateMenuItem;
	private JMenuItem filterColumnMenuItem;
	private JMenuItem filterRecordNumbersMenuItem;
	private JMenuItem filterShowFiltersMenuItem;
	private JMenuItem filterUndoLastFilterMenuItem;

	private JMenuItem changeColumnOrderMenu;
	private JMenuItem resetColumnsOrderMenu;
	private JMenuItem hideColunmsMenu;
	private JMenuItem sortMenuItem;
	private JMenuItem unsortMenuItem;
	
	private JMenuItem viewRecordInDMMenuItem;
	private JMenuItem viewMetaData;
	private JMenuItem viewAnnotatedCRF;
	private JMenuItem viewPreviousSelectedTableMenuItem;
	private JMenuItem viewCDISCPropertiesMenuItem;
	private JMenuItem changeTabOrderMenuItem;
	private JMenuItem removeRelRecSuppQualDisplayHighlighting;
	private JMenuItem copySingleCellValueMenuItem;
	private JMenuItem showSuppQualRecordMenu;
	private JMenuItem showCommentParentRecordMenuItem;
	private JMenuItem viewLOINCWebSiteInfoMenuItem;
	private JMenuItem viewLOINCMedLinePlusInfoMenuItem;
	private JMenuItem findMenuItem;
	private JMenuItem findRecordNumberItem;
	private JMenuItem optionsSettingMenu;
	private JMenuItem dateValuePlotMenu;
	private JMenuItem numberNumberplotMenu;
	private JMenuItem createPieChartMenu;
	private JMenuItem timeSpanChartMenu;

	private JTabbedPane tabbedPane;
	private JFrame parentFrame;

	private RowFilter<Object, Object> filter;
	private Vector<RowFilter<Object, Object>> rowFilterVector;
	/**
	 * One undo list of row filters per tab, in the same order as the tabs.
	 */
	private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector;
	/**
	 * One list of filter descriptions per tab, shown to the user as the active filters.
	 */
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;

	private OptionsProperties options;

	static Logger logger = Logger.getLogger ("MYLOGGER");

	@Override
	public void actionPerformed(ActionEvent e) {

		// Every menu action, including close, is ignored until a tab pane has been set.
		if (tabbedPane == null)
			return; // no tables viewed yet

		int selectedTabIndex = tabbedPane.getSelectedIndex();
		// The selected tab index is used directly as the index into tableVector and the per-tab
		// filter vectors, so tab i must always correspond to element i of each of them. Reordering
		// or removing tabs without also reordering these vectors would make every action work on
		// the wrong table.
		JTable selectedTable = tableVector.elementAt(selectedTabIndex);

		if (e.getSource() == closeFrameMenuItem) {

			// be sure to clean up before closing the frame
			creator.cleanUp();
			parentFrame.dispose();

		} else if (e.getSource() == sortMenuItem) {

			createSortingDialog(selectedTable, selectedTabIndex);

		} 
		else if (e.getSource() == unsortMenuItem) {

			unsortTable(selectedTable);

		} 
		else if (e.getSource() == showRelRecMenuItem) {

			createRelRecViewing();

		} 
		else if (e.getSource() == removeRelRecSuppQualDisplayHighlighting) {

			for (JTable table : tableVector) {
				cleanRelationShipsSuppqual(table.getModel());
				table.updateUI();
			}

		} 
		else if (e.getSource() == copySingleCellValueMenuItem) {

			copySingleCellToClipboard(selectedTable);

		} else if (e.getSource() == filterUsubjidMenuItem) {
			createUsubjidFiltering(selectedTabIndex);

		} else if (e.getSource() == filterTopicVariableMenuItem) {
			createTopicVariableFiltering(selectedTabIndex);

		} else if (e.getSource() == filterCategoryMenuItem) {
			createCategoryFiltering(selectedTabIndex);

		} else if (e.getSource() == filterActualArmMenuItem) {
			createActualArmFiltering();

		} else if (e.getSource() == filterAgeMenuItem) {
			createSubjectAgeFiltering();

		} else if (e.getSource() == filterSexMenuItem) {
			createSubjectSexFiltering();

		} else if (e.getSource() == filterDMEventDateMenuItem) {
			createSubjectDMEventDateFiltering(selectedTabIndex);

		} else if (e.getSource() == filterColumnMenuItem) {
			createColumnFiltering(selectedTabIndex);

		} 
		else if (e.getSource() == hideColunmsMenu) {
			hideDisplayColumns( selectedTabIndex );
		}
		else if (e.getSource() == filterRecordNumbersMenuItem) {
			createRecordNumbersFiltering(selectedTabIndex);
		} else if (e.getSource() == filterUndoLastFilterMenuItem) {
			removeLastAddedRowFilter();
		} 
		else if (e.getSource() == removeFilteringMenuItem) {
			removeFiltering();

		} 
		else if (e.getSource() == filterShowFiltersMenuItem) {
			showFilters();

		} 
		else if (e.getSource() == changeColumnOrderMenu) {
			changeColumnOrder( selectedTabIndex );
			
		} 
		else if (e.getSource() == resetColumnsOrderMenu) {
			resetColumnsOrder( selectedTable );
			
		}
		else if (e.getSource() == viewCDISCPropertiesMenuItem) {

			showCDISCProperties();

		} else if (e.getSource() == viewRecordInDMMenuItem) {
			viewRecordInDM();

		} else if (e.getSource() == viewPreviousSelectedTableMenuItem) {
			viewPreviousSelectedTable();

		} else if (e.getSource() == showSuppQualRecordMenu) {
			findSuppQualParentRecord();

		} 
		else if (e.getSource() == showCommentParentRecordMenuItem) {
			findCommentParentRecord();

		} 
		else if (e.getSource() == findMenuItem) {
			searchInTable( selectedTable);

		} 
		else if (e.getSource() == findRecordNumberItem) {
			searchRecordInTable( selectedTable);

		} 

		
		
		else if (e.getSource() == optionsSettingMenu) {
			changeOptionsSettings();
		}
		else if (e.getSource() == changeTabOrderMenuItem) {
			changeTabOrder();
		}
		
		
		 else if (e.getSource() == exportDataSetAsTextFileMenu) {
			 exportDataSetAsTextFile();
		 }
		 else if (e.getSource() == exportTableViewAsTextFileMenu) {
			 exportTableViewAsTextFile();
		 }
		 else if (e.getSource() == exportSelectedCellsAsTextFileMenu) {
			 exportSelectedCellsAsTextFile();
		 }


		 else if (e.getSource() == dateValuePlotMenu) {
			 createDateValueScatterPlot( selectedTable );
		 }
		 else if (e.getSource() == numberNumberplotMenu) {
			 createNumberNumberScatterPlot( selectedTable );
		 }		 
		 else if (e.getSource() == createPieChartMenu) {
			 createPieChart( selectedTable );
		 }
		 else if (e.getSource() == timeSpanChartMenu) {
			 createTimeSpanChartMenu( selectedTable );
		 }


		 
		 else if (e.getSource() == viewMetaData) {
			 viewMetaData (  selectedTable ) ;
		 }		 
		 else if (e.getSource() == viewAnnotatedCRF) {
			 viewAnnotatedCRF(  selectedTable ) ;
		 }		 
		 else if (e.getSource() == viewLOINCWebSiteInfoMenuItem) {
			 viewLOINCWebSiteInfo(  selectedTable ) ;
		 }		 
		 else if (e.getSource() == viewLOINCMedLinePlusInfoMenuItem) {
			 
			 // check whether the user wants to use the RESTful web service for that
			 if (options.isUseMedLinePlusLOINCWebservices())
				 viewLOINCMedLinePlusInfo(  selectedTable ) ;
			 else {
					final String message = "<html>The RESTful Web Service 'Use Medline PlusConnect LOINC lookup'<br/>has been disabled by the user</html>";
					JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
							JOptionPane.WARNING_MESSAGE);
			 }
		 }		 		 
		 
		 
		 
		 	
		else {
			System.out.println("source = " + e.getSource());
		}

	}

	public void setTabbedPane(JTabbedPane tabbedPanel) {
		this.tabbedPane = tabbedPanel;

	}

	public void setTableVector(Vector<JTable> tableVector2) {
		tableVector = tableVector2;
	}



	public void tabbedPaneChangeEvent(ChangeEvent e) {

		if (tabbedPane == null)
			return; // no tables viewed yet

		int tabIndex = tabbedPane.getSelectedIndex();

		if (tabIndex < 0)
			return; // no tables viewed yet

		// set the previous selected tab index, we need this
		// for the 'view previous tab' option
		options.setPreviousTableIndex(options.getCurrentTableIndex());
		options.setCurrentTableIndex(tabIndex);

		// show the RELREC menu item only when applicable
		if (options.getSelectedStandard().equals("SDTM")
						|| options.getSelectedStandard().equals("SEND")) {
			showRelRecMenuItem.setEnabled(true);
			showRelRecMenuItem.setVisible(true);
		} else {
			showRelRecMenuItem.setEnabled(false);
			showRelRecMenuItem.setVisible(false);
		}

		// The menu item is chosen by tab title prefix alone, so any table whose title starts with
		// "SUPP" gets it.
		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith(
				"SUPP")) {
			showSuppQualRecordMenu.setEnabled(true);
			showSuppQualRecordMenu.setVisible(true);
		} 
		else {
			showSuppQualRecordMenu.setEnabled(false);
			showSuppQualRecordMenu.setVisible(false);
		}

		// This matches any title starting with "CO", not only a table named exactly CO.
		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith(
				"CO")) {
			showCommentParentRecordMenuItem.setEnabled(true);
			showCommentParentRecordMenuItem.setVisible(true);
		} 
		else {
			showCommentParentRecordMenuItem.setEnabled(false);
			showCommentParentRecordMenuItem.setVisible(false);
		}
		
		
		// now make sure that the frame title is repainted
		parentFrame.repaint();
	}

	private void showInvalidRelRecSelection() {
		final String message = "Please select a single record first";
		JOptionPane.showMessageDialog(new JFrame(), message, "RELREC selection",
				JOptionPane.WARNING_MESSAGE);
	}
	
	private void showInvalidSuppQualSelection() {
		final String message = "Please select a single cell or row from the SUPP-- table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "RELREC selection",
				JOptionPane.WARNING_MESSAGE);
	}
	
	private void showInvalidCOSelection() {
		final String message = "Please select a single cell or row from the CO table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "Comments selection",
				JOptionPane.WARNING_MESSAGE);
	}
	
	private void createSortingDialog ( JTable table, int selectedTableIndex ) {
		
		Vector <String> columnNames = new <String> Vector ();
		
		for (int i = 0; i <  table.getColumnCount(); i++ ) {
			columnNames.add( table.getColumnName( i));
		}
		
		CDISCColumnSelector selector = new CDISCColumnSelector ( columnNames );
		Vector<String> selectedColumnsForSorting = selector.getSelectedColumns ();

		// A null or empty selection means the dialog was cancelled, and the current sorter is left
		// untouched.
		if ( selectedColumnsForSorting == null || selectedColumnsForSorting.size() <= 0 )
			return; // canceled or error
			
		Vector <ColumnSortObject> sortsVector = new Vector ();
		
		for ( String s: selectedColumnsForSorting ) {
			sortsVector.add ( new ColumnSortObject ( s ));
		}
		
		SDTMColumnSortChooser ch = new SDTMColumnSortChooser ( sortsVector );
		
		sortsVector = ch.getSortsVector ();		
		TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());


        for (int i = 0; i <  table.getColumnCount(); i++ ) {
            // Every column gets the value comparator, so cells are compared as variable values
            // rather than by the default comparison.
            sorter.setComparator(i, new SDTMVariableValueComparator());
		}

        // A fresh sorter would otherwise show all rows, so the tab's current row filter is put
        // back on it before it is installed. This keeps sorting from undoing the filtering.
        RowFilter<Object, Object> filter = this.rowFilterVector.elementAt( selectedTableIndex );
        sorter.setRowFilter( filter );
        
        table.setRowSorter( sorter );
        
		// When the chooser returns nothing, the new sorter stays installed with the filter but no
		// sort keys, so the rows show unsorted.
		if ( sortsVector != null && sortsVector.size () > 0 ) {
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			
			int realIndex;
			
	        // The order of sortsVector sets the key priority: the first entry is the primary sort
	        // and later ones only break ties.
	        for ( ColumnSortObject o: sortsVector ) {
	        	
	        	final String columnName = o.getColumnName();
	        	
	        	// convert column object back to model column


	            for (int i = 0; i <  table.getColumnCount(); i++ ) {

	            	if ( table.getColumnName (i).equals( columnName ))  {
	        			// Sort keys must use model column indexes, while the loop walks view
	        			// columns. After a column reorder the two differ, so the view index is
	        			// converted first.
	        			realIndex  = table.convertColumnIndexToModel( i );

	        			if ( o.isSortAscending() )
	        				sortKeys.add(new RowSorter.SortKey ( realIndex, SortOrder.ASCENDING ));
	        			else
	        				sortKeys.add(new RowSorter.SortKey ( realIndex, SortOrder.DESCENDING));

	            	}
	            }

	        }
	                   
	        sorter.setSortKeys(sortKeys);
	        logger.info ("Finished auto-sorting using multiple columns");
		}
	}
	
	private void unsortTable ( JTable table ) {

		// Clearing the sort keys keeps the installed sorter, and with it any row filter it
		// carries. Only the ordering is reset.
		table.getRowSorter().setSortKeys(null);;

	}
	
	
	private void createRecordNumbersFiltering( int selectedTabIndex ) {
		RecordNumberSelector selector = new RecordNumberSelector ();
		
        // The dialog is modal, so the selector's lists are read only after the user closes it.
        JOptionPane.showMessageDialog(new JFrame(), selector, "Filter record numbers/ranges", JOptionPane.INFORMATION_MESSAGE);
		ArrayList <Integer> recordsNumberList = selector.getRecordNumbersList ();
		ArrayList <NumberRange> recordsRangesList = selector.getRecordNumberRangeList ();

        JTable table = tableVector.elementAt(selectedTabIndex);
        // The current filter is read before the removal and rebuild below, because it is the only
        // way to restore the previous view when the new selection leaves no rows.
        RowFilter<Object, Object> oldFilter = this.rowFilterVector.elementAt( selectedTabIndex );

        // now filter for these record numbers and ranges....
        RowFilter<Object, Object> recordNumberFilter = new RowFilter<Object, Object>() {
            @SuppressWarnings("rawtypes")
			public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {

                // Only rows whose model column 0 holds an SDTMVariableASCIIValue can match, and
                // only on its sequence number. Any other value in column 0 drops the row.
                Object o = entry.getValue( 0 ); // get column 0, that contains the record sequence number

		    	if ( o instanceof  SDTMVariableASCIIValue )  {
		    		SDTMVariableASCIIValue val = (SDTMVariableASCIIValue) o;


		    		Integer rowSeqInt = (Integer) val.getSequenceNumber();
		    		int row = rowSeqInt.intValue();

		    		// first the single record numbers
		            for (Iterator iterator = recordsNumberList.iterator(); iterator.hasNext();) {
		            	Integer selectionRowInt = (Integer) iterator.next();
		            	
		            	if ( selectionRowInt.intValue() == row )
		            		return true;
		            }
		             
		            // now the ranges
		            for (Iterator iterator = recordsRangesList .iterator(); iterator.hasNext();) {
		            	NumberRange range  = (NumberRange) iterator.next();
		            	
		            	// Both bounds are inclusive: a range of 3 to 5 keeps rows 3, 4 and 5. A
		            	// row is kept if it equals any single number or falls in any range.
		            	if ( row >= range.getLower() && row <= range.getHigher())
		            		return true;
		            }
		            
		           
		    	} 
		    	
		    	// else condition not applicable on this row 
		  		return false;


            }
        };

        // Any earlier filtering is cleared first, so the record-number filter replaces the tab's
        // filter instead of combining with it. The new sorter below carries only
        // recordNumberFilter.
        removeFiltering ( selectedTabIndex );
        
        options.getCurrentlyFilteredSubjectsVector().clear();
        parentFrame.setTitle( null ) ;
        tabbedPane.setToolTipTextAt(selectedTabIndex, null);
        
        this.options.setFilterTitle(null);
        // also clear the filter list
        this.rowFilterDescriptionListVector.get ( selectedTabIndex ).removeAll();
        TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());

        sorter.setRowFilter( recordNumberFilter );
        table.setRowSorter( sorter );
       
		// getViewRowCount counts rows after the filter is applied. Zero happens when nothing
		// matches, and also when both lists came back empty. In either case the old filter is put
		// back on the sorter and in rowFilterVector.
		int numRowsResult = sorter.getViewRowCount();

		if ( numRowsResult == 0 ) {
			// revert to the old filter
			String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
			final String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>" +
								   "Previous selection is displayed</html>" ;
						
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			
	        sorter.setRowFilter( oldFilter );
	        this.rowFilterVector.setElementAt( oldFilter, selectedTabIndex );
		}
		else {
            // add filter to stack for undo
            this.rowFilterStackVector.elementAt( selectedTabIndex ).add( filter );

            String description = "Row Sequence Number Filter";

            // also add the filter where used for
			this.rowFilterDescriptionListVector.get ( selectedTabIndex ).addFilterDescription( description );
		}
    
        
	}

	
	
	private void createColumnFiltering(int selectedTabIndex) {
		
		JTable table = tableVector.elementAt(selectedTabIndex);
		
		Vector <String> columnNames = new <String> Vector ();
		
		for (int i = 0; i <  table.getColumnCount(); i++ ) {
			columnNames.add( table.getColumnName( i));
		}
		
		JList columnNamesList = new JList <String> ( columnNames );
		columnNamesList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		columnNamesList.setVisibleRowCount(10);
		JScrollPane sp = new JScrollPane( columnNamesList );
		
		int option = JOptionPane.showConfirmDialog(new JFrame(), sp, "Select a variable",
				JOptionPane.OK_CANCEL_OPTION);
		
		if (option != JOptionPane.OK_OPTION)
			return;
		
		// This is a view column index. Filter creators that read the model, like
		// createStringFilter, must convert it themselves.
		int selectedColumn = columnNamesList.getSelectedIndex();
		
		if ( columnNamesList.getSelectedIndex() < 0 )
			return;
		
		String selectedVariable = columnNames.elementAt(columnNamesList.getSelectedIndex());
		
		table.getColumnModel();
		
		CDISCVariableDefinition defForColumn = null;
		
		// The definition must match both the table name (as the dataset name) and the variable
		// name. The first match wins. With no match the method returns and no message is shown.
		for ( CDISCVariableDefinition def: cdiscVariables ) {
			
			if ( table.getName().equals(  def.getDatasetName() ) &&
				 selectedVariable.equals ( def.getName() )) {
					defForColumn = def; 
					break;
			}
		}
		
		if ( defForColumn == null )
			return;
			
		Vector<String> selectedValues = null;
		

		
		// A code list held in the definition gives the selectable values directly. Variables whose
		// code list is external get no filter. All others are filtered by data type, and date and
		// datetime share one filter.
		if ( defForColumn.isHasCodeList () && 
			 !defForColumn.isHasExternalCodeList()) {
			
			Vector <CodeListItem> codeListItems = defForColumn.getCodeListItems(); 
			
			Vector<String> enumeratedValues = new Vector <String> ();

			for ( CodeListItem item: codeListItems ) {
				enumeratedValues.add( item.getCodeListItemValue() );
			}

			// The values are sorted in natural String order, which is case-sensitive, so uppercase
			// values come before lowercase ones.
			Collections.sort (enumeratedValues);
			
			MultipleSelectionSearchChooser mChooser = new MultipleSelectionSearchChooser ( enumeratedValues, selectedVariable );

			selectedValues = mChooser.getSelectedValues() ;
			boolean isNegation = mChooser.isNegationFilter();
			
			if ( selectedValues == null || selectedValues.size() == 0 )
				return;

			createRowFilterForSelections ( table, selectedTabIndex, selectedColumn, isNegation, selectedValues );
			
		}
		else if ( defForColumn.isHasCodeList () && 
				  defForColumn.isHasExternalCodeList()   ) {
				
				// no filter for variables with an external code list
				
		}
		else {
			// be sure to capture ALL possible data types
            if ( defForColumn.getDataType().equals("integer") ) {
            	createIntegerFilter ( table, selectedTabIndex, selectedColumn );
            }
            else if ( defForColumn.getDataType().equals("float") ) {
            	createNumberFilter ( table, selectedTabIndex, selectedColumn );
            }
            else if ( defForColumn.getDataType().equals("date") ) {
            	createDateFilter ( table, selectedTabIndex, selectedColumn );
            }
            else if ( defForColumn.getDataType().equals("datetime") ) {
            	createDateFilter ( table, selectedTabIndex, selectedColumn );
            }
            else if ( defForColumn.getDataType().equals("partialDate") ) {
            	createPartialDateTimeFilter ( table, selectedTabIndex, selectedColumn );
                
            }
            else if ( defForColumn.getDataType().equals("text") ||
            		  defForColumn.getDataType().equals("string")) {
            	createStringFilter ( table, selectedTabIndex, selectedColumn );
            }
            else {
            	final String message = "No filter for datatype '" + defForColumn.getDataType() + "' has been developed yet";
				JOptionPane.showMessageDialog(new JFrame(), message);
            }

		}

	}
	
	private void createStringFilter(JTable table, int selectedTabIndex, int column) {

		StringFilterChooser chooser = new StringFilterChooser();

		 boolean selectByUniqueValues = chooser.isSelectByUniqueValues();
		 // Unique values are read from the table model, so the view column must be converted to
		 // its model index first.
		 int columnFromModel = table.convertColumnIndexToModel (column);
		 
		 if ( selectByUniqueValues ) {
			 // Only the unique-values path builds a filter; the other choice only shows a warning.
			 Vector <String> uniqueValues = getUniqueValuesFromTableModel (  table.getModel(), columnFromModel  );
			 

			 Collections.sort (uniqueValues);
			
			// now let the user pick from the unique values
			MultipleSelectionSearchChooser mChooser = new MultipleSelectionSearchChooser ( uniqueValues, table.getColumnName(column) );
			Vector<String> selectedValues = mChooser.getSelectedValues() ;
			boolean isNegation = mChooser.isNegationFilter();
			
			if ( selectedValues == null || selectedValues.size() == 0 )
				return;
			
			createRowFilterForSelections ( table, selectedTabIndex, column, isNegation, selectedValues );
			
		}
		 else {
				final String message = "Not implemented yet!";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
				JOptionPane.WARNING_MESSAGE);
				return;			 
		 }
		

	}
	

}
