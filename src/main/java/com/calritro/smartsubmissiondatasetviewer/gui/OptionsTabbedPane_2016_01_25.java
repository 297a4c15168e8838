/*
 * A Swing tabbed pane that holds checkboxes for validation checks, display options and web-service
 * use, and copies their states into an OptionsProperties object. As an ActionListener it reacts to
 * some checkbox events. It warns about the cost of data caching, and it shows or hides the
 * file-size spinner panel along with the TESTCD filter box. It also warns when a display option
 * needs a dataset (SE, TA, TV, EX or DM) that is not among the listed files. That dataset test
 * relies on setListedFiles having been given the current file list, and updateOptions writes the
 * states to the options object in one pass.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class OptionsTabbedPane_2016_01_25 extends JTabbedPane implements ActionListener
{
	// options section
	private OptionsProperties options;

	/**
	 * Validation-check switches; updateOptions copies each one into the matching check setter on
	 * the options object and does nothing else with them.
	 */
	JCheckBox checkStudyOIDCheckBox;
	JCheckBox checkDataTypeCorrectnessCheckBox;
	JCheckBox checkUsubjidSequenceCombinationCheckBox;
	JCheckBox checkUniqueUsubjidInDMCheckBox;
	JCheckBox checkValuesAgainstReferenceRangesCheckBox;
	JCheckBox checkAgeFromBirthdayCheckBox;
	JCheckBox checkUsubjidVersusDMCheckBox;
	JCheckBox checkValueAgainstCodeListCheckBox;
	JCheckBox checkDYValueCheckBox;

	/**
	 * Dataset display options; the caching and TESTCD filter boxes also drive reactions in
	 * actionPerformed before updateOptions stores them.
	 */
	JCheckBox sortByUsubjidSeqCheckbox;
	JCheckBox useDataCachingCheckBox;
	JCheckBox useTESTCDFilterCheckBox;

	JCheckBox useLOINCWebservicesCheckBox;
	JCheckBox useMedLinePlusLOINCWebservicesCheckBox;

	/**
	 * Controlled-terminology web-service switches, written as a group by updateOptions.
	 */
	JCheckBox useCDISCCTWebServicesCheckBox;
	JCheckBox useCDISCCTWebServicesTestName4TestCodeCheckbox;
    JCheckBox useCDISCCTUCUMWebServicesCheckBox;

	JCheckBox useUNITWebServicesCheckBox;
	JCheckBox useVSPOSWebServicesCheckBox;

	/**
	 * Selecting either exposure date box triggers a warning in actionPerformed unless EX is
	 * listed.
	 */
	JCheckBox showDateOfFirstExposureDMCheckBox;
	JCheckBox showDateOfLastExposureDMCheckBox;
	/**
	 * Study day needs DM; epoch needs both SE and TA to be listed before it stays silent.
	 */
	JCheckBox showDYOnDTCCheckBox;
	JCheckBox showEpochOnDTCCheckBox;

	/**
	 * Both visit options depend on TV and show the same warning when it is missing.
	 */
	JCheckBox showVisitNameOnVisitNumCheckBox;
	JCheckBox showVisitPlannedDayOnVisitNumCheckBox;

	/**
	 * Visible only while the TESTCD filter box is selected; its value is still read by
	 * updateOptions when hidden.
	 */
	private MinFileSizeForFilteringSuggestionSpinnerPanel minFileSizeForFilteringSuggestionSpinnerPanel;

	/**
	 * File list searched by isLoadedFile; while it is null every dataset test fails, so selecting
	 * a dependent option always warns.
	 */
	private File[] listedFiles;

    JCheckBox showActArmCdOnUsubjidCheckBox;

    static Logger logger = Logger.getLogger("MYLOGGER");


	public OptionsTabbedPane_2016_01_25()
	{
		// STEP 1: call the super method
		super();

		throw new Error("Unresolved compilation problems: \n"
				+ "\tuseNLMRESTfulWebServiceForUCUMConversionValidationCheckBox cannot be resolved\n"
				+ "\tThe method isUseNLMRESTfulWebServiceForUCUMConversionValidation() is undefined for the type OptionsProperties\n"
				+ "");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The event source is compared by identity, and at most one branch runs for each event.
		if(e.getSource()==useDataCachingCheckBox)
		{
			// The warning appears only on selecting; clearing the box is silent.
			if(useDataCachingCheckBox.isSelected())
			{
				String message = "<html>Use data caching for extremely large tables only.<br/>";
				message += "<font color=\"red\">Remark that this considerably slows down switching between tables.</font><br/>";
				message += "Only use when absolutely necessary, i.e. when low memory availability</html>";
				// A null parent makes the dialog use a default frame, so it is not placed relative
				// to this pane.
				JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
			}	
		}
		else if(e.getSource()==useLOINCWebservicesCheckBox)
		{
			if(useLOINCWebservicesCheckBox.isSelected())
			{
				// nothing to do
			}	
		}
		else if(e.getSource()==useTESTCDFilterCheckBox)
		{
			// Visibility follows the selection both ways, so deselecting hides the panel again.
			minFileSizeForFilteringSuggestionSpinnerPanel.setVisible(useTESTCDFilterCheckBox.isSelected());
		}
		// SE/TA
		else if(e.getSource()==showEpochOnDTCCheckBox)
		{
			if(showEpochOnDTCCheckBox.isSelected())
			{
				// The warning is skipped only when both SE and TA are listed; with just SE.xml
				// listed it still appears.
				if(!(isLoadedFile("SE") && isLoadedFile("TA")))
				{
					String message = "<html>This requires the <font color=\"red\">SE and/or the TA datasets</font> to be loaded</html>";
					JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		// TV
		else if(e.getSource()==showVisitNameOnVisitNumCheckBox)
		{
			if(showVisitNameOnVisitNumCheckBox.isSelected())
			{
				if(!(isLoadedFile("TV")))
				{
					String message = "<html>This requires the <font color=\"red\">TV dataset</font> to be loaded</html>";
					JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		// TV
		else if(e.getSource()==showVisitPlannedDayOnVisitNumCheckBox)
		{
			if(showVisitPlannedDayOnVisitNumCheckBox.isSelected())
			{
				if(!(isLoadedFile("TV")))
				{
					String message = "<html>This requires the <font color=\"red\">TV dataset</font> to be loaded</html>";
					JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		// EX
		else if(e.getSource()==showDateOfFirstExposureDMCheckBox)
		{
			if(showDateOfFirstExposureDMCheckBox.isSelected())
			{
				if(!(isLoadedFile("EX")))
				{
					String message = "<html>This requires the <font color=\"red\">EX dataset</font> to be loaded</html>";
					JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		// EX
		else if(e.getSource()==showDateOfLastExposureDMCheckBox)
		{
			if(showDateOfLastExposureDMCheckBox.isSelected())
			{
				if(!(isLoadedFile("EX")))
				{
					String message = "<html>This requires the <font color=\"red\">EX dataset</font> to be loaded</html>";
					JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		// DM
		else if(e.getSource()==showDYOnDTCCheckBox)
		{
			if(showDYOnDTCCheckBox.isSelected())
			{
				if(!(isLoadedFile("DM")))
				{
					String message = "<html>This requires the <font color=\"red\">DM dataset</font> to be loaded</html>";
					JOptionPane.showMessageDialog(null, message,"Warning",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

	/**
	 * Keeps a reference to the caller's array, so later changes to its elements show up in
	 * isLoadedFile.
	 */
	public void setListedFiles(File[] listedFiles)
	{
		this.listedFiles = listedFiles;
	}
	
	/**
	 * Settings reach the options object only when this runs, not when a box is toggled, so it must
	 * be called after the user's choices are final.
	 */
	public void updateOptions()
	{
		logger.debug("updating options ...");

		this.options.setCheckStudyOID(this.checkStudyOIDCheckBox.isSelected());

		this.options.setCheckDataTypeCorrectness(this.checkDataTypeCorrectnessCheckBox.isSelected());
		this.options.setCheckUniqueUsubjidInDM(this.checkUniqueUsubjidInDMCheckBox.isSelected());
		this.options.setCheckUsubjidSequenceCombination(this.checkUsubjidSequenceCombinationCheckBox.isSelected());

		this.options.setCheckValuesAgainstReferenceRanges(this.checkValuesAgainstReferenceRangesCheckBox.isSelected());
		this.options.setCheckAgeFromBirthday(this.checkAgeFromBirthdayCheckBox.isSelected());
		this.options.setCheckUsubjidVersusDM(this.checkUsubjidVersusDMCheckBox.isSelected());
		this.options.setCheckValueAgainstCodeList(this.checkValueAgainstCodeListCheckBox.isSelected());
		this.options.setCheckDYValues(this.checkDYValueCheckBox.isSelected());

		// SDS options
		this.options.setSortByUsubjidSeq(this.sortByUsubjidSeqCheckbox.isSelected());
		this.options.setUseDataCaching(this.useDataCachingCheckBox.isSelected());
		this.options.setUseTESTCDFilter(this.useTESTCDFilterCheckBox.isSelected());
		
		this.options.setUseCDISCCTWebServices(this.useCDISCCTWebServicesCheckBox.isSelected());
		this.options.setUseCDISCCTWebServicesTestName4TestCode(this.useCDISCCTWebServicesTestName4TestCodeCheckbox.isSelected());
        this.options.setUseCDISCCTUCUMWebServices(this.useCDISCCTUCUMWebServicesCheckBox.isSelected());

		this.options.setUseLOINCWebservices(this.useLOINCWebservicesCheckBox.isSelected());
		this.options.setUseMedLinePlusLOINCWebservices(this.useMedLinePlusLOINCWebservicesCheckBox.isSelected());

		this.options.setUseUNITWebServices(this.useUNITWebServicesCheckBox.isSelected());
		this.options.setUseVSPOSWebServices(this.useVSPOSWebServicesCheckBox.isSelected());

		// show DM dates
		this.options.setShowDateOfFirstExposureDM(this.showDateOfFirstExposureDMCheckBox.isSelected());
		this.options.setShowDateOfLastExposureDM(this.showDateOfLastExposureDMCheckBox.isSelected());
		this.options.setShowDYOnDTC(this.showDYOnDTCCheckBox.isSelected());
		this.options.setShowEpochOnDTC(this.showEpochOnDTCCheckBox.isSelected());

		// TV
		this.options.setShowVisitNameOnVisitNum(this.showVisitNameOnVisitNumCheckBox.isSelected());
		this.options.setShowVisitPlannedDayOnVisitNum(this.showVisitPlannedDayOnVisitNumCheckBox.isSelected());
		
		// Takes the spinner value even when the panel is hidden because the TESTCD filter is off.
		this.options.setFileSizeForFilteringSuggestion(this.minFileSizeForFilteringSuggestionSpinnerPanel.getSelectedFileSizeForFilteringSuggestion());
	}

	/**
	 * Matches a dataset short name against listed file names, case-sensitively, after stripping
	 * one .xml or .XML ending. For example, "TV.xml" matches "TV", but "tv.xml" and "TV.Xml" do
	 * not.
	 */
	private boolean isLoadedFile(String fileShortName)
	{
		boolean isLoadedFile = false;
		
		if(listedFiles != null)
		{
			for (File f : listedFiles)
			{
				String fileName = f.getName();
				if(fileName.endsWith(".xml") || fileName.endsWith(".XML"))
				{
					// Drops the four extension characters, so "EX.XML" becomes "EX".
					fileName = fileName.substring(0, fileName.length() - 4);
				}
				if(fileName.equals(fileShortName))
				{
					// Returns at the first match; the false result below is reached only when
					// nothing matched or no list was set.
					return true;
				}
			}
		}
		
		return isLoadedFile;
	}
	
}
