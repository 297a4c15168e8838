package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import org.w3c.dom.Node;

/**
 * Interface used to filter nodes from XML Document, so they are not visible
 * in JTree. Provides method which is called when node is added to tree, so
 * you could use it in case you need to provide complex algorithm when node
 * visibility in tree should be calculated.<br>
 * <b>Example:</b> You may want not to display pure whitespace Text Node if it
 * has neighboring Element nodes. In that case you could create class which
 * implements <code>XmlTreeNodeFilter</code> and (by certain requirements)
 * return false on nodes you wish filtered and true on all others.
 */
public interface XmlTreeNodeFilter {
    /**
     * This method will be called once when node is added to tree.
     *
     * @param nodeElement - newly added Node
     * @return boolen value wether or not this node should be added to tree
     */
    public boolean isVisibleXmlTreeNode(Node nodeElement);
}
