/*
 * Pairs a linker section name with the name of the memory region that holds it, plus a derived
 * flag. The section name is fixed at construction while the region name can change. Mappings sort
 * by section name alone, in case-sensitive order, so the region name plays no part in ordering.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

public class SectionMapping implements Comparable<SectionMapping> {

    private final String sectionName;
    private String regionName;
    private Boolean derived;

    public SectionMapping(final String sectionName, final String regionName) {
        this.sectionName = sectionName;
        this.regionName = regionName;
        this.derived = false;
    }

    /**
     * Copies both names but not the derived flag, which starts at false.
     */
    public SectionMapping(final SectionMapping section) {
        this.sectionName = section.sectionName;
        this.regionName = section.regionName;
        this.derived = false;
    }

    public String getSectionName() {
        return this.sectionName;
    }

    public String getRegionName() {
        return this.regionName;
    }

    public void setRegionName(final String regionName) {
        this.regionName = regionName;
    }

    @Override
    public int compareTo(final SectionMapping o) {
        return sectionName.compareTo(o.getSectionName());
    }

    public Boolean isDerived() {
        return this.derived;
    }

    public void setDerived(final Boolean derivedFlag) {
        derived = derivedFlag;
    }

    @Override
    public String toString() {
        return sectionName + " " + regionName;
    }

}
