/*
 * Waits ten seconds, then fills the vc field with one million CompactCharSequence objects built
 * from the same sentence. It then waits five more seconds while they stay reachable through vc.
 */
package com.calritro.smartsubmissiondatasetviewer.test;

import java.util.Vector;

public class StringToByteTest {
	
	private String s = "The quick brown fox jumps over the lazy dog";
	Vector<String> v = new Vector<String>();
	Vector<byte[]> b = new Vector<byte[]>();
	Vector<CompactCharSequence> vc = new Vector<CompactCharSequence>();


	public StringToByteTest(){
		
		try {
	        // sleep is static, so this pauses the thread running the constructor, which is main's
	        // thread.
	        Thread.currentThread().sleep(10000);
	    } catch (Exception e) {
	        System.out.println("waiting failed");
	    }
		System.out.println("the waiting is over - starting");
		
		for (int i = 0; i < 1000000; i++){
			vc.add(new CompactCharSequence(s));
		}

		System.out.println("Almost done");
		
		try {
	        Thread.currentThread().sleep(5000);
	    } catch (Exception e) {
	        System.out.println("waiting failed");
	    }
		
		System.out.println("Done");

	}
	
	public static void main(String[] args) {
		StringToByteTest myTest = new StringToByteTest();
	}
	
}
