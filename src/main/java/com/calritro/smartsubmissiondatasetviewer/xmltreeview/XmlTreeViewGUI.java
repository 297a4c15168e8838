package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;

/**
 * Layout of the XML tree view: a menu bar (File: Open, Exit; Edit: Copy) above the element tree on
 * the left and the source XML of the selected node on the right. The components are registered by
 * name: "xmlTreeView" (the panel), "selectionTree", "xmlPane", "openMenuItem", "exitMenuItem" and
 * "copyMenuItem".
 */
public class XmlTreeViewGUI extends GUIObject {

	public XmlTreeViewGUI() {
		super();

		JTree selectionTree = new JTree();
		selectionTree.setName("selectionTree");
		selectionTree.setCellRenderer(new ODMTreeRenderer());
		selectionTree.setRootVisible(true);
		selectionTree.setShowsRootHandles(true);

		XmlTextPane xmlPane = new XmlTextPane();
		xmlPane.setName("xmlPane");

		JMenuItem openMenuItem = new JMenuItem("Open...");
		openMenuItem.setName("openMenuItem");
		JMenuItem exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.setName("exitMenuItem");
		JMenuItem copyMenuItem = new JMenuItem("Copy");
		copyMenuItem.setName("copyMenuItem");

		JMenu fileMenu = new JMenu("File");
		fileMenu.add(openMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		JMenu editMenu = new JMenu("Edit");
		editMenu.add(copyMenuItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(editMenu);

		JScrollPane treeScrollPane = new JScrollPane(selectionTree);
		treeScrollPane.setPreferredSize(new Dimension(350, 600));
		JScrollPane xmlScrollPane = new JScrollPane(xmlPane);
		xmlScrollPane.setPreferredSize(new Dimension(650, 600));
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, xmlScrollPane);

		JPanel xmlTreeView = new JPanel(new BorderLayout());
		xmlTreeView.setName("xmlTreeView");
		xmlTreeView.add(menuBar, BorderLayout.NORTH);
		xmlTreeView.add(splitPane, BorderLayout.CENTER);

		add(xmlTreeView).add(selectionTree).add(xmlPane).add(openMenuItem).add(exitMenuItem).add(copyMenuItem);
	}
}
