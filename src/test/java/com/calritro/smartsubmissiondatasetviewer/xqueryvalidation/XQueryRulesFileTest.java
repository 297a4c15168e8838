package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * Reading the rules file: the filter on the loaded datasets and the domains of each rule.
 */
public class XQueryRulesFileTest {

	static final File RULES = new File("src/test/resources/xquery/rules.xml");

	/** With ae.xml loaded, the AE rule (per dataset) and the ALL rule (not per dataset) are kept,
	 * the DM rule and the per-dataset ALL rule are dropped. */
	@Test
	public void filterKeepsRulesForLoadedDomains() {
		XQueryReader reader = new XQueryReader(RULES);
		reader.setFilesForValidation(new ArrayList<String>(Arrays.asList("/data/study/ae.xml")));
		reader.parseXQueryFile();
		Vector<String> ids = new Vector<String>();
		for (XQueryForValidation xq : reader.getXQueryVector()) ids.add(xq.getId());
		assertEquals(Arrays.asList("XQ-AE-1", "XQ-DEF-1"), ids);
	}

	/** Each rule read by QueriesXMLHandler has only its own domains. */
	@Test
	public void queriesXMLHandlerKeepsDomainsPerRule() throws Exception {
		QueriesXMLHandler handler = new QueriesXMLHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(RULES, handler);
		Vector<XQueryCDISCObject> rules = handler.getQueryObjectVector();
		assertEquals(Arrays.asList("AE"), rules.get(0).getDomains());
		assertEquals(Arrays.asList("DM"), rules.get(3).getDomains());
	}
}
