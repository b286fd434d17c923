/*
 * Produces the system.h header for a board support package. importPhase builds a fresh
 * SystemHDataSet and lets the importer fill it; exportPhase then passes that data to the exporter
 * and writes the resulting text under the generate directory, unless the file is marked ignored.
 * The importer and exporter fields are not assigned in this class, yet both phases call through
 * them. Each instance listens to the shared SopcSystemModel singleton.
 */
package com.torrazo.embeddedsw.bsp.generator.system_h;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.IPersist;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.extensions.IParameterGroups;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public abstract class AbstractSystemHGenerator extends AbstractGenerator
		implements IPersist, IParameterGroups
{
	public final static String SystemHFileRelativePath = "system.h";

	protected SystemHExporter exporter;
	protected ISystemImporter importer;

	protected SystemHDataSet dataSet;

	public AbstractSystemHGenerator()
	{
		init();
	}

	@Override
	public void init()
	{
		super.init();
		// Removing before adding keeps a second init call from registering this listener twice.
		SopcSystemModel.getInstance().removePropertyChangeListener(this);
		SopcSystemModel.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void importPhase()
	{
		dataSet = new SystemHDataSet();
		importer.importModel(dataSet);
	}


	@Override
	public void exportPhase(String generateDirectory) throws IOException
	{
		// If exportPhase runs before importPhase, nothing is written.
		if (dataSet == null)
			return;

		// The design path is made relative to where system.h will sit, then given forward slashes,
		// so the text stored in the header does not depend on the host's separator.
		String relativeSopcDesignPath = PathUtils.convertToRelativePath(
				bsp.getSopcDesignPath(), generateDirectory
						+ File.separator + SystemHFileRelativePath, false);
		if (relativeSopcDesignPath != null)
			relativeSopcDesignPath = relativeSopcDesignPath.replace(
					File.separatorChar, '/');
		String systemHContents =
				exporter.export(new Date(),
						bsp.getPhysicalCpuName(),
						bsp.getSopcSystem().getName(),
						relativeSopcDesignPath,
						SystemHFileRelativePath);

		// Empty output is only logged as severe; it is still written below unless the file is
		// ignored.
		if (systemHContents.length() == 0)
		{
			LoggingModelUtils.logStatus(Level.SEVERE,
					Messages.IS_EMPTY, SystemHFileRelativePath);
		}

		String systemHFileFullPath = AltFile.localSlash(AltFile.localSlash(
				generateDirectory) + "/" + SystemHFileRelativePath);

		if (isIgnoredFile(SystemHFileRelativePath))
		{
			LoggingModelUtils.logStatus(Level.FINE,
					Messages.IGNORED_GENERATE_FILE, getName(),
					SystemHFileRelativePath);
		}
		else
		{
			writeContentsToFile(systemHFileFullPath, systemHContents);
		}
	}

	@Override
	public void load(SettingsDocument.Settings settings)
	{
	}

	@Override
	public void save(SettingsDocument.Settings settings)
	{
	}

	@Override
	public Collection<String> getExportFiles()
	{
		// Always holds exactly the one relative name of system.h.
		Set<String> exportedFiles = new TreeSet<String>();
		exportedFiles.add(SystemHFileRelativePath);
		return exportedFiles;
	}

   /**
    * Parameters are *hidden* in this generator, the express purpose of which is to create system.h.
    * Subclasses that need to expose parameters can override this method.
    */
  public Map<String, List<IParameterDescriptor>> getParameterGroups()
  {
      // Return an empty map of groups.
      return Collections.emptyMap();
  }

	/**
	 * No checks are made, so validation always passes.
	 */
	@Override
	public boolean validate(IMessageLogger logger)
	{
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
	}


}
