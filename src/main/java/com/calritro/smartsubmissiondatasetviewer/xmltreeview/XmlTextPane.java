package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import javax.swing.JTextPane;

import org.apache.log4j.Logger;

public class XmlTextPane extends JTextPane {

    Logger logger = Logger.getLogger("MYLOGGER");

    /**
     * Default constructor, registering the XML editor kit and
     * switching this <code>TextPane</code> to XML content
     *
     */
    public XmlTextPane() {
    // The kit is registered before setContentType, so that call picks up the XML kit instead of
    // the default one.
    setEditorKitForContentType(
        "text/xml" ,
        new XmlEditorKit() );
    setContentType( "text/xml" );
    
    }
}
