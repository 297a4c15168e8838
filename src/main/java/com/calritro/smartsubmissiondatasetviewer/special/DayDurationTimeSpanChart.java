/*
 * Collects per-subject day spans grouped by category, then draws them as a horizontal Gantt-style
 * chart with day numbers on the value axis. Callers add spans with addTimeSpan and then call
 * initPlot, which asks for a title in a dialog, builds the chart through createChart and
 * createGanttChart, and shows it in a new frame. The collection field is the shared state: each
 * category becomes one series, and within it each subject has one task whose bounds cover all of
 * that subject's spans, with every span kept as a subtask.
 */
package com.calritro.smartsubmissiondatasetviewer.special;

import com.calritro.smartsubmissiondatasetviewer.special.daydurationchart.DayDurationTask;
import com.calritro.smartsubmissiondatasetviewer.special.daydurationchart.DayDurationTaskSeries;
import com.calritro.smartsubmissiondatasetviewer.special.daydurationchart.DayDurationTaskSeriesCollection;

import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.IntervalCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.IntervalCategoryDataset;

public class DayDurationTimeSpanChart {

	private DayDurationTaskSeries ts;
	/**
	 * Holds one series per category name; addTimeSpan finds series by that name, and initPlot
	 * charts the whole collection.
	 */
	private DayDurationTaskSeriesCollection collection;
	
	public DayDurationTimeSpanChart() {
		collection = new DayDurationTaskSeriesCollection();		
	}

	/**
	 * Finds or creates the series for the category, then finds or creates the subject's task in it
	 * by comparing the task description with usubjid, and records the span as a subtask.
	 */
	public void addTimeSpan(String usubjid, int startDay, int endDay, String categoryName, boolean ongoing) {
		System.out.println("starting addTimeSpan usubjid = "+usubjid+" - startDay = "+startDay+" - endDay = "+endDay+" - category = "+categoryName);
		DayDurationTaskSeries categoryTaskSeries = null;
		// A series already exists for this category, so look for a task belonging to this subject
		// before adding one.
		if(collection.getSeries(categoryName) != null) {
			categoryTaskSeries = (DayDurationTaskSeries)collection.getSeries(categoryName);
			boolean subjectFound = false;
			for(int i=0; i<categoryTaskSeries.getItemCount(); i++) {
				DayDurationTask task = (DayDurationTask)categoryTaskSeries.get(i);
				if(task.getDescription().equals(usubjid)) {	
					// new SUBTASK for an existing USUBJID
					System.out.println("adding new task for existing subject = "+usubjid+" - in category = "+categoryName);
					DayDurationTask subTask = new DayDurationTask(usubjid, startDay, endDay);
					task.addSubtask(subTask);
					System.out.println("added new subtask");
					System.out.println("old start = "+task.getStart()+" - new start = "+startDay);
					System.out.println("old end = "+task.getEnd()+" - new end = "+endDay);
					// The parent task is widened to cover the new span: a task of days 1 to 20
					// given 22 to 30 keeps start 1 and gets end 30, while both spans stay as
					// subtasks.
					if(startDay < task.getStart()) {
						System.out.println("changing lower limit day from = "+task.getStart()+" to = "+startDay);
						task.setStart(startDay);
					}
					if(endDay > task.getEnd()) {
						System.out.println("changing upper limit day from = "+task.getEnd()+" to = "+endDay);
						task.setEnd(endDay);
					}
					subjectFound = true;
					// Stops at the first matching task, so a subject has at most one task per
					// series when all spans arrive through this method.
					break;
				}
			}
			//otherwise new task for a new USUBJID
			// create new task with a subtask of itself
			if(!subjectFound) {												
				System.out.println("NEW SUBJECT = "+usubjid);
				DayDurationTask newTask = new DayDurationTask(usubjid, startDay, endDay);
				// The first span is also stored as a subtask because later calls may widen the
				// parent's bounds, after which the subtask is the only record of that original
				// span.
				newTask.addSubtask(new DayDurationTask(usubjid, startDay, endDay));
				categoryTaskSeries.add(newTask);
			}
		}
		else {
			// First span for this category: a new series is made with the subject's task and its
			// self subtask, then added to the collection.
			categoryTaskSeries = new DayDurationTaskSeries(categoryName);
			DayDurationTask newTask = new DayDurationTask(usubjid, startDay, endDay);
			// link subtask to itself.
			newTask.addSubtask(new DayDurationTask(usubjid, startDay, endDay));
			categoryTaskSeries.add(newTask);
			collection.add(categoryTaskSeries);
		}
		System.out.println("# of series in collection = "+collection.getSeriesCount());
	}
	
    /**
     * With no series there is nothing to draw, so it returns before the title dialog or any frame
     * appears.
     */
    public void initPlot() {
    	if(collection.getSeriesCount() == 0) {
    		return;
    	}
        JFreeChart chart = createChart(collection);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(500, 300));
        JFrame frame = new JFrame();
        frame.add(chartPanel);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Asks for the title first; the dialog built by JOptionPane is modal, so chart creation waits
     * until it is dismissed, and a closed dialog leaves an empty title.
     */
    private JFreeChart createChart(IntervalCategoryDataset dataset) { 
    	
    	String title = getTitleFromDialog();
    	
        final JFreeChart chart = createGanttChart(
            title,
            "USUBJID", // domain axis label
            "Day", // range axis label
            dataset,             // data
            true,
            true,
            false                       // URLs?
        );
        CategoryPlot categoryPlot = (CategoryPlot) chart.getPlot();
        categoryPlot.setRangePannable(true);
        categoryPlot.getDomainAxis().setMaximumCategoryLabelWidthRatio(10f);
        final CategoryItemRenderer itemRenderer = categoryPlot.getRenderer(); 
        // Colours only the first series red; other series keep the renderer's default paints.
        itemRenderer.setSeriesPaint(0, Color.red);
        
        GanttRenderer ganttRenderer = (GanttRenderer) categoryPlot.getRenderer();
        ganttRenderer.setBarPainter(new StandardBarPainter());
        ganttRenderer.setDrawBarOutline(false);
        // Lets the fill paint for each series come from the renderer's series paints, which the
        // bar painter then uses.
        ganttRenderer.setAutoPopulateSeriesFillPaint(true);

        System.out.println("returning jfreechart = "+chart);
        
        return chart;
    }
    
    
    /**
     * Uses a NumberAxis instead of a date axis so start and end are day numbers, and horizontal
     * orientation puts the USUBJID categories on the vertical axis with bars running along the day
     * axis.
     */
    public JFreeChart createGanttChart(String title, String categoryAxisLabel, String dateAxisLabel, IntervalCategoryDataset dataset, 
    		boolean legend, boolean tooltips, boolean urls) {
    	
        CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
        NumberAxis axis = new NumberAxis(dateAxisLabel);
        
        CategoryItemRenderer renderer = new GanttRenderer();
        if(tooltips) {
            // In this pattern {1} is the category key and {3} and {4} are the interval start and
            // end, so a tooltip reads like "1234 Day: 1 - 30".
            renderer.setBaseToolTipGenerator(new IntervalCategoryToolTipGenerator("{1} Day: {3} - {4}", NumberFormat.getNumberInstance()));
        }
        if(urls) {
            renderer.setBaseItemURLGenerator(new StandardCategoryURLGenerator());
        }
        
        CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, (ValueAxis) axis, renderer);
        plot.setOrientation(PlotOrientation.HORIZONTAL);
 
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
                      
        System.out.println("returning chart = "+chart);
        
        return chart;
    }
    
    
    
    /**
     * Shows a question with a 30-column text field and a single OK button, and returns whatever
     * text the field holds after the dialog closes.
     */
    private String getTitleFromDialog() {
		String question = "Please provide a title for this plot";
		JTextField tf = new JTextField(30);
		Object[] lines = new Object[] {question, tf};
		Object[] options = new Object[] {"OK"};
		JOptionPane op = new JOptionPane(lines, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,
				options,options[0]);
		JDialog dialog = op.createDialog(null, "Title for plot");
		dialog.setSize(900, 600);
		dialog.setResizable(true);
		dialog.setAlwaysOnTop(false);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setEnabled(true);
		dialog.setVisible( true);
		return tf.getText();
	}
    
    /**
     * Sample run: subject 1234 in DRUG1 gets spans 1 to 20 and 22 to 30, giving a task of 1 to 30
     * with two subtasks, and subject 4321 in PLACEBO gets 1 to 17 and 22 to 55, giving 1 to 55;
     * three series result, DRUG1, PLACEBO and DRUG3.
     */
    public static void main(String[] args) {

    	DayDurationTimeSpanChart chart = new DayDurationTimeSpanChart();
    	 
    	 
    	chart.addTimeSpan("1234", 1, 20, "DRUG1", false);
    	chart.addTimeSpan("1234", 22, 30, "DRUG1", false);
    	 
    	 chart.addTimeSpan("1234", 3, 15, "PLACEBO", false);
    	 
    	 chart.addTimeSpan("1234", 3, 15, "DRUG3", false);
    	 
    	 chart.addTimeSpan("4321", 17, 18, "DRUG3", false);
    	 
    	 chart.addTimeSpan("4321", 22, 32, "DRUG1", false);

    	 chart.addTimeSpan("4321", 1, 17, "PLACEBO", false);
    	 
    	 chart.addTimeSpan("4321", 22, 55, "PLACEBO", false);
    	 
    	 chart.initPlot();
    }
    
    
}
