package com.calritro.smartsubmissiondatasetviewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the program settings from properties.dat in the application folder (the class folder,
 * without a trailing "bin"). The file holds key=value lines; keys are matched ignoring case:
 * <ul>
 * <li>minMemoryNecessary - minimum free memory in MB needed to go on loading (-1 = not set)</li>
 * <li>cdiscLibraryAPIKey - the CDISC Library API key (null = none)</li>
 * <li>loggingFilePath - folder for the log file (null = the logs folder)</li>
 * <li>logLevel - ALL, DEBUG, INFO, WARN, ERROR, FATAL or OFF (null = INFO)</li>
 * </ul>
 * A missing or unreadable file leaves the defaults. Runs before the logger exists, so it reports
 * to standard output.
 */
public class PropertiesReader {

	private static final String PROPERTIES_FILE_NAME = "properties.dat";

	private int minmemorynecessary = -1;
	private String cdiscLibraryAPIKey = null;
	private String loggingFilePath = null;
	private String logLevel = null;

	public void readProperties() {
		File propertiesFile = new File(getApplicationDir(), PROPERTIES_FILE_NAME);
		if (!propertiesFile.isFile()) {
			System.out.println("PropertiesReader: no " + propertiesFile.getAbsolutePath() + " - using the defaults");
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(propertiesFile)) {
			properties.load(in);
		} catch (Exception e) {
			System.out.println("PropertiesReader: cannot read " + propertiesFile.getAbsolutePath() + ": " + e.getMessage());
			return;
		}
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key).trim();
			if (value.length() == 0) continue;
			if (key.equalsIgnoreCase("minMemoryNecessary")) {
				try {
					minmemorynecessary = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					System.out.println("PropertiesReader: invalid minMemoryNecessary = " + value);
				}
			}
			else if (key.equalsIgnoreCase("cdiscLibraryAPIKey")) cdiscLibraryAPIKey = value;
			else if (key.equalsIgnoreCase("loggingFilePath")) loggingFilePath = value;
			else if (key.equalsIgnoreCase("logLevel")) logLevel = value.toUpperCase();
		}
	}

	/**
	 * The application folder as GUI determines it: the class path root, with a trailing "bin" cut off.
	 */
	private File getApplicationDir() {
		try {
			File dir = SmartSubmissionDatasetViewerCreator.classFolder();
			if (dir.getName().equals("bin")) dir = dir.getParentFile();
			return dir;
		} catch (Exception e) {
			return new File(".");
		}
	}

	public int getMinmemorynecessary() {
		return minmemorynecessary;
	}

	public String getCdiscLibraryAPIKey() {
		return cdiscLibraryAPIKey;
	}

	public String getLoggingFilePath() {
		return loggingFilePath;
	}

	public String getLogLevel() {
		return logLevel;
	}
}
