package com.torrazo.embeddedsw.bsp.generator;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

/**
 * Generators also listen for property changes and compare with one another, so they can be sorted.
 */
public interface IGenerator extends PropertyChangeListener, Comparable<IGenerator>
{
	void importPhase() throws IOException;

	/**
	 * Declared to throw any Exception, so callers must handle failures of every kind.
	 */
	void exportPhase(String generatedOutputDir) throws Exception;

	Set<String> getOperatingSystemNames();

	void setBsp(IBsp bsp);

	Collection<String> getExportFiles();

	/**
	 * Writes the contents to the file at pathname.
	 */
	void writeContentsToFile(String pathname, String contents) throws IOException;

	String getName();

	void setName(String newName);

	boolean validate(IMessageLogger logger);

	/**
	 * Remove a change listener
	 */
	void removeChangeListener(PropertyChangeListener listener);

	/**
	 * Add a change listener
	 */
	void addChangeListener(PropertyChangeListener listener);

	/**
	 * Set whether a particular file should be ignored if found in the software source
	 */
	void setIgnoredFile(String fileType, Boolean ignore);

	/**
	 * Check if a particular file is to be ignored
	 *
	 * @return true if the file should be ignored
	 */
	boolean isIgnoredFile(String fileName);

	/**
	 * @return a set of all ignored files
	 */
	Set<String> getIgnoredFiles();
}
