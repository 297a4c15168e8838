/*
 * Builds a lookup from arm code to arm name out of the ARMCD and ARM columns of the trial arms
 * table, then attaches "Arm Name: ..." as a comment to each ARMCD and ACTARMCD cell of the current
 * table whose code is in that lookup. All of the work runs in the constructor. It returns early,
 * leaving the map partly or wholly empty, when a needed column is absent. The map is filled before
 * any cell is read.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Adds the arm name (ARM from the TA dataset) as a comment on ARMCD/ACTARMCD values of the current table.
 */
public class ShowArmNameFromArmCodeGenerator {
	private JTable trialArmsTable;	
	private JTable currentTable;	
	/**
	 * Keyed by the ARMCD text; if two TA rows share a code, put keeps the later row's arm name.
	 */
	private Map<String,String> armCodeArmNameMap = new HashMap<String,String>();
	private OptionsProperties options;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	
	public ShowArmNameFromArmCodeGenerator(JTable trialArmsTable, JTable currentTable) {
		this.trialArmsTable = trialArmsTable;
		this.currentTable = currentTable;
		this.options = OptionsProperties.getInstance();
		
		// -1 means not found; if a column name occurs twice, the last match wins.
		int taArmCodeNumColumn = -1;
		int taArmNameNumColumn = -1;

		for(int i = 0; i < trialArmsTable.getColumnCount(); i ++) {
			if (trialArmsTable.getColumnName(i).equals("ARMCD")) {
				taArmCodeNumColumn = i;
			}
			else if (trialArmsTable.getColumnName(i).equals("ARM")) {
				taArmNameNumColumn = i;
			}
		}
		if (taArmCodeNumColumn < 0) {
			logger.warn("No ARMCD column found in TA dataset - cannot do a lookup from ARMCD to ARM");
			return;
		}
		if (taArmNameNumColumn < 0) {
			logger.warn("No ARM column found in TA dataset - cannot do a lookup from ARMCD to ARM");
			return;
		}
		
		// Indices come from the JTable's own column order, and getValueAt on the same JTable uses
		// that same order, so they match.
		for (int i = 0; i < trialArmsTable.getRowCount(); i ++) {
			String armCode = trialArmsTable.getValueAt(i, taArmCodeNumColumn).toString();
			String armName = trialArmsTable.getValueAt(i, taArmNameNumColumn).toString();
			armCodeArmNameMap.put(armCode,armName);
		}

		// The current table is read through its model, so the indices found by name below stay
		// valid however the view columns are moved.
		TableModel tm = currentTable.getModel();
		
		int armcdColumn = -1;
		int actarmcdColumn = -1;;
		for(int i = 0; i < tm.getColumnCount(); i ++) {
			if (tm.getColumnName(i).equals("ARMCD")) {
				armcdColumn = i;
			}
			else if (tm.getColumnName(i).equals("ACTARMCD")) {
				actarmcdColumn = i;
			}
		}
		// Either column alone is enough; only a table with neither is skipped.
		if ((armcdColumn < 0) && (actarmcdColumn < 0)) {
			logger.warn("Table " + currentTable.getName() + " does not contain any ARMCD/ACTARMCD columns");
			return;
		}
		
		logger.debug("ARMCD column = "+armcdColumn + " - ACTARMCD column = "+actarmcdColumn);
		
		for (int i = 0; i < tm.getRowCount(); i ++) {

			if(armcdColumn > -1) {
				// The comment is added to the cell object itself, so the value shown in the table
				// changes in place.
				SDTMVariableASCIIValue val = ((SDTMVariableASCIIValue)tm.getValueAt(i, armcdColumn));
				if (val != null && val.toString() != null && !val.toString().equals("")) {
					String armCode = val.toString();
										
					// The option is checked for each cell, so with it off nothing is added.
					// Example: a TA row with ARMCD "A" and ARM "Placebo" gives every ARMCD or
					// ACTARMCD cell "A" the comment "Arm Name: Placebo".
					if (options.isShowArmNameOnArmCode()) {
						if (armCodeArmNameMap.containsKey(armCode)) {
							val.addComment("Arm Name: "+ armCodeArmNameMap.get(armCode));
						}

					}
					
				}
			}
			
			if(actarmcdColumn > -1) {
				SDTMVariableASCIIValue val = ((SDTMVariableASCIIValue)tm.getValueAt(i, actarmcdColumn));
				if (val != null && val.toString() != null && !val.toString().equals("")) {
					String armCode = val.toString();
										
					if (options.isShowArmNameOnArmCode()) {
						if (armCodeArmNameMap.containsKey(armCode)) {
							val.addComment("Arm Name: "+ armCodeArmNameMap.get(armCode));
						}

					}
					
				}
			}
	
		}
	}
	
}
