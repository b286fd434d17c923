package com.torrazo.embeddedsw.elements;

import com.torrazo.embeddedsw.schema.SettingsDocument;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.extensions.IParameterGroups;
import com.torrazo.sopcmodel.util.Version;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Contract for software elements: name, version, BSP subdirectory, ordered source and include path
 * sets, system.h settings and librarian catalog data.
 */
public interface IBaseSoftwareElement extends IElement, ISoftwareAssignments,
    IParameterGroups {
  /**
   * Get the name of this IBaseSoftwareElement.
   *
   * @return
   */
  public String getName();

  /**
   * Set the name of this IBaseSoftwareElement.
   *
   * @param name
   */
  public void setName(String name);

  /**
   * Get the display name of this IBaseSoftwareElement.
   *
   * @return
   */
  public String getDisplayName();

  /**
   * Set the display name of this IBaseSoftwareElement.
   *
   * @param displayName
   */
  public void setDisplayName(String displayName);

  /**
   * Get the root directory path where this IBaseSoftwareElement's source files reside.
   *
   * @return
   */
  public String getRootDirectoryPath();

  /**
   * Set the root directory path where this IBaseSoftwareElement's source files reside.
   *
   * @param rootDirectoryPath
   */
  public void setRootDirectoryPath(String rootDirectoryPath);

  public String getBspSubdirectory();

  public void setBspSubDirectory(String bspSubdirectory);

  /**
   * BaseSoftwareElement returns its own sets here, so callers that change them change the element.
   */
  public Set<String> getCSourcePaths();

  public void addCSourcePath(String cSource);

  public Set<String> getCppSourcePaths();

  public void addCppSourcePath(String cppSource);

  public Set<String> getAsmSourcePaths();

  public void addAsmSourcePath(String asmSource);

  public Set<String> getLibSourcePaths();

  public void addLibSourcePath(String libSource);

  public Set<String> getIncludeSourcePaths();

  public void addIncludeSourcePath(String includeFile);

  public Set<String> getIncludePaths();

  public void addIncludePath(String includePath);

  public Set<String> getAltCppflagsAdditions();

  public void addAltCppflagsAddition(String altCppflags);

  /**
   * BaseSoftwareElement renames the setting with the element name as prefix, so the name must be
   * set first.
   */
  public void addSetting(SettingsDocument.Settings.Setting setting);

  /**
   * Returns the Settings (system.h assignments) of this IBaseSoftwareElement.
   *
   * @return
   */
  public Set<SettingsDocument.Settings.Setting> getSettings();

  /**
   * Returns a String representation of a setting by its settingName.
   *
   * @param settingName Identifier for a particular setting.
   * @return
   */
  public String getSettingValueString(String settingName);

  /**
   * Get this IBaseSoftwareElement's IVersion.
   *
   * @return
   */
  public IVersion getVersion();

  /**
   * Set this IBaseSoftwareElement's version.
   *
   * @param version
   */
  public void setVersion(Version version);

  public String getLibrarianTag(ECatalogCardTag tag);

  /**
   * The second argument is the tag value.
   */
  public void setLibrarianTag(ECatalogCardTag tag, String version);

  public void setLibrarianCategories(Collection<String> librarianCategories);

  public Collection<String> getLibrarianCategories();

  /**
   * BaseSoftwareElement returns null here until a tag has been set.
   */
  public Map<ECatalogCardTag, String> getLibrarianTagsMap();

  /**
   * BaseSoftwareElementClass.newInstance sets this. validate fails while it is null.
   */
  public void setElementClass(IElementClass elementClassIn);
  
  
}
