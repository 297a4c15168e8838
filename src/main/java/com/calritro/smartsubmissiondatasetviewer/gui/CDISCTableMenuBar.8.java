package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecord;
import com.calritro.smartsubmissiondatasetviewer.objects.RelatedRecordCoreProperties;
import com.calritro.smartsubmissiondatasetviewer.utils.HtmlViewer;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Menu bar whose actions search the loaded datasets for related and parent records. tableVector
 * holds one table per tab of tabbedPane, in the same order.
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener  {

	private Vector<JTable> tableVector;
	private JTabbedPane tabbedPane;
	private OptionsProperties options;

	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	
	/**
	 * Lists all RELREC rows sharing selectedRelId and shows their relationship type and linked
	 * domain/IDVAR pairs in one dialog.
	 */
	private void showOneManyRelationship(JTable table,String selectedRelId) {
		
		logger.info("Displaying one to many relationship");
		
		ArrayList<Integer> oneRelationsRows = new ArrayList<Integer>();
		ArrayList<Integer> manyRelationsRows = new ArrayList<Integer>();
		
		for (int j=0;j<table.getRowCount();j++) {
			// RELTYPE and RELID are compared exactly and case-sensitively.
			if (getValueFromTable(table,j,"RELTYPE").equals("ONE") && getValueFromTable(table,j,"RELID").equals(selectedRelId)) {
				oneRelationsRows.add(new Integer(j));
			}
			else if (getValueFromTable(table,j,"RELTYPE").equals("MANY") && getValueFromTable(table,j,"RELID").equals(selectedRelId)) {
				manyRelationsRows.add(new Integer(j));
			}
		}

		int numOneRelations = oneRelationsRows.size();
		int numManyRelations = manyRelationsRows.size();

		// ONE rows only means one-to-one, ONE and MANY rows mean one-to-many, and MANY rows only
		// mean many-to-many. With no matching rows no dialog is shown.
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
			// Strips the trailing "= " so the chain ends with a bare name. For example, "AE.AESEQ
			// = CM.CMSEQ = " becomes "AE.AESEQ = CM.CMSEQ " with one space left. The list is never
			// empty here, because this branch needs at least one ONE row.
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
			// Same trimming as in the one-to-one case. The ONE entries come first in the chain,
			// then the MANY entries.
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
			// Same trimming. This branch needs at least one MANY row, so equalLine is never empty.
			equalLine=equalLine.substring(0, equalLine.length()-2);
			message+=equalLine;
			message+="<br/>are related";
			message +="</html>";
			String title="Many-to-many relationship for RELID = "+selectedRelId;
			JOptionPane.showMessageDialog(new JFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
		}

		
	}
	
	

	/**
	 * Looks up the first view column with the given name and returns its cell as a string, or null
	 * when no column has that name. The row index is a view index.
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
	 * Marks related rows in every loaded table, selects the visible ones, and opens a summary
	 * frame of their core properties.
	 */
	private void findAndHighlightRelRecords(Vector<RelatedRecord> relrecVector,ArrayList<Integer> relrecRecordsInRelation) {
		ArrayList<RelatedRecordCoreProperties> relrecCoreProps = new ArrayList<RelatedRecordCoreProperties>();
		String relId = "";
		
		// Relies on tableVector index i matching tab index i of tabbedPane.
		for (int i=0;i<tableVector.size();i++) {
			JTable table = (JTable)tableVector.elementAt(i);
			String datasetNameFromTab = tabbedPane.getTitleAt(i);
			TableModel model = table.getModel();
			cleanRelationShipsSuppqual(model);

			if (datasetNameFromTab.equals("RELREC")) {
				for (int j=0;j<table.getRowCount();j++) {
					for (Integer rowInRelation : relrecRecordsInRelation) {
						// Entries of relrecRecordsInRelation are used as model row indices of the
						// RELREC table.
						if (rowInRelation.intValue() == j) {
							for (int col=0;col<model.getColumnCount();col++) {
								// Every model cell must be an SDTMVariableASCIIValue, or the cast
								// throws. Values are changed in place here, without setValueAt, so
								// updateUI below is what repaints them.
								SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(j, col);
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

				for (RelatedRecord rec : relrecVector) {
					// relId is overwritten for every record, so the summary header shows the RELID
					// of the last record in relrecVector.
					relId = rec.getRelId();


					for (int k=0;k<model.getRowCount();k++) {

						String usubjid = getTableModelValueAt(model,k,"USUBJID");
						String domain = getTableModelValueAt(model,k,"DOMAIN");
						String studyId = getTableModelValueAt(model,k,"STUDYID");
						String idvarValue = getTableModelValueAt(model,k,rec.getIdVar());


						boolean isInRelation = false;
						// A row with any of the four values null is never treated as related.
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
							// Returns -1 when the row is filtered out of the view. Such a row is
							// still marked in the model, but it can't be selected, so it is
							// counted for the warning instead.
							int rowInView = table.convertRowIndexToView(k);
							if (rowInView>-1) {
								// Each match replaces the selection, so only the last visible
								// match stays selected and scrolled to.
								scrollToRowInJTable(table,rowInView,30);
								table.setRowSelectionInterval(rowInView,rowInView);
							}
							else {
								// invisible result record
								invisibleResultRow.add(k+"");
								logger.debug("Sorry: row is currently not visible");
							}


							String defClass = null;
							for (int col=0;col<model.getColumnCount();col++) {
								SDTMVariableASCIIValue val = (SDTMVariableASCIIValue)model.getValueAt(k, col);
								CDISCVariableDefinition definition = val.getSdtmVariableDefinition();
								String varName = definition.getName();
								// The record class is inferred from the first column with a
								// topic-like name: 5 characters ending in TRT (e.g. CMTRT), 8
								// ending in TESTCD (e.g. LBTESTCD) or 6 ending in TERM (e.g.
								// AETERM). A class given in the definition replaces the default
								// and is upper-cased. If no column fits, defClass stays null and
								// only the common properties are filled.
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
							// Column names are built from the row's DOMAIN value. For example,
							// domain "LB" gives LBSEQ, LBTESTCD and LBORRES.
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


				// One warning per dataset, counting the related rows hidden by the current filter.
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
			// A header row is written only when it differs from the previous row's header. Rows of
			// the same kind that are not adjacent get their header again.
			String lastHTMLHeader = "";
			for(RelatedRecordCoreProperties recrelProps : relrecCoreProps) {
				String header = recrelProps.getHTMLRowHeader();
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
	 * Needs exactly one selected row in a tab whose title starts with SUPP. It marks the matching
	 * parent rows and switches to the parent tab when one is found.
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
		
		// Runs before the selection check, so earlier marks are cleared on every table even when
		// the selection is then rejected.
		for (JTable table : tableVector) {			
			cleanRelationShipsSuppqual(table.getModel());
		}

		int[] selectedRows = selectedTable.getSelectedRows();

		
		if (selectedRows.length!=1) {
			showInvalidSuppQualSelection();
			return;
		}


		int parentDomainIndex = -1;
		// Removes the "SUPP" prefix. For example, "SUPPAE" gives parent "AE", while "SUPPQUAL"
		// gives "QUAL", which takes the else branch below.
		String parentDomain = tabName.substring(4);
		int numParentRecords = -1;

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
			// only the first loaded dataset is searched
			int i = 0;
			if (i<tableVector.size()) {
				JTable table = tableVector.elementAt(i);
				numParentRecords = findSuppQualParentRecordSingleTable(selectedTable,table,parentDomain);
				if (numParentRecords <= 0) {
					showNoParentRecordsMessage();
					return;
				}
				parentDomainIndex = i;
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
	 * Marks every row of table whose STUDYID, DOMAIN and USUBJID equal the selected supplemental
	 * row's STUDYID, RDOMAIN and USUBJID, and whose IDVAR column equals IDVARVAL. Returns the
	 * match count, 0 if none.
	 */
	private int findSuppQualParentRecordSingleTable(JTable suppqualTable,JTable table,String datasetName) {
		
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
					// Skips the IDVARVAL test below, so a DM row that already matched is counted
					// and marked only once.
					continue;

				}

				// IDVARVAL is compared as a string, so its formatting must equal the parent cell's
				// text.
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
			// Only the success dialog can be suppressed by the option. The hidden-rows warning
			// below is always shown.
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
}
