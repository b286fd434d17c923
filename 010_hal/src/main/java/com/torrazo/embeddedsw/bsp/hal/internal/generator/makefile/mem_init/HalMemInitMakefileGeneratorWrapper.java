/*
 * Adapts the shared memory-initialization makefile generator wrapper to hal. init names the
 * element and adds hal to the supported operating systems. importPhase first runs the parent
 * import, then copies the alt-load linker setting and the simulation-optimize setting from the BSP
 * into the generator.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.mem_init;

import com.torrazo.embeddedsw.bsp.generator.makefile.mem_init.AbstractMemInitMakefileGeneratorWrapper;

public class HalMemInitMakefileGeneratorWrapper extends AbstractMemInitMakefileGeneratorWrapper {

    public static String MemInitMakefileGeneratorElementClassName = "altera_hal_meminit_makefile_generator";

    @Override
    public void init() {
        super.init();

        HalMemInitMakefileGeneratorWrapper.this.setName(MemInitMakefileGeneratorElementClassName);
        supportedOperatingSystems.add("hal");

    }

    @Override
    public void importPhase() {
        super.importPhase();

        boolean enableAltLoad = bsp.getSettingValue("hal.linker.enable_alt_load",Boolean.class);
        generator.setEnableAltLoad(enableAltLoad);

        Boolean enableSimOptimize = bsp.getSettingValue("hal.enable_sim_optimize",Boolean.class);
        generator.setEnableSimOptimize(enableSimOptimize);

    }

}
