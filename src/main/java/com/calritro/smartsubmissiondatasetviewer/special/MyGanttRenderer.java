package com.calritro.smartsubmissiondatasetviewer.special;

import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;

/**
 * The Gantt renderer of the time span chart: flat bars without shadows, so the
 * separate spans (subtasks) of one subject stay easy to tell apart.
 */
public class MyGanttRenderer extends GanttRenderer {

	public MyGanttRenderer() {
		super();
		setBarPainter(new StandardBarPainter());
		setShadowVisible(false);
	}
}
