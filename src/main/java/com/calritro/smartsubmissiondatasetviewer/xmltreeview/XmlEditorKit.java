package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

import org.apache.log4j.Logger;

/**
 * Extended <code>StyledEditorKit</code> to define its own
 * <code>PlainView</code> for XML content
 */
public class XmlEditorKit extends StyledEditorKit {

    Logger logger = Logger.getLogger("MYLOGGER");

    /**
     * One factory per kit, returned on every call.
     */
    private ViewFactory xmlViewFactory = new XmlViewFactory();

    public ViewFactory getViewFactory() {
        return xmlViewFactory;
    }

    /**
     * TEXT XML content type.
     *
     * @return <code>String</code> XML content type
     */
    public String getContentType() {
        // Must match the type that XmlTextPane registers this kit under.
        return "text/xml";
    }
}
