/*
 * Turns a rules list file into CORERuleDefinition objects, doing all the work in the File
 * constructor; getCORERules then hands out the collected list. The file is read as UTF-16 text and
 * parsed as one JSON array, and each element supplies the rule's id, description, executability
 * and sensitivity, optional class and domain Include/Exclude lists, organization names and
 * standard name/version pairs from its authorities, and a message joined from its actions. Rules
 * are kept in file order, and a rule whose core_id is already kept is dropped. The String
 * constructor only parses its argument into jsonObject, leaving the list empty.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CORERulesFileReader {
	private File coreRulesDefinitionFile;
	private String coreRulesDefinitionString;
	private ArrayList<CORERuleDefinition> coreRulesList = new ArrayList<CORERuleDefinition>();
	private JSONObject jsonObject;

	static Logger logger = Logger.getLogger("MYLOGGER");

	public CORERulesFileReader(File coreRulesDefinitionFile) {
		this.coreRulesDefinitionFile = coreRulesDefinitionFile;
		logger.info("File with CDISC CORE rules = "
				+ coreRulesDefinitionFile.getAbsolutePath());
		String jsonTxt = null;

		int counter = 0;

		try {
			// Java's UTF-16 decoder honours a byte-order mark and assumes big-endian without one,
			// so the file must be in that encoding for the JSON text to come out intact.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(coreRulesDefinitionFile), "UTF-16"));

			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
				counter++;
			}
			br.close();

			jsonTxt = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable file leaves the rule list empty.
			logger.error("Error reading CORE rules file "
					+ coreRulesDefinitionFile.getAbsolutePath());
			return;
		}

		String jsonTxtTrimmed = jsonTxt.trim();

		JSONArray rules = null;
		try {
			rules = new JSONArray(jsonTxtTrimmed);
		} catch (JSONException je) {
			je.printStackTrace();
			logger.error("Error reading JSONArray - message = "
					+ je.getMessage());

		}

		logger.info("# of rules in JSON file = " + rules.length());
		for (int i = 0; i < rules.length(); i++) {
			CORERuleDefinition definition = new CORERuleDefinition();

			// core_id, description, executability and sensitivity are read outside any try, so
			// each rule must contain them or org.json throws a JSONException that leaves the
			// constructor and ends reading.
			String coreId = rules.getJSONObject(i).getString("core_id");
			definition.setCoreId(coreId);
			logger.debug("core_id = " + coreId);

			String ruleDescription = rules.getJSONObject(i).getString("description");
			definition.setDescription(ruleDescription);

			// get classes
			JSONObject classes = null;
			// classes is optional: a missing or non-object value is swallowed here, leaving the
			// definition's class lists null, which toHTML then omits. Include and Exclude inside
			// it are optional in the same way, and domains below follows the same pattern.
			try {
				classes = rules.getJSONObject(i).getJSONObject("classes");
			} catch (Exception e) {
			}
			if (classes != null) {
				JSONArray classesInclude = null;
				JSONArray classesExclude = null;
				try {
					classesInclude = classes.getJSONArray("Include");
				} catch (Exception e) {
				}
				try {
					classesExclude = classes.getJSONArray("Exclude");
				} catch (Exception e) {
				}

				if (classesInclude != null) {
					ArrayList<String> includedClasses = new ArrayList<String>();
					for (int j = 0; j < classesInclude.length(); j++) {
						String includedClass = classesInclude.getString(j);
						includedClasses.add(includedClass);
					}
					definition.setCoreClassesIncluded(includedClasses);
				}
				if (classesExclude != null) {
					ArrayList<String> excludedClasses = new ArrayList<String>();
					for (int j = 0; j < classesExclude.length(); j++) {
						String excludedClass = classesExclude.getString(j);
						excludedClasses.add(excludedClass);
					}
					definition.setCoreClassesExcluded(excludedClasses);
				}
			}

			// get executability
			String executability = rules.getJSONObject(i).getString("executability");
			definition.setExecutability(executability);

			// get domains
			JSONObject domains = null;
			try {
				domains = rules.getJSONObject(i).getJSONObject("domains");
			} catch (Exception e) {
			}
			logger.debug("domains = " + domains);
			if (domains != null) {
				JSONArray domainsInclude = null;
				JSONArray domainsExclude = null;
				logger.debug("domains = " + domains);
				try {
					domainsInclude = domains.getJSONArray("Include");
				} catch (Exception e) {
				}
				try {
					domainsExclude = domains.getJSONArray("Exclude");
				} catch (Exception e) {
				}
				logger.debug("domainsInclude = " + domainsInclude
						+ " - domainsExclude = " + domainsExclude);

				if (domainsInclude != null) {
					ArrayList<String> domainsIncluded = new ArrayList<String>();
					for (int j = 0; j < domainsInclude.length(); j++) {
						String includedDomain = domainsInclude.getString(j);
						logger.debug("included domain = " + includedDomain);
						domainsIncluded.add(includedDomain);
					}
					definition.setCoreDomainsIncluded(domainsIncluded);
				}
				if (domainsExclude != null) {
					ArrayList<String> domainsExcluded = new ArrayList<String>();
					for (int j = 0; j < domainsExclude.length(); j++) {
						String excludedDomain = domainsExclude.getString(j);
						logger.debug("excluded domain = " + excludedDomain);
						domainsExcluded.add(excludedDomain);
					}
					definition.setCoreDomainsExcluded(domainsExcluded);
				}
			}
			
			// get sensitivity
			String sensitivity = rules.getJSONObject(i).getString("sensitivity");
			definition.setSensitivity(sensitivity);

			ArrayList<String> authorityOrganizations = new ArrayList<String>();
			// authorities must be present; each entry needs an Organization and a Standards array,
			// and each standard a Name and Version, all read without a try.
			JSONArray authorities = rules.getJSONObject(i).getJSONArray("authorities");
			ArrayList<CORERuleStandard> coreStandards = new ArrayList<CORERuleStandard>();
			
			if (authorities != null) {
				for (int j = 0; j < authorities.length(); j++) {
					JSONObject authority = (JSONObject) authorities.get(j);
					String authorityOrganization = authority.getString("Organization");
					authorityOrganizations.add(authorityOrganization);
					
					JSONArray standards = authority.getJSONArray("Standards");

					if (standards != null) {
						for (int k = 0; k < standards.length(); k++) {
							JSONObject o = (JSONObject) standards.get(k);
							String standardsName = o.getString("Name");
							String standardsVersion = o.getString("Version");						
							// One CORERuleStandard per standard per authority, so a name and
							// version listed under two authorities appears twice in the applicable
							// standards and in the tooltip.
							CORERuleStandard cst = new CORERuleStandard(standardsName, standardsVersion);	
							coreStandards.add(cst);							

							// Each standard also needs References, and each reference an Origin, a
							// Rule_Identifier object with Id and Version, a Version and a
							// Citations key; only the citation fields are read under try.
							JSONArray references = o.getJSONArray("References");

							if (references != null) {
								for (int l = 0; l < references.length(); l++) {
									JSONObject oo = (JSONObject) references.get(l);
									String origin = oo.getString("Origin");
									JSONObject ruleIdentifier = (JSONObject) oo.get("Rule_Identifier");
									String ruleIdentifierId = ruleIdentifier.getString("Id");
									String ruleIdentifierVersion = ruleIdentifier.getString("Version");
									String version = oo.getString("Version");
																	
									
									if (oo.get("Citations") instanceof JSONArray) {
										JSONArray citations = (JSONArray) oo.get("Citations");
										for (int m = 0; m < citations.length(); m++) {
											JSONObject ooo = (JSONObject) citations.get(m);
											String citedGuidance = null;
											try {
												citedGuidance = ooo
														.getString("Cited_Guidance");
											} catch (Exception e) {
											}
											
											String document = null;
											try {
												document = ooo.getString("Document");
											} catch (Exception e) {
											}
											String item = null;
											try {
												item = ooo.getString("Item");
											} catch (Exception e) {
											}
											String section = null;
											try {
												section = ooo.getString("Section");
											} catch (Exception e) {
											}
										}
									}
								}
							}
						}
					}
				}
			}
			definition.setAuthorityOrganizations(authorityOrganizations);

			definition.setApplicableStandards(coreStandards);

			// The rule's top-level standards array is required as well, each entry with Name and
			// Version; the joined name-version strings are logged at debug level.
			JSONArray standards = rules.getJSONObject(i).getJSONArray("standards");
			if (standards != null) {
				ArrayList<String> standardsAndVersions = new ArrayList<String>();
				for (int j = 0; j < standards.length(); j++) {
					JSONObject standard = (JSONObject) standards.get(j);
					String standardName = standard.getString("Name");
					String standardVersion = standard.getString("Version");
					String standardNameVersion = standardName + " " + standardVersion;
					logger.debug("CORE applicability: standardNameVersion = " + standardNameVersion);
					standardsAndVersions.add(standardNameVersion);
				}
			}

			JSONArray actions = rules.getJSONObject(i).getJSONArray("actions");
			if (actions != null) {
				// Messages from all actions are joined with newlines: actions with messages A and
				// B give A\nB. Each action must have a params object, but a params without message
				// is skipped by the catch; with no messages at all the stored message is the empty
				// string.
				String message = "";
				for (int j = 0; j < actions.length(); j++) {
					JSONObject params = actions.getJSONObject(j).getJSONObject( "params");
					logger.debug("params = " + params);
					try {
						String m = params.getString("message");
						if (m != null) {
							if (!message.isEmpty()) {
								message += "\n" + m;
							} else {
								message = m;
							}
							
						}
					} catch (Exception e) {
					}
				}
				logger.debug("message = " + message);
				definition.setMessage(message);
			}
			
			// Linear search over the rules kept so far, so reading n rules takes on the order of
			// n² id comparisons; the first rule with a given core_id wins and later ones are built
			// but discarded.
			boolean isAlreadyPresent = false;
			for (CORERuleDefinition d : coreRulesList) {
				if (d.getCoreId().equals(coreId)) {
					isAlreadyPresent = true;
					break;
				}
			}
			
			if (!isAlreadyPresent) {
				coreRulesList.add(definition);
			}

		}

	}

	/**
	 * Parses the string as a JSON object, throwing JSONException otherwise, but builds no rules,
	 * so getCORERules on such a reader returns the empty list set up by the field initializer.
	 */
	public CORERulesFileReader(String coreRulesDefinitionString) {
		this.coreRulesDefinitionString = coreRulesDefinitionString;
		jsonObject = new JSONObject(coreRulesDefinitionString);

	}

	/**
	 * Returns the internal list itself, not a copy, so a caller's changes alter what later calls
	 * return.
	 */
	public ArrayList<CORERuleDefinition> getCORERules() {
		return coreRulesList;
	}

	/**
	 * Runs the reader against a fixed local file and discards the rules it returns.
	 */
	public static void main(String args[]) {
		CORERulesFileReader reader = new CORERulesFileReader(
				new File(
						"D:\\eclipse_Kepler_2013\\workspace\\SmartSubmissionDatasetViewer\\cdisc-rules-engine\\rules_list.json"));
		reader.getCORERules();
	}
}
