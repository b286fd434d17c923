/*
 * Builds and rebuilds the Swing window of a BSP editor whose tabs and buttons depend on an
 * EditorMode. The long constructor builds the frame through UiUtils.invokeAndWait.
 * createEditorFrame makes the frame and menu bar, then calls setEditorModeFrame, which calls
 * createMainPanel to replace the whole content pane with a fresh split pane: tool tabs above, a
 * message log and button row below. createMainPanel reassigns every tool field, the generate
 * button and the panels each time it runs, so references kept from an earlier build go stale after
 * a mode change. showBspTabs and setGenerateEnabled act on whatever createMainPanel last built.
 */
package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.drivers.DriversTool;
import com.torrazo.embeddedsw.bsp.editor.tools.enable_generate_files.EnableGenerateFilesTool;
import com.torrazo.embeddedsw.bsp.editor.tools.file.ExitAction;
import com.torrazo.embeddedsw.bsp.editor.tools.file.FilesTool;
import com.torrazo.embeddedsw.bsp.editor.tools.help.HelpTool;
import com.torrazo.embeddedsw.bsp.editor.tools.librarian_paths.LibrarianPathsTool;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;
import com.torrazo.embeddedsw.bsp.editor.tools.message.LoggingTool;
import com.torrazo.embeddedsw.bsp.editor.tools.options.ApplicationOptionsTool;
import com.torrazo.embeddedsw.bsp.editor.tools.swpackages.SwPackagesTool;
import com.torrazo.embeddedsw.bsp.editor.tools.target_bsp_files.TargetBspFilesTool;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.editor.util.MessageIconProvider;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.base.BasicEditor;
import com.torrazo.ui.components.IMessageIconProvider;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class BspEditor extends BasicEditor<BspModelProxy>
{

   /**
    * Editor mode
    */
   public static enum EditorMode
   {
      BSP, APP, LIB, GENERIC_BSP
   }

   /**
    * Package-visible; the one-argument constructor sets BSP, and setEditorModeFrame overwrites it
    * before any rebuild.
    */
   EditorMode editorMode;

   private JButton generateButton;

   private JFrame frame;

   protected JPanel bottomPanel;
   protected JPanel buttonPanel;
   protected IEditorTool<BspModelProxy> messageTool;

   protected IEditorSessionPreferences preferences;

   private JTabbedPane tabPane;
   private FilesTool filesTool;
   private SwPackagesTool swPackagesTool;
   private LinkerScriptTool linkerScriptTool;
   private ApplicationOptionsTool optionsTool;
   private DriversTool driversTool;
   private EnableGenerateFilesTool enableGenerateFilesTool;
   private TargetBspFilesTool targetBspFilesTool;
   private LibrarianPathsTool librarianPathsTool;

   /**
    * Maps a BSP type name to the tab titles that stay enabled for it, and showBspTabs matches the
    * name case-insensitively; each createMainPanel call replaces the same two keys rather than
    * adding entries.
    */
   private Map<String, List<String>> supportedTabsPerBsp = new LinkedHashMap<String, List<String>>();

   /**
    * Sets only the model and BSP mode; frame stays null, so setEditorModeFrame records a new mode
    * but builds nothing until createEditorFrame has run.
    */
   public BspEditor(BspModelProxy model)
   {
      super(model);
      editorMode = EditorMode.BSP;
   }

   public EditorMode getMode()
   {
      return editorMode;
   }

   /**
    * Delegates to the one-argument constructor first, then overrides mode and preferences, so the
    * frame build below sees the requested mode rather than BSP.
    */
   public BspEditor(BspModelProxy model, boolean hideSplash, EditorMode editorMode, IEditorSessionPreferences preferences)
   {
      this(model);
      this.preferences = preferences;
      this.editorMode = editorMode;

      // Create a SplashScreen
      if (!hideSplash) {
         URL imageURL = this.getClass().getResource("resources/images/jello_pudding.jpg");
         SplashScreen splash = new SplashScreen(imageURL, editorMode);
         splash.show(60000);
      }

      Runnable runnable = new Runnable()
      {

         public void run()
         {
            createEditorFrame();
            frame.pack();
            //Center the JFrame on the screen.
            frame.setLocationRelativeTo(null);
         }
      };

      // Frame creation, packing and centring all run inside this runnable; pack must follow
      // createEditorFrame so the size reflects the finished main panel.
      UiUtils.invokeAndWait(runnable, null);
   }

   public void createEditorFrame()
   {
      Container contentPane = null;
      JRootPane rootPane = null;
      frame = new JFrame();
      // Hands the frame's root pane to BasicEditor before the menu bar is attached to it.
      setRootPane(frame.getRootPane());
      rootPane = frame.getRootPane();
      contentPane = frame.getContentPane();
      contentPane.setLayout(new BorderLayout());
      //Initially ignore the close-frame operation.
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      JMenuBar menubar;
      menubar = new JMenuBar();
      menubar.setName("menu_bar");
      rootPane.setJMenuBar(menubar);
      // Menus are filled before setEditorModeFrame builds the tabs, tools and buttons.
      createDefaultMenus(menubar);
      // Builds the main panel now that frame is non-null; without this call the content pane stays
      // empty.
      setEditorModeFrame(editorMode);
      frame.setIconImage(EditorIconFactory.getEditorImage(EditorIconFactory.IconType.BSP_EDITOR_ICON));
   }

   /**
    * Can be called again later to switch mode: the old main panel is discarded and a new one built
    * with new tool instances, and the title is set to match the mode.
    */
   public void setEditorModeFrame(EditorMode editorMode)
   {
      this.editorMode = editorMode;
      if (frame != null) {
         // Add to the main panel and then pack the bsp editor frame
         Container contentPane = frame.getContentPane();
         // Rebuild the main panel
         JSplitPane mainPanel = createMainPanel();
         // removeAll before add drops the previous split pane, and revalidate makes the container
         // lay out its replacement.
         contentPane.removeAll();
         contentPane.add(mainPanel);
         frame.revalidate();
         if (this.editorMode.equals(EditorMode.BSP)) {
            setTitle(EditorStrings.BSP_EDITOR_NAME.toString());
         } else if (this.editorMode.equals(EditorMode.APP)) {
            setTitle(EditorStrings.NEW_APP_EDITOR_NAME.toString());
         } else if (this.editorMode.equals(EditorMode.LIB)) {
            setTitle(EditorStrings.NEW_LIB_EDITOR_NAME.toString());
         } else if (this.editorMode.equals(EditorMode.GENERIC_BSP)) {
            setTitle(EditorStrings.GENERIC_BSP_EDITOR_NAME.toString());
         }
      }
   }

   /**
    * Reassigns tabPane, bottomPanel, buttonPanel, messageTool, generateButton and every tool
    * field, unregisters all tools the editor holds, registers the new ones, and hands the split
    * pane to setComponent. For example, in APP mode the only tabs are the files and help tools,
    * given non-null components, while the bootloader entry still lists driver and target titles
    * that then match no tab.
    */
   public JSplitPane createMainPanel()
   {
      tabPane = new JTabbedPane();
      tabPane.setName("main_tabbed_pane");
      //Tabs above the message area, with a 75% vertical splitter bar offset
      bottomPanel = new JPanel(new BorderLayout());

      JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabPane, bottomPanel);
      // Gives 75% of any extra height to the tab pane and 25% to the message area.
      mainPanel.setResizeWeight(0.75);
      mainPanel.setName("main_panel");

      // FilesTool is always added first, so tools.get(0) below is always filesTool.
      List<IEditorTool> tools = new ArrayList<IEditorTool>();
      filesTool = new FilesTool();
      tools.add(filesTool);

      swPackagesTool = new SwPackagesTool();
      // All tools are constructed in every mode, even when they are not added, so their names can
      // fill the tab lists below and setGenerateEnabled finds a non-null optionsTool after any
      // build.
      driversTool = new DriversTool();
      linkerScriptTool = new LinkerScriptTool();
      enableGenerateFilesTool = new EnableGenerateFilesTool();
      targetBspFilesTool = new TargetBspFilesTool();
      librarianPathsTool = new LibrarianPathsTool();
      optionsTool = new ApplicationOptionsTool();
      if (editorMode == EditorMode.BSP) {

         tools.add(swPackagesTool);

         tools.add(driversTool);

         tools.add(linkerScriptTool);

         tools.add(enableGenerateFilesTool);

         tools.add(targetBspFilesTool);

         tools.add(librarianPathsTool);
         tools.add(optionsTool);
      }

      // Tabs that remain enabled for each BSP type
      List<String> bootloaderTabs = new Vector<String>();
      // A literal title; it must equal a tab title for showBspTabs to keep that tab enabled.
      bootloaderTabs.add("Main");
      bootloaderTabs.add(driversTool.getName());
      bootloaderTabs.add(enableGenerateFilesTool.getName());
      bootloaderTabs.add(targetBspFilesTool.getName());
      supportedTabsPerBsp.put("bootloader", bootloaderTabs);

      List<String> genericTabs = new Vector<String>();
      genericTabs.add("Main");
      supportedTabsPerBsp.put("generic", genericTabs);

      // Help is appended last in every mode.
      tools.add(new HelpTool());

      // remove previous tools before adding new
      List<IEditorTool<BspModelProxy>> existingTools = getTools();
      for (IEditorTool<BspModelProxy> existingTool : existingTools) {
         removeTool(existingTool);
      }

      for (IEditorTool<BspModelProxy> tool : tools) {
         addTool(tool);

         JComponent comp = tool.getComponent();
         // Tools without a component are registered with the editor but get no tab, so tab indices
         // need not match list positions.
         if (comp != null) {
            tabPane.addTab(tool.getName(), comp);
         }
      }

      buttonPanel = new JPanel(new BorderLayout());
      JPanel navigationPanel = new JPanel(new FlowLayout());
      JButton finishButton = new JButton(new ExitAction(tools.get(0)));
      finishButton.setName("finish_button");
      generateButton = new JButton(new GenerateBspAction(tools.get(0)));
      // GENERIC_BSP mode gets no tooltip.
      if (editorMode == EditorMode.BSP)
         BspEditorUtils.addTooltip(EditorStrings.BSP_GENERATE_BUTTON_HELP, generateButton);
      if (editorMode == EditorMode.APP)
         BspEditorUtils.addTooltip(EditorStrings.APP_GENERATE_BUTTON_HELP, generateButton);
      if (editorMode == EditorMode.LIB)
         BspEditorUtils.addTooltip(EditorStrings.LIB_GENERATE_BUTTON_HELP, generateButton);
      generateButton.setName("generate_button");
      // Both buttons get a fixed 90 by 23 size, set as minimum, preferred and maximum.
      generateButton.setMaximumSize(new Dimension(90, 23));
      generateButton.setMinimumSize(new Dimension(90, 23));
      generateButton.setPreferredSize(new Dimension(90, 23));
      finishButton.setMaximumSize(new Dimension(90, 23));
      finishButton.setMinimumSize(new Dimension(90, 23));
      finishButton.setPreferredSize(new Dimension(90, 23));

      navigationPanel.add(generateButton);
      navigationPanel.add(finishButton);
      // Runs after generateButton exists so the call reaches it. BSP mode starts with generate and
      // the files and options actions disabled, APP and LIB start with them enabled, and
      // GENERIC_BSP makes no call here.
      if (editorMode == EditorMode.BSP) {
         setGenerateEnabled(false);
      }
      // For App, and Lib
      else if (editorMode == EditorMode.APP) {
         setGenerateEnabled(true);
      }
      else if (editorMode == EditorMode.LIB) {
         setGenerateEnabled(true);
      }

      // Created after the tab loop, so it gets no tab; its component goes into the bottom panel
      // instead.
      messageTool = new LoggingTool();

      addTool(messageTool);
      JComponent messageComp = messageTool.getComponent();

      bottomPanel.add(messageComp, BorderLayout.CENTER);
      buttonPanel.add(navigationPanel, BorderLayout.EAST);
      bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

      // Registers the split pane with BasicEditor as the editor's component.
      setComponent(mainPanel);

      return mainPanel;
   }

   protected IMessageIconProvider getMessageIconProvider()
   {
      return MessageIconProvider.getInstance();
   }

   protected Filter getMessageFilter()
   {
      return new Filter()
      {

         public boolean isLoggable(LogRecord record)
         {
            Object[] params = record.getParameters();
            if (params != null && params.length == 1 && params[0] instanceof IMessage) {
               IMessage message = (IMessage) params[0];
               if (message.getLevel() == EMessageLevel.Debug)
                  return true;
            }

            return true;

         }
      };
   }

   /**
    * Needs createMainPanel to have run first, since filesTool is only assigned there.
    */
   public void setNewBspEnabled(boolean enableNonHpsBsp, boolean enableHpsBsp)
   {
      filesTool.setNewBspActionsEnabled(enableNonHpsBsp, enableHpsBsp);

   }

   /**
    * Looks up the tab list by case-insensitive key. For example, "Bootloader" matches the
    * "bootloader" entry and enables only tabs whose titles are in it, while a type with no entry
    * enables every tab. If the selected tab ends up disabled, selection moves to the first enabled
    * tab.
    */
   public void showBspTabs(String bspTypeExtended)
   {
      List<String> supportedTabs = null;
      for (String bspType : supportedTabsPerBsp.keySet()) {
         if (bspType.equalsIgnoreCase(bspTypeExtended)) {
            supportedTabs = supportedTabsPerBsp.get(bspType);
         }
      }
      if (supportedTabs != null) {
         for (int i = 0; i < tabPane.getTabCount(); i++) {
            boolean isSupportedTab = supportedTabs.contains(tabPane.getTitleAt(i));
            tabPane.setEnabledAt(i, isSupportedTab);
         }
      } else {
         for (int i = 0; i < tabPane.getTabCount(); i++) {
            tabPane.setEnabledAt(i, true);
         }
      }
      int currentTab = tabPane.getSelectedIndex();
      if (!tabPane.isEnabledAt(currentTab)) {
         for (int i = 0; i < tabPane.getTabCount(); i++) {
            if (tabPane.isEnabledAt(i)) {
               tabPane.setSelectedIndex(i);
               break;
            }
         }
      }
   }

   /**
    * Each target is null-checked, so a call made before the main panel exists does nothing.
    */
   public void setGenerateEnabled(Boolean enable)
   {
      if (generateButton != null) {
         generateButton.setEnabled(enable);
      }

      if (filesTool != null) {
         filesTool.setActionsEnabled(enable);
      }

      if (optionsTool != null) {
         optionsTool.setActionsEnabled(enable);
      }

   }

   public JPanel getBottomPanel()
   {
      return bottomPanel;
   }

   public JPanel getButtonPanel()
   {
      return buttonPanel;
   }

   public JFrame getFrame()
   {
      return frame;
   }

   public void setFrame(JFrame frame)
   {
      this.frame = frame;
   }

   public IEditorSessionPreferences getPreferences()
   {
      return preferences;
   }

   public void setPreferences(IEditorSessionPreferences preferences)
   {
      this.preferences = preferences;
   }
}
