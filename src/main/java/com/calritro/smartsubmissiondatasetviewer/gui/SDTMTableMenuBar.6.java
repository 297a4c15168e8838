package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecord;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class SDTMTableMenuBar extends JMenuBar implements ActionListener {

	private Vector<JTable> tableVector;
	private JTabbedPane tabbedPane;
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	private OptionsProperties options;

	static Logger logger = Logger.getLogger("MYLOGGER");
	

	
	private void showFilters() {
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		  logger.debug("Now showing the filters for tab index = " + selectedTabIndex);
		  
		  // Tab index i is used directly on tableVector, the tab titles and
		  // rowFilterDescriptionListVector, so all of them must hold one entry per tab in tab
		  // order. With no tab selected, the index is -1 and elementAt throws.
		  RowFilterDescriptionList list =  rowFilterDescriptionListVector.elementAt(selectedTabIndex);
		  
		  
		  String [] filterDescriptions = list.getDescriptions();
		  
		  // A null array and an empty array both give the "no filters" message.
		  if( (filterDescriptions != null) && (filterDescriptions.length != 0) ) {
		    String message = "<html>The following filter is currently implemented:<br/>";
		    int i= 0;
		    for (i= 0; i<filterDescriptions.length; i++) {
		      if(i == 0) {
		        // The first description gets WHERE and the rest get AND. For example, three
		        // filters a, b, c show as WHERE a, AND b, AND c.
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
	 * The current and previous indices are swapped, so calling this again toggles back between the
	 * same two tabs. An index of -1 means no previous tab.
	 */
	private void viewPreviousSelectedTable() {
	  if(options.getPreviousTableIndex() > -1) {
	    int index = tabbedPane.getSelectedIndex();
	    tabbedPane.setSelectedIndex(options.getPreviousTableIndex());
	    options.setCurrentTableIndex(options.getPreviousTableIndex());
	    options.setPreviousTableIndex(index);
	  }
	}
	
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
	    // endsWith matches any column whose name ends in USUBJID, and the first such column wins.
	    // The DM/ADSL lookup below needs the exact name.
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
	  
	  // getSelectedRows and getValueAt both use view indices, so they agree under sorting.
	  String selectedUsubjId = selectedTable.getValueAt(selectedRows[0], usubjidColIndex).toString();
	  
	  // Several selected rows are accepted only when isOnlyStringInArray accepts their USUBJID
	  // values.
	  if(selectedRows.length > 1) {
	    String [] selectedUsubjIdArray = new String[selectedRows.length];
	    
	    for(int i=0; i<selectedRows.length; i++) {
	      int selectedRow = selectedRows[i];
	      selectedUsubjIdArray[i] =
	        selectedTable.getValueAt(selectedRow, usubjidColIndex).toString();
	    }
	    
	    System.out.println("selectedUsubjIdArray = " + selectedUsubjIdArray);
	    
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
	    // In ADaM mode ADSL takes the place of DM. The lookup uses table.getName(), not the tab
	    // title, and the first table named ADSL or DM in the vector wins.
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
	  
	  // JTable.getRowCount and getValueAt work on view rows, so a subject hidden by the current
	  // filter or sort is not found and gets the "current view" message.
	  int row2Select = -1;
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
	    dmTable.setRowSelectionInterval(row2Select, row2Select);
	    scrollToRowInJTable(dmTable, row2Select, 30);
	    for (int i=0; i< dmTable.getColumnCount(); i++) {
	      // Every cell must be an SDTMVariableASCIIValue. A null cell throws here.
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
	
	private void createRelRecViewing() {
	  
	  logger.info("Starting searching for related records (RELREC)");
	  
	  int selectedTableIndex = tabbedPane.getSelectedIndex();
	  JTable selectedTable = tableVector.elementAt(selectedTableIndex);
	  String tabName = tabbedPane.getTitleAt(selectedTableIndex);
	  logger.debug("tabName = " + tabName);
	  
	  // The RELREC tab is accepted, and so is any tab whose title starts with MB or MS.
	  if( !tabName.equals("RELREC") && !tabName.startsWith("MB") && !tabName.startsWith("MS") ) {
	    showInvalidRelRecSelection();
	    return;
	  }
	  
	  int selectedRow = selectedTable.getSelectedRow();
	  if(selectedRow == -1) {
	    JOptionPane.showMessageDialog(
	    new JFrame(), "Please select a row first");
	    return;
	  }
	  
	  
	  int relIdColumn = getColumnIndexFromColumnName(selectedTable, "RELID");
	  
	  // MB and MS records link through their group ID columns instead of RELID.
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
	  
	  // -1 means the column looked up above was not found.
	  if(relIdColumn == -1) {
	    JOptionPane.showMessageDialog(
	    new JFrame(), "This RELREC table does not seem to have a RELID column!", "Warning", JOptionPane.WARNING_MESSAGE);
	    logger.warn("The RELREC table does not seem to have a RELID column!");
	    return;
	  }
	  
	  // Without USUBJID, records cannot be matched per subject, so dataset-level relationships are
	  // refused.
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
	              // A column that is absent gives null here. For example, RELID on an MB table
	              // gives relId null.
	              studyId = getValueFromTable(selectedTable, i, "STUDYID");
	              domain = getValueFromTable(selectedTable, i, "RDOMAIN");
	              usubjid = getValueFromTable(selectedTable, i, "USUBJID");
	              idVar = getValueFromTable(selectedTable, i, "IDVAR");
	              idVarVal = getValueFromTable(selectedTable, i, "IDVARVAL");
	              relType = getValueFromTable(selectedTable, i, "RELTYPE");
	              relId = getValueFromTable(selectedTable, i, "RELID");
	              
	              // For an MB row, the record points at MS through MSGRPID, using this row's
	              // MBGRPID value. MS does the reverse.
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
	    // One to twenty records are listed in a plain dialog. More than twenty go into a
	    // scrollable 400x300 text area. Zero records give a warning.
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
	    // For MB and MS, matches are marked in the other table, but the tab is not switched.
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
	 * This returns null when no column has that exact name. A null cell in the found column throws
	 * on toString.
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
	 * For every loaded table, earlier marks are cleared first. Then each model row is marked when
	 * its STUDYID, DOMAIN and USUBJID, and the column named by the record's IDVAR, all equal the
	 * record's values. Matching uses model rows, so filtered-out rows are still marked.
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
	      
	              // A null from any of the four lookups leaves the row unmarked.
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
	      
	      // At most one warning is shown per table, giving the count of marked rows that are
	      // hidden.
	      if(invisibleResultRow.size() > 0)  {
	        String message = "" + invisibleResultRow.size() + " result rows are current not visible in table " + domainFromTab;
	        JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);      
	      }
	      } // tableVector.size()
	}
	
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
	  
	  // Exactly one selected row is required.
	  if(selectedRows.length == 0 || selectedRows.length > 1) {
	    showInvalidSuppQualSelection();
	    return;
	  } else {
	    int parentDomainIndex = -1;
	    // This strips the "SUPP" prefix: SUPPAE gives AE. SUPPQUAL gives QUAL, which takes the
	    // generic branch.
	    String parentDomain = tabName.substring(4);
	    int numParentRecords = -1;
	    if(!parentDomain.startsWith("QUAL")){
	      
	      // find the parent domain
	      JTable parentDomainTable = null;
	      
	      for(int i=0; i<tabbedPane.getTabCount(); i++) {
	        String domainFromTab  = tabbedPane.getTitleAt(i);
	        logger.debug("Parent domain = " + parentDomain 
	          + " - domainFromTab = " +domainFromTab);
	        // The parent is found by tab title, so a parent table loaded under another title is
	        // reported as not loaded.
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
	        // 0 means the selected row matched no parent record.
	        if( numParentRecords == 0) {
	          this.showNoParentRecordsMessage();
	          return;
	        }
	      }
	    } else {
	      // Search the first loaded table for the parent record
	      for(int i=0; i<tableVector.size(); i++) {	        
	          JTable table = tableVector.elementAt(i);
	          
	          numParentRecords = this.findSuppQualParentRecordSingleTable(selectedTable, table, parentDomain);	          
	          if(numParentRecords <= 0) {
	            this.showNoParentRecordsMessage();
	            return;
	          } else {
	            parentDomainIndex = i;
	            break;
	          }
	        }	      
	      }
	      
	     // The tab changes only when a parent table was found. An empty tableVector leaves the
	     // index at -1.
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



}
