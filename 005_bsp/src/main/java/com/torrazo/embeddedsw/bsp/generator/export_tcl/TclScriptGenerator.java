package com.torrazo.embeddedsw.bsp.generator.export_tcl;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class TclScriptGenerator extends AbstractGenerator 
{


	// the string that identifies an element of this class
	
	public static String TclScriptGeneratorElementClassName = "altera_tclscript_generator";
	
	// propertyChange name associated with tcl file export event
	public final static String TCL_EXPORTED = "TCL_EXPORTED";
	
	
	public TclScriptGenerator()
	{
			
		init();
				
	}

	
	@Override
	protected void init()
	{
		
		// explicitly call base class method
		super.init();
		
		// set the generator element class name (identifier)
		setName( TclScriptGeneratorElementClassName );
		
		supportedOperatingSystems.add("hal");
				
	}
	
		
	/**
	 * Each call builds a fresh data set and drops any earlier differences. exportPhase uses
	 * whichever set was made last.
	 */
	public void importPhase( File previousBspFile, IBsp currentBsp  )
	{
		
		// compare previous vs. current BSP and generate a TCL script to change 
		// the previous into the current
		
		TclScriptImporter importer = new TclScriptImporter( previousBspFile, currentBsp );
		
		// a new data set representing changes between previous BSP and current BSP
		
		dataSet = new TclScriptDataSet();
				
		importer.importModel( dataSet );
		
	}
	
	
	// nothing to do
	@Override
	public void importPhase() 
	{
	}

	
	@Override
	public void exportPhase(String targetTclFile) throws IOException 
	{
		
		// Without a prior call to importPhase(File, IBsp), nothing is written and no event is
		// fired.
		if( dataSet == null )
			return;
		
		if( !dataSet.hasDifferences() )
		{
			// Because the old value is null, the event always fires, telling listeners that no
			// file was written. When a file is written, no event is fired here.
			propertyChangeSupport.firePropertyChange(TclScriptGenerator.TCL_EXPORTED, null, new Boolean(false));
			return;
		}
		
		TclScriptExporter exporter = new TclScriptExporter( dataSet );
		
		AltFile.writeFileX(targetTclFile, exporter.export());
		
	}


	// nothing to do
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
	
	}
	
	
	/**
	 * The script path is passed to exportPhase, so no fixed export files are reported.
	 */
	@Override
	public Collection<String> getExportFiles() 
	{
		return Collections.emptySet();
	}

	public boolean hasDifferences()
	{
		if ( dataSet != null)
		{
			return dataSet.hasDifferences();
		}
		
		return false;
		
		
	}

	// nothing to do
	@Override
	public boolean validate(IMessageLogger logger) {
		
		return true;
	}
	
	private TclScriptDataSet dataSet;

	
}
