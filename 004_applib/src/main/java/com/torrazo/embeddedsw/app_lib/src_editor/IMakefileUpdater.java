package com.torrazo.embeddedsw.app_lib.src_editor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

/**
 * Edits are held in memory until writeMakefileIfUpdated, which reports whether anything was
 * written.
 */
public interface IMakefileUpdater
{
	// Returns the variables and their values in a java class
	public abstract Map<String, List<String>> getVariableListing();

	// return the values for a list of variables
	public abstract Map<String, List<String>> get(List<String> variables);

	// return the values for a variable
	public abstract List<String> get(String string);

	// sets the values for the variables
	public abstract void set(Map<String, List<String>> variables);

	// sets the values for a variable
	public abstract void set(String variable, List<String> values);

	// adds values for the variables
	public abstract void add(Map<String, List<String>> variables);

	// removes values form the variable
	public abstract void remove(Map<String, List<String>> variables);

	// obtain the content of the managed section
	public abstract String getManagedSection() throws BadLocationException;

	// returns the original content of the managed section (not the updated version)
	public abstract String getOriginalManagedSection();

	// sets the content of the managed section
	public abstract void setManagedSection(String sourceManagedSection) throws BadLocationException;

	// writes the content of the makefile if it has been updated
	public abstract boolean writeMakefileIfUpdated() throws IOException;

}
