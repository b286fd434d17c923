package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x;

/**
 *  A class containing some hardcoded strings for use in this package.
 *
 */

public class LightweightHalLinkerXConstants 
{
    
    /**
     * Hardcoded name for the allow code at reset setting.  
     */
    public static final String AllowCodeAtResetSetting = "lwhal.linker.allow_code_at_reset";
    /**
     * Hardcoded name for the enable alt_load setting.  
     */
    public static final String EnableAltLoadSetting = "lwhal.linker.enable_alt_load";
    /**
     * Hardcoded name for the alt_load copy rwdata setting.  
     */
    public static final String EnableAltLoadCopyRwDataSetting = "lwhal.linker.enable_alt_load_copy_rwdata";
    
}
