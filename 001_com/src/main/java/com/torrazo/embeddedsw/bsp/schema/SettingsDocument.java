/*
 * Provides a typed Apache XMLBeans view of a settings XML document. The root holds one Settings
 * element, which has eleven string properties and accessors for one child of each of nine record
 * kinds. Each interface fixes its schema type in a static type field, resolved from one named type
 * system. Each Factory creates or parses objects through the context type loader, passing that
 * type. Callers usually start at SettingsDocument.Factory.parse or newInstance, move down with get
 * or addNew, and change values with set or with the x-prefixed pair that works on XmlString or
 * XmlBoolean nodes.
 */
package com.torrazo.embeddedsw.bsp.schema;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Root document view. Its only content accessors are for the Settings element, so a document made
 * by Factory.newInstance has no Settings element until addNewSettings or setSettings is called.
 */
public interface SettingsDocument extends XmlObject {
    /**
     * Resolved once, when the interface is initialized. The type system is looked up by name
     * through this interface's own class loader, and the handle picks the document type out of it.
     * Every Factory method below passes this value, so creation and parsing both produce this
     * schema type.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(SettingsDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("settings3b8cdoctype");

    /**
     * Returns the Settings child as a view into the same XML store, so edits made through it
     * change this document. XMLBeans returns null here when the element is absent, for example
     * right after newInstance.
     */
    Settings getSettings();

    /**
     * Installs a Settings object that was built elsewhere, for example with
     * Settings.Factory.newInstance. addNewSettings instead creates an empty element in place and
     * returns it for filling in.
     */
    void setSettings(Settings settings);

    Settings addNewSettings();

    /**
     * Body of the document. It has eleven string properties, each with a get, xget, set and xset
     * method. It also has accessors for nine child record types declared below, each with get, set
     * and addNew.
     */
    public interface Settings extends XmlObject {

        /**
         * Comes from the same named type system as SettingsDocument.type, with a different handle.
         * Settings.Factory uses this value to create a Settings element that stands on its own.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(Settings.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("settings236belemtype");

        /**
         * The plain getter returns the text as a Java String. xgetBspType returns the XmlString
         * node, which keeps its schema typing and can be validated or written back with
         * xsetBspType. The same four-method pattern repeats for each string property in this file.
         */
        String getBspType();

        XmlString xgetBspType();

        void setBspType(String value);

        void xsetBspType(XmlString value);

        String getBspVersion();

        XmlString xgetBspVersion();

        void setBspVersion(String value);

        void xsetBspVersion(XmlString value);

        /**
         * Both timestamps are kept as plain strings. The interface neither parses nor checks a
         * date or number format, so keeping this value in step with the Unix timestamp is up to
         * the callers.
         */
        String getBspGeneratedTimeStamp();

        XmlString xgetBspGeneratedTimeStamp();

        void setBspGeneratedTimeStamp(String value);

        void xsetBspGeneratedTimeStamp(XmlString value);

        String getBspGeneratedUnixTimeStamp();

        XmlString xgetBspGeneratedUnixTimeStamp();

        void setBspGeneratedUnixTimeStamp(String value);

        void xsetBspGeneratedUnixTimeStamp(XmlString value);

        String getBspGeneratedLocation();

        XmlString xgetBspGeneratedLocation();

        void setBspGeneratedLocation(String value);

        void xsetBspGeneratedLocation(XmlString value);

        /**
         * BspSettingsFile, SopcDesignFile, HpsSettingsPath and JdiFile are stored as text only.
         * Nothing here resolves, normalizes or checks these paths against the file system.
         */
        String getBspSettingsFile();

        XmlString xgetBspSettingsFile();

        void setBspSettingsFile(String value);

        void xsetBspSettingsFile(XmlString value);

        String getSopcDesignFile();

        XmlString xgetSopcDesignFile();

        void setSopcDesignFile(String value);

        void xsetSopcDesignFile(XmlString value);

        String getHpsSettingsPath();

        XmlString xgetHpsSettingsPath();

        void setHpsSettingsPath(String value);

        void xsetHpsSettingsPath(XmlString value);

        String getJdiFile();

        XmlString xgetJdiFile();

        void setJdiFile(String value);

        void xsetJdiFile(XmlString value);

        String getCpu();

        XmlString xgetCpu();

        void setCpu(String value);

        void xsetCpu(XmlString value);

        /**
         * SchemaVersion is a string like the other properties, so comparing versions needs parsing
         * by the caller.
         */
        String getSchemaVersion();

        XmlString xgetSchemaVersion();

        void setSchemaVersion(String value);

        void xsetSchemaVersion(XmlString value);

        /**
         * Each child accessor handles a single element. get returns it, set installs one that was
         * built elsewhere, and addNew creates a fresh empty element and returns it for filling in.
         * The same trio repeats for each record type below.
         */
        Setting getSetting();

        void setSetting(Setting value);

        Setting addNewSetting();

        LinkerRegion getLinkerRegion();

        void setLinkerRegion(LinkerRegion value);

        LinkerRegion addNewLinkerRegion();

        MemoryMap getMemoryMap();

        void setMemoryMap(MemoryMap value);

        MemoryMap addNewMemoryMap();

        MemoryDevice getMemoryDevice();

        void setMemoryDevice(MemoryDevice value);

        MemoryDevice addNewMemoryDevice();

        LinkerSection getLinkerSection();

        void setLinkerSection(LinkerSection value);

        LinkerSection addNewLinkerSection();

        /**
         * The child record's Enabled flag is a boolean, not a string; see AltSysInitInstanceEnable
         * for how to tell an absent flag from false.
         */
        AltSysInitInstanceEnable getAltSysInitInstanceEnable();

        void setAltSysInitInstanceEnable(AltSysInitInstanceEnable value);

        AltSysInitInstanceEnable addNewAltSysInitInstanceEnable();

        DriverPackageInfo getDriverPackageInfo();

        void setDriverPackageInfo(DriverPackageInfo value);

        DriverPackageInfo addNewDriverPackageInfo();

        SoftwarePackageInfo getSoftwarePackageInfo();

        void setSoftwarePackageInfo(SoftwarePackageInfo value);

        SoftwarePackageInfo addNewSoftwarePackageInfo();

        IgnoredFileInfo getIgnoredFileInfo();

        void setIgnoredFileInfo(IgnoredFileInfo value);

        IgnoredFileInfo addNewIgnoredFileInfo();

        /**
         * One setting record with ten properties. Nine are strings. Enabled is the only one typed
         * as boolean, through the XmlBoolean node.
         */
        public interface Setting extends XmlObject {

            /**
             * Resolved from the same named type system, with this record's own handle.
             * Setting.Factory passes it to create detached instances.
             */
            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(Setting.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("setting413felemtype");

            String getSettingName();

            XmlString xgetSettingName();

            void setSettingName(String value);

            void xsetSettingName(XmlString value);

            String getIdentifier();

            XmlString xgetIdentifier();

            void setIdentifier(String value);

            void xsetIdentifier(XmlString value);

            String getType();

            XmlString xgetType();

            void setType(String value);

            void xsetType(XmlString value);

            /**
             * Value and DefaultValue are separate strings. Nothing in this interface falls back
             * from one to the other when Value is missing.
             */
            String getValue();

            XmlString xgetValue();

            void setValue(String value);

            void xsetValue(XmlString value);

            String getDefaultValue();

            XmlString xgetDefaultValue();

            void setDefaultValue(String value);

            void xsetDefaultValue(XmlString value);

            String getDestinationFile();

            XmlString xgetDestinationFile();

            void setDestinationFile(String value);

            void xsetDestinationFile(XmlString value);

            String getDescription();

            XmlString xgetDescription();

            void setDescription(String value);

            void xsetDescription(XmlString value);

            String getRestrictions();

            XmlString xgetRestrictions();

            void setRestrictions(String value);

            void xsetRestrictions(XmlString value);

            /**
             * getEnabled returns a primitive, so it cannot report that the value is absent.
             * xgetEnabled returns the XmlBoolean node, which XMLBeans returns as null when
             * missing, so a caller can tell an absent flag from false.
             */
            boolean getEnabled();

            XmlBoolean xgetEnabled();

            void setEnabled(boolean value);

            void xsetEnabled(XmlBoolean value);

            String getGroup();

            XmlString xgetGroup();

            void setGroup(String value);

            void xsetGroup(XmlString value);

            /**
             * Creates Setting objects that are not inside any Settings element;
             * Settings.setSetting installs one. The private constructor keeps this class a holder
             * of static methods only.
             */
            public static final class Factory {
                /**
                 * The loader comes from the current thread's context class loader, not from the
                 * class loader used to resolve Setting.type. Both must be able to see the type
                 * system for creation to succeed.
                 */
                public static Setting newInstance() {
                    return (Setting) XmlBeans.getContextTypeLoader().newInstance(Setting.type, null);
                }

                /**
                 * The overload without options passes null, which means library defaults. This
                 * overload lets the caller pass XmlOptions for the new instance.
                 */
                public static Setting newInstance(XmlOptions options) {
                    return (Setting) XmlBeans.getContextTypeLoader().newInstance(Setting.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Offset, Size, BaseAddress and AddressRange are all text, so whatever number format the
         * source uses is kept as written. Any arithmetic, such as adding Size to BaseAddress,
         * needs parsing by the caller.
         */
        public interface LinkerRegion extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(LinkerRegion.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("linkerregion7364elemtype");

            String getRegionName();

            XmlString xgetRegionName();

            void setRegionName(String value);

            void xsetRegionName(XmlString value);

            String getMemoryName();

            XmlString xgetMemoryName();

            void setMemoryName(String value);

            void xsetMemoryName(XmlString value);

            String getOffset();

            XmlString xgetOffset();

            void setOffset(String value);

            void xsetOffset(XmlString value);

            String getSize();

            XmlString xgetSize();

            void setSize(String value);

            void xsetSize(XmlString value);

            String getBaseAddress();

            XmlString xgetBaseAddress();

            void setBaseAddress(String value);

            void xsetBaseAddress(XmlString value);

            String getAddressRange();

            XmlString xgetAddressRange();

            void setAddressRange(String value);

            void xsetAddressRange(XmlString value);

            public static final class Factory {
                public static LinkerRegion newInstance() {
                    return (LinkerRegion) XmlBeans.getContextTypeLoader().newInstance(LinkerRegion.type, null);
                }

                public static LinkerRegion newInstance(XmlOptions options) {
                    return (LinkerRegion) XmlBeans.getContextTypeLoader().newInstance(LinkerRegion.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Memory map entry with four string properties. AddressRange and AddressSpan are stored
         * independently, and nothing here checks that one agrees with the other.
         */
        public interface MemoryMap extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(MemoryMap.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("memorymap3114elemtype");

            String getSlaveDescriptor();

            XmlString xgetSlaveDescriptor();

            void setSlaveDescriptor(String value);

            void xsetSlaveDescriptor(XmlString value);

            String getAddressRange();

            XmlString xgetAddressRange();

            void setAddressRange(String value);

            void xsetAddressRange(XmlString value);

            String getAddressSpan();

            XmlString xgetAddressSpan();

            void setAddressSpan(String value);

            void xsetAddressSpan(XmlString value);

            String getAttributes();

            XmlString xgetAttributes();

            void setAttributes(String value);

            void xsetAttributes(XmlString value);

            public static final class Factory {
                public static MemoryMap newInstance() {
                    return (MemoryMap) XmlBeans.getContextTypeLoader().newInstance(MemoryMap.type, null);
                }

                public static MemoryMap newInstance(XmlOptions options) {
                    return (MemoryMap) XmlBeans.getContextTypeLoader().newInstance(MemoryMap.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Shares SlaveDescriptor and AddressSpan with MemoryMap but has BaseAddress in place of
         * AddressRange and Attributes. The two are separate schema types, so an object of one
         * cannot be passed where the other is expected.
         */
        public interface MemoryDevice extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(MemoryDevice.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("memorydevice8728elemtype");

            String getSlaveDescriptor();

            XmlString xgetSlaveDescriptor();

            void setSlaveDescriptor(String value);

            void xsetSlaveDescriptor(XmlString value);

            String getBaseAddress();

            XmlString xgetBaseAddress();

            void setBaseAddress(String value);

            void xsetBaseAddress(XmlString value);

            String getAddressSpan();

            XmlString xgetAddressSpan();

            void setAddressSpan(String value);

            void xsetAddressSpan(XmlString value);

            public static final class Factory {
                public static MemoryDevice newInstance() {
                    return (MemoryDevice) XmlBeans.getContextTypeLoader().newInstance(MemoryDevice.type, null);
                }

                public static MemoryDevice newInstance(XmlOptions options) {
                    return (MemoryDevice) XmlBeans.getContextTypeLoader().newInstance(MemoryDevice.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * RegionName here is plain text. This interface does not check that it matches the
         * RegionName of any LinkerRegion.
         */
        public interface LinkerSection extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(LinkerSection.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("linkersection1c11elemtype");

            String getSectionName();

            XmlString xgetSectionName();

            void setSectionName(String value);

            void xsetSectionName(XmlString value);

            String getRegionName();

            XmlString xgetRegionName();

            void setRegionName(String value);

            void xsetRegionName(XmlString value);

            public static final class Factory {
                public static LinkerSection newInstance() {
                    return (LinkerSection) XmlBeans.getContextTypeLoader().newInstance(LinkerSection.type, null);
                }

                public static LinkerSection newInstance(XmlOptions options) {
                    return (LinkerSection) XmlBeans.getContextTypeLoader().newInstance(LinkerSection.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Pairs a SlaveDesc string with an Enabled flag. As in Setting, use xgetEnabled to tell an
         * absent flag from false.
         */
        public interface AltSysInitInstanceEnable extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(AltSysInitInstanceEnable.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("altsysinitinstanceenable3a93elemtype");

            String getSlaveDesc();

            XmlString xgetSlaveDesc();

            void setSlaveDesc(String value);

            void xsetSlaveDesc(XmlString value);

            boolean getEnabled();

            XmlBoolean xgetEnabled();

            void setEnabled(boolean value);

            void xsetEnabled(XmlBoolean value);

            public static final class Factory {
                public static AltSysInitInstanceEnable newInstance() {
                    return (AltSysInitInstanceEnable) XmlBeans.getContextTypeLoader().newInstance(AltSysInitInstanceEnable.type, null);
                }

                public static AltSysInitInstanceEnable newInstance(XmlOptions options) {
                    return (AltSysInitInstanceEnable) XmlBeans.getContextTypeLoader().newInstance(AltSysInitInstanceEnable.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Has the same Name and Version pair as SoftwarePackageInfo, plus ModuleName. They are
         * still distinct schema types, so neither can stand in for the other.
         */
        public interface DriverPackageInfo extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(DriverPackageInfo.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("driverpackageinfo3b43elemtype");

            String getName();

            XmlString xgetName();

            void setName(String value);

            void xsetName(XmlString value);

            String getVersion();

            XmlString xgetVersion();

            void setVersion(String value);

            void xsetVersion(XmlString value);

            String getModuleName();

            XmlString xgetModuleName();

            void setModuleName(String value);

            void xsetModuleName(XmlString value);

            public static final class Factory {
                public static DriverPackageInfo newInstance() {
                    return (DriverPackageInfo) XmlBeans.getContextTypeLoader().newInstance(DriverPackageInfo.type, null);
                }

                public static DriverPackageInfo newInstance(XmlOptions options) {
                    return (DriverPackageInfo) XmlBeans.getContextTypeLoader().newInstance(DriverPackageInfo.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Name and Version only. Version is a string, so ordering or comparing versions is left to
         * callers.
         */
        public interface SoftwarePackageInfo extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(SoftwarePackageInfo.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("softwarepackageinfo7882elemtype");

            String getName();

            XmlString xgetName();

            void setName(String value);

            void xsetName(XmlString value);

            String getVersion();

            XmlString xgetVersion();

            void setVersion(String value);

            void xsetVersion(XmlString value);

            public static final class Factory {
                public static SoftwarePackageInfo newInstance() {
                    return (SoftwarePackageInfo) XmlBeans.getContextTypeLoader().newInstance(SoftwarePackageInfo.type, null);
                }

                public static SoftwarePackageInfo newInstance(XmlOptions options) {
                    return (SoftwarePackageInfo) XmlBeans.getContextTypeLoader().newInstance(SoftwarePackageInfo.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Pairs a ComponentName with a FileName, both plain strings with no path handling.
         */
        public interface IgnoredFileInfo extends XmlObject {

            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(IgnoredFileInfo.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A").resolveHandle("ignoredfileinfof0d3elemtype");

            String getComponentName();

            XmlString xgetComponentName();

            void setComponentName(String value);

            void xsetComponentName(XmlString value);

            String getFileName();

            XmlString xgetFileName();

            void setFileName(String value);

            void xsetFileName(XmlString value);

            public static final class Factory {
                public static IgnoredFileInfo newInstance() {
                    return (IgnoredFileInfo) XmlBeans.getContextTypeLoader().newInstance(IgnoredFileInfo.type, null);
                }

                public static IgnoredFileInfo newInstance(XmlOptions options) {
                    return (IgnoredFileInfo) XmlBeans.getContextTypeLoader().newInstance(IgnoredFileInfo.type, options);
                }

                private Factory() {
                }
            }
        }

        /**
         * Creates a detached Settings element. Attach it with SettingsDocument.setSettings, or
         * call SettingsDocument.addNewSettings to get one already inside a document.
         */
        public static final class Factory {
            public static Settings newInstance() {
                return (Settings) XmlBeans.getContextTypeLoader().newInstance(Settings.type, null);
            }

            public static Settings newInstance(XmlOptions options) {
                return (Settings) XmlBeans.getContextTypeLoader().newInstance(Settings.type, options);
            }

            private Factory() {
            }
        }
    }

    /**
     * Entry point for reading and creating whole documents. Every overload passes
     * SettingsDocument.type so that the loader yields this interface. The overloads without
     * options pass null, which means library defaults.
     */
    public static final class Factory {
        public static SettingsDocument newInstance() {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().newInstance(SettingsDocument.type, null);
        }

        public static SettingsDocument newInstance(XmlOptions options) {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().newInstance(SettingsDocument.type, options);
        }

        /**
         * Malformed input is reported as XmlException. The File, URL, InputStream and Reader
         * overloads can also throw IOException while reading the source.
         */
        public static SettingsDocument parse(String xmlAsString) throws XmlException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, SettingsDocument.type, options);
        }

        /**
         * Reads the named file through the library. The caller gets the same typed document as
         * from the string overload.
         */
        public static SettingsDocument parse(File file) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(file, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(file, SettingsDocument.type, options);
        }

        /**
         * The library fetches the URL itself, so network or access failures come back as
         * IOException.
         */
        public static SettingsDocument parse(URL u) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(u, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(u, SettingsDocument.type, options);
        }

        /**
         * These methods do not close the stream. The caller that opened it should close it after
         * parse returns or throws. The same holds for the Reader overloads.
         */
        public static SettingsDocument parse(InputStream is) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(is, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(is, SettingsDocument.type, options);
        }

        public static SettingsDocument parse(Reader r) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(r, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(r, SettingsDocument.type, options);
        }

        /**
         * Parses from a StAX reader. No IOException is declared here because the caller's reader
         * owns the source.
         */
        public static SettingsDocument parse(XMLStreamReader sr) throws XmlException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(sr, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(sr, SettingsDocument.type, options);
        }

        /**
         * Builds the typed document from a DOM node, with the same type and option handling as the
         * other overloads.
         */
        public static SettingsDocument parse(Node node) throws XmlException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(node, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(Node node, XmlOptions options) throws XmlException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(node, SettingsDocument.type, options);
        }

        /**
         * Overloads for the XMLBeans XMLInputStream type, which can also throw XMLStreamException
         * from the stream.
         */
        public static SettingsDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(xis, SettingsDocument.type, null);
        }

        public static SettingsDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (SettingsDocument) XmlBeans.getContextTypeLoader().parse(xis, SettingsDocument.type, options);
        }

        /**
         * Wraps an XMLInputStream so that its events are checked against SettingsDocument.type as
         * they are read, without building a document object. The overload below lets the caller
         * pass options.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, SettingsDocument.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, SettingsDocument.type, options);
        }

        /**
         * The private constructor keeps Factory a holder of static methods only.
         */
        private Factory() {
        }
    }
}
