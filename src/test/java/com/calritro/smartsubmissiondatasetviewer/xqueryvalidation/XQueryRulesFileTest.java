package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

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

	/** A rule without description or query text gets none, not those of the rule before it. */
	@Test
	public void aRuleWithoutDescriptionOrQueryGetsNoneOfTheRuleBefore() throws Exception {
		String rules = "<sdsrules>"
				+ "<sdsrule id=\"R1\"><ruledescription>first</ruledescription><domain>ALL</domain><rulexquery>1</rulexquery></sdsrule>"
				+ "<sdsrule id=\"R2\"><domain>ALL</domain></sdsrule></sdsrules>";
		QueriesXMLHandler handler = new QueriesXMLHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(rules)), handler);
		XQueryCDISCObject second = handler.getQueryObjectVector().get(1);
		assertNull(second.getRuleDescription());
		assertNull(second.getxQuery());
		File file = File.createTempFile("rules", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), rules.getBytes("UTF-8"));
		XQueryReader reader = new XQueryReader(file);
		reader.parseXQueryFile();
		assertNull(reader.getXQueryVector().get(1).getRuleDescription());
		assertNull(reader.getXQueryVector().get(1).getXQueryString());
	}

	/** A rule description with '&', '<' and '>' written by toXML reads back unchanged. */
	@Test
	public void toXMLWritesARuleDescriptionWithAmpersandThatReadsBack() throws Exception {
		String description = "AESER & AESEV < 3 > 1";
		Vector<String> domains = new Vector<String>(Arrays.asList("ALL"));
		File file = File.createTempFile("rules", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<sdsrules>" + new XQueryForValidation("TEST", "R1", "SDTM", null, description, domains, "1").toXML()
				+ new XQuery("TEST", "R2", "SDTM", null, description, domains, "1").toXML() + "</sdsrules>").getBytes("UTF-8"));
		XQueryReader reader = new XQueryReader(file);
		reader.parseXQueryFile();
		assertEquals(description, reader.getXQueryVector().get(0).getRuleDescription());
		assertEquals(description, reader.getXQueryVector().get(1).getRuleDescription());
	}
}
