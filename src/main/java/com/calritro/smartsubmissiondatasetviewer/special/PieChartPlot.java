/*
 * Builds a pie chart from parallel arrays of slice names and counts and shows it in its own
 * window; setItems and setCounts must be called before initPlot, with counts at least as long as
 * items.
 */
package com.calritro.smartsubmissiondatasetviewer.special;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Plots a Pie chart
 *
 */
public class PieChartPlot {

	static Logger logger = Logger.getLogger("MYLOGGER");

	private String chartTitle = "Chart Title";

	private String[] items;

	private int[] counts;

	/**
	 * init the plot
	 */
	public void initPlot() {

		DefaultPieDataset pieDataset = new DefaultPieDataset( );
		// Index i pairs items[i] with counts[i]; null names are skipped, so their counts never
		// appear in the chart.
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				pieDataset.setValue(items[i], counts[i]);
			}
		}
		JFreeChart chart = ChartFactory.createPieChart(chartTitle, pieDataset, true, true, false);

		ChartFrame chartFrame = new ChartFrame("Pie Chart", chart);
		chartFrame.pack();
		chartFrame.setVisible(true);

	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setCounts(int[] counts) {
		this.counts = counts;
	}

}
