package com.torrazo.embeddedsw.bsp.settings;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.util.Version;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

public class XmlBeanSettingsImporter implements IEmbeddedSoftwareSettings {

    /**
     * Attribute name for path to JDI file
     */
    public static final String JDI_FILE = "JdiFile";

    /**
     * Attribute name for target CPU
     */
    public static final String CPU = "Cpu";

    /**
     * Attribute name for SOPC design file location
     */
    public static final String SOPC_DESIGN_FILE = "SopcDesignFile";
    
    /**
     * Attribute name for HPS settings path
     */
    public static final String HPS_SETTINGS_PATH = "HpsSettingsPath";

    /**
     * Attribute name for version of the embedded software product
     */
    public static final String BSP_VERSION = "BspVersion";

    /**
     * Attribute name for BSP type
     */
    public static final String BSP_TYPE = "BspType";

    /**
     * Attribute name for BSP Directory: Absolute path to the BSP.
     */
    public static final String BSP_GENERATED_LOCATION = "BspGeneratedLocation";

    /**
     * Attribute name for BSP settings Filename
     */
    public static final String BSP_SETTINGS_FILE = "BspSettingsFile";

    /**
     * Attribute name for general bsp generate date/time
     */
    public static final String BSP_GENERATED_TIME_STAMP = "BspGeneratedTimeStamp";

    /**
     * Attribute name for date/time in unix format
     */
    public static final String BSP_GENERATED_UNIX_TIME_STAMP = "BspGeneratedUnixTimeStamp";
    

    /**
     * The root of this object model is a SettingsDocument
     */
    private SettingsDocument.Settings settings;

    /**
     * Set of individual settings
     */
    private Set<SettingsDocument.Settings.Setting> settingSet;

    /**
     * Set of individual software package information
     */
    private Set<SettingsDocument.Settings.SoftwarePackageInfo> softwarePackageInfoSet;

    /**
     * Set of driver package information
     */
    private Set<SettingsDocument.Settings.DriverPackageInfo> driverPackageInfoSet;

    /**
     * Set of ignored file information
     */
    private Set<SettingsDocument.Settings.IgnoredFileInfo> ignoredFileInfoSet;

    /**
     * The actual file handle for .bsp files
     */
    private File settingsFile;

    /**
     * The version of the IEmbeddedSoftwareSettings schema parser
     */
    private String parserDefinedSchemaVersion;

    /**
     * The persisted (saved) settings file schemaVersion
     */
    private String persistedSettingsFileSchemaVersion;

    /**
     * Information on where the memory should reside.
     */
    private Set<SettingsDocument.Settings.LinkerRegion> linkerRegionSet;

    /**
     * Information on where the code should reside
     */
    private Set<SettingsDocument.Settings.LinkerSection> linkerSectionSet;
    
    /**
     * Information on specific memory devices
     */
    private Set<SettingsDocument.Settings.MemoryDevice> memoryDeviceSet;

    /**
     * Constructor used for reading in pre-existing BSP.settings files
     * 
     * @param settingsFile
     *            - Settings file from which to initialize this object
     * @throws XmlException
     *             - XMLBeans parsing exception
     * @throws IOException
     *             - File IO Exception
     */
    public XmlBeanSettingsImporter(File settingsFile) throws XmlException,
            IOException {

        // The existence check runs before the field is assigned, so a missing file leaves the new
        // object unused. The file is stored before loading so that schema version messages can
        // name its path.
        if (!settingsFile.exists())
            throw new FileNotFoundException(settingsFile.toString());
        this.settingsFile = settingsFile;

        this.loadSettings(settingsFile);
    }

    /**
     * Constructor for an empty importer; settings can be loaded later.
     */
    public XmlBeanSettingsImporter() {
    }

    @Override
    public Set<SettingsDocument.Settings.Setting> getSettings() {
        return settingSet;
    }

    public File getSettingsFile() {
        return settingsFile;
    }

    public void setSettingsFile(File bspSettingsFile) {
        this.settingsFile = bspSettingsFile;
    }

    public Set<SettingsDocument.Settings.DriverPackageInfo> getDriverPackageInfos() {
        return driverPackageInfoSet;
    }

    public Set<SettingsDocument.Settings.SoftwarePackageInfo> getSoftwarePackageInfos() {
        return softwarePackageInfoSet;
    }

    public SettingsDocument.Settings getSettingsParent() {
        return settings;
    }

    /**
     * Returns the DriverPackageInfo whose module name matches the slaveDescriptor
     * parameter (ignoring case), or null if there is none.
     * 
     * @param slaveDescriptor
     *            - descriptor value for which to return related DriverPackageInfo object.
     * @return
     */
    public SettingsDocument.Settings.DriverPackageInfo getDriverPackageInfo(
            String slaveDescriptor) {
        // The match is on module name, not package name, and ignores case. The first match in the
        // set's descending order wins.
        for (SettingsDocument.Settings.DriverPackageInfo info : driverPackageInfoSet) {
            if (info.getModuleName().equalsIgnoreCase(slaveDescriptor))
                return info;
        }
        return null;
    }

    /**
     * Returns the SoftwarePackageInfo element corresponding to the specified packageName
     * 
     * @param packageName
     *            - Name of desired SoftwarePackageInfo object
     * @return
     */
    public SettingsDocument.Settings.SoftwarePackageInfo getSoftwarePackageInfo(
            String packageName) {
        for (SettingsDocument.Settings.SoftwarePackageInfo info : softwarePackageInfoSet) {
            if (info.getName().equalsIgnoreCase(packageName))
                return info;
        }
        return null;
    }
    
    /**
     * Returns the Linker Section information corresponding to the specified section name.
     * There could be more than one linker section info object for a specific section, so this
     * method returns on the first match of section name.
     * 
     * @param sectionName
     *            - Name of desired LinkerSection information object
     * @return
     */
    public SettingsDocument.Settings.LinkerSection getLinkerSectionInfo(
            String sectionName) {
        // The first match follows the set's descending order by region name and section name. This
        // is not necessarily the order of the elements in the file.
        for (SettingsDocument.Settings.LinkerSection info : linkerSectionSet) {
            if (info.getSectionName().equalsIgnoreCase(sectionName))
                return info;
        }
        return null;
    }
    
    /**
     * Returns the Linker Region information corresponding to the specified region name.
     * There could be more than one linker region info object for a specific region, so this
     * method returns on the first match of region name.
     * 
     * @param regionName
     *            - Name of desired LinkerRegion information object
     * @return
     */
    public SettingsDocument.Settings.LinkerRegion getLinkerRegionInfo(
            String regionName) {
        for (SettingsDocument.Settings.LinkerRegion info : linkerRegionSet) {
            if (info.getRegionName().equalsIgnoreCase(regionName))
                return info;
        }
        return null;
    }
    
    /**
     * Loads the contents of the specified .bsp file
     * 
     * @param bspSettingsFile
     *            - Input file
     * @throws IOException
     *             - bad things happened when reading the input file
     * @throws XmlException
     *             - error parsing the xml document
     */
	public void loadSettings(File bspSettingsFile) throws IOException,
            XmlException {
        if (!bspSettingsFile.exists())
            throw new FileNotFoundException(bspSettingsFile.toString());

        FileInputStream fin = new java.io.FileInputStream(bspSettingsFile);
        BufferedInputStream bin = new BufferedInputStream(fin);
        loadSettings(convertFrom10_0SettingsSchema(bin));
    }

    /**
     * Reads the whole stream into memory and decodes it with the platform default charset, because
     * the namespace rewrite below works on text. The stream is always closed here, which also
     * closes the FileInputStream it wraps. If reading fails, the error is only logged and the
     * method returns whatever reader was built so far, which can be null.
     */
    private StringReader convertFrom10_0SettingsSchema(BufferedInputStream bin) {
        ByteArrayOutputStream entireFileContentsBuffer = new ByteArrayOutputStream();
        StringReader stringReader = null;
        try {
            byte[] contents = new byte[1024];

            int bytesRead = 0;
            while ((bytesRead = bin.read(contents)) != -1) {
                entireFileContentsBuffer.write(contents, 0, bytesRead);
            }
            String entireFileContents = entireFileContentsBuffer.toString();
            stringReader = new StringReader(entireFileContents);

            // Files written against the older namespace are rewritten in memory so that XmlBeans
            // parses them as the current SettingsDocument type. Every occurrence of the text is
            // replaced, not only the namespace declaration. The file on disk is never changed.
            if(entireFileContents.contains("embeddedsw/schema")) {
            	entireFileContents = entireFileContents.replace("embeddedsw/schema", "embeddedsw/bsp/schema");
    			stringReader = new StringReader(entireFileContents);
    			LoggingModelUtils.logDebug("BSP Settings file internally converted to use 'com.torrazo.embeddedsw.bsp.schema' namespace from 'com.torrazo.embeddedsw.schema' namespace");
    		}            
           
        } catch (Exception e) {
        	LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
        }
        finally{
        	try {
				if(bin != null)
					bin.close();
			} catch (IOException e) {
				LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
			}
        }
        
        return stringReader;
    }
    
    /**
     * Parses the settings from the supplied reader and loads them into this object.
     * 
     * @param settingsReader
     *            - Reader over the contents of the .bsp file.
     * @throws XmlException
     * @throws IOException
     */
    public void loadSettings(Reader settingsReader) throws XmlException, IOException {
        // A null reader means the conversion step above failed and has already logged the cause.
        // Failing here stops an empty model from being loaded without notice.
        if (settingsReader == null)
            throw new RuntimeException("The embedded settings reader is null");
        XmlObject xmlObjExpected = XmlObject.Factory.parse(settingsReader);
        loadSettings(xmlObjExpected);
    }

    private void loadSettings(XmlObject xmlSettingsObject) throws XmlException,
            IOException {
        SettingsDocument settingsDoc = null;

        // Any other parsed document type is ignored without an error, so a wrong root element
        // leaves the sets exactly as they were, possibly null.
        if (xmlSettingsObject instanceof SettingsDocument) {
            settingsDoc = SettingsDocument.class.cast(xmlSettingsObject);
            parserDefinedSchemaVersion = getSchemaVersion(settingsDoc);

            settings = settingsDoc.getSettings();
            persistedSettingsFileSchemaVersion = settings.getSchemaVersion();

            validateSchemaVersion();

            // Each set is created only on the first load. A later load on the same instance adds
            // to the existing contents instead of replacing them.
            if (this.settingSet == null) {
                settingSet = new LinkedHashSet<SettingsDocument.Settings.Setting>();
            }
                
            // TreeSet treats two entries whose comparator result is 0 as the same element and
            // keeps only the first one. Name plus version is therefore the identity key here. For
            // example "a"+"1.0" and "b"+"2.0" compare as "a1.0" and "b2.0"; the operands are
            // swapped, so "b2.0" sorts first.
            if(softwarePackageInfoSet == null) {
            	 /**
                 * a comparator that sorts the software package info files in reverse
                 * order of name followed by version.
                 */
    			class SoftwarePackageInfoComparator implements Comparator<SettingsDocument.Settings.SoftwarePackageInfo> {

                    @Override
                    public int compare(
                            SettingsDocument.Settings.SoftwarePackageInfo package1,
                            SettingsDocument.Settings.SoftwarePackageInfo package2) {
                        String str1 = package1.getName() + package1.getVersion();
                        String str2 = package2.getName() + package2.getVersion();
                        return (str2.compareTo(str1));
                    }
                }
            	softwarePackageInfoSet = new TreeSet<SettingsDocument.Settings.SoftwarePackageInfo>(new SoftwarePackageInfoComparator());
            }
            
            // The key is name, version and module name concatenated. Entries that differ only in
            // module name are kept, but entries with the same concatenated text are merged into
            // one. The order is descending.
            if(driverPackageInfoSet == null) {
            	/**
                 * a comparator that sorts the driver package info files in reverse
                 * order of name followed by version and module name.
                 */
    			class DriverPackageInfoComparator implements Comparator<SettingsDocument.Settings.DriverPackageInfo> {

                    @Override
                    public int compare(
                            SettingsDocument.Settings.DriverPackageInfo package1,
                            SettingsDocument.Settings.DriverPackageInfo package2) {
                        String str1 = package1.getName() + package1.getVersion()
                                + package1.getModuleName();
                        String str2 = package2.getName() + package2.getVersion()
                                + package2.getModuleName();
                        return (str2.compareTo(str1));
                    }
                }
            	driverPackageInfoSet = new TreeSet<SettingsDocument.Settings.DriverPackageInfo>(new DriverPackageInfoComparator());
            }
            
            // The file name plus the component name is the identity key. A second entry with the
            // same key is dropped.
            if(ignoredFileInfoSet == null) {
            	/**
                 * a comparator that sorts the ignored files by file name and component name descending (Z-A)
                 */
    			class IgnoredFileInfoComparator<T> implements Comparator<T> {

                    @Override
                    public int compare(Object o1,
                            Object o2) {
                    	SettingsDocument.Settings.IgnoredFileInfo package1 = (SettingsDocument.Settings.IgnoredFileInfo) o1;
                    	SettingsDocument.Settings.IgnoredFileInfo package2 = (SettingsDocument.Settings.IgnoredFileInfo) o2;
                        String str1 = package1.getFileName() + package1.getComponentName();
                        String str2 = package2.getFileName() + package2.getComponentName();
                        return (str2.compareTo(str1));
                    }
                }
            	ignoredFileInfoSet = new TreeSet<SettingsDocument.Settings.IgnoredFileInfo>(new IgnoredFileInfoComparator());
            }
            
            // Regions with the same name and address range collapse into one entry. This is why
            // the region lookup returns only the first match.
            if(linkerRegionSet == null) {
            	/**
                 * a comparator that sorts the linker regions by region name and address range descending (Z-A)
                 */
    			class LinkerRegionComparator implements Comparator<SettingsDocument.Settings.LinkerRegion> {

                    @Override
                    public int compare(SettingsDocument.Settings.LinkerRegion linkerRegion1,
                            SettingsDocument.Settings.LinkerRegion linkerRegion2) {
                        String str1 = linkerRegion1.getRegionName() + linkerRegion1.getAddressRange();
                        String str2 = linkerRegion2.getRegionName() + linkerRegion2.getAddressRange();
                        return str2.compareTo(str1);
                    }
                }
            	linkerRegionSet = new TreeSet<SettingsDocument.Settings.LinkerRegion>(new LinkerRegionComparator());
            }
            
            // Devices are keyed by slave descriptor, base address and span, all concatenated as
            // text. The order is descending by that string, not by numeric address.
            if(memoryDeviceSet == null) {
            	/**
                 * a comparator that sorts the memory devices by slave descriptor, base address and span descending (Z-A)
                 */
    			class MemoryDeviceComparator implements Comparator<SettingsDocument.Settings.MemoryDevice> {

                    @Override
                    public int compare(SettingsDocument.Settings.MemoryDevice memoryDevice1,
                            SettingsDocument.Settings.MemoryDevice memoryDevice2) {
                        String str1 = memoryDevice1.getSlaveDescriptor() + memoryDevice1.getBaseAddress() + memoryDevice1.getAddressSpan();
                        String str2 = memoryDevice2.getSlaveDescriptor()  + memoryDevice2.getBaseAddress() + memoryDevice2.getAddressSpan();
                        return str2.compareTo(str1);
                    }
                }
            	memoryDeviceSet = new TreeSet<SettingsDocument.Settings.MemoryDevice>(new MemoryDeviceComparator());
            }
            
            // The key is region name first, then section name. The set therefore groups sections
            // by region rather than by section name.
            if(linkerSectionSet == null) {
            	/**
                 * a comparator that sorts the linker sections by region name and section name descending (Z-A)
                 */
    			class LinkerSectionComparator implements Comparator<SettingsDocument.Settings.LinkerSection> {

                    @Override
                    public int compare(SettingsDocument.Settings.LinkerSection linkerSection1,
                            SettingsDocument.Settings.LinkerSection linkerSection2) {
                        String str1 = linkerSection1.getRegionName() + linkerSection1.getSectionName();
                        String str2 = linkerSection2.getRegionName()  + linkerSection2.getSectionName();
                        return str2.compareTo(str1);
                    }
                }
            	linkerSectionSet = new TreeSet<SettingsDocument.Settings.LinkerSection>(new LinkerSectionComparator());
            }

            XmlObject[] xmlObjects = null;

            // Only children named "Setting" with no namespace are selected. Each one goes through
            // addSetting, so missing fields get defaults and every setting ends up enabled.
            xmlObjects = settings.selectChildren("", "Setting");
            for (XmlObject xmlObject : xmlObjects) {
                if (xmlObject instanceof SettingsDocument.Settings.Setting) {
                    SettingsDocument.Settings.Setting setting = (SettingsDocument.Settings.Setting) xmlObject;
                    this.addSetting(setting);
                }
            }

            xmlObjects = settings.selectChildren("", "SoftwarePackageInfo");
            for (XmlObject xmlObject : xmlObjects) {
                // An element selected as SoftwarePackageInfo may actually be a DriverPackageInfo
                // instance. It is routed to the driver set, so both loops can feed
                // driverPackageInfoSet.
                if (xmlObject instanceof SettingsDocument.Settings.SoftwarePackageInfo) {
                    SettingsDocument.Settings.SoftwarePackageInfo softwarePackageInfo = (SettingsDocument.Settings.SoftwarePackageInfo) xmlObject;
                    softwarePackageInfoSet.add(softwarePackageInfo);
                } else if (xmlObject instanceof SettingsDocument.Settings.DriverPackageInfo) {
                    SettingsDocument.Settings.DriverPackageInfo driverPackageInfo = (SettingsDocument.Settings.DriverPackageInfo) xmlObject;
                    driverPackageInfoSet.add(driverPackageInfo);
                }
            }

            xmlObjects = settings.selectChildren("", "DriverPackageInfo");
            for (XmlObject xmlObject : xmlObjects) {
                if (xmlObject instanceof SettingsDocument.Settings.DriverPackageInfo) {
                    SettingsDocument.Settings.DriverPackageInfo driverPackageInfo = (SettingsDocument.Settings.DriverPackageInfo) xmlObject;
                    driverPackageInfoSet.add(driverPackageInfo);
                }
            }

            xmlObjects = settings.selectChildren("", "IgnoredFileInfo");
            for (XmlObject xmlObject : xmlObjects) {
                if (xmlObject instanceof SettingsDocument.Settings.IgnoredFileInfo) {
                    SettingsDocument.Settings.IgnoredFileInfo ignoredFileInfo = (SettingsDocument.Settings.IgnoredFileInfo) xmlObject;
                    ignoredFileInfoSet.add(ignoredFileInfo);
                }
            }
            
            xmlObjects = settings.selectChildren("", "LinkerRegion");
            for (XmlObject xmlObject : xmlObjects) {
                if (xmlObject instanceof SettingsDocument.Settings.LinkerRegion) {
                    SettingsDocument.Settings.LinkerRegion linkerRegion = (SettingsDocument.Settings.LinkerRegion) xmlObject;
                    linkerRegionSet.add(linkerRegion);
                }
            }
            
            xmlObjects = settings.selectChildren("", "MemoryDevice");
            for (XmlObject xmlObject : xmlObjects) {
                if (xmlObject instanceof SettingsDocument.Settings.MemoryDevice) {
                    SettingsDocument.Settings.MemoryDevice memoryDevice = (SettingsDocument.Settings.MemoryDevice) xmlObject;
                    memoryDeviceSet.add(memoryDevice);
                }
            }
            
            xmlObjects = settings.selectChildren("", "LinkerSection");
            for (XmlObject xmlObject : xmlObjects) {
                if (xmlObject instanceof SettingsDocument.Settings.LinkerSection) {
                    SettingsDocument.Settings.LinkerSection linkerSection = (SettingsDocument.Settings.LinkerSection) xmlObject;
                    linkerSectionSet.add(linkerSection);
                }
            }
        }
    }

    public Set<SettingsDocument.Settings.LinkerRegion> getLinkerRegionSet() {
		return linkerRegionSet;
	}
    
    public Set<SettingsDocument.Settings.LinkerSection> getLinkerSectionSet() {
		return linkerSectionSet;
	}
    
    /**
     * Accessor for all of the IgnoredFileInfo objects that were either enumerated or implied as ignorable files during
     * BSP generation
     * 
     * @return
     */
    public Set<SettingsDocument.Settings.IgnoredFileInfo> getIgnoredFileInfos() {
        return this.ignoredFileInfoSet;
    }

    /**
     * Adds a single setting to this SettingsDocument, filling in defaults for missing fields
     * 
     * @param setting
     */
    public void addSetting(SettingsDocument.Settings.Setting setting) {
        // The default value is filled in before an empty value is replaced. Every null text field
        // is then set to "none", so later code can read these fields without null checks.
        if (setting.getDefaultValue() == null) {
            setting.setDefaultValue(SettingUtils.getInitialDefaultValues(setting).toString());
        }
        // An empty or missing value is stored as the "_use_default_value_" marker rather than as
        // an empty string.
        if (setting.getValue() == null || setting.getValue().equals("")) {
            setting.setValue("_use_default_value_");
        }
        if (setting.getIdentifier() == null) {
            setting.setIdentifier("none");
        }
        if (setting.getDestinationFile() == null) {
            setting.setDestinationFile("none");
        }
        if (setting.getDescription() == null) {
            setting.setDescription("none");
        }
        if (setting.getRestrictions() == null) {
            setting.setRestrictions("none");
        }
        // Every added setting is enabled, whatever the file says.
        setting.setEnabled(true);
        SettingUtils.validateSetting(setting);

        // settingSet exists only after a document has been loaded. Calling this method on an
        // importer built with the no-argument constructor throws NullPointerException. Because the
        // set is a LinkedHashSet, settings keep the order in which they were added.
        settingSet.add(setting);
    }

    /**
     * Returns the schema version of the specified SettingsDocument, read from the version
     * attribute of the schema resource its type was compiled from. If that resource is
     * missing, the error is logged and the current product version is returned.
     * 
     * @param settingsDoc
     * @return
     * @throws XmlException
     * @throws IOException
     */
    public static String getSchemaVersion(SettingsDocument settingsDoc)
            throws XmlException, IOException {

    	// The version is taken from the version attribute of the compiled schema resource. That
    	// resource is looked up on the classpath under the XmlBeans source name of the document
    	// type.
    	String source = settingsDoc.schemaType().getSourceName();
    	String schemaPath = "/schemaorg_apache_xmlbeans/src/" + source;
    	
        InputStream is = XmlBeanSettingsImporter.class.getResourceAsStream(schemaPath);
        // If the resource is missing, the current product version is returned instead of failing.
        // The validation that follows then compares the file against that product version.
        if (is == null) {
        	LoggingModelUtils.logError( new RuntimeException("Resource not found: " + schemaPath));
        	return Version.create().toString();
        }
        SchemaDocument.Schema schema;
        SchemaDocument schemadoc = SchemaDocument.Factory.parse(is);
        schema = schemadoc.getSchema();
        return schema.getVersion();
    }

    /**
     * Validations on the schema version.
     * 
     * Logs an error when the persisted schema version is missing or is neither the parser's
     * version nor one of the accepted older versions.
     */
    private void validateSchemaVersion() {

        String filename = null;
        if (settingsFile != null) {
            filename = settingsFile.getPath();
        }

        // A file without a schemaVersion attribute is accepted without a message only when the
        // parser's own schema version is "1.3".
        if (persistedSettingsFileSchemaVersion == null
                && parserDefinedSchemaVersion.equals("1.3")) {
            return;
        }

        // Validation only logs. It never throws, so a file with an unexpected version is still
        // loaded. The filename is null when the document came from a reader and no settings file
        // has been set.
        if (persistedSettingsFileSchemaVersion == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.BAD_SCHEMAVERSION,
                    new Object[] { filename, null, parserDefinedSchemaVersion });
        } else if (!persistedSettingsFileSchemaVersion
                .equals(parserDefinedSchemaVersion)
                && !persistedSettingsFileSchemaVersion.equals("1.4")
                && !persistedSettingsFileSchemaVersion.equals("1.5")
                && !persistedSettingsFileSchemaVersion.equals("1.6")
                && !persistedSettingsFileSchemaVersion.equals("1.7")
                && !persistedSettingsFileSchemaVersion.equals("1.8")
                ) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.BAD_SCHEMAVERSION,
                    new Object[] {
                            filename,
                            persistedSettingsFileSchemaVersion,
                            parserDefinedSchemaVersion });
        }
    }

    /**
     * Returns a map of the settings header
     */
    public Map<String, String> getSettingsHeaderMap() {
        Map<String, String> settingsMap = new LinkedHashMap<String, String>();

        // A LinkedHashMap keeps the header keys in the order they are inserted here. Attributes
        // that are absent from the file appear with null values.
        settingsMap.put(BSP_GENERATED_UNIX_TIME_STAMP,
                settings.getBspGeneratedUnixTimeStamp());
        settingsMap.put(BSP_GENERATED_TIME_STAMP,
                settings.getBspGeneratedTimeStamp());
        settingsMap.put(BSP_SETTINGS_FILE, settings.getBspSettingsFile());
        settingsMap.put(BSP_GENERATED_LOCATION,
                settings.getBspGeneratedLocation());
        settingsMap.put(BSP_TYPE, settings.getBspType());
        settingsMap.put(BSP_VERSION, settings.getBspVersion());
        settingsMap.put(SOPC_DESIGN_FILE, settings.getSopcDesignFile());
        settingsMap.put(HPS_SETTINGS_PATH, settings.getHpsSettingsPath());
        settingsMap.put(CPU, settings.getCpu());
        settingsMap.put(JDI_FILE, settings.getJdiFile());

        return settingsMap;
    }

    /**
     * Returns the actual setting object
     */
    @Override
    public SettingsDocument.Settings.Setting getSetting(String settingName) {
    	
    	// A null or empty name is only logged; the search still runs. With a null name,
    	// equalsIgnoreCase never matches, so the result is null.
    	if(settingName == null || settingName.length() == 0)
    		LoggingModelUtils.logStatus(Level.SEVERE, Messages.TCL_SETTINGS_PARSE_ERROR, 
    				new Object [] {"the name of the setting cannot be 'null' or an empty string"});
    	
        // Before any load the settings are null, and the method returns null instead of throwing.
        if(getSettings() == null) return null;
        
        for(SettingsDocument.Settings.Setting setting : getSettings()) {
        	
            // The name comparison ignores case, so "Hal.Foo" and "hal.foo" select the same
            // setting. The first one in insertion order is returned.
            if(setting.getSettingName().equalsIgnoreCase(settingName))
                return setting;
        }
        
        return null;
    }
    
    /**
     * Sets a new value for the setting identified by the name and value parameters.
     * 
     * @param settingName
     * @param value
     * @return the setting for which we set a new value
     */
    @Override
    public SettingsDocument.Settings.Setting setSettingValueString(String settingName, String value) {
    	
    	// Null arguments are only logged. Unlike getSetting, this method has no guard for unloaded
    	// settings, so calling it before a load throws NullPointerException.
    	if(settingName == null)
    		LoggingModelUtils.logStatus(Level.SEVERE, Messages.TCL_SETTINGS_PARSE_ERROR, 
    				new Object [] {"the name of the setting cannot be 'null'"});
    	if(value == null)
    		LoggingModelUtils.logStatus(Level.SEVERE, Messages.TCL_SETTINGS_PARSE_ERROR, 
    				new Object [] {"the value of the setting: " + settingName + " cannot be 'null'"});
    	
        // get the setting value
        for (SettingsDocument.Settings.Setting setting : getSettings()) {
            if (setting.getSettingName().equalsIgnoreCase(settingName)) {

                // An invalid value throws instead of returning null. A return value of null means
                // only that no setting has that name.
                if(!SettingUtils.validateSettingValue(value, setting))
                	throw new RuntimeException("Invalid setting value '" + value
                            + "'  for setting: " + setting.getSettingName());
                // check if the existing string value and the new string value are the same
                if (SettingUtils.getSettingValueString(setting).equals(value))
                    return setting;

                // updating the settings value
                setting.setValue(value);
                // Validation runs only when the value actually changed. Setting the same string
                // again returns early and leaves the setting untouched.
                SettingUtils.validateSetting(setting);
                return setting;
            }
        }
        return null;
    }

	/**
	 * Collects all of the settings in the specified keySet and adds them
	 * as name=value string pairs into the specified Map
	 * 
	 * @param settingsMap
	 * @param keySet
	 */
	public void getSettingValueStringsMap(Map<String, String> settingsMap, Set<String> keySet) {
		for (SettingsDocument.Settings.Setting setting : getSettings()) {
			// The key lookup here is case-sensitive, unlike getSetting, so a key must match the
			// stored setting name exactly.
			if(keySet.contains(setting.getSettingName())) {
				settingsMap.put(setting.getSettingName(), SettingUtils.getSettingValueString(setting));
			}
		}
	}
    
	/**
	 * Collects all of the settings in the specified keySet and adds them
	 * into the specified Map. 
	 * 
	 * @param settingsMap
	 * @param keySet
	 */
	@Override
	public void getSettingsMap(Map<String, SettingsDocument.Settings.Setting> settingsMap,
			Set<String> keySet) {
		String settingName = null;

		for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
			settingName = iter.next();

			// The lookup ignores case, but the map is keyed with the caller's spelling. Names that
			// are not found are skipped, not mapped to null.
			SettingsDocument.Settings.Setting setting = getSetting(settingName);

			if (setting != null)
				settingsMap.put(settingName, setting);
		}

	}
	
    @Override
    public String getSettingValueString(String settingName) {
    	SettingsDocument.Settings.Setting setting = getSetting(settingName);
    	
    	if(setting != null)
    		return SettingUtils.getSettingValue(setting).toString();
    	
    	return null;

    }
    
    /**
     * Returns the setting as the specified object type
     * 
     * @param settingName
     * @param type
     * @return
     */
    @Override
    public <T> T getSettingValue(String settingName, Class<T> type){
    	SettingsDocument.Settings.Setting setting = getSetting(settingName);
    	T result = null;
    	// The value is not converted. If the stored value is not an instance of the requested
    	// type, the result is null, the same as for a missing setting.
    	Object obj = SettingUtils.getSettingValue(setting);
    	if(type.isInstance(obj))
				result = type.cast(obj);				
		
    	return result;	    	
	}
	
    /**
     * Valid value lists are not supported here; always returns null.
     */
    public List<String> getValidSettingValueStrings(String settingName) {
        return null;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.settings.IEmbeddedSoftwareSettings#getSettingRange(java.lang.String)
	 */
	@Override
	public List<Object> getSettingRange(String settingName) {
		return null;
	}
	
	public void save(SettingsDocument.Settings persistedSettings) {

       // A new Setting element is appended for every current setting. Saving twice into the same
       // parent writes every setting twice.
       for (SettingsDocument.Settings.Setting currentSetting : this.getSettings()) {
            SettingsDocument.Settings.Setting persistedSetting = persistedSettings
                    .addNewSetting();
            persistedSetting.setDestinationFile(currentSetting.getDestinationFile());
            persistedSetting.setType(currentSetting.getType());
            
            String sValue = SettingUtils.getSettingValueString(currentSetting);
		
            // Booleans are written as "1" or "0". "TRUE" becomes "1", while other spellings such
            // as "yes" are written unchanged. The default value below is handled the same way.
            if(currentSetting.getType().equalsIgnoreCase("boolean")) {
				if(sValue.equalsIgnoreCase("true"))
					sValue = "1";
				if(sValue.equalsIgnoreCase("false"))
					sValue = "0";
			}
            persistedSetting.setValue(sValue);
            
            String defaultVal = currentSetting.getDefaultValue();
            
           if(currentSetting.getType().equalsIgnoreCase("boolean")) {
				if(defaultVal.equalsIgnoreCase("true"))
					defaultVal = "1";
				if(defaultVal.equalsIgnoreCase("false"))
					defaultVal = "0";
			}
            persistedSetting.setDefaultValue(defaultVal);
            
            persistedSetting.setSettingName(currentSetting.getSettingName());
            persistedSetting.setIdentifier(currentSetting.getIdentifier());
            persistedSetting.setDescription(currentSetting.getDescription());
            persistedSetting.setRestrictions(currentSetting.getRestrictions());
            persistedSetting.setGroup(currentSetting.getGroup());
           
        }
    }

    /**
     * Returns the current schema version against which this manager was generated
     * 
     * @return
     */
    public String getCurrentSchemaVersion() {
        return parserDefinedSchemaVersion;
    }

    /**
     * Returns the schema version in the supplied .bsp file
     * 
     * @return
     */
    public String getFileSchemaVersion() {
        return persistedSettingsFileSchemaVersion;
    }

	public Set<SettingsDocument.Settings.Setting> getSettings(
			SettingsDocument.Settings.SoftwarePackageInfo swPackage) {
		
		Set<SettingsDocument.Settings.Setting> settingsSet = new HashSet<SettingsDocument.Settings.Setting>();
		
		 for (SettingsDocument.Settings.Setting setting : getSettings()) {
			// The match is a case-sensitive substring test on the setting name. For example,
			// package "hal" matches "hal.sys_clk_timer" but also any name that merely contains
			// "hal". The returned HashSet does not keep the insertion order.
			if(setting.getSettingName().contains(swPackage.getName()))
				 settingsSet.add(setting);
		}
		 
		return settingsSet;
	}
	
	public Set<SettingsDocument.Settings.Setting> getSettings(SettingsDocument.Settings.DriverPackageInfo driver){
		Set<SettingsDocument.Settings.Setting> settingSet = new HashSet<SettingsDocument.Settings.Setting>();
		
		 for (SettingsDocument.Settings.Setting setting : getSettings()) {
			// Settings are matched on the driver name, not the module name, using the same
			// substring test as for software packages.
			if(setting.getSettingName().contains(driver.getName()))
				 settingSet.add(setting);
		}
		 
		return settingSet;
	}

	public Set<SettingsDocument.Settings.SoftwarePackageInfo> getSoftwarePackageInfoSet() {
		return softwarePackageInfoSet;
	}
	
	public Set<SettingsDocument.Settings.MemoryDevice> getMemoryDevices() {
		return memoryDeviceSet;
	}
}
