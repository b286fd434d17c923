package com.torrazo.embeddedsw.app_lib.src_editor;

import com.torrazo.embeddedsw.utilities.generator.makefile.SourceFileUtilities;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

/**
 * Used to view and edit a makefile.  Recognizes the "managed" section of a makefile, and allows access to the
 * variables in it.
 */
public class MakefileSourceListEditor implements IMakefileSourceListEditor
    {

    /**
     * Chosen per variable name through getOperatorOverride and applied in generateFileListings.
     */
    public static enum Operator
        {

        /** No override: the first value uses immediate assignment, further values are appended */
        DEFAULT,
        /** Forces the use of the append operator */
        APPEND,
        /** Forces use of the immediate assignment operator */
        ASSIGNMENT;
        }

    File makefilePath;

    /** true when this Makefile is a Makefile fragment (edits are more restricted) */
    boolean isFragment;

    /**
     * The section text as read from the file, markers included, before includes and variables were
     * stripped out. setManagedSection does not change it.
     */
    String originalManagedSectionContent;

    /** The Makefile content, minus the managed section */
    PlainDocument makefileContent;

    /** The managed section, with all the content as variables */
    PlainDocument managedContent;

    /** Paths defined by special makefile variables, like SRC_DIR_01 */
    Map<String, String> pathVariables;

    /** Used to track (C,C++,ASM) X (regular,relative path) source variables */
    Map<String, Variable> srcFileAndDirVariables;

    /**
     * These are the variables that editor is responsible for editing. They are scraped out of the managed section
     * of the Makefile and written back into it.
     */
    protected List<Variable> variables;

    /** Variables that should have their values magically manipulated to be considered 'managed' */
    protected List<String> multiValueVariables;

    /** The parts of the makefile parse interesting (start/end of managed section)*/
    protected List<String> interestingStrings;

    /** The lines where specific interesting strings start (in the makefileContent) */
    protected Map<String, Position> startPositon;
    /** The lines where specific interesting strings end (in the makefileContent) */
    protected Map<String, Position> endPosition;

    /** The positions of the "line number specials in the managed section" */
    protected Map<String, Position> managedSectionStartPositon;
    protected Map<String, Position> managedSectionEndPosition;

    final static String NL = System.getProperty("line.separator");
    /**
     * This is the regex-escaped form of NL, so it can be placed inside a Pattern; "\r\n" becomes
     * the four characters \r\n.
     */
    final static String escapedNL = NL.replace("\n", "\\n").replace("\r", "\\r");
    /**
     * A backslash directly before the line separator, which marks a makefile line that continues
     * on the next line.
     */
    final static String multilineEscape = "\\" + NL;

    /** Overrides for the operators used for setting variables */
    Map<String, Operator> operatorOverride;

    final String C_SRCS = "C_SRCS";
    final String CXX_SRCS = "CXX_SRCS";
    final String ASM_SRCS = "ASM_SRCS";

    final String SDIR_C_SRCS = "SDIR_C_SRCS";
    final String SDIR_CXX_SRCS = "SDIR_CXX_SRCS";
    final String SDIR_ASM_SRCS = "SDIR_ASM_SRCS";
    final String SRCS = "SRCS";
    final String SRC_DIR = "SRC_DIR_";
    final String SRC_DIR_DELIMITER_1 = " :=";
    final String SRC_DIR_DELIMITER_2 = "adjust-path,";

    final String SRC_LISTING_END = "Path to root of object file tree";
    final String ERROR_COULD_NOT_DELETE = "Could not delete makefile at ";
    final String ERROR_COULD_NOT_WRITE = "Could not write makefile at ";
    final String ERROR_COULD_NOT_WRITE_TEMP = "Could not write temporary makefile at ";
    final String ERROR_ACCESSING_MAKEFILE = "Error accessing the makefile";
    final String ERROR_USER_GENERATED_MAKEFILE = "Please specify a Software Build Tools application Makefile generated using nios2-app-generate-makefile.";

    final String IMMEDIATE_ASSIGNMENT = ":=";
    final String APPEND_ASSIGNMENT = "+=";

    final String ALT_LIBRARY_ROOT_DIR = "ALT_LIBRARY_ROOT_DIR";
    final String BSP_ROOT_DIR = "$(BSP_ROOT_DIR)";
    final String BUILD_CONFIGS = "BUILD_CONFIGS";
    final String ACTIVE_BUILD_CONFIG = "ACTIVE_BUILD_CONFIG";

    final static String START_GENERATED = "#START GENERATED";
    final static String END_GENERATED = "#END GENERATED";

    protected final String PUBLIC_INC_DIR = "# List of public include directories";

    public final static String ALT_INCLUDE_DIRS = "ALT_INCLUDE_DIRS";
    /*
     * IMakefileSourceListEditor methods.
     */

    /*
     * (non-Javadoc)
     *
     * @see
     * com.torrazo.embeddedsw.app_lib.src_editor.IMakefileSourceListEditor#add(java.util.Map)
     */
    @Override
    public void add(Map<String, List<String>> map)
    {
        // Names that are not variables of the section are ignored; unlike get, the read-only list
        // is not checked.
        for (String name : map.keySet())
        {
            Variable v = findVariable(name);
            if (v != null)
            {
                v.addValues(map.get(name));
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.torrazo.embeddedsw.app_lib.src_editor.IMakefileSourceListEditor#remove
     * (java.util.Map)
     */
    @Override
    public void remove(Map<String, List<String>> map)
    {
        for (String name : map.keySet())
        {
            Variable v = findVariable(name);
            if (v != null)
            {
                v.getValues().removeAll(map.get(name));
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.torrazo.embeddedsw.app_lib.src_editor.IMakefileSourceListEditor#
     * set(java.util.Map)
     */
    @Override
    public void set(Map<String, List<String>> map)
    {
        for (String name : map.keySet())
        {
            Variable v = findVariable(name);
            if (v != null)
            {
                v.setValues(map.get(name));
            }
        }
    }

    @Override
    public Map<String, List<String>> get(List<String> list)
    {
        Map<String, List<String>> map = new LinkedHashMap<>();
        List<String> filtered = getReadonlyVariables();
        for (String name : list)
        {
            Variable v = findVariable(name);
            if (v != null && !filtered.contains(v.getName()))
            {
                List<String> values = new ArrayList<>();
                if (v.getValues().size() > 0)
                {
                    values.addAll(v.getValues());
                }
                else
                {
                    // A present variable without values is reported as one empty string. This
                    // keeps it distinct from a name that is absent or read-only, which is left out
                    // of the map.
                    values.add("");
                }
                map.put(v.getName(), values);
            }
        }
        return map;
    }

    @Override
    public Map<String, List<String>> getVariableListing()
    {
        Map<String, List<String>> map = new LinkedHashMap<>();
        List<String> filtered = getReadonlyVariables();
        List<Variable> sortedVariables = getVariables();
        // getVariables returns the field itself, so this sort reorders the editor's own variable
        // list.
        Collections.sort(sortedVariables, new SortByVariablePosition());
        for (Variable v : sortedVariables)
        {
            if (!filtered.contains(v.getName()))
            {
                List<String> values = new ArrayList<>();
                if (v.getValues().size() > 0)
                {
                    values.addAll(v.getValues());
                }
                else
                {
                    values.add("");
                }
                map.put(v.getName(), values);
            }
        }
        return map;
    }

    /*End of IMakefileSourceListEditor methods.*/

    public MakefileSourceListEditor(File path, List<String> multiValueVariables) throws BadLocationException
    {
        this(path, multiValueVariables, false);
    }

    /**
     * Constructor
     *
     * @param path
     *            Makefile to read.
     * @param multiValueVariables
     *            list of variables to be treated as 'space separated values'
     *            lists
     * @param isFragment
     *            true if the makefile is referenced by another makefile
     * @throws BadLocationException
     */
    public MakefileSourceListEditor(File path, List<String> multiValueVariables, boolean isFragment)
            throws BadLocationException
    {
        this.makefilePath = path;
        this.multiValueVariables = multiValueVariables;
        this.isFragment = isFragment;

        String makefileContentString = AltFile.readFile(makefilePath);
        // All parsing happens here, and a makefile without both markers throws RuntimeException.
        setContent(makefileContentString);
    }

    /**
     * Populates the fields using the new content
     *
     * @param makefileContentString
     * @throws BadLocationException
     */
    protected void setContent(String makefileContentString) throws BadLocationException
    {
        // step 1: parse makefile
        startPositon = new LinkedHashMap<>();
        endPosition = new LinkedHashMap<>();
        makefileContent = new PlainDocument();
        makefileContent.insertString(0, makefileContentString, null);
        calculatePositions(makefileContent, getInterestingStrings(), startPositon, endPosition);

        // Both markers must be present, since the whole editor works on the section between them.
        if (startPositon.get(START_GENERATED) == null || startPositon.get(END_GENERATED) == null)
        {
            // there isn't a managed section
            throw new RuntimeException(ERROR_USER_GENERATED_MAKEFILE);
        }

        // step 2: extract managed section
        int offset = startPositon.get(START_GENERATED).getOffset();
        // The end position of END_GENERATED is the start of the line after it, so the cut takes
        // both marker lines and everything between them. After the removal the START_GENERATED
        // position collapses to this offset, which is where getContent splices the regenerated
        // section back in.
        int length = endPosition.get(END_GENERATED).getOffset() - offset;
        String managedContentString = makefileContent.getText(offset, length);
        makefileContent.remove(offset, length);
        originalManagedSectionContent = managedContentString;
        setManagedSection(managedContentString);
    }

    /**
     * Sets the content of the managed section.
     *
     * @param managedContentString
     * @throws BadLocationException
     */
    @Override
    public void setManagedSection(String managedContentString) throws BadLocationException
    {
        managedContent = new PlainDocument();
        managedContent.insertString(0, managedContentString, null);

        // step 1: parse makefile
        variables = new ArrayList<>();
        managedSectionStartPositon = new LinkedHashMap<>();
        managedSectionEndPosition = new LinkedHashMap<>();

        // Look up table of dir name vs full path on the file system
        pathVariables = new LinkedHashMap<>();
        this.srcFileAndDirVariables = new LinkedHashMap<>();

        calculatePositions(managedContent, getInterestingStrings(), managedSectionStartPositon,
                managedSectionEndPosition);

        removeDirectives(managedContent);

        readVariables(managedContent);

        addMissingVariables(managedSectionStartPositon, managedSectionEndPosition);

        fixMultiValueVariables();

        Variable cSources = findVariable(C_SRCS);
        Variable cxxSources = findVariable(CXX_SRCS);
        Variable asmSources = findVariable(ASM_SRCS);

        Variable dirCSources = findVariable(SDIR_C_SRCS);
        Variable dirCxxSources = findVariable(SDIR_CXX_SRCS);
        Variable dirAsmSources = findVariable(SDIR_ASM_SRCS);

        // The SDIR lists are created only when ASM_SRCS exists, and at its position; otherwise
        // they exist only if read from the file.
        if (asmSources != null)
        {
            if (dirCSources == null)
            {
                dirCSources = new Variable(SDIR_C_SRCS, asmSources.getPosition());
                getVariables().add(dirCSources);
            }
            if (dirCxxSources == null)
            {
                dirCxxSources = new Variable(SDIR_CXX_SRCS, asmSources.getPosition());
                getVariables().add(dirCxxSources);
            }
            if (dirAsmSources == null)
            {
                dirAsmSources = new Variable(SDIR_ASM_SRCS, asmSources.getPosition());
                getVariables().add(dirAsmSources);
            }
        }

        // Only lists that exist are tracked. The source editing methods iterate this map and touch
        // nothing else.
        if (cSources != null)
        {
            srcFileAndDirVariables.put(C_SRCS, cSources);
        }
        if (cxxSources != null)
        {
            srcFileAndDirVariables.put(CXX_SRCS, cxxSources);
        }
        if (asmSources != null)
        {
            srcFileAndDirVariables.put(ASM_SRCS, asmSources);
        }
        if (dirCSources != null)
        {
            srcFileAndDirVariables.put(SDIR_C_SRCS, dirCSources);
        }
        if (dirCxxSources != null)
        {
            srcFileAndDirVariables.put(SDIR_CXX_SRCS, dirCxxSources);
        }
        if (dirAsmSources != null)
        {
            srcFileAndDirVariables.put(SDIR_ASM_SRCS, dirAsmSources);
        }

        pathVariables.putAll(getDirectoryMapping(getVariables()));

        // SDIR entries are rewritten from $(SRC_DIR_nn)/file to the real directory, so all later
        // editing works on plain paths; getManagedSection restores the references.
        if (!pathVariables.isEmpty())
        {
            expandSourceVariables(pathVariables);
        }
    }

    /**
     * Creates positions for where various lines in the document starts and ends
     *
     * @param content
     * @param specialStrings
     * @param start
     * @param end
     * @throws BadLocationException
     */
    protected void calculatePositions(Document content, List<String> specialStrings, Map<String, Position> start,
            Map<String, Position> end)
            throws BadLocationException
    {
        // Each element of the root is one line, and its text includes the line separator. If
        // several lines start with the same string, the last one wins.
        Element rootElement = content.getRootElements()[0];
        for (int i = 0; i < rootElement.getElementCount(); i++)
        {
            Element e = rootElement.getElement(i);
            String line = content.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
            for (String s : specialStrings)
            {
                if (line.startsWith(s))
                {
                    start.put(s, content.createPosition(e.getStartOffset()));
                    end.put(s, content.createPosition(e.getEndOffset()));
                }
            }
        }
    }

    /**
     * @return the strings that the makefile editor looks for.
     */
    protected List<String> getInterestingStrings()
    {
        if (interestingStrings == null)
        {
            interestingStrings = new ArrayList<>();
            interestingStrings.add(START_GENERATED);
            interestingStrings.add(END_GENERATED);
        }
        return interestingStrings;
    }

    /**
     *
     * Removed includes
     *
     * @param content
     * @throws BadLocationException
     */
    protected void removeDirectives(Document content) throws BadLocationException
    {
        Element rootElement = content.getRootElements()[0];
        for (int i = 0; i < rootElement.getElementCount(); i++)
        {
            Element e = rootElement.getElement(i);
            String line = content.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());

            // Lines are converted to the platform separator first because the pattern below ends
            // with escapedNL, which is built from NL.
            line = fixEOL(line);

            // remove includes
            Pattern includePattern = Pattern.compile("\\s*include\\s*(.*)" + escapedNL);
            Matcher includeMatcher = includePattern.matcher(line);
            if (includeMatcher.matches())
            {
                // Include lines are dropped from the parsed section. getManagedSection writes back
                // only the includes it generates for ALT_LIBRARY_ROOT_DIR and the build
                // configuration. i is stepped back because the next line takes this element's
                // index.
                content.remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                i--;
            }
        }
    }

    /**
     *
     * Removed variables from the Document, store them in the variables members.
     * Assumes that the variables are changed using the ":=" or "+=" form of
     * assignment
     *
     * @param content
     * @throws BadLocationException
     */
    protected void readVariables(Document content) throws BadLocationException
    {
        boolean multiLine = false;
        Variable var = null;
        Element rootElement = content.getRootElements()[0];
        for (int i = 0; i < rootElement.getElementCount(); i++)
        {
            Element e = rootElement.getElement(i);
            String line = content.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
            String name;
            String operator;
            String value;
            if (multiLine == false)
            {
                line = fixEOL(line);
                // Only NAME := value and NAME += value lines are recognised; other assignment
                // forms stay in the document untouched. The trailing line separator is optional in
                // the match.
                Pattern p = Pattern.compile("\\s*(\\w+)\\s*([+:]=)\\s*(.*" + escapedNL + "?)");
                Matcher m = p.matcher(line);
                if (m.matches())
                {
                    name = m.group(1);
                    operator = m.group(2);
                    value = m.group(3);

                    var = findVariable(name);

                    if (var == null)
                    {
                        // The position is taken at the first line that assigns the variable. Being
                        // a Swing Position it follows later edits, and after this line is removed
                        // it marks the spot where the regenerated assignment is inserted.
                        Position pos = content.createPosition(e.getStartOffset());
                        var = new Variable(name, pos);
                        getVariables().add(var);
                    }

                    value = chompAndTrim(value);

                    if (value != null && value.length() > 0)
                    {
                        // Each library is written back as its own ':=' line followed by an include
                        // (see getManagedSection), so every such line is appended here rather than
                        // replacing the earlier ones.
                        if (name.equals(ALT_LIBRARY_ROOT_DIR))
                        {
                            var.addValue(value);
                        }
                        else if (APPEND_ASSIGNMENT.equals(operator))
                        {
                            var.addValue(value);
                        }
                        else
                        {
                            // Any other ':=' discards values gathered from earlier lines of the
                            // same variable; '+=' and continuation lines add to them.
                            var.setValue(value);
                        }
                    }
                    // The matched line is removed so that only the variable's position remains in
                    // managedContent. i is stepped back because the following lines move up one
                    // element. Lines that do not match, such as comments, stay in the document.
                    content.remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                    i--;

                    // A value ending in a backslash plus the line separator continues on the next
                    // line, and each continuation line then adds one value to the same variable.
                    multiLine = line.endsWith(multilineEscape);
                }
            }
            else
            {
                line = fixEOL(line);
                value = chompAndTrim(line);

                if (var != null && value != null && value.length() > 0)
                {
                    var.addValue(value);
                }

                content.remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                i--;
                // Stays true only while each continuation line also ends with the escape.
                multiLine &= line.endsWith(multilineEscape);
            }
        }
    }

    /**
     * Fixes multi-value variables - these are variables that are treated like
     * lists if separated by " ", but were not formatted as lists, or
     * formatted sloppily.
     *
     * Turns multi-line or space separated variables into tokens in a set, where set will
     * be reprinted as token / NL.
     *
     * An important pre-requisite is that the setContent() method was called.
     */
    protected void fixMultiValueVariables()
    {
        // With no list, no variable is reshaped.
        if (multiValueVariables == null)
        {
            return;
        }
        for (String varName : multiValueVariables)
        {
            Variable var = findVariable(varName);
            if (var == null)
            {
                continue;
            }
            Set<String> newValues = new LinkedHashSet<>();
            for (String value : var.getValues())
            {
                // The split is on single spaces only. Empty pieces from repeated spaces are
                // skipped, and the LinkedHashSet drops repeats in first-seen order, so "a  b a"
                // becomes a, b. Tabs do not separate values.
                for (String fragment : value.trim().split(" "))
                {
                    if (fragment.length() > 0)
                    {
                        newValues.add(fragment);
                    }
                }
            }
            var.setValues(newValues);
        }
    }

    /**
     * Makes the line end with the platform's default EOL character(s). Does not always work as
     * it uses a sniffed EOL.
     *
     * @param line
     *            the string that could contain a NL character.
     * @return the line with the correct NL character.
     */
    public static String fixEOL(String line)
    {
        final String WINDOWS_NL = "\r\n";
        final String LINUX_NL = "\n";
        final String UNIX_NL = "\r";

        if (NL.equals(WINDOWS_NL))
        {
            if (line.endsWith(WINDOWS_NL))
            {
                return line;
            }
            else if (line.endsWith(LINUX_NL) || line.endsWith(UNIX_NL))
            {
                // Only the final line ending is changed; on Windows "x\n" or "x\r" becomes
                // "x\r\n".
                return line.substring(0, line.length() - 1) + WINDOWS_NL;
            }
            else
            {
                return line;
            }
        }
        else if (NL.equals(LINUX_NL))
        {
            // "x\r\n" becomes "x\n"; the two-character ending is tested before a lone "\r".
            if (line.endsWith(WINDOWS_NL))
            {
                return line.substring(0, line.length() - 2) + LINUX_NL;
            }
            else if (line.endsWith(UNIX_NL))
            {
                return line.substring(0, line.length() - 1) + LINUX_NL;
            }
            else
            {
                return line;
            }
        }
        else if (NL.equals(UNIX_NL))
        {
            if (line.endsWith(WINDOWS_NL))
            {
                return line.substring(0, line.length() - 2) + UNIX_NL;
            }
            else if (line.endsWith(LINUX_NL))
            {
                return line.substring(0, line.length() - 1) + LINUX_NL;
            }
            else
            {
                return line;
            }
        }
        else
        {
            return line;
        }
    }

    /**
     * Looks through the "found" variables, and add in missing data where possible
     *
     * @param start
     *            start positions of the interesting strings
     * @param end
     *            end positions of the interesting strings
     */
    protected void addMissingVariables(Map<String, Position> start, Map<String, Position> end)
    {
        Variable libDirsWithPosition = findVariable(ALT_LIBRARY_ROOT_DIR);
        if (libDirsWithPosition == null)
        {
            // Needs to be inserted at the end of the managed section
            libDirsWithPosition = new Variable(ALT_LIBRARY_ROOT_DIR, start.get(END_GENERATED));
            getVariables().add(libDirsWithPosition);
        }

        Variable activeBuildConfig = findVariable(ACTIVE_BUILD_CONFIG);
        if (activeBuildConfig == null)
        {
            // Needs to be inserted into front of document
            activeBuildConfig = new Variable(ACTIVE_BUILD_CONFIG, end.get(START_GENERATED));
            getVariables().add(activeBuildConfig);
        }

        if (activeBuildConfig.getValues().size() == 0)
        {
            // If one is not set, use default
            activeBuildConfig.setValue("default");
        }

        Variable buildConfigs = findVariable(BUILD_CONFIGS);
        // Takes the first value of the collection; after the step above there is always at least
        // one.
        String activeBuildConfigValue = (String) activeBuildConfig.getValues().toArray()[0];
        if (buildConfigs == null)
        {
            // Needs to be inserted into front of document
            buildConfigs = new Variable(BUILD_CONFIGS, end.get(START_GENERATED));
            buildConfigs.setValue(activeBuildConfigValue);
            getVariables().add(buildConfigs);
        }
        else if (!buildConfigs.getValues().contains(activeBuildConfigValue))
        {
            // Add the active build config to make sure it exists
            buildConfigs.addValue(activeBuildConfigValue);
        }
    }

    /**
     * These vars should be read only, they are managed by the compiler Makefile
     *
     * @return
     */
    protected List<String> getReadonlyVariables()
    {
        // Source lists and SRC_DIR_nn variables are edited only through addSources and
        // removeSources, so get and set ignore them.
        List<String> list = new ArrayList<>();
        list.add(C_SRCS);
        list.add(CXX_SRCS);
        list.add(ASM_SRCS);
        list.add(SDIR_C_SRCS);
        list.add(SDIR_CXX_SRCS);
        list.add(SDIR_ASM_SRCS);
        list.addAll(pathVariables.keySet());
        return list;
    }

    /**
     * Removes the directory mapping from the list of variables, returning the
     * directory mapping
     *
     * @param vars
     * @return
     */
    protected Map<String, String> getDirectoryMapping(List<Variable> vars)
    {
        Map<String, String> dirMap = new LinkedHashMap<>();
        // Only SRC_DIR_ followed by exactly two digits is a directory variable. Names built in
        // addSources and removeSources must keep that form to be recognised on the next read.
        Pattern namePattern = Pattern.compile(SRC_DIR + "\\d\\d");
        // This matches the form written by generateSourceDirListing; "$(call adjust-path,../lib)"
        // yields ../lib.
        Pattern valuePattern = Pattern.compile("\\$\\(call\\s+adjust-path,(.*)\\s*\\)");
        List<Variable> removalList = new ArrayList<>();
        for (Variable v : vars)
        {
            if (namePattern.matcher(v.getName()).matches())
            {
                if (v.getValues().size() != 1)
                {
                    // If it has more than one item or no items it isn't a directory variable
                    continue;
                }
                List<String> values = new ArrayList<>();
                values.addAll(v.getValues());
                Matcher m = valuePattern.matcher(values.get(0));
                if (m.matches())
                {
                    String path = m.group(1);
                    dirMap.put(v.getName(), path);
                    removalList.add(v);
                }
            }
        }
        // Recognised directory variables leave the variable list and live only in pathVariables,
        // so the generic loop of getManagedSection never writes them.
        vars.removeAll(removalList);
        return dirMap;
    }

    protected void expandSourceVariables(Map<String, String> dirMap)
    {
        Map<String, String> varMap = new LinkedHashMap<>();
        for (String key : dirMap.keySet())
        {
            varMap.put("$(" + key + ")", dirMap.get(key));
        }
        replacePath(findVariable(SDIR_C_SRCS), varMap);
        replacePath(findVariable(SDIR_CXX_SRCS), varMap);
        replacePath(findVariable(SDIR_ASM_SRCS), varMap);
    }

    protected void refactorSourceVariables(List<Variable> vars, Map<String, String> dirMap)
    {
        Map<String, String> varMap = new LinkedHashMap<>();
        for (String key : dirMap.keySet())
        {
            varMap.put(dirMap.get(key), "$(" + key + ")");
        }
        replacePath(findVariable(vars, SDIR_C_SRCS), varMap);
        replacePath(findVariable(vars, SDIR_CXX_SRCS), varMap);
        replacePath(findVariable(vars, SDIR_ASM_SRCS), varMap);
    }

    /**
     * Replaces the directory part (up to the last "/") of each variable entry
     * when that directory is a key in the map
     *
     * @param variable
     * @param map
     */
    protected static void replacePath(Variable variable, Map<String, String> map)
    {
        if (variable == null)
        {
            return;
        }
        List<String> newValues = new ArrayList<>();
        for (String value : variable.getValues())
        {
            // Only the part before the last slash is compared, and the file part keeps its leading
            // slash: "$(SRC_DIR_01)/a.c" splits into "$(SRC_DIR_01)" and "/a.c". Entries one
            // directory deeper, or using backslashes, keep their text.
            int pos = value.lastIndexOf("/");
            if (pos > -1)
            {
                String path = value.substring(0, pos);
                String file = value.substring(pos);
                if (map.keySet().contains(path))
                {
                    // The path can be replaced by something from the map
                    value = map.get(path) + file;
                }
            }
            newValues.add(value);
        }
        variable.setValues(newValues);
    }

    /**
     * Looks through the existing variables looking to see if the given variable
     * has been discovered
     *
     * @param name
     * @return
     */
    protected Variable findVariable(String name)
    {
        return findVariable(getVariables(), name);
    }

    /**
     * Looks through the given variable list to see if the given name is a
     * variable name
     *
     * @param vars
     * @param name
     * @return
     */
    protected Variable findVariable(List<Variable> vars, String name)
    {
        for (Variable v : vars)
        {
            if (v.getName().equals(name))
            {
                return v;
            }
        }
        return null;
    }

    /**
     * Strip multi-line makefile semantics and newline
     *
     * @param line
     *            a line that may or may not contain multi-line makefile
     *            and/or a newline.
     * @return the line with multi-line makefile semantics and newline removed
     */
    protected static String chompAndTrim(String line)
    {
        // The continuation escape is removed before a bare separator, so "a.c \" plus NL gives
        // "a.c". The input must already end in NL, which fixEOL ensures.
        if (line.endsWith(multilineEscape))
        {
            line = line.substring(0, line.length() - multilineEscape.length());
        }
        if (line.endsWith(NL))
        {
            line = line.substring(0, line.length() - NL.length());
        }
        line = line.trim();
        return line;
    }

    @Override
    public void addSources(List<String> sourceFiles, List<String> sourceDir, List<String> sourceRDir, File dir)
            throws IOException
    {
        // Null arguments become empty sets, and TreeSet sorts the input and drops duplicates.
        SortedSet<String> srcDir = new TreeSet<>();
        if (sourceDir != null)
        {
            srcDir.addAll(sourceDir);
        }
        SortedSet<String> srcRDir = new TreeSet<>();
        if (sourceRDir != null)
        {
            srcRDir.addAll(sourceRDir);
        }
        SortedSet<String> srcFiles = new TreeSet<>();
        if (sourceFiles != null)
        {
            srcFiles.addAll(sourceFiles);
        }

        SortedSet<String> cSrc = new TreeSet<>();
        SortedSet<String> cxxSrc = new TreeSet<>();
        SortedSet<String> asmSrc = new TreeSet<>();

        SortedSet<String> dirCSrc = new TreeSet<>();
        SortedSet<String> dirCxxSrc = new TreeSet<>();
        SortedSet<String> dirAsmSrc = new TreeSet<>();

        // pwd is static state in SourceFileUtilities; it is cleared before the call and again
        // after it.
        SourceFileUtilities.pwd = "";
        Map<String, String> dirMap = SourceFileUtilities.findAndSortSources(srcDir, srcRDir, srcFiles, cSrc, cxxSrc,
                asmSrc, dirCSrc, dirCxxSrc, dirAsmSrc, makefilePath.getParentFile());

        SourceFileUtilities.pwd = "";

        // Strip the "$(call adjust-path,...)" wrapper from the directory values
        Map<String, String> iterDirMap = new LinkedHashMap<>();
        // The loop iterates a copy while writing the stripped values into dirMap.
        iterDirMap.putAll(dirMap);
        for (String k : iterDirMap.keySet())
        {
            String v = iterDirMap.get(k);
            // Every value must contain "adjust-path,", otherwise index 1 does not exist. "$(call
            // adjust-path,../lib)" gives "../lib)", which is cut at the last ')' to "../lib".
            String d = v.split(SRC_DIR_DELIMITER_2)[1];
            d = d.substring(0, d.lastIndexOf(')'));
            dirMap.put(k, d);

        }

        Variable cSources = srcFileAndDirVariables.get(C_SRCS);
        Variable cxxSources = srcFileAndDirVariables.get(CXX_SRCS);
        Variable asmSources = srcFileAndDirVariables.get(ASM_SRCS);
        Variable dirCSources = srcFileAndDirVariables.get(SDIR_C_SRCS);
        Variable dirCxxSources = srcFileAndDirVariables.get(SDIR_CXX_SRCS);
        Variable dirAsmSources = srcFileAndDirVariables.get(SDIR_ASM_SRCS);

        if (cSources != null)
        {
            cSources.addValues(cSrc);
        }
        if (cxxSources != null)
        {
            cxxSources.addValues(cxxSrc);
        }
        if (asmSources != null)
        {
            asmSources.addValues(asmSrc);
        }

        List<String> removalList = new ArrayList<>();
        for (String s : dirCSrc)
        {
            // Entries still referring to a SRC_DIR_ variable stay in the directory list, and every
            // other entry moves to the plain list. Removals are collected first because a TreeSet
            // cannot be changed while it is iterated.
            if (s.contains(SRC_DIR))
            {
                continue; // Still within path variable, add it to separate list
            }
            if (cSources != null)
            {
                cSources.addValue(s);
            }
            removalList.add(s);
        }
        dirCSrc.removeAll(removalList);
        removalList.clear();
        for (String s : dirCxxSrc)
        {
            if (s.contains(SRC_DIR))
            {
                continue; // Still within path variable, add it to separate list
            }
            if (cxxSources != null)
            {
                cxxSources.addValue(s);
            }
            removalList.add(s);
        }
        dirCxxSrc.removeAll(removalList);
        removalList.clear();
        for (String s : dirAsmSrc)
        {
            if (s.contains(SRC_DIR))
            {
                continue; // Still within path variable, add it to separate list
            }
            if (asmSources != null)
            {
                asmSources.addValue(s);
            }
            removalList.add(s);
        }
        dirAsmSrc.removeAll(removalList);

        if (dirCSources != null)
        {
            // translateDirSources replaces $(SRC_DIR_nn) with the directory, so the stored entries
            // are plain paths like those produced in setManagedSection.
            dirCSources.addValues(translateDirSources(dirMap, dirCSrc));
        }
        if (dirCxxSources != null)
        {
            dirCxxSources.addValues(translateDirSources(dirMap, dirCxxSrc));
        }
        if (dirAsmSources != null)
        {
            dirAsmSources.addValues(translateDirSources(dirMap, dirAsmSrc));
        }

        // Ensure new paths are added to output
        Set<String> dirSet = new LinkedHashSet<>();
        // Existing directories come first, then new ones, each only once, and numbering restarts
        // at 1 in that order. Existing ../a plus new ../b and ../a gives SRC_DIR_01 ../a and
        // SRC_DIR_02 ../b.
        dirSet.addAll(pathVariables.values());
        dirSet.addAll(dirMap.values());

        Map<String, String> newMap = new LinkedHashMap<>();
        int i = 1;
        for (String s : dirSet)
        {
            newMap.put(SRC_DIR + AltString.longToRadixString(i, 2, 10), s);
            i++;
        }
        pathVariables = newMap;
    }

    @Override
    public void removeSources(List<String> sourceFiles, List<String> sourceDir, List<String> sourceRDir)
    {
        sourceFiles = ensureGoodSlash(sourceFiles);
        sourceDir = ensureGoodSlash(sourceDir);
        sourceRDir = ensureGoodSlash(sourceRDir);

        // Remove source files
        if (sourceFiles != null)
        {
            for (String key : srcFileAndDirVariables.keySet())
            {
                // Files are removed only on an exact text match after slash normalisation.
                srcFileAndDirVariables.get(key).getValues().removeAll(sourceFiles);
            }
        }
        // Remove directories
        if (sourceDir != null)
        {
            for (String dir : sourceDir)
            {
                for (String key : srcFileAndDirVariables.keySet())
                {
                    removeFilesMatchingDirectoryNames(srcFileAndDirVariables.get(key), dir, false);
                }
            }
        }
        // Remove directories recursively
        if (sourceRDir != null)
        {
            for (String dir : sourceRDir)
            {
                for (String key : srcFileAndDirVariables.keySet())
                {
                    removeFilesMatchingDirectoryNames(srcFileAndDirVariables.get(key), dir, true);
                }
            }
        }

        // Keep only the path variables still used by some source file

        Set<String> fullFileList = new LinkedHashSet<>();
        for (String key : srcFileAndDirVariables.keySet())
        {
            fullFileList.addAll(srcFileAndDirVariables.get(key).getValues());
        }

        // Make sure that default naming is used
        int i = 1;
        Map<String, String> newMap = new LinkedHashMap<>();
        for (String s : pathVariables.values())
        {
            boolean matchFound = false;
            for (String src : fullFileList)
            {
                // A directory is kept while any remaining source contains its path as a substring,
                // and survivors are renumbered from 1 in their existing order. With 01 ../a, 02
                // ../b, 03 ../c and ../b unused, the result is 01 ../a and 02 ../c.
                if (src.contains(s))
                {
                    matchFound = true;
                    break;
                }
            }

            if (matchFound)
            {
                newMap.put(SRC_DIR + AltString.longToRadixString(i, 2, 10), s);
                i++;
            }
        }
        pathVariables = newMap;
    }

    /**
     * Version of select variables or interesting strings that should be removed
     * if we are writing a Fragment
     *
     * @param vars
     *            the list of variables and the like found in the active
     *            Makefile.
     */
    protected void removeVariables(List<Variable> vars)
    {
        if (isFragment == true)
        {
            Variable activeBuildConfig = findVariable(vars, ACTIVE_BUILD_CONFIG);
            if (activeBuildConfig != null)
            {
                vars.remove(activeBuildConfig);
            }
            Variable buildConfig = findVariable(vars, BUILD_CONFIGS);
            if (buildConfig != null)
            {
                vars.remove(buildConfig);
            }
        }
    }

    @Override
    public String getManagedSection() throws BadLocationException
    {
        // step 1: make a copy
        PlainDocument updatedManagedContent = new PlainDocument();
        // Edits go into a copy, so managedContent and the variables are unchanged and repeated
        // calls give the same text.
        updatedManagedContent.insertString(0, managedContent.getText(0, managedContent.getLength()), null);

        List<Variable> updatedVariables = new ArrayList<>();

        for (Variable v : getVariables())
        {
            Position newPosition = null;
            if (v.getPosition() != null)
            {
                // Positions are recreated at the same offsets in the copy, since Positions of
                // managedContent do not follow insertions into another document.
                newPosition = updatedManagedContent.createPosition(v.getPosition().getOffset());
            }
            Variable variableWithUpdatedPosition = new Variable(v.getName(), newPosition, new LinkedHashSet<>(v.getValues()));
            updatedVariables.add(variableWithUpdatedPosition);
        }

        // Stored SDIR entries hold expanded directory paths, and this turns them back into
        // $(SRC_DIR_nn) references on the copy only. Numbering is applied only at write time, so
        // renumbering pathVariables never requires rewriting the source lists.
        refactorSourceVariables(updatedVariables, pathVariables);

        // step 2: modify the copy

        // step 2.1: modify variables

        String srcVariables = "";

        Variable updatedCSrc = findVariable(updatedVariables, C_SRCS);
        Variable updatedCxxSrc = findVariable(updatedVariables, CXX_SRCS);
        Variable updatedAsmSrc = findVariable(updatedVariables, ASM_SRCS);

        Variable updatedSDirCSrc = findVariable(updatedVariables, SDIR_C_SRCS);
        Variable updatedSDirCxxSrc = findVariable(updatedVariables, SDIR_CXX_SRCS);
        Variable updatedSDirAsmSrc = findVariable(updatedVariables, SDIR_ASM_SRCS);

        srcVariables += generateFileListings(updatedCSrc);
        srcVariables += generateFileListings(updatedCxxSrc);
        srcVariables += generateFileListings(updatedAsmSrc);

        // The SRC_DIR_nn definitions are emitted ahead of the SDIR lists, since := expands a
        // reference when its line is read and the directory variables must already be set. Both
        // are left out when no directory variable remains.
        if (pathVariables.size() != 0)
        {
            srcVariables += generateSourceDirListing();

            srcVariables += generateFileListings(updatedSDirCSrc);
            srcVariables += generateFileListings(updatedSDirCxxSrc);
            srcVariables += generateFileListings(updatedSDirAsmSrc);
        }

        // Use variable insert to add in the source code information

        if (srcVariables.length() > 0 && updatedCSrc != null)
        {
            // All source listings go at the position C_SRCS was read from; with no C_SRCS in the
            // section none of them is written.
            updatedManagedContent.insertString(updatedCSrc.getPosition().getOffset(), srcVariables, null);
        }

        // The source lists were written above; removing them keeps the generic loop from writing
        // them a second time.
        updatedVariables.remove(updatedCSrc);
        updatedVariables.remove(updatedCxxSrc);
        updatedVariables.remove(updatedAsmSrc);
        updatedVariables.remove(updatedSDirCSrc);
        updatedVariables.remove(updatedSDirCxxSrc);
        updatedVariables.remove(updatedSDirAsmSrc);

        Variable libDirs = findVariable(updatedVariables, ALT_LIBRARY_ROOT_DIR);

        if (libDirs != null)
        {
            updatedVariables.remove(libDirs);
            if (libDirs.getValues().size() > 0)
            {
                // There are values to be used

                String libraryPath = "";

                for (String path : libDirs.getValues())
                {
                    path = AltFile.quellTrailingSlash(path);
                    // Each library path P becomes "ALT_LIBRARY_ROOT_DIR := P" followed by "include
                    // P/public.mk", the pair readVariables accumulates again on the next read.
                    libraryPath += ALT_LIBRARY_ROOT_DIR + " := " + path + NL;
                    // Include the library's public.mk
                    libraryPath += "include " + path + "/public.mk" + NL;
                }
                updatedManagedContent.insertString(libDirs.getPosition().getOffset(), libraryPath, null);
            }
        }

        // This must run before the build configuration lookups below. For a fragment it drops both
        // variables, so neither their lines nor the include of the config file are written.
        removeVariables(updatedVariables);

        // the remaining variables are user defined - assume at this point that
        // they were coded correctly
        for (Variable var : updatedVariables)
        {
            // Every remaining variable is rewritten at its own position, including
            // ACTIVE_BUILD_CONFIG and BUILD_CONFIGS.
            updatedManagedContent.insertString(var.getPosition().getOffset(), generateFileListings(var), null);
        }

        // Add build configuration handling, if needed
        Variable activeBuildConfig = findVariable(updatedVariables, ACTIVE_BUILD_CONFIG);
        Variable buildConfigs = findVariable(updatedVariables, BUILD_CONFIGS);

        // The include is written only when more than one configuration exists. For example,
        // BUILD_CONFIGS holding default and debug gives "include $(ACTIVE_BUILD_CONFIG)_config.mk"
        // at the BUILD_CONFIGS position.
        if (activeBuildConfig != null && buildConfigs != null && buildConfigs.getValues().size() > 1)
        {
            // There is an active build config and more than one possible
            // config

            String includeConfigFragment = "include $(" + activeBuildConfig.getName() + ")_config.mk" + NL;
            int offset = buildConfigs.getPosition().getOffset();
            updatedManagedContent.insertString(offset, includeConfigFragment, null);
        }

        return updatedManagedContent.getText(0, updatedManagedContent.getLength());
    }

    protected String getContent() throws BadLocationException
    {
        int offset = startPositon.get(START_GENERATED).getOffset();
        String content = makefileContent.getText(0, makefileContent.getLength());
        // The START_GENERATED offset is where the section was cut out, so this restores the
        // makefile layout around the regenerated section.
        return content.substring(0, offset) + getManagedSection() + content.substring(offset);
    }

    @Override
    public boolean writeMakefileIfUpdated() throws IOException
    {
        try
        {
            File tempMakefilePath = File.createTempFile("Makefile", null);
            if (AltFile.writeFile(tempMakefilePath.getAbsolutePath(), getContent()) == false)
            {
                throw new IOException(ERROR_COULD_NOT_WRITE_TEMP + tempMakefilePath.getAbsolutePath());
            }

            boolean makefileChanged = false;
            // A size difference proves a change; equal sizes need a full text comparison.
            if (tempMakefilePath.length() != makefilePath.length())
            {
                makefileChanged = true;
            }
            else
            {

                String oldMakefile = AltFile.readFile(makefilePath);
                String newMakefile = AltFile.readFile(tempMakefilePath);
                // If either read returns null the makefile counts as unchanged and is not
                // overwritten.
                if (oldMakefile != null && newMakefile != null)
                {
                    if (!oldMakefile.equals(newMakefile))
                    {
                        makefileChanged = true;
                    }
                }
            }

            if (makefileChanged)
            {
                if (!AltFile.copyFile(tempMakefilePath.getAbsolutePath(), makefilePath.getAbsolutePath()))
                {
                    throw new IOException(ERROR_COULD_NOT_WRITE + makefilePath.getAbsolutePath());
                }
            }

            // Returns true whether or not the file was copied; failures surface as IOException.
            return true;
        }
        catch (BadLocationException e)
        {
            throw new IOException(ERROR_ACCESSING_MAKEFILE);
        }
    }

    /**
     * Replaces each "$(key)" reference in the entries with the directory the
     * map gives for that key
     *
     * @param map
     * @param list
     * @return
     */
    private static Set<String> translateDirSources(Map<String, String> map, Set<String> list)
    {
        Set<String> result = new LinkedHashSet<String>();
        for (String s : list)
        {
            for (String k : map.keySet())
            {
                // Every key is tried on every entry; with SRC_DIR_01 mapped to ../lib,
                // "$(SRC_DIR_01)/a.c" becomes "../lib/a.c".
                s = s.replace("$(" + k + ")", map.get(k));
            }
            result.add(s);
        }
        return result;
    }

    private String generateSourceDirListing()
    {
        StringBuffer sb = new StringBuffer();
        for (String k : pathVariables.keySet())
        {
            // SRC_DIR_01 with ../lib gives "SRC_DIR_01 := $(call adjust-path,../lib)", the form
            // getDirectoryMapping parses on the next read.
            sb.append(k + SRC_DIR_DELIMITER_1 + " $(call " + SRC_DIR_DELIMITER_2 + pathVariables.get(k) + ")" + NL);
        }
        return sb.toString();
    }

    protected String generateFileListings(Variable variable)
    {
        if (variable == null)
        {
            return "";
        }

        String name = variable.getName();

        List<String> files = new ArrayList<>();
        files.addAll(variable.getValues());
        final String assign = IMMEDIATE_ASSIGNMENT;
        final String append = APPEND_ASSIGNMENT;

        String op1 = assign;
        String op2 = append;

        // ALT_INCLUDE_DIRS is overridden to APPEND, so even a single include directory is written
        // with +=.
        Operator op = getOperatorOverride().get(name);
        if (Operator.APPEND.equals(op))
        {
            op1 = append;
            op2 = append;
        }
        else if (Operator.ASSIGNMENT.equals(op))
        {
            op1 = assign;
            op2 = assign;
        }

        // With no values a bare "NAME :=" line is still written, so the variable stays in the
        // section and is found again when re-read.
        if (files.size() == 0)
        {
            return name + " " + op1 + NL;

        }
        else if (files.size() == 1)
        {
            return name + " " + op1 + " " + files.get(0) + NL;
        }

        // Two or more values use op2 on every line, including the first. With no override, values
        // a and b give "X += a" and "X += b".
        StringBuffer sb = new StringBuffer();
        for (String s : files)
        {
            sb.append(name + " " + op2 + " " + s + NL);
        }

        return sb.toString();
    }

    /**
     * @return the overrides to the default operators used for altering
     *         variables of the given name.
     */
    protected Map<String, Operator> getOperatorOverride()
    {
        if (operatorOverride == null)
        {
            operatorOverride = new LinkedHashMap<String, Operator>();
            operatorOverride.put(ALT_INCLUDE_DIRS, Operator.APPEND);
        }
        return operatorOverride;
    }

    /**
     * @return total number of source files
     */
    private int getSourceFileCount()
    {
        int sourceCount = 0;
        for (String key : srcFileAndDirVariables.keySet())
        {
            sourceCount += srcFileAndDirVariables.get(key).getValues().size();
        }
        return sourceCount;
    }

    /**
     * Given a source file defined by a Variable, and a directory name, remove
     * matching items from the values
     *
     * @param variable
     * @param dirName
     * @param recursive
     *            true to also remove files in subdirectories
     */
    private void removeFilesMatchingDirectoryNames(Variable variable, String dirName, boolean recursive)
    {
        List<String> removeList = new ArrayList<String>();
        for (String file : variable.getValues())
        {
            // This is a plain prefix test. In the non-recursive case, the rest after dirName,
            // minus one leading separator, must contain no further separator. With dir "src",
            // "src/a.c" is removed and "src/sub/b.c" is kept.
            if (file.startsWith(dirName))
            {
                if (recursive)
                {
                    removeList.add(file);
                    continue;
                }
                String fileName = file.substring(dirName.length());
                if (fileName.startsWith("/") || fileName.startsWith("\\"))
                {
                    fileName = fileName.substring(1);
                }

                if (fileName.contains("/") || fileName.contains("\\"))
                {
                    continue;
                }
                // Final segment didn't contain an extra sub slash, it should be removed
                removeList.add(file);
            }
        }
        variable.getValues().removeAll(removeList);
    }

    /**
     * Give a list of paths, return a version that uses "/" instead of "\\"
     *
     * @param list
     * @return
     */
    private List<String> ensureGoodSlash(List<String> list)
    {
        if (list == null)
        {
            return null;
        }
        List<String> good_slash_list = new ArrayList<>();
        for (String path : list)
        {
            good_slash_list.add(AltFile.goodSlash(path));
        }
        return good_slash_list;
    }

    @Override
    public List<String> getSourceFileListing()
    {
        List<String> result = new ArrayList<String>();
        for (String key : srcFileAndDirVariables.keySet())
        {
            result.addAll(srcFileAndDirVariables.get(key).getValues());
        }
        return result;
    }

    @Override
    public void removeAllSources()
    {
        for (String key : srcFileAndDirVariables.keySet())
        {
            srcFileAndDirVariables.get(key).clear();
        }
        // Clearing pathVariables as well means no SRC_DIR_nn definitions are written afterwards.
        pathVariables.clear();
    }

    public List<Variable> getVariables()
    {
        return variables;
    }

    @Override
    public List<String> get(String name)
    {
        Variable var = findVariable(name);
        if (var != null && !getReadonlyVariables().contains(name))
        {
            // Returns a copy, or null for an unknown or read-only name.
            return new ArrayList<String>(var.getValues());
        }
        return null;
    }

    @Override
    public void set(String name, List<String> values)
    {
        Variable var = findVariable(name);
        if (var != null && !getReadonlyVariables().contains(name))
        {
            // Unknown and read-only names are ignored.
            var.setValues(values);
        }
    }

    @Override
    public String getOriginalManagedSection()
    {
        return originalManagedSectionContent;
    }
    }
