package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Client for the NLM UCUM web service: unit validity, conversion factors and base units. The base
 * URL is the system property "ucum.service.url" (default https://ucum.nlm.nih.gov/ucum-service/v1).
 * The constructor does no I/O.
 */
public class NLMUCUMWebService {

	public static final String BASE_URL_PROPERTY = "ucum.service.url";
	private String base = "https://ucum.nlm.nih.gov/ucum-service/v1";
	private Client client;
	private WebTarget webTarget;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	public NLMUCUMWebService() {
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		webTarget = client.target(System.getProperty(BASE_URL_PROPERTY, base));
	}

	/**
	 * Converts 1 fromUnit into toUnit.
	 * 
	 * @return the factor, or -1 when unknown (no answer, or units that cannot be converted)
	 */
	public double getConversionFactor(String fromUnit, String toUnit) {
		String xml = get("/ucumtransform/1/from/" + seg(fromUnit) + "/to/" + seg(toUnit));
		Document document = parse(xml);
		if (document != null) {
			NodeList results = document.getElementsByTagName("ResultQuantity");
			if (results.getLength() > 0) {
				try {
					return Double.parseDouble(results.item(0).getTextContent().trim());
				} catch (NumberFormatException e) {
					logger.warn("UCUM service gave no number for " + fromUnit + " to " + toUnit);
				}
			}
		}
		return -1;
	}

	/**
	 * False as well when the service cannot be reached.
	 */
	public boolean isValidUCUMUnit(String unit) {
		String answer = get("/isValidUCUM/" + seg(unit));
		return answer != null && answer.trim().equals("true");
	}

	/**
	 * @return the base units of the unit; empty (never null) when unknown
	 */
	public ArrayList<UCUMBaseUnit> getBaseUnits(String unit) {
		ArrayList<UCUMBaseUnit> baseUnits = new ArrayList<UCUMBaseUnit>();
		Document document = parse(get("/toBaseUnits/" + seg(unit)));
		if (document != null) {
			NodeList list = document.getElementsByTagName("BaseUnit");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				baseUnits.add(new UCUMBaseUnit(e.getAttribute("Name"), Integer.parseInt(e.getAttribute("Exponent"))));
			}
		}
		return baseUnits;
	}

	/**
	 * @param path the path below the base, its segments already encoded (the target keeps an
	 *            encoded "/" as it is)
	 */
	private String get(String path) {
		try {
			return webTarget.path(path).request().get(String.class);
		} catch (WebApplicationException e) {
			logger.debug("UCUM service " + path + " HTTP Response Code = " + e.getResponse().getStatus());
			return null;
		} catch (Exception e) {
			logger.warn("NLM UCUM web service does not work: " + e.getMessage());
			return null;
		}
	}

	private Document parse(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			logger.error("UCUM web service received invalid XML");
			return null;
		}
	}

	private static String seg(String s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
	}
}
