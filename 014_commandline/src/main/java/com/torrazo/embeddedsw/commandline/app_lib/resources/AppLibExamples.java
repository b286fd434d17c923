/*
 * Enum keys whose display text is looked up from string resources by the constant itself.
 */
package com.torrazo.embeddedsw.commandline.app_lib.resources;

import com.torrazo.utilities.StringResource;

public enum AppLibExamples {
  EXAMPLE_5,
  EXAMPLE_6,
  APP_UPDATE_MAKEFILE_EXAMPLE;
  
  public String toString() {
  	return StringResource.getResourceString(this);
  }
}
