package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecord;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Menu bar acting on the tables of a tabbed pane. Element i of tableVector is the table shown in
 * tab i, and every lookup by tab index relies on this.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

	private Vector<JTable> tableVector;
	private JTabbedPane tabbedPane;
	private OptionsProperties options;

	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Shows the IG and CT versions. The IG name falls back to the selected standard and gets "-IG"
	 * appended when missing. For example, "SDTM" becomes "SDTM-IG".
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
	 * Jumps from the selected row's subject to its row in DM, or in ADSL when the standard is
	 * ADaM. It selects that row, marks it and switches to its tab.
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
			// The match uses endsWith, so any column whose name ends in USUBJID qualifies, and the
			// first such column wins. The DM lookup below requires the exact name.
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
		
		String selectedUsubjId = selectedTable.getValueAt(selectedRows[0], usubjidColIndex).toString();
		// A multi-row selection is accepted only when isOnlyStringInArray accepts the collected
		// USUBJIDs. Otherwise the user is asked to pick one subject.
		if (selectedRows.length>1) {
			String[] selectedUsubjIdArray = new String[selectedRows.length];
			for (int i=0;i < selectedRows.length;i++) {
				int selectedRow = selectedRows[i];
				selectedUsubjIdArray[i] = selectedTable.getValueAt(selectedRow, usubjidColIndex).toString();
			}
			System.out.println("selectedUsubjIdArray = "+selectedUsubjIdArray);
			if (!isOnlyStringInArray(selectedUsubjIdArray)) {
				String message = "Please select a single subject first";
				JOptionPane.showMessageDialog(new JFrame(), message);
				return;
			}
			selectedUsubjId = selectedUsubjIdArray[0];
		}
		
		JTable dmTable = null;
		int dmTableIndex = -1;
		// The loop never breaks, so the last matching tab in tab order wins. Under ADaM a tab
		// titled DM also matches through the else branch, so whichever of ADSL or DM comes later
		// is used.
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
		// The first DM row whose USUBJID text equals the selected value exactly is used. Null
		// cells are skipped.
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
			// Earlier relationship marks are cleared first, so only this subject's row stays
			// marked.
			cleanRelationShipsSuppqual(dmTable);
			dmTable.setRowSelectionInterval(row2Select, row2Select);
			scrollToRowInJTable(dmTable, row2Select, 30);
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
	 * Shows related records for the selected row. RELREC, MB and MS rows are grouped by their own
	 * id column; rows of other domains are looked up in RELREC.
	 */
	private void createRelRecViewing() {
		

		logger.info("Starting searching for related records (RELREC)");
		int selectedTableIndex = tabbedPane.getSelectedIndex();
		JTable selectedTable = tableVector.elementAt(selectedTableIndex);
		String tabName = tabbedPane.getTitleAt(selectedTableIndex);
		
		// Any tab title starting with T is treated as a Trial Design dataset.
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
			String selectedRelType = selectedTable.getValueAt(selectedRow, reltypeColumn).toString();

			//One-Many relationship
			if (selectedRelType!=null && (selectedRelType.equals("ONE") || selectedRelType.equals("MANY"))) {
				showOneManyRelationship(selectedTable, selectedRelId);
				return;
			}

			Vector<RelatedRecord> relrecordsVector = new Vector<RelatedRecord>();
			// Collects the rows sharing both the id value and the USUBJID of the selected row, the
			// selected row itself included.
			for (int i=0;i<selectedTable.getRowCount();i++) {
				String studyId=null, domain=null, usubjid=null, idVar=null, idVarVal=null, relType=null, relId=null;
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
						relrecRecordsInRelation.add(new Integer(i));
				}
			}

			logger.info("# of related records with RELID = "+selectedRelId + " = "+relrecordsVector.size());
			String relatedIdName = "RELID";
			// The branches below use the JTable's component name, not the tab title. A table whose
			// name is not exactly RELREC, MB or MS shows no dialog here.
			String selectedTableName = selectedTable.getName();
			if (selectedTableName.startsWith("MB")) relatedIdName = "MSGRPID";
			else if (selectedTableName.startsWith("MS")) relatedIdName = "MBGRPID";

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
					findAndHighlightRelRecords(relrecordsVector, relrecRecordsInRelation);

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
	 * Up to 20 records are listed in an HTML dialog. More than 20 go into a scrollable 400x300
	 * text area, and none gives a warning. The LNKID wording is used only when relatedIdName ends
	 * in LNKID.
	 */
	private void showRelatedRecordsSummary(Vector<RelatedRecord> relrecordsVector, ArrayList<Integer> relrecRecordsInRelation, 
			String selectedTableName, String selectedRelId, String relatedIdName) {

		if (relrecordsVector.size()>0 && relrecordsVector.size()<21) {
			String message = "<html>There can be up to <font color=\"red\">"+relrecordsVector.size()+"</font> related records ";
			if (relatedIdName.endsWith("LNKID")) {
				message = message + "over <font color=\"blue\">"+relatedIdName+"</font>:";
			} else {
				message = message + "with "+relatedIdName+" <font color=\"blue\">'"+selectedRelId+"'</font>:";
			}
			message = message + "<br/>";
			for (RelatedRecord rec:relrecordsVector) {
				String domain = rec.getDomain();
				// MB and MS records are shown under the opposite domain, matching the swap made
				// when they were built.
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
	 * Finds RELREC rows whose RDOMAIN, IDVAR/IDVARVAL and USUBJID point at the selected row, then
	 * every row sharing their RELID. Without any, it falls back to the domain's LNKID.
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
			 cleanRelationShipsSuppqual(otherTable.getModel());
		 }

		 JTable relrecTable = tableVector.elementAt(relrecTableIndex);
		 String relid = null;
		
		 // DOMAIN and USUBJID must both have values, since every RELREC match below compares
		 // against them.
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

				 // A RELREC row applies only if the selected row's value in the column named by
				 // IDVAR equals IDVARVAL, and the USUBJIDs match exactly.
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
							// Every other RELREC row with the same RELID joins the relation. Its
							// USUBJID is taken from the matched row, not from row j.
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
					 // RELREC rows with a blank USUBJID describe dataset-level relations. They are
					 // only logged, not collected.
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

			 // The link variable is the domain prefix plus LNKID. For example, DOMAIN "LB" gives
			 // "LBLNKID". This lookup runs only when no record-level relation was found.
			 String linkIdName = selectedDomain + "LNKID";
			 String linkValue = getTableValueAt(selectedTable,selectedRow, linkIdName);
			 
			 if (linkValue!=null && linkValue.trim().length()>0) {
				 //Now find all related variables over LNKID
				 ArrayList<String> relatedVariables = new ArrayList<String>();
				 // These lookups read the RELREC model rather than the view. First they find rows
				 // whose IDVAR is the link variable, then every other IDVAR sharing that row's
				 // RELID.
				 for (int i=0;i<relrecTable.getRowCount();i++) {
					 if (getTableModelValueAt(relrecTable.getModel(),i, "IDVAR").equals(linkIdName)) {
						 String relId = getTableModelValueAt(relrecTable.getModel(),i, "RELID");
						 getTableModelValueAt(relrecTable.getModel(),i,"RELTYPE");
						 for (int j=0;j<relrecTable.getRowCount();j++) {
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
					 // The related domain is taken from the first two characters of the IDVAR
					 // name. For example, "MBLNKID" gives "MB".
					 RelatedRecord thisRelatedRecord = new RelatedRecord(getTableValueAt(selectedTable, selectedRow, "STUDYID"),
							                                        idVarName.substring(0, 2), usubjid,
																	idVarName,linkValue,getTableValueAt(selectedTable, selectedRow, "RELTYPE"),null);

					 relrecOneManyRecords.add(thisRelatedRecord);
				 }
			 }
		 }
		 
		 
		 if (relrecRecords.size()>0) {
				showRelatedRecordsSummary(relrecRecords, relrecRecordsInRelation,selectedDomain, relid,"RELID");

				 //Finally refresh the selected table
				 selectedTable.updateUI();
		 } else if (relrecOneManyRecords.size()>0) {
			 
				// relrecRecordsInRelation is still empty on this path, because it only grows
				// alongside relrecRecords, and that list is empty here.
				showRelatedRecordsSummary(relrecOneManyRecords, relrecRecordsInRelation,selectedDomain, null,"LNKID");

		 } else {

			 String message = "<html>No entries in RELREC were found for the selected row<br/>"
					 +"with USUBJID = <font color=\"blue\">'"+getTableValueAt(selectedTable,selectedRow, "USUBJID")+"'</font>"
							 +" for table "+selectedDomain+"</html>";
			 JOptionPane.showMessageDialog(new JFrame(), message);
		 }
	}
}
