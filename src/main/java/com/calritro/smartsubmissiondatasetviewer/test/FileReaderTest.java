/*
 * Sizes a byte array to a fixed XML file's length and reads the file into it with one read call.
 * It prints the array length and DONE, or an error line if anything throws.
 */
package com.calritro.smartsubmissiondatasetviewer.test;

import java.io.File;
import java.io.FileInputStream;

public class FileReaderTest {

	public FileReaderTest(){
		File f = new File("C:\\CDISC_SDTM_XML_Standard\\Files_from_LZZT_Pilot_2013\\QS.xml");
		
		FileInputStream fis = null;
		byte[] b = null;
		try {
			fis = new FileInputStream(f);
			b = new byte[(int) f.length()];
			System.out.println("byte array length = " + b.length);
			fis.read(b);
			fis.close();
		} catch (Exception i) {
			System.out.println("ERROR: cannot open file = " + f);
			return;
		}
		
		System.out.println("DONE");
	}
	
	public static void main(String[] args){
		new FileReaderTest();
	}
}
