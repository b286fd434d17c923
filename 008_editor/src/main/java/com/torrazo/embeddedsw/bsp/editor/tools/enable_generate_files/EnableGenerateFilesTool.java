/*
 * Shows the panel for enabling generated files and refreshes its software component tree whenever
 * the model reports a BSP, software package, driver or generate-directory change. initialize
 * registers the model listener and getComponent creates the panel, which it wraps in a vertical
 * box. The listener calls the panel without a null check, so getComponent must run before any of
 * these events fire. Unlike the drivers tool, this listener does not check which thread it runs
 * on.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.enable_generate_files;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class EnableGenerateFilesTool extends AbstractEditorTool<BspModelProxy> {


   EnableGenerateFilesPanel enableGenerateFilesPanel;
   private PropertyChangeListener propertyChangeListener;


   public EnableGenerateFilesTool() {
      super(EditorStrings.COPY_FILES_TOOL_NAME.toString());
   }

   @Override
   public void setModel(BspModelProxy model) {
      super.setModel(model);

   }

   /**
    * This method is public, and each call adds another listener and replaces the field, so the
    * panel is refreshed once per registration.
    */
   public void registerChangeListeners() {
      propertyChangeListener = new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("BSP_SET")
                  || evt.getPropertyName().equals("ADD_SW_PACKAGE")
                  || evt.getPropertyName().equals("DELETE_SW_PACKAGE")
                  || evt.getPropertyName().equals("UPDATE_DRIVER")
                  || evt.getPropertyName().equals("GENERATE_DIRECTORY_SET")) {
               enableGenerateFilesPanel.updateSwComponentsTree();
            }

         }

      };
      getModel().addChangeListener(propertyChangeListener);
   }

   @Override
   public void initialize(IEditor<BspModelProxy> editor) {
      super.initialize(editor);
      registerChangeListeners();

      EventQueue.invokeLater(new Runnable() {
         @Override
         public void run() {
            JComponent comp = editor.getComponent();
            if (comp != null && UiUtils.getWindow(comp) != null) {
               UiUtils.getWindow(comp).addWindowListener(new WindowClosingListener());
            }
         }
      });
   }

   private class WindowClosingListener extends WindowAdapter {
      @Override
      public void windowClosing(WindowEvent e) {
      }
   }

   @Override
   public List<JMenu> getMenus() {
      if (super.getMenus().size() == 0) {
      }
      return super.getMenus();
   }


   @Override
   public JComponent getComponent() {
      // Each call creates a new panel, and later model events refresh only the newest one.
      enableGenerateFilesPanel = new EnableGenerateFilesPanel(this);
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(enableGenerateFilesPanel);
      return panel;
   }


   /**
    * Returns null, so this tool supplies no preferences UI object.
    */
   @Override
   public IToolPreferencesUi getPreferencesUi() {
      return null;
   }
}
