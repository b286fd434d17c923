/*
 * Saves, restores, resets and validates the flash tool's singleton models through a PersistModels
 * key-value map. saveMap stamps VERSION and BUILD and then has every model write itself,
 * memory-files models included. loadMap rejects a map without VERSION, resets the models, compares
 * versions, and then has four models read the map. Memory-files models are left to loadAddedFiles.
 */
package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.MemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.internal.ProgrammerModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.bean.IPersistModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.version.AlteraVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ModelUtilities {

    /**
     * Returns false and leaves the models untouched when VERSION is absent. Otherwise it returns
     * true, even if checkVersion only warned.
     */
    public static boolean loadMap(PersistModels storeMap) {

        // mappings don't have version, so something is wrong.
        if (storeMap.getMap().get("VERSION") == null) { //$NON-NLS-1$
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Loaded file does not specify valid version."); //$NON-NLS-1$
            return false;
        }
        // Reset runs before checkVersion because it clears the status and console. The reverse
        // order would erase the version messages.
        resetModels();

        /*
         * Compares the version in the loaded file with the current version
         */
        checkVersion(storeMap);

        // Load order is system, flash settings, programmer, then system-console connection.
        List<IPersistModel> persistModels = new ArrayList<IPersistModel>();
        persistModels.add(SopcSystemModel.getInstance());
        persistModels.add(FlashSettingsModel.getInstance());
        persistModels.add(ProgrammerModel.getInstance());
        persistModels.add(SystemConsoleConnectionModel.getInstance());
        for (IPersistModel persistModel : persistModels) {
            persistModel.loadMap(storeMap);
        }

        return true;
    }

    /**
     * Memory-files instances read the map here rather than in loadMap, which only resets them.
     */
    public static void loadAddedFiles(PersistModels storeMap) {
        List<IMemoryFilesModel> loadedMemoryFilesModels = MemoryFilesModel
                .getInstances();
        for (IMemoryFilesModel loadedModel : loadedMemoryFilesModels) {
            loadedModel.loadMap(storeMap);
        }
    }

    /************************************************************
     * Function: checkVersion Description: Compares the version string in
     * storeMap with the current version and logs the result
     ***********************************************************/
    private static void checkVersion(PersistModels storeMap) {
        // Zero defaults keep a parse failure comparable. If the current version fails to parse,
        // the file version is never read and both stay 0, which gives the FINE message. If only
        // the file version fails, 0 is lower, so the older-version warning follows the parse
        // warning.
        float currentVersion = 0;
        float fileVersion = 0;
        try {
            currentVersion = Float.valueOf(AlteraVersion.VERSION.toString());
            fileVersion = Float.valueOf((String) storeMap.getMap().get(
                    "VERSION")); //$NON-NLS-1$
        } catch (NumberFormatException e) {
            /**
             * A version specifier could not be parsed, so warn the user
             * about it.
             */
            LoggingModelUtils.logStatus(Level.WARNING, e.getMessage());
        }
        // Floats compare numerically. For example, file 12.1 against current 13.0 gives the
        // older-version warning, and "13" counts as equal to "13.0".
        if (fileVersion < currentVersion)
            LoggingModelUtils
                    .logStatus(
                            Level.WARNING,
                            "Loaded file was created with older version of tool: " //$NON-NLS-1$
                                    + Float.toString(fileVersion)
                                    + " of current tool: " //$NON-NLS-1$
                                    + Float.toString(currentVersion));
        else if (fileVersion > currentVersion)
            LoggingModelUtils
                    .logStatus(
                            Level.WARNING,
                            "Loaded file was created with newer version of tool: " //$NON-NLS-1$
                                    + Float.toString(fileVersion)
                                    + " of current tool: " //$NON-NLS-1$
                                    + Float.toString(currentVersion));
        else
            LoggingModelUtils
                    .logStatus(
                            Level.FINE,
                            "Loaded file was created with tool version: " //$NON-NLS-1$
                                    + Float.toString(currentVersion));
    }

    public static void saveMap(PersistModels storeMap) {
        // VERSION is the key that loadMap requires and that checkVersion compares.
        storeMap.put("VERSION", AlteraVersion.VERSION //$NON-NLS-1$
                .toString());
        storeMap.put("BUILD", AlteraVersion.BUILD_NUMBER //$NON-NLS-1$
                .toString());

        List<IPersistModel> persistModels = new ArrayList<IPersistModel>();
        persistModels.add(SopcSystemModel.getInstance());
        persistModels.add(FlashSettingsModel.getInstance());
        persistModels.add(ProgrammerModel.getInstance());
        persistModels.add(SystemConsoleConnectionModel.getInstance());
        // Unlike loadMap, saving handles every memory-files instance in the same pass.
        for (IMemoryFilesModel model : MemoryFilesModel.getInstances()) {
            persistModels.add(model);
        }

        for (IPersistModel persistModel : persistModels) {
            persistModel.saveMap(storeMap);
        }
    }

    public static void resetModels() {
        // The current level is saved so logging can be restored to it after being disabled for the
        // resets and after status and console are cleared.
        final Level lastLevel = StatusModel.getInstance().getLevel();
        LoggingModelUtils.disableStatus();
        // The system model is reset only if isInstance reports one.
        if (SopcSystemModel.isInstance())
            SopcSystemModel.getInstance().reset();
        FlashSettingsModel.getInstance().reset();
        ProgrammerModel.getInstance().reset();
        MemoryFilesModel.resetAll();
        LoggingModelUtils.clearStatusAndConsole();
        LoggingModelUtils.enableStatus(lastLevel);
    }

    /*
     * Make sure all the existing models are validated
     */
    public static boolean validateModels() {
        boolean valid = true;
        final IFlashSettingsModel flashSettingsModel = FlashSettingsModel
                .getInstance();
        // Clearing first leaves only this pass's messages in the status log.
        StatusModel.getInstance().clear();
        // &= never short-circuits, so every validator runs and logs its messages even after an
        // earlier one fails.
        if(SopcSystemModel.isInstance())
            valid &= SopcSystemModel.getInstance().validate();
        valid &= flashSettingsModel.validate();
        // A null flag counts as false. Only TRUE adds the programmer, system-console connection
        // and connection checks.
        final Boolean bProgramFlash = flashSettingsModel.getProgramFlash();
        if (bProgramFlash != null && bProgramFlash) {
            valid &= ProgrammerModel.getInstance().validate();
            valid &= SystemConsoleConnectionModel.validateInstance();
            valid &= ConnectionModel.getInstance().validate();
        }

        final List<IMemoryFilesModel> models = MemoryFilesModel.getInstances();
        // The loop runs over a copy, so it isn't disturbed if the instance list changes during
        // validation.
        final List<IMemoryFilesModel> models2 = new ArrayList<IMemoryFilesModel>();
        models2.addAll(models);
        for (IMemoryFilesModel model : models2) {
            valid &= model.validate();
        }

        return valid;
    }
}
