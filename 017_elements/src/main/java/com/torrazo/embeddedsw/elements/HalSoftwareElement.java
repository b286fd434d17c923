package com.torrazo.embeddedsw.elements;

import com.torrazo.embeddedsw.swinfo.logging.LogUtils;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltEnvironment;
import com.torrazo.utilities.AltFile;
import com.torrazo.version.AlteraVersion;

/**
 * Fixed HAL element. Its C sources and headers are collected by scanning the kit directories when
 * the object is constructed.
 */
public class HalSoftwareElement extends OsElement {
	public static String halSingleThreadedDefinition = "-DALT_SINGLE_THREADED";

	public static final String HAL_SOFTWARE_ELEMENT_CLASS_NAME = "hal";

	public HalSoftwareElement() {
		super();

		// Fixed fields
		this.setName(HAL_SOFTWARE_ELEMENT_CLASS_NAME);
		this.setDisplayName("Altera HAL");
		this.setVersion(Version.create(AlteraVersion.VERSION.toString()));
		this.setBspSubDirectory("HAL");

		// Root directory path
		AltEnvironment environment = AltEnvironment.create();
		// The SOPC_KIT_NIOS2 environment variable is used only when no kit home is already
		// configured.
		if (environment.getNios2Home() == null) {
			environment.setNios2Home(System.getenv("SOPC_KIT_NIOS2"));
		}

		String nios2Home = environment.getNios2Home();

		if (nios2Home != null) {
			// The trailing slash matters because subpaths are appended directly, e.g. home "/k"
			// gives "/k/components/altera_hal/HAL/src/".
			String rootDirectoryPath = nios2Home
					+ "/components/altera_hal/";
			LogUtils.logDebug(Messages.HAL_ROOT_DIRECTORY, rootDirectoryPath);
			this.setRootDirectoryPath(rootDirectoryPath);

			// Add the primary HAL source paths
			String[] srcFilepaths = AltFile.readDirectory(this
					.getRootDirectoryPath() + "HAL/src/");
			for (String filepath : srcFilepaths) {
				if (filepath.endsWith(".c")) {
					// Stored paths are relative to the root directory, e.g. "HAL/src/" plus the
					// file name.
					this.addCSourcePath("HAL/src/"
							+ AltFile.getName(filepath));
				}
			}

			// Add the HAL include paths
			String[] incSubdirs = new String[] { "HAL/inc/os/",
					"HAL/inc/priv/", "HAL/inc/sys/" };

			for (String subdir : incSubdirs) {
				String[] incFilePaths = AltFile.readDirectory(this
						.getRootDirectoryPath() + subdir);
				for (String filepath : incFilePaths) {
					if (filepath.endsWith(".h")) {
						this.addIncludeSourcePath(subdir
								+ AltFile.getName(filepath));
					}
				}
			}
			// Reached only when a kit home was found. Otherwise the element has no root, sources
			// or flags, and only an error is logged.
			addAltCppflagsAddition(halSingleThreadedDefinition);
		} else {
			// If no NIOS2 kit location was found, then the user is missing needed Altera tools
			// from their environment, and the error needs to be reported back to the user.
			LogUtils.logError(Messages.NO_NIOS2_KIT);
		}


	}
	
}
