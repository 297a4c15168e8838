package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

/**
 * Runs the small rules file with Saxon against samples/define.xml and samples/ae.xml
 * (record 2 of AE has no AESTDTC).
 */
public class XQueryValidationTest {

	public static final File DEFINE = new File("src/test/resources/samples/define.xml");

	/** Reads the test rules file without a loaded-file filter. */
	public static Vector<XQueryForValidation> readRules() {
		XQueryReader reader = new XQueryReader(new File("src/test/resources/xquery/rules.xml"));
		reader.parseXQueryFile();
		return reader.getXQueryVector();
	}

	public static XQueryForValidation rule(String id) {
		for (XQueryForValidation xq : readRules()) if (xq.getId().equals(id)) return xq;
		throw new AssertionError("no rule " + id);
	}

	public static Vector<String> ae() {
		Vector<String> loaded = new Vector<String>();
		loaded.add("AE");
		return loaded;
	}

	/** Only record 2 of AE breaks XQ-AE-1; the rules AE keeps give nothing. Rules that don't
	 * declare $defineversion must still run (they returned null while it was always bound). */
	@Test
	public void reportsRecordsBreakingARuleAndNothingForKeptRules() {
		OptionsProperties.getInstance().setDefineVersion(OptionsProperties.getInstance().define_version_2_1);
		XQueryValidation validation = new XQueryValidation();
		validation.setLoadedDatasets(ae());
		Vector<RuleViolation> v = validation.runXQuery(rule("XQ-AE-1"), DEFINE);
		assertNotNull(v);
		assertEquals(1, v.size());
		assertEquals("XQ-AE-1", v.get(0).getRuleID());
		assertEquals("AE", v.get(0).getDatasetName());
		assertEquals(2, v.get(0).getRecordNumber());
		assertEquals(0, validation.runXQuery(rule("XQ-ALL-1"), DEFINE).size());
		assertEquals(0, validation.runXQuery(rule("XQ-DEF-1"), DEFINE).size());
	}

	/** A rule whose third result fails while it is read (division by zero) has failed: it gives
	 * null, not the two messages read before the failure, run once or per dataset. */
	@Test
	public void ruleFailingWhileResultsAreReadGivesNull() {
		XQueryValidation validation = new XQueryValidation();
		validation.setLoadedDatasets(ae());
		String query = "declare variable $base external; declare variable $define external; "
				+ "for $i in (1, 2, count(doc(concat($base, $define))//nothing)) return <error rule=\"XQ-T\" recordnumber=\"{$i}\">{1 idiv $i}</error>";
		assertNull(validation.runXQuery(new XQueryForValidation("TEST", "XQ-T", "SDTM", null, "t", ae(), query), DEFINE));
		query = "declare variable $datasetname external; " + query;
		assertNull(validation.runXQuery(new XQueryForValidation("TEST", "XQ-T", "SDTM", null, "t", ae(), query), DEFINE));
	}
}
