package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Asks the XQuery rules service for the rules of one originator and standard updated since a
 * date. The base URL is the system property "xqueryrules.service.url" (default
 * http://www.ct-services.example:8080/XQueryRulesService).
 */
public class XQueryRulesUpdateWebservice {

	public static final String BASE_URL_PROPERTY = "xqueryrules.service.url";
	private String base = "http://www.ct-services.example:8080/XQueryRulesService";
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	public XQueryRulesUpdateWebservice() {
		base = System.getProperty(BASE_URL_PROPERTY, base);
	}

	/**
	 * @param sinceDate ISO 8601 date (yyyy-MM-dd)
	 * @return an &lt;sdsrules&gt; document with the updated rules, or null when the service gives none
	 */
	public String getUpdatedRulesSince(String originator, String standard, String sinceDate) {
		try {
			String url = base + "/rest/UpdatedRulesSince/" + seg(originator) + "/" + seg(standard) + "/" + seg(sinceDate);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Accept", "application/xml");
			if (connection.getResponseCode() != 200) {
				logger.warn("XQuery rules update service HTTP Response Code = " + connection.getResponseCode());
				return null;
			}
			String xml = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return xml.contains("<sdsrules") ? xml : null;
		} catch (Exception e) {
			logger.warn("XQuery rules update web service does not work: " + e.getMessage());
			return null;
		}
	}

	private static String seg(String s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
	}
}
