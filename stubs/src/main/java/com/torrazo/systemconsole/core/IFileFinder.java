/* Stand-in for the maker's System Console library: finds the design files of a project.
   Only the members this project calls. */
package com.torrazo.systemconsole.core;

import java.io.File;
import java.util.List;

public interface IFileFinder
{
	/**
	 * @param extension file name ending, e.g. ".jdi"
	 * @param searchSubdirectories also look below the project directory
	 * @return the files found, empty when none
	 */
	List<File> listFiles(String extension, boolean searchSubdirectories);
}
