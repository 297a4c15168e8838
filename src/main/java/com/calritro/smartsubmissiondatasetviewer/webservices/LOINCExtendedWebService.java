/*
 * Fetches one LOINC term's core properties and display names as XML and turns them into a
 * LOINCObject. getLOINCObject does a single GET on the per-instance target and hands the text to
 * the private parser, which reads each field with an XPath string query. Three outcomes reach the
 * caller. It gets null when the GET fails, and an object flagged invalid when the reply has no
 * non-blank LOINCCode attribute. When the XML cannot be parsed, it gets an empty object with the
 * invalid flag not set.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.io.IOException;
import java.io.StringReader;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LOINCExtendedWebService {
	
	/**
	 * Static default root; the loinc.service.url system property, read in each constructor,
	 * overrides it.
	 */
	private static String base="http://www.ct-services.example:8080/LOINCService";
	private Client client;
	private WebTarget webTarget;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public LOINCExtendedWebService(){
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		webTarget = client.target(System.getProperty("loinc.service.url", base));
	}
	
	
	/**
	 * A null code makes path throw; this is caught and logged like a service failure, so the
	 * result is null.
	 */
	public LOINCObject getLOINCObject(String loincCode){
		LOINCObject obj=null;
		String loincXML=null;
		try{
			loincXML=webTarget.path("rest").path("LOINCCorePropertiesWithDisplayName")
							.path(loincCode)
							.request(MediaType.APPLICATION_XML)
							.get(String.class);
		}catch(Exception e){
			logger.warn("Extended LOINC RESTful webservice does not work");
		}
		// Parsing is skipped when the GET failed, so a null result means no reply, not an unknown
		// code.
		if(loincXML!=null){
			obj= getLOINCObjectFromWebServiceXML(loincXML);	
		}
		return obj;
	}
	// Parses the LOINCTest XML returned by the web service into a LOINCObject
	private LOINCObject getLOINCObjectFromWebServiceXML(String xmlString) {
		LOINCObject obj=new LOINCObject();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		Document document=null;
		try {
			// Refusing any DOCTYPE makes such a reply fail in parse with SAXException. A parser
			// that lacks the feature throws ParserConfigurationException instead. Both leave
			// document null, so an empty object is returned.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse( new InputSource( new StringReader( xmlString ) ) );	
	    } catch (SAXException | IOException | ParserConfigurationException e) {
	    	logger.error("LOINC RESTful web service received invalid XML");
			e.printStackTrace();
		}
		
		if(document!=null){
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			String xpathExpression;
			try{
				xpathExpression="//LOINCTest/@LOINCCode";
				// XPath STRING evaluation gives the string value of the first matching node in
				// document order, or "" when nothing matches. So this blank check is what detects
				// an unknown code, and // lets LOINCTest sit at any depth.
				String loincCode=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
				if(loincCode!=null && loincCode.trim().length()>=1){
					obj.setLoincCode(loincCode);
					xpathExpression="//LOINCTest/LOINCName";
					String loincName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					// A missing child element becomes an empty string, not null, in every setter
					// below.
					obj.setLoincName(loincName);
					xpathExpression="//LOINCTest/LOINCLongName";
					String loincLongName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setLoincLongName(loincLongName);
					
					xpathExpression = "//LOINCTest/Component";
					String component=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setComponent(component);
					logger.debug("component = "+component);

					xpathExpression = "//LOINCTest/Property";
					String property=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setProperty(property);
					logger.debug("property = "+property);

					xpathExpression = "//LOINCTest/TimeAspect";
					String timeAspect=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setTime(timeAspect);
					logger.debug("time aspect = "+timeAspect);

					xpathExpression = "//LOINCTest/System";
					String system=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setSystem(system);
					logger.debug("system = "+system);

					xpathExpression = "//LOINCTest/ScaleType";
					String scaleType=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setScale(scaleType);
					logger.debug("scaleType = "+scaleType);
					
					xpathExpression = "//LOINCTest/Method";
					String method=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setMethod(method);
					logger.debug("method = "+method);

					xpathExpression = "//LOINCTest/ExampleUCUMUnits";
					String ucumUnits=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setUcumUnits(ucumUnits);
					logger.debug("ucumUnits = "+ucumUnits);

					xpathExpression = "//LOINCTest/Class";
					// The string value of Class is all of its descendant text; its DisplayName
					// attribute is read separately below.
					String loincClass=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setLoincClass(loincClass);
					
					//new fields to complement information about class, property, time...
					xpathExpression = "//LOINCTest/Class/@DisplayName";
					String loincClassDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setLoincClassDisplayName(loincClassDisplayName);
					
					xpathExpression = "//LOINCTest/Component/@DisplayName";
					String componentDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setComponentDisplayName(componentDisplayName);

					xpathExpression = "//LOINCTest/Property/@DisplayName";
					String propertyDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setPropertyDisplayName(propertyDisplayName);

					xpathExpression = "//LOINCTest/TimeAspect/@DisplayName";
					String timeAspectDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setTimeAspectDisplayName(timeAspectDisplayName);

					xpathExpression = "//LOINCTest/ScaleType/@DisplayName";
					String scaleTypeDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setScaleDisplayName(scaleTypeDisplayName);
					
					xpathExpression = "//LOINCTest/Method/@DisplayName";
					String methodDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setMethodDisplayName(methodDisplayName);

					xpathExpression = "//LOINCTest/System/@DisplayName";
					String systemDisplayName=(String)xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
					obj.setSystemDisplayName(systemDisplayName);
				}
				else{
					// Only this branch raises the invalid flag, and all the other fields stay
					// unset.
					obj.setInvalidLOINCCode(true);
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		
		return obj;
	}

}
