package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The define.xml tree view as GUI's View button starts it: new XmlTreeView(), then setXMLFile.
 */
public class XmlTreeViewTest {

	@Test
	public void showsDefineAsTreeWithSourceTextOfTheSelectedNode() throws Exception {
		XmlTreeView view = new XmlTreeView();
		view.setXMLFile(new File(getClass().getResource("/samples/define.xml").toURI()));

		TreeModel model = view.selectionTree.getModel();
		Element odm = (Element) model.getRoot();
		assertEquals("ODM", odm.getNodeName());
		// whitespace text nodes are filtered out: ODM shows just its Study element
		assertEquals(1, model.getChildCount(odm));
		Element study = (Element) model.getChild(odm, 0);
		Element mdv = (Element) model.getChild(study, 1);
		assertEquals("MetaDataVersion", mdv.getNodeName());
		Element igAE = null;
		for (int i = 0; i < model.getChildCount(mdv); i++) {
			Element child = (Element) model.getChild(mdv, i);
			if ("IG.AE".equals(child.getAttribute("OID"))) igAE = child;
		}

		view.selectionTree.setSelectionPath(new TreePath(new Object[] {odm, study, mdv, igAE}));
		String text = view.xmlPane.getText();
		assertTrue(text.contains("<ItemGroupDef") && text.contains("OID=\"IG.AE\""));
		assertFalse(text.contains("IG.DM"));

		view.selectionTree.setSelectionRow(0);
		assertTrue(view.xmlPane.getText().contains("IG.DM"));
		// the source text is drawn by the XML view of the pane's editor kit
		view.xmlPane.setSize(800, 600);
		assertTrue(view.xmlPane.getUI().getRootView(view.xmlPane).getView(0) instanceof XmlView);
		view.xmlPane.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	/** The second line of a comment is drawn comment gray, not red like attribute names. */
	@Test
	public void continuedCommentLineIsNotColouredAsAttributes() {
		XmlTreeView view = new XmlTreeView();
		view.xmlPane.setText("<!-- first\nsecond line -->\n<a/>");
		view.xmlPane.setSize(400, 200);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		view.xmlPane.paint(image.getGraphics());
		int red = 0;
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 200; y++) {
				int rgb = image.getRGB(x, y);
				if ((rgb >> 16 & 0xff) > 100 && (rgb >> 8 & 0xff) < 50 && (rgb & 0xff) < 50) red++;
			}
		}
		assertEquals(0, red);
	}
}
