/*
 * Models a software package whose supported operating system names are kept both as a lower-cased,
 * insertion-ordered set and as a comma-joined librarian tag, alongside an init priority and an
 * auto-initialize flag. The constructor files every instance under the "software_package_element"
 * librarian category, which catalog code can match on. The Tcl manipulators fill the remaining
 * fields through the setters below.
 */
package com.torrazo.embeddedsw.elements;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides an implementation of the ISoftwarePackageElement interface.
 */
public class SoftwarePackageElement extends BaseSoftwareElement implements
                                                               ISoftwarePackageElement
{

    /**
     * Puts the instance in the "software_package_element" librarian category; the static final
     * subtype is already set when any constructor runs.
     */
    public SoftwarePackageElement()
    {
        supportedOperatingSystems = new LinkedHashSet<String>();
        altSysInitPriority = DEFAULT_ALT_SYS_INIT_PRIORITY;
        isInitializable = false;
        List<String> librarianCategories = new ArrayList<String>();
        librarianCategories.add(subtype);
        setLibrarianCategories(librarianCategories);
    }

    /**
     * Records the name in lower case in the set and also appends it to the OS-type librarian tag.
     */
    public void addOperatingSystemName(String osName)
    {
        String osNameLower = osName.toLowerCase();
        supportedOperatingSystems.add(osNameLower);
        // The first call creates the tag; later calls extend it in call order, so adding "HAL"
        // then "ucosii" leaves the tag as "hal,ucosii".
        String existingValue = getLibrarianTag(ECatalogCardTag.SW_DRIVER_OS_TYPE);
        if (existingValue == null)
        {
            setLibrarianTag
                    (ECatalogCardTag.SW_DRIVER_OS_TYPE, osNameLower);
        } else
        {
            setLibrarianTag
                    (ECatalogCardTag.SW_DRIVER_OS_TYPE,
                     existingValue + "," + osNameLower);
        }
    }

    /**
     * Returns the live set rather than a copy, so changes a caller makes show up in this element.
     */
    public Set<String> getOperatingSystemNames()
    {
        return supportedOperatingSystems;
    }

    public void setIsInitializable(boolean initializable)
    {
        this.isInitializable = initializable;
    }

    public boolean isInitializable()
    {
        return isInitializable;
    }

    public void setAltSysInitPriority(int altSysInitPriority)
    {
        this.altSysInitPriority = altSysInitPriority;
    }

    public int getAltSysInitPriority()
    {
        return altSysInitPriority;
    }

    /**
     * @return interface class of element in model
     */
    static public Class<? extends IElement> getSubtype()
    {
        return ISoftwarePackageElement.class;
    }


    /**
     * The constructor assigns this default again, so both paths start from the same value.
     */
    private int altSysInitPriority = DEFAULT_ALT_SYS_INIT_PRIORITY;
    /**
     * The constructor replaces this null with a LinkedHashSet, so names come back in the order
     * they were first added.
     */
    private Set<String> supportedOperatingSystems = null;
    private boolean isInitializable;
    /**
     * Category name the constructor registers; catalog code matches on the same string to tell
     * software packages apart.
     */
    static final private String subtype = "software_package_element";
}
