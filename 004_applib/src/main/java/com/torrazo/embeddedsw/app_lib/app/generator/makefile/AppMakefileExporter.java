/*
 * Renders an application makefile data set as makefile text, writing its sections in a fixed
 * order. Named values are written through formatVariable. Each source list becomes one "+=" line
 * per entry, or a single empty ":=" line when the list is empty. Include-directory variables are
 * first merged back into the data set's APP_INCLUDE_DIRS and are written later, one line per
 * directory, by appendAppVariables.
 */
package com.torrazo.embeddedsw.app_lib.app.generator.makefile;

import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

import java.util.Map;
import java.util.Set;

/**
 * Object that can convert a makefile data set into text.
 */
public class AppMakefileExporter {

    private final AppMakefileDataSet dataSet;
    /**
     * Read from the JVM property, so the generated makefile uses the line endings of the platform
     * it is generated on.
     */
    private final String lineSeparator = System.getProperty("line.separator");

    public AppMakefileExporter(AppMakefileDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Converts the data in the app makefile data set to text in the form of an application makefile.
     *
     * @return the makefile text, or an empty string if there is no data set
     */
    public String export() {

        if (dataSet == null) {
            return "";
        }

        StringBuffer sBuffer = new StringBuffer();
        // These are read-only views of the live maps, so the APP_INCLUDE_DIRS value written back
        // through the data set further down is seen when it is exported.
        Map<String, String> appVariables = dataSet.getAppVariables();
        Map<String, String> extraVariables = dataSet.getExtraVariables();

        //prepend small part with build configuration
        sBuffer.append(formatVariable(appVariables, "ACTIVE_BUILD_CONFIG"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BUILD_CONFIGS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        MakefileUtils.injectType(sBuffer, MakefileUtils.MakefileType.APP_MAKEFILE);
        MakefileUtils.injectVersion(sBuffer);
        MakefileUtils.injectBuildNumber(sBuffer);
        String elfComment = AppMakefileVars.ELF_COMMENT.toString();
        sBuffer.append(elfComment);
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "ELF"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        String srcComment = AppMakefileVars.SOURCES_COMMENT.toString();
        sBuffer.append(srcComment);
        sBuffer.append(lineSeparator);
        Set<String> cSources = dataSet.getCSources();
        // An empty set yields one "C_SRCS :=" line; otherwise each trimmed entry gets its own line
        // in set order, e.g. a default TreeSet holding "b.c" and "a.c" gives "C_SRCS += a.c" then
        // "C_SRCS += b.c". The CXX and ASM lists below follow the same rule.
        if (cSources.isEmpty()) {
            sBuffer.append("C_SRCS :=");
            sBuffer.append(lineSeparator);
        } else {
            for (String src : cSources) {
                sBuffer.append("C_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        Set<String> cxxSources = dataSet.getCXXSources();
        if (cxxSources.isEmpty()) {
            sBuffer.append("CXX_SRCS :=");
            sBuffer.append(lineSeparator);
        } else {
            for (String src : cxxSources) {
                sBuffer.append("CXX_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        Set<String> asmSources = dataSet.getASMSources();
        if (asmSources.isEmpty()) {
            sBuffer.append("ASM_SRCS :=");
            sBuffer.append(lineSeparator);
        } else {
            for (String src : asmSources) {
                sBuffer.append("ASM_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        sBuffer.append(lineSeparator);

        Map<String, String> srcDirVars = dataSet.getSrcDirVariables();
        // The source-path section, including its comment, is left out entirely when there are no
        // source-directory variables.
        if (!srcDirVars.isEmpty()) {
            String srcPathComment = AppMakefileVars.SOURCE_PATHS_COMMENT.toString();
            sBuffer.append(srcPathComment);
            sBuffer.append(lineSeparator);
            for (String key : srcDirVars.keySet()) {
                sBuffer.append(formatVariable(srcDirVars, key));
                sBuffer.append(lineSeparator);
            }
            sBuffer.append(lineSeparator);
        }

        Set<String> incDirVars = dataSet.getIncDirVariables();
        // Joins the include-directory variables with spaces and appends them to the current
        // APP_INCLUDE_DIRS. For example, a current value of "inc" with entries "a" and "b" gives
        // "inc a b". Nothing is written to the buffer here.
        if (!incDirVars.isEmpty()) {
            StringBuffer incDirs = new StringBuffer();
            for (String key : incDirVars) {
                incDirs.append(key.trim() + " ");
            }
            String currVal = appVariables.get("APP_INCLUDE_DIRS");
            currVal = (currVal == null) ? incDirs.toString() : currVal.trim() + " "
                    + incDirs.toString();
            // Because the merged value is written back into the data set, each call to export
            // appends the entries to whatever APP_INCLUDE_DIRS holds at that moment. This must run
            // before the include section is emitted.
            dataSet.addAppVariable("APP_INCLUDE_DIRS", currVal.trim());
        }

        Set<String> sourceDirCSources = dataSet.getSourceDirCSources();
        if (sourceDirCSources != null && !sourceDirCSources.isEmpty()) {
            for (String src : sourceDirCSources) {
                sBuffer.append("SDIR_C_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        } else {
            sBuffer.append("SDIR_C_SRCS :=");
            sBuffer.append(lineSeparator);
        }
        Set<String> sourceDirCxxSources = dataSet.getSourceDirCxxSources();
        if (sourceDirCxxSources != null && !sourceDirCxxSources.isEmpty()) {
            for (String src : sourceDirCxxSources) {
                sBuffer.append("SDIR_CXX_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        } else {
            sBuffer.append("SDIR_CXX_SRCS :=");
            sBuffer.append(lineSeparator);
        }
        Set<String> sourceDirAsmSources = dataSet.getSourceDirAsmSources();
        if (sourceDirAsmSources.isEmpty()) {
            sBuffer.append("SDIR_ASM_SRCS :=");
            sBuffer.append(lineSeparator);
        } else {
            for (String src : sourceDirAsmSources) {
                sBuffer.append("SDIR_ASM_SRCS += " + src.trim());
                sBuffer.append(lineSeparator);
            }
        }
        sBuffer.append(lineSeparator);

        sBuffer.append(AppMakefileVars.OBJ_ROOT_DIR.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        sBuffer.append(AppMakefileVars.OBJDUMP.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        sBuffer.append(AppMakefileVars.OPTIONAL_FILES.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // now start populating editable variables.
        sBuffer.append(AppMakefileVars.ALT_CFLAGS.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables,
                "APP_CFLAGS_DEFINED_SYMBOLS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables,
                "APP_CFLAGS_UNDEFINED_SYMBOLS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables,
                "APP_CFLAGS_OPTIMIZATION"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables,
                "APP_CFLAGS_DEBUG_LEVEL"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "APP_CFLAGS_WARNINGS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables,
                "APP_CFLAGS_USER_FLAGS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "APP_ASFLAGS_USER"));
        sBuffer.append(lineSeparator);

        // APP_LDFLAGS_USER is not among the defaults, so it comes out as "APP_LDFLAGS_USER :="
        // unless a caller has added it.
        sBuffer.append(formatVariable(appVariables, "APP_LDFLAGS_USER"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        sBuffer.append(AppMakefileVars.LINKER_COMMENT.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        sBuffer.append(AppMakefileVars.BSP_ROOT_DIR_COMMENT.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BSP_ROOT_DIR"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        //now write out the includes of the public.mk files for libraries used:
        for (String publicLibDir : dataSet.getUseLibDirs()) {
            sBuffer.append("ALT_LIBRARY_ROOT_DIR := " + publicLibDir);
            sBuffer.append("\ninclude " + publicLibDir + "/public.mk");
            sBuffer.append(lineSeparator);
            sBuffer.append(lineSeparator);
        }
        sBuffer.append(AppMakefileVars.APPLICATION_SPECIFIC_INCLUDES.toString());
        sBuffer.append(lineSeparator);
        // appendAppVariables supplies its own trailing blank line, so no separator is appended
        // here.
        sBuffer.append(appendAppVariables(appVariables, "APP_INCLUDE_DIRS"));

        sBuffer.append(formatVariable(appVariables, "APP_LIBRARY_DIRS"));
        sBuffer.append(lineSeparator);

        sBuffer.append(formatVariable(appVariables, "APP_LIBRARY_NAMES"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        sBuffer.append(AppMakefileVars.PRE_POST_PROCESSORS.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BUILD_PRE_PROCESS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(formatVariable(appVariables, "BUILD_POST_PROCESS"));
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);

        // extra user settings
        for (String key : extraVariables.keySet()) {
            sBuffer.append(formatVariable(extraVariables, key));
            sBuffer.append(lineSeparator);
        }
        sBuffer.append(lineSeparator);

        // append C2H lines if enabled
        if (dataSet.isEnableC2H()) {
            sBuffer.append(AppMakefileVars.C2H_LINES.toString());
            sBuffer.append(lineSeparator);
            sBuffer.append("include " + appVariables.get("CHAC_RULES_PATH"));
        }

        return sBuffer.toString();
    }

    /**
     * Splits the trimmed value on single spaces. One token gives "NAME := token", several give one
     * "NAME += token" line each, and a blank line follows. For example, "inc a b" gives three
     * APP_INCLUDE_DIRS "+=" lines. A missing or empty value gives "NAME :=" plus a separator. Two
     * spaces in a row produce an empty token, which becomes a line with nothing after "+=".
     */
    private String appendAppVariables(Map<String, String> appVariables, String name) {
        String value = appVariables.get(name);
        if (value == null || value.equals("")) {
            return name + " :=" + lineSeparator;
        } else {
            value = value.trim();
            String[] allVals = value.split(" ");
            String ret = "";
            for (int i = 0; i < allVals.length; i++) {
                if (allVals.length == 1) {
                    ret += name + " := " + allVals[i] + lineSeparator;
                } else {
                    ret += name + " += " + allVals[i] + lineSeparator;
                }
            }
            ret += lineSeparator;
            return ret;
        }
    }

    /**
     * Returns "NAME := value", or "NAME :=" when the name is absent or maps to an empty string. It
     * adds no line separator, so callers append one. It works on any name/value map, such as the
     * source-path and extra variables.
     */
    public String formatVariable(Map<String, String> appVariables, String name) {
        String value = appVariables.get(name);
        if (value == null || value.equals("")) {
            return name + " :=";
        } else {
            return name + " := " + value;
        }
    }
}
