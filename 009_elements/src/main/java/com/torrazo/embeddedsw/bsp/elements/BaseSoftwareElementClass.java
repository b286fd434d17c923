/*
 * Presents one software element as an IElementClass for catalog use. The name, version, display
 * name, categories and tags are read live from the wrapped element on every call. newInstance
 * creates nothing; it links the element back to this class and returns that same element each
 * time. No extensions are offered, description and authorship are null, and the only source file
 * is the optional Tcl file.
 */
package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class BaseSoftwareElementClass<E extends IElement> implements IElementClass {

    private IBaseSoftwareElement sw;

    private File tclFile;

    /********************************************************************
     * Constructor
     * 
     * @param softwareElement - the software element
     * @param tclFile - the source tcl file for this element
     */
    public BaseSoftwareElementClass(IBaseSoftwareElement softwareElement, File tclFile) {
        // tclFile may be null; getSourceFiles then reports no files, as it does for the
        // one-argument constructor.
        this.sw = softwareElement;
        this.tclFile = tclFile;
    }

    public BaseSoftwareElementClass(IBaseSoftwareElement softwareElement) {
        this.sw = softwareElement;
    }

    public E newInstance() {
        // Sets the back-reference first so the element's getElementClass returns this object; the
        // cast to E is unchecked.
        sw.setElementClass(this);
        return (E) sw;
    }

    @SuppressWarnings("rawtypes")
    public Collection getParameterStatics() {
        return Collections.EMPTY_SET;
    }

    public boolean instanceHasExtension(Class clazz) {
        return false;
    }

    @SuppressWarnings("rawtypes")
    public boolean hasExtension(Class clazz) {
        return false;
    }

    @SuppressWarnings("rawtypes")
    public <T> T getExtension(Class<T> clazz) {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public Class<?> getType() {
        return IElementClass.class;
    }

    @SuppressWarnings("rawtypes")
    public Class<?> getSubtype() {
        return IBaseSoftwareElement.class;
    }

    public String getName() {
        return sw.getName();
    }

    public IVersion getVersion() {
        return sw.getVersion();
    }

    public String getDisplayName() {
        return sw.getDisplayName();
    }

    public String getDescription() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public Collection<String> getCategories() {
        // Can return null, because the element creates its category list only when one is first
        // added or set.
        Collection<String> categories = sw.getLibrarianCategories();
        return categories;
    }

    public String getAuthorship() {
        return null;
    }

    public Collection<File> getSourceFiles() {
        Collection<File> sourceFiles = new Vector<File>();

        // The file is listed only if it was given and still exists on disk when this is called;
        // each call builds a fresh Vector.
        if (tclFile != null && tclFile.exists()) {
            sourceFiles.add(tclFile);
        }

        return sourceFiles;
    }

    public <T> T getObject(Class<T> clazz) {
        // Returns this object when clazz is this class or one of its supertypes, for example
        // IElementClass.class, and null otherwise.
        if (clazz.isAssignableFrom(this.getClass())) {
            return (T) this;
        } else {
            return null;
        }
    }

    public Map<ECatalogCardTag, String> getTags() {
        // Returns the element's live tag map, which is null until the element sets its first tag.
        return sw.getLibrarianTagsMap();
    }

    public String getTag(ECatalogCardTag key) {
        return sw.getLibrarianTag(key);
    }
}
