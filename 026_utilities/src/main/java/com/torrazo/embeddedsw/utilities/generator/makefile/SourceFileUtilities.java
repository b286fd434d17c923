/*
 * Scans source and include directories for a makefile generator and turns what it finds into
 * makefile-ready names. findAndSortSources walks each listed directory, recursing when asked, and
 * gives each directory that has source files a numbered SRC_DIR_nn make variable. It writes the
 * files found there as references through that variable, writes explicitly listed files as
 * absolute or application-relative paths, and then splits both groups into caller-supplied C, C++
 * and assembly sets. findAndSortIncludes walks include directories the same way and returns their
 * paths as absolute or application-relative strings. The static pwd prefix is shared state that is
 * read whenever relative names are resolved, so it must be set before either entry point runs.
 */
package com.torrazo.embeddedsw.utilities.generator.makefile;

import com.torrazo.embeddedsw.utilities.Messages;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * General utility class for handling BSP and application
 * source file and includes.
 */
public class SourceFileUtilities {

   
    // Prefix prepended to relative source file names before they are
    // resolved against the application directory.
    static public String pwd = "";


    /**
     * Fills the six caller-owned sets in place and returns the directory variables keyed by name,
     * each value being a make call of adjust-path on the directory. Files found by directory
     * search go into the three sourceDir sets, and explicitly listed files go into the other
     * three. One counter runs across both directory loops, so non-recursive directories are
     * numbered first: with one plain and one recursive directory, the plain one becomes SRC_DIR_01
     * and the recursive one starts at SRC_DIR_02. A directory named in both sets is scanned twice
     * and gets two variables.
     */
    static public SortedMap<String, String> findAndSortSources(SortedSet<String> srcDirSet, 
                                                               SortedSet<String> srcRecursiveDirSet, 
                                                               SortedSet<String> srcFilesSet, 
                                                               SortedSet<String> cSourceSet,
                                                               SortedSet<String> cxxSourcesSet, 
                                                               SortedSet<String> asmSourcesSet, 
                                                               SortedSet<String> sourceDirCSourceSet, 
                                                               SortedSet<String> sourceDirCxxSourcesSet, 
                                                               SortedSet<String> sourceDirAsmSourcesSet, 
                                                               File appPath) throws IOException {
        // The sorted map keeps the variables in name order; because numbers are zero-padded to two
        // digits, SRC_DIR_02 sorts before SRC_DIR_10.
        SortedMap<String, String> sourceVariables = new TreeMap<String, String>();
        
        // Both lists may hold duplicates; the target sorted sets collapse them.
        List<String> sourceFilesToAdd = new ArrayList<String>();
        List<String> sourceFilesFromSourceDirToAdd = new ArrayList<String>();

        // Starts at 1 so the first directory variable is SRC_DIR_01; each call returns the next
        // free number.
        int srcDirCount = 1;
        // Handle any directories explicitly set in the application - non-recursive
        for (String searchDir : srcDirSet) {
            srcDirCount = processSourceDirectory(sourceFilesFromSourceDirToAdd, sourceVariables, srcDirCount, appPath, searchDir, false);
        }

        // Handle any directories explicitly set in the application - recursive
        for (String searchDir : srcRecursiveDirSet) {
            srcDirCount = processSourceDirectory(sourceFilesFromSourceDirToAdd, sourceVariables, srcDirCount, appPath, searchDir, true);
        }
        
        // Handle any files explicitly set in the application
        if ((appPath != null) && (!srcFilesSet.isEmpty())) {
            // Explicit files carry no directory variable, so each is kept unchanged when absolute
            // or made relative to the canonical application directory; nothing is added when
            // appPath is null.
            processFilesForMakefile(sourceFilesToAdd, srcFilesSet, null, null, appPath.getCanonicalFile());
        }
        
        for (String filename:sourceFilesToAdd) {
            // A name without a .c, .cpp, .cxx, .cc, .s or .S ending is dropped without any log
            // entry.
            sortFileByExtension(cSourceSet, cxxSourcesSet, asmSourcesSet, filename);
        }
        
        // Sort out the dynamically found general C, CPP and S files
        for (String filename:sourceFilesFromSourceDirToAdd) {
            sortFileByExtension(sourceDirCSourceSet, sourceDirCxxSourcesSet, sourceDirAsmSourcesSet, filename);
        }        

        return sourceVariables;
    }

    /**
     * Scans one directory and returns the counter advanced by one for each directory that received
     * a variable. With recursion, subdirectories are handled before the directory's own files, so
     * children get lower numbers than their parent: scanning app with one subfolder drv makes
     * app/drv SRC_DIR_01 and app SRC_DIR_02. A missing path or a non-directory only logs a warning
     * and leaves the counter unchanged.
     */
    private static int processSourceDirectory(List<String> sourceFilesToAdd, SortedMap<String, String> sourceVariables,
            int srcDirCount, File appPath, String searchDir, boolean recursive) throws IOException {
        File searchPath = new File(searchDir);
        if ((searchPath.exists()) && (searchPath.isDirectory()))  {
            SortedSet<String> fileNames = new TreeSet<String>();
            SortedSet<String> dirNames = new TreeSet<String>(); 

            // Child paths are built from searchPath, so a relative searchDir yields relative child
            // paths and the absolute-or-relative branch below treats children like their parent.
            findSourceFiles(searchPath, fileNames, dirNames);
            
            if (recursive && !dirNames.isEmpty()) {
                
                for (String dir : dirNames) {
                    srcDirCount = processSourceDirectory(sourceFilesToAdd, sourceVariables, srcDirCount, appPath, dir, recursive);
                }
            }
            
            // Files are only added when an application path is known
            if (!fileNames.isEmpty()) {
                String sourceName = null;
                File appDirCanonicalFile = null;
                // Canonical forms make the equality test and the relative-path computation
                // independent of . and .. segments.
                File searchDirCanonicalFile = searchPath.getCanonicalFile();
                if (appPath != null) {
                    appDirCanonicalFile = appPath.getCanonicalFile();
                    // %02d pads to two digits: count 3 gives SRC_DIR_03, while 100 gives
                    // SRC_DIR_100.
                    sourceName = "SRC_DIR_" + String.format("%02d", srcDirCount);                    
                    // An absolute search directory is stored as given, minus one trailing slash,
                    // rather than relative to the application.
                    if (searchPath.isAbsolute()){
                        String good_slash_directory = stripTrailingSlash(AltFile.goodSlash(searchDir));
                        sourceVariables.put(sourceName, "$(call adjust-path," + good_slash_directory + ")");                    
                        LoggingModelUtils.logVerbose(Messages.SRC_DIR_VAR_ADDED, sourceName, searchDir);                    
                    }else{//relative path 
                        String relativePath;
                        // A relative search directory has already been resolved against the
                        // process working directory and is re-expressed relative to the
                        // application directory; the application directory itself is written as
                        // '.'.
                        if (!searchDirCanonicalFile.equals(appDirCanonicalFile)) {
                            relativePath = PathUtils.convertToRelativePath(searchDirCanonicalFile, appDirCanonicalFile);
                        } else {
                            relativePath = ".";
                        }
                        relativePath = stripTrailingSlash(AltFile.goodSlash(relativePath));
                        sourceVariables.put(sourceName, "$(call adjust-path," + relativePath + ")");                    
                        LoggingModelUtils.logVerbose(Messages.SRC_DIR_VAR_ADDED, sourceName, relativePath);                    
                    }
                    // Advanced only after a variable was stored, so a directory holding only
                    // subdirectories, or any directory when appPath is null, consumes no number.
                    srcDirCount++;
            
                    // Each file is written as $(SRC_DIR_nn)/ followed by its path relative to the
                    // canonical search directory.
                    processFilesForMakefile(sourceFilesToAdd, fileNames, sourceName, searchDirCanonicalFile, appDirCanonicalFile);
                }
            
            }
        } else {
            LoggingModelUtils.logWarning(Messages.INVALID_APP_SEARCH_DIRECTORY, searchPath.toString());
        }
        return srcDirCount;
    }

    /**
     * Appends one makefile name per entry of srcFileNames to masterList, in the set's sorted
     * order. With a variable, the name is that variable reference plus the path relative to
     * srcDir. An absolute name is kept as given. Any other name is canonicalised, optionally after
     * prefixing pwd, and made relative to appDir.
     */
    private static void processFilesForMakefile(List<String> masterList, SortedSet<String> srcFileNames, 
                                                String sourceVariable, File srcDir, File appDir) throws IOException {
        String srcFilename, actualNameInMakefile;
        for (Iterator<String> it = srcFileNames.iterator(); it.hasNext();) {
            actualNameInMakefile = null;
            srcFilename = it.next();
            File srcFileToAdd = new File(srcFilename);
            if (sourceVariable != null) {
                // File has been found by searching a source directory
                actualNameInMakefile =  "$(" + sourceVariable + ")/" + PathUtils.convertToRelativePath(srcFileToAdd, srcDir);
            } else if (AltFile.isAbsolute(srcFilename)) {
                // Absolute path
                actualNameInMakefile = srcFilename;
            } else { 
                // pwd is joined by plain string concatenation, so it needs a trailing separator:
                // pwd proj/ with main.c gives proj/main.c, but proj would give projmain.c.
                if (pwd.equals("")) {
                    // Relative to the current directory
                    actualNameInMakefile = PathUtils.convertToRelativePath(srcFileToAdd.getCanonicalFile(), appDir);
                } else {
                    // Relative to the pwd prefix
                    actualNameInMakefile = PathUtils.convertToRelativePath(
                                               new File(pwd + srcFilename).getCanonicalFile(), appDir);                   
                }
            }
            masterList.add(actualNameInMakefile);
        }
    }
    /**
     * Mirrors processFilesForMakefile for directory names, except that a variable replaces the
     * whole entry instead of prefixing a relative path. Its only caller passes a null variable, so
     * include directories always take the absolute or pwd-relative branches.
     */
    private static void processDirsForMakefile(List<String> masterList, SortedSet<String> srcFileNames, 
            String sourceVariable, File srcDir, File appDir) throws IOException {
        String srcFilename, actualNameInMakefile;
        for (Iterator<String> it = srcFileNames.iterator(); it.hasNext();) {
            actualNameInMakefile = null;
            srcFilename = it.next();
            File srcFileToAdd = new File(srcFilename);
            if (sourceVariable != null) {
                // Directory is referenced through its make variable
                actualNameInMakefile =  "$(" + sourceVariable + ")";
            } else if (AltFile.isAbsolute(srcFilename)) {
                // Absolute path
                actualNameInMakefile = srcFilename;
            } else { 
                if (pwd.equals("")) {
                    // Relative to the current directory
                    actualNameInMakefile = PathUtils.convertToRelativePath(srcFileToAdd.getCanonicalFile(), appDir);
                } else {
                    // Relative to the pwd prefix
                    actualNameInMakefile = PathUtils.convertToRelativePath(
                                               new File(pwd + srcFilename).getCanonicalFile(), appDir);                   
                }
            }
            masterList.add(actualNameInMakefile);
        }
    }
    
    

    /**
     * Chooses the category from the ending, compared case-insensitively for C and C++ so MAIN.C
     * counts as C. It then hands every ending of that category to the three-argument overload,
     * which logs once per matching ending before this method logs the category name.
     */
    private static void sortFileByExtension(SortedSet<String> cSourceSet, SortedSet<String> cxxSourcesSet,
                                      SortedSet<String> asmSourcesSet, String fileName) {
        String good_slash_filename = AltFile.goodSlash(fileName);
        if (fileName.toLowerCase().endsWith(".c")) {
            SortedSet<String> exts = new TreeSet<String>();
            exts.add(".c");
            sortFileByExtension(cSourceSet, exts, good_slash_filename);
            LoggingModelUtils.logVerbose(Messages.SRC_FILE_ADDED, "C", good_slash_filename);
        } else if (fileName.toLowerCase().endsWith(".cpp") || 
                   fileName.toLowerCase().endsWith(".cxx") || 
                   fileName.toLowerCase().endsWith(".cc")) {
            SortedSet<String> exts = new TreeSet<String>();
            exts.add(".cpp");
            exts.add(".cc");
            exts.add(".cxx");
            sortFileByExtension(cxxSourcesSet, exts, good_slash_filename);
            LoggingModelUtils.logVerbose(Messages.SRC_FILE_ADDED, "C++", good_slash_filename);
        } else if (fileName.endsWith(".S") || fileName.endsWith(".s")) {
            SortedSet<String> exts = new TreeSet<String>();
            exts.add(".S");
            exts.add(".s");
            sortFileByExtension(asmSourcesSet, exts, good_slash_filename);
            LoggingModelUtils.logVerbose(Messages.SRC_FILE_ADDED, "assembly", good_slash_filename);
        }
    }
    
    /**
     * Adds the name once for each listed ending that the lowercased name ends with. For the ending
     * sets its caller builds, at most one ending can match, since an uppercase ending such as .S
     * never matches a lowercased name.
     */
    private static void sortFileByExtension(SortedSet<String> sourceSet, 
                                      SortedSet<String> extensions, String fileName) {
        String good_slash_filename = AltFile.goodSlash(fileName);        
        for (String ext:extensions) {
            if (fileName.toLowerCase().endsWith(ext)) {
                sourceSet.add(good_slash_filename);
                LoggingModelUtils.logVerbose(Messages.SRC_FILE_ADDED, ext, good_slash_filename);
            }
        }
    }

    /**
     * Lists only the immediate children of dir, each as dir's path joined with the child name.
     * Every subdirectory goes into dirNames, and files with a source ending go into filenames,
     * matched case-sensitively. So MAIN.C found here is skipped, while an explicitly listed MAIN.C
     * is still accepted by sortFileByExtension. Callers check that dir exists and is a directory
     * before calling.
     */
    private static void findSourceFiles(File dir, SortedSet<String> filenames, SortedSet<String> dirNames) {

        if (filenames == null ||  dirNames == null) {
            throw new NullPointerException("Error - Incoming lists are null.");
        }

        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                dirNames.add(f.toString());
            } else if ((f.getName().endsWith(".c") ||
                        f.getName().endsWith(".cpp") || 
                        f.getName().endsWith(".cxx") || 
                        f.getName().endsWith(".cc") || 
                        f.getName().endsWith(".S") || 
                        f.getName().endsWith(".s"))) {
                filenames.add(f.toString());
            }
        }
    }
    
    /**
     * Same listing as findSourceFiles but for headers ending in .h or .H. filenames may be null,
     * in which case headers are ignored and only subdirectories are gathered, which is how
     * processIncludeDirectory uses it.
     */
    private static void findIncludeFileDirectories(File dir, SortedSet<String> filenames, SortedSet<String> dirNames) {

        if ( dirNames == null) {
            throw new NullPointerException("Error - Incoming lists are null.");
        }

        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                dirNames.add(f.toString());
            } else if (filenames != null &&
                    (f.getName().endsWith(".h") ||
                    f.getName().endsWith(".H"))) {
                filenames.add(f.toString());
            }
        }
    }    
    /**
     * Removes at most one trailing slash after AltFile.goodSlash: src/ becomes src, src// becomes
     * src/, and an empty string stays empty.
     */
    private static String stripTrailingSlash(String directoryPath) {
        directoryPath = AltFile.goodSlash(directoryPath);
        if (directoryPath.endsWith("/")) {
            int length = directoryPath.length();
            directoryPath = directoryPath.substring(0, length - 1);
        }
        return directoryPath;
    }
    
    
    /**
     * Returns the include directories as plain path strings, with absolute ones as given and
     * relative ones relative to the application directory, and adds their makefile-form names to
     * sourceDirIncSourcesSet. Unlike findAndSortSources, recursive directories are processed
     * before non-recursive ones, and each valid directory is kept whether or not it holds headers.
     * Nothing is collected when appPath is null.
     */
    static public Set<String> findAndSortIncludes(SortedSet<String> incDirSet, 
                                                  SortedSet<String> incRecursiveDirSet, 
                                                  SortedSet<String> sourceDirIncSourcesSet, 
                                                  File appPath) throws IOException 
    {
        // A sorted set, so a directory reached both directly and through recursion appears only
        // once.
        Set<String> incVariables = new TreeSet<String>();
        
       List<String> includeFilesFromSourceDirToAdd = new ArrayList<String>();
        
        int srcDirCount = 1;

        // Handle any directories explicitly set in the application - recursive
        for (String searchDir : incRecursiveDirSet) {
            srcDirCount = processIncludeDirectory(includeFilesFromSourceDirToAdd, incVariables, srcDirCount, appPath, searchDir, true);
        }
            
        for (String searchDir : incDirSet) {
            srcDirCount = processIncludeDirectory(includeFilesFromSourceDirToAdd, incVariables, srcDirCount, appPath, searchDir, false);
        }
        
            
        // Collect the dynamically found include directories
        for (String filename:includeFilesFromSourceDirToAdd) {
             // The makefile-form names pass through AltFile.goodSlash here, after
             // processDirsForMakefile has built them.
             sourceDirIncSourcesSet.add(AltFile.goodSlash(filename)); 
         }
        
        return incVariables;

    }
    

    /**
     * Recurses into every subdirectory first, then records searchDir itself; for inc with one
     * subfolder api, inc/api is recorded before inc. An invalid path only logs a warning.
     */
    private static int processIncludeDirectory(List<String> includeFilesToAdd, Set<String> sourceVariables,
            int srcDirCount, File appPath, String searchDir, boolean recursive) throws IOException {
        File searchPath = new File(searchDir);
        if ((searchPath.exists()) && (searchPath.isDirectory()))  {
            SortedSet<String> dirNames = new TreeSet<String>(); 

            // Passing null for the header set gathers subdirectories only; headers are never
            // inspected.
            findIncludeFileDirectories(searchPath, null, dirNames);
            
            if (recursive && !dirNames.isEmpty()) {
                
                for (String dir : dirNames) {
                    srcDirCount = processIncludeDirectory(includeFilesToAdd, sourceVariables, srcDirCount, appPath, dir, recursive);
                }
            }
            // The set is reused to hold only the current directory, so processDirsForMakefile
            // emits exactly one entry for it.
            dirNames.clear();
            dirNames.add(searchDir);

            if (!dirNames.isEmpty()) {
                File appDirCanonicalFile = null ;
                File searchDirCanonicalFile = searchPath.getCanonicalFile();
                if (appPath != null) {
                    appDirCanonicalFile = appPath.getCanonicalFile();
                    if (searchPath.isAbsolute()){
                        String good_slash_directory = stripTrailingSlash(AltFile.goodSlash(searchDir));
                        // The returned copy drops one trailing slash, while the makefile-form copy
                        // added by processDirsForMakefile keeps the raw searchDir string.
                        sourceVariables.add(good_slash_directory);                   
                        LoggingModelUtils.logVerbose(Messages.INC_DIR_VAR_ADDED, searchDir);                    
                    }else{//relative path
                        String relativePath;
                        if (!searchDirCanonicalFile.equals(appDirCanonicalFile)) {
                            relativePath = PathUtils.convertToRelativePath(searchDirCanonicalFile, appDirCanonicalFile);
                        } else {
                            relativePath = ".";
                        }
                        relativePath = stripTrailingSlash(AltFile.goodSlash(relativePath));
                        sourceVariables.add(relativePath);                   
                        LoggingModelUtils.logVerbose(Messages.INC_DIR_VAR_ADDED, relativePath);                                        
                    }
                    srcDirCount++;
            
                    // With a null variable, the directory's makefile-form name is its absolute
                    // path as given, or its canonical path relative to the application directory,
                    // using the pwd prefix when one is set.
                    processDirsForMakefile(includeFilesToAdd, dirNames, null, searchDirCanonicalFile, appDirCanonicalFile);
                }
            }
        } else {
            LoggingModelUtils.logWarning(Messages.INVALID_APP_SEARCH_DIRECTORY, searchPath.toString());
        }
        return srcDirCount;
    }

}
