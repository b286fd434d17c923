package com.torrazo.embeddedsw.bsp.editor;

import java.beans.PropertyChangeListener;

/**
 * Preferences specifically for the BSP Editor.
 * 
 */
public interface IEditorSessionPreferences {

	/**
	 * @param property
	 * @param value
	 * @return the string value for the requested property
	 */
	public String getProperty(String property, String value);

	/**
	 * @param property
	 * @param newValue
	 */
	public void setProperty(String property, String newValue);

	/**
	 * @param property
	 * @param value
	 * @return the Boolean value for the requested property
	 */
	public Boolean getBooleanProperty(String property, Boolean value);

	/**
	 * @param property
	 * @param newValue
	 */
	public void setBooleanProperty(String property, Boolean newValue);

	/**
	 * @param property
	 * @param value
	 * @return the Integer value for the requested property
	 */
	public Integer getIntegerProperty(String property, Integer value);

	/**
	 * @param property
	 * @param newValue
	 */
	public void setIntegerProperty(String property, Integer newValue);

	/**
	 * Add a property change listener
	 * 
	 * @param listener
	 */
	public void addChangeListener(PropertyChangeListener listener);

	/**
	 * String identifiers for the user settable properties
	 * 
	 */
	public interface Properties {
		/**
		 * The default directory for running the BSP Editor
		 */
		public static final String SOPC_DIRECTORY_PATH = "sopcDirectoryPath";
		/**
		 * Default Directory for the BSP Directory
		 */
		public static final String BSP_DIRECTORY_PATH = "bspDirectoryPath";
		/**
		 * The BSP Type selection
		 */
		public static final String BSP_TYPE_SELECTION = "bspTypeSelection";

		/**
		 * The BSP Type Version selection
		 */
		public static final String BSP_TYPE_VERSION_SELECTION = "bspTypeVersionSelection";
		/**
		 * Default Directory for the generation directory
		 */
		public static final String GENERATE_DIRECTORY_PATH = "generateDirectoryPath";
		/**
		 * Default Directory to search for source files
		 */
		public static final String SOURCE_SEARCH_DIRECTORY_PATH = "sourceSearchDirectoryPath";
		/**
		 * Directory where the application's Eclipse workspace is located
		 */
		public static final String APP_DIRECTORY_PATH = "appDirectoryPath";

		/**
		 * Whether to open the generated summary in a web browser
		 */
		public static final String ENABLE_BROWSER_SUMMARY_LAUNCH = "enableBrowserSummaryLaunch";

		/**
		 * Display radix for the memory regions
		 */
		public static final String MEMORY_REGION_DISPLAY_RADIX = "memoryRegionDisplayRadix";

		/**
		 * Directory where the TCL interpreter will be run
		 */
		public static final String TCL_DIRECTORY_PATH = "tclDirectoryPath";
	}

}
