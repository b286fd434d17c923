/*
 * Copies each software element's package files into the generated BSP. importPhase collects copy
 * jobs from the BSP into a fresh data set, and exportPhase copies them under the generate
 * directory. The dataSet field links the two, so importPhase must run before exportPhase.
 * getExportFiles calls importPhase itself and therefore replaces any earlier data set.
 */
package com.torrazo.embeddedsw.bsp.generator.sw_package_files;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class SwPackageFilesGenerator extends AbstractGenerator {
   SwPackageFilesDataSet dataSet;
   public static String SwPackageFilesGeneratorElementClassName = "altera_swpackage_generator";
   
   public SwPackageFilesGenerator(){
      init();
   }
   
   public void init() {
      super.init();
      setName(SwPackageFilesGeneratorElementClassName);
   }

   public void importPhase() {
      SwPackageFilesImporter importer = new SwPackageFilesImporter(bsp);
      // A new data set on every call keeps jobs from accumulating across repeated imports.
      dataSet = new SwPackageFilesDataSet();
      try {
         importer.importModel(dataSet);
      } catch(Exception e) {
         throw new RuntimeException(e);
      }
   }

   public void exportPhase(String generateDirectory) {
      SwPackageFilesExporter exporter = new SwPackageFilesExporter(dataSet, new File(AltFile.localSlash(generateDirectory)));
      try {
         exporter.export();
      } catch(IOException e) {
         // Only the IOException's message text is carried into the RuntimeException.
         throw new RuntimeException(e.getMessage());
      }
      
    }

   public void propertyChange(PropertyChangeEvent evt) {}

   public Collection<String> getExportFiles() {
      Set<String> exportedFiles = new TreeSet<String>();
      importPhase();
      // Collect the relative destination path of each file to be copied.
      for (CopyFilePaths copyFilePaths : dataSet.getAllCopyFilePaths()) {
         String srcPath = copyFilePaths.getFromFilePath();
         // Each entry is the destination directory joined to the source file name, e.g.
         // drivers/src/uart.c for uart.c copied into drivers/src. The TreeSet sorts the entries
         // and drops duplicates.
         String dstRelativeFilename  = AltFile.ensureTrailingSlash(copyFilePaths.getToDirPath()) + AltFile.getName(srcPath);
         exportedFiles.add(dstRelativeFilename);
      }
      return exportedFiles;
   }

   public boolean validate(IMessageLogger logger) {
      return true;
   }
}
