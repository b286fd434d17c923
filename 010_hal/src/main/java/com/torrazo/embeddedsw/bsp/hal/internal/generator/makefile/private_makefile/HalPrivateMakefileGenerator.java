/*
 * Configures the private makefile generator for hal and decides when an existing makefile forces a
 * rebuild. The constructor calls init, which names the element, registers the object as its own
 * property-change listener and adds hal to the supported systems. importPhase and exportPhase each
 * create their importer or hal exporter before delegating to the parent, so the parent phase works
 * with that object.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.AbstractPrivateMakefileGenerator;
import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.PrivateMakefileImporter;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.io.IOException;

public class HalPrivateMakefileGenerator extends AbstractPrivateMakefileGenerator {

    public static String PrivateMakefileGeneratorElementClassName = "altera_hal_private_makefile_generator";

    public HalPrivateMakefileGenerator () {

       init();

    }

    public void init() {
       	super.init();

   		setName(PrivateMakefileGeneratorElementClassName);
		propertyChangeSupport.addPropertyChangeListener(this);
		supportedOperatingSystems.add("hal");
     }


    public void importPhase() {

          // Created before super.importPhase so the parent import reads the BSP through this
          // importer.
          importer = new PrivateMakefileImporter(bsp);

          super.importPhase();

    }

    public void exportPhase(String generateDirectory) throws IOException {

          // Built from dataSet before the parent export runs, so the hal variables in
          // exportMakeVariables end up in the written makefile.
          exporter = new HalPrivateMakefileExporter(dataSet);

          super.exportPhase(generateDirectory);

    }

    protected Boolean isForceRebuildRequired(String generateDirectory) throws IOException{

		// Returns true as soon as one of the five tracked make settings differs from the makefile
		// already in generateDirectory. If no makefile exists there yet, it returns false.
		File existingMakefile = new File(generateDirectory + "/" + filename);
        if (existingMakefile.exists()) {
	        //we should track the follow setting
	        SettingsDocument.Settings.Setting setting;
	        setting = bsp.getSetting("hal.make.bsp_asflags");
	        if(isSettingValueChanged(existingMakefile, setting))
	            return true;
	        setting = bsp.getSetting("hal.make.bsp_cflags_debug");
	        if(isSettingValueChanged(existingMakefile, setting))
	            return true;
            setting = bsp.getSetting("hal.make.bsp_cflags_warnings");
	        if(isSettingValueChanged(existingMakefile, setting))
	            return true;
	        setting = bsp.getSetting("hal.make.cc");
	        if(isSettingValueChanged(existingMakefile, setting))
	            return true;
            setting = bsp.getSetting("hal.make.cxx");
	        if(isSettingValueChanged(existingMakefile, setting))
	            return true;
		}

		return false;
	}

    public boolean validate(IMessageLogger logger){

       // Adds no checks of its own; the result is whatever the parent's validation returns.
       boolean status = super.validate(logger);

        return status;

    }



}
