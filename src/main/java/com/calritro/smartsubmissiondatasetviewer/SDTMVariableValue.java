/*
 * Keeps a value string exactly as passed to the constructor and returns it from toString,
 * including null. Callers set an error or warning message, a variable definition and a
 * relationship flag afterwards. Because the class is Serializable, all four instance fields form
 * its serialized state, so a non-null definition must itself be serializable.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SDTMVariableValue implements Serializable
{
	private String value;
	private String errorWarningMessage=null;
	private CDISCVariableDefinition sdtmVariableDefinition;
	private boolean isInRelationShip=false;
	
	public SDTMVariableValue(String value)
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
