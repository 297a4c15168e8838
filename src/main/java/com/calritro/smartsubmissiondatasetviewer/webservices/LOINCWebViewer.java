/*
 * Opens the LOINC web page for a code in the default browser. The address is the base URL plus the
 * code and a trailing slash; for example, code 1234-5 gives base + "1234-5/".
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.awt.Desktop;
import java.net.URI;

public class LOINCWebViewer {

	private String loincBaseURL="https://loinc.org/";
	public void showLOINCInformation(String loincCode){
		if (loincCode != null && loincCode.trim().length()>0) {
			String loincWebSite = loincBaseURL + loincCode+"/";
			
			// Without desktop support nothing happens.
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				try {

					desktop.browse(new URI(loincWebSite));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
