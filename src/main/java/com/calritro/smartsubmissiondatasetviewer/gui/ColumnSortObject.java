package com.calritro.smartsubmissiondatasetviewer.gui;

/**
 * One column chosen for sorting, with whether it is sorted ascending
 * (the default) or descending. SDTMColumnSortChooser sets the direction.
 */
public class ColumnSortObject {

	private String columnName;
	private boolean sortAscending = true;

	/**
	 * The constructor
	 * @param columnName the name of the column to sort on
	 */
	public ColumnSortObject(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
}
