package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import java.awt.Color;
import java.awt.Graphics2D;

import java.util.Arrays;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

import org.apache.log4j.Logger;

/**
 * <code>PlainView</code> that colours XML: tag names blue, attribute names red, quoted attribute
 * values magenta, comments gray, processing instructions and declarations teal, text content
 * black. A line that starts inside a tag (an attribute list continued on the next line) is
 * coloured as tag content.
 */
public class XmlView extends PlainView {

	Logger logger = Logger.getLogger("MYLOGGER");

	private static final Color TEXT_COLOR = Color.BLACK;
	private static final Color TAG_COLOR = new Color(0, 0, 192);
	private static final Color ATTRIBUTE_NAME_COLOR = new Color(160, 0, 0);
	private static final Color ATTRIBUTE_VALUE_COLOR = new Color(160, 0, 160);
	private static final Color COMMENT_COLOR = Color.GRAY;
	private static final Color INSTRUCTION_COLOR = new Color(0, 128, 128);

	public XmlView(Element element) {
		super(element);
	}

	@Override
	protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
		Document doc = getDocument();
		String text = doc.getText(p0, p1 - p0);
		Color[] colors;
		int commentStart = getCommentStart(doc, p0);
		if (commentStart >= 0) {
			// the line continues a comment: gray up to and including the closing "-->"
			int from = Math.max(commentStart + 4, p0 - 2);
			int end = doc.getText(from, p1 - from).indexOf("-->");
			end = (end < 0) ? text.length() : from + end + 3 - p0;
			colors = new Color[text.length()];
			Arrays.fill(colors, 0, end, COMMENT_COLOR);
			System.arraycopy(getColors(text.substring(end), false), 0, colors, end, text.length() - end);
		} else {
			colors = getColors(text, isInsideTag(doc, p0));
		}
		Segment segment = new Segment();
		int start = 0;
		while (start < text.length()) {
			int end = start + 1;
			while (end < text.length() && colors[end] == colors[start]) end++;
			g.setColor(colors[start]);
			doc.getText(p0 + start, end - start, segment);
			x = Utilities.drawTabbedText(segment, x, y, g, this, p0 + start);
			start = end;
		}
		return x;
	}

	/**
	 * Index of the "&lt;!--" that opens a comment still open at the offset, or -1.
	 */
	private int getCommentStart(Document doc, int offset) throws BadLocationException {
		Segment segment = new Segment();
		doc.getText(0, offset, segment);
		char[] a = segment.array;
		for (int i = segment.count - 3; i >= 0; i--) {
			int p = segment.offset + i;
			if (a[p] == '-' && a[p + 1] == '-' && a[p + 2] == '>') return -1;
			if (i + 4 <= segment.count && a[p] == '<' && a[p + 1] == '!' && a[p + 2] == '-' && a[p + 3] == '-') return i;
		}
		return -1;
	}

	/**
	 * True when the nearest '&lt;' or '&gt;' before the offset is a '&lt;'.
	 */
	private boolean isInsideTag(Document doc, int offset) throws BadLocationException {
		Segment segment = new Segment();
		doc.getText(0, offset, segment);
		for (int i = segment.count - 1; i >= 0; i--) {
			char c = segment.array[segment.offset + i];
			if (c == '>') return false;
			if (c == '<') return true;
		}
		return false;
	}

	/**
	 * One colour per character of the given text.
	 */
	private Color[] getColors(String text, boolean insideTag) {
		Color[] colors = new Color[text.length()];
		int i = 0;
		while (i < text.length()) {
			if (insideTag) {
				// attribute names, '=', quoted values, up to and including the closing '>'
				char c = text.charAt(i);
				if (c == '>') {
					colors[i++] = TAG_COLOR;
					insideTag = false;
				} else if (c == '"' || c == '\'') {
					int end = text.indexOf(c, i + 1);
					end = (end < 0) ? text.length() : end + 1;
					while (i < end) colors[i++] = ATTRIBUTE_VALUE_COLOR;
				} else if (c == '/' || c == '=' || c == '?') {
					colors[i++] = TAG_COLOR;
				} else {
					colors[i++] = ATTRIBUTE_NAME_COLOR;
				}
			} else if (text.startsWith("<!--", i)) {
				int end = text.indexOf("-->", i);
				end = (end < 0) ? text.length() : end + 3;
				while (i < end) colors[i++] = COMMENT_COLOR;
			} else if (text.startsWith("<?", i) || text.startsWith("<!", i)) {
				int end = text.indexOf('>', i);
				end = (end < 0) ? text.length() : end + 1;
				while (i < end) colors[i++] = INSTRUCTION_COLOR;
			} else if (text.charAt(i) == '<') {
				// '<' or '</' and the tag name
				colors[i++] = TAG_COLOR;
				while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>') {
					colors[i++] = TAG_COLOR;
				}
				insideTag = true;
			} else {
				colors[i++] = TEXT_COLOR;
			}
		}
		return colors;
	}
}
