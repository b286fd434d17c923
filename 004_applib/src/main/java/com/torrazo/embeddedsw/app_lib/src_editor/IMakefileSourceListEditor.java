/*
 * Extends the makefile updater with source-list editing: listing sources and adding or removing
 * files, directories and recursively scanned directories.
 */
package com.torrazo.embeddedsw.app_lib.src_editor;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IMakefileSourceListEditor extends IMakefileUpdater
{

	public abstract void removeAllSources();

	public abstract List<String> getSourceFileListing();

	public abstract void removeSources(List<String> sourceFiles, List<String> sDirs, List<String> sRecurseDirs);

	public abstract void addSources(List<String> sourceFiles, List<String> sDirs, List<String> sRecurseDirs, File parentDir)
			throws IOException;

}
