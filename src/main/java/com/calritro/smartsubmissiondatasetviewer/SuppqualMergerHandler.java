/*
 * Merges SUPPQUAL records, streamed through SAX from an XML dataset, back into an already loaded
 * parent table, as values of the columns named by QNAM. The constructor indexes the parent table's
 * rows by subject id. The caller then sets the domain variable list, the SUPPQUAL variable list
 * and the DM flag before parsing, because startDocument reads the SUPPQUAL list to map item OIDs
 * to names. startElement collects one record's ItemData values into fields, and endElement writes
 * QVAL into each matching parent row. A low-memory check or a stopHandling call makes endElement
 * throw at the end of a record, which ends the parse.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SuppqualMergerHandler extends DefaultHandler
{	
	static Logger logger = Logger.getLogger("MYLOGGER");
	private Vector<CDISCVariableDefinition> domainVariables;
	private Vector<CDISCVariableDefinition> suppqualVariables;
	private SAXTableCreator parentTableModel;	
	private OptionsProperties options;
	private boolean isDMDomain = false;

	private boolean useStringInterning = false;
	/**
	 * Shares repeated QVAL strings when interning is switched on in the options; its counters feed
	 * the statistics that endDocument logs.
	 */
	private ValueInterner interner = new ValueInterner();
	
	public static int STOPHANDLINGREASONMEMORY = 0;
	public static int STOPHANDLINGREASONUNSERINTERVENTION = 1;
	/**
	 * Defaults to 0, the same value as STOPHANDLINGREASONMEMORY; the memory check sets it, and
	 * callers may set it through the setter.
	 */
	private int reasonForStopHandling;	
	private String stopHandlingReason;
	/**
	 * Once true, the next end of an ItemGroupData element throws a SAXException; the memory check
	 * or stopHandling() sets it.
	 */
	private boolean stopHandling = false;
	private static String odmNamespace = "http://www.cdisc.org/ns/odm/v1.3";
	private static String datasetXMLNamespace = "http://www.cdisc.org/ns/Dataset-XML/v1.0";
	
	// these variables will hold the values while parsing a SUPPQUAL record
	private String usubjid = null;
	private String idvar = null;
	private String idvarval = null;
	private String qnam = null;
	private String qlabel = null;
	private String rdomain = null;
	private String qval = null; 

	/**
	 * Maps each SUPPQUAL item OID to its variable name, such as QNAM or QVAL; startDocument
	 * rebuilds it.
	 */
	private HashMap<String,String> varNameOIDMap;
	private int elementCount = 0;
	private int numCols = -1;
	private int numRecords = -1;
	private String currentUsubjid = null;
	/**
	 * Maps a subject id to {first row, last row} of the parent table, both inclusive; built once
	 * in the constructor and used to limit the row scan for each SUPPQUAL record.
	 */
	HashMap<String, int[]> firstLastIndexForSubjectParentTableHashMap;
	
	/**
	 * The parent table must already hold its rows, because the subject index is built here and is
	 * not refreshed if rows change later.
	 */
	public SuppqualMergerHandler(SAXTableCreator parentTableModel)
	{
		this.parentTableModel = parentTableModel; 
		firstLastIndexForSubjectParentTableHashMap = new HashMap<String, int[]>();
		populateFirstLastIndexForSubjectParentTableHashMap();
	}
	
    /**
     * Needs setSuppqualVariables to have been called first. The options are fetched here, so
     * startElement depends on this running before it. The table size is captured once, so the
     * parent table must not gain or lose rows during the parse.
     */
    @Override
    public void startDocument () throws SAXException
    {
    	options = OptionsProperties.getInstance();
    	logger.info("SAXParser: start of SUPPQUAL document");    	
 
    	logger.debug("# of SUPPQUAL variables = " + suppqualVariables.size());    	
    	useStringInterning = options.isDoStringInterning();
    	interner.setMaxStringLengthForInterning(options.getMaxStringLengthStringInterning());
    	
    	//build the OID --> variable name hash table
    	
    	varNameOIDMap = new HashMap<String,String>();
    	for (CDISCVariableDefinition def  : suppqualVariables )
    		varNameOIDMap.put(def.getOid(), def.getName());		    	    	
    	
    	numCols = parentTableModel.getColumnCount();
    	numRecords = parentTableModel.getRowCount();
    }
      	
    @Override
    public void startElement (String nsURI, String localName, String qName, Attributes attrs) throws SAXException
    {
    	elementCount++;
    	// Free memory is sampled only every 1000 elements to keep Runtime calls rare: element 2000
    	// is checked, elements 2001 to 2999 are not. Parsing continues until the current record
    	// ends.
    	if (elementCount % 1000 == 0 && getFreeMemory() < options.getMinMemoryNecessary() )
    	{
    		logger.warn("INSUFFICIENT MEMORY");
    		stopHandlingReason = "Insufficient memory";    		
    		reasonForStopHandling = SuppqualMergerHandler.STOPHANDLINGREASONMEMORY;
    		stopHandling = true;
    		options.setMemoryProblem(true);
    	}
    	if (elementCount % 100000 == 0) logger.info("# elements read = " + elementCount);

    	// A new SUPPQUAL record begins, so the previous record's values are cleared; RDOMAIN is
    	// not among them and keeps its last value until another RDOMAIN item is read.
    	if (qName.equals("ItemGroupData") )
    	{
    		//initialize the variable values
    		usubjid = null;
    		idvar = null;
    		idvarval = null;
    		qnam = null;
    		qval = null;
    		qlabel = null;
    	}
    	//if data, just remember it
    	else if (qName.equals("ItemData"))
    	{    			    
    		String itemOID = attrs.getValue("ItemOID");
    		String value = attrs.getValue("Value");    
    		
    		// Items whose OID is not a SUPPQUAL variable give null and are ignored; a repeated
    		// item in one record overwrites the earlier value.
    		String itemName = varNameOIDMap.get(itemOID); 					
 								
    		if (itemName != null && itemName.equals("RDOMAIN")) rdomain = value;	
    		else if (itemName != null && itemName.equals("USUBJID")) usubjid = value;   				
    		else if (itemName != null && itemName.equals("IDVAR")) idvar = value;
    		else if (itemName != null && itemName.equals("IDVARVAL")) idvarval = value;    			    
    		else if (itemName != null && itemName.equals("QNAM")) qnam = value;
    		else if (itemName != null && itemName.equals("QVAL")) qval = value;
    		else if (itemName != null && itemName.equals("QLABEL")) qlabel = value;
    	} 	
    }
	

    /**
     * At the end of each record, scans the parent rows for the record's subject. For DM, every row
     * of that subject gets the value; for other domains, a row also needs its IDVAR column to
     * equal IDVARVAL. The value goes into the column named by QNAM, wrapped with the matching
     * domain variable definition.
     */
    @Override
    public void endElement (String uri, String localName, String qName) throws SAXException
    {
    	if (qName.equals("ItemGroupData") )
    	{
    		int startRecord = 0;
    		int endRecord = numRecords;
    		
    		int[] firstLast = firstLastIndexForSubjectParentTableHashMap.get(usubjid);
    		// A usable range narrows the scan; a subject absent from the index, or a null USUBJID,
    		// scans the whole table. Example: a subject range of {4,7} scans rows 4 to 7, since
    		// endRecord 8 is exclusive.
    		if (firstLast != null && firstLast.length > 1 && firstLast[0] <= firstLast[1] ) 
    		{
    			startRecord = firstLast[0];
    			endRecord = firstLast[1] + 1;
    		}
    		  		
    		boolean isCoded = false; 		
    		parentTableModel.getColumnNames();
			// The column is looked up by name here, unlike the index built in the constructor,
			// which reads column 2.
			int columnUSUBJID = parentTableModel.getColumnNames().indexOf("USUBJID");
			if (columnUSUBJID < 0) logger.error("No USUBJID column was found in the parent table for bringing back SUPPQUAL variables");
						
    		int columnIndexQNAM = parentTableModel.getColumnNames().indexOf(qnam);
    		String usubjidParent;
    		// The range can include other subjects' rows when a subject's rows are not contiguous,
    		// so each row's subject id is compared again below.
    		for (int i = startRecord; i < endRecord; i++)
    		{
    			usubjidParent = parentTableModel.getValueAt(i, columnUSUBJID).toString();    			
    			if (usubjidParent != null && usubjid != null && usubjidParent.equals(usubjid))
    			{
    				// For DM the subject id alone picks the rows, so IDVAR and IDVARVAL are not
    				// consulted.
    				if (isDMDomain)
    				{
    					for (int j=0; j < domainVariables.size(); j++)
    					{				
    						// Only the first definition named QNAM is used, because of the break
    						// below; if none matches, the row gets no value.
    						if ( domainVariables.elementAt(j).getName().equals(qnam))
    						{
    							//if the domain is currently unset, set it to RDOMAIN					
    							if (domainVariables.elementAt(j).getDomain() == null && rdomain != null) domainVariables.elementAt(j).setDomain(rdomain);
    							//otherwise, check  for consistency and issue a warning in case of mismatch
    							else if (domainVariables.elementAt(j).getDomain() != null && !rdomain.equals(domainVariables.elementAt(j).getDomain()) ) logger.warn("SUPPQUAL variable " + qnam + " - expected parent domain = " + domainVariables.elementAt(j).getDomain() + " - found RDOMAIN = " + rdomain);
    								
    							// isCoded is not reset between rows, so once a coded definition is
    							// seen it stays true for the rest of this record.
    							if (domainVariables.elementAt(j).isHasCodeList() == true) isCoded = true;	    			

    							logger.debug("Setting variable = " + domainVariables.elementAt(j).getName() + " as NSV");
    							// Interning replaces qval itself, so later rows of the same record
    							// reuse the interned string.
    							if (useStringInterning) qval = interner.doIntern(qval, isCoded);
    							SDTMVariableASCIIValue val = new SDTMVariableASCIIValue(qval);
    							val.setCDISCVariableDefinition(domainVariables.elementAt(j));    								
    							parentTableModel.setValueAt(val,i, columnIndexQNAM);
    							break;		
    						}
    					}
    				}
    				else if (idvar != null && idvarval != null)
    				{
    					int selectionColumn = -1;
    					//find the column named by IDVAR and check its value matches IDVARVAL
    					selectionColumn = parentTableModel.getColumnNames().indexOf(idvar);
    					// Values are compared as strings, so IDVARVAL must exactly match the
    					// toString form of the parent cell: "3" matches only a cell that prints as
    					// "3".
    					if (selectionColumn > -1 && parentTableModel.getValueAt(i,selectionColumn).toString() != null &&  parentTableModel.getValueAt(i,selectionColumn).toString().equals(idvarval)  )
    					{
    						for (int j=0; j < domainVariables.size(); j++)
    						{    							
    							if ( domainVariables.elementAt(j).getName().equals(qnam))
    							{
    								//if the domain is currently unset, set it to RDOMAIN					
    								if (domainVariables.elementAt(j).getDomain() == null && rdomain != null) domainVariables.elementAt(j).setDomain(rdomain);
    								//otherwise, check  for consistency and issue a warning in case of mismatch
    								else if (domainVariables.elementAt(j).getDomain() != null && !rdomain.equals(domainVariables.elementAt(j).getDomain()) ) logger.warn("SUPPQUAL variable " + qnam + " - expected parent domain = " + domainVariables.elementAt(j).getDomain() + " - found RDOMAIN = " + rdomain);
    								
    								//if the DatasetName is currently unset, set it to RDOMAIN					
    								if (domainVariables.elementAt(j).getDatasetName() == null && rdomain != null) domainVariables.elementAt(j).setDatasetName(rdomain);
    								//otherwise, check  for consistency and issue a warning in case of mismatch
    								else if (domainVariables.elementAt(j).getDatasetName() != null && !rdomain.equals(domainVariables.elementAt(j).getDatasetName()) ) logger.warn("SUPPQUAL variable " + qnam + " - expected parent datasetname = " + domainVariables.elementAt(j).getDatasetName() + " - found RDOMAIN = " + rdomain);
     									
    								// Same write as in the DM branch, made after DatasetName has
    								// also been filled from RDOMAIN or checked against it.
    								if (domainVariables.elementAt(j).isHasCodeList() == true) isCoded = true;	    			
    								if (useStringInterning) qval = interner.doIntern(qval, isCoded);
    								SDTMVariableASCIIValue val = new SDTMVariableASCIIValue(qval);
        							val.setCDISCVariableDefinition(domainVariables.elementAt(j));    								
        							parentTableModel.setValueAt(val,i, columnIndexQNAM);
    								break;		
    							}
    						}
    					}
    				}		
    			}
    		}
    		// Throwing here, after the record has been fully merged, stops the parser between
    		// records rather than part way through one.
    		if (stopHandling == true) throw new SAXException();
    	}  	
    }
       

    @Override
    public void endDocument() throws SAXException {

    	logger.debug("# of strings interned = " + interner.getNumStringsInterned() + " / " + interner.getNumStringsTotal());    	
    	// Example: 300 interned out of 1200 strings logs 25.0; the guard avoids dividing by zero
    	// when no strings were seen.
    	if (interner.getNumStringsTotal() > 0) logger.debug("String interning percentage = " + 100.0 * (double)interner.getNumStringsInterned() / interner.getNumStringsTotal());
    	logger.info("SAXParser: end of SUPPQUAL document");
    }


	/**
	 * Definitions of the parent dataset's columns; endElement looks up QNAM among them and may
	 * fill in their domain and dataset name.
	 */
	public void setSdtmVariables(Vector<CDISCVariableDefinition> domainVariables) {
		this.domainVariables = domainVariables;
	}
	
	public int getReasonForStopHandling(){ return reasonForStopHandling; }
	public void setReasonForStopHandling(int reasonForStopHandling){ this.reasonForStopHandling = reasonForStopHandling; }
	
	//For each USUBJID found in the parent table, find the first and last record with that USUBJID 
	private void populateFirstLastIndexForSubjectParentTableHashMap()
	{
		// Walks the rows in order and closes a subject's range when the id changes. Example with
		// ids A,A,B,B,C: A gets {0,1} at row 2, B gets {2,3} at row 4, and C, the last, gets {4,4}
		// below. For A,B,A the first start row is kept, so A ends as {0,2}, spanning B's row.
		logger.debug("Starting generating first-last index on USUBJID");
		String previousUsubjid = null;
		for (int i =0 ; i < parentTableModel.getRowCount(); i++)
		{	
			// Column 2 is taken as the subject id column of the parent table.
			String usubjid = parentTableModel.getValueAt(i, 2).toString();				
			if (usubjid == null) logger.error("null USUBJID found in record # = " + i);			
			else
			{
				// Only the first sighting records the start row; the end stays -1 until the id
				// changes.
				if (firstLastIndexForSubjectParentTableHashMap.get(usubjid) == null) 
				{
					int[] firstLastIndex = new int[] {i,-1};
					firstLastIndexForSubjectParentTableHashMap.put(usubjid, firstLastIndex);	
				}
					
				if (previousUsubjid != null && !usubjid.equals(previousUsubjid))
				{		
					// The previous subject's start row is read back from the map, and a fresh pair
					// replaces the old one.
					int firstIndexPreviousUsubjid = firstLastIndexForSubjectParentTableHashMap.get(previousUsubjid)[0];
					int[] newFirstLastIndex = new int[] {firstIndexPreviousUsubjid,i-1};
					firstLastIndexForSubjectParentTableHashMap.put(previousUsubjid, newFirstLastIndex);		
				}
				previousUsubjid = usubjid;		
			}
		}
				
		//deal with last subject
		if (parentTableModel.getRowCount() > 0)
		{
			// The final row's id was added to the map inside the loop, so this lookup finds an
			// entry.
			String lastUsubjid = parentTableModel.getValueAt(parentTableModel.getRowCount()-1, 2).toString();
			int[] lastUsubjidFirstLastIndex = firstLastIndexForSubjectParentTableHashMap.get(lastUsubjid);
			// The final subject never sees a USUBJID change, so it takes the table's last row. This
			// step is skipped when the table has no rows.
			lastUsubjidFirstLastIndex[1] = parentTableModel.getRowCount()-1;
			firstLastIndexForSubjectParentTableHashMap.put(lastUsubjid, lastUsubjidFirstLastIndex);
		}
		logger.debug("Finished generating first-last index on USUBJID");
	}
	/**
	 * Returns roughly how much more the heap can grow, in units of 1,024,000 bytes: maximum heap
	 * minus used. Example: a 512,000,000-byte maximum with 102,400,000 bytes used gives 500 - 100
	 * = 400.
	 */
	private int getFreeMemory()
	{
		int mb = 1024000;
		 
		//Getting the runtime reference from system
		Runtime runtime = Runtime.getRuntime();	 
		long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / mb;
		long freeMemory = runtime.freeMemory() / mb;
		long totalMemory = runtime.totalMemory() / mb;
		long maxAvailableMemory = runtime.maxMemory() / mb;

		// Integer division truncates each term before the subtraction.
		return (int)(maxAvailableMemory - usedMemory);
				
	}	
	/**
	 * Definitions of the SUPPQUAL dataset's own variables; they must be set before parsing,
	 * because startDocument reads their OIDs and names.
	 */
	public void setSuppqualVariables(Vector<CDISCVariableDefinition> suppqualVariables) {
		this.suppqualVariables = suppqualVariables;
	}
	
	/**
	 * Chooses the merge rule in endElement: true matches on subject only, false also requires
	 * IDVAR and IDVARVAL to match.
	 */
	public void setIsDMDomain(boolean isDMDomain){ this.isDMDomain = isDMDomain; }
	
	/**
	 * Returns the same table passed to the constructor, which now holds the merged values.
	 */
	public SAXTableCreator getUpdatedTableModel(){ return parentTableModel; }
	
	/**
	 * Takes effect at the end of the current record, when endElement throws.
	 */
	public void stopHandling(){stopHandling = true;}
}
