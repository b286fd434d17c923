/*
 * Generates the lwhal private makefile. The constructor calls init, which names the element,
 * registers the generator as a listener on its own property-change support and claims the "lwhal"
 * operating system. importPhase installs the shared PrivateMakefileImporter and exportPhase
 * installs the lwhal exporter, each before its super call, so the base phases use them.
 * isForceRebuildRequired compares four build-flag settings against an existing makefile.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.AbstractPrivateMakefileGenerator;
import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.PrivateMakefileImporter;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.io.IOException;

public class LightweightHalPrivateMakefileGenerator extends AbstractPrivateMakefileGenerator {

    public static String PrivateMakefileGeneratorElementClassName = "altera_lwhal_private_makefile_generator";

    public LightweightHalPrivateMakefileGenerator() {
        init();
    }

    public void init() {
        super.init();
        setName(PrivateMakefileGeneratorElementClassName);

        propertyChangeSupport.addPropertyChangeListener(this);

        supportedOperatingSystems.add("lwhal");
    }

    public void importPhase() {
        importer = new PrivateMakefileImporter(bsp);
        super.importPhase();
    }

    public void exportPhase(String generateDirectory) throws IOException {

        exporter = new LightweightHalPrivateMakefileExporter(dataSet);
        super.exportPhase(generateDirectory);
    }
    
    /**
     * Returns true at the first setting that differs, checking assembler flags, debug C flags,
     * warning C flags and then the compiler. Returns false when the makefile does not exist yet or
     * when none of the four differ.
     */
    protected Boolean isForceRebuildRequired(String generateDirectory) throws IOException
	{

		// The path joins the generate directory and the inherited filename with a forward slash.
		File existingMakefile = new File(generateDirectory + "/" + filename);

    	// Rebuild when any of the build flag settings differ from the existing makefile.
    	if (existingMakefile.exists())
		{
	        SettingsDocument.Settings.Setting setting = bsp.getSetting("lwhal.make.bsp_asflags");        
	        if (isSettingValueChanged(existingMakefile, setting))
	        {
	        	return true;
	        }
	        setting = bsp.getSetting("lwhal.make.bsp_cflags_debug");        
	        if (isSettingValueChanged(existingMakefile, setting))
	        {
	        	return true;
	        }
	        setting = bsp.getSetting("lwhal.make.bsp_cflags_warnings");        
	        if (isSettingValueChanged(existingMakefile, setting))
	        {
	        	return true;
	        }
	        setting = bsp.getSetting("lwhal.make.cc");        
	        if (isSettingValueChanged(existingMakefile, setting))
	        {
	        	return true;
	        }
		}    
    	return false;
   
	}

    public boolean validate(IMessageLogger logger) {

        return super.validate(logger);
    }

}
