package com.calritro.xpt2datasetjson;

import com.calritro.xpt2datasetxml.DataSet;
import com.calritro.xpt2datasetxml.DefineXMLProperties;
import com.calritro.xpt2datasetxml.SDTMVariable;
import com.calritro.xpt2datasetxml.ValueListSet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * Converts a SAS file to ODM dataset-JSON format.
 * 
 *
 */
public class SAS2JSONConverter {

	private File sasFile;
	private DataSet ds;
	private String[] sasTypes = new String[]{"NUMERIC","CHAR"};

	private int [] types; // store for each column if it is numeric or char
	private int [] lengths; // store for each column the actual number of  bytes needed for the transformation
	private String[] sasNames;
	private boolean doRound = true;
	private PrintWriter writer;
	// is used for efficiency calculation; only tells the length of variables in SAS file
	private Hashtable<String,Integer> sasVarLengthHashtable;
	// tells the actual length of the variable according to define-XML
	private Hashtable<String,Integer> defineVarLengthHashtable;
	// map of SDTM variable name and max allowed number of decimals after the decimal point from define.xml
	private Hashtable<String,Integer> defineNumDecimalsHashtable;
	// map of TESTCD and max allowed number of significant digits from ValueList section of define.xml
	private Hashtable<String,Integer> defineNumDecimalsHashtableValueLevel;

	// map of SDTM name and corresponding OID for all variables defined at item level
	private Hashtable<String,String> nameOIDHashTable;
	// map of SDTM name and corresponding OID for all variables defined at value level
	private Hashtable<String,String> nameOIDHashTableValueLevel;
	// map of TESTCD/PARAMCD and max allowed number of significant digits from separate file
	private Hashtable<String,Integer> significantDigitsHashTableFromFile;
	private Vector<ValueListSet> valueListVector;

	private DefineXMLProperties props; // for counting number of errors and warnings so far

	private int numErrorsSofar;

	private int numWarningsSofar;

	private int bytesWastedAtEndOfRecord = 0;

	// for calculating bytes efficiency that can be reduced
	private HashMap<String,Integer> blankBytesMap = new HashMap<String,Integer>();
	// is for issuing a message that a lot of records where read
	private int numRecordsReport = 500;
	// number of records written by convert()
	private int numRecords = 0;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Constructor.
	 * 
	 * @param sasFile
	 * @param ds
	 * @param valueListVector
	 * @param writer
	 */
	public SAS2JSONConverter(File sasFile,DataSet ds, Vector<ValueListSet> valueListVector,PrintWriter writer) {
		logger.debug("Starting converting SAS file = " + sasFile.getName());
		this.sasFile = sasFile;
		this.ds = ds;
		this.writer = writer;
		this.valueListVector = valueListVector;

		this.sasVarLengthHashtable = new Hashtable<String,Integer>();
		this.defineVarLengthHashtable = new  Hashtable<String,Integer>();
		this.defineNumDecimalsHashtable = new Hashtable<String,Integer>();
		this.defineNumDecimalsHashtableValueLevel = new Hashtable<String,Integer>();
		this.nameOIDHashTable = new Hashtable<String,String>();
		this.nameOIDHashTableValueLevel = new Hashtable<String,String>();
	}


	/**
	 * This method does the actual conversion.
	 * 
	 */
	public void convert() {         

		// setDefineXMLProperties must be called before convert(). Counts are continued from the
		// values props already holds and are written back at the end.
		numErrorsSofar = props.getNumErrors();
		numWarningsSofar = props.getNumWarnings();

		logger.info("Transforming XPT file = " + sasFile.getAbsolutePath());
		int filesize = (int)sasFile.length();
		logger.info("with filesize = " + filesize);

		byte[] bytes = readBytes(sasFile, filesize);
		logger.info("# of bytes in file " + sasFile.getName() + " = " + bytes.length);

		String line1 = new String(bytes, 80, 8);
		// get number of variables from the file
		String numVarString = new String(bytes, 614, 4);

		// If the count is not a number, one error is recorded and nothing is written.
		int numVars = 0;
		try {
			Integer numVarsInteger = new Integer(numVarString);
			numVars = numVarsInteger.intValue();
		} catch (Exception e) {
			logger.error("Number of variables cannot be read from SAS record");
			numErrorsSofar = numErrorsSofar + 1;
			props.setNumErrors(numErrorsSofar);
			return;
		}
		logger.info("Number of SAS Variables = " + numVars);

		this.types = new int[numVars];
		this.lengths = new int[numVars];
		sasNames = new String[numVars];

		int first = 0;

		for (int i=0;i<numVars;i++) {

			// Variable descriptors are 140 bytes each and start at offset 640. The third variable
			// (i = 2) starts at 640 + 280 = 920.
			first = 640+i*140;

			int last = first + 88;
			// attention last is not included!

			// check if it"s still the variable format, otherwise get out
			String headerString = new String(bytes, first, 80);

			if (headerString.startsWith("HEADER RECORD*******OBS     HEADER RECORD") ) {
				break;
			}

			short ntype = getShort(bytes, first);
			this.types[i] = (int) ntype;

			short nhfun = getShort(bytes, first + 2);

			short nlng = getShort(bytes, first + 4);
			// A negative length is shifted up by 256, so -56 becomes 200.
			if (nlng < 0) {
				// convert negative short to correct positive value
				nlng = (short)(256 + nlng);
			}
			this.lengths[i] = (int) nlng;

			short nvar0 =  getShort(bytes, first + 6);

			String nname = new String( bytes, first + 8, 8 );
			this.sasNames[i] = nname.trim();

			String nlabel = new String( bytes, first + 16, 40 );

			String nform = new String( bytes, first + 56, 8 );

			short nfl = getShort(bytes, first + 64 );
			short nfd = getShort(bytes, first + 66 );
			short nfj = getShort(bytes, first + 68 );
			short nfill = getShort(bytes, first + 70 );

			String niform = new String( bytes, first + 72, 8 );
			short niFl = getShort(bytes, first + 80 );
			short nifd = getShort(bytes, first + 82 );
			short npos = getShort(bytes, first + 84 );

			sasVarLengthHashtable.put(nname.trim(), new Integer(nlng));

		} // end for loop

		// move past the last variable record and search for the observation header
		first = first + 140;

		String nextData = new String(bytes, first ,23);
		// Steps forward 20 bytes at a time past the padding after the last descriptor, until the
		// observation header is found. The skipped bytes are counted in bytesWastedAtEndOfRecord.
		while(! nextData.startsWith("HEADER RECORD*******OBS") ) { // go forward until start of data set record
			first = first + 20;
			bytesWastedAtEndOfRecord += 20;
			nextData = new String(bytes, first ,23);
		}
		logger.info("Finished reading SAS Metadata");
		// Records have no separators, so a record is the sum of all column lengths. With lengths
		// 8, 20 and 8, each record is 36 bytes.
		int recordLength = 0;
		for (int i=0;i<lengths.length;i++) {
			recordLength += lengths[i];
		}
		logger.debug("SAS Record Length = " + recordLength);

		// get map of item OID and SDTM variable name
		Vector<SDTMVariable> sdtmVariableVector = this.ds.getSDTMVariableVector();
		// SAS names are matched exactly against define.xml names, and only the first match is
		// used.
		for (int i = 0; i < sasNames.length; i++) {
			String name = sasNames[i];
			String oid = null;
			SDTMVariable var = null;
			for (Iterator<SDTMVariable> it = sdtmVariableVector.iterator(); it.hasNext();) {
				var = it.next();
				if(var.getName().equals(name) ) {
					oid = var.getOid();
					this.nameOIDHashTable.put(name,oid);

					if (var.getLength() != null) {
						defineVarLengthHashtable.put(name, var.getLength());
					}
					if (var.isNumeric() && var.getSignificantDigits() > -9999) {
						defineNumDecimalsHashtable.put(name.trim(),new Integer(var.getSignificantDigits()) );
					}
					break;
				}
			}
		}

		// get map of TESTCD and add number of significant digits 
		for( Iterator<ValueListSet> it = this.valueListVector.iterator(); it.hasNext();) {
			ValueListSet vls = it.next();
			Vector<SDTMVariable> varVector = vls.getSDTMVariableVector();
			for (Iterator<SDTMVariable> itr = varVector.iterator(); itr.hasNext();) {
				SDTMVariable var = itr.next();
				nameOIDHashTableValueLevel.put(var.getName().trim(), var.getOid());
				// Value-level entries are keyed by the trimmed name. If several value lists define
				// the same name, the largest digit count is kept.
				if (var.isNumeric() && var.getSignificantDigits() > -1) {
					if (defineNumDecimalsHashtableValueLevel.get(var.getName().trim()) != null) {
						logger.debug("Warning: Duplicate number of significant digits for test code = " + var.getName().trim());
						// check if the number is higher that already set
						Integer oldSignificantsDigits = (Integer)defineNumDecimalsHashtableValueLevel.get(var.getName().trim());
						if (var.getSignificantDigits() > oldSignificantsDigits.intValue()) {
							// replace old value.
							defineNumDecimalsHashtableValueLevel.put(var.getName().trim(), new Integer(var.getSignificantDigits()));

							logger.warn("Setting larger number for digits after decimal point = " + var.getSignificantDigits() + " for test code = " + var.getName().trim());
						}

					} else {
						defineNumDecimalsHashtableValueLevel.put(var.getName().trim(),new Integer(var.getSignificantDigits()) );
					}
				}
			}
		}

		// --- Now we can start transforming the records of the data set

		logger.info("Starting reading SAS Data from XPT file = " + sasFile.getName());

		if (this.significantDigitsHashTableFromFile != null) {
			logger.debug("# of entries in significantDigitsHashTable = " + this.significantDigitsHashTableFromFile.size());	
		}
		if (this.defineNumDecimalsHashtable != null) {
			logger.debug("# of entries in defineNumDecimalsHashtable = " + this.defineNumDecimalsHashtable.size());	
		}
		if (this.defineNumDecimalsHashtableValueLevel != null) {
			logger.debug("# of entries in defineNumDecimalsHashtableValueLevel = " + this.defineNumDecimalsHashtableValueLevel.size());	
		}

		// The define.xml columns are written in ItemRef order, so each row follows that order:
		// for each define.xml variable the index of its SAS variable, -1 if the XPT file lacks it.
		int[] columnIndex = new int[sdtmVariableVector.size()];
		for (int c = 0; c < columnIndex.length; c++) {
			columnIndex[c] = Arrays.asList(sasNames).indexOf(sdtmVariableVector.elementAt(c).getName());
		}

		// loop through all available data records
		first = first + 80;
		int numRecordsRead = 0;
		
		// Only complete records are converted. Trailing bytes shorter than recordLength, and the
		// blank padding of the last 80-byte block, are ignored.
		while(hasRecordAt(bytes, first, recordLength, filesize)) {
			numRecordsRead++;
			
			int fieldStart = first;
			writer.print("\n[");
			String currentTestCode = null;
			String[] jsonValues = new String[numVars];
			
			// read single record - loop over available variables in this data set
			for (int i = 0; i < numVars; i++) {

				int varLength = lengths[i]; // number of bytes SAS needed for this column
				int varType = types[i]; // SAS column type (numeric or char)
				
				String sasName = sasNames[i];
				if(fieldStart < 0 || varLength < 0) {
					numWarningsSofar = numWarningsSofar + 1;
					logger.warn("FieldStart = " + fieldStart + " - varLength = " + varLength + " for field = " + i);
				}
				// Field bytes are decoded with the platform default charset.
				String value = new String(bytes, fieldStart, varLength);

				if (value != null) {
					value = value.trim();
				}
				// Get wasted blank bytes
				int blankBytes = varLength - value.length();
				if(blankBytesMap.get(sasName) == null) {
					blankBytesMap.put(sasName, new Integer(blankBytes));
				} else {
					Integer blankBytesSoFar = (Integer)blankBytesMap.get(sasName);
					int newBlankBytesSoFar = blankBytesSoFar.intValue() + blankBytes;
					blankBytesMap.put(sasName, new Integer(newBlankBytesSoFar));
				}

				// remember the test code for looking up number of significant decimals for result value in define.xml
				if (sasName.endsWith("TESTCD")) {
					currentTestCode = value;
				}

				// read numeric bytes from SAS binary file
				if (varType == 1) {
					byte[] numericBytes = new byte[varLength];
					for (int k=0;k<varLength;k++){
						numericBytes[k] = bytes[fieldStart + k];
					}
					// decode numeric value from SAS bytes
					value = decodeNumValueNew(numericBytes);

					// Normalizes values like "3.0" to "3" and expands exponent notation before
					// deciding whether to round.
					if (this.isDouble(value)) { 
						if (value.contains(".") ) {
							// check if the value is an integer
							value = checkValueOnInteger(value);
						}          
					}
					// if the value is a double and not an integer
					// then we process any potential rounding
					if (value.length() > 0 && this.isInteger(value) == false && this.isDouble(value)) {

						Integer numDecimalsInt = null;
						// For STRESN, STNRHI and STNRLO variables with a known test code
						// look first in the significant digits loaded from file,
						// then in the value level, then at item level
						if ( (sasName.endsWith("STRESN") || sasName.endsWith("STNRHI") || sasName.endsWith("STNRLO")) && currentTestCode != null) {

							// check first map of essential digits loaded from external file
							if (this.significantDigitsHashTableFromFile != null && this.significantDigitsHashTableFromFile.get(currentTestCode) != null) {
								numDecimalsInt = (Integer)this.significantDigitsHashTableFromFile.get(currentTestCode);
								logger.debug("Found sigificant digits from file TESTCD/PARAMCD = " + currentTestCode + " - Sign.Dig = " + this.significantDigitsHashTableFromFile.get(currentTestCode));
							} else if (this.defineNumDecimalsHashtableValueLevel != null && this.defineNumDecimalsHashtableValueLevel.get(currentTestCode) != null) {								
								numDecimalsInt = (Integer)this.defineNumDecimalsHashtableValueLevel.get(currentTestCode);
							} else if (this.defineNumDecimalsHashtable != null && this.defineNumDecimalsHashtable.get(sasName) != null) {
								numDecimalsInt = (Integer)this.defineNumDecimalsHashtable.get(sasName);							
							}else {
								logger.debug("Did NOT find significant digits for " + sasName + " with TESTCD " +  currentTestCode + " and value " + value + " - neither in File nor from ValueList");
							}

						} else {
							// otherwise use the number of decimals at item level
							numDecimalsInt = (Integer)this.defineNumDecimalsHashtable.get(sasName);
						}

						// -- only round value if there really is a value in the field!!!
						if (value.trim().length() > 0) {
							value = value.trim();

							if (numDecimalsInt != null) {
								int numDecimals = numDecimalsInt.intValue();

								// Rounds half up at numDecimals places. With 2 decimals, 3.14159
								// becomes 314.159, rounds to 314, and is printed as 3.14. With 0
								// decimals, the rounded whole number is printed.
								if (doRound && numDecimalsInt != null && numDecimals > -1)            
									{

									Double valueDouble = new Double(value);
									double valuedouble = valueDouble.doubleValue();

									double multiplier = Math.pow(10,numDecimals);
									long doubleInt = Math.round(valuedouble *  multiplier);
									valueDouble = new Double(doubleInt / multiplier);

									value = new String(valueDouble+"");

									// no decimals wanted - cut off the decimal part
									if (multiplier == 1) {
										value = String.valueOf(doubleInt);
									}

									value = removeTrailingZeros(value);
									}
							} else if (value.contains(".")) {
								value = checkValueOnInteger(value);
							}

						} // trim.length > 0

					} else if (value.length() > 0) {

						this.isInteger(value);

					}

				} // number or character

				value = value.trim();

				// A value longer than the define.xml length only raises a warning. The full value
				// is still written.
				if (value != null && value.length() > 0 && defineVarLengthHashtable.get(sasName) != null) {
					int allowedMaxLength = ((Integer)defineVarLengthHashtable.get(sasName)).intValue();
					if (value.length() > allowedMaxLength) {
						numWarningsSofar = numWarningsSofar + 1;
						logger.warn("Value length of variable " + sasName + 
								" larger than given in define.xml - value = " + value + " - length = " + value.length() +
								" - allowed maximal length from define.xml = " + allowedMaxLength);
					}
				}

				if (value != null && value.trim().length() > 0) {
					value = value.trim();
					// Backslashes must be doubled before quotes are escaped. In the other order,
					// the backslash added in front of each quote would be doubled as well.
					value = this.replaceSpecialCharactersJSON(value);
					// Numbers are written unquoted and strings quoted. An empty numeric is written
					// as null, and an empty string as "".
					if (varType == 1) {
						// no quotes for numeric values
						jsonValues[i] = value; 
					} else {
						jsonValues[i] = "\"" + value + "\""; 
					}
				} else {
					if (varType == 1) {
						jsonValues[i] = "null";
					} else {
						jsonValues[i] = "\"\"";					
					}
				}

				fieldStart = fieldStart + varLength;
			} // end for loop

			// write the values in column order; a column without SAS variable gets null
			for (int c = 0; c < columnIndex.length; c++) {
				writer.print(columnIndex[c] < 0 ? "null" : jsonValues[columnIndex[c]]);
				// separate the values within the record
				if (c < columnIndex.length - 1) {
					writer.print(",");
				}
			}

			writer.print("]");
			first = first + recordLength;
			// Writes a comma only when another complete record follows, using the same test as the
			// while loop.
			if (hasRecordAt(bytes, first, recordLength, filesize)) {
				writer.print(",");
			}	
			// Logs progress every numRecordsReport records.
			if( (numRecordsRead % this.numRecordsReport) == 0) {
				logger.info("number of records read from '" + this.sasFile.getName() + "' = " + numRecordsRead);
			}		
		} // end while loop

		// Only the closing bracket of the record array is written here. The opening bracket must
		// already be on the writer.
		writer.println("]"); // close the array of records
		this.numRecords = numRecordsRead;

		logger.info("Finalizing SAS to JSON transformation");

		props.setNumWarnings(numWarningsSofar);
		props.setNumErrors(numErrorsSofar);

		Iterator it = blankBytesMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();			

			int wastedBytes = ((Integer)pair.getValue()).intValue();
			String varName = (String)pair.getKey();			
			// Efficiency is 1 minus the average blank bytes per record over the SAS length. For
			// example, 1200 blank bytes over 100 records in a 20-byte column gives 12 / 20, so
			// efficiency is 0.4.
			int sasLength = sasVarLengthHashtable.get(varName).intValue();
			logger.debug("SAS variable length: " + varName + " = " + sasLength);
			logger.debug("wasted blank bytes: " + varName + " = " + wastedBytes);
			double wastedBytesAverage = (1.0 *wastedBytes)/ numRecordsRead;
			logger.debug("average wasted blank bytes per record: " + varName + " = " + wastedBytesAverage );
			double efficiency = 1 - (wastedBytesAverage / (double)sasLength);
			logger.debug("efficiency: " + varName + " = " + efficiency);
		}
	}

	/**
	 * Check if string passed is an integer value or not
	 * 
	 * @param s - the String to check
	 * 
	 * @return true, if it is an integer or false, if not an integer
	 */
	private boolean isInteger(String s) {  
		try {
			int i = new Integer(s).intValue();
		} 
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Check if String passed is a double value or not
	 * 
	 * @param s - the String to check
	 * @return true, if it is a double or false, if not a double
	 */
	private boolean isDouble(String s) {
		try {
			double i = new Double(s).doubleValue();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * True if a full record starts at first and is not part of the blank padding that fills the
	 * last 80-byte block of the file.
	 */
	private boolean hasRecordAt(byte[] bytes, int first, int recordLength, int filesize) {
		if (first + recordLength > filesize) {
			return false;
		}
		return filesize - first >= 80 || new String(bytes, first, filesize - first).replace(" ", "").length() > 0;
	}

	private short getShort(byte[] b, int i) {
		short sh = (short)(((b[i])<<8)|(b[i+1]));        
		return sh;
	}

	/**
	 * Removes trailing zeros and then a dangling dot, so "2.500" becomes "2.5".
	 */
	private String removeTrailingZeros(String s) {
		// only zeros after a decimal point are trailing zeros
		if (s == null || !s.contains(".") || s.contains("E"))
			return s;
		while (s.endsWith(("0"))) {
			s = s.substring(0,s.length()-1);
		}
		if (s.endsWith(".")) {
			s = s.substring(0,s.length()-1);
		}


		return s;
	}

	/**
	 * Reads at most max bytes. On any failure the partly filled array is returned with the rest
	 * left zero, and one error is counted.
	 */
	private byte[] readBytes(File f, int max) {

		byte[] b = new byte[max];
		DataInputStream is = null;

		int bytecount=0;

		try {
			is = new DataInputStream(new FileInputStream(f));
			while(bytecount < max){
				b[bytecount] = is.readByte();
				bytecount++;
			}
		} catch (EOFException eof) {
			logger.error(" >> All bytes read from file = " + f);
			numErrorsSofar = numErrorsSofar + 1;
			return b;	  

		} catch  (FileNotFoundException noFile) {
			logger.error("File not found! " + noFile);
			numErrorsSofar = numErrorsSofar + 1;
			return b;
		} catch (IOException io) {
			numErrorsSofar = numErrorsSofar + 1;
			logger.error("I/O error occurred: "+ io);
			return b;
		} catch (Throwable anything) {
			numErrorsSofar = numErrorsSofar + 1;
			logger.error("Abnormal exception caught !: " + anything);
			return b;
			// no matter what the problem is, return normally
		} 
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
				}
			}

		}
		return b;
	}

	private String replaceSpecialCharacters(String s) {   
		s = s.replaceAll("&quot;","\"");
		s = s.replaceAll("&lt;","<");
		s = s.replaceAll("&gt;",">");
		s = s.replaceAll("&apos;","&");
		s = s.replaceAll("&apos;","'");

		return s;
	}

	private String replaceSpecialCharactersJSON(String s) {   
		String jsonDoubleQuote = "\\\"";
		s = s.replace("\\", "\\\\");
		s = s.replace("\"", jsonDoubleQuote);  
		s = s.replace("\t", "\\t");
		s = s.replace("\n", "\\n");
		s = s.replace("\r", "\\r");

		return s;
	}


	/**
	 * Numbers are IBM mainframe floats. Byte 0 holds the sign and a base-16 exponent, and each
	 * later byte adds two hex digits of fraction. For example, 0x41 0x10 0x00... gives base 0, and
	 * byte 1 adds 16 * 16^-1, so the result is "1.0". The same fraction after 0xC1 gives "-1.0".
	 */
	private String decodeNumValueNew(byte[] bytes) {
		// Decodes an IBM mainframe floating point number as stored in XPT files:
		// first byte holds the sign bit and the base-16 exponent (excess 64),
		// the following bytes hold the fraction

		if (bytes[0] == 46) {
			return ""; // this is just a missing value (is a single point, hexadecimal 2E
			// and they add four trailing 0x00 or null bytes
		}

		boolean isNegative = false;
		boolean isZero = false;

		if (bytes[0] < 0) {
			isNegative = true;
		} else if (bytes[0] == 0) {
			isZero = true;
			return "0";
		}

		// get exponent
		int base = bytes[0] - 65;
		if (isNegative) base = 63 + bytes[0];

		int byte1 = bytes[1];

		if (byte1 < 0) {
			byte1 = 256 + byte1;
		}

		double d = 0;

		for (int i=1; i<bytes.length; i++) {

			// Byte i is weighted by 16^(base + 1 - 2i), so each later byte is 256 times smaller
			// than the one before it.
			int pow = 1 - 2*i + base;

			int byteint = (int)bytes[i];
			if (bytes[i] < 0) {
				byteint = 256 + byteint;
			}

			double add = byteint * (Math.pow(16.0,pow));
			d += add;

		}

		if (isNegative) {
			d = d * -1;
		}		

		return d + "";
	}

	/**
	 * "12." becomes "12", "1.5E-4" becomes "0.00015" and "7.000" becomes "7". Any other value is
	 * returned unchanged.
	 */
	private String checkValueOnInteger(String s) {

		if (s.endsWith(".")) {
			Integer valueAsInteger = new Integer(s.substring(0, s.length()-1) );
			try {
				return valueAsInteger.intValue() + "";
			} catch (Exception e) {
				return s;
			}

		} else if (s.contains("E")) {
			BigDecimal b = new BigDecimal(s);
			String val = b.toPlainString();
			return val;
		}

		String rest = s.substring(s.indexOf(".")+1);

		char[] c = rest.toCharArray();
		boolean hasAllZeros = true;
		for (char ch : c) {
			if (ch != '0') {
				hasAllZeros = false;
				break;
			}
		}

		if (hasAllZeros) {
			return s.substring(0,s.indexOf(".") );
		}		


		return s;

	}


	private void printBytes(byte[] bytes) {
		if (bytes.length == 8) {
			System.out.println(bytes[0] + " " + bytes[1] + " " + bytes[2] + " " + 
					bytes[3] + " " + bytes[4] + " " + bytes[5] + " "
					+ bytes[6] + " " + bytes[7] );    	
		} else {
			System.out.println(bytes[0] + " " + bytes[1] + " " + bytes[2] + " " + 
					bytes[3]);
		}
	}

	/**
	 * Keyed by TESTCD/PARAMCD. It is consulted before define.xml for STRESN, STNRHI and STNRLO.
	 */
	public void setSignificantDigitsHashTable(
			Hashtable<String, Integer> significantDigitsHashTable) {
		this.significantDigitsHashTableFromFile = significantDigitsHashTable;
	}


	public void setDefineXMLProperties(DefineXMLProperties props) {
		this.props = props;  
	}

	public int getNumRecords() {
		return numRecords;
	}

	public boolean isDoRound() {
		return doRound;
	}

	/**
	 * When false, values are never rounded, but whole numbers are still written without a decimal
	 * part.
	 */
	public void setDoRound(boolean doRound) {
		this.doRound = doRound;
	}    
}
