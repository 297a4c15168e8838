/*
 * Swing view factory that turns every document element it is asked about into an XmlView, whatever
 * the element's kind.
 */
package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.apache.log4j.Logger;

public class XmlViewFactory implements ViewFactory{

	Logger logger = Logger.getLogger("MYLOGGER");
	
	public XmlViewFactory() {
		super();
	}

	public View create(Element element) {
    	return new XmlView(element);
    }

}
