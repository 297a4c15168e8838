/*
 * Asks the user which XSL stylesheet to use for a define.xml file, and returns that choice.
 * getStylesheetFile builds a panel that shows the current stylesheet path and a browse button,
 * then shows it in a modal message box. Picking an existing file in the chooser replaces the field
 * stylesheetFile, which is returned once the box is closed.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.ExtensionFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class StylesheetFromDefineXMLDialog 
{
	JLabel label = new JLabel("Stylesheet referenced by the define.xml:");
	JTextField tf = new JTextField(50);
	JButton browseButton = new JButton("I want to use another stylesheet");
	JPanel panel = new JPanel();
	File defineFile, stylesheetFile;
	EmptyBorder  border = new EmptyBorder(3, 3, 3, 3);

	public StylesheetFromDefineXMLDialog(File defineFile, File stylesheetFile)
	{
		this.defineFile = defineFile;
		this.stylesheetFile = stylesheetFile;
	}

	/**
	 * The call blocks at the message box, so the returned file reflects any browse choice made
	 * while it was open. The result is null if no stylesheet was passed in and none was picked.
	 */
	public File getStylesheetFile() 
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=0; gbc.gridy=0;
		gbc.gridwidth=1; gbc.gridheight=1;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill= GridBagConstraints.BOTH;

		panel.setLayout(gbl);
		panel.add(label, gbc); gbc.gridy++;
		panel.add(tf, gbc);    gbc.gridy++;
		panel.add(browseButton, gbc);

		// With a null stylesheet the text field stays empty. Text typed into the field is never
		// read back, so only the browse button changes the result.
		if (stylesheetFile != null)
		{
			tf.setText(stylesheetFile.getAbsolutePath());
		}
		browseButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The chooser opens in the folder that holds the define file.
				JFileChooser fc = new JFileChooser(defineFile.getParentFile());
				FileFilter filefilter = new ExtensionFilter("Stylesheet file", new String[] { ".xsl" });					
				// With the accept-all filter removed, the chooser lists only the .xsl filter.
				fc.setAcceptAllFileFilterUsed(false);
				fc.addChoosableFileFilter(filefilter);

				int status = fc.showOpenDialog(new JFrame("Stylesheet File Chooser"));

				if (status == JFileChooser.APPROVE_OPTION) 
				{				
					File selectedFile = fc.getSelectedFile();

					// A typed name that does not exist shows an error and keeps the previous
					// stylesheet.
					if (!selectedFile.exists())
					{
						String message = "File " + selectedFile + " does not exist !";
						JOptionPane.showMessageDialog(new JFrame(), message, "ERROR", JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						stylesheetFile = selectedFile;
						tf.setText(stylesheetFile.getAbsolutePath());
					}
				} 
			}
		});

		JOptionPane.showMessageDialog(new JFrame(), panel, "define.xml stylesheet", JOptionPane.INFORMATION_MESSAGE);

		return stylesheetFile;
	}
}
