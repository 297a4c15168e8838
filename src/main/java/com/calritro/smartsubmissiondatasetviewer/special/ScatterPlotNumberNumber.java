/*
 * Collects numeric x/y series and plots them together as a scatter chart in its own window. Each
 * setDataArray call parses one series and queues it in xySeriesVector. initPlot then gathers every
 * queued series into one dataset, so all data calls must come before initPlot. A series added
 * after that is not shown in a chart already opened.
 */
package com.calritro.smartsubmissiondatasetviewer.special;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ScatterPlotNumberNumber {

	private String xValueAxisTitle = "X Value";

	private String yValueAxisTitle = "Y Value";

	private String chartTitle = "Title";

	private Vector<XYSeries> xySeriesVector = new Vector<XYSeries>();

	static Logger logger = Logger.getLogger("MYLOGGER");

	public void setDataArray(String[][] dateValueArray, String title) {

		XYSeries xy = new XYSeries( title );

		// Each row is read as {x, y}. Rows shorter than two are skipped silently. A value that
		// does not parse as a double, such as {"1.5", "abc"}, is logged at debug level and
		// dropped, while {"1.5", "2"} adds the point (1.5, 2.0).
		for (String[] s : dateValueArray) {
			if (s.length > 1) {
				String xValueString = s[0];
				String yValueString = s[1];
				try {
					double xValue = new Double(xValueString).doubleValue();
					double yValue = new Double(yValueString).doubleValue();
					xy.add(xValue, yValue);
				} catch (Exception e) {
					logger.debug("Invalid data pair = "+s[0]+ " - "+s[1]);
				}
			}
		}
		xySeriesVector.add(xy);
	}


	public void initPlot() {

		final XYSeriesCollection dataset = new XYSeriesCollection();
		for (XYSeries xySeries : xySeriesVector) {
			logger.debug("Adding XYSeries =  to the dataset");
			dataset.addSeries(xySeries);
		}

		final JFreeChart chart = ChartFactory.createScatterPlot(
				chartTitle, xValueAxisTitle, yValueAxisTitle, dataset, PlotOrientation.VERTICAL, true, true, false);

		final XYPlot xyPlot = (XYPlot) chart.getPlot();
		xyPlot.setDomainCrosshairVisible(true);
		xyPlot.setRangeCrosshairVisible(true);

		xyPlot.getRenderer();
		ChartFrame frame = new ChartFrame(chartTitle, chart);
		frame.pack();
		frame.setVisible(true);
	}




	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setXValueAxisTitle(String xValueAxisTitle) {
		this.xValueAxisTitle = xValueAxisTitle;
	}

	public void setYValueAxisTitle(String yValueAxisTitle) {
		this.yValueAxisTitle = yValueAxisTitle;
	}

}
