/*
 * Turns rows of ISO date strings and numbers into daily time series and shows them as an
 * unconnected dot chart with a date axis. Each setDataArray call parses one series and queues it
 * in timeSeriesVector. initPlot adds every queued series to a single dataset, so data must be
 * supplied first. getDayFromISODateString does the date parsing and yields null instead of
 * throwing, which lets setDataArray drop bad dates.
 */
package com.calritro.smartsubmissiondatasetviewer.special;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ScatterPlotWithDates {

	private String valueAxisTitle = "Value";

	private String chartTitle = "Title";

	private Vector<TimeSeries> timeSeriesVector = new Vector<TimeSeries>();

	static Logger logger = Logger.getLogger("MYLOGGER");

	/**
	 * @param dateValueArray is a two dim. array where the first element of each row is a String 
	 * in ISO format (yyyy-MM-dd) while the second element is a value number
	 * @param title name of the time series
	 */
	public void setDataArray(String[][] dateValueArray, String title) {

		TimeSeries ts = new TimeSeries(title);

		// Rows shorter than two elements are skipped. A non-numeric value throws and is logged,
		// and a date that cannot be read gives null and is skipped without a log. Adding a second
		// value for a day already in the series also throws from TimeSeries and is logged, so only
		// the first value per day is kept.
		for (String[] s : dateValueArray) {
			if (s.length > 1) {
				String dateString = s[0];
				String valueString = s[1];
				try {
					double value = new Double(valueString).doubleValue();
					Day d = getDayFromISODateString(dateString);
					if (d != null) {
						ts.add(d, value);
					}
				} catch (Exception e) {
					logger.debug("Invalid data pair = "+s[0]+ " - "+s[1]);
				}
			}
		}
		timeSeriesVector.add(ts);
	}


	public void initPlot() {

		DateAxis dateAxis = new DateAxis("Date");
		DateTickUnit unit = null;
		unit = new DateTickUnit(DateTickUnitType.DAY, 10);
		DateFormat chartFormatter = new SimpleDateFormat("yyyy-MM-dd"); 
		dateAxis.setDateFormatOverride(chartFormatter);
		dateAxis.setTickUnit(unit);
		NumberAxis valueAxis = new NumberAxis(valueAxisTitle);

		TimeSeriesCollection dataset = new TimeSeriesCollection();

		for (TimeSeries ts : timeSeriesVector) {
			logger.debug("Adding TimeSeries =  to the dataset");
			dataset.addSeries(ts);
		}

		JFreeChart chart = ChartFactory.createTimeSeriesChart(chartTitle, "Date", valueAxisTitle, dataset, true, true, false);
		XYPlot plot = chart.getXYPlot();
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		// Turning shapes on and lines off makes the default time series line chart a scatter of
		// filled markers.
		renderer.setBaseShapesVisible(true);
		renderer.setBaseShapesFilled(true);
		renderer.setBaseLinesVisible(false);
		
		NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();

		DateAxis axis = (DateAxis) plot.getDomainAxis();
		axis.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd"));
		// The domain axis picks its own tick spacing and prints dates as vertical yyyy-MM-dd
		// labels.
		axis.setAutoTickUnitSelection(true);
		axis.setVerticalTickLabels(true);

		ChartFrame frame = new ChartFrame("Test", chart);
		frame.pack();
		frame.setVisible(true);

	}

	/**
	 * Reads fixed character positions of yyyy-MM-dd, so "2013-06-08" gives year 2013, month 6, day
	 * 8; a string that is too short, non-numeric or rejected by Day gives null.
	 */
	public Day getDayFromISODateString(String isoDate) {
		Day d = null;
		try {
			int year = new Integer(isoDate.substring(0, 4)).intValue();
			int month = new Integer(isoDate.substring(5, 7)).intValue();
			int day = new Integer(isoDate.substring(8, 10)).intValue();
			d = new Day(day, month, year);
		} catch (Exception e) {
			return null;
		}
		return d;
	}

	public void setValueAxisTitle(String valueAxisTitle) {
		this.valueAxisTitle = valueAxisTitle;
	}


	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}


	public static void main(String[] args) {
		ScatterPlotWithDates plot = new ScatterPlotWithDates();
		String[][] s1 = {{"2013-06-08", "100"}, {"2013-06-10", "200"}, {"2013-06-12", "150"}};
		plot.setDataArray(s1, "Subject 1");
		plot.setChartTitle("My title");
		plot.setValueAxisTitle("Systolic Blood Pressure");
		plot.initPlot();
	}

}
