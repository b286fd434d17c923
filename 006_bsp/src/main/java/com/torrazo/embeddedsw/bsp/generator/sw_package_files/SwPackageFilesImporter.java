package com.torrazo.embeddedsw.bsp.generator.sw_package_files;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;

/**
 * For every software element of the BSP, collects the files to copy from the element's installed
 * root into its BSP subdirectory, grouped by file kind.
 */
public class SwPackageFilesImporter {

   private final IBsp bsp;

   public SwPackageFilesImporter(IBsp bsp) {
      this.bsp = bsp;
   }

   public void importModel(SwPackageFilesDataSet dataSet) throws FileNotFoundException {

      for (IBaseSoftwareElement swComponent : bsp.getSoftwareElementSupport().getSoftwareElements()) {

         String bspSubdirectory = swComponent.getBspSubdirectory();
         // A space in the subdirectory is only logged as severe; the element's files are still
         // collected.
         if (bspSubdirectory.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{swComponent.getName() + " sub directory " + bspSubdirectory});
         }

         String fromRootDirectory = swComponent.getRootDirectoryPath();

         // Each kind is handled with the same steps: report spaces, skip by the generator rules,
         // skip ignored files, then record the pair.
         addCSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addCppSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addAsmSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addLibSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addIncludeSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
      }
   }

   /**
    * Add C source paths to the data set
    *
    * @param swComponent the software component data for the paths
    * @param dataSet the data set to add paths to
    * @param fromDirectory the absolute path location to copy from i.e. the installed location of the software element
    * @param toSubdirectory the relative path and sub-directory of the element i.e. the path under the BSP directory
    */
   private void addCSourcePathsToDataSet(
                                         IBaseSoftwareElement swComponent,
                                         SwPackageFilesDataSet dataSet,
                                         String fromDirectory,
                                         String toSubdirectory) {
      for (String sourcePath : swComponent.getCSourcePaths()) {
         // sourcePath is relative to the element root. It gives the target path here and, prefixed
         // with the root, the copy source below.
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);

         // The space check comes before the skip checks, so a path with a space is reported even
         // if the file is then skipped.
         if (toPath.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{swComponent.getName() + " C source path " + toPath});
         }

         // check if the file should be skipped or not
         if (GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath)) {
            continue;
         }

         // skip files the element marks as ignored
         if (isUserIgnoreFileCopy(swComponent, sourcePath, toPath)) {
            continue;
         }
         // Source and root are always joined with a forward slash, whatever the host separator is.
         dataSet.addCSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
      }
   }

   private boolean isUserIgnoreFileCopy(IBaseSoftwareElement swComponent, String sourcePath, String toPath) {
      // Only the last name component is compared, so an ignored name matches in every subdirectory
      // of the element.
      File sourceFile = new File(sourcePath);
      if (swComponent.isIgnoredFile(sourceFile.getName())) {
         // Ignored copies are reported on the console at FINE level only, not as a status.
         LoggingModelUtils.logConsole(Level.FINE, Messages.IGNORED_COPY_FILE, new Object[]{swComponent.getName(), AltFile.localSlash(sourcePath), AltFile.localSlash(toPath)});
         return true;
      }
      return false;
   }

   /**
    * Add C++ source paths to the data set
    *
    * @param swComponent the software component data for the paths
    * @param dataSet the data set to add paths to
    * @param fromDirectory the absolute path location to copy from i.e. the installed location of the software element
    * @param toSubdirectory the relative path and sub-directory of the element i.e. the path under the BSP directory
    */
   private void addCppSourcePathsToDataSet(
                                           IBaseSoftwareElement swComponent,
                                           SwPackageFilesDataSet dataSet,
                                           String fromDirectory,
                                           String toSubdirectory) {
      for (String sourcePath : swComponent.getCppSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);

         if (toPath.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{swComponent.getName() + " C++ source path " + toPath});
         }

         // check if the file should be skipped or not
         if (GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath)) {
            continue;
         }

         // skip files the element marks as ignored
         if (isUserIgnoreFileCopy(swComponent, sourcePath, toPath)) {
            continue;
         }
         // Same steps as for C sources; only the target set differs.
         dataSet.addCppSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
      }
   }

   /**
    * Add assembly source paths to the data set
    *
    * @param swComponent the software component data for the paths
    * @param dataSet the data set to add paths to
    * @param fromDirectory the absolute path location to copy from i.e. the installed location of the software element
    * @param toSubdirectory the relative path and sub-directory of the element i.e. the path under the BSP directory
    */
   private void addAsmSourcePathsToDataSet(
                                           IBaseSoftwareElement swComponent,
                                           SwPackageFilesDataSet dataSet,
                                           String fromDirectory,
                                           String toSubdirectory) {
      for (String sourcePath : swComponent.getAsmSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);

         if (toPath.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{swComponent.getName() + " assembly source path " + toPath});
         }

         // check if the file should be skipped or not
         if (GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath)) {
            continue;
         }

         // skip files the element marks as ignored
         if (isUserIgnoreFileCopy(swComponent, sourcePath, toPath)) {
            continue;
         }
         // Same steps as for C sources; only the target set differs.
         dataSet.addAsmSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
      }
   }

   /**
    * Add library source paths to the data set
    *
    * @param swComponent the software component data for the paths
    * @param dataSet the data set to add paths to
    * @param fromDirectory the absolute path location to copy from i.e. the installed location of the software element
    * @param toSubdirectory the relative path and sub-directory of the element i.e. the path under the BSP directory
    */
   private void addLibSourcePathsToDataSet(
                                           IBaseSoftwareElement swComponent,
                                           SwPackageFilesDataSet dataSet,
                                           String fromDirectory,
                                           String toSubdirectory) {
      for (String sourcePath : swComponent.getLibSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);

         if (toPath.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{swComponent.getName() + " library source path " + toPath});
         }

         // check if the file should be skipped or not
         if (GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath)) {
            continue;
         }

         // skip files the element marks as ignored
         if (isUserIgnoreFileCopy(swComponent, sourcePath, toPath)) {
            continue;
         }
         // Same steps as for C sources; library sources go to their own set.
         dataSet.addLibSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
      }
   }

   /**
    * Add include source paths to the data set
    *
    * @param swComponent the software component data for the paths
    * @param dataSet the data set to add paths to
    * @param fromDirectory the absolute path location to copy from i.e. the installed location of the software element
    * @param toSubdirectory the relative path and sub-directory of the element i.e. the path under the BSP directory
    */
   private void addIncludeSourcePathsToDataSet(
                                               IBaseSoftwareElement swComponent,
                                               SwPackageFilesDataSet dataSet,
                                               String fromDirectory,
                                               String toSubdirectory) {
      // Include sources come from getIncludeSourcePaths and land in the set returned by
      // getIncludeFilePaths.
      for (String sourcePath : swComponent.getIncludeSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);

         if (toPath.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{swComponent.getName() + " include source path " + toPath});
         }

         // check if the file should be skipped or not
         if (GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath)) {
            continue;
         }

         // skip files the element marks as ignored
         if (isUserIgnoreFileCopy(swComponent, sourcePath, toPath)) {
            continue;
         }
         dataSet.addIncludeFilePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
      }
   }

}
