package com.calritro.smartsubmissiondatasetviewer.gui;

import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Menu bar that builds per-tab row filters for the loaded datasets; tab index, table index and the
 * index into every per-tab vector below are the same number.
 */
public class SDTMTableMenuBar extends JMenuBar implements ActionListener {
	private Vector<JTable> tableVector;
	private final SimpleDateFormat ISO8601DATEFORMAT_DATE=new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat ISO8601DATEFORMAT_DATETIME=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");
	private JTabbedPane tabbedPane;
	private RowFilter<Object, Object> filter;
	private Vector<RowFilter<Object, Object>> rowFilterVector; // contains rowfilter for each tab
	private Vector<List<RowFilter<Object, Object>>> rowFilterStackVector;
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	private HashMap<String, SubjectInformation> subjectInformationHashMap;
	private OptionsProperties options;
	static Logger logger = Logger.getLogger("MYLOGGER");
        
	private void createSubjectDMEventDateFiltering(int selectedTabIndex) {
		// Search the loaded tables for the DM or ADSL table
		int dmTableIndex=-1;
		// The first table named DM or ADSL wins; the warning text names ADSL only when the ADaM
		// standard is selected.
		for (int i=0;i<tableVector.size();i++) {
			JTable table=tableVector.elementAt(i);
			if (table.getName().equals("DM") || table.getName().equals("ADSL")) {
				dmTableIndex=i;
				break;
			}
		}
		if (dmTableIndex<0) {
			String tableName="DM";
			if (options.getSelectedStandard().equals("ADaM")) {
				tableName="ADSL";
			}
			String message="The "+tableName+" table was not loaded";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		JTable selectedTable=(JTable) tableVector.elementAt(selectedTabIndex);
		JTable dmTable=(JTable) tableVector.elementAt(dmTableIndex);
		// Check if the selected table has a USUBJID columns
		int usubjidColumn=-1;
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn=i;
				break;
			}
		}
		if (usubjidColumn<0) {
			String message="The current dataset does not have a USUBJID variable column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;			
		}
		final int usubjidColumnFinal=usubjidColumn;
		// Check if the select table possesses any date/time columns
		Vector<Integer> dtcColumnsIndex=new Vector<Integer>();
		Vector<String> dtcColumns=new Vector<String>();
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).endsWith("DTC")) {
				dtcColumnsIndex.add(new Integer(i));
				dtcColumns.add(selectedTable.getColumnName(i));
			}
		}
		if (dtcColumnsIndex.size()==0) {
			String message="The current column does not have any date/time columns";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;			
		}
		SubjectDMEventDateFilterChooser chooser=new SubjectDMEventDateFilterChooser(dtcColumns);
		if (chooser.isUserCancelled()) {
			return;
		}
		String dmField=chooser.getDMVariableSelected();
		String currVarField=chooser.getCurrentTableVariableSelected();
		final boolean isDateAfterSelection=chooser.isDateAfterSelection();
		if (dmField==null || currVarField==null) {
			String message="Please provide both a variable from the DM table as a variable from the current table";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		int s=-1;
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).equals(currVarField)) {
				s=i;
				break;
			}
		}
		final int selectedDTCColumn=s;
		int d=-1;
		for (int i=0;i<dmTable.getColumnCount();i++) {
			// The DM table is only checked for the presence of the chosen variable; its cells are
			// never read here.
			if (dmTable.getColumnName(i).equals(dmField)) {
				d=i;
				break;
			}
		}
		final int dmColumn=d;
		if (dmColumn<0) {
			String message="The variable "+dmField+" is not present in the DM dataset";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		RowFilter<Object, Object> oldFilter=rowFilterVector.elementAt(selectedTabIndex);
		// Filter the table
		final String columnName=selectedTable.getColumnName(selectedDTCColumn);
		// RowFilter.Entry.getValue takes model column indexes, so the view index found above is
		// converted first.
		final int filterColumnModel=selectedTable.convertColumnIndexToModel(selectedDTCColumn);
		filter=new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue usubjidValue=(SDTMVariableASCIIValue) entry.getValue(usubjidColumnFinal);
				SDTMVariableASCIIValue dtcValue=(SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				if (dtcValue==null || dtcValue.toString()==null) return false;
				// The DM value comes from the per-subject map keyed by USUBJID, not from the DM
				// table itself; rows whose subject is missing from the map are hidden.
				SubjectInformation si=subjectInformationHashMap.get(usubjidValue.toString());
				if (si==null || si.getUsubjid()==null) {
					return false;
				}
				String dmDateString=null;
				// Only these five variable names give a DM date; any other choice leaves
				// dmDateString null and every row is excluded.
				if (dmField.equals("RFSTDTC")) {
					dmDateString=si.getRfstdtc();
				} else if (dmField.equalsIgnoreCase("RFXSTDTC")) {
					dmDateString=si.getRfxstdtc();
				}  else if (dmField.equals("RFICDTC")) {
					dmDateString=si.getRficdtc();
				} else if (dmField.equals("RFENDTC")) {
					dmDateString=si.getRfendtc();
				} else if (dmField.equals("RFXENDTC")) {
					dmDateString=si.getRfxendtc();
				}
				String dtcString=dtcValue.toString();
				if (dmDateString==null || dtcString==null) {
					return false;
				}
				Date dmDate=null;
				try {
					dmDate=ISO8601DATEFORMAT_DATETIME.parse((String) dmDateString);
				} catch (ParseException e) {
					// Ignore this error, it will fail if only the date part is present, what is normal!
				}
				if (dmDate==null) {
					try {
						dmDate=ISO8601DATEFORMAT_DATE.parse((String) dmDateString);
					} catch (ParseException e) {
						// Ignore this error, it will fail for certain values, so this behaviour is normal!
					}
				}
				Date dtcDate=null;
				try {
					// A value with a time but no milliseconds fails this pattern, and the
					// date-only pattern then reads just its leading date, so the time part is
					// dropped.
					dtcDate=ISO8601DATEFORMAT_DATETIME.parse((String) dtcString);
				} catch (ParseException e) {
					// Ignore this error, it will fail if only the date part is present, what is normal!
				}
				if (dtcDate==null) {
					try {
						dtcDate=ISO8601DATEFORMAT_DATE.parse(dtcString);
					} catch (Exception e) {
						// Ignore this error, it will fail for certain values, so this behaviour is normal!
					}
				}
				if (dtcDate!=null && dmDate!=null) {
					// AFTER is strict: a date equal to the DM date is excluded here but included
					// in BEFORE/ON mode.
					if (isDateAfterSelection) {
						if (dtcDate.after(dmDate)) {
							return true;
						} else {
							return false;
						}
					} else { // interested in dates BEFORE or ON the DM dates
						if (dtcDate.after(dmDate)) {
							return false;
						} else {
							return true;
						}
					}
				} // Try partial dates
				else {
					// Reached when either value failed both patterns; rows whose partial dates
					// compare equal are excluded in both AFTER and BEFORE/ON modes.
					int comp=comparePartialDates(dtcString, dmDateString);
					if (comp<0) {
						if (isDateAfterSelection) {
							return false;
						} else {
							return true;
						}
					} else if (comp>0) {
						if (isDateAfterSelection) {
							return true;
						} else {
							return false;
						}
					} else { // comp==0
						return false;
					}
				}
			}
		};
		// A tab that already has a filter gets the new one ANDed onto it, so filters accumulate
		// until the stack is unwound.
		if (rowFilterVector.elementAt(selectedTabIndex)!=null) {
			List<RowFilter<Object, Object>> filters=new ArrayList<RowFilter<Object, Object>>();
			RowFilter<Object, Object> compoundRowFilter=null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.andFilter(filters);
			} catch (Exception exception) {
				return;
			}
			filter=compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		// A fresh sorter replaces the table's previous one, so any sort order the user had set is
		// lost.
		TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult=sorter.getViewRowCount();
		// An empty result puts the previous filter back, which may be null and then shows all
		// rows; the stack and the descriptions are only updated on success.
		if (numRowsResult==0) {
			String message="<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			// Add description to the list
			String description=columnName;
			if (isDateAfterSelection) {
				description+=" AFTER ";
			} else {
				description+=" BEFORE/ON ";
			}
			description+=dmField;
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	private void createSubjectSexFiltering() {
		SexFilterChooser chooser=new SexFilterChooser();
		if (chooser.isUserCancelled()) {
			return;
		}
		Vector<String> selectedSubjectSexChoices=chooser.getSelectedSubjectSexes();
		// With all tables selected, tables lacking USUBJID are skipped silently; only the
		// single-tab path warns.
		boolean applyToAllTables=chooser.isApplyToAllTables();
		if (applyToAllTables) {
			for (int i=0;i<tableVector.size();i++) {
				createSubjectSexFiltering(i, selectedSubjectSexChoices, false);
			}
		} else {
			createSubjectSexFiltering(tabbedPane.getSelectedIndex(), selectedSubjectSexChoices, true);
		}
	}
	
	private void createSubjectSexFiltering(int selectedTabIndex, Vector<String> selectedSubjectsSexes, boolean warnForNoSubjects) {
		JTable selectedTable=(JTable) tableVector.elementAt(selectedTabIndex);
		// Check if the selected table has a USUBJID columns
		int usubjidColumn=-1;
		for (int i=0;i<selectedTable.getColumnCount();i++) {
			if (selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn=i;
				break;
			}
		}
		if (usubjidColumn<0) {
			if (warnForNoSubjects) {
				String message="The current dataset does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;			
		}
		final int filterColumnModel=selectedTable.convertColumnIndexToModel(usubjidColumn);
		RowFilter<Object, Object> oldFilter=rowFilterVector.elementAt(selectedTabIndex);
		
		logger.debug("selectedSubjectsSexes = "+selectedSubjectsSexes+" - number of choices = "+selectedSubjectsSexes.size());
		filter=new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value=(SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				// Subjects missing from the map or without a recorded sex are excluded.
				SubjectInformation si=subjectInformationHashMap.get(value.toString());
				if (si!=null && si.getSubjectSex()!=null) {
					if (isInVector(selectedSubjectsSexes, si.getSubjectSex())) {
						return true;
					}
				}
				return false;
			}
		};
		if (rowFilterVector.elementAt(selectedTabIndex)!=null) {
			List<RowFilter<Object, Object>> filters=new ArrayList<RowFilter<Object, Object>>();
			RowFilter<Object, Object> compoundRowFilter=null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.andFilter(filters);
			} catch (Exception exception) {
				return;
			}
			filter=compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult=sorter.getViewRowCount();
		if (numRowsResult==0) {
			String message="<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			// Add description to the list
			String description="SEX";
			// Examples: two choices M and F give "SEX IN [M,F]", one choice F gives "SEX = F", and
			// no choice leaves just "SEX".
			if (selectedSubjectsSexes.size()>1) {
				description+=" IN [";
				for (String s:selectedSubjectsSexes) {
					description+=s+",";
				}
				// Remove last character: comma
				description=description.substring(0,description.length()-1);
				// Add ]
				description+="]";
			} else if (selectedSubjectsSexes.size()==1) {
				description+=" = "+selectedSubjectsSexes.elementAt(0);
			}
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	private void createSubjectAgeFiltering() {
		AgeFilterChooser chooser=new AgeFilterChooser();
		if (chooser.isUserCancelled()) {
			return;
		}
		final int minAge=chooser.getMinAge();
		final int maxAge=chooser.getMaxAge();
		final String ageUnit=chooser.getAgeUnit();
		logger.debug("min age = "+minAge+" - max age = "+maxAge+" - unit = "+ageUnit);
		boolean applyToAllTables=chooser.isApplyToAllTables();
		if (applyToAllTables) {
			for (int i=0;i<tableVector.size();i++) {
				createSubjectAgeFiltering(i, ageUnit, minAge, maxAge, false);
			}
		} else {
			createSubjectAgeFiltering(tabbedPane.getSelectedIndex(), ageUnit, minAge, maxAge, true);
		}
	}
	
	private void createSubjectAgeFiltering(int selectedTabIndex, String ageUnit, int minAge, int maxAge, boolean warnForNoSubjects) {
		
		
		// Check if the selected table has a USUBJID columns
		JTable table=(JTable) tableVector.elementAt(selectedTabIndex);
		int usubjidColumn=-1;
		for (int i=0;i<table.getColumnCount();i++) {
			if (table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn=i;
				break;
			}
		}
		if (usubjidColumn<0) {
			if (warnForNoSubjects) {
				String message="The current dataset "+tableVector.elementAt(selectedTabIndex).getName()+" does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;			
		}
		RowFilter<Object, Object> oldFilter=rowFilterVector.elementAt(selectedTabIndex);
		logger.debug("min age = "+minAge+" - max age = "+maxAge+" - unit = "+ageUnit);
		final int filterColumnModel=table.convertColumnIndexToModel(usubjidColumn);
		filter=new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				SDTMVariableASCIIValue value=(SDTMVariableASCIIValue) entry.getValue(filterColumnModel);
				String usubjid=value.toString();
				SubjectInformation si=null;
				si=subjectInformationHashMap.get(usubjid);
				
				if (si==null) {
					return false;
				}
				String subjectAgeDuration=si.getAgeAtStudyStart();
				// Both bounds are inclusive, and both sides are reduced to the same hour scale
				// before comparing; e.g. 18 to 65 Years compares against 157626 and 569205.
				if (compareDuration(subjectAgeDuration, maxAge, ageUnit)<=0
						&& compareDuration(subjectAgeDuration, minAge, ageUnit)>=0) {
					return true;
				}
				return false;
			}
		};
		if (rowFilterVector.elementAt(selectedTabIndex)!=null) {
			List<RowFilter<Object, Object>> filters=new ArrayList<RowFilter<Object, Object>>();
			RowFilter<Object, Object> compoundRowFilter=null;
			try {
				filters.add(rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter);
				compoundRowFilter = RowFilter.andFilter(filters);
			} catch (Exception exception) {
				return;
			}
			filter=compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		
		table.setRowSorter(sorter);
		int numRowsResult=sorter.getViewRowCount();
		logger.debug("numRowsResult = "+numRowsResult);
		if (numRowsResult==0) {
			String message="<html>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			// Add description to the list
			String description="AGE";
			// A negative minimum or a maximum of 9999999 or more is shown as an open bound; only
			// the description uses this, not the filter.
			if (minAge>=0 & maxAge<9999999) {
				description+=" BETWEEN "+minAge+" AND "+maxAge+" "+ageUnit;
			} else if (minAge>=0) {
				description+=" >= "+minAge+" "+ageUnit;
			} else {
				description+=" <= "+maxAge+" "+ageUnit;
			}
			rowFilterDescriptionListVector.get(selectedTabIndex).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	/**
	 *  Compare in the hours-format
	 */
	private int compareDuration(String duration, int value, String unit) {
		int yearInHours=8757;
		String durationISO=duration;
		int compare=0;
		String secondDurationUnit="Y";
		if (unit.equals("Months")) {
			secondDurationUnit="M";
		} else if (unit.equals("Weeks")) {
			secondDurationUnit="W";
		} else if (unit.equals("Days")) {
			secondDurationUnit="D";
		} else if (unit.equals("Hours")) {
			secondDurationUnit="H";
		}
		int firstDuration=1;
		// Remove first char: duration char
		if (duration.startsWith("-P")) {
			firstDuration=-1;
			duration=duration.substring(2);
		} else {
			duration=duration.substring(1);
		}
		// If it is in years
		int pos=duration.indexOf("Y");
		// Only the count before "Y" is read; it must be a plain integer or the Integer constructor
		// throws NumberFormatException.
		if (pos>-1) {
			firstDuration+=yearInHours*(new Integer(duration.substring(0, pos))).intValue();
			if (duration.length()>pos+1) {
				duration=duration.substring(pos+1);
			} else {
				duration="";
			}
		}
		pos=duration.indexOf("M");
		int secondDuration=0;
		if (secondDurationUnit.equals("Y")) {
			secondDuration=value*yearInHours;
		} else if (secondDurationUnit.equals("M")) {
			// Integer division truncates: 6 Months gives 52542/12 = 4378.
			secondDuration=(value*yearInHours)/12;
		} else if (secondDurationUnit.equals("W")) {
			// Weeks, days and hours use 168, 24 and 1 per unit.
			secondDuration=value*7*24;
		} else if (secondDurationUnit.equals("D")) {
			secondDuration=value*24;
		} else if (secondDurationUnit.equals("H")) {
			secondDuration=value;
		}
		if (firstDuration<secondDuration) {
			compare=-1;
		} else if (firstDuration==secondDuration) {
			compare=0;
		} else { // (firstDuration>secondDuration)
			compare=1;
		}

		return compare;
	}
	
}
