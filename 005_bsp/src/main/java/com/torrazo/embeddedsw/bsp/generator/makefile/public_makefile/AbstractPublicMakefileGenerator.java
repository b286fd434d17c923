package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.makefile.MakefileGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.IPersist;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.extensions.IParameterGroups;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Generates a public.mk
 *
 */
public abstract class AbstractPublicMakefileGenerator extends MakefileGenerator implements IPersist, IParameterGroups {


    /**
     * Reference to the data set that will be filled up by the importer and used
     * to generate the public.mk
     */
    protected PublicMakefileDataSet dataSet;

    /**
     * The actual importer used to retrieve the data.
     */
    protected IPublicMakefileImporter importer;

    /**
     * The actual exporter responsible for generation of the file based on the
     * dataSet.
     */
    protected IPublicMakefileExporter exporter;

    /**
     * Static public.mk filename
     */
    private static final String OUTPUT_FILENAME = "public.mk";

    /**
     * Static public.mk filename fragments
     */
    private static final String PUBLIC_HEADER_MK = "public_header.mk";
    private static final String PUBLIC_ARCH_MK = "public_arch.mk";
    private static final String PUBLIC_BODY_MK = "public_body.mk";

    /*
     * Created public.mk file
     */
    protected File makefile;

    // ~ Constructors ---------------------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public AbstractPublicMakefileGenerator() {
        // init() runs from this constructor, so an override of it runs before the subclass's own
        // field initializers have run.
        init();
    }

    /**
     * Registers this generator as a listener of its own property changes and fixes the output name
     * that exportPhase and the rebuild and relink checks use to locate public.mk.
     */
    public void init() {
        super.init();
        propertyChangeSupport.addPropertyChangeListener(this);
        super.filename = OUTPUT_FILENAME;
    }

    /**
     * A fresh data set on every call keeps variables from an earlier import from hitting the
     * duplicate check in addVariable. The importer must be set before this runs.
     */
    public void importPhase() {
        dataSet = new PublicMakefileDataSet();
        importer.importModel(dataSet);
    }

    /**
     * Order matters here. The JDI and sopcinfo paths are stored before export(), so an exporter
     * reading the data set sees them. The rebuild and relink checks read the public.mk already in
     * generateDirectory, so they must run before updateMakefile rewrites it.
     */
    public void exportPhase(String generateDirectory) throws IOException {
        // Create the static portion of the makefile
        makefile = GeneratorUtils.createStaticFile(filename, "resources/", getStaticMakefileFragments(), MakefileGenerator.class);

        // Update the makefile DataSet with additional information
        if (bsp != null) {
            String relativeJdiFilePath = bsp.getRelativeJdiPath(generateDirectory);
            if (relativeJdiFilePath != null) {
                // Convert to make compliant relative path of demangled path
                relativeJdiFilePath = relativeJdiFilePath.replace(File.separatorChar, '/');
                dataSet.setJdiFilename(relativeJdiFilePath);
            }

            String relativeSopcinfoDesignPath = PathUtils.convertToRelativePath(bsp.getSopcDesignPath(), generateDirectory, false);
            if (relativeSopcinfoDesignPath != null) {
                // Convert to make compliant relative path of demangled path
                relativeSopcinfoDesignPath = relativeSopcinfoDesignPath.replace(File.separatorChar, '/');
                dataSet.setSopcinfoFilename(relativeSopcinfoDesignPath);
            }

        }

        // Stays empty when there is no exporter, so the checks and the length test below never see
        // null.
        String makefileGeneratedContents = "";
        if (exporter != null)
            makefileGeneratedContents = exporter.export();

        if(isForceRebuildAllRequired(generateDirectory, makefileGeneratedContents)) {
            GeneratorUtils.forceRebuildAll(generateDirectory);
        }
        if(isForceRelinkRequired(generateDirectory, makefileGeneratedContents)) {
            GeneratorUtils.forceRelink(generateDirectory);
        }

        // An empty section is only logged; the file is still written below.
        if (makefile != null && makefileGeneratedContents.length() == 0)
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.IS_EMPTY, new Object[] { makefile /* through toString() */});

        // An ignored public.mk is not rewritten, but the rebuild and relink checks above have
        // already run against it.
        if (isIgnoredFile(OUTPUT_FILENAME)) {
            LoggingModelUtils.logStatus(Level.FINE, Messages.IGNORED_GENERATE_FILE, new Object[] { getName(), OUTPUT_FILENAME,  });
        } else {
            if (makefile != null)
                updateMakefile(makefileGeneratedContents, makefile, AltFile.localSlash(generateDirectory));
        }
    }

    /**
     * Returns a list of static makefile fragments used to create the
     * makefile.
     *
     * Override this function to support a different static section.
     *
     * @return the fragment names, relative to the resources directory
     */
    protected List<String> getStaticMakefileFragments()
    {
    	// Fragments are concatenated in list order: header, architecture-specific part, then body.
    	// Unlike exportPhase, this reads bsp without a null check.
    	List<String> fragments = new ArrayList<String>();

    	// Compute the architecture revision machine name directory
    	String archRev = bsp.getCpuInfo().getArchRevMachineName();
    	// With machine name "m" and revision "r2" the directory is "mr2/". With no revision it is
    	// "m/".
    	String archDir = bsp.getCpuArchitecture().getMachineName() + (archRev == null ? "" : archRev) + "/";

    	// Use the default public_header.mk, public_arch.mk, public_body.mk files
    	fragments.add(PUBLIC_HEADER_MK);
    	fragments.add(archDir + PUBLIC_ARCH_MK);
    	fragments.add(PUBLIC_BODY_MK);

    	return fragments;
    }
    
    
    /**
     * Checks whether a relink of the application is required because certain
     * values changed in the BSP's public.mk.
     * 
     * NOTE: Modifiable settings must be added to whitelist below
     * @param generateDirectory
     * @param generatedSectionStr
     * @throws IOException  
     */
    private boolean isForceRelinkRequired(String generateDirectory, String generatedSectionStr) throws IOException {
        // Returns true at the first listed variable whose value differs. It returns false when no
        // public.mk exists yet or either managed section is null. BIG_ENDIAN is also in the
        // rebuild list, so a change to it triggers both actions.
        File existingMakefile = new File(generateDirectory+"/"+filename);
        if(existingMakefile.exists()) {
            String existingSectionStr = extractManagedSection(existingMakefile);
            if(existingSectionStr != null && generatedSectionStr != null) {

                if(isValueChanged("JDI_FILE", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("CPU_NAME", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("ELF_PATCH_FLAG", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("BIG_ENDIAN", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("SOPC_SYSID_FLAG", existingSectionStr, generatedSectionStr))
                    return true;

            }

        }
        return false;

    }

    /**
     * Checks whether a rebuild of the whole application is required because
     * certain values changed in the BSP's public.mk.
     * 
     * NOTE: Modifiable settings must be added to whitelist below
     * @param generateDirectory
     * @param generatedSectionStr
     * @throws IOException  
     */
	private boolean isForceRebuildAllRequired(String generateDirectory, String generatedSectionStr) throws IOException {
		// Same comparison as the relink check, with a wider set of variables. Only the names
		// listed here cause a full rebuild.
		File existingMakefile = new File(generateDirectory+"/"+filename);
        if(existingMakefile.exists()) {
            String existingSectionStr = extractManagedSection(existingMakefile);
            if(existingSectionStr != null && generatedSectionStr != null) {
                if(isValueChanged("ALT_CFLAGS" , existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("ALT_CPPFLAGS", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("ALT_CXXFLAGS", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("BIG_ENDIAN", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("ALT_LDFLAGS", existingSectionStr, generatedSectionStr))
                    return true;
                if(isValueChanged("ALT_ASFLAGS", existingSectionStr, generatedSectionStr))
                    return true;

            }
        }
        return false;
	}

    public void load(SettingsDocument.Settings settings) {
        // Nothing needs to be done
    }

    public void save(SettingsDocument.Settings settings) {
        // Nothing needs to be done
    }

    // ~ Methods from PropertyChangeListener
    // --------------------------------------------------------------------------------------

    /**
     * Invoked when a bound property is changed.
     * 
     * @param evt A PropertyChangeEvent object describing the event source and the
     *        property that has changed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // No updates necessary
    }

    /**
     * Returns a collection of filenames for files that are exported when the
     * exportPhase() method is called.
     * 
     * @return Collection of filenames as Strings
     */
    public Collection<String> getExportFiles() {
        // A sorted set holding the single output name.
        Set<String> exportedFiles = new TreeSet<String>();
        exportedFiles.add(OUTPUT_FILENAME);
        return (exportedFiles);
    }

    /**
     * Returns map of parameter group name to a list of parameters in that group.
     * 
     * @return A <code>Map</code> of parameter group name to list of parameters. If there are no groups then return an empty map. Null not allowed.
     */
    public Map<String, List<IParameterDescriptor>> getParameterGroups() {
        // Must never return null; an empty map means no groups.
        return Collections.emptyMap();
    }

    /**
     * Checks if the parameters for eventual export are correct and can be
     * processed.
     * 
     * @param messageLogger The message logger to which messages are added.
     * @return always <code>true</code>.
     */
    public boolean validate(IMessageLogger messageLogger) {
        boolean isValid = true;
        return true;
    }

}
