package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

/**
 * Basic client for the CDISC Library REST API. Every request sends the API key of the options in
 * the "api-key" header and asks for XML. The base URL is the system property
 * "cdisclibrary.api.url" (default https://api.library.cdisc.org/api).
 */
public class BasicCDISCLibraryClient 
{
	public static final String BASE_URL_PROPERTY = "cdisclibrary.api.url";
	public static final String DEFAULT_BASE_URL = "https://api.library.cdisc.org/api";
	
	private String baseURL;
	/**
	 * One client for all instances: the viewer makes an instance for every variable it checks.
	 */
	private static final Client client = ClientBuilder.newClient(new ClientConfig());
	/**
	 * HTTP status of the last request, -1 when no answer came.
	 */
	private int responseCode = -1;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Does no I/O.
	 */
	public BasicCDISCLibraryClient()
	{
		baseURL = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
	}
	
	/**
	 * Asks the library when it was last updated.
	 * 
	 * @return the HTTP status, or -1 when no answer came
	 */
	public int testConnection()
	{
		get("/mdr/lastupdated", "application/xml");
		return responseCode;
	}
	
	public String getSDTMIGVariablePropertiesXML(String igVersion, String domain, String variable)
	{
		return get("/mdr/sdtmig/" + seg(igVersion) + "/datasets/" + seg(domain) + "/variables/" + seg(variable), "application/xml");
	}
	
	public String getSENDIGVariablePropertiesXML(String igVersion, String domain, String variable)
	{
		return get("/mdr/sendig/" + seg(igVersion) + "/datasets/" + seg(domain) + "/variables/" + seg(variable), "application/xml");
	}
	
	public String getSDTMModelVariablePropertiesXML(String modelVersion, String domain, String variable)
	{
		return get("/mdr/sdtm/" + seg(modelVersion) + "/datasets/" + seg(domain) + "/variables/" + seg(variable), "application/xml");
	}
	
	public String getSDTMSENDModelVariableClassPropertiesXML(String modelVersion, String className, String variable)
	{
		return get("/mdr/sdtm/" + seg(modelVersion) + "/classes/" + seg(className) + "/variables/" + seg(variable), "application/xml");
	}
	
	/**
	 * @param ctPackage a package id such as "sdtmct-2023-12-15"
	 * @param nciCodelist the NCI code of the codelist, e.g. "C66731"
	 */
	public String getControlledTerminologyDetailsXML(String ctPackage, String nciCodelist)
	{
		return get("/mdr/ct/packages/" + seg(ctPackage) + "/codelists/" + seg(nciCodelist), "application/xml");
	}
	
	/**
	 * The list of all CT packages.
	 */
	public String getControlledTerminologyVersionsXML()
	{
		return get("/mdr/ct/packages", "application/xml");
	}
	
	public int getResponseCode()
	{
		return responseCode;
	}
	
	/**
	 * Sends a GET with the API key (none when the options have none). Returns the body on 200,
	 * else null. The answer is read as a Response, not as a String, to keep its exact status.
	 * 
	 * @param path the path below the base URL, already encoded, with its query if any
	 */
	String get(String path, String accept)
	{
		responseCode = -1;
		try
		{
			Response response = client.target(baseURL + path)
					.request(accept)
					.header("api-key", OptionsProperties.getInstance().getCdiscLibraryAPIKey())
					.get();
			responseCode = response.getStatus();
			logger.debug("CDISC Library " + path + " HTTP Response Code = " + responseCode);
			if (responseCode != 200)
			{
				response.close();
				return null;
			}
			return response.readEntity(String.class);
		} catch (Exception e)
		{
			logger.warn("CDISC Library request failed = " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Encodes one path segment ("/" included).
	 */
	static String seg(String s)
	{
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
	}
}
