/*
 * Keeps a trial arm code to arm name lookup in a HashMap, where a repeated code overwrites its
 * earlier name and an unknown code yields null.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class is used to link ARMCD and ARM (Code & Name) (trial arm)
 *
 */
public class TrialArmCodeTrialArmName {

	Map<String, String> trialArmCodeTrialArm;
	
	public TrialArmCodeTrialArmName() {
		trialArmCodeTrialArm = new HashMap<String, String>();		
	}
	
	public void setTrialArmCodeTrialArmName(String trialArmCode, String trialArmName) {
		trialArmCodeTrialArm.put(trialArmCode, trialArmName);	
	}

	public String getTrialArmNameForTrialArmCode(String trialArmCode) {
		return trialArmCodeTrialArm.get(trialArmCode);		
	}

	public int getSize() {
		return trialArmCodeTrialArm.size();
	}

	/**
	 * Copies the keys into a new Vector, so changing the result leaves the map alone; the order
	 * follows HashMap iteration, not the order in which codes were added.
	 */
	public Vector<String> getTrialArmCodesAsString() {
		Vector<String> v = new Vector<String>();
		Set keys = trialArmCodeTrialArm.keySet();
		Iterator i = keys.iterator();
		while(i.hasNext()) {
			String key = (String)i.next();
			v.add(key);
		}
		return v;
	}
	
		
}
