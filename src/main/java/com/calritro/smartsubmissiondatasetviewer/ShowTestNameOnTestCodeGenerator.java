/*
 * Adds the test name as a cell comment to each test code in the displayed table.
 * createTestNameOnTestCode takes the code-to-name lookup from the shared OptionsProperties
 * singleton and finds the column whose name ends in TESTCD. For every non-null cell in that column
 * it looks up the name and attaches "Test Name: ..." to the cell object.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.TestCodeTestName;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ShowTestNameOnTestCodeGenerator {

  private JTable currentTable;
  static Logger logger = Logger.getLogger("MYLOGGER");
  private OptionsProperties options = OptionsProperties.getInstance();

  public ShowTestNameOnTestCodeGenerator(JTable currentTable) {
    super();
    this.currentTable = currentTable;
  }

  /**
   * add the test name as a comment to each test code value
   */
  public void createTestNameOnTestCode() {
    // Without a configured lookup, nothing is annotated.
    if (options.getTestCodeTestName() == null) {
      return;
    }

    int testCodeColumn = -1;
    String testcdName = null;
    TableModel tm = currentTable.getModel();

    //	find the TESTCD column
    for (int j = 0; j < tm.getColumnCount(); j++) {
      String columnName = tm.getColumnName(j);
      // There is no break, so when several column names end in TESTCD the last one is used.
      if (columnName.endsWith("TESTCD")) {
        testCodeColumn = j;
        testcdName = columnName;
      }
    }
    if (testCodeColumn < 0) { // no TESTCD column found
      return;
    }
    TestCodeTestName tctn = options.getTestCodeTestName();

    for (int i = 0; i < tm.getRowCount(); i++) {
      if ((SDTMVariableASCIIValue) tm.getValueAt(i, testCodeColumn) != null) {
        SDTMVariableASCIIValue varValue = (SDTMVariableASCIIValue) tm.getValueAt(i, testCodeColumn);
        String testCode = ((SDTMVariableASCIIValue) tm.getValueAt(i, testCodeColumn)).toString();
        logger.debug("datapoint " + testcdName + " = " + testCode);
        String testName = tctn.getTestNameForTestCode(testCode);
        logger.debug("found testname = " + testName);
        // A code missing from the lookup gives null and gets no comment.
        if (testName != null) {
          varValue.addComment("Test Name: " + testName);
        }
      }
    }
  }
}
