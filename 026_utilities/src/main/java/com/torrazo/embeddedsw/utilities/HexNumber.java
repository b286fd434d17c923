/*
 * Holds a long that is written as lowercase hex with a "0x" prefix, and registers String
 * conversions in both directions with a Converter.
 */
package com.torrazo.embeddedsw.utilities;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

public class HexNumber {
	private final Long value;

	public HexNumber(Long value) {
		if (value < 0) {
			throw new IllegalArgumentException("HexNumber cannot wrap negative long");
		}
		this.value = value;
	}

	public HexNumber(String hexString) {
		// Add "0x" if does not already exist
		if (!hexString.startsWith("0x") && !hexString.startsWith("0X")) {
			// Input is always read as hex: "ff" becomes "0xff", which Long.decode reads as 255.
			// Without the prefix, decode would read "10" as decimal ten.
			hexString = "0x" + hexString;
		}

		value = Long.decode(hexString);
	}

	public Long getNumber() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Matches another HexNumber or a plain Long with the same value, so new
		// HexNumber(255L).equals(255L) is true.
		if (o instanceof HexNumber && ((HexNumber) o).value.equals(this.value)) {
			return true;
		}
		if (!(o instanceof Long)) {
			return false;
		}
		Long ref = (Long) o;
		return value.equals(ref);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		// For example, 255 gives "0xff": no zero padding, lowercase digits.
		String sHex = Long.toHexString(value);
		sHex = "0x" + sHex;
		return sHex;
	}

	public static void addConversions(Converter converter) {
		converter.addConversion(HexNumberToString.class);
		converter.addConversion(StringToHexNumber.class);
	}

	/*
	 * Conversions
	 */
	public static final class HexNumberToString extends Conversion {

		public Class<HexNumber> getFrom() {
			return HexNumber.class;
		}

		public Class<String> getTo() {
			return String.class;
		}

		@Override
		public String convert(Object x) {
			return ((HexNumber) x).toString();
		}
	}

	public static class StringToHexNumber extends Conversion {
		public Class<String> getFrom() {
			return String.class;
		}

		public Class<HexNumber> getTo() {
			return HexNumber.class;
		}

		@Override
		public HexNumber convert(Object x) {
			// Parses through the String constructor, so "1A" and "0x1A" both yield 26.
			return new HexNumber((String) x);
		}

	}
}
