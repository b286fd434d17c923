package com.torrazo.embeddedsw.bsp.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Helpers to find where a class was loaded from and to read a text resource stored beside it.
 */
public class RuntimeUtils
{
   /**
    * Support Utility method to obtain URL of jar file or classpath dir containing the class
    * provided.
    * @param fullyqualifiedClassName
    * @return  -- return the URL
    * @throws ClassNotFoundException
    */
   public static URL getUrl(String fullyqualifiedClassName) throws ClassNotFoundException
   {
      // Classes from the bootstrap loader have no code source, so this throws NullPointerException
      // for them.
      return Class.forName(fullyqualifiedClassName).getProtectionDomain().getCodeSource().getLocation();
   }

   /**
    * Returns true if the class is from a JAR file.
    * 
    * @param fullyqualifiedClassName
    * @return -- return true if from a jar file
    * @throws ClassNotFoundException 
    * @throws URISyntaxException 
    */
   public static boolean isClassFromJarFile(String fullyqualifiedClassName) throws ClassNotFoundException, URISyntaxException
   {
      // A jar location is a file and an exploded classpath location is a directory. A location
      // that does not exist is neither, so both checks return false.
      return (new File(RuntimeUtils.getUrl(fullyqualifiedClassName).toURI())).isFile();
   }

   /**
    * Returns true if the class is from classpath dir.
    * 
    * @param fullyqualifiedClassName
    * @return -- return true if from classpath dir
    * @throws ClassNotFoundException 
    * @throws URISyntaxException 
    */
   public static boolean isClassFromClasspathDir(String fullyqualifiedClassName) throws ClassNotFoundException, URISyntaxException
   {
      return (new File(RuntimeUtils.getUrl(fullyqualifiedClassName).toURI())).isDirectory();
   }

   /**
    * Read a reader and return the contents as a string.
    * @param reader
    * @return -- the contents, each line followed by the line separator
    * @throws IOException
    */
   public static String readFile(Reader reader) throws IOException
   {
      StringBuilder sb = new StringBuilder();
      BufferedReader br = new BufferedReader(reader);

      // Every line, including the last, gets a separator appended, e.g. "a\nb" becomes "a" + sep +
      // "b" + sep. The reader is closed after a full read.
      String line = br.readLine();

      while (line != null) 
      {
         sb.append(line);
         sb.append(System.lineSeparator());
         line = br.readLine();
      }
      br.close();
      return sb.toString();
   }

   /**
    * Return contents of a resource file. A resource file is a file found in the src folder next
    * to the classpath folder or inside a jar file using the package of a class as the folder the
    * resource file resides in
    * 
    * @param fullyqualifiedClassName
    * @param resourceFileName
    * @return -- a string containing the contents of the resource file
    * @throws ClassNotFoundException
    * @throws URISyntaxException
    * @throws IOException
    */
   public static String getResourceContent(String fullyqualifiedClassName, String resourceFileName)
         throws ClassNotFoundException, URISyntaxException, IOException
   {
      // On windows the separator is escaped for use in regular expressions
      final String pathSeparator = isWindows() ? File.separator + File.separator : File.separator;

      if (isClassFromClasspathDir(fullyqualifiedClassName))
      {
         URL classpathDirURL = getUrl(fullyqualifiedClassName);
         File classpathDir = new File(classpathDirURL.toURI());
         File srcDir = new File(classpathDir.getParentFile(), "src"); //$NON-NLS-1$

         String packageName = Class.forName(fullyqualifiedClassName).getPackage().getName();
         // In a replacement string a doubled backslash yields one backslash, so on Windows "com.a"
         // becomes "com\a".
         String packagePath = packageName.replaceAll("\\.", pathSeparator); //$NON-NLS-1$

         File fileDir = new File(srcDir, packagePath);
         File resourceFile = new File(fileDir, resourceFileName);

         // The name resolves relative to the class's package. A missing resource gives a null
         // stream and a NullPointerException here.
         Reader fileReader = new InputStreamReader(Class.forName(fullyqualifiedClassName).getResourceAsStream(resourceFileName));
         return readFile(fileReader) ;
      }
      else if (isClassFromJarFile(fullyqualifiedClassName))
      {
         // Build the resource path from the package name, using '/' as separator
         String packageName = Class.forName(fullyqualifiedClassName).getPackage().getName();
         String packagePath = packageName.replaceAll("\\.", pathSeparator); //$NON-NLS-1$
         // For package com.a and file x.txt this gives "/com/a/x.txt" after replacement. The
         // leading slash makes the lookup absolute.
         final String filePath = File.separator + packagePath + File.separator + resourceFileName;
         final String resourcePath = filePath.replaceAll(pathSeparator, "/"); //$NON-NLS-1$

         // Get the resource as an input stream and return the contents as a string
         InputStream inputStream = Class.forName(fullyqualifiedClassName).getResourceAsStream(resourcePath);
         InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
         return readFile(inputStreamReader);
      }

      // Returned when the class location is neither a directory nor a file.
      return null;
   }

   private static boolean isWindows()
   {
      return System.getProperty("os.name").toLowerCase().contains("win"); //$NON-NLS-1$ //$NON-NLS-2$
   }

}
