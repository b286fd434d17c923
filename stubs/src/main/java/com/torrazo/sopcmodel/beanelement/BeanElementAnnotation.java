/* Stand-in for the maker's bean-element library: annotations a bean element puts on its methods. */
package com.torrazo.sopcmodel.beanelement;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class BeanElementAnnotation
{
	private BeanElementAnnotation()
	{
	}

	/** Marks a getter that is not a parameter of the element. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface NotAParameter
	{
	}
}
