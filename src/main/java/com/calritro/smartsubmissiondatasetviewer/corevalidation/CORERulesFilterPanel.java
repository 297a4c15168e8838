/*
 * Builds a Swing panel of checkboxes for filtering rules by three groups: authority, sensitivity
 * and class. Each group has an "All" box; ticking it clears and disables that group's other boxes,
 * and unticking it enables them again. Callers read the choice back through the isAll...Selection
 * methods, which reduce a group to one flag, and through one getter per individual box. The
 * constructor only configures checkboxes that already exist from field initialization, then lays
 * them out in a single left-aligned column.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CORERulesFilterPanel extends JPanel implements ActionListener{
	/**
	 * One constraints object is shared by every add call in generateLayout; only its gridy changes
	 * from row to row.
	 */
	GridBagLayout gbl;	
	GridBagConstraints gbc;
	
	JLabel filterByLabel = new JLabel("Filter by: ");
	JLabel filterByAuthorityLabel = new JLabel("Authority: ");
	JLabel filterBySensitivityLabel = new JLabel("Sensitivity: ");
	JLabel filterByClassesLabel = new JLabel("Classes: ");
	
	/**
	 * Authority group; the "All" box overrides the individual boxes through actionPerformed.
	 */
	JCheckBox allAuthoritiesCheckBox = new JCheckBox("All");
	JCheckBox cdiscAuthorityCheckBox = new JCheckBox("CDISC");
	JCheckBox fdaAuthorityCheckBox = new JCheckBox("FDA");
	JCheckBox pmdaAuthorityCheckBox = new JCheckBox("PMDA");
	
	/**
	 * Sensitivity group: one "All" box plus six individual boxes, which together fill the 2x4 grid
	 * in generateLayout along with the group label.
	 */
	JCheckBox allSensitivityCheckBox = new JCheckBox("All");
	JCheckBox datasetSensitivityCheckBox = new JCheckBox("Dataset");
	JCheckBox recordSensitivityCheckBox = new JCheckBox("Record");
	JCheckBox variableSensitivityCheckBox = new JCheckBox("Variable");
	JCheckBox domainSensitivityCheckBox = new JCheckBox("Domain");
	JCheckBox studySensitivityCheckBox = new JCheckBox("Study");
	JCheckBox valueSensitivityCheckBox = new JCheckBox("Value");
	
	
	/**
	 * Class group: one "All" box plus six individual boxes.
	 */
	JCheckBox allClassesCheckBox = new JCheckBox("All");
	JCheckBox trialDesignCheckBox = new JCheckBox("Trial Design");
	JCheckBox specialPurposeCheckBox = new JCheckBox("Special Purpose");
	JCheckBox interventionsCheckBox = new JCheckBox("Interventions");
	JCheckBox eventsCheckBox = new JCheckBox("Events");
	JCheckBox findingsCheckBox = new JCheckBox("Findings");
	JCheckBox relationShipsCheckBox = new JCheckBox("Relationships");
	
	
	
	
	
	
	public CORERulesFilterPanel()
	{
		super();
		addToolTipsToWidgets();
		addActionListenersToWidgets();
		generateLayout();
	}
	
	/**
	 * Places every row in column 0 and advances gbc.gridy to start a new row; reusing one
	 * constraints object works because GridBagLayout stores its own copy on each add.
	 */
	private void generateLayout(){		
		
		filterByLabel.setForeground(Color.blue);
		Color darkGreenColor = new Color(0, 102, 0);
		filterByAuthorityLabel.setForeground(darkGreenColor);
		filterBySensitivityLabel.setForeground(darkGreenColor);
		filterByClassesLabel.setForeground(darkGreenColor);	
		
		// set the layout of the outer most panel
		gbl = new GridBagLayout();			
		gbc = new GridBagConstraints();		
		this.setLayout(gbl);	
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;		
		// WEST anchoring left-aligns each row within the column.
		gbc.anchor = GridBagConstraints.WEST;			
		
		// add the title label
		this.add(filterByLabel, gbc);
		
		// add the authority panel
		JPanel authorityPanel = new JPanel();
		// The sub-panel keeps JPanel's default FlowLayout, so the label and its boxes sit on one
		// line.
		authorityPanel.add(filterByAuthorityLabel);
		authorityPanel.add(allAuthoritiesCheckBox);
		authorityPanel.add(cdiscAuthorityCheckBox);
		authorityPanel.add(fdaAuthorityCheckBox);
		gbc.gridy++;
		this.add(authorityPanel, gbc);	
		
		// build and add the sensitivity panel
		gbc.gridy++;
		// The label is added at row 2 here, but adding it to sensitivityPanel below gives it a new
		// parent, because a Swing component has only one parent.
		this.add(filterBySensitivityLabel, gbc);		
		JPanel sensitivityPanel = new JPanel();
		// The 2x4 grid has 8 cells, filled exactly by the label and 7 boxes: label, All, Dataset,
		// Record on the first row; Variable, Domain, Study, Value on the second.
		sensitivityPanel.setLayout(new GridLayout(2,4));
		sensitivityPanel.add(filterBySensitivityLabel);
		sensitivityPanel.add(allSensitivityCheckBox);
		sensitivityPanel.add(datasetSensitivityCheckBox);
		sensitivityPanel.add(recordSensitivityCheckBox);
		sensitivityPanel.add(variableSensitivityCheckBox);
		sensitivityPanel.add(domainSensitivityCheckBox);
		sensitivityPanel.add(studySensitivityCheckBox);
		sensitivityPanel.add(valueSensitivityCheckBox);		
		// gridy has not moved since the label was added, so this panel occupies row 2.
		this.add(sensitivityPanel, gbc);
		// Row 3 holds the class label in its own FlowLayout panel.
		gbc.gridy++;		
		
		// add the classes label and the class panel
		JPanel filterByClassesPanel = new JPanel();
		filterByClassesPanel.add(filterByClassesLabel);
		this.add(filterByClassesPanel, gbc);
		
		JPanel classPanel = new JPanel();
		// With 7 boxes in 2 rows, GridLayout uses 4 columns and leaves the last cell empty.
		classPanel.setLayout(new GridLayout(2,4));		
		classPanel.add(allClassesCheckBox);
		classPanel.add(trialDesignCheckBox);
		classPanel.add(specialPurposeCheckBox);
		classPanel.add(interventionsCheckBox);
		classPanel.add(eventsCheckBox);
		classPanel.add(findingsCheckBox);
		classPanel.add(relationShipsCheckBox);
		gbc.gridy++;		
		this.add(classPanel, gbc);
		
	}
	
	/**
	 * Returns false only when exactly one of CDISC and FDA is ticked. "All" ticked, both ticked or
	 * neither ticked all count as every authority; for example, CDISC alone gives false and no box
	 * ticked gives true. Only the CDISC and FDA boxes are consulted.
	 */
	public boolean isAllAuthoritiesSelection()
	{
		boolean allAuthoritiesSelected = false;		
		if (allAuthoritiesCheckBox.isSelected()) {
			allAuthoritiesSelected = true;
		}
		else if (fdaAuthorityCheckBox.isSelected() && cdiscAuthorityCheckBox.isSelected()) {
			allAuthoritiesSelected = true;
		}
		else if (fdaAuthorityCheckBox.isSelected() || cdiscAuthorityCheckBox.isSelected()) {
			allAuthoritiesSelected = false;
		}
		else {
			allAuthoritiesSelected = true;
		}
		
		return allAuthoritiesSelected;
		
	}
	
	/**
	 * Returns false only when some but not all six individual boxes are ticked; "All" ticked, all
	 * six ticked or none ticked give true. For example, Dataset plus Record gives false.
	 */
	public boolean isAllSensitivitySelection()
	{
		boolean allSensitivitySelected = false;		
		if (allSensitivityCheckBox.isSelected()) {
			allSensitivitySelected = true;
		}
		else if (datasetSensitivityCheckBox.isSelected() && recordSensitivityCheckBox.isSelected()
				&& variableSensitivityCheckBox.isSelected() && domainSensitivityCheckBox.isSelected()
				&& studySensitivityCheckBox.isSelected() && valueSensitivityCheckBox.isSelected()) {
			allSensitivitySelected = true;
		}
		else if (datasetSensitivityCheckBox.isSelected() || recordSensitivityCheckBox.isSelected()
				|| variableSensitivityCheckBox.isSelected() || domainSensitivityCheckBox.isSelected()
				|| studySensitivityCheckBox.isSelected() || valueSensitivityCheckBox.isSelected()) {
			allSensitivitySelected = false;
		}
		else {
			allSensitivitySelected = true;
		}
		
		return allSensitivitySelected;
		
	}
	
	/**
	 * Follows the same rule as the sensitivity group: a partial choice among the six class boxes
	 * gives false, while "All", all six or none gives true.
	 */
	public boolean isAllClassesSelection()
	{
		boolean allClassesSelected = false;		
		if (allClassesCheckBox.isSelected()) {
			allClassesSelected = true;
		}
		else if (trialDesignCheckBox.isSelected() && specialPurposeCheckBox.isSelected()
				&& interventionsCheckBox.isSelected() && eventsCheckBox.isSelected()
				&& findingsCheckBox.isSelected() && relationShipsCheckBox.isSelected()) {
			allClassesSelected = true;
		}
		else if (trialDesignCheckBox.isSelected() || specialPurposeCheckBox.isSelected()
				|| interventionsCheckBox.isSelected() || eventsCheckBox.isSelected()
				|| findingsCheckBox.isSelected() || relationShipsCheckBox.isSelected()) {
			allClassesSelected = false;
		}
		else {
			allClassesSelected = true;
		}
		
		return allClassesSelected;
		
	}
	
    
    /**
     * The individual getters return the raw box state; while "All" is ticked these boxes are
     * cleared, so they read false and callers should check the isAll...Selection methods first.
     */
    public boolean isCdiscAuthoritySelection()
    {
    	return cdiscAuthorityCheckBox.isSelected();
    }
    
    public boolean isFdaAuthoritySelection()
    {
    	return fdaAuthorityCheckBox.isSelected();
    }
    
    public boolean isDatasetSensitivitySelection()
    {
    	return datasetSensitivityCheckBox.isSelected();
    }
    
    public boolean isRecordSensitivitySelection()
    {
    	return recordSensitivityCheckBox.isSelected();
    }
    
    public boolean isVariableSensitivitySelection()
    {
    	return variableSensitivityCheckBox.isSelected();
    }
    
    public boolean isDomainSensitivitySelection()
    {
    	return domainSensitivityCheckBox.isSelected();
    }
    
    public boolean isStudySensitivitySelection()
    {
    	return studySensitivityCheckBox.isSelected();
    }
    
    public boolean isValueSensitivitySelection()
    {
    	return valueSensitivityCheckBox.isSelected();
    }
    
    
    public boolean isTrialDesignSelection()
    {
    	return trialDesignCheckBox.isSelected();
    }
    
    public boolean isSpecialPurposeSelection()
    {
    	return specialPurposeCheckBox.isSelected();
    }
    
    public boolean isInterventionsSelection()
    {
    	return interventionsCheckBox.isSelected();
    }
    
    public boolean isEventsSelection()
    {
    	return eventsCheckBox.isSelected();
    }
    
    public boolean isFindingsSelection()
    {
    	return findingsCheckBox.isSelected();
    }
    
    public boolean isRelationShipsSelection()
    {
    	return relationShipsCheckBox.isSelected();
    }
    
    private void addToolTipsToWidgets()
    {
    	// Domain is the only box given a tooltip.
    	domainSensitivityCheckBox.setToolTipText("Currently only used for AP-- and FA-- datasets");
    }
    
    /**
     * Registers this panel on every checkbox, but actionPerformed reacts only to the three "All"
     * boxes; events from the other boxes match no branch and change nothing.
     */
    private void addActionListenersToWidgets()
    {
    	allAuthoritiesCheckBox.addActionListener(this);
    	cdiscAuthorityCheckBox.addActionListener(this);
    	fdaAuthorityCheckBox.addActionListener(this);
    	pmdaAuthorityCheckBox.addActionListener(this);
    	
    	allSensitivityCheckBox.addActionListener(this);
    	datasetSensitivityCheckBox.addActionListener(this);
    	recordSensitivityCheckBox.addActionListener(this);
    	variableSensitivityCheckBox.addActionListener(this);
    	domainSensitivityCheckBox.addActionListener(this);
    	studySensitivityCheckBox.addActionListener(this);
    	valueSensitivityCheckBox.addActionListener(this);  
    	
    	allClassesCheckBox.addActionListener(this);
    	trialDesignCheckBox.addActionListener(this);
    	specialPurposeCheckBox.addActionListener(this);
    	interventionsCheckBox.addActionListener(this);
    	eventsCheckBox.addActionListener(this);
    	findingsCheckBox.addActionListener(this);
    	relationShipsCheckBox.addActionListener(this);
    }
    
    /**
     * Dispatches on the event source by reference identity, one branch per "All" box.
     */
    public void actionPerformed(ActionEvent e)
    {
    	if (e.getSource() == allAuthoritiesCheckBox) {
    		// Boxes are unticked before being disabled so that their getters read false and the
    		// user cannot change them while "All" holds.
    		if (allAuthoritiesCheckBox.isSelected()) {
    			cdiscAuthorityCheckBox.setSelected(false);
        		cdiscAuthorityCheckBox.setEnabled(false);
    			fdaAuthorityCheckBox.setSelected(false);
        		fdaAuthorityCheckBox.setEnabled(false);
    		}
    		else {
        		// Unticking "All" re-enables the boxes but leaves them unticked, so the group
        		// still reads as all, through the none-ticked case, until the user ticks one.
        		cdiscAuthorityCheckBox.setEnabled(true);  
        		fdaAuthorityCheckBox.setEnabled(true);  
    		}
    	}
    	else if (e.getSource() == allSensitivityCheckBox) {
    		if (allSensitivityCheckBox.isSelected()) {
    			datasetSensitivityCheckBox.setSelected(false);
    			datasetSensitivityCheckBox.setEnabled(false);
    			recordSensitivityCheckBox.setSelected(false);
    			recordSensitivityCheckBox.setEnabled(false);
    			variableSensitivityCheckBox.setSelected(false);
    			variableSensitivityCheckBox.setEnabled(false);
    			domainSensitivityCheckBox.setSelected(false);
    			domainSensitivityCheckBox.setEnabled(false);
    			studySensitivityCheckBox.setSelected(false);
    			studySensitivityCheckBox.setEnabled(false);
    			valueSensitivityCheckBox.setSelected(false);
    			valueSensitivityCheckBox.setEnabled(false);
    		}
    		else {
    			datasetSensitivityCheckBox.setEnabled(true);
    			recordSensitivityCheckBox.setEnabled(true);
    			variableSensitivityCheckBox.setEnabled(true);
    			domainSensitivityCheckBox.setEnabled(true);
    			studySensitivityCheckBox.setEnabled(true);
    			valueSensitivityCheckBox.setEnabled(true);
    		}
    	}
    	else if (e.getSource() == allClassesCheckBox) {
    		if (allClassesCheckBox.isSelected()) {
    			trialDesignCheckBox.setSelected(false);
    			trialDesignCheckBox.setEnabled(false);
    			specialPurposeCheckBox.setSelected(false);
    			specialPurposeCheckBox.setEnabled(false);
    			interventionsCheckBox.setSelected(false);
    			interventionsCheckBox.setEnabled(false);
    			eventsCheckBox.setSelected(false);
    			eventsCheckBox.setEnabled(false);
    			findingsCheckBox.setSelected(false);
    			findingsCheckBox.setEnabled(false);
    			relationShipsCheckBox.setSelected(false);
    			relationShipsCheckBox.setEnabled(false);
    		}
    		else {
    			trialDesignCheckBox.setEnabled(true);
    			specialPurposeCheckBox.setEnabled(true);
    			interventionsCheckBox.setEnabled(true);
    			eventsCheckBox.setEnabled(true);
    			findingsCheckBox.setEnabled(true);
    			relationShipsCheckBox.setEnabled(true);
    		}
    	}
    }
    
    
    /**
     * Shows the panel on its own in an OK/Cancel dialog for a visual check; the dialog's result is
     * discarded.
     */
    public static void main(String[] args)
    {
    	CORERulesFilterPanel filterPanel = new CORERulesFilterPanel();
    	JOptionPane.showConfirmDialog(new JFrame(), filterPanel, "Filter CORE Rules", JOptionPane.OK_CANCEL_OPTION);
    }
    
	
}
