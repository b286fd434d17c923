/*
 * Generator that produces a single devicetree.dts file from a BSP. importPhase creates a fresh
 * data set and fills it through DeviceTreeImporter, and exportPhase renders that data set with
 * DeviceTreeExporter and writes it to the target directory. importPhase has to run before
 * exportPhase, because dataSet stays null until then.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.device_tree;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public class DeviceTreeGenerator extends AbstractGenerator
{
	private DeviceTreeDataSet dataSet;

	private final String DEVICE_TREE = "devicetree.dts";

	public DeviceTreeGenerator() {
		super.init();
		setName("altera_device_tree_generator");
	}

	@Override
	public Collection<String> getExportFiles() {
		return Arrays.asList(DEVICE_TREE);
	}

	@Override
	public boolean validate( IMessageLogger logger) {
		// No checks are made, so validation always passes.
		return true;
	}

	@Override
	public void propertyChange( PropertyChangeEvent evt) {
	}

	@Override
	public void importPhase() throws IOException {
		// A new data set on each import, so values from an earlier run are not carried over.
		dataSet = new DeviceTreeDataSet();
		new DeviceTreeImporter(bsp).importModel(dataSet);

	}

	@Override
    public void exportPhase(String generateDirectory) throws Exception {
		String deviceTreeSourceContents = new DeviceTreeExporter(dataSet).export();
        // The file name is resolved relative to generateDirectory.
        File deviceTreeSourceFilePath = new File(generateDirectory, DEVICE_TREE);
        writeContentsToFile(deviceTreeSourceFilePath.getPath(),
        		            deviceTreeSourceContents);
    }
}
