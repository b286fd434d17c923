package com.torrazo.embeddedsw.flash.commandline.resources;

import com.torrazo.utilities.StringResource;

/**
 * This class is used to access the string resources for the error message that this command line application can
 * generate.
 */
public enum GenerateFlashFilesMessages {
	/**
	 * Constants select message resources. In GenerateFlashFilesCommand, only NO_SPACES is
	 * referenced.
	 */
	INVALID_OPTION,
	MISSING_OPTION,
	PARSING_FAILED,
	INVALID_APP_LOCATION,
	INVALID_SOURCE_DIR,
	INVALID_LIB_LOCATION,
	LIB_GENERATING_MAKEFILE,
	LIB_GENERATED_MAKEFILE,
	GENERATING_FLASH_FILES,
	GENERATED_FLASH_FILES,
	INVALID_APP_SEARCH_DIRECTORY,
	MAKEFILE_BSP_PATH_NOT_FOUND,
	MAKEFILE_LIB_PATH_NOT_FOUND,
	NO_SOURCE_FILES_FOUND,
	NAME_SET,
	WRITE_MAKEFILE_TO_DIR,
	LIBRARY,
	APPLICATION,
	C2H_ENABLED,
	MISSING_ARGUMENT,
	NO_SOPC_KIT_NIOS2,
	NO_SPACES,
	NO_QUARTUS_ROOTDIR,
	NO_ARGS_ENTERED,
	SRC_DIR_VAR_ADDED,
	SRC_FILE_ADDED,
	ABSOLUTE_PATH_ON_WINDOWS,
	UPDATE_MAKEFILE_LIST_FILES_OPTION_MUST_BE_UNIQUE,
	UPDATE_MAKEFILE_NO_MAKEFILE,
	UPDATE_MAKEFILE_NO_APP_DIR,
	UPDATE_MAKEFILE_NO_ACTIONS_SPECIFIED,
	UPDATE_MAKEFILE_COULD_NOT_INSTANTIATE,
	NO_SRC_WITH_SRC;

	/**
	 * Accesses the related string resource
	 * 
	 * @return the internationalized string stored in the resource file.
	 */
	@Override
	public String toString() {
		// Returns the localized message text rather than the constant name, so callers that need
		// the identifier must use name().
		return StringResource.getResourceString(this);
	}
}
