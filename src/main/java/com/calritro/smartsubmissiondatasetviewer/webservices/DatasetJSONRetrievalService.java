/*
 * Fetches a dataset body as JSON or XML text from a full request URL supplied by the caller. Each
 * call builds a fresh client, makes one GET with the matching Accept type and closes the client in
 * finally. It returns the body, or null on any failure. The fields only keep the last call's
 * client and target.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

public class DatasetJSONRetrievalService {
	
	Client client;
	private WebTarget webTarget;
	static Logger logger = Logger.getLogger("MYLOGGER");

	public String getDatasetJSONString(String httpRequestString){
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		// The whole string is the target; no base or path is added.
		webTarget = client.target(httpRequestString);
		String json=null;
		try{
			 json=webTarget
	                .request(MediaType.APPLICATION_JSON).get(String.class);
		}
		catch(Exception e){
			logger.warn("API-call: No answer could be obtained from server - request = "+httpRequestString);
		}
		finally{
			client.close();
		}
		return json;
	 }
	public String getDatasetXMLString(String httpRequestString){
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		webTarget = client.target(httpRequestString);
		String xml=null;
		try{
			xml=webTarget
	                .request(MediaType.APPLICATION_XML).get(String.class);
		}
		catch(Exception e){
			logger.warn("API-call: No answer could be obtained from server - request = "+httpRequestString);
		}
		finally{
			client.close();
		}
		return xml;
	 }
}
