package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SAXTableCreator;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotNumberNumber;
import com.calritro.smartsubmissiondatasetviewer.special.ScatterPlotWithDates;
import com.calritro.smartsubmissiondatasetviewer.special.XAxisColumnChooser;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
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
 * 
 * A JTabbedPane can contain multiple JTables 
 *
 */
public class SDTMTableMenuBar extends JMenuBar implements ActionListener{

	private Vector<SDTMVariableDefinition> sdtmVariables;
	/**
	 * Kept in the same order as the tabs of tabbedPane, as the export methods require.
	 */
	private Vector<JTable> tableVector;
	private JMenuItem viewMetaData;
	private JMenuItem viewAnnotatedCRF;
	private JTabbedPane tabbedPane;
	private OptionsProperties options;
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Export data set as text file
	 */
	public void exportDataSetAsTextFile(){

		// The tab index is used directly as an index into tableVector, so tab i must show
		// tableVector element i. With no tab selected the index is -1 and elementAt throws.
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTab);
		SAXTableCreator tableModel = (SAXTableCreator)table.getModel();

		int nRow = tableModel.getRowCount();
		int nCol = tableModel.getColumnCount();
		String[][] tableData = new String[nRow][nCol];

		for (int i=0;i<nRow;i++){
			for (int j=0;j<nCol;j++){
				// Every model cell must be a non-null SDTMVariableASCIIValue; otherwise the export
				// stops here, before the dialog opens.
				tableData[i][j] = ((SDTMVariableASCIIValue)tableModel.getValueAt(i,j)).toString(); 
			}
		}

		String[] variableNames = new String[tableModel.getColumnCount()];
		String[] variableLabels = new String[tableModel.getColumnCount()];

		for (int i=0;i<tableModel.getColumnCount();i++){
			variableNames[i] = tableModel.getColumnName(i);
		}

		// A label comes from the first definition whose name matches exactly. Columns without a
		// definition keep a null label, which writeTextFile writes as an empty field.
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

	private void writeTextFile(String[][] tableData, String textFileLocation, String delimiter, boolean addVariableNames, boolean addVariableLabels, String textQuailifer, String[] variableNames, String[] variableLabels){

		File f = new File(textFileLocation);

		// If the user declines to overwrite, nothing is written and no message is shown.
		if(f.exists()){
			String message = "File " + f.getName() + " already exists - Overwrite?";
			int option = JOptionPane.showConfirmDialog(new JFrame("File already exists"), message, "Warning", JOptionPane.YES_NO_OPTION);
			if (option!=JOptionPane.YES_OPTION){
				return;
			}
		}

		FileWriter fstream = null;
		// A failure to open the file is only logged; the user sees no dialog.
		try {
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
			// line still holds the names row, so it must be reset before the labels row is built.
			line = "";
			for (int i=0;i<variableLabels.length;i++){
				String label = variableLabels[i];
				if (label == null){
					label = "";
				}
				// A label that contains the delimiter is wrapped in single quotes. If it also has
				// a space and a qualifier is set, it is wrapped again: with delimiter "," and
				// qualifier '"', the label "Age, years" is written as "'Age, years'" inside double
				// quotes.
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
				// Unlike labels, data cells get at most one wrapping because of the else-if. A
				// cell holding the delimiter gets single quotes only, even when a text qualifier
				// was chosen.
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

		// The success dialog appears only when close succeeds. Failed single writes were only
		// logged by writeLineToBufferedWriter, so the message can follow a partly written file.
		try {
			out.close();			
			String message = "Data successfully written to file "+ f.getName();
			JOptionPane.showMessageDialog( new JFrame(), message );
		} 
		catch (IOException ioe) {
			logger.error("Could not close BufferedWriter");
		}	

	}

	private void writeLineToBufferedWriter(BufferedWriter out,String line){
		try {
			// Uses the platform line separator, so the file's line endings depend on the operating
			// system that runs the export.
			out.write(line + System.getProperty("line.separator"));
		} catch (IOException ioe) {
			logger.error("Could not write to BufferedWriter - line = " + line);
		}

	}

	/**
	 * JTable.getValueAt and getColumnName take view indices, so this export follows the current
	 * sorting, filtering and column order on screen. exportDataSetAsTextFile reads the model
	 * instead.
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

	public void exportSelectedCellsAsTextFile(){
		int selectedTab = tabbedPane.getSelectedIndex();
		JTable table = tableVector.elementAt(selectedTab);

		int selectedColumnCount = table.getSelectedColumnCount();
		int selectedRowCount = table.getSelectedRowCount();
		int[] selectedRows = table.getSelectedRows();		
		int[] selectedColumns = table.getSelectedColumns();

		// Stops before any dialog or file is opened when the selection is empty in either
		// direction.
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

		String[][] tableData = new String[selectedRowCount][selectedColumnCount];		

		// Every selected row is paired with every selected column. With a non-contiguous
		// selection, cells that were not selected themselves are exported too.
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
		// Returns the first column named exactly USUBJID, in view order.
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
	 * Exact, case-sensitive match in view order; the first match wins.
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
	 * The first loaded table named DM or ADSL is used. The warning text follows the selected
	 * standard, not the table that was searched. ARMCD is required and ARM is optional; a missing
	 * ARM column or an empty cell passes null for that row.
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

	private void createDateValueScatterPlot(JTable table){

		logger.debug("# of selected columns = " + table.getSelectedColumnCount());

		int selectedColumnCount = table.getSelectedColumnCount();

		// Both plot types need exactly two selected columns and a USUBJID column to split the
		// points by subject.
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

		// Exactly two columns are selected here, so whichever is not the date column holds the
		// values.
		if (columnWithDates==selectedColumns[0]){
			columnWithValues = selectedColumns[1];
		}
		else{
			columnWithValues = selectedColumns[0];
		}

		String[] uniqueSubjectIds = getUniqueSelectedUsubjIds(usubjIdColumn,table);//unique subject ids in selection

		logger.debug("# of unique USUBJIDs in selection = " + uniqueSubjectIds.length);

		int[] selectedRows = table.getSelectedRows();

		ScatterPlotWithDates plot = new ScatterPlotWithDates();

		// One series per subject. A row belongs to it when its USUBJID text equals usubjId, so the
		// USUBJID cell must not be null in any selected row.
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
			// Null and blank cells are skipped, so a column that is partly empty still counts as
			// numeric. The break leaves only the inner loop, but isAllNumeric stays false once
			// set.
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

		// The chooser's answer decides the axes; by default the leftmost selected column is X.
		if (!leftSelectedColumnIsXAxis){
			columnWithXValues = selectedColumns[1];	
			columnWithYValues = selectedColumns[0];
		}		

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
		// Columns ending in ORRES get the topic variable values joined with ", " as their title;
		// values A and B give "A, B, ", and the substring trims it to "A, B". This needs at least
		// one value.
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

}
