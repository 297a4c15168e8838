/*
 * Renders tree cells that hold DOM nodes as HTML labels showing the node name, followed in blue by
 * the OID attribute value when an element has one; other values show their toString text. A new
 * JLabel is built on every call, so the inherited renderer label and its default colours are not
 * used.
 */
package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class ODMTreeRenderer extends DefaultTreeCellRenderer {
    Logger logger = Logger.getLogger("MYLOGGER");

    public ODMTreeRenderer() {
        super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        // Labels are opaque only when selected, so the yellow background appears just on selected
        // rows and the tree background shows through elsewhere.
        Color bgColor = null;

        if (sel) {
            bgColor = Color.YELLOW;
        }


        Node n = null;
        if (value instanceof Node) {
            n = (Node) value;

            String nodeName = (n).getNodeName();
            String labelText = "<html>" + nodeName;

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getAttributes() != null) {
                    if (n.getAttributes().getNamedItem("OID") != null) {
                        String OID = n.getAttributes().getNamedItem("OID").getNodeValue();
                        labelText += " <font color=\"blue\">" + OID + "</font>";
                    }
                }

            }

            labelText += "</html>";
            JLabel nodeLabel = new JLabel(labelText);
            nodeLabel.setOpaque(sel);
            nodeLabel.setBackground(bgColor);
            return nodeLabel;


        } else {
            JLabel nodeLabel = new JLabel(value.toString());
            nodeLabel.setOpaque(sel);
            nodeLabel.setBackground(bgColor);
            return nodeLabel;

        }

    }
}
