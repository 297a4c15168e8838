/*
 * Builds a modal dialog where the user ticks CORE validation rules by ID, pre-ticks the IDs saved
 * in the options, and returns the ticked IDs, saving them back to the options on OK.
 * getSelectedCORERulesById creates one check box per distinct rule ID, lays out the list, the
 * selection buttons and a search panel, and then blocks in a confirm dialog. While that dialog is
 * open, the instance receives every button and radio-button event through actionPerformed, which
 * handles select all or none, the filter dialog and text search. The check box vector is shared
 * state: the filter, the search and the final collection all read and change it, and its indices
 * match the list model's rows. The components exist only after getSelectedCORERulesById has built
 * them, so no action can arrive before that call.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.JCheckBoxList;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class CORERulesSelector implements ActionListener {

	/**
	 * One box per kept rule ID, in order of each ID's first appearance. Index i here is also row i
	 * of the list model, which the search code relies on when it scrolls to a found index.
	 */
	private Vector<JCheckBox> ruleSelectionCheckBoxes;
	/**
	 * May hold several definitions with the same ID. Every lookup by ID in this class takes the
	 * first match.
	 */
	private ArrayList<CORERuleDefinition> coreRuleDefinitions;
	/**
	 * Created fresh on each call to getSelectedCORERulesById.
	 */
	private ArrayList<String> selectedCORERulesById;

	private JCheckBoxList checkBoxList;
	private JScrollPane sp;

	private JButton selectAllButton;
	private JButton selectNoneButton;
	private JButton filterButton;
	
	private JButton findFirstButton;
	private JButton findNextButton;
	private JRadioButton findInDescriptionRadioButton;
	private JRadioButton findInClassesIncludedRadioButton;
	private JRadioButton findInDomainsIncludedRadioButton;
	private JTextField searchField;
	/**
	 * Position in coreRuleDefinitions, not in the box list, where the next search starts.
	 * findTextInRule moves it one past each hit, and Find or a change of search mode sets it back
	 * to 0.
	 */
	private int lastSearchIndex = 0;
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	private OptionsProperties props;
	
	/**
	 * Only stores the given list and the options instance. All components are created later, in
	 * getSelectedCORERulesById.
	 */
	public CORERulesSelector(ArrayList<CORERuleDefinition> coreRuleDefinitions) {
		this.coreRuleDefinitions = coreRuleDefinitions;
		this.ruleSelectionCheckBoxes = new Vector<JCheckBox>();
		this.props = OptionsProperties.getInstance();
	}
	
	/**
	 * Shows the dialog and blocks until it closes. On Cancel or close it returns an empty list and
	 * leaves the saved options unchanged. On OK it returns the ticked IDs in box order and stores
	 * them in the options.
	 */
	public ArrayList<String> getSelectedCORERulesById() {
		
		logger.debug("Starting setting up selection of CORE rules - # coreRuleDefinitions = " + coreRuleDefinitions.size());
		
		this.selectedCORERulesById = new ArrayList<String>();
		
		// Rebuilt on each call, so boxes from an earlier dialog are not carried over.
		ruleSelectionCheckBoxes = new Vector<JCheckBox>();
		String ruleID;
		ArrayList<String> distinctCORERules = new ArrayList<String>();
		CORERuleDefinition coreRuleDef;
		
		int i=0;
		while (i<coreRuleDefinitions.size()) {
			coreRuleDef = coreRuleDefinitions.get(i);
			ruleID = coreRuleDef.getCoreId();
			
			logger.debug("i = " + i + " - ruleID = " + ruleID);
			
			// Only the first definition with a given ID is considered, because the ID is recorded
			// as seen before the applicability check. For example, if two definitions share ID X
			// and only the second lists the configured standard, X gets no box at all.
			if (!distinctCORERules.contains(ruleID)) {
				distinctCORERules.add(ruleID);
				if (props.isOnlyShowApplicableCORERulesForIGandVersion()) {
					String igName = props.getCdiscImplementationGuide();
					logger.debug("Selecting only rules for standard and version - CORE rule ID = " + ruleID + " - igName = " + igName);
					// Hyphens are removed before the comparison, so a guide name "A-B" matches a
					// standard named "AB". Name and version must then match exactly, including
					// case.
					if (igName.contains("-")) {
						igName = igName.replace("-", "");
					}
					String igVersion = props.getCdiscImplementationGuideVersion();
					
					logger.debug("Checking whether standard = " + igName + " - version = " + igVersion + " is covered");
					
					boolean isApplicable = false;
					
					logger.debug("coreRuleDef = " + coreRuleDef);
					logger.debug("coreRuleDef.getApplicableStandards() = " + coreRuleDef.getApplicableStandards());
					for (CORERuleStandard standard : coreRuleDef.getApplicableStandards()) {
						logger.debug("Comparing with standard = " + standard.getStandardName() + " - and version = " + standard.getStandardVersion());
						if (standard.getStandardName().equals(igName) && standard.getStandardVersion().equals(igVersion)) {
							isApplicable = true;
							break;
						}
					}
					if (isApplicable) {
						JCheckBox cb = new JCheckBox(ruleID);
						cb.setToolTipText(coreRuleDef.toHTML());
						ruleSelectionCheckBoxes.add(cb);						
					}
				} else {
					JCheckBox cb = new JCheckBox(ruleID);
					String ttt = coreRuleDef.toHTML(); 
					logger.debug("Adding tooltiptext = " + ttt);
					cb.setToolTipText(ttt);
					ruleSelectionCheckBoxes.add(cb);
				}
			}
			i++;
		}
		
		logger.debug("# of checkboxes for CORE rules = " + ruleSelectionCheckBoxes.size());
		
		// Saved IDs that have no box in this dialog are ignored. These ticks are set before the
		// item listeners exist, so they do not update the counter label.
		if (props.getSelectedCORERulesById() != null && props.getSelectedCORERulesById().size() > 0) {
			for (String s : props.getSelectedCORERulesById()) {
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					if (s.equals(cb.getText())) {
						cb.setSelected(true);
					}
				}
			}
		}

		// The model is filled in vector order, which keeps row i equal to vector index i.
		DefaultListModel<JCheckBox> listModel = new DefaultListModel<JCheckBox>();

		checkBoxList = new JCheckBoxList(listModel);
		checkBoxList.setVisibleRowCount(20);
		sp = new JScrollPane(checkBoxList);

		for (JCheckBox checkBox : ruleSelectionCheckBoxes) {
			listModel.addElement(checkBox);
		}
		
		selectAllButton = new JButton("Select all");
		selectAllButton.addActionListener(this);

		selectNoneButton = new JButton("Select none");
		selectNoneButton.addActionListener(this);
		
		filterButton = new JButton("Filter");
		
		// Filtering is turned off while the dataset specializations option is set. The button is
		// still wired to this listener.
		if (props.isUseDatasetSpecializationsCORE()) {
			filterButton.setEnabled(false);
		}
		
		filterButton.addActionListener(this);
		
		JPanel mainPanel = new JPanel();
		
		GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.BOTH;
		mainPanel.setLayout(gbl);
		
		mainPanel.add(sp, gbc);
		
		// Counted here because the listeners that keep the label up to date are added only further
		// down, after the pre-ticks.
		int numPreselected = 0;
		for (JCheckBox cb : ruleSelectionCheckBoxes) {
			if (cb.isSelected()) {
				numPreselected++;
			}
		}
		final JLabel numRulesSelectedLabel = new JLabel(String.valueOf(numPreselected) + " rules selected");
		gbc.gridx = 0;
        gbc.gridy++;
		mainPanel.add(numRulesSelectedLabel, gbc);
		
		JPanel selectionPanel = new JPanel();
		selectionPanel.setLayout(new BorderLayout());
		selectionPanel.add(selectAllButton, BorderLayout.NORTH);
		selectionPanel.add(selectNoneButton, BorderLayout.CENTER);
		selectionPanel.add(filterButton, BorderLayout.SOUTH);
		
		gbc.gridx = 0;
        gbc.gridy++;
		mainPanel.add(selectionPanel, gbc);

		// Each listener recounts all boxes, so the label stays correct however a box changes: by a
		// click, select all or none, the filter, or a Find hit.
		for (JCheckBox cb : ruleSelectionCheckBoxes) {
			cb.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					int numCheckBoxesSelected = 0;
					for (JCheckBox cb : ruleSelectionCheckBoxes) {
						if (cb.isSelected()) {
							numCheckBoxesSelected++;
						}
					}
					numRulesSelectedLabel.setText(String.valueOf(numCheckBoxesSelected) + " rules selected");
				}

			});

		}

		
		JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
		gbc.gridx = 0;
        gbc.gridy++;
        mainPanel.add(sep, gbc);
		
        
        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbcSearch = new GridBagConstraints();
        gbcSearch.gridx = 0;
        gbcSearch.gridy = 0;
        gbcSearch.fill = GridBagConstraints.BOTH;
        gbcSearch.gridwidth = 2;
        
        JLabel searchLabel = new JLabel("Search:");
        searchLabel.setForeground(Color.blue);
		searchPanel.add(searchLabel, gbcSearch);
	
        searchField = new JTextField(20);
		gbcSearch.gridy++;
		searchPanel.add(searchField, gbcSearch);
		
        findInDescriptionRadioButton = new JRadioButton("Find in Description");
        findInDescriptionRadioButton.addActionListener(this);
        findInClassesIncludedRadioButton = new JRadioButton("Find in Classes Included");
        findInClassesIncludedRadioButton.addActionListener(this);
        findInDomainsIncludedRadioButton = new JRadioButton("Find in Domains Included");
        findInDomainsIncludedRadioButton.addActionListener(this);

        JPanel findSelectionPanel = new JPanel();
        findSelectionPanel.setLayout(new BorderLayout());
        findSelectionPanel.add(findInDescriptionRadioButton, BorderLayout.NORTH);
        // Description is the default search mode. The ButtonGroup below keeps exactly one mode
        // selected.
        findInDescriptionRadioButton.setSelected(true);
        findSelectionPanel.add(findInClassesIncludedRadioButton, BorderLayout.CENTER);
        findSelectionPanel.add(findInDomainsIncludedRadioButton, BorderLayout.SOUTH);
        
        // Group the radio buttons.
        ButtonGroup bgSearch = new ButtonGroup();
        bgSearch.add(findInDescriptionRadioButton);
        bgSearch.add(findInClassesIncludedRadioButton);
        bgSearch.add(findInDomainsIncludedRadioButton);
		gbcSearch.gridx = 0;
		gbcSearch.gridy++;
		gbcSearch.gridwidth = 2;
		searchPanel.add(findSelectionPanel, gbcSearch);

        findFirstButton = new JButton("Find");
        gbcSearch.gridwidth = 1;
		gbcSearch.gridx = 0;
		gbcSearch.gridy++;
        findFirstButton.addActionListener(this);
        searchPanel.add(findFirstButton, gbcSearch);

        findNextButton = new JButton("Find Next");
        findNextButton.addActionListener(this);
		gbcSearch.gridx++;
		searchPanel.add(findNextButton, gbcSearch);

		gbc.gridx = 0;
        gbc.gridy++;
        mainPanel.add(searchPanel, gbc);
        
		// All button, search and filter events are handled inside this blocking call.
		int option = JOptionPane.showConfirmDialog(null, mainPanel,
                "Select rules to be applied",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

		// The result list was created empty above, so Cancel or closing the dialog returns no
		// rules.
		if (option != JOptionPane.OK_OPTION) {
			return selectedCORERulesById;
		} 
		
		selectedCORERulesById.clear();
		
		for (JCheckBox cb : ruleSelectionCheckBoxes) {
			if (cb.isSelected()) {
				selectedCORERulesById.add(cb.getText());
			}
		}
		
		// Saved here so the next call pre-ticks the same rules.
		props.setSelectedCORERulesById(selectedCORERulesById);
		
		return selectedCORERulesById;
	}

	/**
	 * Dispatches on the identity of the event source. Every branch works on the boxes built by the
	 * last call to getSelectedCORERulesById.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == selectAllButton) {
			for (JCheckBox cb : ruleSelectionCheckBoxes) {
				cb.setSelected(true);
				// Also makes every box visible again.
				cb.setVisible(true);
			}
			checkBoxList.revalidate();
			checkBoxList.doLayout();
			// lastIndex is -1 for an empty model, which the check skips. Scrolling to the last row
			// and then to row 0 leaves the list at the top.
			int lastIndex = checkBoxList.getModel().getSize() - 1;
			if (lastIndex >= 0) {
				checkBoxList.ensureIndexIsVisible(lastIndex);
			}
			checkBoxList.ensureIndexIsVisible(0);
		} else if (e.getSource() == selectNoneButton) {
			for (JCheckBox cb : ruleSelectionCheckBoxes) {
				cb.setSelected(false);
			}
			checkBoxList.revalidate();
			checkBoxList.doLayout();
			int lastIndex = checkBoxList.getModel().getSize() - 1;
			if (lastIndex >= 0) {
				checkBoxList.ensureIndexIsVisible(lastIndex);
			} 
			checkBoxList.ensureIndexIsVisible(0);
		} else if (e.getSource() == findInDescriptionRadioButton ||
				e.getSource() == findInClassesIncludedRadioButton ||
				e.getSource() == findInDomainsIncludedRadioButton) {
			// Changing the search mode makes the next Find Next start again from the first
			// definition.
			lastSearchIndex = 0;
		} else if (e.getSource() == findFirstButton) {
			String searchText = searchField.getText().trim();
			// Find always begins at the first definition, so it returns the first match even after
			// earlier Find Next calls.
			lastSearchIndex = 0;
			int selectionIndex = findCheckBoxIndex(searchText);
			// A hit also ticks the box, so searching changes the selection. The rule's tooltip
			// HTML is then shown in a blocking dialog.
			if (selectionIndex > -1	&& selectionIndex < ruleSelectionCheckBoxes.size()) {
				JCheckBox checkBoxToSelect = ruleSelectionCheckBoxes.get(selectionIndex);
				checkBoxToSelect.setSelected(true);
				checkBoxList.ensureIndexIsVisible(selectionIndex);
				String ttt = checkBoxToSelect.getToolTipText();
				showTextInDialog(ttt);
				checkBoxList.revalidate();
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					cb.revalidate();
				}
				// The scroll bar is pushed to its end and back to the start, and then the found
				// row is brought into view.
				JScrollBar sb = sp.getVerticalScrollBar();
				sb.setValue(sb.getMaximum());
				sb.setValue(sb.getMinimum());
				checkBoxList.ensureIndexIsVisible(selectionIndex);
			} else if (selectionIndex < 0) {
				JOptionPane.showMessageDialog(null, "Nothing found");
			}
			return;
		} else if (e.getSource() == findNextButton) {
			// No check on whether search field is empty...
			String searchText = searchField.getText().trim();
			// Continues from lastSearchIndex. Once no more matches exist, lastSearchIndex is left
			// as it was, so every further Find Next reports nothing until Find or a mode change
			// resets it.
			int selectionIndex = findCheckBoxIndex(searchText);
			if (selectionIndex > -1	&& selectionIndex < ruleSelectionCheckBoxes.size()) {
				JCheckBox checkBoxToSelect = ruleSelectionCheckBoxes.get(selectionIndex);
				checkBoxToSelect.setSelected(true);
				checkBoxList.ensureIndexIsVisible(selectionIndex);
				logger.debug("Rule checkbox is for rule = " + checkBoxToSelect.getText());
				// Define delay time in milliseconds
                int delayTime = 3000;

                // A one-shot timer: after 3000 ms it colours the found box's text red and stops
                // itself. Nothing here resets the colour.
                ActionListener action = new ActionListener() {
					@Override
				public void actionPerformed(ActionEvent e) {
					checkBoxToSelect.setForeground(Color.red);
                    ((Timer) e.getSource()).stop();
				}
                };
                new Timer(delayTime, action).start();
				String ttt = checkBoxToSelect.getToolTipText();
				showTextInDialog(ttt);
				checkBoxList.revalidate();
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					cb.revalidate();
				}
				JScrollBar sb = sp.getVerticalScrollBar();
				sb.setValue(sb.getMaximum());
				sb.setValue(sb.getMinimum());
				checkBoxList.ensureIndexIsVisible(selectionIndex);
			} else if (selectionIndex < 0) {
				JOptionPane.showMessageDialog(null, "Nothing more found");
			}
			return;
		} else if (e.getSource() == filterButton) {
			
			// Works on the boxes' current ticks; it does not start from a cleared list.
			CORERulesFilterPanel cfp = new CORERulesFilterPanel();
			
			int option = JOptionPane.showConfirmDialog(null, cfp,
                    "Filter CORE Rules",
                    JOptionPane.OK_CANCEL_OPTION);

			if (option != JOptionPane.OK_OPTION) {
				return;
			}
			
			// Choosing All in all three groups ticks every box and skips the other filter steps.
			if (cfp.isAllAuthoritiesSelection()	&& cfp.isAllSensitivitySelection() && cfp.isAllClassesSelection()) {
				logger.info("User selected to apply 'All authorities' and 'All sensitivities' and 'All classes'");
				// select all checkboxes.
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					cb.setSelected(true);
				}
				return;
			} 
			
			// The authority filter only ever adds selections and never clears a box. It runs
			// before the sensitivity and class filters, so the steps below narrow whatever this
			// step and the earlier state left selected.
			if (!cfp.isAllAuthoritiesSelection()) {
			
				boolean userSelectedFDA = cfp.isFdaAuthoritySelection();
				boolean userSelectedCDISC = cfp.isCdiscAuthoritySelection();
				
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					String ruleID = cb.getText().trim();
					
					CORERuleDefinition def = null;
					
					// The box's rule is looked up as the first definition with its ID. Boxes with
					// no definition are left unchanged.
					for (CORERuleDefinition defTest : coreRuleDefinitions) {
						if (defTest.getCoreId().equals(ruleID)) {
							def = defTest;
							break;
						}
					}
					
					if (def != null) {
						for (String authority : def.getAuthorityOrganizations()) {
							// Authority names must match "CDISC" or "FDA" exactly. A rule listing
							// both is ticked if either one was chosen.
							if (userSelectedCDISC && authority.equals("CDISC")) {
								cb.setSelected(true);
							}
							if (userSelectedFDA && authority.equals("FDA")) {
								cb.setSelected(true);
							}
						}
					}
				}
			}
			
			// The sensitivity filter only unselects boxes. A rule is kept if its sensitivity is one
			// of the chosen ones; the first definition with the box's rule ID decides. Rules with no
			// definition or no sensitivity are left as they are.
			if (!cfp.isAllSensitivitySelection()) {
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					for (CORERuleDefinition def : coreRuleDefinitions) {
						if (cb.isSelected() && def.getCoreId().equals(cb.getText().trim())) {
							String sensitivity = def.getSensitivity();
							if (sensitivity != null && !((cfp.isDatasetSensitivitySelection() && sensitivity.equals("Dataset"))
									|| (cfp.isRecordSensitivitySelection() && sensitivity.equals("Record"))
									|| (cfp.isVariableSensitivitySelection() && sensitivity.equals("Variable"))
									|| (cfp.isDomainSensitivitySelection() && sensitivity.equals("Domain"))
									|| (cfp.isStudySensitivitySelection() && sensitivity.equals("Study"))
									|| (cfp.isValueSensitivitySelection() && sensitivity.equals("Value")))) {
								cb.setSelected(false);
							}
							break;
						}
					}
				}
			}
			
			// Only ticked boxes are examined, and this step can only untick them. Rules with no
			// definition or no class list keep their tick.
			if (!cfp.isAllClassesSelection()) {
			
				boolean userSelectedTrialDesign = cfp.isTrialDesignSelection();
				boolean userSelectedSpecialPurpose = cfp.isSpecialPurposeSelection();
				boolean userSelectedInterventions = cfp.isInterventionsSelection();
				boolean userSelectedEvents = cfp.isEventsSelection();
				boolean userSelectedFindings = cfp.isFindingsSelection();
				boolean userSelectedRelationships = cfp.isRelationShipsSelection();
				
				logger.debug("userSelectedTrialDesign = " + userSelectedTrialDesign);
				logger.debug("userSelectedSpecialPurpose = " + userSelectedSpecialPurpose);
				logger.debug("userSelectedInterventions = " + userSelectedInterventions);
				logger.debug("userSelectedEvents = " + userSelectedEvents);
				logger.debug("userSelectedFindings = " + userSelectedFindings);
				logger.debug("userSelectedRelationships = " + userSelectedRelationships);
				
				for (JCheckBox cb : ruleSelectionCheckBoxes) {
					if (!cb.isSelected()) {
						continue;
					}
					String ruleID = cb.getText().trim();
					CORERuleDefinition def = null;
					
					for (CORERuleDefinition defTest : coreRuleDefinitions) {
						if (defTest.getCoreId().equals(ruleID)) {
							def = defTest;
							break;
						}
					}
					
					if (def != null && def.getCoreClassesIncluded() != null) {
						boolean classSelectionApplies = false;
						ArrayList<String> classesIncluded = def.getCoreClassesIncluded();
						logger.debug("Rule = " + ruleID + " - " + "classesIncluded = " + classesIncluded);
						
						// A rule listing "ALL" counts as matching as soon as any class is chosen.
						// For example, with only Events chosen, a rule with classes ["FINDINGS"]
						// is unticked while ["ALL"] or ["EVENTS"] stays ticked. With no class
						// chosen, every ticked rule that has a class list is unticked.
						if (userSelectedTrialDesign && classesIncluded.contains("ALL")) {
							classSelectionApplies = true;
						}
						if (userSelectedTrialDesign && classesIncluded.contains("TRIAL DESIGN")) {
							classSelectionApplies = true;
						}
						if (userSelectedSpecialPurpose && classesIncluded.contains("ALL")) {
							classSelectionApplies = true;
						}
						if (userSelectedSpecialPurpose && classesIncluded.contains("SPECIAL PURPOSE")) {
							classSelectionApplies = true;
						}
						if (userSelectedInterventions && classesIncluded.contains("ALL")) {
							classSelectionApplies = true;
						}
						if (userSelectedInterventions && classesIncluded.contains("INTERVENTIONS")) {
							classSelectionApplies = true;
						}
						if (userSelectedEvents && classesIncluded.contains("ALL")) {
							classSelectionApplies = true;
						}
						if (userSelectedEvents && classesIncluded.contains("EVENTS")) {
							classSelectionApplies = true;
						}
						if (userSelectedFindings && classesIncluded.contains("ALL")) {
							classSelectionApplies = true;
						}
						if (userSelectedFindings && classesIncluded.contains("FINDINGS")) {
							classSelectionApplies = true;
						}
						if (userSelectedRelationships && classesIncluded.contains("ALL")) {
							classSelectionApplies = true;
						}
						if (userSelectedRelationships && classesIncluded.contains("RELATIONSHIP")) {
							classSelectionApplies = true;
						}
						logger.debug("classSelectionApplies = " + classSelectionApplies);
						if (!classSelectionApplies) {
							cb.setSelected(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The index of the check box of the next rule, from lastSearchIndex on, that matches the search
	 * text and has a check box; -1 when there is none. Matching rules without a check box are
	 * passed over.
	 */
	private int findCheckBoxIndex(String searchText) {
		String coreIdToSelect;
		// Each pass moves lastSearchIndex past the hit, so a match with no box just leads to the
		// next search. Because IDs can repeat in the definitions, two hits in a row can map to the
		// same box. When findTextInRule returns null, no box text equals null and the loop ends
		// with -1.
		do {
			coreIdToSelect = findTextInRule(searchText, lastSearchIndex);
			// Search for checkbox to be selected.
			for (int i=0;i<ruleSelectionCheckBoxes.size();i++) {
				if (ruleSelectionCheckBoxes.get(i).getText().equals(coreIdToSelect)) {
					return i;
				}
			}
		} while (coreIdToSelect != null);
		return -1;
	}

	/**
	 * Scans definitions from startIndex in list order. It does a case-insensitive substring match
	 * on the field picked by the selected radio button. On a hit it sets lastSearchIndex to i+1
	 * and returns that rule's ID; if nothing matches it returns null and leaves lastSearchIndex
	 * unchanged. An empty search text matches any description, and any rule with at least one
	 * class or domain.
	 */
	private String findTextInRule(String searchText, int startIndex) {
		String ruleDescription = "";
		
		// Loop through rules to find one whose description, classes or domains contain the search text.
    	CORERuleDefinition definition;
    	boolean ruleDescriptionContainsSearchText;
    	logger.debug("Looking for text = " + searchText + " - starting from index = " + startIndex);
    	for (int i=startIndex;i<coreRuleDefinitions.size();i++) {
    		ruleDescriptionContainsSearchText = false;
    		definition = coreRuleDefinitions.get(i);
    		if (findInDescriptionRadioButton.isSelected()) {
    			ruleDescription = definition.getDescription();
    			logger.debug("Rule ID = " + definition.getCoreId() + " - Rule description = " + ruleDescription);
    			// Description mode returns at once. The flag below is used only by the class and
    			// domain modes.
    			if (ruleDescription.toLowerCase().contains(searchText.toLowerCase())) {
    				lastSearchIndex = i+1;
    				logger.debug("Returning rule ID = " + definition.getCoreId());
    				return definition.getCoreId();
    			}
    		} else if (findInClassesIncludedRadioButton.isSelected()) {
    			ArrayList<String> ruleClasses = coreRuleDefinitions.get(i).getCoreClassesIncluded();
    			// A null or empty class list never matches.
    			if (ruleClasses != null && ruleClasses.size() > 0) {
    				for (String ruleClass : ruleClasses) {
        				if (ruleClass.toLowerCase().contains(searchText.toLowerCase())) {
        					ruleDescriptionContainsSearchText = true;
        				}
        			}
    			}
    		} else if (findInDomainsIncludedRadioButton.isSelected()) {
    			ArrayList<String> ruleDomains = coreRuleDefinitions.get(i).getCoreDomainsIncluded();
    			// A null or empty domain list never matches.
    			if (ruleDomains != null && ruleDomains.size() > 0) {
    				for (String ruleDomain: ruleDomains) {
        				if (ruleDomain.toLowerCase().contains(searchText.toLowerCase())) {
        					ruleDescriptionContainsSearchText = true;
        				}
        			}
    			}
    		}
    		// A rule counts as a hit if any one of its classes or domains contains the text.
    		if (ruleDescriptionContainsSearchText) {
    			lastSearchIndex = i+1;
    			return definition.getCoreId();
    		}
    	}
  		return null;
	}
	
    /**
     * Shows the text in a dialog titled Information and blocks until the user closes it.
     */
    private void showTextInDialog(String text) {
    	// Create an optionPane with a message
	    JOptionPane optionPane = new JOptionPane(text);
	    // Call createDialog method on this optionPane
	    JDialog dialog = optionPane.createDialog("Information");

	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Places the dialog's top-left corner 100 pixels right of and 100 pixels above the screen
	    // centre. For example, on a 1920 by 1080 screen this gives x = 1060 and y = 440.
	    int x = screenSize.width/2 + 100;
	    int y = screenSize.height/2 - 100;
	    dialog.setLocation(x, y);
	    // Display the dialog window
	    dialog.setVisible(true);
    }
}
