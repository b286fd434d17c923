/*
 * Shows the progress of loading an elf file to a target. A string-painted progress bar tracks
 * total program bytes, and a read-only text area logs each section as it finishes. The loader
 * service reports to the inner ElfLoadProgress callback, which callers get through
 * getElfProgressNotifier. Each callback posts its work to the Swing event thread, which updates
 * the bar and appends formatted lines. Calling clear() empties the log before a new load.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.systemconsole.core.services.ILoaderService;

import java.awt.EventQueue;
import java.awt.Font;
import java.util.Formatter;
import java.util.Locale;

/**
 * Tab used to display progress on the loading of the elf file to the target,
 * including a text area which documents the progress on a per-section basis as
 * well as a progress bar which shows the overall progress.
 */
public class DownloadPanel extends javax.swing.JPanel {

   private final ElfLoadProgress elfProgressNotifier;

   /**
    * Constructs a new DownloadPanel.
    */
   public DownloadPanel() {
      initComponents();
      // The notifier reads downloadProgressBar and downloadTextArea only when its updates run, and
      // initComponents has assigned both by then.
      elfProgressNotifier = new ElfLoadProgress();
      // Courier is monospaced, so the fixed-width columns produced by the Formatter line up from
      // row to row.
      downloadTextArea.setFont(new Font("Courier", Font.PLAIN, 13));
   }

   /**
    * Returns the progress notifier.
    */
   public ElfLoadProgress getElfProgressNotifier() {
      return elfProgressNotifier;
   }

   // Callback that gets elf load progress.
   public class ElfLoadProgress implements ILoaderService.ILoadProgressNotifier {

      // @see
      // com.torrazo.systemconsole.core.services.ILoaderService.ILoadProgressNotifier#loadProgress(java.lang.String,
      // int, int, int, int)
      @Override
      public void loadProgress(final String section,
         final int sectionLoaded, final int sectionTotal,
         final int programLoaded, final int programTotal) {
         // Updates are queued with invokeLater so Swing components are touched only on the event
         // dispatch thread, whichever thread the loader calls from.
         EventQueue.invokeLater(new Runnable() {
            private static final String newline = "\n";

            @Override
            public void run() {
               // The maximum is set before the value so that the value is not clamped to an older,
               // smaller maximum. For example, with an old maximum of 100 and a value of 500,
               // setting the value first would show 100.
               downloadProgressBar.setMaximum(programTotal);
               downloadProgressBar.setValue(programLoaded);

               StringBuilder sb = new StringBuilder();
               Formatter formatter = new Formatter(sb, Locale.US);

               // Calls for a section that is still in progress only move the bar. A log line
               // appears only once the section's loaded count reaches its total.
               if (sectionLoaded == sectionTotal) {
                  // For example, section ".text" with 1024 bytes gives "Loaded Section " padded to
                  // 15 characters, ".text" padded to 15, "1024" right-aligned in 8, then " bytes".
                  formatter.format("%1$-15s %2$-15s %3$8s %4$6s",
                     "Loaded Section ", section, sectionLoaded, " bytes");

                  downloadTextArea.append(sb.toString());
                  downloadTextArea.append(newline);
               }

               // A fresh builder and formatter keep the program summary from repeating the section
               // line that was already appended.
               sb = new StringBuilder();
               formatter = new Formatter(sb, Locale.US);

               // When the final section also completes the program, this single callback appends
               // both the section line and this summary.
               if (programLoaded == programTotal) {
                  formatter.format("%1$-32s %2$7s %3$6s", "Loaded Program ",
                     programTotal, " bytes");

                  downloadTextArea.append(sb.toString());
                  downloadTextArea.append(newline);
               }
            }
         });
      }

   }

   // <editor-fold defaultstate="collapsed"
   // desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      downloadPanel = new javax.swing.JPanel();
      downloadProgressBar = new javax.swing.JProgressBar();
      jScrollPane1 = new javax.swing.JScrollPane();
      downloadTextArea = new javax.swing.JTextArea();

      setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

      downloadPanel.setLayout(new java.awt.BorderLayout());

      downloadProgressBar.setStringPainted(true);
      downloadPanel.add(downloadProgressBar, java.awt.BorderLayout.NORTH);

      downloadTextArea.setColumns(20);
      // The area is not editable, so its text changes only through the append calls and clear().
      downloadTextArea.setEditable(false);
      downloadTextArea.setLineWrap(true);
      downloadTextArea.setRows(5);
      downloadTextArea.setWrapStyleWord(true);
      jScrollPane1.setViewportView(downloadTextArea);

      downloadPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

      add(downloadPanel);
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Clears the download text area.
    */
   public void clear() {
      // Only the log is emptied here, and the progress bar keeps its last maximum and value.
      downloadTextArea.setText(null);
   }

   private javax.swing.JPanel downloadPanel;
   private javax.swing.JProgressBar downloadProgressBar;
   private javax.swing.JTextArea downloadTextArea;
   private javax.swing.JScrollPane jScrollPane1;

}
