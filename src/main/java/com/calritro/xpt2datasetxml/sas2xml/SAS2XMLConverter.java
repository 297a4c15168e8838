/*
 * Turns one SAS transport (XPT) file into ItemGroupData and ItemData XML elements printed to a
 * PrintWriter. convert reads the whole file into memory and takes the variable count and the
 * 140-byte variable descriptors from fixed offsets. It then walks the fixed-length observation
 * records, decoding numeric fields from IBM floating point. Each numeric is rounded by a digit
 * count looked up in up to three tables, and each non-empty value of a variable known to the
 * dataset definition is written. convert reads props first, so setDefineXMLProperties must be
 * called before it, and setSignificantDigitsHashTable only has an effect if called before it.
 * Error and warning counts are copied from props at the start, increased during the run and
 * written back at the end.
 */
package com.calritro.xpt2datasetxml.sas2xml;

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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SAS2XMLConverter {

	private File sasFile;
	
	private DataSet ds;
	private String[] sasTypes;
	/** Attribute types = {"NUMERIC","CHAR"};*/
	private int[] types;
	/**  SAS variable lengths. */
	private int[] lengths;
	/**  SAS variable names */
	private String[] sasNames;

	/**
	 * When true, numeric values with a known digit count of 0 or more are rounded; the constructor
	 * sets it to true.
	 */
	private boolean doRound;
	
	private PrintWriter writer;
	
	/**
	 * Byte length of each SAS variable, keyed by trimmed name; it is only used for the efficiency
	 * figures logged at the end of convert.
	 */
	private Hashtable<String, Integer> sasVarLengthHashtable;
	/**
	 * Maximum length from the dataset definition; a longer value only raises a warning and is
	 * still written in full.
	 */
	private Hashtable<String, Integer> defineVarLengthHashtable;
	/**
	 * Digits after the decimal point per variable, filled only for numeric definition variables.
	 */
	private Hashtable<String, Integer> defineNumDecimalsHashtable;
	/**
	 * Digits per value-list variable name, which is looked up by the current test code; on
	 * duplicates the larger count is kept.
	 */
	private Hashtable<String, Integer> defineNumDecimalsHashtableValueLevel;
	/**
	 * Maps a SAS name to its ItemOID; values of names missing here are never written.
	 */
	private Hashtable<String, String> nameOIDHashTable;
	private Hashtable<String, String> nameOIDHashTableValueLevel;
	/**
	 * Digits keyed by test code; it stays null unless the setter is called, and it takes priority
	 * over both definition tables.
	 */
	private Hashtable<String, Integer> significantDigitsHashTableFromFile;
	private Vector<ValueListSet> valueListVector;

	private DefineXMLProperties props;
	
	/**
	 * Seeded from props at the start of convert and written back to props at the end.
	 */
	private int numErrorsSofar;
	private int numWarningsSofar;
	
	/**
	 * Counts the padding bytes skipped in 20-byte steps between the last variable descriptor and
	 * the observation header.
	 */
	private int bytesWastedAtEndOfRecord = 0;
	/**
	 * Sum over all records of the blank bytes per variable, used for the efficiency log.
	 */
	private HashMap<String, Integer> blankBytesMap; 
	
	/**
	 * A progress line is logged each time the record count is a multiple of this.
	 */
	private int numRecordsReport = 500;
	
	/**
	 * Stores the inputs and creates empty lookup tables; these tables are filled only by convert.
	 */
	public SAS2XMLConverter(File sasFile, DataSet ds, Vector<ValueListSet> valueListVector, PrintWriter writer) {
		
		this.types = null;
		this.lengths = null;
		this.sasNames = null;
		this.doRound = true;
		this.bytesWastedAtEndOfRecord = 0;
		this.blankBytesMap = new HashMap<String, Integer>();
		
		logger.debug("Starting converting SAS file = "+sasFile.getName());

		this.sasTypes = new String[]{"NUMERIC","CHAR"};
		   
		this.sasFile = sasFile;
		this.ds = ds;
		this.writer = writer;
		this.valueListVector = valueListVector;
		sasVarLengthHashtable = new Hashtable<String, Integer>();
		defineVarLengthHashtable = new Hashtable<String, Integer>();
		defineNumDecimalsHashtable = new Hashtable<String, Integer>();
		defineNumDecimalsHashtableValueLevel = new Hashtable<String, Integer>();
		nameOIDHashTable = new Hashtable<String, String>();
		nameOIDHashTableValueLevel = new Hashtable<String, String>();
	}

	public void convert() {

		numErrorsSofar = props.getNumErrors();
		numWarningsSofar = props.getNumWarnings();

		logger.info("Transforming XPT file = " + sasFile.getAbsolutePath());
		
		// The whole file is held in one array, so its length must fit an int.
		int filesize = (int) sasFile.length();
		logger.info("with filesize = "+filesize);
		// If reading fails, the array still has filesize bytes and any unread bytes stay zero.
		byte[] bytes = readBytes(sasFile, filesize);
		logger.info("# of bytes in file " + sasFile.getName() + " = "+ bytes.length);
		// Get the number of variables from the Metadata
		String dsname = new String(bytes, 80, 8);
		// Four characters at offset 614 hold the variable count; text that Integer cannot parse
		// counts as an error and ends convert before any XML is written.
		String numVarString = new String(bytes, 614, 4);
		int numVars = 0;
				
		try {
			Integer n = new Integer(numVarString);
			numVars = n.intValue();
		} catch (Exception e) {
			logger.error("Number of variables cannot be read from SAS record");
			numErrorsSofar++;
			props.setNumErrors(numErrorsSofar);
			return;
		}
		logger.debug("Number of SAS Variables = " + numVars);
		
		types = new int[numVars];
		lengths = new int[numVars];
		sasNames = new String[numVars];

		// Read in the names
		// Each namestr record is 140 bytes long, the first one starting at offset 640

		int first = 0;
		// With i = 2 the descriptor starts at 640 + 280 = 920; the loop stops early if an
		// observation header is found instead of a descriptor.
		for (int i = 0; i < numVars; i++) {
			first = 640 + 140 * i;
			int last = first + 88;
			String headerString = new String(bytes, first, 80);
			if (headerString.startsWith("HEADER RECORD*******OBS     HEADER RECORD")) {
				break;
			}
			logger.debug("VARIABLE NUMBER = " + (i + 1));
			short ntype = getShort(bytes, first);
			// Type 1 is decoded as a number below; any other type is written as text.
			types[i] = (int) ntype;
			short nhfun = getShort(bytes, first + 2);
			short nlng = getShort(bytes, first + 4);
			// getShort sign-extends its second byte, so a length of 200 comes back as -56 and
			// adding 256 restores 200.
			if (nlng < 0) {
				nlng = (short) (256 + nlng);
			}
			lengths[i] = (int) nlng;
			short nvar0 = getShort(bytes, first + 6);
			String nname = new String(bytes, first + 8, 8);
			sasNames[i] = nname.trim();
			String nlabel = new String(bytes, first + 16, 40);
			String nform = new String(bytes, first + 56, 8);
			short nfl = getShort(bytes, first + 64);
			short nfd = getShort(bytes, first + 66);
			short nfj = getShort(bytes, first + 68);
			short nfill = getShort(bytes, first + 70);
			String niform = new String(bytes, first + 72, 8);
			short nifl = getShort(bytes, first + 80);
			short nifd = getShort(bytes, first + 82);
			short npos = getShort(bytes, first + 84);

			sasVarLengthHashtable.put(nname.trim(), new Integer(nlng));
		}

		// Get the header to the Observations:
		first = first + 140;

		// With three variables the descriptors end at 640 + 420 = 1060; if the header starts at
		// 1120, three 20-byte steps reach it.
		while (!(new String(bytes, first, 23)).startsWith("HEADER RECORD*******OBS")) {
			first = first + 20;
			bytesWastedAtEndOfRecord = bytesWastedAtEndOfRecord + 20;
		}
		logger.debug("Finished reading SAS Metadata");

		// Now we should have the SAS metadata.

		// Compute record length
		int recordLength = 0;

		// Fields lie back to back with no gaps, so the record length is the sum of the variable
		// lengths.
		for (int i = 0; i < lengths.length; i++) {
			recordLength = recordLength + (lengths[i]);
		}
		logger.debug("SAS Record Length = " + recordLength);

		/////////////////////////////////////////////////////////////////////////////////////
		// Create mapping between SAS Variable ('XPTNAME')  and Define-XML ItemOID.
		
		Vector<SDTMVariable> sdtmVariableVector = ds.getSDTMVariableVector();
		// Names are matched exactly; the first matching definition variable wins.
		for (int sv = 0; sv < sasNames.length; sv++) {
			String name = sasNames[sv];
			String oid = null;
			for (SDTMVariable var : sdtmVariableVector) {
				if (var.getName().equals(name)) {
					oid = var.getOid();
					nameOIDHashTable.put(name, oid);
					if (var.getLength()!= null) {
						defineVarLengthHashtable.put(name, var.getLength());
					}
					if (var.isNumeric() && var.getSignificantDigits()>-9999){
						defineNumDecimalsHashtable.put(name.trim(), new Integer(var.getSignificantDigits()));
					}
					break;
				}
			}
		}
		
		// Value-list variables are keyed by their name so that a test code read from a record can
		// find their digit count.
		for(ValueListSet vls : valueListVector){
			Vector<SDTMVariable> varVector = vls.getSDTMVariableVector();
			for(SDTMVariable var : varVector){
				nameOIDHashTableValueLevel.put(var.getName().trim(), var.getOid());
				if(var.isNumeric() && var.getSignificantDigits()>-1){
					if(defineNumDecimalsHashtableValueLevel.get(var.getName().trim())!=null){
						logger.debug("Warning: Duplicate number of significant digits for test code = "+var.getName().trim());
						Integer oldSignificantsDigits = defineNumDecimalsHashtableValueLevel.get(var.getName().trim());
						if(var.getSignificantDigits()>oldSignificantsDigits.intValue()){
							defineNumDecimalsHashtableValueLevel.put(var.getName().trim(), new Integer(var.getSignificantDigits()));
							logger.warn("Setting larger number for digits after decimal point = "+var.getSignificantDigits()+" for test code = "+var.getName().trim());
						}						
					}else{
						defineNumDecimalsHashtableValueLevel.put(var.getName().trim(), new Integer(var.getSignificantDigits() ) ); 
						logger.debug("defineNumDecimalsHashtableValueLevel - added pair = "+var.getName()+" / "+var.getSignificantDigits() );
					}	
				}
			}
		}
		
	   	logger.info("Starting reading SAS Data from XPT file = "+sasFile.getName());
	   	if(significantDigitsHashTableFromFile!=null){
	   		logger.debug("# of entries in significantDigitsHashTable = "+significantDigitsHashTableFromFile.size());
	   	}
	   	if(defineNumDecimalsHashtable!=null){
	   		logger.debug("# of entries in defineNumDecimalsHashtable = "+defineNumDecimalsHashtable.size());
	   	}
	   	if(defineNumDecimalsHashtableValueLevel!=null){
	    	logger.debug("# of entries in defineNumDecimalsHashtableValueLevel = "+defineNumDecimalsHashtableValueLevel.size());
	   	}

	    // Total header size.
		first = first + 80;
		// first now points past the 80-byte observation header, at the first record.
		logger.debug("Total header size (first) = "+first);
		int numRecordsRead = 0;
		// Trailing bytes shorter than a full record, and the blank padding of the last 80-byte
		// block, are not read as a record.
		while (hasRecordAt(bytes, first, recordLength, filesize)) {
			numRecordsRead++;
			// fieldStart moves through the record by each variable's length, in descriptor order.
			int fieldStart = first;

			writer.println(getItemGroupDataString(numRecordsRead));
			// Reset for each record and set by any variable whose name ends in TESTCD, so the
			// lookup below only works for result variables that come after it.
			String currentTestCode = null;
			
			for (int i = 0; i < numVars; i++) {
				int varLength = lengths[i];
				int varType = types[i];
				
				String sasName = sasNames[i];
				if(fieldStart<0 || varLength<0){
					numWarningsSofar++;
					logger.warn("FieldStart = "+fieldStart+" - varLength = "+varLength+" for field = "+i);
				}
				// For numerics this text form of the raw bytes is only used for the blank count;
				// the value is replaced by the decoded number.
				String value = new String(bytes, fieldStart, varLength);
				
				if(value!=null){
					value = value.trim();
				}
				// Trim removes leading and trailing blanks, so a 20-byte field holding "ABC" adds
				// 17.
				int blankBytes = varLength - value.length();
				if(blankBytesMap.get(sasName)==null){
					blankBytesMap.put(sasName, new Integer(blankBytes));
				}else{
					Integer blankBytesSoFar = blankBytesMap.get(sasName);
					int newBlankBytesSoFar = blankBytesSoFar.intValue() + blankBytes;
					blankBytesMap.put(sasName, new Integer(newBlankBytesSoFar));
				}
				if(sasName.endsWith("TESTCD")){
					currentTestCode = value;
				}

				if (varType == 1) {
					byte[] numericBytes = new byte[varLength];
					
					for (int k = 0; k < varLength; k++) {
						byte nextByte = bytes[fieldStart + k];
						numericBytes[k] = nextByte;
					}

					value = decodeNumValueNew(numericBytes); 

					// Turns results such as "5.0" into "5" and exponent forms into plain digits
					// before the integer test.
					if(isDouble(value) && value.contains(".")){
						value = checkValueOnInteger(value);
					}
					// Only non-integer numbers go through the digit lookup and rounding.
					if(value.length()>0 && (!isInteger(value))&&isDouble(value)){

						Integer numDecimalsInt = null;
						// For these result variables the lookup order is the file table by test
						// code, then the value list by test code, then the variable itself; other
						// variables use only the variable-level table.
						if((sasName.endsWith("STRESN") || sasName.endsWith("STNRHI") || sasName.endsWith("STNRLO")) && (currentTestCode != null)){
							if(significantDigitsHashTableFromFile!=null && significantDigitsHashTableFromFile.get(currentTestCode)!=null){
								numDecimalsInt = significantDigitsHashTableFromFile.get(currentTestCode);
								logger.debug("Found sigificant digits from file TESTCD/PARAMCD = "+currentTestCode+" - Sign.Dig = "+significantDigitsHashTableFromFile.get(currentTestCode));
							}else{
								if(defineNumDecimalsHashtableValueLevel!=null && defineNumDecimalsHashtableValueLevel.get(currentTestCode)!=null){
									numDecimalsInt = defineNumDecimalsHashtableValueLevel.get(currentTestCode);
									logger.debug("Found sigificant digits from ValueList TESTCD/PARAMCD = "+currentTestCode+" - Sign.Dig = "+numDecimalsInt);
								}else{
									if (defineNumDecimalsHashtable!=null && defineNumDecimalsHashtable.get(sasName)!=null){
										numDecimalsInt = defineNumDecimalsHashtable.get(sasName);
										logger.debug("Retrieved sigificant digits from SAS Variable itself for TESTCD = "+currentTestCode+" - Sign.Dig = "+numDecimalsInt);
									}else{
										logger.debug("Did NOT find significant digits for "+sasName+" with TESTCD "+currentTestCode+" and value "+value+" - neither in File nor from ValueList");
									}
								}
							}
						}else{
							numDecimalsInt = defineNumDecimalsHashtable.get(sasName);
							logger.debug("Significant digits for "+sasName+" and value "+value+" = "+numDecimalsInt);
						}

						if ((value.trim()).length()>0){
							value = value.trim();
							if(numDecimalsInt!=null){
								int numDecimals = numDecimalsInt.intValue();
								// Negative digit counts skip rounding and leave the value as
								// decoded.
								if(doRound && (numDecimalsInt!=null) && (numDecimals>-1)){
									logger.debug("Rounding for value for variable "+sasName+" - value = "+value+" - # digits = "+numDecimals);
									Double valueDouble = new Double(value);
									double valuedouble = valueDouble.doubleValue();
									// Example: 3.14159 with 2 decimals becomes round(314.159) =
									// 314, then 314 / 100 = 3.14. With 0 decimals, 2.7 becomes
									// the rounded whole number "3".
									double multiplier = java.lang.Math.pow(10,numDecimals);
									long doubleInt = java.lang.Math.round(valuedouble*multiplier);
									valueDouble = (double)doubleInt/multiplier;
									value = valueDouble+"";
									// Without this, 0 decimals would give the double's text such
									// as "3.0".
									if(multiplier==1){
										value = doubleInt+"";
									}
									// 2.996 with 2 decimals rounds to 3.0, whose text "3.0"
									// becomes "3"; exponent text is left as it is.
									value = removeTrailingZeros(value);
									logger.debug("Result of rounding = "+value);
								}// end rounding
							}else{
								// Without a digit count, "12.000" still becomes "12".
								if(value.contains(".")){ 
									value = checkValueOnInteger(value);
								}
							}
						}
						logger.debug("end of possible rounding - value = "+value);
					}else{
						if(value.length()>0){
							isInteger(value);
						}
					}

				}
				
				value = value.trim();
				////////////////////////////////////////////////////////
				// Check value length with length given in define.xml //
				////////////////////////////////////////////////////////
				if(value!= null && value.length()>0 && defineVarLengthHashtable.get(sasName)!=null){
					int allowedMaxLength = defineVarLengthHashtable.get(sasName).intValue();
					if(value.length()>allowedMaxLength){
						numWarningsSofar++;
						logger.warn("Value length of variable "+sasName+" larger than given in define.xml - value = "+value+" - length = "+value.length()+" - allowed maximal length from define.xml = "+allowedMaxLength);
					}
				}

				//////////////////////////////////////////////
				// Print a String within an ItemData object //
				//////////////////////////////////////////////
				if (value!=null){
					// Empty values, including missing numerics, and variables the define.xml lacks
					// produce no ItemData element.
					if(value.trim().length()>0 && nameOIDHashTable.get(sasName)!=null){
						value = value.trim();
						value = replaceSpecialCharacters(value);
						
						// The value has already been escaped, so quotes in the data cannot end the
						// attribute early.
						String itemDataString = "<ItemData ItemOID=\""+nameOIDHashTable.get(sasName)+"\" " +
								"Value=\""+value+"\"/>"; 
						writer.println(itemDataString);
					}
				}
				// advance pointer
				fieldStart += varLength;
			} // end loop through variables
			// Now done with item.
			writer.println("</ItemGroupData>");

			// Moves to the next record; hasRecordAt then decides whether another full record
			// remains.
			first += recordLength;

			if(numRecordsRead % numRecordsReport == 0){
				logger.info("number of records read from '"+sasFile.getName()+"' = "+numRecordsRead);
			}
		}

		logger.info("Finalizing SAS to XML transformation");
		logger.debug("first+recordLength = "+(first+recordLength)+" file size = "+filesize);

		// The counts include errors that readBytes added during this call.
		props.setNumWarnings(numWarningsSofar);
		props.setNumErrors(numErrorsSofar);
		// Example: a 200-byte variable with 1000 blank bytes over 10 records averages 100 blanks,
		// giving an efficiency of 0.5.
		Iterator it = blankBytesMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			int wastedBytes = ((Integer)pair.getValue()).intValue();
			String varName = (String) pair.getKey();
			int sasLength = sasVarLengthHashtable.get(varName).intValue();
			logger.debug("SAS variable length: " + varName + " = "+ sasLength);
			logger.debug("wasted blank bytes: " + varName + " = "+ wastedBytes);
			double wastedBytesAverage = (1.0* wastedBytes) / numRecordsRead;
			logger.debug("average wasted blank bytes per record: " + varName + " = "
						+ wastedBytesAverage);
			double efficiency = 1.0 -(wastedBytesAverage / sasLength);
			logger.debug("efficiency: " + varName + " = "+ efficiency);
		}
	}
	
	/**
	 * Rejects decimal text such as "3.5" and numbers outside the int range.
	 */
	private boolean isInteger(String s){
		boolean toReturn = true;
		
		try{
			Integer n = new Integer(s);
			int m = n.intValue();
		}catch(Exception e){
			toReturn = false;
		}
		return toReturn;
	}
	
	/**
	 * Accepts any text Double can parse, including exponent forms such as "1.0E-4".
	 */
	private boolean isDouble(String s){
		boolean toReturn = true;
		
		try{
			Double n = new Double(s);
			double m = n.doubleValue();
		}catch(Exception e){
			toReturn = false;
		}
		return toReturn;
	}


	/**
	 * True if a full record starts at first and is not part of the blank padding that fills the
	 * last 80-byte block of the file.
	 */
	private boolean hasRecordAt(byte[] bytes, int first, int recordLength, int filesize) {
		if (first + recordLength > filesize) {
			return false;
		}
		// If 40 bytes remain and recordLength is 30, a record is read there only if those bytes
		// are not all blanks.
		return filesize - first >= 80 || new String(bytes, first, filesize - first).replace(" ", "").length() > 0;
	}

	// translate bytes to short the way Java does it: big endian
	private short getShort(byte[] b, int i) {
		// The second byte is sign-extended, so bytes 0x00 and 0xC8 give -56 instead of 200.
		short sh = (short) (b[i] << 8 | b[i + 1]);
		return sh;
	}
	

	/**
	 * Example: "12.500" becomes "12.5" and "4.00" becomes "4"; text without a point is returned as
	 * it is, so zeros in whole numbers are kept.
	 */
	private String removeTrailingZeros(String s){
		// only zeros after a decimal point are trailing zeros
		if(s==null || !s.contains(".") || s.contains("E")){
			return s;
		}
		while(s.endsWith("0")){
			s = s.substring(0, (s.length()-1));
		}
		if(s.endsWith(".")){
			s = s.substring(0, (s.length()-1));
		}
		 
		return s;
	}
	
	/**
	 * Reads one byte at a time up to max; an early end of file or any failure is logged and
	 * counted, and the partly filled array is still returned. The stream is closed in the finally
	 * block.
	 */
	private byte[] readBytes(File f, int max) {
		byte[] b = new byte[max];
		DataInputStream is = null;
		int bytecount = 0;
		try {
			is = new DataInputStream(new FileInputStream(f));
			while (bytecount < max) {
				b[bytecount] = is.readByte();
				bytecount++;
			}
			} catch (EOFException eof) {
				logger.error(" >> All bytes read from file = "+f);
				numErrorsSofar++;
		} catch (FileNotFoundException noFile) {
			logger.error("File not found! "+noFile);
			numErrorsSofar++;
		} catch (IOException io) {
			numErrorsSofar++;
			logger.error("I/O error occurred: "+io);
		} catch(Throwable anything){
			numErrorsSofar++;
			logger.error("Abnormal exception caught !: "+anything);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch(IOException e){
			}
		}
		return b;
	}
	
	private String replaceSpecialCharacters(String s){
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again.
		s = s.replaceAll("&", "&amp;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("\"", "&quot;");
		s = s.replaceAll("'", "&apos;");
		return s;
	}

	// Decodes a numeric XPT value stored as IBM floating point (base 16 exponent)
	private String decodeNumValueNew(byte[] bytes) {
		
		boolean isNegative = false;
		boolean isZero = false;

		// A first byte of 46, the character '.', gives an empty string, so the value is not
		// written.
		if (bytes[0] == 46) {
			return "";
		} else {
			// A negative number when the signed bit is set
			if (bytes[0] < 0) {
				isNegative = true;
			} else if (bytes[0] == 0) {
				isZero = true;
				// A zero first byte returns "0" without reading the other bytes.
				return "0";
			}

			// Decode first byte
			int base = bytes[0];
			base = base - 65;

			if (isNegative) {
				// Both branches give the base-16 exponent minus one: a positive first byte of 0x41
				// gives 65 - 65 = 0.
				base = 63 + bytes[0];
			}

			// Decode 2nd byte
			int byte1 = bytes[1];
			if (byte1 < 0) {
				byte1 = byte1 + 256;
			}

			// Now decode remaining bytes
			double d = 0.0;
			for (int i = 1; i < bytes.length; i++) {
				// Byte i is weighted by 16 to the power base + 1 - 2i. Example: for 0x41 0x10
				// followed by zeros, byte 1 gives 16 * 16^-1 = 1.0, so the result is "1.0".
				int pow = base + (1 - 2 * i);
				int byteint = bytes[i];
				if (bytes[i] < 0) {
					byteint = byteint + 256;
				}

				double add = byteint * Math.pow(16, pow);
				d = d + add;
			}

			// Handle negative values.
			if (isNegative) {
				d = -d;
			}
			return d + "";
		}
	}
	
	/**
	 * Opens one record element carrying the dataset OID and the 1-based record number; convert
	 * writes the closing tag.
	 */
	private String getItemGroupDataString(int sequenceNumber){
		String itemGroupDataString = "<ItemGroupData ItemGroupOID=\""+ds.getOid()+"\" "+
				"data:ItemGroupDataSeq=\""+sequenceNumber+"\" >";
		return itemGroupDataString;
	}
	
	/**
	 * Callers pass only text containing a point. "7." becomes "7", "1.0E-4" becomes "0.00010"
	 * through BigDecimal, "5.000" becomes "5", and "5.20" is returned unchanged.
	 */
	private String checkValueOnInteger(String s){
		if(s.endsWith(".")){
			Integer valueAsInteger = new Integer(s.substring(0, (s.length()-1)));
			try{
				return valueAsInteger.intValue()+"";
			}catch(Exception e){
				return s;
			}
		} else if(s.contains("E")){
			String val = (new BigDecimal(s)).toPlainString(); 
			return val;
		}else{
			String rest = s.substring(s.indexOf(".")+1);
			char[] c = rest.toCharArray();
			boolean hasAllZeros = true;
			for(char ch : c){
				if(ch != '0'){
					hasAllZeros = false;
					break;
				}
			}
			if(hasAllZeros){
				return s.substring(0,s.indexOf("."));
			}
		}
		return s;
	}
	
	
	/**
	 * Prints eight bytes when given exactly eight and otherwise the first four, so it expects at
	 * least four bytes.
	 */
	private void printBytes(byte[] bytes){
		if(bytes.length==8){
			System.out.println(""+bytes[0]+" "+bytes[1]+" "+bytes[2]+" "+bytes[3]+" "+bytes[4]+" "+bytes[5]+" "+bytes[6]+" "+bytes[7]);
		}else{
			System.out.println(""+bytes[0]+" "+bytes[1]+" "+bytes[2]+" "+bytes[3]);
		}
	}
	
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Keyed by test code; these counts override both digit tables from the dataset definition for
	 * the result variables.
	 */
	public void setSignificantDigitsHashTable(Hashtable<String, Integer> significantDigitsHashTable){
		this.significantDigitsHashTableFromFile = significantDigitsHashTable;
	}
	
	public void setDefineXMLProperties(DefineXMLProperties props){
		this.props = props;
	}

	public boolean isDoRound() {
		return doRound;
	}

	/**
	 * Turning rounding off still lets checkValueOnInteger strip an all-zero fraction.
	 */
	public void setDoRound(boolean doRound) {
		this.doRound = doRound;
	}

}
