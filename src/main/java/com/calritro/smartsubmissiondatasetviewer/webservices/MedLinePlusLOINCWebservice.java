package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.log4j.Logger;

/**
 * Asks MedlinePlus Connect for a LOINC code and opens the page named in the answer in the default
 * browser. The base URL is the system property "medlineplus.service.url" (default
 * https://connect.medlineplus.gov/service).
 */
public class MedLinePlusLOINCWebservice {

	public static final String BASE_URL_PROPERTY = "medlineplus.service.url";
	/**
	 * The code system OID of LOINC.
	 */
	private static final String LOINC_CODE_SYSTEM = "2.16.840.1.113883.6.1";
	private String base = "https://connect.medlineplus.gov/service";
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	public MedLinePlusLOINCWebservice() {
		base = System.getProperty(BASE_URL_PROPERTY, base);
	}

	/**
	 * @return the page opened, or null when MedlinePlus Connect names none
	 */
	public String getLOINCInformation(String loinc) {
		String page = null;
		try {
			String query = base + "?mainSearchCriteria.v.cs=" + LOINC_CODE_SYSTEM
					+ "&mainSearchCriteria.v.c=" + URLEncoder.encode(loinc, StandardCharsets.UTF_8)
					+ "&knowledgeResponseType=application/json";
			HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
			if (connection.getResponseCode() == 200) {
				InputStream in = connection.getInputStream();
				JsonReader reader = Json.createReader(in);
				JsonObject feed = reader.readObject().getJsonObject("feed");
				reader.close();
				JsonArray entries = feed == null ? null : feed.getJsonArray("entry");
				if (entries != null && entries.size() > 0) {
					JsonArray links = entries.getJsonObject(0).getJsonArray("link");
					if (links != null && links.size() > 0) {
						page = links.getJsonObject(0).getString("href", null);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("MedlinePlus Connect web service does not work: " + e.getMessage());
		}
		if (page == null) {
			logger.warn("No MedlinePlus information for LOINC code = " + loinc);
			return null;
		}
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(page));
			} catch (Exception e) {
				logger.error("Cannot open " + page + ": " + e.getMessage());
			}
		}
		return page;
	}
}
