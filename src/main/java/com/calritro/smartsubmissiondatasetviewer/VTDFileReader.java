/*
 * Parses an XML file with VTD-XML, with namespace awareness on, and exposes the generator,
 * navigator and AutoPilot it produces. createVTD must be called first. If parsing fails, the
 * navigator and AutoPilot getters return null.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.File;

import org.apache.log4j.Logger;

public class VTDFileReader {
	private VTDGen vg;
	private VTDNav vn;
	private AutoPilot ap;
	private File f;
	static Logger logger = Logger.getLogger("MYLOGGER");

	public VTDFileReader(File f) {
		this.f = f;
	}

	public void createVTD () {
		vg = new VTDGen();
		if (vg.parseFile(f.getAbsolutePath(), true)) {
			vn = vg.getNav();
			ap = new AutoPilot(vn);
		}
	}

	public VTDGen getVTDGen () {
		return vg;
	}
	
	public VTDNav getVTDNav() {
		return vn;
	}

	public AutoPilot getAutoPilot() {
		return ap;
	}
	
}
