package com.torrazo.utilities;

import com.torrazo.utilities.altNode.AltNode;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The {@code AltString} class is a {@code static} library of various {@code String} manipulation and conversion facilities.
 * 
 *
 */
public class AltString {
	/** Digit characters for radices up to 16, indexed by digit value. */
	private static final String ALPHABET = "0123456789abcdef";

	/**
	 * Given an input string, returns the equivalent {@code boolean} based on certain typical known formulations. For the purposes of this method,
	 * the following strings evaluate to {@code false}:
	 * <ul>
	 * <li> "" (i.e. the empty string)
	 * <li> "0"
	 * <li> "0.0"
	 * <li> "'0'"
	 * <li> "no"
	 * <li> "off"
	 * <li> "false"
	 * <li> any capitalized combination of the above letter sequences
	 * </ul>
	 * The special case of a {@code null} reference also evaluates to {@code false}. All other input strings evaluate to {@code true}.
	 * 
	 * @param s the {@code String} to convert to {@code boolean}
	 * @return the equivalent {@code boolean} value
	 */
	public static boolean stringToBoolean(String s) {
		boolean result = true;
		if (s == null) {
			result = false;
		} else {
			// Lowercasing makes "FALSE" and "Off" false. Nothing is trimmed, so " false" and
			// "0.00" are true.
			s = s.toLowerCase();
			if (s.equals("")
				|| s.equals("0") || s.equals("0.0")
				|| s.equals("'0'")
				|| s.equals("no")
				|| s.equals("off")
				|| s.equals("false")
			) {
				result = false;
			}

		}
		return result;
	}

	/**
	 * Converts the given {@code boolean} to a {@code String}. A value of {@code true} will yield
	 * the string "true", while any other value (which must therefore be {@code false}) will yield the string "false".
	 * 
	 * @param b the {@code boolean} value to convert
	 * @return the {@code String} representation of the supplied {@code boolean} value (i.e. either "true" or "false")
	 */
	public static String booleanToString(boolean b) {
		return b ? "true" : "false";
	}

	/**
	 * Intended to convert a {@code String} to the equivalent {@code double}, however some relaxations (or is the word "liberties") have been taken since
	 * underscores (i.e. '_' characters) are filtered out, a number succeeded by 'e' followed by a second number is interpreted as "power of radix" notation
	 * and verilog-style radices are honoured. If the {@code String} cannot be converted, trailing characters are dropped one at a time until it can.
	 * Note that a {@code null} input string value will result in a 0.0 result. If the {@code String} is determined to be an {@code int} then
	 * {@link #stringToLong(String)} is used to do the actual conversion, else {@link java.lang.Double#parseDouble(String)} is used.
	 * 
	 * @see #stringToLong(String)
	 * @see #stringToInt(String)
	 * @see java.lang.Double#parseDouble(String)
	 * 
	 * @param s the input source {@code String} to translate to a {@code double} result.
	 * @return the resulting {@code double} value
	 */
	public static double stringToDouble(String s) {
		double result = 0.0;
		if (s == null) {
			return result;
		}
		s = nice(s);

		// Each failed parse drops one trailing character, so the loop always ends. "3.5kg" gives
		// 3.5 after two retries. Text with no numeric prefix runs down to the empty string and
		// leaves 0.0.
		while (s.length() > 0) {
			try {
				// Integer-shaped text, including 0x, Verilog, quoted binary and 'e' forms, goes
				// through stringToLong. So "0x1f" gives 31, where parseDouble would reject it.
				if (stringIsInt(s)) {
					result = stringToLong(s);
				} else {
					result = Double.parseDouble(s);
				}
				// Clearing s ends the loop after a successful parse.
				s = "";
			} catch (NumberFormatException nfe) {
				s = s.substring(0, s.length() - 1);
			}
		}

		return result;
	}

	/**
	 * Intended to check if a {@code String} is a double. It is based on the method {@link #stringToDouble(String)}.
	 * 
	 * @see #stringToDouble(String)
	 * @param s input string
	 * @return true if input string is a double or int, false otherwise.
	 */
	public static boolean stringIsDouble(String s) {
		if (s == null) {
			return false;
		}

		boolean result = false;
		try {
			// No trailing characters are dropped here, so "3.5kg" is rejected although
			// stringToDouble reads it as 3.5. Underscores are accepted only when the text is
			// integer-shaped, so "1_000" passes and "1_000.5" does not.
			if ( stringIsInt(s) ) {
			    result = true;
			}
			else {
			    Double.parseDouble(s);
			    result = true;
			}
		} catch (NumberFormatException nfe) {
			result = false;
		}
		return result;
	}

	/**
	 * Decides whether a given {@code String} conforms
	 * to the well-known representation of a {@code long}, given the radix on which it is to be represented.
	 * The possible radix values are from 2 to 16, inclusive.
	 * 
	 * @param s                   the src {@code String} to check
	 * @param radix               declares the radix of the interpretation. Must be between 2 and 16, inclusive.
	 * @param isPartOfAsciiValue  set when checking the exponent part of an 'e' notation, in which case no further 'e'
	 *                            is allowed. Unused if the radix is not 10.
	 * @return true if the String will convert to a {@code long} using {@link #stringToLong(String, int)} with the same
	 *         parameters.
	 */
	public static boolean stringIsLong(String s, int radix, boolean isPartOfAsciiValue) {
		// eliminate underscores and whitespace for simplicity of parsing
		s = nice(s);

		if ( radix == 10 ) {
			// Group 2 also takes anything after the exponent digits, so the recursive check below
			// sees it. For "32e1" the groups are "32" and "1". For "1e2e3" the exponent part is
			// "2e3", which is rejected because isPartOfAsciiValue forbids a second 'e'.
			String[] simpleE = com.torrazo.utilities.AltString.match(s, "(-?[0-9]+)e([0-9]+.*?)");
			if (simpleE!=null && simpleE.length==3) {
				// This is reached only when checking the exponent of an outer 'e' form; a nested
				// 'e' makes the whole string invalid.
				if (isPartOfAsciiValue) {
					// it was expected to be a natural number, but there was an 'E' in there.
					return false;
				}
				boolean soFarSoGood1 = stringIsLong(simpleE[1], radix, false); // significand or mantissa
				boolean soFarSoGood2 = stringIsLong(simpleE[2], radix, true); // exponent
				boolean soFarSoGood = soFarSoGood1 && soFarSoGood2;
				return soFarSoGood;
			}
		}

		int len = s.length();
		for (int i = 0; i < len; i++) {
			char nowChar = s.charAt(i);
			if (nowChar == '-' && i == 0) {
				continue; // a minus sign is OK at the very beginning
			}
			if (nowChar == '_') {
				continue;
			}

			// ALPHABET holds only lower-case digits, which is why nice lowercases first. Unlike
			// the conversion, which stops at the first character outside the radix, any such
			// character here rejects the whole string. So "12wcv19" converts in radix 16 to 18 but
			// is not reported as a long.
			int digVal = ALPHABET.indexOf(nowChar);
			if (digVal < 0 || digVal >= radix) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a boolean indicating whether the supplied {@code String} corresponds to the well-known representation of
	 * a {@code long} using any of the underlying radices.
	 * 
	 * @param s the {@code String} to check.
	 * @return a boolean indicating whether the supplied {@code String} corresponds to the well-known representation of
	 *         a {@code long} using any of the underlying radices.
	 */
	public static boolean stringIsLong(String s) {
		boolean result = false;
		if (s == null) {
			return result;
		}

		// This is a shortcut for the literal forms stringIsInt recognises. Everything else is
		// checked in the radix that getRadixAndMeat detects.
		if ( stringIsInt(s) ) {
		    result = true;
		}
		else {
	        Object[] radixAndMeat = getRadixAndMeat(s);
	        int radix = (Integer) radixAndMeat[0];
	        s = (String) radixAndMeat[1];

	        result = stringIsLong(s, radix, false);
		}
		
		return result;
	}

	/**
	 * Intended to convert a series of digits (of radix between 2 and 16 inclusive) to the equivalent signed {@code long}, however some relaxations (or is
	 * the word "liberties") have been taken since
	 * underscores (i.e. '_' characters) are filtered out.
	 * The {@code String} is visited for conversion from left-to-right, and parsing stops at the first unrecognizable
	 * character. So, for example, "frog" is a valid radix-16 {@code String}, as is "12wcv19" and "1-2" (resulting values 15, 18 and 1 respectively).
	 * A number succeeded by 'e' followed by a second number is interpreted as "power of radix" notation. Thus for example, "32e1" in radix-10 will return 320.
	 * Of course, this all has to be consistent with {@link #stringIsLong(String, int, boolean)} and well as {@link #stringToDouble(String)} above.
	 * 
	 * @param s     the input source {@code String} to translate to a {@code long} result.
	 * @param radix the radix of the digits in the input {@code String}
	 * @return the resulting {@code long} value
	 */
	public static long stringToLong(String s, int radix) {
		long result = 0;
		if (s == null) {
			return result;
		}
		s = nice(s);
		
		// The 'e' form is recognised only in radix 10, so "1e5" in radix 16 is the plain value
		// 0x1e5 = 485.
		if (radix == 10) {
			// Unlike the check, this exponent group stops at its digits and ignores any trailing
			// text, so "32e1xyz" gives 320. The product goes through double: results beyond 2^53
			// lose precision, and anything above Long.MAX_VALUE is clamped by the cast.
			String[] simpleE = com.torrazo.utilities.AltString.match(s, "(-?[0-9]+)e([0-9]+).*?");
			if (simpleE!=null && simpleE.length==3) {
				double significand = stringToLong(simpleE[1], radix);
				double exponent = stringToLong(simpleE[2], radix);
				result = (long) (significand * Math.pow(radix, exponent));
				return result;
			}
		}

		long res = 0;
		boolean ok = true;
		int len = s.length();
		int sign = 1;
		int i;
		// Digits accumulate most significant first, and parsing stops at the first character
		// outside the radix. So "1-2" gives 1, and "-" alone gives 0. The long arithmetic wraps
		// silently on overflow.
		for (i = 0; i < len && ok; i++) {
			char nowChar = s.charAt(i);
			// A '-' counts as a sign only at index 0; anywhere else it ends the digits.
			if (nowChar == '-' && i == 0) {
				sign = -sign; // take the minus sign but don't process it as a digit
			}
			else if (nowChar == '_') {
				continue;
			}
			else {
				int digVal = ALPHABET.indexOf(nowChar);

				if (digVal < 0 || digVal >= radix) {
					ok = false;
				} else {
					res *= radix;
					res += digVal;
				}
			}
		}
		result = res * sign;
		return result;
	}

	/**
	 * Decides whether a given {@code String} conforms
	 * to the well-known representation of a {@code BigInteger}, given the radix on which it is to be represented.
	 * The possible radix values are from 2 to 16, inclusive.
	 * 
	 * @param s                   the src {@code String} to check
	 * @param radix               declares the radix of the interpretation. Must be between 2 and 16, inclusive.
	 * @return true if the String will convert to a {@code BigInteger} using {@link #stringToBig(String, int)} with the same
	 *         parameters.
	 */
	public static boolean stringIsBigInt(String s, int radix) {
		if (s == null) {
			return false;
		}
		
		// eliminate underscores and whitespace for simplicity of parsing
		s = nice(s);
		if ( radix == 10 ) {
			// The significand is checked as a BigInteger with no size limit. The exponent still
			// goes through the long check, which rejects a second 'e'.
			String[] simpleE = com.torrazo.utilities.AltString.match(s, "(-?[0-9]+)e([0-9]+.*?)");
			if (simpleE!=null && simpleE.length==3) {
				boolean soFarSoGood1 = stringIsBigInt(simpleE[1], radix); // significand or mantissa
				boolean soFarSoGood2 = stringIsLong(simpleE[2], radix, true); // exponent
				boolean soFarSoGood = soFarSoGood1 && soFarSoGood2;
				return soFarSoGood;
			}
		}

		int len = s.length();
		for (int i = 0; i < len; i++) {
			char nowChar = s.charAt(i);
			if (nowChar == '-' && i == 0) {
				continue; // a minus sign is OK at the very beginning
			}
			if (nowChar == '_') {
				continue;
			}
			

			int digVal = ALPHABET.indexOf(nowChar);
			if (digVal < 0 || digVal >= radix) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a boolean indicating whether the supplied {@code String} corresponds to the well-known representation of
	 * a {@code BigInteger} using any of the underlying radices.
	 * 
	 * @param s the {@code String} to check.
	 * @return a boolean indicating whether the supplied {@code String} corresponds to the well-known representation of
	 *         a {@code BigInteger} using any of the underlying radices.
	 */
	public static boolean stringIsBigInt(String s) {
		boolean result = false;
		if (s == null) {
			return result;
		}

        Object[] radixAndMeat = getRadixAndMeat(s);
        int radix = (Integer) radixAndMeat[0];
        s = (String) radixAndMeat[1];

        result = stringIsBigInt(s, radix);
		
		return result;
	}

	/**
	 * Intended to convert a series of digits (of radix between 2 and 16 inclusive) to the equivalent signed {@code BigInteger}, however some relaxations (or is
	 * the word "liberties") have been taken since
	 * underscores (i.e. '_' characters) are filtered out.
	 * The {@code String} is visited for conversion from left-to-right, and parsing stops at the first unrecognizable
	 * character. So, for example, "frog" is a valid radix-16 {@code String}, as is "12wcv19" and "1-2" (resulting values 15, 18 and 1 respectively).
	 * A number succeeded by 'e' followed by a second number is interpreted as "power of radix" notation. Thus for example, "32e1" in radix-10 will return 320.
	 * Of course, this all has to be consistent with {@link #stringIsBigInt(String, int)} .
	 * 
	 * @param s     the input source {@code String} to translate to a {@code BigInteger} result.
	 * @param radix the radix of the digits in the input {@code String}
	 * @return the resulting {@code BigInteger} value
	 */
	public static BigInteger stringToBig(String s, int radix) {
		BigInteger result = BigInteger.ZERO;

		if (s == null) {
			return result;
		}
		s = nice(s);
		
		if (radix == 10) {
			String[] simpleE = com.torrazo.utilities.AltString.match(s, "(-?[0-9]+)e([0-9]+).*?");
			if (simpleE!=null && simpleE.length==3) {
				BigInteger significand = stringToBig(simpleE[1], radix);
				// The exponent is narrowed to int for BigInteger.pow. The radix is always 10 on
				// this path, so TEN matches it; "32e1" gives 320.
				int exponent = (int) stringToLong(simpleE[2], radix);
				result = significand.multiply(BigInteger.TEN.pow(exponent));
				return result;
			}
		}

		int len = s.length();
		int sign = 1;
		int i;

		BigInteger radB = BigInteger.valueOf(radix);
		
		for (i = 0; i < len ; i++) {
			char nowChar = s.charAt(i);
			if (nowChar == '-' && i == 0) {
				sign = -sign; // take the minus sign but don't process it as a digit
			}
			else if (nowChar == '_') {
				continue;
			}
			else {
				int digVal = ALPHABET.indexOf(nowChar);

				// This uses the same stopping rule as stringToLong, but BigInteger never
				// overflows, so long digit strings keep every digit.
				if (digVal < 0 || digVal >= radix) {
					break;
				} else {
                    BigInteger thisDig = BigInteger.valueOf(digVal);
					result = result.multiply(radB).add(thisDig);
				}
			}
		}
		if (sign<0) {
			result = result.negate();
		}
		return result;
	}

	/**
	 * Returns a "nice" (i.e. pretty) version of the supplied {@code String}. The result will trim off any leading and trailing white space,
	 * convert to lower case and strip out any underscores (i.e. '_').
	 * 
	 * @param s the source {@code String} to convert.
	 * @return the nice version of the input {@code String}
	 */
	private static String nice(String s) {
		// eliminate underscores and whitespace for simplicity of parsing
		s = s.trim();
		// With DOTALL and every part of the pattern optional, this matches any string, so
		// matchFirst never returns null here.
		s = matchFirst(s, "^[\\n\\r ]*(.*?)[\\n\\r ]*");
		s = s.replaceAll("_", "");
		// Lowercasing lets later checks treat "0X", "X\"", "'H" and an upper-case "E" exponent the
		// same as their lower-case forms. It also matches ALPHABET, which holds only lower-case
		// digits.
		s = s.toLowerCase();
		s = s.replaceAll("_", "");
		return s;
	}

	/**
	 * Given a input/source {@code String}, determines and returns its radix and extracts the numeric portion
	 * of the input string as specified by that radix.
	 * The input {@code String} may take any one of the following forms:
	 * <ul>
	 * <li> x"hhhh" for hex
	 * <li> "bbbb" for binary
	 * <li> 0xhhhh for hex
	 * <li> a Verilog-style {@code String} of the form "uuuuS'rvv" for hex, octal or binary, as appropriate, where:
	 * 	<ul>
	 *  <li> "uuuu" is an optional unsigned base-10 integer length declaration of the number of bits in the result,
	 *  <li> S is the radix indicator specifier, which may take the following values:
	 *  <ul>
	 *  <li> "b" for binary
	 *  <li> "o" for octal
	 *  <li> "h" for hex
	 *  </ul>
	 *  <li> "vv" is a sequence of digits of the specified radix (the digit values do not have to be legal in the given radix)
	 *
	 * </ul>
	 * </ul>
	 * If none of these formulations are detected, radix 10 is returned along with the input {@code String}
	 * (or "1" if the input is "true").
	 * If the type of formulation leads to some specific length limit, such as the length of a Verilog literal, then the input does
	 * not needed to leave room for the peripheral parts - they will be legally truncated.
	 *
	 * @param input the {@code String} to decode
	 * @return an {@code Object} array containing the result of the type {@code {int, String 'theNumberLeft'}}
	 */
	private static Object[] getRadixAndMeat(String input) {
		int radix = 10;
		input = nice(input);
		String s = input;

		// nice has already lowercased the input, so these prefixes are case-insensitive. For
		// example, x"1f" gives radix 16 with "1f", a quoted "101" gives radix 2 with "101", and
		// 0xff gives radix 16 with "ff".
		if (input.startsWith("x\"") && input.endsWith("\"")) {
			s = input.substring(2, input.length() - 1);
			radix = 16;
		} else if (input.startsWith("\"") && input.endsWith("\"")) {
			s = input.substring(1, input.length() - 1);
			radix = 2;
		} else if (input.startsWith("0x")) {
			s = input.substring(2);
			radix = 16;
		} else if (input.matches("^[0-9]*'[obh][0-9a-f]+$")) {
			int tickSpot = input.indexOf('\'');
			String widthString = input.substring(0, tickSpot);
			char radixChar = input.charAt(tickSpot + 1);
			String binaryString = input.substring(tickSpot + 2);
			// The width part holds only digits, so stringToInt on it takes the radix 10 path and
			// never comes back to the Verilog branch. An empty width parses as 0.
			int width = stringToInt(widthString);
			if (width == 0) {
				// width specifier was missing. - be generous
				width = binaryString.length();
			}
			width = Math.min(width, binaryString.length()); // whittle it down a tad if necessary
			// The width counts digit characters, not bits, and keeps the leftmost ones. So 2'h1234
			// gives "12" in radix 16, while 8'hff keeps "ff" because the width is capped at the
			// digit count.
			binaryString = binaryString.substring(0, width);
			s = binaryString;
      if (radixChar == 'b') {
        radix=2;
      } else if (radixChar == 'o') {
        radix = 8;
      } else {
        radix = 16;
      }
		} else {
		    // This makes "true" convert to 1. "false" goes on as radix 10 text and converts to 0,
		    // because 'f' is not a decimal digit.
		    if (input.equalsIgnoreCase("true")) {
		        s = "1";
		    }
		}

		Object[] result = { radix, s };

		return result;
	}

	/**
	 * If this given {@code String}, of an assumed base, can be converted to a {@code BigInteger}, the {@code BigInteger} equivalent
	 * is returned. The method assumes that the base of this {@code String} is given by {@link #getRadixAndMeat(String)}.
	 * @see  #getRadixAndMeat(String)
	 * 
	 * @param s the decodable {@code String} to convert to a {@code BigInteger}
	 * @return the expected equivalent {@code BigInteger}
	 */
	public static BigInteger stringToBig(String s) {
		BigInteger result = BigInteger.ZERO;
		if (s == null) {
			return result;
		}

		Object[] radixAndMeat = getRadixAndMeat(s);
		int radix = (Integer) radixAndMeat[0];
		s = (String) radixAndMeat[1];

		result = stringToBig(s, radix);
		
		return result;
	}

	/**
	 * If this given {@code String}, of an assumed base, can be converted to a {@code long}, the {@code long} equivalent
	 * is returned. The method assumes that the base of this {@code String} is given by {@link #getRadixAndMeat(String)}.
	 * @see  #getRadixAndMeat(String)
	 * 
	 * @param s the decodable {@code String} to convert to a {@code long}
	 * @return the expected equivalent {@code long}
	 */
	public static long stringToLong(String s) {
		if (s == null) {
			return 0;
		}
		long result = 0;

		Object[] radixAndMeat = getRadixAndMeat(s);
		int radix = (Integer) radixAndMeat[0];
		s = (String) radixAndMeat[1];

		result = stringToLong(s, radix);

		return result;
	}

	/**
	 * If this given {@code String} can be converted to a {@code byte}, either through use of {@link #stringToLong(String)} or a direct cast,
	 * the {@code byte} equivalent is returned.
	 * 
	 * @param s the decodable {@code String} to convert to a {@code byte}
	 * @return the expected equivalent {@code byte}
	 */
	public static byte stringToByte(String s) {
		long resultL = stringToLong(s);
		// The cast keeps only the low 8 bits: "300" gives 44 and "0xff" gives -1.
		byte result = (byte) resultL;
		return result;
	}

	/**
	 * If this given {@code String} can be converted to a {@code short}, either through use of {@link #stringToLong(String)} or a direct cast,
	 * the {@code short} equivalent is returned.
	 * 
	 * @param s the decodable {@code String} to convert to a {@code short}
	 * @return the expected equivalent {@code short}
	 */
	public static short stringToShort(String s) {
		long resultL = stringToLong(s);
		// The cast keeps only the low 16 bits: "0xffff" gives -1.
		short result = (short) resultL;
		return result;
	}

	/**
	 * If this given {@code String}, of an assumed base, can be converted to a {@code int}, the {@code int} equivalent
	 * is returned. The method assumes that the base of this {@code String} is given by {@link #getRadixAndMeat(String)}.
	 * This method is quite relaxed and, in particular doesn't care about whether the resulting equivalent truly makes sense as an {@code int}.
	 * It simply drops the long result.
	 * @see  #getRadixAndMeat(String)
	 * 
	 * @param s the decodable {@code String} to convert to an {@code int}
	 * @return the expected equivalent {@code int}
	 */
	public static int stringToInt(String s) {
		long resultL = stringToLong(s);
		// The cast keeps only the low 32 bits of the long: "0x1_0000_0005" gives 5.
		int result = (int) resultL;
		return result;
	}

	/**
	 * Relaxed method to decide wether or not a given {@code String} corresponds to an {@code int}.
	 * Hard-coded values with bases are also filtered in.
	 * 
	 * @param s the {@code String} to check
	 * @return {@code boolean} indicating whether or not a given {@code String} corresponds to an {@code int}.
	 */
	public static boolean stringIsInt(String s) {
		if (s == null) {
			return false;
		}

		boolean result = false;
		s = nice(s);
		// All patterns test the nice form, so underscores, surrounding whitespace and case are
		// already gone. "-12", "0xff", "32e1", "8'b1010" and a quoted "101" all pass. "8'b102"
		// fails because each Verilog form limits its digits to its radix.
		result |= s.matches("-?[0-9_]+");
		result |= s.matches("0x[0-9a-f_]+");
		result |= s.matches("-?[0-9]+[eE][0-9]+");
		result |= s.matches("^[0-9]*'b[0-1]+$");
		result |= s.matches("^[0-9]*'o[0-7]+$");
		result |= s.matches("^[0-9]*'h[0-9a-f]+$");
		result |= s.matches("\"[01]+\"");

		return result;
	}

	/**
	 * Converts the supplied signed {@code long} value to a "0x"-prefixed {@code String} of hex
	 * radix and 2's complement representation, with exactly the given number of digits.
	 * 
	 * @param x              {@code long} value
	 * @param numberOfDigits number of digits to represent the value
	 * @return the "0x"-prefixed hex {@code String}
	 */
	public static String longTo0xHexString(long x, int numberOfDigits) {
		String result = longToRadixString(x, numberOfDigits, 16);
		// For example, (-1, 4) gives "0xffff" and (255, 1) gives "0xf", since only the low digits
		// are kept.
		result = "0x" + result;
		return result;
	}

	/**
	 * Converts the input {@code long} value to a {@code String} of a certain radix.
	 * The value is treated as unsigned unless it is less than zero, in which case it is represented
	 * in 2's complement.
	 * 
	 * @param x              input signed {@code long} value
	 * @param numberOfDigits number of {@code String} digits to represent the value.
	 * @param radix          the radix in which to represent the number
	 * @return the resulting {@code String}
	 */
	public static String longToRadixString(long x, int numberOfDigits, int radix) {
		String result = "";
		// Exactly numberOfDigits characters come out. A value that is too wide keeps only its low
		// digits, so 0x123 with 2 digits gives "23". A narrow value is padded with '0', or with
		// radix-1 digits when negative: -2 with 4 hex digits gives "fffe".
		while (numberOfDigits-- > 0) {
			int aDigit = (int) (x % radix);
			// Java's remainder takes the sign of x, so a negative x gives a digit in (-radix, 0].
			// Adding radix brings it into 0..radix-1 for indexing ALPHABET.
			if (aDigit < 0) {
			    aDigit+=radix;
			}
			if (x < 0) {
				// For a negative x, taking radix-1 off before dividing turns Java's truncating
				// division into floor division, so the remaining digits continue the 2's
				// complement pattern. For -1 in radix 16 with 2 digits, -1 % 16 = -1 is lifted to
				// 15 ('f'). x then becomes -16, and dividing by 16 gives -1, which again yields
				// 'f', so the result is "ff".
				x -= radix-1;
			}
			x /= radix;
			char digitChar = ALPHABET.charAt(aDigit);
			result = digitChar + result;
		}
		return result;
	}

	/**
	 * Converts the input {@code BigInteger} value to a {@code String} of a certain radix.
	 * The value is treated as unsigned unless it is less than zero, in which case it is represented
	 * in 2's complement.
	 * 
	 * @param x              input signed {@code BigInteger} value
	 * @param numberOfDigits number of {@code String} digits to represent the value.
	 * @param radix          the radix in which to represent the number
	 * @return the resulting {@code String}
	 */
	public static String bigToRadixString(BigInteger x, int numberOfDigits, int radix) {
	    if (x==null) {
	        x = BigInteger.ZERO;
	    }
		String result = "";
		BigInteger radB = BigInteger.valueOf(radix);
		while (numberOfDigits-- > 0) {
			// BigInteger.mod always returns a value in 0..radix-1, even for negative x.
			int aDigit = x.mod(radB).intValue();
            if (aDigit < 0) {
                aDigit += radix;
            }
			if (x.compareTo(BigInteger.ZERO)<0 ) {
				// This is the same floor-division step as in longToRadixString. BigInteger.divide
				// truncates toward zero, so dividing x - (radix - 1) keeps negative values in 2's
				// complement; -1 with 2 hex digits gives "ff".
				x = x.subtract(radB).add(BigInteger.ONE);
			}
			BigInteger quotient = x.divide(radB);
			x = quotient;
			char digitChar = ALPHABET.charAt(aDigit);
			result = digitChar + result;
		}
		return result;
	}

	/**
	 * @see #longTo0xHexString(long, int)
	 * @param value the value to convert; {@code null} is treated as zero
	 * @param numberOfDigits number of hex digits to represent the value
	 * @return the "0x"-prefixed hex {@code String}
	 */
	public static String bigTo0xHexString(BigInteger value, int numberOfDigits) {
		String result = "0x"+bigToRadixString(value, numberOfDigits, 16);
		return result;
	}
	
    public static String beautifiedHexString(BigInteger value, int desiredNumberOfDigits) {
        final int ARBITRARY_DIGIT_THRESHOLD = 1;
        // describes a String, with a captured group, followed by lookahead regex describing blocks of four characters from the matching character class.
        String REPLACEMENT_REGEX = "([a-f]|[A-F]|\\d)(?=(([a-f]|[A-F]|\\d){4})+$)";
        String REPLACEMENT = "$1_"; // $1 is the captured group, which is left alone; add an underscore after it.
        
        int requiredDigits = Utilities.digitsNeeded(value, 16);
        String unBeautifiedString;
        // The width is the larger of desiredNumberOfDigits and the count from
        // Utilities.digitsNeeded, so the value is never cut short.
        if (requiredDigits < desiredNumberOfDigits) {
            unBeautifiedString = bigTo0xHexString(value, desiredNumberOfDigits);
        } else {
            unBeautifiedString = bigTo0xHexString(value, requiredDigits);
        }
        
        // A request for one digit or fewer skips grouping, even though the string may be wider
        // than that.
        if (desiredNumberOfDigits <= ARBITRARY_DIGIT_THRESHOLD) {
            // if the number is quite small then just return the unadorned string.
            return unBeautifiedString;
        }
        return unBeautifiedString.replaceAll(REPLACEMENT_REGEX, REPLACEMENT);
        
    }

	/**
	 * Returns the {@code String} singular or plural label based on the value of the supplied numerical quantity.
	 * If {@code quant} equals exactly 1 the singular label is returned, otherwise the plural version is returned.
	 * 
	 * @param quant a numerical quantity
	 * @param nounSingle a {@code String} representing the singular label
	 * @param nounPlural a {@code String} representing the plural label
	 * @return the {@code String} singular or plural label based on the value of the supplied numerical quantity
	 */
	public static String plural(long quant, String nounSingle, String nounPlural) {
		// Only exactly 1 is singular; 0 and -1 both take the plural.
		String s = (quant == 1) ? nounSingle : nounPlural;
		return s;
	}

	/**
	 * Returns the {@code String} of the ordinal suffix appropriate to the given {@code n} (i.e. "st", "nd", "rd" or "th").
	 * @param n a {@code long} integer; its absolute value is used.
	 * @return the {@code String} of the ordinal suffix
	 */
	public static String ordinalSuffix(long n) {
		n = Math.abs(n);
		// Remainders 11 to 13 take "th" despite last digits of 1 to 3. So 11 gives "th", 21 "st",
		// 112 "th" and 123 "rd".
		long n2 = n % 100;
		int n1 = (int) (n % 10);
		String result = "th";
		boolean tennish = n2 >= 10 && n2 < 20;
		switch (n1) {
		case 1:
			if (!tennish) {
				result = "st";
			}
			break;
		case 2:
			if (!tennish) {
				result = "nd";
			}
			break;
		case 3:
			if (!tennish) {
				result = "rd";
			}
			break;
		}
		return result;
	}

	/**
	 * Strips all trailing control characters (i.e. characters below ASCII 32, such as CR and LF).
	 * @param s the source {@code String}.
	 * @return the stripped  {@code String}
	 */
	public static String stripCR(String s) {
		// Every trailing character below 32 is removed, tabs included. An empty or all-control
		// string becomes "".
		while (s.length() > 0 && s.charAt(s.length() - 1) < 32) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * <p>This method is a <b><i>relaxed</i></b> method for quoting the supplied {@code String}.
	 * If the argument {@code s} is {@code null} then it is treated as &quot;&quot; (i.e. the empty string).
	 * Any leading and trailing quote characters are first removed using {@link #unquote(String)},
	 * and then a single quote char is placed at the front and end of the {@code String}.</p>
	 * 
	 * @param s source {@code String}
	 * @return a strictly quoted {@code String}
	 * @see #unquote(String)
	 */
	public static String quote(String s) {
		String q = "\"";
		if (s == null) {
			s = "";
		}
		
		// Stripping first keeps quoting idempotent: a and an already quoted a both end up with one
		// pair of quotes. Quotes inside the text are left alone.
		s= unquote(s);
		
		s = q+s+q;
		return s;
	}
	
	   /**
     * <p>This method is a <b><i>relaxed</i>/<i>aggresive</i>/<i>lazy</i></b> method for removing all quote characters
     * from the front and end of the supplied {@code String}. A {@code null} argument yields the empty string.
     * No guarantees are made that there actually are quote characters at those {@code String}s.</p>
     * 
     * @param s source {@code String}
     * @return the unquoted {@code String}
     */
    public static String unquote(String s) {
      String q = "\"";
      if (s == null) {
          s = "";
      }
      
      // This removes any number of quotes at each end, so a string made only of quotes becomes "".
      while (s.startsWith(q)) {
          s=s.substring(1);
      }
      while (s.endsWith(q)) {
          s=s.substring(0, s.length()-1);
      }
      
      return s;
    }
    

	/**
	 * Tests the given {@code String} for whether it matches the given regular expression
	 * and returns an array of matched sub-groups.
	 * If there was no match to the regular expression, or the regular expression is invalid, will return {@code null}.
	 * If there were no sub-groups, then an array of length 1 is returned (containing the matched {@link String}).
	 *
	 * @param source a {@code String} to test
	 * @param regex the regular expression
	 * @return an array of Strings containing the matched sub-groups, or null
	 */
	public static String[] match(String source, String regex) {
		String[] result = null;
		
		if (source==null) {
		    return result;
		}
		
		int sourceLength = source.length();
		
		try {
			// DOTALL lets '.' cross line breaks, and matches() requires the whole source to match,
			// not just a prefix. An invalid regex throws PatternSyntaxException, a subclass of
			// IllegalArgumentException; it is swallowed, so the caller gets null.
			Pattern p = Pattern.compile(regex, Pattern.DOTALL);
			Matcher m = p.matcher(source); // get a matcher object
			if (m.matches()) {
				// Index 0 holds the whole match, so a pattern with two groups gives length 3.
				// Groups that took no part in the match are null.
				int groupCount = m.groupCount() + 1;
				result = new String[groupCount];
				for (int i = 0; i < groupCount; i++) {
					String matchStick = m.group(i);
					int matchStickLength = matchStick != null ? matchStick.length() : 0;
					if (matchStick != null && matchStickLength < sourceLength / 3) {
						matchStick = new String(matchStick);
					}
					result[i] = matchStick;
				}
			}
		} catch (IllegalArgumentException ex) {
		}
		return result;
	}

	/**
	 * Tests the given {@code String} for whether it matches the given regular expression
	 * and returns the first matched sub-group.
	 * If there was no match to the regular expression, or there were no sub-groups, will return {@code null}.
	 * 
	 * @param source a {@code String} to test
	 * @param regex the regulare expression
	 * @return the first matched sub-group, or null
	 */
	public static String matchFirst(String  source, String regex) {
		String result = null;
		String[] s = match(source, regex);
		if (s != null && s.length>=2) {
			result = s[1];
		}
		return result;
	}

	/**
	 * Replaces every occurrence of the given regular expression in the given {@code String}, substituting
	 * "$n" references in the replacement with the corresponding captured groups of the regular expression.
	 * 
	 * @param source a {@code String} to test
	 * @return resulting string
	 */
	public static String replaceAll(String source, String regex, String replacementWithGroups) {
		String result = "";
		while (true) {
			// Each pass splits the rest of source into the text before the leftmost match (group
			// 1), the caller's own groups, and everything after the match (the last group). The
			// regex must consume at least one character; otherwise the remainder never shrinks and
			// the loop does not end.
			String[] matches = match(source, "^(.*?)"+regex+"(.*)$");
			if (matches==null) {
				result += source;
				break;
			}
			
			// This is the index of the caller's last group. Caller group n sits at index n+1
			// because group 1 holds the prefix, so "$0" and numbers past the caller's groups stay
			// in the output as written. For example, replaceAll("a1b2", "([0-9])", "<$1>") gives
			// "a<1>b<2>".
			int theirLastPart = matches.length-2;
			Matcher ref = Pattern.compile("\\$([0-9]{1,9})(?![0-9])").matcher(replacementWithGroups);
			StringBuffer thisReplacement = new StringBuffer();
			while (ref.find()) {
				int i = Integer.parseInt(ref.group(1)) + 1;
				String rhs = (i >= 2 && i <= theirLastPart) ? Utilities.nonNull(matches[i]) : ref.group();
				// quoteReplacement keeps any '$' or '\' in the captured text literal, so it is not
				// read as a further group reference.
				ref.appendReplacement(thisReplacement, Matcher.quoteReplacement(rhs));
			}
			ref.appendTail(thisReplacement);
			result += matches[1]+thisReplacement;
			// The loop continues with the text after this match. Once no further match exists,
			// that text is appended unchanged.
			source = matches[theirLastPart+1];
		}
		
		return result;
	}

	/**
	 * Transforms a {@code String} into a boring form, suitable for development as the root of a technical label (i.e. identifier).
	 * <p>The algorithm is as follows (in the given order):
	 * <ul>
	 * <li> everything is converted to lower case letters
	 * <li> all spaces (not tab or CR etc.) are changed to underscores
	 * <li> then all $'s are changed to "_dollar_" if {@code precise}, otherwise removed
	 * <li> then all characters that do not satisfy the regular expression match "[a-zA-Z0-9_]", i.e. anything other than letters, numbers or underscores,
	 * are changed to "_x_" if {@code precise}, otherwise removed
	 * <li> then, if the result does not start with a letter, an "x" is prepended.
	 * </ul>
	 * The result is then returned.
	 * </p>
	 * 
	 * @param excitingString the input {@code String}; {@code null} is treated as the empty string
	 * @param precise whether disallowed characters are replaced by markers rather than removed
	 * @return a lowercase, underscores-ridden version of the input string.
	 * @see #boringString(String)
	 */
	public static String boringString(String excitingString, boolean precise) {
		// Order matters here. Spaces become '_' before the catch-all step, so they are not turned
		// into "_x_". '$' is handled before the catch-all so it gets "_dollar_". For example,
		// precise "A b$" gives "a_b_dollar_".
		String[] replacementTriplets = {
			// find		if precise,		if not precise
			" ",		"_",			"_",
			"\\$",		"_dollar_",		"",	
			"[^a-zA-Z0-9_]", "_x_",		"",	
		};
		
		String boringString = excitingString!=null ? excitingString : "";
		boringString = boringString.toLowerCase();
		
		for (int i=0; i<replacementTriplets.length; i+=3) {
			String regex = replacementTriplets[i];
			String becomes = replacementTriplets[i + (precise ? 1 : 2)];
			boringString = boringString.replaceAll(regex, becomes);
		}

		char firstChar = boringString.length()>0 ? boringString.charAt(0) : 0;
		// This also covers an empty result, where firstChar is 0. So "" gives "x", and "9 lives!"
		// gives "x9_lives".
		if ( firstChar<'a' || firstChar>'z' ) {
		    boringString = "x" + boringString;
		}
		
		return boringString;
	}

	/**
	 * Transforms a {@code String} into a boring form, suitable for development as the root of a technical label (i.e. identifier).
	 * Equivalent to {@link #boringString(String, boolean)} with {@code precise} set to {@code false}, i.e. dollar signs and
	 * other disallowed characters are removed.
	 * 
	 * @param excitingString the input {@code String}; {@code null} is treated as the empty string
	 * @return a lowercase, underscores-ridden version of the input string.
	 * @see #boringString(String, boolean)
	 */
	public static String boringString(String excitingString) {
		String result = boringString(excitingString, false);
		return result;
	}

	/**
	 * Returns a {@code String} that results from joining all member representations within the given collection to each other with the given joiner separating them.
	 * The existence of eccentric {@code null}s is handled gracefully. The collection members are simply {@code String}s.
	 * 
	 * @param joiner a joiner {@code String} which is added in between each output base element
	 * @param bits the entire collection of collection members to join
	 * @return the resulting {@code String}
	 */
	public static String join(Collection<String> bits, String joiner) {
	    // Here the collection comes first and the joiner last, as in the array form. The Object
	    // forms take the joiner first.
	    String[] bitsA = bits!=null ? bits.toArray(new String[0]) : null;
	    return join(bitsA, joiner);
	}
	
	/**
	 * Returns a {@code String} that results from joining all member representations within the given array of bits to each other with the given joiner separating them.
	 * The existence of eccentric {@code null}s is handled gracefully. The collection members may be anything (represented by their method {@link #toString()}).
	 * 
	 * @param joiner a joiner String which is added in between each output base element
	 * @param bits the entire collection of collection members to join
	 * @return the resulting String
	 */
	public static String join(String joiner, Object... bits) {
        Collection<String> sBits = new ArrayList<String>();  
        for (Object bit : bits) {
            // Null members become "" here, unlike the Collection<Object> form, which turns them
            // into "null".
            String s = bit!=null ? bit.toString() : "";
            sBits.add(s);
        }
        return join(sBits, joiner);
	}
	
    /**
     * Returns a {@code String} that results from joining all member representations within the given collection to each other with the given joiner separating them.
     * The collection members may be anything (represented by their method {@link #toString()}); {@code null} members become "null".
     * 
     * @param joiner a joiner {@code String} which is added in between each output base element
     * @param bits the entire collection of collection members to join
     * @return the resulting {@code String}
     */
    public static String join(String joiner, Collection<Object> bits) {
        Collection<String> sBits = new ArrayList<String>();  
        for (Object bit : bits) {
            sBits.add(""+bit);
        }
        return join(sBits, joiner);
    }

	/**
	 * Returns a {@code String} that results from joining all member representations within the given array of bits to each other with the given joiner separating them.
	 * The existence of eccentric {@code null}s is handled gracefully.
	 * 
	 * @param joiner a joiner String which is added in between each output base element
	 * @param bits the entire array of members to join
	 * @return the resulting String
	 */
	public static String join(String[] bits, String joiner) {
		// A null array gives null rather than "". Null members appear as "", and a null joiner as
		// "".
		if (bits==null) 
			return null;
		
		if (joiner==null) {
		    joiner="";
		}
		
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (String bit : bits) {
			if (bit == null) {
				bit = "";
			}
			if (first) {
				first = false;
			} else {
				result.append(joiner);
			}
			result.append(bit);
		}
		return result.toString();
	}

	/**
	 * Populates the template {@code String} with values from the supplied {@code AltNode} translations.
	 * More specifically, each child translation {@code bit} in turn finds the substring {@code '--'+bit's key+'--'} which it
	 * replaces with the equivalent translation value.
	 * 
	 * @param sourceTemplateString the template {@code String} to populate
	 * @param translations {@code AltNode} containing the translations
	 * @return the populated {@code String}
	 */
	public static String populateTemplate(String sourceTemplateString, AltNode translations) {
		int childCount = translations.getChildCount();
		String workString = sourceTemplateString;
		for(int i=0;i<childCount;i++) {
			AltNode child = translations.getChild(i);
			String sWas = child.getKey();
			String sWillBe = child.getValue();
			sWas = "--"+sWas+"--";
			// Replacements run in child order on the text built so far, so a value containing a
			// later child's "--key--" marker is replaced too. Every occurrence is replaced
			// literally, not as a regex.
			workString = workString.replace(sWas, sWillBe);
		}
		return workString;
	}

	/**
   * Returns {@code String} output that is the supplied {@code String} concatenated to itself in a
   * number of contiguities indicated by the input argument {@code n}.
   * If n is zero or less, or {@code s} is {@code null}, the output will be the empty string.
   * 
   * @param n the number of times to concatenate the given {@code String}
   * @param s the {@code String} to concatenate successively
   * @return the aggregating {@code String}
   */
	public static String repeat(int n, String s) {
		String result= "";
		if (s!=null) {
			for(int i=0; i<n; i++) {
				result+=s;
			}
		}
		return result;
	}

	/**
	 * Decides whether or not a given {@code String} is null or empty.
	 * 
	 * @param s the given {@code String} to test.
	 * @return {@code boolean} true if and only if the given {@code String} is blank.
	 */
	public static boolean isBlank(String s) {
		// Whitespace-only text does not count as blank.
		boolean result = s==null || s.length()==0;
		return result;
	}

	/**
	 * Synonym for {@link #aintBlank(String)}
	 */
    public static boolean isNotBlank(String s) {
        return aintBlank(s);
    }
	/**
	 * Complement of the method {@link #isBlank(String)}.
	 * 
	 * @param s the given {@code String} to test.
	 * @return {@code boolean} true if and only if the given {@code String} is not blank.
	 */
	public static boolean aintBlank(String s) {
		boolean result = !isBlank(s);
		return result;
	}
	
	/**
	 * Returns boolean that states whether the two input {@code String}s are equal.
	 * This method handles having both or either the input {@code String}s being null.
	 * 
	 * @param left
	 *            left input {@code String} in the compare
	 * @param right
	 *            right input {@code String} in the compare
	 * @return true if the two inputs are equal, otherwise false.
	 */
	public static boolean equals(String left, String right) {
		// The reference check comes first and covers two nulls.
		boolean result = left==right;
		if (!result)  {
		    result = left != null && right != null && left.equals(right);
		}
		return result;
	}

    
    /** Compares two {@code String}s lexocographically; returns -1, 0 or +1
     * as the left {@code String} is less than, equal to, or greater than the
     * right one. This method handles having both or either the input {@code String}s being null;
     * a {@code null} sorts after any non-null {@code String}.
     * @param left
     *            left input {@code String} in the compare
     * @param right
     *            right input {@code String} in the compare
     * @return -1, 0, +1 as described.
     * @see String#compareTo(String)
     */
	public static int compare(String left, String right) {
		int result = 0;
		if (left==null && right==null) {
		    // both null: equal
		}
		else if (left==null) {
		    result = 1;
		}
		else if (right==null) {
		    result = -1;
		}
		else {
		    int cc = left.compareTo(right);
		    if (cc<0) {
		        result = -1;
		    }
		    else if (cc>0) {
		        result = 1;
		    }
		}
		
		return result;
	}


	/**
	 * Returns a formatted date-and-time {@code String} for the current time.
	 * 
	 * @return a formatted date-and-time {@code String}
	 * @see #dateTime(long)
	 */
	public static String dateTime() {
		Date d = new Date();
		String dt = fmt(d);
		return dt;
	}

	/**
	 * Returns a formatted date-and-time {@code String} for the time represented by the given long epoch-millisecond parameter.
	 * 
	 * @param dateTime
	 *            long epoch-millisecond time
	 * @return a formatted date-and-time {@code String}
	 * @see #dateTime()
	 */
	public static String dateTime(long dateTime) {
		Date d = new Date(dateTime);
		String dt = fmt(d);
		return dt;
	}

	private static String fmt(Date d) {
		// A new SimpleDateFormat is made per call, because instances are not thread-safe and these
		// methods are static. The format gives a dot-separated year, month and day followed by a
		// 24-hour time, in the default time zone.
		DateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
		String dt = df.format(d);
		return dt;
	}
	
	/**
	 * Inserts dynamically determined spaces into a string, in an attempt to make a camel cased string into a
	 * human readable one.  Boundary (change in upper/lowercaseness) and digit spaces are inserted.
	 * The first character is forced to uppercase, but subsequent characters are le as is, unless they follow a digit in which case they are
	 * forced to uppercase also.
	 * @param string the raw string.
	 * @return the purified {@code String}.
	 */
	public static String camelCaseToWords(String string) {
		StringBuilder builder = new StringBuilder();
		char lastch = 0;
		int length = string.length();
		for (int i = 0; i < length; i++) {
			char ch = string.charAt(i);
			char nextch = i < (length - 1) ? string.charAt(i + 1) : 0;

			if (i == 0) {
			    ch = Character.toUpperCase(ch);
			} else if (Character.isUpperCase(ch) && (!Character.isUpperCase(lastch) || Character.isLowerCase(nextch))) {
				builder.append(" ");
			} else if (Character.isDigit(lastch) && !Character.isDigit(ch)) {
                builder.append(" ");
			} else if (!Character.isDigit(lastch) && Character.isDigit(ch)) {
                builder.append(" ");
			}
            // lastch holds the character as emitted, so only a letter directly after a digit is
            // raised.
            if ( Character.isDigit(lastch) ) // characters following a digit become upper case
                ch = Character.toUpperCase(ch);

			builder.append(ch);
			lastch = ch;
		}
		return builder.toString();
	}
	
	/**Returns true if 'String field' contains, case-insensitively, every non-blank filter.
	 * A {@code null} field never matches; a {@code null} filter array always matches.
	 * 
	 * @param field the text to search
	 * @param filters the substrings that must all be present
	 * @return whether the field matches all filters
	 */
    public static boolean matchAgainstFilter(String field, String... filters) {
        
        if (field == null) {
            return false;
        }
        if ( filters== null ) {
            return true;
        }
        field = field.toLowerCase();
        boolean result = true;
        for (String filter : filters) {
            boolean matchedFilter = true;
            // Blank filters count as matched, so an empty or all-blank filter list accepts any
            // non-null field.
            if ( aintBlank(filter) ) {
                filter = filter.toLowerCase();
                matchedFilter = field.contains(filter);
            }
            
            result &= matchedFilter;
            
        }
        return result;
    }

}
