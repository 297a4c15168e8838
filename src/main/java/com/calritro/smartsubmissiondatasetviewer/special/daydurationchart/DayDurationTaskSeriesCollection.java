/*
 * Adapts DayDurationTaskSeries objects to JFreeChart's GanttCategoryDataset so that a Gantt
 * renderer can draw bars over study days. Each added series becomes a row, and the collection
 * listens to it. Any change to a series rebuilds the column keys from the task descriptions of all
 * series and fires a dataset change. A cell is found by going from the row index to its series and
 * from the column index to a description, then to the first task with that description. A missing
 * task yields null values and no subintervals.
 */
package com.calritro.smartsubmissiondatasetviewer.special.daydurationchart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.UnknownKeyException;
import org.jfree.data.gantt.GanttCategoryDataset;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.general.SeriesChangeEvent;

/**
 * A Gantt dataset over study day numbers: the rows are the series (categories),
 * the columns are the task descriptions (subjects) of all series, in the order
 * they were first added. Start and end values are the day numbers.
 */
public class DayDurationTaskSeriesCollection extends AbstractSeriesDataset implements GanttCategoryDataset {

	/**
	 * Rows in insertion order; the row index of a series is its position in this list.
	 */
	private List<DayDurationTaskSeries> data = new ArrayList<DayDurationTaskSeries>();
	/**
	 * Column keys, one for each distinct task description across all series, with the first
	 * occurrence deciding the place. Only refreshKeys rebuilds them, and it always rebuilds them
	 * from scratch.
	 */
	private List<Comparable> keys = new ArrayList<Comparable>();

	public DayDurationTaskSeriesCollection() {
	}

	/**
	 * The series with the given key, or null.
	 */
	public DayDurationTaskSeries getSeries(Comparable key) {
		// Linear search with equals on the key; if two series share a key, the first one added is
		// returned.
		for (DayDurationTaskSeries series : data) {
			if (series.getKey().equals(key))
				return series;
		}
		return null;
	}

	public DayDurationTaskSeries getSeries(int series) {
		return data.get(series);
	}

	public void add(DayDurationTaskSeries series) {
		data.add(series);
		// Listening here lets tasks that are added to the series later reach the column keys,
		// through seriesChanged.
		series.addChangeListener(this);
		// The keys are rebuilt before the event is fired, so listeners that read the column count
		// already see the subjects of the new series.
		refreshKeys();
		fireDatasetChanged();
	}

	@Override
	public void seriesChanged(SeriesChangeEvent event) {
		refreshKeys();
		fireDatasetChanged();
	}

	private void refreshKeys() {
		keys.clear();
		for (DayDurationTaskSeries series : data) {
			// Example: series A with tasks S1, S2 and series B with tasks S2, S3 give the keys S1,
			// S2, S3; S2 keeps the place it got from A.
			for (int i = 0; i < series.getItemCount(); i++) {
				String description = series.get(i).getDescription();
				if (!keys.contains(description))
					keys.add(description);
			}
		}
	}

	@Override
	public int getSeriesCount() {
		return data.size();
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return data.get(series).getKey();
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public List getRowKeys() {
		List<Comparable> result = new ArrayList<Comparable>();
		for (DayDurationTaskSeries series : data)
			result.add(series.getKey());
		return result;
	}

	@Override
	public int getColumnCount() {
		return keys.size();
	}

	@Override
	public List getColumnKeys() {
		// Returns a copy, so callers cannot reorder or change the column keys.
		return new ArrayList<Comparable>(keys);
	}

	@Override
	public Comparable getColumnKey(int item) {
		return keys.get(item);
	}

	@Override
	public int getColumnIndex(Comparable columnKey) {
		return keys.indexOf(columnKey);
	}

	@Override
	public int getRowIndex(Comparable rowKey) {
		// Uses the inherited lookup by series key, so a row key is the key of a series.
		return indexOf(rowKey);
	}

	@Override
	public Comparable getRowKey(int row) {
		return getSeriesKey(row);
	}

	private DayDurationTask getTask(int row, int column) {
		// The cast holds because every key comes from getDescription. The result is null when this
		// row's series has no task for that subject, and callers turn that into null values or
		// zero subintervals.
		return data.get(row).get((String) keys.get(column));
	}

	private int row(Comparable rowKey) {
		int row = getRowIndex(rowKey);
		// The key-based accessors throw UnknownKeyException instead of passing -1 on to the
		// index-based ones.
		if (row < 0)
			throw new UnknownKeyException("Unknown row key: " + rowKey);
		return row;
	}

	private int column(Comparable columnKey) {
		int column = getColumnIndex(columnKey);
		if (column < 0)
			throw new UnknownKeyException("Unknown column key: " + columnKey);
		return column;
	}

	@Override
	public Number getValue(int row, int column) {
		// The plain value of a cell is its start day.
		return getStartValue(row, column);
	}

	@Override
	public Number getValue(Comparable rowKey, Comparable columnKey) {
		return getValue(row(rowKey), column(columnKey));
	}

	@Override
	public Number getStartValue(int row, int column) {
		DayDurationTask task = getTask(row, column);
		return task == null ? null : Integer.valueOf(task.getStart());
	}

	@Override
	public Number getStartValue(Comparable rowKey, Comparable columnKey) {
		return getStartValue(row(rowKey), column(columnKey));
	}

	@Override
	public Number getEndValue(int row, int column) {
		DayDurationTask task = getTask(row, column);
		return task == null ? null : Integer.valueOf(task.getEnd());
	}

	@Override
	public Number getEndValue(Comparable rowKey, Comparable columnKey) {
		return getEndValue(row(rowKey), column(columnKey));
	}

	@Override
	public Number getPercentComplete(int row, int column) {
		// No completion is reported, so the renderer has no progress share to draw.
		return null;
	}

	@Override
	public Number getPercentComplete(Comparable rowKey, Comparable columnKey) {
		return null;
	}

	@Override
	public int getSubIntervalCount(int row, int column) {
		DayDurationTask task = getTask(row, column);
		return task == null ? 0 : task.getSubtaskCount();
	}

	@Override
	public int getSubIntervalCount(Comparable rowKey, Comparable columnKey) {
		return getSubIntervalCount(row(rowKey), column(columnKey));
	}

	@Override
	public Number getStartValue(int row, int column, int subinterval) {
		DayDurationTask task = getTask(row, column);
		// subinterval must be below getSubIntervalCount for the same cell, or the subtask list
		// lookup throws.
		return task == null ? null : Integer.valueOf(task.getSubtask(subinterval).getStart());
	}

	@Override
	public Number getStartValue(Comparable rowKey, Comparable columnKey, int subinterval) {
		return getStartValue(row(rowKey), column(columnKey), subinterval);
	}

	@Override
	public Number getEndValue(int row, int column, int subinterval) {
		DayDurationTask task = getTask(row, column);
		return task == null ? null : Integer.valueOf(task.getSubtask(subinterval).getEnd());
	}

	@Override
	public Number getEndValue(Comparable rowKey, Comparable columnKey, int subinterval) {
		return getEndValue(row(rowKey), column(columnKey), subinterval);
	}

	@Override
	public Number getPercentComplete(int row, int column, int subinterval) {
		return null;
	}

	@Override
	public Number getPercentComplete(Comparable rowKey, Comparable columnKey, int subinterval) {
		return null;
	}
}
