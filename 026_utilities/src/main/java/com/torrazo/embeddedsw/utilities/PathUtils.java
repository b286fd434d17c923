package com.torrazo.embeddedsw.utilities;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AlteraNativeLauncher;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * The PathUtils class contains basic methods for path conversion.
 */
public class PathUtils {

	/**
	 * convert to absolute paths
	 * @param relativeBasePath it is an absolute path or a relative path to
	 *        current working directory.
	 * @param relativePathToConvert relative path to relativeBasePath parameter
	 * @return absolute path
	 * @throws IOException
	 * @throws RuntimeException
	 */
	public static String convertToAbsolutePath(final File relativeBasePath, final String relativePathToConvert) throws IOException, RuntimeException {
		if (relativePathToConvert == null) {
			return null;
		}

		String absolutePath = relativePathToConvert;
		final File relativePathFileToConvert = new File(relativePathToConvert);

		// An absolute input is returned untouched: it is not canonicalised and its separators are
		// not changed.
		if (!relativePathFileToConvert.isAbsolute()) {
			if(relativeBasePath==null) {
				return null;
			}
			// A file base resolves against its parent directory and a directory base against
			// itself. Both are canonicalised, so "." and ".." in the base are resolved.
			String relativeBaseParentPath = relativeBasePath.getCanonicalFile().getParent();
			if (relativeBasePath.isDirectory()) {
				relativeBaseParentPath = relativeBasePath.getCanonicalFile().getCanonicalPath();
			}
			// Only reached when a non-directory base canonicalises to a filesystem root.
			if (relativeBaseParentPath == null) {
				throw new IOException(relativeBasePath + " does not have a parent directory");
			}
			relativeBaseParentPath = relativeBaseParentPath + File.separator + relativePathToConvert;
			final File relativeBaseParentFile = new File(relativeBaseParentPath);
			absolutePath = relativeBaseParentFile.getCanonicalPath();
			// Relative results always use '/' whatever the platform.
			absolutePath = absolutePath.replace(File.separatorChar,'/');
		}
		return absolutePath;
	}

	/**
	 * convert to relative paths
	 * @param cwdRelativeFileToConvert relative path to current working directory
	 * @param cwdRelativeBaseFile it is an absolute path or a relative path to
	 *        current working directory.
	 * @return relative path if cwdRelativeFileToConvert and cwdRelativeBaseFile
	 *         have relative parent directory. return the cwdRelativeFileToConvert
	 *         string otherwise.
	 * @throws IOException
	 */
	public static String convertToRelativePath(final File cwdRelativeFileToConvert, final File cwdRelativeBaseFile) throws IOException {
		// Neither argument may be null, and absolute paths are always converted.
		return convertToRelativePath(cwdRelativeFileToConvert.getPath(), cwdRelativeBaseFile.getPath(), true);
	}

	/**
	 * convert to relative paths
	 * @param cwdRelativePathToConvert
	 * @param cwdRelativeBasePath
	 * @param forceConversion if true then convert all files. if false absolute paths are returned unchanged
	 * @return relative path if cwdRelativePathToConvert and cwdRelativeBasePath
	 *         have relative parent directory. return the
	 *         cwdRelativePathToConvert string otherwise.
	 * @throws IOException
	 */
	public static String convertToRelativePath(final String cwdRelativePathToConvert, final String cwdRelativeBasePath, final boolean forceConversion) throws IOException {
		if (cwdRelativePathToConvert == null) {
			return null;
		}
		// With no base there is nothing to be relative to, so the path is returned unchanged.
		if (cwdRelativeBasePath == null) {
			return cwdRelativePathToConvert;
		}

		final Stack<String> stackConvertFile = new Stack<>();
		final Stack<String> stackBasePathDir = new Stack<>();
		final File cwdRelativePathToConvertFile = new File(cwdRelativePathToConvert);
		final File relativeBasePathFile = new File(cwdRelativeBasePath);

		// Paths on different roots have no relative form, so the input comes back as given.
		final boolean haveDifferentDrives = checkForDifferentRootDrives(cwdRelativePathToConvertFile, relativeBasePathFile);

		if(haveDifferentDrives) {
			return cwdRelativePathToConvert;
		}
		// With forceConversion false an absolute path is kept. The drive check runs first and
		// applies either way.
		if (!forceConversion && cwdRelativePathToConvertFile.isAbsolute()) {
			return cwdRelativePathToConvert;
		}

		File cwdRelativePathToConvertParentFile = null;

		// A directory path is itself the deepest segment. For a file the walk starts at its
		// parent, and the file name is appended after the common prefix is removed.
		if (isDirectoryPath(cwdRelativePathToConvert)) {
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertFile.getCanonicalFile();
		} else {
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertFile.getCanonicalFile().getParentFile();
		}

		// get the directory tree of the path to convert.
		// get the tree upside down and keep them in a stack.
		while (cwdRelativePathToConvertParentFile != null) {
			// A root has an empty name, so its full path (such as "/" or "C:\") is pushed instead;
			// two paths then share a prefix only if their roots match too.
			String segment = cwdRelativePathToConvertParentFile.getName();
			if (segment.equals("")) {
				segment = cwdRelativePathToConvertParentFile.getPath();
			}
			if (!segment.equals(".")) { // ignore the "."
				stackConvertFile.push(segment);
			}
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertParentFile.getParentFile();
		}

		final File absoluteBasePathFile = relativeBasePathFile.getCanonicalFile();
		File absoluteBasePathParentFile = null;
		// As with the path to convert, a base that looks like a file contributes only its parent
		// directory.
		if (isDirectoryPath(cwdRelativeBasePath)) {
			absoluteBasePathParentFile = absoluteBasePathFile.getCanonicalFile();
		} else {
			absoluteBasePathParentFile = absoluteBasePathFile.getParentFile();
		}
		cwdRelativePathToConvertParentFile = absoluteBasePathParentFile;

		// get the directory tree of the base path.
		// get the tree upside down and keep them in a stack.
		while (cwdRelativePathToConvertParentFile != null) {
			String segment = cwdRelativePathToConvertParentFile.getName();
			if (segment.equals("")) {
				segment = cwdRelativePathToConvertParentFile.getPath();
			}
			if (!segment.equals(".")) { // ignore the "."
				stackBasePathDir.push(segment);
			}
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertParentFile.getParentFile();
		}

		// check the common roots between the BasePathDir and ConvertFile
		while (!stackBasePathDir.empty() && !stackConvertFile.empty()) {
			// Example: converting "/a/b/c/f.txt" against base "/a/x/" pushes c, b, a, "/" and x,
			// a, "/". Popping the common "/" and "a" leaves x, which gives "..", then b and c, and
			// the file name is appended: "../b/c/f.txt".
			if (stackConvertFile.peek().equals(stackBasePathDir.peek())) {
				stackConvertFile.pop();
				stackBasePathDir.pop();
			} else {// they have no more common roots
				break;
			}
		}

		// convert cwdRelativePathToConvert to a relative path
		File relativeFile = null;
		// When the path and the base name the same directory, both stacks end empty and
		// relativeFile would stay null, so "./" stands for it.
		if (isDirectoryPath(cwdRelativePathToConvert) && stackBasePathDir.empty() && stackConvertFile.empty()) {
			relativeFile = new File("./");
		}
		while (!stackBasePathDir.empty()) {
			stackBasePathDir.pop();
			relativeFile = new File(relativeFile, "..");
		}

		while (!stackConvertFile.empty()) {
			final String popped = stackConvertFile.pop();
			relativeFile = new File(relativeFile, popped);
		}

		if (!isDirectoryPath(cwdRelativePathToConvert)) {
			relativeFile = new File(relativeFile, cwdRelativePathToConvertFile.getName());
		}
		String relativePath = null;
		if (relativeFile != null) {
			relativePath = relativeFile.getPath();
			relativePath = AltFile.ensureDirectorySlash(relativePath);
			relativePath = relativePath.replace(File.separatorChar,'/');
		}
		return relativePath;
	}

	/**
	 * check if two files have the same root drive
	 * @param cwdRelativePathToConvertFile
	 * @param relativeBasePathFile
	 * @return false if they share the same root, or either of them is relative
	 */
	public static boolean checkForDifferentRootDrives(final File cwdRelativePathToConvertFile, final File relativeBasePathFile) {
		boolean haveDifferentDrives = false;

		// Only two absolute paths can be on different drives; if either is relative the result
		// stays false.
		if (cwdRelativePathToConvertFile.isAbsolute() && relativeBasePathFile.isAbsolute()) {
			haveDifferentDrives = true;
			File tmpFile = cwdRelativePathToConvertFile.getParentFile();
			File rootFile1 = null;

			while (tmpFile != null) {
				rootFile1 = tmpFile;
				tmpFile = tmpFile.getParentFile();
			}

			tmpFile = relativeBasePathFile.getParentFile();
			File rootFile2 = null;

			while (tmpFile != null) {
				rootFile2 = tmpFile;
				tmpFile = tmpFile.getParentFile();
			}

			// Roots are compared case-insensitively, so "C:\" and "c:\" count as the same drive.
			if (rootFile1 != null && rootFile2 != null) {
				if (rootFile1.getPath().toLowerCase().equals(rootFile2.getPath().toLowerCase())) {
					haveDifferentDrives = false;
				}
			}
		}

		return haveDifferentDrives;
	}

	/**
	 * An existing directory counts as a directory. Otherwise a path counts as one when no '.'
	 * follows its last '/', so a missing "build" is a directory and a missing "v1.2" is treated as
	 * a file.
	 */
	private static boolean isDirectoryPath(final String cwdRelativePathToConvert) {
		final File cwdRelativePathToConvertFile = new File(cwdRelativePathToConvert);
		if (cwdRelativePathToConvertFile.isDirectory()) {
			return true;
		}
		String path = AltFile.getCanonicalPath(cwdRelativePathToConvert);
		path = AltFile.goodSlash(path);
		final int lastSlash = path.lastIndexOf("/");
		final int lastDot = path.lastIndexOf(".");
		if (lastDot <= lastSlash) {
			return true;
		}
		return false;
	}

	/**
	 * convert current working directory relative paths to a new relative
	 * regarding the new parent path
	 * @param cwdRelativePathToConvert current working directory relative path to convert
	 * @param relativeBasePath new parent path
	 * @return the relative path regarding the new parent or absolute if no
	 *         conversion is applicable, represented as String.
	 */
	public static String convertCwdRelativePathToRelativePath(final String cwdRelativePathToConvert, final String relativeBasePath) {

		final File cwdRelativePathFile = new File(cwdRelativePathToConvert);
		String convertedPath = null;
		try {
			// Relative input is first resolved against user.dir. Being a directory, user.dir is
			// used itself rather than its parent.
			if (!cwdRelativePathFile.isAbsolute()) {
				// convert to an absolute path first
				final String absolutePath = convertToAbsolutePath(new File(System.getProperty("user.dir")), cwdRelativePathToConvert);
				convertedPath = convertToRelativePath(absolutePath, relativeBasePath, true);
			} else {
				final String absolutePath = cwdRelativePathToConvert;
				convertedPath = convertToRelativePath(absolutePath, relativeBasePath, true);
			}
		} catch (final IOException e) {
			LoggingModelUtils.logError(e);
		}
		return convertedPath;
	}

	/**
	 * convert relative path which relative to a relativeBasePath to relative
	 * current working directory
	 * @param relativePathToConvert
	 * @param relativeBasePath
	 * @return relative path related to current working directory or null
	 *         otherwise
	 */
	public static String convertRelativeToCwdRelativePath(final String relativePathToConvert, final String relativeBasePath) {

		final File relativePathToConvertFile = new File(relativePathToConvert);
		String cwdRelativePath = null;
		try {
			// relativeBasePath is treated like a file base: unless it is an existing directory,
			// its parent directory is used.
			if (!relativePathToConvertFile.isAbsolute()) {
				final String absolutePath = convertToAbsolutePath(new File(relativeBasePath), relativePathToConvert);
				cwdRelativePath = convertToRelativePath(absolutePath, System.getProperty("user.dir"), true);
			} else {
				final String absolutePath = relativePathToConvert;
				cwdRelativePath = convertToRelativePath(absolutePath, System.getProperty("user.dir"), true);
			}
		} catch (final IOException e) {
			LoggingModelUtils.logError(e);
		}
		return cwdRelativePath;
	}

	/**
	 * convert current working directory relative paths to a new relative
	 * regarding the new parent path
	 * @param cwdRelativePathToConvert
	 * @param relativeBasePath
	 * @return the NewRelative Path or absolute if no conversion is applicable,
	 *         represented as String.
	 */
	public static String convertCwdRelativePathToRelativePathOrAbsolute(final String cwdRelativePathToConvert, final String relativeBasePath) {

		final File cwdRelativePathFile = new File(cwdRelativePathToConvert);
		String convertedPath = null;
		try {
			if (!cwdRelativePathFile.isAbsolute()) {
				// convert to an absolute path first
				final String absolutePath = convertToAbsolutePath(new File(System.getProperty("user.dir")), cwdRelativePathToConvert);
				convertedPath = convertToRelativePath(absolutePath, relativeBasePath, true);
			} else {
				// Absolute input is returned as is, without conversion.
				convertedPath = cwdRelativePathToConvert;
			}
		} catch (final IOException e) {
			LoggingModelUtils.logError(e);
		}
		return convertedPath;
	}

	/**
	 * convert relative path which relative to a relativeBasePath to relative
	 * current working directory
	 * @param relativePathToConvert
	 * @param relativeBasePath
	 * @return relative path related to current working directory or absolute if no conversion is applicable,
	 *         returned as String.
	 */
	public static String convertRelativeToCwdRelativePathOrAbsolute(final String relativePathToConvert, final String relativeBasePath) {

		final File relativePathToConvertFile = new File(relativePathToConvert);
		String cwdRelativePath = null;
		try {
			if (!relativePathToConvertFile.isAbsolute()) {
				final String absolutePath = convertToAbsolutePath(new File(relativeBasePath), relativePathToConvert);
				cwdRelativePath = convertToRelativePath(absolutePath, System.getProperty("user.dir"), true);
			} else {
				// Absolute input is returned as is, without conversion.
				cwdRelativePath = relativePathToConvert;
			}
		} catch (final IOException e) {
			LoggingModelUtils.logError(e);
		}
		return cwdRelativePath;
	}

	/**
	 * get the Nios II, Quartus and SoC EDS home environment variables
	 * @return Nios2 environment
	 */
	public static AltEnvironment getNios2AltEnv() {
		final AltEnvironment altEnv = AltEnvironment.create();

		final String nios2KitEnvVar = System.getenv("SOPC_KIT_NIOS2");
		// A missing variable is only logged. The null is still stored, and resolveEnvVars later
		// throws on it.
		if (nios2KitEnvVar == null) {
			LoggingModelUtils.logWarning(Messages.NO_SOPC_KIT_NIOS2);
		}
		altEnv.setNios2Home(nios2KitEnvVar);

		final String quartusRootDirEnvVar = System.getenv("QUARTUS_ROOTDIR");
		if (quartusRootDirEnvVar == null) {
			LoggingModelUtils.logWarning(Messages.NO_QUARTUS_ROOTDIR);
		}
		altEnv.setQuartusHome(quartusRootDirEnvVar);

		// SOCEDS_DEST_ROOT is optional, so no warning is logged when it is absent.
		final String socEdsEnvVar = System.getenv("SOCEDS_DEST_ROOT");
		altEnv.setSocEdsHome(socEdsEnvVar);

		return altEnv;
	}

	/**
	 * Finds the jdi file in the given directory and makes its path relative to
	 * relativeFilePath if the found path is relative or bUseRelativePaths is set.
	 * @param relativeFilePath
	 * @param jdiParentDirectoryFile
	 * @param bUseRelativePaths
	 * @return relativeJdiPath
	 * @throws IOException
	 */
	public static String getRelativeJdiFilePath(final String relativeFilePath, final File jdiParentDirectoryFile, final boolean bUseRelativePaths) throws IOException {
		String convertedJdiPath = findFilePathByExtension(jdiParentDirectoryFile, ".jdi");
		if (convertedJdiPath != null) {
			final File convertedJdiFile = new File(convertedJdiPath);
			// A relative hit is always rebased onto relativeFilePath; an absolute one is rebased
			// only when bUseRelativePaths is set.
			if (!convertedJdiFile.isAbsolute() || bUseRelativePaths) {
				convertedJdiPath = convertToRelativePath(convertedJdiPath, relativeFilePath, true);
			}
		}

		return convertedJdiPath;
	}

	/**
	 * find the complete filepath of given file extention in directory
	 * @param cwdParentDirectoryFile
	 * @param fileExtension
	 * @return the filename plus the cwdParentDirectoryFile.path, for the found file.
	 *         `null` if no file is found.
	 */
	public static String findFilePathByExtension(final File cwdParentDirectoryFile, final String fileExtension) {
		File pathFile = null;
		// check parameters
		if (cwdParentDirectoryFile == null) {
			throw new RuntimeException("Cannot have null location for directory");
		}
		if (!cwdParentDirectoryFile.isDirectory()) {
			return null;
		}

		// find the file
		final String[] children = cwdParentDirectoryFile.list();
		// File.list also returns null on an I/O error while listing.
		if (children == null) {// either dir does not exist or is not a directory
			LoggingModelUtils.logDebug(fileExtension + " File not located because parent search directory empty: " + cwdParentDirectoryFile);
		} else {
			// traverse the list of filenames and test the extension match
			for (final String filename : children) {
				// The first match in File.list order wins, and that order is not specified, so
				// with several matching files the chosen one may vary. The match is
				// case-sensitive.
				if (filename.endsWith(fileExtension)) {
					//found the file
					pathFile = new File(cwdParentDirectoryFile, filename);
					return pathFile.getPath();
				}
			}
		}

		return null;
	}

	/**
	 * convert cmd elements to a cygwin path
	 * @param cmdArray
	 * @return a list of converted command elements. 
	 */
	public static List<String> convertToCygwinPaths(final List<String> cmdArray) {
		final ArrayList<String> convertedCmdArray = new ArrayList<>();
		// A null list gives an immutable empty list, not the mutable one built below.
		if (cmdArray == null) {
			return Collections.emptyList();
		}
		for (String segment : cmdArray) {
			// Backslashes become '/' before resolveEnvVars, so they can match the homes, which are
			// converted the same way.
			segment = segment.replace("\\", "/");
			segment = resolveEnvVars(segment, false);
			convertedCmdArray.add(segment);
		}
		return convertedCmdArray;
	}

	/**
	 * resolve the environment variables on path, support both windows and linux
	 * values
	 * @param segment
	 * @return resolved string segment
	 */
	public static String resolveEnvVars(final String segment) {
		return resolveEnvVars(segment, true);
	}

	/**
	 * resolve the environment variables on path, support both windows and linux
	 * values
	 * @param segment
	 * @param replaceNiosQuartus
	 * @return resolved string segment
	 */
	public static String resolveEnvVars(String segment, final boolean replaceNiosQuartus) {

		// Get environment Tokens
		final AltEnvironment env = getNios2AltEnv();
		// Both homes are required here even when no replacement would use them; a missing variable
		// ends in a RuntimeException.
		if (env.getNios2Home() == null) {
			throw new RuntimeException("Nios II Installed Location is not found");
		}
		final String sopcKitNios2 = env.getNios2Home().replace("\\", "/");

		if (env.getQuartusHome() == null) {
			throw new RuntimeException("Quartus Installed Location is not found");
		}
		final String quartusRootdir = env.getQuartusHome().replace("\\", "/");

		if (replaceNiosQuartus) {
			// This is a case-insensitive literal match, because the home is quoted. The escaped
			// '$' makes the replacement insert "$QUARTUS_ROOTDIR/" as text rather than as a group
			// reference.
			segment = segment.replaceAll("(?i)" + Pattern.quote(quartusRootdir), "\\$QUARTUS_ROOTDIR/");
			segment = segment.replaceAll("(?i)" + Pattern.quote(sopcKitNios2), "\\$SOPC_KIT_NIOS2/");
			// The Nios II home is also matched in its cygpath8_3 form, so both spellings map to
			// the same variable.
			final String sopcKitNios2_sp = AlteraNativeLauncher.cygpath8_3(sopcKitNios2);
			segment = segment.replaceAll("(?i)" + Pattern.quote(sopcKitNios2_sp), "\\$SOPC_KIT_NIOS2/");
		} else {
			// Only a boot argument containing a space is rewritten. Quotes are stripped, a Nios II
			// home prefix is swapped for its cygpath8_3 form, and the result is quoted again as
			// --boot="...". Example: --boot="C:/n2 eds/x.srec" with home "C:/n2 eds" becomes the
			// cygpath8_3 form of the home followed by "/x.srec".
			if (segment.contains("--boot") && segment.contains(" ")) {
				String bootpath = segment.replace("--boot=", "");
				bootpath = bootpath.replace("\"", "");
				final String afterSKN = bootpath.replaceAll("(?i)" + Pattern.quote(sopcKitNios2), "");
				if (!afterSKN.equals(bootpath)) {
					final String sopcKitNios2_sp = AlteraNativeLauncher.cygpath8_3(sopcKitNios2);
					bootpath = sopcKitNios2_sp + afterSKN;
				}
				segment = "--boot=\"" + bootpath + "\"";
			}
		}

		// Every occurrence of the working directory plus '/' is removed case-insensitively. With
		// cwd "/work", the argument "/work/app.elf" becomes "app.elf".
		String cwd = new File(System.getProperty("user.dir", ".")).getAbsolutePath();
		cwd = cwd.replace("\\", "/");
		segment = segment.replaceAll("(?i)" + Pattern.quote(cwd + "/"), "");
		return segment;
	}

	public static File getClassPath() {
		final URL location = new PathUtils().getClass().getProtectionDomain().getCodeSource().getLocation();
		final String path = location.getFile();
		// An empty location yields null.
		if (path != null && path.length() != 0) {
			try {
				// toURI decodes escapes such as %20. If the URL cannot be made into a file URI,
				// the raw file part is used instead.
				return new File(location.toURI());
			} catch (final URISyntaxException | IllegalArgumentException e) {
				return new File(path);
			}
		}
		return null;
	}

	/**
	 * returns true if dir is somewhere within (or equal) the parentDir.
	 * @param parentDir
	 * @param dir
	 * @return true if dir is under parentDir at some level.
	 */
	public static boolean isWithin(final File parentDir, File dir) {
		if (parentDir == null) {
			return false;
		}

		// File.equals compares paths as text, not the files they name, so both arguments need the
		// same canonical form. A dir equal to parentDir counts as within.
		while (dir != null) {
			if (dir.equals(parentDir)) {
				return true;
			}
			dir = dir.getParentFile();
		}
		return false;
	}


	/**
	 * Return true if the location this class was loaded from is contained within the parameter.
	 * @param root
	 * @return true if root contains the class path location
	 */
	public static boolean isClassPathRoot(final File root) {
		final File path = getClassPath();
		if (path != null && root != null) {
			try {
				// Canonicalising both sides lets the textual comparison see through links and ".."
				// segments. An I/O error gives false.
				final File canonRoot = root.getCanonicalFile();
				final File canonPath = path.getCanonicalFile();
				return isWithin(canonRoot, canonPath);
			} catch (final IOException e) {
				// ignore
			}
		}
		return false;
	}
}
