/*
 * Pulls one entry out of a zip archive with zip4j and returns a File pointing at it. The entry
 * name is the archive's name with .zip replaced by .xml. It goes into a temp folder under the
 * working directory, or into the directory set through setUnzipDirectory. A ZipException is
 * printed and gives null.
 */
package com.calritro.smartsubmissiondatasetviewer.utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

/**
 * Unzips a compressed file and returns it as a File object
 */
public class FileUnzipper {
	
	private File zippedFile;
	private String unzipDirectory = null;
	static Logger logger = Logger.getLogger("MYLOGGER");
	
	public FileUnzipper(File zippedFile) {
		this.zippedFile = zippedFile;
	}
	
	public File ExtractSingleFile(){
		try {
			ZipFile zipFile = new ZipFile(zippedFile);
			String zipFileName = zippedFile.getName();
			// For example, ADLBC.zip gives ADLBC.xml. indexOf finds the first ".zip", and a name
			// without it makes substring throw StringIndexOutOfBoundsException, which the
			// ZipException handler does not catch.
			String xmlFileNameShort = zipFileName.substring(0, zipFileName.indexOf(".zip"));
			String xmlFileName = xmlFileNameShort + ".xml";
			String tempDir = System.getProperty("user.dir") + File.separator + "temp" + File.separator;
			logger.debug("Unzip temporary directory = " + tempDir);
			// A custom directory replaces the default and is joined to the file name with no
			// separator, so it must end with one.
			if (unzipDirectory != null){
				tempDir = unzipDirectory;
			}
			logger.debug("now trying to unzip file = " + zipFile.getFile().getAbsolutePath());
			zipFile.extractFile(xmlFileName, tempDir);
			logger.debug("unzipped file " + xmlFileName + " written to directory " + tempDir);
			// Built from the same directory and name that extractFile used, so it points at the
			// extracted entry.
			File extractedFile = new File(tempDir + xmlFileName);
			logger.debug("FileUnzipper file = " + extractedFile + " - size = "  + extractedFile.length());
			return extractedFile;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getUnzipDirectory() {
		return unzipDirectory;
	}

	public void setUnzipDirectory(String unzipDirectory) {
		this.unzipDirectory = unzipDirectory;
	}

}
