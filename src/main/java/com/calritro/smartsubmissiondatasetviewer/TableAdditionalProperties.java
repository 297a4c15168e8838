/*
 * Adds column-header tooltips, row sorting, free cell selection and right-click menus to a JTable
 * that shows one dataset. setAdditionalProperties is the entry point. It sends right-clicks on the
 * header to tableHeaderMouseClicked and mouse releases on cells to tableCellMouseClicked. The cell
 * handler builds a new popup on every release, choosing its items from the variable name's suffix,
 * the options flags and the cell text. Those items call web services, open files from a "temp"
 * folder or launch a definition window through showCDISCDefinition. All option flags come from the
 * OptionsProperties singleton held in a field.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.fhir.FHIRJSONNarrativeExtractor;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.RangeCheck;
import com.calritro.smartsubmissiondatasetviewer.objects.ValueList;
import com.calritro.smartsubmissiondatasetviewer.objects.WhereClause;
import com.calritro.smartsubmissiondatasetviewer.utils.HtmlViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.CDISCCTWebService;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCWebViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.MedLinePlusLOINCWebservice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

public class TableAdditionalProperties {
	/**
	 * The singleton is fetched once per instance, but its flags are read when each popup is built,
	 * so the cell menu reflects the options at click time rather than at setup time.
	 */
	private OptionsProperties options = OptionsProperties.getInstance();
	/**
	 * Used only when inserting text into the definition document in showCDISCDefinition fails.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Add additional properties to the table
	 * 
	 * @param simpleTable
	 * @param cdiscVariableDefinitions
	 */
	public void setAdditionalProperties(final JTable simpleTable, final Vector<CDISCVariableDefinition> cdiscVariableDefinitions) {
		// The table's component name must hold the dataset name. Each definition is matched on
		// both this name and the column header, so a definition for the same variable in another
		// dataset is never used.
		String datasetName = simpleTable.getName();

		// Set automatic resize mode to the off, so that horizontal scrollbars
		// are shown when required
		simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Set the tooltips with the variable definition
		JTableHeader header = simpleTable.getTableHeader();
		// Filled with tooltips column by column before the header starts listening for mouse
		// motion; columns with no matching definition get no tooltip.
		ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
		// For each column, every definition is scanned linearly, and the first one with the same
		// dataset and variable name wins, so later duplicates are ignored.
		for (int c = 0; c < simpleTable.getColumnCount(); c++) {
			TableColumn col = simpleTable.getColumnModel().getColumn(c);
			String colHeader = col.getHeaderValue().toString();
			CDISCVariableDefinition defForColumn = null;

			for (CDISCVariableDefinition def : cdiscVariableDefinitions) {
				if (datasetName.equals(def.getDatasetName())) {
					if (colHeader.equals(def.getName())) {
						defForColumn = def;
						break;
					}
				}
			}

			if (defForColumn != null) {
				tips.setToolTip(col, defForColumn.getCDISCVariableToolTip());
			}
		}
		header.addMouseMotionListener(tips);

		// Check (right) mouse-click on the header
		header.addMouseListener(new MouseAdapter() {

			// Fires for any button; the handler itself keeps only right clicks and receives the
			// table so it can select a column.
			public void mouseClicked(MouseEvent me) {
				tableHeaderMouseClicked(me, simpleTable);
			}
		});

		// Rows can be re-sorted by the user; the handlers below pass view indices to JTable
		// methods, which map them to the model, so sorting doesn't change which value is read.
		simpleTable.setAutoCreateRowSorter(true);
		// Cell selection with multiple intervals lets users pick arbitrary cell blocks, which the
		// header handler replaces with a whole-column selection.
		simpleTable.setCellSelectionEnabled(true);
		ListSelectionModel cellSelectionModel = simpleTable.getSelectionModel();
		cellSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Check (right) mouse-click on a table cell
		simpleTable.addMouseListener(new MouseAdapter() {

			// Uses release instead of click, so the popup still opens when the mouse moved
			// slightly between press and release, which would suppress mouseClicked.
			public void mouseReleased(MouseEvent me) {
				tableCellMouseClicked(me, simpleTable);
			}
		});

		// Show age and/or actual arm code list on USUBJID
		if ((options.isShowActArmCDOnUsubjectId() || options.isShowAgeOnUsubjId()) && !simpleTable.getName().startsWith("T")) {
			// Runs once at setup, only when at least one of the two USUBJID options is on and the
			// table name does not start with "T".
			ShowUSUBJIDAdditionalInformation usubjidAddInfo = new ShowUSUBJIDAdditionalInformation(simpleTable);
			usubjidAddInfo.createAdditionSubjectInformation();
		}
	}

	/**
	 * Table CELL clicked (right mouse button), so show popup sub-menu
	 * 
	 * @param me
	 */
	private void tableCellMouseClicked(MouseEvent me, JTable table) {
		// Select the row/column, based upon mouse event
		final int row = table.rowAtPoint(me.getPoint());
		// Row and column are view indices taken from the release point.
		final int col = table.columnAtPoint(me.getPoint());
		// Only the third mouse button opens a menu; releases of other buttons are ignored here.
		if (me.getButton() == MouseEvent.BUTTON3) {
			// Every cell value is expected to be an SDTMVariableASCIIValue; an empty (null) cell
			// ends handling without any popup.
			final SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) table.getValueAt(row, col);

			if (value == null) {
				return;
			}

			// Check whether we have a ValueList with decodes
			if (value.getSdtmVariableDefinition().isHasValueList()) {
				ValueList valueList = value.getSdtmVariableDefinition().getValueList();
				for (CDISCVariableDefinition valueLevelDef : valueList.getValueListItemVector()) {
					// Get the where-clause
					WhereClause wc = valueLevelDef.getWhereClause();
					Vector<RangeCheck> rangeChecks = wc.getRangeChecksVector();

					for (RangeCheck check : rangeChecks) {
						// TODO Continue with checking whether the VALUE must
						// get a value list decode, based upon the where clause
						// check
					}
				}
			}

			// Besides Copy, at most one group of items is added, chosen by the first matching
			// branch in this order: LOINC suffix, TESTCD suffix, RESU suffix, image prefix, web
			// link or URI type, JSON prefix. For example, LBLOINC with the MedlinePlus option off
			// falls through to the later checks.
			JPopupMenu popupMenu = new JPopupMenu();

			// Copy cell to clipboard functionality, so show this always

			final JMenuItem copyClipboardItem = new JMenuItem("Copy (CTRL-C)");
			popupMenu.add(copyClipboardItem);
			copyClipboardItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Copies only the text of the cell that was right-clicked, not the wider
					// selection.
					StringSelection selection = new StringSelection(value.toString());
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(selection, selection);
				}
			});

			// Check which submenu item must be shown

			if (value.getSdtmVariableDefinition().getName().endsWith("LOINC") && options.isUseMedLinePlusLOINCWebservices()) {
				// LBLOINC --> show MedLine Plus LOINC information
				JMenuItem showNLMInfoItem = new JMenuItem("Show MedlinePlus Connect LOINC Information");
				popupMenu.add(showNLMInfoItem);
				showNLMInfoItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The cell text is passed as the LOINC code for the lookup.
						MedLinePlusLOINCWebservice service = new MedLinePlusLOINCWebservice();
						service.getLOINCInformation(value.toString());
					}
				});

				// LBLOINC --> show LOINC details on loinc.org
				JMenuItem showLOINCDetailsMenuItem = new JMenuItem("Show LOINC details (LOINC website)");
				showLOINCDetailsMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						LOINCWebViewer viewer = new LOINCWebViewer();
						viewer.showLOINCInformation(value.toString());
					}
				});
				popupMenu.add(showLOINCDetailsMenuItem);
			} else if (value.getSdtmVariableDefinition().getName().endsWith("TESTCD") && options.isUseCDISCCTWebServices()) {
				// XXTESTCD --> get the associated CDISC definition for the TEST
				// code row
				JMenuItem showTESTCDDefinitionItem = new JMenuItem("Show TESTCD Definition");
				popupMenu.add(showTESTCDDefinitionItem);
				showTESTCDDefinitionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Resolves the code list to query: a dotted name such as CL.LBTESTCD is
						// cut to LBTESTCD after its last dot, and a variable without a code list
						// uses its own name, e.g. LBTESTCD.
						String codeList = null;
						if (value.getSdtmVariableDefinition().isHasCodeList()) {
							codeList = value.getSdtmVariableDefinition().getAssociatedCodeList();
						}

						if (codeList != null) {
							if (codeList.contains(".")) {
								codeList = codeList.substring(codeList.lastIndexOf(".") + 1);
							}
						}

						if (codeList == null) {
							// No associated code list, so fall back to the variable name
							codeList = value.getSdtmVariableDefinition().getName();
						}

						CDISCCTWebService service = new CDISCCTWebService();
						String cdiscDefinition = null;
						String nciCode = null;

						if (codeList != null) {
							// first we retrieve the NCI code associated with
							// this XXTESTCD
							nciCode = service.getNCICodeFromTestCode(value.toString(), codeList);
							// Get the definition based upon the NCI code
							if (nciCode != null) {
								cdiscDefinition = service.getCDISCDefinitionFromNCICode(nciCode);
							} else {
								cdiscDefinition = service.getCDISCDefinitionFromTestCode(value.toString(), codeList);
							}
						}

						// Called even when both lookups return null; the window then shows the
						// no-definition text, titled with the test code.
						showCDISCDefinition(nciCode, cdiscDefinition, value.toString());
					}

				});
			} else if (options.isUseCDISCCTUCUMWebServices() && value.getSdtmVariableDefinition().getName().endsWith("RESU") && value != null && value.toString() != null) {
				// XXXRESU --> Show UCUM notation based upon XXXRESU (CDISC units)
				JMenuItem ucumLookupMenuItem = new JMenuItem("Show corresponding UCUM unit");
				popupMenu.add(ucumLookupMenuItem);
				ucumLookupMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Retrieve UCUM unit via a Webservice call
						CDISCCTWebService service = new CDISCCTWebService();
						// The service answers with text; "true" leads to a UCUM lookup, "false" to
						// a warning, and any other answer leaves ucumUnit null, so the "no
						// corresponding unit" message is shown.
						String isValidCDISCUnit = service.isValidCDISCUnit(value.toString());
						String ucumUnit = null;
						if (isValidCDISCUnit.equals("true")) {
							ucumUnit = service.getUCUMFromCDISCUnit(value.toString());
						}
						// Display retrieved value in a message-box
						if (isValidCDISCUnit.equals("false")) {
							String message = "<html><font color=\"red\">" + value.toString() + "</font> is <b>not</b> a valid unit from the 2014-06-26 [UNIT] list</html>";
							JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
						} else if (ucumUnit == null) {
							String message = "<html>No corresponding UCUM unit is know for CDISC Unit <font color= \"blue\">" + value.toString() + "</font></html>";
							JOptionPane.showMessageDialog(new JFrame(), message);
						} else if (ucumUnit != null) {
							String message = "<html>The corresponding UCUM notation for CDISC Unit <font color=\"green\">" + value.toString() + "</font> is:" + "<br/><center><span style='color:red;"
									+ "font-size:1.5em;'>" + ucumUnit + "</span></center></html>";
							JOptionPane.showMessageDialog(new JFrame(), message);
						}
					}
				});
			} else if (value.toString().startsWith(options.getEmbeddedImageDisplayString())) {
				JMenuItem showImageItem = new JMenuItem("Display Image");
				popupMenu.add(showImageItem);
				showImageItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Object value stored is an image, so display the image
						String imageID = value.toString().substring(6);
						File[] tempFiles;
						File imageFileToDisplay = null;

						// A relative path, resolved against the process working directory.
						File tempFolder = new File("temp");
						if (tempFolder.exists() == false) {
							String message = "The folder 'temp' with images does not exist!";
							JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
						} else {
							if (tempFolder.isDirectory()) {
								tempFiles = tempFolder.listFiles();

								// See if we can find file with the right ID
								for (File f : tempFiles) {
									// The first match in listFiles order is used, and that order
									// is not defined when several extensions share one ID.
									if (f.getName().startsWith(imageID + ".")) {
										imageFileToDisplay = f;
										break;
									}
								}
							} else {
								String message = "No folder 'temp' with images could be found!";
								JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
							}
						}

						if (imageFileToDisplay != null) {
							// Found file to display, so create the panel
							// in which the image must be displayed and
							// width and height
							JPanel panel = new JPanel();
							panel.setBackground(Color.CYAN);
							ImageIcon icon = new ImageIcon(imageFileToDisplay
									.getAbsolutePath());
							JLabel label = new JLabel();
							label.setIcon(icon);
							panel.add(label);
							// A new frame per click, sized by pack to the image.
							JFrame f = new JFrame();
							f.add(label);
							f.setTitle(imageFileToDisplay.getName());
							f.pack();
							f.setVisible(true);
						} else {
							String message = "No file with ID " + imageID
									+ " could be found!";
							JOptionPane.showMessageDialog(new JFrame(), message,
									"Warning",
									JOptionPane.WARNING_MESSAGE);
						}
					}
				});

				// Add menu item for opening image in desktop application
				JMenuItem showImageItemInBrowser = new JMenuItem(
						"Display Image on Desktop");
				showImageItemInBrowser
						.setToolTipText("<html>Display Image in your favorite desktop application,<br/>with the advantage it can be enlarged.</html>");
				popupMenu.add(showImageItemInBrowser);
				showImageItemInBrowser.addActionListener(new ActionListener() {
					// Repeats the same temp-folder search, then hands the file URI to the system's
					// default application. When no file is found or Desktop is unsupported,
					// nothing is shown.
					public void actionPerformed(ActionEvent e) {
						// Object value stored is an image, so display the image
						String imageID = value.toString().substring(6);
						File[] tempFiles;
						File imageFileToDisplay = null;

						File tempFolder = new File("temp");
						if (tempFolder.exists() == false) {
							String message = "The folder 'temp' with images does not exist!";
							JOptionPane.showMessageDialog(new JFrame(),
									message, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							if (tempFolder.isDirectory()) {
								tempFiles = tempFolder.listFiles();

								// See if we can find file with the right ID
								for (File f : tempFiles) {
									if (f.getName().startsWith(imageID + ".")) {
										imageFileToDisplay = f;
										break;
									}
								}
							} else {
								String message = "No folder 'temp' with images could be found!";
								JOptionPane.showMessageDialog(new JFrame(),
										message, "Error",
										JOptionPane.ERROR_MESSAGE);
							}
						}

						if (imageFileToDisplay != null
								&& Desktop.isDesktopSupported()) {
							Desktop desktop = Desktop.getDesktop();
							try {
								URI uri = imageFileToDisplay.toURI();
								desktop.browse(uri);
							} catch (Exception ex) {
								ex.printStackTrace();
								JOptionPane.showMessageDialog(new JFrame(), "The image could not be displayed on the desktop: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});

			} else if (value.toString().trim().startsWith("http://")
					|| value.toString().trim().startsWith("https://")
					|| value.getSdtmVariableDefinition().getDataType().equals("URI")) {

				JMenuItem showMovieOnDesktop = new JMenuItem("Display movie on Desktop");
				showMovieOnDesktop.setToolTipText("<html>Display Image in your favorite desktop application</html>");
				popupMenu.add(showMovieOnDesktop);
				showMovieOnDesktop.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Desktop.isDesktopSupported()) {
							Desktop desktop = Desktop.getDesktop();
							try {
								// The trimmed cell text must be a valid URI; parse or browse
								// failures are only printed to standard error.
								URI uri = new URI(value.toString().trim());
								desktop.browse(uri);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
			} else if (value.toString().startsWith(options.getEmbeddedJSONObjectDisplayString())) {
				JMenuItem showJSONOnDesktop = new JMenuItem("Display EHR as JSON on Desktop");
				popupMenu.add(showJSONOnDesktop);
				// Retrieve the filename and filepath
				final String fileName = value.toString().substring(options.getEmbeddedJSONObjectDisplayString().length()).trim();
				final File jsonFile = new File("temp/" + fileName);
				final String jsonFilePath = jsonFile.getAbsolutePath().replace("\\", "/");

				showJSONOnDesktop.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Desktop.isDesktopSupported()) {
							Desktop desktop = Desktop.getDesktop();
							try {
								URI uri = jsonFile.toURI();
								// Opens the JSON file with the system application registered for
								// it; failures are only printed.
								desktop.browse(uri);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});

				// Menu item for displaying narrative HTML text
				JMenuItem showFHIRNarrative = new JMenuItem("Display EHR narrative");
				popupMenu.add(showFHIRNarrative);
				showFHIRNarrative.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Retrieve narrative object from JSON file
						FHIRJSONNarrativeExtractor extractor = new FHIRJSONNarrativeExtractor(jsonFile);
						String narrative = extractor.extractNarrative();

						// Now display the HTML narrative
						HtmlViewer viewer = new HtmlViewer();
						JEditorPane htmlPane = viewer.showHTML(narrative);
						JScrollPane sp = new JScrollPane(htmlPane);
						JOptionPane.showMessageDialog(new JFrame(), sp, "Narrative " + fileName, JOptionPane.INFORMATION_MESSAGE);

					}
				});
			}
			// Shown at the mouse position, relative to the table.
			popupMenu.show(table, me.getX(), me.getY());
		}
	}

	/**
	 * Table header clicked (right mouse button), so select the whole column
	 * 
	 * @param me
	 */
	private void tableHeaderMouseClicked(MouseEvent me, JTable table) {
		// Right-clicking a header selects every row of that one column. A point outside the
		// columns (index -1) or an empty table leaves the selection unchanged.
		if (SwingUtilities.isRightMouseButton(me)) {
			// Select this column
			int index = table.columnAtPoint(me.getPoint());
			if (index >= 0 && table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, table.getRowCount() - 1);
				table.setColumnSelectionInterval(index, index);
			}
		}
	}

	/**
	 * Show CDISC definitionn
	 * 
	 * @param title
	 * @param nciCode
	 */
	private void showCDISCDefinition(String nciCode, String text, String title) {
		// Builds a styled, read-only text window titled with the test code. Each call opens a new
		// 300 by 300 frame.
		JFrame frame = new JFrame(title);
		StyleContext context = new StyleContext();
		StyledDocument document = new DefaultStyledDocument(context);

		// The default style of a fresh StyleContext is changed in place, so these settings don't
		// reach other windows; the same style object is then recoloured between inserts.
		Style style = context.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(style, 14);
		StyleConstants.setSpaceAbove(style, 4);
		StyleConstants.setSpaceBelow(style, 4);

		String cdiscDefTitle = "CDISC Definition:\n\n";
		String noCDISCDefinition = "No CDISC Definition found";
		String nciCodeLine = "\n\nNCI Code: ";

		// Red applies to the heading or, when no definition exists, to the no-definition text,
		// since black is set only after the heading is inserted.
		StyleConstants.setForeground(style, Color.red);
		try {
			// A definition that is null or only whitespace counts as missing. The NCI code line
			// follows the definition in black, but only when the code is non-empty.
			if (text != null && text.trim().length() > 0) {
				document.insertString(document.getLength(), cdiscDefTitle, style);
				StyleConstants.setForeground(style, Color.black);
				document.insertString(document.getLength(), text, style);

				if (nciCode != null && nciCode.length() > 0) {
					document.insertString(document.getLength(), nciCodeLine + nciCode, style);
				}
			} else {
				document.insertString(document.getLength(), noCDISCDefinition, style);
			}
		} catch (BadLocationException badLocationException) {
			// The exception's details are not logged, and the window still opens with whatever
			// text was inserted.
			logger.error("When showing CDISC Definition");
		}

		JTextPane textPane = new JTextPane(document);
		textPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textPane);
		frame.add(scrollPane, BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setVisible(true);
	}
}
