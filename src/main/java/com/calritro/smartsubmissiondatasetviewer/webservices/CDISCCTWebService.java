/*
 * Looks up controlled-terminology facts over REST: test names, NCI codes, definitions, UCUM
 * equivalents, and whether a unit, position or standard result is valid for a test code. The
 * constructor builds one Jersey client and root target and keeps the options object. Every method
 * then appends its own segments to that shared target and makes one plain-text GET. Name,
 * definition and UCUM lookups return null on failure, while the validity checks return the text
 * "ERROR" instead. Three methods also pick an SDTM or SEND model segment from the options.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

/**
 * Client for the CT REST service at base (the system property "cdiscct.service.url" overrides it). Each lookup is one GET of plain text from
 * base/rest/<operation>/<segments>, with the segments sent in the order the caller's arguments are
 * added.
 */
public class CDISCCTWebService {
	private OptionsProperties options;
	private WebTarget webTarget;
	private Client client;
	/**
	 * Default service root, used when the system property is absent.
	 */
	private String base="http://www.ct-services.example:8080/CDISCCTService2";
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public CDISCCTWebService(){
		ClientConfig clientConfig = new ClientConfig();
		client = ClientBuilder.newClient(clientConfig);
		// The property is read once here, so setting it later only affects instances built
		// afterwards.
		webTarget = client.target(System.getProperty("cdiscct.service.url", base));
		// Each lookup reads the guide and standard from this options object at call time, so
		// changes made after construction still steer the model segment.
		options=OptionsProperties.getInstance();
	}
	
	public String getTestNameFromTestCode(String testCode, String codeList){
		String testName = null;
		// Model defaults to SDTM and becomes SEND only when the guide (or, if none, the selected
		// standard) contains SEND in any letter case. For example, "SENDIG 3.1" gives SEND, while
		// "SDTMIG" or null for both gives SDTM.
		String model ="SDTM";
		String igName=options.getCdiscImplementationGuide();
		// fall back to the selected standard when no implementation guide is set
		if(igName==null){
			igName=options.getSelectedStandard();
		}
		if(igName!= null && igName.toUpperCase().contains("SEND")){
			model="SEND";
		}

		try{	
		// Segments go in the order model, code, codelist. A null argument makes path throw
		// NullPointerException, which the catch turns into a null result like any HTTP or network
		// failure.
		testName = webTarget
                .path("rest").path("TestNameFromTestCode")
                .path(model)
                .path(testCode)
                .path(codeList)
                .request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){
			logger.warn("No Test Name for code = "+testCode);
		}
		return testName;
	}
	
	/**
	 * Unlike the name and definition lookups, no model segment is sent, so the same code and
	 * codelist give one answer for SDTM and SEND.
	 */
	public String getNCICodeFromTestCode(String testCode, String codeList){
		String nciCode = null;
		try{	
			nciCode = webTarget
                .path("rest").path("NCICodeFromTestCode")
                .path(testCode)
                .path(codeList)
                .request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){
			logger.warn("No NCI Code for code = "+testCode);
		}
		return nciCode;
	}
	
	public String getCDISCDefinitionFromTestCode(String testCode, String codeList){
		logger.debug("Looking up definition for TESTCD = "+testCode+" in codelist = "+codeList);

		String cdiscDefinition = null;
		String model ="SDTM";
		String igName=options.getCdiscImplementationGuide();
		if(igName==null){
			igName=options.getSelectedStandard();
		}
		if(igName!= null && igName.toUpperCase().contains("SEND")){
			model="SEND";
		}

		// Same model selection as the test-name lookup, sent before the test code and codelist.
		try{	
			cdiscDefinition = webTarget
                .path("rest").path("CDISCDefinitionFromCDISCTestCode")
                .path(model)
            	.path(testCode)
                .path(codeList)
                .request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){
			logger.warn("No CDISC Definition for  test code = "+testCode);
		}
		return cdiscDefinition;
	}
	/**
	 * Keyed by the NCI code alone, with no model or codelist, and null on any failure.
	 */
	public String getCDISCDefinitionFromNCICode(String nciCode){
		String cdiscDefinition = null;
		try{	
			cdiscDefinition = webTarget
                .path("rest").path("CDISCDefinitionFromNCICode")
                .path(nciCode)
                .request(MediaType.TEXT_PLAIN).get(String.class);
		}catch(Exception e){
			logger.warn("No CDISC Definition for code = "+nciCode);
		}
		return cdiscDefinition;
	}
	/**
	 * Returns the service's answer text, or "ERROR" on any exception. Callers have to tell "ERROR"
	 * apart from the service's own answers.
	 */
	public String isValidCDISCUnit(String unit){
		String isValidCDISCUnit="true";
		try{
			String model ="SDTM";
			String igName=options.getCdiscImplementationGuide();
			if(igName==null){
				igName=options.getSelectedStandard();
			}
			logger.debug("IG = "+igName);

			if(igName!= null && igName.toUpperCase().contains("SEND")){
				model="SEND";
			}
			// The model segment comes before the unit. Any exception, including one thrown while
			// reading the options, yields "ERROR" because the model selection sits inside the try.
			isValidCDISCUnit=webTarget.path("rest")
							.path("ValidCDISCUnit")
							.path(model)
							.path(unit).request(MediaType.TEXT_PLAIN)
							.get(String.class);
		}catch(Exception e){
			logger.error("Exception when checking validity of CDISC unit = "+unit);
			return "ERROR";
		}
		return isValidCDISCUnit;
	}
    /**
     * Overload that checks a unit against a test code instead of a model, so no options are read.
     */
    public String isValidCDISCUnit(String testCode, String unit){
        String isValidCDISCUnit="true";
        try{
            isValidCDISCUnit=webTarget.path("rest")
                    .path("ValidCDISCUnitForCDISCTestCode")
                    .path(testCode)
                    .path(unit).request(MediaType.TEXT_PLAIN)
                    .get(String.class);
        }catch(Exception e){
            logger.error("Exception when checking validity of CDISC unit = "+unit+" for TESTCD="+testCode);
            return "ERROR";
        }
        return isValidCDISCUnit;
    }
	/**
	 * Returns the service text for the test-code and position pair, or "ERROR" on any exception.
	 */
	public String isValidVSPos(String testCode, String pos){
		String isValidVSPOS="true";
		try{
			isValidVSPOS=webTarget.path("rest")
							.path("ValidPositionForCDISCTestCode")
							.path(testCode)
							.path(pos).request(MediaType.TEXT_PLAIN)
							.get(String.class);
		}catch(Exception e){
			logger.error("Exception when checking validity of VSPOS = "+pos+" for TESTCD="+testCode);
			return "ERROR";
		}
		return isValidVSPOS;
	}
	/**
	 * Same pattern as the position check, with the standard result value as the last segment.
	 */
	public String isValidSTRESC(String testCode, String value){
		String isValidSTRESC="true";
		try{
			isValidSTRESC=webTarget.path("rest")
							.path("ValidStandardResultForCDISCTestCode")
							.path(testCode)
							.path(value).request(MediaType.TEXT_PLAIN)
							.get(String.class);
		}catch(Exception e){
			logger.error("Exception when checking validity of STRESC = "+value+" for TESTCD="+testCode);
			return "ERROR";
		}
		return isValidSTRESC;
	}
	/**
	 * Returns the service's UCUM text, or null when the call fails; on failure the debug line
	 * after the GET is skipped.
	 */
	public String getUCUMFromCDISCUnit(String cdiscUnit){
		logger.debug("Looking for UCUM unit for CDISC unit = "+cdiscUnit);
		String UCUMUnit=null;
		try{
			UCUMUnit=webTarget.path("rest")
							.path("UCUMFromCDISCUnit")
							.path(cdiscUnit).request(MediaType.TEXT_PLAIN)
							.get(String.class);
			logger.debug("Found UCUM = "+UCUMUnit+" for CDISC Unit = "+cdiscUnit);
		}catch(Exception e){
			logger.error("Exception when searching for UCUM notation of CDISC unit = "+cdiscUnit);
		}
		return UCUMUnit;
	}
}
