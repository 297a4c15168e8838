/*
 * Gathers dated spans of named events per subject and draws them as a Gantt chart. addTimeSpan
 * files each span under a task series named for its category in the shared collection. Within a
 * series, one task per subject holds every span as a subtask, and the task's duration is widened
 * to cover them all. initPlot asks for a title in a modal dialog, then builds and shows the chart,
 * so all spans must be added first.
 */
package com.calritro.smartsubmissiondatasetviewer.special;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.datatype.DatatypeFactory;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.IntervalCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;

/**
 * 
 * This class takes data in the form of ISO 8601 date strings
 * and plots the data as horizontal bars between two dates
 * 
 *
 */
public class TimeSpanChart {

	static Logger logger = Logger.getLogger("MYLOGGER");

	private String usubjid;

	private String startDateTime;

	private String endDateTime;

	private String eventName;

	private boolean isOngoing = false;

	private double oneDayTime = 24.0*60*60*1000;

	TaskSeriesCollection collection = new TaskSeriesCollection();

	TaskSeries ts;

	public void addTimeSpan(String usubjid, String startDateTime, String endDateTime, String categoryName, boolean isOngoing) {
		SimpleTimePeriod timePeriod = null;
		try {
			// A date that fails to parse comes back null, so building the period throws; the catch
			// reports both strings in an error dialog and the span is not added.
			timePeriod = new SimpleTimePeriod(getDateFromISO8601String(startDateTime), getDateFromISO8601String(endDateTime));
		} catch (Exception e) {
			String message = "Start or end date is invalid: " + startDateTime+" / "+ endDateTime + " was found";
			JOptionPane.showMessageDialog(new JFrame(), message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		TaskSeries categoryTaskSeries = null;
		if (collection.getSeries(categoryName) != null) {
			categoryTaskSeries = (TaskSeries) collection.getSeries(categoryName);
			// merge into the subject's existing task, otherwise add a new task for the subject
			boolean found = false;
			for (int i = 0; i < categoryTaskSeries.getItemCount(); i++) {
				Task task = categoryTaskSeries.get(i);
				if (task.getDescription().equals(usubjid)) {
					Task subTask = new Task(usubjid, timePeriod);
					task.addSubtask(subTask);
					TimePeriod originalTimePeriod = task.getDuration();
					Date startDate = originalTimePeriod.getStart();
					Date endDate =originalTimePeriod.getEnd();
					// Widens the envelope: Subject 1 with Headache spans 2013-01-01..2013-01-01
					// and then 2013-05-07..2013-05-08 leaves one task covering
					// 2013-01-01..2013-05-08 with two subtasks.
					if (timePeriod.getStart().before(originalTimePeriod.getStart())) {
						startDate = timePeriod.getStart();
					}
					if (timePeriod.getEnd().after(originalTimePeriod.getEnd())) {
						endDate = timePeriod.getEnd();
					}
					task.setDuration(new SimpleTimePeriod(startDate, endDate));
					found = true;
					break;
				}
			}
			if (!found) {
				Task newTask = new Task(usubjid, timePeriod);
				// The first span is also stored as a subtask so that, after later merges, every
				// span of the subject stays listed among the subtasks while the task's own
				// duration holds only the envelope.
				newTask.addSubtask(new Task(usubjid, timePeriod));
				categoryTaskSeries.add(newTask);
			}
			return;
		} else {
			categoryTaskSeries = new TaskSeries(categoryName);
			Task newTask = new Task(usubjid, timePeriod);
			newTask.addSubtask(new Task(usubjid, timePeriod));
			categoryTaskSeries.add(newTask);
			collection.add(categoryTaskSeries);
		}

	}


	public void initPlot() {
		// With no spans added there is nothing to chart, so no dialog or window appears.
		if (collection.getSeriesCount() == 0) {
			return;
		}

		String title = getTitleFromDialog();
		JFreeChart chart = ChartFactory.createGanttChart(title, "Subject", "Date", collection);


		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(500, 300));

		JFrame f = new JFrame();
		f.add ( chartPanel );
		f.pack ();
		f.setVisible(true);

		CategoryPlot plot = (CategoryPlot) chart.getCategoryPlot();

		DateFormat  df = new  SimpleDateFormat("yyyy-MM-dd");
		// In the pattern, {1} is the category key, here the subject, and {0} is the series key,
		// the event category, giving tooltips that start like "Subject 1 / Headache: ".
		plot.getRenderer().setBaseToolTipGenerator(new MyToolTipGenerator("{1} / {0}: ", df));

		BarRenderer br = (BarRenderer) plot.getRenderer();
		br.setItemMargin(0.10);
		MyGanttRenderer renderer = new MyGanttRenderer();

		renderer.setBaseToolTipGenerator(new MyToolTipGenerator("{1} / {0}: ", df));
		// The custom renderer replaces the plot's renderer and is given the same tooltip
		// generator, since settings on the replaced renderer no longer apply.
		plot.setRenderer(renderer);

	}

	/**
	 * Accepts XML Schema lexical forms such as "2013-01-01" or a full date-time; on any failure it
	 * prints a message and returns null, and the caller then fails on that null.
	 */
	private Date getDateFromISO8601String(String s) {
		Date d = null;
		try {
			d = DatatypeFactory.newInstance()
			.newXMLGregorianCalendar(s)
			.toGregorianCalendar()
			.getTime();
		} catch (Exception e) {
			System.out.println("ERROR: could not convert String = "+s+" to a Date object");
		}
		return d;
	}

	private String getTitleFromDialog() {

		String question = "Please provide a title for this plot";

		JTextField tf = new JTextField( 30 );
		Object[] lines = { question, tf };

		Object[] options = {"OK"};	

		JOptionPane op=new JOptionPane(lines, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);		
		JDialog dialog=op.createDialog(null, "Title for plot");
		dialog.setSize(900, 600);
		dialog.setResizable(true);
		dialog.setAlwaysOnTop(false);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setEnabled(true);

		// The option pane dialog is modal, so this call blocks until it is dismissed; the typed
		// text, possibly empty, becomes the title.
		dialog.setVisible(true);		
		return tf.getText();

	}

	public static void main(String[] args) {

		TimeSpanChart chart = new TimeSpanChart();
		// Repeated subject and category pairs, such as Subject 1 with Headache, share one task,
		// while Subject 55 on 2013-03-03 appears under two categories.
		chart.addTimeSpan("Subject 1", "2013-01-01", "2013-01-01", "Headache", false);
		chart.addTimeSpan("Subject 1", "2013-05-07", "2013-05-08", "Headache", false);
		chart.addTimeSpan("Subject 1", "2013-01-05", "2013-01-31", "Pain", false);
		chart.addTimeSpan("Subject 1", "2013-03-01", "2013-03-21", "Pain", false);

		chart.addTimeSpan("Subject 2", "2013-01-22", "2013-03-25", "Fever", false);
		chart.addTimeSpan("Subject 33", "2013-01-01", "2013-04-24", "Fever", false);
		chart.addTimeSpan("Subject 55", "2013-01-03", "2013-02-22", "Pain", false);
		chart.addTimeSpan("Subject 55", "2013-03-03", "2013-03-03", "Neasing", false);
		chart.addTimeSpan("Subject 55", "2013-03-03", "2013-03-03", "Pain", false);
		chart.addTimeSpan("Subject 2", "2013-03-01", "2013-05-25", "Headache", false);
		chart.addTimeSpan("Subject 33", "2013-07-01", "2013-08-22", "Pain", false);
		chart.addTimeSpan("Subject 33", "2014-01-01", "2014-01-01", "Pain", false);

		chart.initPlot();

	}

	class MyToolTipGenerator extends IntervalCategoryToolTipGenerator {
		DateFormat format;

		public MyToolTipGenerator(final String formatString, final DateFormat format) {
			super(formatString, format);
		}

		/**
		 * Delegates unchanged to the parent, which formats dates with the format given to the
		 * constructor.
		 */
		public String generateToolTip(final CategoryDataset dataset, final int row, final int column) {

			return super.generateToolTip(dataset, row, column);
		}

	}
}
