/*
 * Wraps one name/value assignment taken from an AssignmentReport so it can be mapped to XML
 * through its annotated public fields. Building it through create ensures that neither field ends
 * up null.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.sopcreport.AssignmentReport;

import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcAssignment {

	@XMLItemDescription("The assignment name")
	@XMLElementName("name")
	public String name;

	@XMLItemDescription("The assignment value")
	@XMLElementName("value")
	public String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Copies the report's name and value through init, which turns a null on either side into an
	 * empty string.
	 */
	public static SopcAssignment create(final AssignmentReport ar)
	{
		final SopcAssignment s = new SopcAssignment();
		s.init(ar.getName(), ar.getValue());

		return s;
	}

	private void init(String reportName, String reportValue)
	{
		// Don't allow null ever
		this.name = (reportName==null?"":reportName);
		this.value = (reportValue==null?"":reportValue);
	}

}
