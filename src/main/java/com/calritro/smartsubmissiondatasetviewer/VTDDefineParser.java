/*
 * Reads a Define-XML metadata file through VTD-XML and turns it into variable and dataset
 * definitions, while writing study-level settings into the shared OptionsProperties object: study
 * OID, implementation guide name and version, CT version, standards list and a
 * test-code-to-test-name map. parseDefineFile must run first, because it builds the VTD index and
 * declares the odm and def XPath prefixes for the configured Define version. getDefineMetaData
 * then works in passes over Study, MetaDataVersion, def:Standards (2.1 only) and
 * ItemGroupDef/ItemRef, then enriches each variable through ItemDef, CodeList and ValueListDef
 * lookups and merges in supplemental-qualifier variables. Every lookup helper reuses the one
 * AutoPilot and moves the one VTDNav cursor, so each saves the cursor index on entry and restores
 * it with recoverNode before returning, which lets callers continue their own sibling walks.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.DefineStandard;
import com.calritro.smartsubmissiondatasetviewer.objects.RangeCheck;
import com.calritro.smartsubmissiondatasetviewer.objects.TestCodeTestName;
import com.calritro.smartsubmissiondatasetviewer.objects.ValueList;
import com.calritro.smartsubmissiondatasetviewer.objects.WhereClause;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VTDDefineParser {
	static Logger logger = Logger.getLogger("MYLOGGER");
	private File defineFile;
	private OptionsProperties options;

	/**
	 * VTD generator, navigator and AutoPilot taken from the reader; vnDefine is the single cursor
	 * that every method moves and restores, and apDefine is reselected by each lookup.
	 */
	private VTDGen vgDefine;
	private VTDNav vnDefine;
	private AutoPilot apDefine; 
	private VTDFileReader reader;

	private VTDGen vg;
	private VTDNav vn;
	private AutoPilot ap;

	/**
	 * Variable definitions in ItemGroupDef/ItemRef document order; supplemental-qualifier
	 * variables are later inserted into it next to their parent dataset's variables.
	 */
	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	/**
	 * Supplemental-qualifier variables collected while ItemDefs are enriched; they are merged into
	 * cdiscVariableDefinitions only after all enrichment passes.
	 */
	private Vector<CDISCVariableDefinition> nonStandardVariables;
	private Vector<CDISCDatasetDefinition> cdiscDataSetsDefinitions;

	private Vector<String> usubjidVector = null;

	private String cdiscImplementationGuideName;
	private String cdiscImplementationGuideVersion;
	/**
	 * Filled only by the Define 2.1 def:Standards pass; addCodeListInfoToSDTMVariableDefinition
	 * searches it to find a code list's CT version.
	 */
	private ArrayList<DefineStandard> standardsList = new ArrayList<DefineStandard>();
	private String define1Namespace = "http://www.cdisc.org/ns/def/v1.0";
	private String define2Namespace = "http://www.cdisc.org/ns/def/v2.0";
	private String define21Namespace = "http://www.cdisc.org/ns/def/v2.1";
	/**
	 * Namespace picked in parseDefineFile; used for the namespace-aware lookups of DefineVersion
	 * and of the RangeCheck ItemOID attribute.
	 */
	private String currentDefineNamespace;
	/**
	 * Messages are appended and never cleared, so a second parse with the same instance adds to
	 * the first one's list.
	 */
	private ArrayList<String> defineParsingMessages = new ArrayList<String>();

	/**
	 * Only stores the file; nothing is read until parseDefineFile is called.
	 */
	public VTDDefineParser(File defineFile) 
	{ 
		this.defineFile = defineFile;
		options = OptionsProperties.getInstance();
	}

	/**
	 * Returns the variable list built by getDefineMetaData; it is null if the Study pass ends in
	 * an exception, because the vectors are only created after that pass.
	 */
	public Vector<CDISCVariableDefinition> parseDefineFile() 
	{
		reader = new VTDFileReader(this.defineFile);
		reader.createVTD();
		vgDefine = reader.getVTDGen();
		vnDefine = reader.getVTDNav();
		apDefine = reader.getAutoPilot();

		// Namespace prefixes must be declared before any selectXPath uses odm: or def:. Any
		// version other than 2.0 or 2.1 falls through to ODM 1.2 with the Define 1.0 namespace.
		if (options.getDefineVersion() == options.define_version_2_0) {
			apDefine.declareXPathNameSpace("odm", "http://www.cdisc.org/ns/odm/v1.3");
			apDefine.declareXPathNameSpace("def", define2Namespace);
			currentDefineNamespace = define2Namespace;
		} 

		else if (options.getDefineVersion() == options.define_version_2_1) {
			apDefine.declareXPathNameSpace("odm", "http://www.cdisc.org/ns/odm/v1.3");
			apDefine.declareXPathNameSpace("def", define21Namespace);
			currentDefineNamespace = define21Namespace;
		} 

		else {
			apDefine.declareXPathNameSpace("odm", "http://www.cdisc.org/ns/odm/v1.2");  
			apDefine.declareXPathNameSpace("def", define1Namespace);  
			currentDefineNamespace = define1Namespace;
		}
		
		this.getDefineMetaData();

		return this.cdiscVariableDefinitions;
	}

	/**
	 * Requires parseDefineFile to have set apDefine and vnDefine. Each XPath pass catches its own
	 * exceptions and returns from the whole method, so a failure in one pass skips every later
	 * pass.
	 */
	public void getDefineMetaData() {
		// The [1] predicate picks the first Study under each parent; the OID is written to the
		// options for every match, and null is written when the attribute is absent.
		String xpath = "//odm:Study[1]";
		int result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				// getAttrVal gives a token index, or -1 when the attribute is missing;
				// toNormalizedString collapses whitespace in the value.
				int attrInt = vnDefine.getAttrVal("OID");
				String defineStudyOID = null;
				if (attrInt != -1) {
					defineStudyOID = vnDefine.toNormalizedString(attrInt);

				} 
				options.setDefineStudyOID(defineStudyOID);
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		}
		logger.debug("Study OID from define.xml = " + options.getDefineStudyOID());
		
		// Created only after the Study pass succeeds; an earlier return leaves these fields as
		// they were.
		cdiscVariableDefinitions = new Vector<CDISCVariableDefinition>();
		nonStandardVariables = new Vector<CDISCVariableDefinition>();
		cdiscDataSetsDefinitions = new Vector<CDISCDatasetDefinition>();
		
		xpath = "//odm:MetaDataVersion[1]";
		result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				// A namespace-aware lookup: -1 means no DefineVersion attribute in the configured
				// def namespace, which signals the file was written for another Define version
				// than the one selected in the options.
				int attrInt = vnDefine.getAttrValNS(currentDefineNamespace, "DefineVersion");
				
				if (attrInt == -1) {
					logger.error("def:DefineVersion not found for Namespace = " + currentDefineNamespace);
					defineParsingMessages.add("Mismatch between Define-XML Namespace and def:DefineVersion");
				} 

				// Looked up by the literal qualified name def:StandardName; these attributes
				// supply the guide name and version in files that have them, and when absent the
				// options keep their current values.
				attrInt = vnDefine.getAttrVal("def:StandardName");
				String standardName = null;
				if (attrInt != -1) {
					standardName = vnDefine.toNormalizedString(attrInt);
					if (standardName != null) {
						options.setCdiscImplementationGuide(standardName);				
					}
				} 

				attrInt = vnDefine.getAttrVal("def:StandardVersion");
				String standardVersion = null;
				if (attrInt != -1) {
					standardVersion = vnDefine.toNormalizedString(attrInt);
					if (standardVersion != null) {
						options.setCdiscImplementationGuideVersion(standardVersion);				
					}
				} 
				 
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		}
		
		// Only Define 2.1 lists its standards as def:Standard elements under def:Standards.
		if (options.getDefineVersion() == options.define_version_2_1) {
			xpath = "//odm:MetaDataVersion[1]/def:Standards/def:Standard";
			result = -1;
			try {
				apDefine.selectXPath(xpath);
				String standardName = null;
				String standardType = null;
				String standardVersion = null;
				String oid = null;
				String status = null;
				String publishingSet = null;
				
				while ((result = apDefine.evalXPath()) != -1)  
				{
					// Reset for each element so a missing attribute does not carry a value over
					// from the previous Standard.
					standardName = null;
					standardType = null;
					standardVersion = null;
					oid = null;
					status = null;
					publishingSet = null;
					int attrInt = vnDefine.getAttrVal("OID");
					if (attrInt != -1) {
						oid = vnDefine.toNormalizedString(attrInt);
					} 
					
					attrInt = vnDefine.getAttrVal("Name");
					if (attrInt != -1) {
						standardName = vnDefine.toNormalizedString(attrInt);

					} 

					attrInt = vnDefine.getAttrVal("Type");
					if (attrInt != -1) {
						standardType = vnDefine.toNormalizedString(attrInt);

					} 
					
					attrInt = vnDefine.getAttrVal("Version");
					if (attrInt != -1) {
						standardVersion = vnDefine.toNormalizedString(attrInt);

					} 
					
					attrInt = vnDefine.getAttrVal("PublishingSet");
					if (attrInt != -1) {
						publishingSet = vnDefine.toNormalizedString(attrInt);

					} 

					attrInt = vnDefine.getAttrVal("Status");
					if (attrInt != -1) {
						status = vnDefine.toNormalizedString(attrInt);

					} 
					// Only attributes that were present are set on the DefineStandard.
					DefineStandard ds = new DefineStandard();
					if (oid != null) {
						ds.setOid(oid);
					}
					if (standardName != null) {
						ds.setName(standardName);
					}	
					if (standardVersion != null) {
						ds.setVersion(standardVersion);
					}
					if (standardType != null) {
						ds.setType(standardType);
					}						
					if (status != null) {
						ds.setStatus(status);
					}						
					if (publishingSet != null) {
						ds.setPublishingSet(publishingSet);
					}	
					this.standardsList.add(ds);

					// The first IG-type standard fills the guide name and version only when none
					// is set yet, for example by the MetaDataVersion attributes; likewise the
					// first CT-type standard fills the CT version.
					if (options.getCdiscImplementationGuide() == null && standardType.equals("IG")) {
						options.setCdiscImplementationGuide(standardName);
						options.setCdiscImplementationGuideVersion(standardVersion);
						logger.debug("VTDDefinePaser: Define-XML standard name = " + standardName + " - version = " + standardVersion);
					}
					
					if (options.getCdiscCTVersion() == null && standardType.equals("CT")) {
						options.setCdiscCTVersion(standardVersion);
					}
				
					
					 
				}
				// Stored even when no Standard elements matched, in which case the list is empty.
				options.setStandardsList(this.standardsList);
			
			} catch (XPathParseException xpe) {
				logger.error("Invalid XPath Expression = " + xpath);
				return;
			} catch (NavException ne) {
				logger.error("Navigation exception for XPath = " + xpath);
				return;	
			} catch (XPathEvalException xee) {
				logger.error("Navigation exception for XPath = " + xpath);
				return;	
			}
		} 
		
		// One CDISCDatasetDefinition per ItemGroupDef, plus one CDISCVariableDefinition per child
		// that has an ItemOID, carrying the dataset's name, OID, domain, class and file location.
		xpath = "//odm:ItemGroupDef";
		result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				int attrInt = vnDefine.getAttrVal("OID");
				String datasetOID = null;
				if (attrInt != -1) {
					datasetOID = vnDefine.toNormalizedString(attrInt);
				} 
				
				attrInt = vnDefine.getAttrVal("Name");
				String datasetName = null;
				if (attrInt != -1) {
					datasetName = vnDefine.toNormalizedString(attrInt);
				} 

				attrInt = vnDefine.getAttrVal("Domain");
				String domainName = null;
				if (attrInt != -1) {
					domainName = vnDefine.toNormalizedString(attrInt);
				} 
				
				attrInt = vnDefine.getAttrVal("def:Class");
				String defClass= null;
				if (attrInt != -1) {
					defClass = vnDefine.toNormalizedString(attrInt);
				}

				// Derives a domain when the Domain attribute is missing and the guide name does
				// not contain ADAM. For example SUPPAE becomes SUPPQUAL, RELREC stays RELREC, and
				// LBCH under SDTM or SEND becomes LB; under other standards the domain stays null.
				if (domainName == null && !options.getCdiscImplementationGuide().toUpperCase().contains("ADAM")) {
					if (datasetName.startsWith("SUPP")) {
						domainName = "SUPPQUAL";
					} else if (datasetName.startsWith("RELREC")) {
						domainName = "RELREC";
					} else {
						if (options.getSelectedStandard().equals("SDTM") || options.getSelectedStandard().equals("SEND")) {
							// Takes the first two characters, so the dataset name must be at least
							// two characters long.
							domainName = datasetName.substring(0, 2);
						}
					}
				}

				String	standardOID= null;
				if (options.getDefineVersion() == options.define_version_2_1) {
					attrInt = vnDefine.getAttrVal("def:StandardOID");
					if (attrInt != -1) {
						standardOID = vnDefine.toNormalizedString(attrInt);

					}
				}
				
				attrInt = vnDefine.getAttrVal("def:Structure");
				String datasetStructure = null;
				if (attrInt != -1) {
					datasetStructure = vnDefine.toNormalizedString(attrInt);

				}
				

				// Define 1.0 keeps the label in the def:Label attribute; later versions keep it as
				// text of Description/TranslatedText. In toElement, 2 is VTDNav.FIRST_CHILD and 4
				// is VTDNav.NEXT_SIBLING.
				String datasetLabel = null;
				if (options.getDefineVersion() == options.define_version_1) {
					attrInt = vnDefine.getAttrVal("def:Label");
					if (attrInt != -1) {
						datasetLabel = vnDefine.toNormalizedString(attrInt);
					} 

				} else {
					boolean b = vnDefine.toElement(2, "Description");
					if (b) {
						b = vnDefine.toElement(2, "TranslatedText");
						if (b) {
							int t = vnDefine.getText();
							if (t != -1) {
								datasetLabel = vnDefine.toNormalizedString(t);
							}							
						}
					}
				
					// Returns the cursor to the ItemGroupDef so the following child lookups start
					// from it and not from TranslatedText.
					vnDefine.recoverNode(result);
				}

				String fileLocation = null;
				boolean leaf;
				
				// The def:leaf href gives the dataset file location, copied to the dataset and to
				// each of its variables. A failed toElement leaves the cursor in place, so
				// recovery is needed only on success.
				leaf = vnDefine.toElement(2, "def:leaf");
				if (leaf) {
					attrInt = vnDefine.getAttrVal("xlink:href");
					if (attrInt != -1) {
						fileLocation = vnDefine.toNormalizedString(attrInt);
					} 
					vnDefine.recoverNode(result);
				}
				
				// In Define 2.1 a def:Class child element's Name overrides any def:Class attribute
				// read above.
				if (options.getDefineVersion() == options.define_version_2_1) {
					boolean defclasschild = vnDefine.toElement(2, "def:Class");
					if (defclasschild) {
						attrInt = vnDefine.getAttrVal("Name");
						if (attrInt != -1) {
							defClass = vnDefine.toNormalizedString(attrInt);
						}
					}
					vnDefine.recoverNode(result);
				}
				
				// The dataset definition is added before its variables are read, so a navigation
				// error while reading ItemRefs still leaves this dataset in the list.
				CDISCDatasetDefinition def = new CDISCDatasetDefinition(datasetOID);
				def.setDatasetFileLocation(fileLocation);
				def.setDatasetName(datasetName);
				def.setDatasetLabel(datasetLabel);
				def.setDatasetStructure(datasetStructure);
				def.setDatasetClass(defClass);
				def.setDomain(domainName);
				def.setStandardOID(standardOID);
				logger.info("Assigned StandardOID = " + standardOID + " to dataset definition with OID = " + datasetOID);
				this.cdiscDataSetsDefinitions.add(def);

				// The first ItemRef is reached by name; the loop below then walks every following
				// sibling.
				boolean child = vnDefine.toElement(2, "ItemRef");
				
				if (child) {
					
					String itemOID = null;
					attrInt = vnDefine.getAttrVal("ItemOID");
					if (attrInt != -1) {
						itemOID = vnDefine.toNormalizedString(attrInt);

					}

					String mandatory = null;
					boolean isMandatory = false;
					attrInt = vnDefine.getAttrVal("Mandatory");
					if (attrInt != -1) {
						mandatory = vnDefine.toNormalizedString(attrInt);
					} 
					
					// Only the exact value Yes counts as mandatory; No, another spelling or a
					// missing attribute gives false.
					if (mandatory != null && mandatory.equals("Yes")) {
						isMandatory = true;
					}

					String role = null;
					attrInt = vnDefine.getAttrVal("Role");
					if (attrInt != -1) {
						role = vnDefine.toNormalizedString(attrInt);
					} 
					
					CDISCVariableDefinition cdiscVar = new CDISCVariableDefinition();
					cdiscVar.setDatasetName(datasetName);
					cdiscVar.setDatasetOID(datasetOID);
					cdiscVar.setDomain(domainName);
					cdiscVar.setOid(itemOID);	
					cdiscVar.setMandatory(isMandatory);
					cdiscVar.setRole(role);
					cdiscVar.setDefClass(defClass);
					logger.debug("VTDDefineParser - new CDISCVariableDefinition: - OID = " + itemOID + " - Domain = " + domainName);

					cdiscVar.setDatasetFileLocation(fileLocation);
					
					// Variables without an ItemOID are not recorded, because all later enrichment
					// is keyed on the OID.
					if (itemOID != null) {
						cdiscVariableDefinitions.add(cdiscVar);
					}
				}
				
				// Visits every following sibling, not only ItemRef elements; siblings without an
				// ItemOID attribute yield a null OID and are dropped below.
				while (vnDefine.toElement(4))  
				{
					String itemOID = null;
					attrInt = vnDefine.getAttrVal("ItemOID");
					if (attrInt != -1) {
						itemOID = vnDefine.toNormalizedString(attrInt);

					}

					String mandatory = null;
					boolean isMandatory = false;
					attrInt = vnDefine.getAttrVal("Mandatory");
					if (attrInt != -1) {
						mandatory = vnDefine.toNormalizedString(attrInt);
					} 
					
					if (mandatory != null && mandatory.equals("Yes")) {
						isMandatory = true;
					}

					String role = null;
					attrInt = vnDefine.getAttrVal("Role");
					if (attrInt != -1) {
						role = vnDefine.toNormalizedString(attrInt);
					} 


					CDISCVariableDefinition sdtmVar = new CDISCVariableDefinition();
					sdtmVar.setDatasetName(datasetName);
					sdtmVar.setDatasetOID(datasetOID);
					sdtmVar.setDomain(domainName);
					sdtmVar.setOid(itemOID);	
					sdtmVar.setMandatory(isMandatory);
					sdtmVar.setRole(role);
					sdtmVar.setDefClass(defClass);
					sdtmVar.setDatasetFileLocation(fileLocation);

					if (itemOID != null) {
						cdiscVariableDefinitions.add(sdtmVar);
					}
				}
				// Puts the cursor back on the ItemGroupDef, because AutoPilot.evalXPath resumes
				// from the cursor position and would otherwise continue from the last ItemRef.
				vnDefine.recoverNode(result);
			}

		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		}
		
		// Each helper runs a document-wide XPath per variable, so the cost grows with the number
		// of variables times the document size.
		logger.debug("Adding information to each Variable definition - may be slow ...");
		// addItemDefInfoToSDTMVariableDefinition sets the name, type, label and the code list and
		// value list flags that the next two loops test; it also fills nonStandardVariables for
		// SUPP datasets.
		for (CDISCVariableDefinition def: cdiscVariableDefinitions) {
			this.addItemDefInfoToSDTMVariableDefinition(def);
		}
		
		// Loads code list details for each variable flagged with a code list; each call replaces
		// the variable's item list with a freshly built one.
		for (CDISCVariableDefinition def: cdiscVariableDefinitions) {
			if (def.isHasCodeList()) {
				this.addCodeListInfoToSDTMVariableDefinition(def);
			}
		}
		
		// Value lists are loaded only for variables in the main list; the items they load are
		// enriched through addItemDefInfoToSDTMVariableDefinition.
		for (CDISCVariableDefinition def: cdiscVariableDefinitions) {
			if (def.isHasValueList()) {
				this.addValueListInfoToSDTMVariableDefinition(def);
			}
		}

		// Add nonStandardVariables to cdiscVariableDefinitions vector
		for (CDISCVariableDefinition def: this.nonStandardVariables) {
			logger.debug("NonStandard variable = " + def.getName() + " - datasetname = " + def.getDatasetName() + " - domain = " + def.getDomain() + " - Datatype = " + def.getDataType() + " - codeList = " + def.isHasCodeList());
			// Non-standard variables carry no domain, so the parent is the dataset name set from
			// the SUPP suffix, for example AE for a SUPPAE value list.
			String parentDomain = def.getDomain();
			if (parentDomain == null) {
				parentDomain = def.getDatasetName();
			}
			logger.debug("parentDomain = " + parentDomain);
			boolean domainFound = false;
			String currentSDTMDatasetOID = null;
			// Inserts each non-standard variable right after the run of variables whose dataset
			// name equals the parent, and gives it that dataset's OID. For example, with
			// AE.AETERM, AE.AESEV, CM.CMTRT, a variable for AE goes in at index 2, ahead of
			// CM.CMTRT. The break is needed because the insert shifts every later element.
			// When the parent's variables are the last ones, the variable goes at the end.
			boolean inserted = false;
			for (int i = 0; i < this.cdiscVariableDefinitions.size(); i++) {
				CDISCVariableDefinition var = this.cdiscVariableDefinitions.elementAt(i);
				if (parentDomain.equals(var.getDatasetName())) {
					domainFound = true;
					currentSDTMDatasetOID = var.getDatasetOID();
				} else {
					if (domainFound) {
						def.setDatasetOID(currentSDTMDatasetOID);
						cdiscVariableDefinitions.add(i, def);
						inserted = true;
						break;
					}
				}
			}
			// When no variable of the parent dataset exists, the supplemental variable is dropped.
			if (domainFound && !inserted) {
				def.setDatasetOID(currentSDTMDatasetOID);
				cdiscVariableDefinitions.add(def);
			}
		}

		// The map object is registered in the options first and filled in place by the loop below.
		TestCodeTestName tctn = new TestCodeTestName();
		options.setTestCodeTestName(tctn);
		Vector<String> testCodeCodeListOIDVector = new Vector<String>();
		for (CDISCVariableDefinition def: this.cdiscVariableDefinitions) {
			// Picks variables such as LBTESTCD that have an associated code list; their coded
			// values are then looked up to find each code's decode.
			if (def.getName() != null && def.getName().endsWith("TESTCD") && def.getAssociatedCodeList() != null) {
				String codeListOID = def.getAssociatedCodeList();
				logger.debug("Looking for codelist = " + codeListOID);
				Vector<CodeListItem> codeListItems = def.getCodeListItems();
				if (codeListItems == null) {
					logger.warn("No codelist with OID = " + codeListOID + " found for Item = " + def.getOid());
					codeListItems = new Vector<CodeListItem>();
				}
				Vector<String> allowedTestCodes = new Vector<String>();
				for (CodeListItem item:codeListItems) {
					allowedTestCodes.add(item.getCodeListItemValue());
				}
				// Get TestNames for that codelist (test codes)
				if (testCodeCodeListOIDVector.contains(codeListOID)) {
					continue;
				} else {
					testCodeCodeListOIDVector.add(codeListOID);
					logger.debug("new referenced CodeList encountered with OID = " + codeListOID);
				}
				for (String codedValue:allowedTestCodes) {
					// The code list OID and coded value are placed inside single-quoted XPath
					// literals; a value containing a single quote makes the expression fail to
					// parse, and the catch returns from the method with later codes unmapped.
					xpath = "//odm:CodeList[@OID='" + codeListOID + "']/odm:*[@CodedValue='" + codedValue + "']";
					result = -1;

					try {
						apDefine.selectXPath(xpath);
						while ((result = apDefine.evalXPath()) != -1)  
						{
							// toString on the element's token gives its name; EnumeratedItem has
							// no Decode, so only CodeListItem supplies a test name, taken as the
							// unnormalized TranslatedText.
							String elementName = vnDefine.toString(result);
							if (elementName.equals("EnumeratedItem")) {
								// Don't do anything
							} else if (elementName.equals("CodeListItem")) {
								boolean b = vnDefine.toElement(VTDNav.FIRST_CHILD, "Decode");
								if (b) {
									b = vnDefine.toElement(VTDNav.FIRST_CHILD, "TranslatedText");
									if (b) {
										int t = vnDefine.getText();
										if (t != -1) {
											String decode = vnDefine.toString(t);
											tctn.setTestCodeTestName(codedValue, decode);
										}
									}
								}
							}

						}
					} catch (XPathParseException xpe) {
						logger.error("Invalid XPath Expression = " + xpath);
						return;
					} catch (NavException ne) {
						logger.error("Navigation exception for XPath = " + xpath);
						return;	
					} catch (XPathEvalException xee) {
						logger.error("Navigation exception for XPath = " + xpath);
						return;	
					} 

				}
			}
		}

	}

	/**
	 * Finds the ValueListDef for the variable's valueListOID and turns each ItemRef child into a
	 * definition enriched from its ItemDef, with an optional where clause. The cursor index from
	 * entry is restored at the end.
	 */
	private void addValueListInfoToSDTMVariableDefinition(CDISCVariableDefinition def) {
		int index = vnDefine.getCurrentIndex();
		String valueListOID = def.getValueListOID();
		String xpath = "//def:ValueListDef[@OID='" + valueListOID + "']";

		logger.debug("Adding valuelist information for ItemDef with OID = " + def.getOid());

		int result = -1;

		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				ValueList vl = new ValueList();
				Vector<CDISCVariableDefinition> valueListItemVector = new Vector<CDISCVariableDefinition>();

				// Add next level items
				boolean child = vnDefine.toElement(VTDNav.FIRST_CHILD);
				if (child) {
					String currentElement = vnDefine.toString(vnDefine.getCurrentIndex());
					if (currentElement.equals("ItemRef")) {
						// Get Item OID and add information to the object
						String itemOID = null;
						int attrInt = vnDefine.getAttrVal("ItemOID");
						if (attrInt != -1) {
							itemOID = vnDefine.toNormalizedString(attrInt).trim();
							CDISCVariableDefinition valueListItemDef = new CDISCVariableDefinition();
							valueListItemDef.setOid(itemOID);	
							// The recursive lookup restores the cursor to this ItemRef before
							// returning, which keeps the sibling walk below on the right element.
							this.addItemDefInfoToSDTMVariableDefinition(valueListItemDef);
							valueListItemVector.add(valueListItemDef);
							//get WhereClauseRef
							if (vnDefine.toElement(VTDNav.FIRST_CHILD)) {
								if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("def:WhereClauseRef")) {
									int attrInt2 = vnDefine.getAttrVal("WhereClauseOID");
									String whereClauseOID = null;
									if (attrInt2 != -1) {
										whereClauseOID = vnDefine.toNormalizedString(attrInt2).trim();
										addWhereClauseInfoToSDTMVariableDefinition(valueListItemDef, whereClauseOID);
									}
								}	
								vnDefine.toElement(VTDNav.PARENT);
							}

						}
					}
				}
				while (vnDefine.toElement(VTDNav.NEXT_SIBLING))  
				{
					if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("ItemRef")) {
						// Get Item OID and add information to the object
						String itemOID = null;
						int attrInt = vnDefine.getAttrVal("ItemOID");
						if (attrInt != -1) {
							itemOID = vnDefine.toNormalizedString(attrInt).trim();
							CDISCVariableDefinition valueListItemDef = new CDISCVariableDefinition();
							valueListItemDef.setOid(itemOID);	
							this.addItemDefInfoToSDTMVariableDefinition(valueListItemDef);
							valueListItemVector.add(valueListItemDef);
							
							//get WhereClauseRef
							if (vnDefine.toElement(VTDNav.FIRST_CHILD)) {
								if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("def:WhereClauseRef")) {
									int attrInt2 = vnDefine.getAttrVal("WhereClauseOID");
									String whereClauseOID = null;
									if (attrInt2 != -1) {
										whereClauseOID = vnDefine.toNormalizedString(attrInt2).trim();
										addWhereClauseInfoToSDTMVariableDefinition(valueListItemDef, whereClauseOID);
									}
								}	
								vnDefine.toElement(VTDNav.PARENT);
							}
							
						}
					}
				}
				// A new ValueList is set for each matching ValueListDef, so with several matches
				// the last one wins; it can hold an empty vector.
				vl.setValueListItemVector(valueListItemVector);
				def.setValueList(vl);
				logger.debug("ValueList has = " + valueListItemVector.size() + " items");

			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (Exception e) {
			logger.error("Other exception for XPath = " + xpath + " - message = " + e.getMessage());
			e.printStackTrace();

		}
		// Restores the caller's cursor position, including after a caught exception.
		try {
			vnDefine.recoverNode(index);
		} catch (NavException ne) {
			logger.error("Could not recover VTDNav index in VTDDefineParser.addValueListInfoToSDTMVariableDefinition" + " - index = " + index);
		}
	}
	
	/**
	 * Builds a WhereClause from the RangeCheck children of the matching def:WhereClauseDef:
	 * comparator code, referenced item OID and name, and the CheckValue texts. The cursor index
	 * from entry is restored at the end.
	 */
	private void addWhereClauseInfoToSDTMVariableDefinition(CDISCVariableDefinition valueListItemDef, String whereClauseOID) {
		int index = vnDefine.getCurrentIndex();
		String xpath = "//def:WhereClauseDef[@OID='" + whereClauseOID + "']";

		logger.debug("Adding WhereClause information for ValueList ItemDef with OID = " + valueListItemDef.getOid() + " - WhereClauseOID = " + whereClauseOID + " - xpath = " + xpath);
		int result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				WhereClause wc = new WhereClause();
				wc.setWhereClauseOID(whereClauseOID);
				Vector<RangeCheck> rangeChecksVector = new Vector<RangeCheck>();
				boolean child = vnDefine.toElement(VTDNav.FIRST_CHILD);
				if (child) {
					String currentElement = vnDefine.toString(vnDefine.getCurrentIndex());
					if (currentElement.equals("RangeCheck")) {
						RangeCheck rc = new RangeCheck();
						logger.debug("Got RangeCheck element");
						int attrInt = vnDefine.getAttrVal("Comparator");
						if (attrInt != -1) {
							String comparatorString = vnDefine.toNormalizedString(attrInt).trim();
							rc.setComparator(this.getComparator(comparatorString));

							// A RangeCheck is kept in the vector only when it has a Comparator
							// attribute; without one, the object is still filled but then
							// discarded.
							rangeChecksVector.add(rc);
						}
						// Namespace-aware lookup of def:ItemOID using the namespace chosen in
						// parseDefineFile.
						attrInt = vnDefine.getAttrValNS(currentDefineNamespace, "ItemOID");
						if (attrInt != -1) {
							String defItemOID = vnDefine.toNormalizedString(attrInt).trim();
							rc.setDefItemOID(defItemOID);
							logger.debug("WhereClause defItemOID = " + defItemOID);
							// getItemDefName runs its own XPath but restores the cursor to this
							// RangeCheck before returning.
							String defItemName = this.getItemDefName(defItemOID);
							logger.debug("ItemDef Name = " + defItemName);
							rc.setDefItemName(defItemName);
						}
						// The RangeCheck position is saved before descending into CheckValue
						// children and recovered afterwards, so the outer sibling loop continues
						// over RangeCheck elements.
						int rcIndex = vnDefine.getCurrentIndex();
						if (vnDefine.toElement(VTDNav.FIRST_CHILD)) {
							if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("CheckValue")) {
								int stringIndex = vnDefine.getText();
								if (stringIndex != -1) {
									// toRawString returns the text without the whitespace
									// normalization applied to attribute values.
									String checkValue = vnDefine.toRawString(stringIndex);
									rc.addCheckValue(checkValue);
								}
							}	
						}
						while (vnDefine.toElement(VTDNav.NEXT_SIBLING))  {
							if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("CheckValue")) {
								int stringIndex = vnDefine.getText();
								if (stringIndex != -1) {
									String checkValue = vnDefine.toRawString(stringIndex);
									rc.addCheckValue(checkValue);
								}
							}
						}
						vnDefine.recoverNode(rcIndex);
					}
					// Later siblings are handled the same way, except that only elements named
					// RangeCheck are processed.
					while (vnDefine.toElement(VTDNav.NEXT_SIBLING))  
					{
						if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("RangeCheck")) {
							RangeCheck rc = new RangeCheck();
							int attrInt = vnDefine.getAttrVal("Comparator");
							if (attrInt != -1) {
								String comparatorString = vnDefine.toNormalizedString(attrInt).trim();
								rc.setComparator(this.getComparator(comparatorString));

								rangeChecksVector.add(rc);
							}
							attrInt = vnDefine.getAttrValNS(currentDefineNamespace, "ItemOID");
							if (attrInt != -1) {
								String defItemOID = vnDefine.toNormalizedString(attrInt).trim();
								rc.setDefItemOID(defItemOID);
								logger.debug("WhereClause defItemOID = " + defItemOID);
								String defItemName = this.getItemDefName(defItemOID);
								logger.debug("ItemDef Name = " + defItemName);
								rc.setDefItemName(defItemName);
							}
							int rcIndex = vnDefine.getCurrentIndex();
							if (vnDefine.toElement(VTDNav.FIRST_CHILD)) {
								if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("CheckValue")) {
									int stringIndex = vnDefine.getText();
									if (stringIndex != -1) {
										String checkValue = vnDefine.toRawString(stringIndex);
										rc.addCheckValue(checkValue);
									}
								}	
							}
							while (vnDefine.toElement(VTDNav.NEXT_SIBLING))  {
								if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("CheckValue")) {
									int stringIndex = vnDefine.getText();
									if (stringIndex != -1) {
										String checkValue = vnDefine.toRawString(stringIndex);
										rc.addCheckValue(checkValue);
									}
								}
							}
							vnDefine.recoverNode(rcIndex);
						}

					}

				}
				// With several matching WhereClauseDefs, each one replaces the where clause set by
				// the previous one.
				wc.setRangeChecksVector(rangeChecksVector);
				logger.debug("# of RangeChecks = " + rangeChecksVector.size());
				valueListItemDef.setWhereClause(wc);
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (Exception e) {
			logger.error("Other exception for XPath = " + xpath + " - message = " + e.getMessage());
			e.printStackTrace();

		}
		// Restores the caller's cursor; any exception during recovery is only logged.
		try {
			vnDefine.recoverNode(index);
		} catch (NavException ne) {
			logger.error("Could not recover VTDNav index in VTDDefineParser.addCodeListInfoToSDTMVariableDefinition" + " - index = " + index);
		} catch (Exception e) {
			logger.error("Other exception when retrying to recover node in method addWhereClauseInfoToSDTMVariableDefinition = " + e.getMessage());
		}
		return;
	}

	/**
	 * Maps a Define comparator code to the matching RangeCheck constant, read through a throwaway
	 * instance. Matching is exact and case-sensitive: EQ maps to RangeCheck EQ, while eq or any
	 * unknown code returns -1.
	 */
	private int getComparator(String comparatorString) { 
		if (comparatorString.equals("EQ")) { 
			return new RangeCheck().EQ; 
		}
		if (comparatorString.equals("NE")) { 
			return new RangeCheck().NE; 
		}
		if (comparatorString.equals("LT")) { 
			return new RangeCheck().LT; 
		}
		if (comparatorString.equals("LE")) { 
			return new RangeCheck().LE; 
		}
		if (comparatorString.equals("GT")) { 
			return new RangeCheck().GT; 
		}
		if (comparatorString.equals("GE")) { 
			return new RangeCheck().GE; 
		}
		if (comparatorString.equals("IN")) { 
			return new RangeCheck().IN; 
		}
		if (comparatorString.equals("NOTIN")) { 
			return new RangeCheck().NOTIN; 
		}	
		
		return -1;
	}

	/**
	 * Loads the matching CodeList: its name, its CT version in Define 2.1, CodedValue items from
	 * CodeListItem and EnumeratedItem, ExtendedValue flags, the ExternalCodeList flag and an NCI
	 * code from an Alias. The cursor index from entry is restored at the end.
	 */
	private void addCodeListInfoToSDTMVariableDefinition(CDISCVariableDefinition def) {
		int index = vnDefine.getCurrentIndex();
		String codeListOID = def.getAssociatedCodeList();
		String xpath = "//odm:CodeList[@OID='" + codeListOID + "']";

		logger.debug("Adding codelist information for ItemDef with OID = " + def.getOid() + " - CodeList OID = " + codeListOID );

		int result = -1;

		try {
			apDefine.selectXPath(xpath);
			boolean isExternalCodeList = false;

			while ((result = apDefine.evalXPath()) != -1)  
			{
				int attrInt = vnDefine.getAttrVal("Name");
				String codeListName = null;
				if (attrInt != -1) {
					codeListName = vnDefine.toNormalizedString(attrInt).trim();
				}
				def.setAssociatedCodeListName(codeListName);
				
				// Resolves the CT version through def:StandardOID against standardsList; the first
				// standard with that OID and type CT wins.
				if (options.getDefineVersion() == options.define_version_2_1) {
					attrInt = vnDefine.getAttrVal("def:StandardOID");
					if (attrInt != -1) {
						String codeListStandardOID = vnDefine.toNormalizedString(attrInt);
						Iterator iterator = this.standardsList.iterator();
						while (iterator.hasNext()) {
							DefineStandard ds = (DefineStandard)iterator.next();
							if (ds.getOid().equals(codeListStandardOID)) {
								if (ds.getType().equals("CT")) {
									def.setAssociatedCodeListVersion(ds.getVersion());
									break;
								}
							}
						}
					} 
				} 
				
				// A new item vector per matching CodeList, which replaces any items set by an
				// earlier call for the same variable.
				Vector<CodeListItem> codeListItems = new Vector<CodeListItem>();

				// Add next level items
				boolean child = vnDefine.toElement(VTDNav.FIRST_CHILD);
				if (child) {
					String currentElement = vnDefine.toString(vnDefine.getCurrentIndex());
					if (currentElement.equals("ExternalCodeList")) {
						def.setHasExternalCodeList(true);
					} else {
						String codeListItemValue = null;
						attrInt = vnDefine.getAttrVal("CodedValue");
						CodeListItem item = null;
						if (attrInt != -1) {
							codeListItemValue = vnDefine.toNormalizedString(attrInt).trim();
							item = new CodeListItem(codeListItemValue);
							codeListItems.add(item);
						}
						attrInt = vnDefine.getAttrVal("def:ExtendedValue");
						if (attrInt != -1 && item != null) {
							String defExtendedValue = vnDefine.toNormalizedString(attrInt).trim();
							if (defExtendedValue.equals("Yes")) {
								item.setExtendedValue(true);
							}
						}
					}
				}
				// Later siblings are sorted by element name; a sibling that matches none of the
				// names checked below is skipped.
				while (vnDefine.toElement(VTDNav.NEXT_SIBLING))  
				{
					if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("ExternalCodeList")) {
						def.setHasExternalCodeList(true);
						continue;
					}
					if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("CodeListItem")) {
						String codeListItemValue = null;
						attrInt = vnDefine.getAttrVal("CodedValue");
						CodeListItem item = null;
						if (attrInt != -1) {
							codeListItemValue = vnDefine.toNormalizedString(attrInt).trim();
							item = new CodeListItem(codeListItemValue);
							codeListItems.add(item);
						}
						attrInt = vnDefine.getAttrVal("def:ExtendedValue");
						if (attrInt != -1) {
							// An item without CodedValue was never created, so its ExtendedValue
							// is ignored.
							if (item == null) {
								continue;
							}
							String defExtendedValue = vnDefine.toNormalizedString(attrInt).trim();
							if (defExtendedValue.equals("Yes")) {
								item.setExtendedValue(true);
							}
						}
					}
					if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("EnumeratedItem")) {
						String codeListItemValue = null;
						attrInt = vnDefine.getAttrVal("CodedValue");
						CodeListItem item = null;
						if (attrInt != -1) {
							codeListItemValue = vnDefine.toNormalizedString(attrInt).trim();
							item = new CodeListItem(codeListItemValue);
							codeListItems.add(item);
						}
						attrInt = vnDefine.getAttrVal("def:ExtendedValue");
						if (attrInt != -1) {
							if (item == null) {
								continue;
							}
							String defExtendedValue = vnDefine.toNormalizedString(attrInt).trim();
							if (defExtendedValue.equals("Yes")) {
								item.setExtendedValue(true);
							}
						}
					}
					if (vnDefine.toString(vnDefine.getCurrentIndex()).equals("Alias")) {
						logger.debug("Reading Alias");
						String context = null;
						String aliasName = null;
						attrInt = vnDefine.getAttrVal("Context");
						if (attrInt != -1) {
							context = vnDefine.toNormalizedString(attrInt).trim();
						}
						attrInt = vnDefine.getAttrVal("Name");
						if (attrInt != -1) {
							aliasName = vnDefine.toNormalizedString(attrInt).trim();
						}	
						logger.debug("Alias Context = " + context + " - Name = " + aliasName);
						if (context != null && aliasName != null) {
							// Only an Alias whose Context is exactly nci:ExtCodeID sets the code
							// list's NCI code.
							if (context.equals("nci:ExtCodeID")) {
								def.setAssociatedCodeListNCICode(aliasName);
							}
						}
					}
				}
				// Set even when empty; a list holding only an ExternalCodeList ends with no items
				// and the external flag set.
				def.setCodeListItems(codeListItems);
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (Exception e) {
			logger.error("Other exception for XPath = " + xpath + " - message = " + e.getMessage());
			e.printStackTrace();

		}
		// Restores the caller's cursor so callers in the middle of a walk, such as
		// addItemDefInfoToSDTMVariableDefinition, can continue.
		try {
			vnDefine.recoverNode(index);
		} catch (NavException ne) {
			logger.error("Could not recover VTDNav index in VTDDefineParser.addCodeListInfoToSDTMVariableDefinition" + " - index = " + index);
		}

	}

	/**
	 * Fills a variable from the ItemDef with its OID: name, data type, length, significant digits,
	 * label and code list and value list references. In SUPP datasets it also gathers
	 * supplemental-qualifier variables. The cursor index from entry is restored at the end.
	 */
	private void addItemDefInfoToSDTMVariableDefinition(CDISCVariableDefinition def) {
		int index = vnDefine.getCurrentIndex();
		String itemOID = def.getOid();
		String xpath = "//odm:ItemDef[@OID='" + itemOID + "']";

		int result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				int attrInt = vnDefine.getAttrVal("Name");
				String variableName = null;
				if (attrInt != -1) {
					variableName = vnDefine.toNormalizedString(attrInt);
					def.setName(variableName);
				} 

				// When the option is on, a QNAM or QVAL in a SUPP dataset that carries a
				// ValueListRef adds that value list's items as non-standard variables of the
				// parent dataset.
				if (this.options.isMoveSuppQualRecordsBackToParentDataset()) {
					// Set QNAM common values to correct domain if necessary
					if (variableName.equals("QNAM") || variableName.equals("QVAL")) {
						if (def.getDatasetName().startsWith("SUPP")) {
							// QNAM and QVAL for SUPPEC move to EC, for SUPPMH move to MH, etc.
							logger.debug("Treating QNAM in domain = " + def.getDatasetName());
							boolean b = vnDefine.toElement(VTDNav.FIRST_CHILD, "def:ValueListRef");
							if (b) {
								logger.debug(variableName + " has attached ValueList");
								String valueListOID = null;
								attrInt = vnDefine.getAttrVal("ValueListOID");
								if (attrInt != -1) {
									valueListOID = vnDefine.toNormalizedString(attrInt);
								}
								// Drops the four-character SUPP prefix: SUPPAE gives AE.
								String parentDomain = def.getDatasetName().substring(4);
								logger.debug("ValueListOID = " + valueListOID + " - parentDomain = " + parentDomain);
								// The returned definitions have the parent name, such as AE, as
								// dataset name, so their own enrichment does not take this SUPP
								// branch again.
								Vector<CDISCVariableDefinition> v = this.getNonStandardVariables(parentDomain, valueListOID);
								for (CDISCVariableDefinition d:v) {
									this.nonStandardVariables.add(d);
								}
								// Returns to the ItemDef so the DataType, Length and later lookups
								// read its attributes.
								vnDefine.recoverNode(result);
							}
						} 
					}
				}

				attrInt = vnDefine.getAttrVal("DataType");
				String dataType = null;
				if (attrInt != -1) {
					dataType = vnDefine.toNormalizedString(attrInt);
					def.setDataType(dataType);
				} 

				attrInt = vnDefine.getAttrVal("Length");
				String length = null;
				if (attrInt != -1) {
					length = vnDefine.toNormalizedString(attrInt);
					// Length and SignificantDigits must be integers; a non-numeric value throws,
					// the general catch logs it, and the rest of this ItemDef is not read.
					def.setLength(new Integer(length));
				} 

				attrInt = vnDefine.getAttrVal("SignificantDigits");
				String significantDigits = null;
				if (attrInt != -1) {
					significantDigits = vnDefine.toNormalizedString(attrInt);
					def.setSignificantDigits(new Integer(significantDigits));
				} 

				if (this.options.getDefineVersion() == this.options.define_version_1) {
					attrInt = vnDefine.getAttrVal("def:Label");
					String defLabel = null;
					if (attrInt != -1) {
						defLabel = vnDefine.toNormalizedString(attrInt);
						def.setDefLabel(defLabel);
					} 

				} else if (this.options.getDefineVersion() == this.options.define_version_2_0 || this.options.getDefineVersion() == this.options.define_version_2_1) {
					// For Define 2.0 and 2.1 the label is the Description/TranslatedText text; any
					// other version value leaves the label unset.
					boolean hasDescriptionChildElement = vnDefine.toElement(VTDNav.FIRST_CHILD, "Description");
					if (hasDescriptionChildElement) {
						boolean hasTranslatedTextElement = vnDefine.toElement(VTDNav.FIRST_CHILD, "TranslatedText");
						if (hasTranslatedTextElement) {
							int t = vnDefine.getText();
							if (t > -1) {
								def.setDefLabel(vnDefine.toNormalizedString(t));
							}
						}
					}
					vnDefine.recoverNode(result);
				}

				// Sets the code list OID and loads the code list at once; that call restores the
				// cursor to the CodeListRef, and recoverNode then returns it to the ItemDef.
				boolean hasCodeListRefChildElement = vnDefine.toElement(VTDNav.FIRST_CHILD, "CodeListRef");
				if (hasCodeListRefChildElement) {
					String codeListOID = null;
					attrInt = vnDefine.getAttrVal("CodeListOID");
					if (attrInt != -1) {
						codeListOID = vnDefine.toNormalizedString(attrInt);
					} 
					def.setHasCodeList(true);
					def.setAssociatedCodeList(codeListOID);
					this.addCodeListInfoToSDTMVariableDefinition(def);
					vnDefine.recoverNode(result);
				}
				// Sets the value list flag and OID; getDefineMetaData loads the value list
				// contents afterwards for variables in the main list.
				boolean hasValueListRefChildElement = vnDefine.toElement(VTDNav.FIRST_CHILD, "def:ValueListRef");
				if (hasValueListRefChildElement) {
					logger.debug("ValueList detected for ItemDef = "+ itemOID);
					String valueListOID = null;
					attrInt = vnDefine.getAttrVal("ValueListOID");
					if (attrInt != -1) {
						valueListOID = vnDefine.toNormalizedString(attrInt);
					} 
					logger.debug("with ValueListOID = "+ valueListOID);
					def.setHasValueList(true);
					def.setValueListOID(valueListOID);
					this.addCodeListInfoToSDTMVariableDefinition(def);
					vnDefine.recoverNode(result);
				}
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
			return;
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
			return;	
		} catch (Exception e) {
			logger.error("Other exception for XPath = " + xpath + " - message = " + e.getMessage());
			e.printStackTrace();

		}

		// Restores the caller's cursor, including after a caught exception.
		try {
			vnDefine.recoverNode(index);
		} catch (NavException ne) {
			logger.error("Could not recover VTDNav index in VTDDefineParser.addItemDefInfoToSDTMVariableDefinition" + " - index = " + index);
		}

	}
	/**
	 * Returns the trimmed Name of the ItemDef with the given OID; null when none matches, the
	 * attribute is missing or a lookup fails; with several matches the last wins. The cursor is
	 * restored before returning.
	 */
	private String getItemDefName(String itemOID) {
		String itemDefName = null;
		int index = vnDefine.getCurrentIndex();
		String xpath = "//odm:ItemDef[@OID='" + itemOID + "']";
		int result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				int attrInt = vnDefine.getAttrVal("Name");
				if (attrInt != -1) {
					itemDefName = vnDefine.toNormalizedString(attrInt).trim();
				} 
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
		} catch (Exception e) {
			logger.error("Other exception for XPath = " + xpath + " - message = " + e.getMessage());
			e.printStackTrace();

		}
		try {
			vnDefine.recoverNode(index);
		} catch (NavException ne) {
			logger.error("Could not recover VTDNav index in VTDDefineParser.addItemDefInfoToSDTMVariableDefinition" + " - index = " + index);
		}
		return itemDefName;
	}

	/**
	 * Turns every child of the ValueListDef with the given OID into a definition flagged
	 * non-standard, with the given dataset name and the role SUPPLEMENTAL QUALIFIER. Children with
	 * an ItemOID are enriched from their ItemDef. The cursor index from entry is restored at the
	 * end.
	 */
	private Vector<CDISCVariableDefinition> getNonStandardVariables(String domain, String valueListOID) {

		int index = vnDefine.getCurrentIndex();
		// A local list that shadows the field; the caller adds its contents to the field.
		Vector<CDISCVariableDefinition> nonStandardVariables = new Vector<CDISCVariableDefinition>();

		logger.debug("Looking for a ValueList with OID = " + valueListOID);
		String xpath = "//def:ValueListDef[@OID='" + valueListOID + "']";

		int result = -1;
		try {
			apDefine.selectXPath(xpath);
			while ((result = apDefine.evalXPath()) != -1)  
			{
				logger.debug("Found a ValueList with OID = " + valueListOID);

				String itemOID = null;
				String mandatory = null;
				// Add next level items
				boolean child = vnDefine.toElement(VTDNav.FIRST_CHILD);
				if (child) {
					CDISCVariableDefinition def = new CDISCVariableDefinition();
					def.setNonStandardVariable(true);
					def.setDatasetName(domain);
					int attrInt = vnDefine.getAttrVal("ItemOID");
					if (attrInt != -1) {
						itemOID = vnDefine.toNormalizedString(attrInt).trim();
						
						def.setOid(itemOID);
						def.setRole("SUPPLEMENTAL QUALIFIER");
						this.addItemDefInfoToSDTMVariableDefinition(def);
						// The code list was already loaded inside
						// addItemDefInfoToSDTMVariableDefinition; this call reloads it and
						// replaces the items with an equal new list.
						if (def.isHasCodeList()) {
							this.addCodeListInfoToSDTMVariableDefinition(def);
						}
					}
					
					attrInt = vnDefine.getAttrVal("Mandatory");
					if (attrInt != -1) {
						mandatory = vnDefine.toNormalizedString(attrInt).trim();
						if (mandatory.equals("Yes")) {
							def.setMandatory(true);
						}						
					}
					
					// Added even when the child has no ItemOID, in which case the definition has
					// no OID and no ItemDef details.
					nonStandardVariables.add(def);
				}
				while (vnDefine.toElement(VTDNav.NEXT_SIBLING))  
				{
					CDISCVariableDefinition def = new CDISCVariableDefinition();
					def.setNonStandardVariable(true);
					def.setDatasetName(domain);
					int attrInt = vnDefine.getAttrVal("ItemOID");
					if (attrInt != -1) {
						itemOID = vnDefine.toNormalizedString(attrInt).trim();
						
						def.setOid(itemOID);
						def.setRole("SUPPLEMENTAL QUALIFIER");
						this.addItemDefInfoToSDTMVariableDefinition(def);
						if (def.isHasCodeList()) {
							this.addCodeListInfoToSDTMVariableDefinition(def);
						}
					}
					
					attrInt = vnDefine.getAttrVal("Mandatory");
					if (attrInt != -1) {
						mandatory = vnDefine.toNormalizedString(attrInt).trim();
						if (mandatory.equals("Yes")) {
							def.setMandatory(true);
						}						
					}
					
					nonStandardVariables.add(def);
					
				}
			}
		} catch (XPathParseException xpe) {
			logger.error("Invalid XPath Expression = " + xpath);
		} catch (NavException ne) {
			logger.error("Navigation exception for XPath = " + xpath);
		} catch (XPathEvalException xee) {
			logger.error("Navigation exception for XPath = " + xpath);
		} catch (Exception e) {
			logger.error("Other exception for XPath = " + xpath + " - message = " + e.getMessage());
			e.printStackTrace();

		}

		logger.debug("# of non-standard variables = " + nonStandardVariables.size());
		try {
			vnDefine.recoverNode(index);
		} catch (NavException ne) {
			logger.error("Could not recover VTDNav index in VTDDefineParser.addItemDefInfoToSDTMVariableDefinition" + " - index = " + index);
		}
		return nonStandardVariables;
	}

	/**
	 * Null until getDefineMetaData has passed the Study step.
	 */
	public Vector<CDISCDatasetDefinition> getCdiscDataSetsDefinitions() {
		return cdiscDataSetsDefinitions;
	}

	/**
	 * Holds the messages from every parse run with this instance.
	 */
	public ArrayList<String> getDefineParsingMessages() {
		return this.defineParsingMessages;
	}
	
}
