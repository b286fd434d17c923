/*
 * Holds one copy job: a source file path and a destination directory relative to some base, both
 * passed through AltFile.localSlash at construction. copyFile carries out the job against a base
 * directory supplied by the caller. It checks the source, the destination path and the directory,
 * then copies only when the target is new or has changed. equals, hashCode and compareTo all use
 * the same two paths, so identical jobs collapse to one entry in both hash-based and sorted sets.
 */
package com.torrazo.embeddedsw.bsp.generator.sw_package_files;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public class CopyFilePaths implements Comparable<Object> {

   // The file is copied from the fromFilePath, to the toDirPath.
   private final String fromFilePath;
   private final String toDirPath;

   /**
    * Cached hash, where 0 means not yet computed. volatile makes a computed value visible to other
    * threads without locking.
    */
   private volatile int hashCode = 0; // Lazily computed hash code

   /**
    * Initialize locator paths. The file is copied from the fromFilePath, to the toDirPath.
    */
   public CopyFilePaths(String fromFilePath, String toDirPath) {
      super();
      this.fromFilePath = AltFile.localSlash(fromFilePath);
      this.toDirPath = AltFile.localSlash(toDirPath);
   }

   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!(o instanceof  CopyFilePaths)) {
         return false;
      }
      CopyFilePaths that = (CopyFilePaths) o;
      return ((fromFilePath.equals(that.fromFilePath)) && (toDirPath.equals(that.toDirPath)));
   }

   public int hashCode() {
      if (hashCode == 0) {
         // Gives result = 37*(37*17 + fromHash) + toHash = 23273 + 37*fromHash + toHash, with int
         // overflow wrapping. If the sum happens to be 0, it is recomputed on each call.
         int result = 17;
         result = 37 * result + fromFilePath.hashCode();
         result = 37 * result + toDirPath.hashCode();
         hashCode = result;
      }
      return hashCode;
   }

   public String toString() {
      return AltFile.localSlash("from:\"" + fromFilePath + "\" to:\"" + toDirPath + "\"");
   }

   /**
    * Copy file to directory at a destination given by the toDirPath.
    * Logs an error if the source file is not found.
    *
    * @param destBaseDirectory Base directory to copy destination to.
    * @throws IOException Failure to copy.
    */
   public void copyFile(File destBaseDirectory) throws IOException {
      // Copy file.
      File fullDirPathFile = new File(AltFile.localSlash(AltFile.localSlash(destBaseDirectory.getAbsolutePath())
            + File.separator + toDirPath + File.separator));
      // The trailing '/' lets fullDirPath plus a file name form a path inside the directory. For
      // base /work/bsp and toDirPath drivers/src, this is /work/bsp/drivers/src/ before slash
      // normalisation.
      String fullDirPath = AltFile.localSlash(AltFile.localSlash(fullDirPathFile.getAbsolutePath()) + "/");
      // Checks run in order. A missing source or a space in the destination is logged as SEVERE
      // and returns without copying, while a directory that cannot be created throws IOException.
      if (!new File(fromFilePath).exists()){
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.FILE_NOT_FOUND, new Object[] {fromFilePath});
         return;
      }
      else if((fullDirPath.indexOf(' ') != -1) && destBaseDirectory.isAbsolute()){
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {fullDirPath});
         return;
      }
      else if (!AltFile.ensureDirectory(fullDirPath)) {
         throw new IOException("Unable to create directory'" + fullDirPath + "' (prior to copying file'" + fromFilePath + "')");
      }
      String canonicalDirPath =  AltFile.localSlash((new File(fullDirPath)).getCanonicalPath());
      String fromFileName = AltFile.getName(fromFilePath);
      // An existing target is replaced only when copyFileIfChanged reports a change. Its result
      // chooses between the overwrite message at FINE and the skip message at FINER.
      if (AltFile.isExistingFile(fullDirPath + fromFileName)) {
         if (AltFile.copyFileIfChanged(fromFilePath, fullDirPath)){
            LoggingModelUtils.logConsole(Level.FINE, Messages.OVERWRITING_FILE, new Object[] {fromFilePath, AltFile.localSlash(canonicalDirPath + "/" + fromFileName)});
         } else {
            LoggingModelUtils.logConsole(Level.FINER, Messages.SKIPPED_COPYING_FILE, new Object[] {fromFilePath, canonicalDirPath});
         }
      } else {
         LoggingModelUtils.logConsole(Level.FINE, Messages.COPYING_FILE, new Object[] {fromFilePath, canonicalDirPath});
         // A failed fresh copy throws IOException; this differs from the missing-source case,
         // which only logs.
         if (!AltFile.copyFile(fromFilePath, fullDirPath)) {
            throw new IOException("Unable to copy file '" + fromFilePath + "' to directory '" + canonicalDirPath + "'");
         }

      }
   }

   /**
    * Orders by source path, then by destination directory, so the result is 0 exactly when equals
    * is true. The cast throws ClassCastException for any other type.
    */
   public int compareTo(Object o) {
      int retVal = 0;
      CopyFilePaths copyFilePaths = (CopyFilePaths)o;
      retVal = fromFilePath.compareTo(copyFilePaths.fromFilePath);
      if (retVal == 0) {
         retVal = toDirPath.compareTo(copyFilePaths.toDirPath);
      }

      return retVal;
   }

   public String getToDirPath() {
      return toDirPath;
   }

   public String getFromFilePath() {
      return fromFilePath;
   }
}
