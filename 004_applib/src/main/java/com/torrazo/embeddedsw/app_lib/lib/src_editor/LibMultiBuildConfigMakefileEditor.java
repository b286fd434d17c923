/*
 * Library variant of the multi-configuration makefile editor that also keeps a public makefile.
 * Each configuration is edited through a LibMakefileUpdater, with LIB_INCLUDE_DIRS as its
 * multi-value variable. On write, the public makefile's ALT_INCLUDE_DIRS, ALT_LIBRARY_NAMES and
 * ALT_LDDEPS are derived from the working configuration. The public makefile is written first,
 * then the configuration makefiles.
 */
package com.torrazo.embeddedsw.app_lib.lib.src_editor;

import com.torrazo.embeddedsw.app_lib.src_editor.BuildConfiguration;
import com.torrazo.embeddedsw.app_lib.src_editor.IMakefileSourceListEditor;
import com.torrazo.embeddedsw.app_lib.src_editor.MultiBuildConfigMakefileEditor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;

public class LibMultiBuildConfigMakefileEditor extends MultiBuildConfigMakefileEditor
{

	final static String LIB_INCLUDE_DIRS = "LIB_INCLUDE_DIRS";
	LibPublicMakefileUpdater publicMakefileUpdater;

	/**
	 * Hook called for the base makefile and for every configuration fragment, so all of them get
	 * library editors.
	 */
	@Override
	protected IMakefileSourceListEditor createEditor(File makefile, boolean isFragment) throws BadLocationException
	{
		List<String> multiValueVariables = Arrays.asList(new String[] { LIB_INCLUDE_DIRS });
		return new LibMakefileUpdater(makefile, multiValueVariables, isFragment);
	}

	/**
	 * Follows the base constructor's steps. baseMakefile must be set before initialization because
	 * fragment paths are resolved against its directory.
	 */
	public LibMultiBuildConfigMakefileEditor(File makefile, File publicMakefile) throws BadLocationException
	{
		super();
		baseMakefile = makefile;
		publicMakefileUpdater = new LibPublicMakefileUpdater(publicMakefile);
		initializeBuildConfigurations(makefile);
		synchronizeSharedVariable();
		updateWorkingBuildConfig();
	}

	@Override
	public boolean writeMakefileIfUpdated() throws IOException
	{
		// update the public makefile variables

		// The public ALT_INCLUDE_DIRS variable is filled from the working configuration's ALT_INCLUDE_DIRS
		Set<String> includeDirs = new TreeSet<String>();
		BuildConfiguration workingConfig = getWorkingBuildConfig();
		List<String> v = workingConfig.getEditor().get(LibPublicMakefileUpdater.ALT_INCLUDE_DIRS);
		if (v != null)
		{
			// Relative paths are prefixed, so inc becomes $(ALT_LIBRARY_ROOT_DIR)/inc, while
			// /opt/sdk/inc is kept as is. The TreeSet sorts the result and drops duplicates.
			for (String path : v)
			{
				// add the $(ALT_LIBRARY_ROOT_DIR) to relative path names
				if (new File(path).isAbsolute())
				{
					includeDirs.add(path);
				}
				else
					includeDirs.add(LibPublicMakefileUpdater.VAR_ALT_LIBRARY_ROOT_DIR + "/" + path);
			}
		}
		publicMakefileUpdater.getVariable(LibPublicMakefileUpdater.ALT_INCLUDE_DIRS).setValues(includeDirs);

		// The ALT_LIBRARY_NAMES will come from the LIB_NAME
		String libName = "";
		v = workingConfig.getEditor().get(LibMakefileUpdater.LIB_NAME);
		// Without a LIB_NAME value the name stays empty.
		if (v != null && v.size() >= 1)
			libName = v.get(0);
		publicMakefileUpdater.getVariable(LibPublicMakefileUpdater.ALT_LIBRARY_NAMES).setValue(libName);

		// The ALT_LDDEPS will point to the created archive
		String ldDeps = LibPublicMakefileUpdater.VAR_ALT_LIBRARY_ROOT_DIR + "/lib" + libName + ".a";
		// For LIB_NAME foo this sets $(ALT_LIBRARY_ROOT_DIR)/libfoo.a.
		publicMakefileUpdater.getVariable(LibPublicMakefileUpdater.ALT_LDDEPS).setValue(ldDeps);

		// Both writes run before the results are combined, so the || cannot skip writing the
		// configuration makefiles.
		boolean publicMakefileUpdated = publicMakefileUpdater.writeMakefileIfUpdated();
		boolean makefileUpdated = super.writeMakefileIfUpdated();
		return publicMakefileUpdated || makefileUpdated;
	}
}
