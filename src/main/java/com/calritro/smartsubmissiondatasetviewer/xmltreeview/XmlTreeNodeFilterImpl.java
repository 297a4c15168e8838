package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class XmlTreeNodeFilterImpl implements XmlTreeNodeFilter {
    
        Logger logger = Logger.getLogger("MYLOGGER");
  
    /**
     * This method will be called once when node is added to tree.
     *
     * @param nodeElement - newly added Node
     * @return boolen value wether or not this node should be added to tree
     */
    public boolean isVisibleXmlTreeNode(Node nodeElement) {
        // 3 is Node.TEXT_NODE. CDATA, comment and other nodes are still shown.
        if (nodeElement.getNodeType() == 3) {
            // do not display text node in tree
            return false;
        } else {
        
            return true;
        }
    }


}
