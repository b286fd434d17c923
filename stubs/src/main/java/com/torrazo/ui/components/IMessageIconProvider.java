/* Stand-in for the maker's ui.components library: chooses the icon shown beside a log message. Only the members this project calls. */
package com.torrazo.ui.components;

import java.util.logging.LogRecord;

import javax.swing.Icon;

/**
 * Gives the icon for a log record.
 */
public interface IMessageIconProvider
{
    Icon getIcon(LogRecord message);
}
