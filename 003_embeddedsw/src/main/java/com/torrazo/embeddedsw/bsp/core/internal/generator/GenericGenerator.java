/*
 * Provides a generator whose methods do nothing or return fixed values. It keeps no state, and
 * ignores the BSP, its name, listeners and ignore requests. It writes no files. It reports one
 * operating system name and one export file name, and its validation always passes.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GenericGenerator implements IGenerator {

	public GenericGenerator(IBsp bsp) {

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

	@Override
	public int compareTo(IGenerator o) {
		// Returning 0 makes this generator rank equal to any generator it is compared with when
		// generators are sorted.
		return 0;
	}

	@Override
	public void importPhase() throws IOException {

	}

	@Override
	public void exportPhase(String generateDirectory) throws Exception {

	}

	@Override
	public Set<String> getOperatingSystemNames() {
		// A new set is built on each call, so a caller that changes it does not affect later
		// results.
		Set<String> set = new HashSet<String>();
		set.add("isw");
		return set;
	}

	@Override
	public void setBsp(IBsp bsp) {

	}

	@Override
	public Collection<String> getExportFiles() {
		ArrayList<String> files = new ArrayList<String>();
		files.add("file");
		return files;
	}

	@Override
	public void writeContentsToFile(String filePath, String contents)
			throws IOException {

	}

	@Override
	public String getName() {
		return "generic";
	}

	@Override
	public void setName(String name) {

	}

	@Override
	public boolean validate(IMessageLogger logger) {
		return true;
	}

	@Override
	public void removeChangeListener(PropertyChangeListener changeListener) {

	}

	@Override
	public void addChangeListener(PropertyChangeListener changeListener) {

	}

	@Override
	public void setIgnoredFile(String filePath, Boolean ignored) {

	}

	@Override
	public boolean isIgnoredFile(String filePath) {
		// Always false, which matches setIgnoredFile discarding its arguments; getIgnoredFiles
		// likewise returns a new empty set each time.
		return false;
	}

	@Override
	public Set<String> getIgnoredFiles() {
		return new HashSet<String>();
	}

}
