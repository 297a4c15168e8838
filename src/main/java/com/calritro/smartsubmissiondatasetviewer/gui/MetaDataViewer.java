/*
 * Shows a modal dialog describing one dataset variable's metadata and, where it can be matched,
 * the value-level metadata that applies to the current row. The constructor does all the work: it
 * reads the variable definition, scans the variable's value list for the item whose single
 * equality where-clause matches a value in the given row, and then lays out a grid of label pairs.
 * Columns 0 and 1 always hold the variable's properties. Columns 2 and 3 are added only when a
 * value-level item was found.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.CDISCVariableDefinition;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RangeCheck;
import com.calritro.smartsubmissiondatasetviewer.objects.ValueList;
import com.calritro.smartsubmissiondatasetviewer.objects.WhereClause;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class MetaDataViewer {

  /**
   * log4j returns the same logger instance for the same name, so every class asking for this name
   * shares its configuration.
   */
  static Logger logger = Logger.getLogger("MYLOGGER");
  private CDISCVariableDefinition var; 
  private String variableValue;
  private Vector<SDTMVariableASCIIValue> rowData;
  private OptionsProperties props = OptionsProperties.getInstance();
  
  private JLabel variableProperyLabel = new JLabel("Variable Property");
  private JLabel variablePropertyValueLabel = new JLabel("Property Value");
  private JLabel valuePropertyLabel = new JLabel("Value-level Variable Property");
  private JLabel valuePropertyValueLabel = new JLabel("Value-level Property Value");
  
  /**
   * Constructing the object opens the dialog, and the constructor only returns after the user
   * closes it; rowData must hold one entry per column of the displayed row so that where-clause
   * variables can be looked up by name.
   */
  public MetaDataViewer(CDISCVariableDefinition var, String variableValue, Vector<SDTMVariableASCIIValue> rowData){
    
    logger.debug("Starting MetaDataViewer");
    this.var = var;
    this.variableValue = variableValue;
    this.rowData = rowData;
    
    
    
    String oid = var.getOid();
    String name = var.getName();
    String label = var.getDefLabel();
    String dataType = var.getDataType();
    int length = var.getLength();
    String associatedCodeList = var.getAssociatedCodeListName();
    String codeListName = var.getAssociatedCodeListName();
    String codeListNCICode = var.getAssociatedCodeListNCICode();
    
    
    String valueListOID = var.getValueListOID();
    ValueList valueList = var.getValueList();
    logger.debug("ValueListOID = " + valueListOID);
    logger.debug("ValueList = " + valueList);
    
    String valVarName = null;
    String valVarDataType = null;
    CDISCVariableDefinition defForValueLevelItem = null;
    
    //If we have value-level metadata for this ItemDef we should determine the corresponding value-level item defintion
    if (valueListOID!=null && valueList!=null){
      
      // valueListOID and valueList must both be non-null to get here; without them
      // defForValueLevelItem stays null and only the two variable columns are shown.
      logger.debug("# of items in ValueList with OID " + valueListOID + " = " + valueList.getValueListItemVector().size());
      Vector<CDISCVariableDefinition> valueListItems = valueList.getValueListItemVector();
      
      for (CDISCVariableDefinition def : valueListItems){
        valVarName = def.getName();
        valVarDataType = def.getDataType();
        WhereClause wc = def.getWhereClause();
        Vector<RangeCheck> rangeChecks = wc.getRangeChecksVector();
        // Each range check's expression is appended with a trailing " AND ", and the five
        // characters of the last separator are cut off below, so two checks p and q give "p AND
        // q".
        String rangeCheckExpression = "";
        if (rangeChecks!=null && rangeChecks.size()>0){
          for (RangeCheck rc : rangeChecks){
            rangeCheckExpression += rc.toStringExpression() + " AND ";
          }
          
        }
        if (rangeCheckExpression.endsWith(" AND ")) rangeCheckExpression = 
          rangeCheckExpression.substring(0,rangeCheckExpression.length()-5);
        //OK, at the moment we can only process exactly 1 Range Check
        if (rangeChecks!=null && rangeChecks.size()==1){
          RangeCheck rc = rangeChecks.elementAt(0);
          int comparator = rc.getComparator();
          
          String whereVariable = null;
          String whereVariableValue = null;
          CDISCVariableDefinition valueLevelVariableDefinition = null;
          //OK, only compare currently available and only in case the comparator operation is EQ
          if (comparator==rc.EQ){
            whereVariable = rc.getDefItemName();
            whereVariableValue = (String) rc.getCheckValues().elementAt(0);
            //Now try to determine the actual value of the where variable
            //Determine the position of the whereVariable in the rowData vector
            int whereVariableColumn = -1;
            // Linear search for the first column whose variable name equals the where-clause
            // variable; if none matches, the index stays -1 and this item cannot be chosen.
            for (int i=0; i<rowData.size(); i++){
              SDTMVariableASCIIValue rowValue = rowData.elementAt(i);
              if (rowValue.getSdtmVariableDefinition().getName().equals(whereVariable)){
                whereVariableColumn = i;
                break;
              }
            }
            //Now check the actual value of the whereVariable in rowData
            if (whereVariableColumn > -1){
              // The row value is compared through its toString form with an exact, case-sensitive
              // equals; for example, a check value "X" matches only a cell whose text is exactly
              // "X".
              String whereVariableColumnValue = rowData.elementAt(whereVariableColumn).toString();
              if (whereVariableColumnValue != null && whereVariableColumnValue.equals(whereVariableValue)){
                //this is the corresponding value-level item!
                defForValueLevelItem = def;
                // The first matching value-list item wins, and any later items are not examined.
                break;
                
              }else{
                //WhereClause has another value wrt the value of the whereVariable in rowData -> skip this ValueListItem
                continue;
              }
              
            }
            
          }

        }else{
          //for now: do nothing if there is more than 1 rangecheck for this ValueList item
        }
      
          
      }
      if (defForValueLevelItem!=null){
        logger.debug("Getting metadata for ValueList item = " + defForValueLevelItem.getOid() + " with Name = " + defForValueLevelItem.getName());
      }
    }
    
    // Red marks the variable's own columns and blue marks the value-level columns, so the headers
    // match the two pairs of columns below them.
    variableProperyLabel.setForeground(Color.red);
    variablePropertyValueLabel.setForeground(Color.red);
    valuePropertyLabel.setForeground(Color.blue);
    valuePropertyValueLabel.setForeground(Color.blue);
    
    
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    
    GridBagConstraints gbc = new GridBagConstraints();
    // The single constraints object is reused: each row resets gridx to 0 and increments gridy,
    // and each added label advances gridx by one.
    gbc.gridx = 0; gbc.gridy = 0; gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 10, 10, 0);
    
    panel.add(variableProperyLabel,gbc);
    gbc.gridx++;
    panel.add(variablePropertyValueLabel,gbc);
    // This same condition guards every value-level cell, which keeps columns 2 and 3 either fully
    // present or fully absent.
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(valuePropertyLabel,gbc);
      gbc.gridx++;
      panel.add(valuePropertyValueLabel,gbc);
      
    }
    
    gbc.gridx = 0; gbc.gridy++;
    panel.add(new JLabel("Name:"), gbc); gbc.gridx++;
    panel.add(new JLabel(name), gbc);
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Name:"), gbc); gbc.gridx++;
      panel.add(new JLabel(defForValueLevelItem.getName()), gbc); 
      
    }
    gbc.gridx = 0; gbc.gridy++;
    panel.add(new JLabel("Label:"), gbc); gbc.gridx++;
    panel.add(new JLabel(label), gbc);
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Label:"), gbc); gbc.gridx++;
      panel.add(new JLabel(defForValueLevelItem.getDefLabel()), gbc); 
      
    }
    gbc.gridx = 0; gbc.gridy++;
    panel.add(new JLabel("Mandatory:"), gbc); gbc.gridx++;
    String mandatory = "No";
    if (var.isMandatory()) mandatory = "Yes";
    panel.add(new JLabel(mandatory), gbc);
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Mandatory:"), gbc); gbc.gridx++;
      mandatory = "No";
      if (defForValueLevelItem.isMandatory()) mandatory = "Yes";
      panel.add(new JLabel(mandatory), gbc); 
      
    }
    gbc.gridx = 0; gbc.gridy++;
    panel.add(new JLabel("Datatype:"), gbc); gbc.gridx++;
    panel.add(new JLabel(dataType), gbc);
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Datatype:"), gbc); gbc.gridx++;
      panel.add(new JLabel(defForValueLevelItem.getDataType()), gbc); 
      
    }

    gbc.gridx = 0; gbc.gridy++;
    panel.add(new JLabel("Max. Length:"), gbc);
    gbc.gridx++;
    String lengthValue = "N/A";
    // A length of -1 or lower is shown as N/A; a length of 8 is shown as "8".
    if (length>-1)lengthValue = length + "";
    panel.add(new JLabel(lengthValue), gbc);
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Max. Length:"), gbc); gbc.gridx++;
      lengthValue = "N/A";
      if (defForValueLevelItem.getLength()>-1) lengthValue = defForValueLevelItem.getLength() + "";
      panel.add(new JLabel(lengthValue), gbc); 
      
    }

    
    gbc.gridx = 0; gbc.gridy++;
    // The same rule as for length applies here: a value above -1 is shown as a number, anything
    // else as N/A.
    if (var.getSignificantDigits()>-1){
      panel.add(new JLabel("Max. nr. decimal places:"), gbc);
      gbc.gridx++;
      panel.add(new JLabel(var.getSignificantDigits() + ""), gbc);
      
    }else{
      panel.add(new JLabel("Max. nr. decimal places:"), gbc);
      gbc.gridx++;
      panel.add(new JLabel("N/A"), gbc);
    }
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Max. nr. decimal places:"), gbc); gbc.gridx++;
      String significantDigitsAsString = "N/A";
      if (defForValueLevelItem.getSignificantDigits()>-1){
        significantDigitsAsString = defForValueLevelItem.getSignificantDigits() + "";
      }       
      panel.add(new JLabel(significantDigitsAsString + ""), gbc); 
      
    }
    gbc.gridx = 0; gbc.gridy++;
    panel.add(new JLabel("Codelist:"), gbc); gbc.gridx++;
    String codeListLabelString = "N/A";
    // HTML text lets the label break onto a second line; a codelist name N with code C renders as
    // N on one line and "(NCI code: C)" on the next.
    if (var.isHasCodeList()){
      codeListLabelString = "<html>" + codeListName;
      if (codeListNCICode!=null){
        codeListLabelString += "<br/>(NCI code: " + codeListNCICode + ")";
      }
      codeListLabelString += "</html>";
    }
    panel.add(new JLabel(codeListLabelString), gbc);
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx++;
      panel.add(new JLabel("Codelist:"), gbc); gbc.gridx++;
      logger.debug("ValueList ItemDef has codelist = " + defForValueLevelItem.isHasCodeList());
      if (defForValueLevelItem.isHasCodeList()) logger.debug("ValueList CodeList OID = " + defForValueLevelItem.getAssociatedCodeList() + " - Name = " + defForValueLevelItem.getAssociatedCodeListName());
      codeListLabelString = "N/A";
      // The value-level cell needs both the codelist flag and a non-null codelist name before the
      // name is shown; otherwise it shows N/A.
      if (defForValueLevelItem.isHasCodeList() && defForValueLevelItem.getAssociatedCodeListName()!=null){
        //add possible NCI code
        codeListLabelString = "<html>" + defForValueLevelItem.getAssociatedCodeListName();
        codeListNCICode = defForValueLevelItem.getAssociatedCodeListNCICode();
        if (codeListNCICode!=null){
          codeListLabelString += "<br/>(NCI code: " + codeListNCICode + ")";
        }
        
      }
      panel.add(new JLabel(codeListLabelString), gbc); 
      
    }
    
    //If we were able to determine a value-level item defintion then show the parameters of its whereclause
    if (valueListOID!=null && defForValueLevelItem!=null){
      gbc.gridx = 0; gbc.gridy++;
      // Setting gridx to 2 right after the reset leaves columns 0 and 1 empty in this row, so the
      // where-clause sits under the value-level columns.
      gbc.gridx = 2;
      panel.add(new JLabel("Where-clause:"), gbc);
      WhereClause wc = defForValueLevelItem.getWhereClause();
      logger.debug("WhereClause = " + wc);
      logger.debug("# of RangeChecks = " + wc.getRangeChecksVector().size());
      String whereClauseString = wc.getWhereClauseExpression();
      gbc.gridx++;
      panel.add(new JLabel(whereClauseString), gbc); 
}
    
    // Passing null as the parent lets Swing choose a default frame for the dialog, and the title
    // names the variable whose metadata is shown.
    JOptionPane.showMessageDialog(null,panel,"Metadata for variable: " + var.getName(),JOptionPane.INFORMATION_MESSAGE);
  }
  
  public static void main(String args[]){
  }
  
}
