package com.torrazo.embeddedsw.bsp.generator;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

/**
 * This is an immutable wrapper for a Boolean used only to emit defines. addConversions registers
 * it with a Converter for round trips to and from String.
 */
public class BooleanDefineOnly {
	private final Boolean value;

	public BooleanDefineOnly( Boolean b ) {
		this.value = b;
	}

	/**
	 * Get this object's value as a Boolean.
	 * 
	 * @return The Boolean number represented by this object. A
	 * BooleanDefineOnly object will hold an BooleanDefineOnly number but these
	 * objects will be used solely for defines and no operations performed on
	 * them.
	 */
	public Boolean getNumber() {
		return this.value;
	}

	@Override
	public boolean equals( Object o ) {
		if( !( o instanceof BooleanDefineOnly ) ) {
			return false;
		}
		BooleanDefineOnly ref = (BooleanDefineOnly)o;
		// Equality follows the wrapped value, and two wrappers holding null are equal.
		return this.value == null ? ref.value == null : this.value.equals( ref.value );
	}

	@Override
	public int hashCode() {
		/*
		 * Since this is immutable, can just return the hashCode of the
		 * Boolean we're storing.
		 */
		return this.value.hashCode();
	}

    @Override
    public String toString()
    {
    	return this.value.toString();
    }

	public static final class BooleanDefineOnlyToString extends Conversion {
		public BooleanDefineOnlyToString() {
		}

		public Class< ? > getFrom() {
			return BooleanDefineOnly.class;
		}

		public Class< ? > getTo() {
			return String.class;
		}

		/**
		 * Convert this to a string representation.
		 */
		@Override
		public String convert( Object x ) {
			// This delegates to toString, which prints the wrapped Boolean as true or false.
			return x.toString();
		}
	}

	public static class StringToBooleanDefineOnly extends Conversion {
		public Class< ? > getFrom() {
			return String.class;
		}

		public Class< ? > getTo() {
			return BooleanDefineOnly.class;
		}

		@Override
		public BooleanDefineOnly convert( Object x ) {
			// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
			// including null, gives false.
			return new BooleanDefineOnly( Boolean.parseBoolean( (String)x ) );
		}
	}

	/**
	 * Both directions are registered so the converter can map to and from String.
	 */
	public static void addConversions( Converter c ) {
		c.addConversion( BooleanDefineOnlyToString.class );
		c.addConversion( StringToBooleanDefineOnly.class );
	}
}
