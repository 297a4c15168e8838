/*
 * Turns a CORE validation JSON report file into two HTML pages returned as strings: a table of
 * individual conformance issues and a per-rule execution summary. Each public method reads the
 * whole file again into jsonTxt, parses it with org.json and builds the page by string
 * concatenation, so the two can be called in either order. Rule descriptions come from the rule
 * definition list taken from the OptionsProperties singleton at construction and are matched by
 * rule id. If the file cannot be read, either method prints a message and returns null. A missing
 * required JSON key makes the org.json getters throw, and that exception is not caught.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class COREValidationReportHTML {

	/**
	 * The report file, which both report methods read again on every call.
	 */
	private File coreValidationJSONReport;
	/**
	 * Raw file text, overwritten by each report call and parsed right after reading.
	 */
	private String jsonTxt;
	/**
	 * Only createIssuesReportHTML assigns this field, because createRulesReport builds its page in
	 * a local variable of the same name.
	 */
	private String html;
	private OptionsProperties props;

	/**
	 * Fetched once in the constructor and scanned by id in getSingleRuleDefinitionDescription.
	 */
	private ArrayList<CORERuleDefinition> ruleDefinitions;

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Only stores the file, so an unreadable file shows up later as a null return from a report
	 * method.
	 */
	public COREValidationReportHTML(File coreValidationJSONReport) {
		this.coreValidationJSONReport = coreValidationJSONReport;
		this.props = OptionsProperties.getInstance();
		this.ruleDefinitions = this.props.getCoreRuleDefinitions();
	}

	/**
	 * Emits the standards section, then the conformance details, then the issue table, which is
	 * appended only when at least one result with errors was found.
	 */
	public String createIssuesReportHTML() {

		html = "<html>";
		html += "<h1>CORE Validation Report Details</h1>";

		try {
			FileReader fr = new FileReader(this.coreValidationJSONReport);
			BufferedReader br = new BufferedReader(fr);

			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			this.jsonTxt = sb.toString();

			fr.close();

		} catch (Exception e) {
			System.out
					.println("File "
							+ coreValidationJSONReport.getAbsolutePath()
							+ " could not be found or not be read");
			return null;
		}

		// The trim drops the trailing newline added by the read loop. Malformed JSON throws here
		// rather than returning null.
		JSONObject json = new JSONObject(this.jsonTxt.trim());

		String datasets = "";

		JSONObject conformanceDetailsObject = (JSONObject) json.get("Conformance_Details");
		String standard = conformanceDetailsObject.getString("Standard");
		String standardVersion = conformanceDetailsObject.getString("Version");
		String ctVersion = conformanceDetailsObject.getString("CT_Version");
		// Define_XML_Version is optional: the empty catch leaves null, and the Define-XML
		// paragraph is then omitted.
		String defineVersion = null;
		try {
			defineVersion = conformanceDetailsObject.getString("Define_XML_Version");
		} catch (Exception e) {
		}

		html += "<h3><font color=\"blue\">Standards Used</font></h3>";
		html += "<p>Standard: " + standard + "</p>";
		html += "<p>Standard version: " + standardVersion + "</p>";
		html += "<p>CDISC-CT version(s): " + ctVersion + "</p>";
		if (defineVersion!=null){
			html += "<p>Define-XML version: " + defineVersion + "</p>";
		}

		JSONArray resultsDataArray = (JSONArray) json.get("results_data");

		// The dataset list comes from the results of the first rule only, and an empty
		// results_data array throws here.
		JSONObject resultsDataFirstObject = resultsDataArray.getJSONObject(0);

		JSONArray resultsFirstObject = resultsDataFirstObject
				.getJSONArray("results");

		for (int i = 0; i < resultsFirstObject.length(); i++) {
			JSONObject singleResultObject = resultsFirstObject.getJSONObject(i);
			String domain = singleResultObject.getString("domain");
			datasets += " " + domain + ",";
		}
		// The loop above yields a leading space and a trailing comma, so domains AE and DM give "
		// AE, DM," and this step trims it to " AE, DM".
		if (datasets.endsWith(",")) {
			datasets = datasets.substring(0, datasets.length() - 1);
		}

		ArrayList<String> dataPaths = new ArrayList<String>();

		String reportDate = conformanceDetailsObject.getString("Report_Generation");
		String runtime = conformanceDetailsObject.getString("Total_Runtime");

		html += "<h3><font color=\"blue\">Conformance Details</font></h3>";
		html += "<p>Data location: ";
		for (String s : dataPaths) {
			html += "<br/>" + s;
		}
		html += "<p>Datasets: " + datasets + "</p>";
		html += "<p>Report datetime: " + reportDate + "</p>";
		html += "<p>Total runtime: " + runtime.toString() + "</p>";

		// Counts results that have a non-empty errors array, not error rows, and only decides
		// whether the table is shown.
		int countIssues = 0;

		html += "<h3><font color=\"red\">Conformance Issue Details</font></h3>";
		String htmlTable = "<table border=\"1\" cellpadding=\"4\">";
		htmlTable += "<tr><td>Rule ID</td><td>Message</td><td>Executability</td><td>Dataset</td>"
				+ "<td>USUBJID</td><td>Record No.</td><td>Variable(s)</td><td width=\"20%\">Values</td>";
		htmlTable += "</tr>";

		// Only rules whose execution_status is "success", and within them only per-dataset results
		// whose executionStatus is "success", can produce rows.
		for (int i = 0; i < resultsDataArray.length(); i++) {
			JSONObject singleResultObject = resultsDataArray.getJSONObject(i);
			String id = singleResultObject.getString("id");
			String executability = singleResultObject.getString("executability");

			String executionStatus = singleResultObject
					.getString("execution_status");
			if (executionStatus != null && executionStatus.equals("success")) {
				JSONArray results = singleResultObject.getJSONArray("results");

				for (int j = 0; j < results.length(); j++) {
					JSONObject o = results.getJSONObject(j);
					if (o.getString("executionStatus").equals("success")) {

						// A domain that is not a JSON string, such as JSON null, leaves the
						// Dataset cell empty. A missing domain key throws here.
						Object aObj = o.get("domain");

						String datasetName = "";
						if (aObj instanceof java.lang.String) {
							datasetName = o.getString("domain");
						}

						String message = "";

						JSONArray errorsArray = o.getJSONArray("errors");

						// create issue
						if (errorsArray.length() > 0) {
							// A result adds one issue to the count, while each entry in its errors
							// array adds its own table row.
							countIssues++;

							logger.debug("dataset = " + datasetName);

							message = o.getString("message");

							// variables
							JSONArray variablesArray = o
									.getJSONArray("variables");
							ArrayList<String> variablesInvolved = new ArrayList<String>();
							for (int k = 0; k < variablesArray.length(); k++) {
								String variableName = variablesArray.getString(k);
								// Names starting with "$" are left out of the Variable(s) column,
								// but they still appear in the Values column because that column
								// serializes the whole value object.
								if (!variableName.startsWith("$")){
									variablesInvolved.add(variablesArray.getString(k));
								}
							}
							// Joined the same way as the dataset list, so [AESEQ, AETERM] becomes
							// " AESEQ, AETERM".
							String variablesInolvedString = "";
							for (String s : variablesInvolved) {
								variablesInolvedString += " " + s + ",";
							}
							if (variablesInolvedString.endsWith(",")) {
								variablesInolvedString = variablesInolvedString
										.substring(
												0,
												variablesInolvedString.length() - 1);
							}

							// USUBJID
							String usubjectId = "";

							// row number
							int row = -1;

							// The rows of one result share its rule id, message, executability,
							// dataset and variables, while USUBJID, row and values come from each
							// error.
							for (int k = 0; k < errorsArray.length(); k++) {
								JSONObject oo = errorsArray.getJSONObject(k);

								// Reset for each error, so a USUBJID from an earlier error does
								// not carry into one that lacks it.
								usubjectId = "";
								try {
									usubjectId = oo.getString("USUBJID");
								} catch (Exception e) {
									logger.debug("CORE Validation Error does not contain USUBJID");
								}

								htmlTable += "<tr>";

								// row
								row = -1;
								// A missing or non-integer row leaves -1, which is later rendered
								// as an empty cell.
								try {
									row = oo.getInt("row");
								} catch (Exception e) {
									logger.debug("no row number is provided in the JSON validation report for this issue");
								}

								// variable and value
								JSONObject valuesObject = oo.getJSONObject("value");

								// All braces are removed before splitting, including any that
								// occur inside values.
								String variablesAndValues = valuesObject.toString();
								variablesAndValues = variablesAndValues.replace(
										"{", "");
								variablesAndValues = variablesAndValues.replace(
										"}", "");

								String variablesAndValuesHTML = "";

								// The values object is serialized and split at each "," that starts a
								// new key and then at the first ":", and each value keeps its JSON
								// quotes. For example,
								// {"AESEQ":"1","AETERM":""} renders as AESEQ: "1"<br/>AETERM:
								// null<br/>. A piece without a colon is printed unchanged.
								String[] varValsPairs = variablesAndValues.split(",(?=\"[^\"]*\":)");
								for (String s : varValsPairs) {
									// The limit of 2 keeps later colons inside the value, so
									// "AESTTM":"10:30" yields AESTTM and "10:30".
									String[] ss = s.split(":", 2);
									if (ss.length > 1) {

										String s0 = ss[0];
										String s1 = ss[1];
										s0 = s0.replace("\"", "");
										// The report's "Not in dataset" marker is shown in bold,
										// and an empty JSON string is shown as the word null.
										if (s1.equals("\"Not in dataset\"")) {
											s1 = "<b>NOT IN DATASET</b>";
										} else if (s1.equals("\"\"")) {
											s1 = "null";
										}
										variablesAndValuesHTML += s0 + ": " + s1
												+ "<br/>";

									} else {
										variablesAndValuesHTML += s + "<br/>";
									}
								}

								htmlTable += "<td>" + id + "</td>";
								htmlTable += "<td>" + message + "</td>";
								htmlTable += "<td>" + executability + "</td>";
								htmlTable += "<td>" + datasetName + "</td>";
								htmlTable += "<td>" + usubjectId + "</td>";
								String rowNumberAsString = new Integer(row).toString();
								if (row < 0) { // -1 means there is no row number
									rowNumberAsString = "";
								}
								htmlTable += "<td align=\"right\">"
										+ rowNumberAsString + "</td>";
								htmlTable += "<td>" + variablesInolvedString + "</td>";
								htmlTable += "<td>" + variablesAndValuesHTML + "</td>";
								htmlTable += "</tr>";
							}

						}

					}
				}
			}
		}

		// The table is closed even when it ends up unused because countIssues is zero.
		htmlTable += "</table>";

		if (countIssues > 0) {
			html += htmlTable;
		}

		html += "</html>";

		return html;
	}

	/**
	 * Writes one row for every rule whatever its status. Per-dataset results are split into
	 * skipped and success, and a dataset with any other status appears in neither column.
	 */
	public String createRulesReport() {

		String html = "<html>";
		html += "<h1>CORE Rules Report</h1>";

		html += "<p><i>Datasets skipped</i> indicate datasets that were skipped as the rule is not applicable to them.</p>";
		String htmlTable = "<table border=\"1\" cellpadding=\"4\">";
		htmlTable += "<tr><td>Rule ID</td><td>Executability</td><td>Rule Description</td><td>Execution Status</td><td>Datasets Skipped</td>"
				+ "<td>Datasets Treated</td>";

		try {
			logger.debug("Reading CORE validation JSON report = " + coreValidationJSONReport.getAbsolutePath());

			FileReader fr = new FileReader(this.coreValidationJSONReport);
			BufferedReader br = new BufferedReader(fr);

			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			this.jsonTxt = sb.toString();

			fr.close();

		} catch (Exception e) {
			System.out
					.println("File "
							+ coreValidationJSONReport.getAbsolutePath()
							+ " could not be found or not be read");
			return null;
		}

		JSONObject json = new JSONObject(this.jsonTxt.trim());

		JSONArray resultsDataArray = (JSONArray) json.get("results_data");

		for (int i = 0; i < resultsDataArray.length(); i++) {
			JSONObject obj = resultsDataArray.getJSONObject(i);

			String coreId = obj.getString("id");
			String executability = obj.getString("executability");

			String executionStatus = obj.getString("execution_status");

			ArrayList<String> datasetsExecuted = new ArrayList<String>();
			ArrayList<String> datasetErrors = new ArrayList<String>();
			ArrayList<String> datasetsSkipped = new ArrayList<String>();
			ArrayList<String> datasetsApplied = new ArrayList<String>();

			JSONArray resultsArray = obj.getJSONArray("results");
			for (int j = 0; j < resultsArray.length(); j++) {
				JSONObject resultObject = resultsArray.getJSONObject(j);
				String dataset = "";
				// A result without a domain is logged but still adds an empty string to whichever
				// list its status selects.
				try {
					dataset = resultObject.getString("domain");
				} catch (Exception e) {
					logger.warn("'domain' is not in the JSON");
				}

				String executionStatusDataset = resultObject.getString("executionStatus");

				if (executionStatusDataset.equals("skipped")) {
					datasetsSkipped.add(dataset);
				} else if (executionStatusDataset.equals("success")) {
					datasetsApplied.add(dataset);
				}
			}

			htmlTable += "<tr>";
			htmlTable += "<td>" + coreId + "</td>";
			htmlTable += "<td>" + executability + "</td>";

			// A rule id with no matching definition gets an empty description cell.
			String ruleDescription = this
					.getSingleRuleDefinitionDescription(coreId);
			if (ruleDescription != null) {
				htmlTable += "<td>" + ruleDescription + "</td>";
			} else {
				htmlTable += "<td></td>";
			}

			// Only the status "success" is coloured blue, and any other status is printed plain.
			if (executionStatus.equals("success")) {
				htmlTable += "<td><font color=\"blue\">" + executionStatus
						+ "</font></td>";
			} else {
				htmlTable += "<td>" + executionStatus + "</td>";
			}
			htmlTable += "<td>"
					+ listToCommaSeparatedString(datasetsSkipped) + "</td>";
			htmlTable += "<td>"
					+ listToCommaSeparatedString(datasetsApplied) + "</td>";

			htmlTable += "</tr>";
		}

		htmlTable += "</table>";

		html += htmlTable;
		html += "</html>";

		return html;
	}

	/**
	 * Linear scan that returns the description of the first definition whose id matches, or null
	 * when none matches.
	 */
	private String getSingleRuleDefinitionDescription(String coreId) {

		for (CORERuleDefinition def : ruleDefinitions) {
			if (def.getCoreId().equals(coreId)) {
				return def.getDescription();
			}
		}

		return null;
	}

	/**
	 * Appends ", " after each item, trims the trailing space and then drops the final comma, so
	 * [AE, DM] gives "AE, DM, ", then "AE, DM," and finally "AE, DM". An empty list gives "".
	 */
	private String listToCommaSeparatedString(ArrayList<String> list) {
		String listString = "";
		for (String s : list) {
			listString += s + ", ";
		}
		listString = listString.trim();
		if (listString.endsWith(",")) {
			listString = listString.substring(0, listString.length() - 1);
		}
		return listString;
	}

}
