/*
 * Holds the tool installation paths (Quartus, SOPC Builder, Perl, Nios II, SoC EDS), an OS name, a
 * temp directory and named search-path lists. Instances come only from the static create methods,
 * which seed the Quartus and Nios II homes from system properties. A stored field may be null;
 * most getters then derive a value at call time from the resolved Quartus home or from
 * QuartusPlatform or Utilities, so an explicitly set value always takes precedence. toAltNode
 * records both the stored and the resolved values, and toString renders that node as XML.
 */
package com.torrazo.embeddedsw.utilities;

import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.QuartusPlatform;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AltEnvironment
{
	
	
	private String quartusHome = null;
	private String sopcBuilderHome = null;
	private String perlHome = null;
	private String nios2Home = null;
	private String socEdsHome = null;
	private String os = null;
	private final Map<String,List<String>> searchpaths = new HashMap<String,List<String>>();
	private String tempDirectory;
	
	// Static creator methods. This class has no public constructor, but these
	// static methods do the same thing.
	private AltEnvironment()
	{
		
	}
	
	/**
	 * Both properties go through the setters, so they get the same trailing-slash handling as
	 * values set later; an unset property passes null to the setter.
	 */
	public static AltEnvironment create()
	{
		AltEnvironment env = new AltEnvironment();
		
		String quartusHome = System.getProperty("quartusHome");
		env.setQuartusHome(quartusHome);
		
		String nios2Home = System.getProperty("nios2Home");
		env.setNios2Home(nios2Home);

		return env;		
	}
	
	/**
	 * Builds through create() first, so nios2Home still comes from its system property while the
	 * argument replaces the quartusHome property value.
	 */
	public static AltEnvironment create(String quartusHome)
	{
		AltEnvironment env = create();
		env.setQuartusHome(quartusHome);
		
		return env;
	}
	
	// ----- API to manage the members managed by this class. ------------
	
	public String getPerlHome()
	{
		// With no explicit Perl home, the value is derived from the resolved Quartus home, so
		// changing the Quartus home also moves Perl unless setPerlHome was called.
		String home = this.perlHome;
		if (home == null)
		{
			home = QuartusPlatform.getPerlHome(this.getQuartusHome());
		}
		return home;
	}

	public String getPerlExecutable()
	{
		// Recomputed on every call from getPerlHome, so it follows the same fallback chain.
		String perlExecutable = QuartusPlatform.getPerlExe(
				this.getPerlHome());
		
		return perlExecutable;
	}
	
		
	public void setPerlHome(String perlHome)
	{
		this.perlHome = perlHome;
	}
	
	
	public String getQuartusHome()
	{
		// The other derived homes all start from this value, so this fallback decides where they
		// point when nothing was set.
		String quartusHome = this.quartusHome;
		if (quartusHome == null)
		{
			quartusHome = QuartusPlatform.getQuartusRootDir();
		}
		return quartusHome;
	}

	public String getQuartusBin()
	{
		return QuartusPlatform.getQuartusToolDir(this.getQuartusHome());
	}
	
	public void setQuartusHome(String quartusHome)
	{
		// getSopcBuilderHome and getNios2Home append segments such as "sopc_builder/" by plain
		// string concatenation, so they rely on the stored home ending in a separator.
		quartusHome = com.torrazo.utilities.AltFile.ensureTrailingSlash(quartusHome);
		this.quartusHome = quartusHome;
	}
	
	public String getSopcBuilderHome()
	{
		String home = this.sopcBuilderHome;
		if (home == null)
		{
			String root = this.getQuartusHome();
			if (root != null)
			{
				// For example, a Quartus home of "/opt/q/" yields "/opt/q/sopc_builder/"; a null
				// root leaves the result null.
				home = root + "sopc_builder/";
			}
		}
		return home;
	}
	
	public void setSopcBuilderHome(String sopcBuilderHome)
	{
		sopcBuilderHome = com.torrazo.utilities.AltFile.ensureTrailingSlash(sopcBuilderHome);
		this.sopcBuilderHome = sopcBuilderHome;
	}
		
	public String getNios2Home()
	{
		String nios2Home = this.nios2Home;
		if (nios2Home == null)
		{
			String quartusHome = this.getQuartusHome();
			if (quartusHome != null)
			{
				// The Nios II kit is taken to sit beside Quartus: "kits/nios2/" is appended
				// directly to the parent path returned by AltFile.getParent.
				String alteraHome = com.torrazo.utilities.AltFile.getParent(quartusHome);
				nios2Home = alteraHome + "kits/nios2/";
			}
		}
		return nios2Home;
	}
	
	public void setNios2Home(String nios2Home)
	{
		nios2Home = com.torrazo.utilities.AltFile.ensureTrailingSlash(nios2Home);
		this.nios2Home = nios2Home;
	}
	
	public String getOS()
	{
		String osName = this.os;
		if (osName == null)
		{
			osName = Utilities.getShortOS();
		}
		
		return osName;
	}
	
	public void setOS(String os)
	{
		this.os = os;
	}
	
	


	public AltNode toAltNode()
	{
		AltNode node = new AltNode(this.getClass().getName() );
		// Raw fields come first and are null when never set; the "claimed_" entries hold the
		// resolved getter values, so the XML shows both what was set and what would actually be
		// used.
		node.setValue("quartusHome", this.quartusHome);
		node.setValue("sopcBuilderHome", this.sopcBuilderHome);
		node.setValue("perlHome", this.perlHome);
		node.setValue("nios2Home", this.nios2Home);
		node.setValue("os", this.os);
				
		node.setValue("claimed_quartusHome", this.getQuartusHome());
		node.setValue("claimed_sopcBuilderHome", this.getSopcBuilderHome());
		node.setValue("claimed_perlHome", this.getPerlHome());
		node.setValue("claimed_nios2Home", this.getNios2Home());
		node.setValue("claimed_os", this.getOS());
		
		
		return node;
	}
	
	@Override
	public String toString()
	{
		String xml = AltNodeXML.toXMLString(this.toAltNode());
		
		return xml;
	}

	
	// ---------THIRD PARTY TOOL SEARCH PATHS------
	public void addSearchPath(String searchPathName, List<String> paths)
	{
		// Replaces any earlier list with the same name, and stores the caller's list reference as
		// passed.
		searchpaths.put(searchPathName,paths);
	}
	
	public List<String> getSearchPath(String searchPathName)
	{
		// Returns the stored list itself, and a new empty Vector for an unknown name, so callers
		// never receive null.
		List<String> result= searchpaths.get(searchPathName);
		
		if (result != null)
		{
			return result;
		}
		
		// Return an empty list if we can't bind the string name to a search path. 
		return new Vector<String>();
	}
	
	// ------------------ temp file Directory	
	public String getTempDirectory(){
		// Has no fallback and create does not set it, so this is null until setTempDirectory is
		// called.
		return tempDirectory;
	}
	
	public void setTempDirectory(String path){
		tempDirectory = AltFile.ensureTrailingSlash(path);
	}

	public String getSocEdsHome() {
		// Like the temp directory, this has no derived default and stays null until setSocEdsHome
		// is called.
		return socEdsHome;
	}

	public void setSocEdsHome(String socEdsHome) {
		this.socEdsHome = com.torrazo.utilities.AltFile.ensureTrailingSlash(socEdsHome);
	}
}
