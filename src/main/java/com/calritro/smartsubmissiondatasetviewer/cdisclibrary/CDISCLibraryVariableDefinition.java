/*
 * Holds the properties of one CDISC Library variable as plain Strings, each set through its own
 * setter. There is no validation, and every field is null until its setter is called.
 */
package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import java.io.Serializable;

/**
 * A variable as the CDISC Library defines it.
 */
public class CDISCLibraryVariableDefinition implements Serializable 
{
	/**
	 * The fields take any value, null included. Serialization writes every field, whether it was
	 * set or not.
	 */
	private String name;
	private String label;
	private String core;
	private String simpleDataType;
	private String codeListNCICode;
	private String codeListHRef;
	private String domain;
	private String description;
	private String type;
	private String varClass;
	private String href;
	
	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	public String getLabel() 
	{
		return label;
	}
	public void setLabel(String label) 
	{
		this.label = label;
	}
	public String getCore() 
	{
		return core;
	}
	public void setCore(String core) 
	{
		this.core = core;
	}
	public String getSimpleDataType() 
	{
		return simpleDataType;
	}
	public void setSimpleDataType(String simpleDataType) 
	{
		this.simpleDataType = simpleDataType;
	}
	public String getCodeListNCICode() 
	{
		return codeListNCICode;
	}
	public void setCodeListNCICode(String codeListNCICode) 
	{
		this.codeListNCICode = codeListNCICode;
	}
	/**
	 * The fields from here down can be set, but this class gives no way to read them back.
	 */
	public void setCodeListHRef(String codeListHRef) 
	{
		this.codeListHRef = codeListHRef;
	}
	public void setDomain(String domain) 
	{
		this.domain = domain;
	}
	public void setDescription(String description) 
	{
		this.description = description;
	}
	public void setType(String type) 
	{
		this.type = type;
	}
	public void setVarClass(String varClass) 
	{
		this.varClass = varClass;
	}
	public void setHref(String href) 
	{
		this.href = href;
	}
}
