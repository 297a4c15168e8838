/*
 * Builds a single-column Swing panel of option checkboxes plus a file-size spinner panel, with
 * each box starting in the state read from an OptionsProperties object. The constructor creates
 * the components and sets their labels and tooltips. It lays them out in groups split by
 * separators, then copies every stored flag into its box. Ticking a box changes only the
 * component; updateOptions must be called afterwards to write all box states and the spinner value
 * back into the same OptionsProperties object. The panel listens to some of its own boxes so it
 * can show a warning dialog or show and hide the spinner panel.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.apache.log4j.Logger;

/**
 * Options panel containing a list of checkboxes
 * <br/>
 */
public class OptionsPanel_OLD extends JPanel implements ActionListener {

	/**
	 * Source of the initial values and target of updateOptions. It is obtained once per panel from
	 * OptionsProperties.getInstance(), so reading and writing use the same object.
	 */
	private OptionsProperties options = OptionsProperties.getInstance();

	/**
	 * Created in its field initializer, which runs before the constructor body, so the constructor
	 * can set its tooltip straight away; the other boxes are created inside the constructor.
	 */
	JCheckBox checkStudyOIDCheckBox = new JCheckBox("Check Study OID against define.xml");
	JCheckBox checkDataTypeCorrectnessCheckBox;
	JCheckBox checkUsubjidSequenceCombinationCheckBox;
	JCheckBox checkUniqueUsubjidInDMCheckBox;
	JCheckBox checkValuesAgainstReferenceRangesCheckBox;
	JCheckBox checkAgeFromBirthdayCheckBox;
	JCheckBox checkUsubjidVersusDMCheckBox;
	JCheckBox checkValueAgainstCodeListCheckBox;
	JCheckBox sortByUsubjidSeqCheckbox;
	JCheckBox useDataCachingCheckBox;
	JCheckBox useTESTCDFilterCheckBox;
	JCheckBox useLOINCWebservicesCheckBox;
	JCheckBox useMedLinePlusLOINCWebservicesCheckBox;
	JCheckBox showDateOfFirstExposureDMCheckBox;
	JCheckBox showDateOfLastExposureDMCheckBox;
	JCheckBox showDYOnDTCCheckBox;
	JCheckBox showEpochOnDTCCheckbox;
	JCheckBox showVisitNameOnVisitNumCheckBox;
	/**
	 * Holds the file-size value that updateOptions stores; it is visible only while the --TESTCD
	 * filter box is selected.
	 */
	private MinFileSizeForFilteringSuggestionSpinnerPanel minFileSizeForFilteringSuggestionSpinnerPanel;

	/**
	 * Static, so every instance logs through the same logger, which is looked up by the name
	 * "MYLOGGER" rather than by this class.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * Panel on the Options contains a list of checkboxes
	 */
	public OptionsPanel_OLD() {
		// Scratch strings reassigned before each box is built and passed at once to that box's
		// constructor or setter.
		String checkBoxText;
		String checkBoxToolTip;

		checkBoxToolTip = "Checks whether the Study OID of the datasets corresponds to the Study OID given in the define.xml";
		checkStudyOIDCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check dataType correctness";
		checkBoxToolTip = "Checks whether the value is of the correct datatype";
		checkDataTypeCorrectnessCheckBox = new JCheckBox(checkBoxText);
		checkDataTypeCorrectnessCheckBox.setToolTipText(checkBoxToolTip);

		// Text starting with <html> makes Swing render the label as HTML, which lets the word SLOW
		// appear in red.
		checkBoxText = "<html>Check uniqueness of USUBJID/SEQ combinatons - <font color=\"red\">SLOW</font></html>";
		checkBoxToolTip = "<html>Using this option considerably slows down loading of the files<br/><br/>To speed up data loading, you are advised to use another tool (e.g. OpenCDISC)</html>";
		checkUsubjidSequenceCombinationCheckBox = new JCheckBox(checkBoxText);
		checkUsubjidSequenceCombinationCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check uniqueness of USUBJID in DM/ADSL dataset";
		checkUniqueUsubjidInDMCheckBox = new JCheckBox(checkBoxText);
		checkUniqueUsubjidInDMCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check values against reference range";
		checkBoxToolTip = "Checks values --STRESN against reference range --STNRHI/STNRLO";
		checkValuesAgainstReferenceRangesCheckBox = new JCheckBox(checkBoxText);
		checkValuesAgainstReferenceRangesCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check age from birthdate and reference start date";
		checkBoxToolTip = "Checks the age in DM from the birthdate (DM-BRTHDTH) and reference start date (DM-RFSTDTC)";
		checkAgeFromBirthdayCheckBox = new JCheckBox(checkBoxText);
		checkAgeFromBirthdayCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check USUBJID versus DM/ADSL dataset";
		checkBoxToolTip = "Checks whether USUBJID is present in the DM or ASDL dataset";
		checkUsubjidVersusDMCheckBox = new JCheckBox(checkBoxText);
		checkUsubjidVersusDMCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check values against codelist";
		checkBoxToolTip = "Checks the value against its associated codelist";
		checkValueAgainstCodeListCheckBox = new JCheckBox(checkBoxText);
		checkValueAgainstCodeListCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Allow filters on --TESTCD / --CAT when loading files";
		checkBoxToolTip = "Requires CodeLists for --TESTCD and/or --CAT in the define.xml";
		useTESTCDFilterCheckBox = new JCheckBox(checkBoxText);
		useTESTCDFilterCheckBox.setToolTipText(checkBoxToolTip);
		// Registering this panel as listener routes clicks to actionPerformed, where this box
		// shows or hides the spinner panel.
		useTESTCDFilterCheckBox.addActionListener(this);

		minFileSizeForFilteringSuggestionSpinnerPanel = new MinFileSizeForFilteringSuggestionSpinnerPanel();
		// create() is called before the spinner panel is added to this panel and before its
		// visibility is set further down.
		minFileSizeForFilteringSuggestionSpinnerPanel.create();

		checkBoxText = "Use LOINC lookup web services for --LOINC variables";
		checkBoxToolTip = "<html>Use Examplesoft LOINC lookup web services for --LOINC variables.<br/>When checked, and the user hovers the mouse over a LOINC code,<br/>the LOINC code is submitted to the Examplesoft Web Service,<br/>returning additional information (LOINC short and common name, UCUM units)<br/>which is displayed as a tooltip.</html>";
		useLOINCWebservicesCheckBox = new JCheckBox(checkBoxText);
		useLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
		useLOINCWebservicesCheckBox.addActionListener(this);

		// Built with no text and then labelled via setText; the result matches passing the text to
		// the constructor.
		useMedLinePlusLOINCWebservicesCheckBox = new JCheckBox();
		checkBoxText = "Use MedlinePlus Connect LOINC lookup web services for --LOINC variables";
		useMedLinePlusLOINCWebservicesCheckBox.setText(checkBoxText);
		checkBoxToolTip = "<html>When checked, and the user right-clicks a LOINC code,<br/>the system connects to the MedlinePlus Connect web service,<br/>returning a URL with extended information about the given test.<br/>This URL is then opened in a new browser window.</html>";
		useMedLinePlusLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
		useMedLinePlusLOINCWebservicesCheckBox.addActionListener(this);

		checkBoxText = "Show date of first study treatment exposure in DM";
		checkBoxToolTip = "<html>Shows the date of first study treatment exposure (from EXSTDTC)<br/>as a tooltip on USUBJID in the DM dataset</html>";
		showDateOfFirstExposureDMCheckBox = new JCheckBox(checkBoxText);
		showDateOfFirstExposureDMCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Show date of last study treatment exposure in DM";
		checkBoxToolTip = "<html>Shows the date of last study treatment exposure (from EXENDTC)<br/>as a tooltip on USUBJID in the DM dataset</html>";
		showDateOfLastExposureDMCheckBox = new JCheckBox(checkBoxText);
		showDateOfLastExposureDMCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Show --DY value on --DTC";
		checkBoxToolTip = "<html>Shows the (from RFSTDTC) calculated Study Day (--DY) on --DTC cells";
		showDYOnDTCCheckBox = new JCheckBox(checkBoxText);
		showDYOnDTCCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Get and show the EPOCH on --DTC";
		showEpochOnDTCCheckbox = new JCheckBox(checkBoxText);

		checkBoxText = "Get and show VISIT name on VISITNUM";
		checkBoxToolTip = "<html>Retrieves the Visit Name from the TV dataset and shows in on VISITNUM";
		showVisitNameOnVisitNumCheckBox = new JCheckBox(checkBoxText);
		showVisitNameOnVisitNumCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Sort tables automatically by USUBJID and --SEQ";
		checkBoxToolTip = "Sorts the tables automatically by USUBJID and --SEQ in ascending order";
		sortByUsubjidSeqCheckbox = new JCheckBox(checkBoxText);
		sortByUsubjidSeqCheckbox.setToolTipText(checkBoxToolTip);

		useDataCachingCheckBox = new JCheckBox("Use data caching for very large tables");
		checkBoxToolTip = "<html>Use data caching for very large tables.<br/>";
		checkBoxToolTip += "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
		checkBoxToolTip += "Only use when absolutely necessary, i.e. when low memory availability</html>";
		useDataCachingCheckBox.setToolTipText(checkBoxToolTip);
		useDataCachingCheckBox.addActionListener(this);
		// Disabled, so the user cannot toggle it in this panel, and clicks produce no action
		// events for it. Its stored value is still shown by the constructor and written back
		// unchanged by updateOptions.
		useDataCachingCheckBox.setEnabled(false);

		// one column, one row per option
		GridLayout gl = new GridLayout(0, 1);
		// GridLayout gives every cell the same height, so each separator takes a full row as tall
		// as a checkbox. With the 23 components added below, the panel has 23 rows.
		setLayout(gl);

		// The add order sets the on-screen order, which differs from the field declaration order:
		// validation checks come first, then loading and lookup options, display options, sorting
		// and caching.
		add(checkStudyOIDCheckBox);
		add(checkUniqueUsubjidInDMCheckBox);
		add(checkUsubjidVersusDMCheckBox);
		add(checkDataTypeCorrectnessCheckBox);
		add(checkAgeFromBirthdayCheckBox);
		add(checkValuesAgainstReferenceRangesCheckBox);
		add(checkValueAgainstCodeListCheckBox);
		add(checkUsubjidSequenceCombinationCheckBox);
		
		add(new JSeparator());
		add(useTESTCDFilterCheckBox);
		add(minFileSizeForFilteringSuggestionSpinnerPanel);
		add(useLOINCWebservicesCheckBox);
		add(useMedLinePlusLOINCWebservicesCheckBox);

		add(new JSeparator());
		add(showDateOfFirstExposureDMCheckBox);
		add(showDateOfLastExposureDMCheckBox);
		add(showDYOnDTCCheckBox);
		add(showEpochOnDTCCheckbox);
		add(showVisitNameOnVisitNumCheckBox);

		add(new JSeparator());
		add(sortByUsubjidSeqCheckbox);
		
		add(new JSeparator());
		add(useDataCachingCheckBox);

		/*
		 * --------------------------
		 * set current settings
		 * --------------------------
		 */

		// retrieve and display the settings from OptionsProperties
		checkStudyOIDCheckBox.setSelected(options.isCheckStudyOID());
		checkUniqueUsubjidInDMCheckBox.setSelected(options.isCheckUniqueUsubjidInDM());
		checkUsubjidSequenceCombinationCheckBox.setSelected(options.isCheckUsubjidSequenceCombination());
		checkDataTypeCorrectnessCheckBox.setSelected(options.isCheckDataTypeCorrectness());
		checkValuesAgainstReferenceRangesCheckBox.setSelected(options.isCheckValuesAgainstReferenceRanges());
		checkAgeFromBirthdayCheckBox.setSelected(options.isCheckAgeFromBirthday());
		checkUsubjidVersusDMCheckBox.setSelected(options.isCheckUsubjidVersusDM());
		checkValueAgainstCodeListCheckBox.setSelected(options.isCheckValueAgainstCodeList());

		sortByUsubjidSeqCheckbox.setSelected(options.isSortByUsubjidSeq());

		// setSelected does not fire an ActionEvent, so restoring a selected caching flag here does
		// not pop up the warning dialog.
		useDataCachingCheckBox.setSelected(options.isUseDataCaching());
		
		// For the same reason, selecting the filter box here does not reach the listener that
		// toggles the spinner panel, so the next line sets its visibility explicitly.
		useTESTCDFilterCheckBox.setSelected(options.isUseTESTCDFilter());
		
		// The spinner panel starts visible only if the stored filter flag is true; after that,
		// actionPerformed keeps it in step with the box.
		minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(options.isUseTESTCDFilter());
			
		useLOINCWebservicesCheckBox.setSelected(options.isUseLOINCWebservices());
		useMedLinePlusLOINCWebservicesCheckBox.setSelected(options.isUseMedLinePlusLOINCWebservices());

		showDateOfFirstExposureDMCheckBox.setSelected(options.isShowDateOfFirstExposureDM());
		showDateOfLastExposureDMCheckBox.setSelected(options.isShowDateOfLastExposureDM());
		showDYOnDTCCheckBox.setSelected(options.isShowDYOnDTC());
		showEpochOnDTCCheckbox.setSelected(options.isShowEpochOnDTC());
		showVisitNameOnVisitNumCheckBox.setSelected(options.isShowVisitNameOnVisitNum());
	}

	/**
	 * Copies the current state of every box and the spinner into options. The constructor only
	 * reads options, so clicks are not stored until this runs. Calling it twice without changes
	 * writes the same values again.
	 */
	public void updateOptions() {
		options.setCheckStudyOID(checkStudyOIDCheckBox.isSelected());
		options.setCheckDataTypeCorrectness(checkDataTypeCorrectnessCheckBox.isSelected());
		options.setCheckUniqueUsubjidInDM(checkUniqueUsubjidInDMCheckBox.isSelected());
		options.setCheckUsubjidSequenceCombination(checkUsubjidSequenceCombinationCheckBox.isSelected());
		options.setCheckValuesAgainstReferenceRanges(checkValuesAgainstReferenceRangesCheckBox.isSelected());
		options.setCheckAgeFromBirthday(checkAgeFromBirthdayCheckBox.isSelected());
		options.setCheckUsubjidVersusDM(checkUsubjidVersusDMCheckBox.isSelected());
		options.setCheckValueAgainstCodeList(checkValueAgainstCodeListCheckBox.isSelected());
		options.setSortByUsubjidSeq(sortByUsubjidSeqCheckbox.isSelected());
		options.setUseDataCaching(useDataCachingCheckBox.isSelected());
		options.setUseTESTCDFilter(useTESTCDFilterCheckBox.isSelected());
		options.setUseLOINCWebservices(useLOINCWebservicesCheckBox.isSelected());
		options.setUseMedLinePlusLOINCWebservices(useMedLinePlusLOINCWebservicesCheckBox.isSelected());
		options.setShowDateOfFirstExposureDM(showDateOfFirstExposureDMCheckBox.isSelected());
		options.setShowDateOfLastExposureDM(showDateOfLastExposureDMCheckBox.isSelected());
		options.setShowDYOnDTC(showDYOnDTCCheckBox.isSelected());
		options.setShowEpochOnDTC(showEpochOnDTCCheckbox.isSelected());
		options.setShowVisitNameOnVisitNum(showVisitNameOnVisitNumCheckBox.isSelected());
		// The spinner value is stored even when the spinner panel is hidden because the filter box
		// is cleared.
		options.setFileSizeForFilteringSuggestion(minFileSizeForFilteringSuggestionSpinnerPanel.getSelectedFileSizeForFilteringSuggestion());
	}

	/**
	 * Displays warning if user checks on data caching for large tables,
	 * shows or hides the file size panel when the --TESTCD filter is toggled
	 * @param e : ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Logs the source component at debug level for every event, before any branch is chosen.
		logger.debug("source = " + e.getSource());
		// Sources are compared by reference against the field instances, so only these exact boxes
		// match. Events from any other registered box, such as the second LOINC box, fall through
		// every branch and do nothing.
		if(e.getSource() == useDataCachingCheckBox) {	
			// The warning appears only when the box becomes selected; clearing it shows nothing.
			if(useDataCachingCheckBox.isSelected()) {
				String message = "<html>Use data caching for extremely large tables only.<br/>";
				message += "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
				message += "Only use when absolutely necessary, i.e. when low memory availability</html>";
				// showMessageDialog is modal, so the handler waits until the user closes the
				// dialog. The box stays selected whichever way the dialog is dismissed.
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		} else
			if(e.getSource() == useLOINCWebservicesCheckBox) {
				// no action needed
			} else
				if(e.getSource() == useTESTCDFilterCheckBox) {
					// For example, ticking the filter box makes isSelected() true and shows the
					// spinner panel, while unticking it hides the panel again. The stored filter
					// flag itself changes only when updateOptions runs.
					minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(useTESTCDFilterCheckBox.isSelected());
				}
					
	}
}
