/*
 * Builds the main Swing window of the BSP editor on top of BasicEditor, with tools, tabs, title
 * and buttons chosen by the EditorMode. The full constructor stores the mode and preferences, may
 * show a splash screen, then builds the frame through UiUtils.invokeAndWait and returns only once
 * that is done. createEditorFrame makes the JFrame and menu bar, adds the split pane from
 * createMainPanel, and sets a title for the mode. createMainPanel registers the tools, adds a tab
 * for each tool that has a component, and builds the generate and finish buttons above the logging
 * console. setGenerateEnabled switches the generate button and the actions of the files and
 * options tools together.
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
import java.util.List;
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

/**
 * Main Graphical User Interface for the software BSP Editor
 */
public class BspEditor extends BasicEditor<BspModelProxy>
{

   /**
    * Selects which tools, title, tooltip and starting generate state the editor gets. Only BSP
    * adds the package, driver, linker, file-generation, target-file, librarian-path and options
    * tools. GENERIC_BSP gets its own title but no tooltip, and setGenerateEnabled is not called
    * for it.
    */
   public enum EditorMode
   {
      BSP ,
      APP ,
      LIB ,
      GENERIC_BSP
   };

   /**
    * Stays BSP when only the one-argument constructor is used.
    */
   EditorMode editorMode = EditorMode.BSP;

   private JButton generateButton;
   private JFrame frame;
   protected JPanel bottomPanel;
   protected JPanel buttonPanel;

   /**
    * The logging console is registered with addTool like the other tools, but it is placed in the
    * bottom panel rather than in a tab.
    */
   protected IEditorTool<BspModelProxy> messageTool;

   protected IEditorSessionPreferences preferences;

   /**
    * Creates an editor for the given model.
    *
    * @param model - reference to the BspModelProxy
    */
   public BspEditor(BspModelProxy model)
   {
      super(model);
   }

   /**
    * Returns the {@link EditorMode} of the editor.
    * 
    * @return the {@link EditorMode} of the editor.
    */
   public EditorMode getMode()
   {
      return editorMode;
   }

   /**
    * Creates the editor and builds its frame.
    * 
    * @param model the underlying editor model
    * @param hideSplash true if the splash screen should not be shown.
    * @param editorMode the editor mode.
    * @param preferences the preferences for this editor.
    */
   public BspEditor(BspModelProxy model, boolean hideSplash, EditorMode editorMode, IEditorSessionPreferences preferences)
   {
      // The mode must be stored before the frame is built, because createEditorFrame and
      // createMainPanel read it to pick tools and the title.
      this(model);
      this.preferences = preferences;
      this.editorMode = editorMode;

      if (!hideSplash)
      {
         URL imageURL = getClass().getResource("resources/images/jello_pudding.jpg");
         SplashScreen splash = new SplashScreen(imageURL, editorMode);
         splash.show(60000);
      }

      // Build the frame on the event dispatch thread
      Runnable runnable = new Runnable()
      {
         @Override
         public void run()
         {
            createEditorFrame();

            frame.pack();
            frame.setLocationRelativeTo(null);
         }
      };

      // Blocks until the frame is built and packed, so getFrame returns the new frame once the
      // constructor returns.
      UiUtils.invokeAndWait(runnable, null);
   }

   /**
    * Creates the main frame and his components.
    */
   public void createEditorFrame()
   {
      // Create the menu bar.
      Container contentPane = null;
      JRootPane rootPane = null;

      frame = new JFrame();
      // Hands the frame's root pane to BasicEditor before any content is added.
      setRootPane(frame.getRootPane());

      rootPane = frame.getRootPane();
      contentPane = frame.getContentPane();
      contentPane.setLayout(new BorderLayout());

      // Override WindowLister quitting behaviour
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

      // Menu bar
      JMenuBar menubar = new JMenuBar();
      menubar.setName("menu_bar");
      rootPane.setJMenuBar(menubar);

      // create menus
      createDefaultMenus(menubar);

      // createMainPanel also passes the split pane to setComponent, so BasicEditor holds the same
      // panel that is added here.
      JSplitPane mainPanel = createMainPanel();
      contentPane.add(mainPanel);

      // Each mode maps to its own title string, which is set through BasicEditor's setTitle.
      if (editorMode.equals(EditorMode.BSP))
      {
         setTitle(EditorStrings.BSP_EDITOR_NAME.toString());
      }
      else if (editorMode.equals(EditorMode.APP))
      {
         setTitle(EditorStrings.NEW_APP_EDITOR_NAME.toString());
      }
      else if (editorMode.equals(EditorMode.LIB))
      {
         setTitle(EditorStrings.NEW_LIB_EDITOR_NAME.toString());
      }
      else if (editorMode.equals(EditorMode.GENERIC_BSP))
      {
         setTitle(EditorStrings.GENERIC_BSP_EDITOR_NAME.toString());
      }
      frame.setIconImage(EditorIconFactory.getEditorImage(EditorIconFactory.IconType.BSP_EDITOR_ICON));
   }

   /**
    * Create the main panel which contains the tool tabs and the message console
    * @return a JSplitPane instance containing the constructed UI
    */
   public JSplitPane createMainPanel()
   {
      JTabbedPane tabPane = new JTabbedPane();
      tabPane.setName("main_tabbed_pane");
      bottomPanel = new JPanel(new BorderLayout());
      JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabPane, bottomPanel);
      // The tab pane gets 75% of any extra height. For example, if the window grows by 400 pixels,
      // the tabs get 300 and the console and buttons get 100.
      mainPanel.setResizeWeight(0.75);
      mainPanel.setName("main_panel");

      // List order is tab order. The files tool is always added first, so tools.get(0) below is
      // always the files tool.
      List<IEditorTool> tools = new ArrayList<IEditorTool>();

      filesTool = new FilesTool();
      tools.add(filesTool);

      if (editorMode == EditorMode.BSP)
      {
         tools.add(new SwPackagesTool());
         tools.add(new DriversTool());
         tools.add(new LinkerScriptTool());
         tools.add(new EnableGenerateFilesTool());
         tools.add(new TargetBspFilesTool());
         tools.add(new LibrarianPathsTool());
         // The options tool is kept in a field only in BSP mode. In other modes it stays null, and
         // setGenerateEnabled skips it.
         optionsTool = new ApplicationOptionsTool();
         tools.add(optionsTool);

      }
      tools.add(new HelpTool());

      for (IEditorTool<BspModelProxy> tool : tools)
      {
         addTool(tool);
         JComponent comp = tool.getComponent();
         // A tool whose getComponent returns null is still registered with addTool but gets no
         // tab.
         if (comp != null)
         {
            tabPane.addTab(tool.getName(), comp);
         }
      }

      // Create buttons
      buttonPanel = new JPanel(new BorderLayout());
      JPanel navigationPanel = new JPanel(new FlowLayout());

      // The finish and generate actions both receive the files tool at index 0.
      JButton finishButton = new JButton(new ExitAction(tools.get(0)));
      finishButton.setName("finish_button");

      generateButton = new JButton(new GenerateBspAction(tools.get(0)));
      if (editorMode == EditorMode.BSP)
      {
         BspEditorUtils.addTooltip(EditorStrings.BSP_GENERATE_BUTTON_HELP, generateButton);
      }
      if (editorMode == EditorMode.APP)
      {
         BspEditorUtils.addTooltip(EditorStrings.APP_GENERATE_BUTTON_HELP, generateButton);
      }
      if (editorMode == EditorMode.LIB)
      {
         BspEditorUtils.addTooltip(EditorStrings.LIB_GENERATE_BUTTON_HELP, generateButton);
      }
      generateButton.setName("generate_button");
      // Both buttons are fixed at 90 by 23 pixels through equal maximum, minimum and preferred
      // sizes.
      generateButton.setMaximumSize(new Dimension(90, 23));
      generateButton.setMinimumSize(new Dimension(90, 23));
      generateButton.setPreferredSize(new Dimension(90, 23));

      finishButton.setMaximumSize(new Dimension(90, 23));
      finishButton.setMinimumSize(new Dimension(90, 23));
      finishButton.setPreferredSize(new Dimension(90, 23));

      navigationPanel.add(generateButton);
      navigationPanel.add(finishButton);
      // BSP mode starts with generate and the tool actions disabled, while APP and LIB start with
      // them enabled. This runs after filesTool and optionsTool are assigned, so it reaches them.
      if (editorMode == EditorMode.BSP)
         setGenerateEnabled(false);
      else if (editorMode == EditorMode.APP)
         setGenerateEnabled(true);
      else if (editorMode == EditorMode.LIB)
         setGenerateEnabled(true);

      // The logging tool is created after the other tools and goes in the centre of the bottom
      // panel, with the button row below it.
      messageTool = new LoggingTool();
      addTool(messageTool);
      JComponent messageComp = messageTool.getComponent();
      bottomPanel.add(messageComp, BorderLayout.CENTER);
      buttonPanel.add(navigationPanel, BorderLayout.EAST);
      bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

      setComponent(mainPanel);
      return mainPanel;
   }

   @Override
   protected IMessageIconProvider getMessageIconProvider()
   {
      return MessageIconProvider.getInstance();
   }

   @Override
   protected Filter getMessageFilter()
   {
      return new Filter()
      {

         @Override
         public boolean isLoggable(LogRecord record)
         {
            Object[] params = record.getParameters();
            // Each path returns true, so every record passes this filter, including Debug-level
            // IMessage records.
            if (params != null && params.length == 1 && params[0] instanceof IMessage)
            {
               IMessage message = (IMessage) params[0];
               if (message.getLevel() == EMessageLevel.Debug)
               {
                  return true;
               }
            }
            return true;
         }
      };
   }

   /**
    * The null checks let this be called in any mode, since optionsTool exists only in BSP mode,
    * and before createMainPanel has assigned the button and tools.
    */
   public void setGenerateEnabled(Boolean enable)
   {
      if (generateButton != null)
      {
         generateButton.setEnabled(enable);
      }
      if (filesTool != null)
      {
         filesTool.setActionsEnabled(enable);
      }
      if (optionsTool != null)
      {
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

   /**
    * Only replaces the stored reference. No components are rebuilt or moved.
    */
   public void setFrame(JFrame frame)
   {
      this.frame = frame;
   }

   /**
    * Assigned in createMainPanel and read by setGenerateEnabled.
    */
   private FilesTool filesTool;
   private ApplicationOptionsTool optionsTool;

   public IEditorSessionPreferences getPreferences()
   {
      return preferences;
   }

   public void setPreferences(IEditorSessionPreferences preferences)
   {
      this.preferences = preferences;
   }

}
