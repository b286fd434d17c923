/*
 * Saves, loads, resets and validates the flash tool's singleton models as one unit. Saving writes
 * VERSION and BUILD into the store, then every model including all memory-files models. Loading
 * requires a VERSION entry, resets everything, logs how the stored version compares, then loads
 * the four singletons; memory-files models load through the separate loadAddedFiles call.
 * Validation clears the status log first.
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

	public static boolean loadMap(PersistModels storeMap) {
		// Without a VERSION entry nothing is reset or loaded and false is returned, so the current
		// models keep their values.
		if (storeMap.getMap().get("VERSION") == null) {
			LoggingModelUtils.logStatus(Level.SEVERE,
					"Loaded file does not specify valid version.");
			return false;
		}
		// Models are reset before loading, so values the store lacks are not carried over from the
		// models' earlier state.
		resetModels();

		checkVersion(storeMap);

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
	 * Loads only the memory-files models already listed by MemoryFilesModel.getInstances(); this
	 * method creates none.
	 */
	public static void loadAddedFiles(PersistModels storeMap) {
		List<IMemoryFilesModel> loadedMemoryFilesModels = MemoryFilesModel
				.getInstances();
		for (IMemoryFilesModel loadedModel : loadedMemoryFilesModels) {
			loadedModel.loadMap(storeMap);
		}
	}

	private static void checkVersion(PersistModels storeMap) {
		float flashVer = 0;
		float storeMapVer = 0;
		// If the tool version fails to parse, both values stay 0 and the equal branch logs version
		// 0.0. If only the stored value fails, its 0 is older than any positive tool version.
		try {
			flashVer = Float.valueOf(AlteraVersion.VERSION.toString());
			storeMapVer = Float
					.valueOf((String) storeMap.getMap().get("VERSION"));
		} catch (NumberFormatException e) {
			LoggingModelUtils.logStatus(Level.WARNING, e.getMessage());
		}
		// The comparison is numeric: a stored "13.10" equals a tool "13.1", while a stored 13.1
		// against a tool 14.0 logs the older-version warning.
		if (storeMapVer < flashVer) {
			LoggingModelUtils.logStatus(Level.WARNING,
					"Loaded file was created with older version of tool: "
							+ Float.toString(storeMapVer)
							+ " of current tool: " + Float.toString(flashVer));
		} else if (storeMapVer > flashVer) {
			LoggingModelUtils.logStatus(Level.WARNING,
					"Loaded file was created with newer version of tool: "
							+ Float.toString(storeMapVer)
							+ " of current tool: " + Float.toString(flashVer));
		} else {
			LoggingModelUtils.logStatus(Level.FINE,
					"Loaded file was created with tool version: "
							+ Float.toString(flashVer));
		}

	}

	public static void saveMap(PersistModels storeMap) {

		storeMap.put("VERSION", AlteraVersion.VERSION.toString());
		storeMap.put("BUILD", AlteraVersion.BUILD_NUMBER.toString());
		List<IPersistModel> persistModels = new ArrayList<IPersistModel>();

		persistModels.add(SopcSystemModel.getInstance());
		persistModels.add(FlashSettingsModel.getInstance());
		persistModels.add(ProgrammerModel.getInstance());
		persistModels.add(SystemConsoleConnectionModel.getInstance());

		for (IMemoryFilesModel model : MemoryFilesModel.getInstances()) {

			persistModels.add(model);
		}

		for (IPersistModel persistModel : persistModels) {
			persistModel.saveMap(storeMap);
		}
	}

	public static void resetModels() {
		Level lastLevel = StatusModel.getInstance().getLevel();
		// Status logging is turned off while the models reset, then turned back on at the level
		// that was in force before.
		LoggingModelUtils.disableStatus();

		// This reset is guarded by isInstance(), unlike the two models below, which are reset
		// through getInstance() without a check.
		if (SopcSystemModel.isInstance())
			SopcSystemModel.getInstance().reset();
		FlashSettingsModel.getInstance().reset();
		ProgrammerModel.getInstance().reset();

		MemoryFilesModel.resetAll();
		LoggingModelUtils.clearStatusAndConsole();
		LoggingModelUtils.enableStatus(lastLevel);
	}

	public static boolean validateModels() {

		boolean valid = true;
		IFlashSettingsModel flashSettingsModel = FlashSettingsModel
				.getInstance();

		StatusModel.getInstance().clear();

		// &= always evaluates its right side, so every validate() runs even after a failure, and
		// each one can log its own problems.
		if (SopcSystemModel.isInstance())
			valid &= SopcSystemModel.getInstance().validate();
		valid &= flashSettingsModel.validate();
		Boolean bProgramFlash = flashSettingsModel.getProgramFlash();
		// A null programFlash counts as false and skips the programmer and connection checks.
		if (bProgramFlash != null && bProgramFlash) {
			valid &= ProgrammerModel.getInstance().validate();
			valid &= SystemConsoleConnectionModel.validateInstance();
			valid &= ConnectionModel.getInstance().validate();
		}
		List<IMemoryFilesModel> models = MemoryFilesModel.getInstances();

		// validate against a copy of the instance list
		List<IMemoryFilesModel> models2 = new ArrayList<IMemoryFilesModel>();
		models2.addAll(models);
		for (IMemoryFilesModel model : models2) {

			valid &= model.validate();
		}

		return valid;

	}

}
