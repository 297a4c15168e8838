/*
 * Binds an XmlTreeViewGUI's components, looked up by their registered names, to empty handler
 * methods. One shared listener serves the Open, Exit and Copy items and picks the hook by
 * comparing the event source. A selection listener forwards each tree selection change to its own
 * hook. The hooks and initialize() are package-private, so only subclasses in this package can
 * override them.
 */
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

	protected JPanel xmlTreeView;
	protected JTree selectionTree;
	protected XmlTextPane xmlPane;

	public XmlTreeViewController(XmlTreeViewGUI gui) {
		// Each cast assumes the GUI registered a component of that type under that name;
		// XmlTreeViewGUI registers exactly these six names.
		this.xmlTreeView = (JPanel) gui.getComponent("xmlTreeView");
		this.selectionTree = (JTree) gui.getComponent("selectionTree");
		this.xmlPane = (XmlTextPane) gui.getComponent("xmlPane");

		final AbstractButton openMenuItem = (AbstractButton) gui.getComponent("openMenuItem");
		final AbstractButton exitMenuItem = (AbstractButton) gui.getComponent("exitMenuItem");
		final AbstractButton copyMenuItem = (AbstractButton) gui.getComponent("copyMenuItem");
		// The source is compared by identity with the captured final locals, so an event from any
		// other component calls no hook.
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (e.getSource() == openMenuItem) handleOpenMenuItemActionPerformedEvent(e);
					else if (e.getSource() == exitMenuItem) handleExitMenuItemActionPerformedEvent(e);
					else if (e.getSource() == copyMenuItem) handleCopyMenuItemActionPerformedEvent(e);
				} catch (Exception ex) {
					logger.error("XmlTreeViewController: menu action failed - " + ex.getMessage());
				}
			}
		};
		openMenuItem.addActionListener(menuListener);
		exitMenuItem.addActionListener(menuListener);
		copyMenuItem.addActionListener(menuListener);
		this.selectionTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				try {
					handleSelectionTreeValueChangedEvent(e);
				} catch (Exception ex) {
					logger.error("XmlTreeViewController: could not show the selected node - " + ex.getMessage());
				}
			}
		});

		// Called last, after every field and listener is set. In a subclass it still runs inside
		// this superclass constructor, before the subclass's own field initializers have run.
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
