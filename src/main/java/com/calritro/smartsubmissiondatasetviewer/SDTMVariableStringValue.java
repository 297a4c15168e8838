/*
 * Wraps a value string as given, without encoding it. An error or warning message, a variable
 * definition and a relationship flag are set after construction. toString returns the stored
 * string unchanged, so it returns null when the constructor got null. The logger field is static
 * and is not serialized.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.io.Serializable;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class SDTMVariableStringValue implements Serializable
{
	private String value;
	private String errorWarningMessage=null;
	private CDISCVariableDefinition sdtmVariableDefinition;
	private boolean isInRelationShip=false;
	static Logger logger = Logger.getLogger("MYLOGGER");


	public SDTMVariableStringValue(String value)
	{
		this.value=value;
	}

	public void setErrorWarningMessage(String errorWarningMessage)
	{
		this.errorWarningMessage = errorWarningMessage;
	}
	public String getErrorWarningMessage()
	{
		return errorWarningMessage;
	}
	
	public String toString()
	{
		return value;
	}


	public CDISCVariableDefinition getSdtmVariableDefinition()
	{
		return sdtmVariableDefinition;
	}


	public void setSdtmVariableDefinition(CDISCVariableDefinition sdtmVariableDefinition)
	{
		this.sdtmVariableDefinition = sdtmVariableDefinition;
	}
	
	public void setIsInRelationShip(boolean isInRelationShip)
	{
		this.isInRelationShip=isInRelationShip;
	}
	
	public boolean isInRelationShip()
	{
		return isInRelationShip;
	}

}
