/*
 * Offers a CDISC model (SDTM, SEND, ADaM) and the controlled terminology versions fetched from the
 * CDISC Library for that model, all inside the constructor. The preselected model comes from the
 * first four characters of the configured implementation guide or selected standard. If the
 * library request fails, the chooser is marked disabled and no dialog is shown. Otherwise the
 * model list drives the version list through valueChanged, a modal dialog is shown, and the chosen
 * version is stored. Callers construct the object and then read isCdiscLibraryEnabled and
 * getSelectedCTVersion.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.BasicCDISCLibraryClient;
import com.calritro.smartsubmissiondatasetviewer.cdisclibrary.CDISCLibraryCDISCCTVersionsXMLParser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class CDISCLibraryCTVersionChooser implements ActionListener, ListSelectionListener
{
	static Logger logger = Logger.getLogger("MYLOGGER");
	private OptionsProperties options;
	
	private String selectedCDISCModel;
	private String selectedCTVersion;
	
	/**
	 * Version strings are matched to these names by their first four characters, ignoring case.
	 */
	private String cdiscModels[] = {"SDTM","SEND","ADaM"};
	private ArrayList<String> allCTVersions;
	
	/**
	 * Becomes false when the version XML cannot be fetched; in that case no dialog is shown and
	 * getSelectedCTVersion stays null.
	 */
	private boolean cdiscLibraryEnabled = true;
	
	private JPanel panel = new JPanel();
	private JLabel modelsLabel = new JLabel("CDISC Model: ");
	private JList<String> modelsList;
	private JLabel ctVersionsLabel = new JLabel("CDISC-CT Version: ");
	private DefaultListModel ctVersionsListModel;
	private JList<String> ctVersionsList;
	
	
	public CDISCLibraryCTVersionChooser()
	{
		options = OptionsProperties.getInstance();
		String ig = options.getCdiscImplementationGuide();
		if (ig == null)
			ig = options.getSelectedStandard();
		if (ig != null)
			selectedCDISCModel = ig.substring(0,4);
		logger.debug("selectedCDISCModel from loading = " + selectedCDISCModel);
		createGUI();
	}

	private void createGUI()
	{

		modelsList = new JList<String>(cdiscModels);
		modelsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (selectedCDISCModel != null)
			modelsList.setSelectedValue(selectedCDISCModel, false);
		else
			modelsList.setSelectedIndex(0);
		
		// Must run after the model selection is set, because the first version list is filtered by
		// the selected model.
		createCDISCCTVersionsFromCDISCLibrary();

		if (isCdiscLibraryEnabled() == false)
		{
			return;
		}
		
		// The listener is added only after the initial selection, so that setup does not fire
		// valueChanged before the version model exists.
		modelsList.addListSelectionListener(this);
		ctVersionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane sp = new JScrollPane(ctVersionsList);
		sp.setPreferredSize(new Dimension(200,300));
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10,10,10,10);
		panel.setLayout(new GridBagLayout());
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.add(modelsLabel,gbc);
		gbc.gridy++;
		panel.add(modelsList,gbc);
		
		// An extra explanatory label is added only for Define-XML 2.1, shifting the rows below it
		// down by one.
		if (options.getDefineVersion() == options.define_version_2_1)
		{
			String labelText = "<html>As you are using Define-XML 2.1, <br/>" +
							   "the CDISC-CT version for each codelist will be taken as much as possible<br/>" + 
							   " from the assignment in the define.xml.<br/>"
							   + "Please select a CDISC-CT version anyway.<br/>"
							   + "It will only be used for those codelists that have no CT version assigned.</html>";
			JLabel extraDefine_2_1_Label = new JLabel(labelText);
			gbc.gridy++;
			panel.add(extraDefine_2_1_Label,gbc);
		}
		gbc.gridy++;
		panel.add(ctVersionsLabel,gbc);
		gbc.gridy++;
		panel.add(sp,gbc);
		
		JOptionPane.showMessageDialog(null, panel);
		
		// Read after the modal dialog closes; this is null if no version was selected.
		selectedCTVersion = ctVersionsList.getSelectedValue();
	}
	
	private void createCDISCCTVersionsFromCDISCLibrary()
	{
		BasicCDISCLibraryClient client = new BasicCDISCLibraryClient();
		String xml = client.getControlledTerminologyVersionsXML();
		// A null XML result marks a failed request; only a 401 response gets a warning, but every
		// failure disables the chooser.
		if (xml != null)
		{
			CDISCLibraryCDISCCTVersionsXMLParser parser = new CDISCLibraryCDISCCTVersionsXMLParser(xml);
			parser.parse();
			allCTVersions = parser.getCTVersions();
			ctVersionsListModel = new DefaultListModel<String>();
			// Initially filled with the versions of the preselected model.
			Vector<String> firstCTVersions = getCTVersionsForModel(modelsList.getSelectedValue());
			for (String s : firstCTVersions)
			{
				ctVersionsListModel.addElement(s);
			}
			ctVersionsList = new JList<String>(ctVersionsListModel);
		}
		else
		{
			int responseCode = client.getResponseCode();
			if (responseCode == 401)
			{
				String message = "Non-existing or invalid CDISC Library API key";
				JOptionPane.showMessageDialog(null, message,"Warning", JOptionPane.WARNING_MESSAGE);
			}
			cdiscLibraryEnabled = false;
		}		
	}
	
	private Vector<String> getCTVersionsForModel(String cdiscModel)
	{
		Vector<String> allowedCTVersions = new Vector<String>();
		// Every version string must have at least four characters for the substring; a string such
		// as "ADAM..." matches the "ADaM" model because case is ignored.
		for (String s : allCTVersions)
		{
			if (s.substring(0,4).equalsIgnoreCase(cdiscModel))
				allowedCTVersions.add(s);
		}
		return allowedCTVersions;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// A model change clears the shared version model and refills it in place, so the version
		// list always shows versions of the current model only.
		if (e.getSource() == modelsList)
		{
			String selectedModel = modelsList.getSelectedValue();
			logger.debug("selected model = " + selectedModel);
			Vector<String> newCTVersions = getCTVersionsForModel(selectedModel);
			ctVersionsListModel.removeAllElements();
			for (String s : newCTVersions)
			{
				ctVersionsListModel.addElement(s);
			}
			ctVersionsList.setModel(ctVersionsListModel);
			ctVersionsList.setVisible(true);
		}
	}

	public String getSelectedCTVersion()
	{
		return selectedCTVersion;
	}

	public boolean isCdiscLibraryEnabled()
	{
		return cdiscLibraryEnabled;
	}
	
	
}
