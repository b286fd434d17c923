/*
 * Fills a private makefile data set from a BSP model. importModel records the absolute path of the
 * BSP settings file when there is one. For each software element it filters the C, C++, include
 * and assembly paths, plus any per-module-instance generated files, through
 * GeneratorUtils.fileShouldBeSkipped. It strips a leading OS directory with removeOsPrefixFromPath
 * and hands the four path sets to the data set under the element's class name and BSP
 * subdirectory. Last, it copies makefile-variable settings into the data set as tool variables.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class PrivateMakefileImporter implements
	IPrivateMakefileImporter
{
    private final IBsp bsp;

    public PrivateMakefileImporter(final IBsp bsp)
    {
	this.bsp = bsp;
    }

    public void importModel(final PrivateMakefileDataSet dataSet) throws RuntimeException
    {
	// add the path to the BSP settings file
	final File settingsFile = bsp.getBspSettingsFile();
	// A missing settings file leaves the data set's settings filename untouched rather than
	// failing.
	if (settingsFile != null)
	{
	    dataSet.setBspSettingsFilename(settingsFile.getAbsolutePath());
	}

	// Add the source files
	for (final IBaseSoftwareElement swElement : bsp.getSoftwareElementSupport().getSoftwareElements())
	{
	    // iterate through the different file types

	    final Set<String> filteredCSourcePaths = new LinkedHashSet<String>();
	    // New sets are made for each element, so paths never carry over between elements.
	    // LinkedHashSet keeps the listed order and drops paths that become equal once the OS
	    // prefix is removed: with base OS type "XYZ", "xyz/a.c" and "a.c" collapse to one entry.
	    final Set<String> filteredCppSourcePaths = new LinkedHashSet<String>();
	    final Set<String> filteredIncludeSourcePaths = new LinkedHashSet<String>();
	    final Set<String> filteredAsmSourcePaths = new LinkedHashSet<String>();

	    // The same skip-then-strip filter is applied to each of the four path kinds; skipped paths
	    // are dropped entirely.
	    for (final String path : swElement.getCSourcePaths())
	    {
		if (!GeneratorUtils.fileShouldBeSkipped(bsp, swElement, path))
		{
		    final String pathOsRemoved = removeOsPrefixFromPath(path);
		    filteredCSourcePaths.add(pathOsRemoved);
		}
	    }
	    for (final String path : swElement.getCppSourcePaths())
	    {
		if (!GeneratorUtils.fileShouldBeSkipped(bsp, swElement, path))
		{
		    final String pathOsRemoved = removeOsPrefixFromPath(path);
		    filteredCppSourcePaths.add(pathOsRemoved);
		}
	    }
	    for (final String path : swElement.getIncludeSourcePaths())
	    {
		if (!GeneratorUtils.fileShouldBeSkipped(bsp, swElement, path))
		{
		    final String pathOsRemoved = removeOsPrefixFromPath(path);
		    filteredIncludeSourcePaths.add(pathOsRemoved);
		}
	    }
	    for (final String path : swElement.getAsmSourcePaths())
	    {
		if (!GeneratorUtils.fileShouldBeSkipped(bsp, swElement, path))
		{
		    final String pathOsRemoved = removeOsPrefixFromPath(path);
		    filteredAsmSourcePaths.add(pathOsRemoved);
		}
	    }
	    // add the files generated per module instance
	    if (swElement instanceof IDriverElement.IModuleInstanceGeneratedFiles)
	    {
		// Generated files are merged into the same sets as the element's listed paths, so a
		// generated file equal to a listed one is stored once.
		final IDriverElement.IModuleInstanceGeneratedFiles moduleInstanceGeneratedFilesDriver = (IDriverElement.IModuleInstanceGeneratedFiles) swElement;

		for (final IDriverElement.IModuleInstanceGeneratedFile generatedFile : moduleInstanceGeneratedFilesDriver.getModuleInstanceGeneratedFiles())
		{
		    final IDriverElement.SourceType sourceType = generatedFile.getSourceType();
		    final String sourceFile = generatedFile.getSourceFile();
		    // Skipped generated files never reach the type dispatch below.
		    if (GeneratorUtils.fileShouldBeSkipped(bsp, swElement, sourceFile))
		    {
			continue;
		    }
		    final String pathOsRemoved = removeOsPrefixFromPath(sourceFile);
		    // Only assembly, C and C++ types are routed, and there is no include branch; a
		    // generated file of any other source type is dropped.
		    if (sourceType.equals(IDriverElement.SourceType.ASM_SOURCE))
		    {
			filteredAsmSourcePaths.add(pathOsRemoved);
		    }
		    else if (sourceType.equals(IDriverElement.SourceType.C_SOURCE))
		    {
			filteredCSourcePaths.add(pathOsRemoved);
		    }
		    else if (sourceType.equals(IDriverElement.SourceType.CPP_SOURCE))
		    {
			filteredCppSourcePaths.add(pathOsRemoved);
		    }

		}
	    }

	    // Every element is added, even when all four of its sets are empty.
	    dataSet.addModuleSources(
		    swElement.getElementClass().getName(),
		    swElement.getBspSubdirectory(),
		    filteredCSourcePaths,
		    filteredCppSourcePaths,
		    filteredIncludeSourcePaths,
		    filteredAsmSourcePaths);
	}

	// Add the scripted settings
	final Set<SettingsDocument.Settings.Setting> settings = bsp.getSettings();
	// A setting becomes a tool variable only if its destination file is the makefile-variable type
	// and its value string is not exactly "none". The comparison is case sensitive, so "None"
	// passes through.
	for (final SettingsDocument.Settings.Setting setting : settings)
	{
	    // if it is a makefile variable
	    if ((setting.getDestinationFile() != null)
		    && setting.getDestinationFile().equals(
			    SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.makefile_variable)))
	    {
		// check not none
		if (!SettingUtils.getSettingValueString(setting).equals("none"))
		{
		    dataSet.addToolVariable(
			    setting.getIdentifier(),
			    SettingUtils.getSettingValueString(setting),
			    setting.getDescription());
		}
	    }

	}
    }

    // Strips a leading base OS or OS directory from a software element path
    private String removeOsPrefixFromPath(final String path)
    {
	// the base os type for the directory name of the sw element.
	final String osBaseTypeSubdir = bsp.getBaseOsType().toLowerCase() + "/";
	// the os type for the directory name of the sw element.
	final String osTypeSubdir = bsp.getOperatingSystem().toLowerCase() + "/";
	// Matching is case-insensitive, but the slice is cut from the original path, so its case is
	// kept: with base OS type "XYZ", "Xyz/src/a.c" becomes "src/a.c". The base OS prefix is tested
	// first and at most one prefix is removed, so "xyz/xyz/a.c" yields "xyz/a.c".
	if (path.toLowerCase().startsWith(osBaseTypeSubdir))
	{
	    return path.substring(osBaseTypeSubdir.length());
	}
	else if (path.toLowerCase().startsWith(osTypeSubdir))
	{
	    return path.substring(osTypeSubdir.length());
	}
	// Paths with neither prefix are returned unchanged.
	return path;
    }

}
