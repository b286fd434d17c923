package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.makefile.MakefileGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.IPersist;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;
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
 * Generate the BSP Makefile built from the private.mk fragment.
 */
public abstract class AbstractPrivateMakefileGenerator extends MakefileGenerator implements IPersist,
                                                                            IParameterGroups  {

    private static final String OUTPUT_FILENAME      = "Makefile";
    private static final String PRIVATE_MK          = "private.mk";

    protected PrivateMakefileDataSet dataSet;

    protected IPrivateMakefileImporter importer;

    protected IPrivateMakefileExporter exporter;

    protected File makefile;

    /**
     * Initializes context.
     */
    public AbstractPrivateMakefileGenerator() {
        // init() is overridable and runs from this constructor. A subclass override therefore
        // executes before the subclass's own field initializers.
        this.init();
    }

    /** <memberof>Operations</memberof>
     * <pre><b>Definition: </b>
     * Perform generator specific initialization such as allocation of objects
     * and/or resources and set initial states.
     * </pre>
     * <pre><b>Constraints: </b>
     * none
     * </pre>
     * @see com.torrazo.embeddedsw.bsp.generator.makefile.MakefileGenerator#init()
     *
     */
    public void init() {

        super.init();
        // This is set after super.init(), so it replaces whatever filename the base class
        // assigned.
        this.filename = AbstractPrivateMakefileGenerator.OUTPUT_FILENAME;
    }

    /**
     * <memberof>Operations</memberof>
     * <pre><b>Definition: </b>
     * Import inputs from the BSP model into the next gen, output data set
     * </pre>
     * <pre><b>Constraints: </b>
     * none
     * </pre>
     *
     */
    public void importPhase() {

        // A new data set is created on every call. exportPhase writes into this.dataSet, so
        // importPhase must run first.
        this.dataSet = new PrivateMakefileDataSet();
        if(this.importer != null)
        {
            this.importer.importModel(dataSet);
        }
    }

    /**
     * <memberof>Operations</memberof>
     * <pre><b>Definition: </b>
     * Export the output data set to the Makefile.
     * </pre>
     * <pre><b>Constraints: </b>
     * none
     * </pre>
     *
     */
    public void exportPhase(String generateDirectory) throws IOException {

        /***
         * Copy the supplied and user maintained makefile.
         */
        this.makefile = GeneratorUtils.createStaticFile(this.filename,
                                                          "resources/",
                                                          this.getStaticMakefileFragments(),
                                                          MakefileGenerator.class);
        //
        // Inject sopc dependency.
        //
        String relativeSopcDesignPath =
            PathUtils.convertToRelativePath(this.bsp.getSopcDesignPath(), generateDirectory,
                                            false);
        // A null relative path leaves the SOPC filename unset, and the exporter then omits the
        // SOPC_FILE line. The exporter reads the data set it was constructed with, so this value
        // reaches the output only if that is this same instance.
        if (relativeSopcDesignPath != null) {
            relativeSopcDesignPath = relativeSopcDesignPath.replace(File.separatorChar, '/');
            this.dataSet.setBspSopcFilename(relativeSopcDesignPath);
        }

        // updating force_rebuild
        if (this.isForceRebuildRequired(generateDirectory)) {
            // The rebuild marker is updated before the new contents are written.
            // isForceRebuildRequired can therefore still compare against the existing files.
            GeneratorUtils.forceRebuild(generateDirectory);
        }
        // The empty default keeps the length check below valid when no exporter is set.
        String makefileGeneratedContents = "";
        if(this.exporter != null)
        {
            makefileGeneratedContents = this.exporter.export(generateDirectory);
        }
        // Empty output is only logged. The makefile is still updated unless it is ignored.
        if (makefile != null && (makefileGeneratedContents.length() == 0)) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.IS_EMPTY, new Object[]{makefile});
        }
        
        // An ignored Makefile is never written, even when new contents were exported.
        if (isIgnoredFile(AbstractPrivateMakefileGenerator.OUTPUT_FILENAME))
        {
            // file has been ignored
            LoggingModelUtils.logStatus(Level.FINE, Messages.IGNORED_GENERATE_FILE,
                                        new Object[]{getName(), AbstractPrivateMakefileGenerator.OUTPUT_FILENAME});
        }
        else if (makefile != null) {
            updateMakefile(makefileGeneratedContents, makefile, AltFile.localSlash(generateDirectory));
        }
    }

    protected List<String> getStaticMakefileFragments() {

        List<String> fragments = new ArrayList<String>();

        // Subclasses may override this to add fragments. The list order is the order passed to
        // createStaticFile.
        fragments.add(AbstractPrivateMakefileGenerator.PRIVATE_MK);

        return fragments;
    }

    /* *****************************************************************************
     * IPersist methods.
     * NOT IMPLEMENTED
     ******************************************************************************/
    public void load(SettingsDocument.Settings settings)
    {
        // intentionally left blank
    }

    public void save(SettingsDocument.Settings settings)
    {
        // intentionally left blank
    }

    /* *****************************************************************************
     * PropertyChange methods
     * NOT IMPLEMENTED
     ******************************************************************************/
    public void propertyChange(PropertyChangeEvent evt)
    {
        // intentionally left blank
    }

    /** <memberof>Operations</memberof>
     * <pre><b>Definition: </b>
     *  Return a collection of file names that are intended to be exported.
     *  By definition `exported' means the file has just been strongly regenerated by the BSP
     *  architecture.
     * </pre>
     * <pre><b>Constraints: </b>
     *  None.
     * </pre>
     */
    public Collection<String> getExportFiles() {

        // A TreeSet keeps the exported names sorted and free of duplicates.
        Set<String>    exportedFiles = new TreeSet<String>();

        exportedFiles.add(AbstractPrivateMakefileGenerator.OUTPUT_FILENAME);

        return exportedFiles;
    }

    /**
     * Call to this method returns emptyMap instead of null.
     *
     * @return Map<String, List<IParameterDescriptor>>
     */
    public Map<String, List<IParameterDescriptor>> getParameterGroups()
    {
        // An immutable empty map, never null.
        return Collections.emptyMap();
    }

    /**
     * <p>
     * Abstract method deciding whether a new build must be forced.
     * </p>
     *
     * @param generateDirectory The BSP generation directory.
     *
     * @return True is a new build is required, false if not.
     */
    protected abstract Boolean isForceRebuildRequired( final String generateDirectory)
        throws IOException;

    /**
     * <p>
     * Method for checking whether the new value of a setting exists and the existing file's version
     * is different.
     * </p>
     *
     * @param existingMakefile The file potentially being overwritten.
     * @param setting The New setting.
     *
     * @return True if the existing setting differs from the existing file version.
     */
    protected Boolean isSettingValueChanged( final File existingMakefile,
                                             final SettingsDocument.Settings.Setting setting) throws IOException {

        // A null setting always counts as unchanged.
        if (setting != null) {
            final String currentValue = SettingUtils.getSettingValueString(setting);
            final String fileValue =
                MakefileUtils.extractKeyValue(existingMakefile, setting.getIdentifier());

            // A null file value also counts as unchanged. Example: the file holds "0" and the
            // setting is "1", so this returns true. Values are compared as strings, so "1" and
            // "01" differ.
            if ((fileValue != null) && !fileValue.equals(currentValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * <memberof>Operations</memberof>
     * <pre><b>Definition: </b>
     *  No validation is performed; always succeeds.
     * </pre>
     * <pre><b>Constraints: </b>
     *  non
     * </pre>
     *
     */
    @Override
    public boolean validate(IMessageLogger logger)
    {
        return true;
    }
}
