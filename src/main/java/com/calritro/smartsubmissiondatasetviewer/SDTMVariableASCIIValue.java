/*
 * Holds one variable value together with its checking state: the constructor encodes the text into
 * valueASCII and sets isNonASCII, and toString decodes the bytes with the charset that flag
 * selects. Everything else is state that callers set after construction: an error or warning
 * message, the variable definition, relationship and baseline flags, a list of comments and an
 * optional sequence number. SDTMVariableValueComparator orders these objects through toString and
 * the definition's data type, so the definition must be set before sorting.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * Stores a variable value as a byte array: US-ASCII bytes for pure ASCII values, UTF-8 bytes otherwise.
 */
public class SDTMVariableASCIIValue
{
	private byte[] valueASCII=null;
	private String errorWarningMessage=null;
	private CDISCVariableDefinition sdtmVariableDefinition;
	private boolean isInRelationShip=false;
	private boolean isBaselineRecord=false;
	private boolean isBaselineWarningRecord=false;
	/**
	 * getComments returns this vector itself, so callers that add to it change this value's
	 * comments too.
	 */
	private Vector<String> commentsVector=new Vector<String>();
	/**
	 * Stays null until setSequenceNumber is called.
	 */
	private Integer sequenceNumber=null;
	/**
	 * Chooses the charset toString uses to decode valueASCII; true means the bytes are UTF-8.
	 */
	private boolean isNonASCII=false;
	static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
	static Logger logger = Logger.getLogger("MYLOGGER");

	public SDTMVariableASCIIValue(String value)
	{
		if(value!=null)
		{
			try
			{
				// A value such as "é" fails canEncode and takes the UTF-8 branch, which stores two
				// bytes for one character; the debug line below reports that difference.
				if(isPureAscii(value))
				{
					valueASCII=value.getBytes("US-ASCII");
				}
				else
				{
					valueASCII=value.getBytes("UTF8");
					isNonASCII=true;

					logger.debug("value is NOT ASCII - string length = "+value.length()+" - # bytes = "+valueASCII.length);
					logger.debug("roundtrip to string = "+new String(valueASCII,"UTF8"));
					
				}
			}
			catch(Exception e)
			{
				// On any failure valueASCII stays null, so toString later returns null, the same
				// as for a null input.
				logger.error("String "+value+" cannot be converted to ASCII");
			}
		}
		else
		{
			valueASCII=null;
		}
		value=null;
	}

	public void setErrorWarningMessage(String errorWarningMessage)
	{
		this.errorWarningMessage = errorWarningMessage;
	}
	public String getErrorWarningMessage()
	{
		return errorWarningMessage;
	}

	private static boolean isPureAscii(String v)
	{
		return asciiEncoder.canEncode(v);
	}

	
	public String toString()
	{
		if(valueASCII!=null)
		{
			if(!isNonASCII)
			{
				return new String(valueASCII);
			}
			else
			{
				try
				{
					return new String(valueASCII,"UTF8");
				}
				catch(UnsupportedEncodingException uee)
				{
					logger.error("UTF8 UnsupportedEncodingException for byte array = "+valueASCII);
					return "ERROR";
				}
			}
		}
		else
		{
			return null;
		}
	}
	
	public CDISCVariableDefinition getSdtmVariableDefinition()
	{
		return sdtmVariableDefinition;
	}

	public void setCDISCVariableDefinition(CDISCVariableDefinition sdtmVariableDefinition)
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
	
	public Vector<String> getComments()
	{
		return commentsVector;
	}
	public void addComment(String comment)
	{
		commentsVector.add(comment);
	}
	public Integer getSequenceNumber()
	{
		return sequenceNumber;
	}
	public void setSequenceNumber(Integer sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}
	
	public boolean isBaselineRecord()
	{
		return isBaselineRecord;
	}
	
	public void setBaselineRecord(boolean isBaselineRecord)
	{
		this.isBaselineRecord=isBaselineRecord;
	}
	
	public boolean isBaselineWarningRecord()
	{
		return isBaselineWarningRecord;
	}
	
	public void setBaselineWarningRecord(boolean isBaselineWarningRecord)
	{
		this.isBaselineWarningRecord=isBaselineWarningRecord;
	}

}
