package com.torrazo.embeddedsw.bsp.generator.sw_package_files;

import java.io.File;
import java.io.IOException;

/**
 * Copies every collected file into the generate directory.
 */
public class SwPackageFilesExporter {
   /**
    * The data structure that holds all the locator file paths to copy.
    * <p/>
    * The data structure has an entry for each file we need to copy.
    * The entry has a From file path and a To directory path.
    */
   private final SwPackageFilesDataSet dataSet;

   // The generate directory.
   private final File generateDirectory;

   /**
    * Create SwPackageFilesExporter.
    *
    * @param dataSet          The data set.
    * @param generateDirectory The generate directory.
    */
   public SwPackageFilesExporter(SwPackageFilesDataSet dataSet, File generateDirectory) {
      this.dataSet = dataSet;
      this.generateDirectory = generateDirectory;
   }

   /**
    * Copies in getAllCopyFilePaths order. The first IOException stops the loop, and files already
    * copied stay in place.
    */
   public void export() throws IOException {
      for (CopyFilePaths copyFilePaths : dataSet.getAllCopyFilePaths()) {
         copyFilePaths.copyFile(generateDirectory);
      }
   }

}
