/*
 * Keeps a list of rule definitions, empty at construction, and returns that same list object, so
 * callers' changes alter it.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.util.ArrayList;

public class CORERulesGenerator {

	private ArrayList<CORERuleDefinition> coreRulesList = new ArrayList<CORERuleDefinition>();
	
	public ArrayList<CORERuleDefinition> getCORERuleDefinitions()
	{
		return coreRulesList;
	}
	
	public static void main(String[] args) {

	}

}
