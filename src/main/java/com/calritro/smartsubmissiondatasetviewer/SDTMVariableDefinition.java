/*
 * Holds the metadata of one variable as plain properties filled in through setters. Links to a
 * code list, value list and where clause are kept as OIDs or names, and for the last two also as
 * resolved objects. Only getToolTip computes anything: it formats the label, mandatory flag, data
 * type, length and code list into an HTML string. Numeric sizes start at -1 and the data type
 * starts at "text" until a setter replaces them.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.objects.ValueList;
import com.calritro.smartsubmissiondatasetviewer.objects.WhereClause;

import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class SDTMVariableDefinition implements Serializable
{
	private String sdtmDomain;
	private String sdtmDomainOID;
	private String oid;
	private String name;
	/**
	 * Default used when no data type is set; getToolTip prints it as is.
	 */
	private String dataType="text";
	/**
	 * -1 marks an unknown length; getToolTip shows a length only when it is 0 or more.
	 */
	private int length=-1;
	/**
	 * Also -1 until set; nothing in this class reads it besides its getter.
	 */
	private int significantDigits=-1;
	private boolean hasCodeList=false;
	private boolean hasExternalCodeList=false;
	/**
	 * getToolTip shows this reference only when hasCodeList is true and associatedCodeListName is
	 * null.
	 */
	private String associatedCodeList=null;
	private boolean hasValueList=false;
	private String defLabel;
	private String role;
	/**
	 * Held by reference: setEnumerationValues stores the vector it is given, and
	 * getEnumerationValues returns that same vector.
	 */
	private Vector<String> enumerationValues;
	private boolean mandatory=false;
	private String associatedCodeListName;
	private String associatedCodeListNCICode;
	/**
	 * The value list OID and the resolved ValueList object are set separately, so either one can
	 * be set without the other; the where clause pair below works the same way.
	 */
	private String valueListOID;
	private ValueList valueList;
	private String whereClauseOID;
	private WhereClause whereClause;
	/**
	 * Static, so it is not part of the serialized state.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

	public int getSignificantDigits()
	{
		return this.significantDigits;
	}
	public void setSignificantDigits(int significantDigits)
	{
		this.significantDigits = significantDigits;
	}
	
	public boolean isHasValueList()
	{
		return hasValueList;
	}


	public void setHasValueList(boolean hasValueList)
	{
		this.hasValueList = hasValueList;
	}


	public String getSdtmDomain()
	{
		return sdtmDomain;
	}
	public void setSdtmDomain(String sdtmDomain)
	{
		this.sdtmDomain = sdtmDomain;
	}
	public String getOid()
	{
		return oid;
	}
	public void setOid(String oid)
	{
		this.oid = oid;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getDataType()
	{
		return dataType;
	}
	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}
	public int getLength()
	{
		return length;
	}
	public void setLength(int length)
	{
		this.length = length;
	}
	public boolean isHasCodeList()
	{
		return hasCodeList;
	}
	public void setHasCodeList(boolean hasCodeList)
	{
		this.hasCodeList = hasCodeList;
	}
	public Vector<String> getEnumerationValues()
	{
		return enumerationValues;
	}
	public void setEnumerationValues(Vector<String> enumerationValues)
	{
		this.enumerationValues = enumerationValues;
	}
	public boolean isMandatory()
	{
		return mandatory;
	}
	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}
	public String getDefLabel()
	{
		return defLabel;
	}
	public void setDefLabel(String defLabel)
	{
		this.defLabel = defLabel;
	}

	/**
	 * Builds the text by concatenation. With label "Age", mandatory true, data type "integer",
	 * length 3 and no code list, it returns html-wrapped lines reading Label: Age, Mandatory =
	 * Yes, Datatype: integer and Length: 3, separated by br tags.
	 */
	public String getToolTip()
	{
		String ttt="<html>";
		// A null label prints as "Label: null" because string concatenation turns null into that
		// text.
		ttt+="Label: "+defLabel;
		String mandatoryString="No";
		if(mandatory)
		{
			mandatoryString="Yes";
		}
		ttt+="<br/>Mandatory = "+mandatoryString;
		ttt+="<br/>Datatype: "+dataType;
		if(length>-1)
		{
			ttt+="<br/>Length: "+length;
		}
		// The readable code list name is preferred, and the code list reference is the fallback;
		// neither appears when hasCodeList is false.
		if(hasCodeList)
		{
			if(associatedCodeListName!=null)
			{
				ttt+="<br/>CodeList: "+associatedCodeListName;
			}
			else
			{
				ttt+="<br/>CodeList: "+associatedCodeList;
			}
		}
		ttt+="</html>";
		return ttt;
	}

	public String getRole()
	{
		return role;
	}
	public void setRole(String role)
	{
		this.role = role;
	}
	public String getAssociatedCodeList()
	{
		return associatedCodeList;
	}
	public void setAssociatedCodeList(String associatedCodeList)
	{
		this.associatedCodeList = associatedCodeList;
	}
	public boolean isHasExternalCodeList()
	{
		return hasExternalCodeList;
	}
	public void setHasExternalCodeList(boolean hasExternalCodeList)
	{
		this.hasExternalCodeList = hasExternalCodeList;
	}
	public String getSdtmDomainOID()
	{
		return sdtmDomainOID;
	}
	public void setSdtmDomainOID(String sdtmDomainOID)
	{
		this.sdtmDomainOID = sdtmDomainOID;
	}
	public String getAssociatedCodeListName()
	{
		return associatedCodeListName;
	}
	public void setAssociatedCodeListName(String associatedCodeListName)
	{
		this.associatedCodeListName = associatedCodeListName;
	}
	public String getAssociatedCodeListNCICode()
	{
		return associatedCodeListNCICode;
	}
	public void setAssociatedCodeListNCICode(String associatedCodeListNCICode)
	{
		this.associatedCodeListNCICode = associatedCodeListNCICode;
	}
	public String getValueListOID()
	{
		return valueListOID;
	}
	public void setValueListOID(String valueListOID)
	{
		this.valueListOID = valueListOID;
	}
	public ValueList getValueList()
	{
		return valueList;
	}
	public void setValueList(ValueList valueList)
	{
		this.valueList = valueList;
	}
	public String getWhereClauseOID()
	{
		return whereClauseOID;
	}
	public void setWhereClauseOID(String whereClauseOID)
	{
		this.whereClauseOID = whereClauseOID;
	}
	public WhereClause getWhereClause()
	{
		return whereClause;
	}
	public void setWhereClause(WhereClause whereClause)
	{
		this.whereClause = whereClause;
	}
}
