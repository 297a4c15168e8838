package com.calritro.smartsubmissiondatasetviewer.cdisclibrary;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Client for the CDISC Library search API. Scopes narrow the search (e.g. "domain", "name").
 * Uses the same base URL setting as BasicCDISCLibraryClient.
 */
public class BasicCDISCLibrarySearchClient 
{
	private Map<String, String> scopes = new LinkedHashMap<String, String>();
	private BasicCDISCLibraryClient client = new BasicCDISCLibraryClient();
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public void setScope(String key, String value)
	{
		scopes.put(key, value);
	}
	
	/**
	 * @param text the search text
	 * @param product the product, e.g. "SDTMIG v3.3"
	 * @return JSON {"hits":[...],"totalHits":n}, or null
	 */
	public String search(String text, String product)
	{
		String query = "/mdr/search?q=" + encode(text) + "&product=" + encode(product);
		for (Map.Entry<String, String> scope : scopes.entrySet())
			query += "&" + encode(scope.getKey()) + "=" + encode(scope.getValue());
		return client.get(query, "application/json");
	}
	
	private static String encode(String s)
	{
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
	}
}
