package com.calritro.smartsubmissiondatasetviewer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses ISO 8601 date and date/time strings as used in --DTC variables: complete or partial
 * dates (yyyy, yyyy-MM, yyyy-MM-dd), optionally with a time (hh:mm, hh:mm:ss, fractions of a second)
 * and a time zone (Z or +hh:mm). Partial dates start at the beginning of their period. A time zone
 * is honoured; without one the default time zone is used.
 */
public class ISO8601DateParser {

	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "yyyy-MM", "yyyy"};

	public Date parse(String input) throws ParseException {
		if (input == null) throw new ParseException("No date", 0);
		String s = input.trim();
		String zone = null;
		int t = s.indexOf('T');
		String datePart = t < 0 ? s : s.substring(0, t);
		String timePart = t < 0 ? null : s.substring(t + 1);
		if (timePart != null) {
			if (timePart.endsWith("Z")) {
				zone = "+00:00";
				timePart = timePart.substring(0, timePart.length() - 1);
			} else {
				int z = Math.max(timePart.lastIndexOf('+'), timePart.lastIndexOf('-'));
				if (z > 0) {
					zone = timePart.substring(z);
					timePart = timePart.substring(0, z);
				}
			}
			int dot = timePart.indexOf('.');
			if (dot >= 0) {
				String fraction = (timePart.substring(dot + 1) + "000").substring(0, 3);
				timePart = timePart.substring(0, dot) + "." + fraction;
			}
		}
		String pattern = null;
		for (String p : DATE_PATTERNS) {
			if (datePart.matches(p.replaceAll("[yMd]", "\\\\d"))) {
				pattern = p;
				break;
			}
		}
		if (pattern == null) throw new ParseException("Not an ISO 8601 date: " + input, 0);
		String value = datePart;
		if (timePart != null && timePart.length() > 0) {
			if (!pattern.equals("yyyy-MM-dd")) throw new ParseException("Time without a complete date: " + input, t);
			if (timePart.matches("\\d\\d")) pattern += "'T'HH";
			else if (timePart.matches("\\d\\d:\\d\\d")) pattern += "'T'HH:mm";
			else if (timePart.matches("\\d\\d:\\d\\d:\\d\\d")) pattern += "'T'HH:mm:ss";
			else if (timePart.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d")) pattern += "'T'HH:mm:ss.SSS";
			else throw new ParseException("Not an ISO 8601 time: " + input, t + 1);
			value += "T" + timePart;
		}
		if (zone != null) {
			if (!zone.matches("[+-]\\d\\d(:?\\d\\d)?")) throw new ParseException("Not an ISO 8601 time zone: " + input, 0);
			pattern += "XXX";
			if (zone.length() == 3) zone += ":00";
			else if (zone.length() == 5) zone = zone.substring(0, 3) + ":" + zone.substring(3);
			value += zone;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format.parse(value);
	}
}
