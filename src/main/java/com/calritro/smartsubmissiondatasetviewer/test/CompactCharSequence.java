package com.calritro.smartsubmissiondatasetviewer.test;

import java.nio.charset.StandardCharsets;

/**
 * A CharSequence that keeps its characters as one byte each (ISO-8859-1),
 * for the memory comparison in StringToByteTest.
 */
public class CompactCharSequence implements CharSequence {

	private final byte[] data;

	public CompactCharSequence(String s) {
		data = s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private CompactCharSequence(byte[] data) {
		this.data = data;
	}

	@Override
	public int length() {
		return data.length;
	}

	@Override
	public char charAt(int index) {
		return (char) (data[index] & 0xff);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return new CompactCharSequence(java.util.Arrays.copyOfRange(data, start, end));
	}

	@Override
	public String toString() {
		return new String(data, StandardCharsets.ISO_8859_1);
	}
}
