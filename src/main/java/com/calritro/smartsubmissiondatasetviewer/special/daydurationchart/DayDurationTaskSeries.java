package com.calritro.smartsubmissiondatasetviewer.special.daydurationchart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.general.Series;

/**
 * The tasks (one per subject) of one category of the day duration chart.
 */
public class DayDurationTaskSeries extends Series {

	private List<DayDurationTask> tasks = new ArrayList<DayDurationTask>();

	public DayDurationTaskSeries(String name) {
		super(name);
	}

	public void add(DayDurationTask task) {
		tasks.add(task);
		fireSeriesChanged();
	}

	public DayDurationTask get(int index) {
		return tasks.get(index);
	}

	/**
	 * The first task with the given description, or null.
	 */
	public DayDurationTask get(String description) {
		for (DayDurationTask task : tasks) {
			if (task.getDescription().equals(description))
				return task;
		}
		return null;
	}

	@Override
	public int getItemCount() {
		return tasks.size();
	}
}
