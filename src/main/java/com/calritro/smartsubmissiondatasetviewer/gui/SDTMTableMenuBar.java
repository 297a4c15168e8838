package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Logger;

/**
 * Menu bar for the dataset viewer window. One instance listens to every item it creates, and
 * actionPerformed routes each click by comparing the event source against the item fields.
 */
public class SDTMTableMenuBar extends JMenuBar implements ActionListener {	

	private Vector<SDTMVariableDefinition> sdtmVariables;
	private Vector<JTable> tableVector;
	private JMenu fileMenu; 
	private JMenu toolsMenu; 
	private JMenu sortMenu; 
	private JMenuItem showRelRecMenuItem;
	private JMenu filterMenu; 	
	private JMenuItem closeFrameMenuItem; 
	private JMenuItem exportDataSetAsTextFileMenu;
	private JMenuItem exportTableViewAsTextFileMenu;
	private JMenuItem exportSelectedCellsAsTextFileMenu;
	private JMenuItem filterUsubjidMenuItem;
	private JMenuItem removeFilteringMenuItem;
	private JMenuItem filterTopicVariableMenuItem;
	private JMenuItem filterCategoryMenuItem;
	private JMenu filterSubjectDemographicsMenuItem;
	private JMenuItem filterActualArmMenuItem;
	private JMenuItem filterAgeMenuItem;
	private JMenuItem filterSexMenuItem;
	private JMenuItem filterDMEventDateMenuItem;
	private JMenuItem filterColumnMenuItem;
	private JMenuItem filterShowFiltersMenuItem;
	private JMenuItem filterUndoLastFilterMenuItem;
	private JMenuItem sortMenuItem;
	private JMenuItem unsortMenuItem;
	private JMenu viewMenu;
	private JMenuItem viewRecordInDMMenuItem;
	private JMenuItem viewMetaData;
	private JMenuItem viewAnnotatedCRF;
	private JMenuItem viewPreviousSelectedTableMenuItem;
	private JMenuItem changeTabOrderMenuItem;
	private JMenuItem removeRelRecSuppQualDisplayHighlighting;
	private JMenuItem showSuppQualRecordMenu;
	private JMenuItem showCommentParentRecordMenuItem;
	private JMenu searchMenu;
	private JMenuItem findMenuItem;
	private JMenuItem findRecordNumberItem;
	private JMenu optionsMenu;
	private JMenuItem optionsSettingMenu;
	private JMenu experimentalMenu;
	private JMenuItem dateValuePlotMenu;
	private JMenuItem numberNumberplotMenu;
	private JMenuItem createPieChartMenu;
	private JMenuItem timeSpanChartMenu;
	
	/**
	 * Example outputs: "2010-03-05" for the date format and "2010-03-05T14:07:09,250" for the
	 * datetime format, which puts a comma before the milliseconds.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat ISO8601DATEFORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");
	
	private JTabbedPane tabbedPane;
	private JFrame parentFrame;
	
	private Vector<String> usubjidVector;
	private Vector<String> topicVariableValueVector;
	private Vector<String> categoryVariableValueVector;
	private RowFilter<Object, Object> filter;
	private Vector<RowFilter<Object, Object>> rowFilterVector;
	private Vector<List <RowFilter<Object, Object>>> rowFilterStackVector;
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	private HashMap<String, SubjectInformation> subjectInformationHashMap;

	private OptionsProperties options;
	
	static Logger logger = Logger.getLogger("MYLOGGER");


	/**
	 * Builds all menus and the per-tab filter state. setTabbedPane must be called first because
	 * the tab count is read here. This must also run before tabbedPaneChangeEvent, which uses
	 * options and the items created here.
	 */
	public void createMenuBar() {
		// This must come before the View menu is built, because the selected standard decides the
		// DM item's label.
		options = OptionsProperties.getInstance();
		
		fileMenu = new JMenu("<html><font color=\"blue\">File</font></html>");  	    
		
		// exportDataSetAsTextFileMenu
		exportDataSetAsTextFileMenu = new JMenuItem("Export full dataset as text file");
		exportDataSetAsTextFileMenu.addActionListener(this);
  	    fileMenu.add(exportDataSetAsTextFileMenu);

  	    // exportTableViewAsTextFileMenu
		exportTableViewAsTextFileMenu = new JMenuItem("Export table view as text file");
		exportTableViewAsTextFileMenu.addActionListener(this);
  	    fileMenu.add(exportTableViewAsTextFileMenu);
  	    
  	    // exportSelectedCellsAsTextFileMenu
		exportSelectedCellsAsTextFileMenu = new JMenuItem("Export selected cells as text file");
		exportSelectedCellsAsTextFileMenu.addActionListener(this);
  	    fileMenu.add(exportSelectedCellsAsTextFileMenu);

  	    // closeFrameMenuItem
	    closeFrameMenuItem = new JMenuItem("Close window");
	    closeFrameMenuItem.addActionListener(this);
  	    fileMenu.add(closeFrameMenuItem);

	    
	    toolsMenu = new JMenu("<html><font color=\"blue\">Tools</font></html>");
	    
	    // sort Menu
	    sortMenu = new JMenu("<html><font color=\"green\">Sorting</font></html>");  	  
	    toolsMenu.add(sortMenu);
	      
		sortMenuItem = new JMenuItem("Sort table");
		sortMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,KeyEvent.CTRL_DOWN_MASK));
		sortMenuItem.addActionListener(this);

		// unsortMenuItem
		unsortMenuItem = new JMenuItem("Unsort table");
		unsortMenuItem.addActionListener(this);
		unsortMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,KeyEvent.CTRL_DOWN_MASK));
		
		sortMenu.add(sortMenuItem);
		sortMenu.add(unsortMenuItem);
	    
		// Filtering Menu
		filterMenu = new JMenu("<html><font color=\"red\">Filtering</font></html>");
		
		filterMenu.addActionListener(this);
	    toolsMenu.add(filterMenu);
	    
	    // filter menu items
  	    filterUsubjidMenuItem = new JMenuItem("Filter on USUBJID");
  	    filterUsubjidMenuItem.addActionListener(this);
  	    filterMenu.add(filterUsubjidMenuItem);

  	    filterTopicVariableMenuItem = new JMenuItem("Filter on topic variable");
  	    filterTopicVariableMenuItem.addActionListener(this);
  	    filterMenu.add(filterTopicVariableMenuItem);

  	    filterCategoryMenuItem = new JMenuItem("Filter on category");
  	    filterCategoryMenuItem.addActionListener(this);
  	    filterMenu.add(filterCategoryMenuItem);

  	    filterSubjectDemographicsMenuItem = new JMenu("Filter on subject demographics");
  	    filterMenu.add(filterSubjectDemographicsMenuItem);

  	    filterActualArmMenuItem = new JMenuItem("Filter on subject actual arm");
  	    filterActualArmMenuItem.addActionListener(this);
  	    filterSubjectDemographicsMenuItem.add(filterActualArmMenuItem);

  	    filterAgeMenuItem = new JMenuItem("Filter on subject age");
  	    filterAgeMenuItem.addActionListener(this);
  	    filterSubjectDemographicsMenuItem.add(filterAgeMenuItem);

  	    filterSexMenuItem = new JMenuItem("Filter on subject sex");
  	    filterSexMenuItem.addActionListener(this);
  	    filterSubjectDemographicsMenuItem.add(filterSexMenuItem);

  	    filterDMEventDateMenuItem = new JMenuItem("Filter on BEFORE/AFTER DM date");
  	    filterDMEventDateMenuItem.addActionListener(this);
  	    filterSubjectDemographicsMenuItem.add(filterDMEventDateMenuItem);

  	    filterColumnMenuItem = new JMenuItem("Filter on variable value");
  	    filterColumnMenuItem.addActionListener(this);
  	    filterMenu.add(filterColumnMenuItem);

  	    filterUndoLastFilterMenuItem = new JMenuItem("Undo last applied filter");
  	    filterUndoLastFilterMenuItem.addActionListener(this);
  	    filterMenu.add(filterUndoLastFilterMenuItem);
  	    
  	    filterShowFiltersMenuItem = new JMenuItem("Show current filters");
  	    filterShowFiltersMenuItem.addActionListener(this);
  	    filterMenu.add(filterShowFiltersMenuItem);
  	    
  	    filterShowFiltersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_DOWN_MASK));
  	    
  	    changeTabOrderMenuItem = new JMenuItem("Change dataset order / tab order");
		changeTabOrderMenuItem.addActionListener(this);
		toolsMenu.add(changeTabOrderMenuItem);

  	    removeFilteringMenuItem = new JMenuItem("Remove filters");
  	    removeFilteringMenuItem.addActionListener(this);
  	    filterMenu.add(removeFilteringMenuItem);

  	    
  	    viewMenu = new JMenu("<html><font color=\"blue\">View</font></html>");
	    viewRecordInDMMenuItem  = new JMenuItem("Show corresponding DM record");
	    // Only the label changes for ADaM. The item and its handler stay the same, so
	    // viewRecordInDM is reached either way.
	    if (options.getSelectedStandard().equals("ADaM")) {
	    	viewRecordInDMMenuItem.setText("Show corresponding ADSL record");
	    }
	    viewRecordInDMMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_DOWN_MASK));
	    viewMenu.add(viewRecordInDMMenuItem);
	    viewRecordInDMMenuItem.addActionListener(this);
	    toolsMenu.add(viewMenu);
	    viewMetaData = new JMenuItem("Metadata for item");
	    viewMetaData.setToolTipText("Show metadata for selected variable in the define.xml");
	    viewMetaData.addActionListener(this);
	    viewMenu.add(viewMetaData);
	    viewAnnotatedCRF = new JMenuItem("Annotated CRF for item");
	    viewAnnotatedCRF.setToolTipText("Show annotation in the annotated CRF for selected variable");
	    viewAnnotatedCRF.addActionListener(this);
	    viewMenu.add(viewAnnotatedCRF);
	    viewPreviousSelectedTableMenuItem = new JMenuItem("Show last selected table");
	    viewPreviousSelectedTableMenuItem.addActionListener(this);
	    viewMenu.add(viewPreviousSelectedTableMenuItem);
	    viewPreviousSelectedTableMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,KeyEvent.CTRL_DOWN_MASK));
	     
	      
	    showRelRecMenuItem = new JMenuItem("<html><font color=\"blue\">Show related records</font></html>");
  	    showRelRecMenuItem.addActionListener(this);
	    showRelRecMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_DOWN_MASK));
  	    toolsMenu.add(showRelRecMenuItem);
  	    
  	    showSuppQualRecordMenu = new JMenuItem("Show parent record of SUPPQUAL record");
  	    showSuppQualRecordMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_DOWN_MASK));
  	    showSuppQualRecordMenu.addActionListener(this);
  	    toolsMenu.add(showSuppQualRecordMenu);
  	    
  	    showCommentParentRecordMenuItem = new JMenuItem("Show parent record of CO record");
  	    showCommentParentRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_DOWN_MASK));
  	    showCommentParentRecordMenuItem.addActionListener(this);
  	    toolsMenu.add(showCommentParentRecordMenuItem);
  	    
  	    removeRelRecSuppQualDisplayHighlighting = new JMenuItem("Remove related records / supplemental qualifiers highlighting");
  	    removeRelRecSuppQualDisplayHighlighting.addActionListener(this);
  	    removeRelRecSuppQualDisplayHighlighting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_DOWN_MASK));
  	    toolsMenu.add(removeRelRecSuppQualDisplayHighlighting);

  	    // add file and tools menus to the menu bar
  	    this.add(fileMenu); 	    
  	    this.add(toolsMenu);

  	    // searchMenu
	    searchMenu = new JMenu("<html><font color=\"blue\">Search</font></html>");

	    // findMenuItem
	    findMenuItem = new JMenuItem("Find");
	    searchMenu.add(findMenuItem);
	    findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
  	    findMenuItem.addActionListener(this);
	    
  	    // findRecordNumberItem
	    findRecordNumberItem = new JMenuItem("Find Record by record number");
	    findRecordNumberItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
	    findRecordNumberItem.addActionListener(this);
	    searchMenu.add(findRecordNumberItem);


	    // add search menu to the menu bar
	    this.add(searchMenu);
	    

  	    // One slot per tab, where null means the tab has no filter yet. The size is fixed by the
  	    // tab count at this moment, so tabs added later get no slot.
  	    this.rowFilterVector = new Vector<RowFilter<Object, Object>>();
  	    for (int i = 0; i < tabbedPane.getTabCount(); i++){
  	    	rowFilterVector.add(null);
  	    }
	
  	    // One filter stack per tab, in tab order. It appears to hold the applied filters so that
  	    // the last one can be undone on its own.
  	    this.rowFilterStackVector = new Vector<List <RowFilter<Object, Object>>>();
  	    for (int i = 0; i < tabbedPane.getTabCount(); i++){
  	    	rowFilterStackVector.add(new ArrayList<RowFilter<Object, Object>>());
  	    }

  	    // One description list per tab, kept in the same order as the two vectors above so that
  	    // all three share the tab index.
  	    this.rowFilterDescriptionListVector = new Vector<RowFilterDescriptionList>();
  	    for (int i = 0; i < tabbedPane.getTabCount(); i++){
  	    	rowFilterDescriptionListVector.add(new RowFilterDescriptionList());
  	    }

	    // options menu
	    optionsMenu = new JMenu("<html><font color=\"blue\">Options</font></html>");
	    optionsSettingMenu = new JMenuItem("Settings");
	    optionsMenu.add(optionsSettingMenu);
	    optionsSettingMenu.addActionListener(this);

	    // add option menu to main table menu bar
	    this.add(optionsMenu);
	    
	    // experimental Menu
	    experimentalMenu = new JMenu("Experimental");
	    
	    // dateValuePlotMenu
	    dateValuePlotMenu = new JMenuItem("Date - Value scatterplot");
	    dateValuePlotMenu.setToolTipText("Creates a plot of numeric value against date");
	    dateValuePlotMenu.addActionListener(this);
	    experimentalMenu.add(dateValuePlotMenu);
	    
	    // numberNumberplotMenu
	    numberNumberplotMenu = new JMenuItem("Numeric value - Numeric value scatterplot");
	    numberNumberplotMenu.setToolTipText("Creates a plot of numeric value against numeric value");
	    numberNumberplotMenu.addActionListener(this);
	    experimentalMenu.add(numberNumberplotMenu);
	    
	    // createPieChartMenu
	    createPieChartMenu = new JMenuItem("Pie chart plot (single column)");
	    createPieChartMenu.setToolTipText("Creates a pie chart plot for a selection within a single column");
	    createPieChartMenu.addActionListener(this);
	    experimentalMenu.add(createPieChartMenu);
	    
	    // createTimeSpanChartMenu
	    timeSpanChartMenu = new JMenuItem("Timespan chart plot");
	    timeSpanChartMenu.setToolTipText("Creates a chart showing timespans usin --STDTC and --ENDTC");
	    timeSpanChartMenu.addActionListener(this);
	    experimentalMenu.add(timeSpanChartMenu);
	}

	
	/**
	 * Dispatches every menu click. The table for the selected tab is looked up before the source
	 * is checked, so every branch assumes tableVector lines up with the tab indices.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JTable selectedTable;
		// Clicks before setTabbedPane are ignored.
		if (tabbedPane == null){
			return;
		}
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		// tableVector must hold one table per tab, in the same order as the tabbed pane.
		selectedTable = tableVector.elementAt(selectedTabIndex);	

		if (e.getSource() == closeFrameMenuItem) { 
			parentFrame.dispose();
		} else if (e.getSource() == sortMenuItem) {
			createSortingDialog(selectedTable, selectedTabIndex);
		} else if (e.getSource() == unsortMenuItem) {
			unsortTable(selectedTable);
		} else if (e.getSource() == showRelRecMenuItem) {
			createRelRecViewing();
		} else if (e.getSource() == removeRelRecSuppQualDisplayHighlighting) {			
			// Highlighting is cleared in every table, not just the selected one. updateUI makes
			// each table render again with the cleaned model.
			for (JTable table :tableVector){
				cleanRelationShipsSuppqual(table.getModel());
				table.updateUI();
			}
			// Returns directly after clearing all tables, so no other branch runs.
			return;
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
		}  else if (e.getSource() == filterColumnMenuItem) {
			createColumnFiltering(selectedTabIndex);
		} else if (e.getSource() == filterUndoLastFilterMenuItem) {
			removeLastAddedRowFilter();
		} else if (e.getSource() == removeFilteringMenuItem) {
			removeFiltering();
		} else if (e.getSource() == filterShowFiltersMenuItem) {
			showFilters();
		} else if (e.getSource() == viewRecordInDMMenuItem) {
			viewRecordInDM();
		} else if (e.getSource() == viewPreviousSelectedTableMenuItem) {
			viewPreviousSelectedTable();
		} else if (e.getSource() == showSuppQualRecordMenu) {
			findSuppQualParentRecord();
		} else if (e.getSource() == showCommentParentRecordMenuItem) {
			findCommentParentRecord();
		} else if (e.getSource() == findMenuItem) {
			searchInTable(selectedTable);
		} else if (e.getSource() == findRecordNumberItem) {
			searchRecordInTable(selectedTable);
		} else if (e.getSource() == optionsSettingMenu) {
			changeOptionsSettings();
		} else if (e.getSource() == changeTabOrderMenuItem) {
			changeTabOrder();
		} else if (e.getSource() == exportDataSetAsTextFileMenu) {
			exportDataSetAsTextFile();
		} else if (e.getSource() == exportTableViewAsTextFileMenu) {
			exportTableViewAsTextFile();
		}	else if (e.getSource() == exportSelectedCellsAsTextFileMenu) {
			exportSelectedCellsAsTextFile();
		} else if (e.getSource() == dateValuePlotMenu) {
			createDateValueScatterPlot(selectedTable);
		} else if (e.getSource() == numberNumberplotMenu) {
			createNumberNumberScatterPlot(selectedTable);
		} else if (e.getSource() == createPieChartMenu) {
			createPieChart(selectedTable);
		} else if (e.getSource() == timeSpanChartMenu) {
			createTimeSpanChartMenu(selectedTable);
		} else if (e.getSource() == viewMetaData) {
			viewMetaData(selectedTable);
		} else if (e.getSource() == viewAnnotatedCRF) {
			viewAnnotatedCRF(selectedTable);
		} else {
			// Any source not matched above only gets printed. A new item needs its own branch here
			// as well as a listener.
			System.out.println ("source = " + e.getSource());
		}
		
		
	}

	/**
	 * Must be set before createMenuBar and before any action or tab change is handled.
	 */
	public void setTabbedPane(JTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	/**
	 * The table at index i must belong to tab i of the pane passed to setTabbedPane.
	 */
	public void setTableVector(Vector<JTable> tableVector) {
		this.tableVector = tableVector;
	}


	/**
	 * Runs on tab selection change. It records the tab history, sets the frame title and shows
	 * only the record-navigation items that fit the selected dataset.
	 */
	public void tabbedPaneChangeEvent(ChangeEvent e) {
		if (tabbedPane == null){
			return;
		}
		int tabIndex = tabbedPane.getSelectedIndex();
		// getSelectedIndex returns -1 when no tab is selected, for example after all tabs are
		// removed. Nothing is updated in that case.
		if (tabIndex < 0){
			return; // no tab selected
		}
		// The old current index is saved as previous before the new one is stored. "Show last
		// selected table" can then return to the tab just left.
		options.setPreviousTableIndex(options.getCurrentTableIndex());
		options.setCurrentTableIndex(tabIndex);
		// The window title comes from the tab's tool tip, not its title.
		parentFrame.setTitle(tabbedPane.getToolTipTextAt(tabIndex));
		// Related-record lookup is offered only for SDTM or SEND datasets whose tab title starts
		// with RELREC, MB or MS. The item is hidden as well as disabled, so it disappears from the
		// Tools menu.
		if (((options.getSelectedStandard().equals("SDTM")) || (options.getSelectedStandard().equals("SEND")))
				&& (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("RELREC") || tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("MB") || tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("MS"))){
			showRelRecMenuItem.setEnabled(true);
			showRelRecMenuItem.setVisible(true);				
		} else {
			showRelRecMenuItem.setEnabled(false);
			showRelRecMenuItem.setVisible(false);
		}
		// Matched on the "SUPP" prefix, so any SUPP-- dataset enables the parent-record lookup.
		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("SUPP")){
			showSuppQualRecordMenu.setEnabled(true);
			showSuppQualRecordMenu.setVisible(true);				
		} else {
			showSuppQualRecordMenu.setEnabled(false);
			showSuppQualRecordMenu.setVisible(false);
		}
		// This is a prefix match, so any tab title starting with "CO" enables the comment parent
		// lookup.
		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("CO")){
			showCommentParentRecordMenuItem.setEnabled(true);
			showCommentParentRecordMenuItem.setVisible(true);				
		} else {
			showCommentParentRecordMenuItem.setEnabled(false);
			showCommentParentRecordMenuItem.setVisible(false);
		}

		// Repaints so the changed title and item visibility are shown at once.
		parentFrame.repaint();
	}


	private void showInvalidRelRecSelection() {
		String message;
		message = "Please select a record from the RELREC or MB/MS table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "RELREC selection", JOptionPane.WARNING_MESSAGE);		
	}

	private void showInvalidSuppQualSelection() {
		String message;
		message = "Please select a single cell or row from the SUPP-- table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "RELREC selection", JOptionPane.WARNING_MESSAGE);		
	}

	private void showInvalidCOSelection() {
		String message;
		message = "Please select a single cell or row from the CO table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "Comments selection", JOptionPane.WARNING_MESSAGE);		
	}

}
