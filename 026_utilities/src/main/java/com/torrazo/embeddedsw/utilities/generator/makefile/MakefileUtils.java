package com.torrazo.embeddedsw.utilities.generator.makefile;

import com.torrazo.embeddedsw.utilities.Messages;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.version.AlteraVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Class containing makefile utilities for Altera Embedded Software
 * Utilities and Packages.
 */
public class MakefileUtils {

    // Source Directory 
    private final SortedSet<String> srcDirSet;
    private final SortedSet<String> srcRecursiveDirSet;

    // Include Directory
    private final SortedSet<String> incDirSet;
    private final SortedSet<String> incRecursiveDirSet;

    // Source Files
    private final SortedSet<String> srcFilesSet;

    // Library precompiled into the System Library and application project
    private SortedSet<String> useLibDirSet;

    // Multiple source directory dependent Souce files
    private final SortedSet<String> cSourcesSet;
    private final SortedSet<String> cxxSourcesSet;
    private final SortedSet<String> asmSourcesSet;
    private final SortedSet<String> sourceDirCSourcesSet;
    private final SortedSet<String> sourceDirCxxSourcesSet;
    private final SortedSet<String> sourceDirAsmSourcesSet;
    private final SortedSet<String> sourceDirIncSourcesSet;

    /**
     * These names are written verbatim after "# TYPE: " and matched back exactly by extractType,
     * so renaming a constant stops older makefiles from matching by key.
     */
    public enum MakefileType {
        BSP_PRIVATE_MAKEFILE,
        BSP_MEMINIT_MAKEFILE,
        BSP_PUBLIC_MAKEFILE,
        APP_MAKEFILE,
        LIB_MAKEFILE,
        LIB_PUBLIC_MAKEFILE
    }

    /**
     * Each key is written as a "# KEY: value" comment line and searched for with the same text
     * when read back, so changing a value breaks reading existing makefiles.
     */
    public static final String VersionKey = "ACDS_VERSION";
    public static final String TypeKey = "TYPE";
    public static final String BuildNumberKey = "BUILD_NUMBER";
    public static final String AS = "AS";

    private SortedMap<String, String> srcPathsVars;
    private Set<String> incPathsVars;

    // Disable the searching for source/include files during makefile creation
    private final Boolean noSrc;

    /**
     * Constructor.
     * 
     * @param srcDirSet               source directory set
     * @param srcRecursiveDirSet      recursive source directory set
     * @param incDirSet               include directory set
     * @param incRecursiveDirSet      recursive include directory set
     * @param srcFilesSet             source file set
     * @param useLibDirSet            Library to be precompiled
     * @param cSourcesSet             C sources
     * @param cxxSourcesSet           C++ sources
     * @param asmSourcesSet           ASM sources
     * @param sourceDirCSourcesSet    C sources for source directory
     * @param sourceDirCxxSourcesSet  C++ sources for source directory
     * @param sourceDirAsmSourcesSet  ASM sources for source directory
     * @param sourceDirIncSourcesSet  Include path for source directory
     * @param noSrc                   Search for source files disable
     */
    public MakefileUtils(SortedSet<String> srcDirSet, SortedSet<String> srcRecursiveDirSet,
            SortedSet<String> incDirSet, SortedSet<String> incRecursiveDirSet,
            SortedSet<String> srcFilesSet, SortedSet<String> useLibDirSet,
            SortedSet<String> cSourcesSet, SortedSet<String> cxxSourcesSet, SortedSet<String> asmSourcesSet,
            SortedSet<String> sourceDirCSourcesSet, SortedSet<String> sourceDirCxxSourcesSet,
            SortedSet<String> sourceDirAsmSourcesSet, SortedSet<String> sourceDirIncSourcesSet,
            boolean noSrc) {
        this.srcDirSet = srcDirSet;
        this.srcRecursiveDirSet = srcRecursiveDirSet;
        this.incDirSet = incDirSet;
        this.incRecursiveDirSet = incRecursiveDirSet;
        this.srcFilesSet = srcFilesSet;
        this.useLibDirSet = useLibDirSet;
        this.cSourcesSet = cSourcesSet;
        this.cxxSourcesSet = cxxSourcesSet;
        this.asmSourcesSet = asmSourcesSet;
        this.sourceDirCSourcesSet = sourceDirCSourcesSet;
        this.sourceDirCxxSourcesSet = sourceDirCxxSourcesSet;
        this.sourceDirAsmSourcesSet = sourceDirAsmSourcesSet;
        this.sourceDirIncSourcesSet = sourceDirIncSourcesSet;
        this.noSrc = noSrc;
    }

    /**
     * Utility function to prepare the environment for creating a new makefile.
     * 
     * @param settingsMap
     *            settings to be added
     * @throws FileNotFoundException
     *             if no source files are found and source search is enabled.
     * @throws IOException if an I/O error occurs */
    public void prepareForCreatingMakefile(Map<String, String> settingsMap, String myPath,
            File myPathFile, String entityType)
            throws FileNotFoundException, IOException {

        // A null library set is treated as empty, so the loop runs and the getter never returns
        // null.
        if (useLibDirSet == null) {
            useLibDirSet = new TreeSet<String>();
        }
        /*
         * Convert the library paths so they are valid relative to the
         * makefile location.
         */
        SortedSet<String> useLibDirConvertedSet = new TreeSet<String>();
        // A missing directory only logs a warning; its converted path is still kept.
        for (String useLibDir : useLibDirSet) {
            File libDirPath = new File(useLibDir);
            if (!libDirPath.exists()) {
                LoggingModelUtils.logWarning(Messages.MAKEFILE_LIB_PATH_NOT_FOUND, useLibDir);
            }
            useLibDirConvertedSet.add(convertPath(myPath, myPathFile, useLibDir));
        }
        // After this the set holds converted paths, so a second call would convert the already
        // converted paths again.
        useLibDirSet = useLibDirConvertedSet;
        
        srcPathsVars = SourceFileUtilities.findAndSortSources(srcDirSet,
                srcRecursiveDirSet,
                srcFilesSet, cSourcesSet,
                cxxSourcesSet,
                asmSourcesSet, sourceDirCSourcesSet,
                sourceDirCxxSourcesSet, sourceDirAsmSourcesSet,
                myPathFile);

        incPathsVars = SourceFileUtilities.findAndSortIncludes(incDirSet, incRecursiveDirSet,
                sourceDirIncSourcesSet, myPathFile);

        // The check runs after both searches and is skipped when noSrc is set. It throws only when
        // all six source sets are empty; srcFilesSet is not part of the test.
        if (!noSrc && cSourcesSet.isEmpty() && cxxSourcesSet.isEmpty() && asmSourcesSet.isEmpty() &&
                sourceDirCSourcesSet.isEmpty() && sourceDirCxxSourcesSet.isEmpty() &&
                sourceDirAsmSourcesSet.isEmpty()) {
            String descriptionString = Messages.NO_SOURCE_FILES_FOUND.toString();
            descriptionString = MessageFormat.format(descriptionString, entityType);
            throw new FileNotFoundException(descriptionString);
        }

        // Dump settings
        for (String key : settingsMap.keySet()) {
            // Settings are logged only when the source check passes; settingsMap must not be null.
            LoggingModelUtils.logVerbose(Messages.SETTING, key, settingsMap.get(key));
        }
    }

    /**
     * Convert the given path to a relative path or correct the slash 
     * for making the path OS independent.
     * If the pathname is relative and the current directory differs from
     * myPath, the path is converted to a path relative to myPathFile.
     *
     * @param myPath
     * @param myPathFile
     * @param pathName path to be converted.
     * @return converted path.
     * @throws IOException 
     */
    public static String convertPath(String myPath, File myPathFile, String pathName)
            throws IOException {
        File pathFile = new File(pathName);
        String newPath;
            // Absolute paths, and runs whose myPath string equals the working directory exactly,
            // keep the given path with only slashes normalized. Otherwise the path is made
            // relative to myPathFile. A trailing separator on myPath makes the strings differ and
            // forces conversion.
            if (pathFile.isAbsolute() || myPath.equals(System.getProperty("user.dir"))) {
                    newPath = AltFile.goodSlash(pathName);
            } else {
                    newPath = PathUtils.convertToRelativePath(pathFile, myPathFile);
            }
        return newPath;
    }

    /**
     * @return Returns the srcPathsVars.
     */
    public SortedMap<String, String> getSrcPathsVars() {
        return srcPathsVars;
    }

    /**
     * @return Returns the incPathsVars.
     */
    public Set<String> getIncPathsVars() {
        return incPathsVars;
    }

    /**
     * @return Returns the useLibDirSet.
     */
    public SortedSet<String> getUseLibDirSet() {
        return useLibDirSet;
    }

    /**
     * Inject the Makefile Type in to a makefile.
     * 
     * @param sBuffer
     *            StringBuffer of the makefile
     * @param makefileType
     *            Type of the makefile
     */
    public static void injectType(StringBuffer sBuffer, MakefileType makefileType) {
        // A null buffer or a null type appends nothing.
        if (sBuffer == null) {
            return;
        }

        if (makefileType == null) {
            return;
        }

        final String lineSeparator = System.getProperty("line.separator");

        MakefileUtils.addWrappedMakeComment(sBuffer,
                Messages.MAKEFILE_TYPE_DESCRIPTION.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append("# " + MakefileUtils.TypeKey + ": " + makefileType.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
    }

    /**
     * Inject the version in to a makefile.
     * 
     * @param sBuffer
     *            StringBuffer of the makefile
     */
    public static void injectVersion(StringBuffer sBuffer) {
        if (sBuffer == null) {
            return;
        }

        final String lineSeparator = System.getProperty("line.separator");

        MakefileUtils.addWrappedMakeComment(sBuffer,
                Messages.MAKEFILE_VERSION_DESCRIPTION.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append(
                "# " + MakefileUtils.VersionKey + ": " + AlteraVersion.VERSION);
        sBuffer.append(lineSeparator);

        // Also define ACDS_VERSION as a make variable.
        sBuffer.append(MakefileUtils.VersionKey + " := " + AlteraVersion.VERSION);
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
    }

    /**
     * Inject the build number in to a makefile.
     * 
     * @param sBuffer
     *            StringBuffer of the makefile
     */
    public static void injectBuildNumber(StringBuffer sBuffer) {
        if (sBuffer == null) {
            return;
        }

        final String lineSeparator = System.getProperty("line.separator");

        MakefileUtils.addWrappedMakeComment(sBuffer,
                Messages.MAKEFILE_BUILD_NUMBER_DESCRIPTION.toString());
        sBuffer.append(lineSeparator);
        sBuffer.append("# " + MakefileUtils.BuildNumberKey + ": "
                + AlteraVersion.BUILD_NUMBER);
        sBuffer.append(lineSeparator);
        sBuffer.append(lineSeparator);
    }

    /**
     * Function to add comment to makefile that wraps long comments.
     * 
     * @param sBuffer StringBuffer of the makefile
     * @param comment Comment to add
     */
    public static void addWrappedMakeComment(StringBuffer sBuffer, String comment) {
        // A word starts a new line when the current length plus the word's length reaches 80.
        // Example: a 70-character line and a 10-character word gives 80, so the word wraps. Each
        // line keeps a trailing space. The last line gets no separator, so callers append one.
        final int maxLineLength = 80;
        final String prefix = "# ";

        if (sBuffer == null) {
            return;
        }

        if (comment == null) {
            return;
        }

        final String lineSeparator = System.getProperty("line.separator");

        // Splitting on whitespace collapses newlines and repeated spaces in the comment. A null
        // comment appends nothing, and an empty one appends just "# ".
        StringTokenizer st = new StringTokenizer(comment);

        String line = prefix;
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            // A word of 78 or more characters is longer than any line allows. It first flushes the
            // current line, which may be a bare "# ", then stays on its own over-long line.
            if (line.length() + word.length() >= maxLineLength) {
                sBuffer.append(line);
                sBuffer.append(lineSeparator);
                line = prefix;
            }
            line += word + " ";
        }
        sBuffer.append(line);
    }

    /**
     * Extract the build number.
     * 
     * @param file
     * @return build number as a String
     * @throws IOException
     */
    public static String extractBuildNumber(File file) throws IOException {
        String key = MakefileUtils.BuildNumberKey;

        return extractKeyValueFromMakefileComment(file, MakefileUtils.BuildNumberKey);
    }

    /**
     * Extract the creation version of the makefile.
     * If no version key is found, 9.0 is returned when the makefile
     * type can be determined.
     *
     * @param file
     * @return version as a String
     * @throws IOException
     */
    public static String extractVersion(File file) throws IOException {
        String key = MakefileUtils.VersionKey;
        String version = extractKeyValueFromMakefileComment(file, MakefileUtils.VersionKey);

        // A makefile with no version key but a recognisable type is reported as 9.0, even when the
        // type was found only by the ELF or LIB_NAME text search. Otherwise the result stays null.
        if (version == null) {
            // Check to see if it a type was written
            MakefileType type = extractType(file);
            if (type != null) {
                version = "9.0";
            }
        }

        return version;
    }

    /**
     * Extract the BSP location.
     * @param file BSP makefile file
     * @return BSP_ROOT_DIR is make specific search string, return the directory 
     *         the BSP is located in
     * @throws IOException
     */
    public static String extractBspLocation(File file) throws IOException {
        if (file == null) {
            return null;
        }


        // The value is everything after the standalone ":=" token on the first line containing
        // "BSP_ROOT_DIR :=".
        String bspRootDir = extractKeyValueFromMakefile(file, "BSP_ROOT_DIR :=", ":=");

        return bspRootDir;
    }

    /**
     * Extract the type of makefile, look for the Type Key first
     * then look for tags in the makefile the identify type.
     *
     * @param file Makefile to extract type
     * @return Type of the makefile
     * @throws IOException Exception reading file 
     */
    public static MakefileType extractType(File file) throws IOException {
        String key = MakefileUtils.TypeKey;
        String typeStr = extractKeyValueFromMakefileComment(file, MakefileUtils.TypeKey);

        for (MakefileType makefileType : MakefileType.values()) {
            // The match is exact and case-sensitive against the constant names.
            if (typeStr != null && typeStr.equals(makefileType.toString())) {
                return makefileType;
            }
        }

        // This is a plain substring test on every line, comments included. ELF is checked first,
        // so a file containing both ELF and LIB_NAME is reported as an application makefile.
        if (isVariableInMakefile(file, "ELF")) {
            return MakefileType.APP_MAKEFILE;
        } else if (isVariableInMakefile(file, "LIB_NAME")) {
            return MakefileType.LIB_MAKEFILE;
        }

        // Don't know type return null.
        return null;
    }

    private static String extractKeyValueFromMakefileComment(File file, String key)
            throws IOException {
        // Example: with TYPE, the line must contain "# TYPE: ", and the value starts after the
        // standalone token "TYPE:".
        return extractKeyValueFromMakefile(file, "# " + key + ": ", key + ":");
    }

    private static String extractKeyValueFromMakefileVariable(File file, String key)
            throws IOException {
        // We have to test ' = ' before testing ':=' or else extractKeyValueFromMakefile
        // will find the := in KEY := or KEY += 

        String value = extractKeyValueFromMakefile(file, key + " = ", "=");
        // If couldn't find the first try, try a ' = ' line with a := token
        if (value == null) {
            // This covers a line that contains "KEY = " but uses ":=" as its assignment token.
            value = extractKeyValueFromMakefile(file, key + " = ", ":=");
        }
        // If couldn't find the first try, try := 
        if (value == null) {
            
            value = extractKeyValueFromMakefile(file, key + " := ", ":=");
        }
        
        return value;
    }

    private static boolean isVariableInMakefile(File file, String key)
            throws IOException {
        FileReader fileReader = null;
        BufferedReader reader = null;

        fileReader = new FileReader(file);
        reader = new BufferedReader(fileReader);
        try {
            while (reader.ready()) {
                String line = reader.readLine();
                if (line != null && line.contains(key)) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            fileReader.close();
            reader.close();
        }

        return false;
    }

    /**
     * Given a KEY variable, extract the value from the makefile.
     * 
     * @param existingMakefile Makefile to extract key from
     * @param identifier variable key
     * @return Value of key, otherwise null
     * @throws IOException 
     */
    public static String extractKeyValue(File existingMakefile, String identifier)
            throws IOException {

        // extraction for key that is like KEY (=|:=) Value
        return extractKeyValueFromMakefileVariable(existingMakefile, identifier);
    }

    /**
     * Given a KEY variable, extract the value from the makefile that uses +=
     * 
     * @param existingMakefile Makefile to extract key from
     * @param identifier variable key
     * @return Value of key, otherwise null
     * @throws IOException 
     */
    public static String extractPlusEqualKeyValue(File existingMakefile, String identifier)
            throws IOException {

        // Get the initial value with ( = or :=), and append any += value
        String value = extractKeyValueFromMakefileVariable(existingMakefile, identifier);
        
        // Every "KEY += " line contributes. Example: "X = a", "X += b" and "X += c" give "a b c".
        // If no base value exists, only the += part is returned.
        String plusValue = extractPlusEqualsKeyValueFromMakefile(existingMakefile, identifier + " += ", "+=");
        if(plusValue != null && !plusValue.isEmpty()) {
        	// An empty += result leaves the base value unchanged, including null.
        	value = (value == null || value.isEmpty()) ? plusValue : value + " " + plusValue;
        }
        return value;
    }

    /**
     * Extract Key/Value pair from the makefile.
     * 
     * @param file Makefile to extract key from
     * @param lineCompareStr String to match line to extract data
     * @param tokenCompareStr String to match token in that line to start of extracting data 
     * @return Extracted value from the line
     * @throws IOException 
     */
    private static String extractKeyValueFromMakefile(File file,
            String lineCompareStr, String tokenCompareStr) throws IOException {
        FileReader fileReader = null;
        BufferedReader reader = null;

        // A null file yields null without opening anything.
        if (file == null) {
            return null;
        }

        fileReader = new FileReader(file);
        reader = new BufferedReader(fileReader);
        try {
            while (reader.ready()) {
                final String line = reader.readLine();
                // Only the first line containing lineCompareStr is used. If that line lacks the
                // token, the result is null even when later lines would match.
                if (line != null && line.contains(lineCompareStr)) {
                    StringTokenizer tokenizer = new StringTokenizer(line);
                    String token = tokenizer.nextToken();
                    // The token must be whitespace-separated by itself. "KEY:=value" has no
                    // standalone ":=" and gives null.
                    while (!token.equals(tokenCompareStr)) {
                        try {
                            token = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            // Key not found, done
                            return null;
                        }
                    }
                    // The value tokens are joined with single spaces and trimmed. Example: "KEY :=
                    // a   b" gives "a b". A key with nothing after the token gives "" rather than
                    // null.
                    String value = "";
                    try {
                        while (true) {
                            value += tokenizer.nextToken();
                            value += " "; // replace white spaces with single spaces
                        }
                    } catch (NoSuchElementException e) {
                        // Key found and value found
                        return value.trim();
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            fileReader.close();
            reader.close();
        }

        return null;
    }
    /**
     * Extract Key/Value pair from the makefile but checks for all occurances 
     * of the key value pair and returns a combined value if there are 
     * multiple occurances.
     * 
     * @param file Makefile to extract key from
     * @param lineCompareStr String to match line to extract data
     * @param tokenCompareStr String to match token in that line to start of extracting data 
     * @return Extracted value from the line
     * @throws IOException 
     */
    private static String extractPlusEqualsKeyValueFromMakefile(File file,
            String lineCompareStr, String tokenCompareStr) throws IOException {
        FileReader fileReader = null;
        BufferedReader reader = null;

        fileReader = new FileReader(file);
        reader = new BufferedReader(fileReader);
        // Values from all matching lines are appended in file order, and the result is "" when no
        // line matches. Any matching line without the token makes the whole call return null and
        // drops what was collected.
        String value = "";
        try {
            while (reader.ready()) {
                final String line = reader.readLine();
                if (line != null && line.contains(lineCompareStr)) {
                    StringTokenizer tokenizer = new StringTokenizer(line);
                    String token = tokenizer.nextToken();
                    while (!token.equals(tokenCompareStr)) {
                        try {
                            token = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            // Key not found, done
                            return null;
                        }
                    }
                    try {
                        while (true) {
                            value += tokenizer.nextToken();
                            value += " "; // replace white spaces with single spaces
                        }
                    } catch (NoSuchElementException e) {
                        // Key found
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            fileReader.close();
            reader.close();
        }

        return value.trim();
    }

}
