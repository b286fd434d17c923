/*
 * Turns a PrivateMakefileDataSet into the text of a BSP private makefile. export writes a header,
 * then the output of exportMakeVariables (the SETTINGS_FILE and SOPC_FILE lines plus three
 * commented sections of NAME = value lines), then the output of exportSourceVariables.
 * exportSourceVariables writes a root variable and source lists for each component, then calls
 * addComponentSourcesVars, which collects those lists into the COMPONENT_*_LIB_SRCS aggregates.
 * Every method reads the shared dataSet field, and only export checks it for null.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Abstract implementation of the private makefile exporter, writing the contents of a
 * private makefile data set.
 */
public abstract class AbstractPrivateMakefileExporter implements IPrivateMakefileExporter {

    /** Dataset to export */
    protected PrivateMakefileDataSet dataSet;

    /**
     * Taken from the JVM, so the generated makefile uses the line endings of the platform running
     * the generator.
     */
    private final String lineSeparator = System.getProperty("line.separator");

    /**
     * <p>
     * Class constructor.
     * </p>
     */
    public AbstractPrivateMakefileExporter(PrivateMakefileDataSet dataSet) {

        // May be null; export then returns an empty string, but the protected helpers dereference
        // dataSet without a check.
        this.dataSet = dataSet;
    }

    public String export(String generateDirPath) throws IOException {

        // An empty result is what AbstractPrivateMakefileGenerator.exportPhase logs as an empty
        // makefile.
        if(dataSet == null)
        {
            return "";
        }
        StringBuffer sBuffer = new StringBuffer();
        // Leading blank line, placed before the type, version and build-number headers that
        // MakefileUtils writes.
        sBuffer.append(lineSeparator);
        MakefileUtils.injectType(sBuffer, MakefileUtils.MakefileType.BSP_PRIVATE_MAKEFILE);
        MakefileUtils.injectVersion(sBuffer);
        MakefileUtils.injectBuildNumber(sBuffer);

        // Order matters: variable definitions, including SETTINGS_FILE, come before the source
        // lists in the generated text.
        sBuffer.append(exportMakeVariables(generateDirPath));
        sBuffer.append(exportSourceVariables());
        return sBuffer.toString();
    }

    /**
     * Export variables used by any builtin make rules. The includes the path to the settings file
     * and variables defined to call tools in a specific way.
     * @param generateDirPath  generation directory
     * @return a string containing make code.
     * @throws IOException
     */
    protected String exportMakeVariables(String generateDirPath) throws IOException
    {

        // Each call builds its own buffer, and export appends the returned string.
        StringBuffer sBuffer = new StringBuffer();

        // relativize paths for inclusion in the generated makefile
        String settingsFilePath = PathUtils.convertToRelativePath(dataSet.getBspSettingsFilename(),
                                                                  generateDirPath,
                                                                  true);
        // If no relative path comes back, Java string concatenation writes the text "SETTINGS_FILE
        // := null". Otherwise backslashes become forward slashes for make, so a Windows path such
        // as "bsp\settings.bsp" becomes "bsp/settings.bsp". On '/' platforms the replace changes
        // nothing.
        if (settingsFilePath != null) {
            settingsFilePath = settingsFilePath.replace(File.separatorChar, '/');
        }
        String settingsVar = "SETTINGS_FILE := " + settingsFilePath;

        //
        // Write the settings file path preceeding the sectional tool definitions.
        //
        sBuffer.append(settingsVar);
        sBuffer.append(lineSeparator);

        // the SOPC file is only written when one is defined
        if(dataSet.getBspSopcFilename() != null)
        {

            // Used as stored, without relativizing. AbstractPrivateMakefileGenerator.exportPhase
            // sets it to a path already relative to the generation directory with forward slashes.
            String sopcFilePath = dataSet.getBspSopcFilename();
            if (sopcFilePath != null) {
                sopcFilePath = sopcFilePath.replace(File.separatorChar, '/');
            }
            String sopcVar = "SOPC_FILE := " + sopcFilePath;
            sBuffer.append(sopcVar);
            sBuffer.append(lineSeparator);
        }

        // The section header text comes from the PrivateMakefileVars constant and is framed by
        // blank lines.
        String sectionComment = PrivateMakefileVars.valueOf("TOOLS_COMMENT").toString();
        sBuffer.append(lineSeparator);
        sBuffer.append(sectionComment);
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        // getMakeVariables returns the tool variables. Because the backing map is a TreeMap,
        // entries come out in ascending name order.
        Map<String, PrivateMakefileDataSet.MakeVariable> makeVariables = dataSet.getMakeVariables();
        Iterator<String> mapKestSetIt = makeVariables.keySet().iterator();
        while(mapKestSetIt.hasNext())
        {
            String key = mapKestSetIt.next();
            PrivateMakefileDataSet.MakeVariable makeVar = makeVariables.get(key);
            String value = makeVar.value;
            String description = makeVar.description;
            MakefileUtils.addWrappedMakeComment(sBuffer, description);
            sBuffer.append(lineSeparator);
            // Each entry becomes a wrapped description comment, then a recursively expanded "NAME
            // = value" line, then a blank line. For example, name "CC" with value "gcc" gives "CC
            // = gcc". A null value prints as "null".
            sBuffer.append(key + " = " + value);
            sBuffer.append(lineSeparator);
            sBuffer.append(lineSeparator);
        }

        sectionComment = PrivateMakefileVars.valueOf("PRE_POST_COMMENT").toString();
        sBuffer.append(lineSeparator);
        sBuffer.append(sectionComment);
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        // Pre/post variables use the same layout as the tool section.
        makeVariables = dataSet.getPrePostVariables();
        mapKestSetIt = makeVariables.keySet().iterator();
        while(mapKestSetIt.hasNext())
        {
            String key = mapKestSetIt.next();
            PrivateMakefileDataSet.MakeVariable makeVar = makeVariables.get(key);
            String value = makeVar.value;
            String description = makeVar.description;
            MakefileUtils.addWrappedMakeComment(sBuffer, description);
            sBuffer.append(lineSeparator);
            sBuffer.append(key + " = " + value);
            sBuffer.append(lineSeparator);
            sBuffer.append(lineSeparator);
        }

        sectionComment = PrivateMakefileVars.valueOf("FLAGS_COMMENT").toString();
        sBuffer.append(lineSeparator);
        sBuffer.append(sectionComment);
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        // Flag variables use the same layout again.
        makeVariables = dataSet.getFlagVariables();
        mapKestSetIt = makeVariables.keySet().iterator();
        while(mapKestSetIt.hasNext())
        {
            String key = mapKestSetIt.next();
            PrivateMakefileDataSet.MakeVariable makeVar = makeVariables.get(key);
            String value = makeVar.value;
            String description = makeVar.description;
            MakefileUtils.addWrappedMakeComment(sBuffer, description);
            sBuffer.append(lineSeparator);
            sBuffer.append(key + " = " + value);
            sBuffer.append(lineSeparator);
            sBuffer.append(lineSeparator);
        }
        return sBuffer.toString();
    }

    /**
     * Writes one block per component in ascending prefix order, then the aggregate variables. For
     * example, prefix "HAL" with subdirectory "HAL/src" gives "HAL_SRCS_ROOT := HAL/src" followed
     * by HAL_C_LIB_SRCS, HAL_ASM_LIB_SRCS and HAL_CPP_LIB_SRCS for whichever path sets are
     * present.
     */
    protected String exportSourceVariables()
    {
        StringBuffer sBuffer = new StringBuffer();

        // This section starts after two blank lines, unlike the one-line gap before the variable
        // sections.
        String sectionComment = PrivateMakefileVars.valueOf("SOURCE_LIST_COMMENT").toString();
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        sBuffer.append(sectionComment);
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        Map<String, PrivateMakefileDataSet.SourcesVariable> srcVariables = dataSet.getSrcVariables();
        Iterator<PrivateMakefileDataSet.SourcesVariable> srcVariablesIt = srcVariables.values().iterator();
        while(srcVariablesIt.hasNext())
        {
            PrivateMakefileDataSet.SourcesVariable srcVariable = srcVariablesIt.next();

            String varPrefix = srcVariable.varPrefix;
            String bspSubDirectory = srcVariable.bspSubDirectory;

            MakefileUtils.addWrappedMakeComment(sBuffer, varPrefix.toLowerCase() + " sources root");
            sBuffer.append(lineSeparator);
            // The root variable uses immediate assignment (:=), and each source path refers to it
            // as $(PREFIX_SRCS_ROOT).
            String sourceRootVar = varPrefix + "_SRCS_ROOT";
            sBuffer.append(sourceRootVar + " := " + bspSubDirectory);
            sBuffer.append(lineSeparator);
            sBuffer.append(lineSeparator);
            MakefileUtils.addWrappedMakeComment(sBuffer, varPrefix.toLowerCase() + " sources");
            // add source files lists
            String sourcesVar = varPrefix + "_C_LIB_SRCS";
            // A list is written only when its set is non-empty. SourcesVariable stores null for
            // empty input, so for data built through its constructor the null test is the one that
            // matters. An empty list would otherwise leave a dangling "VAR := \" line.
            if(srcVariable.cSourcePaths != null && srcVariable.cSourcePaths.size() != 0)
                addSources(sBuffer, sourceRootVar, sourcesVar, srcVariable.cSourcePaths);
            sourcesVar = varPrefix + "_ASM_LIB_SRCS";
            if(srcVariable.asmSourcePaths != null && srcVariable.asmSourcePaths.size() != 0)
                addSources(sBuffer, sourceRootVar, sourcesVar, srcVariable.asmSourcePaths);
            sourcesVar = varPrefix + "_CPP_LIB_SRCS";
            if(srcVariable.cppSourcePaths != null && srcVariable.cppSourcePaths.size() != 0)
                addSources(sBuffer, sourceRootVar, sourcesVar, srcVariable.cppSourcePaths);
            sBuffer.append(lineSeparator);
        }

        // add the aggregated component source variables
        addComponentSourcesVars(sBuffer);
        return sBuffer.toString();
    }

    /**
     * Writes "VAR := \" and then one tab-indented path per line, each prefixed with the root
     * variable. For paths {a.c, b.c} under HAL_SRCS_ROOT this gives "\t$(HAL_SRCS_ROOT)/a.c \" and
     * "\t$(HAL_SRCS_ROOT)/b.c". Paths appear in the set's iteration order, which is insertion
     * order for sets copied by SourcesVariable.
     */
    protected void addSources(StringBuffer sBuffer, String sourceRootVar,
                              String sourcesVar, Set<String> sourcePaths)
    {
        sBuffer.append(lineSeparator);
        sBuffer.append(sourcesVar + " := \\");
        sBuffer.append(lineSeparator);
        int lineCnt = 0;
        Iterator<String> pathIt = sourcePaths.iterator();
        while(pathIt.hasNext())
        {
            lineCnt++;
            String srcPath = pathIt.next();
            sBuffer.append("\t$(" + sourceRootVar + ")/" + srcPath);
            // Only lines before the last get the " \" continuation, so the make variable ends at
            // the final path.
            if(lineCnt<sourcePaths.size())
            {
                sBuffer.append(" \\");
            }
            sBuffer.append(lineSeparator);
        }
    }

    /**
     * Appends (+=) the per-component list variables to COMPONENT_C_LIB_SRCS,
     * COMPONENT_ASM_LIB_SRCS and COMPONENT_CPP_LIB_SRCS. Components without sources of a kind are
     * skipped for that kind. A separator is written before each reference rather than after it, so
     * each reference continues the "+= \" header line.
     */
    public void addComponentSourcesVars(StringBuffer sBuffer)
    {
        sBuffer.append(lineSeparator);
        MakefileUtils.addWrappedMakeComment(sBuffer, "Assemble all component C source files");
        sBuffer.append(lineSeparator);
        sBuffer.append("COMPONENT_C_LIB_SRCS += \\");
        // Here the counter advances for every component, including skipped ones, and is compared
        // with the total number of components.
        int lineCnt = 0;
        Map<String, PrivateMakefileDataSet.SourcesVariable> srcVariables = dataSet.getSrcVariables();
        Iterator<PrivateMakefileDataSet.SourcesVariable> srcVariablesIt = srcVariables.values().iterator();
        while(srcVariablesIt.hasNext())
        {
            lineCnt++;
            PrivateMakefileDataSet.SourcesVariable srcVariable = srcVariablesIt.next();
            if(srcVariable.cSourcePaths == null || srcVariable.cSourcePaths.size() == 0)
            {
                continue;
            }
            sBuffer.append(lineSeparator);
            String varPrefix = srcVariable.varPrefix;
           String sourcesVar = varPrefix + "_C_LIB_SRCS";
            sBuffer.append("\t$(" + sourcesVar + ")");
            if(lineCnt<srcVariables.values().size())
            {
                sBuffer.append(" \\");
            }
        }

        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        MakefileUtils.addWrappedMakeComment(sBuffer, "Assemble all component assembly source files");
        sBuffer.append(lineSeparator);
        sBuffer.append("COMPONENT_ASM_LIB_SRCS += \\");
        // First pass: count the components that have assembly sources, so the loop below knows
        // which written reference is last.
        int asmSourcePathSize = 0;
        srcVariablesIt = srcVariables.values().iterator();
        while(srcVariablesIt.hasNext())
        {
            PrivateMakefileDataSet.SourcesVariable srcVariable = srcVariablesIt.next();
            if(srcVariable.asmSourcePaths != null && srcVariable.asmSourcePaths.size() != 0)
                asmSourcePathSize++;
        }
        lineCnt = 0;
        srcVariablesIt = srcVariables.values().iterator();
        while(srcVariablesIt.hasNext())
        {
            PrivateMakefileDataSet.SourcesVariable srcVariable = srcVariablesIt.next();
            if(srcVariable.asmSourcePaths == null || srcVariable.asmSourcePaths.size() == 0)
            {
                continue;
            }
            lineCnt++;
            sBuffer.append(lineSeparator);
            String varPrefix = srcVariable.varPrefix;
            String sourcesVar = varPrefix + "_ASM_LIB_SRCS";
            sBuffer.append("\t$(" + sourcesVar + ")");
            // For example, with three components of which two have assembly sources, the count is
            // 2. The first written reference gets " \" and the second ends the variable.
            if(lineCnt<asmSourcePathSize)
            {
                sBuffer.append(" \\");
            }
        }

        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        MakefileUtils.addWrappedMakeComment(sBuffer, "Assemble all component C++ source files");
        sBuffer.append(lineSeparator);
        sBuffer.append("COMPONENT_CPP_LIB_SRCS += \\");
        // Same two-pass counting as the assembly section, applied to C++ sources.
        int cppSourcePathSize = 0;
        srcVariablesIt = srcVariables.values().iterator();
        while(srcVariablesIt.hasNext())
        {
            PrivateMakefileDataSet.SourcesVariable srcVariable = srcVariablesIt.next();
            if(srcVariable.cppSourcePaths != null && srcVariable.cppSourcePaths.size() != 0)
                cppSourcePathSize++;
        }
        lineCnt = 0;
        srcVariablesIt = srcVariables.values().iterator();
        while(srcVariablesIt.hasNext())
        {
            PrivateMakefileDataSet.SourcesVariable srcVariable = srcVariablesIt.next();
            if(srcVariable.cppSourcePaths == null || srcVariable.cppSourcePaths.size() == 0)
            {
                continue;
            }
            lineCnt++;
            sBuffer.append(lineSeparator);
            String varPrefix = srcVariable.varPrefix;
            String sourcesVar = varPrefix + "_CPP_LIB_SRCS";
            sBuffer.append("\t$(" + sourcesVar + ")");
            if(lineCnt<cppSourcePathSize)
            {
                sBuffer.append(" \\");
            }
        }
        // Ends the last C++ reference line.
        sBuffer.append(lineSeparator);
    }
}
