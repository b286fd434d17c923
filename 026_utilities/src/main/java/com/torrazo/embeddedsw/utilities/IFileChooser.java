package com.torrazo.embeddedsw.utilities;

import java.io.File;
import java.util.Set;

/**
 * Hooks a file chooser calls to set up its dialog and report the outcome. AbstractFileChooser
 * calls exactly one of the three result hooks per showDialog call.
 */
public interface IFileChooser {
	   
		/**
		 * Override if want directory
		 */
		public boolean getDirectoriesOnly();
		
		/**
		 * Accept all filter so all files are represented 
		 */
		public boolean getAddAcceptAllFileFilter();
						
		/**
		 * Text to display on approve button, can return null
		 */
		public String getApproveButtonStr();
		
		/**
		 * Figure out where to start the browse dialog
		 */
		public String getCurrentDir();	
		
		/**
		 * Default title
		 */
		public String getTitle();
		
		/**
		 * All the file filters
		 */
		public Set<javax.swing.filechooser.FileFilter> getFilters();
		
		/**
		 * The dialog was cancelled
		 */
		public void handleNotApproved();
		
		/**
		 * Something bad happened
		 */
		public void handleErrorApproved();
		
		/**
		 * The file set by the user
		 * @param selectedFile
		 */
		public void setApprovedFile(File selectedFile);
		
		/**
		 * The method to show the dialog
		 * @param saveDlg true for a save dialog
		 */
		public void showDialog(boolean saveDlg);
}
