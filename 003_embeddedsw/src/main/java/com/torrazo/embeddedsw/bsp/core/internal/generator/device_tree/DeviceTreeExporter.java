/*
 * Builds the device tree source text from a filled DeviceTreeDataSet. It writes a two-line header
 * naming the BSP's base OS type and version, and DeviceTreeBuilder fills a DeviceTreeSource from
 * the data set. The result is then rendered through DeviceTreeSourceReport.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.device_tree;

import com.torrazo.embeddedsw.devicetree.builder.dts.DeviceTreeBuilder;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeSource;
import com.torrazo.embeddedsw.devicetree.report.DeviceTreeSourceReport;

public class DeviceTreeExporter {

    private DeviceTreeDataSet dataSet;
    private static final String EOL = System.getProperty("line.separator");

	public DeviceTreeExporter(DeviceTreeDataSet dataSet) {
		this.dataSet = dataSet;
    }

	public String export() {

	    String description = "";

	    // getBsp() must already be set, as DeviceTreeImporter does, or this call throws a
	    // NullPointerException.
	    description +=
	    	  "Bootloader: " 
	    	+ dataSet.getBsp().getBaseOsType()
	    	+ System.getProperty("line.separator");

	    description +=
	    		  "Version: " 
	    		+ dataSet.getBsp().getVersion().toString();
	    		
		DeviceTreeSource source = new DeviceTreeSource(description);
		DeviceTreeBuilder builder = new DeviceTreeBuilder(source, dataSet);
		// The builder fills the same source object passed in above, so the report renders its
		// contents after build() returns.
		builder.build();
		return new DeviceTreeSourceReport(null, source).toString();
	}
}
