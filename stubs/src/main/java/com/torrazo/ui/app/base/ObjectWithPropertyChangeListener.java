/* Stand-in for the maker's ui.app editor framework: a model object that tells listeners about named changes. Only the members this project calls. */
package com.torrazo.ui.app.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps property change listeners and calls them synchronously on every change, even when old and new values are
 * equal or null.
 */
public class ObjectWithPropertyChangeListener
{
    private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();

    public void addChangeListener(PropertyChangeListener listener)
    {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(PropertyChangeListener listener)
    {
        listeners.remove(listener);
    }

    protected void fireChange(String propertyName, Object oldValue, Object newValue)
    {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }
}
