package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

/**
 * Runs the small rules file with BaseX against samples/define.xml and samples/ae.xml.
 */
public class XQueryValidationBaseXRunTest {

	/** Only record 2 of AE breaks XQ-AE-1; the rules AE keeps give nothing. */
	@Test
	public void reportsRecordsBreakingARuleAndNothingForKeptRules() {
		XQueryValidationBaseX validation = new XQueryValidationBaseX();
		validation.setLoadedDatasets(XQueryValidationTest.ae());
		Vector<RuleViolation> v = validation.runXQuery(XQueryValidationTest.rule("XQ-AE-1"), XQueryValidationTest.DEFINE);
		assertEquals(1, v.size());
		assertEquals("XQ-AE-1", v.get(0).getRuleID());
		assertEquals("AE", v.get(0).getDatasetName());
		assertEquals(2, v.get(0).getRecordNumber());
		assertEquals(0, validation.runXQuery(XQueryValidationTest.rule("XQ-ALL-1"), XQueryValidationTest.DEFINE).size());
	}

	/** A rule run per dataset that fails has failed: it gives null, as a rule run once does. */
	@Test
	public void ruleFailingForADatasetGivesNull() {
		XQueryValidationBaseX validation = new XQueryValidationBaseX();
		validation.setLoadedDatasets(XQueryValidationTest.ae());
		String query = "declare variable $datasetname external; declare variable $base external; declare variable $define external; "
				+ "for $i in (1, count(doc(concat($base, $define))//nothing)) return <error rule=\"XQ-T\" recordnumber=\"{$i}\">{1 idiv $i}</error>";
		XQueryForValidation rule = new XQueryForValidation("TEST", "XQ-T", "SDTM", null, "t", XQueryValidationTest.ae(), query);
		rule.setRequiresDomainOrDataset(true);
		assertNull(validation.runXQuery(rule, XQueryValidationTest.DEFINE));
	}
}
