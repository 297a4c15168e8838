/*
 * Computes a whole-year age from two yyyy-MM-dd strings given at construction, and returns -1 when
 * either string cannot be parsed.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class AgeCalculator {

	private String birthdate = null;
	private String referenceDate = null;
	static Logger		logger		= Logger.getLogger ("MYLOGGER");

	public AgeCalculator(String birthdate, String referenceDate) {
		this.birthdate = birthdate;
		this.referenceDate = referenceDate;
	}

	public int getAge()
	{
		int age = -1;
		Calendar refDate = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();

		try {

			// Both strings are parsed with the same pattern, and any exception, including one from
			// malformed text, ends the method with -1 after logging.
			Date dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").parse(birthdate);
			Date dateOfReference = new SimpleDateFormat("yyyy-MM-dd").parse(referenceDate);

			birthDate.setTime(dateOfBirth);
			refDate.setTime(dateOfReference);
		} catch (Exception e) {
			logger.error("Date parse exception");
			return age;
		}

			// Starts from the plain year difference, then lowers it by one when the birthday is
			// judged not yet reached in the reference year.
			age = refDate.get (Calendar.YEAR) - birthDate.get (Calendar.YEAR);

			// For example, birth month 7 against reference month 3, with years 1990 and 2020,
			// turns the difference of 30 into 29.
			if ( (birthDate.get (Calendar.DAY_OF_YEAR) - refDate.get (Calendar.DAY_OF_YEAR) > 3) ||
					(birthDate.get (Calendar.MONTH) > refDate.get (Calendar.MONTH) )){
				age--;

			} else if ( (birthDate.get (Calendar.MONTH) == refDate.get (Calendar.MONTH) ) &&
					(birthDate.get (Calendar.DAY_OF_MONTH) > refDate.get (Calendar.DAY_OF_MONTH) )){
				age--;
			}


				return age;
	}

}
