package com.torrazo.embeddedsw.bsp.utils;

import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.FileAndConsoleLogger;
import com.torrazo.embeddedsw.utilities.log.LogProgress;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopclibrary.conan.ConanUtilsMessages;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.sopcplatform.librarian.LibrarianUtils;
import com.torrazo.utilities.AltConsole;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Static helpers that build a Conan-backed librarian, add project component paths to it, and
 * select BSP and OS catalog cards from it.
 */
public class LibraryUtils
{

   /**
    * Category strings matched against card categories in getCatalogCards.
    */
   public static String LIBRARIAN_CATEGORY_SOFTWARE_PACKAGE = "software_package_element";
   public static String LIBRARIAN_CATEGORY_BSP = "bsp_element";
   public static String LIBRARIAN_CATEGORY_GENERATOR = "generator_element";

   /**
    * Creates a librarian that catalogs the BSP and Generator components
    * 
    * @param librarianSearchPath
    *           librarian search path. If null, or contains a '$', the Nios II or SoCEDS components are
    *           added as plugin paths
    * @param librarianFactorySearchPath
    *           librarian factory search path. If null, '$' is used
    * @param alteraEnvironment
    *           Altera tools environment data
    * @param customSearchPathRelativeToCwd
    *           If non null, this is the path to start searching for component metadata
    * @throws IOException 
    */
   public static ILibrarian createLibrarian(
         String librarianSearchPath,
         String librarianFactorySearchPath,
         AltEnvironment alteraEnvironment,
         String customSearchPathRelativeToCwd) throws IOException
   {
      // Stays null if any step inside the try below throws. Such failures are logged and null is
      // returned. Only the canonicalisation before the try can throw IOException out of this
      // method.
      ILibrarian librarian = null;

      // Log librarian messages only in debug mode while it is being created
      LoggingModelUtils.setLogIMessagesForDebugOnly(true);

      // Get the file properties of the custom search path, if requested
      String customSearchDirectory = null;
      // A path that does not exist is neither a file nor dropped here. It becomes the search
      // directory, and createAndSetupLibrarian then discards it because it does not exist.
      if (customSearchPathRelativeToCwd != null)
      {
         File customSearchPath = new File(customSearchPathRelativeToCwd);
         File customSearchPathAbsolute = customSearchPath.getCanonicalFile();

         // Determine if the custom search path is a file or folder
         if (customSearchPathAbsolute.isFile()) 
         {
            // Custom search path is a file. Use just its parent dir as the search folder
            File parentFile = customSearchPathAbsolute.getParentFile();
            if (parentFile != null)
            {
               customSearchDirectory = parentFile.getCanonicalPath();
            }
            else
            {
               LoggingModelUtils.logStatus(Level.SEVERE,"Cannot determine the sopc file directory path from: " + customSearchPathRelativeToCwd); //$NON-NLS-1$
            }
         }
         else
         {
            customSearchDirectory = customSearchPathAbsolute.getCanonicalPath();
         }
       }

      Thread progressThread = null;
      try
      {
         LoggingModelUtils.logInfo(Messages.INITIALIZE_LIBRARIAN);

         // Show progress in a separate thread so we can show stats for how long the work takes
         LogProgress logProgressRunnable = LogProgress.create(Messages.PROGRESS_MESSAGE, Messages.DEBUG_INITIALIZING_LIBRARIAN_MESSAGE);
         progressThread = new Thread(logProgressRunnable);
         progressThread.start();

         LoggingModelUtils.logDebug("Creating librarian with search path: " + librarianSearchPath); //$NON-NLS-1$
         LoggingModelUtils.logDebug("Creating librarian with factory search path: " + librarianFactorySearchPath); //$NON-NLS-1$
         // A null alteraEnvironment fails here with NullPointerException, which the catch below
         // turns into a logged error and a null result.
         LoggingModelUtils.logDebug("Altera Environment: " + alteraEnvironment.getNios2Home()); //$NON-NLS-1$
         LoggingModelUtils.logDebug("Altera Environment: " + alteraEnvironment.getQuartusHome()); //$NON-NLS-1$
         LoggingModelUtils.logDebug("Altera Environment: " + alteraEnvironment.getSopcBuilderHome()); //$NON-NLS-1$
         LoggingModelUtils.logDebug("Altera Environment: " + alteraEnvironment.getQuartusBin()); //$NON-NLS-1$

         // Create the librarian
         librarian = createAndSetupLibrarian(
               librarianSearchPath,
               librarianFactorySearchPath,
               alteraEnvironment,
               customSearchDirectory);

         // Shutdown the progress dots
         progressThread.interrupt();
         try
         {
            // join(0) waits with no timeout, so this returns only once the progress runnable has
            // ended after the interrupt.
            progressThread.join(0);
         }
         catch (InterruptedException e)
         {
            LoggingModelUtils.logError(e);
         }

         LoggingModelUtils.logInfo(Messages.DONE_INITIALIZE_LIBRARIAN, "Total time taken = " + logProgressRunnable.getProgressCount() + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      catch (Exception e)
      {
         if (progressThread != null)
         {
            progressThread.interrupt();
         }
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.LIBRARY_INITIALIZER_ERROR, e.getMessage());
      }

      if (librarian == null)
      {
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.LIBRARY_INITIALIZER_ERROR, "Librarian is 'null'");
      }

      // Runs on both the success path and the caught-exception path, so normal message logging is
      // restored either way.
      LoggingModelUtils.setLogIMessagesForDebugOnly(false);

      return librarian;
   }

   /**
    * Add the folder in which the sopc file is a member to the librarian search path
    * 
    * @param librarian
    * @param sopcPath 
    * @throws IOException 
    */
   public static void addSopcProjectPathToLibrarian(
         ILibrarian librarian,
         String sopcPath) throws IOException
   {
      // Abort operation if no sopcPath is given
      if (sopcPath == null) return;

      // Get the absolute parent directory that contains the sopc file - this will be our search directory
      File sopcFile = new File(sopcPath);
      File sopcFileAbsolute = sopcFile.getCanonicalFile();

      File sopcParentFile = sopcFileAbsolute.getParentFile();
      String sopcProjectPath = null;
      if (sopcParentFile != null)
      {
         sopcProjectPath = sopcParentFile.getCanonicalPath();
      }
      else
      {
         // Reached for a filesystem root such as "/", which has no parent directory.
         throw new RuntimeException("Cannot determine the sopc file directory path from: " + sopcPath); //$NON-NLS-1$
      }


      // Add the project path to the librarian for the associated sopc file for this project
      FileAndConsoleLogger logger = new FileAndConsoleLogger();
      // Errors reported while cataloging project components are logged as warnings until
      // cataloging returns.
      logger.setDecreaseErrorsToWarnings(true);
      // A null librarian makes the whole method a no-op apart from the canonicalisation above.
      if (sopcProjectPath != null && librarian != null)
      {
         sopcProjectPath = AltFile.ensureTrailingSlash(sopcProjectPath);
         // The librarian must be a Conan, otherwise this throws ClassCastException.
         final Conan conan = (Conan)librarian; 

         // Reset the console message level, raising it in verbose or debug mode
         AltConsole.setMessageLevel(0);
         if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.VERBOSE) ||
             LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
         {
            AltConsole.setMessageLevel(3);
         }

         LoggingModelUtils.logInfo(Messages.INITIALIZE_PROJECT_IP);

         // Show progress in a separate thread so we can show stats for how long the work takes
         LogProgress logProgressRunnable = LogProgress.create(Messages.PROGRESS_MESSAGE, Messages.DEBUG_INITIALIZING_PROJECT_IP_MESSAGE);
         Thread progressThread = new Thread(logProgressRunnable);
         progressThread.start();
         // The interrupt sits in finally so the progress output stops even when cataloging throws.
         // The join and timing log after it run only on a normal return.
         try
         {

         // Add sopc project paths to be cataloged (components)
         LoggingModelUtils.logDebug("Adding search path: " + sopcProjectPath); //$NON-NLS-1$
         // Four locations are searched: the project folder itself, *_sw.tcl one folder deep, the
         // project's ip tree at any depth, and an ip tree in the parent folder.
         conan.addPluginPath(sopcProjectPath, ConanUtilsMessages.REASON_CLASSIC_PROJECT_PLUGINS);
         LoggingModelUtils.logDebug("Adding search path: "+ sopcProjectPath + "*/*_sw.tcl"); //$NON-NLS-1$ //$NON-NLS-2$
         conan.addPluginPath(sopcProjectPath + "*/*_sw.tcl", //$NON-NLS-1$
            ConanUtilsMessages.REASON_UPGRADED_CLASSIC_PROJECT_SW_PLUGINS);
         LoggingModelUtils.logDebug("Adding search path: "+ sopcProjectPath + "ip/**/*_sw.tcl"); //$NON-NLS-1$ //$NON-NLS-2$
         conan.addPluginPath(sopcProjectPath + "ip/**/*_sw.tcl", //$NON-NLS-1$
            ConanUtilsMessages.REASON_SINGLE_PROJECT_PLUGINS);
         LoggingModelUtils.logDebug("Adding search path: "+ sopcProjectPath + "../ip/**/*_sw.tcl"); //$NON-NLS-1$ //$NON-NLS-2$
         conan.addPluginPath(sopcProjectPath + "../ip/**/*_sw.tcl", //$NON-NLS-1$
            ConanUtilsMessages.REASON_MULTI_PROJECT_PLUGINS);
         conan.startCataloging(logger);
         logger.setDecreaseErrorsToWarnings(false);
         AltConsole.setMessageLevel(0);
         }
         finally
         {
            // Shutdown the progress dots
            progressThread.interrupt();
         }
         try
         {
            progressThread.join(0);
         }
         catch (InterruptedException e)
         {
            LoggingModelUtils.logError(e);
         }

         LoggingModelUtils.logInfo(Messages.DONE_INITIALIZE_PROJECT_IP, "Total time taken = " + logProgressRunnable.getProgressCount() + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }


   /**
    * Builds the librarian from command-line style arguments, adds a default component index when
    * no explicit path is given, and catalogs before returning.
    */
   private static ILibrarian createAndSetupLibrarian(
         String librarianSearchPath,
         String librarianFactorySearchPath,
         AltEnvironment altEnv,
         String projectDir)
   {
      // Remove the project dir if it doesn't exist
      if (projectDir != null && !new File(projectDir).exists())
      {
         // A missing project dir is passed on as null rather than as a path.
         projectDir = null;
      }

      FileAndConsoleLogger logger = new FileAndConsoleLogger();

      final String SOPC_KIT_NIOS2 = "SOPC_KIT_NIOS2"; //$NON-NLS-1$

      // Set SOPC_KIT_NIOS2 while the librarian is created and cataloging
      AltSystem.setenv(SOPC_KIT_NIOS2, altEnv.getNios2Home());
      
      AltConsole.setMessageLevel(0);
      // Left empty when not verbose, and the empty string is still passed as the first argv
      // element.
      String librarianVerbosityArg = ""; //$NON-NLS-1$
      if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.VERBOSE) || 
          LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
      {
         librarianVerbosityArg = "--librarian-verbose"; //$NON-NLS-1$
         LoggingModelUtils.logDebug(librarianVerbosityArg);
      }

      logger.setDecreaseErrorsToWarnings(true);
      String componentSearchPathArg = "--librarian-path="; //$NON-NLS-1$
      if (librarianSearchPath == null)
      {
         // With no path given the argument becomes "--librarian-path=$".
         componentSearchPathArg += "$"; //$NON-NLS-1$
      }
      else
      {
         componentSearchPathArg += librarianSearchPath;
      }
      String factorySearchPathArg = "--librarian-factory-path="; //$NON-NLS-1$
      if (librarianFactorySearchPath == null)
      {
         factorySearchPathArg += "$"; //$NON-NLS-1$
      }
      else
      {
         factorySearchPathArg += librarianFactorySearchPath;
      }
      String[] argv = {librarianVerbosityArg, componentSearchPathArg, factorySearchPathArg};

      Conan librarian = LibrarianUtils.createLibrarian(logger, projectDir, argv);

      // Also runs when an explicit path contains "$", so such a path gets the default component
      // index added on top of it.
      if (librarianSearchPath == null || librarianSearchPath.contains("$")) //$NON-NLS-1$
      {
        // Add the SoCEDS Tcl components if the SoCEDS home is a classpath root
        if (altEnv.getSocEdsHome() != null && PathUtils.isClassPathRoot(new File(altEnv.getSocEdsHome())))
        {
           // Home values are concatenated without a separator, so they must already end in one.
           librarian.addPluginPath(altEnv.getSocEdsHome() + "host_tools/altera/preloadergen/components.ipx", //$NON-NLS-1$
                 "SoCEDS Tcl Components"); //$NON-NLS-1$
        }
        else
        {
           // Otherwise only add the basic Nios II components
           librarian.addPluginPath(altEnv.getNios2Home() + "components/components.ipx", //$NON-NLS-1$
                 "Nios II Software Tcl Components"); //$NON-NLS-1$
        }
      }

      librarian.startCataloging(logger);
      AltSystem.clearenv(SOPC_KIT_NIOS2);
      logger.setDecreaseErrorsToWarnings(false);
      AltConsole.setMessageLevel(0);
      return librarian;
   }


   /**
    * This method gets a list of cards from the librarian
    * 
    * @param category
    *        - Category that is being searched for like (bsp_element or generator_element)
    * @return CatalogCard
    * 
    */
   public static Collection<ICatalogCard> getCatalogCards(
         final ILibrarian librarian,
         final Class<? extends IElement> subType,
         final String category)
   {
      // subType must be non-null, since it is dereferenced here in debug mode and in the loop
      // below.
      if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
      {
         LoggingModelUtils.logDebug(Messages.SEARCHING_LIBRARIAN, subType.getSimpleName(), category);
      }
      else
      {
         LoggingModelUtils.logInfo(Messages.SEARCHING_LIBRARIAN2, category);
      }
      // Display a progress meter in a separate thread while the search is working and cancel it
      // when the search is done
      LogProgress logProgressRunnable = LogProgress.create(Messages.PROGRESS_MESSAGE, Messages.DEBUG_SEARCHING_LIBRARIAN_MESSAGE);
      Thread progressThread = new Thread(logProgressRunnable);
      progressThread.start();

      // LinkedHashSet keeps the catalog's order, so the first card seen for a name and version is
      // the one kept.
      final Set<ICatalogCard> matchingCatalogCards = new LinkedHashSet<ICatalogCard>();
      // All IElementClass cards are fetched, then filtered here by subtype and category.
      final Collection<ICatalogCard> candidateCatalogCards = librarian.getCatalog(IElementClass.class);
      if (candidateCatalogCards == null || candidateCatalogCards.size() == 0)
      {
         progressThread.interrupt();
         try
         {
            progressThread.join(0);
         }
         catch (InterruptedException e)
         {
            LoggingModelUtils.logError(e);
         }
         LoggingModelUtils.logError(Messages.LIBRARIAN_NO_CARDS);
         // This empty result is immutable, unlike the set returned on the normal path.
         return Collections.emptySet();
      }

      for (ICatalogCard card : candidateCatalogCards)
      {
         // A null category matches every card of the subtype. A card with null categories never
         // matches a non-null category.
         if (subType.equals(card.getSubtype()) &&
            (category == null || (card.getCategories() != null && card.getCategories().contains(category))))
         {
            boolean skip = false;
            // Watch out for duplicate cards
            for (ICatalogCard addedCard: matchingCatalogCards)
            {
               // Duplicates are judged by name and version only, so two equal name/version cards
               // from different search paths keep just the first. Each card is checked against
               // every card already added.
               if (    addedCard.getName().equals(card.getName())
                    && addedCard.getVersion().equals(card.getVersion())
               )
               {
                  LoggingModelUtils.logDebug("Skipping duplicate catalog card: " + card.getDisplayName()); //$NON-NLS-1$
                  skip = true;
                  break;
               }
            }
            if (!skip)
            {
               matchingCatalogCards.add(card);
               LoggingModelUtils.logDebug("Adding catalog card: " + card.getDisplayName()); //$NON-NLS-1$
            }
         }
      }

      // Shutdown the progress dots
      progressThread.interrupt();
      try
      {
         progressThread.join(0);
      }
      catch (InterruptedException e)
      {
         LoggingModelUtils.logError(e);
      }

      LoggingModelUtils.logStatus(Level.FINER, Messages.DONE_SEARCHING_LIBRARIAN, "Total time taken = " + logProgressRunnable.getProgressCount() + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
      return matchingCatalogCards;
   }

   /**
    * This method gets a list of BSP and OS Software cards from the librarian
    * 
    * @param librarian
    * @return CatalogCard
    */
   public static Collection<ICatalogCard> getOsSoftwareCatalogCards(final ILibrarian librarian)
   {
      // A null librarian throws instead of yielding an empty collection.
      if (librarian != null)
      {
         final Set<ICatalogCard> osSoftwareCatalogCards = new LinkedHashSet<ICatalogCard>();

         // We find these OS Software elements by searching the ILibrarian with the following search criteria:
         // IElementClass
         // category: os_software_element
         final Collection<ICatalogCard> bspCatalogCardsFromLibrary = getCatalogCards(
               librarian,
               IBaseSoftwareElement.class,
               "os_software_element"); //$NON-NLS-1$
         if (bspCatalogCardsFromLibrary == null || bspCatalogCardsFromLibrary.size() == 0)
         {
            return osSoftwareCatalogCards;
         }

         // Iterate through the catalogCards found and verify that the element class loads without
         // errors.
         for (ICatalogCard candidateCard : bspCatalogCardsFromLibrary)
         {

            final IElementClass<IOsElement> osElementClass = candidateCard.getObject(IElementClass.class);
            if (osElementClass == null)
            {
               LoggingModelUtils.logWarning(Messages.OS_ELEMENT_CLASS_ERROR, candidateCard.getName());
               continue;
            }

            IOsElement os = null;
            // In debug mode, skip cards whose OS element cannot be instantiated
            if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
            {
               // Instantiation is tried only in debug mode. In other modes any card whose element
               // class loads is accepted.
               os = osElementClass.newInstance();
               if (os == null)
               {
                  LoggingModelUtils.logDebug("Warning: BSP/OS \"" + candidateCard.getName() + "\" in library could not be instantiated. "  //$NON-NLS-1$//$NON-NLS-2$
                        + "Skipping.");  //$NON-NLS-1$
                  continue;
               }
            }
            if (!osSoftwareCatalogCards.contains(candidateCard))
            {
               osSoftwareCatalogCards.add(candidateCard);
               LoggingModelUtils.logDebug("BSP type found: " + candidateCard.getDisplayName() + "(" + candidateCard.getName() + " - " + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
                     candidateCard.getVersion().getShortString() + " - " + candidateCard.getCategories() + ")"); //$NON-NLS-1$ //$NON-NLS-2$          
            }
         }
         return osSoftwareCatalogCards;
      }
      else
      {
         throw new RuntimeException("BSP Component librarian must be set for this operation to occur"); //$NON-NLS-1$
      }

   }

   /**
    * This method searches through the list of catalogCards and finds the one that matches
    * the type and version passed in. If version is "default" then a card is chosen among the
    * matching ones by version comparison.
    * 
    * @param bspCatalogCards
    * @param type
    * @param version
    * @return CatalogCard
    */
   public static ICatalogCard getOsSoftwareCatalogCard(Collection<ICatalogCard> bspCatalogCards, String type,
         String version)
   {
      final String DEFAULT_VERSION = "default"; //$NON-NLS-1$

      ICatalogCard bspCatalogCard = null;
      // version must be non-null, because version.equals is called below.
      Version bspVersion = Version.create(version);
      // A hal or ucosii request for a version above any entry here is treated as "default".
      String versionList[] = new String[] {
          "10.1", //$NON-NLS-1$
      };

      // Requests for hal or ucosii BSP versions newer than 10.1 fall back to the default version
      for (String bspVersionString: versionList)
      {
         Version bspVersionObject = Version.create(bspVersionString);
         // For example, "11.0" for "hal" compares above 10.1 and becomes "default", while "10.1"
         // or "9.1" is kept. The type check ignores case, so "HAL" counts too.
         if (!version.equals(DEFAULT_VERSION) && 
             (type.equalsIgnoreCase("hal") || type.equalsIgnoreCase("ucosii")) && Version.compare(bspVersionObject, bspVersion) == -1) //$NON-NLS-1$ //$NON-NLS-2$
         {
            LoggingModelUtils.logWarning(Messages.BSP_VERSION_UPGRADE, bspVersion);
            version = DEFAULT_VERSION;
            break;
         }
      }

      // If a version is specified then make sure its a specific version
      for (ICatalogCard bspCandidateCatalogCard : bspCatalogCards)
      {
         //If the bspCandidateCatalogCard contains the type desired, then compare it against the
         // already selected card (if any)
         if (bspCandidateCatalogCard.getName().equalsIgnoreCase(type))
         {
            // Card names are matched against type ignoring case.
            if (version.equals(DEFAULT_VERSION))
            {
               // The first matching card seeds the selection. The compare below then keeps the
               // lowest version seen.
               if (bspCatalogCard == null)
               {
                  bspCatalogCard = bspCandidateCatalogCard;
               }
               // replace the selected card if the candidate's version compares lower
               if (Version.compare(bspCandidateCatalogCard.getVersion(), bspCatalogCard.getVersion()) == -1)
               {
                  bspCatalogCard = bspCandidateCatalogCard;
               }
            }
            else
            // Specific version requested.
            {
               // Exact version match only. When several cards share that version, the last one in
               // iteration order wins.
               if (Version.compare(bspCandidateCatalogCard.getVersion(), Version.create(version)) == 0)
               {
                  bspCatalogCard = bspCandidateCatalogCard;
               }
            }
         }
      }

      // Null when no card has the name, or none has the requested version.
      return bspCatalogCard;
   }

   /**
    * Return true if the directory of the sopcInfo file matches the project directory of
    * currentLib, or if neither of them is set.
    * 
    * @param currentLib
    *           -- an ILibrary for SW IP Cataloging
    * @param sopcInfo
    *           -- path of the system configuration file
    * @throws IOException 
    */

   public static Boolean isLibrarianProjectDirCurrent(ILibrarian currentLib, String sopcInfo) throws IOException
   {
      if (currentLib != null)
      {
         // An empty path counts the same as no sopc file.
         if (sopcInfo != null && sopcInfo.equals("")) //$NON-NLS-1$
         {
            sopcInfo = null;
         }

         final Conan conan = (Conan)currentLib;
         // The sopc directory gets a trailing separator before comparing, so this value must be
         // stored in that same form to match.
         String currentProjectDir = conan.getProjectVariable("IP_PROJECTDIR"); //$NON-NLS-1$
         if (currentProjectDir == null && sopcInfo == null)
         {
            return true;
         }
         else if (sopcInfo != null && currentProjectDir != null)
         {
            // Get the absolute parent directory that contains the sopc file
            File sopcFile = new File(sopcInfo);
            File sopcFileAbsolute = sopcFile.getCanonicalFile();

            File sopcParentFile = sopcFileAbsolute.getParentFile();
            String sopcProjectPath = ""; //$NON-NLS-1$
            if (sopcParentFile != null)
            {
               sopcProjectPath = sopcParentFile.getCanonicalPath();
               sopcProjectPath = AltFile.ensureTrailingSlash(sopcProjectPath);
            }

            // Compare the two directory paths as case sensitive strings
            if (sopcProjectPath.equals(currentProjectDir))
            {
               return true;
            }
         }
      }

      // Also reached when only one of the two paths is set, or when the librarian is null.
      return false;
   }

}
