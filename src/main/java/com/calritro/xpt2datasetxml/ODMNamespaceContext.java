/*
 * Resolves namespace prefixes to URIs and URIs back to prefixes for ODM and define documents, as a
 * javax.xml.namespace.NamespaceContext. The ODM and def URIs it returns depend on two version
 * strings, which default to 1.2 and 1.0 and can be changed through setters. getPrefix ignores
 * those versions and matches a fixed list of URIs.
 */
package com.calritro.xpt2datasetxml;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class ODMNamespaceContext implements NamespaceContext {

	/**
	 * Expected values are 1.2, 1.3, 1.3.1 or 1.3.2. Any other value makes the odm prefix resolve
	 * to an empty string.
	 */
	private String odmVersion="1.2"; //e.g. 1.2, 1.3, 1.3.1 or 1.3.2
	private String defVersion="1.0";

	@Override
	public String getNamespaceURI(String prefix) {

          String uri;
          // All ODM 1.3.x versions share the v1.3 URI. An unknown prefix, or an unlisted version,
          // yields "" rather than null. A null prefix throws NullPointerException at equals.
          if (prefix.equals("odm") && odmVersion.equals("1.2"))
              uri = "http://www.cdisc.org/ns/odm/v1.2";
          else if (prefix.equals("odm") && odmVersion.equals("1.3"))
              uri = "http://www.cdisc.org/ns/odm/v1.3";
          else if (prefix.equals("odm") && odmVersion.equals("1.3.1"))
              uri = "http://www.cdisc.org/ns/odm/v1.3";
          else if (prefix.equals("odm") && odmVersion.equals("1.3.2"))
              uri = "http://www.cdisc.org/ns/odm/v1.3";
          else if (prefix.equals("xml"))
              uri = "http://www.w3.org/XML/1998/namespace";
          else if (prefix.equals("def") && defVersion.equals("1.0"))
              uri = "http://www.cdisc.org/ns/def/v1.0";
          else if (prefix.equals("def") && defVersion.equals("2.0"))
              uri = "http://www.cdisc.org/ns/def/v2.0";
          else if (prefix.equals("def") && defVersion.equals("2.1"))
              uri = "http://www.cdisc.org/ns/def/v2.1";
          else if (prefix.equals("sdm"))
              uri = "http://www.cdisc.org/ns/studydesign/v1.0";
          else if (prefix.equals("xlink"))
              uri = "http://www.w3.org/1999/xlink";
          else
              uri = "";
          return uri;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Iterator getPrefixes(String namespace) {
		// Returns null, not an iterator, so callers must not iterate the result.
		return null;
	}

	@Override
	public String getPrefix(String namespace) {
	      
	      String prefix;
	      // URIs not in this list yield null, including the def v2.1 URI that getNamespaceURI can
	      // return.
	      if (namespace.equals("http://www.cdisc.org/ns/odm/v1.2"))
	          prefix = "odm";
	      else if (namespace.equals("http://www.cdisc.org/ns/odm/v1.3"))
	          prefix = "odm";
	      else if (namespace.equals("http://www.w3.org/XML/1998/namespace"))
	          prefix = "xml";
	      else if (namespace.equals("http://www.cdisc.org/ns/def/v1.0"))
	          prefix = "def";
	      else if (namespace.equals("http://www.cdisc.org/ns/def/v2.0"))
	          prefix = "def";
	      else if (namespace.equals("http://www.cdisc.org/ns/studydesign/v1.0"))
	          prefix = "sdm";
	      else if (namespace.equals("http://www.w3.org/1999/xlink"))
	          prefix = "xlink";
	      else
	          prefix = null;
	      return prefix;
	}
	
	public String getDefaultNameSpace() {
		// Always the v1.2 URI, whatever odmVersion is set to.
		return "http://www.cdisc.org/ns/odm/v1.2";
	}

	public String getOdmVersion() {
		// Besides returning the version, this getter prints it to standard output.
		System.out.println("ODMVersion = "+this.odmVersion);
		return odmVersion;
	}

	public void setOdmVersion(String odmVersion) {
		this.odmVersion = odmVersion;
	}
	
	public void setDefineVersion(String defVersion) {
		this.defVersion = defVersion;
	}

	
}
