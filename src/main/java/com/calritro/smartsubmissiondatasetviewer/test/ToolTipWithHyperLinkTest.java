/*
 * Shows a frame holding one button whose tooltip is HTML built from the narrative in a FHIR XML
 * file. The constructor calls readFHIRNarrative, which takes the text FHIRXMLReader returns for
 * //xhtml:div and rewrites its tags so the Swing tooltip renders it as HTML. The frame is then
 * packed to the button's size and shown.
 */
package com.calritro.smartsubmissiondatasetviewer.test;

import com.calritro.smartsubmissiondatasetviewer.fhir.FHIRXMLReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ToolTipWithHyperLinkTest {

	JButton button;
	JLabel label;
	String tooltipText = "<html>" +
			"Line 1<br/>" + 
			"More info at <a href=\"www.vendor.example\" target=\"_blank\">our website</a>" +
			"<br/><table border=\"1\"><tr><td>1</td><td>2</td></tr><tr><td>3</td><td>4</td></tr></table></html>";
	
	public ToolTipWithHyperLinkTest(){
		
		button = new JButton("Test me"); 
		
		// The path is relative, so it resolves against the working directory.
		String tooltipText = readFHIRNarrative(new File("test/FHIR_example.xml"));
		
		button.setToolTipText(tooltipText);
		
		JFrame f = new JFrame(); // SHOW A PANEL
		
		f.add(button); 
		f.pack(); 
		f.setVisible(true);
	}
	
	private String readTextFromFile(){
		   BufferedReader br = null;
		   try {
		       br = new BufferedReader(new FileReader("test/FHIR_narrative_example.txt"));
		       StringBuilder sb = new StringBuilder();
		       String line = br.readLine();

		       while (line != null) {
		           sb.append(line);
		           sb.append(System.lineSeparator());
		           line = br.readLine();
		       }
		       String everything = sb.toString();
		       return everything;
		   } catch(Exception e){
			   e.printStackTrace();
		   } finally {
		       try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		   }
		   return null;
	}
	
	private String readFHIRNarrative(File fhirXMLFile){
		FHIRXMLReader reader = new FHIRXMLReader(fhirXMLFile);
		String narrative = reader.getStringFromXPathExpression("//xhtml:div");
		// Swing renders a tooltip as HTML only when its text starts with <html>, so the opening
		// div is swapped for <html> plus a heading. The match is on this exact string, so a div
		// with other attributes or spacing stays as it is.
		narrative = narrative.replace("<div xmlns=\"http://www.w3.org/1999/xhtml\">", "<html><h3>FHIR record:</h3><br/>");
		// Every closing div becomes </html>, nested ones included.
		narrative = narrative.replace("</div>", "</html>");
		// Only bare <table> tags get a one-pixel border; tables that already carry attributes are
		// left unchanged.
		narrative = narrative.replace("<table>", "<table border='1'>");
		
		return narrative;
	}
	
	public static void main(String[] args){
		ToolTipWithHyperLinkTest myTest = new ToolTipWithHyperLinkTest();
	}
}
