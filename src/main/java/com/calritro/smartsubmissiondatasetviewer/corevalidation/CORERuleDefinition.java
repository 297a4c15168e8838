/*
 * Carries the fields of one CORE rule and turns them into tooltip HTML. toHTML always writes ID,
 * description, sensitivity and executability, then one extra line for each list (applicable
 * standards, included or excluded classes and domains) that is non-null and non-empty. The
 * description goes through formatToolTipText, which breaks it into lines of about
 * tooltiptextSplitThreshold characters. Setters store the list objects they are given, so later
 * changes a caller makes to those lists show up in the next toHTML output. standard, standVersion,
 * message, ruleType and authorityOrganizations are stored for callers but not rendered.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CORERuleDefinition {
	private String coreId;
	private String sensitivity;
	private String standard;
	private String standVersion;
	private String message;
	private String description;
	private String ruleType;
	private String executability;

	private ArrayList<String> coreClassesIncluded;
	private ArrayList<String> coreClassesExcluded;

	private ArrayList<String> coreDomainsIncluded;
	private ArrayList<String> coreDomainsExcluded;

	private ArrayList<CORERuleStandard> applicableStandards;
	private ArrayList<String> authorityOrganizations;

	/**
	 * Line width used to wrap descriptions; formatToolTipText looks for a space at or before this
	 * index, so it also bounds the length of each cut piece.
	 */
	private int tooltiptextSplitThreshold = 70;

	static Logger logger = Logger.getLogger("MYLOGGER");

	public CORERuleDefinition() {

	}

	/**
	 * Builds the tooltip HTML for this rule, with the description in its wrapped form. The stored
	 * description is left unchanged.
	 */
	public String toHTML() {
		String html = "<html>";

		// Null string fields print as the word null, as Java string concatenation renders null
		// that way; a null description also comes back from formatToolTipText as null.
		html += "ID: " + coreId;
		logger.debug("Rule description before formatting = " + description);

		// false because the wrapped text is placed inside the <html> root opened above.
		String formattedDescription = formatToolTipText(description, false);
		logger.debug("formatted HTML Rule description = " + formattedDescription);
		html += "<br/>Description: " + formattedDescription;

		html += "<br/>Sensitivity: " + sensitivity;
		html += "<br/>Executability: " + executability;
		if (applicableStandards != null && applicableStandards.size() > 0) {
			String standardsApplicable = "Applicable CDISC standards:";
			for (CORERuleStandard st : applicableStandards) {
				// One line per standard: standards A 1 and B 2 give Applicable CDISC
				// standards:<br/>- A - version 1<br/>- B - version 2.
				String standardVersion = "<br/>- " + st.getStandardName()
						+ " - version " + st.getStandardVersion();
				standardsApplicable += standardVersion;
			}
			html += "<br/>" + standardsApplicable;
		}
		if (coreClassesIncluded != null && coreClassesIncluded.size() > 0) {
			String coreClassesIncludedString = "Classes included: ";
			for (String included : coreClassesIncluded) {
				coreClassesIncludedString += included + ",";
			}
			// Removes the comma left after the last element, so classes X and Y become Classes
			// included: X,Y. The three lists below follow the same pattern.
			if (coreClassesIncludedString.endsWith(",")) {
				coreClassesIncludedString = coreClassesIncludedString
						.substring(0, coreClassesIncludedString.length() - 1);
			}
			html += "<br/>" + coreClassesIncludedString;
		}
		if (coreClassesExcluded != null && coreClassesExcluded.size() > 0) {
			String coreClassesExcludedString = "Classes excluded: ";
			for (String excluded : coreClassesExcluded) {
				coreClassesExcludedString += excluded + ",";
			}
			if (coreClassesExcludedString.endsWith(",")) {
				coreClassesExcludedString = coreClassesExcludedString
						.substring(0, coreClassesExcludedString.length() - 1);
			}
			html += "<br/>" + coreClassesExcludedString;
		}
		if (coreDomainsIncluded != null && coreDomainsIncluded.size() > 0) {
			String coreDomainIncludedString = "Domains included: ";
			for (String included : coreDomainsIncluded) {
				coreDomainIncludedString += included + ",";
			}
			if (coreDomainIncludedString.endsWith(",")) {
				coreDomainIncludedString = coreDomainIncludedString.substring(
						0, coreDomainIncludedString.length() - 1);
			}
			html += "<br/>" + coreDomainIncludedString;
		}
		if (coreDomainsExcluded != null && coreDomainsExcluded.size() > 0) {
			String coreDomainExcludedString = "Domains excluded: ";
			for (String excluded : coreDomainsExcluded) {
				coreDomainExcludedString += excluded + ",";
			}
			if (coreDomainExcludedString.endsWith(",")) {
				coreDomainExcludedString = coreDomainExcludedString.substring(
						0, coreDomainExcludedString.length() - 1);
			}
			html += "<br/>" + coreDomainExcludedString;
		}

		html += "</html>";
		return html;
	}

	public String getCoreId() {
		return coreId;
	}

	public void setCoreId(String coreId) {
		this.coreId = coreId;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getStandVersion() {
		return standVersion;
	}

	public void setStandVersion(String standVersion) {
		this.standVersion = standVersion;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public ArrayList<String> getCoreClassesIncluded() {
		return coreClassesIncluded;
	}

	public void setCoreClassesIncluded(ArrayList<String> coreClassesIncluded) {
		this.coreClassesIncluded = coreClassesIncluded;
	}

	public ArrayList<String> getCoreClassesExcluded() {
		return coreClassesExcluded;
	}

	public void setCoreClassesExcluded(ArrayList<String> coreClassesExcluded) {
		this.coreClassesExcluded = coreClassesExcluded;
	}

	public ArrayList<String> getCoreDomainsIncluded() {
		return coreDomainsIncluded;
	}

	public void setCoreDomainsIncluded(ArrayList<String> coreDomainsIncluded) {
		this.coreDomainsIncluded = coreDomainsIncluded;
	}

	public ArrayList<String> getCoreDomainsExcluded() {
		return coreDomainsExcluded;
	}

	public void setCoreDomainsExcluded(ArrayList<String> coreDomainsExcluded) {
		this.coreDomainsExcluded = coreDomainsExcluded;
	}

	public String getExecutability() {
		return executability;
	}

	public void setExecutability(String executability) {
		this.executability = executability;
	}

	public ArrayList<CORERuleStandard> getApplicableStandards() {
		return applicableStandards;
	}

	public void setApplicableStandards(
			ArrayList<CORERuleStandard> applicableStandards) {
		this.applicableStandards = applicableStandards;
	}

	/**
	 * Wraps ttt by cutting at the last space at or before index tooltiptextSplitThreshold,
	 * appending that piece plus <br/>, and repeating on the remainder. The space stays at the
	 * start of the remainder, so each continuation line begins with it. Null and texts of 69
	 * characters or fewer come back unchanged; addHTMLRoot wraps the result in <html> tags unless
	 * it already starts with one.
	 */
	private String formatToolTipText(String ttt, boolean addHTMLRoot) {
		// A text of exactly 70 characters passes this test but not the loop condition, so it is
		// returned unwrapped, only gaining the HTML root when requested.
		if (ttt != null && ttt.length() >= tooltiptextSplitThreshold) {
			String newToolTipText = "";
			int splitIndex;

			while (ttt.length() > tooltiptextSplitThreshold) {
				// find the last space at or before the split threshold
				splitIndex = -1;
				// charAt(70) is in range because the loop runs only while the length exceeds 70.
				// Example: a 100-character text with spaces at indexes 40 and 75 is cut at 40; the
				// 60-character remainder no longer exceeds 70 and is appended whole.
				for (int i = tooltiptextSplitThreshold; i >= 0; i--) {
					char c = ttt.charAt(i);
					if (c == ' ') {
						splitIndex = i;
						break;
					}
				}
				logger.debug("splitIndex = " + splitIndex + " - ttt.length = "
						+ ttt.length());
				// 0 means the only space in reach is the leading one a remainder keeps after a
				// cut; cutting there would add an empty piece and never shorten ttt, so the loop
				// stops and the rest becomes one long line. -1, no space at all, ends the same
				// way.
				if (splitIndex <= 0) {
					// no usable split point: the rest is appended below
					break;
				} else {
					newToolTipText += ttt.substring(0, splitIndex) + "<br/>";
					ttt = ttt.substring(splitIndex);
				}
			}
			newToolTipText += ttt;

			if (addHTMLRoot && !newToolTipText.startsWith("<html>")) {
				newToolTipText = "<html>" + newToolTipText + "</html>";
			}

			return newToolTipText;
		}
		return ttt;
	}

	public String getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(String sensitivity) {
		this.sensitivity = sensitivity;
	}

	public ArrayList<String> getAuthorityOrganizations() {
		return authorityOrganizations;
	}

	public void setAuthorityOrganizations(ArrayList<String> authorityOrganizations) {
		this.authorityOrganizations = authorityOrganizations;
	}

}
