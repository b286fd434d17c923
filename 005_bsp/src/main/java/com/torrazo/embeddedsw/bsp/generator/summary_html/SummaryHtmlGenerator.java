/*
 * Renders the BSP settings document as an HTML summary: during the export phase its DOM is run
 * through the XSLT stylesheet settings.xsl, loaded from this class's package resources, and the
 * result is written to summary.html in the generate directory. getExportFiles reports that one
 * file name, validate accepts every input, and the import and property-change hooks do nothing.
 */
package com.torrazo.embeddedsw.bsp.generator.summary_html;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class SummaryHtmlGenerator extends AbstractGenerator {

   /** The name of the html summary of the BSP settings */
   public final static String	HTML_FILENAME = "summary.html";
   /**
    * Used as this generator's name by init, which is also the name shown in the ignored-file log
    * message.
    */
   public static String SummaryHtmlGeneratorElementClassName = "altera_summary_html_generator";
   
   public SummaryHtmlGenerator(){
      init();
   }
   
   public void init() {
      super.init();
      setName(SummaryHtmlGeneratorElementClassName);
   }

   public void importPhase() {}

   public void exportPhase(String generateDirectory) throws Exception {
      // The path is joined with the platform separator and then rewritten with forward slashes,
      // which java.io.File also accepts on Windows.
      String htmlPath = AltFile.localSlash(generateDirectory + File.separator + HTML_FILENAME);
      if (htmlPath != null) {
         htmlPath = htmlPath.replace(File.separatorChar, '/');
      }
      // The inherited bsp must be an AbstractBsp; any other type makes this cast throw
      // ClassCastException.
      SettingsDocument settingsDoc = AbstractBsp.class.cast(bsp).getSettingsDocument();
      if (settingsDoc == null){
         LoggingModelUtils.logStatus(Level.SEVERE, "No settings document to convert into html.");
         return;
      }
      // step 1: make a factory
      TransformerFactory tFactory = TransformerFactory.newInstance();
      // step 2: get source
      DOMSource source = new DOMSource(settingsDoc.getDomNode());
      // step 3: get transformer
      InputStream xslResource = SummaryHtmlGenerator.class.getResourceAsStream("settings.xsl");
      StreamSource styleSource = new StreamSource();
      styleSource.setInputStream(xslResource);
      Transformer transformer;
      try {
         // The stylesheet is compiled before the ignore check, so a stylesheet that fails to load
         // raises an unchecked exception even when the file would be skipped.
         transformer = tFactory.newTransformer(styleSource);
      } catch(TransformerConfigurationException e) {
         throw new RuntimeException(e);
      }
      // When the file is ignored, the method returns before any existing summary.html is touched.
      if(isIgnoredFile(HTML_FILENAME)){
         LoggingModelUtils.logStatus(Level.FINE,
            Messages.IGNORED_GENERATE_FILE, new Object[] {getName(), HTML_FILENAME});
         return;
      }
      // Delete any old file before we open it for writing.
      File htmlFile = new File(htmlPath);
      // The result of delete is not checked; createNewFile then makes an empty file to write into.
      if (htmlFile.exists()) {
         htmlFile.delete();
      }
      htmlFile.createNewFile();
    // step 4: write out convertedXML
      FileOutputStream fout = new FileOutputStream(htmlFile);
      // The finally block closes the stream on both success and failure; a failed transform may
      // leave a partly written file.
      try {
         transformer.transform(source, new StreamResult(fout));
      } catch(TransformerException e) {
         throw new RuntimeException(e);
      } finally {
         fout.close();
      }
      LoggingModelUtils.logConsole(Level.INFO, Messages.CREATED_FILE, new Object[]{htmlFile.getCanonicalPath()});
    }

   public void propertyChange(PropertyChangeEvent evt) {}

   /**
    * The name is relative to the generate directory given to exportPhase.
    */
   public Collection<String> getExportFiles() {
      Set<String> exportedFiles = new TreeSet<String>();
      exportedFiles.add(HTML_FILENAME);
      return exportedFiles;
   }

   public boolean validate(IMessageLogger logger) {
      return true;
   }
}
