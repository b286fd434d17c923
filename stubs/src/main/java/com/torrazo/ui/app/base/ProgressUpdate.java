/* Stand-in for the maker's ui.app editor framework: a progress step carried as a log record parameter. Only the members this project calls. */
package com.torrazo.ui.app.base;

/**
 * A progress bar update: its minimum, maximum or current value.
 */
public class ProgressUpdate
{
    public enum EProgressType
    {
        MIN, MAX, CURRENT
    }

    private final EProgressType type;
    private final int value;

    public ProgressUpdate(EProgressType type, int value)
    {
        this.type = type;
        this.value = value;
    }

    public EProgressType getType()
    {
        return type;
    }

    public int getValue()
    {
        return value;
    }
}
