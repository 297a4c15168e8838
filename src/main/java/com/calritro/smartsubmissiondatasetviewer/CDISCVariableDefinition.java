/*
 * Holds the metadata of one dataset variable as read from Define-XML or Dataset-JSON, looks up the
 * matching variable and codelist in the CDISC Library, and records each mismatch it finds as a
 * discrepancy for display. Callers fill the fields through the setters, then either fetch the
 * library entry with addCDISCLibraryInformation or hand one in, run
 * checkCDISCVariableAgainstCDISCLibrary and checkAgainstCDISCLibraryCodeListInformation, and
 * finally read getCDISCVariableToolTip or the discrepancy list. The variable check does nothing
 * while the library definition or the label is null. Both checks only append to the list, so
 * running one twice records its findings twice. Fetched codelists are kept in the vector returned
 * by the options object and tagged with their CT version in a static map used by every instance.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.BasicCDISCLibraryClient;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCLibraryCDISCCodeListXMLParser;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCLibraryCDISCVariableXMLParser;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCLibraryCodeList;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCLibraryVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCVariableCDISCLibraryDiscrepancy;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.ValueList;
import com.calritro.smartsubmissiondatasetviewer.objects.WhereClause;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CDISCVariableDefinition implements Serializable {

	// Define-XML data collected
	private String datasetName;
	/**
	 * OID of the dataset this variable belongs to.
	 */
	private String datasetOID;
	private String domain; // also needed for CDISC Library checks
	/**
	 * Location of the dataset file this variable was read from.
	 */
	private String datasetFileLocation;
	private String defClass;

	// Define-XML information related to one variable definition
	private String oid;
	private String name;
	/**
	 * Defaults to "text" until a setter replaces it.
	 */
	private String dataType="text";
	/**
	 * -1 means no length is known; the tooltip only shows Length when this is above -1.
	 */
	private int length = -1;
	/**
	 * -1 means no significant digits are known.
	 */
	private int significantDigits = -1;
	
	private boolean hasCodeList=false; // true if internal codelist or external codelist
	private boolean hasExternalCodeList=false;
	/**
	 * Codelist reference shown in the tooltip when no codelist name is set.
	 */
	private String associatedCodeList=null;
	private boolean hasValueList=false;	
	private String defLabel;
	private String role;
	/**
	 * When true, the tooltip adds a red Non-Standard Variable line.
	 */
	private boolean isNonStandardVariable=false;
	/**
	 * Items of the define.xml codelist; the codelist check walks them to count extended values and
	 * to find values missing from the library codelist.
	 */
	private Vector<CodeListItem> codeListItems;
	private boolean mandatory=false;
	private String associatedCodeListName;
	/**
	 * NCI code of the assigned codelist; the variable check compares it with the library's code,
	 * and the codelist check uses it as the lookup key.
	 */
	private String associatedCodeListNCICode;
	/**
	 * Define-XML 2.1 codelist version; when set under 2.1 it replaces the global CT version in the
	 * codelist check.
	 */
	private String associatedCodeListVersion=null;
	private String valueListOID;
	private ValueList valueList;
	private String whereClauseOID;
	private WhereClause whereClause;
	
	/**
	 * Library counterpart of this variable, filled by addCDISCLibraryInformation or the setter;
	 * while null the variable check does nothing and the tooltip shows no library section.
	 */
	private CDISCLibraryVariableDefinition cdiscLibraryVariableDefinition;

	// List of discrepancies
	private ArrayList<CDISCVariableCDISCLibraryDiscrepancy> discrepancyList; // discrepancies between the define.xml variable and the CDISC Library
	
	// A map of IG versions and SDTM model versions (to be used when checking IGs that do not have a CDISC Library endpoint)
	private HashMap<String,String> igVersionModelMap = new HashMap<String,String>();
	
	/**
	 * The field initializer runs before the constructor body, so props is already set when the
	 * constructor asks it for the cached codelists.
	 */
	private OptionsProperties props = OptionsProperties.getInstance();
	
	/**
	 * Log4j returns the same logger for the same name, so this logs alongside other code that asks
	 * for "MYLOGGER".
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

    /**
     * Codelists already fetched from the library; lookups match on NCI code and on the CT version
     * held in cdiscLibraryCodeListVersions.
     */
    private Vector<CDISCLibraryCodeList> cdiscLibraryCodeLists;

    // CT version each cached codelist was retrieved with
    private static final Map<CDISCLibraryCodeList,String> cdiscLibraryCodeListVersions = Collections.synchronizedMap(new IdentityHashMap<CDISCLibraryCodeList,String>());

	
	/**
	 * Fills the IG-to-model map used by the 404 fallback in addCDISCLibraryInformation, starts an
	 * empty discrepancy list and takes the codelist cache from the options object.
	 */
	public CDISCVariableDefinition() {
		igVersionModelMap.put("3.1.2", "1.3");
		igVersionModelMap.put("3.2", "1.4");
		igVersionModelMap.put("3.3", "1.7");
		igVersionModelMap.put("3.0", "1.3");
		igVersionModelMap.put("3.1", "1.5");	
		
		discrepancyList = new ArrayList<CDISCVariableCDISCLibraryDiscrepancy>();
		
	    cdiscLibraryCodeLists = props.getCdiscLibraryCodeLists();

	}
    
    

	public int getSignificantDigits() {
		return significantDigits;
	}

	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
	
	public boolean isHasCodeList() {
		return hasCodeList;
	}

	public void setHasCodeList(boolean hasCodeList) {
		this.hasCodeList = hasCodeList;
	}

	public Vector<CodeListItem> getCodeListItems() {
		return codeListItems;
	}

	public void setCodeListItems(Vector<CodeListItem> codeListItems) {
		this.codeListItems = codeListItems;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getDefLabel() {
		return defLabel;
	}

	public void setDefLabel(String defLabel) {
		this.defLabel = defLabel;
	}
		
	/**
	 * Builds an HTML tooltip by string concatenation; each section is added only when its data or
	 * option allows it.
	 */
	public String getCDISCVariableToolTip() {
		
		String ttt="<html>";
		// Under Dataset-JSON metadata the header changes and the Mandatory line is left out below.
		if (props.isUseDatasetJSONInternalMetadata()) {
			ttt+="<font color=\"blue\">Dataset-JSON metadata:</font>";
		}
		else {
		    ttt+="<font color=\"blue\">Define-XML metadata:</font>";
		}

		ttt+="<br/><b>Name</b>: "+this.name;
		
		ttt+="<br/><b>Label</b>: "+this.defLabel;
		
		if (!props.isUseDatasetJSONInternalMetadata()) {
			String mandatoryString = "No";
			if (mandatory) mandatoryString = "Yes";
			ttt+="<br/><b>Mandatory</b>: "+mandatoryString;						
		}
		ttt+="<br/><b>Datatype</b>: "+this.dataType;
		
		if (length>-1) {
			ttt+="<br/><b>Length</b>: "+this.length;	
		}
		// The codelist name is preferred; when it is null the raw codelist reference is shown
		// instead.
		if (hasCodeList) {
			if (associatedCodeListName!=null) {
				ttt+="<br/><b>CodeList</b>: "+this.associatedCodeListName;
			}
			else {
				ttt+="<br/><b>CodeList</b>: "+this.associatedCodeList;	
			}
			if (associatedCodeListNCICode!=null)
			    ttt+="<br/><b>CodeList NCI Code</b>: "+this.associatedCodeListNCICode;
			if (associatedCodeListVersion!=null) {
				ttt+="<br/><b>CodeList Version</b>: "+this.associatedCodeListVersion;
			}
	
		}
		
		if (isNonStandardVariable) {
			ttt+="<br/><font color=\"red\">Non-Standard Variable (NSV)</font>";
		}
		
		
		// Add CDISC Library information
		if (props.isShowCDISCLibraryToolTipsOnVariables()) {
			
			
		    // Shown only when a library definition was found; the codelist code line is skipped
		    // when the library has none.
		    if (cdiscLibraryVariableDefinition!=null) {
		    	ttt+="<br/><font color=\"blue\">CDISC Library information:</font>";
		       ttt+="<br/><b>Name</b>: "+cdiscLibraryVariableDefinition.getName();
		       ttt+="<br/><b>Label</b>: "+cdiscLibraryVariableDefinition.getLabel();
		       ttt+="<br/><b>Core</b>: "+cdiscLibraryVariableDefinition.getCore();		      
		       ttt+="<br/><b>XPT simple data type</b>: "+cdiscLibraryVariableDefinition.getSimpleDataType();		      
 		       if (cdiscLibraryVariableDefinition.getCodeListNCICode()!=null)
  		           ttt+="<br/><b>CodeList NCI Code</b>: "+cdiscLibraryVariableDefinition.getCodeListNCICode();
		      
		    }
		}
		
		
		// The discrepancy section needs one of the two check options, library tooltips on and a
		// library definition. With an empty list it prints a blue header and "none"; otherwise a
		// red header and one line per discrepancy, plus an Expected line when a value is set.
		if ( ( props.isCheckVariablesUsingCDISCLibrary() || props.isCheckCDISCCTCDISCLibrary() ) && props.isShowCDISCLibraryToolTipsOnVariables() && cdiscLibraryVariableDefinition!=null) {	
			logger.debug("Starting adding discrepancies to tooltip - size = "+this.discrepancyList.size());
			if (this.discrepancyList.size()==0) {
				ttt+="<br/><font color=\"blue\">Discrepancies with CDISC Library:</font>";
				ttt+="<br/>none";
			}
			else {
			    ttt+="<br/><font color=\"red\">Discrepancies with CDISC Library:</font>";
			}
			for (CDISCVariableCDISCLibraryDiscrepancy discrepancy:this.discrepancyList) {
				ttt+="<br/>- "+discrepancy.getDiscrepancyDescription();
				if (discrepancy.getExpectedValue()!=null) {
					ttt+="<br/>  Expected: "+discrepancy.getExpectedValue();
				}
			}
			
		}
		
		ttt+="</html>";
		return ttt; 
		
	}

	
	public void setCDISCLibraryVariableDefinition(CDISCLibraryVariableDefinition cdiscLibraryVariableDefinition) {
		this.cdiscLibraryVariableDefinition = cdiscLibraryVariableDefinition;
	}

	
	/**
	 * Compares the define.xml label, codelist code and mandatory flag with the library definition
	 * and appends a discrepancy for each rule broken; these entries carry dataset name and domain.
	 */
	public void checkCDISCVariableAgainstCDISCLibrary() {
		
		logger.debug("cdiscLibraryVariableDefinition = "+cdiscLibraryVariableDefinition);
		logger.debug("defLabel = "+defLabel);
		
		// Checks at the variable level
	    if (cdiscLibraryVariableDefinition!=null && defLabel!=null) {
 	 	   // Check variable Label
	       if (!defLabel.equals(cdiscLibraryVariableDefinition.getLabel())) {
			   CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
			   // A label that differs only in case is reported as a casing error; e.g. "Study
			   // identifier" against "Study Identifier" gives the casing message, while any other
			   // difference gives "Incorrect Label".
			   if (defLabel.equalsIgnoreCase(cdiscLibraryVariableDefinition.getLabel())) {
			       discrepancy.setVariableName(name);
			       discrepancy.setDiscrepancyDescription("Incorrect casing of Label "+"'"+defLabel+"'");
			       discrepancy.setExpectedValue(cdiscLibraryVariableDefinition.getLabel()); 
			       discrepancy.setDatasetName(datasetName);
			       discrepancy.setDomain(domain);
			   }
			   else {
			       discrepancy.setVariableName(name);
			       discrepancy.setDiscrepancyDescription("Incorrect Label "+"'"+defLabel+"'");
			       discrepancy.setExpectedValue(cdiscLibraryVariableDefinition.getLabel());
				   discrepancy.setDatasetName(datasetName);
				   discrepancy.setDomain(domain);
			   }
			   discrepancyList.add(discrepancy);
		   }
	       
	       // Check for Associated CodeList if none is assigned
	       if (associatedCodeListNCICode==null && cdiscLibraryVariableDefinition.getCodeListNCICode()!=null) {
 			   CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
		       discrepancy.setVariableName(name);
			   discrepancy.setDiscrepancyDescription("No CDISC/NCI codelist assigned");
			   discrepancy.setExpectedValue(cdiscLibraryVariableDefinition.getCodeListNCICode());
			   discrepancy.setDatasetName(datasetName);
			   discrepancy.setDomain(domain);
			   discrepancyList.add(discrepancy);
		   }
	       
	       // Check for associated codelist NCI C-code
	       if (associatedCodeListNCICode!=null && cdiscLibraryVariableDefinition.getCodeListNCICode()!=null && !associatedCodeListNCICode.equals(cdiscLibraryVariableDefinition.getCodeListNCICode())) {
 			   CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
			   discrepancy.setVariableName(name);
			   discrepancy.setDiscrepancyDescription("Incorrect CDISC/NCI codelist assigned:"+associatedCodeListNCICode);
			   logger.debug("Added 'Incorrect CDISC/NCI codelist assigned' to discrepancy list");
			   discrepancy.setExpectedValue(cdiscLibraryVariableDefinition.getCodeListNCICode());
			   discrepancy.setDatasetName(datasetName);
			   discrepancy.setDomain(domain);
			   discrepancyList.add(discrepancy);
		   }
	       
	       // Check if required variable is set as non-mandatory
	       if (!mandatory && cdiscLibraryVariableDefinition.getCore().equals("Req")) {
			   CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
			   discrepancy.setVariableName(name);
			   discrepancy.setDiscrepancyDescription("Required variable set as non-mandatory");
			   discrepancy.setExpectedValue("Define.xml Mandatory='Yes'");
		       discrepancy.setDatasetName(datasetName);
		       discrepancy.setDomain(domain);
			   discrepancyList.add(discrepancy);
	       }
	       
	       // Check if Expected/Permissible variable made mandatory (this is not a discrepancy but an informational note)
	       if (mandatory && (cdiscLibraryVariableDefinition.getCore().equals("Exp") || cdiscLibraryVariableDefinition.getCore().equals("Perm"))) {
			   CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
			   discrepancy.setVariableName(name);
			   String coreLong = "Expected";
			   if (cdiscLibraryVariableDefinition.getCore().equals("Perm")) coreLong = "Permissible";
			   discrepancy.setDiscrepancyDescription("INFO: variable upgraded from '"+coreLong+"' to 'Required'");
		       discrepancy.setDatasetName(datasetName);
		       discrepancy.setDomain(domain);
			   discrepancyList.add(discrepancy);
	       }

	       
	       logger.debug("# of variable level discrepancies = "+discrepancyList.size());
	    }
	    
	}
	
	/**
	 * Checks the define.xml codelist items against the library codelist for the same NCI code and
	 * CT version, fetching and caching the library list on first use. It needs
	 * associatedCodeListNCICode, a CT version in the options and codeListItems to be set; without
	 * the first two it does nothing.
	 */
	public void checkAgainstCDISCLibraryCodeListInformation() {

		if (associatedCodeListNCICode!=null)
		   logger.info("Associated CodeList NCI Code = "+associatedCodeListNCICode+" CDISC-CT Version = "+props.getCdiscCTVersion());

		if (associatedCodeListNCICode!=null && props.getCdiscCTVersion()!=null) {
			logger.info("Getting CDISC Library codelist information for variable = "+name+" and CodeList NCI code "+associatedCodeListNCICode);
			
			// If available, use cached information, if not, retrieve CDISC Library codelist information
			CDISCLibraryCodeList cdiscLibraryCodeList = null;
			// The global version is a package id when chosen in the options, but a bare date when
			// taken from the define.xml: both are turned into a package id.
			String ctVersion = getCTPackageId(props.getCdiscCTVersion());
			// For Define-XML 2.1 the codelist's own version overrides the global CT version.
			if (props.getDefineVersion()==props.define_version_2_1 && associatedCodeListVersion!=null) {  // use the version as defined in the define.xml 2.1
				ctVersion = getCTPackageId(associatedCodeListVersion);
			}
			// The cache is matched on NCI code and the CT version the list was fetched with.
			for (CDISCLibraryCodeList cl:cdiscLibraryCodeLists) {
				// Codelists in the vector with no entry in the version map give null here, so they
				// never match and are fetched again.
				if (cl.getNciCodeListCode().equals(associatedCodeListNCICode) && ctVersion.equals(cdiscLibraryCodeListVersions.get(cl))) {
					cdiscLibraryCodeList = cl;
					logger.info("Using cached version for CDISC Library CodeList = "+associatedCodeListNCICode);
					break;
				}
					
			}
			
			// On a cache miss the codelist is requested, parsed and cached under the exact CT
			// version used in the request.
			if (cdiscLibraryCodeList==null) {				
				BasicCDISCLibraryClient client = new BasicCDISCLibraryClient();

				logger.info("and CDISC-CT version = "+ctVersion);
				// The request uses the package id built above, e.g. "sdtmct-X" for version "X"
				// under an SDTM guide.
				String xml = client.getControlledTerminologyDetailsXML(ctVersion,associatedCodeListNCICode);
				logger.debug("CDISC Library CT XML = "+xml);
				// No codelist came (e.g. 401 or 404): nothing to compare, and nothing is cached.
				if (xml==null) {
					logger.warn("No CDISC Library codelist "+associatedCodeListNCICode+" in "+ctVersion+" - HTTP Response Code = "+client.getResponseCode());
					return;
				}
				CDISCLibraryCDISCCodeListXMLParser parser = new CDISCLibraryCDISCCodeListXMLParser(xml);			
				parser.parse();
				ArrayList<String> cdiscLibraryCodeListValues = parser.getAllowedCodeListValues();
				logger.info("CDISC Library CodeList values = "+cdiscLibraryCodeListValues);

				boolean extensibleCodeList = parser.isExtensibleCodeList();
				
				// The cached object keeps the allowed values and the extensible flag so later
				// variables with the same code and version need no request.
				cdiscLibraryCodeList = new CDISCLibraryCodeList(associatedCodeListNCICode);
				cdiscLibraryCodeList.setCdiscLibraryCodeListValues(cdiscLibraryCodeListValues);
				cdiscLibraryCodeList.setExtensible(extensibleCodeList);
 
				// Stored so that later lookups in cdiscLibraryCodeLists for this NCI code and CT
				// version skip the request.
				cdiscLibraryCodeListVersions.put(cdiscLibraryCodeList, ctVersion);
				cdiscLibraryCodeLists.add(cdiscLibraryCodeList);
				
			}
			
			// ctVersion is the version the list was fetched with, also on a cache hit.
			ArrayList<String> cdiscLibraryCodeListValues = cdiscLibraryCodeList.getCdiscLibraryCodeListValues();
			boolean extensibleCodeList = cdiscLibraryCodeList.isExtensible();
			
			
			// Report extended values found in the define.xml for a non-extensible CodeList
			if (extensibleCodeList == false) {
				int count=0;
	  		   for (CodeListItem item:codeListItems) {
				   if (item.isExtendedValue()) count++;
			    }
	  		   
	  		   if (count>0) {
	  			   // Unlike the variable-level entries, the codelist discrepancies get no dataset
	  			   // name or domain.
	  			   CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
	  			   discrepancy.setVariableName(name);
	  			   String discrepancyDescription = "CodeList "+associatedCodeListNCICode+" is non-extensible, "+
		              "but "+count+" extended values were found in the define.xml";
	   		       logger.debug("CDISC Library Discrepancy = "+discrepancyDescription);
				   discrepancy.setDiscrepancyDescription(discrepancyDescription);
	  			   discrepancyList.add(discrepancy);
	  		   }					
			}
			
			// Collect define.xml codelist values that are not in the CDISC Library codelist and are not flagged as extended values
			ArrayList<String> forbiddenValues = new ArrayList<String>();

			// For example, with library values [A, B] and define.xml items A, C and an extended D,
			// only C is collected, so the singular message is used with "[C]".
			for (CodeListItem item:codeListItems) {
				String itemValue = item.getCodeListItemValue();
				if (!item.isExtendedValue() && !cdiscLibraryCodeListValues.contains(itemValue)) {
					forbiddenValues.add(itemValue);
				}
			}
			if (forbiddenValues.size()>0) {
				CDISCVariableCDISCLibraryDiscrepancy discrepancy = new CDISCVariableCDISCLibraryDiscrepancy();
				discrepancy.setVariableName(name);
				String discrepancyDescription = "Define.xml codeList "+associatedCodeListNCICode+" contains values: "+forbiddenValues+" that could not be found in the CDISC Library CodeList version "+ctVersion+" and that were not defined as extended values in the define.xml";
				// The wording switches to the singular when exactly one value is collected.
				if (forbiddenValues.size()==1) {
					discrepancyDescription =  "Define.xml codeList "+associatedCodeListNCICode+" contains the value: "+forbiddenValues+" that could not be found in the CDISC Library CodeList version "+ctVersion+" and that was not defined as an extended value in the define.xml";
				}
				discrepancy.setDiscrepancyDescription(discrepancyDescription);
				logger.debug("CDISC Library Discrepancy = "+discrepancyDescription);
				discrepancyList.add(discrepancy);
				
			}
			
		}
		
	}
	
	
	/**
	 * Turns a CT version into a CDISC Library package id, with a prefix taken from the guide. For
	 * example, version "X" under an SDTM guide gives "sdtmct-X". SDTM and SEND are matched
	 * case-sensitively and ADaM case-insensitively. A version that already is a package id, or one
	 * under any other guide, is kept.
	 */
	private String getCTPackageId(String version) {
		String model = props.getCdiscImplementationGuide();
		// Null inputs pass through unchanged; a version already matching a lowercase prefix such
		// as "sdtmct-" is kept, while "SDTMCT-X" does not match and would be prefixed again.
		if (version==null || model==null || version.matches("[a-z]+ct-.*")) {
			return version;
		}
		if (model.startsWith("SDTM")) {
			return "sdtmct-"+version;
		}
		else if (model.startsWith("SEND")) {
			return "sendct-"+version;
		}
		else if (model.toUpperCase().startsWith("ADAM")) {
			return "adamct-"+version;
		}
		return version;
	}
	
	// Adds information from the CDISC Library to this variable
	public void addCDISCLibraryInformation() {
		logger.info("Getting CDISC Library information for variable = "+name);			
		
		BasicCDISCLibraryClient client = new BasicCDISCLibraryClient();
		
		String ig = "sdtmig";
		// The ADaM test runs last, so it wins when both names appear; anything else falls back to
		// SDTMIG.
		if (props.getCdiscImplementationGuide().contains("SEND")) {
			ig = "sendig";
		}
		if (props.getCdiscImplementationGuide().toUpperCase().contains("ADAM")) {
			ig = "adam";
		}

		String igVersion = props.getCdiscImplementationGuideVersion();
		// The library path uses dashes, e.g. IG version "3.2" becomes "3-2".
		String igVersionCDISCLibrary = igVersion.replaceAll("\\.","-");

		String xml = null;
		if (ig.equals("sdtmig")) {
			xml = client.getSDTMIGVariablePropertiesXML( igVersionCDISCLibrary,domain,  name);
		}
		else if (ig.equals("sendig")) {
			xml = client.getSENDIGVariablePropertiesXML( igVersionCDISCLibrary,domain,  name); 
		}
		else if (ig.equals("adam")) {
			// For ADaM xml stays null, and the 404 fallback below only covers SDTM and SEND, so
			// the definition is left unchanged.
			logger.warn("ADaM CDISC Library was not implemented yet");
		}
		
		
		if (xml!=null) {
			   if (cdiscLibraryVariableDefinition==null) cdiscLibraryVariableDefinition = new CDISCLibraryVariableDefinition();
			   CDISCLibraryCDISCVariableXMLParser parser = new CDISCLibraryCDISCVariableXMLParser(xml);	
			   parser.setCDISCLibraryVariableDefinition(cdiscLibraryVariableDefinition);
			   parser.parse();
				
		}
		
		// if variable not found using the IG: try getting the SDTM model version, if available..
		else if (client.getResponseCode()==404 && (ig.equals("sdtmig") || ig.equals("sendig"))) {
			
			// IG versions missing from the map give null here and skip the fallback; e.g. "3.2"
			// maps to model "1.4", sent as "1-4".
			String modelVersion = igVersionModelMap.get(igVersion);
			String modelVersionCDISCLibrary = modelVersion;
			if (modelVersion!=null) {
				modelVersionCDISCLibrary = modelVersion.replaceAll("\\.","-");
				
				logger.debug("Now trying to use SDTM model version = "+modelVersionCDISCLibrary);
				// try getting information from SDTM model itself using the domain
				
				 xml = client.getSDTMModelVariablePropertiesXML( modelVersionCDISCLibrary,domain,  name);
				 // The model lookup counts only with a body and a 200 response; otherwise the
				 // class-level lookup is tried.
				 if (xml!=null && client.getResponseCode()==200) {
					   if (cdiscLibraryVariableDefinition==null) cdiscLibraryVariableDefinition = new CDISCLibraryVariableDefinition();
					   CDISCLibraryCDISCVariableXMLParser parser = new CDISCLibraryCDISCVariableXMLParser(xml);	
					   parser.setCDISCLibraryVariableDefinition(cdiscLibraryVariableDefinition); 
					   parser.parse();					
				 }
				 else {
					   // still not found: try getting model information for the variable using the 'GeneralObservations' class
					   // note: use -- for this.name if name starts with domain; for all other names, use the name
					   String nameGeneric=name;
					   // A name starting with the domain has its first two characters replaced,
					   // e.g. domain "AE" and name "AESTDTC" give "--STDTC"; other names are sent
					   // as they are.
					   if (name.startsWith(domain)) nameGeneric = "--"+name.substring(2);					   
					   logger.debug("Trying getting info using SDTM/SEND model in 'GeneralObservations' for variable = "+nameGeneric);					   
					   xml = client.getSDTMSENDModelVariableClassPropertiesXML(modelVersionCDISCLibrary, "GeneralObservations",nameGeneric); 
			           if (xml!=null && client.getResponseCode()==200) {
       					   if (cdiscLibraryVariableDefinition==null) cdiscLibraryVariableDefinition = new CDISCLibraryVariableDefinition();
       					   CDISCLibraryCDISCVariableXMLParser parser = new CDISCLibraryCDISCVariableXMLParser(xml);		
						   parser.setCDISCLibraryVariableDefinition(cdiscLibraryVariableDefinition);						   
						   parser.parse();					
					   }				
				 }
			}
		}

	}



	public String getRole() {
		return role;
	}



	public void setRole(String role) {
		this.role = role;
	}



	public String getAssociatedCodeList() {
		return associatedCodeList;
	}



	public void setAssociatedCodeList(String associatedCodeList) {
		this.associatedCodeList = associatedCodeList;
	}



	public boolean isHasExternalCodeList() {
		return hasExternalCodeList;
	}



	public void setHasExternalCodeList(boolean hasExternalCodeList) {
		this.hasExternalCodeList = hasExternalCodeList;
	}



	public String getDatasetOID() {
		return datasetOID;
	}



	public void setDatasetOID(String datasetOID) {
		this.datasetOID = datasetOID;
	}



	public String getAssociatedCodeListName() {
		return associatedCodeListName;
	}



	public void setAssociatedCodeListName(String associatedCodeListName) {
		this.associatedCodeListName = associatedCodeListName;
	}



	public String getAssociatedCodeListNCICode() {
		return associatedCodeListNCICode;
	}



	public void setAssociatedCodeListNCICode(String associatedCodeListNCICode) {
		this.associatedCodeListNCICode = associatedCodeListNCICode;
	}



	public String getValueListOID() {
		return valueListOID;
	}



	public void setValueListOID(String valueListOID) {
		this.valueListOID = valueListOID;
	}



	public ValueList getValueList() {
		return valueList;
	}



	public void setValueList(ValueList valueList) {
		this.valueList = valueList;
	}



	public String getWhereClauseOID() {
		return whereClauseOID;
	}



	public void setWhereClauseOID(String whereClauseOID) {
		this.whereClauseOID = whereClauseOID;
	}



	public WhereClause getWhereClause() {
		return whereClause;
	}



	public void setWhereClause(WhereClause whereClause) {
		this.whereClause = whereClause;
	}



	public String getDomain() {
		return domain;
	}



	public void setDomain(String domain) {
		this.domain = domain;
	}



	public String getDefClass() {
		return defClass;
	}



	public void setDefClass(String defClass) {
		this.defClass = defClass;
	}



	public CDISCLibraryVariableDefinition getCDISCLibraryVariableDefinition() {
		return cdiscLibraryVariableDefinition;
	}



	public boolean isHasValueList() {
		return hasValueList;
	}



	public void setHasValueList(boolean hasValueList) {
		this.hasValueList = hasValueList;
	}



	public String getDatasetFileLocation() {
		return datasetFileLocation;
	}



	public void setDatasetFileLocation(String datasetFileLocation) {
		this.datasetFileLocation = datasetFileLocation;
	}



	/**
	 * Returns the live list, so entries added by later checks show up in it.
	 */
	public ArrayList<CDISCVariableCDISCLibraryDiscrepancy> getCDISCLibraryDiscrepancyList() {
		return discrepancyList;
	}



	/**
	 * Replaces the list that the checks append to and the tooltip reads.
	 */
	public void setCDISCLibraryDiscrepancyList(ArrayList<CDISCVariableCDISCLibraryDiscrepancy> discrepancyList) {
		this.discrepancyList = discrepancyList;
	}



	public String getAssociatedCodeListVersion() {
		return associatedCodeListVersion;
	}



	/**
	 * Used by the codelist check under Define-XML 2.1 and shown in the tooltip when set.
	 */
	public void setAssociatedCodeListVersion(String associatedCodeListVersion) {
		this.associatedCodeListVersion = associatedCodeListVersion;
	}



	public boolean isNonStandardVariable() {
		return isNonStandardVariable;
	}



	public void setNonStandardVariable(boolean isNonStandardVariable) {
		this.isNonStandardVariable = isNonStandardVariable;
	}
	
	

	
}
