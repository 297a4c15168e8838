/*
 * Parses an XML string of validation messages with SAX, shows the resulting rows in a new window
 * as a read-only, sortable JTable, and lets the user export the rows as semicolon-separated CSV or
 * save the raw XML. The caller must call setValidationResultXML before create, and create returns
 * silently on null or empty input. During parsing, the inner handler writes each message's
 * attributes into the outer fields ruleID through ruleLastUpdate when an element starts and copies
 * them into a row when it ends, so those fields are scratch state shared by both classes. The
 * export buttons work on the table and XML string that create leaves behind.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.corevalidation.ValidationTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * - Class to create a JTabel containing XQueryValidation messages
 *
 */
public class XQueryValidationTable {

	private OptionsProperties options;
	private String validationResultXML;
	private JButton storeAsXMLButton;
	private JButton storeAsCSVButton;
	private JTable table;
	
	/**
	 * Scratch values for the message element currently being parsed: the handler's startElement
	 * fills them and its endElement reads them, so they only ever hold the most recent message.
	 */
	private String ruleID = null;
	private String type = null;
	private String dataset = null;
	private String variable = null;
	/**
	 * Null when the recordnumber attribute is absent or not a valid integer, which leaves the
	 * Record # cell empty.
	 */
	private Integer recordNumber = null;
	private String message = null;
	private String ruleLastUpdate = null;
	
	private Vector columnNames;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
    
    /**
     * Constructor
     */
    public XQueryValidationTable(){
		 options = OptionsProperties.getInstance();
    }
	
    
	/**
	 * Set the XMl-formatted string with the validation messages which is required as input for table creation
	 * 
	 * @param validationResultXML the XML formatted string with validation messages
	 */
	public void setValidationResultXML(String validationResultXML) {
		this.validationResultXML = validationResultXML;
	}
	
	
	
	/**
	 * Creates the table
	 */
	public void create() {
		
		// With no input, no table, frame or buttons are built.
		if(validationResultXML==null || validationResultXML.length()==0){
			return;
		}
		
        DefaultTableModel model = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities in the parsed messages
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = factory.newSAXParser();
			XQueryValidationMessageHandler handler = new XQueryValidationMessageHandler();
			sp.parse(new InputSource(new StringReader(validationResultXML)),
					handler);

			Vector<Vector<Object>> rowData = handler.getRowData();
			Vector<String> columnNames = handler.getColumnNames();

			// Column index 4 is declared Integer, so the row sorter orders record numbers
			// numerically (9 before 10) rather than as text. The seven entries line up with the
			// seven column names the handler supplies.
			model = new DefaultTableModel(rowData, columnNames) {
			    Class[] types = new Class[] {
			            java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, Integer.class, java.lang.String.class, java.lang.String.class
			        };
			    public Class getColumnClass(int columnIndex) {
			        return types [columnIndex];
			    }
			};

			// create JTable
			table = new JTable(model) {
				public boolean isCellEditable(int rowIndex, int colIndex) {
					return false; // Disallow the editing of any cell
				}
			};
			
			// Sorting only changes the view. The model keeps document order, and the CSV export
			// reads the model, so exported rows follow parse order rather than the on-screen sort.
			table.setAutoCreateRowSorter(true);
			
			
			table.setCellSelectionEnabled (true);
			ListSelectionModel cellSelectionModel = table.getSelectionModel();
			cellSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			// A single renderer instance is shared by every column.
			ValidationTableCellRenderer cellRenderer = new ValidationTableCellRenderer();
			TableColumnModel cm = table.getColumnModel();
			for(int i=0; i<cm.getColumnCount(); i++){
				cm.getColumn(i).setCellRenderer(cellRenderer);
			}
	
			// The viewport width is only used as a multiplier. With a width of 450, for example,
			// the Message column gets 40*450=18000 and each other column 4500; what carries over
			// is the 4:1 ratio between Message and each of the other columns.
			double factor=table.getPreferredScrollableViewportSize().getWidth();
			
			TableColumnModel tcm = table.getColumnModel();
			// There is one entry per column, seven in all; an entry beyond the model's column
			// count would make getColumn throw.
			int[] percentages = {10, 10, 10, 10, 10, 40, 10};
			for(int columnIndex=0; columnIndex<percentages.length; columnIndex++){
				TableColumn column = tcm.getColumn(columnIndex);
				column.setPreferredWidth((int)(percentages[columnIndex]*factor));
			}

		} catch (ParserConfigurationException | SAXException e) {
			// After a parse failure the trace is printed and, unless an earlier call built a
			// table, table is still null, so no window appears.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// Each successful call opens its own 800x500 frame holding the table and the two export
		// buttons.
		if(table != null){
			
			storeAsXMLButton = new JButton("Store messages to file as XML");
			storeAsXMLButton.setToolTipText("Store as machine-readable XML");
			storeAsXMLButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					saveXMLToFile();
				}
			
			});
			storeAsXMLButton.setBackground(Color.cyan);
			
			storeAsCSVButton = new JButton("Store messages to file as CSV");
			storeAsCSVButton.setToolTipText("Save as CSV e.g. for import in spreadsheet programs");
			storeAsCSVButton.setBackground(Color.yellow);
			storeAsCSVButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					saveXMLToCSVFile();
				}
			
			});
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(table);

			panel.add(scrollPane, BorderLayout.CENTER);
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridLayout(0,1));
			buttonPanel.add(storeAsXMLButton);
			buttonPanel.add(storeAsCSVButton);
			
			panel.add(buttonPanel, BorderLayout.SOUTH);
			
			JFrame f = new JFrame();
			f.setSize(new Dimension(800,500));
			
			f.add(panel);
			f.setVisible(true);
		}
	}

	
	private void saveXMLToCSVFile() {
		
		// Reads the model, not the view, so the current sort order and the current selection do
		// not affect the export.
		TableModel model = table.getModel();
		
		String quote = "\"";
		String fieldSeparator = ";";
				
		StringBuffer sb = new StringBuffer();
		// The header names are hard-coded in the same order as the handler's columns.
		String csv = quote+"Rule"+quote+fieldSeparator+quote+"Type"+quote+fieldSeparator+quote+"Dataset"+quote+fieldSeparator+quote+"Variable"+quote+fieldSeparator+quote+"Record #"+quote+fieldSeparator+quote+"Message"+quote+fieldSeparator+quote+"Rule last update"+quote+"\n";
		sb.append(csv);
		for(int i=0; i<model.getRowCount(); i++){
			for(int j=0; j<model.getColumnCount(); j++){
				Object o=model.getValueAt(i, j);
				// A null cell becomes an empty field, so a message without a record number gives
				// two adjacent separators (;;).
				if(o==null || o.toString()==null){
					// adds nothing
				}else{
					// Values that parse as a double are written unquoted, e.g. 12. Any other value
					// is quoted, with inner quotes doubled, so He said "x" becomes "He said
					// ""x""".
					if(isNumber(o.toString())){
						sb.append(o.toString());
					}else{
						sb.append(quote+o.toString().replace(quote, quote+quote)+quote);
					}
				}
				
				// The last column ends the line; every other column is followed by the separator.
				if(j==model.getColumnCount()-1){
					sb.append("\n");
				}else{
					sb.append(fieldSeparator);
				}
			}
		}

		JFileChooser filechooser = new JFileChooser();
		// The filter only narrows what the chooser lists; no extension is appended to the chosen
		// name.
		FileFilter filter = new ExtensionFilter("CSV Files", new String[]{".csv", ".txt"});
		filechooser.addChoosableFileFilter(filter);
		
		JFrame frame = new JFrame("Save XQuery Validation Messages");
		int status = filechooser.showOpenDialog(frame);
	 
		File exportFile = null;
		if (status == JFileChooser.APPROVE_OPTION) {
			exportFile = filechooser.getSelectedFile();
			
			// If the user answers anything but Yes, the method returns and nothing is written.
			if (exportFile.exists()) {
				final String message = "<html>File " + exportFile + " does already exist!<br/>"
						+ "Do you want to overwrite it?";
				int option = JOptionPane.showConfirmDialog(new JFrame(), message, "File already exists", JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
			}

			BufferedWriter writer = null;
			try {
				// FileWriter encodes with the platform default charset.
				writer = new BufferedWriter(new FileWriter(exportFile));
				writer.write(sb.toString());
			} catch (IOException e) {
				// Write failures are only logged, and the user gets no dialog.
				logger.error("IO Exception when writing XQuery Validation messages to file = " + exportFile.getAbsolutePath());
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					logger.error("Writer closing Exception when writing XQuery Validation messages to file = " + exportFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Any exception from the Double conversion counts as not a number, so "42", "3.5" and "1e3"
	 * return true and "abc" returns false.
	 */
	private boolean isNumber(String s){
		try{
			double d = new Double(s).doubleValue();
			return true;
		}catch (Exception e){
			return false;
		}
		
	}
	
	
	
	private void saveXMLToFile() {
		
		// Inserting a line break before each error, warning and info start tag puts one message
		// per line in the saved file. The field is reassigned, so each further save adds another
		// break before each tag; the table built earlier is unaffected.
		validationResultXML=validationResultXML.replace("<error", "\n<error");
		validationResultXML=validationResultXML.replace("<warning", "\n<warning");
		validationResultXML=validationResultXML.replace("<info", "\n<info");
		
		JFileChooser filechooser = new JFileChooser();
		FileFilter filter = new ExtensionFilter("XML Files", new String[]{".xml", ".XML"});
		filechooser.addChoosableFileFilter(filter);
		
		JFrame frame = new JFrame("Save XQuery Validation Messages");
		int status = filechooser.showOpenDialog(frame);
	 
		File exportFile = null;
		if (status == JFileChooser.APPROVE_OPTION) {
			exportFile = filechooser.getSelectedFile();
			
			if (exportFile.exists()) {
				final String message = "<html>File " + exportFile + " does already exist!<br/>"
						+ "Do you want to overwrite it?";
				int option = JOptionPane.showConfirmDialog(new JFrame(), message, "File already exists", JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
			}

			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(exportFile));
				// Saves the stored XML string, not the table contents, so sorting has no effect on
				// this export.
				writer.write(validationResultXML);
			} catch (IOException e) {
				logger.error("IO Exception when writing XQuery Validation messages to file = " + exportFile.getAbsolutePath());
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					logger.error("Writer closing Exception when writing XQuery Validation messages to file = " + exportFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * SAXHandler to parse to validationResultXML string and put it into rowData and
	 * columnNames      
	 */
	class XQueryValidationMessageHandler extends DefaultHandler {
		/**
		 * Holds one row per message element, in document order; create reads it once parsing ends.
		 */
		private Vector<Vector<Object>> rowData = new Vector<Vector<Object>>();
		private Vector<Object> row;
		
		/**
		 * Collects the text content of the current message element.
		 */
		private String message = "";
		private Vector<String> columnNames = new Vector<String>();

		/**
		 * Constructor
		 */
		public XQueryValidationMessageHandler() {

			// This order must match the order in which endElement adds values and the column types
			// declared in create.
			columnNames.add("Rule");
			columnNames.add("Type");
			columnNames.add("Dataset");
			columnNames.add("Variable");
			columnNames.add("Record #");
			columnNames.add("Message");
			columnNames.add("Rule last update");
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			
			// The root element carries no data and needs no action.
			if(qName.equals("XQueryValidationMessages")){
				
			}else if (qName.equals("error") || qName.equals("warning") || qName.equals("info") || qName.equals("deviation")){
				// Only these four element names start a row; any other element is ignored apart
				// from its text.
				row = new Vector();
				
				// characters also collects whitespace and text between elements, so the reset
				// drops anything gathered before this message began.
				message="";
				
				ruleID = attributes.getValue("rule");
				if (ruleID == null) {
					ruleID = "";
				}
				// The type is the element name itself, e.g. warning.
				type = qName;
				if (type == null) {
					type = "";
				}
				dataset = attributes.getValue("dataset");
				if (dataset == null) {
					dataset = "";
				}
				variable = attributes.getValue("variable");
				if (variable == null) {
					variable = "";
				}
				String recordNumberAsString = attributes.getValue("recordnumber");
				if(recordNumberAsString==null){
					recordNumber = null;	
				}else{
					try{
						// "12" gives 12; "12a" throws and leaves the value null instead of failing
						// the parse.
						recordNumber = new Integer(recordNumberAsString);
					}catch(Exception e){
						recordNumber = null;
					}
				}
				ruleLastUpdate = attributes.getValue("rulelastupdate");
				if (ruleLastUpdate == null) {
					ruleLastUpdate = "";
				}

			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(qName.equals("XQueryValidationMessages")){
				
			}else if (qName.equals("error") || qName.equals("warning") || qName.equals("info") || qName.equals("deviation")){
				
				// Values are added in column order, taken from the shared fields set at the
				// element's start.
				row.add(ruleID);
				row.add(type);
				row.add(dataset);
				row.add(variable);
				row.add(recordNumber);
				row.add(message);
				row.add(ruleLastUpdate);

				rowData.add(row);
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// A SAX parser may deliver one text node across several calls, so the pieces are
			// joined; text of any nested child elements is joined in as well.
			message = message + new String(ch, start, length);
		}

		public Vector<String> getColumnNames() {
			return columnNames;
		}

		public Vector<Vector<Object>> getRowData() {
			return rowData;
		}
	
	}
	

}
