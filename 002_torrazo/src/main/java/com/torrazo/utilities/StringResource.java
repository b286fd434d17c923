package com.torrazo.utilities;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Access string resources property files for a given package or enumerated type.
 */
public class StringResource {
  /**
   * A static map to store the resource bundles, keyed by location. Resource bundles never change
   * once they're read, so each is loaded only once.
   */
  private static HashMap<String, ResourceBundle> bundleMap = new HashMap<String, ResourceBundle>();

  /**
   * Get a string from a library property file for the property name in the enumerated type passed
   * in.
   *
   * @param key the property name
   */
  public static String getString(final Enum<?> key) {
    // Same as getResourceString(key): no subkey, with the constant name as default.
    return getResourceString(key);
  }

  /**
   * Get a string from a library property file for the property name in the enumerated type passed
   * in.
   *
   * @param key the property name
   * @param subKey a subkey to be appended to the key
   */
  public static String getString(final Enum<?> key, final String subKey) {
    if (key == null) {
      return "";
    }
    // The bundle is named after the key's runtime class. Constant OPEN of enum com.x.Msg reads
    // bundle "com.x.Msg", key "OPEN", default "OPEN". A constant with its own body has an
    // anonymous runtime class and so a different bundle name.
    String path = key.getClass().getName();
    String keyString = key.name();
    String defaultValue = keyString;
    if (subKey != null) {
      // With subKey "title" the lookup key becomes "OPEN.title".
      keyString += "." + subKey;
      defaultValue = null; // no default value if subkey was given
    }
    // the resources are stored with the class of the key passed in,
    // thus get it from that classloader
    ClassLoader classloader = key.getClass().getClassLoader();
    String value = getResourceBundleValue(classloader, path, keyString, defaultValue);
    return value;
  }

  /**
   * Get a string from a library property file for just a class.
   *
   * @param c the class to use to get the property
   * @param key the property name
   * @param subKey a subkey to be appended to the key
   */
  public static String getString(final Class<?> c, final String key, final String subKey) {
    // An empty qualifier leaves the bundle name equal to the class name.
    return getString(c, "", key, subKey);
  }

  /**
   * Get a string from a library property file for just a class. Optionally add a string to the path
   * to allow multiple resource bundles per class.
   *
   * @param c the class to use to get the property
   * @param pathQualifier a string to append to the path of the Class to be used
   * @param key the property name
   * @param subKey a subkey to be appended to the key
   */
  public static String getString(final Class<?> c, String pathQualifier, String key,
      final String subKey) {
    if (key == null) {
      return "";
    }
    String path = c.getName();
    if (pathQualifier != null) {
      // Appended with no separator: class com.x.Foo with qualifier "Errors" loads bundle
      // "com.x.FooErrors".
      path += pathQualifier;
    }
    String defaultValue = key;
    String fullKey = key;
    if (subKey != null) {
      fullKey = key + "." + subKey;
      defaultValue = null; // no default value if subkey was given
    }
    // the resources are stored with the class passed in,
    // thus get it from that classloader
    ClassLoader classloader = c.getClassLoader();
    String value = getResourceBundleValue(classloader, path, fullKey, defaultValue);
    return value;
  }

  /**
   * Get a string from a property file for the enumerated type passed in. The property file is
   * located by the name of the enumerated type.
   *
   * @param key the property name
   */
  public static String getResourceString(final Enum<?> key) {
    return getString(key, null);
  }

  /**
   * Format a string using a format definition and arguments.
   *
   * @param formatEnum the format type
   * @param args The arguments to apply to the format parsing
   * @return a string of the format enum formatted with the given arguments
   */
  public static String format(final Enum<?> formatEnum, final Object... args) {
    // The text follows MessageFormat rules: placeholders such as {0}, and a literal single quote
    // must be doubled.
    String format = getResourceString(formatEnum);
    String text = "";
    try {
      text = MessageFormat.format(format, args);
    } catch (IllegalArgumentException ex) {
      // A malformed pattern returns the exception message as the text instead of throwing.
      text = ex.getLocalizedMessage();
    }
    return text;
  }


  /**
   * Get the value of a property from the specified resource bundle, using this class's
   * classloader.
   *
   * @param resourceBundleLocation the bundle path name as the String possesses the syntax of a Java
   *        class e.g. <tt>com.myco.Foo</tt>.
   * @param key the property to get
   * @param defaultValue the default value if the value is not provided
   * @return the value as a string or defaultValue if not found
   */
  public static String getResourceBundleValue(final String resourceBundleLocation,
      final String key,
      final String defaultValue) {
    // A null classloader makes getBundle use this class's own loader.
    return getResourceBundleValue(null, resourceBundleLocation, key, defaultValue);
  }

  /**
   * Get the value of a property from the specified resource bundle, loaded for the default locale.
   *
   * @param resourceClassLoader the <tt>ClassLoader</tt> for loading the resource bundle, or null to
   *        use the classloader of this class.
   * @param resourceBundleLocation the bundle path name as the String possesses the syntax of a Java
   *        class e.g. <tt>com.myco.Foo</tt>.
   * @param key the property to get
   * @param dflt the default value if the value is not provided
   * @return the value as a string or dflt if not found
   */
  private static String getResourceBundleValue(final ClassLoader resourceClassLoader,
      final String resourceBundleLocation,
      final String key,
      final String dflt) {
    String result = null;
    try {
      ResourceBundle bundle = getBundle(resourceClassLoader, resourceBundleLocation);
      if (bundle != null) {
        result = bundle.getString(key);
      }
    } catch (MissingResourceException e) {
    }
    // dflt applies only when a loaded bundle lacks the key. When the bundle file is absent, the
    // fallback bundle returns the key itself, so the result is the key, never dflt.
    if (result == null) {
      result = dflt;
    }
    return result;
  }

  /**
   * Private method that retrieves the specified bundle either retrieving it cached from the
   * bundleMap, or loading it.
   *
   * @param classloader The <tt>ClassLoader</tt> to use or null (meaning the classloader of this
   *        class is used).
   * @param location The absolute path name as the String possesses the syntax of a Java class.
   *        e.g. <tt>com.myco.Foo</tt>.
   * @return the resolved resource bundle
   */
  private static ResourceBundle getBundle(final ClassLoader classloader, final String location) {
    // Cached by location only. The classloader and default locale of the first load decide the
    // bundle for every later call with that location, and a fallback bundle stays cached too.
    ResourceBundle bundle = bundleMap.get(location);
    if (bundle == null) {
      try {
        ClassLoader loader = classloader;
        if (classloader == null) {
          loader = StringResource.class.getClassLoader(); // fall back to this class's loader
        }
        Locale locale = Locale.getDefault(); // just use the default Locale
        bundle = ResourceBundle.getBundle(location, locale, loader);
      } catch (MissingResourceException e) {

        // when no property file exists, use a bundle that
        // returns the key itself as the value.
        bundle = new ResourceBundle() {

          @Override
          protected Object handleGetObject(final String key) {
            return key;
          }

          @Override
          public Enumeration<String> getKeys() {
            // The fallback bundle lists no keys, although every lookup succeeds.
            return new Vector<String>().elements();
          }
        };

      }
      bundleMap.put(location, bundle);
    }
    return bundle;
  }

}
