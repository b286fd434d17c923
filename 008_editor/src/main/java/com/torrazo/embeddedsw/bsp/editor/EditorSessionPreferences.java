package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.ui.app.base.ObjectWithPropertyChangeListener;

import java.util.prefs.Preferences;

/**
 * Editor preferences backed by the user preferences node of a package
 */
public class EditorSessionPreferences extends ObjectWithPropertyChangeListener
		implements IEditorSessionPreferences {

	/**
	 * The singleton instance
	 */
	private static EditorSessionPreferences instance;

	/**
	 * The Preferences object
	 */
	private final Preferences prefs;

	/**
	 * Singleton accessor.
	 * 
	 * @return the singleton instance.
	 */
	public static EditorSessionPreferences getInstance(Class<?> klazz) {
		// The class argument is used only on the first call. Later calls return the same node
		// whatever class they pass.
		if (instance == null) {
			instance = new EditorSessionPreferences(klazz);
		}
		return instance;
	}

	/**
	 * Construct the object.
	 */
	private EditorSessionPreferences(Class<?> klazz) {
		// The node path follows the package, so com.torrazo.embeddedsw.bsp.editor maps to
		// /com/torrazo/embeddedsw/bsp/editor.
		this.prefs = Preferences.userNodeForPackage(klazz);
	}

	/**
	 * @see com.torrazo.embeddedsw.bsp.editor.IEditorSessionPreferences
	 *      #getProperty
	 *      (java.lang.String, java.lang.String)
	 */
	public String getProperty(String property, String value) {
		return this.prefs.get(property, value);
	}

	/**
	 * @see com.torrazo.embeddedsw.bsp.editor.IEditorSessionPreferences
	 *      #setProperty
	 *      (java.lang.String, java.lang.String)
	 */
	public void setProperty(String property, String newValue) {
		// A missing key reports "" as the old value. A null new value is stored as "" because
		// Preferences.put rejects null.
		String oldValue = this.prefs.get(property, "");
		if (newValue == null) {
			newValue = "";
		}
		this.prefs.put(property, newValue);
		fireChange(property, oldValue, newValue);
	}

	/**
	 * @see com.torrazo.embeddedsw.bsp.editor.IEditorSessionPreferences
	 *      #getBooleanProperty
	 *      (java.lang.String, java.lang.Boolean)
	 */
	public Boolean getBooleanProperty(String property, Boolean value) {
		// The default is unboxed, so a null default throws NullPointerException. A stored value
		// that is not "true" or "false" yields the default.
		return this.prefs.getBoolean(property, value);
	}

	/**
	 * @see com.torrazo.embeddedsw.bsp.editor.IEditorSessionPreferences
	 *      #setBooleanProperty
	 *      (java.lang.String, java.lang.Boolean)
	 */
	public void setBooleanProperty(String property, Boolean newValue) {
		// A missing key reports false as the old value. A null newValue throws on unboxing.
		Boolean oldValue = this.prefs.getBoolean(property, false);
		this.prefs.putBoolean(property, newValue);
		fireChange(property, oldValue, newValue);
	}

	/**
	 * @see com.torrazo.embeddedsw.bsp.editor.IEditorSessionPreferences
	 *      #getIntegerProperty
	 *      (java.lang.String, java.lang.Integer)
	 */
	public Integer getIntegerProperty(String property, Integer value) {
		return this.prefs.getInt(property, value);
	}

	/**
	 * @see com.torrazo.embeddedsw.bsp.editor.IEditorSessionPreferences
	 *      #setIntegerProperty
	 *      (java.lang.String, java.lang.Integer)
	 */
	public void setIntegerProperty(String property, Integer newValue) {
		// A missing or non-numeric stored value reports 0 as the old value.
		Integer oldValue = this.prefs.getInt(property, 0);
		this.prefs.putInt(property, newValue);
		fireChange(property, oldValue, newValue);
	}
}
