/*
 * Validates the cells of a clinical dataset held in memory as `SDTMVariableASCIIValue` objects and
 * attaches error, warning and attention messages or comments to them. Each row first gets per-cell
 * checks through `checkSingleDataValue`: required values, datatypes, codelists, USUBJID against
 * DM/ADSL, and VISITNUM against TV. It then gets cross-column checks through `checkRowData`, which
 * may call CDISC controlled-terminology and NLM UCUM web services and caches their answers in maps
 * for the life of the instance. `setDatasetName` and `setProgressBarValidation` must be called
 * before either public check method, because both values are used without a null test. Candidate
 * last-observation-before-exposure rows are collected in a vector during the row pass, and every
 * cell of those rows is marked after all rows are done.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.LastObservationForSubjectAndTestCode;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.webservices.CDISCCTWebService;
import com.calritro.smartsubmissiondatasetviewer.webservices.NLMUCUMWebService;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

/**
 * One instance keeps its caches, the USUBJID/SEQ pairs seen and the last-observation candidates
 * across calls, so a second dataset checked with the same instance is compared against the first
 * one's entries.
 */
public class DataChecker {

	/**
	 * Singleton holding every on/off switch that decides which checks below run, plus the subject
	 * and visit lookup maps.
	 */
	private OptionsProperties options;
	private Vector<String> columnNames;
	/**
	 * Reading and writing this list depend on the dataset: while checking DM (SDTM/SEND) or ADSL
	 * (ADaM) each non-blank USUBJID is appended; for any other dataset it is only read to confirm
	 * that a USUBJID is registered.
	 */
	private Vector<String> usubjidVectorDMADSL = new Vector<String>(); // filled only for DM/ADSL
	/**
	 * Every USUBJID/SEQ pair met so far; each new row's pair is compared to all earlier entries by
	 * a linear scan, so the cost grows with the square of the row count.
	 */
	private Vector<UsubjidSequenceNumber> usubjidSeqVector = new Vector<UsubjidSequenceNumber>();
	private String datasetName;
	// current testcd
	private String currentTestCD = null;
	/**
	 * Holds the name of the TESTCD column (e.g. "VSTESTCD"); it is passed to the web service as
	 * the codelist to look the test name up in.
	 */
	private String currentTestCDCodeList = null;
	// current date of collection
	private String currentDateTimeOfCollection = null;
	// current ORRES value
	private String currentOrresValue = null;
	// CDISC Web service for SDTM
	private CDISCCTWebService service = new CDISCCTWebService();

	// NLM Web service for UCUM
	private NLMUCUMWebService ucumService = new NLMUCUMWebService();
	// unit and corresponding testcd - HashMap for CDISC WEB SERVICES
	private HashMap<List<String>, String> unitTestCDMap = new HashMap<List<String>, String>();
	// vspos and corresponding testcd - HashMap for CDISC WEB SERVICES
	private HashMap<List<String>, String> vsposTestCDMap = new HashMap<List<String>, String>();
	// stresc (valid values) and corresponding testcd - HashMap for CDISC WEB SERVICES
	private HashMap<List<String>, String> strecTestCDMap = new HashMap<List<String>, String>();
	// TESTCD corresponding to TEST name - HashMap for CDISC WEB SERVICES
	private HashMap<String, String> testCDTestNameMap = new HashMap<String, String>();

	// NLM - boolean indicating if units are valid: often called...
	private HashMap<String, Boolean> validUCUMUnitMap = new HashMap<String, Boolean>();

	// NLM - conversion factors between ORRESU/STRESU - often called
	// key = orresu|stresu
	private HashMap<String, Double> orresStresnConversionFactorMap = new HashMap<String, Double>();

	// for each subject, first informations for treatment
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	/**
	 * Candidate rows for the last observation before first exposure, one or more per subject/test
	 * code. Several entries exist only when rows share the same latest pre-exposure date. The cell
	 * counter stored in each entry is rowNumber × numColumns, so it can be turned back into a row
	 * index.
	 */
	private Vector<LastObservationForSubjectAndTestCode> lastObservationForSubjectAndTestCodeVector = new Vector<LastObservationForSubjectAndTestCode>();

	private File datasetXMLFile;
	private File defineFile;

	/**
	 * Optional; it is only pushed to 100 when a check starts, and only if it was set.
	 */
	JProgressBar progressBarFileLoad;
	/**
	 * Required by both check methods, which update it without a null test.
	 */
	JProgressBar progressBarValidation;
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * The subject information map reference is taken once here, so a map that options replaces
	 * later is not seen by this instance.
	 */
	public DataChecker() {
		options = OptionsProperties.getInstance();
		subjectInformationHashMap = options.getSubjectInformationHashMap();
		logger.info("Created new DataChecker");
	}

	/**
	 * Checks a dataset given as a vector of rows. `numRows` is used only to compute the progress
	 * percentage, and `columnNames` must list the columns in the same order as the values in each
	 * row.
	 */
	public void checkDataRowVector(Vector<Vector<SDTMVariableASCIIValue>> data, int numRows, Vector<String> columnNames) {
		this.columnNames = columnNames;
		int numColumns = columnNames.size();
		int percentProgress = 0;
		int percentProgressPrevious = 0;
		if (progressBarFileLoad != null) {
			progressBarFileLoad.setValue(100);
		}
		progressBarValidation.setValue(0);

		// 1. Process single values
		int numRowsTreated = 0;
		for (Vector<SDTMVariableASCIIValue> rowData : data) {
			if (numRowsTreated % 10000 == 0) {
				logger.info("# rows checked = " + numRowsTreated);
			}
			// Example: with numRows = 200, the bar moves to 25 after 50 rows. It is only updated
			// when the rounded percentage rises, which keeps Swing calls to at most 100.
			percentProgress = (int) Math.round(100.0 * numRowsTreated / numRows);
			if (percentProgress > percentProgressPrevious) {
				progressBarValidation.setValue(percentProgress);
				percentProgressPrevious = percentProgress;
			}
			// Cleared so a test code from the previous row cannot reach the cells of this row
			// before its own TESTCD column is met.
			currentTestCD = null;

			int columnNum = 0;
			for(SDTMVariableASCIIValue value : rowData) {
				// The value's position in the row selects its column name, so a row longer than
				// `columnNames` would run past the end of the name vector.
				this.checkSingleDataValue(value, columnNames.elementAt(columnNum), numColumns);
				columnNum++;
			}

			// 2. Check rules across the row
			this.checkRowData(rowData, columnNames, numRowsTreated);

			// This counter becomes the row number passed to `checkRowData`, and from it the cell
			// counter stored for last-observation candidates.
			numRowsTreated++;

		}

		// The marking runs only after all rows are checked, because a candidate can still be
		// replaced by a later row for the same subject and test code.
		if (options.isHighlightLastObservationExposure()) {
			logger.info("# of last exposure before first exposure rows = " + lastObservationForSubjectAndTestCodeVector.size());
			for (LastObservationForSubjectAndTestCode obs : lastObservationForSubjectAndTestCodeVector) {
				logger.info("Last observation before first treatment: USUBJID = " + obs.getUsubjid() + " - Test code = "
						+ obs.getTestCode() + " - Observation date(time) = " + obs.getObservationDateTime()
						+ " - first exposure date(time) = " + obs.getFirstExposureDateTime());
				// Example: with 12 columns, a stored counter of 36 gives 36 / 12 = row index 3.
				int firstCellToMark = obs.getCellCounter();
				int rowNumber = (firstCellToMark / numColumns) + 1;
				boolean hasWarningFlag = obs.isObservationDateTimeIsEqualReferenceDateTime();
				int rowNum = firstCellToMark / numColumns;
				Vector<SDTMVariableASCIIValue> rowData = data.elementAt(rowNum);

				for(SDTMVariableASCIIValue value : rowData) {
					// Every cell of the row is flagged, so the whole record is highlighted, not
					// only the result cell.
					value.setBaselineRecord(true);
					// The flag means the observation had only a date and that date equals the
					// first exposure date, so its order relative to treatment cannot be told.
					if (hasWarningFlag) {
						value.setBaselineWarningRecord(true);
					}
					if (hasWarningFlag) {
						value.addComment("WARNING: Observation on same date as First Treatment with time part unknown");
					} else {
						value.addComment("Last Observation before Treatment");
						value.addComment("First treatment: " + obs.getFirstExposureDateTime());
					}
				}
			}
		}
	}

	/**
	 * Same checks as `checkDataRowVector`, but the dataset arrives as one flat row-major vector of
	 * numRows × numColumns cells. A temporary row vector is built from it for `checkRowData`.
	 */
	public void checkDataSingleDataVector(Vector<SDTMVariableASCIIValue> data, int numRows, int numColumns,
			Vector<String> columnNames) {
		this.columnNames = columnNames;
		int percentProgress = 0;
		int percentProgressPrevious = 0;
		int counter = 0;
		if (progressBarFileLoad != null) {
			progressBarFileLoad.setValue(100);
		}
		progressBarValidation.setValue(0);

		// 1. Process single values
		for (int i = 0; i < numRows; i++) {
			percentProgress = (int) Math.round(100.0 * i / numRows);
			if (percentProgress > percentProgressPrevious) {
				progressBarValidation.setValue(percentProgress);
				percentProgressPrevious = percentProgress;
			}
			String usubjid = null;
			String seq = null;
			currentTestCD = null; // reset for each new row...

			Vector<SDTMVariableASCIIValue> rowData = new Vector<SDTMVariableASCIIValue>();
			for (int j = 0; j < numColumns; j++) {
				// `counter` equals i × numColumns + j, walking the flat vector one row at a time.
				SDTMVariableASCIIValue value = data.elementAt(counter);
				String columnName = columnNames.elementAt(j);

				checkSingleDataValue(value, columnName, numColumns);
				rowData.add(value);
				counter++;
			}

			// 2. Check rules across the row
			this.checkRowData(rowData, columnNames, i);
		}

		// The stored counter points at the first cell of the row in the flat vector, so the row's
		// cells are the next numColumns positions.
		if (options.isHighlightLastObservationExposure()) {
			for (LastObservationForSubjectAndTestCode obs : lastObservationForSubjectAndTestCodeVector) {
				int firstCellToMark = obs.getCellCounter();
				int rowNumber = (firstCellToMark / numColumns) + 1;
				boolean hasWarningFlag = obs.isObservationDateTimeIsEqualReferenceDateTime();
				for (int k = 0; k < numColumns; k++) {
					int cellNum = firstCellToMark + k;
					SDTMVariableASCIIValue value = data.elementAt(cellNum);
					value.setBaselineRecord(true);
					if (hasWarningFlag) {
						value.setBaselineWarningRecord(true);
					}
					if (hasWarningFlag) {
						value.addComment("WARNING: Observation on same date as First Treatment with time part unknown");
					} else {
						value.addComment("Last Observation before Treatment");
						value.addComment("First treatment: " + obs.getFirstExposureDateTime());
					}
				}
			}
		}

	}

	/**
	 * Compares a standardized numeric result with the original result converted by a UCUM factor.
	 * The caller has already confirmed that both numbers parse and that both units are valid UCUM
	 * units. Parsing uses `Double`, so non-numeric strings would throw here.
	 */
	public void checkUCUMConversion(SDTMVariableASCIIValue value, String orresValue, String orresuValue,
			String stresnValue, String stresuValue) {
		double orresNumber = (new Double(orresValue)).doubleValue();
		double stresnNumber = (new Double(stresnValue)).doubleValue();
		// special case for [degF]/Cel
		if (orresuValue.equals("[degF]") && stresuValue.equals("Cel")) {
			// Fahrenheit needs an offset as well as a factor. Subtracting 32 first lets a single
			// multiplication finish the conversion: with a factor of 5/9, 212 becomes 180, and 180
			// × 5/9 = 100.
			orresNumber -= 32;
		}
		// With identical units no factor is needed, and the two doubles must be exactly equal;
		// e.g. "5" and "5.0" match, while 5 and 5.01 give a warning.
		if (orresuValue.equals(stresuValue)) {
			if (orresNumber != stresnNumber) {
				value.setErrorWarningMessage("WARNING: -STRESN value does not correspond to -ORRES value");
			}
		} else {

			// Cache key built from both units, e.g. "mg/dL|mmol/L"; the order matters, so the
			// reverse pair is a separate entry.
			String pairOfUnits = orresuValue + "|" + stresuValue;
			double relativeDifference = 0.0;
			double conversionFactor = 0.0;
			// The service is asked only once per unit pair. A zero or negative factor is cached
			// too, so the service is not asked again for that pair.
			if (orresStresnConversionFactorMap.get(pairOfUnits) == null) {
				conversionFactor = ucumService.getConversionFactor(orresuValue, stresuValue);
				relativeDifference = getRelativeDifference(conversionFactor, orresNumber, stresnNumber);
				orresStresnConversionFactorMap.put(pairOfUnits, conversionFactor);
			} else {
				conversionFactor = orresStresnConversionFactorMap.get(pairOfUnits).doubleValue();
				relativeDifference = getRelativeDifference(conversionFactor, orresNumber, stresnNumber);
			}
			// A factor of zero or less is treated as no conversion available, and the value is
			// left without any message.
			if (conversionFactor > 0.0) {
				// Above 0.5% relative difference it is an error, above 0.1% a warning, otherwise
				// only an informational comment. Example: factor 2.54 and ORRES 10 give an
				// expected 25.4; STRESN 25.3 gives (25.3 − 25.4) / 25.3 ≈ −0.40%, which is a
				// warning.
				if (Math.abs(relativeDifference) > 0.005) {
					double differencePercentage = 100 * Math.abs(relativeDifference);
					// The percentage is shown with two decimals, e.g. 0.3953 becomes ".40",
					// because "#" prints no leading zero.
					DecimalFormat df = new DecimalFormat("#.00");
					String diffPercAsString = df.format(differencePercentage);
					double expectedValue = conversionFactor * orresNumber;
					value.setErrorWarningMessage("ERROR: Invalid conversion: expected: " + expectedValue + " - obtained: "
							+ stresnValue + " - relative difference = " + diffPercAsString + "%");
				} else if (Math.abs(relativeDifference) > 0.001) {
					double differencePercentage = 100 * Math.abs(relativeDifference);
					DecimalFormat df = new DecimalFormat("#.00");
					String diffPercAsString = df.format(differencePercentage);
					double expectedValue = conversionFactor * orresNumber;
					value.setErrorWarningMessage("WARNING: Near-invalid conversion: expected: " + expectedValue
							+ " - obtained: " + stresnValue + " - relative difference = " + diffPercAsString + "%");
				} else {
					value.addComment("UCUM conversion expected value = " + (conversionFactor * orresNumber));
				}
			}
		}
	}

	/**
	 * The difference is relative to the obtained value d2, not the expected one. If d2 is 0 and
	 * the expected value is not, the result is infinite and becomes an error. If both are 0, the
	 * result is NaN, fails every threshold test and yields only the comment.
	 */
	private double getRelativeDifference(double conversionFactor, double d1, double d2) {
		double expectedValue = conversionFactor * d1;
		double relativeDifference = (d2 - expectedValue) / d2;
		return relativeDifference;
	}

	// return true if DTC occurs on or before the time part of RFSTDTC
	// or if date of DTC = date of RFSTDTC
	private boolean isBeforeOrOnReferenceDateTime(String dateString, String referenceDateString) {
		// Returns true when the first date/time is on or before the reference. Partial dates
		// shorter than YYYY-MM-DD, and null inputs, always give false, so they can never become
		// last-observation candidates.
		boolean isBeforeOrSameTime = false;
		// 1. verify that dates are well formed (at least YYYY-MM-DD)
		if (dateString == null || referenceDateString == null) {
			return false;
		}
		if ((dateString.trim().length() < 10) || (referenceDateString.trim().length() < 10)) {
			return false;
		}

		// 2. identical dates without time part
		if (dateString.length() == 10 && referenceDateString.length() == 10) {
			// Two bare dates on the same day count as "on" the reference. This is needed because
			// the padding below would otherwise also make them equal; it just returns early.
			if (dateString.equals(referenceDateString)) {
				return true;
			}
		}
		// make DTC and --DTC comparable to full date and time (fill with T23:59:59)
		String addString = "T23:59:59";
		// Missing time parts are filled as the end of the period. "2020-01-05" (10 chars) takes
		// all of "T23:59:59", "2020-01-05T10:30" (16 chars) gets ":59", and "2020-01-05T10" gets
		// ":59:59". A date-only observation therefore counts as late in its day, and compares as
		// after a reference that has an earlier time that day.
		int numMissingChar = 19 - dateString.length();
		if (numMissingChar > 0) {
			dateString += addString.substring(9 - numMissingChar);
		}
		numMissingChar = 19 - referenceDateString.length();
		if (numMissingChar > 0) {
			referenceDateString += addString.substring(9 - numMissingChar);
		}

		// 3. compare DTC to --DTC
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// `SimpleDateFormat` is lenient by default, and `parse(String)` ignores text after the
		// seconds. Out-of-range fields therefore roll over instead of failing, and a suffix such
		// as a time zone is dropped.
		Calendar calendarReferenceDate = GregorianCalendar.getInstance();
		Date referenceDate = null;
		try {
			referenceDate = dateFormat.parse(referenceDateString);
			calendarReferenceDate.setTime(referenceDate);
		} catch (Exception e) {
			logger.error("Reference Date(Time) '" + referenceDateString + "' is not a valid date/time");
			return false;
		}
		Date date = null;
		Calendar calendarDate = GregorianCalendar.getInstance();
		try {
			date = dateFormat.parse(dateString);
			calendarDate.setTime(date);
		} catch (Exception e) {
			logger.error("Date(Time) '" + dateString + "' is not a valid date/time");
			return false;
		}
		// Zero, meaning the same instant after padding, also counts as before-or-on.
		int compare = calendarDate.compareTo(calendarReferenceDate); // negative if date is before
		if (compare <= 0) {
			isBeforeOrSameTime = true;
		}
		return isBeforeOrSameTime;
	}

	/**
	 * Returns the date of the first matching entry. Entries for one subject/test code always share
	 * the same date, because a new date is added only after every older entry for that pair is
	 * removed. Returns null when the pair has not been seen.
	 */
	private String getLastObservationDateForTestCode(String usubjid, String testCD) {
		String lastObservationDateTime = null;
		for (LastObservationForSubjectAndTestCode obs : lastObservationForSubjectAndTestCodeVector) {
			if (obs.getUsubjid().equals(usubjid) && obs.getTestCode().equals(testCD)) {
				lastObservationDateTime = obs.getObservationDateTime();
				break;
			}
		}
		return lastObservationDateTime;
	}

	/**
	 * 
	 * @param value
	 * @return true if datatype error
	 */
	private boolean hasDataTypeError(SDTMVariableASCIIValue value) {
		// A missing definition or an empty value is never a datatype error, so blank cells are
		// left to the required-value check.
		boolean hasDataTypeError = false;

		CDISCVariableDefinition def = value.getSdtmVariableDefinition();
		if (def != null && value != null && value.toString() != null) {
			// do not check empty values
			if (value.toString().length() < 1) {
				return false;
			}
		} else
			return false;

		int intValue = 0;
		float floatValue = 0;
		String dataType = def.getDataType();
		// Integers may not contain ".", so "3.0" fails. `Integer` parsing also rejects values
		// beyond the int range, such as "3000000000".
		if (dataType != null && dataType.equals("integer")) {
			if (value.toString().contains(".")) {
				return true;
			}
			try {
				intValue = (new Integer(value.toString())).intValue();
			} catch (Exception e) {
				hasDataTypeError = true;
			}
		} else if (dataType != null && dataType.equals("float")) {
			// `Float` parsing accepts forms such as "1e3", "NaN" and "Infinity", so these pass as
			// valid floats.
			try {
				floatValue = (new Float(value.toString())).floatValue();
			} catch (Exception e) {
				hasDataTypeError = true;
			}
		} else if (dataType != null && dataType.equals("date")) {
			// Date values are accepted only as YYYY (4 chars), YYYY-MM (7) or YYYY-MM-DD (10); any
			// other length is an error.
			if (value != null && value.toString().length() > 10) {
				// DATE has more than 10 chars
				return true;
			} else if (value.toString().length() == 7) {
				// For YYYY-MM the fifth character must be '-', and both parts must be numbers with
				// a month of 1 to 12. E.g. "2020-13" fails on the month range, and "2020/05" fails
				// on the separator.
				if (value.toString().charAt(4) != '-') {
					return true;
				}
				String yearString = value.toString().substring(0, 4);
				String monthString = value.toString().substring(5);
				int year = -1;
				int month = -1;
				try {
					year = (new Integer(yearString)).intValue();
					month = (new Integer(monthString)).intValue();
				} catch (Exception e) {
					return true;
				}
				if (month < 1 || month > 12) {
					return true;
				}
			} else if (value.toString().length() == 4) {
				try {
					intValue = (new Integer(value.toString())).intValue();
				} catch (Exception e) {
					return true;
				}

			} else if (value.toString().length() == 10) {
				// check format
				if (!isValidDate(value.toString())) {
					// Full dates go through the strict parse, so a well-shaped but impossible date
					// such as "2021-02-30" is an error.
					return true;
				}
			} else {
				// only 4, 7 or 10 characters are allowed
				return true;
			}
		}
		return hasDataTypeError;
	}

	/**
	 * Runs the cross-column rules for one row. The order of columns matters: `currentTestCD`,
	 * `currentOrresValue` and `usubjid` are filled as columns are passed, so a check on a later
	 * column only sees values from columns to its left. Each block below runs only when its option
	 * is switched on.
	 */
	private void checkRowData(Vector<SDTMVariableASCIIValue> rowData, Vector<String> columnNames, int rowNumber) {
		int numColumns = columnNames.size();
		currentTestCD = null; // reset
		currentTestCDCodeList = null; // reset
		currentOrresValue = null; // reset
		currentDateTimeOfCollection = null; // reset
		// find column corresponding to --ORRES (to check --STAT)
		int columnOrres = -1;
		int columnStat = -1;
		int columnReasNd = -1;
		String columnOrresName = null;
		String columnStatName = null;
		String columnReasNdName = null;

		// identify ORRES, STAT, REASND columns for this row
		for (int k = 0; k < numColumns; k++) {
			String columnNameTest = columnNames.elementAt(k);
			// test ORRES
			if (columnNameTest.endsWith("ORRES") && columnNameTest.length() == 7) {
				columnOrres = k;
				columnOrresName = columnNameTest;
			}
			// test STAT
			if (columnNameTest.endsWith("STAT") && columnNameTest.length() == 6) {
				columnStat = k;
				columnStatName = columnNameTest;
			}
			// test REASND
			if (columnNameTest.endsWith("REASND") && columnNameTest.length() == 8) {
				columnReasNd = k;
				columnReasNdName = columnNameTest;
			}
		}

		String usubjid = null;
		String seq = null;

		for (int j = 0; j < numColumns; j++) {
			SDTMVariableASCIIValue value = rowData.elementAt(j);
			String columnName = columnNames.elementAt(j);

			// USUBJID and SEQ (for duplicate combination checking)
			if (columnName.equals("USUBJID")) {
				usubjid = value.toString();
			}
			// A length of 5 means a two-letter domain plus SEQ, e.g. "LBSEQ".
			if (columnName.endsWith("SEQ") && columnName.length() == 5) {
				seq = value.toString();
			}

			// testcd
			if (columnName.endsWith("TESTCD")) {
				currentTestCD = value.toString();
				currentTestCDCodeList = columnName;
				if (currentTestCDCodeList == null) {
					currentTestCDCodeList = value.getSdtmVariableDefinition().getDatasetName() + "TESTCD";
				}
			} else if (columnName.endsWith("ORRES") && columnName.length() == 7) {
				// orres
				currentOrresValue = value.toString();
			}

			// check values against reference ranges
			if (options.isCheckValuesAgainstReferenceRanges() && value.getErrorWarningMessage() == null  // no check if this value has already been checked otherwise
					&& columnName.endsWith("STRESN") && value != null && value.toString() != null && value.toString().length() > 0) {
				// attention value out of normal range
				String stresnString = value.toString();
				// find STNRLO
				String strnloString = null;
				// STNRLO and STNRHI are looked for only to the right of the STRESN column, and an
				// empty bound counts as absent. Example: STRESN 5.2 with bounds 3.5–5.0 gets the
				// attention message; a missing bound skips the check.
				for (int k = j + 1; k < numColumns; k++) {
					if (columnNames.elementAt(k).endsWith("STNRLO")) {
						strnloString = rowData.elementAt(k).toString();
						if (strnloString != null && strnloString.length() < 1) {
							strnloString = null;
						}
						break;
					}
				}
				// find STNRHI
				String strnhiString = null;
				for (int k = j + 1; k < numColumns; k++) {
					if (columnNames.elementAt(k).endsWith("STNRHI")) {
						strnhiString = rowData.elementAt(k).toString();
						if (strnhiString != null && strnhiString.length() < 1) {
							strnhiString = null;
						}
						break;
					}
				}
				if (stresnString != null && strnloString != null && strnhiString != null) {
					try {
						double stresn = (new Double(stresnString)).doubleValue();
						double strnlo = (new Double(strnloString)).doubleValue();
						double strnhi = (new Double(strnhiString)).doubleValue();

						if ((stresn < strnlo) || (stresn > strnhi)) {
							value.setErrorWarningMessage("ATTENTION: value is out of normal range");
						}
					} catch (Exception e) {
						// Any bound or result that does not parse as a double is only logged; the
						// cell gets no message.
						logger.error("check on STRESN - integer error - values = " + stresnString + " - " + strnloString
								+ " - " + strnhiString);
					}

				}
			}

			//testing --STRESC and --RESN
			if (options.isCheckSTRESNSTRESCRelationship() && columnName.endsWith("STRESC") && value != null
					&& value.toString() != null && value.toString().trim().length() > 0) {
				// STRESC values must be the string representation of STRESN if it exists
				String strescString = value.toString();
				// Only a numeric STRESC is compared, and only with the first STRESN column to its
				// right. The values are compared as doubles, so "1" and "1.0" agree. A non-numeric
				// STRESN next to a numeric STRESC is marked on the STRESN cell.
				String strescColumnName = columnName;
				if (isNumber(strescString)) { // test numbers only
					String stresnString = null;
					SDTMVariableASCIIValue stresnValue = null;
					String stresnColumnName = null;
					for (int k = j + 1; k < numColumns; k++) {
						// find STRESN
						if (columnNames.elementAt(k).endsWith("STRESN")) {
							stresnValue = rowData.elementAt(k);
							stresnColumnName = columnNames.elementAt(k);
							break;
						}
					}
					if (stresnValue != null) {
						stresnString = stresnValue.toString();
						if (stresnString != null && stresnString.trim().length() > 0) {
							if (isNumber(stresnString)) {
								try {
									double rescAsDouble = (new Double(strescString)).doubleValue();
									double resnAsDouble = (new Double(stresnString)).doubleValue();
									if (rescAsDouble != resnAsDouble) {
										stresnValue.setErrorWarningMessage("ERROR: Numeric value of " + stresnColumnName + " does not correspond to numeric value of " + strescColumnName);
									}
								} catch (Exception e) {
									logger.error("Error transform --RESC/--RESN to double value - --STRESC=" + strescString + " - --STRESN=" + stresnString);
								}
							} else {
								stresnValue.setErrorWarningMessage("ERROR: value must be numeric");
							}

						}
					}
				}
			}
			
			//--STAT
			if (options.isCheckStatOrresRelationship() && columnName.endsWith("STAT") && columnName.length() == 6) {
				// --ORRES must be null if --STAT is NOT DONE
				if (value != null && value.toString() != null && value.toString().equals("NOT DONE") && columnOrres != -1) {
					// When STAT is exactly "NOT DONE" while the ORRES cell has non-blank text,
					// both cells receive an error naming the other column.
					SDTMVariableASCIIValue orresValue = rowData.elementAt(columnOrres);
					if(orresValue != null && orresValue.toString() != null && orresValue.toString().trim().length() > 0) {
						value.setErrorWarningMessage("ERROR: " + columnName + " must be null as " + columnOrresName + " is populated");
						orresValue.setErrorWarningMessage("ERROR: " + columnOrresName + " must be null as " + columnName + " is 'NOT DONE'");
					}
				}
			}
			
			// check age with birthday data
			if (columnName.equals("AGE") && options.isCheckAgeFromBirthday()) {
				// If AGE does not parse, age stays −1 and the comparison is skipped. RFSTDTC and
				// BRTHDTC are searched across the whole row, and the scan stops once both are
				// found.
				if (value != null && value.toString() != null && value.toString().length() > 0) {
					String ageString = rowData.elementAt(j).toString();
					int age = -1;
					try {
						age = (new Integer(ageString)).intValue();
					} catch (Exception e) {
						logger.error("Invalid Age: " + ageString);
					}
					// find RFSTDTC and BRTHDTC in this row
					String rfstdtc = null;
					String brthdtc = null;
					for (int k = 0; k < numColumns; k++) {
						if (columnNames.elementAt(k).equals("RFSTDTC")) {
							rfstdtc = rowData.elementAt(k).toString();
							if (rfstdtc != null && rfstdtc.length() < 1) {
								rfstdtc = null;
							}
						} else if (columnNames.elementAt(k).equals("BRTHDTC")) {
							brthdtc = rowData.elementAt(k).toString();
							if (brthdtc != null && brthdtc.length() < 1) {
								brthdtc = null;
							}
						}
						if (brthdtc != null && rfstdtc != null) {
							break;
						}
					}

					// compute age
					if (age > -1 && brthdtc != null && rfstdtc != null) {
						if (brthdtc.length() > 8) {
							brthdtc = brthdtc.substring(0, 10);
						}
						// Dates longer than 8 chars are cut to YYYY-MM-DD, e.g. "1980-06-15T08:00"
						// becomes "1980-06-15". Partial dates such as "1980-06" keep their length
						// and fail the 10-char test that follows.
						if (rfstdtc.length() > 8) {
							rfstdtc = rfstdtc.substring(0, 10);
						}
						int ageCalculated = -1;
						if (brthdtc.length() == 10 && rfstdtc.length() == 10) {

							// A calculated age of −1 or lower is treated as no result, and no
							// warning is raised.
							AgeCalculator a = new AgeCalculator(brthdtc, rfstdtc);
							ageCalculated = a.getAge();

							if (ageCalculated > -1) {
								if (ageCalculated != age) {
									value.setErrorWarningMessage("WARNING: calculated age = " + ageCalculated
											+ " - listed age = " + age);
								}
							}
						}
					}
				}
			}

			// check values against CDISC SDTM valid units
			if (options.isUseUNITWebServices() 
				&& (columnName.equals("VSORRESU") || columnName.equals("VSSTRESU"))
				&& currentTestCD != null 
				&& value != null && value.toString() != null) {
				// Only VS units are checked, and only when a TESTCD column preceded them in the
				// row. Answers are cached per [test code, unit]. Lookups with a fresh
				// `Arrays.asList` find the stored unmodifiable list because list equality and hash
				// codes depend only on the elements.
				String unit = value.toString();
				// isValidUnitForTESTCD is already in UnitTestCDMap ?
				String isValidUnitForTESTCD = unitTestCDMap.get(Arrays.asList(new String[] { currentTestCD, unit }));
				if (isValidUnitForTESTCD == null) {
					// call CDISC Web Service to see if UNIT is a valid unit for TEST
					isValidUnitForTESTCD = service.isValidCDISCUnit(currentTestCD, unit);
					unitTestCDMap.put(
							Collections.unmodifiableList(Arrays.asList(new String[] { currentTestCD, unit })),
							isValidUnitForTESTCD);
					logger.debug("Web Service result: UNIT = '" + unit + "' is a valid unit for TESTCD = '"
							+ currentTestCD + "' = " + isValidUnitForTESTCD);
				}
				// The service answer is a string. Only the exact text "false" raises the warning,
				// so any other answer lets the unit pass.
				if (isValidUnitForTESTCD.equals("false")) {
					// UNIT is not a valid UNIT for TESTCD: not valid
					value.setErrorWarningMessage(
							"WARNING: unit '" + unit + "' is not a valid UNIT for Test Code '" + currentTestCD + "'");
				}
			}

			// check values against CDISC SDTM valid VSPOS
			if (options.isUseVSPOSWebServices() && columnName.equals("VSPOS") && currentTestCD != null && value != null
					&& value.toString() != null) {
				// Same caching scheme as the unit check, keyed by [VSTESTCD, VSPOS]; only the
				// answer "false" produces a warning.
				String vspos = value.toString();
				// isValid VSPOS is already in vsposTestCDMap ?
				String isValidVSPOS = vsposTestCDMap.get(Arrays.asList(new String[] { currentTestCD, vspos }));
				if (isValidVSPOS == null) {
					// call CDISC Web Service to see if VSPOS is a valid VSPOS
					// for VSTESTCD
					isValidVSPOS = service.isValidVSPos(currentTestCD, vspos);
					vsposTestCDMap.put(Collections.unmodifiableList(Arrays.asList(new String[] { currentTestCD, vspos })),
							isValidVSPOS);
					logger.debug("Web Service result: VSPOS = '" + vspos + "' is a valid VSPOS for VSTESTCD = '"
							+ currentTestCD + "' = " + isValidVSPOS);
				}
				if (isValidVSPOS.equals("false")) {
					// VSPOS is not a valid VSPOS for VSTESTCD: not valid
					value.setErrorWarningMessage(
							"WARNING: VSPOS '" + vspos + "' is not valid VSPOS value for Test Code '" + currentTestCD + "'");
				}
			}

			// check values against CDISC SDTM valid STRESC values
			if (options.isUseSTRESCWebServices() && (columnName.equals("EGSTRESC") || columnName.equals("RSSTRESC") || columnName.equals("CVFARS"))) {
				// This block does not test the value or the current test code for null or empty.
				// Blank results are therefore also sent to the service and cached under their own
				// key.
				String stresc = value.toString();
				// isValidStresc is already in strecTestCDMap ?
				String isValidStresc = strecTestCDMap.get(Arrays.asList(new String[] { currentTestCD, stresc }));
				if (isValidStresc == null) {
					// call CDISC Web Service to see if value is a valid STRESC
					// for currentTestCD
					isValidStresc = service.isValidSTRESC(currentTestCD, stresc);
					strecTestCDMap.put(Collections.unmodifiableList(Arrays.asList(new String[] { currentTestCD, stresc })), isValidStresc);
					logger.debug("Web Service result: '" + stresc + "' is a valid standardized result for TESTCD = '" + currentTestCD + "' = " + isValidStresc);
				}
				if (isValidStresc.equals("false")) {
					// stresc value is not valid: not valid
					value.setErrorWarningMessage("WARNING: '" + stresc + "' is not valid standardized value for Test Code '" + currentTestCD + "'");
				}
			}

			// check --TESTCD/--TEST
			if (options.isUseCDISCCTWebServicesTestName4TestCode() && columnName.endsWith("TEST")
					&& currentTestCD != null) {
				// Any column ending in TEST (e.g. "LBTEST") is compared with the name the service
				// gives for the current test code. `containsKey` is used so that a null answer is
				// cached too, and the service is called only once per test code. The cache is
				// keyed by test code alone.
				String testName = value.toString();
				boolean isAlreadyPresent = testCDTestNameMap.containsKey(currentTestCD);
				String testNameExpected = testCDTestNameMap.get(currentTestCD); // memory 
				if (!isAlreadyPresent) {
					testNameExpected = service.getTestNameFromTestCode(currentTestCD, currentTestCDCodeList);
					testCDTestNameMap.put(currentTestCD, testNameExpected); // memory
				}
				if (testNameExpected != null && testName != null) { // if testNameExpected is null: testcd not in CT or web service failed
					if (!testName.equals(testNameExpected)) {
						value.setErrorWarningMessage("WARNING: Expected Test Name is '" + testNameExpected + "'");
					}
				}
			}

			// Check ORRES <=> STRESN units conversion
			if (options.isUseNLMUCUMConversionValidation() && columnName.endsWith("STRESN") && value != null
					&& value.toString() != null) {
				// A blank STRESN is skipped; a non-blank one that is not a number is an error even
				// before units are considered. ORRES, ORRESU and STRESU are taken from anywhere in
				// the row, and the last matching column wins.
				String stresnValue = value.toString();
				if (stresnValue.trim().length() != 0) { // empty value
					// STRESN MUST be a number
					if (isNumber(stresnValue)) {
						String orresValue = null;
						String orresuValue = null;
						String stresuValue = null;
						for (int k = 0; k < columnNames.size(); k++) {
							// find ORRES value
							if (columnNames.elementAt(k).endsWith("ORRES")) {
								orresValue = rowData.elementAt(k).toString();
							}
							// find ORRESU value
							else if (columnNames.elementAt(k).endsWith("ORRESU")) {
								orresuValue = rowData.elementAt(k).toString();
							}
							// find STRESU value
							else if (columnNames.elementAt(k).endsWith("STRESU")) {
								stresuValue = rowData.elementAt(k).toString();
							}
						}
						// check conversion calculation
						if (orresValue != null && orresuValue != null && stresuValue != null) {
							if (isNumber(orresValue)) {
								Boolean isValidUCUMUnitORRESUBoolean = null;
								// UCUM validity is cached per unit string, shared by ORRESU and
								// STRESU values, so "mg" is checked with the service once
								// whichever column it came from.
								isValidUCUMUnitORRESUBoolean = validUCUMUnitMap.get(orresuValue);
								if (validUCUMUnitMap.get(orresuValue) == null) {
									isValidUCUMUnitORRESUBoolean = new Boolean(ucumService.isValidUCUMUnit(orresuValue));
									validUCUMUnitMap.put(orresuValue, isValidUCUMUnitORRESUBoolean);
									logger.debug("ORRESU unit = " + orresuValue + " valid from NLM = "
											+ isValidUCUMUnitORRESUBoolean);
								}
								boolean valid1 = isValidUCUMUnitORRESUBoolean.booleanValue();

								Boolean isValidUCUMUnitSTRESUBoolean = null;
								isValidUCUMUnitSTRESUBoolean = validUCUMUnitMap.get(stresuValue);
								if (validUCUMUnitMap.get(stresuValue) == null) {
									isValidUCUMUnitSTRESUBoolean = new Boolean(ucumService.isValidUCUMUnit(stresuValue));
									validUCUMUnitMap.put(stresuValue, isValidUCUMUnitSTRESUBoolean);
									logger.debug("STRESU unit = " + stresuValue + " valid from NLM = "
											+ isValidUCUMUnitSTRESUBoolean);
								}
								boolean valid2 = isValidUCUMUnitSTRESUBoolean.booleanValue();

								// A conversion is checked only when ORRES is numeric and both
								// units are known UCUM units; otherwise the cell gets no
								// conversion message.
								if (valid1 && valid2) {
									checkUCUMConversion(value, orresValue, orresuValue, stresnValue, stresuValue);
								}
							}
						}
					} else {
						// not a double value: ERROR
						value.setErrorWarningMessage("ERROR: " + stresnValue + " is not a numeric value");
					}
				}
			}

			// check *DY = *DTC - DM-RFSTDTC
			if (options.isCheckDYValues() && columnName.endsWith("DY") && value != null && value.toString() != null) {
				// The date column name is built from the text before the first "DY", e.g. "LBDY"
				// gives "LBDTC" and "LBENDY" gives "LBENDTC". If no such column exists, the DY
				// value is not checked.
				String dtcName = columnName.substring(0, columnName.indexOf("DY")) + "DTC";
				int dtcColumn = -1;
				String dtcColumnName = null;
				for (int k = 0; k < columnNames.size(); k++) {
					if (columnNames.elementAt(k).equals(dtcName)) {
						dtcColumn = k;
						dtcColumnName = dtcName;
						break;
					}
				}
				if (dtcColumn > -1) {

					String dyString = value.toString();
					String dtcString = null;
					SDTMVariableASCIIValue dtcVal = rowData.elementAt(dtcColumn);
					if (dtcVal != null) {
						dtcString = dtcVal.toString();
					}
					// `usubjid` is only set if the USUBJID column comes before the DY column.
					// Otherwise the lookup gets null, finds no subject and skips the check.
					String rfstdtcString = getRFSTDTC(usubjid); // DM.RFSTDTC
					int dy = -99999999;
					try {
						dy = (new Integer(dyString)).intValue();
					} catch (Exception e) {
						logger.error("columnName " + dyString + " is not a valid integer");
					}
					if (dtcString != null && dtcString.length() > 9) {
						if (rfstdtcString != null && rfstdtcString.length() > 9) {
							// only YYYY-MM-DD
							dtcString = dtcString.substring(0, 10);
							rfstdtcString = rfstdtcString.substring(0, 10);
							// calculate days between
							Integer numDaysDifInteger = daysBetween(dtcString, rfstdtcString);
							if (numDaysDifInteger != null) {
								int numDaysDif = numDaysDifInteger.intValue();
								// no day 0: days on or after the reference date start at 1
								if (numDaysDif > -1) {
									// Example with RFSTDTC 2020-01-10: an observation on
									// 2020-01-10 gives 0, so DY is 1; on 2020-01-12 it gives 2, so
									// DY is 3; on 2020-01-09 it gives −1 and stays −1.
									numDaysDif++;
								}
								if (numDaysDif != dy) {
									value.setErrorWarningMessage("ERROR: Invalid DY value: " + numDaysDif
											+ " was calculated from " + dtcColumnName + " and DM-RFSTDTC");
								}
							}
						}

					}

				}
			}

			// last observation before exposure
			if (options.isHighlightLastObservationExposure()) {
				// Only a five-character DTC column such as "LBDTC" is used, and only when the
				// dataset has an ORRES column. ORRES must come before this column in the row,
				// because `currentOrresValue` is null until it has been passed.
				if (columnName.endsWith("DTC") && columnName.length() == 5 && columnOrres > -1) {
					// row counter useful only for a Dataset sorted into right
					// order (USUBJID, --DTC, --TESTCD) at start
					int cellCounter = rowNumber * numColumns;
					currentDateTimeOfCollection = value.toString();
					if (usubjid != null && currentOrresValue != null && currentDateTimeOfCollection != null) {
						// A subject without a first-exposure date gets null here, and the
						// comparison below then returns false, so none of that subject's rows are
						// recorded.
						String rfxstdtcString = getFirstDateOfExposureForSubject(usubjid); // DM.RFXSTDTC or real first exposure
						// is current --ORRES the last observation for this
						// subject/testcode before exposure ?
						String lastObservationDateForTestCode = getLastObservationDateForTestCode(usubjid,
								currentTestCD);
						// Cases: the first pre-exposure row for a subject/test code is recorded. A
						// later row with the same date is added alongside it as a tie. A row with
						// a later date that is still before exposure replaces all entries for the
						// pair. Rows with earlier dates change nothing.
						if (lastObservationDateForTestCode == null) {
							// (there was no result for this subject/TESTCD)
							if (isBeforeOrOnReferenceDateTime(currentDateTimeOfCollection, rfxstdtcString)) {
								// most recent observation known yet
								LastObservationForSubjectAndTestCode obs = new LastObservationForSubjectAndTestCode(
										usubjid, currentTestCD, currentDateTimeOfCollection, cellCounter);
								// A date-only observation whose date equals the first exposure
								// date is flagged. It is reached mainly when the exposure value is
								// also date-only, because padding puts a date-only observation at
								// 23:59:59 on that day.
								if (currentDateTimeOfCollection.length() < 11) {
									// only date compared
									if (currentDateTimeOfCollection.substring(0, 10)
											.equals(rfxstdtcString.substring(0, 10))) {
										obs.setObservationDateTimeIsEqualReferenceDateTime(true);
									}
								}
								obs.setFirstExposureDateTime(rfxstdtcString);
								lastObservationForSubjectAndTestCodeVector.add(obs);
							}
						} else {
							if (isBeforeOrOnReferenceDateTime(currentDateTimeOfCollection, rfxstdtcString)) {
								if (lastObservationDateForTestCode.equals(currentDateTimeOfCollection)) {
									// add only if current observation = last
									// observation found BEFORE
									int cellcounter = rowNumber * numColumns;
									LastObservationForSubjectAndTestCode obs = new LastObservationForSubjectAndTestCode(
											usubjid, currentTestCD, currentDateTimeOfCollection, cellcounter);
									if (currentDateTimeOfCollection.length() < 11) {
										// only date compared
										if (currentDateTimeOfCollection.substring(0, 10)
												.equals(rfxstdtcString.substring(0, 10))) {
											obs.setObservationDateTimeIsEqualReferenceDateTime(true);
										}
									}
									obs.setFirstExposureDateTime(rfxstdtcString);
									lastObservationForSubjectAndTestCodeVector.add(obs);
								} else {
									// is last observation found BEFORE on or
									// before the current observation ?
									if (isBeforeOrOnReferenceDateTime(lastObservationDateForTestCode,
											currentDateTimeOfCollection)) {
										// update ... delete old and add
										// new
										Iterator<LastObservationForSubjectAndTestCode> iter = lastObservationForSubjectAndTestCodeVector
												.iterator();
										// Removal goes through the iterator, because removing from
										// the vector while looping over it with for-each would
										// throw `ConcurrentModificationException`.
										while (iter.hasNext()) {
											LastObservationForSubjectAndTestCode obs = iter.next();
											if (obs.getUsubjid().equals(usubjid) && obs.getTestCode().equals(currentTestCD)) {
												iter.remove();
											}
										}
										// add the new one
										LastObservationForSubjectAndTestCode obs = new LastObservationForSubjectAndTestCode(
												usubjid, currentTestCD, currentDateTimeOfCollection, cellCounter);
										if (currentDateTimeOfCollection.length() < 11) {
											// only date compared
											if (currentDateTimeOfCollection.substring(0, 10)
													.equals(rfxstdtcString.substring(0, 10))) {
												obs.setObservationDateTimeIsEqualReferenceDateTime(true);
											}
										}
										obs.setFirstExposureDateTime(rfxstdtcString);
										lastObservationForSubjectAndTestCodeVector.add(obs);
									}

								}
							}
						}
					}
				}
			}
		}

		// (A) combination USUBJID/SEQ MUST be unique
		if (options.isCheckUsubjidSequenceCombination() && usubjid != null && seq != null) {
			// The pair is stored even when it is a duplicate, and only the current row's cells are
			// marked; the earlier row keeps no message.
			UsubjidSequenceNumber combination = new UsubjidSequenceNumber(usubjid, seq);
			// compare to all older ones...
			boolean isDuplicateCombination = false;
			for (UsubjidSequenceNumber olderCombination : usubjidSeqVector) {
				if (combination.isDuplicateCombination(olderCombination)) {
					isDuplicateCombination = true;
					logger.error("Duplicate USUBJID/SEQ combination: " + usubjid + " - " + seq);
					break;
				}
			}
			if (isDuplicateCombination) {
				// mark both cells with ERROR
				for (int kk = 2; kk < 4; kk++) {
					SDTMVariableASCIIValue testValue = rowData.elementAt(kk);
					if (testValue.getSdtmVariableDefinition().getName().endsWith("USUBJID")
							|| testValue.getSdtmVariableDefinition().getName().endsWith("SEQ")) {
						testValue.setErrorWarningMessage("ERROR: duplicate USUBJID-SEQ combination");
					}
				}
			}
			usubjidSeqVector.add(combination);
		}
	}

	/**
	 * Runs the checks that need only one cell. It also records the current TESTCD and ORRES
	 * values, so the caller must pass a row's cells left to right. Returns whether an error or
	 * warning was set.
	 */
	private boolean checkSingleDataValue(SDTMVariableASCIIValue value, String columnName, int numColumns) {
		boolean hasErrors = false;
		boolean hasWarnings = false;
		boolean hasAttentions = false;
		if (columnName.endsWith("TESTCD")) {
			currentTestCD = value.toString();
			currentTestCDCodeList = columnName;
			if (currentTestCDCodeList == null) {
				currentTestCDCodeList = value.getSdtmVariableDefinition().getDatasetName() + "TESTCD";
			}
		} else if (columnName.endsWith("ORRES") && columnName.length() == 7) {
			// ORRES
			currentOrresValue = value.toString();
		}

		// 1. check required/expected variables
		if (value == null || value.toString() == null || value.toString().length() < 1) {
			// A blank value is an error only when its definition marks it mandatory and it is a
			// standard variable; values without a definition are not checked.
			if (value.getSdtmVariableDefinition() != null) {
				// required variable or not required?
				if (value.getSdtmVariableDefinition().isMandatory()) {
					// ignore Required checks if non-standard variable
					if (!value.getSdtmVariableDefinition().isNonStandardVariable()) {
						value.setErrorWarningMessage("ERROR: Required or expected variable value");
						hasErrors = true;
					}
				}
			}
		}

		// 2. CHECK DATATYPE CORRECTNESS
		if (options.isCheckDataTypeCorrectness() && hasDataTypeError(value)) {
			// When a 10-character date has the YYYY-MM-DD shape with digits but still fails, a
			// second message replaces the generic one, e.g. "2021-02-30" is reported as a
			// non-existent date.
			value.setErrorWarningMessage("WARNING: Invalid Datatype - " + value.getSdtmVariableDefinition().getDataType() + " expected");
			if(value.getSdtmVariableDefinition().getDataType().equals("date") && value.toString().length() == 10) {
				// correct format but not a valid date
				if(isCorrectlyFormattedDate(value.toString())) {
					value.setErrorWarningMessage("WARNING: Non-existent date");
				}
			}
			hasErrors = true;
		}

		// 2b. CHECK VALUES AGAINST CODELIST ITEMS
		// after data type correctness check
		if(options.isCheckValueAgainstCodeList()) {
			// Only values whose codelist is defined in the define file (not external) are checked.
			// The match is exact and case-sensitive, so "male" fails against "MALE". An empty or
			// missing item list is only logged.
			if(value.toString() != null && value.toString().length() > 0 && value.getSdtmVariableDefinition().isHasCodeList() && !value.getSdtmVariableDefinition().isHasExternalCodeList()) {
				Vector<CodeListItem> codeListItems = value.getSdtmVariableDefinition().getCodeListItems();
				if(codeListItems != null && codeListItems.size() > 0) {
					Vector<String> enumeratedValues = new Vector<String>();
					for(CodeListItem item : codeListItems) {
						enumeratedValues.add(item.getCodeListItemValue());
					}
					if(enumeratedValues != null && enumeratedValues.size() > 0) {
						boolean isInCodeList = false;
						for(String en : enumeratedValues) {
							if(en.equals(value.toString())) {
								isInCodeList = true;
								break;
							}
						}
						if(!isInCodeList) {
							value.setErrorWarningMessage("ERROR: Value " + value.toString() + " is not in codelist [" + value.getSdtmVariableDefinition().getAssociatedCodeList() + "]");
							hasErrors = true;
						}
					}
				} else {
					logger.warn("Warning: CodeList [" + value.getSdtmVariableDefinition().getAssociatedCodeList() + "] was never defined or is empty");
				}
			}
		}
		
		// 3. check DEFINE and dataset are consistent: USUBJID id present in
		// DM for all other datasets (options checked)
		if (columnName.endsWith("USUBJID")) {
			// The DM-like dataset is DM for SDTM and SEND, and ADSL for ADaM; its USUBJIDs are
			// recorded, and optionally checked for duplicates.
			String usubjid = value.toString();
			if (datasetName != null
					&& (((options.getSelectedStandard().equals("SDTM") || options.getSelectedStandard().equals("SEND"))
							&& datasetName.equals("DM")) || (options.getSelectedStandard().equals("ADaM") && datasetName.equals("ADSL")))) {
				if (usubjid != null && usubjid.trim().length() > 0) {
					usubjidVectorDMADSL.add(usubjid);
					if (options.isCheckUniqueUsubjidInDM()) {
						// only one same USUBJID max in DM or ADSL
						boolean isDuplicateUsubjId = false;
						// skip the last element, which is the value just added
						for (int k = 0; k < usubjidVectorDMADSL.size() - 1; k++) {
							String usubjIdOld = usubjidVectorDMADSL.elementAt(k);
							if (usubjid.equals(usubjIdOld)) {
								isDuplicateUsubjId = true;
								break;
							}
						}
						if (isDuplicateUsubjId) {
							String domain = "DM";
							if(options.getSelectedStandard().equals("ADaM")) {
								domain = "ADSL";
							}
							value.setErrorWarningMessage("ERROR: Duplicate USUBJID in " + domain + " dataset");
							hasErrors = true;
						}
					}
				}
			} else if (!datasetName.equals("DM") && !datasetName.equals("ADSL") && options.isCheckUsubjidVersusDM()) {
				// The membership test runs only when DM/ADSL USUBJIDs have been collected. If DM
				// was never checked or supplied through the setter, every USUBJID passes.
				if (usubjidVectorDMADSL != null && usubjidVectorDMADSL.size() > 0 && usubjid != null && usubjid.trim().length() > 0) {
					boolean isRegisteredUsubjid = false;
					for (String us : usubjidVectorDMADSL) {
						if (us.equals(usubjid)) {
							isRegisteredUsubjid = true;
							break;
						}
					}
					if (!isRegisteredUsubjid) {
						value.setErrorWarningMessage("ERROR: USUBJID not present in DM dataset");
						hasErrors = true;
					}
				}
			}
		}

		// VISITNUM (without decimal part) must be present in TV
		if (columnName.equals("VISITNUM") && !datasetName.equals("TV") && options.isCheckVisitVisitNum()
				&& options.getVisitNumVisitNameHashMap() != null && !options.getVisitNumVisitNameHashMap().isEmpty()) {
			// Only whole visit numbers are looked up, so "3.1" (an unplanned visit) is skipped
			// while "3" must be a key of the TV visit map. The check is off for TV itself and when
			// the map is empty.
			String visitNum = value.toString();
			if (!visitNum.contains(".")) {
				// visit num is from TV?
				if (options.getVisitNumVisitNameHashMap().get(visitNum) == null) {
					value.setErrorWarningMessage("WARNING: VISITNUM is not present in TV dataset");
					hasErrors = true;
				}
			}
		}

		if (columnName.endsWith("SEQ")) {
			value.toString();
		}

		// 4. check that USUBJID is not null (except in RELREC)
		if (!hasErrors && !datasetName.equals("RELREC") && columnName.endsWith("USUBJID")
				&& (value == null || value.toString() == null || value.toString().length() < 1)) {
			// Skipped when an earlier check already set an error on this cell, so the first
			// message is not replaced.
			value.setErrorWarningMessage("ERROR: Required Variable");
		}

		return hasErrors;
	}

	// RFSTDTC column
	private String getRFSTDTC(String usubjid) {
		// Returns null, and logs it, either when no subject information is loaded or when this
		// USUBJID (including a null one) has no entry.
		if (subjectInformationHashMap != null && subjectInformationHashMap.size() != 0) {
			SubjectInformation si = subjectInformationHashMap.get(usubjid);
			if (si != null) {
				return si.getRfstdtc();
			} else {
				logger.warn("No RFSTDTC found for subject = " + usubjid);
				return null;
			}
		} else {
			logger.warn("SubjectInformationHashMap is missing or empty");
			return null;
		}
	}

	// RFXSTDTC column
	private String getFirstDateOfExposureForSubject(String usubjid) {
		// The option chooses between the RFXSTDTC value and the first exposure date held
		// separately in the subject information. A subject without an entry gives null.
		if (subjectInformationHashMap == null || subjectInformationHashMap.size() == 0) {
			logger.warn("HashMap with subject information does not exist or is empty");
			return null;
		} else {
			SubjectInformation si = subjectInformationHashMap.get(usubjid);
			if (si != null) {
				if (options.isTrustRFXENDTC()) {
					return si.getRfxstdtc();
				} else {
					return si.getRealFirstExposureDateTime();
				}
			} else {
				return null;
			}
		}
	}

	private boolean isValidDate(String inDate) {
		if (inDate == null) {
			return false;
		}
		// Lenient parsing is switched off, so "2021-02-30" fails instead of rolling to 2021-03-02.
		// The trimmed length must equal the pattern length of 10.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (inDate.trim().length() != dateFormat.toPattern().length()) {
			return false;
		}
		dateFormat.setLenient(false);
		try {
			dateFormat.parse(inDate.trim());
		} catch (ParseException pe) {
			logger.error("Date parsing exception: invalid date = " + inDate);
			return false;
		}
		return true;
	}
	

	private boolean isCorrectlyFormattedDate(String date) {
		// The caller only passes 10-character values. The dashes must be at positions 4 and 7, and
		// the three parts must each parse as an integer, so the shape is right even when the date
		// itself is impossible.
		if(date.charAt(4) == '-' && date.charAt(7) == '-') {
			// check year digits
			if(isInteger(date.substring(0, 4))) {
				// check month digits
				if(isInteger(date.substring(5, 7))) {
					// check day digits
					if(isInteger(date.substring(8, 10))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isInteger(String s) {
		boolean isInteger = true;
		try {
			Integer myInt = new Integer(s);
			int x = myInt.intValue();
		} catch(NumberFormatException nfe) {
			// s is not an Integer
			return false;
		}
		return isInteger;
	}

	private boolean isNumber(String s) {
		// `Double` parsing trims whitespace and accepts forms such as "1e5" and "NaN", so these
		// count as numbers.
		if (s == null || s.trim().length() == 0) {
			return false;
		}
		boolean isDouble = true;
		try {
			Double myDouble = new Double(s);
			double x = myDouble.doubleValue();
		} catch (Exception e) {
			// s is not a Double
			return false;
		}
		return isDouble;
	}

	/**
	 * Returns d1 minus d2 in days, or null if either string fails to parse. Within one year it is
	 * the difference of day-of-year values. Across years the later date is walked back year by
	 * year, adding each year's length. Example: d1 2021-01-02 and d2 2020-12-30 give 366 − 365 + 2
	 * = 3.
	 */
	public Integer daysBetween(String d1, String d2) {
		Calendar day1 = GregorianCalendar.getInstance();

		Calendar day2 = GregorianCalendar.getInstance();
		
		// The parser is lenient here, so impossible dates roll into the next month before the
		// count.
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");

		Date date1;
		Date date2;
	    try {
	    	date1 = ISO8601DATEFORMAT.parse(d1);
	    	date2 = ISO8601DATEFORMAT.parse(d2);
	    } catch(java.lang.Exception pe) {
	    	logger.warn("Error parsing date = " + d1 + " or date = " + d2);
	    	return null;
	    }
		day1.setTime(date1);
		day2.setTime(date2);

		Calendar dayOne = (Calendar) day1.clone();
		Calendar dayTwo = (Calendar) day2.clone();

		// The sign comes from the original order. The year walk below always subtracts the earlier
		// date from the later one and produces an absolute count.
		int beforeAfterFactor = 1;
		if (date1.before(date2)) {
			beforeAfterFactor = -1;
		} 

		if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
			return new Integer(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
		} else {
			// switch order
			if (dayTwo.get(Calendar.YEAR) > dayOne.get( Calendar.YEAR)) {
				Calendar temp = dayOne;
				dayOne = dayTwo;
				dayTwo = temp;
			}
			// extra days
			int extraDays = 0;
			int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);
			while( dayOne.get( Calendar.YEAR ) > dayTwo.get( Calendar.YEAR ) ) {
				dayOne.add(Calendar.YEAR, -1);
				// After each step back, the maximum day of the year stepped into is added, e.g.
				// 366 for 2020, so leap years count correctly.
				extraDays += dayOne.getActualMaximum( Calendar.DAY_OF_YEAR );
			}
			int daysDiffAbs = extraDays - dayTwo.get( Calendar.DAY_OF_YEAR )+ dayOneOriginalYearDays;
			return (new Integer(beforeAfterFactor * daysDiffAbs));
		}
	}

	// GETTERS AND SETTERS FOR PROPERTIES
	/**
	 * @param datasetName
	 *            the datasetName to set
	 */
	public void setDatasetName(String datasetName) {
		// Must be set before checking; the checks compare it with "DM", "ADSL", "TV" and "RELREC"
		// to pick their behaviour.
		this.datasetName = datasetName;
	}

	/**
	 * @return the usubjidVector
	 */
	public Vector<String> getUsubjidVector() {
		// Returns the field itself, not a copy, so later DM/ADSL checks keep adding to the vector
		// the caller holds.
		return usubjidVectorDMADSL;
	}

	/**
	 * @param usubjidVector
	 *            the usubjidVector to set
	 */
	public void setUsubjidVector(Vector<String> usubjidVector) {
		// Replaces the collected list, which lets the USUBJIDs gathered from DM/ADSL by one
		// checker be used by another when it validates other datasets.
		this.usubjidVectorDMADSL = usubjidVector;
	}

	/**
	 * @param progressBarValidation
	 *            the progressBarValidation to set
	 */
	public void setProgressBarValidation(JProgressBar progressBarValidation) {
		this.progressBarValidation = progressBarValidation;
	}

	/**
	 * @param progressBarFileLoad
	 *            the progressBarFileLoad to set
	 */
	public void setProgressBarFileLoad(JProgressBar progressBarFileLoad) {
		this.progressBarFileLoad = progressBarFileLoad;
	}

	public void setDatasetXMLFile(File datasetXMLFile) {
		this.datasetXMLFile = datasetXMLFile;
	}


}
