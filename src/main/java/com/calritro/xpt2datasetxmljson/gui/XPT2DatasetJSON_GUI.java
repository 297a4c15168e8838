/*
 * Shows a Swing window that collects the settings for converting SAS-XPT files to Dataset-JSON:
 * the define.xml version and file, where the XPT files come from, and the output directory, plus a
 * read-only log pane. The constructor builds and shows the frame, and a single actionPerformed
 * handles every button and radio button by checking the event source. Pressing Start sets
 * startButtonPressed and calls parent.startConversion(), so setParent must run before the user can
 * press it. The caller then reads the settings through the public getters, which show dialogs and
 * return null on bad input, and toggles the buttons with block and reset. Done sets isReady and
 * disposes the frame, and both flags are volatile so another thread polling them sees the change.
 */
package com.calritro.xpt2datasetxmljson.gui;

import com.calritro.smartsubmissiondatasetviewer.gui.ExtensionFilter;
import com.calritro.xpt2datasetjson.XPT2DatasetJSON_Main;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * The main GUI for defining the location of the define.xml.
 */
public class XPT2DatasetJSON_GUI implements ActionListener
{
  static Logger logger=Logger.getLogger("MYLOGGER");

  /**
   * Column count for the three path fields; it must be declared above them because field
   * initializers run in textual order.
   */
  private int textfieldWidth = 60;
  private JTextPane logTextPane = new JTextPane();
  private JButton defineBrowseButton = new JButton("Browse");
  private JTextField defineTextField = new JTextField(textfieldWidth);
  private JRadioButton xptFilesFromDefineRadioButton = new JRadioButton("XPT file locations are read from the define.xml file (preferred)");
  private JRadioButton xptFilesFromUserRadioButton = new JRadioButton("XPT file locations are provided by the user");
  private JTextField xptFileLocationTextField = new JTextField(textfieldWidth);
  private JButton xptBrowseButton = new JButton("Browse");
  /**
   * Last directory picked with the XPT Browse button; getXPTDirectory reads the text field, not
   * this value.
   */
  private File xptFilesDirectory;
  private JTextField newDirectoryTextField = new JTextField(textfieldWidth);
  private JButton newDirectoryButton = new JButton("Browse");
  private JLabel defineLabel = new JLabel("define.xml location:");
  private JLabel newDirectoryLabel = new JLabel("Dataset-JSON output location:");
  private JLabel logLabel = new JLabel("Log: ");
  private JButton startButton = new JButton("Start conversion");
  private GridBagLayout gbl = new GridBagLayout();
  private GridBagConstraints gbc = new GridBagConstraints();
  private JPanel mainPanel = new JPanel();
  private JPanel defineVersionPanel = new JPanel();
  private JLabel defineVersionLabel = new JLabel("define.xml version: ");
  private JRadioButton define_1_RadioButton = new JRadioButton("1.0");
  private JRadioButton define_2_0_RadioButton = new JRadioButton("2.0");
  private JRadioButton define_2_1_RadioButton = new JRadioButton("2.1");
  private JButton doneButton = new JButton("Done!");
  private JFrame frame = new JFrame();
  private File defineFile;
  /**
   * Start folder for the define.xml chooser; null lets JFileChooser use its default, and each
   * accepted selection updates it.
   */
  private File currentDirectory = null;
  private volatile boolean startButtonPressed = false;
  private volatile boolean isReady = false;
  /**
   * Receives the Start request; set through setParent.
   */
  private XPT2DatasetJSON_Main parent;

  public XPT2DatasetJSON_GUI() 
  {
    mainPanel.setLayout(gbl);
    // One constraints object is reused for every add; GridBagLayout copies the constraints on each
    // add, so changing gridx or gridy afterwards does not move components already placed.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5,5,5,5);
    gbc.gridx = 0;
    gbc.gridy = 0;
    //add define.xml version radiobuttons
    ButtonGroup bg = new ButtonGroup();
    // The group makes the three version buttons mutually exclusive, and 2.1 is preselected below
    // so getDefineVersion normally returns a real version.
    bg.add(define_2_1_RadioButton);
    bg.add(define_2_0_RadioButton);
    bg.add(define_1_RadioButton);
    defineVersionPanel.add(defineVersionLabel);
    defineVersionPanel.add(define_2_1_RadioButton);
    defineVersionPanel.add(define_2_0_RadioButton);
    defineVersionPanel.add(define_1_RadioButton);
    define_2_1_RadioButton.setSelected(true);
    mainPanel.add(defineVersionPanel, gbc);
    gbc.gridy++;
    //add define.xml label 
    mainPanel.add(defineLabel,gbc);
    gbc.gridx = 0; gbc.gridy++;
    //add define.xml field
    mainPanel.add(defineTextField,gbc);
    gbc.gridx++;
    mainPanel.add(defineBrowseButton,gbc);
    defineBrowseButton.addActionListener(this);
    ButtonGroup bgXPT = new ButtonGroup();
    bgXPT.add(xptFilesFromDefineRadioButton);
    bgXPT.add(xptFilesFromUserRadioButton);
    xptFilesFromDefineRadioButton.setSelected(true);
    // Both XPT radio buttons report to actionPerformed, which enables or disables the location
    // field and its Browse button.
    xptFilesFromDefineRadioButton.addActionListener(this);
    xptFilesFromUserRadioButton.addActionListener(this);
    gbc.gridx = 0; gbc.gridy++;
    mainPanel.add(xptFilesFromDefineRadioButton,gbc);
    gbc.gridx++;
    mainPanel.add(xptFilesFromUserRadioButton,gbc);
    //add XPT file location field
    gbc.gridx = 0; gbc.gridy++;
    // Disabled at start because reading locations from define.xml is the preselected mode.
    xptFileLocationTextField.setEnabled(false);
    xptFileLocationTextField.setToolTipText("Directory where the XPT files are located");
    xptBrowseButton.setEnabled(false);
    xptBrowseButton.setToolTipText("Select the directory where the XPT files are located");
    mainPanel.add(xptFileLocationTextField,gbc);
    gbc.gridx++;
    mainPanel.add(xptBrowseButton,gbc);
    xptBrowseButton.addActionListener(this);
    //add the output directory definition
    gbc.gridx = 0; gbc.gridy++;
    mainPanel.add(newDirectoryLabel,gbc);
    gbc.gridy++;
    mainPanel.add(newDirectoryTextField,gbc);
    gbc.gridx++;
    mainPanel.add(newDirectoryButton,gbc);
    newDirectoryButton.addActionListener(this);
    //add start button
    gbc.gridx = 0; gbc.gridy++;
    // Spans both columns; gridwidth is never set back, so every later row also spans two columns.
    gbc.gridwidth = 2;
    mainPanel.add(startButton,gbc);
    startButton.addActionListener(this);
    //add log label and log pane
    gbc.gridx = 0; gbc.gridy++;
    gbc.gridwidth = 2;
    mainPanel.add(logLabel,gbc);
    gbc.gridy++;
    logTextPane.setEditable(false);
    JScrollPane sp = new JScrollPane(logTextPane);
    sp.setPreferredSize(new Dimension(600,300));
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    mainPanel.add(sp,gbc);
    //add done button
    doneButton.addActionListener(this);
    // Stays disabled until reset() is called after a conversion.
    doneButton.setEnabled(false);
    JPanel donePanel = new JPanel();
    donePanel.add(doneButton);
    gbc.gridx = 0; gbc.gridy++;
    gbc.gridwidth = 2;
    mainPanel.add(donePanel,gbc);
    frame.add(mainPanel);
    frame.setSize(new Dimension(950,550));
    frame.setTitle("CDISC Submission SAS-XPT to Dataset-JSON Converter");
    // pack() replaces the size set above with the layout's preferred size.
    frame.pack();
    frame.setResizable(false);
    // Closing the window ends the whole JVM, while Done only disposes the frame.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
  } //constructor


  @Override
  public void actionPerformed(ActionEvent e) 
  {
    if (e.getSource() == defineBrowseButton) 
    {
      // Returns null when the dialog is cancelled or the chosen file does not exist, leaving the
      // fields unchanged.
      defineFile = getXMLFile("define.xml File");
      if (defineFile != null) 
      {
        defineTextField.setText(defineFile.getAbsolutePath());
        if (defineFile.exists()) {xptFileLocationTextField.setText(defineFile.getParent());}
        String directory = defineFile.getParent();
        //set default output directory
        if (newDirectoryTextField.getText() == null || newDirectoryTextField.getText().trim().length() == 0)
        {
          // Derives a default output folder next to the define.xml folder, e.g. define
          // /data/study/define.xml gives /data/study_SMART; applied only when the field is blank,
          // so a user entry is kept.
          newDirectoryTextField.setText(directory + "_SMART");
        }
      } //if (defineFile != null)
    } 
    else if (e.getSource() == xptFilesFromDefineRadioButton || e.getSource() == xptFilesFromUserRadioButton) 
    {
      // Field and button follow the user-provided option, so switching back to define mode
      // disables them again.
      xptFileLocationTextField.setEnabled(xptFilesFromUserRadioButton.isSelected());
      xptBrowseButton.setEnabled(xptFilesFromUserRadioButton.isSelected());
      if (xptFilesFromUserRadioButton.isSelected()) 
      {
        String message = "<html>Please remark that this may lead to a<br/>mismatch between the define.xml and the XPT files</html>";
        JOptionPane.showMessageDialog(new JFrame(),message,"Warning",JOptionPane.WARNING_MESSAGE);
      }
    } 
    else if (e.getSource() == xptBrowseButton) 
    {
      xptFilesDirectory = getXPTFilesDirectory();
      if (xptFilesDirectory != null) 
      {
        if (xptFilesDirectory.isDirectory() && xptFilesDirectory.exists()) 
        {
          xptFileLocationTextField.setText(xptFilesDirectory.getAbsolutePath());
        }
        else
        {
          String message = "The directory does not exist or is not a valid directory!";
          JOptionPane.showMessageDialog(new JFrame(),message,"Error",JOptionPane.ERROR_MESSAGE);
        }
      } //if (xptFilesDirectory != null)
    } 
    else if (e.getSource() == newDirectoryButton) 
    {
      JFileChooser chooser = null;
      // Opens in the define.xml folder when one was chosen, so the output is picked near the
      // input.
      if (defineFile != null)
      {
        chooser = new JFileChooser(defineFile.getParentFile());
      }
      else
      {
        //just take the default
        chooser = new JFileChooser();
      }
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      int status = chooser.showOpenDialog(new JFrame("Directory where Dataset-JSON files will be stored"));
      if (status == JFileChooser.APPROVE_OPTION) 
      {
        newDirectoryTextField.setText(chooser.getSelectedFile().getAbsolutePath());
      }
    }
    else if (e.getSource() == startButton)
    {
      // The flag is set before the call so the parent sees that Start was pressed; startConversion
      // runs on the event dispatch thread.
      startButtonPressed = true;
      parent.startConversion();
    }
    else if (e.getSource() == doneButton)
    {
      isReady = true;
      frame.dispose();
    }
  }

  public JTextPane getTextPane()
  {
    return logTextPane;
  }

  public File getDefineFile() 
  {
    // Builds the file from the typed text, so a hand-edited path is honoured; when it does not
    // exist an error is shown, the Start flag is cleared and null is returned.
    File defineFile = new File(defineTextField.getText());
    if (defineFile == null)
    {
      String message = "No define.xml file was selected!";
      showErrorMessage(message);
      startButtonPressed = false;
      return null;
    }
    else if (!defineFile.exists())
    {
      String message = "define.xml file " + defineFile.getName() + " does not exist";
      showErrorMessage(message);
      startButtonPressed = false;
      return null;
    }
    else
    {
      return defineFile;
    }
  } //getDefineFile

  public File getXPTDirectory()
  {
    // Null means the XPT locations come from define.xml; it is also returned for a blank field
    // and, after a warning, for a path that is not an existing directory.
    if (xptFilesFromDefineRadioButton.isSelected())
    {
      return null;
    }
    else
    {
      String xptFileLocation = xptFileLocationTextField.getText();
      if (xptFileLocation == null || xptFileLocation.trim().length() < 1)
      {
        return null;
      }
      File xptFile = new File(xptFileLocation);
      if (!xptFile.exists() || !xptFile.isDirectory())
      {
        String message = "<html>This is not a valid directory or the directory does not exist.<br/>XPT file locations will be taken from the define.xml</html>";
        JOptionPane.showMessageDialog(new JFrame(),message,"Warning",JOptionPane.WARNING_MESSAGE);
        return null;
      }
      else
      {
        return xptFile;
      }
    }
  }

  //GUI object will become blocked
  public void block() 
  {
    // Called while a conversion runs: both buttons are disabled so Start cannot be pressed twice.
    startButton.setEnabled(false);
    startButtonPressed = false;
    doneButton.setEnabled(false);
  }

  //GUI object will become enabled again
  public void reset() 
  {
    // Re-enables Start and Done and clears the flag so another run can begin.
    System.out.println("resetting ...");
    startButton.setEnabled(true);
    startButtonPressed = false;
    doneButton.setEnabled(true);
  }
 
  private void showErrorMessage(String message)
  {
    JOptionPane.showMessageDialog(null,message,"Error",JOptionPane.ERROR_MESSAGE);
  }

  private File getXPTFilesDirectory() 
  {
    File xptDir = null;
    JFileChooser chooser = new JFileChooser();
    // The XPT chooser starts in the working directory rather than the define.xml folder.
    chooser.setCurrentDirectory(new File("."));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int status = chooser.showOpenDialog(new JFrame("Directory with XPT files"));
    if (status == JFileChooser.APPROVE_OPTION) 
    {
      xptDir = chooser.getSelectedFile();
    }
    return xptDir;
  }

  private File getXMLFile(String fileType) 
  {
    File xmlInputFile = null;
    JFileChooser filechooser = new JFileChooser(currentDirectory);
    // Adds the .xml filter next to the chooser's default accept-all filter rather than replacing
    // it.
    FileFilter filefilter = new ExtensionFilter(fileType,new String[] { ".xml" });
    filechooser.addChoosableFileFilter(filefilter);
    int status = filechooser.showOpenDialog(new JFrame("ODM File Chooser"));
    if (status == JFileChooser.APPROVE_OPTION) 
    {
      xmlInputFile = filechooser.getSelectedFile();
      // A name typed into the chooser may not exist; then an error is shown, null is returned and
      // currentDirectory is not updated.
      if (!xmlInputFile.exists()) 
      {
        String message = "File " + xmlInputFile + " does not exist !";
        JOptionPane.showMessageDialog(new JFrame(),message,"ERROR",JOptionPane.ERROR_MESSAGE);
        return null;
      }
      // Remembered so the next define.xml dialog opens at the same place.
      currentDirectory = xmlInputFile.getAbsoluteFile();
    } 
    return xmlInputFile;
  }

  public boolean isReady()
  {
    return isReady;
  }
  
  public boolean isStartButtonPressed()
  {
    return startButtonPressed;
  }

  /**
   * Maps the selected radio button to its version string, checking 2.1 first.
   */
  public String getDefineVersion()
  {
    if (define_2_1_RadioButton.isSelected())
    {
      return "2.1";
    }
    else if (define_2_0_RadioButton.isSelected())
    {
      return "2.0";
    }
    else if (define_1_RadioButton.isSelected())
    {
      return "1.0";
    }
    else  //this should normally never happen!!
    {
      // Fallback returned when no version button is selected.
      return "NOTHING SELECTED";
    }
  }

  public File getOutputDirectory()
  {
    String outputDirectoryName = newDirectoryTextField.getText();
    // Whitespace-only text counts as empty; after the warning, reset() re-enables the buttons so
    // the user can correct it.
    if (newDirectoryTextField.getText().trim().length() == 0)
    {
      String message = "Please provide an output directory!";
      JOptionPane.showMessageDialog(new JFrame(),message,"Warning",JOptionPane.WARNING_MESSAGE);
      reset();
      return null;
    }
    else
    {
      File outputDirectory = new File(outputDirectoryName);
      if (!outputDirectory.exists()) 
      {
        // mkdirs also creates missing parent folders; if it reports failure a warning is shown and
        // null is returned.
        boolean success = (new File(outputDirectoryName)).mkdirs();
        if (!success) 
        {
          String message = "<html>Directory: " + outputDirectory + "<br/>" + "cannot be created!";
          JOptionPane.showMessageDialog(new JFrame(),message,"Warning",JOptionPane.WARNING_MESSAGE);
          return null;
        }
      }
      return outputDirectory;
    }
  }

  /**
   * Must be called before Start is pressed, since actionPerformed calls startConversion on this
   * object.
   */
  public void setParent(XPT2DatasetJSON_Main parent)
  {
    this.parent = parent;
  }

} //class XPT2DatasetJSON_GUI
