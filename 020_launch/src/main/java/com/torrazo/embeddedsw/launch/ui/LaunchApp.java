package com.torrazo.embeddedsw.launch.ui;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application showing the launch settings window {@link LaunchView}.
 */
public class LaunchApp extends SingleFrameApplication
{
    /**
     * @return the running instance of this application
     */
    public static LaunchApp getApplication()
    {
        return Application.getInstance(LaunchApp.class);
    }

    public static void main(String[] args)
    {
        launch(LaunchApp.class, args);
    }

    @Override
    protected void startup()
    {
        show(new LaunchView(this));
    }
}
