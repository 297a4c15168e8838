package com.calritro.smartsubmissiondatasetviewer.gui;
import com.calritro.smartsubmissiondatasetviewer.SDTMVariableASCIIValue;
import com.calritro.smartsubmissiondatasetviewer.objects.RowFilterDescriptionList;
import com.calritro.smartsubmissiondatasetviewer.objects.SubjectInformation;
import com.calritro.smartsubmissiondatasetviewer.objects.TrialArmCodeTrialArmName;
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

/**
 * 
 * Class <code>CDISCTableMenuBar</code> contains the menubar for the window containing
 * the tables.
 * 
 *
 */
public class CDISCTableMenuBar extends JMenuBar implements ActionListener {

	/**
	 * These formats parse ISO 8601 values. The datetime form requires seconds and comma-separated
	 * milliseconds.
	 */
	private final SimpleDateFormat ISO8601DATEFORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	
	private final SimpleDateFormat ISO8601DATEFORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");
	
	/**
	 * tableVector, rowFilterVector, rowFilterStackVector and rowFilterDescriptionListVector are
	 * parallel lists indexed by tab position. The tab index from tabbedPane is used directly as
	 * their index.
	 */
	private Vector<JTable> tableVector;
	
	private JTabbedPane tabbedPane;
	
	private RowFilter<Object,Object> filter;
	
	private Vector<RowFilter<Object,Object>> rowFilterVector;
	
	private Vector<List<RowFilter<Object,Object>>> rowFilterStackVector;
	
	private Vector<RowFilterDescriptionList> rowFilterDescriptionListVector;
	
	private HashMap<String,SubjectInformation> subjectInformationHashMap;
	
	/** Object for getting information on the program options */
	private OptionsProperties options;
	
	/**  
	 * Apply a filter on the rows based on a date variable and a DM reference date
	* @param selectedTabIndex
	*/
	private void createSubjectDMEventDateFiltering(final int selectedTabIndex) {
		int dmTableIndex = -1;
		for(int i=0;i<tableVector.size();i++) {
			JTable table = tableVector.elementAt(i);
			// The first table named DM or ADSL serves as the subject reference table.
			if(table.getName().equals("DM") || table.getName().equals("ADSL")) {
				dmTableIndex = i;
				break;
			}
		}
		if(dmTableIndex < 0) {
			String tableName = "DM";
			// ADaM uses ADSL instead of DM
			if(options.getSelectedStandard().equals("ADaM")) {
				tableName = "ADSL";
			}
			String message = "The " + tableName + " table was not loaded";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		final JTable selectedTable = tableVector.elementAt(selectedTabIndex);
		final JTable dmTable = tableVector.elementAt(dmTableIndex);
		
		// determine if the selected table has a USUBJID
		int usubjidColumn = -1;
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if(usubjidColumn < 0) {
			String message = "The current dataset does not have a USUBJID variable column";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		final int usubjidColumnFinal = usubjidColumn;
		
		Vector<Integer> dtcColumnsIndex = new Vector<Integer>();
		Vector<String> dtcColumns = new Vector<String>();
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			// Any column whose name ends in "DTC" is offered as a date/time column.
			if(selectedTable.getColumnName(i).endsWith("DTC")) {
				dtcColumnsIndex.add(new Integer(i));
				dtcColumns.add(selectedTable.getColumnName(i));
			}
		}
		if(dtcColumnsIndex.size() == 0) {
			String message = "The current column does not have any date/time columns";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		SubjectDMEventDateFilterChooser chooser = new SubjectDMEventDateFilterChooser(dtcColumns);
		if(chooser.isUserCancelled()) {
			return;
		}
		final String dmField = chooser.getDMVariableSelected();
		final String currVarField = chooser.getCurrentTableVariableSelected();
		final boolean isDateAfterSelection = chooser.isDateAfterSelection();
		
		// Both a reference variable and a current-table variable are required before filtering.
		if(dmField == null || currVarField == null) {
			String message = "Please provide both a variable from the DM table as a variable from the current table";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int selectedDTCColumn = -1;
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).equals(currVarField)) {
				selectedDTCColumn = i;
				break;
			}
		}
		
		int dmColumn = -1;
		for(int i=0;i<dmTable.getColumnCount();i++) {
			if(dmTable.getColumnName(i).equals(dmField)) {
				dmColumn = i;
				break;
			}
		}
		if(dmColumn < 0) {
			String message = "The variable " + dmField + " is not present in the DM dataset";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// The current filter is kept so it can be restored if the new selection leaves no rows.
		RowFilter<Object, Object> oldFilter = (RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex);
		
		final String columnName = selectedTable.getColumnName(selectedDTCColumn);
		// RowFilter.Entry.getValue takes model indices, so the view index is converted first.
		final int filterColumnModel = selectedTable.convertColumnIndexToModel(selectedDTCColumn);
		
		filter = new RowFilter<Object,Object>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry entry) {
				SDTMVariableASCIIValue usubjidValue = (SDTMVariableASCIIValue)entry.getValue(usubjidColumnFinal);
				SDTMVariableASCIIValue dtcValue = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				// Rows without a date value never pass.
				if(dtcValue == null || dtcValue.toString() == null) {
					return false;
				}
					// Subjects not found in subjectInformationHashMap are excluded.
					SubjectInformation si = subjectInformationHashMap.get(usubjidValue.toString());
					if(si == null || si.getUsubjid() == null) {
						return false;
					}
					String dmDateString = null;
					// Only these five reference variables are mapped, with RFXSTDTC matched
					// case-insensitively. Any other dmField leaves dmDateString null, so every row
					// is excluded.
					if(dmField.equals("RFSTDTC")) {
						dmDateString = si.getRfstdtc();
					} else if (dmField.equalsIgnoreCase("RFXSTDTC")){
						dmDateString = si.getRfxstdtc();
					} else if(dmField.equals("RFICDTC")) {
						dmDateString = si.getRficdtc();
					} else if(dmField.equals("RFENDTC")) {
						dmDateString = si.getRfendtc();
					} else if(dmField.equals("RFXENDTC")) {
						dmDateString = si.getRfxendtc();
					}
					
					String dtcString = dtcValue.toString();
					if(dmDateString == null || dtcString == null) {
						return false;
					}
					
					Date dmDate = null;
						
					try {
						// The datetime pattern is tried first. A value like "2010-01-15" fails it
						// because it lacks the 'T' and falls through to the date-only pattern.
						// Since parse(String) need not consume the whole text, "2010-01-15T10:30"
						// is read as that day only.
						dmDate = ISO8601DATEFORMAT_DATETIME.parse(dmDateString);	
					} catch (ParseException e) {
					}
					
					if(dmDate == null) {
						try {
							dmDate = ISO8601DATEFORMAT_DATE.parse(dmDateString);
						} catch (ParseException e) {
						}
					}
					
					Date dtcDate = null;
					try {
						dtcDate = ISO8601DATEFORMAT_DATETIME.parse(dtcString);	
					} catch (ParseException e) {
					}
					
					if(dtcDate == null) {
						try {
							dtcDate = ISO8601DATEFORMAT_DATE.parse(dtcString);
						} catch (Exception e) {
						}
					}
					
					// The "after" mode keeps rows whose date is strictly later. The other mode
					// keeps earlier or equal dates, which matches the "BEFORE/ON" description.
					if(dtcDate != null && dmDate != null) {
						if(isDateAfterSelection) {
							if(dtcDate.after(dmDate)) {
								return true;
							}
							return false;
						} else {
							if(dtcDate.after(dmDate)) {
								return false;
							}
							return true;
						}
							
						
					} else {
						// one or both dates are not exact --> try to determine if to include the row
						
						int comp = comparePartialDates(dtcString, dmDateString);
						if(comp < 0) {
							if(isDateAfterSelection) {
								return false;
							} else {
								return true;
							}
						} else if(comp > 0) {
							if(isDateAfterSelection) {
								return true;
							} else {
								return false;
							}
						}
						return false;
					}
			}
		};
		// check if there was already another filter applied. If so, combine them
		List<RowFilter<Object,Object>> filters;
		// An existing filter is ANDed with the new one, so each filter narrows the rows already
		// shown. The compound filter becomes the stored filter for this tab.
		if(rowFilterVector.elementAt(selectedTabIndex) != null) {
			// add to filter list to create compound filter
			RowFilter<Object,Object> compoundRowFilter = null;
			filters = new ArrayList<RowFilter<Object,Object>>();
			try {
				filters.add((RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter); 
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception ex) {
				return;
			}
			this.filter = compoundRowFilter;
		}
		this.rowFilterVector.setElementAt(filter, selectedTabIndex);
		
		// A fresh sorter is built each time, so any sort order set by the user is reset.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		// setRowFilter re-filters at once, so the view count reflects the new filter here.
		int numRowsResult = sorter.getViewRowCount();
		if(numRowsResult == 0) {
			String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			// Restores the previous filter. If it was null, all rows are shown again.
			sorter.setRowFilter(oldFilter);
			this.rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			// Only filters that produce rows are pushed onto the tab's stack and described.
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			String description = columnName;
			if(isDateAfterSelection) {
				description += " AFTER ";
			} else {
				description += " BEFORE/ON ";
			}
			description += dmField;
			
			((RowFilterDescriptionList)rowFilterDescriptionListVector.get(selectedTabIndex)).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	private void createSubjectSexFiltering() {
		
		SexFilterChooser chooser = new SexFilterChooser();
		if(chooser.isUserCancelled()) {
			return;
		}
		final Vector<String> selectedSubjectSexChoices = chooser.getSelectedSubjectSexes();
		boolean applyToAllTables = chooser.isApplyToAllTables();
		if(applyToAllTables) {
			// When applied to all tables, the no-USUBJID warning is suppressed, so tables without
			// that column are skipped silently. Each table can still raise its own empty-result
			// dialog.
			for(int i=0;i<tableVector.size();i++) {
				createSubjectSexFiltering(i,selectedSubjectSexChoices,false);
			}
			return;
		} else {
			createSubjectSexFiltering(tabbedPane.getSelectedIndex(),selectedSubjectSexChoices,true);	
		}
	}
	
	
	/**
	 * Create a filtering on SEX
	 * @param selectedTabIndex
	 * @param warnForNoSubjects
	 */
	private void createSubjectSexFiltering(int selectedTabIndex, final Vector<String> selectedSubjectsSexes, boolean warnForNoSubjects) {
		JTable selectedTable = tableVector.elementAt(selectedTabIndex);
		
		// determine if table has a USUBJID
		int usubjidColumn = -1;
		for(int i=0;i<selectedTable.getColumnCount();i++) {
			if(selectedTable.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if(usubjidColumn < 0) {
			if(warnForNoSubjects) {
				String message = "The current dataset does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		final int filterColumnModel = selectedTable.convertColumnIndexToModel(usubjidColumn);
		
		RowFilter<Object, Object> oldFilter = (RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex);
		
		filter = new RowFilter<Object,Object>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				SubjectInformation si = subjectInformationHashMap.get(value.toString());
				// Rows are excluded when the subject is unknown, has no sex recorded, or has a sex
				// that was not selected.
				if(si == null || si.getSubjectSex() == null || !isInVector(selectedSubjectsSexes,si.getSubjectSex())) {
					return false;
				}
				
				return true;
			}
		};
		// check if there was already another filter applied. If so, combine them
		List<RowFilter<Object,Object>> filters;
		if(rowFilterVector.elementAt(selectedTabIndex) != null) {
			// add to filter list to create compound filter
			RowFilter<Object,Object> compoundRowFilter = null;
			filters = new ArrayList<RowFilter<Object,Object>>();
			try {
				filters.add((RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter); 
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception ex) {
				return;
			}
			this.filter = compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(selectedTable.getModel());
		sorter.setRowFilter(filter);
		selectedTable.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if(numRowsResult == 0) {
			String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			this.rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			
			String description = "SEX";
			// Several choices give "SEX IN [a,b]" with the trailing comma removed. One choice
			// gives "SEX = a". No choices leave the bare "SEX".
			if(selectedSubjectsSexes.size() > 1) {
				description += " IN [";
				for(String s: selectedSubjectsSexes) {
					description += s + ",";
				}
				// remove last comma
				description = description.substring(0, description.length()-1);
				description += "]";
				
			} else if(selectedSubjectsSexes.size() == 1) {
				description += " = " + selectedSubjectsSexes.elementAt(0);
			} 
			((RowFilterDescriptionList)rowFilterDescriptionListVector.get(selectedTabIndex)).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
	}
	
	
	private void createSubjectAgeFiltering() {
		AgeFilterChooser chooser = new AgeFilterChooser();
		if(chooser.isUserCancelled()) {
			return;
		}
		final int minAge = chooser.getMinAge();
		final int maxAge = chooser.getMaxAge();
		final String ageUnit = chooser.getAgeUnit();
		
		boolean applyToAllTables = chooser.isApplyToAllTables();
		if(applyToAllTables) {
			for(int i=0;i<tableVector.size();i++) {
				createSubjectAgeFiltering(i,ageUnit,minAge,maxAge,false);
			}
		} else {
			createSubjectAgeFiltering(tabbedPane.getSelectedIndex(),ageUnit,minAge,maxAge,true);
		}
	}
	
	
	/**
	 * Filter on age defined in ISO8601 durations
	 * @param minAge
	 * @param maxAge
	 * @param ageUnit
	 * @param warnForNoSubjects
	 */
	private void createSubjectAgeFiltering(final int selectedTabIndex, final String ageUnit, final int minAge, final int maxAge, boolean warnForNoSubjects) {
		JTable table = tableVector.elementAt(selectedTabIndex);
		int usubjidColumn = -1;
		for(int i=0;i<table.getColumnCount();i++) {
			if(table.getColumnName(i).equals("USUBJID")) {
				usubjidColumn = i;
				break;
			}
		}
		
		if(usubjidColumn < 0) {
			if(warnForNoSubjects) {
				String message = "The current dataset " + tableVector.elementAt(selectedTabIndex).getName() + " does not have a USUBJID variable column";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		RowFilter<Object, Object> oldFilter = (RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex);
		final int filterColumnModel = table.convertColumnIndexToModel(usubjidColumn);
		
		filter = new RowFilter<Object,Object>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry entry) {
				SDTMVariableASCIIValue value = (SDTMVariableASCIIValue)entry.getValue(filterColumnModel);
				String usubjid = value.toString();
				SubjectInformation si = null;
				si = subjectInformationHashMap.get(usubjid);
				if(si == null) {
					return false;
				}
				String subjectAgeDuration = si.getAgeAtStudyStart();
				
				//include if subject age is between min age and max age
				if(compareDuration(subjectAgeDuration,maxAge,ageUnit) <= 0 && compareDuration(subjectAgeDuration,minAge,ageUnit) >= 0) {
					return true;
				}
				return false;
				
			}
		};
		// check if there was already another filter applied. If so, combine them
		List<RowFilter<Object,Object>> filters;
		if(rowFilterVector.elementAt(selectedTabIndex) != null) {
			// add to filter list to create compound filter
			RowFilter<Object,Object> compoundRowFilter = null;
			filters = new ArrayList<RowFilter<Object,Object>>();
			try {
				filters.add((RowFilter<Object, Object>)rowFilterVector.elementAt(selectedTabIndex));
				filters.add(filter); 
				compoundRowFilter = RowFilter.<Object, Object>andFilter(filters);
			} catch (Exception ex) {
				return;
			}
			this.filter = compoundRowFilter;
		}
		rowFilterVector.setElementAt(filter, selectedTabIndex);
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
		int numRowsResult = sorter.getViewRowCount();
		if(numRowsResult == 0) {
			String tabName = tabbedPane.getComponent(selectedTabIndex).getName();
			String message = "<html>Table " + tabName + ":<br/>Selection does not provide any results<br/>Previous selection is displayed</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			sorter.setRowFilter(oldFilter);
			this.rowFilterVector.setElementAt(oldFilter, selectedTabIndex);
		} else {
			rowFilterStackVector.elementAt(selectedTabIndex).add(filter);
			String description = "AGE";
			// A negative minAge, or a maxAge of 9999999 or more, is shown as an open bound. With
			// both, the description reads "<= 9999999".
			if(minAge >= 0 & maxAge < 9999999) {
				description += " BETWEEN " + minAge + " AND " + maxAge + " " + ageUnit;
			} else if(minAge >= 0) {
				description += " >= " + minAge + " " + ageUnit;
			} else {
				description += " <= " + maxAge + " " + ageUnit;
			}
			((RowFilterDescriptionList)rowFilterDescriptionListVector.get(selectedTabIndex)).addFilterDescription(description);
			printRowFilterDescriptions(selectedTabIndex);
		}
		
	}
	
	/** 
	 * Compare a duration defined in ISO8601 format e.g. -P10Y, P5Y with a duration given as
	 * int + unit of duration (e.g. "2" + "Weeks" or "Years").
	 * Only the year part of the ISO8601 duration is evaluated. Durations are compared in hours,
	 * with a year counted as 8757 hours.
	 * 
	 * Return value: -1 if first duration is smaller than second duration, 0 if both durations are the same, 1 if the
	 * second duration is smaller than the first one.
	 * @param duration
	 * @return
	 */
	private int compareDuration(String duration, int value, String unit) {
		
		// Every unit is converted to hours with this year length before comparing.
		int yearInHours = 8757;
		String durationISO = duration;
		int compare = 0; // values are -1 (smaller), 0 (same), 1 (larger)
		
		final String monthUnit = "M";
		final String yearUnit = "Y";
		final String dayUnit = "D";
		final String weekUnit = "W";
		final String hourUnit = "H";
		
		// Year is the default, so any unit text not listed below is treated as years.
		String secondDurationUnit = yearUnit;
		if(unit.equals("Months")) {
			secondDurationUnit = monthUnit;
		} else if (unit.equals("Weeks")) {
			secondDurationUnit = weekUnit;
		} else if (unit.equals("Days")) {
			secondDurationUnit = dayUnit;
		} else if (unit.equals("Hours")) {
			secondDurationUnit = hourUnit;
		}
		
		// Starts at 1 or -1 to carry the sign of the ISO duration, and the year hours are then
		// added to it.
		int firstDuration = 1;
		int secondDuration = 0;
		
		// remove leading P or -P
		if(duration.startsWith("-P")) {
			firstDuration = -1;
			duration = duration.substring(2);
		} else {
			// Strips the leading "P". The duration must be non-null and non-empty, or this call
			// throws.
			duration = duration.substring(1);
		}
		
		int pos = 0;
		
		// check year unit
		pos = duration.indexOf(yearUnit);
		if(pos > -1) {
			// Only the year part before "Y" is read, and it must be an integer or parsing throws.
			// Worked example: "P10Y" gives 1 + 10 * 8757 = 87571 hours, and "-P10Y" gives -1 +
			// 87570 = 87569.
			int y = new Integer(duration.substring(0,pos)).intValue();
			firstDuration = firstDuration + y * yearInHours;
			if(duration.length() > pos + 1) {
				duration = duration.substring(pos + 1);
			} else {
				duration = "";
			}
		} 
		pos = duration.indexOf(monthUnit);
		
		// convert the second duration to hours
		if(secondDurationUnit.equals(yearUnit)) {
			secondDuration = value * yearInHours;
		} else if(secondDurationUnit.equals(monthUnit)) {
			// Integer division truncates, so 10 Months gives 10 * 8757 / 12 = 7297 hours rather
			// than 7297.5.
			secondDuration = value * yearInHours / 12;
		} else if(secondDurationUnit.equals(weekUnit)) {
			// A week counts as 168 hours, so 2 Weeks gives 336.
			secondDuration = value * 7 * 24;
		} else if(secondDurationUnit.equals(dayUnit)) {
			secondDuration = value * 24;
		} else if(secondDurationUnit.equals(hourUnit)) {
			secondDuration = value;
		}
		
		// now check the value and compare
		if(firstDuration < secondDuration) {
			compare = -1;
		} else if(firstDuration == secondDuration) {
			compare = 0;
		} else {
			compare = 1;
		}
		
		return compare;
	}
	
	private void createActualArmFiltering() {
		
		TrialArmCodeTrialArmName tactan = options.getTrialArmCodeTrialArmNames();
		// if variable not present then get from DM
		if(tactan == null || tactan.getSize() == 0) {
			
			String tName = "DM";
			// ADaM uses ADSL instead of DM
			if(options.getSelectedStandard().equals("ADaM")) {
				tName = "ADSL";
			}
			String message = "<html>The TA ('Trial Arms') table is currently not loaded.<br/>It will be attempted to retrieve Arm Codes and Arm Names from the " + tName + " table</html>";
			JOptionPane.showMessageDialog(new JFrame(), message, "TA missing", JOptionPane.WARNING_MESSAGE);
			
			tactan = getTrialArmCodeTrialArmNameFromDM();
		} 
		
		// Neither source gave arm data, so there is nothing to filter on.
		if(tactan == null) {
			return;
		}
		
		Vector<String> trialArmCodeNames = tactan.getTrialArmCodesAsString();
		ActualArmFilterChooser chooser = new ActualArmFilterChooser(trialArmCodeNames);
		
		Vector<String> selectedArmCodes = chooser.getSelectedArms();
		// An empty or null selection is treated like a cancel.
		if(selectedArmCodes == null || selectedArmCodes.size() == 0) {
			return;
		}
		
		boolean applyToAllTables = chooser.isApplyToAllDatasets();
		if(applyToAllTables) {
			for(int i=0;i<tableVector.size();i++) {
				createActualArmFiltering(i,selectedArmCodes,false);
			}
		} else {
			createActualArmFiltering(tabbedPane.getSelectedIndex(),selectedArmCodes,true);
		}
	}
}
