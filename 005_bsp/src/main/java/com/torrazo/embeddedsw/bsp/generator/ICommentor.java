/*
 * Contract for producing comment lines in one output syntax; header generation uses it.
 */
package com.torrazo.embeddedsw.bsp.generator;

public interface ICommentor
{
	String startMultiLine();

	String endMultiLine();

	String addToMultiLine(String line);

	String emptyMultiLine();

	String addSingleLine(String line);
}
