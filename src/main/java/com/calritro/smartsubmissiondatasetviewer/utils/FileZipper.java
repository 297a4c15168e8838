package com.calritro.smartsubmissiondatasetviewer.utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Zips a single file.
 */
public class FileZipper {
	
	private File file;
	private File zipFile;
	private ZipFile zippedFile;
	
	public FileZipper(File file, File zipFile){
		this.file = file;
		this.zipFile = zipFile;
	}
	
	/**
	 * Returns null when the source is null or missing or zipping fails; otherwise deflates it at
	 * normal level into zipFile and returns that archive's file.
	 */
	public File zipSingleFile(){
		
		if (file != null && file.exists()){
			try {
				
				//Initiate Zip Parameters which define various properties such
				// as compression method, etc.
				ZipParameters parameters = new ZipParameters();
				// set compression method to deflate compression
				parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
				// Set the compression level
				parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
				
				zippedFile = new ZipFile(zipFile);
				// Creates the archive holding this single file.
				zippedFile.createZipFile(file, parameters);
				
			} catch (ZipException e) {
				e.printStackTrace();
				return null;
			}
		
		} else {
			return null;
		}

		return zippedFile.getFile();
	}
}
