/*
 * Encodes a fixed ASCII string and a string of umlauts, ß and µ, then prints for each whether
 * US-ASCII can encode it and how many bytes it became. The constructor does all the work, and main
 * only creates an instance.
 */
package com.calritro.smartsubmissiondatasetviewer.test;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Simple test program to compare both encodings
 */
public class ASCII_UTF8_comparison {
	
	/**
	 * Built once when the class loads and reused by every isPureAscii call.
	 */
	static CharsetEncoder asciiEncoder = 
		       Charset.forName("US-ASCII").newEncoder();

	public ASCII_UTF8_comparison(){
		
		String ascii = "abcde";
		String utf8_de = "üäößµ";
		boolean isAscii = true;
		
		try {
			byte[] b_ascii = ascii.getBytes("US-ASCII");
			isAscii = isPureAscii(ascii);
			System.out.println(ascii + " is pure ASCII = " + isAscii);
			System.out.println("ascii => bytes, length = " + b_ascii.length);
			
			// Each of these five characters takes two bytes in UTF-8, so the length printed here
			// is 10, against 5 for "abcde".
			byte[] b_utf_de = utf8_de.getBytes("UTF8");
			isAscii = isPureAscii(utf8_de);
			System.out.println(utf8_de + " is pure ASCII = " + isAscii);
			System.out.println("utf8_de => bytes, length = " + b_utf_de.length);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}
	
	public static boolean isPureAscii(String v) {
	    return asciiEncoder.canEncode(v);
	}
	
	public static void main(String[] args) {
		ASCII_UTF8_comparison myComparison = new ASCII_UTF8_comparison();
	}
}
