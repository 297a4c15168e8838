/*
 * Builds a CDISC CORE command line from the options, runs it in a background SwingWorker and turns
 * the finished report into RuleViolation objects. validateUsingProcessBuilder sets applicationDir,
 * reportFile and the two engine folders, starts the worker, then polls it once a second until it
 * finishes. The worker picks Python core.py or core.exe, adds the arguments, and reads the merged
 * process output line by line. Integer lines reach the progress bar through publish and process;
 * other lines gather in errorMessages, which the caller shows in a dialog. Afterwards .json.json
 * files are renamed and the report is parsed, compact or extended, for getCoreRuleViolations.
 */
package com.calritro.smartsubmissiondatasetviewer.corevalidation;

import com.calritro.smartsubmissiondatasetviewer.SmartSubmissionDatasetViewerCreator;
import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Runs CDISC CORE as an external process on the datasets in CORE_files and loads the resulting
 * JSON report as RuleViolation objects. All options come from the OptionsProperties singleton.
 * The engine (cdisc-rules-engine/ or core-windows/), CORE_files and CORE_Results all lie in the
 * application folder (the class folder, without a trailing "bin"), so callers copy the datasets
 * to applicationDir + "CORE_files" before validating.
 */
public class COREValidator {

	/**
	 * Base folder ending in a separator, so folder names can be appended directly; both
	 * validateUsingProcessBuilder and doInBackground set it from the class folder.
	 */
	private String applicationDir;
	private String inputFilesDirectory;
	private JProgressBar progressBarValidation;
	private int numDataSets;
	private int numRules;
	
	/**
	 * Null until a run of validateUsingProcessBuilder has finished parsing the report.
	 */
	private Vector<RuleViolation> coreRuleViolations;
	
	private OptionsProperties props;

	/**
	 * Background worker for the CORE process; progress integers go from publish to process on the
	 * event thread. It returns null on every path, so failures reach the caller only through
	 * errorMessages or an exception from get().
	 */
	class COREValidatorExecutorProcessBuilder extends SwingWorker<Integer, Integer> {

		@Override
		protected Integer doInBackground() throws Exception {

			logger.debug("COREValidatorExecutorRuntimeExec starting");
			
			File jarDir = SmartSubmissionDatasetViewerCreator.classFolder();

			applicationDir = jarDir.getAbsolutePath();
			// A trailing bin folder is dropped: "X/bin" loses 4 characters (separator plus "bin")
			// and becomes "X", then a separator is added.
			if (applicationDir.endsWith(File.separator+"bin")){
				applicationDir = applicationDir.substring(0, applicationDir.length()-4);
			}
			if (!applicationDir.endsWith("/") && !applicationDir.endsWith("\\")) {
				
				applicationDir+= File.separator;
			}
			logger.debug("COREValidatorExecutorRuntimeExec applicationDir = " + applicationDir);
			logger.debug("Validation JSON report will be written to = "+reportFile.getAbsolutePath());

			
			// in all cases, delete old report files
			if (reportFile.exists()) {
				// Deleting first means a run that writes nothing leaves no earlier report to be
				// parsed later.
				reportFile.delete();
			}			

			String igName = props.getCdiscImplementationGuide();
			String igVersion = props.getCdiscImplementationGuideVersion();	

			logger.debug("Trying to do CORE validation with igName = "+igName+ " and version = "+ igVersion);

			String operatingSystem = getOperatingSystem();
			logger.info("Operating system = "+ operatingSystem);
			
			// try to get python version
			String pythonCommand = "python";
			// Linux uses python3, other systems python; pythonVersion keeps the last line printed,
			// and stays null if the command cannot start.
			if (operatingSystem.toLowerCase().equals("linux")) {
				pythonCommand = "python3";
			}
			ProcessBuilder pythonBuilder = new ProcessBuilder(pythonCommand, "--version");
			pythonBuilder.redirectErrorStream(true);
			Process pythonProcess = null;
			String pythonVersion = null;
			try {
				pythonProcess = pythonBuilder.start();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(pythonProcess.getInputStream()));
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			    	pythonVersion = line;
			    }
			} catch (IOException e) {
				e.printStackTrace();
			}
			logger.info("python version installed = "+ pythonVersion);
			
			// A null version means no interpreter answered; on Windows core.exe is used instead,
			// so only other systems get this dialog.
			if (pythonVersion == null && !operatingSystem.toLowerCase().contains("windows")) {
				// only warn in non-windows operating systems
				String message = "<html>"
						+ "Currently, on non-Windows systems," 
						+ "<br/>this CORE implementation requires Python (3.10 or higher) to be installed"
						+ "</html>"
						;
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning",
						JOptionPane.WARNING_MESSAGE);

				pythonVersion = null;
			}

			
			List<String> commandList = new ArrayList<String>();
			
			File pythonCorePy = new File(pythonCOREFolder.getAbsolutePath()+File.separator+"core.py");
			// Python CORE is used only if the interpreter answered and core.py exists; otherwise
			// Windows falls back to core.exe and other systems end here without a report.
			if (pythonVersion !=null && pythonCOREFolder.exists() && pythonCorePy.exists()) {
				// use native python CORE
				logger.info("Running CORE using Python");
				
				commandList.add(pythonCommand);
				
				commandList.add(pythonCOREFolder.getAbsolutePath()+File.separator+"core.py");
				

			}else {
				
				if (operatingSystem.toLowerCase().contains("windows")){
					// run Windows executable
					logger.info("Running CORE with Windows executable");

					commandList.add(windowsCOREFolder.getAbsolutePath()+File.separator+"core.exe");
	
				}else {
					// no usable CORE installation: give up
					logger.warn("Could not find a native Python CORE nor a Windows CORE installation");
					return null;
				}				
			}
			

			commandList.add("validate");
			
			// Without both IG settings the defaults sdtmig and 3-4 are used; otherwise a name such
			// as "SDTM-IG" becomes "sdtmig".
			if (igName==null || igVersion==null) {
				igName = "sdtmig";
				igVersion = "3-4";
			}else {
				// remove hyphen and lowercase
				igName = igName.replace("-", "");
				igName = igName.toLowerCase();
				
				// CORE expects a hyphen instead of a dot in the version, e.g. 3-3
				igVersion = igVersion.replace(".", "-");
			}
						
			// With dataset specializations, -s and -v get the fixed cdisc_dataset_specializations
			// and 1-3 instead of the IG values.
			if (props.isUseDatasetSpecializationsCORE()) {
				// use dataset specializations: -cs command
				commandList.add("-cs");
			}
			commandList.add("-s");
			
			if (props.isUseDatasetSpecializationsCORE()) {
				commandList.add("cdisc_dataset_specializations");
			}else {			
				commandList.add(igName);
			}
			commandList.add("-v");
			
			if (props.isUseDatasetSpecializationsCORE()) {
				commandList.add("1-3");
			}else {			
				commandList.add(igVersion);
			}
			commandList.add("-d");
			commandList.add(applicationDir+ "CORE_files");
			
			// The output path goes to -o without its 5-character ".json" suffix, e.g.
			// ".../validation_report".
			String reportFileNoSuffix = reportFile.getAbsolutePath();
			if (reportFileNoSuffix.endsWith(".json")) {
				reportFileNoSuffix = reportFileNoSuffix.substring(0,reportFileNoSuffix.length()-5);
			}
			commandList.add("-o");
			commandList.add(reportFileNoSuffix);

			// the builder keeps a reference to commandList, so arguments added below are still passed
			ProcessBuilder builder = new ProcessBuilder( 
					commandList
	                );
			
			commandList.add("-p");
			commandList.add("percents");
			commandList.add("-of");

			// hard code JSON
			commandList.add("JSON");					

			// Unless internal dataset metadata is used, the define file and its version are
			// passed; any define version other than 2.0 or 1.0 maps to 2.1.
			if (!props.isUseDatasetJSONInternalMetadata()) {
				logger.debug("Define-file = "+props.getDefineFile());
				// use define.xml file
				commandList.add("-dxp");
				commandList.add(props.getDefineFile().getAbsolutePath());
				
				String defineVersionForCORE = "2.1";
				if (props.getDefineVersion() == props.define_version_2_0) {
					defineVersionForCORE = "2.0";
				}else if (props.getDefineVersion() == props.define_version_1) {
					defineVersionForCORE = "1.0";
				}
				
				commandList.add("-dv");
				commandList.add(defineVersionForCORE);
			}
			
			// check if Excel report needs to be added
			if (props.isCreateCOREExcelReport()) {
				// A second -of requests XLSX output in addition to JSON.
				commandList.add("-of");
				commandList.add("XLSX");				
			}

			// dictionary folders for the rules that check MedDRA or WHODrug terms
			if (props.getMedDRADirectory() != null) {
				commandList.add("--meddra");
				commandList.add(props.getMedDRADirectory().getAbsolutePath());
			}
			if (props.getWhoDrugDirectory() != null) {
				commandList.add("--whodrug");
				commandList.add(props.getWhoDrugDirectory().getAbsolutePath());
			}

			// CORE rule selection: -r to include rules, -er to exclude rules
			if (!props.isUseLocalRulesCORE() &&
					props.getCoreRuleDefinitions()!=null && 
				props.getSelectedCORERulesById()!=null &&
				props.getSelectedCORERulesById().size()>0 &&
				props.getSelectedCORERulesById().size() != props.getCoreRuleDefinitions().size()) {
				// specific rules selected AND selected rules != all rules

				logger.debug("# of selected rules = " + props.getSelectedCORERulesById().size() + " - total # of rules = " + props.getCoreRuleDefinitions().size()+ " - threshold = " +props.getCoreRuleDefinitions().size()/2);
				
				// below threshold - select rules
				if(props.getSelectedCORERulesById().size() < props.getCoreRuleDefinitions().size()/2) {

					for (CORERuleDefinition definition : props.getCoreRuleDefinitions()) {
						String coreId = definition.getCoreId();
						if (props.getSelectedCORERulesById().contains(coreId)) {
							commandList.add("-r");
							commandList.add(definition.getCoreId());
						}
					}
					
				}else {
					
					// above threshold - EXCLUDE rules
					
					for (CORERuleDefinition definition : props.getCoreRuleDefinitions()) {
						String coreId = definition.getCoreId();
						boolean isSelectedCoreRule = props.getSelectedCORERulesById().contains(coreId);
						
						// rule is NOT selected: add to exclude list
						if(!isSelectedCoreRule) {
							commandList.add("-er");
							commandList.add(coreId);
						}
					}					
				}				
			}
			
			// check if local rules have been specified			
			if (props.isUseLocalRulesCORE() && 
				props.getLocalCOREYAMLJSONFiles().size()>0) {

				for (File coreRuleFile : props.getLocalCOREYAMLJSONFiles()) {
					commandList.add("-lr");
					commandList.add(coreRuleFile.getAbsolutePath());

				}
			}
			
			// This repeats the engine test above, and the only other path returned early, so the
			// working directory is set before the log line below reads it.
			if (pythonVersion !=null && pythonCOREFolder.exists() && pythonCorePy.exists()) {
				// run Python CORE
				builder.directory(pythonCOREFolder);
			}else {
				if (operatingSystem.toLowerCase().contains("windows")){
					// run Windows executable
					builder.directory(windowsCOREFolder);			
				}
			}

			logger.info("ProcessBuilder directory = " + builder.directory().getAbsolutePath());
			
			logger.info("Now starting CORE validation using following parameters:");
			for(String s : commandList) {
				logger.info(s);
			}
			
			logger.info("builder command = " + builder.command());
			
			// Merging stderr into stdout lets one reader take every line, so the process cannot
			// stall on an unread error stream.
			builder.redirectErrorStream(true);
			Process process = null;

			try {
				process = builder.start();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			    String line = null;
			    // readLine returns null once CORE closes its output, which is how the worker waits
			    // for the run to end.
			    while ((line = reader.readLine()) != null) {
			    	
			    	// check for a number
			    	boolean isInteger = true;
			    	try{
			    		int progress = Integer.parseInt(line.trim());
			    		publish(progress);
			            }
			            catch( NumberFormatException e ){
			            // not a progress value
			            isInteger = false;
			            }

			    	if (!isInteger && !line.startsWith("Output: ") && !line.contains("Report written to") ) {
			    		logger.warn("CORE message = " + line);
			    		errorMessages += line +"\n";
			    	}

			    }
			    
			} catch (IOException e1) {

				// A start failure, e.g. no core.exe in the folder, is recorded rather than thrown,
				// so get() later succeeds.
				logger.error("Could not run CORE - message = " + e1.getMessage());
				errorMessages += "Could not run CORE - message = " + e1.getMessage() + "\n";
				
				e1.printStackTrace();
			}

			logger.info("COREValidatorExecutorProcessBuilder DONE");

			return null;
		}
		
		@Override
        protected void process(List<Integer> chunks) {
            // get progress so far, e.g. 1, 2, .., 98, 99
            int latest = chunks.get(chunks.size() - 1);
            // Tells the polling loop to take the bar out of indeterminate mode.
            hasProgressInformation = true;
            progressBarValidation.setValue(latest); 
        }

		@Override
		protected void done() {
			System.out.println("CORE Done");
			
		}
		
	}
	
	private File pythonCOREFolder;
	private File windowsCOREFolder;
	
	/**
	 * Stays false until the first progress value, keeping the bar indeterminate meanwhile.
	 */
	private boolean hasProgressInformation;
	
	/**
	 * Filled from worker output, start failures and get() exceptions; any non-blank content opens
	 * the messages dialog.
	 */
	private String errorMessages = "";
	
	/**
	 * Set before the worker starts, which reads it to delete the old report and to build the -o
	 * argument.
	 */
	private File reportFile;
	
	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * numDataSets is only stored; the options singleton is read once here and the rule counts are
	 * logged.
	 */
	public COREValidator(int numDataSets) {
		
		this.numDataSets = numDataSets;
		
		this.hasProgressInformation = false;

		props = OptionsProperties.getInstance();
		if (props.getCoreRuleDefinitions()!=null) {
			
			logger.info("# of rules available = "+ props.getCoreRuleDefinitions().size());
		}
		if (props.getSelectedCORERulesById()!=null) {
			logger.info("# of rules selected = "+ props.getSelectedCORERulesById().size());
		}
		
	}

	/**
	 * Blocks the calling thread until CORE ends; setProgressBarValidation must be called first,
	 * because the polling loop and the final reset use the bar directly.
	 */
	public void validateUsingProcessBuilder() {

		logger.info("Starting CORE validation using validateUsingProcessBuilder");
		if (progressBarValidation != null) {
			progressBarValidation.setValue(1);
			progressBarValidation.revalidate();
		}
				
		// run core.py of cdisc-rules-engine
				
		File jarDir = SmartSubmissionDatasetViewerCreator.classFolder();
		System.out.println(jarDir.getAbsolutePath());

		applicationDir = jarDir.getAbsolutePath();
		// Same folder rule as in doInBackground; it must be done here too, since reportFile and
		// the engine folders below are built before the worker runs.
		if (applicationDir.endsWith(File.separator+"bin")){
			applicationDir = applicationDir.substring(0, applicationDir.length()-4);
		}
		if (!applicationDir.endsWith("/") && !applicationDir.endsWith("\\")) {
			applicationDir+= File.separator;
		}
		logger.debug("applicationDir = " + applicationDir);
		
		reportFile = new File(applicationDir+ "CORE_Results"+File.separator+"validation_report.json");
		// The results folder must exist before the run: its files are listed after it.
		reportFile.getParentFile().mkdirs();
		// The engine folders lie under the same base folder as CORE_files and CORE_Results.
		pythonCOREFolder = new File(applicationDir + "cdisc-rules-engine");
		windowsCOREFolder = new File(applicationDir + "core-windows");
		

		COREValidatorExecutorProcessBuilder executor = new COREValidatorExecutorProcessBuilder();
				
		try {
			executor.execute();
		}catch(Exception e) {
			e.printStackTrace();
			logger.error("COREValidatorExecutorRuntimeExec FAILED! - Error = " + e.getMessage());
		}

		// Checks once a second: the bar is indeterminate until progress arrives, then shows the
		// published values.
		while (!executor.isDone()) {
			
			logger.debug("CORE validation still running - progressBar = " + progressBarValidation.getValue());

			try {
				Thread.sleep(1000);
				if (hasProgressInformation) {
					progressBarValidation.setIndeterminate(false);
				}else {
					// set indeterminate
					progressBarValidation.setIndeterminate(true);
					progressBarValidation.revalidate();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		logger.info("CORE validation done - continueing");
		try {
			// get() rethrows a doInBackground exception wrapped in ExecutionException, whose
			// message is added to the dialog text.
			executor.get();
		} catch (Exception e) {
			errorMessages += "CORE validation failed - message = " + e.getMessage() + "\n";
		}
		
		// The bar is reset after the dialog, but the report is still read below, so partial
		// results load.
		if (errorMessages.trim().length() > 0) {
			JTextArea ta = new JTextArea(errorMessages, 10, 50);
			ta.setEditable(false); // Disallowing the editing of text area
			JScrollPane sp = new JScrollPane(ta);
			JOptionPane.showMessageDialog(new JFrame("CORE messages"), sp, "CORE messages",
					JOptionPane.WARNING_MESSAGE);
			
			progressBarValidation.setIndeterminate(false);
			progressBarValidation.setValue(0);
			progressBarValidation.revalidate();			
		}
		
		// parse JSON validation report
		logger.debug("reportFile = "+ reportFile);
		// Each name ending in .json.json loses its last 5 characters, e.g.
		// validation_report.json.json becomes validation_report.json, the reportFile read next.
		File[] reportFilesList = reportFile.getParentFile().listFiles();
		for (File f : reportFilesList) {
			logger.info("report file = "+f.getName());
			
			// check for .json.json name. CORE writes out a file XXX.json.json
			if (f.getName().endsWith(".json.json")) {
				String oldFileLocation = f.getAbsolutePath();
				String newFileName = oldFileLocation.substring(0, oldFileLocation.length()-5);
				boolean success = f.renameTo(new File(newFileName));
				
				logger.debug("Report file renamed from = "+ oldFileLocation+ " to = "+ newFileName + " - success = "+ success);
			}
		}

		COREValidationJSONReportReader reportReader = new COREValidationJSONReportReader();
		
		// The extended option selects getCORERuleViolationsExtended, otherwise the compact reader
		// is used on the same file.
		if (! props.isCreateCOREExtendedJSONReport()) {
			coreRuleViolations = reportReader.getCORERuleViolationsCompact(reportFile);
		}else {
			coreRuleViolations = reportReader.getCORERuleViolationsExtended(reportFile);
		}

		progressBarValidation.setIndeterminate(false);
		progressBarValidation.setValue(0);
	}

	/**
	 * Runs one fixed command string with Runtime.exec, relative to the working directory, and
	 * prints output every second while the process lives; it reads none of the options or fields.
	 */
	public void testRuntimeExec() {
		Runtime rt = Runtime.getRuntime();

		String execString = "cdisc-rules-engine/venv/Scripts/python.exe cdisc-rules-engine/core.py validate -s sdtmig -v 3-4 -d ../CORE_files --disable-progressbar -of JSON -o ./CORE_results/validation_report ";

		System.out.println("Starting process - string = "+execString);

		try {
			Process p = rt.exec(execString);
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while (p.isAlive()) {
				Thread.sleep(1000);
				System.out.println("still running ...");
				System.out.println("buffer can be read = " + br.ready());
				String s = null;
				while ((s = br.readLine()) != null) {
					System.out.println(s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Done");
	}
	
	/**
	 * Returns os.name unchanged, e.g. "Linux"; callers compare it case-insensitively.
	 */
	private String getOperatingSystem() {
		String os = System.getProperty("os.name");
		return os;
	}

	public void setProgressBarValidation(JProgressBar progressBarValidation) {
		this.progressBarValidation = progressBarValidation;
	}

	public Vector<RuleViolation> getCoreRuleViolations() {
		return coreRuleViolations;
	}
	
	

}
