/*
 * Holds a rule list and a JSON object; only the String constructor builds an instance, parsing its
 * argument into jsonObject and starting an empty list, while the File constructor throws an Error
 * instead. getCORERules returns that list, which stays empty here.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CORERulesFileReader_WRONG {
	private File coreRulesDefinitionFile;
	private String coreRulesDefinitionString;
	private ArrayList<CORERuleDefinition> coreRulesList;
	private JSONObject jsonObject = null;

	public CORERulesFileReader_WRONG(File coreRulesDefinitionFile) {
		throw new Error("Unresolved compilation problem: \n\tThe method setRuleAuthorities(ArrayList<CoreRuleAuthority>) is undefined for the type CORERuleDefinition\n");
	}	

	public CORERulesFileReader_WRONG(String coreRulesDefinitionString) {
		coreRulesList = new ArrayList<CORERuleDefinition>();
		this.coreRulesDefinitionString = coreRulesDefinitionString;
		// org.json throws a JSONException if the string is not a JSON object, so construction
		// fails on such input.
		jsonObject = new JSONObject(coreRulesDefinitionString);

	}
	
	public ArrayList<CORERuleDefinition> getCORERules() {
		return coreRulesList;
	}
	
	public static void main (String args[]) {
		CORERulesFileReader_WRONG reader = new CORERulesFileReader_WRONG(new File("./cdisc-rules-engine/rules_list.json"));
		reader.getCORERules();
	}
}
