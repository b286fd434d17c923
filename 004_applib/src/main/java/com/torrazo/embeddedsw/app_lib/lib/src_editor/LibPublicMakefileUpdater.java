/*
 * Updater for the library's public makefile, built on BasicMakefileUpdater. It adds the "# List of
 * include directories" marker to the interesting strings and places a new ALT_INCLUDE_DIRS at the
 * end of that section. The MakefileUtils.VersionKey variable becomes an assignment and every other
 * variable an append. Variables left with no values are removed.
 */
package com.torrazo.embeddedsw.app_lib.lib.src_editor;

import com.torrazo.embeddedsw.app_lib.src_editor.Variable;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibPublicMakefileUpdater extends BasicMakefileUpdater
{
	public LibPublicMakefileUpdater(File makefile)
	{
		super(makefile);
	}

	@Override
	protected List<String> getInterestingStrings()
	{
		// A fresh list is built on each call, with the base strings first and the marker last.
		List<String> list = new ArrayList<String>();
		list.addAll(super.getInterestingStrings());
		list.add(COMMENT_LIST_OF_INCLUDE_DIRECTORIES);

		return list;
	}

	protected Map<String, Operator> operatorMap = new HashMap<String, Operator>();

	// these are assignments
	public static final String VERSION = "VERSION";

	// these are appended variables
	public static final String ALT_INCLUDE_DIRS = "ALT_INCLUDE_DIRS";
	public static final String ALT_LIBRARY_DIRS = "ALT_LIBRARY_DIRS";
	public static final String ALT_LIBRARY_NAMES = "ALT_LIBRARY_NAMES";
	public static final String ALT_LDDEPS = "ALT_LDDEPS";
	public static final String MAKEABLE_LIBRARY_ROOT_DIRS = "MAKEABLE_LIBRARY_ROOT_DIRS";
	/**
	 * Make reference that the library editor prepends to relative include paths and to the archive
	 * path.
	 */
	public static final String VAR_ALT_LIBRARY_ROOT_DIR = "$(ALT_LIBRARY_ROOT_DIR)";

	public static final String COMMENT_LIST_OF_INCLUDE_DIRECTORIES = "# List of include directories";

	@Override
	protected Operator getOperatorOverride(String name)
	{
		// Only a name equal to MakefileUtils.VersionKey is assigned; every other name is appended.
		if (MakefileUtils.VersionKey.equals(name))
			return Operator.ASSIGNMENT;
		return Operator.APPEND;
	}

	@Override
	protected void addMissingVariables()
	{
		// add ALT_INCLUDE_DIRS at the end of the include directories section
		Variable v = new Variable(ALT_INCLUDE_DIRS, getEndPosition(COMMENT_LIST_OF_INCLUDE_DIRECTORIES));
		addVariable(v);
	}

	@Override
	protected void removeEmptyVariables()
	{
		// Empty variables are gathered first and removed in one call after the loop, so nothing is
		// removed while getVariables is being iterated.
		List<Variable> removalList = new ArrayList<Variable>();
		for (Variable v : getVariables())
		{
			if (v.getValues().size() == 0)
			{
				removalList.add(v);
			}
		}
		removeVariables(removalList);
	}
}
