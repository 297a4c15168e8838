/*
 * Maps test codes to test names in a HashMap; storing a code again replaces its earlier name, and
 * asking for a code never stored returns null.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

import java.util.HashMap;
import java.util.Map;

public class TestCodeTestName {

	Map<String, String> testCodeTestNameMap;
	
	public TestCodeTestName() {
		testCodeTestNameMap = new HashMap<String, String>();		
	}
	
	public void setTestCodeTestName(String testCode, String testName) {
		testCodeTestNameMap.put(testCode, testName);	
	}

	public String getTestNameForTestCode(String testCode) {
		return testCodeTestNameMap.get(testCode);		
	}

	
	
	
}
