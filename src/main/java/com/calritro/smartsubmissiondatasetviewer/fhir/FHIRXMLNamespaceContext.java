/*
 * Maps the prefixes "fhir" and "xhtml" to the FHIR and XHTML namespace URIs and back, so that
 * XPath expressions over FHIR XML can use those prefixes; FHIRXMLReader installs one on each XPath
 * it creates.
 */
package com.calritro.smartsubmissiondatasetviewer.fhir;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class FHIRXMLNamespaceContext implements NamespaceContext {
    private String fhirNamespace = "http://hl7.org/fhir";
    private String xhtmlNamespace = "http://www.w3.org/1999/xhtml";
    private String fhirPrefix = "fhir";
    private String xhtmlPrefix = "xhtml";

    public String getNamespaceURI(String aPrefix) {
        String namespaceURI = null;

        // Any other prefix gives null; a null prefix throws a NullPointerException because equals
        // is called on it.
        if(aPrefix.equals(fhirPrefix)) {
            namespaceURI = fhirNamespace;
         } else if(aPrefix.equals(xhtmlPrefix))  {
            namespaceURI = xhtmlNamespace;
         }

        return namespaceURI;
    }

    public String getPrefix(String namespaceURI) {
		String prefix = null;

		 // The reverse lookup works the same way: an unknown URI gives null.
		 if(namespaceURI.equals(fhirNamespace)) {
             prefix = fhirPrefix;
          } else if(namespaceURI.equals(xhtmlNamespace))  {
             prefix = xhtmlPrefix;
          }
        return prefix;
    }

    public Iterator getPrefixes(String namespaceURI) {
        return null;
    }
}
