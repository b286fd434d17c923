/*
 * Manages a makefile that holds one or several build configurations. The base makefile lists the
 * names in BUILD_CONFIGS and the active one in ACTIVE_BUILD_CONFIG. With several configurations,
 * each has a NAME_config.mk fragment beside the base makefile; with one, the base makefile is that
 * configuration. Variable reads and writes go to the working configuration, source edits go to
 * every configuration, and writes cover each fragment and the base. synchronizeSharedVariable
 * pushes the active name and name list into those editors before writes and after list changes,
 * and updateWorkingBuildConfig then re-picks the working configuration.
 */
package com.torrazo.embeddedsw.app_lib.src_editor;

import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/**
 *
 * Makefile editor that handles multiple build configurations.
 * Fetches all the Build Configurations available in the makefile
 * and initializes the data structures accordingly.
 *
 */

public class MultiBuildConfigMakefileEditor implements IMakefileSourceListEditor, IBuildConfigurationManager
{

	/**
	 * Base-makefile variable that lists every configuration name.
	 */
	final static String BUILD_CONFIGS = "BUILD_CONFIGS";
	/**
	 * Variable holding the name of the active configuration.
	 */
	final static String ACTIVE_BUILD_CONFIG = "ACTIVE_BUILD_CONFIG";

	/**
	 * Holds either the single base configuration or one fragment-backed configuration per name.
	 */
	List<BuildConfiguration> buildConfigs = new ArrayList<BuildConfiguration>();
	/**
	 * Always wraps the base makefile's editor. When several configurations exist it is not in
	 * buildConfigs and is written separately.
	 */
	BuildConfiguration baseConfig;
	BuildConfiguration workingConfig;
	/**
	 * Name requested by setWorkingBuildConfiguration. It survives list changes and gives way to
	 * the active configuration when it no longer matches.
	 */
	String workingConfigName;

	protected File baseMakefile;

	/**
	 * Configurations are loaded first, shared variables are then set in every editor, and only
	 * then is the working configuration picked.
	 */
	public MultiBuildConfigMakefileEditor(File makefile) throws BadLocationException
	{
		baseMakefile = makefile;
		initializeBuildConfigurations(makefile);
		synchronizeSharedVariable();
		updateWorkingBuildConfig();
	}

	/**
	 * Subclass hook. The subclass must set baseMakefile and run the same three steps as the public
	 * constructor itself.
	 */
	protected MultiBuildConfigMakefileEditor()
	{
	}

	protected static final String BUILD_CONFIG_MAKEFILE_SUFFIX = "_config.mk";

	/**
	 * For a base makefile /p/Makefile and the name Debug this returns /p/Debug_config.mk.
	 */
	protected File getBuildConfigMakefile(String name)
	{
		return new File(baseMakefile.getParentFile(), name + BUILD_CONFIG_MAKEFILE_SUFFIX);
	}

	protected void initializeBuildConfigurations(File makefile) throws BadLocationException
	{
		IMakefileSourceListEditor editor = createEditor(makefile, false);
		List<String> makefileBuildConfigNames = editor.get(BUILD_CONFIGS);
		// Assumes ACTIVE_BUILD_CONFIG has at least one value in the base makefile.
		String activeBuildConfigName = editor.get(ACTIVE_BUILD_CONFIG).get(0);

		// When only one name is listed, no file check is made, since that configuration lives in
		// the base makefile itself.
		if (makefileBuildConfigNames.size() > 1)
		{
			// remove build configs whose corresponding makefile doesn't exist
			Set<String> invalidBuildConfig = new TreeSet<String>();
			for (String buildConfig : makefileBuildConfigNames)
			{
				if (!getBuildConfigMakefile(buildConfig).exists())
					invalidBuildConfig.add(buildConfig);
			}
			makefileBuildConfigNames.removeAll(invalidBuildConfig);

		}

		// The active name is always kept. Example: with BUILD_CONFIGS Debug Release, only
		// Debug_config.mk present and Release active, Release is dropped and then re-added, giving
		// two configurations.
		if (!makefileBuildConfigNames.contains(activeBuildConfigName))
			makefileBuildConfigNames.add(activeBuildConfigName);

		BuildConfiguration config;
		if (makefileBuildConfigNames.size() > 1)
		{
			// The base configuration gets no name here; only the fragments are named and listed.
			this.baseConfig = new BuildConfiguration(makefile, false, null, editor);
			for (String buildConfig : makefileBuildConfigNames)
			{
				File buildConfigMakefileFragment = getBuildConfigMakefile(buildConfig);
				config = createBuildConfiguration(buildConfig, buildConfigMakefileFragment, true);
				config.setActive(config.getName().equals(activeBuildConfigName));
				buildConfigs.add(config);
			}
		}
		else
		{
			// Single-configuration case: the base makefile is the configuration, named after the
			// active name, with isMakefileFragment false.
			this.baseConfig = new BuildConfiguration(makefile, false, activeBuildConfigName, editor);
			buildConfigs.add(baseConfig);
		}
	}

	/**
	 * Linear search by name; returns null when no configuration matches.
	 */
	public BuildConfiguration getBuildConfiguration(String name)
	{
		for (BuildConfiguration config : buildConfigs)
		{
			if (config.getName().equals(name))
				return config;
		}
		return null;
	}

	/**
	 * With one configuration, that configuration is the working one. Otherwise the requested name
	 * wins if it still exists, else the active configuration is used.
	 */
	protected void updateWorkingBuildConfig()
	{
		workingConfig = null;
		if (buildConfigs.size() == 1)
		{
			workingConfig = buildConfigs.get(0);
		}
		else
		{
			if (workingConfigName != null)
				workingConfig = getBuildConfiguration(workingConfigName);
			if (workingConfig == null)
				workingConfig = getBuildConfiguration(getActiveBuildConfiguration());
		}
	}

	protected BuildConfiguration getWorkingBuildConfig()
	{
		return workingConfig;
	}

	final static String APP_INCLUDE_DIRS = "APP_INCLUDE_DIRS";

	/**
	 * Overridable factory used for the base makefile and for every fragment; APP_INCLUDE_DIRS is
	 * passed as the multi-value variable.
	 */
	protected IMakefileSourceListEditor createEditor(File makefile, boolean isFragment) throws BadLocationException
	{
		List<String> multiValueVariables = Arrays.asList(new String[] { APP_INCLUDE_DIRS });
		return new MakefileSourceListEditor(makefile, multiValueVariables, isFragment);
	}

	protected BuildConfiguration createBuildConfiguration(String name, File makefile, boolean isFragment)
			throws BadLocationException
	{
		IMakefileSourceListEditor editor = createEditor(makefile, isFragment);
		// The stored fragment flag comes from the _config.mk suffix, while isFragment is only
		// passed to the editor.
		boolean isMakefileFragment = makefile.getName().endsWith(BUILD_CONFIG_MAKEFILE_SUFFIX);
		BuildConfiguration config = new BuildConfiguration(makefile, isMakefileFragment, name, editor);
		return config;
	}

	/**
	 * This method and the get, set, add, remove and managed-section methods below act only on the
	 * working configuration's editor.
	 */
	public Map<String, List<String>> getVariableListing()
	{
		return workingConfig.getEditor().getVariableListing();
	}

	public Map<String, List<String>> get(List<String> variables)
	{
		return workingConfig.getEditor().get(variables);
	}

	public List<String> get(String string)
	{
		return workingConfig.getEditor().get(string);
	}

	public void set(Map<String, List<String>> variables)
	{
		workingConfig.getEditor().set(variables);
	}

	public void set(String variable, List<String> values)
	{
		workingConfig.getEditor().set(variable, values);
	}

	public void add(Map<String, List<String>> variables)
	{
		workingConfig.getEditor().add(variables);
	}

	public void remove(Map<String, List<String>> variables)
	{
		workingConfig.getEditor().remove(variables);
	}

	public String getManagedSection() throws BadLocationException
	{
		return workingConfig.getEditor().getManagedSection();
	}

	public void setManagedSection(String sourceManagedSection) throws BadLocationException
	{
		workingConfig.getEditor().setManagedSection(sourceManagedSection);
	}

	public boolean writeMakefileIfUpdated() throws IOException
	{
		// Shared variables are refreshed first, so every makefile is written with the current
		// active name and name list.
		synchronizeSharedVariable();

		boolean wroteMakefiles = false;
		// In the single case the only entry is baseConfig, so the loop is skipped to avoid writing
		// it twice. The |= lets every write run even after one returns true.
		if (buildConfigs.size() > 1)
		{
			for (BuildConfiguration config : buildConfigs)
			{
				wroteMakefiles |= config.getEditor().writeMakefileIfUpdated();
			}
		}
		wroteMakefiles |= baseConfig.getEditor().writeMakefileIfUpdated();
		return wroteMakefiles;
	}

	public void removeAllSources()
	{
		// Every configuration receives the same source change, whereas getSourceFileListing reads
		// only the working one.
		for (BuildConfiguration config : buildConfigs)
		{
			config.getEditor().removeAllSources();
		}
	}

	public List<String> getSourceFileListing()
	{
		return workingConfig.getEditor().getSourceFileListing();
	}

	public void removeSources(List<String> sourceFiles, List<String> sDirs, List<String> sRecurseDirs)
	{
		for (BuildConfiguration config : buildConfigs)
		{
			config.getEditor().removeSources(sourceFiles, sDirs, sRecurseDirs);
		}
	}

	public void addSources(List<String> sourceFiles, List<String> sDirs, List<String> sRecurseDirs, File parentDir)
			throws IOException
	{
		for (BuildConfiguration config : buildConfigs)
		{
			config.getEditor().addSources(sourceFiles, sDirs, sRecurseDirs, parentDir);
		}
	}

	public void addBuildConfiguration(String newConfigName, String existingConfigName) throws BadLocationException
	{
		// An existing name makes the call a no-op.
		if (getBuildConfigurations().contains(newConfigName))
			return;

		BuildConfiguration existingConfig = null;
		String newConfigManagedSectionContent;
		// Going from one configuration to two: the base makefile's current managed section moves
		// into a new fragment for the existing configuration, and the base keeps only a
		// commented-out copy.
		if (buildConfigs.size() == 1)
		{
			BuildConfiguration config = buildConfigs.get(0);
			if (!config.getName().equals(existingConfigName))
			{
				// TODO: We should probably have a copy from build configuration
				// but we don't have one right now
			}

			File existingConfigMakefile = getBuildConfigMakefile(config.getName());
			// Read before setManagedSection below replaces it. The commented copy is made from the
			// section as first loaded, not from the edited one.
			String baseConfigManagedContent = config.getEditor().getManagedSection();
			config.getEditor().setManagedSection(commentManagedSection(config.getEditor().getOriginalManagedSection()));
			// The fragment is written to disk at once, not during writeMakefileIfUpdated.
			AltFile.writeFile(existingConfigMakefile.getPath(), baseConfigManagedContent);

			existingConfig = createBuildConfiguration(config.getName(), existingConfigMakefile, true);
			existingConfig.setActive(true);

			newConfigManagedSectionContent = baseConfigManagedContent;

			// baseConfig leaves the list here but remains the field used to write the base
			// makefile.
			buildConfigs.clear();
			buildConfigs.add(existingConfig);
		}
		else
		{
			// The copy source is the named configuration, else the active one.
			if (existingConfigName != null)
				existingConfig = getBuildConfiguration(existingConfigName);
			if (existingConfig == null)
				existingConfig = getBuildConfiguration(getActiveBuildConfiguration());

			// Uses the section as loaded, so unsaved edits to the source configuration are not
			// copied.
			newConfigManagedSectionContent = existingConfig.getEditor().getOriginalManagedSection();
		}

		File newConfigMakefile = getBuildConfigMakefile(newConfigName);
		AltFile.writeFile(newConfigMakefile.getPath(), newConfigManagedSectionContent);

		BuildConfiguration newConfig = createBuildConfiguration(newConfigName, newConfigMakefile, true);
		buildConfigs.add(newConfig);

		// The new name list must reach every makefile before the working configuration is
		// re-resolved.
		synchronizeSharedVariable();
		updateWorkingBuildConfig();
	}

	@Override
	public void removeBuildConfiguration(String name) throws BadLocationException
	{
		// The last configuration cannot be removed, and unknown names are ignored.
		if (buildConfigs.size() == 1)
			return;

		BuildConfiguration config = getBuildConfiguration(name);
		if (config == null)
			return;

		buildConfigs.remove(config);
		// If the active configuration was removed, the first remaining one becomes active.
		if (config.isActive)
			buildConfigs.get(0).setActive(true);
		// The fragment file is deleted right away.
		config.getMakefile().delete();

		// Back to one configuration: the base makefile takes the remaining fragment's name and
		// current managed section, reusing the base editor. That fragment file is then deleted as
		// well.
		if (buildConfigs.size() == 1)
		{
			BuildConfiguration buildConfigToMerge = buildConfigs.get(0);

			// replace the merged editor
			baseConfig = new BuildConfiguration(baseConfig.getMakefile(), false, buildConfigToMerge.getName(),
					baseConfig.getEditor());
			baseConfig.getEditor().setManagedSection(buildConfigToMerge.getEditor().getManagedSection());
			buildConfigs.clear();
			buildConfigs.add(baseConfig);
			buildConfigToMerge.getMakefile().delete();
		}
		synchronizeSharedVariable();
		updateWorkingBuildConfig();
	}

	@Override
	public void setActiveBuildConfiguration(String name)
	{
		// Unknown names are ignored. The previous active configuration is cleared before the new
		// one is marked.
		BuildConfiguration newConfig = getBuildConfiguration(name);
		if (newConfig == null)
			return;

		String activeBuildConfigName = getActiveBuildConfiguration();
		if (activeBuildConfigName != null)
		{
			BuildConfiguration oldConfig = getBuildConfiguration(activeBuildConfigName);
			if (oldConfig != null)
				oldConfig.setActive(false);
		}
		newConfig.setActive(true);
		// Changes only the shared variables; the working configuration stays as it is.
		synchronizeSharedVariable();
	}

	@Override
	public String getWorkingBuildConfiguration()
	{
		// Re-resolved on every call, so a removed working configuration gives way to the active
		// one.
		updateWorkingBuildConfig();
		return workingConfig.getName();
	}

	@Override
	public void setWorkingBuildConfiguration(String name)
	{
		BuildConfiguration config = getBuildConfiguration(name);
		// An unknown name leaves the earlier request in place.
		if (config != null)
			workingConfigName = config.getName();
		updateWorkingBuildConfig();
	}

	@Override
	public String getActiveBuildConfiguration()
	{
		// The first configuration marked active wins; if none is marked, the base configuration's
		// name is returned.
		for (BuildConfiguration config : buildConfigs)
		{
			if (config.isActive)
				return config.getName();
		}
		return this.baseConfig.getName();
	}

	public List<String> getBuildConfigurations()
	{
		List<String> names = new ArrayList<String>();
		for (BuildConfiguration config : buildConfigs)
		{
			names.add(config.getName());
		}
		return names;
	}

	/**
	 * Splits the text into lines through the PlainDocument's root element, which has one child per
	 * line including its line break. Each line that does not start with # and matches the pattern
	 * ending in MakefileSourceListEditor.escapedNL gets a "# " prefix; all other lines are copied
	 * as they are.
	 */
	protected String commentMakefileContent(String content) throws BadLocationException
	{
		String commentedContent = "";
		PlainDocument doc = new PlainDocument();
		doc.insertString(0, content, null);
		Element rootElement = doc.getRootElements()[0];
		for (int i = 0; i < rootElement.getElementCount(); i++)
		{
			Element e = rootElement.getElement(i);
			String line = doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
			Pattern p = Pattern.compile("[^#].*" + MakefileSourceListEditor.escapedNL);
			commentedContent += (p.matcher(line).matches() ? "# " : "") + line;
		}
		return commentedContent;
	}

	protected String commentManagedSection(String content) throws BadLocationException
	{
		String commentedManagedSection = commentMakefileContent(content);
		// The START GENERATED marker line already begins with #, so commenting leaves it
		// unchanged. It is then replaced by itself plus a note saying the settings come from the
		// active configuration's fragment.
		String explainItsCommentedOut = "#START GENERATED" + MakefileSourceListEditor.NL + ""
				+ MakefileSourceListEditor.NL + "# The following settings have been commented and sourced from"
				+ MakefileSourceListEditor.NL + "# $(" + ACTIVE_BUILD_CONFIG + ")" + BUILD_CONFIG_MAKEFILE_SUFFIX
				+ " because multiple build configurations exist" + MakefileSourceListEditor.NL;

		commentedManagedSection = commentedManagedSection.replace("#START GENERATED", explainItsCommentedOut);

		return commentedManagedSection;
	}

	@Override
	public String getOriginalManagedSection()
	{
		// Always null here; addBuildConfiguration reads the original section from a
		// configuration's own editor instead.
		return null;
	}

	/**
	 * Copies the active name and the configuration names into each fragment and into the base
	 * makefile. In the single case the only entry is the base, which the calls after the loop set
	 * rather than the loop itself.
	 */
	protected void synchronizeSharedVariable()
	{
		for (BuildConfiguration c : buildConfigs)
		{
			if (c.isMakefileFragment())
			{
				c.getEditor().set(ACTIVE_BUILD_CONFIG, Arrays.asList(new String[] { getActiveBuildConfiguration() }));
				c.getEditor().set(BUILD_CONFIGS, getBuildConfigurations());
			}
		}
		baseConfig.getEditor().set(ACTIVE_BUILD_CONFIG, Arrays.asList(new String[] { getActiveBuildConfiguration() }));
		baseConfig.getEditor().set(BUILD_CONFIGS, getBuildConfigurations());

	}
}
