/*
 * Holds one build configuration: its makefile, its name, the editor for that makefile, whether the
 * makefile is a configuration fragment, and whether it is the active configuration. The manager's
 * base configuration may carry a null name.
 */
package com.torrazo.embeddedsw.app_lib.src_editor;

import java.io.File;

public class BuildConfiguration
{
	File makefile;
	String name;
	IMakefileSourceListEditor editor;
	/**
	 * The constructor always replaces this initial value.
	 */
	boolean isMakefileFragment = true;
	boolean isActive = false;

	public BuildConfiguration(File makefile, boolean isMakefileFragment, String name, IMakefileSourceListEditor editor)
	{
		this.makefile = makefile;
		this.isMakefileFragment = isMakefileFragment;
		this.name = name;
		this.editor = editor;
	}

	public String getName()
	{
		return name;
	};

	public File getMakefile()
	{
		return makefile;
	}

	public IMakefileSourceListEditor getEditor()
	{
		return editor;
	}

	public boolean isMakefileFragment()
	{
		return isMakefileFragment;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	@Override
	public String toString()
	{
		// Gives, for example, Debug, or Debug (active) when the configuration is marked active.
		return name + (isActive ? " (active)" : "");
	}

}
