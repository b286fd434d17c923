package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.utilities.PathUtils;

/**
 * Application factory
 */
public class BspEditorFactory
{
   /**
    * Construct BSP editor application from command line arguments.
    *
    * @param cmdName The command name
    * @param argv    The arguments.
    * @return The BSP editor application.
    */
   static public BspEditorApp newInstance(final String cmdName, final String[] argv)
   {
      // Each call builds a new application with the Nios2 environment from PathUtils; nothing is
      // cached.
      BspEditorApp app = new BspEditorApp(
         cmdName,
         argv,
         PathUtils.getNios2AltEnv()
      );

      return app;
   }

   /**
    * Construct preloader BSP editor application from command line arguments.
    *
    * @param cmdName The command name
    * @param argv    The arguments.
    * @return The preloader BSP editor application.
    */
   static public PreloaderEditorApp newPreloaderInstance(final String cmdName, final String[] argv)
   {
      // Same environment as newInstance, but builds a preloader application.
      PreloaderEditorApp app = new PreloaderEditorApp(
         cmdName,
         argv,
         PathUtils.getNios2AltEnv()
      );

      return app;
   }
}
