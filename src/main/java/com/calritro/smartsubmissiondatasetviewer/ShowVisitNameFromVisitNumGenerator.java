/*
 * Decodes visit numbers in a table using the trial visits table, with all the work done in the
 * constructor. It finds the VISITNUM, VISIT and VISITDY columns of the trial visits table and
 * fills two maps keyed by visit number text. It then finds the first column ending in VISITNUM in
 * the current table. For each non-empty value it adds "Visit: ..." and "Planned Study Day of
 * Visit: ..." comments, depending on the options. If any needed column is missing, the constructor
 * logs a warning and returns without adding comments.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ShowVisitNameFromVisitNumGenerator {
	
	private JTable trialVisitsTable;
	private JTable currentTable;
	/**
	 * Both maps are keyed by the cell's toString text, so "1" and "1.0" are different keys.
	 */
	private Map<String,String> visitNumVisitNameMap = new HashMap<String,String>();
	private Map<String,String> visitNumPlannedVisitDayMap = new HashMap<String,String>();
	private OptionsProperties options = OptionsProperties.getInstance();
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public ShowVisitNameFromVisitNumGenerator(JTable trialVisitsTable, JTable currentTable) {
		super();
		this.trialVisitsTable = trialVisitsTable;
		this.currentTable = currentTable;
		
		int tvVisitNumColumn = -1;
		int tvVisitNameColumn = -1;
		int tvVisitPlannedDayColumn = -1;
		// build a map from visitnum to visit first
		for (int i = 0 ; i<trialVisitsTable.getColumnCount(); i++){
			
			// There is no break here, so the last column ending in VISITNUM is used, while VISIT
			// and VISITDY must match exactly.
			if (trialVisitsTable.getColumnName(i).endsWith("VISITNUM")){
				tvVisitNumColumn = i;
			} else if (trialVisitsTable.getColumnName(i).equals("VISIT")){
				tvVisitNameColumn = i;
			} else if (trialVisitsTable.getColumnName(i).equals("VISITDY")){
				tvVisitPlannedDayColumn = i;
			}
		}
		logger.debug("tvVisitNumColumn = " + tvVisitNumColumn + " - tvVisitNameColumn " + tvVisitNameColumn);
		if (tvVisitNumColumn < 0){
			logger.warn("No VISITNUM column found in TV dataset - cannot do a lookup from VISITNUM to VISIT");
			return;
		}
		if (tvVisitNameColumn < 0){
			logger.warn("No VISIT column found in TV dataset - cannot do a lookup from VISITNUM to VISIT");
			return;
		} 
		// A missing VISITDY column also stops the visit name lookup, since both maps are filled in
		// the same pass.
		if (tvVisitPlannedDayColumn < 0){ 
			logger.warn("No VISITDY column found in TV dataset - cannot do a lookup from VISITNUM to VISITDY");
			return;
		}
		for (int i = 0 ; i<trialVisitsTable.getRowCount(); i++){
			// Every cell in these three columns must be non-null, because toString is called on it
			// directly.
			String visitNum = trialVisitsTable.getValueAt(i, tvVisitNumColumn).toString();
			String visitName = trialVisitsTable.getValueAt(i, tvVisitNameColumn).toString();
			String visitPlannedDay = trialVisitsTable.getValueAt(i, tvVisitPlannedDayColumn).toString();
			logger.debug("Adding VISITNUM-VISIT pair to HashMap = " + visitNum + " / " + visitName);
			// A repeated visit number keeps the name and planned day from its last row.
			visitNumVisitNameMap.put(visitNum, visitName);
			visitNumPlannedVisitDayMap.put(visitNum, visitPlannedDay);
		}
		
		// now find the current table's visitnum column
		TableModel tm = currentTable.getModel();
		int visitNumColumn = -1;
		for (int i = 0; i < tm.getColumnCount(); i++){
		  if (tm.getColumnName(i).endsWith("VISITNUM")){
				visitNumColumn = i;
				break;
			}
		}
		if (visitNumColumn < 0){
			logger.warn("Table " + currentTable.getName() + " does not contain any VISITNUM columns");
			return;
		}
		// now get all VISITNUM values and decode them with a visit name and visit planned day
		for (int i = 0; i < tm.getRowCount(); i++) {
			SDTMVariableASCIIValue val = (SDTMVariableASCIIValue) tm.getValueAt(i, visitNumColumn);
			if (val != null && val.toString() != null && !val.toString().equals("")) { // found an visitnum value
				String visitNum = val.toString();
				logger.debug("Trying to find VISIT from VISITNUM for value = " + val);
				logger.debug("lookup = " + visitNumVisitNameMap.get(visitNum));
				// Matching is by exact text, so a visit number not present in the trial visits
				// table gets no comment.
				if (options.isShowVisitNameOnVisitNum() && visitNumVisitNameMap.containsKey(visitNum)){
					val.addComment("Visit: " + visitNumVisitNameMap.get(visitNum));
				}
				if (options.isShowVisitPlannedDayOnVisitNum() && visitNumPlannedVisitDayMap.containsKey(visitNum)){
					val.addComment("Planned Study Day of Visit: " + visitNumPlannedVisitDayMap.get(visitNum));
				}
			}
		}
	}
	
	

}
