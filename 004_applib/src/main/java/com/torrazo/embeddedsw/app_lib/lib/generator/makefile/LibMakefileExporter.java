/*
 * Builds the text of a library makefile from a LibMakefileDataSet, one fixed section after
 * another. export() reads named entries from the data set's lib-variable map and its source,
 * include and library sets, and writes section headers taken from LibMakefileVars. It writes each
 * variable through formatVariable, or through appendLibVariables for LIB_INCLUDE_DIRS. The
 * include-path step writes a merged LIB_INCLUDE_DIRS back into the data set before that section is
 * written, so the order of the steps matters. Most lines end with the platform line separator, and
 * the whole result is returned as one string.
 */
package com.torrazo.embeddedsw.app_lib.lib.generator.makefile;

import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

import java.util.Map;
import java.util.Set;

public class LibMakefileExporter
{
    /**
     * Set once by the constructor and may be null; export() checks it before reading anything.
     */
    private final LibMakefileDataSet dataSet;
    /**
     * Platform line separator written after emitted lines, so the same data gives different line
     * endings on hosts with different separators.
     */
    private final String lineSeparator = System.getProperty("line.separator");

    public LibMakefileExporter(LibMakefileDataSet dataSet)
    {
        this.dataSet = dataSet;
    }

    public String export()
    {
        // With no data set there is nothing to write; exportPhase in the generator logs this empty
        // result as severe.
        if (dataSet == null)
        {
            return "";
        }

        StringBuffer sBuffer = new StringBuffer();
        Map<String, String> appVariables = dataSet.getLibVariables();
        Map<String, String> extraVariables = dataSet.getExtraVariables();

        // The two build-config lines open the file, ahead of the MakefileUtils inject calls;
        // formatVariable adds no line ending, so each call is followed by one here.
        sBuffer.append(formatVariable(appVariables, "ACTIVE_BUILD_CONFIG"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BUILD_CONFIGS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // These three calls work on the same buffer, so whatever they add lands between the build
        // configs and the library name.
        MakefileUtils.injectType(sBuffer, MakefileUtils.MakefileType.LIB_MAKEFILE);
        MakefileUtils.injectVersion(sBuffer);

        MakefileUtils.injectBuildNumber(sBuffer);

        // ===================================================
        // User library name section
        // ===================================================
        sBuffer.append(lineSeparator);
        sBuffer.append(LibMakefileVars.LIB_NAME_COMMENT.toString());
        sBuffer.append(lineSeparator);
        // LIB_NAME := hello_world_lib
        sBuffer.append(formatVariable(appVariables, "LIB_NAME"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // ===================================================
        // Sources comment section
        // ===================================================
        String srcComment = LibMakefileVars.SOURCES_COMMENT
                        .toString();
        sBuffer.append(srcComment);
        sBuffer.append(lineSeparator);

        // C_SRCS += hello_world_header.c
        Set<String> cSources = dataSet.getCSources();
        // An empty set still writes C_SRCS := so the variable is defined but blank; otherwise each
        // entry gets its own trimmed += line, in the set's iteration order. The CXX and ASM blocks
        // below follow the same rule, e.g. entries " a.c" and "b.c" give C_SRCS += a.c and C_SRCS
        // += b.c.
        if (cSources.isEmpty())
        {
            sBuffer.append("C_SRCS :=");
            sBuffer.append(lineSeparator);
        }
        else
        {
            for (String src : cSources)
            {
                sBuffer.append("C_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }

        // CXX_SRCS += hello_world_header.cpp
        Set<String> cxxSources = dataSet.getCXXSources();
        if (cxxSources.isEmpty())
        {
            sBuffer.append("CXX_SRCS :=");
            sBuffer.append(lineSeparator);
        }
        else
        {
            for (String src : cxxSources)
            {
                sBuffer.append("CXX_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }

        // ASM_SRCS += hello_world_header.S
        Set<String> asmSources = dataSet.getASMSources();
        if (asmSources.isEmpty())
        {
            sBuffer.append("ASM_SRCS :=");
            sBuffer.append(lineSeparator);
        }
        else
        {
            for (String src : asmSources)
            {
                sBuffer.append("ASM_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        sBuffer.append(lineSeparator);

        // ===================================================
        // Source paths comment section
        // ===================================================
        Map<String, String> srcDirVars = dataSet.getSrcDirVariables();
        // The whole block, header included, is left out when there are no source-dir variables;
        // each key is written as KEY := value.
        if (!srcDirVars.isEmpty())
        {
            String srcPathComment = LibMakefileVars.SOURCE_PATHS_COMMENT
                .toString();
            sBuffer.append(srcPathComment);
            sBuffer.append(lineSeparator);

            for (String key : srcDirVars.keySet())
            {
                // Src1_Includes := ../../../hello_world_Src1
                sBuffer.append(formatVariable(srcDirVars, key));
                sBuffer.append(lineSeparator);
            }
            sBuffer.append(lineSeparator);
        }
        // ===================================================
        // Include Paths section
        // ===================================================
        Set<String> incDirVars = dataSet.getIncPathVars();
        // The keys are joined with single spaces and added after any existing value. For example,
        // an existing "inc/a" plus keys "b " and "c" gives incDirs "b c ", currVal "inc/a b c "
        // and a stored value of "inc/a b c".
        if (!incDirVars.isEmpty()) {
            StringBuffer incDirs = new StringBuffer();
            for (String key : incDirVars) {
                incDirs.append(key.trim() + " ");
            }
            String currVal = appVariables.get("LIB_INCLUDE_DIRS");
            currVal = (currVal == null) ? incDirs.toString() 
                : currVal.trim() + " " + incDirs.toString();
            // Stored rather than written to the buffer here; the LIBRARY_SPECIFIC_INCLUDES section
            // further down reads LIB_INCLUDE_DIRS from appVariables and splits it into lines.
            dataSet.addLibVariable("LIB_INCLUDE_DIRS", currVal.trim());
        }
        // ===================================================
        // Source section
        // ===================================================
        // Next: Scan Source directories
        Set<String> sourceDirCSources = dataSet.getSourceDirCSources();
        // For the C and C++ source-dir lists a null set is treated like an empty one, giving
        // SDIR_C_SRCS := and SDIR_CXX_SRCS :=.
        if (sourceDirCSources != null && !sourceDirCSources.isEmpty())
        {
            for (String src : sourceDirCSources)
            {
                sBuffer.append("SDIR_C_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        else
        {
            sBuffer.append("SDIR_C_SRCS :=");
            sBuffer.append(lineSeparator);
        }

        // SDIR_CXX_SRCS += hello_world_header.cpp
        Set<String> sourceDirCxxSources = dataSet.getSourceDirCxxSources();
        if (sourceDirCxxSources != null && !sourceDirCxxSources.isEmpty())
        {
            for (String src : sourceDirCxxSources)
            {
                sBuffer.append("SDIR_CXX_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        else
        {
            sBuffer.append("SDIR_CXX_SRCS :=");
            sBuffer.append(lineSeparator);
        }

        // SDIR_ASM_SRCS += hello_world_header.S
        Set<String> sourceDirAsmSources = dataSet.getSourceDirAsmSources();
        if (sourceDirAsmSources.isEmpty())
        {
            sBuffer.append("SDIR_ASM_SRCS :=");
            sBuffer.append(lineSeparator);
        }
        else
        {
            for (String src : sourceDirAsmSources)
            {
                sBuffer.append("SDIR_ASM_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        sBuffer.append(lineSeparator);

        // Fixed text blocks from LibMakefileVars open the object-directory and compiler-flag
        // sections; each LIB_CFLAGS_* value that follows gets one line, blank after := when the
        // entry is missing or empty.
        sBuffer.append(LibMakefileVars.OBJ_ROOT_DIR.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        sBuffer.append(LibMakefileVars.ALT_CFLAGS.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables,
                        "LIB_CFLAGS_DEFINED_SYMBOLS"));
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables,
                        "LIB_CFLAGS_UNDEFINED_SYMBOLS"));
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables,
                        "LIB_CFLAGS_OPTIMIZATION"));
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables,
                        "LIB_CFLAGS_DEBUG_LEVEL"));
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables, "LIB_CFLAGS_WARNINGS"));
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables,
                        "LIB_CFLAGS_USER_FLAGS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables,
                        "LIB_ASFLAGS_USER"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // ===================================================
        // ARCHIVER_FLAGS section
        // ===================================================
        sBuffer.append(LibMakefileVars.ARCHIVER_FLAGS.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "LIB_ARCHIVER_FLAGS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // ===================================================
        // LIBRARY_SPECIFIC_INCLUDES section
        // ===================================================
        sBuffer.append(LibMakefileVars.LIBRARY_SPECIFIC_INCLUDES
                        .toString());
        sBuffer.append(lineSeparator);
        // appendLibVariables ends its output with its own line separator (plus a blank line when
        // there are values), so this separator adds one more blank line.
        sBuffer.append(appendLibVariables(appVariables,
                        "LIB_INCLUDE_DIRS"));
        sBuffer.append(lineSeparator);

        // ===================================================
        // PRE_POST_PROCESSORS section
        // ===================================================
        sBuffer.append(LibMakefileVars.PRE_POST_PROCESSORS.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BUILD_PRE_PROCESS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BUILD_POST_PROCESS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // ===================================================
        // BSP_ROOT_DIR section
        // ===================================================

        // BSP_ROOT_DIR := hello_world_bsp_0
        sBuffer.append(LibMakefileVars.BSP_ROOT_DIR_COMMENT.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BSP_ROOT_DIR"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // ===================================================
        // Include the public makefile of each used library
        // ===================================================
        for (String publicLibDir : dataSet.getUseLibDirs()) {
            // Each used library directory gets a root-dir assignment and an include of its
            // public.mk. For example, ../mylib gives ALT_LIBRARY_ROOT_DIR := ../mylib, then
            // include ../mylib/public.mk. The two lines are joined with a literal newline
            // character, not lineSeparator.
            sBuffer.append("ALT_LIBRARY_ROOT_DIR := " + publicLibDir);
            sBuffer.append("\ninclude " + publicLibDir + "/public.mk");
            sBuffer.append(lineSeparator);
            sBuffer.append(lineSeparator);
        }

        // ===================================================
        // PUBLIC_INCLUDE_DIRS section
        // ===================================================
        sBuffer.append(LibMakefileVars.PUBLIC_INCLUDE_DIRS_COMMENT.toString());
        sBuffer.append(lineSeparator);
        for (String incDir : dataSet.getPublicIncDirs()) {
            // An empty directory entry is written as . so the line never ends with a bare +=.
            sBuffer.append("ALT_INCLUDE_DIRS += " 
                            + (incDir.length() > 0 ? incDir : "."));
            sBuffer.append(lineSeparator);
        }
        sBuffer.append(lineSeparator);
        
        // ===================================================
        // Extra variables section
        // ===================================================
        
        for (String key : extraVariables.keySet())
        {
            // Settings that did not match a known lib variable (see setSettingsFromCommandLine)
            // are written last as KEY := value, in the map's iteration order.
            sBuffer.append(formatVariable(extraVariables, key));
            sBuffer.append(lineSeparator);
        }

        return sBuffer.toString();
    }

    /**
     * Instead of the formatVariable method, we need an extra <code>+=</code>
     * when a value contains a white space such as <br>
     * <br>
     * LIB_INCLUDE_DIRS += include/Includes include/Includes2<br>
     * <br>
     * which is used in LIBRARY_SPECIFIC_INCLUDES section only.
     */
    private String appendLibVariables(Map<String, String> appVariables,
                    String name)
    {
        // A single token gives one := line, and two or more give one += line each. For example,
        // "inc/a inc/b" yields LIB_INCLUDE_DIRS += inc/a, then LIB_INCLUDE_DIRS += inc/b, then a
        // blank line. The split is on single spaces, so two adjacent spaces produce an empty token
        // and a += line with no path.
        String value = appVariables.get(name);
        if (value != null && !value.equals(""))
        {
            value = value.trim();
            String[] allVals = value.split(" ");
            String ret = "";
            for (int i = 0; i < allVals.length; i++)
            {
                if (allVals.length == 1)
                {
                    ret = ret + name + " := " + allVals[i] + lineSeparator;
                }
                else
                {
                    ret = ret + name + " += " + allVals[i] + lineSeparator;
                }
            }
            ret = ret + lineSeparator;
            return ret;
        }
        // A null or empty value gives a bare "name :=" line which, unlike the non-empty case, has
        // no trailing blank line.
        return name + " :=" + lineSeparator;
    }

    /**
     * Returns "name := value" with no line ending and no trimming of the value; a missing key or
     * empty value yields "name :=", so each written variable is defined even when unset.
     */
    public String formatVariable(Map<String, String> appVariables, String name)
    {
        String value = appVariables.get(name);
        if (value != null && !value.equals(""))
        {
            return name + " := " + value;
        }
        return name + " :=";
    }
}
