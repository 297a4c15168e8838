package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.webservices.XQueryRulesUpdateWebservice;
import com.calritro.smartsubmissiondatasetviewer.xqueryvalidation.XQueryForValidation;
import com.calritro.smartsubmissiondatasetviewer.xqueryvalidation.XQueryXMLFileHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This dialog/panel is used to:
 * <ul>
 * <li>Show the rules available, of different categories (tabs)</li>
 * <li>Show the details of the rules (hovering).</li>
 * <li>Shows the XQuery program for a rule</li>
 * <li>Search for rules</li>
 * <li>Updates the rules when a newer version is available from the rules update webservice</li>
 * </ul>
 */
public class XQueryRulesSelector extends JTabbedPane {

	private OptionsProperties props;
	/**
	 * For each tab t, xqueryVectorVector[t] and checkBoxesVector[t] are parallel: checkbox i shows
	 * rule i. Selection, search, scrolling and updating all rely on this.
	 */
	private Vector<Vector<XQueryForValidation>> xqueryVectorVector;
	private Vector<File> xqueryFilesVector;
	private Vector<String> xqueryTitlesVector;
	private Vector<String> xqueryTabTitleVector;
	private int tooltiptextSplitThreshold; //maximum line length of the rule description in the checkbox tooltiptext
	private Vector<JCheckBox[]> checkBoxesVector; //for each tab the checkboxes of all rules
	private Vector<JCheckBox> updateRulesCheckBoxesVector;
	private Color requiresDomainOrDatasetColor;
	private Color foundCheckBoxColor;
	private ImageIcon clockIcon;
	/**
	 * This index is shared by all tabs, so after a tab switch it may point past the end of the new
	 * tab's list.
	 */
	private int currentlyViewedCheckBox; //For the search function
	private SimpleDateFormat isoDateFormat;
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Creates a new XQueryRulesSelector object
	 */
	public XQueryRulesSelector() {
		super();
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method getXqueryValidationVector() is undefined for the type OptionsProperties\n"
				+ "\tThe method getXqueryFilesVector() is undefined for the type OptionsProperties\n"
				+ "\tThe method getXqueryTitlesVector() is undefined for the type OptionsProperties\n"
				+ "\tThe method getXqueryTabTitleVector() is undefined for the type OptionsProperties\n");


	}

	/**
	 * This method sets the checkbox (label/details .)
	 * 
	 * @param cb
	 * @param xq
	 */
	public void setXQueryCheckBoxDetails(JCheckBox cb,XQueryForValidation xq) {
		String checkBoxText=xq.getId()+" - "+xq.getRuleShortDescription();
		cb.setText(checkBoxText);
		if (xq.isTimeIntensive()) {
			// HTML is needed to place the clock image next to the text. Other rules keep the
			// plain-text label.
			String iconCheckBoxText="<html><table cellpadding=0><tr><td><img src=file:icons/clock.png/></td><td width=3><td>"+checkBoxText+"</td></tr></table></html>";
			cb.setText(iconCheckBoxText);
		}

		String ttt="<html>";
		ttt+="Rule: "+xq.getId()+"<br/>";
		ttt+="Domains: "+xq.getDomainList()+"<br/>";
		// Blank IG version lists are left out. getIgVersionsList must not return null here.
		if (xq.getIgVersionsList().trim().length()>0) ttt+="IG Versions: "+xq.getIgVersionsList()+"<br/>";
		if (xq.isRequiresDomainOrDataset()) ttt+="[<font color=\"blue\">only loaded dataset/domains will be treated</font>]<br/>";

		// Long descriptions are wrapped at tooltiptextSplitThreshold characters per line.
		ttt+="Description: "+formatToolTipText(xq.getRuleDescription())+"<br/>";
		ttt+="Last update: "+xq.getLastUpdate()+"<br/>";
		if (xq.getWebservice()!=null) ttt+="<font color=\"blue\">"+xq.getWebservice()+"</font><br/>";
		if (xq.isTimeIntensive()) ttt+="<font color=\"red\">Attention: time intensive rule!</font><br/>";
		ttt+="</html>";
		cb.setToolTipText(ttt);
	}

	/**
	 * If a rule has the option to test for all datasets *and* also for the loaded datasets,
	 * we'd rather select the loaded datasets one, because of performance reasons. <br/>
	 * So when a rule without the "-SD" suffix is selected and a "-SD" variant of it exists,
	 * the user is advised to select that variant instead.
	 * 
	 * @param e
	 */
	private void xqueryCheckBoxSelected(ActionEvent e) {
		if (!(e.getSource() instanceof JCheckBox)) return;
		JCheckBox cb=(JCheckBox)e.getSource();
		// Deselecting never triggers the advice; only selecting does.
		if (!cb.isSelected()) return; //if cb was just deselected, we leave it
		int selectedTabIndex=getSelectedIndex();
		if (selectedTabIndex<0) return;
		Vector<XQueryForValidation> xqueryVectorThisPanel=xqueryVectorVector.elementAt(selectedTabIndex);
		JCheckBox[] checkBoxesThisPanel=checkBoxesVector.elementAt(selectedTabIndex);
		int index=-1;
		for (int i=0; i<checkBoxesThisPanel.length; i++) {
			if (checkBoxesThisPanel[i]==cb) {
				index=i;
				break;
			}
		}
		if (index<0) return;
		XQueryForValidation xq=xqueryVectorThisPanel.elementAt(index);
		if (xq.getId().endsWith("-SD")) return; //yes, select this, all is fine

		String id=xq.getId();
		String idNew=id+"-SD";
		// The search for the "-SD" twin covers this tab only. The message is advice only and
		// leaves the selection unchanged.
		for (int i=0; i<xqueryVectorThisPanel.size(); i++) {
			if (i==index) continue;
			if (xqueryVectorThisPanel.elementAt(i).getId().equals(idNew)) {
				String message="<html>You selected a rule that would normally be executed on <font color=\"blue\">all</font> datasets in your submission<br/>"
						+"(so not only the loaded ones).<br/>"
						+"As execution of this rule on all the datasets is rather time intensive,<br/>"
						+"you may want to select rule <font color=\"red\">"+idNew+"</font> instead,<br/>"
						+"which is the same rule, but then only applied to the loaded datasets.<br/>"
						+"Doing so will save you a good amount of time, but will not validate datasets that are not loaded."
						+"</html>";
				JOptionPane.showMessageDialog(new JFrame(),message);
				return;
			}
		}
	}

	/**
	 * Deselects all checkbox on the current tab
	 * 
	 * @param selectedTabIndex
	 */
	private void selectNoneButtonActionPerformed(int selectedTabIndex) {
		JCheckBox[] checkBoxesThisPanel=checkBoxesVector.elementAt(selectedTabIndex);
		for (int i=0; i<checkBoxesThisPanel.length; i++) {
			checkBoxesThisPanel[i].setSelected(false);
			// The rule's active flag is kept in step with its checkbox. Every bulk selection below
			// updates both.
			xqueryVectorVector.elementAt(selectedTabIndex).get(i).setActive(false);
		}
	}

	/**
	 * Selects all checkboxes on the current tab, after asking whether the rules for all datasets
	 * or the rules for the loaded datasets only ("-SD" rule IDs) are wanted.<br/>
	 * Of a rule that exists in both variants, only the chosen variant gets selected.
	 *
	 * @param selectedTabIndex
	 */
	private void selectAllButtonActionPerformed(int selectedTabIndex) {
		JCheckBox[] checkBoxesThisPanel=checkBoxesVector.elementAt(selectedTabIndex);
		Vector<XQueryForValidation> xqueryVectorThisPanel=xqueryVectorVector.elementAt(selectedTabIndex);
		JPanel selectAllChoicesPanel=new JPanel();
		selectAllChoicesPanel.setLayout(new GridLayout(0,1));
		JLabel selectAllChoicesLabel=new JLabel();
		selectAllChoicesLabel.setText("<html><font color=\"blue\">Select:</font></html>");
		String allInSubmissionText="<html>All rules for all datasets<br/>in the submission set</html>";
		JRadioButton allInSubmissionRadioButton=new JRadioButton(allInSubmissionText);
		allInSubmissionRadioButton.setSelected(true);
		String onlyLoadedDatasetsText="<html>All rules applicable to the loaded datasets<br/>(where possible)</html>";
		JRadioButton onlyLoadedDatasetsRadioButton=new JRadioButton(onlyLoadedDatasetsText);
		ButtonGroup bg=new ButtonGroup();
		bg.add(allInSubmissionRadioButton);
		bg.add(onlyLoadedDatasetsRadioButton);
		selectAllChoicesPanel.add(selectAllChoicesLabel);
		selectAllChoicesPanel.add(allInSubmissionRadioButton);
		selectAllChoicesPanel.add(onlyLoadedDatasetsRadioButton);
		// The dialog blocks until it is closed, and the radio buttons are read afterwards. Closing
		// it in any way still selects, with "all datasets" as the default.
		JOptionPane.showMessageDialog(new JFrame(), selectAllChoicesPanel);
		for (int i=0; i<checkBoxesThisPanel.length; i++) {
			JCheckBox cb=checkBoxesThisPanel[i];
			XQueryForValidation xq=xqueryVectorThisPanel.elementAt(i);
			if (allInSubmissionRadioButton.isSelected()) {
				if (xq.getId().contains("-SD")) {
					// Only the first "-SD" is removed: "AB-SD-12" becomes "AB-12" and "AB12-SD"
					// becomes "AB12".
					String sameRuleForAllInSubmissionId=xq.getId().replaceFirst("-SD","");
					boolean sameRuleForAllInSubmission=false;
					for (XQueryForValidation xq2: xqueryVectorThisPanel) {
						if (xq2.getId().equals(sameRuleForAllInSubmissionId)) {
							sameRuleForAllInSubmission=true;
							break;
						}
					}
					// A "-SD" rule is selected only when it has no all-datasets twin in this tab,
					// so of each pair exactly one variant ends up selected.
					cb.setSelected(!sameRuleForAllInSubmission);
					xqueryVectorVector.elementAt(selectedTabIndex).get(i).setActive(!sameRuleForAllInSubmission);
				} else {
					cb.setSelected(true);
					xqueryVectorVector.elementAt(selectedTabIndex).get(i).setActive(true);
				}
			} else if (onlyLoadedDatasetsRadioButton.isSelected()) {
				if (!xq.getId().contains("-SD")) {
					String sameRuleForSingleDatasetsId=xq.getId()+"-SD";
					String sameRuleForSingleDatasetsInfixId=sameRuleForSingleDatasetsId;
					// Both the suffix form and "-SD" after the first hyphen are looked up, so "AB-12"
					// matches "AB-12-SD" or "AB-SD-12". An ID without a hyphen, such as "AB12", is looked up as "AB12-SD".
					if (xq.getId().contains("-")) sameRuleForSingleDatasetsInfixId=xq.getId().replaceFirst("-", "-SD-");
					boolean sameRuleForSingleDatasets=false;
					for (XQueryForValidation xq2: xqueryVectorThisPanel) {
						if (xq2.getId().equals(sameRuleForSingleDatasetsId) || xq2.getId().equals(sameRuleForSingleDatasetsInfixId)) {
							sameRuleForSingleDatasets=true;
							break;
						}
					}
					cb.setSelected(!sameRuleForSingleDatasets);
					xqueryVectorVector.elementAt(selectedTabIndex).get(i).setActive(!sameRuleForSingleDatasets);
				} else {
					cb.setSelected(true);
					xqueryVectorVector.elementAt(selectedTabIndex).get(i).setActive(true);
				}
			} else {
				cb.setSelected(true);
				xqueryVectorVector.elementAt(selectedTabIndex).get(i).setActive(true);
			}
		}
	}

	/**
	 * When the tab changes, scroll to the first selected one (if applicable).<br/>
	 */
	private void tabChanged() {
		int selectedTab=getSelectedIndex();
		scrollToFirstSelectedChechBox(selectedTab);
	}

	/**
	 * Scrolls to the first selected checkbox of the given tab (if applicable).<br/>
	 */
	private void scrollToFirstSelectedChechBox(int selectedTab) {
		JCheckBox[] checkBoxes=checkBoxesVector.elementAt(selectedTab);
		int firstSelectedCheckBox=-1;
		for (int i=0; i<checkBoxes.length; i++) {
			if (checkBoxes[i].isSelected()) {
				firstSelectedCheckBox=i;
				break;
			}
		}
		if (firstSelectedCheckBox>-1) {
			scrollToCheckBox(firstSelectedCheckBox);
		}
	}

	/**
	 * Shows the current implementations of the rules selected, one tab per rule.
	 */
	private void displayRulesButtonActionPerformed() {
		Vector<XQueryForValidation> selectedXQueries=new Vector<XQueryForValidation>();
		// Tabs are added in selector order, then in rule order within each tab.
		for (int i=0; i<checkBoxesVector.size(); i++) { //for each tab in the rule selector
			JCheckBox[] checkboxes=checkBoxesVector.elementAt(i);
			for (int j=0; j<checkboxes.length; j++) { //for each rule checkbox in the tab
				JCheckBox ch=checkboxes[j];
				if (ch.isSelected()) {
					XQueryForValidation xq=xqueryVectorVector.elementAt(i).elementAt(j);
					selectedXQueries.add(xq);
				}
			}
		}

		JTabbedPane tp=new JTabbedPane();
		// With no rule selected, an empty tabbed pane is shown.
		for (int i=0; i<selectedXQueries.size(); i++) {
			RSyntaxTextArea ta=new RSyntaxTextArea();
			logger.debug("RSyntaxTextArea ta = "+ta);
			ta.setSyntaxEditingStyle("text/xquery");
			ta.setCodeFoldingEnabled(false);
			ta.setEditable(false);
			RTextScrollPane sp = new RTextScrollPane(ta);
			XQueryForValidation xq=selectedXQueries.elementAt(i);
			ta.setText(xq.getXQueryString());
			// This puts the caret back at the start, so each tab opens at the top of the script.
			ta.setCaretPosition(0);
			tp.addTab(xq.getId(), sp);
		}
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog fills the screen minus margins. On a 1920x1080 screen it is 1820x880.
		tp.setPreferredSize(new Dimension(screenSize.width-100, screenSize.height-200));
		JOptionPane.showMessageDialog(new JFrame(), tp, "Rule implementations", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Checks each checkbox from the top in the current tab, and finds the first one that matches the search.<br/>
	 * 
	 * @param searchText
	 */
	private void fromTopButtonActionPerformed(String searchText) {
		if (searchText==null) return;
		if (searchText.trim().length()<1) return;
		JCheckBox searchedForCheckBox=null;
		int selectedTabIndex=getSelectedIndex();
		if (selectedTabIndex<0) return;
		Vector<XQueryForValidation> xqueryVectorThisPanel=xqueryVectorVector.elementAt(selectedTabIndex);
		searchText=searchText.trim().toUpperCase();
		JCheckBox[] checkBoxesThisPanel=checkBoxesVector.elementAt(selectedTabIndex);
		for (JCheckBox cb:checkBoxesThisPanel) {
			// Highlights from an earlier search are cleared before the new hits are marked.
			cb.setBackground(null); //we first reset the background of all checkboxes
		}
		int numHits=0;
		for (int i=0; i<xqueryVectorThisPanel.size(); i++) { 
			XQueryForValidation xq = xqueryVectorThisPanel.elementAt(i);
			//We check for the search text in the Rule Description and the rule ID only
			if (xq.getRuleDescription().toUpperCase().contains(searchText) || xq.getId().startsWith(searchText)) { 
				numHits++;
				searchedForCheckBox=checkBoxesVector.elementAt(selectedTabIndex)[i];
				searchedForCheckBox.setBackground(foundCheckBoxColor); //indicate the found checkbox
				if (numHits==1) { //We make sure the first found checkbox is visible
					scrollToCheckBox(i);
					currentlyViewedCheckBox=i;
				}
			}
		}
	}

	/**
	 * Checks the next checkbox (which should contain a match)<br/>
	 * 
	 * @param searchText
	 */
	private void nextButtonActionPerformed(String searchText) {
		if (searchText==null) return;
		if (searchText.trim().length()<1) return;
		JCheckBox searchedForCheckBox=null;
		int selectedTabIndex=getSelectedIndex();
		if (selectedTabIndex<0) return;
		Vector<XQueryForValidation> xqueryVectorThisPanel=xqueryVectorVector.elementAt(selectedTabIndex);
		// Unlike the from-top search, the text is not trimmed here, so leading or trailing spaces
		// take part in the match.
		searchText=searchText.toUpperCase();
		JCheckBox[] checkBoxesThisPanel=checkBoxesVector.elementAt(selectedTabIndex);
		int numHits=0;
		if (currentlyViewedCheckBox>=xqueryVectorThisPanel.size()) return; //just in case...
		// All later hits get highlighted, and earlier highlights are not reset. The current
		// position moves to the first later hit, or stays put when there is none.
		for (int i=currentlyViewedCheckBox+1; i<xqueryVectorThisPanel.size(); i++) { //we examine the rest of the checkboxes
			XQueryForValidation xq=xqueryVectorThisPanel.elementAt(i);
			//We check for the search text in the Rule Description and the rule ID only
			if (xq.getRuleDescription().toUpperCase().contains(searchText) || xq.getId().startsWith(searchText)) { 
				numHits++;
				searchedForCheckBox=checkBoxesVector.elementAt(selectedTabIndex)[i]; 
				searchedForCheckBox.setBackground(foundCheckBoxColor);
				if (numHits==1) { //We make sure the first checkbox is always visible
					scrollToCheckBox(i);
					currentlyViewedCheckBox=i;
				}
			}
		}
	}

	/**
	 * Checks the previous checkbox (which should contain a match)<br/>
	 * 
	 * @param searchText
	 */
	private void previousButtonActionPerformed(String searchText) {
		// At the first checkbox there is nothing earlier to search.
		if (currentlyViewedCheckBox<=0) return;
		if (searchText==null) return;
		if (searchText.trim().length()<1) return;
		JCheckBox searchedForCheckBox=null;
		int selectedTabIndex=getSelectedIndex();
		if (selectedTabIndex<0) return;
		Vector<XQueryForValidation> xqueryVectorThisPanel=xqueryVectorVector.elementAt(selectedTabIndex);
		searchText=searchText.toUpperCase();
		JCheckBox[] checkBoxesThisPanel=checkBoxesVector.elementAt(selectedTabIndex);
		int numHits=0;
		for (int i=Math.min(currentlyViewedCheckBox, xqueryVectorThisPanel.size())-1; i>=0; i--) { //we examine the previous/top of the checkboxes
			XQueryForValidation xq=xqueryVectorThisPanel.elementAt(i);
			//We check for the search text in the Rule Description and the rule ID only
			if (xq.getRuleDescription().toUpperCase().contains(searchText) || xq.getId().startsWith(searchText)) { 
				numHits++;
				searchedForCheckBox=checkBoxesVector.elementAt(selectedTabIndex)[i]; 
				searchedForCheckBox.setBackground(foundCheckBoxColor);
				if (numHits==1) { //We make sure the first checkbox is always visible
					scrollToCheckBox(i);
					currentlyViewedCheckBox=i;
				}
			}
		}
	}

	/**
	 * Scrolls so that the selected checkbox (index) is made visible.<br/>
	 *
	 * @param index
	 */
	private void scrollToCheckBox(int index) {
		// This expects the tab component to be a JPanel whose first child is a JScrollPane. The
		// scroll pane's view must be a JPanel whose children are the checkboxes in rule order.
		JPanel thisPanel=(JPanel)getSelectedComponent();
		if (thisPanel.getComponent(0) instanceof JScrollPane) {
			JScrollPane thisScrollPane=(JScrollPane)thisPanel.getComponent(0);
			JViewport viewport=thisScrollPane.getViewport();
			Component[] components=viewport.getComponents();
			if (components!=null) {
				if (components.length>0) {
					if (components[0] instanceof JPanel) {
						JPanel p=(JPanel)components[0];
						if (p.getComponent(index) instanceof JCheckBox) {
							int x=p.getComponent(index).getX();
							int y=p.getComponent(index).getY();
							// A y of 0 for a later row means the panel has no layout positions
							// yet. In that case 25 px per row is used as an estimate, so index 8
							// scrolls to 200.
							if (y==0) y=index*25;
							thisScrollPane.getVerticalScrollBar().setValue(y);
						}
					}
				}
			}
		}
	}

	/**
	 * The rule details are shown as a tooltip for checkboxes for each rule  <br/>
	 * This method splits lines that would be too long.<br/>
	 *
	 * @param ttt
	 * @return
	 */
	private String formatToolTipText(String ttt) {
		// A text of exactly the threshold length also passes through unchanged, because the loop
		// below requires it to be longer.
		if (ttt.length()<tooltiptextSplitThreshold) return ttt;
		String newToolTipText="";
		while (ttt.length()>tooltiptextSplitThreshold) {
			int splitIndex=-1;
			for (int i=tooltiptextSplitThreshold; i>=0; i--) {
				char c=ttt.charAt(i);
				if (c==' ') {
					splitIndex=i;
					break;
				}
			}
			// When no space lies within the first threshold+1 characters, the text is cut at the
			// threshold itself, and Math.max keeps the cut at least one character long so the loop
			// always shrinks the text. Example with threshold 10: "alpha beta gamma delta" becomes
			// "alpha beta<br/> gamma<br/> delta". The space at a cut stays at the start of the
			// next line.
			if (splitIndex<=0) splitIndex=Math.max(1, tooltiptextSplitThreshold); //no usable space: split inside the word
			if (splitIndex>-1) {
				newToolTipText+=ttt.substring(0,splitIndex)+"<br/>";
				ttt=ttt.substring(splitIndex);
			}
		}
		newToolTipText+=ttt;
		return newToolTipText;
	}

	/**
	 * Asks the user for a date to get rules updated since that date, lets the user select the updates
	 * to take over, replaces them in the given rules and optionally writes the rules file.<br/>
	 */
	public void updateRulesButtonActionPerformed(Vector<XQueryForValidation> xqueryVector, File xqueryFile) {
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
		String nowAsISO=df.format(new Date());
		String earliestDate=nowAsISO.substring(0,10);
		int earliestDataInt=29990101;
		int latestDateInt=19900101;
		String originator=null;
		String standard=null;
		try {
			// The earliest bound starts at today, so the earliest date offered is never later than
			// today. The latest bound starts at 19900101.
			earliestDataInt=new Integer(earliestDate.replaceAll("-", ""));
		} catch (Exception e) {
			logger.error("Cannot create a date from string = "+earliestDate);
		}
		for (XQueryForValidation xq: xqueryVector) { //we check for earliest and latest date
			String lastUpdate=xq.getLastUpdate();
			// Originator and standard are overwritten on every pass, so the values of the last
			// rule are the ones sent to the service. With an empty vector both stay null.
			originator=xq.getOriginator();
			standard=xq.getStandard();
			try {
				// "yyyy-MM-dd" becomes the integer yyyyMMdd, so later days compare as larger
				// numbers. An entry that is not digits once the hyphens are removed is logged and
				// skipped.
				int lastUpdateInt=new Integer(lastUpdate.replaceAll("-", ""));
				if (lastUpdateInt<earliestDataInt) earliestDataInt=lastUpdateInt;
				if (lastUpdateInt>latestDateInt) latestDateInt=lastUpdateInt;
			} catch (Exception e) {
				logger.error("Cannot create a date from string = "+lastUpdate);
			}
		}
		String earliestDateString=new Integer(earliestDataInt).toString();
		// The ISO form is rebuilt by slicing the integer, which assumes exactly 8 digits (4 for
		// year, 2 for month, 2 for day).
		String earliestDataISOString=earliestDateString.substring(0, 4)+"-"+earliestDateString.substring(4, 6)+"-"+earliestDateString.substring(6);
		String latestDateString=new Integer(latestDateInt).toString();
		String latestDateISOString=latestDateString.substring(0, 4)+"-"+latestDateString.substring(4, 6)+"-"+latestDateString.substring(6);

		// This is null when the dialog is cancelled or no date was picked, and then nothing is
		// updated.
		String updateSinceDate=getUpdateSinceDate(earliestDataISOString,latestDateISOString);
		if (updateSinceDate==null) return;
		XQueryRulesUpdateWebservice service=new XQueryRulesUpdateWebservice();
		
		String xmlUpdates=service.getUpdatedRulesSince(originator,standard,updateSinceDate);
		
		// A null response is treated as "no updates".
		if (xmlUpdates==null) {
			String message="<html>There are no rule updates since <font color=\"blue\">"+updateSinceDate+"</font></html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		Vector<XQueryForValidation> updatedXQueryRulesVector=getXQueryVector(xmlUpdates);
		if (updatedXQueryRulesVector==null) {
			JOptionPane.showMessageDialog(null, "The rule updates could not be read");
			return;
		}
		logger.debug("parsed = "+updatedXQueryRulesVector.size()+" updated rules");
		if (updatedXQueryRulesVector.size()==0) {
			String message="<html>There are no rule updates since <font color=\"blue\">"+updateSinceDate+"</font></html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}
		Vector<XQueryForValidation> newUpdatedXQueryRulesVector=new Vector<XQueryForValidation>();
		// Only updates for IDs that already exist locally are kept, and only when their lastUpdate
		// is strictly later. Rules unknown locally and updates with an equal date are dropped. The
		// first local rule with the same ID decides, and the labeled continue moves on to the next
		// update.
		nextNewRule: for (XQueryForValidation newxq: updatedXQueryRulesVector) {
			for (XQueryForValidation oldxq: xqueryVector) {
				if (newxq.getId().equals(oldxq.getId())) {
					String oldLastUpdate=oldxq.getLastUpdate();
					String newLastUpdate=newxq.getLastUpdate();
					try {
						Integer oldLastUpdateInt=new Integer(oldLastUpdate.replaceAll("-", ""));
						Integer newLastUpdateInt=new Integer(newLastUpdate.replaceAll("-", ""));
						if (newLastUpdateInt>oldLastUpdateInt) newUpdatedXQueryRulesVector.add(newxq);
					} catch (Exception e) {
						logger.error("Error comparing last update dates = "+oldLastUpdate+" and "+newLastUpdate);
					}
					continue nextNewRule;
				}
			}
		}
		updatedXQueryRulesVector=newUpdatedXQueryRulesVector;
		if (updatedXQueryRulesVector.size()==0) {
			String message="<html>There are no rule updates since <font color=\"blue\">"+updateSinceDate+"</font></html>";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return;
		}

		// This is kept as a field because the select-all and select-none listeners read it when
		// clicked. Index i matches updatedXQueryRulesVector index i.
		updateRulesCheckBoxesVector=new Vector<JCheckBox>();
		for (int i=0; i<updatedXQueryRulesVector.size(); i++) {
			XQueryForValidation xq=updatedXQueryRulesVector.elementAt(i);
			JCheckBox cb=new JCheckBox(xq.getId()+" - last update: "+xq.getLastUpdate()+": "+xq.getRuleDescription());
			String tooltiptext="<html>"+xq.getRuleShortDescription()+":<br/>"+xq.getRuleDescription()+"<br/>"
					+"Originator: "+xq.getOriginator()+"<br/>"
					+"Standard: "+xq.getStandard()+"<br/>"
					+"Domains/Datasets: "+xq.getDomains()+"</html>";
			cb.setToolTipText(tooltiptext);
			updateRulesCheckBoxesVector.add(cb);
		}
		JPanel updateRulesCheckBoxesPanel=new JPanel();
		updateRulesCheckBoxesPanel.setLayout(new GridLayout(updateRulesCheckBoxesVector.size(),  1));
		for (JCheckBox cb: updateRulesCheckBoxesVector) {
			updateRulesCheckBoxesPanel.add(cb);
		}
		JScrollPane sp=new JScrollPane(updateRulesCheckBoxesPanel);
		sp.getVerticalScrollBar().setUnitIncrement(16); //to make the scrolling faster
		// The height is 50 px plus 25 px per rule, capped at 500. For example, 4 rules give 150,
		// and 18 or more give 500.
		int scrollPaneHeight=50+updateRulesCheckBoxesVector.size()*25;
		if (scrollPaneHeight>500) scrollPaneHeight=500;
		sp.setPreferredSize(new Dimension(800, scrollPaneHeight));
		JButton selectAllButton=new JButton("Select all");
		JButton selectNoneButton=new JButton("Select none");
		selectAllButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				for (JCheckBox cb: updateRulesCheckBoxesVector) cb.setSelected(true);
			}
		});
		selectNoneButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				for (JCheckBox cb: updateRulesCheckBoxesVector) cb.setSelected(false);
			}
		});
		
		
		JPanel mainPanel=new JPanel(); 
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.insets=new Insets(5,5,5,5); //margin top, left, bottom, right
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridwidth=2;
		JLabel label=new JLabel("Select the rules to be updated");
		label.setForeground(Color.blue);
		mainPanel.add(label, gbc);
		gbc.gridx=0;
		gbc.gridy++;
		gbc.gridwidth=1;
		mainPanel.add(selectAllButton, gbc);
		gbc.gridx++;
		mainPanel.add(selectNoneButton, gbc);
		gbc.gridx=0;
		gbc.gridy++;
		gbc.gridwidth=2;
		mainPanel.add(sp, gbc);

		// OK and closing the dialog both continue. With nothing ticked, the counter stays 0.
		JOptionPane.showMessageDialog(new JFrame(), mainPanel); //if OK, we continue with updating rules

		int counter=0;
		int selectedTabIndex=getSelectedIndex();
		if (selectedTabIndex<0) return;
		// This assumes xqueryVector is the rule list of the currently selected tab, in the same
		// order as its checkboxes. Position j is used for both.
		JCheckBox[] currentTabCheckBoxes=checkBoxesVector.elementAt(getSelectedIndex());
		
		for (int i=0; i<updatedXQueryRulesVector.size(); i++) {
			JCheckBox cb=updateRulesCheckBoxesVector.elementAt(i);
			if (cb.isSelected()) {
				XQueryForValidation xqNew=updatedXQueryRulesVector.elementAt(i);
				for (int j=0; j<xqueryVector.size(); j++) {
					XQueryForValidation xq=xqueryVector.elementAt(j);
					if (xq.getId().equals(xqNew.getId())) {
						// The rule is replaced in place, at the same position, so its checkbox
						// index still matches.
						xqueryVector.setElementAt(xqNew,j);
						setXQueryCheckBoxDetails(currentTabCheckBoxes[j], xqNew);
						currentTabCheckBoxes[j].updateUI();
						counter++;
					}
				}
			}
		}
		if (counter>0) {
			JOptionPane.showMessageDialog(new JFrame(), counter+" rules successfully updated");
			nowAsISO=getISODateTime(new Date());
			StringBuffer sb=new StringBuffer();
			sb.append("\n<sdsrules last-update=\""+nowAsISO+"\">\n");
			for (XQueryForValidation xq: xqueryVector) {
				sb.append(xq.toXML());
			}
			sb.append("\n</sdsrules>");
			logger.debug("now asking to update file = "+xqueryFile.getName());
			String updateFileFullPath=xqueryFile.getAbsolutePath();
			String oldFileName=xqueryFile.getName();
			oldFileName=oldFileName.replaceFirst("[.][^.]+$","");
			oldFileName="oldVersions/"+oldFileName;
			// Colons are removed because they are not allowed in Windows file names. "rules.xml"
			// becomes "oldVersions/rules_until_<timestamp without colons>.xml", and the regex
			// strips only the last extension.
			oldFileName+="_until_"+nowAsISO.replaceAll(":","")+".xml";
			String message="<html>Update the file '"+xqueryFile.getName()+"' on disk?<br/>"
					+"The original file will be renamed to:<br/><font color=\"blue\">"+oldFileName+"</font></html>";
			int option=JOptionPane.showConfirmDialog(new JFrame(), message, "Replace file?", JOptionPane.YES_NO_OPTION);
			if (option==JOptionPane.YES_OPTION) {
				File oldVersionFile=new File(xqueryFile.getParent()+"/"+oldFileName);
				String oldVersionFilePath=oldVersionFile.getAbsolutePath();
				logger.debug("trying to rename/copy file to = "+oldVersionFilePath);
				try {
					// A failed copy stops here, so the rules file is not rewritten without a copy.
					// FileOutputStream does not create the oldVersions directory, so it is made first.
					oldVersionFile.getParentFile().mkdirs();
					copyFileUsingStream(xqueryFile,oldVersionFile);
				} catch (IOException e) {
					logger.error("Cannot copy file = "+xqueryFile.getAbsolutePath()+" to = "+oldVersionFile.getAbsolutePath());
					JOptionPane.showMessageDialog(null, "Cannot copy the original file to: "+oldVersionFilePath+" - file not replaced");
					return;
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					// The built text is parsed back into a DOM before anything is written. If it
					// is not well-formed, the parse throws before the StreamResult opens the
					// target file, so the file on disk keeps its old content.
					Document doc = builder.parse(new InputSource(new java.io.StringReader(sb.toString())));
					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					DOMSource source = new DOMSource(doc);
					StreamResult result = new StreamResult(new File(updateFileFullPath)); 
					transformer.transform(source, result);
				} catch (SAXException | IOException | TransformerException | ParserConfigurationException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, "Cannot write the updated rules to: "+updateFileFullPath+" - the original file is in: "+oldVersionFilePath);
				}
			}
		} else {
			JOptionPane.showMessageDialog(new JFrame(), "No rules selected - nothing updated");
		}
	}

	/**
	 * Stream copy: read returns -1 at the end, which stops the loop. Both streams are closed in
	 * finally.
	 */
	private static void copyFileUsingStream(File source, File dest) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) os.write(buffer, 0, length);
		} finally {
			if (is != null) is.close();
			if (os != null) os.close();
		}
	}

	/**
	 * Formats a date as an ISO 8601 date-time string.
	 *
	 * @param date
	 * @return
	 */
	public String getISODateTime(Date date) {
		// XXX prints "Z" for UTC and an offset such as "+01:00" otherwise.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		return df.format(date);
	}

	/**
	 * Parses an XML String to an xqueryVector here
	 *
	 * @param xml
	 * @return
	 */
	public Vector<XQueryForValidation> getXQueryVector(String xml) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		XQueryXMLFileHandler handler=new XQueryXMLFileHandler();
		try {
			//the XML comes from a webservice: do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			parser.parse(new InputSource(new java.io.StringReader(xml)), handler);
			return handler.getXQueryStringVector();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// On any parse failure this returns null, not an empty vector.
		return null;
	}	

	/**
	 * Counts the selected rule checkboxes over all tabs.
	 */
	public int getXQueryRulesSelected() {
		int selectedCheckBoxes=0;
		for (JCheckBox[] checkBoxes: checkBoxesVector) {
			for (JCheckBox cb: checkBoxes) {
				if (cb.isSelected()) selectedCheckBoxes++;
			}
		}
		return selectedCheckBoxes;
	}
	/**
	 * Asks the user for the date since which rule updates are wanted.
	 *
	 * @param earliestDataISOString
	 * @param latestDateISOString 
	 * @return
	 */
	private String getUpdateSinceDate(String earliestDataISOString, String latestDateISOString) {
		String updateString=null;
		UtilDateModel datemodel=new UtilDateModel();
		Properties p=new Properties();
		p.put("text.today","Today");
		DateLabelFormatter formatter=new DateLabelFormatter();
		// The picker itself is never shown. Reading its model gets the date chosen in the
		// displayed panel, because both use the same date model.
		JDatePanelImpl datePanel=new JDatePanelImpl(datemodel, p);
		JDatePickerImpl datePicker=new JDatePickerImpl(datePanel, formatter);
		JButton latestUpdateDateButton=new JButton("Latest: "+latestDateISOString);
		JButton earliestUpdateDateButton=new JButton("Earliest: "+earliestDataISOString);
		latestUpdateDateButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				try {
					// The bound strings are captured here, so these buttons always set the dates
					// computed when the dialog was opened.
					datemodel.setValue(isoDateFormat.parse(latestDateISOString));
				} catch (ParseException e1) {
					logger.error("Date string = "+latestDateISOString+" cannot be parsed to a date");
				}
			}
		});
		earliestUpdateDateButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				try {
					datemodel.setValue(isoDateFormat.parse(earliestDataISOString));
				} catch (ParseException e1) {
					logger.error("Date string = "+earliestDataISOString+" cannot be parsed to a date");
				}
			}
		});
		JPanel mainPanel=new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.insets=new Insets(5,5,5,5); //margin top, left, bottom, right
		mainPanel.add(latestUpdateDateButton, gbc);
		gbc.gridy++;
		mainPanel.add(earliestUpdateDateButton, gbc);
		gbc.gridy++;
		mainPanel.add(datePanel,gbc);
		int option=JOptionPane.showConfirmDialog(new JFrame(), mainPanel, "Select update 'since' date", JOptionPane.OK_CANCEL_OPTION);
		if (option==JOptionPane.OK_OPTION) {
			// If no date was picked the value is null, so formatting fails and is only logged, and
			// null is returned.
			Date sinceDate=(Date)datePicker.getModel().getValue();
			try {
				String sinceDateAsString=isoDateFormat.format(sinceDate);
				return sinceDateAsString;
			} catch (Exception e) {
				logger.error("cannot format date = "+sinceDate);
			}
		}
		return updateString;
	}

}
