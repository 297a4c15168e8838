/*
 * Builds the viewer's menu bar and runs its commands on a set of tabbed JTables: sorting, stacked
 * row filtering, jumps between related records, text export, settings and experimental charts.
 * actionPerformed resolves the selected tab's JTable from tableVector by tab index and dispatches
 * on the event source. Filter state lives in three vectors indexed by tab position: the installed
 * compound filter, a stack of compound filters for undo, and their descriptions. changeTabOrder
 * reorders these together with the tables. setTabbedPane must precede createMenuBar, which sizes
 * those vectors, and the table vector, frame, variable definitions and subject map must be set
 * before the menus are used.
 */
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
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableValueComparator;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecord;
import java.awt.Dimension;
import javax.swing.JTextArea;
import com.calritro.smartsubmissiondatasetviewer.SDTMTableCellRenderer;
import java.awt.Component;
import java.awt.Font;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import com.calritro.smartsubmissiondatasetviewer.SAXTableCreator;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotNumberNumber;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotWithDates;
import com.calritro.smartsubmissiondatasetviewer.special.XAxisColumnChooser;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import com.calritro.smartsubmissiondatasetviewer.special.DayDurationTimeSpanChart;
import com.calritro.smartsubmissiondatasetviewer.special.PieChartPlot;
import com.calritro.smartsubmissiondatasetviewer.special.TimeSpanChart;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.xml.datatype.DatatypeFactory;

/**
 * Acts as its own ActionListener. Each menu item registers this object, and actionPerformed tells
 * the items apart by the identity of the event source, so the item fields must keep the very
 * instances that were added to the menus.
 */
public class SDTMTableMenuBar extends JMenuBar implements ActionListener {	

	/**
	 * Variable definitions for all loaded domains. The column filter picks the entry whose domain
	 * equals the table name and whose name equals the column. The export methods match on variable
	 * name alone and take the first hit.
	 */
	private Vector<SDTMVariableDefinition> sdtmVariables;
	/**
	 * Tables in tab order. Element i here must be the table shown in tab i, because the handlers
	 * turn the selected tab index directly into an element of this vector.
	 */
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
	 * SimpleDateFormat is lenient by default, so a day or month out of range rolls over rather
	 * than failing: 2012-02-30 parses as 2012-03-01. Parsing also stops at the end of the pattern,
	 * so a value such as 2012-03-15T10:30 parses here as midnight of 2012-03-15.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Requires seconds and a comma with milliseconds, so 2012-03-15T10:30 and 2012-03-15T10:30:00
	 * do not match. The DM date filter then falls back to the date-only format above.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");
	
	private JTabbedPane tabbedPane;
	/**
	 * Frame whose title follows the selected tab's tooltip and is cleared when filters are
	 * removed; Close window disposes it.
	 */
	private JFrame parentFrame;
	
	/**
	 * Every subject known to the study, offered by the USUBJID chooser. When null or empty, the
	 * USUBJID filter stops and asks for DM to be loaded first.
	 */
	private Vector<String> usubjidVector;
	/**
	 * Distinct values of the last chosen topic column, sorted before they are offered in the
	 * selection dialog; rebuilt on each use.
	 */
	private Vector<String> topicVariableValueVector;
	/**
	 * Distinct values of the last chosen --CAT column in model row order; rebuilt on each use.
	 */
	private Vector<String> categoryVariableValueVector;
	/**
	 * Scratch slot for the filter under construction. Each filter builder overwrites it, wraps it
	 * in an AND with the tab's current filter when one exists, and stores the result in
	 * rowFilterVector, so its value between calls carries no meaning.
	 */
	private RowFilter<Object, Object> filter;
	/**
	 * Holds the filter currently installed on each table, or null when the table is unfiltered.
	 * Each new filter is ANDed onto this one, so the entry is always the full compound filter.
	 */
	// contains rowfilter for each tab
	private Vector<RowFilter<Object, Object>> rowFilterVector; // holds the current, accumulated filter for each tab
	/**
	 * Each pushed entry is the full compound filter at that step, not only the new condition. Undo
	 * can therefore reinstall the previous entry directly, and the top of a non-empty stack is the
	 * filter installed for that tab.
	 */
	private Vector<List <RowFilter<Object, Object>>> rowFilterStackVector; // the filters applied so far, for each tab
	/**
	 * Kept in step with the stack: a description is added exactly when a filter is pushed and
	 * removed when one is popped. The undo logic reads the last description to decide which tables
	 * share the last filter.
	 */
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector; // describes the current, accumulated filterlist to the user, for a specific table
	/**
	 * Per-subject demographics keyed by USUBJID text. The sex, age, arm and DM-date filters look
	 * up each row's subject here and drop the row when there is no entry.
	 */
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	/**
	 * Shared settings object holding the selected standard (SDTM, SEND, ADaM), the font size, the
	 * current and previous tab indexes, and the filtered-subject list.
	 */
	private OptionsProperties options;
	
	static Logger logger = Logger.getLogger("MYLOGGER");


	/**
	 * Builds the File, Tools, Search and Options menus and adds them to this bar in that order,
	 * then creates one empty filter slot, stack and description list per tab. The vectors cover
	 * only the tabs present when this runs, which is why setTabbedPane has to be called first.
	 */
	public void createMenuBar() {
		// Read first because the View menu's DM item is relabelled when the selected standard is
		// ADaM.
		options = OptionsProperties.getInstance();
		
		// Swing renders a menu caption that begins with <html> as HTML, which is how the coloured
		// captions are produced.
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
		// Ctrl+T. Swing fires accelerators even while the menu is closed, and actionPerformed
		// dispatches them by source like clicks.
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
  	    
  	    // Ctrl+Shift+F, kept apart from Ctrl+F, which the Search menu's Find item uses.
  	    filterShowFiltersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK));
  	    
  	    changeTabOrderMenuItem = new JMenuItem("Change dataset order / tab order");
		changeTabOrderMenuItem.addActionListener(this);
		toolsMenu.add(changeTabOrderMenuItem);

  	    removeFilteringMenuItem = new JMenuItem("Remove filters");
  	    removeFilteringMenuItem.addActionListener(this);
  	    filterMenu.add(removeFilteringMenuItem);

  	    
  	    viewMenu = new JMenu("<html><font color=\"blue\">View</font></html>");
	    viewRecordInDMMenuItem  = new JMenuItem("Show corresponding DM record");
	    // Under ADaM the subject-level dataset is ADSL rather than DM, and viewRecordInDM looks
	    // for ADSL in that case.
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
	     
	      
	    // tabbedPaneChangeEvent shows or hides this item and the two parent-record items below
	    // according to the selected tab's title.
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
	    

  	    // Per-tab state starts empty. A null slot means no filter is installed, and the filter
  	    // builders test for that before forming an AND.
  	    this.rowFilterVector = new Vector<RowFilter<Object, Object>>();
  	    for (int i = 0; i < tabbedPane.getTabCount(); i++){
  	    	rowFilterVector.add(null);
  	    }
	
  	    // One separate list per tab. Tabs must not share a list, because undo removes entries from
  	    // it in place.
  	    this.rowFilterStackVector = new Vector<List <RowFilter<Object, Object>>>();
  	    for (int i = 0; i < tabbedPane.getTabCount(); i++){
  	    	rowFilterStackVector.add(new ArrayList<RowFilter<Object, Object>>());
  	    }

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
	 * Looks up the selected tab's table before dispatching, then compares the event source by
	 * identity with each item field. Most branches act on the selected tab only. The
	 * highlighting-removal branch clears the relationship flag in every table model, repaints each
	 * table and returns directly.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JTable selectedTable;
		// Without a tabbed pane no table can be resolved, so every command is ignored.
		if (tabbedPane == null){
			return;
		}
		int selectedTabIndex = tabbedPane.getSelectedIndex();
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
			for (JTable table :tableVector){
				cleanRelationShipsSuppqual(table.getModel());
				table.updateUI();
			}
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
			// Events from sources that have no branch end up here and are only printed.
			System.out.println ("source = " + e.getSource());
		}
		
		
	}

	/**
	 * Must be called before createMenuBar, which reads the tab count from this pane.
	 */
	public void setTabbedPane(JTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	/**
	 * Used by position, so element i must belong to tab i. changeTabOrder later replaces this
	 * field with a reordered copy.
	 */
	public void setTableVector(Vector<JTable> tableVector) {
		this.tableVector = tableVector;
	}


	/**
	 * Moves the current tab index into the previous slot before recording the new one; 'Show last
	 * selected table' swaps back to that slot. It also retitles the frame with the tab's tooltip.
	 * The related-records item is shown only for SDTM or SEND when the title begins with RELREC,
	 * MB or MS. The SUPPQUAL item is shown for titles beginning SUPP, and the comment item for any
	 * title beginning CO. A negative index returns before any state is touched.
	 */
	public void tabbedPaneChangeEvent(ChangeEvent e) {
		if (tabbedPane == null){
			return;
		}
		int tabIndex = tabbedPane.getSelectedIndex();
		if (tabIndex < 0){
			return; // no tab selected
		}
		options.setPreviousTableIndex(options.getCurrentTableIndex());
		options.setCurrentTableIndex(tabIndex);
		parentFrame.setTitle(tabbedPane.getToolTipTextAt(tabIndex));
		if (((options.getSelectedStandard().equals("SDTM")) || (options.getSelectedStandard().equals("SEND")))
				&& (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("RELREC") || tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("MB") || tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("MS"))){
			showRelRecMenuItem.setEnabled(true);
			showRelRecMenuItem.setVisible(true);				
		} else {
			showRelRecMenuItem.setEnabled(false);
			showRelRecMenuItem.setVisible(false);
		}
		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("SUPP")){
			showSuppQualRecordMenu.setEnabled(true);
			showSuppQualRecordMenu.setVisible(true);				
		} else {
			showSuppQualRecordMenu.setEnabled(false);
			showSuppQualRecordMenu.setVisible(false);
		}
		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith("CO")){
			showCommentParentRecordMenuItem.setEnabled(true);
			showCommentParentRecordMenuItem.setVisible(true);				
		} else {
			showCommentParentRecordMenuItem.setEnabled(false);
			showCommentParentRecordMenuItem.setVisible(false);
		}

		parentFrame.repaint();
	}


	/**
	 * The three warnings below differ only in text and title; each opens with a new throwaway
	 * JFrame as parent.
	 */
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


    /**
     * Asks for the sort columns, then their directions. It installs a fresh TableRowSorter that
     * uses SDTMVariableValueComparator on each column and keeps the tab's current compound filter,
     * so sorting keeps the filtering. Sort keys follow the order chosen in the dialog, the first
     * key being primary. A null or empty column choice leaves the table untouched. An empty
     * direction list still replaces the sorter, which drops any earlier sort.
     */
    private void createSortingDialog(JTable table, int selectedTableIndex) {
        // get a Vector of all ColumnNames

        Vector<String> columnNames = new Vector<String>();

        for (int i = 0; i < table.getColumnCount(); i++) {
            columnNames.add(table.getColumnName(i));
        }

        SDTMColumnSelector sdtmColumnSelector = new SDTMColumnSelector(columnNames);
        Vector<String> selectedColumnsForSorting = sdtmColumnSelector.getSelectedColumns();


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

            // Replaces TableRowSorter's default comparison on each column, so values are ordered
            // by SDTMVariableValueComparator rather than by their text alone.
            for (int i = 0; i < table.getColumnCount(); i++) {
                sorter.setComparator(i, new SDTMVariableValueComparator());
            }


            // get the current rowFilter
            RowFilter<Object, Object> filter = rowFilterVector.elementAt(selectedTableIndex);
            sorter.setRowFilter(filter);

            table.setRowSorter(sorter);

            if (sortsVector != null && sortsVector.size() > 0) {
                List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();

                for (ColumnSortObject o : sortsVector) {

                    String columnName = o.getColumnName();
                    // Names are matched against view columns and then converted, because SortKey
                    // expects model indexes; once the user drags columns the two differ.
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        if (table.getColumnName(i).equals(columnName)) {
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
        // Clearing the sort keys puts rows back in model order while the sorter, and with it the
        // current filter, stays installed.
        table.getRowSorter().setSortKeys(null);
    }

    /**
     * Lets the user pick one column, finds its definition for this table's domain, and routes to a
     * filter builder by how the variable is defined. An internal code list gives a multi-select of
     * its terms, and an external code list is passed over. Any other variable is dispatched on its
     * data type: integer, float, date, datetime, partialDate, or text/string. A cancelled dialog,
     * an empty selection or a column without a matching definition returns with nothing changed.
     */
    private void createColumnFiltering(int selectedTabIndex) {
        logger.debug("Method createColumnFiltering entered");
        JTable table = tableVector.elementAt(selectedTabIndex);

        Vector<String> columnNames = new Vector<String>();

        for (int i = 0; i < table.getColumnCount(); i++) {
            columnNames.add(table.getColumnName(i));
        }

        // The list follows view column order, so the selected list index is a view column index;
        // the builders convert it to a model index themselves.
        JList columnNamesList = new JList(columnNames);
        columnNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnNamesList.setVisibleRowCount(10);

        JScrollPane sp = new JScrollPane(columnNamesList);

        int option = JOptionPane.showConfirmDialog(new JFrame(),
                sp, "Select a variable", JOptionPane.OK_CANCEL_OPTION);

        if (option != JOptionPane.OK_OPTION) {
            return;
        }

        int selectedColumn = columnNamesList.getSelectedIndex(); // necessary for computing the MODEL_COLUMN

        if (columnNamesList.getSelectedIndex() < 0) {
            return;
        }

        String selectedVariable = columnNames.elementAt(columnNamesList.getSelectedIndex());



        logger.debug("Selected variable = " + selectedVariable);

        // find the corresponding SDTMVariableDefinition for this column
        SDTMVariableDefinition defForColumn = null;

        for (SDTMVariableDefinition def : SDTMTableMenuBar.this.sdtmVariables) {
            // Matches both the table name as domain and the variable name, because names such as
            // STUDYID and USUBJID recur in every domain.
            if (table.getName().equals(def.getSdtmDomain()) && selectedVariable.equals(def.getName())) {
                defForColumn = def;
                break;
            }

        }

        if (defForColumn == null) {
            return;
        }

        Vector<String> selectedValues = null;

        if (defForColumn.isHasCodeList() && !defForColumn.isHasExternalCodeList()) {
            Vector<String> enumeratedValues = defForColumn.getEnumerationValues();

            // Sorted so the chooser lists the code list terms alphabetically.
            Collections.sort(enumeratedValues);

            logger.debug("# of enumerated values from codelist = " + enumeratedValues.size());

            MultipleSelectionSearchChooser mChooser = new MultipleSelectionSearchChooser(enumeratedValues, selectedVariable);
            selectedValues = mChooser.getSelectedValues();
            boolean isNegation = mChooser.isNegationFilter();

            if (selectedValues == null || selectedValues.size() == 0) {
                return;
            }

            // Receives the view column index as chosen in the list; createRowFilterForSelections
            // converts it.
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
                // date and datetime share one builder, which compares only the yyyy-MM-dd part of
                // each value.
                createDateFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("datetime")) {
                createDateFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("partialDate")) {
                // partialDate values need their own builder, since YYYY and YYYY-MM values cannot
                // be parsed as full dates.
                createPartialDateTimeFilter(table, selectedTabIndex, selectedColumn);
            } else if (defForColumn.getDataType().equals("text") || defForColumn.getDataType().equals("string")) {
                createStringFilter(table, selectedTabIndex, selectedColumn);
            } else {
                String message = "No filter for datatype '" + defForColumn.getDataType() + "' has been developed yet";
                JOptionPane.showMessageDialog(new JFrame(), message);
            }
        }
    }
    /**
     * Only the unique-values mode builds a filter. The values come from the model, so values in
     * rows hidden by the current filter are offered too. Choosing only such values gives an empty
     * result, which createRowFilterForSelections then rolls back.
     */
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

            // Passed the view index rather than columnFromModel, because
            // createRowFilterForSelections does its own conversion.
            createRowFilterForSelections(table, selectedTabIndex, column, isNegation, selectedValues);

        } else {
            String message = "Not implemented yet!";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
        }


    }

    /**
     * Builds a filter that accepts YYYY, YYYY-MM and YYYY-MM-DD values against a chosen date
     * range, at each value's own precision. A year passes when it lies within the bound years. A
     * year-month passes when that month falls inside the bound months. A full date passes when it
     * lies on or between the two bound dates. Values of any other length, such as ones with a time
     * part, and empty cells are excluded. The new filter is ANDed with the tab's existing one and
     * rolled back if no row remains.
     */
    private void createPartialDateTimeFilter(JTable table, int selectedTabIndex, int column) {

        DateFilterChooser chooser = new DateFilterChooser();

        if (chooser.isUserCancelled()) {
            return;
        }

        final Date startDate = chooser.getStartDate();
        final Date endDate = chooser.getEndDate();

        // The bounds are split into numbers by formatting each Date as yyyy-MM-dd and cutting
        // fixed positions; for example, 2011-06-01 gives year 2011 and month 6.
        final String startDateIsoString = ISO8601DATEFORMAT_DATE.format(startDate);
        final String endDateIsoString = ISO8601DATEFORMAT_DATE.format(endDate);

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

        // Saved so that a filter leaving zero rows can be undone without touching the stack or the
        // descriptions.
        RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);

        filter = new RowFilter<Object, Object>() {

            @Override
            public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
                SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
                String partialDateString;

                if (value != null && value.toString() != null && value.toString().length() > 0) {
                    partialDateString = value.toString();
                    if (partialDateString.length() == 4) {
                        int actualYear = new Integer(partialDateString);

                        if (actualYear >= startYear && actualYear <= endYear) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (partialDateString.length() == 7) {
                        int actualYear = new Integer(partialDateString.substring(0, 4));
                        int actualMonth = new Integer(partialDateString.substring(5, 7));

                        // Example with range 2011-06-01..2012-03-31: 2011-05 is in the start year
                        // with month 5 < 6, so it is excluded. 2011-09 is in the start year with
                        // month 9 >= 6, so it is kept. 2012-03 is in the end year with 3 <= 3, so
                        // it is kept. 2010-12 fails the year test.
                        if (actualYear >= startYear && actualYear <= endYear) {
                            if (actualYear > startYear && actualYear < endYear) {
                                return true;
                            } else if (actualYear == startYear) { // the starting year, which may also be the end year
                                // When start and end fall in the same year both month bounds
                                // apply; the actualYear != endYear test skips the upper month
                                // bound otherwise.
                                if (actualMonth >= startMonth && (actualYear != endYear || actualMonth <= endMonth)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else if (actualYear == endYear) {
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
                            // Uses compareTo, so both bound dates are inclusive here, whereas
                            // createDateFilter uses strict before/after.
                            actualDate = ISO8601DATEFORMAT_DATE.parse(partialDateString);

                            int compareStartDate = actualDate.compareTo(startDate);
                            int compareEndDate = actualDate.compareTo(endDate);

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
                        return false;
                    }
                } else {
                    return false;
                }
            }
        };

        // AND-ing with the installed filter rather than replacing it makes each new filter narrow
        // the rows already shown. RowFilter.andFilter includes a row only when both parts include
        // it.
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

        // Stored before the row count is known, so the stack later records this same object. It is
        // put back to oldFilter below if the result is empty.
        rowFilterVector.setElementAt(filter, selectedTabIndex);


        // A new sorter is installed rather than the current one being updated, so applying a
        // filter drops any sort order the user had set.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter(filter);
        table.setRowSorter(sorter);
        // The count already reflects the filter because setRowFilter re-sorts immediately.
        int numRowsResult = sorter.getViewRowCount();

        logger.debug("filter numRowsResult = " + numRowsResult);

        if (numRowsResult == 0) {
            // there are no resulting rows for the current filter

            String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            // The sorter's filter and the slot are restored, but nothing is pushed, so the stack
            // and descriptions stay as they were before this attempt.
            sorter.setRowFilter(oldFilter);
            rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
        } else {
            // there are resulting rows for the current filter
            rowFilterStackVector.elementAt(selectedTabIndex).add(filter);

            // The column name plus the chooser's own text, as listed after WHERE or AND by Show
            // current filters.
            String description = columnName + " " + chooser.getFilterDescription();


            rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);

        }

        // Logs the descriptions even when the new filter was rolled back.
        printRowFilterDescriptions(selectedTabIndex);
    }

    /**
     * Filters date or datetime columns against a chosen range by parsing each value with
     * yyyy-MM-dd. Parsing stops after the day, so 2012-03-15T10:30 is read as 2012-03-15. Both
     * bounds are strict: a row dated exactly startDate or endDate is excluded. Unparseable or
     * missing values are excluded and logged. Combining, rollback and stack handling are the same
     * as in the other builders.
     */
    private void createDateFilter(JTable table, int selectedTabIndex, int column) {

        DateFilterChooser chooser = new DateFilterChooser();

        if (chooser.isUserCancelled()) {
            return;
        }

        final Date startDate = chooser.getStartDate();
        final Date endDate = chooser.getEndDate();


        // A local format separate from the shared field, captured by the filter below.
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
                        dt = ISO8601DATEFORMAT.parse(value.toString());


                        // Example, if the chooser returns midnight dates for the range
                        // 2012-01-01..2012-01-31: the filter keeps 2012-01-15 but not 2012-01-01
                        // or 2012-01-31, because before and after are strict and a date-only value
                        // parses to midnight.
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

            // Descriptions are logged here only when the filter was kept.
            printRowFilterDescriptions(selectedTabIndex);
        }
    }

    /**
     * Filters a column of integers on one exact value or on an inclusive range, with the chooser's
     * negation flag inverting the test. Cells that do not parse as an integer, such as 12.5 or an
     * empty string, are excluded in both modes, so a negated filter does not bring them back. The
     * chooser itself is captured, and its mode and bounds are read each time the sorter evaluates
     * a row.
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
                    // Example: exact 5 keeps "5". Negated, it keeps "4" and "6" but still drops
                    // "abc".
                    if (!chooser.isRange()) {
                        int selectedIntValue = chooser.getExactValue();
                        try {
                            // new Integer(String) does not trim, so " 5" throws
                            // NumberFormatException and the row is dropped.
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


                                // Both range ends are inclusive: min 18 and max 65 keep 18 and 65.
                                // Negated, the filter keeps 17 and 66 but neither bound.
                                if (realValue >= minSelectedValue && realValue <= maxSelectedValue) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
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

            // The chooser's text is appended directly after the column name; no space is added
            // here.
            String description = varName + chooser.getFilterDescription();

            rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);

            printRowFilterDescriptions(selectedTabIndex);
        }
    }

    
	/**
	 * Floating-point counterpart of createIntegerFilter: an exact match, or a range whose lower
	 * and upper bounds are each inclusive or exclusive according to the chooser's flags,
	 * optionally negated. Values are parsed with new Double, which accepts surrounding spaces,
	 * exponents such as 1e3, NaN and Infinity. Unparseable values are excluded in both modes.
	 */
	private void createNumberFilter (JTable table, int selectedTabIndex, int column) {
		FloatFilterChooser chooser = new FloatFilterChooser ();
		
		if (chooser.isCancelled()) return;
		
		String varName = table.getColumnName(column);
		final int filterColumnModel = table.convertColumnIndexToModel(column);
		RowFilter<Object,Object> oldFilter = rowFilterVector.elementAt(selectedTabIndex);
		filter  =  new RowFilter<Object,Object>() {
			public boolean include(RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				final boolean isNegationFilter = chooser.isNegation();
				// Null cells are rejected before the mode is looked at, so negation cannot include
				// them.
				if (value != null) {
					if (value.toString() == null) return false;
				} else return false;
				
				if (!chooser.isRange()) {
					// Exact equality with ==: "2.50" and 2.5 parse to the same double and match,
					// while NaN matches nothing in the non-negated mode.
					final double selectedIntValue = chooser.getExactValue();	
					double realValue;
					try {
						realValue = new Double(value.toString());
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
						realValue = new Double(value.toString());
						if (!isNegationFilter) {
							// Example: min 1.5 exclusive and max 3 inclusive keep 2 and 3.0 and
							// drop 1.5. Negated, the filter keeps 1.5 and 3.1.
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
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter); 
			
			String description = varName+chooser.getFilterDescription();
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	/**
	 * Builds an IN or NOT IN filter on exact string equality between each cell and the chosen
	 * values. Cells whose value or text is null are excluded in both modes, so NOT IN does not
	 * bring back rows without a value. The description reads AESEV IN [MILD,SEVERE] for several
	 * values or AESEV = MILD for one, with NOT IN and != for negation.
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
			// Pushed only once the row count is known to be non-zero, so the slot, stack and
			// descriptions change together.
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter); 
			
			String description = columnName;
			if (selectedValues.size() > 1) {
				if (!isNegation) description+= " IN [";
				else  description+= " NOT IN [";
			    for (String s : selectedValues) {
		        	description+= s+",";
		        }
		        // Drops the trailing comma left by the loop before the bracket is closed.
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
	 * Shows a modal multi-select list with a search field below it and returns the chosen strings
	 * in list order. It returns null if the dialog is not confirmed with OK, and an empty vector
	 * if OK is pressed with nothing selected. Typing in the field reselects every entry that
	 * starts with the text, ignoring case, via filterList; the user can adjust the selection
	 * before confirming.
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
		    // Typing in a plain text field fires only insert and remove events; changedUpdate
		    // reports attribute changes and is ignored.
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
		if (option != JOptionPane.OK_OPTION)
		   return null; 
		
		for (Object o : list.getSelectedValuesList()) {
			selectedValuesVector.add((String) o);
		}
		return selectedValuesVector;	
	}
	
	/**
	 * Replaces the selection with every entry whose upper-cased text starts with the upper-cased
	 * prefix. For example, prefix "al" selects ALT and ALB but not HALT, and an empty prefix
	 * selects all entries. It then scrolls to the first selected entry. The model's entries must
	 * be Strings for the cast.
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
	 * Opens the subject chooser with three lists: all study subjects, the distinct USUBJIDs still
	 * visible in the current view, and those in the user's selected rows as a preselection. The
	 * chosen subjects become an IN or NOT IN filter on the current table or, if requested, on
	 * every tab. They are also stored in options as the currently filtered subjects. An empty
	 * choice returns early and leaves all tables and options unchanged.
	 */
	private void createUsubjidFiltering (int selectedTabIndex) {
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
			// getTableValueAt reads through the view, matching selectedRows, which are view
			// indexes. Duplicates are skipped, so a subject with many selected rows appears once.
			String selectedUsubjId = getTableValueAt (currentTable, selectedRows[i], "USUBJID");
			if (selectedUsubjId != null && !isInVector(selectedUsubjIdVector, selectedUsubjId)) selectedUsubjIdVector.add(selectedUsubjId);
		}
		
		int usubjIdColumn = -1;
		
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
		if (newSelectedUsubjIdVector == null || newSelectedUsubjIdVector.size() == 0) return;
		
		boolean applyToAllDatasets = chooser.isApplyToAllDatasets();
		
		// Applying to all tabs passes reportWhenEmpty as false. A table in which none of the
		// subjects occur then keeps the empty filter rather than being rolled back, and tables
		// without USUBJID are skipped.
		if (applyToAllDatasets) {
			for (int i=0; i < tabbedPane.getTabCount(); i++) {
				createUsubjidFilteringForTable (i, newSelectedUsubjIdVector, isNegation, false);
			}
		} else {
			createUsubjidFilteringForTable (selectedTabIndex, newSelectedUsubjIdVector, isNegation, true);
		}
		options.setCurrentlyFilteredSubjectsVector(newSelectedUsubjIdVector);
	}
	
	/**
	 * Filters one tab on exact USUBJID membership, inverted for negation, ANDed with that tab's
	 * current filter. A table without a USUBJID column returns unchanged. When reportWhenEmpty is
	 * false, an empty result is kept and recorded in the stack and descriptions like any other.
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
      	if (filterColumn < 0) return;
			  
      	// RowFilter.Entry.getValue takes a model column index, so the view index found above is
      	// converted; after a column drag the two differ.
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
		if (numRowsResult == 0 && reportWhenEmpty) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(),
			    message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, tableIndex);
		} else {
			rowFilterStackVector.elementAt(tableIndex).add(filter); 
			
			// Example: subjects S1 and S2 with negation give USUBJID NOT IN [S1,S2].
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

        
	/**
	 * Keeps rows whose chosen --DTC value lies after, or on or before, the subject's DM reference
	 * date of the chosen kind. Each check below warns and returns on failure, in this order. A DM
	 * or ADSL table must be loaded, and the current table needs USUBJID and at least one column
	 * ending in DTC. The chooser must not be cancelled and must return both variables, and the DM
	 * variable must exist as a DM column. The reference date itself is taken from
	 * subjectInformationHashMap, not from the DM table.
	 */
	private void createSubjectDMEventDateFiltering(int selectedTabIndex) {
		// Search the loaded tables for the DM or ADSL table
		int dmTableIndex=-1;
		for (int i=0;i<tableVector.size();i++) {
			JTable table=tableVector.elementAt(i);
			if (table.getName().equals("DM") || table.getName().equals("ADSL")) {
				dmTableIndex=i;
				break;
			}
		}
		if (dmTableIndex<0) {
			String tableName="DM";
			if (options.getSelectedStandard().equals("ADaM")) {
				tableName="ADSL";
			}
			String message="The "+tableName+" table was not loaded";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		JTable selectedTable=(JTable) tableVector.elementAt(selectedTabIndex);
		JTable dmTable=(JTable) tableVector.elementAt(dmTableIndex);
		// Check if the selected table has a USUBJID columns
		int usubjidColumn=-1;
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn=i;
				break;
			}
		}
		if (usubjidColumn<0) {
			String message="The current dataset does not have a USUBJID variable column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;			
		}
		// Converted once, outside the filter, because the entry passed to include is indexed by
		// model column.
		final int usubjidColumnFinal=selectedTable.convertColumnIndexToModel(usubjidColumn);
		// Check if the select table possesses any date/time columns
		Vector<Integer> dtcColumnsIndex=new Vector<Integer>();
		Vector<String> dtcColumns=new Vector<String>();
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).endsWith("DTC")) {
				dtcColumnsIndex.add(new Integer(i));
				dtcColumns.add(selectedTable.getColumnName(i));
			}
		}
		if (dtcColumnsIndex.size()==0) {
			String message="The current column does not have any date/time columns";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;			
		}
		SubjectDMEventDateFilterChooser chooser=new SubjectDMEventDateFilterChooser(dtcColumns);
		if (chooser.isUserCancelled()) {
			return;
		}
		String dmField=chooser.getDMVariableSelected();
		String currVarField=chooser.getCurrentTableVariableSelected();
		final boolean isDateAfterSelection=chooser.isDateAfterSelection();
		if (dmField==null || currVarField==null) {
			String message="Please provide both a variable from the DM table as a variable from the current table";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		int s=-1;
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).equals(currVarField)) {
				s=i;
				break;
			}
		}
		final int selectedDTCColumn=s;
		int d=-1;
		for (int i=0;i<dmTable.getColumnCount();i++) {
			if (dmTable.getColumnName(i).equals(dmField)) {
				d=i;
				break;
			}
		}
		final int dmColumn=d;
		if (dmColumn<0) {
			String message="The variable "+dmField+" is not present in the DM dataset";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		RowFilter<Object, Object> oldFilter=rowFilterVector.elementAt(selectedTabIndex);
		// Filter the table
		final String columnName=selectedTable.getColumnName(selectedDTCColumn);
		final int filterColumnModel=selectedTable.convertColumnIndexToModel(selectedDTCColumn);
		filter=new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue usubjidValue=(SDTMVariableASCIIValue) entry.getValue(usubjidColumnFinal);
				SDTMVariableASCIIValue dtcValue=(SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				if (dtcValue==null || dtcValue.toString()==null) return false;
				// Subjects absent from the map are dropped, as are rows whose entry has no
				// USUBJID.
				SubjectInformation si=subjectInformationHashMap.get(usubjidValue.toString());
				if (si==null || si.getUsubjid()==null) {
					return false;
				}
				String dmDateString=null;
				// Only RFSTDTC, RFXSTDTC, RFICDTC, RFENDTC and RFXENDTC are mapped. Any other DM
				// variable leaves dmDateString null, and the row is excluded.
				if (dmField.equals("RFSTDTC")) {
					dmDateString=si.getRfstdtc();
				} else if (dmField.equalsIgnoreCase("RFXSTDTC")) {
					dmDateString=si.getRfxstdtc();
				}  else if (dmField.equals("RFICDTC")) {
					dmDateString=si.getRficdtc();
				} else if (dmField.equals("RFENDTC")) {
					dmDateString=si.getRfendtc();
				} else if (dmField.equals("RFXENDTC")) {
					dmDateString=si.getRfxendtc();
				}
				String dtcString=dtcValue.toString();
				if (dmDateString==null || dtcString==null) {
					return false;
				}
				Date dmDate=null;
				try {
					// Parsing tries the datetime pattern first and the date pattern second. The
					// second succeeds on any value starting with yyyy-MM-dd, so a time part
					// without ',SSS' is dropped and the value is compared as midnight.
					dmDate=ISO8601DATEFORMAT_DATETIME.parse((String) dmDateString);
				} catch (ParseException e) {
					// Ignore this error, it will fail if only the date part is present, what is normal!
				}
				if (dmDate==null) {
					try {
						dmDate=ISO8601DATEFORMAT_DATE.parse((String) dmDateString);
					} catch (ParseException e) {
						// Ignore this error, it will fail for certain values, so this behaviour is normal!
					}
				}
				Date dtcDate=null;
				try {
					dtcDate=ISO8601DATEFORMAT_DATETIME.parse((String) dtcString);
				} catch (ParseException e) {
					// Ignore this error, it will fail if only the date part is present, what is normal!
				}
				if (dtcDate==null) {
					try {
						dtcDate=ISO8601DATEFORMAT_DATE.parse(dtcString);
					} catch (Exception e) {
						// Ignore this error, it will fail for certain values, so this behaviour is normal!
					}
				}
				// Example with AFTER and RFSTDTC 2012-03-15: 2012-03-16 is kept but 2012-03-15
				// itself is not, because after is strict. With BEFORE/ON, 2012-03-15 is kept.
				if (dtcDate!=null && dmDate!=null) {
					if (isDateAfterSelection) {
						if (dtcDate.after(dmDate)) {
							return true;
						} else {
							return false;
						}
					} else { // interested in dates BEFORE or ON the DM dates
						if (dtcDate.after(dmDate)) {
							return false;
						} else {
							return true;
						}
					}
				} // Try partial dates
				else {
					// Reached when either value could not be parsed, typically a partial date such
					// as 2012-03. Examples against 2012-03-15: 2012-02 compares lower (-1) and is
					// kept only for BEFORE/ON. 2012-04 compares higher (+1) and is kept only for
					// AFTER. 2012-03 matches on the shared prefix, gives 0, and is excluded in
					// both modes.
					int comp=comparePartialDates(dtcString, dmDateString);
					if (comp<0) {
						if (isDateAfterSelection) {
							return false;
						} else {
							return true;
						}
					} else if (comp>0) {
						if (isDateAfterSelection) {
							return true;
						} else {
							return false;
						}
					} else { // comp==0
						return false;
					}
				}
			}
		};
		if (rowFilterVector.elementAt(selectedTabIndex)!=null) {
			List<RowFilter<Object, Object>> filters=new ArrayList<RowFilter<Object, Object>>();
			RowFilter<Object, Object> compoundRowFilter=null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.andFilter(filters);
			} catch (Exception exception) {
				return;
			}
			filter=compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult=sorter.getViewRowCount();
		if (numRowsResult==0) {
			String message="<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			// Add description to the list
			String description=columnName;
			if (isDateAfterSelection) {
				description+=" AFTER ";
			} else {
				description+=" BEFORE/ON ";
			}
			// Description example: AESTDTC AFTER RFSTDTC.
			description+=dmField;
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	/**
	 * Asks for the sexes to keep. They are applied to the current tab, or, when the chooser asks
	 * for all tables, to every table in tableVector without warnings.
	 */
	private void createSubjectSexFiltering() {
		SexFilterChooser chooser=new SexFilterChooser();
		if (chooser.isUserCancelled()) {
			return;
		}
		Vector<String> selectedSubjectSexChoices=chooser.getSelectedSubjectSexes();
		boolean applyToAllTables=chooser.isApplyToAllTables();
		if (applyToAllTables) {
			for (int i=0;i<tableVector.size();i++) {
				createSubjectSexFiltering(i, selectedSubjectSexChoices, false);
			}
		} else {
			createSubjectSexFiltering(tabbedPane.getSelectedIndex(), selectedSubjectSexChoices, true);
		}
	}
	
	/**
	 * Keeps rows whose subject's sex is one of the chosen values, looking the subject up in
	 * subjectInformationHashMap by the row's USUBJID. Subjects missing from the map, or with no
	 * sex, are dropped. There is no negation mode, so the description is SEX IN [...] or SEX =
	 * value. A table without USUBJID warns only when warnForNoSubjects is set and is otherwise
	 * skipped.
	 */
	private void createSubjectSexFiltering(int selectedTabIndex, Vector<String> selectedSubjectsSexes, boolean warnForNoSubjects) {
		JTable selectedTable=(JTable) tableVector.elementAt(selectedTabIndex);
		// Check if the selected table has a USUBJID columns
		int usubjidColumn=-1;
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn=i;
				break;
			}
		}
		if (usubjidColumn<0) {
			if (warnForNoSubjects) {
				String message="The current dataset does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;			
		}
		final int filterColumnModel=selectedTable.convertColumnIndexToModel(usubjidColumn);
		RowFilter<Object, Object> oldFilter=rowFilterVector.elementAt(selectedTabIndex);
		
		logger.debug("selectedSubjectsSexes = "+selectedSubjectsSexes+" - number of choices = "+selectedSubjectsSexes.size());
		filter=new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value=(SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				SubjectInformation si=subjectInformationHashMap.get(value.toString());
				if (si!=null && si.getSubjectSex()!=null) {
					if (isInVector(selectedSubjectsSexes, si.getSubjectSex())) {
						return true;
					}
				}
				return false;
			}
		};
		if (rowFilterVector.elementAt(selectedTabIndex)!=null) {
			List<RowFilter<Object, Object>> filters=new ArrayList<RowFilter<Object, Object>>();
			RowFilter<Object, Object> compoundRowFilter=null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.andFilter(filters);
			} catch (Exception exception) {
				return;
			}
			filter=compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult=sorter.getViewRowCount();
		if (numRowsResult==0) {
			String message="<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			// Add description to the list
			String description="SEX";
			if (selectedSubjectsSexes.size()>1) {
				description+=" IN [";
				for (String s:selectedSubjectsSexes) {
					description+=s+",";
				}
				// Remove last character: comma
				description=description.substring(0,description.length()-1);
				// Add ]
				description+="]";
			} else if (selectedSubjectsSexes.size()==1) {
				description+=" = "+selectedSubjectsSexes.elementAt(0);
			}
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	/**
	 * Reads an age range and unit, then applies them to the current tab, or silently to every
	 * table when requested.
	 */
	private void createSubjectAgeFiltering() {
		AgeFilterChooser chooser=new AgeFilterChooser();
		if (chooser.isUserCancelled()) {
			return;
		}
		final int minAge=chooser.getMinAge();
		final int maxAge=chooser.getMaxAge();
		final String ageUnit=chooser.getAgeUnit();
		logger.debug("min age = "+minAge+" - max age = "+maxAge+" - unit = "+ageUnit);
		boolean applyToAllTables=chooser.isApplyToAllTables();
		if (applyToAllTables) {
			for (int i=0;i<tableVector.size();i++) {
				createSubjectAgeFiltering(i, ageUnit, minAge, maxAge, false);
			}
		} else {
			createSubjectAgeFiltering(tabbedPane.getSelectedIndex(), ageUnit, minAge, maxAge, true);
		}
	}
	
	/**
	 * Keeps rows whose subject's age at study start, an ISO 8601 duration string from
	 * SubjectInformation, lies between minAge and maxAge once both sides are converted to hours by
	 * compareDuration. Rows for subjects not in the map are dropped.
	 */
	private void createSubjectAgeFiltering(int selectedTabIndex, String ageUnit, int minAge, int maxAge, boolean warnForNoSubjects) {
		
		
		// Check if the selected table has a USUBJID columns
		JTable table=(JTable) tableVector.elementAt(selectedTabIndex);
		int usubjidColumn=-1;
		for (int i=0;i<table.getColumnCount();i++) {
			if (table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn=i;
				break;
			}
		}
		if (usubjidColumn<0) {
			if (warnForNoSubjects) {
				String message="The current dataset "+tableVector.elementAt(selectedTabIndex).getName()+" does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;			
		}
		RowFilter<Object, Object> oldFilter=rowFilterVector.elementAt(selectedTabIndex);
		logger.debug("min age = "+minAge+" - max age = "+maxAge+" - unit = "+ageUnit);
		final int filterColumnModel=table.convertColumnIndexToModel(usubjidColumn);
		filter=new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value=(SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				String usubjid=value.toString();
				SubjectInformation si=null;
				si=subjectInformationHashMap.get(usubjid);
				
				if (si==null) {
					return false;
				}
				String subjectAgeDuration=si.getAgeAtStudyStart();
				// <= 0 against maxAge and >= 0 against minAge keep both ends inclusive in hour
				// terms. The age string is converted again for each row and for each bound.
				if (compareDuration(subjectAgeDuration, maxAge, ageUnit)<=0
						&& compareDuration(subjectAgeDuration, minAge, ageUnit)>=0) {
					return true;
				}
				return false;
			}
		};
		if (rowFilterVector.elementAt(selectedTabIndex)!=null) {
			List<RowFilter<Object, Object>> filters=new ArrayList<RowFilter<Object, Object>>();
			RowFilter<Object, Object> compoundRowFilter=null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.andFilter(filters);
			} catch (Exception exception) {
				return;
			}
			filter=compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		
		table.setRowSorter(sorter);
		int numRowsResult=sorter.getViewRowCount();
		logger.debug("numRowsResult = "+numRowsResult);
		if (numRowsResult==0) {
			String message="<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			// Add description to the list
			String description="AGE";
			// The description omits a bound that looks unset. A negative minAge gives AGE <= max,
			// and a maxAge of 9999999 or more gives AGE >= min; both comparisons in the filter
			// still run.
			if (minAge>=0 & maxAge<9999999) {
				description+=" BETWEEN "+minAge+" AND "+maxAge+" "+ageUnit;
			} else if (minAge>=0) {
				description+=" >= "+minAge+" "+ageUnit;
			} else {
				description+=" <= "+maxAge+" "+ageUnit;
			}
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	/**
	 *  Compare in the hours-format
	 */
	private int compareDuration(String duration, int value, String unit) {
		// Converts the ISO 8601 duration (PnYnMnWnDTnH) to whole hours and compares it with value
		// expressed in the chosen unit, returning -1, 0 or 1. Each year counts yearInHours, each
		// month yearInHours/12, each week 168 and each day 24. A unit other than Months, Weeks,
		// Days or Hours is treated as years. Minutes and seconds after the T are not counted.
		int yearInHours=8757;
		String durationISO=duration;
		int compare=0;
		String secondDurationUnit="Y";
		if (unit.equals("Months")) {
			secondDurationUnit="M";
		} else if (unit.equals("Weeks")) {
			secondDurationUnit="W";
		} else if (unit.equals("Days")) {
			secondDurationUnit="D";
		} else if (unit.equals("Hours")) {
			secondDurationUnit="H";
		}
		int firstDuration=1;
		// Remove first char: duration char
		if (duration.startsWith("-P")) {
			firstDuration=-1;
			duration=duration.substring(2);
		} else {
			// Strips the leading P so the remaining text starts with the first number.
			duration=duration.substring(1);
		}
		// If it is in years
		int pos=duration.indexOf("Y");
		// The count before "Y" must be a plain integer or the Integer constructor
		// throws NumberFormatException.
		if (pos>-1) {
			// Example P2Y6M: this step adds 2*8757 = 17514, and the month step adds 6*8757/12 =
			// 4378 after integer division. A value of 30 in Months on the other side gives
			// 30*8757/12 = 21892.
			firstDuration+=yearInHours*(new Integer(duration.substring(0, pos))).intValue();
			if (duration.length()>pos+1) {
				duration=duration.substring(pos+1);
			} else {
				duration="";
			}
		}
		int timePos=duration.indexOf("T");
		pos=duration.indexOf("M");
		// An M before any T means months, and an M after T would mean minutes. The timePos test
		// keeps P1DT30M from being read as 30 months.
		if (pos>-1 && (timePos<0 || pos<timePos)) {
			firstDuration+=(yearInHours*(new Integer(duration.substring(0, pos))).intValue())/12;
			duration=duration.substring(pos+1);
		}
		pos=duration.indexOf("W");
		if (pos>-1) {
			firstDuration+=7*24*(new Integer(duration.substring(0, pos))).intValue();
			duration=duration.substring(pos+1);
		}
		pos=duration.indexOf("D");
		if (pos>-1) {
			firstDuration+=24*(new Integer(duration.substring(0, pos))).intValue();
			duration=duration.substring(pos+1);
		}
		if (duration.startsWith("T")) {
			duration=duration.substring(1);
		}
		pos=duration.indexOf("H");
		if (pos>-1) {
			firstDuration+=(new Integer(duration.substring(0, pos))).intValue();
		}
		int secondDuration=0;
		if (secondDurationUnit.equals("Y")) {
			secondDuration=value*yearInHours;
		} else if (secondDurationUnit.equals("M")) {
			secondDuration=(value*yearInHours)/12;
		} else if (secondDurationUnit.equals("W")) {
			secondDuration=value*7*24;
		} else if (secondDurationUnit.equals("D")) {
			secondDuration=value*24;
		} else if (secondDurationUnit.equals("H")) {
			secondDuration=value;
		}
		if (firstDuration<secondDuration) {
			compare=-1;
		} else if (firstDuration==secondDuration) {
			compare=0;
		} else { // (firstDuration>secondDuration)
			compare=1;
		}

		return compare;
	}

	
	/**
	 * Gets the arm codes to choose from. Normally they come from the TA data held in options;
	 * otherwise, after a warning, from the ARMCD and ARM columns of the DM or ADSL table. The
	 * chosen codes filter the current tab, or every table silently when requested, by each
	 * subject's actual arm code.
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
		// null here means the DM fallback also failed; getTrialArmCodeTrialArmNameFromDM has
		// already shown why.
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
				createActualArmFiltering (i,selectedArmCodes,false);
			}
		} else {
			createActualArmFiltering (tabbedPane.getSelectedIndex(),selectedArmCodes,true);
		}
	}
		
	/**
	 * Keeps rows whose subject's ACTARMCD, looked up by USUBJID in subjectInformationHashMap, is
	 * among the chosen codes. Unknown subjects and subjects without an actual arm are dropped.
	 * Description example: ACTARMCD IN [A,B].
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

		// Kept to restore the tab if the arm filter leaves no rows.
		final RowFilter<Object,Object> oldFilter = (RowFilter<Object,Object>)rowFilterVector.elementAt(selectedTableIndex);
		final int filterColumnModel = table.convertColumnIndexToModel(usubjidColumn);

		this.filter = new RowFilter<Object, Object>() {
			public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				String usubjid = value.toString();
				String actArmForUsubjid = null;
				SubjectInformation si = (SubjectInformation)subjectInformationHashMap.get(usubjid);
				if (si==null) return false;
				actArmForUsubjid = si.getActArmCD();

				if (actArmForUsubjid!=null &&isInVector(selectedArmCodes,actArmForUsubjid)) return true;
				else return false;
			}
		};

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

		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);

		int numRowsResult = sorter.getViewRowCount();
		logger.debug("numRowsResult = "+numRowsResult);
		if (numRowsResult==0) {
			String message = "<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {
			this.rowFilterStackVector.elementAt(selectedTableIndex).add(filter);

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
	 * Filters on the first view column whose name is five characters long and ends in CAT, such as
	 * AECAT or LBCAT, so a name like LBSCAT is not chosen. It offers that column's distinct model
	 * values, in model row order, through TopicVariableChooser. Negation keeps rows whose category
	 * was not chosen, including rows that have no category value.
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
		// From here column is a model index, which is what the RowFilter reads and what
		// getUniqueValuesFromTableModel expects.
		column = table.convertColumnIndexToModel(column);

		logger.debug("Filtering on column = "+column);				

		categoryVariableValueVector = getUniqueValuesFromTableModel (table.getModel(),column);
		TopicVariableChooser chooser = new TopicVariableChooser (this.categoryVariableValueVector,table.getModel().getColumnName(column));
		Vector<String> selectedCategories = chooser.getSelectedTopics();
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
	 * Filters on the topic column: the first view column that is an 8-character --TESTCD
	 * (LBTESTCD), a 6-character --TERM (AETERM), a 5-character --TRT (CMTRT) or QNAM. Its distinct
	 * model values are sorted and offered through getMultipleSelections. Only inclusion is
	 * supported, so the description is COLUMN IN [...] or COLUMN = value.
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

		Collections.sort(topicVariableValueVector);

		// Uses the local list dialog rather than a chooser class, which is why topics offer no
		// negation option.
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
	 * Asks whether to clear filters on all tabs or only on the current one. With the two custom
	 * buttons, the first returns YES_OPTION (index 0) and the second NO_OPTION (index 1). Closing
	 * the dialog returns CLOSED_OPTION and changes nothing. Both paths clear the tab tooltips, the
	 * frame title, the filter title and the filtered-subject list in options; that list is cleared
	 * even when only one tab is reset.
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
			this.options.getCurrentlyFilteredSubjectsVector().clear();
			this.parentFrame.setTitle(null);
			this.options.setFilterTitle(null);
			// removeFiltering(i) has already emptied these lists; this pass clears them again and
			// logs the now-empty descriptions.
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
	 * Undoes the last filter on the current tab. Descriptions starting with AGE, SEX or ACTARMCD
	 * belong to filters that may have been applied to all tables at once. For those, the tabs
	 * whose last description has the same text are counted, and the user may undo the filter on
	 * all of them. Any other filter is undone only on this tab, after confirmation. Cancel on the
	 * question changes nothing.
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
		// The stack is non-empty here and the descriptions grow with it, so a last description
		// exists.
		String lastDescription = descriptions[descriptions.length-1];
		if (!lastDescription.startsWith("AGE") && !lastDescription.startsWith("SEX") && !lastDescription.startsWith("ACTARMCD")) {
			removeLastAddedRowFilter (selectedTabIndex,true);
			return;
		}

		// The count includes the current tab, which is why the message says countFilters-1 more
		// tables. Matching is on identical description text, such as AGE BETWEEN 18 AND 65 Years.
		int countFilters = 0;
		for (int i=0;i<rowFilterDescriptionListVector.size();i++) {
			RowFilterDescriptionList descList = (RowFilterDescriptionList)rowFilterDescriptionListVector.elementAt(i);
			String[] filterDescriptionsForThisTable = descList.getDescriptions();
			if (filterDescriptionsForThisTable!=null && filterDescriptionsForThisTable.length>0) {				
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
		if (option==JOptionPane.YES_OPTION) {
			for (int i=0;i<rowFilterDescriptionListVector.size();i++) {
				RowFilterDescriptionList descList = (RowFilterDescriptionList)rowFilterDescriptionListVector.elementAt(i);
				String[] filterDescriptionsForThisTable = descList.getDescriptions();
				if (filterDescriptionsForThisTable!=null && filterDescriptionsForThisTable.length>0) {				
					if (filterDescriptionsForThisTable[filterDescriptionsForThisTable.length-1].equals(lastDescription)) {
						// Passes showMessages as false, so the per-table confirmation and messages
						// are suppressed.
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
	 * Pops the top compound filter for one tab. If the stack becomes empty, the tab is reset with
	 * removeFiltering. Otherwise the new top, already the AND of all earlier filters, is installed
	 * in a fresh sorter and the last description is removed. With showMessages false the emptiness
	 * check and the confirmation are skipped, so callers pass only tabs that have a filter.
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
		// remove(Object) deletes the first equal element. Entries in one stack are separate
		// objects, so this removes the top entry.
		filterList.remove(filterList.get(filterList.size()-1));
		logger.debug("# of filters after removal last one = "+filterList.size());
		if (filterList.size()==0) {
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
	 * this table, and empties its rowFilterStackVector entry.
	 */
	private void removeFiltering (int tableIndex) {
		// The replacement sorter also has no sort keys, so the table returns to model order.
		JTable selectedTable = (JTable)tableVector.elementAt(tableIndex);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(null);
		selectedTable.setRowSorter(sorter);
		rowFilterVector.setElementAt(null, tableIndex);
		rowFilterDescriptionListVector.elementAt(tableIndex).removeAll();
		rowFilterStackVector.elementAt(tableIndex).clear();
	}
	

	
	/**
	 * Lists the current tab's descriptions as a single condition: the first is prefixed with WHERE
	 * and the rest with AND, matching how each filter was ANDed onto the previous one.
	 * replaceSpecialChars escapes < and > so that conditions such as AGE <= 65 Years survive the
	 * HTML label.
	 */
	private void showFilters() {
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		  logger.debug("Now showing the filters for tab index = " + selectedTabIndex);
		  
		  RowFilterDescriptionList list =  rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		  
		  
		  String [] filterDescriptions = list.getDescriptions();
		  
		  if( (filterDescriptions != null) && (filterDescriptions.length != 0) ) {
		    String message = "<html>The following filter is currently implemented:<br/>";
		    int i= 0;
		    for (i= 0; i<filterDescriptions.length; i++) {
		      if(i == 0) {
		        message += "<font color=\"blue\">WHERE</font> " +  replaceSpecialChars(filterDescriptions[i]) + "<br/>" ;
		      } else {
		        message += "<font color=\"red\">AND</font> " + replaceSpecialChars(filterDescriptions[i]) + "<br/>" ;
		      }
		    }
		    JOptionPane.showMessageDialog(null, message);
		  } else {
		    String message = "No filters are currently implemented";
		    JOptionPane.showMessageDialog(null, message);
		  }
		  
		
	}
	
	/**
	 * Selects the previous tab and swaps the current and previous indexes in options, so using it
	 * twice returns to the starting tab. A negative previous index leaves the selection unchanged.
	 */
	private void viewPreviousSelectedTable() {
	  if(options.getPreviousTableIndex() > -1) {
	    int index = tabbedPane.getSelectedIndex();
	    tabbedPane.setSelectedIndex(options.getPreviousTableIndex());
	    options.setCurrentTableIndex(options.getPreviousTableIndex());
	    options.setPreviousTableIndex(index);
	  }
	}
	
	/**
	 * Jumps from a row in the current table to that subject's row in DM, or in ADSL under ADaM.
	 * All selected rows must share one USUBJID. The DM row is searched among the visible DM rows;
	 * it is then selected, scrolled into view and flagged cell by cell as related, and the DM tab
	 * is selected.
	 */
	private void viewRecordInDM() {
		  
	  int selectedTableIndex = tabbedPane.getSelectedIndex();
	  JTable selectedTable = tableVector.elementAt(selectedTableIndex);
	  String tabName = tabbedPane.getTitleAt(selectedTableIndex);
	  
	  if(tabName.equals("DM")) {
	    String message = "You are already inspecting the DM data set";
	    JOptionPane.showMessageDialog(new JFrame(), message);
	    return;
	  }
	  
	  if(options.getSelectedStandard().equals("ADaM")){
	    if(tabName.equals("ADSL")) {
	    String message = "You are already inspecting the ADSL data set";
	    JOptionPane.showMessageDialog(new JFrame(), message);
	    return;
	    }
	  }
	  
	  int usubjidColIndex = -1;
	   
	  for (int i = 0; i < selectedTable.getColumnCount(); i++)
	  {
	    // endsWith accepts any column whose name ends in USUBJID here, while the DM side below
	    // requires the exact name.
	    if( selectedTable.getColumnName(i).endsWith("USUBJID") )
	    {
	      usubjidColIndex = i;
	      break;
	    }
	  }
	   
	  if( usubjidColIndex  < 0) {
	    String message = "This table does not have a USUBJID column";
	    JOptionPane.showMessageDialog(
	      new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    return;
	  }
	  
	  int [] selectedRows = selectedTable.getSelectedRows();
	  if(selectedRows.length == 0) {
	    String message = "Please select a row first";
	    JOptionPane.showMessageDialog(new JFrame(), message);
	    return;
	  }
	  
	  // Reads through the view using view indexes for both row and column, matching
	  // getSelectedRows.
	  String selectedUsubjId = selectedTable.getValueAt(selectedRows[0], usubjidColIndex).toString();
	  
	  if(selectedRows.length > 1) {
	    String [] selectedUsubjIdArray = new String[selectedRows.length];
	    
	    for(int i=0; i<selectedRows.length; i++) {
	      int selectedRow = selectedRows[i];
	      selectedUsubjIdArray[i] =
	        selectedTable.getValueAt(selectedRow, usubjidColIndex).toString();
	    }
	    
	    System.out.println("selectedUsubjIdArray = " + selectedUsubjIdArray);
	    
	    // isOnlyStringInArray is true when all selected rows carry the same USUBJID: three rows of
	    // S1 pass, while S1 and S2 fail.
	    if(!isOnlyStringInArray(selectedUsubjIdArray)){
	      String message = "Please select a single subject first";
	      JOptionPane.showMessageDialog(new JFrame(), message);      
	      return;
	    }
	    selectedUsubjId = selectedUsubjIdArray[0];
	  }
	  
	  logger.debug("selectedUsubjId for toggling to DM = " + selectedUsubjId);
	  
	  JTable dmTable = null;
	  int dmTableIndex = -1;
	  // search the DM table
	  for (int i=0; i<tableVector.size(); i++) {
	    JTable table = tableVector.elementAt(i);
	    // Under ADaM a table named ADSL is taken, but a table named DM is accepted under any
	    // standard, so whichever of the two comes first in tab order wins.
	    if(options.getSelectedStandard().equals("ADaM")){
	      if(table.getName().equals("ADSL")){
	        dmTable = table;
	        dmTableIndex = i;
	        break;
	      }
	    }
	    if(table.getName().equals("DM")) {
	      dmTable = table;
	      dmTableIndex = i;
	      break;
	    }
	  }
	  
	  if( dmTable == null ){
	    String message = "DM table has not been loaded";
	    if(options.getSelectedStandard().equals("ADaM")){
	      message = "ADSL table has not been loaded";
	    }
	    JOptionPane.showMessageDialog(
	      new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    return;
	  }
	  
	 
	  usubjidColIndex = -1;
	   
	  for (int i = 0; i < dmTable.getColumnCount(); i++)
	  {
	    if( dmTable.getColumnName(i).equals("USUBJID") )
	    {
	      usubjidColIndex = i;
	      break;
	    }
	  }
	   
	  if( usubjidColIndex  < 0) {
	    String message = "Could not find a USUBJID column in the DM table";
	    if(options.getSelectedStandard().equals("ADaM")){
	      message = "Could not find a USUBJID column in the ADSL table";
	    }
	    JOptionPane.showMessageDialog(
	    new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    logger.error(message);
	    return;
	  }
	  
	  int row2Select = -1;
	  // getRowCount and getValueAt are view based here, so a subject filtered out of DM is
	  // reported as not found even though DM holds the row.
	  for (int i=0; i<dmTable.getRowCount(); i++) {
	    if(dmTable.getValueAt(i, usubjidColIndex) != null) {
	      if(dmTable.getValueAt(i, usubjidColIndex).toString() != null) {
	        if(dmTable.getValueAt(i, usubjidColIndex).toString().equals(selectedUsubjId)) {
	          row2Select = i;
	          break;
	        }
	      }     
	    }
	  }
	  
	  if(row2Select > -1) {
	    // clear previously made relationships
	    cleanRelationShipsSuppqual(dmTable);
	    // Only visible DM cells were cleared just above. The relationship flag is then set on each
	    // cell of the found row, read through the view.
	    dmTable.setRowSelectionInterval(row2Select, row2Select);
	    scrollToRowInJTable(dmTable, row2Select, 30);
	    for (int i=0; i< dmTable.getColumnCount(); i++) {
	      SDTMVariableASCIIValue variableValue = 
	        (SDTMVariableASCIIValue) dmTable.getValueAt(row2Select, i);
	      variableValue.setIsInRelationShip(true);
	    }
	    tabbedPane.setSelectedIndex(dmTableIndex);
	  } else {
	    String message = "<html>Subject <font color=\"blue\">" + selectedUsubjId + "</font> ";
	    message += "could not be found in the current view of the DM table";
	    JOptionPane.showMessageDialog(
	    new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	  }
	}
	
	/**
	 * From a selected RELREC, MB or MS row, collects the visible rows of the same table that share
	 * its link id (RELID, MBGRPID or MSGRPID) and its USUBJID. It turns each into a RelatedRecord
	 * and has findRelRecords highlight the matching rows across all tables. For MB and MS the
	 * related side is the other domain. RELREC results are listed in a dialog, while MB and MS
	 * results prompt the user to open the other tab.
	 */
	private void createRelRecViewing() {
	  
	  logger.info("Starting searching for related records (RELREC)");
	  
	  int selectedTableIndex = tabbedPane.getSelectedIndex();
	  JTable selectedTable = tableVector.elementAt(selectedTableIndex);
	  String tabName = tabbedPane.getTitleAt(selectedTableIndex);
	  logger.debug("tabName = " + tabName);
	  
	  if( !tabName.equals("RELREC") && !tabName.startsWith("MB") && !tabName.startsWith("MS") ) {
	    showInvalidRelRecSelection();
	    return;
	  }
	  
	  // getSelectedRow returns the lowest selected view row, so with several rows selected only
	  // that one is followed.
	  int selectedRow = selectedTable.getSelectedRow();
	  if(selectedRow == -1) {
	    JOptionPane.showMessageDialog(
	    new JFrame(), "Please select a row first");
	    return;
	  }
	  
	  
	  int relIdColumn = getColumnIndexFromColumnName(selectedTable, "RELID");
	  
	  if(tabName.startsWith("MB")) {
	    // an MB record uses MBGRPID in place of the RELID
	    relIdColumn = getColumnIndexFromColumnName(selectedTable, "MBGRPID");
	  }
	  
	  if(tabName.startsWith("MS")) {
	    // an MS record uses MSGRPID in place of the RELID
	    relIdColumn = getColumnIndexFromColumnName(selectedTable, "MSGRPID");
	  }
	  
	  int usubjidColumn = getColumnIndexFromColumnName(selectedTable, "USUBJID");
	  logger.debug("relIdColumn = " + relIdColumn);
	  
	  if(relIdColumn == -1) {
	    JOptionPane.showMessageDialog(
	    new JFrame(), "This RELREC table does not seem to have a RELID column!", "Warning", JOptionPane.WARNING_MESSAGE);
	    logger.warn("The RELREC table does not seem to have a RELID column!");
	    return;
	  }
	  
	  if(usubjidColumn == -1) {
	    
	    JOptionPane.showMessageDialog(
	    
	    new JFrame(), 
	      (
	        "Dataset Relationships are not yet supported"
	      ), 
	      
	      "Warning", JOptionPane.WARNING_MESSAGE);
	    logger.warn("The " + tabName + " table does not seem to have a USUBJID column - Dataset Relationships are not yet supported");
	    
	    return;
	  }
	  
	  // Both reads use the view row and view column indexes together, so they follow column
	  // reordering.
	  String selectedRelId = selectedTable.getValueAt(selectedRow, relIdColumn).toString();
	  String selectedUsubjId = selectedTable.getValueAt(selectedRow, usubjidColumn).toString();

	  logger.debug("selectedRelId = " + selectedRelId); 
	  
	  Vector<RelatedRecord> relrecordsVector = new Vector<RelatedRecord>();
	  
	  // Collect the related records in the RELREC
	  for(int i=0; i<selectedTable.getRowCount(); i++) {
	    String studyId= null;
	    String domain = null;
	    String usubjid  = null;
	    String idVar  = null;
	    String idVarVal  = null;
	    String relType  = null;
	    String relId  = null;
	    if(selectedTable.getValueAt(i, relIdColumn) != null) {
	      if(selectedTable.getValueAt(i, relIdColumn).toString() != null) {
	        if(selectedTable.getValueAt(i, relIdColumn).toString().equals(selectedRelId)) {
	          if(selectedTable.getValueAt(i, usubjidColumn) != null) {
	            if(selectedTable.getValueAt(i, usubjidColumn).toString().equals(selectedUsubjId)) {
	              studyId = getValueFromTable(selectedTable, i, "STUDYID");
	              domain = getValueFromTable(selectedTable, i, "RDOMAIN");
	              usubjid = getValueFromTable(selectedTable, i, "USUBJID");
	              idVar = getValueFromTable(selectedTable, i, "IDVAR");
	              idVarVal = getValueFromTable(selectedTable, i, "IDVARVAL");
	              relType = getValueFromTable(selectedTable, i, "RELTYPE");
	              relId = getValueFromTable(selectedTable, i, "RELID");
	              
	              // Rewrites the record so that findRelRecords searches the partner domain. For
	              // example, an MB row with MBGRPID 3 becomes domain MS, IDVAR MSGRPID and
	              // IDVARVAL 3.
	              if(tabName.equals("MB")) {
	                domain = "MS";
	                idVar = "MSGRPID";
	                idVarVal = getValueFromTable(selectedTable, i, "MBGRPID");
	              }
	              
	              if(tabName.equals("MS")) {
	                domain = "MB";
	                idVar = "MBGRPID";
	                idVarVal = getValueFromTable(selectedTable, i, "MSGRPID");
	              }
	              
	              RelatedRecord rec = new RelatedRecord(studyId, domain, usubjid, idVar, idVarVal, relType, relId);	              
	              relrecordsVector.add(rec);
	            }
	          }
	        }
	      }
	    }
	  }
	  
	  logger.info("# of related records with RELID = " + selectedRelId + " = "
	    + relrecordsVector.size());
	  
	  String relatedIdName = "RELID";
	  
	  String selectedTableName = selectedTable.getName();
	  
	  if(selectedTableName.startsWith("MB")) {
	    relatedIdName = "MSGRPID";
	  } else if(selectedTableName.startsWith("MS")) {
	    relatedIdName = "MBGRPID";
	  }
	  
	  if(selectedTableName.equals("RELREC")) {
	    // Up to 20 records fit in an HTML message; larger sets go to the scrollable text area
	    // below.
	    if((relrecordsVector.size() > 0) && (relrecordsVector.size() < 21)) {
	      String message = "<html>There are <font color=\"red\">" + relrecordsVector.size() + "</font> related records with ";
	      message += relatedIdName + " <font color=\"blue\">'" + selectedRelId + "'</font>:" + "<br/>";
	      for(RelatedRecord rec : relrecordsVector) {
	        String domain = rec.getDomain();
	        // for MB and MS records keep related table in MIND
	        if(selectedTableName.startsWith("MB")){
	          domain = "MS";
	        }
	        if(selectedTableName.startsWith("MS")){
	          domain = "MB";
	        }
	        message += "Domain = " + domain + " - USUBJID = " +
	          rec.getUsubjid() + " - " + rec.getIdVar() + " = " + rec.getIdVarVal() +  "<br/>";
	      }
	      JOptionPane.showMessageDialog(new JFrame(), message);
	      // Show the related records
	      findRelRecords(relrecordsVector);
	    } else if (relrecordsVector.size() > 20) {
	      JTextArea area = new JTextArea();
	      String message = "There are " + relrecordsVector.size() + " related records with RELID " + selectedRelId + "\n\n";
	      for(RelatedRecord rec : relrecordsVector) {
	        message += "Domain = " + rec.getDomain() + " - USUBJID = " +
	          rec.getUsubjid() + " - " + rec.getIdVar() + " = " + rec.getIdVarVal() +  "\n";
	      }
	      area.setText(message);
	      area.setEditable(false);
	      JScrollPane sp = new JScrollPane(area);
	      sp.setPreferredSize( new Dimension( 400, 300 ) );
	      JOptionPane.showMessageDialog(new JFrame(), sp );      
	      
	      // Show the related records
	      findRelRecords(relrecordsVector);
	    } else {
	      String message = "No related records were found for RELID = " + selectedRelId;
	      JOptionPane.showMessageDialog(
	      new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }
	  } else if(selectedTableName.equals("MB") || selectedTableName.equals("MS")) {
	    String relatedTableName = null;
	    
	    if(selectedTableName.equals("MB")){
	      relatedTableName = "MS";
	    }
	    
	    if(selectedTableName.equals("MS")){
	      relatedTableName = "MB";
	    }
	    
	    if(relrecordsVector.size() > 0) {
	      String message = "<html>Please select the '" + relatedTableName + "' tab<br/>";
	      message += "to view the related record with the same " + relatedTableName + "GRPID</html>";
	      
	      JOptionPane.showMessageDialog(new JFrame(), message); 
	      
	      // Set the relationship labels
	      findRelRecords(relrecordsVector);
	    } else {
	      String message = "No related records in the " + relatedTableName + " are present";
	      JOptionPane.showMessageDialog(
	      new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	    }
	  }
	}
	
	/**
	 * Returns the text of the view cell in the first column with the given name, or null when the
	 * table has no such column.
	 */
	private String getValueFromTable(JTable table, int row, String columnName) {
	  for(int j=0; j<table.getColumnCount(); j++) {
	    String table_columnName = table.getColumnName(j);
	    if(table_columnName.equals(columnName)) {
	      return table.getValueAt(row, j).toString();
	    }
	  }
	  return null;
	}
	
	/**
	 * For each tab, clears old highlighting in the model, then tests every model row against every
	 * related record. A row matches when its STUDYID, DOMAIN, USUBJID and its value in the
	 * record's IDVAR column all equal the record's values; a missing column yields null and so no
	 * match. Each cell of a matching row is flagged as related. Visible matches are scrolled to
	 * and selected, so the last match stays selected. Rows hidden by a filter are counted and
	 * reported per table.
	 */
	private void findRelRecords(Vector<RelatedRecord> relrecVector) {
	  // loop over all loaded tables and mark the related records
	  for (int i=0; i< tableVector.size(); i++) {
	    JTable table = tableVector.elementAt(i);
	    
	    String domainFromTab = tabbedPane.getTitleAt(i);
	    TableModel model = table.getModel();
	    
	    // clean old relationships
	    cleanRelationShipsSuppqual(model);
	    
	    Vector<String> invisibleResultRow = new Vector<String>(); 
	    
	    for(RelatedRecord rec : relrecVector) {
	      rec.getRelId();
	      
	      for (int k = 0; k < model.getRowCount(); k++) {
	      
	              String usubjid = this.getTableModelValueAt(model, k, "USUBJID");
	              String domain = this.getTableModelValueAt(model, k, "DOMAIN");
	              String studyId = this.getTableModelValueAt(model, k, "STUDYID");
	              String idvarValue = this.getTableModelValueAt(model, k, rec.getIdVar());
	      
	              boolean isInRelation = false;
	      
	              if( (domain != null) && (studyId != null) && (usubjid != null) && (idvarValue != null) ) {
	                if(studyId.equals(rec.getStudyId())) {
	                  if(domain.equals(rec.getDomain())) {
	                    if(usubjid.equals(rec.getUsubjid())) {
	                      if(idvarValue.equals(rec.getIdVarVal())) {
	                              // Found a match!!!
	      
	                              isInRelation = true; 
	                      }
	                    }
	                  }
	                }
	              }
	      
	              if(isInRelation) {
	                for(int j= 0; j< model.getColumnCount(); j++) {
	                        SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(k, j);
	                        val.setIsInRelationShip(true);
	                        
	                        model.setValueAt(val, k, j);
	                      }
	      
	                      // convert to view row index
	                      int rowInView = table.convertRowIndexToView(k);
	      
	                      if(rowInView > -1) {
	                              scrollToRowInJTable(table, rowInView, 30);
	                              // set selection       
	                              table.setRowSelectionInterval(rowInView, rowInView);
	                      } else {
	                              invisibleResultRow.add("" + k);
	                              logger.debug("Sorry: row is currently not visible");
	                      }
	      
	                    }
	              } // for rows (k)
	      } // relVector (relrecVector)
	      
	      if(invisibleResultRow.size() > 0)  {
	        String message = "" + invisibleResultRow.size() + " result rows are current not visible in table " + domainFromTab;
	        JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);      
	      }
	      } // tableVector.size()
	}
	
	/**
	 * Starts from exactly one selected row in a SUPP-- tab, derives the parent domain from the
	 * title, highlights the parent rows there and switches to that tab. For the generic SUPPQUAL
	 * dataset every table is tried in tab order until one yields a parent. The no-parent message
	 * appears only after the last table fails. Earlier highlighting is cleared in all tables
	 * first.
	 */
	private void findSuppQualParentRecord() {
	  
	  logger.info("Starting searching for parent records (SUPPQUAL)");
	  
	  int selectedIndex = tabbedPane.getSelectedIndex();
	  JTable selectedTable = tableVector.elementAt(selectedIndex);
	  String tabName = tabbedPane.getTitleAt(selectedIndex);
	  if(!tabName.startsWith("SUPP")) {
	    showInvalidSuppQualSelection();
	    return;
	  }
	  
	  // clean the previous relationships
	  for(JTable table : tableVector) {
	    this.cleanRelationShipsSuppqual(table.getModel());
	  }
	  
	  int [] selectedRows = selectedTable.getSelectedRows();
	  
	  if(selectedRows.length == 0 || selectedRows.length > 1) {
	    showInvalidSuppQualSelection();
	    return;
	  } else {
	    int parentDomainIndex = -1;
	    // substring(4) drops the SUPP prefix: SUPPAE gives AE, and SUPPQUAL gives QUAL, which
	    // selects the search over all tables.
	    String parentDomain = tabName.substring(4);
	    int numParentRecords = -1;
	    if(!parentDomain.startsWith("QUAL")){
	      
	      // find the parent domain
	      JTable parentDomainTable = null;
	      
	      for(int i=0; i<tabbedPane.getTabCount(); i++) {
	        String domainFromTab  = tabbedPane.getTitleAt(i);
	        logger.debug("Parent domain = " + parentDomain 
	          + " - domainFromTab = " +domainFromTab);
	        if(parentDomain.equals(domainFromTab)) {
	          parentDomainTable = tableVector.elementAt(i);
	          parentDomainIndex = i;
	          break;
	        }
	      }
	      
	      if(parentDomainTable == null) {
	        String message = "Parent dataset " + parentDomain + " has not been loaded";
	        JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
	        return;
	      } else {
	        // Search the parent record
	        numParentRecords = this.findSuppQualParentRecordSingleTable(selectedTable, parentDomainTable, parentDomain);
	        if( numParentRecords == 0) {
	          this.showNoParentRecordsMessage();
	          return;
	        }
	      }
	    } else {
	      // Search the loaded tables for the parent record
	      for(int i=0; i<tableVector.size(); i++) {	        
	          JTable table = tableVector.elementAt(i);
	          
	          numParentRecords = this.findSuppQualParentRecordSingleTable(selectedTable, table, parentDomain);	          
	          if(numParentRecords <= 0) {
	            if(i == tableVector.size()-1) {
	              this.showNoParentRecordsMessage();
	              return;
	            }
	          } else {
	            parentDomainIndex = i;
	            break;
	          }
	        }	      
	      }
	      
	     if(parentDomainIndex > -1) {
	        tabbedPane.setSelectedIndex(parentDomainIndex);
	     }
	    
	  }
	  
	}
	
	private void showNoParentRecordsMessage() {
	  String message = "<html>No parent records could be found for this Supplemental Qualifier record.<br/>"
	                  + "The parent records may have not been loaded (e.g. filtered out) in the parent domain</html>";
	  JOptionPane.showMessageDialog(new JFrame(), message);
	
	}
	
	
	/**
	 * Search for a record in the related parent domain for this supplemental qualifier row.
	 */
	private int findSuppQualParentRecordSingleTable(JTable suppqualTable, JTable table, String datasetName) {
		// Reads STUDYID, RDOMAIN, USUBJID, IDVAR and IDVARVAL from the selected SUPP row, then
		// scans every model row of the candidate table. A row is a parent when its STUDYID, DOMAIN
		// and USUBJID match and one of two cases holds. Either IDVAR is null and RDOMAIN is DM, or
		// the row's value in the IDVAR column equals IDVARVAL. For example, IDVAR AESEQ with
		// IDVARVAL 3 picks the AE row whose AESEQ is 3. Returns the number of parents highlighted.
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

						int rowInView = table.convertRowIndexToView(i);
						if (rowInView > -1) {	
							scrollToRowInJTable(table, rowInView, 30);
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

			// The count dialog can be switched off in the settings, but the not-visible warning
			// below is shown regardless.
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
		JTable selectedTable = tableVector.elementAt(selectedIndex);
		String tabName = tabbedPane.getTitleAt(selectedIndex);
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
		// Exactly one selected row is required; none and several both show the same warning.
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

		// Three routes. RDOMAIN set (not DM) without IDVAR highlights every row of that subject in
		// the tab titled exactly RDOMAIN. RDOMAIN set with IDVAR also matches IDVARVAL and
		// searches the first tab whose title starts with RDOMAIN. RDOMAIN null or DM falls through
		// to the DM search at the end.
		if (rdomain != null && !rdomain.equals("DM")) {
			// this case is in case of a comment in another domain
			if (idvar == null) {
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
				for (int i=0; i<relatedDomainTable.getModel().getRowCount(); i++) {
					TableModel model = relatedDomainTable.getModel();
					String studyIdParent = getTableModelValueAt(model, i, "STUDYID");
					String usubjIdParent = getTableModelValueAt(model, i, "USUBJID");
					String domainParent = getTableModelValueAt(model, i, "DOMAIN");
					
					

					// Without IDVAR a comment is tied to the subject as a whole in that domain, so
					// all of the subject's rows match.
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

				// This route honours the skip setting for its count dialog, while the IDVAR route
				// below shows its count whenever at least one row matches.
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
				
				tabbedPane.setSelectedIndex(relatedTabIndex);
				return;
			}

			logger.info("CO: looping over all tables - general case - RDOMAIN = " +  rdomain );

			int relatedTabIndex = -1;
			// loop over all tables to find rdomain
			for (int i=0; i<tableVector.size(); i++) {
				// Cleared per table because the hidden-row count is reported per table.
				invisibleResultRows.clear();
				JTable table = tableVector.elementAt(i);
				TableModel model = table.getModel();

				String datasetName = tabbedPane.getTitleAt(i);

				// tabbed name starts with DOMAIN name
				if (datasetName.startsWith(rdomain)) {
					// Only the first tab whose title starts with RDOMAIN is searched, even if it
					// has no matching row, because the loop breaks after it.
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

					relatedTabIndex = i;

					table.updateUI();
					break;
				} // if (datasetName.startsWith(rdomain)) 
			} // for table

			// The tab switch happens whenever a matching title was found, even with zero matching
			// rows.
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
			// Only a null RDOMAIN gets this notice; RDOMAIN DM goes straight to the DM search.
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




	
	

	/**
	 * Highlights every DM model row that has the comment's STUDYID and USUBJID and whose DOMAIN is
	 * DM, selecting the visible ones. The count dialog here is shown regardless of the skip
	 * setting.
	 */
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
		// Returns the text of columnName in the first DM row whose USUBJID equals usubjid. It
		// returns null when DM is not loaded, has no such column, or holds no such subject; the
		// first two cases also show a warning. The time span chart uses it to take RFENDTC and
		// RFSTDTC.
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
		// View-based variant: only rows passing the current filter are cleared, then the table
		// repaints.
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
		// Model-based variant used before new searches. It clears every row, including rows
		// filtered out, and leaves repainting to the caller.
		for (int row=0; row < model.getRowCount(); row++) {
			for (int col=0; col<model.getColumnCount(); col++) {
				SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(row, col);
				val.setIsInRelationShip(false);	
				model.setValueAt(val, row, col);
			}
		}
	}


	
	/**
	 * SearchPanel does the searching on the table it is given; the dialog only hosts it, modally.
	 */
	private void searchInTable(JTable selectedTable) {
		SearchPanel sp = new SearchPanel(selectedTable);
		JOptionPane.showMessageDialog(
				new JFrame(),  sp, "Search", JOptionPane.INFORMATION_MESSAGE);
		
	}
	
	
	/**
	 * Finds the model row whose first cell carries the given sequence number, stopping at the
	 * first match. If that row is hidden by the filter, the search still stops there and reports
	 * not found. Otherwise the whole row is selected across all columns and scrolled into view.
	 * Any earlier selection is cleared first.
	 */
	private void searchRecordInTable(JTable selectedTable) {
		SearchRecordInTablePanel panel = new SearchRecordInTablePanel();
		int option = JOptionPane.showConfirmDialog(
				new JFrame(),  panel, "Search Record by record number", JOptionPane.OK_CANCEL_OPTION);

		if (option != JOptionPane.OK_OPTION) return;
		
		
		int recordNumberToFind = panel.getRecordNumber();
		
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
	
	
	/**
	 * Applies the settings dialog on OK. Apart from changeSettings, only a changed font size needs
	 * work here. The new size goes to the renderer of each column of each table, to the header
	 * font, and to the row height at four thirds of the point size; for example, 12 gives 16 and
	 * 14 gives 18 by integer division. Each column's renderer must be an SDTMTableCellRenderer for
	 * the cast.
	 */
	private void changeOptionsSettings() {
		TableOptionsSettingsPanel tableSettings = new TableOptionsSettingsPanel();
		int option = JOptionPane.showConfirmDialog(
				new JFrame(),  tableSettings, "Table settings", JOptionPane.OK_CANCEL_OPTION);

		if (option != JOptionPane.OK_OPTION) return;
		
		// Other settings are applied here before the font-size check, so they take effect even
		// when the size is unchanged.
		tableSettings.changeSettings(); // update options
		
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
	
	
	/**
	 * Lets the user pick a new tab order, then re-adds the tab components in that order. It
	 * rebuilds tableVector and the three per-tab filter vectors in the same order, so tab i, table
	 * i and its filter state stay aligned. Titles are the keys between the old and new order, so
	 * they are treated as unique. A null order means the user cancelled and nothing moves.
	 */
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
		
		// The components are captured before re-adding begins, since re-adding shifts the tab
		// indexes.
		Component [] oldTabs = new Component[numTabs];
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			oldTabs[i] = tabbedPane.getComponentAt(i);
		}
		
		Vector<JTable> tableVectorNew = new Vector<JTable>();
		Vector<RowFilter<Object, Object>> rowFilterVectorNew = new Vector<RowFilter<Object, Object>>();
		Vector<List <RowFilter<Object, Object>>> rowFilterStackVectorNew = new Vector<List <RowFilter<Object, Object>>>();
		Vector<RowFilterDescriptionList> rowFilterDescriptionListVectorNew = new Vector<RowFilterDescriptionList>();
		// loop over all tabs in the new order; re-adding a tab moves it to the end
		for (String newtabName : newTabOrder) {
			for (int j=0; j<tabNames.length; j++) {
				if (newtabName.equals(tabNames[j])) {
					
					// newtab has been found: add this tab
					tabbedPane.add(newtabName, oldTabs[j]);
					
					tableVectorNew.add(tableVector.elementAt(j));
					rowFilterVectorNew.add(rowFilterVector.elementAt(j));
					rowFilterStackVectorNew.add(rowFilterStackVector.elementAt(j));
					rowFilterDescriptionListVectorNew.add(rowFilterDescriptionListVector.elementAt(j));
				}
			}
		}
		tableVector = tableVectorNew;
		rowFilterVector = rowFilterVectorNew;
		rowFilterStackVector = rowFilterStackVectorNew;
		rowFilterDescriptionListVector = rowFilterDescriptionListVectorNew;
		
	}

	/**
	 * 
	 * A JTabbedPane can contain multiple JTables 
	 *
	 */

	/**
	 * Export data set as text file
	 */
	public void exportDataSetAsTextFile(){

		// Exports the whole model, including rows hidden by filters, in model column order. Labels
		// come from the first definition with the same variable name in any domain; a column
		// without one exports an empty label.
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTab);
		SAXTableCreator tableModel = (SAXTableCreator)table.getModel();

		int nRow = tableModel.getRowCount();
		int nCol = tableModel.getColumnCount();
		String[][] tableData = new String[nRow][nCol];

		for (int i=0;i<nRow;i++){
			for (int j=0;j<nCol;j++){
				// Each model cell must be an SDTMVariableASCIIValue for this cast, and the model
				// must be a SAXTableCreator for the one above.
				tableData[i][j] = ((SDTMVariableASCIIValue)tableModel.getValueAt(i,j)).toString(); 
			}
		}

		String[] variableNames = new String[tableModel.getColumnCount()];
		String[] variableLabels = new String[tableModel.getColumnCount()];

		for (int i=0;i<tableModel.getColumnCount();i++){
			variableNames[i] = tableModel.getColumnName(i);
		}

		for (int i=0;i<variableNames.length;i++){
			for (SDTMVariableDefinition def:sdtmVariables){
				if (def.getName().equals(variableNames[i])){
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
		writeTextFile(tableData,csvFileLocation,delimiter,addVariableNames,addVariableLabels,textQualifier,variableNames,variableLabels);
	}
	/**
	 * Writes optional name and label header lines, then one delimited line per row. A field
	 * containing the delimiter is wrapped in single quotes. Otherwise, when a text qualifier is
	 * set, a field containing a space is wrapped in it. For example, with delimiter , and
	 * qualifier " the values A,B and HEAD ACHE become 'A,B' and "HEAD ACHE". Labels can receive
	 * both wrappings and need more than one character for the qualifier. An existing file is
	 * overwritten only after Yes.
	 */
	private void writeTextFile(String[][] tableData, String textFileLocation, String delimiter, boolean addVariableNames, boolean addVariableLabels, String textQuailifer, String[] variableNames, String[] variableLabels){

		File f = new File(textFileLocation);

		if(f.exists()){
			String message = "File " + f.getName() + " already exists - Overwrite?";
			int option = JOptionPane.showConfirmDialog(new JFrame("File already exists"), message, "Warning", JOptionPane.YES_NO_OPTION);
			if (option!=JOptionPane.YES_OPTION){
				return;
			}
		}

		FileWriter fstream = null;
		try {
			// FileWriter uses the platform default encoding. A failure to open the file is only
			// logged, and the user sees no message.
			fstream = new FileWriter(textFileLocation);
		} 
		catch (Exception e) {//Catch exception if any
			logger.error("Could not create a stream for file = " + textFileLocation);
			return;
		}
		BufferedWriter out = new BufferedWriter(fstream);

		String line = "";
		if (addVariableNames){

			for (int i=0;i<variableNames.length;i++){
				line += variableNames[i];
				if (i!=variableNames.length-1){
					line+=delimiter;
				}
			}
			writeLineToBufferedWriter(out,line);
		}

		if (addVariableLabels){
			line = "";
			for (int i=0;i<variableLabels.length;i++){
				String label = variableLabels[i];
				if (label == null){
					label = "";
				}
				if (label.contains(delimiter)){
					label = "'" + label + "'";
				}				
				if (textQuailifer!=null && label.length()>1 && label.contains(" ")){
					label = textQuailifer + label + textQuailifer;
				}
				line+=label;
				if (i!=variableLabels.length-1){
					line+=delimiter;
				}
			}			
			writeLineToBufferedWriter(out,line);
		}

		for (int i=0;i<tableData.length;i++){
			String[] rowData = tableData[i];
			line = "";
			for (int j=0;j<rowData.length;j++){
				String text = rowData[j];
				if (text == null){
					text = "";
				}
				if (text.contains(delimiter)){
					text = "'" + text + "'";
				}
				else if (textQuailifer!=null && text.contains(" ")){
					text = textQuailifer + text + textQuailifer;
				}
				line+=text;
				if (j!=rowData.length-1){
					line+=delimiter;
				}
			}
			writeLineToBufferedWriter(out,line);

		}		

		// The success message depends only on close succeeding. Per-line write failures are logged
		// by writeLineToBufferedWriter and do not stop the export.
		try {
			out.close();			
			String message = "Data successfully written to file "+ f.getName();
			JOptionPane.showMessageDialog( new JFrame(), message );
		} 
		catch (IOException ioe) {
			logger.error("Could not close BufferedWriter");
		}	

	}
	/**
	 * Appends the platform line separator, so a file written on Windows ends its lines with CR LF.
	 */
	private void writeLineToBufferedWriter(BufferedWriter out,String line){
		try {
			out.write(line + System.getProperty("line.separator"));
		} catch (IOException ioe) {
			logger.error("Could not write to BufferedWriter - line = " + line);
		}

	}

	/**
	 * Exports what the table shows: the visible rows in view order and the columns in their
	 * current on-screen order.
	 */
	public void exportTableViewAsTextFile(){
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTab);

		String[][] tableData = new String[table.getRowCount()][table.getColumnCount()];
		for (int i=0;i<table.getRowCount();i++){
			for (int j=0;j<table.getColumnCount();j++){
				tableData[i][j] = table.getValueAt(i,j).toString(); 
			}
		}

		String[] variableNames = new String[table.getColumnCount()];
		String[] variableLabels = new String[table.getColumnCount()];

		for (int i=0;i<table.getColumnCount();i++){
			variableNames[i] = table.getColumnName(i);
		}

		for (int i=0;i<variableNames.length;i++){
			for (SDTMVariableDefinition def:sdtmVariables){
				if (def.getName().equals(variableNames[i])){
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

		writeTextFile(tableData,csvFileLocation,delimiter,addVariableNames,addVariableLabels,textQualifier,variableNames,variableLabels);

	}
	/**
	 * Exports the block formed by the selected rows and the selected columns, both as view
	 * indexes, so every selected row and column pair is written.
	 */
	public void exportSelectedCellsAsTextFile(){
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTab);

		int selectedColumnCount = table.getSelectedColumnCount();
		int selectedRowCount = table.getSelectedRowCount();
		int[] selectedRows = table.getSelectedRows();		
		int[] selectedColumns = table.getSelectedColumns();

		// With no selected row or column there is nothing to write, so the export dialog is not
		// opened.
		if (selectedRows.length<1 || selectedColumns.length<1){
			String message =  "No data was selected";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		String[] variableNames = new String[selectedColumnCount];
		for (int i=0;i<selectedColumns.length;i++){
			variableNames[i] = "";
			for (int j=0;j<table.getColumnCount();j++){
				if (selectedColumns[i]==j){
					variableNames[i] = table.getColumnName(j);					
				}
			}
		}

		String[] variableLabels = new String[selectedColumnCount];
		for (int j=0;j<variableNames.length;j++){			
			for (SDTMVariableDefinition def:sdtmVariables){
				if (def.getName().equals(variableNames[j])){
					variableLabels[j] = def.getDefLabel();
					System.out.println("i = "+j+" - label = "+variableLabels[j]);
					break;
				}
			}
		}

		// The dimensions come from the selection counts, which match the lengths of the index
		// arrays used to fill it.
		String[][] tableData = new String[selectedRowCount][selectedColumnCount];		

		for (int i=0;i<selectedRows.length;i++){
			int selectedRow = selectedRows[i];
			for (int j=0;j<selectedColumns.length;j++){
				int selectedColumn = selectedColumns[j];					
				tableData[i][j] = table.getValueAt(selectedRow,selectedColumn).toString(); 
			}				
		}

		TextFileExportDialog dialog = new TextFileExportDialog();
		boolean addVariableNames = dialog.isAddVariableNames();
		boolean addVariableLabels = dialog.isAddVariableLabels();
		String textQualifier = dialog.getTextQualifier();		
		String delimiter = dialog.getDelimiter();
		String csvFileLocation = dialog.getFileLocation();

		writeTextFile(tableData,csvFileLocation,delimiter,addVariableNames,addVariableLabels,textQualifier,variableNames,variableLabels);

	}

	/**
	 * Get column number of the USUBJID column (if any). if no USUBJID column exists, this method will return -1
	 * @param table
	 * @return int: index of USUBJID column. If no USUBJID column exists, -1 will be returned
	 */
	private int getUsubjIdColumn(JTable table){
		int usubjIdColumn = -1;
		for(int i=0;i<table.getColumnCount();i++){
			String columnName = table.getColumnName(i);
			if (columnName.equals("USUBJID")){
				usubjIdColumn = i;
				break;
			}
		}		
		return usubjIdColumn;
	}

	/**
	 * Returns the first view column with exactly this name, or -1.
	 */
	private int getColumnIndexFromColumnName(JTable table, String columnName){
		int columnIndex = -1;
		for (int i=0;i<table.getColumnCount();i++){
			if (table.getColumnName(i).equals(columnName)){
				return i;
			}
		}
		return columnIndex;
	}
	private void viewMetaData(JTable table){
		throw new Error("Unresolved compilation problem: \n\tThe constructor MetaDataViewer(SDTMVariableDefinition, String) is undefined\n");
	}
	private void viewAnnotatedCRF(JTable table){
		JOptionPane.showMessageDialog(new JFrame(), "Coming soon!");
	}

	/**
	 * Builds arm code and arm name pairs from the ARMCD column and, when present, the ARM column
	 * of the first table named DM or ADSL. Rows are read through the view, so only subjects
	 * visible under the current DM filter contribute. Returns null after a warning when there is
	 * no such table or no ARMCD column; a missing ARM column gives null names.
	 */
	private TrialArmCodeTrialArmName getTrialArmCodeTrialArmNameFromDM(){

		int dmTableIndex = -1;
		JTable dmTable;
		int armcdColumn;
		int armColumn;

		for (int i=0;i<tableVector.size();i++){
			JTable table = tableVector.elementAt(i);
			if (((table.getName().equals("DM")) || (table.getName().equals("ADSL")))){
				dmTableIndex = i;
				break;
			}
		}

		if (dmTableIndex<0){
			String tableName = "DM";
			if (options.getSelectedStandard().equals("ADaM")){
				tableName = "ADSL";
			}
			String message = "The " + tableName + " table was not loaded";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		dmTable = tableVector.elementAt(dmTableIndex);
		armcdColumn = getColumnIndexFromColumnName(dmTable,"ARMCD");
		armColumn = getColumnIndexFromColumnName(dmTable,"ARM");

		if (armcdColumn<0){
			String tableName = "DM";
			if (options.getSelectedStandard().equals("ADaM")){
				tableName = "ADSL";
			}
			String message = "No ARMCD column was found in the " + tableName + " table";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();		

		for (int i=0;i<dmTable.getRowCount();i++){
			String armcd = null;
			String arm = null;
			SDTMVariableASCIIValue armcdVal = (SDTMVariableASCIIValue)dmTable.getValueAt(i,armcdColumn);
			if (armcdVal!=null){
				armcd = armcdVal.toString();
			}
			if (armColumn>-1){
				SDTMVariableASCIIValue armVal = (SDTMVariableASCIIValue)dmTable.getValueAt(i,armColumn);
				if (armVal!=null){
					arm = armVal.toString();
				}
			}
			tactan.setTrialArmCodeTrialArmName(armcd,arm);
		}

		return tactan;
	}
	/**
	 * Plots values against dates per subject from a selection spanning exactly two columns. There
	 * is one series per distinct USUBJID among the selected rows, each holding date and value
	 * string pairs. The date column is recognised from its selected cells, and the other selected
	 * column supplies the values.
	 */
	private void createDateValueScatterPlot(JTable table){

		logger.debug("# of selected columns = " + table.getSelectedColumnCount());

		int selectedColumnCount = table.getSelectedColumnCount();

		if (selectedColumnCount!=2){
			String message = "<html>Please select a set of values from a column with a Date(Time)<br/>" +
			"and a set of values from a column with numeric values.<br/><br/>" +
			"In case this is a findings table with multiple tests,<br/>" +
			"it is wise to first sort by test code or filter by topic variable</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}

		int usubjIdColumn = getUsubjIdColumn(table);

		if (usubjIdColumn<0){
			String message =  "Sorry, this table does not seem to have a USUBJID column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		int columnWithDates = -1; 
		int columnWithValues = -1; 

		int[] selectedColumns = table.getSelectedColumns();
		int[] checkedRows = table.getSelectedRows();

		// a column holds dates if a selected cell looks like a date (long enough and containing a dash)
		for (int i : selectedColumns){
			for (int j=0;j<table.getSelectedRowCount();j++){
				int row = checkedRows[j];
				if (table.getValueAt(row,i)==null){
					continue;
				}
				if (table.getValueAt(row,i).toString()==null){
					continue;
				}

				// A cell counts as a date when it is longer than nine characters and contains a
				// dash, as in 2012-03-15; -12.5 is too short. The break leaves only the inner
				// loop, so when both columns contain such a cell the later one in selection order
				// is taken.
				if (table.getValueAt(row,i).toString().length()>9 && table.getValueAt(row,i).toString().contains("-")){
					columnWithDates = i;
					break;
				}
			}
		}

		if (columnWithDates<0){
			String message =  "Sorry: none of both selected columns seem to contain Date(Time) values";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Exactly two columns are selected, so the value column is whichever of the two is not the
		// date column.
		if (columnWithDates==selectedColumns[0]){
			columnWithValues = selectedColumns[1];
		}
		else{
			columnWithValues = selectedColumns[0];
		}

		// Subjects appear in the order of their first selected row.
		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn,table);//unique subject ids in selection

		logger.debug("# of unique USUBJIDs in selection = " + uniqueSubjectIds.length);

		int[] selectedRows = table.getSelectedRows();

		ScatterPlotWithDates plot = new ScatterPlotWithDates();

		for (String usubjId:uniqueSubjectIds){
			Vector<String[]> plotDataVector = new Vector<String[]>();
			for (int row:selectedRows){
				if (table.getValueAt(row,usubjIdColumn).toString().equals(usubjId)){
					String[] rowData = new String[2];
					rowData[0] = table.getValueAt(row,columnWithDates).toString();
					rowData[1] = table.getValueAt(row,columnWithValues).toString();
					plotDataVector.add(rowData);
				}

			}

			String[][] plotDataArray = new String[plotDataVector.size()][2];
			for (int i=0;i<plotDataVector.size();i++){
				String[] sArray = plotDataVector.elementAt(i);
				plotDataArray[i] = sArray;
			}

			plot.setDataArray(plotDataArray,usubjId);
		}

		String title = table.getColumnName(columnWithValues) + " versus " + table.getColumnName(columnWithDates);

		plot.setChartTitle(title);
		plot.setValueAxisTitle(table.getColumnName(columnWithDates));

		plot.initPlot();

	}
	/**
	 * Plots two selected numeric columns against each other, with one series per subject. Every
	 * non-blank selected cell must parse as a double; blank and null cells are skipped.
	 * XAxisColumnChooser decides which column is the X axis.
	 */
	private void createNumberNumberScatterPlot(JTable table){

		int selectedColumnCount = table.getSelectedColumnCount();
		int[] selectedRows = table.getSelectedRows();		

		if (selectedColumnCount!=2){
			String message = "<html>Please select a set of values from exactly two columns with numeric values.<br/><br/>" +
			"In case this is a findings table with multiple tests,<br/>" +
			"it is wise to first sort by test code or filter by topic variable</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}

		int usubjIdColumn = getUsubjIdColumn(table);

		if (usubjIdColumn<0){
			String message =  "Sorry, this table does not seem to have a USUBJID column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		boolean isAllNumeric = true;//if a column with non-numeric values is selected, we cannot make a number/number  scatter plot...

		int[] selectedColumns = table.getSelectedColumns();

		for (int i : selectedColumns){
			for (int j=0;j<table.getSelectedRowCount();j++){
				int row = selectedRows[j];
				if (table.getValueAt(row,i)==null){
					continue;
				}
				if (table.getValueAt(row,i).toString()==null){
					continue;
				}
				if (table.getValueAt(row,i).toString().trim().equals("")){
					continue;
				}
				if (!isNumber(table.getValueAt(row,i).toString())){
					isAllNumeric = false;
					break;
				}
			}
		}

		if (!isAllNumeric){
			String message =  "<html>Non-numeric values were found in the selection<br/>A plot cannot be generated</html>";

			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		XAxisColumnChooser chooser = new XAxisColumnChooser(table.getSelectedColumns(),table);		
		boolean leftSelectedColumnIsXAxis = chooser.isLeftSelectedColumnIsXAxis();
		logger.debug("leftSelectedColumnIsXAxis = " + leftSelectedColumnIsXAxis);

		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn,table);//unique subject ids in selection

		logger.debug("# of unique USUBJIDs in selection = " + uniqueSubjectIds.length);

		ScatterPlotNumberNumber plot = new ScatterPlotNumberNumber();

		int columnWithXValues = selectedColumns[0];
		int columnWithYValues = selectedColumns[1];

		if (!leftSelectedColumnIsXAxis){
			columnWithXValues = selectedColumns[1];	
			columnWithYValues = selectedColumns[0];
		}		

		// Rows are grouped by subject by scanning all selected rows once for each subject.
		for (String usubjId:uniqueSubjectIds){
			Vector<String[]> plotDataVector = new Vector<String[]>();
			for (int row:selectedRows){
				if (table.getValueAt(row,usubjIdColumn).toString().equals(usubjId)){
					String[] rowData = new String[2];//one row for each X-value and Y-value pair
					rowData[0] = table.getValueAt(row,columnWithXValues).toString();//X-value
					rowData[1] = table.getValueAt(row,columnWithYValues).toString();//Y-value
					plotDataVector.add(rowData);
				}

			}

			String[][] plotDataArray = new String[plotDataVector.size()][2];//one row for each X-value and Y-value pair
			for (int i=0;i<plotDataVector.size();i++){
				String[] sArray = plotDataVector.elementAt(i);
				plotDataArray[i] = sArray;
			}

			plot.setDataArray(plotDataArray,usubjId);
		}

		String XAxisTitle = table.getColumnName(columnWithXValues);
		// For a --ORRES column, the axis can instead be titled with the chosen topic values joined
		// by commas, as in GLUC, HBA1C. The two characters trimmed at the end are the trailing
		// comma and space.
		if (table.getColumnName(columnWithXValues).endsWith("ORRES")){
			//this is a findings table: change x-axis name
			if (chooser.isUseSingleTopicVariableValueInTitle()){
				XAxisTitle = "";
				for (String s:chooser.getTopicVariableValues()){
					XAxisTitle = XAxisTitle + s +", ";
				}
				XAxisTitle = XAxisTitle.substring(0,XAxisTitle.length()-2);
			}
		}
		plot.setXValueAxisTitle(XAxisTitle);

		String YAxisTitle = table.getColumnName(columnWithYValues);
		if (table.getColumnName(columnWithYValues).endsWith("ORRES")){
			//this is a findings table: change y-axis name
			if (chooser.isUseSingleTopicVariableValueInTitle()){
				YAxisTitle = "";
				for (String s:chooser.getTopicVariableValues()){
					YAxisTitle = YAxisTitle + s +", ";
				}
				YAxisTitle = YAxisTitle.substring(0,YAxisTitle.length()-2);
			}
		}
		plot.setYValueAxisTitle(YAxisTitle);

		String title = YAxisTitle + " versus " + XAxisTitle;		

		plot.setChartTitle(title);			

		plot.initPlot();

	}
    /**
     * Counts how often each distinct value occurs among the selected cells of one column and
     * passes the distinct values and counts to the pie chart in first-seen order. For example,
     * MILD, SEVERE, MILD gives items [MILD, SEVERE] with counts [2, 1].
     */
    private void createPieChart(JTable table) {
        if (table.getSelectedColumnCount() != 1) {
            String message = "Please select values from a single column only";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        int selectedColumn = table.getSelectedColumn();
        String[] selectedValues = new String[table.getSelectedRowCount()];
        int[] selectedRows = table.getSelectedRows();
        // getValueAt uses view indexes here, as returned by getSelectedRows and getSelectedColumn.
        for (int i=0; i<selectedRows.length; i++) {
            selectedValues[i] = table.getValueAt(selectedRows[i], selectedColumn).toString();
        }
        String[] selectedValuesUnique = getUniqueStringValues(selectedValues);
        
        int[] countInTopics = new int[selectedValuesUnique.length];
        for (int i=0; i<countInTopics.length; i++) {
            countInTopics[i] = 0;
        }
        for (String s : selectedValues) {
            for (int i = 0; i<selectedValuesUnique.length; i++) {
                if (s!=null) { 
                    if (s.equals(selectedValuesUnique[i])) {
                        countInTopics[i]++;
                    }
                }
            }
        }        
        
        PieChartPlot pie = new PieChartPlot();
        pie.setChartTitle(table.getColumnName(table.getSelectedColumn()));
        pie.setItems(selectedValuesUnique);
        pie.setCounts(countInTopics);
        pie.initPlot();

    }    
    
    
    
    /**
     * Draws spans per subject and topic from exactly three selected columns: a start column (name
     * ending STDTC or STDY), an end column (ENDTC or ENDY) and one other column as topic. Date
     * columns go to TimeSpanChart and study-day columns to DayDurationTimeSpanChart. A date start
     * with a day end, or the reverse, is refused. A missing end marks the span as ongoing and
     * takes the end from the subject's DM record.
     */
    private void createTimeSpanChartMenu(JTable table) {
        if (table.getSelectedColumnCount() != 3) {
            String message = "<html>Please select values from exactly 3 columns<br/>a --STDTC or --STDY column, an --ENDTC or --ENDY column,<br/>and third column containing the topic, e.g. --TERM or --TRT</html>";
            JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        int startDateTimeColumn=-1;
        int endDateTimeColumn=-1;
        int topicColumn=-1;
        int usubjidColumn=-1;
        int[] selectedColumns = table.getSelectedColumns();
        // If more than one selected column qualifies as start or as end, the later one in
        // selection order wins.
        for (int i: selectedColumns) {
            if (table.getColumnName(i).endsWith("STDTC") || table.getColumnName(i).endsWith("STDY")) {
                startDateTimeColumn=i;
            }
            if (table.getColumnName(i).endsWith("ENDTC") || table.getColumnName(i).endsWith("ENDY")) {
                endDateTimeColumn=i;
            }
        }
        for (int i=0; i<table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals("USUBJID")) {
                usubjidColumn=i;
                break;
            }            
        }
        if (startDateTimeColumn < 0) {
            JOptionPane.showMessageDialog(new JFrame(), "No --STDTC or --STDY column was selected", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (endDateTimeColumn < 0) {
            JOptionPane.showMessageDialog(new JFrame(), "No --ENDTC pr --ENDY column was selected", "Warning", JOptionPane.WARNING_MESSAGE);
            return;            
        }
        if (usubjidColumn < 0) {
            JOptionPane.showMessageDialog(new JFrame(), "This table does not seem to have a USUBJID column", "Warning", JOptionPane.WARNING_MESSAGE);
            return;              
        }
        // The topic is the first selected column that is neither a start nor an end column, for
        // example AETERM beside AESTDTC and AEENDTC.
        for (int i: selectedColumns) {
            String columnName = table.getColumnName(i);
            if (columnName.endsWith("STDTC") || columnName.endsWith("ENDTC") || columnName.endsWith("STDY") || columnName.endsWith("ENDY")) {
                continue;
            }
            topicColumn = i;
            break;
        }
        if (startDateTimeColumn <0 || endDateTimeColumn < 0 || usubjidColumn < 0 || topicColumn <0) {
            logger.error("incorrect choice for TimespanPlot: usubjidColumn = " + usubjidColumn + " - topicColumn = " + topicColumn + " - startDateTimeColumn = " + startDateTimeColumn + "- endDateTimeColumn = " + endDateTimeColumn);
            return;
        }
        if (table.getColumnName(startDateTimeColumn).endsWith("STDTC") && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
            createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
            return;
        }
        if (table.getColumnName(startDateTimeColumn).endsWith("STDY") && table.getColumnName(endDateTimeColumn).endsWith("ENDTC")) {
            createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
            return;
        }
        boolean isDayDurationTimeSpanChart = false;
        // Only STDY with ENDY gives the day-based chart; STDTC with ENDTC goes to the date chart.
        if (table.getColumnName(startDateTimeColumn).endsWith("STDY") && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
            isDayDurationTimeSpanChart = true;
        }
        if (!isDayDurationTimeSpanChart) {
            TimeSpanChart chart = new TimeSpanChart();
            int[] selectedRows = table.getSelectedRows();
            for (int row : selectedRows) {
                String topicName = table.getValueAt(row,topicColumn).toString();
                String usubjid = table.getValueAt(row,usubjidColumn).toString();
                String startDateTime = table.getValueAt(row,startDateTimeColumn).toString();
                Object endDateTimeObject = table.getValueAt(row,endDateTimeColumn);
                String endDateTime = null;
                boolean isOngoing = false;
                // For ongoing date spans the end is DM RFENDTC. If DM has none, a warning is shown
                // and the null end makes the check below skip the row.
                if (endDateTimeObject==null || (table.getValueAt(row,endDateTimeColumn).toString() == null) || (table.getValueAt(row,endDateTimeColumn).toString().trim().length()<=0)) {
                    endDateTime = getValueFromDMTable(usubjid, "RFENDTC");
                    if (endDateTime == null) {
                        String message = "<html>No Reference End DateTime could be found in DM for subject " + usubjid + " and topic " + topicName + "<br/>No timespan can be displayed for this subject-topic combination</html>"; 
                        JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);                
                    }
                    isOngoing = true;
                } else {
                    endDateTime = table.getValueAt(row,endDateTimeColumn).toString().trim();
                }
                if (startDateTime != null && endDateTime != null && usubjid != null) {
                    chart.addTimeSpan(usubjid, startDateTime, endDateTime, topicName, isOngoing);                
                }
            }
            chart.initPlot();
        } else {
            DayDurationTimeSpanChart chart = new DayDurationTimeSpanChart();
            int[] selectedRows = table.getSelectedRows();
            for (int row : selectedRows) {
                String topicName = table.getValueAt(row,topicColumn).toString();
                String usubjid = table.getValueAt(row,usubjidColumn).toString();
                Object startDayAsObject = table.getValueAt(row,startDateTimeColumn);
                if (startDayAsObject == null) {
                    continue;
                }
                Integer startDayAsInteger = parseIntegerOrNull(startDayAsObject.toString());
                if (!isValidInteger(startDayAsInteger)) {
                    String message = "Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer";
                    JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
                    continue;                    
                }
                int startDay = startDayAsInteger;                
                // Placeholder only; each path that reaches addTimeSpan assigns a real end day
                // first.
                int endDay = -999999;
                Object endDayAsObject = table.getValueAt(row,endDateTimeColumn);
                boolean ongoing = false;
                
                // Three cases for the end day: a valid integer is used directly, an empty cell is
                // ongoing and computed from DM, and any other text is reported and the row
                // skipped.
                if (!(endDayAsObject == null || (endDayAsObject.toString() == null) ) && !endDayAsObject.toString().trim().equals("") && isValidInteger(parseIntegerOrNull(endDayAsObject.toString()))) {
                    endDay = new Integer(endDayAsObject.toString());
                } else if (endDayAsObject == null || (endDayAsObject.toString() == null) || endDayAsObject.toString().trim().equals("")) {
                    // no end day: the event is ongoing, so the end day is taken from the DM reference dates
                    String referenceStartDateAsString = getValueFromDMTable(table.getValueAt(row,usubjidColumn).toString(), "RFSTDTC");
                    String referenceEndDateAsString = getValueFromDMTable(table.getValueAt(row,usubjidColumn).toString(), "RFENDTC");
                    try {
                        // Example: RFSTDTC 2012-12-30 and RFENDTC 2013-01-02 give end day 3. If
                        // either date cannot be parsed, daysBetween returns null, unboxing it into
                        // endDay throws, and the catch skips the row.
                        Integer endDayInteger = daysBetween(referenceEndDateAsString, referenceStartDateAsString);
                        endDay = endDayInteger;
                        ongoing = true;
                    } catch (Exception e) {
                        logger.error("Cannot calculate a reference end DY from reference start date and reference end date");
                        logger.error("usubjid = " + usubjid + " - referenceStartDateAsString = " + referenceStartDateAsString + " - referenceEndDateAsString = " + referenceEndDateAsString);
                        continue;
                    }
                } else {
                    String message = "Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer";
                    JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                
                chart.addTimeSpan(usubjid, startDay, endDay, topicName, ongoing);
                                                
            }
            chart.initPlot();   
        }
        
    }

    private void createIllegalColumnCombinationForTimeSpanChart(JTable table, int startDateTimeColumn, int endDateTimeColumn) {
        String startColumnName = table.getColumnName(startDateTimeColumn);
        String endColumnName = table.getColumnName(endDateTimeColumn);
        String message = "<html>Combination of columns <font color=\"blue\">" + startColumnName + "</font> and <font color=\"blue\">" + endColumnName + "</font> is not allowed for this plot</html>";
        JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);        
    }
    /**
     * Works as a null check: intValue succeeds on any Integer and throws only when myInteger is
     * null, which parseIntegerOrNull returns for unparseable text.
     */
    private boolean isValidInteger(Integer myInteger) {
        try {
            myInteger.intValue();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * new Integer(String) does not trim or accept decimals, so " 7" and "7.0" both give null.
     */
    private Integer parseIntegerOrNull(String s) {
        try {
            return new Integer(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns d1 minus d2 in calendar days for yyyy-MM-dd strings, negative when d1 is earlier, or
     * null when either string fails to parse. Within one year it subtracts day-of-year numbers.
     * Across years it steps the later date back one year at a time and adds the length of each
     * year it lands in, so leap years count 366.
     */
    public Integer daysBetween (String d1, String d2) {
        Calendar day1 = GregorianCalendar.getInstance();
        Calendar day2 = GregorianCalendar.getInstance();        
        Date date1;
        Date date2;
        SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = ISO8601DATEFORMAT.parse(d1);
            date2 = ISO8601DATEFORMAT.parse(d2);            
        } catch (Exception e) {
            logger.debug("Error parsing date = " + d1 + " or date = " + d2);
            return null;
        }
        day1.setTime(date1);
        day2.setTime(date2);
        // The clones are stepped and swapped, so day1 and day2 keep the parsed dates.
        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2
                .clone();
        int beforeAfterFactor=1;
        if (date1.before(date2)) {
            beforeAfterFactor=-1;
        }

        // Within one year the difference of day numbers already carries the sign: 2012-03-01 minus
        // 2012-02-28 gives 61 - 59 = 2.
        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return new Integer(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            // Across years the later date is moved into dayOne so the loop below counts downwards;
            // beforeAfterFactor then restores the sign.
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            // Example d1 2013-01-02, d2 2012-12-30: stepping 2013 back to 2012 adds 366, so the
            // result is 366 - 365 + 2 = 3. The factor stays +1 because d1 is the later date.
            int daysDiffAbs = extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays;
            return new Integer(beforeAfterFactor * daysDiffAbs);
        }
    }    

    /**
     * Parses the full ISO 8601 form accepted by XMLGregorianCalendar, such as 2012-03-15T10:30:00.
     * When the string is not valid it prints an error and returns null.
     */
    private Date getDateFromISO8601String(String s) {
        Date d=null;
        try {
            d = DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
        } catch (Exception e) {
            System.out.println("ERROR: could not convert String = " + s + " to a Date object");
        }
        return d;
    }

    /**
     * Reads USUBJID through the view for each selected row and returns the distinct values in
     * first-seen order.
     */
    private String[] getUniqueSelectedUsubjIds(int usubjIdColumn, JTable table) {
        String[] selectedUsubjId = new String[table.getSelectedRowCount()];
        int[] selectedRows = table.getSelectedRows();
        int counter=0;
        for (int selectedRow : selectedRows) {
            selectedUsubjId[counter] = table.getValueAt(selectedRow, usubjIdColumn).toString();
            counter++;
        }
        String[] uniqueSubjectIds = getUniqueStringValues(selectedUsubjId);
        return uniqueSubjectIds;
    }

    /**
     * Removes duplicates while keeping first-seen order, using a linear search for each value, so
     * the cost grows with the square of the number of values.
     */
    private String[] getUniqueStringValues(String[] sArray) {
        Vector<String> v = new Vector<String>();
        for (String s : sArray) {
            v.add(s);
        }
        Vector<String> uVector = new Vector<String>();
        for (String s : v) {
            if (!isInVector(uVector, s)) {
                uVector.add(s);
            }
        }
        String[] uniqueString = new String[uVector.size()];
        for (int i=0; i<uVector.size(); i++) {
            uniqueString[i] = uVector.elementAt(i);
        }
        return uniqueString;
    }
     
    /**
     * Looks up the column by its view name and reads the view cell, so row must be a view index;
     * returns null when the column is absent.
     */
    private String getTableValueAt (JTable table, int row, String columnName) {
        for (int col = 0; col<table.getColumnCount(); col++) {
            if (table.getColumnName(col).equals(columnName)) {
                return table.getValueAt(row, col).toString();
            }
        }
        return null;
    }
    
    /**
     * Model counterpart of getTableValueAt: row is a model index, so rows hidden by a filter can
     * be read.
     */
    private String getTableModelValueAt (TableModel model, int row, String columnName) {
        for (int col = 0; col<model.getColumnCount(); col++) {
            if (model.getColumnName(col).equals(columnName)) {
                return model.getValueAt(row, col).toString();
            }
        }
        return null;
    }
    
    /**
     * Beyond the first offset rows, it reveals the row offset places further down instead of the
     * target itself, so following rows come into view as well; nearer the top it reveals the
     * target row directly.
     */
    private void scrollToRowInJTable(JTable table, int row, int offset) {
        if (row<=offset) {
            table.scrollRectToVisible(new Rectangle(table.getCellRect(row,0,true)));
        } else {
            table.scrollRectToVisible(new Rectangle(table.getCellRect(row+offset,0,true)));
        }
    }

    /**
     * Returns the distinct non-null cell texts over all model rows, including rows filtered out,
     * in first-seen order.
     */
    private Vector<String> getUniqueValuesFromTableModel(TableModel model, int column) {
        Vector<String> uniqueValues = new Vector<String>();
        for ( int i=0; i<model.getRowCount(); i++) {
            if (model.getValueAt(i, column) != null) {
                if (model.getValueAt(i, column).toString() != null) {
                    if (!isInVector(uniqueValues,model.getValueAt(i, column).toString())) {
                        uniqueValues.add(model.getValueAt(i, column).toString());
                    }
                }
            }
        }
        return uniqueValues;
    }    

    /**
     * View counterpart: only rows passing the current filter are read, at a view column index.
     */
    private Vector<String> getUniqueValuesFromTableView(JTable table, int column) {
        Vector<String> uniqueValues = new Vector<String>();
        for ( int i=0; i<table.getRowCount(); i++) {
            if (table.getValueAt(i, column) != null) {
                if (table.getValueAt(i, column).toString() != null) {
                    if (!isInVector(uniqueValues,table.getValueAt(i, column).toString())) {
                        uniqueValues.add(table.getValueAt(i, column).toString());
                    }
                }
            }
        }
        return uniqueValues;
    }        
    
    /**
     * Exact, case-sensitive membership test. A null vector, an empty vector or a null s gives
     * false.
     */
    private boolean isInVector(Vector<String> v, String s) {
        if (v == null || v.size()==0 || s==null) {
            return false;
        }
        for (String vs : v) {
            if (vs != null && s != null) {
                if (vs.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when all strings are equal, comparing every pair; an array with zero or one element
     * passes.
     */
    private boolean isOnlyStringInArray(String[] s) {
        for (int i=0; i<s.length-1; i++) {
            for (int j=i+1; j<s.length; j++) {
                if (!s[i].equals(s[j])) {
                    return false;
                }
            }
        }
        return true;
    }    

    /**
     * Accepts whatever Double parses: surrounding spaces, exponents such as 1e3, NaN and Infinity.
     * null gives false because the constructor throws.
     */
    private boolean isNumber(String s) {
        try {
            new Double(s).doubleValue();
        } catch (Exception e) {
            return false;
        }
        return true;
    }    
    
    /**
     * Orders two ISO 8601 values that may be truncated by comparing only their common prefix as
     * digits. T, dashes and colons are removed and the rest is parsed as an int; for example,
     * 2012-03 against 2012-03-15 compares 201203 with 201203. On an equal prefix, values of
     * different length return 0 and values of equal length return -1. Digit strings that cannot be
     * parsed, such as two datetimes with minutes whose digits exceed int range, also return 0.
     */
    private int comparePartialDates(String partialDate, String referencePartialDate) {
        int minStringLength = Math.min(partialDate.length(), referencePartialDate.length());
        String partialDateShort = partialDate.substring(0, minStringLength);
        String referencePartialDateShort = referencePartialDate.substring(0, minStringLength);
        
        // A full datetime on the reference's own date is treated as before it, as with
        // 2012-03-15T10:30 against 2012-03-15.
        if (referencePartialDate.length() == 10 && partialDate.length() > 10) {
            if (partialDate.substring(0, 10).equals(referencePartialDate)) {
                return -1;
            }
        }
        
        // Remove T, - and : to create integer which allows easy comparison of partial and full ISO8601TimeStamps        
        String partialDateShortForInteger = partialDateShort.replace("T","");
        partialDateShortForInteger = partialDateShortForInteger.replaceAll("-", "");
        partialDateShortForInteger = partialDateShortForInteger.replaceAll(":", "");

        String referencePartialDateShortForInteger = referencePartialDateShort.replace("T","");
        referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll("-", "");
        referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll(":", "");
        try {
            int partialDateShortInt = Integer.parseInt(partialDateShortForInteger);
            int referencePartialDateInt = Integer.parseInt(referencePartialDateShortForInteger);
            if (partialDateShortInt < referencePartialDateInt) {
                return -1;
            } else if (partialDateShortInt > referencePartialDateInt) {
                return +1;
            } else {
                if (partialDate.length() != referencePartialDate.length()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        } catch (Exception e) {
            System.out.println("One of " + referencePartialDateShortForInteger + " or " + partialDateShortForInteger + " is not a valid integer");
            return 0;
        }
    }    
    /**
     * Supplies the study subject list for the USUBJID chooser; until it is set, that filter asks
     * for DM to be loaded.
     */
    public void setUsubjidVector(Vector<String> usubjidVector) {
        this.usubjidVector = usubjidVector;
    }
    /**
     * The frame that is retitled on tab changes, has its title cleared when filters are removed,
     * and is disposed by Close window.
     */
    public void setParentFrame(JFrame parentFrame) {
        this.parentFrame = parentFrame;
    }
    /**
     * Needed by the column filter and by all exports, which iterate it without a null check, so it
     * must be set before those commands are used.
     */
    public void setSdtmVariables(Vector<SDTMVariableDefinition> sdtmVariables) {
        this.sdtmVariables = sdtmVariables;
    }
    /**
     * Keyed by USUBJID text; the sex, age, arm and DM-date filters look up subjects here.
     */
    public void setSubjectInformationHashMap(HashMap<String, SubjectInformation> subjectInformationHashMap) {
        this.subjectInformationHashMap = subjectInformationHashMap;
    }

    /**
     * Only writes debug log lines; no visible component is updated.
     */
    private void printRowFilterDescriptions(int index) {
        RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(index);
        for (String s : list.getDescriptions()) {
            logger.debug(s);
        }
    }

    /**
     * Escapes only < and > for HTML labels, turning AGE <= 65 Years into AGE &lt;= 65 Years;
     * ampersands are left as they are.
     */
    private String replaceSpecialChars(String s) {
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        return s;
    }

}
