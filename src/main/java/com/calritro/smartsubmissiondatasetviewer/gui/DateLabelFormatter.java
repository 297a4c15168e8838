package com.calritro.smartsubmissiondatasetviewer.gui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Formatter for the text field of the jdatepicker date picker: shows the picked date
 * as an ISO date (yyyy-MM-dd) and reads such a text back into a Calendar.
 */
public class DateLabelFormatter extends AbstractFormatter {

	private static final long serialVersionUID = 1L;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public Object stringToValue(String text) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateFormatter.parse(text));
		return calendar;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value instanceof Calendar) return dateFormatter.format(((Calendar) value).getTime());
		return "";
	}
}
