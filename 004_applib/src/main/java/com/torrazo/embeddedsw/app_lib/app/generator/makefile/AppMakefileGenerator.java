/*
 * Builds an application Makefile in two steps. First, setSettingsFromCommandLine fills the shared
 * AppMakefileDataSet with the ELF name, BSP root, source lists, path variables and user settings.
 * Later, exportPhase hands that data set to an AppMakefileExporter for the generated part and
 * copies a fixed sequence of makefile fragment resources into a temporary file. Both results go to
 * the inherited updateMakefile together with the target directory. exportPhase relies on the
 * settings call having run first, and getExportFiles reads the C2H flag that call may set; the
 * import, property-change and validation hooks do no work.
 */
package com.torrazo.embeddedsw.app_lib.app.generator.makefile;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.makefile.MakefileGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

// this generates the makefile for building an application with the SW tools
public class AppMakefileGenerator extends MakefileGenerator
{
    /**
     * Also assigned to the inherited filename field in the constructor, where it becomes the
     * temp-file prefix, and always reported by getExportFiles.
     */
    private static final String OUTPUT_FILENAME = "Makefile";

    /**
     * Resource names of the static makefile fragments; getStaticMakefileFragments fixes the order
     * in which they are concatenated.
     */
    private static final String NON_DEPENDENT_VARIABLES_MK = "non_dependent_variables.mk";
    private static final String ADJUST_PATH_MK = "adjust_path.mk";
    private static final String GENERATED_BANNER_MK = "generated_banner.mk";
    private static final String DEFAULT_TARGET_MK = "default_target.mk";
    private static final String DEPENDENT_VARIABLES_MK = "dependent_variables.mk";
    private static final String DEPENDENT_INCLUDES_MK = "dependent_includes.mk";
    private static final String PRE_POST_PROCESS_MK = "pre_post_process.mk";
    private static final String TOOLS_MK = "tools.mk";
    private static final String OBJECT_RULES_MK = "object_rules.mk";
    private static final String INTERMEDIATE_RULES_MK = "intermediate_rules.mk";
    private static final String TARGET_RULES_MK = "target_rules.mk";
    private static final String ELF_RULES_MK = "elf_rules.mk";

    /**
     * Name of the copy of empty_c2h.mk written into the application directory when C2H is enabled;
     * getExportFiles reports it only in that case.
     */
    private static final String C2H_MAKEFILE_FILENAME = "c2h.mk";

    /**
     * Application directory; stays null until setSettingsFromCommandLine runs, and is only used as
     * the destination of the c2h.mk copy.
     */
    private File currentPath = null;

    private final AppMakefileDataSet dataSet;

    public AppMakefileGenerator()
    {
        // The inherited filename doubles as the prefix of the temporary file built in
        // createApplicationMakefile.
        filename = OUTPUT_FILENAME;
        this.dataSet = new AppMakefileDataSet();
        // Defaults are loaded here so that the containsKey test in setSettingsFromCommandLine can
        // tell known variables from extra ones.
        this.dataSet.setDefaultSettings();
    }

    public void importPhase()
    {
        // nothing
    }

    public void setSettingsFromCommandLine(final String bspPath,
                                           final String appDir,
                                           String elfName,
                                           final SortedMap<String,String> srcPathVars,
                                           final Set<String> incPathVars,
                                           final SortedSet<String> cSources,
                                           final SortedSet<String> cxxSources,
                                           final SortedSet<String> asmSources,
                                           final SortedSet<String> sourceDirCSources,
                                           final SortedSet<String> sourceDirCxxSources,
                                           final SortedSet<String> sourceDirAsmSources,
                                           final SortedSet<String> sourceDirIncSources,
                                           final SortedSet<String> useLibDirs,
                                           final boolean enableC2H,
                                           final SortedMap<String, String> settingsMap,
                                           final boolean noSrc)
            throws FileNotFoundException
    {
        // Without an explicit ELF name, one is derived from the first source in a fixed order: C,
        // C++, assembly, then the same three source-directory sets; the include set is never
        // consulted. Since the sets are sorted, first() is the lexically smallest entry of the
        // chosen set.
        if (elfName == null || elfName.equals(""))
        {
            String elfFilename = null;
            // if we have no source use "noname.elf"
            if (noSrc)
            {
                elfFilename = "noname.elf";
            }
            else
            {
                // we assume elfName not set and try to use one of the src args
                if (!cSources.isEmpty())
                {
                    elfFilename = cSources.first();
                }
                else if (!cxxSources.isEmpty())
                {
                    elfFilename = cxxSources.first();
                }
                else if (!asmSources.isEmpty())
                {
                    elfFilename = asmSources.first();
                }
                else if (!sourceDirCSources.isEmpty())
                {
                    elfFilename = sourceDirCSources.first();
                }
                else if (!sourceDirCxxSources.isEmpty())
                {
                    elfFilename = sourceDirCxxSources.first();
                }
                else if (!sourceDirAsmSources.isEmpty())
                {
                    elfFilename = sourceDirAsmSources.first();
                }
                else
                {
                 // throw exception
                    throw new FileNotFoundException("No source files entered");
                }
            }

            // Example with '/' as separator: "src/main.c" gives indexBegin 3 and indexEnd 8, so
            // the substring is "main" and the name becomes "main.elf"; a name with no separator
            // gives indexBegin -1, so the substring starts at 0.
            int indexBegin = elfFilename.lastIndexOf(File.separator);
            int indexEnd = elfFilename.lastIndexOf('.');

            elfName = AltFile.getBaseName(AltFile.goodSlash(elfFilename.substring(indexBegin + 1, indexEnd))) + ".elf";

            // Convert local separators to "/"
            elfName = elfName.replace(File.separatorChar, '/');
        }

        currentPath = new File(appDir);

        // BSP_ROOT_DIR and ELF are added before the settings loop, so a matching key in
        // settingsMap overrides them.
        dataSet.addAppVariable("BSP_ROOT_DIR", AltFile.goodSlash(bspPath));
        dataSet.addAppVariable("ELF", elfName);

        // Keys the data set already knows (its defaults plus the two just added) replace app
        // variables; any other key is kept apart as an extra variable.
        for (String key : settingsMap.keySet())
        {
            if (dataSet.getAppVariables().containsKey(key))
            {
                dataSet.addAppVariable(key, settingsMap.get(key));
            }
            else
            {
                dataSet.addExtraVariable(key, settingsMap.get(key));
            }
        }

        dataSet.setCSources(cSources);
        dataSet.setCXXSources(cxxSources);
        dataSet.setASMSources(asmSources);

        dataSet.setSourceDirCSources(sourceDirCSources);
        dataSet.setSourceDirCxxSources(sourceDirCxxSources);
        dataSet.setSourceDirAsmSources(sourceDirAsmSources);
        dataSet.setSourceDirIncSources(sourceDirIncSources);

        dataSet.setUseLibDirs(useLibDirs);

        dataSet.setSrcDirVariables(srcPathVars);
        dataSet.setIncDirVariables(incPathVars);

        if (enableC2H)
        {
            dataSet.setEnableC2H(true);
            // If SOPC_KIT_NIOS2 is unset, getenv returns null and the paths begin with "null/", so
            // the existence checks below fail with FileNotFoundException.
            final String sopcKitNios2Var =
                    System.getenv("SOPC_KIT_NIOS2");
            final String chacRulesMkPath =
                    sopcKitNios2Var + "/components/altera_hal/build/chac_rules.mk";
            // The makefile refers to chac_rules.mk through the make variable, so the path is
            // resolved when make runs instead of being fixed at generation time.
            final String chacRulesMkIncludePath =
                    "$(SOPC_KIT_NIOS2)/components/altera_hal/build/chac_rules.mk";
            final String c2hMkPath =
                    sopcKitNios2Var + "/components/altera_avalon_c_hardware_accelerator/empty_c2h.mk";
            // Both files are checked before anything is recorded or copied, so a missing file
            // leaves CHAC_RULES_PATH unset and nothing copied, although the C2H flag is already
            // set.
            if (!AltFile.isExistingFile(chacRulesMkPath))
            {
                throw new FileNotFoundException("Could not find chac_rules.mk from $SOPC_KIT_NIOS2 variable.");
            }
            if (!AltFile.isExistingFile(c2hMkPath))
            {
                throw new FileNotFoundException("Could not find c2h.mk from $SOPC_KIT_NIOS2 variable.");
            }
            dataSet.addAppVariable("CHAC_RULES_PATH", chacRulesMkIncludePath);
            LoggingModelUtils.logVerbose(Messages.COPYING_FILE, c2hMkPath,
                                         currentPath.getPath() + "/" +
                                                 C2H_MAKEFILE_FILENAME);
            AltFile.copyFile(c2hMkPath,
                             currentPath.getPath() + "/" +
                                     C2H_MAKEFILE_FILENAME);
        }
    }

    /**
     * Must follow setSettingsFromCommandLine, since the exporter reads the data set filled there.
     */
    public void exportPhase(final String generateDirectory)
            throws IOException
    {
        final AppMakefileExporter exporter = new AppMakefileExporter(dataSet);
        final String makefileGeneratedContents = exporter.export();
        final File makefile = createApplicationMakefile();
        // An empty generated part is only logged as severe; the method still goes on to
        // updateMakefile.
        if (makefileGeneratedContents.length() == 0)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.IS_EMPTY, makefile);
        }
        // The generate directory is converted with localSlash before being passed on with the
        // generated text and the temp file of fragments.
        updateMakefile(makefileGeneratedContents, makefile, AltFile.localSlash(generateDirectory));
    }

    /*
     * Writes the static makefile fragments from the resources into a
     * temporary file and returns that file.
     */
    private File createApplicationMakefile() throws IOException
    {
        // createTempFile appends the suffix as given, so with no leading dot the name ends in
        // "tmp" right after the random part, e.g. Makefile12345tmp.
        final File outputFile = File.createTempFile(this.filename, "tmp");
        FileOutputStream fout = null;
        PrintWriter out = null;
        try
        {
            fout = new FileOutputStream(outputFile);
            out = new PrintWriter(fout);

            final Class<?> clazz = AppMakefileGenerator.class;
            for (final String fragment : getStaticMakefileFragments())
            {
                // Resource paths are relative to this class's package, so the fragments must sit
                // in a resources folder beside it.
                final String fragmentFileName = "resources/" + fragment;
                final InputStream in = clazz.getResourceAsStream(fragmentFileName);
                // A missing fragment aborts with IOException; the finally block still closes the
                // partly written file.
                if (in == null)
                    throw new IOException("Can't find Application makefile fragment resource" + fragmentFileName);
                out.println(GeneratorUtils.getStreamAsString(in));
                // A blank line separates each fragment from the next.
                out.println();
            }
        }
        finally
        {
            if (out != null)
            {
                out.flush();
                out.close();
            }
            if (fout != null)
            {
                fout.flush();
                fout.close();
            }
        }
        return outputFile;
    }

    private List<String> getStaticMakefileFragments()
    {
        // A new list on each call; its order is the order of the fragments in the written file.
        final List<String> fragments = new ArrayList<String>();
        fragments.add(NON_DEPENDENT_VARIABLES_MK);
        fragments.add(ADJUST_PATH_MK);
        fragments.add(GENERATED_BANNER_MK);
        fragments.add(DEFAULT_TARGET_MK);
        fragments.add(DEPENDENT_VARIABLES_MK);
        fragments.add(DEPENDENT_INCLUDES_MK);
        fragments.add(PRE_POST_PROCESS_MK);
        fragments.add(TOOLS_MK);
        fragments.add(OBJECT_RULES_MK);
        fragments.add(INTERMEDIATE_RULES_MK);
        fragments.add(TARGET_RULES_MK);
        fragments.add(ELF_RULES_MK);
        return fragments;
    }

    /**
     * Property changes are ignored; the generator only reacts to explicit calls.
     */
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // nothing
    }

    public Collection<String> getExportFiles()
    {
        // A TreeSet keeps the names sorted, so "Makefile" comes before "c2h.mk" because uppercase
        // letters sort first.
        final Set<String> exportedFiles = new TreeSet<String>();
        exportedFiles.add(OUTPUT_FILENAME);
        if (dataSet.isEnableC2H())
        {
            exportedFiles.add(C2H_MAKEFILE_FILENAME);
        }
        return exportedFiles;
    }

    public boolean validate(final IMessageLogger logger)
    {
        // Always reports success without logging anything.
        return true;
    }
}
