/*
 * Records one mismatch between a dataset variable and the CDISC Library, with dataset, domain,
 * variable, description and expected value. Each field is set separately and may stay null, and
 * getXML() turns whatever is set into an XML fragment.
 */
package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import org.apache.log4j.Logger;

/**
 * Captures a discrepancy between a variable and the CDISC Library
 */
public class CDISCVariableCDISCLibraryDiscrepancy 
{
	private String variableName; //Will contain, for example, QNAM for SUPP--
	private String discrepancyDescription;
	private String expectedValue;
	private String datasetName;
	private String domain;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public String getVariableName() 
	{
		return variableName;
	}
	public void setVariableName(String variableName) 
	{
		this.variableName = variableName;
	}
	public String getDiscrepancyDescription() 
	{
		return discrepancyDescription;
	}
	public void setDiscrepancyDescription(String discrepancyDescription) 
	{
		this.discrepancyDescription = discrepancyDescription;
	}
	public String getExpectedValue() 
	{
		return expectedValue;
	}
	public void setExpectedValue(String expectedValue) 
	{
		this.expectedValue = expectedValue;
	}
	public String getDatasetName() 
	{
		return datasetName;
	}
	public void setDatasetName(String datasetName) 
	{
		this.datasetName = datasetName;
	}
	public String getDomain() 
	{
		return domain;
	}
	public void setDomain(String domain) 
	{
		this.domain = domain;
	}
	
	/**
	 * Returns the XML describing this discrepancy
	 * 
	 * @return the XML
	 */
	public String getXML()
	{
		// Children are added in a fixed order and only when their field is non-null. An empty
		// string still produces an empty element. For example, with only variableName "SEX" and
		// expectedValue "Req" set, the result is the root tag wrapping VariableName SEX followed
		// by ExpectedValue Req.
		String xml = "<CDISCLibraryDiscrepancy>";
		
		if (datasetName != null)
			xml = xml + "<DatasetName>" + datasetName + "</DatasetName>";		
		
		if (domain != null)
			xml = xml + "<Domain>" + domain + "</Domain>";
		
		if (variableName != null)
			xml = xml + "<VariableName>" + variableName + "</VariableName>";
		
		if (discrepancyDescription != null)
			xml = xml + "<DiscrepancyDescription>" + discrepancyDescription + "</DiscrepancyDescription>";
		
		if (expectedValue != null)
			xml = xml + "<ExpectedValue>" + expectedValue + "</ExpectedValue>";
		
		// When every field is null, the result is just the opening and closing root tags.
		xml = xml + "</CDISCLibraryDiscrepancy>";
		
		return xml;		
	}

}
