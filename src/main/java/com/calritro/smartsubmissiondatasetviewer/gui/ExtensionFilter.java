package com.calritro.smartsubmissiondatasetviewer.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts folders and files ending with one of the given
 * extensions (given with their dot, e.g. ".xml"), ignoring case.
 */
public class ExtensionFilter extends FileFilter {

	private String description;
	private String[] extensions;

	public ExtensionFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) return true;
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase())) return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
