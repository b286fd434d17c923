/* Stand-in for the maker's ui.components column table: the description of one table column. Only the members this project calls. */
package com.torrazo.ui.components.columntable;

/**
 * A table column: id, title, preferred width, whether it is resizable, an optional cell renderer, how its values
 * are read and written, and its value class.
 */
public class TableColumnInfo<D, E>
{
    private final String id;
    private final String title;
    private final int width;
    private final boolean resizable;
    private final Object renderer;
    private final IDataWrangler<D, E> wrangler;
    private final Class<?> columnClass;

    public TableColumnInfo(String id, String title, int width, boolean resizable, Object renderer,
                           IDataWrangler<D, E> wrangler)
    {
        this(id, title, width, resizable, renderer, wrangler, Object.class);
    }

    public TableColumnInfo(String id, String title, int width, boolean resizable, Object renderer,
                           IDataWrangler<D, E> wrangler, Class<?> columnClass)
    {
        this.id = id;
        this.title = title;
        this.width = width;
        this.resizable = resizable;
        this.renderer = renderer;
        this.wrangler = wrangler;
        this.columnClass = columnClass;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean isResizable()
    {
        return resizable;
    }

    public Object getRenderer()
    {
        return renderer;
    }

    public IDataWrangler<D, E> getWrangler()
    {
        return wrangler;
    }

    public Class<?> getColumnClass()
    {
        return columnClass;
    }
}
