/*
 * Acts as a SAX handler that turns a Dataset-XML/ODM file into a flat vector of cell values, one
 * per variable per ItemGroupData record. Before parsing, the caller supplies the dataset file name
 * and all variable definitions. The first ItemGroupData fixes the column list and an OID-to-column
 * map. Each record then gets a fresh cell array that ItemData fills, and on its end tag the record
 * is filtered by subject, TESTCD and category and appended to data. FHIR markup is copied as text
 * and audit records become cell comments. Parsing is aborted by throwing SAXException on a study
 * OID mismatch, low memory or a stop request.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.IncompatibleStudyOIDDialog;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.AuditRecord;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetCategoryCode;
import com.calritro.smartsubmissiondatasetviewer.objects.DatasetTestCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps per-document state in fields, and data, domainSdtmVariables and the index map are not
 * cleared in startDocument, so a fresh instance is needed for each file.
 */
public class SDTMXMLDefaultHandler extends DefaultHandler {

	static Logger logger = Logger.getLogger("MYLOGGER");
	private OptionsProperties opts;

	/**
	 * Codes stored in reasonForStopHandling, which stays -1 while no stop has been recorded.
	 */
	public static int STOPHANDLINGREASONMEMORY = 0;
	public static int STOPHANDLINGREASONUNSERINTERVENTION = 1;

	private static String odmNamespace = "http://www.cdisc.org/ns/odm/v1.3";
	/**
	 * Namespace used to read the ItemGroupDataSeq attribute of each ItemGroupData.
	 */
	private static String datasetXMLNamespace = "http://www.cdisc.org/ns/Dataset-XML/v1.0";
	private int reasonForStopHandling = -1;

	private String datasetFromFileName;
	private String currentElementName = null;
	private String lastParentElementName = null;
	private String currentItemGroupOID = null;

	private String currentTESTCD = null;
	private String currentCAT = null;

	private Vector<CDISCVariableDefinition> sdtmVariables;
	/**
	 * Rows are stored flat, one after another: an optional record-number cell, then one cell per
	 * domain variable in column order.
	 */
	private Vector<SDTMVariableASCIIValue> data = new Vector<SDTMVariableASCIIValue>();
	private Vector<CDISCVariableDefinition> domainSdtmVariables = new Vector<CDISCVariableDefinition>();
	private ArrayList<String> undefinedVariablesList = new ArrayList<>();
	private OptionsProperties options;
	boolean useStringInterning = false;
	private SDTMVariableASCIIValue[] singleRecordDataArray;
	/**
	 * Maps an ItemOID to its column position in domainSdtmVariables and in each record array.
	 */
	private HashMap<String, Integer> itemOIDIndexes = new HashMap<String, Integer>();
	private String domain;

	private int elementCount = 0;
	private int lastInItemGroup = 0;
	private int numItemGroupDataRead = 0;
	private String itemOID;
	private String value;

	private boolean hasIncompatibleStudyOID = false;
	private boolean skipAllIncompatibleDataSets = false;
	private boolean stopHandling = false;
	private String stopHandlingReason = null;

	/**
	 * Text collected by characters() for the element being closed, emptied at the end of every
	 * element.
	 */
	private String textContent = "";
	private Integer sequenceNumber = null;
	private String studyIDOID = null;
	private String usubjidOID = null;
	/**
	 * Stays -1 when the domain has no USUBJID column, which makes the subject filter accept every
	 * record.
	 */
	private int usubjidIndex = -1;
	private String fhirResourceAsText = null;


	private AuditRecord auditRecordItemGroupData = null;
	private AuditRecord auditRecordItemData = null;
	private AuditRecord currentAuditRecord;
	/**
	 * Synthetic column definition for the record-number cell that is shown when that option is on.
	 */
	private CDISCVariableDefinition rowSeqDef;



	private ValueInterner interner = new ValueInterner();

	/**
	 * Turned on in startDocument only when a non-empty TESTCD or category list exists for this
	 * dataset.
	 */
	private boolean useTestCodeFiltering = false;
	private Vector<String> allowedTestCodes = null;
	private Vector<String> allowedCategoryCodes = null;




	public SDTMXMLDefaultHandler() {
		// Read at construction, while options is read again in startDocument; both come from
		// OptionsProperties.getInstance().
		opts = OptionsProperties.getInstance();
	}


	@Override
	public void startDocument() throws SAXException {
		options = OptionsProperties.getInstance();
		logger.info("SDTMXMLDefaultHandler: start of document - dataset from file name = " + datasetFromFileName );
		useStringInterning = options.isDoStringInterning();
		// Strings longer than this limit are passed to the interner with its own length rule,
		// which lives in ValueInterner.
		interner.setMaxStringLengthForInterning(options.getMaxStringLengthStringInterning());

		

		// Built here so that each parse has a definition for the optional first column.
		rowSeqDef = new CDISCVariableDefinition();
		rowSeqDef.setOid("ITEMGROUPDATASEQ");
		rowSeqDef.setName("ITEMGROUPDATASEQ");
		rowSeqDef.setDefLabel("Record Identifier");
		rowSeqDef.setDataType("integer");



		// For each of the two lists, only the first entry whose dataset name equals the file name
		// is used, and either list being non-empty enables filtering.
		Vector<DatasetTestCode> datasetTestCodeVector = options.getDatasetCodesVector();
		Vector<DatasetCategoryCode> datasetCategoryVector = options.getDatasetCategoriesVector();
		if(options.isUseTESTCDFilter()&&datasetTestCodeVector!=null){
			for(DatasetTestCode dsc:datasetTestCodeVector){
				if(dsc.getDatasetName().equals(datasetFromFileName)){
					allowedTestCodes = dsc.getTestCodes();
					if(allowedTestCodes!=null&&allowedTestCodes.size()>0){
						useTestCodeFiltering = true;
					}
					break;
				}
			}
			for(DatasetCategoryCode dscs:datasetCategoryVector){
				if(dscs.getDatasetName().equals(datasetFromFileName)){
					allowedCategoryCodes = dscs.getCategoryCodes();
					if(allowedCategoryCodes!=null&&allowedCategoryCodes.size()>0){
						useTestCodeFiltering = true;
					}
					break;
				}
			}
		}
	}

	@Override
	public void startElement(String nsURI, String localName, String qName, Attributes attrs) throws SAXException {
		// The previous element name is kept so that an AuditRecord can tell whether it sits under
		// ItemData or ItemGroupData.
		lastParentElementName = currentElementName;
		currentElementName = qName;
		elementCount++;


		// Checks memory every 1000 elements; this only raises the flag, and the parse actually
		// stops at the end of the current ItemGroupData.
		if(elementCount%1000==0){
			if(getFreeMemory()<options.getMinMemoryNecessary()){
				logger.warn("INSUFFICIENT MEMORY");
				stopHandlingReason = "Insufficient memory";
				reasonForStopHandling = STOPHANDLINGREASONMEMORY;
				stopHandling = true;
				options.setMemoryProblem(true);
			}
		}
		if(elementCount%100000==0){
			logger.info("# elements read = " + elementCount);
		}
		// The StudyOID of ReferenceData or ClinicalData is compared with the define's StudyOID
		// when checking is enabled.
		if(qName.equals("ReferenceData")||qName.equals("ClinicalData")){
			String studyOID = null;
			studyOID = attrs.getValue("StudyOID");
			logger.debug("StudyOID = " + studyOID);
			if(options.isCheckStudyOID()){
				if(!studyOID.equals(options.getDefineStudyOID())){
					hasIncompatibleStudyOID = true;
					skipAllIncompatibleDataSets = options.isSkipStudyOIDIncompatibleDataSets();
					if(skipAllIncompatibleDataSets){
						// Throwing SAXException aborts the whole parse, and the caller can then
						// query isHasIncompatibleStudyOID.
						throw new SAXException();
					}
					IncompatibleStudyOIDDialog dialog = new IncompatibleStudyOIDDialog(datasetFromFileName, options.getDefineStudyOID(),studyOID);
					logger.debug("dialog.isLoadDataSet = " + dialog.isLoadDataSet());
					logger.debug("dialog.isStopLoadingIncompatibleDataSets" + dialog.isStopLoadingIncompatibleDataSets());
					// The dialog's choice is also stored in the options, so later datasets are
					// skipped without asking.
					if(dialog.isStopLoadingIncompatibleDataSets()){
						skipAllIncompatibleDataSets = true;
						options.setSkipStudyOIDIncompatibleDataSets(true);
					}
					if(!dialog.isLoadDataSet()){
						throw new SAXException();
					}
				}
			}
		}else if (qName.equals("ItemGroupData")){
			// Per-record state is reset so that values from the previous record cannot leak into
			// this one.
			this.fhirResourceAsText = null;
			auditRecordItemGroupData = null;
			lastInItemGroup = 0;
			currentItemGroupOID = attrs.getValue("ItemGroupOID");
			currentTESTCD = null;
			currentCAT  = null;
			// The column list is derived only from the first ItemGroupData's OID; later records
			// reuse it.
			if (numItemGroupDataRead==0){
				createDomainSdtmVariables(currentItemGroupOID);
			}
			// Every column starts as an empty cell, so variables missing from a record still
			// produce a cell and rows keep the same width.
			this.singleRecordDataArray = new SDTMVariableASCIIValue[domainSdtmVariables.size()];
			for (int i=0; i<singleRecordDataArray.length;i++){
				SDTMVariableASCIIValue v = new SDTMVariableASCIIValue(null);
				v.setCDISCVariableDefinition(domainSdtmVariables.elementAt(i));
				singleRecordDataArray[i] = v;
			}
			// When the attribute is absent, sequenceNumber stays null, because it is cleared at
			// the end of every record.
			if (attrs.getValue(datasetXMLNamespace,"ItemGroupDataSeq")!=null){
				sequenceNumber = new Integer(attrs.getValue(datasetXMLNamespace,"ItemGroupDataSeq"));
			}
			numItemGroupDataRead++;
		}else if(qName.equals("ItemData")&&!opts.isUseTypedItemData()) {
			auditRecordItemData = null;
			itemOID = attrs.getValue("ItemOID");
			value = attrs.getValue("Value");
			// The value is stored before the name lookup, so an unknown OID is reported both by
			// registerItemDataValueNew and here.
			this.registerItemDataValueNew(value,itemOID);
			String itemName = this.getVariableNameFromOID(itemOID);
			if(itemName==null){
				logger.error("Could not retrieve Item Name for ItemData with OID = " +itemOID);
				if(!undefinedVariablesList.contains(itemOID)){
					undefinedVariablesList.add(itemOID);
				}
			}else{
				// Remembers the test code of the record, for example the value of LBTESTCD, for
				// the filter applied at the record's end.
				if((itemName!=null)&&(itemName.endsWith("TESTCD"))){
					if(value!=null){
						currentTESTCD = value;
					}
				}	
				// The length check of 5 keeps names such as LBCAT and skips longer ones such as
				// LBSCAT.
				if((itemName!=null)&&(itemName.endsWith("CAT")&&itemName.length()==5)){
					if(value!=null){
						currentCAT = value;
					}
				}	
				if((itemName!=null)&&(itemName.endsWith("CAT")&&itemName.length()==5)){
					if(value!=null){
						currentCAT = value;
					}
				}			
			}

		}else if(qName.startsWith("ItemData")&&opts.isUseTypedItemData()) {
			// In typed mode the value is element text, so only the OID is saved here and the value
			// is stored in endElement.
			itemOID = attrs.getValue("ItemOID");
		}else if(options.isShowFHIRSource()&&nsURI.equals("http://hl7.org/fhir")){
			// The first FHIR element opens the copied text with a namespace declaration, and the
			// nested ones are appended without it.
			if(this.fhirResourceAsText==null){
				//this is the opening FHIR element - copy this as text, including a namespace declaration.
				this.fhirResourceAsText = copyElementAsText(nsURI, localName, qName, attrs, true);
			}else{
				//not the opening FHIR element - copy element without adding NS declaration
				this.fhirResourceAsText += copyElementAsText(nsURI, localName, qName, attrs, false);

			}
		}else if(options.isShowFHIRSource()&&nsURI.equals("http://www.w3.org/1999/xhtml")){
			// The xhtml div is copied with its own namespace so that the narrative can later be
			// extracted as a standalone fragment.
			if(localName.equals("div")){
				//copy this as text, with a namespace declaration.
				this.fhirResourceAsText += copyElementAsText(nsURI, localName, qName, attrs, true);
			}else{
				this.fhirResourceAsText += copyElementAsText(nsURI, localName, qName, attrs, false);
			}


		}else if (options.isShowAuditRecords()&&qName.equals("AuditRecord")){
			// The audit level follows the enclosing element; any other parent leaves
			// currentAuditRecord unchanged.
			if(lastParentElementName.equals("ItemData")){
				currentAuditRecord = new AuditRecord(AuditRecord.ITEMDATALEVEL);
			}else if(lastParentElementName.equals("ItemGroupData")){
				currentAuditRecord = new AuditRecord(AuditRecord.ITEMGROUPDATALEVEL);
			}
		}else if (options.isShowAuditRecords()&&qName.equals("UserRef")){
			if(currentAuditRecord!=null){
				String userRef = attrs.getValue("UserOID");
				currentAuditRecord.setUserRef(userRef);
			}
		}else if (options.isShowAuditRecords()&&qName.equals("LocationRef")){
			if(currentAuditRecord!=null){
				String locationRef = attrs.getValue("LocationOID");
				currentAuditRecord.setLocationRef(locationRef);
			}
		}



	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// With subject filtering on and a non-empty subject list, a record is kept only if its
		// USUBJID cell is in the list.
		if(qName.equals("ItemGroupData")){
			boolean addRecord = false;
			if(options.isApplySubjectFilterOnLoading()&&options.getCurrentlyFilteredSubjectsVector().size()>0){
				String usubjId = null;
				if(this.usubjidIndex>-1){
					usubjId = singleRecordDataArray[usubjidIndex].toString();
				}
				// Records without a USUBJID column are kept rather than dropped.
				if(usubjId==null){
					addRecord = true;
				}else{
					if(isInVector(options.getCurrentlyFilteredSubjectsVector(), usubjId)){
						addRecord = true;
					}
				}
			}else{
				addRecord = true;
			}

			//check if this record should be read with respect to the TESTCD filter, if applicable.
			if(useTestCodeFiltering){ //if false, we just ignore this filter.
				if(currentTESTCD!=null&&allowedTestCodes!=null&&!isInVector(allowedTestCodes,currentTESTCD)){
					addRecord = false; //this is a 'forbidden TESTCD'. The flag 'addRecord' was true, as it is applied on filtered subjects, but it
					//has to be set to false again because of the TESTCD filter (test codes are usually not subject dependent).
					
				}
				if(currentCAT!=null&&allowedCategoryCodes!=null&&!isInVector(allowedCategoryCodes,currentCAT)){
					addRecord = false; //this is a 'forbidden category'. The flag 'addRecord' was true, as it is applied on filtered subjects, but it
					//has to be set to false again because of the category filter.
					
				}
			}

			if(addRecord){
				// Relies on ItemGroupDataSeq having been present on this record, since
				// sequenceNumber is dereferenced.
				if(opts.isShowRecordNumberInFirstColumn()){
					logger.debug("Will now try to add record number = " + sequenceNumber.toString() + " as a column value");

					SDTMVariableASCIIValue recordNumber = new SDTMVariableASCIIValue(sequenceNumber.toString());
					recordNumber.setCDISCVariableDefinition(this.rowSeqDef);
					recordNumber.setSequenceNumber(sequenceNumber);
					data.add(recordNumber);
				}
				for(int i=0; i<singleRecordDataArray.length;i++){
					SDTMVariableASCIIValue v = singleRecordDataArray[i];
					// The FHIR narrative, when present, is attached as a comment on the USUBJID
					// cell only.
					if(this.fhirResourceAsText!=null&&fhirResourceAsText.length()>0){
						if(v.getSdtmVariableDefinition().getName().equals("USUBJID")){
							v.addComment(this.getNarrativeFromFHIR(fhirResourceAsText));
						}
					}
					data.add(v);
				}
			}
			// The record is appended before the stop is raised, so the data never holds a partial
			// row.
			if(stopHandling){
				throw new SAXException();
			}
			currentItemGroupOID = null;
			sequenceNumber = null;
			this.fhirResourceAsText = null;
			auditRecordItemGroupData=null;
		}else if (qName.equals("ItemData")){
			// An audit record that is complete at ItemData end is attached as a comment to the
			// cell whose variable OID matches the current ItemOID.
			if(currentAuditRecord!=null){
				auditRecordItemData = currentAuditRecord;
				for(int i=0; i<singleRecordDataArray.length;i++){
					SDTMVariableASCIIValue v = singleRecordDataArray[i];
					if(v.getSdtmVariableDefinition().getOid().equals(itemOID)){
						if(currentAuditRecord!=null){
							logger.debug("Adding AuditRecord OID = "+itemOID+" - datetimestamp = " + currentAuditRecord.getDateTimeStamp());
							v.addComment(auditRecordItemData.toString());
						}
						break;
					}
				}
			}
			this.currentAuditRecord=null;
		}else if(qName.startsWith("ItemData")&&opts.isUseTypedItemData()) {
			// Typed ItemData values come from the trimmed text accumulated since the element
			// opened.
			textContent = textContent.trim();
			this.registerItemDataValueNew(textContent,itemOID);
			auditRecordItemData = null;
		}
		// Closing tags of FHIR and xhtml elements are appended so the copied text stays
		// well-formed.
		if(options.isShowFHIRSource()&&uri.equals("http://hl7.org/fhir")){
			this.fhirResourceAsText += "</"+localName+">";
		}else if (options.isShowFHIRSource()&&uri.equals("http://www.w3.org/1999/xhtml")){
			// For xhtml, the element text is written before its closing tag, which keeps the
			// narrative readable.
			if((textContent!=null)&&(textContent.length()>0)){
				this.fhirResourceAsText += textContent;
			}
			this.fhirResourceAsText += "</"+localName+">";
		}
		//audit records
		if(qName.equals("LocationRef")&&currentAuditRecord!=null&&textContent.trim().length()>0){
			currentAuditRecord.setLocationRef(textContent.trim());
		}else if (qName.equals("DateTimeStamp")&&currentAuditRecord!=null){
			currentAuditRecord.setDateTimeStamp(textContent.trim());
		}else if (qName.equals("ReasonForChange")&&currentAuditRecord!=null){
			currentAuditRecord.setReasonForChange(textContent.trim());
		}else if (qName.equals("sourceID")&&currentAuditRecord!=null){
			currentAuditRecord.setSourceID(textContent.trim());
		}else if (options.isShowAuditRecords()){
		}

		// Clearing here keeps text from one element out of the next one's content.
		this.textContent = "";
	}

	@Override
	public void endDocument() throws SAXException {
		logger.debug("# of strings interned = " +interner.getNumStringsInterned() + " / " + interner.getNumStringsTotal() );
		// Guards the division when no strings were passed to the interner.
		if(interner.getNumStringsTotal()>0){
			logger.debug("String interning percentage = " + (100.0*interner.getNumStringsInterned())/interner.getNumStringsTotal());
		}
		logger.info("SAXParser end of document");
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// Accumulate the data for later processing
		this.textContent = this.textContent + new String(ch,start,length);
	}


	public String copyElementAsText(String nsURI, String localName, String qName, Attributes attrs, boolean copyNameSpaceDeclaration){
		String partialXML = "";
		String eName = localName; // Element name
		// A parser without namespace support gives an empty localName, so the qualified name is
		// used instead.
		if ("".equals(eName)){
			eName = qName; // Namespace-unaware
		}
		partialXML = partialXML + "<"+eName; // Append the element name
		if(nsURI!=null&&nsURI.length()>0&&copyNameSpaceDeclaration){
			partialXML = partialXML + " xmlns=\""+nsURI+"\""; // Add namespace declaration
		}
		for (int i = 0; i < attrs.getLength(); i++) {
			// Append attribute name and value
			String attName =  attrs.getLocalName(i); // Attr name
			String attValue = attrs.getValue(i);
			partialXML = partialXML + " "+attName+"=\""+attValue+"\"";
		}
		partialXML = partialXML + ">";
		return partialXML;
	}



	/**
	 * Replaces the cell at the OID's column with a new value cell; OIDs that are not in the map
	 * are logged and dropped.
	 */
	private void registerItemDataValueNew(String value, String itemOID){
		int indexForStorage = -1;
		if(this.itemOIDIndexes.get(itemOID)!=null)
			indexForStorage	= itemOIDIndexes.get(itemOID).intValue();

		if (indexForStorage <0){
			logger.error("ItemData with ItemOID = " + itemOID + " - no corresponding ItemDef could be found - data point is not read!");
			return;
		}		
		// Whether the variable has a codelist is passed to the interner, which decides with it how
		// the value is interned.
		boolean isCoded = domainSdtmVariables.elementAt(indexForStorage).isHasCodeList();
		if(useStringInterning)
			value = interner.doIntern(value, isCoded);
		SDTMVariableASCIIValue v = new SDTMVariableASCIIValue(value);
		v.setCDISCVariableDefinition(domainSdtmVariables.elementAt(indexForStorage));
		// Only the STUDYID cell carries the record's sequence number.
		if (itemOID.equals(this.studyIDOID))
			v.setSequenceNumber(sequenceNumber);
		singleRecordDataArray[indexForStorage] = v;
		return;
	}

	public void setDatasetFromFileName(String datasetFromFileName) {
		this.datasetFromFileName = datasetFromFileName;
	}



	public void setSdtmVariables(Vector<CDISCVariableDefinition> sdtmVariables) {
		this.sdtmVariables = sdtmVariables;
	}




	public Vector<SDTMVariableASCIIValue> getData() {
		return data;
	}

	/**
	 * Collects, in their original order, the definitions whose dataset OID matches and numbers
	 * them from 0, so the first match gets column 0.
	 */
	private void createDomainSdtmVariables(String itemGroupOID) {
		logger.debug("total # variables = " + sdtmVariables.size());
		logger.debug("looking for SDTM variables for ItemGroupOID = "+itemGroupOID);
		int index = -1;
		for (CDISCVariableDefinition variable:sdtmVariables){
			if(variable.getDatasetOID().equals(itemGroupOID)){
				index++;
				this.domainSdtmVariables.add(variable);
				itemOIDIndexes.put(variable.getOid(),new Integer(index));
				if(variable.getName()!=null){
					if(variable.getName().equals("USUBJID")){
						usubjidIndex = index;
					}
				}
				if(variable.getDomain()!=null){
					domain = variable.getDomain();
				}
			}
		}
		logger.debug("Number of variables for this dataset/domain = " + this.domainSdtmVariables.size());
		// A second pass finds the STUDYID and USUBJID OIDs and stops once both are found.
		for (CDISCVariableDefinition v: this.domainSdtmVariables){
			if (v.getName().equals("STUDYID")){
				studyIDOID = v.getOid();
			}else if (v.getName().equals("USUBJID")){
				usubjidOID = v.getOid();
			}
			if(this.studyIDOID!=null&&this.usubjidOID!=null)
				break; //studyIDOID and usubjidOID have been found, the rest of the Vector can be skipped!
		}
	}


	/**
	 * Returns false for a null or empty list, or a null value; otherwise it does a linear equality
	 * search.
	 */
	private boolean isInVector(Vector<String> v, String s){
		if(v==null||v.size()==0||s==null){
			return false;
		}
		for(String vs:v){
			if(vs.equals(s)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Linear scan that returns null for an OID not in this domain, which startElement logs and
	 * records.
	 */
	private String getVariableNameFromOID(String oid){

		for(CDISCVariableDefinition definition:domainSdtmVariables){
			if(definition.getOid().equals(oid)){
				return definition.getName();
			}
		}

		return null;
	}

	public Vector<CDISCVariableDefinition> getDomainVariables() {
		return domainSdtmVariables;
	}

	public void setData(Vector<SDTMVariableASCIIValue> data) {
		this.data = data;
	}

	public boolean isHasIncompatibleStudyOID() {
		return hasIncompatibleStudyOID;
	}

	public boolean isSkipAllIncompatibleDataSets() {
		return skipAllIncompatibleDataSets;
	}

	/**
	 * Only sets the flag, and the parse then ends at the close of the current ItemGroupData.
	 */
	public void stopHandling(){
		logger.debug("SDTMXMLDefaultHandler is now stopping handling");
		this.stopHandling = true;
	}

	public boolean isStopHandling() {
		return stopHandling;
	}


	/**
	 * Returns the heap still available in units of 1024*1000 bytes; for example, with a maximum of
	 * 2,048,000,000 and 1,024,000,000 in use, it gives 2000 - 1000 = 1000.
	 */
	private int getFreeMemory(){
		int mb = 1024 * 1000;
		Runtime runtime = Runtime.getRuntime();
		long usedMemory = (runtime.totalMemory() - runtime.freeMemory())/mb;
		long freeMemory = runtime.freeMemory()/mb;
		long totalMemory = runtime.totalMemory()/mb;
		long maxAvailableMemory = runtime.maxMemory()/mb;

		return (int) (maxAvailableMemory - usedMemory);
	}


	public int getReasonForStopHandling() {
		return reasonForStopHandling;
	}

	public void setReasonForStopHandling(int reasonForStopHandling) {
		this.reasonForStopHandling = reasonForStopHandling;
	}


	/**
	 * Keeps the text from the first <div up to and including the first </div>, drops the xhtml
	 * namespace declaration and prefixes a red heading; if no div exists, the whole text is kept.
	 */
	public String getNarrativeFromFHIR(String fhirAsString){
		int startIndex = fhirAsString.indexOf("<div");
		if(startIndex>-1)
			fhirAsString = fhirAsString.substring(startIndex);
		int endIndex = fhirAsString.indexOf("</div>");
		if(endIndex>-1)
			fhirAsString = fhirAsString.substring(0, endIndex)+"</div>";
		fhirAsString = fhirAsString.replace("<div xmlns=\"http://www.w3.org/1999/xhtml\">", "<div>");
		fhirAsString = "<h3><font color=\"red\">FHIR record:</font></h3>"+fhirAsString;
		return fhirAsString;
	}


	public String getDomain() {
		return domain;
	}


	/**
	 * Holds each ItemOID that had no definition in this domain, listed once each.
	 */
	public ArrayList<String> getUndefinedVariablesList() {
		return undefinedVariablesList;
	}



}
