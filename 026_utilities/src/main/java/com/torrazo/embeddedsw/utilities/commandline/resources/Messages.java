package com.torrazo.embeddedsw.utilities.commandline.resources;

import com.torrazo.utilities.StringResource;

/**
 * These messages are mapped with %entry% entries.
 * <p>
 * The following scheme is used:
 * <b>com.torrazo.embeddedsw.utilities.commandline.resources.Messages_[Language Code].properties</b>:
 * <br>
 * For English:
 * <p> PACKAGE_NAME=Package Name
 */
public enum Messages {
    // keys in 'Messages_{Language Code}.properties'
    INVALID_OPTION,
    MISSING_OPTION,
    PARSING_FAILED,
    MISSING_ARGUMENT,
    NO_SOPC_KIT_NIOS2,
    NO_QUARTUS_ROOTDIR,

    COMMANDLINE,
    INVALID_OPTION_ARGS,
    SOLO_OPTION_ONLY,
    INVALID_COMMAND,
    NOT_SUPPORTED_OPTION,
    OPTION_NOT_IMPLEMENTED,
    TAF_COMMAND_NOT_FOUND,
    TAF_OPTION_NUMBER_MISMATCH,
    TAF_OPTIONAL_OPTION_MISMATCH,
    TAF_OPTION_NOT_FOUND,
    EXCLUSIVE_OPTIONS_ONLY,
    APP_STATE_INVALID;

    @Override
    public String toString() {
        // The constant itself is the lookup key passed to StringResource, so renaming a constant
        // also needs the matching properties key renamed.
        return StringResource.getResourceString(this);
    }
}
