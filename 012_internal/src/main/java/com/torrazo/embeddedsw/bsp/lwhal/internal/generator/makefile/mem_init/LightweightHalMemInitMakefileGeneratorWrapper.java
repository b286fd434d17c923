/*
 * Registers the memory-initialization makefile generator for the lwhal operating system: init runs
 * the base setup, sets the element name and adds "lwhal" to the supported systems, and importPhase
 * defers to the base.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.mem_init;

import com.torrazo.embeddedsw.bsp.generator.makefile.mem_init.AbstractMemInitMakefileGeneratorWrapper;

public class LightweightHalMemInitMakefileGeneratorWrapper extends AbstractMemInitMakefileGeneratorWrapper {

    public static String MemInitMakefileGeneratorElementClassName = "altera_lwhal_meminit_makefile_generator";

    public LightweightHalMemInitMakefileGeneratorWrapper() {
    }

    public void init() {
        super.init();
        setName(MemInitMakefileGeneratorElementClassName);
        supportedOperatingSystems.add("lwhal");
    }

    public void importPhase() {
        super.importPhase();
    }
}
