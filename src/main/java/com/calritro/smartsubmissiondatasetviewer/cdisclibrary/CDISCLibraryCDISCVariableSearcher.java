package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import org.apache.log4j.Logger;

/**
 * This class searches for a CDISC Library variable
 */
public class CDISCLibraryCDISCVariableSearcher 
{
	
  /**
   * Values for setImplementationGuideType. Any type other than SENDIG or ADaMIG searches the
   * SDTMIG product.
   */
  public int SDTMIG = 0;
  public int SENDIG = 1;
  public int ADaMIG = 2;
	
  private String cdiscVariableName;
  private String domain; //To limit the search to one domain
  private String defClass; //TO BE USED WITH ADaM!!
  
  /**
   * Defaults to 0, which equals SDTMIG, so an unset type searches SDTMIG.
   */
  private int implementationGuideType;  
  private String implementationGuideVersion;  
  static Logger logger = Logger.getLogger("MYLOGGER");
  OptionsProperties props = OptionsProperties.getInstance();
  
  /**
   * Queries the CDISC Library for 'cdiscVariableName' using the passed-in 'implementationGuideType' and 
   * the passed-in 'implementationGuideVersion' and the passed-in 'domain'  
   * 
   * @return the search response
   */
  public String query()
  {
	  String response = null;
	
	  BasicCDISCLibrarySearchClient client = new BasicCDISCLibrarySearchClient();

	  // A null domain adds no domain scope, so the search covers all domains.
	  if (domain != null)
		  client.setScope("domain", domain);
	  
	  //For ADaM, the definition class is submitted as a data structure scope
	  if ((defClass != null) && (props.getSelectedStandard().equals("ADaM")))
	  {
		  // Any definition class that is not recognized as ADSL or BDS is sent as "OTHER".
		  String adamDataStructure = "OTHER";
		  
		  // The match ignores case, so "Subject Level Analysis Dataset" and "adsl" both give
		  // "ADSL".
		  if (defClass.toUpperCase().equals("SUBJECT LEVEL ANALYSIS DATASET") || defClass.toUpperCase().equals("ADSL"))
			  adamDataStructure = "ADSL";
		  
		  if (defClass.toUpperCase().equals("BASIC DATA STRUCTURE") || defClass.toUpperCase().equals("BDS"))
			  adamDataStructure = "BDS";
		  
		  client.setScope("dataStructure", adamDataStructure);
	  }
	  
	  client.setScope("name", cdiscVariableName);
	  
	  // Builds the product name, e.g. type SENDIG with version "3.1" gives "SENDIG v3.1".
	  String igNameVersion = "SDTMIG";
	  
	  if (implementationGuideType == SENDIG)
		  igNameVersion = "SENDIG";
	  else
		  if (implementationGuideType == ADaMIG)
			  igNameVersion = "ADaMIG";
	  
	  igNameVersion += (" v" + implementationGuideVersion);
	  
	  logger.debug("searching in product = " + igNameVersion);
	  // The variable name is sent both as the "name" scope and as the search text.
	  response = client.search(cdiscVariableName, igNameVersion);	  

	  return response;
  }
  
  /**
   * The CDISC Library variable to search for
   * 
   * @param cdiscVariableName the variable name
   */
  public void setCdiscVariableName(String cdiscVariableName) 
  {
	this.cdiscVariableName = cdiscVariableName;
  }
  
  /**
   * Set the limiting domain (Optional)
   * 
   * @param domain the domain
   */
  public void setDomain(String domain) 
  {
	this.domain = domain;
  }
  
  /**
   * The Implementation Guide to search in.
   * 
   * @param implementationGuideType
   */
  public void setImplementationGuideType(int implementationGuideType) 
  {
	this.implementationGuideType = implementationGuideType;
  }
	
  /**
   * The Implementation Guide version to search in.
   * 
   * @param implementationGuideVersion
   */
  public void setImplementationGuideVersion(String implementationGuideVersion) 
  {
	this.implementationGuideVersion = implementationGuideVersion;
  }
  
  /**
   * TO BE USED WITH ADaM only. Set the definition class (Optional)
   * 
   * @param defClass the definition class
   */
  public void setDefClass(String defClass) 
  {
	this.defClass = defClass;
  }

}
