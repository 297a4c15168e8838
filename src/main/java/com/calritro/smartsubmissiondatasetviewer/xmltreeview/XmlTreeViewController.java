package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Logger;

/**
 * Wires the components of an <code>XmlTreeViewGUI</code> to the handler hooks, which subclasses
 * override. A hook that throws is logged. <code>initialize()</code> runs at the end of the
 * constructor.
 */
public class XmlTreeViewController {

	Logger logger = Logger.getLogger("MYLOGGER");

	protected XmlTreeViewGUI gui;
	protected JPanel xmlTreeView;
	protected JTree selectionTree;
	protected XmlTextPane xmlPane;

	public XmlTreeViewController(XmlTreeViewGUI gui) {
		this.gui = gui;
		this.xmlTreeView = (JPanel) gui.getComponent("xmlTreeView");
		this.selectionTree = (JTree) gui.getComponent("selectionTree");
		this.xmlPane = (XmlTextPane) gui.getComponent("xmlPane");

		((AbstractButton) gui.getComponent("openMenuItem")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					handleOpenMenuItemActionPerformedEvent(e);
				} catch (Exception ex) {
					logger.error("XmlTreeViewController: open failed - " + ex.getMessage());
				}
			}
		});
		((AbstractButton) gui.getComponent("exitMenuItem")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					handleExitMenuItemActionPerformedEvent(e);
				} catch (Exception ex) {
					logger.error("XmlTreeViewController: exit failed - " + ex.getMessage());
				}
			}
		});
		((AbstractButton) gui.getComponent("copyMenuItem")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					handleCopyMenuItemActionPerformedEvent(e);
				} catch (Exception ex) {
					logger.error("XmlTreeViewController: copy failed - " + ex.getMessage());
				}
			}
		});
		// Only a newly selected node is shown; clearing the selection (e.g. on a new model) is not.
		this.selectionTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (e.getNewLeadSelectionPath() == null) return;
				try {
					handleSelectionTreeValueChangedEvent(e);
				} catch (Exception ex) {
					logger.error("XmlTreeViewController: could not show the selected node - " + ex.getMessage());
				}
			}
		});

		initialize();
	}

	void initialize() {
	}

	void handleCopyMenuItemActionPerformedEvent(ActionEvent e) throws Exception {
	}

	void handleExitMenuItemActionPerformedEvent(ActionEvent e) throws Exception {
	}

	void handleOpenMenuItemActionPerformedEvent(ActionEvent e) throws Exception {
	}

	void handleSelectionTreeValueChangedEvent(TreeSelectionEvent e) throws Exception {
	}
}
