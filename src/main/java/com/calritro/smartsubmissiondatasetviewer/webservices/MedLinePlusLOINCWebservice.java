package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.awt.Desktop;
import java.io.StringReader;
import java.net.URI;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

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
	private Client client;
	private WebTarget webTarget;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	public MedLinePlusLOINCWebservice() {
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		webTarget = client.target(System.getProperty(BASE_URL_PROPERTY, base));
	}

	/**
	 * @return the page opened, or null when MedlinePlus Connect names none
	 */
	public String getLOINCInformation(String loinc) {
		String page = null;
		try {
			String json = webTarget.queryParam("mainSearchCriteria.v.cs", LOINC_CODE_SYSTEM)
					.queryParam("mainSearchCriteria.v.c", loinc)
					.queryParam("knowledgeResponseType", "application/json")
					.request()
					.get(String.class);
			JsonReader reader = Json.createReader(new StringReader(json));
			JsonObject feed = reader.readObject().getJsonObject("feed");
			reader.close();
			JsonArray entries = feed == null ? null : feed.getJsonArray("entry");
			if (entries != null && entries.size() > 0) {
				JsonArray links = entries.getJsonObject(0).getJsonArray("link");
				if (links != null && links.size() > 0) {
					page = links.getJsonObject(0).getString("href", null);
				}
			}
		} catch (WebApplicationException e) {
			// an error status names no page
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
