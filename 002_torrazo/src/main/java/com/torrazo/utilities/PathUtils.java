package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

public class PathUtils {

  /**
   * Convert a file system path to an absolute path. If the path to convert is relative, the
   * relative path will be used to build the absolute path.
   *
   * @param relativeBasePath : relative base path
   * @param relativePathToConvert : path to convert to an absolute path
   * @return : Return absolute path of relativePathToConvert
   * @throws IOException
   * @throws RuntimeException
   */
  public static String convertToAbsolutePath(final File relativeBasePath,
      String relativePathToConvert) throws IOException, RuntimeException {
    String absolutePath = null;

    if (relativePathToConvert == null) {
      return null;
    }

    // An absolute input is returned as given, neither canonicalized nor switched to '/'
    // separators.
    absolutePath = relativePathToConvert;

    // Does the path to convert is a relative path?
    File relativePathFileToConvert = new File(relativePathToConvert);
    if (!relativePathFileToConvert.isAbsolute()) {
      // relative path so convert it

      // No base path to resolve against
      if (relativeBasePath == null) {
        // A relative path with nothing to resolve against yields null rather than an exception.
        return null;
      }

      // A file base resolves against its parent directory and a directory base against itself.
      // Both checks go to the file system.
      String relativeBaseParentPath = relativeBasePath.getCanonicalFile().getParent();
      if (relativeBasePath.isDirectory()) {
        relativeBaseParentPath = relativeBasePath.getCanonicalFile().getCanonicalPath();
      }

      if (relativeBaseParentPath == null) {
        throw (new IOException(relativeBasePath + " does not have a parent directory"));
      }

      // Example: base "/proj/ip/comp.xml" and path "../rtl/top.v" give "/proj/rtl/top.v".
      relativeBaseParentPath += File.separator + relativePathToConvert;

      // Resolve the relative path to an absolute path
      File relativeBaseParentFile = new File(relativeBaseParentPath);
      absolutePath = relativeBaseParentFile.getCanonicalPath();
      absolutePath = absolutePath.replace(File.separatorChar, '/');
    }

    return absolutePath;
  }

  /**
   * Convert the file system path of the file relative to the working directory to a relative path
   * with respect to the file in cwdRelativeBasePath.
   *
   * @param cwdRelativeFileToConvert Relative path to the file system working directory.
   * @param cwdRelativeBaseFile Relative path to the file system working directory.
   * @return Returns the relative path of cwdRelativeFileToConvert to cwdRelativeBasePath
   * @throws IOException
   */
  public static String convertToRelativePath(final File cwdRelativeFileToConvert,
      final File cwdRelativeBaseFile) throws IOException {

    // This variant always forces conversion, even of absolute paths.
    return convertToRelativePath(
        cwdRelativeFileToConvert.getPath(),
        cwdRelativeBaseFile.getPath(),
        true);
  }

  /**
   * Convert the file system path of the file relative to the working directory to a relative path
   * with respect to the file in cwdRelativeBasePath.
   *
   * @param cwdRelativePathToConvert : relative path to the path to convert
   * @param cwdRelativeBasePath : relative base path
   * @param forceConversion : convert path even if its absolute
   * @return Returns the relative path of cwdRelativePathToConvert to cwdRelativeBasePath or null in
   *         case of failure.
   * @throws IOException
   */
  public static String convertToRelativePath(String cwdRelativePathToConvert,
      String cwdRelativeBasePath,
      boolean forceConversion) throws IOException {
    Stack<String> stackConvertFile;
    Stack<String> stackBasePathDir;
    File cwdRelativePathToConvertParentFile = null;

    if (cwdRelativePathToConvert == null) {
      return null;
    }

    // Without a base, the path is returned unchanged.
    if (cwdRelativeBasePath == null) {
      return cwdRelativePathToConvert;
    }

    stackConvertFile = new Stack<String>();
    stackBasePathDir = new Stack<String>();

    File cwdRelativePathToConvertFile = new File(cwdRelativePathToConvert);
    File relativeBasePathFile = new File(cwdRelativeBasePath);

    // do the two absolute paths have different root drives?
    if (checkForDifferentRootDrives(cwdRelativePathToConvertFile, relativeBasePathFile)) {
      // Paths on different roots cannot be related, so the input is returned as given.
      return cwdRelativePathToConvert;
    }

    // should we try to convert the file?
    if (!forceConversion) {
      if (cwdRelativePathToConvertFile.isAbsolute()) {
        // absolute path so don't try to convert it to a relative path
        return cwdRelativePathToConvert;

      }
    }

    if (isDirectoryPath(cwdRelativePathToConvert)) {
      // Path denotes a directory, so it is its own parent
      cwdRelativePathToConvertParentFile = cwdRelativePathToConvertFile.getCanonicalFile();
    } else {
      cwdRelativePathToConvertParentFile = cwdRelativePathToConvertFile.getCanonicalFile()
          .getParentFile();
    }

    // Build a stack of path components for the path to convert
    while (cwdRelativePathToConvertParentFile != null) {
      String segment = cwdRelativePathToConvertParentFile.getName();

      if (segment.equals("")) {
        // Special case: this happens if we have an empty name. For example, "C:\tmp\"
        segment = cwdRelativePathToConvertParentFile.getPath();
      }

      if (segment.equals(".")) {
        // skip "." as part of the path
      } else {
        stackConvertFile.push(segment);
      }

      cwdRelativePathToConvertParentFile = cwdRelativePathToConvertParentFile.getParentFile();
    }

    File absoluteBasePathFile = relativeBasePathFile.getCanonicalFile();
    File absoluteBasePathParentFile = null;
  
    if (isDirectoryPath(cwdRelativeBasePath)) {
      // Path denotes a directory, so it is its own parent
      absoluteBasePathParentFile = absoluteBasePathFile.getCanonicalFile();
    } else {
      absoluteBasePathParentFile = absoluteBasePathFile.getParentFile();
    }

    cwdRelativePathToConvertParentFile = absoluteBasePathParentFile;

    // Build a stack of path components for the base file
    while (cwdRelativePathToConvertParentFile != null) {
      String segment = cwdRelativePathToConvertParentFile.getName();

      if (segment.equals("")) {
        // Special case: this happens if we have an empty name. For example, "C:\tmp\"
        segment = cwdRelativePathToConvertParentFile.getPath();
      }

      if (segment.equals(".")) {
        // skip "." as part of the path
      } else {
        stackBasePathDir.push(segment);
      }

      cwdRelativePathToConvertParentFile = cwdRelativePathToConvertParentFile.getParentFile();
    }

    // Search for the common path elements, and remove them
    while (!stackBasePathDir.empty() && !stackConvertFile.empty()) {
      if (stackConvertFile.peek().equals(stackBasePathDir.peek())) {
        // Same path component => remove them from the stack
        stackConvertFile.pop();
        stackBasePathDir.pop();
      } else {
        break;
      }
    }

    // Build the new relative path
    File relativeFile = null;

    if (isDirectoryPath(cwdRelativePathToConvert)) {
      // Both paths denote the same directory
      if (stackBasePathDir.empty() && stackConvertFile.empty()) {
        relativeFile = new File("./");
      }
    }

    while (!stackBasePathDir.empty()) {
      stackBasePathDir.pop();
      // While relativeFile is null, new File(null, "..") is just "..".
      relativeFile = new File(relativeFile, "..");
    }

    // Popping restores root-to-leaf order for the remaining segments.
    while (!stackConvertFile.empty()) {
      String popped = stackConvertFile.pop();

      relativeFile = new File(relativeFile, popped);
    }

    if (!isDirectoryPath(cwdRelativePathToConvert)) { // add file name
      relativeFile = new File(relativeFile, cwdRelativePathToConvertFile.getName());
    }

    String relativePath = null;
    if (relativeFile != null) {
      relativePath = relativeFile.getPath();

      relativePath = AltFile.ensureDirectorySlash(relativePath);

      // The result always uses '/' separators.
      relativePath = relativePath.replace(File.separatorChar, '/');

    }
    return relativePath;
  }

  /**
   * Check if the file's path is using a different root drive than the base file
   *
   * @param cwdRelativePathToConvertFile : This should be already converted to an absolute path if
   *        needed
   * @param relativeBasePathFile : This should be already converted to an absolute path if needed
   * @return true if both paths are absolute and their root drives are different or either of the
   *         root drives can't be found, false otherwise.
   */
  public static boolean checkForDifferentRootDrives(final File cwdRelativePathToConvertFile,
      final File relativeBasePathFile) {
    boolean haveDifferentDrives = false;

    if (cwdRelativePathToConvertFile.isAbsolute() && relativeBasePathFile.isAbsolute()) {
      // Assume different until both roots are found and match. A path with no parent, such as a
      // root itself, leaves its root null and the result true.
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

      if ((rootFile1 != null) && (rootFile2 != null)) {
        // Roots compare case-insensitively, so "C:\" and "c:\" are the same drive.
        if (rootFile1.getPath().toLowerCase().equals(rootFile2.getPath().toLowerCase())) {
          // Same root drive
          haveDifferentDrives = false;
        }
      }
    }

    return haveDifferentDrives;
  }

  /**
   * A path counts as a directory if it exists as one; otherwise the extension rule below decides.
   */
  private static boolean isDirectoryPath(final String cwdRelativePathToConvert) {
    File cwdRelativePathToConvertFile = new File(cwdRelativePathToConvert);

    // checking OS File system status
    if (cwdRelativePathToConvertFile.isDirectory()) {
      return true;
    }

    // otherwise a path whose last segment has no extension is taken as a directory
    String path = AltFile.getCanonicalPath(cwdRelativePathToConvert);

    path = AltFile.goodSlash(path);

    int lastSlash = path.lastIndexOf("/");
    int lastDot = path.lastIndexOf(".");

    // Example: "rtl/v1.2/core" is a directory (last dot before last slash) and "rtl/top.v" is a
    // file. A name with neither dot nor slash gives -1 <= -1, so it is a directory.
    if (lastDot <= lastSlash) {
      return true;
    } else {
      return false;
    }

  }
}
