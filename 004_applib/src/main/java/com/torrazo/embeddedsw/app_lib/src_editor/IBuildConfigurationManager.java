/*
 * Operations for listing, adding and removing build configurations. They also choose the active
 * configuration, which is recorded in the makefiles, and the working configuration, whose
 * variables are edited.
 */
package com.torrazo.embeddedsw.app_lib.src_editor;

import java.util.List;

import javax.swing.text.BadLocationException;

public interface IBuildConfigurationManager
{

	public abstract void addBuildConfiguration(String newName, String copyFrom) throws BadLocationException;

	public abstract void removeBuildConfiguration(String name) throws BadLocationException;

	public abstract void setActiveBuildConfiguration(String name);

	public abstract String getActiveBuildConfiguration();

	public abstract String getWorkingBuildConfiguration();

	public abstract void setWorkingBuildConfiguration(String name);

	public abstract List<String> getBuildConfigurations();

}
