package com.torrazo.embeddedsw.bsp.schema;

/**
 * Holds lazily resolved Class references for the SettingsDocument schema types.
 */
class SettingsDocumentClosure {
    static Class settingsDocumentClass;
    static Class settingsClass;
    static Class settingClass;
    static Class linkerRegionClass;
    static Class memoryMapClass;
    static Class memoryDeviceClass;
    static Class linkerSectionClass;
    static Class altSysInitInstanceEnableClass;
    static Class driverPackageInfoClass;
    static Class softwarePackageInfoClass;
    static Class ignoredFileInfoClass;

    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need not handle a checked exception. The
            // ClassNotFoundException stays attached as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
