/*
 * Marks empty result-unit cells in a table whose rows carry LOINC codes that call for a unit.
 * checkUnitNecessity first scans the column names. For each row it then asks LOINCWebservice for
 * the code's example UCUM units and NLMUCUMWebService for the base units of the first one. The
 * verdict is cached per code for the life of the object. Cells must hold SDTMVariableASCIIValue or
 * null, otherwise the casts throw ClassCastException.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class CheckUnitNecessityFromLOINCCode {
	
	private JTable table;
	/**
	 * Maps a code to its example-units string, or to null when no unit is required. Null entries
	 * are stored too, so containsKey stops a second service call for the same code.
	 */
	private HashMap<String, String> loincCodeUnitsMap;
	private LOINCWebservice service;
	private NLMUCUMWebService ucumService;
	static Logger logger = Logger.getLogger("MYLOGGER");

	
	public CheckUnitNecessityFromLOINCCode(JTable table){
		this.table=table;
		loincCodeUnitsMap=new HashMap<String, String>();
		service=new LOINCWebservice();
		ucumService=new NLMUCUMWebService();
	}
	
	public void checkUnitNecessity(){
		boolean hasLOINCColumn=false;
		int loincColumn=-1;
		ArrayList<Integer> resuColumns=new ArrayList<Integer>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			String columnName = table.getColumnName(i);
			// If several column names end in LOINC, the last one wins.
			if(columnName.endsWith("LOINC")){
				hasLOINCColumn=true;
				loincColumn=i;
			}
			else{
				if(columnName.endsWith("RESU")){
					resuColumns.add(new Integer(i));
				}	
			}
		}
		logger.debug("table has LOINC column = "+hasLOINCColumn);
		if(!hasLOINCColumn || resuColumns.size()==0){
			return; //nothing to check
		}
			
		for(int i=0; i<table.getRowCount();i++){
			SDTMVariableASCIIValue loincCodeValue=(SDTMVariableASCIIValue)table.getValueAt(i, loincColumn);
			if(loincCodeValue!=null){
				String loincCode=loincCodeValue.toString();
				// check if unit is expected for this LOINC code
				if(!loincCodeUnitsMap.containsKey(loincCode)){		
					logger.debug("LOINC code = "+loincCode);
					String exampleUCUMUnits=service.getLoincExampleUCUMUnits(loincCode);
					
					if(exampleUCUMUnits!=null && exampleUCUMUnits.trim().length()==0){
						exampleUCUMUnits=null;
					}
					// Only the first comma-separated unit is tested; for example, "mg/dL,mmol/L"
					// tests "mg/dL". The full string is what gets cached and shown in the warning.
					String exampleUCUMUnitsFirst=exampleUCUMUnits;
					if(exampleUCUMUnits!=null && exampleUCUMUnits.contains(",")){
						exampleUCUMUnitsFirst=exampleUCUMUnits.split(",")[0];
					}
					logger.debug("exampleUCUMUnitsFirst = "+exampleUCUMUnitsFirst);
					if(exampleUCUMUnitsFirst!=null){
						// a first example unit without base units does not count as a required unit
						ArrayList<UCUMBaseUnit> list=ucumService.getBaseUnits(exampleUCUMUnitsFirst);
						logger.debug("# base units found for unit '"+exampleUCUMUnitsFirst+"' = "+list.size());
						if(list.size()==0){
							exampleUCUMUnits=null;
						}
					}
					loincCodeUnitsMap.put(loincCode, exampleUCUMUnits);
				}

				boolean requiresUnit=false;
				if(loincCodeUnitsMap.get(loincCode)!=null){
					requiresUnit=true;
				}
				if(requiresUnit){
					for (Iterator<Integer> ii = resuColumns.iterator(); ii.hasNext();) {
						int column=ii.next();
						SDTMVariableASCIIValue v = (SDTMVariableASCIIValue)table.getValueAt(i, column);
						// Only a present cell with blank text gets the warning. A null cell is
						// skipped, and a non-empty unit is never compared with the examples.
						if(v!=null && (v.toString()==null || v.toString().trim().length()==0)){
							String message="WARNING: a unit is expected based on the LOINC code "
									+loincCode
									+" - example UCUM unit(s): "+loincCodeUnitsMap.get(loincCode);
							v.setErrorWarningMessage(message);
						}
					}
				}
			}
		}
		
	}

}
