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

/**
 * Menu bar for the dataset viewer. Every menu item registers this bar as its ActionListener, so a
 * single handler receives all menu actions and must tell them apart by event source.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

	private Vector<CDISCVariableDefinition> cdiscVariables;
	private Vector<JTable> tableVector;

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
	 * SimpleDateFormat is not thread-safe. These instances belong to this menu bar and should only
	 * be used from one thread at a time.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The 'T' is quoted so it is matched literally. Milliseconds come after a comma, not a period.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");

	private JTabbedPane tabbedPane;
	private JFrame parentFrame;

	/**
	 * Value lists offered by the USUBJID, topic variable and category filters.
	 */
	private Vector<String> usubjidVector;
	private Vector<String> topicVariableValueVector;
	private Vector<String> categoryVariableValueVector;

	/**
	 * Holds a single row filter, separate from the per-tab entries in rowFilterVector.
	 */
	private RowFilter<Object, Object> filter;

	// the rowFilterStackVector will contain a stack of row filter lists to be able to undo the last filter
	private Vector<RowFilter<Object, Object>> rowFilterVector;
	private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector;

	/**
	 * One description list per tab, holding readable text for the filters applied to that tab.
	 */
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;

	/**
	 * Taken from OptionsProperties in createMenuBar, so it is null until that method has run.
	 */
	private HashMap<String, SubjectInformation> subjectInformationHashMap;

	private OptionsProperties options;

	/**
	 * Column widths in pixels. A hidden column keeps a 5 pixel width rather than being removed.
	 */
	private int defaultColumnWidth = 75;
	private int hiddenColumnWidth = 5;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	// in the constructor only store the creator
	public CDISCTableMenuBar(SmartSubmissionDatasetViewerCreator creator) {
		this.creator = creator;
	}

	/**
	 * Builds every menu and the per-tab filter bookkeeping. Call it once, after tabbedPane is set.
	 * A second call would replace the filter lists and lose any applied filters.
	 */
	public void createMenuBar() {
		// options must be loaded first: the subject information map and the ADaM label check
		// further down both read from it.
		options = OptionsProperties.getInstance();
		subjectInformationHashMap = options.getSubjectInformationHashMap();

		// menu File
		fileMenu = new JMenu("<html><font color=\"blue\">File</font></html>");

		// menu item to export full dataset as text file
		exportDataSetAsTextFileMenu = new JMenuItem("Export full dataset as text file");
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
		
		// Closes this viewer window only.
		closeFrameMenuItem = new JMenuItem("Close window");
		closeFrameMenuItem.addActionListener(this);
		fileMenu.add(closeFrameMenuItem);

		// menu Tools
		toolsMenu = new JMenu("<html><font color=\"blue\">Tools</font></html>");

		// Submenu Sort
		sortMenu = new JMenu("<html><font color=\"green\">Sorting</font></html>");
		toolsMenu.add(sortMenu);

		sortMenuItem = new JMenuItem("Sort table");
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

		// This is a JMenu, not a plain item, so it opens a submenu. It has no listener of its own;
		// only its four children fire actions.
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
		// Filters on whether a record's date is before or after a date taken from the subject's DM
		// record.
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
		filterShowFiltersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_DOWN_MASK));

		// Added straight to Tools, between the Filtering and related-records entries.
		changeTabOrderMenuItem = new JMenuItem("Change dataset order / tab order");
		changeTabOrderMenuItem.addActionListener(this);
		toolsMenu.add(changeTabOrderMenuItem);

		// Added last to the Filtering submenu even though it is created after the Tools tab-order
		// item.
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
		// The label changes only when the standard is exactly "ADaM", compared case-sensitively.
		// getSelectedStandard() must not return null here, because equals is called on its result.
		if(options.getSelectedStandard().equals("ADaM")){
			viewRecordInDMMenuItem.setText("Show corresponding ADSL record");
		}
		viewRecordInDMMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
		viewMenu.add(viewRecordInDMMenuItem);
		viewRecordInDMMenuItem.addActionListener(this);
		
		// This puts View on the bar before File and Tools exist. The later add of viewMenu sets
		// its final position.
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
		// ttt is reused for the MedlinePlus tooltip below, so each value must be set before its
		// own setToolTipText call.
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
		showRelRecMenuItem.addActionListener(this);
		showRelRecMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		toolsMenu.add(showRelRecMenuItem);
		
		// Ctrl+S opens the parent record here, not a save action.
		showSuppQualRecordMenu = new JMenuItem("Show parent record of SUPPQUAL record");
		showSuppQualRecordMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		showSuppQualRecordMenu.addActionListener(this);
		
		toolsMenu.add(showSuppQualRecordMenu);
		
		showCommentParentRecordMenuItem = new JMenuItem("Show parent record of CO record");
		showCommentParentRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		showCommentParentRecordMenuItem.addActionListener(this);
		
		toolsMenu.add(showCommentParentRecordMenuItem);
		
		removeRelRecSuppQualDisplayHighlighting = new JMenuItem("Remove related records / supplemental qualifiers highlighting");
		removeRelRecSuppQualDisplayHighlighting.addActionListener(this);
		removeRelRecSuppQualDisplayHighlighting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
				InputEvent.CTRL_DOWN_MASK));
		toolsMenu.add(removeRelRecSuppQualDisplayHighlighting);

		// Ctrl+C is bound to this menu item. It copies a single cell, not a multi-cell selection.
		copySingleCellValueMenuItem = new JMenuItem("Copy single cell contents");
		copySingleCellValueMenuItem.setToolTipText("Copy single cell contents to the system clipboard");
		copySingleCellValueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		copySingleCellValueMenuItem.addActionListener(this);
		toolsMenu.add(copySingleCellValueMenuItem);
		
		// add the menus to the menu bar
		this.add(fileMenu);
		this.add(toolsMenu);
		// viewMenu is already on the bar from the earlier add. A Swing container removes a child
		// it already holds before adding it again, so this moves View to after Tools instead of
		// duplicating it. The final order is File, Tools, View, Search, Options.
		this.add(viewMenu);

		// menu Search
		searchMenu = new JMenu("<html><font color=\"blue\">Search</font></html>");
		// This binding uses ActionEvent.CTRL_MASK, while the other items use
		// InputEvent.CTRL_DOWN_MASK. Both mean the Ctrl key.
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
		// tabbedPane must be non-null here because its tab count is read. The three per-tab lists
		// below are sized once from the tab count at this moment, so a tab added later has no
		// filter, stack or description entry.
		for (int x = 0; x < tabbedPane.getTabCount(); x++) {
			// A null entry means the tab at the same index has no row filter yet. Index i in each
			// per-tab list belongs to tab i.
			rowFilterVector.add(null);
		}

		rowFilterStackVector = new Vector<List<RowFilter<Object,Object>>>();
		for (int x = 0; x < tabbedPane.getTabCount(); x++) {
			// Each tab gets its own empty undo stack. Undo on a tab with an empty stack has
			// nothing to pop.
			rowFilterStackVector.add(new ArrayList<RowFilter<Object,Object>>());
		}
		
		rowFilterDescriptionListVector = new Vector<RowFilterDescriptionList>();
		for (int x = 0; x < tabbedPane.getTabCount(); x++) {
			// This list runs parallel to rowFilterVector and rowFilterStackVector, so all three
			// stay the same length and share tab indices.
			rowFilterDescriptionListVector.add(new RowFilterDescriptionList());
		}

		optionsMenu = new JMenu("<html><font color=\"blue\">Options</font></html>");
		optionsSettingMenu = new JMenuItem("Settings");
		optionsMenu.add(optionsSettingMenu);
		optionsSettingMenu.addActionListener(this);

		this.add(optionsMenu);

		// menu for experimental features (built but not added to the menu bar)
		experimentalMenu = new JMenu("Experimental");
		// These items have listeners, but experimentalMenu is never added to the bar, so they
		// cannot be reached from the UI.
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
		// end menu for experimental features

	}
}
