package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.special.PieChartPlot;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotNumberNumber;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotWithDates;
import com.calritro.smartsubmissiondatasetviewer.special.XAxisColumnChooser;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCWebViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.MedLinePlusLOINCWebservice;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Menu bar that listens to its own items. Index i of tableVector is assumed to be the table shown
 * in tab i of tabbedPane. Every export and plot action relies on this when it picks the table from
 * the selected tab.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {
	
	private Vector<CDISCVariableDefinition> cdiscVariables;
    private Vector<JTable> tableVector;
    private JMenuItem viewMetaData;
    private JMenuItem viewAnnotatedCRF;
    private JTabbedPane tabbedPane;
    private OptionsProperties options;
    static Logger logger = Logger.getLogger( "MYLOGGER" );
    
    
    /**
     * Appends the platform line separator. An IOException is only logged and the caller carries
     * on, so a failed write can leave a partial file.
     */
    private void writeLineToBufferedWriter(BufferedWriter out, String line) {
    	try {
    		out.write(line + System.getProperty("line.separator"));    		
    	} catch( IOException ioe ) {
    		CDISCTableMenuBar.logger.error( "Could not write to BufferedWriter - line = " + line );
    	} 
    }

    
    	
	public void exportTableViewAsTextFile() {
		int selectedTab = tabbedPane.getSelectedIndex();
    	// A tab must be selected. An index of -1 makes elementAt throw.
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
    	// The label comes from the first definition whose name equals the column name. Columns
    	// with no definition keep a null label.
    	for (int i=0; i< variableNames.length; i++) {
    		for (CDISCVariableDefinition def: this.cdiscVariables) {
    			if (def.getName().equals(variableNames[i])) {
    				variableLabels[i] = def.getDefLabel();
    				break;
    			}    			   			
    		}   	    		
    	} 
    	// The export options are read straight from the new dialog. The same dialog and
    	// writeTextFile path serve both exports.
    	TextFileExportDialog dialog = new TextFileExportDialog();
    	boolean addVariableNames = dialog.isAddVariableNames();
    	boolean addVariableLabels = dialog.isAddVariableLabels();		
    	String textQualifier = dialog.getTextQualifier();
    	String delimiter = dialog.getDelimiter();
		String csvFileLocation = dialog.getFileLocation();    	        
		
		writeTextFile(tableData, csvFileLocation, delimiter, addVariableNames, addVariableLabels, 
					  textQualifier, variableNames, variableLabels);	            
	}
    
    
    public void exportSelectedCellsAsTextFile() {
    	int selectedTab = tabbedPane.getSelectedIndex();
    	JTable table = tableVector.elementAt(selectedTab);    	
    	
    	int selectedColumnCount = table.getSelectedColumnCount();
		int selectedRowCount = table.getSelectedRowCount();
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		// Both a row and a column must be selected. Otherwise a warning is shown and nothing is
		// written.
		if (selectedRows.length < 1  ||  selectedColumns.length < 1) {
			String message = "No data was selected";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		String[] variableNames = new String[selectedColumnCount];
		// Maps the selected view column to its name. The name stays "" if no table column has that
		// index.
		for (int i=0; i <selectedColumns.length; i++) {
			variableNames[i] = "";
			for (int j=0; j < table.getColumnCount(); j++) {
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
		// The export is the cross product of the selected rows and columns, in view order. For
		// example, rows {2,5} and columns {1,3} give a 2x2 array holding cells (2,1), (2,3), (5,1)
		// and (5,3), even when the selection is not contiguous.
		String[][] tableData = new String[selectedRowCount][selectedColumnCount];
		for (int i=0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];
			for (int j=0; j < selectedColumns.length; j++) {
				int selectedColumn = selectedColumns[j];
				tableData[i][j] = table.getValueAt(selectedRow, selectedColumn).toString();
			}			
		}
		TextFileExportDialog dialog = new TextFileExportDialog();
    	boolean addVariableNames = dialog.isAddVariableNames();
    	boolean addVariableLabels = dialog.isAddVariableLabels();		
    	String textQualifier = dialog.getTextQualifier();
    	String delimiter = dialog.getDelimiter();
		String csvFileLocation = dialog.getFileLocation();    	        
		
		writeTextFile(tableData, csvFileLocation, delimiter, addVariableNames, addVariableLabels, 
					  textQualifier, variableNames, variableLabels);			
    }
    
    
    /**
     * Exact match on "USUBJID". The first such column wins, and -1 means absent.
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
     * The first exact name match wins. Returns -1 when no column has that name.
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
    
    
    
    private void viewLOINCMedLinePlusInfo(JTable table) {
    	
		int loincColumn = getLOINCColumn(table);
		if (loincColumn < 0) {
			String message = "The selected table does no have a --LOINC column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}		
		// When several rows are selected, only the lowest selected row is looked up.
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
			// The code is trimmed before display here, but passed as-is to the MedlinePlus
			// service.
			LOINCWebViewer viewer = new LOINCWebViewer();
			viewer.showLOINCInformation(table.getValueAt(selectedRow, loincColumn)
					.toString().trim());
		}
    	
    }      
        
    
    
    
    /**
     * Takes the first column whose name ends in "LOINC", such as LBLOINC. Returns -1 when there is
     * none.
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
		for (CDISCVariableDefinition def : this.cdiscVariables) {
			if (def.getName().equals(table.getColumnName(selectedCol))) {
				var = def;
				break;
			}
		}
		// Columns without a variable definition are ignored silently, with no message.
		if (var == null) {
			return;
		}

		String variableOID = var.getOid();
		String variableValue = table.getValueAt(selectedRow, selectedCol)
				.toString();

		// collect entire row of data
		Vector<SDTMVariableASCIIValue> rowData = new Vector<SDTMVariableASCIIValue>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Every cell in the row must be an SDTMVariableASCIIValue, or this cast throws.
			rowData.add((SDTMVariableASCIIValue) table.getValueAt(selectedRow,
					i));
		}
		System.out.println("ItemOID = " + variableOID + " - Value = "
				+ variableValue);

		new MetaDataViewer(var, variableValue, rowData);
	}
    
    
    private void viewAnnotatedCRF(JTable table) {
    	JOptionPane.showMessageDialog(new JFrame(), "Coming soon!");
    	return;
    }
	
  
    
    /**
     * Returns null after a warning when no DM/ADSL table is loaded or it has no ARMCD column. ARM
     * is optional: when that column is missing, each code is passed with a null name. Every row is
     * passed on, including repeated and null codes. The first table named DM or ADSL wins, and
     * every loaded table must have a non-null name.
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
			// The table name in the message follows the selected standard, not which of DM or ADSL
			// was searched for.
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
			tactan.setTrialArmCodeTrialArmName(armcd, arm);
		}		
		return tactan;
    }
    
    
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
		// table rows 0 to getSelectedRowCount()-1, not the selected row indices. The break only
		// leaves the inner loop, so if both columns match, the later one in selection order
		// becomes the date column.
		for (int columnNumber : table.getSelectedColumns()) {			
			for (int j = 0; j < table.getSelectedRowCount(); j++) {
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
		// Exactly two columns are selected, so whichever one is not the date column supplies the
		// values.
		if (columnWithDates == table.getSelectedColumns()[0]) {
			columnWithValues = table.getSelectedColumns()[1];
		} else {
			columnWithValues = table.getSelectedColumns()[0];
		}
		// One plot series per distinct USUBJID among the selected rows. Each selected row must
		// have a non-null USUBJID cell.
		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn,
				table);
		int[] selectedRows = table.getSelectedRows();
		ScatterPlotWithDates plot = new ScatterPlotWithDates();
		for (String usubjId : uniqueSubjectIds) {
			Vector<String[]> plotDataVector = new Vector<String[]>();
			
			for (int row : selectedRows) {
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
		// The value axis is labelled with the date column's name, while the title reads "<values>
		// versus <dates>".
		plot.setValueAxisTitle(table.getColumnName(columnWithDates));
		plot.initPlot();
    	
    }
       
    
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
			// Like the date probe, it reads rows 0 to getSelectedRowCount()-1 rather than the
			// selected rows.
			for (int j = 0; j < table.getSelectedRowCount(); j++) {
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
		XAxisColumnChooser chooser = new XAxisColumnChooser(table.getSelectedColumns(), table);
		boolean leftSelectedColumnIsXAxis = chooser.isLeftSelectedColumnIsXAxis();
		
		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn, table);		
		ScatterPlotNumberNumber plot = new ScatterPlotNumberNumber();
		// By default the first selected column is X. The chooser can swap the two axes.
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
		// For result columns (name ending in ORRES), the axis title becomes the chooser's topic
		// values joined with ", ". For example, ["GLUC","HGB"] gives "GLUC, HGB". The
		// trailing-separator trim needs at least one topic value.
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

		// The title reads "Y versus X" and uses the same axis titles, including any topic-value
		// replacement.
		String title = yAxisTitle + " versus " + xAxisTitle;
		plot.setChartTitle(title);				
		plot.initPlot();
    	
    }
    
    private void createPieChart(JTable table) {
    	
    	if (table.getSelectedColumnCount() != 1) {
			String message = "Please select values from a single column only";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
    	int selectedColumn = table.getSelectedColumn();
    	// Every selected cell in the column must be non-null, since toString is called on each
    	// one.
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
    	// Counts each selected value against the unique list, so counts[u] belongs to unique[u].
    	// For example, A, B, A gives 2 for A and 1 for B. Null values are not counted.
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
    
}
