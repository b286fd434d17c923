/*
 * Declares a bean for two file paths, the ModelSim location and an SPD path, with listener
 * registration plus validate and reset.
 */
package com.torrazo.embeddedsw.launch.model;

import java.beans.PropertyChangeListener;
import java.io.File;

public interface IModelSimModel {

	/**
	 * Property names matching the getter and setter pairs, for listeners to compare against an
	 * event's property name.
	 */
	public final String MODELSIM_PATH_PROPERTY = "modelSimPath"; //$NON-NLS-1$
	public final String SPD_PATH_PROPERTY = "spdPath"; //$NON-NLS-1$

	// Getter

	public File getModelSimPath();

	// Setter
	public void setModelSimPath(File modelSimPath);

	/**
	 * Add a PropertyChangeListener.
	 *
	 * @param listener
	 *            the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public PropertyChangeListener[] getPropertyChangeListeners();

	public boolean validate();

	public void reset();

	public File getSpdPath();

	public void setSpdPath(File spdPath);
}
