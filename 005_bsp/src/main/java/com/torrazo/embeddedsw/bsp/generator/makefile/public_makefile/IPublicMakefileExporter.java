package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

/**
 * Interface for a public makefile exporter. Provides methods to parameterize
 * objects abstracting the export to text logic
 * 
 * 
 */
public interface IPublicMakefileExporter {
    /**
     * Returns the makefile portion to be inserted in the public.mk
     * 
     * @return
     */
    public String export();

    /**
     * Appends make file formatted commented lines to the provided String buffer
     * 
     * @param buffer
     * @param blockName
     * @param comment
     */
    public void startMakefileBlock(StringBuffer buffer, String blockName, String comment);

    /**
     * Appends BSP Settings variable assignment in the makefile .
     */
    public void addSwSettingAssignments(StringBuffer builder);
}
