/*
 * Adds subject details as comments on each USUBJID cell of a table. The constructor takes the
 * subject map from the OptionsProperties singleton. createAdditionSubjectInformation finds the
 * USUBJID column and looks up each subject. It then adds ACTARMCD, age, sex and SUBJID comments
 * for each option that is switched on. The last subject id and its information are kept in fields
 * between rows and remain set across calls on the same instance.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;

import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ShowUSUBJIDAdditionalInformation {

  private OptionsProperties props;
  /**
   * Keyed by the USUBJID text of the cell and fetched once, in the constructor.
   */
  private HashMap<String, SubjectInformation> subjectInformationMap;
  private JTable table;
  private String lastUSUBJID = null;
  private SubjectInformation lastSubjectInformation = null;
  static Logger logger = Logger.getLogger("MYLOGGER");

  public ShowUSUBJIDAdditionalInformation(JTable table) {
    super();
    this.table = table;
    this.props = OptionsProperties.getInstance();
    this.subjectInformationMap = props.getSubjectInformationHashMap();
  }

  public void createAdditionSubjectInformation() {
    TableModel tm = table.getModel();
    int usubjidColumn = -1;

    for (int i = 0; i < tm.getColumnCount(); i++) {
      // Only a column named exactly USUBJID matches, and the first such column is used.
      if (tm.getColumnName(i).equals("USUBJID")) {
        usubjidColumn = i;
        break;
      }
    }

    if (usubjidColumn < 0) { // no USUBJID column found
      return;
    }

    for (int i = 0; i < tm.getRowCount(); i++) {

      String usubjid = null;
      SDTMVariableASCIIValue val = (SDTMVariableASCIIValue) tm.getValueAt(i, usubjidColumn);

      if (val != null && val.toString() != null) {   // found a USUBJID
        usubjid = val.toString();
        SubjectInformation si = lastSubjectInformation;
        if (lastUSUBJID == null || usubjid != lastUSUBJID) {
          si = getSubjectInformation(usubjid);
        }
        // A subject missing from the map gets null here and receives no comments.
        if (si != null) {
          if (props.isShowActArmCDOnUsubjectId() && si.getActArmCD() != null) {
            val.addComment("ACTARMCD: " + si.getActArmCD());
          }
          if (props.isShowAgeOnUsubjId() && si.getAgeAtStudyStart() != null) {
            val.addComment("AGE: " + translateDuration(si.getAgeAtStudyStart()));
          }
          if (props.isShowSexOnUsubjId() && si.getSubjectSex() != null) {
            val.addComment("SEX: " + translateSex(si.getSubjectSex()));
          }
          if (props.isShowSubjectIdOnUsubjId() && si.getSubjectId() != null) {
            logger.debug("si.getSubjectId() = " + si.getSubjectId());
            val.addComment("SUBJID: " + si.getSubjectId());
          }
        }
        lastUSUBJID = usubjid;
        lastSubjectInformation = si;
      }
    }
  }

  private SubjectInformation getSubjectInformation(String usubjid) {
    return subjectInformationMap.get(usubjid);
  }

  /**
   * Turns an ISO 8601 duration into words using only the first unit found, checked in the order Y,
   * M, W, D, H. For example "P45Y" gives "45 years" and "-P6M" gives " -6 months". The leading "P"
   * or "-P" is dropped by position, and a value without any of these letters yields "" or " -".
   */
  private String translateDuration(String iso8601Duration) {
    String s = "";
    if (iso8601Duration.startsWith("-")) {
      s = " -";
      iso8601Duration = iso8601Duration.substring(2);
    } else {
      iso8601Duration = iso8601Duration.substring(1);
    }
    if (iso8601Duration.contains("Y")) {
      s += iso8601Duration.substring(0, iso8601Duration.indexOf("Y")) + " years";
    } else if (iso8601Duration.contains("M")) {
      s += iso8601Duration.substring(0, iso8601Duration.indexOf("M")) + " months";
    } else if (iso8601Duration.contains("W")) {
      s += iso8601Duration.substring(0, iso8601Duration.indexOf("W")) + " weeks";
    } else if (iso8601Duration.contains("D")) {
      s += iso8601Duration.substring(0, iso8601Duration.indexOf("D")) + " days";
    } else if (iso8601Duration.contains("H")) {
      s += iso8601Duration.substring(0, iso8601Duration.indexOf("H")) + " hours";
    }
    return s;
  }

  /**
   * Maps the codes M, F, U and UNDIFFERENTIATED to words; any other code is returned as is.
   */
  private String translateSex(String sexCode) {
    if (sexCode.equals("M")) {
      return "Male";
    } else if (sexCode.equals("F")) {
      return "Female";
    } else if (sexCode.equals("U")) {
      return "Unknown";
    } else if (sexCode.equals("UNDIFFERENTIATED")) {
      return "Undifferentiated";
    } else {
      return sexCode;
    }
  }
}
