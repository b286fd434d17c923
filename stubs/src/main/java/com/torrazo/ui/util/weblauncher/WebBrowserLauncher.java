/* Stand-in for the maker's ui.util web launcher: opens a URL or a local file in the desktop browser. Only the members this project calls. */
package com.torrazo.ui.util.weblauncher;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.logging.Level;

/**
 * Opens pages in the user's browser.
 */
public class WebBrowserLauncher
{
    /**
     * Open a URL (with a scheme such as http: or file:) or a file path. Uses {@link Desktop#browse} and falls back
     * to {@code xdg-open}; a failure is logged as a warning.
     */
    public static void openUrl(String url)
    {
        try {
            URI uri = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URI(url) : new File(url).toURI();
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
            } else {
                new ProcessBuilder("xdg-open", uri.toString()).start();
            }
        } catch (Exception e) {
            LoggingModelUtils.logStatus(Level.WARNING, "Cannot open " + url + " in a web browser: " + e.getMessage());
        }
    }
}
