/*
 * Extends the source-list makefile editor so it also manages ALT_INCLUDE_DIRS. The "# List of
 * public include directories" marker joins the interesting strings. addMissingVariables places a
 * new ALT_INCLUDE_DIRS at that marker's end position when the variable is absent, and
 * removeVariables drops it again once it holds no values.
 */
package com.torrazo.embeddedsw.app_lib.lib.src_editor;

import com.torrazo.embeddedsw.app_lib.src_editor.MakefileSourceListEditor;
import com.torrazo.embeddedsw.app_lib.src_editor.Variable;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

public class LibMakefileUpdater extends MakefileSourceListEditor
{
	/**
	 * Variable that the multi-configuration library editor reads to set ALT_LIBRARY_NAMES and the
	 * archive path.
	 */
	public static final String LIB_NAME = "LIB_NAME";
	List<String> libInterestingStrings;
	LibPublicMakefileUpdater updater;

	public LibMakefileUpdater(File makefile, List<String> multiValueVariables) throws BadLocationException
	{
		super(makefile, multiValueVariables);
	}

	public LibMakefileUpdater(File makefile, List<String> multiValueVariables, boolean isFragment) throws BadLocationException
	{
		super(makefile, multiValueVariables, isFragment);
	}

	@Override
	protected void addMissingVariables(Map<String, Position> start, Map<String, Position> end)
	{
		super.addMissingVariables(start, end);
		// The end map may have no entry for the marker; in that case nothing is added.
		Position publicIncDirPos = end.get("# List of public include directories");
		if (findVariable(LibPublicMakefileUpdater.ALT_INCLUDE_DIRS) == null && publicIncDirPos != null)
		{
			getVariables().add(new Variable(LibPublicMakefileUpdater.ALT_INCLUDE_DIRS, publicIncDirPos));
		}
	}

	@Override
	protected void removeVariables(List<Variable> vars)
	{
		super.removeVariables(vars);
		// Runs after the base removal, and also takes an ALT_INCLUDE_DIRS with zero values out of
		// the list.
		Variable publicIncDir = findVariable(vars, LibPublicMakefileUpdater.ALT_INCLUDE_DIRS);
		if (publicIncDir != null && publicIncDir.getValues().size() == 0)
			vars.remove(publicIncDir);
	}

	@Override
	protected List<String> getInterestingStrings()
	{
		// Built once and cached, so repeated calls do not append the marker again.
		if (libInterestingStrings == null)
		{
			libInterestingStrings = super.getInterestingStrings();
			libInterestingStrings.add("# List of public include directories");
		}
		return libInterestingStrings;
	}

}
