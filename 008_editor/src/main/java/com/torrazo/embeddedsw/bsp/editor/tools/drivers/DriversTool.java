/*
 * Builds the BSP editor's drivers view and keeps it in step with the model. A driver panel sits
 * above a horizontal split that holds an element navigator tree and a multi-element editor, and
 * both of those show the BSP's driver elements. getComponent creates every widget, and initialize
 * registers a model listener that refreshes them. Because the listener uses fields that stay null
 * until getComponent runs, getComponent must be called before the model fires any handled event.
 * Selecting a node in the tree selects the matching setting row in the driver panel.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.drivers;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.ientity.elementeditor.ElementNavigatorTree;
import com.torrazo.ui.ientity.elementeditor.MultipleElementEditor;
import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * BSP Editor driver tool
 */
public class DriversTool extends AbstractEditorTool<BspModelProxy> {
   /**
    * Tree width in pixels above which updateComponentEditors moves the settings divider; for
    * example, a 320-pixel-wide tree puts the divider at 320, while a 180-pixel tree leaves it at
    * its current place, which starts at 250.
    */
   private static final int MIN_TREE_WITH = 200; //TODO: find a less static number
   DriversPanel driverPanel;
   JSplitPane splitPanel;
   ElementNavigatorTree elementNavigatorTree = null;
   private MultipleElementEditor multipleElementEditor = null;
   private JComponent elementNavigatorTreeComponent = null;
   private JSplitPane settingsSplitPanel = null;
   /**
    * Kept in a field so the listener stays referenced after it is added to the model.
    */
   private PropertyChangeListener propertyChangeListener;

   public DriversTool() {
      super(EditorStrings.DRIVERS_TOOL_NAME.toString());
   }

   @Override
   public void setModel(final BspModelProxy model) {
      super.setModel(model);
   }

   /**
    * Relies on getModel being set, which is why initialize calls this only after super.initialize.
    */
   private void registerChangeListeners() {
      propertyChangeListener = new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // The handlers below touch Swing components, so an event fired from any other thread
            // fails at once instead of changing the UI off the event thread.
            if (!SwingUtilities.isEventDispatchThread()) {
               throw new RuntimeException("Error to call this outside the AWT event dispatching thread ! Try calling from EventQueue.invokeLater()");
            }
            // BSP_SET and UPDATE_CPU rebuild the driver map and reset the vertical divider,
            // UPDATE_DRIVER only updates the map, and BSP_VALIDATE only refreshes the element
            // editors; other event names are ignored.
            if (evt.getPropertyName().equals("BSP_SET") 
                  || evt.getPropertyName().equals("UPDATE_CPU")) {
               driverPanel.initDriverMap();
               updateComponentEditors();
               splitPanel.resetToPreferredSizes();
            } else if (evt.getPropertyName().equals("UPDATE_DRIVER")) {
               driverPanel.updateDriverMap();
               updateComponentEditors();
            }else if (evt.getPropertyName().equals("BSP_VALIDATE")) {
               updateComponentEditors();
            }
         }
      };
      getModel().addChangeListener(propertyChangeListener);
   }

   /**
    * Passes one shared collection of the BSP's driver elements to both the tree and the editor so
    * they list the same elements, and does nothing when the model holds no BSP.
    */
   void updateComponentEditors() {
      IBsp bsp = getModel().getBsp();
      if (bsp == null) {
         return;
      }
      // A HashSet drops drivers that compare equal and keeps no order.
      Collection<IElement> elements = new HashSet<IElement>();     
      Set<IDriverElement> drivers = bsp.getSoftwareElementSupport().getDriverElements();
      for (IDriverElement driver : drivers) {
         elements.add(driver);
      }

      elementNavigatorTree.setElements(elements);
      multipleElementEditor.setElements(elements);
      elementNavigatorTree.expandAll(true, null);

      // The width is read after expandAll because expanding nodes can widen the tree's preferred
      // size.
      int width = elementNavigatorTreeComponent.getPreferredSize().width;
      if (width > MIN_TREE_WITH) {
         settingsSplitPanel.setDividerLocation(width);
      }
      elementNavigatorTree.setIcons(null, null);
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
               WindowClosingListener l = new WindowClosingListener();
               UiUtils.getWindow(comp).addWindowListener(l);
            }
         }
      });
   }

   class WindowClosingListener extends WindowAdapter {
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

   /**
    * Every call builds a new widget set and overwrites the fields, so later model events refresh
    * only the most recently returned component. The editor is created first because the tree is
    * constructed around it, and then the tree is handed back to the editor.
    */
   @Override
   public JComponent getComponent() {
      driverPanel = new DriversPanel(this);
      multipleElementEditor = MultipleElementEditor.create();
      elementNavigatorTree = new ElementNavigatorTree(multipleElementEditor);
      elementNavigatorTreeComponent = elementNavigatorTree.getComponent();
      multipleElementEditor.setElementNavigatorTreePanel(elementNavigatorTree);
      settingsSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, elementNavigatorTreeComponent, multipleElementEditor.getComponent());
      // Only the first path added to the selection in an event is used, and removed paths are
      // ignored; the setting name of that path's last node picks the driver panel row.
      elementNavigatorTree.getParameterTree().addTreeSelectionListener(new TreeSelectionListener() {
         @Override
         public void valueChanged(final TreeSelectionEvent evt) {
            TreePath[] paths = evt.getPaths();
            for (TreePath path : paths) {
               if (evt.isAddedPath(path)) {
                  String settingName = elementNavigatorTree.getSettingFullName(path.getLastPathComponent());
                  driverPanel.setSelectedTableRow(settingName);
                  break; // only do this for the first found selected path
               }
            }
         }
      });
      // Both split panes share this preferred width; the settings pane asks for 20 pixels of
      // height and the outer pane for 200.
      final int WIDTH = 900;
      settingsSplitPanel.setPreferredSize(new Dimension(WIDTH, 20));
      settingsSplitPanel.setDividerLocation(250);
      splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, driverPanel, settingsSplitPanel);
      // A weight of 0.0 gives all extra vertical space to the lower settings pane and keeps the
      // driver panel at its preferred height.
      splitPanel.setResizeWeight(0.0);
      splitPanel.setPreferredSize(new Dimension(WIDTH, 200));
      return splitPanel;

   }

   /**
    * Returns null until getComponent has run.
    */
   public ElementNavigatorTree getElementNavigatorTree() {
      return this.elementNavigatorTree;
   }
}
