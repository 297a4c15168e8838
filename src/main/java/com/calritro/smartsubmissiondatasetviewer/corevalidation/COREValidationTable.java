/*
 * Shows a list of CORE rule violations in a read-only, sortable Swing table in its own window and
 * lets the user export them. A caller sets the violations with setCoreRuleViolations and then
 * calls create, which turns each violation into a table row, sets renderers and column widths, and
 * adds two export buttons. One button writes the table model's rows as semicolon-separated CSV to
 * a file the user picks. The other copies an existing JSON report file from the application folder
 * to a chosen location. Both exports ask before overwriting an existing file and show an error
 * dialog if writing fails.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.gui.ExtensionFilter;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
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

import org.apache.log4j.Logger;

public class COREValidationTable {

    private OptionsProperties options ;
    private JButton storeAsXMLButton;
    private JButton storeAsJSONButton;
    private JButton storeAsCSVButton;
    private JTable table ;
    private String ruleID = null ;
    private String type = null ;
    private String dataset = null ;
    private String variable = null ;
    private Integer recordNumber = null ;
    private String message = null ;
    private String ruleLastUpdate = null ;
    /**
     * Header texts in display order. There are six, matching the six values added to each row in
     * create and the six entries in the column class and width arrays.
     */
    private String[] columnNames = {"Rule ID","Dataset","Variable(s)","Record #","Message","Executability"};
    /**
     * Set through setCoreRuleViolations. create reads it without a null check, so it must be set
     * before create is called.
     */
    private Vector<RuleViolation> coreRuleViolations ;
    static Logger logger = Logger.getLogger("MYLOGGER");

    public COREValidationTable() {
        this.options = OptionsProperties.getInstance() ;
        logger.info("Starting displaying CORE validation violations as a table");
    }

    public void setCoreRuleViolations(Vector<RuleViolation> coreRuleViolations) {
        this.coreRuleViolations = coreRuleViolations;
    }

    /**
     * Builds and shows the window from the violations set earlier. With an empty vector it only
     * logs a warning and returns, so no window opens.
     */
    public void create() {
        if (this.coreRuleViolations.size() == 0) {
            logger.warn("Class COREValidationTable - No CORE rule violations are present");
            return;
        }
        Vector<Vector<Object>> tableData = new Vector<Vector<Object>>();
        for (RuleViolation violation: this.coreRuleViolations) {
            Vector<Object> rowData = new Vector<Object>() ;
            rowData.add(violation.getRuleID()) ;
            rowData.add(violation.getDatasetName()) ;
            // A blank single variable falls back to the joined list of involved variables, so the
            // column is filled either way. For example, a rule over two variables with no single
            // variable shows their joined string.
            String variablesInvolved = violation.getVariable() ;
            if (variablesInvolved == null || variablesInvolved.trim().equals("")) {
                variablesInvolved = violation.getVariablesInvolvedAsSingleString() ;
            }
            rowData.add(variablesInvolved) ;
            // Stored as an Integer so that the Integer column class below applies and the row
            // sorter orders record numbers numerically, e.g. 9 before 10, rather than as text.
            Integer recordNumber = new Integer(violation.getRecordNumber());
            rowData.add(recordNumber);
            rowData.add(violation.getRuleViolationMessage()) ;
            // A null executability becomes an empty string, so both the cell and the CSV field
            // come out empty.
            String executability = violation.getExecutability() ;
            if (executability == null) {
                executability = "" ;
            }
            rowData.add(executability);
            tableData.add(rowData);
        }
        Vector<String> columnNames = arrayToVector(this.columnNames) ;
        DefaultTableModel model =  new DefaultTableModel(tableData, columnNames) {
            // Column classes by index. getColumnClass indexes this array directly, so it needs one
            // entry per header.
            @SuppressWarnings("rawtypes")
            Class[] types = new Class[] {
                    String.class, //"Rule ID",
                    String.class, //"Dataset",
                    String.class, //"Variable(s)",
                    Integer.class, //"Record #",
                    String.class, //"Message",
                    String.class, //"Executability",
            };
            @SuppressWarnings("all")
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex] ;
            }
        };

        // make the cells not editable
        this.table = new JTable(model) {
            // Every cell is read-only, while sorting and multi-cell selection still work.
            @Override
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false; //Disallow the editing of the cells
            }
        };

        // Sorting changes only the view. The CSV export reads the model, so it writes rows in the
        // order of the violations vector, whatever the on-screen sort.
        this.table.setAutoCreateRowSorter(true);
        this.table.setCellSelectionEnabled(true);
        ListSelectionModel cellSelectionModel = this.table.getSelectionModel();
        cellSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // One renderer instance is shared by all six columns.
        ValidationTableCellRenderer cellRenderer = new ValidationTableCellRenderer() ;
        TableColumnModel cm = this.table.getColumnModel();
        for (int i = 0; i <  cm.getColumnCount() ; i++) {
            cm.getColumn(i).setCellRenderer(cellRenderer);
        }

        // Set the column widths as percentages of the overall JTable's Width
        double factor = this.table.getPreferredScrollableViewportSize().getWidth();
        TableColumnModel tcm = this.table.getColumnModel();
        // Weights for the six columns, summing to 100, with the message column given the largest
        // share. Each weight is multiplied by the viewport's preferred width to get that column's
        // preferred width.
        int[] percentages = {10, 8, 10, 8, 54, 10};
        for (int columnIndex = 0;columnIndex < percentages.length;columnIndex++) {
            TableColumn column = tcm.getColumn(columnIndex);
            column.setPreferredWidth((int) (percentages[columnIndex] * factor));
        }

        storeAsJSONButton = new JButton("Store the JSON report");
        storeAsJSONButton.setToolTipText("Store the JSON report to a location of choice");
        storeAsJSONButton.setBackground(Color.cyan);
        storeAsJSONButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveJSONToFile() ;
            }
        });
        storeAsCSVButton = new JButton("Store messages to file as CSV");
        storeAsCSVButton.setToolTipText("Save as CSV e.g. for import in spreadsheet programs");
        storeAsCSVButton.setBackground(Color.yellow);
        storeAsCSVButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveXMLToCSVFile();
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(this.table);
        panel.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        // One column and any number of rows, so the two buttons stack vertically below the table.
        buttonPanel.setLayout(new GridLayout(0, 1));
        buttonPanel.add(storeAsJSONButton) ;
        buttonPanel.add(storeAsCSVButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        // No close operation is set, so closing the window uses the JFrame default of hiding it.
        JFrame f = new JFrame() ;
        f.setSize(new Dimension(800,500));
        f.add(panel) ;
        f.setVisible(true);
    }

    /**
     * Builds the whole CSV text in memory before asking for a file, so a cancelled dialog discards
     * it. The first line holds quoted headers, and each model row follows in model order.
     */
    private void saveXMLToCSVFile() {
        TableModel model = this.table.getModel();
        String quote = "\"";
        String fieldSeparator = ";" ;
        StringBuffer sb = new StringBuffer();
        String csv = String.valueOf(quote) + "Rule" + quote + fieldSeparator +
                quote + "Dataset" + quote + fieldSeparator +
                quote + "Variables" + quote + fieldSeparator +
                quote + "Record #" + quote + fieldSeparator +
                quote + "Message" + quote + fieldSeparator + 
                quote + "Executability" + quote +  "\n";
        sb.append(csv);
        for(int i = 0; i < model.getRowCount(); i++) {
            for(int j = 0; j < model.getColumnCount(); j++) {
                Object o = model.getValueAt(i, j) ;
                if (o != null) {
                    if (o.toString() != null) {
                        // Non-numeric values are quoted with embedded quotes doubled, so the text
                        // a"b is written as "a""b". Record number 12 is written as 12 without
                        // quotes. A null cell writes nothing, but the separator still follows,
                        // which keeps six fields per line.
                        if (!isNumber(o.toString())) {
                            sb.append(String.valueOf(quote) + o.toString().replace(quote, quote + quote) + quote);
                        } else {
                            sb.append(o.toString());
                        }
                    }
                }
                // The last column ends the line instead of adding a separator, so no line ends
                // with a trailing semicolon.
                if (j == model.getColumnCount() - 1) {
                    sb.append("\n");
                } else {
                    sb.append(fieldSeparator);
                }
            }
        }

        JFileChooser filechooser = new JFileChooser();
        FileFilter filter = new ExtensionFilter("CSV Files", new String[]{".csv",".txt"});
        filechooser.addChoosableFileFilter(filter);
        int status = filechooser.showOpenDialog(new JFrame("Save XQuery Validation Messages"));
        File exportFile = null;
        if (status == JFileChooser.APPROVE_OPTION) {
            exportFile = filechooser.getSelectedFile();
            // Any answer but Yes, including closing the confirm dialog, returns without writing
            // anything.
            if (exportFile.exists()) {
                String message = "<html>File " + exportFile +
                        " does already exist!<br/>" + "Do you want to overwrite it?";
                int option = JOptionPane.showConfirmDialog(new JFrame(), message, "File already exists", JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            BufferedWriter writer = null ;
            try {
                // FileWriter replaces any existing content of the chosen file and uses the
                // platform default encoding.
                writer = new BufferedWriter(new FileWriter(exportFile));
                writer.write(sb.toString()) ;
            } catch (IOException e) {
                // Write failures are logged and reported to the user in a dialog.
                logger.error("IO Exception when writing XQuery Validation messages to file = " + exportFile.getAbsolutePath());
                JOptionPane.showMessageDialog(new JFrame(), "Could not write the file " + exportFile.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                // Closing is attempted whether or not the write succeeded, and a failure to close
                // is only logged.
                try {
                    if (writer != null) {
                        writer.close() ;
                    }
                } catch (IOException e) {
                    logger.error("Writer closing Exception when writing XQuery Validation messages to file = " + exportFile.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Decides quoting in the CSV export. Any string that Double can parse counts as a number, e.g.
     * "12" or "3.5". A value such as "R1" throws, so the method returns false.
     */
    private boolean isNumber(String s) {
        try {
            new Double(s).doubleValue() ;
            return true ;
        } catch (Exception ex) {
            return false ;
        }
    }

    /**
     * Ignores the table data. It asks for a destination, confirms any overwrite, and then copies
     * the report file to it.
     */
    private void saveJSONToFile() {
        JFileChooser filechooser = new JFileChooser();
        FileFilter filter = new ExtensionFilter("JSON Files", new String[]{".json",".JSON"});
        filechooser.addChoosableFileFilter(filter);
        int status = filechooser.showOpenDialog(new JFrame("Save XQuery Validation Messages"));
        File exportFile = null;
        if (status == JFileChooser.APPROVE_OPTION) {
            exportFile = filechooser.getSelectedFile();
            if (exportFile.exists()) {
                String message = "<html>File " + exportFile +
                        " does already exist!<br/>" + "Do you want to overwrite it?";
                int option = JOptionPane.showConfirmDialog(new JFrame(), message, "File already exists", JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // The JSON is not built from the table. It is copied from the report in the
            // CORE_Results folder under the application folder, where COREValidator writes it.
            File jarDir = SmartSubmissionDatasetViewerCreator.classFolder();
            String applicationDir = jarDir.getAbsolutePath();
            // Drops a trailing bin folder so that the report is looked up beside it, e.g.
            // /opt/app/bin becomes /opt/app. The 4 removes the separator and the three letters.
            if (applicationDir.endsWith(File.separator + "bin")) applicationDir = applicationDir.substring(0, applicationDir.length()-4);
            // The report is expected at CORE_Results/validation_report.json under that folder. If
            // it is absent, copyFile throws and the user sees the error dialog.
            File sourceFile = new File(applicationDir + File.separator + "CORE_Results" + File.separator + "validation_report.json") ;
            try {
                copyFile(sourceFile, exportFile) ;
            }      catch (IOException e) {
                // Copy failures go to standard error and are reported to the user in a dialog.
                e.printStackTrace() ;
                JOptionPane.showMessageDialog(new JFrame(), "Could not store the JSON report: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Copies the bytes of sourceFile over destFile.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        // A missing report throws an IOException, and the destination is
        // left unchanged.
        if (!sourceFile.exists()) {
            throw new IOException("JSON report not found: " + sourceFile.getAbsolutePath());
        }
        if (!destFile.exists()) {
            // Creates an empty destination first when none exists. The stream opened below writes
            // into it either way.
            destFile.createNewFile();
        }
        // Opening the output stream truncates an existing destination. Try-with-resources closes
        // both channels even if the transfer throws, and transferFrom writes from position 0 up to
        // the source size.
        try (FileChannel source = new FileInputStream(sourceFile).getChannel();
                FileChannel destination = new FileOutputStream(destFile).getChannel()) {
            destination.transferFrom(source, 0, source.size());
        }

    }

    /*
     * Converts a string array into a vector
     */
    private Vector<String> arrayToVector(String[] array) {
        // DefaultTableModel takes the header names as a Vector. The array order is kept, so
        // headers line up by index with the row values built in create.
        Vector<String> v = new Vector<String>();
        for (int i = 0; i < array.length; i++) {
            v.add(array[i]);
        }
        return v;
    }
}
