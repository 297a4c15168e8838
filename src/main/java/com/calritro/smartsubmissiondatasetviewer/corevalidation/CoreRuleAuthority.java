/*
 * Pairs an organization name with a list of its rule IDs; the constructor sets only the name, so
 * the list is null until setOrganizationRuleIDs is called.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.util.ArrayList;

public class CoreRuleAuthority {
	
	private String organizationName;
    private ArrayList<String> organizationRuleIDs;
	
	public CoreRuleAuthority (String organizationName) {
		this.organizationName = organizationName;
	}

	public ArrayList<String> getOrganizationRuleIDs() {
		return organizationRuleIDs;
	}

	public void setOrganizationRuleIDs(ArrayList<String> organizationRuleIDs) {
		this.organizationRuleIDs = organizationRuleIDs;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}


	
}
