/*
 * Builds a one-column form of check boxes plus a file-size spinner for the viewer's settings,
 * backed by the OptionsProperties instance. The constructor creates each control and lays them
 * out, and only then copies the stored values in. Nothing is written back until updateOptions()
 * copies the state of every laid-out control into that same instance. While the form is open,
 * actionPerformed reacts to a few boxes: it warns when data caching is switched on, and it shows
 * or hides the spinner as the --TESTCD filter box is ticked.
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

public class OptionsPanel extends JPanel implements ActionListener {

	/**
	 * Read in the constructor and written in updateOptions(), so the form edits this one object.
	 */
	private OptionsProperties options = OptionsProperties.getInstance();
	/**
	 * Built in its field initializer, which runs before the constructor body, so the constructor
	 * only adds its tooltip.
	 */
	JCheckBox checkStudyOIDCheckBox = new JCheckBox(
			"Check Study OID against define.xml");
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
	JCheckBox showVisitNameOnVisitNum;
	private MinFileSizeForFilteringSuggestionSpinnerPanel minFileSizeForFilteringSuggestionSpinnerPanel;

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * The steps run in a fixed order: build each control, add them to the layout, then load the
	 * stored values. Loading comes last so that every control already exists when it is set.
	 */
	public OptionsPanel() {
		String checkBoxToolTip = "Checks whether the Study OID of the datasets corresponds to the Study OID given in the define.xml";
		checkStudyOIDCheckBox.setToolTipText(checkBoxToolTip);

		String checkBoxText = "Check dataType correctness";
		checkBoxToolTip = "Checks whether the value is of the correct datatype";
		checkDataTypeCorrectnessCheckBox = new JCheckBox(checkBoxText);
		checkDataTypeCorrectnessCheckBox.setToolTipText(checkBoxToolTip);

		// Swing renders text that starts with <html> as HTML, which lets part of the label be
		// coloured.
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
		checkValuesAgainstReferenceRangesCheckBox
				.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check age from birthdate and reference start date";
		checkBoxToolTip = "Checks the age in DM from the birthdate (DM-BRTHDTH) and reference start date (DM-RFSTDTC)";
		checkAgeFromBirthdayCheckBox = new JCheckBox(checkBoxText);
		checkAgeFromBirthdayCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Check USUBJID versus DM/ADSL dataset";
		checkBoxToolTip = "<html>Checks whether USUBJID is present in the DM or ASDL dataset.<br/>Requires DM/ADSL to be loaded</html>";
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
		// Registered so that ticking the box shows or hides the spinner panel at once; see
		// actionPerformed.
		useTESTCDFilterCheckBox.addActionListener(this);
		
		// create() must be called here, before the panel is shown or queried, because it builds
		// the spinner that getSelectedFileSizeForFilteringSuggestion() reads; without it that call
		// would hit a null spinner.
		minFileSizeForFilteringSuggestionSpinnerPanel = new MinFileSizeForFilteringSuggestionSpinnerPanel();
		minFileSizeForFilteringSuggestionSpinnerPanel.create();

		checkBoxText = "Use LOINC lookup web services for --LOINC variables";
		checkBoxToolTip = "<html>Use Acmelabs LOINC lookup web services for --LOINC variables.<br/>"
				+ "When checked, and the user hovers the mouse over a LOINC code,<br/>"
				+ "the LOINC code is submitted to the Acmelabs Web Service,<br/>"
				+ "returning additional information (LOINC short and common name, UCUM units)<br/>"
				+ "which is displayed as a tooltip.</html>";
		useLOINCWebservicesCheckBox = new JCheckBox(checkBoxText);
		useLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
		useLOINCWebservicesCheckBox.addActionListener(this);
		
		useMedLinePlusLOINCWebservicesCheckBox = new JCheckBox();
		checkBoxText = "Use MedlinePlus Connect LOINC lookup web services for --LOINC variables";
		useMedLinePlusLOINCWebservicesCheckBox.setText(checkBoxText);
		checkBoxToolTip = "<html>When checked, and the user right-clicks a LOINC code,<br/>"
				+ "the system connects to the MedlinePlus Connect web service,<br/>"
				+ "returning a URL with extended information about the given test.<br/>"
				+ "This URL is then opened in a new browser window.</html>";
		useMedLinePlusLOINCWebservicesCheckBox.setToolTipText(checkBoxToolTip);
		// Its events reach actionPerformed but match none of its branches, so ticking it has no
		// immediate effect, and the choice is saved only by updateOptions().
		useMedLinePlusLOINCWebservicesCheckBox.addActionListener(this);
		
		checkBoxText = "Show date of first study treatment exposure in DM";
		checkBoxToolTip = "<html>Shows the date of first study treatment exposure (from EXSTDTC)<br/>"
				+ "as a tooltip on USUBJID in the DM dataset</html>";
		showDateOfFirstExposureDMCheckBox = new JCheckBox(checkBoxText);
		showDateOfFirstExposureDMCheckBox.setToolTipText(checkBoxToolTip);

		checkBoxText = "Show date of last study treatment exposure in DM";
		checkBoxToolTip = "<html>Shows the date of last study treatment exposure (from EXENDTC)<br/>"
				+ "as a tooltip on USUBJID in the DM dataset</html>";
		showDateOfLastExposureDMCheckBox = new JCheckBox(checkBoxText);
		showDateOfLastExposureDMCheckBox.setToolTipText(checkBoxToolTip);
		
		checkBoxText = "Show --DY value on --DTC";
		checkBoxToolTip = "<html>Shows the (from RFSTDTC) calculated Study Day (--DY) on --DTC cells";
		showDYOnDTCCheckBox = new JCheckBox(checkBoxText);
		showDYOnDTCCheckBox.setToolTipText(checkBoxToolTip);
		
		checkBoxText = "Get and show VISIT name on VISITNUM";
		checkBoxToolTip = "<html>Retrieves the Visit Name from the TV dataset and shows in on VISITNUM";
		showVisitNameOnVisitNum = new JCheckBox(checkBoxText);
		showVisitNameOnVisitNum.setToolTipText(checkBoxToolTip);

		checkBoxText = "Sort tables automatically by USUBJID and --SEQ";
		checkBoxToolTip = "Sorts the tables automatically by USUBJID and --SEQ in ascending order";
		sortByUsubjidSeqCheckbox = new JCheckBox(checkBoxText);
		sortByUsubjidSeqCheckbox.setToolTipText(checkBoxToolTip);

		useDataCachingCheckBox = new JCheckBox(
				"Use data caching for very large tables");
		checkBoxToolTip = "<html>Use data caching for very large tables.<br/>";
		checkBoxToolTip += "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
		checkBoxToolTip += "Only use when absolutely necessary, i.e. when low memory availability</html>";
		useDataCachingCheckBox.setToolTipText(checkBoxToolTip);
		useDataCachingCheckBox.addActionListener(this);
		// Disabled, so the user cannot toggle it; it still shows the stored setting, and
		// updateOptions() writes that state back unchanged.
		useDataCachingCheckBox.setEnabled(false);

		// layout
		GridLayout gl = new GridLayout(0, 1);
		// Zero rows with one column makes the grid add one row per component, so each box, the
		// spinner panel and each separator gets a full-width row of equal height.
		setLayout(gl);
		add(checkStudyOIDCheckBox);
		add(checkUniqueUsubjidInDMCheckBox);
		add(checkUsubjidVersusDMCheckBox);
		add(checkDataTypeCorrectnessCheckBox);
		add(checkAgeFromBirthdayCheckBox);
		add(checkValuesAgainstReferenceRangesCheckBox);
		add(checkValueAgainstCodeListCheckBox);
		add(checkUsubjidSequenceCombinationCheckBox);
		// Separators split the form into groups: data checks, loading filter and lookup, DM and
		// date tooltips, sorting, and caching.
		add(new JSeparator());
		add(useTESTCDFilterCheckBox);
		add(minFileSizeForFilteringSuggestionSpinnerPanel);
		add(useMedLinePlusLOINCWebservicesCheckBox);
		add(new JSeparator());
		add(showDateOfFirstExposureDMCheckBox);
		add(showDateOfLastExposureDMCheckBox);
		add(showDYOnDTCCheckBox);
		add(showVisitNameOnVisitNum);
		add(new JSeparator());
		add(sortByUsubjidSeqCheckbox);
		add(new JSeparator());
		add(useDataCachingCheckBox);

		// values
		checkStudyOIDCheckBox.setSelected(options.isCheckStudyOID());
		// Each stored value is read only once, here, so later changes to the options object do not
		// appear in an open form.
		checkUniqueUsubjidInDMCheckBox.setSelected(options
				.isCheckUniqueUsubjidInDM());
		checkUsubjidSequenceCombinationCheckBox.setSelected(options.isCheckUsubjidSequenceCombination());
		checkDataTypeCorrectnessCheckBox.setSelected(options
				.isCheckDataTypeCorrectness());
		checkValuesAgainstReferenceRangesCheckBox.setSelected(options
				.isCheckValuesAgainstReferenceRanges());
		checkAgeFromBirthdayCheckBox.setSelected(options.isCheckAgeFromBirthday());
		checkUsubjidVersusDMCheckBox.setSelected(options.isCheckUsubjidVersusDM());
		checkValueAgainstCodeListCheckBox.setSelected(options.isCheckValueAgainstCodeList());
		sortByUsubjidSeqCheckbox.setSelected(options.isSortByUsubjidSeq());
		useDataCachingCheckBox.setSelected(options.isUseDataCaching());
		useTESTCDFilterCheckBox.setSelected(options.isUseTESTCDFilter());
		// setSelected fires no ActionEvent, so actionPerformed does not run during loading, and
		// the spinner's visibility must be matched to the loaded filter setting directly.
		minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(options.isUseTESTCDFilter());
		useMedLinePlusLOINCWebservicesCheckBox.setSelected(options.isUseMedLinePlusLOINCWebservices());
		showDateOfFirstExposureDMCheckBox.setSelected(options.isShowDateOfFirstExposureDM());
		showDateOfLastExposureDMCheckBox.setSelected(options.isShowDateOfLastExposureDM());
		showDYOnDTCCheckBox.setSelected(options.isShowDYOnDTC());
		showVisitNameOnVisitNum.setSelected(options.isShowVisitNameOnVisitNum());
	}

	/**
	 * Copies the state of every control in the layout back into the shared options. Until this
	 * runs, edits live only in the controls, so a form closed without calling it leaves the stored
	 * options unchanged.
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
		options.setUseMedLinePlusLOINCWebservices(useMedLinePlusLOINCWebservicesCheckBox.isSelected());
		options.setShowDateOfFirstExposureDM(showDateOfFirstExposureDMCheckBox.isSelected());
		options.setShowDateOfLastExposureDM(showDateOfLastExposureDMCheckBox.isSelected());
		options.setShowDYOnDTC(showDYOnDTCCheckBox.isSelected());
		options.setShowVisitNameOnVisitNum(showVisitNameOnVisitNum.isSelected());
		
		// Saved even while the spinner panel is hidden, so the last value between 1 and 100 is
		// kept while the filter is off.
		options.setFileSizeForFilteringSuggestion(minFileSizeForFilteringSuggestionSpinnerPanel.getSelectedFileSizeForFilteringSuggestion());
	}

	/**
	 * Matches the event source by reference against the boxes that registered this listener; a
	 * source that fits no branch, such as useMedLinePlusLOINCWebservicesCheckBox, is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Warns only when the box becomes selected and shows nothing when it is unticked; the
		// dialog does not undo the tick, so the choice stands after the warning.
		if (e.getSource() == useDataCachingCheckBox
				&& useDataCachingCheckBox.isSelected()) {

			String message = "<html>Use data caching for extremely large tables only.<br/>";
			message += "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
			message += "Only use when absolutely necessary, i.e. when low memory availability</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
					JOptionPane.WARNING_MESSAGE);

		} else if (e.getSource() == useLOINCWebservicesCheckBox
				&& useLOINCWebservicesCheckBox.isSelected()) {
			// nothing to do
		} else if (e.getSource() == useTESTCDFilterCheckBox){
			// Hiding the panel leaves the spinner's value intact, so ticking the box again shows
			// the previous number.
			minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(useTESTCDFilterCheckBox.isSelected());
		}
	}

}
