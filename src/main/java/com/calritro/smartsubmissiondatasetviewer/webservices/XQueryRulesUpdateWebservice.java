package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

/**
 * Asks the XQuery rules service for the rules of one originator and standard updated since a
 * date. The base URL is the system property "xqueryrules.service.url" (default
 * http://www.ct-services.example:8080/XQueryRulesService).
 */
public class XQueryRulesUpdateWebservice {

	public static final String BASE_URL_PROPERTY = "xqueryrules.service.url";
	private String base = "http://www.ct-services.example:8080/XQueryRulesService";
	private Client client;
	private WebTarget webTarget;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	public XQueryRulesUpdateWebservice() {
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		webTarget = client.target(System.getProperty(BASE_URL_PROPERTY, base));
	}

	/**
	 * @param sinceDate ISO 8601 date (yyyy-MM-dd)
	 * @return an &lt;sdsrules&gt; document with the updated rules, or null when the service gives none
	 */
	public String getUpdatedRulesSince(String originator, String standard, String sinceDate) {
		try {
			String xml = webTarget.path("rest").path("UpdatedRulesSince")
					.path(seg(originator))
					.path(seg(standard))
					.path(seg(sinceDate))
					.request(MediaType.APPLICATION_XML)
					.get(String.class);
			return xml.contains("<sdsrules") ? xml : null;
		} catch (WebApplicationException e) {
			logger.warn("XQuery rules update service HTTP Response Code = " + e.getResponse().getStatus());
			return null;
		} catch (Exception e) {
			logger.warn("XQuery rules update web service does not work: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Encodes one path segment ("/" included); the target keeps the encoding as it is.
	 */
	private static String seg(String s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
	}
}
