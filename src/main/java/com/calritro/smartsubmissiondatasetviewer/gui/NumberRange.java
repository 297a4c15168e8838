/*
 * Holds a pair of integers ordered so that lower never exceeds higher. The constructor swaps
 * reversed input, so (10, 3) gives lower 3 and higher 10.
 */
package com.calritro.smartsubmissiondatasetviewer.gui;

public class NumberRange {
	private int lower;
	private int higher;

	public NumberRange(int lower, int higher) {
		this.lower = lower;
		this.higher = higher;

		if(lower > higher) { // swap variables
			int temp = this.lower;
			this.lower = this.higher;
			this.higher = temp;
		}
	}

	public int getLower() {
		return lower;
	}

	public int getHigher() {
		return higher;
	}
}
