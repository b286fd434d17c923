/*
 * Collects a BSP's copy jobs in six categories. Each category is a LinkedHashSet, so insertion
 * order is kept and a job equal to one already in the same category is dropped. The importer fills
 * the categories through the add methods, and the exporter reads them back merged through
 * getAllCopyFilePaths.
 */
package com.torrazo.embeddedsw.bsp.generator.sw_package_files;

import java.util.LinkedHashSet;
import java.util.Set;

public class SwPackageFilesDataSet {
   private final Set<CopyFilePaths> fileCopyPaths = new LinkedHashSet<CopyFilePaths>();
   private final Set<CopyFilePaths> cSourceCopyPaths = new LinkedHashSet<CopyFilePaths>();
   private final Set<CopyFilePaths> cppSourceCopyPaths = new LinkedHashSet<CopyFilePaths>();
   private final Set<CopyFilePaths> asmSourceCopyPaths = new LinkedHashSet<CopyFilePaths>();
   private final Set<CopyFilePaths> libSourceCopyPaths = new LinkedHashSet<CopyFilePaths>();
   private final Set<CopyFilePaths> includeFileCopyPaths = new LinkedHashSet<CopyFilePaths>();

   /**
    * Each getter returns the live internal set rather than a copy, so changes made through it
    * alter this data set.
    */
   public Set<CopyFilePaths> getFilePaths() {
      return fileCopyPaths;
   }

   public Set<CopyFilePaths> getCSourcePaths() {
      return cSourceCopyPaths;
   }

   public Set<CopyFilePaths> getCppSourcePaths() {
      return cppSourceCopyPaths;
   }

   public Set<CopyFilePaths> getAsmSourcePaths() {
      return asmSourceCopyPaths;
   }

   public Set<CopyFilePaths> getLibSourcePaths() {
      return libSourceCopyPaths;
   }

   public Set<CopyFilePaths> getIncludeFilePaths() {
      return includeFileCopyPaths;
   }

   /**
    * Builds a new set in a fixed order: general files, C, C++, assembly, library, then include. A
    * job found in several categories appears once, at its first category's position. For example,
    * the same pair added both as a C source and as an include file is copied once, during the
    * C-source part of the iteration.
    */
   public Set<CopyFilePaths> getAllCopyFilePaths() {
      Set<CopyFilePaths> allCopyFilePaths = new LinkedHashSet<CopyFilePaths>();

      if (fileCopyPaths != null) {
         allCopyFilePaths.addAll(fileCopyPaths);
      }

      if (cSourceCopyPaths != null) {
         allCopyFilePaths.addAll(cSourceCopyPaths);
      }

      if (cppSourceCopyPaths != null) {
         allCopyFilePaths.addAll(cppSourceCopyPaths);
      }

      if (asmSourceCopyPaths != null) {
         allCopyFilePaths.addAll(asmSourceCopyPaths);
      }

      if (libSourceCopyPaths != null) {
         allCopyFilePaths.addAll(libSourceCopyPaths);
      }

      if (includeFileCopyPaths != null) {
         allCopyFilePaths.addAll(includeFileCopyPaths);
      }

      return allCopyFilePaths;
   }

   /**
    * The add methods never check for null or duplicates themselves; duplicates are absorbed by the
    * set's equals test.
    */
   public void addFilePath(CopyFilePaths filePaths) {
      fileCopyPaths.add(filePaths);
   }

   public void addCSourcePath(CopyFilePaths copyFilePaths) {
      cSourceCopyPaths.add(copyFilePaths);
   }

   public void addCppSourcePath(CopyFilePaths copyFilePaths) {
      cppSourceCopyPaths.add(copyFilePaths);
   }

   public void addAsmSourcePath(CopyFilePaths copyFilePaths) {
      asmSourceCopyPaths.add(copyFilePaths);
   }

   public void addLibSourcePath(CopyFilePaths copyFilePaths) {
      libSourceCopyPaths.add(copyFilePaths);
   }

   public void addIncludeFilePath(CopyFilePaths copyFilePaths) {
      includeFileCopyPaths.add(copyFilePaths);
   }

}
