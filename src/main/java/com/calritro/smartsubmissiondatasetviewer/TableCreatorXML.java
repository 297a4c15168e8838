/*
 * Loads one Dataset-XML file into a read-only JTable whose model is the SAXTableCreator parser
 * itself. createTable runs the parse and shows warning dialogs for parse errors, empty files and
 * user interruption. For TA, DM/ADSL and TV datasets it derives lookup maps and stores them in the
 * shared OptionsProperties singleton, where later loads and DataChecker can read them. It then
 * validates the rows with DataChecker and returns the table. The progress-bar setters must be
 * called before createTable, and stopLoading works only once createTable has created the parser;
 * the right-click menus query web services for LOINC codes, test codes and units.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class TableCreatorXML {
	/**
	 * The Dataset-XML file being loaded; it is also handed to DataChecker and named in every
	 * warning dialog.
	 */
	private File f;
	private File defineFile;
	/**
	 * Variable definitions from define.xml, used twice: by SAXTableCreator while parsing and by
	 * TableAdditionalProperties for column properties.
	 */
	private Vector<CDISCVariableDefinition> cdiscVariableDefinitions;
	/**
	 * USUBJIDs from an earlier DM load, passed to DataChecker; after a DM or ADSL load it is
	 * replaced by the checker's vector, which the caller reads back through getUsubjidVector.
	 */
	private Vector<String> usubjidVector;
	/**
	 * Starts as the map already held by options, so datasets loaded after DM see its subjects; it
	 * is rebuilt only when this file is DM or ADSL.
	 */
	private HashMap<String, SubjectInformation> subjectInformationMap;  //key = USUBJID, value= SubjectInformation
	private String datasetName;
	private JTable simpleTable;
	/**
	 * Filled only when the dataset is TA, and null when ARMCD or ARM is missing.
	 */
	private TrialArmCodeTrialArmName trialArmCodeTrialArmNames=null;
	/**
	 * VISITNUM to VISIT lookup, filled only when the dataset is TV.
	 */
	private HashMap<String,String> visitNumVisitNameHashMap;
	/**
	 * Process-wide settings singleton; the derived maps are published here for other datasets.
	 */
	private OptionsProperties options;
	private VTDFileReader reader;
	private VTDGen vg;
	private VTDNav vn;
	private AutoPilot ap;
	/**
	 * Parser and table model; it stays null until createTable runs, and stopLoading and
	 * createUserInterruptedMessage both read it.
	 */
	private SAXTableCreator sc;
	/**
	 * Both progress bars are only forwarded to DataChecker, so they stay null unless they are set
	 * before createTable.
	 */
	private JProgressBar progressBarFileLoad;
	private JProgressBar progressBarValidation;
	/**
	 * Copied from the parser after reading; when true, an empty result is returned silently
	 * instead of with the empty-file warning.
	 */
	private boolean isHasIncompatibleStudyOID=false;
	
	/**
	 * Named logger shared by all instances.
	 */
	static Logger logger = Logger.getLogger("MYLOGGER");

	
	
	/**
	 * Only stores its inputs; no parsing happens until createTable is called.
	 */
	public TableCreatorXML(File f, Vector<CDISCVariableDefinition>  cdiscVariableDefinitions, Vector<String> usubjidVector){
		//takes the dataset to create, and the list of CDISC Variable definitions from the "define.xml" and the USUBJIDs from DM
		this.f=f;
		this.cdiscVariableDefinitions = cdiscVariableDefinitions;
		this.usubjidVector = usubjidVector;
		options = OptionsProperties.getInstance();
		// Seeds the subject map from earlier loads so a non-DM dataset keeps the DM subjects.
		subjectInformationMap = options.getSubjectInformationHashMap();
	}
	
	/**
	 * Returns null when no rows were read, either because the file is empty or because its
	 * StudyOID did not match; otherwise it returns the built table, possibly holding only the rows
	 * read before a parse error or a user stop.
	 */
	public JTable createTable(){
		sc = new SAXTableCreator(f, cdiscVariableDefinitions);
		// The whole parse happens in this call; every later step reads the rows it collected.
		sc.readDatasetXML();
		isHasIncompatibleStudyOID = sc.isHasIncompatibleStudyOID();
		// A parse error only warns, and loading continues with whatever rows were read.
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
		// On a user stop the table is still built, from the partial rows, after the dialog.
		if(sc.isStopHandling() && sc.getReasonForStopHandling()==SDTMXMLDefaultHandler.STOPHANDLINGREASONUNSERINTERVENTION){
			createUserInterruptedMessage(f);
		}
		// The dataset name comes from the parsed content, not from the file name; the special
		// cases below compare it exactly, so "dm" would not match "DM".
		datasetName = sc.getDatasetName();
		logger.debug("Dataset-XML file " + f.getName() + " - dataset name = " + datasetName);

		// Special processing for Trial Arms (TA) dataset
		if(datasetName.equals("TA")){
			trialArmCodeTrialArmNames = createTrialArmCodeTrialArmNames();
			// Published even when null, which clears any earlier TA lookup in options.
			options.setTrialArmCodeTrialArmNames(trialArmCodeTrialArmNames);
		}
		// DM or ADSL: subject information, read by DataChecker and the USUBJID tooltips
		if(datasetName.equals("DM")||datasetName.equals("ADSL")){
			subjectInformationMap = createSubjectInformationHashMap(sc);
			options.setSubjectInformationHashMap(subjectInformationMap);
		}
		// Special processing for Trial Visits (TV) dataset
		if(datasetName.equals("TV")){
			visitNumVisitNameHashMap = createVisitNumVisitNameHashMap();
			options.setVisitNumVisitNameHashMap(visitNumVisitNameHashMap);
		}

		// Runs after the maps above are stored, so when this file is DM or ADSL the checker
		// already sees the new subject information.
		DataChecker checker = new DataChecker();
		checker.setDatasetName(datasetName);
		checker.setDatasetXMLFile(f);
		checker.setProgressBarFileLoad(progressBarFileLoad);
		checker.setProgressBarValidation(progressBarValidation);
		if(usubjidVector!=null){
			checker.setUsubjidVector(usubjidVector);
		}
		// The raw data grid and its dimensions come straight from the parser, so validation covers
		// exactly the rows that will be displayed.
		checker.checkDataSingleDataVector(sc.getData(), sc.getRowCount(), sc.getColumnCount(), sc.getColumnNames());

		// Cells are read-only; the model is the SAXTableCreator itself.
		simpleTable = new JTable(sc){
			@Override
			public boolean isCellEditable(int rowIndex, int colIndex){
				return false;
			}
		};
		// Ctrl-C on the focused table copies through CopyActionTableCell instead of the default
		// JTable copy.
		simpleTable.registerKeyboardAction(new CopyActionTableCell(),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
				JComponent.WHEN_FOCUSED);
		// The component name carries the dataset name, which identifies the table once it leaves
		// this class.
		simpleTable.setName(datasetName);

		// For DM or ADSL, the USUBJIDs gathered by the checker are handed on to the other datasets.
		if(datasetName.equals("DM")||datasetName.equals("ADSL")){
			// Read after checkDataSingleDataVector has run; getUsubjidVector then returns the
			// checker's list instead of the one given to the constructor.
			usubjidVector = checker.getUsubjidVector();
		}
		TableAdditionalProperties tableProps = new TableAdditionalProperties();
		// Applies column properties derived from the define.xml definitions to the finished table.
		tableProps.setAdditionalProperties(simpleTable, cdiscVariableDefinitions);
		// Only the last column absorbs width changes, so the other columns keep their sizes.
		simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		return simpleTable;
	}
	
	
	/**
	 * Pairs ARMCD with ARM row by row; for example, a row with ARMCD "A" and ARM "Placebo" adds
	 * the pair ("A", "Placebo"). Rows where either cell is null are skipped, and a missing column
	 * makes the method return null rather than an empty object.
	 */
	private TrialArmCodeTrialArmName createTrialArmCodeTrialArmNames(){
		TrialArmCodeTrialArmName tactan = new TrialArmCodeTrialArmName();
		
		int trialArmCodeColumn = sc.findColumn("ARMCD");
		int trialArmNameColumn = sc.findColumn("ARM");
		
		if(trialArmCodeColumn<0 || trialArmNameColumn<0){
			logger.error("ARMCD or ARM column could not be found in the TA dataset");
			return null;
		}else{
			//Start adding trial arm codes and trial arm names to TrialArmCodeTrialArmName object
			int i = 0;
			while(i < sc.getRowCount()){
				String armcd = null;
				String arm = null;
				// The cast assumes every cell value the parser returns is an
				// SDTMVariableASCIIValue.
				SDTMVariableASCIIValue armcdVal = (SDTMVariableASCIIValue) sc.getValueAt(i, trialArmCodeColumn);
				if (armcdVal != null){
					armcd = armcdVal.toString();
				}
				SDTMVariableASCIIValue armVal = (SDTMVariableASCIIValue) sc.getValueAt(i, trialArmNameColumn);
				if (armVal != null){
					arm = armVal.toString();
				}
				new TrialArmCodeTrialArmName();
				if(armcd !=null && arm !=null){
					tactan.setTrialArmCodeTrialArmName(armcd, arm);
				}
				i++;
			}
			return tactan;
		}
	}
	
	
	/**
	 * Never returns null: if either column is missing, it logs a warning and returns an empty map.
	 * A row with a null VISITNUM is skipped, but a null VISIT is stored as a null value. For a
	 * repeated VISITNUM the later row wins, so "1"->"SCREENING" followed by "1"->"DAY 1" leaves
	 * "DAY 1".
	 */
	private HashMap<String,String> createVisitNumVisitNameHashMap(){
		
		HashMap<String,String> visitNumVisitNameHashMap = new HashMap<String,String>();
		
		int visitNumColumn = sc.findColumn("VISITNUM");
		int visitNameColumn = sc.findColumn("VISIT");
		
		if(visitNumColumn<0){
			logger.warn("VISITNUM column in TV is missing");
		}
		if(visitNameColumn<0){
			logger.warn("VISIT column in TV is missing");
		}
		//Start adding VISITNUM and VISIT pairs to visitNumVisitNameHashMap which is returned
		if(visitNumColumn >=0 && visitNameColumn>=0){
			int i = 0;
			while(i < sc.getRowCount()){
				String visitNum = null;
				String visitName = null;
				SDTMVariableASCIIValue visitNumVal = (SDTMVariableASCIIValue) sc.getValueAt(i, visitNumColumn);
				SDTMVariableASCIIValue visitNameVal = (SDTMVariableASCIIValue) sc.getValueAt(i, visitNameColumn);
				
				if (visitNumVal != null){
					visitNum = visitNumVal.toString();
				}			
				if (visitNameVal != null){
					visitName = visitNameVal.toString();
				}
				if(visitNum !=null){
					logger.debug("Adding TV-VISITNUM-VISIT pair = " + visitNum + " - " + visitName);
					visitNumVisitNameHashMap.put(visitNum, visitName);
				}				
				i++;
			}
			
		}

		return visitNumVisitNameHashMap;
	}
	
	
	/**
	 * Builds one SubjectInformation per row, keyed by USUBJID. It returns an empty map if USUBJID
	 * is missing, or if RFSTDTC is missing under the SDTM or SEND standard. Every other column is
	 * optional and is read only when findColumn gives an index of zero or more. A repeated USUBJID
	 * overwrites the earlier row's entry.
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
		int sexColumn= sc.findColumn("SEX");
		int subjectIdColumn= sc.findColumn("SUBJID");
		if(usubjidColumn <0){
			logger.error("USUBJID column could not be found in DM or ADSL dataset");
			return map;
		}
		// The RFSTDTC requirement applies only to the SDTM and SEND standards; for any other
		// selected standard this check is passed over.
		if(rfstdtcColumn<0 && (options.getSelectedStandard().equals("SDTM")||options.getSelectedStandard().equals("SEND")) ){
			logger.error("RFSTDTC column not found in DM dataset");
			return map;
		}else{

			// ACTARMCD is optional, and -1 means the column is absent.
			int actarmcdColumn = sc.findColumn("ACTARMCD");
			logger.debug("ACTARMCD = " + actarmcdColumn);
			//Start adding subjects to subjectInformationMap
			int i = 0;
			while(i < sc.getRowCount()){
				String usubjid = null;
				String rfstdtc=null;
				String rfxstdtc=null;
				String rfendtc=null;
				String rfxendtc=null;
				String rficdtc=null;
				String actarmcd=null;
				String ageAsString=null;
				String ageUnit=null;
				String subjectSex=null;
				String subjectId=null;

				SDTMVariableASCIIValue usubidVal = (SDTMVariableASCIIValue) sc.getValueAt(i, usubjidColumn);
				if (usubidVal != null){
					usubjid = usubidVal.toString();
				}
				SDTMVariableASCIIValue rfstdtcVal = (SDTMVariableASCIIValue) sc.getValueAt(i, rfstdtcColumn);
				if (rfstdtcVal != null){
					rfstdtc = rfstdtcVal.toString();
				}
				if(rfxstdtcColumn >-1){
					SDTMVariableASCIIValue rfxstdtcVal = (SDTMVariableASCIIValue) sc.getValueAt(i, rfxstdtcColumn);
					if (rfxstdtcVal != null){
						rfxstdtc = rfxstdtcVal.toString();
					}		
				}
				// RFSTDTC and RFXSTDTC go through the constructor; the remaining fields are set
				// afterwards only when their column exists.
				SubjectInformation si = new SubjectInformation(usubjid, rfstdtc, rfxstdtc);
				if(actarmcdColumn > -1){
					SDTMVariableASCIIValue actarmcdVal = (SDTMVariableASCIIValue) sc.getValueAt(i, actarmcdColumn);
					if (actarmcdVal != null){
						actarmcd = actarmcdVal.toString();
					}
					logger.debug("usubjid = " + usubjid + " - ACTARMCD = " + actarmcd);
					si.setActArmCD(actarmcd);
				}if(sexColumn > -1){
					// A missing column leaves the field unset, while a present column with a null
					// cell sets it explicitly to null.
					subjectSex = sc.getValueAt(i, sexColumn) == null ? null : sc.getValueAt(i, sexColumn).toString();
					si.setSubjectSex(subjectSex);
				}
				// Age is stored as an ISO 8601 duration only when both AGE and AGEU are non-null
				// and the unit is one of the five handled; any other unit leaves it unset.
				if(ageColumn >-1 && ageUnitColumn>-1){
					ageAsString = sc.getValueAt(i, ageColumn) == null ? null : sc.getValueAt(i, ageColumn).toString();
					ageUnit = sc.getValueAt(i, ageUnitColumn) == null ? null : sc.getValueAt(i, ageUnitColumn).toString();
					if (ageAsString !=null && ageUnit!=null){
						//build an ISO 8601 duration from AGE and AGEU
						String ageAsDuration = "P";
						if(ageAsString !=null && ageUnit !=null){
							// A leading minus moves in front of the P, so AGE "-3" with DAYS
							// becomes "-P3D" rather than "P-3D".
							if(ageAsString.startsWith("-")){
								ageAsDuration = "-P";
								ageAsString = ageAsString.substring(1);
							}
							// In ISO 8601 durations, hours sit after the time designator T, so AGE
							// "12" with HOURS gives "PT12H", whereas 45 YEARS gives "P45Y".
							if(ageUnit.equals("HOURS")){
								ageAsDuration = ageAsDuration + "T";
							}
							if(ageUnit.equals("HOURS")){
								ageAsDuration = ageAsDuration + ageAsString + "H";
								si.setAgeAtStudyStart(ageAsDuration);
							}else if(ageUnit.equals("DAYS")){
								ageAsDuration = ageAsDuration + ageAsString + "D";
								si.setAgeAtStudyStart(ageAsDuration);
							}else if(ageUnit.equals("MONTHS")){
								ageAsDuration = ageAsDuration + ageAsString + "M";
								si.setAgeAtStudyStart(ageAsDuration);
							}else if(ageUnit.equals("WEEKS")){
								ageAsDuration = ageAsDuration + ageAsString + "W";
								si.setAgeAtStudyStart(ageAsDuration);
							}else if(ageUnit.equals("YEARS")){
								ageAsDuration = ageAsDuration + ageAsString + "Y";
								si.setAgeAtStudyStart(ageAsDuration);
							}
						}
					}
				}
				if(subjectIdColumn > -1){
					subjectId = sc.getValueAt(i, subjectIdColumn) == null ? null : sc.getValueAt(i, subjectIdColumn).toString();
					si.setSubjectId(subjectId);
					logger.debug("Added SUBJID = " + subjectId + " to SubjectInformation");
				}
				if(rfendtcColumn >-1){
					rfendtc = sc.getValueAt(i, rfendtcColumn) == null ? null : sc.getValueAt(i, rfendtcColumn).toString();
					si.setRfendtc(rfendtc);	
				}
				if(rfxendtcColumn >-1){
					rfxendtc = sc.getValueAt(i, rfxendtcColumn) == null ? null : sc.getValueAt(i, rfxendtcColumn).toString();
					si.setRfxendtc(rfxendtc);	
				}
				if(rficdtcColumn >-1){
					rficdtc = sc.getValueAt(i, rficdtcColumn) == null ? null : sc.getValueAt(i, rficdtcColumn).toString();
					si.setRficdtc(rficdtc);	
				}
				// HashMap.put replaces any earlier subject with the same USUBJID, and a null
				// USUBJID becomes the null key.
				map.put(usubjid,si);
				i++;
			}
		}	
		return map;
	}
	
	
	/**
	 * Applies the same per-row logic as createSubjectInformationHashMap, but returns a list in row
	 * order that keeps repeated USUBJIDs. It carries fewer fields (no sex, SUBJID or end dates).
	 * Unlike the map version, it requires RFSTDTC for every standard.
	 */
	private Vector<SubjectInformation> createSubjectInformationVector(SAXTableCreator sc){
		Vector<SubjectInformation> v = new Vector<SubjectInformation>();
		int usubjidColumn = sc.findColumn("USUBJID");
		int rfstdtcColumn = sc.findColumn("RFSTDTC");
		int rfxstdtcColumn = sc.findColumn("RFXSTDTC");
		int ageColumn = sc.findColumn("AGE");
		int ageUnitColumn = sc.findColumn("AGEU");
		if(usubjidColumn <0 || rfstdtcColumn <0){
			logger.error("USUBJID or RFSTDTC column could not be found in DM or ADSL dataset");
			return v;
		}else{

			int actarmcdColumn = sc.findColumn("ACTARMCD");
			logger.debug("ACTARMCD = " + actarmcdColumn);
			//Start adding subjects to subjectInformationVector
			int i = 0;
			while(i < sc.getRowCount()){
				String usubjid = null;
				String rfstdtc=null;
				String rfxstdtc=null;
				String actarmcd=null;
				String ageAsString=null;
				String ageUnit=null;
				SDTMVariableASCIIValue usubidVal = (SDTMVariableASCIIValue) sc.getValueAt(i, usubjidColumn);
				if (usubidVal != null){
					usubjid = usubidVal.toString();
				}
				SDTMVariableASCIIValue rfstdtcVal = (SDTMVariableASCIIValue) sc.getValueAt(i, rfstdtcColumn);
				if (rfstdtcVal != null){
					rfstdtc = rfstdtcVal.toString();
				}
				if(rfxstdtcColumn >-1){
					SDTMVariableASCIIValue rfxstdtcVal = (SDTMVariableASCIIValue) sc.getValueAt(i, rfxstdtcColumn);
					if (rfxstdtcVal != null){
						rfxstdtc = rfxstdtcVal.toString();
					}		
				}
				SubjectInformation si = new SubjectInformation(usubjid, rfstdtc, rfxstdtc);
				if(actarmcdColumn > -1){
					SDTMVariableASCIIValue actarmcdVal = (SDTMVariableASCIIValue) sc.getValueAt(i, actarmcdColumn);
					if (actarmcdVal != null){
						actarmcd = actarmcdVal.toString();
					}
					logger.debug("usubjid = " + usubjid + " - ACTARMCD = " + actarmcd);
					si.setActArmCD(actarmcd);
				}
				if(ageColumn >-1 && ageUnitColumn>-1){
					// The cell values are cast and converted directly here, without the null
					// checks the map version makes.
					ageAsString = ((SDTMVariableASCIIValue)sc.getValueAt(i, ageColumn)).toString();
					ageUnit = ((SDTMVariableASCIIValue)sc.getValueAt(i, ageUnitColumn)).toString();
					//build an ISO 8601 duration from AGE and AGEU
					String ageAsDuration = "P";
					if(ageAsString.startsWith("-")){
						ageAsDuration = "-P";
						ageAsString = ageAsString.substring(1);
					}
					if(ageUnit.equals("HOURS")){
						ageAsDuration = ageAsDuration + "T";
					}
					if(ageUnit.equals("HOURS")){
						ageAsDuration = ageAsDuration + ageAsString + "H";
						si.setAgeAtStudyStart(ageAsDuration);
					}else if(ageUnit.equals("DAYS")){
						ageAsDuration = ageAsDuration + ageAsString + "D";
						si.setAgeAtStudyStart(ageAsDuration);
					}else if(ageUnit.equals("MONTHS")){
						ageAsDuration = ageAsDuration + ageAsString + "M";
						si.setAgeAtStudyStart(ageAsDuration);
					}else if(ageUnit.equals("WEEKS")){
						ageAsDuration = ageAsDuration + ageAsString + "W";
						si.setAgeAtStudyStart(ageAsDuration);
					}else if(ageUnit.equals("YEARS")){
						ageAsDuration = ageAsDuration + ageAsString + "Y";
						si.setAgeAtStudyStart(ageAsDuration);
					}
				}
				v.add(si);
				i++;
			}
		}	
		return v;
	}
	
	/**
	 * Modal warning with a fresh JFrame as parent; the HTML markup colours the error text and the
	 * file name.
	 */
	private void createDatasetXMLErrorMessage(File f){
		String message = "<html><font color=\"red\">An error occured</font><br/>when reading the Dataset-XML file <font color=\"blue\">" + f.getName() + "</font><br/>" +
				"the system will try to continue</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning",JOptionPane.WARNING_MESSAGE);
	}
	
	
	/**
	 * Shown only when no rows were read and the file was not skipped for its StudyOID.
	 */
	private void createEmptyDatasetXMLMessage(File f){
		String message = "<html><font color=\"red\">Warning</font><br/>The Dataset-XML file <font color=\"blue\">" + f.getName() + "</font> does not contain any records<br/>" +
				"no table is created for this dataset<br/>" +
				"the system will continue</html>";
		JOptionPane.showMessageDialog(new JFrame(), message, "Warning",JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * The row count in the message is the number read before the stop, which is also the number
	 * the table will show.
	 */
	private void createUserInterruptedMessage(File f){
		String message = "<html>User interrupted loading of the file <font color=\"blue\">" + f.getName() + "</font><br/><br/>" +
				"The file was not loaded completely ";
		// The row-count sentence is included only when the parser exists.
		if(sc !=null){
			message = message + "\t- only the first " +
					sc.getRowCount() + " rows will be displayed<br/>";
		}
		message = message + "Data validation will now be completed and the incomplete table will then be displayed</html>";
		
		JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * A right click on a column header selects every row in that column, which is what a following
	 * Ctrl-C copies.
	 */
	private void tableHeaderMouseClicked(MouseEvent me, JTable table){
		if(SwingUtilities.isRightMouseButton(me)){
			int index = table.columnAtPoint(me.getPoint());
			if(index>=0){
				table.setRowSelectionInterval(0, table.getRowCount()-1);
				table.setColumnSelectionInterval(index,index);
			}
		}
	}
	
	/**
	 * Builds a new popup on each right click. Copy is always offered, plus at most one lookup
	 * group chosen by the variable-name suffix, with the first match winning: LOINC, then TESTCD,
	 * then RESU. Each group also needs its option flag, so LBTESTCD with terminology lookups
	 * turned off gets only Copy.
	 */
	private void tableCellMouseClicked(MouseEvent me, JTable table)
	{
		//Set up context-sensitive menu for the clicked cell on right click
		int row = table.rowAtPoint(me.getPoint());
		int col = table.columnAtPoint(me.getPoint());
		// Button number 3 is the same value as MouseEvent.BUTTON3, the right button.
		int rightButton = 3;
		if (me.getButton()==rightButton){
			final SDTMVariableASCIIValue value = (SDTMVariableASCIIValue) table.getValueAt(row, col);
			// A null cell gets no menu at all, not even Copy.
			if (value==null) {
				return;
			}

			JPopupMenu popupMenu = new JPopupMenu();

			String copyClipboard="Copy (CTRL-C)";
			final JMenuItem copyClipboardItem = new JMenuItem(copyClipboard);
			popupMenu.add(copyClipboardItem);

			copyClipboardItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Copies the display string of the value to the system clipboard, which also
					// becomes the ownership callback.
					StringSelection ss = new StringSelection(value.toString());
					Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
					cb.setContents(ss, ss);
				}
			});

			// The LOINC group adds two items: a MedlinePlus Connect lookup and a LOINC details
			// viewer, both given the cell text as the code.
			if (value.getSdtmVariableDefinition().getName().endsWith("LOINC") && options.isUseMedLinePlusLOINCWebservices()){
				String nlmMedLinePlusLinks = "Show MedlinePlus Connect LOINC Information";
				final JMenuItem showNLMInfoItem = new JMenuItem(nlmMedLinePlusLinks);
				popupMenu.add(showNLMInfoItem);
				
				showNLMInfoItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						MedLinePlusLOINCWebservice service = new MedLinePlusLOINCWebservice();
						service.getLOINCInformation(value.toString());
					}
				});
				String showLOINCDetails="Show LOINC details (LOINC website)";
				final JMenuItem showLOINCDetailsMenuItem = new JMenuItem(showLOINCDetails);
								
				showLOINCDetailsMenuItem.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent arg0) {
						LOINCWebViewer viewer = new LOINCWebViewer();
						viewer.showLOINCInformation(value.toString());
					}
				});
				popupMenu.add(showLOINCDetailsMenuItem);
			}else if(value.getSdtmVariableDefinition().getName().endsWith("TESTCD") && options.isUseCDISCCTWebServices()){
				String showTestCodeDefinition = "Show TESTCD Definition";
				final JMenuItem showTESTCDDefinitionItem = new JMenuItem(showTestCodeDefinition);
				popupMenu.add(showTESTCDDefinitionItem);



				showTESTCDDefinitionItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						String codeList=null;
						if(value.getSdtmVariableDefinition().isHasCodeList()){
							codeList = value.getSdtmVariableDefinition().getAssociatedCodeList();
						}

						logger.debug("codeList orig = " + codeList);
						// Only the part after the last dot of the codelist reference is used, so
						// "CL.LBTESTCD" becomes "LBTESTCD"; with no codelist, the variable name is
						// used instead.
						if(codeList != null && codeList.contains(".")){
							codeList = codeList.substring(codeList.lastIndexOf(".")+1);
						}
						logger.debug("codeList last part = " + codeList);
						if(codeList==null){
							codeList=value.getSdtmVariableDefinition().getName();
						}
						CDISCCTWebService service = new CDISCCTWebService();
						String cdiscDefinition = null;
						String nciCode = null;
						if(codeList != null){
							//Look for the NCI Code based on the codeList and the testcode of the value in the test table
							nciCode = service.getNCICodeFromTestCode(value.toString(), codeList);
							logger.debug("NCI Code = " + nciCode);
							if(nciCode !=null){
								cdiscDefinition = service.getCDISCDefinitionFromNCICode(nciCode);					
							}else{
								logger.debug("Looking for codelist details for value = " + value.toString() + " in codelist = " +  codeList);
								cdiscDefinition = service.getCDISCDefinitionFromTestCode(value.toString(),codeList);
							}
						}
						logger.debug("Definition = \n" + cdiscDefinition);
						// The window title is the test code, and a null or blank definition shows
						// as "No CDISC Definition found".
						showCDISCDefinition(nciCode,cdiscDefinition,value.toString());
					}
				});


			}else if(options.isUseCDISCCTUCUMWebServices() && value.getSdtmVariableDefinition().getName().endsWith("RESU") && value !=null &&
					value.toString() != null){
				String showUCUMUnitMessage = "Show corresponding UCUM unit";
				final JMenuItem ucumLookupMenuItem = new JMenuItem(showUCUMUnitMessage);
				popupMenu.add(ucumLookupMenuItem);

				ucumLookupMenuItem.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						CDISCCTWebService service = new CDISCCTWebService();
						// The service answers with the string "true" or "false" rather than a
						// boolean.
						String isValidCDISCUnit = service.isValidCDISCUnit(value.toString());
						String ucumUnit=null;
						// The UCUM unit is requested only for "true"; any answer other than
						// "false" then falls through to the UCUM branches, so an unexpected answer
						// leads to the no-corresponding-unit message.
						if(isValidCDISCUnit.equals("true")){
							ucumUnit = service.getUCUMFromCDISCUnit(value.toString());
						}
						String message;
						if(isValidCDISCUnit.equals("false")){
							message = "<html><font color=\"red\">" + value.toString() + "</font> is <b>not</b> a valid unit from the 2014-06-26 [UNIT] list</html>";
							JOptionPane.showMessageDialog(new JFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
						} else{
							if(ucumUnit==null){
								message = "<html>No corresponding UCUM unit is know for CDISC Unit <font color= \"blue\">" + value.toString() + "</font></html>";
								JOptionPane.showMessageDialog(new JFrame(), message);
							}else if(ucumUnit !=null){
								message = "<html>The corresponding UCUM notation for CDISC Unit <font color=\"green\">" +
										value.toString() +  "</font> is:" +
										"<br/><center><span style='color:red;font-size:1.5em;'>" + ucumUnit + "</span></center></html>";
								JOptionPane.showMessageDialog(new JFrame(), message);
							}
						}
					}

				});
			}

			popupMenu.show(table, me.getX(), me.getY());
		}
	}
	
	
	/**
	 * A single default style object is modified between inserts, so the order of steps matters.
	 * The heading or the "none found" text is inserted in red, then the colour changes to black
	 * for the definition. The NCI code line is added only when the code is non-empty.
	 */
	private void showCDISCDefinition(String nciCode, String text, String title) {
		JFrame frame = new JFrame(title);

		// This local StyleContext named sc hides the parser field within this method.
		StyleContext sc = new StyleContext();
		DefaultStyledDocument document = new DefaultStyledDocument(sc);
		Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(defaultStyle, 14);
		StyleConstants.setSpaceAbove(defaultStyle, 4);
		StyleConstants.setSpaceBelow(defaultStyle, 4);  

		String cdiscDefTitle="CDISC Definition:\n\n";
		String noCDISCDefinition="No CDISC Definition found";
		String nciCodeLine = "\n\nNCI Code: ";

		StyleConstants.setForeground(defaultStyle, Color.red); //warning color
		try {
			if(text != null && text.trim().length()>0){
				document.insertString(document.getLength(), cdiscDefTitle, defaultStyle);
				StyleConstants.setForeground(defaultStyle, Color.black);
				document.insertString(document.getLength(), text, defaultStyle);
				if(nciCode !=null && nciCode.length()>0){
					document.insertString(document.getLength(), nciCodeLine + nciCode, defaultStyle);
				}
			}else{
				document.insertString(document.getLength(), noCDISCDefinition, defaultStyle);
			}
		} catch (BadLocationException e) {
			System.err.println("Oops");
		}
		JTextPane pane = new JTextPane(document);
		pane.setEditable(false);
		JScrollPane scroll = new JScrollPane(pane);
		frame.add(scroll,BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setVisible(true);

	}
	

	/**
	 * Plain information dialog with a new JFrame as parent.
	 */
	private void showUCUMMessage(String message){
		JOptionPane.showMessageDialog(new JFrame(), message);
	}
	
	/**
	 * Before createTable, or after a non-DM load, this returns the vector given to the
	 * constructor.
	 */
	public Vector<String> getUsubjidVector(){
		return this.usubjidVector;
	}
	
	/**
	 * Must be called before createTable, because the bar is handed over only when the checker is
	 * created.
	 */
	public void setProgressBarFileLoad(JProgressBar pb){
		this.progressBarFileLoad=pb;
	}
	
	public void setProgressBarValidation(JProgressBar pb){
		this.progressBarValidation=pb;
	}
	
	public boolean isHasIncompatibleStudyOID(){
		return isHasIncompatibleStudyOID;
	}
	
	/**
	 * Only asks the parser to stop; createTable then reports the interruption and builds the table
	 * from the rows read so far. It relies on sc, which exists only once createTable has begun.
	 */
	public void stopLoading(){
		logger.debug("TableCreatorXML was asked to stop loading");
		sc.stopLoadingUserIntervention();
	}
	
	public HashMap<String, SubjectInformation> getSubjectInformationHashMap(){
		return subjectInformationMap;
	}
	
	/**
	 * A map set here is replaced if createTable later loads DM or ADSL.
	 */
	public void setSubjectInformationHashMap(HashMap<String, SubjectInformation> subjectInformationMap){
		this.subjectInformationMap=subjectInformationMap;
	}
	
	public void setDefineFile(File defineFile){
		this.defineFile=defineFile;
	}
}
