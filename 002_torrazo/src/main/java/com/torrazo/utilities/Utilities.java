package com.torrazo.utilities;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>Utilities</code> class does not provide any basic functionality
 * itself, but is useful for generic support and utility methods.
 * 
 */
public class Utilities {

	private Utilities() {
	}
	
	public static final int BYTES_PER_WORD = 4;

	/**
	 * Pause for a specified period of time. No exceptions are thrown. Useful for throwing lines in for loops. 
	 * @param ms - time to sleep in milliseconds
	 */
	public static void sleep(long ms) {
		try {
			// An interrupt ends the sleep early and is swallowed. The thread's interrupt status is
			// left cleared, so callers cannot detect it.
			Thread.sleep(ms);
		} catch (InterruptedException ie) {
		}
	}
	
	/*
	 * Implemented by com.torrazo.utilities.AltString.stringToLong(String)
	 */
	@Deprecated
	public static long parseLong(String value) {
		return AltString.stringToLong(value);
	}
	
	/**
	 * Write contents to given fileName.  Only write file if file contents
	 * would change.
	 * @param fileName Name of file to write contents to.
	 * @param newFileContents Contents of file to write. 
	 * @deprecated Use AltFile.
	 * @see AltFile
	 */
	@Deprecated
	public static void writeFileIfChanged(String fileName, String newFileContents) throws IOException {
		AltFile.writeFileX(fileName, newFileContents);
	}

	
	/**
	 * Return the ceiling of log2(x), or -1 if x is not positive.
	 * @param x
	 * @return ceiling of log2(x), or -1
	 */
	public static long log2Ceil(long x) {
		if (x <= 0) {
			return -1;
		}

		// Decrementing first makes exact powers of two land on their own exponent: 8 becomes 7,
		// which halves to zero in 3 steps, so log2Ceil(8) = 3, while 5 becomes 4 and also gives 3.
		// An input of 1 becomes 0 and gives 0.
		x--;
		long result = 0;
		while (x > 0) {
			x /= 2;
			result++;
		}

		return result;
	}

	/**
	 * Return the ceiling of log2(x), or -1 if x is not positive.
	 * @param x
	 * @return ceiling of log2(x), or -1
	 */
	public static long log2Ceil(BigInteger x) {
		if (x.compareTo(BigInteger.ZERO) <= 0) {
			return -1;
		}

		// The bit length of x - 1 equals the ceiling of log2(x): for x = 8, 7 needs 3 bits; for x
		// = 1, 0 needs 0 bits.
		return x.subtract(BigInteger.ONE).bitLength();
	}
	
	/**
	 * Takes a base address and span (inputs). Returns a pair of numbers:
	 * the power-of-2 (ceiling) range that contains the input range and is
	 * aligned on a power-of-2 boundary. In some cases, this range is twice
	 * the minimum size needed -- when the input range does not fit in the
	 * aligned range of the minimum size.
	 */
	public static long[] addressRangeCeil(long base, long span) {
		// Worked example: base = 6, span = 4 gives spanPrime = 4 and basePrime = 4. Since 6 + 4 >
		// 8, the size doubles to 8 and the base realigns to 0, giving {0, 8}.
		long spanPrime = 1L << log2Ceil(span);
		// Integer division truncates toward zero, so for a negative base basePrime can lie above
		// base; the first test below covers that case.
		long basePrime = (base / spanPrime) * spanPrime;

		if (   (base               < basePrime)
			|| (base + span        > basePrime + spanPrime))
		{
			// The range is widened at most once, and then realigned to the doubled size.
			spanPrime <<= 1;
			basePrime = (base / spanPrime) * spanPrime;
		} 
		
		long[] result = {basePrime, spanPrime};
		return result;
	}


	/**
	 * Return the digits needed to represent x in the provided base, inclusive.
	 * The sign of x is ignored.
	 * 
	 * <pre>
	 * digitsNeeded(19, 10) = 2
	 * digitsNeeded(95, 2)  = 7
	 * digitsNeeded(95, 8)  = 3
	 * digitsNeeded(95, 16) = 2
	 * </pre>
	 */
	public static int digitsNeeded(long x, int radix) {
		if (x < 0) {
			x = -x;
		}

		int result = 1;
		// Radix must be at least 2; with radix 1 and x >= 1 the division never shrinks x. Zero
		// gives 1. Example: 95 in base 16 passes once (95 becomes 5), giving 2.
		while (x >= radix) {
			result++;
			x /= radix;
		}
		return result;
	}

	/**
	 * Return the digits needed to represent x in the provided base, inclusive.
	 * The sign of x is ignored.
	 * 
	 * <pre>
	 * digitsNeeded(19, 10) = 2
	 * digitsNeeded(95, 2)  = 7
	 * digitsNeeded(95, 8)  = 3
	 * digitsNeeded(95, 16) = 2
	 * </pre>
	 */
	public static int digitsNeeded(BigInteger x, int radix) {
		BigInteger bigRadix = BigInteger.valueOf(radix);

		if (BigInteger.ZERO.compareTo(x) > 0) {
			x = x.negate();
		}

		int result = 1;
		while (x.compareTo(bigRadix) >= 0) {
			result++;
			x = x.divide(bigRadix);
		}

		return result;
	}
	
	/**
	 * Simplify a maybe-numeric string s with optional offsets. The offset is
	 * consolidated with the returned integer/string. E.g,
	 * <pre>
	 * simplify("4", 0)    = "4"
	 * simplify("4", 2)    = "6"
	 * simplify("4+2", 1)  = "7"
	 * simplify("4-2", 1)  = "3"
	 * simplify("0-1", 1)  = "0"
	 * simplify("0-1", -1) = "-2"
	 * simplify("foo", 0)   = "foo"
	 * simplify("foo", 2)   = "foo+2"
	 * simplify("foo+2", 1) = "foo+3"
	 * simplify("foo-2", 1) = "foo-1"
	 * simplify("foo-2", -1) = "foo-3"
	 * </pre>
	 * 
	 * @param value - a maybe numeric string, possibly with trailing + or - delta
	 * 			  parts.
	 * @param delta - a delta to add to value, possibly 0
	 * @return an int as a string, if value is integer + optional +-delta; otherwise
	 *         a non-numeric string, possibly with the delta appended back to
	 *         the string.
	 */
	public static String simplify(String value, int delta) {
		//
		// match a "(arg)+(number)" or "(arg)-(number)",
		// extract the signed number in the second group
		//
		Pattern plusMinusOne = Pattern.compile("(.+?)\\s*([\\-+]\\d+)\\s*$");
		
		// Peels trailing signed numbers off the right end one at a time, summing them into delta.
		// "foo+2" with delta 1 leaves "foo" and delta 3. The lazy first group needs at least one
		// character, so a lone "-5" is left whole for the integer test below.
		while (true) {
			Matcher m = plusMinusOne.matcher(value);
			if (!m.matches()) {
				break;
			}
			String g2 = m.group(2);
			// The leading plus is dropped so that only digits and an optional minus reach
			// stringToInt.
			g2 = g2.replaceFirst("^\\+", "");
			int d = AltString.stringToInt(g2);
			delta += d;
			value = m.group(1);
		}

		if (AltString.stringIsInt(value)) {
			int d = AltString.stringToInt(value);
			delta += d;
			return Integer.toString(delta);
		} else if (delta != 0) {
			// %+d always writes a sign, so delta 2 appends "+2" and delta -3 appends "-3".
			value = String.format("%s%+d", value, delta);
		}
		return value;
	}
	
    //
    // OS Stuff
    //
    public static final String OS_WIN32  = "win32";
    public static final String OS_LINUX  = "linux";
    public static final String OS_HP     = "hp";
    public static final String OS_SOLARIS= "solaris";

    public static String getShortOS() {
        String osName = System.getProperty("os.name").toLowerCase();
        osName = nonNull(osName);
        String os = null;

        // get OS name
              if (osName.startsWith("windows")) os = OS_WIN32;
        else if (osName.startsWith("linux"  )) os = OS_LINUX;
        else if (osName.startsWith("sun"    )) os = OS_SOLARIS;
        else if (osName.startsWith("hp"     )) os = OS_HP;
        
        // Null for any OS name that matches none of the four prefixes.
        return os;
    }	
    
    /**
     * Return the enum constant of the specified enum type with the
     * specified name.  If the name does not match exactly an identifier
     * used to declare an enum constant in this type, we try to match
     * apart from case, hyphenation, underscores, spaces and line breaks.
     * ("BlueWidget" might match "BLUEWIDGET").  For example, it matches
     * BLUEWIDGET with "BlueWIDget", "BLUE-Wid-GeT", "blue WIDGET",
     * "BlUeWiDgEt-", "-_-BlueWidget_-_-", and "Blue Wid-Get".
     * 
     * @param type the <tt>Class</tt> object of the enum type from which
     *      to return a constant
     * @param s the name of the constant to return
     * @return the enum constant of the specified enum type with the
     *      specified name, or null if <tt>type</tt> or <tt>s</tt> is null
     *      or no constant matches
     */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String s) {
        if (type == null || s == null) {
            return null;
        }
        
    	T result = null;
    	try{
            // An exact match is tried first; the squished comparison runs only when it fails.
            result =  Enum.valueOf(type, s);
        } catch (IllegalArgumentException e) {
        	
        	// The string we're looking for does not match any of the elements
        	// of the enum exactly, so compare squished names instead:
        	// lowercase:         [BlueWIDget]  --> [bluewidget]
        	// remove underscore: [BLUE_WIDGET] --> [bluewidget]
	        s = squish(s);
	        // Constants are scanned in declaration order, so if two constants squish to the same
	        // text, the first declared one wins.
	        for (T v : type.getEnumConstants()) {
	        	String vS = squish(v.name());
	        	if (s.equals(vS)) {
	        		result = v;
	        		break;
	        	}
	        }
        	
        }

        return result;
    }
    
    /**
     * Maps a constant of one enum type onto the constant with the matching name in another; a null
     * e yields null.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> type, Enum<?> e) {
    	String eS = null;
    	if (e != null) {
    		eS = e.name();
    	}
		T result = valueOf(type, eS);
		return result;
    }
    
    /**
     * Reduce this string to fill the following criteria:
     * <ol>
     *   <li> Lowercase.
     *   <li> Underscores removed. [BLUE_WIDGET] --> [bluewidget]
     *   <li> Hyphens removed: [blue-wid-get] --> [bluewidget]
     *   <li> Spaces and line breaks removed:  [bluewidget ]    --> [bluewidget]
     * </ol>
     * @return SquishedNameCaseInsensitive
     */
    static public String squish(String s) {
    	// Only hyphens, underscores, spaces, CR and LF are removed; tabs stay. toLowerCase() uses
    	// the default locale.
    	return s.replaceAll("[-_ \\n\\r]+", "").toLowerCase();
    }
    
    
    /**
     * Return an empty collection if c is null.
     * @param c - the collection to return (or null).
     * @return an empty collection if c is null.
     */
    static public <T> Collection<T> nonNull(Collection<T> c) {
		if (c != null) {
			return c;
		}
		// The non-null argument is returned as is, not copied; the empty fallback is immutable, so
		// callers must not add to it.
		return Collections.emptyList();
    }
    
    /**
     * Return an empty list if c is null.
     * @param c - the list to return (or null).
     * @return an empty List if c is null.
     */
    static public <T> List<T> nonNull(List<T> c) {
		if (c != null) {
			return c;
		}
		return Collections.emptyList();
    }
    
    /**
     * Return an empty set if c is null.
     * @param c - the set to return (or null).
     * @return an empty Set if c is null.
     */
    static public <T> Set<T> nonNull(Set<T> c) {
		if (c != null) {
			return c;
		}
		return Collections.emptySet();
    }
    
    /**
     * Return an empty map if c is null.
     * @param c - the map to return (or null).
     * @return an empty Map if c is null.
     */
    static public <K, V> Map<K, V> nonNull(Map<K, V> c) {
		if (c != null) {
			return c;
		}
		return Collections.emptyMap();
    }

    /**
     * Return an empty string if s is null.
     * @param s - the string to return (or null).
     * @return an empty string if s is null.
     */
    static public String nonNull(String s) {
		if (s == null) {
			s = "";
		}
		return s;
    }
    
    /**
     * Return <code>null</code> if object is null, object.name() if object is
     * an enum, and otherwise figure out the result of calling the 
     * 'getName()' method via reflection, and if that comes back <code>null</code>,
     * return <code>null</code>.
     * @param object - null or an object with a getName() method or function.
     * @return null or the result of calling getName().
     */
    static public String getName(Object object) {
		if (object == null) {return null;}
		
		String result = null;
		if (object instanceof Enum) {
			Enum<?> objectE = (Enum<?>)object;
			result = objectE.name();
		} else {
			try{
				@SuppressWarnings("rawtypes")
				Class objectClass = object.getClass();
				@SuppressWarnings("unchecked")
				Method m = objectClass.getMethod("getName");
				Object oResult = m.invoke(object);
				if (oResult != null) {
					// Concatenation turns a non-String result into its toString() text.
					result = "" + oResult;
				}
			} catch (Throwable t) {
				result = null;
			}
		}
    	
    	return result;
    }
    
	public static String joinNames(String front, String joiner, String back, Object ... themA) {
		return joinNames(front, joiner, back, Arrays.asList(themA));
	}
	
	/*
	 * From the objects given as them, join their names using the front/joiner/back tokens.
	 * The names of the objects are retrieved using Utilities.getName.
	 */
	public static String joinNames(String front, String joiner, String back, Iterable<?> them) {
		List<String> names = new ArrayList<String>();
		for (Object x : them) {
			String name = Utilities.getName(x);
			// Objects without a name still add a null entry, so the joined output keeps one slot
			// per object.
			names.add(name);
		}
		String result = Utilities.nonNull(front) + AltString.join(names, joiner) + Utilities.nonNull(back);
		return result;
	}
	
	/**
	 * Return a reference to an object that can be set (after inititialization) or cleared.
	 * This can be done in one line, saving space. Mutable does not provide any data
	 * synchronization.
	 */
	public static class Mutable<T> {

		/**
		 * hold a current value.
		 */
		T value;

		/**
		 * Create a Mutable holding the given value.
		 * <pre>
		 * Mutable<Double> A = Mutable.create(1.);
		 * if (A.get() >= 1.) {
		 *     A.set(A.get()+1.);
		 * }
		 * </pre>
		 * @param value - initial value to save for this object.
		 */
		static public <X> Mutable<X> create(X value) {
			Mutable<X> result = new Mutable<X>();
			result.value = value;
			return result;
		}

		/**
		 * Return the current value.
		 * <pre>
		 * Mutable<Double> A = Mutable.create(1.);
		 * if (A.get() >= 1.) {
		 *     A.set(A.get()+1.);
		 * }
		 * </pre>
		 * @return the current value.
		 */
		public T get() {
			return this.value;
		}

		/** Set the current value
		 */
		public void set(T value) {
			this.value = value;
		}
	}
	
	/**
	 * Return true if today is before the given date (month is 1-based).
	 */
	public static boolean isBefore(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		int nowYear  = c.get(Calendar.YEAR);
		int nowMonth = c.get(Calendar.MONTH)+1;
		int nowDay   = c.get(Calendar.DATE);
		
		// Fields come from the default time zone. An equal date returns false, so the given day
		// itself counts as not before.
		if (nowYear == year) {
			if (nowMonth == month) {
				return nowDay < day;
			} else {
				return nowMonth < month;
			}
		} else {
			return nowYear < year;
		}
		
	}
	
	/**
	 * Make an array quicker in the construction of data.
	 * These two statements are equivalent.
	 * <pre>
	 * StringOrNumber[] args1 = new StringOrNumber[] {"", "surgeon", "/y/c_y_trim.wav"};
	 * StringOrNumber[] args2 = Utilities.array("", "surgeon", "/y/c_y_trim.wav");
	 * </pre>
	 */
	static public <T> T[] array(T ... elements) {
		// Returns the varargs array itself; if a caller passes an existing array, both share it.
		return elements;
	}

	/**
	 * Make a list quicker in the construction of data.
	 * These two statements are equivalent.
	 * <pre>
	 *  {Rm512_1r1, Rm512_1r2, Rm512_4r2, Rm512_8r2}
	 *  list(Rm512_1r1, Rm512_1r2, Rm512_4r2, Rm512_8r2)
	 * </pre>
	 */
	static public <T> List<T> list(T ... objs) {
		// A new mutable ArrayList on every call. A null array argument gives an empty list.
		List<T> result = new ArrayList<T>();
		if (objs != null) {
			result.addAll(Arrays.asList(objs));
		}
		return result;
	}

}
