/*
 * Orders SDTMVariableASCIIValue objects for sorting by comparing the text from toString. Null and
 * empty values come first. After that, the data type from v1's definition picks the rule:
 * "integer" compares parsed ints, "float" or "double" compares parsed doubles, and any other type
 * compares text. When parsing fails, values that parse still come before values that do not, and
 * two unparsable values fall back to text order.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.util.Comparator;

import org.apache.log4j.Logger;

/*Check the SDTM variable's data type and use the corresponding comparison method
 * 
 */
public class SDTMVariableValueComparator implements Comparator<SDTMVariableASCIIValue>
{
	static Logger logger = Logger.getLogger("MYLOGGER");
	
    public int compare(SDTMVariableASCIIValue v1, SDTMVariableASCIIValue v2)
    {
    	// Only v1's definition is read, so v1 must have its definition set; v2's definition is
    	// ignored.
    	String dataType=v1.getSdtmVariableDefinition().getDataType();
    	if((v1.toString()==null || v1.toString().length()<1) && (v2.toString()==null || v2.toString().length()<1))
    	{
    		return 0;
    	}
    	else 
		if(v1.toString()==null || v1.toString().length()<1)
    	{
    		return -11;//-11 i.e. empty value always precedes value not null
    	}
    	else 
		if(v2.toString()==null || v2.toString().length()<1)
    	{
    		return 1;//1 i.e. value not null always follows empty value
    	}
    	// Parsing matters for order: as text "10" sorts before "9", while here 10 against 9
    	// returns 1.
    	if(dataType.equals("integer"))
    	{
    		try
    		{
    			int i1=new Integer(v1.toString());
    			int i2=new Integer(v2.toString());
    			if(i1==i2)
    			{
    				return 0;
    			}
    			else
    			{
    				if(i1>=i2)
    				{
    					return 1;
    				}
    				else
    				{
    					return -1;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			logger.error("Class SDTMVariableValueComparator, integer comparison exception: values "+v1.toString()+" and "+v2.toString()+" cannot be compared");
    			// Unparsable numbers follow all parsable ones and compare among themselves as text.
    			boolean p1=isParsable(v1.toString(),true), p2=isParsable(v2.toString(),true);
    			if(p1!=p2)
    			{
    				return p1?-1:1;
    			}
    			return (v1.toString().compareTo(v2.toString()));
    		}
    	}
    	else
    	if(dataType.equals("float") || dataType.equals("double"))
    	{
    		try
    		{
    			double d1=new Double(v1.toString());
    			double d2=new Double(v2.toString());
    			if(d1==d2)
    			{
    				return 0;
    			}
    			else
    			{
    				if(d1<d2)
    				{
    					return -1;
    				}
    				else
    				{
    					return 1;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			logger.error("Class SDTMVariableValueComparator, float/double comparison exception: values "+v1.toString()+" and "+v2.toString()+" cannot be compared");
    			boolean p1=isParsable(v1.toString(),false), p2=isParsable(v2.toString(),false);
    			if(p1!=p2)
    			{
    				return p1?-1:1;
    			}
    			return (v1.toString().compareTo(v2.toString()));
    		}

    	}
    	else
    	{
    		return (v1.toString().compareTo(v2.toString()));
    	}
    }
    
    /**
     * Reports whether s parses as an int or, when integer is false, as a double; only
     * NumberFormatException is caught.
     */
    private static boolean isParsable(String s, boolean integer)
    {
    	try
    	{
    		if(integer)
    		{
    			Integer.valueOf(s);
    		}
    		else
    		{
    			Double.valueOf(s);
    		}
    		return true;
    	}
    	catch(NumberFormatException e)
    	{
    		return false;
    	}
    }
    
    
    
}
