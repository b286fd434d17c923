package com.torrazo.embeddedsw.bsp.generator;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * This is the base for generators. It holds the BSP, the name, the supported operating system
 * names and the per-generator ignored files.
 */
public abstract class AbstractGenerator implements IGenerator
{
	protected PropertyChangeSupport propertyChangeSupport;
	protected Set<String> supportedOperatingSystems; // of type String
	protected IBsp bsp;
	protected String name;

	private Set<String> ignoredFiles;

	/**
	 * This must run before any other method, because the collections and the change support are
	 * only created here. A second call discards ignored files and operating system names already
	 * set.
	 */
	protected void init()
	{
		this.ignoredFiles = new LinkedHashSet<String>();
		this.propertyChangeSupport = new PropertyChangeSupport( this );
		this.supportedOperatingSystems = new LinkedHashSet<String>();
	}

	@Override
	public Set<String> getOperatingSystemNames()
	{
		// This returns the live set, so changes made by callers alter this generator.
		return supportedOperatingSystems;
	}

	@Override
	public void setBsp( IBsp bsp )
	{
		this.bsp = bsp;
	}

	@Override
	public abstract void importPhase() throws IOException;

	@Override
	public abstract void exportPhase( String fileDirectory ) throws Exception;

	/**
	 * Utility function to write
	 * the contents of a string to a file.
	 * <em>
	 * This method will NOT generate the specified
	 * file if the generated contents are the
	 * same as the files current contents.
	 * A check is made in GeneratorUtils.compareContentsWithoutHeaderTimestamp()
	 * </em>
	 *
	 * @param fileName Name of file to be generated.
	 * @param fileContents The final file contents to write to file.
	 * @throws IOException If there is a problem writing the contents to the file.
	 */
	@Override
	public void writeContentsToFile( String fileName, String fileContents ) throws IOException
	{
		Boolean generateFile = true;

		String oldFileContents = AltFile.readFile( fileName );

		// A null read means no old contents are available, so the file is always written.
		if( null != oldFileContents ) {
			// If the contents are equal apart from the header timestamp, the write is skipped and
			// an unchanged file keeps its modification time.
			if( GeneratorUtils.compareContentsWithoutHeaderTimestamp( oldFileContents, fileContents ) ) {
				generateFile = false;
			}
		}

		if( generateFile ) {
			AltFile.writeFileX( fileName, fileContents );

			LoggingModelUtils.logConsole( Level.INFO, Messages.CREATED_FILE,
			        new File( fileName ).getCanonicalFile() );
		}
		else {
			LoggingModelUtils.logConsole( Level.FINER, Messages.SKIPPED_GENERATING_FILE,
			        new File( fileName ).getCanonicalFile() );
		}
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.bsp.generator.IGenerator#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.bsp.generator.IGenerator#setName(java.lang.String)
	 */
	@Override
	public void setName( String name )
	{
		this.name = name;
	}

	@Override
	public void removeChangeListener( PropertyChangeListener l )
	{
		propertyChangeSupport.removePropertyChangeListener( l );
	}

	@Override
	public void addChangeListener( PropertyChangeListener l )
	{
		propertyChangeSupport.addPropertyChangeListener( l );
	}

	@Override
	public void setIgnoredFile( String filePath, Boolean ignored )
	{
		// This unboxes ignored, so a null argument throws NullPointerException.
		if( ignored ) {
			this.ignoredFiles.add( filePath );
		}
		else {
			this.ignoredFiles.remove( filePath );
		}
	}

	@Override
	public boolean isIgnoredFile( String filePath )
	{
		return this.ignoredFiles.contains( filePath );
	}

	@Override
	public Set<String> getIgnoredFiles()
	{
		// This returns the internal set itself, so edits by callers change what isIgnoredFile
		// reports.
		return this.ignoredFiles;
	}

	@Override
	public int compareTo( IGenerator o )
	{
		// Generators are ordered by name alone, and a null name on either side throws
		// NullPointerException.
		return getName().compareTo( o.getName() );
	}

	protected void writeContents( String content, String filePath, String outputDir )
	        throws IOException
    {
		// Empty content is logged as severe but is still written.
		if( 0 == content.length() ) {
			LoggingModelUtils.logStatus( Level.SEVERE, Messages.IS_EMPTY, filePath );
		}

		// For example, outputDir "out" and filePath "sys/system.h" are joined with File.separator,
		// and localSlash is then applied to the whole path.
		String fullyQualifiedFilename = AltFile.localSlash( AltFile.localSlash( outputDir ) + File.separator + filePath );
	    writeContentsToFile( fullyQualifiedFilename, content );
    }

}
