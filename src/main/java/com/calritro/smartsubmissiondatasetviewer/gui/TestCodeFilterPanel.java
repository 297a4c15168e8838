package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Logger;

/**
 * Defines the panel to filter each dataset on specific TESTCD for individual tabular and text results
 * 
 */

public class TestCodeFilterPanel extends JPanel implements ActionListener {
	private OptionsProperties options; 
	private JRadioButton noFilterRadioButton = new JRadioButton();
	private JRadioButton filterTestCDRadioButton = new JRadioButton();
	private JLabel testCodesToShowLabel = new JLabel(); // indicates the
																								// testcodes selected by default or wanted
	private JRadioButton filterCategoryRadioButton = new JRadioButton();
	private JLabel categoryCodesToShowLabel = new JLabel(); // indicates the category codes
																										// selected by default or wanted
	private String defaultFileInfo = "<html><font color=\"blue\">Dataset {} currently not in list to be loaded</font></html>";
	private JLabel filesInfoLabel = new JLabel(); // indicates the
	 												// file caracteristics as per properties
	private String datasetName;
	private Vector<String> testCodes;
	private Vector<String> categoryCodes;
	private JList<String> testCodesList = new JList<String>();
	private JList<String> categoryCodesList = new JList<String>();
	private GridBagLayout gbl = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();
	private File datasetFile = null;
	private int megaByte = 1048576;
	static Logger logger = Logger.getLogger("MYLOGGER");

	// ######################### CONSTRUCTORS ##########################################"
	public TestCodeFilterPanel(String datasetName, Vector<String> testCodes,
																													Vector<String> categoryCodes) {
		// Only stores the data. The components are laid out by create(), which must be called
		// before the panel is shown.
		super();
		this.datasetName = datasetName;
		this.testCodes = testCodes;
		this.categoryCodes = categoryCodes;
		this.setLayout(gbl);
		options = OptionsProperties.getInstance();
		//set default file info to string indicating that no file was loaded for this dataset yet
		filesInfoLabel.setText(defaultFileInfo);
	}

	/**
	 * Adds rows top to bottom using the shared gbc, so it should be called only once per panel.
	 */
	public void create() {
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 10, 2, 10);
		this.add(filesInfoLabel, gbc);
		gbc.gridy++;
		// The variable prefix is the first two characters of the dataset name. For example "LBX"
		// gives "LBTESTCD" and "LBCAT"; names of two characters or fewer are used whole.
		String prefix = this.datasetName;
		if (prefix.length() > 2) {
			prefix = prefix.substring(0, 2);
		}
		// special case for datasetName = TI
		if (this.datasetName.equals("TI")) {
			// TI uses the IE prefix, giving "IETESTCD" / "IECAT".
			prefix = "IE";
		}
		String testCDName = prefix + "TESTCD";
		String catCDName = prefix + "CAT";
		noFilterRadioButton.setText("No filter on " +  testCDName + " / " + catCDName);
		noFilterRadioButton.addActionListener(this);
		this.add(noFilterRadioButton, gbc);
		filterTestCDRadioButton.setText("Filter on " + testCDName);
		filterTestCDRadioButton.addActionListener(this);
		gbc.gridy++;
		this.add(filterTestCDRadioButton, gbc);
		filterCategoryRadioButton.setText("Filter on " + catCDName);
		filterCategoryRadioButton.addActionListener(this);
		gbc.gridy++;
		this.add(filterCategoryRadioButton, gbc);
		ButtonGroup bg = new ButtonGroup();
		bg.add(noFilterRadioButton);
		bg.add(filterTestCDRadioButton);
		bg.add(filterCategoryRadioButton);
		
		if (this.testCodes != null && this.testCodes.size() > 0) {
			testCodesToShowLabel.setText(this.datasetName
					+ "TESTCD values to show records for: ");
			gbc.gridy++;
			this.add(testCodesToShowLabel, gbc);
			// copy over testcodes to testCodes List
			testCodesList = new JList(testCodes);
			testCodesList.setVisibleRowCount(8);
			JScrollPane sp = new JScrollPane(testCodesList);
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			gbc.gridy++;
			this.add(sp, gbc);
		}
		
		if (this.categoryCodes != null && this.categoryCodes.size() > 0) {
			categoryCodesToShowLabel.setText(this.datasetName
					+ "CAT values to show records for: ");
			gbc.gridy++;
			this.add(categoryCodesToShowLabel, gbc);
			categoryCodesList = new JList(this.categoryCodes);
			categoryCodesList.setVisibleRowCount(8);
			JScrollPane spCategory = new JScrollPane(categoryCodesList);
			spCategory.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			this.gbc.gridy++;
			this.add(spCategory,  gbc);
		}
		
		
		// disable filter options if no testcodes or category codes are available
		if(this.testCodes == null || this.testCodes.size() == 0){
			this.filterTestCDRadioButton.setEnabled(false);
		}
		if(this.categoryCodes == null || this.categoryCodes.size() == 0){
			this.filterCategoryRadioButton.setEnabled(false);
		}
		
		// enable the "no filter" option by default
		noFilterRadioButton.setSelected(true);
		// The lists start disabled to match the preselected "No filter" option. actionPerformed
		// re-enables the list that belongs to the chosen filter.
		testCodesToShowLabel.setEnabled(false);
		testCodesList.setEnabled(false);
		categoryCodesToShowLabel.setEnabled(false);
		categoryCodesList.setEnabled(false);
	}

	/********* INHERITED METHODS FROM ACTIONLISTENER ***********************/
	public void actionPerformed(ActionEvent e) {
		// Each list is enabled only while its own radio button is selected; the other list is
		// disabled again.
		if (e.getSource()==noFilterRadioButton || e.getSource() == filterTestCDRadioButton
				|| e.getSource() == filterCategoryRadioButton) {
			testCodesToShowLabel
					.setEnabled(filterTestCDRadioButton.isSelected());
			testCodesList.setEnabled(filterTestCDRadioButton.isSelected());
			categoryCodesToShowLabel.setEnabled(filterCategoryRadioButton
					.isSelected());
			categoryCodesList.setEnabled(filterCategoryRadioButton.isSelected());
		}
	}

	/********************************* SETTERS ***********************/
	public void setDatasetName(String datasetName) {
		// Only the TESTCD label text is refreshed here. The button texts and CAT label built in
		// create() keep the earlier prefix.
		this.datasetName = datasetName;
		testCodesToShowLabel.setText(datasetName
				+ "TESTCD values to show records for:");
	}
	
	/*********************************  GETTERS AND SETTERS      **********************************************************/
	public String getDatasetName() {
		return this.datasetName;
	}

	public void setTestCodes(Vector<String> testCodes) {
		this.testCodes = testCodes;
	}

	/** Returns the test code values selected in the filter panel as vector of strings
	 * @return
	 */
	public Vector<String> getSelectedTestCodesVector() {
		// Null has two meanings here: the TESTCD filter is not chosen, or it is chosen with
		// nothing selected. Callers treat both as no filter.
		if(!this.filterTestCDRadioButton.isSelected()){
			// no filter specified -> return null
			return null;
		} 
		if (this.testCodesList.getSelectedIndices().length == 0){
			return null;
		}
		Object[] o = this.testCodesList.getSelectedValues();
		Vector<String> selectedTestCodes = new Vector<String>();
		for (int i = 0; i < o.length; i++) {
		selectedTestCodes.add(o[i].toString());
		}
		return selectedTestCodes;
	}
	
	/** Returns the category values selected in the filter panel as vector of strings
	 * @return
	 */
	public Vector<String> getSelectedCategoryCodesVector() {
		// Same null rule as getSelectedTestCodesVector: filter not chosen, or nothing selected.
		if(!this.filterCategoryRadioButton.isSelected()){
			// no filter specified -> return null
			return null;
		}
		if(this.categoryCodesList.getSelectedIndices().length == 0){
			return null;
		}
		Object[] o = this.categoryCodesList.getSelectedValues();
		Vector<String> selectedCategoryCodes = new Vector<String>();
		for (int i = 0; i < o.length; i++) {
		selectedCategoryCodes.add(o[i].toString());
		}
		return selectedCategoryCodes;
	}
	
	/**Get the File object associated with this panel, as set with setDatasetFile.
	 * Using this, it is possible to retrieve useful information like
	 * the file size, etc.
	 * @return
	 */
	public File getDatasetFile(){
		return this.datasetFile;
	}
	
	/** Specify the File object holding the datafile associated with this panel.  This allows to get useful
	 * information about the file, like its size to decide whether to recommend the user to apply a filter in the panel
	 * 
	 * @param datasetFile
	 */
	public void setDatasetFile(File datasetFile){
		// datasetFile must not be null, since exists() is called on it. If the file does not
		// exist, the label keeps its previous text.
		this.datasetFile = datasetFile;
		// update the label indicating the size of the file to apply a filter or not
		if (this.datasetFile.exists()){
			logger.debug("min file size for filtering suggestion = "+options.getFileSizeForFilteringSuggestion() );
			// Integer division of the length in bytes by 2^20 truncates. For example 1,500,000
			// bytes gives 1 and 500,000 gives 0, which is shown as "<1".
			int fileSize = ((int) (datasetFile.length()/megaByte));
			String fileSizeString = ""+fileSize;
			if (fileSize < 1){
				fileSizeString = "<1"; 
			}
			String label = "<html>File: " + datasetFile.getName() +
					" - size = "+fileSizeString+"MB";
			// Truncated megabytes are compared with a strict ">". With a threshold of 5, a 5.9 MB
			// file (5) gets no warning, while a 6 MB file does.
			if((datasetFile.length()/megaByte) > options.getFileSizeForFilteringSuggestion()){
				label += "<br/><font color=\"red\">Large file - you may want to apply a filter</font>";
			}
			label+="</html>";
			filesInfoLabel.setText(label);
		}
	}
	
	public void setDefaultFileInfo(){
		// Fills the {} placeholder with the current dataset name.
		filesInfoLabel.setText(defaultFileInfo.replace("{}", this.datasetName));
	}

}
