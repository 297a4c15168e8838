/*
 * Builds a panel with two date spinners and shows it in a modal OK/Cancel dialog, all inside the
 * constructor. The spinners start one year apart, ending today at midnight. The models stay alive
 * after the dialog closes, so the getters and the filter description read whatever dates were left
 * in the spinners.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Modal dialog for a date filter: a start date and an end date. The constructor
 * blocks until OK or Cancel, and the results are then read through the getters.
 */
public class DateFilterChooser {

	/**
	 * Only an answer other than OK sets this to true.
	 */
	private boolean userCancelled = false;
	private SpinnerDateModel startModel;
	private SpinnerDateModel endModel;

	public DateFilterChooser() {
		// Zeroing the time fields makes both start values midnight in the default time zone, so
		// they compare as whole days.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();
		// The date in today is already taken, so going back a year only moves the start date.
		calendar.add(Calendar.YEAR, -1);
		// The null bounds leave the dates open, and each spinner step moves one day.
		startModel = new SpinnerDateModel(calendar.getTime(), null, null, Calendar.DAY_OF_MONTH);
		endModel = new SpinnerDateModel(today, null, null, Calendar.DAY_OF_MONTH);
		JSpinner startSpinner = new JSpinner(startModel);
		startSpinner.setEditor(new JSpinner.DateEditor(startSpinner, "yyyy-MM-dd"));
		JSpinner endSpinner = new JSpinner(endModel);
		endSpinner.setEditor(new JSpinner.DateEditor(endSpinner, "yyyy-MM-dd"));

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		panel.add(new JLabel("Show the records with a date after the start date and before the end date"), gbc);
		gbc.gridwidth = 1;
		gbc.gridy++;
		panel.add(new JLabel("Start date (yyyy-MM-dd):"), gbc);
		gbc.gridx++;
		panel.add(startSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(new JLabel("End date (yyyy-MM-dd):"), gbc);
		gbc.gridx++;
		panel.add(endSpinner, gbc);
		// Anything but OK, including closing the window, counts as cancelled.
		int option = JOptionPane.showConfirmDialog(null, panel, "Date filter",
				JOptionPane.OK_CANCEL_OPTION);
		if (option != JOptionPane.OK_OPTION) {
			userCancelled = true;
		}
	}

	public boolean isUserCancelled() {
		return userCancelled;
	}

	/**
	 * Even after Cancel this returns a date: the start value, or the date the user had set before
	 * cancelling.
	 */
	public Date getStartDate() {
		return startModel.getDate();
	}

	public Date getEndDate() {
		return endModel.getDate();
	}

	/**
	 * For example "> 2011-01-01 and < 2011-12-31".
	 */
	public String getFilterDescription() {
		// The formatter uses the default time zone, the same one the start dates were built in.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return "> " + format.format(getStartDate()) + " and < " + format.format(getEndDate());
	}
}
