/*
 * Asks the user for a stylesheet file when the define.xml has no stylesheet reference.
 * getStylesheetFile lays out a message, a text field and a Browse button in a panel and shows it
 * in a modal OK/Cancel dialog. It returns the path that was typed or chosen, or null on cancel or
 * empty input. The Browse listener opens a file chooser in the define file's folder, limited to
 * .xsl files, and copies an existing chosen file's path into the text field.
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
import javax.swing.filechooser.FileFilter;

public class StylesheetFileFromUserDialog {
	String message = "<html>A stylesheet reference is not provided in your define.xml file.<br/>Please provide the location of a suitable stylesheet file:</html>";
	JTextField tf = new JTextField(50);
	JButton browseButton = new JButton("Browse");
	JPanel panel = new JPanel();
	/**
	 * The file chooser opens in this file's parent folder.
	 */
	File defineFile;
	File stylesheetFile;
	
	
	public StylesheetFileFromUserDialog(File defineFile) {
		super();
		this.defineFile = defineFile;
	}


	public File getStylesheetFile(){
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(3,3,3,3);
		gbc.fill = GridBagConstraints.BOTH;
		panel.setLayout(gbl);
		panel.add(new JLabel(message),gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(tf,gbc);
		gbc.gridx++;
		panel.add(browseButton,gbc);
		
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc;
				fc = new JFileChooser(defineFile.getParentFile());
	            FileFilter filefilter = new ExtensionFilter("Stylesheet file", new String[] { ".xsl" });
	            fc.setAcceptAllFileFilterUsed(false);
	            fc.addChoosableFileFilter(filefilter);
	            int status = fc.showOpenDialog(new JFrame("Stylesheet File Chooser"));
	            if (status == JFileChooser.APPROVE_OPTION) {
	              // The chosen file is kept in this field even when it does not exist. The value
	              // actually returned is built from the text field, so only the text the user
	              // confirms with OK counts.
	              stylesheetFile = fc.getSelectedFile();
	              if (!stylesheetFile.exists()) {
	                String message = "File " + stylesheetFile + " does not exist !";
	                JOptionPane.showMessageDialog(new JFrame(), message, "ERROR", JOptionPane.ERROR_MESSAGE);
	                return;
	              }
	              tf.setText(stylesheetFile.getAbsolutePath());
	            }
			}
		});
		
		// Blocks until the user closes the dialog; the Browse handler runs while the dialog is
		// open.
		int option = JOptionPane.showConfirmDialog(new JFrame(),panel,"Provide stylesheet",JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION){
			// An empty or blank entry shows a warning and then falls through to return null, the
			// same as Cancel.
			if (tf.getText() == null || tf.getText().trim().length() == 0){
				String message = "No stylesheet file location is provided!";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			} else {
				// Typed text is not checked for existence here, unlike a file chosen with Browse.
				return new File(tf.getText());
			}
		}
		
		return null;
	}
}
