/*
 * Loads an XML file or an existing DOM Document into a tree model whose node filter hides text
 * nodes, shows it in the inherited tree, and prints the selected node's XML into the text pane.
 * Files come from the caller or from a chooser dialog. An in-memory Document is first stripped of
 * whitespace-only text nodes. The menu and selection handlers copy the pane text, exit the JVM,
 * open another file and reserialize the node on each selection change.
 */
package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlTreeView extends XmlTreeViewController {

    OptionsProperties props = OptionsProperties.getInstance();

    /**
     * The view, tree and pane fields used throughout this class are inherited.
     */
    public XmlTreeView() {
        super(new XmlTreeViewGUI());
        this.xmlTreeView.setVisible(true);

    }

    /**
     * A null file opens the chooser. A read or parse failure is logged and leaves the model null,
     * so the tree is emptied instead of keeping the previous document.
     */
    public void setXMLFile(java.io.File xmlFile) {
        XmlTreeModel xmlTreeModel = null;
        try {
            xmlTreeModel = openXMLDocument(xmlFile);
        } catch (Exception e) {
            this.logger.error("XmlTreeView: could not open XML file = " + (xmlFile != null ? xmlFile.getAbsolutePath() : null));
        }
        if (xmlTreeModel != null) {
            xmlTreeModel.setTreeNodeFilter(new XmlTreeNodeFilterImpl());
        }

        this.selectionTree.setModel(xmlTreeModel);
        this.xmlPane.setText("Click a tree node to view the source XML\nClick the 'ODM' root node to view the whole document");

    }

    /**
     * Parse errors and unsupported parser features propagate to the caller.
     */
    private XmlTreeModel openXMLDocument(File file) throws Exception {
        if (file == null) {
            file = this.getXMLFile();
        }

        if (file == null) {
            return null;
        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or external DTDs
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Turning this parser feature off stops the parser from fetching a DTD named in the
        // DOCTYPE.
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Only the root element goes into the model, so comments or processing instructions
        // outside it are not shown.
        XmlTreeModel xmlTreeModel = new XmlTreeModel(documentBuilder.parse(file).getDocumentElement());
        return xmlTreeModel;
    }

    // this FileFilter is used only for the file browse dialog box.
    private class XMLFileFilter extends FileFilter {

        public boolean accept(File file) {
            // Directories pass so the user can navigate into them, and the extension check ignores
            // case.
            if (file.getName().toLowerCase().endsWith(".xml") || file.isDirectory()) {
                return true;
            }
            return false;

        }

        public String getDescription() {
            return "XML Files ( *.xml )";
        }
    }

    // create a browse dialog box for the user to select the XML file to be viewed.

    private java.io.File getXMLFile() {
        JFileChooser jfc = new JFileChooser();
        jfc.setCurrentDirectory(new java.io.File("."));

        jfc.setFileFilter(new XMLFileFilter());
        // Removing the accept-all filter leaves the XML filter as the only choice.
        jfc.removeChoosableFileFilter(jfc.getAcceptAllFileFilter());
        int result = jfc.showOpenDialog(null);
        // A cancel or a dialog error returns null, which openXMLDocument turns into a null model.
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return jfc.getSelectedFile();
    }

    void initialize() {
        this.selectionTree.setModel(null);
    }

    public void setDOMDocument(Document doc) {
        // normalize merges adjacent text nodes first, so a whitespace run is a single node and is
        // removed in one step.
        doc.normalize();
        // remove empty Text
        removeEmptyTextNodes(doc);
        XmlTreeModel xmlTreeModel = new XmlTreeModel(doc.getDocumentElement());
        xmlTreeModel.setTreeNodeFilter(new XmlTreeNodeFilterImpl());
        this.selectionTree.setModel(xmlTreeModel);
        this.xmlPane.setText("Click a tree node to view the source XML\nClick the 'ODM' root node to view the whole document");

    }

    public void showDialog() {


        // The view panel becomes the message of an option pane with a single OK button.
        // createDialog yields a modal dialog, so setVisible blocks until it closes.
        Object[] msgs = {this.xmlTreeView};

        int returnValue = JOptionPane.CLOSED_OPTION;
        String[] options = {"OK"};
        JOptionPane op = new JOptionPane(msgs,
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                options);

        String dialogTitle = "define.xml as XML";
        JDialog dialog = op.createDialog(op, dialogTitle);
        dialog.setResizable(true);
        dialog.setAlwaysOnTop(false);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();

        dialog.setEnabled(true);

        dialog.setVisible(true);

    }

    void handleCopyMenuItemActionPerformedEvent(ActionEvent e) throws Exception {
        Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The pane holds the XML of the last selected node, so that is what reaches the clipboard.
        clipBoard.setContents(new StringSelection(this.xmlPane.getText()), null);
    }

    void handleExitMenuItemActionPerformedEvent(ActionEvent e) throws Exception {
        System.exit(0);
    }

    void handleOpenMenuItemActionPerformedEvent(ActionEvent e) throws Exception {
        // Unlike setXMLFile, no node filter is set on this model. A cancelled chooser gives a null
        // model that empties the tree, and parse failures go to the caller.
        this.selectionTree.setModel(openXMLDocument(null));
        this.xmlPane.setText(null);
    }

    void handleSelectionTreeValueChangedEvent(TreeSelectionEvent e) throws Exception {
        TreePath treePath = e.getPath();

        Object[] path = treePath.getPath();
        // The last path element is the newly selected node; the cast relies on the model holding
        // DOM nodes.
        Node nodeElement = (Node) path[path.length - 1];

        String xmlString = printDomDocumentToString(nodeElement);
        this.xmlPane.setText(xmlString);
        // Puts the caret at the start so the pane shows the top of the XML.
        this.xmlPane.setCaretPosition(0);
    }

    // Recursively traverse the DOM, remove all nodes of specified type
    // 3 = Node.TEXT_NODE
    // if withValue is not null, then nodes whose trimmed value equals withValue are kept,
    // this applies only to 3 = Node.TEXT_NODE and 4 = Node.CDATA_SECTION_NODE

    private void removeAll(Node node, short nodeType, String withValue) {
        // Nodes of the target type are never descended into. Example: with the text type and
        // withValue "x", a text node " x " is kept and " y " removed; with withValue null every
        // text node of that type goes.
        if (node.getNodeType() != nodeType) {
            NodeList list = node.getChildNodes();
            // iterate backwards, the live list shrinks when a child is removed
            for (int i = list.getLength() - 1; i >= 0; i--) {
                removeAll(list.item(i), nodeType, withValue);
            }
        } else {
            // remove node
            if (withValue == null || !node.getNodeValue().trim().equals(withValue)) {
                node.getParentNode().removeChild(node);
            }
        }
    }

    /**
     * Removes text nodes whose value is empty after trim. The walk descends through every node
     * that is not text, so whitespace anywhere in the tree is reached.
     */
    private void removeEmptyTextNodes(Node node) {
        if (node.getNodeType() != 3) //Node.TEXT_NODE
        {
            NodeList list = node.getChildNodes();
            // iterate backwards, the live list shrinks when a child is removed
            for (int i = list.getLength() - 1; i >= 0; i--) {
                removeEmptyTextNodes(list.item(i));
            }
        } else {
            // remove node
            if (node.getNodeValue().trim().length() == 0) {
                node.getParentNode().removeChild(node);
            }
        }
    }

    /**
     * With no stylesheet, the transformer copies the node and its subtree out as XML text, with an
     * XML declaration by default. On failure the error is logged, and whatever was written so far,
     * possibly an empty string, is returned.
     */
    private String printDomDocumentToString(Node nodeElement) {

        StringWriter output = new StringWriter();
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // This attribute name is Saxon's switch for its stylesheet version warning.
        tFactory.setAttribute("http://saxon.sf.net/feature/version-warning", Boolean.FALSE);
        try {

            Transformer transformer = tFactory.newTransformer();
            DOMSource source = new DOMSource(nodeElement);
            StreamResult result = new StreamResult(output);
            transformer.transform(source, result);

        } catch (Exception e) {
            Logger logger = Logger.getLogger("MYLOGGER");
            logger.error("XmlTreeViewGUI: Could not write DOM to String");
        }
        return output.toString();

    }
}
