/*
 * For each subject in the demographics (DM) table, collects the exposure start and/or end dates
 * from the exposure (EX) table rows with the same USUBJID. It parses and sorts them, then takes
 * the earliest start and the latest end. These are added as comments on the DM USUBJID cell and
 * stored on that subject's SubjectInformation. The constructor only keeps the two tables and
 * fetches the subject map from OptionsProperties. createDateOfFirstLastExposureDM does the work,
 * with the choice codes below selecting start, end or both.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.utils.ISO8601DateParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Shows the first exposure date (EXSTDTC if exists) and/or last exposure date (EXENDTC if exists) on the demographics (DM) dataset.
 */
public class ShowDateOfFirstLastExposureGenerator {	
	
	private JTable demographicsTable;	
	private JTable exposureTable;
	@SuppressWarnings("unused")
	private Vector<String> usubjidVector;
	private String lastSubjectId = null;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Values accepted as the choice argument: 0 for first exposure only, 1 for last only, 2 for
	 * both.
	 */
	protected final int DATEOFFIRSTEXPOSURE = 0;
	protected final int DATEOFLASTEXPOSURE = 1;
	protected final int DATEOFFIRSTANDLASTEXPOSURE = 2;
	/**
	 * Taken once from OptionsProperties in the constructor; the SubjectInformation objects found
	 * in it are changed in place by the method below.
	 */
	private HashMap<String,SubjectInformation> subjectInformationHashMap;
	private OptionsProperties options;

	public ShowDateOfFirstLastExposureGenerator(JTable demographicsTable, JTable exposureTable) {
		this.demographicsTable = demographicsTable;
		this.exposureTable = exposureTable;
		
		logger.debug("class ShowDateOfFirstLastExposureGenerator: demographicsTable = " + demographicsTable + " - exposureTable = " + exposureTable);
		
		this.options = OptionsProperties.getInstance();
		this.subjectInformationHashMap = options.getSubjectInformationHashMap();
	}
	
	public void createDateOfFirstLastExposureDM (int choice) {
		// If either table is null, nothing is done.
		if (demographicsTable == null || exposureTable == null) {
			return;
		}

		ISO8601DateParser dateParser = new ISO8601DateParser();

		
		TableModel dmTableModel = this.demographicsTable.getModel();
		TableModel exTableModel = this.exposureTable.getModel();
		
		int exTableEXSTDTCColumnIndex = -1;
		int exTableEXENDTCColumnIndex = -1;
		// USUBJID is found by name, since a record-number column shifts the model columns
		int dmTableUSUBJIDColumnIndex = -1;
		int exTableUSUBJIDColumnIndex = -1;
		for (int i = 0; i < dmTableModel.getColumnCount(); i++) {
			if (dmTableModel.getColumnName(i).equals("USUBJID")) dmTableUSUBJIDColumnIndex = i;
		}


		for (int i = 0; i < exTableModel.getColumnCount(); i++) {
			// endsWith also matches prefixed names. Because of the else-if order, a column
			// matching EXSTDTC is never tested as EXENDTC or USUBJID.
			if (exTableModel.getColumnName(i).endsWith("EXSTDTC")) 
			{
				exTableEXSTDTCColumnIndex = i;
			}
			else if (exTableModel.getColumnName(i).endsWith("EXENDTC")) 
			{
				exTableEXENDTCColumnIndex = i;
			}
			else if (exTableModel.getColumnName(i).equals("USUBJID")) exTableUSUBJIDColumnIndex = i;
		}
		// Only the columns the choice needs are required. For example, choice 0 still runs when EX
		// has no EXENDTC.
		if ((choice == DATEOFFIRSTEXPOSURE || choice == DATEOFFIRSTANDLASTEXPOSURE) && exTableEXSTDTCColumnIndex < 0) {
			logger.warn("No EXSTDTC column found in EX dataset - cannot create first date of study treatment exposure");
			return;
		}
		if ((choice == DATEOFLASTEXPOSURE || choice == DATEOFFIRSTANDLASTEXPOSURE) && exTableEXENDTCColumnIndex < 0) {
			logger.warn("No EXENDTC column found in EX dataset - cannot create last date of study treatment exposure");
			return;
		}

		// Every DM row rescans all EX rows, so the work grows as DM rows times EX rows.
		for (int i = 0; i < dmTableModel.getRowCount() ; i++) {
			// USUBJID is read from the model column of that name in both DM and EX. Moving
			// columns in the view does not change this.
			SDTMVariableASCIIValue usubjidDM = ((SDTMVariableASCIIValue)dmTableModel.getValueAt(i,dmTableUSUBJIDColumnIndex));
			
			
			String usubjid = usubjidDM.toString();
			
			
			Vector firstexposureDates = new Vector<Date>();
			Vector lastexposureDates = new Vector<Date>();
			
			for (int j = 0; j < exTableModel.getRowCount() ; j++){
				String exstdtcString = null;
				String exendtcString = null;
				String usubjidEX = ((SDTMVariableASCIIValue)exTableModel.getValueAt(j,exTableUSUBJIDColumnIndex)).toString();
				if (choice == DATEOFFIRSTEXPOSURE || choice == DATEOFFIRSTANDLASTEXPOSURE) {
					 exstdtcString = ((SDTMVariableASCIIValue)exTableModel.getValueAt(j,exTableEXSTDTCColumnIndex)).toString();
					 // Only EX rows whose USUBJID equals the DM row's contribute. A string that
					 // fails to parse is logged and skipped, and the other dates still count.
					 if (exstdtcString != null && usubjidEX.equals(usubjid)) {
						 try {
							 Date date = (Date) dateParser.parse(exstdtcString);
							 firstexposureDates.add((Date)date);
						 }
						 catch(Exception e) {
							 logger.error("Invalid date string = " + exstdtcString);
							 e.printStackTrace();
						 }
					 }
				}
				if (choice == DATEOFLASTEXPOSURE || choice == DATEOFFIRSTANDLASTEXPOSURE) {
					 exendtcString = ((SDTMVariableASCIIValue)exTableModel.getValueAt(j,exTableEXENDTCColumnIndex)).toString();
					 if (exendtcString != null && usubjidEX.equals(usubjid)) {
						 try {
							 Date date = (Date) dateParser.parse(exendtcString);
							 lastexposureDates.add((Date)date);
						 }
						 catch(Exception e) {
							 logger.error("Invalid date string = " + exendtcString);
							 e.printStackTrace();
						 }
					 }
				}
				
			}
			
			// After sorting in ascending order, index 0 holds the earliest date and the last index
			// holds the latest. Of two start dates, the earlier one becomes the first exposure.
			ArrayList firstexposureDatesList = new ArrayList(firstexposureDates);
			sortDates(firstexposureDatesList);			
			
			ArrayList lastexposureDatesList = new ArrayList(lastexposureDates);
			sortDates(lastexposureDatesList);			


			if ((choice == DATEOFFIRSTEXPOSURE || choice == DATEOFFIRSTANDLASTEXPOSURE) && firstexposureDatesList.size() > 0) {
				// A date whose time is exactly midnight keeps only its first 10 characters, the
				// yyyy-MM-dd part. Any other time keeps the full date-time form.
				String firstExposureDateISO = getISO8601StringForDate((Date)firstexposureDatesList.get(0));
				if (firstExposureDateISO.endsWith("T00:00:00")) {
					firstExposureDateISO = firstExposureDateISO.substring(0, 10);
				}
				// Date.toString text in the default time zone. The removed span is 13 characters
				// for "00:00:00 CET" and 14 for "00:00:00 CEST", one more than the marker length,
				// so the space after it goes too. In other zones the time text stays.
				String firstExposureDateString = String.valueOf(firstexposureDatesList.get(0));
				// cut 00:00:00 CET or !!! CEST from the value...
				if(firstExposureDateString.contains("00:00:00 CET")) {
					firstExposureDateString = firstExposureDateString.substring(0,firstExposureDateString.indexOf("00:00:00 CET")) + firstExposureDateString.substring(firstExposureDateString.indexOf("00:00:00 CET")+13);

				}
				else if(firstExposureDateString.contains("00:00:00 CEST")) {
					firstExposureDateString = firstExposureDateString.substring(0,firstExposureDateString.indexOf("00:00:00 CEST")) + firstExposureDateString.substring(firstExposureDateString.indexOf("00:00:00 CEST")+14);

				}
				logger.debug("First date of study treatment exposure = " + firstExposureDateISO);

				// The comment carries both the ISO form and the Date.toString form, and it is
				// attached to the DM USUBJID cell itself.
				usubjidDM.addComment("First date of study treatment exposure = " + firstExposureDateISO + ": " + firstExposureDateString);

				// store the exposure date on the subject's information, if known
				if (subjectInformationHashMap != null && subjectInformationHashMap.size() > 0) {
					SubjectInformation si = (SubjectInformation) subjectInformationHashMap.get(usubjid);
					if (si != null) {
						logger.debug("adding real first exposure datetime to subject = " + firstExposureDateISO);
						si.setRealFirstExposureDateTime(firstExposureDateISO);
					}
				}
			}
			if ((choice == DATEOFLASTEXPOSURE || choice == DATEOFFIRSTANDLASTEXPOSURE) && lastexposureDatesList.size() > 0) {
				// The last element of the sorted end dates is the latest exposure end.
				String lastExposureDateISO = getISO8601StringForDate((Date)lastexposureDatesList.get(lastexposureDatesList.size() - 1));
				if (lastExposureDateISO.endsWith("T00:00:00")) {
					lastExposureDateISO = lastExposureDateISO.substring(0, 10);
				}
				String lastExposureDateString = String.valueOf(lastexposureDatesList.get(lastexposureDatesList.size() - 1));
				// cut 00:00:00 CET or !!! CEST from the value...
				if(lastExposureDateString.contains("00:00:00 CET")) {
					lastExposureDateString = lastExposureDateString.substring(0,lastExposureDateString.indexOf("00:00:00 CET")) + lastExposureDateString.substring(lastExposureDateString.indexOf("00:00:00 CET")+13);

				}
				else if(lastExposureDateString.contains("00:00:00 CEST")) {
					lastExposureDateString = lastExposureDateString.substring(0,lastExposureDateString.indexOf("00:00:00 CEST")) + lastExposureDateString.substring(lastExposureDateString.indexOf("00:00:00 CEST")+14);

				}

				logger.debug("Last date of study treatment exposure = " + lastExposureDateISO);

				usubjidDM.addComment("Last date of study treatment exposure = " + lastExposureDateISO + ": " + lastExposureDateString);

				// store the exposure date on the subject's information, if known
				if (subjectInformationHashMap != null && subjectInformationHashMap.size() > 0) {
					SubjectInformation si = (SubjectInformation) subjectInformationHashMap.get(usubjid);
					if (si != null) {
						si.setRealLastExposureDateTime(lastExposureDateISO);
					}
				}
			}
			
		}
	}
	
	// method to sort the dates    
	private void sortDates(ArrayList<Date> myList) {
	
		// Same order as Date's natural ordering, earliest first.
		Collections.sort(myList, new Comparator<Date>() {
			public int compare(Date first, Date second) {
				return first.compareTo(second);
			}
		});

    }
	
	/**
	 * Formats in the default time zone and writes no zone or milliseconds. A new formatter is made
	 * on each call.
	 */
	private String getISO8601StringForDate(Date date) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return dateFormat.format(date);
	}
}
