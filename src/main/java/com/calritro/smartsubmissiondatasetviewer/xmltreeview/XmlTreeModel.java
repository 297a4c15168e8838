package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read-only <code>TreeModel</code> over a DOM tree. The nodes are the DOM Nodes themselves, with
 * the given element as root. Only the child nodes accepted by the tree node filter are shown; without
 * a filter every child node is shown.
 */
public class XmlTreeModel implements TreeModel {

	Logger logger = Logger.getLogger("MYLOGGER");

	private Element rootElement;
	private XmlTreeNodeFilter treeNodeFilter;

	public XmlTreeModel(Element rootElement) {
		this.rootElement = rootElement;
	}

	public void setTreeNodeFilter(XmlTreeNodeFilter treeNodeFilter) {
		this.treeNodeFilter = treeNodeFilter;
	}

	/**
	 * The child nodes of the given node that the filter lets through, in document order.
	 */
	private List<Node> getVisibleChildren(Object parent) {
		List<Node> children = new ArrayList<Node>();
		NodeList nodeList = ((Node) parent).getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			if (treeNodeFilter == null || treeNodeFilter.isVisibleXmlTreeNode(child)) {
				children.add(child);
			}
		}
		return children;
	}

	public Object getRoot() {
		return rootElement;
	}

	public Object getChild(Object parent, int index) {
		return getVisibleChildren(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return getVisibleChildren(parent).size();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) return -1;
		return getVisibleChildren(parent).indexOf(child);
	}

	/**
	 * The tree is not editable and never changes, so a changed value is ignored and listeners get
	 * no events.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}
}
