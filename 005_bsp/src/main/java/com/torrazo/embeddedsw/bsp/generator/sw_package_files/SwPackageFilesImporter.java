/*
 * Walks every software element of a BSP and turns its declared files into copy jobs in a
 * SwPackageFilesDataSet. For each element it reads the BSP subdirectory and root directory once,
 * then runs seven per-category helpers. Each helper maps a relative source path to a destination
 * through GeneratorUtils.getToPath and warns about spaces. It then adds a CopyFilePaths whose
 * source is the root directory plus '/' plus the relative path. Space problems are logged as
 * SEVERE but never stop the import. Text files are placed in the include category.
 */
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

public class SwPackageFilesImporter {
   private final IBsp bsp;

   /**
    * Create SwPackageFilesImporter for the given bsp.
    *
    * @param bsp      The BSP to import.
    */
   public SwPackageFilesImporter(IBsp bsp) {
      this.bsp = bsp;
   }

   /**
    * Import the component files into a data set for subsequent writing.
    *
    * @param dataSet      Data set to import into.
    * @throws java.io.FileNotFoundException If any path not found.
    */
   public void importModel(SwPackageFilesDataSet dataSet) throws FileNotFoundException {
      for (IBaseSoftwareElement swComponent : bsp.getSoftwareElementSupport().getSoftwareElements()) {
         // A space in the subdirectory is reported, but the element is still processed with that
         // subdirectory.
         String bspSubdirectory = swComponent.getBspSubdirectory();
         if(bspSubdirectory.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " sub directory " + bspSubdirectory});
         }
         String fromRootDirectory = swComponent.getRootDirectoryPath();
         // Each helper writes to its own category except the last two, which share the include
         // set. For a given element, include files are therefore added before text files.
         addFilePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addCSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addCppSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addAsmSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addLibSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addIncludeSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
         addTxtSourcePathsToDataSet(swComponent, dataSet, fromRootDirectory, bspSubdirectory);
      }
   }

   private void addFilePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      for (String sourcePath : swComponent.getFilePaths()) {
         // The source is joined to the element's root with '/' below, so each sourcePath is taken
         // as relative to that root.
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " C source path " + toPath});
         }
         // The && short-circuits, so isUserIgnoreFileCopy and its FINE log run only for files that
         // fileShouldBeSkipped lets through. A file skipped there is never reported as
         // user-ignored.
         if(!GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath) && !isUserIgnoreFileCopy(swComponent, sourcePath, toPath)){
            dataSet.addFilePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
         }
      }
   }

   private void addCSourcePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      // Same steps as the general-file helper, but the jobs go to the C-source category.
      for (String sourcePath : swComponent.getCSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " C source path " + toPath});
         }
         if(!GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath) && !isUserIgnoreFileCopy(swComponent, sourcePath, toPath)){
            dataSet.addCSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
         }
      }
   }

   /**
    * Matches only the final name of the source path. Ignoring uart.c therefore excludes every
    * uart.c the element lists, whatever its directory, in each category that calls this check.
    */
   private boolean isUserIgnoreFileCopy(IBaseSoftwareElement swComponent, String sourcePath, String toPath){
      File sourceFile = new File(sourcePath);
      if(swComponent.isIgnoredFile(sourceFile.getName())){
         LoggingModelUtils.logConsole(Level.FINE,
               Messages.IGNORED_COPY_FILE, new Object[] {swComponent.getName(), AltFile.localSlash(sourcePath), AltFile.localSlash(toPath)});
         return true;
      }
      else{
         return false;
      }
   }

   private void addCppSourcePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      // C++ sources follow the same filter and go to their own category.
      for (String sourcePath : swComponent.getCppSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " C++ source path " + toPath});
         }
         if(!GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath) && !isUserIgnoreFileCopy(swComponent, sourcePath, toPath)){
            dataSet.addCppSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
         }
      }
   }

   private void addAsmSourcePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      // Assembly sources follow the same filter and go to the assembly category.
      for (String sourcePath : swComponent.getAsmSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " assembly source path " + toPath});
         }
         if(!GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath) && !isUserIgnoreFileCopy(swComponent, sourcePath, toPath)){
            dataSet.addAsmSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
         }
      }
   }

   private void addLibSourcePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      // Library sources are plain file copies here; nothing in this class builds or links them.
      for (String sourcePath : swComponent.getLibSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " library source path " + toPath});
         }
         if(!GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath) && !isUserIgnoreFileCopy(swComponent, sourcePath, toPath)){
            dataSet.addLibSourcePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
         }
      }
   }

   private void addIncludeSourcePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      // A header that another element already added with the same source and destination is
      // absorbed by the include set.
      for (String sourcePath : swComponent.getIncludeSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " include source path " + toPath});
         }
         if(!GeneratorUtils.fileShouldBeSkipped(bsp, swComponent, sourcePath) && !isUserIgnoreFileCopy(swComponent, sourcePath, toPath)){
            dataSet.addIncludeFilePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
         }
      }
   }

   private void addTxtSourcePathsToDataSet(IBaseSoftwareElement swComponent, SwPackageFilesDataSet dataSet,
                 String fromDirectory, String toSubdirectory) {
      // Unlike the other helpers, text files go through no skip or ignore check and are always
      // added. They go into the include category, so the exporter and getExportFiles handle them
      // like headers.
      for (String sourcePath : swComponent.getTxtSourcePaths()) {
         String toPath = GeneratorUtils.getToPath(bsp, sourcePath, toSubdirectory);
         if(toPath.indexOf(' ') != -1){
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[] {swComponent.getName() + " include source path " + toPath});
         }
         dataSet.addIncludeFilePath(new CopyFilePaths(fromDirectory + "/" + sourcePath, toPath));
      }
   }

}
