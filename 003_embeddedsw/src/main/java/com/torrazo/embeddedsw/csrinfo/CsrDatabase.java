package com.torrazo.embeddedsw.csrinfo;

import java.util.List;
import java.util.Vector;

/**
 * The top level class of the CSR configuration XML. It holds the list of CSR configurations.
 */
public class CsrDatabase
{
  private List<Config> configs = new Vector<Config>();

  /**
   * Gets the list of CSR configurations.
   * 
   * @return A list of {@link Config} objects.
   */
  public List<Config> getConfigs()
  {
    // Returns the live list, so adding to it changes this database.
    return configs;
  }

}
