package com.torrazo.embeddedsw.utilities;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFileChooser;

/**
 * Swing chooser driven by the subclass hooks: they supply filters, start directory, title and
 * button text, and each showDialog call reports back through exactly one of setApprovedFile,
 * handleErrorApproved or handleNotApproved.
 */
public abstract class AbstractFileChooser extends JFileChooser implements IFileChooser {
	
	 private Component parentComponent;

	
	 public AbstractFileChooser(Component parent) {
	        super();
	        parentComponent = parent;
	    }
	 
	 @Override
	 public void showDialog(boolean saveDlg) {
		 // Add whatever extension filters we have
		 Set<javax.swing.filechooser.FileFilter> filters = getFilters();
		 // Filters are never added in directory-only mode, and a null or empty set adds none.
		 if (filters != null && filters.size() != 0 && !getDirectoriesOnly()) {
			 Iterator<javax.swing.filechooser.FileFilter> iter = filters.iterator();
			 while (iter.hasNext()) {
				 javax.swing.filechooser.FileFilter fileFilter = iter.next();
				 addChoosableFileFilter(fileFilter);
			 }
		 }
		 
		 //So if we have a current directory set, lets use it, otherwise use the one where Nios was launched
		 File currentDirFile = new File(System.getProperty("user.dir"));

		 // Set the current directory
		 String currentDirectory = getCurrentDir();
		 // An existing file path is reduced to its directory. With no path the start is user.dir,
		 // and a start that does not exist leaves the chooser's directory unchanged.
		 if (currentDirectory != null && new File(currentDirectory).exists() && new File(currentDirectory).isFile()) {
			 // A full file path passed in, we want the directory
			 currentDirectory = com.torrazo.utilities.AltFile.getDirectory(currentDirectory);
		 }
		 if (currentDirectory != null) currentDirFile = new File(currentDirectory);
		 if (currentDirFile.exists()) {
			 setCurrentDirectory(currentDirFile);
		 }

		 // Set selection mode
		 if (getDirectoriesOnly()) {
			 setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		 } 
		 
		 // Remove the all filter if not wanted
		 if (!getAddAcceptAllFileFilter()) {
			 removeChoosableFileFilter(getAcceptAllFileFilter());
		 }
		 
		 // Only one selection ever reaches setApprovedFile.
		 setMultiSelectionEnabled(false);

		 if (getTitle()!=null) {
			 setDialogTitle(getTitle());
		 }
		 
		 //go get the file(s)
		 int result = -1;  
		 // Custom button text applies only to open dialogs; save dialogs ignore
		 // getApproveButtonStr.
		 if (!saveDlg && getApproveButtonStr()!=null) {
			 result = super.showDialog(parentComponent, getApproveButtonStr());
		 } else if (!saveDlg) {
			 result = super.showOpenDialog(parentComponent);
		 } else if (saveDlg) {
			 result = super.showSaveDialog(parentComponent);
		 }

		 // Any result other than approve or error, including closing the window, goes to
		 // handleNotApproved.
		 if (result == JFileChooser.APPROVE_OPTION) {
			 setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			 // Care about this result if we hit okay
			 setApprovedFile(getSelectedFile());
			 setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		 } else if (result == JFileChooser.ERROR_OPTION) {
			 handleErrorApproved();
		 } else {
			 //Cancel pressed
			 handleNotApproved();
		 }

	 }
	 
	 /**
		 * Default title
		 */
		@Override
		public abstract String getTitle();      
		/**
		 * Override if want directory
		 */
		@Override
		public boolean getDirectoriesOnly() {
			return false;
		}
		
		/**
		 * Accept all filter so all files are represented 
		 */
		@Override
		public boolean getAddAcceptAllFileFilter() {
			return false;
		}
		
		/**
		 * Text to display on approve button, can return null
		 */
		@Override
		public abstract String getApproveButtonStr();
		
		/**
		 * Figure out where to start the browse dialog
		 */
		@Override
		public abstract String getCurrentDir();
		/**
		 * The file set by the user
		 * @param selectedFile
		 */
		@Override
		public abstract void setApprovedFile(File selectedFile);
		/**
		 * All the file filters
		 */
		@Override
		public abstract Set<javax.swing.filechooser.FileFilter> getFilters();
		/**
		 * Something bad happened
		 */
		@Override
		public abstract void handleErrorApproved();
		/**
		 * The dialog was cancelled
		 */
		@Override
		public abstract void handleNotApproved();

}
