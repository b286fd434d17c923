/*
 * Binds an XML settings document to typed Java accessors over the XMLBeans store: the document
 * wraps one namespace-qualified Settings root, whose unqualified children are either text values
 * or complex elements handled by nested Impl classes. Every accessor locks the store monitor,
 * rejects a node detached from its document, then finds the first child with a fixed QName.
 * Getters return null, or false for booleans, when that child is missing; setters create it on
 * first use; addNew methods always append another. Plain get/set convert text or booleans, while
 * the x-prefixed pair passes the XmlString or XmlBoolean node itself.
 */
package com.torrazo.embeddedsw.bsp.schema.impl;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document.
 * At schema processing time, a globally-scoped element name
 * was found.
 * 
 * This is a complex type.
 */
public class SettingsDocumentImpl extends XmlComplexContentImpl implements SettingsDocument {
    /**
     * The XMLBeans type system passes in the schema type when it creates the document object; the
     * class has no instance fields, so everything it reports comes from the store reached through
     * get_store().
     */
    public SettingsDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Only this root name carries the schema namespace; every child name in the nested classes
     * uses the empty namespace, so a root written in another namespace or in none is not returned
     * by getSettings.
     */
    private static final QName SETTINGS$0 = new QName("http://www.torrazo.com/embeddedsw/bsp/schema", "Settings");

    /**
     * Gets the "Settings" element
     */
    public SettingsDocument.Settings getSettings() {
        // Every accessor in the file synchronizes on monitor(), the lock shared by the objects
        // over one store, so this read cannot interleave with a setter here running on another
        // thread against the same document.
        synchronized (monitor()) {
            // check_orphaned raises an exception when this object no longer belongs to a document,
            // so a reference kept after its node was removed fails here instead of reading stale
            // data.
            check_orphaned();
            SettingsDocument.Settings target = null;
            // Index 0 asks for the first Settings child; a well-formed document has a single root,
            // so there is no later candidate.
            target = (SettingsDocument.Settings) get_store().find_element_user(SETTINGS$0, 0);
            // A new, empty document has no root yet, so this returns null until setSettings or
            // addNewSettings creates one; callers must check before reading children of the
            // result.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "Settings" element
     */
    public void setSettings(SettingsDocument.Settings settings) {
        synchronized (monitor()) {
            check_orphaned();
            SettingsDocument.Settings target = null;
            // Looking for the existing root first makes repeated calls overwrite one root instead
            // of adding more; with no root present the next branch creates an empty one to receive
            // the value.
            target = (SettingsDocument.Settings) get_store().find_element_user(SETTINGS$0, 0);
            if (target == null) {
                target = (SettingsDocument.Settings) get_store().add_element_user(SETTINGS$0);
            }
            // set copies the argument's content into the root held by this document, so the
            // argument stays a separate object and later edits to it are not seen here.
            target.set(settings);
        }
    }

    /**
     * Appends and returns a new empty "Settings" element
     */
    public SettingsDocument.Settings addNewSettings() {
        synchronized (monitor()) {
            check_orphaned();
            SettingsDocument.Settings target = null;
            // Appends a root without looking for an existing one, unlike setSettings; on a
            // document that already has Settings the store then holds a second root while
            // getSettings keeps returning the first. The returned object is live, so filling it
            // writes straight into the document.
            target = (SettingsDocument.Settings) get_store().add_element_user(SETTINGS$0);
            return target;
        }
    }
    /**
     * An XML Settings(@http://www.torrazo.com/embeddedsw/bsp/schema).
     * This is a complex type.
     */
    public static class SettingsImpl extends XmlComplexContentImpl implements SettingsDocument.Settings {
        /**
         * Wraps the Settings complex type: simple text children are read and written as strings,
         * complex children come back as typed objects backed by the nested Impl classes, and every
         * lookup takes the first child with the given name.
         */
        public SettingsImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * All child names here use the empty namespace, so they match unqualified children only; a
         * child written in the root's namespace would not be found by these accessors.
         */
        private static final QName BSPTYPE$0 = new QName("", "BspType");
        private static final QName BSPVERSION$2 = new QName("", "BspVersion");
        /**
         * Both timestamp children are stored and returned as text; nothing in this class parses
         * them as dates or numbers or checks that they agree.
         */
        private static final QName BSPGENERATEDTIMESTAMP$4 = new QName("", "BspGeneratedTimeStamp");
        private static final QName BSPGENERATEDUNIXTIMESTAMP$6 = new QName("", "BspGeneratedUnixTimeStamp");
        private static final QName BSPGENERATEDLOCATION$8 = new QName("", "BspGeneratedLocation");
        private static final QName BSPSETTINGSFILE$10 = new QName("", "BspSettingsFile");
        private static final QName SOPCDESIGNFILE$12 = new QName("", "SopcDesignFile");
        private static final QName HPSSETTINGSPATH$14 = new QName("", "HpsSettingsPath");
        private static final QName JDIFILE$16 = new QName("", "JdiFile");
        private static final QName CPU$18 = new QName("", "Cpu");
        private static final QName SCHEMAVERSION$20 = new QName("", "SchemaVersion");
        /**
         * From this name on, the children are complex elements whose accessors return typed
         * objects and offer addNew methods; the names above are text elements with XmlString
         * accessors.
         */
        private static final QName SETTING$22 = new QName("", "Setting");
        private static final QName LINKERREGION$24 = new QName("", "LinkerRegion");
        private static final QName MEMORYMAP$26 = new QName("", "MemoryMap");
        private static final QName MEMORYDEVICE$28 = new QName("", "MemoryDevice");
        private static final QName LINKERSECTION$30 = new QName("", "LinkerSection");
        private static final QName ALTSYSINITINSTANCEENABLE$32 = new QName("", "AltSysInitInstanceEnable");
        private static final QName DRIVERPACKAGEINFO$34 = new QName("", "DriverPackageInfo");
        private static final QName SOFTWAREPACKAGEINFO$36 = new QName("", "SoftwarePackageInfo");
        private static final QName IGNOREDFILEINFO$38 = new QName("", "IgnoredFileInfo");

        /**
         * Gets the "BspType" element
         */
        public String getBspType() {
            // Returns the text of the first BspType child, null when there is none; a child that
            // exists but has no text gives an empty string, so callers can tell empty from absent.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPTYPE$0, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "BspType" element
         */
        public XmlString xgetBspType() {
            // Unlike getBspType this hands back the live XmlString node, so setStringValue on the
            // result writes into the document; it returns null rather than creating the child when
            // none exists.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPTYPE$0, 0);
                return target;
            }
        }

        /**
         * Sets the "BspType" element
         */
        public void setBspType(String bspType) {
            // This method never adds a second BspType: on the first call the child is added, and
            // on later calls the text of the existing first child is replaced.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPTYPE$0, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(BSPTYPE$0);
                }
                target.setStringValue(bspType);
            }
        }

        /**
         * Sets (as xml) the "BspType" element
         */
        public void xsetBspType(XmlString bspType) {
            // Copies the content of the given XmlString into this document's BspType child,
            // creating the child first if absent; the argument node itself is not attached to the
            // document.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPTYPE$0, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(BSPTYPE$0);
                }
                target.set(bspType);
            }
        }

        /**
         * Gets the "BspVersion" element
         */
        public String getBspVersion() {
            // Read-only lookup: a missing BspVersion gives null and the store is left unchanged,
            // so calling it on a partly built Settings has no side effects.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPVERSION$2, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "BspVersion" element
         */
        public XmlString xgetBspVersion() {
            // Returns the stored node for typed access, or null; if that child is later removed
            // from the document, further use of the node is rejected by the same orphan check used
            // here.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPVERSION$2, 0);
                return target;
            }
        }

        /**
         * Sets the "BspVersion" element
         */
        public void setBspVersion(String bspVersion) {
            // On a Settings with no BspVersion, setBspVersion(v) adds the child and stores v;
            // calling it again with w finds that child at index 0 and replaces v with w, leaving
            // one child.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPVERSION$2, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(BSPVERSION$2);
                }
                target.setStringValue(bspVersion);
            }
        }

        /**
         * Sets (as xml) the "BspVersion" element
         */
        public void xsetBspVersion(XmlString bspVersion) {
            // Typed counterpart of setBspVersion; it takes an XmlString, for example one obtained
            // from another document through xgetBspVersion, and copies its value into this one.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPVERSION$2, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(BSPVERSION$2);
                }
                target.set(bspVersion);
            }
        }

        /**
         * Gets the "BspGeneratedTimeStamp" element
         */
        public String getBspGeneratedTimeStamp() {
            // Returns the stored timestamp text unchanged or null; no time parsing happens, so the
            // format is whatever the writer put there.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPGENERATEDTIMESTAMP$4, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "BspGeneratedTimeStamp" element
         */
        public XmlString xgetBspGeneratedTimeStamp() {
            // Exposes the XmlString node for the generated timestamp; null signals the child is
            // missing, and no node is created as a side effect of asking.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPGENERATEDTIMESTAMP$4, 0);
                return target;
            }
        }

        /**
         * Sets the "BspGeneratedTimeStamp" element
         */
        public void setBspGeneratedTimeStamp(String bspGeneratedTimeStamp) {
            // The string goes in through setStringValue exactly as passed; callers own the
            // timestamp format, since this class neither builds nor validates it.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPGENERATEDTIMESTAMP$4, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(BSPGENERATEDTIMESTAMP$4);
                }
                target.setStringValue(bspGeneratedTimeStamp);
            }
        }

        /**
         * Sets (as xml) the "BspGeneratedTimeStamp" element
         */
        public void xsetBspGeneratedTimeStamp(XmlString bspGeneratedTimeStamp) {
            // Creates the child when absent before copying, so passing a node into a Settings
            // without this child still leaves exactly one BspGeneratedTimeStamp afterwards.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPGENERATEDTIMESTAMP$4, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(BSPGENERATEDTIMESTAMP$4);
                }
                target.set(bspGeneratedTimeStamp);
            }
        }

        /**
         * Gets the "BspGeneratedUnixTimeStamp" element
         */
        public String getBspGeneratedUnixTimeStamp() {
            // The value comes back as a String even for a Unix-style timestamp; a caller wanting a
            // number must parse it and handle null for a missing child.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPGENERATEDUNIXTIMESTAMP$6, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "BspGeneratedUnixTimeStamp" element
         */
        public XmlString xgetBspGeneratedUnixTimeStamp() {
            // Returns the first matching node or null; names are matched case-sensitively, as XML
            // names are, so a child spelled with other capitals is not seen.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPGENERATEDUNIXTIMESTAMP$6, 0);
                return target;
            }
        }

        /**
         * Sets the "BspGeneratedUnixTimeStamp" element
         */
        public void setBspGeneratedUnixTimeStamp(String bspGeneratedUnixTimeStamp) {
            // Stores the text form only; a numeric timestamp must be turned into a String first,
            // for instance with String.valueOf, because the parameter is a String.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPGENERATEDUNIXTIMESTAMP$6, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(BSPGENERATEDUNIXTIMESTAMP$6);
                }
                target.setStringValue(bspGeneratedUnixTimeStamp);
            }
        }

        /**
         * Sets (as xml) the "BspGeneratedUnixTimeStamp" element
         */
        public void xsetBspGeneratedUnixTimeStamp(XmlString bspGeneratedUnixTimeStamp) {
            // The monitor guards the find, the optional add and the copy together, so two threads
            // calling this on one document cannot both decide the child is missing and both add
            // one.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPGENERATEDUNIXTIMESTAMP$6, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(BSPGENERATEDUNIXTIMESTAMP$6);
                }
                target.set(bspGeneratedUnixTimeStamp);
            }
        }

        /**
         * Gets the "BspGeneratedLocation" element
         */
        public String getBspGeneratedLocation() {
            // Follows the lookup path of the other text getters: orphan check, first child by
            // unqualified name, then its string value or null.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPGENERATEDLOCATION$8, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "BspGeneratedLocation" element
         */
        public XmlString xgetBspGeneratedLocation() {
            // Gives access to the node itself, so callers can use the XmlObject API on it, such as
            // comparing it with another XmlString; null means the location is absent.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPGENERATEDLOCATION$8, 0);
                return target;
            }
        }

        /**
         * Sets the "BspGeneratedLocation" element
         */
        public void setBspGeneratedLocation(String bspGeneratedLocation) {
            // Creating the child lazily means an unset location never appears in the document;
            // only the first setter call for it adds the element.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPGENERATEDLOCATION$8, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(BSPGENERATEDLOCATION$8);
                }
                target.setStringValue(bspGeneratedLocation);
            }
        }

        /**
         * Sets (as xml) the "BspGeneratedLocation" element
         */
        public void xsetBspGeneratedLocation(XmlString bspGeneratedLocation) {
            // Replaces the location with the content of the given node; the lookup is repeated
            // under the lock, so it sees a child added by any earlier setter on this store.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPGENERATEDLOCATION$8, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(BSPGENERATEDLOCATION$8);
                }
                target.set(bspGeneratedLocation);
            }
        }

        /**
         * Gets the "BspSettingsFile" element
         */
        public String getBspSettingsFile() {
            // Returns the settings-file path text as stored, with no normalisation of separators
            // and no resolution against any directory.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPSETTINGSFILE$10, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "BspSettingsFile" element
         */
        public XmlString xgetBspSettingsFile() {
            // Null for a missing child; otherwise the live node, so keeping it and writing through
            // it later still updates this Settings element.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPSETTINGSFILE$10, 0);
                return target;
            }
        }

        /**
         * Sets the "BspSettingsFile" element
         */
        public void setBspSettingsFile(String bspSettingsFile) {
            // Overwrites the first BspSettingsFile child if present; when the store holds more
            // than one, the others stay untouched because only index 0 is examined.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BSPSETTINGSFILE$10, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(BSPSETTINGSFILE$10);
                }
                target.setStringValue(bspSettingsFile);
            }
        }

        /**
         * Sets (as xml) the "BspSettingsFile" element
         */
        public void xsetBspSettingsFile(XmlString bspSettingsFile) {
            // Copies a typed value into the child; the cast of the store result to XmlString
            // relies on the schema binding this element to a string type.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(BSPSETTINGSFILE$10, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(BSPSETTINGSFILE$10);
                }
                target.set(bspSettingsFile);
            }
        }

        /**
         * Gets the "SopcDesignFile" element
         */
        public String getSopcDesignFile() {
            // Reads only, and returns null for a missing child, which makes it a cheap presence
            // test for the design-file entry.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SOPCDESIGNFILE$12, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "SopcDesignFile" element
         */
        public XmlString xgetSopcDesignFile() {
            // The returned node belongs to this document, so editing it through the XMLBeans API
            // changes the Settings content directly.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(SOPCDESIGNFILE$12, 0);
                return target;
            }
        }

        /**
         * Sets the "SopcDesignFile" element
         */
        public void setSopcDesignFile(String sopcDesignFile) {
            // After the optional add there is exactly one store write: setStringValue replaces the
            // whole text content of the first SopcDesignFile child.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SOPCDESIGNFILE$12, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(SOPCDESIGNFILE$12);
                }
                target.setStringValue(sopcDesignFile);
            }
        }

        /**
         * Sets (as xml) the "SopcDesignFile" element
         */
        public void xsetSopcDesignFile(XmlString sopcDesignFile) {
            // Useful when the value already exists as an XmlString, since it skips converting to
            // String and back; lock, orphan check and lazy creation match the string setter.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(SOPCDESIGNFILE$12, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(SOPCDESIGNFILE$12);
                }
                target.set(sopcDesignFile);
            }
        }

        /**
         * Gets the "HpsSettingsPath" element
         */
        public String getHpsSettingsPath() {
            // Returns null when the Settings has no HpsSettingsPath child, which holds for any
            // Settings where the element was neither parsed nor set.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(HPSSETTINGSPATH$14, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "HpsSettingsPath" element
         */
        public XmlString xgetHpsSettingsPath() {
            // Locks, checks orphaning and looks up the node but does not convert it; this is the
            // form to use when the XmlString's own methods are needed.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(HPSSETTINGSPATH$14, 0);
                return target;
            }
        }

        /**
         * Sets the "HpsSettingsPath" element
         */
        public void setHpsSettingsPath(String hpsSettingsPath) {
            // Writes the path text, adding the child first if it is missing, so afterwards
            // getHpsSettingsPath returns the passed value.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(HPSSETTINGSPATH$14, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(HPSSETTINGSPATH$14);
                }
                target.setStringValue(hpsSettingsPath);
            }
        }

        /**
         * Sets (as xml) the "HpsSettingsPath" element
         */
        public void xsetHpsSettingsPath(XmlString hpsSettingsPath) {
            // Copying leaves the argument usable elsewhere: it stays a separate node after the
            // call, and later changes to it do not reach this document.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(HPSSETTINGSPATH$14, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(HPSSETTINGSPATH$14);
                }
                target.set(hpsSettingsPath);
            }
        }

        /**
         * Gets the "JdiFile" element
         */
        public String getJdiFile() {
            // Text getter for JdiFile; it uses the same lookup sequence as the other text getters
            // of Settings, differing only in the QName passed to the store.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(JDIFILE$16, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "JdiFile" element
         */
        public XmlString xgetJdiFile() {
            // Returns the live XmlString for the first JdiFile child, or null with nothing added
            // to the document.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(JDIFILE$16, 0);
                return target;
            }
        }

        /**
         * Sets the "JdiFile" element
         */
        public void setJdiFile(String jdiFile) {
            // A parsed document with JdiFile text a becomes one with text b after setJdiFile(b):
            // the existing child is found and rewritten, and no element is added.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(JDIFILE$16, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(JDIFILE$16);
                }
                target.setStringValue(jdiFile);
            }
        }

        /**
         * Sets (as xml) the "JdiFile" element
         */
        public void xsetJdiFile(XmlString jdiFile) {
            // Create and copy run inside one synchronized block, so no other accessor on this
            // store can see the new child before it receives its value.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(JDIFILE$16, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(JDIFILE$16);
                }
                target.set(jdiFile);
            }
        }

        /**
         * Gets the "Cpu" element
         */
        public String getCpu() {
            // Returns the Cpu text or null; the value is not compared with any list of processors
            // in this class.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CPU$18, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "Cpu" element
         */
        public XmlString xgetCpu() {
            // Node form of the Cpu value; null when absent, with no element added by the call.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(CPU$18, 0);
                return target;
            }
        }

        /**
         * Sets the "Cpu" element
         */
        public void setCpu(String cpu) {
            // Adds the Cpu child on first use; afterwards only its text changes, so the element
            // stays where the store first placed it among its siblings.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CPU$18, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(CPU$18);
                }
                target.setStringValue(cpu);
            }
        }

        /**
         * Sets (as xml) the "Cpu" element
         */
        public void xsetCpu(XmlString cpu) {
            // Copies the given node's value into the Cpu child, creating that child first when the
            // Settings has none.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(CPU$18, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(CPU$18);
                }
                target.set(cpu);
            }
        }

        /**
         * Gets the "SchemaVersion" element
         */
        public String getSchemaVersion() {
            // Returns the stored SchemaVersion text as is, or null; it is not compared with
            // anything here.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SCHEMAVERSION$20, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "SchemaVersion" element
         */
        public XmlString xgetSchemaVersion() {
            // Null when the document carries no SchemaVersion, otherwise its live node, which can
            // be edited in place.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(SCHEMAVERSION$20, 0);
                return target;
            }
        }

        /**
         * Sets the "SchemaVersion" element
         */
        public void setSchemaVersion(String schemaVersion) {
            // Sets the version text, adding the child on first use; it does not change the schema
            // type this object was built with.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SCHEMAVERSION$20, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(SCHEMAVERSION$20);
                }
                target.setStringValue(schemaVersion);
            }
        }

        /**
         * Sets (as xml) the "SchemaVersion" element
         */
        public void xsetSchemaVersion(XmlString schemaVersion) {
            // Typed variant; after the call the child holds a copy of the argument's value and the
            // argument stays independent of this document.
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(SCHEMAVERSION$20, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(SCHEMAVERSION$20);
                }
                target.set(schemaVersion);
            }
        }

        /**
         * Gets the "Setting" element
         */
        public SettingsDocument.Settings.Setting getSetting() {
            // Returns the first Setting child as a typed object, or null; when a document has
            // several Setting children only the first is reachable here, since the lookup always
            // asks for index 0.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.Setting target = null;
                target = (SettingsDocument.Settings.Setting) get_store().find_element_user(SETTING$22, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "Setting" element
         */
        public void setSetting(SettingsDocument.Settings.Setting setting) {
            // Overwrites the first Setting child with the argument's content, creating one if the
            // Settings has none; any further Setting children are left as they are.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.Setting target = null;
                target = (SettingsDocument.Settings.Setting) get_store().find_element_user(SETTING$22, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.Setting) get_store().add_element_user(SETTING$22);
                }
                target.set(setting);
            }
        }

        /**
         * Appends and returns a new empty "Setting" element
         */
        public SettingsDocument.Settings.Setting addNewSetting() {
            // Always appends a new, empty Setting and returns it for filling. Two calls on a
            // Settings without Setting children leave two children, and getSetting returns the one
            // from the first call.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.Setting target = null;
                target = (SettingsDocument.Settings.Setting) get_store().add_element_user(SETTING$22);
                return target;
            }
        }

        /**
         * Gets the "LinkerRegion" element
         */
        public SettingsDocument.Settings.LinkerRegion getLinkerRegion() {
            // Typed lookup of the first LinkerRegion; the cast relies on the schema type system
            // having built that child with the LinkerRegion interface, which LinkerRegionImpl
            // below implements.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.LinkerRegion target = null;
                target = (SettingsDocument.Settings.LinkerRegion) get_store().find_element_user(LINKERREGION$24, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "LinkerRegion" element
         */
        public void setLinkerRegion(SettingsDocument.Settings.LinkerRegion linkerRegion) {
            // Replaces the content of the first LinkerRegion with a copy of the argument; a
            // missing child is created first so the copy has a target.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.LinkerRegion target = null;
                target = (SettingsDocument.Settings.LinkerRegion) get_store().find_element_user(LINKERREGION$24, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.LinkerRegion) get_store().add_element_user(LINKERREGION$24);
                }
                target.set(linkerRegion);
            }
        }

        /**
         * Appends and returns a new empty "LinkerRegion" element
         */
        public SettingsDocument.Settings.LinkerRegion addNewLinkerRegion() {
            // Appends a fresh LinkerRegion on every call; filling it through its setters writes
            // straight into this document, while getLinkerRegion keeps returning the first one.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.LinkerRegion target = null;
                target = (SettingsDocument.Settings.LinkerRegion) get_store().add_element_user(LINKERREGION$24);
                return target;
            }
        }

        /**
         * Gets the "MemoryMap" element
         */
        public SettingsDocument.Settings.MemoryMap getMemoryMap() {
            // Returns the first MemoryMap child or null and never creates one, so it has no side
            // effects on the store.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.MemoryMap target = null;
                target = (SettingsDocument.Settings.MemoryMap) get_store().find_element_user(MEMORYMAP$26, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "MemoryMap" element
         */
        public void setMemoryMap(SettingsDocument.Settings.MemoryMap memoryMap) {
            // Copies the given MemoryMap content in, reusing the first existing child; calling it
            // twice leaves one child holding the second argument's content.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.MemoryMap target = null;
                target = (SettingsDocument.Settings.MemoryMap) get_store().find_element_user(MEMORYMAP$26, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.MemoryMap) get_store().add_element_user(MEMORYMAP$26);
                }
                target.set(memoryMap);
            }
        }

        /**
         * Appends and returns a new empty "MemoryMap" element
         */
        public SettingsDocument.Settings.MemoryMap addNewMemoryMap() {
            // Adds a MemoryMap on each call; getMemoryMap only ever returns the first, so code
            // that adds several must keep the returned references to reach the later ones.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.MemoryMap target = null;
                target = (SettingsDocument.Settings.MemoryMap) get_store().add_element_user(MEMORYMAP$26);
                return target;
            }
        }

        /**
         * Gets the "MemoryDevice" element
         */
        public SettingsDocument.Settings.MemoryDevice getMemoryDevice() {
            // Returns the first MemoryDevice child, or null when the Settings lists none; the same
            // lock and orphan check apply as for the text getters.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.MemoryDevice target = null;
                target = (SettingsDocument.Settings.MemoryDevice) get_store().find_element_user(MEMORYDEVICE$28, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "MemoryDevice" element
         */
        public void setMemoryDevice(SettingsDocument.Settings.MemoryDevice memoryDevice) {
            // Find-or-create then copy: only the child at index 0 is replaced, and the argument
            // itself stays outside the document.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.MemoryDevice target = null;
                target = (SettingsDocument.Settings.MemoryDevice) get_store().find_element_user(MEMORYDEVICE$28, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.MemoryDevice) get_store().add_element_user(MEMORYDEVICE$28);
                }
                target.set(memoryDevice);
            }
        }

        /**
         * Appends and returns a new empty "MemoryDevice" element
         */
        public SettingsDocument.Settings.MemoryDevice addNewMemoryDevice() {
            // Appending variant for MemoryDevice; returns the new empty child, whose getters
            // return null until its setters run.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.MemoryDevice target = null;
                target = (SettingsDocument.Settings.MemoryDevice) get_store().add_element_user(MEMORYDEVICE$28);
                return target;
            }
        }

        /**
         * Gets the "LinkerSection" element
         */
        public SettingsDocument.Settings.LinkerSection getLinkerSection() {
            // Looks up the first LinkerSection under the store monitor, after the orphan check,
            // and returns it or null.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.LinkerSection target = null;
                target = (SettingsDocument.Settings.LinkerSection) get_store().find_element_user(LINKERSECTION$30, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "LinkerSection" element
         */
        public void setLinkerSection(SettingsDocument.Settings.LinkerSection linkerSection) {
            // Overwrites the first LinkerSection with a copy of the argument's content, adding an
            // empty one first when none exists.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.LinkerSection target = null;
                target = (SettingsDocument.Settings.LinkerSection) get_store().find_element_user(LINKERSECTION$30, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.LinkerSection) get_store().add_element_user(LINKERSECTION$30);
                }
                target.set(linkerSection);
            }
        }

        /**
         * Appends and returns a new empty "LinkerSection" element
         */
        public SettingsDocument.Settings.LinkerSection addNewLinkerSection() {
            // Returns a newly appended, empty LinkerSection; its sectionName and regionName stay
            // absent until their setters run.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.LinkerSection target = null;
                target = (SettingsDocument.Settings.LinkerSection) get_store().add_element_user(LINKERSECTION$30);
                return target;
            }
        }

        /**
         * Gets the "AltSysInitInstanceEnable" element
         */
        public SettingsDocument.Settings.AltSysInitInstanceEnable getAltSysInitInstanceEnable() {
            // Returns the first AltSysInitInstanceEnable child or null; its boolean child is named
            // in lower case, unlike the Enabled child of Setting.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.AltSysInitInstanceEnable target = null;
                target = (SettingsDocument.Settings.AltSysInitInstanceEnable) get_store().find_element_user(ALTSYSINITINSTANCEENABLE$32, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "AltSysInitInstanceEnable" element
         */
        public void setAltSysInitInstanceEnable(SettingsDocument.Settings.AltSysInitInstanceEnable altSysInitInstanceEnable) {
            // Copies the argument into the first such child, creating it when absent, without
            // touching later siblings of the same name.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.AltSysInitInstanceEnable target = null;
                target = (SettingsDocument.Settings.AltSysInitInstanceEnable) get_store().find_element_user(ALTSYSINITINSTANCEENABLE$32, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.AltSysInitInstanceEnable) get_store().add_element_user(ALTSYSINITINSTANCEENABLE$32);
                }
                target.set(altSysInitInstanceEnable);
            }
        }

        /**
         * Appends and returns a new empty "AltSysInitInstanceEnable" element
         */
        public SettingsDocument.Settings.AltSysInitInstanceEnable addNewAltSysInitInstanceEnable() {
            // Appends another AltSysInitInstanceEnable entry on each call and returns it ready for
            // setSlaveDesc and setEnabled.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.AltSysInitInstanceEnable target = null;
                target = (SettingsDocument.Settings.AltSysInitInstanceEnable) get_store().add_element_user(ALTSYSINITINSTANCEENABLE$32);
                return target;
            }
        }

        /**
         * Gets the "DriverPackageInfo" element
         */
        public SettingsDocument.Settings.DriverPackageInfo getDriverPackageInfo() {
            // Typed getter for the first DriverPackageInfo child; null means the Settings has
            // none.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.DriverPackageInfo target = null;
                target = (SettingsDocument.Settings.DriverPackageInfo) get_store().find_element_user(DRIVERPACKAGEINFO$34, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "DriverPackageInfo" element
         */
        public void setDriverPackageInfo(SettingsDocument.Settings.DriverPackageInfo driverPackageInfo) {
            // Keeps the DriverPackageInfo at index 0 current: find it, add one if missing, then
            // copy the argument's content over it.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.DriverPackageInfo target = null;
                target = (SettingsDocument.Settings.DriverPackageInfo) get_store().find_element_user(DRIVERPACKAGEINFO$34, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.DriverPackageInfo) get_store().add_element_user(DRIVERPACKAGEINFO$34);
                }
                target.set(driverPackageInfo);
            }
        }

        /**
         * Appends and returns a new empty "DriverPackageInfo" element
         */
        public SettingsDocument.Settings.DriverPackageInfo addNewDriverPackageInfo() {
            // Adds one more DriverPackageInfo each time, so several entries can coexist, while
            // getDriverPackageInfo and setDriverPackageInfo only reach the first.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.DriverPackageInfo target = null;
                target = (SettingsDocument.Settings.DriverPackageInfo) get_store().add_element_user(DRIVERPACKAGEINFO$34);
                return target;
            }
        }

        /**
         * Gets the "SoftwarePackageInfo" element
         */
        public SettingsDocument.Settings.SoftwarePackageInfo getSoftwarePackageInfo() {
            // Returns the first SoftwarePackageInfo or null, with no write to the store.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.SoftwarePackageInfo target = null;
                target = (SettingsDocument.Settings.SoftwarePackageInfo) get_store().find_element_user(SOFTWAREPACKAGEINFO$36, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "SoftwarePackageInfo" element
         */
        public void setSoftwarePackageInfo(SettingsDocument.Settings.SoftwarePackageInfo softwarePackageInfo) {
            // Copy-in setter for the first SoftwarePackageInfo; the cast after add_element_user
            // relies on the same schema binding as the getter's cast.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.SoftwarePackageInfo target = null;
                target = (SettingsDocument.Settings.SoftwarePackageInfo) get_store().find_element_user(SOFTWAREPACKAGEINFO$36, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.SoftwarePackageInfo) get_store().add_element_user(SOFTWAREPACKAGEINFO$36);
                }
                target.set(softwarePackageInfo);
            }
        }

        /**
         * Appends and returns a new empty "SoftwarePackageInfo" element
         */
        public SettingsDocument.Settings.SoftwarePackageInfo addNewSoftwarePackageInfo() {
            // Appends an empty SoftwarePackageInfo and returns it; until setName and setVersion
            // run on it, both of its getters return null.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.SoftwarePackageInfo target = null;
                target = (SettingsDocument.Settings.SoftwarePackageInfo) get_store().add_element_user(SOFTWAREPACKAGEINFO$36);
                return target;
            }
        }

        /**
         * Gets the "IgnoredFileInfo" element
         */
        public SettingsDocument.Settings.IgnoredFileInfo getIgnoredFileInfo() {
            // Returns the first IgnoredFileInfo child, or null if the Settings has none.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.IgnoredFileInfo target = null;
                target = (SettingsDocument.Settings.IgnoredFileInfo) get_store().find_element_user(IGNOREDFILEINFO$38, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "IgnoredFileInfo" element
         */
        public void setIgnoredFileInfo(SettingsDocument.Settings.IgnoredFileInfo ignoredFileInfo) {
            // Replaces the first IgnoredFileInfo's content with the argument's, adding the child
            // when absent so the copy has a target.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.IgnoredFileInfo target = null;
                target = (SettingsDocument.Settings.IgnoredFileInfo) get_store().find_element_user(IGNOREDFILEINFO$38, 0);
                if (target == null) {
                    target = (SettingsDocument.Settings.IgnoredFileInfo) get_store().add_element_user(IGNOREDFILEINFO$38);
                }
                target.set(ignoredFileInfo);
            }
        }

        /**
         * Appends and returns a new empty "IgnoredFileInfo" element
         */
        public SettingsDocument.Settings.IgnoredFileInfo addNewIgnoredFileInfo() {
            // Appends a new IgnoredFileInfo; like the other addNew methods it does not look for
            // existing entries, so each call adds one child.
            synchronized (monitor()) {
                check_orphaned();
                SettingsDocument.Settings.IgnoredFileInfo target = null;
                target = (SettingsDocument.Settings.IgnoredFileInfo) get_store().add_element_user(IGNOREDFILEINFO$38);
                return target;
            }
        }
        /**
         * An XML Setting(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class SettingImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.Setting {
            /**
             * Wraps one Setting element: ten unqualified child names, nine read and written as
             * text and Enabled as a boolean. Its store is the Setting node itself, so lookups see
             * only this Setting's children, never those of the surrounding Settings.
             */
            public SettingImpl(SchemaType sType) {
                super(sType);
            }

            /**
             * Names are unqualified and matched case-sensitively; Enabled here is a different name
             * from the lower-case enabled used by AltSysInitInstanceEnable.
             */
            private static final QName SETTINGNAME$0 = new QName("", "SettingName");
            private static final QName IDENTIFIER$2 = new QName("", "Identifier");
            /**
             * Type is an ordinary child element of Setting; reading it through getType says
             * nothing about this object's XMLBeans schema type.
             */
            private static final QName TYPE$4 = new QName("", "Type");
            private static final QName VALUE$6 = new QName("", "Value");
            private static final QName DEFAULTVALUE$8 = new QName("", "DefaultValue");
            private static final QName DESTINATIONFILE$10 = new QName("", "DestinationFile");
            private static final QName DESCRIPTION$12 = new QName("", "Description");
            private static final QName RESTRICTIONS$14 = new QName("", "Restrictions");
            private static final QName ENABLED$16 = new QName("", "Enabled");
            private static final QName GROUP$18 = new QName("", "Group");

            /**
             * Gets the "SettingName" element
             */
            public String getSettingName() {
                // Returns the first SettingName text or null; the lookup is local to this Setting,
                // so each Setting object reports its own name.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SETTINGNAME$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "SettingName" element
             */
            public XmlString xgetSettingName() {
                // Live XmlString node for SettingName, or null; asking never creates the element.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SETTINGNAME$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "SettingName" element
             */
            public void setSettingName(String settingName) {
                // Sets the name text, creating the child on first use; two Setting objects never
                // share this child, since each writes under its own node.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SETTINGNAME$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(SETTINGNAME$0);
                    }
                    target.setStringValue(settingName);
                }
            }

            /**
             * Sets (as xml) the "SettingName" element
             */
            public void xsetSettingName(XmlString settingName) {
                // Copies a typed name in; after the call the argument can be reused for another
                // Setting without affecting this one.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SETTINGNAME$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(SETTINGNAME$0);
                    }
                    target.set(settingName);
                }
            }

            /**
             * Gets the "Identifier" element
             */
            public String getIdentifier() {
                // Returns the Identifier text or null; nothing in this class makes identifiers
                // unique across Setting elements.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(IDENTIFIER$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "Identifier" element
             */
            public XmlString xgetIdentifier() {
                // Node form of the Identifier, for callers that need XmlString operations rather
                // than a plain String.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(IDENTIFIER$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "Identifier" element
             */
            public void setIdentifier(String identifier) {
                // Find-or-create then setStringValue, so however often this runs the setters add
                // at most one Identifier child.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(IDENTIFIER$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(IDENTIFIER$2);
                    }
                    target.setStringValue(identifier);
                }
            }

            /**
             * Sets (as xml) the "Identifier" element
             */
            public void xsetIdentifier(XmlString identifier) {
                // Typed setter for Identifier with the same lock, orphan check and lazy creation
                // as the string version.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(IDENTIFIER$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(IDENTIFIER$2);
                    }
                    target.set(identifier);
                }
            }

            /**
             * Gets the "Type" element
             */
            public String getType() {
                // Returns the text of the Type child element or null; this is data inside the
                // Setting, not the XMLBeans schema type that schemaType() reports.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(TYPE$4, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "Type" element
             */
            public XmlString xgetType() {
                // XmlString node of the Type child, or null when the Setting has no Type.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(TYPE$4, 0);
                    return target;
                }
            }

            /**
             * Sets the "Type" element
             */
            public void setType(String type) {
                // Stores the type text as given; nothing here ties it to the form of Value or
                // DefaultValue.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(TYPE$4, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(TYPE$4);
                    }
                    target.setStringValue(type);
                }
            }

            /**
             * Sets (as xml) the "Type" element
             */
            public void xsetType(XmlString type) {
                // Copies the XmlString content into the Type child, adding the child first when it
                // is missing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(TYPE$4, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(TYPE$4);
                    }
                    target.set(type);
                }
            }

            /**
             * Gets the "Value" element
             */
            public String getValue() {
                // Returns the text of the Value child or null; the value is not converted
                // according to Type anywhere in this class.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(VALUE$6, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "Value" element
             */
            public XmlString xgetValue() {
                // Live Value node; writing through it changes this Setting in place.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(VALUE$6, 0);
                    return target;
                }
            }

            /**
             * Sets the "Value" element
             */
            public void setValue(String value) {
                // A Setting with Value x becomes one with Value y after setValue(y), in the same
                // child; on a Setting without Value the child is added and then set to y.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(VALUE$6, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(VALUE$6);
                    }
                    target.setStringValue(value);
                }
            }

            /**
             * Sets (as xml) the "Value" element
             */
            public void xsetValue(XmlString value) {
                // Typed copy into the Value child; the lock covers the lookup, the optional add
                // and the copy as one step.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(VALUE$6, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(VALUE$6);
                    }
                    target.set(value);
                }
            }

            /**
             * Gets the "DefaultValue" element
             */
            public String getDefaultValue() {
                // Returns the DefaultValue text or null; it is read on its own, so getValue does
                // not fall back to it when Value is missing.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DEFAULTVALUE$8, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "DefaultValue" element
             */
            public XmlString xgetDefaultValue() {
                // Node form of DefaultValue; null when the Setting has no such child.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DEFAULTVALUE$8, 0);
                    return target;
                }
            }

            /**
             * Sets the "DefaultValue" element
             */
            public void setDefaultValue(String defaultValue) {
                // Writes DefaultValue without touching Value; the two are separate children in the
                // store.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DEFAULTVALUE$8, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(DEFAULTVALUE$8);
                    }
                    target.setStringValue(defaultValue);
                }
            }

            /**
             * Sets (as xml) the "DefaultValue" element
             */
            public void xsetDefaultValue(XmlString defaultValue) {
                // Copies a typed default into the DefaultValue child, creating that child on first
                // use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DEFAULTVALUE$8, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(DEFAULTVALUE$8);
                    }
                    target.set(defaultValue);
                }
            }

            /**
             * Gets the "DestinationFile" element
             */
            public String getDestinationFile() {
                // Returns the DestinationFile text as stored, or null; no path handling happens
                // here.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DESTINATIONFILE$10, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "DestinationFile" element
             */
            public XmlString xgetDestinationFile() {
                // Live XmlString for DestinationFile, or null without adding anything.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DESTINATIONFILE$10, 0);
                    return target;
                }
            }

            /**
             * Sets the "DestinationFile" element
             */
            public void setDestinationFile(String destinationFile) {
                // Replaces or adds the DestinationFile text; the preceding orphan check stops
                // writes through a Setting object that has been removed from its document.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DESTINATIONFILE$10, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(DESTINATIONFILE$10);
                    }
                    target.setStringValue(destinationFile);
                }
            }

            /**
             * Sets (as xml) the "DestinationFile" element
             */
            public void xsetDestinationFile(XmlString destinationFile) {
                // Typed setter for DestinationFile, using the same find-or-create sequence as the
                // string setter.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DESTINATIONFILE$10, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(DESTINATIONFILE$10);
                    }
                    target.set(destinationFile);
                }
            }

            /**
             * Gets the "Description" element
             */
            public String getDescription() {
                // Returns the Description text, or null if the Setting has none; an empty
                // Description gives an empty string instead.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DESCRIPTION$12, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "Description" element
             */
            public XmlString xgetDescription() {
                // Returns the Description node without creating it when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DESCRIPTION$12, 0);
                    return target;
                }
            }

            /**
             * Sets the "Description" element
             */
            public void setDescription(String description) {
                // Description text goes in through setStringValue, replacing any earlier text of
                // the first Description child.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DESCRIPTION$12, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(DESCRIPTION$12);
                    }
                    target.setStringValue(description);
                }
            }

            /**
             * Sets (as xml) the "Description" element
             */
            public void xsetDescription(XmlString description) {
                // Copies the given XmlString into Description, creating the child on demand.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DESCRIPTION$12, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(DESCRIPTION$12);
                    }
                    target.set(description);
                }
            }

            /**
             * Gets the "Restrictions" element
             */
            public String getRestrictions() {
                // Restrictions come back as one string; any structure inside the text is left for
                // the caller to interpret.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(RESTRICTIONS$14, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "Restrictions" element
             */
            public XmlString xgetRestrictions() {
                // Node access to Restrictions; null when the child is absent.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(RESTRICTIONS$14, 0);
                    return target;
                }
            }

            /**
             * Sets the "Restrictions" element
             */
            public void setRestrictions(String restrictions) {
                // Sets the Restrictions text; this class does not check Value against it.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(RESTRICTIONS$14, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(RESTRICTIONS$14);
                    }
                    target.setStringValue(restrictions);
                }
            }

            /**
             * Sets (as xml) the "Restrictions" element
             */
            public void xsetRestrictions(XmlString restrictions) {
                // Typed copy into Restrictions, creating the child when missing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(RESTRICTIONS$14, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(RESTRICTIONS$14);
                    }
                    target.set(restrictions);
                }
            }

            /**
             * Gets the "Enabled" element
             */
            public boolean getEnabled() {
                // A missing Enabled reads as false, the same as an explicit false; xgetEnabled
                // returns null in the missing case and so tells the two apart. Present text is
                // read as an XML Schema boolean, so 1 gives true and 0 gives false.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ENABLED$16, 0);
                    if (target == null) {
                        return false;
                    }
                    return target.getBooleanValue();
                }
            }

            /**
             * Gets (as xml) the "Enabled" element
             */
            public XmlBoolean xgetEnabled() {
                // Returns the XmlBoolean node or null; this is the accessor in the class that
                // shows whether Enabled exists at all.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlBoolean target = null;
                    target = (XmlBoolean) get_store().find_element_user(ENABLED$16, 0);
                    return target;
                }
            }

            /**
             * Sets the "Enabled" element
             */
            public void setEnabled(boolean enabled) {
                // Writes the boolean through setBooleanValue, adding the child first if missing;
                // after this, getEnabled reflects the stored value rather than the missing-child
                // default.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ENABLED$16, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ENABLED$16);
                    }
                    target.setBooleanValue(enabled);
                }
            }

            /**
             * Sets (as xml) the "Enabled" element
             */
            public void xsetEnabled(XmlBoolean enabled) {
                // Copies an XmlBoolean node's value into Enabled; the cast relies on the schema
                // binding this child to a boolean type.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlBoolean target = null;
                    target = (XmlBoolean) get_store().find_element_user(ENABLED$16, 0);
                    if (target == null) {
                        target = (XmlBoolean) get_store().add_element_user(ENABLED$16);
                    }
                    target.set(enabled);
                }
            }

            /**
             * Gets the "Group" element
             */
            public String getGroup() {
                // Returns the Group text or null, using the same lookup as the other text children
                // of Setting.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(GROUP$18, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "Group" element
             */
            public XmlString xgetGroup() {
                // Live Group node, or null when the Setting has no Group.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(GROUP$18, 0);
                    return target;
                }
            }

            /**
             * Sets the "Group" element
             */
            public void setGroup(String group) {
                // Adds the Group child if needed, then replaces its text with the argument.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(GROUP$18, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(GROUP$18);
                    }
                    target.setStringValue(group);
                }
            }

            /**
             * Sets (as xml) the "Group" element
             */
            public void xsetGroup(XmlString group) {
                // Typed copy into Group, with the child created on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(GROUP$18, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(GROUP$18);
                    }
                    target.set(group);
                }
            }
        }
        /**
         * An XML LinkerRegion(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class LinkerRegionImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.LinkerRegion {
            /**
             * Wraps one LinkerRegion element with six text children; offset, size, baseAddress and
             * addressRange are all kept as strings, so no arithmetic or range checking happens in
             * this class.
             */
            public LinkerRegionImpl(SchemaType sType) {
                super(sType);
            }

            /**
             * These names start in lower case, unlike the Settings children; matching is exact, so
             * a child spelled RegionName would not be found.
             */
            private static final QName REGIONNAME$0 = new QName("", "regionName");
            private static final QName MEMORYNAME$2 = new QName("", "memoryName");
            private static final QName OFFSET$4 = new QName("", "offset");
            private static final QName SIZE$6 = new QName("", "size");
            private static final QName BASEADDRESS$8 = new QName("", "baseAddress");
            private static final QName ADDRESSRANGE$10 = new QName("", "addressRange");

            /**
             * Gets the "regionName" element
             */
            public String getRegionName() {
                // Returns the region name text of this LinkerRegion, or null when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(REGIONNAME$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "regionName" element
             */
            public XmlString xgetRegionName() {
                // Node form of regionName, or null without side effects.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(REGIONNAME$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "regionName" element
             */
            public void setRegionName(String regionName) {
                // Sets the region name; nothing here keeps it unique across LinkerRegion elements
                // or compares it with any LinkerSection.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(REGIONNAME$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(REGIONNAME$0);
                    }
                    target.setStringValue(regionName);
                }
            }

            /**
             * Sets (as xml) the "regionName" element
             */
            public void xsetRegionName(XmlString regionName) {
                // Typed copy into regionName, adding the child when it is missing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(REGIONNAME$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(REGIONNAME$0);
                    }
                    target.set(regionName);
                }
            }

            /**
             * Gets the "memoryName" element
             */
            public String getMemoryName() {
                // Returns memoryName text or null; no lookup against MemoryDevice entries happens
                // here.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MEMORYNAME$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "memoryName" element
             */
            public XmlString xgetMemoryName() {
                // Live node for memoryName, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(MEMORYNAME$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "memoryName" element
             */
            public void setMemoryName(String memoryName) {
                // Find-or-create then write the memory name text into the first memoryName child.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MEMORYNAME$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(MEMORYNAME$2);
                    }
                    target.setStringValue(memoryName);
                }
            }

            /**
             * Sets (as xml) the "memoryName" element
             */
            public void xsetMemoryName(XmlString memoryName) {
                // Copies a typed memory name in, creating the child first when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(MEMORYNAME$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(MEMORYNAME$2);
                    }
                    target.set(memoryName);
                }
            }

            /**
             * Gets the "offset" element
             */
            public String getOffset() {
                // Returns offset as the stored string; a caller wanting a number must parse it and
                // handle null for a missing child.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(OFFSET$4, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "offset" element
             */
            public XmlString xgetOffset() {
                // XmlString node for offset, or null; the call adds nothing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(OFFSET$4, 0);
                    return target;
                }
            }

            /**
             * Sets the "offset" element
             */
            public void setOffset(String offset) {
                // Stores offset as text; a numeric value must be turned into a String before the
                // call, in whatever format the consumer of the document expects.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(OFFSET$4, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(OFFSET$4);
                    }
                    target.setStringValue(offset);
                }
            }

            /**
             * Sets (as xml) the "offset" element
             */
            public void xsetOffset(XmlString offset) {
                // Typed copy into offset, creating the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(OFFSET$4, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(OFFSET$4);
                    }
                    target.set(offset);
                }
            }

            /**
             * Gets the "size" element
             */
            public String getSize() {
                // Returns size text or null; size and offset are separate children and are not
                // combined here.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SIZE$6, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "size" element
             */
            public XmlString xgetSize() {
                // Node form of size; null when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SIZE$6, 0);
                    return target;
                }
            }

            /**
             * Sets the "size" element
             */
            public void setSize(String size) {
                // Writes size text, reusing the first size child when one exists and adding it
                // otherwise.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SIZE$6, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(SIZE$6);
                    }
                    target.setStringValue(size);
                }
            }

            /**
             * Sets (as xml) the "size" element
             */
            public void xsetSize(XmlString size) {
                // Copies a typed size into the size child, adding it if missing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SIZE$6, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(SIZE$6);
                    }
                    target.set(size);
                }
            }

            /**
             * Gets the "baseAddress" element
             */
            public String getBaseAddress() {
                // Returns baseAddress text or null; it is read as stored and not derived from
                // offset or any other child.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(BASEADDRESS$8, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "baseAddress" element
             */
            public XmlString xgetBaseAddress() {
                // Live baseAddress node, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(BASEADDRESS$8, 0);
                    return target;
                }
            }

            /**
             * Sets the "baseAddress" element
             */
            public void setBaseAddress(String baseAddress) {
                // Sets baseAddress text; only the first baseAddress child is ever written by this
                // method.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(BASEADDRESS$8, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(BASEADDRESS$8);
                    }
                    target.setStringValue(baseAddress);
                }
            }

            /**
             * Sets (as xml) the "baseAddress" element
             */
            public void xsetBaseAddress(XmlString baseAddress) {
                // Typed copy into baseAddress with the usual find-or-create sequence.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(BASEADDRESS$8, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(BASEADDRESS$8);
                    }
                    target.set(baseAddress);
                }
            }

            /**
             * Gets the "addressRange" element
             */
            public String getAddressRange() {
                // Returns addressRange text or null; this constant is private to LinkerRegion, and
                // the lookup only searches this region's own children even though MemoryMap uses
                // the same local name.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSRANGE$10, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "addressRange" element
             */
            public XmlString xgetAddressRange() {
                // Node form of this LinkerRegion's addressRange, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSRANGE$10, 0);
                    return target;
                }
            }

            /**
             * Sets the "addressRange" element
             */
            public void setAddressRange(String addressRange) {
                // Writes addressRange under this LinkerRegion only; a MemoryMap's addressRange is
                // a different node and is not affected.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSRANGE$10, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ADDRESSRANGE$10);
                    }
                    target.setStringValue(addressRange);
                }
            }

            /**
             * Sets (as xml) the "addressRange" element
             */
            public void xsetAddressRange(XmlString addressRange) {
                // Typed copy into addressRange, creating the child when this region lacks one.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSRANGE$10, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(ADDRESSRANGE$10);
                    }
                    target.set(addressRange);
                }
            }
        }
        /**
         * An XML MemoryMap(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class MemoryMapImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.MemoryMap {
            /**
             * Wraps one MemoryMap element holding four text children, each reached through the
             * same lock, orphan check and first-child lookup as elsewhere in the file.
             */
            public MemoryMapImpl(SchemaType sType) {
                super(sType);
            }

            private static final QName SLAVEDESCRIPTOR$0 = new QName("", "slaveDescriptor");
            private static final QName ADDRESSRANGE$2 = new QName("", "addressRange");
            private static final QName ADDRESSSPAN$4 = new QName("", "addressSpan");
            private static final QName ATTRIBUTES$6 = new QName("", "attributes");

            /**
             * Gets the "slaveDescriptor" element
             */
            public String getSlaveDescriptor() {
                // Returns slaveDescriptor text or null, read from this MemoryMap's own children.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "slaveDescriptor" element
             */
            public XmlString xgetSlaveDescriptor() {
                // Live slaveDescriptor node, or null with nothing created.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "slaveDescriptor" element
             */
            public void setSlaveDescriptor(String slaveDescriptor) {
                // Sets slaveDescriptor, creating it on first use; repeated calls keep a single
                // child and overwrite its text.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(SLAVEDESCRIPTOR$0);
                    }
                    target.setStringValue(slaveDescriptor);
                }
            }

            /**
             * Sets (as xml) the "slaveDescriptor" element
             */
            public void xsetSlaveDescriptor(XmlString slaveDescriptor) {
                // Typed copy into slaveDescriptor, adding the child when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(SLAVEDESCRIPTOR$0);
                    }
                    target.set(slaveDescriptor);
                }
            }

            /**
             * Gets the "addressRange" element
             */
            public String getAddressRange() {
                // Returns the addressRange text of this MemoryMap, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSRANGE$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "addressRange" element
             */
            public XmlString xgetAddressRange() {
                // Node form of this MemoryMap's addressRange, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSRANGE$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "addressRange" element
             */
            public void setAddressRange(String addressRange) {
                // Writes addressRange text verbatim; the range is not parsed or split here.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSRANGE$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ADDRESSRANGE$2);
                    }
                    target.setStringValue(addressRange);
                }
            }

            /**
             * Sets (as xml) the "addressRange" element
             */
            public void xsetAddressRange(XmlString addressRange) {
                // Typed copy into addressRange, with creation on demand.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSRANGE$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(ADDRESSRANGE$2);
                    }
                    target.set(addressRange);
                }
            }

            /**
             * Gets the "addressSpan" element
             */
            public String getAddressSpan() {
                // Returns addressSpan text or null; it is not cross-checked with addressRange.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "addressSpan" element
             */
            public XmlString xgetAddressSpan() {
                // Live addressSpan node, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    return target;
                }
            }

            /**
             * Sets the "addressSpan" element
             */
            public void setAddressSpan(String addressSpan) {
                // Sets addressSpan text, adding the child if needed.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ADDRESSSPAN$4);
                    }
                    target.setStringValue(addressSpan);
                }
            }

            /**
             * Sets (as xml) the "addressSpan" element
             */
            public void xsetAddressSpan(XmlString addressSpan) {
                // Typed copy into addressSpan, creating the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(ADDRESSSPAN$4);
                    }
                    target.set(addressSpan);
                }
            }

            /**
             * Gets the "attributes" element
             */
            public String getAttributes() {
                // Despite the name, this reads a child element called attributes, not XML
                // attributes of the MemoryMap, since the lookup goes through find_element_user.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ATTRIBUTES$6, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "attributes" element
             */
            public XmlString xgetAttributes() {
                // XmlString node of the attributes element, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ATTRIBUTES$6, 0);
                    return target;
                }
            }

            /**
             * Sets the "attributes" element
             */
            public void setAttributes(String attributes) {
                // Writes the text of the attributes element; XML attributes on the MemoryMap node
                // itself are not affected.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ATTRIBUTES$6, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ATTRIBUTES$6);
                    }
                    target.setStringValue(attributes);
                }
            }

            /**
             * Sets (as xml) the "attributes" element
             */
            public void xsetAttributes(XmlString attributes) {
                // Typed copy into the attributes element, adding it when missing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ATTRIBUTES$6, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(ATTRIBUTES$6);
                    }
                    target.set(attributes);
                }
            }
        }
        /**
         * An XML MemoryDevice(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class MemoryDeviceImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.MemoryDevice {
            /**
             * Wraps one MemoryDevice element with three text children; its QName constants are
             * private to this class, and its lookups search only this device's children, not those
             * of MemoryMap or LinkerRegion.
             */
            public MemoryDeviceImpl(SchemaType sType) {
                super(sType);
            }

            private static final QName SLAVEDESCRIPTOR$0 = new QName("", "slaveDescriptor");
            private static final QName BASEADDRESS$2 = new QName("", "baseAddress");
            private static final QName ADDRESSSPAN$4 = new QName("", "addressSpan");

            /**
             * Gets the "slaveDescriptor" element
             */
            public String getSlaveDescriptor() {
                // Returns the slaveDescriptor text of this device, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "slaveDescriptor" element
             */
            public XmlString xgetSlaveDescriptor() {
                // Live slaveDescriptor node of this device, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "slaveDescriptor" element
             */
            public void setSlaveDescriptor(String slaveDescriptor) {
                // Find-or-create then write slaveDescriptor, leaving one child after repeated
                // calls.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(SLAVEDESCRIPTOR$0);
                    }
                    target.setStringValue(slaveDescriptor);
                }
            }

            /**
             * Sets (as xml) the "slaveDescriptor" element
             */
            public void xsetSlaveDescriptor(XmlString slaveDescriptor) {
                // Typed copy into slaveDescriptor, adding the child when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SLAVEDESCRIPTOR$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(SLAVEDESCRIPTOR$0);
                    }
                    target.set(slaveDescriptor);
                }
            }

            /**
             * Gets the "baseAddress" element
             */
            public String getBaseAddress() {
                // Returns baseAddress text as stored, or null; no numeric conversion is done.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(BASEADDRESS$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "baseAddress" element
             */
            public XmlString xgetBaseAddress() {
                // Node form of this device's baseAddress, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(BASEADDRESS$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "baseAddress" element
             */
            public void setBaseAddress(String baseAddress) {
                // Sets baseAddress text to whatever string the caller passes, adding the child on
                // first use.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(BASEADDRESS$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(BASEADDRESS$2);
                    }
                    target.setStringValue(baseAddress);
                }
            }

            /**
             * Sets (as xml) the "baseAddress" element
             */
            public void xsetBaseAddress(XmlString baseAddress) {
                // Typed copy into baseAddress.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(BASEADDRESS$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(BASEADDRESS$2);
                    }
                    target.set(baseAddress);
                }
            }

            /**
             * Gets the "addressSpan" element
             */
            public String getAddressSpan() {
                // Returns addressSpan text or null, independent of baseAddress.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "addressSpan" element
             */
            public XmlString xgetAddressSpan() {
                // Live addressSpan node, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    return target;
                }
            }

            /**
             * Sets the "addressSpan" element
             */
            public void setAddressSpan(String addressSpan) {
                // Writes addressSpan text, adding the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ADDRESSSPAN$4);
                    }
                    target.setStringValue(addressSpan);
                }
            }

            /**
             * Sets (as xml) the "addressSpan" element
             */
            public void xsetAddressSpan(XmlString addressSpan) {
                // Typed copy into addressSpan, creating the child when the device has none.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(ADDRESSSPAN$4, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(ADDRESSSPAN$4);
                    }
                    target.set(addressSpan);
                }
            }
        }
        /**
         * An XML LinkerSection(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class LinkerSectionImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.LinkerSection {
            /**
             * Wraps one LinkerSection element pairing a section name with a region name, both
             * plain text children found by first occurrence.
             */
            public LinkerSectionImpl(SchemaType sType) {
                super(sType);
            }

            private static final QName SECTIONNAME$0 = new QName("", "sectionName");
            private static final QName REGIONNAME$2 = new QName("", "regionName");

            /**
             * Gets the "sectionName" element
             */
            public String getSectionName() {
                // Returns sectionName text or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SECTIONNAME$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "sectionName" element
             */
            public XmlString xgetSectionName() {
                // Node form of sectionName, or null without side effects.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SECTIONNAME$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "sectionName" element
             */
            public void setSectionName(String sectionName) {
                // Sets sectionName, creating the child on first use and overwriting it afterwards.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SECTIONNAME$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(SECTIONNAME$0);
                    }
                    target.setStringValue(sectionName);
                }
            }

            /**
             * Sets (as xml) the "sectionName" element
             */
            public void xsetSectionName(XmlString sectionName) {
                // Typed copy into sectionName.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SECTIONNAME$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(SECTIONNAME$0);
                    }
                    target.set(sectionName);
                }
            }

            /**
             * Gets the "regionName" element
             */
            public String getRegionName() {
                // Returns this section's regionName as text, or null; it is not resolved to a
                // LinkerRegion object here.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(REGIONNAME$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "regionName" element
             */
            public XmlString xgetRegionName() {
                // Live regionName node of this section, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(REGIONNAME$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "regionName" element
             */
            public void setRegionName(String regionName) {
                // Writes the region name; this class does not check that a LinkerRegion with that
                // name exists.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(REGIONNAME$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(REGIONNAME$2);
                    }
                    target.setStringValue(regionName);
                }
            }

            /**
             * Sets (as xml) the "regionName" element
             */
            public void xsetRegionName(XmlString regionName) {
                // Typed copy into regionName, adding the child when missing.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(REGIONNAME$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(REGIONNAME$2);
                    }
                    target.set(regionName);
                }
            }
        }
        /**
         * An XML AltSysInitInstanceEnable(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class AltSysInitInstanceEnableImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.AltSysInitInstanceEnable {
            /**
             * Wraps one AltSysInitInstanceEnable element: a text slaveDesc and a boolean enabled,
             * both unqualified children.
             */
            public AltSysInitInstanceEnableImpl(SchemaType sType) {
                super(sType);
            }

            /**
             * slaveDesc is a different local name from slaveDescriptor in the memory classes, so
             * neither lookup matches the other's children.
             */
            private static final QName SLAVEDESC$0 = new QName("", "slaveDesc");
            private static final QName ENABLED$2 = new QName("", "enabled");

            /**
             * Gets the "slaveDesc" element
             */
            public String getSlaveDesc() {
                // Returns slaveDesc text or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SLAVEDESC$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "slaveDesc" element
             */
            public XmlString xgetSlaveDesc() {
                // Node form of slaveDesc, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SLAVEDESC$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "slaveDesc" element
             */
            public void setSlaveDesc(String slaveDesc) {
                // Sets slaveDesc, adding the child if missing.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(SLAVEDESC$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(SLAVEDESC$0);
                    }
                    target.setStringValue(slaveDesc);
                }
            }

            /**
             * Sets (as xml) the "slaveDesc" element
             */
            public void xsetSlaveDesc(XmlString slaveDesc) {
                // Typed copy into slaveDesc, creating the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(SLAVEDESC$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(SLAVEDESC$0);
                    }
                    target.set(slaveDesc);
                }
            }

            /**
             * Gets the "enabled" element
             */
            public boolean getEnabled() {
                // A missing enabled child gives false, the same as a stored false; present text is
                // read as an XML Schema boolean, so true or 1 give true.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ENABLED$2, 0);
                    if (target == null) {
                        return false;
                    }
                    return target.getBooleanValue();
                }
            }

            /**
             * Gets (as xml) the "enabled" element
             */
            public XmlBoolean xgetEnabled() {
                // Returns the XmlBoolean node or null; use it to learn whether enabled is present
                // at all.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlBoolean target = null;
                    target = (XmlBoolean) get_store().find_element_user(ENABLED$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "enabled" element
             */
            public void setEnabled(boolean enabled) {
                // Stores the boolean, creating the child if needed; afterwards the getter reflects
                // the stored value instead of the missing-child default.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(ENABLED$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(ENABLED$2);
                    }
                    target.setBooleanValue(enabled);
                }
            }

            /**
             * Sets (as xml) the "enabled" element
             */
            public void xsetEnabled(XmlBoolean enabled) {
                // Copies an XmlBoolean into enabled, adding the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlBoolean target = null;
                    target = (XmlBoolean) get_store().find_element_user(ENABLED$2, 0);
                    if (target == null) {
                        target = (XmlBoolean) get_store().add_element_user(ENABLED$2);
                    }
                    target.set(enabled);
                }
            }
        }
        /**
         * An XML DriverPackageInfo(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class DriverPackageInfoImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.DriverPackageInfo {
            /**
             * Wraps one DriverPackageInfo element with three text children; besides name and
             * version, which SoftwarePackageInfo also has, it carries moduleName.
             */
            public DriverPackageInfoImpl(SchemaType sType) {
                super(sType);
            }

            private static final QName NAME$0 = new QName("", "name");
            private static final QName VERSION$2 = new QName("", "version");
            private static final QName MODULENAME$4 = new QName("", "moduleName");

            /**
             * Gets the "name" element
             */
            public String getName() {
                // Returns the package name text or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(NAME$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "name" element
             */
            public XmlString xgetName() {
                // Node form of name, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(NAME$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "name" element
             */
            public void setName(String name) {
                // Sets name text, creating the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(NAME$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(NAME$0);
                    }
                    target.setStringValue(name);
                }
            }

            /**
             * Sets (as xml) the "name" element
             */
            public void xsetName(XmlString name) {
                // Typed copy into name.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(NAME$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(NAME$0);
                    }
                    target.set(name);
                }
            }

            /**
             * Gets the "version" element
             */
            public String getVersion() {
                // Returns version text as stored; no version parsing or comparison happens here.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(VERSION$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "version" element
             */
            public XmlString xgetVersion() {
                // Live version node, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(VERSION$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "version" element
             */
            public void setVersion(String version) {
                // Sets version text, adding the child if missing.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(VERSION$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(VERSION$2);
                    }
                    target.setStringValue(version);
                }
            }

            /**
             * Sets (as xml) the "version" element
             */
            public void xsetVersion(XmlString version) {
                // Typed copy into version.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(VERSION$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(VERSION$2);
                    }
                    target.set(version);
                }
            }

            /**
             * Gets the "moduleName" element
             */
            public String getModuleName() {
                // Returns moduleName text or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MODULENAME$4, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "moduleName" element
             */
            public XmlString xgetModuleName() {
                // Node form of moduleName, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(MODULENAME$4, 0);
                    return target;
                }
            }

            /**
             * Sets the "moduleName" element
             */
            public void setModuleName(String moduleName) {
                // Sets moduleName, adding it if missing.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MODULENAME$4, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(MODULENAME$4);
                    }
                    target.setStringValue(moduleName);
                }
            }

            /**
             * Sets (as xml) the "moduleName" element
             */
            public void xsetModuleName(XmlString moduleName) {
                // Typed copy into moduleName, creating the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(MODULENAME$4, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(MODULENAME$4);
                    }
                    target.set(moduleName);
                }
            }
        }
        /**
         * An XML SoftwarePackageInfo(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class SoftwarePackageInfoImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.SoftwarePackageInfo {
            /**
             * Wraps one SoftwarePackageInfo element with a name and a version, each handled by the
             * same four accessors as in DriverPackageInfo but without moduleName.
             */
            public SoftwarePackageInfoImpl(SchemaType sType) {
                super(sType);
            }

            private static final QName NAME$0 = new QName("", "name");
            private static final QName VERSION$2 = new QName("", "version");

            /**
             * Gets the "name" element
             */
            public String getName() {
                // Returns the name text of this package entry, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(NAME$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "name" element
             */
            public XmlString xgetName() {
                // Node form of name, or null with nothing created.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(NAME$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "name" element
             */
            public void setName(String name) {
                // Sets name text, adding the child on first use and overwriting it later.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(NAME$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(NAME$0);
                    }
                    target.setStringValue(name);
                }
            }

            /**
             * Sets (as xml) the "name" element
             */
            public void xsetName(XmlString name) {
                // Typed copy into name.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(NAME$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(NAME$0);
                    }
                    target.set(name);
                }
            }

            /**
             * Gets the "version" element
             */
            public String getVersion() {
                // Returns version text or null, unparsed.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(VERSION$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "version" element
             */
            public XmlString xgetVersion() {
                // Live version node, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(VERSION$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "version" element
             */
            public void setVersion(String version) {
                // Sets version text, adding the child when absent.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(VERSION$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(VERSION$2);
                    }
                    target.setStringValue(version);
                }
            }

            /**
             * Sets (as xml) the "version" element
             */
            public void xsetVersion(XmlString version) {
                // Typed copy into version, creating the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(VERSION$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(VERSION$2);
                    }
                    target.set(version);
                }
            }
        }
        /**
         * An XML IgnoredFileInfo(@http://www.torrazo.com/embeddedsw/bsp/schema).
         * This is a complex type.
         */
        public static class IgnoredFileInfoImpl extends XmlComplexContentImpl implements SettingsDocument.Settings.IgnoredFileInfo {
            /**
             * Wraps one IgnoredFileInfo element holding a component name and a file name as text,
             * each reached through the first-child lookup used across the file.
             */
            public IgnoredFileInfoImpl(SchemaType sType) {
                super(sType);
            }

            private static final QName COMPONENTNAME$0 = new QName("", "componentName");
            private static final QName FILENAME$2 = new QName("", "fileName");

            /**
             * Gets the "componentName" element
             */
            public String getComponentName() {
                // Returns componentName text or null.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(COMPONENTNAME$0, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "componentName" element
             */
            public XmlString xgetComponentName() {
                // Node form of componentName, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(COMPONENTNAME$0, 0);
                    return target;
                }
            }

            /**
             * Sets the "componentName" element
             */
            public void setComponentName(String componentName) {
                // Sets componentName, adding the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(COMPONENTNAME$0, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(COMPONENTNAME$0);
                    }
                    target.setStringValue(componentName);
                }
            }

            /**
             * Sets (as xml) the "componentName" element
             */
            public void xsetComponentName(XmlString componentName) {
                // Typed copy into componentName.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(COMPONENTNAME$0, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(COMPONENTNAME$0);
                    }
                    target.set(componentName);
                }
            }

            /**
             * Gets the "fileName" element
             */
            public String getFileName() {
                // Returns fileName text as stored, or null; no path handling is done.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(FILENAME$2, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "fileName" element
             */
            public XmlString xgetFileName() {
                // Live fileName node, or null.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(FILENAME$2, 0);
                    return target;
                }
            }

            /**
             * Sets the "fileName" element
             */
            public void setFileName(String fileName) {
                // Sets fileName text, creating the child when missing and overwriting it
                // afterwards.
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(FILENAME$2, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(FILENAME$2);
                    }
                    target.setStringValue(fileName);
                }
            }

            /**
             * Sets (as xml) the "fileName" element
             */
            public void xsetFileName(XmlString fileName) {
                // Typed copy into fileName, adding the child on first use.
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(FILENAME$2, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(FILENAME$2);
                    }
                    target.set(fileName);
                }
            }
        }
    }
}
