/*
 * Loads a FHIR XML document into a namespace-aware DOM, or wraps a Document given by the caller,
 * and runs XPath queries against it. Each query gets the fhir/xhtml prefix context, and the
 * matched nodes are serialized to indented XML and joined into one string. Parse and read failures
 * in the file constructor surface as IllegalArgumentException, while query and serialization
 * errors are printed and give null or partial text.
 */
package com.calritro.smartsubmissiondatasetviewer.fhir;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FHIRXMLReader {
	private Document fhirDocument;
	private XPath xpath;

	public FHIRXMLReader(File fhirXMLFile) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for prefixed expressions such as fhir:text to match;
        // without it, elements carry no namespace URI and those expressions match nothing.
        dbFactory.setNamespaceAware(true);
        // Do not resolve external entities or load external DTDs
        try {
			// If the parser does not support one of these features, the exception is printed and
			// construction goes on with the remaining settings.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
        
        DocumentBuilder dBuilder = null;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
        fhirDocument=null;
		try {
			fhirDocument = dBuilder.parse(fhirXMLFile);
		} catch (SAXException e) {
			throw new IllegalArgumentException("Cannot parse FHIR XML file: " + fhirXMLFile, e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read FHIR XML file: " + fhirXMLFile, e);
		}

		// Normalizing merges adjacent text nodes and drops empty ones, so each text node is
		// serialized whole.
		fhirDocument.getDocumentElement().normalize();
        System.out.println("Root element :" + fhirDocument.getDocumentElement().getNodeName());
        
	}

	public FHIRXMLReader( Document fhirDocument ) {
		// The Document is stored by reference and not normalized, so changes the caller makes to
		// it later are seen by later queries.
		this.fhirDocument = fhirDocument;

	}


	/**
	 * Return as the text representation of the XPath expression.
	 * @param xpathExpression
	 * @return
	 */
	public String getStringFromXPathExpression ( String xpathExpression ) {
		System.out.println("XPath expression = " + xpathExpression );
		// A fresh XPath is built on every call and replaces the field, so no compiled state
		// carries over between queries.
		xpath = XPathFactory.newInstance().newXPath();
		FHIRXMLNamespaceContext nsContext = new FHIRXMLNamespaceContext();
		xpath.setNamespaceContext( nsContext );
		System.out.println( nsContext.getNamespaceURI("xhtml") );
	    NodeList nl=null;
	    try {
	    	  // NODESET requires the expression to yield nodes; an expression such as
	    	  // count(//fhir:text) fails here, the error is printed, nl stays null and the method
	    	  // returns null. An expression such as //fhir:text/xhtml:div returns the narrative
	    	  // div elements.
	    	  nl = (NodeList) xpath.evaluate( xpathExpression, fhirDocument,
	                                           XPathConstants.NODESET);
	    } catch( Exception e ) {
	    	e.printStackTrace();
	    }
	    return nodeList2String( nl );
	}	
	
	/**
	 * Return the XPath expression result as a DOM document; currently always returns null.
	 * @return
	 */
	public Document getDOMDocumentFromXPathExpression ( ) {
		
		Document doc = null;
		return doc;
	}
	
	/**
	 * Serialize every node of the list to XML text and concatenate the results.
	 * @param nl
	 * @return
	 */
    private String nodeList2String ( NodeList nl ) {
        // A null list gives null, which sets a failed evaluation apart from an empty match, which
        // gives "".
        if ( nl == null )
            return null;

        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < nl.getLength(); i++) {
         Node elem = nl.item(i);
         
         StringWriter buf = new StringWriter();
         try {
             Transformer xform = TransformerFactory.newInstance()
                     .newTransformer();
             // Omitting the declaration keeps the joined output from repeating an XML header
             // before each node.
             xform.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes");
             xform.setOutputProperty( OutputKeys.INDENT, "yes");
             xform.transform(new DOMSource(elem),
                             new StreamResult(buf));
         
         } catch(Exception e) {
          e.printStackTrace();
         }
         // If the transform failed, whatever reached the buffer, possibly nothing, is still
         // appended.
         sb.append(buf);
        }
        return sb.toString();
    }
    
	/**
	 * Serializes the whole document with default output settings, so the XML declaration is kept
	 * and there is no indentation; errors are passed to the caller.
	 */
	private String dom2String (Document newDoc) throws Exception { 
        TransformerFactory tranFactory=TransformerFactory.newInstance(); 
        Transformer aTransformer=tranFactory.newTransformer(); 

        Source src=new DOMSource(newDoc); 
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer); 
        
        TransformerFactory tf=TransformerFactory.newInstance();
        Transformer transformer=tf.newTransformer();
        transformer.transform(src, result); 
        
        return writer.toString(); 
      }	  
}
