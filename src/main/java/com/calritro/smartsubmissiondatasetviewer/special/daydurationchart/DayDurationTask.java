package com.calritro.smartsubmissiondatasetviewer.special.daydurationchart;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of the day duration chart: a description (the USUBJID) with a start and
 * end study day, and optional subtasks (the single spans that make up the task).
 */
public class DayDurationTask {

	private String description;
	private int start;
	private int end;
	private List<DayDurationTask> subtasks = new ArrayList<DayDurationTask>();

	public DayDurationTask(String description, int start, int end) {
		this.description = description;
		this.start = start;
		this.end = end;
	}

	public String getDescription() {
		return description;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void addSubtask(DayDurationTask subtask) {
		subtasks.add(subtask);
	}

	public int getSubtaskCount() {
		return subtasks.size();
	}

	public DayDurationTask getSubtask(int index) {
		return subtasks.get(index);
	}
}
