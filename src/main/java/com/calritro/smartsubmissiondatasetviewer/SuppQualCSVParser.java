/*
 * Reads SUPPQUAL records from delimited text and writes each qualifier value into the matching row
 * and column of an already loaded parent table model. The constructor indexes the parent rows by
 * USUBJID, so the table must be filled before this object is built. setSdtmVariables, and
 * setIsDMDomain where needed, must be called before parse. Each record is split into fields, and
 * createSuppQual searches only the indexed row range for its subject. DM records match by subject
 * alone. Other domains also need the IDVAR column to equal IDVARVAL. Each value written is wrapped
 * with its variable definition, and that definition is filled in with RDOMAIN.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class SuppQualCSVParser 
{
	private Vector<CDISCVariableDefinition> domainVariables;
	private Vector<CDISCVariableDefinition> suppqualVariables;
	private DefaultTableModel parentTableModel;
	/**
	 * When true, a record matches every parent row of its subject, with no IDVAR/IDVARVAL check.
	 */
	private boolean isDMDomain = false;
	
	private String usubjid = null;
	private String idvar = null;
	private String idvarval = null;
	private String qnam = null;
	private String qlabel = null;
	private String rdomain = null;
	private String qval = null;
	
	private HashMap<String,String> varNameOIDMap;
	
	/**
	 * Snapshots of the parent table size, refreshed at the start of each parse call.
	 */
	private int numCols = -1, numRecords = -1;
	private String currentUsubjid = null;
	private int elementCount= 0;
	private boolean useStringInterning = false;
	private ValueInterner interner = new ValueInterner();
	
	/**
	 * Maps a USUBJID to {first row, last row} in the parent table, both inclusive. createSuppQual
	 * uses it to limit its search.
	 */
	HashMap<String,int[]> firstLastIndexForSubjectParentTableHashMap;
	private OptionsProperties options = OptionsProperties.getInstance();
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public SuppQualCSVParser(DefaultTableModel parentTableModel)
    {
		this.parentTableModel = parentTableModel; 
		firstLastIndexForSubjectParentTableHashMap = new HashMap<String,int[]>();
		// The index is built once, here, so rows added to the parent table later are not covered
		// by it.
		populateFirstLastIndexForSubjectParentTableHashMap();
		
		useStringInterning = options.isDoStringInterning();
		interner.setMaxStringLengthForInterning(options.getMaxStringLengthStringInterning());
	}
	

	public void parse(InputStream is)
	{
		if (suppqualVariables != null)
		{
			for (CDISCVariableDefinition def : suppqualVariables)
			{
				logger.debug("suppqualVariable = " + def.getName());
			}
		}
		
		if (domainVariables != null)
		{
			for (CDISCVariableDefinition def : domainVariables)
			{
				logger.debug("Domain variable = " + def.getName());
			}
		}
		
		// parse reads domainVariables.size(), so setSdtmVariables must be called first.
		numCols = parentTableModel.getColumnCount();
		numRecords = parentTableModel.getRowCount();
		logger.debug("# columns in parent table = " + numCols + " - # of variables for parent table = " + domainVariables.size());
		
		String line;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
		Vector<String> recordStringData;
		int numLinesRead = 0;
		
		try 
		{
			while((line = reader.readLine()) != null)
			{
				numLinesRead++;
				
				if (options.isCsvFirstLineAreVariableNames())
				{
					if (numLinesRead == 1)
					{
						// ignore this line
						continue;
					}
				}
				if (options.isCsvSecondLineAreVariableLabels())
				{
					if (numLinesRead == 2)
					{
						// ignore this line
						continue;
					}
				}
				
				if (!options.isCsvStringsInSingleOrDoubleQuotes())
				{
					recordStringData = splitRecordSimple(line, options.getCsvFieldDelimiter());
				}
				else
				{
					recordStringData = splitRecordWithSingleOrDoubleQuotes(line, options.getCsvFieldDelimiter());
				}
				
				logger.debug("Suppqual recordString Data size = " + recordStringData.size());
				// Fields 1 to 7 are read, so a record needs at least 8 fields. Shorter ones are
				// logged and skipped. splitRecordSimple drops trailing empty fields, so a line
				// ending in empty values can fall below 8.
				if (recordStringData.size() < 8)
				{
					logger.error("SUPPQUAL record for dataset has less than 8 fields. Line = " + line);
					continue;
				}
				
				// Field 0 is not read.
				rdomain = recordStringData.elementAt(1);
				usubjid = recordStringData.elementAt(2);
				idvar   = recordStringData.elementAt(3);
				idvarval = recordStringData.elementAt(4);
				qnam   = recordStringData.elementAt(5);
				qlabel = recordStringData.elementAt(6);	
				qval   = recordStringData.elementAt(7);
				
				createSuppQual(usubjid, idvar, idvarval, qnam, qlabel, qval);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes qval into column QNAM of each matching parent row, not into column j. The definition
	 * at index j is attached to the value and gets its domain (and, outside DM, its dataset name)
	 * set from RDOMAIN when it is unset. If the definition already has a different value, a
	 * warning is logged and nothing changes.
	 */
	private void createSuppQual(String usubjid, String idvar, String idvarval, String qnam, String qlabel,
			String qval) 
	{
		int startRecord = 0, endRecord = numRecords;
		
		// get first lastindex for the given subject
		int[] firstLast = firstLastIndexForSubjectParentTableHashMap.get(usubjid);
		
		// A missing subject falls back to scanning every row. The range can include rows of other
		// subjects, so each row is still checked against USUBJID below. Example: firstLast {2,4}
		// scans rows 2, 3 and 4 (endRecord 5).
		if ((firstLast != null) && (firstLast.length > 1) && (firstLast[0] <= firstLast[1]))
		{
			startRecord = firstLast[0];
			endRecord = firstLast[1] + 1;
		}
		
		boolean isCoded = false;
		logger.debug("Looking for parent record in range = " + startRecord + " to = " + endRecord);
		int usubjidColumnIndex = parentTableModel.findColumn("USUBJID");
		
		if (usubjidColumnIndex < 0)
		{
			logger.error("Cannot find a USUBJID column in the parent table");
			return;
		}
		
		int columnIndexQNAM = parentTableModel.findColumn(qnam);
		logger.debug("Column for QNAM = " + qnam + " - index = " + columnIndexQNAM);
		for (int i = startRecord; i < endRecord; i++)
		{
			String usubjidParent = parentTableModel.getValueAt(i, usubjidColumnIndex).toString();
			if ((usubjidParent != null) && (usubjid != null) && (usubjidParent.equals(usubjid)))
			{
				logger.debug("SUPPQualJSONParser: isDMDomain = " + isDMDomain);
				if (isDMDomain)
				{
					// cerchiamo in quale colonna si trova NSV nel parent
					for (int j = 0; j < domainVariables.size(); j++)
					{
						if (domainVariables.elementAt(j).getName().equals(qnam))
						{
							logger.debug("Inserting non-standard value = " + qval + " at row = " + i + " and col = " + j);
							
							logger.debug("DM NSV domain variable " + qnam + " sofar has label = " + domainVariables.elementAt(j).getDefLabel());
							logger.debug("domain for NSV variable " + qnam + " sofar = " + domainVariables.elementAt(j).getDomain());
							if ((domainVariables.elementAt(j).getDomain() == null) && (rdomain != null))
							{
								domainVariables.elementAt(j).setDomain(rdomain);											
							}
							else if ((domainVariables.elementAt(j).getDomain() != null) && (!rdomain.equals(domainVariables.elementAt(j).getDomain())))
							{
								logger.warn("SUPPQUAL variable " + qnam + " - expected parent domain = " + 
									domainVariables.elementAt(j).getDomain() + " - found RDOMAIN = " + rdomain);
							}
							
							// Coded variables are passed to the interner as such. isCoded is never
							// reset inside the row loop, so once it is set it stays true for later
							// rows.
							if (domainVariables.elementAt(j).isHasCodeList())
							{
								isCoded = true;
							}
							
							logger.debug("Setting variable = " + domainVariables.elementAt(j).getName() + " as NSV"); 
							if (useStringInterning)
							{											
								qval = interner.doIntern(qval, isCoded);
							}
							
				    		SDTMVariableASCIIValue val = new SDTMVariableASCIIValue(qval);
				    		val.setCDISCVariableDefinition(domainVariables.elementAt(j));	
				    		
							logger.debug("Adding SUPPQUAL value to parent domain: row = " + i + " - col = " + j);										
							parentTableModel.setValueAt(val, i, columnIndexQNAM);
							break;
						}
					}
				}
				else
				{
					// Non-DM records without IDVAR/IDVARVAL, or whose IDVAR is not a parent
					// column, are skipped row by row and never placed.
					if ((idvar == null) || (idvarval == null))
					{
						continue;
					}
					// find the column on the referent record
					int selectionColumn = parentTableModel.findColumn(idvar);
					if (selectionColumn < 0)
					{
						continue;
					}
					logger.debug("selectionColumn = " + selectionColumn);
					
					logger.debug("parentTableModel.getValueAt(i, selectionColumn).toString = " + parentTableModel.getValueAt(i, selectionColumn).toString());
					
					// check if records have the same idvarval of the ref record
					if ((selectionColumn > -1) && (parentTableModel.getValueAt(i, selectionColumn).toString()!=null) && (parentTableModel.getValueAt(i, selectionColumn).toString().equals(idvarval)))
					{
						logger.debug("Now looking where to insert - QNAM = " + qnam);
						
						// cerchiamo in quale colonna parent si trova
						for (int j = 0; j < numCols; j++)
						{
							logger.debug("Checking QNAM against column = " + domainVariables.elementAt(j).getName());
							if (domainVariables.elementAt(j).getName().equals(qnam))
							{
								logger.debug("domain for NSV variable " + qnam + " sofar = " + domainVariables.elementAt(j).getDomain());
								if ((domainVariables.elementAt(j).getDomain() == null) && (rdomain != null))
								{
									domainVariables.elementAt(j).setDomain(rdomain);
								}
								else if ((domainVariables.elementAt(j).getDomain() != null) && (!rdomain.equals(domainVariables.elementAt(j).getDomain())))
								{
									logger.warn("SUPPQUAL variable " + qnam + " - expected parent domain = " + 
										domainVariables.elementAt(j).getDomain() + " - found RDOMAIN = " + rdomain);
								}
								
								if ((domainVariables.elementAt(j).getDatasetName() == null) && (rdomain != null))
								{
									domainVariables.elementAt(j).setDatasetName(rdomain);													
								}
								else if ((domainVariables.elementAt(j).getDatasetName() != null) && (!rdomain.equals(domainVariables.elementAt(j).getDatasetName())))
								{
									logger.warn("SUPPQUAL variable " + qnam + " - expected parent datasetname = " + 
										domainVariables.elementAt(j).getDatasetName() + " - found RDOMAIN = " + rdomain);
								}
								
								if (domainVariables.elementAt(j).isHasCodeList())
								{
									isCoded = true;
								}
								
								if (useStringInterning)
								{
									qval = interner.doIntern(qval, isCoded);
								}
								
								SDTMVariableASCIIValue val = new SDTMVariableASCIIValue(qval);
								val.setCDISCVariableDefinition(domainVariables.elementAt(j));
								
								logger.debug("Adding SUPPQUAL value to parent domain: row = " + i + " - col = " + j);										
								parentTableModel.setValueAt(val, i, columnIndexQNAM);
								break;
							}
						}
					}
				}
			}
		}		
	}

	
	/* fill this structure to be used in
	 * the generation of the SuppQual to parent domain:
	 * for a give usubjid store the first and last index in the
	 * parent table model*/
	private void populateFirstLastIndexForSubjectParentTableHashMap() 
	{
		// start scanning the parent table and set the first-last index
		
		logger.debug("Starting generating first-last index on USUBJID");
		String previousUsubjid = null;
		
		int usubjidColumnIndex = parentTableModel.findColumn("USUBJID");
		
		if (usubjidColumnIndex < 0)
		{
			logger.error("Cannot find a USUBJID column in the parent table");
			return;
		}
		
		// Example for rows A,A,B,B,B: row 0 creates A=[0,-1]. Row 2 creates B=[2,-1], and the
		// change from A closes A as [0,1]. After the loop, the last row closes B as [2,4].
		for (int i = 0; i < parentTableModel.getRowCount(); i++)
		{
			String usubjid = parentTableModel.getValueAt(i, usubjidColumnIndex).toString();
			
			if (usubjid == null)
			{
				logger.error("null USUBJID found in record # = " + i);
				continue;
			}
			
			// A subject seen again after another one keeps its first start row. The next change
			// then extends its end, so a split run such as A,B,A gives A=[0,2].
			if (firstLastIndexForSubjectParentTableHashMap.get(usubjid) == null)
			{
				// initialize with the current index as first for the given
				// usubjid
				int[] firstLastIndex = new int[2];
				firstLastIndex[0] = i;
				firstLastIndex[1] = -1;
				firstLastIndexForSubjectParentTableHashMap.put(usubjid, firstLastIndex);
			}
			
			// A change of subject closes the previous subject's range one row before the current
			// one.
			if (previousUsubjid != null)
			{
				// if usubjid is not the previously seen one, then this is the
				// first index of a different usubjid
				if (!usubjid.equals(previousUsubjid))
				{
					int firstIndexPreviousUsubjid = firstLastIndexForSubjectParentTableHashMap.get(previousUsubjid)[0];
					int[] newFirstLastIndex = new int[2];
					newFirstLastIndex[0] = firstIndexPreviousUsubjid;
					newFirstLastIndex[1] = i - 1;
					firstLastIndexForSubjectParentTableHashMap.put(previousUsubjid, newFirstLastIndex);
				}
			}
			
			previousUsubjid = usubjid;
		}

		// Returning here avoids reading row -1 of an empty table.
		if (parentTableModel.getRowCount() == 0)
		{
			return;
		}
		
		// last usubjid will point to last index
		String lastUsubjid = parentTableModel.getValueAt(parentTableModel.getRowCount()-1, usubjidColumnIndex).toString();
		int[] lastUsubjidFirstLastIndex = firstLastIndexForSubjectParentTableHashMap.get(lastUsubjid);
		lastUsubjidFirstLastIndex[1] = parentTableModel.getRowCount()-1;
		firstLastIndexForSubjectParentTableHashMap.put(lastUsubjid, lastUsubjidFirstLastIndex);
		
		for (Map.Entry<String, int[]> entry : firstLastIndexForSubjectParentTableHashMap.entrySet())
		{
			String usubjid = entry.getKey();
			int[] firstLastIndex = entry.getValue();
			
			logger.debug("USUBJID = " + usubjid + " - first = " + firstLastIndex[0] + " - last = " + firstLastIndex[1]);
		}
		
		logger.debug("Finished generating first-last index on USUBJID");
	}   

	
	private Vector<String> splitRecordSimple(String line, String delimiter) 
	{
		// String.split takes a regex, so a pipe must be escaped. Other delimiters are passed as
		// they are. Without a limit, split drops trailing empty fields.
		if (delimiter.equals("|"))
		{
			delimiter  = "\\|";
		}
		
		String parts[] = line.split(delimiter);
		Vector<String> v = new Vector<String>();
		
		for (int i = 0; i < parts.length; i++)
		{
			parts[i] = parts[i].trim();
			v.add(parts[i]);
		}
		return v;
	}
	
	
	// tokenize the CSV record, ignoring delimiters inside double quotes and stripping single or double quotes around values
	public Vector<String> splitRecordWithSingleOrDoubleQuotes(String line, String delimiter)
	{
		// line: value1, ""value 2"", ";;;" value 4, 
		logger.debug("Splitting CSV line with single or double quotes");
		
		String regex = null;
		
		if (delimiter.equals(","))
		{
			// Splits only at delimiters followed by an even number of double quotes up to the end
			// of the line, so delimiters inside double quotes are kept. Example: a,"b,c",d gives
			// a, "b,c" and d, and the quotes are stripped below. Single quotes are only stripped:
			// delimiters inside them still split.
			regex = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
		}
		else
		{
			if (delimiter.equals(";"))
			{
				regex = ";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
			}
			else
			{
				if (delimiter.equals("|"))
				{
					regex = "\\|(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
				}
				else
				{
					// Any other delimiter is used as a regex, as it is.
					regex = delimiter;
				}
			}
		}
		
		// A limit of -1 keeps trailing empty fields, so "a,b," gives three parts.
		String[] parts = line.split(regex, -1);
		logger.debug("# parts = " + parts.length);
		
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < parts.length; i++)
		{
			// Quotes are stripped before trimming, so only parts that start and end exactly with a
			// quote are unwrapped.
			if (parts[i].startsWith("\"") && parts[i].endsWith("\"")) 
			{
				parts[i] = parts[i].substring(1, (parts[i].length()-1));
			} 
			else 
			{
				if (parts[i].startsWith("'") && parts[i].endsWith("'")) 
				{
					parts[i] = parts[i].substring(1, (parts[i].length()-1));
				}
			}
			parts[i] = parts[i].trim();
			v.add(parts[i]);
		}
		return v;
	}
		

	public void setSdtmVariables(Vector<CDISCVariableDefinition> domainVariables) {
		this.domainVariables = domainVariables;
	}


	public void setSuppqualVariables(
			Vector<CDISCVariableDefinition> suppqualVariables) {
		this.suppqualVariables = suppqualVariables;
	}

	/**
	 * Selects the DM matching rule in createSuppQual. The default is false.
	 */
	public void setIsDMDomain(boolean isDMDomain) {
		this.isDMDomain = isDMDomain;
	}

}
