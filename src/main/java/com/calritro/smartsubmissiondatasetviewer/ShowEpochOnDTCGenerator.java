/*
 * Annotates the date/time cells of the displayed dataset with the subject element and epoch each
 * date falls into. createEpochOnDTC walks every row of the current table's model and keeps the
 * USUBJID seen earlier in that row. For each non-empty DTC value of at least 10 characters, it
 * pads the value to millisecond precision with makeDTCToMillisecond. It then asks isInTimeFrame
 * whether the value lies within the start and end of each subject element for that subject. A
 * matching element adds an "Element = ... - Epoch = ..." comment to the cell object, and the cell
 * value itself is left unchanged.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.objects.SubjectElementsInformation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ShowEpochOnDTCGenerator {
	
	private JTable demographicsTable;
	private JTable subjectElementsTable;
	private JTable currentTable;
	/**
	 * The constructor replaces this empty vector with the caller's list. Every entry is compared
	 * against the row's USUBJID, so one subject can match several entries and get several
	 * comments.
	 */
	private Vector<SubjectElementsInformation> subjectElementsInformationVector = new Vector<SubjectElementsInformation>();
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public ShowEpochOnDTCGenerator(JTable currentTable, Vector<SubjectElementsInformation> subjectElementsInformationVector) {
		super();
		this.demographicsTable = demographicsTable;
		this.subjectElementsInformationVector = subjectElementsInformationVector;
		this.currentTable = currentTable;
	}
	
	/**
	 * create the element/epoch comment (comment with "Element = " and "Epoch = ") for all DTC columns except BRTHDTC, SESTDTC and SEENDTC
	 */
	public void createEpochOnDTC(){
		logger.debug("starting createEpochOnDTC in class createEpochOnDTCGenerator");
		TableModel tm = currentTable.getModel();
		for (int i = 0; i < tm.getRowCount(); i++) {
			// Reset for every row. Columns are scanned left to right, so a DTC column placed
			// before USUBJID still sees null here and gets no comment.
			String usubjid = null;
			for (int j = 0; j < tm.getColumnCount(); j++) {
				String columnName = tm.getColumnName(j);
				if (columnName.equals("USUBJID")) {
					// A null USUBJID cell leaves usubjid null, which skips every DTC column of
					// this row.
					if ((SDTMVariableASCIIValue) tm.getValueAt(i, j)!= null)
					usubjid = ((SDTMVariableASCIIValue) tm.getValueAt(i, j)).toString();
				} else if (columnName.endsWith("DTC") && !columnName.equals("BRTHDTC") && !columnName.equals("SESTDTC") && !columnName.equals("SEENDTC")) {
					// Comments are attached to the SDTMVariableASCIIValue cell object, so the cell
					// is cast to that type; any other cell type would throw ClassCastException.
					SDTMVariableASCIIValue val = (SDTMVariableASCIIValue) tm.getValueAt(i, j);
					if (val != null && val.toString() != null && !val.toString().equals("")) { 
                        String valueAsString = val.toString();
						// Values shorter than a full date, such as "2020-03" or "2020", are
						// skipped, so only values with day precision or finer are compared.
						if (valueAsString.length() >= 10){
							for (SubjectElementsInformation seInfo : subjectElementsInformationVector){
								if (usubjid != null && seInfo.getUsubjid().equals(usubjid)){
									// Pads to the lowest time, e.g. "2020-03-15T08:30" becomes
									// "2020-03-15T08:30:00.000". On later passes of this loop the
									// value already has 23 characters, which matches no branch, so
									// it stays the same.
									valueAsString = makeDTCToMillisecond(valueAsString,false);
									// Element start and end are passed as stored. They must
									// already be in full millisecond form; otherwise parsing fails
									// and the element counts as not matching.
									if (isInTimeFrame(valueAsString,seInfo.getSestdtc(), seInfo.getSeendtc())){
										String comment = "Element = " + seInfo.getEtcd();
										if (seInfo.getElementName() != null) {
											comment += " (" + seInfo.getElementName() + ")";
										}
										if (seInfo.getEpoch()!= null){
											comment += " - Epoch = " + seInfo.getEpoch();
										}
										// Each matching element adds its own comment, so a date
										// equal to one element's end and the next element's start
										// gets two.
										val.addComment(comment);
										logger.debug("comment = " + comment);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parses all three strings with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS. Any string that cannot
	 * be parsed is logged and yields false rather than an exception.
	 */
	private boolean isInTimeFrame(String dateTimeAsString, String startDateTime, String endDateTime){
		boolean isInTimeFrame = false;
		SimpleDateFormat ISO8601DATETIMEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		Date myDate = null;
		Date referenceStartDate = null;
		Date referenceEndDate = null;
		try{
			myDate = ISO8601DATETIMEFORMAT.parse(dateTimeAsString);
		} catch (Exception e){
			logger.error("DateTime " + dateTimeAsString + " is not a valid DateTime");
			return false;
		}
		try{
			referenceStartDate = ISO8601DATETIMEFORMAT.parse(startDateTime);
		} catch (Exception e){
			logger.error("DateTime " + startDateTime + " is not a valid DateTime");
			return false;
		}
		try{
			referenceEndDate = ISO8601DATETIMEFORMAT.parse(endDateTime);
		} catch (Exception e){
			logger.error("Date " + endDateTime + " is not a valid date");
			return false;
		}
		// The date is in the frame when it is on or after the start and before the end, or when it
		// equals the end exactly. With start 2020-01-01T00:00:00.000 and end
		// 2020-01-10T00:00:00.000, both boundary instants count.
		if ((myDate.after(referenceStartDate) || myDate.equals(referenceStartDate)) && myDate.before(referenceEndDate) || myDate.equals(referenceEndDate)){
			isInTimeFrame = true;
		}
		return isInTimeFrame;
	}
        
        /**
         * Completes a partial ISO 8601 date/time to millisecond precision based on its length.
         * With higherUp false the missing parts get their lowest values; with true they get their
         * highest. Any length not handled, such as 23 for a complete value, returns the input
         * unchanged.
         */
        private  String makeDTCToMillisecond (String datetime, boolean higherUp){
            String completeDateTime = datetime;
            int length = datetime.length();
            
            if (higherUp == false){
               if (length == 4){ // only the year is specified
                  completeDateTime = datetime + "-01-01T00:00:00.000";
               }         
               else if (length == 7){
                 completeDateTime = datetime + "-01T00:00:00.000";
               } 
               else if (length == 10){
                 completeDateTime = datetime + "T00:00:00.000";
               }
               else if (length == 13){
                 completeDateTime = datetime + ":00:00.000";
               }
               else if (length == 16){ // only the year, month, day and hour and minute are specified
                 completeDateTime = datetime + ":00.000";
               }
               // the year, month, day, hour, minute and second are specified
               else if (length == 19){ 
                 completeDateTime = datetime + ".000";
               }  
               else if (length == 20 && datetime.endsWith(".")){ 
                 completeDateTime = datetime + "000";
               }
               else if (length == 21){ // only the year, month, day and hour minute and a part of the second are specified
                 completeDateTime = datetime + "00";
               } else if (length == 22){ // only the year, month, day and hour minute and a part of the second are specified
                 completeDateTime = datetime + "0";
               }
            } else { // higherUp == true 
               if (length == 4){ // only the year is specified
                  // A year alone, such as "2020", becomes "2020-12-31T23:59:59.999".
                  completeDateTime = datetime + "-12-31T23:59:59.999";
               }
               else if (length == 7){ // only the year and month are specified
                  // Only the last two characters are checked; for example "2020-05" becomes
                  // "2020-05-31T23:59:59.999".
                  if (datetime.endsWith("01") || datetime.endsWith("03") || datetime.endsWith("05") || datetime.endsWith("07") || datetime.endsWith("08") || datetime.endsWith("10") || datetime.endsWith("12")) {
                     completeDateTime = datetime + "-31T23:59:59.999";
                  } else if (datetime.endsWith("02")){
                     String testDatetime = datetime + "-28";
                     if (isValidDate(testDatetime)) { 
                      completeDateTime = testDatetime + "T23:59:59.999";
                     } else {
                        testDatetime = datetime + "-29";
                        completeDateTime = testDatetime + "T23:59:59.999";
                     } 
                  }
               }
               else if (length == 10){
                  completeDateTime = datetime + "T23:59:59.999";
               }
               else if (length == 13){
                 completeDateTime = datetime + ":59:59.999";
               }
               else if (length == 16){
                 completeDateTime = datetime + ":59.999";
               } // only the year, month, day and hour and minute are specified
               else if (length == 19){
                 completeDateTime = datetime + ".999";
               } 
               else if (length == 20 && datetime.endsWith(".")){
                 completeDateTime = datetime + "999";
               }
               else if (length == 21){ // only the year, month, day and hour minute and a part of the second are specified
                 completeDateTime = datetime + "99";
               }else if (length == 22){ // only the year, month, day and hour minute and a part of the second are specified
                 completeDateTime = datetime + "99";
               }
            }
           return completeDateTime; 
        }
        
      /**
       * Parses a yyyy-MM-dd string with leniency off. An impossible day such as 2021-02-29
       * therefore raises ParseException and gives false instead of rolling over to March 1, while
       * 2020-02-29 gives true.
       */
      public boolean isValidDate(String date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            df.setLenient(false);
            df.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }   
	}
}
