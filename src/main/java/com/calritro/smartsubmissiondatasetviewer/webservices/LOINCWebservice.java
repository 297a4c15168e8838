/*
 * Three plain-text lookups keyed by a LOINC code: short name, long name and example UCUM units.
 * The constructor builds one client and root target. Each method appends rest/<operation>/<code>
 * to that target for a single GET, so one instance can serve many lookups.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

/**
 * Plain-text LOINC lookups at base (the system property "loinc.service.url" overrides it). Every method returns null on any failure and logs nothing.
 */
public class LOINCWebservice {

	/**
	 * Being static, the default is shared by all instances, while the system property is read in
	 * each constructor call.
	 */
	private static String base="http://www.ct-services.example:8080/LOINCService";
	private Client client;
	private WebTarget webTarget;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public LOINCWebservice(){
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		webTarget = client.target(System.getProperty("loinc.service.url", base));
	}
	
	public String getLoincName(String loincCode){
		String loincName=null;
		try{
			loincName=webTarget.path("rest").path("LOINCName").path(loincCode).request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){	}
		return loincName;
	}
	public String getLoincLongName(String loincCode){
		String loincLongName=null;
		
		try{
			loincLongName=webTarget.path("rest").path("LOINCLongName").path(loincCode).request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){	}
		return loincLongName;
	}
	/**
	 * The reply is returned as sent; the unit check in this package treats blank text as no unit
	 * and splits the rest on commas.
	 */
	public String getLoincExampleUCUMUnits(String loincCode){
		String exampleUCUMUnits=null;
		
		try{
			exampleUCUMUnits=webTarget.path("rest").path("LOINCExampleUCUMUnits").path(loincCode).request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){	}
		return exampleUCUMUnits;
	}
	
}
