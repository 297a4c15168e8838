/*
 * Holds one code list: its NCI code, whether it is extensible, and its values. Extensible is false
 * and the values list is null until the setters are called.
 */
package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class contains the NCI code, the extensible attribute and the code list values
 *
 */
public class CDISCLibraryCodeList 
{	
	private String nciCodeListCode;
	private boolean extensible;
	private ArrayList<String> cdiscLibraryCodeListValues;
	static Logger logger = Logger.getLogger("MYLOGGER");    

	public CDISCLibraryCodeList(String nciCodeListCode)
	{
		this.nciCodeListCode = nciCodeListCode;
	}

	public String getNciCodeListCode() 
	{
		return nciCodeListCode;
	}

	public void setNciCodeListCode(String nciCodeListCode) 
	{
		this.nciCodeListCode = nciCodeListCode;
	}

	public boolean isExtensible() 
	{
		return extensible;
	}

	public void setExtensible(boolean extensible) 
	{
		this.extensible = extensible;
	}

	/**
	 * Returns the stored list reference itself, so a caller's changes to it show up in this
	 * object.
	 */
	public ArrayList<String> getCdiscLibraryCodeListValues() 
	{
		return cdiscLibraryCodeListValues;
	}

	public void setCdiscLibraryCodeListValues(ArrayList<String> cdiscLibraryCodeListValues) 
	{
		this.cdiscLibraryCodeListValues = cdiscLibraryCodeListValues;
	}

}
