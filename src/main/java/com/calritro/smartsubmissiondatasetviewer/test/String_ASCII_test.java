package com.calritro.smartsubmissiondatasetviewer.test;

import java.util.Vector;

/**
 * A very simple test program that fills a vector with many references
 * to the same ASCII byte array
 */
public class String_ASCII_test {
	
	private String text = "The quick brown fox jumps over the lazy dog";
	private Vector<String> textStringVector;
	private Vector<byte[]> textASCIIVector;
	
	public String_ASCII_test(){
		System.out.println("start");
		textStringVector = new Vector<String>();
		textASCIIVector = new Vector<byte[]>();
		byte[] b = null;
		try {
			b = text.getBytes("US-ASCII");
		} catch (Exception e) {
			System.out.println("Exception = " + e.getMessage());
		}
		
		// The same array reference is added 20,000,000 times, so only the vector's slots grow; the
		// text bytes exist once.
		for (int i = 0; i < 20000000; i++){
			textASCIIVector.add(b);
		}
		
		System.out.println("text as ASCII = " + new String(textASCIIVector.elementAt(0)));
		System.out.println("end");
	}

	public static void main(String[] args) {
		String_ASCII_test myTest = new String_ASCII_test();
	}
}
