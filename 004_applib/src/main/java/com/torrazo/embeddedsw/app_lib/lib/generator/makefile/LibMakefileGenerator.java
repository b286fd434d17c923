/*
 * Drives library makefile generation. The constructor fills a LibMakefileDataSet with defaults,
 * and setSettingsFromCommandLine loads the library name, BSP path, settings, and the source,
 * include and library lists into it. exportPhase then turns the data set into text with
 * LibMakefileExporter. It passes that text, a temporary copy of the Makefile template bundled
 * beside this class, and the output directory to the inherited updateMakefile. exportPhase reads
 * whatever the data set holds at that moment, so settings loaded afterwards do not reach that
 * export.
 */
package com.torrazo.embeddedsw.app_lib.lib.generator.makefile;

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
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public class LibMakefileGenerator extends MakefileGenerator {

    private static final String OUTPUT_FILENAME =
                    "Makefile";

    /**
     * The internal data model for this generator.
     */
    private final LibMakefileDataSet dataSet;

    public LibMakefileGenerator() {
        super();

        // filename is inherited; createLibraryPrivateMakefile uses it both as the temp-file prefix
        // and to find the resources/Makefile template.
        this.filename = OUTPUT_FILENAME;
        
        dataSet = new LibMakefileDataSet();
        // Defaults go in first; whichever keys they put in the lib-variable map decide, in
        // setSettingsFromCommandLine, whether a setting becomes a lib variable or an extra
        // variable.
        dataSet.setDefaultSettings();
    }

    /**
     * Nothing is read back from an existing makefile; all input arrives through
     * setSettingsFromCommandLine.
     */
    @Override
    public void importPhase()
    {
        // Do nothing
    }
    
    public void setSettingsFromCommandLine(String bspPath,
                                           String libName,
                                           SortedMap<String, String> srcPathVars,
                                           Set<String> incPathVars,
                                           SortedSet<String> cSources,
                                           SortedSet<String> cxxSources,
                                           SortedSet<String> asmSources,
                                           SortedSet<String> sourceDirCSources,
                                           SortedSet<String> sourceDirCxxSources,
                                           SortedSet<String> sourceDirAsmSources,
                                           SortedSet<String> sourceDirIncSources,
                                           SortedSet<String> useLibDirs,
                                           SortedSet<String> publicIncDirs,
                                           SortedSet<String> publicIncDirConvertedSet,
                                           SortedMap<String, String> settingsMap,
                                           Boolean noSrc)
        throws FileNotFoundException
    {
        // With no name given, the name comes from one file: "noname.c" when noSrc is set,
        // otherwise the first entry of the first non-empty set, checked in the order C, C++, ASM,
        // then the source-dir C, C++ and ASM sets. If all six sets are empty, a
        // FileNotFoundException is thrown.
        if (libName == null || libName.equals(""))
        {
            String libFilename = null;
            if (noSrc) {
                libFilename = "noname.c";
            }
            else if (!cSources.isEmpty())
            {
                libFilename = cSources.first();
            }
            else if (!cxxSources.isEmpty())
            {
                libFilename = cxxSources.first();
            }
            else if (!asmSources.isEmpty())
            {
                libFilename = asmSources.first();
            }
            else if (!sourceDirCSources.isEmpty())
            {
                libFilename = sourceDirCSources.first();
            }
            else if (!sourceDirCxxSources.isEmpty())
            {
                libFilename = sourceDirCxxSources.first();
            }
            else if (!sourceDirAsmSources.isEmpty())
            {
                libFilename = sourceDirAsmSources.first();
            }
            else
            {
                throw new FileNotFoundException("No source files entered");
            }

            // Strip file suffix
            int indexBegin = libFilename.lastIndexOf(File.separator);
            int indexEnd = libFilename.lastIndexOf('.');
            libName = AltFile.getBaseName(AltFile.goodSlash(libFilename.substring(
                            indexBegin + 1, indexEnd)));
            libName.replace(File.separatorChar, '/');
        }

        // A null BSP path leaves BSP_ROOT_DIR at whatever the defaults set.
        if (bspPath != null)
        {
            dataSet.addLibVariable("BSP_ROOT_DIR",
                            AltFile.goodSlash(bspPath));
        }
        dataSet.addLibVariable("LIB_NAME", libName);

        // This loop runs after LIB_NAME and BSP_ROOT_DIR are set, so a settings entry for either
        // key is applied after them. Keys unknown to the lib-variable map go to the extra
        // variables, which the exporter writes at the end of the file.
        for (String key : settingsMap.keySet())
        {
            if (dataSet.getLibVariables().containsKey(key))
            {
                dataSet.addLibVariable(key, settingsMap.get(key));
            }
            else
            {
                dataSet.addExtraVariable(key, settingsMap.get(key));
            }
        }

        // The sets are handed over as given; for each one the exporter writes one line per entry,
        // or an empty assignment when it is empty.
        dataSet.setCSources(cSources);
        dataSet.setCXXSources(cxxSources);
        dataSet.setASMSources(asmSources);

        // Enable scanning the directories as well
        dataSet.setSourceDirCSources(sourceDirCSources);
        dataSet.setSourceDirCxxSources(sourceDirCxxSources);
        dataSet.setSourceDirAsmSources(sourceDirAsmSources);
        dataSet.setSourceDirIncSources(sourceDirIncSources);

        dataSet.setUseLibDirs(useLibDirs);
        dataSet.setPublicIncDirs(publicIncDirs);
        
        dataSet.setSrcDirVariables(srcPathVars);
        dataSet.setIncDirVariables(incPathVars);
    }

    @Override
    public void exportPhase(String generateDirectory) throws IOException {

        LibMakefileExporter privateExporter =
                        new LibMakefileExporter(dataSet);

        File privateMakefile = null;
        String privateMakefileGeneratedContents =
                        privateExporter.export();
        // Generate the private makefile
        privateMakefile = createLibraryPrivateMakefile();
        // export() returns an empty string only when it has no data set; this is logged as severe,
        // but updateMakefile still runs.
        if (privateMakefileGeneratedContents.length() == 0)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,
                            Messages.IS_EMPTY,
                            privateMakefile);
        }
        updateMakefile(privateMakefileGeneratedContents,
                       privateMakefile,
                       AltFile.localSlash(generateDirectory));
    }

    private File createLibraryPrivateMakefile() throws IOException
    {
        File privateMakefile;
        // The suffix has no leading dot, so the temp name ends in "tmp" rather than ".tmp";
        // "Makefile" meets createTempFile's three-character minimum for the prefix.
        privateMakefile = File.createTempFile(filename, "tmp");

        // Copy the bundled private makefile resource into the temp file
        String privateMakefileName = "resources/" + filename;
        // A relative resource name resolves against this class's package, so the template must be
        // packaged as resources/Makefile beside this class; otherwise an IOException is thrown.
        InputStream in =
                        LibMakefileGenerator.class
                                        .getResourceAsStream(privateMakefileName);

        if (in == null)
        {
            throw new IOException(
                            "Can't find private library makefile resource");
        }

        FileOutputStream fout = new FileOutputStream(privateMakefile);

        PrintWriter out = new PrintWriter(fout);

        // println adds a line separator after the copied template text; closing the writer also
        // closes fout.
        out.println(GeneratorUtils.getStreamAsString(in));
        out.flush();
        out.close();
        return privateMakefile;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Do nothing
    }

    @Override
    public Collection<String> getExportFiles()
    {
        Set<String> exportedFiles = new TreeSet<String>();
        // Only the generated Makefile is reported, not the temporary template copy.
        exportedFiles.add(OUTPUT_FILENAME);

        return exportedFiles;
    }

    @Override
    public boolean validate(IMessageLogger logger)
    {
        return true;
    }
    
}
