package com.calritro.smartsubmissiondatasetviewer.webservices;

/**
 * One base unit of a UCUM unit with its exponent, e.g. "m" with exponent -3 for "mg/dL".
 */
public class UCUMBaseUnit {

	private String name;
	private int exponent;

	public UCUMBaseUnit(String name, int exponent) {
		this.name = name;
		this.exponent = exponent;
	}
}
