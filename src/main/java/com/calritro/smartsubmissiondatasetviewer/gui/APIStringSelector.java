/*
 * Reads lines from APICallList.txt and shows them in a single-selection list with Add and Edit
 * buttons, so the user can pick one stored API call. When isDefineOnly is true only lines
 * containing "/DefineXML" are kept, otherwise only lines without it. The constructor loads the
 * file and builds the panel through fillList, and getAPIString then shows that panel in a modal
 * dialog and returns the row selected when it closes. Additions and edits change only the
 * in-memory list model and are not written back to the file here.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

public class APIStringSelector
{
	static Logger logger = Logger.getLogger("MYLOGGER");
	/**
	 * Relative path, resolved against the process working directory.
	 */
	private File lastUsedAPICallsFile = new File("APICallList.txt");
	private ListModel<String> listModel;
	private JList<String> list;
	private JButton addButton = new JButton("Add new Item");
	private JButton editButton = new JButton("Edit Item");
	private JPanel mainPanel;
	/**
	 * Decides which of the two disjoint line sets fillList keeps; it is set before fillList runs.
	 */
	private boolean isDefineOnly = false;
	
	public APIStringSelector(boolean isDefineOnly)
	{
		this.isDefineOnly = isDefineOnly;
		listModel = new DefaultListModel<String>();
		fillList();
	}
	
	/**
	 * Reads the file first and then builds the widgets, so list and mainPanel exist only after
	 * this runs; getAPIString depends on both.
	 */
	private void fillList()
	{
		String apiString = null;
		
		BufferedReader br = null;
		try
		{
			// If the file is missing, a stack trace is printed and br stays null, which the loop
			// below treats as an empty file.
			br = new BufferedReader(new FileReader(lastUsedAPICallsFile));
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}

		String line;
		try
		{
			// without a readable file the list simply stays empty
			while (br != null && (line = br.readLine()) != null)
			{
				logger.debug("line read = " + line);
				// Each line goes into exactly one of the two modes, e.g. "x/DefineXML/y" appears
				// only when isDefineOnly is true.
				if (isDefineOnly == false)
				{
					if (line.contains("/DefineXML") ==  false)
					{	
						((DefaultListModel)listModel).addElement(line);
					}
				}
				else
				{
					if (line.contains("/DefineXML"))
					{	
						((DefaultListModel)listModel).addElement(line);
					}					
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Built after reading so the list opens with every matching line already in the model.
		list = new JList<String>(listModel);
		// Single selection guarantees that getSelectedValue and getSelectedIndex refer to the same
		// one row.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(10);
		JScrollPane sp = new JScrollPane(list);
		System.out.println("list = " + list + " # of items = "  + list.getModel().getSize());
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(addButton);
		buttonsPanel.add(editButton);
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(sp,BorderLayout.CENTER);
		mainPanel.add(buttonsPanel,BorderLayout.SOUTH);
		
		editButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Editing ...");
				// An index of -1 means nothing is selected, so there is nothing to edit.
				if (list.getSelectedIndex() < 0)
				{
					String message = "Please select an item first";
					JOptionPane.showMessageDialog(new JFrame(), message,
							"", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				String selectedItem = list.getSelectedValue().trim();
				// The index is captured before the dialog so the edited text replaces that same
				// row.
				int selectedIndex = list.getSelectedIndex();
				
				JTextField tf = new JTextField(selectedItem);	
				int option = JOptionPane.showConfirmDialog(new JFrame(),tf,"Edit",JOptionPane.OK_CANCEL_OPTION);
				if (option == JOptionPane.OK_OPTION)
				{
					String updatedText = tf.getText().trim();
					// Empty or whitespace-only input leaves the existing entry unchanged rather
					// than blanking it.
					if (updatedText.length() > 0)					
						((DefaultListModel<String>)listModel).setElementAt(updatedText,selectedIndex);
				}
			}
		});
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JTextField tf = new JTextField(100);
				
				int option = JOptionPane.showConfirmDialog(new JFrame(),tf,"Add",JOptionPane.OK_CANCEL_OPTION);
				if (option == JOptionPane.OK_OPTION)
				{
					String text = tf.getText().trim();
					if (text.length() > 0)
						((DefaultListModel<String>)listModel).addElement(text);
				}
			}
		});

	}
	
	/**
	 * Works like the Add listener in fillList, but with a 200-column field, and it also prints the
	 * entered text.
	 */
	private void addItemToList()
	{
		JTextField tf = new JTextField(200);
		int option = JOptionPane.showConfirmDialog(new JFrame(),tf,"Add",JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION)
		{
			String updatedText = tf.getText().trim();
			System.out.println("updated text = " + updatedText);
			if (updatedText.length() > 0)
				((DefaultListModel<String>)listModel).addElement(updatedText);
		}
		
	}
	
	public String getAPIString()
	{
		// Modal: this call blocks until the user closes the dialog, and the selection is read only
		// afterwards.
		JOptionPane.showMessageDialog(new JFrame(), mainPanel);
	
		// All current listeners are removed first, so one click opens one dialog, routed through
		// addItemToList from now on.
		for (ActionListener al : addButton.getActionListeners())
			addButton.removeActionListener(al);
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addItemToList();
			}
		});
		// This is null when no row was selected at close.
		String apiString = list.getSelectedValue();		
		
		System.out.println("Returning value = " + apiString);
		return apiString;
	}
}
