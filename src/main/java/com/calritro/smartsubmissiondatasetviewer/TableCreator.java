/*
 * Loads one Dataset-XML file and turns it into a read-only Swing JTable. createTable has a
 * SAXTableCreator parse the file, and that parser also serves as the table model. Along the way it
 * shows warning dialogs for parse errors, empty files and interrupted loads. For the TA dataset it
 * builds a trial-arm code/name mapping, and for DM or ADSL a per-subject information map; both go
 * into the shared OptionsProperties singleton before DataChecker validates the parsed data.
 * Right-click helpers build popup menus for copying a cell or looking it up through LOINC,
 * MedlinePlus or CDISC web services.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
import com.calritro.smartsubmissiondatasetviewer.utils.CopyActionTableCell;
import com.calritro.smartsubmissiondatasetviewer.webservices.CDISCCTWebService;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCWebViewer;
import com.calritro.smartsubmissiondatasetviewer.webservices.MedLinePlusLOINCWebservice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

/**
 * One instance handles one file load; the parser field is set in createTable, so stopLoading must
 * not be called before createTable has started.
 */
public class TableCreator{

	/**
	 * The Dataset-XML file to parse, also named in every warning dialog.
	 */
	private File f;
	private File defineFile;
	/**
	 * Definitions handed both to the parser and to TableAdditionalProperties when the table is
	 * decorated.
	 */
	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	/**
	 * May be null; it is passed to the checker only when non-null, and after a DM or ADSL load it
	 * is replaced by the checker's own vector.
	 */
	private Vector<String> usubjidVector;
	/**
	 * Starts empty and is replaced only when a DM or ADSL file is loaded or when the setter is
	 * called.
	 */
	private HashMap<String, SubjectInformation> subjectInformationMap = new HashMap<String, SubjectInformation>();
	private JTable simpleTable;
	/**
	 * Filled only when the loaded dataset is TA, and may stay null if its ARMCD or ARM column is
	 * missing.
	 */
	private TrialArmCodeTrialArmName trialArmCodeTrialArmNames = null;
	/**
	 * Shared singleton that receives the TA and subject maps and supplies the selected standard
	 * and the web-service switches.
	 */
	private OptionsProperties options;
	private VTDFileReader reader;
	private VTDGen vg; 
	private VTDNav vn;
	private AutoPilot ap;
	/**
	 * Parser and table model in one; null until createTable runs.
	 */
	private SAXTableCreator sc;
	private JProgressBar progressBarFileLoad;
	private JProgressBar progressBarValidation;

	/**
	 * Copied from the parser after reading; when set, the empty-file warning is suppressed.
	 */
	private boolean isHasIncompatibleStudyOID = false;
	
	
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	/**
	 * Only stores its arguments and fetches the options singleton; no parsing happens until
	 * createTable.
	 */
	public TableCreator(File f, Vector<CDISCVariableDefinition> cdiscVariableDefinitions,Vector<String> usubjidVector){
		this.f = f;
		this.cdiscVariableDefinitions = cdiscVariableDefinitions;
		this.usubjidVector = usubjidVector;
		options = OptionsProperties.getInstance();
	}
	
	/**
	 * Returns null when the parser produced zero rows, otherwise a non-editable table backed by
	 * the parser. The progress bars must be set before this call because they are handed to the
	 * DataChecker here. Each dialog shown here is modal, so the method waits until the user
	 * dismisses it.
	 */
	public JTable createTable(){
		sc = new SAXTableCreator(f, cdiscVariableDefinitions);
		sc.readDatasetXML();
		isHasIncompatibleStudyOID = sc.isHasIncompatibleStudyOID();
		// A parse error only warns; the method carries on with whatever rows were read before the
		// error.
		if(sc.isHasParsingError()){
			createDatasetXMLErrorMessage(f);
		}
		// No table for a file without records, nor for one skipped for its StudyOID.
		if(sc.getRowCount()==0){
			if(!isHasIncompatibleStudyOID){
				createEmptyDatasetXMLMessage(f);
			}
			return null;
		}
		// An interrupted load still produces a table from the rows read so far, after a dialog
		// that reports that row count.
		if(sc.isStopHandling() && sc.getReasonForStopHandling()==SDTMXMLDefaultHandler.STOPHANDLINGREASONUNSERINTERVENTION){
			createUserInterruptedMessage(f);
		}
		String datasetName = sc.getDatasetName();

		// Special processing for Trial Arms (TA) dataset
		if(datasetName.equals("TA")){
			// Stored even when null, so a TA file without ARMCD/ARM replaces any mapping kept
			// earlier in the options.
			trialArmCodeTrialArmNames = createTrialArmCodeTrialArmNames();
			options.setTrialArmCodeTrialArmNames(trialArmCodeTrialArmNames);
		}
		// DM or ADSL: subject information, read by DataChecker and the USUBJID tooltips
		if(datasetName.equals("DM")||datasetName.equals("ADSL")){
			// Stored before the checker runs, so the validation of this same DM or ADSL file can
			// already use it; the map is empty when the required columns are missing.
			subjectInformationMap = createSubjectInformationHashMap(sc);
			options.setSubjectInformationHashMap(subjectInformationMap);
		}

		DataChecker checker = new DataChecker();
		checker.setDatasetName(datasetName);
		checker.setDatasetXMLFile(f);
		checker.setProgressBarFileLoad(progressBarFileLoad);
		checker.setProgressBarValidation(progressBarValidation);
		if(usubjidVector!=null){
			checker.setUsubjidVector(usubjidVector);
		}
		// The checker receives the raw data from the parser together with its row count, column
		// count and column names.
		checker.checkDataSingleDataVector(sc.getData(), sc.getRowCount(), sc.getColumnCount(), sc.getColumnNames());

		// Cells are read-only; the model is the SAXTableCreator itself.
		simpleTable = new JTable(sc){
			@Override
			public boolean isCellEditable(int rowIndex, int colIndex){
				return false;
			}
		};
		// Ctrl-C copies via CopyActionTableCell, but only while the table itself has focus.
		simpleTable.registerKeyboardAction(new CopyActionTableCell(),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
				JComponent.WHEN_FOCUSED);
		// The component name is the dataset name, for example "DM", so the table can be identified
		// later by dataset.
		simpleTable.setName(datasetName);

		// Only for subject-level datasets is the USUBJID list taken back from the checker; other
		// datasets keep the vector given to the constructor.
		if(datasetName.equals("DM")||datasetName.equals("ADSL")){
			usubjidVector = checker.getUsubjidVector();
		}
		TableAdditionalProperties tableProps = new TableAdditionalProperties();
		tableProps.setAdditionalProperties(simpleTable, cdiscVariableDefinitions);
		// With this mode, resizing a column changes only the width of the last column.
		simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		return simpleTable;
	}

	
	/**
	 * Builds the ARMCD-to-ARM mapping from the TA rows, with each row handing over its code and
	 * name. A row whose ARMCD or ARM cell is null is skipped. For example, ARMCD "A" with ARM
	 * "Drug A" is passed on as ("A", "Drug A"). Returns null when either column is absent.
	 */
	private TrialArmCodeTrialArmName createTrialArmCodeTrialArmNames() {
		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();
		// read columns ARM and ARMCD
		int trialArmCodeColumn = sc.findColumn("ARMCD");
		int trialArmNameColumn = sc.findColumn("ARM");

		// The column lookups must not be negative; a negative index means the column is not in
		// this dataset.
		if (trialArmCodeColumn >= 0 && trialArmNameColumn >= 0) {
			for (int i = 0; i < sc.getRowCount(); i++) {
				String armcd = null;
				String arm = null;
				SDTMVariableASCIIValue armcdVal = (SDTMVariableASCIIValue)sc.getValueAt(i, trialArmCodeColumn);
				if (armcdVal != null) {
					armcd = armcdVal.toString();
				}
				SDTMVariableASCIIValue armVal = (SDTMVariableASCIIValue)sc.getValueAt(i, trialArmNameColumn);
				if (armVal != null) {
					arm = armVal.toString();
				}

				TrialArmCodeTrialArmName tactan2 = new TrialArmCodeTrialArmName();

				if(armcd != null && arm != null){
					tactan.setTrialArmCodeTrialArmName(armcd, arm);
				}
			}
			return tactan;
		} else {
			logger.error("ARMCD or ARM column could not be found in the TA dataset");
			return null;
		}
	}
	
	/**
	 * Builds one SubjectInformation per row, keyed by USUBJID; because HashMap.put replaces, a
	 * later row with the same USUBJID overwrites an earlier one. Optional columns (RFXSTDTC,
	 * ACTARMCD, SEX, AGE/AGEU, RFENDTC, RFXENDTC, RFICDTC) are read only when present. Returns an
	 * empty map when USUBJID is missing.
	 */
	private HashMap<String, SubjectInformation> createSubjectInformationHashMap(SAXTableCreator sc){
		HashMap<String, SubjectInformation> map = new HashMap<String, SubjectInformation>();
		int usubjidColumn = sc.findColumn("USUBJID");
		int rfstdtcColumn = sc.findColumn("RFSTDTC");
		int rfxstdtcColumn = sc.findColumn("RFXSTDTC");
		int rfendtcColumn = sc.findColumn("RFENDTC");
		int rfxendtcColumn = sc.findColumn("RFXENDTC");
		int rficdtcColumn = sc.findColumn("RFICDTC");
		int ageColumn = sc.findColumn("AGE");
		int ageUnitColumn = sc.findColumn("AGEU");
		int sexColumn = sc.findColumn("SEX");
		logger.debug("DM sex column = " + sexColumn);
		
		// USUBJID or RFSTDTC not found
		if (usubjidColumn < 0) {
			logger.error("USUBJID column could not be found in DM or ADSL dataset");
			return map;
		} else if (rfstdtcColumn < 0 && (options.getSelectedStandard().equals("SDTM") || options.getSelectedStandard().equals("SEND"))) {
			logger.error("RFSTDTC column not found in DM dataset");
			return map;
		}

		int actarmcdColumn = sc.findColumn("ACTARMCD");
		logger.debug("ACTARMCD = " + actarmcdColumn);
		
		// Each row's variables are reset to null, so a value from one subject never leaks into the
		// next.
		for (int i = 0; i < sc.getRowCount(); i++) {
			String usubjid = null;
			String rfstdtc = null;
			String rfxstdtc = null;
			String rfendtc = null;
			String rfxendtc = null;
			String rficdtc = null;
			
			String actarmcd = null;
			String ageAsString = null;
			String ageUnit = null;
			String subjectSex = null;
			SDTMVariableASCIIValue usubidVal = ((SDTMVariableASCIIValue)sc.getValueAt(i, usubjidColumn));
			if (usubidVal != null) {
				usubjid = usubidVal.toString();
			}
			SDTMVariableASCIIValue rfstdtcVal = (SDTMVariableASCIIValue)sc.getValueAt(i, rfstdtcColumn);
			if (rfstdtcVal != null) {
				rfstdtc = rfstdtcVal.toString();
			}
			// rfxstdtc  not always mandatory...
			if (rfxstdtcColumn > -1) {
				SDTMVariableASCIIValue rfxstdtcVal = (SDTMVariableASCIIValue)sc.getValueAt(i, rfxstdtcColumn);
				if (rfxstdtcVal != null) {
					rfxstdtc = rfxstdtcVal.toString();
				}
			}
			// Only USUBJID, RFSTDTC and RFXSTDTC go through the constructor; the other fields are
			// set afterwards only if their column exists.
			SubjectInformation si = new SubjectInformation(usubjid,rfstdtc,rfxstdtc);
			// try to read the ACTARMCD - if not available leave null 
			if(actarmcdColumn > -1){
				SDTMVariableASCIIValue actarmcdVal = (SDTMVariableASCIIValue)sc.getValueAt(i, actarmcdColumn);
				if(actarmcdVal != null){
					actarmcd = actarmcdVal.toString();
				}
				logger.debug("usubjid = " + usubjid + " - ACTARMCD = " + actarmcd);
				si.setActArmCD(actarmcd);
			}	
			
			if(sexColumn > -1){
				subjectSex = toStringOrNull((SDTMVariableASCIIValue)sc.getValueAt(i, sexColumn));
				si.setSubjectSex(subjectSex);
			}
			
			// Age becomes an ISO 8601 duration only when both AGE and AGEU have values. A leading
			// minus moves in front of the P, and hours need the T time marker. For example, AGE
			// "45" with AGEU "YEARS" gives "P45Y", and AGE "-3" with "HOURS" gives "-PT3H". Any
			// other unit leaves the age unset.
			if(ageColumn > -1 && ageUnitColumn > -1){
				ageAsString = toStringOrNull((SDTMVariableASCIIValue)sc.getValueAt(i, ageColumn));
				ageUnit = toStringOrNull((SDTMVariableASCIIValue)sc.getValueAt(i, ageUnitColumn));
				
				if(ageAsString != null && ageUnit != null){
					String ageAsDuration = "P";
					
					if(ageAsString != null && ageUnit != null){
						if(ageAsString.startsWith("-")){
							ageAsDuration = "-P";
							ageAsString = ageAsString.substring(1);
						}
						if(ageUnit.equals("HOURS")){
							ageAsDuration = ageAsDuration +  "T";
						}
						if(ageUnit.equals("HOURS")){
							ageAsDuration = ageAsDuration + ageAsString + "H";
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if(ageUnit.equals("DAYS")){
							ageAsDuration = ageAsDuration + ageAsString + "D";
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if(ageUnit.equals("MONTHS")){
							ageAsDuration = ageAsDuration + ageAsString + "M";						
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if(ageUnit.equals("WEEKS")){
							ageAsDuration = ageAsDuration + ageAsString + "W";						
							si.setAgeAtStudyStart(ageAsDuration);
						}
						else if(ageUnit.equals("YEARS")){
							ageAsDuration = ageAsDuration + ageAsString + "Y";
							si.setAgeAtStudyStart(ageAsDuration);
						}
					}
				}
			}
			// When the column exists, the setter is called even for a null cell, so the field is
			// explicitly null rather than untouched.
			if (rfendtcColumn > -1) {
				rfendtc = toStringOrNull((SDTMVariableASCIIValue)sc.getValueAt(i, rfendtcColumn));
				si.setRfendtc(rfendtc);
			} 			
			if (rfxendtcColumn > -1) {
				rfxendtc = toStringOrNull((SDTMVariableASCIIValue)sc.getValueAt(i, rfxendtcColumn));
				si.setRfxendtc(rfxendtc);
			}
			if (rficdtcColumn > -1) {
				rficdtc = toStringOrNull((SDTMVariableASCIIValue)sc.getValueAt(i, rficdtcColumn));
				si.setRficdtc(rficdtc);
			}
				
			// A row whose USUBJID cell is null is stored under the null key, which HashMap
			// permits.
			map.put(usubjid, si);
		}
		
		return map;
	}

	/**
	 * Builds a list form of the subject information, with one entry per row in row order, so
	 * duplicates are kept. It requires both USUBJID and RFSTDTC whatever the standard and returns
	 * an empty vector if either is missing. It reads only the start dates, ACTARMCD and age.
	 */
	private Vector<SubjectInformation> createSubjectInformationVector(SAXTableCreator sc){
		Vector<SubjectInformation> v = new Vector<SubjectInformation>();
		int usubjidColumn = sc.findColumn("USUBJID");
		int rfstdtcColumn = sc.findColumn("RFSTDTC");
		int rfxstdtcColumn = sc.findColumn("RFXSTDTC");
		int ageColumn = sc.findColumn("AGE");
		int ageUnitColumn = sc.findColumn("AGEU");

		
		// USUBJID or RFSTDTC not found
		if (usubjidColumn < 0 || rfstdtcColumn < 0) {
			logger.error("USUBJID or RFSTDTC column could not be found in DM or ADSL dataset");
			return v;
		}

		int actarmcdColumn = sc.findColumn("ACTARMCD");
		logger.debug("ACTARMCD = " + actarmcdColumn);
		for (int i = 0; i < sc.getRowCount(); i++) {
			String usubjid = null;
			String rfstdtc = null;
			String rfxstdtc = null;
			String actarmcd = null;
			String ageAsString = null;
			String ageUnit = null;
			SDTMVariableASCIIValue usubidVal = (SDTMVariableASCIIValue)sc.getValueAt(i, usubjidColumn);
			if (usubidVal != null) {
				usubjid = usubidVal.toString();
			}
			SDTMVariableASCIIValue rfstdtcVal = (SDTMVariableASCIIValue)sc.getValueAt(i, rfstdtcColumn);
			if (rfstdtcVal != null) {
				rfstdtc = rfstdtcVal.toString();
			}
			if (rfxstdtcColumn > -1) {
				SDTMVariableASCIIValue rfxstdtcVal = (SDTMVariableASCIIValue)sc.getValueAt(i, rfxstdtcColumn);
				if (rfxstdtcVal != null) {
					rfxstdtc = rfxstdtcVal.toString();
				}
			}
			SubjectInformation si = new SubjectInformation(usubjid,rfstdtc,rfxstdtc);
			// try to read the ACTARMCD - if not available leave null 
			if(actarmcdColumn > -1){
				SDTMVariableASCIIValue actarmcdVal = (SDTMVariableASCIIValue)sc.getValueAt(i, actarmcdColumn);
				if(actarmcdVal != null){
					actarmcd = actarmcdVal.toString();
				}
				logger.debug("usubjid = " + usubjid + " - ACTARMCD = " + actarmcd);
				si.setActArmCD(actarmcd);
			}	
			
			// Same age-to-duration conversion as the map builder; for example, AGE "10" with AGEU
			// "WEEKS" gives "P10W".
			if(ageColumn > -1 && ageUnitColumn > -1){
				ageAsString = ((SDTMVariableASCIIValue)sc.getValueAt(i, ageColumn)).toString();
				ageUnit = ((SDTMVariableASCIIValue)sc.getValueAt(i, ageUnitColumn)).toString();
				String ageAsDuration = "P";
				if(ageAsString.startsWith("-")){
					ageAsDuration = "-P";
					ageAsString = ageAsString.substring(1);
				}
				if(ageUnit.equals("HOURS")){
					ageAsDuration = ageAsDuration +  "T";
				}
				
		    	if(ageUnit.equals("HOURS")){
					ageAsDuration = ageAsDuration + ageAsString + "H";
					si.setAgeAtStudyStart(ageAsDuration);
		    	}
		    	else if(ageUnit.equals("DAYS")){
					ageAsDuration = ageAsDuration + ageAsString + "D";
					si.setAgeAtStudyStart(ageAsDuration);
		    	}
		    	else if(ageUnit.equals("MONTHS")){
					ageAsDuration = ageAsDuration + ageAsString + "M";
					si.setAgeAtStudyStart(ageAsDuration);
		    	}
		    	else if(ageUnit.equals("WEEKS")){
					ageAsDuration = ageAsDuration + ageAsString + "W";
					si.setAgeAtStudyStart(ageAsDuration);
		    	}
		    	else if(ageUnit.equals("YEARS")){
					ageAsDuration = ageAsDuration + ageAsString + "Y";
					si.setAgeAtStudyStart(ageAsDuration);
		    	}
			}
			v.add(si);
		}
		
		return v;
	}
	
	
	/**
	 * Keeps the optional-column reads short; a null cell stays null instead of being turned into
	 * text.
	 */
	private static String toStringOrNull(SDTMVariableASCIIValue value){
		return value != null ? value.toString() : null;
	}
	
	/**
	 * Modal warning that names the file; createTable continues once it is dismissed.
	 */
	private void createDatasetXMLErrorMessage (File f){
		String message = "<html><font color=\"red\">An error occured</font><br/>" +
		                 "when reading the Dataset-XML file <font color=\"blue\">" + f.getName() + "</font><br/>" +
		                 "the system will try to continue</html>";
	    JOptionPane.showMessageDialog(new JFrame(),message,"Warning",
	            JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Shown only for a zero-row file whose StudyOID did not cause it to be skipped.
	 */
	private void createEmptyDatasetXMLMessage(File f){
		String message = "<html><font color=\"red\">Warning</font><br/>" +
		"The Dataset-XML file <font color=\"blue\">" + f.getName() + "</font> does not contain any records<br/>" +
		"no table is created for this dataset<br/>" +
		"the system will continue</html>";
	    JOptionPane.showMessageDialog(new JFrame(),message,"Warning",
	            JOptionPane.WARNING_MESSAGE);		
	}
	
	/**
	 * The row count comes from the parser at the moment the dialog is built, which is the number
	 * of rows that will be displayed.
	 */
	private void createUserInterruptedMessage (File f){
		String message = "<html>User interrupted loading of the file <font color=\"blue\">" + f.getName() + "</font><br/><br/>" +
		                 "The file was not loaded completely ";
		if(sc != null)
			message += "\t- only the first "+ sc.getRowCount() + " rows will be displayed<br/>"; 
		message += "Data validation will now be completed and the incomplete table will then be displayed" +
		           "</html>";		
	    JOptionPane.showMessageDialog(new JFrame(),message,"Warning",
	            JOptionPane.WARNING_MESSAGE);		
	}
	
	/**
	 * Selects every row and then restricts the selection to the clicked column, so a right-click
	 * on a header highlights that whole column.
	 */
	private void tableHeaderMouseClicked(java.awt.event.MouseEvent me, JTable table) {                                          
		
		if(javax.swing.SwingUtilities.isRightMouseButton(me)){
			int index = table.columnAtPoint(me.getPoint());

			// columnAtPoint gives a negative index when the point lies outside all columns, so
			// nothing is selected then.
			if (index >= 0) {
					// select the whole column
					table.setRowSelectionInterval(0,table.getRowCount()-1);
	                table.setColumnSelectionInterval(index,index);            
	            }      
		}
	}

	/**
	 * On a right-click, builds a popup for the clicked cell; cells must hold
	 * SDTMVariableASCIIValue objects, and a null cell shows no menu. The copy item is always
	 * added. At most one lookup group follows, chosen by the variable name in this order: a name
	 * ending in LOINC, then TESTCD, then RESU, each only when its web-service option is enabled.
	 */
	private void tableCellMouseClicked(java.awt.event.MouseEvent me, JTable table) {                                          
        final int row = table.rowAtPoint(me.getPoint());
        final int col = table.columnAtPoint(me.getPoint());

        if (me.getButton() == MouseEvent.BUTTON3) {
            final SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)table.getValueAt(row, col);
            if (value == null) return;
            
            JPopupMenu popupMenu = new JPopupMenu();

            JMenuItem copyClipboardItem = new JMenuItem("Copy (CTRL-C)");
            
            popupMenu.add(copyClipboardItem);

            // The captured final value is copied as text; the StringSelection is also passed as
            // the clipboard owner.
            copyClipboardItem.addActionListener(new java.awt.event.ActionListener() {
				 public void actionPerformed(java.awt.event.ActionEvent e)
	             {
	                String myString = value.toString();
	                StringSelection stringSelection = new StringSelection (myString);
	                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	                clipboard.setContents(stringSelection, stringSelection);
	             }
	         });
            // if LOINC get information from NLM
            if(value.getSdtmVariableDefinition().getName().endsWith("LOINC") && options.isUseMedLinePlusLOINCWebservices()){
            	JMenuItem showNLMInfoItem = new JMenuItem("Show MedlinePlus Connect LOINC Information");
                popupMenu.add(showNLMInfoItem);
                showNLMInfoItem.addActionListener(new java.awt.event.ActionListener() {
    				 public void actionPerformed(java.awt.event.ActionEvent e)
    	             { 
    	        		MedLinePlusLOINCWebservice service = new MedLinePlusLOINCWebservice();
    	        		service.getLOINCInformation(value.toString());
    	             }
    	         });
                
        		JMenuItem showLOINCDetailsMenuItem = new JMenuItem("Show LOINC details (LOINC website)");
 				showLOINCDetailsMenuItem.addActionListener(new java.awt.event.ActionListener() {
       				 public void actionPerformed(java.awt.event.ActionEvent e)
       	             {
       	        		LOINCWebViewer viewer = new LOINCWebViewer();
       	        		viewer.showLOINCInformation(value.toString());
      	             }
      	         });               
 				popupMenu.add(showLOINCDetailsMenuItem);
            }
            // if TestCode get information from CDISC
            else if(value.getSdtmVariableDefinition().getName().endsWith("TESTCD") && options.isUseCDISCCTWebServices()){
                JMenuItem showTESTCDDefinitionItem = new JMenuItem("Show TESTCD Definition");
                    popupMenu.add(showTESTCDDefinitionItem);
                    showTESTCDDefinitionItem.addActionListener(new java.awt.event.ActionListener() {
     				 public void actionPerformed(java.awt.event.ActionEvent e)
     	             {
     	        		String nciCode = null;
     	        		String codeList = null;
     	        		// get codeList from the associated codelist if there is one
 						if(value.getSdtmVariableDefinition().isHasCodeList()){
							codeList = value.getSdtmVariableDefinition().getAssociatedCodeList();
						}
 						logger.debug("codeList orig = " + codeList);
						// For example, an associated code list "CL.LBTESTCD" is shortened to
						// "LBTESTCD" before the lookup.
						if(codeList != null && codeList.contains(".")){
							// keep only the part after the last "."
							codeList = codeList.substring(codeList.lastIndexOf(".") + 1);
						}
						logger.debug("codeList last part = " + codeList);
						
						// Without an associated code list, the variable name itself serves as the
						// code list, so codeList is never null past this point.
						if(codeList == null){
							codeList = value.getSdtmVariableDefinition().getName();
						}
						
     	        		CDISCCTWebService service = new CDISCCTWebService();
     	        		String definition = null;
     	                if(codeList != null){
    	        			 // Two-step lookup: the test code is first resolved to an NCI code,
    	        			 // and the definition is fetched by that code; if no NCI code comes
    	        			 // back, the definition is looked up directly by test code and code
    	        			 // list.
    	        			 nciCode = service.getNCICodeFromTestCode(value.toString(),codeList);
    	        			logger.debug("NCI Code = " + nciCode);
    	        			if (nciCode != null){
    		        			definition = service.getCDISCDefinitionFromNCICode(nciCode);
							}
    						else{
    							logger.debug("Looking for codelist details for value = " + value.toString() + " in codelist = " + codeList);
        	        			definition = service.getCDISCDefinitionFromTestCode(value.toString(),codeList);
    						}
     	                }
     	        		logger.debug("Definition = \n" + definition);
     	        		// The window title is the cell value, and the NCI code line is shown only
     	        		// when one was found.
     	        		showCDISCDefinition(nciCode,definition,value.toString());
     	             }
     	         });                	
            }
            else if(options.isUseCDISCCTUCUMWebServices() && value.getSdtmVariableDefinition().getName().endsWith("RESU") && value != null && value.toString() != null){
                JMenuItem ucumLookupMenuItem = new JMenuItem("Show corresponding UCUM unit");
                popupMenu.add(ucumLookupMenuItem);
                ucumLookupMenuItem.addActionListener(new java.awt.event.ActionListener() {
     				 public void actionPerformed(java.awt.event.ActionEvent e)
     	             {
     	        		CDISCCTWebService service = new CDISCCTWebService();
     	        		// The service answers with the text "true" or "false"; the UCUM unit is
     	        		// requested only for "true".
     	        		String isValidCDISCUnit = service.isValidCDISCUnit(value.toString());
     	        		String ucumUnit = null;
     	        		if(isValidCDISCUnit.equals("true")){
     	        			ucumUnit = service.getUCUMFromCDISCUnit(value.toString());
     	        		}
     	        		String ucumMessage = null;
     	        		if(isValidCDISCUnit.equals("false")){
     	        			ucumMessage = "<html>" + 
     	        					"<font color=\"red\">" + value.toString() + "</font> is <b>not</b> a valid unit from the 2014-06-26 [UNIT] list" +
     	        					"</html>";
     	        			JOptionPane.showMessageDialog(new JFrame(),ucumMessage,"Warning",
     	        					JOptionPane.WARNING_MESSAGE);
     	        		}
     	        		else if (ucumUnit == null){
     	        			ucumMessage = "<html>" +
     	        					"No corresponding UCUM unit is know for CDISC Unit " + "<font color= \"blue\">" +  value.toString() + "</font>" +
     	        					"</html>";
     	        			showUCUMMessage(ucumMessage);
     	        		}
     	        		else if (ucumUnit != null){
     	        			ucumMessage = "<html>" + 
     	        					"The corresponding UCUM notation for CDISC Unit <font color=\"green\">" + value.toString() + "</font> is:" + 
     	        					"<br/><center><span style='color:red;font-size:1.5em;'>" +  ucumUnit + "</span></center>" + 
     	        					"</html>";
     	        			showUCUMMessage(ucumMessage);    	        			
     	        		}
     	             }
     	         });                	
            }
             
             // The popup opens at the click point, given in the table's own coordinates.
             popupMenu.show(table, me.getX(), me.getY());
        } 
        
    }
	
	/**
	 * Opens a new 300x300 window with a read-only, scrollable text pane. The default style is set
	 * to 14pt, left-aligned, with 4pt spacing. The heading is inserted in red, then the colour is
	 * switched to black for the definition and the NCI code. When the text is null or blank, only
	 * the not-found line appears, in red.
	 */
	private void showCDISCDefinition(String nciCode, String text, String title){
		JFrame frame = new JFrame(title);
		final StyleContext context = new StyleContext();
        final StyledDocument document = new DefaultStyledDocument(context);

        final Style style = context.getStyle(StyleContext.DEFAULT_STYLE);
        StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
        StyleConstants.setFontSize(style, 14);
        StyleConstants.setSpaceAbove(style, 4);
        StyleConstants.setSpaceBelow(style, 4);
        String cdiscDefTitle = "CDISC Definition:\n\n";
        String noCDISCDefinition = "No CDISC Definition found";
        String nciCodeLine = "\n\nNCI Code: ";
        // Set the font color

        StyleConstants.setForeground(style, Color.red);
        try
        {
            // Trimming means a definition of only whitespace counts as missing.
            if(text != null && text.trim().length() > 0){
	        	document.insertString(document.getLength(), cdiscDefTitle, style);
	        	StyleConstants.setForeground(style, Color.black);
				document.insertString(document.getLength(), text, style);
				if(nciCode != null && nciCode.length() > 0){
					document.insertString(document.getLength(), nciCodeLine + nciCode, style);
				}
            }
            else{
            	document.insertString(document.getLength(), noCDISCDefinition, style);
            }
        }
        catch (BadLocationException badLocationException)
        {
            System.err.println("Oops");
        }

        final JTextPane textPane = new JTextPane(document);
        textPane.setEditable(false);
        final JScrollPane scrollPane = new JScrollPane(textPane);
        frame.add(scrollPane, BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setVisible(true);
	}
	
	/**
	 * Plain information dialog with the default title, used for both UCUM outcomes except the
	 * invalid-unit warning.
	 */
	private void showUCUMMessage(String message){
	    JOptionPane.showMessageDialog(new JFrame(),message);			
	}
	
	/**
	 * After a DM or ADSL load this is the checker's list; otherwise it is the vector given to the
	 * constructor.
	 */
	public Vector<String> getUsubjidVector(){
		return usubjidVector;
	}
	
	/**
	 * Must be set before createTable, which passes it to the DataChecker.
	 */
	public void setProgressBarFileLoad(JProgressBar progressBar){
		this.progressBarFileLoad = progressBar;
	}
	
	/**
	 * Must be set before createTable, which passes it to the DataChecker.
	 */
	public void setProgressBarValidation(JProgressBar progressBarValidation){
		this.progressBarValidation = progressBarValidation;
	}
	
	/**
	 * Meaningful only after createTable has read the flag from the parser.
	 */
	public boolean isHasIncompatibleStudyOID(){
		return isHasIncompatibleStudyOID;
	}
	
	/**
	 * Forwards the stop request to the parser created in createTable.
	 */
	public void stopLoading(){
		logger.debug("TableCreator was asked to stop loading");
		sc.stopLoadingUserIntervention();
	}
	
	/**
	 * Empty unless a DM or ADSL file was loaded or the setter was used.
	 */
	public HashMap<String, SubjectInformation> getSubjectInformationHashMap(){
		return subjectInformationMap;
	}
	
	public void setSubjectInformationHashMap(HashMap<String, SubjectInformation> subjectInformationMap){
		this.subjectInformationMap = subjectInformationMap;
	}
	
	public void setDefineFile(File defineFile){
		this.defineFile = defineFile;
	}
	
}
