/*
 * Builds and runs the menu bar of a window that shows one dataset per tab, and sends every menu
 * command through one actionPerformed that compares the event source with the stored items. The
 * tables, the tab pane and three per-tab vectors (current row filter, undo list of filters, filter
 * descriptions) are shared state indexed by tab position. The filter builders, undo, filter
 * removal and tab reordering all keep those vectors aligned with the tabs. Most filter builders
 * follow one path: build a RowFilter over model columns, AND it with the tab's current filter,
 * install a fresh TableRowSorter, and put the old filter back if no row remains. Other commands
 * find related, supplemental-qualifier, comment and demographics records by flagging cell values
 * as in a relationship, export tables as delimited text, and pass selected cells to charts. The
 * setters must supply the tab pane, tables, frame and variable definitions before createMenuBar
 * and before any command runs.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;

import org.apache.log4j.Logger;
import com.calritro.smartsubmissiondatasetviewer.CodeListItem;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableValueComparator;
import java.util.Collections;
import java.util.Iterator;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.text.ParseException;
import java.util.Date;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecord;
import javax.swing.JTextArea;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecordCoreProperties;
import com.calritro.smartsubmissiondatasetviewer.utils.HtmlViewer;
import javax.swing.JEditorPane;
import com.calritro.smartsubmissiondatasetviewer.SAXTableCreator;
import com.calritro.smartsubmissiondatasetviewer.SDTMTableCellRenderer;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import com.calritro.smartsubmissiondatasetviewer.special.PieChartPlot;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotNumberNumber;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotWithDates;
import com.calritro.smartsubmissiondatasetviewer.special.XAxisColumnChooser;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCWebViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.MedLinePlusLOINCWebservice;
import com.calritro.smartsubmissiondatasetviewer.special.DayDurationTimeSpanChart;
import com.calritro.smartsubmissiondatasetviewer.special.TimeSpanChart;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.xml.datatype.DatatypeFactory;

/**
 * Being a JMenuBar, the instance is placed into the window directly. It has no menus until
 * createMenuBar runs, and it is the listener of every item it creates.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

	/**
	 * Variable definitions from setSdtmVariables. Lookups walk the whole vector and take the first
	 * definition whose name matches. The only exception is createColumnFiltering, which also
	 * requires the table name to equal the definition's dataset name.
	 */
	private Vector<CDISCVariableDefinition> cdiscVariables;
	
	/**
	 * One JTable per tab, at the same index as its tab. Every method turns a tab index into a
	 * table with elementAt. changeTabOrder replaces the vector with a reordered copy, so no other
	 * reference to it stays current.
	 */
	private Vector<JTable> tableVector;
	/**
	 * Used only to call cleanUp just before the parent frame is disposed.
	 */
	private SmartSubmissionDatasetViewerCreator creator;

	// Toolbar Menus
	private JMenu fileMenu;
	private JMenu toolsMenu;
	private JMenu sortMenu;
	private JMenuItem showRelRecMenuItem;
	private JMenu filterMenu;
	private JMenuItem closeFrameMenuItem;
	private JMenuItem exportDataSetAsTextFileMenu;
	private JMenuItem exportTableViewAsTextFileMenu;
	private JMenuItem exportSelectedCellsAsTextFileMenu;

	// filter menu items
	// filter stuff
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
	private JMenuItem filterRecordNumbersMenuItem;
	private JMenuItem filterShowFiltersMenuItem;
	private JMenuItem filterUndoLastFilterMenuItem;
	private JMenu columnsMenu;
	private JMenuItem changeColumnOrderMenu;
	private JMenuItem resetColumnsOrderMenu;
	private JMenuItem hideColunmsMenu;
	private JMenuItem sortMenuItem;
	private JMenuItem unsortMenuItem;

	// view menu and its menuitems
	private JMenu viewMenu;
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

	// LOINC menu
	private JMenu viewLOINCMenu;
	private JMenuItem viewLOINCWebSiteInfoMenuItem;
	private JMenuItem viewLOINCMedLinePlusInfoMenuItem;

	// search menu
	private JMenu searchMenu;
	private JMenuItem findMenuItem;
	private JMenuItem findRecordNumberItem;

	// options menu
	private JMenu optionsMenu;
	private JMenuItem optionsSettingMenu;

	// menu for experimental features
	private JMenu experimentalMenu;
	private JMenuItem dateValuePlotMenu, numberNumberplotMenu, createPieChartMenu, timeSpanChartMenu;

	/**
	 * Date-only pattern. The partial-date filter uses it to format the chooser's dates and to
	 * parse complete dates, and the DM reference date filter uses it as a fallback.
	 * DateFormat.parse reads only a leading match, so "2010-03-15T08:00" parses to midnight of
	 * that day.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Full date-time pattern with comma-separated milliseconds, tried first by the DM reference
	 * date filter. A value such as "2010-03-15T08:00" has no seconds, fails here and falls back to
	 * the date-only pattern.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");
	/**
	 * Set through setTabbedPane. actionPerformed and tabbedPaneChangeEvent do nothing while it is
	 * null, and createMenuBar reads its tab count to size the per-tab vectors.
	 */
	private JTabbedPane tabbedPane;
	/**
	 * Disposed by the close command and repainted on tab change. Removing filters and applying the
	 * record-number filter clear its title.
	 */
	private JFrame parentFrame;

	/**
	 * All subject identifiers offered by the USUBJID filter chooser. When the vector is null or
	 * empty, that filter asks the user to load DM first and stops.
	 */
	private Vector<String> usubjidVector;
	/**
	 * Overwritten on each topic filter with the sorted distinct values of the topic column.
	 */
	private Vector<String> topicVariableValueVector;
	/**
	 * Overwritten on each category filter with the distinct category values, in model row order.
	 */
	private Vector<String> categoryVariableValueVector;

	/**
	 * Scratch slot for the filter being built. Each builder assigns its new predicate here. When
	 * the tab already has a filter, the builder replaces it with the AND of the two before storing
	 * it in rowFilterVector.
	 */
	private RowFilter<Object, Object> filter;

	// the rowFilterStackVector will contain a stack of row filter lists to be able to undo the last filter
  // Each table has its own filter
	private Vector<RowFilter<Object, Object>> rowFilterVector;
	/**
	 * One undo list of row filters per tab, in the same order as the tabs.
	 */
  // Each table has its own stack of filters
	private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector;

	/**
	 * One list of filter descriptions per tab, shown to the user as the active filters.
	 */
  // Each table has its own list with filter descriptions
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;

	/**
	 * Maps a USUBJID to its SubjectInformation. It is fetched once from the options in
	 * createMenuBar. The sex, age, arm and DM date filters exclude any row whose subject has no
	 * entry here.
	 */
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	
	/** Object for getting information on the program options */
	private OptionsProperties options;

	/**
	 * Width in pixels given back to a column that is shown again after having been hidden.
	 */
	private int defaultColumnWidth = 75;
	/**
	 * Hidden columns are narrowed to this width instead of being removed. View and model column
	 * counts therefore stay equal for sorting, filtering and lookups by name.
	 */
	private int hiddenColumnWidth = 5;
	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

	// in the constructor only store the creator
	public CDISCTableMenuBar(SmartSubmissionDatasetViewerCreator creator) {
		// Menus are built later by createMenuBar, which needs the tab pane to be set first.
		this.creator = creator;
	}

	/**
	 * Creates all menus and items, registers this object as the listener of each, and sizes the
	 * per-tab filter vectors to the current tab count. Calling it before setTabbedPane fails at
	 * the tab count, and every later command indexes those vectors by tab position.
	 */
	public void createMenuBar() {
		// The options object is a singleton, so settings, the current and previous tab index and
		// the filtered subject list are the same object wherever getInstance is called.
		options = OptionsProperties.getInstance();
		subjectInformationHashMap = options.getSubjectInformationHashMap();

		// menu File
		fileMenu = new JMenu("<html><font color=\"blue\">File</font></html>");

		// menu item to export full dataset as text file
		exportDataSetAsTextFileMenu = new JMenuItem("Export full dataset as text file");
		// Each item gets this object as listener, and actionPerformed identifies the item by
		// reference. A new item therefore needs both a listener here and its own branch there.
		exportDataSetAsTextFileMenu.addActionListener(this);
		fileMenu.add(exportDataSetAsTextFileMenu);

		// menu item to export only table view as text file (i.e. applying filters and reordered columns)
		exportTableViewAsTextFileMenu = new JMenuItem("Export table view as text file");
		exportTableViewAsTextFileMenu.addActionListener(this);
		fileMenu.add(exportTableViewAsTextFileMenu);
		
		// menu item to export only the selected cells as text file
		exportSelectedCellsAsTextFileMenu = new JMenuItem("Export selected cells as text file");
		exportSelectedCellsAsTextFileMenu.addActionListener(this);
		fileMenu.add(exportSelectedCellsAsTextFileMenu);
		
		closeFrameMenuItem = new JMenuItem("Close window");
		closeFrameMenuItem.addActionListener(this);
		fileMenu.add(closeFrameMenuItem);

		// menu Tools
		toolsMenu = new JMenu("<html><font color=\"blue\">Tools</font></html>");

		// Submenu Sort
		sortMenu = new JMenu("<html><font color=\"green\">Sorting</font></html>");
		toolsMenu.add(sortMenu);

		sortMenuItem = new JMenuItem("Sort table");
		// Ctrl+T opens the multi-column sort dialog; Ctrl+U below clears the sort keys.
		sortMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				InputEvent.CTRL_DOWN_MASK));
		sortMenuItem.addActionListener(this);

		unsortMenuItem = new JMenuItem("Unsort table");
		unsortMenuItem.addActionListener(this);
		unsortMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
				InputEvent.CTRL_DOWN_MASK));

		sortMenu.add(sortMenuItem);
		sortMenu.add(unsortMenuItem);
		// end submenu sort

		// Submenu Filtering
		filterMenu = new JMenu("<html><font color=\"red\">Filtering</font></html>");
		filterMenu.addActionListener(this);
		toolsMenu.add(filterMenu);

		// filter menu items
		filterUsubjidMenuItem = new JMenuItem("Filter on USUBJID");
		filterUsubjidMenuItem.addActionListener(this);
		filterMenu.add(filterUsubjidMenuItem);

		// here submenu columns

		columnsMenu = new JMenu("<html><font color=\"orange\">Columns</font></html>");
		columnsMenu.addActionListener(this);

		changeColumnOrderMenu = new JMenuItem("Move selected column");
		changeColumnOrderMenu.addActionListener(this);
		columnsMenu.add(changeColumnOrderMenu);

		resetColumnsOrderMenu = new JMenuItem("Reset columns order");
		resetColumnsOrderMenu.addActionListener(this);
		columnsMenu.add(resetColumnsOrderMenu);

		toolsMenu.add(columnsMenu);

		hideColunmsMenu = new JMenuItem("Hide/Display columns");
		hideColunmsMenu.addActionListener(this);
		columnsMenu.add(hideColunmsMenu);
		// end submenu Columns

		filterTopicVariableMenuItem = new JMenuItem("Filter on topic variable");
		filterTopicVariableMenuItem.addActionListener(this);
		filterMenu.add(filterTopicVariableMenuItem);

		filterCategoryMenuItem = new JMenuItem("Filter on category");
		filterCategoryMenuItem.addActionListener(this);
		filterMenu.add(filterCategoryMenuItem);

		// A submenu rather than an item, so it needs no listener. Each of its four items has its
		// own branch in actionPerformed.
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
		// end submenu subject demographics

		filterColumnMenuItem = new JMenuItem("Filter on variable value");
		filterColumnMenuItem.addActionListener(this);
		filterMenu.add(filterColumnMenuItem);

		filterRecordNumbersMenuItem = new JMenuItem("Filter on record numbers");
		filterRecordNumbersMenuItem.addActionListener(this);
		filterMenu.add(filterRecordNumbersMenuItem);
		
		filterUndoLastFilterMenuItem = new JMenuItem("Undo last applied filter");
		filterUndoLastFilterMenuItem.addActionListener(this);
		filterMenu.add(filterUndoLastFilterMenuItem);

		filterShowFiltersMenuItem = new JMenuItem("Show current filters");
		filterShowFiltersMenuItem.addActionListener(this);
		filterMenu.add(filterShowFiltersMenuItem);
		// Ctrl+Shift+F lists the active filters. The shift mask keeps it apart from Ctrl+F, which
		// opens the search.
		filterShowFiltersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

		changeTabOrderMenuItem = new JMenuItem("Change dataset order / tab order");
		changeTabOrderMenuItem.addActionListener(this);
		toolsMenu.add(changeTabOrderMenuItem);

		removeFilteringMenuItem = new JMenuItem("Remove filters");
		removeFilteringMenuItem.addActionListener(this);
		filterMenu.add(removeFilteringMenuItem);
		// end Submenu Filtering

		// menu View
		viewMenu = new JMenu("<html><font color=\"blue\">View</font></html>");

		viewCDISCPropertiesMenuItem = new JMenuItem("CDISC Properties");
		viewMenu.add(viewCDISCPropertiesMenuItem);
		viewCDISCPropertiesMenuItem.addActionListener(this);

		viewRecordInDMMenuItem = new JMenuItem("Show corresponding DM record");
		// Under ADaM only the label changes to ADSL. viewRecordInDM itself checks the standard
		// when it looks for the target tab.
		if(options.getSelectedStandard().equals("ADaM")){
			viewRecordInDMMenuItem.setText("Show corresponding ADSL record");
		}
		viewRecordInDMMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
		viewMenu.add(viewRecordInDMMenuItem);
		viewRecordInDMMenuItem.addActionListener(this);
		
		// The View menu is added again after File and Tools further down. Swing removes a child
		// from its container before adding it again, so that second add moves View to follow them.
		this.add(viewMenu);

		// view metadata for item menuitem
		viewMetaData = new JMenuItem("Metadata for item");
		viewMetaData.setToolTipText("Show metadata for selected variable in the define.xml");
		viewMetaData.addActionListener(this);
		viewMetaData.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		viewMenu.add(viewMetaData);
		
		viewAnnotatedCRF = new JMenuItem("Annotated CRF for item");
		viewAnnotatedCRF.setToolTipText("Show annotation in the annotated CRF for selected variable");
		viewAnnotatedCRF.addActionListener(this);
		viewMenu.add(viewAnnotatedCRF);

		viewPreviousSelectedTableMenuItem = new JMenuItem(
				"Show last selected table");
		viewPreviousSelectedTableMenuItem.addActionListener(this);
		viewMenu.add(viewPreviousSelectedTableMenuItem);
		viewPreviousSelectedTableMenuItem.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
		
		viewLOINCMenu = new JMenu("LOINC");
		viewMenu.add(viewLOINCMenu);
		
		viewLOINCWebSiteInfoMenuItem = new JMenuItem("LOINC details (LOINC website)");
		String ttt = "<html>Displays the details of the LOINC code in the browser<br/>from the <font color=\"blue\">LOINC website</font> (http://loinc.org)</html>";
		viewLOINCWebSiteInfoMenuItem.setToolTipText(ttt);
		viewLOINCMedLinePlusInfoMenuItem = new JMenuItem("LOINC explanation (NLM MedlinePlus website))");
		ttt = "<html>Displays additional information about the test represented by the LOINC code<br/>from the <font color=\"blue\">NLM MedlinePlus website</font> in the browser:<br/>"
				+ "what the test is used for,<br/> why a doctor may order the test,<br/>how the test will feel,<br/> and what the results may mean</html>";
		viewLOINCMedLinePlusInfoMenuItem.setToolTipText(ttt);
		viewLOINCMenu.add(viewLOINCWebSiteInfoMenuItem);
		viewLOINCMenu.add(viewLOINCMedLinePlusInfoMenuItem);
		viewLOINCWebSiteInfoMenuItem.addActionListener(this);
		viewLOINCWebSiteInfoMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
		viewLOINCMedLinePlusInfoMenuItem.addActionListener(this);
		viewLOINCMedLinePlusInfoMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		// end view menu

		// further Tools menu items
		showRelRecMenuItem = new JMenuItem("<html><font color=\"blue\">Show related records</font></html>");
		// tabbedPaneChangeEvent switches this item on a tab change and shows it only under SDTM or
		// SEND.
		showRelRecMenuItem.addActionListener(this);
		showRelRecMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		toolsMenu.add(showRelRecMenuItem);
		
		// Shown only on tabs whose title starts with SUPP; tabbedPaneChangeEvent switches it.
		showSuppQualRecordMenu = new JMenuItem("Show parent record of SUPPQUAL record");
		showSuppQualRecordMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		showSuppQualRecordMenu.addActionListener(this);
		
		toolsMenu.add(showSuppQualRecordMenu);
		
		// Shown only on tabs whose title starts with CO; tabbedPaneChangeEvent switches it.
		showCommentParentRecordMenuItem = new JMenuItem("Show parent record of CO record");
		showCommentParentRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		showCommentParentRecordMenuItem.addActionListener(this);
		
		toolsMenu.add(showCommentParentRecordMenuItem);
		
		// Clears the relationship flag on every cell of every table, including filtered-out rows,
		// and repaints the tables.
		removeRelRecSuppQualDisplayHighlighting = new JMenuItem("Remove related records / supplemental qualifiers highlighting");
		removeRelRecSuppQualDisplayHighlighting.addActionListener(this);
		removeRelRecSuppQualDisplayHighlighting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
				InputEvent.CTRL_DOWN_MASK));
		toolsMenu.add(removeRelRecSuppQualDisplayHighlighting);

		// Copies the text the renderer shows for one cell, so any formatting done by the renderer
		// is what lands on the clipboard.
		copySingleCellValueMenuItem = new JMenuItem("Copy single cell contents");
		copySingleCellValueMenuItem.setToolTipText("Copy single cell contents to the system clipboard");
		copySingleCellValueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		copySingleCellValueMenuItem.addActionListener(this);
		toolsMenu.add(copySingleCellValueMenuItem);
		
		// add the menus to the menu bar
		this.add(fileMenu);
		this.add(toolsMenu);
		this.add(viewMenu);

		// menu Search
		searchMenu = new JMenu("<html><font color=\"blue\">Search</font></html>");
		findMenuItem = new JMenuItem("Find");
		searchMenu.add(findMenuItem);
		findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK));
		findMenuItem.addActionListener(this);

		findRecordNumberItem = new JMenuItem("Find Record by record number");
		findRecordNumberItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
				ActionEvent.CTRL_MASK));
		findRecordNumberItem.addActionListener(this);
		searchMenu.add(findRecordNumberItem);

		this.add(searchMenu);
		// Menu Search end

		// one empty filter entry per tab
		rowFilterVector = new Vector<RowFilter<Object, Object>>();
		// The three vectors must hold exactly one element per tab, in tab order. Later code uses a
		// tab index directly as their index.
		for (int x = 0; x < tabbedPane.getTabCount(); x++) {
			rowFilterVector.add(null);
		}

		// Each tab gets its own empty undo list.
		rowFilterStackVector = new Vector<List<RowFilter<Object,Object>>>();
		for (int x = 0; x < tabbedPane.getTabCount(); x++) {
			rowFilterStackVector.add(new ArrayList<RowFilter<Object,Object>>());
		}
		
		// Each tab starts with an empty description list, which showFilters reports as no filters.
		rowFilterDescriptionListVector = new Vector<RowFilterDescriptionList>();
		for (int x = 0; x < tabbedPane.getTabCount(); x++) {
			rowFilterDescriptionListVector.add(new RowFilterDescriptionList());
		}

		optionsMenu = new JMenu("<html><font color=\"blue\">Options</font></html>");
		optionsSettingMenu = new JMenuItem("Settings");
		optionsMenu.add(optionsSettingMenu);
		optionsSettingMenu.addActionListener(this);

		this.add(optionsMenu);

		// menu for experimental features
		experimentalMenu = new JMenu("Experimental");
		// The chart items below read the selected cells of the current table when they are chosen.
		dateValuePlotMenu = new JMenuItem("Date - Value scatterplot");
		dateValuePlotMenu.setToolTipText("Creates a plot of numeric value against date");
		dateValuePlotMenu.addActionListener(this);
		experimentalMenu.add(dateValuePlotMenu);
		numberNumberplotMenu = new JMenuItem("Numeric value - Numeric value scatterplot");
		numberNumberplotMenu.setToolTipText("Creates a plot of numeric value against numeric value");
		numberNumberplotMenu.addActionListener(this);
		experimentalMenu.add(numberNumberplotMenu);

		createPieChartMenu = new JMenuItem("Pie chart plot (single column)"); 
		createPieChartMenu.setToolTipText("Creates a pie chart plot for a selection within a single column");
		createPieChartMenu.addActionListener(this);
		experimentalMenu.add(createPieChartMenu);

		timeSpanChartMenu = new JMenuItem("Timespan chart plot"); 
		timeSpanChartMenu.setToolTipText("Creates a chart showing timespans usin --STDTC and --ENDTC");
		timeSpanChartMenu.addActionListener(this);
		experimentalMenu.add(timeSpanChartMenu);
		this.add(experimentalMenu);
		// end menu for experimental features

	}

	/**
	 * Routes each menu command by comparing the event source with the stored items. The selected
	 * tab index and table are read once and passed to the handlers that take them; the other
	 * handlers read the selection themselves.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (tabbedPane == null)
			return; // no tables viewed yet

		// The selected index is also used as the index into tableVector, which must match the tab
		// order.
		int selectedTabIndex = tabbedPane.getSelectedIndex();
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

			// Clears highlighting in all tables, not only the selected one. The model overload
			// also reaches filtered-out rows, and updateUI then repaints each table.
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
			// The demographic filters take no index. They read the selected tab themselves or,
			// when the user chooses, loop over every table.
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
			// Undo works on the selected tab, but for some subject filters it can also undo the
			// same filter on other tabs.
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
					// Shown instead of the lookup when the MedlinePlus web service option is
					// switched off in the settings.
					final String message = "<html>The RESTful Web Service 'Use Medline PlusConnect LOINC lookup'<br/>has been disabled by the user</html>";
					JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
							JOptionPane.WARNING_MESSAGE);
			 }
		 }		 		 
		 
		 
		 
		 	
		else {
			// Sources without a branch, such as the JMenu objects that were also given this
			// listener, are only printed.
			System.out.println("source = " + e.getSource());
		}

	}
	/**
	 * Must be called before createMenuBar, which sizes the per-tab vectors from this pane's tab
	 * count.
	 */
	public void setTabbedPane(JTabbedPane tabbedPanel) {
		this.tabbedPane = tabbedPanel;

	}
	/**
	 * The vector must list the tables in the same order as the tabs of the pane passed to
	 * setTabbedPane.
	 */
	public void setTableVector(Vector<JTable> tableVector2) {
		tableVector = tableVector2;
	}



	/**
	 * Runs when the selected tab changes. It records the previous and current index in the options
	 * for the back command, then shows or hides the commands that only fit the new tab.
	 */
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
			// RELREC navigation is offered only under SDTM or SEND; for other standards the item
			// is hidden and disabled.
			showRelRecMenuItem.setEnabled(true);
			showRelRecMenuItem.setVisible(true);
		} else {
			showRelRecMenuItem.setEnabled(false);
			showRelRecMenuItem.setVisible(false);
		}

		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith(
				"SUPP")) {
			// Any tab whose title starts with SUPP, such as SUPPAE or SUPPQUAL, enables the
			// parent-record lookup.
			showSuppQualRecordMenu.setEnabled(true);
			showSuppQualRecordMenu.setVisible(true);
		} 
		else {
			showSuppQualRecordMenu.setEnabled(false);
			showSuppQualRecordMenu.setVisible(false);
		}

		if (tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).startsWith(
				"CO")) {
			// Any tab title starting with CO enables the comment parent lookup.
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
	/**
	 * Warning shown by the related-records command when no single record is selected.
	 */
	private void showInvalidRelRecSelection() {
		final String message = "Please select a single record first";
		JOptionPane.showMessageDialog(new JFrame(), message, "RELREC selection",
				JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Warning used by the SUPP parent lookup for a wrong tab or for a selection of other than
	 * exactly one row.
	 */
	private void showInvalidSuppQualSelection() {
		final String message = "Please select a single cell or row from the SUPP-- table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "RELREC selection",
				JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Warning used by the CO parent lookup for a wrong tab or for a selection of other than
	 * exactly one row.
	 */
	private void showInvalidCOSelection() {
		final String message = "Please select a single cell or row from the CO table first";
		JOptionPane.showMessageDialog(new JFrame(), message, "Comments selection",
				JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Sorts by several columns. The user picks columns by their view names and then a direction
	 * for each, and a new TableRowSorter gets one sort key per picked column in the chosen order.
	 * The tab's current filter is set on the new sorter, so sorting does not drop filtering.
	 */
	private void createSortingDialog ( JTable table, int selectedTableIndex ) {
		
		// View column names are offered in display order, so moved columns appear where the user
		// sees them.
		Vector <String> columnNames = new <String> Vector ();
		
		for (int i = 0; i <  table.getColumnCount(); i++ ) {
			columnNames.add( table.getColumnName( i));
		}
		
		CDISCColumnSelector selector = new CDISCColumnSelector ( columnNames );
		Vector<String> selectedColumnsForSorting = selector.getSelectedColumns ();

		if ( selectedColumnsForSorting == null || selectedColumnsForSorting.size() <= 0 )
			return; // canceled or error
			
		Vector <ColumnSortObject> sortsVector = new Vector ();
		
		for ( String s: selectedColumnsForSorting ) {
			sortsVector.add ( new ColumnSortObject ( s ));
		}
		
		SDTMColumnSortChooser ch = new SDTMColumnSortChooser ( sortsVector );
		
		// The chooser returns the direction for each column. If it gives back null or an empty
		// vector, the new sorter below is still installed with the filter but without keys, so the
		// table ends up unsorted.
		sortsVector = ch.getSortsVector ();		
		TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());


        // Every column gets the SDTM value comparator. The loop uses the view column count, which
        // equals the model count because hidden columns are only narrowed.
        for (int i = 0; i <  table.getColumnCount(); i++ ) {
            sorter.setComparator(i, new SDTMVariableValueComparator());
		}

        // Reusing the stored filter keeps the same rows visible; only their order changes.
        RowFilter<Object, Object> filter = this.rowFilterVector.elementAt( selectedTableIndex );
        sorter.setRowFilter( filter );
        
        table.setRowSorter( sorter );
        
		if ( sortsVector != null && sortsVector.size () > 0 ) {
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			
			int realIndex;
			
	        // Keys are added in the order of sortsVector, so its first column is the primary key
	        // and later ones break ties.
	        for ( ColumnSortObject o: sortsVector ) {
	        	
	        	final String columnName = o.getColumnName();
	        	
	        	// convert column object back to model column


	            for (int i = 0; i <  table.getColumnCount(); i++ ) {

	            	// Sort keys take model indexes. Example: a column moved from model index 3 to
	            	// view position 0 is found at i = 0 and keyed as 3.
	            	if ( table.getColumnName (i).equals( columnName ))  {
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
	
	/**
	 * Clears only the sort keys of the current sorter. Its filter and the visible rows stay the
	 * same, and rows go back to model order.
	 */
	private void unsortTable ( JTable table ) {

		table.getRowSorter().setSortKeys(null);;

	}
	
	
	/**
	 * Shows a number and range selector, then replaces the tab's filtering with a filter that
	 * keeps rows whose value sequence number is in the list or inside an inclusive range. Example:
	 * number 3 and range 10-12 keep rows 3, 10, 11 and 12.
	 */
	private void createRecordNumbersFiltering( int selectedTabIndex ) {
		RecordNumberSelector selector = new RecordNumberSelector ();
		
        // The selector is shown in a plain message dialog, so its lists are read however the
        // dialog was closed.
        JOptionPane.showMessageDialog(new JFrame(), selector, "Filter record numbers/ranges", JOptionPane.INFORMATION_MESSAGE);
		ArrayList <Integer> recordsNumberList = selector.getRecordNumbersList ();
		ArrayList <NumberRange> recordsRangesList = selector.getRecordNumberRangeList ();

        JTable table = tableVector.elementAt(selectedTabIndex);

        // now filter for these record numbers and ranges....
        RowFilter<Object, Object> recordNumberFilter = new RowFilter<Object, Object>() {
            @SuppressWarnings("rawtypes")
			public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {

                Object o = entry.getValue( 0 ); // get column 0, that contains the record sequence number

		    	// Only SDTMVariableASCIIValue cells carry the sequence number; any other kind of
		    	// value drops the row.
		    	if ( o instanceof  SDTMVariableASCIIValue )  {
		    		SDTMVariableASCIIValue val = (SDTMVariableASCIIValue) o;


		    		// The value's own sequence number is compared, not its text, so sorting or
		    		// column moves do not change which rows match.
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
		            	
		            	// Both range bounds are inclusive; a range from 5 to 5 keeps only row 5.
		            	if ( row >= range.getLower() && row <= range.getHigher())
		            		return true;
		            }
		            
		           
		    	} 
		    	
		    	// else condition not applicable on this row 
		  		return false;


            }
        };

        // A fresh sorter with no sort keys, so any earlier sort order is dropped together with the
        // earlier filter.
        TableRowSorter <TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setRowFilter( recordNumberFilter );

		// getViewRowCount counts rows after the filter is applied. Zero happens when nothing
		// matches, and also when both lists came back empty. In either case the table keeps its
		// current sorter, filter, undo stack and descriptions.
		int numRowsResult = sorter.getViewRowCount();

		if ( numRowsResult == 0 ) {
			String tabName = tabbedPane.getTitleAt(selectedTabIndex);
			final String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>" +
								   "Previous selection is displayed</html>" ;
						
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
		}
		else {
	        // Any earlier filtering is cleared first, so the record-number filter replaces the tab's
	        // filter instead of combining with it.
	        removeFiltering ( selectedTabIndex );
	        
	        // The record-number filter stands alone. The subject list in the options, the frame
	        // title and the tab tooltip that described earlier filtering are therefore cleared as
	        // well.
	        options.getCurrentlyFilteredSubjectsVector().clear();
	        parentFrame.setTitle( null ) ;
	        tabbedPane.setToolTipTextAt(selectedTabIndex, null);
	        
	        this.options.setFilterTitle(null);
	        table.setRowSorter( sorter );
	        // removeFiltering has already emptied the undo list and descriptions, so this filter
	        // becomes their only entry. A single undo then returns the tab to no filter.
	        this.rowFilterVector.setElementAt( recordNumberFilter, selectedTabIndex );

            // add filter to stack for undo
            this.rowFilterStackVector.elementAt( selectedTabIndex ).add( recordNumberFilter );

            // Unlike the other filters, this description does not list the numbers that were
            // chosen.
            String description = "Row Sequence Number Filter";

            // also add the filter where used for
			this.rowFilterDescriptionListVector.get ( selectedTabIndex ).addFilterDescription( description );
		}
    
        
	}

	
	
	/**
	 * Lets the user pick one column, then routes to a filter builder chosen from the column's
	 * variable definition. An internal code list gets code-list choices; otherwise the data type
	 * picks a builder. Columns without a definition for this dataset, or with an external code
	 * list, get no filter and no message.
	 */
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
		
		// A view index; each builder converts it to the model index itself.
		int selectedColumn = columnNamesList.getSelectedIndex();
		
		if ( columnNamesList.getSelectedIndex() < 0 )
			return;
		
		String selectedVariable = columnNames.elementAt(columnNamesList.getSelectedIndex());
		
		table.getColumnModel();
		
		CDISCVariableDefinition defForColumn = null;
		
		for ( CDISCVariableDefinition def: cdiscVariables ) {
			
			// The definition must belong to this dataset, so the table's name is compared with the
			// definition's dataset name as well as the variable name.
			if ( table.getName().equals(  def.getDatasetName() ) &&
				 selectedVariable.equals ( def.getName() )) {
					defForColumn = def; 
					break;
			}
		}
		
		if ( defForColumn == null )
			return;
			
		Vector<String> selectedValues = null;
		

		
		// With an internal code list the choices come from the code list, not from the data. A
		// chosen term that never occurs gives zero rows, and the previous filter is restored.
		if ( defForColumn.isHasCodeList () && 
			 !defForColumn.isHasExternalCodeList()) {
			
			Vector <CodeListItem> codeListItems = defForColumn.getCodeListItems(); 
			
			Vector<String> enumeratedValues = new Vector <String> ();

			for ( CodeListItem item: codeListItems ) {
				enumeratedValues.add( item.getCodeListItemValue() );
			}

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
            	// Date and datetime columns share one builder, which compares only the leading
            	// yyyy-MM-dd part of each value.
            	createDateFilter ( table, selectedTabIndex, selectedColumn );
            }
            else if ( defForColumn.getDataType().equals("datetime") ) {
            	createDateFilter ( table, selectedTabIndex, selectedColumn );
            }
            else if ( defForColumn.getDataType().equals("partialDate") ) {
            	// Partial dates go to their own builder, which tells precisions apart by text
            	// length, so "2010" and "2010-03" can also match.
            	createPartialDateTimeFilter ( table, selectedTabIndex, selectedColumn );
                
            }
            else if ( defForColumn.getDataType().equals("text") ||
            		  defForColumn.getDataType().equals("string")) {
            	// Both the text and string types get the string builder. Any other type name only
            	// shows that no filter exists for it.
            	createStringFilter ( table, selectedTabIndex, selectedColumn );
            }
            else {
            	final String message = "No filter for datatype '" + defForColumn.getDataType() + "' has been developed yet";
				JOptionPane.showMessageDialog(new JFrame(), message);
            }

		}

	}
	
	/**
	 * Asks how to filter a text column. Only selection from the column's distinct values is
	 * handled, and it ends in createRowFilterForSelections; the other choice shows a message and
	 * changes nothing.
	 */
	private void createStringFilter(JTable table, int selectedTabIndex, int column) {

		StringFilterChooser chooser = new StringFilterChooser();
		if ( chooser.isUserCancelled() )
			return;

		 boolean selectByUniqueValues = chooser.isSelectByUniqueValues();
		 int columnFromModel = table.convertColumnIndexToModel (column);
		 
		 if ( selectByUniqueValues ) {
			 // Distinct values come from every model row, including rows hidden by the current
			 // filter. Picking only hidden values yields zero rows and restores the previous
			 // filter.
			 Vector <String> uniqueValues = getUniqueValuesFromTableModel (  table.getModel(), columnFromModel  );
			 

			 // Sorted alphabetically for the chooser; the order has no effect on the filter.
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

    // Kept for the description. The filter itself uses the model index below, which stays correct
    // after the user moves columns.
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
        // RowFilter.Entry hands out model values, so the model column index is needed here.
        SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
        if (isNegation == false) {
          // Positive mode keeps only rows whose text equals one of the selected values; a null
          // cell drops the row.
          if (value != null && value.toString() != null && isInVector(selectedValues, value.toString())) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          // Negation keeps everything else, including rows with a null cell. Example: value M with
          // negation keeps F, U and blank rows.
          if (value != null && value.toString() != null && isInVector(selectedValues, value.toString())) {
            return false;
          }
          else {
            return true;
          }
        }
      }
    };

    // An existing filter is ANDed with the new one, so rows must pass every filter applied so far
    // on this tab.
    if (rowFilterVector.elementAt(selectedTabIndex) != null) {
      List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
      RowFilter<Object,Object> compoundRowFilter = null;
      try {
        filters.add(rowFilterVector.elementAt(selectedTabIndex));
        filters.add(filter);
        compoundRowFilter = RowFilter.andFilter(filters);
      }
      catch(Exception e) {
        // If building the compound filter throws, nothing has been stored yet, so the tab keeps
        // its current filter and sorter.
        return;
      }
      filter = compoundRowFilter;
    }

    // now store the column filter
    rowFilterVector.setElementAt(filter,selectedTabIndex);

    // A new sorter replaces the old one, so sort keys set earlier are lost whenever a filter is
    // applied.
    @SuppressWarnings("unchecked")
    TableRowSorter<TableModel> sorter = new TableRowSorter ( table.getModel() );
    sorter.setRowFilter(filter);
    table.setRowSorter(sorter);

    // getViewRowCount counts the rows that pass the filter; zero leads to the restore branch.
    int numRowsResult = sorter.getViewRowCount();
    if (numRowsResult == 0) {
      String tabName = tabbedPane.getTitleAt(selectedTabIndex);
      String message = "<html>Table " + tabName + ":<br/>" + "Selection does not provide any results<br/>" +
          "Previous selection is displayed</html>";
          JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
              JOptionPane.WARNING_MESSAGE);
      // Set the previous filter:
      sorter.setRowFilter(oldFilter);
      // Both the sorter and the stored filter go back to the old one, and a null old filter shows
      // all rows. Nothing is pushed or described, so the undo state is unchanged.
      rowFilterVector.setElementAt(oldFilter,selectedTabIndex);
    }
    else {
      // The pushed entry is the full compound filter, which undo can reinstall as it is.
      this.rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
      // Add the filter to the list
      String description = columnName;
      // Example descriptions: SEX with M and F gives "SEX IN [M,F]", or "SEX NOT IN [M,F]" with
      // negation. A single value gives "SEX = M" or "SEX != M".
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
        // Drops the comma after the last value before the closing bracket.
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
      // Writes the tab's descriptions to the debug log only.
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

    // The chooser supplies a start and an end Date; cancelling leaves the table unchanged.
    DateFilterChooser chooser = new DateFilterChooser();
    if (chooser.isUserCancelled()) {
      return;
    }
    // Get the entered start date / end date
    final Date startDate = chooser.getStartDate();
    final Date endDate = chooser.getEndDate();

    // A local pattern reads the date part of each cell. Any time part is ignored, because parse
    // stops after the match.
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
            // A value that does not begin with a yyyy-MM-dd date is logged and excluded.
            dt = ISO8601DATEFORMAT.parse(value.toString());
          } catch (ParseException e) {
            logger.error("Invalid date = " + value.toString());
            return false;
          }
          // Both comparisons are strict, so a value equal to either bound is excluded. Example: if
          // the chooser's start is midnight of 2010-01-01, a cell "2010-01-01" parses to that same
          // instant and drops out.
          if (startDate.before(dt) && endDate.after(dt)) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          // Null cells never match a date range.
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
      String tabName = tabbedPane.getTitleAt(selectedTabIndex);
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
      // The chooser writes the range text, which is appended after the column name and a space.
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
        // Text length decides the precision: 4 is a year, 7 a year and month, 10 a full date. Any
        // other length, such as a date with a time, is excluded.
        if (value != null && value.toString() != null && value.toString().length() > 0) {
          // The length tells whether the date is partial or complete
          String partialDateString = value.toString();
          // Year-only values are compared by year alone, so the range 2010-06-01 to 2011-02-01
          // keeps both "2010" and "2011".
          if (partialDateString.length() == 4) {
            int actualYear = new Integer(partialDateString).intValue();
            if (actualYear >= startYear && actualYear <= endYear) {
              return true;
            }
            else {
              return false;
            }
          }
          else if (partialDateString.length() == 7) {
            // Worked example with the range 2010-06-01 to 2011-02-01: "2010-05" fails case 3,
            // "2010-06" and "2010-12" pass it, "2011-02" passes case 4 and "2011-03" fails it.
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
              // A full date is compared inclusively at both ends, unlike in the strict date
              // filter, so a date equal to the start instant stays.
              actualDate = ISO8601DATEFORMAT_DATE.parse(partialDateString);
            }
            catch (ParseException e) {
              logger.error("date " + partialDateString + " is not a valid date");
              return false;
            }

            int compareStartDate = actualDate.compareTo(startDate);
            int compareEndDate = actualDate.compareTo(endDate);

            // Kept only when the date lies from start to end, both ends included.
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
      String tabName = tabbedPane.getTitleAt(selectedTabIndex);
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
    }
    // Descriptions are logged whether the filter was kept or rolled back.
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

    // Integer filter: an exact value or an inclusive range, each of which can be negated.
    IntegerFilterChooser chooser = new IntegerFilterChooser();
    if (chooser.isCancelled()) {
      return;
    }

    chooser.getMinValue();
    chooser.getMaxValue();
    // Negation is read once here. The exact and range values are read from the chooser inside the
    // predicate, once for each row tested.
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
        // A null cell is excluded in every mode, negated or not, unlike in the selection filter.
        if (value != null && value.toString() != null) {
          // In the case of a single value, the exact value is compared.
          if (chooser.isRange() == false) {
          int selectedIntValue = chooser.getExactValue();
            int realValue = 0;
            try {
              // Text that is not an integer, such as "12.5", is logged and excluded in both modes.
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
            // Example: the range 18 to 65 keeps 18 and 65 and drops 66. Negated, it keeps 17 and
            // 66 and drops 18 through 65.
            int maxSelectedValue = chooser.getMaxValue();

            int realValue = 0;
            try {
              realValue = (new Integer(value.toString())).intValue();
            } catch (NumberFormatException nfe) {
              logger.error("Integer filter: value " + value.toString() + " is not a valid integer");
              return false;
            }
            if (isNegationFilter == false) {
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
      String tabName = tabbedPane.getTitleAt(selectedTabIndex);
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
      // The chooser's text is appended directly after the variable name, without a space.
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

    // Floating-point filter: an exact value, or a range whose two ends can each be inclusive or
    // exclusive, with optional negation.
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
            // Negation and every bound are read from the chooser each time a row is tested.
            boolean isNegationFilter = chooser.isNegation();

            if (value != null && value.toString() != null) {
              // In the case of a single value, the exact value is compared.
              if (chooser.isRange() == false) {
                double selectedIntValue = chooser.getExactValue();
                double realValue = 0;
                try {
                  // Double parsing accepts forms such as "3", "3.50" and "1e3"; any other text is
                  // logged and excluded.
                  realValue = (new Double(value.toString())).doubleValue();
                } catch (NumberFormatException nfe) {
                  logger.error("Number filter: value " + value.toString() + " is not a valid floating point number");
                  return false;
                }
                if (isNegationFilter == false) {
                  // An exact match uses ==, so "1.0" and "1" both match a chosen 1, while values
                  // that differ only by rounding do not.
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
                // Example: min 5 exclusive and max 10 inclusive keep 7 and 10 but not 5. With
                // negation, 5 and 11 are kept and 7 and 10 are dropped.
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
          String tabName = tabbedPane.getTitleAt(selectedTabIndex);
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
          // The description text comes from the chooser and is appended right after the variable
          // name.
          String description = varName + chooser.getFilterDescription();
          this.rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
          printRowFilterDescriptions(selectedTabIndex);
        }
  }
  /**
   * Copies the rendered text of exactly one selected cell to the system clipboard. A multi-cell
   * selection gets a warning; no selection returns silently.
   */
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
    if (row < 0 || col < 0)
      return;

    // prepareRenderer returns the component the table would paint, so the copied text is what the
    // cell shows.
    TableCellRenderer renderer = tbl.getCellRenderer(row, col);
    Component comp = tbl.prepareRenderer(renderer, row, col);
    // Only label-based renderers expose their text this way; with any other renderer component
    // nothing is copied.
    if (comp instanceof JLabel) {
      String toCopy = ((JLabel)comp).getText();
      StringSelection selection = new StringSelection(toCopy);
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // The selection also serves as the clipboard owner.
      clipboard.setContents(selection, selection);
    }
  }
  /**
   * Restores model column order by moving, for each model column i, the view column with that name
   * to position i. Example: view C A B becomes A C B after i = 0 and A B C after i = 1. The last
   * column is then already in place, which is why the loop stops one early.
   */
  private void resetColumnsOrder(JTable table) {
    TableModel model = table.getModel();
    TableColumnModel tcm = table.getColumnModel();
    for (int i = 0; i < model.getColumnCount()-1; i++) {
      // getColumnIndex finds a column by its identifier, so this relies on each identifier being
      // the model column name.
      int location = tcm.getColumnIndex(model.getColumnName(i));
      tcm.moveColumn(location,i);
    }
  }

	/**
	 * The menu bar of the CDISC dataset tables
	 * 
	 */


    /**
     * Change the column order of a given dataset
     * @param tableIndex Zero-based index of the table/dataset for the column order to be changed
     */
    private void changeColumnOrder(int tableIndex)
    {
        // Moves the first selected column before or after another column the user picks. The pick
        // list leaves out the moved column, so a list position lines up with the moveColumn
        // target. Example with A B C D and B moving: Before A gives moveColumn(1, 0), and After A
        // gives index 1, which changes nothing.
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
        // Only the first selected column moves, using its view index.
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
        JOptionPane.showMessageDialog(new JFrame(),
                dialogPanel, "Select where to move to",
                JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog without picking a column does nothing.
        int selectedColumnToMoveTo = columnsList.getSelectedIndex();
        // No target column chosen
        if (selectedColumnToMoveTo < 0)
            return;
        boolean isLastColumn = false;
        if (afterRadioButton.isSelected())
        {
            // The list has one entry fewer than the columns, so count - 2 is its last index.
            // Choosing After on that entry needs the extra swap below.
            if (selectedColumnToMoveTo < tcm.getColumnCount() -2)
            {
                selectedColumnToMoveTo++;
            }
            else // Selected column is last column
            {
                isLastColumn = true;
            }
        }
        // moveColumn takes view positions. Because the moved column is not in the list, the list
        // index is the target position for Before.
        tcm.moveColumn(columnToMove, selectedColumnToMoveTo);
        if (isLastColumn)
        {
            // After moving next to the last column, swapping the two rightmost columns puts the
            // moved one at the end. Example: A B C D with B after D gives A C B D, then A C D B.
            tcm.moveColumn(table.getColumnCount() -1, table.getColumnCount()-2);
        }
    }

    
    /**
     * For a given dataset, hide columns that have not been selected
     * @param tableIndex Zero-based index of the table/dataset to be altered
     */
    private void hideDisplayColumns(int tableIndex)
    {
        // Lets the user choose visible columns from check boxes. Unchosen columns are narrowed to
        // hiddenColumnWidth and chosen ones that were narrowed are widened again. Columns are
        // never removed.
        JTable table = (JTable)tableVector.elementAt(tableIndex);
        TableModel model = table.getModel();
        final Vector<JCheckBox> columnSelectionCheckBoxes = new Vector<JCheckBox>();
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            String columnName = model.getColumnName(i);
            // Boxes are made in model column order, so a list position equals a model index.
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
                // Display all only ticks every box in the dialog; the columns themselves change
                // only after OK.
                for (JCheckBox cb : columnSelectionCheckBoxes)
                {
                    cb.setSelected(true);
                    cb.setVisible(true);
                }
                checkBoxList.revalidate();
                checkBoxList.doLayout();
                // Scrolling to the last entry and then back to the first leaves the list showing
                // its top.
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

        int option = JOptionPane.showConfirmDialog(
                new JFrame(), panel, "Select columns to be visible",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.OK_OPTION)
            return;

        // The chosen columns are the list's selected indices, compared with each column's model
        // index.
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
                // Min, max and preferred width are all pinned, so the user cannot drag the column
                // wider.
                tc.setMinWidth(hiddenColumnWidth);
                tc.setMaxWidth(hiddenColumnWidth);
                tc.setPreferredWidth(hiddenColumnWidth);
            }
            else
            {    
                // Only columns still at the narrow width are reopened; a column that is already
                // visible keeps the width the user gave it.
                if (tc.getWidth() <= hiddenColumnWidth)
                {    
                    tc.setMaxWidth(Integer.MAX_VALUE);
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
        // Returns null when the dialog is cancelled. OK with nothing chosen returns an empty
        // vector, which the topic filter treats like a cancel.
        final JList list = new JList(choicesVector);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(10);
        JScrollPane sp = new JScrollPane(list);
        
        JLabel label = new JLabel("Select one or several items");
        final JTextField searchTextField = new JTextField(15);
        // Each edit reruns filterList, which replaces the selection with the entries matching the
        // typed prefix.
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
        // Any earlier selection, including one made by hand, is replaced. An empty search text
        // selects every entry, since every string starts with "". Example: "al" selects ALB and
        // ALT but not TALC.
        list.clearSelection();
        String[] values = new String[list.getModel().getSize()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = (String) list.getModel().getElementAt(i);
        }
        for (int i = 0; i < values.length; i++)
        {
            String s = values[i];
            if (s.toUpperCase().startsWith(filter.toUpperCase()))
                list.addSelectionInterval(i, i);
        }
        // Scrolls to the first selected entry.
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
        // Filtering needs the full subject list, which the chooser offers, so it stops without it.
        if (usubjidVector == null || usubjidVector.size() == 0)
        {
            String message = "Please load the DM dataset first";
            JOptionPane.showMessageDialog(new JFrame(), message);
            return;
            
        }
        JTable currentTable = (JTable)tableVector.elementAt(selectedTabIndex);
        // The USUBJIDs of the selected view rows are preselected. Duplicates are dropped, and rows
        // are skipped when the table has no USUBJID column.
        int[] selectedRows = currentTable.getSelectedRows();
        Vector<String> selectedUsubjIdVector = new Vector<String>();
        for (int i = 0; i < selectedRows.length; i++)
        {
            String selectedUsubjId = getTableValueAt(currentTable,
                    selectedRows[i], "USUBJID");
            if (selectedUsubjId == null)
                continue;
            if (!isInVector(selectedUsubjIdVector, selectedUsubjId))
                selectedUsubjIdVector.add(selectedUsubjId);
        }

        // This is a view index found by name. It stays -1, and the in-view list stays null, when
        // the table shows no USUBJID column.
        int usubjIdColumn = -1;
        for (int i = 0; i < currentTable.getColumnCount(); i++)
        {
            if (currentTable.getColumnName(i).equals("USUBJID"))
            {
                usubjIdColumn = i;
                break;
            }
        }
        Vector<String> currentSubjectsInViewVector = null;
        if (usubjIdColumn > -1)
        {
            // Subjects still visible after the current filtering, offered to the chooser next to
            // the full list.
            currentSubjectsInViewVector = getUniqueValuesFromTableView(
                    currentTable, usubjIdColumn);
        }
        
        UsubjIdChooser chooser = new UsubjIdChooser(usubjidVector,
                currentSubjectsInViewVector, selectedUsubjIdVector);
        Vector<String> newSelectedUsubjIdVector = chooser.getSelectedUsubjIds();
        boolean isNegation = chooser.isNegationFilter();
        if (newSelectedUsubjIdVector == null || newSelectedUsubjIdVector.size() == 0)
            return;
        boolean applyToAllDatasets = chooser.isApplyToAllDatasets();

        // Apply-to-all filters every tab without warnings; tabs without a USUBJID column are
        // skipped inside the per-table method.
        if (applyToAllDatasets)
        {
            for (int i = 0; i < tabbedPane.getTabCount(); i++)
            {
                createUsubjidFilteringForTable(i, newSelectedUsubjIdVector, isNegation, false);
            }
        }
        else
        {
            createUsubjidFilteringForTable(selectedTabIndex, newSelectedUsubjIdVector, isNegation, true);
        }
        // The chosen subject list is stored in the options whether one tab or all tabs were
        // filtered.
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
        // Adds a USUBJID filter to one table with the same combine, install and check steps as the
        // other filters. With reportWhenEmpty false the zero-row check is skipped, so a table can
        // be left with no visible rows while the filter is still pushed and described.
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
        // Tables without a USUBJID column are left untouched and no message is shown.
        if (filterColumn < 0)
            return;
        
        final int filterColumnModel = selectedTable.convertColumnIndexToModel(filterColumn);
        
        RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(tableIndex);
        filter = new RowFilter<Object,Object>()
        {
            public boolean include(Entry entry)
            {
                SDTMVariableASCIIValue value = 
                        (SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
                // Positive mode keeps the listed subjects; negation keeps every other row,
                // including rows with a null USUBJID.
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
                return;
            } 
            filter = compoundRowFilter;
        }

        rowFilterVector.setElementAt(filter, tableIndex);
        @SuppressWarnings("unchecked")
        TableRowSorter<TableModel> sorter =
            new TableRowSorter<TableModel>((TableModel) selectedTable.getModel());
        sorter.setRowFilter(filter);
        selectedTable.setRowSorter(sorter);
        
        int numRowsResult = sorter.getViewRowCount();
        if (numRowsResult == 0 && reportWhenEmpty)
        {
            String tabName = tabbedPane.getTitleAt(tableIndex); 
            String message = new StringBuilder("<html>Table ").append(tabName)
                .append(":<br/>Selection does not provide any results<br/>")
                .append("Previous selection is displayed</html>").toString(); 
            JOptionPane.showMessageDialog(new JFrame(), message,
                    "Warning", JOptionPane.WARNING_MESSAGE);
            // Restoring happens only when warnings are requested, which is the single-tab case.
            sorter.setRowFilter(oldFilter);
            rowFilterVector.setElementAt(oldFilter, tableIndex);
        }
        else
        {
            rowFilterStackVector.elementAt(tableIndex).add(filter);
            String description = "USUBJID";
            // Example: two subjects give "USUBJID IN [01-001,01-002]", and one subject gives
            // "USUBJID = 01-001" or "USUBJID != 01-001".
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

	/**
	 * 
	 * Class <code>CDISCTableMenuBar</code> contains the menubar for the window containing
	 * the tables.
	 * 
	 *
	 */
	
	/**  
	 * Apply a filter on the rows based on a date variable and a DM reference date
	* @param selectedTabIndex
	*/
	private void createSubjectDMEventDateFiltering(final int selectedTabIndex) {
		// Keeps rows whose chosen --DTC date lies after, or on or before, the subject's chosen
		// reference date. The reference date comes from the subject map, so the DM or ADSL table
		// only has to be loaded and contain the variable.
		int dmTableIndex = -1;
		for(int i=0;i<tableVector.size();i++) {
			JTable table = tableVector.elementAt(i);
			// DM and ADSL are found by table name, not by tab title.
			if(table.getName().equals("DM") || table.getName().equals("ADSL")) {
				dmTableIndex = i;
				break;
			}
		}
		if(dmTableIndex < 0) {
			String tableName = "DM";
			// ADaM uses ADSL instead of DM
			if(options.getSelectedStandard().equals("ADaM")) {
				tableName = "ADSL";
			}
			String message = "The " + tableName + " table was not loaded";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		final JTable selectedTable = tableVector.elementAt(selectedTabIndex);
		final JTable dmTable = tableVector.elementAt(dmTableIndex);
		
		// determine if the selected table has a USUBJID
		int usubjidColumn = -1;
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if(usubjidColumn < 0) {
			String message = "The current dataset does not have a USUBJID variable column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Stored as a model index, because the predicate reads model values.
		final int usubjidColumnFinal = selectedTable.convertColumnIndexToModel(usubjidColumn);
		
		Vector<Integer> dtcColumnsIndex = new Vector<Integer>();
		Vector<String> dtcColumns = new Vector<String>();
		// Only columns whose name ends in DTC are offered.
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).endsWith("DTC")) {
				dtcColumnsIndex.add(new Integer(i));
				dtcColumns.add(selectedTable.getColumnName(i));
			}
		}
		if(dtcColumnsIndex.size() == 0) {
			String message = "The current column does not have any date/time columns";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		SubjectDMEventDateFilterChooser chooser = new SubjectDMEventDateFilterChooser(dtcColumns);
		if(chooser.isUserCancelled()) {
			return;
		}
		final String dmField = chooser.getDMVariableSelected();
		final String currVarField = chooser.getCurrentTableVariableSelected();
		final boolean isDateAfterSelection = chooser.isDateAfterSelection();
		
		if(dmField == null || currVarField == null) {
			String message = "Please provide both a variable from the DM table as a variable from the current table";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int selectedDTCColumn = -1;
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).equals(currVarField)) {
				selectedDTCColumn = i;
				break;
			}
		}
		
		int dmColumn = -1;
		for(int i=0;i<dmTable.getColumnCount();i++) {
			if(dmTable.getColumnName(i).equals(dmField)) {
				dmColumn = i;
				break;
			}
		}
		// Only the presence of the variable in the DM table is checked; its values are not read
		// from there.
		if(dmColumn < 0) {
			String message = "The variable " + dmField + " is not present in the DM dataset";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		RowFilter<Object, Object> oldFilter = (RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex);
		
		final String columnName = selectedTable.getColumnName(selectedDTCColumn);
		final int filterColumnModel = selectedTable.convertColumnIndexToModel(selectedDTCColumn);
		
		filter = new RowFilter<Object,Object>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry entry) {
				SDTMVariableASCIIValue usubjidValue = (SDTMVariableASCIIValue)entry.getValue(usubjidColumnFinal);
				SDTMVariableASCIIValue dtcValue = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				// A null date cell is excluded in both directions.
				if(dtcValue == null || dtcValue.toString() == null) {
					return false;
				}
					// A subject missing from the map is excluded.
					SubjectInformation si = subjectInformationHashMap.get(usubjidValue.toString());
					if(si == null || si.getUsubjid() == null) {
						return false;
					}
					String dmDateString = null;
					// Only these five reference variables map to a value. Any other choice leaves
					// the reference date null and excludes every row. RFXSTDTC is the only one
					// matched ignoring case.
					if(dmField.equals("RFSTDTC")) {
						dmDateString = si.getRfstdtc();
					} else if (dmField.equalsIgnoreCase("RFXSTDTC")){
						dmDateString = si.getRfxstdtc();
					} else if(dmField.equals("RFICDTC")) {
						dmDateString = si.getRficdtc();
					} else if(dmField.equals("RFENDTC")) {
						dmDateString = si.getRfendtc();
					} else if(dmField.equals("RFXENDTC")) {
						dmDateString = si.getRfxendtc();
					}
					
					String dtcString = dtcValue.toString();
					if(dmDateString == null || dtcString == null) {
						return false;
					}
					
					Date dmDate = null;
						
					// Each side is tried with the full date-time pattern first and then with the
					// date-only pattern, and a failure only leaves the Date null. Because the
					// date-only parse reads a leading match, a value with a time but no seconds
					// becomes midnight of its day.
					try {
						dmDate = ISO8601DATEFORMAT_DATETIME.parse(dmDateString);	
					} catch (ParseException e) {
					}
					
					if(dmDate == null) {
						try {
							dmDate = ISO8601DATEFORMAT_DATE.parse(dmDateString);
						} catch (ParseException e) {
						}
					}
					
					Date dtcDate = null;
					try {
						dtcDate = ISO8601DATEFORMAT_DATETIME.parse(dtcString);	
					} catch (ParseException e) {
					}
					
					if(dtcDate == null) {
						try {
							dtcDate = ISO8601DATEFORMAT_DATE.parse(dtcString);
						} catch (Exception e) {
						}
					}
					
					// With both dates parsed, AFTER keeps strictly later values and BEFORE/ON
					// keeps the rest. Example: reference 2010-03-15 and value "2010-03-15T08:00"
					// both parse to midnight, so AFTER drops the row and BEFORE/ON keeps it.
					if(dtcDate != null && dmDate != null) {
						if(isDateAfterSelection) {
							if(dtcDate.after(dmDate)) {
								return true;
							}
							return false;
						} else {
							if(dtcDate.after(dmDate)) {
								return false;
							}
							return true;
						}
							
						
					} else {
						// one or both dates are not exact --> try to determine if to include the row
						
						int comp = comparePartialDates(dtcString, dmDateString);
						// When a side could not be parsed, such as "2010-03", the text comparison
						// decides, and an undetermined result of 0 excludes the row in both
						// directions. Example: "2010-02" against "2010-03-15" gives -1, kept only
						// by BEFORE/ON; "2010-03" gives 0 and is kept by neither.
						if(comp < 0) {
							if(isDateAfterSelection) {
								return false;
							} else {
								return true;
							}
						} else if(comp > 0) {
							if(isDateAfterSelection) {
								return true;
							} else {
								return false;
							}
						}
						return false;
					}
			}
		};
		// check if there was already another filter applied. If so, combine them
		List<RowFilter<Object,Object>> filters;
		if(rowFilterVector.elementAt(selectedTabIndex) != null) {
			// add to filter list to create compound filter
			RowFilter<Object,Object> compoundRowFilter = null;
			filters = new ArrayList<RowFilter<Object,Object>>();
			try {
				filters.add((RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter); 
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception ex) {
				return;
			}
			this.filter = compoundRowFilter;
		}
		this.rowFilterVector.setElementAt(filter, selectedTabIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if(numRowsResult == 0) {
			String tabName = tabbedPane.getTitleAt(selectedTabIndex);
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			this.rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			String description = columnName;
			if(isDateAfterSelection) {
				description += " AFTER ";
			} else {
				// The description says BEFORE/ON because equal dates are kept in that direction.
				description += " BEFORE/ON ";
			}
			description += dmField;
			
			((RowFilterDescriptionList)rowFilterDescriptionListVector.get(selectedTabIndex)).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	/**
	 * Reads the chosen sexes, then filters either the selected tab with warnings or every table
	 * without the missing-column warning.
	 */
	private void createSubjectSexFiltering() {
		
		SexFilterChooser chooser = new SexFilterChooser();
		if(chooser.isUserCancelled()) {
			return;
		}
		final Vector<String> selectedSubjectSexChoices = chooser.getSelectedSubjectSexes();
		boolean applyToAllTables = chooser.isApplyToAllTables();
		if(applyToAllTables) {
			for(int i=0;i<tableVector.size();i++) {
				createSubjectSexFiltering(i,selectedSubjectSexChoices,false);
			}
			// Unlike the USUBJID filter, nothing is stored in the options for the subject list.
			return;
		} else {
			createSubjectSexFiltering(tabbedPane.getSelectedIndex(),selectedSubjectSexChoices,true);	
		}
	}
	
	
	/**
	 * Create a filtering on SEX
	 * @param selectedTabIndex
	 * @param warnForNoSubjects
	 */
	private void createSubjectSexFiltering(int selectedTabIndex, final Vector<String> selectedSubjectsSexes, boolean warnForNoSubjects) {
		// Keeps rows whose subject's sex, looked up by USUBJID, is one of the chosen values. The
		// zero-row check does not depend on warnForNoSubjects, so even in apply-to-all mode each
		// table that would end empty warns and keeps its old filter.
		JTable selectedTable = tableVector.elementAt(selectedTabIndex);
		
		// determine if table has a USUBJID
		int usubjidColumn = -1;
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if(usubjidColumn < 0) {
			if(warnForNoSubjects) {
				String message = "The current dataset does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		final int filterColumnModel = selectedTable.convertColumnIndexToModel(usubjidColumn);
		
		RowFilter<Object, Object> oldFilter = (RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex);
		
		filter = new RowFilter<Object,Object>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				// A subject missing from the map, or without a sex, is excluded. This filter has
				// no negation.
				SubjectInformation si = subjectInformationHashMap.get(value.toString());
				if(si == null || si.getSubjectSex() == null || !isInVector(selectedSubjectsSexes,si.getSubjectSex())) {
					return false;
				}
				
				return true;
			}
		};
		// check if there was already another filter applied. If so, combine them
		List<RowFilter<Object,Object>> filters;
		if(rowFilterVector.elementAt(selectedTabIndex) != null) {
			// add to filter list to create compound filter
			RowFilter<Object,Object> compoundRowFilter = null;
			filters = new ArrayList<RowFilter<Object,Object>>();
			try {
				filters.add((RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter); 
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception ex) {
				return;
			}
			this.filter = compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if(numRowsResult == 0) {
			String tabName = tabbedPane.getTitleAt(selectedTabIndex);
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			this.rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			
			String description = "SEX";
			if(selectedSubjectsSexes.size() > 1) {
				description += " IN [";
				for(String s: selectedSubjectsSexes) {
					description += s + ",";
				}
				// remove last comma
				description = description.substring(0, description.length()-1);
				description += "]";
				
			} else if(selectedSubjectsSexes.size() == 1) {
				// Example: M and F give "SEX IN [M,F]", and F alone gives "SEX = F".
				description += " = " + selectedSubjectsSexes.elementAt(0);
			} 
			((RowFilterDescriptionList)rowFilterDescriptionListVector.get(selectedTabIndex)).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	
	/**
	 * Reads the age bounds and unit from the chooser, then filters the selected tab or every
	 * table. Tables without USUBJID are skipped, silently in apply-to-all mode.
	 */
	private void createSubjectAgeFiltering() {
		AgeFilterChooser chooser = new AgeFilterChooser();
		if(chooser.isUserCancelled()) {
			return;
		}
		final int minAge = chooser.getMinAge();
		final int maxAge = chooser.getMaxAge();
		final String ageUnit = chooser.getAgeUnit();
		
		boolean applyToAllTables = chooser.isApplyToAllTables();
		if(applyToAllTables) {
			for(int i=0;i<tableVector.size();i++) {
				createSubjectAgeFiltering(i,ageUnit,minAge,maxAge,false);
			}
		} else {
			createSubjectAgeFiltering(tabbedPane.getSelectedIndex(),ageUnit,minAge,maxAge,true);
		}
	}
	
	
	/**
	 * Filter on age defined in ISO8601 durations
	 * @param minAge
	 * @param maxAge
	 * @param ageUnit
	 * @param warnForNoSubjects
	 */
	private void createSubjectAgeFiltering(final int selectedTabIndex, final String ageUnit, final int minAge, final int maxAge, boolean warnForNoSubjects) {
		// Keeps rows whose subject's age at study start, an ISO 8601 duration, lies from minAge to
		// maxAge in the chosen unit, both ends included. Example in years: age "P45Y" is 45 * 8757
		// = 394065 hours, between 18 * 8757 = 157626 and 65 * 8757 = 569205, so the row stays.
		JTable table = tableVector.elementAt(selectedTabIndex);
		int usubjidColumn = -1;
		for(int i=0;i<table.getColumnCount();i++) {
			if(table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if(usubjidColumn < 0) {
			if(warnForNoSubjects) {
				String message = "The current dataset " + tableVector.elementAt(selectedTabIndex).getName() + " does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		RowFilter<Object, Object> oldFilter = (RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex);
		final int filterColumnModel = table.convertColumnIndexToModel(usubjidColumn);
		
		filter = new RowFilter<Object,Object>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				String usubjid = value.toString();
				SubjectInformation si = null;
				si = subjectInformationHashMap.get(usubjid);
				// Subjects missing from the map are excluded.
				if(si == null) {
					return false;
				}
				// The age passes two comparisons, both converted to hours by compareDuration: not
				// above maxAge and not below minAge.
				String subjectAgeDuration = si.getAgeAtStudyStart();
				
				//include if subject age is between min age and max age
				if(compareDuration(subjectAgeDuration,maxAge,ageUnit) <= 0 && compareDuration(subjectAgeDuration,minAge,ageUnit) >= 0) {
					return true;
				}
				return false;
				
			}
		};
		// check if there was already another filter applied. If so, combine them
		List<RowFilter<Object,Object>> filters;
		if(rowFilterVector.elementAt(selectedTabIndex) != null) {
			// add to filter list to create compound filter
			RowFilter<Object,Object> compoundRowFilter = null;
			filters = new ArrayList<RowFilter<Object,Object>>();
			try {
				filters.add((RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter); 
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception ex) {
				return;
			}
			this.filter = compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if(numRowsResult == 0) {
			String tabName = tabbedPane.getTitleAt(selectedTabIndex);
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			this.rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			String description = "AGE";
			// The form of the description follows from the bounds: both checks true gives BETWEEN;
			// otherwise a one-sided form on minAge or on maxAge is written.
			if(minAge >= 0 & maxAge < 9999999) {
				description += " BETWEEN " + minAge + " AND " + maxAge + " " + ageUnit;
			} else if(minAge >= 0) {
				description += " >= " + minAge + " " + ageUnit;
			} else {
				description += " <= " + maxAge + " " + ageUnit;
			}
			((RowFilterDescriptionList)rowFilterDescriptionListVector.get(selectedTabIndex)).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
		
	}
	
	/** 
	 * Compare a duration defined in ISO8601 format e.g. -P10Y, P5Y with a duration given as
	 * int + unit of duration (e.g. "2" + "Weeks" or "Years").
	 * The year, month, week, day and hour parts of the ISO8601 duration are evaluated. Durations
	 * are compared in hours, with a year counted as 8757 hours.
	 * 
	 * Return value: -1 if first duration is smaller than second duration, 0 if both durations are the same, 1 if the
	 * second duration is smaller than the first one.
	 * @param duration
	 * @return
	 */
	private int compareDuration(String duration, int value, String unit) {
		
		// The same year length is used for both durations, so it cancels out when both are given
		// in years.
		int yearInHours = 8757;
		String durationISO = duration;
		int compare = 0; // values are -1 (smaller), 0 (same), 1 (larger)
		
		final String monthUnit = "M";
		final String yearUnit = "Y";
		final String dayUnit = "D";
		final String weekUnit = "W";
		final String hourUnit = "H";
		
		// Any unit other than Months, Weeks, Days or Hours counts as years.
		String secondDurationUnit = yearUnit;
		if(unit.equals("Months")) {
			secondDurationUnit = monthUnit;
		} else if (unit.equals("Weeks")) {
			secondDurationUnit = weekUnit;
		} else if (unit.equals("Days")) {
			secondDurationUnit = dayUnit;
		} else if (unit.equals("Hours")) {
			secondDurationUnit = hourUnit;
		}
		
		// sign carries the sign of the ISO duration, and multiplies the year hours.
		int sign = 1;
		int firstDuration = 0;
		int secondDuration = 0;
		
		// remove leading P or -P
		if(duration.startsWith("-P")) {
			sign = -1;
			duration = duration.substring(2);
		} else {
			// Drops the leading P; the text is taken to start with P or -P.
			duration = duration.substring(1);
		}
		
		int pos = 0;
		
		// check year unit
		pos = duration.indexOf(yearUnit);
		if(pos > -1) {
			// The year part before "Y" must be an integer or parsing throws.
			// Worked example: "P10Y" gives 10 * 8757 = 87570 hours, and "-P10Y" gives -87570.
			int y = new Integer(duration.substring(0,pos)).intValue();
			firstDuration = sign * y * yearInHours;
			if(duration.length() > pos + 1) {
				duration = duration.substring(pos + 1);
			} else {
				duration = "";
			}
		} 
		// an "M" after "T" means minutes, not months
		int timePos = duration.indexOf("T");
		pos = duration.indexOf(monthUnit);
		if(pos > -1 && (timePos < 0 || pos < timePos)) {
			// Months are a twelfth of a year in integer arithmetic. Example: "P6M" gives 6 * 8757
			// / 12 = 4378 hours, the half hour truncated.
			firstDuration += sign * new Integer(duration.substring(0,pos)).intValue() * yearInHours / 12;
			duration = duration.substring(pos + 1);
		}
		pos = duration.indexOf(weekUnit);
		if(pos > -1) {
			// A week is 168 hours, so "P2W" gives 336.
			firstDuration += sign * new Integer(duration.substring(0,pos)).intValue() * 7 * 24;
			duration = duration.substring(pos + 1);
		}
		pos = duration.indexOf(dayUnit);
		if(pos > -1) {
			// A day is 24 hours, so "P10D" gives 240.
			firstDuration += sign * new Integer(duration.substring(0,pos)).intValue() * 24;
			duration = duration.substring(pos + 1);
		}
		if(duration.startsWith("T")) {
			// After the date parts only the time part is left; its T is dropped so that the hour
			// count starts the text.
			duration = duration.substring(1);
		}
		pos = duration.indexOf(hourUnit);
		if(pos > -1) {
			// Only hours are read from the time part; minutes and seconds add nothing, so "PT30M"
			// counts as 0. Full example: "P1Y2M10DT5H" gives 8757 + 1459 + 240 + 5 = 10461 hours.
			firstDuration += sign * new Integer(duration.substring(0,pos)).intValue();
		}
		
		// convert the second duration to hours
		if(secondDurationUnit.equals(yearUnit)) {
			// The comparison value gets the same conversion; for example 2 Weeks gives 336 hours.
			secondDuration = value * yearInHours;
		} else if(secondDurationUnit.equals(monthUnit)) {
			secondDuration = value * yearInHours / 12;
		} else if(secondDurationUnit.equals(weekUnit)) {
			secondDuration = value * 7 * 24;
		} else if(secondDurationUnit.equals(dayUnit)) {
			secondDuration = value * 24;
		} else if(secondDurationUnit.equals(hourUnit)) {
			secondDuration = value;
		}
		
		// now check the value and compare
		if(firstDuration < secondDuration) {
			compare = -1;
		} else if(firstDuration == secondDuration) {
			compare = 0;
		} else {
			compare = 1;
		}
		
		return compare;
	}
	
	/**
	 * Gets arm codes and names, preferably from the options and otherwise from the DM or ADSL
	 * table after a warning, then lets the user pick arms to filter on.
	 */
	private void createActualArmFiltering() {
		
		TrialArmCodeTrialArmName tactan = options.getTrialArmCodeTrialArmNames();
		// if variable not present then get from DM
		if(tactan == null || tactan.getSize() == 0) {
			
			String tName = "DM";
			// ADaM uses ADSL instead of DM
			if(options.getSelectedStandard().equals("ADaM")) {
				tName = "ADSL";
			}
			String message = "<html>The TA ('Trial Arms') table is currently not loaded.<br/>It will be attempted to retrieve Arm Codes and Arm Names from the " + tName + " table</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "TA missing", JOptionPane.WARNING_MESSAGE);
			
			// The fallback builds the pairs from the ARMCD and ARM columns of the demographics
			// table. It returns null after its own warning when that table or ARMCD is missing.
			tactan = getTrialArmCodeTrialArmNameFromDM();
		} 
		
		if(tactan == null) {
			return;
		}
		
		Vector<String> trialArmCodeNames = tactan.getTrialArmCodesAsString();
		ActualArmFilterChooser chooser = new ActualArmFilterChooser(trialArmCodeNames);
		
		Vector<String> selectedArmCodes = chooser.getSelectedArms();
		if(selectedArmCodes == null || selectedArmCodes.size() == 0) {
			return;
		}
		
		// The chosen codes filter the selected tab with warnings, or every table without the
		// missing-column warning.
		boolean applyToAllTables = chooser.isApplyToAllDatasets();
		if(applyToAllTables) {
			for(int i=0;i<tableVector.size();i++) {
				createActualArmFiltering(i,selectedArmCodes,false);
			}
		} else {
			createActualArmFiltering(tabbedPane.getSelectedIndex(),selectedArmCodes,true);
		}
	}

	
	/**
	 * Create an extra filter on an actual arm.
	 * 
	 * @param warnForNoSubjects If true then it gives a warning messages if the current dataset doesn't have a USUBJID variable column.
	 * If false then it doesn't give a warning message.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createActualArmFiltering(int selectedTableIndex, final Vector<String> selectedArmCodes, boolean warnForNoSubjects) {
		// Keeps rows whose subject's actual arm code, looked up by USUBJID, is one of the chosen
		// codes. Subjects missing from the map or without a code drop out, and a zero result warns
		// and restores per table, also in apply-to-all mode.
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
		
		RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTableIndex);
		final int filterColumnModel = table.convertColumnIndexToModel(usubjidColumn);
		
		// Create filter
		filter=new RowFilter<Object, Object>() {
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				String usubjid = value.toString();
				String actArmForUsubjid = null;
				SubjectInformation si = subjectInformationHashMap.get(usubjid);
				actArmForUsubjid = si == null ? null : si.getActArmCD();
				if (actArmForUsubjid != null && isInVector(selectedArmCodes, actArmForUsubjid)) {
					return true;
				}
				return false;
			}
		};
		
		if (rowFilterVector.elementAt(selectedTableIndex) != null) {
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
			String tabName = tabbedPane.getTitleAt(selectedTableIndex);
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTableIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTableIndex).add(filter);
			String description = "ACTARMCD";
			
			if (selectedArmCodes.size() > 1) {
				description += " IN [";
				for (String s : selectedArmCodes) {
					description += s + ",";
				}
				description = description.substring(0, description.length()-1);
				description += "]";
			} else if (selectedArmCodes.size() == 1) {
				// Example: A and B give "ACTARMCD IN [A,B]", and A alone gives "ACTARMCD = A".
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
		
		// Filters on the dataset's category column, the first view column whose five-character
		// name ends in CAT. The choices are the distinct values of that column across all model
		// rows, in row order, and negation is supported.
		RowFilter<Object, Object> compoundRowFilter;
		JTable table = tableVector.elementAt(selectedTableIndex);
		RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTableIndex);
		int column = -1;
		
		for (int i=0; i<table.getColumnCount(); i++) {
			// Following condition is to prevent that column like LOCCAT (location category) is also picked up
			if (table.getColumnName(i).endsWith("CAT") && table.getColumnName(i).length() == 5)
			{
				// LBCAT qualifies, while LBSCAT and LOCCAT, six characters long, do not.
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
		
		String columnName = table.getColumnName(column);
		
		// From here on the column is a model index; both the chooser title and the predicate use
		// it.
		column = table.convertColumnIndexToModel(column);
		categoryVariableValueVector = getUniqueValuesFromTableModel(table.getModel(), column);
		
		TopicVariableChooser chooser = new TopicVariableChooser(categoryVariableValueVector, table.getModel().getColumnName(column));
		Vector<String> selectedCategories = chooser.getSelectedTopics();
		boolean isNegation = chooser.isNegationFilter();
		
		if (selectedCategories == null || selectedCategories.size() == 0) {
			return;
		}
		final int filterColumnModel = column;
		
		// Create filter
		filter=new RowFilter<Object, Object>() {
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				// Positive mode keeps listed categories and drops null cells; negation keeps
				// everything else, null cells included.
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
		
		// Stored before counting, so that the zero-row branch can roll it back.
		rowFilterVector.setElementAt(filter, selectedTableIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if (numRowsResult == 0) {
			String tabName = tabbedPane.getTitleAt(selectedTableIndex);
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
		// Filters on the topic variable, the first view column matching one of the tested
		// patterns, such as LBTESTCD (8 characters ending in TESTCD), AETERM (6 ending in TERM),
		// CMTRT (5 ending in TRT) or QNAM. The choices are the sorted distinct model values,
		// picked with getMultipleSelections, and there is no negation.
		RowFilter<Object, Object> compoundRowFilter;
		JTable table = tableVector.elementAt(selectedTableIndex);
		RowFilter<Object, Object> oldFilter = rowFilterVector.elementAt(selectedTableIndex);
		int column = -1;
		for (int i=0; i<table.getColumnCount(); i++) {
			// && binds tighter than ||, so the TRT test and its length check form one alternative,
			// as written.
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
		Collections.sort(topicVariableValueVector);
		
		// Returns null on cancel or an empty vector when nothing is picked; either one ends the
		// command.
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
			String tabName = tabbedPane.getTitleAt(selectedTableIndex);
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
		// Asks whether to clear filtering on all tabs or only the current one. The two custom
		// buttons return 0 and 1, which equal YES_OPTION and NO_OPTION; closing the dialog returns
		// neither and changes nothing.
		String message= "Remove filtering on all datasets?";
		Object[] dialogOptions = {
				"Yes, remove on all datasets",
				"No, remove on current dataset only"
		};
		int option = JOptionPane.showOptionDialog(new JFrame(), 
	            message, "Remove filtering", 
	            JOptionPane.YES_NO_CANCEL_OPTION,
	            JOptionPane.QUESTION_MESSAGE, null,
	            dialogOptions, dialogOptions[1]);
		
		if (option == JOptionPane.YES_OPTION) { // Remove filtering on ALL datasets
			for (int i=0; i<tabbedPane.getTabCount(); i++) {
				// removeFiltering resets each tab's sorter, stored filter, undo list and
				// descriptions; the tab tooltip is cleared here.
				removeFiltering(i);
				tabbedPane.setToolTipTextAt(i, null);
			}
			
			// The stored subject list and the frame title refer to the filtering just removed, so
			// they are cleared too.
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
			// Only the current tab's filter state is reset, but the shared subject list and the
			// frame title are cleared as well.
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
		// Undoes the last filter of the selected tab. When its description starts with AGE, SEX or
		// ACTARMCD, the user may undo it on every tab whose last description is identical. USUBJID
		// filters, which can also be applied to all tables, are undone one tab at a time.
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTabIndex);
		
		// Check whether there are already filters present
		ArrayList<RowFilter<Object,Object>> filterList = (ArrayList<RowFilter<Object, Object>>)rowFilterStackVector.elementAt(selectedTabIndex);
		logger.debug("# of filters sofar = " + filterList.size());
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
		if (lastDescription.startsWith("AGE") || lastDescription.startsWith("SEX") || lastDescription.startsWith("ACTARMCD")) {
			// Count how many times this last description occurs as last description in the tables' filters
			int countFilters = 0;
			for (int i=0; i<rowFilterDescriptionListVector.size(); i++) {
				RowFilterDescriptionList descList = rowFilterDescriptionListVector.elementAt(i);
				String[] filterDescriptionsForThisTable = descList.getDescriptions();
			
				if (filterDescriptionsForThisTable != null && 
						filterDescriptionsForThisTable.length > 0 && 
						filterDescriptionsForThisTable[filterDescriptionsForThisTable.length - 1].equals(lastDescription)) {
					// The current tab is counted too, which is why the message shows countFilters
					// - 1 other tables.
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
				// YES undoes the filter on every matching tab without further prompts, NO undoes
				// it only here with a confirmation, and CANCEL or closing does nothing.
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
		// Pops the last filter of one tab and reinstalls the one below it, or resets the tab when
		// none remains. With showMessages false it asks and reports nothing. Example: [A, A AND B]
		// pops to [A], and A is installed on a fresh sorter.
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
		String lastDescription = descriptions[descriptions.length-1];
		
		if (showMessages == true) {
			String message = "<html>The last added filter<br/>" + replaceSpecialChars(lastDescription) + "<br/>will be removed from table " +
				table.getName();
			// Cancelling the confirmation leaves the filter and its description untouched.
			int option = JOptionPane.showConfirmDialog(new JFrame(), message, "Remove last added filter", JOptionPane.OK_CANCEL_OPTION);
			if (option != JOptionPane.OK_OPTION) {
				return;
			}
		}
		
		filterList.remove(filterList.size()-1);
		logger.debug("# of filters after removal last one = " + filterList.size());

		if (filterList.size() == 0) {
			// With the list empty the tab goes back to no filter; removeFiltering also clears the
			// descriptions.
			removeFiltering(selectedTabIndex);
			if (showMessages == true) {
				String message = "<html>The last applicable filter has been removed.<br/>Table " + 
						table.getName() + " is again in its original state.</html>";
				JOptionPane.showMessageDialog(new JFrame(), message);
			}
			return;
		}
		
		if (filterList != null && filterList.size() > 0) {
			RowFilter<Object,Object> filter = filterList.get(filterList.size()-1);
			rowFilterVector.setElementAt(filter, selectedTabIndex);
			// A fresh sorter drops any sort keys, as applying a filter does.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
			sorter.setRowFilter(filter);
			table.setRowSorter(sorter);
			// The last description goes together with the popped filter, so both lists keep the
			// same length.
			rowFilterDescriptionListVector.get(selectedTabIndex).removeLastFilterDescription();
		}

		printRowFilterDescriptions(selectedTabIndex);
	}
	
	/**
	 * Resets one tab: a new sorter without filter or sort keys, a null stored filter, an empty
	 * undo list and no descriptions. The frame title, the tooltip and the subject list in the
	 * options are left to the callers.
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
		// Lists the descriptions of the selected tab's filters, the first prefixed WHERE and the
		// rest AND, since all of them are ANDed. Example: "SEX = F" and "AGE >= 18 Years" show as
		// WHERE SEX = F and AND AGE &gt;= 18 Years in the HTML text.
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		
		// Check whether there is a filter present
		RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		String[] filterDescriptions = list.getDescriptions();
		
		if (filterDescriptions != null && filterDescriptions.length != 0) {
			String message = "<html>The following filter is currently implemented:<br/>";
			for (int i=0; i<filterDescriptions.length; i++) {
				// Each description is escaped because the message is HTML and descriptions can
				// contain <, > or &.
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
			// A stored previous index of -1 means there was no earlier tab. Otherwise the current
			// and previous indexes swap, so a second call goes back again.
			tabbedPane.setSelectedIndex(options.getPreviousTableIndex());
			options.setCurrentTableIndex(options.getPreviousTableIndex());
			options.setPreviousTableIndex(index);
		}
	}

	
	/**
	 * Shows the implementation guide and controlled terminology versions from the options. The
	 * guide name falls back to the selected standard and gets "-IG" appended unless it already
	 * ends with it; for example "SDTM" becomes "SDTM-IG".
	 */
	private void showCDISCProperties() {
		String text = "<html>";
		String igName = options.getCdiscImplementationGuide();
		if (igName==null) igName = options.getSelectedStandard();
		if (!igName.endsWith("-IG")) igName = igName + "-IG";
		text = text + "CDISC IG: <font color=\"blue\">"+igName+"</font> version <font color=\"blue\">"+options.getCdiscImplementationGuideVersion()+"</font><br/>";
		if (options.getCdiscCTVersion()!=null) {
			text = text + "CDISC Controlled Terminology version <font color=\"blue\">"+options.getCdiscCTVersion()+"</font>";
		}
		text = text + "</html>";
		JOptionPane.showMessageDialog(new JFrame(), text);
	}
	
	/**
	 * Jumps from a record to its subject's demographics row, in DM or, under ADaM, in ADSL. The
	 * selected rows must all share one USUBJID. The matching row is selected, scrolled to and
	 * flagged, and its tab is shown.
	 */
	private void viewRecordInDM() {

		int selectedTableIndex = tabbedPane.getSelectedIndex();
		JTable selectedTable = tableVector.elementAt(selectedTableIndex);
		String tabName = tabbedPane.getTitleAt(selectedTableIndex);
		if (tabName.equals("DM")) {
			String message = "You are already inspecting the DM data set";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		if (options.getSelectedStandard().equals("ADaM") && tabName.equals("ADSL")) {
			String message = "You are already inspecting the ADSL data set";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		
		int usubjidColIndex = -1;
		for (int i = 0; i<selectedTable.getColumnCount(); i++) {
			// The first column whose name ends in USUBJID is used.
			if (selectedTable.getColumnName(i).endsWith("USUBJID")) {
				usubjidColIndex = i;
				break;
			}
		}
		
		if (usubjidColIndex<0) {
			String message = "This table does not have a USUBJID column";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int selectedRows[] = selectedTable.getSelectedRows();
		if (selectedRows.length==0) {
			noRowSelectedMessage();
			return;
        }   
		
		// Cell values are read by view row and view column, since the selection is in view terms.
		String selectedUsubjId = selectedTable.getValueAt(selectedRows[0], usubjidColIndex).toString();
		if (selectedRows.length>1) {
			String[] selectedUsubjIdArray = new String[selectedRows.length];
			for (int i=0;i < selectedRows.length;i++) {
				int selectedRow = selectedRows[i];
				selectedUsubjIdArray[i] = selectedTable.getValueAt(selectedRow, usubjidColIndex).toString();
			}
			System.out.println("selectedUsubjIdArray = "+selectedUsubjIdArray);
			// Several selected rows are accepted only when all of them give the same subject.
			if (!isOnlyStringInArray(selectedUsubjIdArray)) {
				String message = "Please select a single subject first";
				JOptionPane.showMessageDialog(new JFrame(), message);
				return;
			}
			selectedUsubjId = selectedUsubjIdArray[0];
		}
		
		JTable dmTable = null;
		int dmTableIndex = -1;
		// The loop has no break, so the last matching tab wins; under ADaM both a DM and an ADSL
		// tab match.
		for (int i=0;i<tabbedPane.getTabCount();i++) {
			if (options.getSelectedStandard().equals("ADaM") && tabbedPane.getTitleAt(i).equals("ADSL")) {
				dmTableIndex = i;
			} else if (tabbedPane.getTitleAt(i).equals("DM")) {
				dmTableIndex = i;
			} 
		}
		
		if (dmTableIndex<0) {
			String message = "DM table has not been loaded";
			if (options.getSelectedStandard().equals("ADaM")) {
				message = "ADSL table has not been loaded";
			}
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		dmTable = tableVector.elementAt(dmTableIndex);
		
		usubjidColIndex = -1;
		for (int i=0;i<dmTable.getColumnCount();i++) {
			if (dmTable.getColumnName(i).equals("USUBJID")) {
				usubjidColIndex = i;
				break;
			}
		} 
		
		if (usubjidColIndex<0) {
			String message = "Could not find a USUBJID column in the DM table";
			if (options.getSelectedStandard().equals("ADaM")) {
				message = "Could not find a USUBJID column in the ADSL table";
			}
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
			logger.error(message);
			return;
		}
		
		final int row2Select;
		int tempRow2Select = -1;
		// Only rows visible in the DM view are searched, so a subject filtered out there is
		// reported as not found in the current view.
		for (int i=0;i<dmTable.getRowCount();i++) {
			if (dmTable.getValueAt(i, usubjidColIndex)!=null &&
				dmTable.getValueAt(i, usubjidColIndex).toString()!=null &&	
				dmTable.getValueAt(i, usubjidColIndex).toString().equals(selectedUsubjId)) {
				tempRow2Select = i;
				break;
			} 
		}
		
		row2Select = tempRow2Select;
		
		if (row2Select>-1) {
			// The JTable overload clears only the visible DM cells before the new row is flagged.
			cleanRelationShipsSuppqual(dmTable);
			dmTable.setRowSelectionInterval(row2Select, row2Select);
			scrollToRowInJTable(dmTable, row2Select, 30);
			// Every cell of the row is flagged as in a relationship, which the cell renderer can
			// show; the flag stays until it is cleared.
			for (int i=0;i<dmTable.getColumnCount();i++) {
				((SDTMVariableASCIIValue)dmTable.getValueAt(row2Select, i)).setIsInRelationShip(true);
			}
			tabbedPane.setSelectedIndex(dmTableIndex);
		} else {
			String message = "<html>Subject <font color=\"blue\">"+selectedUsubjId+"</font> "+"could not be found in the current view of the DM table";
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void noRowSelectedMessage() {
		String message = "Please select a row first";
		JOptionPane.showMessageDialog(new JFrame(), message);
	}
	
	/**
	 * Shows records related to the selected row. On RELREC, MB or MS tabs the rows sharing the
	 * selected identifier and subject are collected directly; on any other tab the RELREC table is
	 * searched for the row.
	 */
	private void createRelRecViewing() {
		

		logger.info("Starting searching for related records (RELREC)");
		int selectedTableIndex = tabbedPane.getSelectedIndex();
		JTable selectedTable = tableVector.elementAt(selectedTableIndex);
		String tabName = tabbedPane.getTitleAt(selectedTableIndex);
		
		// Tabs whose title starts with T are treated as trial design datasets and refused.
		if (tabName.startsWith("T")) {
			String message = "Related records are not applicable to Trial Design datasets";
			JOptionPane.showMessageDialog(new JFrame(), message,"",JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int selectedRow = selectedTable.getSelectedRow();
		
		if (selectedRow == -1) {
			noRowSelectedMessage();
			return;
		}

		//If it is a RELREC, MB or MS table, select the record in relation
		if (tabName.equals("RELREC") || tabName.equals("MB") || tabName.equals("MS")) {
			//First get relids
			ArrayList<Integer> relrecRecordsInRelation = new ArrayList<Integer>();
			// MB and MS group rows by their own group identifier columns instead of RELID.
			int relIdColumn = getColumnIndexFromColumnName(selectedTable, "RELID");
			if (tabName.startsWith("MB")) {
				relIdColumn = getColumnIndexFromColumnName(selectedTable, "MBGRPID");
			}
			if (tabName.startsWith("MS")) {
				relIdColumn = getColumnIndexFromColumnName(selectedTable, "MSGRPID");
			}
			int usubjidColumn = getColumnIndexFromColumnName(selectedTable, "USUBJID");
			int reltypeColumn = getColumnIndexFromColumnName(selectedTable, "RELTYPE");
			getColumnIndexFromColumnName(selectedTable, "RDOMAIN");

			if (relIdColumn==-1) {
				JOptionPane.showMessageDialog(new JFrame(), 
						"This RELREC table does not seem to have a RELID column!","Warning",JOptionPane.WARNING_MESSAGE);
				logger.warn("The RELREC table does not seem to have a RELID column!");
				return;
			}
			
			if (usubjidColumn==-1) {
				JOptionPane.showMessageDialog(new JFrame(), 
						"Dataset Relationships are not yet supported","Warning",JOptionPane.WARNING_MESSAGE);
				logger.warn("The "+tabName+" table does not seem to have a USUBJID column - Dataset Relationships are not yet supported");
				return;
			}

			String selectedRelId = selectedTable.getValueAt(selectedRow, relIdColumn).toString();
			String selectedUsubjId = selectedTable.getValueAt(selectedRow, usubjidColumn).toString();
			// A RELREC without a RELTYPE column gives null, which skips the dataset-level branch.
			String selectedRelType = reltypeColumn < 0 ? null : selectedTable.getValueAt(selectedRow, reltypeColumn).toString();

			//One-Many relationship
			if (selectedRelType!=null && (selectedRelType.equals("ONE") || selectedRelType.equals("MANY"))) {
				// RELTYPE ONE or MANY marks a dataset-level relationship, which
				// showOneManyRelationship summarises without looking up rows.
				showOneManyRelationship(selectedTable, selectedRelId);
				return;
			}

			Vector<RelatedRecord> relrecordsVector = new Vector<RelatedRecord>();
			for (int i=0;i<selectedTable.getRowCount();i++) {
				String studyId=null, domain=null, usubjid=null, idVar=null, idVarVal=null, relType=null, relId=null;
				// Rows are compared by view index and by text, so only rows visible in the current
				// view join the relation.
				if (selectedTable.getValueAt(i, relIdColumn)!=null 
						&& selectedTable.getValueAt(i, relIdColumn).toString()!=null 
						&& selectedTable.getValueAt(i, relIdColumn).toString().equals(selectedRelId)
						&& selectedTable.getValueAt(i, usubjidColumn)!=null 
						&& selectedTable.getValueAt(i, usubjidColumn).toString()!=null 
						&& selectedTable.getValueAt(i, usubjidColumn).toString().equals(selectedUsubjId)) {
						studyId = getValueFromTable(selectedTable,i,"STUDYID");
						domain = getValueFromTable(selectedTable,i,"RDOMAIN");
						usubjid = getValueFromTable(selectedTable,i,"USUBJID");
						idVar = getValueFromTable(selectedTable,i,"IDVAR");
						idVarVal = getValueFromTable(selectedTable,i,"IDVARVAL");
						relType = getValueFromTable(selectedTable,i,"RELTYPE");
						relId = getValueFromTable(selectedTable,i,"RELID");
						//Hack for dealing with MB/MS bidirectional relationship
						if (tabName.equals("MB")) {
							// MB and MS records point at each other, so domain and identifier are
							// turned towards the other table. For example, an MB row yields domain
							// MS, IDVAR MSGRPID and its own MBGRPID value.
							domain = "MS";
							idVar="MSGRPID";
							idVarVal = getValueFromTable(selectedTable, i,"MBGRPID");
						} else if (tabName.equals("MS")) {
							domain = "MB";
							idVar="MBGRPID";
							idVarVal = getValueFromTable(selectedTable,i,"MSGRPID");
						}
						RelatedRecord rec = new RelatedRecord(studyId,domain,usubjid,idVar,idVarVal,relType,relId);
						relrecordsVector.add(rec);
						// View row indexes of this table, used later for RELREC highlighting.
						relrecRecordsInRelation.add(new Integer(i));
				}
			}

			logger.info("# of related records with RELID = "+selectedRelId + " = "+relrecordsVector.size());
			String relatedIdName = "RELID";
			String selectedTableName = selectedTable.getName();
			if (selectedTableName.startsWith("MB")) relatedIdName = "MSGRPID";
			else if (selectedTableName.startsWith("MS")) relatedIdName = "MBGRPID";

			// Only a RELREC table gets the summary dialog; MB and MS get a pointer to the other
			// tab and highlighting.
			if (selectedTableName.equals("RELREC")) {
				showRelatedRecordsSummary(relrecordsVector, relrecRecordsInRelation, selectedTableName, selectedRelId, relatedIdName);
			} else if (selectedTableName.equals("MB") || selectedTableName.equals("MS")) {
				String relatedTableName = null;
				if (selectedTableName.equals("MB")) relatedTableName="MS";
				if (selectedTableName.equals("MS")) relatedTableName="MB";
				if (relrecordsVector.size()>0) {
					String message = "<html>Please select the '"+relatedTableName+"' tab<br/>"
							+"to view the related record with the same "+relatedTableName+"GRPID</html>";
					JOptionPane.showMessageDialog(new JFrame(), message);
					// The collected row indices belong to this MB/MS table, not to RELREC.
					findAndHighlightRelRecords(relrecordsVector, new ArrayList<Integer>());

				} else {
					String message = "No related records in the "+relatedTableName + " are present";
					JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}


		} else { //Now it's for all tabs, except for RELREC, MB, MS
			getRelationfromRelrecTable(selectedTable, selectedRow);
		}
	}
	
	/**
	 * Shows the related records in a dialog chosen by their count and then highlights them: up to
	 * 20 in an HTML message, more in a scrollable text area, none as a warning.
	 */
	private void showRelatedRecordsSummary(Vector<RelatedRecord> relrecordsVector, ArrayList<Integer> relrecRecordsInRelation, 
			String selectedTableName, String selectedRelId, String relatedIdName) {

		if (relrecordsVector.size()>0 && relrecordsVector.size()<21) {
			String message = "<html>There can be up to <font color=\"red\">"+relrecordsVector.size()+"</font> related records ";
			// Records found over LNKID have no RELID, so the text names the link instead.
			if (relatedIdName.endsWith("LNKID")) {
				message = message + "over <font color=\"blue\">"+relatedIdName+"</font>:";
			} else {
				message = message + "with "+relatedIdName+" <font color=\"blue\">'"+selectedRelId+"'</font>:";
			}
			message = message + "<br/>";
			for (RelatedRecord rec:relrecordsVector) {
				String domain = rec.getDomain();
				// For MB and MS the shown domain is swapped to the other table, matching the swap
				// made when the records were built.
				if (selectedTableName.startsWith("MB")) domain="MS";
				if (selectedTableName.startsWith("MS")) domain="MB";
				message = message + "Domain = " +domain + " - USUBJID = "+rec.getUsubjid() + " - "+rec.getIdVar() + " = " +rec.getIdVarVal()+"<br/>";
			}

			JOptionPane.showMessageDialog(new JFrame(), message);
			findAndHighlightRelRecords(relrecordsVector, relrecRecordsInRelation);
		} else if (relrecordsVector.size()>20) {
			JTextArea area = new JTextArea();
			String message = "";

			message = "There are "+relrecordsVector.size()+" related records with RELID " +selectedRelId+"\n\n";
			for (RelatedRecord rec:relrecordsVector) {
				message = message + "Domain = " +rec.getDomain() + " - USUBJID = "+rec.getUsubjid() + " - "+rec.getIdVar() + " = " +rec.getIdVarVal()+"\n";
			}

			area.setText(message);
			area.setEditable(false);
			JScrollPane sp = new JScrollPane(area);
			sp.setPreferredSize(new Dimension(400, 300));
			JOptionPane.showMessageDialog(new JFrame(), sp);
			findAndHighlightRelRecords(relrecordsVector, relrecRecordsInRelation);
		} else {

			String message = "No related records were found for RELID = " + selectedRelId;
			JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Looks up the selected row of an ordinary dataset in RELREC. A RELREC row matches when its
	 * RDOMAIN is the row's DOMAIN, its USUBJID is the row's subject and the row's IDVAR column
	 * holds IDVARVAL; every other RELREC row with the same RELID then joins. Without any match,
	 * links over the --LNKID variable are tried.
	 */
	private void getRelationfromRelrecTable(JTable selectedTable, int selectedRow) {
		 int relrecTableIndex = -1;
		 for (int i=0;i<tabbedPane.getTabCount();i++) {
			 if (tabbedPane.getTitleAt(i).equals("RELREC")) {
				 relrecTableIndex = i;
				 break;
			 }
		 }
		 if (relrecTableIndex<0) {
			 String message = "No RELREC table has been loaded!"; 
			 JOptionPane.showMessageDialog(new JFrame(), message,"",JOptionPane.WARNING_MESSAGE);
			 return;
		 }

		 //First remove the relationship marks in all tables
		 for (JTable otherTable:tableVector) {
			 // Old highlighting is cleared in all tables before anything new is flagged.
			 cleanRelationShipsSuppqual(otherTable.getModel());
		 }

		 JTable relrecTable = tableVector.elementAt(relrecTableIndex);
		 String relid = null;
		
		 String selectedDomain = getTableValueAt(selectedTable,selectedRow, "DOMAIN");
		 if (selectedDomain == null) {
			 String message = "There is no value for DOMAIN in the selected row!"; 
			 JOptionPane.showMessageDialog(new JFrame(), message,"",JOptionPane.WARNING_MESSAGE);
			 return;
		 }

		 String usubjid = getTableValueAt(selectedTable,selectedRow, "USUBJID");
		 if (usubjid == null) {
			 String message = "There is no value for USUBJID in the selected row!"; 
			 JOptionPane.showMessageDialog(new JFrame(), message,"",JOptionPane.WARNING_MESSAGE);
			 return;
		 }
		 
		 String seqColumnName = null;
		 for (int i=0;i<selectedTable.getColumnCount();i++) {
			 if (selectedTable.getColumnName(i).endsWith("SEQ")) {
				 seqColumnName = selectedTable.getColumnName(i);
				 break;
			 }
		 }
		 
		 logger.info("Looking into all records in RELREC for domain = "+selectedDomain);
		 
		 Vector<RelatedRecord> relrecRecords = new Vector<RelatedRecord>();
		 ArrayList<Integer> relrecRecordsInRelation = new ArrayList<Integer>();
		 
		 //Now look all rows in RELREC for USUBJID and RDOMAIN
		 for (int i=0;i<relrecTable.getRowCount();i++) {

			 if (getTableValueAt(relrecTable,i, "RDOMAIN")!=null && 
			     getTableValueAt(relrecTable,i, "RDOMAIN").equals(selectedDomain)) {
				 
				 //Get the value for the IDVAR variable
				 String idvar = getTableValueAt(relrecTable,i, "IDVAR");
				 //Get the value for the IDVARVAL variable
				 String idvarVal = getTableValueAt(relrecTable,i, "IDVARVAL");
				 
				 relid = getTableValueAt(relrecTable,i, "RELID");
				
				 String usubjidRelrec = getTableValueAt(relrecTable,i, "USUBJID");

				 // IDVAR names a column of the selected table. Example: IDVAR AESEQ with IDVARVAL
				 // 3 matches when the row's AESEQ shows 3 and its USUBJID agrees.
				 if (getTableValueAt(selectedTable,selectedRow,idvar)!=null &&
						 getTableValueAt(selectedTable,selectedRow,idvar).equals(idvarVal) && 
						 usubjidRelrec !=null &&
						 usubjidRelrec.equals(usubjid)) {
					 	//Record that there is one relation for this record
						RelatedRecord thisRelatedRecord = new RelatedRecord(getTableValueAt(relrecTable, i, "STUDYID"),
								                                            selectedDomain, usubjidRelrec, 
								                                            idvar,idvarVal,getTableValueAt(relrecTable, i, "RELTYPE"),relid); 
						relrecRecords.add(thisRelatedRecord);
						relrecRecordsInRelation.add(new Integer(i));
						
						//Scan through all rows in RELREC to get the other related records
						for (int j=0;j<relrecTable.getRowCount();j++) {
							// All other RELREC rows sharing the RELID are the partners; their
							// USUBJID is taken from the matching row.
							if (j!=i && getTableValueAt(relrecTable,j, "RELID")!=null && 
									    getTableValueAt(relrecTable,j, "RELID").equals(relid)) {
									String studyId = getTableValueAt(relrecTable, j, "STUDYID");
									RelatedRecord rr = new RelatedRecord(studyId, getValueFromTable(relrecTable,j,"RDOMAIN"), usubjidRelrec,
											getValueFromTable(relrecTable,j,"IDVAR"),getValueFromTable(relrecTable,j,"IDVARVAL"),
											getValueFromTable(relrecTable,j,"RELTYPE"),relid);
									relrecRecords.add(rr);
									relrecRecordsInRelation.add(new Integer(j));
							}
						}
					
				 } else {
					 // A blank USUBJID in RELREC is only logged as a possible dataset-level
					 // relationship.
					 if (getTableValueAt(selectedTable,selectedRow,idvar)!=null && 
					    (usubjidRelrec==null || usubjidRelrec.trim().length()==0)) {
							 logger.debug("Relation seems to be a ONE-ONE or ONE-MANY relationship");
					 }
				}
			 }
		 }
		 
		 //Now also look for LNKID values, if a relationship has not been found
		 Vector<RelatedRecord> relrecOneManyRecords = new Vector<RelatedRecord>();
		 if (relrecRecords.size()==0) {

			 // The link column is the domain code plus LNKID, for example LBLNKID for domain LB.
			 String linkIdName = selectedDomain + "LNKID";
			 String linkValue = getTableValueAt(selectedTable,selectedRow, linkIdName);
			 
			 if (linkValue!=null && linkValue.trim().length()>0) {
				 //Now find all related variables over LNKID
				 ArrayList<String> relatedVariables = new ArrayList<String>();
				 for (int i=0;i<relrecTable.getModel().getRowCount();i++) {
					 // RELREC rows naming the link variable give RELIDs, and the other rows with
					 // those RELIDs name the variables linked to it. This pass reads model rows,
					 // so filtered-out RELREC rows count as well.
					 if (getTableModelValueAt(relrecTable.getModel(),i, "IDVAR").equals(linkIdName)) {
						 String relId = getTableModelValueAt(relrecTable.getModel(),i, "RELID");
						 getTableModelValueAt(relrecTable.getModel(),i,"RELTYPE");
						 for (int j=0;j<relrecTable.getModel().getRowCount();j++) {
							 if ( (!getTableModelValueAt(relrecTable.getModel(),j, "IDVAR").equals(linkIdName)) && 
								   (getTableModelValueAt(relrecTable.getModel(),j, "RELID").equals(relId)) ) {
								 relatedVariables.add(getTableModelValueAt(relrecTable.getModel(),j, "IDVAR"));
							 }
						 }
					 }
				 }
				 
				 String message = "<html>"+linkIdName + " is related to following variables over LNKID:<br/>";
				 for (String s:relatedVariables) {
					 message = message + "- " +s + "<br/>";
				 }
				 message = message + "</html>";
				
				 JOptionPane.showMessageDialog(new JFrame(), message);
				 
				 for (String idVarName:relatedVariables) {
					 // The domain is taken from the first two characters of the linked variable,
					 // so PRLNKID gives PR, and the link value serves as IDVARVAL.
					 RelatedRecord thisRelatedRecord = new RelatedRecord(getTableValueAt(selectedTable, selectedRow, "STUDYID"),
							                                        idVarName.substring(0, 2), usubjid,
																	idVarName,linkValue,getTableValueAt(selectedTable, selectedRow, "RELTYPE"),null);

					 relrecOneManyRecords.add(thisRelatedRecord);
				 }
			 }
		 }
		 
		 
		 // Direct RELREC matches take precedence over LNKID links.
		 if (relrecRecords.size()>0) {
				showRelatedRecordsSummary(relrecRecords, relrecRecordsInRelation,selectedDomain, relid,"RELID");

				 //Finally refresh the selected table
				 selectedTable.updateUI();
		 } else if (relrecOneManyRecords.size()>0) {
			 
				// The row list is empty on this path, since RELREC rows are only added together
				// with direct matches, so only dataset rows get highlighted.
				showRelatedRecordsSummary(relrecOneManyRecords, relrecRecordsInRelation,selectedDomain, null,"LNKID");

		 } else {

			 String message = "<html>No entries in RELREC were found for the selected row<br/>"
					 +"with USUBJID = <font color=\"blue\">'"+getTableValueAt(selectedTable,selectedRow, "USUBJID")+"'</font>"
							 +" for table "+selectedDomain+"</html>";
			 JOptionPane.showMessageDialog(new JFrame(), message);
		 }
	}

	
	
	/**
	 * Summarises a dataset-level relationship. RELREC view rows with the selected RELID are split
	 * by RELTYPE, and the mix decides the wording: only ONE rows give one-to-one, ONE and MANY
	 * rows one-to-many, only MANY rows many-to-many, and neither shows nothing.
	 */
	private void showOneManyRelationship(JTable table,String selectedRelId) {
		
		logger.info("Displaying one to many relationship");
		
		ArrayList<Integer> oneRelationsRows = new ArrayList<Integer>();
		ArrayList<Integer> manyRelationsRows = new ArrayList<Integer>();
		
		for (int j=0;j<table.getRowCount();j++) {
			if (getValueFromTable(table,j,"RELTYPE").equals("ONE") && getValueFromTable(table,j,"RELID").equals(selectedRelId)) {
				oneRelationsRows.add(new Integer(j));
			}
			else if (getValueFromTable(table,j,"RELTYPE").equals("MANY") && getValueFromTable(table,j,"RELID").equals(selectedRelId)) {
				manyRelationsRows.add(new Integer(j));
			}
		}

		int numOneRelations = oneRelationsRows.size();
		int numManyRelations = manyRelationsRows.size();

		if (numOneRelations>0 && numManyRelations==0) {

			String message = "<html>A one-to-one relationship exists, <br/>";
			message+="between all records with <br/>";
			for (Integer ii : oneRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				message+="DOMAIN = <font color=\"blue\">"+rdomain+"</font>"+" Variable = <font color=\"blue\">"+idvar+"</font><br/>";
			}
			message+="i.e. all records for which<br>";
			String equalLine="";
			for (Integer ii : oneRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				equalLine+= rdomain+"."+idvar+" = ";
			}
			// Removes the "= " after the last pair, so "AE.AESEQ = CM.CMSPID = " becomes "AE.AESEQ
			// = CM.CMSPID ".
			equalLine=equalLine.substring(0, equalLine.length()-2);
			message+=equalLine;
			message+="<br/>are related";
			message +="</html>";
			String title="One-to-one relationship for RELID = "+selectedRelId;
			JOptionPane.showMessageDialog(new JFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
		}
		else if (numOneRelations>0 && numManyRelations>0) {

			String message = "<html>A one-to-many relationship exists, <br/>";
			message+="between all records with <br/>";
			for (Integer ii : oneRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				message+="DOMAIN = <font color=\"blue\">"+rdomain+"</font>"+" Variable = <font color=\"blue\">"+idvar+"</font><br/>";
			}
			message+="<font color=\"red\">and</font><br/>";
			for (Integer ii : manyRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				message+="DOMAIN = <font color=\"blue\">"+rdomain+"</font>"+" Variable = <font color=\"blue\">"+idvar+"</font><br/>";
			}
			message+="i.e. all records for which<br>";
			String equalLine="";
			for (Integer ii : oneRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				equalLine+= rdomain+"."+idvar+" = ";
			}
			for (Integer ii : manyRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				equalLine+= rdomain+"."+idvar+" = ";
			}
			equalLine=equalLine.substring(0, equalLine.length()-2);
			message+=equalLine;
			message+="<br/>are related";
			message +="</html>";
			String title="One-to-many relationship for RELID = "+selectedRelId;
			JOptionPane.showMessageDialog(new JFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
		}
		else if (numOneRelations==0 && numManyRelations>0) {
			String message = "<html>A many-to-many relationship exists, <br/>";
			message+="between all records with <br/>";
			for (Integer ii : manyRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				message+="DOMAIN = <font color=\"blue\">"+rdomain+"</font>"+" Variable = <font color=\"blue\">"+idvar+"</font><br/>";
			}
			message+="i.e. all records for which<br>";
			String equalLine="";
			for (Integer ii : manyRelationsRows) {
				int row = ii.intValue();
				String rdomain = getTableValueAt(table,row,"RDOMAIN");
				String idvar = getTableValueAt(table,row,"IDVAR");
				equalLine+= rdomain+"."+idvar+" = ";
			}
			equalLine=equalLine.substring(0, equalLine.length()-2);
			message+=equalLine;
			message+="<br/>are related";
			message +="</html>";
			String title="Many-to-many relationship for RELID = "+selectedRelId;
			JOptionPane.showMessageDialog(new JFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
		}

		
	}
	
	

	/**
	 * Text of the first view column with that name in a view row, or null when no column has that
	 * name.
	 */
	private String getValueFromTable(JTable table,int row,String columnName) {
		
		for (int j=0;j<table.getColumnCount();j++) {
			if (table.getColumnName(j).equals(columnName)) {
				return table.getValueAt(row, j).toString();
			}
		}
		
		return null;
		
	}
	
	/**
	 * Highlights related rows in every table and opens a window with their core properties. RELREC
	 * rows are flagged from the given view row indexes. In other tables every model row matching a
	 * related record's STUDYID, DOMAIN, USUBJID and IDVAR value is flagged, selected when visible
	 * and counted as hidden when filtered out.
	 */
	private void findAndHighlightRelRecords(Vector<RelatedRecord> relrecVector,ArrayList<Integer> relrecRecordsInRelation) {
		ArrayList<RelatedRecordCoreProperties> relrecCoreProps = new ArrayList<RelatedRecordCoreProperties>();
		String relId = "";
		
		for (int i=0;i<tableVector.size();i++) {
			JTable table = (JTable)tableVector.elementAt(i);
			String datasetNameFromTab = tabbedPane.getTitleAt(i);
			TableModel model = table.getModel();
			// Each table's flags are reset first, so only the current relation shows.
			cleanRelationShipsSuppqual(model);

			if (datasetNameFromTab.equals("RELREC")) {
				for (int j=0;j<table.getRowCount();j++) {
					for (Integer rowInRelation : relrecRecordsInRelation) {
						// Entries of relrecRecordsInRelation are view row indices of the RELREC
						// table.
						if (rowInRelation.intValue() == j) {
							for (int col=0;col<model.getColumnCount();col++) {
								SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(table.convertRowIndexToModel(j), col);
								val.setIsInRelationShip(true);
							}
						}
					}
				}
				table.updateUI();
			}
			else {
				// invisible result record
				Vector<String> invisibleResultRow = new Vector<String>();

				// relId ends up as the last record's RELID and heads the property window.
				for (RelatedRecord rec : relrecVector) {
					relId = rec.getRelId();


					for (int k=0;k<model.getRowCount();k++) {

						String usubjid = getTableModelValueAt(model,k,"USUBJID");
						String domain = getTableModelValueAt(model,k,"DOMAIN");
						String studyId = getTableModelValueAt(model,k,"STUDYID");
						// The record's IDVAR names the column read here, for example AESEQ.
						String idvarValue = getTableModelValueAt(model,k,rec.getIdVar());


						boolean isInRelation = false;
						if (domain!=null && studyId !=null && usubjid!=null && idvarValue!=null) {

							if (
									studyId.equals(rec.getStudyId()) &&
									domain.equals(rec.getDomain()) &&
									usubjid.equals(rec.getUsubjid()) &&
									idvarValue.equals(rec.getIdVarVal())
									) {
								isInRelation = true;
							}

						}


						if (isInRelation) {
							for (int col=0;col<model.getColumnCount();col++) {
								SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(k, col);
								val.setIsInRelationShip(true);
								model.setValueAt(val, k, col);
							}
							int rowInView = table.convertRowIndexToView(k);
							if (rowInView>-1) {
								scrollToRowInJTable(table,rowInView,30);
								// Each match replaces the selection, so the last visible match in
								// a table stays selected.
								table.setRowSelectionInterval(rowInView,rowInView);
							}
							else {
								// invisible result record
								invisibleResultRow.add(k+"");
								logger.debug("Sorry: row is currently not visible");
							}


							String defClass = null;
							// The record's class comes from its topic variable pattern, TRT,
							// TESTCD or TERM, and the definition's own class name, upper-cased,
							// takes precedence when it is set.
							for (int col=0;col<model.getColumnCount();col++) {
								SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(k, col);
								CDISCVariableDefinition definition = val.getSdtmVariableDefinition();
								String varName = definition.getName();
								if (varName.endsWith("TRT") && varName.length()==5) {
									defClass = "INTERVENTIONS";
									if (definition.getDefClass()!=null) {
										defClass = definition.getDefClass().toUpperCase();
									}
									break;
								}
								else if (varName.endsWith("TESTCD") && varName.length()==8) {
									defClass = "FINDINGS";
									if (definition.getDefClass()!=null) {
										defClass = definition.getDefClass().toUpperCase();
									}
									break;
								}
								else if (varName.endsWith("TERM") && varName.length()==6) {
									defClass = "EVENTS";
									if (definition.getDefClass()!=null) {
										defClass = definition.getDefClass().toUpperCase();
									}
									break;
								}

							}

							RelatedRecordCoreProperties relCore = new RelatedRecordCoreProperties();
							relCore.setStudyId(studyId);
							relCore.setDefClass(defClass);
							relCore.setDatasetName(datasetNameFromTab);
							relCore.setDomain(domain);
							relCore.setUsubjid(usubjid);
							// Column names are built from the domain code, such as LBSEQ and
							// LBTESTCD for domain LB; a missing column gives null.
							relCore.setSequenceNumber(getTableModelValueAt(model,k,domain+"SEQ"));
							if ("INTERVENTIONS".equals(defClass)) {
								relCore.setTrt(getTableModelValueAt(model,k,domain+"TRT"));
							}
							else if ("EVENTS".equals(defClass)) {
								relCore.setTerm(getTableModelValueAt(model,k,domain+"TERM"));
							}
							else if ("FINDINGS".equals(defClass)) {
								relCore.setTestcd(getTableModelValueAt(model,k,domain+"TESTCD"));
								relCore.setTestName(getTableModelValueAt(model,k,domain+"TEST"));
							}

							relCore.setVisitNum(getTableModelValueAt(model,k,"VISITNUM"));
							relCore.setVisitName(getTableModelValueAt(model,k,"VISIT"));

							if ("FINDINGS".equals(defClass)) {
								relCore.setOrres(getTableModelValueAt(model,k,domain+"ORRES"));
								relCore.setOrresu(getTableModelValueAt(model,k,domain+"ORRESU"));
								relCore.setStresc(getTableModelValueAt(model,k,domain+"STRESC"));
								relCore.setStresu(getTableModelValueAt(model,k,domain+"STRESU"));
							}
							else if ("INTERVENTIONS".equals(defClass) || "EVENTS".equals(defClass)) {
								relCore.setStdtc(getTableModelValueAt(model,k,domain+"STDTC"));
								relCore.setEndtc(getTableModelValueAt(model,k,domain+"ENDTC"));
							}
							relCore.setDtc(getTableModelValueAt(model,k,domain+"DTC"));

							relrecCoreProps.add(relCore);

						}
					}

				}


				if (invisibleResultRow.size()>0) {
					String message = invisibleResultRow.size()+" result rows are current not visible in table "+datasetNameFromTab;
					JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);

				}
			}
		}
		// open extra frame with results
		if (relrecCoreProps.size()>0) {
			String html = "<html>";
			html += "<h2>Related Records core properties and values</h2>";
			if (relId!=null && relId.trim().length()>0) {
				html += "<p><b>RELID: </b> "+relId+"</p><br/>";
			}
			html += "<table border=\"2\">";
			String lastHTMLHeader = "";
			for(RelatedRecordCoreProperties recrelProps : relrecCoreProps) {
				String header = recrelProps.getHTMLRowHeader();
				// A header row is written only when it differs from the previous one, so
				// consecutive records of one class share a header.
				if (!header.equals(lastHTMLHeader)) {
					html += header;
					lastHTMLHeader = header;
				}
				html += recrelProps.getHTMLRow();
			}

			html += "</table>";
			html += "</html>";
			JFrame htmlFrame = new JFrame("Core properties of Related Records");
			htmlFrame.setSize(new Dimension(800, 600));    

			HtmlViewer viewer = new HtmlViewer();
			JEditorPane pane = viewer.showHTML(html);
			JScrollPane scrollPane = new JScrollPane(pane);

			htmlFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);

			htmlFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			htmlFrame.setVisible(true);
		}


	}
	

	
	/**
	 * Finds the parent rows of the one selected SUPP record. The parent dataset comes from the tab
	 * title, so SUPPAE gives AE, or from the record's RDOMAIN for SUPPQUAL. Matches are flagged,
	 * and the parent tab is then shown.
	 */
	private void findSuppQualParentRecord() {

		logger.info("Starting searching for parent records (SUPPQUAL)");

		int selectedIndex = tabbedPane.getSelectedIndex();

		JTable selectedTable = tableVector.elementAt(selectedIndex);

		String tabName = tabbedPane.getTitleAt(selectedIndex);

		if (!tabName.startsWith("SUPP")){
			showInvalidSuppQualSelection();
			return;
		}
		
		// Highlights left by earlier lookups are cleared in every table first.
		for (JTable table : tableVector) {			
			cleanRelationShipsSuppqual(table.getModel());
		}

		int[] selectedRows = selectedTable.getSelectedRows();

		
		if (selectedRows.length!=1) {
			showInvalidSuppQualSelection();
			return;
		}


		int parentDomainIndex = -1;
		String parentDomain = tabName.substring(4);
		int numParentRecords = -1;

		// Anything after SUPP that starts with QUAL means a general SUPPQUAL table.
		if (!parentDomain.startsWith("QUAL")) {
			JTable parentDomainTable = null;

			for (int i=0;i<tabbedPane.getTabCount();i++) {
				String domainFromTab = tabbedPane.getTitleAt(i);
				if (parentDomain.equals(domainFromTab)) {
					parentDomainTable = tableVector.elementAt(i);
					parentDomainIndex = i;
					break;
				}
			}

			if (parentDomainTable == null) {
				String message = "Parent dataset "+parentDomain+" has not been loaded";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			numParentRecords = findSuppQualParentRecordSingleTable(selectedTable,parentDomainTable,parentDomain);
			if (numParentRecords == 0) {
				showNoParentRecordsMessage();
				return;
			}

		}
		else {
			// the dataset named by the record's RDOMAIN is searched
			String rdomain = getTableValueAt(selectedTable,selectedRows[0],"RDOMAIN");
			for (int i=0;i<tableVector.size();i++) {
				if (!tabbedPane.getTitleAt(i).equals(rdomain)) {
					continue;
				}
				JTable table = tableVector.elementAt(i);
				numParentRecords = findSuppQualParentRecordSingleTable(selectedTable,table,rdomain);
				// A parent tab with no matching record shows the no-parent message and is not
				// selected.
				if (numParentRecords <= 0) {
					showNoParentRecordsMessage();
					return;
				}
				parentDomainIndex = i;
				break;
			}
			if (parentDomainIndex < 0) {
				String message = "Parent dataset "+rdomain+" has not been loaded";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}		


		if (parentDomainIndex > -1) {
			// navigate to parent dataset
			tabbedPane.setSelectedIndex(parentDomainIndex);
		}
	}

	
	private void showNoParentRecordsMessage() {
		String message = "<html>No parent records could be found for this Supplemental Qualifier record.<br/>"+
		"The parent records may have not been loaded (e.g. filtered out) in the parent domain</html>";
		JOptionPane.showMessageDialog(new JFrame(), message);
	}
	
	/**
	 * Flags and counts the rows of the parent table that match the selected supplemental record.
	 * Every model row is searched, so filtered-out parents are found and reported as hidden.
	 * Returns the number of parent rows.
	 */
	private int findSuppQualParentRecordSingleTable(JTable suppqualTable,JTable table,String datasetName) {
		
		// getSelectedRow gives the first selected view row; the caller has made sure that exactly
		// one is selected.
		int row = suppqualTable.getSelectedRow();

		String studyId = getTableValueAt(suppqualTable,row,"STUDYID");

		String rdomain = getTableValueAt(suppqualTable,row,"RDOMAIN");

		String usubjid = getTableValueAt(suppqualTable,row, "USUBJID");

		String idvar = getTableValueAt(suppqualTable,row,"IDVAR");

		String idvarval = getTableValueAt(suppqualTable,row,"IDVARVAL");


		int numParentRecords = 0;



		TableModel model = table.getModel();

		Vector<String> invisibleResultRow = new Vector<String>();

		for (int i=0;i<model.getRowCount();i++) {

			String studyIdParent = getTableModelValueAt(model,i,"STUDYID");
			String domainParent = getTableModelValueAt(model,i,"DOMAIN");
			String usubjidParent = getTableModelValueAt(model,i,"USUBJID");

			String idvarvalParent = getTableModelValueAt(model,i,idvar);

			// STUDYID, DOMAIN equal to RDOMAIN, and USUBJID must match in every case.
			if (
					studyId.equals(studyIdParent) && 
					rdomain.equals(domainParent) && 
					usubjid.equals(usubjidParent)) {

				// when IDVAR is blank and RDOMAIN is DM, only
				// STUDYID, DOMAIN and USUBJID are matched
				if ((idvar==null || idvar.trim().length()==0) && rdomain.equals("DM")) {
					numParentRecords++;

					for (int col=0;col<model.getColumnCount();col++) {
						SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(i, col);
						val.setIsInRelationShip(true);
						model.setValueAt(val, i, col);
					}

					int rowInView = table.convertRowIndexToView(i);
					if (rowInView>-1) {
						scrollToRowInJTable(table,rowInView,30);
						table.setRowSelectionInterval(rowInView,rowInView);
					}
					else {
						// invisible result record
						invisibleResultRow.add(i+"");
						logger.debug("Sorry: row is currently not visible");
					}
					// continue skips the IDVARVAL test for this row.
					continue;

				}

				// Otherwise the parent's IDVAR column must equal IDVARVAL; IDVAR AESEQ with
				// IDVARVAL 5 matches the row whose AESEQ is 5.
				if (idvarval!=null && idvarval.equals(idvarvalParent)) {
					numParentRecords++;

					for (int col=0;col<model.getColumnCount();col++) {
						SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(i, col);
						val.setIsInRelationShip(true);
						model.setValueAt(val, i, col);
					}

					int rowInView = table.convertRowIndexToView(i);
					if (rowInView>-1) {
						scrollToRowInJTable(table,rowInView,30);
						table.setRowSelectionInterval(rowInView,rowInView);
					}
					else {
						// invisible result record
						invisibleResultRow.add(i+"");
						logger.debug("Sorry: row is currently not visible");
					}


				}
			}
		}

		if (numParentRecords>0) {
			// The count dialog can be switched off in the options; the hidden-row warning below
			// cannot.
			if (!options.isSkipParentRecordDialog()) {
				String message = numParentRecords+" parent records for this supplemental qualifier were found in dataset "+datasetName;
				JOptionPane.showMessageDialog(new JFrame(), message);
			}
		}

		if (invisibleResultRow.size()>0) {
			String message = invisibleResultRow.size()+" result rows are current not visible in table "+datasetName;
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
		}


		table.updateUI();

		
		return numParentRecords;
	}

    /**
     * Finds the parent of the one selected comment record. A blank or DM RDOMAIN leads to the DM
     * row, and a blank IDVAR to all of the subject's records in RDOMAIN. Otherwise it leads to the
     * records whose IDVAR column equals IDVARVAL in the first tab whose title starts with RDOMAIN.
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

    	// A null or empty RDOMAIN is handled like RDOMAIN "DM": the parent is looked up in the tab
    	// titled exactly "DM" by STUDYID and USUBJID only.
    	if(rdomain == null || rdomain.equals("") || rdomain.equals("DM"))
    	{
    		if(rdomain == null || rdomain.equals(""))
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
    	if(idvar == null || idvar.equals(""))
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
				// With no IDVAR, every record of the subject in that domain counts as the parent.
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

			// The count dialog can be suppressed in the options on this path only; the general
			// path below always shows it when something is found.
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
		for (int i =0; i < tableVector.size(); i++)
		{
			invisibleResultRows.clear();
			JTable table = (JTable) tableVector.elementAt(i);
			TableModel model = (TableModel) table.getModel();

	        String datasetName = tabbedPane.getTitleAt(i);
	        // Tab titles are matched by prefix, so a tab titled with RDOMAIN followed by other
	        // characters also qualifies.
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
				
				// All four keys must match; IDVAR LBSEQ with IDVARVAL 12 selects the LB row whose
				// LBSEQ is 12.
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
			// The loop stops after the first tab whose title starts with RDOMAIN, even if it found
			// nothing; that tab is then shown without a count message.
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

		// Flags every DM model row with the given STUDYID and USUBJID and a DOMAIN of DM, selects
		// the visible ones, and reports the count, even when it is zero.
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
	 * Returns the text of one column from the subject's first row in the DM table, searching all
	 * model rows. A missing DM tab or column shows a warning on every call and returns null; a
	 * subject that is not found returns null silently.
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
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			if(model.getColumnName(i).equals(columnName))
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
	 * Clears the relationship flag of every visible cell of a table and repaints it. Rows hidden
	 * by a filter keep their flags; the model overload below reaches them.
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
	/**
	 * Clears the flag in every model row, hidden ones included. It does not repaint, so callers
	 * call updateUI when needed.
	 */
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
	
    /**
     * The search panel runs inside a message dialog and works on the table it was given.
     */
    private void searchInTable(JTable selectedTable) {

    	SearchPanel sp = new SearchPanel(selectedTable);
		JOptionPane.showMessageDialog(new JFrame(), sp,
				"Search", JOptionPane.INFORMATION_MESSAGE);
		
	}
    
    /**
     * Jumps to a record by its position in the model. The row is converted to its view position,
     * selected across all columns and scrolled to.
     */
    private void searchRecordInTable(JTable selectedTable) {

    	SearchRecordInTablePanel panel = new SearchRecordInTablePanel();
		int option = JOptionPane.showConfirmDialog(new JFrame(), panel,
				"Search Record by record number", JOptionPane.OK_CANCEL_OPTION);
		if(option != JOptionPane.OK_OPTION) return;
		
		// The user's 1-based number becomes a 0-based model row, so record 1 is row 0.
		int recordNumberToFind = panel.getRecordNumber() - 1;
		
		selectedTable.getSelectionModel().clearSelection();
		TableModel model = (TableModel) selectedTable.getModel();
		
		boolean rowFound = false;
		try
		{
			// Probe read: any exception from the model for an out-of-range row counts as not
			// found.
			model.getValueAt(recordNumberToFind, 0);
			rowFound = true;
			
			int rowInView = selectedTable.convertRowIndexToView(recordNumberToFind);
			
			logger.debug("rowInView = " + rowInView);
			
			// -1 means the row exists but is hidden by the filter, which gets its own warning.
			if(rowInView > -1)
			{
				scrollToRowInJTable(selectedTable, rowInView, 30);
				selectedTable.setRowSelectionInterval(rowInView, rowInView);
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


	/**
	 * Applies the settings panel on OK. A new font size is stored and pushed to every column
	 * renderer, header and row height of all tables.
	 */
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
						 // Each column's renderer is cast to SDTMTableCellRenderer, so every
						 // column must use that renderer.
						 SDTMTableCellRenderer  renderer =  (SDTMTableCellRenderer) column.getCellRenderer();
						 renderer.setFontSize(selectedFontSize);

					}
					JTableHeader header = t.getTableHeader();
					header.setFont(new Font("Arial", Font.PLAIN, selectedFontSize));
					
					// row height follows the font size
					t.setRowHeight(4*selectedFontSize/3);
					// The row height set above is a third larger than the font, with integer
					// division: size 12 gives 16 and size 14 gives 18.
					t.updateUI();
				}
			}
		}
	}
    /**
     * Lets the user choose a new tab order and rebuilds the tabs and all per-tab vectors to match.
     * Tabs are matched by title. Adding an existing tab component again moves it to the end, so
     * adding them in the new order leaves the pane in that order.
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
    	
    	// Components are captured before any move, since tab positions change while tabs are added
    	// again.
    	Component[] oldTabs = new Component[numTabs];
    	for (int i = 0; i < tabbedPane.getTabCount(); i++)
    	{
           // get the Component we need

        	oldTabs[i] = tabbedPane.getComponentAt(i);
    	}
    	
    	// now set correct order: create a Vector for the new order
    	// and then replace old vector
    	Vector<JTable> tableVectorNew =  new Vector<JTable>();;    	
    	// the per-tab filter, undo and description vectors follow the same new order
    	Vector<RowFilter<Object, Object>> rowFilterVectorNew = new Vector<RowFilter<Object, Object>>();
    	Vector<List<RowFilter<Object,Object>>> rowFilterStackVectorNew = new Vector<List<RowFilter<Object,Object>>>();
    	Vector<RowFilterDescriptionList> rowFilterDescriptionListVectorNew = new Vector<RowFilterDescriptionList>();
    	for(String newtabName : newTabOrder )
    	{
         	for(int j =0; j < tabNames.length; j++)
        	{
         		if(newtabName.equals(tabNames[j]))
         		{
         			// tableVector and the three filter vectors follow the same mapping, so each
         			// tab keeps its own filter state with its table.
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
	 * Exports every row and column of the current table's model, ignoring filters, sorting and
	 * column moves. Labels come from the first definition with the same variable name, whatever
	 * dataset it belongs to.
	 */
	public void exportDataSetAsTextFile() {
		
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = (JTable) tableVector.elementAt(selectedTab);

		TableModel tableModel  = null;
		
		if(options.getDataFileType() == options.XMLTYPE)
		{
			tableModel  =  (SAXTableCreator) table.getModel();
		}
		 else if(options.getDataFileType() == options.JSONTYPE
				   ||
				 options.getDataFileType() == options.NDJSONTYPE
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
				// Cells hold SDTMVariableASCIIValue objects, and their text is exported.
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
		if (dialog.isDialogCancelled()) return;
		boolean addVariableNames = dialog.isAddVariableNames();
		boolean addVariableLabels = dialog.isAddVariableLabels();
		String textQualifier = dialog.getTextQualifier();
		String delimiter = dialog.getDelimiter();
		
		String csvFileLocation = dialog.getFileLocation();

		writeTextFile(tableData, csvFileLocation, delimiter, addVariableNames, addVariableLabels, textQualifier,
				variableNames, variableLabels);
		
	}

	/**
	 * Writes delimited text: an optional line of names, an optional line of labels, then one line
	 * per row. An existing file is overwritten only after the user confirms; a file that cannot be
	 * opened is logged and nothing is written.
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
			 logger.error("Could not create a stream for file = " + textFileLocation);
			 return;
		 }
		BufferedWriter out = new BufferedWriter(fstream);
		
		String line = "";
		
		if(addVariableNames)
		{
			// Variable names are joined as they are, without quoting.
			for(int i = 0; i < variableNames.length; i++)
			{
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

				// A label containing the delimiter is wrapped in single quotes. A label longer
				// than one character that contains a space is then also wrapped in the qualifier,
				// so both can apply.
				if(label.contains(delimiter)) // must be escaped
				{
					label = "'" + label + "'";
				}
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
				
				// A data cell gets one kind of quoting only: single quotes when its text holds the
				// delimiter, otherwise the qualifier when it holds a space. Example with delimiter
				// ; and a double-quote qualifier: a;b becomes 'a;b', and Left arm becomes "Left
				// arm".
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
			// Write errors are logged line by line and do not stop the export.
			writeLineToBufferedWriter(out, line);
		}			

		try
		{
		// Closing flushes the buffer; the success message is shown only when the close succeeds.
		out.close();

		String message = "Data successfully written to file " + f.getName();
	
		JOptionPane.showMessageDialog(new JFrame(), message);
		}
		catch(IOException ioe)
		{
			logger.error("Could not close BufferedWriter");
		}
	}

    
    
    private void writeLineToBufferedWriter(BufferedWriter out, String line) {
    	try {
    		// Each line ends with the platform's line separator.
    		out.write(line + System.getProperty("line.separator"));    		
    	} catch( IOException ioe ) {
    		CDISCTableMenuBar.logger.error( "Could not write to BufferedWriter - line = " + line );
    	} 
    }

    
    	
	/**
	 * Exports what the table shows: visible rows in view order and columns in view order. Narrowed
	 * hidden columns are still in the view and are exported as well.
	 */
	public void exportTableViewAsTextFile() {
		int selectedTab = tabbedPane.getSelectedIndex();
    	JTable table = tableVector.elementAt(selectedTab);
    	String[][] tableData = new String[table.getRowCount()][table.getColumnCount()];
    	for (int i=0; i < table.getRowCount(); i++) {
    		for (int j=0; j< table.getColumnCount(); j++) {
    			tableData[i][j] = table.getValueAt(i, j).toString();
    		}
    	}    	
    	String[] variableNames = new String[table.getColumnCount()];
    	String[] variableLabels = new String[table.getColumnCount()];    	
    	for (int i=0; i< table.getColumnCount(); i++) {
    		variableNames[i] = table.getColumnName(i);    		    		
    	}    	
    	for (int i=0; i< variableNames.length; i++) {
    		for (CDISCVariableDefinition def: this.cdiscVariables) {
    			if (def.getName().equals(variableNames[i])) {
    				variableLabels[i] = def.getDefLabel();
    				break;
    			}    			   			
    		}   	    		
    	} 
    	TextFileExportDialog dialog = new TextFileExportDialog();
    	if (dialog.isDialogCancelled()) return;
    	boolean addVariableNames = dialog.isAddVariableNames();
    	boolean addVariableLabels = dialog.isAddVariableLabels();		
    	String textQualifier = dialog.getTextQualifier();
    	String delimiter = dialog.getDelimiter();
		String csvFileLocation = dialog.getFileLocation();    	        
		
		writeTextFile(tableData, csvFileLocation, delimiter, addVariableNames, addVariableLabels, 
					  textQualifier, variableNames, variableLabels);	            
	}
    
    
    /**
     * Exports the cross product of the selected view rows and the selected view columns, so a
     * selection is treated as whole rows times whole columns.
     */
    public void exportSelectedCellsAsTextFile() {
    	int selectedTab = tabbedPane.getSelectedIndex();
    	JTable table = tableVector.elementAt(selectedTab);    	
    	
    	int selectedColumnCount = table.getSelectedColumnCount();
		int selectedRowCount = table.getSelectedRowCount();
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedRows.length < 1  ||  selectedColumns.length < 1) {
			String message = "No data was selected";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		String[] variableNames = new String[selectedColumnCount];
		for (int i=0; i <selectedColumns.length; i++) {
			variableNames[i] = "";
			for (int j=0; j < table.getColumnCount(); j++) {
				// The inner scan only maps a view index to its column name.
				if (selectedColumns[i] == j) {
					variableNames[i] = table.getColumnName(j);
				}
			}
		}
		String[] variableLabels = new String[selectedColumnCount];
    	for (int i=0; i< variableNames.length; i++) {
    		for (CDISCVariableDefinition def: this.cdiscVariables) {
    			if (def.getName().equals(variableNames[i])) {
    				variableLabels[i] = def.getDefLabel();
    				System.out.println("i = " + i + " - label = " + variableLabels[i]);
    				break;
    			}    			   			
    		}   	    		
    	} 
		String[][] tableData = new String[selectedRowCount][selectedColumnCount];
		for (int i=0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];
			for (int j=0; j < selectedColumns.length; j++) {
				int selectedColumn = selectedColumns[j];
				tableData[i][j] = table.getValueAt(selectedRow, selectedColumn).toString();
			}			
		}
		TextFileExportDialog dialog = new TextFileExportDialog();
		if (dialog.isDialogCancelled()) return;
    	boolean addVariableNames = dialog.isAddVariableNames();
    	boolean addVariableLabels = dialog.isAddVariableLabels();		
    	String textQualifier = dialog.getTextQualifier();
    	String delimiter = dialog.getDelimiter();
		String csvFileLocation = dialog.getFileLocation();    	        
		
		writeTextFile(tableData, csvFileLocation, delimiter, addVariableNames, addVariableLabels, 
					  textQualifier, variableNames, variableLabels);			
    }
    
    
    /**
     * View index of the USUBJID column, or -1 when the table has none.
     */
    private int getUsubjIdColumn(JTable table) {
    	int usubjIdColumn = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			String columnName = table.getColumnName(i);
			if (columnName.equals("USUBJID")) {
				usubjIdColumn = i;
				break;
			}
		}
		return usubjIdColumn;
    }
    
    
    /**
     * View index of the first column with exactly that name, or -1.
     */
    private int getColumnIndexFromColumnName(JTable table, String columnName) {
    	int columnIndex = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals(columnName)) {
				return i;
			}
		}		
		return columnIndex;		
    }
    
    
    
    /**
     * Looks up the selected row's LOINC code through the MedlinePlus web service class. The code
     * is passed as the cell text, without trimming.
     */
    private void viewLOINCMedLinePlusInfo(JTable table) {
    	
		int loincColumn = getLOINCColumn(table);
		if (loincColumn < 0) {
			String message = "The selected table does no have a --LOINC column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}		
		int selectedRow = table.getSelectedRow();
		if (table.getSelectedRow() < 0) {
			this.noRowSelectedMessage();
			return;
		}
		if (table.getValueAt(selectedRow, loincColumn) == null
				|| table.getValueAt(selectedRow, loincColumn).toString() == null) {
			String message = "The cell does not contain a LOINC code";
			JOptionPane.showMessageDialog(new JFrame(), message);
			
		} else {
			String loincCode = table.getValueAt(selectedRow, loincColumn).toString();
			MedLinePlusLOINCWebservice service = new MedLinePlusLOINCWebservice();
			service.getLOINCInformation(loincCode);
		}
    	
    }
    
   
    
    
    /**
     * Opens the LOINC details for the selected row's code, trimmed of surrounding spaces.
     */
    private void viewLOINCWebSiteInfo(JTable table) {
    	
		int loincColumn = getLOINCColumn(table);
		if (loincColumn < 0) {
			String message = "The selected table does no have a --LOINC column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}		
		int selectedRow = table.getSelectedRow();
		if (table.getSelectedRow() < 0) {
			this.noRowSelectedMessage();
			return;
		}		
		if (table.getValueAt(selectedRow, loincColumn) == null
				|| table.getValueAt(selectedRow, loincColumn).toString() == null) {
			String message = "The cell does not contain a LOINC code";
			JOptionPane.showMessageDialog(new JFrame(), message);

		} else {
			LOINCWebViewer viewer = new LOINCWebViewer();
			viewer.showLOINCInformation(table.getValueAt(selectedRow, loincColumn)
					.toString().trim());
		}
    	
    }      
        
    
    
    
    /**
     * First view column whose name ends in LOINC, such as LBLOINC, or -1.
     */
    private int getLOINCColumn(JTable table) {
    	int loincColumn = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			String columnName = table.getColumnName(i);
			if (columnName.endsWith("LOINC")) {
				loincColumn = i;
				break;
			}
		}    	
		return loincColumn;
    }
    
    
    /**
     * Opens the metadata viewer for the selected cell's variable, with the whole row as context. A
     * selection spanning several rows is accepted, and the first selected row is used.
     */
    private void viewMetaData(JTable table) {

		String message = null;

		// check that the selection lies in a single column
		if (table.getSelectedColumnCount() != 1) {
			message = "Please select a single cell first";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		int selectedRow = table.getSelectedRow();
		int selectedCol = table.getSelectedColumn();
		CDISCVariableDefinition var = null;
		// Definitions are matched by variable name alone, so the first definition with that name
		// is shown, whichever dataset owns it.
		for (CDISCVariableDefinition def : this.cdiscVariables) {
			if (def.getName().equals(table.getColumnName(selectedCol))) {
				var = def;
				break;
			}
		}
		if (var == null) {
			return;
		}

		String variableOID = var.getOid();
		String variableValue = table.getValueAt(selectedRow, selectedCol)
				.toString();

		// collect entire row of data
		Vector<SDTMVariableASCIIValue> rowData = new Vector<SDTMVariableASCIIValue>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			rowData.add((SDTMVariableASCIIValue) table.getValueAt(selectedRow,
					i));
		}
		System.out.println("ItemOID = " + variableOID + " - Value = "
				+ variableValue);

		// The viewer is created for its effect; no reference to it is kept.
		new MetaDataViewer(var, variableValue, rowData);
	}
    
    
    private void viewAnnotatedCRF(JTable table) {
    	JOptionPane.showMessageDialog(new JFrame(), "Coming soon!");
    	return;
    }
	
  
    
    /**
     * Builds arm code and name pairs from the ARMCD and ARM columns of the DM or ADSL table, one
     * pair per visible row. ARM is optional and ARMCD is required; a missing table or column
     * returns null after a warning.
     */
    private TrialArmCodeTrialArmName getTrialArmCodeTrialArmNameFromDM() {
		// check if DM / ADSL is available
		int dmTableIndex = -1;
		for (int i = 0; i < tableVector.size(); i++) {
			JTable table = tableVector.elementAt(i);
			if (table.getName().equals("DM") || table.getName().equals("ADSL")) {
				dmTableIndex = i;
				break;
			}
		}
		if (dmTableIndex < 0) {			
			String tableName = "DM";
			if( options.getSelectedStandard().equals("ADaM")) {
				tableName = "ADSL";
			}
			String message = "The " + tableName + " table was not loaded";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
		JTable dmTable = tableVector.elementAt(dmTableIndex);
		int armcdColumn = this.getColumnIndexFromColumnName(dmTable, "ARMCD");
		int armColumn = this.getColumnIndexFromColumnName(dmTable, "ARM");
		
		if (armcdColumn < 0) {
			String tableName = "DM";
			if( options.getSelectedStandard().equals("ADaM")) {
				tableName = "ADSL";
			}
			String message = "No ARMCD column was found in the " + tableName + " table";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();
		for (int i=0; i< dmTable.getRowCount(); i++) {
			String armcd = null;
			String arm = null;
			SDTMVariableASCIIValue armcdVal = (SDTMVariableASCIIValue) dmTable.getValueAt(i, armcdColumn);
			if (armcdVal != null) {
				armcd = armcdVal.toString();
			}
			if (armColumn > -1) {
				SDTMVariableASCIIValue armVal = (SDTMVariableASCIIValue) dmTable.getValueAt(i, armColumn);
				if (armVal != null) {
					arm = armVal.toString();
				}				
			}			
			// Every row is passed on, with null for missing values; TrialArmCodeTrialArmName
			// decides what to do with repeated pairs.
			tactan.setTrialArmCodeTrialArmName(armcd, arm);
		}		
		return tactan;
    }
    
    
    /**
     * Plots a numeric column against a date column from exactly two selected columns, with one
     * series per subject among the selected rows, in selection order.
     */
    private void createDateValueScatterPlot(JTable table) {
    	int selectedColumnCount = table.getSelectedColumnCount();
		if (selectedColumnCount != 2) {
			String message = "<html>Please select a set of values from a column with a Date(Time)<br/>and a set of values from a column with numeric values.<br/><br/>In case this is a findings table with multiple tests,<br/>it is wise to first sort by test code or filter by topic variable</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		int usubjIdColumn = this.getUsubjIdColumn(table);
		if (usubjIdColumn < 0) {
			String message = "Sorry, this table does not seem to have a USUBJID column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		int columnWithDates = -1;
		int columnWithValues = -1;
		// Date detection is a heuristic. A value counts as a date when it is longer than 9
		// characters and contains "-", so "2010-03-15" (10 characters) qualifies. The probe reads
		// the selected rows. The break only
		// leaves the inner loop, so if both columns match, the later one in selection order
		// becomes the date column.
		for (int columnNumber : table.getSelectedColumns()) {			
			for (int j : table.getSelectedRows()) {
				if (table.getValueAt(j, columnNumber) != null
						&& table.getValueAt(j, columnNumber).toString() != null
						&& table.getValueAt(j, columnNumber).toString()
								.length() > 9
						&& table.getValueAt(j, columnNumber).toString()
								.contains("-")) {
					columnWithDates = columnNumber;
					break;
				}
			}
		}		
		if (columnWithDates < 0) {
			String message = "Sorry: none of both selected columns seem to contain Date(Time) values";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The value column is whichever selected column was not taken as the date column.
		if (columnWithDates == table.getSelectedColumns()[0]) {
			columnWithValues = table.getSelectedColumns()[1];
		} else {
			columnWithValues = table.getSelectedColumns()[0];
		}
		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn,
				table);
		int[] selectedRows = table.getSelectedRows();
		ScatterPlotWithDates plot = new ScatterPlotWithDates();
		for (String usubjId : uniqueSubjectIds) {
			Vector<String[]> plotDataVector = new Vector<String[]>();
			
			for (int row : selectedRows) {
				// Rows are grouped by subject, and each point is the pair of date text and value
				// text.
				if (table.getValueAt(row, usubjIdColumn).toString().equals(usubjId)) {
					String[] rowData = new String[] {
							table.getValueAt(row, columnWithDates).toString(),
							table.getValueAt(row, columnWithValues).toString() };
					plotDataVector.add(rowData);
				}
			}
			String[][] plotDataArray = new String[plotDataVector.size()][2];
			for (int p = 0; p < plotDataVector.size(); p++) {
				String[] sArray = plotDataVector.elementAt(p);
				plotDataArray[p] = sArray;
			}
			plot.setDataArray(plotDataArray, usubjId);			
		}		
		// set title: <value column> versus <date column>
		String title = table.getColumnName(columnWithValues) + " versus "
				+ table.getColumnName(columnWithDates);
		plot.setChartTitle(title);
		plot.setValueAxisTitle(table.getColumnName(columnWithValues));
		plot.initPlot();
    	
    }
       
    
    /**
     * Plots two numeric columns against each other, one series per selected subject. Numeric means
     * parseable as a double; blank cells are allowed, and their text still goes to the plot.
     */
    private void createNumberNumberScatterPlot(JTable table) {
    	int selectedColumnCount = table.getSelectedColumnCount();
    	int[] selectedRows = table.getSelectedRows();
		if (selectedColumnCount != 2) {
			String message = "<html>Please select a set of values from exactly two columns with numeric values.<br/><br/>In case this is a findings table with multiple tests,<br/>it is wise to first sort by test code or filter by topic variable</html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		int usubjIdColumn = this.getUsubjIdColumn(table);
		if (usubjIdColumn < 0) {
			String message = "Sorry, this table does not seem to have a USUBJID column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		boolean isAllNumeric = true;
		for (int columnNumber : table.getSelectedColumns()) {
			// The numeric probe skips null and blank cells, so empty results don't block the plot.
			// Like the date probe, it reads the selected rows.
			for (int j : table.getSelectedRows()) {
				if (table.getValueAt(j, columnNumber) != null
						&& table.getValueAt(j, columnNumber).toString() != null
						&& ! table.getValueAt(j, columnNumber).toString().trim().equals("")
						&& !isNumber(table.getValueAt(j, columnNumber).toString())) {
					isAllNumeric = false;
					break;
				}
			}
		}
		if (! isAllNumeric) {
			String message = "<html>Non-numeric values were found in the selection<br/>A plot cannot be generated</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The chooser decides which selected column is the X axis. Selected columns come in
		// ascending view order, so the left one is the lower view index.
		XAxisColumnChooser chooser = new XAxisColumnChooser(table.getSelectedColumns(), table);
		boolean leftSelectedColumnIsXAxis = chooser.isLeftSelectedColumnIsXAxis();
		
		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn, table);		
		ScatterPlotNumberNumber plot = new ScatterPlotNumberNumber();
		int columnWithXValues = table.getSelectedColumns()[0]; 
		int columnWithYValues = table.getSelectedColumns()[1];
		if (! leftSelectedColumnIsXAxis) {
			columnWithXValues = table.getSelectedColumns()[1]; 
			columnWithYValues = table.getSelectedColumns()[0];			
		}
		for (String usubjId : uniqueSubjectIds) {
			Vector<String[]> plotDataVector = new Vector<String[]>();
			
			for (int row : selectedRows) {
				if (table.getValueAt(row, usubjIdColumn).toString().equals(usubjId)) {
					String[] rowData = new String[] {
							table.getValueAt(row, columnWithXValues).toString(),
							table.getValueAt(row, columnWithYValues).toString() };
					plotDataVector.add(rowData);
				}
			}
			String[][] plotDataArray = new String[plotDataVector.size()][2];
			for (int p = 0; p < plotDataVector.size(); p++) {
				String[] sArray = plotDataVector.elementAt(p);
				plotDataArray[p] = sArray;
			}
			plot.setDataArray(plotDataArray, usubjId);			
		}		
				
		String xAxisTitle = table.getColumnName(columnWithXValues);
		// For an ORRES axis the chooser can ask for the topic values as title instead, joined with
		// ", "; ALT and AST give "ALT, AST".
		if (table.getColumnName(columnWithXValues).endsWith("ORRES") && chooser.isUseSingleTopicVariableValueInTitle()) {
			String topicString = "";
			for (String s: chooser.getTopicVariableValues()) {
				topicString += (s + ", ");
			} 
			xAxisTitle = topicString.substring(0, topicString.length() - 2);			
		}		
		plot.setXValueAxisTitle(xAxisTitle);

		String yAxisTitle = table.getColumnName(columnWithYValues);
		if (table.getColumnName(columnWithYValues).endsWith("ORRES") && chooser.isUseSingleTopicVariableValueInTitle()) {
			String topicString = "";
			for (String s: chooser.getTopicVariableValues()) {
				topicString += (s + ", ");
			}
			yAxisTitle = topicString.substring(0, topicString.length() - 2);
		}
		plot.setYValueAxisTitle(yAxisTitle);

		String title = yAxisTitle + " versus " + xAxisTitle;
		plot.setChartTitle(title);				
		plot.initPlot();
    	
    }
    
    /**
     * Counts the values of the selected rows in one column and plots one slice per distinct value,
     * in order of first appearance. Example: M, F, M gives items [M, F] with counts [2, 1].
     */
    private void createPieChart(JTable table) {
    	
    	if (table.getSelectedColumnCount() != 1) {
			String message = "Please select values from a single column only";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
    	int selectedColumn = table.getSelectedColumn();
    	String[] selectedValues = new String[table.getSelectedRowCount()];
    	int[] selectedRows = table.getSelectedRows();
    	for (int i=0; i< selectedRows.length; i++) {
    		selectedValues[i] = table.getValueAt(selectedRows[i], selectedColumn).toString();
    	}
    	
    	String[] selectedValuesUnique = this.getUniqueStringValues(selectedValues);
    	     	
    	int[] countInTopics = new int[selectedValuesUnique.length];
    	for (int i=0; i< countInTopics.length; i++) {
    		countInTopics[i] = 0;
    	}
    	for (String s: selectedValues) {
    		for (int u=0; u < selectedValuesUnique.length; u++) {
    			if (s != null && s.equals(selectedValuesUnique[u])) {
    				countInTopics[u] = countInTopics[u] +1;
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
	 * Menu bar for CDISC tables. Builds time span charts from selected table rows and
	 * offers helper routines for date handling, value lookup, uniqueness checks and
	 * text escaping.
	 */




	/**
	 * this creates a time span chart graph for the plot feature
	 * @param table the CDISC table in which the data is rendered
	 */
	private void createTimeSpanChartMenu(JTable table) {
		// Draws time spans from three selected columns: a start column ending in STDTC or STDY, an
		// end column ending in ENDTC or ENDY, and a topic column. Dates go to TimeSpanChart and
		// study days to DayDurationTimeSpanChart; mixing dates with days is refused.
		if (table.getSelectedColumnCount() != 3) {
			String message = "<html>Please select values from exactly 3 columns<br/>a --STDTC or --STDY column, an --ENDTC or --ENDY column,"
					+ "<br/>and third column containing the topic, e.g. --TERM or --TRT</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		int startDateTimeColumn = -1;
		int endDateTimeColumn = -1;
		int topicColumn = -1;
		int usubjidColumn = -1;
		// When several selected columns match a suffix, the last one in view order wins.
		for (int columnIndex : table.getSelectedColumns()) {
			if (table.getColumnName(columnIndex).endsWith("STDTC")
					|| table.getColumnName(columnIndex).endsWith("STDY")) {
				startDateTimeColumn = columnIndex;
			}
			if (table.getColumnName(columnIndex).endsWith("ENDTC")
					|| table.getColumnName(columnIndex).endsWith("ENDY")) {
				endDateTimeColumn = columnIndex;
			}
		}
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		if (startDateTimeColumn < 0) {
			JOptionPane.showMessageDialog(new JFrame(),
					"No --STDTC or --STDY column was selected", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (endDateTimeColumn < 0) {
			JOptionPane.showMessageDialog(new JFrame(),
					"No --ENDTC pr --ENDY column was selected", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (usubjidColumn < 0) {
			JOptionPane.showMessageDialog(new JFrame(),
					"This table does not seem to have a USUBJID column", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The topic column is the first selected column with none of the four suffixes.
		for (int columnIndex: table.getSelectedColumns()) {
			String columnName = table.getColumnName(columnIndex);
			if (!columnName.endsWith("STDTC") && !columnName.endsWith("ENDTC")
					&& !columnName.endsWith("STDY")
					&& !columnName.endsWith("ENDY")) {
				topicColumn = columnIndex;
				break;
			}
		}
		if (startDateTimeColumn < 0 || endDateTimeColumn < 0 || usubjidColumn < 0 || topicColumn < 0) {
			logger.error("incorrect choice for TimespanPlot: usubjidColumn = " +
				usubjidColumn + " - topicColumn = " + topicColumn + 
				" - startDateTimeColumn = " + startDateTimeColumn + "- endDateTimeColumn = " +
				endDateTimeColumn);
			return;
		}
		// don't allow regular Start Dates with --ENDY or --STDY with regular End Dates
		if (table.getColumnName(startDateTimeColumn).endsWith("STDTC") && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
			createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
			return;
		}
		if (table.getColumnName(startDateTimeColumn).endsWith("STDY")  && table.getColumnName(endDateTimeColumn).endsWith("ENDTC")) {
			createIllegalColumnCombinationForTimeSpanChart(table, startDateTimeColumn, endDateTimeColumn);
			return;
		}
		boolean isDayDurationTimeSpanChart = false;
		if (table.getColumnName(startDateTimeColumn).endsWith("STDY")  && table.getColumnName(endDateTimeColumn).endsWith("ENDY")) {
			isDayDurationTimeSpanChart = true;
		}
		if (!isDayDurationTimeSpanChart) {
			// case 1: dates
			TimeSpanChart chart = new TimeSpanChart();
			for (int row : table.getSelectedRows()) {
				String topicName = table.getValueAt(row, topicColumn).toString();
				String usubjid = table.getValueAt(row, usubjidColumn).toString();
				String startDateTime = table.getValueAt(row, startDateTimeColumn).toString();
				Object endDateTimeObject = table.getValueAt(row, endDateTimeColumn);
				String endDateTime = null;
				boolean isOngoing = false;
				/*
			  If there is a start date but no end date, go to DM and take the value in
			  RFENDTC as endDateTime and mark the time span as ongoing.
				 */
				if (endDateTimeObject == null || table.getValueAt(row, endDateTimeColumn).toString() == null || table.getValueAt(
						row, endDateTimeColumn).toString().trim().length() <= 0) {
					// A blank end date is replaced by the subject's RFENDTC from DM, and the span
					// is marked as ongoing.
					endDateTime = getValueFromDMTable(usubjid, "RFENDTC");
					if (endDateTime == null) {
						String message = "<html>No Reference End DateTime could be found in DM for subject " + usubjid + " and topic " + 
						topicName + "<br/>No timespan can be displayed for this subject-topic combination</html>";
						JOptionPane.showMessageDialog(new JFrame(),
							message, "Warning",
							JOptionPane.WARNING_MESSAGE);
					}
					isOngoing = true;
				} else {
					endDateTime = table.getValueAt(row, endDateTimeColumn).toString().trim();
				}

				// A span is added only when both dates exist, so a missing RFENDTC skips it after
				// the warning.
				if (startDateTime != null && endDateTime != null && usubjid != null) {
					chart.addTimeSpan(usubjid, startDateTime, endDateTime, topicName, isOngoing);
				}
			}
			chart.initPlot();
		} else {
			// case 2: durations
			DayDurationTimeSpanChart chart = new DayDurationTimeSpanChart();
			for (int row : table.getSelectedRows()) {
				String topicName = table.getValueAt(row, topicColumn).toString();
				String usubjid = table.getValueAt(row, usubjidColumn).toString();
				Object startDayAsObject = table.getValueAt(row, startDateTimeColumn);
				if (startDayAsObject != null) {
					// Start days must be plain integers. A null start skips the row silently, and
					// any other non-integer shows an error.
					if (isValidInteger(startDayAsObject.toString())) {
						int startDay = Integer.parseInt(startDayAsObject.toString());
						int endDay = -999999;
						Object endDayAsObject = table.getValueAt(row, endDateTimeColumn);
						boolean ongoing = false;
						if (endDayAsObject != null && endDayAsObject.toString() != null && 
								isValidInteger(endDayAsObject.toString())) {
							endDay = Integer.parseInt(endDayAsObject.toString());
						} else if (endDayAsObject == null || endDayAsObject.toString() == null ||
								endDayAsObject.toString().trim().equals("")) {
							// replace end day duration with days between reference start date and 
							// reference end date
							String referenceStartDateAsString = getValueFromDMTable(table.getValueAt(row, usubjidColumn).toString(), "RFSTDTC");
							String referenceEndDateAsString = getValueFromDMTable(table.getValueAt(row, usubjidColumn).toString(), "RFENDTC");
							try {
								// daysBetween returns null when a date cannot be parsed. intValue
								// on that null throws, and the catch skips the row after logging
								// it.
								Integer endDayInteger = daysBetween(referenceEndDateAsString, referenceStartDateAsString);
								endDay = endDayInteger.intValue();
								ongoing = true;
							} catch (Exception e) {
								logger.error("Cannot calculate a reference end DY from reference start date and reference end date");
								logger.error("usubjid = " + usubjid +
									" - referenceStartDateAsString = " + referenceStartDateAsString +
									" - referenceEndDateAsString = " + referenceEndDateAsString);
								continue;
							}
						} else {
							// Row numbers in these messages are 0-based view indexes.
							String message = "<html>Value <font color=\"blue\">" + table.getValueAt(row, endDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer</html>";
							JOptionPane.showMessageDialog(new JFrame(),
									message, "Error",
									JOptionPane.ERROR_MESSAGE);
							continue;
						}
						chart.addTimeSpan(usubjid, startDay, endDay, topicName, ongoing);
					} else {
						String message = "<html>Value <font color=\"blue\">" + table.getValueAt(row, startDateTimeColumn) + "</font> in row " + row + " does not seem to be a valid integer</html>";
						JOptionPane.showMessageDialog(new JFrame(),
								message, "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			chart.initPlot();
		}
	}



	/**
	 * Shows an error dialog for a start/end column combination that cannot be plotted.
	 */
	private void createIllegalColumnCombinationForTimeSpanChart(JTable table,
			int startDateTimeColumn, int endDateTimeColumn) {
		// Names both columns in an error dialog; nothing is drawn.
		String startColumnName = table.getColumnName(startDateTimeColumn);
		String endColumnName = table.getColumnName(endDateTimeColumn);
		String message =  "<html>Combination of columns <font color=\"blue\">" + startColumnName + "</font> and <font color=\"blue\">" +  endColumnName + "</font> is not allowed for this plot</html>";
		JOptionPane.showMessageDialog(new JFrame(),
				message, "Error",
				JOptionPane.ERROR_MESSAGE);
	}



	/**
	 * Returns false for null or text that is not an integer.
	 */
	private boolean isValidInteger(String myInteger) {
		// parseInt does not trim, so " 5" is rejected, and so is null.
		try {
			Integer.parseInt(myInteger);
		} catch (Exception e) {
			return false;
		}
	    return true;
	}



	/**
	 * Returns the day difference d1 - d2 for two yyyy-MM-dd strings, negative when d1 is earlier,
	 * or null when either fails to parse. Within one year it subtracts day-of-year numbers; across
	 * years it counts the later date back year by year.
	 */
	public Integer daysBetween(String d1, String d2) {
        Calendar day1 = GregorianCalendar.getInstance();
        Calendar day2 = GregorianCalendar.getInstance();
	    SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat(
		"yyyy-MM-dd");
	    Date date1;
	    Date date2;
	    try {
	        date1 = ISO8601DATEFORMAT.parse(d1);
	        date2 = ISO8601DATEFORMAT.parse(d2);
	    } catch (Exception e) {
			logger.warn("Error parsing date = " + d1 + " or date = " + d2);
	    	return null;
	    }
	    day1.setTime(date1);
	    day2.setTime(date2);
        Calendar dayOne = (Calendar) day1.clone(),
                dayTwo = (Calendar) day2.clone();
        
        int beforeAfterFactor = 1;
        
        // The sign is fixed before any swap, so the rest of the computation can work on the
        // absolute difference.
        if (date1.before(date2)) {
        	beforeAfterFactor = -1;
        }

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
        	return new Integer(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
        	if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
              // swap them
              	Calendar temp = dayOne;
              	dayOne = dayTwo;
              	dayTwo = temp;
        	}     
            int extraDays = 0;
            // Example: d1 2011-01-10 and d2 2010-12-25. Stepping back once adds the 365 days of
            // 2010, and 365 - 359 + 10 gives 16.
            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            int daysDiffAbs =  extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays ;
        	return new Integer(beforeAfterFactor * daysDiffAbs);
        }
    }



	/**
	 * Parses an XML Schema style date or date-time into a Date. On failure it prints an error and
	 * returns null.
	 */
	private Date getDateFromISO8601String(String s) {
		Date d = null;
		try {
			d = DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
		} catch (Exception e) {
			System.out.println("ERROR: could not convert String = " + s + " to a Date object");
		}
		return d;
	}



	/**
	 * @return an array of unique values for USUBJID
	 */
	private String[] getUniqueSelectedUsubjIds(int usubjIdColumn, JTable table) {
		// The USUBJIDs of the selected view rows, de-duplicated in order of first appearance.
		String[] selectedUsubjId = new String[table.getSelectedRowCount()];
		int counter = 0;
		for (int selectedRow: table.getSelectedRows()) {
			selectedUsubjId[counter] =
				table.getValueAt(selectedRow, usubjIdColumn).toString();
			counter++;
		}
		String[] uniqueSubjectIds = getUniqueStringValues(selectedUsubjId);
		return uniqueSubjectIds;
	}



	/**
	 * Order-preserving de-duplication with a linear search for each element, so n values cost up
	 * to n squared comparisons. isInVector never finds null, so each null in the input stays as
	 * its own entry.
	 */
	private String[] getUniqueStringValues(String[]sArray) {
		Vector<String> v = new Vector<String>();
		for (String s: sArray) {
			v.add(s);
		}
		Vector<String> uVector = new Vector<String>();
		for (String s: v) {
			if (!isInVector(uVector, s)) {
				uVector.add(s);
			}
		}
		String[] uniqueString = new String[uVector.size()];
		for (int i = 0; i < uVector.size(); i++) {
			uniqueString[i] = uVector.elementAt(i);
		}
		return uniqueString;
	}



	/**
	 * Text of the first view column named columnName in a view row, or null when there is no such
	 * column. The row index must be a view index.
	 */
	private String getTableValueAt(JTable table, int row, String columnName) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			if (table.getColumnName(col).equals(columnName)) {
				return table.getValueAt(row, col).toString();
			}
		}
		return null;
	}



	/**
	 * The same lookup on the model, with model row indexes, used where filtered-out rows must be
	 * reached.
	 */
	private String getTableModelValueAt(TableModel model, int row, String columnName) {
		for (int col = 0; col < model.getColumnCount(); col++) {
			if (model.getColumnName(col).equals(columnName)) {
				return model.getValueAt(row, col).toString();
			}
		}
		return null;
	}



	/**
	 * Scrolls so that the target row sits well inside the viewport, by making the cell offset rows
	 * further down visible. Example with offset 30: row 100 scrolls to row 130, while rows up to
	 * 30 scroll to themselves.
	 */
	private void scrollToRowInJTable(JTable table, int row, int offset) {
		if (row <= offset) {
			table.scrollRectToVisible(new Rectangle(table.getCellRect(row, 0,
				true)));
		} else {
			table.scrollRectToVisible(new Rectangle(table.getCellRect(row + offset, 0,
					true)));
		}
	}



	/**
	 * Distinct texts of one model column over all rows, in order of first appearance; null values
	 * are skipped.
	 */
	private Vector<String> getUniqueValuesFromTableModel(TableModel model, int column)
	{
		Vector<String> uniqueValues = new Vector<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, column) != null && model.getValueAt(i, column).toString() != null
				&& !isInVector(uniqueValues, model.getValueAt(i, column).toString())) {
				uniqueValues.add(model.getValueAt(i, column).toString());
			}
		}
		return uniqueValues;
	}


	/**
	 * The same for the rows the view shows, in view order; column is a view index.
	 */
	private Vector<String> getUniqueValuesFromTableView(JTable table, int column)
	{
		Vector<String> uniqueValues = new Vector<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getValueAt(i, column) != null && table.getValueAt(i, column).toString() != null
				&& !isInVector(uniqueValues, table.getValueAt(i, column).toString())) {
				uniqueValues.add(table.getValueAt(i, column).toString());
			}
		}
		return uniqueValues;
	}

	
	/**
	 * Exact, case-sensitive membership test. It returns false for a null or empty vector or a null
	 * string, and skips null elements.
	 */
	private boolean isInVector(Vector<String> v, String s) {
		boolean isInVector = false;
		if (v == null || v.size() == 0 || s == null) {
			return isInVector;
		}
		for (String vs: v) {
			if (vs == null || s == null) {
				continue;
			}
			if (vs.equals(s)) {
				isInVector = true;
				break;
			}
		}
		return isInVector;
	}

	
	/**
	 * True when all strings are equal, which includes zero or one string. Example: ["A", "A", "B"]
	 * returns false at the pair 0 and 2.
	 */
	private boolean isOnlyStringInArray(String[] s) {
		for (int i = 0; i < s.length - 1; i++) {
			for (int j = i+1; j < s.length; j++) {
				 if (!s[i].equals(s[j])) {
					 return false;
				 }
			}
		}
		return true;
	}
	
	
	/**
	 * True when Double parsing succeeds, which also accepts text such as "1e3", "NaN" and
	 * "Infinity".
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
	 * Compares two possibly partial ISO dates as text: -1 when partialDate is earlier, 1 when it
	 * is later, 0 when undetermined. Both are cut to the shorter length, stripped of T, - and :,
	 * and compared as integers.
	 */
	private int comparePartialDates(String partialDate, String referencePartialDate) {
		int minStringLength = Math.min(partialDate.length(), referencePartialDate.length());
		String partialDateShort = partialDate.substring(0, minStringLength);
		String referencePartialDateShort = referencePartialDate.substring(0, minStringLength);
		// A date-time on the very day of a full reference date counts as earlier. Example:
		// "2010-03-15T08:00" against "2010-03-15" gives -1.
		if (referencePartialDate.length() == 10 && partialDate.length() > 10) {
			if (partialDate.substring(0, 10).equals(referencePartialDate)) {
				return -1;
			}
		}
		// strip off all occurrences of "T", "-" and ":" from this and compare
		String partialDateShortForInteger = partialDateShort.replace("T", "");
		partialDateShortForInteger = partialDateShortForInteger.replaceAll("-", "");
		partialDateShortForInteger = partialDateShortForInteger.replaceAll(":", "");
		String referencePartialDateShortForInteger = referencePartialDateShort.replace("T", "");
		referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll("-", "");
		referencePartialDateShortForInteger = referencePartialDateShortForInteger.replaceAll(":", "");
		try {
			// Digit strings beyond the int range, such as a date with hours and minutes, throw
			// here and end in the catch with 0.
			int partialDateShortInt = Integer.parseInt(partialDateShortForInteger);
			int referencePartialDateInt = Integer.parseInt(referencePartialDateShortForInteger);
			if (partialDateShortInt < referencePartialDateInt) {
				return -1;
			} else if (partialDateShortInt > referencePartialDateInt){
				return 1;
			} else if (partialDate.length() != referencePartialDate.length()) {
				// Equal prefixes of different lengths cannot be ordered and give 0, as with
				// "2010-03" against "2010-03-15". Equal prefixes of equal length give -1.
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			System.out.println("One of " + referencePartialDateShortForInteger + " or " + 
					partialDateShortForInteger + " is not a valid integer");
			return 0;
		}
	}

	
	/**
	 * Full subject list for the USUBJID filter chooser.
	 */
	public void setUsubjidVector(Vector<String> usubjidVector) {
		this.usubjidVector = usubjidVector;
	}


	/**
	 * Frame that the close command disposes and whose title filter removal clears.
	 */
	public void setParentFrame(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	
	/**
	 * Definitions used for data types, code lists, labels and metadata.
	 */
	public void setSdtmVariables(Vector<CDISCVariableDefinition> sdtmVariables) {
		this.cdiscVariables = sdtmVariables;
	}

	
	/**
	 * Writes a tab's filter descriptions to the debug log.
	 */
	private void printRowFilterDescriptions (int index) {
		RowFilterDescriptionList list = rowFilterDescriptionListVector.elementAt(index);
		for (String s: list.getDescriptions()) {
			logger.debug(s);
		}
	}


    /**
     * Escapes text for HTML messages. & is replaced first, so the entities added afterwards are
     * not escaped again. Example: "AGE <= 65" becomes "AGE &lt;= 65".
     */
    private String replaceSpecialChars(String s) {
		s = s.replace("&", "&amp;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replace("\"", "&quot;");
		s = s.replace("'", "&apos;");
	    return s;
    }
}
