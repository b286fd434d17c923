package com.torrazo.embeddedsw.bsp.editor.util;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.file.BspSettingsFileFilter;
import com.torrazo.embeddedsw.bsp.editor.tools.file.FilesTool;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Editor-specific utility functions.
 */
public class BspEditorUtils
{

    /**
     * Format the specified message into a single string.
     *
     * @param message_ the message to format
     * @param htmlOk_ whether or not it it okay to allow this function to return HTML strings
     * @return the formatted message
     */
    public static String formatErrorMessage(IMessage message_, boolean htmlOk_)
    {
        if (EMessageID.GenerationRelated.equals(message_.getMessageID()) &&
                EMessageLevel.Progress.equals(message_.getLevel()))
        {
            String text = message_.getProblemDescription();
            text = enforceHtml(text, htmlOk_);
            return text;
        }

        String what = message_.getObjectName();

        // If no object name is set on the message, use the toString() of the message's
        // object instead.
        Object o = message_.getObject();
        if ((what == null || "".equals(what)) && message_.getObject() != null)
        {
            what = message_.getObject().toString();
        }

        if (o instanceof Integer)
        {
            what = what + " " + o;
        }

        String format;
        if (what == null || "".equals(what))
        {
            format = EditorStrings.DISPLAY_MESSAGE_FORMAT2.toString();
        }
        else
        {
            format = EditorStrings.DISPLAY_MESSAGE_FORMAT.toString();
        }

        String level = getMessageLevelText(message_.getLevel());

        String problem = message_.getProblemDescription();
        String suggestion = message_.getSuggestion();
        String description = problem;
        if (suggestion != null && suggestion.length() > 0)
        {
            description = MessageFormat
                    .format(EditorStrings.DISPLAY_MESSAGE_PROBLEM_AND_SUGGESTION_FORMAT.toString(), problem,
                            suggestion);
        }

        String text = MessageFormat.format(format, level, what, description);
        text = enforceHtml(text, htmlOk_);
        return text;
    }

    /**
     * Convert a message level into a string.
     *
     * @param level_ the level to convert.
     * @return the string for the given level.
     */
    private static String getMessageLevelText(EMessageLevel level_)
    {
        switch (level_)
        {
            case Debug:
                return EditorStrings.MESSAGE_LEVEL_DEBUG.toString();
            case Error:
                return EditorStrings.MESSAGE_LEVEL_ERROR.toString();
            case Warning:
                return EditorStrings.MESSAGE_LEVEL_WARNING.toString();
            case ToDoError:
                return EditorStrings.MESSAGE_LEVEL_TO_DO_ERROR.toString();
            case Info:
                return EditorStrings.MESSAGE_LEVEL_INFO.toString();
            case Progress:
                return EditorStrings.MESSAGE_LEVEL_PROGRESS.toString();
            default:
                return "";
        }
    }

    /**
     * Ensure that the text either has no HTML markup or is wrapped in <html> tags so that it
     * can safely be used in GUI components.  Any tags are stripped out if <code>htmlOk_</code>
     * indicates that no HTML should be used/allowed in the result.
     *
     * @param text_ the text on which to operate
     * @param htmlOk_ whether or not HTML tags should be used in the result.
     * @return resulting string with/without HTML tags for Swing
     */
    private static String enforceHtml(String text_, boolean htmlOk_)
    {
        String result = text_;

        if (!htmlOk_)
        {
            result = stripHtml(result);
        }
        else
        {
            if (result.indexOf('<') != -1 && !result.startsWith("<html>"))
            {
                result = "<html>" + result;
            }
        }

        return result;
    }

    /**
     * Strip HTML markup from the given string.
     */
    private static String stripHtml(String text_)
    {
        String result = text_;

        result = result.replaceAll("<[^>]*>", "");
        result = result.replaceAll("&gt;", ">");
        result = result.replaceAll("&lt;", "<");
        result = result.replaceAll("&amp;", "&");
        result = result.replaceAll("&nbsp;", " ");
        return result;
    }


    public static void saveAndExit(final IEditorTool<BspModelProxy> tool)
    {
        boolean keepGoing = FilesTool.showSaveChangesDialogIfNecessary(tool);
        if (!keepGoing)
        {
            return;
        }

        IEditorTask exitTask = new IEditorTask()
        {

            @Override
            public String getDescription()
            {
                return EditorStrings.EXIT_TASK_NAME.toString();
            }

            @Override
            public void run(Logger logger)
            {
                tool.getEditor().editorFinished();
            }

            @Override
            public boolean showProgress()
            {
                return false;
            }
        };

        tool.getEditor().runTask(exitTask);
    }

    /**
     * Return any files within the supplied <code>directory_</code> whose suffix is contained
     * in <code>suffixes_</code>.  The suffixes are given without the leading period.
     *
     * @param directory_ the directory to search
     * @param suffixes_ the suffixes to match, without period characters
     * @return any files that match any of the suffixes
     */
    public static List<String> getFilenamesWithSuffix(File directory_, final String[] suffixes_)
    {
        final List<String> suffixList = new ArrayList<String>();
        for (String suffix: suffixes_)
        {
            suffixList.add(suffix.toLowerCase());
        }

        List<String> matchingFilenames = new ArrayList<String>();
        if (directory_ != null && directory_.isDirectory())
        {
            String[] matchingFiles = directory_.list(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    String suffix = getSuffix(name).toLowerCase();
                    return suffixList.contains(suffix);
                }
            });

            matchingFilenames.addAll(Arrays.asList(matchingFiles));
            return matchingFilenames;
        }

        return matchingFilenames;
    }

    /**
     * Return the text after the last "." in the supplied <code>filename_</code>.  Note that the '.' 
     * is not returned.
     *
     * @param filename_ the filename whose suffix is sought
     * @return the suffix of the given filename, or an empty string if no '.' character is found.
     */
    public static String getSuffix(String filename_)
    {
        int ch = filename_.lastIndexOf('.');
        if (ch > -1)
        {
            return filename_.substring(ch + 1, filename_.length());
        }
        else
        {
            return "";
        }
    }

    /**
     * Add a tooltip to the specified control containing the string associated with the given enum.
     * This can be used to make reading easier for longer strings in a momentary tooltip.  It
     * will automatically split up the strings into a maximum of 50 characters per line.
     *
     * @param messageEnum_ the enum providing content for the tooltip
     * @param control_ the control to which the tooltip should be added
     */
    public static void addTooltip(EditorStrings messageEnum_, JComponent control_)
    {
        if (messageEnum_ == null)
            return;

        String toolTipText = "<html>";
        StringTokenizer tok = new StringTokenizer(messageEnum_.toString(), " ");
        int length = 0;
        while (tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            length += token.length();
            if (length > 50)
            {
                toolTipText += "<br>";
                length = token.length();
            }
            else
            {
                toolTipText += " ";
                // account for the space character itself
                length++;
            }
            toolTipText += token;
        }
        toolTipText += "</html>";

        control_.setToolTipText(toolTipText);
    }

    /**
     * Indicate a preferred radix for a value - the decimal radix (10) or the hexadecimal radix (16).
     */
    public static enum RADIX
    {
        DEC, HEX;

        /**
         * Return the numeric radix value for the given enum.
         *
         * @return the radix numeric value
         */
        public int radixValue()
        {
            if (ordinal() == HEX.ordinal())
            {
                return 16;
            }
            else
            {
                return 10;
            }
        }

        /**
         * This static method returns the enumerated value for the given String argument.
         *
         * @param radixName the String to convert into one of the RADIX enum values.
         * @param defaultRadix the value to return if the String matches no enum value
         * @return if the String matches one of the enum values, that enum value is returned,
         * otherwise <code>defaultRadix</code> is returned.
         */
        public static RADIX getValue(String radixName, RADIX defaultRadix)
        {
            try
            {
                RADIX ret = valueOf(radixName.toUpperCase());
                return ret;
            }
            catch (Exception e)
            {
                return defaultRadix;
            }
        }
    }

    /**
     * Prompt the user to save the current (unsaved) settings file, if there is one.
     */
    public static void saveUnsavedSettingsFile(final IEditorTool<BspModelProxy> tool_)
    {
        // if bsp settings file not known, do the save as action
        if (tool_.getModel().getBspSettingsLocation() == null)
        {
            IFileChooser dialog = new AbstractFileChooser(tool_.getEditor().getComponent())
            {

                @Override
                public Set<FileFilter> getFilters()
                {
                    Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                    filters.add(new BspSettingsFileFilter());
                    return filters;
                }

                @Override
                public void handleNotApproved()
                {

                }

                @Override
                public String getTitle()
                {
                    return null;
                }

                @Override
                public boolean getDirectoriesOnly()
                {
                    return false;
                }

                @Override
                public String getCurrentDir()
                {
                    String bspDirectoryPath = ((BspEditor)tool_.getEditor()).getPreferences().getProperty(
                        "bspDirectoryPath", null);
                    File defaultFile = new File("settings.bsp");
                    if (!defaultFile.exists())
                    {
                        this.setSelectedFile(defaultFile);
                    }

                    return bspDirectoryPath;
                }

                @Override
                public String getApproveButtonStr()
                {
                    return null;
                }

                @Override
                public void setApprovedFile(File selectedFile_)
                {
                    String filePath = selectedFile_.getPath();
                    if (!filePath.endsWith(EditorStrings.BSP_FILE_SUFFIX.toString()))
                    {
                        filePath = filePath.concat(EditorStrings.BSP_FILE_SUFFIX.toString());
                        selectedFile_ = new File(filePath);
                    }

                    if (!selectedFile_.exists())
                    {
                        try
                        {
                            selectedFile_.createNewFile();
                        }
                        catch (IOException ex)
                        {
                            LoggingModelUtils.logError(ex);
                        }
                    }

                    if (selectedFile_.isFile())
                    {
                        if (tool_.getEditor().getModel().getBsp() == null)
                        {
                            return;
                        }

                        tool_.getEditor().getModel().setBspSettingsLocation(selectedFile_);


                        tool_.getEditor().getModel().saveBsp(true);


                        ((BspEditor)tool_.getEditor()).getPreferences().setProperty("bspDirectoryPath",
                                selectedFile_.getPath());


                    }
                }

                @Override
                public void handleErrorApproved()
                {
                    JOptionPane.showMessageDialog(tool_.getEditor().getComponent(),
                            "Error selecting BSP settings file to save as", "Save As Error", JOptionPane.ERROR_MESSAGE);
                }
            };
            dialog.showDialog(true);
        }
    }
}
